package com.gallato.model.lib.impl.attachment;

import com.gallato.model.lib.api.attachment.IAttachmentKey;

/**
 * An attachment key, equal to every key of the same class and name.
 */
public record AttachmentKey(Class<?> type, String name) implements IAttachmentKey {
}
