package com.gallato.dataflow.lib.api.live.server;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;

/**
 * Hears which types a live data server's clients want.
 */
public interface ISubscriptionInfo {

	/** The type got its first subscriber. */
	void subscribed(TypeDescriptor td);

	/** The type lost its last subscriber. */
	void unsubscribed(TypeDescriptor td);
}
