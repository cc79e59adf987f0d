/*
 * Ordered, versioned collection of a route's control points with an index accessor and a visitor.
 * It can be checked against or updated from a list, and exported to org.json or Vert.x JSON.
 */
package com.gallato.model.server.lib.api.route;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonArray;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface IRouteControlPoints {

	String getRouteId();

	boolean isDifferent(List<IRouteControlPoint> list);

	void update(List toArray);

	int size();

	IRouteControlPoint getRouteControlPoint(int i);

	void visit(IRouteControlPointsVisitor visitor);

	long getVersion();

	void setVersion(long version);

	JSONArray toJSON() throws JSONException;

	JsonArray toJson(IDateTimeParser tParser);

	/**
	 * Callback invoked by visit for each control point.
	 */
	public interface IRouteControlPointsVisitor {
		void visit(IRouteControlPoint rpc);
	}

}
