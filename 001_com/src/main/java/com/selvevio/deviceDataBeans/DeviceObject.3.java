package com.selvevio.deviceDataBeans;

import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import java.io.Serializable;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;

/**
 * Holds a device's address and type codes. The shown methods read SNMP values and UDP frames from
 * the DeviceDataStorage entry looked up by deviceAddress, not from this object's own fields.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {

    private String deviceAddress;
    private int deviceType;
    /**
     * Selects the branch in deviceCheckFirmwareUpdateStatus. That method may overwrite deviceType
     * but never changes this field.
     */
    private int downloadDeviceType;
    private HashMap<String, String> deviceHashMapDataSNMP;
    private HashMap<String, byte[]> udpData;

    /**
     * -1 marks an unset creation time; isAddedWithinLast24h returns false for it.
     */
    private long creationTimestamp = -1;


    /**
     * Checks whether the device reports a changed firmware and updates the stored data.
     *
     * @return true if new firmware data was detected
     */
    public boolean deviceCheckFirmwareUpdateStatus() {
        // SNMP switch types keep the firmware version under "agentVersion.0" and the description
        // under the standard sysDescr OID. The converter branch below uses "agentFirmware.0" and
        // "deviceName.0" instead.
        if (downloadDeviceType == SNMP_2 || downloadDeviceType == SNMP_3 || downloadDeviceType == SNMP_14 || downloadDeviceType == SNMP_28) {
            DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);

            // The query is keyed by the current deviceType, not by downloadDeviceType.
            String[] newVer = snmpOP.checkSELVEVIOAgentUpdateStatus(this.deviceType);
            String oldVer = "";

            // This local hides the field of the same name, so the stored version is read from and
            // written to the shared storage entry.
            HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
            if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.get("agentVersion.0") != null) {
                oldVer = deviceHashMapDataSNMP.get("agentVersion.0");
            }

            // A missing stored version compares as "", so any reply of exactly two elements with a
            // non-empty version counts as a change. newVer[0] is the version and newVer[1] is the
            // text stored beside it.
            if (newVer == null || newVer.length != 2 || oldVer.equals(newVer[0])) {
                return false;
            } else {
                if (newVer == null || newVer.length != 2) {
                    return false;
                }
                deviceHashMapDataSNMP.put("agentVersion.0", newVer[0]);
                deviceHashMapDataSNMP.put(".1.3.6.1.2.1.1.1.0", newVer[1]);
                return true;
            }
        } else if (downloadDeviceType == SNMP_CONV_12_NEW || downloadDeviceType == SNMP_CONV_24_NEW) {
            DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);

            String[] newVer = snmpOP.checkSELVEVIOAgentUpdateStatus(this.deviceType);
            String oldVer = "";

            HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
            if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.get("agentFirmware.0") != null) {
                oldVer = deviceHashMapDataSNMP.get("agentFirmware.0");
            }

            if (newVer == null || newVer.length != 2 || oldVer.equals(newVer[0])) {
                return false;
            } else {
                if (newVer == null || newVer.length != 2) {
                    return false;
                }
                deviceHashMapDataSNMP.put("agentFirmware.0", newVer[0]);
                deviceHashMapDataSNMP.put("deviceName.0", newVer[1]);
                return true;
            }
        } else if (downloadDeviceType == UDP_CONV_12_NEW || downloadDeviceType == UDP_CONV_24_NEW) {
            // The UDP and JSON branches detect a change only through a new device type. -1 means
            // none was found, and deviceType is then left unchanged.
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 2, 1);

            int newDeviceType = udpOP.isTypeMediaConverter(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == 100) {
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 2, 1);

            int newDeviceType = udpOP.isTypeG5OrOlderUDP(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == 110 || (downloadDeviceType == LMMP_DEVICE && checkDeviceUdpDataFrame("Y"))) {
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 3, 2);

            int newDeviceType = udpOP.isTypeG6OrMSP1000NM3(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == 112 || downloadDeviceType == 113) {
            int newDeviceType = JsonApiCommunicationController.checkDeviceType(this);
            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return creation time in epoch milliseconds, -1 if not set
     */
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * @return true if the creation time lies within the last 24 hours
     */
    public boolean isAddedWithinLast24h() {
        if (creationTimestamp != -1) {
            Instant creation = Instant.ofEpochMilli(creationTimestamp);
            Instant now = Instant.now();
            Instant twentyFourHoursEarlier = now.minus(24, ChronoUnit.HOURS);
            // The window is half-open, [now - 24h, now). A creation exactly 24 hours ago counts;
            // one at or after now does not. With now = 1,000,000,000 ms, a creation time of
            // 913,600,000 returns true and 1,000,000,000 returns false.
            boolean within24Hours = !creation.isBefore(twentyFourHoursEarlier) && creation.isBefore(now);
            return within24Hours;
        } else {
            return false;
        }
    }


    /**
     * @param dataIdentifier frame identifier
     * @param key            mib entry
     * @return value read from the frame, empty if unavailable
     */
    public String getUdpData(String dataIdentifier, String key) {
        // This reads the frame map from the storage entry, not the udpData field.
        HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();

        // An empty string is returned when there is no map, the frame is not stored, it fails
        // checkDeviceUdpDataFrame, or no branch matches.
        if (udpData == null || !udpData.containsKey(dataIdentifier)) {
            return "";
        }

        DeviceSelvevioUdpGetSetData operation = new DeviceSelvevioUdpGetSetData(this);
        // Single-letter frames are matched with equals, so "C" does not catch "C0" to "C4", which
        // fall through to their startsWith branches below. Any other identifier starting with "C"
        // returns "".
        if (dataIdentifier.equals("P") && checkDeviceUdpDataFrame("P")) {
            return operation.getDataFrom_SNMP_P_frame(key, udpData.get("P"));
        } else if (dataIdentifier.equals("T") && checkDeviceUdpDataFrame("T")) {
            return operation.getDataFrom_TRAP_T_frame(key, udpData.get("T"));
        } else if (dataIdentifier.equals("G") && checkDeviceUdpDataFrame("G")) {
            return operation.getDataFrom_ADMIN_G_frame(key, udpData.get("G"));
        } else if (dataIdentifier.equals("D") && checkDeviceUdpDataFrame("D")) {
            return operation.getDataFrom_SYSLOG_D_frame(key, udpData.get("D"));
        } else if (dataIdentifier.equals("L") && checkDeviceUdpDataFrame("L")) {
            return operation.getDataFrom_ENHANCED_SWITCH_L_frame(key, udpData.get("L"));
        } else if (dataIdentifier.equals("W") && checkDeviceUdpDataFrame("W")) {
            return operation.getDataFrom_EXT_VLAN_W_frame(key, udpData.get("W"));
        } else if (dataIdentifier.equals("H") && checkDeviceUdpDataFrame("H")) {
            return operation.getDataFrom_CDP_H_frame(key, udpData.get("H"));
        } else if (dataIdentifier.equals("N") && checkDeviceUdpDataFrame("N")) {
            return operation.getDataFrom_MAC_TABLE_ENTRY_N_frame(key, udpData.get("N"));
        } else if (dataIdentifier.equals("C") && checkDeviceUdpDataFrame("C")) {
            return operation.getDataFrom_RADIUS_C_frame(key, udpData.get("C"));
        } else if (dataIdentifier.equals("A") && checkDeviceUdpDataFrame("A")) {
            return operation.getDataFrom_AUTHENTICATION_A_frame(key, udpData.get("A"));
        } else if (dataIdentifier.equals("U") && checkDeviceUdpDataFrame("U")) {
            return operation.getDataFrom_ENHANCED_PORT_U_frame(key, udpData.get("U"));
        } else if (dataIdentifier.equals("B") && checkDeviceUdpDataFrame("B")) {
            return operation.getDataFrom_RSTP_B_frame(key, udpData.get("B"));
        } else if (dataIdentifier.equals("V") && checkDeviceUdpDataFrame("V")) {
            return operation.getDataFrom_VLAN_V_frame(key, udpData.get("V"));
        } else if (dataIdentifier.equals("M") && checkDeviceUdpDataFrame("M")) {
            return operation.getDataFrom_HARDWARE_M_frame(key, udpData.get("M"));
        } else if (dataIdentifier.equals("J") && checkDeviceUdpDataFrame("J")) {
            // For J, X and K, dataIdentifier equals the literal, so the lookup is the same as in
            // the branches above.
            return operation.getDataFrom_IGMP_J_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("X") && checkDeviceUdpDataFrame("X")) {
            return operation.getDataFrom_RTC_X_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("K") && checkDeviceUdpDataFrame("K")) {
            return operation.getDataFrom_IGMP_K_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("R") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_AUTHENTICATION_STATUS_Rx_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("S") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_PORT_STATS_Sx_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("6") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_SNMPv3_6_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("4") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_SfpInfo_4_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("7") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_IPv6_7_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C0") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_HARDWARE_C0_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C1") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_CHANNEL_C1_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C2") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_SNMP_C2_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C3") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_SYSLOG_C3_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C4") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_ADMIN_C4_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("Y") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_DISCOVERY_Y_frame(key, udpData.get(dataIdentifier));
        }
        return "";
    }

    /**
     * @param dataIdentifier frame identifier
     * @param key            mib entry
     * @param data           value to write into the frame
     */
    public void setDeviceUdpData(String dataIdentifier, String key, String data) {
        HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();

        if (udpData == null || !udpData.containsKey(dataIdentifier)) {
            return;
        }
        // The frame is locked before the branch is chosen. It is locked even when no branch
        // matches or the frame check fails.
        lockFrame(dataIdentifier);
        DeviceSelvevioUdpGetSetData operation = new DeviceSelvevioUdpGetSetData(this);


        // Writing matches identifiers only with equals. The N, K, Y, R and S frames, and indexed
        // forms of 6, 4 and 7, are never written by this method.
        if (dataIdentifier.equals("P") && checkDeviceUdpDataFrame("P")) {
            operation.setDataTo_SNMP_P_frame(key, udpData.get("P"), data);
        } else if (dataIdentifier.equals("T") && checkDeviceUdpDataFrame("T")) {
            operation.setDataTo_TRAP_T_frame(key, udpData.get("T"), data);
        } else if (dataIdentifier.equals("G") && checkDeviceUdpDataFrame("G")) {
            operation.setDataTo_ADMIN_G_frame(key, udpData.get("G"), data);
        } else if (dataIdentifier.equals("D") && checkDeviceUdpDataFrame("D")) {
            operation.setDataTo_SYSLOG_D_frame(key, udpData.get("D"), data);
        } else if (dataIdentifier.equals("L") && checkDeviceUdpDataFrame("L")) {
            operation.setDataTo_ENHANCED_SWITCH_L_frame(key, udpData.get("L"), data);
        } else if (dataIdentifier.equals("W") && checkDeviceUdpDataFrame("W")) {
            operation.setDataTo_EXT_VLAN_W_frame(key, udpData.get("W"), data);
        } else if (dataIdentifier.equals("H") && checkDeviceUdpDataFrame("H")) {
            operation.setDataTo_CDP_H_frame(key, udpData.get("H"), data);
        } else if (dataIdentifier.equals("C") && checkDeviceUdpDataFrame("C")) {
            operation.setDataTo_RADIUS_C_frame(key, udpData.get("C"), data);
        } else if (dataIdentifier.equals("A") && checkDeviceUdpDataFrame("A")) {
            operation.setDataTo_AUTHENTICATION_A_frame(key, udpData.get("A"), data);
        } else if (dataIdentifier.equals("U") && checkDeviceUdpDataFrame("U")) {
            operation.setDataTo_ENHANCED_PORT_U_frame(key, udpData.get("U"), data);
        } else if (dataIdentifier.equals("B") && checkDeviceUdpDataFrame("B")) {
            operation.setDataTo_RSTP_B_frame(key, udpData.get("B"), data);
        } else if (dataIdentifier.equals("V") && checkDeviceUdpDataFrame("V")) {
            operation.setDataTo_VLAN_V_frame(key, udpData.get("V"), data);
        } else if (dataIdentifier.equals("M") && checkDeviceUdpDataFrame("M")) {
            operation.setDataTo_HARDWARE_M_frame(key, udpData.get("M"), data);

        } else if (dataIdentifier.equals("J") && checkDeviceUdpDataFrame("J")) {
            operation.setDataTo_IGMP_J_frame(key, udpData.get("J"), data);
        } else if (dataIdentifier.equals("X") && checkDeviceUdpDataFrame("X")) {
            operation.setDataTo_RTC_X_frame(key, udpData.get("X"), data);
        } else if (dataIdentifier.equals("6") && checkDeviceUdpDataFrame("6")) {
            operation.setDataTo_SNMPv3_6_frame(key, udpData.get("6"), data);
        } else if (dataIdentifier.equals("4") && checkDeviceUdpDataFrame("4")) {
            operation.setDataTo_SfpInfo_4_frame(key, udpData.get("4"), data);
        } else if (dataIdentifier.equals("7") && checkDeviceUdpDataFrame("7")) {
            operation.setDataTo_IPv6_7_frame(key, udpData.get("7"), data);
        } else if (dataIdentifier.equals("C0") && checkDeviceUdpDataFrame("C0")) {
            operation.setDataTo_CONV_HARDWARE_C0_frame(key, udpData.get("C0"), data);
        } else if (dataIdentifier.equals("C1") && checkDeviceUdpDataFrame("C1")) {
            operation.setDataTo_CONV_CHANNEL_C1_frame(key, udpData.get("C1"), data);
        } else if (dataIdentifier.equals("C2") && checkDeviceUdpDataFrame("C2")) {
            operation.setDataTo_CONV_SNMP_C2_frame(key, udpData.get("C2"), data);
        } else if (dataIdentifier.equals("C3") && checkDeviceUdpDataFrame("C3")) {
            operation.setDataTo_CONV_SYSLOG_C3_frame(key, udpData.get("C3"), data);
        } else if (dataIdentifier.equals("C4") && checkDeviceUdpDataFrame("C4")) {
            operation.setDataTo_CONV_ADMIN_C4_frame(key, udpData.get("C4"), data);
        }
    }

    public boolean checkDeviceUdpDataFrame(String dataIdentifier) {
        // Each call looks up the storage entry again by deviceAddress.
        return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame(dataIdentifier);
    }

    public byte[] getDeviceUdpDataFrame(String dataIdentifier) {
        return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getUdpData(dataIdentifier);
    }

    /**
     * @param dataIdentifier frame identifier
     * @param data           raw frame data
     * @param lockFrame      whether to lock the frame before storing
     */
    public void setDeviceUdpDataFrame(String dataIdentifier, byte[] data, boolean lockFrame) {
        // The data is stored only when the storage entry accepts the identifier. Otherwise it is
        // dropped without a signal, and no lock is taken even if lockFrame is true.
        if (DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame(dataIdentifier)) {
            if (lockFrame) {
                lockFrame(dataIdentifier);
            }
            DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(dataIdentifier, data);
        }
    }

}
