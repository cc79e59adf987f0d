// Stands in for an incident server: the server outside this project that IncidentMessageSender
// connects to. It accepts connections on a loopback port and prints each message received.
package com.gallato.stubs;

import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Usage: IncidentServerStub [port] (default 7000; 0 picks a free one). Messages come one JSON
 * object per line; each is printed as "client type deviceId timestamp body".
 */
public class IncidentServerStub {

	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7000, 50,
				InetAddress.getLoopbackAddress())) {
			System.out.println("Incident server stand-in listening on " + server.getLocalSocketAddress());
			while (true) {
				Socket client = server.accept();
				new Thread(() -> read(client)).start();
			}
		}
	}

	private static void read(Socket client) {
		String name = "client:" + client.getPort();
		System.out.println(name + " connected");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				try {
					JsonObject m = new JsonObject(line);
					System.out.println(name + " " + m.getString("type") + " " + m.getValue("deviceId", "-") + " "
							+ m.getValue("timestamp", "-") + " " + m.getJsonObject("body"));
				} catch (RuntimeException e) {
					System.out.println(name + " not JSON: " + line);
				}
			}
		} catch (IOException e) {
			System.out.println(name + " " + e);
		}
		System.out.println(name + " closed");
	}
}
