/*
 * Pairs a handle with a type descriptor in a fixed 40-byte payload: the int handle, then the
 * 36-byte descriptor written by Payloads.
 */
package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * The server's answer to a subscription: the handle (int) that the type's data will carry, and
 * the type.
 */
public class HandleAlias implements IRecord {
	public static final int ID = 0x3000000;

	private final int handle;
	private final TypeDescriptor typeDescriptor;

	public HandleAlias(int handle, TypeDescriptor typeDescriptor) {
		this.handle = handle;
		this.typeDescriptor = typeDescriptor;
	}

	public HandleAlias(ByteBuffer buff) {
		// Reads in the order serialize writes: the handle first, then the descriptor. A race read
		// as the nil UUID comes back as null.
		this(buff.getInt(), Payloads.getDescriptor(buff));
	}

	public int getHandle() {
		return handle;
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	@Override
	public IRecordHeader getHeader() {
		// 4 handle bytes plus Payloads.DESCRIPTOR_SIZE (36) make a constant 40, whatever the
		// descriptor holds.
		return new RecordInfo(ID, 4 + Payloads.DESCRIPTOR_SIZE);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(handle);
		Payloads.putDescriptor(buffer, typeDescriptor);
	}
}
