package com.gallato.model.server.lib.api.position;

import java.util.UUID;

/**
 * A position reported by a tracking device, with the race object it tracks.
 */
public interface IPosition {

	long getTrackingDeviceId();

	long getReceivedTime();

	long getSampleTime();

	double getLongitude();

	double getLatitude();

	double getHeight();

	float getSpeed();

	float getDirection();

	int getSatellites();

	float getVoltage();

	int getSignalStrength();

	int getMNC();

	int getCellId();

	UUID getRaceId();

	String getTrackedObjectType();

	String getTrackedObjectId();

	int getPositionedItemIndex();

}
