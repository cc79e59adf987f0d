package com.gallato.model.server.lib.api.raceobject;

/**
 * A map item (such as a control) of the server model.
 */
public interface IMapItem {
}
