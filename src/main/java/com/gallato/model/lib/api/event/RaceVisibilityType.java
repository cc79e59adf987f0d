package com.gallato.model.lib.api.event;

/**
 * Whether a race is shown; the value is its serialized form.
 */
public enum RaceVisibilityType {
	ONLINE(0), HIDDEN(1);

	private final int value;

	RaceVisibilityType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** ONLINE for an unknown value. */
	public static RaceVisibilityType fromInteger(int value) {
		for (RaceVisibilityType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return ONLINE;
	}
}
