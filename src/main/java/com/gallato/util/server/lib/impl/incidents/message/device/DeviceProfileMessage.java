/*
 * Carries a device's profile id and description as an incident: it is built from values or from
 * received JSON, and toJson adds the same two keys to the JSON the base class writes.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message with the profile the device runs: its id and description.
 */
public class DeviceProfileMessage extends AbstractDeviceMessage {

	private final String id;
	private final String description;

	public DeviceProfileMessage(long receivedTimestamp, long trackingDeviceId, String id, String description) {
		super(receivedTimestamp, trackingDeviceId);
		this.id = id;
		this.description = description;
	}

	public DeviceProfileMessage(JsonObject jsonObject) {
		super(jsonObject);
		// These keys match the ones toJson writes, so a message written and read back keeps its id
		// and description.
		id = jsonObject.getString("id");
		description = jsonObject.getString("description");
	}

	@Override
	public String getType() {
		return "device_profile";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser).put("id", id).put("description", description);
	}

}
