package com.selvevio.applicationLogic;

/**
 * Marks the holder of the application's configuration keys and of the result codes of loading
 * them (ApplicationLogic). The keys are the entries of its config map; loadApplicationConfigData
 * returns 0 when the configuration was loaded, 1 when its file was not found, 2 when the file is
 * corrupted and 3 on an I/O error (the codes the start-up splash screens report).
 */
public interface ApplicationConfigKeysAndErrors {
}
