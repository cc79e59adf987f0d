package com.gallato.message.system.lib.api.client;

/**
 * Told when a client socket connects and when it loses its connection.
 */
public interface IClientStateCallback {

	void connected();

	/**
	 * @param ex what ended the connection
	 */
	void disconnected(Exception ex);
}
