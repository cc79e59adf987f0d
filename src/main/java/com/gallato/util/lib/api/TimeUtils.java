package com.gallato.util.lib.api;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Time helpers. All times are UTC.
 */
public final class TimeUtils {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private TimeUtils() {
	}

	/** @return the current UTC time in milliseconds since the epoch */
	public static long getUTCTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Reads a UTC date written "yyyy-MM-dd HH:mm:ss.SSS", e.g. "2024-05-01 10:00:00.250".
	 *
	 * @throws java.time.format.DateTimeParseException if the text has another form
	 */
	public static Date parseDate(String text) {
		return Date.from(LocalDateTime.parse(text, DATE).toInstant(ZoneOffset.UTC));
	}
}
