/*
 * A modal window for one device that lists the CLI scripts stored on it and works with them. It
 * can generate scripts that transform one configuration folder into another, show and edit a
 * script's text, and save that text back to the device or to local disk. It can also delete,
 * execute, copy, upload and download scripts. display() first calls loadConfigData, which fills
 * the folders and scripts fields; the widget builders read those fields, so that call must come
 * before any widgets are built. The script table's selection listener sets selectedScript, which
 * every script action reads, and it loads that script's text into the editor. After actions that
 * change the stored scripts, refreshGui fetches the list again, rebuilds the table and fires the
 * selection listener again.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The state below is shared by all the anonymous listeners: the device, the folder and script
 * lists fetched from it, the selected script name and the widgets whose enabled state the
 * listeners switch.
 */
public class ConfigCliScriptsWindow {
	/**
	 * Used for the resource-bundle strings in the error box of display() and for the Close button
	 * label.
	 */
	final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	protected ArrayList<ConfigHandler> configFiles = new ArrayList<ConfigHandler>();
	protected DeviceObject device;

	private String title = "CLI Scripts";
	private Shell parentShell;

	/**
	 * Field initializers run before this body, so title still holds "CLI Scripts" when it is
	 * concatenated; a device at address "sw1" gives the title "CLI Scripts - sw1". device must not
	 * be null, because its address is read before the fields are assigned.
	 */
	public ConfigCliScriptsWindow(Shell parentShell, DeviceObject device) {
		this.setTitle(title + " - " + device.getDeviceAddress());
		this.device = device;
		this.parentShell = parentShell;
	}

	/**
	 * The transform group is added before the script groups, so it appears at the top of the
	 * container's vertical RowLayout.
	 */
	public void addDataComposite(Composite dataComposite) {
		addConfigurationsTransformScript(dataComposite);
		addListOfCliScripts(dataComposite);
	}

	/**
	 * Builds and opens the window only when loadConfigData succeeded; otherwise it shows an error
	 * box and creates no shell.
	 */
	public void display() {
		if (loadConfigData()) {
			// APPLICATION_MODAL blocks input to the application's other windows while this one is
			// open.
			final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
			shell.setText(title);
			// Offsets the new shell by 100 pixels in both directions from the parent; a parent at
			// (200, 50) places it at (300, 150). The bounds computed after pack() may replace this
			// position.
			shell.setLocation(parentShell.getLocation().x + 100, parentShell.getLocation().y + 100);
			shell.setImage(parentShell.getImage());

			// set layout for shell
			GridLayout shellGl = new GridLayout();
			shellGl.numColumns = 1;
			shellGl.makeColumnsEqualWidth = false;
			shellGl.marginHeight = 5;
			shellGl.marginWidth = 5;
			shellGl.horizontalSpacing = 5;
			shell.setLayout(shellGl);

			// The scrolled composite takes all the free space of the single-column shell layout,
			// so the action buttons added later stay below it.
			ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace = true;
			shellGd.horizontalAlignment = GridData.FILL;
			shellGd.grabExcessVerticalSpace = true;
			shellGd.verticalAlignment = GridData.FILL;
			sc.setLayoutData(shellGd);

			// fill = true makes every group in the column as wide as the widest one.
			RowLayout rl = new RowLayout(SWT.VERTICAL);
			rl.fill = true;
			final Composite container = new Composite(sc, SWT.NONE);
			container.setLayout(rl);

			// If building the data groups throws, the error is only logged, and the window still
			// opens with whatever widgets were created before the failure.
			try {
				addDataComposite(container);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

			// Empty in this class; a subclass can place an extra control in the shell.
			addAddEntryButton(shell, container);
			addActionButtons(shell);

			// The container is packed before it is handed to the scrolled composite, which then
			// shows it at its preferred size and scrolls when the shell is smaller.
			container.pack();
			sc.setContent(container);
			sc.setFocus();

			// The Close button calls fireCloseAction and then close(), and close() also reaches
			// this listener, so an override of fireCloseAction must tolerate running twice.
			addShellCloseListener(shell);

			// The shell is packed to its preferred size first; a null result from
			// calculateWindowSizeAndPosition keeps that packed size.
			shell.pack();
			Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
			if (rect != null) {
				shell.setBounds(rect);
			}
			shell.open();
		} else {
			MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage("Problem reading device info!");
			mb.open();
		}
	}

	protected void addAddEntryButton(Composite mainContainer, final Composite dataContainer) {
	}

	private void addShellCloseListener(final Shell shell) {
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				fireCloseAction(shell);
			}
		});
	}

	// Getter and setter

	public String getTitle() {
		return this.title;
	}

	/**
	 * Replaces the text that display() uses as the shell title, so it must be called before
	 * display() to have an effect.
	 */
	public void setTitle(String protocol) {
		this.title = protocol;
	}

	/**
	 * Folder entries from the device, one map per folder, with the name under the key
	 * "folderlist"; loadConfigData fills it.
	 */
	private ArrayList<HashMap<String, String>> folders = null;
	/**
	 * Besides holding the user's choice, the two combos act in refreshGui as a sign that the
	 * window is still open.
	 */
	private Combo cbCfg1 = null;
	private Combo cbCfg2 = null;

	/**
	 * Builds a three-column group: a label and a combo on each of two rows, and one Generate
	 * button that spans both rows in the third column.
	 */
	private void addConfigurationsTransformScript(final Composite dataComposite) {
		Label label;
		Group group = new Group(dataComposite, SWT.NONE);
		group.setText("Generate CLI scripts to transform configurations to each other");
		GridLayout groupGl = new GridLayout(3, false);
		groupGl.horizontalSpacing = 15;
		group.setLayout(groupGl);

		label = new Label(group, SWT.NONE);
		label.setText("Configuration 1");
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		cbCfg1 = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
		cbCfg1.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		Button btGenerateCliScript = new Button(group, SWT.PUSH);
		btGenerateCliScript.setText("Generate CLI scripts");
		btGenerateCliScript.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 2));

		label = new Label(group, SWT.NONE);
		label.setText("Configuration 2");
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		cbCfg2 = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
		cbCfg2.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// The fixed entries "running" and "factory" take indexes 0 and 1 in both combos, so the
		// default selections below pick two different folders.
		cbCfg1.add("running");
		cbCfg1.add("factory");

		cbCfg2.add("running");
		cbCfg2.add("factory");

		// Appends each device folder to both combos except "submitted" and "template". It also
		// skips "running" and "factory", which are already listed. For example, the folders
		// [running, backup1, template, null entry] give the combos running, factory, backup1.
		if (folders != null) {
			for (int i = 0; i < folders.size(); i++) {
				if (folders.get(i) != null && folders.get(i).get("folderlist") != null) {
					if (!folders.get(i).get("folderlist").equals("submitted")) {
						if (!folders.get(i).get("folderlist").equals("template")) {
							if (!folders.get(i).get("folderlist").equals("running") && !folders.get(i).get("folderlist").equals("factory")) {
								cbCfg1.add(folders.get(i).get("folderlist"));
								cbCfg2.add(folders.get(i).get("folderlist"));
							}
						}
					}
				}
			}
		}
		// With index 0 in the first combo and index 1 in the second, an immediate click on
		// Generate passes the equality check.
		cbCfg1.select(0);
		cbCfg2.select(1);

		btGenerateCliScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The comparison uses the displayed names, so picking the same folder twice only
				// shows an error and fires no action.
				if (cbCfg1.getText().equals(cbCfg2.getText())) {
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Error", "Select different configuration folders");
				} else {
					// The steps run in this order: log the user event, fire the compare action,
					// tell the user, show progress for the compare log key, then poll that same
					// log and refresh the list once polling ends.
					EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
							"Start action [action: compare_configuration " + cbCfg1.getText() + " " + cbCfg2.getText() + "]", false);
					new G6Actions(device).fireAction_compare_configuration(cbCfg1.getText(), cbCfg2.getText());
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_WORKING, "Script Execution", "CLI scripts will be generated.\nIt may take some seconds until they are accessible.");
					new G6ActionProgressTester(dataComposite.getShell(), device, "files.configuration.compare_configuration").displayActionProgressWindow(true);
					startRefreshListIndicator();
				}
			}
		});
	}

	/**
	 * Polls the compare_configuration script log once per second until it reports completion or
	 * five checks have failed, then rebuilds the script list. BusyIndicator.showWhile runs the job
	 * on the calling UI thread with a busy cursor, so the window does not respond while it polls.
	 */
	private void startRefreshListIndicator() {
		Runnable longJob = new Runnable() {
			public void run() {
				boolean scriptExecuted = false;
				// Starting at 5 allows at most five unsuccessful checks; for example, a log that
				// gains its end marker on the third check ends the loop after three iterations.
				int dataNullCounter = 5;
				DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
				do {
					try {
						// The sleep comes first, so the first download happens one second after
						// the action is started.
						Thread.sleep(1000);
						byte[] data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.configuration.compare_configuration");
						if (data != null) {
							// The log bytes are decoded with the platform default charset.
							String log = new String(data);
							if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1) {
								scriptExecuted = true;
							} else {
								dataNullCounter--;
							}
						} else {
							dataNullCounter--;
						}
					} catch (Exception e1) {
						NmpLogManager.getLogManager().debugLog(e1);
						dataNullCounter--;
					}
					// The loop ends when the log contains either end marker (case-insensitive), or
					// when five downloads in total have returned null, lacked an end marker or thrown. The counter is
					// never reset and drops by one per iteration, so it reaches exactly 0.
					if (dataNullCounter == 0 && !scriptExecuted) {
						scriptExecuted = true;
					}
				} while (!scriptExecuted);
				// Runs whether the loop ended on an end marker or on the counter, so the list is
				// refreshed in both cases.
				refreshGui();
			}
		};
		BusyIndicator.showWhile(GuiDisplay.getDisplayInstance(), longJob);
	}

	/**
	 * Script entries from the device, one map per script, using the keys "scrlist" (name), "size"
	 * and "time".
	 */
	private ArrayList<HashMap<String, String>> scripts = null;
	/**
	 * Name in column 0 of the selected table row, or null when no row is selected; the delete,
	 * execute, copy, save and upload actions all send this value.
	 */
	private String selectedScript = null;
	private Table scriptList = null;
	private Text cliText = null;
	private Button btSaveAs = null;
	private Button btSaveAsOnLocalDisk = null;
	private Button uploadSelectedScript = null;

	/**
	 * Builds three groups: the script table with delete, execute and copy controls; the script
	 * editor with two save buttons; and the upload/download controls. The table's selection
	 * listener is registered last because it refers to widgets from all three groups.
	 */
	private void addListOfCliScripts(final Composite dataComposite) {
		Label label;
		Group group = new Group(dataComposite, SWT.NONE);
		group.setText("Available CLI Scripts");
		GridLayout groupGl = new GridLayout(4, true);
		group.setLayout(groupGl);

		// The table spans all four columns of the group and is given a height of 100 pixels.
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 4, 1);
		gd.heightHint = 100;
		scriptList = new Table(group, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		scriptList.setLayoutData(gd);
		scriptList.setLinesVisible(true); // Displays grid lines around rows
		scriptList.setHeaderVisible(true);
		scriptList.setBackground(scriptList.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		String[] columns = { "Name", "Size (Bytes)", "Time" };

		for (String name : columns) {
			TableColumn column = new TableColumn(scriptList, SWT.NONE);
			column.setText(name);
		}

		// Populating the table
		if (scripts != null) {
			for (int i = 0; i < scripts.size(); i++) {
				if (scripts.get(i) != null && scripts.get(i).get("scrlist") != null) {
					final TableItem ti = new TableItem(scriptList, SWT.NONE);
					ti.setText(new String[] { scripts.get(i).get("scrlist"), (scripts.get(i).get("size") != null ? scripts.get(i).get("size") : ""),
							(scripts.get(i).get("time") != null ? scripts.get(i).get("time") : "") });
				}
			}

			// Columns are packed after the rows exist, so their widths fit the content.
			for (int i = 0; i < scriptList.getColumnCount(); i++) {
				scriptList.getColumn(i).pack();
			}
			// On an empty table this selects nothing, and the listener fired at the end of this
			// method then disables the selection-dependent buttons.
			scriptList.select(0);
			scriptList.setSelection(0);
		}

		Button btDeletedSelected = new Button(group, SWT.PUSH);
		btDeletedSelected.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true, 1, 1));
		btDeletedSelected.setText("Delete selected script");
		btDeletedSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						"Delete configuration CLI script [Script name: " + selectedScript + "]", false);
				// Acts on selectedScript as set by the selection listener; the boolean result
				// decides which event is logged.
				boolean test = new G6Actions(device).fireAction_delete_cli_script(selectedScript);
				if (test) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "Configuration CLI script was deleted! [Script name: " + selectedScript + "]", false);
					// refreshGui only queues the rebuild on the display, so the notification on
					// the next line still sees the table's current rows.
					refreshGui();
					scriptList.notifyListeners(SWT.Selection, null);
				} else {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Configuration CLI script was not deleted! [Script name: " + selectedScript + "]", false);
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Delete Script", "Script was not deleted!");
				}
			}
		});

		Button btExecuteSelected = new Button(group, SWT.PUSH);
		btExecuteSelected.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true, 1, 1));
		btExecuteSelected.setText("Execute selected script");
		btExecuteSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						"Execute configuration CLI script [Script name: " + selectedScript + "]", false);
				// On success a progress window follows for the "files.scripts.execute" key. The
				// device poll request further down runs on both outcomes.
				boolean test = new G6Actions(device).fireAction_execute_cli_script(selectedScript);
				if (!test) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Configuration CLI script was not executed correctly! [Script name: " + selectedScript + "]", false);
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Execute Script", "Script was not executed!");
				} else {
					new G6ActionProgressTester(dataComposite.getShell(), device, "files.scripts.execute").displayActionProgressWindow(false);
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "Configuration CLI script was executed! [Script name: " + selectedScript + "]", false);
				}
				GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);
			}
		});

		Button btCopySelected = new Button(group, SWT.PUSH);
		btCopySelected.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true, 1, 1));
		btCopySelected.setText("Copy selected script to file");
		// The copy target name is limited to 128 characters.
		final Text txtCopyName = new Text(group, SWT.BORDER);
		txtCopyName.setTextLimit(128);
		txtCopyName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true, 1, 1));
		txtCopyName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Strips every space as the user types; for example, "my script" becomes
				// "myscript". The setText call fires this listener again, but by then the text has
				// no space left, so it stops there.
				if (txtCopyName.getText().indexOf(" ") != -1) {
					txtCopyName.setText(txtCopyName.getText().replaceAll(" ", ""));
				}
			}
		});
		btCopySelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						"Copy configuration CLI script [Script name: " + selectedScript + "]", false);
				// Copies selectedScript on the device under the typed name; on success the list is
				// rebuilt so the copy appears.
				boolean test = new G6Actions(device).fireAction_copy_cli_script(selectedScript, txtCopyName.getText());
				if (test) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "Configuration CLI script was copied! [Script name: " + selectedScript + "]", false);
					refreshGui();
				} else {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Configuration CLI script was not copied! [Script name: " + selectedScript + "]", false);
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Copy Script", "Script was not copied!");
				}
			}
		});

		// group for Cli Text
		group = new Group(dataComposite, SWT.NONE);
		group.setText("CLI Script editor");
		groupGl = new GridLayout(3, true);
		group.setLayout(groupGl);

		// create space for Cli Text
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 250;
		gd.widthHint = 600;
		cliText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		cliText.setLayoutData(gd);

		Composite c = new Composite(group, SWT.NONE);
		GridLayout cGl = new GridLayout(5, false);
		c.setLayout(cGl);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 4, 1));

		label = new Label(c, SWT.NONE);
		label.setText("Script name:");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		GridData cGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		cGd.widthHint = 150;
		// The selection listener fills this field with the selected name; both save buttons use
		// its current text as the target name.
		final Text scriptNameText = new Text(c, SWT.BORDER);
		scriptNameText.setLayoutData(cGd);

		btSaveAs = new Button(c, SWT.PUSH);
		btSaveAs.setText("Save script as (on device)");
		btSaveAs.setLayoutData(new GridData());
		btSaveAs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
							"Saving configuration CLI script as [Script name: " + selectedScript + ", new name: " + scriptNameText.getText() + "]", false);
					DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
					// Sends the editor's current text, not the stored script, encoded with the
					// platform default charset.
					G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadCliScriptFile(device.getDeviceAddress(), scriptNameText.getText(), cliText.getText().getBytes());
					// Success needs both a positive response and a message without "ERROR"; a
					// positive response whose message contains "ERROR: no space" is still treated
					// as a failure.
					if (g6XmlResponse.isPositiveResponse() && g6XmlResponse.getResponseMessage().indexOf("ERROR") == -1) {
						EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
								"Configuration CLI script was saved! [Script name: " + selectedScript + ", new name: " + scriptNameText.getText() + "]", false);
						MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_INFORMATION, "Save script as", "Script " + selectedScript + " was saved as " + scriptNameText.getText() + "!");
						refreshGui();
					} else {
						EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
								"Configuration CLI script was not saved! " + g6XmlResponse.getResponseMessage() + " [Script name: " + selectedScript + ", new name: " + scriptNameText.getText() + "]",
								false);
						MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Save script as", "Script " + selectedScript + " was not saved!\n\n" + g6XmlResponse.getResponseMessage());
					}
				} catch (Exception ex) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
							"Configuration CLI script was not saved! [Script name: " + selectedScript + ", new name: " + scriptNameText.getText() + "]", false);
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Save script as", "Script " + selectedScript + " was not saved!\n\n" + ex.getMessage());
				}
			}
		});

		btSaveAsOnLocalDisk = new Button(c, SWT.PUSH);
		btSaveAsOnLocalDisk.setText("Save script as (on local disk)");
		btSaveAsOnLocalDisk.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		btSaveAsOnLocalDisk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is prefilled with the script name; open() returns null when it is
				// cancelled, and then nothing is written.
				FileDialog fd = new FileDialog(dataComposite.getShell(), SWT.SAVE);
				fd.setText("Save script on local disk");
				fd.setFileName(scriptNameText.getText());
				String selected = fd.open();
				if (selected != null) {
					try {
						// Writes the editor text, not the stored file, in the platform default
						// charset; an existing file at the chosen path is replaced.
						FileOutputStream fileOuputStream = new FileOutputStream(selected);
						fileOuputStream.write(cliText.getText().getBytes());
						fileOuputStream.close();
						MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_INFORMATION, "Save script as", "Script " + selectedScript + " was saved as " + selected + "!");
					} catch (Exception ex) {
						MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Save script as", "Script " + selectedScript + " was not saved!\n\n" + ex.getMessage());
					}
				}
			}
		});

		// The server, protocol, user name and password entered here are shared by the upload and
		// download buttons.
		group = new Group(dataComposite, SWT.NONE);
		group.setText("Upload / Download");
		groupGl = new GridLayout(4, true);
		group.setLayout(groupGl);

		label = new Label(group, SWT.NONE);
		label.setText("Server");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		gd = new GridData();
		gd.widthHint = 150;
		final Text serverIp = new Text(group, SWT.BORDER);
		serverIp.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText("Protocol");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		final Combo protocol = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		protocol.add("TFTP");
		protocol.add("FTP");
		protocol.add("SFTP");
		// TFTP is preselected; the protocol name is lowercased to form the URL scheme.
		protocol.select(0);
		protocol.setLayoutData(new GridData());

		label = new Label(group, SWT.NONE);
		label.setText("User name");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		gd = new GridData();
		gd.widthHint = 150;
		final Text user = new Text(group, SWT.BORDER);
		user.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText("Password");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		gd = new GridData();
		gd.widthHint = 150;
		final Text pass = new Text(group, SWT.BORDER);
		pass.setLayoutData(gd);

		// horizontal separator line
		label = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1));

		uploadSelectedScript = new Button(group, SWT.PUSH);
		uploadSelectedScript.setText("Upload selected script");
		uploadSelectedScript.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		uploadSelectedScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String parameter = selectedScript + " -u " + user.getText() + ":" + pass.getText() + " " + protocol.getText().toLowerCase() + "://" + serverIp.getText() + "/";
				boolean test = new G6Actions(device).fireAction_script_upload_to_server(parameter);
				if (!test) {
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Script upload", "Script upload action was not triggered!");
				} else {
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_INFORMATION, "Script upload", "Script upload action was triggered!");
				}
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText("Script to download:");
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		gd = new GridData();
		gd.widthHint = 150;
		final Text scriptName = new Text(group, SWT.BORDER);
		scriptName.setLayoutData(gd);

		Button downloadScript = new Button(group, SWT.PUSH);
		downloadScript.setText("Download script");
		downloadScript.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		downloadScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String parameter = protocol.getText().toLowerCase() + "://" + user.getText() + ":" + pass.getText() + "@" + serverIp.getText() + "/" + scriptName.getText();

				boolean test = new G6Actions(device).fireAction_script_download_from_server(parameter);
				if (!test) {
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_ERROR, "Script download", "Script download action was not triggered!");
				} else {
					MsgBox.displayBox(dataComposite.getShell(), SWT.ICON_INFORMATION, "Script download", "Script download action was triggered!");
					// Only the download refreshes the list, because it can add a script to the
					// device; the upload only sends one away.
					refreshGui();
				}
			}
		});

		scriptList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedItem = scriptList.getSelection();
				// The table allows a single selection, so the length is 0 or 1. One selected row
				// enables delete and execute, records the name and loads the script text. The text
				// loader, not this branch, enables the save and upload buttons, depending on
				// whether the text arrived.
				if (selectedItem != null && selectedItem.length == 1) {
					btDeletedSelected.setEnabled(true);
					btExecuteSelected.setEnabled(true);
					selectedScript = selectedItem[0].getText(0);
					scriptNameText.setText(selectedScript);
					getScriptFromDevice(selectedScript);
				} else {
					btDeletedSelected.setEnabled(false);
					btExecuteSelected.setEnabled(false);
					btSaveAs.setEnabled(false);
					btSaveAsOnLocalDisk.setEnabled(false);
					uploadSelectedScript.setEnabled(false);
					selectedScript = null;
					scriptNameText.setText("");
					cliText.setText("");
				}
			}
		});
		// Fires the listener once so the buttons and editor match the initial selection: the first
		// row, or the disabled state when the table is empty.
		scriptList.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Queues the rebuild on the display thread, which lets it be called from the busy-cursor job
	 * as well as from button handlers. The combo check skips the refresh once the window's widgets
	 * are disposed.
	 */
	private void refreshGui() {
		if (!cbCfg1.isDisposed() && !cbCfg2.isDisposed()) {
			GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
				public void run() {
					scriptList.removeAll();
					// Replaces the scripts field with a fresh list from the device before the rows
					// are rebuilt, the same way the initial build does.
					getInfoFromDevice();
					if (scripts != null) {

						for (int i = 0; i < scripts.size(); i++) {
							if (scripts.get(i) != null && scripts.get(i).get("scrlist") != null) {
								final TableItem ti = new TableItem(scriptList, SWT.NONE);
								ti.setText(new String[] { scripts.get(i).get("scrlist"), (scripts.get(i).get("size") != null ? scripts.get(i).get("size") : ""),
										(scripts.get(i).get("time") != null ? scripts.get(i).get("time") : "") });
							}
						}

						for (int i = 0; i < scriptList.getColumnCount(); i++) {
							scriptList.getColumn(i).pack();
						}
						scriptList.select(0);
						scriptList.setSelection(0);
						// Re-fires the selection listener so selectedScript, the buttons and the
						// editor follow the new first row.
						scriptList.notifyListeners(SWT.Selection, null);
					}
				}
			});
		}
	}

	/**
	 * Blocks the calling thread under a busy cursor until the device returns the script list, then
	 * overwrites the scripts field.
	 */
	private void getInfoFromDevice() {
		Runnable longJob = new Runnable() {
			public void run() {
				scripts = new G6Actions(device).fireAction_list_cli_scripts();
			}
		};
		BusyIndicator.showWhile(GuiDisplay.getDisplayInstance(), longJob);
	}

	/**
	 * Downloads one script's text and queues an editor update. A null download shows "not
	 * available" and disables the save and upload buttons. A download exception is only logged,
	 * and the editor keeps its previous text.
	 */
	private void getScriptFromDevice(final String script) {
		Runnable longJob = new Runnable() {
			public void run() {
				DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
				try {
					final byte[] data = tmp.downloadCliScriptFile(device.getDeviceAddress(), script);
					GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
						public void run() {
							// The editor may already be disposed when the queued update runs, for
							// example after the window was closed.
							if (cliText != null && !cliText.isDisposed()) {
								// The queued runnable already runs on the display thread, so
								// syncExec here executes the inner block at once.
								cliText.getDisplay().syncExec(new Runnable() {
									public void run() {
										cliText.setText("");
										if (data != null) {
											cliText.setText(new String(data));
											btSaveAs.setEnabled(true);
											btSaveAsOnLocalDisk.setEnabled(true);
											uploadSelectedScript.setEnabled(true);
										} else {
											cliText.setText("not available");
											btSaveAs.setEnabled(false);
											btSaveAsOnLocalDisk.setEnabled(false);
											uploadSelectedScript.setEnabled(false);
										}
									}
								});
							}
						}
					});
				} catch (Exception e1) {
					NmpLogManager.getLogManager().debugLog(e1);
				}
				tmp = null;
			}
		};
		BusyIndicator.showWhile(GuiDisplay.getDisplayInstance(), longJob);
	}

	/**
	 * Empty here; no code in this class calls it.
	 */
	public void readData() {
	}

	/**
	 * Empty here; reached from the Close button and from the shell-close listener.
	 */
	public void fireCloseAction(Shell shell) {
	}

	/**
	 * Accepts every container unconditionally; no code in this class calls it.
	 */
	public boolean validateData(Composite containter) {
		return true;
	}

	/**
	 * Fetches the folders and then the scripts; an exception in either fetch is logged and returns
	 * false, which makes display() show its error box. A null list still counts as success,
	 * because the builders check for null.
	 */
	protected boolean loadConfigData() {
		try {

			// get config folders and scripts from device
			folders = new G6Actions(device).fireAction_list_cfg_folders();
			scripts = new G6Actions(device).fireAction_list_cli_scripts();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}

	/**
	 * The container passed in by display() is the shell itself, so the separator and the Close
	 * button sit below the scrolled area in the shell's single-column layout.
	 */
	protected void addActionButtons(Composite container) {
		// horizontal seperator line
		new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.END, true, false));

		// layout for button area
		GridLayout actionGl = new GridLayout(1, true);
		actionGl.horizontalSpacing = 15;
		actionGl.marginRight = 0;
		actionGl.marginLeft = 0;
		actionGl.marginTop = 0;
		actionGl.marginBottom = 0;
		actionGl.marginWidth = 0;
		actionGl.marginHeight = 0;
		Composite groupButtons = new Composite(container, SWT.NONE);
		groupButtons.setLayout(actionGl);
		groupButtons.setLayoutData(new GridData(GridData.FILL, GridData.END, true, false));

		// close button
		Button buttonClose = new Button(groupButtons, SWT.PUSH);
		buttonClose.setText(al.bundle.getString("global.buttonClose"));
		buttonClose.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		buttonClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Runs the close hook explicitly before close(), which then triggers the shell
				// listener as well.
				fireCloseAction(container.getShell());
				container.getShell().close();
			}
		});
	}
}
