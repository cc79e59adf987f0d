package com.gallato.model.lib.api.data;

import com.gallato.model.lib.api.spatial.ISimplePosition;

import java.nio.ByteBuffer;

/**
 * A position sampled at a time (UTC milliseconds), with speed (m/s) and direction (degrees). The
 * values that a source may lack are null.
 */
public interface IPosition extends ISimplePosition {

	long getSampleTime();

	double getSpeed();

	double getDirection();

	/** @return the measure: the compass angle of a static item, the distance of a snapped position */
	double getM();

	Double getTrueHeading();

	Integer getRTKStatus();

	/** @return the horizontal accuracy in metres */
	Double getHACC();

	/** @return the bytes that {@link #serialize(ByteBuffer)} writes */
	int getSize();

	/**
	 * Writes the compressed form that {@link IPositionFactory#createCompressedPosition} reads
	 * with its height: no time and no measure.
	 */
	void serialize(ByteBuffer buffer);
}
