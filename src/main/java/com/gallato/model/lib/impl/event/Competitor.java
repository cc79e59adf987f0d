/*
 * A mutable competitor whose byte form adds its own fields after the id, name and metadata that
 * the base class writes. The ByteBuffer constructor reads the fields back in the order serialize
 * writes them, and getSize must count exactly the same bytes. copy overwrites every field from
 * another competitor, class and team included, but leaves the id unchanged.
 */
package com.gallato.model.lib.impl.event;

import com.gallato.model.lib.api.event.ICompetitor;
import com.gallato.model.lib.impl.metadata.AbstractMetadataContainer;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A competitor of an event. Serialized as its id, name and metadata, then short name,
 * description, nationality, colour (int RGB), time and distance handicaps (floats), favourite
 * and non-competing (one byte each); class and team are not serialized.
 */
public class Competitor extends AbstractMetadataContainer implements ICompetitor {
	String shortName;
	String description;
	String nationality;
	int color;
	float handicapToT;
	float handicapToD;
	boolean favourite;
	boolean nonCompeting;
	/**
	 * Class and team exist only in memory: neither serialize nor the ByteBuffer constructor
	 * touches them, so a competitor read from bytes has both null.
	 */
	CompetitorClass competitorClass;
	Team team;

	/**
	 * Nationality stays null, colour and handicaps stay 0, and both flags stay false until the
	 * setters are used.
	 */
	public Competitor(UUID id, String shortName, String name, String description) {
		super(id, name);
		this.shortName = shortName;
		this.description = description;
	}

	public Competitor(ByteBuffer byteBuffer) {
		// The base part is read first because serialize writes it first; any change to the order
		// must be made on both sides.
		super(byteBuffer);
		shortName = SerializationHelper.getString(byteBuffer);
		description = SerializationHelper.getString(byteBuffer);
		nationality = SerializationHelper.getString(byteBuffer);
		color = byteBuffer.getInt();
		handicapToT = byteBuffer.getFloat();
		handicapToD = byteBuffer.getFloat();
		// Any byte other than 1 reads as false, while serialize only ever writes 0 or 1.
		favourite = byteBuffer.get() == 1;
		nonCompeting = byteBuffer.get() == 1;
	}

	@Override
	public int getSize() {
		// After the three strings come 4 bytes for the colour, 4 and 4 for the two handicaps, and
		// 1 and 1 for the two flags. The string sizes must follow the encoding that putString
		// uses.
		return super.getSize() + SerializationHelper.getStringSize(shortName) + SerializationHelper.getStringSize(description)
				+ SerializationHelper.getStringSize(nationality) + 4 + 4 + 4 + 1 + 1;
	}

	@Override
	public void serialize(ByteBuffer byteBuffer) {
		super.serialize(byteBuffer);
		SerializationHelper.putString(byteBuffer, shortName);
		SerializationHelper.putString(byteBuffer, description);
		SerializationHelper.putString(byteBuffer, nationality);
		byteBuffer.putInt(color);
		byteBuffer.putFloat(handicapToT);
		byteBuffer.putFloat(handicapToD);
		byteBuffer.put((byte) (favourite ? 1 : 0));
		byteBuffer.put((byte) (nonCompeting ? 1 : 0));
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHandicapToT(float handicapToT) {
		this.handicapToT = handicapToT;
	}

	public void setHandicapToD(float handicapToD) {
		this.handicapToD = handicapToD;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public void setNonCompeting(boolean nonCompeting) {
		this.nonCompeting = nonCompeting;
	}

	public void setCompetitorClass(CompetitorClass competitorClass) {
		this.competitorClass = competitorClass;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * Values are copied, but the metadata, class and team objects are shared with the other
	 * competitor by reference.
	 */
	public void copy(Competitor other) {
		name = other.name;
		metadata = other.metadata;
		shortName = other.shortName;
		description = other.description;
		nationality = other.nationality;
		color = other.color;
		handicapToT = other.handicapToT;
		handicapToD = other.handicapToD;
		favourite = other.favourite;
		nonCompeting = other.nonCompeting;
		competitorClass = other.competitorClass;
		team = other.team;
	}
}
