/*
 * A device incident for a notification of a named kind, raised at a longitude, a latitude and a
 * position time. toJson adds these four after the base fields, and the JSON constructor reads them
 * back by the same keys.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message for a notification of some type, raised at a position and its time.
 */
public class DeviceNotificationMessage extends AbstractDeviceMessage {

	private final String messageType;
	private final long positionTimestamp;
	private final double longitude;
	private final double latitude;

	/**
	 * Longitude comes before latitude in the arguments; swapping them compiles but stores the
	 * coordinates reversed.
	 */
	public DeviceNotificationMessage(long receivedTimestamp, long trackingDeviceId, String messageType, long positionTimestamp,
			double longitude, double latitude) {
		super(receivedTimestamp, trackingDeviceId);
		this.messageType = messageType;
		this.positionTimestamp = positionTimestamp;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public DeviceNotificationMessage(JsonObject jsonObject) {
		super(jsonObject);
		// Unlike the numeric fields, a missing messageType reads as null without an exception.
		messageType = jsonObject.getString("messageType");
		positionTimestamp = jsonObject.getLong("positionTimestamp");
		longitude = jsonObject.getDouble("longitude");
		latitude = jsonObject.getDouble("latitude");
	}

	@Override
	public String getType() {
		return "device_notification";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser)
				.put("messageType", messageType)
				.put("positionTimestamp", positionTimestamp)
				.put("longitude", longitude)
				.put("latitude", latitude);
	}

}
