/*
 * Checks that MultipleIncidentMessageSender writes every incident, in call order, to each server
 * added to it as one JSON object per line with type, deviceId, timestamp and body, and that
 * message classes rebuild themselves from that body. Two loopback server sockets take the sender's
 * connections. The test then calls every broadcast method and reads each server's lines against a
 * list of expected lines. It also checks that disableMessages drops what is sent until
 * enableMessages, and that stop ends each stream.
 */
package com.gallato.util.server.lib.impl.incidents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.gallato.util.server.lib.impl.incidents.message.device.*;
import com.gallato.util.server.lib.impl.incidents.message.event.ControlPassingMessage;
import com.gallato.util.server.lib.impl.incidents.message.event.RecalculationDoneMessage;
import com.gallato.util.server.lib.incidents.IIncidentMessage;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class MultipleIncidentMessageSenderTest {

	/** A line expected on the wire; time -1: no device id nor timestamp; reader null: a raw body. */
	record Line(String type, long time, JsonObject body, Function<JsonObject, IIncidentMessage> reader) {
	}

	/**
	 * Builds an expected device body: receivedTimestamp and trackingDeviceId 42 come first, then
	 * the key/value pairs, so device(4, "battery", 82) gives {receivedTimestamp:4,
	 * trackingDeviceId:42, battery:82}; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static JsonObject device(long received, Object... keysAndValues) {
		JsonObject body = new JsonObject().put("receivedTimestamp", received).put("trackingDeviceId", 42);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return body;
	}

	/**
	 * Blocks until the sender connects; the 3000 ms read timeout makes a missing line fail with
	 * SocketTimeoutException instead of hanging the test.
	 */
	private static BufferedReader accept(ServerSocket server) throws Exception {
		Socket socket = server.accept();
		socket.setSoTimeout(3000);
		return new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	@Test
	void broadcastsEveryIncidentToEveryServerInOrder() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 picks a free port; backlog 5 and loopback only; both sockets close when the try
		// block ends.
		try (ServerSocket a = new ServerSocket(0, 5, loopback); ServerSocket b = new ServerSocket(0, 5, loopback)) {
			MultipleIncidentMessageSender sender = new MultipleIncidentMessageSender();
			sender.add(loopback.getHostAddress(), a.getLocalPort());
			// Both add overloads are covered; the one given null must deliver the same lines as
			// the other.
			sender.add(loopback.getHostAddress(), b.getLocalPort(), null);
			// Accept runs only after both add calls, so a connection made earlier waits in the
			// backlog; a is accepted before b.
			List<BufferedReader> servers = List.of(accept(a), accept(b));
			JsonArray passings = new JsonArray().add(new JsonObject().put("control", "c1"));
			JsonObject raw = new JsonObject().put("x", 1);

			// Arguments map onto the expected keys below: received 1, device 42, positionTimestamp
			// 2, satellites 7, battery 80, signal 0.5, usbConnected, cellId 11, mcc 228, mnc 1,
			// lac 99.
			sender.broadcastPosition(1, 42, 2, 7, 80, 0.5f, true, 11, 228, 1, 99);
			sender.broadcastDeviceInfo(3, 42, 81, 0.25f, false, 21.5f, true);
			sender.broadcastBattery(4, 42, 82);
			sender.broadcastDeviceCharging(5, 42, true);
			sender.broadcastDeviceConnected(6, 42, false);
			sender.broadcastDevicePing(7, 42);
			sender.broadcastDeviceNotification(8, 42, "sos", 9, 8.5, 47.25);
			sender.broadcastPowerOff(10, 42);
			sender.broadcastSensorData(11, 42, 12);
			sender.broadcastProfile(13, 42, "p1", "fast");
			sender.broadcastControlPassings(14, "e", "r", "ro", "o", "c", passings);
			sender.broadcastRecalculationDone(15, "e", "r");
			sender.broadcast("raw", raw);
			// The battery message with received time 16 is sent while disabled and must never
			// arrive; the expected list goes from raw straight to 17.
			sender.disableMessages();
			sender.broadcastBattery(16, 42, 1);
			sender.enableMessages();
			sender.broadcastBattery(17, 42, 2);
			// Reading starts only after stop, yet each server must still yield all 14 expected
			// lines.
			sender.stop();

			// The timestamp is the received time except for position (positionTimestamp 2),
			// notification (positionTimestamp 9) and sensor data (sampleTime 12); event and raw
			// lines use -1 because they carry no deviceId or timestamp.
			List<Line> expected = List.of(
					new Line("device_position", 2, device(1, "positionTimestamp", 2, "satellites", 7, "battery", 80, "signal", 0.5,
							"usbConnected", true, "cellId", 11, "mnc", 1, "mcc", 228, "lac", 99), PositionMessage::new),
					new Line("device_info", 3, device(3, "battery", 81, "signal", 0.25, "usbConnected", false, "temperature", 21.5,
							"charging", true), DeviceInfoMessage::new),
					new Line("device_battery", 4, device(4, "battery", 82), DeviceBatteryMessage::new),
					new Line("device_charging", 5, device(5, "charging", true), DeviceChargingMessage::new),
					new Line("device_connected", 6, device(6, "connected", false), DeviceConnectedMessage::new),
					new Line("device_ping", 7, device(7), DevicePingMessage::new),
					new Line("device_notification", 9, device(8, "messageType", "sos", "positionTimestamp", 9, "longitude", 8.5,
							"latitude", 47.25), DeviceNotificationMessage::new),
					new Line("device_power_off", 10, device(10), PowerOffMessage::new),
					new Line("device_sensor_data", 12, device(11, "sampleTime", 12), SensorDataMessage::new),
					new Line("device_profile", 13, device(13, "id", "p1", "description", "fast"), DeviceProfileMessage::new),
					new Line("control_passings", -1, new JsonObject().put("receivedTime", 14).put("eventId", "e").put("raceId", "r")
							.put("routeId", "ro").put("raceObjectId", "o").put("competitorId", "c").put("controlPassings", passings),
							ControlPassingMessage::new),
					new Line("recalculation_done", -1, new JsonObject().put("receivedTime", 15).put("eventId", "e").put("raceId", "r"),
							RecalculationDoneMessage::new),
					new Line("raw", -1, raw, null),
					new Line("device_battery", 17, device(17, "battery", 2), DeviceBatteryMessage::new));
			// Servers are drained one after the other; within each server, lines must come in
			// broadcast order.
			for (BufferedReader server : servers) {
				for (Line line : expected) {
					JsonObject got = new JsonObject(server.readLine());
					assertEquals(line.type(), got.getString("type"));
					// getLong gives null for an absent key, so lines with time -1 must omit
					// deviceId and timestamp entirely.
					assertEquals(line.time() < 0 ? null : 42L, got.getLong("deviceId"), line.type());
					assertEquals(line.time() < 0 ? null : line.time(), got.getLong("timestamp"), line.type());
					JsonObject body = got.getJsonObject("body");
					assertEquals(line.body(), body, line.type());
					if (line.reader() != null) {
						// Reading the received body into its message class and writing it back
						// must give the same body, so the class's reader and writer agree on every
						// key; raw lines skip this.
						assertEquals(body, line.reader().apply(body).toJson(null), line.type() + " reads back its own keys");
					}
				}
				// End of stream right after the 14th line proves no extra line was sent and the
				// connection was closed.
				assertNull(server.readLine(), "stop closes every connection");
			}
		}
	}

	@Test
	void positionMessageReadsBackFromItsJson() {
		// Encoding to text and parsing again hands the constructor numbers as they come out of
		// JSON text, not the Java values toJson put in.
		JsonObject json = new JsonObject(new PositionMessage(1, 42, 2, 7, 80, 0.5f, true, 11, 228, 1, 99).toJson(null).encode());
		PositionMessage read = new PositionMessage(json);
		assertEquals(2, read.getPositionTimestamp());
		assertEquals(7, read.getSatellites());
		assertEquals(80, read.getBattery());
		// 0.5 is exact in binary, so exact float equality holds.
		assertEquals(0.5f, read.getSignal());
		assertEquals(json, read.toJson(null));
		// With lac missing the constructor throws NullPointerException rather than filling in a
		// default, so every key is required.
		json.remove("lac");
		assertThrows(NullPointerException.class, () -> new PositionMessage(json));
	}

}
