package com.gallato.message.system.lib.api.client;

import com.gallato.data.lib.api.protocol.AbstractRecordFactory;

/**
 * Creates client sockets. A new socket starts connecting at once, and connects again after a loss.
 */
public interface IClientSocketFactory {

	/** The same as the other form with tcpNoDelay and keepAlive false. */
	IClientSocket createClientSocket(String serviceName, String host, int port,
			IClientStateCallback stateCallback, IClientRecordCallback recordCallback,
			IQueueStatisticsListener queueListener, AbstractRecordFactory recordFactory);

	/**
	 * @param tcpNoDelay whether the socket sends small frames at once (TCP_NODELAY)
	 * @param keepAlive whether the socket uses TCP keepalive (SO_KEEPALIVE)
	 * @param recordFactory builds the records received; Ack is built by the socket itself
	 */
	IClientSocket createClientSocket(String serviceName, boolean tcpNoDelay, boolean keepAlive,
			String host, int port, IClientStateCallback stateCallback,
			IClientRecordCallback recordCallback, IQueueStatisticsListener queueListener,
			AbstractRecordFactory recordFactory);
}
