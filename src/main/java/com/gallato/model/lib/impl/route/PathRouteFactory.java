/*
 * Builds ControlRoute objects from a JSON array read whole from a URL as UTF-8, turning each
 * route's point list into segments between consecutive points. A read or parse error is logged and
 * stops the loop, and the routes built before it are still returned.
 */
package com.gallato.model.lib.impl.route;

import com.gallato.model.lib.api.route.IPathRoute;
import com.gallato.model.lib.api.route.IPathRouteFactory;
import com.gallato.util.lib.api.autolog.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads path routes from a JSON file: an array of routes, each
 * {"id":"&lt;uuid&gt;","name":"...","points":[[lon,lat],[lon,lat],...]}; a segment joins each
 * two following points. A file that cannot be read gives no routes.
 */
public class PathRouteFactory implements IPathRouteFactory {
	private static final Logger LOGGER = Logger.getLogger(PathRouteFactory.class);

	@Override
	public List<IPathRoute> createPathRoute(URL url) {
		List<IPathRoute> routes = new ArrayList<IPathRoute>();
		try (InputStream in = url.openStream()) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ControlRoute route = new ControlRoute(UUID.fromString(json.getString("id")), json.optString("name", null));
				JSONArray points = json.getJSONArray("points");
				// Starting at 1 pairs point j-1 with point j: three points give two segments, and
				// fewer than two give none.
				for (int j = 1; j < points.length(); j++) {
					JSONArray from = points.getJSONArray(j - 1);
					JSONArray to = points.getJSONArray(j);
					// Index 0 of a point is longitude and 1 latitude, stored as from then to, the
					// order ControlRoute.getExtent reads.
					route.getSegments().add(new double[] {from.getDouble(0), from.getDouble(1), to.getDouble(0), to.getDouble(1)});
				}
				routes.add(route);
			}
		} catch (IOException | JSONException e) {
			// The routes already added stay in the returned list.
			LOGGER.error("Error reading the path routes from " + url, e);
		}
		return routes;
	}
}
