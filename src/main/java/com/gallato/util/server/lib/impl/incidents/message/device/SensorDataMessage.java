/*
 * Carries the sample time of a device's sensor reading as an incident; the JSON constructor reads
 * the same sampleTime key that toJson adds to the base class's JSON.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message for sensor data taken at a sample time.
 */
public class SensorDataMessage extends AbstractDeviceMessage {

	private final long sampleTime;

	public SensorDataMessage(long receivedTimestamp, long trackingDeviceId, long sampleTime) {
		super(receivedTimestamp, trackingDeviceId);
		this.sampleTime = sampleTime;
	}

	public SensorDataMessage(JsonObject jsonObject) {
		super(jsonObject);
		// A missing sampleTime key fails here, because the boxed Long from getLong unboxes into a
		// primitive field.
		sampleTime = jsonObject.getLong("sampleTime");
	}

	@Override
	public String getType() {
		return "device_sensor_data";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser).put("sampleTime", sampleTime);
	}

}
