package com.gallato.dataflow.lib.prov.stored.tcp;

/**
 * Would hear the competitor ids of some classes; no provider answers that request yet.
 */
public interface ICompetitorIdsCallback {
}
