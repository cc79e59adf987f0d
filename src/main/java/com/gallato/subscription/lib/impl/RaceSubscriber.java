package com.gallato.subscription.lib.impl;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;
import com.gallato.subscription.lib.api.map.IPositionedItemPositionListener;
import com.gallato.subscription.lib.impl.control.ControlPositionReceiver;
import com.gallato.subscription.lib.impl.io.controllers.SequenceTypeController;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;
import com.gallato.subscription.lib.impl.io.receivers.ISequenceDataReceiver;
import com.gallato.subscription.lib.impl.ws.WebSocketConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The subscription to one race: the control positions of its tracking window reach the
 * listener, from the race's parameters and from the websocket, and so do the control positions
 * that online messages give; its competitor data reaches the competitor data listener.
 */
public class RaceSubscriber {
	/**
	 * The connection hands competitor data to the subscriptions, so the controllers of the
	 * competitor types only give their type and the time window.
	 */
	private static final ISequenceDataReceiver NO_RECEIVER = new ISequenceDataReceiver() {
		public void sequenceData(int type, DataSequenceTimeBytes data, boolean isLiveData) {
		}

		public void sendStaticInformation() {
		}
	};

	private final IRace race;
	private final IPositionedItemPositionListener listener;
	private final WebSocketConnection connection;

	RaceSubscriber(String apiToken, URI wsUri, IRace race, IPositionedItemPositionListener listener,
			ICompetitorDataListener competitorListener, IInternalStatusListener statusListener) {
		this.race = race;
		this.listener = listener;
		Subscriptions subscriptions = new Subscriptions();
		subscriptions.addListener(competitorListener);
		this.connection = new WebSocketConnection(apiToken, wsUri, race, statusListener, subscriptions, null);
	}

	/** Starts the connection with a controller for each type that it hands on. */
	void start() {
		long from = race.getTrackingStartTime();
		long to = race.getTrackingEndTime();
		List<TypeController> controllers = new ArrayList<>();
		controllers.add(ControlPositionReceiver.setup(race.getEvent(), race, listener, from, to));
		for (int type : new int[] {18, 25, 19, 27}) {
			controllers.add(new SequenceTypeController(descriptor(type), NO_RECEIVER, from, to, 0, false));
		}
		controllers.add(new TypeController(descriptor(20)));
		controllers.add(new TypeController(descriptor(34)));
		connection.start(controllers);
	}

	private TypeDescriptor descriptor(int type) {
		return new TypeDescriptor(race.getEvent().getId(), race.getId(), type);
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
