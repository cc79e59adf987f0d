/*
 * Holds a route as an ordered list of controls plus segments, and computes the box around both.
 * Each segment is four doubles, start x and y then end x and y; PathRouteFactory fills them as
 * longitude then latitude. copy replaces this route's state with another's by sharing its lists.
 */
package com.gallato.model.lib.impl.route;

import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.route.IPathRoute;
import com.gallato.model.lib.api.spatial.IExtent;
import com.gallato.model.lib.impl.map.MapItem;
import com.gallato.model.lib.impl.map.PositionedItem;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;
import com.gallato.model.lib.impl.spatial.Extent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A route through controls, in order, and along path segments; its length is in metres.
 */
public class ControlRoute extends AbstractMetadataContainer implements IPathRoute {
	private long length;
	private List<MapItem> controls = new ArrayList<MapItem>();
	/**
	 * getExtent reads indexes 0 to 3 of each array, so a shorter one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<double[]> segments = new ArrayList<double[]>();

	public ControlRoute(UUID id, String name) {
		super(id, name);
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void addControl(MapItem control) {
		controls.add(control);
	}

	public List<MapItem> getControls() {
		return controls;
	}

	@Override
	public List<double[]> getSegments() {
		return segments;
	}

	public void setSegments(List<double[]> segments) {
		this.segments = segments;
	}

	/** The box of the segments and of the controls' known positions. */
	@Override
	public IExtent getExtent() {
		// The extent starts empty, so a route with no segments and no known positions returns
		// minimum bounds above maximum ones.
		Extent extent = new Extent();
		for (double[] segment : segments) {
			extent.add(segment[0], segment[1]);
			// Both ends go in: {10,50,11,51} gives x from 10 to 11 and y from 50 to 51.
			extent.add(segment[2], segment[3]);
		}
		for (MapItem control : controls) {
			for (IPositionedItem item : control.getPositionedItems()) {
				PositionedItem positionedItem = (PositionedItem) item;
				// Double.MAX_VALUE marks an unknown coordinate and would stretch the box, so such
				// items are left out; longitude goes in as x and latitude as y, as in the
				// segments.
				if (positionedItem.getLatitude() != Double.MAX_VALUE && positionedItem.getLongitude() != Double.MAX_VALUE) {
					extent.add(positionedItem.getLongitude(), positionedItem.getLatitude());
				}
			}
		}
		return extent;
	}

	public void copy(ControlRoute other) {
		name = other.name;
		metadata = other.metadata;
		length = other.length;
		controls = other.controls;
		// The lists are shared with other, so later changes to either route show in both.
		segments = other.segments;
	}
}
