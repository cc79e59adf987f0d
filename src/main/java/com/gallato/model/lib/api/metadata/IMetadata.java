package com.gallato.model.lib.api.metadata;

/**
 * Free data of a model object, kept as a JSON object text.
 */
public interface IMetadata {
}
