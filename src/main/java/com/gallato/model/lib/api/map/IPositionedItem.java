package com.gallato.model.lib.api.map;

import java.util.UUID;

/**
 * A tracked or fixed point on the map, such as a buoy.
 */
public interface IPositionedItem {

	UUID getId();

	boolean isStatic();
}
