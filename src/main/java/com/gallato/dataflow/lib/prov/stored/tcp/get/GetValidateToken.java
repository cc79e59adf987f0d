/*
 * Carries a token check for an event. The reading constructor takes the refNum, then the event
 * UUID and the token string in the order write puts them.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Asks whether an api token is valid for an event: event UUID, token string. Answered by a
 * PutValidateToken.
 */
public class GetValidateToken extends AbstractStoredRecord {
	public static final int ID = 0x21400000;

	private final UUID eventId;
	private final String apiToken;

	public GetValidateToken(int refNum, UUID eventId, String apiToken) {
		super(ID, refNum);
		this.eventId = eventId;
		this.apiToken = apiToken;
	}

	public GetValidateToken(ByteBuffer buff) {
		// Left-to-right argument evaluation keeps the reads in wire order.
		this(buff.getInt(), SerializationHelper.getUUID(buff), SerializationHelper.getString(buff));
	}

	public String getApiToken() {
		return apiToken;
	}

	@Override
	protected int getSize() {
		// 16 is the event UUID; the token adds whatever SerializationHelper counts for the string.
		return 16 + SerializationHelper.getStringSize(apiToken);
	}

	@Override
	protected void write(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
		SerializationHelper.putString(buffer, apiToken);
	}
}
