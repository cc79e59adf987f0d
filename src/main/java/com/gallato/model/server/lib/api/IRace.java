package com.gallato.model.server.lib.api;

/**
 * A race of the server model.
 */
public interface IRace {
}
