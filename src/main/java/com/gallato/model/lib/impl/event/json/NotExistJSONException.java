package com.gallato.model.lib.impl.event.json;

/**
 * A JSON document lacks an element that must be there.
 */
public class NotExistJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotExistJSONException(Throwable cause) {
		super(cause);
	}
}
