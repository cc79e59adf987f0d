/*
 * Drives WebSocketConnection through WebSocketDataServerStub, which replays a dump file, and also
 * calls its onMessage directly, using the races and listeners of ControlReceiversTest. Dump lines
 * and binary frames are built here by hand, so the helpers fix their layouts. A dump line holds
 * the hex type, the sample time, a sequence number or object id, the event and race ids and the
 * hex payload. A frame record starts with its int type. Further tests check how LoadingProgress
 * weighs and tracks types and how ReconnectionPolicy spaces its retries.
 */
package com.gallato.subscription.lib.impl.ws;

import static com.gallato.subscription.lib.impl.control.ControlReceiversTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.data.*;
import com.gallato.model.lib.api.data.*;
import com.gallato.model.lib.api.event.*;
import com.gallato.model.lib.impl.data.Position;
import com.gallato.stubs.WebSocketDataServerStub;
import com.gallato.subscription.lib.api.SubscriptionLocator;
import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;
import com.gallato.subscription.lib.impl.Subscriptions;
import com.gallato.subscription.lib.impl.control.ControlPositionReceiver;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;
import io.vertx.core.http.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebSocketConnectionTest {
	/**
	 * Shared position: the listeners print its latitude 41.45, and Got prints height 3, speed 5
	 * and direction 90.
	 */
	private static final Position P = new Position(0, 2.25, 41.45, 3, 90, 5, 0);

	/**
	 * Dump times are written in UTC with milliseconds.
	 */
	private static final DateTimeFormatter DUMP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

	/** A dump line of a record of the race sampled at time, with its sequence number or object id. */
	private static String line(long time, int type, Object key, IRace race, byte[] payload) {
		return "0 " + Integer.toHexString(type) + " " + DUMP_TIME.format(Instant.ofEpochMilli(time)) + " " + key + " "
				+ race.getEvent().getId() + " " + race.getId() + " " + HexFormat.of().formatHex(payload);
	}

	private static String line(String clock, int type, UUID id, IRace race) {
		// Type 26 gets a record with dimensions and order 1, and any other type a plain control
		// position; the line's time is the given clock on 2024-05-01 UTC, and its key is 1.
		ControlPosition record = type == 26 ? new ControlPositionWithDimensions(1, 0, id, 1, P) : new ControlPosition(1, 0, id, 0, P);
		return line(Instant.parse("2024-05-01T" + clock + "Z").toEpochMilli(), type, 1, race, record.toData().getBytes());
	}

	/** A competitor position of A1 (18, 25) or one snapped at 12.5 along the route (19, 27). */
	private static byte[] position(int type) {
		// Layout: A1 as two longs, then P, then the distance 12.5 for snapped types; the array is
		// cut to the bytes actually written.
		ByteBuffer payload = uuid(ByteBuffer.allocate(48), A1);
		P.serialize(payload);
		return Arrays.copyOf(type == 19 || type == 27 ? payload.putDouble(12.5).array() : payload.array(), payload.position());
	}

	/** Keeps competitor data as "competitor, time, latitude (distance, control passed)". */
	static class Data implements ICompetitorDataListener {
		final List<String> data = new CopyOnWriteArrayList<>();

		public void gotCompetitorPosition(IRace r, UUID id, IPosition p) {
			data.add(id + " " + p.getSampleTime() + " " + p.getLatitude());
		}

		public void gotCompetitorSnappedPosition(IRace r, UUID id, IPositionSnapped p) {
			data.add(id + " " + p.getSampleTime() + " " + p.getM());
		}

		public void gotControlPassings(IRace r, UUID id, List<IControlPassing> passings) {
			data.add(id + " " + passings.get(0).getTime() + " " + passings.get(0).getControl().getId());
		}
	}

	private static ByteBuffer uuid(ByteBuffer frame, UUID id) {
		// A UUID is written as its high and then its low 64 bits, 16 bytes in all.
		return frame.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
	}

	private static ByteBuffer record(ByteBuffer frame, int type, long time, UUID id) {
		// A record header holds the int type, the long 1, the long sample time and then the id.
		return uuid(frame.putInt(type).putLong(1).putLong(time), id);
	}

	private static Map<Integer, Float> weights(LoadingProgress progress, EventType eventType, Integer... types) {
		// calculateWeights sets the weights of the listed types for the event type, and they are
		// collected into a map keyed by type.
		progress.calculateWeights(List.of(types), eventType);
		Map<Integer, Float> weights = new TreeMap<>();
		progress.dataTypes.forEach((type, loaded) -> weights.put(type, loaded.getWeight()));
		return weights;
	}

	@Test
	void aRaceSubscriptionFollowsControlsAndCompetitorsFromTheStandIn(@TempDir Path dir) throws Exception {
		IRace sailing = race(5), routeSport = race(8, "EventType", "00000000-0000-0000-0000-000000000003");
		Path dump = dir.resolve("dump.txt");
		// The dump starts connected and holds control records of the sailing race at 09:10 and
		// 12:00:01, a type 20 record of A1 at 09:20, and a control record of race 6, which is
		// never subscribed.
		List<String> lines = new ArrayList<>(List.of("0 connected", line("09:10:00.000", 26, GATE, sailing),
				line("09:20:00.000", 20, A1, sailing), line("12:00:01.000", 26, GATE, sailing), line("09:30:00.000", 26, GATE, race(6))));
		// t is 90 minutes after START, half an hour into tracking; each record's time is t plus
		// its type.
		long t = START + 5400000;
		// The passing payload is the short 24, the GATE id and the passing time t + 50, 26 bytes
		// in all, and both races get the same records.
		ByteBuffer passing = uuid(ByteBuffer.allocate(26).putShort((short) 24), GATE).putLong(t + 50);
		for (IRace race : List.of(sailing, routeSport)) {
			for (int type : new int[] {18, 25, 19, 27}) {
				lines.add(line(t + type, type, 1, race, position(type)));
			}
			lines.add(line(t + 34, 34, A1, race, passing.array()));
		}
		Files.write(dump, lines);
		HttpServer server = WebSocketDataServerStub.start(dump, 0);
		try {
			// Expected for each race: positions at t + 18 and t + 25 with latitude 41.45, snapped
			// positions at t + 19 and t + 27 with distance 12.5, and the GATE passing at t + 50.
			List<String> all = List.of(A1 + " " + (t + 18) + " 41.45", A1 + " " + (t + 19) + " 12.5", A1 + " " + (t + 25) + " 41.45",
					A1 + " " + (t + 27) + " 12.5", A1 + " " + (t + 50) + " " + GATE);
			for (IRace race : List.of(sailing, routeSport)) {
				Got got = new Got();
				Data data = new Data();
				Status status = new Status();
				SubscriptionLocator.getSusbcriberFactory().subscribeRace(null, URI.create("ws://127.0.0.1:" + server.actualPort()),
						race, got, data, status);
				assertTrue(status.loaded.await(5, TimeUnit.SECONDS), race.getEvent().getEventType().toString());
				// The data are sorted so the check does not depend on the order of arrival, and
				// all five must be in before the load completes.
				assertEquals(all, data.data.stream().sorted().toList(), "every type has ended before the load");
				// Only the last progress report may reach 1.
				assertTrue(status.progress.subList(0, status.progress.size() - 1).stream().allMatch(p -> p < 1));
				// The records of 12:00:01 and of race 6 are not in the expected list; only the
				// sailing race has its control output checked.
				if (race == sailing) {
					// the three static positions, then those of the window
					assertEquals(List.of("1 4800000 2.25 41.45 3 5 90", "2 4200000 2.25 41.45 3 5 90"), got.got.subList(3, got.got.size()));
				}
			}
		} finally {
			server.close();
		}
	}

	@Test
	void aReconnectionResendsNothingAlreadyLoaded(@TempDir Path dir) throws Exception {
		// The tracking window runs from an hour before now to an hour after, so the dumped records
		// fall inside it.
		long now = System.currentTimeMillis();
		IRace race = race(9, "RaceTrackingStartTime", Instant.ofEpochMilli(now - 3600000).toString(), "RaceTrackingEndTime",
				Instant.ofEpochMilli(now + 3600000).toString());
		Path dump = dir.resolve("dump.txt");
		// The keys 1, 2 and later 3 are the sequence numbers of the A1 positions.
		List<String> lines = new ArrayList<>(List.of("0 connected", line(now - 3000, 26, 1, race,
				new ControlPositionWithDimensions(1, 0, A2, 0, P).toData().getBytes())));
		lines.add(line(now - 2000, 18, 1, race, position(18)));
		lines.add(line(now - 1000, 18, 2, race, position(18)));
		Files.write(dump, lines);
		HttpServer server = WebSocketDataServerStub.start(dump, 0);
		List<Socket> connections = new CopyOnWriteArrayList<>();
		// Closing the proxy at the end makes accept throw, which ends the accepting thread.
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// a proxy to the stand-in whose connections can be dropped without a close frame
			new Thread(() -> {
				try {
					while (true) {
						// Each accepted client gets its own connection to the server, piped both
						// ways, and both sockets are kept so the test can cut them.
						Socket client = proxy.accept(), stub = new Socket(InetAddress.getLoopbackAddress(), server.actualPort());
						connections.addAll(List.of(client, stub));
						pipe(client, stub);
						pipe(stub, client);
					}
				} catch (IOException e) {
					// the proxy is closed
				}
			}).start();
			Got got = new Got();
			Data data = new Data();
			Status status = new Status();
			SubscriptionLocator.getSusbcriberFactory().subscribeRace(null, URI.create("ws://127.0.0.1:" + proxy.getLocalPort()), race,
					got, data, status);
			assertTrue(status.loaded.await(5, TimeUnit.SECONDS));
			// Snapshot of the control positions from the first load, compared after the
			// reconnection.
			List<String> loaded = List.copyOf(got.got);
			// A third position is appended before the connections are cut, so only a new
			// connection can deliver it.
			lines.add(line(now, 18, 3, race, position(18)));
			Files.write(dump, lines);
			for (Socket connection : connections) {
				connection.close();
			}
			// Waits up to ten seconds for the third position, then 300 ms more so that any repeats
			// would show.
			for (int i = 0; i < 100 && data.data.size() < 3; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(300);
			// Exactly three positions in order: resending the first two after reconnecting would
			// add more.
			assertEquals(List.of(A1 + " " + (now - 2000) + " 41.45", A1 + " " + (now - 1000) + " 41.45", A1 + " " + now + " 41.45"), data.data);
			assertEquals(loaded, got.got);
		} finally {
			server.close();
		}
	}

	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			try {
				// Each direction runs on its own thread until its stream ends or fails.
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// dropped
			}
		}).start();
	}

	@Test
	void framesOfEveryTypeAreDecoded() throws Exception {
		IRace race = race(7);
		Data data = new Data();
		Subscriptions subscriptions = new Subscriptions();
		subscriptions.addListener(data);
		Got got = new Got();
		Status status = new Status();
		// The connection to a closed port fails and reports one error, which is checked; the frame
		// below is then handed straight to onMessage.
		WebSocketConnection connection = new WebSocketConnection(null, closedPort(), race, status, subscriptions, null);
		connection.start(List.of(ControlPositionReceiver.setup(race.getEvent(), race, got, 0, 0),
				new TypeController(new TypeDescriptor(race.getEvent().getId(), race.getId(), 34))));
		assertEquals(1, status.errors.size());
		got.got.clear();

		// All records go into one frame, in this order: 18, 19 with its distance, 26 with order 0,
		// 34, 35, 36, the control ints, then 18 again.
		ByteBuffer f = ByteBuffer.allocate(1000);
		P.serialize(record(f, 18, 1000, A1));
		P.serialize(record(f, 19, 2000, A1));
		// The 12.5 ends the type 19 record, and putInt(0) is the order of the type 26 record,
		// written before its position.
		P.serialize(record(f.putDouble(12.5), 26, 3000, A2).putInt(0));
		// Type 34 carries A1 as 36 bytes of text, the time 4000, the short 24, GATE and the
		// passing time 4500, which is the time the listener receives.
		uuid(f.putInt(34).put(A1.toString().getBytes()).putLong(4000).putShort((short) 24), GATE).putLong(4500);
		// Types 35 and 36 give no competitor data in the expected list.
		uuid(f.putInt(35).put(GATE.toString().getBytes()).putDouble(5000).putShort((short) 16), A2);
		uuid(f.putInt(36), A2).putDouble(0).putDouble(0).putDouble(0);
		// Control records follow: 100 with 26, 1 and 9; 105 with 26 and the progress 0.5; and 102
		// with 34; together they give the progress checked below.
		f.putInt(100).putInt(26).putInt(1).putInt(9).putInt(105).putInt(26).putFloat(0.5f).putInt(102).putInt(34);
		P.serialize(record(f, 18, 6000, A1));
		connection.onMessage(Arrays.copyOf(f.array(), f.position()), true, null);

		// The type 26 record goes to the control listener instead, with its time shown as an
		// offset from START.
		assertEquals(List.of(A1 + " 1000 41.45", A1 + " 2000 12.5", A1 + " 4500 " + GATE, A1 + " 6000 41.45"), data.data);
		assertEquals(List.of("2 " + (3000 - START) + " 2.25 41.45 3 5 90"), got.got);
		// 26 weighs 20 and is half loaded, 34 weighs 5 and is loaded
		assertEquals(List.of(0.6f), status.progress);
	}

	@Test
	void loadingProgressWeighsTheTypes() {
		// For sailing the listed types weigh 0, 5, 20, 40 or 55; for route sport only 19 has
		// weight, all 100.
		assertEquals(Map.of(101, 0f, 20, 20f, 26, 40f, 34, 5f, 18, 55f, 27, 55f, 104, 0f, 36, 0f),
				weights(new LoadingProgress(), EventType.SAILING, 101, 20, 26, 34, 18, 27, 104, 36));
		assertEquals(Map.of(20, 0f, 26, 0f, 19, 100f), weights(new LoadingProgress(), EventType.ROUTE_SPORT, 20, 26, 19));

		LoadingProgress progress = new LoadingProgress();
		// Trace: with 26 ended and 25 half loaded, 0.6 needs 25 to weigh four times as much as 26,
		// since w + 0.5 * 4w = 0.6 * 5w.
		weights(progress, EventType.SAILING, 26, 25);
		progress.updateProgress(25, 0.5f);
		progress.endSequence(26);
		assertEquals(0.6f, progress.getProgress(), 1e-6);
		// a type added again weighs anew and starts over
		progress.addDataType(25, 20);
		assertEquals(0.5f, progress.getProgress(), 1e-6);

		// Sequences run from 5 to 9 for type 25: 8 is kept, 4 would go back and 10 is past the
		// end, so neither changes it.
		progress.addSequence(25, 5, 9);
		progress.updateSequence(25, 8);
		progress.updateSequence(25, 4);
		progress.updateSequence(25, 10);
		assertEquals(8, progress.getLoadedSequence(25));
	}

	@Test
	void reconnectionWaitsLongerAfterEachFailure() {
		ReconnectionPolicy policy = new ReconnectionPolicy();
		String waits = "";
		// Eight failures: the first retry is immediate, then the wait starts at 1 and doubles per
		// failure up to a cap of 30.
		for (int i = 0; i < 8; i++) {
			waits += policy.failure() + " ";
		}
		assertEquals("0 1 2 4 8 16 30 30 ", waits);
		// A successful connection resets the sequence, so the next failure is immediate again.
		policy.connected();
		assertEquals(0, policy.failure());
	}
}
