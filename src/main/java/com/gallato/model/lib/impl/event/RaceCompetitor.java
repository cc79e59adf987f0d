/*
 * Represents one competitor's entry in one race: assigned route, start time, status with its time,
 * official rank and finish time, penalty points and metadata. Its binary form writes the race and
 * route as ids, and the reading constructor resolves them back through the event. copy transfers
 * only the start and status fields and the penalty points, which is how Race.updateRaceCompetitor
 * refreshes an existing entry in place.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.event.ICompetitor;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.event.IRaceCompetitor;
import com.gallato.model.lib.api.event.RaceCompetitorStatusType;
import com.gallato.model.lib.api.metadata.IMetadata;
import com.gallato.model.lib.api.route.IRoute;
import com.gallato.model.lib.impl.metadata.DefaultMetadata;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

/** RACE COMPETITOR ABSTRACTION
 */

public class RaceCompetitor implements IRaceCompetitor {
	private final ICompetitor competitor;
	private IRoute route;
	private final IRace race;
	private long startTime;
	private final DefaultMetadata metadata;
	private RaceCompetitorStatusType status;
	private long statusTime;
	/**
	 * Final, so it only changes by building a new instance.
	 */
	private final long statusUpdatedAt;
	private int officialRank;
	private long officialFinishTime;
	private float penaltyPoints;

	/**
	 * New entries start with status RAC, status time 0 and start time 0.
	 */
	public RaceCompetitor(final ICompetitor competitor, final IRace race, final IRoute route, final String metadata, final long statusUpdatedAt) {
		this.competitor = competitor;
		this.race = race;
		this.route = route;
		this.metadata = new DefaultMetadata(metadata);
		this.statusUpdatedAt = statusUpdatedAt;
		status = RaceCompetitorStatusType.RAC;
		statusTime = 0;
	}
	
	public RaceCompetitor(final ICompetitor competitor, final long startTime, final IRace race, final IRoute route, final long statusUpdatedAt) {
		this.competitor = competitor;
		this.route = route;
		this.race = race;
		this.startTime = startTime;
		status = RaceCompetitorStatusType.RAC;
		statusTime = 0;
		this.statusUpdatedAt = statusUpdatedAt;
		// An empty metadata text is used instead of null.
		metadata = new DefaultMetadata("");
	}
	
	/**
	 * Reads in the same order serialize writes. The race and route come from the event by id, so
	 * the event must already hold them; a route written as the nil UUID resolves to whatever the
	 * event returns for that id.
	 */
	public RaceCompetitor(final ByteBuffer byteBuffer, final IEvent event) {
		competitor = new Competitor(byteBuffer);
		final UUID raceId = SerializationHelper.getUUID(byteBuffer);
		final UUID routeId = SerializationHelper.getUUID(byteBuffer);
		startTime = byteBuffer.getLong();
		status = RaceCompetitorStatusType.fromInteger(byteBuffer.getInt());
		statusTime = byteBuffer.getLong();
		officialRank = byteBuffer.getInt();
		officialFinishTime = byteBuffer.getLong();
		race = event.getRace(raceId);
		route = event.getRoute(routeId);
		metadata = new DefaultMetadata(byteBuffer);
		statusUpdatedAt = byteBuffer.getLong();
		penaltyPoints = byteBuffer.getFloat();
	}

	public ICompetitor getCompetitor() {
		return competitor;
	}

	public IRoute getRoute() {
		return route;
	}

	public void setRoute(final IRoute route) {
		this.route = route;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	public String toString() {
		final StringBuilder string = new StringBuilder();
		string.append(competitor.toString());
		if(route != null) {
			string.append(" - ").append(route);
		}
		return string.toString();
	}
	
	/**
	 * Route, official rank, finish time and metadata are kept.
	 */
	public void copy(final RaceCompetitor other) {
		startTime = other.startTime;
		statusTime = other.statusTime;
		status = other.status;
		penaltyPoints = other.penaltyPoints;
	}

	@Override
	public int getSize() {
		// Fixed part is 76 bytes: two 16-byte UUIDs, four longs (start, status time, finish,
		// status update) and three 4-byte values (status, rank, penalty), plus the competitor and
		// metadata sizes.
		return 16 + 16 + 8 + 4 + 8 + 4 + 8 + competitor.getSize() + metadata.getSize() + 8 + 4;
	}

	@Override
	public void serialize(final ByteBuffer byteBuffer) {
		competitor.serialize(byteBuffer);
		// race and status must be non-null here, or this throws NullPointerException.
		SerializationHelper.putUUID(byteBuffer, race.getId());
		// No route goes as the nil UUID, which no route of the event has.
		SerializationHelper.putUUID(byteBuffer, route == null ? SerializationHelper.NIL_UUID : route.getId());
		byteBuffer.putLong(startTime);
		byteBuffer.putInt(status.getValue());
		byteBuffer.putLong(statusTime);
		byteBuffer.putInt(officialRank);
		byteBuffer.putLong(officialFinishTime);
		metadata.serialize(byteBuffer);
		byteBuffer.putLong(statusUpdatedAt);
		byteBuffer.putFloat(penaltyPoints);
	}

	@Override
	public IRace getRace() {
		return race;
	}
	
	@Override
	public IMetadata getMetadata() {
		return metadata;
	}
	
	public void setMetadata(final String metadata) {
		this.metadata.setMetadata(metadata);
	}

	@Override
	public Object getProperty(final String name) {
		return metadata.getProperty(name);
	}

	public RaceCompetitorStatusType getStatus() {
		return status;
	}

	public void setStatus(final RaceCompetitorStatusType status) {
		this.status = status;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public long getStatusLastChangedTime() {
		return statusUpdatedAt;
	}
	
	public void setStatusTime(final Date time) {
		// A null time is stored as 0.
		statusTime =  time == null ? 0 : time.getTime();
	}
	
	public void setStatusTime(final long statusTime) {
		this.statusTime = statusTime;
	}

	public int getOfficialRank() {
		return officialRank;
	}

	public void setOfficialRank(final Integer officialRank) {
		// A null rank is stored as 0.
		this.officialRank = officialRank == null ? 0 : officialRank;
	}

	public long getOfficialFinishTime() {
		return officialFinishTime;
	}

	public void setOfficialFinishTime(final Date officialFinishTime) {
		// A null finish time is stored as 0.
		this.officialFinishTime = (officialFinishTime == null ? 0 : officialFinishTime.getTime());
	}

	public void setOfficialFinishTime(final long officialFinishTime) {
		this.officialFinishTime = officialFinishTime;
	}

	public void setPenaltyPoints(final float penaltyPoints) {
		this.penaltyPoints = penaltyPoints;
	}
}
