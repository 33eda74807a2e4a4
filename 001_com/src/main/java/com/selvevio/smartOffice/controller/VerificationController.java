package com.selvevio.smartOffice.controller;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.smartOffice.model.smartDevices.ReportPoint;
import com.selvevio.smartOffice.model.smartDevices.ReportSummary;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Verifies the smart directors of the selected rooms. The device pass checks each director on its
 * own and records its domain name; the global pass then compares every director with all others
 * of the run, so the device pass must have run for all of them first.
 */
public class VerificationController {

	private static final String CHECK_AVAILABLE = "Device available";
	private static final String CHECK_DIRECTOR = "Smart director";
	private static final String CHECK_DOMAIN = "Domain name";
	private static final String CHECK_UNIQUE_DOMAIN = "Unique domain name";

	/** Domain name of every director checked in this run, by IP address. */
	private final Map<String, String> domainsByAddress = new HashMap<>();

	/**
	 * Forgets the directors of the previous run.
	 */
	public synchronized void resetData() {
		// Call this before each run; otherwise directors of the previous run still count as
		// duplicates.
		domainsByAddress.clear();
	}

	public void runDeviceValidation(ReportSummary summary, DeviceObject device) {
		// The summary is cleared first so that it holds only this device's results.
		summary.clear();
		if (device == null) {
			summary.addReportPoint(new ReportPoint(CHECK_AVAILABLE, ServiceStatus.ERROR, "The device is not in the device list."));
			return;
		}
		int status = device.getDeviceStatus();
		// Status 2 and 8 end the check with the messages below; any other status counts as
		// available.
		if (status == 2) {
			summary.addReportPoint(new ReportPoint(CHECK_AVAILABLE, ServiceStatus.ERROR, "The device does not answer."));
			return;
		}
		if (status == 8) {
			summary.addReportPoint(new ReportPoint(CHECK_AVAILABLE, ServiceStatus.ERROR, "Access to the device is not authorized."));
			return;
		}
		summary.addReportPoint(new ReportPoint(CHECK_AVAILABLE, ServiceStatus.OK, ""));

		if (!device.isSmartDirector()) {
			summary.addReportPoint(new ReportPoint(CHECK_DIRECTOR, ServiceStatus.ERROR, "The device is no smart director."));
			return;
		}
		summary.addReportPoint(new ReportPoint(CHECK_DIRECTOR, ServiceStatus.OK, ""));

		String domain = new SmartDevice(device.getDeviceAddress()).getDomain();
		if (domain == null || domain.trim().isEmpty()) {
			summary.addReportPoint(new ReportPoint(CHECK_DOMAIN, ServiceStatus.WARNING, "No domain name is configured."));
		} else {
			summary.addReportPoint(new ReportPoint(CHECK_DOMAIN, ServiceStatus.OK, domain));
			// Device passes may run on several threads. This uses the same lock as resetData and
			// the global pass.
			synchronized (this) {
				// The domain is stored trimmed. A director without a domain is never stored, so
				// the global pass neither checks it nor compares it.
				domainsByAddress.put(device.getDeviceAddress(), domain.trim());
			}
		}
	}

	/**
	 * Compares the director's domain name with the ones of the other directors of the run;
	 * devicesCount is the number of directors verified.
	 */
	public void runGlobalValidation(ReportSummary summary, DeviceObject device, int devicesCount) {
		if (device == null)
			return;
		String domain;
		List<String> sameDomain = new LinkedList<>();
		synchronized (this) {
			domain = domainsByAddress.get(device.getDeviceAddress());
			// A device without a stored domain gets no unique-domain point.
			if (domain == null)
				return;
			for (Map.Entry<String, String> other : domainsByAddress.entrySet()) {
				// The comparison ignores case, so "Office" and "office" clash. The device itself
				// is excluded by its address.
				if (!other.getKey().equals(device.getDeviceAddress()) && other.getValue().equalsIgnoreCase(domain))
					sameDomain.add(other.getKey());
			}
		}
		if (sameDomain.isEmpty()) {
			// devicesCount appears only in this text and is not checked against the stored
			// directors.
			summary.addReportPoint(new ReportPoint(CHECK_UNIQUE_DOMAIN, ServiceStatus.OK,
					String.format("Unique among %d verified directors.", devicesCount)));
		} else {
			summary.addReportPoint(new ReportPoint(CHECK_UNIQUE_DOMAIN, ServiceStatus.ERROR,
					String.format("Also used by %s.", String.join(", ", sameDomain))));
		}
	}
}
