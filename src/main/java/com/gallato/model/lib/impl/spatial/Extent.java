/*
 * Tracks the smallest box around the points added. The bounds start at opposite infinities, so the
 * first add sets all four and an empty extent shows a minimum above its maximum.
 */
package com.gallato.model.lib.impl.spatial;

import com.gallato.model.lib.api.spatial.IExtent;

/**
 * A bounding box that grows to hold what is added; empty at first.
 */
public class Extent implements IExtent {
	private double minX = Double.POSITIVE_INFINITY;
	private double minY = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;

	public void add(double x, double y) {
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		// Adding (2,5) then (4,1) leaves x from 2 to 4 and y from 1 to 5.
		maxY = Math.max(maxY, y);
	}

	/** An empty extent adds nothing. */
	public void addExtent(IExtent extent) {
		// An empty extent still has minimum x at positive infinity, above its maximum x, so this
		// test skips it.
		if (extent.getMinX() <= extent.getMaxX()) {
			add(extent.getMinX(), extent.getMinY());
			add(extent.getMaxX(), extent.getMaxY());
		}
	}

	@Override
	public double getMinX() {
		return minX;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	@Override
	public double getMaxX() {
		return maxX;
	}

	@Override
	public double getMaxY() {
		return maxY;
	}
}
