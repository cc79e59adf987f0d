package com.gallato.dataflow.lib.api.live;

/**
 * Told when a live data provider's source goes online or offline.
 */
public interface IConnectionListener {

	void connected();

	void disconnected();
}
