/*
 * Read access to an object entered in a race: its ids, route, competitor, map item, transformation
 * template, race, and tracking device sessions. It also exposes start, reliable start and official
 * finish times and the official rank. Entry status id, status time and update time are the only
 * mutable values.
 */
package com.gallato.model.server.lib.api.raceobject;

import com.gallato.model.lib.api.event.IRaceCompetitor;
import com.gallato.model.server.lib.api.IRace;
import com.gallato.model.server.lib.api.route.IRoute;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface IRaceObject {

	UUID getId();

	IRoute getToRoutes();

	UUID getTrackedObjectUUID();

	String getTrackedObjectId();

	String getTrackedObjectType();

	ICompetitor getCompetitor();

	IMapItem getMapItem();

	ITransformationTemplate getToTransformationTemplates();

	Integer getEntryStatusId();

	Date getEntryStatusTime();

	Date getEntryStatusUpdatedAt();

	void setEntryStatusUpdatedAt(Date entryStatusUpdatedAt);

	UUID getRaceUUID();

	Date getReliableStartTime();

	String getRouteId();

	UUID getRouteUUID();

	Date getStartTime();

	String getUuid();

	IRace getToRaces();

	List<ITrackingDeviceSession> getTrackingDeviceSessionsArray();

	/**
	 * Converts the entry into the event model's IRaceCompetitor, using the competitor passed in.
	 */
	IRaceCompetitor toObjectModel(ICompetitor competitor);

	void setEntryStatusId(Integer entryStatusId);

	void setEntryStatusTime(Date entryStatusTime);

	Date getOfficialFinishTime();

	int getOfficialRank();
}
