package com.gallato.asio.lib.api;

/**
 * A pending wait on an IOService, made by Asio.waitFromNowOnce.
 */
public class Timer {
	private final IOService service;
	private final IHandleTimeout handler;
	private final Runnable expiry;

	Timer(IOService service, long millis, IHandleTimeout handler) {
		this.service = service;
		this.handler = handler;
		this.expiry = () -> handler.handle_timeout(IOMessageCode.OK);
		service.post(millis, expiry);
	}

	/**
	 * Ends a pending wait: its handler runs with ABORTED instead of OK. No effect once it expired.
	 */
	public void cancel() {
		if (service.remove(expiry)) {
			service.post(0, () -> handler.handle_timeout(IOMessageCode.ABORTED));
		}
	}
}
