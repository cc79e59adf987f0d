package com.gallato.message.system.lib.api.server;

import com.gallato.data.lib.api.IRecord;

/**
 * A listening socket of the message system, with its clients numbered from 1.
 */
public interface IServerSocket {

	/** Sends a record to a client; one for a client that is gone is dropped. */
	void sendMessage(Integer client, IRecord record);
}
