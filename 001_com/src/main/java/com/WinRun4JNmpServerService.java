package com;

import org.boris.winrun4j.AbstractService;

/**
 * The service class the WinRun4J service launcher loads (service.class in the ini that
 * ServerServiceController writes): it runs the server through RunNmpServerService.
 */
public class WinRun4JNmpServerService extends AbstractService {

	/**
	 * Starts the server with the launcher's arguments (arg.1=start) and stays while the service
	 * executes; the launcher ends the service when this returns.
	 */
	@Override
	public int serviceMain(String[] args) {
		RunNmpServerService.serviceStart(args);
		// Polls once a second. An interrupt ends the wait and returns 0 even while the server
		// still executes.
		while (RunNmpServerService.getServiceInstance().isServiceExecuting()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		return 0;
	}

	@Override
	public int serviceRequest(int control) {
		// Other control codes are answered with 0 and ignored.
		if (control == SERVICE_CONTROL_STOP || control == SERVICE_CONTROL_SHUTDOWN)
			RunNmpServerService.serviceStop();
		return 0;
	}
}
