/*
 * Makes the keys under which events store and look up attachments.
 */
package com.gallato.model.lib.api.attachment;

/**
 * Makes attachment keys.
 */
public interface IAttachmentManager {

	IAttachmentKey newKey(Class<?> type, String name);
}
