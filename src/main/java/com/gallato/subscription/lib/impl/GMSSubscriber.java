/*
 * Keeps one subscriber per event, which receives controls, competitors and races over a TCP data
 * controller. The static factory caches instances by event id. The constructor opens the
 * controller for the given URI and registers three receivers, and the subscribe and unsubscribe
 * methods pass listeners on to those receivers. Callers share the connection through start and
 * stop with a requester object, and the no-argument start and stop run only when the first
 * requester arrives or the last one leaves.
 */
package com.gallato.subscription.lib.impl;

import com.gallato.model.lib.api.event.IEvent;
import com.gallato.subscription.lib.api.SubscriberInitializationException;
import com.gallato.subscription.lib.api.competitor.ICompetitorsListener;
import com.gallato.subscription.lib.api.control.IControlsListener;
import com.gallato.subscription.lib.api.race.IRacesListener;
import com.gallato.subscription.lib.impl.competitor.CompetitorsReceiver;
import com.gallato.subscription.lib.impl.control.ControlsReceiver;
import com.gallato.subscription.lib.impl.race.RacesReceiver;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Communicates with GMS in order to receive
 * competitors, races and controls for a particular event.
 */
public class GMSSubscriber extends AbstractSubscriber {
	private ControlsReceiver controlsReceiver;
	private RacesReceiver racesReceiver;
	private CompetitorsReceiver competitorsReceiver;

	/**
	 * Shared by all callers and keyed by event id; it is only touched inside the synchronized
	 * static factory.
	 */
	private static Map<UUID, GMSSubscriber> instances = new HashMap<UUID, GMSSubscriber>();
	/**
	 * Requesters now holding the subscription. Each is stored once, so the size counts distinct
	 * holders.
	 */
	private List<Object> subscribers = new ArrayList<Object>();

	public GMSSubscriber(IEvent event, String userId, URI uri) throws SubscriberInitializationException {
		super(event, userId);
		isGMSSubscriber = true;
		initialize(uri);
	}

	/**
	 * A later call for the same event returns the cached instance and ignores its userId and uri.
	 * A null uri returns null and caches nothing.
	 */
	static public synchronized GMSSubscriber getGMSSubscriber(IEvent event, String userId, URI uri) throws SubscriberInitializationException {
		if (uri == null) {
			return null;
		}
		if (instances.containsKey(event.getId())) {
			return instances.get(event.getId());
		}
		GMSSubscriber instance = new GMSSubscriber(event, userId, uri);
		instances.put(event.getId(), instance);
		return instance;
	}

	/**
	 * The TCP data controller for uri is created before the three receivers are built on the same
	 * event and registered through addGMSSubscription.
	 */
	private void initialize(URI uri) throws SubscriberInitializationException {
		createNewTCPDataController(uri, null, this);

		controlsReceiver = new ControlsReceiver(event);
		competitorsReceiver = new CompetitorsReceiver(event);
		racesReceiver = new RacesReceiver(event);

		addGMSSubscription(controlsReceiver);
		addGMSSubscription(competitorsReceiver);
		addGMSSubscription(racesReceiver);
	}

	public void subscribeControls(IControlsListener listener) {
		controlsReceiver.addListener(listener);
	}

	public void unsubscribeControls(IControlsListener listener) {
		controlsReceiver.removeListener(listener);
	}

	public void subscribeRaces(IRacesListener listener) {
		racesReceiver.addListener(listener);
	}

	public void unsubscribeRaces(IRacesListener listener) {
		racesReceiver.removeListener(listener);
	}

	public void subscribeCompetitors(ICompetitorsListener listener) {
		competitorsReceiver.addListener(listener);
	}

	public void unsubscribeCompetitors(ICompetitorsListener listener) {
		competitorsReceiver.removeListener(listener);
	}

	public synchronized void start(Object requester) {
		// The size is checked before adding, so start() runs only for the first requester, and a
		// repeated requester is not added twice.
		if (subscribers.size() == 0)
			start();
		if (!subscribers.contains(requester)) {
			subscribers.add(requester);
		}
	}

	public synchronized void stop(Object requester) {
		// If the requester was never registered, removal does nothing, but stop() still runs
		// whenever the list is empty.
		subscribers.remove(requester);
		if (subscribers.size() == 0)
			stop();
	}

	@Override
	protected String getThreadName() {
		StringBuilder sb = new StringBuilder();
		sb.append("GMS Subscriber for event ");
		sb.append(event.getName());
		return sb.toString();
	}
}
