/*
 * Pushes a device's stored configuration frames back to a switch over UDP, one settings category
 * at a time, and reads configuration files saved as serialized maps of frame ids to frame bytes.
 * applyConfiguration drops the device's address from the child list and hands off to
 * applyConfigurationAction. That method threads a single status value through every send: the
 * first value other than -1 is kept, and each later send is skipped. The file readers share one
 * deserialization filter. The category check buttons feed anyImportCategorySelected.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;

public class ConfigImportExportTool {
    /**
     * Supplies the resource bundle for every event message, so it must be set before
     * applyConfigurationAction runs or the first logged category throws a NullPointerException.
     */
    private ApplicationLogic al = null;
    /**
     * Holds device addresses; applyConfiguration removes one entry per call.
     */
    private ArrayList<String> childDeviceIpsList = new ArrayList<String>();



    /**
     * Category check buttons, read only by anyImportCategorySelected; all must be assigned before
     * that method is called, since each starts as null.
     */
    private Button selectAllCategoriesBt = null;
    private Button categoryPortSettingsBt = null;
    private Button categoryDeviceSettingsBt = null;
    private Button categoryPoeBt = null;
    private Button categoryQosBt = null;
    private Button categoryVlanBt = null;
    private Button categorySnmpBt = null;
    private Button categoryPortAccessControlBt = null;
    private Button categoryRadiusBt = null;
    private Button categorySyslogBt = null;
    private Button categoryStpBt = null;
    private Button categoryIgmpBt = null;
    private Button categoryUserInterfacesBt = null;
    private Button categoryCdpBt = null;
    private Button categoryRtcBt = null;
    private Button categoryLacpBt = null;
    private Button categoryMsp1000Bt = null;

    /**
     * Returns whatever status applyConfigurationAction produced, -1 included.
     */
    public int applyConfiguration(DeviceObject device, boolean portSet, boolean deviceSet, 
    		boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet, 
    	    boolean radiusSet, boolean syslogSet,  boolean stpSet, boolean igmpSet, boolean userInterfacesSet, 
    	    boolean cdpSet, boolean rtcSet) {
    	
    	// ArrayList.remove(Object) drops only the first equal entry and does nothing if the
    	// address is absent.
    	childDeviceIpsList.remove(device.getDeviceAddress());
        int sessionStatus = applyConfigurationAction(device, portSet, deviceSet, poeSet, prioSet, vlanSet,
                snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);
        return sessionStatus;
    }

    /**
     * Sends in a fixed order: SNMP, port access control, RADIUS, syslog, user interfaces, port,
     * IGMP, CDP, RTC, VLAN, then L, then STP, then M. Each selected category sends only if the
     * device holds that frame. The device, PoE and QoS flags only log events here.
     */
    public int applyConfigurationAction(DeviceObject device, boolean portSet, boolean deviceSet,
            boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
            boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet,
            boolean userInterfacesSet, boolean cdpSet, boolean rtcSet) {
        // Means no status yet. It is returned unchanged when the device is not registered, and
        // then no closing event is logged.
        int sessionStatus = -1;
        // The device is looked up by address in the shared device list; if it is not registered
        // there, nothing is sent.
        if(DevicesList.getDevicesListInstance().getDeviceObject(device.getDeviceAddress()) != null){
            DeviceSelvevioUdpGetSetData deviceAction = new DeviceSelvevioUdpGetSetData(device);
            if (snmpSet) {
                if (device.checkDeviceUdpDataFrame("P")) {
                    // The event is logged whether or not the send below actually happens, so later
                    // categories are still logged after a send has failed.
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [SNMP]", false);
                    // Worked example: if this send returns 3, sessionStatus becomes 3, and every
                    // later ternary keeps 3 without sending, including T, G, L and M.
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("P", device.getDeviceUdpDataSendFrame("P")) : sessionStatus;
                    // A one-second pause follows each category's frames. An interruption only cuts
                    // the pause short.
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
                if (device.checkDeviceUdpDataFrame("T")) {
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("T", device.getDeviceUdpDataSendFrame("T")) : sessionStatus;
                    // G is sent right after T when SNMP is selected, and it can be sent again
                    // below if user interfaces are also selected.
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("G", device.getDeviceUdpDataSendFrame("G")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (pacSet) {
                if (device.checkDeviceUdpDataFrame("A")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [Port Access Control]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("A", device.getDeviceUdpDataSendFrame("A")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}

                }
            }
            if (radiusSet) {
                if (device.checkDeviceUdpDataFrame("C")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [RADIUS]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("C", device.getDeviceUdpDataSendFrame("C")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}

                }
            }
            if (syslogSet) {
                if (device.checkDeviceUdpDataFrame("D")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [Syslog]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("D", device.getDeviceUdpDataSendFrame("D")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (userInterfacesSet) {
                if (device.checkDeviceUdpDataFrame("G")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [User Interfaces]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("G", device.getDeviceUdpDataSendFrame("G")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (portSet) {
                if (device.checkDeviceUdpDataFrame("U")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [Device, Port]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("U", device.getDeviceUdpDataSendFrame("U")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (igmpSet) {
                if (device.checkDeviceUdpDataFrame("J")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [Multicast Snooping]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("J", device.getDeviceUdpDataSendFrame("J")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (cdpSet) {
                if (device.checkDeviceUdpDataFrame("H")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [CDP]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("H", device.getDeviceUdpDataSendFrame("H")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (rtcSet) {
                if (device.checkDeviceUdpDataFrame("X")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") + " [RTC]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("X", device.getDeviceUdpDataSendFrame("X")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }


            if (vlanSet) {
                if (device.checkDeviceUdpDataFrame("V")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [VLAN]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("V", device.getDeviceUdpDataSendFrame("V")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    // W is checked only once a V frame exists, so W0..W3 are never sent without
                    // the VLAN step.
                    if (device.checkDeviceUdpDataFrame("W")) {
                        // the stored frames W0..W3 are all sent as "W" frames
                        for (int x = 0; x < 4; x++) {
                            // No pause is taken between the four frames; a single one-second pause
                            // follows the whole group.
                            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("W", device.getDeviceUdpDataSendFrame("W" + x)) : sessionStatus;
                        }
                        try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    }
                }
            }
            // The L frame is sent on every run with a registered device, whatever the flags, and
            // without a checkDeviceUdpDataFrame check.
            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("L", device.getDeviceUdpDataSendFrame("L")) : sessionStatus;
            if (deviceSet) {
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                        al.bundle.getString("msg.txt10") +" [Device]", false);
            }
            if (poeSet) {
                if(device.checkDeviceUdpDataFrame("M")){
                    // The PoE event needs the article number read from the M frame to map to more
                    // than zero PoE ports.
                    if(Switch.getPoePortCount(device.getUdpData("M", "ARTNO")) > 0){
                        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                                al.bundle.getString("msg.txt10") + " [PoE]", false);
                    }
                }
            }
            if (prioSet) {
            	EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                        al.bundle.getString("msg.txt10") + " [L2 QoS, L3 QoS]", false);
            }
            if (stpSet) {
                if (device.checkDeviceUdpDataFrame("B")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
                            al.bundle.getString("msg.txt10") +" [STP]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("B", device.getDeviceUdpDataSendFrame("B")) : sessionStatus;
                    // STP is followed by a 30-second pause, not the one-second pause used
                    // elsewhere.
                    try { Thread.sleep(30000); } catch (InterruptedException e) {}
                }
            }
            // M is always the last frame attempted, again regardless of flags.
            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M")) : sessionStatus;
        }

        // Only a real status reaches the event log, turned into text by
        // Switch.resolveSecuredSessionResponseCode.
        if (sessionStatus != -1) {
            EventManager.getEventManager().deviceEvent(device, 6,
                    Switch.resolveSecuredSessionResponseCode(sessionStatus), false);
        }
        return sessionStatus;
    }

    /**
     * Returns the switch type for the article number stored in the file's M frame. It returns -1
     * when the object is not a HashMap, has no M key, or when anything throws: a missing file, a
     * class rejected by the filter, or a value that is not a byte array.
     */
    public int getMsSwitchConfigurationFileType(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The filter must be installed before readObject. A class it rejects makes readObject
            // throw InvalidClassException, which ends in -1.
            ois.setObjectInputFilter(configurationFileFilter());
            Object o = ois.readObject();
            fis.close();
            ois.close();
            // the file holds a serialized map of frame ids to frame data
            int type = -1;
            if (o instanceof HashMap<?, ?>) {
            	HashMap<?, ?> deviceConfig = (HashMap<?, ?>)o;
                if (deviceConfig.containsKey("M")) {
                    byte[] mFrame = (byte[])deviceConfig.get("M");
                    // Built with no device; it is used only to parse ARTNO out of the raw M bytes.
                    DeviceSelvevioUdpGetSetData tmp = new DeviceSelvevioUdpGetSetData(null);
                    String artNo = tmp.getDataFrom_HARDWARE_M_frame("ARTNO", mFrame);
                    type = Switch.getSwitchType(artNo);
                }
            }
            return type;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the whole map as read, or null on any exception or when the file does not hold a
     * HashMap.
     */
    public HashMap<String, byte[]> getBinaryConfiguration(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ois.setObjectInputFilter(configurationFileFilter());
			Object o = ois.readObject();
			fis.close();
			ois.close();
			// the file holds a serialized map of frame ids to frame data
			if (o instanceof HashMap<?, ?>) {
				// The cast checks nothing per entry; the filter limits entries to String and
				// byte[] objects, but either kind could still sit in a key or value slot.
				@SuppressWarnings("unchecked")
				HashMap<String, byte[]> deviceConfig = (HashMap<String, byte[]>)o;
				return deviceConfig;
			}
		} catch (Exception e) {
		}
		return null;
    }
    
	/**
	 * Filter patterns are matched left to right and the first match decides, so the trailing !*
	 * rejects every class other than HashMap, String and byte[].
	 */
	private static ObjectInputFilter configurationFileFilter() {
		// a configuration file contains only a map of frame ids to frame data
		return ObjectInputFilter.Config.createFilter("java.util.HashMap;java.lang.String;[B;!*");
	}

	/**
	 * Returns true when at least one of the seventeen category buttons, including select-all, is
	 * checked. The || chain stops at the first checked button.
	 */
	private boolean anyImportCategorySelected(){
		boolean categorySelected = false;
		if(selectAllCategoriesBt.getSelection() ||
				 categoryPortSettingsBt.getSelection() ||
				 categoryDeviceSettingsBt.getSelection() || 
				 categoryPoeBt.getSelection() ||
				 categoryQosBt.getSelection() || 
				 categoryVlanBt.getSelection() ||
				 categorySnmpBt.getSelection() || 
				 categoryPortAccessControlBt.getSelection() || 
				 categoryRadiusBt.getSelection() || 
				 categorySyslogBt.getSelection() || 
				 categoryStpBt.getSelection() || 
				 categoryIgmpBt.getSelection() || 
				 categoryUserInterfacesBt.getSelection() || 
				 categoryCdpBt.getSelection() || 
				 categoryRtcBt.getSelection() || 
				 categoryLacpBt.getSelection() ||
				 categoryMsp1000Bt.getSelection()){
			categorySelected = true;
		}
		return categorySelected;
	}
  
}
