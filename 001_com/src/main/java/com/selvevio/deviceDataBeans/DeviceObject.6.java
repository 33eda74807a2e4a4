package com.selvevio.deviceDataBeans;

import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds one device's address, type and alarm-confirmation state. deviceAlarmIndicator is
 * transient, so a deserialized copy starts with it false. checkDeviceSfpPresence reads port data
 * from the entry stored in DeviceDataStorage under deviceAddress, through a local map that shadows
 * the field of the same name.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {
	/**
	 * Key used to look up this device's entry in DeviceDataStorage. checkDeviceSfpPresence calls a
	 * method on that entry, so the entry must exist when the check runs.
	 */
	private String deviceAddress;
    /**
     * Compared against DeviceTypeAndStatus constants to choose which key layout
     * checkDeviceSfpPresence reads. Any type not listed there yields false.
     */
    private int deviceType;
	/** it will hold and retrieve data from SNMP*/
	private HashMap<String, String> deviceHashMapDataSNMP;

    /**
     * true once the global alarm has been confirmed
     */
    public boolean globalAlarmConfirmed = false;

    /**
     * Used to indicate the latest device alarm status; cleared when the global alarm is confirmed
     */
    private transient boolean deviceAlarmIndicator = false;

    /**
     * Checks whether an SFP is present on the given module and port.
     * @param moduleNo module (slot) index
     * @param portNo port index on the module
     */
    public boolean checkDeviceSfpPresence(int moduleNo, int portNo) {
        // Starts false and stays false for every device type, module name or port number that no
        // branch below handles.
        boolean link = false;

        // take the hashMap Data of the current device
        HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress)
                .getDeviceHashMapDataSNMP();
        // For these SNMP types, presence means only that some extended-port row names this slot
        // and port. No status value is read.
        if (deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28
                || deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3) {
            // Rows 1 to 168 inclusive are scanned. A slot/port pair stored in a higher row is
            // never found.
            for (int i = 1; i <= 168; i++) {
                // Both values are compared as decimal strings, so moduleNo 3 matches only the
                // exact text "3". Here module and port numbers are used as given, not shifted by
                // one as in the modular branches.
                if (deviceHashMapDataSNMP != null
                        && deviceHashMapDataSNMP.containsKey("extPortSlotId." + i)
                        && deviceHashMapDataSNMP.get("extPortSlotId." + i).equals(moduleNo + "")) {
                    if (deviceHashMapDataSNMP != null
                            && deviceHashMapDataSNMP.containsKey("extPortNumber." + i)
                            && deviceHashMapDataSNMP.get("extPortNumber." + i).equals(portNo + "")) {
                        link = true;
                        // The first matching row settles the answer.
                        break;
                    }
                }
            }
        } else if (deviceHashMapDataSNMP != null && deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
            // Declared outside the loop, so a name or port count found in row 0 is still set when
            // row 1 is examined, even if row 1 lacks that column.
            String slotName = "";
            int slotPortNo = -1;
            // Only slot-table rows 0 and 1 are examined for this type.
            for (int i = 0; i <= 1; i++) {
                // The slot table holds 1-based slot numbers, so moduleNo 0 matches the value "1".
                if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i)
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) != null
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i).equals((moduleNo + 1) + "")) {
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) != null) {
                        // Column 3 of the matched row gives the module name that selects the key
                        // layout below.
                        slotName = deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i);
                    }

                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) != null) {
                        try {
                            // A non-integer value is ignored and leaves slotPortNo at whatever it
                            // held before, which may be a value left over from row 0.
                            slotPortNo = Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i));
                        } catch (Exception e) {
                        }
                    }

                    // Both the name and a parsed port count are needed. Otherwise no key is read
                    // and link keeps its current value.
                    if (!slotName.equals("") && slotPortNo != -1) {
                        // Only these module names are handled for this type; any other name leaves
                        // link unchanged. The loop does not return after a match, so if both rows
                        // carry the module number, the second row decides.
                        if (slotName.equals("RM_10010MP") || slotName.equals("msXTP100G10MP-RM") || slotName.equals("msXTP100G10MP")) {
                            // Port 0 is read from the .54.2.3.3.24.1 table at index 0. Every other
                            // port comes from .54.2.2.3.8.1.
                            if (portNo == 0) {
                                // Slot-scoped keys carry the prefix "slot", the 1-based slot
                                // number and an underscore, so moduleNo 1 gives "slot2_".
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0").equals("1")) {

                                    // Both column 7 and column 2 must read "1". Either one missing
                                    // or different gives false.
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0")
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0") != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0").equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else
                                    link = false;
                            } else {
                                // Ports from 1 upward map to index portNo - 1, so portNo 4 reads
                                // index 3. The same two-column rule as for port 0 applies.
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1)).equals("1")) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1))
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1)) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;

                                } else
                                    link = false;
                            }
                        }
                    }
                }
            }
        } else if (deviceType == DeviceTypeAndStatus.GIGA10_SMALL || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
            // These hold values from the matched row only, because the method returns at the end
            // of that row.
            String slotName = "";
            int slotPortNo = -1;
            // Slot-table rows 0 to 24 are scanned.
            for (int i = 0; i < 25; i++) {
                // As above, the stored slot number is 1-based, so moduleNo 4 matches "5".
                if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i)
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) != null
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i).equals((moduleNo + 1) + "")) {
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) != null) {
                        slotName = deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i);
                    }
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) != null) {
                        try {
                            // A value that is not an integer is swallowed and slotPortNo stays -1.
                            // The slot is then treated as unknown, no key is read, and the method
                            // returns false for this module.
                            slotPortNo = Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i));
                        } catch (Exception e) {
                        }

                    }

                    // Without both a name and a port count no key is read. link stays false, and
                    // the return after this block still ends the search.
                    if (!slotName.equals("") && slotPortNo != -1) {
                        // Each name selects an OID subtree under entOid, and every presence value
                        // must equal the string "1". A port number that a name's branch does not
                        // cover leaves link false.
                        if (slotName.equals("msXTP2G53R")) {
                            // Port 1 and port 0 come from different tables, .21.2.3.3.7 and
                            // .21.2.2.3.8, each read at index 0.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPO6006MP")) {
                            // Ports 0 to 5 use .70.2.2.3.8 indexed by portNo. Higher ports use
                            // .70.2.3.3.24 starting at index 0.
                            if (portNo <= 5) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // portNo 7 reads index 1.
                                int indx = portNo - 6;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP20020E40MA")) {
                            // ports 2, 5, 8 and 11 never report an SFP
                            if (portNo <= 19) {
                                // The remaining ports up to 19 use portNo itself as the index in
                                // .69.2.2.3.8.
                                if (portNo == 2 || portNo == 5 || portNo == 8 || portNo == 11)
                                    link = false;
                                else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // Ports from 20 use .69.2.3.3.40 starting at index 0, so portNo 21
                                // reads index 1.
                                int indx = portNo - 20;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP200G20MPF-PM")) {
                            // Same split at 20 as the module above, under subtree .87, with no
                            // excluded ports.
                            if (portNo <= 19) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // portNo 20 reads index 0.
                                int indx = portNo - 20;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("PM_100G-AGG") || slotName.equals("msXTP100G-AGG")) {
                            // Ports 0 to 9 use portNo as the index. Every port from 10 upward
                            // reads the single index 0 entry of .91.2.3.3.40, so all of those
                            // ports share one answer.
                            if (portNo <= 9) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPCRYPTO")) {
                            // Same split at 10 as the aggregation module, under subtree .96.
                            if (portNo <= 9) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPCRYPTO-E100-PM")) {

                            // Only ports 0 and 1 are indexed. Any higher port reads the index 0
                            // entry of .101.2.3.3.40.
                            if (portNo <= 1) {

                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else

                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0").equals("1")) {

                                    link = true;
                                } else

                                    link = false;
                            }

                        } else if (slotName.equals("PM_200FRS02") || slotName.equals("msXTP200FRS02")) {
                            // Same layout as the module above, under subtree .90. Ports 0 and 1
                            // are read by index, and all others share index 0 of .90.2.3.3.40.
                            if (portNo <= 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0")
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0") != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0").equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GTDM4V")) {
                            // Ports 0 and 1 come from .32.2.3.3.7. Only port 6 is read from
                            // .32.2.2.3.8, using 6 itself as the index. Ports 2 to 5 and above 6
                            // give false.
                            if (portNo == 0 || portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 6) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM2")) {
                            // Ports 0 and 1 come from .50.2.3.3.7. Every other port reads the same
                            // index 0 entry of .50.2.2.3.8.
                            if (portNo == 0 || portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0")
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0") != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0").equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GLH") || slotName.equals("msXTP10GVLH") || slotName.equals("msXTPC10G") || slotName.equals("msXTPC10GHC")) {

                            // Port 1 reads .10.2.2.3.8.1.0 and port 0 reads .10.2.3.3.7.1.0. These
                            // keys have no column-2 component.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0").equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }


                        } else if (slotName.equals("msXTPOTDR-PM") || slotName.equals("PM_OTDR")) {

                            // Both ports come from .95.2.3.3.24, with portNo as the index.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1").equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP1G2TDM4")) {
                            // Port 4 is the only port read from .16.2.3.3.7. All other ports use
                            // portNo, unshifted, as the index into .16.2.2.3.8.
                            if (portNo == 4) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo)
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo) != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo).equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GRR") || slotName.equals("msXTP10GRRT")) {
                            // Port 0 reads the .8.2.3.3.7 table and port 1 reads the .8.2.2.3.8
                            // table.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP8GRR")) {
                            // Same port-to-table pairing as msXTP10GRR, under subtree .48.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPOSC")) {
                            // This pairing is the reverse of the RR modules: port 1 reads
                            // .14.2.3.3.7 and port 0 reads .14.2.2.3.8.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDMXC") || slotName.equals("msXTP10GTDM8") || slotName.equals("msXTP10GTDM8T") || slotName.equals("msXTP10GD")) {
                            // slotPortNo gives how many leading ports are read from .3.2.3.3.7.
                            // Later ports are shifted down by that count into .3.2.2.3.8. Counts
                            // other than 1 and 2 give false.
                            if (slotPortNo == 1) {
                                // With one leading port, port 0 reads .3.2.3.3.7 and portNo 3
                                // reads index 2 of .3.2.2.3.8.
                                if (portNo == 0) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (slotPortNo == 2) {
                                // With two leading ports, ports 0 and 1 use portNo as index and
                                // portNo 5 reads index 3 of .3.2.2.3.8.
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM8DC") || slotName.equals("msXTP10GTDM8GE") || slotName.equals("msXTP10G8GEC")) {
                            // Only a slotPortNo of 2 is handled for these names. Ports 0 and 1
                            // read .27.2.3.3.7 and later ports are shifted down by 2. With any
                            // other count link stays false.
                            if (slotPortNo == 2) {
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10G8MPC") || slotName.equals("msXTP10G8MPLH") || slotName.equals("msXTP10G8MPHC")) {
                            // Same rule as the module above, under subtree .47. For example,
                            // portNo 4 reads index 2 of .47.2.2.3.8.
                            if (slotPortNo == 2) {
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM5") || slotName.equals("msXTP10GTDM5T")) {
                            // There is no slotPortNo test here. Port 0 always reads .26.2.3.3.7,
                            // and portNo n from 1 reads index n - 1 of .26.2.2.3.8.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM4") || slotName.equals("msXTP10GTDM4T") || slotName.equals("msXTP10GTD")) {

                            // Only a slotPortNo of 1 is handled. Port 0 reads .18.2.3.3.7 and
                            // portNo n reads index n - 1 of .18.2.2.3.8.
                            if (slotPortNo == 1) {
                                if (portNo == 0) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;

                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP4G43R")) {
                            // even ports and odd ports are read from different tables
                            if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6) {
                                // Even ports map to index portNo / 2, so port 6 reads index 3.
                                int indx = portNo / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7) {
                                // Odd ports map to (portNo - 1) / 2 in .25.2.3.3.12, so port 5
                                // reads index 2. Ports above 7 give false.
                                int indx = (portNo - 1) / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP16G43R")) {
                            // Same even/odd mapping as msXTP4G43R, under subtree .77.
                            if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6) {
                                int indx = portNo / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7) {
                                int indx = (portNo - 1) / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP2G5TDM3")) {
                            // Shifts the port to 1-based for the tests below. Java passes the int
                            // by value, so the change stays inside this call and the caller's
                            // value is untouched.
                            portNo += 1;
                            // Original ports 1 and 2 (now 2 and 3) read indexes 0 and 1 of
                            // .13.2.2.3.8.
                            if (portNo == 2 || portNo == 3)
                            {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1)
                            {
                                // Original port 0 (now 1) reads index 2 of the same table, after
                                // the two ports above.
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 4 || portNo == 5) {
                                // Original ports 3 and 4 read indexes 0 and 1 of .13.2.3.3.4.
                                // Higher ports give false.
                                portNo = portNo - 4;

                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }


                        }
                    }
                    // only the first slot entry matching the module is evaluated
                    return link;
                }
            }
        }
        // Returns link as set by the SNMP and GIGA100_1HU branches. It is false when no slot row
        // in the general branch matches the module or the device type is not handled.
        return link;
    }

    public boolean isGlobalAlarmConfirmed() {
        return globalAlarmConfirmed;
    }

    /**
     * Confirming also clears deviceAlarmIndicator, while passing false leaves the indicator as it
     * was. Writing the public field directly skips this clearing.
     */
    public void setGlobalAlarmConfirmed(boolean globalAlarmConfirmed) {
        this.globalAlarmConfirmed = globalAlarmConfirmed;
        if (globalAlarmConfirmed) {
            deviceAlarmIndicator = false;
        }
    }
}
