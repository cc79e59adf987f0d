package com.gallato.data.lib.api.dataserver.sequence;

import com.gallato.data.lib.api.dataserver.IData;

/**
 * One entry of a sequence-time type: its sequence number, its sample time and its payload.
 */
public class DataSequenceTimeBytes implements IData {
	private final long sequence;
	private final long time;
	private final byte[] bytes;

	public DataSequenceTimeBytes(long sequence, long time, byte[] bytes) {
		this.sequence = sequence;
		this.time = time;
		this.bytes = bytes;
	}

	public long getSequence() {
		return sequence;
	}

	public long getTime() {
		return time;
	}

	/** @return the payload, or null when there is none */
	public byte[] getBytes() {
		return bytes;
	}
}
