package com.gallato.model.lib.api.attachment;

/**
 * Names a value attached to a model object; keys made for the same class and name are equal.
 */
public interface IAttachmentKey {
}
