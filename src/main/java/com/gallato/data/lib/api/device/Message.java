/*
 * Encodes a device message as three longs, 24 bytes: the device id, then the first and last
 * position times. A null time goes on the wire as Long.MIN_VALUE and is turned back into null when
 * decoded.
 */
package com.gallato.data.lib.api.device;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;

import java.nio.ByteBuffer;

/**
 * A device message: the device id and the times of its first and last position, three longs, with
 * Long.MIN_VALUE for a time it has none of.
 */
public class Message extends AbstractPositionMessage implements IRecord {
	public static final int ID = 0x31000000;

	/**
	 * An actual time equal to Long.MIN_VALUE cannot be told apart from no time and decodes as
	 * null.
	 */
	private static final long NONE = Long.MIN_VALUE;

	private final long deviceId;
	private final Long firstPositionTime;
	private final Long lastPositionTime;

	public Message(long deviceId, Long firstPositionTime, Long lastPositionTime) {
		this.deviceId = deviceId;
		this.firstPositionTime = firstPositionTime;
		this.lastPositionTime = lastPositionTime;
	}

	public Message(RecordInfo header, ByteBuffer buff) {
		// Java evaluates arguments left to right, so the three getLong calls read the id, the
		// first time and the last time in wire order.
		this(buff.getLong(), time(buff.getLong()), time(buff.getLong()));
	}

	private static Long time(long time) {
		// A read of Long.MIN_VALUE becomes null; any other value is boxed.
		return time == NONE ? null : time;
	}

	@Override
	public long getDeviceId() {
		return deviceId;
	}

	@Override
	public Long getFirstPositionTime() {
		return firstPositionTime;
	}

	@Override
	public Long getLastPositionTime() {
		return lastPositionTime;
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 24);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putLong(deviceId);
		// Unboxes only when the time is non-null, so a missing time never throws here.
		buffer.putLong(firstPositionTime == null ? NONE : firstPositionTime);
		buffer.putLong(lastPositionTime == null ? NONE : lastPositionTime);
	}
}
