package com.gallato.dataflow.lib.api.live;

/**
 * Receives the live data of the types it is subscribed to.
 */
public interface ILiveDataListener {

	/** One piece of data, as DataHelper.dataToBytes writes it. */
	void liveData(byte[] data);

	/** The source is ready to send the subscribed type. */
	void liveDataReady();
}
