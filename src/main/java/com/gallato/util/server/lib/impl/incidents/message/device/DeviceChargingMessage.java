/*
 * A device incident that adds whether the device is charging, written under 'charging' after the
 * base fields and read back from the same key by the JSON constructor.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message telling whether the device is charging.
 */
public class DeviceChargingMessage extends AbstractDeviceMessage {

	private final boolean charging;

	public DeviceChargingMessage(long receivedTimestamp, long trackingDeviceId, boolean charging) {
		super(receivedTimestamp, trackingDeviceId);
		this.charging = charging;
	}

	public DeviceChargingMessage(JsonObject jsonObject) {
		super(jsonObject);
		// getBoolean returns null for a missing key, and unboxing that null throws
		// NullPointerException.
		charging = jsonObject.getBoolean("charging");
	}

	@Override
	public String getType() {
		return "device_charging";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser).put("charging", charging);
	}

}
