package com.gallato.dataflow.lib.api.live;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;

/**
 * A source of live data: listeners subscribe by TypeDescriptor and receive each piece of data of
 * that type as bytes.
 */
public interface ILiveDataProvider {

	boolean isLiveConnected();

	String getIdentifier();

	void getTimeOfServer(ITimeOfServer callback);

	void addConnectionListener(IConnectionListener listener);

	void removeConnectionListener(IConnectionListener listener);

	void subscribe(TypeDescriptor descriptor, ILiveDataListener listener);

	void unsubscribe(TypeDescriptor descriptor, ILiveDataListener listener);
}
