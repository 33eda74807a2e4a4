/*
 * Serves TFTP reads and writes. A listener thread waits on the well-known port and starts one
 * daemon thread per request. Each transfer thread opens its own socket, checks the request against
 * the mode, and runs sendFile or receiveFile. Both work in lock-step: one block, then the matching
 * acknowledgement, resent up to maxTimeoutRetries times on timeout. shutdown stops the listener,
 * not transfers already running.
 */
package com.selvevio.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

/**
 * Small TFTP server (RFC 1350, on the commons-net TFTP packet layer) from which devices fetch
 * firmware and to which they store configurations. Reads are served from one folder, writes go to
 * another; names with a path are refused so nothing outside the folders is reached. Each transfer
 * runs on its own port and thread. Started by the constructor, stopped by shutdown.
 */
public class TFTPServer implements Runnable {

	/** which requests the server accepts */
	public enum ServerMode {
		GET_ONLY, PUT_ONLY, GET_AND_PUT
	}

	public static final int DEFAULT_PORT = 69;
	private static final int BLOCK_SIZE = 512;

	private final File readDirectory;
	private final File writeDirectory;
	private final ServerMode mode;
	private final boolean overwrite;
	private int maxTimeoutRetries = 3;
	private int socketTimeout = 5000;
	private PrintStream log = null;
	private PrintStream logError = null;

	private final TFTP serverTftp = new TFTP();
	private volatile boolean running = true;
	private final Thread serverThread;

	public TFTPServer(File readDirectory, File writeDirectory, InetAddress bindAddress, ServerMode mode, boolean overwrite) throws IOException {
		this(readDirectory, writeDirectory, bindAddress, mode, overwrite, 3, 5000);
	}

	/**
	 * @param overwrite true lets a write replace an existing file
	 * @param maxTimeoutRetries resends of an unanswered packet
	 * @param socketTimeout ms to wait for an answer
	 */
	public TFTPServer(File readDirectory, File writeDirectory, InetAddress bindAddress, ServerMode mode, boolean overwrite,
			int maxTimeoutRetries, int socketTimeout) throws IOException {
		// Both folders are made canonical because fileIn compares a canonical parent against them;
		// a relative folder would otherwise never match.
		this.readDirectory = readDirectory.getCanonicalFile();
		this.writeDirectory = writeDirectory.getCanonicalFile();
		this.mode = mode;
		this.overwrite = overwrite;
		this.maxTimeoutRetries = maxTimeoutRetries;
		this.socketTimeout = socketTimeout;
		// The constructor throws IOException when port 69 cannot be bound. The one-second timeout
		// lets run recheck running while idle.
		serverTftp.open(DEFAULT_PORT, bindAddress);
		serverTftp.setSoTimeout(1000);
		serverThread = new Thread(this, "TFTP server");
		serverThread.setDaemon(true);
		serverThread.start();
	}

	public void setMaxTimeoutRetries(int retries) {
		// Zero retries still sends each packet once, since the loops run attempts 0 to
		// maxTimeoutRetries inclusive.
		this.maxTimeoutRetries = Math.max(0, retries);
	}

	public void setSocketTimeout(int timeoutMs) {
		this.socketTimeout = Math.max(10, timeoutMs);
	}

	public void setLog(PrintStream log) {
		this.log = log;
	}

	public void setLogError(PrintStream logError) {
		this.logError = logError;
	}

	public boolean isRunning() {
		return running && serverThread.isAlive();
	}

	public void shutdown() {
		// Clearing the flag before close makes the receive failure it causes end the loop silently
		// instead of being logged. join waits at most two seconds.
		running = false;
		serverTftp.close();
		try {
			serverThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				final TFTPPacket request = serverTftp.receive();
				// The listener returns to receive at once, and the reply comes from the transfer's
				// own socket.
				Thread transfer = new Thread(() -> handle(request), "TFTP transfer " + request.getAddress().getHostAddress());
				transfer.setDaemon(true);
				transfer.start();
			} catch (SocketTimeoutException e) {
				// look at running again
			} catch (Exception e) {
				if (running) {
					error("TFTP server: " + e);
				}
			}
		}
	}

	private void handle(TFTPPacket request) {
		// open() without a port takes a free local port, which identifies the transfer to the
		// client. A read in PUT_ONLY mode, a write in GET_ONLY mode, or any other packet type is
		// answered with ILLEGAL_OPERATION.
		TFTP tftp = new TFTP();
		try {
			tftp.open();
			tftp.setSoTimeout(socketTimeout);
			if (request instanceof TFTPReadRequestPacket && mode != ServerMode.PUT_ONLY) {
				sendFile(tftp, (TFTPReadRequestPacket) request);
			} else if (request instanceof TFTPWriteRequestPacket && mode != ServerMode.GET_ONLY) {
				receiveFile(tftp, (TFTPWriteRequestPacket) request);
			} else {
				tftp.send(new TFTPErrorPacket(request.getAddress(), request.getPort(), TFTPErrorPacket.ILLEGAL_OPERATION, "Operation not allowed"));
			}
		} catch (Exception e) {
			error("TFTP transfer with " + request.getAddress().getHostAddress() + " failed: " + e);
		} finally {
			tftp.close();
		}
	}

	/** @return the file in the folder, null for names that leave it */
	private static File fileIn(File directory, String name) throws IOException {
		// Resolving . and .. before the parent check means "fw.bin" maps into the folder, while
		// "../x" or "sub/x" have another parent and give null.
		File f = new File(directory, name).getCanonicalFile();
		return directory.equals(f.getParentFile()) ? f : null;
	}

	private void sendFile(TFTP tftp, TFTPReadRequestPacket request) throws IOException {
		InetAddress host = request.getAddress();
		int port = request.getPort();
		File file = fileIn(readDirectory, request.getFilename());
		if (file == null || !file.isFile()) {
			tftp.send(new TFTPErrorPacket(host, port, TFTPErrorPacket.FILE_NOT_FOUND, "File not found"));
			return;
		}
		log("TFTP: sending " + file.getName() + " to " + host.getHostAddress());
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[BLOCK_SIZE];
			// Blocks count from 1 and go out modulo 65536, so block 65536 is sent as 0.
			int block = 1;
			int read;
			do {
				// A block shorter than 512 bytes tells the client the file is done. A 1024-byte
				// file goes out as two full blocks and a third, empty one; an empty file goes out
				// as one empty block.
				read = Math.max(0, in.readNBytes(buffer, 0, BLOCK_SIZE));
				TFTPDataPacket data = new TFTPDataPacket(host, port, block & 0xFFFF, buffer, 0, read);
				if (!sendAndWaitForAck(tftp, data, block & 0xFFFF)) {
					error("TFTP: " + host.getHostAddress() + " stopped answering at block " + block);
					return;
				}
				block++;
			} while (read == BLOCK_SIZE);
		}
		log("TFTP: sent " + file.getName() + " to " + host.getHostAddress());
	}

	private boolean sendAndWaitForAck(TFTP tftp, TFTPPacket packet, int block) throws IOException {
		// After each send, packets are read until the wanted ACK arrives. ACKs for other blocks
		// are ignored, an ERROR ends the transfer, and a timeout or unreadable packet ends the
		// attempt and resends.
		for (int attempt = 0; attempt <= maxTimeoutRetries; attempt++) {
			tftp.send(packet);
			try {
				while (true) {
					TFTPPacket answer = tftp.receive();
					if (answer instanceof TFTPAckPacket && ((TFTPAckPacket) answer).getBlockNumber() == block) {
						return true;
					}
					if (answer instanceof TFTPErrorPacket) {
						return false;
					}
				}
			} catch (SocketTimeoutException e) {
				// resend
			} catch (Exception e) {
				error("TFTP: bad packet: " + e);
			}
		}
		return false;
	}

	private void receiveFile(TFTP tftp, TFTPWriteRequestPacket request) throws IOException {
		InetAddress host = request.getAddress();
		int port = request.getPort();
		File file = fileIn(writeDirectory, request.getFilename());
		if (file == null) {
			tftp.send(new TFTPErrorPacket(host, port, TFTPErrorPacket.ACCESS_VIOLATION, "Access violation"));
			return;
		}
		if (file.exists() && !overwrite) {
			tftp.send(new TFTPErrorPacket(host, port, TFTPErrorPacket.FILE_EXISTS, "File exists"));
			return;
		}
		log("TFTP: receiving " + file.getName() + " from " + host.getHostAddress());
		// Data goes to name.part and is moved onto the real name only after the last block, so a
		// broken upload never leaves a truncated file under that name.
		File partial = new File(file.getPath() + ".part");
		boolean complete = false;
		try (OutputStream out = new FileOutputStream(partial)) {
			int expected = 1;
			// ACK 0 answers the write request itself. The same ACK is resent on timeout, so a lost
			// ACK makes the client repeat its block.
			TFTPPacket ack = new TFTPAckPacket(host, port, 0);
			while (!complete) {
				TFTPDataPacket data = null;
				for (int attempt = 0; attempt <= maxTimeoutRetries && data == null; attempt++) {
					tftp.send(ack);
					try {
						TFTPPacket answer = tftp.receive();
						if (answer instanceof TFTPDataPacket) {
							data = (TFTPDataPacket) answer;
						} else if (answer instanceof TFTPErrorPacket) {
							return;
						}
					} catch (SocketTimeoutException e) {
						// resend the last ack
					} catch (Exception e) {
						error("TFTP: bad packet: " + e);
					}
				}
				if (data == null) {
					error("TFTP: " + host.getHostAddress() + " stopped sending at block " + expected);
					return;
				}
				// Only the expected block is written. A repeated block is acknowledged again but
				// not written twice.
				if (data.getBlockNumber() == (expected & 0xFFFF)) {
					out.write(data.getData(), data.getDataOffset(), data.getDataLength());
					complete = data.getDataLength() < BLOCK_SIZE;
					expected++;
				}
				ack = new TFTPAckPacket(host, port, data.getBlockNumber());
			}
			// The last block still needs its ACK, sent after the loop.
			tftp.send(ack);
		} finally {
			// Every early return, including an ERROR from the client, leaves complete false and
			// deletes the partial file. An existing file is deleted first so the rename has a free
			// target.
			if (complete) {
				if (file.exists()) {
					file.delete();
				}
				if (!partial.renameTo(file)) {
					error("TFTP: could not store " + file.getName());
				} else {
					log("TFTP: received " + file.getName() + " from " + host.getHostAddress());
				}
			} else {
				partial.delete();
			}
		}
	}

	private void log(String message) {
		if (log != null) {
			log.println(message);
		}
	}

	private void error(String message) {
		if (logError != null) {
			logError.println(message);
		}
	}
}
