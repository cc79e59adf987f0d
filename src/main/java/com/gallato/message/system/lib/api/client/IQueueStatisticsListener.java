package com.gallato.message.system.lib.api.client;

/**
 * Hears the sizes of a client socket's send queues. The TCP socket sends at once and drops what
 * it cannot send, so it has no queue to report.
 */
public interface IQueueStatisticsListener {

	void queueSizes(int totalQueue, int notSentQueue, int outdatedQueue, int ackQueue, int devicesQueue);
}
