/*
 * Returns one event or none: write puts the event's own serialization only when there is one, and
 * the reader takes an empty payload as no event.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.impl.event.Event;

import java.nio.ByteBuffer;

/**
 * Answers a GetEvent: the event as Event.serialize writes it, nothing when it is not known.
 */
public class PutEvent extends AbstractStoredRecord {
	public static final int ID = 0x20c00000;

	private final Event event;

	public PutEvent(int refNum, Event event) {
		super(ID, refNum);
		this.event = event;
	}

	public PutEvent(ByteBuffer buff) {
		// hasRemaining after the refNum tells the two cases apart, so the buffer must end where
		// the payload ends.
		this(buff.getInt(), buff.hasRemaining() ? new Event(buff) : null);
	}

	public IEvent getEvent() {
		return event;
	}

	@Override
	protected int getSize() {
		return event == null ? 0 : event.getSize();
	}

	@Override
	protected void write(ByteBuffer buffer) {
		if (event != null) {
			event.serialize(buffer);
		}
	}
}
