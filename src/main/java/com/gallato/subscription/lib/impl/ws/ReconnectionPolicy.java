package com.gallato.subscription.lib.impl.ws;

/**
 * How long to wait before connecting again after a failure: not at all after the first, then 1,
 * 2, 4 ... seconds, at most 30. A connection that works starts it over.
 */
public class ReconnectionPolicy {
	private int failures;

	/** @return the seconds to wait before the next try */
	public synchronized int failure() {
		int timeout = failures == 0 ? 0 : Math.min(30, 1 << Math.min(failures - 1, 5));
		failures++;
		return timeout;
	}

	public synchronized void connected() {
		failures = 0;
	}
}
