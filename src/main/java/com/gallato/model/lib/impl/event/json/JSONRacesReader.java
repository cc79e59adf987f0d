package com.gallato.model.lib.impl.event.json;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.RaceVisibilityType;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.EventFactory;
import com.gallato.model.lib.impl.event.Race;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one event and its races from a JSON object: the event's fields in the layout of
 * JSONEventsReader, with its races in place of "racesURI":
 * <pre>
 * {"id":"&lt;uuid&gt;", "name":"Spring Regatta", ..., "races":[
 *   {"id":"&lt;uuid&gt;", "name":"Race 1", "initialized":true, "visibility":"ONLINE",
 *    "trackingStartTime":"2024-05-01T09:30:00Z", "trackingEndTime":"2024-05-01T13:00:00Z",
 *    "raceStartTime":"2024-05-01T10:00:00Z", "expectedStartDate":"2024-05-01T00:00:00Z",
 *    "parametersURI":"&lt;URI of the race's parameters file&gt;"}, ...]}
 * </pre>
 * Only the ids must be there; "initialized" defaults to true and "visibility" to ONLINE. A
 * relative URI is resolved against the document's. The races keep the api token to load their
 * parameters.
 */
public class JSONRacesReader {
	private final String apiToken;
	private final URI uri;
	private Event event;

	public JSONRacesReader(String apiToken, URI uri) {
		this.apiToken = apiToken;
		this.uri = uri;
	}

	public void refresh() throws NotExistJSONException, ReadingJSONException {
		JSONObject json = (JSONObject) JSONEventsReader.read(apiToken, uri);
		try {
			EventFactory factory = (EventFactory) ModelLocator.getEventFactory();
			Event read = JSONEventsReader.readEvent(json, uri);
			JSONArray races = json.getJSONArray("races");
			for (int i = 0; i < races.length(); i++) {
				JSONObject r = races.getJSONObject(i);
				Race race = factory.addRace(r.getString("id"), r.optString("name", null), r.optBoolean("initialized", true),
						JSONEventsReader.date(r, "trackingStartTime"), JSONEventsReader.date(r, "trackingEndTime"),
						JSONEventsReader.date(r, "raceStartTime"), JSONEventsReader.date(r, "expectedStartDate"),
						RaceVisibilityType.valueOf(r.optString("visibility", "ONLINE")),
						r.has("parametersURI") ? uri.resolve(r.getString("parametersURI")) : null);
				race.setApiKey(apiToken);
				race.setEvent(read);
			}
			event = read;
		} catch (JSONException | IllegalArgumentException e) {
			throw new NotExistJSONException(e);
		}
	}

	public IEvent getEvent() {
		return event;
	}
}
