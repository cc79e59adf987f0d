/*
 * Decodes one incoming record: the switch keeps the upper 16 bits of the header id and builds the
 * matching class, whose buffer constructor reads the payload; any other id yields null.
 */
package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.data.lib.api.protocol.RequestPermission;
import com.gallato.data.lib.api.protocol.RequestPermissionReply;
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

import java.nio.ByteBuffer;

/**
 * Builds the records of stored data, on both sides, by the upper 16 bits of their id: the
 * permission request and reply, the requests (get) and the replies (put).
 */
public class StoredRecordFactory extends AbstractRecordFactory {

	@Override
	public IRecord fromBuffer(RecordInfo header, ByteBuffer buff) {
		// Masking with ~0xffff clears the low 16 bits, so an id of 0x20b00005 still matches
		// GetEvent.ID 0x20b00000; an ID constant with nonzero low bits could never match, and two
		// equal ID constants would not compile as case labels.
		switch (header.getId() & ~0xffff) {
		case RequestPermission.ID:
			// Each constructor reads its fields from the buffer's current position, so the buffer
			// must sit at the payload start; stored records read their int refNum first.
			return new RequestPermission(buff);
		case RequestPermissionReply.ID:
			return new RequestPermissionReply(buff);
		case GetSequenceNumber.ID:
			return new GetSequenceNumber(buff);
		case PutSequenceNumber.ID:
			return new PutSequenceNumber(buff);
		case GetSequenceData.ID:
			return new GetSequenceData(buff);
		case PutSequenceData.ID:
			return new PutSequenceData(buff);
		case GetLatestData.ID:
			return new GetLatestData(buff);
		case PutLatestData.ID:
			return new PutLatestData(buff);
		case GetEvent.ID:
			// GetEvent reads an int refNum, then a 16-byte UUID.
			return new GetEvent(buff);
		case PutEvent.ID:
			return new PutEvent(buff);
		case GetRace.ID:
			return new GetRace(buff);
		case PutRace.ID:
			return new PutRace(buff);
		case GetValidateToken.ID:
			return new GetValidateToken(buff);
		case PutValidateToken.ID:
			return new PutValidateToken(buff);
		case GetControlsByCourseArea.ID:
			return new GetControlsByCourseArea(buff);
		case PutControlsByCourseArea.ID:
			return new PutControlsByCourseArea(buff);
		default:
			// Unknown ids leave the payload bytes unread.
			return null;
		}
	}
}
