package com.gallato.subscription.lib.impl.io.receivers;

import com.gallato.model.lib.api.event.IRace;
import com.gallato.util.lib.api.TimeUtils;

/**
 * Base of the data receivers.
 */
public abstract class AbstractDataReceiver {

	/**
	 * @return the time from which the race's data is live: now less the race's live delay (none
	 *         when negative)
	 */
	public long getLiveTime(IRace race) {
		return TimeUtils.getUTCTime() - Math.max(race.getLiveDelay(), 0) * 1000L;
	}
}
