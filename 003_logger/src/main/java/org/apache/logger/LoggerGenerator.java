/*
 * Declares a single-method factory contract that returns a Logger for a given name.
 */
package org.apache.logger;

public interface LoggerGenerator {
    Logger create(String name);
}
