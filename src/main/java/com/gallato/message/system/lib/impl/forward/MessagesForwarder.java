/*
 * Decides whether a device message may be forwarded, based on the tracking windows from the last
 * DevicesPerServerMessage. refresh replaces the whole table. Both canBeForwarded overloads read it
 * under the same lock, so a check never sees a half-built table.
 */
package com.gallato.message.system.lib.impl.forward;

import com.gallato.data.lib.api.device.AbstractPositionMessage;
import com.gallato.data.lib.api.device.DevicesPerServerMessage;
import com.gallato.message.system.lib.api.forward.IMessagesForwarder;
import com.gallato.util.lib.api.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesForwarder implements IMessagesForwarder {

	/**
	 * Maps tracking device id to its list of [start, end] windows; it stays null until the first
	 * refresh.
	 */
	private Map<Long, List<Pair<Long, Long>>> attachments;

	@Override
	public synchronized void refresh(DevicesPerServerMessage msg) {
		attachments = new HashMap<>();
		for (DevicesPerServerMessage.EventTrackingDevice trd : msg.getDevicesPerServer()) {
			// A device listed several times keeps all its windows rather than only the last one.
			attachments.computeIfAbsent(trd.getTrackingDeviceId(), k -> new ArrayList<>());
			attachments.get(trd.getTrackingDeviceId()).add(new Pair<>(trd.getStartTime(), trd.getEndTime()));
		}
	}

	@Override
	public synchronized boolean canBeForwarded(long trackingDeviceId, long timeStamp) {
		if (attachments == null) {
			// Before any refresh, every message is allowed through.
			return true;
		}

		List<Pair<Long, Long>> tracks = attachments.get(trackingDeviceId);
		if (tracks != null) {
			for (Pair<Long, Long> p : tracks) {
				// Both bounds are inclusive: with window (100, 200), timestamps 100 and 200 pass
				// and 201 does not.
				if (p.first() <= timeStamp && p.second() >= timeStamp) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public synchronized boolean canBeForwarded(AbstractPositionMessage position) {
		Long first = position.getFirstPositionTime();
		// A null first time rejects the message outright; the last time is only checked when the
		// first time falls outside every window.
		if (first != null) {
			if (canBeForwarded(position.getDeviceId(), first)) {
				return true;
			}
			Long last = position.getLastPositionTime();
			if (last != null) {
				return canBeForwarded(position.getDeviceId(), last);
			}
		}

		return false;
	}

}
