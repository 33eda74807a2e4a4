package com.selvevio.client_server.server.launcher.websockets.devices;

/**
 * An administrating side of the devices web socket (such as the server's own web server) and
 * whether it is connected, that is serving.
 */
public class Admin {

	/**
	 * Fixed at construction. A changed state needs a new Admin, which AdminDAO makes on each call.
	 */
	private final String name;
	private final boolean connected;

	public Admin(String name, boolean connected) {
		this.name = name;
		this.connected = connected;
	}

	public String getName() {
		return name;
	}

	public boolean isConnected() {
		return connected;
	}
}
