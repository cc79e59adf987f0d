package com.gallato.message.system.lib.api.server;

import com.gallato.data.lib.api.protocol.AbstractRecordFactory;

/**
 * Creates server sockets.
 */
public interface IServerSocketFactory {

	/**
	 * Listens on the port at once.
	 *
	 * @param recordFactory builds the records received
	 * @throws java.io.UncheckedIOException if the port cannot be opened
	 */
	IServerSocket createServerSocket(String name, int port, IServerStateCallback stateCallback,
			IServerRecordCallback recordCallback, AbstractRecordFactory recordFactory);
}
