package com.gallato.subscription.lib.impl;

import com.gallato.model.lib.api.event.IRace;
import com.gallato.subscription.lib.impl.io.IUserMessage.UserMessageType;

/**
 * Told of the status of a race subscription: its loading progress and its errors.
 */
public interface IInternalStatusListener {

	/** @param progress from 0 to 1 (loaded) */
	void progress(IRace race, float progress);

	void error(String message, UserMessageType type);
}
