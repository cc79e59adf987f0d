package com.gallato.data.lib.api.device;

/**
 * A device message that carries positions: the device and the times of its first and last
 * position, null where it has none.
 */
public abstract class AbstractPositionMessage {

	public abstract long getDeviceId();

	public abstract Long getFirstPositionTime();

	public abstract Long getLastPositionTime();
}
