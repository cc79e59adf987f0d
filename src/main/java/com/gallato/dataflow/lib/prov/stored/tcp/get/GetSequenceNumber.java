package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.data.lib.api.dataserver.Payloads;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.provider.ISequenceIntervalCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;

import java.nio.ByteBuffer;

/**
 * Asks for the first and last sequence numbers of a type between two times: descriptor, long
 * from time, long to time. Answered by a PutSequenceNumber.
 */
public class GetSequenceNumber extends AbstractStoredRecord {
	public static final int ID = 0x20800000;

	private final TypeDescriptor typeDescriptor;
	private final long fromTime;
	private final long toTime;

	/** @param callback not sent: the provider keeps it under the refNum */
	public GetSequenceNumber(TypeDescriptor typeDescriptor, long fromTime, long toTime, ISequenceIntervalCallback callback) {
		super(ID, 0);
		this.typeDescriptor = typeDescriptor;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public GetSequenceNumber(ByteBuffer buff) {
		super(ID, buff.getInt());
		typeDescriptor = Payloads.getDescriptor(buff);
		fromTime = buff.getLong();
		toTime = buff.getLong();
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	@Override
	protected int getSize() {
		return 52;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		Payloads.putDescriptor(buffer, typeDescriptor);
		buffer.putLong(fromTime).putLong(toTime);
	}
}
