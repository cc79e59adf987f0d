/*
 * Keeps a TCP connection to one host on a daemon thread that the constructor starts. run connects,
 * publishes the socket for sendMessage, calls connected, then reads frames and passes Acks and
 * other records to their callbacks. Any IOException or RuntimeException clears and closes the
 * socket and calls disconnected; after a pause, run tries again. stop sets the flag, wakes the
 * thread and closes the socket.
 */
package com.gallato.message.system.lib.impl.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.message.system.lib.api.client.IClientRecordCallback;
import com.gallato.message.system.lib.api.client.IClientSocket;
import com.gallato.message.system.lib.api.client.IClientStateCallback;
import com.gallato.util.lib.api.autolog.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A client socket over TCP. Its thread connects, reads frames and hands their records to the
 * callbacks; after a loss, or a failed attempt, it tries again a second later until stopped.
 */
class TCPClientSocket implements IClientSocket {
	private static final Logger LOGGER = Logger.getLogger(TCPClientSocket.class);

	/**
	 * Milliseconds slept between attempts, both after a failed connect and after a lost
	 * connection.
	 */
	private static final long RETRY_DELAY = 1000;

	private final String serviceName;
	private final boolean tcpNoDelay;
	private final boolean keepAlive;
	private final String host;
	private final int port;
	private final IClientStateCallback stateCallback;
	private final IClientRecordCallback recordCallback;
	private final AbstractRecordFactory recordFactory;
	private final Thread thread;
	/**
	 * Null whenever no connection is up; sendMessage reads it once per call.
	 */
	private volatile Socket socket;
	private volatile boolean stopped;

	TCPClientSocket(String serviceName, boolean tcpNoDelay, boolean keepAlive, String host, int port,
			IClientStateCallback stateCallback, IClientRecordCallback recordCallback,
			AbstractRecordFactory recordFactory) {
		this.serviceName = serviceName;
		this.tcpNoDelay = tcpNoDelay;
		this.keepAlive = keepAlive;
		this.host = host;
		this.port = port;
		this.stateCallback = stateCallback;
		this.recordCallback = recordCallback;
		this.recordFactory = recordFactory;
		// A daemon thread does not keep the JVM from exiting.
		this.thread = new Thread(this::run, serviceName);
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		while (!stopped) {
			// A fresh Socket is made for each attempt, since a closed one cannot be connected
			// again.
			Socket s = new Socket();
			try {
				s.setTcpNoDelay(tcpNoDelay);
				s.setKeepAlive(keepAlive);
				s.connect(new InetSocketAddress(host, port));
			} catch (IOException e) {
				LOGGER.debug(serviceName + ": cannot connect to " + host + ":" + port + ": " + e.getMessage());
				close(s);
				pause();
				continue;
			}
			socket = s;
			// If stop ran while connecting, it closed the null socket it saw, so this close is
			// needed to end the new connection.
			if (stopped) {
				close(s);
				return;
			}
			LOGGER.info(serviceName + ": connected to " + host + ":" + port);
			try {
				// A callback that fails, e.g. before its owner holds this socket, ends this
				// connection and the next attempt starts over.
				stateCallback.connected();
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					IRecord record = Frames.read(in, recordFactory);
					// A null record, meaning an id the factory does not know, is skipped and the
					// connection goes on.
					if (record instanceof Ack) {
						recordCallback.receivedAck((Ack) record);
					} else if (record != null) {
						recordCallback.received(record);
					}
				}
			} catch (IOException | RuntimeException e) {
				// Cleared first so that sendMessage drops records instead of writing to the
				// closing socket.
				socket = null;
				close(s);
				LOGGER.info(serviceName + ": disconnected from " + host + ":" + port);
				stateCallback.disconnected(e);
			}
			pause();
		}
	}

	private void pause() {
		try {
			// An interrupt from stop ends the sleep at once, and the loop test then sees the flag.
			Thread.sleep(RETRY_DELAY);
		} catch (InterruptedException e) {
			// stop() wakes the thread to end it
		}
	}

	static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			LOGGER.debug("Closing a socket", e);
		}
	}

	@Override
	public void sendMessage(IRecord record) {
		Socket s = socket;
		if (s == null) {
			LOGGER.debug(serviceName + ": not connected, dropped " + record);
			return;
		}
		try {
			// The frame is built whole and written in one call under the lock, so frames from
			// concurrent senders do not interleave.
			synchronized (this) {
				s.getOutputStream().write(Frames.toBytes(record));
			}
		} catch (IOException e) {
			LOGGER.error(serviceName + ": sending failed", e);
			// Closing makes the reading thread's blocked read fail, which runs the disconnect path
			// and a new attempt.
			close(s);
		}
	}

	@Override
	public void stop() {
		// Set before the interrupt so the woken thread sees it at the loop test.
		stopped = true;
		thread.interrupt();
		close(socket);
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}
}
