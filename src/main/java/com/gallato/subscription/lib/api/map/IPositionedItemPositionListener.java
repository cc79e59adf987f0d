package com.gallato.subscription.lib.api.map;

import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.map.IPositionedItem;

/**
 * Receives the positions of positioned items (the points of the controls).
 */
public interface IPositionedItemPositionListener {

	void gotPositionedItemPosition(IPositionedItem positionedItem, IPosition position);
}
