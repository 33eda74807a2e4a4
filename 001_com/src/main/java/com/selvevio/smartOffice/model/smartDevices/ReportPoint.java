package com.selvevio.smartOffice.model.smartDevices;

import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

/**
 * The result of one check of a smart device verification: what was checked, how it ended and why.
 */
public class ReportPoint {

	private final String title;
	private final ServiceStatus status;
	private final String msg;

	public ReportPoint(String title, ServiceStatus status, String msg) {
		this.title = title;
		this.status = status;
		// A null message becomes "", so readers need no null check. Title and status are kept as
		// given.
		this.msg = msg != null ? msg : "";
	}

	public String getTitle() {
		return title;
	}

	public ServiceStatus getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
