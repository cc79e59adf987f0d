/*
 * Builds the log text for an unknown record id; for example, 0x20e00000 with 32 bytes gives
 * "Unknown record id 0x20e00000 (32 bytes)".
 */
package com.gallato.message.system.lib.api.common;

import com.gallato.data.lib.api.IRecordHeader;

/**
 * Helpers of the message system.
 */
public final class Utils {

	private Utils() {
	}

	public static String getUnknownRecordMessage(IRecordHeader header) {
		return "Unknown record id 0x" + Integer.toHexString(header.getId()) + " (" + header.getLength() + " bytes)";
	}
}
