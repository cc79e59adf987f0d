package com.gallato.subscription.lib.impl.io.controllers;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;

/**
 * Controls the data of one type of a race for a receiver.
 */
public class TypeController {
	private final TypeDescriptor descriptor;

	public TypeController(TypeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public TypeDescriptor getDescriptor() {
		return descriptor;
	}
}
