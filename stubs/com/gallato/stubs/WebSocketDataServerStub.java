// Stands in for the websocket data server of race data (outside this project): it serves
// <ws>/ds/<event>/<race>/<from>/<to>/<eventTypeUuid> on a loopback port and streams, for that race
// (and the event's lines without a race) and time window, the data of a dump file of the
// live-ascii format (see README) as binary frames.
package com.gallato.stubs;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.dataflow.lib.api.data.ControlPosition;
import com.gallato.dataflow.lib.api.data.ControlPositionWithDimensions;
import com.gallato.datatypes.lib.api.DataTypes;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.IntStream;

/**
 * Usage: WebSocketDataServerStub dump-file [port] (default 8025; 0 picks a free one). On open it
 * sends the latest types' records (34, 35, 36), then 102 for each of these types, then asks the
 * last loaded sequence of each sequence-time type (103). To each answer it sends 100 with the
 * type's range, the type's records after that sequence, 100 to a frame each followed by 105
 * progress, and 102.
 */
public class WebSocketDataServerStub {
	private static final int CHUNK = 100;

	private final ServerWebSocket socket;
	private final Map<Integer, TreeMap<Long, byte[]>> sequences = new TreeMap<>();

	/** Listens on 127.0.0.1 (port 0: a free one, see actualPort()). */
	public static HttpServer start(Path dump, int port) throws Exception {
		HttpServerOptions options = new HttpServerOptions().setMaxWebSocketFrameSize(1 << 24)
				.setMaxWebSocketMessageSize(1 << 24);
		return Vertx.vertx().createHttpServer(options).webSocketHandler(ws -> new WebSocketDataServerStub(ws, dump))
				.listen(port, "127.0.0.1").toCompletionStage().toCompletableFuture().get();
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8025);
		System.out.println("Serving " + args[0] + " at ws://127.0.0.1:" + server.actualPort());
	}

	private WebSocketDataServerStub(ServerWebSocket socket, Path dump) {
		this.socket = socket;
		String[] path = socket.path().split("/");
		if (path.length != 7 || !"ds".equals(path[1])) {
			socket.close((short) 1008, "Not a data path");
			return;
		}
		socket.binaryMessageHandler(this::answer);
		try {
			open(DumpLine.read(dump), path[2], path[3], Long.parseLong(path[4]), Long.parseLong(path[5]));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void open(List<DumpLine> lines, String event, String race, long from, long to) {
		Buffer latest = Buffer.buffer();
		for (DumpLine l : lines) {
			int type = l.type();
			long time = l.time();
			byte[] payload = l.payload() == null ? new byte[0] : l.payload();
			if (!l.event().toString().equals(event) || l.race() != null && !l.race().toString().equals(race)
					|| time < from || time > to) {
				continue;
			}
			if (DataTypes.isSequenceTimeType(type)) {
				long sequence = Long.parseLong(l.key());
				sequences.computeIfAbsent(type, t -> new TreeMap<>()).put(sequence,
						record(type, new DataSequenceTimeBytes(sequence, time, payload)));
			} else if (DataTypes.isLatestType(type)) {
				latest.appendInt(type);
				if (type == 36) {
					UUID id = UUID.fromString(l.key());
					latest.appendLong(id.getMostSignificantBits()).appendLong(id.getLeastSignificantBits());
				} else if (type == 34) {
					latest.appendString(l.key()).appendLong(time);
				} else {
					latest.appendString(l.key()).appendDouble(time);
				}
				latest.appendBytes(payload);
			}
		}
		for (int type : IntStream.range(0, 256).filter(DataTypes::isLatestType).toArray()) {
			latest.appendInt(102).appendInt(type);
		}
		socket.writeBinaryMessage(latest);
		for (int type : IntStream.range(0, 256).filter(DataTypes::isSequenceTimeType).toArray()) {
			socket.writeBinaryMessage(Buffer.buffer().appendInt(103).appendInt(type));
		}
	}

	/** The client's answer to 103: {"type":103,"sequenceType":t,"sequence":s} as a binary frame. */
	private void answer(Buffer message) {
		JsonObject json = message.toJsonObject();
		int type = json.getInteger("sequenceType");
		TreeMap<Long, byte[]> records = sequences.getOrDefault(type, new TreeMap<>());
		if (!records.isEmpty()) {
			socket.writeBinaryMessage(Buffer.buffer().appendInt(100).appendInt(type)
					.appendInt(records.firstKey().intValue()).appendInt(records.lastKey().intValue()));
		}
		List<byte[]> left = new ArrayList<>(records.tailMap(json.getLong("sequence"), false).values());
		for (int i = 0; i < left.size(); i += CHUNK) {
			List<byte[]> chunk = left.subList(i, Math.min(left.size(), i + CHUNK));
			Buffer frame = Buffer.buffer();
			chunk.forEach(frame::appendBytes);
			socket.writeBinaryMessage(frame.appendInt(105).appendInt(type)
					.appendFloat((i + chunk.size()) / (float) left.size()));
		}
		socket.writeBinaryMessage(Buffer.buffer().appendInt(102).appendInt(type));
	}

	/**
	 * int type, long sequence, long time, then for 20 and 26 the item's UUID, int order and
	 * position of the record, for the other types the payload as it is.
	 */
	private static byte[] record(int type, DataSequenceTimeBytes data) {
		byte[] body = data.getBytes();
		if (type == 20 || type == 26) {
			ControlPosition cp = type == 26 ? new ControlPositionWithDimensions(data) : new ControlPosition(data);
			body = new ControlPositionWithDimensions(0, 0, cp.getControlPointId(), cp.getOrder(), cp.getPosition())
					.toData().getBytes();
		}
		return ByteBuffer.allocate(20 + body.length).putInt(type).putLong(data.getSequence()).putLong(data.getTime())
				.put(body).array();
	}
}
