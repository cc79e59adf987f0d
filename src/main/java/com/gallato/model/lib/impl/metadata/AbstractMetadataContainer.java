/*
 * Base for model objects that carry an id, a name and optional metadata, and that write these to a
 * ByteBuffer and read them back. Subclasses call super.serialize first and add super.getSize to
 * their own size, so these fields always lead the bytes.
 */
package com.gallato.model.lib.impl.metadata;

import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A model object with an id, a name and metadata. Serialized as the id, the name and the
 * metadata text (null when it has none).
 */
public abstract class AbstractMetadataContainer {
	protected UUID id;
	protected String name;
	protected DefaultMetadata metadata;

	protected AbstractMetadataContainer(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	protected AbstractMetadataContainer(ByteBuffer byteBuffer) {
		id = SerializationHelper.getUUID(byteBuffer);
		name = SerializationHelper.getString(byteBuffer);
		String text = SerializationHelper.getString(byteBuffer);
		// A null text leaves metadata null, matching the null that text() writes when there is
		// none.
		metadata = text == null ? null : new DefaultMetadata(text);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The existing metadata object is changed, not replaced, so a container that shares it through
	 * copy sees the new text too.
	 */
	public void setMetadata(String text) {
		if (metadata == null) {
			metadata = new DefaultMetadata(text);
		} else {
			metadata.setMetadata(text);
		}
	}

	private String text() {
		return metadata == null ? null : metadata.getText();
	}

	public int getSize() {
		// The 16 bytes hold the id, a UUID being 128 bits.
		return 16 + SerializationHelper.getStringSize(name) + SerializationHelper.getStringSize(text());
	}

	public void serialize(ByteBuffer byteBuffer) {
		SerializationHelper.putUUID(byteBuffer, id);
		SerializationHelper.putString(byteBuffer, name);
		SerializationHelper.putString(byteBuffer, text());
	}

	@Override
	public String toString() {
		return name;
	}
}
