/*
 * Builds the TCP client and server sockets; each call makes a new socket that starts its own
 * thread at once.
 */
package com.gallato.message.system.lib.impl.tcp;

import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.message.system.lib.api.client.IClientRecordCallback;
import com.gallato.message.system.lib.api.client.IClientSocket;
import com.gallato.message.system.lib.api.client.IClientSocketFactory;
import com.gallato.message.system.lib.api.client.IClientStateCallback;
import com.gallato.message.system.lib.api.client.IQueueStatisticsListener;
import com.gallato.message.system.lib.api.server.IServerRecordCallback;
import com.gallato.message.system.lib.api.server.IServerSocket;
import com.gallato.message.system.lib.api.server.IServerSocketFactory;
import com.gallato.message.system.lib.api.server.IServerStateCallback;

/**
 * Creates the TCP sockets of the message system.
 */
public class TCPSocketFactory implements IClientSocketFactory, IServerSocketFactory {

	@Override
	public IClientSocket createClientSocket(String serviceName, String host, int port,
			IClientStateCallback stateCallback, IClientRecordCallback recordCallback,
			IQueueStatisticsListener queueListener, AbstractRecordFactory recordFactory) {
		// In this form, both TCP_NODELAY and SO_KEEPALIVE stay off.
		return createClientSocket(serviceName, false, false, host, port, stateCallback, recordCallback,
				queueListener, recordFactory);
	}

	@Override
	public IClientSocket createClientSocket(String serviceName, boolean tcpNoDelay, boolean keepAlive,
			String host, int port, IClientStateCallback stateCallback,
			IClientRecordCallback recordCallback, IQueueStatisticsListener queueListener,
			AbstractRecordFactory recordFactory) {
		// queueListener is not passed on, as the TCP client keeps no send queue; the socket starts
		// connecting inside its constructor.
		return new TCPClientSocket(serviceName, tcpNoDelay, keepAlive, host, port, stateCallback,
				recordCallback, recordFactory);
	}

	@Override
	public IServerSocket createServerSocket(String name, int port, IServerStateCallback stateCallback,
			IServerRecordCallback recordCallback, AbstractRecordFactory recordFactory) {
		// The constructor opens the port, so a port that cannot be opened surfaces here as
		// UncheckedIOException, before any thread starts.
		return new TCPServerSocket(name, port, stateCallback, recordCallback, recordFactory);
	}
}
