package com.gallato.model.lib.api.event;

/**
 * Where a race's stored data comes from.
 */
public enum DataSource {
	DATASERVER_TCP, FILE_MTB
}
