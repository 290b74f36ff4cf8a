/*
 * Wraps one java.util.logging Logger per owning class, bound to the bundle named after the enum
 * constant. Every call builds its LogRecord by hand, so the bundle, source method and arguments
 * travel with it. When a formatter prints the record, it looks the key up in the bundle and fills
 * {0}, {1} from the arguments.
 */
package com.ralsalor.common.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logs on java.util.logging; warnings and errors are keys into a message bundle.
 */
public class RalsalorServerLogger {

	private final Logger logger;

	public RalsalorServerLogger(Class<?> owner, RalsalorLogger.MessagesBundles bundle) {
		// Logger.getLogger throws IllegalArgumentException if a logger for this class already
		// exists with a different bundle name.
		logger = Logger.getLogger(owner.getName(), bundle.name());
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String method, String text) {
		// debug passes no arguments, so its text is printed as given unless it happens to be a
		// bundle key.
		log(Level.FINE, null, method, text);
	}

	public void warn(String method, String key, Object... args) {
		log(Level.WARNING, null, method, key, args);
	}

	public void error(String method, String key, Object... args) {
		log(Level.SEVERE, null, method, key, args);
	}

	public void error(Throwable thrown, String method, String key, Object... args) {
		log(Level.SEVERE, thrown, method, key, args);
	}

	private void log(Level level, Throwable thrown, String method, String key, Object... args) {
		LogRecord record = new LogRecord(level, key);
		record.setLoggerName(logger.getName());
		record.setResourceBundle(logger.getResourceBundle());
		// Setting the source class to the owner's name stops handlers from inferring the caller
		// from the stack, which would name this wrapper.
		record.setSourceClassName(logger.getName());
		record.setSourceMethodName(method);
		record.setParameters(args);
		record.setThrown(thrown);
		logger.log(record);
	}
}
