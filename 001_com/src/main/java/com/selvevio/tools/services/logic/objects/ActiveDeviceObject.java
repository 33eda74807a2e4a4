package com.selvevio.tools.services.logic.objects;

import java.io.Serializable;

/** A managed device of a service, found in the devices list by its IP address. */
public class ActiveDeviceObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ipAddress = "";
	/** module in the device, written ":module" after the address, or empty */
	private String moduleDetials = "";
	private String port = "";
	private String note = "";

	/**
	 * Values are stored as given. moduleDetials keeps its leading colon, e.g. ":3", as the
	 * converter and ActiveDeviceComposite build it.
	 */
	public ActiveDeviceObject(String ipAddress, String moduleDetials, String port, String note) {
		this.ipAddress = ipAddress;
		this.moduleDetials = moduleDetials;
		this.port = port;
		this.note = note;
	}

	/**
	 * The key for devices list lookups in pairing, polling and status.
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	public String getModuleDetials() {
		return moduleDetials;
	}

	public String getPort() {
		return port;
	}

	public String getNote() {
		return note;
	}
}
