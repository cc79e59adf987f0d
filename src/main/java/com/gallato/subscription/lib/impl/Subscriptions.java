/*
 * Holds the competitor data listeners of one race subscription in a copy-on-write list, so
 * listeners can be added while another thread iterates it.
 */
package com.gallato.subscription.lib.impl;

import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The competitor data listeners of a race subscription.
 */
public class Subscriptions {
	private final List<ICompetitorDataListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(ICompetitorDataListener listener) {
		listeners.add(listener);
	}

	public List<ICompetitorDataListener> getListeners() {
		return listeners;
	}
}
