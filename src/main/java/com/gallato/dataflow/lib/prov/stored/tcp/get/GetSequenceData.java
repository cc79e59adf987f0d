package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.data.lib.api.dataserver.Payloads;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.provider.ISequenceDataCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.IntIntervals;

import java.nio.ByteBuffer;

/**
 * Asks for the entries of a type whose sequence numbers are in the intervals: descriptor,
 * intervals, int first sequence number (Integer.MIN_VALUE: from the first), int fetch limit (0 or
 * less: no limit). Answered by a PutSequenceData.
 */
public class GetSequenceData extends AbstractStoredRecord {
	public static final int ID = 0x20400000;

	private final TypeDescriptor typeDescriptor;
	private final IntIntervals intIntervals;
	private final int firstSequenceNumber;
	private final int fetchLimit;

	/** @param callback not sent: the provider keeps it under the refNum */
	public GetSequenceData(TypeDescriptor typeDescriptor, IntIntervals intIntervals, Integer firstSequenceNumber, int fetchLimit, ISequenceDataCallback callback) {
		super(ID, 0);
		this.typeDescriptor = typeDescriptor;
		this.intIntervals = intIntervals;
		this.firstSequenceNumber = firstSequenceNumber == null ? Integer.MIN_VALUE : firstSequenceNumber;
		this.fetchLimit = fetchLimit;
	}

	public GetSequenceData(ByteBuffer buff) {
		super(ID, buff.getInt());
		typeDescriptor = Payloads.getDescriptor(buff);
		intIntervals = new IntIntervals(buff);
		firstSequenceNumber = buff.getInt();
		fetchLimit = buff.getInt();
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	public IntIntervals getIntIntervals() {
		return intIntervals;
	}

	public int getFirstSequenceNumber() {
		return firstSequenceNumber;
	}

	public int getFetchLimit() {
		return fetchLimit;
	}

	@Override
	protected int getSize() {
		return 44 + intIntervals.getSize();
	}

	@Override
	protected void write(ByteBuffer buffer) {
		Payloads.putDescriptor(buffer, typeDescriptor);
		intIntervals.serialize(buffer);
		buffer.putInt(firstSequenceNumber).putInt(fetchLimit);
	}
}
