package com.gallato.subscription.lib.impl.io;

/**
 * A message for the user of a subscription.
 */
public interface IUserMessage {

	/** When a message is sent. */
	enum UserMessageType {
		/** Every time it happens. */
		ALWAYS_SENT
	}
}
