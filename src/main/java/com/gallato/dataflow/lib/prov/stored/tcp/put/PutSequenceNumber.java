/*
 * Returns the first and last sequence numbers found as two ints, 8 bytes in all.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.data.lib.api.dataserver.sequence.SequenceNumberResult;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;

import java.nio.ByteBuffer;

/**
 * Answers a GetSequenceNumber: int first, int last sequence number.
 */
public class PutSequenceNumber extends AbstractStoredRecord {
	public static final int ID = 0x20900000;

	private final SequenceNumberResult data;

	public PutSequenceNumber(int refNum, SequenceNumberResult data) {
		super(ID, refNum);
		this.data = data;
	}

	public PutSequenceNumber(ByteBuffer buff) {
		// The refNum is read before the result is built, then first and last in left-to-right
		// order, as write puts them.
		this(buff.getInt(), new SequenceNumberResult(buff.getInt(), buff.getInt()));
	}

	public SequenceNumberResult getData() {
		return data;
	}

	@Override
	protected int getSize() {
		return 8;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		buffer.putInt(data.getFirst()).putInt(data.getLast());
	}
}
