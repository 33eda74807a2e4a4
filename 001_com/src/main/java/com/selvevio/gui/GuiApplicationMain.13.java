package com.selvevio.gui;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.Channel;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.tools.printer.TextPrinter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class GuiApplicationMain 
{
	public GuiLogicAndAdditionalWindows glanw = null;

	private Shell sShell = null;

	public static Color cPastelLightRed;
	public static Color cPastelLightGreen;
	public static Color cPastelLightOrange;

	private Font channelNameFont = null;

	private int zoomLevel = 2;

	@SuppressWarnings("deprecation")
	private void channelVisualization_zoom1(Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh)
	{
		final ArrayList<ChannelConnection> connections = channel.getConnections();

		// One column for the name label plus one per connection keeps the whole channel in a
		// single row. For example, 3 connections give 4 columns.
		GridLayout glChannel = new GridLayout(connections.size()+1, false);
		glChannel.marginBottom = 1;
		glChannel.marginTop = 1;
		glChannel.marginLeft = 1;
		glChannel.marginRight = 1;
		glChannel.marginWidth = 1;
		glChannel.marginHeight = 1;
		glChannel.verticalSpacing = 5;
		glChannel.horizontalSpacing = 1;

		// With editedChannelComposite given, the channel is rebuilt in place. Its layout data and
		// position among siblings are left as they were.
		Composite channelComposite = editedChannelComposite == null ? new Composite(channelsComposite, SWT.BORDER) : editedChannelComposite;
		channelComposite.setBackground(channelComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		channelComposite.setLayout(glChannel);
		if(editedChannelComposite == null)
		{
			channelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		}
		else 
		{
			// Reuse the existing composite: drop its old children before rebuilding
			Control[] controls = editedChannelComposite.getChildren();
			if(controls != null)
			{
				for(Control control : controls)
				{
					if(control != null && !control.isDisposed())
						control.dispose();
				}
			}
		}

		Label lName = new Label(channelComposite, SWT.CENTER);
		lName.setFont(channelNameFont);
		lName.setText(channel.getChannelName()+"   ");
		lName.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		for(final ChannelConnection connection : connections)
		{
			GridData connectionGd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			connectionGd.widthHint = 20;
			connectionGd.heightHint = 20;
			final Composite cConnection = new Composite(channelComposite, SWT.BORDER);
			cConnection.setLayoutData(connectionGd);
			cConnection.setToolTipText(connection.getNote());
			cConnection.setBackgroundMode(SWT.INHERIT_FORCE);
			// Refresh resets the status to -1, so every connection shows orange until a new status
			// arrives.
			if(refresh)
				connection.connectionStatus = -1;
			// The connection keeps a reference to its composite, which updateConnectionControl
			// later uses to repaint it.
			connection.setConnectionGuiControl(cConnection);

			updateConnectionControl(connection);

			MenuDetectListener mdl = new MenuDetectListener()
			{
				public void menuDetected(MenuDetectEvent e)
				{
					// The menu is rebuilt on every right click from current device data. The old
					// one is disposed first so menus do not pile up.
					if(cConnection.getMenu() != null && !cConnection.getMenu().isDisposed())
					{
						cConnection.getMenu().dispose();
					}
						
					// A menu is attached only when the device is listed, has the same type, and
					// still has moduleArt at moduleNo. Otherwise no menu shows, because the
					// previous one was already disposed.
					if(connection.isActiveDevice() && connection.getDeviceIp() != null &&
							DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()) && 
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()) != null &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceType() == connection.getDeviceType() &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList() != null &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().containsKey(connection.getModuleNo()) &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().get(connection.getModuleNo()).equals(connection.getModuleArt()))
					{
						Menu m = new Menu(cConnection);
						
						HashMap<String, String> possibleOidsList = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).
									getModulePortMonitorParameters(connection.getModuleArt(), connection.getModuleNo(), connection.getPortNo());
						if(possibleOidsList != null)
						{
							ArrayList<String> monitoredOids = connection.getMonitoredObjects();
							Object[] keySet = possibleOidsList.keySet().toArray();
							// Sorting the display names gives a stable alphabetical menu order.
							Arrays.sort(keySet);
							for(final Object key : keySet)
							{
								final MenuItem item = new MenuItem(m, SWT.CHECK);
								// The OID travels with the item, so the listener does not depend
								// on the loop variable.
								item.setData("OID", possibleOidsList.get(key));
								item.setText((String)key);
								// An item starts checked when its OID is already in the
								// connection's monitored list. A null list leaves every item
								// unchecked.
								item.setSelection(monitoredOids != null && monitoredOids.indexOf(possibleOidsList.get(key)) != -1);
								item.addSelectionListener(new SelectionAdapter()
								{
		      		            	public void widgetSelected(SelectionEvent e) 
		      		            	{
		      		            		// The selection has already toggled when this runs, so the
		      		            		// new state decides between add and remove.
		      		            		if(!item.getSelection())
		      		            		{
		      		            			connection.removeMonitoredObject((String)item.getData("OID"));
		      		            			
		      		            		}
		      		            		else
		      		            		{
		      		            			connection.addMonitoredObject((String)item.getData("OID"));
		      		            		}
		      		            	}
		      		            });
							}
						}
						else 
						{
							// With no parameters for this port, a single disabled, checked item is
							// shown instead of an empty menu.
							MenuItem item = new MenuItem(m, SWT.CHECK);
							item.setText(glanw.al.bundle.getString("info.txt104"));
							item.setSelection(true);
							item.setEnabled(false);
						}
						
						cConnection.setMenu(m);
					}
				}
			};
			cConnection.addMenuDetectListener(mdl);
		}

		// Lay out the channel first and then pack the outer composite, so the parent grows to fit
		// the rebuilt row.
		channelComposite.layout();
		channelComposite.pack();
		channelsComposite.pack();
	}

	public void updateConnectionControl(final ChannelConnection connection)
	{
		if(connection != null && connection.getConnectionGuiControl() != null && !connection.getConnectionGuiControl().isDisposed())
		{
			final Composite control = connection.getConnectionGuiControl();
			if(control != null && !control.isDisposed())
					control.getDisplay().syncExec(new Runnable() { public void run()
			{
				if(zoomLevel == 2)
				{
					// At zoom level 2 the connection composite must carry a Link under "LINK" and
					// a Label under "LABEL". Otherwise the casts below yield null and the text
					// updates fail.
					Link link = (Link)control.getData("LINK");
					Label label = (Label)control.getData("LABEL");

					if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
					{
						if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
						{
							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());
							int nodeNo = connection.getNodeNo();
							int unitNo = connection.getUnitNo();
							int moduleNo = connection.getModuleNo();
							String moduleArt = connection.getModuleArt();
							int portNo = connection.getPortNo();

							// Only a device with status 3 has its type and module checked against
							// the connection. Any other status shows the stored module and port
							// data without those checks.
							if(device != null && device.getDeviceStatus() == 3)
							{
								if(device.getDeviceType() == connection.getDeviceType())
								{
									HashMap<Integer, String> modulesList = null;
									// LMMP devices keep a module list per node and unit, so the
									// module lookup needs both numbers. Other device types use one
									// list for the whole device.
									if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
										modulesList = device.getLmmpDeviceModulesList(nodeNo, unitNo);
									else 
										modulesList = device.getModulesList();

									if(modulesList != null && modulesList.containsKey(moduleNo) && modulesList.get(moduleNo).equals(moduleArt))
									{
										// The port name is used only when the module's port array
										// is long enough to index portNo, for example portNo 4
										// needs at least 5 entries. Otherwise the raw port number
										// is shown.
										String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
										link.setText(glanw.al.bundle.getString("info.txt1198")+": <a>"+connection.getDeviceIp()+"</a>");
										label.setText("Name: "+device.getDeviceName()+"\n"+
												(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ? "(Node: "+nodeNo+", Unit: "+unitNo+")\n" : "")+
												glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
												glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo));
										label.pack();
										// Status -1 is orange, 0 is green and 1 is red. Any other
										// value leaves the previous background in place.
										if(connection.connectionStatus==-1)
											control.setBackground(cPastelLightOrange);
										else if(connection.connectionStatus==0)
											control.setBackground(cPastelLightGreen);
										else if(connection.connectionStatus==1)
											control.setBackground(cPastelLightRed);
									}
									else 
									{
										link.setText(glanw.al.bundle.getString("deviceModuleChanged"));
										label.setText(glanw.al.bundle.getString("info.txt1202"));
										control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
									}
								}
								else 
								{
									link.setText(glanw.al.bundle.getString("deviceTypeChanged"));
									label.setText(glanw.al.bundle.getString("info.txt1202"));
									control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								}
							}
							else 
							{
								if(device != null)
								{
									// A portNo of -1 skips the port array, and the number itself
									// is shown.
									String portDescription = device.getModulePorts(moduleArt) != null ? (portNo != -1 ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null) : null;
									link.setText(glanw.al.bundle.getString("info.txt1198")+": <a>"+connection.getDeviceIp()+"</a>");
									label.setText("Name: "+device.getDeviceName()+"\n"+
											glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
											glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo));
									label.pack();
									if(connection.connectionStatus==-1)
										control.setBackground(cPastelLightOrange);
									else if(connection.connectionStatus==0)
										control.setBackground(cPastelLightGreen);
									else if(connection.connectionStatus==1)
										control.setBackground(cPastelLightRed);
								}
							}
						}
						else 
						{
							link.setText(glanw.al.bundle.getString("deviceDeletedFromList"));
							label.setText(glanw.al.bundle.getString("info.txt1202"));
							control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						}
					}
					else // Passive component or third party device
					{
						// An inactive connection flagged as third party matches neither branch and
						// keeps its previous link text.
						if(connection.isActiveDevice() && connection.isThirdPartyDevice())
						{
							// A non-empty note replaces the default text.
							link.setText(connection.getNote() != null && !connection.getNote().equals("") ? connection.getNote() : glanw.al.bundle.getString("info.txt1201"));
						}
						else if(!connection.isActiveDevice() && !connection.isThirdPartyDevice())
						{
							link.setText(connection.getNote() != null && !connection.getNote().equals("") ? connection.getNote() : glanw.al.bundle.getString("info.txt1200"));
						}
						label.setText(glanw.al.bundle.getString("info.txt1202"));
						control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}

					link.pack();
					label.pack();
				}
				else if(zoomLevel == 1)
				{

					if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
					{
						if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
						{
							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());
							int nodeNo = connection.getNodeNo();
							int unitNo = connection.getUnitNo();
							int moduleNo = connection.getModuleNo();
							String moduleArt = connection.getModuleArt();
							int portNo = connection.getPortNo();

							if(device.getDeviceStatus() == 3)
							{
								if(device.getDeviceType() == connection.getDeviceType())
								{
									HashMap<Integer, String> modulesList = null;
									if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
										modulesList = device.getLmmpDeviceModulesList(nodeNo, unitNo);
									else 
										modulesList = device.getModulesList();

									if(modulesList != null && modulesList.containsKey(moduleNo) && modulesList.get(moduleNo).equals(moduleArt))
									{
										String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
										String toolTip = glanw.al.bundle.getString("info.txt1198")+": "+connection.getDeviceIp()+"\n"+
												glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
												glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo);
										control.setToolTipText(toolTip);
										if(connection.connectionStatus==-1)
											control.setBackground(cPastelLightOrange);
										else if(connection.connectionStatus==0)
											control.setBackground(cPastelLightGreen);
										else if(connection.connectionStatus==1)
											control.setBackground(cPastelLightRed);
									}
									else 
									{
										String toolTip = "Device module changed.\n"+glanw.al.bundle.getString("info.txt1202");
										control.setToolTipText(toolTip);
										control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
									}
								}
								else 
								{
									String toolTip = "Device type changed.\n"+glanw.al.bundle.getString("info.txt1202");
									control.setToolTipText(toolTip);
									control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								}
							}
							else 
							{
								String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
								String toolTip = glanw.al.bundle.getString("info.txt1198")+": "+connection.getDeviceIp()+"\n"+
										glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
										glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo);
								control.setToolTipText(toolTip);
								if(connection.connectionStatus==-1)
									control.setBackground(cPastelLightOrange);
								else if(connection.connectionStatus==0)
									control.setBackground(cPastelLightGreen);
								else if(connection.connectionStatus==1)
									control.setBackground(cPastelLightRed);
							}
						}
						else 
						{
							String toolTip = "Device deleted from list.\n"+glanw.al.bundle.getString("info.txt1202");
							control.setToolTipText(toolTip);
							control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						}
					}
					else // Passive component or third party device
					{
						// This default text is kept for an inactive connection flagged as third
						// party.
						String toolTip = glanw.al.bundle.getString("info.txt1202");
						if(connection.isActiveDevice() && connection.isThirdPartyDevice())
						{
							toolTip = glanw.al.bundle.getString("info.txt1201")+"\n"+glanw.al.bundle.getString("info.txt1202");
						}
						else if(!connection.isActiveDevice() && !connection.isThirdPartyDevice())
						{
							toolTip = glanw.al.bundle.getString("info.txt1200")+"\n"+glanw.al.bundle.getString("info.txt1202");
						}	
						control.setToolTipText(toolTip);
						control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
				}

				// The channel composite turns light red as soon as its channel status is not OK,
				// whatever colours its connections have.
				if(connection.getParentChannel() != null)
				{
					if(connection.getParentChannel().isChannelStatusOk())
						control.getParent().setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					else
						control.getParent().setBackground(cPastelLightRed);
				}

				// Pack and lay out the connection first, then its parent, so the channel row
				// resizes to the new text.
				control.pack();
				control.layout();
				control.getParent().pack();
				control.getParent().layout();
			}});
		}
	}

	public void printChannels(Channel channel)
	{
		String testString = "";
		// A null channel prints every channel of the logic tree, one after another.
		if(channel == null)
		{
			ArrayList<Channel> channels = DevicesList.getDevicesListInstance().getLogicTree().getChannels();
			if(channels != null)
			{
				for(Channel ch : channels)
					testString += getChannelString(ch);
			}
		}
		else
			testString = getChannelString(channel);
		
		// Nothing is sent to the printer when there is no text, for example when there are no
		// channels.
		if(!testString.equals(""))
		{
			new TextPrinter(sShell).printText(testString);
		}
	}

	/**
	 * Builds plain text with tab-indented connection blocks. Connections are numbered from 1 in
	 * list order.
	 */
	public String getChannelString(Channel channel)
	{
		String testString = "Channel name: "+channel.getChannelName()+"\n"+
				"Description: "+channel.getChannelDescription()+"\n"+
				"\nConnections:\n";
		ArrayList<ChannelConnection> connections = channel.getConnections();
		if(connections != null)
		{
			int counter = 1;
			for(ChannelConnection connection : connections)
			{
				testString += "\tConnection no.: "+(counter++)+"\n";
				if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
				{
					String portDescription = null;
					int moduleNo = connection.getModuleNo();
					String moduleArt = connection.getModuleArt();
					int portNo = connection.getPortNo();

					if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
					{
						DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());

						// The port name is resolved only for status 3, a matching type, and the
						// same module at moduleNo. In every other case the port number is printed.
						if(device.getDeviceStatus() == 3)
						{
							if(device.getDeviceType() == connection.getDeviceType())
							{
								if(device.getModulesList() != null && device.getModulesList().containsKey(moduleNo) && device.getModulesList().get(moduleNo).equals(moduleArt))
								{
									portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
								}
							}
						}
					}
					// The device name is appended only when the address is in the device list.
					testString += "\tDevice: "+connection.getDeviceIp()+(DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()) ? (" ("+DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceName()+")") : "")+"\n"+
							"\tModule no.: "+moduleNo+" -> "+moduleArt+"\n"+
							"\tPort: "+(portDescription != null ? portDescription : portNo)+"\n"+
							"\tNote: "+connection.getNote()+"\n\n";
				}
				else // passive component or third party device
				{
					testString += "\tDevice: Passive or third party device"+"\n"+
							"\tNote: "+connection.getNote()+"\n\n";
				}
			}
		}
		return testString;
	}
}
