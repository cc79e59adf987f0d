/*
 * Encodes the answer as one byte, written as 1 or 0, under a constant header length of 1.
 */
package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;

import java.nio.ByteBuffer;

/**
 * The data server's answer to a RequestPermission: one byte, 1 when granted.
 */
public class RequestPermissionReply implements IRecord {
	public static final int ID = 0xd000000;

	private final boolean granted;

	public RequestPermissionReply(boolean granted) {
		this.granted = granted;
	}

	public RequestPermissionReply(ByteBuffer buff) {
		// Only a byte of exactly 1 reads as granted; any other value decodes as refused.
		this(buff.get() == 1);
	}

	public boolean isGranted() {
		return granted;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 1);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.put((byte) (granted ? 1 : 0));
	}
}
