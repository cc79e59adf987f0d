/*
 * A device incident that adds a battery level: toJson appends it under 'battery' to the base
 * fields, and the JSON constructor reads it back from that key.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message with the battery level.
 */
public class DeviceBatteryMessage extends AbstractDeviceMessage {

	private final int battery;

	public DeviceBatteryMessage(long receivedTimestamp, long trackingDeviceId, int battery) {
		super(receivedTimestamp, trackingDeviceId);
		this.battery = battery;
	}

	public DeviceBatteryMessage(JsonObject jsonObject) {
		super(jsonObject);
		// A missing key makes getInteger return null, and unboxing that null throws
		// NullPointerException.
		battery = jsonObject.getInteger("battery");
	}

	@Override
	public String getType() {
		return "device_battery";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser).put("battery", battery);
	}

}
