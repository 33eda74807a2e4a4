package org.apache.logger;

/**
 * A named logger, as produced by a {@link LoggerGenerator}.
 */
public interface Logger {
}
