package com.gallato.model.lib.api.event;

import java.util.UUID;

/**
 * A series of races.
 */
public interface IRaceSerie {

	UUID getId();
}
