/*
 * Listens on a port and serves each client on its own daemon thread. The accept thread numbers
 * clients from 1 and stores their sockets in the map that sendMessage uses. serve reads frames,
 * handing each record to the callback with an ack that sends back an Ack carrying the record's id.
 * When reading fails, the client leaves the map, its socket is closed and disconnected is called.
 */
package com.gallato.message.system.lib.impl.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.message.system.lib.api.server.IServerRecordCallback;
import com.gallato.message.system.lib.api.server.IServerSocket;
import com.gallato.message.system.lib.api.server.IServerStateCallback;
import com.gallato.util.lib.api.autolog.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A server socket over TCP. It accepts clients, numbers them from 1 and reads each one's frames on
 * its own thread.
 */
class TCPServerSocket implements IServerSocket {
	private static final Logger LOGGER = Logger.getLogger(TCPServerSocket.class);

	private final String name;
	private final IServerStateCallback stateCallback;
	private final IServerRecordCallback recordCallback;
	private final AbstractRecordFactory recordFactory;
	private final ServerSocket serverSocket;
	private final Map<Integer, Socket> clients = new ConcurrentHashMap<>();
	/**
	 * Only the accept thread touches this, so a plain int suffices; numbers are never reused.
	 */
	private int lastClient;

	TCPServerSocket(String name, int port, IServerStateCallback stateCallback,
			IServerRecordCallback recordCallback, AbstractRecordFactory recordFactory) {
		this.name = name;
		this.stateCallback = stateCallback;
		this.recordCallback = recordCallback;
		this.recordFactory = recordFactory;
		try {
			// With port 0 the system picks a free port, which the log line reports through
			// getLocalPort.
			this.serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		LOGGER.info(name + ": listening on port " + serverSocket.getLocalPort());
		start(this::accept, name);
	}

	private static void start(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (true) {
			Socket s;
			try {
				s = serverSocket.accept();
			} catch (IOException e) {
				LOGGER.error(name + ": stopped accepting", e);
				return;
			}
			int client = ++lastClient;
			// Stored before the thread starts, so a send from the connected callback finds the
			// client.
			clients.put(client, s);
			start(() -> serve(client, s), name + " client " + client);
		}
	}

	private void serve(int client, Socket s) {
		// State callbacks run one at a time, whatever client thread calls them.
		synchronized (this) {
			stateCallback.connected(client);
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				IRecord record = Frames.read(in, recordFactory);
				if (record != null) {
					// The ack goes through sendMessage, so it is dropped if the client has gone by
					// then.
					recordCallback.readRecord(client, record,
							() -> sendMessage(client, new Ack(record.getHeader().getId())));
				}
			}
		} catch (IOException e) {
			LOGGER.debug(name + ": client " + client + " gone: " + e.getMessage());
		}
		// Removed before closing, so new sends are dropped rather than written to a closed socket.
		clients.remove(client);
		TCPClientSocket.close(s);
		synchronized (this) {
			stateCallback.disconnected(client);
		}
	}

	@Override
	public void sendMessage(Integer client, IRecord record) {
		Socket s = clients.get(client);
		if (s == null) {
			LOGGER.debug(name + ": client " + client + " is gone, dropped " + record);
			return;
		}
		try {
			// Locking on the client's socket keeps one client's frames whole without blocking
			// sends to others.
			synchronized (s) {
				s.getOutputStream().write(Frames.toBytes(record));
			}
		} catch (IOException e) {
			LOGGER.error(name + ": sending to client " + client + " failed", e);
			// The close makes serve's read fail, which removes the client and reports it gone.
			TCPClientSocket.close(s);
		}
	}
}
