package com.gallato.util.server.lib.impl.incidents.message.device;

import io.vertx.core.json.JsonObject;

/**
 * Device message for the device powering off: no fields of its own.
 */
public class PowerOffMessage extends AbstractDeviceMessage {

	public PowerOffMessage(long receivedTimestamp, long trackingDeviceId) {
		super(receivedTimestamp, trackingDeviceId);
	}

	public PowerOffMessage(JsonObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public String getType() {
		return "device_power_off";
	}

}
