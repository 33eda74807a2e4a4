package com.selvevio.applicationLogic;

/**
 * Is told by the FileWatcher when a file it watches was modified.
 */
public interface FileObserver {

	/** fileName: the name of the modified file inside its folder. */
	void onModified(String fileName);
}
