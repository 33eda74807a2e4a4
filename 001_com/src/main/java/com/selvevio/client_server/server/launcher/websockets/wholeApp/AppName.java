package com.selvevio.client_server.server.launcher.websockets.wholeApp;

/**
 * The web applications of the server: the building management (SBM) and the network management
 * (NMP) application. A user access level names the applications it is used by.
 */
public enum AppName {
	/**
	 * Renaming a constant changes its name() and what valueOf accepts.
	 */
	SBM, NMP
}
