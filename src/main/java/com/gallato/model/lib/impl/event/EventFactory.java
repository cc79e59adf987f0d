/*
 * Builds the race and event model from a parameter set of flat keys with numbered prefixes such as
 * Comp1, Route2 or MapItem3, and from JSON readers for event lists. The factory keeps one object
 * per UUID in nine maps, so loading the same id again copies the new data into the object it
 * already holds. The createRace overloads turn a URI into an IParameterSet and reach doCreateRace.
 * That method reads the event, then the race, then readParameters in a fixed order: race series,
 * positioned items, map items, control routes, path routes, classes, competitors, teams. After
 * that, attachments derived from the parameter source are set on the event, and deleteCache
 * empties every map.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.attachment.IAttachmentKey;
import com.gallato.model.lib.api.attachment.IAttachmentManager;
import com.gallato.model.lib.api.event.CreateModelException;
import com.gallato.model.lib.api.event.EventType;
import com.gallato.model.lib.api.event.ICompetitor;
import com.gallato.model.lib.api.event.ICompetitorClass;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IEventFactory;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.event.IRaceSerie;
import com.gallato.model.lib.api.event.ITeam;
import com.gallato.model.lib.api.event.RaceCompetitorStatusType;
import com.gallato.model.lib.api.event.RaceLoadingException;
import com.gallato.model.lib.api.event.RaceStatusType;
import com.gallato.model.lib.api.event.RaceVisibilityType;
import com.gallato.model.lib.api.event.StartTimeType;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.route.IPathRoute;
import com.gallato.model.lib.api.route.IPathRouteFactory;
import com.gallato.model.lib.api.route.IRoute;
import com.gallato.model.lib.impl.event.json.JSONClubsReader;
import com.gallato.model.lib.impl.event.json.JSONEventsReader;
import com.gallato.model.lib.impl.event.json.JSONRacesReader;
import com.gallato.model.lib.impl.event.json.NotExistJSONException;
import com.gallato.model.lib.impl.event.json.ReadingJSONException;
import com.gallato.model.lib.impl.map.MapItem;
import com.gallato.model.lib.impl.map.PositionedItem;
import com.gallato.model.lib.impl.route.ControlRoute;
import com.gallato.util.lib.api.UtilLocator;
import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.lib.api.exceptions.TimeOutException;
import com.gallato.util.lib.api.programparameters.IParameterSet;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each cache is a plain HashMap that is locked on itself one map at a time, so a full createRace
 * is not atomic across the maps.
 */
public class EventFactory implements IEventFactory {

	private static final Logger LOGGER = Logger.getLogger(EventFactory.class);

	/**
	 * Event and race level keys, each read once from the parameter set by its exact name.
	 */
	private static final String RACE_ID = "RaceID"; //$NON-NLS-1$
	private static final String RACE_NAME = "RaceName"; //$NON-NLS-1$
	private static final String EVENT_ID = "EventID"; //$NON-NLS-1$
	private static final String EVENT_NAME = "EventName"; //$NON-NLS-1$
	private static final String EVENT_TYPE = "EventType"; //$NON-NLS-1$
	private static final String EVENT_START_TIME = "EventStartTime"; //$NON-NLS-1$
	private static final String EVENT_END_TIME = "EventEndTime"; //$NON-NLS-1$
	private static final String WEB_URL = "WebURL"; //$NON-NLS-1$

	private static final String RACE_START_TIME = "RaceStartTime"; //$NON-NLS-1$
	private static final String RACE_END_TIME = "RaceEndTime"; //$NON-NLS-1$
	private static final String RACE_TRACKING_START_TIME = "RaceTrackingStartTime"; //$NON-NLS-1$
	private static final String RACE_TRACKING_END_TIME = "RaceTrackingEndTime"; //$NON-NLS-1$
	private static final String RACE_DATA_SHEET = "RaceDataSheet"; //$NON-NLS-1$
	private static final String LIVE_DELAY_SECS = "LiveDelaySecs"; //$NON-NLS-1$
	private static final String LIVE_DELAY_SECS_EVENT = "LiveDelaySecsEvent"; //$NON-NLS-1$
	private static final String LIVE_DELAY_SECS_RACE = "LiveDelaySecsRace"; //$NON-NLS-1$
	private static final String RACE_STATUS = "RaceStatus"; //$NON-NLS-1$
	private static final String RACE_STATUSTIME = "RaceStatusTime"; //$NON-NLS-1$
	private static final String RACE_STATUSUPDATED_AT = "RaceStatusUpdatedAt"; //$NON-NLS-1$
	private static final String START_TYPE = "StartType"; //$NON-NLS-1$
	private static final String START_TIME_TYPE = "StartTimeType"; //$NON-NLS-1$
	private static final String INDIVIDUAL = "Individual"; //$NON-NLS-1$
	private static final String INITIALIZED = "Initialized"; //$NON-NLS-1$

	// Competitor & RaceCompetitor
	private static final String COMPETITOR_PREFIX = "Comp%1$d"; //$NON-NLS-1$
	/**
	 * Per-competitor key templates that take the competitor prefix; for example
	 * String.format(COMPETITOR_PREFIX, 3) gives "Comp3", and String.format(COMPETITOR_UUID,
	 * "Comp3") then gives "Comp3uuid".
	 */
	private static final String COMPETITOR_UUID = "%1$suuid"; //$NON-NLS-1$
	private static final String COMPETITOR_NAME = "%1$sname"; //$NON-NLS-1$
	private static final String COMPETITOR_INITIALS = "%1$sinitials"; //$NON-NLS-1$
	private static final String COMPETITOR_NAME_SHORT = "%1$snameshort"; //$NON-NLS-1$
	private static final String COMPETITOR_DESCRIPTION = "%1$sdescription"; //$NON-NLS-1$
	private static final String COMPETITOR_CLASS_UUID = "%1$sClassUUID"; //$NON-NLS-1$
	private static final String COMPETITOR_COLOR = "%1$scolor"; //$NON-NLS-1$
	private static final String COMPETITOR_NATIONALITY = "%1$snationality"; //$NON-NLS-1$
	private static final String COMPETITOR_DATASHEET = "%1$sDataSheet"; //$NON-NLS-1$
	private static final String COMPETITOR_HANDICAP = "%1$shandicap"; //$NON-NLS-1$
	private static final String COMPETITOR_HANDICAP_DISTANCE = "%1$shandicapDistance"; //$NON-NLS-1$
	private static final String COMPETITOR_FAVOURITE = "%1$sfavourite"; //$NON-NLS-1$
	private static final String COMPETITOR_NON_COMPETING = "%1$snoncompeting"; //$NON-NLS-1$

	/**
	 * Race-specific values of a competitor use the same prefix, so competitor 2 has its status
	 * under "Comp2Status" and its route under "Comp2RouteUUID".
	 */
	private static final String RACE_OBJECT_DATASHEET = "%1$sRaceObjectDataSheet"; //$NON-NLS-1$
	private static final String RACE_OBJECT_STATUS = "%1$sStatus"; //$NON-NLS-1$
	private static final String RACE_OBJECT_STATUS_TIME = "%1$sStatusTime"; //$NON-NLS-1$
	private static final String RACE_OBJECT_STATUS_UPDATED_AT = "%1$sStatusUpdatedAt"; //$NON-NLS-1$
	private static final String RACE_OBJECT_ROUTE_UUID = "%1$sRouteUUID"; //$NON-NLS-1$
	private static final String RACE_OBJECT_START_TIME = "%1$sStartTime"; //$NON-NLS-1$

	// control points and routes
	private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
	private static final String RACE_COURSE_AREA = "RaceCourseArea"; //$NON-NLS-1$
	/**
	 * Formatting with 1 gives "PositionedItem1" or "MapItem1", and suffixes such as "UUID", "Name"
	 * or "DataSheet" are appended to that.
	 */
	private static final String POSITIONED_ITEM_PREFIX = "PositionedItem%1$d"; //$NON-NLS-1$
	private static final String MAP_ITEM_PREFIX = "MapItem%1$d"; //$NON-NLS-1$

	// analytics
	private static final String OFFICIAL_RANK = "%1$sOfficialRank"; //$NON-NLS-1$
	/**
	 * Both analytics keys also take the competitor prefix, for example "Comp1OfficialRank", and
	 * are read with a default of 0.
	 */
	private static final String OFFICIAL_FINISHTIME = "%1$sOfficialFinishTime"; //$NON-NLS-1$

	/**
	 * The add methods keep the first object stored for an id and copy later data into it, so
	 * references handed out earlier keep seeing updates.
	 */
	private final Map<UUID, Event> events;
	private final Map<UUID, Race> races;
	private final Map<UUID, Competitor> competitors;
	private final Map<UUID, CompetitorClass> competitorClasses;
	private final Map<UUID, ControlRoute> routes;
	private final Map<UUID, Team> teams;
	private final Map<UUID, RaceSerie> raceSeries;
	private final Map<UUID, PositionedItem> positionedItems;
	private final Map<UUID, MapItem> mapItems;

	/**
	 * Only returned by getDefaultTimeOut; the overloads that take a timeout pass their own
	 * argument and never fall back to this value.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	/**
	 * Every cache starts empty; the synchronized blocks in the methods below are what guard these
	 * maps.
	 */
	public EventFactory() {
		events = new HashMap<UUID, Event>();
		races = new HashMap<UUID, Race>();
		competitors = new HashMap<UUID, Competitor>();
		competitorClasses = new HashMap<UUID, CompetitorClass>();
		routes = new HashMap<UUID, ControlRoute>();
		teams = new HashMap<UUID, Team>();
		raceSeries = new HashMap<UUID, RaceSerie>();
		positionedItems = new HashMap<UUID, PositionedItem>();
		mapItems = new HashMap<UUID, MapItem>();

	}

	/**
	 * Builds the parameter set with no timeout and delegates to createRace(String, IParameterSet),
	 * which does the loading and adds the attachments.
	 */
	@Override
	public IRace createRace(String apiToken, URI parametersURI) throws CreateModelException {
		IParameterSet params = UtilLocator.createParamerSet(apiToken, parametersURI);
		return createRace(apiToken, params);
	}

	/**
	 * Same path as above, except that createParamerSet gets the timeout and may raise
	 * TimeOutException.
	 */
	@Override
	public IRace createRace(String apiToken, URI parametersURI, int timeOut) throws CreateModelException, TimeOutException  {
		IParameterSet params = UtilLocator.createParamerSet(apiToken, parametersURI, timeOut);
		return createRace(apiToken, params);
	}

	@Override
	public int getDefaultTimeOut() {
		return DEFAULT_TIMEOUT;
	}

	/**
	 * Builds the parameter set and then goes through the overload that records the live and stored
	 * data source URIs.
	 */
	@Override
	public IRace createRace(String apiToken, URI parametersURI, URI liveUri, URI storedUri) throws CreateModelException {
		IParameterSet params = UtilLocator.createParamerSet(apiToken, parametersURI);
		return createRace(apiToken, params, liveUri, storedUri);
	}
	
	/**
	 * Timeout variant of the overload above; both end in createRace(String, IParameterSet, URI,
	 * URI).
	 */
	@Override
	public IRace createRace(String apiToken, URI parametersURI, int timeout, URI liveUri, URI storedUri) throws CreateModelException, TimeOutException {
		IParameterSet params = UtilLocator.createParamerSet(apiToken, parametersURI, timeout);
		return createRace(apiToken, params, liveUri, storedUri);
	}

	/**
	 * Writes live-uri and stored-uri into the parameter set before the race is built, so anything
	 * reading the set during loading sees them. Both URIs must be non-null, because toString is
	 * called on each.
	 */
	@Override
	public IRace createRace(String apiToken, IParameterSet parameterSet, URI liveUri, URI storedUri) throws CreateModelException {
		parameterSet.setParameter("live-uri", liveUri.toString()); //$NON-NLS-1$
		parameterSet.setParameter("stored-uri", storedUri.toString()); //$NON-NLS-1$
		try {
			// The race keeps them: it reads its parameters file again without them.
			IRace race = createRace(apiToken, parameterSet);
			race.setDatasourceURIs(liveUri, storedUri, null);
			return race;
		} catch (CreateModelException e) {
			throw new CreateModelException(e);
		}
	}
	
	/**
	 * Clears each map under its own lock; objects already returned keep working, but the next load
	 * creates new instances instead of merging into them.
	 */
	@Override
	public void deleteCache() {
		synchronized (events) {
			events.clear();
		}
		synchronized (races) {
			races.clear();
		}
		synchronized (competitors) {
			competitors.clear();
		}
		synchronized (competitorClasses) {
			competitorClasses.clear();
		}
		synchronized (routes) {
			routes.clear();
		}
		synchronized (teams) {
			teams.clear();
		}
		synchronized (raceSeries) {
			raceSeries.clear();
		}
		synchronized (positionedItems) {
			positionedItems.clear();
		}
		synchronized (mapItems) {
			mapItems.clear();
		}
	}

	/**
	 * Derives up to three event attachments from the parameters URI: "url" (the URI itself),
	 * "server" (everything up to the last slash) and "database". For a path ending in
	 * .../p/event_x/event_x-parameters.txt, the server ends in ".../p/event_x/" and the database
	 * is "event_x", taken from the second-to-last part.
	 */
	private void addAttachments(IEvent event, URI parametersURI) {
		IAttachmentManager attachmentManager = ModelLocator.getAttachmentManager();
		// With a null URI no attachment is set.
		if (parametersURI != null) {
			// the URI should have the form http://server/frontend/{prefix}/.../{databaseName}-parameters.txt
			URL parametersURL;
			try {
				parametersURL = parametersURI.toURL();
			} catch (MalformedURLException e) {
				LOGGER.error("Error attaching attributes to the event", e); //$NON-NLS-1$
				// A URI that cannot become a URL is logged, and the method returns before any
				// attachment is set.
				return;
			}
			IAttachmentKey attachmentKey = attachmentManager.newKey(IEvent.class, "url"); //$NON-NLS-1$
			event.setAttachment(attachmentKey, parametersURI);
			// need to split the string for get the server part
			String[] URLParts = parametersURL.toExternalForm().split("/"); //$NON-NLS-1$
			StringBuilder serverURL = new StringBuilder();
			// The loop stops before the last part, which drops the file name, and every part it
			// appends is followed by "/", so the result always ends with a slash.
			for (int i = 0; i < URLParts.length - 1; i++) {
				serverURL.append(URLParts[i]);
				serverURL.append("/");  //$NON-NLS-1$
			}
			attachmentKey = attachmentManager.newKey(IEvent.class, "server"); //$NON-NLS-1$
			event.setAttachment(attachmentKey, serverURL.toString());
			String databaseName = null;
			// The length check keeps the index in range when the URL has a single part.
			if (URLParts.length >= 2) {
				String part = URLParts[URLParts.length - 2];
				if (part.startsWith("event_")) { //$NON-NLS-1$
					databaseName = part;
				}
			}
			if (databaseName == null) {
				// let's try to parse the last part
				String part = URLParts[URLParts.length - 1];
				// Fallback for a file name that embeds the name, for example
				// "event_x-parameters.txt": substring from "event_" keeps it whole, the "-" is
				// found at index 7, and the database becomes "event_x".
				int index = part.indexOf("event_"); //$NON-NLS-1$
				if (index >= 0) {
					part = part.substring(index);
					// let's find the part between "event_" and "-"
					index = part.indexOf("-"); //$NON-NLS-1$
					if (index > 0) {
						databaseName = part.substring(0, index);
					}
				}
			}
			// When neither rule matches, no database attachment is set, but the url and server
			// attachments already are.
			if (databaseName != null) {
				attachmentKey = attachmentManager.newKey(IEvent.class, "database"); //$NON-NLS-1$
				event.setAttachment(attachmentKey, databaseName);
			}
		}
	}

	/**
	 * RaceID is the only mandatory race key; RaceName may be null. The optional fields are then
	 * filled by the overload below on the new Race.
	 */
	private Race readRaceInfo(String apiKey, IParameterSet parameterSet) throws RaceLoadingException {
		// get mandatory information
		UUID raceId = parameterSet.getParameterUUID(RACE_ID);
		if (raceId == null) {
			throw new RaceLoadingException("The parameters file doesn't contains the RaceId field"); //$NON-NLS-1$
		}
		String raceName = parameterSet.getParameter(RACE_NAME);
		Race race = new Race(apiKey, raceId, raceName, parameterSet);
		readRaceInfo(parameterSet, race);
		return race;
	}

	/**
	 * Works on any Race, not only a new one, and throws before touching it when the set is null or
	 * not ready. Each field is set only when its key exists, so absent keys leave earlier values
	 * as they were.
	 */
	void readRaceInfo(IParameterSet parameterSet, Race race) throws RaceLoadingException {
		if ((parameterSet == null) || (! parameterSet.isReady())) {
			// We suspect that we have not the complete parameters file. Try again...
			throw new RaceLoadingException("It has not been possible to download the parameters file. Try again..."); //$NON-NLS-1$
		}
	
		// get race info; initialized is set last
		if (parameterSet.isParameter(RACE_START_TIME)) {
			race.setStartTime(parameterSet.getParameterDateLong(RACE_START_TIME));
		}
		if (parameterSet.isParameter(RACE_END_TIME)) {
			race.setEndTime(parameterSet.getParameterDateLong(RACE_END_TIME));
		}
		if (parameterSet.isParameter(RACE_TRACKING_START_TIME)) {
			race.setTrackingStartTime(parameterSet.getParameterDateLong(RACE_TRACKING_START_TIME));
		}
		if (parameterSet.isParameter(RACE_TRACKING_END_TIME)) {
			race.setTrackingEndTime(parameterSet.getParameterDateLong(RACE_TRACKING_END_TIME));
		}
		if (parameterSet.isParameter(RACE_STATUS)) {
			race.setStatus(RaceStatusType.fromString(parameterSet.getParameter(RACE_STATUS)));
		}
		if (parameterSet.isParameter(RACE_STATUSTIME)) {
			race.setStatusTime(parameterSet.getParameterDateLong(RACE_STATUSTIME));
		}
		if (parameterSet.isParameter(RACE_STATUSUPDATED_AT)) {
			race.setStatusTimeUpdatedAt(parameterSet.getParameterDateLong(RACE_STATUSUPDATED_AT));
		} else {
			// Without its own update time, the race status uses the event start time as its update
			// time.
			race.setStatusTimeUpdatedAt(parameterSet.getParameterDateLong(EVENT_START_TIME));
		}
		
		if (parameterSet.isParameter(RACE_DATA_SHEET)) {
			race.setMetadata(parameterSet.getParameter(RACE_DATA_SHEET));
		}
		// LiveDelaySecsEvent wins over LiveDelaySecs, and LiveDelaySecsRace is read only next to
		// the event value. For example, Event=30 and Race=10 give a delay of 30 with a race
		// override of 10, LiveDelaySecs=20 alone gives 20, and LiveDelaySecsRace alone is ignored.
		if (parameterSet.isParameter(LIVE_DELAY_SECS_EVENT)) {
			race.setLiveDelay(parameterSet.getParameterInt(LIVE_DELAY_SECS_EVENT));
			if (parameterSet.isParameter(LIVE_DELAY_SECS_RACE)) {
				// this allows to override event value
				race.setLiveDelayRace(parameterSet.getParameterInt(LIVE_DELAY_SECS_RACE));
			}
		} else if (parameterSet.isParameter(LIVE_DELAY_SECS)) {
			race.setLiveDelay(parameterSet.getParameterInt(LIVE_DELAY_SECS));
		}
		if (parameterSet.isParameter(RACE_COURSE_AREA)) {
			race.setCourseArea(parameterSet.getParameter(RACE_COURSE_AREA));
		}
		String startType = null;
		String startTimeType = null;
		if (parameterSet.isParameter(START_TYPE)) {
			startType = parameterSet.getParameter(START_TYPE);
		}
		if (parameterSet.isParameter(START_TIME_TYPE)) {
			startTimeType = parameterSet.getParameter(START_TIME_TYPE);
		}
		// StartTimeType takes precedence over StartType. A StartType of exactly "Individual" maps
		// to Individual and any other value maps to RaceStart; with neither key, the start time
		// type is left unchanged.
		if (startTimeType != null) {
			race.setStartTimeType(StartTimeType.getStartTime(startTimeType));
		} else if (startType != null) {
			if (startType.equals(INDIVIDUAL)) {
				race.setStartTimeType(StartTimeType.Individual);
			} else {
				race.setStartTimeType(StartTimeType.RaceStart);
			}
		}
		if (parameterSet.isParameter(INITIALIZED)) {
			race.setInitialized(parameterSet.getParameterBoolean(INITIALIZED, true));
		}
	}

	/**
	 * Scans Class1, Class2 and so on until the first missing Class{n}UUID, so a gap in the
	 * numbering ends the scan. A class without a name is logged and skipped while counting goes
	 * on, and the name is passed as both name arguments.
	 */
	private void readCompetitorClasses(IParameterSet parameterSet, Event event) {
		// id consists of the first id (1) + the count
		int j = 1;
		String prefix = "Class" + j; //$NON-NLS-1$
		while (parameterSet.isParameter(prefix + "UUID")) { //$NON-NLS-1$
			UUID classUUID = parameterSet.getParameterUUID(prefix + "UUID"); //$NON-NLS-1$
			if (parameterSet.isParameter(prefix + "Name")) {//$NON-NLS-1$
				String className = parameterSet.getParameter(prefix + "Name"); //$NON-NLS-1$
				CompetitorClass competitorClass = addCompetitorClass(new CompetitorClass(classUUID, className, className));
				event.addCompetitorClass(competitorClass);
			} else {
				LOGGER.error("A class has to have a name"); //$NON-NLS-1$
			}
			j++;
			prefix = "Class" + j; //$NON-NLS-1$
		}
	}

	/**
	 * Scans Comp1, Comp2 and so on until the first missing Comp{n}uuid. Each step builds a
	 * Competitor, merges it into the cache and the event, then builds a RaceCompetitor with the
	 * race-specific values and registers it on the race. It depends on classes and routes already
	 * being cached.
	 */
	private void readCompetitors(IParameterSet parameterSet, Event event, Race race) {
		// refresh competitors list
		race.removeAllCompetitors();

		// read race competitors
		int j = 1;
		String prefix = String.format(COMPETITOR_PREFIX, j);
		while (parameterSet.isParameter(String.format(COMPETITOR_UUID, prefix))) {
			UUID compUuid = parameterSet.getParameterUUID(String.format(COMPETITOR_UUID, prefix));
			// The name is null when Comp{n}name is absent.
			String name = parameterSet.getParameter(String.format(COMPETITOR_NAME, prefix));
			Competitor comp = new Competitor(compUuid, null, name, null);

			// initials can be "initials" or "nameshort"
			String initials = parameterSet.getParameter(String.format(COMPETITOR_INITIALS, prefix));
			// nameshort is only consulted when initials is null; when both are missing, the short
			// name is set to null.
			if ((initials == null) && (parameterSet.isParameter(String.format(COMPETITOR_NAME_SHORT, prefix)))) {
				initials = parameterSet.getParameter(String.format(COMPETITOR_NAME_SHORT, prefix));
			}
			comp.setShortName(initials);

			if (parameterSet.isParameter(String.format(COMPETITOR_DESCRIPTION, prefix))) {
				comp.setDescription(parameterSet.getParameter(String.format(COMPETITOR_DESCRIPTION, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_CLASS_UUID, prefix))) {
				UUID classUUID = parameterSet.getParameterUUID(String.format(COMPETITOR_CLASS_UUID, prefix));
				// The class comes from the cache that readCompetitorClasses filled just before; an
				// unknown class UUID leaves the competitor without a class.
				CompetitorClass compClass = getCompetitorClass(classUUID);
				if (compClass != null) {
					comp.setCompetitorClass(compClass);
				}
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_COLOR, prefix))) {
				comp.setColor(parameterSet.getParameterColor(String.format(COMPETITOR_COLOR, prefix)));
			}

			if (parameterSet.isParameter(String.format(COMPETITOR_NATIONALITY, prefix))) {
				comp.setNationality(parameterSet.getParameter(String.format(COMPETITOR_NATIONALITY, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_DATASHEET, prefix))) {
				comp.setMetadata(parameterSet.getParameter(String.format(COMPETITOR_DATASHEET, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_HANDICAP, prefix))) {
				comp.setHandicapToT(parameterSet.getParameterFloat(String.format(COMPETITOR_HANDICAP, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_HANDICAP_DISTANCE, prefix))) {
				comp.setHandicapToD(parameterSet.getParameterFloat(String.format(COMPETITOR_HANDICAP_DISTANCE, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_FAVOURITE, prefix))) {
				comp.setFavourite(parameterSet.getParameterBoolean(String.format(COMPETITOR_FAVOURITE, prefix)));
			}
			if (parameterSet.isParameter(String.format(COMPETITOR_NON_COMPETING, prefix))) {
				comp.setNonCompeting(parameterSet.getParameterBoolean(String.format(COMPETITOR_NON_COMPETING, prefix)));
			}

			// The cached instance may be returned in place of the new one, and from here on that
			// instance is the one linked to the event and the race.
			comp = addCompetitor(comp);
			event.addCompetitor(comp);
			
			String datasheet = null;
			if (parameterSet.isParameter(String.format(RACE_OBJECT_DATASHEET, prefix))) {
				datasheet = parameterSet.getParameter(String.format(RACE_OBJECT_DATASHEET, prefix));
			}
			// A competitor without its own status is RAC by default.
			RaceCompetitorStatusType status = RaceCompetitorStatusType.RAC;
			if (parameterSet.isParameter(String.format(RACE_OBJECT_STATUS, prefix))) {
				status = RaceCompetitorStatusType.fromString(
						parameterSet.getParameter(String.format(RACE_OBJECT_STATUS, prefix)));
			}
			long statusTime = 0;
			if (parameterSet.isParameter(String.format(RACE_OBJECT_STATUS_TIME, prefix))) {
				statusTime = parameterSet.getParameterDateLong(String.format(RACE_OBJECT_STATUS_TIME, prefix), 0);
			}
			long statusUpdatedAt = 0;
			if (parameterSet.isParameter(String.format(RACE_OBJECT_STATUS_UPDATED_AT, prefix))) {
				statusUpdatedAt = parameterSet.getParameterDateLong(String.format(RACE_OBJECT_STATUS_UPDATED_AT, prefix), 0);
			} else {
				// Without its own update time, the competitor status uses the event start time, as
				// the race status does.
				statusUpdatedAt = event.getEventStartTime();
			}
			IRoute route = null;
			// Routes come from the cache that readControlRoute and readPathRoute filled earlier;
			// an unknown id gives a null route.
			if (parameterSet.isParameter(String.format(RACE_OBJECT_ROUTE_UUID, prefix))) {
				UUID routeId = parameterSet.getParameterUUID(String.format(RACE_OBJECT_ROUTE_UUID, prefix));
				route = getRoute(routeId);
			}
			RaceCompetitor raceComp = new RaceCompetitor(comp, race, route, datasheet, statusUpdatedAt);
			raceComp.setStatus(status);
			raceComp.setStatusTime(statusTime);
			// analytics
			raceComp.setOfficialRank(parameterSet.getParameterInt(String.format(OFFICIAL_RANK, prefix), 0));
			raceComp.setOfficialFinishTime(parameterSet.getParameterDateLong(String.format(OFFICIAL_FINISHTIME, prefix), 0));
			
			// Start time precedence: the competitor's own key, then the race start if above 0,
			// then the tracking start if above 0, else unset. For example, no Comp1StartTime, a
			// race start of 0 and a tracking start of 5000 give 5000.
			if (parameterSet.isParameter(String.format(RACE_OBJECT_START_TIME, prefix))) {
				raceComp.setStartTime(parameterSet.getParameterDateLong(String.format(RACE_OBJECT_START_TIME, prefix)));
			} else if (race.getRaceStartTime() > 0) {
				// set start time from the race
				raceComp.setStartTime(race.getRaceStartTime());
			} else if (race.getTrackingStartTime() > 0) {
				raceComp.setStartTime(race.getTrackingStartTime());
			}
			// register it
			race.addRaceCompetitor(raceComp);

			j++;
			prefix = String.format(COMPETITOR_PREFIX, j);
		}
	}

	/**
	 * Scans Team1, Team2 and so on. The name falls back to the UUID string. Members are listed as
	 * Team{j}Comp{i}uuid, for example Team2Comp3uuid, and are linked by setting the team on the
	 * cached competitor, so competitors must be read first; unknown ids are skipped.
	 */
	private void readTeams(IParameterSet parameterSet, Event event) {
		// id consists of the first id (1) + the count 
		int j = 1;
		String prefix = "Team" + j; //$NON-NLS-1$
		while (parameterSet.isParameter(prefix + "UUID")) { //$NON-NLS-1$
			UUID uuid = parameterSet.getParameterUUID(prefix + "UUID"); //$NON-NLS-1$
			String name = uuid.toString();
			if (parameterSet.isParameter(prefix + "name")) {//$NON-NLS-1$
				name = parameterSet.getParameter(prefix + "name"); //$NON-NLS-1$
			}
			Team team = addTeam(new Team(uuid, name));
			event.addTeam(team);

			// read team competitors
			int i = 1;
			String comPrefix = prefix + "Comp" + i;
			// lookup competitors
			while (parameterSet.isParameter(comPrefix + "uuid")) { //$NON-NLS-1$
				if (parameterSet.isParameter(comPrefix + "uuid")) { //$NON-NLS-1$
					UUID cuuid = parameterSet.getParameterUUID(comPrefix + "uuid"); //$NON-NLS-1$
					Competitor c = getCompetitor(cuuid);
					if (c != null) {
						c.setTeam(team);
					}
				}

				i++;
				comPrefix = prefix + "Comp" + i; //$NON-NLS-1$
			}
			
			j++;
			prefix = "Team" + j; //$NON-NLS-1$
		}
	}

	/**
	 * Scans Route1, Route2 and so on. Length defaults to 0 and the description may be null. Each
	 * Route{i}ControlPoint{j}UUID is resolved against the map item cache, so map items must be
	 * read first. A missing control is logged and skipped, and the later points are still added.
	 */
	private void readControlRoute(IParameterSet parameterSet, Event event, Race race) {
		// read all routes
		int i = 1;
		String prefix = "Route" + i; //$NON-NLS-1$
		while (parameterSet.isParameter(prefix + "UUID")) { //$NON-NLS-1$
			// get the route
			UUID routeId = parameterSet.getParameterUUID(prefix + "UUID"); //$NON-NLS-1$
			String routeName = parameterSet.getParameter(prefix + "Description"); //$NON-NLS-1$
			ControlRoute route = new ControlRoute(routeId, routeName);
			route.setLength(parameterSet.getParameterLong(prefix + "Length", 0)); //$NON-NLS-1$
			if (parameterSet.isParameter(prefix + "DataSheet")) { //$NON-NLS-1$
				route.setMetadata(parameterSet.getParameter(prefix + "DataSheet")); //$NON-NLS-1$
			}

			// read all control points
			int j = 1;
			String prefixControl = prefix + "ControlPoint" + j; //$NON-NLS-1$
			while (parameterSet.isParameter(prefixControl + "UUID")) { //$NON-NLS-1$
				UUID id = parameterSet.getParameterUUID(prefixControl + "UUID"); //$NON-NLS-1$
				MapItem control = getMapItem(id);
				if (control == null) {
					LOGGER.error("The route has a not existing control: " + id); //$NON-NLS-1$
				} else {
					route.addControl(control);
				}
				j++;
				prefixControl = prefix + "ControlPoint" + j; //$NON-NLS-1$
			}

			// The merged route, possibly an earlier cached instance, is added to both the event
			// and the race.
			route = addRoute(route);
			event.addRoute(route);
			race.addRoute(route);

			i++;
			prefix = "Route" + i; //$NON-NLS-1$
		}
	}

	/**
	 * Path routes from the file are merged into the shared route cache and added to the event
	 * only, not to the race.
	 */
	private void readPathRoute(IParameterSet parameterSet, Event event) {
		if (parameterSet.isParameter("PathRouteFile")) { //$NON-NLS-1$
			URL pathRouteUrl = parameterSet.getParameterURL("PathRouteFile"); //$NON-NLS-1$
			IPathRouteFactory pathRouteFactory = ModelLocator.getPathRouteFactory();
			List<IPathRoute> createdRoutes = pathRouteFactory.createPathRoute(pathRouteUrl);
			for(IPathRoute pathRoute : createdRoutes) {
				IPathRoute newRoute = mergeRoute(pathRoute);
				event.addRoute(newRoute);
			}
		}
	}

	/**
	 * Scans PositionedItem1, PositionedItem2 and so on. A missing name becomes "M1", and the item
	 * time is taken from EventStartTime.
	 */
	private void readPositionedItems(IParameterSet parameterSet, Event event) {
		// read all positioned items
		int j = 1;
		String prefix = String.format(POSITIONED_ITEM_PREFIX, j);
		String name;
		while (parameterSet.isParameter(prefix + "UUID")) { //$NON-NLS-1$
			// get the control
			if (parameterSet.isParameter(prefix + "Name")) {//$NON-NLS-1$
				name = parameterSet.getParameter(prefix + "Name"); //$NON-NLS-1$
			} else {
				name = "M1"; //$NON-NLS-1$
			}
			UUID id = parameterSet.getParameterUUID(prefix + "UUID"); //$NON-NLS-1$
			boolean isStatic = parameterSet.getParameterBoolean(prefix + "Static", false); //$NON-NLS-1$
			// positions[0] = longitude, positions[1] = latitude, positions[2] = compass angle
			double[] positions = parseStaticPositions(parameterSet, prefix);
			
			// Latitude (index 1) is passed before longitude (index 0); a coordinate that is not
			// defined arrives as Double.MAX_VALUE.
			PositionedItem positionedItem = new PositionedItem(id, name, isStatic, positions[1], positions[0], parameterSet.getParameterDateLong(EVENT_START_TIME));
			if (parameterSet.isParameter(prefix + "DataSheet")) { //$NON-NLS-1$
				positionedItem.setMetadata(parameterSet.getParameter(prefix + "DataSheet")); //$NON-NLS-1$
			}
			positionedItem = addPositionedItem(positionedItem);
			event.addControlPoint(positionedItem);

			j++;
			prefix = String.format(POSITIONED_ITEM_PREFIX, j);
		}
	}

	/**
	 * Scans MapItem1, MapItem2 and so on. A missing name becomes "M1", and a missing short name is
	 * the first two characters of the name, for example "Buoy" gives "Bu" and "M" gives "M".
	 */
	private void readMapItems(IParameterSet parameterSet, Event event) {
		// read all map items
		int j = 1;
		String prefix = String.format(MAP_ITEM_PREFIX, j);
		String name;
		while (parameterSet.isParameter(prefix + "UUID")) { //$NON-NLS-1$
			// get the map item
			if (parameterSet.isParameter(prefix + "Name")) {//$NON-NLS-1$
				name = parameterSet.getParameter(prefix + "Name"); //$NON-NLS-1$
			} else {
				name = "M1"; //$NON-NLS-1$
			}
			UUID id = parameterSet.getParameterUUID(prefix + "UUID"); //$NON-NLS-1$
			String shortName = parameterSet.getParameter(prefix + "ShortName");
			if (shortName == null) {
				shortName = name.substring(0, Math.min(2, name.length()));
			}
			MapItem mapItem = new MapItem(id, name, shortName);
			String courseAreaParameter = String.format("%1$sCourseArea", prefix);
			if(parameterSet.isParameter(courseAreaParameter)) {
				mapItem.setCourseArea(parameterSet.getParameter(courseAreaParameter));
			}
			if (parameterSet.isParameter(prefix + "DataSheet")) { //$NON-NLS-1$
				mapItem.setMetadata(parameterSet.getParameter(prefix + "DataSheet")); //$NON-NLS-1$
			}
			// Now extract the positioned item ids
			String jsonArray = parameterSet.getParameter(prefix + "PositionedItemIds");
			// PositionedItemIds is an array string. The first and last characters and all quotes
			// are stripped, then it is split on commas. For example, ["a","b"] becomes "a" and
			// "b". Each id is resolved through the event, so positioned items must be read first.
			// Without PositionedItemIds, or with [], the map item has no positioned items.
			jsonArray = jsonArray == null ? "" : jsonArray.substring(1, jsonArray.length()-1).replaceAll("\"", "");
			String[] parts = jsonArray.split(",");
			for(String movingObjectId : parts) {
				// Splitting an empty string yields one empty entry, and this check skips it,
				// together with any blank entries between commas.
				if (movingObjectId.isBlank()) {
					continue;
				}
				// UUID.fromString throws IllegalArgumentException for an id that is not a UUID,
				// and nothing here catches it. The lookup goes through the event, not through this
				// factory's positionedItems map.
				PositionedItem movingObject = (PositionedItem) event.getPositionedItem(UUID.fromString(movingObjectId.trim()));
				mapItem.addPostionedItem(movingObject);
			}
			mapItem = addMapItem(mapItem);
			event.addControl(mapItem);
			
			j++;
			prefix = String.format(MAP_ITEM_PREFIX, j);
		}
	}

	/**
	 * Turns a RaceLoadingException into a CreateModelException; attachments are added only after
	 * the race loads, and they go on the race's event.
	 */
	@Override
	public IRace createRace(String apikey, IParameterSet parameterSet) throws CreateModelException {
		IRace race;
		try {
			race = doCreateRace(apikey, parameterSet);
		} catch (RaceLoadingException e) {
			throw new CreateModelException(e);
		}
		addAttachments(race.getEvent(), parameterSet);
		return race;
	}
	
	/**
	 * With filebase, server becomes filebase plus "/" and database its last segment; for example
	 * "a/b/event_x" gives "a/b/event_x/" and "event_x". If the set has URIs, the URI-based method
	 * runs afterwards on the first one and sets the same keys again.
	 */
	private void addAttachments(IEvent event, IParameterSet parameterSet) {
		IAttachmentManager attachmentManager = ModelLocator.getAttachmentManager();
		if (parameterSet.isParameter("filebase")) { //$NON-NLS-1$
			IAttachmentKey attachmentKey = attachmentManager.newKey(IEvent.class, "server"); //$NON-NLS-1$
			event.setAttachment(attachmentKey, parameterSet.getParameter("filebase") + "/"); //$NON-NLS-1$ //$NON-NLS-2$
			attachmentKey = attachmentManager.newKey(IEvent.class, "database"); //$NON-NLS-1$
			String[] parts = parameterSet.getParameter("filebase").split("/"); //$NON-NLS-1$ //$NON-NLS-2$
			event.setAttachment(attachmentKey, parts[parts.length-1]);
		}
		if (!parameterSet.getURIs().isEmpty()) {
			addAttachments(event, parameterSet.getURIs().get(0));
		}
	}

	/**
	 * The not-ready check comes first, and EventID is mandatory; EventType defaults to SAILING and
	 * both event times default to 0. The event is merged into the cache before the race is read,
	 * so a missing RaceID throws after the event is already cached.
	 */
	private IRace doCreateRace(String apiToken, IParameterSet parameterSet) throws RaceLoadingException {
		if (! parameterSet.isReady()) {
			// We suspect that we have not the complete parameters file. Try again...
			throw new RaceLoadingException("It has not been possible to download the parameters file. Try again..."); //$NON-NLS-1$
		}

		// get event info
		UUID eventId = parameterSet.getParameterUUID(EVENT_ID);
		if (eventId == null) {
			throw new RaceLoadingException("The parameters file doesn't contains the EventId field"); //$NON-NLS-1$
		}
		String eventName = parameterSet.getParameter(EVENT_NAME);
		EventType eventType = EventType.SAILING;
		if (parameterSet.isParameter(EVENT_TYPE)) {
			eventType = EventType.getEventTypeByUUID(parameterSet.getParameter(EVENT_TYPE));
		}
		long eventStartTime = parameterSet.getParameterDateLong(EVENT_START_TIME, 0);
		long eventEndTime = parameterSet.getParameterDateLong(EVENT_END_TIME, 0);

		// set event parameters
		Event event = addEvent(new Event(eventId, eventName, eventType, eventStartTime, eventEndTime, parameterSet));
		String webURL = parameterSet.getParameter(WEB_URL);
		// An empty or malformed WebURL leaves the web URL unset; the malformed case is also
		// logged.
		if ((webURL != null) && (!webURL.isEmpty())) {
			try {
				event.setWebURL(new URL(webURL));
			} catch (MalformedURLException e) {
				LOGGER.error("Impossible to add the web URL"); //$NON-NLS-1$
			}
		}

		// get race info 
		Race race = addRace(readRaceInfo(apiToken, parameterSet));
		readParameters(parameterSet, event, race);

		// Only the first URI of the set is recorded on the race.
		if (parameterSet.getURIs() != null && !parameterSet.getURIs().isEmpty()) {
			race.setParamsURI(parameterSet.getURIs().get(0));
		}
		
		return race;
	}
	
	/**
	 * The order below is needed. Map items find their positioned items through the event, routes
	 * find their controls in the map item cache, competitors look up classes and routes, and teams
	 * look up competitors. Reading any of them earlier leaves those links null or skipped.
	 */
	void readParameters(IParameterSet parameterSet, Event event, Race race) {
		// set parent event in race
		race.setEvent(event);
		// lookup raceSeries
		readRaceSeries(parameterSet, event);
		// The race series is looked up after readRaceSeries has filled the cache; an unknown id
		// sets a null series.
		if (parameterSet.isParameter("RaceSerie")) { //$NON-NLS-1$
			race.setRaceSerie(getRaceSerie(parameterSet.getParameterUUID("RaceSerie"))); //$NON-NLS-1$
		}
		// read all positioned and map items
		readPositionedItems(parameterSet, event);
		readMapItems(parameterSet, event);
		
		// read all control routes
		readControlRoute(parameterSet, event, race);
		//read Path route
		readPathRoute(parameterSet, event);
		// read class competitors
		readCompetitorClasses(parameterSet, event);
		// read race competitors
		readCompetitors(parameterSet, event, race);
		// read Teams
		readTeams(parameterSet, event);
	}

	/**
	 * Scans RaceSerie1UUID, RaceSerie2UUID and so on until the first gap; a missing name is null.
	 */
	private void readRaceSeries(IParameterSet parameterSet, Event event) {
		// read RaceSeries info
		int i = 1;
		String parameter = "RaceSerie" + i + "UUID"; //$NON-NLS-1$ //$NON-NLS-2$
		while (parameterSet.isParameter(parameter)) {
			// get the RaceSerie
			UUID id = parameterSet.getParameterUUID(parameter);
			String name = parameterSet.getParameter("RaceSerie" + i + "Name"); //$NON-NLS-1$ //$NON-NLS-2$
			RaceSerie raceSerie = addRaceSerie(new RaceSerie(id, name));
			event.addRaceSerie(raceSerie);

			i++;
			parameter = "RaceSerie" + i + "UUID"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The event from the races reader is returned as is and is not put into the events cache,
	 * unlike createEvents.
	 */
	@Override
	public IEvent createEvent(String apiToken, URI jsonRacesUri) throws CreateModelException  {
		JSONRacesReader jsonRacesReader = new JSONRacesReader(apiToken, jsonRacesUri);
		try {
			jsonRacesReader.refresh();
			return jsonRacesReader.getEvent();
		} catch (NotExistJSONException e) {
			LOGGER.debug("Element do not exists in JSON", e);
			throw new CreateModelException(e);
		} catch (ReadingJSONException e) {
			LOGGER.debug("Error reading JSON", e);
			throw new CreateModelException(e);
		}
	}

	/**
	 * Each loaded event is merged through addEvent, so the returned list holds the cached
	 * instances. Both JSON reader exceptions are logged at debug level and wrapped.
	 */
	@Override
	public List<IEvent> createEvents(String apiToken, URI eventsUri) throws CreateModelException {
		try {
			JSONEventsReader jsonEventsReader = new JSONEventsReader(eventsUri);
			jsonEventsReader.refresh();
			List<IEvent> loadedEvents = jsonEventsReader.getEvents();
			List<IEvent> newEvents = new ArrayList<IEvent>();
			for(IEvent event : loadedEvents) {
				newEvents.add(addEvent(event));
			}
			return newEvents;
		} catch (NotExistJSONException e) {
			LOGGER.debug("Element do not exists in JSON", e);
			throw new CreateModelException(e);
		} catch (ReadingJSONException e) {
			LOGGER.debug("Error reading JSON", e);
			throw new CreateModelException(e);
		}
	}

	/**
	 * Same flow as createEvents, with events read from the clubs resource.
	 */
	@Override
	public List<IEvent> createEventsForClubs(String apiToken, URI clubsUri) throws CreateModelException {
		try {
			JSONClubsReader jsonClubsReader = new JSONClubsReader(clubsUri);
			jsonClubsReader.refresh();
			List<IEvent> loadedEvents = jsonClubsReader.getEvents();
			List<IEvent> newEvents = new ArrayList<IEvent>();
			for(IEvent event : loadedEvents) {
				newEvents.add(addEvent(event));
			}
			return newEvents;
		} catch (NotExistJSONException e) {
			LOGGER.debug("Element do not exists in JSON", e);
			throw new CreateModelException(e);
		} catch (ReadingJSONException e) {
			LOGGER.debug("Error reading JSON", e);
			throw new CreateModelException(e);
		}
	}

	/**
	 * Builds an Event from summary fields and merges it like any other event, returning the cached
	 * instance.
	 */
	public Event addEvent(UUID eventId, String eventName, EventType eventType, URI racesURI, String database, Date startTime, Date endTime) {
		return addEvent(new Event(eventId, racesURI, eventName, eventType, database, startTime, endTime));
	}

	/**
	 * Merge rule shared by every add method below: under the map's lock, an existing id gets the
	 * new data copied in and keeps its object, and a new id stores the given object. The argument
	 * must be an Event, because of the casts.
	 */
	private Event addEvent(IEvent event) {
		synchronized (events) {
			if (events.containsKey(event.getId())) {
				Event oldEvent = events.get(event.getId());
				oldEvent.copy((Event) event);
				return oldEvent;
			}
			events.put(event.getId(), (Event) event);
			return (Event) event;
		}
	}

	/**
	 * Builds a Race from summary fields, taking its id as a String, and merges it by id through
	 * the private addRace.
	 */
	public Race addRace(String uuid, String name, boolean initialized, Date trackingStartTime, 
			Date trackingEndTime, Date raceStartTime, Date expectedRaceStartDate, RaceVisibilityType visibility, URI raceURI) {
		return addRace(new Race(uuid, name, initialized, trackingStartTime, 
				trackingEndTime, raceStartTime, expectedRaceStartDate, visibility, raceURI));
	}

	private Race addRace(IRace race) {
		synchronized (races) {
			if (races.containsKey(race.getId())) {
				Race oldRace = races.get(race.getId());
				oldRace.copy((Race) race);
				return oldRace;
			}
			races.put(race.getId(), (Race) race);
			return (Race) race;
		}
	}

	private Race getRace(UUID raceId) {
		Race race;
		synchronized (races) {
			race = races.get(raceId);
		}
		return race;
	}

	private Competitor addCompetitor(ICompetitor competitor) {
		synchronized (competitors) {
			if (competitors.containsKey(competitor.getId())) {
				Competitor oldCompetitor = competitors.get(competitor.getId());
				oldCompetitor.copy((Competitor) competitor);
				return oldCompetitor;
			}
			competitors.put(competitor.getId(), (Competitor) competitor);
			return (Competitor) competitor;
		}
	}

	/**
	 * Like the other getters, this returns null for an id that is not cached.
	 */
	private Competitor getCompetitor(UUID competitorId) {
		Competitor competitor;
		synchronized (competitors) {
			competitor = competitors.get(competitorId);
		}
		return competitor;
	}

	private PositionedItem getPositionedItem(UUID positionedItemId) {
		PositionedItem item;
		synchronized (positionedItems) {
			item = positionedItems.get(positionedItemId);
		}
		return item;
	}

	private PositionedItem addPositionedItem(IPositionedItem positionedItem) {
		synchronized (positionedItems) {
			if (positionedItems.containsKey(positionedItem.getId())) {
				PositionedItem oldPositionedItem = positionedItems.get(positionedItem.getId());
				oldPositionedItem.copy((PositionedItem) positionedItem);
				return oldPositionedItem;
			}
			positionedItems.put(positionedItem.getId(), (PositionedItem) positionedItem);
			return (PositionedItem) positionedItem;
		}
	}

	private MapItem getMapItem(UUID mapItemId) {
		MapItem item;
		synchronized (mapItems) {
			item = mapItems.get(mapItemId);
		}
		return item;
	}

	private MapItem addMapItem(IMapItem mapItem) {
		synchronized (mapItems) {
			if (mapItems.containsKey(mapItem.getId())) {
				MapItem oldMapItem = mapItems.get(mapItem.getId());
				oldMapItem.copy((MapItem) mapItem);
				return oldMapItem;
			}
			mapItems.put(mapItem.getId(), (MapItem) mapItem);
			return (MapItem) mapItem;
		}
	}

	private CompetitorClass addCompetitorClass(ICompetitorClass competitorClass) {
		synchronized (competitorClasses) {
			if (competitorClasses.containsKey(competitorClass.getId())) {
				CompetitorClass oldCompetitorClass = competitorClasses.get(competitorClass.getId());
				oldCompetitorClass.copy((CompetitorClass) competitorClass);
				return oldCompetitorClass;
			}
			competitorClasses.put(competitorClass.getId(), (CompetitorClass) competitorClass);
			return (CompetitorClass) competitorClass;
		}
	}

	private CompetitorClass getCompetitorClass(UUID classId) {
		CompetitorClass cc;
		synchronized (competitorClasses) {
			cc = competitorClasses.get(classId);
		}
		return cc;
	}

	private ControlRoute addRoute(IRoute controlRoute) {
		synchronized (routes) {
			if (routes.containsKey(controlRoute.getId())) {
				ControlRoute oldControlRoute = routes.get(controlRoute.getId());
				oldControlRoute.copy((ControlRoute) controlRoute);
				return oldControlRoute;
			}
			routes.put(controlRoute.getId(), (ControlRoute) controlRoute);
			return (ControlRoute) controlRoute;
		}
	}

	private ControlRoute getRoute(UUID routeId) {
		ControlRoute route;
		synchronized (routes) {
			route = routes.get(routeId);
		}
		return route;
	}

	/**
	 * An id that is already cached keeps its ControlRoute and only gets the path segments. A new
	 * id stores the path route itself with a cast to ControlRoute, so the factory must produce
	 * ControlRoute instances.
	 */
	private ControlRoute mergeRoute(IPathRoute pathRoute) {
		synchronized (routes) {
			if (routes.containsKey(pathRoute.getId())) {
				ControlRoute oldControlRoute = routes.get(pathRoute.getId());
				oldControlRoute.setSegments(pathRoute.getSegments());
				return oldControlRoute;
			}
			routes.put(pathRoute.getId(), (ControlRoute) pathRoute);
			return (ControlRoute) pathRoute;
		}
	}

	private RaceSerie addRaceSerie(IRaceSerie raceSerie) {
		synchronized (raceSeries) {
			if (raceSeries.containsKey(raceSerie.getId())) {
				RaceSerie oldRaceSerie = raceSeries.get(raceSerie.getId());
				oldRaceSerie.copy((RaceSerie) raceSerie);
				return oldRaceSerie;
			}
			raceSeries.put(raceSerie.getId(), (RaceSerie) raceSerie);
			return (RaceSerie) raceSerie;
		}
	}

	private RaceSerie getRaceSerie(UUID raceSerieId) {
		RaceSerie serie;
		synchronized (raceSeries) {
			serie = raceSeries.get(raceSerieId);
		}
		return serie;
	}

	private Team addTeam(ITeam team) {
		synchronized (teams) {
			if (teams.containsKey(team.getId())) {
				Team oldTeam = teams.get(team.getId());
				oldTeam.copy((Team) team);
				return oldTeam;
			}
			teams.put(team.getId(), (Team) team);
			return (Team) team;
		}
	}

	private Team getTeam(UUID teamId) {
		Team team;
		synchronized (teams) {
			team = teams.get(teamId);
		}
		return team;
	}
	
	/**
	 * Parse the positions of a static object. Sets {@link Double#MAX_VALUE} for each 
	 * value that is not defined in the specified parameter set.
	 * <br /><br />
	 * The array position meaning is: [0] longitude, [1] latitude, [2] compass angle
	 */
	public static double[] parseStaticPositions(IParameterSet parameterSet, String prefix) {
		double[] positions = new double[3];
		positions[0] = Double.MAX_VALUE;
		positions[1] = Double.MAX_VALUE;
		positions[2] = Double.MAX_VALUE;
		
		// Static items take their position from a Positions string, and all others from the Lon
		// and Lat keys. For a non-static item, index 2 always stays Double.MAX_VALUE.
		boolean isStatic = parameterSet.getParameterBoolean(prefix + "Static", false);
		if (isStatic) {
			String positionsArray = parameterSet.getParameter(prefix + "Positions", null);
			if (positionsArray != null) {
				JSONArray jsonArray = null;
				try {
					// this ensures that "=" is replaced by ":" and "x", "y", "m" have quotes around them
					positionsArray = positionsArray.replaceAll("=", ":").replaceAll("(\\w+):", "\"$1\":");
					// For example, "[{x=1.5, y=2.0, m=90}]" becomes [{"x":1.5, "y":2.0, "m":90}]
					// before parsing, and only the first element of the array is used.
					jsonArray = new JSONArray(positionsArray);
					if (!jsonArray.isEmpty()) {
						
						JSONObject positionJSON = jsonArray.getJSONObject(0);
						// isNull is true both for a missing key and for JSON null, so either case
						// leaves that index at Double.MAX_VALUE.
						if(!positionJSON.isNull("x")) {
							positions[0] = positionJSON.getDouble("x");
						}
						if(!positionJSON.isNull("y")) {
							positions[1] = positionJSON.getDouble("y");
						}
						if(!positionJSON.isNull("m")) {
							positions[2] = positionJSON.getDouble("m");
						}
					}
				} catch (JSONException e) {
					// On a parse error, values set before the failure stay, and the rest keep
					// Double.MAX_VALUE.
					LOGGER.error("Error parsing the JSON array: " + positionsArray, e);
				}
			}
		} else {
			positions[0] = parameterSet.getParameterDouble(prefix + "Lon", Double.MAX_VALUE);
			positions[1] = parameterSet.getParameterDouble(prefix + "Lat", Double.MAX_VALUE);
		}
		
		return positions;
	}
}
