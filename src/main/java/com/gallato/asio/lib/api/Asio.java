package com.gallato.asio.lib.api;

import com.gallato.util.lib.api.Duration;

/**
 * Asynchronous operations on an IOService.
 */
public final class Asio {

	private Asio() {
	}

	/**
	 * Calls the handler once on the service's thread, after the duration, with OK; or with ABORTED
	 * as soon as the returned timer is cancelled before that.
	 */
	public static Timer waitFromNowOnce(IOService service, Duration duration, IHandleTimeout handler) {
		return new Timer(service, duration.toMillis(), handler);
	}
}
