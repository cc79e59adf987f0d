/*
 * Announces that one race of an event has been recalculated, as an incident with three fields. The
 * JSON constructor reads the same keys toJson writes, and toJson ignores the date-time parser
 * because receivedTime is written as a plain long.
 */
package com.gallato.util.server.lib.impl.incidents.message.event;

import com.gallato.util.server.lib.incidents.IIncidentMessage;
import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * Event message telling that a race has been recalculated.
 */
public class RecalculationDoneMessage implements IIncidentMessage {

	private final long receivedTime;
	private final String eventId;
	private final String raceId;

	public RecalculationDoneMessage(long receivedTime, String eventId, String raceId) {
		this.receivedTime = receivedTime;
		this.eventId = eventId;
		this.raceId = raceId;
	}

	public RecalculationDoneMessage(JsonObject jsonObject) {
		// A missing receivedTime key fails here on unboxing, while missing eventId or raceId keys
		// just leave those fields null.
		receivedTime = jsonObject.getLong("receivedTime");
		eventId = jsonObject.getString("eventId");
		raceId = jsonObject.getString("raceId");
	}

	@Override
	public String getType() {
		return "recalculation_done";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return new JsonObject()
				.put("receivedTime", receivedTime)
				.put("eventId", eventId)
				.put("raceId", raceId);
	}

}
