/*
 * Keeps an event's own serialized data plus in-memory registries of its races, competitors,
 * classes, teams, series, routes, positioned items and controls, each a LinkedHashMap keyed by id
 * so that iteration follows first insertion. The package-level add methods fill the registries,
 * and copy merges another Event into this one. Attachments live in a separate HashMap keyed by
 * IAttachmentKey, so two keys that are equal by class and name reach the same value.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.attachment.IAttachmentKey;
import com.gallato.model.lib.api.event.EventType;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.route.IRoute;
import com.gallato.model.lib.impl.map.MapItem;
import com.gallato.model.lib.impl.map.PositionedItem;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;
import com.gallato.util.lib.api.programparameters.IParameterSet;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An event and what its races share, each kept by id in the order added. Times are
 * milliseconds since 1970. Serialized as its id, name and metadata, the event type's UUID (a
 * string), the start and the end time; what its races share is not.
 */
public class Event extends AbstractMetadataContainer implements IEvent {
	private EventType eventType;
	private long startTime;
	private long endTime;
	private IParameterSet parameterSet;
	private URI racesURI;
	private String database;
	private URL webURL;
	/**
	 * Storing a null value looks the same to getAttachment as a key that was never set.
	 */
	private final Map<IAttachmentKey, Object> attachments = new HashMap<IAttachmentKey, Object>();
	/**
	 * Putting a race whose id is already present replaces the value but keeps the race's original
	 * place in the order; the same holds for every registry below.
	 */
	final Map<UUID, Race> races = new LinkedHashMap<UUID, Race>();
	final Map<UUID, Competitor> competitors = new LinkedHashMap<UUID, Competitor>();
	final Map<UUID, CompetitorClass> competitorClasses = new LinkedHashMap<UUID, CompetitorClass>();
	final Map<UUID, Team> teams = new LinkedHashMap<UUID, Team>();
	final Map<UUID, RaceSerie> raceSeries = new LinkedHashMap<UUID, RaceSerie>();
	final Map<UUID, IRoute> routes = new LinkedHashMap<UUID, IRoute>();
	final Map<UUID, PositionedItem> positionedItems = new LinkedHashMap<UUID, PositionedItem>();
	final Map<UUID, IMapItem> mapItems = new LinkedHashMap<UUID, IMapItem>();

	public Event(UUID id, String name, EventType eventType, long startTime, long endTime, IParameterSet parameterSet) {
		super(id, name);
		this.eventType = eventType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.parameterSet = parameterSet;
	}

	/** Null times give 0. */
	public Event(UUID id, URI racesURI, String name, EventType eventType, String database, Date startTime, Date endTime) {
		// Null dates become 0, which is also the value that copy treats as unset.
		this(id, name, eventType, startTime == null ? 0 : startTime.getTime(), endTime == null ? 0 : endTime.getTime(), null);
		this.racesURI = racesURI;
		this.database = database;
	}

	public Event(ByteBuffer byteBuffer) {
		super(byteBuffer);
		String type = SerializationHelper.getString(byteBuffer);
		// A missing or unknown type string leaves the event type null.
		eventType = type == null ? null : EventType.getEventTypeByUUID(type);
		startTime = byteBuffer.getLong();
		endTime = byteBuffer.getLong();
	}

	@Override
	public int getSize() {
		// The 16 bytes are the start and end times, 8 each, written after the type UUID string.
		return super.getSize() + SerializationHelper.getStringSize(eventTypeUuid()) + 16;
	}

	@Override
	public void serialize(ByteBuffer byteBuffer) {
		super.serialize(byteBuffer);
		SerializationHelper.putString(byteBuffer, eventTypeUuid());
		byteBuffer.putLong(startTime);
		byteBuffer.putLong(endTime);
	}

	private String eventTypeUuid() {
		// Without an event type, a null string is written; the reading constructor checks for null
		// before looking the type up.
		return eventType == null ? null : eventType.getUuid();
	}

	/** Takes the other's values where it has them, and adds its races and items to these. */
	public void copy(Event other) {
		// Only values that are set are taken: null references and 0 times in the other event leave
		// this event's values alone, so merging a partial event clears nothing.
		if (other.name != null) {
			name = other.name;
		}
		if (other.eventType != null) {
			eventType = other.eventType;
		}
		if (other.startTime != 0) {
			startTime = other.startTime;
		}
		if (other.endTime != 0) {
			endTime = other.endTime;
		}
		if (other.parameterSet != null) {
			parameterSet = other.parameterSet;
		}
		if (other.racesURI != null) {
			racesURI = other.racesURI;
		}
		if (other.database != null) {
			database = other.database;
		}
		if (other.webURL != null) {
			webURL = other.webURL;
		}
		// Registries are merged, not replaced: the other event's entries overwrite entries with
		// the same id, and entries found only here stay. The objects are shared, not copied.
		races.putAll(other.races);
		competitors.putAll(other.competitors);
		competitorClasses.putAll(other.competitorClasses);
		teams.putAll(other.teams);
		raceSeries.putAll(other.raceSeries);
		routes.putAll(other.routes);
		positionedItems.putAll(other.positionedItems);
		mapItems.putAll(other.mapItems);
	}

	@Override
	public EventType getEventType() {
		return eventType;
	}

	@Override
	public long getEventStartTime() {
		return startTime;
	}

	public URI getRacesURI() {
		return racesURI;
	}

	public void setWebURL(URL webURL) {
		this.webURL = webURL;
	}

	@Override
	public void setAttachment(IAttachmentKey key, Object value) {
		attachments.put(key, value);
	}

	@Override
	public Object getAttachment(IAttachmentKey key) {
		return attachments.get(key);
	}

	void addRace(Race race) {
		races.put(race.getId(), race);
	}

	@Override
	public Race getRace(UUID raceId) {
		return races.get(raceId);
	}

	void addCompetitor(Competitor competitor) {
		competitors.put(competitor.getId(), competitor);
	}

	void addCompetitorClass(CompetitorClass competitorClass) {
		competitorClasses.put(competitorClass.getId(), competitorClass);
	}

	void addTeam(Team team) {
		teams.put(team.getId(), team);
	}

	void addRaceSerie(RaceSerie raceSerie) {
		raceSeries.put(raceSerie.getId(), raceSerie);
	}

	void addRoute(IRoute route) {
		routes.put(route.getId(), route);
	}

	@Override
	public IRoute getRoute(UUID routeId) {
		return routes.get(routeId);
	}

	void addControlPoint(PositionedItem positionedItem) {
		positionedItems.put(positionedItem.getId(), positionedItem);
	}

	@Override
	public IPositionedItem getPositionedItem(UUID positionedItemId) {
		return positionedItems.get(positionedItemId);
	}

	@Override
	public void addControl(IMapItem mapItem) {
		// Each point of the control is also registered, so getPositionedItem can find it by its
		// own id.
		mapItems.put(mapItem.getId(), mapItem);
		for (IPositionedItem item : mapItem.getPositionedItems()) {
			// Every positioned item of the control must be a PositionedItem. The map item is
			// stored before this loop, so a failing cast leaves it registered with only some of
			// its points.
			addControlPoint((PositionedItem) item);
		}
	}

	@Override
	public IMapItem updateControl(IMapItem mapItem) {
		// The known control is updated in place, so references to it held elsewhere see the new
		// values; the argument itself is not stored, and both must be MapItems.
		MapItem control = (MapItem) mapItems.get(mapItem.getId());
		if (control != null) {
			control.copy((MapItem) mapItem);
		}
		return control;
	}

	@Override
	public void deleteControl(UUID mapItemId) {
		// Only the map item is removed; its positioned items stay in positionedItems and
		// getPositionedItem can still find them.
		mapItems.remove(mapItemId);
	}

	@Override
	public IMapItem getMapItem(UUID mapItemId) {
		return mapItems.get(mapItemId);
	}

	public Collection<IMapItem> getMapItems() {
		// Returns a live view, not a copy: later adds and deletes show through it, and removing
		// from the view removes the control from the event.
		return mapItems.values();
	}
}
