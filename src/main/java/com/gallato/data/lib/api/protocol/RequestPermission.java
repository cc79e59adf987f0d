/*
 * Carries a permission request: three strings written by SerializationHelper, two 16-byte UUIDs
 * and a live flag byte. Null ids are replaced with the nil UUID at construction, so serialize
 * always has an id to write, and a decoded request holds the nil UUID rather than null.
 */
package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A provider asks the data server's permission for its group, user, api token, event and race
 * (a null id goes as the nil UUID), for live or stored data. Answered by a RequestPermissionReply.
 */
public class RequestPermission implements IRecord {
	public static final int ID = 0xc000000;

	private final String group;
	private final String userId;
	private final String apiToken;
	private final UUID eventId;
	private final UUID raceId;
	private final boolean live;

	public RequestPermission(String group, String userId, String apiToken, UUID eventId, UUID raceId, boolean live) {
		this.group = group;
		this.userId = userId;
		this.apiToken = apiToken;
		// The replacement happens only here. The decoding constructor keeps whatever UUID it
		// reads, including the nil UUID.
		this.eventId = eventId == null ? SerializationHelper.NIL_UUID : eventId;
		this.raceId = raceId == null ? SerializationHelper.NIL_UUID : raceId;
		this.live = live;
	}

	public RequestPermission(ByteBuffer buff) {
		// Arguments are evaluated left to right and read group, user, token, event, race and flag
		// in the order serialize writes them. Only a byte of exactly 1 decodes as live.
		this(SerializationHelper.getString(buff), SerializationHelper.getString(buff), SerializationHelper.getString(buff),
				SerializationHelper.getUUID(buff), SerializationHelper.getUUID(buff), buff.get() == 1);
	}

	public String getGroup() {
		return group;
	}

	public String getApiToken() {
		return apiToken;
	}

	@Override
	public IRecordHeader getHeader() {
		// The 33 covers the two 16-byte UUIDs and the flag byte. The string sizes come from
		// getStringSize, which has to agree with what putString writes for the length to match the
		// payload.
		return new RecordInfo(ID, SerializationHelper.getStringSize(group) + SerializationHelper.getStringSize(userId)
				+ SerializationHelper.getStringSize(apiToken) + 33);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		SerializationHelper.putString(buffer, group);
		SerializationHelper.putString(buffer, userId);
		SerializationHelper.putString(buffer, apiToken);
		SerializationHelper.putUUID(buffer, eventId);
		SerializationHelper.putUUID(buffer, raceId);
		buffer.put((byte) (live ? 1 : 0));
	}
}
