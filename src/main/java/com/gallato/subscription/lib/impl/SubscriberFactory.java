package com.gallato.subscription.lib.impl;

import com.gallato.model.lib.api.event.IRace;
import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;
import com.gallato.subscription.lib.api.map.IPositionedItemPositionListener;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the race subscriptions and lists them.
 */
public class SubscriberFactory {
	private final List<RaceSubscriber> raceSubscribers = new CopyOnWriteArrayList<>();

	/**
	 * Starts following a race: its control positions reach the listener, its competitors'
	 * positions, snapped positions and control passings the competitor listener, its loading
	 * progress and errors the status listener.
	 *
	 * @param apiToken sent as the api_token query, or null
	 * @param wsUri the websocket server, e.g. ws://127.0.0.1:8025
	 */
	public RaceSubscriber subscribeRace(String apiToken, URI wsUri, IRace race,
			IPositionedItemPositionListener listener, ICompetitorDataListener competitorListener,
			IInternalStatusListener statusListener) {
		RaceSubscriber raceSubscriber = new RaceSubscriber(apiToken, wsUri, race, listener, competitorListener,
				statusListener);
		raceSubscribers.add(raceSubscriber);
		raceSubscriber.start();
		return raceSubscriber;
	}

	public List<RaceSubscriber> getRaceSubscribers() {
		return raceSubscribers;
	}
}
