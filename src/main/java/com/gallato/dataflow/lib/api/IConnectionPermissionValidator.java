package com.gallato.dataflow.lib.api;

/**
 * Told whether the data server granted a provider the permission it asked for on connecting.
 */
public interface IConnectionPermissionValidator {

	void permissionReply(boolean granted);
}
