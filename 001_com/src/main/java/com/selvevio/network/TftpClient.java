package com.selvevio.network;

import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Sends a (firmware) file to a device by TFTP (commons-net TFTPClient), binary mode, under the
 * file's own name. sendFile returns a result code, the key of the firmware update messages:
 * 0 sent, 1 local UDP socket could not be opened, 2 local file could not be opened for reading,
 * 3 hostname not resolved, 4 I/O error (or no answer) while sending, 5 error closing the file.
 */
public class TftpClient {

	public static final int RESULT_OK = 0;
	public static final int RESULT_SOCKET_ERROR = 1;
	public static final int RESULT_FILE_ERROR = 2;
	public static final int RESULT_UNKNOWN_HOST = 3;
	public static final int RESULT_SEND_ERROR = 4;
	public static final int RESULT_CLOSE_ERROR = 5;

	private static final int TIMEOUT_MS = 5000;
	private static final int MAX_TIMEOUTS = 5;

	private final String deviceAddress;
	private final String filePath;

	public TftpClient(String deviceAddress, String filePath) {
		this.deviceAddress = deviceAddress;
		this.filePath = filePath;
	}

	public int sendFile() {
		return sendFile(null);
	}

	/**
	 * @param updateInfo the caller's update progress object; the transfer itself is one blocking
	 *            step, the caller moves its progress before and after it
	 */
	public int sendFile(Object updateInfo) {
		File file = new File(filePath);
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			return RESULT_FILE_ERROR;
		}
		TFTPClient client = new TFTPClient();
		int result = RESULT_OK;
		try {
			InetAddress host = InetAddress.getByName(deviceAddress);
			// After 5 timeouts of 5 s in a row (about 25 s with no answer) the transfer fails with
			// RESULT_SEND_ERROR.
			client.setMaxTimeouts(MAX_TIMEOUTS);
			client.setDefaultTimeout(TIMEOUT_MS);
			try {
				client.open();
			} catch (SocketException e) {
				// The return happens inside the try, so the finally still closes the client and
				// the file.
				return RESULT_SOCKET_ERROR;
			}
			// Only the file name goes to the device, so "/tmp/fw.bin" is sent as "fw.bin". Binary
			// mode leaves the bytes unchanged.
			client.sendFile(file.getName(), TFTP.BINARY_MODE, in, host);
		} catch (UnknownHostException e) {
			result = RESULT_UNKNOWN_HOST;
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			result = RESULT_SEND_ERROR;
		} finally {
			client.close();
			try {
				in.close();
			} catch (IOException e) {
				// A close error replaces only RESULT_OK, so an earlier failure code is kept.
				if (result == RESULT_OK) {
					result = RESULT_CLOSE_ERROR;
				}
			}
		}
		return result;
	}
}
