package com.gallato.model.lib.api.event;

import java.util.UUID;

/**
 * A class of competitors.
 */
public interface ICompetitorClass {

	UUID getId();
}
