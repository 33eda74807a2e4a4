/*
 * Runs a firmware update for G6 switches one step at a time, with a private method for each step:
 * checking the device and the firmware name, asking the device to fetch the file, polling its
 * script logs until the file is listed, starting the install, rebooting, checking reachability,
 * and comparing the running firmware before and after. Each step looks up the device in the shared
 * DevicesList by IP address and reports to a SwitchUpdateInfo through its message, its progress
 * bar (steps 1 to 4, or bar_max on error) and its status. At init an address moves from ipList
 * into ipListInProgress, and from there into ipListFinishedOk or ipListFinishedError, so the four
 * lists together record where each device stands. Steps that take an attempt argument record a
 * failure only when attempt is 0; with any other value a failed check returns false and leaves the
 * lists and status untouched.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Shell;

public class G6SwitchUpdateFirmwareProcedure {
    /**
     * Buckets for the devices being updated: remaining, in progress, finished with success and
     * finished with error; each step removes an address from one list and adds it to the next as
     * it succeeds or fails.
     */
    private ArrayList<String> ipList, ipListInProgress, ipListFinishedOk, ipListFinishedError;
    private Logger logger;
    /**
     * When this is true and a logger is set, checkDeviceStatus logs its result for each device.
     */
    private boolean debug = true;
    private ApplicationLogic al;
    /**
     * Only ever checked for null: when it is set, command_InstallFirmware enables the log link on
     * the update info.
     */
    private Shell parentShell;

    /**
     * Progress value written on every error path, so a failed device's bar shows as full;
     * successful steps set 1 to 4 instead.
     */
    private int bar_max = 5;

    /**
     * Returns true only when the device has its factory_config frame, passes checkDeviceStatus,
     * and has a firmware name that fits its mechanical features. On each failure path the address
     * goes to ipListFinishedError, the total bar is updated for the error, and the status becomes
     * 1. The running version is saved as the old firmware so command_CheckFirmwareInstallStatus
     * can later tell whether it changed.
     */
    private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName) {
        boolean init_test = false;

        DeviceObject deviceObject = DevicesList.getDevicesListInstance()
                .getDeviceObject(ipAddress);

        // The user event is raised before any check, so it is logged even when the address is
        // unknown.
        EventManager.getEventManager().userDeviceEvent(
                EventManager.getCurrentUserName(),
                deviceObject,
                12,
                al.bundle.getString("msg.txt20"), false);

        // check data available
        if (deviceObject != null && deviceObject.checkDeviceXmlDataFrame("factory_config")) {
            // step1. init
            boolean deviceStatus = checkDeviceStatus(deviceObject);

            // remove from Remaining list
            ipList.remove(ipAddress);

            // add to ipListInProgress
            ipListInProgress.add(ipAddress);

            // Set before the status check so the row shows the device as in progress; the error
            // paths below overwrite it with 1.
            switchUpdateInfo.setSwitchUpdateStatus(-1);

            if (deviceStatus) {
                // save old firmware on status
                String firmware_running_version = getRunningFirmareVersion(deviceObject);
                switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);

                // Starts as true, so devices without bit 19, firmware names that match neither
                // pattern, and any parse failure all pass the check.
                boolean testFirmwareVersion = true;

                try {
                    String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);

                    // bit 19 of the mechanical features requires a minimum firmware version
                    if ((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000L) == 524288L) {

                        if (firmwareName.indexOf("mf5916v") != -1) {
                            // Example: mf5916v100303.bin becomes x100303.bin and then 100303,
                            // which meets the minimum; replacing the prefix first keeps its 5916
                            // out of the number.
                            String versionNumber = firmwareName.replaceAll("mf5916v", "x").replaceAll("\\D+", "");

                            // A name with no digits left, or more digits than fit in an int,
                            // throws here, and the empty catch leaves testFirmwareVersion true.
                            int fv = Integer.parseInt(versionNumber);

                            if (fv >= 100303) {
                                testFirmwareVersion = true;
                            } else
                                testFirmwareVersion = false;

                        } else if (firmwareName.indexOf("u") != -1 && firmwareName.indexOf("_rc") != -1 && firmwareName.indexOf("u") < firmwareName.indexOf("_rc")) {
                            // Takes the digits between the first u and the first _rc; for
                            // abc_u1033_rc2 that is u1033, which gives 1033, the lowest value
                            // accepted.
                            String versionNumber = firmwareName.substring(firmwareName.indexOf("u"), firmwareName.indexOf("_rc")).replaceAll("\\D+", "");

                            int fv = Integer.parseInt(versionNumber);

                            if (fv >= 1033)
                                testFirmwareVersion = true;
                            else
                                testFirmwareVersion = false;

                        }
                    }
                } catch (Exception e) {
                }

                // A rejected firmware ends the device as an error here, and no command is sent to
                // the device.
                if (testFirmwareVersion == false) {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
                    EventManager.getEventManager().deviceEvent(deviceObject, 14, "Wrong firmware version for selected device", false);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);
                    // add to error list
                    ipListFinishedError.add(ipAddress);

                    switchUpdateInfo.updateTotalProgressBarOnError();
                    switchUpdateInfo.updateProgressBar(bar_max);
                    switchUpdateInfo.setSwitchUpdateStatus(1);
                } else {
                    switchUpdateInfo.updateProgressBar(1);
                }

                // Init succeeds exactly when the version check passed.
                init_test = testFirmwareVersion;
            } else {
                // Reached when checkDeviceStatus rejects the device type or status; the address
                // was already moved into ipListInProgress above, so the removal here finds it.
                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt859"), false);

                // remove from inProgress list
                ipListInProgress.remove(ipAddress);

                // add to error list
                ipListFinishedError.add(ipAddress);

                switchUpdateInfo.updateTotalProgressBarOnError();
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.setSwitchUpdateStatus(1);
            }
        } else {
            // Reached for an unknown address or for a device without factory_config data; in this
            // branch ipList is left as it was.
            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
            EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt860"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);
            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return init_test;
    }

    /**
     * Sets device status 4 and sends the reboot action; for an unknown address nothing happens,
     * with no message and no list change.
     */
    private void command_Reboot(SwitchUpdateInfo switchUpdateInfo, String ipAddress) {
        DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (deviceObject != null) {
            deviceObject.setDeviceStatus(4, true);
            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
            new G6Actions(deviceObject).fireAction_reboot_device();
        }
    }

    /**
     * Returns true when the device answers either isAccesible(5) or an HTTP read of system_status
     * that returns non-null data.
     */
    private boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {
        boolean available = false;

        DeviceObject deviceObject = DevicesList.getDevicesListInstance()
                .getDeviceObject(ipAddress);

        if (deviceObject != null) {
            // In client mode the direct check is skipped and only the HTTP read decides.
            if (al.nmpClientMode == false) {
                available = deviceObject.isAccesible(5);
            }

            // check http
            if (available == false) {
                // Any exception from the HTTP read counts as not available.
                try {
                    DeviceHttpGetSetData httpsClient = new DeviceHttpGetSetData(deviceObject);

                    byte data[] = httpsClient.downloadDeviceStatusResource(ipAddress, "system_status");

                    available = (data != null);
                } catch (Exception e) {
                }
            }

        }

        // Only the attempt-0 call records the failure; an unknown address also lands here, because
        // available stays false.
        if (available == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(deviceObject, 14, "Device not accessible", false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Device not accessible");
            switchUpdateInfo.setSwitchUpdateStatus(1);
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
        }

        return available;
    }

    /**
     * Asks the device to run files.firmware.download with actionString as its argument; a positive
     * response sets device status 5 and progress 2 and returns true. A negative response ends the
     * device as an error and shows the device's response message, while an unknown address returns
     * false with nothing recorded.
     */
    private boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String actionString) {
        boolean pull_status = false;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("p1", "action");
        parameters.put("p2", "files.firmware.download");
        parameters.put("p3", actionString);

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (device != null) {
            G6XmlResponse response = new G6Actions(device).fireAction(parameters);

            if (response.isPositiveResponse()) {
                switchUpdateInfo.setSwitchUpdateAdditionalMessage("Downloading firmware file");
                device.setDeviceStatus(5, true);
                switchUpdateInfo.setSwitchUpdateStatus(-1);
                switchUpdateInfo.updateProgressBar(2);
                pull_status = true;
            } else {
                EventManager.getEventManager().deviceEvent(device, 14, "Could not download firmware file (" + response.getResponseMessage() + ")", false);

                // remove from inProgress list
                ipListInProgress.remove(ipAddress);

                // add to error list
                ipListFinishedError.add(ipAddress);

                switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not download firmware file (" + response.getResponseMessage() + ")");
                switchUpdateInfo.setSwitchUpdateStatus(1);
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.updateTotalProgressBarOnError();
            }
        }

        return pull_status;
    }

    /**
     * Polls the download log every 2 seconds until it holds an end-of-action marker, then runs
     * files.firmware.display_files and polls that log every second; success means the final
     * listing contains fileName, matched case-sensitively.
     */
    private boolean command_CheckFirmwarePull(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, int attempt, boolean updateTotalProgress) {
        boolean command_status = false;

        switchUpdateInfo.setSwitchUpdateAdditionalMessage("Checking firmware file");
        switchUpdateInfo.updateProgressBar(3);

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (device != null) {
            DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

            // Both polling loops share one budget of five empty reads, and only null reads count
            // down. Example: if the download loop saw two nulls before its marker, the listing
            // loop gives up after three more.
            int noDataCounter = 5;
            boolean endOfDownloadAction = false, endOfActionTesting = false;
            byte data[] = null;

            // An exception from the sleep or the download is treated as a null read.
            do {
                try {
                    Thread.sleep(2000);
                    data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.download");
                } catch (Exception e) {
                    data = null;
                }

                if (data != null) {
                    String log = new String(data);

                    // Markers are matched in lower case, so the log's capitalisation does not
                    // matter.
                    if (log.toLowerCase().indexOf("end of action command") != -1 ||
                            log.toLowerCase().indexOf("end of action response") != -1) {
                        endOfActionTesting = true;
                        endOfDownloadAction = true;
                    }
                } else {
                    noDataCounter--;
                }

                // Running out of empty reads ends the loop without setting endOfDownloadAction, so
                // the file listing is skipped and the result stays false.
                if (noDataCounter == 0 && endOfActionTesting == false)
                    endOfActionTesting = true;
            } while (endOfActionTesting == false);

            if (endOfDownloadAction) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("p1", "action");
                parameters.put("p2", "files.firmware.display_files");
                parameters.put("p3", "0");

                G6XmlResponse response = new G6Actions(device).fireAction(parameters);

                if (response.isPositiveResponse()) {
                    // Reset so the second loop polls afresh; data is cleared so that a loop which
                    // gives up leaves null and the check below fails.
                    endOfActionTesting = false;
                    data = null;

                    do {
                        try {
                            Thread.sleep(1000);
                            data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.display_files");
                        } catch (Exception e) {
                            data = null;
                        }

                        if (data != null) {
                            String log = new String(data);

                            if (log.toLowerCase().indexOf("end of action command") != -1 ||
                                    log.toLowerCase().indexOf("end of action response") != -1) {
                                endOfActionTesting = true;
                            }
                        } else {
                            noDataCounter--;
                        }

                        if (noDataCounter == 0 && endOfActionTesting == false)
                            endOfActionTesting = true;
                    } while (endOfActionTesting == false);

                    // data holds the last read: either the log with the marker, or null if the
                    // budget ran out.
                    if (data != null) {
                        String log = new String(data);
                        command_status = (log.indexOf(fileName) != -1);
                    }

                } else {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("List Files: Action error");
                }

            }
        } else {
            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Internal error, null device");
        }

        // Failure is recorded only when attempt is 0 and updateTotalProgress is true; otherwise
        // the caller gets false with the lists and status unchanged, though any message set above
        // stays.
        if (command_status == false && attempt == 0 && updateTotalProgress) {
            EventManager.getEventManager().deviceEvent(device, 14, "Firmware file was not downloaded from FTP server", false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file was not downloaded from FTP server");
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return command_status;
    }

    /**
     * Sets progress 4 and device status 4 and sends the install action for fileName; the returned
     * flag is never set to true here, and the install log and running version are read by
     * command_CheckIfInstalled and command_CheckFirmwareInstallStatus.
     */
    private boolean command_InstallFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName) {
        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
        boolean command_status = false;

        switchUpdateInfo.setSwitchUpdateAdditionalMessage("Installing new firmware file (" + fileName + ")");
        switchUpdateInfo.updateProgressBar(4);
        device.setDeviceStatus(4, true);

        new G6Actions(device).fireAction_install_software_update(fileName);

        // The log link is enabled only when a parent shell exists.
        if (parentShell != null) {
            switchUpdateInfo.enableLogLink();
        }

        return command_status;
    }

    /**
     * Reads the install log once; a log holding a reboot, end-of-action or legacy-not-supported
     * marker counts as installed.
     */
    private boolean command_CheckIfInstalled(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {
        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
        boolean installed = false;

        DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);

        try {
            byte data[] = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
            // Five more reads follow, and each null one waits 500 ms; only five nulls out of five
            // count as installed, and a non-null read among them is not parsed, so installed stays
            // false.
            if (data == null) {
                // no log available several times in a row: treated as installed
                int nullCounter = 0;
                for (int i = 0; i < 5; i++) {
                    data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
                    if (data == null) {
                        nullCounter++;
                        Thread.sleep(500);
                    }
                }
                if (nullCounter == 5)
                    installed = true;
            } else {
                String log = new String(data);

                if (log.toLowerCase().indexOf("rebooting the device now") != -1 ||
                        log.toLowerCase().indexOf("end of action command") != -1 ||
                        log.toLowerCase().indexOf("legacy updates not supported") != -1 ||
                        log.toLowerCase().indexOf("end of action response") != -1) {
                    installed = true;
                }
            }
        } catch (Exception e) {
            // A failed read is only logged; installed stays false, so on attempt 0 the error below
            // is recorded.
            NmpLogManager.getLogManager().debugLog(e);
        }

        if (installed == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(device, 14, al.bundle.getString("info.txt698"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return installed;
    }


    /**
     * Reads system_status, stores it on the device and compares the running version with the one
     * saved by command_Init. A changed version ends the device in ipListFinishedOk with status 0;
     * an unchanged one ends it in ipListFinishedError with status -1. In both cases the bar is
     * filled and true is returned, and false, with the attempt-0 error path, comes only from a
     * null read or an exception.
     */
    private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, boolean deleteFwFile, int attempt) {
        boolean update_status = false;

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

        try {
            byte[] xmlData = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");

            if (xmlData != null) {
                // The new frame is stored first and the running version is read after it.
                device.setDeviceXmlByteDataFrame("system_status", xmlData, false);

                String currentFirmwareString = getRunningFirmareVersion(device);
                switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);

                if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));

                    EventManager.getEventManager().deviceEvent(device, 13, al.bundle.getString("msg.txt18") + " (" + al.bundle.getString("info.txt870") +
                            " = " + switchUpdateInfo.switchOldFirmware + ", " + al.bundle.getString("info.txt871") +
                            " = " + switchUpdateInfo.switchNewFirmware + ")", false);

                    switchUpdateInfo.setSwitchUpdateStatus(0);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);

                    // add to ok list
                    ipListFinishedOk.add(ipAddress);

                } else {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
                    EventManager.getEventManager().deviceEvent(device, 12, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);

                    // An unchanged version leaves status -1 rather than 1, yet the address still
                    // goes to the error list and the method returns true.
                    switchUpdateInfo.setSwitchUpdateStatus(-1);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);

                    // add to error list
                    ipListFinishedError.add(ipAddress);
                }

                // The firmware file is deleted only when requested, and on both outcomes.
                if (deleteFwFile == true) {
                    new G6Actions(device).fireAction_delete_firmware_file(fileName);
                }

                // fill progress bar
                switchUpdateInfo.fillProgressBar();
                update_status = true;
            }
        } catch (Exception e) {
        }

        if (update_status == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(device, 14, al.bundle.getString("info.txt698"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));

            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        // Runs on every path, success or failure, and sets device status 3.
        device.setDeviceStatus(3, true);

        return update_status;
    }

    /**
     * True only for device type 110, or for an LMMP_DEVICE whose UDP data has the Y frame, and
     * only when the device status is 3 or 1; any other device makes command_Init fail it.
     */
    private boolean checkDeviceStatus(DeviceObject device) {
        if ((device.getDeviceType() == 110 ||
                (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) &&
                (device.getDeviceStatus() == 3 ||
                        device.getDeviceStatus() == 1)) {

            if (debug == true && logger != null)
                logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = true");

            return true;
        } else {
            if (debug == true && logger != null)
                logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = false");
            return false;
        }

    }
}
