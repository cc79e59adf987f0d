package com.gallato.model.lib.impl.map;

import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A control and its positioned items, in order.
 */
public class MapItem extends AbstractMetadataContainer implements IMapItem {
	private String shortName;
	private String courseArea;
	private List<IPositionedItem> positionedItems = new ArrayList<IPositionedItem>();

	public MapItem(UUID id, String name, String shortName) {
		super(id, name);
		this.shortName = shortName;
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
		return positionedItems;
	}

	public void copy(MapItem other) {
		name = other.name;
		metadata = other.metadata;
		shortName = other.shortName;
		courseArea = other.courseArea;
		positionedItems = other.positionedItems;
	}
}
