package com.gallato.datatypes.lib.api;

import java.util.Set;

/**
 * The data type numbers, in one place.
 * <ul>
 * <li>Sequence-time types (numbered entries with a sample time): 18 competitor positions,
 * 19 competitor snapped positions, 20 control point positions, 25 competitor trail positions,
 * 26 control positions with dimensions, 27 competitor snapped trail positions.</li>
 * <li>Latest types (the latest value per object id): 34 control passings, 35 control routes,
 * 36 sensor data.</li>
 * <li>50: online messages (DataOnlineMessage, e.g. "LIVE STOP" at the end of a live feed);
 * neither of the above.</li>
 * </ul>
 */
public final class DataTypes {
	private static final Set<Integer> SEQUENCE_TIME = Set.of(18, 19, 20, 25, 26, 27);
	private static final Set<Integer> LATEST = Set.of(34, 35, 36);

	private DataTypes() {
	}

	public static boolean isSequenceTimeType(int type) {
		return SEQUENCE_TIME.contains(type);
	}

	public static boolean isLatestType(int type) {
		return LATEST.contains(type);
	}
}
