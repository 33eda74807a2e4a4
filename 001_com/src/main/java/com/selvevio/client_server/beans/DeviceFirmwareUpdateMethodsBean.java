/*
 * Runs device firmware updates as a remote stateless service: each method looks up a DeviceObject
 * by address in the shared DevicesList and hands the work to a transfer or protocol helper for
 * that device family. Firmware files are read only from the FTP folder under the application data
 * path, and isInsideFolder checks the caller's file name in all three upload methods before the
 * file is used. The upload methods send the file by TFTP, FTP or HTTPS, and
 * checkAfterUpdateAvailability then polls until the device reports the end of the update and
 * answers a status poll. Errors inside the methods are caught and turned into false, the code 4 or
 * a resource-bundle status text.
 */
package com.selvevio.client_server.beans;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateProcedure;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareProcedure;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TftpClient;

import java.io.File;
import java.io.IOException;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Has no fields, so any pooled instance can serve any call; all device state lives in the
 * DevicesList singleton and the DeviceObject instances it returns.
 */
@Stateless
@Remote
public class DeviceFirmwareUpdateMethodsBean implements DeviceFirmwareUpdateMethods 
{

    public DeviceFirmwareUpdateMethodsBean() 
    {
        
    }

    /**
     * Compares canonical paths, which resolve '..' segments and symbolic links, and adds a
     * trailing separator because the canonical folder path drops it, so a sibling such as FTP2
     * does not pass as inside FTP. Example: folder data/FTP/ with name ../app.conf canonicalises
     * to data/app.conf, which lacks the prefix data/FTP/, so the result is false.
     */
    private static boolean isInsideFolder(String folderPath, File file) throws IOException
    {
        String base = new File(folderPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

   
    
    /**
     * Method checks correct status of device after the firmware update was done.
     * Device status has to be 3 or 1.
     * @param deviceAddress
     * @return true or false
     */
    @Override
    public boolean checkUpdatedDeviceStatus(String deviceAddress)
    {
        try
        {
            // True only when the address is registered, the status is OK or DOWNLOADING, and the
            // type is one of the listed XML, UDP, SNMP-converter, G7 or G6s types, an LMMP device,
            // or a device whose UDP data frame check for "Y" succeeds; anything else, including an
            // exception, gives false.
            boolean deviceStatus = false;
            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                
                // checking device status
                if (device!=null && (device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_DOWNLOADING))
                {
                    // The first three branches all give true; only the final branch makes a
                    // further check on the device.
                    if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML ||
                        device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP ||
                        device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_12_NEW ||
                        device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_24_NEW ||
                        device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_12_NEW ||
                        device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_24_NEW)
                    {
                        deviceStatus = true;
                    }
                    else if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
                    {
                        deviceStatus = true;
                    }
                    else if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s)
                    {
                        deviceStatus = true;
                    }
                    else
                    {
                        if (device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE || device.checkDeviceUdpDataFrame("Y")) 
                        {
                            deviceStatus = true;
                        }
                        else deviceStatus = false;
                    }
                }
                else deviceStatus = false;
            }
            return deviceStatus;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    
    /**
     * Method updates device firmware via TFTP and returns the message code of the TFTP client.
     * Returns 4 when the device is unknown, the firmware file does not exist or an error occurs.
     * 
     * @param deviceAddress
     * @param firmwareFileName
     * @return message code
     */
    @Override
    public int updateDeviceFirmware(String deviceAddress, String firmwareFileName)
    {
        try
        {
            // 4 is returned for an unknown address, a null device, a file outside the FTP folder
            // or missing, and any exception; otherwise the code comes from TftpClient.sendFile.
            int messageCode = 4;
            String firmwareFilePath = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/";
            
            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                if (device==null) return messageCode;
                
                // The device is marked as updating before the file is checked, so this status is
                // already set when 4 is returned for a bad file name.
                device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, false);
                
                // for selvevio standard devices firmware file is previously loaded.
                
                File firmwareFile = new File(firmwareFilePath+firmwareFileName);
                // The file name comes from the caller, so the folder check runs before existence
                // is tested and before anything is sent.
                if (isInsideFolder(firmwareFilePath, firmwareFile) && firmwareFile.exists())
                {
                    // The absolute path of the checked file is handed to the TFTP client together
                    // with the device address.
                    TftpClient tftpClient = new TftpClient(deviceAddress, firmwareFile.getAbsolutePath());
                    messageCode = tftpClient.sendFile();
                }
                else
                {
                   messageCode = 4; 
                }
            }
            return messageCode;
        }
        catch (Exception e)
        {
            return 4;
        }
    }
    
    
    /**
     * Method checks updated device availability after a firmware update.
     * If 'testEndOfUploadAction' is true, the method first waits until the device reports the end of the update action
     * (update log file for G6 devices, running firmware version for Json_Api devices).
     * @param deviceAddress
     * @param testEndOfUploadAction 
     * @return true or false
     */
    @Override
    public boolean checkAfterUpdateAvailability(String deviceAddress, boolean testEndOfUploadAction)
    {
        try
        {
            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                if (device!=null)
                {
                    // Marks the device as resetting for the whole wait; within this method the
                    // status is replaced only by the NO_STATUS and poll step once the device
                    // passes its update check.
                    device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, false);
                    
                    if (testEndOfUploadAction)
                    {
                        // Records whether any read during the wait returned data, so that running
                        // out of attempts after at least one answer still counts as a finished
                        // upload phase.
                        boolean logFileWasDetected = false;
                        
                        boolean endOfUpdateAction = false;
                        // Attempt budget for both polling loops; every pass decrements it exactly
                        // once, in the data branch, the empty branch or the catch, which lets the
                        // ==0 test end the loop after 100 passes. Example: at 2 s per G6 pass the
                        // wait lasts at least 200 s, at 10 s per JSON pass at least 1000 s.
                        int dataNullCounter = 100;
                        
                        // G6 devices: poll the update log file until it reports the end of the update action.
                        if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))
                        {
                            DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
                            do
                            {
                                try
                                {
                                    Thread.sleep(2000);
                                    byte [] data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
                                    if (data!=null)
                                    {
                                        String log = new String(data);
                                        
                                        // Any one of these phrases in the lower-cased log marks
                                        // the end of the update; a log without them clears
                                        // testEndOfUploadAction, so after the loop that flag tells
                                        // whether the end was seen or whether a log had been read
                                        // before attempts ran out.
                                        if (log.toLowerCase().indexOf("rebooting the device now")!=-1|| log.toLowerCase().indexOf("end of action command")!=-1 || log.toLowerCase().indexOf("legacy updates not supported")!=-1 || log.toLowerCase().indexOf("end of action response")!=-1)
                                        {
                                            endOfUpdateAction = true;
                                            testEndOfUploadAction = true;
                                        }
                                        else testEndOfUploadAction = false;
                                        
                                        // count this read as an attempt
                                        dataNullCounter--;
                                        logFileWasDetected = true;
                                    }
                                    // if log file is null, wait next time for response.
                                    else 
                                    {
                                        testEndOfUploadAction = false;
                                        dataNullCounter--;
                                    }
                                }
                                catch (Exception e)
                                {
                                    NmpLogManager.getLogManager().debugLog(e);
                                    dataNullCounter--;
                                }
                                // stop after 100 reads without end of action
                                if (dataNullCounter==0 && !endOfUpdateAction)
                                {
                                    // Attempts are used up: leave the loop, and count the upload
                                    // phase as finished only if the log was read at least once,
                                    // which selects the longer 40-pass wait below.
                                    endOfUpdateAction = true;
                                    if (logFileWasDetected) 
                                    {
                                        testEndOfUploadAction = true;
                                    }
                                }
                            }
                            while (!endOfUpdateAction);
                        }
                        // Special code for Json_Api devices
                        else if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s)
                        {
                            JsonApiCommunicationController tmp = new JsonApiCommunicationController(device);
                            do
                            {
                                try
                                {
                                    Thread.sleep(10000);
                                    // Each pass logs in again before reading firmware data; a
                                    // failed login or an invalid response costs an attempt just
                                    // like an empty read.
                                    boolean loginStatus = tmp.login();
                                    JsonApiResponseData responseData = null;
                                    
                                    if (loginStatus)
                                    {
                                        responseData = tmp.getData(tmp.staticJsonApiUrls.api_url_system_firmware_data, true);
                                    }
                                    
                                    if (responseData!=null && responseData.isValid())
                                    {
                                        JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());
                                        
                                        // The presence of the running-version key is enough; its
                                        // value is not compared with the uploaded firmware.
                                        if (jsonNode!=null && jsonNode.has(tmp.staticJsonApiUrls.key_system_firmware_data_runningVersion))
                                        {
                                            // device reports its running firmware version again
                                            endOfUpdateAction = true;
                                            testEndOfUploadAction = true;
                                        }
                                        
                                        // count this request as an attempt
                                        dataNullCounter--;
                                        // A valid response without the key leaves
                                        // testEndOfUploadAction as it was.
                                        logFileWasDetected = true;
                                    }
                                    else 
                                    {
                                        testEndOfUploadAction = false;
                                        dataNullCounter--;
                                    }
                                }
                                catch (Exception e)
                                {
                                    NmpLogManager.getLogManager().debugLog(e);
                                    dataNullCounter--;
                                }
                                // stop after 100 requests without end of action
                                if (dataNullCounter==0 && !endOfUpdateAction)
                                {
                                    endOfUpdateAction = true;
                                    if (logFileWasDetected) 
                                    {
                                        testEndOfUploadAction = true;
                                    }
                                }
                            }
                            while (!endOfUpdateAction);
                        }
                    }
                    
                    // Wait for the device to come back after the update.
                    boolean testSwitch = false;
                    int pollTest = 0; // number of polls without 'up' status
                    
                    // The availability wait allows 40 passes when the upload phase was confirmed
                    // and 20 otherwise; each pass without a positive update check sleeps 5 s, so
                    // the wait is about 200 s or 100 s plus the time of the device checks.
                    for (int x=0;x<(testEndOfUploadAction ? 40 : 20);x++)
                    {
                        // The type reported by checkDeviceType decides whether the firmware-update
                        // status is asked for; for other types testSwitch keeps its earlier value,
                        // which is false here because every pass that does not return leaves it
                        // false.
                        int type = device.checkDeviceType(2, 2);
                        if (type==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || 
                                (type==DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) ||
                                    type==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || type==DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s)
                        {
                            testSwitch = device.deviceCheckFirmwareUpdateStatus();
                        }

                        if (testSwitch)
                        {
                            // checking status of device again by sending poolData() for the first time after update process.
                            device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, false);
                            device.devicePoolData();

                            if (device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK)
                            {
                                testSwitch = true;
                                return testSwitch;
                            }
                            else
                            {
                                testSwitch = false;
                                
                                // give up after five polls without 'up' status
                                pollTest++;
                                // Five positive update checks each followed by a non-OK poll end
                                // the wait with false; these passes do not sleep, so they can come
                                // in quick succession.
                                if (pollTest==5)
                                {
                                    return testSwitch;
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(5000);
                            }
                            catch (Exception e)
                            {
                                 NmpLogManager.getLogManager().debugLog(e);
                            }
                        }
                    }
                    // Reached only when all passes are used up, and testSwitch is false at this
                    // point.
                    return testSwitch;
                }
                else return false;
            }
            else return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    
    /**
     * Method checks UMAC firmware update rights on the device.
     * @param deviceAddress
     * @return true or false
     */
    @Override
    public boolean checkDeviceUmacRights(String deviceAddress) 
    {
        try
        {
            // The check itself is done by the UDP get/set helper for the device; an unknown
            // address, a null device or any exception give false.
            if (deviceAddress==null || !DevicesList.getDevicesListInstance().containsDevice(deviceAddress))
            {
                return false;
            }
            DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
            if (device==null) return false;
            
            DeviceSelvevioUdpGetSetData deviceUdpGetSet = new DeviceSelvevioUdpGetSetData(device);
            return deviceUdpGetSet.checkFirmwareUpdateRights();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    
    /**
     * Method starts/stops the FTP server on a G6 device.
     * @param deviceAddress
     * @param start
     * @param previousStatus
     * @return true or false
     */
    @Override
    public boolean changeG6DeviceFtpServerStatus(String deviceAddress, boolean start, boolean previousStatus)
    {
        try
        {
            boolean status = false;
            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                if (device!=null)
                {
                    // Starting or stopping the FTP server is left to
                    // G6SwitchUpdateFirmwareProcedure; start selects the action and previousStatus
                    // is passed through unchanged.
                    G6SwitchUpdateFirmwareProcedure procedure = new G6SwitchUpdateFirmwareProcedure();
                    status = procedure.setFtpServerStatus(device, start, previousStatus );
                }
                else status = false;
            }
            return status;
        }
        catch (Exception e)
        {
            return false;
        }
    }

   
    /**
     * Method uploads firmware file to G6 devices via FTP or HTTPS.
     * Returns a status message from the resource bundle if the device or the firmware file is not found.
     * @param deviceAddress
     * @param serverFirmwareFileName
     * @param originalFileName
     * @param https
     * @return status
     */
    @Override
    public String uploadG6DeviceFirmwareFile(String deviceAddress , String serverFirmwareFileName, String originalFileName, boolean https)
    {
        // This default text is returned for an unknown address or any exception; info.txt693 is
        // returned for a missing or out-of-folder file, info.txt640 for a null device, and
        // otherwise the sender's own status text.
        String status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
        try
        {
            String firmwareFilePath = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/";

            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress ))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                if (device!=null)
                {
                    File firmwareFile = new File(firmwareFilePath + serverFirmwareFileName);
                    
                    if (isInsideFolder(firmwareFilePath, firmwareFile) && firmwareFile.exists())
                    {
                        G6SwitchUpdateFirmwareProcedure procedure = new G6SwitchUpdateFirmwareProcedure();
                        
                        // https chooses between the FTP and HTTPS sender; both get the stored
                        // file, originalFileName, which can differ from the server-side name, and
                        // null as the last argument.
                        if (!https)
                        {
                            status = procedure.ftpClient_SendFile(device, firmwareFile, originalFileName, null);
                        }
                        else
                        {
                            status = procedure.httpsClient_SendFile(device, firmwareFile, originalFileName, null);
                        }
                    }
                    else status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt693");
                }
                else status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt640");
            }
            return status;
        }
        catch (Exception e)
        {
            return status;
        }
    }
    
    
    /**
     * Method uploads firmware file to Json_Api devices via HTTPS.
     * checkAfterUpdateAvailability() should be used afterwards to check if the update was correct.
     * @param deviceAddress
     * @param serverFirmwareFileName
     * @param originalFileName
     * @return status
     */
    @Override
    public String uploadJsonApiDeviceFirmwareFile(String deviceAddress , String serverFirmwareFileName, String originalFileName)
    {
        // Same status rules as uploadG6DeviceFirmwareFile, but the file always goes over HTTPS
        // through JsonApiSwitchFirmwareUpdateProcedure.
        String status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
        try
        {
            String firmwareFilePath = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/";

            if (deviceAddress!=null && DevicesList.getDevicesListInstance().containsDevice(deviceAddress ))
            {
                DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                if (device!=null)
                {
                    File firmwareFile = new File(firmwareFilePath + serverFirmwareFileName);
                    
                    if (isInsideFolder(firmwareFilePath, firmwareFile) && firmwareFile.exists())
                    {
                        JsonApiSwitchFirmwareUpdateProcedure procedure = new JsonApiSwitchFirmwareUpdateProcedure();
                        status = procedure.httpsClient_SendFile(device, firmwareFile, null);
                    }
                    else status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt693");
                }
                else status = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt640");
            }
            return status;
        }
        catch (Exception e)
        {
            return status;
        }
    }
}
