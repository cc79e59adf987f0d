package com.gallato.asio.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * Tells the other side that the sender shuts down. It has no payload.
 */
public class Shutdown implements IRecord {
	public static final int ID = 0x2000000;

	private Shutdown() {
	}

	public static Shutdown create(RecordInfo header, ByteBuffer buff) {
		return new Shutdown();
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 0);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
	}
}
