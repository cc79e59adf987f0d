/*
 * Reads a Properties text from a URI into one in-memory map and answers typed lookups from that
 * map. reload fetches the text through read and merges the result, setting ready only when the
 * read succeeds. A socket timeout becomes a TimeOutException; other read errors are logged and the
 * earlier values stay. Typed getters test isParameter first, so a value that is present but
 * malformed throws the parser's exception rather than giving the default.
 */
package com.gallato.util.lib.impl.programparameters;

import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.lib.api.exceptions.TimeOutException;
import com.gallato.util.lib.api.programparameters.IParameterSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * A parameter set read from a file: or http: URI in java.util.Properties text form (UTF-8
 * {@code key=value} lines). Over http the api token goes as the {@code api_token} query
 * parameter.
 */
public class ParameterSet implements IParameterSet {
	private static final Logger LOGGER = Logger.getLogger(ParameterSet.class);

	private final Properties values = new Properties();
	private final String apiKey;
	private final URI uri;
	private final int timeout;
	/**
	 * The flag is volatile, so a thread polling isReady sees it once a reload on another thread
	 * has set it.
	 */
	private volatile boolean ready;

	/** A timeout of 0 waits without end. */
	public ParameterSet(String apiKey, URI uri, int timeout) {
		this.apiKey = apiKey;
		this.uri = uri;
		this.timeout = timeout;
	}

	/** Reads the text of a URI, adding the api token to http and https requests. */
	public static String read(String apiKey, URI uri, int timeout) throws IOException {
		// Only http and https get the token. It is appended with '&' when a query already exists
		// and with '?' otherwise, and the key is URL-encoded so characters such as '&' in it stay
		// inside the value.
		if (apiKey != null && uri.getScheme().startsWith("http")) {
			uri = URI.create(uri + (uri.getRawQuery() == null ? "?" : "&") + "api_token="
					+ URLEncoder.encode(apiKey, StandardCharsets.UTF_8));
		}
		URLConnection connection = uri.toURL().openConnection();
		// The same value, in milliseconds, bounds both connecting and each read; 0 means no limit.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Values set by setParameter stay unless the file holds the same key. */
	@Override
	public void reload() throws TimeOutException {
		// SocketTimeoutException is itself an IOException, so its handler has to come first to
		// turn it into a TimeOutException.
		try {
			Properties loaded = new Properties();
			// Loading into a fresh Properties keeps a half-read file out of values, and putAll
			// then overwrites only the keys the file holds.
			loaded.load(new StringReader(read(apiKey, uri, timeout)));
			values.putAll(loaded);
			ready = true;
		} catch (SocketTimeoutException e) {
			throw new TimeOutException(e);
		} catch (IOException e) {
			LOGGER.error("Error reading the parameters from " + uri, e);
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public List<URI> getURIs() {
		return List.of(uri);
	}

	@Override
	public boolean isParameter(String name) {
		return values.containsKey(name);
	}

	@Override
	public String getParameter(String name) {
		return values.getProperty(name);
	}

	@Override
	public String getParameter(String name, String defaultValue) {
		return values.getProperty(name, defaultValue);
	}

	@Override
	public void setParameter(String name, String value) {
		values.setProperty(name, value);
	}

	@Override
	public UUID getParameterUUID(String name) {
		return isParameter(name) ? UUID.fromString(getParameter(name).trim()) : null;
	}

	@Override
	public int getParameterInt(String name) {
		return getParameterInt(name, 0);
	}

	@Override
	public int getParameterInt(String name, int defaultValue) {
		// Trimming lets a value written with trailing spaces, such as '5 ', parse as 5.
		return isParameter(name) ? Integer.parseInt(getParameter(name).trim()) : defaultValue;
	}

	@Override
	public long getParameterLong(String name, long defaultValue) {
		return isParameter(name) ? Long.parseLong(getParameter(name).trim()) : defaultValue;
	}

	@Override
	public float getParameterFloat(String name) {
		return (float) getParameterDouble(name, 0);
	}

	@Override
	public double getParameterDouble(String name, double defaultValue) {
		// No trim is needed here, because Double.parseDouble ignores surrounding whitespace
		// itself.
		return isParameter(name) ? Double.parseDouble(getParameter(name)) : defaultValue;
	}

	@Override
	public boolean getParameterBoolean(String name) {
		return getParameterBoolean(name, false);
	}

	@Override
	public boolean getParameterBoolean(String name, boolean defaultValue) {
		// Only 'true', in any letter case, gives true; 'yes' or '1' give false, not the default.
		return isParameter(name) ? Boolean.parseBoolean(getParameter(name).trim()) : defaultValue;
	}

	@Override
	public int getParameterColor(String name) {
		// Integer.decode takes '#' as a hex prefix, so '#FF8000' gives 16744448.
		return Integer.decode(getParameter(name).trim());
	}

	@Override
	public URI getParameterURI(String name) {
		return isParameter(name) ? uri.resolve(getParameter(name).trim()) : null;
	}

	@Override
	public URL getParameterURL(String name) {
		try {
			return getParameterURI(name).toURL();
		} catch (IOException e) {
			// MalformedURLException, raised when no URL handler exists for the scheme, is rethrown
			// unchecked.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public long getParameterDateLong(String name) {
		return getParameterDateLong(name, 0);
	}

	@Override
	public long getParameterDateLong(String name, long defaultValue) {
		// Text without a zone, such as a bare date, throws DateTimeParseException.
		return isParameter(name) ? Instant.parse(getParameter(name).trim()).toEpochMilli() : defaultValue;
	}
}
