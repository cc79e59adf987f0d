package com.gallato.message.system.lib.api.client;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.protocol.Ack;

/**
 * Receives the records that a client socket reads, on the socket's thread.
 */
public interface IClientRecordCallback {

	void received(IRecord record);

	void receivedAck(Ack ack);
}
