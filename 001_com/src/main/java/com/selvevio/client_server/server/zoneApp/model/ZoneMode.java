package com.selvevio.client_server.server.zoneApp.model;

/**
 * How a zone data entry is used in the zone view: only shown (READ) or also set from it (WRITE).
 */
public enum ZoneMode {
	READ, WRITE
}
