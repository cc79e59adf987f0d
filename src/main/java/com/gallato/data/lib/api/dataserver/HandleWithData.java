package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * A piece of live data, sent under the handle that a HandleAlias gave its type: the handle (int)
 * and the data bytes.
 */
public class HandleWithData implements IRecord {
	public static final int ID = 0x12000000;

	private final int handle;
	private final byte[] bytes;

	public HandleWithData(int handle, byte[] bytes) {
		this.handle = handle;
		this.bytes = bytes;
	}

	public HandleWithData(RecordInfo header, ByteBuffer buff) {
		this(buff.getInt(), Payloads.getBytes(buff, header.getLength() - 4));
	}

	public int getHandle() {
		return handle;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 4 + bytes.length);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(handle).put(bytes);
	}
}
