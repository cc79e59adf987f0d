/*
 * Serves live data to TCP clients. A LiveDataRequest with the subscribe flag adds the client to
 * the descriptor's subscription and replies with a HandleAlias that carries the handle. Without
 * the flag, the client is removed from it. send wraps the data in a HandleWithData under that
 * handle and writes it to every subscribed client. A SignIn is answered with a server SignIn, and
 * a disconnect drops all of the client's subscriptions. All access to subs is synchronized on
 * subs.
 */
package com.gallato.dataflow.lib.prov.live.tcp.simple;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.GallaToDefaultConfiguration;
import com.gallato.data.lib.api.dataserver.HandleAlias;
import com.gallato.data.lib.api.dataserver.HandleWithData;
import com.gallato.data.lib.api.dataserver.LiveDataRequest;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.protocol.SignIn;
import com.gallato.dataflow.lib.api.DataflowLocator;
import com.gallato.dataflow.lib.api.live.server.ILiveDataServer;
import com.gallato.dataflow.lib.api.live.server.ISubscriptionInfo;
import com.gallato.dataflow.lib.api.statistics.ClientType;
import com.gallato.dataflow.lib.api.statistics.IStatisticsService;
import com.gallato.dataflow.lib.prov.live.server.Subscriptions;
import com.gallato.dataflow.lib.prov.live.tcp.provider.RecordFactoryProvider;
import com.gallato.message.system.lib.api.MessageSystemLocator;
import com.gallato.message.system.lib.api.server.IAckProcessed;
import com.gallato.message.system.lib.api.server.IServerRecordCallback;
import com.gallato.message.system.lib.api.server.IServerSocket;
import com.gallato.message.system.lib.api.server.IServerStateCallback;
import com.gallato.util.lib.api.autolog.Logger;

import java.util.HashSet;
import java.util.Set;

public class LiveDataServerTCP implements ILiveDataServer, IServerStateCallback, IServerRecordCallback {
	
	private static final Logger LOGGER = Logger.getLogger(LiveDataServerTCP.class);
	
	private final IStatisticsService statistics;
	
	private final IServerSocket serverSocket;
	
	private final Set<Integer> clients;
	
	/**
	 * Maps each descriptor to its handle and to the ids of its subscribed clients.
	 */
	private final Subscriptions<Integer> subs;

	public LiveDataServerTCP(String name, int port) {
		this.statistics = DataflowLocator.getStatisticsService();
		this.clients = new HashSet<Integer>();
		this.subs = new Subscriptions<Integer>();
		this.serverSocket = MessageSystemLocator.getServerSocketFactory().createServerSocket(name, port, this, this, new RecordFactoryProvider());
	}

	@Override
	public void addSubscriptionInfo(ISubscriptionInfo callback) {
		synchronized (subs) {
			subs.addSubscriptionInfo(callback);
		}
	}

	@Override
	public void removeSubscriptionInfo(ISubscriptionInfo callback) {
		synchronized (subs) {
			subs.removeSubscriptionInfo(callback);
		}
	}

	@Override
	public void send(TypeDescriptor td, byte[] data) {
		synchronized (subs) {
			// A null entry means no client is subscribed, and then the data is dropped. Otherwise
			// one record is built and sent to each subscriber.
			Subscriptions.Entry<Integer> receive = subs.getObjects(td);
			if (receive != null) {
				IRecord record = new HandleWithData(receive.handle, data);
				for (Integer i : receive.objects) {
					serverSocket.sendMessage(i, record);
				}
			}
		}
	}

	@Override
	public void setConnectionStatus(boolean isConnected) {
	}

	@Override
	public void cancel() {
	}

	
	@Override
	public void readRecord(int client, IRecord record, IAckProcessed ack) {		
		LOGGER.debug("Message received " + record);
		if (record.getHeader().getId() == LiveDataRequest.ID) {
			LiveDataRequest liveDataRequest = (LiveDataRequest) record;
			if (liveDataRequest.subscribe()) {
				subscribe(client, liveDataRequest);
			} else {
				unsubscribe(client, liveDataRequest);
			}
		} else if (record.getHeader().getId() == SignIn.ID) {
			SignIn signIn = (SignIn)record;
			// The reply names this side "dataserver" and echoes the client's identifier and custom
			// fields with the default keepalive.
			serverSocket.sendMessage(client, new SignIn("dataserver", signIn.get_identifier(), signIn.custom(), GallaToDefaultConfiguration.DEFAULT_KEEPALIVE));
		} else {
			LOGGER.error("Unknown message: " + record.getHeader().getId());
		}
	}

	private void subscribe(int clientId, LiveDataRequest liveDataRequest) {
		try {
			int handle;
			synchronized (subs) {
				// If the client is already subscribed, AlreadySet skips the alias reply and only
				// logs an error.
				handle = subs.addObject(liveDataRequest.getDescriptor(), clientId);
			}
			// The alias tells the client which handle its data records for this descriptor will
			// carry.
			serverSocket.sendMessage(clientId, new HandleAlias(handle, liveDataRequest.getDescriptor()));
		} catch (Subscriptions.AlreadySet e) {
			LOGGER.error("Client " + clientId + " already subscribed to " + liveDataRequest.getDescriptor());
		}
	}
	
	void unsubscribe(int clientId, LiveDataRequest liveDataRequest) {
		try {
			synchronized (subs) {
				// The client gets no reply, and an unknown subscription only logs an error.
				subs.removeObject(liveDataRequest.getDescriptor(), clientId);
			}
		} catch (Subscriptions.NotSet e) {
			LOGGER.error("Client " + clientId + " trying to unsubscribe to a not existing subscription " + liveDataRequest.getDescriptor());
		}
	}
	
	@Override
	public void connected(int client) {
		clients.add(client);
		LOGGER.info("Added client " + client + " (" + clients.size() + " clients)");
		statistics.addClient(ClientType.TCP_Live);
	}

	@Override
	public void disconnected(int client) {
		synchronized (subs) {
			// Every subscription of the client is removed before the client is forgotten, so send
			// stops writing to it.
			subs.removeAll(client);			
		}
		clients.remove(client);
		LOGGER.info("Removed client " + client + " (" + clients.size() + " clients, " + clients.size() + " connections)");
		statistics.removeClient(ClientType.TCP_Live);
	}
}
