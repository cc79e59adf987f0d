package com.gallato.model.lib.api.data;

import java.nio.ByteBuffer;

/**
 * Makes positions.
 */
public interface IPositionFactory {

	/**
	 * @param tracked true for a position that a tracking record gave, false for one set from
	 *            coordinates (not kept in this version)
	 */
	IPosition createPosition(double longitude, double latitude, double height, double speed, double direction,
			double m, long sampleTime, boolean tracked, Double trueHeading, Integer rtkStatus, Double hacc);

	/**
	 * Reads a compressed position, big-endian: int longitude and int latitude in 1e-7 degrees,
	 * float height in metres (only when <code>withHeight</code>, else 0), float speed in m/s,
	 * float direction in degrees. Its sample time is 0.
	 */
	IPosition createCompressedPosition(ByteBuffer buffer, boolean withHeight);
}
