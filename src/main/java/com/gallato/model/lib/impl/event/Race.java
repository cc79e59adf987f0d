/*
 * Holds one race's times, status, visibility, competitors and routes, and reads and writes them in
 * a fixed binary layout through a ByteBuffer. The three competitor collections are changed
 * together under the lock on raceCompetitorsMap, and routes under their own lock; each new route
 * widens the race's extent. The parameter set is built lazily from parametersURI under
 * parameterSetLock. The live and stored URIs and the data source kind are then derived from it
 * under dataSourceLock, which is taken first. copy merges another race into this one, and
 * reloadFromServer drops the cached set before handing a fresh one to the event factory.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.event.DataSource;
import com.gallato.model.lib.api.event.ICompetitor;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.event.IRaceCompetitor;
import com.gallato.model.lib.api.event.IRaceSerie;
import com.gallato.model.lib.api.event.RaceLoadingException;
import com.gallato.model.lib.api.event.RaceStatusType;
import com.gallato.model.lib.api.event.RaceVisibilityType;
import com.gallato.model.lib.api.event.StartTimeType;
import com.gallato.model.lib.api.route.IRoute;
import com.gallato.model.lib.api.spatial.IExtent;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;
import com.gallato.model.lib.impl.spatial.Extent;
import com.gallato.util.lib.api.UtilLocator;
import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.lib.api.exceptions.TimeOutException;
import com.gallato.util.lib.api.programparameters.IParameterSet;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** RACE ABSTRACTION
 */

public class Race extends AbstractMetadataContainer implements IRace {
	private static final Logger LOGGER = Logger.getLogger(Race.class);
	/**
	 * Keys looked up in the parameter set: the stored and live data URIs and the fallback live
	 * delay.
	 */
	private static final String STORED_URI = "stored-uri";
	private static final String LIVE_DELAY_PARAMETER = "LiveDelaySecs";
	private static final String LIVE_URI = "live-uri";
	private static final String BLANK = "";
	private static final String UTC = "UTC";
	
	/**
	 * Times are milliseconds as given by Date.getTime; 0 means not set.
	 */
	private long raceStartTime = 0;	
	private long raceEndTime = 0;	
	private long trackingStartTime = 0;	
	private long trackingEndTime = 0;	
	private long expectedRaceStartTime = 0;	
	/**
	 * While false, getTrackingStartTime and getTrackingEndTime report 0, which also affects
	 * compareTo.
	 */
	private boolean initialized = true;
	/**
	 * These three collections hold the same entries and must change together, always under the
	 * lock on raceCompetitorsMap; the map is keyed by the competitor's id.
	 */
	private final List<IRaceCompetitor> raceCompetitors = new ArrayList<IRaceCompetitor>();
	private final Map<UUID, IRaceCompetitor> raceCompetitorsMap = new HashMap<UUID, IRaceCompetitor>();
	private final List<ICompetitor> competitors = new ArrayList<ICompetitor>();
	private final List<IRoute> routes = new ArrayList<IRoute>();
	private RaceVisibilityType visibility;
	private IEvent event = null;
	private URI parametersURI;
	private IParameterSet parameterSet;
	private IRaceSerie raceSerie = null;
	/**
	 * -1 means unset; copy only takes another race's value when it is above -1, and this field is
	 * not serialized.
	 */
	private int liveDelay = -1;
	/**
	 * Takes precedence in getLiveDelay when positive, and unlike liveDelay it is part of the
	 * binary form.
	 */
	private Integer liveDelayRace = -1;
	private StartTimeType startTimeType = StartTimeType.RaceStart;
	private final Object parameterSetLock = new Object();
	private RaceStatusType status;
	private long statusTime;
	private long statusTimeUpdatedAt;
	/**
	 * Guards liveUri, storedUri, websocketsURI and dataSource.
	 */
	private final Object dataSourceLock = new Object();
	private URI liveUri;
	private URI storedUri;
	private URI websocketsURI;
	private DataSource dataSource = null;
	/**
	 * Stays null until the first route is added.
	 */
	private Extent extent = null;
	private String courseArea;
	private String apiKey;
	
	public Race(final String apiKey, final UUID id, final String name) {
		this(apiKey, id, name, null);
	}

	public Race(final String apiKey, final UUID id, final String name, final IParameterSet parameterSet) {
		super(id, name);
		this.apiKey = apiKey;
		this.visibility = RaceVisibilityType.ONLINE;
		this.status = RaceStatusType.NONE;
		this.parameterSet = parameterSet;
		if(parameterSet != null) {
			// -1 is passed as the fallback, so a set without the key leaves the delay unset.
			liveDelay = parameterSet.getParameterInt(LIVE_DELAY_PARAMETER, liveDelay);
		}
	}
	
	public Race(final String uuid, final String name, final boolean initialized, final Date trackingStartTime,
			final Date trackingEndTime, final Date raceStartTime, final Date expectedRaceStartDate, final RaceVisibilityType visibility,
			final URI liveParametersUri)
	{
		// A blank uuid is allowed only for races that are not ONLINE and gives a null id; in every
		// other case UUID.fromString parses it and throws IllegalArgumentException on a malformed
		// string.
		super(visibility != RaceVisibilityType.ONLINE && BLANK.equals(uuid) ? null : UUID.fromString(uuid), name);
		this.initialized = initialized;
		this.status = RaceStatusType.NONE;
		if(trackingStartTime != null) {
			// Goes through the setter so expectedRaceStartTime is derived from it.
			setTrackingStartTime(trackingStartTime.getTime());
		}
		if(trackingEndTime != null) {
			this.trackingEndTime = trackingEndTime.getTime();
		}
		if(raceStartTime != null) {
			this.raceStartTime = raceStartTime.getTime();
		}
		// Runs after the setter above, so an explicit expected start date replaces the derived
		// midnight value.
		if(expectedRaceStartDate != null) {
			this.expectedRaceStartTime = expectedRaceStartDate.getTime();
		}
		this.visibility = visibility;
		this.parametersURI = liveParametersUri;
	}
	
	/**
	 * Reads fields in exactly the order serialize(ByteBuffer) writes them; liveDelay, routes,
	 * competitors and URIs are not in the buffer and keep their defaults.
	 */
	public Race(final ByteBuffer byteBuffer) {
		super(byteBuffer);
		// The expected start date is not stored, so it is rebuilt here from the tracking start.
		setTrackingStartTime(byteBuffer.getLong());
		trackingEndTime = byteBuffer.getLong();
		raceStartTime = byteBuffer.getLong();
		raceEndTime = byteBuffer.getLong();
		this.visibility = RaceVisibilityType.fromInteger(byteBuffer.getInt());
		// Only the short value 1 reads as true.
		this.initialized = byteBuffer.getShort() == 1;
		this.status = RaceStatusType.fromInteger(byteBuffer.getInt());
		this.courseArea = SerializationHelper.getString(byteBuffer);
		liveDelayRace = byteBuffer.getInt();
		statusTime = byteBuffer.getLong();
		statusTimeUpdatedAt = byteBuffer.getLong();
	}
	
	public void setApiKey(final String apiKey) {
		this.apiKey = apiKey;
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate without holding the lock.
	 */
	public List<IRaceCompetitor> getRaceCompetitors() {
		synchronized (raceCompetitorsMap) {
			return new ArrayList<IRaceCompetitor>(raceCompetitors);
		}	
	}
	
	/**
	 * Returns null when no entry has that competitor id.
	 */
	public IRaceCompetitor getRaceCompetitor(final UUID competitorId) {
		synchronized (raceCompetitorsMap) {
			return raceCompetitorsMap.get(competitorId);
		}
	}
	
	public long getRaceStartTime() {
		return raceStartTime;
	}
	
	public long getRaceEndTime() {
		return raceEndTime;
	}
		
	public long getTrackingStartTime() {
		if(!isInitialized()) {
			return 0;
		} else {
			return trackingStartTime;
		}
	}	
		
	public long getTrackingEndTime() {
		if(!isInitialized()) {
			return 0;
		} else {
			return trackingEndTime;
		}
	}	
	
	public void setStartTime(final long startTime) {
		raceStartTime = startTime;
	}
		
	public void setEndTime(final long endTime) {
		raceEndTime = endTime;
	}
		
	/**
	 * Final because constructors call it. The expected start becomes midnight UTC of the tracking
	 * start's day: a tracking start of 90_000_000 ms (25 hours) gives 86_400_000.
	 */
	public final void setTrackingStartTime(final long trackingStartTime) {
		this.trackingStartTime = trackingStartTime;
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(UTC));
		calendar.setTimeInMillis(trackingStartTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		expectedRaceStartTime = calendar.getTimeInMillis();
	}
		
	public void setTrackingEndTime(final long trackingEndTime) {
		this.trackingEndTime = trackingEndTime;
	}

	public boolean isInitialized() {return initialized;}
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
		
	public long getExpectedRaceStartDate() {
		return expectedRaceStartTime;
	}
		
	public List<IRoute> getRoutes() {
		synchronized (routes) {
			return new ArrayList<IRoute>(routes);
		}
	}

	@Override
	public int getSize() {
		// serialize() allocates exactly this many bytes, so the sum must be at least what
		// serialize(ByteBuffer) writes, or the buffer overflows.
		return super.getSize() + 66 + SerializationHelper.getStringSize(courseArea);
	}

	public byte[] serialize() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(getSize());
		serialize(byteBuffer);
		return byteBuffer.array();
	}
	
	@Override
	public void serialize(final ByteBuffer byteBuffer) {
		// The field order here must match the ByteBuffer constructor and be covered by getSize;
		// changing one means changing all three.
		super.serialize(byteBuffer);
		byteBuffer.putLong(trackingStartTime);
		byteBuffer.putLong(trackingEndTime);
		byteBuffer.putLong(raceStartTime);
		byteBuffer.putLong(raceEndTime);
		byteBuffer.putInt(visibility.getValue());
		if(initialized) {
			byteBuffer.putShort((short) 1);
		} else {
			byteBuffer.putShort((short) 0);			
		}
		byteBuffer.putInt(status.getValue());
		SerializationHelper.putString(byteBuffer, courseArea);
		byteBuffer.putInt(liveDelayRace);
		byteBuffer.putLong(statusTime);
		byteBuffer.putLong(statusTimeUpdatedAt);
	}
	
	public RaceStatusType getStatus() {
		return status;
	}

	public void setStatus(final RaceStatusType status) {
		this.status = status;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public void setStatusTime(final long statusTime) {
		this.statusTime = statusTime;
	}

	@Override
	public long getStatusLastChangedTime() {
		return statusTimeUpdatedAt;
	}
	
	public void setStatusTimeUpdatedAt(final long statusTimeUpdatedAt) {
		this.statusTimeUpdatedAt = statusTimeUpdatedAt;
	}
	
	public RaceVisibilityType getVisibility() {
		return visibility;
	}

	public void setVisibility(final RaceVisibilityType raceVisibilityType) {
		visibility = raceVisibilityType;
	}

	/**
	 * Links both ways by registering this race with the event; a null event throws
	 * NullPointerException.
	 */
	public void setEvent(final Event event) {
		this.event = event;
		event.addRace(this);
	}

	
	public IEvent getEvent() {
		return event;
	}

	/**
	 * Orders races by expected start day. On the same day, initialized races come first, then the
	 * earlier tracking start; e.g. two initialized races on one day starting at 10 and 20 compare
	 * as -1. Uninitialized races read a tracking start of 0 here.
	 */
	public int compareTo(final IRace otherRace) {
		if(expectedRaceStartTime != otherRace.getExpectedRaceStartDate()) {
			return Long.compare(expectedRaceStartTime, otherRace.getExpectedRaceStartDate());
		} else {
			if(!isInitialized() && otherRace.isInitialized()) {
				return 1;
			}
			if(isInitialized() && !otherRace.isInitialized()) {
				return -1;
			}
			if(getTrackingStartTime() > otherRace.getTrackingStartTime()) {
				return 1;
			}
			if(getTrackingStartTime() < otherRace.getTrackingStartTime()) {
				return -1;
			}
		}
		return 0;
	}
	
	public URI getParamsURI() {
		return parametersURI;
	}

	public void setParamsURI(final URI liveParametersURI) {
		// Dropping the cached set makes the next getParameterSet build a new one from this URI.
		synchronized (parameterSetLock) {
			this.parametersURI = liveParametersURI;
			if(parameterSet != null) {
				parameterSet = null;
			}
		}
	}

	/**
	 * Merges rather than replaces. The event, parameter URI and parameter set are taken only when
	 * the other race has them. Competitors and routes are added, and existing entries win on
	 * duplicates. Most other fields are overwritten, metadata only when both races have it.
	 */
	public void copy(final Race otherRace) {
		if(otherRace.event != null) {
			this.event = otherRace.event;
		}
		this.name = otherRace.name;
		synchronized (parameterSetLock) {
			if(otherRace.parametersURI != null) {
				this.parametersURI = otherRace.parametersURI;
			}
			if(otherRace.parameterSet != null) {
				this.parameterSet = otherRace.parameterSet;
			}
		}
		synchronized (raceCompetitorsMap) {
			for(IRaceCompetitor raceCompetitor : otherRace.raceCompetitors) {
				doAddRaceCompetitor(raceCompetitor);
			}
		}
		this.raceEndTime = otherRace.raceEndTime;
		this.raceStartTime = otherRace.raceStartTime;
		this.visibility = otherRace.visibility;
		this.status = otherRace.status;
		this.statusTime = otherRace.statusTime;
		this.statusTimeUpdatedAt = otherRace.statusTimeUpdatedAt;
		synchronized (routes) {
			for(IRoute route : otherRace.routes) {
				doAddRoute(route);
			}
		}
		this.raceSerie = otherRace.getRaceSerie();
		this.trackingEndTime = otherRace.trackingEndTime;
		this.trackingStartTime = otherRace.trackingStartTime;
		// The expected start date is copied as is, not recomputed, because trackingStartTime is
		// set directly above instead of through its setter.
		this.expectedRaceStartTime = otherRace.getExpectedRaceStartDate();
		this.initialized = otherRace.initialized;
		if(this.metadata != null && otherRace.metadata != null) {
			this.setMetadata(otherRace.metadata.getText());
		}
		if(otherRace.liveDelay > -1) {
			liveDelay = otherRace.liveDelay;
		}
		this.courseArea = otherRace.courseArea;
		this.liveDelayRace = otherRace.liveDelayRace;
		this.startTimeType = otherRace.startTimeType;
	}
	
	void addRoute(final IRoute route) {
		synchronized (routes) {
			doAddRoute(route);
		}
	}
	
	/**
	 * Duplicates are judged by List.contains, so by the route's equals; only a new route widens
	 * the extent.
	 */
	private void doAddRoute(final IRoute route) {
		if(!routes.contains(route)) {
			routes.add(route);
			updateExtent(route);
		}
	}

	@Override
	public IExtent getExtent() {
		return extent;
	}
	
	private void updateExtent(final IRoute route) {
		if(extent == null) {
			extent = new Extent();
		}
		// The race extent is the union of every added route's extent.
		extent.addExtent(route.getExtent());
	}
	
	@Override
	public void addRaceCompetitor(final IRaceCompetitor raceCompetitor) {
		synchronized (raceCompetitorsMap) {
			doAddRaceCompetitor(raceCompetitor);
		}
	}
	
	@Override
	public IRaceCompetitor updateRaceCompetitor(final IRaceCompetitor raceCompetitor) {
		synchronized(raceCompetitorsMap) {
			RaceCompetitor oldRaceCompetitor = (RaceCompetitor) raceCompetitorsMap.get(raceCompetitor.getCompetitor().getId());
			if(oldRaceCompetitor != null) {
				oldRaceCompetitor.copy((RaceCompetitor) raceCompetitor);
				return oldRaceCompetitor;
			} else {
				return null;
			}
		}
	}

	/**
	 * The caller must hold the lock on raceCompetitorsMap; the first entry for a competitor id
	 * wins and later ones are ignored.
	 */
	private void doAddRaceCompetitor(final IRaceCompetitor raceCompetitor) {
		if(!raceCompetitorsMap.containsKey(raceCompetitor.getCompetitor().getId())) {
			competitors.add(raceCompetitor.getCompetitor());
			raceCompetitors.add(raceCompetitor);
			raceCompetitorsMap.put(raceCompetitor.getCompetitor().getId(), raceCompetitor);
		}
	}
	
	public void removeAllCompetitors() {
		synchronized (raceCompetitorsMap) {
			competitors.clear();
			raceCompetitors.clear();
			raceCompetitorsMap.clear();
		}
	}

	/**
	 * The id is the competitor's id, since that is the map key; an unknown id changes nothing.
	 */
	public void deleteRaceCompetitor(final UUID raceCompetitorID) {
		synchronized (raceCompetitorsMap) {
			IRaceCompetitor raceCompetitor = raceCompetitorsMap.get(raceCompetitorID);
			if(raceCompetitor != null) {
				raceCompetitorsMap.remove(raceCompetitorID);
				raceCompetitors.remove(raceCompetitor);
				competitors.remove(raceCompetitor.getCompetitor());
			}
		}
	}

	@Override
	public URI getStoredURI() {
		// Resolves the stored URI once from the parameter set and caches it; it stays null while
		// neither it nor the set is available.
		synchronized (dataSourceLock) {
			if(storedUri == null) {			
				IParameterSet parameterSet = getParameterSet();
				if(parameterSet != null) {
					storedUri = parameterSet.getParameterURI(STORED_URI);
				}
			}
		}
		return storedUri;
	}

	public IParameterSet getParameterSet() {
		synchronized (parameterSetLock) {
			// The set is created on first use when a URI is known. Afterwards, a set that is not
			// ready is reloaded; on a timeout the error is logged and the unready set is still
			// returned.
			if(parameterSet == null && parametersURI != null) {		
				parameterSet = UtilLocator.createParamerSet(apiKey, parametersURI);
			} else {
				if(parameterSet != null && !parameterSet.isReady()) {
					try {
						parameterSet.reload();
					} catch (TimeOutException e) {
						LOGGER.error("Error retrieving parameters");
					}
				}
			}
		}
		return parameterSet;
	}

	public URI getLiveURI() {
		synchronized (dataSourceLock) {
			if(liveUri == null) {
				IParameterSet parameterSet = getParameterSet();
				if(parameterSet != null) {
					liveUri = parameterSet.getParameterURI(LIVE_URI);
				}
			}
		}
		return liveUri;
	}

	public IRaceSerie getRaceSerie() {
		return raceSerie;
	}

	void setRaceSerie(final RaceSerie raceSerie) {
		this.raceSerie = raceSerie;
		raceSerie.addRace(this);
	}

	@Override
	public void reloadFromServer() throws RaceLoadingException {
		EventFactory factory = (EventFactory) ModelLocator.getEventFactory();
		// Drops the cached set, so the file is read again.
		setParamsURI(parametersURI);
		// readRaceInfo runs before readParameters; both receive the set rebuilt by the line above.
		// The casts require the factory to be an EventFactory and the event an Event.
		factory.readRaceInfo(getParameterSet(), this);
		factory.readParameters(getParameterSet(), (Event) event, this);
	}

	@Override
	public IRoute getDefaultRoute() {
		// The first route added is the default; null when there are none.
		if(routes.size() > 0) {
			return routes.get(0);
		}
		else
		{
			return null;
		}
	}

	@Override
	public int getLiveDelay() {
		// The race's own delay is used only when positive. Otherwise the fallback applies, e.g.
		// liveDelayRace 0 with liveDelay 30 gives 30, and with nothing set the result is -1.
		if(liveDelayRace != null && liveDelayRace.intValue() > 0) {
			return liveDelayRace;
		} else {
			return liveDelay;
		}
	}

	public void setLiveDelay(final int liveDelay) {
		this.liveDelay = liveDelay;
	}

	public void setLiveDelayRace(int liveDelayRace) {
		this.liveDelayRace = liveDelayRace;
	}
	
	@Override
	public StartTimeType getStartTimeType() {
		return startTimeType;
	}

	@Override
	public void setDatasourceURIs(final URI liveUri, final URI storedUri, final URI websocketsURI) {
		synchronized (dataSourceLock) {
			this.liveUri = liveUri;
			this.storedUri = storedUri;
			this.websocketsURI = websocketsURI;
			// Rederives the data source kind at once from the new stored URI; a null storedUri
			// makes it look the URI up from the parameter set again.
			initializeDataSource();			
		}
	}

	@Override
	public DataSource getDataSource() {
		synchronized (dataSourceLock) {
			// Derived on first request; it stays null if no stored URI can be found.
			if(dataSource == null) {
				initializeDataSource();
			}
			return dataSource;
		}
	}
	
	/**
	 * Callers hold dataSourceLock. A stored URI ending in ".mtb" in any case gives FILE_MTB, and
	 * any other gives DATASERVER_TCP. With no stored URI the previous value is kept.
	 */
	private void initializeDataSource() {
		URI uri = getStoredURI();
		if(uri != null) {
			if(uri.toString().toUpperCase().endsWith(".MTB")) {
				dataSource = DataSource.FILE_MTB;
			} else {
				dataSource = DataSource.DATASERVER_TCP;
			}
		}
	}

	void setStartTimeType(final StartTimeType startTimeType) {
		this.startTimeType = startTimeType;
	}

	@Override
	public String getCourseArea() {
		return courseArea;
	}

	public void setCourseArea(final String courseArea) {
		this.courseArea = courseArea;
	}	
}
