package com.selvevio.client_server.server.gui;

/**
 * Enumeration of NMP server pannel's view names
 * 
 */
public enum NMPUIViewsNames {

	/**
	 * Keep the order stable, since values() and ordinal() follow declaration order.
	 */
	DEVICES, GROUPS, STATISTICS, MAINTENANCE, STORE, TOPOLOGY, ALARMS_EVENTS;
}
