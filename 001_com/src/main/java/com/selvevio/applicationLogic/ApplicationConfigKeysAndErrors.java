package com.selvevio.applicationLogic;

/**
 * Marks the holder of the application's configuration keys and of the result codes of loading
 * them (ApplicationLogic). The keys are the entries of its config map; loadApplicationConfigData
 * returns 0 when nothing was loaded, 1 when a configuration was read, 2 when it could not be read
 * and 3 when it did not exist.
 */
public interface ApplicationConfigKeysAndErrors {
}
