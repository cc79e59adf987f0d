/*
 * A device incident that carries five state readings at once. toJson appends them after the base
 * fields, and the JSON constructor reads each back under the same key, so a renamed key must
 * change in both places.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Device message with the device's state: battery, signal, USB power, temperature and charging.
 */
public class DeviceInfoMessage extends AbstractDeviceMessage {

	private final int battery;
	private final float signal;
	private final boolean usbConnected;
	private final float temperature;
	private final boolean charging;

	public DeviceInfoMessage(long receivedTimestamp, long trackingDeviceId, int battery, float signal, boolean usbConnected,
			float temperature, boolean charging) {
		super(receivedTimestamp, trackingDeviceId);
		this.battery = battery;
		this.signal = signal;
		this.usbConnected = usbConnected;
		this.temperature = temperature;
		this.charging = charging;
	}

	public DeviceInfoMessage(JsonObject jsonObject) {
		super(jsonObject);
		battery = jsonObject.getInteger("battery");
		// getFloat converts any stored number to float, so a value written as an integer or a
		// double still reads back; a missing key throws NullPointerException on unboxing.
		signal = jsonObject.getFloat("signal");
		usbConnected = jsonObject.getBoolean("usbConnected");
		temperature = jsonObject.getFloat("temperature");
		charging = jsonObject.getBoolean("charging");
	}

	@Override
	public String getType() {
		// This is the type string that IncidentMessageSender writes in the line's 'type' field.
		return "device_info";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return super.toJson(dateTimeParser)
				.put("battery", battery)
				.put("signal", signal)
				.put("usbConnected", usbConnected)
				.put("temperature", temperature)
				.put("charging", charging);
	}

}
