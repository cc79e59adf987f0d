package com.gallato.dataflow.lib.api.data;

import com.gallato.data.lib.api.dataserver.IData;
import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Turns data into the bytes that live listeners receive.
 */
public final class DataHelper {

	private DataHelper() {
	}

	/**
	 * Writes the data big-endian (ByteBuffer's default). A UUID takes 16 bytes, most significant
	 * long first, and a null UUID is 16 zero bytes. A payload is the rest of the bytes, none when
	 * null.
	 * <ul>
	 * <li>DataSequenceTimeBytes: long sequence, long time, payload.</li>
	 * <li>DataLatestBytes: UUID id, long time, payload.</li>
	 * <li>DataOnlineMessage: long timestamp, int kind, UUID objectId, UUID relatedId, int text
	 * length then the text's UTF-8 bytes, int blob length then the blob; a null text or blob has
	 * length -1 and no bytes.</li>
	 * </ul>
	 *
	 * @throws IllegalArgumentException for another kind of data
	 */
	public static byte[] dataToBytes(IData data) {
		ByteBuffer buf;
		if (data instanceof DataSequenceTimeBytes) {
			DataSequenceTimeBytes d = (DataSequenceTimeBytes) data;
			buf = ByteBuffer.allocate(16 + length(d.getBytes()));
			buf.putLong(d.getSequence()).putLong(d.getTime());
			put(buf, d.getBytes());
		} else if (data instanceof DataLatestBytes) {
			DataLatestBytes d = (DataLatestBytes) data;
			buf = ByteBuffer.allocate(24 + length(d.getBytes()));
			put(buf, d.getId());
			buf.putLong(d.getTime());
			put(buf, d.getBytes());
		} else if (data instanceof DataOnlineMessage) {
			DataOnlineMessage d = (DataOnlineMessage) data;
			byte[] text = d.getText() == null ? null : d.getText().getBytes(StandardCharsets.UTF_8);
			buf = ByteBuffer.allocate(52 + length(text) + length(d.getBlob()));
			buf.putLong(d.getTimestamp()).putInt(d.getKind());
			put(buf, d.getObjectId());
			put(buf, d.getRelatedId());
			buf.putInt(text == null ? -1 : text.length);
			put(buf, text);
			buf.putInt(d.getBlob() == null ? -1 : d.getBlob().length);
			put(buf, d.getBlob());
		} else {
			throw new IllegalArgumentException("No byte form for " + data);
		}
		return buf.array();
	}

	private static int length(byte[] bytes) {
		return bytes == null ? 0 : bytes.length;
	}

	private static void put(ByteBuffer buf, byte[] bytes) {
		if (bytes != null) {
			buf.put(bytes);
		}
	}

	private static void put(ByteBuffer buf, UUID id) {
		buf.putLong(id == null ? 0 : id.getMostSignificantBits()).putLong(id == null ? 0 : id.getLeastSignificantBits());
	}
}
