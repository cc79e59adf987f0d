package com.gallato.dataflow.lib.prov.live.tcp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the provider objects of this process, from 1, for their printed info.
 */
public final class CreateObjectId {
	private static final AtomicInteger LAST = new AtomicInteger();

	private CreateObjectId() {
	}

	public static int generateObjectId() {
		return LAST.incrementAndGet();
	}
}
