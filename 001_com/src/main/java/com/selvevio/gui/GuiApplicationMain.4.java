package com.selvevio.gui;

import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.DeviceSearchTool;
import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;
import com.selvevio.tools.ipRangeScanner.IpRangeScanner;
import com.selvevio.tools.scheduler.SchedulerGui;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class GuiApplicationMain {
	public GuiLogicAndAdditionalWindows glanw = null;

	private Shell sShell = null;

	private Menu menuBar = null;

	public ToolBar toolBar = null;

	public Menu chevronToolbarMenu = null;

	public HashMap<String, Image> appImages = null;

	private Image toolbar_logo = null;

	public Table statisticsTable = null;

	public DeviceSearchTool dst = null;

	/*
	 * Builds the main application toolbar: its tool items, their images and
	 * tooltips, the discovery and manuals drop-down menus, and the overflow
	 * (chevron) menu and logo canvas that sit beside it.
	 */
	private void createToolBar() {
		// Callers must set sShell, glanw, appImages and menuBar before this runs, because all of
		// them are read without null checks. The separator spans two columns so it runs across the
		// full shell, above both the cool bar and the logo cell placed after it.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = false;

		gridData.horizontalSpan = 2;

		Label separator = new Label(sShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(gridData);

		ToolItem ti;

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.horizontalAlignment = GridData.BEGINNING;
		CoolBar coolBar = new CoolBar(sShell, SWT.FLAT);
		coolBar.setLayoutData(gridData);

		// Tool bar
		toolBar = new ToolBar(coolBar, SWT.FLAT);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("info.txt1012"));
		// Every image is optional. A key missing from appImages leaves the item showing only its
		// text. Hot and disabled variants follow the same rule for every item below.
		if (appImages.get("load") != null)
			ti.setImage(appImages.get("load"));
		if (appImages.get("load_hot") != null)
			ti.setHotImage(appImages.get("load_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.file.impDev"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.importDeviceList(sShell, false);
			}
		});
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("global.save"));
		if (appImages.get("export") != null)
			ti.setImage(appImages.get("export"));
		if (appImages.get("export_hot") != null)
			ti.setHotImage(appImages.get("export_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.file.expDev"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.exportDeviceList(sShell, null);
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt1011"));
		if (appImages.get("pollAll") != null)
			ti.setImage(appImages.get("pollAll"));
		if (appImages.get("pollAll_hot") != null)
			ti.setHotImage(appImages.get("pollAll_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("poll.all"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
			}
		});
		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("poll.sel"));
		if (appImages.get("poll_selected") != null)
			ti.setImage(appImages.get("poll_selected"));
		if (appImages.get("poll_selected_hot") != null)
			ti.setHotImage(appImages.get("poll_selected_hot"));
		if (appImages.get("poll_selected_dis") != null)
			ti.setDisabledImage(appImages.get("poll_selected_dis"));

		ti.setToolTipText(glanw.al.bundle.getString("poll.sel"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ArrayList<TreeNode> treeNodes = null;
				// The selection comes from whichever view has focus. Table rows carry their
				// TreeNode under the "node" key. If the table has focus but nothing is selected,
				// treeNodes stays null and nothing is polled.
				if (statisticsTable.isFocusControl()) {
					TableItem[] tmpTablItems = statisticsTable.getSelection();
					if (tmpTablItems != null && tmpTablItems.length != 0) {
						treeNodes = new ArrayList<TreeNode>();
						for (int i = 0; i < tmpTablItems.length; i++) {
							treeNodes.add((TreeNode) tmpTablItems[i].getData("node"));
						}
					}
				} else {
					treeNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
				}
				if (treeNodes != null) {
					GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
				}
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("addNew.button"));
		if (appImages.get("addDev") != null)
			ti.setImage(appImages.get("addDev"));
		if (appImages.get("addDev_hot") != null)
			ti.setHotImage(appImages.get("addDev_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.add.addNew"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(sShell);
			}
		});
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("info.txt1010"));
		if (appImages.get("addGrp") != null)
			ti.setImage(appImages.get("addGrp"));
		if (appImages.get("addGrp_hot") != null)
			ti.setHotImage(appImages.get("addGrp_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("popup.grp.txt3"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(DevicesGuiTree.getDevicesTreeInstance().addTreeGroup("new group"));
			}
		});
		final Menu menuDiscovery = new Menu(toolBar.getShell(), SWT.POP_UP);
		final MenuItem itemDiscoveryMac = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoveryMac.setText(glanw.al.bundle.getString("info.txt810"));
		itemDiscoveryMac.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(true, true, true, false, false);
			}
		});
		final MenuItem itemDiscoverySnmp = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoverySnmp.setText(glanw.al.bundle.getString("main.menu.devS.snmpDis") + " (SNMP v1/v2c)");
		itemDiscoverySnmp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(false, false, false, true, false);
			}
		});
		final MenuItem itemDiscoveryMsp1000 = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoveryMsp1000.setText(glanw.al.bundle.getString("msp1000Platform.ipDiscovery"));
		itemDiscoveryMsp1000.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(false, false, false, false, true);
			}
		});
		new MenuItem(menuDiscovery, SWT.SEPARATOR);
		final MenuItem itemIpScan = new MenuItem(menuDiscovery, SWT.PUSH);
		itemIpScan.setText(glanw.al.bundle.getString("main.menu.devS.scan"));
		itemIpScan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IpRangeScanner.getIpRangeScanner().networkScannerWindow(sShell);
			}
		});
		// Enablement is recomputed each time the menu opens, because edit rights and the list lock
		// can change after the toolbar is built. In client mode both conditions must hold. Outside
		// client mode the entries are always enabled.
		menuDiscovery.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent e) {
				boolean enableItem;
				if (glanw.al.nmpClientMode) {
					enableItem = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());
				} else {
					enableItem = true;
				}
				if (itemDiscoveryMac != null) {
					itemDiscoveryMac.setEnabled(enableItem);
				}
				itemDiscoveryMsp1000.setEnabled(enableItem);
				itemDiscoverySnmp.setEnabled(enableItem);
				itemIpScan.setEnabled(enableItem);
			}

			public void menuHidden(MenuEvent e) {
			}

		});
		ti = new ToolItem(toolBar, SWT.DROP_DOWN);
		ti.setText(glanw.al.nmpClientMode ? glanw.al.bundle.getString("info.txt1155") : glanw.al.bundle.getString("info.txt1155"));
		if (appImages.get("mac_discovery") != null)
			ti.setImage(appImages.get("mac_discovery"));
		if (appImages.get("mac_discovery_hot") != null)
			ti.setHotImage(appImages.get("mac_discovery_hot"));
		ti.setToolTipText(glanw.al.nmpClientMode ? glanw.al.bundle.getString("info.txt1155") : glanw.al.bundle.getString("info.txt1155"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// ARROW means the arrow part of the drop-down was clicked. The menu is placed
				// under the item's bottom-left corner, and that point is converted to display
				// coordinates because pop-up menus are positioned on screen. A click on the item
				// body runs discovery with all five flags set.
				if (e.detail == SWT.ARROW) {
					Rectangle rect = ((ToolItem) e.widget).getBounds();
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = toolBar.toDisplay(pt);
					menuDiscovery.setLocation(pt.x, pt.y);
					menuDiscovery.setVisible(true);
				} else {
					boolean enableItem;
					if (glanw.al.nmpClientMode) {
						enableItem = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());
					} else {
						enableItem = true;
					}

					if (enableItem) {
						DeviceDiscovery.getInstance().discover(true, true, true, true, true);
					} else {
						String message;
						// Discovery was refused at this point. If the user still has edit rights,
						// the lock caused the refusal, so a different message key is shown than
						// for missing rights.
						if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
							message = glanw.al.bundle.getString("info.txt1149");
						} else {
							message = glanw.al.bundle.getString("info.txt1148");
						}
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("main.menu.tools.inventory"));
		if (appImages.get("inventory") != null)
			ti.setImage(appImages.get("inventory"));
		if (appImages.get("inventory_hot") != null)
			ti.setHotImage(appImages.get("inventory_hot"));
		if (appImages.get("inventory_dis") != null)
			ti.setDisabledImage(appImages.get("inventory_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("stock.button"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.displayStockTakingListWindow(sShell);
			}
		});
		// Inventory, search and scheduler are enabled only in the professional variant. This state
		// is set once here and never updated afterwards.
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt720"));
		if (appImages.get("search") != null)
			ti.setImage(appImages.get("search"));
		if (appImages.get("search_hot") != null)
			ti.setHotImage(appImages.get("search_hot"));
		if (appImages.get("search_dis") != null)
			ti.setDisabledImage(appImages.get("search_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("info.txt706"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (DeviceSearchTool.dst == null) {
					dst = new DeviceSearchTool();
					dst.displayDeviceSearchToolWindow(toolBar.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree());
				}
			}
		});
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt1008"));
		if (appImages.get("scheduler") != null)
			ti.setImage(appImages.get("scheduler"));
		if (appImages.get("scheduler_hot") != null)
			ti.setHotImage(appImages.get("scheduler_hot"));
		if (appImages.get("scheduler_dis") != null)
			ti.setDisabledImage(appImages.get("scheduler_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("info.txt734"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new SchedulerGui(sShell);
			}
		});
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("popup.dev.txt2"));
		if (appImages.get("settings") != null)
			ti.setImage(appImages.get("settings"));
		if (appImages.get("settings_hot") != null)
			ti.setHotImage(appImages.get("settings_hot"));
		if (appImages.get("settings_dis") != null)
			ti.setDisabledImage(appImages.get("settings_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.appSett"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.displayApplicationSettingsWindow(toolBar.getShell(), 0);
			}
		});
		// Settings are always enabled in client mode. Otherwise they need an administrator to be
		// logged in.
		ti.setEnabled(glanw.al.nmpClientMode ? true : glanw.al.getAdminLoggedStatus());

		ti = new ToolItem(toolBar, SWT.FLAT | SWT.DROP_DOWN);
		ti.setText(glanw.al.bundle.getString("main.menu.help"));
		if (appImages.get("help") != null)
			ti.setImage(appImages.get("help"));
		if (appImages.get("help_hot") != null)
			ti.setHotImage(appImages.get("help_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.help.appHelp"));
		final Menu manualsMenu = new Menu(menuBar.getShell(), SWT.POP_UP);
		final MenuItem manualEnItem = new MenuItem(manualsMenu, SWT.PUSH);
		manualEnItem.setText(glanw.al.bundle.getString("nmpMaual") + " [EN]");
		manualEnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openManual("EN");
			}
		});
		// The DE and FR manual entries exist only for this one branding value. Every other
		// branding gets only the EN entry.
		if (Versionization.getBrandingData("company").equals("SELVEVIO")) {
			MenuItem manualDeItem = new MenuItem(manualsMenu, SWT.PUSH);
			manualDeItem.setText(glanw.al.bundle.getString("nmpMaual") + " [DE]");
			manualDeItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openManual("DE");
				}
			});
			MenuItem manualFrItem = new MenuItem(manualsMenu, SWT.PUSH);
			manualFrItem.setText(glanw.al.bundle.getString("nmpMaual") + " [FR]");
			manualFrItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openManual("FR");
				}
			});
		}
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.ARROW) {
					Rectangle rect = ((ToolItem) e.widget).getBounds();
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = toolBar.toDisplay(pt);
					manualsMenu.setLocation(pt.x, pt.y);
					manualsMenu.setVisible(true);
				} else {
					// A click on the item body acts like choosing the EN entry, by firing that
					// item's own selection listener.
					manualEnItem.setSelection(true);
					manualEnItem.notifyListeners(SWT.Selection, null);
				}
			}
		});

		// minWidth ends up as the widest single item, so the cool item can shrink to one item and
		// the rest stay reachable through the chevron. For example, items 40, 75 and 60 pixels
		// wide give a minimum of 75.
		int minWidth = 0;
		int width = 0;
		for (int j = 0; j < toolBar.getItemCount(); j++) {
			width = toolBar.getItem(j).getWidth();
			if (width > minWidth) {
				minWidth = width;
			}
		}

		CoolItem coolItem = new CoolItem(coolBar, SWT.DROP_DOWN);
		coolItem.setControl(toolBar);
		Point size = toolBar.computeSize(-1, -1);

		// The cool item's size is computed around the toolbar's preferred size, so it includes the
		// cool item's own decoration.
		Point coolSize = coolItem.computeSize(size.x, size.y);
		coolItem.setMinimumSize(minWidth, coolSize.y);
		coolItem.setPreferredSize(coolSize);
		coolItem.setSize(coolSize);

		coolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// If the chevron of the cool item is selected display the
				// popup menu
				if (event.detail == SWT.ARROW) {
					CoolItem item = (CoolItem) event.widget;
					ToolBar bar = (ToolBar) item.getControl();
					ToolItem[] tools = bar.getItems();
					int i = 0;

					// Find the first item that does not fit into the visible
					// part of the ToolBar
					for (i = 0; i < tools.length; i++) {
						Rectangle toolBounds = tools[i].getBounds();
						if (bar.getBounds().width < toolBounds.x + toolBounds.width) {
							break;
						}
					}
					// Only one chevron menu exists at a time. The previous one is disposed before
					// it is rebuilt.
					if (chevronToolbarMenu != null)
						chevronToolbarMenu.dispose();
					chevronToolbarMenu = new Menu(coolBar);
					// Start at the first invisible item and create a menu item
					// in the popup menu for each invisible item
					for (int j = i; j < tools.length; j++) {
						if (tools[j].getStyle() != SWT.SEPARATOR) {
							MenuItem menuItem = null;
							if (tools[j].getStyle() == SWT.DROP_DOWN) {
								menuItem = new MenuItem(chevronToolbarMenu, SWT.CASCADE);
							} else {
								menuItem = new MenuItem(chevronToolbarMenu, SWT.PUSH);
							}
							menuItem.setText(tools[j].getText());
							menuItem.setEnabled(tools[j].getEnabled());
							// Disabled items get their disabled image. Items without one show no
							// image.
							if (tools[j].getEnabled()) {
								menuItem.setImage(tools[j].getImage());
							} else {
								menuItem.setImage(tools[j].getDisabledImage());
							}
							// Only the first selection listener of a plain item is copied.
							// Drop-down items get an empty cascade submenu instead of their
							// action.
							if (tools[j].getListeners(SWT.Selection) != null && tools[j].getStyle() != SWT.DROP_DOWN && tools[j].getListeners(SWT.Selection).length >= 1) {
								menuItem.addListener(SWT.Selection, tools[j].getListeners(SWT.Selection)[0]);
							} else if (tools[j].getStyle() == SWT.DROP_DOWN) {
								Menu pop_up_menu = new Menu(toolBar.getShell(), SWT.DROP_DOWN);
								menuItem.setMenu(pop_up_menu);
							}
						} else {
							new MenuItem(chevronToolbarMenu, SWT.SEPARATOR);
						}
					}
					// event.x and event.y are relative to the cool bar, so they are converted
					// before the menu is placed.
					Point pt = coolBar.toDisplay(new Point(event.x, event.y));
					chevronToolbarMenu.setLocation(pt.x, pt.y);
					chevronToolbarMenu.setVisible(true);
				}
			}
		});

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalAlignment = GridData.END;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;

		// Without a logo image, no canvas is created and no logo cell is added. The width hint
		// follows the image width, and the height is fixed at 24.
		if (toolbar_logo != null) {
			gridData.widthHint = toolbar_logo.getImageData().width;
			gridData.heightHint = 24;
			// Create the canvas
			Canvas canvas = new Canvas(toolBar.getShell(), SWT.NO_REDRAW_RESIZE);
			// Add the PaintListener
			canvas.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(toolbar_logo, 0, 0);
				}
			});
			// The hidden device image menu is offered only outside client mode.
			if (!glanw.al.nmpClientMode) {
				canvas.addMouseListener(new MouseListener() {
					Menu menu = null;

					public void mouseDoubleClick(MouseEvent arg0) {

					}

					// A Ctrl+Shift press builds a new menu and attaches it to the canvas. Any
					// other press disposes and detaches it, so the menu appears only right after
					// such a press.
					public void mouseDown(MouseEvent arg0) {
						// Ctrl+Shift click on the logo offers the device image menu
						if ((arg0.stateMask & SWT.CTRL) != 0 && (arg0.stateMask & SWT.SHIFT) != 0) {
							menu = new Menu(toolBar.getShell(), SWT.POP_UP);
							MenuItem item1 = new MenuItem(menu, SWT.PUSH);
							item1.setText(glanw.al.bundle.getString("info.txt736"));
							item1.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									TreeItem[] selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
									// Exactly one tree item must be selected, and its node must be
									// a device with a device object whose status is 3. Otherwise a
									// warning is shown instead.
									if (selection != null && selection.length == 1 && selection[0] != null) {
										FileDialog fd = new FileDialog(toolBar.getShell(), SWT.SAVE);
										fd.setFileName("image.dimg");
										fd.setFilterExtensions(new String[] { "*.dimg" });
										String path = fd.open();
										if (selection[0].getData("node") != null && ((TreeNode) selection[0].getData("node")).isDevice() && ((TreeNode) selection[0].getData("node")).getDeviceObject() != null && ((TreeNode) selection[0].getData("node")).getDeviceObject().getDeviceStatus() == 3) {
											if (path != null) {
												((TreeNode) selection[0].getData("node")).getDeviceObject().initVirtualDeviceLocalDataMaps();
												glanw.al.saveDeviceImage(path, ((TreeNode) selection[0].getData("node")).getDeviceObject());
												((TreeNode) selection[0].getData("node")).getDeviceObject().clearVirtualDeviceLocalDataMaps();
											}
										} else {
											MessageBox mb = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING);
											mb.setMessage(glanw.al.bundle.getString("info.txt737"));
											mb.open();
										}
									} else {
										MessageBox mb = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING);
										mb.setMessage(glanw.al.bundle.getString("info.txt738"));
										mb.open();
									}
								}
							});
							MenuItem item2 = new MenuItem(menu, SWT.PUSH);
							item2.setText(glanw.al.bundle.getString("info.txt739"));
							item2.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									FileDialog fd = new FileDialog(toolBar.getShell(), SWT.OPEN);
									fd.setFilterExtensions(new String[] { "*.dimg" });
									String path = fd.open();
									if (path != null) {
										String address = "";
										// The loop looks for the first address from .1 to .254
										// that is not already in the device list. If none is free,
										// the last candidate, .254, is kept.
										for (int i = 1; i < 255; i++) {
											address = "191.167.0." + i;
											if (!DevicesList.getDevicesListInstance().containsDevice(address)) {
												break;
											}
										}
										DeviceObject img = glanw.al.loadDeviceImage(path);
										if (img != null) {
											img.setDeviceAddress(address);
											img.setAutoRefresh(false);
											img.initVirtualDeviceDataStorage();
											Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
											// The image is added to the list and tree only while
											// the GUI tree exists and is not disposed. Otherwise
											// the loaded object is dropped.
											if (tree != null && !tree.isDisposed()) {
												HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
												data.put(address, img);
												TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
												DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
											}
										} else {
											MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
											mb.setText(glanw.al.bundle.getString("global.error"));
											mb.setMessage(glanw.al.bundle.getString("info.txt740"));
											mb.open();
										}
									}
								}
							});
							MenuItem item3 = new MenuItem(menu, SWT.PUSH);
							item3.setText(glanw.al.bundle.getString("info.txt739_1"));
							item3.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									FileDialog fd = new FileDialog(toolBar.getShell(), SWT.OPEN);
									fd.setFilterExtensions(new String[] { "*.tar.gz" });
									String path = fd.open();
									if (path != null) {
										String address = "";
										// The address is chosen the same way as for a loaded
										// image. Here it is passed into the snapshot conversion
										// rather than set afterwards.
										for (int i = 1; i < 255; i++) {
											address = "191.167.0." + i;
											if (!DevicesList.getDevicesListInstance().containsDevice(address)) {
												break;
											}
										}
										DeviceObject img = glanw.al.createG6DeviceImageFromSnapshot(address, path);
										if (img != null) {
											Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
											if (tree != null && !tree.isDisposed()) {
												HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
												data.put(address, img);
												TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
												DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
											}
										} else {
											MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
											mb.setText(glanw.al.bundle.getString("global.error"));
											mb.setMessage(glanw.al.bundle.getString("info.txt740"));
											mb.open();
										}
									}
								}
							});
							canvas.setMenu(menu);
						} else {
							if (menu != null) {
								menu.dispose();
								menu = null;
								canvas.setMenu(null);
							}
						}
					}

					public void mouseUp(MouseEvent arg0) {
					}

				});
			}
			canvas.setLayoutData(gridData);
		}
	}
}
