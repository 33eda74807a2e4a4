package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

// Queues and runs device polls and refreshes device state.
public class GuiActions {
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	public boolean isSuspended = false;
	
	private int currentInProgress = 0;
	private long alreadyProcessed = 0;
	private PriorityBlockingQueue<Runnable> queue = null;
	private LinkedBlockingQueue<String> queuedAddresses = null;


	/**
	 * Creates a poll task for the device and runs it, if one was created
	 * @param device - the device to poll
	 * @param forcePoll - whether the poll is forced
	 * @param groupPoll - whether the poll is part of a group poll
	 */
	public void devicePollRequest(final DeviceObject device,  boolean forcePoll, boolean groupPoll ){
		// The counter is set even when no task gets created.
		device.advancedCounter = -2;
		Runnable task = createPollTask(device, forcePoll, groupPoll);
		if (task != null)
			runTask(task);
	}

	/**
	 * A method to suspend the action when trying to perform some common action in the application, like polling devices
	 * @param suspend -> boolean value to set the suspension
	 */
	public void suspend(boolean suspend){
		isSuspended = suspend;
	}

	/**
	 * A method to clear all tasks queued
	 */
	public void clearTasksQueue(){
		// Exceptions while clearing are ignored.
		try {
			if (queue != null)
				queue.clear();
			if (queuedAddresses != null)
				queuedAddresses.clear();
		} catch (Exception ex) {}
	}

	/**
	 * A boolean method that checks if the specified parameter, representing the Ip address of the device is queued for polling or not
	 * @param ip - the address of the device
	 * @return true if the address is queued for polling
	 */
	public boolean isAtThePollQueue(String ip){
		if (queuedAddresses !=null && queuedAddresses.contains(ip))
			return true;
		return false;
	}

	/**
	 * @return a short summary of the queue sizes and processing counters
	 */
	public String queueInfo(){
		return "A Queue: "+ queuedAddresses.size()+", TQueue: "+queue.size()+", InProgress: "+currentInProgress+", Procesed: "+alreadyProcessed;
	}

	/**
	 * Starts the thread that handles the group polling of devices
	 * @param treeNodes - the nodes list selected by the user
	 */
	public void startGroupPolling(final ArrayList<DevicesLogicTree.TreeNode> treeNodes){
		if (treeNodes != null){
			// Polling runs on its own thread so the caller does not wait. Requests are issued one
			// after another on that thread.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					pollDevicesGroup(treeNodes);		
				}
			});
			t.start();
		}		
	}
	

	private void pollDevicesGroup(ArrayList<DevicesLogicTree.TreeNode> treeNodes) {
		if (treeNodes != null) {
			for (int i = 0; i < treeNodes.size(); i++) {
				// Stack unit nodes are skipped. Non-device nodes are expanded into their child
				// device nodes.
				if (treeNodes.get(i) != null && !treeNodes.get(i).isStackUnitDevice()) {
					if (treeNodes.get(i).isDevice()) {
						if (treeNodes.get(i).getDeviceObject() != null) {
							// Force applies only when the list holds one node, and group only when
							// it holds more. Recursive calls count the child list, not the user's
							// selection.
							devicePollRequest(treeNodes.get(i).getDeviceObject(), treeNodes.size() == 1, treeNodes.size() > 1);
						}
					} else {
						if (treeNodes.get(i).getChildNodesCount() != 0) {
							ArrayList<DevicesLogicTree.TreeNode> devicesList = new ArrayList<DevicesLogicTree.TreeNode>();
							treeNodes.get(i).getChildDeviceNodesList(devicesList);
							pollDevicesGroup(devicesList);
						}
					}
				}
			}
		}
	}

	/**
	 * Executes polling for a list of devices
	 * This will start a thread that triggers the polling for every device of the list
	 * @param devices - the devices to poll
	 */
	public void startDevicePolling(final ArrayList<DeviceObject> devices){		
		if (devices != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < devices.size(); i++) {						
						devicePollRequest(devices.get(i), devices.size() == 1, devices.size() > 1);						
					}
				}
			});
			t.start();
		}
	}


int counter = 0;
/**
 * 
 * @param device - indicates the device for which polling should be executed
 */
public void remoteDeviceRefreshAction_NoThreaded(final DeviceObject device) {
	// With the display disposed, nothing is updated, not even the next refresh time.
	if (!GuiDisplay.getDisplayInstance().isDisposed()){
	String deviceAddress = device.getDeviceAddress();
	// Status 1 is set before the remote query and is replaced by the result.
	device.setDeviceStatus(1, true);
	ServerDevice remoteDevice = null;
	try{
		// A failed lookup leaves remoteDevice null, which leads to status 0 and a retry in 30
		// seconds.
		remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
	}catch(Exception exc){}
	if (remoteDevice != null) {
		int[] remoteStatus = remoteDevice.getRemoteDeviceStatus(deviceAddress);
		// The remote status must hold exactly three entries: type, status and additional alarm.
		// Any other shape counts as status 0.
		if (remoteStatus != null && remoteStatus.length == 3) {
			device.setDeviceType(remoteStatus[0]);
			device.setDeviceAdditionalUserAlarmStatus(remoteStatus[2], false);
			device.setDeviceStatus(remoteStatus[1], true);
		} else {
			device.setDeviceStatus(0, true);
		}
		// Data maps are fetched only for status 3 or 8 with a known type. Type 100 gets UDP data,
		// 110 and 111 get UDP and XML, and all others get SNMP. Port descriptions and link alarms
		// are fetched for every type.
		if ((device.getDeviceStatus() == 3 || device.getDeviceStatus() == 8) && device.getDeviceType() != -1) {
			if (device.getDeviceType() == 100) {
				HashMap<String, byte[]> orginal = remoteDevice.getRemoteUdpDeviceDataMap(deviceAddress);
				device.setDeviceUdpDataMap(orginal);
			} else if (device.getDeviceType() == 110 || device.getDeviceType() == 111) {
				HashMap<String, byte[]> orginalUdp = remoteDevice.getRemoteUdpDeviceDataMap(deviceAddress);
				device.setDeviceUdpDataMap(orginalUdp);
				HashMap<String, byte[]> orginalXml = remoteDevice.getRemoteXmlDeviceDataMap(deviceAddress);
				device.setDeviceXmlDataMap(orginalXml);
			}else {
				HashMap<String, String> orginal = remoteDevice.getRemoteSnmpDeviceDataMap(deviceAddress);
				device.setDeviceHashMapDataSNMP(orginal);
			}
			HashMap<String, String> orginal = remoteDevice.getRemoteDevicePortDescriptionMap(deviceAddress);
			device.setDevicePortDescHashMapDataSNMP(orginal);
			HashMap<Integer, ArrayList<Boolean>> orginal2 = remoteDevice.getRemoteDevicePortLinkAlarms(deviceAddress);
			device.setDevicePortLinkAlarms(orginal2);
		}
		if (device.getDeviceStatus() == 0) {
			// no status received; retry in 30 seconds
			device.advancedCounter = System.currentTimeMillis()+ 30000L;
		} else if (device.getDeviceType() == -1 || device.getDeviceStatus() == 2) {
			if (device.deviceAccessible) {
				EventManager.getEventManager().deviceEvent(device, 16, al.bundle.getString("msg.txt22_3"), true);
			} else {
				EventManager.getEventManager().deviceEvent(device, device.isGlobalAlarmConfirmed() ? 5 : 5, al.bundle.getString("msg.txt22_2"), true);
			}
			device.setAlarmIndicator(true);

			DevicesGuiTree.getDevicesTreeInstance().addToAlarmList(device);
		} else {
			if (!GuiDisplay.getDisplayInstance().isDisposed()){
				if (device.getDeviceStatus() == 3) {
					EventManager.getEventManager().deviceEvent(device, 4, al.bundle.getString("msg.txt22"), true);

					DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(device);
				} else if (device.getDeviceStatus() == 8) {
					EventManager.getEventManager().deviceEvent(device, 6, "Authorization error, please check device communication parameters.", true);
				}
			}
		}

		if (!GuiDisplay.getDisplayInstance().isDisposed() && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
			// syncExec blocks this thread until the UI thread has run the block. The tree is
			// checked again inside because it may be disposed in between.
			GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
				@Override
				public void run() {					
						if (!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
							TreeItem[] items = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
							// The Selection event is fired again only when this device is the
							// single selected item, so its shown details are redrawn.
							if (items != null && items.length == 1 && items[0] != null && !items[0].isDisposed() &&
									(DevicesLogicTree.TreeNode) items[0].getData("node") != null &&
									((DevicesLogicTree.TreeNode) items[0].getData("node")).isDevice() &&
									((DevicesLogicTree.TreeNode) items[0].getData("node")).getDeviceObject() != null &&
									(((DevicesLogicTree.TreeNode) items[0].getData("node")).getDeviceObject().equals(device))) {
								DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.Selection, null);
							}
						}				
				}
			});
		}

		// A positive interval counts minutes plus up to 59,999 ms of random jitter, e.g. 5 gives
		// 300,000 to 359,999 ms. Zero or negative counts seconds, e.g. -30 gives 30,000 ms, and
		// zero makes the next refresh due at once.
		int interval_ms;
		if (device.getAutoRefreshInterval() > 0)
			interval_ms = device.getAutoRefreshInterval() * 60 * 1000 + new Random().nextInt(60000);
		else
			interval_ms = -1 * 1000 * device.getAutoRefreshInterval();
		device.advancedCounter = System.currentTimeMillis() + interval_ms;
		remoteDevice = null;
	} else {
		device.setDeviceStatus(0, true);
		device.advancedCounter = System.currentTimeMillis()+ 30000L;
	}
	}
}

	
	public void refreshChannelData(DevicesLogicTree.Channel ch){
		ArrayList<DevicesLogicTree.ChannelConnection> connections = ch.getConnections();
		if (connections != null && connections.size() > 0) {
			for (DevicesLogicTree.ChannelConnection channelConnection : connections) {
				if ((channelConnection.isActiveDevice()) && (channelConnection.getDeviceIp() != null) 
						&& (DevicesList.getDevicesListInstance().getDeviceObject(channelConnection.getDeviceIp()) != null)) {
					// The connection is shown as status -1 before the poll is requested.
					channelConnection.connectionStatus = -1;
					GuiApplicationMain.getGuiApplicationMainInstance().updateConnectionControl(channelConnection);

					devicePollRequest(DevicesList.getDevicesListInstance().getDeviceObject(channelConnection.getDeviceIp()), true, false);
				}
			}
		}
	}

}
