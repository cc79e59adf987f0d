package com.gallato.util.server.lib.impl.incidents;

import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.server.lib.incidents.IIncidentForwarder;
import com.gallato.util.server.lib.incidents.IIncidentMessage;

import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Client of one incident server. start connects over TCP to host:port; each message then goes as
 * one line of UTF-8 JSON ended by '\n':
 * <pre>{"type":"device_battery","body":{...},"deviceId":42,"timestamp":1700000000000}</pre>
 * where body is the message's toJson, and deviceId and timestamp are there only when the caller
 * gives them. One writer thread sends the messages in the order they were broadcast; broadcastSync
 * returns once its line is written. Messages broadcast while disabled (or after stop) are dropped.
 * stop writes what is queued, then closes the connection.
 */
public class IncidentMessageSender {

	private static final Logger LOGGER = Logger.getLogger(IncidentMessageSender.class);

	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile boolean enabled = true;
	private Socket socket;
	private OutputStream out;

	/**
	 * Connects to the incident server; throws UncheckedIOException when it cannot.
	 */
	public void start(String host, int port, IIncidentForwarder incidentForwarder) {
		try {
			socket = new Socket(host, port);
			out = socket.getOutputStream();
			LOGGER.info("Sending incidents to " + host + ":" + port);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot connect to the incident server " + host + ":" + port, e);
		}
	}

	public void stop() {
		submit(() -> {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				LOGGER.error("Closing the incident connection", e);
			}
		});
		writer.shutdown();
	}

	public void enableMessages() {
		enabled = true;
	}

	public void disableMessages() {
		enabled = false;
	}

	public void broadcast(IIncidentMessage message) {
		send(message, null, 0);
	}

	public void broadcast(IIncidentMessage message, long deviceId, long timestamp) {
		send(message, deviceId, timestamp);
	}

	public void broadcastSync(IIncidentMessage message) {
		Future<?> written = send(message, null, 0);
		try {
			if (written != null) {
				written.get();
			}
		} catch (ExecutionException | InterruptedException e) {
			LOGGER.error("Sending " + message.getType(), e);
		}
	}

	private Future<?> send(IIncidentMessage message, Long deviceId, long timestamp) {
		if (!enabled || out == null) {
			return null;
		}
		// Encoded here, so a body changed after the call goes as it was.
		JsonObject json = new JsonObject().put("type", message.getType()).put("body", message.toJson(null));
		if (deviceId != null) {
			json.put("deviceId", deviceId).put("timestamp", timestamp);
		}
		byte[] line = (json.encode() + "\n").getBytes(StandardCharsets.UTF_8);
		return submit(() -> {
			try {
				out.write(line);
			} catch (IOException e) {
				LOGGER.error("Sending " + message.getType(), e);
			}
		});
	}

	private Future<?> submit(Runnable task) {
		try {
			return writer.submit(task);
		} catch (RejectedExecutionException e) {
			LOGGER.debug("Incident sender stopped");
			return null;
		}
	}

}
