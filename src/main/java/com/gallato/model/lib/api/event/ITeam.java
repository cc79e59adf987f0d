package com.gallato.model.lib.api.event;

import java.util.UUID;

/**
 * A team of competitors.
 */
public interface ITeam {

	UUID getId();
}
