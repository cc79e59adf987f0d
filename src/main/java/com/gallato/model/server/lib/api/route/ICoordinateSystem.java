package com.gallato.model.server.lib.api.route;

/**
 * The coordinate system of a route.
 */
public interface ICoordinateSystem {
}
