package com.gallato.model.lib.impl.map;

import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.util.UUID;

/**
 * A positioned item with its known position: latitude and longitude (Double.MAX_VALUE when not
 * known) at a time in milliseconds since 1970.
 */
public class PositionedItem extends AbstractMetadataContainer implements IPositionedItem {
	private boolean isStatic;
	private double latitude;
	private double longitude;
	private long time;

	public PositionedItem(UUID id, String name, boolean isStatic, double latitude, double longitude, long time) {
		super(id, name);
		this.isStatic = isStatic;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	@Override
	public boolean isStatic() {
		return isStatic;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void copy(PositionedItem other) {
		name = other.name;
		metadata = other.metadata;
		isStatic = other.isStatic;
		latitude = other.latitude;
		longitude = other.longitude;
		time = other.time;
	}
}
