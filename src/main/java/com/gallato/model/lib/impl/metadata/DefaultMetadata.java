package com.gallato.model.lib.impl.metadata;

import com.gallato.model.lib.api.metadata.IMetadata;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * Metadata text, a JSON object such as {"sailNumber":"ESP 12"}; null or empty for none.
 * Serialized as one string.
 */
public class DefaultMetadata implements IMetadata {
	private String text;

	public DefaultMetadata(String text) {
		this.text = text;
	}

	public DefaultMetadata(ByteBuffer byteBuffer) {
		this(SerializationHelper.getString(byteBuffer));
	}

	public String getText() {
		return text;
	}

	public void setMetadata(String text) {
		this.text = text;
	}

	/** Null for no text or no such property. */
	public Object getProperty(String name) {
		return text == null || text.isBlank() ? null : new JSONObject(text).opt(name);
	}

	public int getSize() {
		return SerializationHelper.getStringSize(text);
	}

	public void serialize(ByteBuffer byteBuffer) {
		SerializationHelper.putString(byteBuffer, text);
	}
}
