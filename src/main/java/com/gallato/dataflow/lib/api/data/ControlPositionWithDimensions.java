/*
 * Serializable control position with type id 26, whose body is the control point UUID, then the
 * order, then the serialized position. The size and write methods must agree on that layout, so a
 * field added to one must be added to the other in the same position.
 */
package com.gallato.dataflow.lib.api.data;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ControlPositionWithDimensions extends ControlPosition {

	/**
	 * Builds the record from a stored sequence entry, handing its sequence, time and wrapped bytes
	 * to the superclass constructor.
	 */
	public ControlPositionWithDimensions(DataSequenceTimeBytes data) {
		super(data.getSequence(), data.getTime(), ByteBuffer.wrap(data.getBytes()), true);
	}

	public ControlPositionWithDimensions(long sequence, long time, UUID cp_id, int order, IPosition position) {
		super(sequence, time, cp_id, order, position);
	}

	@Override
	public int id() {
		return 26;
	}

	@Override
	protected int this_size() {
		// UUID (16 bytes) + order (4 bytes) + serialized position
		return 16 + 4 + position.getSize();
	}

	@Override
	protected void this_to_buffer(ByteBuffer buf) {
		SerializationHelper.putUUID(buf, controlPointId);
		buf.putInt(order);
		position.serialize(buf);
	}

	@Override
	public String toString() {
		return "ControlPositionWithDimensions";
	}
}
