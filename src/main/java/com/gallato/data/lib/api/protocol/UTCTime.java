/*
 * Wraps one long, read from a buffer when built and written back by serialize under record id
 * 0x6000000.
 */
package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;

import java.nio.ByteBuffer;

/**
 * The server's UTC time in milliseconds.
 */
public class UTCTime implements IRecord {
	public static final int ID = 0x6000000;

	private final long time;

	public UTCTime(ByteBuffer buff) {
		this.time = buff.getLong();
	}

	@Override
	public IRecordHeader getHeader() {
		// 8 is the byte size of that one long.
		return new RecordInfo(ID, 8);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putLong(time);
	}
}
