/*
 * Returns numbered entries as a count followed by each entry's sequence number, time and bytes,
 * with getSize, write and the reading constructor keeping that order.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers a GetSequenceData: int count, then each entry's long sequence number, long time and
 * bytes.
 */
public class PutSequenceData extends AbstractStoredRecord {
	public static final int ID = 0x20500000;

	private final List<DataSequenceTimeBytes> data;

	public PutSequenceData(int refNum, List<DataSequenceTimeBytes> data) {
		super(ID, refNum);
		this.data = data;
	}

	public PutSequenceData(ByteBuffer buff) {
		this(buff.getInt(), new ArrayList<DataSequenceTimeBytes>());
		for (int n = buff.getInt(); n > 0; n--) {
			// Left-to-right evaluation reads the sequence number before the time, matching write.
			data.add(new DataSequenceTimeBytes(buff.getLong(), buff.getLong(), getBytes(buff)));
		}
	}

	public List<DataSequenceTimeBytes> getData() {
		return data;
	}

	@Override
	protected int getSize() {
		int size = 4;
		for (DataSequenceTimeBytes d : data) {
			// 16 is the two longs; an empty list sizes to 4, the count alone, and write then puts
			// just a zero.
			size += 16 + getBytesSize(d.getBytes());
		}
		return size;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		buffer.putInt(data.size());
		for (DataSequenceTimeBytes d : data) {
			buffer.putLong(d.getSequence()).putLong(d.getTime());
			putBytes(buffer, d.getBytes());
		}
	}
}
