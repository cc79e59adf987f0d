package com.gallato.message.system.lib.api.client;

import com.gallato.data.lib.api.IRecord;

/**
 * A client connection of the message system.
 */
public interface IClientSocket {

	/** Sends a record; one sent while not connected is dropped. */
	void sendMessage(IRecord record);

	/** Closes the connection and stops connecting again. */
	void stop();

	String getServiceName();

	String getHost();

	int getPort();
}
