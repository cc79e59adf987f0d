package com.gallato.dataflow.lib.prov.live.ascii;

import com.gallato.asio.lib.api.IOService;
import com.gallato.dataflow.lib.api.ProviderCreationException;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;
import com.gallato.dataflow.lib.spi.ILiveDataProviderFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;

/**
 * Factory registered under the name "live-ascii" that replays a text dump file as if it were a
 * live feed.
 */
public class AsciiLiveProviderFactory implements ILiveDataProviderFactory {
    private static final String NAME = "live-ascii";

    /**
    * Get the name of this factory.
    *
    * @return the name of this factory.
    */
    @Override
    public String getProviderName() {
        return NAME;
    }

    /**
    * Does this provider accept the URI?
    *
    * @param uri
    * a URI
    * @return true if the URI is a file URI, otherwise false
    */
    @Override
    public boolean accept(URI uri) {
        // A null URI is rejected rather than throwing; any other scheme is left to other
        // factories.
        return uri != null ? "file".equals(uri.getScheme()) : false;
    }

    /**
    * Create a provider instance reading the dump file the URI points to.
    *
    * @param uri
    * a file URI of the dump file
    *
    * @param service
    * an IO service
    *
    * @return a live data provider
    *
    * @exception ProviderCreationException
    * if the dump file couldn't be opened
    */
    @Override
    public ILiveDataProvider create(final String serviceName,
        final String socketType, final URI uri, final IOService service,
        final String group, final String id)
        throws ProviderCreationException {
        // Only the URI and IO service are used; a file that cannot be opened surfaces as
        // ProviderCreationException.
        try {
            return new LiveDataProviderAscii(service, new File(uri));
        } catch (FileNotFoundException ex) {
            throw new ProviderCreationException(ex);
        }
    }
}
