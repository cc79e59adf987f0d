package com.gallato.dataflow.lib.api.statistics;

/**
 * The kinds of clients that the statistics count.
 */
public enum ClientType {
	TCP_Live
}
