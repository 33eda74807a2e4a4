package com.selvevio.client_server.server.launcher;

import com.selvevio.applicationLogic.ApplicationLogic;

import java.io.File;

/**
 * Helpers of the server launcher: disk space reports of the data folder and of the folder the
 * server was started from (its installation folder).
 */
public class Utils {

	/** "<path>: <free> free of <total>" for the server's data folder. */
	public static String checkDiskSpace() {
		return describeSpace(new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()));
	}

	/** The same report for the installation (working) folder. */
	public static String checkInstallationFolderDiskSpace() {
		// user.dir is the working folder the JVM was started in.
		return describeSpace(new File(System.getProperty("user.dir")));
	}

	/**
	 * A missing folder gives its own message instead of sizes. Usable space counts only what this
	 * JVM may write, so it can be less than the free space.
	 */
	private static String describeSpace(File folder) {
		if (!folder.exists())
			return folder.getAbsolutePath() + ": folder does not exist";
		return folder.getAbsolutePath() + ": " + ApplicationLogic.humanReadableByteCount(folder.getUsableSpace(), true)
				+ " free of " + ApplicationLogic.humanReadableByteCount(folder.getTotalSpace(), true);
	}
}
