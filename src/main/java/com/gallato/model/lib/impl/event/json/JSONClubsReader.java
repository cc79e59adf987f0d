package com.gallato.model.lib.impl.event.json;

import com.gallato.model.lib.api.event.IEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the events of clubs from a JSON array of clubs, each with its events in the layout of
 * JSONEventsReader:
 * <pre>
 * [{"name":"Harbour Club", "events":[&lt;event&gt;, ...]}, ...]
 * </pre>
 * The events of all clubs are given in one list.
 */
public class JSONClubsReader {
	private final URI uri;
	private List<IEvent> events;

	public JSONClubsReader(URI uri) {
		this.uri = uri;
	}

	public void refresh() throws NotExistJSONException, ReadingJSONException {
		JSONArray clubs = (JSONArray) JSONEventsReader.read(null, uri);
		try {
			List<IEvent> read = new ArrayList<IEvent>();
			for (int i = 0; i < clubs.length(); i++) {
				read.addAll(JSONEventsReader.readEvents(clubs.getJSONObject(i).getJSONArray("events"), uri));
			}
			events = read;
		} catch (JSONException | IllegalArgumentException e) {
			throw new NotExistJSONException(e);
		}
	}

	public List<IEvent> getEvents() {
		return events;
	}
}
