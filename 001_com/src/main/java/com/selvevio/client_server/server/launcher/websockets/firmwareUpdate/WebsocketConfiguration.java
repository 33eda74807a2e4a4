package com.selvevio.client_server.server.launcher.websockets.firmwareUpdate;

/**
 * State of the firmware update web socket that its sockets read.
 */
public class WebsocketConfiguration {

	/** The total progress of the running (or last) firmware update. */
	public static Object getFirmwareUpdateProgress() {
		// Before any total progress has been sent, this is 0.
		return FirmwareUpdateServletController.getInstance().getTotalProgress();
	}
}
