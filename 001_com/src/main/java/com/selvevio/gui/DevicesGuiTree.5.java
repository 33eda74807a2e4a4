package com.selvevio.gui;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.switch_MS653410MX.tools.MS653410MXHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.Lmmp;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DevicesGuiTree {
	
	private ApplicationLogic al = null;
	private Tree guiTree = null;
	private HashMap<String, Image> imageRegistry = null;

	/**
	 * Updates the status indicator of one module of a stack device (node / rack unit / slot)
	 * and the aggregated status icons of its rack unit, node and stack device.
	 */
	public void refreshRackUnitModuleTreeItemIndicators_xml(final DevicesLogicTree.TreeNode stackDeviceTreeNode, final int nodeId,
			final int unitId, final int slotId, final String moduleType, final boolean systemStatus, final boolean errorCondition,
			final boolean testMode, final boolean sparePart) {
		if (guiTree != null && !guiTree.isDisposed() && stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4)) {
			// SWT widgets may only be touched on the display thread, so the update is queued
			// there. The item can be disposed before the runnable runs, hence the repeated
			// disposal checks inside.
			guiTree.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					TreeItem stackDeviceTreeItem = stackDeviceTreeNode.getNodeTreeItem();
					if (stackDeviceTreeItem == null || stackDeviceTreeItem.isDisposed()) {
						return;
					}
					// Child items are matched through the "nodeId", "rackId" and "slotId" data
					// values, not by position. Items without that data are skipped.
					for (TreeItem nodeTi : stackDeviceTreeItem.getItems()) {
						if (nodeTi == null || nodeTi.isDisposed() || nodeTi.getData("nodeId") == null
								|| ((Integer) nodeTi.getData("nodeId")).intValue() != nodeId) {
							continue;
						}
						for (TreeItem unitTi : nodeTi.getItems()) {
							if (unitTi == null || unitTi.isDisposed() || unitTi.getData("rackId") == null
									|| ((Integer) unitTi.getData("rackId")).intValue() != unitId) {
								continue;
							}
							for (TreeItem moduleTi : unitTi.getItems()) {
								if (moduleTi == null || moduleTi.isDisposed() || moduleTi.getData("slotId") == null
										|| ((Integer) moduleTi.getData("slotId")).intValue() != slotId) {
									continue;
								}
								// The "status" data is ordered by severity: 0 spare (gray), 1 ok
								// (green), 2 test mode (yellow), 3 error (red). The aggregation
								// below relies on this order, so a higher number must always mean
								// worse.
								String moduleStatusIndicator = null;
								// A spare part is shown gray whatever its error or system status;
								// only then does an error or a missing system status turn it red.
								if (sparePart) {
									moduleStatusIndicator = "indicator_gray.gif";
									moduleTi.setData("status", Integer.valueOf(0));
								} else if (!errorCondition && systemStatus) {
									if (testMode) {
										moduleStatusIndicator = "indicator_yellow.gif";
										moduleTi.setData("status", Integer.valueOf(2));
									} else {
										moduleStatusIndicator = "indicator_green.gif";
										moduleTi.setData("status", Integer.valueOf(1));
									}
								} else {
									moduleStatusIndicator = "indicator_red.gif";
									moduleTi.setData("status", Integer.valueOf(3));
								}
								// For example, slot 3 with module type "X" gives "<slot text> 3 -
								// X", where the slot text comes from the resource bundle.
								moduleTi.setText(al.bundle.getString("slot") + " " + slotId + " - " + moduleType);
								moduleTi.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);
								moduleTi.setData("moduleType", Integer.valueOf(Lmmp.resolveModuleId(moduleType)));
								break;
							}
							// The rack unit, node and stack device icons are all set from the
							// worst status among the modules of this rack unit alone. For example,
							// modules with statuses 1, 2 and 0 give 2, so all three icons turn
							// yellow.
							if (stackDeviceTreeNode.getDeviceObject() != null) {
								// worst module status of this rack unit
								int upperStatus = -1;
								for (TreeItem moduleTi : unitTi.getItems()) {
									if (moduleTi != null && !moduleTi.isDisposed() && moduleTi.getData("status") != null) {
										upperStatus = Math.max(upperStatus, ((Integer) moduleTi.getData("status")).intValue());
									}
								}
								// If no module has a status yet, the icons stay unchanged. A
								// maximum of 0 (spare parts only) falls through to the neutral
								// icons.
								if (upperStatus != -1) {
									String status_key = "device.png";
									if (upperStatus == 1) {
										status_key = "device_green.png";
									} else if (upperStatus == 2) {
										status_key = "device_yellow.png";
									} else if (upperStatus == 3) {
										status_key = "device_red.png";
									}
									unitTi.setImage(imageRegistry.get(status_key));
									
									status_key = "device.png";
									if (upperStatus == 1) {
										status_key = "device_green.png";
									} else if (upperStatus == 2) {
										status_key = "device_yellow.png";
									} else if (upperStatus == 3) {
										status_key = "device_red.png";
									}
									nodeTi.setImage(imageRegistry.get(status_key));
									
									status_key = "device_stack_ok.gif";
									if (upperStatus == 1) {
										status_key = "device_stack_ok_green.png";
									} else if (upperStatus == 2) {
										status_key = "device_stack_ok_yellow.png";
									} else if (upperStatus == 3) {
										status_key = "device_stack_ok_red.png";
									}
									stackDeviceTreeItem.setImage(imageRegistry.get(status_key));
								}
							}
							// Only the first rack unit of the first node that match the given ids
							// is processed.
							return;
						}
						return;
					}
				}
			});
		}
	}

	private int getTreeItemBackground(DevicesLogicTree.TreeNode treeNode) {		
		int color = SWT.COLOR_WHITE;
		if (treeNode != null && treeNode.isDevice()){
			DeviceObject tmpDev = treeNode.getDeviceObject();
			if (tmpDev != null){			
				// The precedence of && over || groups this as (RIM1 and RIC1) or (RIM2 and RIC2):
				// the device is ring master on either ring.
				if (tmpDev.checkDeviceUdpDataFrame("M") && (
						(tmpDev.getUdpData("M", "RIM1").equals("1")) && (tmpDev.getUdpData("M", "RIC1").equals("1")) ||
						(tmpDev.getUdpData("M", "RIM2").equals("1")) && (tmpDev.getUdpData("M", "RIC2").equals("1"))))
				{
					color = SWT.COLOR_YELLOW;				
					
					DevicesLogicTree.TreeNode parentNode = treeNode.getParentTreeNode();
					
					// Inside a "Ring no N" group the device is highlighted only if it is master of
					// that very ring. For example, in group "Ring no 2" with RIN2 = "2" and RIC2 =
					// "1" it is yellow, but with only RIC1 = "1" it is white.
					if (parentNode != null && !parentNode.isDevice()){
					
						String ringGroupName = parentNode.getTreeNodeName();
						if (ringGroupName.startsWith("Ring no")) {
							color = SWT.COLOR_WHITE;
						
							String ring1No = tmpDev.getUdpData("M", "RIN1");
							boolean ring1Master = tmpDev.getUdpData("M", "RIC1").equals("1");
							String ring2No = tmpDev.getUdpData("M", "RIN2");
							boolean ring2Master = tmpDev.getUdpData("M", "RIC2").equals("1");
							
							if (ringGroupName.equals("Ring no " + ring1No) && ring1Master) {
								color = SWT.COLOR_YELLOW;
							}
							
							if (ringGroupName.equals("Ring no " + ring2No) && ring2Master) {
								color = SWT.COLOR_YELLOW;
							}
						}
					}	
				}
				
				else if (tmpDev.getDeviceType() == 110 && tmpDev.checkDeviceUdpDataFrame("Y") && tmpDev.checkDeviceXmlDataFrame("ring_config")) 	{
					// Missing ring values end up here, so the background stays white instead of
					// failing the tree refresh.
					try {
						String r1e = tmpDev.getG6_ring_config_enable_ring(0);
						String r1m = tmpDev.getG6_ring_config_ring_master(0);				
						String r2e = tmpDev.getG6_ring_config_enable_ring(1);
						String r2m = tmpDev.getG6_ring_config_ring_master(1);	
						if ((r1e.equals("1") && r1m.equals("1")) || (r2e.equals("1") && r2m.equals("1"))) {
							color = SWT.COLOR_YELLOW;
						}
					} catch (Exception e) {
						// incomplete ring data: keep the default color
					}
				}
			}
		}
		return color;
	}
	
	private int getTreeItemForeground(DevicesLogicTree.TreeNode treeNode) {
		int color = SWT.COLOR_BLACK;
		if (treeNode != null){
			if (treeNode.isDevice()){					
				DeviceObject tmpDev = treeNode.getDeviceObject();
				
				if (tmpDev != null){					
					// A confirmed global alarm takes priority: the text is gray even when a ring
					// alarm would make it red.
					if (tmpDev.isGlobalAlarmConfirmed()) {
						color = SWT.COLOR_GRAY;
					} else if (tmpDev.checkDeviceUdpDataFrame("M") && (tmpDev.getUdpData("M", "RIM1").equals("1") || tmpDev.getUdpData("M", "RIM2").equals("1"))
							&& !Switch.ringPortLinksChecker(tmpDev, tmpDev.getUdpData("M", "ARTNO"))) {
						color = SWT.COLOR_RED;
					} 
					else if (tmpDev.getDeviceType() == 110 && tmpDev.checkDeviceUdpDataFrame("Y") && tmpDev.checkDeviceXmlDataFrame("ring_config")) 	{
						try {
							String r1e = tmpDev.getG6_ring_config_enable_ring(0);
							String r1s = tmpDev.getG6_ring_status_global_ring_alarm(0);				
							String r2e = tmpDev.getG6_ring_config_enable_ring(1);
							String r2s = tmpDev.getG6_ring_status_global_ring_alarm(1);	
							if ((r1e.equals("1") && r1s.equals("1")) || (r2e.equals("1") && r2s.equals("1"))) {
								color = SWT.COLOR_RED;
							}
						} catch (Exception e) {
							// incomplete ring data: keep the default color
						}
					} 
				}
			}
			else color = (treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS) ? SWT.COLOR_BLACK : SWT.COLOR_GRAY;
		}
		
		return color;
	}
	
	/**
	 * Methode um verschieden farbige icons, verschieden darstellungen( für
	 * expanded, closed) für die devicetreeansicht zu bekommen.
	 */
	public Image getTreeItemImage(DevicesLogicTree.TreeNode treeNode) {
		Image icon = null;
		if (treeNode != null) {
			String imageKey = "";
			// A node counts as closed when it is collapsed or has no children. For example, a
			// collapsed group with alarms and no access gives
			// "tree_group_closed_warning_gray.gif".
			String closed = (treeNode.isExpanded() && treeNode.getChildNodesCount() != 0) ? "" : "_closed";
			String warning = (treeNode.alarmCounter != 0) ? "_warning" : "";
			String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
			if (!treeNode.isDevice()){
				// Root flags are tested in the order 0, 1, 2. Only the plain root shows the
				// warning suffix; the alarm and ring roots show the open/closed state instead.
				if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(0)) 
					imageKey = "tree_root" + warning + gray + ".gif";
				else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(1)) 
					imageKey = "tree_root_alarms" + closed + gray + ".gif";
				else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(2)) 
					imageKey = "tree_root_rings" + closed + gray + ".gif";
				else
					imageKey = "tree_group" + closed + warning + gray + ".gif";
			} else {
				DeviceObject tmpDev = treeNode.getDeviceObject();
				// Flag 4 marks a stack device and adds "_stack" to every device key built below.
				String stack = treeNode.getFlag(4) ? "_stack" : "";
				String ringMaster = "";
				imageKey = "device" + stack + ".gif";
				if (tmpDev != null){
					if (tmpDev.getDeviceStatus() == 3) {					
						imageKey = "device" + stack + "_ok" + ringMaster + ".gif";
						// Additional user alarm status 7 selects the ring error icon for any
						// device type, not only for type 100.
						if ((tmpDev.getDeviceType() == 100 && ((tmpDev.checkDeviceUdpDataFrame("M") && (tmpDev.getUdpData("M", "RIM1").equals("1") && tmpDev.getUdpData("M", "RS1").equals("1")) || (tmpDev.getUdpData("M", "RIM2").equals("1") && tmpDev.getUdpData("M", "RS2").equals("1"))))|| tmpDev.getDeviceAdditionalUserAlarmStatus() == 7) ) {	
							
							if (tmpDev.checkDeviceUdpDataFrame("M")) {
								ringMaster = (tmpDev.getUdpData("M", "RIM1").equals("1") && tmpDev.getUdpData("M", "RIC1").equals("1")) || (tmpDev.getUdpData("M", "RIM2").equals("1") && tmpDev.getUdpData("M", "RIC2").equals("1")) ? "_rm" : "";			    		  
							}
							imageKey = "device" + stack + "_ring_err" + ringMaster + ".gif";
						}
						else if (tmpDev.getDeviceType() == 110) {
							if (tmpDev.checkDeviceXmlDataFrame("ring_config") && tmpDev.checkDeviceXmlDataFrame("ring_status")) 	{  
								String r1e = tmpDev.getG6_ring_config_enable_ring(0);
								String r1m = tmpDev.getG6_ring_config_ring_master(0);
								String r1s = tmpDev.getG6_ring_status_global_ring_alarm(0);
								String r2e = tmpDev.getG6_ring_config_enable_ring(1);
								String r2m = tmpDev.getG6_ring_config_ring_master(1);
								String r2s = tmpDev.getG6_ring_status_global_ring_alarm(1);
								if ((r1e.equals("1") && r1m.equals("1")) || (r2e.equals("1") && r2m.equals("1"))) {
									ringMaster = "_rm";
								} 
								if ((r1e.equals("1") && r1s.equals("1")) || (r2e.equals("1") && r2s.equals("1")) || tmpDev.getDeviceAdditionalUserAlarmStatus() == 7) {
									imageKey = "device" + stack + "_ring_err" + ringMaster + ".gif";
								}												
							}				
							
							// In an SBM release a smart director gets the remote control icon,
							// replacing any ring icon chosen above.
							if (ReleaseInfo.getReleaseInfo().isSBM()) {
								boolean sd = tmpDev.isSmartDirector();
								if (sd) {
									imageKey = "remotecontrol2.png";
								}
							}
						} 
						else if (tmpDev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
							if (MS653410MXHelper.isRingEnabled(tmpDev)) {
								if(!MS653410MXHelper.getRingStatus(tmpDev)) { 
									imageKey = "device_warning_red.png";
								}
								else {
									imageKey = "device_ok_green.png";
								}
							}
						}
						else if ((tmpDev.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL 
								|| treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
								|| tmpDev.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU
								|| tmpDev.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
								|| tmpDev.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU)
								&& tmpDev.getDeviceHashMapDataSNMP() != null){
							// When all three entries are present, the first one with value "2" in
							// this order decides: red before orange before yellow. Otherwise the
							// icon is green.
							if (tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.3.0") &&
									tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.2.0") &&
									tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.1.0"))
							{
								if (tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.3.0").equals("2")) {
									imageKey = "device_warning_red.png";
								} else if (tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.2.0").equals("2")) {
									imageKey = "device_warning_orange.png";
								}  else if (tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.1.0").equals("2")) {
									imageKey = "device_warning_yellow.png";
								} else {
									imageKey = "device_ok_green.png";
								}
							}
							else if (tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.9.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.9.0").equals("2") ||
									 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.10.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.10.0").equals("2") ||
									 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.11.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.11.0").equals("2") ||
									 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.12.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.12.0").equals("2") ||
								 	 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.15.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.15.0").equals("2") ||
								 	 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.16.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.16.0").equals("2") ||
								 	 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.34.1.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.34.1.0").equals("2") ||
									 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.34.2.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.34.2.0").equals("2") ||
								 	 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.32.1.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.32.1.0").equals("2") ||
								 	 tmpDev.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.32.2.0") && tmpDev.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.32.2.0").equals("2")) 
								 {
								imageKey = "device_ring_err.gif";
							}
						}						
						// This check comes last, so for stack devices the stack status replaces
						// any ring or SNMP icon chosen above. Status values other than 5, 7 and 3
						// keep the earlier key.
						if (treeNode.getFlag(4)) {
							//Stack Status ermitteln
							int status = tmpDev.calculateTeraMileDeviceStatus(-1, -1);							

							//5 ok, 7 min.ein segment nicht verbunden, 3 getrennt/nicht konfiguriert							
							if (status == 5) {
								imageKey = "device_stack_ok_green.png";
							} else if (status == 7) {
								imageKey = "device_stack_ok_yellow.png";
							} else if (status == 3) {
								imageKey = "device_stack_ok_red.png";
							}
						}
					} else if (tmpDev.getDeviceStatus() == 8) {
						// Status values not handled below keep the plain "device" key set before
						// the status checks.
						imageKey = "device" + stack + "_okunauth.png";
					} else if (tmpDev.getDeviceStatus() == 6) {					
						imageKey = "device" + stack + "_check" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == 1) {
						imageKey = "device" + stack + "_download" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == 5) {
						imageKey = "device" + stack + "_upload" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == 4) {
						imageKey = "device" + stack + "_reset" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == 2) {
						imageKey = "device" + stack + "_bad" + ringMaster + ".gif";
						if (tmpDev.isGlobalAlarmConfirmed()) //acknowledged ->nur fuer bad sinnvoll
							imageKey = "device" + stack + "_acknowledged" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == 0) { 
						imageKey = "device" + stack + ".gif";
					}
				}		
			}
			// A key without a registered image yields a null icon.
			icon = imageRegistry.get(imageKey);
			return icon;
		} else 
			return null;
	}
	
}
