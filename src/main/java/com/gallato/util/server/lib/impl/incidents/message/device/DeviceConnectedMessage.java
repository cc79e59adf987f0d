/*
 * A device incident that carries a connected flag: toJson adds it as 'connected' beside
 * receivedTimestamp and trackingDeviceId, and the JSON constructor restores all three.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message telling whether the device is connected.
 */
public class DeviceConnectedMessage extends AbstractDeviceMessage {

	private final boolean connected;

	public DeviceConnectedMessage(long receivedTimestamp, long trackingDeviceId, boolean connected) {
		super(receivedTimestamp, trackingDeviceId);
		this.connected = connected;
	}

	public DeviceConnectedMessage(JsonObject jsonObject) {
		super(jsonObject);
		// An absent 'connected' key gives null from getBoolean, and assigning that to the boolean
		// field throws NullPointerException.
		connected = jsonObject.getBoolean("connected");
	}

	@Override
	public String getType() {
		return "device_connected";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser).put("connected", connected);
	}

}
