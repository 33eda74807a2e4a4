package com.selvevio.network;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * SFTP client (JSch) for the backup: connect with user and password, list, upload and download
 * files in a folder. A failed step leaves its reason in getMessage.
 */
public class SftpOperations {

	/**
	 * The same 10 second limit applies to the session connect and to opening the SFTP channel.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final JSch jsch = new JSch();
	private Session session = null;
	private ChannelSftp channel = null;
	private String message = null;

	/** @return true when the SFTP channel is open */
	public boolean connectAndLogin(String host, int port, String user, String password) {
		try {
			session = jsch.getSession(user, host, port);
			session.setPassword(password);
			Properties config = new Properties();
			// the backup server is given by the administrator; its host key is not pinned
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect(CONNECT_TIMEOUT_MS);
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(CONNECT_TIMEOUT_MS);
			// Only a successful login clears the message. Later successful calls leave an earlier
			// failure reason in place.
			message = null;
			return true;
		} catch (Exception e) {
			message = e.getMessage();
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * @return name, size and modification date of each file in the folder, null when the listing
	 *         failed
	 */
	public ArrayList<String[]> listFiles(String path) {
		try {
			ArrayList<String[]> list = new ArrayList<String[]>();
			// A null or empty path lists the remote current folder, which is the login folder
			// after connecting.
			Vector<?> entries = channel.ls(path == null || path.isEmpty() ? "." : path);
			for (Object o : entries) {
				ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
				// Folder entries are skipped, and "." and ".." are folders too, so the list holds
				// only non-folder entries.
				if (entry.getAttrs().isDir()) {
					continue;
				}
				// The modification time is in seconds since the epoch. Multiplying by 1000L in
				// long turns it into milliseconds without int overflow, since 1,700,000,000 * 1000
				// does not fit in an int.
				list.add(new String[] { entry.getFilename(), Long.toString(entry.getAttrs().getSize()),
						new Date(entry.getAttrs().getMTime() * 1000L).toString() });
			}
			return list;
		} catch (Exception e) {
			message = e.getMessage();
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/** Uploads a local file into the folder. */
	public boolean uploadFile(File file, String path) {
		try {
			channel.put(file.getAbsolutePath(), remote(path, file.getName()));
			return true;
		} catch (Exception e) {
			message = e.getMessage();
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/** Downloads a file of the folder to a local file. */
	public boolean downlaodFile(String path, String remoteFile, File localFile) {
		try {
			channel.get(remote(path, remoteFile), localFile.getAbsolutePath());
			return true;
		} catch (Exception e) {
			message = e.getMessage();
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Joins with exactly one slash: ("backup", "a.cfg") and ("backup/", "a.cfg") both give
	 * "backup/a.cfg", and an empty path gives "a.cfg" in the current folder.
	 */
	private static String remote(String path, String name) {
		if (path == null || path.isEmpty()) {
			return name;
		}
		return path.endsWith("/") ? path + name : path + "/" + name;
	}

	/** @return the reason of the last failure, null when none */
	public String getMessage() {
		return message;
	}

	/**
	 * The channel is closed before its session. Both are reset to null, so a second call does
	 * nothing.
	 */
	public void disconnect() {
		if (channel != null) {
			channel.disconnect();
			channel = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}
}
