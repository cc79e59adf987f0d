package com.gallato.util.lib.api.programparameters;

import com.gallato.util.lib.api.exceptions.TimeOutException;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Named text values read from a parameters file. Typed getters of an absent key give null, 0 or
 * false unless a default is given; getParameterColor and getParameterURL need the key.
 */
public interface IParameterSet {

	boolean isParameter(String name);

	String getParameter(String name);

	String getParameter(String name, String defaultValue);

	void setParameter(String name, String value);

	UUID getParameterUUID(String name);

	int getParameterInt(String name);

	int getParameterInt(String name, int defaultValue);

	long getParameterLong(String name, long defaultValue);

	float getParameterFloat(String name);

	double getParameterDouble(String name, double defaultValue);

	boolean getParameterBoolean(String name);

	boolean getParameterBoolean(String name, boolean defaultValue);

	/** An RGB colour written "#RRGGBB". */
	int getParameterColor(String name);

	/** A relative value is resolved against the parameters file's URI. */
	URI getParameterURI(String name);

	URL getParameterURL(String name);

	/** Milliseconds since 1970 of an ISO-8601 UTC instant such as 2024-05-01T10:00:00Z. */
	long getParameterDateLong(String name);

	long getParameterDateLong(String name, long defaultValue);

	List<URI> getURIs();

	/** True once the file has been read whole. */
	boolean isReady();

	void reload() throws TimeOutException;
}
