package com.gallato.dataflow.lib.api;

/**
 * A factory could not create a data provider.
 */
public class ProviderCreationException extends Exception {

	public ProviderCreationException(Throwable cause) {
		super(cause);
	}
}
