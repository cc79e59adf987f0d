package com.gallato.dataflow.lib.api.stored;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.provider.ILatestDataCallback;
import com.gallato.data.lib.api.provider.ISequenceDataCallback;
import com.gallato.data.lib.api.provider.ISequenceIntervalCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.ICompetitorIdsCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.IControlIdsCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.IEventCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.IRaceCallback;
import com.gallato.model.server.lib.api.user.IValidateTokenCallback;
import com.gallato.util.lib.api.IntIntervals;

import java.util.List;
import java.util.UUID;

/**
 * Asks a stored data server for recorded data, events and races; each answer reaches the callback
 * given with its request.
 */
public interface IStoredDataProvider {

	String getIdentifier();

	String getRequestStatus(boolean reset);

	/** The first and last sequence numbers of the type between the two times. */
	void getSequenceInterval(TypeDescriptor typeDescriptor, long fromTime, long toTime, ISequenceIntervalCallback callback);

	/** The entries whose sequence numbers are in the intervals, from the first one, at most fetchLimit. */
	void getSequenceData(TypeDescriptor typeDescriptor, IntIntervals intIntervals, Integer firstSequenceNumber, int fetchLimit, ISequenceDataCallback callback);

	void getSequenceData(TypeDescriptor typeDescriptor, IntIntervals intIntervals, Integer firstSequenceNumber, int fetchLimit, List<UUID> trackedObjectIds, ISequenceDataCallback callback);

	void getLatestData(TypeDescriptor typeDescriptor, List<UUID> objectIds, ILatestDataCallback callback);

	void addSetting(String name, Object value);

	void getEvent(UUID eventId, IEventCallback callback);

	void cleanEvent(UUID eventId);

	void validateToken(UUID eventId, String apiToken, String referer, IValidateTokenCallback callback);

	void getRace(UUID eventId, UUID raceId, IRaceCallback callback);

	void cleanRace(UUID race);

	/** The ids of the event's controls in the course area. */
	void getMapItemsByCourseArea(UUID eventId, int courseAreaId, IControlIdsCallback callback);

	void getCompetitorIdsByClassId(UUID eventId, String[] classIds, ICompetitorIdsCallback callback);

	void close();
}
