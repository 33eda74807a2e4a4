package com.selvevio.gui;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.tools.services.logic.VerifyServiceDevice;
import com.selvevio.tools.vlanManager.VlanManager;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.widgets.TreeItem;

public class GuiActions{


    private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();


    /**
     * Devices whose data was refreshed in client mode. A concurrent queue lets polls on different
     * threads add entries without locking.
     */
    private ConcurrentLinkedQueue<DeviceObject> refreshNodes = new ConcurrentLinkedQueue<DeviceObject>();



    /**
     * make poll action for the given device
     * @param dO DeviceObject. device to poll
     * @param singleDevicePollMouse boolean. poll was requested for a single device
     * @param groupPollRCmenu boolean. poll was requested for a group of devices
     */
    public void devicePollAction(final DeviceObject dO, final boolean singleDevicePollMouse, final boolean groupPollRCmenu){
    	
    	// A null device is ignored without any event.
    	if (dO == null) return;
    	
        String deviceUid = dO.getDeviceAddress();
    		
        // skip devices that are not in the devices list, virtual devices and the broadcast address
        if(DevicesList.getDevicesListInstance().containsDevice(deviceUid) && !dO.virtualDevice && !dO.getDeviceAddress().equals("255.255.255.255")){
            /** NMP is in server/stand-alone mode*/
        	
        	
        	dO.setAlarmIndicator(false);
        	
            // Stand-alone or server mode polls the device itself. Client mode reads device data
            // from the server.
            if(!al.nmpClientMode){
            
                if(dO.isManaged()){
                	
                	// The type must be determined before the type check below.
                	dO.checkDeviceType();
                    if (!GuiDisplay.getDisplayInstance().isDisposed()){
                        /** NMP is in stand-alone mode*/
                        if(dO.getDeviceType()!=-1 && dO.getDeviceStatus()!=2){
                            dO.devicePoolData();
                            // The display is checked again because the poll can take a while and
                            // the application may close in the meantime.
                            if(!GuiDisplay.getDisplayInstance().isDisposed()){
                                if(dO.getDeviceStatus() == 3){
                                	EventManager.getEventManager().deviceEvent(dO, 4, al.bundle.getString("msg.txt22"), true);
                                    //Remove device alarm from the devices gui tree
                                	DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(dO);
                                	// security-free device without secured session: report security event
                                	if (dO.getDeviceType() == 100 && dO.checkDeviceUdpDataFrame("L") && dO.getUdpData("L", "SF2_12").equals("1")) {
                                		// The security event is raised only when no secured
                                		// session is required.
                                		if (!dO.isSecuredSessionRequired()){
                                			EventManager.getEventManager().deviceEvent(dO, 6, al.bundle.getString("umacSession.authFailureMessage"), true);
                                		}
                                	}
                                } else if (dO.getDeviceStatus() == 8){
                                	EventManager.getEventManager().deviceEvent(dO, 6, "Authorization error, please check device communication parameters.", true);
                                }
                            }
                        }else{
                        	if(dO.deviceAccessible){
                        		EventManager.getEventManager().deviceEvent(dO, 0, al.bundle.getString("msg.txt22_3"), true);
                            }else{
                            	EventManager.getEventManager().deviceEvent(dO, dO.isGlobalAlarmConfirmed()?16 : 5, al.bundle.getString("msg.txt22_2"), true);
                            }
                        	// The indicator was cleared at the start of the poll. In stand-alone
                        	// mode only this failure branch sets it again.
                        	dO.setAlarmIndicator(true);
                        	
                        	//Generate device alarm to the devices gui tree
                            DevicesGuiTree.getDevicesTreeInstance().addToAlarmList(dO); 
                        }
                        
                        if(!GuiDisplay.getDisplayInstance().isDisposed() && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                        	
                        	 final Runnable notifyTreeListeners = new Runnable() {
                                 public void run() {
                                	// re-notify selection listeners when the polled device is the selected tree node
                                 	if(!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                 		TreeItem[] selectedTreeNode = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                 		if(selectedTreeNode!=null && selectedTreeNode.length==1 && selectedTreeNode[0] != null && !selectedTreeNode[0].isDisposed()){
                             				if (selectedTreeNode[0].getData("node")!=null || selectedTreeNode[0].getData("parentDeviceNode")!=null){
                             					String nodeType = null;
                             					// When an item holds both keys, "node" takes
                             					// precedence over "parentDeviceNode".
                             					if (selectedTreeNode[0].getData("node")!=null) nodeType = "node";
                             					else if(selectedTreeNode[0].getData("parentDeviceNode")!=null) nodeType = "parentDeviceNode";
                             					if (nodeType != null && ((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).isDevice() &&
                             							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject()!= null && 
                             							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject().equals(dO)){
                             						// Listeners run again only when exactly one item is
                             						// selected and it is this device. A null event lets
                             						// SWT create an empty one.
                             						DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(org.eclipse.swt.SWT.Selection, null);
                                 				}
                                     		}
                                 		}
                                 	}
                                 }
                             };
                             // syncExec runs the block on the UI thread and blocks this thread
                             // until it finishes. Tree widgets may only be touched from that
                             // thread.
                             GuiDisplay.getDisplayInstance().syncExec(notifyTreeListeners);
                        }
                    }
                    // This runs even if the display is disposed. ModBus devices skip service and
                    // VLAN checks.
                    if(!(dO instanceof ModBusDeviceObject)){
                		/** if client is in NMP mode */
	                    VerifyServiceDevice.verifyDeviceInParentServices(dO);
	                    // The option is enabled only by the exact string "true".
	                    if(((String)al.getApplicationConfigData().get("vlanManagerDataOnPoll")).equals("true")){
		        			VlanManager.getVlanManagerInstance().setDeviceVlans(dO);
		        		}
                    }
                }else{
                    // An unmanaged device is reset to type -1 and status 0, but the next poll is
                    // still scheduled below.
                    dO.setDeviceType(-1);
                    dO.setDeviceStatus(0, true);
                }


                // next poll: positive interval in minutes plus a random offset, negative interval in seconds
                int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000  + new Random().nextInt(7)*10000):-1000*dO.getAutoRefreshInterval();

                // advancedCounter holds the absolute time in ms of the next poll, or -1 when auto
                // refresh is off.
                dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
            }else{
                try {
                    /** client mode: get device data from the server data stash */
                	
                	 if(!GuiDisplay.getDisplayInstance().isDisposed()){
                    ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
                    if(remoteDevice!=null && dO.isManaged() && (singleDevicePollMouse || groupPollRCmenu)){ // request a poll on the server side
                    	// Only polls the user started (a single device, or a group from the menu)
                    	// ask the server to poll now. Scheduled polls only read data the server
                    	// has already gathered. The second argument is true for a single-device
                    	// poll, or for a group poll while the devices list holds 100 devices or
                    	// fewer.
                    	dO.setDeviceStatus(1, singleDevicePollMouse || (groupPollRCmenu && DevicesList.getDevicesListInstance().getDevicesListSize()<=100));
                    	remoteDevice.pollRemoteDevice(deviceUid, singleDevicePollMouse, groupPollRCmenu);
                    }
                    // The last poll timestamp is passed to the server and is updated from
                    // poll_info further down, so each request builds on the previous server reply.
                    HashMap<String, Object> remoteDeviceDataHashStash = remoteDevice!=null?remoteDevice.getAccumulatedDeviceData(deviceUid, dO.lastPollTimestamp): null;

                    if (remoteDeviceDataHashStash==null || GuiDisplay.getDisplayInstance().isDisposed()) {
                    	// With no data, or with the display gone, only the next attempt is
                    	// scheduled: 5000 ms after a single-device poll, otherwise 30000 to 59999
                    	// ms. The counter is -2 when auto refresh is off.
                    	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:30000+new Random().nextInt(30000)):-2;
                        return;
                    }
                    
                    // Defaults used when the server sends no status: type -1, status 0, additional
                    // alarms 0, and a non-zero status[3], which keeps the device managed.
                    int status[] = {-1, 0, 0, 1};
                    if(remoteDeviceDataHashStash.containsKey("status")) status = (int[]) remoteDeviceDataHashStash.get("status");
                    // The managed flag always follows the server's status[3].
                    dO.setManaged(status[3]!=0?true:false);

                    if(dO.isManaged()){
                        long [] poll_info = null;

                        // poll_info is used only as a long[] of exactly three entries. [0] is the
                        // poll timestamp, [1] is the response timestamp, and [2] is compared with
                        // -2.
                        if(remoteDeviceDataHashStash.containsKey("poll_info") && remoteDeviceDataHashStash.get("poll_info")!= null && remoteDeviceDataHashStash.get("poll_info") instanceof long[] && ((long[])remoteDeviceDataHashStash.get("poll_info")).length==3){
                            poll_info = (long [])remoteDeviceDataHashStash.get("poll_info");
                        }
                        
                        
                        // poll data ready
                        if(status[0]!=-1 && (status[1]==3
                        		|| status[1]==8)
                                && poll_info!=null && poll_info[2]!=-2){
                           
                        	dO.setManaged(true);
                            // The type comes from the server before the branches below pick the
                            // data maps by that type.
                            dO.setDeviceType(status[0]);

                            // parse device data in case of poll OK
                            if(dO instanceof ModBusDeviceObject ){
                                // set modbus data
                                if(remoteDeviceDataHashStash.containsKey("modbus_data")) ((ModBusDeviceObject)dO).setModBusRegistersData((HashMap<Integer, int[]>)remoteDeviceDataHashStash.get("modbus_data"));
                            }else if (status[0] == 100){
                            	// The UDP map must be stored before the "L" frame check below,
                            	// which reads it. flag_ssr must likewise be set before
                            	// isSecuredSessionRequired is read.
                            	if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, HashMap<String, String>>)remoteDeviceDataHashStash.get("udp_map"));
                            	
                            	
                            	// set UES status flag for the device
                            	if(remoteDeviceDataHashStash.containsKey("flag_ssr")) dO.setSecuredSessionRequired((boolean) remoteDeviceDataHashStash.get("flag_ssr"));
                            	
                            	// security-free device without secured session: report security event
                            	if (dO.checkDeviceUdpDataFrame("L") && dO.getUdpData("L", "SF2_12").equals("1")){
                            		if (!dO.isSecuredSessionRequired()){
                            			EventManager.getEventManager().deviceEvent(dO, 6, al.bundle.getString("umacSession.authFailureMessage"), true);
                            		} 
                            	}
                            	
                            }else if(status[0]==110 || status[0]==111){
                                // set UDP and XML data maps
                                if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, HashMap<String, String>>)remoteDeviceDataHashStash.get("udp_map"));
                                
                                if(remoteDeviceDataHashStash.containsKey("xml_map")) dO.setDeviceXmlDataMap((HashMap<String, String>)remoteDeviceDataHashStash.get("xml_map"));
                            }else if(status[0]==112 || status[0]==113){
	                            // set json data map
	                            if(remoteDeviceDataHashStash.containsKey("json_map")) dO.setDeviceJsonDataMap((HashMap<String, String>)remoteDeviceDataHashStash.get("json_map"));
                            }else if(status[0]==DeviceTypeAndStatus.LMMP_DEVICE){

                                // set teramile frames XML (for LMMP device)
                                if(remoteDeviceDataHashStash.containsKey("llmp_map")) dO.setTeraMileDeviceData((HashMap<String, String>)remoteDeviceDataHashStash.get("llmp_map"));
                                
                                // set teramile frames XML for specific unit subtypes (for LMMP device)
                                if(remoteDeviceDataHashStash.containsKey("llmp_subtype_map")) dO.setLmmpDeviceUnitSubtypeData((HashMap<String, HashMap<String, String>>)remoteDeviceDataHashStash.get("llmp_subtype_map"));
                                
                                // set UDP data devmap
                                if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, HashMap<String, String>>)remoteDeviceDataHashStash.get("udp_map"));
                                
                                // set XML data devmap
                                if(remoteDeviceDataHashStash.containsKey("xml_map")) dO.setDeviceXmlDataMap((HashMap<String, String>)remoteDeviceDataHashStash.get("xml_map"));
                                
                                // update rack unit modules data
                                dO.updateLmmpDeviceRackUnitModules_xml();
                                
                                // discover and fill RMPs and services data
                                LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(dO);
                                // Discovery runs after the LMMP, UDP and XML maps and the rack
                                // modules are updated. Without a processor it is skipped.
                                if (lmmpProcessor!=null){
                                	lmmpProcessor.discover();
                                }

                            }else if (status[0]==DeviceTypeAndStatus.SNMP_CONV_12_NEW || status[0]==DeviceTypeAndStatus.SNMP_CONV_24_NEW){
                            	if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, HashMap<String, String>>)remoteDeviceDataHashStash.get("udp_map"));
                            	
                            	// set SNMP data map
                                if(remoteDeviceDataHashStash.containsKey("snmp_map")) dO.setDeviceHashMapDataSNMP((HashMap<String, HashMap<String,String>>)remoteDeviceDataHashStash.get("snmp_map"));
								
                            }else{
                            	
                            	 // set SNMP data map
                                if(remoteDeviceDataHashStash.containsKey("snmp_map")) dO.setDeviceHashMapDataSNMP((HashMap<String, HashMap<String,String>>)remoteDeviceDataHashStash.get("snmp_map"));
                            }
                            
                            
                            // set port data maps
                            if(remoteDeviceDataHashStash.containsKey("port_desc_map")) dO.setDevicePortDescHashMapDataSNMP((HashMap<String, HashMap<String,String>>)remoteDeviceDataHashStash.get("port_desc_map"));
                            // Each map is replaced only when its key is present, so a missing key
                            // leaves the device's earlier data unchanged.
                            if(remoteDeviceDataHashStash.containsKey("port_alarms_map")) {
                            	
                            	dO.setDevicePortLinkAlarms((HashMap<String, HashMap<String,Integer>>)remoteDeviceDataHashStash.get("port_alarms_map"));
                            	
                            }
                            
                            if (remoteDeviceDataHashStash.containsKey("port_usage_map")){

                            	dO.setPortUsageMap((HashMap<String, HashMap<String,Integer>>)remoteDeviceDataHashStash.get("port_usage_map"));
                            	
                            }
                            if (poll_info !=null ){
                            	// The status is set after all data maps are stored, so the status
                            	// checks below see the new value.
                            	dO.setDeviceStatus(status[1], poll_info[0], poll_info[1], singleDevicePollMouse);
                            }
                             // parse device additional alarms
                             dO.setDeviceAdditionalUserAlarmStatus(status[2], false);
                            
                            if (!GuiDisplay.getDisplayInstance().isDisposed()){
                                if (dO.getDeviceStatus() == 3){
                                	EventManager.getEventManager().deviceEvent(dO, 4, al.bundle.getString("msg.txt22"), true);
                                	// In client mode the tree instance is checked for null before
                                	// use.
                                	if(DevicesGuiTree.getDevicesTreeInstance()!=null)DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(dO);
                                } else if (dO.getDeviceStatus() == 8){
                                	EventManager.getEventManager().deviceEvent(dO, 6, "Authorization error, please check device communication parameters.", true);
                                }   
                                if(!GuiDisplay.getDisplayInstance().isDisposed() && DevicesGuiTree.getDevicesTreeInstance()!=null && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                	final Runnable singleDeviceTreeUpdate = new Runnable() {
                                         public void run() {
                                        	 // The tree is checked again inside the UI block for
                                        	 // the same reason as in the stand-alone path.
                                        	 if(!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                            	TreeItem[] selectedTreeNode = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                         		if(selectedTreeNode!=null && selectedTreeNode.length==1 && selectedTreeNode[0] != null && !selectedTreeNode[0].isDisposed()){
                                     				if (selectedTreeNode[0].getData("node")!=null || selectedTreeNode[0].getData("parentDeviceNode")!=null){
                                     					String nodeType = null;
                                     					if (selectedTreeNode[0].getData("node")!=null) nodeType = "node";
                                     					else if(selectedTreeNode[0].getData("parentDeviceNode")!=null) nodeType = "parentDeviceNode";
                                     					if (nodeType != null && ((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).isDevice() &&
                                     							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject()!= null && 
                                     							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject().equals(dO)){
                                     						DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(org.eclipse.swt.SWT.Selection, null);
                                         				}
                                     				}
                                         		}
                                         		// update Active Alarms table when changes made in tree
                                         		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updateActiveAlarmsPart();
                                             }
                                         }
                                     };
                                	// This blocks the poll thread until the tree and the active
                                	// alarms table have been refreshed.
                                	GuiDisplay.getDisplayInstance().syncExec(singleDeviceTreeUpdate);

                                }
                            }
                            // submit in VLAN Manager input devices
                            if(!(dO instanceof ModBusDeviceObject ) && ((String)al.getApplicationConfigData().get("vlanManagerDataOnPoll")).equals("true")){
	        					VlanManager.getVlanManagerInstance().setDeviceVlans(dO);
	        				}
                            // Example: 5 minutes gives 300000 + 30000 + 0..29999, so 330000 to
                            // 359999 ms. -20 gives 20000 ms.
                            int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                            dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                            refreshNodes.add(dO);
                        }else if(status[1]==2){
                        	// Status 2 is set with timestamps only when valid poll_info arrived.
                        	if(poll_info!=null) dO.setDeviceStatus(status[1], poll_info[0], poll_info[1], singleDevicePollMouse); 
                        	else dO.setDeviceStatus(status[1], singleDevicePollMouse); 
                            dO.setDeviceType(status[0]);

                            if(!GuiDisplay.getDisplayInstance().isDisposed()){
                                // An unreachable device raises event 16 if its global alarm is
                                // confirmed and 5 otherwise.
                                EventManager.getEventManager().deviceEvent(dO, dO.isGlobalAlarmConfirmed()?16 : 5, al.bundle.getString("msg.txt22_2"), true);
                                dO.setAlarmIndicator(true);
                             }
                            int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                            dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                            refreshNodes.add(dO);
                        }else if(status[1]==6 || status[1]==1){
                        	// Status 6 or 1 retries sooner: 5000 ms, or 15000 to 29999 ms. The
                        	// data maps are left alone and the device is not queued in
                        	// refreshNodes.
                        	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:15000+new Random().nextInt(15000)):-2;
                        }else if(status[1]==0){
                        	long cnt_pr = dO.advancedCounter;
                        	// With auto refresh off, a counter that is already -2 stays -2 and any
                        	// other value becomes -1. Example: single poll, refresh on: now + 5000
                        	// ms. Otherwise: now + 30000 to 59999 ms.
                        	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:30000+new Random().nextInt(30000)):(cnt_pr==-2?-2:-1);
                        }else{  // device is out of the polling list on the server side
                        	
                        	// The counter changes here only when poll_info[2] is -2. Otherwise the
                        	// earlier schedule stays.
                        	if (poll_info[2] == -2) dO.advancedCounter = -2;
                        }
                        
                        if (poll_info != null){
                        	// Local formatters avoid sharing SimpleDateFormat, which is not
                        	// thread-safe. They use the default time zone and build "dd.MM.yyyy -
                        	// HH:mm:ss".
                        	SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
                        	SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        	dO.lastPollTimestamp = poll_info[0];
                        	dO.lastPollTime = formatterDate.format(poll_info[0]) + " - " + formatterTime.format(poll_info[0]);
                        	dO.lastResponseTimestamp = poll_info[1];
                        	// keep the previous response time when no response was received
                        	dO.lastResponseTime = poll_info[1] <= 0 ? dO.lastResponseTime : formatterDate.format(poll_info[1]) + " - " + formatterTime.format(poll_info[1]);
                        }
                        remoteDevice = null;
                        // Smart office updates and service checks are skipped for status 0, 6 and
                        // 1.
                        if (dO.getDeviceStatus() != 0 && dO.getDeviceStatus() != 6 && dO.getDeviceStatus() != 1){
                        	if (ReleaseInfo.getReleaseInfo().isSBM()){
                        		SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(dO);
                        	}
                        	if (!(dO instanceof ModBusDeviceObject)){
                        		VerifyServiceDevice.verifyDeviceInParentServices(dO);
                        	}
                        }
                    }else{
                        // The server reported the device as unmanaged. It gets type -1 and status
                        // 0, is rescheduled, and is queued for refresh.
                        dO.setDeviceType(-1);
                        dO.setDeviceStatus(0, false);

                        int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                        
                        dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                        refreshNodes.add(dO);
                    }
                    }
                } catch (Exception e) {
                	dO.setDeviceStatus(0, false);
                	// After any exception the status becomes 0 and the retry comes 60000 to 89999
                	// ms later, or the counter becomes -2 without auto refresh.
                	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+60000L+new Random().nextInt(30000):-2;

                	NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
    
    }




}
