package com.gallato.util.server.lib.impl.incidents.message.device;

import com.gallato.util.server.lib.incidents.IIncidentMessage;
import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Incident about one tracking device: when it was received and from which device. Each subclass
 * adds its own fields to toJson and reads them back under the same keys.
 */
public abstract class AbstractDeviceMessage implements IIncidentMessage {

	private final long receivedTimestamp;
	private final long trackingDeviceId;

	protected AbstractDeviceMessage(long receivedTimestamp, long trackingDeviceId) {
		this.receivedTimestamp = receivedTimestamp;
		this.trackingDeviceId = trackingDeviceId;
	}

	protected AbstractDeviceMessage(JsonObject jsonObject) {
		receivedTimestamp = jsonObject.getLong("receivedTimestamp");
		trackingDeviceId = jsonObject.getLong("trackingDeviceId");
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return new JsonObject().put("receivedTimestamp", receivedTimestamp).put("trackingDeviceId", trackingDeviceId);
	}

}
