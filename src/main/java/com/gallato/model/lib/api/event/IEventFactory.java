/*
 * Declares how the model is built: a race from a parameter set given directly or read from a URI,
 * optionally with a time-out and with explicit live and stored data URIs, and one or several
 * events from JSON documents. Every builder takes an API token and reports a failed build as
 * CreateModelException. Only the overloads that take a time-out also declare TimeOutException.
 */
package com.gallato.model.lib.api.event;

import com.gallato.util.lib.api.exceptions.TimeOutException;
import com.gallato.util.lib.api.programparameters.IParameterSet;

import java.net.URI;
import java.util.List;

/**
 * Builds races from parameter sets and events from JSON documents.
 */
public interface IEventFactory {

	IRace createRace(String apiToken, URI parametersURI) throws CreateModelException;

	IRace createRace(String apiToken, URI parametersURI, int timeOut) throws CreateModelException, TimeOutException;

	IRace createRace(String apiToken, URI parametersURI, URI liveUri, URI storedUri) throws CreateModelException;

	IRace createRace(String apiToken, URI parametersURI, int timeout, URI liveUri, URI storedUri)
			throws CreateModelException, TimeOutException;

	IRace createRace(String apiToken, IParameterSet parameterSet, URI liveUri, URI storedUri) throws CreateModelException;

	IRace createRace(String apiToken, IParameterSet parameterSet) throws CreateModelException;

	int getDefaultTimeOut();

	void deleteCache();

	IEvent createEvent(String apiToken, URI jsonRacesUri) throws CreateModelException;

	List<IEvent> createEvents(String apiToken, URI eventsUri) throws CreateModelException;

	List<IEvent> createEventsForClubs(String apiToken, URI clubsUri) throws CreateModelException;
}
