/*
 * Builds a semicolon-separated inventory file of managed network devices, one section per device
 * category. generateCVSInventoryList checks the caller's column flags against a header table,
 * sorts the device map keys, and sorts the devices into per-category lists. It then opens the
 * target file and calls one writer per selected, non-empty category in a fixed order. Each writer
 * emits a title row, the selected header cells, one row per device and, for some kinds, extra
 * module, SFP, port or configuration tables. In every key array, index x lines up with headers[x]
 * and info[x]; keys starting with "^" are filled by index-specific code, and all other keys are
 * looked up directly in the device's polled data.
 */
package com.selvevio.applicationLogic;

import com.selvevio.device.converter.ConverterMibDataResolver;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stateful only through headers, which each call to generateCVSInventoryList overwrites before
 * use, so one instance must not run two exports at the same time.
 */
public class DeviceListGenerator {

    /**
     * Column titles for the current export, chosen by licence mode; the private writers never read
     * it and only get the header line and flags derived from it.
     */
    private String[] headers = null;

    /**
     * Writes the inventory to path and returns true on success, or false when the flag count is
     * wrong or an IOException occurs; an IOException is logged first. The five category flags pick
     * which sections are written; modular also enables the LMMP platform section. info selects
     * columns by index, addConfiguration adds per-switch VLAN, ring and port tables for UDP
     * switches, and addPortStatus adds the SNMP interface table for one switch type.
     */
    public boolean generateCVSInventoryList(String path, HashMap<String, DeviceObject> devices,
                                            boolean switches, boolean modular, boolean converters, boolean cwdm, boolean muxes, boolean[] info, boolean addConfiguration, boolean addPortStatus) {

        // In production mode the table has 18 columns, the last being Temperature, but the caller
        // still passes only the 17 flags of the non-production table; the copy below widens info
        // by one. Example: a 17-flag array becomes 18 flags with the last set to true and passes
        // the check, while an 18-flag array becomes 19 and the method returns false.
        if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
            headers = new String[]{"Group", "Article no.", "Serial no.", "Firmware version", "Device name",
                    "System contact", "System location", "DHCP mode", "IP address", "Subnet mask", "Gateway",
                    "MAC Address", "Inventory string", "Hardware version", "Last Poll", "Last response", "Uptime", "Temperature"};
            // A new array is made instead of writing into the caller's array, so the caller's
            // flags stay unchanged, and the extra last slot forces the Temperature column on
            // whenever production mode is active.
            boolean[] tempInfo = new boolean[info.length + 1];
            System.arraycopy(info, 0, tempInfo, 0, info.length);
            tempInfo[tempInfo.length - 1] = true;
            info = tempInfo;

            // Every writer indexes its key array with the same x as info, so this length check is
            // what keeps those lookups inside the 18-entry key arrays.
            if (info.length != headers.length) {
                // If error, return false.
                return false;
            }
        } else {
            // Outside production mode there is no Temperature column, so the TEMP entries at index
            // 17 of the key arrays are never reached.
            headers = new String[]{"Group", "Article no.", "Serial no.", "Firmware version", "Device name",
                    "System contact", "System location", "DHCP mode", "IP address", "Subnet mask", "Gateway",
                    "MAC Address", "Inventory string", "Hardware version", "Last Poll", "Last response", "Uptime"};

            if (info.length != headers.length) {
                // If error, return false.
                return false;
            }
        }

        // info_header gets one "title;" cell per selected column, and add_separators gets one ";"
        // per selected column. Example: with only Group, IP address and Uptime selected, the
        // header is "Group;IP address;Uptime;" and the separators are ";;;". Writers append the
        // separators to title rows so those rows have the same cell count as data rows.
        String info_header = "";
        String add_separators = "";
        for (int i = 0; i < headers.length; i++) {
            if (info[i]) {
                info_header += headers[i] + ";";
                add_separators += ";";
            }
        }

        try {
            // Each list collects devices of one category; msp1000_list holds the LMMP devices,
            // which are gated by the modular flag like the chassis systems.
            ArrayList<DeviceObject> switches_list = new ArrayList<DeviceObject>();
            ArrayList<DeviceObject> modular_list = new ArrayList<DeviceObject>();
            ArrayList<DeviceObject> converter_list = new ArrayList<DeviceObject>();
            ArrayList<DeviceObject> cwdm_list = new ArrayList<DeviceObject>();
            ArrayList<DeviceObject> mux_list = new ArrayList<DeviceObject>();
            ArrayList<DeviceObject> msp1000_list = new ArrayList<DeviceObject>();
            // Organize devices.
            Object[] keySet = devices.keySet().toArray();
            // The keys are Strings, so they sort by String.compareTo and not numerically: "10"
            // comes before "9". This order is the row order inside every section, because each
            // list is filled in this order.
            Arrays.sort(keySet);
            for (int i = 0; i < keySet.length; i++) {
                DeviceObject device = devices.get(keySet[i]);
                // Null entries and devices whose type is still -1 are skipped here, so every list
                // passed to the writers holds only non-null devices with a set type.
                if (device != null && device.getDeviceType() != -1) {
                    // The chain is first-match, so a device goes into at most one list. A device
                    // whose category flag is false, or whose type is in none of the sets, is left
                    // out of the file without any message.
                    if (switches && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
                            || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX

                            || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7
                            || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s

                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)) {
                        // Every type in the set above lands here; writeSwitchesInventory then
                        // picks the row layout by type and by which data maps the device has.
                        switches_list.add(device);
                    } else if (modular && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_2 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_3
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28
                            || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                            || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
                            || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)) {
                        // Both the classic chassis types and the 10G chassis types share this
                        // list; writeModularInventory tells them apart again by type.
                        modular_list.add(device);
                    } else if (converters && (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW
                            || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD
                            || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD)) {
                        // Old SNMP, new SNMP and UDP converter types share this list and are split
                        // again in writeConverterInventory.
                        converter_list.add(device);
                    } else if (cwdm && device.getDeviceType() == DeviceTypeAndStatus.CWDM_8) {
                        // Only one type value belongs to this category.
                        cwdm_list.add(device);
                    } else if (muxes && (device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2
                            || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8)) {
                        // IP and TDM multiplexer types share this list and are split again in
                        // writeMuxInventory.
                        mux_list.add(device);
                    } else if (modular && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {
                        // Checked after the chassis branch, so an LMMP device is never in
                        // modular_list; its section is written last, after the mux section.
                        msp1000_list.add(device);
                    }

                }// Handling devices.
            } // For devices in map.

            // Handle already sorted device arrays (individual by category).
            BufferedWriter out = new BufferedWriter(new FileWriter(path));

            // Sections appear in this fixed order: switches, modular systems, converters, CWDM,
            // muxes, LMMP platform. The size checks keep a selected category with no devices from
            // writing an empty titled section. FileWriter above creates the file or truncates an
            // existing one before any section is written.
            if (switches && switches_list.size() > 0)
                writeSwitchesInventory(out, info, switches_list, info_header, add_separators, addConfiguration, addPortStatus);
            if (modular && modular_list.size() > 0)
                writeModularInventory(out, info, modular_list, info_header, add_separators);
            if (converters && converter_list.size() > 0)
                writeConverterInventory(out, info, converter_list, info_header, add_separators);
            if (cwdm && cwdm_list.size() > 0)
                writeCwdmInventory(out, info, cwdm_list, info_header, add_separators);
            if (muxes && mux_list.size() > 0)
                writeMuxInventory(out, info, mux_list, info_header, add_separators);
            if (modular && msp1000_list.size() > 0)
                writeMSP1000Inventory(out, info, msp1000_list, info_header, add_separators);

            // Closing the BufferedWriter flushes its buffer to the file; text written by the
            // writers may not reach the file before this call.
            out.close();

        } catch (IOException e) {
            // Only IOException is caught here; the writers' own catch blocks turn most other
            // configuration and port-status errors into text in the file instead.
            NmpLogManager.getLogManager().debugLog(e);
            return false;
        }

        // If everything has worked, return true.
        return true;

    }

    /**
     * Writes the switch section: a title row, the header row, and one row per switch whose layout
     * depends on device type and on which data maps are present. For UDP switches with
     * addConfiguration it also writes VLAN, PoE and ring settings and a 15-column port table; for
     * one SNMP type with addPortStatus it writes an interface table. Each key array has 18 entries
     * indexed like headers.
     */
    private void writeSwitchesInventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> switches_list, String info_header, String add_separators, boolean addConfiguration, boolean addPortStatus) throws IOException {

        // Layout for UDP switches read from frame "M". Only indexes 0, 1, 7, 12, 13, 14, 15 and 16
        // carry "^", and each has its own branch below, so every selected column adds exactly one
        // cell; TEMP at index 17 is a plain key looked up in frame "M".
        String[] switch_udp_keys = {"^GROUP", "^ARTNO", "SERNO", "SREV", "UDS", "CONTACT", "LOCATION", "^DHCP", "IP", "MASK", "GATE", "MAC", "^IS", "^HWS", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "TEMP"};
        // Layout for the SNMP desktop switch: plain entries are keys of the device's SNMP map, and
        // "^" entries without a name become empty cells through the final else branch.
        String[] switch_desktop_keys = {"^GROUP", "^ARTNO", "ms453522mSerialNumber.0", "ms453522mFirmwareVersion.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.5.0", "^ms453522mDhcpSetting.0", "ms453522mIPAddress.0", "ms453522mNetMask.0", "ms453522mDefaultGateway.0", "ms453522mHostMacAddress.0", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        // Layout for the SNMP expert switches; the serial number column is "^" because those
        // devices get the fixed text "unknown" there.
        String[] switch_expert_keys = {"^GROUP", "^ARTNO", "^SERNO", "swFwVer.1", "swsysName.1", "swsysContact.1", "swsysLocation.1", "^swIpCfgDHCPStatus.1", "swIpCfgAddress.1", "swIpCfgSubMask.1", "swIpCfgGateway.1", "swMacAddress.1", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        // The XML, JSON, SNMP-with-port-status and generic layouts use identical key arrays. The
        // branches below compare these strings to choose a DeviceObject getter and do not look
        // them up in any map.
        String[] switch_xml_keys = {"^GROUP", "ARTNO", "SERNO", "SREV", "UDS", "CONTACT", "LOCATION", "DHCP", "IP", "MASK", "GATE", "MAC", "IS", "HWS", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "TEMP"};
        String[] switch_jsonAPi_keys = {"^GROUP", "ARTNO", "SERNO", "SREV", "UDS", "CONTACT", "LOCATION", "DHCP", "IP", "MASK", "GATE", "MAC", "IS", "HWS", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "TEMP"};
        String[] switch_larch_keys = {"^GROUP", "ARTNO", "SERNO", "SREV", "UDS", "CONTACT", "LOCATION", "DHCP", "IP", "MASK", "GATE", "MAC", "IS", "HWS", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "TEMP"};
        String[] switch_keys = {"^GROUP", "ARTNO", "SERNO", "SREV", "UDS", "CONTACT", "LOCATION", "DHCP", "IP", "MASK", "GATE", "MAC", "IS", "HWS", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "TEMP"};

        // The branding call supplies the company name used in the section title; add_separators
        // pads the title row to the header's width.
        String devices_type = Versionization.getBrandingData("company") + " Switches";
        out.write(devices_type + add_separators + "\n\n");

        // Write switches info.
        for (int i = 0; i < switches_list.size(); i++) {
            // Write the header once, or before each switch when the configuration is added.
            if (!addConfiguration && i == 0)
                out.write(info_header + "\n");
            else if (addConfiguration)
                out.write(info_header + "\n");
            // The UDP layout needs frame "M"; a UDP switch without that frame matches none of the
            // typed branches below and is written by the generic getter branch at the end.
            DeviceObject tmp = switches_list.get(i);
            if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && tmp.checkDeviceUdpDataFrame("M")) {
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        // Plain keys are read from frame "M" as is, without removeForbiddenChars,
                        // unlike the article number at index 1.
                        if (!switch_udp_keys[x].startsWith("^")) {
                            device_info += tmp.getUdpData("M", switch_udp_keys[x]) + ";";
                        } else {
                            // Index 0 uses the group chain with getDeviceGroupChain(false), and
                            // the value is cleaned with removeForbiddenChars so a group name
                            // starting with "=" cannot begin a spreadsheet formula.
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 1) {
                                device_info += removeForbiddenChars(tmp.getUdpData("M", switch_udp_keys[x].substring(1))) + ";";
                            } else if (x == 7) {
                                // The DHCP column turns the raw flag into text: "1" writes ON, and
                                // any other value, such as "0", writes OFF.
                                device_info += tmp.getUdpData("M", switch_udp_keys[x].substring(1)).equals("1") ? "ON" + ";" : "OFF" + ";";
                            } else if (x == 12) {
                                // Inventory string and hardware version come from frame "L", which
                                // not every UDP switch has; without it the cell is empty but still
                                // present, so later cells stay under their headers.
                                device_info += tmp.checkDeviceUdpDataFrame("L") ? removeForbiddenChars(tmp.getUdpData("L", "IS")) + ";" : ";";
                            } else if (x == 13) {
                                device_info += tmp.checkDeviceUdpDataFrame("L") ? tmp.getUdpData("L", "HWS") + ";" : ";";
                            } else if (x == 14) {
                                // lastPollTime and lastResponseTime are fields read straight from
                                // the device and written using Java's string conversion.
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                // One row per switch; with addConfiguration the configuration block for this
                // switch follows right after its row.
                out.write(device_info + "\n");

                ///////////////////////////////////////////////////
                // If selected, write device configuration info. //
                ///////////////////////////////////////////////////
                if (addConfiguration) {
                    // Any exception in the configuration block, including a number format error or
                    // a missing value, is caught at its end and its message is written as a single
                    // cell. The rows written before the failure stay in the file, and the loop
                    // continues with the next switch.
                    try {
                        // VLAN Settings.
                        out.write("\nVLAN Filtering Enabled" + ";" + tmp.getUdpData("V", "VEE").equals("1") + ";\n");

                        // The Force Default VID text is filled only when VEEXF is "2"; NR values
                        // 0, 1 and 2 map to no port, all ports and port select, and any other
                        // VEEXF or NR value leaves the cell empty.
                        String forceDefVidString = "";
                        if (tmp.getUdpData("V", "VEEXF").equals("2")) {
                            if (tmp.getUdpData("V", "NR").equals("0"))
                                forceDefVidString = "no port";
                            if (tmp.getUdpData("V", "NR").equals("1"))
                                forceDefVidString = "all ports";
                            if (tmp.getUdpData("V", "NR").equals("2"))
                                forceDefVidString = "port select";
                        }
                        // Each settings line has the form label;value; so it lines up with the
                        // first two columns of the table.
                        out.write("Force Default VID" + ";" + forceDefVidString + ";\n");

                        // Voice, RSTP and unauthorized-port VLAN IDs exist only in frame "L", so
                        // each line writes an empty value when that frame is missing.
                        out.write("Voice VLAN VID" + ";" + (tmp.checkDeviceUdpDataFrame("L") ? tmp.getUdpData("L", "VVID") : "") + ";\n");

                        out.write("RSTP VLAN VID" + ";" + (tmp.checkDeviceUdpDataFrame("L") ? tmp.getUdpData("L", "RSTPVID") : "") + ";\n");

                        out.write("VLAN ID for unauthorized ports" + ";" + (tmp.checkDeviceUdpDataFrame("L") ? tmp.getUdpData("L", "UVID") : "") + ";\n");

                        // PoE settings
                        out.write("PoE Max total input power" + ";" + tmp.getUdpData("M", "POLMTP") + ";\n");

                        // The value is true or false from MIBI_3 only when frame "L" exists and
                        // its SF2_13 flag is "1"; in every other case the cell is empty.
                        out.write("PoE Ext. Voltage range" + ";" + (tmp.checkDeviceUdpDataFrame("L") ? (tmp.getUdpData("L", "SF2_13").equals("1") ? tmp.getUdpData("L", "MIBI_3").equals("1") : "") : "") + ";\n");

                        // Ring settings
                        if (Switch.enableRingSettings(tmp, tmp.getUdpData("M", "ARTNO"), tmp.getUdpData("M", "SREV"))) {
                            // Ring settings are written only when Switch.enableRingSettings
                            // accepts this article number and firmware revision; getRingNumber
                            // gives how many rings to list, and keys are built from the 1-based
                            // ring number, such as "RIM2" for ring 2.
                            int ringNo = Switch.getRingNumber(tmp, tmp.getUdpData("M", "ARTNO"));
                            String[] labelsRing = {"Ring mode", "Ring number", "Ring cfg.", "Ring status", "Ring port A", "Ring port B"};
                            for (int x = 1; x <= ringNo; x++) {
                                String[] keysRing = {"RIM" + x, "RIN" + x, "RIC" + x, "RS" + x, "RING" + x + "PORT1", "RING" + x + "PORT2"};
                                for (int j = 0; j < labelsRing.length; j++) {
                                    // The Ring port A and Ring port B labels, indexes 4 and 5, are
                                    // skipped when frame "L" is missing or its SF2_7 flag is "0",
                                    // so those two lines are left out rather than written empty.
                                    if ((j == 4 || j == 5) && (!tmp.checkDeviceUdpDataFrame("L") || (tmp.checkDeviceUdpDataFrame("L") && tmp.getUdpData("L", "SF2_7").equals("0"))))
                                        continue;
                                    String value = "";
                                    // Only mode, cfg and status keys of rings 1 and 2 go through
                                    // the Switch resolvers; for a ring number of 3 or more these
                                    // values are written raw, like the other keys.
                                    if (keysRing[j].equals("RIM1") || keysRing[j].equals("RIM2"))
                                        value = Switch.ringModeResolver(tmp.getUdpData("M", keysRing[j]));
                                    else if (keysRing[j].equals("RIC1") || keysRing[j].equals("RIC2"))
                                        value = Switch.ringCfgResolver(tmp.getUdpData("M", keysRing[j]));
                                    else if (keysRing[j].equals("RS1") || keysRing[j].equals("RS2"))
                                        value = Switch.ringStatResolver(tmp.getUdpData("M", keysRing[j]));
                                    else
                                        value = tmp.getUdpData("M", keysRing[j]);
                                    // Example output line for ring 1 mode: "[1] Ring
                                    // mode;<resolved text>;".
                                    out.write("[" + x + "] " + labelsRing[j] + ";" + value + ";\n");
                                } // For ring labels.
                            } // For rings.
                        }

                        // Device Port Settings
                        out.write("\nDevice Port Configuration" + add_separators + "\n");
                        // The header has 15 cells, matching the second dimension of portInfo, so
                        // cell index 7 is PoE Mode, 10 VLAN Mode, 11 Port VID, 12 Force VID, 13
                        // VLAN Priority and 14 VLAN Membership.
                        out.write("Port No;Alias;Enabled;Auto-Negotiation;Speed;Duplex;MDI/MDIX;PoE Mode;MAX PSE Power;MAX PD Class;VLAN Mode;Port VID;Force VID;VLAN Priority;VLAN Membership\n");

                        // The article number drives the port count, PoE port count, connector
                        // names and VLAN bit numbers, so all port lookups below depend on ARTNO
                        // from frame "M".
                        String articleNumber = tmp.getUdpData("M", "ARTNO");
                        int portCount = Switch.getPortCount(articleNumber);
                        int portPoeCount = Switch.getPoePortCount(articleNumber);
                        // Number of VLAN table entries to scan per port: 16 unless both frames "L"
                        // and "W" exist and VLF parses as an integer.
                        int vlanNo = 16;
                        if (tmp.checkDeviceUdpDataFrame("L") && tmp.checkDeviceUdpDataFrame("W")) {
                            try {
                                // If VLF does not parse, the empty catch keeps the default of 16.
                                vlanNo = Integer.parseInt(tmp.getUdpData("L", "VLF"));
                            } catch (Exception e) {

                            }
                        }

                        // One row per physical port plus one extra row, index portCount, for the
                        // Manager port; cells that are never set stay null and become a bare ";"
                        // when the table is written.
                        String[][] portInfo = new String[portCount + 1][15];

                        // Port numbers are 1-based, and row x-1 holds port x.
                        for (int x = 1; x <= portCount; x++) {

                            // Port No.
                            portInfo[x - 1][0] = x + " [" + Switch.getPortConnector(articleNumber, x) + "];";

                            // Alias.
                            portInfo[x - 1][1] = removeForbiddenChars(Switch.getPortAlias_Settings(tmp, x)) + ";";

                            // Port Status
                            portInfo[x - 1][2] = Switch.getPortStatus_Settings(tmp, articleNumber, x) + ";";

                            // Auto Negotiation
                            portInfo[x - 1][3] = Switch.getPortAutoNegotiation_Settings(tmp, articleNumber, x) + ";";

                            // Speed
                            portInfo[x - 1][4] = Switch.getPortSpeed_Settings(tmp, articleNumber, x) + ";";

                            // Duplex
                            portInfo[x - 1][5] = Switch.getPortDuplex_Settings(tmp, articleNumber, x) + ";";

                            // MDI/MDIX
                            portInfo[x - 1][6] = (Switch.getPortConnector(articleNumber, x).indexOf("TP") != -1 ? (Switch.getPortAutoMdi_Settings(tmp, articleNumber, x) ? "auto" : Switch.getPortMdiMdix_Settings(tmp, articleNumber, x)) : "") + ";";

                            // VLAN Mode
                            String mode = "";
                            // The VLAN bit number of a port chooses the key family. Bits 0 to 7
                            // use TIn and TRn, and bits 8 and up use ETIn and ETRn with n = bit -
                            // 8. Example: bit 10 reads ETI2 and ETR2. TI/TR pairs 0/1, 1/1 and 1/0
                            // give Access, Hybrid and Trunk.
                            if (Switch.getPortVlanMemberBitNo(articleNumber, x) < 8) {
                                if (tmp.getUdpData("V", "TI" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("0") && tmp.getUdpData("V", "TR" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("1"))
                                    mode = "Access";
                                else if (tmp.getUdpData("V", "TI" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("1") && tmp.getUdpData("V", "TR" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("1"))
                                    mode = "Hybrid";
                                else if (tmp.getUdpData("V", "TI" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("1") && tmp.getUdpData("V", "TR" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("0"))
                                    mode = "Trunk";
                            } else {
                                if (tmp.getUdpData("V", "ETI" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("0") && tmp.getUdpData("V", "ETR" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("1"))
                                    mode = "Access";
                                else if (tmp.getUdpData("V", "ETI" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("1") && tmp.getUdpData("V", "ETR" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("1"))
                                    mode = "Hybrid";
                                else if (tmp.getUdpData("V", "ETI" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("1") && tmp.getUdpData("V", "ETR" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("0"))
                                    mode = "Trunk";
                            }
                            // Any other TI/TR pair, such as 0/0 or a missing value, leaves the
                            // mode text empty, but the cell still ends with ";".
                            portInfo[x - 1][10] = mode + ";";

                            // Port VID.
                            portInfo[x - 1][11] = tmp.getUdpData("V", "DVID" + (Switch.getPortVlanMemberBitNo(articleNumber, x) + 1)) + ";";

                            // Force VID
                            portInfo[x - 1][12] = (tmp.getUdpData("V", "FVID" + (x - 1)).equals("1")) + ";";

                            // VLAN Priority
                            portInfo[x - 1][13] = tmp.getUdpData("V", "VPRIO" + (Switch.getPortVlanMemberBitNo(articleNumber, x) + 1)) + ";";

                            // VLAN Membership
                            String vlanMembership = "";
                            // y runs from 1 to vlanNo. Without frame "W", y picks the keys
                            // PMVy_bit, or EPMVy_(bit-8) for bits 8 and up; with frame "W", y-1
                            // picks the 0-based ENTRY keys.
                            for (int y = 1; y <= vlanNo; y++) {
                                if (!tmp.checkDeviceUdpDataFrame("W")) {
                                    if (Switch.getPortVlanMemberBitNo(articleNumber, x) < 8) {
                                        // A member flag of "1" adds the VLAN; its alias is read
                                        // only when VEEXF is "1" or "2", and otherwise the alias
                                        // part stays empty.
                                        if (tmp.getUdpData("V", "PMV" + y + "_" + Switch.getPortVlanMemberBitNo(articleNumber, x)).equals("1")) {
                                            String vlanNoTxt = tmp.getUdpData("V", "VID" + y);
                                            String vlanAlias = "";
                                            if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                                vlanAlias = tmp.getUdpData("V", "AVID" + y);
                                            // Each VLAN appends "[vid/alias]", with no separator
                                            // between entries. Example: members VID 1 with alias
                                            // "default" and VID 20 with no alias give
                                            // "[1/default][20/]".
                                            vlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                        }
                                    } else {
                                        if (tmp.getUdpData("V", "EPMV" + y + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8)).equals("1")) {
                                            String vlanNoTxt = tmp.getUdpData("V", "VID" + y);
                                            String vlanAlias = "";
                                            if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                                vlanAlias = tmp.getUdpData("V", "AVID" + y);
                                            vlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                        }
                                    }
                                } else {
                                    // Same procedure as above, read from the "W" data frame.
                                    if (tmp.getUdpData("W", "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, x) + "ENTRY" + (y - 1)).equals("1")) {
                                        // Frame "W" stores the member flag, VID and alias per
                                        // table entry under 0-based ENTRY indexes, so VLAN y is
                                        // read as entry y-1.
                                        String vlanNoTxt = tmp.getUdpData("W", "VID_ENTRY" + (y - 1));
                                        String vlanAlias = "";
                                        if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                            vlanAlias = tmp.getUdpData("W", "ALIAS_ENTRY" + (y - 1));
                                        vlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                    }
                                }
                            } // For VLAN no.s
                            // The membership cell is empty, just ";", when the port is in no VLAN.
                            portInfo[x - 1][14] = vlanMembership + ";";

                        } // For ports
                        // Write mandatory CPU port (Manager) on last position of list.
                        portInfo[portCount][0] = "Manager" + ";";
                        // The Manager row takes the VLAN bit number of port 0 and fills only the
                        // port name, Port VID, VLAN Priority and Membership cells; the other cells
                        // stay null and are written as empty cells.
                        portInfo[portCount][11] = tmp.getUdpData("V", "DVID" + (Switch.getPortVlanMemberBitNo(articleNumber, 0) + 1)) + ";";
                        portInfo[portCount][13] = tmp.getUdpData("V", "VPRIO" + (Switch.getPortVlanMemberBitNo(articleNumber, 0) + 1)) + ";";
                        String managerVlanMembership = "";
                        // Same membership logic as for physical ports, applied to the bit number
                        // of port 0.
                        for (int y = 1; y <= vlanNo; y++) {
                            if (!tmp.checkDeviceUdpDataFrame("W")) {
                                if (Switch.getPortVlanMemberBitNo(articleNumber, 0) < 8) {
                                    if (tmp.getUdpData("V", "PMV" + y + "_" + Switch.getPortVlanMemberBitNo(articleNumber, 0)).equals("1")) {
                                        String vlanNoTxt = tmp.getUdpData("V", "VID" + y);
                                        String vlanAlias = "";
                                        if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                            vlanAlias = tmp.getUdpData("V", "AVID" + y);
                                        managerVlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                    }
                                } else {
                                    if (tmp.getUdpData("V", "EPMV" + y + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, 0) - 8)).equals("1")) {
                                        String vlanNoTxt = tmp.getUdpData("V", "VID" + y);
                                        String vlanAlias = "";
                                        if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                            vlanAlias = tmp.getUdpData("V", "AVID" + y);
                                        managerVlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                    }
                                }
                            } else {
                                // Same procedure as above, read from the "W" data frame.
                                if (tmp.getUdpData("W", "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, 0) + "ENTRY" + (y - 1)).equals("1")) {
                                    String vlanNoTxt = tmp.getUdpData("W", "VID_ENTRY" + (y - 1));
                                    String vlanAlias = "";
                                    if (tmp.getUdpData("V", "VEEXF").equals("1") || tmp.getUdpData("V", "VEEXF").equals("2"))
                                        vlanAlias = tmp.getUdpData("W", "ALIAS_ENTRY" + (y - 1));
                                    managerVlanMembership += "[" + vlanNoTxt + "/" + vlanAlias + "]";
                                }
                            }
                        } // For VLAN no.s
                        // After this, rows 0 to portCount are complete except for the PoE cells,
                        // which are filled in the next loop.
                        portInfo[portCount][14] = managerVlanMembership + ";";

                        // Prepare PoE info.
                        for (int x = 1; x <= portPoeCount; x++) {
                            // getPoePortNumber maps the x-th PoE port to its 1-based physical port
                            // number, so the PoE cells go into row poePortNumber-1 of the port
                            // table.
                            int poePortNumber = Switch.getPoePortNumber(articleNumber, x);
                            // POE Mode
                            String poeModeNo = tmp.getUdpData("M", "POLPM" + poePortNumber);
                            // Mode values 0, 1 and 2 give disabled, 802.3af and forced; any other
                            // value leaves cell 7 null, which is written as an empty cell.
                            if (poeModeNo.equals("0"))
                                portInfo[poePortNumber - 1][7] = "disabled" + ";";
                            else if (poeModeNo.equals("1"))
                                portInfo[poePortNumber - 1][7] = "802.3af" + ";";
                            else if (poeModeNo.equals("2"))
                                portInfo[poePortNumber - 1][7] = "forced" + ";";

                            // POE Power
                            portInfo[poePortNumber - 1][8] = Switch.getPortPoePsePower_Settings(tmp, articleNumber, poePortNumber) + ";";

                            // POE Class
                            String poeClassNo = tmp.getUdpData("M", "POLPCM" + poePortNumber);
                            // Class values 0 to 4 get fixed labels; any other value leaves cell 9
                            // empty.
                            if (poeClassNo.equals("0"))
                                portInfo[poePortNumber - 1][9] = "0 (max. 15.4 W)" + ";";
                            else if (poeClassNo.equals("1"))
                                portInfo[poePortNumber - 1][9] = "1 (max. 4.0 W)" + ";";
                            else if (poeClassNo.equals("2"))
                                portInfo[poePortNumber - 1][9] = "2 (max. 7.0 W)" + ";";
                            else if (poeClassNo.equals("3"))
                                portInfo[poePortNumber - 1][9] = "3 (max. 15.4 W)" + ";";
                            else if (poeClassNo.equals("4"))
                                portInfo[poePortNumber - 1][9] = "4 (reserved)" + ";";
                        } // For POE ports.

                        // Write
                        String port_info = "";
                        // Rows are joined in port order with the Manager row last, and each row
                        // ends with a newline; a null cell is written as ";" so every row keeps 15
                        // cells.
                        for (int x = 0; x < portInfo.length; x++) {
                            for (int y = 0; y < portInfo[x].length; y++) {
                                port_info += (portInfo[x][y] != null ? portInfo[x][y] : ";");
                            }
                            port_info += "\n";
                        }
                        out.write(port_info + "\n");
                    } catch (Exception e) {
                        // getMessage can be null for some exceptions, in which case the text
                        // "null" is written.
                        out.write(e.getMessage() + ";\n");
                    }
                } // if selected: write device configuration info.
            } // UDP device.
            else if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                // SNMP desktop layout: plain keys are looked up in the SNMP map, and a missing key
                // gives "unknown"; "^" columns without a branch of their own become empty cells.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_desktop_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(switch_desktop_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(switch_desktop_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 1) {
                                // This type reports no article number through these keys, so a
                                // fixed article string is written for it.
                                device_info += "MS453522M" + ";";
                            } else if (x == 7) {
                                // The "^" is removed to get the DHCP key; a present value of "1"
                                // writes ON, any other value OFF, and a missing key writes
                                // unknown.
                                device_info += tmp.getDeviceHashMapDataSNMP().containsKey(switch_desktop_keys[x].substring(1)) ? tmp.getDeviceHashMapDataSNMP().get(switch_desktop_keys[x].substring(1)).equals("1") ? "ON" + ";" : "OFF" + ";" : "unknown" + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                // A column with no value for this device (inventory string, hardware version,
                                // temperature) is an empty cell, so the cells stay under their headers.
                                device_info += ";";
                            }
                        }

                    }
                }
                // Same row-per-switch output as the other layouts; this type gets no configuration
                // or port-status tables.
                out.write(device_info + "\n");
            } // desktop switch.
            else if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                // Layout for the four expert types: the same lookup rule as the desktop layout,
                // with the article number chosen from the device type and the serial number always
                // unknown.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_expert_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(switch_expert_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(switch_expert_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 1) {
                                String art_no = "unknown";
                                // Maps the numeric device type to a fixed article string; any
                                // value not listed gives unknown.
                                switch (tmp.getDeviceType()) {
                                    case 70:
                                        art_no = "MS651310M";
                                        break;
                                    case 71:
                                        art_no = "MS651220PM-48";
                                        break;
                                    case 72:
                                        art_no = "MS651230M";
                                        break;
                                    case 73:
                                        art_no = "MS655166PM-48";
                                        break;
                                    default:
                                        art_no = "unknown";
                                        break;
                                }
                                device_info += art_no + ";";
                            } else if (x == 2) {
                                // Serial number column: these devices get the fixed text unknown.
                                device_info += "unknown" + ";";
                            } else if (x == 7) {
                                device_info += tmp.getDeviceHashMapDataSNMP().containsKey(switch_expert_keys[x].substring(1)) ? tmp.getDeviceHashMapDataSNMP().get(switch_expert_keys[x].substring(1)).equals("1") ? "ON" + ";" : "OFF" + ";" : "unknown" + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                // Inventory string, hardware version and temperature have no
                                // source for these types, so they become empty cells.
                                device_info += ";";
                            }
                        }

                    }
                }
                // One row per expert switch.
                out.write(device_info + "\n");
            } // expert switch.
            else if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                // Layout for one SNMP switch type with optional port status: every value comes
                // from a DeviceObject getter chosen by key name, and text fields are cleaned with
                // removeForbiddenChars.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_larch_keys[x].startsWith("^")) {
                            if (switch_larch_keys[x].equals("ARTNO"))
                                device_info += tmp.getDeviceArticleNo() + ";";
                            else if (switch_larch_keys[x].equals("SERNO"))
                                device_info += tmp.getDeviceSerialNo() + ";";
                            else if (switch_larch_keys[x].equals("SREV"))
                                device_info += tmp.getDeviceFirmwareVersion() + ";";
                            else if (switch_larch_keys[x].equals("UDS"))
                                device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                            else if (switch_larch_keys[x].equals("CONTACT"))
                                device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                            else if (switch_larch_keys[x].equals("LOCATION"))
                                device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                            else if (switch_larch_keys[x].equals("DHCP"))
                                device_info += tmp.getDeviceDhcpMode() + ";";
                            else if (switch_larch_keys[x].equals("IP"))
                                device_info += tmp.getDeviceAddress() + ";";
                            else if (switch_larch_keys[x].equals("MASK"))
                                device_info += tmp.getDeviceSubnetMask() + ";";
                            else if (switch_larch_keys[x].equals("GATE"))
                                device_info += tmp.getDeviceGatewayAddress() + ";";
                            else if (switch_larch_keys[x].equals("MAC"))
                                device_info += tmp.getDeviceMac() + ";";
                            else if (switch_larch_keys[x].equals("IS"))
                                device_info += removeForbiddenChars(tmp.getDeviceInventoryString()) + ";";
                            else if (switch_larch_keys[x].equals("HWS"))
                                device_info += tmp.getDeviceHardwareVersion() + ";";
                            else if (switch_larch_keys[x].equals("TEMP")) {
                                // Temperature is read from the device's "system_status" XML frame
                                // through XmlHandler; a null result writes unknown.
                                String value = XmlHandler.getXmlHandlerInstance().getValue_stax(tmp, "system_status", XmlHandler.xpath_status_system_temperature);
                                device_info += (value != null ? value : "unknown") + ";";
                            }
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                // The port-status table, when selected, follows directly under this switch's row.
                out.write(device_info + "\n");

                // Builds a table of ethernet interfaces from the polled SNMP map, adding the LLDP
                // neighbour MAC when one is found. Any exception not caught inside is written as a
                // single cell, and the next switch follows.
                if (addPortStatus) {
                    try {
                        out.write("\nPort Status" + add_separators + "\n");
                        out.write("Index;Description;Admin status;Oper status;Last change;LLDP Neighbour MAC\n");
                        // Keyed by the integer interface index, so rows can later be sorted by
                        // number rather than as text.
                        HashMap<Integer, String[]> portInfo = new HashMap<>();
                        if (tmp.getDeviceHashMapDataSNMP() != null) {
                            // Get all OIDs to find ports with type 6 (ethernetCsmacd).
                            Iterator<String> keysIterator = tmp.getDeviceHashMapDataSNMP().keySet().iterator();
                            // Walks every polled key and uses the interface index column entries
                            // as the list of interfaces.
                            while (keysIterator.hasNext()) {
                                String oid = keysIterator.next();
                                // Port interface index.
                                if (oid.startsWith(".1.3.6.1.2.1.2.2.1.1.")) {
                                    try {
                                        // Strips the column prefix to leave the interface index.
                                        // Example: ".1.3.6.1.2.1.2.2.1.1.5" becomes "5", and the
                                        // other columns of that interface are then read by
                                        // appending "5" to their own prefixes.
                                        String ifIndex = oid.replaceAll(".1.3.6.1.2.1.2.2.1.1.", "");
                                        // A suffix that is not an integer throws, is logged by the
                                        // catch below, and that entry is skipped.
                                        int ifIndexInt = Integer.parseInt(ifIndex);
                                        // Port interface type.
                                        if (tmp.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.3." + ifIndex) && tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.3." + ifIndex).equals("6")) {
                                            // Six cells matching the table header; data[5] stays
                                            // null when no LLDP neighbour is found and is then
                                            // written as ";".
                                            String[] data = new String[6];
                                            data[0] = ifIndex + ";";
                                            // Port interface description.
                                            data[1] = SelvevioMibDataResolver.rfcMibDataResolver((tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.2." + ifIndex)), ".1.3.6.1.2.1.2.2.1.2." + ifIndex) + ";";
                                            // Port interface admin status.
                                            data[2] = SelvevioMibDataResolver.rfcMibDataResolver((tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.7." + ifIndex)), ".1.3.6.1.2.1.2.2.1.7." + ifIndex) + ";";
                                            // Port interface operational status.
                                            data[3] = SelvevioMibDataResolver.rfcMibDataResolver((tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8." + ifIndex)), ".1.3.6.1.2.1.2.2.1.8." + ifIndex) + ";";
                                            // Port interface last change.
                                            data[4] = SelvevioMibDataResolver.rfcMibDataResolver((tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.9." + ifIndex)), ".1.3.6.1.2.1.2.2.1.9." + ifIndex) + ";";
                                            // Port interface connected device MAC.
                                            Iterator<String> keysIteratorLldp = tmp.getDeviceHashMapDataSNMP().keySet().iterator();
                                            // A full second scan of all keys for each listed
                                            // interface; the cost grows with interfaces times
                                            // polled keys.
                                            while (keysIteratorLldp.hasNext()) {
                                                String oidLldp = keysIteratorLldp.next();
                                                if (oidLldp.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")) {
                                                    try {
                                                        // The LLDP remote index is expected to have three
                                                        // dot-separated parts, with the middle part taken as
                                                        // the local port number. Example: index "0.3.1"
                                                        // gives port "3", which matches interface index "3".
                                                        // Any other part count leaves the port empty, so
                                                        // nothing matches.
                                                        String index = oidLldp.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
                                                        String localPortNum = "";
                                                        if (index.split("\\.").length == 3)
                                                            localPortNum = index.split("\\.")[1];
                                                        // The first matching remote entry wins, and break
                                                        // stops the scan, so later neighbours on the same
                                                        // port are not shown.
                                                        if (localPortNum.equals(ifIndex)) {
                                                            data[5] = tmp.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.5." + index);
                                                            break;
                                                        }
                                                    } catch (Exception ex) {
                                                        NmpLogManager.getLogManager().debugLog(ex);
                                                    }
                                                } // For LLDP rMibs.
                                            } // While LLDP rMibs.
                                            // A duplicate index would replace the earlier row, but
                                            // each index appears once as a key suffix.
                                            portInfo.put(ifIndexInt, data);
                                        }
                                    } catch (Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                            } // While iterator has next for all polled SNMP data.
                        } // if SNMP poll data is not null

                        String port_info = "";
                        Object[] indexes = portInfo.keySet().toArray();
                        // The keys are Integer objects, so Arrays.sort orders them numerically: 2
                        // before 10.
                        Arrays.sort(indexes);
                        for (Object object : indexes) {
                            String[] data = portInfo.get(object);
                            // Cells already end with ";", except the neighbour MAC, which is
                            // written bare when present.
                            for (int y = 0; y < data.length; y++) {
                                port_info += (data[y] != null ? data[y] : ";");
                            }
                            port_info += "\n";
                        }
                        out.write(port_info + "\n");
                    } catch (Exception e) {
                        // As with the configuration block, an error writes its message as one
                        // cell.
                        out.write(e.getMessage() + ";\n");
                    }
                } // if selected: write different port status info.
            } else if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmp.getDeviceUdpDataMap() != null && tmp.getDeviceXmlDataMap() != null) {
                // Write found info.
                String device_info = "";
                // XML switch layout: needs both the UDP and the XML data maps; a switch of this
                // type missing either map is written by the generic getter branch.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_xml_keys[x].startsWith("^")) {
                            if (switch_xml_keys[x].equals("ARTNO"))
                                device_info += tmp.getDeviceArticleNo() + ";";
                            else if (switch_xml_keys[x].equals("SERNO"))
                                device_info += tmp.getDeviceSerialNo() + ";";
                            else if (switch_xml_keys[x].equals("SREV"))
                                device_info += tmp.getDeviceFirmwareVersion() + ";";
                            else if (switch_xml_keys[x].equals("UDS"))
                                device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                            else if (switch_xml_keys[x].equals("CONTACT"))
                                device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                            else if (switch_xml_keys[x].equals("LOCATION"))
                                device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                            else if (switch_xml_keys[x].equals("DHCP"))
                                device_info += tmp.getDeviceDhcpMode() + ";";
                            else if (switch_xml_keys[x].equals("IP"))
                                device_info += tmp.getDeviceAddress() + ";";
                            else if (switch_xml_keys[x].equals("MASK"))
                                device_info += tmp.getDeviceSubnetMask() + ";";
                            else if (switch_xml_keys[x].equals("GATE"))
                                device_info += tmp.getDeviceGatewayAddress() + ";";
                            else if (switch_xml_keys[x].equals("MAC"))
                                device_info += tmp.getDeviceMac() + ";";
                            else if (switch_xml_keys[x].equals("IS"))
                                device_info += removeForbiddenChars(tmp.getDeviceInventoryString()) + ";";
                            else if (switch_xml_keys[x].equals("HWS")) {
                                device_info += tmp.getDeviceHardwareVersion() + ";";
                            } else if (switch_xml_keys[x].equals("TEMP")) {
                                // Same XML temperature lookup as the earlier getter layout, with
                                // unknown on null.
                                String value = XmlHandler.getXmlHandlerInstance().getValue_stax(tmp, "system_status", XmlHandler.xpath_status_system_temperature);
                                device_info += (value != null ? value : "unknown") + ";";
                            }
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            } else if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 && tmp.getDeviceJsonDataMap() != null) {
                // JSON switch layout: needs the JSON map, and temperature comes from
                // getDeviceTemperature rather than an XML lookup.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_jsonAPi_keys[x].startsWith("^")) {
                            if (switch_jsonAPi_keys[x].equals("ARTNO"))
                                device_info += tmp.getDeviceArticleNo() + ";";
                            else if (switch_jsonAPi_keys[x].equals("SERNO"))
                                device_info += tmp.getDeviceSerialNo() + ";";
                            else if (switch_jsonAPi_keys[x].equals("SREV"))
                                device_info += tmp.getDeviceFirmwareVersion() + ";";
                            else if (switch_jsonAPi_keys[x].equals("UDS"))
                                device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("CONTACT"))
                                device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("LOCATION"))
                                device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("DHCP"))
                                device_info += tmp.getDeviceDhcpMode() + ";";
                            else if (switch_jsonAPi_keys[x].equals("IP"))
                                device_info += tmp.getDeviceAddress() + ";";
                            else if (switch_jsonAPi_keys[x].equals("MASK"))
                                device_info += tmp.getDeviceSubnetMask() + ";";
                            else if (switch_jsonAPi_keys[x].equals("GATE"))
                                device_info += tmp.getDeviceGatewayAddress() + ";";
                            else if (switch_jsonAPi_keys[x].equals("MAC"))
                                device_info += tmp.getDeviceMac() + ";";
                            else if (switch_jsonAPi_keys[x].equals("IS"))
                                device_info += removeForbiddenChars(tmp.getDeviceInventoryString()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("HWS")) {
                                device_info += tmp.getDeviceHardwareVersion() + ";";
                            } else if (switch_jsonAPi_keys[x].equals("TEMP")) {
                                device_info += tmp.getDeviceTemperature() + ";";
                            }
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            } // Switch is XML/JSON-API-switch.
            else if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s && tmp.getDeviceJsonDataMap() != null) {
                // Same as the previous JSON layout for the second JSON switch type.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_jsonAPi_keys[x].startsWith("^")) {
                            if (switch_jsonAPi_keys[x].equals("ARTNO"))
                                device_info += tmp.getDeviceArticleNo() + ";";
                            else if (switch_jsonAPi_keys[x].equals("SERNO"))
                                device_info += tmp.getDeviceSerialNo() + ";";
                            else if (switch_jsonAPi_keys[x].equals("SREV"))
                                device_info += tmp.getDeviceFirmwareVersion() + ";";
                            else if (switch_jsonAPi_keys[x].equals("UDS"))
                                device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("CONTACT"))
                                device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("LOCATION"))
                                device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("DHCP"))
                                device_info += tmp.getDeviceDhcpMode() + ";";
                            else if (switch_jsonAPi_keys[x].equals("IP"))
                                device_info += tmp.getDeviceAddress() + ";";
                            else if (switch_jsonAPi_keys[x].equals("MASK"))
                                device_info += tmp.getDeviceSubnetMask() + ";";
                            else if (switch_jsonAPi_keys[x].equals("GATE"))
                                device_info += tmp.getDeviceGatewayAddress() + ";";
                            else if (switch_jsonAPi_keys[x].equals("MAC"))
                                device_info += tmp.getDeviceMac() + ";";
                            else if (switch_jsonAPi_keys[x].equals("IS"))
                                device_info += removeForbiddenChars(tmp.getDeviceInventoryString()) + ";";
                            else if (switch_jsonAPi_keys[x].equals("HWS")) {
                                device_info += tmp.getDeviceHardwareVersion() + ";";
                            } else if (switch_jsonAPi_keys[x].equals("TEMP")) {
                                device_info += tmp.getDeviceTemperature() + ";";
                            }
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            }
            // If nothing hits, it's an SNMP switch with RFC/vendor MIBs.
            else {
                // Fallback for every other selected switch type, and for the typed switches whose
                // data checks above failed. tmp is not null here, because the list holds only
                // non-null devices.
                String device_info = "";
                // Write found info.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!switch_keys[x].startsWith("^")) {
                            if (switch_keys[x].equals("ARTNO"))
                                device_info += tmp.getDeviceArticleNo() + ";";
                            else if (switch_keys[x].equals("SERNO"))
                                device_info += tmp.getDeviceSerialNo() + ";";
                            else if (switch_keys[x].equals("SREV"))
                                device_info += tmp.getDeviceFirmwareVersion() + ";";
                            else if (switch_keys[x].equals("UDS"))
                                device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                            else if (switch_keys[x].equals("CONTACT"))
                                device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                            else if (switch_keys[x].equals("LOCATION"))
                                device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                            else if (switch_keys[x].equals("DHCP"))
                                device_info += tmp.getDeviceDhcpMode() + ";";
                            else if (switch_keys[x].equals("IP"))
                                device_info += tmp.getDeviceAddress() + ";";
                            else if (switch_keys[x].equals("MASK"))
                                device_info += tmp.getDeviceSubnetMask() + ";";
                            else if (switch_keys[x].equals("GATE"))
                                device_info += tmp.getDeviceGatewayAddress() + ";";
                            else if (switch_keys[x].equals("MAC"))
                                device_info += tmp.getDeviceMac() + ";";
                            else if (switch_keys[x].equals("IS"))
                                device_info += removeForbiddenChars(tmp.getDeviceInventoryString()) + ";";
                            else if (switch_keys[x].equals("HWS")) {
                                device_info += tmp.getDeviceHardwareVersion() + ";";
                            } else if (switch_keys[x].equals("TEMP")) {
                                device_info += tmp.getDeviceTemperature() + ";";
                            }
                        } else {
                            if (x == 0) {
                                device_info += tmp.getDeviceGroupChain(false) + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            } // Generic SNMP switch.
        } // Write each switch info.

        // Two blank lines separate this section from the next.
        out.write("\n\n");
    }

    /**
     * Writes the modular-system section: for each classic chassis, an agent row, a module list and
     * SFPs; for each 10G chassis, an agent row, inventory lines and per-slot lines. Other or
     * data-less devices in the list write nothing.
     */
    private void writeModularInventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> modular_list, String info_header, String add_separators) throws IOException {

        // Classic chassis layout: plain keys are looked up in the SNMP map, and a missing key
        // writes unknown.
        String[] modular_ms_keys = {"^GROUP", "agentArtNo.0", "agentSerNo.0", "agentVersion.0", "agentDescription.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", "^DHCP", "^IP", "MASK", "GATE", ".1.3.6.1.2.1.2.2.1.6.2", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        // 10G chassis layout: many keys are built from Modular10GSystemAdditionlActions.entOid, so
        // they match only if the poller stored the values under the same OIDs.
        String[] modular_10g_keys = {"^GROUP", "^agentArtNo.0", "^agentSerNo.0", "^agentVersion.0", ".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", "^.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.1.3.0", ".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.1.2.0", ".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.1.4.0", "^GATE", ".1.3.6.1.2.1.2.2.1.6.2", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};

        String devices_type = Versionization.getBrandingData("company") + " Modular systems";
        // No newline here; each device section starts with "\n\n", so the title row ends there.
        out.write(devices_type + add_separators);

        for (int i = 0; i < modular_list.size(); i++) {
            DeviceObject tmp = modular_list.get(i);
            //// Classic modular systems ////
            if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_2 || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_3 || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_28) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Each chassis gets its own subtitle and header row, so the header repeats per
                // device in this section.
                out.write("\n\nSNMP Agent info (access platform)" + add_separators + "\n" + info_header + "\n");
                // Write found info.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!modular_ms_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(modular_ms_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(modular_ms_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 7) {
                                // Classic chassis always show OFF in the DHCP column, and the IP
                                // column uses the device's address instead of a polled value.
                                device_info += "OFF" + ";";
                            } else if (x == 8) {
                                device_info += tmp.getDeviceAddress() + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }
                    }

                }
                // The blank line after the agent row separates it from the module list.
                out.write(device_info + "\n\n");

                // Modules
                out.write("Modules:" + add_separators + "\nSlot no.;Article no.;Serial no.\n");
                // The loop runs over slot indexes 1 up to the numeric device-type value, reading
                // "artNo.j" and "serNo.j" for each.
                for (int j = 1; j <= tmp.getDeviceType(); j++) {
                    // A slot is listed only when it has an article number other than "unknown" and
                    // a serial number; empty slots are skipped.
                    if (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().get("artNo." + j) != null && !tmp.getDeviceHashMapDataSNMP().get("artNo." + j).equals("unknown") && tmp.getDeviceHashMapDataSNMP().get("serNo." + j) != null) {
                        String module = j + ";";
                        module += tmp.getDeviceHashMapDataSNMP().get("artNo." + j);
                        module += ";" + tmp.getDeviceHashMapDataSNMP().get("serNo." + j);
                        out.write(module + "\n");
                    }
                }

                // SFPs
                if (tmp.getDeviceHashMapDataSNMP().containsKey("extPortSlotId.1")) {
                    // SFPs are looked for only when extPortSlotId.1 exists; indexes 1 through 112
                    // are scanned, and an index is kept when it has an article number.
                    ArrayList<String> indexList = new ArrayList<>();
                    for (int ii = 1; ii <= 112; ii++) {
                        if (tmp.getDeviceHashMapDataSNMP().get("extPortArticleNumber." + ii) != null)
                            indexList.add(ii + "");
                    }

                    if (indexList.size() > 0) {
                        out.write("\nSFPs:" + add_separators + "\nSlot no.;Article no.;Serial no.\n");
                        for (int j = 0; j < indexList.size(); j++) {
                            // Slot, article and serial number each fall back to unknown on their
                            // own, so one missing value does not hide the rest of the row.
                            String sfpStr = tmp.getDeviceHashMapDataSNMP().containsKey("extPortSlotId." + indexList.get(j)) ? tmp.getDeviceHashMapDataSNMP().get("extPortSlotId." + indexList.get(j)) : "unknown";
                            sfpStr += ";" + (tmp.getDeviceHashMapDataSNMP().containsKey("extPortArticleNumber." + indexList.get(j)) ? tmp.getDeviceHashMapDataSNMP().get("extPortArticleNumber." + indexList.get(j)) : "unknown");
                            sfpStr += ";" + (tmp.getDeviceHashMapDataSNMP().containsKey("extPortSerialNumber." + indexList.get(j)) ? tmp.getDeviceHashMapDataSNMP().get("extPortSerialNumber." + indexList.get(j)) : "unknown");
                            out.write(sfpStr + "\n");
                        }
                    }
                }
            }
            //// 10G modular systems ////
            else if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU) && tmp.getDeviceHashMapDataSNMP() != null) {
                // 10G chassis get their own subtitle and header per device, like the classic
                // chassis.
                out.write("\n\nSNMP Agent info (10G platform)" + add_separators + "\n" + info_header + "\n");
                // Write found info.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!modular_10g_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(modular_10g_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(modular_10g_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 1) {
                                // The article column gets a fixed agent article string, while
                                // serial and firmware are written empty.
                                device_info += "MS430520M" + ";";
                            } else if (x == 2) {
                                device_info += ";";
                            } else if (x == 3) {
                                device_info += ";";
                            } else if (x == 7) {
                                // Here the DHCP column reads ON only for the value "2", unlike the
                                // "1" used by the switch and converter layouts; a missing key
                                // writes unknown.
                                device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(modular_10g_keys[x].substring(1)) ? tmp.getDeviceHashMapDataSNMP().get(modular_10g_keys[x].substring(1)).equals("2") ? "ON" : "OFF" : "unknown") + ";";
                            } else if (x == 10) {
                                device_info += ";";
                            } else if (x == 12) {
                                device_info += ";";
                            } else if (x == 13) {
                                device_info += ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }
                    }

                }
                out.write(device_info + "\n\n");

                // Modules
                out.write("Modules:" + add_separators + "\n");
                // Chassis
                if (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0")) {
                    // The chassis inventory text goes through a chain of name substitutions, each
                    // run on the result of the one before, so reordering them can change the
                    // output. Newlines are removed so the inventory stays on one line of the file.
                    String hwInv = tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0").replaceAll("pmmc", "MS430580M").replaceAll("msXTP2G53R", "MS430580M").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("pm1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTPagent", "MS430520M").replaceAll("msXTPchassis", "MS430500M").replaceAll("msXTPfan", "MS430525").replaceAll("msXTP6chassis", "MS430502M").replaceAll("msXTP6fan", "MS430526").replaceAll("ekinops", "ACMENET").replaceAll("Ekinops", "ACMENET").replaceAll("EKINOPS", "ACMENET").replace("\n", "");
                    out.write(hwInv + "\n");
                }
                if (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0")) {
                    // Same substitutions for the software inventory value.
                    String swInv = tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0").replaceAll("pmmc", "MS430580M").replaceAll("msXTP2G53R", "MS430580M").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("pm1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTPagent", "MS430520M").replaceAll("msXTPchassis", "MS430500M").replaceAll("msXTPfan", "MS430525").replaceAll("msXTP6chassis", "MS430502M").replaceAll("msXTP6fan", "MS430526").replaceAll("ekinops", "ACMENET").replaceAll("Ekinops", "ACMENET").replaceAll("EKINOPS", "ACMENET").replace("\n", "");
                    out.write(swInv + "\n");
                }
                if (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.9.0")) {
                    // Same substitutions for the fan inventory value.
                    String fanInv = tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.9.0").replaceAll("pmmc", "MS430580M").replaceAll("msXTP2G53R", "MS430580M").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("pm1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTPagent", "MS430520M").replaceAll("msXTPchassis", "MS430500M").replaceAll("msXTPfan", "MS430525").replaceAll("msXTP6chassis", "MS430502M").replaceAll("msXTP6fan", "MS430526").replaceAll("ekinops", "ACMENET").replaceAll("Ekinops", "ACMENET").replaceAll("EKINOPS", "ACMENET").replace("\n", "");
                    out.write(fanInv + "\n");
                }
                if (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.8.0")) {
                    // Same substitutions for the backplane inventory value.
                    String backplaneInv = tmp.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.8.0").replaceAll("pmmc", "MS430580M").replaceAll("msXTP2G53R", "MS430580M").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("pm1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTPagent", "MS430520M").replaceAll("msXTPchassis", "MS430500M").replaceAll("msXTPfan", "MS430525").replaceAll("msXTP6chassis", "MS430502M").replaceAll("msXTP6fan", "MS430526").replaceAll("ekinops", "ACMENET").replaceAll("Ekinops", "ACMENET").replaceAll("EKINOPS", "ACMENET").replace("\n", "");
                    out.write(backplaneInv + "\n");
                }

                out.write("\n\n");

                //// Slots ////
                int slots = 20;
                // Slot count by chassis type: 6, 8 or 20, with 20 also used for any other type in
                // this branch.
                if (tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL)
                    slots = 6;
                else if (tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT)
                    slots = 8;
                else if (tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || tmp.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)
                    slots = 20;
                // Slots are scanned from 2 up to the slot count; slot 1 is never listed here.
                for (int x = 2; x <= slots; x++) {
                    // Each branch checks one module OID family under the "slotN_" key prefix, and
                    // the first family found wins. Most branches write "Slot no N", the name value
                    // and a second value, each on its own line, with their name substitutions.
                    if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.7.4.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.7.4.0").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.7.5.0").replaceAll("PM1001RR", "MS430550M").replaceAll("msXTP10GRR", "MS430550M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.7.3.0").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.7.5.0").replaceAll("PM1001RR", "MS430550M").replaceAll("msXTP10GRR", "MS430550M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.7.3.0").replaceAll("pm1001rr", "MS430550M").replaceAll("msXTP10GRR", "MS430550M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.7.5.0").replaceAll("PM1001RR", "MS430550M").replaceAll("msXTP10GRR", "MS430550M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.7.4.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.7.4.0").replaceAll("pmmc", "MS430580M").replaceAll("msXTP2G53R", "MS430580M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.7.5.0").replaceAll("PMMC", "MS430580M").replaceAll("msXTP2G53R", "MS430580M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.7.3.0").replaceAll("pm253r", "MS430605M").replaceAll("msXTP2G5TDM3", "MS430605M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.7.5.0").replaceAll("PM253R", "MS430605M").replaceAll("msXTP2G5TDM3", "MS430605M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.7.3.0").replaceAll("pm1004", "MS430650M").replaceAll("msXTP10GTDM4", "MS430650M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.7.5.0").replaceAll("PM1004", "MS430650M").replaceAll("msXTP10GTDM4", "MS430650M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.7.3.0").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTP10GD", "MS430624MT").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.7.5.0").replaceAll("PM1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.7.3.0").replaceAll("pm1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M").replaceAll("msXTP10GD", "MS430624MT").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.7.5.0").replaceAll("PM1008", "MS430624M").replaceAll("msXTP10GTDM8", "MS430624M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.7.3.0")) {
                        // These families are written as stored, without name substitutions.
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.7.3.0") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.7.5.0") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.7.3.0") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.7.5.0") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.7.3.0").replaceAll("pm1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.7.5.0").replaceAll("PM1005", "MS430674M").replaceAll("msXTP10GTDM5", "MS430674M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.7.3.0").replaceAll("pm404", "MS430584M").replaceAll("msXTP4G43R", "MS430584M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.7.5.0").replaceAll("PM404", "MS430584M").replaceAll("msXTP4G43R", "MS430584M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.7.3.0").replaceAll("pm1604", "MS430558M").replaceAll("msXTP16G43R", "MS430558M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.7.5.0").replaceAll("PM1604", "MS430558M").replaceAll("msXTP16G43R", "MS430558M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.7.3.0")) {
                        // This family writes only the name line, with no second value.
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.7.3.0") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".9.7.3.0")) {
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".9.7.3.0").replaceAll("pm404", "MS430584M").replaceAll("msXTP4G43R", "MS430584M").replaceAll("OTX", "FFI") + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".9.7.5.0").replaceAll("PM404", "MS430584M").replaceAll("msXTP4G43R", "MS430584M") + "\n");
                    } else if (tmp.getDeviceHashMapDataSNMP().containsKey("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".20.1.1.0")) {
                        // This family writes one value under its own OID, with only the OTX
                        // substitution.
                        out.write("Slot no " + x + "\n" + tmp.getDeviceHashMapDataSNMP().get("slot" + x + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".20.1.1.0").replaceAll("OTX", "FFI") + "\n");
                    }
                } // For slots.
            } //else if 10G device.
        } // For devices.
        // Two blank lines end the modular section.
        out.write("\n\n");
    }

    /**
     * Writes the converter section with a single header row, then one row per old SNMP, new SNMP
     * or UDP converter; a converter without the data its layout needs writes no row.
     */
    private void writeConverterInventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> converter_list,
                                         String info_header, String add_separators) throws IOException {

        // Old SNMP converters read article and serial numbers at index .1 and take the name,
        // contact and location from standard system OIDs.
        String[] converter_old_keys = {"^GROUP", "deviceArtNo.1", "deviceSerNo.1", "agentVersion.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", "^agentIpMode.0", "^IP", "agentSubnetMask.0", "agentGateway.0", ".1.3.6.1.2.1.2.2.1.6.2", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        // New SNMP converters read every value at index .0, and those values go through
        // ConverterMibDataResolver before being written.
        String[] converter_new_keys = {"^GROUP", "deviceArtNo.0", "deviceSerNo.0", "agentFirmware.0", "deviceName.0", "deviceContact.0", "deviceLocation.0", "^agentIpMode.0", "agentIpAddress.0", "agentSubnetMask.0", "agentGateway.0", "agentMacAddress.0", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        // UDP converters read plain keys from frame "C0".
        String[] converter_udp_keys = {"^GROUP", "ARTNO", "SERNO", "SREV", "NAME", "CONTACT", "LOCATION", "^DHCP", "IP", "MASK", "GATE", "MAC", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};

        String devices_type = Versionization.getBrandingData("company") + " Multiport converters";
        // Unlike the modular sections, the header is written once for the whole converter section.
        out.write(devices_type + add_separators + "\n\n" + info_header + "\n");
        for (int i = 0; i < converter_list.size(); i++) {
            DeviceObject tmp = converter_list.get(i);
            // Old converters need the SNMP map.
            if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!converter_old_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(converter_old_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(converter_old_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 7) {
                                // Old converters always show OFF for DHCP, and the IP column uses
                                // the device address.
                                device_info += "OFF" + ";";
                            } else if (x == 8) {
                                device_info += tmp.getDeviceAddress() + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }
                    }

                }
                out.write(device_info + "\n");
            } // Old converters.
            else if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!converter_new_keys[x].startsWith("^")) {
                            // The raw SNMP value and its key go through the converter resolver,
                            // and the result is then cleaned; a missing key writes unknown.
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(converter_new_keys[x]) ? removeForbiddenChars(ConverterMibDataResolver.multiPortConverterDataResolver(tmp.getDeviceHashMapDataSNMP().get(converter_new_keys[x]), converter_new_keys[x].toString())) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 7) {
                                // New converters read the DHCP mode: "1" writes ON, other values
                                // OFF, a missing key unknown.
                                device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(converter_new_keys[x].substring(1)) ? tmp.getDeviceHashMapDataSNMP().get(converter_new_keys[x].substring(1)).equals("1") ? "ON" : "OFF" : "unknown") + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            } // New converters.
            else if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW || tmp.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) && tmp.checkDeviceUdpDataFrame("C0")) {
                // Write found info.
                String device_info = "";
                // UDP converters need frame "C0"; all plain values are cleaned with
                // removeForbiddenChars.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!converter_udp_keys[x].startsWith("^")) {
                            device_info += removeForbiddenChars(tmp.getUdpData("C0", converter_udp_keys[x])) + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 7) {
                                // DHCP from frame "C0": "1" writes ON, anything else OFF.
                                device_info += tmp.getUdpData("C0", converter_udp_keys[x].substring(1)).equals("1") ? "ON" + ";" : "OFF" + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }

                    }
                }
                out.write(device_info + "\n");
            } // UDP converters
        } // Write each converter info.
        // Two blank lines end the converter section.
        out.write("\n\n");
    }

    /**
     * Writes the CWDM section with one header row and one row per device.
     */
    private void writeCwdmInventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> cwdm_list,
                                    String info_header, String add_separators) throws IOException {

        // Several keys are full OIDs under a fixed enterprise prefix; plain keys are looked up in
        // the SNMP map as for the other SNMP layouts.
        String[] cwdm_keys = {"^GROUP", "deviceArtNo.1", "deviceSerNo.1", "agentFirmware.0", ".1.3.6.1.4.1.3181.3.10.1.4.0", ".1.3.6.1.4.1.3181.3.10.1.7.0", ".1.3.6.1.4.1.3181.3.10.1.6.0", "^agentIpMode.0", "^IP", "agentSubnetMask.0", "agentGateway.0", ".1.3.6.1.2.1.2.2.1.6.2", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};

        String devices_type = Versionization.getBrandingData("company") + " Compact CWDM systems";
        out.write(devices_type + add_separators + "\n\n" + info_header + "\n");
        // There is no type check here. A device without an SNMP data map writes unknown in its
        // SNMP columns.
        for (int i = 0; i < cwdm_list.size(); i++) {
            DeviceObject tmp = cwdm_list.get(i);
            // Write found info.
            String device_info = "";
            for (int x = 0; x < info.length; x++) {
                if (info[x]) {
                    if (!cwdm_keys[x].startsWith("^")) {
                        device_info += (tmp.getDeviceHashMapDataSNMP() != null && tmp.getDeviceHashMapDataSNMP().containsKey(cwdm_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(cwdm_keys[x])) : "unknown") + ";";
                    } else {
                        if (x == 0) {
                            device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                        } else if (x == 7) {
                            // DHCP is always written as OFF, and the IP column uses the device
                            // address.
                            device_info += "OFF" + ";";
                        } else if (x == 8) {
                            device_info += tmp.getDeviceAddress() + ";";
                        } else if (x == 14) {
                            device_info += tmp.lastPollTime + ";";
                        } else if (x == 15) {
                            device_info += tmp.lastResponseTime + ";";
                        } else if (x == 16) {
                            device_info += tmp.getDeviceUptime() + ";";
                        } else {
                            device_info += ";";
                        }
                    }
                }

            }
            // One row per device, even when every SNMP cell is unknown.
            out.write(device_info + "\n");
        } // Write each CWDM system info.
        // Two blank lines end the CWDM section.
        out.write("\n\n");
    }

    /**
     * Writes the mux section with one header row and one row per IP or TDM mux that has an SNMP
     * map; the two kinds differ only in their serial and firmware keys.
     */
    private void writeMuxInventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> mux_list, String info_header, String add_separators) throws IOException {

        // ARTNO, DHCP, MASK, GATE and MAC are plain keys, so they are looked up in the SNMP map by
        // those names and write unknown when that map lacks them.
        String[] mux_ip_keys = {"^GROUP", "ARTNO", "unitSerialNumber.0", "unitSoftwareRevision.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", "DHCP", "^IP", "MASK", "GATE", "MAC", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};
        String[] mux_tdm_keys = {"^GROUP", "ARTNO", "gtdmDeviceSerialNumber.0", "gtdmDeviceSoftwareRevision.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", "DHCP", "^IP", "MASK", "GATE", "MAC", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};

        String devices_type = Versionization.getBrandingData("company") + " IP MUX/TDM MUX systems";
        out.write(devices_type + add_separators + "\n\n" + info_header + "\n");
        for (int i = 0; i < mux_list.size(); i++) {
            DeviceObject tmp = mux_list.get(i);
            // IP Mux.
            if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || tmp.getDeviceType() == DeviceTypeAndStatus.IP_MUX_4) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                // IP muxes: plain keys from the SNMP map, IP from the device address, and empty
                // cells for the other "^" columns.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!mux_ip_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(mux_ip_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(mux_ip_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 8) {
                                device_info += tmp.getDeviceAddress() + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }
                    }

                }
                out.write(device_info + "\n");
            } else if (tmp != null && (tmp.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || tmp.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || tmp.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) && tmp.getDeviceHashMapDataSNMP() != null) {
                // Write found info.
                String device_info = "";
                // TDM muxes use the same column rules as IP muxes.
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        if (!mux_tdm_keys[x].startsWith("^")) {
                            device_info += (tmp.getDeviceHashMapDataSNMP().containsKey(mux_tdm_keys[x]) ? removeForbiddenChars(tmp.getDeviceHashMapDataSNMP().get(mux_tdm_keys[x])) : "unknown") + ";";
                        } else {
                            if (x == 0) {
                                device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                            } else if (x == 8) {
                                device_info += tmp.getDeviceAddress() + ";";
                            } else if (x == 14) {
                                device_info += tmp.lastPollTime + ";";
                            } else if (x == 15) {
                                device_info += tmp.lastResponseTime + ";";
                            } else if (x == 16) {
                                device_info += tmp.getDeviceUptime() + ";";
                            } else {
                                device_info += ";";
                            }
                        }
                    }

                }
                // A mux without an SNMP map writes no row.
                out.write(device_info + "\n");
            }
        } // Write each MUX info.
        // Two blank lines end the mux section.
        out.write("\n\n");
    }

    /**
     * Writes the LMMP platform section: for each device with LMMP data, an agent row, a module
     * table per node and unit, and an SFP table from the device's XML "sfp_status" frame.
     */
    private void writeMSP1000Inventory(BufferedWriter out, boolean[] info, ArrayList<DeviceObject> msp1000_list, String info_header, String add_separators) throws IOException {

        // Every entry carries "^", so no value here is a map lookup; the strings only pick which
        // getter fills each column.
        String[] msp1000_keys = {"^GROUP", "^agentArtNo.0", "^agentSerNo.0", "^agentVersion.0", "^agentDescription.0", "^sysContact", "^syslocation", "^DHCP", "^IP", "^MASK", "^GATE", "^MAC", "^", "^", "^LAST_POLL", "^LAST_RESPONSE", "^UPTIME", "^"};

        String devices_type = Versionization.getBrandingData("company") + " MSP 1000 Platform";
        // Title row without a newline; each device part starts with "\n\n".
        out.write(devices_type + add_separators);
        for (int i = 0; i < msp1000_list.size(); i++) {
            DeviceObject tmp = msp1000_list.get(i);
            // Write common info.
            if (tmp != null && tmp.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && tmp.getTeraMileDeviceData() != null) {
                // Devices without the nested LMMP data map are skipped entirely, including their
                // SFP table.
                out.write("\n\nManagement Agent info" + add_separators + "\n" + info_header + "\n");
                // Write found info.
                String device_info = "";
                for (int x = 0; x < info.length; x++) {
                    if (info[x]) {
                        // Index 0 writes the group chain; other columns match the key string to a
                        // getter, indexes 14 to 16 write poll, response and uptime, and the rest,
                        // such as 12, 13 and 17, become empty cells.
                        if (x == 0) {
                            device_info += removeForbiddenChars(tmp.getDeviceGroupChain(false)) + ";";
                        } else if (msp1000_keys[x].equals("^agentArtNo.0")) {
                            device_info += tmp.getDeviceArticleNo() + ";";
                        } else if (msp1000_keys[x].equals("^agentSerNo.0")) {
                            device_info += tmp.getDeviceSerialNo() + ";";
                        } else if (msp1000_keys[x].equals("^agentVersion.0")) {
                            device_info += tmp.getDeviceFirmwareVersion() + ";";
                        } else if (msp1000_keys[x].equals("^agentDescription.0")) {
                            device_info += removeForbiddenChars(tmp.getDeviceName()) + ";";
                        } else if (msp1000_keys[x].equals("^sysContact")) {
                            device_info += removeForbiddenChars(tmp.getDeviceContact()) + ";";
                        } else if (msp1000_keys[x].equals("^syslocation")) {
                            device_info += removeForbiddenChars(tmp.getDeviceLocation()) + ";";
                        } else if (msp1000_keys[x].equals("^DHCP")) {
                            device_info += tmp.getDeviceDhcpMode() + ";";
                        } else if (msp1000_keys[x].equals("^IP")) {
                            device_info += tmp.getDeviceAddress() + ";";
                        } else if (msp1000_keys[x].equals("^MASK")) {
                            device_info += tmp.getDeviceSubnetMask() + ";";
                        } else if (msp1000_keys[x].equals("^GATE")) {
                            device_info += tmp.getDeviceGatewayAddress() + ";";
                        } else if (msp1000_keys[x].equals("^MAC")) {
                            device_info += tmp.getDeviceMac() + ";";
                        } else if (x == 14) {
                            device_info += tmp.lastPollTime + ";";
                        } else if (x == 15) {
                            device_info += tmp.lastResponseTime + ";";
                        } else if (x == 16) {
                            device_info += tmp.getDeviceUptime() + ";";
                        } else {
                            device_info += ";";
                        }
                    }
                }
                // A blank line follows the agent row before the module tables.
                out.write(device_info + "\n\n");

                //// Write Modules ////
                if (tmp.getTeraMileDeviceData() != null) {
                    // Nested maps: node ID, then unit ID, then slot ID, then message ID, each
                    // leading to an LmmpMsg. Iteration uses HashMap order, which does not
                    // guarantee sorted IDs.
                    HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> nodes = tmp.getTeraMileDeviceData();
                    if (nodes != null) {
                        Iterator<Integer> nodeIds = nodes.keySet().iterator();
                        while (nodeIds.hasNext()) {
                            int nodeId = nodeIds.next();
                            HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>> units = nodes.get(nodeId);
                            if (units != null) {
                                Iterator<Integer> rackIds = units.keySet().iterator();
                                while (rackIds.hasNext()) {
                                    int unitId = rackIds.next();
                                    // Every unit gets this line, even when its data map is null
                                    // and no module table follows.
                                    out.write("NodeID: " + nodeId + " Unit ID: " + unitId + add_separators + "\n");
                                    HashMap<Integer, HashMap<Integer, LmmpMsg>> unitData = units.get(unitId);
                                    if (unitData != null) {
                                        // Write Modules
                                        out.write("Modules:" + add_separators + "\nSlot no.;Module type;Serial no.;Firmware version;Firmware date" + "\n");
                                        // The key array is taken before the loop and slots are
                                        // written in the map's iteration order, not sorted by slot
                                        // number.
                                        Object[] slotsKeySet = unitData.keySet().toArray();
                                        for (Object slotId : slotsKeySet) {
                                            HashMap<Integer, LmmpMsg> slotData = unitData.get(slotId);
                                            int moduleType = -1;
                                            // A slot is listed only when its message map has the
                                            // key -1; other slots are skipped.
                                            if (slotData != null && slotData.containsKey(-1)) {
                                                int slotNo = (Integer) slotId;
                                                String moduleTypeStr = "";
                                                String serialNo = "";
                                                String firmwareVersion = "";
                                                String firmwareDate = "";

                                                // Message 26 gives the module type from a byte
                                                // field, and Lmmp.resolveModuleName turns it into a
                                                // name; without it the type cell is empty.
                                                if (slotData.containsKey(26) == true) {
                                                    moduleType = slotData.get(26).getBit8At(1);
                                                    moduleTypeStr = Lmmp.resolveModuleName(moduleType, true);
                                                }
                                                // Message 3 gives the serial number, firmware
                                                // version string and firmware date from fixed
                                                // positions; without it those three cells are empty.
                                                if (slotData.containsKey(3) == true) {
                                                    LmmpMsg msg = slotData.get(3);
                                                    serialNo = String.valueOf(msg.getBit32At(4));
                                                    firmwareVersion = msg.getStringAt(106, 24);
                                                    // The date is two BCD values and a year joined with
                                                    // dots.
                                                    firmwareDate = String.valueOf(msg.getBCDValueAt(99)) + "." + String.valueOf(msg.getBCDValueAt(100)) + "." + msg.getYearAt(101);
                                                }
                                                // One row per listed slot with five cells.
                                                out.write(slotNo + ";" + moduleTypeStr + ";" + serialNo + ";" + firmwareVersion + ";" + firmwareDate + "\n");
                                            }
                                        } // For each module.
                                    } // if unit data map is not null.
                                } // For Rack IDs/Units
                            } // if units are not null for a node.
                        } // For node IDs
                    } // if node map is not null.
                } // Write Modules

                //// Write SFPs ////
                if (tmp.checkDeviceXmlDataFrame("sfp_status") == true) {
                    // Seven parallel lists are read from the XML frame, where index j of each list
                    // describes the same SFP.
                    ArrayList<String> sfp_location = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_location);
                    ArrayList<String> sfp_type = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_type);
                    ArrayList<String> sfp_manufacturer = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_manufacturer);
                    ArrayList<String> sfp_part_number = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_part_number);
                    ArrayList<String> sfp_serial_number = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_serial_number);
                    ArrayList<String> sfp_wavelength = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_wavelength);
                    ArrayList<String> sfp_nominal_bitrate = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmp, "sfp_status", XmlHandler.xpath_status_sfp_information_nominal_bitrate);

                    // Only location, type, manufacturer, part number and serial number must have
                    // equal lengths; if they differ, no SFP table is written at all.
                    if (sfp_location.size() == sfp_type.size() && sfp_location.size() == sfp_manufacturer.size() && sfp_location.size() == sfp_part_number.size() && sfp_location.size() == sfp_serial_number.size()) {

                        out.write("\nSFPs:" + add_separators + "\nSlot/Port;Type;Manufacturer;Article no.;Serial no.;Wavelength;NominalBitrate\n");

                        for (int j = 0; j < sfp_type.size(); j++) { // For each SFP: if no type information is given, assume that there isn't a SFP anyway.
                            // Type "0" means no SFP, so that entry writes no row.
                            if (!sfp_type.get(j).equals("0")) {
                                // Port.
                                String sfpStr = sfp_location.get(j);

                                // Type.
                                if (sfp_type.get(j).equals("1")) {
                                    // Type codes map to fixed names, and code 6 has no name.
                                    sfpStr += ";" + "Unknown";
                                } else if (sfp_type.get(j).equals("2")) {
                                    sfpStr += ";" + "SFP";
                                } else if (sfp_type.get(j).equals("3")) {
                                    sfpStr += ";" + "GBIC";
                                } else if (sfp_type.get(j).equals("4")) {
                                    sfpStr += ";" + "SFF";
                                } else if (sfp_type.get(j).equals("5")) {
                                    sfpStr += ";" + "DWDM_SFP";
                                } // 6 skipped!
                                else if (sfp_type.get(j).equals("7")) {
                                    sfpStr += ";" + "XFP";
                                } else if (sfp_type.get(j).equals("8")) {
                                    sfpStr += ";" + "CSFP_A";
                                } else if (sfp_type.get(j).equals("9")) {
                                    sfpStr += ";" + "CSFP_B";
                                } else if (sfp_type.get(j).equals("10")) {
                                    sfpStr += ";" + "DWDM_XFP";
                                } else if (sfp_type.get(j).equals("11")) {
                                    sfpStr += ";" + "SFP_PLUS";
                                } else {
                                    // An unlisted type code, such as 6, writes an empty type cell.
                                    sfpStr += ";";
                                }

                                // Manufacturer.
                                sfpStr += ";" + sfp_manufacturer.get(j);

                                // Part Number.
                                sfpStr += ";" + sfp_part_number.get(j);

                                // Serial Number.
                                sfpStr += ";" + sfp_serial_number.get(j);

                                // Wavelength.
                                sfpStr += ";" + (j < sfp_wavelength.size() ? sfp_wavelength.get(j) : "");

                                // Nominal Bitrate.
                                sfpStr += ";" + (j < sfp_nominal_bitrate.size() ? sfp_nominal_bitrate.get(j) : "");

                                // Wavelength and bitrate lists may be shorter than the others; a
                                // missing entry writes an empty cell instead of failing.
                                out.write(sfpStr + "\n");
                            } // if SFP configuration was evaluated
                        } // For each SFP: write info.
                    } // if SFP information was sufficient.
                } // Were there SFPs found?
            } // if msp1000 device.
        } // For each MSP1000 device.
        // Two blank lines end the LMMP section.
        out.write("\n\n");
    }

    /**
     * Common spreadsheet programs read a cell starting with =, + or - as a formula, so leading
     * runs of these characters are removed. Example: "=-+text" becomes "text", while "a-b" stays
     * as it is. The argument must not be null.
     */
    private String removeForbiddenChars(String s) {
        // Test if string starts with one of the forbidden chars =, + or -.
        while (s.matches("^(=|\\+|\\-).*$")) {
            // Remove the first forbidden char.
            s = s.replaceFirst("=|\\+|\\-", "");
        }
        // A string made only of these characters, such as "--", becomes empty.
        return s;
    }

}
