/*
 * Immutable record of one GPS fix: the device id, received and sample times, coordinates and
 * height, speed and direction, radio values, and the race object the fix belongs to. Every field
 * is final and set once by the constructor, and each getter returns its field unchecked and
 * unconverted, apart from voltage. Nothing here validates ranges or nulls, so callers get back
 * exactly what the sender passed in.
 */
package com.gallato.model.server.lib.api.position;

import java.util.UUID;

/**
 * A position as the server keeps it: the values of one GPS fix and what it tracks.
 */
public class GPSDataPosition implements IPosition {

	private final long trackingDeviceId;
	private final long receivedTime;
	private final long sampleTime;
	private final double longitude;
	private final double latitude;
	private final double height;
	private final float speed;
	private final float direction;
	private final int satellites;
	private final int voltage;
	private final int signalStrength;
	private final int mnc;
	private final int cellId;
	/**
	 * raceId, trackedObjectType and trackedObjectId together name what the fix tracks; none is
	 * checked for null.
	 */
	private final UUID raceId;
	private final String trackedObjectType;
	private final String trackedObjectId;
	private final int positionedItemIndex;

	/**
	 * Arguments follow field order, with longitude before latitude; both are double, so swapping
	 * them still compiles.
	 */
	public GPSDataPosition(long trackingDeviceId, long receivedTime, long sampleTime, double longitude, double latitude,
			double height, float speed, float direction, int satellites, int voltage, int signalStrength, int mnc, int cellId,
			UUID raceId, String trackedObjectType, String trackedObjectId, int positionedItemIndex) {
		this.trackingDeviceId = trackingDeviceId;
		this.receivedTime = receivedTime;
		this.sampleTime = sampleTime;
		this.longitude = longitude;
		this.latitude = latitude;
		this.height = height;
		this.speed = speed;
		this.direction = direction;
		this.satellites = satellites;
		this.voltage = voltage;
		this.signalStrength = signalStrength;
		this.mnc = mnc;
		this.cellId = cellId;
		this.raceId = raceId;
		this.trackedObjectType = trackedObjectType;
		this.trackedObjectId = trackedObjectId;
		this.positionedItemIndex = positionedItemIndex;
	}

	@Override
	public long getTrackingDeviceId() {
		return trackingDeviceId;
	}

	@Override
	public long getReceivedTime() {
		return receivedTime;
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
	public float getSpeed() {
		return speed;
	}

	@Override
	public float getDirection() {
		return direction;
	}

	@Override
	public int getSatellites() {
		return satellites;
	}

	/**
	 * Voltage is kept as an int and widened to float as IPosition requires, so 3700 comes back as
	 * 3700.0f.
	 */
	@Override
	public float getVoltage() {
		return voltage;
	}

	@Override
	public int getSignalStrength() {
		return signalStrength;
	}

	@Override
	public int getMNC() {
		return mnc;
	}

	@Override
	public int getCellId() {
		return cellId;
	}

	@Override
	public UUID getRaceId() {
		return raceId;
	}

	@Override
	public String getTrackedObjectType() {
		return trackedObjectType;
	}

	@Override
	public String getTrackedObjectId() {
		return trackedObjectId;
	}

	@Override
	public int getPositionedItemIndex() {
		return positionedItemIndex;
	}

}
