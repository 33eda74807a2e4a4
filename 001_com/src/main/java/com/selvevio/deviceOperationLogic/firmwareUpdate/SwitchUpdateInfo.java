/*
 * Holds one device's row in the firmware update table and pushes each changed field to the
 * websocket controller under the key the table uses: oldVersion, newVersion, updateStatus, message
 * or progress. The constructor stamps the start time, sets both versions to the same localized
 * placeholder and sets the status to -1. setSwitchUpdateStatus also rebuilds the overall summary
 * line from list sizes that its caller supplies. getAsJsonNodeObject returns the stored row fields
 * as one JSON string, with nulls turned into empty strings.
 */
package com.selvevio.deviceOperationLogic.firmwareUpdate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.websockets.firmwareUpdate.FirmwareUpdateServletController;
import com.selvevio.log.NmpLogManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SwitchUpdateInfo {

    /**
     * Created in the constructor and created again in getAsJsonNodeObject if it is null.
     */
    private ObjectMapper mapper;
    private ApplicationLogic al;

    private String ipAddress;
    private String switchUpdateStartTime;
    private String switchUpdateEndTime;
    private String switchOldFirmware;
    private String switchNewFirmware;
    private int switchUpdateStatus;  //-1 = if not yet updated
    private String switchUpdateAdditionalMessage;
    private String tftpClientMessage;
    private String updateMessage;
    private int progressBarStatus;

    /**
     * The start time is taken from a single Calendar reading and formatted as "dd.MM.yyyy
     * HH:mm:ss".
     */
    public SwitchUpdateInfo(String ipAddress) {
        mapper = new ObjectMapper();
        Calendar calendarInstance = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
        String timeString = simpleDateFormat2.format(calendarInstance.getTime());
        String dateString = simpleDateFormat1.format(calendarInstance.getTime());

        al = ApplicationLogic.getApplicationLogicInstance();
        switchUpdateStartTime = dateString +" "+ timeString;
        switchOldFirmware = al.bundle.getString("info.txt67");
        switchNewFirmware = al.bundle.getString("info.txt67");
        switchUpdateStatus = -1;
        switchUpdateAdditionalMessage = "";
        tftpClientMessage = "";
        this.ipAddress = ipAddress;
    }

    public int getSwitchUpdateStatus() {
        return switchUpdateStatus;
    }

    /**
     * The counts come from the caller, not from this object. For 5 total, 1 in progress, 3 ok and
     * 1 error, the text reads "<868>: 5 <873>, 1 <874>, 3 <875>, 1 <876>.". It is stored as
     * updateMessage, the status is pushed to the row, and the same text is then pushed as the
     * global status.
     */
    public void setSwitchUpdateStatus(int switchUpdateStatus, int ipListSize,int ipListFinishedOkSize,int ipListInProgressSize,int ipListFinishedErrorSize) {
        this.switchUpdateStatus = switchUpdateStatus;

        String info = al.bundle.getString("info.txt868")+": "+ipListSize+" "+al.bundle.getString("info.txt873")+", "+ipListInProgressSize+" "+al.bundle.getString("info.txt874")+", "+ipListFinishedOkSize+" "+al.bundle.getString("info.txt875")+", "+ipListFinishedErrorSize+" "+al.bundle.getString("info.txt876")+".";
        setUpdateMessage(info);
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "updateStatus", switchUpdateStatus);

        info = al.bundle.getString("info.txt868")+": "+ipListSize+" "+al.bundle.getString("info.txt873")+", "+ipListInProgressSize+" "+al.bundle.getString("info.txt874")+", "+ipListFinishedOkSize+" "+al.bundle.getString("info.txt875")+", "+ipListFinishedErrorSize+" "+al.bundle.getString("info.txt876")+".";
        FirmwareUpdateServletController.getInstance().updateFirmwareTotalStatus("globalStatusText", info);
    }

    public String getSwitchOldFirmware() {
        return switchOldFirmware;
    }

    /**
     * A null version is replaced by the text "null", so the table never receives a null value.
     */
    public void setSwitchOldFirmware(String switchOldFirmwareTmp) {
        if(switchOldFirmwareTmp==null) {
            switchOldFirmware = "null";
        }
        else {
            switchOldFirmware = switchOldFirmwareTmp;
        }
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "oldVersion", switchOldFirmware);
    }

    public String getSwitchNewFirmware() {
        return switchNewFirmware;
    }

    /**
     * Same null handling as setSwitchOldFirmware, pushed under newVersion.
     */
    public void setSwitchNewFirmware(String switchNewFirmwareTmp) {
        if(switchNewFirmwareTmp==null) {
            switchNewFirmware = "null";
        }
        else {
            switchNewFirmware = switchNewFirmwareTmp;
        }
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "newVersion", switchNewFirmware);
    }

    public String getSwitchUpdateAdditionalMessage() {
        return switchUpdateAdditionalMessage;
    }

    public void setSwitchUpdateAdditionalMessage(String switchUpdateAdditionalMessage) {
        this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "message", switchUpdateAdditionalMessage);
    }

    public String getSwitchUpdateStartTime() {
        return switchUpdateStartTime;
    }

    /**
     * Stamps the current time in the start-time format and returns that same string.
     */
    public String setSwitchUpdateEndTime() {
        Calendar calendarInstance = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
        String timeString = simpleDateFormat2.format(calendarInstance.getTime());
        String dateString = simpleDateFormat1.format(calendarInstance.getTime());
        this.switchUpdateEndTime = dateString +" "+ timeString;
        return this.switchUpdateEndTime;
    }

    public String getSwitchUpdateEndTime() {
        // Returns "not available" until setSwitchUpdateEndTime has run.
        return switchUpdateEndTime!= null?switchUpdateEndTime:"not available";
    }

    public String getTftpClientMessage() {
        return tftpClientMessage;
    }

    /**
     * The TFTP text is also stored as updateMessage.
     */
    public void setTftpClientMessage(String tftpClientMessage) {
        this.tftpClientMessage = tftpClientMessage;
        setUpdateMessage(tftpClientMessage);
    }

    public int getProgressBarStatus() {
        return progressBarStatus;
    }

    /**
     * Stores the value and pushes it to the row's progress cell.
     */
    public void setProgressBarStatus(int progressBarStatus) {
        this.progressBarStatus = progressBarStatus;
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "progress", progressBarStatus);
    }

    /**
     * Only stored and returned here; this class never reads it.
     */
    private boolean previousFtpServerStatus = false;

    public boolean isPreviousFtpServerStatus() {
        return previousFtpServerStatus;
    }

    public void setPreviousFtpServerStatus(boolean previousFtpServerStatus) {
        this.previousFtpServerStatus = previousFtpServerStatus;
    }

    public String getUpdateMessage(){
        return this.updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "message", switchUpdateAdditionalMessage);
    }

    /**
     * Pushes a fixed progress value of 5 without changing progressBarStatus, so
     * getAsJsonNodeObject still reports the stored value.
     */
    public void fillProgressBar() {
        FirmwareUpdateServletController.getInstance().updateFirmwareTableStatus(this.ipAddress, "progress", 5);
    }

    /**
     * Serializes ipAddress, both versions, the status, the additional message and the stored
     * progress. If serialization throws, the error is logged and an empty JSON object is returned
     * instead.
     */
    public String getAsJsonNodeObject(){
        if(this.mapper == null) this.mapper = new ObjectMapper();
        try {
            ObjectNode jsonObjectBuilder = this.mapper.createObjectNode();
            jsonObjectBuilder.put("ipAddress", this.ipAddress == null ? "" : this.ipAddress);
            jsonObjectBuilder.put("oldVersion", this.switchOldFirmware == null ? "" : this.switchOldFirmware);
            jsonObjectBuilder.put("newVersion", this.switchNewFirmware == null ? "" : this.switchNewFirmware);
            jsonObjectBuilder.put("updateStatus", this.switchUpdateStatus);
            jsonObjectBuilder.put("message", this.switchUpdateAdditionalMessage == null ? "" : this.switchUpdateAdditionalMessage);
            jsonObjectBuilder.put("progress", this.progressBarStatus);
            return jsonObjectBuilder.toString();
        } catch (Exception ex){
            NmpLogManager.getLogManager().debugLog(ex);
            return this.mapper.createObjectNode().toString();
        }
    }
}
