package com.selvevio.network;

import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Sends a (firmware) file to a device by TFTP (commons-net TFTPClient), binary mode, under the
 * file's own name. sendFile returns a result code, the key of the firmware update messages:
 * 0 sent, 1 no answer from the device, 2 transfer failed, 3 unknown device address, 4 file
 * missing or unreadable, 5 other error.
 */
public class TftpClient {

	public static final int RESULT_OK = 0;
	public static final int RESULT_TIMEOUT = 1;
	public static final int RESULT_TRANSFER_ERROR = 2;
	public static final int RESULT_UNKNOWN_HOST = 3;
	public static final int RESULT_FILE_ERROR = 4;
	public static final int RESULT_OTHER_ERROR = 5;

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
		if (!file.isFile() || !file.canRead()) {
			return RESULT_FILE_ERROR;
		}
		TFTPClient client = new TFTPClient();
		client.setMaxTimeouts(MAX_TIMEOUTS);
		try (InputStream in = new FileInputStream(file)) {
			InetAddress host = InetAddress.getByName(deviceAddress);
			client.setDefaultTimeout(TIMEOUT_MS);
			client.open();
			client.sendFile(file.getName(), TFTP.BINARY_MODE, in, host);
			return RESULT_OK;
		} catch (UnknownHostException e) {
			return RESULT_UNKNOWN_HOST;
		} catch (SocketTimeoutException e) {
			return RESULT_TIMEOUT;
		} catch (java.io.IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return e.getMessage() != null && e.getMessage().toLowerCase().contains("timed out") ? RESULT_TIMEOUT : RESULT_TRANSFER_ERROR;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return RESULT_OTHER_ERROR;
		} finally {
			client.close();
		}
	}
}
