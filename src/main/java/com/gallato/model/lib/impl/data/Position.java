/*
 * Holds one immutable sampled position and converts it to and from a compressed byte form:
 * longitude and latitude as ints in units of 1e-7 degrees, then height, speed and direction as
 * floats. read and serialize must keep the same field order. The compressed form carries no sample
 * time, measure, heading, RTK status or accuracy, so a position that has been read back has time
 * and measure 0 and the last three null.
 */
package com.gallato.model.lib.impl.data;

import com.gallato.model.lib.api.data.IPosition;

import java.nio.ByteBuffer;

/**
 * A position; its compressed form is read by {@link DefaultPositionFactory}.
 */
public class Position implements IPosition {
	/**
	 * Scale between degrees and the stored ints: 12.3456789 degrees is stored as 123456789, and
	 * ±180 degrees still fits in an int.
	 */
	private static final double E7 = 1e7;

	private final long sampleTime;
	private final double longitude;
	private final double latitude;
	private final double height;
	private final double direction;
	private final double speed;
	private final double m;
	private final Double trueHeading;
	private final Integer rtkStatus;
	private final Double hacc;

	public Position(long sampleTime, double longitude, double latitude, double height, double direction, double speed,
			double m) {
		this(sampleTime, longitude, latitude, height, direction, speed, m, null, null, null);
	}

	/**
	 * @param tracked true for a position that a tracking record gave, false for one set from
	 *            coordinates (not kept: nothing in this version reads it)
	 */
	public Position(long sampleTime, double longitude, double latitude, double height, double direction, double speed,
			double m, boolean tracked) {
		// The tracked flag is ignored, so this behaves exactly like the seven-argument
		// constructor.
		this(sampleTime, longitude, latitude, height, direction, speed, m, null, null, null);
	}

	Position(long sampleTime, double longitude, double latitude, double height, double direction, double speed,
			double m, Double trueHeading, Integer rtkStatus, Double hacc) {
		this.sampleTime = sampleTime;
		this.longitude = longitude;
		this.latitude = latitude;
		this.height = height;
		this.direction = direction;
		this.speed = speed;
		this.m = m;
		this.trueHeading = trueHeading;
		this.rtkStatus = rtkStatus;
		this.hacc = hacc;
	}

	static Position read(ByteBuffer buffer, boolean withHeight) {
		// With withHeight false, only 16 bytes are consumed and the height is 0.
		double longitude = buffer.getInt() / E7;
		double latitude = buffer.getInt() / E7;
		double height = withHeight ? buffer.getFloat() : 0;
		double speed = buffer.getFloat();
		// Speed is read into a local first and direction is read inline here, so the reads still
		// follow the buffer order (speed, then direction) even though the constructor takes
		// direction before speed.
		return new Position(0, longitude, latitude, height, buffer.getFloat(), speed, 0);
	}

	@Override
	public int getSize() {
		// Two ints and three floats. Height is always counted because serialize always writes it,
		// even when the reader will skip it.
		return 20;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Math.round before the int cast rounds to the nearest 1e-7 degree instead of truncating.
		// For example, 0.00000006 degrees becomes 1, not 0.
		buffer.putInt((int) Math.round(longitude * E7)).putInt((int) Math.round(latitude * E7));
		buffer.putFloat((float) height).putFloat((float) speed).putFloat((float) direction);
	}

	@Override
	public long getSampleTime() {
		return sampleTime;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	@Override
	public double getDirection() {
		return direction;
	}

	@Override
	public double getM() {
		return m;
	}

	@Override
	public Double getTrueHeading() {
		return trueHeading;
	}

	@Override
	public Integer getRTKStatus() {
		return rtkStatus;
	}

	@Override
	public Double getHACC() {
		return hacc;
	}
}
