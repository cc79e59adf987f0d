package com.gallato.data.lib.api.dataserver;

import java.util.Objects;
import java.util.UUID;

/**
 * Names one kind of data: a data type number of an event, or of one race of the event (race null
 * for the event level). Used as a key, so two descriptors with the same fields are equal.
 */
public class TypeDescriptor {
	private final UUID eventId;
	private final UUID raceId;
	private final int type;

	public TypeDescriptor(UUID eventId, int type) {
		this(eventId, null, type);
	}

	public TypeDescriptor(UUID eventId, UUID raceId, int type) {
		this.eventId = eventId;
		this.raceId = raceId;
		this.type = type;
	}

	public UUID getEventId() {
		return eventId;
	}

	public UUID getRaceId() {
		return raceId;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TypeDescriptor)) {
			return false;
		}
		TypeDescriptor td = (TypeDescriptor) o;
		return type == td.type && Objects.equals(eventId, td.eventId) && Objects.equals(raceId, td.raceId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(eventId, raceId, type);
	}

	@Override
	public String toString() {
		return "TypeDescriptor[event=" + eventId + ", race=" + raceId + ", type=" + type + "]";
	}
}
