package com.selvevio.network;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * FTPS client (commons-net FTPSClient, explicit or implicit TLS) with the same helper steps as
 * FtpOperations; the data channel is protected (PROT P) after login.
 */
public class FtpsOperations extends FTPSClient {

	private static final int CONNECT_TIMEOUT_MS = 10000;

	/** @param implicit true for implicit TLS (port 990 style), false for explicit (AUTH TLS) */
	public FtpsOperations(boolean implicit) {
		// implicit: TLS starts at connect; otherwise it is negotiated with AUTH TLS after
		// connecting.
		super(implicit);
		setConnectTimeout(CONNECT_TIMEOUT_MS);
	}

	/** @return true when connected, logged in and the data channel is protected */
	public boolean connectAndLogin(String host, int port, String user, String password) {
		if (!FtpOperations.connectAndLogin(this, host, port, user, password)) {
			return false;
		}
		try {
			// PBSZ 0 has to precede PROT P, which puts the data connections under TLS as well;
			// without it the data connections stay unprotected.
			execPBSZ(0);
			execPROT("P");
			return true;
		} catch (Exception e) {
			// The connection stays open and logged in when this fails.
			return false;
		}
	}

	public void setPassiveMode(boolean passive) {
		FtpOperations.setPassiveMode(this, passive);
	}

	public boolean binary() {
		return FtpOperations.binary(this);
	}

	/** See FtpOperations.uploadFile. */
	public boolean uploadFile(String localFile, OutputStream out, CopyStreamListener listener) {
		return FtpOperations.uploadFile(this, localFile, out, listener);
	}

	/** Copies a stream opened by retrieveFileStream into a local file and completes the transfer. */
	public boolean downloadFile(String localFile, InputStream in, long length, CopyStreamListener listener) {
		return FtpOperations.downloadFile(this, localFile, in, length, listener);
	}
}
