/*
 * A thin wrapper that forwards each call to the java.util.logging logger named after the class,
 * mapping trace to FINER, debug to FINE, warn to WARNING and error to SEVERE.
 */
package com.gallato.util.lib.api.autolog;

import java.util.logging.Level;

/**
 * The logger the libraries call, one per class, written over java.util.logging.
 */
public final class Logger {
	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each call makes a new wrapper, but java.util.logging returns the same underlying logger for
	 * the same class name.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
	}

	public void trace(String message) {
		// These lines are hidden unless the logging level is set below the default INFO.
		logger.log(Level.FINER, message);
	}

	public void debug(String message) {
		logger.log(Level.FINE, message);
	}

	public void debug(String message, Throwable thrown) {
		logger.log(Level.FINE, message, thrown);
	}

	public void info(String message) {
		logger.log(Level.INFO, message);
	}

	public void warn(String message) {
		logger.log(Level.WARNING, message);
	}

	public void warn(String message, Throwable thrown) {
		logger.log(Level.WARNING, message, thrown);
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}

	public void error(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
