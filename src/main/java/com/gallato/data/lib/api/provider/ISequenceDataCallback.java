package com.gallato.data.lib.api.provider;

import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;

import java.util.List;

/**
 * Hears the entries of a sequence-time type that were asked for, by sequence number.
 */
public interface ISequenceDataCallback {

	void setSequenceData(List<DataSequenceTimeBytes> data);
}
