package com.gallato.model.lib.api.event;

/**
 * The state of a competitor in a race (racing, did not start, did not finish, disqualified,
 * finished); the value is its serialized form, the name its text form.
 */
public enum RaceCompetitorStatusType {
	RAC(0), DNS(1), DNF(2), DSQ(3), FIN(4);

	private final int value;

	RaceCompetitorStatusType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** RAC for an unknown value. */
	public static RaceCompetitorStatusType fromInteger(int value) {
		for (RaceCompetitorStatusType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return RAC;
	}

	/** The name in any case; RAC for an unknown name. */
	public static RaceCompetitorStatusType fromString(String name) {
		for (RaceCompetitorStatusType type : values()) {
			if (type.name().equalsIgnoreCase(name.trim())) {
				return type;
			}
		}
		return RAC;
	}
}
