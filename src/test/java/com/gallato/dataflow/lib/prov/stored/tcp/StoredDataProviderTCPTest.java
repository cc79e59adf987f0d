/*
 * Tests StoredDataProviderTCP against two servers. The first is StoredDataServerStub, which serves
 * dump.txt and a race-parameter model file and answers each request kind the provider sends:
 * sequence intervals and data, latest data, event, race, token validation and map items. The
 * second is a bare server socket used to watch the wire. There, requests are held until a
 * RequestPermissionReply grants access, and zero time bounds are answered at once with the empty
 * result. Each reply is matched to its request by refNum and is delivered only once.
 */
package com.gallato.dataflow.lib.prov.stored.tcp;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.data.lib.api.dataserver.sequence.SequenceNumberResult;
import com.gallato.data.lib.api.protocol.RequestPermission;
import com.gallato.data.lib.api.protocol.RequestPermissionReply;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetLatestData;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetSequenceNumber;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutSequenceNumber;
import com.gallato.message.system.lib.api.MessageSystemLocator;
import com.gallato.message.system.lib.api.server.IServerSocket;
import com.gallato.message.system.lib.api.server.IServerStateCallback;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.Race;
import com.gallato.stubs.StoredDataServerStub;
import com.gallato.util.lib.api.IntIntervals;
import com.gallato.util.lib.api.TimeUtils;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class StoredDataProviderTCPTest {
	static final UUID EVENT = UUID.fromString("e0000000-0000-0000-0000-000000000001");
	static final UUID RACE = UUID.fromString("a0000000-0000-0000-0000-000000000001");

	@Test
	void everyRequestIsAnsweredFromTheStoredData() throws Exception {
		// Port 0 lets the stub choose a free port, which getPort reads back; tok=READ,WRITE pairs
		// the token the provider uses with the permissions that validateToken returns below.
		StoredDataServerStub stub = new StoredDataServerStub(0, Path.of(getClass().getResource("/dump.txt").toURI()),
				getClass().getResource("/model/race-parameters.txt").toURI(), "crew", "tok=READ,WRITE");
		CompletableFuture<Boolean> granted = new CompletableFuture<>();
		StoredDataProviderTCP p = new StoredDataProviderTCP("stored", new InetSocketAddress("127.0.0.1", stub.getPort()),
				"crew", "me", "tok", EVENT, RACE, granted::complete);
		// Requests are issued only after the grant is confirmed, although the second test shows
		// that earlier ones would be held until then.
		assertTrue(granted.get(5, SECONDS));
		assertTrue(p.printInfo().endsWith(":" + stub.getPort()), p.printInfo());
		TypeDescriptor positions = new TypeDescriptor(EVENT, 18);
		// The query window runs from 10:00:00 to 10:00:10, as t0 + 10000 ms below.
		long t0 = TimeUtils.parseDate("2024-05-01 10:00:00.000").getTime();
		IntIntervals seqs = new IntIntervals();
		// Asks for sequences 1 through 6; only 1 and 6 come back, so numbers missing from the
		// stored data are simply absent from the result.
		seqs.add(1, 6);

		CompletableFuture<SequenceNumberResult> interval = new CompletableFuture<>();
		// All requests go out before any answer is awaited, so several are in flight at once and
		// each callback must still receive its own reply.
		p.getSequenceInterval(positions, t0, t0 + 10000, interval::complete);
		CompletableFuture<List<DataSequenceTimeBytes>> data = new CompletableFuture<>();
		p.getSequenceData(positions, seqs, null, 0, data::complete);
		CompletableFuture<List<DataLatestBytes>> latest = new CompletableFuture<>();
		p.getLatestData(new TypeDescriptor(EVENT, 34), null, latest::complete);
		CompletableFuture<List<DataLatestBytes>> otherObject = new CompletableFuture<>();
		// Restricting latest data to the race id, which no type-34 record has as its object,
		// yields an empty list rather than no answer.
		p.getLatestData(new TypeDescriptor(EVENT, 34), List.of(RACE), otherObject::complete);
		CompletableFuture<IEvent> event = new CompletableFuture<>();
		p.getEvent(EVENT, event::complete);
		CompletableFuture<IRace> race = new CompletableFuture<>();
		// The callback receives the event as well; only the race is kept.
		p.getRace(EVENT, RACE, (e, r) -> race.complete(r));
		CompletableFuture<List<String>> token = new CompletableFuture<>();
		// An invalid token completes with null, so matching READ and WRITE also shows that the
		// token was accepted.
		p.validateToken(EVENT, "tok", null, (valid, types) -> token.complete(valid ? types : null));
		CompletableFuture<List<UUID>> controls = new CompletableFuture<>();
		p.getMapItemsByCourseArea(EVENT, 1, controls::complete);

		assertEquals("1-6", interval.get(5, SECONDS).getFirst() + "-" + interval.get().getLast());
		assertEquals(List.of(1L, 6L), data.get(5, SECONDS).stream().map(DataSequenceTimeBytes::getSequence).toList());
		assertArrayEquals(new byte[] { 0, -1, 127, -128 }, data.get().get(0).getBytes());
		DataLatestBytes l = latest.get(5, SECONDS).get(0);
		assertEquals("c0000000-0000-0000-0000-000000000001 10", l.getId() + " " + l.getBytes()[0]);
		assertEquals(List.of(), otherObject.get(5, SECONDS));
		Event e = (Event) event.get(5, SECONDS);
		assertEquals("Spring Regatta SAILING " + TimeUtils.parseDate("2024-05-01 08:00:00.000").getTime(),
				e.getName() + " " + e.getEventType() + " " + e.getEventStartTime());
		Race r = (Race) race.get(5, SECONDS);
		assertEquals("Race 1 " + EVENT, r.getName() + " " + r.getEvent().getId());
		assertEquals(List.of("READ", "WRITE"), token.get(5, SECONDS));
		assertEquals(List.of(UUID.fromString("20000000-0000-0000-0000-000000000001")), controls.get(5, SECONDS));
		p.close();
	}

	@Test
	void requestsWaitForTheGrantAndRepliesReachTheirRefNum() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		BlockingQueue<IRecord> got = new LinkedBlockingQueue<>();
		AtomicInteger id = new AtomicInteger();
		// A plain server socket with StoredRecordFactory queues each record the provider sends, so
		// the test sees the wire and answers by hand.
		IServerSocket server = MessageSystemLocator.getServerSocketFactory().createServerSocket("fake", port, new IServerStateCallback() {
			public void connected(int client) {
				id.set(client);
			}

			public void disconnected(int client) {
			}
		}, (client, record, ack) -> got.add(record), new StoredRecordFactory());
		StoredDataProviderTCP p = new StoredDataProviderTCP("stored", new InetSocketAddress("127.0.0.1", port),
				"g", "u", "t", EVENT, RACE, granted -> {});
		// The permission request goes out when the provider is constructed, before any data
		// request.
		assertTrue(got.poll(5, SECONDS) instanceof RequestPermission);
		TypeDescriptor td = new TypeDescriptor(EVENT, 18);
		BlockingQueue<SequenceNumberResult> intervals = new LinkedBlockingQueue<>();
		// Sent before the grant, this becomes the request with refNum 1. After the grant, the
		// latest-data request goes out ahead of it.
		p.getSequenceInterval(td, 1, 2, intervals::add);
		p.getLatestData(td, null, data -> {});
		// A zero start here, and a zero end in the next call, is answered at once with
		// SequenceNumberResult.empty and never sent.
		p.getSequenceInterval(td, 0, 2, intervals::add);
		p.getSequenceInterval(td, 1, 0, intervals::add);
		assertSame(SequenceNumberResult.empty, intervals.poll(), "a zero bound answers at once");
		assertSame(SequenceNumberResult.empty, intervals.poll());
		assertNull(got.poll(300, MILLISECONDS), "nothing goes out before the grant");

		server.sendMessage(id.get(), new RequestPermissionReply(true));
		assertTrue(got.poll(5, SECONDS) instanceof GetLatestData);
		assertEquals(1, ((GetSequenceNumber) got.poll(5, SECONDS)).getRefNum());
		assertNull(got.poll(300, MILLISECONDS), "the zero bounds sent nothing");
		// No request holds refNum 2, so this reply is dropped, and the next interval delivered is
		// the one for refNum 1.
		server.sendMessage(id.get(), new PutSequenceNumber(2, new SequenceNumberResult(5, 5)));
		server.sendMessage(id.get(), new PutSequenceNumber(1, new SequenceNumberResult(1, 2)));
		assertEquals(1, intervals.poll(5, SECONDS).getFirst(), "the unknown refNum is ignored");
		// A second reply to refNum 1 is not delivered, because that request was already answered.
		server.sendMessage(id.get(), new PutSequenceNumber(1, new SequenceNumberResult(3, 4)));
		// A repeated grant must not resend the requests that already went out.
		server.sendMessage(id.get(), new RequestPermissionReply(true));
		assertNull(got.poll(300, MILLISECONDS), "a later grant resends nothing");
		assertNull(intervals.poll(300, MILLISECONDS), "a refNum is answered once");
		p.close();
	}
}
