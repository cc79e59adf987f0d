package com.gallato.dataflow.lib.api.live.server;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;

/**
 * A server of live data: it sends each piece of data to the clients subscribed to its type.
 */
public interface ILiveDataServer {

	void send(TypeDescriptor td, byte[] data);

	void addSubscriptionInfo(ISubscriptionInfo callback);

	void removeSubscriptionInfo(ISubscriptionInfo callback);

	/** Whether the server's own data source is connected. */
	void setConnectionStatus(boolean isConnected);

	void cancel();
}
