package com.selvevio.smartOffice.helpers;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace output of the smart statistics sync. It goes to the java.util.logging logger of this class
 * at level FINE, so it is switched on by setting that logger's level (for example with
 * NmpLogManager.setLoggerLevel) and costs nothing while it is off.
 */
public final class Debugger {

	private static final Logger LOGGER = Logger.getLogger(Debugger.class.getName());

	private Debugger() {
	}

	/**
	 * Lets callers skip building a costly message while trace output is off.
	 */
	public static boolean isEnabled() {
		return LOGGER.isLoggable(Level.FINE);
	}

	public static void log(Object message) {
		LOGGER.fine(String.valueOf(message));
	}
}
