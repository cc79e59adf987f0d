package com.gallato.model.lib.api.data;

/**
 * A position snapped to the route; its measure is the distance along it.
 */
public interface IPositionSnapped extends IPosition {
}
