package com.gallato.subscription.lib.api;

import com.gallato.subscription.lib.impl.SubscriberFactory;

/**
 * Hands out the subscriber factory, one per process.
 */
public final class SubscriptionLocator {
	private static final SubscriberFactory FACTORY = new SubscriberFactory();

	private SubscriptionLocator() {
	}

	public static SubscriberFactory getSusbcriberFactory() {
		return FACTORY;
	}
}
