package com.gallato.subscription.lib.api.map;

import com.gallato.model.lib.api.map.IMapItem;

import java.util.UUID;

/**
 * Told when a control (a map item) of the event is created, updated or deleted, with the
 * message's timestamp.
 */
public interface IMapItemsListener {

	void addMapItem(long timestamp, IMapItem mapItem);

	void updateMapItem(long timestamp, IMapItem mapItem);

	void deleteMapItem(long timestamp, UUID mapItemId);
}
