/*
 * Holds one device position report, built either from individual values or from a JsonObject. It
 * writes those values back in toJson under the same keys the JSON constructor reads, after the
 * common fields that AbstractDeviceMessage adds. The output of toJson can therefore be read again
 * by the JSON constructor.
 */
package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

public class PositionMessage extends AbstractDeviceMessage {

	private final long positionTimestamp;
	private final int satellites;
	private final int battery;
	private final float signal;
	private final boolean usbConnected;
	private final int cellId;
	private final int mcc;
	private final int mnc;
	private final int lac;

	public PositionMessage(long receivedTimestamp, long trackingDeviceId, long positionTimestamp, int satellites, int battery, float signal,
			boolean usbConnected, int cellId, int mcc, int mnc, int lac) {
		super(receivedTimestamp, trackingDeviceId);
		this.positionTimestamp = positionTimestamp;
		this.satellites = satellites;
		this.battery = battery;
		this.signal = signal;
		this.usbConnected = usbConnected;
		this.cellId = cellId;
		this.mnc = mnc;
		this.mcc = mcc;
		this.lac = lac;
	}

	/**
	 * Each key is unboxed into a primitive, so a missing or null key such as satellites makes the
	 * constructor throw a NullPointerException rather than store a default.
	 */
	public PositionMessage(JsonObject jsonObject) {
		super(jsonObject);
		positionTimestamp = jsonObject.getLong("positionTimestamp");
		satellites = jsonObject.getInteger("satellites");
		battery = jsonObject.getInteger("battery");
		signal = jsonObject.getFloat("signal");
		usbConnected = jsonObject.getBoolean("usbConnected");
		cellId = jsonObject.getInteger("cellId");
		mnc = jsonObject.getInteger("mnc");
		mcc = jsonObject.getInteger("mcc");
		lac = jsonObject.getInteger("lac");
	}

	@Override
	public String getType() {
		// Fixed type string for every position message, whatever its contents.
		return "device_position";
	}

	/**
	 * Only four fields have getters; the USB state and cell values are exposed only through
	 * toJson.
	 */
	public long getPositionTimestamp() {
		return positionTimestamp;
	}

	public int getSatellites() {
		return satellites;
	}

	public int getBattery() {
		return battery;
	}

	public float getSignal() {
		return signal;
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		// Starts from the object the superclass fills and adds the position fields to it, so these
		// keys overwrite any of the same name already set there.
		JsonObject jsonObject = super.toJson(dateTimeParser);
		jsonObject.put("positionTimestamp", positionTimestamp);
		jsonObject.put("satellites", satellites);
		jsonObject.put("battery", battery);
		jsonObject.put("signal", signal);
		jsonObject.put("usbConnected", usbConnected);
		jsonObject.put("cellId", cellId);
		jsonObject.put("mnc", mnc);
		jsonObject.put("mcc", mcc);
		jsonObject.put("lac", lac);
		return jsonObject;
	}

}
