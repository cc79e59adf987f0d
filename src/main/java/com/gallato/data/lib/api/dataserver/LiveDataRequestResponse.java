package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * Builds the records of the live data request kind from their frame.
 */
public final class LiveDataRequestResponse {

	private LiveDataRequestResponse() {
	}

	public static IRecord create(RecordInfo header, ByteBuffer buff) {
		return new LiveDataRequest(buff);
	}
}
