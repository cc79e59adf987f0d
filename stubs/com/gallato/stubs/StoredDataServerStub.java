// Stands in for the stored data server: the server outside this project that StoredDataProviderTCP
// connects to. It holds a dump file (the live-ascii format) and a parameters file and answers every
// stored data request from them, on a loopback port.
package com.gallato.stubs;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.data.lib.api.dataserver.sequence.SequenceNumberResult;
import com.gallato.data.lib.api.protocol.RequestPermission;
import com.gallato.data.lib.api.protocol.RequestPermissionReply;
import com.gallato.datatypes.lib.api.DataTypes;
import com.gallato.dataflow.lib.prov.stored.tcp.StoredRecordFactory;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetControlsByCourseArea;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetEvent;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetLatestData;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetRace;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetSequenceData;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetSequenceNumber;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetValidateToken;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutControlsByCourseArea;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutEvent;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutLatestData;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutRace;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutSequenceData;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutSequenceNumber;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutValidateToken;
import com.gallato.message.system.lib.impl.tcp.Frames;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.impl.event.Event;
import com.gallato.model.lib.impl.event.EventFactory;
import com.gallato.model.lib.impl.event.Race;
import com.gallato.model.lib.impl.map.MapItem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Usage: StoredDataServerStub port dump parameters group token[=TYPE,TYPE...]... (port 0 picks a
 * free one). A client that asks permission with the group and one of the tokens is granted; the
 * requests of a client not granted go unanswered. The dump's data lines (counted between
 * "connected" and "disconnected") give the sequence data and the latest value per object; the
 * parameters file, read by EventFactory, gives the event, the race and the controls with their
 * course area (MapItem<n>CourseArea). A token validates with the types after its '='.
 */
public class StoredDataServerStub {
	private final Map<TypeDescriptor, List<DataSequenceTimeBytes>> sequences = new HashMap<>();
	private final Map<TypeDescriptor, Map<UUID, DataLatestBytes>> latest = new HashMap<>();
	private final Map<String, List<String>> tokens = new HashMap<>();
	private final String group;
	private final Race race;
	private final Event event;
	private final ServerSocket server;

	public StoredDataServerStub(int port, Path dump, URI parameters, String group, String... tokens) throws Exception {
		this.group = group;
		for (String token : tokens) {
			String[] t = token.split("=", 2);
			this.tokens.put(t[0], t.length > 1 ? List.of(t[1].split(",")) : List.of());
		}
		race = (Race) new EventFactory().createRace(null, parameters);
		event = (Event) race.getEvent();
		for (DumpLine l : DumpLine.read(dump)) {
			TypeDescriptor td = new TypeDescriptor(l.event(), l.race(), l.type());
			if (DataTypes.isSequenceTimeType(l.type())) {
				sequences.computeIfAbsent(td, k -> new ArrayList<>()).add(new DataSequenceTimeBytes(Long.parseLong(l.key()), l.time(), l.payload()));
			} else if (DataTypes.isLatestType(l.type())) {
				UUID id = UUID.fromString(l.key());
				latest.computeIfAbsent(td, k -> new HashMap<>()).merge(id, new DataLatestBytes(id, l.time(), l.payload()),
						(a, b) -> b.getTime() >= a.getTime() ? b : a);
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(this::accept);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				start(() -> serve(client));
			}
		} catch (IOException e) {
			System.out.println("Stopped accepting: " + e);
		}
	}

	/** Frames are read and written with the message system's own framing. */
	private void serve(Socket client) {
		String name = "client:" + client.getPort();
		boolean granted = false;
		try (client) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			StoredRecordFactory factory = new StoredRecordFactory();
			while (true) {
				IRecord request = Frames.read(in, factory);
				IRecord reply = null;
				if (request instanceof RequestPermission p) {
					granted = group.equals(p.getGroup()) && tokens.containsKey(p.getApiToken());
					reply = new RequestPermissionReply(granted);
				} else if (granted && request != null) {
					reply = answer(request);
				}
				System.out.println(name + " " + (request == null ? "unknown record" : request.getClass().getSimpleName())
						+ (reply == null ? " not answered" : " -> " + reply.getClass().getSimpleName()));
				if (reply != null) {
					client.getOutputStream().write(Frames.toBytes(reply));
				}
			}
		} catch (IOException e) {
			System.out.println(name + " gone");
		}
	}

	private Stream<DataSequenceTimeBytes> sequence(TypeDescriptor td) {
		return sequences.getOrDefault(td, List.of()).stream();
	}

	private IRecord answer(IRecord request) {
		if (request instanceof GetSequenceNumber g) {
			LongSummaryStatistics s = sequence(g.getTypeDescriptor()).filter(d -> d.getTime() >= g.getFromTime() && d.getTime() <= g.getToTime())
					.mapToLong(DataSequenceTimeBytes::getSequence).summaryStatistics();
			return new PutSequenceNumber(g.getRefNum(), s.getCount() == 0 ? SequenceNumberResult.empty : new SequenceNumberResult((int) s.getMin(), (int) s.getMax()));
		}
		if (request instanceof GetSequenceData g) {
			return new PutSequenceData(g.getRefNum(), sequence(g.getTypeDescriptor())
					.filter(d -> g.getIntIntervals().contains((int) d.getSequence()) && d.getSequence() >= g.getFirstSequenceNumber())
					.sorted(Comparator.comparingLong(DataSequenceTimeBytes::getSequence))
					.limit(g.getFetchLimit() > 0 ? g.getFetchLimit() : Long.MAX_VALUE).toList());
		}
		if (request instanceof GetLatestData g) {
			return new PutLatestData(g.getRefNum(), latest.getOrDefault(g.getTypeDescriptor(), Map.of()).values().stream()
					.filter(d -> g.getObjectIds() == null || g.getObjectIds().contains(d.getId())).toList());
		}
		if (request instanceof GetEvent g) {
			return new PutEvent(g.getRefNum(), event.getId().equals(g.getEventId()) ? event : null);
		}
		if (request instanceof GetRace g) {
			boolean known = event.getId().equals(g.getEventId()) && race.getId().equals(g.getRaceId());
			return new PutRace(g.getRefNum(), known ? event : null, known ? race : null);
		}
		if (request instanceof GetValidateToken g) {
			List<String> types = tokens.get(g.getApiToken());
			return new PutValidateToken(g.getRefNum(), types != null, types == null ? List.of() : types);
		}
		if (request instanceof GetControlsByCourseArea g) {
			return new PutControlsByCourseArea(g.getRefNum(), event.getMapItems().stream().filter(m -> event.getId().equals(g.getEventId())
					&& String.valueOf(g.getCourseAreaId()).equals(((MapItem) m).getCourseArea())).map(IMapItem::getId).toList());
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("Usage: StoredDataServerStub port dump parameters group token[=TYPE,TYPE...]...");
			return;
		}
		StoredDataServerStub stub = new StoredDataServerStub(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]).toUri(),
				args[3], Arrays.copyOfRange(args, 4, args.length));
		System.out.println("Stored data server stand-in listening on " + stub.server.getLocalSocketAddress() + ": event "
				+ stub.event.getId() + ", race " + stub.race.getId() + ", " + stub.sequences.size() + " sequence and "
				+ stub.latest.size() + " latest types");
		Thread.currentThread().join();
	}
}
