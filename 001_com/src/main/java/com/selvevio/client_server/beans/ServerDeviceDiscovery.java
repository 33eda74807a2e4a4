package com.selvevio.client_server.beans;

import java.util.HashMap;

/**
 * ServerDeviceDiscovery.
 *
 * Use this interface to access the NMP Device Discovery EJBs.
 *
 */

public interface ServerDeviceDiscovery {
	
	/**
	 * Starts the device discovery procedure.
	 */
	void deviceDiscovery(boolean empty, boolean ad1, boolean ad2, boolean ad3, boolean oltA, boolean oltB);

	/**
	 * Gets the device discovery result data.
	 *
	 * @return map of key (discovery data) and value (mac address)
	 */
	HashMap<String[], byte[]> getDiscoveryResults();

	/**
	 * Sends the IP request.
	 *
	 * @param discoveryData device discovery data
	 * @param macAddress device MAC address
	 * @param ip string representation of the internet protocol address
	 * @return true if successful
	 */
	boolean sendIpRequest(String[] discoveryData, byte[] macAddress, String ip);
	
	/**
	 * Discovery result keys are String[] arrays, which hash by identity, so a key can be found in
	 * that map only by the same array instance.
	 */
	void finishDiscoveryProcedure();
}
