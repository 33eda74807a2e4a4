/*
 * Applies a device's stored XML configuration sections back to the switch in one guarded sequence.
 * It first fires a backup of the current configuration into the folder nmp_restore, then uploads
 * each selected section into that same folder. On firmware whose version does not start with 10.3,
 * it then commits and restores from the folder, waiting for each device action to end. One boolean
 * flag per section group chooses what is sent, and a section is sent only when the device object
 * also holds an XML frame for it. Each upload and the overall outcome are reported through the
 * event manager under the acting user's name, and one cumulative flag carries success from step to
 * step and becomes the return value.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.device.xmlG6Switches.gui.G6ActionProgressTester;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

/**
 * Keeps no per-call state besides al. Every helper a call uses (the HTTP data object, the action
 * firers and the progress testers) is created inside that call for the given device, so nothing
 * built in one call is reused by the next.
 */
public class ConfigImportExportTool {

    /**
     * applyXmlConfiguration reads al.bundle for every localized event text, looking up keys such
     * as msg.txt10, msg.txt37, msg.txt40 and msg.txt41. al must therefore refer to an object whose
     * bundle holds those keys before the method is called.
     */
    private ApplicationLogic al = null;

    /**
     * Returns true only when all of these hold: the backup action was accepted, every section
     * upload that ran got a positive response, and, on firmware outside 10.3, the commit, the
     * restore and both waits succeeded. Some flags cover groups: deviceSet sends system,
     * scriptdata, sfp, ring and dhcp and also triggers snmp; syslogSet sends event and logging;
     * userInterfacesSet sends access, acl, web, files and cli. Some flags map to differently named
     * frames: cdpSet sends lldp, rtcSet sends ntp, prioSet sends qos and pacSet sends pacc. When
     * userData is null, each event names the current user from EventManager instead of a name and
     * surname.
     */
    public boolean applyXmlConfiguration(DeviceObject device, UserData userData, boolean portSet, boolean deviceSet,
                                         boolean poeSet, boolean prioSet, boolean vlanSet,
                                         boolean snmpSet, boolean pacSet, boolean radiusSet,
                                         boolean syslogSet, boolean stpSet, boolean igmpSet,
                                         boolean userInterfacesSet, boolean cdpSet,
                                         boolean rtcSet, boolean lacpSet,
                                         boolean msp1000Set) {
        // Starts false, so any path that leaves early returns false without further work: a
        // rejected backup, a failed backup wait or an exception. It becomes true only once the
        // backup is confirmed. After that it is only lowered by the &= steps, or replaced outright
        // by the commit and restore results.
        boolean uploadTest = false;
        try {
            // A single HTTP helper bound to the device serves every uploadResource call and every
            // waitForEndOfAction call in this method, so all transfers and progress checks go
            // through the same device object.
            DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);

            //backup device config into folder
            String tmp_folder = "nmp_restore";
            // The folder name nmp_restore ties the whole sequence together: the backup writes into
            // it, every uploadResource call targets it, and the commit and restore actions name it
            // too. Changing the name in one of these places but not the others would split the
            // work across different folders.
            G6Actions g6Actions = new G6Actions(device);
            // The backup is fired before anything is uploaded. If the device does not accept it,
            // test is false and nothing else happens: no upload, no event and no commit. The
            // method then returns false without even the final restored or not-restored event.
            boolean test = g6Actions.fireAction_backup_to_folder(tmp_folder);

            // Checked before the firmware version is read, so a rejected backup skips the version
            // read as well.
            if ( test ) {
                // Read once and reused at the commit step, so the same version string decides both
                // whether the backup is awaited here and whether commit and restore run after the
                // uploads.
                String fw_version = device.getDeviceFirmwareVersion();
                // For a version such as 10.3.2 the prefix test is true, so the method neither
                // waits for the backup here nor runs commit and restore later. For 10.4.0 or 11.0
                // it waits here for the action files.configuration.backup_to_folder to end.
                if ( fw_version.startsWith("10.3") == false ) {
                    // wait for action end
                    G6ActionProgressTester g6ActionProgressTester =
                            new G6ActionProgressTester(null, device, "files.configuration.backup_to_folder");
                    // The progress tester is built with a null first argument, the device and the
                    // action path, and its result replaces test. A backup that was accepted but
                    // did not end well therefore stops the method just as a rejected backup does:
                    // no uploads and a false return.
                    test = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);
                }

                // Reached with test true in two cases: directly on 10.3 firmware, or after a
                // successful backup wait on any other version.
                if ( test ) {
                    // Set true before any section is tried, so an empty selection counts as
                    // success. If every flag is false, or the device holds none of the chosen
                    // frames, no upload runs and uploadTest is still true when the commit step is
                    // reached.
                    uploadTest = true;

                    // Each section block follows the same pattern. The flag and
                    // device.checkDeviceXmlDataFrame must both be true; the stored bytes are read
                    // under the frame name; an event with code 7 announces the upload;
                    // uploadResource sends the bytes under the frame name without its _config
                    // suffix; and an event with code 8 or 9 reports the outcome. A flag set for a
                    // frame the device lacks is skipped without any event.
                    if (portSet && device.checkDeviceXmlDataFrame("port_config")) {
                        // The bytes are passed to uploadResource unchanged; this method neither
                        // parses nor checks them before sending.
                        byte[] config_bytes = device.getDeviceXmlByteArray("port_config");
                        // The user label is worked out separately for each event. With userData
                        // null it is EventManager.getCurrentUserName(); otherwise it is the first
                        // name, a space and the surname, so values N and S give N S. The text is
                        // the bundle entry for msg.txt10 followed by the bracketed frame name, and
                        // the last argument is false in every event call here.
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 7,
                                                                       al.bundle.getString("msg.txt10") + " [port_config]", false);
                        // uploadResource takes the device address, the resource name port, the
                        // bytes and the folder. Its response object supplies both the success test
                        // used below and the message appended to the failure event.
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "port", config_bytes, tmp_folder);
                        // The &= keeps earlier failures: true &= false gives false, and false &=
                        // true stays false. One rejected section therefore makes the method return
                        // false, while the remaining selected sections are still uploaded, because
                        // nothing below stops on failure.
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        // This reads the cumulative flag rather than this section's own response.
                        // After any earlier failure, this section is reported with code 9 and its
                        // response message in parentheses even when its own upload was positive.
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [port_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [port_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // poeSet sends the poe_config frame as resource poe, second in the fixed
                    // upload order after port, with the same code 7 then 8 or 9 event pair.
                    if (poeSet && device.checkDeviceXmlDataFrame("poe_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("poe_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [poe_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "poe", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [poe_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [poe_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // prioSet is the flag for the qos_config frame, which is uploaded as resource
                    // qos. The flag name and the frame name differ, so a search for prio finds
                    // only the parameter, not the frame.
                    if (prioSet && device.checkDeviceXmlDataFrame("qos_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("qos_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [qos_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "qos", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [qos_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [qos_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // stpSet sends stp_config as resource stp. Like each single-flag block, it
                    // does not depend on earlier results, so it runs even after a previous section
                    // failed.
                    if (stpSet && device.checkDeviceXmlDataFrame("stp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("stp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [stp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "stp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [stp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [stp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // pacSet maps to the frame pacc_config and the resource pacc. Both are spelled
                    // with two c's, unlike the flag, so the strings must stay as written.
                    if (pacSet && device.checkDeviceXmlDataFrame("pacc_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("pacc_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [pacc_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "pacc", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [pacc_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [pacc_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // igmpSet sends igmp_config as igmp. Each block declares its own config_bytes
                    // and g6XmlResponse inside its if, so one section's response message cannot
                    // appear in another section's report.
                    if (igmpSet && device.checkDeviceXmlDataFrame("igmp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("igmp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [igmp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "igmp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [igmp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [igmp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // rtcSet selects the ntp_config frame, uploaded as resource ntp; no frame
                    // named after rtc is read.
                    if (rtcSet && device.checkDeviceXmlDataFrame("ntp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("ntp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [ntp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "ntp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [ntp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [ntp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // lacpSet sends lacp_config as lacp, always between the ntp and msp1000
                    // uploads in a call that selects all three.
                    if (lacpSet && device.checkDeviceXmlDataFrame("lacp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("lacp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [lacp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "lacp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [lacp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [lacp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // msp1000Set sends msp1000_config as resource msp1000 with the same
                    // announcement and outcome events as the other sections.
                    if (msp1000Set && device.checkDeviceXmlDataFrame("msp1000_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("msp1000_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [msp1000_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "msp1000", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                             device, 8,
                                                                             al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [msp1000_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                             device, 9,
                                                                             al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [msp1000_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // cdpSet selects the lldp_config frame and the resource lldp; no frame named
                    // after cdp is read.
                    if (cdpSet && device.checkDeviceXmlDataFrame("lldp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("lldp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 7,
                                                                       al.bundle.getString("msg.txt10") + " [lldp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "lldp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [lldp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [lldp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // Either snmpSet or deviceSet sends snmp_config, so a device-level import
                    // carries this frame even when snmpSet is false. With both flags true the
                    // condition is still a single test, so the frame is sent once.
                    if ((snmpSet || deviceSet) && device.checkDeviceXmlDataFrame("snmp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("snmp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [snmp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "snmp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [snmp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [snmp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // radiusSet sends radius_config as radius. The grouped blocks for syslog,
                    // device and user interfaces follow, with the vlan and cli uploads last.
                    if (radiusSet && device.checkDeviceXmlDataFrame("radius_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("radius_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, 7,
                                al.bundle.getString("msg.txt10") + " [radius_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "radius", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [radius_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [radius_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // syslogSet covers two frames, event_config and logging_config. Each is
                    // checked on its own, so a device holding only one of them still gets that one
                    // sent.
                    if (syslogSet) {
                        // event_config is uploaded as resource event, first of the two syslog
                        // frames.
                        if (device.checkDeviceXmlDataFrame("event_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("event_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 7, al.bundle.getString("msg.txt10") + " [event_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "event", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [event_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [event_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // logging_config follows event_config whenever syslogSet is true, and its
                        // result is folded into the same cumulative flag.
                        if (device.checkDeviceXmlDataFrame("logging_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("logging_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 7, al.bundle.getString("msg.txt10") + " [logging_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "logging", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [logging_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [logging_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // deviceSet covers five frames in fixed order: system, scriptdata, sfp, ring
                    // and dhcp. Each is sent if present, and the snmp block above has already run
                    // for this same flag.
                    if ( deviceSet ) {
                        // system_config is sent as resource system. With deviceSet true and all
                        // five frames present, this group adds five uploads and ten events: one
                        // code 7 plus one code 8 or 9 per frame.
                        if (device.checkDeviceXmlDataFrame("system_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("system_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7,
                                    al.bundle.getString("msg.txt10") + " [system_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "system", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [system_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [system_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // scriptdata_config is sent after system_config as resource scriptdata,
                        // independent of whether system_config was present.
                        if (device.checkDeviceXmlDataFrame("scriptdata_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("scriptdata_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7,
                                    al.bundle.getString("msg.txt10") + " [scriptdata_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "scriptdata", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [scriptdata_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [scriptdata_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // sfp_config is sent as resource sfp, third in the deviceSet group.
                        if (device.checkDeviceXmlDataFrame("sfp_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("sfp_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7,
                                    al.bundle.getString("msg.txt10") + " [sfp_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "sfp", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [sfp_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [sfp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // ring_config is sent as resource ring, fourth in the deviceSet group.
                        if (device.checkDeviceXmlDataFrame("ring_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("ring_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7,
                                    al.bundle.getString("msg.txt10") + " [ring_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "ring", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [ring_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [ring_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // dhcp_config is sent as resource dhcp, the last frame of the deviceSet
                        // group.
                        if (device.checkDeviceXmlDataFrame("dhcp_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("dhcp_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7,
                                    al.bundle.getString("msg.txt10") + " [dhcp_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "dhcp", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 8,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [dhcp_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, 9,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [dhcp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // userInterfacesSet sends access, acl, web and files here. Its fifth frame,
                    // cli_config, is sent separately after vlan, so with both userInterfacesSet
                    // and vlanSet true the vlan upload falls between files and cli.
                    if ( userInterfacesSet ) {
                        // access_config is sent as resource access, first of the user interface
                        // frames.
                        if (device.checkDeviceXmlDataFrame("access_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("access_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 7,
                                                                           al.bundle.getString("msg.txt10") + " [access_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "access", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [access_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [access_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // acl_config is sent as resource acl right after access.
                        if (device.checkDeviceXmlDataFrame("acl_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("acl_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 7,
                                                                           al.bundle.getString("msg.txt10") + " [acl_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "acl", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [acl_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [acl_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // web_config is sent as resource web.
                        if (device.checkDeviceXmlDataFrame("web_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("web_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 7,
                                                                           al.bundle.getString("msg.txt10") + " [web_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "web", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [web_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [web_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        // files_config is sent as resource files, last in this block; cli follows
                        // only after the vlan section.
                        if (device.checkDeviceXmlDataFrame("files_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("files_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, 7, al.bundle.getString("msg.txt10") + " [files_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "files", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [files_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [files_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // vlanSet sends vlan_config as vlan. It is placed after the user interface
                    // group rather than with the other single-flag sections, so it is the
                    // second-to-last possible upload.
                    if (vlanSet && device.checkDeviceXmlDataFrame("vlan_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("vlan_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 7, al.bundle.getString("msg.txt10") + " [vlan_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "vlan", config_bytes, tmp_folder);
                        // Example: with only portSet and vlanSet true, a positive port response
                        // leaves uploadTest true, and a negative vlan response makes it false. The
                        // vlan event then carries code 9 and the response message, commit and
                        // restore are skipped, and the method ends with the not-restored event and
                        // returns false.
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [vlan_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [vlan_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }


                    // The rest of the userInterfacesSet group: cli_config as resource cli. The
                    // flag is tested again because this block sits outside the grouped block
                    // above; it is the last upload in any call.
                    if (userInterfacesSet && device.checkDeviceXmlDataFrame("cli_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("cli_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 7,
                                                                       al.bundle.getString("msg.txt10") + " [cli_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "cli", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [cli_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [cli_config] (" + g6XmlResponse.getResponseMessage() + ")", false);


                    }

                    // Commit and restore run only when every upload so far succeeded and the
                    // firmware version does not start with 10.3. On 10.3 firmware the result is
                    // the upload outcome alone. If no section was sent, uploadTest is still true,
                    // so commit and restore still run. The steps go commit, wait for commit,
                    // restore, wait for restore, each only after the one before succeeded.
                    if (uploadTest && fw_version.startsWith("10.3") == false ) {
                        // commit config
                        uploadTest = new G6Actions(device).fireAction_commit_config(tmp_folder);
                        // wait for action end
                        G6ActionProgressTester g6ActionProgressTester =
                                new G6ActionProgressTester(null, device, "files.configuration.commit_config");
                        // The wait runs only when the commit was fired, and the restore below is
                        // fired only when the commit and its wait succeeded.
                        if (uploadTest)
                            uploadTest = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);

                        // restore device config from folder
                        if (uploadTest)
                            uploadTest = new G6Actions(device).fireAction_restore_from_folder(tmp_folder);

                        // The restore action must also end well. Its wait result becomes the final
                        // uploadTest, so a restore that was accepted but failed while running
                        // still yields false and the not-restored event.
                        if (uploadTest) {
                            // wait for action end
                            g6ActionProgressTester =
                                    new G6ActionProgressTester(null, device, "files.configuration.restore_from_folder");
                            uploadTest = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);
                        }
                    }

                    // This closing event is sent only on the path where the backup was confirmed.
                    // Its texts are fixed English strings, not bundle lookups, with code 8 for
                    // success and 9 otherwise. On 10.3 firmware the success text follows the
                    // uploads alone, since no commit or restore runs there.
                    if (uploadTest)
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 8, "Configuration restored!", false);
                    else
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, 9, "Configuration not restored!", false);

                }
            }

        } catch (Exception e) {
            // Any exception, including one thrown by the backup, an upload or an event call, is
            // logged at debug level and the method then returns false.
            NmpLogManager.getLogManager().debugLog(e);
            // Setting false here overrides any true value reached before the exception, such as
            // uploads that all succeeded before a later call threw.
            uploadTest = false;
        }

        // The value returned is true only on the paths described for the method.
        return uploadTest;
    }


}
