package com.gallato.model.lib.api.spatial;

/**
 * A longitude (x) and latitude (y) bounding box.
 */
public interface IExtent {

	double getMinX();

	double getMinY();

	double getMaxX();

	double getMaxY();
}
