package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A request to the stored data server or its reply. The payload starts with the int refNum that
 * the reply carries back; each record writes the rest. A descriptor is the event UUID, the race
 * UUID (nil: none) and the int type; bytes are an int length (-1: none) and the bytes.
 */
public abstract class AbstractStoredRecord implements IRecord {
	private static final UUID NONE = new UUID(0, 0);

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

	protected static void putDescriptor(ByteBuffer buffer, TypeDescriptor td) {
		SerializationHelper.putUUID(buffer, td.getEventId());
		SerializationHelper.putUUID(buffer, td.getRaceId() == null ? NONE : td.getRaceId());
		buffer.putInt(td.getType());
	}

	protected static TypeDescriptor getDescriptor(ByteBuffer buffer) {
		UUID event = SerializationHelper.getUUID(buffer);
		UUID race = SerializationHelper.getUUID(buffer);
		return new TypeDescriptor(event, NONE.equals(race) ? null : race, buffer.getInt());
	}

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
