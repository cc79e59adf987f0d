package com.gallato.asio.lib.api;

/**
 * Outcome of an asynchronous operation.
 */
public enum IOMessageCode {
	OK, ABORTED;

	public boolean isOK() {
		return this == OK;
	}
}
