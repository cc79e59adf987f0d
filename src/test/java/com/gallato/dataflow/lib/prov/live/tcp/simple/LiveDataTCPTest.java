/*
 * Tests the TCP live data path over a loopback port, and the Subscriptions bookkeeping behind it.
 * The first test runs a LiveDataServerTCP with two LiveDataProviderTCP clients and a bare client
 * socket. It checks that send reaches each subscriber of a descriptor until that subscriber
 * unsubscribes, that sign-in and subscription requests are answered, that the statistics count the
 * clients, and that a departing client's subscription is dropped. The second test checks that
 * Subscriptions refuses duplicate adds and unknown removes, shares one handle per type, and
 * reports the first subscriber and the last unsubscriber of each type.
 */
package com.gallato.dataflow.lib.prov.live.tcp.simple;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.HandleAlias;
import com.gallato.data.lib.api.dataserver.LiveDataRequest;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.data.lib.api.protocol.SignIn;
import com.gallato.dataflow.lib.api.DataflowLocator;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.api.live.server.ISubscriptionInfo;
import com.gallato.dataflow.lib.api.statistics.ClientType;
import com.gallato.dataflow.lib.prov.live.server.Subscriptions;
import com.gallato.dataflow.lib.prov.live.tcp.provider.RecordFactoryProvider;
import com.gallato.message.system.lib.api.MessageSystemLocator;
import com.gallato.message.system.lib.api.client.IClientRecordCallback;
import com.gallato.message.system.lib.api.client.IClientSocket;
import com.gallato.message.system.lib.api.client.IClientStateCallback;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.jupiter.api.Test;

class LiveDataTCPTest {

	/**
	 * ready opens once the provider reports the subscription usable; data queues each payload so
	 * the test can poll it with a timeout.
	 */
	static class Listener implements ILiveDataListener {
		final CountDownLatch ready = new CountDownLatch(1);
		final BlockingQueue<byte[]> data = new LinkedBlockingQueue<>();

		public void liveData(byte[] bytes) {
			data.add(bytes);
		}

		public void liveDataReady() {
			ready.countDown();
		}
	}

	@Test
	void sendReachesEverySubscribedClient() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket lets the server bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Baseline count, because the statistics service is shared; the later check compares
		// against it rather than against an absolute number.
		int clients = DataflowLocator.getStatisticsService().getClients(ClientType.TCP_Live);
		LiveDataServerTCP server = new LiveDataServerTCP("test server", port);
		BlockingQueue<TypeDescriptor> dropped = new LinkedBlockingQueue<>();
		server.addSubscriptionInfo(new ISubscriptionInfo() {
			public void subscribed(TypeDescriptor td) {
			}

			public void unsubscribed(TypeDescriptor td) {
				dropped.add(td);
			}
		});
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		TypeDescriptor td = new TypeDescriptor(UUID.randomUUID(), UUID.randomUUID(), 26);
		Listener a = new Listener();
		Listener b = new Listener();
		LiveDataProviderTCP providerA = new LiveDataProviderTCP("a", address);
		providerA.subscribe(td, a);
		new LiveDataProviderTCP("b", address).subscribe(td, b);
		// Both providers must be ready before the first send, so that the server holds both
		// subscriptions when it sends.
		assertTrue(a.ready.await(5, SECONDS) && b.ready.await(5, SECONDS), "both got the alias");

		server.send(td, new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, a.data.poll(5, SECONDS));
		assertArrayEquals(new byte[] { 1, 2 }, b.data.poll(5, SECONDS));

		providerA.unsubscribe(td, a);
		server.send(td, new byte[] { 3 });
		assertArrayEquals(new byte[] { 3 }, b.data.poll(5, SECONDS));
		// A short poll shows that nothing more arrived for a; 300 ms bounds the wait for this
		// absence.
		assertNull(a.data.poll(300, MILLISECONDS), "a unsubscribed");

		// a bare client signs in, subscribes to another type and goes
		CountDownLatch up = new CountDownLatch(1);
		BlockingQueue<IRecord> got = new LinkedBlockingQueue<>();
		// A raw client socket that speaks the record protocol directly; with the same
		// RecordFactoryProvider, the server's replies arrive as records.
		IClientSocket bare = MessageSystemLocator.getClientSocketFactory().createClientSocket("bare", "127.0.0.1",
				port, new IClientStateCallback() {
					public void connected() {
						up.countDown();
					}

					public void disconnected(Exception ex) {
					}
				}, new IClientRecordCallback() {
					public void received(IRecord record) {
						got.add(record);
					}

					public void receivedAck(Ack ack) {
					}
				}, (total, notSent, outdated, ack, devices) -> {}, new RecordFactoryProvider());
		assertTrue(up.await(5, SECONDS));
		TypeDescriptor other = new TypeDescriptor(UUID.randomUUID(), 3);
		bare.sendMessage(new SignIn("bare", "me", "custom", 0));
		bare.sendMessage(new LiveDataRequest(other, true));
		// The server answers the sign-in first, echoing its identifier and custom field, and then
		// answers the request with a HandleAlias for the new descriptor.
		SignIn answer = (SignIn) got.poll(5, SECONDS);
		assertEquals("me", answer.get_identifier());
		assertEquals("custom", answer.custom());
		assertEquals(other, ((HandleAlias) got.poll(5, SECONDS)).getTypeDescriptor());
		// Three clients above the baseline: the two providers and the bare socket.
		assertEquals(clients + 3, DataflowLocator.getStatisticsService().getClients(ClientType.TCP_Live));
		bare.stop();
		// Stopping the bare client drops its only subscription, and the server reports other as
		// unsubscribed.
		assertEquals(other, dropped.poll(5, SECONDS), "the gone client's subscription is dropped");
	}

	@Test
	void duplicateAndMissingSubscriptionsAreRefused() throws Exception {
		// Uses Integer client ids directly, with no server involved.
		Subscriptions<Integer> subs = new Subscriptions<>();
		List<String> info = new ArrayList<>();
		subs.addSubscriptionInfo(new ISubscriptionInfo() {
			public void subscribed(TypeDescriptor td) {
				info.add("+" + td.getType());
			}

			public void unsubscribed(TypeDescriptor td) {
				info.add("-" + td.getType());
			}
		});
		TypeDescriptor td = new TypeDescriptor(UUID.randomUUID(), 1);
		TypeDescriptor other = new TypeDescriptor(UUID.randomUUID(), 2);
		int handle = subs.addObject(td, 1);
		assertThrows(Subscriptions.AlreadySet.class, () -> subs.addObject(td, 1));
		// A second client on td gets td's existing handle and no new subscribe report, while
		// another type gets a handle of its own.
		assertEquals(handle, subs.addObject(td, 2), "one handle per type");
		assertNotEquals(handle, subs.addObject(other, 1));
		// Removing a client that is not subscribed to td, or removing from an unknown descriptor,
		// throws NotSet.
		assertThrows(Subscriptions.NotSet.class, () -> subs.removeObject(td, 3));
		assertThrows(Subscriptions.NotSet.class, () -> subs.removeObject(new TypeDescriptor(UUID.randomUUID(), 1), 1));

		subs.removeObject(td, 1);
		// td keeps client 2 after client 1 leaves, so no unsubscribe is reported yet.
		assertEquals(Set.of(2), subs.getObjects(td).objects);
		subs.removeAll(2);
		// removeAll drops client 2 from every type. td then has no subscribers left and reports
		// -1, and getObjects returns null for it.
		assertNull(subs.getObjects(td));
		assertEquals(Set.of(1), subs.getObjects(other).objects);
		assertEquals(List.of("+1", "+2", "-1"), info);
	}
}
