package com.gallato.model.lib.impl.map;

import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.spatial.ISimplePosition;
import com.gallato.model.lib.impl.data.Position;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A positioned item with its known position: latitude and longitude (Double.MAX_VALUE when not
 * known) at a time in milliseconds since 1970. Serialized after the container as a short static
 * flag (1 static), the latitude, the longitude and the time.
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

	public PositionedItem(ByteBuffer byteBuffer) {
		super(byteBuffer);
		isStatic = byteBuffer.getShort() == 1;
		latitude = byteBuffer.getDouble();
		longitude = byteBuffer.getDouble();
		time = byteBuffer.getLong();
	}

	@Override
	public int getSize() {
		return super.getSize() + 26;
	}

	@Override
	public void serialize(ByteBuffer byteBuffer) {
		super.serialize(byteBuffer);
		byteBuffer.putShort((short) (isStatic ? 1 : 0));
		byteBuffer.putDouble(latitude);
		byteBuffer.putDouble(longitude);
		byteBuffer.putLong(time);
	}

	/** The known position at its time, height 0. */
	public ISimplePosition getCurrentPosition() {
		return new Position(time, longitude, latitude, 0, 0, 0, 0);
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
