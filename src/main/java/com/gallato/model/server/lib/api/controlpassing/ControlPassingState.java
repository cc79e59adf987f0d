package com.gallato.model.server.lib.api.controlpassing;

/**
 * The state of a control passing; this version names no state.
 */
public enum ControlPassingState {
}
