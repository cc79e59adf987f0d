/*
 * Feeds control data to the subscription library's control receivers and checks what a recording
 * listener gets. Races come from subscription/race.txt, with their event and race ids changed and
 * extra parameters set. ControlPositionReceiver.setup gives the controller that turns type 26
 * records into item positions and sends parameter positions as static information. Got, Status,
 * race and closedPort are reused by WebSocketConnectionTest with the same ids and START.
 */
package com.gallato.subscription.lib.impl.control;

import static org.junit.jupiter.api.Assertions.*;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.data.*;
import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.event.*;
import com.gallato.model.lib.api.map.*;
import com.gallato.model.lib.impl.data.Position;
import com.gallato.model.lib.impl.map.*;
import com.gallato.subscription.lib.api.SubscriptionLocator;
import com.gallato.subscription.lib.api.map.*;
import com.gallato.subscription.lib.impl.IInternalStatusListener;
import com.gallato.subscription.lib.impl.io.IUserMessage.UserMessageType;
import com.gallato.subscription.lib.impl.io.controllers.SequenceTypeController;
import com.gallato.util.lib.api.UtilLocator;
import com.gallato.util.lib.api.programparameters.IParameterSet;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.Test;

public class ControlReceiversTest {
	/**
	 * Got prints the last digit of each id to tell items apart, so A1 shows as 1, A2 as 2 and BUOY
	 * as 9.
	 */
	public static final UUID A1 = id("17", 1), A2 = id("17", 2), GATE = id("27", 1), MARK = id("37", 1), BUOY = id("17", 9);
	/** Event start of the races below; their tracking starts an hour later. */
	public static final long START = 1714550400000L;

	private static UUID id(String head, int n) {
		return UUID.fromString(head + "000000-0000-0000-0000-00000000000" + n);
	}

	/** Keeps positions as "last digit of the item, time from START, lon, lat, height, speed, direction". */
	public static class Got implements IPositionedItemPositionListener, IMapItemsListener {
		public final List<String> got = new CopyOnWriteArrayList<>();

		public void gotPositionedItemPosition(IPositionedItem item, IPosition p) {
			// substring(35) keeps the last character of the 36-character UUID, and %.0f rounds
			// height, speed and direction to whole numbers.
			got.add(String.format("%s %d %.2f %.2f %.0f %.0f %.0f", item.getId().toString().substring(35),
					p.getSampleTime() - START, p.getLongitude(), p.getLatitude(), p.getHeight(), p.getSpeed(),
					p.getDirection()));
		}

		/**
		 * Map item callbacks print the timestamp with either the count of positioned items or the
		 * map item id.
		 */
		public void addMapItem(long timestamp, IMapItem mapItem) {
			got.add(timestamp + " " + mapItem.getPositionedItems().size());
		}

		public void updateMapItem(long timestamp, IMapItem mapItem) {
			got.add(timestamp + " " + mapItem.getId());
		}

		public void deleteMapItem(long timestamp, UUID mapItemId) {
			got.add(timestamp + " " + mapItemId);
		}
	}

	public static class Status implements IInternalStatusListener {
		public final List<Float> progress = new CopyOnWriteArrayList<>();
		public final List<String> errors = new CopyOnWriteArrayList<>();
		public final CountDownLatch loaded = new CountDownLatch(1);

		public void progress(IRace race, float value) {
			progress.add(value);
			// Any value of 1 or more counts as loaded and releases the latch; later calls leave it
			// at zero.
			if (value >= 1) {
				loaded.countDown();
			}
		}

		public void error(String message, UserMessageType type) {
			errors.add(message);
		}
	}

	/** The race of subscription/race.txt, its event and race ids ending in n, with more parameters. */
	public static IRace race(int n, String... parameters) throws Exception {
		IParameterSet set = UtilLocator.createParamerSet(null, Got.class.getResource("/subscription/race.txt").toURI());
		set.setParameter("EventID", "e7000000-0000-0000-0000-00000000000" + n);
		set.setParameter("RaceID", "a7000000-0000-0000-0000-00000000000" + n);
		// Extra parameters come as name, value pairs; with an odd count, parameters[i + 1] reads
		// past the end of the array and throws.
		for (int i = 0; i < parameters.length; i += 2) {
			set.setParameter(parameters[i], parameters[i + 1]);
		}
		// The token is null, and the parameter set is passed directly instead of a URI.
		return ModelLocator.getEventFactory().createRace(null, set);
	}

	public static URI closedPort() throws Exception {
		// The socket takes a free loopback port and is closed at the end of the try, so the
		// returned URI names a port with nothing listening, for connections that must fail.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return URI.create("ws://127.0.0.1:" + socket.getLocalPort());
		}
	}

	private static SequenceTypeController setup(IRace race, Got listener) {
		return (SequenceTypeController) ControlPositionReceiver.setup(race.getEvent(), race, listener, 0, 1);
	}

	private static byte[] mark(double lat) {
		MapItem mark = new MapItem(MARK, "Mark", "M");
		// The buoy is a static positioned item at the given latitude and longitude 2.0; the
		// serialized map item becomes the blob of a message.
		mark.addPostionedItem(new PositionedItem(BUOY, "Buoy", true, lat, 2.0, 0));
		ByteBuffer buffer = ByteBuffer.allocate(mark.getSize());
		mark.serialize(buffer);
		return buffer.array();
	}

	private static DataOnlineMessage message(int kind, UUID id, String text, byte[] blob) {
		// The kind is passed twice and reaches the map item callbacks as their timestamp, which is
		// why the expected strings begin with 34, 33 and 35.
		return new DataOnlineMessage(kind, kind, id, null, text, blob);
	}

	@Test
	void controlsAreCreatedUpdatedDeletedAndPositioned() throws Exception {
		IRace race = race(4);
		Got positions = new Got();
		// The subscription to a port with nothing listening comes first, and its output is then
		// cleared, so only the receiver's calls below are compared.
		SubscriptionLocator.getSusbcriberFactory().subscribeRace(null, closedPort(), race, positions, null, new Status());
		positions.got.clear();
		ControlsReceiver receiver = new ControlsReceiver(race.getEvent());
		receiver.addListener(positions);
		// A three-byte blob adds nothing. The next message adds the mark with its one positioned
		// item and sends the buoy's two static positions, at START and at tracking start an hour
		// later.
		receiver.onlineMessage(message(34, MARK, null, new byte[3]));
		receiver.onlineMessage(message(34, MARK, null, mark(41.0)));
		// The text reads time#id;x;lon;lat;a;b, here the buoy one minute after START at 2.5, 41.5.
		receiver.onlineMessage(message(18, race.getId(), (START + 60000) + "#" + BUOY + ";x;2.5;41.5;a;b", null));
		// An update with the same mark reports only the update. When the latitude changes, the
		// buoy's static positions are sent again before it.
		receiver.onlineMessage(message(33, MARK, null, mark(41.0)));
		receiver.onlineMessage(message(33, MARK, null, mark(42.0)));
		receiver.onlineMessage(message(35, MARK, null, null));
		assertNull(race.getEvent().getMapItem(MARK));
		// The entry for A2 gives a position while the short entry after it adds nothing; the next
		// message, at time 0, adds nothing either.
		receiver.onlineMessage(message(18, race.getId(), (START + 60000) + "#" + A2 + ";x;2.5;41.5;a;b#short;entry", null));
		receiver.onlineMessage(message(18, race.getId(), "0#" + A2 + ";x;2.5;41.5;a;b", null));
		assertEquals(List.of("34 1", "9 0 2.00 41.00 0 0 0", "9 3600000 2.00 41.00 0 0 0", "9 60000 2.50 41.50 0 0 0", "33 " + MARK,
				"9 0 2.00 42.00 0 0 0", "9 3600000 2.00 42.00 0 0 0", "33 " + MARK, "35 " + MARK,
				"2 60000 2.50 41.50 0 0 0"), positions.got);
	}

	@Test
	void recordsOfType26BecomePositionsOfTheirItem() throws Exception {
		IRace race = race(1);
		Got listener = new Got();
		SequenceTypeController controller = setup(race, listener);
		// The descriptor carries the event id, the race id and record type 26.
		assertEquals(new TypeDescriptor(race.getEvent().getId(), race.getId(), 26), controller.getDescriptor());
		Position p = new Position(0, 2.25, 41.45, 3, 90, 5, 0);
		// by positioned item, by map item and order, order past the items, unknown id
		for (UUID id : List.of(A2, GATE, GATE, UUID.randomUUID())) {
			// The order and the time offset both equal the count of positions so far. A2 gives the
			// position at 0, and GATE with order 1 gives an item ending in 2 at 1. The second
			// GATE, now with order 2, and the random id add nothing.
			int order = listener.got.size();
			controller.sequenceData(new ControlPositionWithDimensions(1, START + order, id, order, p).toData());
		}
		assertEquals(List.of("2 0 2.25 41.45 3 5 90", "2 1 2.25 41.45 3 5 90"), listener.got);
	}

	@Test
	void staticInformationGivesTheParameterPositions() throws Exception {
		// Item 1 is reported at START and at tracking start, while item 2 is reported only at
		// tracking start.
		List<String> all = List.of("1 0 2.10 41.30 0 0 0", "1 3600000 2.10 41.30 0 0 0", "2 3600000 2.20 41.40 0 0 0");
		Got listener = new Got();
		setup(race(2), listener).sendStaticInformation();
		assertEquals(all, listener.got);

		// an orienteering race takes the static information only, an uninitialized one has no tracking start
		listener.got.clear();
		// The EventType id and Initialized=false give a race that sends only the first static
		// position and drops the later record.
		SequenceTypeController controller = setup(race(3, "EventType", "00000000-0000-0000-0000-000000000002",
				"Initialized", "false"), listener);
		controller.sendStaticInformation();
		controller.sequenceData(new ControlPositionWithDimensions(1, START, A2, 0, new Position(0, 1, 1, 0, 0, 0, 0)).toData());
		assertEquals(all.subList(0, 1), listener.got);
	}
}
