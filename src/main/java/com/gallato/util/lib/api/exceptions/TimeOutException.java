package com.gallato.util.lib.api.exceptions;

/**
 * A remote read that did not finish in time.
 */
public class TimeOutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeOutException(Throwable cause) {
		super(cause);
	}
}
