package com.gallato.model.server.lib.api.raceobject;

/**
 * A transformation template of a race object.
 */
public interface ITransformationTemplate {
}
