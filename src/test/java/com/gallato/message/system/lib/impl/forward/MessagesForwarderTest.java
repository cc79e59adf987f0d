/*
 * Checks that a MessagesForwarder forwards everything until its first refresh. After a refresh it
 * forwards only messages whose device and time fall inside one of the intervals attached by the
 * latest refresh. For a Message, the first time decides; the last time is tried only when the
 * first time is outside, and a missing first time is never forwarded.
 */
package com.gallato.message.system.lib.impl.forward;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallato.data.lib.api.device.DevicesPerServerMessage;
import com.gallato.data.lib.api.device.DevicesPerServerMessage.EventTrackingDevice;
import com.gallato.data.lib.api.device.Message;
import java.util.List;
import org.junit.jupiter.api.Test;

class MessagesForwarderTest {

	/**
	 * Device 1 gets two intervals, 100 to 200 and 300 to 400, and device 2 gets one, 50 to 60; the
	 * checks at 100, 200 and 400 show that both bounds are inclusive.
	 */
	private static MessagesForwarder refreshed() {
		MessagesForwarder forwarder = new MessagesForwarder();
		forwarder.refresh(new DevicesPerServerMessage(List.of(new EventTrackingDevice(1, 100, 200),
				new EventTrackingDevice(1, 300, 400), new EventTrackingDevice(2, 50, 60))));
		return forwarder;
	}

	private static Message position(long device, Long first, Long last) {
		return new Message(device, first, last);
	}

	@Test
	void forwardsOnlyInsideTheAttachedIntervals() {
		assertTrue(new MessagesForwarder().canBeForwarded(7, 0), "before any refresh all is forwarded");
		MessagesForwarder forwarder = refreshed();
		assertTrue(forwarder.canBeForwarded(1, 150));
		assertTrue(forwarder.canBeForwarded(1, 100));
		assertTrue(forwarder.canBeForwarded(1, 200));
		assertTrue(forwarder.canBeForwarded(1, 400), "second interval of the same device");
		assertFalse(forwarder.canBeForwarded(1, 250));
		assertFalse(forwarder.canBeForwarded(1, 201));
		assertTrue(forwarder.canBeForwarded(2, 55));
		assertFalse(forwarder.canBeForwarded(2, 150));
		assertFalse(forwarder.canBeForwarded(3, 150), "unknown device");

		// Only device 2 stays attached, so device 1 loses both of its intervals.
		forwarder.refresh(new DevicesPerServerMessage(List.of(new EventTrackingDevice(2, 50, 60))));
		assertFalse(forwarder.canBeForwarded(1, 150), "a refresh replaces the attachments");
	}

	@Test
	void positionMessageUsesFirstThenLastTime() {
		MessagesForwarder forwarder = refreshed();
		assertTrue(forwarder.canBeForwarded(position(1, 150L, null)));
		assertFalse(forwarder.canBeForwarded(position(1, null, 150L)), "no first time is never forwarded");
		// The first time 50 is outside every interval of device 1, so the last time 150 decides.
		assertTrue(forwarder.canBeForwarded(position(1, 50L, 150L)), "first out, last in");
		assertFalse(forwarder.canBeForwarded(position(1, 50L, null)));
		assertFalse(forwarder.canBeForwarded(position(1, 50L, 250L)));
	}
}
