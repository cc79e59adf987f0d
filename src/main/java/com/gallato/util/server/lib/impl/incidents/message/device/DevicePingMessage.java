package com.gallato.util.server.lib.impl.incidents.message.device;

import io.vertx.core.json.JsonObject;

/**
 * Device message for a ping: no fields of its own.
 */
public class DevicePingMessage extends AbstractDeviceMessage {

	public DevicePingMessage(long receivedTimestamp, long trackingDeviceId) {
		super(receivedTimestamp, trackingDeviceId);
	}

	public DevicePingMessage(JsonObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public String getType() {
		return "device_ping";
	}

}
