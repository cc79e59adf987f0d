package com.gallato.dataflow.lib.api.live;

/**
 * Answer to ILiveDataProvider.getTimeOfServer.
 */
public interface ITimeOfServer {

	/**
	 * @param time the server's UTC time in milliseconds
	 * @param roundTrip the milliseconds the question took, 0 for a local source
	 */
	void gotTimeOfServer(long time, long roundTrip);
}
