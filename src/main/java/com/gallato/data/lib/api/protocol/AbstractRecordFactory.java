package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;

import java.nio.ByteBuffer;

/**
 * Builds the records that a socket receives from their header and payload.
 */
public abstract class AbstractRecordFactory {

	/**
	 * @return the record, or null if the factory does not know the header's id
	 */
	public abstract IRecord fromBuffer(RecordInfo header, ByteBuffer buff);
}
