package com.selvevio.tools.scheduler;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.converter.ConverterUpdateFirmwareProcedure_New;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateProcedure;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareProcedure;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareProcedureNoGui;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareProcedure;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

/**
 * Scheduled firmware update of a list of devices of one family. At its start time it runs the
 * family's firmware update procedure with the stored settings; the procedure sets the task
 * finished and sends its result notification.
 */
public class FirmwareUpdateTask extends ScheduledTask {

	private static final long serialVersionUID = 1L;

	// device families, each with its own update procedure
	public static final int DEVICE_MS_UDP_SWITCH = 1;
	public static final int DEVICE_MS_XML_SWITCH = 2;
	public static final int DEVICE_JSON_API_SWITCH = 3;
	public static final int DEVICE_MS_CONVERTER = 4;

	private int deviceType = DEVICE_MS_UDP_SWITCH;
	private ArrayList<String> ipList = new ArrayList<String>();
	private boolean multiThread = false;
	private boolean https = false;
	/**
	 * Local firmware file, handed to every procedure.
	 */
	private File firmwareFilePath = null;
	private String logFilePath = null;
	/** name of the firmware file in the NMP Server's FTP folder */
	private String fileName = null;
	/** name of the firmware file as the user picked it */
	private String originalFileName = null;
	private boolean deleteFwFile = false;

	// external FTP server holding the firmware
	private boolean externalFtp = false;
	private boolean ftpsEnabled = false;
	private String ftpFirmwareFilePath = "";
	private String ftpAddress = "";
	private String ftpPort = "";
	private String ftpUser = "";
	private String ftpPassword = "";
	/**
	 * Kept as text and passed on as is, like the port.
	 */
	private String ftpClientsNo = "10";

	@Override
	public TimerTask initTimerTask() {
		// Waiting until the timer fires. The procedure, not this task, later sets it finished.
		setStatus(TASK_STATUS_WAITING);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				startTask();
			}
		};
		return timerTask;
	}

	@Override
	public void startTask() {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, al.bundle.getString("info.txt705") + " - " + getName() + " (Firmware Update)");
		// From here the status stays running until the procedure ends it. Only the two failure
		// paths below set it finished themselves.
		setStatus(TASK_STATUS_RUNNING);
		try {
			if (al.nmpServerMode && deviceType == DEVICE_MS_CONVERTER) {
				// the converter procedure has no variant without a window, and the server has no display
				EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR, al.bundle.getString("info.txt704") + " - " + getName() + " (converter firmware updates need the NMP window)");
				// Finished at once, since no procedure will run to end it.
				setStatus(TASK_STATUS_FINISHED);
			} else if (al.nmpServerMode) {
				// without a window: the switch procedures run from here and report when done
				runProcedure(null);
			} else {
				// the procedures with a window build it on the display thread and run their own
				// event loop there until the window closes
				GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
					public void run() {
						Shell[] shells = GuiDisplay.getDisplayInstance().getShells();
						// The first open shell parents the procedure. With none open, a new,
						// unopened shell on the display is used.
						runProcedure(shells.length > 0 ? shells[0] : new Shell(GuiDisplay.getDisplayInstance()));
					}
				});
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR, al.bundle.getString("info.txt704") + " - " + getName() + " (" + e.getMessage() + ")");
			setStatus(TASK_STATUS_FINISHED);
		}
	}

	/**
	 * A null parentShell reaches here only in server mode. Only the UDP switch family has a
	 * separate variant without a window; the XML and JSON procedures receive the null shell as
	 * given.
	 */
	private void runProcedure(Shell parentShell) {
		switch (deviceType) {
		case DEVICE_MS_XML_SWITCH:
			// Only this procedure takes the https and delete-file settings. The JSON one takes
			// ftpsEnabled instead, and the converter one takes no FTP settings.
			new G6SwitchUpdateFirmwareProcedure(ipList, externalFtp, https, multiThread, parentShell, firmwareFilePath, logFilePath, originalFileName,
					ftpFirmwareFilePath, ftpAddress, ftpPort, ftpUser, ftpPassword, ftpClientsNo, deleteFwFile, this);
			break;
		case DEVICE_JSON_API_SWITCH:
			new JsonApiSwitchFirmwareUpdateProcedure(ipList, externalFtp, multiThread, parentShell, firmwareFilePath, logFilePath, originalFileName,
					ftpFirmwareFilePath, ftpsEnabled, ftpAddress, ftpPort, ftpUser, ftpPassword, ftpClientsNo, this);
			break;
		case DEVICE_MS_CONVERTER:
			new ConverterUpdateFirmwareProcedure_New(ipList, multiThread, parentShell, firmwareFilePath, logFilePath, this);
			break;
		default:
			if (parentShell == null) {
				new SwitchUpdateFirmwareProcedureNoGui(ipList, multiThread, firmwareFilePath, this);
			} else {
				new SwitchUpdateFirmwareProcedure(ipList, multiThread, parentShell, firmwareFilePath, logFilePath, this);
			}
		}
	}

	/** The file name shown for the task: the name the user picked, else the stored file's name. */
	public String getFirmwareFileName() {
		if (originalFileName != null && !originalFileName.isEmpty()) {
			return originalFileName;
		}
		// The stored file's own name comes before fileName; with neither set, the result is null.
		return firmwareFilePath != null ? firmwareFilePath.getName() : fileName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public ArrayList<String> getIpList() {
		return ipList;
	}

	public void setIpList(ArrayList<String> ipList) {
		// Copies the list, so later changes by the caller do not reach the task. A null list
		// throws NullPointerException.
		this.ipList = new ArrayList<String>(ipList);
	}

	public boolean isMultiThread() {
		return multiThread;
	}

	public void setMultiThread(boolean multiThread) {
		this.multiThread = multiThread;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}

	public File getFirmwareFilePath() {
		return firmwareFilePath;
	}

	public void setFirmwareFilePath(File firmwareFilePath) {
		this.firmwareFilePath = firmwareFilePath;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public void setDeleteFwFile(boolean deleteFwFile) {
		this.deleteFwFile = deleteFwFile;
	}

	public boolean isExternalFtp() {
		return externalFtp;
	}

	public void setExternalFtp(boolean externalFtp) {
		this.externalFtp = externalFtp;
	}

	public void setFtpsEnabled(boolean ftpsEnabled) {
		this.ftpsEnabled = ftpsEnabled;
	}

	public void setFtpFirmwareFilePath(String ftpFirmwareFilePath) {
		this.ftpFirmwareFilePath = ftpFirmwareFilePath;
	}

	public void setFtpAddress(String ftpAddress) {
		this.ftpAddress = ftpAddress;
	}

	public void setFtpPort(String ftpPort) {
		this.ftpPort = ftpPort;
	}

	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public void setFtpClientsNo(String ftpClientsNo) {
		this.ftpClientsNo = ftpClientsNo;
	}
}
