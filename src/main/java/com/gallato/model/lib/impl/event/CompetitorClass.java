/*
 * A named class of competitors with a short name; copy takes over another class's name, short name
 * and metadata and keeps its own id.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.event.ICompetitorClass;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.util.UUID;

/**
 * A class of competitors, with a name and a short name.
 */
public class CompetitorClass extends AbstractMetadataContainer implements ICompetitorClass {
	private String shortName;

	public CompetitorClass(UUID id, String name, String shortName) {
		super(id, name);
		this.shortName = shortName;
	}

	public void copy(CompetitorClass other) {
		name = other.name;
		shortName = other.shortName;
		metadata = other.metadata;
	}
}
