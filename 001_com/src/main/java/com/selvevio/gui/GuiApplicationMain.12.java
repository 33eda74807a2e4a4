package com.selvevio.gui;

import com.selvevio.TMv2.TopologyManager;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.Channel;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Main application window: holds the data tab folder (the map tab sits at index 2), the topology
 * map area and the end-to-end provisioning channel view.
 */
public class GuiApplicationMain {
	public GuiLogicAndAdditionalWindows glanw = null; // instancja klasy do obsługi logiki oraz okien dodatkowych

	private Shell sShell = null; // okno główne
	public HashMap<String, Image> appImages = null; 
	private Shell shellTopology = null;
	
	public CTabFolder dataTabFolder = null;
	public CTabItem dataTabItem = null;
	public CTabItem mapTabItem = null;
	public Composite mapArea = null;
	public Composite endToEndProvComposite = null;
	private Composite channelsComposite = null;
	
	public TopologyManager tm = null;
	
	public void updateCurrentTopologyManagerInterface() {
		// When nothing is selected in the device tree, the map is rebuilt with no selection so it
		// does not show a stale selection.
		ArrayList<TreeNode> treeSelection = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
		if (treeSelection.size() == 0) {
			createMapInterface(null);
		}
		if (tm != null) {
			tm.updateUnallocatedElementsWindow();
		}
	}
	
	public void updateTopologyManagerToolBarButtons() {
		if (tm != null) {
			tm.actualizeToolBarItems();
			tm.updateUnallocatedElementsWindow();
		}
	}
	
	/**
	 * Moves the topology map out of its tab into a separate window. The dispose listener reverses
	 * this, so the map area is reparented rather than recreated.
	 */
	private void createUnpinnedTopologyWindow() {
		shellTopology = new Shell(sShell, SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.CLOSE);
		if (appImages.get("app.ico") != null) shellTopology.setImage(appImages.get("app.ico"));
		shellTopology.setText(glanw.al.bundle.getString("main.menu.tools.topology"));
		shellTopology.setLayout(new FillLayout());
		// mapArea must be moved before the tab item is disposed, and shown explicitly because it
		// may have been hidden as an inactive tab.
		mapArea.setParent(shellTopology);
		mapArea.setVisible(true);
		mapTabItem.dispose();
		dataTabFolder.setSelection(0);	
		shellTopology.layout();
		shellTopology.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Only a user close reaches shellClosed, so this preference is not written when
				// the window is disposed together with the main shell.
				glanw.al.getApplicationConfigData().put("mainWinTopologyLoc", "together");
			}
		});
		shellTopology.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Geometry is stored as strings ("" + int) because it is read back with
				// Integer.parseInt when the window is next opened.
				glanw.al.getApplicationConfigData().put("tmWinLocX", ""+shellTopology.getLocation().x);
				glanw.al.getApplicationConfigData().put("tmWinLocY", ""+shellTopology.getLocation().y);
				glanw.al.getApplicationConfigData().put("tmWinSizX", ""+shellTopology.getSize().x);
				glanw.al.getApplicationConfigData().put("tmWinSizY", ""+shellTopology.getSize().y); 
				mapArea.setParent(dataTabFolder);
				// Index 2 puts the map tab back in its original third position.
				mapTabItem = new CTabItem(dataTabFolder, SWT.NONE, 2);
				mapTabItem.setText(glanw.al.bundle.getString("info.txt1007"));
				mapTabItem.setControl(mapArea);
				// A null field marks that no unpinned topology window exists.
				shellTopology = null;
			}
		});
		
		int location_x = 20; // Pozycja X okna Topology Manager
		int location_y = 20; // Pozycja Y okna Topology Manager
		int size_x = 700; // Szerokość okna Topology Manager
		int size_y = 400; // Wysokość okna Topology Manager
		// Próba wczytania pozycji okna TopologyManager z programowej bazy danych
		try {
			location_x = Integer.parseInt((String)glanw.al.getApplicationConfigData().get("tmWinLocX")); // Pozycja X okna Topology Manager
			location_y = Integer.parseInt((String)glanw.al.getApplicationConfigData().get("tmWinLocY")); // Pozycja Y okna Topology Manager
			size_x = Integer.parseInt((String)glanw.al.getApplicationConfigData().get("tmWinSizX")); // Szerokość okna Topology Manager
			size_y = Integer.parseInt((String)glanw.al.getApplicationConfigData().get("tmWinSizY")); // Wysokość okna Topology Manager
		} catch (Exception e) {		} 
		shellTopology.setBounds(location_x, location_y, size_x, size_y);
		
		shellTopology.open();
	}
	
	private Font channelNameFont = null;

	public void createEndToEndProvisioningInteface() {
		// The zoom setting is stored as "1" or "2". Any other value falls back to 2, and a missing
		// key is created with "2".
		if (!this.glanw.al.getApplicationConfigData().containsKey("ETEP_ZOOM")) {
			zoomLevel = 2;
			this.glanw.al.getApplicationConfigData().put("ETEP_ZOOM", "2");
		} else {
			String zoomStr = (String)this.glanw.al.getApplicationConfigData().get("ETEP_ZOOM");
			if (zoomStr.equals("1")) zoomLevel = 1;
			else if (zoomStr.equals("2")) zoomLevel = 2;
			else zoomLevel = 2;
		}

		// A new font is created here. It is disposed when channelsComposite is disposed.
		channelNameFont = new Font(endToEndProvComposite.getDisplay(), endToEndProvComposite.getFont().getFontData()[0].getName(), 12, SWT.BOLD);
		
		GridLayout glContainer = new GridLayout(1, false);
			glContainer.marginBottom = 0;
			glContainer.marginTop = 0;
			glContainer.marginLeft = 0;
			glContainer.marginRight = 0;
			glContainer.marginWidth = 0;
			glContainer.marginHeight = 0;
			glContainer.verticalSpacing = 2;	
		endToEndProvComposite.setLayout(glContainer);
		
		final ScrolledComposite sc = new ScrolledComposite(endToEndProvComposite, SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout(new FillLayout());
		// Taking focus on mouse enter lets the mouse wheel scroll the channel list without a click
		// first.
		sc.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent arg0) {
				sc.setFocus();
			}});
		
		GridLayout glChannels = new GridLayout(1, false);
			glChannels.marginBottom = 1;
			glChannels.marginTop = 1;
			glChannels.marginLeft = 1;
			glChannels.marginRight = 1;
			glChannels.marginWidth = 1;
			glChannels.marginHeight = 1;
			glChannels.verticalSpacing = 2;			
		channelsComposite = new Composite(sc, SWT.NONE);
		channelsComposite.setLayout(glChannels);
		channelsComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (channelNameFont != null) channelNameFont.dispose();
			}});
		fillChannelsTable(true);

		// The ScrolledComposite shows its content at the content's own size, so every change to
		// the channel list must be followed by channelsComposite.pack().
		sc.setContent(channelsComposite);
		
		GridLayout glActinBar = new GridLayout(4, false);
		glActinBar.marginWidth = 0;
		glActinBar.marginTop = 0;
		glActinBar.marginRight = 0;
		glActinBar.marginLeft = 0;
		glActinBar.marginHeight = 0;
		glActinBar.marginBottom = 0;
		Composite channelsActionsComposite = new Composite(endToEndProvComposite, SWT.BORDER);
		channelsActionsComposite.setLayout(glActinBar);
		channelsActionsComposite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		Button addNewChannel = new Button(channelsActionsComposite, SWT.PUSH);
		addNewChannel.setText(this.glanw.al.bundle.getString("info.txt1191"));
		addNewChannel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		addNewChannel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// In client mode editing needs edit rights and an unlocked device list. Outside
				// client mode the click is always allowed, though the button is enabled only for a
				// logged-in admin.
				boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
				if (doIt) {
					new ChannelDefinitionWindow(channelsComposite, null, null, true);
				} else {
					// If the user has edit rights, the refusal can only mean the list is locked,
					// so the two messages are told apart by the rights check alone.
					String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
					MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
				}
			}});
		addNewChannel.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());
		Button printAllChannels = new Button(channelsActionsComposite, SWT.PUSH);
		printAllChannels.setText(this.glanw.al.bundle.getString("info.txt1192"));
		printAllChannels.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		printAllChannels.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printChannels(null);
			}});
		Label l = new Label(channelsActionsComposite, SWT.NONE);
			l.setText(glanw.al.bundle.getString("info.txt1193")+": ");
			l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		final Combo zoomLevelSelector = new Combo(channelsActionsComposite, SWT.BORDER | SWT.READ_ONLY);
			zoomLevelSelector.add(this.glanw.al.bundle.getString("info.txt1194"));
			zoomLevelSelector.add(this.glanw.al.bundle.getString("info.txt1195"));
			zoomLevelSelector.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		zoomLevelSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Combo index 0 means zoom 2 and index 1 means zoom 1. The selection at the end of
				// this method uses the inverse mapping.
				zoomLevel = (zoomLevelSelector.getSelectionIndex() == 0 ? 2 : 1);
				glanw.al.getApplicationConfigData().put("ETEP_ZOOM", ""+zoomLevel);
				// false keeps each connection's current status instead of resetting it to -1.
				fillChannelsTable(false);
			}});
		if (zoomLevel == 2) zoomLevelSelector.select(0);
		else if (zoomLevel == 1) zoomLevelSelector.select(1);
		else zoomLevelSelector.select(0);
	}
	
	private int zoomLevel = 2;
	
	/**
	 * Rebuilds every channel box from the logic tree after disposing the old ones. It returns at
	 * once if the view was never built or is already disposed. refresh=true resets every
	 * connection status to -1.
	 */
	public void fillChannelsTable(boolean refresh) {
		if (channelsComposite == null || channelsComposite.isDisposed()) return;
		Control[] controls = channelsComposite.getChildren();
		if (controls != null) for (Control control : controls) if (control != null && !control.isDisposed()) control.dispose();
		ArrayList<Channel> channels = DevicesList.getDevicesListInstance().getLogicTree().getChannels();
		if (channels != null && channels.size() > 0) {
			for (Channel channel : channels) {
				createChannelVisualization(channel, channelsComposite, null, refresh);
			}
		}
		channelsComposite.pack();
	}
	/**
	 * Chooses the drawing by zoom level. Any value other than 1 is drawn as zoom 2.
	 */
	public void createChannelVisualization(final Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh) {
		if (zoomLevel == 2) channelVisualization_zoom2(channel, channelsComposite, editedChannelComposite, refresh);
		else if (zoomLevel == 1) channelVisualization_zoom1(channel, channelsComposite, editedChannelComposite, refresh);
		else channelVisualization_zoom2(channel, channelsComposite, editedChannelComposite, refresh);
	}
	
  private void channelVisualization_zoom2(final Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh) {
		final ArrayList<ChannelConnection> connections = channel.getConnections();
		// One grid column per connection places the connections side by side. The info bar below
		// spans all of these columns.
		GridLayout glChannel = new GridLayout(connections.size(), false);
			glChannel.marginBottom = 1;
			glChannel.marginTop = 1;
			glChannel.marginLeft = 1;
			glChannel.marginRight = 1;
			glChannel.marginWidth = 1;
			glChannel.marginHeight = 1;
			glChannel.verticalSpacing = 5;	
			glChannel.horizontalSpacing = 1;
		// When an existing channel box is passed in, it is cleared and refilled in place so it
		// keeps its position in the list. Layout data is set only for a newly created box.
		final Composite channelComposite = editedChannelComposite == null ? new Composite(channelsComposite, SWT.BORDER) : editedChannelComposite;
			channelComposite.setBackground(channelComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		channelComposite.setLayout(glChannel);
		if (editedChannelComposite == null) channelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		else {
			Control[] controls = editedChannelComposite.getChildren();
			if (controls != null) for (Control control : controls) if (control != null && !control.isDisposed()) control.dispose();
		}
		
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.center = true;
		Composite infoBar = new Composite(channelComposite, SWT.NONE);
			infoBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, connections.size(), 1));
			infoBar.setLayout(rl);
		Label lName = new Label(infoBar, SWT.CENTER);
			lName.setFont(channelNameFont);
			lName.setText(channel.getChannelName()+"   ");
		Button lDetails = new Button(infoBar, SWT.NONE);
			lDetails.setText(glanw.al.bundle.getString("info.txt958"));
			lDetails.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					new ChannelDefinitionWindow(channelsComposite, channel, channelComposite, false);
				}
			});
    	Button lRefresh = new Button(infoBar, SWT.NONE);
			lRefresh.setText(glanw.al.bundle.getString("info.txt1196"));
			lRefresh.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					GuiActions.getGuiActionsInstance().refreshChannelData(channel);
				}
			});		
		Button lEdit = new Button(infoBar, SWT.NONE);
			lEdit.setText(glanw.al.bundle.getString("main.menu.edit"));
			lEdit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (doIt) {
						new ChannelDefinitionWindow(channelsComposite, channel, channelComposite, true);
					} else {
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			});
			lEdit.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());			
		Button lDelete = new Button(infoBar, SWT.NONE);
			lDelete.setText(glanw.al.bundle.getString("main.menu.del"));
			lDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (doIt) {
						// The channel is removed from the logic tree before its box is disposed.
						// The pack then shrinks the scrolled content.
						int response = MsgBox.displayBox(channelsComposite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Endo to end provisioning", glanw.al.bundle.getString("etep.channelDeleteQuestion"));
						if (response == SWT.YES) {
							DevicesList.getDevicesListInstance().getLogicTree().deleteChannel(channel);
							channelComposite.dispose();
							channelsComposite.pack();
						}						
					} else {
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			});
			lDelete.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());
    	Button lPrint = new Button(infoBar, SWT.NONE);
			lPrint.setText(glanw.al.bundle.getString("info.txt1197"));
			lPrint.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					printChannels(channel);
				}
			});		
		for (final ChannelConnection connection : connections) {
			final Composite cConnection = new Composite(channelComposite, SWT.BORDER);
				cConnection.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
				cConnection.setToolTipText(connection.getNote());
			cConnection.setLayout(new RowLayout(SWT.VERTICAL));
			cConnection.setBackgroundMode(SWT.INHERIT_FORCE);
			Link cLink = new Link(cConnection, SWT.NONE);
				cLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()));
						if (dataTabFolder != null && dataTabItem != null) {
							dataTabFolder.setSelection(dataTabItem);
						}
					}
				});
				// The link and label are stored on the connection composite under these keys so
				// they can be reached from the composite alone.
				cConnection.setData("LINK", cLink);
			Label cLabel = new Label(cConnection, SWT.NONE);				
				cConnection.setData("LABEL", cLabel);
			// The status must be reset before the control is registered and updated, so the first
			// update draws the reset state.
			if (refresh) connection.connectionStatus = -1;
			connection.setConnectionGuiControl(cConnection);
			updateConnectionControl(connection); 
			MenuDetectListener mdl = new MenuDetectListener() {
				public void menuDetected(MenuDetectEvent e) {
					// The menu is rebuilt on every right-click. The old one is disposed first so
					// menus do not pile up, and if a check below fails the connection is left with
					// no menu.
					if (cConnection.getMenu() != null && !cConnection.getMenu().isDisposed()) cConnection.getMenu().dispose();
					// A menu is offered only for an active connection whose device still exists at
					// that IP with the same type, and whose module slot still holds the recorded
					// module. A stale connection gets no menu.
					if (!connection.isActiveDevice() 
							|| connection.getDeviceIp() == null
							|| !DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp())
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()) == null
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceType() != connection.getDeviceType()
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList() == null
							|| !DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().containsKey(connection.getModuleNo())
							|| !DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().get(connection.getModuleNo()).equals(connection.getModuleArt()))
						return;
					Menu m = new Menu(cConnection);
					HashMap<String, String> possibleOidsList 
						= DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulePortMonitorParameters(connection.getModuleArt(), connection.getModuleNo(), connection.getPortNo());
					if (possibleOidsList != null) {
						ArrayList<String> monitoredOids = connection.getMonitoredObjects();
						Object[] keySet = possibleOidsList.keySet().toArray();
						// Keys are sorted because HashMap iteration order is unspecified, so the
						// menu entries appear in a stable alphabetical order.
						Arrays.sort(keySet);
						for (Object key : keySet) {
							MenuItem item = new MenuItem(m, SWT.CHECK);
								item.setData("OID", possibleOidsList.get(key));								
								item.setText((String)key);
								// The entry text is the parameter name (the key), but the check
								// state and toggling use the OID (the value).
								item.setSelection((monitoredOids != null && monitoredOids.indexOf(possibleOidsList.get(key)) != -1));
								item.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {									
										if (!item.getSelection()) connection.removeMonitoredObject((String)item.getData("OID"));
										else connection.addMonitoredObject((String)item.getData("OID"));
									}});
						}
					} else {
						// With no parameter list, a single checked, disabled entry is shown as
						// information only.
						MenuItem item = new MenuItem(m, SWT.CHECK);
							item.setText(glanw.al.bundle.getString("info.txt104"));
							item.setSelection(true);
							item.setEnabled(false);
					}
					cConnection.setMenu(m);
				}
			};
			// The same listener is added to the box and both of its children, so a right-click on
			// any of them builds the menu.
			cConnection.addMenuDetectListener(mdl);
			cLink.addMenuDetectListener(mdl);
			cLabel.addMenuDetectListener(mdl);
		}
		// The channel box is packed first, then the outer list, so the scrolled content takes the
		// new size.
		channelComposite.layout();
		channelComposite.pack();
		channelsComposite.pack();
	}
	
}
