package com.gallato.message.system.lib.api.server;

/**
 * Acknowledges one received record to its client.
 */
public interface IAckProcessed {

	void processed();
}
