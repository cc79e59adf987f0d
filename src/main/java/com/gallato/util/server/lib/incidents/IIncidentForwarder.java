package com.gallato.util.server.lib.incidents;

/**
 * Handed to an incident sender when it is added (or null); the senders of this version call
 * nothing on it.
 */
public interface IIncidentForwarder {
}
