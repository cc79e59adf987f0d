package com.gallato.model.lib.api.event;

/**
 * The state of a race; the value is its serialized form, the name its text form.
 */
public enum RaceStatusType {
	NONE(0), SCHEDULED(1), STARTED(2), FINISHED(3), POSTPONED(4), CANCELLED(5);

	private final int value;

	RaceStatusType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** NONE for an unknown value. */
	public static RaceStatusType fromInteger(int value) {
		for (RaceStatusType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return NONE;
	}

	/** The name in any case; NONE for an unknown name. */
	public static RaceStatusType fromString(String name) {
		for (RaceStatusType type : values()) {
			if (type.name().equalsIgnoreCase(name.trim())) {
				return type;
			}
		}
		return NONE;
	}
}
