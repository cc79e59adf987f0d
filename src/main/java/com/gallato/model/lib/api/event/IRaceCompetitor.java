package com.gallato.model.lib.api.event;

/**
 * A competitor in a race (placeholder until the event model is written).
 */
public interface IRaceCompetitor {
}
