package com.gallato.dataflow.lib.api.data;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Control position record with type id 20: the payload of a sequence entry, written as the UUID
 * of a positioned item (or of a map item) and a serialized position. Its position has no time:
 * the entry's time is the sample time.
 */
public class ControlPosition {

	protected final long sequence;
	protected final long time;
	protected final UUID controlPointId;
	protected final int order;
	protected final IPosition position;

	public ControlPosition(DataSequenceTimeBytes data) {
		this(data.getSequence(), data.getTime(), ByteBuffer.wrap(data.getBytes()), false);
	}

	public ControlPosition(long sequence, long time, UUID cp_id, int order, IPosition position) {
		this.sequence = sequence;
		this.time = time;
		this.controlPointId = cp_id;
		this.order = order;
		this.position = position;
	}

	/**
	 * @param withDimensions whether an int order (the index of the positioned item in its map
	 *            item) follows the UUID; without it the order is 0
	 */
	protected ControlPosition(long sequence, long time, ByteBuffer buf, boolean withDimensions) {
		this.sequence = sequence;
		this.time = time;
		this.controlPointId = SerializationHelper.getUUID(buf);
		this.order = withDimensions ? buf.getInt() : 0;
		this.position = ModelLocator.getPositionFactory().createCompressedPosition(buf, true);
	}

	public int id() {
		return 20;
	}

	protected int this_size() {
		// UUID (16 bytes) + serialized position
		return 16 + position.getSize();
	}

	protected void this_to_buffer(ByteBuffer buf) {
		SerializationHelper.putUUID(buf, controlPointId);
		position.serialize(buf);
	}

	/** @return the sequence entry that this record is the payload of */
	public DataSequenceTimeBytes toData() {
		ByteBuffer buf = ByteBuffer.allocate(this_size());
		this_to_buffer(buf);
		return new DataSequenceTimeBytes(sequence, time, buf.array());
	}

	public UUID getControlPointId() {
		return controlPointId;
	}

	public int getOrder() {
		return order;
	}

	public IPosition getPosition() {
		return position;
	}
}
