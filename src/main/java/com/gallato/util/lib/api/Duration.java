/*
 * Holds an amount and its unit, and converts it to milliseconds by multiplying the amount by the
 * unit's millisecond factor.
 */
package com.gallato.util.lib.api;

/**
 * A length of time in some unit.
 */
public class Duration {

	public enum Unit {
		MILLISECONDS(1);

		private final long millis;

		Unit(long millis) {
			this.millis = millis;
		}
	}

	private final long value;
	private final Unit unit;

	public Duration(long value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public long toMillis() {
		return value * unit.millis;
	}
}
