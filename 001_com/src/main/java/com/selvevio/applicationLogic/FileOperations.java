package com.selvevio.applicationLogic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the application: copying a file and removing a folder with its content.
 */
public class FileOperations {

	/** Copies the file at source to destination, replacing it; true when the copy was made. */
	public static boolean copyFile(String source, String destination) {
		try {
			Files.copy(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes dir with all its content (or the file dir); true when it is gone. */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because a folder must be empty before its delete
					// succeeds. A child that stays makes the folder's delete fail too.
					deleteDir(child);
				}
			}
		}
		// A path that no longer exists counts as deleted.
		return dir.delete() || !dir.exists();
	}
}
