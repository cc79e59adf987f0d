package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;

/**
 * Hears a race asked for and its event; both null when the server does not know the race.
 */
public interface IRaceCallback {

	void setRace(IEvent event, IRace race);
}
