/*
 * Returns the latest value of each object as a count, then each object's UUID, time and bytes.
 * getSize, write and the reading constructor walk the list in that same order.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers a GetLatestData: int count, then each object's UUID, long time and bytes.
 */
public class PutLatestData extends AbstractStoredRecord {
	public static final int ID = 0x20600000;

	private final List<DataLatestBytes> data;

	public PutLatestData(int refNum, List<DataLatestBytes> data) {
		super(ID, refNum);
		this.data = data;
	}

	public PutLatestData(ByteBuffer buff) {
		this(buff.getInt(), new ArrayList<DataLatestBytes>());
		for (int n = buff.getInt(); n > 0; n--) {
			// Arguments are read left to right: UUID, then time, then bytes, as write puts them.
			data.add(new DataLatestBytes(SerializationHelper.getUUID(buff), buff.getLong(), getBytes(buff)));
		}
	}

	public List<DataLatestBytes> getData() {
		return data;
	}

	@Override
	protected int getSize() {
		int size = 4;
		for (DataLatestBytes d : data) {
			// 24 is the 16-byte UUID plus the 8-byte time, so two entries give 4 + 48 plus their
			// getBytesSize values.
			size += 24 + getBytesSize(d.getBytes());
		}
		return size;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		buffer.putInt(data.size());
		for (DataLatestBytes d : data) {
			SerializationHelper.putUUID(buffer, d.getId());
			buffer.putLong(d.getTime());
			putBytes(buffer, d.getBytes());
		}
	}
}
