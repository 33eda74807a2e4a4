package com.selvevio.smartOffice.model.smartDevices;

import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The results of all checks of one smart device. Filled by the verification thread while the
 * window reads it, so the list is safe to read while it grows.
 */
public class ReportSummary {

	/**
	 * Iterators see a snapshot, so reading while the thread adds never throws
	 * ConcurrentModificationException. Each add copies the array.
	 */
	private final List<ReportPoint> reportResults = new CopyOnWriteArrayList<>();

	public void addReportPoint(ReportPoint reportPoint) {
		reportResults.add(reportPoint);
	}

	public List<ReportPoint> getReportResults() {
		// The live list, not a copy: adding to it adds to the summary.
		return reportResults;
	}

	public void clear() {
		reportResults.clear();
	}

	public int countErrors() {
		return count(ServiceStatus.ERROR);
	}

	public int countWarnings() {
		return count(ServiceStatus.WARNING);
	}

	private int count(ServiceStatus status) {
		int count = 0;
		for (ReportPoint reportPoint : reportResults) {
			// Points with a null status count as neither error nor warning.
			if (reportPoint.getStatus() == status)
				count++;
		}
		return count;
	}

	/**
	 * ERROR when any check failed, else WARNING when any warned, else OK; UNDEFINED before any
	 * check ran.
	 */
	public ServiceStatus getStatus() {
		// Example: 2 errors and 1 warning give ERROR; 0 errors and 1 warning give WARNING.
		if (reportResults.isEmpty())
			return ServiceStatus.UNDEFINED;
		if (countErrors() > 0)
			return ServiceStatus.ERROR;
		if (countWarnings() > 0)
			return ServiceStatus.WARNING;
		return ServiceStatus.OK;
	}
}
