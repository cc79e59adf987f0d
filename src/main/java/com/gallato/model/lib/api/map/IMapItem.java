package com.gallato.model.lib.api.map;

import java.util.List;
import java.util.UUID;

/**
 * A control on the map, made of one or more positioned items (a gate has two).
 */
public interface IMapItem {

	UUID getId();

	List<IPositionedItem> getPositionedItems();
}
