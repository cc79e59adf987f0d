package com.gallato.dataflow.lib.prov.live.tcp;

import com.gallato.data.lib.api.protocol.RequestPermission;
import com.gallato.data.lib.api.protocol.RequestPermissionReply;
import com.gallato.dataflow.lib.api.IConnectionPermissionValidator;
import com.gallato.message.system.lib.api.client.IClientSocket;
import com.gallato.util.lib.api.autolog.Logger;

import java.util.UUID;

/**
 * Base of the data providers over TCP. On every connect it asks the server's permission for its
 * group, user, api token, event and race; a reply that grants it sets {@link #granted} and sends
 * the requests that waited. The subclass sets {@link #clientSocket}.
 */
public abstract class AbstractDataProviderTCP {
	private static final Logger LOGGER = Logger.getLogger(AbstractDataProviderTCP.class);

	private final RequestPermission request;
	private final IConnectionPermissionValidator connectionPermissionValidator;
	protected IClientSocket clientSocket;
	protected volatile boolean granted;

	/**
	 * @param live whether the permission is asked for live data (else stored data)
	 * @param connectionPermissionValidator told of each permission reply
	 */
	protected AbstractDataProviderTCP(String group, String userId, String apiToken, UUID eventId, UUID raceId,
			boolean live, IConnectionPermissionValidator connectionPermissionValidator) {
		this.request = new RequestPermission(group, userId, apiToken, eventId, raceId, live);
		this.connectionPermissionValidator = connectionPermissionValidator;
	}

	public void connected() {
		clientSocket.sendMessage(request);
	}

	protected void requestPermissionReply(RequestPermissionReply reply) {
		granted = reply.isGranted();
		LOGGER.info("Permission " + (granted ? "granted" : "refused") + " to group " + request.getGroup());
		connectionPermissionValidator.permissionReply(granted);
		if (granted) {
			sendPending();
		}
	}

	/** Sends the requests that waited for the permission. */
	protected abstract void sendPending();
}
