/*
 * A named series listing its races in the order added, each race at most once; copy takes over
 * name and metadata but leaves the race list untouched.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.event.IRaceSerie;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A series of races.
 */
public class RaceSerie extends AbstractMetadataContainer implements IRaceSerie {
	final List<Race> races = new ArrayList<Race>();

	public RaceSerie(UUID id, String name) {
		super(id, name);
	}

	void addRace(Race race) {
		if (!races.contains(race)) {
			races.add(race);
		}
	}

	public void copy(RaceSerie other) {
		name = other.name;
		metadata = other.metadata;
	}
}
