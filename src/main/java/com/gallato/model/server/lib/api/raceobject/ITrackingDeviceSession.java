package com.gallato.model.server.lib.api.raceobject;

/**
 * A session of a tracking device on a race object.
 */
public interface ITrackingDeviceSession {
}
