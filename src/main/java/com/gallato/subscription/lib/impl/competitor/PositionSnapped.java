package com.gallato.subscription.lib.impl.competitor;

import com.gallato.model.lib.api.data.IPositionSnapped;
import com.gallato.model.lib.impl.data.Position;

/**
 * A competitor position snapped to the route, its distance along it as measure.
 */
public class PositionSnapped extends Position implements IPositionSnapped {

	public PositionSnapped(long sampleTime, double longitude, double latitude, double height, double direction,
			double speed, double m) {
		super(sampleTime, longitude, latitude, height, direction, speed, m);
	}
}
