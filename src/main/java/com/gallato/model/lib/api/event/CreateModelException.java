package com.gallato.model.lib.api.event;

/**
 * The model could not be built; the cause tells why.
 */
public class CreateModelException extends Exception {
	private static final long serialVersionUID = 1L;

	public CreateModelException(Exception cause) {
		super(cause);
	}
}
