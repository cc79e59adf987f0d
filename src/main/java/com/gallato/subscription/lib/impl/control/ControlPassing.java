/*
 * Immutable record of one passing: the time and the control passed, both set at construction and
 * returned as given.
 */
package com.gallato.subscription.lib.impl.control;

import com.gallato.model.lib.api.data.IControlPassing;
import com.gallato.model.lib.api.map.IMapItem;

/**
 * A passing of a control at a time.
 */
public class ControlPassing implements IControlPassing {
	private final long time;
	private final IMapItem control;

	public ControlPassing(long time, IMapItem control) {
		this.time = time;
		this.control = control;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public IMapItem getControl() {
		return control;
	}
}
