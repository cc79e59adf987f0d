/*
 * Tests the live-ascii provider, which is found through ServiceLoader, by replaying the dump.txt
 * test resource on an IOService. Each test builds a provider that logs connects and disconnects
 * into the connection list. It subscribes Sink listeners by type descriptor and starts the
 * service. replay waits for the type-50 stop record and then stops the service. The assertions
 * check which sequences and bytes reach each descriptor, the order of connection events, that
 * dropping the last listener ends the replay, and that a missing file fails creation.
 */
package com.gallato.dataflow.lib.prov.live.ascii;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallato.asio.lib.api.IOService;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.dataflow.lib.api.ProviderCreationException;
import com.gallato.dataflow.lib.api.data.DataHelper;
import com.gallato.dataflow.lib.api.live.IConnectionListener;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;
import com.gallato.dataflow.lib.spi.ILiveDataProviderFactory;
import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LiveDataProviderAsciiTest {
	private static final UUID E = UUID.fromString("e0000000-0000-0000-0000-000000000001");
	/**
	 * Each test gets its own service, and stop runs after every test, so a test that fails before
	 * its own stop still leaves no replay running.
	 */
	private final IOService service = new IOService();
	private final List<String> connection = new ArrayList<>();

	/**
	 * The latch opens on the first delivery only, so awaiting it proves that at least one array
	 * arrived, not all of them.
	 */
	static class Sink implements ILiveDataListener {
		final List<byte[]> data = new ArrayList<>();
		final CountDownLatch got = new CountDownLatch(1);

		public void liveData(byte[] bytes) {
			data.add(bytes);
			got.countDown();
		}

		public void liveDataReady() {
		}

		/**
		 * Reads the first eight bytes of each array as a big-endian long: the sequence number that
		 * heads a serialized DataSequenceTimeBytes, e.g. 1 for the first position.
		 */
		List<Long> sequences() {
			return data.stream().map(b -> ByteBuffer.wrap(b).getLong()).toList();
		}
	}

	/**
	 * Picks the factory registered under the name live-ascii; orElseThrow fails the test when no
	 * such provider is on the classpath.
	 */
	private static ILiveDataProviderFactory factory() {
		return ServiceLoader.load(ILiveDataProviderFactory.class).stream().map(ServiceLoader.Provider::get)
				.filter(f -> "live-ascii".equals(f.getProviderName())).findFirst().orElseThrow();
	}

	private ILiveDataProvider provider() throws Exception {
		URI uri = getClass().getResource("/dump.txt").toURI();
		assertTrue(factory().accept(uri));
		ILiveDataProvider provider = factory().create(null, null, uri, service, null, null);
		provider.addConnectionListener(new IConnectionListener() {
			public void connected() {
				connection.add("connected");
			}

			public void disconnected() {
				connection.add("disconnected");
			}
		});
		return provider;
	}

	/** Replays until the LIVE STOP of type 50 arrives, then stops the service. */
	private Sink replay(ILiveDataProvider provider) throws Exception {
		Sink online = new Sink();
		// The subscription is made before service.start, the point from which the replay delivers.
		provider.subscribe(new TypeDescriptor(E, 50), online);
		service.start();
		// Waits up to three seconds. The service stops as soon as the stop record arrives, so any
		// assertion made afterwards sees a finished replay.
		assertTrue(online.got.await(3, SECONDS));
		service.stop();
		return online;
	}

	private static long time(String instant) {
		// Turns an instant such as 2024-05-01T10:00:01Z into epoch milliseconds, the time unit the
		// serialized records carry.
		return Instant.parse(instant).toEpochMilli();
	}

	@AfterEach
	void stop() throws InterruptedException {
		service.stop();
	}

	@Test
	void replaysTheDumpToSubscribedListeners() throws Exception {
		ILiveDataProvider provider = provider();
		Sink positions = new Sink();
		provider.subscribe(new TypeDescriptor(E, 18), positions);
		Sink online = replay(provider);
		// line 5 came while offline; the race-level lines go to race-level descriptors
		assertEquals(List.of(1L, 6L), positions.sequences());
		// Sequence 1 at 10:00:01 carries the four payload bytes 0, -1, 127 and -128 unchanged,
		// including both signed extremes.
		assertArrayEquals(DataHelper.dataToBytes(new DataSequenceTimeBytes(1, time("2024-05-01T10:00:01Z"),
				new byte[] {0, -1, 127, -128})), positions.data.get(0));
		assertEquals(List.of("connected", "disconnected", "connected"), connection);
		assertEquals(1, online.data.size());
		// Skips the first 44 bytes of the stop record. At that offset an int gives the text
		// length, and that many UTF-8 bytes follow.
		ByteBuffer stop = ByteBuffer.wrap(online.data.get(0)).position(44);
		byte[] text = new byte[stop.getInt()];
		stop.get(text);
		assertEquals("LIVE STOP", new String(text, StandardCharsets.UTF_8));
	}

	@Test
	void routesEachLineByTypeAndRace() throws Exception {
		ILiveDataProvider provider = provider();
		Sink race = new Sink(), unknown = new Sink(), latest = new Sink();
		// This descriptor is scoped to one race, so of the type-18 records only sequence 2 reaches
		// it.
		provider.subscribe(new TypeDescriptor(E, UUID.fromString("a0000000-0000-0000-0000-000000000001"), 18), race);
		provider.subscribe(new TypeDescriptor(E, 0x63), unknown);
		// Type 34 arrives as a DataLatestBytes, keyed by an object id rather than by a sequence
		// number.
		provider.subscribe(new TypeDescriptor(E, 34), latest);
		replay(provider);
		assertEquals(List.of(2L), race.sequences());
		assertEquals(List.of(), unknown.data);
		assertEquals(1, latest.data.size());
		assertArrayEquals(DataHelper.dataToBytes(new DataLatestBytes(UUID.fromString("c0000000-0000-0000-0000-000000000001"),
				time("2024-05-01T10:00:03.500Z"), new byte[] {10})), latest.data.get(0));
	}

	@Test
	void unsubscribingTheLastListenerStopsTheReplay() throws Exception {
		ILiveDataProvider provider = provider();
		TypeDescriptor td = new TypeDescriptor(E, 18);
		// The listener unsubscribes inside its own callback, so the first delivery is also the
		// last one for this listener.
		Sink positions = new Sink() {
			public void liveData(byte[] bytes) {
				super.liveData(bytes);
				provider.unsubscribe(td, this);
			}
		};
		provider.subscribe(td, positions);
		service.start();
		assertTrue(positions.got.await(3, SECONDS));
		// the whole dump replays in 70 ms
		Thread.sleep(200);
		service.stop();
		assertEquals(List.of(1L), positions.sequences());
		// Only the first connect is logged: once the last listener is gone, the replay stops
		// before the dump's disconnect line.
		assertEquals(List.of("connected"), connection);
	}

	@Test
	void aMissingFileFailsCreation() {
		assertThrows(ProviderCreationException.class,
				() -> factory().create(null, null, new File("no-such-dump.txt").toURI(), service, null, null));
	}
}
