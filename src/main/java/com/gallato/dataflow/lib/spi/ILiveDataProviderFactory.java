package com.gallato.dataflow.lib.spi;

import com.gallato.asio.lib.api.IOService;
import com.gallato.dataflow.lib.api.ProviderCreationException;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;

import java.net.URI;

/**
 * Makes live data providers for the URIs it accepts. Implementations are registered as services
 * (META-INF/services), under the name getProviderName gives.
 */
public interface ILiveDataProviderFactory {

	String getProviderName();

	boolean accept(URI uri);

	ILiveDataProvider create(String serviceName, String socketType, URI uri, IOService service,
			String group, String id) throws ProviderCreationException;
}
