package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.data.lib.api.dataserver.Payloads;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.provider.ILatestDataCallback;
import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Asks for the latest value of a type for the given objects: descriptor, int count (-1: every
 * object), then the object UUIDs. Answered by a PutLatestData.
 */
public class GetLatestData extends AbstractStoredRecord {
	public static final int ID = 0x20700000;

	private final TypeDescriptor typeDescriptor;
	private final List<UUID> objectIds;

	/** @param callback not sent: the provider keeps it under the refNum */
	public GetLatestData(TypeDescriptor typeDescriptor, List<UUID> objectIds, ILatestDataCallback callback) {
		super(ID, 0);
		this.typeDescriptor = typeDescriptor;
		this.objectIds = objectIds;
	}

	public GetLatestData(ByteBuffer buff) {
		super(ID, buff.getInt());
		typeDescriptor = Payloads.getDescriptor(buff);
		int n = buff.getInt();
		objectIds = n < 0 ? null : new ArrayList<UUID>();
		for (; n > 0; n--) {
			objectIds.add(SerializationHelper.getUUID(buff));
		}
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	/** @return null for every object */
	public List<UUID> getObjectIds() {
		return objectIds;
	}

	@Override
	protected int getSize() {
		return 40 + (objectIds == null ? 0 : 16 * objectIds.size());
	}

	@Override
	protected void write(ByteBuffer buffer) {
		Payloads.putDescriptor(buffer, typeDescriptor);
		buffer.putInt(objectIds == null ? -1 : objectIds.size());
		if (objectIds != null) {
			for (UUID id : objectIds) {
				SerializationHelper.putUUID(buffer, id);
			}
		}
	}
}
