package com.gallato.model.server.lib.api.user;

import java.util.List;

/**
 * Hears whether an api token is valid and the permission types it gives.
 */
public interface IValidateTokenCallback {

	void validate(boolean valid, List<String> permissionTypes);
}
