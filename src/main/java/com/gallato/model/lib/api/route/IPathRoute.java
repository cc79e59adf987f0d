package com.gallato.model.lib.api.route;

import java.util.List;

/**
 * A route drawn as a path; each segment is {fromLon, fromLat, toLon, toLat}.
 */
public interface IPathRoute extends IRoute {

	List<double[]> getSegments();
}
