package com.gallato.message.system.lib.api.server;

import com.gallato.data.lib.api.IRecord;

/**
 * Receives the records that a server socket reads, on the client's thread.
 */
public interface IServerRecordCallback {

	/**
	 * @param ack call it when the record is processed, to send the client an Ack
	 */
	void readRecord(int client, IRecord record, IAckProcessed ack);
}
