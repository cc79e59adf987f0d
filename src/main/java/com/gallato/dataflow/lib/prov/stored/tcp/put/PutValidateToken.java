/*
 * Returns a token's validity and its permission types: one byte, an int count, then each type as a
 * string. The reading constructor takes them in the order write puts them.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers a GetValidateToken: byte valid (1), int count, then the permission types as strings.
 */
public class PutValidateToken extends AbstractStoredRecord {
	public static final int ID = 0x21200000;

	private final boolean valid;
	private final List<String> permissionTypes;

	public PutValidateToken(int refNum, boolean valid, List<String> permissionTypes) {
		super(ID, refNum);
		this.valid = valid;
		this.permissionTypes = permissionTypes;
	}

	public PutValidateToken(ByteBuffer buff) {
		// Only a byte of 1 reads as valid; write puts 1 or 0, and any other byte reads as false.
		this(buff.getInt(), buff.get() == 1, new ArrayList<String>());
		for (int n = buff.getInt(); n > 0; n--) {
			permissionTypes.add(SerializationHelper.getString(buff));
		}
	}

	public boolean isValid() {
		return valid;
	}

	public List<String> getPermissionTypes() {
		return permissionTypes;
	}

	@Override
	protected int getSize() {
		// 5 is the validity byte plus the 4-byte count, before each string's size is added.
		int size = 5;
		for (String type : permissionTypes) {
			size += SerializationHelper.getStringSize(type);
		}
		return size;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		buffer.put((byte) (valid ? 1 : 0)).putInt(permissionTypes.size());
		for (String type : permissionTypes) {
			SerializationHelper.putString(buffer, type);
		}
	}
}
