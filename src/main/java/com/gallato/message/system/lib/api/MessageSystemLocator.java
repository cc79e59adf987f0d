/*
 * Gives out one shared TCPSocketFactory, which serves both as the client and as the server socket
 * factory.
 */
package com.gallato.message.system.lib.api;

import com.gallato.message.system.lib.api.client.IClientSocketFactory;
import com.gallato.message.system.lib.api.server.IServerSocketFactory;
import com.gallato.message.system.lib.impl.tcp.TCPSocketFactory;

/**
 * Hands out the socket factories of the message system.
 */
public final class MessageSystemLocator {
	/**
	 * One instance, made when the class loads and shared by every caller.
	 */
	private static final TCPSocketFactory FACTORY = new TCPSocketFactory();

	private MessageSystemLocator() {
	}

	public static IClientSocketFactory getClientSocketFactory() {
		return FACTORY;
	}

	public static IServerSocketFactory getServerSocketFactory() {
		return FACTORY;
	}
}
