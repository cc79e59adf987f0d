package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;

import java.nio.ByteBuffer;

/**
 * Tells a client that the server has processed a record: the payload is the id of that record.
 * Sockets build it themselves, whatever their record factory.
 */
public class Ack implements IRecord {
	public static final int ID = 0x4000000;

	private final int recordId;

	public Ack(int recordId) {
		this.recordId = recordId;
	}

	public Ack(ByteBuffer buff) {
		this(buff.getInt());
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 4);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(recordId);
	}
}
