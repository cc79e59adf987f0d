/*
 * Callback through which a race subscription hands a client each competitor's positions, snapped
 * positions and control passing lists, each call keyed by the race and the competitor's id.
 */
package com.gallato.subscription.lib.api.competitor;

import com.gallato.model.lib.api.data.IControlPassing;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionSnapped;
import com.gallato.model.lib.api.event.IRace;

import java.util.List;
import java.util.UUID;

/**
 * Receives the data of a race's competitors.
 */
public interface ICompetitorDataListener {

	void gotCompetitorPosition(IRace race, UUID competitorId, IPosition position);

	void gotCompetitorSnappedPosition(IRace race, UUID competitorId, IPositionSnapped position);

	void gotControlPassings(IRace race, UUID competitorId, List<IControlPassing> passings);
}
