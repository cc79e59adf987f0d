package com.gallato.asio.lib.api;

/**
 * Run on the IOService's thread when a timer expires (code OK) or is cancelled (code ABORTED).
 */
public interface IHandleTimeout {

	void handle_timeout(IOMessageCode error);
}
