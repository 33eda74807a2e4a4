package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.client_server.server.launcher.NmpServer;

/**
 * Finds the administrating sides of the devices web socket.
 */
public class AdminDAO {

	/** The server's own web server: connected while the server runs. */
	public static Admin findServerHttpd() {
		// Reads the server state at call time; the result does not follow later changes.
		return new Admin("ServerHttpd", NmpServer.getNmpServerInstance().isActiveStatus());
	}
}
