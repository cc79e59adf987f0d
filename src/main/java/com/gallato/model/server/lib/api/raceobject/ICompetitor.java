package com.gallato.model.server.lib.api.raceobject;

/**
 * A competitor of the server model.
 */
public interface ICompetitor {
}
