/*
 * Builds Position objects, either from separate values or by reading the compressed byte form
 * through Position.read.
 */
package com.gallato.model.lib.impl.data;

import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionFactory;

import java.nio.ByteBuffer;

/**
 * Makes {@link Position}s.
 */
public class DefaultPositionFactory implements IPositionFactory {

	@Override
	public IPosition createPosition(double longitude, double latitude, double height, double speed,
			double direction, double m, long sampleTime, boolean tracked, Double trueHeading, Integer rtkStatus,
			Double hacc) {
		// The tracked flag is dropped here, and the arguments are reordered for Position: sample
		// time comes first, and direction comes before speed.
		return new Position(sampleTime, longitude, latitude, height, direction, speed, m, trueHeading, rtkStatus,
				hacc);
	}

	@Override
	public IPosition createCompressedPosition(ByteBuffer buffer, boolean withHeight) {
		return Position.read(buffer, withHeight);
	}
}
