package com.gallato.model.server.lib.api.route;

/**
 * A control point of a route.
 */
public interface IRouteControlPoint {
}
