package com.gallato.model.lib.api.route;

import com.gallato.model.lib.api.spatial.IExtent;

import java.util.UUID;

/**
 * A route of a race.
 */
public interface IRoute {

	UUID getId();

	IExtent getExtent();
}
