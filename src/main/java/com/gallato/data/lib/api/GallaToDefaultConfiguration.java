package com.gallato.data.lib.api;

/**
 * Defaults shared by the servers and clients of the libraries.
 */
public final class GallaToDefaultConfiguration {

	/** Seconds a connection may stay silent, as a server tells a client in its SignIn answer. */
	public static final int DEFAULT_KEEPALIVE = 30;

	private GallaToDefaultConfiguration() {
	}
}
