package com.gallato.subscription.lib.impl.gms;

import com.gallato.dataflow.lib.api.data.DataOnlineMessage;

/**
 * Receives the online messages (data type 50) of the kinds it is compatible with.
 */
public interface IOnlineDataGMSReceiver {

	void onlineMessage(DataOnlineMessage dataOnlineMessage);

	boolean isCompatible(int kind);

	/** @return whether the receiver's listeners equal the argument */
	boolean listenerEquals(Object listener);
}
