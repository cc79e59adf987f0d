package com.gallato.message.system.lib.api.forward;

import com.gallato.data.lib.api.device.AbstractPositionMessage;
import com.gallato.data.lib.api.device.DevicesPerServerMessage;

/**
 * Decides whether a device's positions may be forwarded, from the devices attached to this server.
 */
public interface IMessagesForwarder {

	void refresh(DevicesPerServerMessage msg);

	boolean canBeForwarded(long trackingDeviceId, long timeStamp);

	boolean canBeForwarded(AbstractPositionMessage position);
}
