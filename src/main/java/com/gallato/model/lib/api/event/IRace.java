/*
 * Describes one race inside its event: its parameter set, its tracking and start times, live
 * delay, extent and default route, the competitors entered in it, and where its live and stored
 * data come from. Races are Comparable, so a list of them can be sorted, and reloadFromServer can
 * fail with RaceLoadingException.
 */
package com.gallato.model.lib.api.event;

import com.gallato.model.lib.api.route.IRoute;
import com.gallato.model.lib.api.spatial.IExtent;
import com.gallato.util.lib.api.programparameters.IParameterSet;

import java.net.URI;
import java.util.UUID;

/**
 * A race of an event. Times are milliseconds since 1970.
 */
public interface IRace extends Comparable<IRace> {

	UUID getId();

	IEvent getEvent();

	IParameterSet getParameterSet();

	boolean isInitialized();

	long getTrackingStartTime();

	long getTrackingEndTime();

	long getExpectedRaceStartDate();

	long getStatusLastChangedTime();

	int getLiveDelay();

	StartTimeType getStartTimeType();

	String getCourseArea();

	IExtent getExtent();

	IRoute getDefaultRoute();

	void addRaceCompetitor(IRaceCompetitor raceCompetitor);

	/** Null when the race has no entry for that competitor. */
	IRaceCompetitor updateRaceCompetitor(IRaceCompetitor raceCompetitor);

	URI getStoredURI();

	void setDatasourceURIs(URI liveUri, URI storedUri, URI websocketsURI);

	DataSource getDataSource();

	void reloadFromServer() throws RaceLoadingException;
}
