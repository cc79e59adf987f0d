package com.gallato.model.lib.api.event;

/**
 * A race's parameters could not be loaded.
 */
public class RaceLoadingException extends Exception {
	private static final long serialVersionUID = 1L;

	public RaceLoadingException(String message) {
		super(message);
	}
}
