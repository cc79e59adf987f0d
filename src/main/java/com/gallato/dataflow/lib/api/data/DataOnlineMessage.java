package com.gallato.dataflow.lib.api.data;

import com.gallato.data.lib.api.dataserver.IData;

import java.util.UUID;

/**
 * An online message (data type 50): a kind, the object it is about, and a text or a blob. Its
 * kinds are their own numbers, e.g. 18 live control positions, 33, 34 and 35 control updated,
 * created and destroyed.
 */
public class DataOnlineMessage implements IData {
	private final long timestamp;
	private final int kind;
	private final UUID objectId;
	private final UUID relatedId;
	private final String text;
	private final byte[] blob;

	/**
	 * @param relatedId a second object the message is about, or null
	 */
	public DataOnlineMessage(long timestamp, int kind, UUID objectId, UUID relatedId, String text, byte[] blob) {
		this.timestamp = timestamp;
		this.kind = kind;
		this.objectId = objectId;
		this.relatedId = relatedId;
		this.text = text;
		this.blob = blob;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getKind() {
		return kind;
	}

	public UUID getObjectId() {
		return objectId;
	}

	UUID getRelatedId() {
		return relatedId;
	}

	public String getText() {
		return text;
	}

	public byte[] getBlob() {
		return blob;
	}
}
