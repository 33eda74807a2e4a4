package com.selvevio.device.teraMileChassis;

import com.selvevio.device.teraMileChassis.gui.tabs.TabBase;
import com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels.*;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Configurator of one LMMP module (node, unit, slot) of a TeraMile chassis. It registers itself
 * as the current configurator of the device's LMMP processor, builds the module's tabs, sends
 * their requests to the module and hands every message coming from the module to them.
 */
public class LmmpConfigurator {

	public int destinationNodeId = -1;
	public int destinationRackId = -1;
	/** LMMP module address: unit in bits 5-7, slot in bits 1-4, bit 0 set (inferred: the front module) */
	public int destinationSlotId = -1;
	public DeviceObject deviceObject = null;
	/** set for modules whose controller runs only core code, so they have no application code */
	public boolean isI2CBoard = false;
	public String moduleName = "";
	public TabHWInfo tabHWInfo = null;

	private final LmmpProcessor lmmpProcessor;
	private final int moduleType;
	private final int slotNo;
	// filled in the GUI thread, read in the LMMP receiver thread
	private final List<TabItemBase> panelTabs = new CopyOnWriteArrayList<TabItemBase>();
	private final List<TabBase> moduleTabs = new CopyOnWriteArrayList<TabBase>();

	/**
	 * @param createTabs true builds the module's LMMP tabs into cTabFolder; false only binds the
	 *                   configurator (menu, single tab, messages).
	 */
	public LmmpConfigurator(CTabFolder cTabFolder, LmmpProcessor lmmpProcessor, int nodeId, int rackId, int slotId, int moduleType, DeviceObject device, boolean createTabs) {
		this.lmmpProcessor = lmmpProcessor;
		this.moduleType = moduleType;
		this.slotNo = slotId;
		this.deviceObject = device;
		this.destinationNodeId = nodeId;
		this.destinationRackId = rackId;
		// Rack keeps 3 bits and slot 4 bits; higher bits are dropped, so slot 17 lands on slot 1.
		// Example: rack 2, slot 5 gives 64 | 10 | 1 = 75 (0x4B).
		this.destinationSlotId = ((rackId & 0x07) << 5) | ((slotId & 0x0F) << 1) | 1;
		String name = Lmmp.resolveModuleName(moduleType, true);
		this.moduleName = name != null ? name : "";
		// Done before initTabs, because its refreshContents already sends the first requests.
		if (lmmpProcessor != null) lmmpProcessor.setCurrentLmmpConfigurator(this);
		if (createTabs && cTabFolder != null && !cTabFolder.isDisposed()) {
			initTabs(cTabFolder);
		}
	}

	/** called by each panel tab when it binds to this configurator */
	public void addTab(TabItemBase tab) {
		panelTabs.add(tab);
	}

	/** called by each module tab when it binds to this configurator */
	public void addTab(TabBase tab) {
		moduleTabs.add(tab);
	}

	/**
	 * Uppercases and strips everything but letters and digits, so "NMS-3" and "nms 3" both give
	 * "NMS3" and "CXG Plus" gives "CXGPLUS".
	 */
	private static String key(String name) {
		return name.toUpperCase().replaceAll("[^A-Z0-9]", "");
	}

	/**
	 * The module family: from the type codes whose family the info tab also knows (config
	 * structures x2g, t4g, txg, cxg, om1, em), else from the module name.
	 */
	private String family() {
		// The type code wins over the name. The returned strings must match the cases of initTabs
		// and the TXG/X2G check of initModuleMenu.
		switch (moduleType) {
		case 61: return "X2G";
		case 62: return "T4G";
		case 63: return "TXG";
		case 87: case 88: return "CXGP";
		case 104: return "OM1";
		case 109: return "EM3";
		default: return key(moduleName);
		}
	}

	/** Builds the tabs of the module: hardware, software and console first, then its own ones. */
	private void initTabs(CTabFolder folder) {
		tabHWInfo = new TabHWInfo(folder, this);
		new TabSWInfo(folder, this);
		// A family with no case here gets only the hardware, software and console tabs. TXG (type
		// 63) has no case, so it adds no tabs of its own and only gets the BERT menu entry.
		switch (family()) {
		case "ME1":
			initPanel(new Tab_ME_1_Front(), folder); initPanel(new Tab_ME_1_Rear(), folder); initPanel(new Tab_ME_1_Port(), folder);
			break;
		case "NMS3": case "NMS4":
			initPanel(new Tab_NMS_3_4_Front(), folder); initPanel(new Tab_NMS_3_4_Rear(), folder); initPanel(new Tab_NMS_3_4_Port(), folder);
			initPanel(new Tab_NMS_3_4_Config(), folder); initPanel(new Tab_NMS_3_4_Ip(), folder); initPanel(new Tab_NMS_3_4_Test(), folder);
			new TabNMS(folder, this);
			break;
		case "BXM1": case "BXM2":
			initPanel(new Tab_BXM_1_2_Port(), folder); initPanel(new Tab_BXM_1_2_Config(), folder);
			break;
		case "LCWDM1":
			initPanel(new Tab_LCWDM_1_Front(), folder); initPanel(new Tab_LCWDM_1_Port(), folder); initPanel(new Tab_LCWDM_1_Config(), folder);
			break;
		case "OAM1": case "OAM2":
			initPanel(new Tab_OAM_1_2_Port(), folder); initPanel(new Tab_OAM_1_2_Config(), folder);
			break;
		case "OPM1": case "OPM2":
			initPanel(new Tab_OPM_1_2_Port(), folder); initPanel(new Tab_OPM_1_2_Config(), folder);
			break;
		case "OFX1": case "OFX3":
			initPanel(new Tab_OFX_1_3_Front(), folder); initPanel(new Tab_OFX_1_3_Port(), folder);
			break;
		case "OFX8": case "OFX10":
			initPanel(new Tab_OFX_8_10_Port(), folder);
			break;
		case "OFC2": initPanel(new Tab_OFC_2_Port(), folder); break;
		case "OFC4": initPanel(new Tab_OFC_4_Port(), folder); break;
		case "TDM2": initPanel(new Tab_TDM_2_Port(), folder); break;
		case "TDM1": case "TDM4": initPanel(new Tab_TDM_4_1_Port(), folder); break;
		case "TM1": initPanel(new Tab_TM_1_Port(), folder); break;
		case "WCM1": initPanel(new Tab_WCM_1_Port(), folder); break;
		case "WCM2": initPanel(new Tab_WCM_2_Port(), folder); break;
		case "XCM1": initPanel(new Tab_XCM_1_Port(), folder); break;
		case "XCM2": initPanel(new Tab_XCM_2_Port(), folder); break;
		case "XCM3": initPanel(new Tab_XCM_3_Port(), folder); break;
		case "X2G": new com.selvevio.device.teraMileChassis.gui.tabs.X2G_OFX1_OFX3.Tab_Config(folder, this); break;
		case "T4G": new com.selvevio.device.teraMileChassis.gui.tabs.T4G_OFC4.Tab_Config(folder, this); break;
		case "CXG": case "CXGP": case "CXGPLUS":
			new com.selvevio.device.teraMileChassis.gui.tabs.CXGP_OFX10.Tab_Config(folder, this);
			break;
		case "EM3":
			new com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3.Tab_Status(folder, this);
			new com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3.Tab_Config(folder, this);
			break;
		case "OM1":
			new com.selvevio.device.teraMileChassis.gui.tabs.OM1_OPM_2_OPM_1.Tab_Status(folder, this);
			break;
		default:
			break;
		}
		// The console is always added last, after the module's own tabs.
		new TabConsole(folder, this);
		// Selects the first tab only if nothing is selected yet, so an existing selection is kept.
		if (folder.getItemCount() > 0 && folder.getSelection() == null) folder.setSelection(0);
		// Runs after every tab has registered through addTab, so each of them sends its requests.
		refreshContents();
	}

	private void initPanel(TabItemBase tab, CTabFolder folder) {
		tab.Init(folder, this);
	}

	/**
	 * Adds the one LMMP tab that complements the XML tabs of a module: the status tab of the OM1
	 * (type 104) and of the EM3 (type 109).
	 */
	public void initSingleLmmpTab(CTabFolder folder, int moduleType) {
		TabBase tab = null;
		// Any other type adds no tab.
		if (moduleType == 104) tab = new com.selvevio.device.teraMileChassis.gui.tabs.OM1_OPM_2_OPM_1.Tab_Status(folder, this);
		else if (moduleType == 109) tab = new com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3.Tab_Status(folder, this);
		if (tab != null) tab.refreshContents();
	}

	/** Asks the module for the data of all tabs. */
	public void refreshContents() {
		// A tab that throws is logged, and the remaining tabs are still refreshed.
		for (TabItemBase tab : new ArrayList<TabItemBase>(panelTabs)) {
			try {
				tab.RefreshContents();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		for (TabBase tab : new ArrayList<TabBase>(moduleTabs)) {
			try {
				tab.refreshContents();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/** Addresses msg to this module and queues it on the LMMP processor. */
	public void sendLmmpMessage(LmmpMsg msg) {
		// Without a processor the message is dropped without notice.
		if (lmmpProcessor != null) lmmpProcessor.sendLmmpMessage(msg);
	}

	/**
	 * Engages (or removes) a loop on a port of the module. The program's files give no loop
	 * message (the module commands of type 14 they show are the status 0x21 and reset 0x23), so
	 * nothing is sent: the request is logged and refused.
	 */
	public void sendLmmpLoopCommand(boolean engage, int port, int loopType, int timeout) {
		// A negative port is ignored without a log entry.
		if (port < 0) return;
		NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication).warning(moduleName + " (node " + destinationNodeId
				+ "): loop " + (engage ? "engage" : "removal") + " on port " + port + " not sent, the loop message layout is unknown");
	}

	/** Hands a message of this module to its tabs, in the thread of each GUI toolkit. */
	public void handleLmmpMessage(final LmmpMsg msg) {
		// Compared with the plain slot number, not with the encoded destinationSlotId. Messages of
		// other modules are skipped.
		if (msg.getSourceNodeId() != destinationNodeId || msg.getSourceRackId() != destinationRackId || msg.getSourceSlotId() != slotNo) {
			return;
		}
		// Panel tabs are Swing components, so they are called on the Swing event thread. The
		// snapshot is taken now, so a tab added later does not get this message.
		if (!panelTabs.isEmpty()) {
			final List<TabItemBase> tabs = new ArrayList<TabItemBase>(panelTabs);
			SwingUtilities.invokeLater(() -> {
				for (TabItemBase tab : tabs) {
					try {
						tab.HandleLMMPMessage(msg);
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			});
		}
		for (final TabBase tab : new ArrayList<TabBase>(moduleTabs)) {
			// Disposed tabs are pruned here. Removing is allowed because the loop runs over a
			// copy.
			if (tab.isDisposed()) {
				moduleTabs.remove(tab);
				continue;
			}
			// SWT widgets may only be touched on their display's thread. The check is repeated
			// inside because the tab can be closed before the runnable runs.
			tab.getDisplay().asyncExec(() -> {
				if (!tab.isDisposed()) {
					try {
						tab.handleLmmpMessage(msg);
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			});
		}
	}

	/** Adds the module's entries to the context menu of its tree item. */
	public void initModuleMenu(final Menu treeMenu) {
		MenuItem swItem = new MenuItem(treeMenu, SWT.PUSH);
		swItem.setText("Module software manager");
		swItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The software manager and the BERT tester get the encoded destinationSlotId,
				// while the restore dialog gets the plain slotNo.
				LmmpSoftwareManager manager = new LmmpSoftwareManager(lmmpProcessor, destinationNodeId, destinationSlotId);
				lmmpProcessor.setCurrentLmmpSoftwareManager(manager);
				manager.createWindow(treeMenu.getShell());
			}
		});
		MenuItem restoreItem = new MenuItem(treeMenu, SWT.PUSH);
		restoreItem.setText("Restore module configuration...");
		restoreItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(treeMenu.getShell(), SWT.OPEN);
				String path = dialog.open();
				if (path != null) {
					File file = new File(path);
					// The configuration manager takes the folder and the file name separately.
					new LmmpConfigurationManager(deviceObject, file.getParent(), file.getName())
							.openConfigurationSelector(treeMenu.getShell(), destinationNodeId, destinationRackId, slotNo);
				}
			}
		});
		// The BERT entry appears only for types 61 and 63, or for names that key to "TXG" or
		// "X2G".
		String k = family();
		if (k.equals("TXG") || k.equals("X2G")) {
			MenuItem bertItem = new MenuItem(treeMenu, SWT.PUSH);
			bertItem.setText("BERT tester");
			bertItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					LmmpBertTester tester = new LmmpBertTester(lmmpProcessor, deviceObject, moduleType, destinationNodeId, destinationRackId, destinationSlotId);
					lmmpProcessor.setCurrentLmmpBertTester(tester);
					tester.open(treeMenu.getShell());
				}
			});
		}
	}
}
