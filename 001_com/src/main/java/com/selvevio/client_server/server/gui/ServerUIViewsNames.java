package com.selvevio.client_server.server.gui;

/**
 * Enumeration of server pannel's view names
 * 
 */
public enum ServerUIViewsNames {
	/**
	 * Keep the order stable, since values() and ordinal() follow declaration order.
	 */
	SERVER_SETTINGS, USERS_MANAGEMENT,LICENSE_MANAGER;
}
