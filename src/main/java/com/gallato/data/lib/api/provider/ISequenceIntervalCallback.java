package com.gallato.data.lib.api.provider;

import com.gallato.data.lib.api.dataserver.sequence.SequenceNumberResult;

/**
 * Hears the sequence numbers that a type holds between two times.
 */
public interface ISequenceIntervalCallback {

	void setSequenceInterval(SequenceNumberResult result);
}
