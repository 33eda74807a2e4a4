package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.production.cfgScriptExecutor.Production_CfgScriptExecutor;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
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
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import com.selvevio.device.converter.ConverterMenu;
import com.selvevio.device.converter.ConverterUpdateFirmwareWindow_New;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MMenu;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskMenu;
import com.selvevio.device.expertLineSwitches.SwitchExpertMenu;
import com.selvevio.device.fisecFm100.FisecFm100Menu;
import com.selvevio.device.gbeTdmMux.TdmMuxDeviceSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxEthernetSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxInterfacesSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxUplinkSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxVlanSettingsWindow;
import com.selvevio.device.ipMux.IpMuxFirmwareUpdateWindow;
import com.selvevio.device.ipMux.IpMuxMenu;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateInit;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchMenu;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchCliScriptExecutor;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchMenu;
import com.selvevio.device.modbus.ModBusDeviceMenu;
import com.selvevio.device.modular10GSystem.Modular10GSystemMenu;
import com.selvevio.device.modular3Switch.Modular3SwitchMenu;
import com.selvevio.device.modularSystem.LinkAlarmWindow_ModularSystem;
import com.selvevio.device.msSwitches.SwitchMenu;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareWindow;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceMenu;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Menu;
import com.selvevio.device.raman.RamanMenu;
import com.selvevio.device.scalance.ScalanceMenu;
import com.selvevio.device.switch_MS653410MX.MS653410MX_Menu;
import com.selvevio.device.switch_UTEPO.UTEPO_Menu;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.TeraMileSystemMenu;
import com.selvevio.device.xmlG6Switches.gui.G6AppInstallator;
import com.selvevio.device.xmlG6Switches.gui.G6CliScriptExecutor;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchMenu;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareWindow;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.htmlTemp.AgentSnmpSettingsHtml;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.tools.ConfigImportExportTool;
import com.selvevio.tools.DeviceResetter;
import com.selvevio.tools.TextEditor;
import com.selvevio.tools.UnusedDeviceFinder;
import com.selvevio.tools.g6RescueTool.G6RescueTool;
import com.selvevio.tools.historyCharts.HistoryCharts;
import com.selvevio.tools.production.ProductionToolsConfigurator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import com.selvevio.lmmpProcessor.LmmpMsg;
import java.util.Arrays;
import com.selvevio.ReleaseInfo;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.switch_MS653410MX.tools.MS653410MXHelper;
import com.selvevio.log.NmpLogManager;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import java.util.Iterator;
import org.eclipse.swt.custom.BusyIndicator;
import java.util.Timer;
import java.util.TimerTask;
import brivano.view.PerspectiveController;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;
import com.selvevio.client_server.client.ClientDeviceListOperations;

/**
 * One instance is expected: construction is private, and initDevicesGuiTreeInstance creates it on
 * the first call with a parent Composite. Every TreeItem it manages carries keyed data that the
 * listeners read back. "node" links an item to its TreeNode, while "parentDeviceNode", "nodeId",
 * "rackId", "parentNodeId", "parentRackId", "slotId" and "moduleType" mark the node, rack and slot
 * sub-items below a stacked device. Code that creates items elsewhere must set the same keys, or
 * selection, polling and menus will treat the item as empty.
 */
public class DevicesGuiTree {

	/**
	 * Stays null until initDevicesGuiTreeInstance runs, and disposeDevicesGuiTree sets it back to
	 * null. getDevicesTreeInstance simply returns it, so callers that run before init or after
	 * dispose receive null.
	 */
	private static DevicesGuiTree devicesGuiTreeInstance = null;

	/**
	 * Taken once in the constructor from ApplicationLogic.getApplicationLogicInstance(). Its
	 * nmpClientMode flag splits almost every action below into two paths: a client path, which
	 * checks ClientLoginManager rights and the device list lock, and a local path, which checks
	 * only the admin login or nothing.
	 */
	private ApplicationLogic al = null;

	/**
	 * The single virtual Tree widget. Its own getData() holds the ArrayList of root TreeNodes that
	 * the SetData listener indexes into, and each item with children holds its child list the same
	 * way. setTreeData, refreshTree and the paste and drop code replace those lists.
	 */
	private Tree guiTree = null;

	/**
	 * Maps an icon key to a loaded Image. Keys are the names in initImages' first array, not the
	 * resource file names, so getTreeItemImage and the module indicator code must build keys from
	 * that list. A key that was never loaded returns null, which leaves the item without an icon.
	 */
	private HashMap<String, Image> imageRegistry = null;

	/**
	 * Owned by this class: setTreeFont disposes the previous Font before creating a new one, and
	 * the tree's dispose listener disposes the last one.
	 */
	private Font treeFont;

	/**
	 * Created only in client mode, where it sits above the tree as a status strip. In local mode
	 * it stays null, which is why the reminder timer and setDeviceListLocker test it for null and
	 * disposal before touching it.
	 */
	public Label deviceListLockedStatus = null;

	/**
	 * Builds the widget in one of two layouts, then wires images, listeners, the blink timer and
	 * the font. initImages has to run before addTreeListeners and before any item is styled,
	 * because item icons are looked up in imageRegistry.
	 */
	private DevicesGuiTree(Composite parentControl) {

		al = ApplicationLogic.getApplicationLogicInstance();

		// In client mode the tree is wrapped in a bordered Composite with a two-column grid. The
		// lock status label takes the first row and the tree fills the rest, spanning both
		// columns.
		if (al.nmpClientMode) {
			// All margins are zero and spacing is one pixel, so the label and tree touch the
			// composite border with a one-pixel gap between them.
			GridLayout treeLayout = new GridLayout(2, false);
			treeLayout.marginWidth = 0;
			treeLayout.marginTop = 0;
			treeLayout.marginRight = 0;
			treeLayout.marginLeft = 0;
			treeLayout.marginHeight = 0;
			treeLayout.marginBottom = 0;
			treeLayout.verticalSpacing = 1;
			treeLayout.horizontalSpacing = 1;

			Composite treeComposite = new Composite(parentControl, SWT.BORDER);
			treeComposite.setLayout(treeLayout);

			GridData labelGd = new GridData(SWT.FILL, SWT.BEGINNING, true,
					false);
			// The label is held to 16 pixels high and does not grab vertical space, leaving all
			// remaining height to the tree.
			labelGd.heightHint = 16;
			deviceListLockedStatus = new Label(treeComposite, SWT.NONE);
			deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);
			// The label starts in the locked state, green with the locked text. The reminder
			// timer, stopReminderTimer and setDeviceListLocker later change its text and color.
			deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
			deviceListLockedStatus.setLayoutData(labelGd);

			GridData treeGd = new GridData(SWT.FILL, SWT.FILL, true, true, 2,
					1);
			// SWT.VIRTUAL makes the tree ask for each item through the SetData listener when it is
			// first needed, instead of building every item up front. SWT.MULTI allows the
			// multi-selection that copy, cut, delete and the multi-selection menu rely on.
			guiTree = new Tree(treeComposite, SWT.MULTI | SWT.VIRTUAL);
			guiTree.setLayoutData(treeGd);

			if (guiTree != null && guiTree.isDisposed() == false) {
				// Images are loaded against guiTree's Display, so this must come after the Tree
				// exists. The same three calls appear in both layout branches.
				initImages();
				addTreeListeners();
				// The blink timer starts only when the blinkAlarm setting is "1"; otherwise this
				// call does nothing.
				startTreeTimer();
			}

		} else {
			// In local mode there is no status label, and the border goes on the tree itself
			// because no wrapping composite draws one.
			guiTree = new Tree(parentControl,
					SWT.BORDER | SWT.MULTI | SWT.VIRTUAL);

			if (guiTree != null && guiTree.isDisposed() == false) {
				initImages();
				addTreeListeners();
				startTreeTimer();
			}
		}

		guiTree.setHeaderVisible(false);
		guiTree.setLinesVisible(false);

		// Reads treeFontName, treeFontSize and treeFontStyle from the application config. A
		// treeFontSize that is not an integer makes Integer.parseInt throw here, and the
		// constructor fails.
		setTreeFont();

		// Restyles every existing device item from its node. Device items added later are styled
		// as SetData creates them.
		updateTreeItemsText();

	}

	/**
	 * This method initializes the ONE tree instance of DevicesTree.
	 * 
	 * @param parentControl
	 * @return the one instance for DevicesGuiTree
	 */
	public static DevicesGuiTree initDevicesGuiTreeInstance(Composite parentControl) {
		// The first call builds the tree inside parentControl; later calls ignore their argument
		// and return the same object. After disposeDevicesGuiTree clears the field, the next call
		// builds a fresh tree.
		if (devicesGuiTreeInstance == null) {
			devicesGuiTreeInstance = new DevicesGuiTree(parentControl);
		}
		return devicesGuiTreeInstance;
	}

	/**
	 * This method returns the ONE tree instance of DevicesTree.
	 * 
	 * @return the one instance for DevicesGuiTree
	 */
	public static DevicesGuiTree getDevicesTreeInstance() {
		// Returns null before initDevicesGuiTreeInstance has run or after disposeDevicesGuiTree.
		// Menu actions that call it, such as the group firmware updates, assume it is set.
		return devicesGuiTreeInstance;
	}

	/**
	 * This method checks whether the guiTree is already disposed.
	 * 
	 * @return true is guiTree is not available or already disposed
	 */
	public boolean isTreeDisposed() {
		// A missing widget and a disposed one both count as disposed, so callers can use one check
		// before touching guiTree.
		if (guiTree == null) {
			return true;
		}

		if (guiTree.isDisposed() == true) {
			return true;
		}

		return false;
	}

	/**
	 * Loads the tree icons. Each entry of images is the registry key, the entry at the same index of
	 * images_name is the resource file loaded for it from /images/app_img/.
	 */
	private void initImages() {

		// Each entry of images is a registry key, and the entry at the same index of images_name
		// is the file actually loaded, so both arrays must stay the same length and order. Keys
		// and files differ in many places: index 25 maps key "device_bad.gif" to
		// "device_error.png", and index 33 maps key "tree_root.gif" to "project.png". Inserting an
		// entry into one array alone shifts every later key onto the wrong picture.
		imageRegistry = new HashMap<String, Image>();

		String[] images = { "topology_small.png", "device_stack_ok_red.png", "device_stack_ok_yellow.png",
				"device_stack_ok_green.png", "device_red.png", "device_warning_red.png", "device_warning_orange.png",
				"device_yellow.png", "device_warning_yellow.png", "device_green.png", "device_ok_green.png",
				"indicator_yellow.gif", "indicator_red.gif", "indicator_green.gif", "indicator_gray.gif",
				"device_stack_upload.gif", "device_stack_ring_err.gif", "device_stack_reset.gif", "device_stack_ok.gif",
				"device_stack_download.gif", "device_stack_check.gif", "device_stack_bad.gif",
				"device_stack_acknowledged.gif", "device_stack.gif", "device.gif", "device_bad.gif", "device_check.gif",
				"device_download.gif", "device_ok.gif", "device_okunauth.png", "device_reset.gif",
				"device_ring_err.gif", "device_upload.gif", "tree_root.gif", "tree_root_gray.gif",
				"tree_root_warning.gif", "tree_root_warning_gray.gif", "tree_group.gif", "tree_group_gray.gif",
				"tree_group_warning.gif", "tree_group_warning_gray.gif", "tree_group_closed.gif",
				"tree_group_closed_gray.gif", "tree_group_closed_warning.gif", "tree_group_closed_warning_gray.gif",
				"tree_root_alarms.gif", "tree_root_alarms_gray.gif", "tree_root_alarms_closed.gif",
				"tree_root_alarms_closed_gray.gif", "device_acknowledged.gif", "tree_root_rings.gif",
				"tree_root_rings_closed.gif", "locked.png", "unlocked.png", "device_acknowledged_rm.gif",
				"device_bad_rm.gif", "device_check_rm.gif", "device_download_rm.gif", "device_ok_rm.gif",
				"device_reset_rm.gif", "device_ring_err_rm.gif", "device_upload_rm.gif", "remotecontrol2.png" };

		String[] images_name = { "topology_small.png", "device_stack_ok_red.png", "device_stack_ok_yellow.png",
				"device_stack_ok_green.png", "device_red.png", "device_warning_red.png", "device_warning_orange.png",
				"device_yellow.png", "device_warning_yellow.png", "device_green.png", "device_ok_green.png",
				"indicator_yellow.gif", "indicator_red.gif", "indicator_green.gif", "indicator_gray.gif",
				"device_stack_upload.png", "device_stack_ring_err.png", "device_stack_reset.png", "device_stack_ok.png",
				"device_stack_download.png", "device_stack_check.png", "device_stack_bad.png",
				"device_stack_acknowledged.png", "device_stack.png", "device.png", "device_error.png",
				"device_unknown.png", "device_refresh.png", "device_ok.png", "device_okunauth.png", "device_reset.png",
				"device_warning.png", "device_upload.png", "project.png", "project_gray.png", "project_warning.png",
				"project_warning_gray.png", "group_open.png", "group_open_gray.png", "group_open_warning.png",
				"group_open_warning_gray.png", "group_closed.png", "group_closed_gray.png", "group_closed_warning.png",
				"group_closed_warning_gray.png", "alarmgroup_open.png", "alarmgroup_open_gray.png",
				"alarmgroup_closed.png", "alarmgroup_closed_gray.png", "device_acknowledged.png", "tree_root_rings.png",
				"tree_root_rings_closed.png", "locked.png", "unlocked.png", "device_acknowledged_rm.png",
				"device_bad_rm.png", "device_check_rm.png", "device_download_rm.png", "device_ok_rm.png",
				"device_reset_rm.png", "device_ring_err_rm.png", "device_upload_rm.png", "remotecontrol2.png" };

		// The loop runs over images.length and indexes images_name with the same i. A missing
		// resource leaves the key out of the registry, and any exception while decoding is
		// swallowed, so one broken file only costs its own icon while the rest still load.
		for (int i = 0; i < images.length; i++) {
			try {
				InputStream is = getClass().getResourceAsStream("/images/app_img/" + images_name[i]);
				if (is != null) {
					// The Image is created on the tree's Display and stays in imageRegistry until
					// the tree's dispose listener disposes it. SWT images hold native resources
					// that garbage collection does not free.
					Image img = new Image(guiTree.getDisplay(), is);
					imageRegistry.put(images[i], img);
					// The stream is closed only after the Image has been constructed, since the
					// constructor reads the whole picture from it.
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Nodes picked by copy, cut or a drag start. Paste and drop consume and clear it; because it
	 * is cleared after a paste, the same cut or copy cannot be pasted twice.
	 */
	final ArrayList<DevicesLogicTree.TreeNode> clipboardList = new ArrayList<DevicesLogicTree.TreeNode>();
	/**
	 * The TreeItems of dragged nodes, kept at the same indexes as clipboardList while a drag runs.
	 * drop nulls the entries of nodes it left in place, and dragFinished disposes the rest after a
	 * move, so moved nodes disappear from their old group.
	 */
	final ArrayList<TreeItem> clipboardItemList = new ArrayList<TreeItem>();
	/**
	 * One-element flag shared by the key handlers. Ctrl+C sets it true and Ctrl+X sets it false,
	 * and paste reads it to choose copyNodeToNewParentNode or moveNodeToNewParentNode.
	 */
	final boolean[] copy = { true };
	/**
	 * True when Ctrl was held as the drag began. dragOver turns it into DROP_COPY instead of
	 * DROP_MOVE, and dragFinished resets it.
	 */
	final boolean[] drag_copy = { false };
	int cnt = 0;


	/**
	 * Method for registering listeners for devices tree
	 */
	private void addTreeListeners() {
		// Add listener for handling "setData()" for TreeItems
		guiTree.addListener(SWT.SetData, new Listener() {
			// Fills a virtual item the first time SWT needs it. event.index is the item's position
			// under its parent, so the node is taken from the list stored on the parent item, or
			// on guiTree itself for a root item. Example: the third child of a group item is
			// childList.get(2), where childList is the ArrayList set on that group item.
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();

				TreeNode treeNode = null;

				// Read root device list
				if(parentItem == null) {
					// Root items read the list installed by setTreeData. setItemCount was set to
					// that list's size there, so SWT asks only for indexes inside it.
					@SuppressWarnings("unchecked") ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>)guiTree.getData();
					treeNode = treeNodes.get(event.index);
				}

				// Read device childs
				else {
					@SuppressWarnings("unchecked") ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>)parentItem.getData();

					// A child index past the end of the parent's list leaves treeNode null and the
					// item blank instead of throwing. This happens when the node list shrank after
					// the parent's item count was set.
					if(treeNodes.size() > event.index) treeNode = treeNodes.get(event.index);
				}

				// If node is defined, update tree item
				if(treeNode != null) {
					// Only nodes with children receive their child list and a count, so SWT shows
					// an expand arrow only for them; leaf nodes stay childless.
					if(treeNode.getChildNodesCount() > 0) {
						item.setData(treeNode.getChildNodes());
						item.setItemCount(treeNode.getChildNodesCount());
					}

					// Links node and item both ways, then sets text, icon, colors and expansion.
					setupTreeItem(item, treeNode);
				}
			}});

		// KeyListener for poll, rename, delete, expand/collapse, copy, cut and paste in the tree
		guiTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// = Poll selected devices or groups = //
				if(e.keyCode == SWT.F5) {
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length > 0) {
						for(int i=0; i<ti.length; i++) {
							TreeNode tmp = (ti[i].getData("parentDeviceNode") != null)?(TreeNode)ti[i].getData("parentDeviceNode"):(ti[i].getData("node") != null)?(TreeNode)ti[i].getData("node"):null;
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(),true,false);
							}
							else if(tmp != null && !tmp.isDevice()) {
								ArrayList<TreeNode> treeNodes = new ArrayList<>();
								treeNodes.add(tmp);
								GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
							}
						}
					}
				}

				//  = Rename devices or groups = //
				else if(e.keyCode == SWT.F2) {

					// Rename needs the same rights as other list changes in client mode: device
					// list edit rights and a list that is not locked. In local mode renaming is
					// always allowed.
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						TreeItem ti[] = guiTree.getSelection();
						// Only a single selected real node qualifies. Sub-items below a stacked
						// device have "parentDeviceNode" set and cannot be renamed.
						if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && ti[0].getData("parentDeviceNode") == null) {
							TreeNode tmp = (ti[0].getData("node") != null)?(TreeNode)ti[0].getData("node"):null;
							// Rename device in device tree
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								// Open device name dialog for selected devices
								GuiActions.getGuiActionsInstance().displayDeviceNameWindow(guiTree.getShell(), tmp.getDeviceObject());
							}

							// Rename devices group
							else if(tmp != null && !tmp.isDevice()) {
								// Groups are renamed in place through changeTreeItemDescription,
								// and in client mode only when the group is read-write. Devices
								// open the device name window instead.
								if(!al.nmpClientMode || (al.nmpClientMode && tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE)) {
									changeTreeItemDescription(ti[0]);
								}
							}
						}
					}
					else {
						// The warning tells the two refusal causes apart. A user who has edit
						// rights was refused because the list is locked and gets info.txt1149; a
						// user without rights gets info.txt1148. Every guarded action in this
						// class uses the same pair of messages.
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				// = Delete devices or groups = //
				else if(e.keyCode == SWT.DEL) {
					// Delete is guarded by the same client rights and lock check as rename.
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						TreeItem ti[] = guiTree.getSelection();
						// Becomes true when at least one selected item is a real node rather than
						// a node, rack or slot sub-item of a stacked device. A selection made only
						// of sub-items shows no prompt and deletes nothing.
						boolean containsToDeleteNodes = false;

						for(TreeItem treeItem : ti) {
							if(treeItem.getData("parentDeviceNode") == null) containsToDeleteNodes = true;
						}

						if(ti != null && ti.length > 0 && containsToDeleteNodes) {
							// The question box offers Yes and Yes-to-all. Yes-to-all is passed on
							// as deleteCopies, which removes every copy of each selected device
							// from all groups; Yes removes only the selected entries.
							int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));

							if(response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
								deleteTreeItems(ti, (response == MsgBox.YES_TO_ALL), true);
							}
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				else if(e.keyCode == SWT.ARROW_RIGHT) {
					// The right and left arrows expand or collapse only when exactly one live item
					// is selected; with several items selected they do nothing here.
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length == 1 && ti[0] != null && ti[0].isDisposed() == false) {
						ti[0].setExpanded(true);
					}
				}

				else if(e.keyCode == SWT.ARROW_LEFT) {
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length == 1 && ti[0] != null && ti[0].isDisposed() == false) {
						ti[0].setExpanded(false);
					}
				}

				//  = copy = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 99 || e.keyCode == 67)) {

					// Ctrl+C checks key codes 99 and 67, the character codes of c and C. The state
					// mask must equal SWT.CTRL exactly, so the shortcut does not fire when another
					// modifier such as Shift is also held.
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						if(guiTree.getSelectionCount() > 0) {
							clipboardList.clear();

							// Both groups and devices are wanted, and sub-items are mapped to
							// their owning device, so copying a module copies its device.
							ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

							if(nodes != null) {
								for(TreeNode tmp : nodes) {
									// A node whose parent is also selected is skipped, because
									// copying the parent carries it along. Root nodes have a null
									// parent, which nodes never contains, so they are always kept.
									// Example: selecting group G and device D inside G puts only G
									// on the clipboard. Nodes that are not read-write are dropped.
									if(!nodes.contains(tmp.getParentTreeNode())) {
										if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
											clipboardList.add(tmp);
										}
									}
								}
							}

							// Marks the clipboard as a copy for the next paste. The selection is
							// cleared, so a following paste falls back to the default root group
							// unless the user selects a target first.
							copy[0] = true;
							guiTree.deselectAll();
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = cut = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 120 || e.keyCode == 88)) {

					// Ctrl+X checks key codes 120 and 88, the character codes of x and X, with the
					// same exact SWT.CTRL test as copy.
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						if(guiTree.getSelectionCount() > 0) {
							clipboardList.clear();

							ArrayList<TreeItem> cutList = new ArrayList<TreeItem>();
							ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

							if(nodes != null) {
								for(TreeNode tmp : nodes) {
									// Same parent-also-selected rule as copy, except that a root
									// node with flag 0 is never cut, so the default root group
									// cannot be moved away.
									if(tmp.getParentTreeNode() != null) {
										if(!nodes.contains(tmp.getParentTreeNode())) {
											if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
												clipboardList.add(tmp);
												cutList.add(tmp.getNodeTreeItem());
											}
										}
									}
									else {
										// Don't move where devices
										if(!tmp.getFlag(0)) {
											if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
												clipboardList.add(tmp);
												cutList.add(tmp.getNodeTreeItem());
											}
										}
									}
								}
							}

							// The cut items are disposed at once so they vanish from view, but
							// their nodes stay in the logic tree until a paste moves them. If no
							// paste follows, the nodes remain where they were and reappear when
							// their group is rebuilt.
							for(TreeItem treeItem : cutList) {
								if(treeItem != null && !treeItem.isDisposed()) {
									treeItem.dispose();
								}
							}

							// The next paste moves instead of copying.
							copy[0] = false;
							guiTree.deselectAll();
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = paste = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 118 || e.keyCode == 86)) {

					// Ctrl+V checks key codes 118 and 86, the character codes of v and V.
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						if(clipboardList.size() > 0) {
							TreeNode parentTreeNode = null;	 				  				// Parent tree node
							TreeNode parentTreeNode2 = null; 				  				// If paste over root node, change root node

							boolean pasteAllow1 = true;

							// With exactly one item selected, that item's node is the target. A
							// slot item below a stacked device has no "node" but does have
							// "parentDeviceNode", so pasting onto it is refused.
							if(guiTree.getSelectionCount() == 1) {
								parentTreeNode = (TreeNode)guiTree.getSelection()[0].getData("node");

								if(parentTreeNode == null && guiTree.getSelection()[0].getData("parentDeviceNode") != null) {
									pasteAllow1 = false;
								}
							}
							else {
								// With no selection or several items selected, the default root
								// group (flag 0) is the target. It is selected here so that
								// getSelection()[0] below refers to the target item when its
								// children are rebuilt.
								parentTreeNode = DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(0);
								selectTreeNode(parentTreeNode);
							}

							// A target that is not read-write blocks the paste.
							if(parentTreeNode != null && parentTreeNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
								pasteAllow1 = false;
							}

							if(pasteAllow1) {
								// Devices and stack units cannot receive children; a null target
								// sends the nodes to the root level.
								if(parentTreeNode == null || (parentTreeNode != null && !parentTreeNode.isDevice() && !parentTreeNode.isStackUnitDevice())) {
									for(int i=0; i<clipboardList.size(); i++) {
										TreeNode tmpTreeNode = clipboardList.get(i);

										// Each clipboard node is moved after a cut or copied after
										// a copy. The node returned by the last call is kept in
										// parentTreeNode2, which is used only when there is no
										// target node.
										if(!copy[0])  parentTreeNode2 = tmpTreeNode.moveNodeToNewParentNode(parentTreeNode);
										else parentTreeNode2 = tmpTreeNode.copyNodeToNewParentNode(parentTreeNode);
									}

									if(parentTreeNode != null) {
										// The target item is collapsed, emptied, given the target
										// node's new child list and count, then expanded again.
										// With the virtual tree this makes SWT request every child
										// afresh through SetData, so pasted nodes appear in the
										// target's current order.
										guiTree.getSelection()[0].setExpanded(false);
										guiTree.getSelection()[0].removeAll();
										guiTree.getSelection()[0].setData(parentTreeNode.getChildNodes());
										guiTree.getSelection()[0].setItemCount(parentTreeNode.getChildNodesCount());
										guiTree.getSelection()[0].setExpanded(true);
									}
									else if(parentTreeNode == null && parentTreeNode2 != null) {
										// Without a target node, the node returned for the pasted
										// entry becomes a new root item. Its child list is
										// attached before setupTreeItem so the expand arrow
										// appears.
										TreeItem newRootItem = new TreeItem(guiTree, 0);

										if(parentTreeNode2.getChildNodesCount() > 0) {
											newRootItem.setData(parentTreeNode2.getChildNodes());
											newRootItem.setItemCount(parentTreeNode2.getChildNodes().size());
										}

										setupTreeItem(newRootItem, parentTreeNode2);
									}

									// Emptying the clipboard stops a second Ctrl+V from repeating
									// the copy or move. The statistics table and the unallocated
									// elements window are then refreshed for the target.
									clipboardList.clear();

									// Update statistics table
									GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentTreeNode, true);

									// Update unallocated elements window
									if(GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
										GuiApplicationMain.getGuiApplicationMainInstance().tm.updateUnallocatedElementsWindow();
									}
								}
							}
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = production config script = //
				else if(e.keyCode == SWT.F6) {
					// F6 is available only in local mode under a production license. Like F5 it
					// resolves a sub-item to its owning device, and it acts only on a single
					// selection.
					if(!al.nmpClientMode && Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
						TreeItem ti[] = guiTree.getSelection();
						if(ti != null && ti.length == 1) {
							TreeNode tmp = (ti[0].getData("parentDeviceNode") != null)?(TreeNode)ti[0].getData("parentDeviceNode"):(ti[0].getData("node") != null)?(TreeNode)ti[0].getData("node"):null;
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								(new Production_CfgScriptExecutor(guiTree.getShell())).startProcedure(tmp.getDeviceObject());
							}
						}
					}
				}
			}
		});

		// DisposeListener for devices tree
		guiTree.addDisposeListener(new DisposeListener() {
			// Runs when the Tree is disposed. It stops both timers so their threads no longer post
			// work for a dead widget, and it releases the images and the font, which SWT does not
			// free on its own.
			public void widgetDisposed(DisposeEvent e) {
				// Stop tree timer
				stopTreeTimer();

				// Stop reminder timer
				stopReminderTimer();

				// Dispose tree images
				if(imageRegistry != null && imageRegistry.size() > 0) {
					// Iterates a snapshot of the keys. Each image is disposed once, and images
					// already disposed are skipped.
					Object keySet[] = imageRegistry.keySet().toArray();

					for(int i=0; i<keySet.length; i++) {
						if(imageRegistry.get(keySet[i]) != null && !imageRegistry.get(keySet[i]).isDisposed()) {
							imageRegistry.get(keySet[i]).dispose();
						}
					}
				}

				// Dispose tree font
				if(treeFont != null && !treeFont.isDisposed()) {
					treeFont.dispose();
				}
			}
		});

		// SelectionListener for devices tree
		guiTree.addSelectionListener(new SelectionAdapter() {
			// Runs on every selection change, including the synthetic ones this class sends with
			// notifyListeners(SWT.Selection, null), and routes the selection into the other views
			// of the main window.
			public void widgetSelected(SelectionEvent e) {
				// Remove device alarm indication if selected
				if(e.item != null && e.item.getData("node") != null && ((TreeNode)e.item.getData("node")).isDevice()) {
					DeviceObject device = ((TreeNode)e.item.getData("node")).getDeviceObject();

					// Selecting a device clears its alarm indicator. The blink timer only toggles
					// devices whose indicator is set, so the item stops blinking.
					if(device != null && device.getAlarmIndicator()) {
						device.setAlarmIndicator(false);
						device.refreshTreeNodes(false, true);
					}
				}

				// Single selection on master nodes
				TreeItem[] ti = guiTree.getSelection();

				// Update GUI for device nodes
				if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && ti[0].getData("parentDeviceNode") == null && !((TreeNode)ti[0].getData("node")).isStackNodeDevice() && !((TreeNode)ti[0].getData("node")).isStackUnitDevice() && ((TreeNode)ti[0].getData("node")).isDevice()) {
					DeviceObject device = ((TreeNode)ti[0].getData("node")).getDeviceObject();

					if(device != null) {
						// Update statistics table
						GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("node")).getParentTreeNode(), false);

						// Update interface tab: "Interface"
						GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device,-1,-1,-1,-1);

						// Update device view
						GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(device,-1,-1);

						// Update devices on map
						GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(((TreeNode)ti[0].getData("node")).getParentTreeNode());
					}
				}

				// Update GUI for device module nodes

				else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("parentDeviceNode") != null) {
					// For a sub-item, the device is the owning device when "parentDeviceNode" is a
					// device, and the statistics table below shows that device node itself rather
					// than a group.
					DeviceObject device = ((TreeNode)ti[0].getData("parentDeviceNode")).isDevice()?((TreeNode)ti[0].getData("parentDeviceNode")).getDeviceObject():null;

					// Sub-item ids come from the item's own keys or, failing that, from the parent
					// keys copied onto it; -1 means absent. Example: a slot item built by
					// refreshRackUnitModuleTreeItems has slotId, parentNodeId and parentRackId, so
					// nodeId and rackId come from the parent keys. A node item from
					// setupStackedNodeItem has only nodeId, leaving rackId and slotId at -1.
					int nodeId = (ti[0].getData("nodeId") != null)?((Integer)ti[0].getData("nodeId")).intValue():(ti[0].getData("parentNodeId") != null)?((Integer)ti[0].getData("parentNodeId")).intValue():-1;
					int rackId = (ti[0].getData("rackId") != null)?((Integer)ti[0].getData("rackId")).intValue():(ti[0].getData("parentRackId") != null)?((Integer)ti[0].getData("parentRackId")).intValue():-1;
					int slotId = (ti[0].getData("slotId") != null)?((Integer)ti[0].getData("slotId")).intValue():-1;

					// moduleType is read only when a slot id exists, because only slot items store
					// it; reading it from a node or rack item would unbox null.
					int moduleType = (slotId != -1)?((Integer)ti[0].getData("moduleType")).intValue():-1;

					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("parentDeviceNode")), false);

					if(device != null) {
						// Update interface tab: "Interface"
						GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device, nodeId, rackId, slotId, moduleType);

						// Update device view
						GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(device, nodeId, rackId);
					}
				}

				// Update GUI for group nodes
				else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && !((TreeNode)ti[0].getData("node")).isDevice()) {
					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("node")), false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(((TreeNode)ti[0].getData("node")));
				}

				// Update GUI for multiselection
				else if(ti != null && ti.length > 1) {

					// Update statistics table and map
					TreeNode nearestParent = null;
					// For several selected items, the statistics table shows their nearest common
					// group. Each device counts as its parent group. For every further item, the
					// code lists the ancestors of the current result and walks up from the item's
					// group until it meets one of them. Example: devices in A/B and A/C give
					// ancestors [B, A] for the first, and C walks up to A, so A is the result.
					TreeNode tmpTreeNode = null;
					// A selected item without "node", such as a slot sub-item, makes the lookup
					// throw. The catch keeps whatever nearestParent was found up to that point,
					// and the views below use it.
					try {
						for(TreeItem treeItem : ti) {
							if(nearestParent == null) {
								// Get parent of first selected item
								nearestParent = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");
							}
							else {
								tmpTreeNode = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");

								if(!tmpTreeNode.equals(nearestParent)) {
									// Search for first matching parent node
									ArrayList<TreeNode> parentList = new ArrayList<TreeNode>();

									tmpTreeNode = nearestParent;
									while(tmpTreeNode != null) {
										parentList.add(tmpTreeNode);
										tmpTreeNode = tmpTreeNode.getParentTreeNode();
									}

									tmpTreeNode = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");
									while(tmpTreeNode != null) {
										if(parentList.contains(tmpTreeNode)) {
											nearestParent = tmpTreeNode;
											break;
										}
										tmpTreeNode = tmpTreeNode.getParentTreeNode();
									}
								}
							}
						}
					}
					catch (Exception ex) {

					}

					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(nearestParent, false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(null);
				}

				// Without selection
				else {
					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(null, false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(null);
				}

				// Update GUI
				NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updatePerspectiveParts();

				// Enable force device poll menu item in NMP Client if only one device node is selected
				if(al.nmpClientMode) {
					// getSelectedNodes(false, true) returns devices only. The force poll item is
					// therefore enabled when exactly one item is selected and it resolves to a
					// device, including a sub-item whose owning device is returned.
					NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updateForcePollItem((getTreeItemSelectionCount() == 1 && getSelectedNodes(false, true).size() == 1));
				}
			}
		});

		// Mirrors expansion onto the TreeNode so it survives item rebuilds; setupTreeItem and
		// expandRootItems restore each item's expansion from isExpanded. Groups are restyled
		// because their icon key gains or loses "_closed" with the expansion state.
		guiTree.addTreeListener(new TreeListener() {
			public void treeExpanded(TreeEvent e) {	// Update GUI for expanded nodes
				if(((TreeItem)e.item).getData("node") != null) {
					((TreeNode)((TreeItem)e.item).getData("node")).setExpanded(true);
					if(!((TreeNode)((TreeItem)e.item).getData("node")).isDevice()) {
						setTreeItemLook(((TreeItem)e.item));
					}
				}
			}
			public void treeCollapsed(TreeEvent e) { // Update GUI for collapsed nodes
				if(((TreeItem)e.item).getData("node") != null) {
					((TreeNode)((TreeItem)e.item).getData("node")).setExpanded(false);
					if(!((TreeNode)((TreeItem)e.item).getData("node")).isDevice()) {
						setTreeItemLook(((TreeItem)e.item));
					}
				}
			}
		});

		guiTree.addMenuDetectListener(new MenuDetectListener() {
			// Builds a fresh context menu on every right click. The previous menu is disposed
			// first, because each addTreeMenu call creates a new Menu and the old one would
			// otherwise stay allocated.
			public void menuDetected(MenuDetectEvent e) {

				// Dispose menu for tree
				if(guiTree.getMenu() != null) {
					guiTree.getMenu().dispose();
				}

				// Set tree menu to "null"
				guiTree.setMenu(null);

				// The event reports display coordinates, which are converted to tree coordinates
				// before asking which item is under the pointer.
				Point point = guiTree.toControl(new Point(e.x, e.y));

				// Get selected tree item
				TreeItem item = guiTree.getItem(point);

				// A click on empty space clears the selection and fires a synthetic selection so
				// the other views reset. The menu built next is then the default whole-list menu.
				if(item == null) {
					guiTree.deselectAll();
					guiTree.notifyListeners(SWT.Selection, null);
				}

				// Get selected tree item
				TreeItem ti[] = guiTree.getSelection();

				// Add/remove menu for single selection
				if(ti.length == 1) {
					// The value 8 is SWT.POP_UP. With one item selected, the menu is built for its
					// node. For a slot sub-item that node is null, and addTreeMenu falls back to
					// its sub-item branch.
					guiTree.setMenu(addTreeMenu(false, false, 8, (TreeNode)ti[0].getData("node"), null));
				}

				// Add/remove menu for multiselection
				else {
					// Zero and several selected items both pass a null node; addTreeMenu tells
					// them apart by the selection count when the menu is shown.
					guiTree.setMenu(addTreeMenu(false, false, 8, null, null));
				}
			}
		});

		// Drag & drop functionality
		guiTree.addDragDetectListener(new DragDetectListener() {
			public void dragDetected(DragDetectEvent e) {
				// Remembers whether Ctrl was held when the drag began, which decides copy versus
				// move while hovering.
				if((e.stateMask & SWT.CTRL) != 0) {
					drag_copy[0] = true;
				}
				else {
					drag_copy[0] = false;
				}
			}
		});

		// Add mouse listener
		guiTree.addMouseListener(new MouseListener() {
			// Only double clicks matter; press and release are left to the tree's default
			// handling.
			public void mouseUp(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

			}

			public void mouseDoubleClick(MouseEvent e) {
				// Poll devices
				TreeItem[] ti = guiTree.getSelection();
				// A double click polls the device behind a single selected item, checking
				// "parentDeviceNode" first so a sub-item polls its device. Groups are not polled
				// by double click.
				if(ti != null && ti.length == 1) {
					for(int i=0; i<ti.length; i++) {
						TreeNode tmp = (ti[i].getData("parentDeviceNode") != null)?(TreeNode)ti[i].getData("parentDeviceNode"):(ti[i].getData("node") != null)?(TreeNode)ti[i].getData("node"):null;
						if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
							GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(),true,false);
						}
					}
				}
			}
		});

		// Add drag listener to tree
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Text is the only transfer type. The dragged nodes themselves travel through
		// clipboardList inside this object; the text is only a marker that drop checks for
		// non-null.
		int operations = DND.DROP_MOVE | DND.DROP_COPY;

		final DragSource source = new DragSource(guiTree, operations);
		source.setTransfer(types);

		source.addDragListener(new DragSourceListener() {
			// Refuses to start without a selection or, in client mode, without edit rights or
			// while the list is locked. A single selected no-access node also cancels the drag.
			// Starting a drag empties both clipboard lists, so a pending cut or copy is lost.
			public void dragStart(DragSourceEvent event) {
				TreeItem selection[] = guiTree.getSelection();

				if(selection.length > 0) {
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					// Check Acesss mode
					if(doIt) {
						if(al.nmpClientMode && selection.length == 1 && selection[0].getData("node") != null) {
							if(((TreeNode)selection[0].getData("node")).getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
								doIt = false;
							}
						}
					}

					if(doIt) {
						event.doit = true;
						clipboardList.clear();
						clipboardItemList.clear();
					} else {
						event.doit = false;		// Cancel drag and drop
					}

				} else {
					event.doit = false;
				}
			}

			public void dragSetData(DragSourceEvent event) {
				// The marker string only has to be non-null for drop to accept the data.
				event.data = "drag&drop";

				// Get selected tree items
				ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

				// Collects the dragged nodes with the same rules as cut: nodes whose parent is
				// also dragged are skipped, the flag-0 root group cannot be dragged, and only
				// read-write nodes qualify. The item list is filled in step with the node list.
				if(nodes != null) {
					for(TreeNode tmp : nodes) {
						if(tmp.getParentTreeNode() != null) {
							if(!nodes.contains(tmp.getParentTreeNode())) {
								if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
									clipboardList.add(tmp);
									clipboardItemList.add(tmp.getNodeTreeItem());
								}
							}
						}
						else {
							// Don't move where devices
							if(!tmp.getFlag(0)) {
								if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
									clipboardList.add(tmp);
									clipboardItemList.add(tmp.getNodeTreeItem());
								}
							}
						}
					}
				}
			}

			public void dragFinished(DragSourceEvent event) {
				// After a move the source items are disposed, skipping entries that drop set to
				// null for nodes left in place. After a copy nothing is removed.
				if (event.detail == DND.DROP_MOVE) {
					for(int i=0; i<clipboardItemList.size(); i++) {
						if(clipboardItemList.get(i) != null && clipboardItemList.get(i).isDisposed() == false) {
							clipboardItemList.get(i).dispose();
						}
					}
				}
				drag_copy[0] = false;
				// expandRootItems then restores the expansion of root groups from their nodes, now
				// that the tree has changed.
				clipboardItemList.clear();
				// Expand root items
				expandRootItems();
			}
		});

		// Add drop listener to tree
		final DropTarget target = new DropTarget(guiTree, operations);
		target.setTransfer(types);

		target.addDropListener(new DropTargetAdapter() {
			public void dragOver(DropTargetEvent event) {
				// With the expTreeOnDragOver setting "1", hovering over a collapsed group expands
				// it; otherwise the tree only scrolls.
				String expTreeOnDragOver = al.getApplicationConfigData().get("expTreeOnDragOver");

				if(expTreeOnDragOver.equals("1")) {
					event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
				}
				else {
					event.feedback = DND.FEEDBACK_SCROLL;
				}

				// Only read-write groups accept a drop, with copy or move chosen by drag_copy.
				// Devices, read-only groups and empty space report DROP_NONE, so SWT shows a
				// refusal cursor there.
				if(event.item != null) {
					if(((TreeItem)event.item).getData("node") != null && !((TreeNode)((TreeItem)event.item).getData("node")).isDevice()) {
						if(((TreeNode)((TreeItem)event.item).getData("node")).getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
							event.feedback |= DND.FEEDBACK_SELECT;
							event.detail = (drag_copy[0])?DND.DROP_COPY:DND.DROP_MOVE;
						}
						else {
							event.feedback |= DND.FEEDBACK_NONE;
							event.detail = DND.DROP_NONE;
						}
					}
					else {
						event.feedback |= DND.FEEDBACK_NONE;
						event.detail = DND.DROP_NONE;
					}
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void drop(DropTargetEvent event) {
				// Applies the drop to the logic tree, then rebuilds the target item from its node.
				TreeItem dropParentTreeItem = null;

				TreeNode dropParentTreeNode = null;
				TreeNode parentTreeNode = null; 			// Moved node

				if(event.item != null) {
					dropParentTreeItem = (TreeItem)event.item;
					dropParentTreeNode = (TreeNode)dropParentTreeItem.getData("node");
				}

				// Drop master devices, no moving into devices
				if(event.data != null && clipboardList != null && clipboardList.size() != 0 && (dropParentTreeNode == null || !dropParentTreeNode.isDevice())) {
					// Runs only with the marker data, a non-empty clipboard, and a target that is
					// empty space or a group.
					for(int i=0; i<clipboardList.size(); i++) {
						// A move is cancelled as a whole when any dragged node would land in
						// itself, in its current parent, or under itself: the target equals the
						// node, already is its parent, has it as top root node, or makes
						// tmp.isRootNode(target) true. Example: dragging group A onto its own
						// subgroup A/B is refused.
						TreeNode tmp = clipboardList.get(i);
						// Avoid recursive tree on move operation
						if(event.detail == DND.DROP_MOVE && dropParentTreeNode != null && (tmp == dropParentTreeNode ||
								dropParentTreeNode == tmp.getParentTreeNode() ||
								tmp == dropParentTreeNode.getTopRootNode() ||
								tmp.isRootNode(dropParentTreeNode))) {
							// Clearing both lists here also means dragFinished disposes nothing,
							// so the source items stay.
							event.detail = DND.DROP_NONE;
							clipboardList.clear();
							clipboardItemList.clear();
							return;
						}
					}

					// Avoid drop on node which isn't group
					if(dropParentTreeNode != null && dropParentTreeNode.isDevice()) {
						// A device target is refused again here, because devices cannot hold
						// children.
						event.detail = DND.DROP_NONE;
						return;
					}

					// There was tree item in clipboard
					for(int i=0; i<clipboardList.size(); i++) {
						// For moves the same check is repeated per node. A matching node is left
						// in place, and its item entry is set to null so dragFinished does not
						// dispose it. Copies skip the check, since the source stays where it is.
						TreeNode tmp = clipboardList.get(i);

						// There was move operation
						if(event.detail == DND.DROP_MOVE) {
							// Avoid recursive tree
							if(dropParentTreeNode != null && (tmp == dropParentTreeNode ||
									dropParentTreeNode == tmp.getParentTreeNode() ||
									tmp == dropParentTreeNode.getTopRootNode() ||
									tmp.isRootNode(dropParentTreeNode))) {
								// The node is kept as parentTreeNode, which is used only when
								// dropping on empty space.
								parentTreeNode = tmp;
								clipboardItemList.set(i, null);
							}
							else parentTreeNode = tmp.moveNodeToNewParentNode(dropParentTreeNode);
						}

						// There was copy operation
						else {
							parentTreeNode = tmp.copyNodeToNewParentNode(dropParentTreeNode);
						}
					}

					// Expand new parent node
					if(dropParentTreeNode != null) {
						// Same rebuild as after a paste: collapse, drop the old children, attach
						// the new child list and count, and expand so SWT fills the children again
						// through SetData.
						dropParentTreeItem.setExpanded(false);
						dropParentTreeItem.removeAll();
						dropParentTreeItem.setData(dropParentTreeNode.getChildNodes());
						dropParentTreeItem.setItemCount(dropParentTreeNode.getChildNodesCount());
						dropParentTreeItem.setExpanded(true);

						// Refreshes the target's own text and icon, whose counter suffix changed
						// with the new children. The target is then selected and the selection
						// listeners fire, so statistics and map follow the drop.
						setupTreeItem(dropParentTreeItem, dropParentTreeNode);

						// Select new drop place
						selectTreeNode(dropParentTreeNode);
					}
					// Expand root node
					else if(dropParentTreeNode == null && parentTreeNode != null) {
						// A drop on no group makes the returned node a new root item.
						TreeItem newRootItem = new TreeItem(guiTree, 0);

						if(parentTreeNode.getChildNodesCount() > 0) {
							newRootItem.setData(parentTreeNode.getChildNodes());
							newRootItem.setItemCount(parentTreeNode.getChildNodes().size());
						}

						setupTreeItem(newRootItem, parentTreeNode);
					}

					clipboardList.clear();
				}
				else event.detail = DND.DROP_NONE;
			}
		});
	}
	
	/**
	 * Returns a Menu whose entries are built in menuShown each time it opens, so rights, lock
	 * state and device status are read at that moment. mapMenu and statisticTableMenu mark menus
	 * opened from other views: both hide copy, cut and paste, and mapMenu adds map-only entries.
	 * parentNode chooses the branch: a device, a group, null with several items selected, or
	 * otherwise a stack sub-item or the whole-list default. stackedUnitNode is used only by the
	 * map's remove entry.
	 */
	public Menu addTreeMenu(boolean mapMenu, boolean statisticTableMenu, int menuType, final TreeNode parentNode, final TreeNode stackedUnitNode) {
		final Menu treeMenu = new Menu (guiTree.getShell(), menuType);
		
		treeMenu.addMenuListener(new MenuAdapter () {
			public void menuShown(MenuEvent e) {
			  	MenuItem newItem;				
  				
				// clear menu items
				MenuItem[] items = treeMenu.getItems();
				// Items from the previous showing are disposed before new ones are added;
				// otherwise each opening would append another full set.
				for (int i=0; i<items.length; i++) {
					items[i].dispose();
				}		  			  				
  				
				// check if parent node is available. If not, then display multi selection, module or all device nodes menu.
				if (parentNode != null) {
					// A one-element array holding the node's own item, used by delete, rename and
					// refresh from inside listeners. It is null when the node has no item.
					final TreeItem[] ti = {parentNode.getNodeTreeItem()};
					// o is the same Menu as treeMenu. The device branch adds its items through o,
					// and the family menu classes receive it as their parent.
					final Menu o = treeMenu;
					final TreeNode treeNode = parentNode;			          
			
					// The device branch needs a managed device object; an unmanaged device, or a
					// device node without a DeviceObject, gets no entries from this branch.
					if (treeNode != null && treeNode.isDevice() && treeNode.getDeviceObject() != null && treeNode.getDeviceObject().isManaged()) {	
						
						// Polling is allowed in the OK, OK-unauthorized, unavailable and no-status
						// states and disabled in every other state, such as while a device is
						// being checked, downloading, updated or reset.
						MenuItem menuItemPoll = new MenuItem(o, SWT.PUSH);
						menuItemPoll.setText(al.bundle.getString("popup.dev.txt1")+"\t [F5]");
						if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItemPoll.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
						menuItemPoll.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  					GuiActions.getGuiActionsInstance().devicePollRequest(treeNode.getDeviceObject(), true, false);
			  				}
			  			});
						// enable/disable poll depending on device status
						menuItemPoll.setEnabled(treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK || 
												treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED || 
												treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE || 
												treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS);					
						
						// Family entries follow a separator. The tests run top to bottom. The
						// range test after the three named families catches every remaining type
						// from 2 to 29, so a type tested after it only reaches its own branch if
						// it lies outside that range. ModBus devices are recognised by class, not
						// type, and only when no earlier branch matched.
						if (treeNode.getDeviceObject().getDeviceType() != -1) { // only for devices different than not determined
							new MenuItem (o, SWT.SEPARATOR);

							// initiate menu for specific device type 
							if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {						
								// third party SNMP device
								new NonSelvevioDeviceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C_L3 || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C_L3 || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C) {						 
								// Scalance device
								new ScalanceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());				
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.FISEC_FM_100) {						 
								// Fisec FM100
								new FisecFm100Menu().getMenu(treeNode.getDeviceObject(), o, o.getShell());				
							} else if (treeNode.getDeviceObject().getDeviceType() > 1 && treeNode.getDeviceObject().getDeviceType() < 30) {						 
								// SNMP device
								final MenuItem menuItem = new MenuItem(o, SWT.CASCADE);
								// The generic SNMP entry is a cascade holding a settings window
								// and a link alarm window.
								menuItem.setText(al.bundle.getString("popup.dev.txt2"));
								final Menu m = new Menu(o.getShell(), SWT.DROP_DOWN); 
								final Menu snmpSubmenu = o; // parent menu
								MenuItem snmpSubmenuItem = new MenuItem(m, SWT.PUSH);						
								snmpSubmenuItem.setText("SNMP "+al.bundle.getString("popup.dev.txt2"));
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										// Opens the agent's SNMP settings window for this device.
										new AgentSnmpSettingsHtml(o.getShell(), o.getDisplay(), treeNode.getDeviceObject()).start();
									}
								});	
								snmpSubmenuItem = new MenuItem(m, SWT.SEPARATOR);	
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);											
								snmpSubmenuItem.setText(al.bundle.getString("info.txt985"));
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new LinkAlarmWindow_ModularSystem().displayModuleLinkAlarm(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
								// The link alarm window is offered only for SNMP_14 and SNMP_28;
								// for every other type in this range it stays disabled.
								if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_14 || treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_28) {
									snmpSubmenuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : al.getAdminLoggedStatus());	
								} else {
									snmpSubmenuItem.setEnabled(false);	
								}

								menuItem.setMenu(m);						
								// The cascade needs data edit rights in client mode or an admin
								// login in local mode, and the device must be in STATUS_OK.
								menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);

								// standard firmware update for SNMP devices
								if (!al.nmpClientMode) {
									// Firmware update is added only in local mode.
									final MenuItem firmwareUpdateMenuItem = new MenuItem(o, SWT.PUSH);						
									firmwareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
									firmwareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
							                FileDialog fd = new FileDialog(snmpSubmenu.getShell(), SWT.OPEN | SWT.SINGLE);
								            fd.setText(al.bundle.getString("popup.dev.txt22"));
								            // A "*" filter lists every file. Cancelling the dialog
								            // returns null, and nothing is updated.
								            String[] filterExt = { "*" };
								            fd.setFilterExtensions(filterExt);
								            String selected = fd.open();

								            // updateSnmpAgentFirmware takes an array, so the
								            // single device is wrapped in a one-element array.
								            DeviceObject devicesTab[] = new DeviceObject[1];
											devicesTab[0] = treeNode.getDeviceObject();
											if (selected != null) {
												 GuiActions.getGuiActionsInstance().updateSnmpAgentFirmware(snmpSubmenu.getShell(), devicesTab, selected);
											}				
										}
									});	
									firmwareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
								}							
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD || // SNMP Converters - old and new
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || // UDP Converters
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) {
								// converter menu
								new ConverterMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || // IP Muxes
									     treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.IP_MUX_4) {						
				
								// IP MUX
								new IpMuxMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());						
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || // TDM Muxes
							  	         treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || 
							  	         treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) {						
			
								// TDM MUX
								final MenuItem menuItem = new MenuItem(o, SWT.CASCADE);
								// The multiplexer cascade opens one settings window per area:
								// device, interfaces, Ethernet, VLAN and uplink. All of them share
								// the rights and STATUS_OK condition set on the cascade.
								menuItem.setText(al.bundle.getString("popup.dev.txt2"));
								final Menu m = new Menu(o.getShell(), SWT.DROP_DOWN); 
								final Menu snmpSubmenu = o; // parent menu
								MenuItem snmpSubmenuItem = new MenuItem(m, SWT.PUSH);									
								snmpSubmenuItem.setText(al.bundle.getString("popup.dev.txt26"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxDeviceSettingsWindow().displayTdmMuxDeviceWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
																
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);									
								snmpSubmenuItem.setText(al.bundle.getString("info.txt295"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxInterfacesSettingsWindow().displayTdmMuxInterfacesWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								snmpSubmenuItem.setText(al.bundle.getString("info.txt296"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxEthernetSettingsWindow().displayTdmMuxEthernetWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								snmpSubmenuItem.setText("Vlan");							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxVlanSettingsWindow().displayTdmMuxVlanWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								snmpSubmenuItem.setText(al.bundle.getString("info.txt297"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxUplinkSettingsWindow().displayTdmMuxUplinkWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
																
								menuItem.setMenu(m);	
								menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
									
								// As in the generic branch, firmware update is added only in local
								// mode.
								if (!al.nmpClientMode) {
									// standard firmware update
									final MenuItem firmwareUpdateMenuItem = new MenuItem(o, SWT.PUSH);						
									firmwareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
									firmwareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
											new IpMuxFirmwareUpdateWindow().updateFirmwareMux(o.getShell(), treeNode.getDeviceObject());
										}
									});	
									firmwareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
								}
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {						 
								// desk line switch with SNMP agent
								new SwitchDeskMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 					
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M) {						 
								// MS453490M desk line switch with SNMP agent
								new SwitchDeskMS453490MMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 					
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M) {						 
								new MS400834M_Menu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {						 
								// Some family menus take the TreeNode as well as the device
								// object; others take only the node or only the device.
								new MS653410MX_Menu().getMenu(treeNode, treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {						 
								new UTEPO_Menu().getMenu(treeNode, treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) {						 
								new SwitchExpertMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3) {						 
								new Modular3SwitchMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							}  else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || 
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT ||
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || 
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ||
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU) {						 
								new Modular10GSystemMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.RAMAN) {										
								new RamanMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {									
								new SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {	
								new G6SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {	
								new G7SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {	
								new G6sSwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {									
								new TeraMileSystemMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject() instanceof ModBusDeviceObject) {									
								new ModBusDeviceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());	
							}
						}
					
						// device history (client mode only)
						if (al.nmpClientMode && (treeNode.getDeviceObject().getDeviceType() == -1 || treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP || treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)) {
							// The history submenu appears only in client mode, for devices of
							// undetermined type or the UDP and XML switch types. It offers charts
							// and clearing of the stored history.
							MenuItem menuItem;
							
							menuItem = new MenuItem (o, SWT.SEPARATOR);
								
								final MenuItem historyMenuItem = new MenuItem(o, SWT.CASCADE);
								historyMenuItem.setText(al.bundle.getString("command.deviceHistory"));
								final Menu historySubmenu = new Menu(o.getShell(), SWT.DROP_DOWN);  
								menuItem = new MenuItem(historySubmenu, SWT.PUSH);												
								menuItem.setText(al.bundle.getString("command.deviceHistoryCharts"));
								menuItem.addSelectionListener(new SelectionAdapter() {
						  			public void widgetSelected(SelectionEvent selectionevent) {
						  				// Charts and clearing each build their own HistoryCharts
						  				// for the device.
						  				HistoryCharts hc = new HistoryCharts(o.getShell(), treeNode.getDeviceObject());
						  				hc.showHistory(); 
						  			}
								});		
								menuItem = new MenuItem(historySubmenu, SWT.PUSH);		
								menuItem.setText(al.bundle.getString("command.deviceHistoryClear"));
													
								menuItem.addSelectionListener(new SelectionAdapter() {
						  			public void widgetSelected(SelectionEvent selectionevent) {
						  				HistoryCharts hc = new HistoryCharts(o.getShell(), treeNode.getDeviceObject());
						  				hc.clearDeviceHistory();
						  			}
								});				
								historyMenuItem.setMenu(historySubmenu);
						}		
						
						// External tools follow: web interface, SSH, Telnet and Ping, each started
						// as a separate program.
						MenuItem menuItem = new MenuItem (o, SWT.SEPARATOR);
						// start external programs					
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText(al.bundle.getString("info.txt801"));
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {	
				  				boolean ipV6 = al.isValidIPv6(treeNode.getDeviceObject().getDeviceAddress()); 
				  				String address = (ipV6 ? "[" : "")+treeNode.getDeviceObject().getDeviceAddress()+(ipV6 ? "]" : "");
				  				// XML switches, and LMMP devices that have a "Y" UDP frame, read
				  				// their web protocol setting: the value "2" opens https, any other
				  				// value http. All other devices always open http.
				  				if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && treeNode.getDeviceObject().checkDeviceUdpDataFrame("Y"))) { 
				  					if (XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "web_config", XmlHandler.xpath_config_web_protocol).equals("2")) {
				  						Program.launch("https://"+address);
				  					} else {
				  						Program.launch("http://"+address);
				  					}
				  				} else {
				  					Program.launch("http://"+address);
				  				}
							}
						});
						menuItem = new MenuItem (o, SWT.SEPARATOR);
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("SSH");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// The OS is chosen by substring: "indows" matches Windows, and
				  				// "inux" or "nix" match Linux and Unix. On any other system
				  				// nothing is launched and no error is shown.
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// On Windows, a client program bundled below the working
				  						// directory is started with the device address after "@"
				  						// and no user name.
				  						String[] command = {"./putty/putty.exe", "-ssh", "@"+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						// On Linux or Unix, an xterm runs ssh with the user from
				  						// getSecuredSessionUserNameG6().
				  						String[] command = {"xterm", "-e", "ssh "+treeNode.getDeviceObject().getSecuredSessionUserNameG6()+"@"+treeNode.getDeviceObject().getDeviceAddress()};		
				  						Runtime.getRuntime().exec(command);
				  					}	
				  				} catch (Exception e) {
				  					// If starting the program fails, for example because it is not
				  					// installed, an error box gives an OS-specific hint:
				  					// info.txt987 on Windows, info.txt988 on Linux or Unix,
				  					// info.txt986 otherwise.
				  					String message = al.bundle.getString("info.txt986");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
				  				}
				  			}
						});
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("Telnet");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// Telnet follows the SSH pattern, with the same launchers
				  						// and the same error texts.
				  						String[] command = {"./putty/putty.exe", "-telnet", "@"+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						String[] command = {"xterm", "-e", "telnet "+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					}
				  				} catch (Exception e) {
				  					String message = al.bundle.getString("info.txt986");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
		    	    			}			    	    			
				  			}
						});
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("Ping");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// On Windows the ping runs through cmd /C start, so it
				  						// opens its own console window, and -t keeps it pinging
				  						// until that window is closed. On Linux it runs inside an
				  						// xterm.
				  						String[] command = {"cmd.exe", "/C", "start", "ping", "-t", treeNode.getDeviceObject().getDeviceAddress()};
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						String[] command = {"xterm", "-e", "ping "+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					}
				  				} catch (Exception e) {
				  					// Ping failures use info.txt990 as the generic text instead of
				  					// info.txt986.
				  					String message = al.bundle.getString("info.txt990");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
				  				}
				  			}
						});
						menuItem = new MenuItem (o, SWT.SEPARATOR);
							
						// communication parameters (not for MODBUS devices)
						if (!(treeNode.getDeviceObject() instanceof ModBusDeviceObject)) {
							// ModBus devices get no communication parameters entry.
							menuItem = new MenuItem (o, SWT.PUSH);
							menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
							menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(o.getShell(), treeNode);
					  			}
							});
							// In client mode this needs edit rights on an unlocked list; in local
							// mode it is always enabled. The same pattern enables most
							// list-changing entries below.
							menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
						}
						menuItem = new MenuItem (o, SWT.PUSH);
						// Opens the device name window, the same action as F2 on a device.
						menuItem.setText(al.bundle.getString("info.txt708")+"\t [F2]");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				GuiActions.getGuiActionsInstance().displayDeviceNameWindow(o.getShell(), treeNode.getDeviceObject());
				  			}
						});
						menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				
						menuItem = new MenuItem (o, SWT.SEPARATOR);
			  			// Copy, cut and paste are offered only in the tree's own menu. They hold
			  			// no copy logic of their own: they fire a synthetic KeyDown with the key
			  			// codes the key listener checks, so menu and shortcuts share one
			  			// implementation.
			  			if (!mapMenu && !statisticTableMenu) {
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				ev.keyCode = 99;
					 				// Copy goes to the statistics table instead when that table
					 				// has focus, so the table's own copy handler runs.
					 				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
					 					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
					 				} else {
					 					getGuiTree().notifyListeners(SWT.KeyDown, ev);
					 				}
					 			}
					 		});
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");					
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				ev.keyCode = 120;
					 				getGuiTree().notifyListeners(SWT.KeyDown, ev);
			    	    			}
					 		});
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");					
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				ev.keyCode = 118;
					 				getGuiTree().notifyListeners(SWT.KeyDown, ev);
			    	    			}
					 		});
			  			}
			  			newItem = new MenuItem (o, SWT.PUSH);
			  			newItem.setText(al.bundle.getString("popup.dev.txt24")+"\t [DEL]");					
			  			newItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// Delete acts on ti, the clicked node's own item, not on the whole
				  				// selection.
				  				int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
				  				if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
				  					deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
				  				}
				  			}
			  			});
			  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			new MenuItem (o, SWT.SEPARATOR);	
				  			
			  			// Added only when tm is not null. In the tree menu the entry points out
			  			// the node on the map, or shows info.txt803 when the node has no map
			  			// location; in the map menu it selects the node in the tree.
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
				  			// move to map action
				  			newItem = new MenuItem (o, SWT.PUSH);
				  			newItem.setText(mapMenu ? al.bundle.getString("info.txt1151") : al.bundle.getString("info.txt802"));
				  			newItem.addSelectionListener(new SelectionAdapter() {
				  				public void widgetSelected(SelectionEvent e) {
				  					if (!mapMenu) { // check if already on map
				  						if (treeNode.getMapElementLocation() != null) {
				  							GuiApplicationMain.getGuiApplicationMainInstance().tm.setAnimatedMark(treeNode);
				  						} else {
				  							MessageBox mb = new MessageBox(o.getShell(), SWT.ICON_INFORMATION);
				  							mb.setMessage(al.bundle.getString("info.txt803"));
				  							mb.open();
				  						}
				  					} else {
				  						selectTreeNode(treeNode);
				  					}
				  				}
				  			});
				  			new MenuItem (o, SWT.SEPARATOR);	
			  			}
			  				
			  			if (mapMenu && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
			  				newItem = new MenuItem (o, SWT.CASCADE);
			  				newItem.setText("Add link anchor");
			  				final Menu linkListMenu = new Menu (o.getShell(), SWT.DROP_DOWN);
			  				// One entry per link connected to this node, named after the link's
			  				// other end, which is either a TreeNode or an OffMapConnection.
			  				// Without connected links the cascade is disabled.
			  				ArrayList<MapLink> links = parentNode.getConnectedLinks();
			  				if (links != null) {
				  				for (int i=0; i<links.size(); i++) {
				  					final MapLink link = links.get(i);
				  					// The remote end is whichever end of the link is not
				  					// parentNode.
				  					final Object remote = link.getStart().equals(parentNode) ? link.getEnd() : link.getStart();
				  					MenuItem linkAnchorMenuItem = new MenuItem (linkListMenu, SWT.PUSH);
				  					linkAnchorMenuItem.setText("Link to "+(remote instanceof TreeNode ? ((TreeNode)remote).getTreeNodeName() : ((OffMapConnection)remote).getName()));
				  					linkAnchorMenuItem.addSelectionListener(new SelectionAdapter() {
				  						public void widgetSelected(SelectionEvent e) {
				  			  				GuiApplicationMain.getGuiApplicationMainInstance().tm.addLinkAnchor(link, parentNode, remote);
				  			  			  }
				  					});			  					  
				  				}
				  				newItem.setMenu(linkListMenu);
					  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				} else {
			  					newItem.setEnabled(false);
			  				}
				  			new MenuItem (o, SWT.SEPARATOR);	
			  			}				
			  			
			  			if (mapMenu && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
			  				// remove device from map
			  				newItem = new MenuItem (o, SWT.PUSH);
			  				newItem.setText(al.bundle.getString("info.txt991"));
			  				newItem.addSelectionListener(new SelectionAdapter() {
			  					public void widgetSelected(SelectionEvent e) {
			  						// For a stack device (flag 4) whose menu was opened on one of
			  						// its stack units, only that unit is removed from the map;
			  						// otherwise the node itself is removed.
			  						if (parentNode.getFlag(4) && stackedUnitNode != null && stackedUnitNode.isStackUnitDevice()) {
			  							GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, true);
			  						} else {
			  							GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(parentNode, true);
			  						}                          
			  					}
			  				});
			  				newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				new MenuItem (o, SWT.SEPARATOR);	
			  			}
				
			  			// set device global confirmation state
			  			newItem = new MenuItem (o, SWT.CHECK);
			  			// A check item for the device's global alarm confirmation. After the value
			  			// is set, the stored value is read back into the check mark, so the menu
			  			// shows what the device actually holds.
			  			newItem.setText(al.bundle.getString("info.txt656")+" ("+al.bundle.getString("info.txt937")+")");
			  			newItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent event) {
			  					treeNode.getDeviceObject().setGlobalAlarmConfirmed(((MenuItem) event.widget).getSelection());
			  					((MenuItem) event.widget).setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  					if (treeNode.getDeviceObject().isGlobalAlarmConfirmed()) {
			  						// Confirming removes the device from the alarm list group,
			  						// subject to the settings checked in removeFromAlarmList. The
			  						// refresh then grays the item through getTreeItemForeground.
			  						removeFromAlarmList(treeNode.getDeviceObject());
			  					}
			  					treeNode.getDeviceObject().refreshTreeNodes(false, true);
			  				}
			  			});		
			  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			// The check mark starts from the device's current confirmation state.
			  			newItem.setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  			new MenuItem (o, SWT.SEPARATOR);
			  			
			  			if (al.nmpClientMode) { // device log window interface
				  			newItem = new MenuItem (treeMenu, SWT.PUSH);
				  			newItem.setText(al.bundle.getString("command.showDevLog"));
				  			newItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				// Filters the client log view by the device address and brings
					  				// it to the front; nothing happens when there is no recipient.
					  				EventRecipient_NmpClientGuiLogger guiLogger = (EventRecipient_NmpClientGuiLogger) EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
					  			    if (guiLogger != null && guiLogger instanceof EventRecipient_NmpClientGuiLogger) {
					  			    	guiLogger.applyExternalDeviceFilter(treeNode.getDeviceObject().getDeviceAddress()); // filter log by device address
					  			    	guiLogger.focusLogRecipient(true);
					  			    }
					  			}
				  			});	
				  			newItem.setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  			}
			  			
				    	if (!al.nmpClientMode) { // local mode else do not show
			    			// Production tools are offered only in local mode with a production
			    			// license.
			    			if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
					  			new MenuItem (treeMenu, SWT.SEPARATOR);
				  				MenuItem productionToolsMenuItem_CfgScriptExecutor = new MenuItem (treeMenu, SWT.PUSH);
				  				productionToolsMenuItem_CfgScriptExecutor.setText("ProductionTool - CfgScriptExecutor"+"\t [F6]");
				  				productionToolsMenuItem_CfgScriptExecutor.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  						new Production_CfgScriptExecutor(treeMenu.getShell()).startProcedure(treeNode.getDeviceObject());
				  	    			}
				  				});	
				  				MenuItem productionToolsConfiguratorMenuItem = new MenuItem (treeMenu, SWT.PUSH);
				  				productionToolsConfiguratorMenuItem.setText("ProductionTool - Configuration");
				  				productionToolsConfiguratorMenuItem.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  	    				new ProductionToolsConfigurator().openConfigurator(treeMenu.getShell());
				  	    			}
				  				});	
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
				  				MenuItem g6RescueTool = new MenuItem (treeMenu, SWT.PUSH);
				  				g6RescueTool.setText("G6/PLM Rescue Tool");
				  				g6RescueTool.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  	    				new G6RescueTool().initGui(treeMenu.getShell(), treeNode); 
				  	    			}
				  				});			  				
			    			}	
				    	} // local mode else do not show
					} else if (treeNode != null && !treeNode.isDevice()) {
					// Group branch: entries act on treeNode and, through it, on the devices below
					// it.
					MenuItem menuItem;
						
					menuItem = new MenuItem (treeMenu, SWT.PUSH);
	    			menuItem.setText(al.bundle.getString("popup.grp.txt1")+"\t [F5]");
	    			// Group poll starts polling for this one group.
	    			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
	    			menuItem.addSelectionListener(new SelectionAdapter() {
	    				public void widgetSelected(SelectionEvent e) {
	    					ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	    					treeNodes.add(treeNode);
	    					GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
	    				}
	    			});
					menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);		
					// Groups with flag 1 or flag 2 get none of the export/import, scripting,
					// firmware, installer, reset or add entries.
					if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { // skip stack and ring groups
						// export / import of group configuration
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
						menuItem.setText(al.bundle.getString("popup.dev.txt15"));
						// Export and import need data edit rights in client mode or an admin login
						// in local mode. The three entries pass different pairs of booleans to
						// ConfigImportExportTool.
						menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());
						final Menu configExImMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						menuItem.setMenu(configExImMenu);
						MenuItem configExImItem = new MenuItem (configExImMenu, SWT.PUSH);
						configExImItem.setText(al.bundle.getString("popup.dev.txt16"));
						configExImItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(true, false, guiTree.getShell(), treeNode);
				  			}
						});	
						new MenuItem (configExImMenu, SWT.SEPARATOR);
						MenuItem configImTypeItem = new MenuItem (configExImMenu, SWT.PUSH);
						configImTypeItem.setText(al.bundle.getString("popup.dev.txt17"));
						configImTypeItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(false, false, guiTree.getShell(), treeNode);
				  			}
						});	
						configImTypeItem = new MenuItem (configExImMenu, SWT.PUSH);
						configImTypeItem.setText(al.bundle.getString("info.txt806"));
						configImTypeItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(false, true, guiTree.getShell(), treeNode);
				  			}
						});	
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
						menuItem.setText(al.bundle.getString("info.txt1139"));
						final Menu masterConfigMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						MenuItem applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						// The G7 and G6 entries run a CLI script on the matching switches of this
						// group; the third entry only opens a text editor for writing scripts.
						applyCliMenuItem.setText("[G7] "+al.bundle.getString("command.applyCliScript")); // apply on G7 switches of group
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G7SwitchCliScriptExecutor(treeNode).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						applyCliMenuItem.setText("[G6] "+al.bundle.getString("command.applyCliScript")); // apply on G6 switches of group
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G6CliScriptExecutor(treeNode).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						MenuItem editScriptMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						editScriptMenuItem.setText(al.bundle.getString("command.editCliScript"));
						editScriptMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new TextEditor(treeMenu.getShell());
				  			}
						});	
						menuItem.setMenu(masterConfigMenu);
						// update group devices
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
		        		menuItem.setText(al.bundle.getString("popup.dev.txt22"));
		        		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());
		        		Menu grpDevUpdateMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
		        		menuItem.setMenu(grpDevUpdateMenu);
		        		MenuItem msSwitchG7UpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG7UpdateItem.setText(al.bundle.getString("deviceFamily.msG7Switches"));
		        		msSwitchG7UpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				// While a firmware update is already in progress the entry does
		        				// nothing. Otherwise the update window gets the tree's current
		        				// first selected item rather than treeNode, so when opened from
		        				// another view it works on whatever the tree has selected. The
		        				// trailing numbers are passed unchanged to the update class.
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new JsonApiSwitchFirmwareUpdateInit(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true, 112);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msSwitchG6sUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG6sUpdateItem.setText(al.bundle.getString("deviceFamily.msG6sSwitches"));
		        		msSwitchG6sUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new JsonApiSwitchFirmwareUpdateInit(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true, 113);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msSwitchG6UpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG6UpdateItem.setText(al.bundle.getString("deviceFamily.msG6Switches"));
		        		msSwitchG6UpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new G6SwitchUpdateFirmwareWindow(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});
		        		MenuItem msSwitchUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchUpdateItem.setText(al.bundle.getString("deviceFamily.msG5Switches"));
		        		msSwitchUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new SwitchUpdateFirmwareWindow(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msMpcUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msMpcUpdateItem.setText(al.bundle.getString("deviceFamily.mpConverters"));
		        		msMpcUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new ConverterUpdateFirmwareWindow_New(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});		        		
		        		// Installs applications on the devices of this group.
		        		MenuItem g6AppInstaller = new MenuItem (treeMenu, SWT.PUSH);
		        		g6AppInstaller.setText("Applications installer");
		        		g6AppInstaller.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent selectionevent) {
		        				new G6AppInstallator(treeNode).openGui(treeMenu.getShell());
		        			}
		        		});	
		        		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		        		MenuItem resetter = new MenuItem (treeMenu, SWT.PUSH);
		        		resetter.setText(al.bundle.getString("command.resetSwitches"));
		        		resetter.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent selectionevent) {
		        				new DeviceResetter(treeNode).reset();
		        			}
		        		});	
						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// add new device
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
						menuItem.setText(al.bundle.getString("main.menu.add.addNew"));
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_device_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_device_small"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  					GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(treeMenu.getShell());
			  				}
			  			});
			  			// Adding devices and groups additionally requires the group to be
			  			// read-write in client mode.
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
				  			
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  			menuItem.setText(al.bundle.getString("popup.grp.txt3"));
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_group_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_group_small"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  		 			// Creates a child group named "new group" under the current
			  		 			// selection and opens the rename dialog on it. If addTreeGroup
			  		 			// refuses and returns null, the dialog returns at once.
			  		 			changeTreeItemDescription(addTreeGroup("new group"));
			  		 		}
			  		 	});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
					  		
				  		new MenuItem (treeMenu, SWT.SEPARATOR);
					}
			  			
		  			if (!mapMenu && !statisticTableMenu) {
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 99;
				  				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
				  					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
				  				} else {
				  					getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  				}
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 120;
				  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);					
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 118;
				  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
		  			}
		  				
		  			// Deleting the group removes its node and item; in client mode deleteTreeItems
		  			// refuses groups with hidden subgroups.
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("popup.grp.txt5")+"\t [DEL]");
		  			menuItem.addSelectionListener(new SelectionAdapter() {
			  			public void widgetSelected(SelectionEvent selectionevent) {
			  				int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
			  				if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
			  					deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
			  				}
			  			}
		  			});
		  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
		  				
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { // skip stack and ring groups
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("popup.grp.txt2")+"\t [F2]");
		  				menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					// Renames the group in place, the same as F2.
			  					changeTreeItemDescription(ti[0]);
			  				}
		  				});
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
			  				
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			}
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
		  			menuItem.addSelectionListener(new SelectionAdapter() {
		  				public void widgetSelected(SelectionEvent selectionevent) {
		  					GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(treeMenu.getShell(), treeNode);
		  			  	}
		  			});
					menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			// open web interface of all child devices
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("info.txt801_1"));
		  			menuItem.addSelectionListener(new SelectionAdapter() {
		  				public void widgetSelected(SelectionEvent selectionevent) {
		  					ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
		  					// Collects every device below the group and opens each in the browser,
		  					// using the node name as host; addTreeDevice names device nodes by
		  					// device address. Unlike the single device entry, no brackets or https
		  					// choice are applied.
		  					treeNode.getChildDeviceNodesList(childDeviceNodesList);
		  					for (int i=0; i<childDeviceNodesList.size(); i++) {
		  						Program.launch("http://"+childDeviceNodesList.get(i).getTreeNodeName());
		  					}
		  					childDeviceNodesList.clear();
		  					childDeviceNodesList = null;
		  			  	}
		  			});
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);	
		  			if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { 
		  				// group ring devices
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("popup.grp.txt6"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					// Builds or refreshes the ring group from the whole list, not only
			  					// from this group.
			  					groupRingDevices();
			  				}
		  				});
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
		  			}
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  			menuItem.setText(al.bundle.getString("info.txt936"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					// Collects unavailable devices into the alarm group on a
			  					// background thread.
			  					groupNotAvailableDevices();
							}
			  			});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);				  			
			  				
			  			new MenuItem (treeMenu, SWT.SEPARATOR);	
			  			
			  			if (mapMenu &&(GuiApplicationMain.getGuiApplicationMainInstance().tm != null)) {
			  				// remove group from map
			  				newItem = new MenuItem (o, SWT.CHECK);
			  				newItem.setText(al.bundle.getString("info.txt991"));
			  				newItem.addSelectionListener(new SelectionAdapter() {
			  					public void widgetSelected(SelectionEvent e) {
			  						GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, true);
			  					}
			  				});
			  				newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				new MenuItem (o, SWT.SEPARATOR);	
			  			}			        		  
			  					  			
					  	// delete confirmed device(s) action
					  	menuItem = new MenuItem (treeMenu, SWT.PUSH);
					  	menuItem.setText(al.bundle.getString("info.txt938"));
					  	menuItem.addSelectionListener(new SelectionAdapter() {
					  		public void widgetSelected(SelectionEvent e) {    
					  			// Deletes confirmed alarms across the whole list, not only in this
					  			// group.
					  			DevicesList.getDevicesListInstance().deleteConfirmedAlarms();							  				
					  		}
					  	});	
					  	menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
				  		
				  		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// sort device list
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt807"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// The two sort entries pass true and false to sortTreeNodes, then
				  				// rebuild this group's children from the sorted list.
				  				treeNode.sortTreeNodes(true);
				  				refreshTree(ti[0]);
				  			}
				  		});
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt808"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				treeNode.sortTreeNodes(false);
				  				refreshTree(ti[0]);
				  			}
				  		});
					  		
					  	menuItem = new MenuItem (treeMenu, SWT.PUSH);
					  	menuItem.setText(al.bundle.getString("info.txt1210"));
					  	menuItem.addSelectionListener(new SelectionAdapter() {
					  		public void widgetSelected(SelectionEvent e) {    
					 		   // Asks for confirmation, then rebuilds the group's structure under
					 		   // a busy cursor.
					 		   rebuildTreeStructure(ti[0], treeNode);							  				
					  		}
					  	});	
					  	menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
					  	
					  	// client mode - find unused devices window action
				  		if (al.nmpClientMode) {
				  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  			menuItem.setText(al.bundle.getString("tool.findUnusedDevices"));
				  			menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				// UnusedDeviceFinder.udf is checked so a second window is not
					  				// opened while one exists.
					  				if (UnusedDeviceFinder.udf == null) { // allow only one instance
					  					new UnusedDeviceFinder(treeNode).displayToolWindow(guiTree.getShell());		 					  				
					  				}
					  			}
				  			});	
				  			// The entry is enabled in both modes.
				  			menuItem.setEnabled(al.nmpClientMode ? true : true);
				  		}  		
				  			
				    	if (!al.nmpClientMode) { // local mode check add-on
				    		// The rescue tool is offered only in local mode with a production
				    		// license.
				    		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
					  			new MenuItem (treeMenu, SWT.SEPARATOR);
					  			MenuItem g6RescueTool = new MenuItem (treeMenu, SWT.PUSH);
					  			g6RescueTool.setText("G6/PLM Rescue Tool");
					  			g6RescueTool.addSelectionListener(new SelectionAdapter() {
					  				public void widgetSelected(SelectionEvent selectionevent) {
					  					new G6RescueTool().initGui(treeMenu.getShell(), treeNode);
					  				}
					  			});	
			    			}	
				    	}
					}
				} else if (parentNode == null && guiTree.getSelectionCount() > 1) {
					// group actions - multi selection
					TreeItem[] selectedItems = guiTree.getSelection();
					MenuItem menuItem;
					if (selectedItems!= null && selectedItems.length > 1) {
						// With several items selected, the actions below work on one list of
						// device nodes. Each selected device is added once, and each selected
						// group adds every device below it, skipping duplicates. Example: group G
						// holding D1 and D2, plus D1 selected on its own, yields D1 and D2 once
						// each.
						final ArrayList<TreeNode> selectedDeviceNodes = new ArrayList<TreeNode>(); // multi tree node selection - list of devices
						for(final TreeItem treeItem : selectedItems) {
							if (treeItem != null && !treeItem.isDisposed() && treeItem.getData("node") != null) {
								final TreeNode treeNode = (TreeNode) treeItem.getData("node");
								if (treeNode.isDevice() && treeNode.getDeviceObject() != null && !selectedDeviceNodes.contains(treeNode)) { // add single device as tree node user selection
									selectedDeviceNodes.add(treeNode);
								} else if (!treeNode.isDevice()) { // add devices embedded in group
									ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();
									treeNode.getChildDeviceNodesList(childNodes);
									for (TreeNode childNode : childNodes) { 
										if (childNode.isDevice() && childNode.getDeviceObject() != null && !selectedDeviceNodes.contains(childNode)) {
											selectedDeviceNodes.add(childNode);
										}
									}
								}
							}
						}
					
				  		// group-action: group-poll
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("poll.all")+"\t [F5]");
    					if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));				    					
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent e) {
				  				// Polls exactly the collected devices, not the selected groups as
				  				// wholes.
				  				GuiActions.getGuiActionsInstance().startGroupPolling(selectedDeviceNodes);
				  			}
				  		});

				  		// The same synthetic-key copy, cut and paste entries as in the single-node
				  		// menu, plus delete, offered only in the tree's own menu.
				  		if (!mapMenu && !statisticTableMenu) {
				  			new MenuItem (treeMenu, SWT.SEPARATOR);					
				  			// group-action: cut & paste (use event functionality)
						  	MenuItem copyMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	copyMenuItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
						  	copyMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 99;
					  				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
					  					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
					  				} else {
					  					getGuiTree().notifyListeners(SWT.KeyDown, ev);
					  				}
						  		}
						  	});
						  	MenuItem cutMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	cutMenuItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
						  	cutMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 120;
					  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
						  		}
						  	});
						  	MenuItem pasteMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	pasteMenuItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
						  	pasteMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 118;
					  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
						  		}
						  	});
				  			// group-action: delete
						  	MenuItem deleteMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	deleteMenuItem.setText(al.bundle.getString("main.menu.del")+"\t [DEL]");
						  	deleteMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent selectionevent) {	
						  			// Unlike the single-item delete entry, which is always enabled
						  			// in local mode, this one requires an admin login in local
						  			// mode, and the check is made at click time.
						  			boolean doIt = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : al.getAdminLoggedStatus();
					  				if (doIt) {
						  				TreeItem[] ti = guiTree.getSelection();
						  				if (ti != null && ti.length >= 1) {
						  		  			int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
						  		  			if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
						  		  				deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
						  		  			}
						  				}
					  	    		} else {
					  	    			String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
					  	    			MsgBox.displayBox(guiTree.getShell(), 40, al.bundle.getString("info.txt1150"), message);
					  	    		}
					  			}
						  	});
				  		}

						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
			  			menuItem = new MenuItem (treeMenu, SWT.CASCADE);
			  			menuItem.setText(al.bundle.getString("info.txt1139"));
						final Menu masterConfigMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						
						// [G6]
						MenuItem applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						// Unlike the group menu there is a single script entry here, and it runs
						// on the collected device list.
						applyCliMenuItem.setText(al.bundle.getString("command.applyCliScript")); // apply on the multi-selected devices
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G6CliScriptExecutor(selectedDeviceNodes).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						menuItem.setMenu(masterConfigMenu);
						
						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
						MenuItem firmweareUpdateMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						firmweareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
						firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent selectionevent) {
								// Firmware update for the collected devices.
								GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
							}
						});	
						firmweareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));

						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);	
			    		MenuItem resetter = new MenuItem (treeMenu, SWT.PUSH);
			    		resetter.setText(al.bundle.getString("command.resetSwitches"));
			    		resetter.addSelectionListener(new SelectionAdapter() {
			    			public void widgetSelected(SelectionEvent selectionevent) {
			    				// Resets the collected devices.
			    				new DeviceResetter(selectedDeviceNodes).reset();
			    			}
			    		});	
			    		resetter.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
					}
				} else {
					// single selected item that belongs to a parent device (LMMP rack / module), otherwise default menu
					TreeItem[] selectedItems = guiTree.getSelection();
					// A single stack sub-item: only slot items, which have "slotId" but no
					// "rackId", get entries, supplied by the LMMP configurator. Node and rack
					// items get an empty menu.
					if (selectedItems != null && selectedItems.length == 1 && selectedItems[0] != null && !selectedItems[0].isDisposed() && selectedItems[0].getData("parentDeviceNode") != null) {
						TreeItem selectedTreeItem = selectedItems[0];
	                    TreeNode parentDeviceNode = (TreeNode) selectedTreeItem.getData("parentDeviceNode");
	                    boolean isRack = selectedTreeItem.getData("rackId") != null;
	                    boolean isModule = selectedTreeItem.getData("slotId") != null;
	                    
	                    DeviceObject device = parentDeviceNode.getDeviceObject();
	                    // Ids are gathered the same way as in the selection listener: own key
	                    // first, then the parent key, -1 when absent.
	                    if (!isRack && isModule) { // add module specific menu entries
	                            int nodeId = -1;
	                            if (selectedTreeItem.getData("nodeId") != null) {
	                            	nodeId = ((Integer) selectedTreeItem.getData("nodeId")).intValue();
	                            } else if (selectedTreeItem.getData("parentNodeId") != null) {
	                            	nodeId = ((Integer) selectedTreeItem.getData("parentNodeId")).intValue();
	                            }
	                            int rackId = -1;
	                            if (selectedTreeItem.getData("rackId") != null) {
	                            	rackId = ((Integer) selectedTreeItem.getData("rackId")).intValue();
	                            } else if (selectedTreeItem.getData("parentRackId") != null) {
	                            	rackId = ((Integer) selectedTreeItem.getData("parentRackId")).intValue();
	                            }
	                            int slotId = -1;
	                            if (selectedTreeItem.getData("slotId") != null) slotId = ((Integer) selectedTreeItem.getData("slotId")).intValue();
	                            int moduleType = -1;
	                            if (slotId != -1) moduleType = ((Integer) selectedTreeItem.getData("moduleType")).intValue();
	                    
	                            LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
	                            if (lmmpProcessor != null) {
	                            	// Uses the processor's current configurator when one exists;
	                            	// otherwise a new one is created for these ids on the main
	                            	// window's text tab folder. Without an LMMP processor for the
	                            	// device no entries are added.
	                            	LmmpConfigurator deviceLmmpConfigurator = lmmpProcessor.getCurrentLmmpConfigurator() == null ? new LmmpConfigurator(GuiApplicationMain.getGuiApplicationMainInstance().glanw.cTabFolderText, Lmmp.lmmpInstance().getLmmpProcessor(device), nodeId, rackId, slotId, moduleType, device, false) : lmmpProcessor.getCurrentLmmpConfigurator(); 
	                            	if (deviceLmmpConfigurator != null) deviceLmmpConfigurator.initModuleMenu(treeMenu);
	                            }
	                    }
					} else { // default context menu
						// Default menu for no selection or an unrecognised single item; every
						// action covers the whole list.
						MenuItem menuItem;
			    			
				  		// group-action: group-poll
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("poll.all")+"\t [F5]");
    					if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));				    					
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent e) {
				  				// Polls every root node of the list.
				  				GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
				  			}
				  		});	
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);					
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
		  					public void widgetSelected(SelectionEvent selectionevent) {
		  						// A null node opens the communication parameters window for all
		  						// devices.
		  						GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(treeMenu.getShell(), null);
		  					}
		  				});	
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
		  			
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  				// open web interface of all devices
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("info.txt801_1"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
		  					public void widgetSelected(SelectionEvent selectionevent) {
		  						ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
		  						// Opens every device of the whole list in the browser by node
		  						// name.
		  						DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
		  						for (int i=0; i<childDeviceNodesList.size(); i++) {
		  							Program.launch("http://"+childDeviceNodesList.get(i).getTreeNodeName());
		  						}
		  						childDeviceNodesList.clear();
		  						childDeviceNodesList = null;
		  				  	}
		  				});		
		  					
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  		 	menuItem.setText(al.bundle.getString("popup.grp.txt6"));
			  		 	menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				groupRingDevices();
				  	    	}
			  			});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  		 	menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt936"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				groupNotAvailableDevices();
							}
				  		});	
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);		
				  			
				  		new MenuItem (treeMenu, SWT.SEPARATOR);	
		  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt938"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				DevicesList.getDevicesListInstance().deleteConfirmedAlarms();
				  			}
				  		});	
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
				  		
				  		new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// sort device list
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt807"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// Sorts the whole logic tree, then rebuilds the view with
				  				// refreshTree(null).
				  				DevicesList.getDevicesListInstance().getLogicTree().sortTree(true);
				  				refreshTree(null);
				  			}
				  		});
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt808"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				DevicesList.getDevicesListInstance().getLogicTree().sortTree(false);
				  				refreshTree(null);
				  			}
				  		});	
		  			
				  		// client mode - find unused devices window action
				  		if (al.nmpClientMode) {
				  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  			menuItem.setText(al.bundle.getString("tool.findUnusedDevices"));
				  			menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				if (UnusedDeviceFinder.udf == null) { // allow only one instance
					  					// A null node makes the finder work on the whole list.
					  					new UnusedDeviceFinder(null).displayToolWindow(guiTree.getShell());		
					  				}
					  			}
				  			});	
				  			menuItem.setEnabled(al.nmpClientMode ? true : true);
				  		}  		
			  		}
				}
			}
		});
		
		// The returned menu is empty until it is shown; callers attach it with setMenu, and the
		// listener fills it.
		return treeMenu;
	}

	/**
	 * Sets up the given tree item. The data elements "node" and "alarmColor" 
	 * are used to set the properties for the tree item.
	 * 
	 * @param item					The tree item
	 * @param treeNode				The TreeNode instance linked to the given item
	 */
	public void setupTreeItem(TreeItem item, TreeNode treeNode) {
		// Both arguments must be non-null, otherwise nothing happens. The node learns its item,
		// and the item stores the node under "node". "alarmColor" starts false, so the blink
		// timer's first toggle on this item applies the alarm color.
		if (item != null && treeNode != null) {
			treeNode.setNodeTreeItem(item);

			item.setData("node", treeNode);
			item.setData("alarmColor", Boolean.valueOf(false));

			// A stack node item is treated as a sub-item of its parent device and gets its node id
			// and "parentDeviceNode".
			if (treeNode.isStackNodeDevice() && treeNode.getParentTreeNode() != null) {
				item.setData("nodeId", Integer.valueOf(treeNode.getNodeId()));
				item.setData("parentDeviceNode", treeNode.getParentTreeNode());
			}
			// A stack unit (rack) sits two levels below the device, so its parent node's id goes
			// into "parentNodeId" and the grandparent device into "parentDeviceNode".
			if (treeNode.isStackUnitDevice() && treeNode.getParentTreeNode() != null
			&& treeNode.getParentTreeNode().getParentTreeNode() != null) {
				item.setData("parentNodeId", Integer.valueOf(treeNode.getParentTreeNode().getNodeId()));
				item.setData("rackId", Integer.valueOf(treeNode.getRackUnitId()));
				item.setData("parentDeviceNode", treeNode.getParentTreeNode().getParentTreeNode());
			}

			setTreeItemLook(item);

			// Expansion comes from the node, restoring what the user had open before the item was
			// rebuilt.
			item.setExpanded(treeNode.isExpanded());

			if (treeNode.isStackUnitDevice() && treeNode.getParentTreeNode() != null
			&& treeNode.getParentTreeNode().getParentTreeNode() != null) {
				// A rack item also gets its module slot items rebuilt from the stored device data.
				refreshRackUnitModuleTreeItems(
						treeNode.getParentTreeNode().getParentTreeNode(),
						treeNode.getParentTreeNode(),
						treeNode);
			}
		}
	}

	/**
	 * Expands the root items of the Device-List
	 */
	public void expandRootItems() {
		// Restores the expansion of root groups from their nodes; root device items are left
		// alone.
		TreeItem[] rootItems = guiTree.getItems();
		for (int i = 0; i < rootItems.length; i++) {
			rootItems[i].toString();
			if (rootItems[i].getData("node") != null && 
					!((TreeNode) rootItems[i].getData("node")).isDevice()
					) {
				rootItems[i].setExpanded(((TreeNode) rootItems[i].getData("node")).isExpanded());
			}
		}
	}

	/**
	 * Sets up the look of the given tree item. A synchronization with the UI-thread by using Display.syncExec
	 * is available by this method.
	 * 
	 * @param item					The tree item
	 */
	public void setTreeItemLook(final TreeItem item) {
		// Can be called from any thread: syncExec runs the update on the UI thread and blocks the
		// caller until it is done, and from the UI thread it runs at once. The item and its node
		// are rechecked inside the runnable, because the item may have been disposed before it
		// ran.
		if (guiTree != null && !guiTree.isDisposed() && item != null) {

			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {
					if (item != null && !item.isDisposed() && item.getData("node") != null) {
						TreeNode treeNode = (TreeNode) item.getData("node");

						// For a stack device (flag 4) of a known type other than LMMP, the node,
						// rack and slot sub-items are dropped each time the look is refreshed;
						// setupStackedNodeItem and setupStackedRackUnitItem add them again.
						if (treeNode.isDevice() && treeNode.getFlag(4)
								&& treeNode.getDeviceObject() != null && 
								treeNode.getDeviceObject().getDeviceType() != -1 &&
								treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.LMMP_DEVICE) {
							treeNode.clearStackNode();
							item.removeAll();
						}

						// Text, icon, background and foreground are recomputed from the node each
						// time. The background and foreground methods return SWT system color
						// constants.
						item.setText(getTreeItemText(treeNode));
						item.setImage(getTreeItemImage(treeNode));
						item.setBackground(guiTree.getDisplay().getSystemColor(getTreeItemBackground(treeNode)));
						item.setForeground(guiTree.getDisplay().getSystemColor(getTreeItemForeground(treeNode)));
					}
				}
			});
		}
	}

	/**
	 * Sets up the tree items alarm counter text.  A synchronization with the UI-thread by using Display.syncExec
	 * is available by this method.
	 * 
	 * @param item					The tree item
	 */
	public void setTreeItemAlarmCounter(final TreeItem item) {
		// Lighter refresh that updates only text and icon, for alarm counter changes; colors and
		// stack sub-items are left as they are.
		if (guiTree != null && !guiTree.isDisposed() && item != null) {

			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {
					if (item != null && !item.isDisposed() && item.getData("node") != null) {
						TreeNode treeNode = (TreeNode) item.getData("node");
						item.setText(getTreeItemText(treeNode));
						item.setImage(getTreeItemImage(treeNode));
					}
				}
			});
		}
	}

	/**
	 * Same as setTreeItemLook without syncExec, so the caller must already be on the UI thread.
	 * The node is passed in rather than read from the item, and it must not be null.
	 */
	public void setTreeItemLook_noSync(final TreeItem item, final TreeNode treeNode) {
		if (guiTree != null && !guiTree.isDisposed() && item != null && !item.isDisposed()) {

			if (treeNode.isDevice() && treeNode.getFlag(4)
					&& treeNode.getDeviceObject() != null && 
					treeNode.getDeviceObject().getDeviceType() != -1 &&
					treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.LMMP_DEVICE) {
				treeNode.clearStackNode();
				item.removeAll();
			}

			item.setText(getTreeItemText(treeNode));
			item.setImage(getTreeItemImage(treeNode));
			item.setBackground(guiTree.getDisplay().getSystemColor(getTreeItemBackground(treeNode)));
			item.setForeground(guiTree.getDisplay().getSystemColor(getTreeItemForeground(treeNode)));
		}
	}
	/**
	 * Only the text is updated; the caller must be on the UI thread.
	 */
	public void setTreeItemAlarmCounter_noSync(final TreeItem item, final TreeNode treeNode) {
		if (guiTree != null && !guiTree.isDisposed() && item != null && !item.isDisposed()) {
			item.setText(getTreeItemText(treeNode));
		}
	}

	/**
	 * This method should be used when setting up a node link tree item under a device tree node.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 */
	public void setupStackedNodeItem(final TreeNode stackDeviceTreeNode, final TreeNode stackDeviceNodeTreeNode) {
		// Adds a node item under the stacked device's item. The item is created directly rather
		// than through SetData, so every key the listeners read is set here; "parentDeviceNode"
		// makes selection, polling and menus treat the item as part of the device.
		if (guiTree != null && !guiTree.isDisposed()) {
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {

					TreeItem stackDeviceTreeItem = stackDeviceTreeNode != null ? stackDeviceTreeNode.getNodeTreeItem() : null;
					if (stackDeviceTreeItem != null && !stackDeviceTreeItem.isDisposed() && stackDeviceNodeTreeNode != null) {
						// Created as a plain child item, with "statusColor" starting at 0.
						TreeItem nodeItem = new TreeItem(stackDeviceTreeItem, SWT.NONE);
						nodeItem.setText(stackDeviceNodeTreeNode.getTreeNodeName());
						nodeItem.setData("nodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
						nodeItem.setData("parentDeviceNode", stackDeviceTreeNode);
						nodeItem.setData("node", stackDeviceNodeTreeNode);
						nodeItem.setData("alarmColor", Boolean.valueOf(false));
						nodeItem.setData("statusColor", Integer.valueOf(0));

						stackDeviceNodeTreeNode.setNodeTreeItem(nodeItem);
						stackDeviceNodeTreeNode.refreshNodeTreeItemLook(false);
					}
				}
			});
		}
	}

	/**
	 * This method should be used when setting up a rack node link tree item under a sub node tree node.
	 * 
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 * @param stackDeviceUnitTreeNode		TreeNode of a stack rack unit instance
	 */
	public void setupStackedRackUnitItem(final TreeNode stackDeviceNodeTreeNode, final TreeNode stackDeviceUnitTreeNode) {
		// Adds a rack item under a node item, on the UI thread, when both nodes are given and the
		// node item is alive.
		if (guiTree != null && !guiTree.isDisposed()) {
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {

					TreeItem stackDeviceNodeTreeItem = stackDeviceNodeTreeNode != null ? stackDeviceNodeTreeNode.getNodeTreeItem() : null;
					if (stackDeviceNodeTreeItem != null && !stackDeviceNodeTreeItem.isDisposed() && stackDeviceUnitTreeNode != null) {
						TreeItem rackItem = new TreeItem(stackDeviceNodeTreeItem, SWT.NONE);
						rackItem.setText(stackDeviceUnitTreeNode.getTreeNodeName());

						rackItem.setData("rackId", Integer.valueOf(stackDeviceUnitTreeNode.getRackUnitId()));
						rackItem.setData("parentNodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
						// The rack's "parentDeviceNode" is the node's parent, the stacked device,
						// and "parentNodeId" records which node the rack belongs to.
						rackItem.setData("parentDeviceNode", stackDeviceNodeTreeNode.getParentTreeNode());
						rackItem.setData("node", stackDeviceUnitTreeNode);
						rackItem.setData("alarmColor", Boolean.valueOf(false));
						rackItem.setData("statusColor", Integer.valueOf(0));

						stackDeviceUnitTreeNode.setNodeTreeItem(rackItem);
						stackDeviceUnitTreeNode.refreshNodeTreeItemLook(false);
					}
				}
			});
		}
	}

	/**
	 * Refreshes the module sub-items under the tree item of the specified rack unit tree node.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * 
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 * @param stackDeviceUnitTreeNode		TreeNode of a stack rack unit instance
	 */
	public void refreshRackUnitModuleTreeItems(
			final TreeNode stackDeviceTreeNode, 
			final TreeNode stackDeviceNodeTreeNode,
			final TreeNode stackDeviceUnitTreeNode) {

		// Rebuilds the slot items of one rack item from the device's stored LMMP data, then
		// updates the status icons of the rack, node and device items. It acts only for a stack
		// device (flag 4) with both child nodes given, and the rebuild runs only for LMMP devices
		// that have data.
		if (guiTree != null && !guiTree.isDisposed()
				&& stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4)
				&& stackDeviceNodeTreeNode != null && stackDeviceUnitTreeNode != null)
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if (guiTree != null && !guiTree.isDisposed()) {
						// The selected item's text is remembered because removeAll disposes the
						// slot items; after the rebuild, the slot with the same text is selected
						// again. Example: if the item reading "<slot> 3 - <module>" was selected,
						// the new item with that text becomes selected.
						String previousSelection = null;

						TreeItem[] treeSelection = guiTree.getSelection();
						if (treeSelection != null && treeSelection.length == 1 && treeSelection[0] != null && !treeSelection[0].isDisposed()) {
							TreeItem currentSelection = treeSelection[0];
							previousSelection = currentSelection.getText();
						}

						TreeItem stackDeviceUnitTreeItem = 
							stackDeviceUnitTreeNode != null ? stackDeviceUnitTreeNode.getNodeTreeItem() : null;

							if (stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed()
									&& stackDeviceUnitTreeNode.isStackUnitDevice()) {

								DeviceObject teraMileDevice = stackDeviceTreeNode.getDeviceObject();

								if (teraMileDevice != null && 
										teraMileDevice.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
										&& teraMileDevice.getTeraMileDeviceData() != null) {

									stackDeviceUnitTreeItem.removeAll();

									// The data is nested by node id, rack id, slot id and then
									// message key, each level a HashMap.
									HashMap<Integer,HashMap<Integer, HashMap<Integer, HashMap<Integer , LmmpMsg>>>> nodes = teraMileDevice.getTeraMileDeviceData(); 
									if (nodes != null && nodes.containsKey(stackDeviceNodeTreeNode.getNodeId())) {

										HashMap<Integer, HashMap<Integer, HashMap<Integer , LmmpMsg>>> racks = nodes.get(stackDeviceNodeTreeNode.getNodeId());
										if (racks != null && racks.containsKey(stackDeviceUnitTreeNode.getRackUnitId())) {

											HashMap<Integer, HashMap<Integer , LmmpMsg>> rack = racks.get(stackDeviceUnitTreeNode.getRackUnitId());

											if (rack != null) {
												TreeItem treeItemToSelect = null;

												// Slot ids are sorted, so the items appear in
												// ascending slot order whatever the map order is.
												Object[] slotsKeySet = rack.keySet().toArray();
												Arrays.sort(slotsKeySet);
												for (Object slotId : slotsKeySet) {

													int moduleType = -1;
													String moduleStatusIndicator = null;

													HashMap<Integer, LmmpMsg> slotData = rack.get(slotId);
													// Only slots whose map has key -1 get an item. The
													// message under key 26, when present, supplies the
													// module type in byte 1 and the LED bits in byte 3;
													// without it the module type stays -1 and there is
													// no icon.
													if (slotData.containsKey(-1)) {

														if (slotData.containsKey(26)) {

															moduleType = slotData.get(26).getBit8At(1);
															// The bits are tested in a fixed priority: 8 gray,
															// then 2 red, then 4 yellow, then 1 green. Example:
															// ledStatus 6 (bits 2 and 4 set) shows red, 1 shows
															// green, and 0 shows no icon.
															int ledStatus = slotData.get(26).getBit8At(3);

															// LED indicator may use following bit masks (1,2,4 and 8)
															if ((ledStatus & 8) != 0)
																moduleStatusIndicator = "indicator_gray.gif";
															else if ((ledStatus & 2) != 0)
																moduleStatusIndicator = "indicator_red.gif";
															else if ((ledStatus & 4) != 0)
																moduleStatusIndicator = "indicator_yellow.gif";
															else if ((ledStatus & 1) != 0)
																moduleStatusIndicator = "indicator_green.gif";

														}		
														TreeItem slotItem = new TreeItem(stackDeviceUnitTreeItem, SWT.NONE);
														slotItem.setText(al.bundle.getString("slot") +" " + slotId + " - " + 
																Lmmp.resolveModuleName(moduleType, true));

														slotItem.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);

														// The slot items carry "slotId", "moduleType" and
														// the parent ids, which the selection listener and
														// the sub-item menu read back.
														slotItem.setData("slotId", slotId);
														slotItem.setData("moduleType", Integer.valueOf(moduleType));
														slotItem.setData("parentRackId", Integer.valueOf(stackDeviceUnitTreeNode.getRackUnitId()));
														slotItem.setData("parentNodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
														slotItem.setData("parentDeviceNode", stackDeviceTreeNode);

														if (previousSelection != null && !previousSelection.equals(null) && slotItem.getText().equals(previousSelection))
															treeItemToSelect = slotItem; 
													}
												}

												// The rack's expansion comes from its node, so
												// rebuilding does not collapse it.
												stackDeviceUnitTreeItem.setExpanded(stackDeviceUnitTreeNode.isExpanded());

												if (treeItemToSelect != null && !treeItemToSelect.isDisposed()) {
													// If the old selection was not a slot of this rack
													// and nothing is selected any more, the rack itself
													// is selected.
													guiTree.select(treeItemToSelect);
												}
												else if (guiTree.getSelectionCount() == 0 && 
														stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed())
													guiTree.select(stackDeviceUnitTreeItem);

												if (stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed()) {

													// Each level's icon comes from
													// calculateTeraMileDeviceStatus: this rack for the
													// rack item, the node with rack -1 for the node
													// item, and -1, -1 for the device item. Only the
													// results 5, 7 and 3 switch the icon to green,
													// yellow or red; any other value keeps the default
													// key.
													int status = teraMileDevice.calculateTeraMileDeviceStatus(stackDeviceNodeTreeNode.getNodeId(), 
															stackDeviceUnitTreeNode.getRackUnitId());

													String status_key = "device.png";

													if (status == 5)
														status_key = "device_green.png";
													else 
														if (status == 7)
															status_key = "device_yellow.png";
														else
															if (status == 3)
																status_key = "device_red.png";

													stackDeviceUnitTreeItem.setImage(
															imageRegistry.get(status_key));
												}

												if (stackDeviceNodeTreeNode.getNodeTreeItem() != null && !stackDeviceNodeTreeNode.getNodeTreeItem().isDisposed()) {

													int status = teraMileDevice.calculateTeraMileDeviceStatus(stackDeviceNodeTreeNode.getNodeId(), -1);

													String status_key = "device.png";

													if (status == 5)
														status_key = "device_green.png";
													else 
														if (status == 7)
															status_key = "device_yellow.png";
														else
															if (status == 3)
																status_key = "device_red.png";

													stackDeviceNodeTreeNode.getNodeTreeItem().setImage(
															imageRegistry.get(status_key));
												}

												if (stackDeviceTreeNode.getNodeTreeItem() != null && !stackDeviceTreeNode.getNodeTreeItem().isDisposed()) {

													int status = teraMileDevice.calculateTeraMileDeviceStatus(-1, -1);

													String status_key = "device_stack_ok.png";

													if (status == 5)
														status_key = "device_stack_ok_green.png";
													else 
														if (status == 7)
															status_key = "device_stack_ok_yellow.png";
														else
															if (status == 3)
																status_key = "device_stack_ok_red.png";

													stackDeviceTreeNode.getNodeTreeItem().setImage(
															imageRegistry.get(status_key));
												}
											}
										}
									}
								}
							}
					}
				}
			});
	}

	/**
	 * Sets the LED indicator of a single module and refreshes the status images of its rack unit,
	 * its node and the whole device.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * @param nodeId						NodeId where the LED status is available
	 * @param unitId						Rack unitId where the LED status is available
	 * @param slotId						Slot Id of the module witch LED status is available
	 * @param ledMsg						Lmmp LedMessage	
	 */
	public void refreshRackUnitModuleTreeItemIndicator(final TreeNode stackDeviceTreeNode, 
			final int nodeId, final int unitId, final int slotId, final LmmpMsg ledMsg) {

		// Updates one slot from a fresh LED message, then recomputes the rack, node and device
		// icons. asyncExec queues the work and returns at once, so the caller does not wait for
		// the UI thread.
		if (guiTree != null && !guiTree.isDisposed()
				&& stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4))

			guiTree.getDisplay().asyncExec(new Runnable() {
				public void run() {

					TreeItem stackDeviceTreeItem = stackDeviceTreeNode.getNodeTreeItem();

					if (stackDeviceTreeItem != null && !stackDeviceTreeItem.isDisposed()) {

						for (TreeItem nodeTi : stackDeviceTreeItem.getItems()) {

							// Items are matched by their stored ids, with the Integer keys unboxed
							// for the comparison. The search stops after the first matching node
							// and rack.
							if (nodeTi != null && !nodeTi.isDisposed() && nodeTi.getData("nodeId") != null
									&& (Integer) nodeTi.getData("nodeId") == nodeId) {

								for (TreeItem unitTi : nodeTi.getItems()) {

									if (unitTi != null && !unitTi.isDisposed() && unitTi.getData("rackId") != null
											&& (Integer) unitTi.getData("rackId") == unitId) {

										for (TreeItem moduleTi : unitTi.getItems()) {
											if (moduleTi == null || moduleTi.isDisposed() || moduleTi.getData("slotId") == null || (Integer) moduleTi.getData("slotId") != slotId) 
												continue;
											else {
												String moduleStatusIndicator = null;
												// Same byte layout and LED priority as
												// refreshRackUnitModuleTreeItems: module type in
												// byte 1, LED bits in byte 3.
												int moduleType = ledMsg.getBit8At(1);
												int ledStatus = ledMsg.getBit8At(3);

												// LED indicator may use following bit masks (1,2,4 and 8)
												if ((ledStatus & 8) != 0)
													moduleStatusIndicator = "indicator_gray.gif";
												else if ((ledStatus & 2) != 0)
													moduleStatusIndicator = "indicator_red.gif";
												else if ((ledStatus & 4) != 0)
													moduleStatusIndicator = "indicator_yellow.gif";
												else if ((ledStatus & 1) != 0)
													moduleStatusIndicator = "indicator_green.gif";

												moduleTi.setText(al.bundle.getString("slot") +" " + slotId + " - " 
														+ Lmmp.resolveModuleName(moduleType, true));
												moduleTi.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);
												moduleTi.setData("moduleType", Integer.valueOf(moduleType));

												break;
											}
										}

										// The icons are recomputed whether or not the slot item
										// was found, as long as the device has data.
										if (stackDeviceTreeNode.getDeviceObject() != null && 
												stackDeviceTreeNode.getDeviceObject().getTeraMileDeviceData() != null) {

											int status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(nodeId, unitId);
											String status_key = "device.png";
											if (status == 5)
												status_key = "device_green.png";
											else 
												if (status == 7)
													status_key = "device_yellow.png";
												else
													if (status == 3)
														status_key = "device_red.png";

											unitTi.setImage(imageRegistry.get(status_key));

											status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(nodeId, -1);
											status_key = "device.png";
											if (status == 5)
												status_key = "device_green.png";
											else 
												if (status == 7)
													status_key = "device_yellow.png";
												else
													if (status == 3)
														status_key = "device_red.png";

											nodeTi.setImage(imageRegistry.get(status_key));

											status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(-1, -1);
											status_key = "device_stack_ok.gif";
											if (status == 5)
												status_key = "device_stack_ok_green.png";
											else 
												if (status == 7)
													status_key = "device_stack_ok_yellow.png";
												else
													if (status == 3)
														status_key = "device_stack_ok_red.png";

											stackDeviceTreeItem.setImage(imageRegistry.get(status_key));
										}
										break;
									}
								}
								break;
							}
						}
					}
				}
			});
	}

	/**
	 * Updates the status indicator of one module of a stack device (node / rack unit / slot)
	 * and the aggregated status icons of its rack unit, node and stack device.
	 */
	public void refreshRackUnitModuleTreeItemIndicators_xml(final DevicesLogicTree.TreeNode stackDeviceTreeNode, final int nodeId,
			final int unitId, final int slotId, final String moduleType, final boolean systemStatus, final boolean errorCondition,
			final boolean testMode, final boolean sparePart) {
		// Variant for devices whose module state arrives as flags rather than as an LMMP message.
		// It updates the matching slot, then sets the rack, node and device icons from the worst
		// status among that rack's modules, on the UI thread through asyncExec.
		if (guiTree != null && !guiTree.isDisposed() && stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4)) {
			guiTree.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					TreeItem stackDeviceTreeItem = stackDeviceTreeNode.getNodeTreeItem();
					if (stackDeviceTreeItem == null || stackDeviceTreeItem.isDisposed()) {
						return;
					}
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
								String moduleStatusIndicator = null;
								// Status values rank the cases: 0 gray spare part, 1 green
								// running, 2 yellow test mode, 3 red otherwise. A spare part stays
								// gray even with errors, and any module with an error or without
								// systemStatus is red.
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
								// Here moduleType is already a display name; the item stores the
								// id resolved from it.
								moduleTi.setText(al.bundle.getString("slot") + " " + slotId + " - " + moduleType);
								moduleTi.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);
								moduleTi.setData("moduleType", Integer.valueOf(Lmmp.resolveModuleId(moduleType)));
								break;
							}
							if (stackDeviceTreeNode.getDeviceObject() != null) {
								// worst module status of this rack unit
								int upperStatus = -1;
								// The highest "status" among the rack's slots wins, so red beats
								// yellow, which beats green, which beats gray. Example: slots at 1
								// and 2 give 2 and a yellow rack. Slots never updated by this
								// method have no "status" and are ignored; if none has one,
								// upperStatus stays -1 and the icons are not touched.
								for (TreeItem moduleTi : unitTi.getItems()) {
									if (moduleTi != null && !moduleTi.isDisposed() && moduleTi.getData("status") != null) {
										upperStatus = Math.max(upperStatus, ((Integer) moduleTi.getData("status")).intValue());
									}
								}
								if (upperStatus != -1) {
									String status_key = "device.png";
									if (upperStatus == 1) {
										status_key = "device_green.png";
									} else if (upperStatus == 2) {
										status_key = "device_yellow.png";
									} else if (upperStatus == 3) {
										status_key = "device_red.png";
									}
									// The node and device icons take the same value as the rack,
									// computed from this rack alone.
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
							// Only the first rack with the wanted id is handled, and the method
							// returns after the first node with the wanted id even when no rack
							// matched.
							return;
						}
						return;
					}
				}
			});
		}
	}

	/**
	 * Returns an SWT system color constant. Ring manager devices turn yellow: a UDP "M" frame
	 * where RIM1 and RIC1 are both "1", or RIM2 and RIC2 are both "1".
	 */
	private int getTreeItemBackground(DevicesLogicTree.TreeNode treeNode) {		
		int color = SWT.COLOR_WHITE;
		if (treeNode != null && treeNode.isDevice()){
			DeviceObject tmpDev = treeNode.getDeviceObject();
			if (tmpDev != null){			
				if (tmpDev.checkDeviceUdpDataFrame("M") && (
						(tmpDev.getUdpData("M", "RIM1").equals("1")) && (tmpDev.getUdpData("M", "RIC1").equals("1")) ||
						(tmpDev.getUdpData("M", "RIM2").equals("1")) && (tmpDev.getUdpData("M", "RIC2").equals("1"))))
				{
					color = SWT.COLOR_YELLOW;				
					
					DevicesLogicTree.TreeNode parentNode = treeNode.getParentTreeNode();
					
					// Inside a group named "Ring no N", a device is yellow only if it is the
					// manager for ring N. Example: RIN1 "3" with RIC1 "1" and RIN2 "5" with RIC2
					// "0" gives yellow in "Ring no 3" and white in "Ring no 5".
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
				
				else if (tmpDev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDev.checkDeviceUdpDataFrame("Y") && tmpDev.checkDeviceXmlDataFrame("ring_config")) 	{
					// XML switches are yellow when either ring is enabled and configured as
					// master. An exception from the ring getters, such as missing ring data, keeps
					// white.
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
	
	/**
	 * Returns an SWT system color constant. A confirmed global alarm grays the device out and
	 * takes precedence over the red ring states; groups are gray for no access and black
	 * otherwise.
	 */
	private int getTreeItemForeground(DevicesLogicTree.TreeNode treeNode) {
		int color = SWT.COLOR_BLACK;
		if (treeNode != null){
			if (treeNode.isDevice()){					
				DeviceObject tmpDev = treeNode.getDeviceObject();
				
				if (tmpDev != null){					
					if (tmpDev.isGlobalAlarmConfirmed()) {
						color = SWT.COLOR_GRAY;
					} else if (tmpDev.checkDeviceUdpDataFrame("M") && (tmpDev.getUdpData("M", "RIM1").equals("1") || tmpDev.getUdpData("M", "RIM2").equals("1"))
							&& !Switch.ringPortLinksChecker(tmpDev, tmpDev.getUdpData("M", "ARTNO"))) {
						// A UDP switch that manages a ring (RIM1 or RIM2 is "1") turns red when
						// Switch.ringPortLinksChecker reports false for the article number in
						// ARTNO.
						color = SWT.COLOR_RED;
					} 
					else if (tmpDev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDev.checkDeviceUdpDataFrame("Y") && tmpDev.checkDeviceXmlDataFrame("ring_config")) 	{
						// XML switches turn red when a ring is enabled and its global ring alarm
						// is "1"; missing ring data keeps black.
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
		// Builds an imageRegistry key from suffixes and returns the image for it, or null when the
		// key is not registered.
		Image icon = null;
		if (treeNode != null) {
			String imageKey = "";
			// A group counts as closed when it is collapsed or has no children. "_warning" means a
			// non-zero alarm counter, and "_gray" means no access.
			String closed = (treeNode.isExpanded() && treeNode.getChildNodesCount() != 0) ? "" : "_closed";
			String warning = (treeNode.alarmCounter != 0) ? "_warning" : "";
			String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
			if (!treeNode.isDevice()){
				// The default root (level 0, flag 0) never has a "_closed" form, and the alarm and
				// ring roots never have "_warning". Example: a collapsed ordinary group with
				// alarms gives "tree_group_closed_warning.gif"; an expanded one with children and
				// no alarms gives "tree_group.gif".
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
				// Device keys start from "device", plus "_stack" for stack devices (flag 4), and
				// the status picks the suffix. ringMaster is filled only in the ring error
				// branches, so the other statuses always build their key without "_rm".
				String stack = treeNode.getFlag(4) ? "_stack" : "";
				String ringMaster = "";
				imageKey = "device" + stack + ".gif";
				if (tmpDev != null){
					if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {					
						imageKey = "device" + stack + "_ok" + ringMaster + ".gif";
						// A UDP switch in STATUS_OK shows the ring error icon when a ring it
						// manages reports RS1 or RS2 "1"; any device does when its additional user
						// alarm status is 7. "_rm" is added when it is also the ring master.
						// Example: RIM1, RS1 and RIC1 all "1" give "device_ring_err_rm.gif".
						if ((tmpDev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && ((tmpDev.checkDeviceUdpDataFrame("M") && (tmpDev.getUdpData("M", "RIM1").equals("1") && tmpDev.getUdpData("M", "RS1").equals("1")) || (tmpDev.getUdpData("M", "RIM2").equals("1") && tmpDev.getUdpData("M", "RS2").equals("1"))))|| tmpDev.getDeviceAdditionalUserAlarmStatus() == 7) ) {	
							
							if (tmpDev.checkDeviceUdpDataFrame("M")) {
								ringMaster = (tmpDev.getUdpData("M", "RIM1").equals("1") && tmpDev.getUdpData("M", "RIC1").equals("1")) || (tmpDev.getUdpData("M", "RIM2").equals("1") && tmpDev.getUdpData("M", "RIC2").equals("1")) ? "_rm" : "";			    		  
							}
							imageKey = "device" + stack + "_ring_err" + ringMaster + ".gif";
						}
						else if (tmpDev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
							// XML switches need both ring frames. Being master adds "_rm", and an
							// enabled ring with its global alarm set, or additional user alarm
							// status 7, gives the ring error icon.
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
							
							// In an SBM release, a device whose isSmartDirector() is true gets
							// "remotecontrol2.png", replacing any ring icon.
							if (ReleaseInfo.getReleaseInfo().isSBM()) {
								boolean sd = tmpDev.isSmartDirector();
								if (sd) {
									imageKey = "remotecontrol2.png";
								}
							}
						} 
						else if (tmpDev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
							// For this switch type an enabled ring chooses between the red warning
							// and green OK icons by getRingStatus; with the ring off, the plain OK
							// key stays.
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
							// Three SNMP values are checked in fixed order, and the first one
							// equal to "2" picks the red, orange or yellow warning icon; if none
							// is "2", the green OK icon is used. The ring error icon is used only
							// when those three values are not all present and one of the listed
							// values is "2".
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
						// For a stack device in STATUS_OK, the whole-device status overrides every
						// key chosen above when it is 5, 7 or 3.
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
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED) {
						// Unauthorized devices use a ".png" key.
						imageKey = "device" + stack + "_okunauth.png";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_CHECKING) {					
						imageKey = "device" + stack + "_check" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) {
						imageKey = "device" + stack + "_download" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE) {
						imageKey = "device" + stack + "_upload" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_RESSETING) {
						imageKey = "device" + stack + "_reset" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
						imageKey = "device" + stack + "_bad" + ringMaster + ".gif";
						if (tmpDev.isGlobalAlarmConfirmed()) //acknowledged ->nur fuer bad sinnvoll
							imageKey = "device" + stack + "_acknowledged" + ringMaster + ".gif";
					} else if (tmpDev.getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS) { 
						imageKey = "device" + stack + ".gif";
					}
				}		
			}
			// Unregistered keys give null, which leaves the item without an icon.
			icon = imageRegistry.get(imageKey);
			return icon;
		} else 
			return null;
	}

    /**
     * Get TreeItem text
     *
     * @param treeNode TreeNode
     * @return TreeItem text string
     */
    private String getTreeItemText(DevicesLogicTree.TreeNode treeNode) {
        // Exceptions during formatting are logged and an empty string is returned, for example
        // when the displayTree setting is missing and equals is called on null.
        try {
            if (treeNode == null)
                return "";

            if (!treeNode.isDevice()) {
                int count = 0;
                int alarm = 0;
                // Group text is the name with "(alarms/devices)" appended, plus " [NO ACCESS]"
                // after the name for no-access groups. The two zeros passed in seed the counters,
                // and the result array holds the count first, then the alarms. Example: "Site A"
                // with 5 devices, 2 of them alarmed, reads "Site A (2/5)".
                int[] counters = treeNode.getChildDeviceNodesCount(count,
                        alarm);
                count = counters[0];
                alarm = counters[1];
                return (treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? treeNode
                        .getTreeNodeName() : treeNode.getTreeNodeName()
                        + " [NO ACCESS]")
                        + " ("
                        + alarm
                        + "/"
                        + count
                        + ")";
            }

            // Device text depends on the displayTree setting: "1" node name, "2" device name, "3"
            // node name and device name, "4" host name, "5" node name and host name, anything else
            // node name. Without a device object, every mode falls back to the node name.
            String displayMode = this.al.getApplicationConfigData()
                    .get("displayTree");
            if (displayMode.equals("3")) return treeNode.getDeviceObject() != null ? treeNode
                    .getTreeNodeName()
                    + " : "
                    + treeNode.getDeviceObject().getDeviceName() : treeNode
                    .getTreeNodeName();
            if (displayMode.equals("1")) return treeNode.getTreeNodeName();
            else if (displayMode.equals("2")) return treeNode.getDeviceObject() != null ? treeNode
                    .getDeviceObject().getDeviceName() : treeNode
                    .getTreeNodeName();
            else if (displayMode.equals("4")) return treeNode.getDeviceObject() != null ? treeNode
                    .getDeviceObject().getDeviceHostname() : treeNode
                    .getTreeNodeName();
            else if (displayMode.equals("5")) return treeNode.getDeviceObject() != null ? treeNode
                    .getTreeNodeName()
                    + " : "
                    + treeNode.getDeviceObject().getDeviceHostname() : treeNode
                    .getTreeNodeName();
            return treeNode.getTreeNodeName();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return "";
    }

    /**
     * Set {@link DevicesLogicTree} Tree data to GUI tree
     *
     * @param logicTree {@link DevicesLogicTree} Logic Tree
     */
    public void setTreeData(DevicesLogicTree logicTree) {
        // Installs the root node list as the tree's data and sets the root count on the UI thread;
        // the virtual tree then asks SetData for each root as it is shown. A null root list leaves
        // the tree unchanged.
        if (logicTree.getTreeRootNodesList() != null) {
            final DevicesLogicTree logicTreeF = logicTree;
            guiTree.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    guiTree.setData(logicTreeF.getTreeRootNodesList());
                    guiTree.setItemCount(logicTreeF.getTreeRootNodesList()
                            .size());
                }
            });
        }
    }

    /**
     * Add device to Tree GUI
     *
     * @param device {@link DeviceObject} device
     */
    public void addTreeDevice(DeviceObject device) {
        // Adds device under a group chosen from the selection: a selected group directly; for a
        // selected device, its parent group if that group has an item; otherwise the first root
        // when it is a group; otherwise a new "Device List" root group is created.
        TreeItem deviceTreeItemRoot = null;
        DevicesLogicTree.TreeNode parentDeviceNode = null;
        // if one node selected, try to add device into selected group
        if (guiTree.getSelectionCount() == 1)
            if (guiTree.getSelection()[0].getData("parentDeviceNode") == null
                    && guiTree.getSelection()[0].getData("node") != null
                    && !((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).isDevice()) {
                parentDeviceNode = (DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node");
                deviceTreeItemRoot = guiTree.getSelection()[0];
            } else if (guiTree.getSelection()[0].getData("parentDeviceNode") == null
                    && guiTree.getSelection()[0].getData("node") != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).isDevice()
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getParentTreeNode() != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getParentTreeNode()
                    .getNodeTreeItem() != null) {
                parentDeviceNode = ((DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node")).getParentTreeNode();
                deviceTreeItemRoot = ((DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node")).getParentTreeNode()
                        .getNodeTreeItem();
            }

        // try to add device as first root group parentDeviceNode
        if (parentDeviceNode == null
                && (DevicesList.getDevicesListInstance().getLogicTree()
                .getTreeRootNodesList() != null
                && DevicesList.getDevicesListInstance().getLogicTree()
                .getTreeRootNodesList().size() > 0 && !DevicesList
                .getDevicesListInstance().getLogicTree().getTreeRootNodesList()
                .get(0).isDevice())) {
            parentDeviceNode = DevicesList
                    .getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().get(0);
            deviceTreeItemRoot = parentDeviceNode.getNodeTreeItem();
        }

        // create and add device to new group
        else if (parentDeviceNode == null) {
            deviceTreeItemRoot = addTreeGroup("Device List");
            // The new root group's node is read back from its item. If addTreeGroup refused, both
            // stay null and the method ends below.
            parentDeviceNode = deviceTreeItemRoot != null ? (DevicesLogicTree.TreeNode) deviceTreeItemRoot
                    .getData("node") : null;
        }

        // check for rights on device
        if (al.nmpClientMode && parentDeviceNode != null
                && parentDeviceNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
            // In client mode the chosen group must be read-write; otherwise this warning is shown
            // and nothing is added.
            MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                    al.bundle.getString("info.txt1150"), "[NO ACCESS]");
            return;
        }

        // A null device, or a failed group creation, ends here silently.
        if (device == null || parentDeviceNode == null
                || deviceTreeItemRoot == null)
            return;

        // add node to the tree group
        DevicesLogicTree.TreeNode deviceTreeNode = parentDeviceNode
                .addChildNode(device.getDeviceAddress(), true);
        // The child node was named after the device address, which other code reads back as a host
        // name.
        if (deviceTreeNode != null) {
            // The device is told about its new node and the node gets the device, linking them
            // both ways.
            device.addTreeNode(deviceTreeNode);
            // The device item is created directly under the group item rather than through
            // SetData, so its keys are set by hand here.
            TreeItem deviceTreeItem = new TreeItem(deviceTreeItemRoot,
                    SWT.NONE);
            deviceTreeItem.setData("node", deviceTreeNode);
            deviceTreeItem.setData("alarmColor", false);
            deviceTreeNode.setNodeTreeItem(deviceTreeItem);
            deviceTreeNode.refreshNodeTreeItemLook(true);
            deviceTreeNode.setDeviceObject(device, true);

            // Other views are refreshed for the new device, and the statistics table shows the
            // group.
            GuiApplicationMain.getGuiApplicationMainInstance()
                    .updateCurrentTopologyManagerInterface();
            GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentDeviceNode, true);
        }
    }

    /**
     * Add group in Tree GUI
     *
     * @param groupName new group name
     */
    public TreeItem addTreeGroup(String groupName) {
        // Returns the new group's item, or null when the user lacks rights, the target is not
        // writable, or the first root has no item. Without edit rights in client mode, a warning
        // explains why.
        boolean doIt;
        if (al.nmpClientMode)
            doIt = ClientLoginManager.getInstance().getDeviceListEditRights()
                    && !DevicesList.getDevicesListInstance()
                    .isDeviceListLocked();
        else
            doIt = true;
        if (doIt) {
            TreeItem newGroupItem = null;
            DevicesLogicTree.TreeNode newGroupNode = null;
            // In client mode, a selected node that is not read-write blocks adding a group under
            // it.
            if (al.nmpClientMode
                    && guiTree.getSelectionCount() == 1
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node") != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
                // ok, so nothing to do for NoAccess groups!!!
                MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                        al.bundle.getString("info.txt1150"), "[NO ACCESS]");
                return newGroupItem;
            }
            // add group to existing tree structure
            else if (guiTree.getSelectionCount() == 1
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node") != null
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("parentDeviceNode") == null) {
                // With one real node selected, a group gets the new group as a child. A device
                // gets it as a sibling in its parent group, or as a new root when that parent has
                // no item. Stack sub-items, which have "parentDeviceNode", fall through to the
                // next case.
                if (!((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                        .getData("node")).isDevice()) {
                    newGroupItem = new TreeItem(guiTree.getSelection()[0],
                            SWT.NONE);
                    newGroupNode = ((DevicesLogicTree.TreeNode) guiTree
                            .getSelection()[0].getData("node")).addChildNode(
                            groupName, false);
                    setupTreeItem(newGroupItem, newGroupNode);
                } else {
                    DevicesLogicTree.TreeNode parentDeviceNode = ((DevicesLogicTree.TreeNode) guiTree
                            .getSelection()[0].getData("node"))
                            .getParentTreeNode();
                    if (parentDeviceNode != null
                            && parentDeviceNode.getNodeTreeItem() != null) {
                        newGroupItem = new TreeItem(
                                parentDeviceNode.getNodeTreeItem(), SWT.NONE);
                        newGroupNode = parentDeviceNode.addChildNode(groupName,
                                false);
                        setupTreeItem(newGroupItem, newGroupNode);
                    } else {
                        newGroupItem = new TreeItem(guiTree, SWT.NONE);
                        newGroupNode = DevicesList.getDevicesListInstance()
                                .getLogicTree().addTreeRootNode(groupName, false);
                        setupTreeItem(newGroupItem, newGroupNode);
                    }
                }
            }

            // add group as first Tree group
            else if (DevicesList.getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList() != null
                    && DevicesList.getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().size() > 0
                    && !DevicesList
                    .getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().get(0).isDevice()) {
                // Without a usable selection, the group goes under the first root when that root
                // is a group with an item; if it has no item, nothing is created and null is
                // returned.
                DevicesLogicTree.TreeNode parentGroupNode = DevicesList
                        .getDevicesListInstance().getLogicTree()
                        .getTreeRootNodesList().get(0);
                TreeItem parentTreeItem = parentGroupNode != null ? parentGroupNode
                        .getNodeTreeItem() : null;
                if (parentTreeItem != null) {
                    newGroupItem = new TreeItem(parentTreeItem, SWT.NONE);
                    newGroupNode = parentGroupNode.addChildNode(groupName,
                            false);
                    setupTreeItem(newGroupItem, newGroupNode);
                }
            } else { // add group as first group
                // With no group at the root, the new root is always named "Device List", marked
                // with flag 0 and expanded, whatever groupName says.
                newGroupItem = new TreeItem(guiTree, SWT.NONE);
                newGroupNode = DevicesList.getDevicesListInstance()
                        .getLogicTree().addTreeRootNode("Device List", false);
                newGroupNode.setFlag(0, true);
                newGroupNode.setExpanded(true);
                setupTreeItem(newGroupItem, newGroupNode);
            }

            if (newGroupItem != null) {
                // Scrolls the tree so the new group is visible.
                guiTree.showItem(newGroupItem);
                GuiApplicationMain.getGuiApplicationMainInstance()
                        .updateCurrentTopologyManagerInterface();
            }
            return newGroupItem;
        } else {
            String message = ClientLoginManager.getInstance()
                    .getDeviceListEditRights() ? al.bundle
                    .getString("info.txt1149") : al.bundle
                    .getString("info.txt1148");
            MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                    al.bundle.getString("info.txt1150"), message);
        }
        return null;
    }

    /**
     * Window to change Tree item description
     *
     * @param treeItem {@link org.eclipse.swt.widgets.TreeItem} TreeItem
     */
    public void changeTreeItemDescription(final TreeItem treeItem) {
        // Opens a modal rename dialog and blocks until it closes by running its own event loop; a
        // null item is ignored.
        if (treeItem == null)
            return;

        // create new Shell
        final Shell shell = new Shell(guiTree.getShell(), SWT.CLOSE | SWT.TITLE
                | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setText(al.bundle.getString("info.txt595"));
        // The dialog is placed 300 pixels left of the main shell's horizontal center and 20 pixels
        // below its top edge.
        shell.setLocation(guiTree.getShell().getLocation().x
                + guiTree.getShell().getSize().x / 2 - 300, guiTree.getShell()
                .getLocation().y + 20);
        shell.setImage(guiTree.getShell().getImage());

        shell.setLayout(new GridLayout());
        GridLayout shellGl = new GridLayout();
        shellGl.numColumns = 1;
        shellGl.makeColumnsEqualWidth = true;
        shellGl.marginHeight = 5;
        shellGl.marginWidth = 5;
        shellGl.horizontalSpacing = 5;
        shell.setLayout(shellGl);
        GridData shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;

        Group grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        GridLayout descGl = new GridLayout();
        descGl.numColumns = 2;
        descGl.makeColumnsEqualWidth = false;
        descGl.marginHeight = 5;
        descGl.marginWidth = 5;
        grp.setLayout(descGl);
        GridData descGd = new GridData();
        Label l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt595") + ":");
        l.setLayoutData(descGd);

        descGd = new GridData();
        descGd.widthHint = 200;
        final Text txtName = new Text(grp, SWT.BORDER);
        // Groups start with their stored name, which has no counter suffix; other items start with
        // their displayed text.
        txtName.setText(((treeItem.getData("node") != null && !((DevicesLogicTree.TreeNode) treeItem
                .getData("node")).isDevice()) ? ((DevicesLogicTree.TreeNode) treeItem
                .getData("node")).getTreeNodeName() : treeItem.getText()));
        txtName.setLayoutData(descGd);
	    txtName.selectAll();
	    // Names are limited to 250 characters.
	    txtName.setTextLimit(250);

        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        descGl = new GridLayout();
        descGl.numColumns = 2;
        descGl.makeColumnsEqualWidth = true;
        descGl.marginHeight = 5;
        descGl.marginWidth = 5;
        descGd = new GridData();
        descGd.grabExcessHorizontalSpace = true;
        descGd.horizontalAlignment = GridData.FILL;
        Button appBt = new Button(grp, SWT.PUSH);
        appBt.setText(al.bundle.getString("global.buttonApply"));
        appBt.addSelectionListener(new SelectionAdapter() {
            @Override
	        @SuppressWarnings("ConstantConditions")
            public void widgetSelected(SelectionEvent e) {
                boolean doIt;
                // Rights are checked again when Apply is pressed, since the lock may have changed
                // while the dialog was open.
                if (al.nmpClientMode)
                    doIt = ClientLoginManager.getInstance()
                            .getDeviceListEditRights()
                            && !DevicesList.getDevicesListInstance()
                            .isDeviceListLocked();
                else
                    doIt = true;
                if (doIt) {
                    // A name made only of spaces is ignored, because all spaces are removed before
                    // the empty test; other whitespace such as tabs counts as content. The name is
                    // stored as typed, including leading and trailing spaces.
                    if (!txtName.getText().replaceAll(" ", "").equals("")) {
                        ((DevicesLogicTree.TreeNode) treeItem.getData("node")).setTreeNodeName(txtName
		                        .getText());
                        // Restyling shows the new name together with the group's counters.
                        setTreeItemLook(treeItem);
                    }
                    shell.close();
                } else {
                    String message = ClientLoginManager.getInstance()
                            .getDeviceListEditRights() ? al.bundle
                            .getString("info.txt1149") : al.bundle
                            .getString("info.txt1148");
                    MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle
		                    .getString("info.txt1150"), message);
                    shell.close();
                }
            }
        });
        appBt.setLayoutData(descGd);
        descGd = new GridData();
        descGd.grabExcessHorizontalSpace = true;
        descGd.horizontalAlignment = GridData.FILL;
        Button closeBt = new Button(grp, SWT.PUSH);
        closeBt.setText(al.bundle.getString("global.buttonClose"));
        closeBt.addSelectionListener(new SelectionAdapter() {
            @Override
	        public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        closeBt.setLayoutData(descGd);
        grp.setLayout(descGl);

        shell.pack();
        // Apply is the default button, so Enter applies the name.
        shell.setDefaultButton(appBt);
        shell.open();
        // The nested event loop keeps the caller waiting until the dialog is disposed.
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch())
                shell.getDisplay().sleep();
        }
    }

    /**
     * Add imported items to Tree GUI
     *
     * @param importedTreeNode tree node holding the imported devices
     */
    public void addImportedItems(DevicesLogicTree.TreeNode importedTreeNode) {
        // Shows an imported node, reusing its existing item or creating a root item for it. The
        // item's children are replaced with the node's child list, and expansion follows the node,
        // or opens when the item has no node.
        if (importedTreeNode == null)
            return;

        final DevicesLogicTree.TreeNode importedTreeNodeF = importedTreeNode;
        guiTree.getDisplay().syncExec(new Runnable() {
            @Override
	        public void run() {
                TreeItem newGroupItem = null;

                if (importedTreeNodeF.getNodeTreeItem() != null
                        && !importedTreeNodeF.getNodeTreeItem().isDisposed())
                    newGroupItem = importedTreeNodeF.getNodeTreeItem();
                else {
                    newGroupItem = new TreeItem(guiTree, SWT.NONE);
                    setupTreeItem(newGroupItem, importedTreeNodeF);
                }

                // removeAll before setting the list and count makes SWT refill the children on
                // demand.
                newGroupItem.removeAll();
                newGroupItem.setData(importedTreeNodeF.getChildNodes());
                newGroupItem.setItemCount(importedTreeNodeF
                        .getChildNodesCount());
                newGroupItem.setExpanded(newGroupItem.getData("node") != null ? ((DevicesLogicTree.TreeNode) newGroupItem
		                .getData("node")).isExpanded() : true);

                GuiApplicationMain.getGuiApplicationMainInstance()
                        .updateCurrentTopologyManagerInterface();
                // The statistics table is refreshed with null.
                GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(null, true);
            }
        });
    }

    /**
     * Add automatically registered device to Tree GUI
     *
     * @param autoRegisteredDeviceNode tree node of the auto-registered device
     */
    public void addAutoRegisteredDeviceToTree(
            DevicesLogicTree.TreeNode autoRegisteredDeviceNode) {
        // Adds an item for an automatically registered device node under its parent group; the
        // group first gets a root item if it has none.
        if (autoRegisteredDeviceNode == null)
            return;

        final DevicesLogicTree.TreeNode autoRegisteredDeviceNodeF = autoRegisteredDeviceNode;
        guiTree.getDisplay().syncExec(new Runnable() {
            @Override
	        public void run() {
                // The device node must have a parent group, whose item is looked up or created.
                DevicesLogicTree.TreeNode autoRegisteredGroupNode = autoRegisteredDeviceNodeF
                        .getParentTreeNode();

                TreeItem autoRegisteredGroupTreeItem = autoRegisteredGroupNode
                        .getNodeTreeItem();
                if (autoRegisteredGroupTreeItem == null
                        || autoRegisteredGroupTreeItem.isDisposed()) {
                    autoRegisteredGroupTreeItem = new TreeItem(guiTree,
                            SWT.NONE);
                    setupTreeItem(autoRegisteredGroupTreeItem,
                            autoRegisteredGroupNode);
                }

                TreeItem autoRegisteredDeviceTreeItem = new TreeItem(
                        autoRegisteredGroupTreeItem, SWT.NONE);
                setupTreeItem(autoRegisteredDeviceTreeItem,
                        autoRegisteredDeviceNodeF);

                // After the explicit device item is added, the group's child list and count are
                // reset from the node, so the virtual tree matches the node's children.
                autoRegisteredGroupTreeItem.setData(autoRegisteredGroupNode
                        .getChildNodes());
                autoRegisteredGroupTreeItem.setItemCount(autoRegisteredGroupNode
                        .getChildNodes().size());
                autoRegisteredGroupTreeItem.setExpanded(autoRegisteredGroupNode
                        .isExpanded());

                // Updates the group's counter text.
                autoRegisteredGroupNode.refreshNodeTreeItemCounter(false);

                // The statistics table is refreshed only when the group itself, or one of its
                // direct children, is the single selected item.
                TreeItem[] selection = guiTree.getSelection();
                if (selection.length == 1
                        && (selection[0].equals(autoRegisteredGroupTreeItem) || (selection[0]
                        .getParentItem() != null && selection[0]
                        .getParentItem().equals(autoRegisteredGroupTreeItem))))
                    GuiApplicationMain.getGuiApplicationMainInstance()
                            .fillStatsTable(autoRegisteredGroupNode, true);

            }
        });
    }

  /**
   * Deletes the nodes behind the given items, clears their map elements and removes the items.
   * deleteCopies removes every copy of each device; otherwise only the given entry goes. With a
   * single item, selectParent selects its parent group afterwards and refreshes the views.
   */
  public void deleteTreeItems(TreeItem[] toDelete, boolean deleteCopies, boolean selectParent) {
    if (toDelete != null && toDelete.length > 0) {
      DevicesLogicTree.TreeNode parentNode = null;

      // The parent group is taken before deletion, because the item and its parent link are gone
      // afterwards.
      if (selectParent && toDelete.length == 1) {
        if (toDelete[0] != null && !toDelete[0].isDisposed() && toDelete[0].getData("parentDeviceNode") == null) {
          TreeItem parenItem = toDelete[0].getParentItem();
          
          parentNode = (parenItem != null) ? ((DevicesLogicTree.TreeNode) parenItem.getData("node")) : null;
        }
      }

      for (int i = 0; i < toDelete.length; i++) {
        // Null items, disposed items and sub-items (with "parentDeviceNode") are skipped.
        if (toDelete[i] == null || toDelete[i].isDisposed() || toDelete[i].getData("parentDeviceNode") != null) {
          continue;
        }

        if (toDelete[i].getData("node") == null) {
          // Reading the text of a virtual item makes SWT fill it through SetData, which sets
          // "node" before it is read below.
          toDelete[i].getText();
        }

        DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) toDelete[i].getData("node");

        if (treeNode != null) {
          // Check access mode (read only or read write)
          if (al.nmpClientMode && treeNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
            // In client mode, nodes that are not read-write are skipped silently.
            continue;
          }

          if (treeNode.isDevice() && treeNode.getDeviceObject() != null) {
            // Select deletion mode (all copies or this node only)
            int repl = (deleteCopies) ? 0x40 : 0x80;

            // Check if we must delete all copies
            if (repl == 0x40) {
              // Every copy of the device is handled in turn. The loop always works on index 0 and
              // runs once per original element, so it relies on each deleteTreeNode call removing
              // that copy from the list.
              ArrayList<Object> copies = treeNode.getDeviceObject().getAllNodeCopies();

              if (copies != null) {
                // Loop through all copies and delete them
                int size = copies.size();

                for (int x = 0; x < size; x++) {
                  TreeItem tmp = ((DevicesLogicTree.TreeNode) copies.get(0)).getNodeTreeItem();

                  if (tmp != null && !tmp.isDisposed()) {
                    tmp.dispose();
                  } else if (tmp == null) {
                    // A copy that never got an item in the virtual tree has nothing to dispose, so
                    // its parent item's count is lowered by one instead; otherwise SWT would later
                    // ask SetData for an index that no longer exists.
                    DevicesLogicTree.TreeNode parentTreeNode = ((DevicesLogicTree.TreeNode) copies.get(0)).getParentTreeNode();

                    // No tree item exists for this copy, so decrease the item count of its parent
                    if (parentTreeNode != null) {
                      if (parentTreeNode.getNodeTreeItem() != null) {
                        parentTreeNode.getNodeTreeItem().setItemCount(parentTreeNode.getNodeTreeItem().getItemCount() - 1);
                      }
                    }
                  }

                  // Check if topology map is enabled
                  if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                    // Check if we must delete stack units from map
                    if (((DevicesLogicTree.TreeNode) copies.get(0)).isDevice() && ((DevicesLogicTree.TreeNode) copies.get(0)).getFlag(0x4) && ((DevicesLogicTree.TreeNode) copies.get(0)).getDeviceObject() != null && !((DevicesLogicTree.TreeNode) copies.get(0)).getDeviceObject().checkDeviceUdpDataFrame("Y")) {
                      // A stack device without a "Y" frame has its stack units on the map rather
                      // than itself, so each unit's element is removed; any other node has its own
                      // element removed. Only elements whose map composite is still alive are
                      // deleted.
                      ArrayList<DevicesLogicTree.TreeNode> stackNodes = ((DevicesLogicTree.TreeNode) copies.get(0)).getChildNodes();

                      // We must delete all stack units from the topology map
                      if (stackNodes != null) {
                        // Loop through all stack devices
                        for (int y = 0; y < stackNodes.size(); y++) {
                          DevicesLogicTree.TreeNode stackedNodeNode = stackNodes.get(y);

                          if (stackedNodeNode.isStackNodeDevice()) {
                            // Get stack units
                            ArrayList<DevicesLogicTree.TreeNode> stackUnits = stackedNodeNode.getChildNodes();

                            if (stackUnits != null) {
                              for (int z = 0; z < stackUnits.size(); z++) {
                                DevicesLogicTree.TreeNode stackedUnitNode = stackUnits.get(z);

                                // Check if this is a stack unit node
                                if (stackedUnitNode.isStackUnitDevice()) {
                                  // Delete stack unit from map
                                  if (stackedUnitNode.getMapElementLocation() != null) {
                                    // Make sure that this node has not been deleted in the meantime
                                    if (stackedUnitNode.getMapComposite() != null && !stackedUnitNode.getMapComposite().isDisposed()) {
                                      // Delete stack unit from map
                                      GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, false);
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    } else {
                      // Only need to delete the map element
                      if (((DevicesLogicTree.TreeNode) copies.get(0)).getMapComposite() != null && !((DevicesLogicTree.TreeNode) copies.get(0)).getMapComposite().isDisposed()) {
                        // Delete map element
                        GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement((DevicesLogicTree.TreeNode) copies.get(0), false);
                      }
                    }
                  }

                  ((DevicesLogicTree.TreeNode) copies.get(0)).deleteTreeNode();
                }
              }
            } else {
              // Check if topology map is enabled
              if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                // Check if we must delete stack units from map
                if (treeNode.isDevice() && treeNode.getFlag(0x4) && treeNode.getDeviceObject() != null && !treeNode.getDeviceObject().checkDeviceUdpDataFrame("Y")) {
                  ArrayList<DevicesLogicTree.TreeNode> stackNodes = treeNode.getChildNodes();

                  // We must delete all stack units from the topology map
                  if (stackNodes != null) {
                    // Loop through all stack devices
                    for (int x = 0; x < stackNodes.size(); x++) {
                      DevicesLogicTree.TreeNode stackedNodeNode = stackNodes.get(x);

                      if (stackedNodeNode.isStackNodeDevice()) {
                        // Get stack units
                        ArrayList<DevicesLogicTree.TreeNode> stackUnits = stackedNodeNode.getChildNodes();

                        if (stackUnits != null) {
                          for (int y = 0; y < stackUnits.size(); y++) {
                            DevicesLogicTree.TreeNode stackedUnitNode = stackUnits.get(y);

                            // Check if this is a stack unit node
                            if (stackedUnitNode.isStackUnitDevice()) {
                              // Delete stack unit from map
                              if (stackedUnitNode.getMapElementLocation() != null) {
                                // Make sure that this node has not been deleted in the meantime
                                if (stackedUnitNode.getMapComposite() != null && !stackedUnitNode.getMapComposite().isDisposed()) {
                                  // Delete stack unit from map
                                  GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, false);
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                } else {
                  // Only need to delete the map element
                  if (treeNode.getMapComposite() != null && !treeNode.getMapComposite().isDisposed()) {
                    // Delete map element
                    GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, false);
                  }
                }
              }

              // For a single entry, the node is removed from the logic tree before its item is
              // disposed.
              treeNode.deleteTreeNode();
              toDelete[i].dispose();
            }
          } else {
            boolean operationPossible = true;

            if (al.nmpClientMode) {
              // In client mode the tree is walked first, and a group with hidden subgroups cannot
              // be deleted; a message says so.
              DevicesList.getDevicesListInstance().getLogicTree().walkDevicesTree();

              // Check if this group may be deleted (cannot delete groups with
              // hidden subgroups)
              operationPossible = !treeNode.hasHiddenGroups();
            }

            if (operationPossible) {
              ArrayList<DevicesLogicTree.TreeNode> devices = new ArrayList<DevicesLogicTree.TreeNode>();

              treeNode.getChildDeviceNodesList(devices);

              // Delete topology map element of this group
              if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                // Only need to delete the map element
                if (treeNode.getMapComposite() != null && !treeNode.getMapComposite().isDisposed()) {
                  // Delete map element
                  GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, false);
                }
              }

              // Deleting a group removes its subtree; its own map element is removed first when
              // present.
              treeNode.deleteTreeNode();
              toDelete[i].dispose();
            } else {
              MsgBox.displayBox(guiTree.getShell(), 0x28, "NMP Client", "This group contians hidden sub-groups and can not be deleted.");
            }
          }
        } else {
          // An item without a node has nothing to delete in the logic tree and is only disposed.
          toDelete[i].dispose();
        }
      }

      // Check if we deleted all tree items, and then create default root group
      TreeItem[] items = guiTree.getItems();

      // The list must always keep a default root group (flag 0). When every item is gone, or no
      // root item carries flag 0, a new expanded "Device List" root is created at index 0 and
      // added to the logic tree.
      if (items == null || items.length == 0) {
        // Create default root group
        TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE, 0);
        DevicesLogicTree.TreeNode newGroupNode = DevicesList.getDevicesListInstance().getLogicTree().new TreeNode(null, "Device List", false);

        newGroupNode.setFlag(0, true);

        // Expand root group
        newGroupNode.setExpanded(true);

        // Add tree node as root node
        DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode(newGroupNode);

        setupTreeItem(newGroupItem, newGroupNode);
      } else {
        // Make sure we have a valid default root group
        boolean test = false;

        for (TreeItem treeItem : items) {
          if (treeItem.getData("node") != null && ((DevicesLogicTree.TreeNode) treeItem.getData("node")).getFlag(0x0)) {
            test = true;
            break;
          }
        }

        // If test is still false, then create a new default root node
        if (!test) {
          // Create default root group
          TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE, 0);
          DevicesLogicTree.TreeNode newGroupNode = DevicesList.getDevicesListInstance().getLogicTree().new TreeNode(null, "Device List", false);

          newGroupNode.setFlag(0, true);

          // Expand root group
          newGroupNode.setExpanded(true);

          // Add tree node as root node
          DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode(newGroupNode);

          setupTreeItem(newGroupItem, newGroupNode);
        }
      }

      // Check if we must select the parent tree item
      if (selectParent) {
        // The parent group is selected if one was found, and the views are refreshed with it; when
        // several items were deleted, parentNode is null.
        if (parentNode != null) {
          // Select the parent tree node
          selectTreeNode(parentNode);
        }

        // Update the currently selected topology manager
        GuiApplicationMain.getGuiApplicationMainInstance().updateCurrentTopologyManagerInterface();

        // Update treenode statistics view
        GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentNode, true);
      }
    }
  }

  /**
   * A null or disposed argument rebuilds the whole tree on the UI thread: all items are removed,
   * the root list is installed again, root expansion is restored and the top item is selected. A
   * live group item only gets its children rebuilt, without syncExec, so that case must be called
   * on the UI thread.
   */
  public void refreshTree(TreeItem groupItem) {
    if (groupItem == null || groupItem.isDisposed()) {
      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          guiTree.removeAll();
          setTreeData(DevicesList.getDevicesListInstance().getLogicTree());
          expandRootItems();

          try {
            guiTree.select(guiTree.getTopItem());
            // Selection listeners react as if the user had picked the top
            // item. Exceptions here are swallowed, e.g. select with a null top item on an empty
            // tree; the rebuild above has already happened.
            guiTree.notifyListeners(SWT.Selection, null);
          } catch (Exception e) {
          }
        }
      });
    } else if (groupItem.getData("node") != null) {
      // Removing the children and setting the node's list and count makes SWT request them again
      // through SetData, in the node's current order.
      groupItem.removeAll();
      groupItem.setData(((DevicesLogicTree.TreeNode) groupItem.getData("node")).getChildNodes());
      groupItem.setItemCount(((DevicesLogicTree.TreeNode) groupItem.getData("node")).getChildNodesCount());
      groupItem.setExpanded(((DevicesLogicTree.TreeNode) groupItem.getData("node")).isExpanded());
    }
  }

  public void refreshParentGroup(final TreeItem ti) {
    // Refreshes the counter text and children of the item's parent group on the UI thread; the
    // item itself is not restyled.
    if (guiTree != null && !guiTree.isDisposed() && ti != null && !ti.isDisposed()) {
      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          if (ti != null && !ti.isDisposed()) {
            if (ti.getParentItem() != null && !ti.getParentItem().isDisposed()) {
              if (ti.getParentItem().getData("node") != null) {
                ti.getParentItem().setText(getTreeItemText(((DevicesLogicTree.TreeNode) ti.getParentItem().getData("node"))));
                refreshTree(ti.getParentItem());
              }
            }
          }
        }
      });
    }
  }

  /**
   * The logic tree builds or updates the ring group. If the group has no live item, a root item is
   * created for it; otherwise its children are rebuilt.
   */
  private void groupRingDevices() {
    // Generate ring list
    DevicesLogicTree.TreeNode ringNode = DevicesList.getDevicesListInstance().getLogicTree().groupRingDevices();

    if (ringNode != null) {
      if (ringNode.getNodeTreeItem() == null || ringNode.getNodeTreeItem().isDisposed()) {
        // Create tree item for group
        TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE);

        newGroupItem.setData(ringNode.getChildNodes());
        newGroupItem.setItemCount(ringNode.getChildNodesCount());

        setupTreeItem(newGroupItem, ringNode);
      } else {
        refreshTree(ringNode.getNodeTreeItem());
      }

      GuiApplicationMain.getGuiApplicationMainInstance().updateCurrentTopologyManagerInterface();

      GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(ringNode, true);
    }
  }

  private void groupNotAvailableDevices() {
    // The grouping runs on a new thread so the UI does not wait for it, and only the item work is
    // passed back to the UI thread with syncExec. If the tree is disposed by then, nothing is
    // shown.
    Thread groupNotAvailableThread = new Thread(new Runnable() {
      public void run() {
        // Generate not available list
        final DevicesLogicTree.TreeNode alarmListNode = DevicesList.getDevicesListInstance().getLogicTree().groupNotAvailableDevices();

        if (alarmListNode != null && guiTree != null && !guiTree.isDisposed()) {
          guiTree.getDisplay().syncExec(new Runnable() {
            public void run() {
              if (alarmListNode.getNodeTreeItem() == null || alarmListNode.getNodeTreeItem().isDisposed()) {
                // Create tree item for group
                TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE);

                newGroupItem.setData(alarmListNode.getChildNodes());
                newGroupItem.setItemCount(alarmListNode.getChildNodesCount());

                setupTreeItem(newGroupItem, alarmListNode);
              } else {
                refreshTree(alarmListNode.getNodeTreeItem());
              }

              GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(alarmListNode, true);
            }
          });
        }
      }
    });

    groupNotAvailableThread.start();
  }

  /**
   * Active only in the professional variant with the autoAlarmList setting "1". The alarm group
   * item is created as a root when missing; the logic tree then adds the device, a new item is
   * added for it, and the group's children are rebuilt.
   */
  public void addToAlarmList(DeviceObject device) {
    if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() && al.getApplicationConfigData().get("autoAlarmList").equals("1")) {
      // Get alarm list node
      final DevicesLogicTree.TreeNode alarmListNode = DevicesList.getDevicesListInstance().getLogicTree().getAlarmListNode();

      if (alarmListNode != null && guiTree != null && !guiTree.isDisposed()) {
        guiTree.getDisplay().syncExec(new Runnable() {
          public void run() {
            if (guiTree != null && !guiTree.isDisposed()) {
              // Check if alarm list group already exists
              TreeItem alarmGroupItem = alarmListNode.getNodeTreeItem();

              // Create new tree item
              if (guiTree != null && !guiTree.isDisposed() && (alarmGroupItem == null || alarmGroupItem.isDisposed())) {
                // Create tree item for group
                alarmGroupItem = new TreeItem(guiTree, SWT.NONE);

                alarmGroupItem.setData(alarmListNode.getChildNodes());
                alarmGroupItem.setItemCount(alarmListNode.getChildNodesCount());

                setupTreeItem(alarmGroupItem, alarmListNode);
              }

              // Generate alarm list tree node
              final DevicesLogicTree.TreeNode alarmItemNode = DevicesList.getDevicesListInstance().getLogicTree().addToAlarmList(device);

              // addToAlarmList ran on the UI thread, inside the syncExec runnable. A null result
              // adds no item.
              if (alarmItemNode != null && alarmGroupItem != null && !alarmGroupItem.isDisposed()) {
                // Create new alarm list item
                TreeItem newAlarmItem = new TreeItem(alarmGroupItem, SWT.NONE);

                setupTreeItem(newAlarmItem, alarmItemNode);

                refreshTree(alarmListNode.getNodeTreeItem());
              }
            }
          }
        });
      }
    }
  }

  public void removeFromAlarmList(DeviceObject device) {
    // Also requires the autoRemoveAlarmList setting "1"; the group's children and counter text are
    // then refreshed.
    if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() && al.getApplicationConfigData().get("autoAlarmList").equals("1") && al.getApplicationConfigData().get("autoRemoveAlarmList").equals("1")) {
      // Remove from alarm list
      final DevicesLogicTree.TreeNode alarmList = DevicesList.getDevicesListInstance().getLogicTree().removeFromAlarmList(device);

      if (alarmList != null && alarmList.getNodeTreeItem() != null) {
        if (guiTree != null && !guiTree.isDisposed()) {
          guiTree.getDisplay().syncExec(new Runnable() {
            public void run() {
              if (guiTree != null && !guiTree.isDisposed() && alarmList.getNodeTreeItem() != null && !alarmList.getNodeTreeItem().isDisposed()) {
                refreshTree(alarmList.getNodeTreeItem());
                setTreeItemAlarmCounter(alarmList.getNodeTreeItem());
              }
            }
          });
        }
      }
    }
  }

  /**
   * Adds device to the RMA group, under a range subgroup when rangeAlias names an existing one.
   * The range node is looked up before addToRmaList runs, so a range created by that call is not
   * found here and the item goes directly under the RMA group.
   */
  public void addToRmaList(final String rangeAlias, DeviceObject device) {
    // Get rma list node
    final DevicesLogicTree.TreeNode rmaListNode = DevicesList.getDevicesListInstance().getLogicTree().getRmaListNode();

    if (rmaListNode != null && guiTree != null && !guiTree.isDisposed()) {
      // Get rma range node
      final DevicesLogicTree.TreeNode rmaRangeNode = (rangeAlias != null) ? DevicesList.getDevicesListInstance().getLogicTree().getRmaRangeNode(rangeAlias) : null;

      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          // Check if rma list group already exists
          TreeItem rmaGroupItem = rmaListNode.getNodeTreeItem();

          // Create new tree item
          if (rmaGroupItem == null || rmaGroupItem.isDisposed()) {
            // Create tree item for group
            rmaGroupItem = new TreeItem(guiTree, SWT.NONE);

            rmaGroupItem.setData(rmaListNode.getChildNodes());
            rmaGroupItem.setItemCount(rmaListNode.getChildNodesCount());

            setupTreeItem(rmaGroupItem, rmaListNode);
          }

          // Generate rma list tree node
          final DevicesLogicTree.TreeNode rmaItemNode = DevicesList.getDevicesListInstance().getLogicTree().addToRmaList(rangeAlias, device);

          if (rmaItemNode != null && rmaGroupItem != null) {
            // Create new range node (if applicable)
            TreeItem rmaRangeItem = null;

            if (rmaRangeNode != null && rmaGroupItem != null) {
              // Check if rma range item already exists
              rmaRangeItem = rmaRangeNode.getNodeTreeItem();

              if (rmaRangeItem == null || rmaRangeItem.isDisposed()) {
                // Create tree item for range
                rmaRangeItem = new TreeItem(rmaGroupItem, SWT.NONE);

                rmaRangeItem.setData(rmaRangeNode.getChildNodes());
                rmaRangeItem.setItemCount(rmaRangeNode.getChildNodesCount());

                setupTreeItem(rmaRangeItem, rmaRangeNode);
              }
            }

            // Create new rma list item
            TreeItem parentItem = ((rmaRangeItem == null) ? rmaGroupItem : rmaRangeItem);

            TreeItem newRmaItem = new TreeItem(parentItem, SWT.NONE);

            setupTreeItem(newRmaItem, rmaItemNode);

            // Rebuilding the group brings its item list back in line with the node list.
            refreshTree(rmaGroupItem);
          }
        }
      });
    }
  }

  /**
   * The previous font is disposed before the new one is made, since each Font holds native
   * resources.
   */
  public void setTreeFont() {
    // Dispose tree font (if necessary)
    if (treeFont != null && !treeFont.isDisposed()) {
      treeFont.dispose();
    }

    int style = 0;

    // treeFontStyle "Reg", "Bold", "Ital" or "BoldItal" maps to the SWT style; any other value
    // leaves 0, the same as SWT.NORMAL. The size must be an integer string, or Integer.parseInt
    // throws. Example: name "Arial", size "9" and "BoldItal" give a 9-point bold italic font.
    if (al.getApplicationConfigData().get("treeFontStyle").equals("Reg")) {
      style = SWT.NORMAL;
    } else if (al.getApplicationConfigData().get("treeFontStyle").equals("Bold")) {
      style = SWT.BOLD;
    } else if (al.getApplicationConfigData().get("treeFontStyle").equals("Ital")) {
      style = SWT.ITALIC;
    } else if (al.getApplicationConfigData().get("treeFontStyle").equals("BoldItal")) {
      style = SWT.BOLD | SWT.ITALIC;
    }

    // Set tree font
    treeFont = new Font(GuiDisplay.getDisplayInstance(), al.getApplicationConfigData().get("treeFontName"), Integer.parseInt(al.getApplicationConfigData().get("treeFontSize")), style);

    guiTree.setFont(treeFont);
  }

  public void updateTreeItemsText() {
    if (guiTree != null) {
      // Walks every existing item recursively and restyles the device items; groups keep their
      // current look.
      updateItems(guiTree.getItems());
    }
  }

  private void updateItems(TreeItem[] items) {
    if (items.length == 0) {
      return;
    }

    for (int i = 0; i < items.length; i++) {
      if (items[i].getData("node") != null && ((DevicesLogicTree.TreeNode) items[i].getData("node")).isDevice()) {
        setTreeItemLook(items[i]);
      }

      // The recursion goes one level per tree depth, and the empty-array check ends it at leaves.
      updateItems(items[i].getItems());
    }
  }

  public int getTreeItemSelectionCount() {
    return (guiTree.getSelectionCount());
  }

	/**
	 * Returns the nodes of the selected tree items. Devices are returned if devices are allowed, groups if groups are allowed. A selected
	 * device yields its parent group if only groups are allowed.
	 * 
	 * @return the selected nodes
	 */
	public ArrayList<DevicesLogicTree.TreeNode> getSelectedNodes(boolean groups, boolean devices) {
		// Maps each selected item to a node, with a sub-item counting as its owning device through
		// "parentDeviceNode". Devices are kept when devices is true and groups when groups is
		// true; a device is replaced by its parent group only when groups is true and devices
		// false. Duplicates are dropped. Example: (false, true) with group G and device D selected
		// gives [D]; (true, false) with D in G gives [G].
		ArrayList<DevicesLogicTree.TreeNode> selectedNodes = new ArrayList<DevicesLogicTree.TreeNode>();

		TreeItem[] selected = guiTree.getSelection();
		for (int i = 0; i < selected.length; i++) {

			if ((selected[i] != null && !selected[i].isDisposed()) && selected[i].getData("node") == null) {
				// Reading the text makes SWT fill a virtual item through SetData, so "node" is set
				// before it is read.
				selected[i].getText();
			}

			if (selected[i] != null && !selected[i].isDisposed()) {
				if (selected[i].getData("node") != null || selected[i].getData("parentDeviceNode") != null) {

					DevicesLogicTree.TreeNode selectedNode = selected[i].getData("parentDeviceNode") != null ? (DevicesLogicTree.TreeNode) selected[i]
							.getData("parentDeviceNode") : selected[i].getData("node") != null ? (DevicesLogicTree.TreeNode) selected[i]
							.getData("node") : null;

					// A device -> return if devices allowed
					if (selectedNode != null && selectedNode.isDevice() && devices) {
						if (!selectedNodes.contains(selectedNode)) {
							selectedNodes.add(selectedNode);
						}
						// A group -> return if group allowed
					} else if (selectedNode != null && !selectedNode.isDevice() && groups) {
						if (!selectedNodes.contains(selectedNode)) {
							selectedNodes.add(selectedNode);
						}
						// A device -> return its parent group if only groups allowed
					} else if (selectedNode != null && selectedNode.isDevice() && groups && selectedNode.getParentTreeNode() != null
							&& !selectedNodes.contains(selectedNode.getParentTreeNode())) {
						selectedNodes.add(selectedNode.getParentTreeNode());
					}
				}
			}
		}

		return selectedNodes;
	}

	public Tree getGuiTree() {
		return guiTree;
	}

	/**
	 * @return The image registered under the given key, or null
	 */
	public Image getTreeImage(String key) {
		// Returns null before initImages has run, or for an unknown key.
		if (imageRegistry != null) {
			return imageRegistry.get(key);
		}
		return null;
	}

	/**
	 * Selects the top tree item of the tree and notifies the selection listeners.
	 */
	public void selectTreeTopNode() {
		guiTree.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Exceptions are swallowed, for example when the tree is empty and there is no top
				// item to select.
				try {
					guiTree.deselectAll();
					guiTree.select(guiTree.getTopItem());
					guiTree.notifyListeners(SWT.Selection, null);

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Selects and makes a device tree node visible if it belongs to the current tree.
	 * 
	 * @param deviceToSelect
	 */
	public void selectTreeNode(DeviceObject deviceToSelect) {

		// In client mode, a device whose tree node is hidden is not selected; the selection is
		// cleared instead. Otherwise the first copy of the device that has a live item is selected
		// and shown.
		if (deviceToSelect != null && (!al.nmpClientMode || (al.nmpClientMode && deviceToSelect.isDeviceTreeNodeVisible()))) {

			// The visible tree item of the device
			TreeItem selection = null;

			ArrayList<Object> deviceToSelectTreeNodes = deviceToSelect.getAllNodeCopies();
			for (int i = 0; i < deviceToSelectTreeNodes.size(); i++) {

				if (deviceToSelectTreeNodes.get(i) != null
						&& ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem() != null
						&& !((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem().isDisposed()) {
					selection = ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem();
					break;
				}
			}

			// Did not find the given tree node. Expand the tree to find it
			if (selection == null) {

				// The current tree item node
				TreeNode treeNode = (TreeNode) deviceToSelect.getTreeNode();

				// If no copy has an item yet, the primary node is revealed level by level. The
				// chain holds the node and its ancestors without items, up to but not including
				// the first ancestor that has one; each level is then found by scanning its
				// parent's children. Example: device D in A/B where only A has an item gives the
				// chain [B, D], with B found among A's children.
				if (treeNode != null) {
					// Build an array containing the current device all its parents down to the first available parent for selection
					// Starting from the furthest parent to the existing device node
					ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();
					TreeNode parentNode = treeNode.getParentTreeNode();

					nodesChain.add(0, treeNode);
					if (parentNode != null) {
						while (parentNode != null && parentNode.getNodeTreeItem() == null) {
							nodesChain.add(0, parentNode);
							parentNode = parentNode.getParentTreeNode();
						}
					}

					for (int i = 0; i < nodesChain.size(); i++) {

						if (nodesChain.get(i).getNodeTreeItem() != null && !nodesChain.get(i).getNodeTreeItem().isDisposed()) {

							// setTopItem scrolls the found level into view before it is selected
							// and expanded, and update forces any pending paint at once.
							guiTree.deselectAll();
							guiTree.setTopItem(nodesChain.get(i).getNodeTreeItem());
							guiTree.select(nodesChain.get(i).getNodeTreeItem());
							nodesChain.get(i).getNodeTreeItem().setExpanded(true);
							guiTree.update();

						} else {
							// Scroll down through the parent's items until the node is reached
							scrollToSelectedDevice(nodesChain.get(i));
						}
					}

					guiTree.notifyListeners(SWT.Selection, null);

				}
			} else {
				guiTree.deselectAll();
				guiTree.select(selection);
				guiTree.notifyListeners(SWT.Selection, null);
				guiTree.showItem(selection);
			}

		} else if (al.nmpClientMode && !deviceToSelect.isDeviceTreeNodeVisible()) {
			// Reached in client mode when the device's node is hidden.
			guiTree.deselectAll();
			guiTree.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Selects and makes a device tree node (stack item selection) visible if it belongs to the current tree.
	 * 
	 * @param stackDeviceToSelect
	 */
	public void selectTreeNode(DeviceObject stackDeviceToSelect, int nodeId, int rackId, int slotId) {

		// The visible tree item of the stack device
		TreeItem stackTreeItem = null;

		// Finds the first live item of the stack device and expands it, then looks for the node
		// item by "nodeId", its rack by "rackId" and the slot by "slotId", and selects that slot.
		// The search ends at the first matching node even if the rack or slot is missing, leaving
		// the selection unchanged.
		if (stackDeviceToSelect != null) {
			ArrayList<Object> deviceToSelectTreeNodes = stackDeviceToSelect.getAllNodeCopies();
			for (int i = 0; i < deviceToSelectTreeNodes.size(); i++) {

				if (deviceToSelectTreeNodes.get(i) != null
						&& ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem() != null
						&& !((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem().isDisposed()) {
					stackTreeItem = ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem();
					break;
				}
			}
		}

		if (stackTreeItem != null) {
			stackTreeItem.setExpanded(true);

			// Walk down the node, rack and slot levels below the stack item
			TreeItem[] nodeChildItems = stackTreeItem.getItems();
			if (nodeChildItems != null) {
				for (TreeItem nodeItem : nodeChildItems) {

					if (nodeItem != null && !nodeItem.isDisposed() && nodeItem.getData("nodeId") != null
							&& (((Integer) nodeItem.getData("nodeId")) == nodeId)) {

						TreeItem[] rackChildItems = nodeItem.getItems();
						if (rackChildItems != null) {
							for (TreeItem rackItem : rackChildItems) {
								if (rackItem != null && !rackItem.isDisposed() && rackItem.getData("rackId") != null
										&& (((Integer) rackItem.getData("rackId")) == rackId)) {

									rackItem.setExpanded(true);
									TreeItem[] slotChildItems = rackItem.getItems();
									for (TreeItem slotItem : slotChildItems) {
										if (slotItem != null && !slotItem.isDisposed() && slotItem.getData("slotId") != null
												&& (((Integer) slotItem.getData("slotId")) == slotId)) {
											guiTree.deselectAll();
											guiTree.select(slotItem);
											guiTree.notifyListeners(SWT.Selection, null);
											return;
										}
									}
									return;

								}
							}
							return;
						} else {
							return;
						}
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Selects and makes a tree node visible if it belongs to the current tree.
	 * 
	 * @param treeNode
	 */
	public void selectTreeNode(TreeNode treeNode) {

		// Same level-by-level reveal as the device variant, for any node. Exceptions during the
		// walk are swallowed, and the selection listeners are notified either way.
		if (treeNode != null) {
			// Ask the node for its tree item
			TreeItem selection = treeNode.getNodeTreeItem();

			if (selection == null) { // The node has no tree item yet. Expand the tree to reach it

				// Build an array containing the current device all its parents down to the first available parent for selection
				// Starting from the furthest parent to the existing device node
				ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();
				TreeNode parentNode = treeNode.getParentTreeNode();

				nodesChain.add(0, treeNode);
				if (parentNode != null) {
					while (parentNode != null && parentNode.getNodeTreeItem() == null) {
						nodesChain.add(0, parentNode);
						parentNode = parentNode.getParentTreeNode();
					}
				}

				try {
					for (int i = 0; i < nodesChain.size(); i++) {

						if (nodesChain.get(i).getNodeTreeItem() != null && !nodesChain.get(i).getNodeTreeItem().isDisposed()) {
							guiTree.deselectAll();
							guiTree.setTopItem(nodesChain.get(i).getNodeTreeItem());
							guiTree.select(nodesChain.get(i).getNodeTreeItem());
							nodesChain.get(i).getNodeTreeItem().setExpanded(true);
							guiTree.update();

						} else {
							// Scroll down through the parent's items until the node is reached
							scrollToSelectedDevice(nodesChain.get(i));
						}
					}
				} catch (Exception e) {
				}

				guiTree.notifyListeners(SWT.Selection, null);

			} else { // The node belongs to the current tree and was found

				if (!selection.isDisposed()) {
					guiTree.deselectAll();
					guiTree.select(selection);
					guiTree.notifyListeners(SWT.Selection, null);
					guiTree.showItem(selection);
				}
			}
		}
	}

	/**
	 * Scrolls down the tree view through the items of the node's parent, expanding them, until the node's item is found and selected.
	 * 
	 * @param node
	 */
	private void scrollToSelectedDevice(TreeNode node) {
		// Used when a node has no item yet. Its parent's item is brought to the top, and each
		// child is scrolled into view and expanded until the child holding node is found and
		// selected. A node without a parent is searched for among the root items instead. Nothing
		// happens if the parent has no live item.
		if (node != null && node.getNodeTreeItem() == null) {
			TreeNode parentNode = node.getParentTreeNode();
			if (parentNode != null) {

				TreeItem parentItem = parentNode.getNodeTreeItem();

				if (parentItem != null && !parentItem.isDisposed()) {

					guiTree.setTopItem(parentItem);

					if (parentItem.getItemCount() > 0) {
						for (int i = 0; i < parentItem.getItemCount(); i++) {

							// Scrolling each child into view before reading its "node" lets SWT
							// create the item through SetData first.
							guiTree.setTopItem(parentItem.getItem(i));
							parentItem.getItem(i).setExpanded(true);
							guiTree.update();

							if (parentItem.getItem(i).getData("node") != null && ((TreeNode) parentItem.getItem(i).getData("node")).equals(node)) {
								guiTree.deselectAll();
								guiTree.select(parentItem.getItem(i));
								guiTree.notifyListeners(SWT.Selection, null);
								break;
							}
						}
					}
				}

			} else {
				if (guiTree.getItemCount() > 0) {
					for (int i = 0; i < guiTree.getItemCount(); i++) {
						guiTree.setTopItem(guiTree.getItem(i));

						guiTree.getItem(i).setExpanded(true);
						guiTree.update();
						if (guiTree.getItem(i).getData("node") != null && ((TreeNode) guiTree.getItem(i).getData("node")).equals(node)) {
							guiTree.select(guiTree.getItem(i));
							guiTree.notifyListeners(SWT.Selection, null);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows all devices of the passed device node list. If devices are hidden in a group, the group is expanded to show them.
	 * 
	 * @param treeNodes
	 *            Array of device nodes to show
	 */
	public void showSelectedDevices(ArrayList<TreeNode> treeNodes) {

		// Expands groups until every listed device is reachable, then scrolls back to the single
		// selected item if there was one, or otherwise clears the selection. Each node without an
		// item is revealed along its chain of ancestors, starting from the nearest one that has an
		// item.
		if (treeNodes != null && treeNodes.size() > 0) {

			TreeItem[] selection = guiTree.getSelection();
			TreeItem visibleParentTreeItem = null;
			TreeItem visibleParentTreeItemChild = null;
			for (TreeNode treeNode : treeNodes) {
				if (treeNode != null && treeNode.getNodeTreeItem() == null) {
					// Build an array containing the current device all its parents down to the first available parent for selection
					// Starting from the furthest parent to the existing device node
					ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();

					TreeNode topNode = treeNode;
					// Walks upward until a node with an item is found; the chain then runs from
					// that node down to the device.
					while (topNode.getNodeTreeItem() == null) {
						nodesChain.add(0, topNode);
						topNode = topNode.getParentTreeNode();
					}
					nodesChain.add(0, topNode); // Add the node that has a tree item

					for (int j = 0; j < nodesChain.size(); j++) {

						topNode = nodesChain.get(j);
						TreeNode nextInChainNode = nodesChain.size() > j + 1 ? nodesChain.get(j + 1) : null;
						visibleParentTreeItem = topNode.getNodeTreeItem();
						if (visibleParentTreeItem != null) {

							guiTree.setTopItem(visibleParentTreeItem);
							visibleParentTreeItem.setExpanded(true);
							guiTree.update();

							// Each child is scrolled into view and expanded so SWT fills it, and
							// the scan stops at the next node of the chain.
							for (int i = 0; i < visibleParentTreeItem.getItemCount(); i++) {

								visibleParentTreeItemChild = visibleParentTreeItem.getItem(i);

								guiTree.setTopItem(visibleParentTreeItemChild);
								visibleParentTreeItemChild.setExpanded(true);
								guiTree.update();

								if (nextInChainNode != null && visibleParentTreeItemChild.getData("node") != null
										&& ((TreeNode) visibleParentTreeItemChild.getData("node")).equals(nextInChainNode)) {
									break;
								}
							}
						}
					}
				}
			}
			if (selection != null && selection.length == 1 && !selection[0].isDisposed()) {
				guiTree.setTopItem(selection[0]);
			} else {
				guiTree.deselectAll();
				guiTree.notifyListeners(SWT.Selection, null);
			}
		}
	}

	/**
	 * Stores the index of the currently selected tab that was selected when the selected device tree item was left.
	 * 
	 * @param tabSelection
	 *            The index of the selected tab
	 */
	public void setTabSelectionIndex(int tabSelection) {
		// Stores the tab index on the single selected device item under "tab_index". It is lost
		// whenever the item is rebuilt, and getTabSelectionIndex then returns 0.
		if (guiTree.getSelection() != null && guiTree.getSelection().length == 1
				&& guiTree.getSelection()[0].getData("node") != null && ((TreeNode) guiTree.getSelection()[0].getData("node")).isDevice()) {
			guiTree.getSelection()[0].setData("tab_index", tabSelection);
		}
	}

	/**
	 * @return The recored tab selection index for the current selected device
	 */
	public int getTabSelectionIndex() {
		if (guiTree.getSelection() != null && guiTree.getSelection().length == 1
				&& guiTree.getSelection()[0].getData("node") != null && ((TreeNode) guiTree.getSelection()[0].getData("node")).isDevice()
				&& guiTree.getSelection()[0].getData("tab_index") != null) {
			// The stored Integer unboxes to the returned int.
			return ((Integer) guiTree.getSelection()[0].getData("tab_index"));
		}

		return 0;
	}

	/**
	 * Clears the devices list and the whole tree after confirmation, if the user is allowed to edit the list.
	 */
	public void clearGuiTree() {

		// Clearing needs edit rights on an unlocked list in client mode, or an admin login in
		// local mode, and then a Yes in the question box.
		boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance()
				.isDeviceListLocked()) : al.getAdminLoggedStatus();

		if (doIt) {
			// Display confirmation message
			MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt941"));

			int reponse = mb.open();

			if (reponse == SWT.YES) {

				boolean operationAllowed = true;
				// In client mode, a root group with hidden subgroups blocks clearing the whole
				// list; the labeled break leaves the loop at the first such group.
				if (al.nmpClientMode) {
					tree_root_group_nodes: for (Iterator<?> iterator = DevicesList.getDevicesListInstance().getLogicTree()
							.getTreeRootNodesList().iterator(); iterator.hasNext();) {
						TreeNode subgroup = (TreeNode) iterator.next();
						if (subgroup.hasHiddenGroups()) {
							operationAllowed = false;
							break tree_root_group_nodes;
						}
					}
				}

				if (operationAllowed) {
					// Items go first, then the device list data. The selection event lets the
					// other views drop the old devices.
					guiTree.removeAll();

					// Clear the devices list
					DevicesList.getDevicesListInstance().clearDevicesList(true, true);
					guiTree.notifyListeners(SWT.Selection, null);

					// Add again a root group
					TreeItem newItem = this.addTreeGroup("Device List");
					guiTree.select(newItem);
					guiTree.notifyListeners(SWT.Selection, null);

				} else {
					MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, "NMP Client", "Devie list contians hidden sub-groups and can not be cleared.");
				}
			}
		} else {

			String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle
					.getString("info.txt1148");

			MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
	}

	/**
	 * Clears the tree view completly of all it's content.
	 */
	public void clearWholeGuiTree() {

		// Only removes the items and notifies listeners; the logic tree and the devices list stay
		// as they are.
		guiTree.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				// Clear all the tree items
				guiTree.removeAll();
				guiTree.notifyListeners(SWT.Selection, null);

			}
		});

	}

	/**
	 * Releases the shared instance of this tree.
	 */
	public void disposeDevicesGuiTree() {

		// Only the static reference is cleared. The widget, its listeners and its timers are left
		// as they are, and the next initDevicesGuiTreeInstance call builds a new tree.
		devicesGuiTreeInstance = null;
	}

	/**
	 * Asks for confirmation, then rebuilds the structure of the given node and refreshes the given tree item while showing a busy cursor.
	 */
	private void rebuildTreeStructure(final TreeItem ti, final TreeNode treeNode) {

		// After confirmation the rebuild runs under BusyIndicator. The runnable starts a thread
		// whose only work is a syncExec back onto the UI thread, while the UI thread keeps
		// dispatching events until done is set. The rebuild itself therefore runs on the UI
		// thread, and the busy cursor stays up until it finishes.
		int response = MsgBox.displayBox(guiTree.getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, al.bundle.getString("info.txt1210"),
				al.bundle.getString("info.txt1211"));

		if (response == SWT.OK) {
			Runnable longJob = new Runnable() {
				boolean done = false;

				public void run() {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							guiTree.getDisplay().syncExec(new Runnable() {
								public void run() {

									// If the main shell is gone the work is skipped, and the
									// waiting loop ends through its own disposal check.
									if (guiTree.getShell().isDisposed()) {
										return;
									}

									DevicesList.getDevicesListInstance().rebuildTreeStrusture(treeNode);
									refreshTree(ti);

									done = true;
									// wake() ends the UI thread's sleep, so the loop sees done at
									// once.
									guiTree.getShell().getDisplay().wake();
								}
							});
						}
					});
					thread.start();
					while (!done && !guiTree.getShell().isDisposed()) {
						if (!guiTree.getShell().getDisplay().readAndDispatch()) {
							guiTree.getShell().getDisplay().sleep();
						}
					}
				}
			};
			BusyIndicator.showWhile(guiTree.getShell().getDisplay(), longJob);
		}
	}

	/**
	 * Notifies the selection listeners if the single selected tree item belongs to the given device.
	 */
	public void notifySelectedDeviceTreeItem(final DeviceObject device) {

		// Re-fires the selection listeners when the single selected item, or the device behind a
		// selected sub-item, is one of the given device's node copies, so the detail views show
		// fresh data; otherwise nothing happens.
		guiTree.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {

				TreeItem[] selectedItems = guiTree.getSelection();

				if (selectedItems != null && selectedItems.length == 1 && selectedItems[0] != null && !selectedItems[0].isDisposed()) {

					TreeNode selectedTreeNode = null;
					if (selectedItems[0].getData("parentDeviceNode") != null) {
						selectedTreeNode = (TreeNode) selectedItems[0].getData("parentDeviceNode");
					} else if (selectedItems[0].getData("node") != null) {
						selectedTreeNode = (TreeNode) selectedItems[0].getData("node");
					}

					if (selectedTreeNode != null) {
						if (device.getAllNodeCopies().contains(selectedTreeNode)) {
							guiTree.notifyListeners(SWT.Selection, null);
						}
					}
				}

			}
		});
		
	}
	/*
	 * ----------------------------- FUNCTION DEFINITIONS ------------------------
	 */

	class ActivitiListener implements Listener {
		/**
		 * Time of the last event in milliseconds, starting at construction. It is read and written
		 * on the UI thread, because the filter runs there and the reminder timer reads it inside
		 * syncExec.
		 */
		private long lastActiviti = -1;

		public ActivitiListener() {
			lastActiviti = System.currentTimeMillis();
		}

		@Override
		public void handleEvent(Event event) {
			lastActiviti = System.currentTimeMillis();
		}

		/**
		 * Milliseconds since the last mouse movement. Example: a last movement 300000 ms ago gives
		 * 300000, the five-minute limit the reminder uses.
		 */
		public long getInactivitiTimeMilis() {
			return System.currentTimeMillis() - lastActiviti;
		}

	}

	/**
	 * Builds a second virtual tree showing the same node hierarchy for other views, with
	 * simplified styling: text from getTreeItemText, gray text for no access, and fixed icons
	 * without status. Items are not linked back to nodes with setNodeTreeItem, so the main tree
	 * keeps the node-item links. treeSelection is added to the style, such as SWT.SINGLE or
	 * SWT.MULTI.
	 */
	public Tree createTreeCopy(Composite parentComposite, int treeSelection) {
		final Tree treeCopy = new Tree(parentComposite, SWT.VIRTUAL | treeSelection | SWT.BORDER);
		treeCopy.setHeaderVisible(false);
		treeCopy.setLinesVisible(false);
		treeCopy.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();
				TreeNode treeNode = null;
				if (parentItem == null) {
					@SuppressWarnings("unchecked")
					ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>) guiTree.getData();
					if (treeNodes.size() > event.index) {
						treeNode = treeNodes.get(event.index);
					}
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>) parentItem.getData();
					if (treeNodes.size() > event.index) {
						treeNode = treeNodes.get(event.index);
					}
				}
				if (treeNode != null) {
					if (treeNode.getChildNodesCount() > 0) {
						item.setData(treeNode.getChildNodes());
						item.setItemCount(treeNode.getChildNodesCount());
					}

					item.setData("node", treeNode);
					item.setText(getTreeItemText(treeNode));
					if (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
						item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}

					String imageKey = "";
					// Groups use the root or group icon, with "_gray" for no access; every device
					// uses "device.gif".
					if (!treeNode.isDevice()) {
						String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
						if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(0)) {
							imageKey = "tree_root" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0
								&& treeNode.getFlag(1)) {
							imageKey = "tree_root_alarms" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(2)) {
							imageKey = "tree_root_rings" + gray + ".gif";
						} else {
							imageKey = "tree_group" + gray + ".gif";
						}
					} else {
						imageKey = "device.gif";
					}
					item.setImage(imageRegistry.get(imageKey));
				}

			}
		});
		DevicesList devList = DevicesList.getDevicesListInstance();
		// The copy's own data also holds the root list, and its root count comes from that list;
		// without a device list the copy stays empty.
		if (devList != null && devList.getLogicTree().getTreeRootNodesList() != null) {
			treeCopy.setData(devList.getLogicTree().getTreeRootNodesList());
			treeCopy.setItemCount(devList.getLogicTree().getTreeRootNodesList().size());
		}
		return treeCopy;
	}

	public Tree createTopologyManagerTreeCopy(Composite parentComposite) {
		final Tree treeCopy = new Tree(parentComposite, SWT.VIRTUAL | SWT.BORDER | SWT.SINGLE);
		treeCopy.setHeaderVisible(false);
		treeCopy.setLinesVisible(false);
		treeCopy.addListener(SWT.SetData, new Listener() {
			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();
				Object itemObject = null;
				if (parentItem == null) {
					ArrayList<Object> treeNodes = (ArrayList<Object>) guiTree.getData();
					if (treeNodes.size() > event.index) {
						itemObject = treeNodes.get(event.index);
					}
				} else {
					ArrayList<Object> treeNodes = (ArrayList<Object>) parentItem.getData();
					if (treeNodes.size() > event.index) {
						itemObject = treeNodes.get(event.index);
					}
				}
				if (itemObject != null && itemObject instanceof TreeNode) {
					TreeNode treeNode = (TreeNode) itemObject;
					if (treeNode.getChildNodesCount() > 0) {
						ArrayList<TreeNode> childNodes = treeNode.getChildNodes();
						ArrayList<Object> indexs = new ArrayList<Object>();
						for (int i = 0; i < childNodes.size(); i++) {
							if (!childNodes.get(i).isDevice()) {
								indexs.add(childNodes.get(i));
							}
						}
						if (treeNode.getOffMapConnections() != null) {
							indexs.addAll(treeNode.getOffMapConnections());
						}
						item.setData(indexs);
						item.setItemCount(indexs.size());
					} else {
						ArrayList<Object> indexs = new ArrayList<Object>();
						if (treeNode.getOffMapConnections() != null) {
							indexs.addAll(treeNode.getOffMapConnections());
							item.setData(indexs);
							item.setItemCount(indexs.size());
						}
					}

					item.setData("node", treeNode);
					item.setText(getTreeItemText(treeNode));
					item.setExpanded(true);
					if (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
						item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
					String imageKey = "";
					if (!treeNode.isDevice()) {
						String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
						if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(0)) {
							imageKey = "tree_root" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0
								&& treeNode.getFlag(1)) {
							imageKey = "tree_root_alarms" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(2)) {
							imageKey = "tree_root_rings" + gray + ".gif";
						} else {
							imageKey = "tree_group" + gray + ".gif";
						}
					} else {
						imageKey = "device.gif";
					}

					item.setImage(imageRegistry.get(imageKey));
				} else if (itemObject instanceof OffMapConnection) {
					OffMapConnection offMap = (OffMapConnection) itemObject;
					item.setData("offMap", offMap);
					item.setText(offMap.getName());
					item.setImage(imageRegistry.get("topology_small.png"));
				}
			}
		});
		DevicesList devList = DevicesList.getDevicesListInstance();
		if (devList != null && devList.getLogicTree().getTreeRootNodesList() != null) {
			treeCopy.setData(devList.getLogicTree().getTreeRootNodesList());
			treeCopy.setItemCount(devList.getLogicTree().getTreeRootNodesList().size());
		}
		return treeCopy;
	}

	private Timer treeTimer = null;
	private TimerTask treeTimerTask = null;

	public void startTreeTimer() {
		if (this.treeTimer == null && al.getApplicationConfigData().get("blinkAlarm").equals("1")) {
			treeTimerTask = new TimerTask() {
				public void run() {
					try {
						Iterator<DeviceObject> devices = DevicesList.getDevicesListInstance().getLogicTree()
								.getDevicesList().values().iterator();
						while (devices.hasNext()) {
							DeviceObject deviceObject = devices.next();
							if (deviceObject.getAlarmIndicator()) {
								ArrayList<Object> nodes = deviceObject.getAllNodeCopies();
								Iterator<Object> deviceNodes = nodes.iterator();
								while (deviceNodes.hasNext()) {
									final TreeNode deviceNode = (TreeNode) deviceNodes.next();
									final TreeItem nodeTreeItem = deviceNode.getNodeTreeItem();
									final TableItem nodeTableItem = deviceNode.getNodeTableItem();
									if (nodeTreeItem != null && guiTree != null  && !guiTree.isDisposed()) {
										guiTree.getDisplay().syncExec(new Runnable() {
											public void run() {
												if (!nodeTreeItem.isDisposed()) {
													boolean visible = false;
													int areaHeight = guiTree.getParent().getSize().y;
													int itemY = nodeTreeItem.getBounds().y;
													if ((itemY + 4) >= areaHeight) {
														visible = false;
													} else if (itemY < 0) {
														visible = false;
													} else {
														visible = nodeTreeItem.getParentItem() != null
																&& nodeTreeItem.getParentItem().getExpanded();
													}
													if (nodeTreeItem.getData("alarmColor") != null) {
														if (!(boolean) nodeTreeItem.getData("alarmColor")) {
															if (visible) {
																nodeTreeItem.setBackground(
																		GuiApplicationMain.cPastelLightRed);
															}
															if (nodeTableItem != null && !nodeTableItem.isDisposed()) {
																nodeTableItem.setBackground(
																		GuiApplicationMain.cPastelLightRed);
															}
															nodeTreeItem.setData("alarmColor", true);
														} else {
															if (visible) {
																nodeTreeItem.setBackground(null);
															}
															if (nodeTableItem != null && !nodeTableItem.isDisposed()) {
																nodeTableItem.setBackground(null);
															}
															nodeTreeItem.setData("alarmColor", false);
														}
													}
												}
											}
										});
									}
								}
							}

						}
					} catch (Exception e) {
					}
				}

			};
			treeTimer = new Timer("TreeAlarmIndicatorTimer");
			treeTimer.scheduleAtFixedRate(treeTimerTask, 1000, 1000);
		}
	}

	public void stopTreeTimer() {
		if (treeTimerTask != null) {
			treeTimerTask.cancel();
		}
		if (treeTimer != null) {
			treeTimer.cancel();
		}
		treeTimer = null;
		treeTimerTask = null;
	}

	private Timer reminderTimer = null;
	private TimerTask reminderTimerTask = null;
	private ActivitiListener activitiListener = null;
	private boolean boxDisplayed = false;

	public void startReminderTimer() {
		activitiListener = new ActivitiListener();
		Display.getDefault().addFilter(SWT.MouseMove, activitiListener);
		reminderTimerTask = new TimerTask() {
			long startTime = System.currentTimeMillis();
			int seconds = 0;

			public void run() {
				try {
					guiTree.getDisplay().syncExec(new Runnable() {
						public void run() {
							if (deviceListLockedStatus != null && !deviceListLockedStatus.isDisposed()) {
								if (!DevicesList.getDevicesListInstance().isDeviceListLocked()) {
									if (!al.getApplicationConfigData().containsKey("autoLockDeviceList")
											|| (al.getApplicationConfigData().get("autoLockDeviceList"))
													.equals("1")) {
										if (seconds == 0) {
											deviceListLockedStatus
													.setText(al.bundle.getString("nmpClient.devListEditable"));
											deviceListLockedStatus
													.setBackground(GuiApplicationMain.cPastelLightOrange);
											deviceListLockedStatus.setData("backgroundColored", true);
											deviceListLockedStatus.update();
											displayCountDownMessageBox(false);
										} else if (!boxDisplayed
												&& (seconds == 5 * 60
														|| activitiListener.getInactivitiTimeMilis() >= (5 * 60 * 1000))
												&& !GuiApplicationMain.firmwareUpdateInProgress
												&& !GuiApplicationMain.ipRangeScanInProgress) {
											displayCountDownMessageBox(true);
										}
									}

									if (deviceListLockedStatus.getData("backgroundColored") != null
											&& !(Boolean) deviceListLockedStatus.getData("backgroundColored")) {
										deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightOrange);
										deviceListLockedStatus.update();
										deviceListLockedStatus.setData("backgroundColored", true);
									} else {
										deviceListLockedStatus
												.setBackground(deviceListLockedStatus.getDisplay().getSystemColor(SWT.COLOR_WHITE));

										deviceListLockedStatus.update();
										deviceListLockedStatus.setData("backgroundColored", false);
									}

									deviceListLockedStatus.setText(
											al.bundle.getString("nmpClient.devListEditable") + " [" + DurationFormatUtils
													.formatDuration(System.currentTimeMillis() - startTime, "HH:mm:ss")
													+ "]");

									seconds++;
								}
							}
						}
					});

				} catch (Exception e) {
				}
			}
		};
		reminderTimer = new Timer("UnlockedDeviceListReminderTimer");
		reminderTimer.scheduleAtFixedRate(reminderTimerTask, 1000, 1000);
	}

	public void stopReminderTimer() {
		if (reminderTimerTask != null) {
			reminderTimerTask.cancel();
		}
		if (reminderTimer != null) {
			reminderTimer.cancel();
		}
		reminderTimer = null;
		reminderTimerTask = null;
		if (activitiListener != null) {
			Display.getDefault().removeFilter(SWT.MouseMove, activitiListener);
			activitiListener = null;
		}
		guiTree.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (deviceListLockedStatus != null && !deviceListLockedStatus.isDisposed()) {
					deviceListLockedStatus.setData("backgroundColored", false);
					deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);

					deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
					deviceListLockedStatus.update();
				}
			}
		});

	}

	private void displayCountDownMessageBox(boolean lockAfterClosing) {
		final Timer timer = new Timer();
		final boolean[] confirmedByUser = { !lockAfterClosing };
		final Shell messageBoxShell = new Shell(guiTree.getShell(), SWT.TOOL | SWT.TITLE | SWT.APPLICATION_MODAL);
		messageBoxShell.setImage(guiTree.getShell().getImage());
		messageBoxShell.setText(al.bundle.getString("info.txt1150"));
		messageBoxShell.setLayout(new GridLayout(2, false));

		Label l = new Label(messageBoxShell, SWT.NONE);
		l.setImage(messageBoxShell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 2));

		l = new Label(messageBoxShell, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.unclockDevListReminder"));

		l = new Label(messageBoxShell, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.unclockDevListReminderTimer"));

		final ProgressBar pb = new ProgressBar(messageBoxShell, SWT.SMOOTH | SWT.BORDER);
		pb.setMinimum(0);
		pb.setMaximum(60);
		pb.setSelection(60);
		pb.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Button btClose = new Button(messageBoxShell, SWT.PUSH);
		btClose.setText("OK");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 2, 1));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				confirmedByUser[0] = true;
				messageBoxShell.close();
			}
		});

		messageBoxShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (!confirmedByUser[0]) {
					boolean isLocked = DevicesList.getDevicesListInstance().isDeviceListLocked();
					toggleDeviceListLock(true);
					PerspectiveController.updateDeviceListLockGui(isLocked);
				}
				boxDisplayed = false;
			}
		});

		messageBoxShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (timer != null) {
					timer.cancel();
				}
			}
		});

		messageBoxShell.pack();
		messageBoxShell.open();

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				messageBoxShell.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (pb == null || pb.isDisposed()) {
							try {
								if (timer != null) {
									timer.cancel();
								}
							} catch (Exception e) {
							}
						} else if (pb.getSelection() != 0) {
							pb.setSelection(pb.getSelection() - 1);
						} else {
							try {
								if (timer != null) {
									timer.cancel();
									messageBoxShell.close();
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}, 0, 1000);
		boxDisplayed = true;

	}
  	
  	public void toggleDeviceListLock(boolean autoSyncServerMode) {
		if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
			boolean isLocked = DevicesList.getDevicesListInstance().isDeviceListLocked();
			if (isLocked) {
				new ClientDeviceListOperations(false, false).unlockLocalDeviceList(this.guiTree.getShell());
			} else {// lock local devices list
				
				if (GuiApplicationMain.firmwareUpdateInProgress){
          MsgBox.displayBox(this.guiTree.getShell(),
              SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), 
              "Firmware update in progress!");
          return;
        }
			  
			  String message = al.bundle.getString("nmpClient.devListSyncQuestion");
			  int response = autoSyncServerMode ? SWT.YES :
					  MsgBox.displayBox(this.guiTree.getShell(), 
	                                      SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL, 
	                                      al.bundle.getString("info.txt1150"), 
	                                      message);
				if (response == SWT.YES || response == SWT.NO) {
					this.stopReminderTimer();// stop reminder timer after pressing lock button
					DevicesList.getDevicesListInstance().lockDeviceList();
					this.setTreeData(DevicesList.getDevicesListInstance().getLogicTree());
					GuiApplicationMain.getGuiApplicationMainInstance().updateTopologyManagerToolBarButtons();
					if (response == SWT.YES) {//lock and sync
						new ClientDeviceListOperations(false, false).openDeviceListSyncInterface(
								this.guiTree.getShell(), false, true, false);
					} else if (response == SWT.NO) {// lock only
						DevicesList.getDevicesListInstance().setDeviceListId();
						new ClientDeviceListOperations(false, false).lockLocalDeviceList();
					}
				}
			}
		} else {
		  
		  String message = al.bundle.getString("info.txt1148");
			MsgBox.displayBox(this.guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
	}

	public void setDeviceListLocker(final String locker) {
		if ((this.guiTree != null) && !this.guiTree.isDisposed() && (locker != null) && DevicesList.getDevicesListInstance().isDeviceListLocked()
				&& (this.deviceListLockedStatus != null) && !this.deviceListLockedStatus.isDisposed()) {
			this.guiTree.getDisplay().syncExec(new Runnable() {
				@Override
        public void run() {
					DevicesGuiTree.this.deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListUnlocked") + " (" + al.bundle.getString("info.txt788") + ": " + locker + ")");
					DevicesGuiTree.this.deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightBlue);
					DevicesGuiTree.this.deviceListLockedStatus.update();
				}
			});
		} else if ((this.guiTree != null) && !this.guiTree.isDisposed() && (locker == null) && DevicesList.getDevicesListInstance().isDeviceListLocked()
				&& (this.deviceListLockedStatus != null) && !this.deviceListLockedStatus.isDisposed()) {
			this.guiTree.getDisplay().syncExec(new Runnable() {
				@Override
        public void run() {
					DevicesGuiTree.this.deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
					DevicesGuiTree.this.deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);
					DevicesGuiTree.this.deviceListLockedStatus.update();
				}
			});
		}
	}

	public boolean ifDeviceListEditAllowed() {
		boolean doIt;

		if (al.nmpClientMode) {
			doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
		} else {
			doIt = al.getAdminLoggedStatus();
		}

		if (!doIt) {
			String message;
			if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
				message = al.bundle.getString("info.txt1149");
			} else {
				message = al.bundle.getString("info.txt1148");
			}
			  MsgBox.displayBox(this.guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
		return doIt;
	}

	public void createDeviceCopy(String deviceIp) {
		TreeNode newParentNode = null;
		if ((this.guiTree.getSelectionCount() == 1) && (this.guiTree.getSelection()[0].getData("parentDeviceNode") == null)
				&& (this.guiTree.getSelection()[0].getData("node") != null)
				&& !((TreeNode) this.guiTree.getSelection()[0].getData("node")).isDevice()) {
			newParentNode = (TreeNode) this.guiTree.getSelection()[0].getData("node");
		} else if ((this.guiTree.getSelectionCount() == 1) && (this.guiTree.getSelection()[0].getData("parentDeviceNode") == null)
				&& (this.guiTree.getSelection()[0].getData("node") != null)
				&& ((TreeNode) this.guiTree.getSelection()[0].getData("node")).isDevice()
				&& (((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode() != null)
				&& (((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode().getNodeTreeItem() != null)) {
			newParentNode = ((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode();
		} else if ((DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList() != null)
				&& (DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().size() > 0)
				&& !DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0).isDevice()) {
			newParentNode = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);
		}
		if ((newParentNode != null) && !newParentNode.isDevice() && !newParentNode.isStackUnitDevice()
				&& (DevicesList.getDevicesListInstance().getDeviceObject(deviceIp) != null) && (newParentNode.getNodeTreeItem() != null)
				&& !newParentNode.getNodeTreeItem().isDisposed()) {
			TreeNode nodeToMove = (TreeNode) DevicesList.getDevicesListInstance().getDeviceObject(deviceIp).getTreeNode();
			nodeToMove.copyNodeToNewParentNode(newParentNode);
			TreeItem item = newParentNode.getNodeTreeItem();
			item.setExpanded(false);
			item.removeAll();
			item.setData(newParentNode.getChildNodes());
			item.setItemCount(newParentNode.getChildNodesCount());
			item.setExpanded(true);
			GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(newParentNode, true);
			if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
				GuiApplicationMain.getGuiApplicationMainInstance().tm.updateUnallocatedElementsWindow();
			}
		}
	}

}
