/*
 * Tests that RecordFactoryProvider turns frames read by Frames.read into the right record classes.
 * back writes a record to a frame, reads it back, and checks both the class and that writing it
 * again gives the same bytes. frame builds a synthetic frame for an id so that a class can be
 * reached by its id alone. The second test shows that ids are matched on their upper bits and that
 * an unknown id yields null without losing the stream's place.
 */
package com.gallato.dataflow.lib.prov.live.tcp.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.gallato.asio.lib.api.protocol.Shutdown;
import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.ConnectionStatus;
import com.gallato.data.lib.api.dataserver.EventRaceWithData;
import com.gallato.data.lib.api.dataserver.EventWithData;
import com.gallato.data.lib.api.dataserver.HandleAlias;
import com.gallato.data.lib.api.dataserver.HandleWithData;
import com.gallato.data.lib.api.dataserver.LiveDataRequest;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.device.Message;
import com.gallato.data.lib.api.protocol.SignIn;
import com.gallato.data.lib.api.protocol.UTCTime;
import com.gallato.message.system.lib.impl.tcp.Frames;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class RecordFactoryProviderTest {

	private static IRecord read(byte[] frames) throws IOException {
		return Frames.read(new DataInputStream(new ByteArrayInputStream(frames)), new RecordFactoryProvider());
	}

	/** Reads the record back from its frame, which it writes again unchanged. */
	private static <T extends IRecord> T back(IRecord record) throws IOException {
		byte[] frame = Frames.toBytes(record);
		IRecord read = read(frame);
		assertInstanceOf(record.getClass(), read);
		// Equal frame bytes cover every field, including the fields the caller does not assert on.
		assertArrayEquals(frame, Frames.toBytes(read));
		return (T) read;
	}

	private static byte[] frame(int id, int length) {
		// A frame is a four-byte id, a four-byte payload length, and then the payload; e.g.
		// frame(0x6000000, 8) is 16 bytes long.
		ByteBuffer b = ByteBuffer.allocate(8 + length).putInt(id).putInt(length);
		for (int i = 0; i < length; i++) {
			// The payload alternates 0 and 1, e.g. 0, 1, 0 for a length of 3.
			b.put((byte) (i % 2));
		}
		return b.array();
	}

	@Test
	void eachRecordComesBackFromItsFrame() throws IOException {
		TypeDescriptor td = new TypeDescriptor(UUID.randomUUID(), UUID.randomUUID(), 26);
		HandleAlias alias = back(new HandleAlias(5, td));
		assertEquals(5, alias.getHandle());
		assertEquals(td, alias.getTypeDescriptor());
		TypeDescriptor eventOnly = new TypeDescriptor(UUID.randomUUID(), 3);
		LiveDataRequest request = back(new LiveDataRequest(eventOnly, false));
		assertEquals(eventOnly, request.getDescriptor());
		assertFalse(request.subscribe());
		HandleWithData data = back(new HandleWithData(9, new byte[] { 1, 2, 3 }));
		assertEquals(9, data.getHandle());
		assertArrayEquals(new byte[] { 1, 2, 3 }, data.getBytes());
		// A non-ASCII identifier and an empty custom string check that the string encoding
		// round-trips.
		SignIn signIn = back(new SignIn("server", "client é", "", 30));
		assertEquals("client é", signIn.get_identifier());
		assertEquals("", signIn.custom());
		// A null first position time must come back as null, not as zero.
		Message message = back(new Message(4, null, 150L));
		assertEquals(4, message.getDeviceId());
		assertNull(message.getFirstPositionTime());
		assertEquals(150L, message.getLastPositionTime());

		assertInstanceOf(UTCTime.class, back(read(frame(0x6000000, 8))));
		assertInstanceOf(ConnectionStatus.class, back(read(frame(0x21300000, 1))));
		assertInstanceOf(Shutdown.class, back(read(frame(0x2000000, 0))));
		assertInstanceOf(EventRaceWithData.class, back(read(frame(0x10000000, 35))));
		assertInstanceOf(EventWithData.class, back(read(frame(0x11000000, 19))));
	}

	@Test
	void idsMapByTheirUpperBitsAndUnknownOnesGiveNull() throws IOException {
		// Nonzero low bits, as in 0x1200abcd here and 0x31000001 below, still select a class.
		assertInstanceOf(HandleWithData.class, read(frame(0x1200abcd, 4)));
		assertInstanceOf(Message.class, read(frame(0x31000001, 24)));
		// Two frames back to back: an unknown id 0x7000000 with three payload bytes, then a
		// UTCTime frame, for 11 + 16 = 27 bytes in all.
		ByteBuffer two = ByteBuffer.allocate(8 + 3 + 8 + 8).put(frame(0x7000000, 3)).put(frame(0x6000000, 8));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(two.array()));
		assertNull(Frames.read(in, new RecordFactoryProvider()), "unknown id");
		// Reading the UTCTime shows that the unknown frame's three payload bytes were consumed,
		// not left in the stream.
		assertInstanceOf(UTCTime.class, Frames.read(in, new RecordFactoryProvider()), "the next frame still reads");
	}
}
