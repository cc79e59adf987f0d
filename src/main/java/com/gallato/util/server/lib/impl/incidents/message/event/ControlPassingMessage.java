/*
 * Carries a race object's control passings on a route as an incident, and does not extend the
 * device message base class. It is built either from values or from received JSON. toJson writes
 * the same seven keys the JSON constructor reads, so a message that is written and read back keeps
 * all its fields. The date-time parser given to toJson is ignored, and receivedTime stays a plain
 * long.
 */
package com.gallato.util.server.lib.impl.incidents.message.event;

import com.gallato.util.server.lib.incidents.IIncidentMessage;
import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Event message with a race object's control passings on a route.
 */
public class ControlPassingMessage implements IIncidentMessage {

	private final long receivedTime;
	private final String eventId;
	private final String raceId;
	private final String routeId;
	private final String raceObjectId;
	private final String competitorId;
	private final JsonArray controlPassings;

	public ControlPassingMessage(long receivedTime, String eventId, String raceId, String routeId, String raceObjectId,
			String competitorId, JsonArray controlPassings) {
		this.receivedTime = receivedTime;
		this.eventId = eventId;
		this.raceId = raceId;
		this.routeId = routeId;
		this.raceObjectId = raceObjectId;
		this.competitorId = competitorId;
		this.controlPassings = controlPassings;
	}

	public ControlPassingMessage(JsonObject jsonObject) {
		// Unlike the id fields, which stay null when their key is missing, receivedTime must be
		// present: a missing key unboxes null into the primitive field and fails.
		receivedTime = jsonObject.getLong("receivedTime");
		eventId = jsonObject.getString("eventId");
		raceId = jsonObject.getString("raceId");
		routeId = jsonObject.getString("routeId");
		raceObjectId = jsonObject.getString("raceObjectId");
		competitorId = jsonObject.getString("competitorId");
		controlPassings = jsonObject.getJsonArray("controlPassings");
	}

	@Override
	public String getType() {
		return "control_passings";
	}

	@Override
	public JsonObject toJson(IDateTimeParser dateTimeParser) {
		return new JsonObject()
				.put("receivedTime", receivedTime)
				.put("eventId", eventId)
				.put("raceId", raceId)
				.put("routeId", routeId)
				.put("raceObjectId", raceObjectId)
				.put("competitorId", competitorId)
				.put("controlPassings", controlPassings);
	}

}
