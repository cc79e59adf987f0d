/*
 * A named team; copy takes over another team's name and metadata and keeps its own id.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.event.ITeam;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.util.UUID;

/**
 * A team of competitors.
 */
public class Team extends AbstractMetadataContainer implements ITeam {

	public Team(UUID id, String name) {
		super(id, name);
	}

	public void copy(Team other) {
		name = other.name;
		metadata = other.metadata;
	}
}
