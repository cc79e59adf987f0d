/*
 * Read access to a route: id, description, type, coordinate system, segments, control points,
 * length and metadata, with an org.json export.
 */
package com.gallato.model.server.lib.api.route;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface IRoute {

	UUID getId();

	String getDescription();

	String getRouteType();

	ICoordinateSystem getToCoordinateSystem();

	List<IRouteSegment> getRouteSegmentsArray();

	IRouteControlPoints getRouteControlPointsArray();

	Double getLength();

	String getMetadata();

	JSONObject toJSON() throws JSONException;

}
