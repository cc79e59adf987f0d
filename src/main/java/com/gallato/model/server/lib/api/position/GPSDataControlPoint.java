/*
 * Position that copies every field of an IPosition and adds two extra slots each for latitude,
 * longitude and height. All six slots start as NaN, so a slot that was never set reads back as
 * NaN. Indexes other than 0 and 1 throw ArrayIndexOutOfBoundsException.
 */
package com.gallato.model.server.lib.api.position;

public class GPSDataControlPoint extends GPSDataPosition {
	double[] latitudes = new double[2];
	double[] longitudes = new double[2];
	double[] heights = new double[2];

	public GPSDataControlPoint(IPosition data) {
		// Voltage is cast to int here, so its fractional part is dropped.
		super(data.getTrackingDeviceId(),
				data.getReceivedTime(), data.getSampleTime(),
				data.getLongitude(), data.getLatitude(), data.getHeight(),
				data.getSpeed(), data.getDirection(), data.getSatellites(),
				(int) data.getVoltage(),
				data.getSignalStrength(), data.getMNC(), data.getCellId(),
				data.getRaceId(), data.getTrackedObjectType(),
				data.getTrackedObjectId(), data.getPositionedItemIndex());
		// All three arrays have length 2, so the longitudes length bounds each of them.
		for (int i = 0; i < longitudes.length; i++) {
			this.latitudes[i] = Double.NaN;
			this.longitudes[i] = Double.NaN;
			this.heights[i] = Double.NaN;
		}
	}

	public void setLongitude(int i, double newLongitude) {
		longitudes[i] = newLongitude;
	}

	public void setLatitude(int i, double newLatitude) {
		latitudes[i] = newLatitude;
	}

	public void setHeight(int i, double newHeight) {
		heights[i] = newHeight;
	}

	/**
	 * The primitive value is boxed, so an unset slot returns Double.valueOf(NaN), not null.
	 */
	public Double getLongitude(int i) {
		return longitudes[i];
	}

	public Double getLatitude(int i) {
		return latitudes[i];
	}

	public Double getHeight(int i) {
		return heights[i];
	}
}
