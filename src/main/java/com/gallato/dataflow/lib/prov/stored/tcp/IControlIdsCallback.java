package com.gallato.dataflow.lib.prov.stored.tcp;

import java.util.List;
import java.util.UUID;

/**
 * Hears the ids of the controls of a course area.
 */
public interface IControlIdsCallback {

	void setControlIds(List<UUID> controlIds);
}
