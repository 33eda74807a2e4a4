package com.selvevio.gui;
import com.selvevio.TMv2.TopologyManager;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.eventManager.EventRecipient_NmpGuiLogger;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import java.io.InputStream;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class GuiApplicationMain {

	public GuiLogicAndAdditionalWindows glanw = null;
	private Shell sShell = null;
	public HashMap<String, Image> appImages = null;
	
		private SashForm dataSashForm;
			private SashForm selectedTreeItemSashForm;
			private int sashLogPrcA = 80;
			private int sashLogPrcB = 20;
			private int sashVisPrcA = 50;
			private int sashVisPrcB = 50;

		//LOG STUFF - begin		
		public boolean    tabbedLog           = false;
		private Shell     shellLog            = null;
		public  CTabFolder dataTabFolder      = null;
		public  CTabItem   logTabItem         = null;
		//LOG STUFF - end
			
		//VISUAL STUFF - begin
		private Shell     shellVis            = null;
		public  Composite backVisComposite    = null;
		//VISUAL STUFF - end
		
		//TOPOLOGY STUFF - begin
		public  Composite mapArea = null;
		//TOPOLOGY STUFF - end

		//LOG STUFF - begin		
		private Composite         logComposite          = null;
		//LOG STUFF - end
			
		//VISUAL STUFF - begin
		private ScrolledComposite compositeVis          = null;
		private Composite         deviceVisualisation   = null;
		//VISUAL STUFF - end

	/**
	 * Creates a new stand-alone GUI's visual info window.
	 */
	private void createUnpinnedVisualInfoWindow() {
		// The current split is saved before collapsing it so that the dispose listener can restore
		// it on line 108.
		sashVisPrcA = selectedTreeItemSashForm.getWeights()[0];
		sashVisPrcB = selectedTreeItemSashForm.getWeights()[1];
		// Gives the whole sash to the first pane while the visualisation lives in its own window.
		selectedTreeItemSashForm.setWeights(new int[] {100, 0});
		shellVis = new Shell(sShell, 192);
		if (appImages.get("app.ico") != null) {
			shellVis.setImage(appImages.get("app.ico"));
		}
		shellVis.setText(glanw.al.bundle.getString("info.txt112"));
		shellVis.setLayout(new FillLayout());
		// The visualisation control is moved, not copied, so the same widget and its state appear
		// in the new shell.
		deviceVisualisation.setParent(shellVis);
		shellVis.layout();
		shellVis.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Only a user close writes "together" here. If the shell is disposed without a
				// close event, this setting is left unchanged.
				glanw.al.getApplicationConfigData().put("mainWinVisLoc", "together");
			}
		});
		shellVis.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The shell is still usable while its dispose event runs, so its final position
				// can be read here.
				glanw.al.getApplicationConfigData().put("visWinLocX", String.valueOf(shellVis.getLocation().x));
				glanw.al.getApplicationConfigData().put("visWinLocY", String.valueOf(shellVis.getLocation().y));
				// The control is moved back before the shell's children are released. Without this
				// it would be disposed along with the window.
				deviceVisualisation.setParent(compositeVis);
				backVisComposite.setEnabled(true);
				backVisComposite.setVisible(true);
				selectedTreeItemSashForm.setWeights(new int[] {sashVisPrcA, sashVisPrcB});
				selectedTreeItemSashForm.layout();
				// A null field marks that no unpinned visualisation window exists.
				shellVis = null;
			}
		});
		backVisComposite.setEnabled(false);
		backVisComposite.setVisible(false);
		selectedTreeItemSashForm.layout();
		// Falls back to 20,20 when a key is missing or not numeric, because parseInt(null) throws
		// and the exception is caught. If only Y fails, X keeps its stored value: for example
		// X=300 and Y=20.
		int location_x = 20;
		int location_y = 20;
		try {
			location_x = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("visWinLocX"));
			location_y = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("visWinLocY"));
		}
		catch (Exception ee) {
		}
		shellVis.setLocation(location_x, location_y);
		shellVis.open();
		// pack() after open() sizes the shell to the preferred size of its content. The location
		// set above is kept.
		shellVis.pack();
	}

	/**
	 * Creates log panel from scratch.
	 * @param logCompositeParent Composite to re-open log panel in or null to create it from scratch.
	 */
	public void createLogInfo(Composite logCompositeParent) {
		// Zero margins and spacing let the logger table fill the whole log area.
		GridLayout gl = new GridLayout(1, true);
		gl.marginWidth        = 0;
		gl.marginTop          = 0;
		gl.marginRight        = 0;
		gl.marginLeft         = 0;
		gl.marginHeight       = 0;
		gl.marginBottom       = 0;
		gl.horizontalSpacing  = 0;
		gl.verticalSpacing    = 0;
		if (tabbedLog) {
			// A null parent builds a new tab and composite. Otherwise the given composite is
			// reused, and no tab item or log font is set up here.
			if (logCompositeParent == null) {
				logTabItem = new CTabItem(dataTabFolder, SWT.NONE);
				logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
				logComposite = new Composite(dataTabFolder, SWT.NONE);
				logComposite.setLayout(gl);
				EventRecipient guiLogger = glanw.al.nmpClientMode ?
					new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
					new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
				Table logTable = glanw.al.nmpClientMode ?
					((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite) :
					((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
				if (glanw.logFont != null) logTable.setFont(glanw.logFont);
				// A new recipient is registered on every call, always under the standard GUI table
				// id.
				EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
				logTabItem.setControl(logComposite);
			}
			else {
				logComposite = logCompositeParent;
				logComposite.setLayout(gl);
				EventRecipient guiLogger = glanw.al.nmpClientMode ?
					new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
					new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
				if (glanw.al.nmpClientMode)
					((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite);
				else 
					((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
				EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
			}
		}
		else {
			logComposite = new Composite(dataSashForm, SWT.NONE);
			logComposite.setLayout(gl);
			EventRecipient guiLogger = glanw.al.nmpClientMode ?
				new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
				new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
			Table logTable = glanw.al.nmpClientMode ?
				((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite) :
				((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
			if (glanw.logFont != null) logTable.setFont(glanw.logFont);
			EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
		}
		//jesli w tym momencie admin jest ZALOGOWANY:
		if (glanw.al.getAdminLoggedStatus()) EventManager.getEventManager().systemEvent(0, glanw.al.bundle.getString("msg.txt8"));
		else                                 EventManager.getEventManager().systemEvent(0, glanw.al.bundle.getString("msg.txt9"));
	}

	/**
	 * Creates a new stand-alone GUI's log window.
	 */
	private void createUnpinnedLogWindow() {
		shellLog = new Shell(sShell, 1232);
		if (appImages.get("app.ico") != null) {
			shellLog.setImage(appImages.get("app.ico"));
		}
		shellLog.setText(glanw.al.bundle.getString("info.txt113"));
		shellLog.setLayout(new FillLayout());
		// In tabbed mode the composite is reparented before its tab item is disposed. Disposing a
		// CTabItem leaves its control alive.
		if (tabbedLog) {
			logComposite.setParent(shellLog);
			logComposite.setVisible(true);
			logTabItem.dispose();
			// Selects the first remaining tab, since the log tab no longer exists.
			dataTabFolder.setSelection(0);
		}
		else {
			// The sash weights are saved for line 234, then the tab folder is maximised so the
			// empty log pane takes no space.
			sashLogPrcA = dataSashForm.getWeights()[0];
			sashLogPrcB = dataSashForm.getWeights()[1];
			dataSashForm.setMaximizedControl(dataTabFolder);
			logComposite.setParent(shellLog);			
		}
		shellLog.layout();
		shellLog.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				glanw.al.getApplicationConfigData().put("mainWinTxtLoc", "together");
			}
		});
		shellLog.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Position and size are read during disposal, while the shell is still valid.
				glanw.al.getApplicationConfigData().put("logWinLocX", String.valueOf(shellLog.getLocation().x));
				glanw.al.getApplicationConfigData().put("logWinLocY", String.valueOf(shellLog.getLocation().y));
				glanw.al.getApplicationConfigData().put("logWinSizX", String.valueOf(shellLog.getSize().x));
				glanw.al.getApplicationConfigData().put("logWinSizY", String.valueOf(shellLog.getSize().y));
				if (tabbedLog) {
					logComposite.setParent(dataTabFolder);
					// The log tab is recreated at the end of the folder, not at its old position.
					logTabItem = new CTabItem(dataTabFolder, SWT.NONE);
					logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
					logTabItem.setControl(logComposite);
				}
				else {
					logComposite.setParent(dataSashForm);
					dataSashForm.setMaximizedControl(null);
					dataSashForm.setWeights(new int[] {sashLogPrcA, sashLogPrcB});
					dataSashForm.layout();
				}
				shellLog = null;
			}
		});
		// Defaults are 20,20 and 700x400. All four values are parsed in one try, so a failure on
		// the size keys keeps the stored location but uses the default size.
		int location_x = 20;
		int location_y = 20;
		int size_x = 700;
		int size_y = 400;
		try {
			location_x = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("logWinLocX"));
			location_y = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("logWinLocY"));
			size_x = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("logWinSizX"));
			size_y = Integer.parseInt((String) glanw.al.getApplicationConfigData().get("logWinSizY"));
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		shellLog.setBounds(location_x, location_y, size_x, size_y);
		shellLog.open();
	}

	/**
	 * Instance of the Topology Manager.
	 */
	public TopologyManager tm = null;
	
	/**
	 * This method is responsible for the creation of own topology preview.
	 * @param selectedTreeNode Selected {@link DevicesLogicTree.TreeNode}.
	 */
	public void createMapInterface(final DevicesLogicTree.TreeNode selectedTreeNode) {
		
		// Nothing is drawn unless the map area is alive and the licence is the professional
		// variant.
		if ( (mapArea != null) && (!mapArea.isDisposed()) &&
			 Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() ) {
			
			// A node with a map opens the topology manager. A node without one gets the creation
			// panel, and a null node gets a plain message.
			if ( (selectedTreeNode != null) && (selectedTreeNode.isTreeNodeHasMap()) ) {
				initTopologyManager(selectedTreeNode, false, false);
			} else if ( (selectedTreeNode != null) && (!selectedTreeNode.isTreeNodeHasMap()) ) {
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				// Clearing tm makes initTopologyManager rebuild, because it only creates a manager
				// when tm is null or bound to another node.
				tm = null;
				
				// reset layout manager
				mapArea.setLayout(new GridLayout(1, false));
				mapArea.setBackground(mapArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				
				final Composite container = new Composite(mapArea, 2048);
				container.setBackgroundMode(2);
				container.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
				GridLayout gridLayout = new GridLayout(2, false);
				container.setLayout(gridLayout);
				
				Label l = new Label(container, 1073741824);
				l.setText(glanw.al.bundle.getString("info.txt998"));
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, true, 2, 1));
				
				Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
				separator.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("Create topology manually");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				
				Button btCreateMapManually = new Button(container, SWT.PUSH);
				btCreateMapManually.setText("Create");
				btCreateMapManually.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2, 1));
				btCreateMapManually.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// In client mode a locked device list blocks creation. Standalone mode
						// always allows it.
						boolean doIt = glanw.al.nmpClientMode ? !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
						if (doIt) {
							DevicesLogicTree.TreeNode tmpNode = selectedTreeNode;
							// A device resolves to its parent group. tmpNode is only used to check
							// that such a group exists.
							if (tmpNode.isDevice()) tmpNode = tmpNode.getParentTreeNode();
							if (tmpNode != null) {
								initTopologyManager(selectedTreeNode, false, false);
							} else {
								// With no group to attach a map to, the panel falls back to the
								// null-node message.
								createMapInterface(null);
							}
						} else {
							String message = glanw.al.bundle.getString("info.txt1149");
							MsgBox.displayBox(mapArea.getShell(), 40, glanw.al.bundle.getString("info.txt1150"), message);
						}
					}
				});
				// In client mode the button follows the user's device list edit rights.
				btCreateMapManually.setEnabled(glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : true);
				
				new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("Create topology automatically (based on LLDP/CDP data)");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("In case of existing maps, only the missing elements will be added.");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				
				new Label(container, SWT.NONE).setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				
				Composite grp1 = new Composite(container, SWT.NONE);
				grp1.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				grp1.setLayout(new RowLayout(SWT.VERTICAL));
				
				Button btTopologyForSelectedOnly = new Button(grp1, SWT.RADIO);
				btTopologyForSelectedOnly.setText("for selected group only");
				btTopologyForSelectedOnly.setSelection(true);
				final Button btTopologyForSelectedAndChildren = new Button(grp1, SWT.RADIO);
				btTopologyForSelectedAndChildren.setText("for selected group and sub-groups");
				
				new Label(container, SWT.NONE).setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				
				Button btCreateMapAutomatically = new Button(container, SWT.PUSH);
				btCreateMapAutomatically.setText("Create");
				btCreateMapAutomatically.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true, 2, 1));
				btCreateMapAutomatically.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean doIt = glanw.al.nmpClientMode ? !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
						if (doIt) {
							DevicesLogicTree.TreeNode tmpNode = selectedTreeNode;
							if (tmpNode.isDevice()) tmpNode = tmpNode.getParentTreeNode();
							if (tmpNode != null) {
								// The radio choice is read when the button is clicked, not when
								// the panel is built.
								boolean buildForSubGroups = btTopologyForSelectedAndChildren.getSelection();
								initTopologyManager(selectedTreeNode, true, buildForSubGroups);
							} else {
								createMapInterface(null);
							}
						} else {
							String message = glanw.al.bundle.getString("info.txt1149");
							MsgBox.displayBox(mapArea.getShell(), 40, glanw.al.bundle.getString("info.txt1150"), message);
						}
					}
				});
				btCreateMapAutomatically.setEnabled(glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : true);
				
				container.pack();
				
				try {
					InputStream is = TopologyManager.class.getResourceAsStream("/images/topology_manager/world.jpg");
					if (is != null) {
						final Image img = new Image(GuiDisplay.getDisplayInstance(), is);
						Rectangle bounds = img.getBounds();
						
						// The container grows to at least the image size. For example, a 300x200
						// container with an 800x600 image becomes 800x600.
						int new_width = container.getSize().x;
						int new_height = container.getSize().y;
						
						if (container.getSize().x < bounds.width) {
							new_width = bounds.width;
						}
						if (container.getSize().y < bounds.height) {
							new_height = bounds.height;
						}
						container.setSize(new Point(new_width, new_height));
						((GridData)container.getLayoutData()).widthHint = new_width;
						((GridData)container.getLayoutData()).heightHint = new_height;
						container.setBackgroundImage(img);
						
						// release the background image together with its container
						container.addDisposeListener(new DisposeListener() {
							@Override
							public void widgetDisposed(DisposeEvent e) {
								if (img != null && !img.isDisposed()) {
									img.dispose();
								}
							}
						});
						
						// Any failure while loading leaves the panel without a background image;
						// the exception is ignored.
						is.close();
					}
				} catch (Exception e) {
				}
				
				mapArea.layout();
				
			} else {
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				tm = null;
				
				// reset layout manager
				mapArea.setLayout(new GridLayout(1, false));
				mapArea.setBackground(mapArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				
				Label l = new Label(mapArea, SWT.NONE);
				l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				l.setText(glanw.al.bundle.getString("info.txt996"));
				l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
				
				mapArea.layout();
			}
		}
	}
	
	/**
	 * Initialise the Topology Manager.
	 * @param selectedTreeNode Selected {@link DevicesLogicTree.TreeNode}.
	 * @param auto_build Automatically build topology?
	 * @param build_submaps Build maps for the sub-groups?
	 */
	private void initTopologyManager(final DevicesLogicTree.TreeNode selectedTreeNode, final boolean auto_build, final boolean build_submaps) {
		
		if (selectedTreeNode != null) {
			// A manager already showing the same node is kept, so selecting that node again does
			// no work.
			if (tm == null || (tm != null && !tm.getCurrentMapTreeNode().equals(selectedTreeNode))) {
				
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				GridLayout gl = new GridLayout(1, false);
				gl.verticalSpacing = 0;
				gl.horizontalSpacing = 0;
				gl.marginBottom = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				
				mapArea.setBackground(null);
				mapArea.setLayout(gl);
				
				boolean displayUnallocatedMapElementsWindow = false;
				// The unallocated elements window is only requested for a manual open while the
				// "topology" tab is selected and the node asks for it.
				if (!auto_build && dataTabFolder != null && dataTabFolder.getSelection() != null && dataTabFolder.getSelection().getData("tab") != null && dataTabFolder.getSelection().getData("tab").equals("topology") &&
					selectedTreeNode != null && selectedTreeNode.isOpenUnallocatedElementsWindow()) {
					displayUnallocatedMapElementsWindow = true;
				}
				
				tm = new TopologyManager(selectedTreeNode);
				if (auto_build) {
					// build in a background thread while keeping the UI responsive
					Runnable longJob = new Runnable () {
						boolean done = false;
						@Override
						public void run () {
							Thread thread = new Thread (new Runnable () {
								@Override
								public void run () {
									// This runs outside the UI thread.
									tm.buildTopology(selectedTreeNode, build_submaps);
									done = true;
									// wake() releases the UI thread from sleep() so that it sees
									// done and leaves the loop.
									sShell.getDisplay ().wake ();
								}
							});
							thread.start ();
							// The loop also ends if the main shell is disposed while the build is
							// still running.
							while (!done && !sShell.isDisposed ()) {
								if (!sShell.getDisplay ().readAndDispatch ()) sShell.getDisplay ().sleep ();
							}
						}
					};
					BusyIndicator.showWhile(sShell.getDisplay(), longJob);
				} else {
					// Only the manual path marks the node as having a map here.
					selectedTreeNode.setTreeNodeHasMap(true);
				}
				// The interface is built only after the background build has finished, and on the
				// UI thread.
				tm.createTopologyManagerInterface(mapArea, displayUnallocatedMapElementsWindow);
				mapArea.layout();
			}
		}
	}
	
}
