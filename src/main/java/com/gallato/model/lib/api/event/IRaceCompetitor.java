/*
 * Links one competitor to one race, with the entry's metadata and named properties, and writes
 * itself into a byte buffer.
 */
package com.gallato.model.lib.api.event;

import com.gallato.model.lib.api.metadata.IMetadata;

import java.nio.ByteBuffer;

/**
 * A competitor's entry in one race.
 */
public interface IRaceCompetitor {

	ICompetitor getCompetitor();

	IRace getRace();

	IMetadata getMetadata();

	Object getProperty(String name);

	int getSize();

	void serialize(ByteBuffer byteBuffer);
}
