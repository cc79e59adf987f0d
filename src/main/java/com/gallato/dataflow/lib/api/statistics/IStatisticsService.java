package com.gallato.dataflow.lib.api.statistics;

/**
 * Counts the clients connected to the servers, by kind.
 */
public interface IStatisticsService {

	void addClient(ClientType type);

	void removeClient(ClientType type);

	int getClients(ClientType type);
}
