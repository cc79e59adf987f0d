package com.gallato.dataflow.lib.api;

import com.gallato.dataflow.lib.api.statistics.IStatisticsService;
import com.gallato.dataflow.lib.impl.statistics.StatisticsService;

/**
 * Hands out the shared services of the data flow.
 */
public final class DataflowLocator {
	private static final IStatisticsService STATISTICS = new StatisticsService();

	private DataflowLocator() {
	}

	public static IStatisticsService getStatisticsService() {
		return STATISTICS;
	}
}
