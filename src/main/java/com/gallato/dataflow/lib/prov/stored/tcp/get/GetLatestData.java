package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.data.lib.api.dataserver.Payloads;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.provider.ILatestDataCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;

import java.nio.ByteBuffer;

/**
 * Asks for the latest value of a type for every object: descriptor. Answered by a PutLatestData.
 */
public class GetLatestData extends AbstractStoredRecord {
	public static final int ID = 0x20700000;

	private final TypeDescriptor typeDescriptor;

	/** @param callback not sent: the provider keeps it under the refNum */
	public GetLatestData(TypeDescriptor typeDescriptor, ILatestDataCallback callback) {
		super(ID, 0);
		this.typeDescriptor = typeDescriptor;
	}

	public GetLatestData(ByteBuffer buff) {
		super(ID, buff.getInt());
		typeDescriptor = Payloads.getDescriptor(buff);
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	@Override
	protected int getSize() {
		return 36;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		Payloads.putDescriptor(buffer, typeDescriptor);
	}
}
