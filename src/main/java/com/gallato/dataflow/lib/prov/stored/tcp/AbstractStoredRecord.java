package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * A request to the stored data server or its reply. The payload starts with the int refNum that
 * the reply carries back; each record writes the rest: a descriptor as Payloads does, bytes as
 * an int length (-1: none) and the bytes.
 */
public abstract class AbstractStoredRecord implements IRecord {
	private final int id;
	private int refNum;

	protected AbstractStoredRecord(int id, int refNum) {
		this.id = id;
		this.refNum = refNum;
	}

	public int getRefNum() {
		return refNum;
	}

	public void setRefNum(int refNum) {
		this.refNum = refNum;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(id, 4 + getSize());
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(refNum);
		write(buffer);
	}

	/** @return the bytes that write puts */
	protected abstract int getSize();

	protected abstract void write(ByteBuffer buffer);

	protected static int getBytesSize(byte[] bytes) {
		return 4 + (bytes == null ? 0 : bytes.length);
	}

	protected static void putBytes(ByteBuffer buffer, byte[] bytes) {
		buffer.putInt(bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			buffer.put(bytes);
		}
	}

	protected static byte[] getBytes(ByteBuffer buffer) {
		int length = buffer.getInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return bytes;
	}
}
