package com.gallato.model.lib.api.event;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A competitor of an event, written to bytes with serialize.
 */
public interface ICompetitor {

	UUID getId();

	int getSize();

	void serialize(ByteBuffer byteBuffer);
}
