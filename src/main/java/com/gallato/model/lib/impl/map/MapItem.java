/*
 * Keeps a control's short name, course area and ordered positioned items, and reads and writes
 * them as bytes after the fields of AbstractMetadataContainer. getSize must count exactly what
 * serialize writes, so a caller can size the buffer, and the ByteBuffer constructor must read the
 * fields back in the order serialize puts them. copy takes over another item's state in place and
 * keeps this item's id.
 */
package com.gallato.model.lib.impl.map;

import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A control and its positioned items, in order. Serialized after the container as the short name,
 * the course area, an int count and the positioned items.
 */
public class MapItem extends AbstractMetadataContainer implements IMapItem {
	private String shortName;
	private String courseArea;
	private List<IPositionedItem> positionedItems = new ArrayList<IPositionedItem>();

	public MapItem(UUID id, String name, String shortName) {
		super(id, name);
		this.shortName = shortName;
	}

	public MapItem(ByteBuffer byteBuffer) {
		super(byteBuffer);
		shortName = SerializationHelper.getString(byteBuffer);
		courseArea = SerializationHelper.getString(byteBuffer);
		// The loop counts down from the stored int, so a count of zero or less adds no items.
		for (int i = byteBuffer.getInt(); i > 0; i--) {
			positionedItems.add(new PositionedItem(byteBuffer));
		}
	}

	@Override
	public int getSize() {
		int size = super.getSize() + SerializationHelper.getStringSize(shortName)
				+ SerializationHelper.getStringSize(courseArea) + 4;
		for (IPositionedItem item : positionedItems) {
			// Both getSize and serialize cast each entry, so an IPositionedItem that is not a
			// PositionedItem throws ClassCastException.
			size += ((PositionedItem) item).getSize();
		}
		return size;
	}

	@Override
	public void serialize(ByteBuffer byteBuffer) {
		super.serialize(byteBuffer);
		SerializationHelper.putString(byteBuffer, shortName);
		SerializationHelper.putString(byteBuffer, courseArea);
		// The count goes ahead of the items so the ByteBuffer constructor knows how many to read.
		byteBuffer.putInt(positionedItems.size());
		for (IPositionedItem item : positionedItems) {
			((PositionedItem) item).serialize(byteBuffer);
		}
	}

	public String getCourseArea() {
		return courseArea;
	}

	public void setCourseArea(String courseArea) {
		this.courseArea = courseArea;
	}

	public void addPostionedItem(PositionedItem positionedItem) {
		positionedItems.add(positionedItem);
	}

	@Override
	public List<IPositionedItem> getPositionedItems() {
		// This is the live list, so changes made through it change what this item serializes.
		return positionedItems;
	}

	public void copy(MapItem other) {
		name = other.name;
		metadata = other.metadata;
		shortName = other.shortName;
		courseArea = other.courseArea;
		// The list and the metadata are shared with other, not copied, so a later addPostionedItem
		// on either item shows in both.
		positionedItems = other.positionedItems;
	}
}
