/*
 * Creates stored data providers for "tcp" URIs. The socket type picks either the simple TCP
 * provider or the ASIO provider, and both connect to the URI's host and port. Async creation is
 * not supported.
 */
package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.asio.lib.api.IOService;
import com.gallato.dataflow.lib.api.ProviderCreationException;
import com.gallato.dataflow.lib.api.stored.IDataProviderCallback;
import com.gallato.dataflow.lib.api.stored.IStoredDataProvider;
import com.gallato.dataflow.lib.api.stored.IStoredDataProviderAsync;
import com.gallato.dataflow.lib.prov.stored.tcp.asio.TCPStoredDataProviderASIO;
import com.gallato.dataflow.lib.prov.stored.tcp.simple.StoredDataProviderTCP;
import com.gallato.dataflow.lib.spi.IStoredDataProviderFactory;

import java.net.InetSocketAddress;
import java.net.URI;

public class TCPStoredProviderFactory implements IStoredDataProviderFactory {

	private static final String NAME = "stored-tcp";
	
	@Override
	public String getProviderName() {
		return NAME;
	}

	@Override
	public boolean accept(URI uri) {
		// A null URI is rejected. The scheme check is case-sensitive, so "TCP" does not match.
		return uri != null ? "tcp".equals(uri.getScheme()) : false;
	}

	@Override
	public IStoredDataProvider create(String socketType, URI uri, IOService ioService,
			String group, String login) throws ProviderCreationException {
		// Only the exact string "simple" picks the simple provider, and any other value picks
		// ASIO. socketType must be non-null. group and login reach only the ASIO provider.
		if (socketType.equals("simple")) {
			return new StoredDataProviderTCP("Stored data client", new InetSocketAddress(uri.getHost(), uri.getPort()));
		} else {
			return new TCPStoredDataProviderASIO(ioService, new InetSocketAddress(uri.getHost(), uri.getPort()), group, login);
		}
	}

	@Override
	public IStoredDataProviderAsync createAsync(URI uri,
			IOService ioService, String group, String login,
			IDataProviderCallback callback) throws ProviderCreationException {
		// Always throws, whatever the arguments, so callers must use create.
		throw (new ProviderCreationException("Impossible to create the provider"));
	}
}
