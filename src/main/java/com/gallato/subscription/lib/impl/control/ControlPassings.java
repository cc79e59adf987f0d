package com.gallato.subscription.lib.impl.control;

import com.gallato.model.lib.api.data.IControlPassing;

import java.util.List;

/**
 * The control passings of a competitor, in the order received.
 */
public class ControlPassings {
	private final List<IControlPassing> passings;

	public ControlPassings(List<IControlPassing> passings) {
		this.passings = passings;
	}

	public List<IControlPassing> getPassings() {
		return passings;
	}
}
