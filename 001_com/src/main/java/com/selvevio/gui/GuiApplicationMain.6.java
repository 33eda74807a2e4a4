package com.selvevio.gui;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchCliScriptExecutor;
import com.selvevio.device.xmlG6Switches.gui.G6CliScriptExecutor;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.tools.DeviceResetter;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import brivano.NmpV2Compatibility;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the main window's Statistics tab: a table of devices with its context menu, key
 * shortcuts, drag source and a row of four buttons.
 */
public class GuiApplicationMain {

    public GuiLogicAndAdditionalWindows glanw = null;

    private Shell sShell = null;
    public HashMap<String, Image> appImages = null;
    public CTabFolder dataTabFolder = null;
    public CTabItem dataTabItem = null;

    private StyledText statisticsLabel = null;
    public Table statisticsTable  = null;

    /**
     * The order of this list is persisted: each statsColumnN entry stores an index into it. Append
     * new headers at the end; inserting or removing one shifts every saved column choice.
     */
    private ArrayList<String> statsTableHeaders = new ArrayList<>();

    /**
     * Created at the end of createStatsTab and cancelled, together with its task, when the
     * statistics table is disposed.
     */
    private Timer statisticsTableSortTimer = null;
    private TimerTask statisticsTableSortTimerTask = null;

    /**
     * Creates the 'Statistics' tab.
     *
     * @param composite
     *            Composite where the tab content is created
     */
    public void createStatsTab( Composite composite ) {

        /*
         * Header labels; the list index is the value stored in the
         * statsColumnN configuration entries.
         */
        this.statsTableHeaders.clear();

        // Keep this order. The defaults written below (0, 5, 6, 7, 3, 14, 15) and every user's
        // saved statsColumnN values are positions in this list.
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.ip")); // 0
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.mask")); // 1
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.gate")); // 2
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.mac")); // 3
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt17")); // 4
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt708")); // 5
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1164")); // 6
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt204")); // 7
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt203")); // 8
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.art")); // 9
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.ser")); // 10
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt37")); // 11
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt323")); // 12
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt946")); // 13
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1006")); // 14
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1005")); // 15
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt11")); // 16
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("label.hostname")); // 17
        // This is the only header not read from the bundle, so it shows the same text in every
        // locale.
        this.statsTableHeaders.add("PoE Powered Device"); // 18
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt173")); // 19
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("addNew.txt2")); // 20
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("deviceType")); // 21

        composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE ));

        // Four grid columns. The label and the table each span all four, and the four buttons
        // created below fill one row under the table.
        GridLayout gl = new GridLayout();
        gl.numColumns = 4;
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;

        composite.setLayout(gl);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.CENTER;
        gd.verticalAlignment = GridData.CENTER;
        gd.horizontalSpan = 4;

        this.statisticsLabel = new StyledText(composite, SWT.READ_ONLY);
        this.statisticsLabel.setBackground(this.statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        this.statisticsLabel.setLayoutData(gd);
        // The label is re-packed whenever its size changes, so it keeps the size of its current
        // text.
        this.statisticsLabel.addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent event) {

                GuiApplicationMain.this.statisticsLabel.pack();
            }
            @Override
            public void controlMoved(ControlEvent event) {
            }
        });

        gd = new GridData();
        gd.horizontalSpan = 4;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;


        // MULTI selection is required by the context menu, Ctrl+C, F5, DEL and drag handling,
        // which all act on several rows.
        this.statisticsTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION);
        this.statisticsTable.setBackground(this.statisticsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        this.statisticsTable.setHeaderVisible(true);
        this.statisticsTable.setLinesVisible(true);
        // Starts empty. The delete menu item reads it back to refill the table for the same node
        // after a deletion.
        this.statisticsTable.setData("selectedNode", null);
        this.statisticsTable.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Only the first selected row is used. Its node is selected in the device tree,
                // and then the device data tab is brought to front.
                TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();
                if (ti.length > 0 && ti[0] != null) {
                    DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode) ti[0].getData("node");
                    if (node != null) {
                        DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(node);

                        // The data tab item can be null or already disposed. In that case the
                        // compatibility layer is asked to show the device data tab.
                        if (GuiApplicationMain.this.dataTabItem != null && !GuiApplicationMain.this.dataTabItem.isDisposed()) {
                            GuiApplicationMain.this.dataTabFolder.setSelection(GuiApplicationMain.this.dataTabItem);
                        } else {
                            NmpV2Compatibility.getCompatibilityLayer().showDeviceDataTab();
                        }
                    }
                }
            }
        });

        this.statisticsTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Selecting a device row acknowledges its alarm. The tree nodes are refreshed only
                // when the indicator was actually set, so plain selection changes trigger no
                // refresh.
                DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode) e.item.getData("node");

                if (node != null && node.isDevice()) {
                    DeviceObject device = (DeviceObject) ((DevicesLogicTree.TreeNode) e.item.getData("node")).getDeviceObject();
                    if (device != null) {

                        if (device.getAlarmIndicator()) {
                            device.setAlarmIndicator(false);
                            device.refreshTreeNodes(false, true);
                        }
                    }
                }
            }
        });
        this.statisticsTable.setLayoutData(gd);


        this.statisticsTable.addMenuDetectListener(new MenuDetectListener() {

            @Override
            public void menuDetected(MenuDetectEvent e) {

                // A fresh menu is built on every right-click so that it matches the current
                // selection. The previous one is disposed first so menus do not pile up. With
                // nothing selected, the table is left with no menu.
                if (GuiApplicationMain.this.statisticsTable.getMenu() != null) GuiApplicationMain.this.statisticsTable.getMenu().dispose();
                GuiApplicationMain.this.statisticsTable.setMenu(null);

                TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                // A single row gets the same popup menu as the device tree.
                if (ti.length == 1) {

                    GuiApplicationMain.this.statisticsTable.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false, true, SWT.POP_UP,
                                    (DevicesLogicTree.TreeNode) ti[0].getData("node"), null));

                } else if (ti.length > 1) {

                    // With several rows selected, device rows are collected directly and group
                    // rows are expanded into their child devices. The type counts then decide
                    // which switch-specific entries are offered.
                    int g6Cnt = 0;
                    int g7Cnt = 0;
                    int other = 0;
                    final ArrayList<DevicesLogicTree.TreeNode> selectedDeviceNodes = new ArrayList<>();

                    for (TableItem tableItem : ti) {

                        // Rows without a node are skipped. A device node without a device object
                        // matches neither branch below, so it is ignored.
                        if (tableItem == null || tableItem.isDisposed() || tableItem.getData("node") == null) continue;
                        DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) tableItem.getData("node");

                        // device types: 110 = G6 switch, 112 = G7 switch
                        if (treeNode.isDevice() && treeNode.getDeviceObject() != null && !selectedDeviceNodes.contains(treeNode)) {
                            selectedDeviceNodes.add(treeNode);
                            g6Cnt += ((treeNode.getDeviceObject().getDeviceType() == 110) ? 1 : 0);
                            g7Cnt += ((treeNode.getDeviceObject().getDeviceType() == 112) ? 1 : 0);
                            other += ((treeNode.getDeviceObject().getDeviceType() != 110
                                    && treeNode.getDeviceObject().getDeviceType() != 112) ? 1 : 0);
                        } else if (!treeNode.isDevice()) {

                            ArrayList<DevicesLogicTree.TreeNode> childNodes = new ArrayList<>();
                            treeNode.getChildDeviceNodesList(childNodes);

                            for (DevicesLogicTree.TreeNode childNode : childNodes) {
                                if (childNode.isDevice() && childNode.getDeviceObject() != null && !selectedDeviceNodes.contains(childNode)) {
                                    selectedDeviceNodes.add(childNode);
                                    g6Cnt += ((childNode.getDeviceObject().getDeviceType() == 110) ? 1 : 0);
                                    g7Cnt += ((childNode.getDeviceObject().getDeviceType() == 112) ? 1 : 0);
                                    other += ((childNode.getDeviceObject().getDeviceType() != 110
                                            && childNode.getDeviceObject().getDeviceType() != 112) ? 1 : 0);
                                }
                            }
                        }
                    }
                    // Both flags are false for a mix of types. For example, 3 G6 and 0 others give
                    // onlyG6, while 2 G6 plus 1 G7 give neither, and the menu then offers only
                    // poll and delete. Non-short-circuit & is harmless on these booleans.
                    boolean onlyG6 = (g6Cnt != 0) & (g7Cnt == 0) & (other == 0);
                    boolean onlyG7 = (g6Cnt == 0) & (g7Cnt != 0) & (other == 0);

                    // When every selected group turns out to hold no devices, the list is empty
                    // and no menu is attached, so right-click shows nothing.
                    if (selectedDeviceNodes.size() > 0) {

                        Menu tableMenu = new Menu(GuiApplicationMain.this.statisticsTable.getShell(), SWT.POP_UP);

                        MenuItem menuItem = new MenuItem(tableMenu, SWT.PUSH);
                        // The text after the tab only displays the shortcut. The F5 branch of the
                        // key listener below performs it.
                        menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("poll.all") + "\t [F5]");
                        // The icon is optional. A missing image just leaves the item without one.
                        if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null)
                            menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
                        menuItem.addSelectionListener(new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                // selectedDeviceNodes is captured when the menu is built, so this
                                // item, the CLI, firmware and reset items act on the devices
                                // resolved at right-click time, with groups already expanded.
                                GuiActions.getGuiActionsInstance().startGroupPolling(selectedDeviceNodes);

                            }
                        });

                        if (onlyG6) {
                            new MenuItem(tableMenu, SWT.SEPARATOR);

                            menuItem = new MenuItem(tableMenu, SWT.CASCADE);
                            menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1139"));

                            // The submenu belongs to the shell and is attached to the cascade item
                            // through setMenu.
                            final Menu masterConfigMenu = new Menu(tableMenu.getShell(), SWT.DROP_DOWN);

                            MenuItem applyCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
                            applyCliMenuItem.setText("[G6] " + GuiApplicationMain.this.glanw.al.bundle.getString("command.applyCliScript"));
                            applyCliMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    G6CliScriptExecutor executor = new G6CliScriptExecutor(selectedDeviceNodes);
                                    executor.openGui(tableMenu.getShell());
                                }
                            });
                            menuItem.setMenu(masterConfigMenu);

                            MenuItem firmweareUpdateMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                            firmweareUpdateMenuItem.setText("[G6] " + GuiApplicationMain.this.glanw.al.bundle.getString("popup.dev.txt22"));
                            firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent event) {
                                    GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
                                }
                            });
                            // Firmware update is enabled by data edit rights in client mode and by
                            // the admin login otherwise. The G7 block uses the same rule.
                            firmweareUpdateMenuItem.setEnabled(
                                    (GuiApplicationMain.this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights()
                                            : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus()));
                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                        } else if (onlyG7) {
                            new MenuItem(tableMenu, SWT.SEPARATOR);

                            menuItem = new MenuItem(tableMenu, SWT.CASCADE);
                            menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1139"));

                            final Menu masterConfigMenu = new Menu(tableMenu.getShell(), SWT.DROP_DOWN);

                            MenuItem applyCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
                            applyCliMenuItem.setText("[G7] " + GuiApplicationMain.this.glanw.al.bundle.getString("command.applyCliScript"));
                            applyCliMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    G7SwitchCliScriptExecutor executor = new G7SwitchCliScriptExecutor(selectedDeviceNodes);
                                    executor.openGui(tableMenu.getShell());
                                }
                            });
                            menuItem.setMenu(masterConfigMenu);

                            MenuItem firmweareUpdateMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                            firmweareUpdateMenuItem.setText("[G7] " + GuiApplicationMain.this.glanw.al.bundle.getString("popup.dev.txt22"));
                            firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent event) {
                                    GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
                                }
                            });
                            firmweareUpdateMenuItem.setEnabled(
                                    (GuiApplicationMain.this.glanw.al.nmpClientMode? ClientLoginManager.getInstance().getDeviceDataEditRights() 
                                            : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus()));
                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                        }

                        // Unlike the other items, delete re-reads the table selection when clicked
                        // instead of using selectedDeviceNodes, so group rows are deleted as rows
                        // and are not expanded.
                        MenuItem delMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                        delMenuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("main.menu.del") + "\t [DEL]");
                        delMenuItem.addSelectionListener(new SelectionAdapter() {

                            @Override
                            public void widgetSelected(SelectionEvent e) {

                                // In client mode, deletion needs list edit rights and an unlocked
                                // list. Standalone, it needs the admin login. The DEL key below
                                // allows standalone users without that login.
                                boolean doIt = (GuiApplicationMain.this.glanw.al.nmpClientMode
                                        ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()
                                        : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus());

                                if (doIt) {
                                    TableItem[] tmpTablItems = null;
                                    TreeItem[] ti = null;

                                    tmpTablItems = GuiApplicationMain.this.statisticsTable.getSelection();
                                    if (tmpTablItems != null && tmpTablItems.length != 0) {
                                        ti = new TreeItem[tmpTablItems.length];

                                        for (int i = 0; i < tmpTablItems.length; i++) {
                                            // Every selected row's node is mapped to its tree
                                            // item. Unlike the DEL key path, hidden nodes are not
                                            // shown in the tree first.
                                            ti[i] = ((DevicesLogicTree.TreeNode) tmpTablItems[i].getData("node")).getNodeTreeItem();
                                        }
                                    }

                                    if (ti != null && ti.length >= 1) {

                                        int response = MsgBox.displayYesToAllQuestionBox(GuiApplicationMain.this.sShell, "",
                                                        GuiApplicationMain.this.glanw.al.bundle.getString("info.txt253") + "\n"
                                                        + GuiApplicationMain.this.glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));

                                        // YES_TO_ALL is passed on as the second flag of
                                        // deleteTreeItems. Plain YES passes false.
                                        if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
                                            DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(ti, (response == MsgBox.YES_TO_ALL), false);

                                            // The table is refilled for the node stored in
                                            // selectedNode, so deleted rows disappear.
                                            GuiApplicationMain.this.fillStatsTable((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getData("selectedNode"), true);
                                        }
                                    }

                                } else {

                                    // If the user holds list edit rights, the refusal came from
                                    // the list lock, so a different message is shown than for
                                    // missing rights.
                                    String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                            ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                            : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                                    MsgBox.displayBox(GuiApplicationMain.this.sShell, SWT.OK | SWT.ICON_WARNING,
                                            GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                                }
                            }
                        });

                        // Reset is offered only for selections made purely of G6 or purely of G7
                        // switches, and uses the same enable rule as firmware update.
                        if (onlyG6 || onlyG7) {

                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                            final MenuItem resetter = new MenuItem(tableMenu, SWT.PUSH);
                            resetter.setText(GuiApplicationMain.this.glanw.al.bundle.getString("command.resetSwitches"));
                            resetter.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    new DeviceResetter(selectedDeviceNodes).reset();
                                }
                            });
                            resetter.setEnabled(GuiApplicationMain.this.glanw.al.nmpClientMode
                                    ? ClientLoginManager.getInstance().getDeviceDataEditRights() : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus());
                        }

                        GuiApplicationMain.this.statisticsTable.setMenu(tableMenu);
                    }
                }
            }
        });

        /*
         * Event listener for keys to manage the devices list in the main gui
         */
        this.statisticsTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {

                /*
                 * CTRL + C: Copy selected items into internal list
                 */
                if ((e.stateMask == SWT.CTRL) && ((e.keyCode == 'c') || (e.keyCode == 'C'))) {

                    boolean doIt = false;

                    // In client mode, copying needs list edit rights and an unlocked list.
                    // Standalone, it is always allowed.
                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        if (GuiApplicationMain.this.statisticsTable.getSelectionCount() > 0) {

                            // Copying replaces the tree's clipboard list rather than adding to it.
                            // The copy flag then marks the list as a copy, and the selection is
                            // cleared.
                            DevicesGuiTree.getDevicesTreeInstance().clipboardList.clear();

                            for (int i = 0; i < GuiApplicationMain.this.statisticsTable.getSelection().length; i++) {

                                DevicesGuiTree.getDevicesTreeInstance().clipboardList.add((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node"));
                            }

                            DevicesGuiTree.getDevicesTreeInstance().copy[0] = true;
                            GuiApplicationMain.this.statisticsTable.deselectAll();
                        }

                    } else {
                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.sShell, SWT.OK | SWT.ICON_WARNING, GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"),
                                message);
                    }

                    /*
                     * F2: Rename Device
                     */
                } else if (e.keyCode == SWT.F2) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                        // Rename works only with exactly one row selected, and only on a device
                        // with a device object. Groups and multiple selections are ignored
                        // silently.
                        if (ti != null && ti.length == 1) {

                            DevicesLogicTree.TreeNode tmp = (DevicesLogicTree.TreeNode) ti[0].getData("node");

                            if (tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {

                                GuiActions.getGuiActionsInstance().displayDeviceNameWindow(GuiApplicationMain.this.statisticsTable.getShell(), tmp.getDeviceObject());
                            }
                        }

                    } else {

                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                        ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                        : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.statisticsTable.getShell(), SWT.OK | SWT.ICON_WARNING,
                                        GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                    }

                    /*
                     * F5: Start polling for selected device list
                     */
                } else if (e.keyCode == SWT.F5) {

                    // Each device row gets its own poll request, and each group row starts its own
                    // group poll. Unlike the menu's poll item, nothing is deduplicated here.
                    TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                    if (ti != null && ti.length > 0) {

                        for (int i = 0; i < ti.length; i++) {

                            DevicesLogicTree.TreeNode tmp = (DevicesLogicTree.TreeNode) ti[i].getData("node");

                            if (tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {

                                GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(), true, false);

                            } else {

                                if (tmp != null && !tmp.isDevice()) {

                                    ArrayList<DevicesLogicTree.TreeNode> treeNodes = new ArrayList<>();
                                    treeNodes.add(tmp);

                                    GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
                                }
                            }
                        }
                    }

                    /*
                     * DEL: Delete Device from the list
                     */
                } else if (e.keyCode == SWT.DEL) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                        if (ti != null && ti.length > 0) {

                            int response = MsgBox.displayYesToAllQuestionBox(GuiApplicationMain.this.sShell, "",
                                            GuiApplicationMain.this.glanw.al.bundle.getString("info.txt253") + "\n"
                                            + GuiApplicationMain.this.glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));

                            if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {

                                // Nodes whose tree item is null are first made visible in the
                                // tree. Their tree items are read only afterwards, so this order
                                // must be kept. Null or disposed rows are kept out of the update
                                // list.
                                ArrayList<DevicesLogicTree.TreeNode> treeNodesToUpdate = new ArrayList<>();
                                ArrayList<DevicesLogicTree.TreeNode> treeNodesToDelete = new ArrayList<>();

                                for (int i = 0; i < ti.length; i++) {

                                    if (ti[i] != null && !ti[i].isDisposed()
                                                    && ((DevicesLogicTree.TreeNode) ti[i].getData("node")) != null
                                                    && ((DevicesLogicTree.TreeNode) ti[i].getData("node")).getNodeTreeItem() == null) {

                                        treeNodesToUpdate.add((DevicesLogicTree.TreeNode) ti[i].getData("node"));
                                    }

                                    treeNodesToDelete.add((DevicesLogicTree.TreeNode) ti[i].getData("node"));
                                }
                                DevicesGuiTree.getDevicesTreeInstance().showSelectedDevices(treeNodesToUpdate);
                                TreeItem[] treeItems = new TreeItem[treeNodesToDelete.size()];
                                for (int i = 0; i < treeNodesToDelete.size(); i++) {
                                    treeItems[i] = treeNodesToDelete.get(i).getNodeTreeItem();
                                }
                                // The last flag is true here but false in the context menu's
                                // delete.
                                DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(treeItems, (response == MsgBox.YES_TO_ALL), true);
                            }
                        }

                    } else {

                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                        ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                        : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.statisticsTable.
                        getShell(), SWT.OK | SWT.ICON_WARNING, GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                    }
                }
            }
        });

        this.statisticsTable.addDragDetectListener(new DragDetectListener() {
            @Override
            public void dragDetected(DragDetectEvent event) {

                // Holding Ctrl when the drag starts marks it as a copy. dragFinished always resets
                // the flag.
                if ((event.stateMask & SWT.CTRL) != 0) {

                    DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = true;

                } else {

                    DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = false;
                }
            }
        });

        this.statisticsTable.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // The task is cancelled before its timer. A java.util.Timer created this way runs
                // a non-daemon thread that would outlive the widget and keep the JVM alive.
                if (GuiApplicationMain.this.statisticsTableSortTimerTask != null) {
                    GuiApplicationMain.this.statisticsTableSortTimerTask.cancel();
                    GuiApplicationMain.this.statisticsTableSortTimerTask = null;
                }
                if (GuiApplicationMain.this.statisticsTableSortTimer != null) {
                    GuiApplicationMain.this.statisticsTableSortTimer.cancel();
                    GuiApplicationMain.this.statisticsTableSortTimer = null;
                }
            }

        });

        // Defaults are written only when statsColumn1 is absent, giving seven columns with header
        // indexes 0, 5, 6, 7, 3, 14 and 15. Once statsColumn1 exists, the other keys are not
        // checked.
        if (!this.glanw.al.getApplicationConfigData().containsKey("statsColumn1")) {
            this.glanw.al.getApplicationConfigData().put("statsColumn1", "0");
            this.glanw.al.getApplicationConfigData().put("statsColumn2", "5");
            this.glanw.al.getApplicationConfigData().put("statsColumn3", "6");
            this.glanw.al.getApplicationConfigData().put("statsColumn4", "7");
            this.glanw.al.getApplicationConfigData().put("statsColumn5", "3");
            this.glanw.al.getApplicationConfigData().put("statsColumn6", "14");
            this.glanw.al.getApplicationConfigData().put("statsColumn7", "15");

        }

        // The first column has no header text and is flagged status_col. It is always created, so
        // configured columns start at table index 1.
        TableColumn tc = new TableColumn(this.statisticsTable, SWT.NONE);
        tc.setData("status_col", true);
        tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());

        // Keys statsColumn1 to statsColumn22 are read, one per header. A missing key is skipped
        // without ending the loop, so gaps in the numbering are allowed.
        for (int i = 0; i < this.statsTableHeaders.size(); i++) {
            if (this.glanw.al.getApplicationConfigData().containsKey("statsColumn" + (i + 1))) {

                // A value that is not a numeric string throws before a column is created, and that
                // entry is dropped.
                try {
                    int index = Integer.parseInt((String) this.glanw.al.getApplicationConfigData().get("statsColumn" + (i + 1)));
                    tc = new TableColumn(this.statisticsTable, SWT.NONE);
                    tc.setText(this.statsTableHeaders.get(index));
                    tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());
                    tc.pack();
                } catch (Exception e) {
                }
            }
        }

        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btChooseColumns = new Button(composite, SWT.PUSH);
        btChooseColumns.setText(this.glanw.al.bundle.getString("info.txt1169"));
        btChooseColumns.setLayoutData(gd);

        btChooseColumns.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                GuiApplicationMain.this.statisticTableColumnSelect(GuiApplicationMain.this.statisticsTable);
            }
        });


        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btRefresh = new Button(composite, SWT.PUSH);
        btRefresh.setText(this.glanw.al.bundle.getString("info.txt959"));
        btRefresh.setLayoutData(gd);

        btRefresh.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Refresh shows the first node selected in the device tree. With no selection it
                // passes null, like the initial fill.
                ArrayList<DevicesLogicTree.TreeNode> selectedNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);

                DevicesLogicTree.TreeNode selectedNode = null;
                if (selectedNodes != null && selectedNodes.size() > 0 && selectedNodes.get(0) != null) {
                    selectedNode = selectedNodes.get(0);
                }

                GuiApplicationMain.this.fillStatsTable(selectedNode, true);
            }
        });

        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btExportTable = new Button(composite, SWT.PUSH);
        btExportTable.setText(this.glanw.al.bundle.getString("button.exportTable"));
        btExportTable.setLayoutData(gd);

        btExportTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                FileDialog fd = new FileDialog(GuiApplicationMain.this.sShell, SWT.SAVE);
                fd.setText(GuiApplicationMain.this.glanw.al.bundle.getString("global.save"));
                // Only the suggested name and filter are fixed. fd.open returns null when the
                // dialog is cancelled, and nothing is then exported.
                fd.setFileName("statistics_table.csv");

                String[] filterExt = { "*.csv" };
                fd.setFilterExtensions(filterExt);

                String selected = fd.open();

                if (selected != null) {
                    GuiApplicationMain.this.exportStatisticsTable(selected, GuiApplicationMain.this.statisticsTable);
                }
            }
        });

        // Opens the switch data export tool for the first selected tree node
        Button btExportSpecifiedDeviceData = new Button(composite, SWT.PUSH);
        btExportSpecifiedDeviceData.setText(this.glanw.al.bundle.getString("dataExportTool.button"));
        btExportSpecifiedDeviceData.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));

        btExportSpecifiedDeviceData.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                ArrayList<DevicesLogicTree.TreeNode> selectedNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);

                DevicesLogicTree.TreeNode selectedNode = null;
                if (selectedNodes != null && selectedNodes.size() > 0 && selectedNodes.get(0) != null) {
                    selectedNode = selectedNodes.get(0);
                }

                new SwitchDataGenerator().openWindow(GuiApplicationMain.this.sShell, selectedNode);
            }
        });
        // ----- Drag and Drop handling for statistics table
        // Allow dragging text
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        // Moves and copies are both offered. dragFinished disposes the source tree items only for
        // a completed move.
        int operations = DND.DROP_MOVE | DND.DROP_COPY;

        DragSource source = new DragSource(this.statisticsTable, operations);
        source.setTransfer(types);
        source.addDragListener(new DragSourceListener() {

            @Override
            public void dragStart(DragSourceEvent event) {
                TableItem[] selection = GuiApplicationMain.this.statisticsTable.getSelection();

                // A drag starts only with a selection. In client mode it also needs list edit
                // rights and an unlocked list.
                if (selection.length > 0) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {
                        event.doit = true;

                        // Both clipboard lists are emptied at drag start. dragSetData fills them,
                        // so they hold only this drag's nodes.
                        DevicesGuiTree.getDevicesTreeInstance().clipboardList.clear();
                        DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.clear();
                    } else {
                        event.doit = false;
                    }

                } else {
                    event.doit = false;
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event) {

                // The transferred text is just a marker. The dragged nodes and their tree items
                // travel in the tree's clipboard lists.
                event.data = "drag&drop_fromStats";

                for (int i = 0; i < GuiApplicationMain.this.statisticsTable.getSelection().length; i++) {

                    DevicesGuiTree.getDevicesTreeInstance().clipboardList.add((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node"));
                    DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.add(((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node")).getNodeTreeItem());
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {

                /*
                 * Move: dispose the dragged tree items
                 */
                if (event.detail == DND.DROP_MOVE) {

                    // After a move, the dragged tree items are disposed. Null or already disposed
                    // items are skipped.
                    for (int i = 0; i < DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.size(); i++) {

                        if (DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i) != null && !DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i).isDisposed()) {

                            DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i).dispose();
                        }
                    }
                }

                // The copy flag and the item list are reset for the next drag. clipboardList keeps
                // the dragged nodes.
                DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = false;
                DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.clear();

                DevicesGuiTree.getDevicesTreeInstance().expandRootItems();
            }
        });

        // A named timer thread is created last. The dispose listener above cancels it.
        this.statisticsTableSortTimer = new Timer("StatsTableSortTimer");
        // Initial fill with no node selected. The same call is made by the refresh button when the
        // tree has no selection.
        fillStatsTable(null, true);
    }

}
