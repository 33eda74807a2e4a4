package com.selvevio.network;

import com.selvevio.log.NmpLogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

/**
 * FTP client (commons-net FTPClient) with the steps the program repeats: connect and log in,
 * passive/active and binary mode, and copying a local file into an opened store stream (or a
 * retrieve stream into a local file) with progress reports.
 */
public class FtpOperations extends FTPClient {

	private static final int CONNECT_TIMEOUT_MS = 10000;

	public FtpOperations() {
		super();
		// Only the connect is bounded; reads use the library defaults.
		setConnectTimeout(CONNECT_TIMEOUT_MS);
	}

	/** @return true when connected and logged in */
	public boolean connectAndLogin(String host, int port, String user, String password) {
		return connectAndLogin(this, host, port, user, password);
	}

	/**
	 * Static and taking the client as a parameter, so FtpsOperations, which extends FTPSClient
	 * instead, shares these steps.
	 */
	static boolean connectAndLogin(FTPClient ftp, String host, int port, String user, String password) {
		try {
			ftp.connect(host, port);
			// The server may accept the connection but refuse in its greeting; the socket is
			// closed then.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				ftp.disconnect();
				return false;
			}
			return ftp.login(user, password);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/** Switches between passive (true) and active (false) data connections. */
	public void setPassiveMode(boolean passive) {
		setPassiveMode(this, passive);
	}

	static void setPassiveMode(FTPClient ftp, boolean passive) {
		if (passive) {
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
	}

	/** Binary transfers. */
	public boolean binary() {
		return binary(this);
	}

	static boolean binary(FTPClient ftp) {
		try {
			return ftp.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Copies a local file into a stream opened by storeFileStream, closes it and completes the
	 * transfer.
	 * @param listener progress listener, may be null
	 * @return true when the server confirmed the transfer
	 */
	public boolean uploadFile(String localFile, OutputStream out, CopyStreamListener listener) {
		return uploadFile(this, localFile, out, listener);
	}

	static boolean uploadFile(FTPClient ftp, String localFile, OutputStream out, CopyStreamListener listener) {
		if (out == null) {
			return false;
		}
		File file = new File(localFile);
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			try {
				// The file size is the total passed to the progress listener.
				Util.copyStream(in, out, Util.DEFAULT_COPY_BUFFER_SIZE, file.length(), listener);
			} finally {
				// The store stream must be closed before completePendingCommand, or the server's
				// final reply does not come.
				out.close();
			}
			return ftp.completePendingCommand();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Copies a stream opened by retrieveFileStream into a local file, closes it and completes the
	 * transfer.
	 */
	static boolean downloadFile(FTPClient ftp, String localFile, InputStream in, long length, CopyStreamListener listener) {
		// Null when retrieveFileStream failed.
		if (in == null) {
			return false;
		}
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(localFile))) {
			try {
				Util.copyStream(in, out, Util.DEFAULT_COPY_BUFFER_SIZE, length, listener);
			} finally {
				// Closed before completePendingCommand, as in uploadFile.
				in.close();
			}
			// The local file is flushed here; the try closes it after the transfer is confirmed.
			out.flush();
			return ftp.completePendingCommand();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
}
