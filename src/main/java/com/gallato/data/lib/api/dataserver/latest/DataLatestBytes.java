package com.gallato.data.lib.api.dataserver.latest;

import com.gallato.data.lib.api.dataserver.IData;

import java.util.UUID;

/**
 * The latest value of a latest type for one object: the object's id, the sample time and the
 * payload.
 */
public class DataLatestBytes implements IData {
	private final UUID id;
	private final long time;
	private final byte[] bytes;

	public DataLatestBytes(UUID id, long time, byte[] bytes) {
		this.id = id;
		this.time = time;
		this.bytes = bytes;
	}

	public UUID getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	/** @return the payload, or null when there is none */
	public byte[] getBytes() {
		return bytes;
	}
}
