/*
 * Asks the user to confirm, then reboots a set of devices on a background thread. The devices come
 * either from the child devices of a non-device tree node or from a list the caller passes in.
 * reset picks a reboot action by device type, and for two of the three handled types it records a
 * user event before rebooting. Devices whose status is one of four listed values are skipped.
 */
package com.selvevio.tools;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.msSwitches.SwitchAdditionalActions;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class DeviceResetter 
{	
	/**
	 * Stays null when the node is null or is itself a device, or when the list is null; reset then
	 * does nothing.
	 */
	private ArrayList<DevicesLogicTree.TreeNode> devices = null;
	public DeviceResetter(DevicesLogicTree.TreeNode treeNode)
	{
		// Only a non-device node, for example a group, has child devices collected.
		if(treeNode!=null && !treeNode.isDevice())
		{
			devices = new ArrayList<DevicesLogicTree.TreeNode>();
			treeNode.getChildDeviceNodesList(devices);
		}
	}
	
	public DeviceResetter(ArrayList<DevicesLogicTree.TreeNode> deviceTreeNodes)
	{
		if(deviceTreeNodes!=null)
		{
			// The caller's list is kept as it is and is read later by the reset thread.
			devices = deviceTreeNodes;
		}
	}
	
	/****************************************************************************************************
	 * Put the device provided in this class in reset state
	 ****************************************************************************************************/
	
	public void reset()
	{
		// A message box needs a live parent shell, so without the application shell nothing is
		// reset.
		if(devices!=null && GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell()!=null && !GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell().isDisposed())
		{
			int response=SWT.NO;
	        //Retrieve the commands from the applicationLogic class
	        MessageBox mb=new MessageBox(GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),SWT.ICON_WARNING|SWT.YES|SWT.NO);
	        mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt256")+"\n"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt257")); //$NON-NLS-1$ //$NON-NLS-2$
	        // open blocks until the user answers; any answer but YES leaves every device
	        // untouched.
	        response=mb.open();
	        
	        if(response==SWT.YES)
	        {
	        	// Reboot requests run off the UI thread so that the window stays responsive while
	        	// they are sent.
	        	Thread t = new Thread(new Runnable() 
	        	{
					@Override
					public void run() 
					{
						try
						{
							for(DevicesLogicTree.TreeNode tree_node : devices)
					        {
					        	//skip devices whose status does not allow a reset
					        	if(tree_node!=null && tree_node.isDevice() && tree_node.getDeviceObject()!=null && 
					        	  tree_node.getDeviceObject().getDeviceStatus()!=DeviceTypeAndStatus.STATUS_NO_STATUS &&
					        	  tree_node.getDeviceObject().getDeviceStatus()!=DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED &&
					        	  tree_node.getDeviceObject().getDeviceStatus()!=DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE &&
					        	  tree_node.getDeviceObject().getDeviceStatus()!=DeviceTypeAndStatus.STATUS_UNAVAILABLE)
					        	{
					        		DeviceObject device = tree_node.getDeviceObject();
					        		
					        		// This type is reset silently, with no user event; the two
					        		// types below log an event before the reboot.
					        		if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
										SwitchAdditionalActions swA = new SwitchAdditionalActions(device);
										swA.deviceResetAction_silent();
									}
									else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
									{
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt25"), false); //$NON-NLS-1$
										//Force a device reboot
										G6Actions actions=new G6Actions(device);
										actions.fireAction_reboot_device();
									}
					        		else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
					        		{
					        			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt25"), false); //$NON-NLS-1$
					        			
					        			JsonApiActions jApi = new JsonApiActions(device);
					        			jApi.rebootDevice();
					        		}
					        	}
					        }
						}
						catch(Exception e){}
					}
				});
				// The name marks the thread in thread dumps and debuggers.
				t.setName("Switch resetter"); //$NON-NLS-1$
				t.start();
	        }
		}
	}
}
