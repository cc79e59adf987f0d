package com.gallato.asio.lib.api;

/**
 * A callback queued on an IOService and run on its thread.
 */
public interface IHandleCustomCallback {

	void handle_custom_callback();
}
