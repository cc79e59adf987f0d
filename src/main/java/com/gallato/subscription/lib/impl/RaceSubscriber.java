package com.gallato.subscription.lib.impl;

import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.subscription.lib.api.map.IPositionedItemPositionListener;
import com.gallato.subscription.lib.impl.control.ControlPositionReceiver;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;
import com.gallato.subscription.lib.impl.ws.WebSocketConnection;

import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * The subscription to one race: the control positions of its tracking window reach the
 * listener, from the race's parameters and from the websocket, and so do the control positions
 * that online messages give.
 */
public class RaceSubscriber {
	private final IRace race;
	private final IPositionedItemPositionListener listener;
	private final WebSocketConnection connection;

	RaceSubscriber(String apiToken, URI wsUri, IRace race, IPositionedItemPositionListener listener,
			IInternalStatusListener statusListener) {
		this.race = race;
		this.listener = listener;
		this.connection = new WebSocketConnection(apiToken, wsUri, race, statusListener, new Subscriptions(), null);
	}

	void start() {
		List<TypeController> controllers = List.of(ControlPositionReceiver.setup(race.getEvent(), race, listener,
				race.getTrackingStartTime(), race.getTrackingEndTime()));
		connection.start(controllers);
	}

	public IRace getRace() {
		return race;
	}

	/** Hands the position to the listener when it is of this race's event. */
	public void updateControlPointPosition(UUID eventId, IPositionedItem positionedItem, IPosition position) {
		if (race.getEvent().getId().equals(eventId)) {
			listener.gotPositionedItemPosition(positionedItem, position);
		}
	}
}
