package com.gallato.model.lib.api.event;

/**
 * Whether competitors start together at the race start or each at their own time.
 */
public enum StartTimeType {
	RaceStart, Individual;

	/** "Individual" in any case gives Individual; any other text gives RaceStart. */
	public static StartTimeType getStartTime(String name) {
		return Individual.name().equalsIgnoreCase(name.trim()) ? Individual : RaceStart;
	}
}
