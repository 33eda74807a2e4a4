/*
 * Loads a text file of tagged values shaped like <name>value</name> and copies the values it finds
 * into a device's UDP data frames. Each boolean flag adds a section, a fixed list of tag names, to
 * a map. The method then walks every section and name, takes the text between the first opening
 * and first closing tag, converts it, and stores it. Most sections write bytes at fixed offsets of
 * an array from getDeviceUdpDataFrame; a few pass text to setDeviceUdpData under string keys. A
 * section only takes effect when checkDeviceUdpDataFrame reports its frame letter as present, so
 * those frames must already exist on the device object.
 */
package com.selvevio.tools;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.network.UdpDatagramOperations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the import routine and has no fields, so each call depends only on its arguments, the file
 * on disk and the device object passed in.
 */
public class ConfigImportExportTool {

    /**
     * Reads a saved switch configuration file and writes its values into the device's UDP data
     * frames, section by section.
     */
    public boolean importSwitchConfiguration(DeviceObject device, String path, boolean port, boolean device_settings,
                                             boolean poe,
                                             boolean qos, boolean vlan,
                                             boolean snmp, boolean pac,
                                             boolean radius,
                                             boolean syslog, boolean rstp, boolean igmp,
                                             boolean interfaces, boolean cdp, boolean walk) {

        // file with configuration
        File file = new File(path);
        // Stays null unless the whole file is read without an exception; the null check further
        // down turns a missing or unreadable file into a false result.
        String data_file = null;
        // A path that does not exist skips reading entirely, so the method returns false without
        // touching the device or removing anything from its data map.
        if (file.exists()) {
            // Any exception from opening, reading or decoding lands in the empty catch below and
            // leaves data_file null, so the caller sees false rather than an exception for file
            // problems.
            try {
                //otwarcie pliku
                InputStream str = null;
                byte[] bufor = null;
                // Chunk size of 20480000 bytes, allocated on every call whatever the file size; a
                // larger file is still read in full, just across several chunks collected in the
                // list.
                int rozmiar = 20480000;

                // Buffered stream over the file; each read call may return fewer bytes than
                // requested, so chunk sizes are whatever each call reports and are never assumed
                // to be full.
                str = new BufferedInputStream(
                        new FileInputStream(file));
                bufor = new byte[rozmiar];
                byte[] temp = null;
                // bufor pomocniczy
                int odczytano = 0;
                // Holds one exactly sized copy per read call in read order; 24 is only an initial
                // capacity, and the list grows if the file needs more reads.
                List<byte[]> lista = new ArrayList<byte[]>(24);
                // odczyt do bufora
                while ((odczytano = str.read(bufor, 0, rozmiar)) != -1) {
                    // Copying only odczytano bytes drops the stale tail that a short read leaves
                    // behind in bufor from an earlier, longer read.
                    temp = new byte[odczytano];
                    System.arraycopy(bufor, 0, temp, 0, odczytano);
                    lista.add(temp);
                }
                str.close();
                // First pass sums the chunk lengths so the combined array can be allocated once at
                // its exact size; with the example above the total is 30,000,000.
                odczytano = 0;
                for (int x = 0; x < lista.size(); x++) {
                    odczytano += lista.get(x).length;
                }
                bufor = new byte[odczytano];
                // Second pass appends the chunks in read order with odczytano as the running write
                // offset, so the bytes end up exactly as they were in the file.
                odczytano = 0;
                for (int x = 0; x < lista.size(); x++) {
                    temp = lista.get(x);
                    System.arraycopy(temp, 0, bufor, odczytano, temp.length);
                    odczytano += temp.length;
                }
                // Decodes with the platform default charset. An empty file gives an empty string,
                // which still counts as loaded: no tags are found and the method returns true
                // without changing any frame.
                data_file = new String(bufor);
            } catch (Exception blad) {
            }
        }

        // Past this point the file is in memory. The method returns true whether or not any tag
        // was found or any frame was present; only an exception thrown while converting a value
        // can stop it early.
        if (data_file != null && !data_file.equals(null)) {
            // Maps a section name to the ordered tag names imported for it; the section name later
            // selects both the target frame letter and the conversion rules applied to each value.
            HashMap<String, String[]> list = new HashMap<String, String[]>();
            // The hardware section is taken when either port or device_settings is set. It mixes
            // per-port settings such as portStat with device-wide text fields such as desc,
            // grpName, contact, location and prompt, all written into frame M.
            if (port || device_settings) {
                list.put("hardware", new String[]{"portStat", "portAutoNegSett",
                        "portPrio", "portSpeedSett", "portFdxSett",
                        "desc",
                        "alarmSett", "autoMdiSett", "autoMdiStat",
                        "prioSchem", "ringMode", "ringCfg",
                        "ringNo1", "ringNo2", "portPrio4q",
                        "portSpeedSettG", "portStatExt",
                        "portAutoNegSettExt", "portSpeedSettExt",
                        "portFdxSettExt", "portPrioExt", "autoMdiSettExt",
                        "autoMdiStatExt", "portPrio4qExt", "portSpeedSettExtG", "monitoringMode", "monitorFromPort", "monitoringPort",
                        "grpName", "contact",
                        "location", "prompt", "consoleTime",
                        "redUplinkMode", "redUplinkIp","inventory_string"
                });
            }
            // port adds sixteen alias texts plus three fields that must be 16 characters long, all
            // written to frame U; it is added on top of the hardware section chosen above.
            if (port) {
                list.put("port", new String[]{"portAlias1", "portAlias2",
                        "portAlias3", "portAlias4", "portAlias5",
                        "portAlias6", "portAlias7", "portAlias8",
                        "portAlias9", "portAlias10", "portAlias11",
                        "portAlias12", "portAlias13", "portAlias14",
                        "portAlias15", "portAlias16", "flowCntSett",
                        "farEndSett", "advGigaFlags"
                });
            }
            // PoE values also land in frame M, handled by the same branch as hardware and qosl3,
            // so they are skipped when frame M is absent.
            if (poe) {
                list.put("poe", new String[]{"poeTotalPow",
                        "maxPowLoad1", "maxPowLoad2", "maxPowLoad3",
                        "maxPowLoad4", "maxPowLoad5", "maxPowLoad6",
                        "maxPowLoad7", "maxPowLoad8",
                        "poePortMode1", "poePortMode2",
                        "poePortMode3", "poePortMode4", "poePortMode5",
                        "poePortMode6", "poePortMode7", "poePortMode8",
                        "maxPowClass1", "maxPowClass2",
                        "maxPowClass3", "maxPowClass4", "maxPowClass5",
                        "maxPowClass6", "maxPowClass7", "maxPowClass8"
                });
            }
            // These names go to frame M through the same branch as hardware and poe; the
            // diffSrvCode and 45x45DiffSrvCode groups each fill eight consecutive bytes.
            if (qos) {
                list.put("qosl3", new String[]{"vlanPrio", "prioIeee",
                        "prioIeeeExt", "diffSrvPrio", "diffSrvCode1",
                        "diffSrvCode2", "diffSrvCode3", "diffSrvCode4",
                        "diffSrvCode5", "diffSrvCode6", "diffSrvCode7",
                        "diffSrvCode8", "45x45DiffSrvCode1",
                        "45x45DiffSrvCode2", "45x45DiffSrvCode3",
                        "45x45DiffSrvCode4", "45x45DiffSrvCode5",
                        "45x45DiffSrvCode6", "45x45DiffSrvCode7",
                        "45x45DiffSrvCode8"
                });
            }
            // Selecting vlan removes the W entry from the device's UDP data map before any value
            // is imported, and this happens even when the file holds no VLAN tags or frame V is
            // absent.
            if (vlan) {
                device.getDeviceUdpDataMap().remove("W");
                // VLAN names cover frame V bytes 1 to 108, the AVID string keys of frame V, and
                // three names stored through frame L.
                list.put("vlan", new String[]{"vid1", "vid2", "vid3",
                        "vid4", "vid5", "vid6", "vid7", "vid8",
                        "vid9", "vid10", "vid11", "vid12", "vid13",
                        "vid14", "vid15", "vid16",

                        "pm1", "pm2", "pm3", "pm4", "pm5", "pm6",
                        "pm7", "pm8", "pm9", "pm10", "pm11", "pm12",
                        "pm13", "pm14", "pm15", "pm16",

                        "flag1", "flag2", "onOffV", "repNullVid",
                        "tagIns", "tagRem", "ingFilt", "nonPvidDis",
                        "defVidPort1", "defVidPort2", "defVidPort3",
                        "defVidPort4", "defVidPort5", "defVidPort6",
                        "defVidPort7", "defVidPort8", "defVidPort9",
                        "defVidPort10", "defVidPort11",
                        "defVidPort12", "defVidPort13",
                        "defVidPort14", "defVidPort15",
                        "defVidPort16",
                        "pmExt1", "pmExt2", "pmExt3", "pmExt4",
                        "pmExt5", "pmExt6", "pmExt7", "pmExt8",
                        "pmExt9", "pmExt10", "pmExt11", "pmExt12",
                        "pmExt13", "pmExt14", "pmExt15", "pmExt16",
                        "tagInsExt", "tagRemExt", "ingFiltExt",
                        "nonPvidDisExt",
                        "avid1", "avid2", "avid3",
                        "avid4", "avid5", "avid6", "avid7", "avid8",
                        "avid9", "avid10", "avid11", "avid12", "avid13",
                        "avid14", "avid15", "avid16",
                        "voice_vlan", "rstp_vlan", "unauthorized_vlan"
                });
            }
            // snmp registers two sections: snmp values go to frame P and trap values to frame T,
            // each checked on its own, so one can apply while the other is skipped.
            if (snmp) {
                list.put("snmp", new String[]{"getComm", "setComm",
                        "trapDest1", "trapComm1", "trapFilt",
                        "trapDest2", "trapComm2", "trapDestEn"
                });

                list.put("trap", new String[]{"trapEn1", "trapEn2",
                        "trapEn3", "trapEn4", "trapDestAlias1",
                        "trapDestAlias2", "trapDestAlias3",
                        "trapDestAlias4", "trapDestAlias5",
                        "trapDestAlias6", "trapDestAlias7",
                        "trapDestAlias8", "trapFlags1", "trapFlags2",
                        "trapFlags3", "trapFlags4", "trapFlags5",
                        "trapFlags6", "trapFlags7", "trapFlags8",
                        "trapDestIP1", "trapDestIP2",
                        "trapDestIP3", "trapDestIP4", "trapDestIP5",
                        "trapDestIP6", "trapDestIP7", "trapDestIP8",
                        "trapDestPort1", "trapDestPort2",
                        "trapDestPort3", "trapDestPort4",
                        "trapDestPort5", "trapDestPort6",
                        "trapDestPort7", "trapDestPort8",
                        "trapCommunity1", "trapCommunity2",
                        "trapCommunity3", "trapCommunity4",
                        "trapCommunity5", "trapCommunity6",
                        "trapCommunity7", "trapCommunity8",
                        "trapEvent1", "trapEvent2",
                        "trapEvent3", "trapEvent4",
                        "trapEvent5", "trapEvent6",
                        "trapEvent7", "trapEvent8",
                        "trapSuppEvent"});
            }
            // The auth section covers frame A from byte 5 up through an 8 by 16 table of six-byte
            // MAC entries that ends at byte 892.
            if (pac) {
                list.put("auth", new String[]{"enAuth",
                        "authPortMode1", "authPortMode2",
                        "authPortMode3", "authPortMode4", "authPortMode5",
                        "authPortMode6", "authPortMode7", "authPortMode8",
                        "authPortMode9", "authPortMode10",
                        "authPortMode11", "authPortMode12",
                        "authPortMode13", "authPortMode14",
                        "authPortMode15", "authPortMode16",
                        "radiusIp", "radiusPort", "radiusSecret",
                        "authFlags", "authReAuth", "authQuietPer",
                        "authReTrans", "authRadTimeout", "authModUnauth",
                        "authDefUnauthVlan", "portMaxMac1",
                        "portMaxMac2", "portMaxMac3", "portMaxMac4",
                        "portMaxMac5", "portMaxMac6", "portMaxMac7",
                        "portMaxMac8", "portMaxMac9", "portMaxMac10",
                        "portMaxMac11", "portMaxMac12", "portMaxMac13",
                        "portMaxMac14", "portMaxMac15", "portMaxMac16",
                        "portMacLocEn1", "portMacLocEn2", "portMacLocEn3", "portMacLocEn4",
                        "portMacLocEn5", "portMacLocEn6", "portMacLocEn7", "portMacLocEn8",
                        "portMacLocEn9", "portMacLocEn10",
                        "portMacLocEn11", "portMacLocEn12", "portMacLocEn13",
                        "portMacLocEn14", "portMacLocEn15", "portMacLocEn16",
                        "portMacLocLe1", "portMacLocLe2", "portMacLocLe3", "portMacLocLe4",
                        "portMacLocLe5", "portMacLocLe6", "portMacLocLe7", "portMacLocLe8",
                        "portMacLocLe9", "portMacLocLe10",
                        "portMacLocLe11", "portMacLocLe12", "portMacLocLe13",
                        "portMacLocLe14", "portMacLocLe15", "portMacLocLe16",
                        "macLoc1port1", "macLoc1port2", "macLoc1port3", "macLoc1port4", "macLoc1port5", "macLoc1port6", "macLoc1port7",
                        "macLoc1port8", "macLoc1port9", "macLoc1port10", "macLoc1port11", "macLoc1port12", "macLoc1port13",
                        "macLoc1port14", "macLoc1port15", "macLoc1port16",
                        "macLoc2port1", "macLoc2port2", "macLoc2port3", "macLoc2port4", "macLoc2port5", "macLoc2port6", "macLoc2port7",
                        "macLoc2port8", "macLoc2port9", "macLoc2port10", "macLoc2port11", "macLoc2port12", "macLoc2port13",
                        "macLoc2port14", "macLoc2port15", "macLoc2port16",
                        "macLoc3port1", "macLoc3port2", "macLoc3port3", "macLoc3port4", "macLoc3port5", "macLoc3port6", "macLoc3port7",
                        "macLoc3port8", "macLoc3port9", "macLoc3port10", "macLoc3port11", "macLoc3port12", "macLoc3port13",
                        "macLoc3port14", "macLoc3port15", "macLoc3port16",
                        "macLoc4port1", "macLoc4port2", "macLoc4port3", "macLoc4port4", "macLoc4port5", "macLoc4port6", "macLoc4port7",
                        "macLoc4port8", "macLoc4port9", "macLoc4port10", "macLoc4port11", "macLoc4port12", "macLoc4port13",
                        "macLoc4port14", "macLoc4port15", "macLoc4port16",
                        "macLoc5port1", "macLoc5port2", "macLoc5port3", "macLoc5port4", "macLoc5port5", "macLoc5port6", "macLoc5port7",
                        "macLoc5port8", "macLoc5port9", "macLoc5port10", "macLoc5port11", "macLoc5port12", "macLoc5port13",
                        "macLoc5port14", "macLoc5port15", "macLoc5port16",
                        "macLoc6port1", "macLoc6port2", "macLoc6port3", "macLoc6port4", "macLoc6port5", "macLoc6port6", "macLoc6port7",
                        "macLoc6port8", "macLoc6port9", "macLoc6port10", "macLoc6port11", "macLoc6port12", "macLoc6port13",
                        "macLoc6port14", "macLoc6port15", "macLoc6port16",
                        "macLoc7port1", "macLoc7port2", "macLoc7port3", "macLoc7port4", "macLoc7port5", "macLoc7port6", "macLoc7port7",
                        "macLoc7port8", "macLoc7port9", "macLoc7port10", "macLoc7port11", "macLoc7port12", "macLoc7port13",
                        "macLoc7port14", "macLoc7port15", "macLoc7port16",
                        "macLoc8port1", "macLoc8port2", "macLoc8port3", "macLoc8port4", "macLoc8port5", "macLoc8port6", "macLoc8port7",
                        "macLoc8port8", "macLoc8port9", "macLoc8port10", "macLoc8port11", "macLoc8port12", "macLoc8port13",
                        "macLoc8port14", "macLoc8port15", "macLoc8port16"
                });
            }
            // radius values go to frame C, with eight slots for each repeated field and four
            // single enable bytes.
            if (radius) {
                list.put("radius", new String[]{"radEn1", "radEn2", "radEn3", "radEn4",
                        "radSrvAlias1", "radSrvAlias2", "radSrvAlias3", "radSrvAlias4", "radSrvAlias5", "radSrvAlias6", "radSrvAlias7", "radSrvAlias8",
                        "radSrvFlags1", "radSrvFlags2", "radSrvFlags3", "radSrvFlags4", "radSrvFlags5", "radSrvFlags6", "radSrvFlags7", "radSrvFlags8",
                        "radSrvIP1", "radSrvIP2", "radSrvIP3", "radSrvIP4", "radSrvIP5", "radSrvIP6", "radSrvIP7", "radSrvIP8",
                        "radPortAccess1", "radPortAccess2", "radPortAccess3", "radPortAccess4", "radPortAccess5", "radPortAccess6", "radPortAccess7",
                        "radPortAccess8",
                        "radPortAccount1", "radPortAccount2", "radPortAccount3", "radPortAccount4", "radPortAccount5", "radPortAccount6", "radPortAccount7",
                        "radPortAccount8",
                        "radSecret1", "radSecret2", "radSecret3", "radSecret4", "radSecret5", "radSecret6", "radSecret7",
                        "radSecret8",
                        "radTimeout1", "radTimeout2", "radTimeout3", "radTimeout4", "radTimeout5", "radTimeout6", "radTimeout7",
                        "radTimeout8", "radMacPass"
                });
            }
            // syslog uses frame D and shares offsets 5 to 192 with the trap section; its event
            // masks start at 193, where trap keeps its community strings, and are parsed as long.
            if (syslog) {
                list.put("syslog", new String[]{
                        "syslogEn1", "syslogEn2", "syslogEn3", "syslogEn4",
                        "syslogSrvAlias1", "syslogSrvAlias2", "syslogSrvAlias3", "syslogSrvAlias4",
                        "syslogSrvAlias5", "syslogSrvAlias6", "syslogSrvAlias7", "syslogSrvAlias8",
                        "syslogSrvFlags1", "syslogSrvFlags2", "syslogSrvFlags3", "syslogSrvFlags4",
                        "syslogSrvFlags5", "syslogSrvFlags6", "syslogSrvFlags7", "syslogSrvFlags8",
                        "syslogSrvIP1", "syslogSrvIP2", "syslogSrvIP3", "syslogSrvIP4",
                        "syslogSrvIP5", "syslogSrvIP6", "syslogSrvIP7", "syslogSrvIP8",
                        "syslogPort1", "syslogPort2", "syslogPort3", "syslogPort4",
                        "syslogPort5", "syslogPort6", "syslogPort7", "syslogPort8",
                        "syslogEvent1", "syslogEvent2", "syslogEvent3", "syslogEvent4",
                        "syslogEvent5", "syslogEvent6", "syslogEvent7", "syslogEvent8"
                });
            }
            // interfaces maps its four names to frame G bytes 9 to 12.
            if (interfaces) {
                list.put("admin", new String[]{"uiEn1", "uiEn2", "uiEn3", "uiEn4"});
            }
            if (rstp) {
                // 87 slots: seven bridge-wide names followed by five names for each of 16 ports.
                // Port p occupies indices 7 + 5(p-1) to 11 + 5(p-1), so Port16 uses 82 to 86 and
                // the array is exactly full.
                String[] rstp_args = new String[7 + 16 * 5];
                rstp_args[0] = "STPMode";
                rstp_args[1] = "STPEn";
                rstp_args[2] = "BridgePrio";
                rstp_args[3] = "HelloTime";
                rstp_args[4] = "MaxAge";
                rstp_args[5] = "ForwardDelay";
                rstp_args[6] = "TxHoldCount";

                // Builds names such as Port1_PathCost and Port1_Prio; the 1-based number in the
                // name is turned back into a 0-based S index when values are stored.
                for (int xxx = 0; xxx < 16; xxx++) {
                    rstp_args[7 + xxx * 5] = "Port" + (xxx + 1) + "_PathCost";
                    rstp_args[8 + xxx * 5] = "Port" + (xxx + 1) + "_Prio";
                    rstp_args[9 + xxx * 5] = "Port" + (xxx + 1) + "_EnableStp";
                    rstp_args[10 + xxx * 5] = "Port" + (xxx + 1) + "_EdgePort";
                    rstp_args[11 + xxx * 5] = "Port" + (xxx + 1) + "_PtoP";
                }

                list.put("rstp", rstp_args);
            }
            if (igmp) {

                // 43 slots: eleven global names, then PortEnable and StaticRouterPort for ports 1
                // to 16 at indices 11 + 2(p-1) and 12 + 2(p-1), ending at 41 and 42 for port 16.
                String[] igmp_args = new String[11 + 2 * 16];
                igmp_args[0] = "IGMPEnable";
                igmp_args[1] = "FastLeave";
                igmp_args[2] = "FloodingUnregPkts";
                igmp_args[3] = "ReportAggregation";
                igmp_args[4] = "RouterDetection";
                igmp_args[5] = "GroupLimit";
                igmp_args[6] = "GroupMembershipInt";
                igmp_args[7] = "MaxResponseTime";
                igmp_args[8] = "LastMemberQueryTime";
                igmp_args[9] = "NeighbourDeadInt";
                igmp_args[10] = "RouterAgingTime";

                for (int xxx = 0; xxx < 16; xxx++) {
                    igmp_args[11 + xxx * 2] = "PortEnable" + (xxx + 1);
                    igmp_args[12 + xxx * 2] = "StaticRouterPort" + (xxx + 1);
                }


                list.put("igmp", igmp_args);
            }
            if (cdp) {
                // CDP values go to frame H: eight of them as single bytes and two as text through
                // setDeviceUdpData.
                list.put("cdp", new String[]{"CDPF1", "CDPF2",
                        "CDPF3", "CDPF4", "CDPPM1", "CDPPM2", "CDPPM3",
                        "CDPPM4", "CDPMP", "CDPTTL"});
            }

            // Sections are visited in HashMap iteration order, not the order they were added.
            // Names within a section keep their array order, which matters where two names touch
            // the same field, as STPMode and STPEn do.
            Object[] klucze = list.keySet().toArray();
            for (int j = 0; j < klucze.length; j++) {
                String[] config = list.get(klucze[j]);
                // Every name of the section is looked up even when the section's frame is missing,
                // because the frame check only happens per name inside the chain below.
                for (int i = 0; i < config.length; i++) {
                    // The closing angle bracket keeps names that share a prefix apart: <vid1> does
                    // not occur inside <vid10>, and <trapDest1> does not match <trapDestIP1>.
                    String open = "<" + config[i] + ">",
                            close = "</" + config[i] + ">";
                    // A name is imported only when both its opening and closing tag appear
                    // somewhere in the text; absent names leave the frame untouched. The first
                    // occurrence of each tag is used, wherever in the file it sits.
                    if (data_file.indexOf(open) != -1
                            && data_file.indexOf(close) != -1) {
                        // Takes the text between the first opening tag and the first closing tag,
                        // without trimming. Example: <portStat>10110000</portStat> yields
                        // 10110000. If the first closing tag comes before the first opening tag,
                        // substring throws and the exception leaves the method.
                        String data = data_file.substring(
                                data_file.indexOf(open) + open.length(),
                                data_file.indexOf(close));

                        // hardware, poe and qosl3 share frame M. Every check below runs for every
                        // name, and since each compares against a different name at most one
                        // writes. Without frame M the rest of the else-if chain matches none of
                        // these keys, so the values are skipped.
                        if ((klucze[j].toString().equals("hardware") ||
                                klucze[j].toString().equals("poe") ||
                                klucze[j].toString().equals("qosl2") ||
                                klucze[j].toString().equals("qosl3"))
                                && device.checkDeviceUdpDataFrame("M")) { // if first frame exists

                            // Writes go into the array returned here. Casting to byte keeps only
                            // the low eight bits, so parseInt of 200 is stored as -56, bit pattern
                            // 11001000, and 300 would be stored as 44.
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("M");

                            // portStat is byte 28. The early frame M fields are not in name order:
                            // portPrio sits at 33, between portAutoNegSett at 32 and portSpeedSett
                            // at 34, followed by portFdxSett at 35.
                            if (config[i].equals("portStat")) {
                                // Fields handed to bin2decimal use the text as it appears in the
                                // file, while fields that go through Integer.parseInt expect
                                // decimal text and throw NumberFormatException otherwise.
                                buforOut[28] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portAutoNegSett")) {
                                buforOut[32] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSett")) {
                                buforOut[34] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portFdxSett")) {
                                buforOut[35] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrio")) {
                                buforOut[33] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // vlanPrio at 36 and diffSrvPrio at 37 belong to the qosl3 list but
                            // share frame M with the hardware fields around them.
                            if (config[i].equals("vlanPrio")) {
                                buforOut[36] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("diffSrvPrio")) {
                                buforOut[37] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // desc owns bytes 38 to 62: all 25 are zeroed, then at most 25 bytes
                            // of the value are copied from 38, so longer text is cut and shorter
                            // text is followed by zeros. Example: an 11-byte value fills 38 to 48
                            // and leaves 49 to 62 at 0.
                            if (config[i].equals("desc")) {
                                // getBytes uses the platform default charset, so a character
                                // encoded in several bytes counts several times against the
                                // 25-byte limit and may be cut part way.
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 25; x++) {
                                    buforOut[38 + x] = 0;
                                }
                                for (int x = 38; x < Math.min(buf.length, 25) + 38; x++) {
                                    buforOut[x] = buf[x - 38];
                                }
                            }
                            // prioIeee sits at 63 and prioIeeeExt far off at 314; both parse
                            // decimal text.
                            if (config[i].equals("prioIeee")) {
                                buforOut[63] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("prioIeeeExt")) {
                                buforOut[314] = (byte) Integer.parseInt(data);
                            }
                            // diffSrvCode1 to diffSrvCode8 fill bytes 64 to 71 in order; the loop
                            // only compares names, so diffSrvCode3 lands at 66.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("diffSrvCode" + (x + 1))) {
                                    buforOut[64 + x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // alarmSett at 94 parses decimal text, while autoMdiSett and
                            // autoMdiStat at 96 and 97 go through bin2decimal.
                            if (config[i].equals("alarmSett")) {
                                buforOut[94] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("autoMdiSett")) {
                                buforOut[96] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiStat")) {
                                buforOut[97] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            // prioSchem, ringMode, ringCfg, ringNo1 and ringNo2 fill consecutive
                            // bytes 98 to 102 from decimal text.
                            if (config[i].equals("prioSchem")) {
                                buforOut[98] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringMode")) {
                                buforOut[99] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringCfg")) {
                                buforOut[100] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringNo1")) {
                                buforOut[101] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringNo2")) {
                                buforOut[102] = (byte) Integer.parseInt(data);
                            }
                            // poePortMode n lands at 102 + n, so modes 1 to 8 occupy bytes 103 to
                            // 110.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("poePortMode" + (x + 1))) {
                                    buforOut[103 + x] = (byte) Integer.parseInt(data);
                                }
                            }
                            // maxPowClass n lands at 163 + n, bytes 164 to 171, directly after
                            // poeTotalPow at 163.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("maxPowClass" + (x + 1))) {
                                    buforOut[164 + x] = (byte) Integer.parseInt(data);
                                }
                            }
                            // 45x45DiffSrvCode n uses byte 134 + n, so the eight codes fill 135 to
                            // 142, just before portPrio4q at 143.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("45x45DiffSrvCode" + (x + 1))) {
                                    buforOut[135 + x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // The 4q, Ext and G variants sit between 143 and 161, again not in
                            // name order: portPrioExt at 154 precedes portSpeedSettExt at 155 and
                            // portFdxSettExt at 156.
                            if (config[i].equals("portPrio4q")) {
                                buforOut[143] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettG")) {
                                buforOut[146] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portStatExt")) {
                                buforOut[149] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portAutoNegSettExt")) {
                                buforOut[153] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettExt")) {
                                buforOut[155] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portFdxSettExt")) {
                                buforOut[156] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrioExt")) {
                                buforOut[154] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiSettExt")) {
                                buforOut[157] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiStatExt")) {
                                buforOut[158] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrio4qExt")) {
                                buforOut[159] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettExtG")) {
                                buforOut[161] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            // poeTotalPow is one byte at 163 from decimal text; a total above 255
                            // keeps only its low eight bits.
                            if (config[i].equals("poeTotalPow")) {
                                buforOut[163] = (byte) Integer.parseInt(data);
                            }

                            // maxPowLoad n lands at 171 + n, bytes 172 to 179, right after the
                            // class bytes.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("maxPowLoad"
                                        + (x + 1))) {
                                    buforOut[172 + x] = (byte) Integer.parseInt(data);
                                }
                            }

                            // monitoringMode, monitorFromPort and monitoringPort occupy 181 to
                            // 183, and redUplinkMode 184, followed by redUplinkIp at 185 to 188.
                            if (config[i].equals("monitoringMode")) {
                                buforOut[181] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("monitorFromPort")) {
                                buforOut[182] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("monitoringPort")) {
                                buforOut[183] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("redUplinkMode")) {
                                buforOut[184] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            // ip_ starts as a placeholder and is overwritten from the file before
                            // use; each step takes the text before the next dot and then drops it.
                            String pom = "", ip_ = "0.0.0.0";
                            if (config[i].equals("redUplinkIp")) {
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[185] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[186] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[187] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[188] = (byte) Integer.parseInt(ip_);
                            }

                            // grpName, contact and location are 26-byte fields at 210, 236 and
                            // 262, laid end to end, and prompt is a 16-byte field at 288; each is
                            // zeroed first and then filled with at most its width, the same
                            // pattern as desc.
                            if (config[i].equals("grpName")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[210 + x] = 0;
                                }
                                for (int x = 210; x < Math.min(buf.length, 26) + 210; x++) {
                                    buforOut[x] = buf[x - 210];
                                }
                            }

                            // contact covers 236 to 261, starting right where grpName ends.
                            if (config[i].equals("contact")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[236 + x] = 0;
                                }
                                for (int x = 236; x < Math.min(buf.length, 26) + 236; x++) {
                                    buforOut[x] = buf[x - 236];
                                }
                            }
                            // location covers 262 to 287, ending just before prompt at 288.
                            if (config[i].equals("location")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[262 + x] = 0;
                                }
                                for (int x = 262; x < Math.min(buf.length, 26) + 262; x++) {
                                    buforOut[x] = buf[x - 262];
                                }
                            }
                            // prompt is narrower, 16 bytes from 288 to 303, so longer text is cut
                            // after 16 bytes.
                            if (config[i].equals("prompt")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 16; x++) {
                                    buforOut[288 + x] = 0;
                                }
                                for (int x = 288; x < Math.min(buf.length, 16) + 288; x++) {
                                    buforOut[x] = buf[x - 288];
                                }
                            }

                            // consoleTime is decimal text turned into binary digits, brought to 16
                            // characters by fillToX and split: the first eight characters fill
                            // 304, the last eight fill 305. Example: 300 is binary 100101100. A
                            // NumberFormatException is caught here and leaves both bytes
                            // unchanged, unlike the other numeric fields.
                            if (config[i].equals("consoleTime")) {
                                String tmp = data;
                                try {
                                    tmp = Integer.toBinaryString(Integer.parseInt(tmp));
                                    tmp = DeviceSelvevioUdpGetSetData.fillToX(tmp, 16);
                                    buforOut[304] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp.substring(0, 8));
                                    buforOut[305] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp.substring(8));
                                } catch (NumberFormatException e) {
                                }
                            }
                            // inventory_string is stored as the IS key of frame L, so it needs
                            // frame L in addition to the frame M that admits this branch; without
                            // frame L it is skipped without notice.
                            if (device.checkDeviceUdpDataFrame("L")) {
                                if (config[i].equals("inventory_string")) {
                                    device.setDeviceUdpData("L", "IS", data);
                                }
                            }
                        } else if (klucze[j].toString().equals("vlan") &&
                                device.checkDeviceUdpDataFrame("V")) {

                            // Frame V: vid, pm, flag, tag and default VID fields use fixed byte
                            // offsets, while avid and the three frame L names go through
                            // setDeviceUdpData.
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("V");
                            String tmp0 = "", tmp1 = "", tmp2 = "";

                            // vid n is written as two bytes at 2n-1 and 2n; the lower index gets
                            // the trailing eight characters of the 16-character binary form, the
                            // reverse of the consoleTime order. Example: vid3 uses tab[2], bytes 5
                            // and 6, and 100 first becomes binary 1100100.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("vid" + x)) {
                                    int[][] tab = {{1, 2}, {3, 4}, {5, 6}, {7, 8},
                                            {9, 10}, {11, 12}, {13, 14}, {15, 16},
                                            {17, 18}, {19, 20}, {21, 22}, {23, 24},
                                            {25, 26}, {27, 28}, {29, 30}, {31, 32}};

                                    tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);

                                    tmp2 = tmp0.substring(0, 8);
                                    tmp1 = tmp0.substring(8);
                                    buforOut[tab[x - 1][0]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp1);
                                    buforOut[tab[x - 1][1]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp2);
                                }
                            }
                            // pm1 to pm16 map to bytes 33 to 48 by subtracting 32 from the loop
                            // index.
                            for (int x = 33; x <= 48; x++) {
                                if (config[i].equals("pm"
                                        + (x - 32))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // flag1 and flag2 go to bytes 49 and 50.
                            for (int x = 49; x <= 50; x++) {
                                if (config[i].equals("flag"
                                        + (x - 48))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // Each pass of these loops pairs one byte with one name, so the loops
                            // act as a fixed table: onOffV at 51 and repNullVid at 52, both
                            // decimal.
                            for (int x = 51; x <= 52; x++) {
                                if (x == 51) {
                                    if (config[i].equals("onOffV")) {
                                        buforOut[x] = (byte) Integer.parseInt(data);
                                    }
                                } else if (x == 52) {
                                    if (config[i].equals("repNullVid")) {
                                        buforOut[x] = (byte) Integer.parseInt(data);
                                    }
                                }
                            }
                            // Same pattern for four names: tagIns 53, tagRem 54, ingFilt 55,
                            // nonPvidDis 56, all through bin2decimal.
                            for (int x = 53; x <= 56; x++) {
                                if (x == 53) {
                                    if (config[i].equals("tagIns")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 54) {
                                    if (config[i].equals("tagRem")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 55) {
                                    if (config[i].equals("ingFilt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 56) {
                                    if (config[i].equals("nonPvidDis")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                }
                            }

                            // defVidPort n uses bytes 55 + 2n and 56 + 2n, from 57 and 58 for port
                            // 1 to 87 and 88 for port 16.
                            for (int x = 1; x <= 16; x++) {
                                String x1 = "", x2 = "";
                                if (config[i].equals("defVidPort" + x)) {
                                    int[][] tab = {{57, 58}, {59, 60}, {61, 62}, {63, 64},
                                            {65, 66}, {67, 68}, {69, 70}, {71, 72},
                                            {73, 74}, {75, 76}, {77, 78}, {79, 80},
                                            {81, 82}, {83, 84}, {85, 86}, {87, 88}};

                                    // The value is two decimal numbers joined by a plus sign, such
                                    // as 100+5. Without a plus sign indexOf returns -1 and
                                    // substring throws; an empty part before the plus is read as
                                    // 0, but the part after it must be present.
                                    tmp0 = data;
                                    tmp2 = tmp0.substring(0, tmp0.indexOf("+"));
                                    tmp1 = tmp0.substring(tmp0.indexOf("+") + 1);

                                    if (tmp2.equals("")) tmp2 = "0";
                                    // The part before the plus is brought to 12 binary characters
                                    // and the part after it to three by fillToX.
                                    tmp2 = Integer.toBinaryString(Integer.parseInt(tmp2));
                                    tmp2 = DeviceSelvevioUdpGetSetData.fillToX(tmp2, 12);

                                    tmp1 = Integer.toBinaryString(Integer.parseInt(tmp1));
                                    tmp1 = DeviceSelvevioUdpGetSetData.fillToX(tmp1, 3);

                                    // x1 is characters 4 to 11 of the 12-character number and goes
                                    // to the lower byte. x2 is the three characters from after the
                                    // plus, a literal 0, then characters 0 to 3. Example: 5 is
                                    // binary 101, so for 100+5 x2 begins with 1010.
                                    x1 = tmp2.substring(4);
                                    x2 = tmp2.substring(0, 4);
                                    x2 = tmp1 + "0" + x2;

                                    buforOut[tab[x - 1][0]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(x1);
                                    buforOut[tab[x - 1][1]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(x2);
                                }
                            }

                            // pmExt1 to pmExt16 map to bytes 89 to 104.
                            for (int x = 89; x <= 104; x++) {
                                if (config[i].equals("pmExt"
                                        + (x - 88))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }

                            // tagInsExt 105, tagRemExt 106, ingFiltExt 107 and nonPvidDisExt 108,
                            // the Ext counterparts of bytes 53 to 56.
                            for (int x = 105; x <= 108; x++) {
                                if (x == 105) {
                                    if (config[i].equals("tagInsExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 106) {
                                    if (config[i].equals("tagRemExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 107) {
                                    if (config[i].equals("ingFiltExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 108) {
                                    if (config[i].equals("nonPvidDisExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                }
                            }
                            // avid values bypass byte offsets and are passed as text under keys
                            // AVID1 to AVID16 of frame V.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("avid" + x)) {
                                    device.setDeviceUdpData("V", "AVID" + x, data);
                                }
                            }
                            // voice_vlan, rstp_vlan and unauthorized_vlan map to VVID, RSTPVID and
                            // UVID of frame L; being inside the frame V branch, they need both
                            // frames V and L.
                            if (device.checkDeviceUdpDataFrame("L")) {
                                if (config[i].equals("voice_vlan") || config[i].equals("rstp_vlan") || config[i].equals("unauthorized_vlan")) {
                                    if (config[i].equals("voice_vlan")) device.setDeviceUdpData("L", "VVID", data);
                                    if (config[i].equals("rstp_vlan")) device.setDeviceUdpData("L", "RSTPVID", data);
                                    if (config[i].equals("unauthorized_vlan")) device.setDeviceUdpData("L", "UVID", data);
                                }
                            }
                        } else if (klucze[j].toString().equals("snmp")
                                && device.checkDeviceUdpDataFrame("P")) {

                            // Frame P holds the community strings and two trap destinations; the
                            // second destination repeats the first one's layout 21 bytes further
                            // on, 33 to 52 becoming 54 to 73.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("P");
                            // ustawienia tylko przy istnieniu pierwszej ramki

                            if (config[i].equals("getComm")) {
                                // getComm zeroes bytes 1 to 15 and copies at most 16 bytes of the
                                // value from index 1.
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 1; x < 16; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 1; x < Math.min(buf.length, 16) + 1; x++) {
                                        buforOut[x] = buf[x - 1];
                                    }
                                }
                            }
                            // setComm owns bytes 17 to 32: all 16 are cleared, then up to 16 bytes
                            // copied.
                            if (config[i].equals("setComm")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 17; x < 33; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 17; x < Math.min(buf.length, 16) + 17; x++) {
                                        buforOut[x] = buf[x - 17];
                                    }
                                }
                            }
                            if (config[i].equals("trapDest1")) {
                                String pom = "", ip_ = "0.0.0.0";
                                ip_ = data.toString();
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[36] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[35] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[34] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[33] = (byte) Integer.parseInt(ip_);
                            }
                            // trapComm1 owns 16 bytes, 37 to 52, cleared and then filled.
                            if (config[i].equals("trapComm1")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 37; x < 53; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 37; x < Math.min(buf.length, 16) + 37; x++) {
                                        buforOut[x] = buf[x - 37];
                                    }
                                }
                            }
                            // trapFilt is applied only when the text is exactly eight characters
                            // long; any other length leaves byte 53 unchanged.
                            if (config[i].equals("trapFilt")) {
                                if (data.length() == 8)
                                    buforOut[53] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // trapDest2 uses the same reversed order, first octet at 57 down to
                            // the last at 54.
                            if (config[i].equals("trapDest2")) {
                                String pom = "", ip_ = "0.0.0.0";
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[57] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[56] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[55] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[54] = (byte) Integer.parseInt(ip_);
                            }
                            // trapComm2 owns 58 to 73, matching trapComm1 shifted by 21.
                            if (config[i].equals("trapComm2")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 58; x < 74; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 58; x < Math.min(buf.length, 16) + 58; x++) {
                                        buforOut[x] = buf[x - 58];
                                    }
                                }
                            }
                            // trapDestEn is a single byte at 74, right after the second community.
                            if (config[i].equals("trapDestEn")) {
                                buforOut[74] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                        } else if (klucze[j].toString().equals("trap")
                                && device.checkDeviceUdpDataFrame("T")) {

                            // Frame T: four enable bytes, then eight destination slots whose
                            // fields are grouped by kind, all aliases first, then flags,
                            // addresses, ports, communities and events.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("T");

                            if (config[i].equals("trapEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // trapDestAlias x owns 16 bytes from 9 + 16(x-1): x=1 is 9 to 24 and
                            // x=8 is 121 to 136; each slot is zeroed then filled with at most 16
                            // bytes.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapDestAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            // trapFlags x goes to 136 + x, bytes 137 to 144.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("trapDestIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            // trapDestPort x is decimal text turned into a 16-character binary
                            // form and split into bytes 177 + 2(x-1) and 178 + 2(x-1), leading
                            // characters first; x=8 uses 191 and 192.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapDestPort"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // trapCommunity x owns 16 bytes from 193 + 16(x-1), so x=8 covers 305
                            // to 320.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapCommunity"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 193 + 16 * (x - 1); y < 209 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 193 + 16 * (x - 1); y < Math.min(buf.length, 16) + (193 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (193 + 16 * (x - 1))];
                                    }
                                }
                            }
                            // trapEvent x is parsed as int, brought to 64 binary characters and
                            // split into eight bytes from 321 + 8(x-1), leading characters first;
                            // x=8 ends at 384. Text beyond the int range makes parseInt throw,
                            // unlike syslogEvent, which parses a long.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapEvent"
                                        + (x))) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 64);
                                    buforOut[321 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(0, 8)));
                                    buforOut[322 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(8, 16)));
                                    buforOut[323 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(16, 24)));
                                    buforOut[324 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(24, 32)));
                                    buforOut[325 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(32, 40)));
                                    buforOut[326 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(40, 48)));
                                    buforOut[327 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(48, 56)));
                                    buforOut[328 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(56)));
                                }
                            }
                        } else if (klucze[j].toString().equals("syslog")
                                && device.checkDeviceUdpDataFrame("D")) {

                            // Frame D shares offsets 5 to 192 with frame T: enable bytes, 16-byte
                            // aliases, flags, reversed IPv4 addresses and two-byte ports.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("D");

                            if (config[i].equals("syslogEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // syslogSrvAlias x owns 9 + 16(x-1) to 24 + 16(x-1), zeroed then
                            // filled with at most 16 bytes.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogSrvAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogSrvFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // syslogSrvIP x stores octets reversed, first octet at 148 + 4(x-1)
                            // down to the last at 145 + 4(x-1).
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("syslogSrvIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            // syslogPort x: two bytes at 177 + 2(x-1), leading half at the lower
                            // index, as for trapDestPort.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogPort"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // syslogEvent x goes through Long.parseLong and Long.toBinaryString,
                            // so the whole long range is accepted; the 64-character binary form
                            // fills eight bytes from 193 + 8(x-1), with x=8 ending at 256.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogEvent"
                                        + (x))) {
                                    String tmp0 = data;
                                    tmp0 = Long.toBinaryString(Long.parseLong(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 64);
                                    buforOut[193 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(0, 8)));
                                    buforOut[194 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(8, 16)));
                                    buforOut[195 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(16, 24)));
                                    buforOut[196 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(24, 32)));
                                    buforOut[197 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(32, 40)));
                                    buforOut[198 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(40, 48)));
                                    buforOut[199 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(48, 56)));
                                    buforOut[200 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(56)));
                                }
                            }
                        } else if (klucze[j].toString().equals("radius")
                                && device.checkDeviceUdpDataFrame("C")) {

                            // Frame C: bytes 5 to 192 follow the trap layout, then accounting
                            // ports, 20-byte secrets, timeouts and radMacPass up to byte 404.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("C");

                            if (config[i].equals("radEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // radSrvAlias x owns 9 + 16(x-1) to 24 + 16(x-1), zeroed then filled
                            // with at most 16 bytes.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSrvAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSrvFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // radSrvIP x stores octets reversed, from 148 + 4(x-1) down to 145 +
                            // 4(x-1).
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("radSrvIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            // radPortAccess x: two bytes at 177 + 2(x-1), leading half first;
                            // radPortAccount follows at 193 + 2(x-1), so x=8 ends at 208.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radPortAccess"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radPortAccount"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[193 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[194 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // radSecret x owns a 20-byte slot from 209 + 20(x-1): x=1 is 209 to
                            // 228, x=8 is 349 to 368; longer text is cut at 20 bytes.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSecret"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 209 + (x - 1) * 20; y < 229 + (x - 1) * 20; y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 209 + (x - 1) * 20; y < Math.min(buf.length, 20) + (209 + (x - 1) * 20); y++) {
                                        buforOut[y] = buf[y - (209 + (x - 1) * 20)];
                                    }
                                }
                            }
                            // radTimeout x: two bytes from 369 + 2(x-1), ending at 383 and 384 for
                            // x=8.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radTimeout"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[369 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[370 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // radMacPass owns 385 to 404, 20 bytes, zeroed then filled.
                            if (config[i].equals("radMacPass")) {
                                buf = data.getBytes();
                                for (int y = 385; y < 405; y++) {
                                    buforOut[y] = 0;
                                }
                                for (int y = 385; y < 385 + Math.min(buf.length, 20); y++) {
                                    buforOut[y] = buf[y - 385];
                                }
                            }
                        } else if (klucze[j].toString().equals("auth")
                                && device.checkDeviceUdpDataFrame("A")) {


                            // Frame A: authFlags, authReAuth, authQuietPer and authReTrans are
                            // padded and split as they stand, while authRadTimeout,
                            // authDefUnauthVlan and radiusPort convert decimal text with
                            // Integer.toBinaryString first.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("A");

                            // enAuth sits at 5 and authPortMode n at n + 5, because the loop runs
                            // x from 2 to 17 and names mode x-1: authPortMode1 is byte 6 and
                            // authPortMode16 is byte 21.
                            if (config[i].equals("enAuth")) {
                                buforOut[5] = (byte) Integer.parseInt(data);
                            }
                            for (int x = 2; x <= 17; x++) {
                                if (config[i].equals("authPortMode"
                                        + (x - 1))) {
                                    buforOut[(x + 4)] = (byte) Integer.parseInt(data);
                                }
                            }

                            // radiusIp is stored reversed, first octet at 41 down to the last at
                            // 38.
                            String pom = "", ip_ = "0.0.0.0";
                            if (config[i].equals("radiusIp")) {
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[41] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[40] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[39] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[38] = (byte) Integer.parseInt(ip_);
                            }

                            // radiusPort fills bytes 42 and 43 from decimal text, leading half
                            // first.
                            if (config[i].equals("radiusPort")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[42] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[43] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }

                            // radiusSecret owns 44 to 63, 20 bytes, zeroed then filled.
                            if (config[i].equals("radiusSecret")) {
                                buf = data.getBytes();
                                for (int x = 44; x < 64; x++) {
                                    buforOut[x] = 0;
                                }
                                for (int x = 44; x < Math.min(buf.length, 20) + 44; x++) {
                                    buforOut[x] = buf[x - 44];
                                }
                            }
                            // The four fields from 64 to 71 take two bytes each, leading half at
                            // the lower index, without any conversion from decimal.
                            if (config[i].equals("authFlags")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[64] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[65] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authReAuth")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[66] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[67] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authQuietPer")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[68] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[69] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authReTrans")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[70] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[71] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            // authRadTimeout at 72 and 73 and authDefUnauthVlan at 75 and 76
                            // convert decimal text first; authModUnauth at 74 is one byte between
                            // them.
                            if (config[i].equals("authRadTimeout")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[72] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[73] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authModUnauth")) {
                                buforOut[74] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(data));
                            }
                            if (config[i].equals("authDefUnauthVlan")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[75] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[76] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            // portMaxMac n goes to 76 + n, bytes 77 to 92, from decimal text.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMaxMac"
                                        + x)) {
                                    buforOut[(76 + x)] = (byte) Integer.parseInt(data);
                                }
                            }

                            // portMacLocEn n goes to 92 + n, bytes 93 to 108; portMacLocLe n then
                            // follows at 108 + n, bytes 109 to 124.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMacLocEn"
                                        + (x))) {
                                    buforOut[(92 + x)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMacLocLe"
                                        + (x))) {
                                    buforOut[(108 + x)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // macLoc x port y is a six-byte address at 125 + 6(y-1) + 96(x-1),
                            // each x covering 16 ports of six bytes. Example: macLoc2port3 starts
                            // at 125 + 12 + 96 = 233, and macLoc8port16 covers 887 to 892.
                            for (int x = 1; x <= 8; x++) {
                                for (int y = 1; y <= 16; y++) {
                                    if (config[i].equals("macLoc" + x + "port" + y)) {
                                        // Only the first six bytes of what getBytesFromMac returns
                                        // are copied; a shorter array would throw here.
                                        byte[] tab = UdpDatagramOperations.getBytesFromMac(data);
                                        for (int k = 0; k < 6; k++) {
                                            buforOut[125 + k + (y - 1) * 6 + (x - 1) * 16 * 6] = tab[k];
                                        }
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("admin")
                                && device.checkDeviceUdpDataFrame("G")) {

                            // Frame G: uiEn1 to uiEn4 fill bytes 9 to 12 through bin2decimal.
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("G");

                            if (config[i].equals("uiEn1")) {
                                buforOut[9] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn2")) {
                                buforOut[10] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn3")) {
                                buforOut[11] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn4")) {
                                buforOut[12] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                        } else if (klucze[j].toString().equals("port")
                                && device.checkDeviceUdpDataFrame("U")) {

                            // Frame U: sixteen 21-byte aliases from byte 5, then three two-byte
                            // fields further on.
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("U");
                            byte[] buf;
                            // portAlias x owns 5 + 21(x-1) to 25 + 21(x-1), so x=16 covers 320 to
                            // 340; each slot is zeroed then filled with at most 21 bytes.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 5 + 21 * (x - 1); y < 26 + 21 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 5 + 21 * (x - 1); y < Math.min(buf.length, 21) + (5 + 21 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (5 + 21 * (x - 1))];
                                    }
                                }
                            }
                            // flowCntSett, farEndSett and advGigaFlags are applied only when the
                            // text is exactly 16 characters and are split into halves: 343 and
                            // 344, 347 and 348, 349 and 350. Other lengths are ignored.
                            if (config[i].equals("flowCntSett")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[343] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[344] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                            if (config[i].equals("farEndSett")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[347] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[348] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                            if (config[i].equals("advGigaFlags")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[349] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[350] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                        } else if (klucze[j].toString().equals("rstp") &&
                                device.checkDeviceUdpDataFrame("B")) {
                            // Frame B is written only through setDeviceUdpData keys. STPMode reads
                            // the current EN6 value: when it is 0 the mode goes straight into EN0;
                            // otherwise a mode of 0 becomes EN0=1 with EN4=0, and any other mode
                            // goes into EN0 with EN4=1.
                            if (config[i].equals("STPMode")) {
                                if (device.getUdpData("B", "EN6").equals("0")) {
                                    device.setDeviceUdpData("B", "EN0", data);
                                } else {
                                    if (data.equals("0")) {
                                        device.setDeviceUdpData("B", "EN0", "1");
                                        device.setDeviceUdpData("B", "EN4", "0");
                                    } else {
                                        device.setDeviceUdpData("B", "EN0", data);
                                        device.setDeviceUdpData("B", "EN4", "1");
                                    }
                                }
                            } else if (config[i].equals("STPEn")) {
                                // STPEn comes after STPMode in the name array, so an STPEn tag in
                                // the file overrides the EN4 value set by the STPMode rule above.
                                device.setDeviceUdpData("B", "EN4", data);
                            } else if (config[i].equals("BridgePrio")) {
                                // Bridge-wide timers and priority are passed on as text, so any
                                // conversion happens inside setDeviceUdpData.
                                device.setDeviceUdpData("B", "BP", data);
                            } else if (config[i].equals("HelloTime")) {
                                device.setDeviceUdpData("B", "BHT", data);
                            } else if (config[i].equals("MaxAge")) {
                                device.setDeviceUdpData("B", "BMA", data);
                            } else if (config[i].equals("ForwardDelay")) {
                                device.setDeviceUdpData("B", "BFD", data);
                            } else if (config[i].equals("TxHoldCount")) {
                                device.setDeviceUdpData("B", "THC", data);
                            } else if (config[i].startsWith("Port")) {
                                // Port numbers in names are 1-based but keys are 0-based:
                                // Port1_PathCost goes to S0_CPC and Port16_PtoP to S15_PTP0.
                                for (int xxx = 0; xxx < 16; xxx++) {
                                    if (config[i].equals("Port" + (xxx + 1) + "_PathCost")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_CPC", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_Prio")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_PP", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_EnableStp")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_ENEP2", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_EdgePort")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_ENEP0", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_PtoP")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_PTP0", data);
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("igmp") &&
                                device.checkDeviceUdpDataFrame("J")) {
                            // Frame J: the five global switches map to GF0 to GF4 and the timers
                            // to their own keys, all as text.
                            if (config[i].equals("IGMPEnable")) {
                                device.setDeviceUdpData("J", "GF0", data);
                            } else if (config[i].equals("FastLeave")) {
                                device.setDeviceUdpData("J", "GF1", data);
                            } else if (config[i].equals("FloodingUnregPkts")) {
                                device.setDeviceUdpData("J", "GF2", data);
                            } else if (config[i].equals("ReportAggregation")) {
                                device.setDeviceUdpData("J", "GF3", data);
                            } else if (config[i].equals("RouterDetection")) {
                                device.setDeviceUdpData("J", "GF4", data);
                            } else if (config[i].equals("GroupLimit")) {
                                device.setDeviceUdpData("J", "IGL", data);
                            } else if (config[i].equals("GroupMembershipInt")) {
                                device.setDeviceUdpData("J", "GMI", data);
                            } else if (config[i].equals("MaxResponseTime")) {
                                device.setDeviceUdpData("J", "MRT", data);
                            } else if (config[i].equals("LastMemberQueryTime")) {
                                device.setDeviceUdpData("J", "LMQT", data);
                            } else if (config[i].equals("NeighbourDeadInt")) {
                                device.setDeviceUdpData("J", "NDI", data);
                            } else if (config[i].equals("RouterAgingTime")) {
                                device.setDeviceUdpData("J", "RATBQ", data);
                            } else if (config[i].startsWith("PortEnable") || config[i].startsWith("StaticRouterPort")) {
                                // Unlike the rstp keys, igmp keeps the 1-based port number:
                                // PortEnable1 goes to PEM1 and StaticRouterPort16 to SRPM16.
                                for (int xxx = 0; xxx < 16; xxx++) {
                                    if (config[i].equals("PortEnable" + (xxx + 1))) {
                                        device.setDeviceUdpData("J", "PEM" + (xxx + 1), data);
                                    } else if (config[i].equals("StaticRouterPort" + (xxx + 1))) {
                                        device.setDeviceUdpData("J", "SRPM" + (xxx + 1), data);
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("cdp")
                                && device.checkDeviceUdpDataFrame("H")) {

                            // Frame H: CDPF1 to CDPF4 fill bytes 5 to 8, and CDPPM1 to CDPPM4 fill
                            // 9 to 12.
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("H");

                            if (config[i].equals("CDPF1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM1")) {
                                buforOut[9] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM2")) {
                                buforOut[10] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM3")) {
                                buforOut[11] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM4")) {
                                buforOut[12] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // CDPMP and CDPTTL bypass byte offsets and go in as text under MSGP
                            // and TTL.
                            if (config[i].equals("CDPMP")) {
                                device.setDeviceUdpData("H", "MSGP", data);
                            }
                            if (config[i].equals("CDPTTL")) {
                                device.setDeviceUdpData("H", "TTL", data);
                            }
                        }
                    }
                }
            }
            // True means only that the file was read; tags absent from the file and sections whose
            // frame was missing are skipped without notice.
            return true;
        }
        // Reached when the path does not exist or reading the file threw, leaving data_file null.
        return false;
    }
}
