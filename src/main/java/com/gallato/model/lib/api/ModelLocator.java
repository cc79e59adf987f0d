/*
 * Holds one instance of each model service, created when the class is first initialised, and gives
 * that same instance to every caller. The private constructor stops anyone from making a locator,
 * so the services are reached only through the static getters.
 */
package com.gallato.model.lib.api;

import com.gallato.model.lib.api.attachment.IAttachmentManager;
import com.gallato.model.lib.api.data.IPositionFactory;
import com.gallato.model.lib.api.event.IEventFactory;
import com.gallato.model.lib.api.route.IPathRouteFactory;
import com.gallato.model.lib.impl.attachment.AttachmentKey;
import com.gallato.model.lib.impl.data.DefaultPositionFactory;
import com.gallato.model.lib.impl.event.EventFactory;
import com.gallato.model.lib.impl.route.PathRouteFactory;

/**
 * Hands out the model's shared services.
 */
public final class ModelLocator {
	private static final IEventFactory EVENT_FACTORY = new EventFactory();
	/**
	 * The attachment manager is a method reference to the AttachmentKey record constructor, so
	 * each newKey call returns a new key that equals any other key with the same class and name.
	 */
	private static final IAttachmentManager ATTACHMENT_MANAGER = AttachmentKey::new;
	private static final IPathRouteFactory PATH_ROUTE_FACTORY = new PathRouteFactory();
	private static final IPositionFactory POSITION_FACTORY = new DefaultPositionFactory();

	private ModelLocator() {
	}

	public static IEventFactory getEventFactory() {
		return EVENT_FACTORY;
	}

	public static IAttachmentManager getAttachmentManager() {
		return ATTACHMENT_MANAGER;
	}

	public static IPathRouteFactory getPathRouteFactory() {
		return PATH_ROUTE_FACTORY;
	}

	public static IPositionFactory getPositionFactory() {
		return POSITION_FACTORY;
	}
}
