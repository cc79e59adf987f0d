package com.gallato.util.lib.api;

import com.gallato.util.lib.api.exceptions.TimeOutException;
import com.gallato.util.lib.api.programparameters.IParameterSet;
import com.gallato.util.lib.impl.programparameters.ParameterSet;

import java.net.URI;

/**
 * Hands out the utilities' implementations.
 */
public final class UtilLocator {

	private UtilLocator() {
	}

	/** A file that cannot be read gives a set that is not ready. */
	public static IParameterSet createParamerSet(String apiKey, URI uri) {
		ParameterSet parameterSet = new ParameterSet(apiKey, uri, 0);
		try {
			parameterSet.reload();
		} catch (TimeOutException e) {
			// no timeout is set, so none is reported
		}
		return parameterSet;
	}

	public static IParameterSet createParamerSet(String apiKey, URI uri, int timeout) throws TimeOutException {
		ParameterSet parameterSet = new ParameterSet(apiKey, uri, timeout);
		parameterSet.reload();
		return parameterSet;
	}
}
