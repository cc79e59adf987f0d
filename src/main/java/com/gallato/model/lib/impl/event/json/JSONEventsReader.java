package com.gallato.model.lib.impl.event.json;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.event.EventType;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.EventFactory;
import com.gallato.util.lib.impl.programparameters.ParameterSet;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a list of events, without their races, from a JSON array of event objects:
 * <pre>
 * [{"id":"&lt;uuid&gt;", "name":"Spring Regatta", "type":"&lt;event type uuid&gt;", "database":"event_spring",
 *   "startTime":"2024-05-01T08:00:00Z", "endTime":"2024-05-02T18:00:00Z",
 *   "racesURI":"&lt;URI of the event's races document, see JSONRacesReader&gt;"}, ...]
 * </pre>
 * Only "id" must be there; the type defaults to sailing. Times are ISO-8601 UTC instants; a
 * relative URI is resolved against the document's. Events are built through the locator's
 * EventFactory.
 */
public class JSONEventsReader {
	private final URI uri;
	private List<IEvent> events;

	public JSONEventsReader(URI uri) {
		this.uri = uri;
	}

	public void refresh() throws NotExistJSONException, ReadingJSONException {
		JSONArray array = (JSONArray) read(null, uri);
		try {
			events = readEvents(array, uri);
		} catch (JSONException | IllegalArgumentException e) {
			throw new NotExistJSONException(e);
		}
	}

	public List<IEvent> getEvents() {
		return events;
	}

	/** The JSON value held at a URI; over http the api token goes with the request. */
	static Object read(String apiToken, URI uri) throws ReadingJSONException {
		try {
			return new JSONTokener(ParameterSet.read(apiToken, uri, 0)).nextValue();
		} catch (IOException | JSONException e) {
			throw new ReadingJSONException(e);
		}
	}

	static List<IEvent> readEvents(JSONArray array, URI uri) {
		List<IEvent> events = new ArrayList<IEvent>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			events.add(readEvent(json, json.has("racesURI") ? uri.resolve(json.getString("racesURI")) : null));
		}
		return events;
	}

	static Event readEvent(JSONObject json, URI racesURI) {
		EventType type = json.has("type") ? EventType.getEventTypeByUUID(json.getString("type")) : EventType.SAILING;
		return ((EventFactory) ModelLocator.getEventFactory()).addEvent(UUID.fromString(json.getString("id")),
				json.optString("name", null), type, racesURI, json.optString("database", null),
				date(json, "startTime"), date(json, "endTime"));
	}

	static Date date(JSONObject json, String key) {
		return json.has(key) ? Date.from(Instant.parse(json.getString(key))) : null;
	}
}
