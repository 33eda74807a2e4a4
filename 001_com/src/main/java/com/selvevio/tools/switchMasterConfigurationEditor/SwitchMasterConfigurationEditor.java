/*
 * Edits a master configuration for a switch in a modal SWT window, and saves it to or loads it
 * from a file written with Java serialization. Construction either copies a device's UDP data map
 * into a separate master device object or reads one from a file. It then builds a tab folder with
 * an info tab plus one tab per category the device supports. Selecting a tab empties the one
 * shared composite and builds the matching settings panel on the shared master device object and
 * change map. Save and apply first make the visible panel store its edits; save then writes the
 * whole editor, load reads one back through a class-name filter, and apply passes the changed data
 * to a sender. Every constructor that opens the window blocks in its event loop until the window
 * is disposed.
 */
package com.selvevio.tools.switchMasterConfigurationEditor;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.CdpSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.DeviceSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.IgmpSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.IpSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.PacSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.PoeSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.PortSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.PrioritizationSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.RadiusSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.RtcSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.SettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.SnmpSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.SnmpSmallSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.SnmpTrapsSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.StpSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.SyslogSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.UserInterfacesSettingsPanel;
import com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels.VlanSettingsPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Serialization writes only the non-transient fields: the change map, the master device object,
 * the user description, userPass and the three persisted firmware settings. Widgets, the original
 * device, the open panel and the Tmp copies are transient, so they are null or false in an object
 * returned by readObject.
 */
public class SwitchMasterConfigurationEditor implements Serializable {
	/**
	 * A file written while this class had a different value fails to read with
	 * InvalidClassException, which both load methods catch and report as code 2.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * HASHMAP<Name of category, HASHMAP <frame identifier, HASHMAP<key, has been changed>>>
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;

	/**
	 * master device object
	 */
	private DeviceObject masterDeviceObject = null;

	/**
	 * user defined description for the master device
	 */
	private String userDescription = "";

	/*
	 * Runtime state, not serialized
	 */
	private transient ApplicationLogic applicationLogic = null;
	/**
	 * Device the master copy was taken from; the tab enable flags and the panels read it. When the
	 * editor is opened from a file it is set to the loaded master device itself.
	 */
	private transient DeviceObject orginalDeviceObject = null;
	/**
	 * Panel currently built in the shared composite, or null while the info tab shows; save and
	 * apply call savePanel on it before they use the master data.
	 */
	private transient SettingsPanel currentSettingsPanel = null;

	/**
	 * Starts an editor on a copy of a live device's configuration. createForDhcpAutoconfig stays
	 * false, so the firmware widgets and the firmware name check are off and the apply button is
	 * shown. Because createToolShell runs the event loop, this constructor returns only after the
	 * window closes.
	 */
	public SwitchMasterConfigurationEditor(Shell parentShell, DeviceObject orginalDeviceObject) {
		applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		this.masterConfigurationChanges = new HashMap<String, HashMap<String, HashMap<String, Boolean>>>();

		this.orginalDeviceObject = orginalDeviceObject;
		// The master object gets the same address and type but its own copies of each data array,
		// so panel edits leave the original device untouched.
		this.masterDeviceObject = new DeviceObject(orginalDeviceObject.getDeviceAddress());
		this.masterDeviceObject.setDeviceType(orginalDeviceObject.getDeviceType());
		this.masterDeviceObject.setDeviceUdpDataMap(copyDeviceConfiguration(this.orginalDeviceObject));
		// The apply button hands userPass to the sender, so an empty map is created here when none
		// exists yet.
		if (userPass == null)
			userPass = new HashMap<Integer, String[]>();
		createToolShell(parentShell, false);
	}

	/**
	 * Opens an editor on a saved file. The file is read before any window exists, so the firmware
	 * widgets are still null and the load only sets the fields behind them; createToolShell later
	 * fills the widgets from the Tmp fields.
	 */
	public SwitchMasterConfigurationEditor(Shell parentShell, String pathToMasterConfiguration, boolean createForDhcpAutoconfig) {
		applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		this.createForDhcpAutoconfig = createForDhcpAutoconfig;
		// Codes: 0 loaded; 1 comes with errorMessage text from setDifferentDeviceTypeErrorMessage;
		// 2 when the file is missing or unreadable, holds another class, lacks its device or
		// change map, or reading throws.
		int code = loadMasterConfigurationToInitEditor(pathToMasterConfiguration);
		int style = SWT.ICON_INFORMATION;
		String message = "";
		/**
		 * 0 - everything is ok
		 * 1 - invalid configuration
		 * 2 - invalid path
		 */
		if (code == 0) {
			message = applicationLogic.bundle.getString("info.txt1125");
			style = SWT.ICON_INFORMATION;
		} else if (code == 1) {
			message = applicationLogic.bundle.getString("info.txt1126");
			if (errorMessage != null)
				message += "\n\n" + errorMessage;
			style = SWT.ICON_ERROR;
		} else if (code == 2) {
			message = applicationLogic.bundle.getString("info.txt1127");
			style = SWT.ICON_ERROR;
		}

		// Each of the three codes gives a non-empty message, so a dialog is shown even on success.
		if (!message.equals("")) {
			MessageBox mb = new MessageBox(parentShell, style);
			mb.setText(applicationLogic.bundle.getString("info.txt1120"));
			mb.setMessage(message);
			mb.open();
		}
		// errorMessage is consumed by the dialog above and cleared, so a later load does not show
		// stale text.
		errorMessage = null;
		if (userPass == null)
			userPass = new HashMap<Integer, String[]>();
		// On code 1 or 2 no window is built and the constructor returns without one.
		if (code == 0) {
			createToolShell(parentShell, true);
		}
	}

	private transient Shell toolShell = null;
	private transient Composite categoryPanelComposite = null;
	private transient TabFolder folder = null;
	private transient Text infoTxt = null;
	/**
	 * Static, so every editor instance shares these two images. The dispose listener of whichever
	 * window closes frees them and sets them to null, and the next createToolShell loads them
	 * again.
	 */
	public static transient Image update_indicator = null;
	public static transient Image update_indicator_disabled = null;

	/**
	 * Builds the window, runs its event loop and returns only when the window is disposed.
	 * refreshIndicators is true when the change map came from a file, so tabs whose category
	 * already has recorded changes get the green indicator after opening.
	 */
	private void createToolShell(Shell parentShell, boolean refreshIndicators) {

		// get drawing resources
		try {
			// A missing resource leaves the image null, and tab items then get no image; an
			// IOException from reading or closing is ignored.
			InputStream is = getClass().getResourceAsStream("/images/app_img/updated_green.png");
			if (is != null) {
				update_indicator = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			is = getClass().getResourceAsStream("/images/app_img/updated.png");
			if (is != null) {
				update_indicator_disabled = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
		} catch (IOException e1) {
		}

		toolShell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
		toolShell.setText(applicationLogic.bundle.getString("info.txt1120"));
		toolShell.setImage(parentShell.getImage());
		// Frees the shared images when this window goes away, so they are released even when the
		// window is closed other than by the close button.
		toolShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {

				// free drawing resources
				if (update_indicator != null && !update_indicator.isDisposed()) {
					update_indicator.dispose();
					update_indicator = null;
				}
				if (update_indicator_disabled != null && !update_indicator_disabled.isDisposed()) {
					update_indicator_disabled.dispose();
					update_indicator_disabled = null;
				}
			}
		});
		GridLayout gl = new GridLayout(1, false);

		// Tab titles in display order. createCategoryPanel matches the selected tab's text against
		// these same strings, and the change map is looked up by tab text, so a title changed here
		// must change there too.
		String[] categories = { applicationLogic.bundle.getString("popup.dev.txt13") + " " + applicationLogic.bundle.getString("popup.dev.txt2"), // IP settings
				applicationLogic.bundle.getString("info.txt151"), // Ports
				applicationLogic.bundle.getString("popup.dev.txt26"), // Device Settings
				"PoE", // PoE
				applicationLogic.bundle.getString("popup.dev.txt9"), // Prioritization
				"VLAN", // VLAN
				"SNMP - " + applicationLogic.bundle.getString("main.menu.appSett.sett"), // SNMP
				"SNMP - Traps", // SNMP traps
				applicationLogic.bundle.getString("popup.dev.txt11"), // PAC
				"RADIUS", // RADIUS
				"Syslog", // Syslog
				"STP", // STP
				"Multicast Snooping", // Multicast Snooping
				applicationLogic.bundle.getString("info.txt255"), // User Interfaces
				"CDP", // CDP
				"RTC" // RTC
		};

		// Parallel to categories, with the same index for each category; a tab is created only
		// when its flag is true. Most flags test whether the original device has the named UDP
		// data frame. PoE needs a PoE port count above zero for the article number, and STP also
		// accepts EN7 equal to "1" in frame B when the frame check fails.
		boolean[] categoriesEnable = {
				true, // IP settings
				true, // Ports
				true, // Device Settings
				Switch.getPoePortCount(orginalDeviceObject.getUdpData("M", "ARTNO")) > 0, // PoE
				true, // Prioritization
				orginalDeviceObject.checkDeviceUdpDataFrame("V"), // VLAN
				orginalDeviceObject.checkDeviceUdpDataFrame("P"), // SNMP
				orginalDeviceObject.checkDeviceUdpDataFrame("T"), // SNMP traps
				orginalDeviceObject.checkDeviceUdpDataFrame("A"), // PAC
				orginalDeviceObject.checkDeviceUdpDataFrame("C"), // RADIUS
				orginalDeviceObject.checkDeviceUdpDataFrame("D"), // Syslog
				orginalDeviceObject.checkDeviceUdpDataFrame("B") || orginalDeviceObject.getUdpData("B", "EN7").equals("1"), // STP
				orginalDeviceObject.checkDeviceUdpDataFrame("J"), // Multicast Snooping
				orginalDeviceObject.checkDeviceUdpDataFrame("G"), // User Interfaces
				orginalDeviceObject.checkDeviceUdpDataFrame("H"), // CDP
				orginalDeviceObject.checkDeviceUdpDataFrame("X") // RTC
		};

		folder = new TabFolder(toolShell, SWT.NONE);

		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One composite is shared by every tab; on each switch it is emptied, refilled and
		// attached to the selected tab item.
		categoryPanelComposite = new Composite(folder, SWT.BORDER);
		categoryPanelComposite.setBackground(categoryPanelComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		TabItem tiInfo = new TabItem(folder, SWT.NONE);
		tiInfo.setText(applicationLogic.bundle.getString("info.txt1121"));
		createInfoPanel();
		tiInfo.setControl(categoryPanelComposite);

		// Disabled categories get no tab at all, so tab positions do not line up with category
		// indexes; the selected panel is therefore resolved by its text.
		for (int i = 0; i < categories.length; i++) {
			if (categoriesEnable[i]) {
				TabItem ti = new TabItem(folder, SWT.NONE);
				ti.setText(categories[i]);
				// Every category tab starts with the grey indicator; the refresh at the end of
				// this method or a later load swaps in the green one.
				ti.setImage(update_indicator_disabled);
			}
		}

		/*
		 * on tab item switch
		 */
		folder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// remove control from all tab items
				for (TabItem item : folder.getItems()) {
					item.setControl(null);
				}

				// show the info panel or the selected category panel
				if (((TabItem) e.item).getText().equals(applicationLogic.bundle.getString("info.txt1121"))) {
					// The info tab is recognised by its localized title; rebuilding it also sets
					// currentSettingsPanel to null.
					createInfoPanel();
				} else {
					// Passes the tab item itself along with its title, so the panel builder can
					// attach the item to the shared composite.
					createCategoryPanel((TabItem) e.item, ((TabItem) e.item).getText());
				}

				// set control to newly selected item
				((TabItem) e.item).setControl(categoryPanelComposite);
			}
		});

		Composite actionButtonComposite = new Composite(toolShell, SWT.None);
		actionButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Three columns in DHCP mode, where the apply button is left out, and four otherwise.
		actionButtonComposite.setLayout(new GridLayout(createForDhcpAutoconfig ? 3 : 4, true));

		Button save = new Button(actionButtonComposite, SWT.None);
		save.setText(applicationLogic.bundle.getString("global.save"));
		save.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		save.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean validFirmwareName = true;
				// The name is checked only in DHCP mode and only when it is not blank after
				// removing spaces; a blank name saves without any check.
				if (createForDhcpAutoconfig && requestedFirmwareFileNameTmp != null && !requestedFirmwareFileNameTmp.replaceAll(" ", "").equals("")) {

					// The pattern accepts the name anywhere inside the text: one of the listed
					// numbers, v or V, five digits, an optional letter, then any one character
					// followed by bin. For example sw5324V01234a.bin matches, while 5324V1234.bin
					// fails because it has only four digits.
					String regex = ".*(5313|5324|5331|7018|7014|9135)(v|V)[0-9]{5}[a-zA-Z]?(.bin).*";
					validFirmwareName = requestedFirmwareFileNameTmp.matches(regex);

				}
				if (validFirmwareName) {
					String[] filterExtensions = new String[] {
							"*.nmpmc"
					};
					FileDialog fd = new FileDialog(toolShell, SWT.SAVE);
					fd.setText(applicationLogic.bundle.getString("info.txt1120"));
					fd.setFileName("masterConfiguration");
					fd.setFilterExtensions(filterExtensions);
					String path = fd.open();

					if (path != null) {
						String nmpPostfix = ".nmpmc";
						// The extension is added only when missing, so choosing master writes
						// master.nmpmc and master.nmpmc stays as it is.
						boolean test = saveMasterConfiguration(path.endsWith(nmpPostfix) ? path : path + nmpPostfix);
						MessageBox mb = new MessageBox(toolShell, test ? SWT.ICON_INFORMATION : SWT.ICON_ERROR);
						mb.setText(applicationLogic.bundle.getString("info.txt1120"));
						mb.setMessage(test ? applicationLogic.bundle.getString("info.txt1122") : applicationLogic.bundle.getString("info.txt1123"));
						mb.open();
					}
				} else {
					// A name that fails the pattern opens no file dialog; only a warning is shown.
					MsgBox.displayBox(toolShell, SWT.ICON_WARNING, applicationLogic.bundle.getString("info.txt1061"), applicationLogic.bundle.getString("wrongFirmwareFileNameFormatMsg"));
				}
			}
		});

		Button load = new Button(actionButtonComposite, SWT.None);
		load.setText(applicationLogic.bundle.getString("info.txt1124"));
		load.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		load.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] filterExtensions = new String[] {
						"*.nmpmc"
				};
				FileDialog fd = new FileDialog(toolShell, SWT.OPEN);
				fd.setText(applicationLogic.bundle.getString("info.txt1120"));
				fd.setFilterExtensions(filterExtensions);
				String path = fd.open();
				if (path != null) {

					// Unlike the constructor path, this load compares the file's device with the
					// current master and, on success, refreshes the open panel in place.
					int code = loadMasterConfiguration(path);
					int style = SWT.ICON_INFORMATION;
					String message = "";
					/**
					 * 0 - everything is ok
					 * 1 - invalid configuration
					 * 2 - invalid path
					 */
					if (code == 0) {
						message = applicationLogic.bundle.getString("info.txt1125");
						style = SWT.ICON_INFORMATION;
					} else if (code == 1) {
						message = applicationLogic.bundle.getString("info.txt1126");
						if (errorMessage != null)
							message += "\n\n" + errorMessage;
						style = SWT.ICON_ERROR;
					} else if (code == 2) {
						message = applicationLogic.bundle.getString("info.txt1127");
						style = SWT.ICON_ERROR;
					}

					if (!message.equals("")) {
						MessageBox mb = new MessageBox(toolShell, style);
						mb.setText(applicationLogic.bundle.getString("info.txt1120"));
						mb.setMessage(message);
						mb.open();
					}
				}
				// Reset after every attempt, including a cancelled file dialog, so text from a
				// failed load is not shown again.
				errorMessage = null;
			}
		});

		if (!createForDhcpAutoconfig) {
			Button btApplyAll = new Button(actionButtonComposite, SWT.PUSH);
			btApplyAll.setText(applicationLogic.bundle.getString("info.txt1128"));
			btApplyAll.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			btApplyAll.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Stores edits still held in the visible panel's widgets before the change map
					// is scanned.
					if (currentSettingsPanel != null) {
						currentSettingsPanel.savePanel();
					}
					/**
					 * test to check if anything has been changed
					 * 
					 */
					boolean testChanges = false;
					// Stops at the first key flagged true in any category and frame. An empty map,
					// or one holding only false flags, leaves testChanges false and shows a
					// warning instead of sending.
					for (String panelName : masterConfigurationChanges.keySet()) {
						HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
						for (String fid : panelChanges.keySet()) {
							HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							for (String kid : frameChanges.keySet()) {
								testChanges = frameChanges.get(kid);
								if (testChanges)
									break;
							}
							if (testChanges)
								break;
						}
						if (testChanges)
							break;
					}

					if (testChanges) {
						// The sender receives this editor's own master device, change map and
						// userPass objects.
						new SwitchMasterConfigurationSender(toolShell, null, masterDeviceObject, masterConfigurationChanges, userPass);
					} else {
						MessageBox mb = new MessageBox(toolShell, SWT.ICON_WARNING);
						mb.setText(applicationLogic.bundle.getString("info.txt1061"));

						mb.setMessage(applicationLogic.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}
		Button btClose = new Button(actionButtonComposite, SWT.PUSH);
		btClose.setText(applicationLogic.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});
		// Packed before the shell layout is set, so the button row has its size when the window
		// size is computed below.
		actionButtonComposite.pack();

		toolShell.setLayout(gl);

		// Falls back to the packed size when no computed size is returned; the minimum size below
		// applies in both cases.
		Point windowSize = GuiActions.calculateWindowSize(toolShell);
		if (windowSize == null) {
			toolShell.pack();
		} else {
			toolShell.setSize(windowSize);
		}

		toolShell.setMinimumSize(600, 300);
		toolShell.open();

		// Runs after open, once all tabs exist. A category counts as changed when any of its
		// frames holds at least one key entry, whatever its flag.
		if (refreshIndicators) {
			for (TabItem tabItem : folder.getItems()) {
				if (masterConfigurationChanges.containsKey(tabItem.getText())) {
					HashMap<String, HashMap<String, Boolean>> frames = masterConfigurationChanges.get(tabItem.getText());
					if (frames != null && frames.size() > 0)
						for (Object frameKey : frames.keySet().toArray()) {
							if (frames.get(frameKey).size() > 0) {
								tabItem.setImage(update_indicator);
								break;
							}
						}
				}
			}
		}
		// Standard SWT event loop; the calling constructor stays blocked here until the window is
		// disposed, by the close button or otherwise.
		while (!toolShell.isDisposed()) {
			if (!toolShell.getDisplay().readAndDispatch())
				toolShell.getDisplay().sleep();
		}
	}

	/**
	 * Rebuilds the shared composite as the info tab: article number, switch type, a table of ports
	 * with connector and speed, notices, the editable user description and, in DHCP mode, the
	 * firmware file name and two update flags. Every field the user can edit here is written back
	 * into this editor at once by a listener, so save needs no extra step for this tab.
	 */
	private void createInfoPanel() {
		// Hidden while the old children are disposed and the new ones are built, then shown again
		// at the end.
		categoryPanelComposite.setVisible(false);
		for (Control control : this.categoryPanelComposite.getChildren())
			if (control != null && !control.isDisposed())
				control.dispose();

		categoryPanelComposite.setLayout(null);

		categoryPanelComposite.setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this.categoryPanelComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite parentControl = new Composite(sc, SWT.None);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;
		parentControl.setLayout(gl);
		Label label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		label.setText(applicationLogic.bundle.getString("info.txt1130"));

		label = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		label.setText(applicationLogic.bundle.getString("ipReq.art") + ":");
		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		label.setText(this.masterDeviceObject.getUdpData("M", "ARTNO"));
		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		label.setText(applicationLogic.bundle.getString("info.txt1003") + ":");
		// Type codes are mapped in pairs to one label; a code outside 1 to 17 keeps the generic
		// text from info.txt67.
		int type = Switch.getSwitchType(this.masterDeviceObject.getUdpData("M", "ARTNO"));
		String deviceType = applicationLogic.bundle.getString("info.txt67");
		// switch type codes as returned by Switch.getSwitchType
		if (type == 1 || type == 2) {
			deviceType = "Industrial GigabitEthernet Switch";
		} else if (type == 3 || type == 4) {
			deviceType = "Industrial FastEthernet Switch";
		} else if (type == 5 || type == 6) {
			deviceType = "FTTO FastEthernet Switch";
		} else if (type == 7 || type == 8) {
			deviceType = "FTTO GigabiEthernet Switch";
		} else if (type == 9 || type == 10) {
			deviceType = "FTTO Switch with FastEthernet and GigabitEthernet ports";
		} else if (type == 11 || type == 12) {
			deviceType = "Desktop switch";
		} else if (type == 13 || type == 14 || type == 15 || type == 16 || type == 17) {
			deviceType = "Industrial Switch";
		}
		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		label.setText(deviceType);
		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
		label.setText(applicationLogic.bundle.getString("info.txt1132") + ":");
		int portCount = Switch.getPortCount(this.masterDeviceObject.getUdpData("M", "ARTNO"));
		// One column for the row headers plus one per port, filled row by row: for 8 ports the
		// grid has 9 columns and three rows of port numbers, connectors and speeds, 27 labels in
		// total.
		GridLayout pgl = new GridLayout(portCount + 1, false);
		pgl.horizontalSpacing = 15;
		Composite ports = new Composite(parentControl, SWT.NONE);
		ports.setLayout(pgl);
		ports.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		for (int i = 0; i <= portCount; i++) {
			label = new Label(ports, SWT.None);
			if (i == 0) {
				label.setText(applicationLogic.bundle.getString("info.txt69") + ":");
				label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
			} else {
				label.setText("" + i);
				label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			}
		}
		for (int i = 0; i <= portCount; i++) {
			label = new Label(ports, SWT.None);
			if (i == 0) {
				label.setText(applicationLogic.bundle.getString("info.txt282") + ":");
				label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
			} else {
				label.setText(Switch.getPortConnector(this.masterDeviceObject.getUdpData("M", "ARTNO"), i));
				label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			}
		}
		for (int i = 0; i <= portCount; i++) {
			label = new Label(ports, SWT.None);
			if (i != 0) {
				// The speed options are joined with slashes, so an array of 10, 100 and 1000 shows
				// as 10/100/1000.
				String[] speed = Switch.getPortSpeed(this.masterDeviceObject.getUdpData("M", "ARTNO"), i, this.masterDeviceObject);
				String speedString = "";
				for (String speedPart : speed) {
					speedString = speedString.equals("") ? speedPart : (speedString + "/" + speedPart);
				}
				label.setText(speedString);
				label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			} else {
				label.setText(applicationLogic.bundle.getString("info.txt105") + ":");
				label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
			}
		}
		label = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		Text noticeTxt = new Text(parentControl, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		noticeTxt.setBackground(noticeTxt.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);

		gd.widthHint = 700;
		noticeTxt.setLayoutData(gd);
		noticeTxt.setText("\n\n\n\n" + applicationLogic.bundle.getString("info.txt1133") + ":\n\n"
				+ applicationLogic.bundle.getString("info.txt1134") + "\n\n"
				+ applicationLogic.bundle.getString("info.txt1135"));
		label = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		label = new Label(parentControl, SWT.None);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
		label.setText(applicationLogic.bundle.getString("config.txt16") + ":");
		infoTxt = new Text(parentControl, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		gd.heightHint = 100;
		infoTxt.setLayoutData(gd);
		infoTxt.setText(userDescription);
		// Keeps userDescription equal to the text on every change, so it is serialized even if the
		// tab is never left.
		infoTxt.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				userDescription = infoTxt.getText();
			}
		});

		if (createForDhcpAutoconfig) {
			label = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
			label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
			label = new Label(parentControl, SWT.None);
			label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			label.setText(applicationLogic.bundle.getString("dhcpAutoconfigTool") + " - " + applicationLogic.bundle.getString("label.firmwareUpdate") + ":");
			label = new Label(parentControl, SWT.None);
			label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
			label.setText(applicationLogic.bundle.getString("info.txt590") + ":");
			// Filled from the Tmp field, because the persisted name changes only on save; edits go
			// to the Tmp field, which saveMasterConfiguration copies over.
			firmwareFileName = new Text(parentControl, SWT.NONE | SWT.BORDER);
			gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
			gd.widthHint = 150;
			firmwareFileName.setLayoutData(gd);
			firmwareFileName.setText((requestedFirmwareFileNameTmp != null ? requestedFirmwareFileNameTmp : ""));

			firmwareFileName.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					requestedFirmwareFileNameTmp = firmwareFileName.getText();
				}
			});

			// Index 0 mirrors uploadFirmwareIfCurrentVersionIsLowerTmp and index 1
			// uploadFirmwareIfCurrentVersionIsHigherTmp; both load methods set the boxes by these
			// indexes.
			firmwareUpdateFlags = new Button[2];
			firmwareUpdateFlags[0] = new Button(parentControl, SWT.CHECK);
			firmwareUpdateFlags[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			firmwareUpdateFlags[0].setText(applicationLogic.bundle.getString("masterConfigurationEditor.dhcpAutoCfg.firmwareUpdate"));
			firmwareUpdateFlags[0].setSelection(uploadFirmwareIfCurrentVersionIsLowerTmp);
			firmwareUpdateFlags[0].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {

					uploadFirmwareIfCurrentVersionIsLowerTmp = firmwareUpdateFlags[0].getSelection();
				}
			});

			firmwareUpdateFlags[1] = new Button(parentControl, SWT.CHECK);
			firmwareUpdateFlags[1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			firmwareUpdateFlags[1].setText(applicationLogic.bundle.getString("masterConfigurationEditor.dhcpAutoCfg.firmwareDowngrade"));
			firmwareUpdateFlags[1].setSelection(uploadFirmwareIfCurrentVersionIsHigherTmp);
			firmwareUpdateFlags[1].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {

					uploadFirmwareIfCurrentVersionIsHigherTmp = firmwareUpdateFlags[1].getSelection();
				}
			});
		}

		parentControl.pack();
		sc.setContent(parentControl);

		// Null so save and apply do not call savePanel on a panel whose widgets were just
		// disposed.
		currentSettingsPanel = null;
		categoryPanelComposite.layout();
		categoryPanelComposite.pack();
		categoryPanelComposite.setVisible(true);
	}

	/**
	 * Empties the shared composite and builds the settings panel whose category title equals
	 * categoryType. Every panel receives the same original device, master device and change map,
	 * so edits on any tab land in the same data. An unknown title leaves currentSettingsPanel null
	 * and the composite empty.
	 */
	private void createCategoryPanel(TabItem categoryTabItem, String categoryType) {

		categoryPanelComposite.setVisible(false);
		for (Control control : this.categoryPanelComposite.getChildren())
			if (control != null && !control.isDisposed())
				control.dispose();

		categoryPanelComposite.setLayout(null);

		// Stores the tab item on the composite under the key TabItem; the composite is then handed
		// to the panel as its parent.
		categoryPanelComposite.setData("TabItem", categoryTabItem);
		if (categoryType.equals(applicationLogic.bundle.getString("popup.dev.txt13") + " " + applicationLogic.bundle.getString("popup.dev.txt2"))) {
			currentSettingsPanel = new IpSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals(applicationLogic.bundle.getString("info.txt151"))) {
			currentSettingsPanel = new PortSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals(applicationLogic.bundle.getString("popup.dev.txt26"))) {
			currentSettingsPanel = new DeviceSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals(applicationLogic.bundle.getString("popup.dev.txt9"))) {
			currentSettingsPanel = new PrioritizationSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("VLAN")) {
			currentSettingsPanel = new VlanSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("SNMP - " + applicationLogic.bundle.getString("main.menu.appSett.sett"))) {
			// Devices without a T frame get the smaller SNMP panel; only the full panel receives a
			// reference to this editor.
			if (!this.orginalDeviceObject.checkDeviceUdpDataFrame("T")) {
				currentSettingsPanel = new SnmpSmallSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
						createForDhcpAutoconfig);
			} else {
				currentSettingsPanel = new SnmpSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
						createForDhcpAutoconfig, this);
			}
		} else if (categoryType.equals("SNMP - Traps")) {
			currentSettingsPanel = new SnmpTrapsSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals(applicationLogic.bundle.getString("popup.dev.txt11"))) {
			currentSettingsPanel = new PacSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("PoE")) {
			currentSettingsPanel = new PoeSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("RADIUS")) {
			currentSettingsPanel = new RadiusSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("Syslog")) {
			currentSettingsPanel = new SyslogSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("STP")) {
			currentSettingsPanel = new StpSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("Multicast Snooping")) {
			currentSettingsPanel = new IgmpSettingsPanel(categoryType, this.categoryPanelComposite, orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals(applicationLogic.bundle.getString("info.txt255"))) {
			currentSettingsPanel = new UserInterfacesSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("CDP")) {
			currentSettingsPanel = new CdpSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else if (categoryType.equals("RTC")) {
			currentSettingsPanel = new RtcSettingsPanel(categoryType, this.categoryPanelComposite, this.orginalDeviceObject, masterDeviceObject, masterConfigurationChanges,
					createForDhcpAutoconfig);
		} else {
			currentSettingsPanel = null;
		}
		categoryPanelComposite.layout();
		categoryPanelComposite.pack();
		categoryPanelComposite.setVisible(true);

	}

	/**
	 * GETTERS
	 */
	public DeviceObject getMasterDeviceObject() {
		return masterDeviceObject;
	}

	/**
	 * Returns the map itself, so changes made through it affect what save writes and what apply
	 * sends.
	 */
	public HashMap<String, HashMap<String, HashMap<String, Boolean>>> getMasterConfigurationChangesMap() {
		return this.masterConfigurationChanges;
	}

	/**
	 * COPY DEVICEOBJECT
	 */
	private HashMap<String, byte[]> copyDeviceConfiguration(DeviceObject orginalDevice) {
		// Copies per key: each byte array is copied, so writes into the master's arrays never
		// reach the original device. Keys whose array is null are left out, and a null source map
		// gives an empty map.
		HashMap<String, byte[]> orginal = orginalDevice.getDeviceUdpDataMap();
		HashMap<String, byte[]> copy = new HashMap<String, byte[]>();
		if (orginal != null) {
			for (Object key : orginal.keySet().toArray()) {
				byte[] cfgTab = orginal.get(key);
				if (cfgTab != null) {
					byte[] cfgTabCopy = Arrays.copyOf(cfgTab, cfgTab.length);
					copy.put((String) key, cfgTabCopy);
				}
			}
			return copy;
		} else
			return copy;
	}

	/**
	 * SAVE MASTER CONFIGURATION 
	 */
	private boolean saveMasterConfiguration(String path) {
		// Returns true once the object is written, or false after logging any exception; a null
		// path writes masterConfiguration.nmpmc in the application data folder.
		try {
			// The Tmp values edited in the info tab become the persisted fields here, because only
			// persisted fields are written.
			if (createForDhcpAutoconfig) {
				requestedFirmwareFileName = requestedFirmwareFileNameTmp;
				uploadFirmwareIfCurrentVersionIsLower = uploadFirmwareIfCurrentVersionIsLowerTmp;
				uploadFirmwareIfCurrentVersionIsHigher = uploadFirmwareIfCurrentVersionIsHigherTmp;
			}

			// The visible panel stores its widget values into the master data first, so the file
			// includes them.
			if (currentSettingsPanel != null) {
				currentSettingsPanel.savePanel();
			}
			File file = path == null ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/masterConfiguration.nmpmc") : new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Writes the whole editor; transient fields such as the widgets, the original device
			// and the Tmp values are skipped, so a reader has to rebuild them.
			oos.writeObject(this);
			oos.flush();
			oos.close();
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * LOAD MASTER CONFIGURATION
	 */
	/**
	 * @param path
	 *            - path to master configuration
	 * @return 0 - everything is ok
	 *         1 - invalid configuration
	 *         2 - invalid path
	 */
	private int loadMasterConfiguration(String path) {
		// Reads a file into this open editor. The file must exist and hold an editor object with
		// both a device and a change map, and that device must pass isTheSameDeviceType against
		// the current master. A type mismatch returns 1 with errorMessage set; every other
		// failure, including any exception, returns 2.
		try {
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// Reads through the class-name filter of openConfigurationStream.
				ObjectInputStream ois = openConfigurationStream(fis);
				Object o = ois.readObject();
				fis.close();
				ois.close();
				if (o != null && o instanceof SwitchMasterConfigurationEditor) {
					SwitchMasterConfigurationEditor tmp = (SwitchMasterConfigurationEditor) o;

					if (tmp.masterDeviceObject != null && tmp.masterConfigurationChanges != null) {
						// The firmware settings and their widgets are taken from the file here,
						// before the device type check, so they are replaced even when the load
						// then returns 1.
						if (this.createForDhcpAutoconfig) {
							// take over the DHCP autoconfig firmware settings
							uploadFirmwareIfCurrentVersionIsLower = tmp.uploadFirmwareIfCurrentVersionIsLower;
							uploadFirmwareIfCurrentVersionIsHigher = tmp.uploadFirmwareIfCurrentVersionIsHigher;

							// A deserialized editor holds defaults in its Tmp fields, so both the
							// Tmp and the persisted values here are copied from the loaded
							// persisted fields.
							uploadFirmwareIfCurrentVersionIsLowerTmp = tmp.uploadFirmwareIfCurrentVersionIsLower;
							uploadFirmwareIfCurrentVersionIsHigherTmp = tmp.uploadFirmwareIfCurrentVersionIsHigher;
							requestedFirmwareFileName = tmp.requestedFirmwareFileName;
							requestedFirmwareFileNameTmp = tmp.requestedFirmwareFileName;
							if (firmwareFileName != null && !firmwareFileName.isDisposed()) {
								firmwareFileName.setText(requestedFirmwareFileName);
							}
							if (firmwareUpdateFlags != null && firmwareUpdateFlags.length == 2) {
								if (firmwareUpdateFlags[0] != null && !firmwareUpdateFlags[0].isDisposed()) {
									firmwareUpdateFlags[0].setSelection(uploadFirmwareIfCurrentVersionIsLower);
								}
								if (firmwareUpdateFlags[1] != null && !firmwareUpdateFlags[1].isDisposed()) {
									firmwareUpdateFlags[1].setSelection(uploadFirmwareIfCurrentVersionIsHigher);
								}
							}

						}

						// check DeviceTypes
						if (isTheSameDeviceType(masterDeviceObject, tmp.masterDeviceObject)) {
							// Replaces the master device, change map, description and userPass by
							// the loaded objects; the original device stays the one the editor was
							// opened with.
							this.masterDeviceObject = tmp.masterDeviceObject;
							this.masterConfigurationChanges = tmp.masterConfigurationChanges;
							this.userDescription = tmp.userDescription;
							this.userPass = tmp.userPass;
							// Marks tabs of categories with recorded changes; tabs without changes
							// keep their current image.
							for (TabItem tabItem : folder.getItems()) {
								if (masterConfigurationChanges.containsKey(tabItem.getText())) {
									HashMap<String, HashMap<String, Boolean>> frames = masterConfigurationChanges.get(tabItem.getText());
									if (frames != null && frames.size() > 0)
										for (Object frameKey : frames.keySet().toArray()) {
											if (frames.get(frameKey).size() > 0) {
												tabItem.setImage(update_indicator);
												break;
											}
										}
								}
							}
							if (currentSettingsPanel != null) {
								// reloadPanel hands the new objects to the open panel. Then a
								// selection event carrying the selected tab as its item makes the
								// folder listener rebuild that panel from the loaded data.
								currentSettingsPanel.reloadPanel(masterDeviceObject, masterConfigurationChanges);
								if (folder.getSelection() != null && folder.getSelection().length == 1 && folder.getSelection()[0] != null) {
									Event ev = new Event();
									ev.item = folder.getSelection()[0];
									folder.notifyListeners(SWT.Selection, ev);
								}
							} else {
								// With the info tab showing, only the description widget needs the
								// loaded text; the firmware widgets were set above.
								if (infoTxt != null) {
									infoTxt.setText(userDescription);
								}
							}

							return 0;
						} else {
							setDifferentDeviceTypeErrorMessage(tmp.masterDeviceObject);
							return 1;
						}
					}
				}
			} else {
				return 2;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return 2;
		}
		return 2;
	}

	/**
	 * LOAD MASTER CONFIGURATION TO INIT EDITOR
	 */
	private int loadMasterConfigurationToInitEditor(String path) {
		/**
		 * 0 - everything is ok
		 * 1 - invalid configuration
		 * 2 - invalid path
		 */
		try {
			// Same reading steps as loadMasterConfiguration, but before any window exists. The
			// loaded device becomes both the original and the master device, so the tab list
			// follows the frames the file holds, and userPass is not taken from the file.
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = openConfigurationStream(fis);
				Object o = ois.readObject();
				fis.close();
				ois.close();
				if (o != null && o instanceof SwitchMasterConfigurationEditor) {
					SwitchMasterConfigurationEditor tmp = (SwitchMasterConfigurationEditor) o;

					if (tmp.masterDeviceObject != null && tmp.masterConfigurationChanges != null) {

						this.masterConfigurationChanges = tmp.masterConfigurationChanges;
						this.orginalDeviceObject = tmp.masterDeviceObject;
						this.masterDeviceObject = tmp.masterDeviceObject;

						// When this runs from the constructor the firmware widgets are still null,
						// so only the fields are set.
						if (this.createForDhcpAutoconfig) {
							// take over the DHCP autoconfig firmware settings
							uploadFirmwareIfCurrentVersionIsLower = tmp.uploadFirmwareIfCurrentVersionIsLower;
							uploadFirmwareIfCurrentVersionIsHigher = tmp.uploadFirmwareIfCurrentVersionIsHigher;

							uploadFirmwareIfCurrentVersionIsLowerTmp = tmp.uploadFirmwareIfCurrentVersionIsLower;
							uploadFirmwareIfCurrentVersionIsHigherTmp = tmp.uploadFirmwareIfCurrentVersionIsHigher;
							requestedFirmwareFileName = tmp.requestedFirmwareFileName;
							requestedFirmwareFileNameTmp = tmp.requestedFirmwareFileName;
							if (firmwareFileName != null && !firmwareFileName.isDisposed()) {
								firmwareFileName.setText(requestedFirmwareFileName);
							}
							if (firmwareUpdateFlags != null && firmwareUpdateFlags.length == 2) {
								if (firmwareUpdateFlags[0] != null && !firmwareUpdateFlags[0].isDisposed()) {
									firmwareUpdateFlags[0].setSelection(uploadFirmwareIfCurrentVersionIsLower);
								}
								if (firmwareUpdateFlags[1] != null && !firmwareUpdateFlags[1].isDisposed()) {
									firmwareUpdateFlags[1].setSelection(uploadFirmwareIfCurrentVersionIsHigher);
								}
							}
						}

						// check DeviceTypes
						if (isTheSameDeviceType(masterDeviceObject, tmp.masterDeviceObject)) {

							this.userDescription = tmp.userDescription;
							return 0;
						} else {
							setDifferentDeviceTypeErrorMessage(tmp.masterDeviceObject);
							return 1;
						}
					}
				}
			} else {
				return 2;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return 2;
		}
		return 2;
	}

	/**
	 * Opens a stream for reading a master configuration that only resolves
	 * classes of the application and of the java platform packages
	 */
	private static ObjectInputStream openConfigurationStream(InputStream in) throws IOException {
		// Only classes whose names start with "java." or "com.selvevio." resolve. Anything else
		// fails with InvalidClassException before it is loaded.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Array names are reduced to their element type; start is one past the last
				// bracket, so a plain class name keeps start 0 and is checked whole. For [B start
				// is 1 and the one-letter element marks a primitive array, which skips the check.
				// For [Ljava.lang.String; the L and the semicolon are removed and java.lang.String
				// is checked.
				int start = name.lastIndexOf('[') + 1;
				String element = name.substring(start);
				if (!(start > 0 && element.length() == 1)) {
					if (start > 0 && element.startsWith("L") && element.endsWith(";")) {
						element = element.substring(1, element.length() - 1);
					}
					// Only names starting with java. or com.selvevio. pass; an element class from
					// any other package throws here, before super.resolveClass loads it.
					if (!element.startsWith("java.") && !element.startsWith("com.selvevio.")) {
						throw new InvalidClassException(name, "class not permitted in master configuration");
					}
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * STATIC METHODS
	 */

	/**
	 * Test if device objects ARTNO match (have the same port count and type)
	 * 
	 * @param currentDevice
	 * @param masterDevice
	 * @return true - if device are the same approx same
	 */
	public static boolean isTheSameDeviceType(DeviceObject currentDevice, DeviceObject masterDevice) {
		// Both devices must be non-null and carry frame M, else the result is false. Equal ARTNO
		// values match at once. Otherwise both must share the device type and port count, and
		// every port from 1 to that count must have an equal connector and an equal speed array.
		if (currentDevice != null && currentDevice.checkDeviceUdpDataFrame("M") && masterDevice != null
				&& masterDevice.checkDeviceUdpDataFrame("M")) {
			String currentArticleNumber = currentDevice.getUdpData("M", "ARTNO");
			String masterArticleNumber = masterDevice.getUdpData("M", "ARTNO");
			if (currentArticleNumber.equals(masterArticleNumber)) {
				return true;
			} else {
				boolean test = true;

				// checking port count and speed and port connector type
				if (currentDevice.getDeviceType() == masterDevice.getDeviceType()) {

					if (Switch.getPortCount(currentArticleNumber) == Switch.getPortCount(masterArticleNumber)) {

						int portCount = Switch.getPortCount(currentArticleNumber);
						for (int i = 1; i <= portCount; i++) {
							boolean portConnectorTest = Switch.getPortConnector(currentArticleNumber, i).equals(Switch.getPortConnector(masterArticleNumber, i));
							if (!portConnectorTest) {
								test = false;
								break;
							}
						}
						if (test) {

							for (int i = 1; i <= portCount; i++) {

								String[] currentSpeed = Switch.getPortSpeed(currentArticleNumber, i, currentDevice);
								String[] masterSpeed = Switch.getPortSpeed(masterArticleNumber, i, masterDevice);
								// A null speed array on either side, or arrays of different
								// length, count as a mismatch. For example, port 3 reporting 10
								// and 100 on one device but 10, 100 and 1000 on the other fails
								// the length test, and the result is false.
								if (currentSpeed != null && masterSpeed != null && currentSpeed.length == masterSpeed.length) {
									boolean speedTest = Arrays.equals(currentSpeed, masterSpeed);
									if (!speedTest) {
										test = false;
										break;
									}
								} else {
									test = false;
									break;
								}
							}
						}

					} else {
						test = false;
					}
				} else {
					test = false;
				}
				return test;
			}
		} else {
			return false;
		}
	}

	/**
	 * DHCP AUTOCONFIG RELATED PROPERTIES
	 */
	private String requestedFirmwareFileName = "";
	/**
	 * Persisted with the file and changed only by save or by a load; the info tab edits the Tmp
	 * copies, and the public getters return these values.
	 */
	private boolean uploadFirmwareIfCurrentVersionIsLower = true;
	private boolean uploadFirmwareIfCurrentVersionIsHigher = true;
	/**
	 * Transient, so a loaded editor has false here; the mode always comes from the constructor,
	 * never from the file.
	 */
	transient boolean createForDhcpAutoconfig = false;

	// DHCP AUTOCONFIG RELATED COMPONENTS
	private transient Text firmwareFileName = null;
	private transient Button[] firmwareUpdateFlags = null;

	/**
	 * Field initializers run in textual order before the constructor body, so these start as the
	 * empty name and true, true. Deserialization does not run them, which leaves null and false in
	 * loaded objects.
	 */
	private transient String requestedFirmwareFileNameTmp = requestedFirmwareFileName;
	private transient boolean uploadFirmwareIfCurrentVersionIsLowerTmp = uploadFirmwareIfCurrentVersionIsLower;
	private transient boolean uploadFirmwareIfCurrentVersionIsHigherTmp = uploadFirmwareIfCurrentVersionIsHigher;

	/**
	 * Same copy steps as the first device constructor, with the DHCP mode taken from the argument;
	 * the window opens and blocks before this returns.
	 */
	public SwitchMasterConfigurationEditor(Shell parentShell, DeviceObject originalDeviceObject, boolean createForDhcpAutoconfig) {
		applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		this.createForDhcpAutoconfig = createForDhcpAutoconfig;
		this.masterConfigurationChanges = new HashMap<String, HashMap<String, HashMap<String, Boolean>>>();

		this.orginalDeviceObject = originalDeviceObject;
		this.masterDeviceObject = new DeviceObject(originalDeviceObject.getDeviceAddress());
		this.masterDeviceObject.setDeviceType(originalDeviceObject.getDeviceType());
		this.masterDeviceObject.setDeviceUdpDataMap(copyDeviceConfiguration(this.orginalDeviceObject));
		createToolShell(parentShell, false);
	}

	public boolean isUploadFirmwareIfCurrentVersionIsLower() {
		return uploadFirmwareIfCurrentVersionIsLower;
	}

	public boolean isUploadFirmwareIfCurrentVersionIsHigher() {
		return uploadFirmwareIfCurrentVersionIsHigher;
	}

	public String getRequestedFirmwareFileName() {
		return requestedFirmwareFileName;
	}

	// ERROR MESSAGE
	private transient String errorMessage = null;

	/**
	 * Builds a two-line message with the loaded device's article number and its switch type label,
	 * using the same type mapping as the info panel; a null device leaves errorMessage unchanged.
	 */
	private void setDifferentDeviceTypeErrorMessage(DeviceObject loadedMasterDeviceObject) {
		String tmp = null;
		if (loadedMasterDeviceObject != null) {

			tmp = applicationLogic.bundle.getString("ipReq.art") + ":\t" + loadedMasterDeviceObject.getUdpData("M", "ARTNO") + "\n";

			int type = Switch.getSwitchType(loadedMasterDeviceObject.getUdpData("M", "ARTNO"));
			String deviceType = applicationLogic.bundle.getString("info.txt67");
			// switch type codes as returned by Switch.getSwitchType
			if (type == 1 || type == 2) {
				deviceType = "Industrial GigabitEthernet Switch";
			} else if (type == 3 || type == 4) {
				deviceType = "Industrial FastEthernet Switch";
			} else if (type == 5 || type == 6) {
				deviceType = "FTTO FastEthernet Switch";
			} else if (type == 7 || type == 8) {
				deviceType = "FTTO GigabiEthernet Switch";
			} else if (type == 9 || type == 10) {
				deviceType = "FTTO Switch with FastEthernet and GigabitEthernet ports";
			} else if (type == 11 || type == 12) {
				deviceType = "Desktop switch";
			} else if (type == 13 || type == 14 || type == 15 || type == 16 || type == 17) {
				deviceType = "Industrial Switch";
			}
			tmp += applicationLogic.bundle.getString("info.txt1003") + ":\t\t" + deviceType;
			errorMessage = tmp;
		}
	}

	/**
	 * Persisted with the file, replaced by a load into the open editor and passed as it is to the
	 * sender by apply; nothing in this class reads its entries.
	 */
	public HashMap<Integer, String[]> userPass = null;

}
