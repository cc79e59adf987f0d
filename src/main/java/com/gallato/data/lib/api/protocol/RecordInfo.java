package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecordHeader;

/**
 * The header that starts each frame: the record id and the payload length, each a big-endian int.
 * The payload follows.
 */
public class RecordInfo implements IRecordHeader {
	public static final int SIZE = 8;

	private final int id;
	private final int length;

	public RecordInfo(int id, int length) {
		this.id = id;
		this.length = length;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getLength() {
		return length;
	}
}
