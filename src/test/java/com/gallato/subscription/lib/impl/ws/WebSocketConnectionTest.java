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
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebSocketConnectionTest {
	private static final Position P = new Position(0, 2.25, 41.45, 3, 90, 5, 0);

	private static String line(String clock, int type, UUID id, IRace race) {
		ControlPosition record = type == 26 ? new ControlPositionWithDimensions(1, 0, id, 1, P) : new ControlPosition(1, 0, id, 0, P);
		return "0 " + Integer.toHexString(type) + " 2024-05-01 " + clock + " 1 " + race.getEvent().getId() + " "
				+ race.getId() + " " + HexFormat.of().formatHex(record.toData().getBytes());
	}

	private static ByteBuffer uuid(ByteBuffer frame, UUID id) {
		return frame.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
	}

	private static ByteBuffer record(ByteBuffer frame, int type, long time, UUID id) {
		return uuid(frame.putInt(type).putLong(1).putLong(time), id);
	}

	private static Map<Integer, Float> weights(LoadingProgress progress, EventType eventType, Integer... types) {
		progress.calculateWeights(List.of(types), eventType);
		Map<Integer, Float> weights = new TreeMap<>();
		progress.dataTypes.forEach((type, loaded) -> weights.put(type, loaded.getWeight()));
		return weights;
	}

	@Test
	void aRaceSubscriptionFollowsControlPositionsFromTheStandIn(@TempDir Path dir) throws Exception {
		IRace race = race(5);
		Path dump = dir.resolve("dump.txt");
		Files.write(dump, List.of("0 connected", line("09:10:00.000", 26, GATE, race), line("09:20:00.000", 20, A1, race),
				line("12:00:01.000", 26, GATE, race), line("09:30:00.000", 26, GATE, race(6))));
		HttpServer server = WebSocketDataServerStub.start(dump, 0);
		try {
			Got got = new Got();
			Status status = new Status();
			SubscriptionLocator.getSusbcriberFactory().subscribeRace(null, URI.create("ws://127.0.0.1:" + server.actualPort()),
					race, got, status);
			assertTrue(status.loaded.await(5, TimeUnit.SECONDS));
			// the three static positions, then those of the window
			assertEquals(List.of("1 4800000 2.25 41.45 3 5 90", "2 4200000 2.25 41.45 3 5 90"), got.got.subList(3, got.got.size()));
		} finally {
			server.close();
		}
	}

	@Test
	void framesOfEveryTypeAreDecoded() throws Exception {
		IRace race = race(7);
		List<String> data = new ArrayList<>();
		Subscriptions subscriptions = new Subscriptions();
		subscriptions.addListener(new ICompetitorDataListener() {
			public void gotCompetitorPosition(IRace r, UUID id, IPosition p) {
				data.add(id + " " + p.getSampleTime() + " " + p.getLatitude());
			}

			public void gotCompetitorSnappedPosition(IRace r, UUID id, IPositionSnapped p) {
				data.add(id + " " + p.getSampleTime() + " " + p.getM());
			}

			public void gotControlPassings(IRace r, UUID id, List<IControlPassing> passings) {
				data.add(id + " " + passings.get(0).getTime() + " " + passings.get(0).getControl().getId());
			}
		});
		Got got = new Got();
		Status status = new Status();
		WebSocketConnection connection = new WebSocketConnection(null, closedPort(), race, status, subscriptions, null);
		connection.start(List.of(ControlPositionReceiver.setup(race.getEvent(), race, got, 0, 0),
				new TypeController(new TypeDescriptor(race.getEvent().getId(), race.getId(), 34))));
		assertEquals(1, status.errors.size());
		got.got.clear();

		ByteBuffer f = ByteBuffer.allocate(1000);
		P.serialize(record(f, 18, 1000, A1));
		P.serialize(record(f, 19, 2000, A1));
		P.serialize(record(f.putDouble(12.5), 26, 3000, A2).putInt(0));
		uuid(f.putInt(34).put(A1.toString().getBytes()).putLong(4000).putShort((short) 24), GATE).putLong(4500);
		uuid(f.putInt(35).put(GATE.toString().getBytes()).putDouble(5000).putShort((short) 16), A2);
		uuid(f.putInt(36), A2).putDouble(0).putDouble(0).putDouble(0);
		f.putInt(100).putInt(26).putInt(1).putInt(9).putInt(105).putInt(26).putFloat(0.5f).putInt(102).putInt(34);
		P.serialize(record(f, 18, 6000, A1));
		connection.onMessage(Arrays.copyOf(f.array(), f.position()), true, null);

		assertEquals(List.of(A1 + " 1000 41.45", A1 + " 2000 12.5", A1 + " 4500 " + GATE, A1 + " 6000 41.45"), data);
		assertEquals(List.of("2 " + (3000 - START) + " 2.25 41.45 3 5 90"), got.got);
		// 26 weighs 20 and is half loaded, 34 weighs 5 and is loaded
		assertEquals(List.of(0.6f), status.progress);
	}

	@Test
	void loadingProgressWeighsTheTypes() {
		assertEquals(Map.of(101, 0f, 20, 20f, 26, 40f, 34, 5f, 18, 55f, 27, 55f, 104, 0f, 36, 0f),
				weights(new LoadingProgress(), EventType.SAILING, 101, 20, 26, 34, 18, 27, 104, 36));
		assertEquals(Map.of(20, 0f, 26, 0f, 19, 100f), weights(new LoadingProgress(), EventType.ROUTE_SPORT, 20, 26, 19));

		LoadingProgress progress = new LoadingProgress();
		weights(progress, EventType.SAILING, 26, 25);
		progress.updateProgress(25, 0.5f);
		progress.endSequence(26);
		assertEquals(0.6f, progress.getProgress(), 1e-6);
		// a type added again weighs anew and starts over
		progress.addDataType(25, 20);
		assertEquals(0.5f, progress.getProgress(), 1e-6);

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
		for (int i = 0; i < 8; i++) {
			waits += policy.failure() + " ";
		}
		assertEquals("0 1 2 4 8 16 30 30 ", waits);
		policy.connected();
		assertEquals(0, policy.failure());
	}
}
