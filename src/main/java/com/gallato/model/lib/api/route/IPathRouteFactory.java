package com.gallato.model.lib.api.route;

import java.net.URL;
import java.util.List;

/**
 * Reads path routes from a file.
 */
public interface IPathRouteFactory {

	List<IPathRoute> createPathRoute(URL url);
}
