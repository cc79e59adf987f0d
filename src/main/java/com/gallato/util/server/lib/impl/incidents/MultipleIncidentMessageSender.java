/*
 * Fans incident messages out to a list of IncidentMessageSender instances, one per host and port
 * registered through add. Each typed broadcast method builds the matching message object and hands
 * it to one of three loops, which call the same method on every sender in the order they were
 * added. Device messages go through the overload that also takes a device id and a timestamp,
 * control passings through the plain broadcast, and recalculation completion through
 * broadcastSync. With no senders registered, every call does nothing.
 */
package com.gallato.util.server.lib.impl.incidents;

import com.gallato.util.server.lib.impl.incidents.message.device.DeviceBatteryMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DeviceChargingMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DeviceConnectedMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DeviceInfoMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DeviceNotificationMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DevicePingMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.DeviceProfileMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.PositionMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.PowerOffMessage;
import com.gallato.util.server.lib.impl.incidents.message.device.SensorDataMessage;
import com.gallato.util.server.lib.impl.incidents.message.event.ControlPassingMessage;
import com.gallato.util.server.lib.impl.incidents.message.event.RecalculationDoneMessage;
import com.gallato.util.server.lib.incidents.IIncidentForwarder;
import com.gallato.util.server.lib.incidents.IIncidentMessage;
import com.gallato.util.server.lib.incidents.IIncidentMessageSender;
import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every incident message to all of its registered {@link IncidentMessageSender} instances.
 */
public class MultipleIncidentMessageSender implements IIncidentMessageSender {

	/**
	 * Registration order is the order in which each loop reaches the senders; nothing here removes
	 * an entry, and stop leaves the list as it is.
	 */
	List<IncidentMessageSender> senders = new ArrayList<>();

	public MultipleIncidentMessageSender() {
	}

	@Override
	public void add(String host, int port) {
		// Delegates with a null forwarder, so the sender is started without one.
		add(host, port, null);
	}

	@Override
	public void add(String host, int port, IIncidentForwarder incidentForwarder) {
		// The sender is appended before start runs, so a sender whose start throws stays in the
		// list and still receives later calls.
		IncidentMessageSender sender = new IncidentMessageSender();
		senders.add(sender);
		sender.start(host, port, incidentForwarder);
	}

	@Override
	public void stop() {
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.stop();
		}
	}

	@Override
	public void enableMessages() {
		// Applies only to the senders registered at the time of the call; a sender added
		// afterwards is not affected by it.
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.enableMessages();
		}
	}

	@Override
	public void disableMessages() {
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.disableMessages();
		}
	}

	// Just broadcast the message normally
	@Override
	public void broadcast(IIncidentMessage message) {
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.broadcast(message);
		}
	}

	// Broadcast the message together with its device id and timestamp
	public void broadcast(IIncidentMessage message, long deviceId, long timestamp) {
		// Callers pass whichever timestamp dates the message, which is not always the receive
		// time; see the typed methods below.
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.broadcast(message, deviceId, timestamp);
		}
	}

	public void broadcastSync(IIncidentMessage message) {
		// Each sender's broadcastSync is called in turn, so the loop reaches the next sender only
		// after the previous call returns.
		for (IncidentMessageSender incidentMessageSender : senders) {
			incidentMessageSender.broadcastSync(message);
		}
	}

	@Override
	public void broadcast(String messageType, JsonObject body) {
		// The anonymous message ignores the date parser and returns the same body instance on
		// every call, so every sender is handed one shared JsonObject.
		broadcast(new IIncidentMessage() {

			@Override
			public String getType() {
				return messageType;
			}

			@Override
			public JsonObject toJson(IDateTimeParser dateTimeParser) {
				return body;
			}
		});
	}

	@Override
	public void broadcastPosition(long receivedTimestamp, long deviceId, long positionTimestamp, int satellites, int battery, float signal,
			boolean usbConnected, int cellId, int mcc, int mnc, int lac) {
		// The position timestamp, not the receive time, is passed along; for example, a fix taken
		// at 1000 and received at 1500 is broadcast with timestamp 1000.
		broadcast(
				new PositionMessage(receivedTimestamp, deviceId, positionTimestamp, satellites, battery, signal, usbConnected, cellId, mcc, mnc, lac),
				deviceId, positionTimestamp);
	}

	@Override
	public void broadcastDeviceInfo(long receivedTimestamp, long deviceId, int battery, float signal, boolean usbConnected, float temperature,
			boolean charging) {
		// No separate fix time is given here, so the receive time serves as the timestamp.
		broadcast(new DeviceInfoMessage(receivedTimestamp, deviceId, battery, signal, usbConnected, temperature, charging), deviceId,
				receivedTimestamp);
	}

	@Override
	public void broadcastBattery(long receivedTimestamp, long deviceId, int battery) {
		broadcast(new DeviceBatteryMessage(receivedTimestamp, deviceId, battery), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastDeviceCharging(long receivedTimestamp, long deviceId, boolean isCharging) {
		broadcast(new DeviceChargingMessage(receivedTimestamp, deviceId, isCharging), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastDeviceConnected(long receivedTimestamp, long deviceId, boolean isConnected) {
		broadcast(new DeviceConnectedMessage(receivedTimestamp, deviceId, isConnected), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastDevicePing(long receivedTimestamp, long deviceId) {
		broadcast(new DevicePingMessage(receivedTimestamp, deviceId), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastDeviceNotification(long receivedTimestamp, long deviceId, String messageType, long positionTimestamp, double longitude,
			double latitude) {
		// Like positions, notifications are dated by their position timestamp.
		broadcast(new DeviceNotificationMessage(receivedTimestamp, deviceId, messageType, positionTimestamp, longitude, latitude), deviceId,
				positionTimestamp);
	}

	@Override
	public void broadcastPowerOff(long receivedTimestamp, long deviceId) {
		broadcast(new PowerOffMessage(receivedTimestamp, deviceId), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastSensorData(long receivedTimestamp, long deviceId, long sampleTime) {
		// The sample time, not the receive time, is used as the timestamp.
		broadcast(new SensorDataMessage(receivedTimestamp, deviceId, sampleTime), deviceId, sampleTime);
	}

	@Override
	public void broadcastProfile(long receivedTimestamp, long deviceId, String id, String description) {
		broadcast(new DeviceProfileMessage(receivedTimestamp, deviceId, id, description), deviceId, receivedTimestamp);
	}

	@Override
	public void broadcastControlPassings(long receivedTime, String eventId, String raceId, String routeId, String raceObjectId, String competitorId,
			JsonArray controlPassings) {
		// Control passings are keyed by event, race and competitor ids rather than a device, so
		// they use the overload without a device id or timestamp.
		broadcast(new ControlPassingMessage(receivedTime, eventId, raceId, routeId, raceObjectId, competitorId, controlPassings));
	}

	/**
	 * Unlike every other typed method, this one goes through broadcastSync, which is a public
	 * method of this class but not marked as an interface override.
	 */
	@Override
	public void broadcastRecalculationDone(long receivedTime, String eventId, String raceId) {
		// Use a synchronous call here
		broadcastSync(new RecalculationDoneMessage(receivedTime, eventId, raceId));
	}

}
