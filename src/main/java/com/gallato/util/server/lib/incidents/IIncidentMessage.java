package com.gallato.util.server.lib.incidents;

import com.gallato.util.server.lib.parser.IDateTimeParser;

import io.vertx.core.json.JsonObject;

/**
 * An incident: its type and its body as JSON.
 */
public interface IIncidentMessage {

	String getType();

	JsonObject toJson(IDateTimeParser dateTimeParser);

}
