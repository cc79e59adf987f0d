/*
 * Runs five steps in order and prints what each one gets: it builds a race from a parameters file,
 * replays a dump through a LiveDataServerTCP to a subscribed LiveDataProviderTCP, queries a
 * StoredDataServerStub, follows the race over a websocket and broadcasts two incident messages.
 * The event and race ids from the first step feed the descriptors and requests of every later
 * step. Each wait is a CountDownLatch bounded to ten seconds, and only the live step prints
 * whether its latch reached zero. The run ends the process with System.exit(0), whatever threads
 * are still running.
 */
package com.gallato.example;

import com.gallato.asio.lib.api.IOService;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;
import com.gallato.dataflow.lib.prov.live.tcp.simple.LiveDataProviderTCP;
import com.gallato.dataflow.lib.prov.live.tcp.simple.LiveDataServerTCP;
import com.gallato.dataflow.lib.prov.stored.tcp.StoredDataProviderTCP;
import com.gallato.dataflow.lib.spi.ILiveDataProviderFactory;
import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.data.IControlPassing;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionSnapped;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.Race;
import com.gallato.stubs.IncidentServerStub;
import com.gallato.stubs.StoredDataServerStub;
import com.gallato.stubs.WebSocketDataServerStub;
import com.gallato.subscription.lib.api.SubscriptionLocator;
import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;
import com.gallato.subscription.lib.impl.IInternalStatusListener;
import com.gallato.subscription.lib.impl.io.IUserMessage.UserMessageType;
import com.gallato.util.lib.api.TimeUtils;
import com.gallato.util.server.lib.impl.incidents.MultipleIncidentMessageSender;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Each job of the libraries once, against the stand-ins in stubs/: builds a race from a
 * parameters file, replays a dump through live-ascii into a LiveDataServerTCP and receives it
 * with a LiveDataProviderTCP, asks the stored data stand-in, follows the race over the websocket
 * stand-in and broadcasts incidents to the incident stand-in. Arguments: [parameters file] [dump].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The defaults are relative paths, so they resolve against the working directory.
		Path parameters = Path.of(args.length > 0 ? args[0] : "example/race.txt");
		Path dump = Path.of(args.length > 1 ? args[1] : "example/dump.txt");

		System.out.println("1. Race from " + parameters);
		// The null first argument and the file URI go straight to the factory. The cast assumes
		// the factory returns the Race implementation; any other IRace would throw
		// ClassCastException.
		Race race = (Race) ModelLocator.getEventFactory().createRace(null, parameters.toUri());
		Event event = (Event) race.getEvent();
		System.out.println("   event " + event.getName() + ", race " + race.getName() + ", "
				+ race.getRaceCompetitors().size() + " competitors, tracking " + race.getTrackingStartTime() + " to "
				+ race.getTrackingEndTime());

		System.out.println("2. Live replay of " + dump + " over TCP");
		// This one descriptor is used for the provider's subscription, for the replay, for
		// server.send and for the stored interval query, so all of them name the same data.
		TypeDescriptor positions = new TypeDescriptor(event.getId(), race.getId(), 18);
		int port = freePort();
		LiveDataServerTCP server = new LiveDataServerTCP("example", port);
		// The count of six means "all received" prints true only if at least six items arrive
		// within ten seconds.
		CountDownLatch received = new CountDownLatch(6);
		new LiveDataProviderTCP("example", new InetSocketAddress("127.0.0.1", port)).subscribe(positions,
				listener(bytes -> {
					// The first two longs are read as a sequence number and a time, so each item
					// must hold at least 16 bytes, or getLong throws BufferUnderflowException.
					ByteBuffer data = ByteBuffer.wrap(bytes);
					System.out.println("   received sequence " + data.getLong() + " at " + data.getLong());
					received.countDown();
				}));
		// This gives the provider's connection and subscription time to reach the server before
		// the replay sends anything.
		Thread.sleep(500);
		IOService service = new IOService();
		// The code takes the first factory on the class path named "live-ascii"; if there is none,
		// get() throws NoSuchElementException.
		ILiveDataProvider replay = ServiceLoader.load(ILiveDataProviderFactory.class).stream()
				.map(ServiceLoader.Provider::get).filter(f -> "live-ascii".equals(f.getProviderName())).findFirst()
				.get().create(null, null, dump.toUri(), service, null, null);
		// Each replayed item is forwarded to the server under the same descriptor. From there it
		// reaches the TCP provider, whose listener counts down the latch.
		replay.subscribe(positions, listener(bytes -> server.send(positions, bytes)));
		// The loop starts only after the subscription is in place; any work the replay queued
		// before this waits for the start.
		service.start();
		System.out.println("   all received: " + received.await(10, TimeUnit.SECONDS));
		// Stops the loop after the running callback, if any; work still queued stays queued.
		service.stop();

		System.out.println("3. Stored data");
		// Port 0 lets the server choose its port, which getPort returns. The server gets the same
		// group and token that the provider sends below.
		StoredDataServerStub stored = new StoredDataServerStub(0, dump, parameters.toUri(), "crew", "tok");
		CountDownLatch granted = new CountDownLatch(1);
		StoredDataProviderTCP provider = new StoredDataProviderTCP("example",
				new InetSocketAddress("127.0.0.1", stored.getPort()), "crew", "me", "tok", event.getId(), race.getId(),
				isGranted -> {
					System.out.println("   permission granted: " + isGranted);
					granted.countDown();
				});
		// One count for each of the two requests below.
		CountDownLatch answered = new CountDownLatch(2);
		// Only interval and latest data requests wait for the permission: ask the race after it.
		granted.await(10, TimeUnit.SECONDS);
		provider.getSequenceInterval(positions, race.getTrackingStartTime(), race.getTrackingEndTime(), result -> {
			System.out.println("   sequences " + result.getFirst() + " to " + result.getLast());
			answered.countDown();
		});
		provider.getRace(event.getId(), race.getId(), (e, r) -> {
			System.out.println("   race " + r.getId() + " of event " + e.getId());
			answered.countDown();
		});
		answered.await(10, TimeUnit.SECONDS);
		// Reached once both answers arrive or after ten seconds, whichever comes first.
		provider.close();

		System.out.println("4. Following the race over the websocket");
		// Port 0 lets the server choose its port; actualPort gives the one it bound.
		int wsPort = WebSocketDataServerStub.start(dump, 0).actualPort();
		CountDownLatch loaded = new CountDownLatch(1);
		// A copy-on-write list is used because the listener may add entries on another thread
		// while main later reads the whole list.
		List<String> competitorData = new CopyOnWriteArrayList<>();
		SubscriptionLocator.getSusbcriberFactory().subscribeRace(null, URI.create("ws://127.0.0.1:" + wsPort), race,
				(item, p) -> System.out.println("   " + item.getId() + " at " + p.getLongitude() + ", "
						+ p.getLatitude() + " (" + p.getSampleTime() + ")"),
				new ICompetitorDataListener() {
					public void gotCompetitorPosition(IRace r, UUID id, IPosition p) {
						competitorData.add("position " + p.getSampleTime());
					}

					public void gotCompetitorSnappedPosition(IRace r, UUID id, IPositionSnapped p) {
						competitorData.add("snapped " + p.getSampleTime());
					}

					public void gotControlPassings(IRace r, UUID id, List<IControlPassing> passings) {
						competitorData.add(passings.size() + " passings");
					}
				},
				new IInternalStatusListener() {
					// Starts at -1 so the first report is printed, unless that report is itself
					// -1.
					private float last = -1;

					public void progress(IRace r, float progress) {
						// Prints only changes: the reports 0.5, 0.5, 1.0 print 0.5 and then 1.0.
						if (progress != last) {
							System.out.println("   loaded " + progress);
							last = progress;
						}
						// Any report of 1 or more releases the wait; once the count is zero,
						// further countDown calls have no effect.
						if (progress >= 1) {
							loaded.countDown();
						}
					}

					public void error(String message, UserMessageType type) {
						System.out.println("   error " + message);
					}
				});
		loaded.await(10, TimeUnit.SECONDS);
		System.out.println("   competitor data " + competitorData);

		System.out.println("5. Incidents");
		int incidentPort = freePort();
		// main runs on its own daemon thread, so a main that keeps serving neither blocks this
		// step nor keeps the JVM alive.
		Thread incidents = new Thread(() -> {
			try {
				IncidentServerStub.main(new String[] {String.valueOf(incidentPort)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		incidents.setDaemon(true);
		incidents.start();
		// Gives the incident server time to start listening before the sender connects.
		Thread.sleep(500);
		MultipleIncidentMessageSender sender = new MultipleIncidentMessageSender();
		sender.add("127.0.0.1", incidentPort);
		sender.broadcastBattery(TimeUtils.getUTCTime(), 42, 80);
		sender.broadcastRecalculationDone(TimeUtils.getUTCTime(), event.getId().toString(), race.getId().toString());
		sender.stop();
		// Gives the two broadcasts time to arrive before the process exits.
		Thread.sleep(500);
		System.exit(0);
	}

	/**
	 * Adapts a byte consumer to ILiveDataListener; liveDataReady is ignored.
	 */
	private static ILiveDataListener listener(Consumer<byte[]> consumer) {
		return new ILiveDataListener() {
			public void liveData(byte[] data) {
				consumer.accept(data);
			}

			public void liveDataReady() {
			}
		};
	}

	private static int freePort() throws Exception {
		// Port 0 with a backlog of 1 on loopback lets the system choose a port. try-with-resources
		// closes the socket before the port number is returned.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
