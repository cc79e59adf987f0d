package com.gallato.model.lib.api.spatial;

/**
 * A point: longitude and latitude in degrees, height in metres.
 */
public interface ISimplePosition {

	double getLongitude();

	double getLatitude();

	double getHeight();
}
