package com.gallato.model.lib.impl.event.json;

/**
 * A JSON document could not be read or parsed.
 */
public class ReadingJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReadingJSONException(Throwable cause) {
		super(cause);
	}
}
