package com.gallato.model.lib.api.data;

import com.gallato.model.lib.api.map.IMapItem;

/**
 * A competitor's passing of a control, at a time (UTC milliseconds).
 */
public interface IControlPassing {

	long getTime();

	/** @return the control, or null when the event does not know it */
	IMapItem getControl();
}
