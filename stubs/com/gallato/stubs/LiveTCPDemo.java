// Stands in for the programs at both ends of the live TCP feed, on loopback: the data source that
// feeds a LiveDataServerTCP, and the applications that listen through a LiveDataProviderTCP.
package com.gallato.stubs;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.prov.live.tcp.simple.LiveDataProviderTCP;
import com.gallato.dataflow.lib.prov.live.tcp.simple.LiveDataServerTCP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Usage: LiveTCPDemo server port, which runs a LiveDataServerTCP on the port and sends each line
 * read from stdin as data of the demo type (event 00000000-0000-0000-0000-000000000001, type 1);
 * or LiveTCPDemo client port [name], which subscribes to that type at 127.0.0.1:port and prints
 * each piece of data that arrives.
 */
public class LiveTCPDemo {
	private static final TypeDescriptor TYPE = new TypeDescriptor(new UUID(0, 1), 1);

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[1]);
		if (args[0].equals("server")) {
			LiveDataServerTCP server = new LiveDataServerTCP("demo server", port);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				server.send(TYPE, line.getBytes(StandardCharsets.UTF_8));
			}
		} else {
			String name = args.length > 2 ? args[2] : "client";
			new LiveDataProviderTCP(name, new InetSocketAddress("127.0.0.1", port)).subscribe(TYPE, new ILiveDataListener() {
				public void liveData(byte[] data) {
					System.out.println(name + " got: " + new String(data, StandardCharsets.UTF_8));
				}

				public void liveDataReady() {
					System.out.println(name + " subscribed");
				}
			});
			Thread.currentThread().join();
		}
	}
}
