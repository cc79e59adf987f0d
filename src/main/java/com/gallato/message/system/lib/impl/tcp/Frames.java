package com.gallato.message.system.lib.impl.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.message.system.lib.api.common.Utils;
import com.gallato.util.lib.api.autolog.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes and reads frames: a RecordInfo header (id and payload length, big-endian ints) and the
 * payload.
 */
public final class Frames {
	private static final Logger LOGGER = Logger.getLogger(Frames.class);

	private Frames() {
	}

	public static byte[] toBytes(IRecord record) {
		IRecordHeader header = record.getHeader();
		ByteBuffer buffer = ByteBuffer.allocate(RecordInfo.SIZE + header.getLength());
		buffer.putInt(header.getId()).putInt(header.getLength());
		record.serialize(buffer);
		return buffer.array();
	}

	/**
	 * Reads one whole frame. An Ack is built here, any other record by the factory.
	 *
	 * @return the record, or null (logged) for an id the factory does not know
	 */
	public static IRecord read(DataInputStream in, AbstractRecordFactory factory) throws IOException {
		RecordInfo header = new RecordInfo(in.readInt(), in.readInt());
		byte[] payload = new byte[header.getLength()];
		in.readFully(payload);
		ByteBuffer buffer = ByteBuffer.wrap(payload);
		IRecord record = header.getId() == Ack.ID ? new Ack(buffer) : factory.fromBuffer(header, buffer);
		if (record == null) {
			LOGGER.error(Utils.getUnknownRecordMessage(header));
		}
		return record;
	}
}
