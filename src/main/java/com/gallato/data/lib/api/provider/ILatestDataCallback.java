package com.gallato.data.lib.api.provider;

import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;

import java.util.List;

/**
 * Hears the latest value of a latest type, one per object.
 */
public interface ILatestDataCallback {

	void setLatestData(List<DataLatestBytes> data);
}
