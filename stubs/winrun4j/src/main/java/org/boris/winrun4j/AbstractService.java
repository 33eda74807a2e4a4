// Stand-in for the service base type of WinRun4J's Java API (served by no registry), written from
// its caller com.WinRun4JNmpServerService; at run time WinRun4J.jar brings the real one.
package org.boris.winrun4j;

public abstract class AbstractService {

    /** The Windows service control codes of a stop and a system shutdown request. */
    public static final int SERVICE_CONTROL_STOP = 1;
    public static final int SERVICE_CONTROL_SHUTDOWN = 5;

    /** Runs the service with the launcher's arguments; the service ends when it returns. */
    public abstract int serviceMain(String[] args);

    /** A control request from the service manager. */
    public abstract int serviceRequest(int control);
}
