/*
 * Holds a list of devices, each with a device id and a start and end time of attachment. The list
 * given to the constructor is stored and returned as it is, so later changes to it show through
 * getDevicesPerServer.
 */
package com.gallato.data.lib.api.device;

import java.util.List;

/**
 * The tracking devices attached to a server, each with one interval of attachment.
 */
public class DevicesPerServerMessage {
	private final List<EventTrackingDevice> devicesPerServer;

	public DevicesPerServerMessage(List<EventTrackingDevice> devicesPerServer) {
		this.devicesPerServer = devicesPerServer;
	}

	public List<EventTrackingDevice> getDevicesPerServer() {
		return devicesPerServer;
	}

	/**
	 * An immutable entry that stores one device id and its start and end times exactly as given.
	 */
	public static class EventTrackingDevice {
		private final long trackingDeviceId;
		private final long startTime;
		private final long endTime;

		public EventTrackingDevice(long trackingDeviceId, long startTime, long endTime) {
			this.trackingDeviceId = trackingDeviceId;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public long getTrackingDeviceId() {
			return trackingDeviceId;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}
	}
}
