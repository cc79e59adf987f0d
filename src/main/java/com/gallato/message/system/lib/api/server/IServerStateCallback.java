package com.gallato.message.system.lib.api.server;

/**
 * Told when a client connects to a server socket and when it goes, one call at a time.
 */
public interface IServerStateCallback {

	void connected(int client);

	void disconnected(int client);
}
