package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.Race;

import java.nio.ByteBuffer;

/**
 * Answers a GetRace: the event and the race as their serialize methods write them, nothing when
 * the race is not known. Read back, the race belongs to the event.
 */
public class PutRace extends AbstractStoredRecord {
	public static final int ID = 0x20d00000;

	private final Event event;
	private final Race race;

	public PutRace(int refNum, Event event, Race race) {
		super(ID, refNum);
		this.event = event;
		this.race = race;
	}

	public PutRace(ByteBuffer buff) {
		super(ID, buff.getInt());
		event = buff.hasRemaining() ? new Event(buff) : null;
		race = event != null ? new Race(buff) : null;
		if (race != null) {
			race.setEvent(event);
		}
	}

	public IEvent getEvent() {
		return event;
	}

	public IRace getRace() {
		return race;
	}

	@Override
	protected int getSize() {
		return race == null ? 0 : event.getSize() + race.getSize();
	}

	@Override
	protected void write(ByteBuffer buffer) {
		if (race != null) {
			event.serialize(buffer);
			race.serialize(buffer);
		}
	}
}
