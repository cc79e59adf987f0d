package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.model.lib.api.event.IEvent;

/**
 * Hears an event asked for; null when the server does not know it.
 */
public interface IEventCallback {

	void setEvent(IEvent event);
}
