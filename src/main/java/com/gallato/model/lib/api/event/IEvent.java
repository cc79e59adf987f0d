package com.gallato.model.lib.api.event;

import com.gallato.model.lib.api.attachment.IAttachmentKey;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.route.IRoute;

import java.util.UUID;

/**
 * An event: its races and what they share (competitors, controls, routes).
 */
public interface IEvent {

	UUID getId();

	EventType getEventType();

	long getEventStartTime();

	IRace getRace(UUID raceId);

	IRoute getRoute(UUID routeId);

	IPositionedItem getPositionedItem(UUID positionedItemId);

	IMapItem getMapItem(UUID mapItemId);

	void addControl(IMapItem mapItem);

	/** Updates the known control of that id and returns it; null when none is known. */
	IMapItem updateControl(IMapItem mapItem);

	void deleteControl(UUID mapItemId);

	void setAttachment(IAttachmentKey key, Object value);

	Object getAttachment(IAttachmentKey key);
}
