package com.gallato.model.server.lib.api.route;

/**
 * A segment of a route.
 */
public interface IRouteSegment {
}
