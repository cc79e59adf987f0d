/*
 * Keeps one count per client kind in a concurrent map; merge updates each count atomically, so
 * adds and removes from several threads are not lost.
 */
package com.gallato.dataflow.lib.impl.statistics;

import com.gallato.dataflow.lib.api.statistics.ClientType;
import com.gallato.dataflow.lib.api.statistics.IStatisticsService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the connected clients of each kind.
 */
public class StatisticsService implements IStatisticsService {
	private final Map<ClientType, Integer> clients = new ConcurrentHashMap<>();

	@Override
	public void addClient(ClientType type) {
		clients.merge(type, 1, Integer::sum);
	}

	@Override
	public void removeClient(ClientType type) {
		clients.merge(type, -1, Integer::sum);
	}

	@Override
	public int getClients(ClientType type) {
		// A kind that has had no add or remove yet reads as 0.
		return clients.getOrDefault(type, 0);
	}
}
