package com.gallato.subscription.lib.impl.io.controllers;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.subscription.lib.impl.io.receivers.ISequenceDataReceiver;

/**
 * Controls a sequence-time type over a time window: hands its entries to the receiver, flagged
 * live from the live time on. A controller for static information only hands none.
 */
public class SequenceTypeController extends TypeController {
	private final ISequenceDataReceiver receiver;
	private final long fromTime;
	private final long toTime;
	private final long liveTime;
	private final boolean onlyStatic;

	public SequenceTypeController(TypeDescriptor descriptor, ISequenceDataReceiver receiver, long fromTime, long toTime,
			long liveTime, boolean onlyStatic) {
		super(descriptor);
		this.receiver = receiver;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.liveTime = liveTime;
		this.onlyStatic = onlyStatic;
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void sendStaticInformation() {
		receiver.sendStaticInformation();
	}

	public void sequenceData(DataSequenceTimeBytes data) {
		if (!onlyStatic) {
			receiver.sequenceData(getDescriptor().getType(), data, data.getTime() >= liveTime);
		}
	}
}
