package com.gallato.data.lib.api;

import java.nio.ByteBuffer;

/**
 * A record of the message system: a header and a payload.
 */
public interface IRecord {

	IRecordHeader getHeader();

	/** Writes the payload, getHeader().getLength() bytes. */
	void serialize(ByteBuffer buffer);
}
