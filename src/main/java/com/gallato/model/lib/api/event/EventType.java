package com.gallato.model.lib.api.event;

/**
 * The sport of an event, known by its UUID.
 */
public enum EventType {
	SAILING("00000000-0000-0000-0000-000000000001"),
	ORIENTEERING("00000000-0000-0000-0000-000000000002"),
	ROUTE_SPORT("00000000-0000-0000-0000-000000000003");

	private final String uuid;

	EventType(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	/** Null for an unknown UUID. */
	public static EventType getEventTypeByUUID(String uuid) {
		for (EventType type : values()) {
			if (type.uuid.equalsIgnoreCase(uuid.trim())) {
				return type;
			}
		}
		return null;
	}

	public static boolean isRouteSport(EventType type) {
		return type == ROUTE_SPORT;
	}
}
