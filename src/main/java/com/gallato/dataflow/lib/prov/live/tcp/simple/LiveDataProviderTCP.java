/*
 * Connects to a live data server over TCP and forwards its data to local listeners by type
 * descriptor. subscribe records a listener and sends a LiveDataRequest, and the server answers
 * with a HandleAlias that binds an integer handle to the descriptor. gotAlias stores that binding
 * and signals readiness, and later HandleWithData records are resolved through it so their bytes
 * reach every listener of the descriptor. On each (re)connect, the socket callback resends all
 * current subscriptions. The subscriptions and connectionListeners fields are each guarded by
 * synchronizing on themselves, because callers and socket callbacks reach them from different
 * threads.
 */
package com.gallato.dataflow.lib.prov.live.tcp.simple;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.HandleAlias;
import com.gallato.data.lib.api.dataserver.HandleWithData;
import com.gallato.data.lib.api.dataserver.LiveDataRequest;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.dataflow.lib.api.live.IConnectionListener;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;
import com.gallato.dataflow.lib.api.live.ITimeOfServer;
import com.gallato.dataflow.lib.prov.live.provider.Subscriptions;
import com.gallato.dataflow.lib.prov.live.tcp.provider.RecordFactoryProvider;
import com.gallato.message.system.lib.api.MessageSystemLocator;
import com.gallato.message.system.lib.api.client.IClientRecordCallback;
import com.gallato.message.system.lib.api.client.IClientSocket;
import com.gallato.message.system.lib.api.client.IClientStateCallback;
import com.gallato.util.lib.api.autolog.Logger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveDataProviderTCP implements ILiveDataProvider, IClientRecordCallback, IClientStateCallback {
	
	private static final Logger LOGGER = Logger.getLogger(LiveDataProviderTCP.class);

	/**
	 * Guarded by its own monitor. It is shared between subscribe/unsubscribe callers and the
	 * socket callbacks connected and receivedData.
	 */
	private final Subscriptions subscriptions = new Subscriptions();
	
	/**
	 * Only gotAlias fills this map, so a data record whose handle has no alias yet resolves to a
	 * null descriptor.
	 */
	private final Map<Integer, TypeDescriptor> handleToDescriptor = new HashMap<Integer, TypeDescriptor>();

	private final List<IConnectionListener> connectionListeners = new LinkedList<IConnectionListener>();
	
	private final IClientSocket clientSocket;

	private final SocketAddress address;
	
	public LiveDataProviderTCP(String serviceName, SocketAddress address) {
		this.address = address;
		// The address must be an InetSocketAddress or the cast fails. This object serves as both
		// the record callback and the state callback.
		this.clientSocket = MessageSystemLocator.getClientSocketFactory()
				.createClientSocket(serviceName, ((InetSocketAddress) address).getHostName(),
						((InetSocketAddress) address).getPort(), this, this,
						// Queue information is ignored
						(totalQueue, notSentQueue, outdatedQueue, ackQueue, devicesQueue) -> {}
						, new RecordFactoryProvider());
	}

	private void gotAlias(HandleAlias handleAlias) {
		int handle = handleAlias.getHandle();
		TypeDescriptor td = handleAlias.getTypeDescriptor();
		handleToDescriptor.put(handle, td);
		LOGGER.debug("Handle " + handle + " = " + td);
		// Every received alias fires connected on the connection listeners, not only the socket's
		// own connect event.
		synchronized (connectionListeners) {
			for (final IConnectionListener l : connectionListeners)
				l.connected();
		}
		synchronized (subscriptions) {
			List<ILiveDataListener> liveDataListeners = subscriptions.getListener(td);
			if (liveDataListeners != null) {
				for (final ILiveDataListener l : liveDataListeners)
					l.liveDataReady();
			} else {
				LOGGER.debug("Not subscribing to: " + td);
			}
		}
	}

	@Override
	public String getIdentifier() {
		// Yields "tcp " followed by the address's toString, which holds the host and port.
		return "tcp " + address;
	}

	@Override
	public void getTimeOfServer(ITimeOfServer iTimeOfServer) {
		LOGGER.debug("Calling getTimeOfServer");
	}

	// Connection listeners
	@Override
	public void addConnectionListener(IConnectionListener iConnectionListener) {
		LOGGER.debug("Calling addConnectionListener");
    	synchronized (connectionListeners) {
    		connectionListeners.add(iConnectionListener);
		}
	}

	@Override
	public void removeConnectionListener(IConnectionListener iConnectionListener) {
		LOGGER.debug("Calling removeConnectionListener");
		synchronized (connectionListeners) {
			connectionListeners.remove(iConnectionListener);
		}
	}

	// Subscription listeners
	@Override
	public void subscribe(TypeDescriptor typeDescriptor,
			ILiveDataListener iLiveDataListener) {
		LOGGER.debug("Calling subscribe to " + typeDescriptor);
		synchronized (subscriptions) {
			// The listener is stored before the request goes out, so an alias that arrives quickly
			// already finds it.
			subscriptions.setListener(typeDescriptor, iLiveDataListener);
		}
		// A request is sent on every call, even when another listener already subscribed to this
		// descriptor.
		LiveDataRequest liveDataRequest = new LiveDataRequest(typeDescriptor, true);
		clientSocket.sendMessage(liveDataRequest);
		
	}

	@Override
	public void unsubscribe(TypeDescriptor typeDescriptor,
			ILiveDataListener iLiveDataListener) {
		LOGGER.debug("Calling unsubscribe " + typeDescriptor);
		try {
			boolean pendingListeners;
			synchronized (subscriptions) {
				// clearListener reports whether other listeners remain. Only when none remain is
				// the server told to stop sending this descriptor.
				pendingListeners = subscriptions.clearListener(typeDescriptor, iLiveDataListener);
			}
			if (!pendingListeners) {
				LOGGER.debug("Unsubscribe really executed " + typeDescriptor);
				LiveDataRequest liveDataRequest = new LiveDataRequest(typeDescriptor, false);
				clientSocket.sendMessage(liveDataRequest);
			}
		} catch (Subscriptions.NotSet e) {
			LOGGER.error("Error removing a subscription", e);
		}
	}

	@Override
	public boolean isLiveConnected() {
		LOGGER.debug("Calling isLiveConnected");
		return false;
	}
	
	// Implementation of IClientStateCallback

	@Override
	public void connected() {
		Set<TypeDescriptor> tempSet;
		synchronized (subscriptions) {
			// The copy lets the socket sends below run without holding the subscriptions lock.
			tempSet = new HashSet<>(subscriptions.getSubscriptions());
		}
		// Each stored descriptor is requested again, which restores the subscriptions on the new
		// connection.
		for (TypeDescriptor typeDescriptor : tempSet) {
			LiveDataRequest liveDataRequest = new LiveDataRequest(typeDescriptor, true);
			LOGGER.debug("Adding a subscription to: " + liveDataRequest);
			clientSocket.sendMessage(liveDataRequest);
		}
		synchronized (connectionListeners) {
			for (final IConnectionListener l : connectionListeners)
				l.connected();
		}
	}

	@Override
	public void disconnected(Exception ex) {
    	synchronized (connectionListeners) {
			for (final IConnectionListener l : connectionListeners)
				l.disconnected();
		}
	}
	
	// Implementation of IClientRecordCallback
	@Override
	public void receivedAck(Ack ack) {
	}	
	
	private void receivedData(HandleWithData dataRecord) {
		TypeDescriptor td = handleToDescriptor.get(dataRecord.getHandle());
		List<ILiveDataListener> liveDataListeners;
		synchronized (subscriptions) {
			liveDataListeners = subscriptions.getListener(td);
			if (liveDataListeners != null) {
				// The copy lets the callbacks run outside the lock, and a concurrent unsubscribe
				// cannot change the list while it is being iterated.
				liveDataListeners = new ArrayList<ILiveDataListener>(liveDataListeners);
			}
		}
		if (liveDataListeners != null) {
			for (final ILiveDataListener l : liveDataListeners)
				l.liveData(dataRecord.getBytes());
		} else {
			LOGGER.debug("Not subscribing to: " + td);
		}
	}

	@Override
	public void received(IRecord record) {
		// The mask clears the low 16 bits, so any id whose upper bits equal HandleWithData.ID
		// counts as data whatever its low bits are. HandleAlias needs an exact match.
		if ((record.getHeader().getId() & ~ 0xFFFF) == HandleWithData.ID) {
			receivedData((HandleWithData) record);
		} else if (record.getHeader().getId() == HandleAlias.ID) {
			gotAlias((HandleAlias) record);
		} else {
			LOGGER.error("Unknown message: " + record.getHeader().getId());
		}
	}
}
