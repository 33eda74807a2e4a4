package com.selvevio.client_server.server.gui;

/**
 * Enumeration of SBM server pannel's view names
 * 
 */
public enum SBMUIViewsNames {
	/**
	 * Keep the order stable, since values() and ordinal() follow declaration order.
	 */
	BUILDING_STATUS, TECHNICS, DASHBOARDS, CHARTS, DENSITY_PLOTS, AEC, SCHEDULES, BUILDING_CUSTOMIZATION, USERS_MANAGEMENT, ZONES;
}
