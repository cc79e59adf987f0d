/*
 * Carries one flag as a single byte: any non-zero byte decodes as connected, and serialize writes
 * 1 or 0, so the header always declares length 1.
 */
package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * Whether the server's own data source is connected: one byte, 1 for connected.
 */
public class ConnectionStatus implements IRecord {
	public static final int ID = 0x21300000;

	private final boolean connected;

	public ConnectionStatus(ByteBuffer buff) {
		this.connected = buff.get() != 0;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 1);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.put((byte) (connected ? 1 : 0));
	}
}
