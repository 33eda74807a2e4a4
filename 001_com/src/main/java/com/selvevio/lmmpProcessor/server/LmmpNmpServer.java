/*
 * Accepts TCP clients on a fixed port and keeps one LmmpNmpServerThread per connection in a shared
 * list guarded by this instance's lock. start opens the listening socket and launches a thread
 * that runs the accept loop. stop sends ".bye" to every client, closes each one and then closes
 * the socket, which ends that loop. Client threads pass decoded LMMP frames to
 * handleExtendedLmmpMessage, which routes them to the target device's LmmpProcessor.
 * broadcastLmmpMessage sends device traffic back to each client whose last frame targeted that
 * device's address.
 */
package com.selvevio.lmmpProcessor.server;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.lang.ArrayUtils;

public class LmmpNmpServer implements Runnable {

	public static boolean debug = true;
	private static LmmpNmpServer lmmpNmpServerInstance = null;

	/**
	 * Lazily creates the single instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static LmmpNmpServer getLmmpNmpServer() {
		if (lmmpNmpServerInstance == null)
			lmmpNmpServerInstance = new LmmpNmpServer();
		return lmmpNmpServerInstance;
	}

	/**
	 * Client threads in accept order; every read or change of this list, apart from stop's copy,
	 * happens while holding this instance's lock.
	 */
	private ArrayList<LmmpNmpServerThread> clients = null;
	private int LMMP_SERVER_PORT = 4003;
	private ServerSocket serverSocket = null;
	private Thread serverThread = null;

	private LmmpNmpServer() {
		this.clients = new ArrayList<LmmpNmpServerThread>();
	}

	public void start() {
		if (debug)
			System.out.println("Starting LmmpNmpServer...");

		try {
			// If binding the port fails, the exception is only logged and no thread starts, so
			// isRunning stays false.
			this.serverSocket = new ServerSocket(LMMP_SERVER_PORT);

			// A thread is created only when none is recorded; stop clears the field so that a
			// later start can launch a new accept loop.
			if (this.serverThread == null) {
				this.serverThread = new Thread(this);
				this.serverThread.setName("LmmpNmpServer");
				this.serverThread.start();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public void stop() {
		if (debug)
			System.out.println("Stopping LmmpNmpServer...");

		try {
			if (debug)
				System.out.println("Closing LmmpNmpServer socket...");

			// The clients are sent ".bye" and closed through a copy taken under the lock, so a
			// client that calls remove during this does not change the list being iterated.
			ArrayList<LmmpNmpServerThread> toClose;
			synchronized (this) {
				toClose = new ArrayList<LmmpNmpServerThread>(clients);
			}
			if (toClose.size() > 0) {
				for (int i = 0; i < toClose.size(); i++) {
					toClose.get(i).send(".bye");
					toClose.get(i).close();
				}
			}

			// Closing the listening socket makes the blocked accept in run throw, which ends the
			// accept loop.
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		this.serverThread = null;
	}

	public boolean isRunning() {
		if (serverSocket != null && !serverSocket.isClosed())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		try {
			// Any exception from accept, including the one caused by stop closing the socket, is
			// logged and ends the loop; a new start is needed to accept again.
			while (isRunning()) {
				if (debug)
					System.out.println("Waiting for clients...");

				if (isRunning()) {
					Socket clientSocket = serverSocket.accept();
					this.addClientThread(clientSocket);
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		if (debug)
			System.out.println("LmmpNmpServer thread finished");
	}

	private void addClientThread(Socket socket) {
		if (debug)
			System.out.println("Client accepted: " + socket);
		LmmpNmpServerThread clientThread = new LmmpNmpServerThread(this,
				socket);
		// The thread is listed before it starts, so if it fails at once, its call to remove finds
		// it.
		synchronized (this) {
			clients.add(clientThread);
		}
		try {
			clientThread.start();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * A ".bye" from a known client is echoed back to that client, and the client is removed. Any
	 * other text, or ".bye" from an unknown id, goes to every client, the sender included,
	 * prefixed with the sender's id, as in "5123: hello".
	 */
	public synchronized void handle(int clientId, String input) {
		LmmpNmpServerThread clientThread = findClient(clientId);

		if (input.equals(".bye") && clientThread != null) {
			clientThread.send(".bye");
			remove(clientId);
		} else {
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).send(clientId + ": " + input);
			}
		}
	}

	/**
	 * The message is dropped silently unless the address names a known device that has a
	 * DeviceObject and an LmmpProcessor.
	 */
	public void handleExtendedLmmpMessage(int clientId,
			String destinationIpAddress, LmmpMsg msg) {

		if (com.selvevio.deviceList.DevicesList.getDevicesListInstance()
				.containsDevice(destinationIpAddress)) {

			DeviceObject destinationDeviceObject = com.selvevio.deviceList.DevicesList
					.getDevicesListInstance().getDeviceObject(
							destinationIpAddress);

			if (destinationDeviceObject != null) {
				LmmpProcessor lmmpProcesor = Lmmp.lmmpInstance()
						.getLmmpProcessor(destinationDeviceObject);
				if (lmmpProcesor != null) {

					// Stamp the message with the current time and date
					if (msg.getMessageType() == 8) {
						// At 14:05:09, bytes 6 to 8 receive 14, 5 and 9 through setBCDValueAt.
						GregorianCalendar c = new GregorianCalendar();
						c.setTimeInMillis(System.currentTimeMillis());
						msg.setBCDValueAt(6, c.get(Calendar.HOUR_OF_DAY));
						msg.setBCDValueAt(7, c.get(Calendar.MINUTE));
						msg.setBCDValueAt(8, c.get(Calendar.SECOND));
						msg.setBCDValueAt(9, c.get(Calendar.DAY_OF_MONTH));
						// Gregorian [0 - 11], message [1 - 12]
						msg.setBCDValueAt(10, c.get(Calendar.MONTH) + 1);
						// message counts years from 2000
						msg.setBCDValueAt(11, c.get(Calendar.YEAR) - 2000);
						// the client's checksum is replaced by one over the new time
						msg.setMsgLength(msg.getMsgLength() - 1);
						msg.appendChecksum();
					}

					// The message is printed only when its type passes the optional type filter,
					// and when either no node and slot filter is set (both are -1) or both match
					// the message's destination node and slot.
					if (Lmmp.debugMode
							&& (Lmmp.debugMessages == null || ArrayUtils
									.contains(Lmmp.debugMessages,
											msg.getMessageType()))
							&& (Lmmp.debugMessagesFromNode == -1 && Lmmp.debugMessagesFromSlot == -1
									|| (Lmmp.debugMessagesFromNode == msg
											.getDestinationNodeId() && Lmmp.debugMessagesFromSlot == msg
											.getDestinationSlotId()))) {
						System.out.println("[FORWARD FROM CLIENT "
								+ clientId
								+ " TO DEVICE] "
								+ msg.printMessage(Lmmp.fullMsgDump));
					}

					// Type 8 messages go out with the fresh time and checksum; other types pass
					// unchanged.
					lmmpProcesor.forwardLmmpMessage(msg);
				}
			}
		}
	}

	public synchronized void broadcastLmmpMessage(
			String sourceDeviceIpAddress, LmmpMsg msg) {
		// Only live clients whose last addressed device equals the source address get the message;
		// a client that has sent no type 8 frame has no address and gets nothing.
		for (int i = 0; i < clients.size(); i++) {
			LmmpNmpServerThread client = clients.get(i);
			if (client != null && client.isRunning()
					&& client.getClientDeviceAddress() != null
					&& client.getClientDeviceAddress().equals(sourceDeviceIpAddress)) {
				client.sendLmmpMessage(msg);
			}
		}
	}

	/**
	 * A linear search by id, which is the client's remote port; both callers hold the lock.
	 */
	private LmmpNmpServerThread findClient(int clientId) {
		for (int i = 0; i < this.clients.size(); i++) {
			if (clients.get(i).getClientId() == clientId) {
				return clients.get(i);
			}
		}

		return null;
	}

	public synchronized void remove(int clientId) {
		// An unknown id is ignored, so repeated calls for the same id do nothing after the first.
		LmmpNmpServerThread toTerminate = findClient(clientId);

		if (toTerminate != null) {

			if (debug)
				System.out.println("Removing client thread " + clientId);

			clients.remove(toTerminate);
			try {
				toTerminate.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

}
