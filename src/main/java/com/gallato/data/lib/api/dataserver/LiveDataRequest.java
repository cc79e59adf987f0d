/*
 * Encodes a subscribe or unsubscribe request as the 36-byte descriptor followed by one flag byte,
 * 37 bytes in all.
 */
package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * A client's request to start (subscribe) or stop receiving the live data of a type: the type and
 * a byte, 1 to subscribe.
 */
public class LiveDataRequest implements IRecord {
	public static final int ID = 0x21100000;

	private final TypeDescriptor descriptor;
	private final boolean subscribe;

	public LiveDataRequest(TypeDescriptor descriptor, boolean subscribe) {
		this.descriptor = descriptor;
		this.subscribe = subscribe;
	}

	/**
	 * Package-private; LiveDataRequestResponse.create uses it to build requests from received
	 * frames.
	 */
	LiveDataRequest(ByteBuffer buff) {
		// Any non-zero byte decodes as subscribe; serialize writes back only 1 or 0.
		this(Payloads.getDescriptor(buff), buff.get() != 0);
	}

	public TypeDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean subscribe() {
		return subscribe;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, Payloads.DESCRIPTOR_SIZE + 1);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		Payloads.putDescriptor(buffer, descriptor);
		buffer.put((byte) (subscribe ? 1 : 0));
	}

	@Override
	public String toString() {
		// Gives, for example, "subscribe TypeDescriptor[event=..., race=null, type=18]" for an
		// event-level subscription.
		return (subscribe ? "subscribe " : "unsubscribe ") + descriptor;
	}
}
