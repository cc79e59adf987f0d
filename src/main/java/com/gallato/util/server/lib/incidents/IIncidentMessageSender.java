/*
 * Declares how incidents reach the incident servers that are registered by host and port through
 * add. An incident can be broadcast as a ready message object, as a type name with a JSON body, or
 * through a typed method that takes the fields of one kind of incident, from device ids and
 * timestamps to event, race and route ids. enableMessages and disableMessages switch sending, and
 * stop ends it.
 */
package com.gallato.util.server.lib.incidents;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Broadcasts incidents to the incident servers added to it.
 */
public interface IIncidentMessageSender {

	void add(String host, int port);

	void add(String host, int port, IIncidentForwarder incidentForwarder);

	void stop();

	void enableMessages();

	void disableMessages();

	void broadcast(IIncidentMessage message);

	/**
	 * messageType names the kind of incident, as getType does for a message object, and the body
	 * is its JSON.
	 */
	void broadcast(String messageType, JsonObject body);

	void broadcastPosition(long receivedTimestamp, long deviceId, long positionTimestamp, int satellites, int battery, float signal,
			boolean usbConnected, int cellId, int mcc, int mnc, int lac);

	void broadcastDeviceInfo(long receivedTimestamp, long deviceId, int battery, float signal, boolean usbConnected, float temperature,
			boolean charging);

	void broadcastBattery(long receivedTimestamp, long deviceId, int battery);

	void broadcastDeviceCharging(long receivedTimestamp, long deviceId, boolean isCharging);

	void broadcastDeviceConnected(long receivedTimestamp, long deviceId, boolean isConnected);

	void broadcastDevicePing(long receivedTimestamp, long deviceId);

	void broadcastDeviceNotification(long receivedTimestamp, long deviceId, String messageType, long positionTimestamp, double longitude,
			double latitude);

	void broadcastPowerOff(long receivedTimestamp, long deviceId);

	void broadcastSensorData(long receivedTimestamp, long deviceId, long sampleTime);

	/**
	 * id and description belong to the profile the device runs, not to the device, which deviceId
	 * identifies.
	 */
	void broadcastProfile(long receivedTimestamp, long deviceId, String id, String description);

	void broadcastControlPassings(long receivedTime, String eventId, String raceId, String routeId, String raceObjectId, String competitorId,
			JsonArray controlPassings);

	void broadcastRecalculationDone(long receivedTime, String eventId, String raceId);

}
