package com.gallato.subscription.lib.impl.io.receivers;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;

/**
 * Turns the entries of a sequence-time type into what its listener wants.
 */
public interface ISequenceDataReceiver {

	/**
	 * @param isLiveData whether the entry was sampled from the receiver's live time on
	 */
	void sequenceData(int type, DataSequenceTimeBytes data, boolean isLiveData);

	/** Sends what is known before any entry arrives. */
	void sendStaticInformation();
}
