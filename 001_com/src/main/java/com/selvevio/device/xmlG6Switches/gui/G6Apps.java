/*
 * Opens a modal SWT window for one device that lists the app installer files available on the
 * device and the apps already installed on it, and lets the user install, delete, upload or
 * uninstall apps. init builds the window, opens it, then fills both tables from an XML list
 * downloaded from the device. Rows keep their target as widget data under "app_fname" or
 * "app_iname", which the selection listeners read to enable buttons and to pick what an action
 * works on. Each action sends a request, shows a progress window on a positive reply and then
 * reloads both tables. Loading and uploading run under a busy cursor: a helper thread hands the
 * work back to the UI thread with syncExec while the UI thread keeps dispatching events until the
 * work is done.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.HttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class G6Apps {
	/**
	 * Device whose address is used for every download and action; the three action methods do
	 * nothing while it is null.
	 */
	private DeviceObject device = null;
	public G6Apps(DeviceObject device) {
		this.device = device;
	}
	/**
	 * The order matters: createWindow creates the shell and tables that openWindow and initAppList
	 * use. Any exception is only logged, so a failure can leave the window partly built.
	 */
	public void init(Shell parentShell) {
		try {
			createWindow(parentShell);
			openWindow();
			initAppList();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	private Shell shell = null;
	private Table table_listOfInstallers = null;
	private Table table_listOfInstalledApps = null;
	private void createWindow(Shell parentShell) {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(parentShell, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setImage(parentShell.getImage());
		shell.setText("Applications - "+ device.getDeviceAddress());
		shell.setLayout(new GridLayout(1, true));
		GridData gd;
		
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		Group grp_listOfInstallers = new Group(shell, SWT.NONE);
		grp_listOfInstallers.setText("List of available Apps");
		grp_listOfInstallers.setLayout(new GridLayout(3, true));
		table_listOfInstallers = new Table(grp_listOfInstallers, SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		table_listOfInstallers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table_listOfInstallers.setHeaderVisible(true);
		table_listOfInstallers.setLinesVisible(true);
		for (String column : new String[]{"Icon", "App name", "Version"}) {
			TableColumn col = new TableColumn(table_listOfInstallers, SWT.NONE);
			col.setText(column);
			col.pack();
		}
		
		final Button btInstallSelected = new Button(grp_listOfInstallers, SWT.PUSH);
		btInstallSelected.setText("Install selected");
		btInstallSelected.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		btInstallSelected.setEnabled(false);
		btInstallSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = table_listOfInstallers.getSelection();
				// Acts only when exactly one row is selected and that row has a file name. Rows of
				// installed apps store a null file name, so they never reach the install action.
				if (selected != null && selected.length == 1 && selected[0].getData("app_fname") != null) {
					install_app_action((String)selected[0].getData("app_fname"));
				}
			}
		});
		
		final Button btDeleteSelected = new Button(grp_listOfInstallers, SWT.PUSH);
		btDeleteSelected.setText("Delete selected");
		btDeleteSelected.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		btDeleteSelected.setEnabled(false);
		btDeleteSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = table_listOfInstallers.getSelection();
				if (selected != null && selected.length == 1 && selected[0].getData("app_fname") != null) {
					delete_app_action((String)selected[0].getData("app_fname"));
				}
			}
		});
		
		Button btUploadApp = new Button(grp_listOfInstallers, SWT.PUSH);
		btUploadApp.setText("Upload App");
		btUploadApp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		btUploadApp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("App upload");
				String selected = fd.open();

				if (selected != null) {
					// The full path returned by the dialog becomes the File to upload; no progress
					// bar is passed.
					uploadAppFile(device, new File(selected), fd.getFileName(), null);
				}
			}
		});
		
		// Keeps Install and Delete enabled only while a single row with a file name is selected.
		// This also covers the cleared selection after a reload.
		table_listOfInstallers.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = table_listOfInstallers.getSelection();
				if (selected != null && selected.length == 1 && selected[0].getData("app_fname") != null) {
					btInstallSelected.setEnabled(true);
					btDeleteSelected.setEnabled(true);
				} else {
					btInstallSelected.setEnabled(false);
					btDeleteSelected.setEnabled(false);
				}
			}
		});
		// Runs the listener once with no event, so the buttons start in the state that matches the
		// current empty selection.
		table_listOfInstallers.notifyListeners(SWT.Selection, null);
		gd.widthHint = 400;
		gd.heightHint = 150;
		grp_listOfInstallers.setLayoutData(gd);
		
		
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		Group grp_listOfInstalledApps = new Group(shell, SWT.NONE);
		grp_listOfInstalledApps.setText("List of installed Apps");
		grp_listOfInstalledApps.setLayout(new GridLayout(1, true));
		table_listOfInstalledApps = new Table(grp_listOfInstalledApps, SWT.SINGLE | SWT.FULL_SELECTION);
		table_listOfInstalledApps.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table_listOfInstalledApps.setHeaderVisible(true);
		table_listOfInstalledApps.setLinesVisible(true);
		final Button btDeinstallSelected = new Button(grp_listOfInstalledApps, SWT.PUSH);
		btDeinstallSelected.setText("Uninstall selected");
		btDeinstallSelected.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		btDeinstallSelected.setEnabled(false);
		btDeinstallSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = table_listOfInstalledApps.getSelection();
				// Rows are matched by internal name, which the loader sets for both tables, so any
				// single selected installed row can be uninstalled.
				if (selected != null && selected.length == 1 && selected[0].getData("app_iname") != null) {
					deinstall_app_action((String)selected[0].getData("app_iname"));
				}
			}
		});
		table_listOfInstalledApps.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = table_listOfInstalledApps.getSelection();
				if (selected != null && selected.length == 1 && selected[0].getData("app_iname") != null) {
					btDeinstallSelected.setEnabled(true);
				} else {
					btDeinstallSelected.setEnabled(false);
				}
			}
		});
		// Fires the listener once so the Uninstall button starts in the state that matches the
		// empty selection.
		table_listOfInstalledApps.notifyListeners(SWT.Selection, null);
		for (String column : new String[]{"Icon", "App name", "Version"}) {
			TableColumn col = new TableColumn(table_listOfInstalledApps, SWT.NONE);
			col.setText(column);
			col.pack();
		}
		gd.widthHint = 400;
		gd.heightHint = 150;
		grp_listOfInstalledApps.setLayoutData(gd);
		
		
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2, 1));
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btClose.setText("Close");
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});	
		
		shell.pack();
		// The minimum height is the packed height plus 50 pixels. For example, a packed size of
		// 420x400 gives a minimum of 420x450.
		shell.setMinimumSize(shell.getSize().x, shell.getSize().y+50);
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
		// When the helper returns null, the packed size and default position are kept.
		if(rect != null)
			shell.setBounds(rect);
	}
	
	/**
	 * The Runnable runs on the UI thread inside showWhile. The job body is sent back to the UI
	 * thread by syncExec, so it runs during readAndDispatch in the loop below. The loop keeps the
	 * display responsive and ends when done is set or the shell is disposed.
	 */
	private void initAppList() {
		Runnable longJob = new Runnable() {
			// Set by the helper thread after syncExec returns. The wake call then rouses the
			// sleeping UI thread so the loop checks the flag again.
			boolean done = false;
			public void run() {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								try {
									// Both tables are cleared first, and their listeners are
									// fired, so that buttons tied to rows that no longer exist
									// become disabled. Removing rows also disposes their icons
									// through the dispose listeners below.
									table_listOfInstallers.removeAll();
									table_listOfInstallers.notifyListeners(SWT.Selection, null);
									table_listOfInstalledApps.removeAll();
									table_listOfInstalledApps.notifyListeners(SWT.Selection, null);
									shell.layout();
									shell.pack();
									
									DeviceHttpGetSetData client = new DeviceHttpGetSetData(device);
									byte[] apps_list_xml = client.downloadAppsList(device.getDeviceAddress());
									SAXBuilder builder = new SAXBuilder();
									// External entity processing is switched off, so the
									// downloaded XML cannot make the parser fetch outside
									// resources.
									builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
									builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								    Document document_xml_appconfig = builder.build(new ByteArrayInputStream(apps_list_xml));
								    // The root must have a "struct" child named "response". If the
								    // child is missing, getChild returns null; the exception that
								    // follows is logged and both tables stay empty.
								    Element struct = document_xml_appconfig.getRootElement().getChild("struct");
								    if (struct.getAttribute("name") != null && struct.getAttributeValue("name").equals("response")) {
								    	List<Element> pars = struct.getChildren("par");
								    	for (Element par : pars) {
								    		// A par named "appflist" fills the table of available
								    		// installers and one named "appilist" fills the
								    		// installed table; any other par is ignored.
								    		if (par.getAttribute("name") != null && (par.getAttributeValue("name").equals("appflist") || par.getAttributeValue("name").equals("appilist"))) {
								    			final boolean installed = par.getAttributeValue("name").equals("appilist");
								    			List<Element> vals = par.getChildren("val");
								    			for (Element val : vals) {
								    				// The text of each val, lowercased, becomes the
								    				// internal name. For example, <val fname="a.zip"
								    				// ver="2">Clock</val> under appflist gives a row
								    				// showing "a.zip" and version "2", with internal
								    				// name "clock".
								    				String app_iname = val.getValue().toLowerCase();
								    				String app_fname = installed?null:val.getAttributeValue("fname");
								    				// Downloads one icon per row. The icon may be null,
								    				// in which case the row has no image.
								    				Image app_image = getAppIcon(installed, app_fname, app_iname);
								    				TableItem app_row = new TableItem(installed?table_listOfInstalledApps:table_listOfInstallers, SWT.NONE);
								    				app_row.setImage(0, app_image);
								    				app_row.setText(1, installed?app_iname:app_fname);
								    				app_row.setText(2, val.getAttributeValue("ver"));
								                    app_row.setData("app_iname", app_iname);
								                    app_row.setData("app_fname", app_fname);
								                    // The row owns its icon: the image is disposed
								                    // together with the row, so each reload frees the
								                    // previous icons.
								                    app_row.addDisposeListener(new DisposeListener() {
									                    public void widgetDisposed(DisposeEvent e) {
									                    	if (app_image != null && !app_image.isDisposed())
									                    		app_image.dispose();
									                    }
								                    });
								    			}
								    		}
								    	}
								    	// Columns are repacked after filling so their widths fit
								    	// the new content. This runs only when the response struct
								    	// matched.
								    	for (TableColumn column : table_listOfInstallers.getColumns()) {
											column.pack();
										}
								    	for (TableColumn column : table_listOfInstalledApps.getColumns()) {
											column.pack();
										}
								    }
								} catch (Exception e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
							}
						});
						
						// When the window was closed during the job, the thread returns without
						// setting done; the dispatch loop also stops because it checks for
						// disposal.
						if (shell.isDisposed()) {
							return;
						} else {
							done = true;
							shell.getDisplay().wake();
						}
					}
				});
				thread.start();
				while (!done && !shell.isDisposed()) {
					if (!shell.getDisplay().readAndDispatch())
						shell.getDisplay().sleep();
				}
			}
		};
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}
	/**
	 * Builds installed rows from the "App" category of a downloaded template. Each named group
	 * becomes a row with a lowercased name, an "installed" label and an uninstall link. Failures
	 * are logged.
	 */
	private void initInstalledAppList() {
		try {
			HttpClient httpClient = HttpClient.getHttpClientInstace();
			byte[] __appconfig = httpClient.downloadTemplate(device.getDeviceAddress(), 0x401, "__appconfig.xml", false);
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    Document document_xml_appconfig = builder.build(new ByteArrayInputStream(__appconfig));
		    Element category = document_xml_appconfig.getRootElement().getChild("category");
		    if (category.getAttribute("name") != null && category.getAttributeValue("name").equals("App")) {
				List<Element> groups = category.getChildren("group");
				for (Element group : groups) {
					if (group.getAttribute("name") != null) {
						final String app_name = group.getAttributeValue("name").toLowerCase();
						final Image app_image = getAppIcon(true, null, app_name);
	                    final TableItem app_row = new TableItem(table_listOfInstalledApps, SWT.NONE);
	                    app_row.setImage(0, app_image);
	                    app_row.setText(1, app_name);
	                    app_row.setText(2, "installed");
	                    // Colours only the third cell of the row.
	                    app_row.setBackground(2, GuiApplicationMain.cPastelLightGreen);
	                    
	                    // creation of the cell with the link "deinstall"
	                    final TableEditor editor = new TableEditor(table_listOfInstalledApps);
	                    // The editor keeps the Link widget laid over the row's cell at column
	                    // index 3, centred and stretched to fill it.
	                    editor.verticalAlignment = SWT.CENTER;
	                    editor.horizontalAlignment = SWT.CENTER;
	                    editor.grabHorizontal=true;
	                    editor.grabVertical = true;
	                    Link deinstall = new Link(table_listOfInstalledApps, SWT.NONE);
	                    deinstall.setText("<a>uninstall</a>");
	                    deinstall.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// The link passes the group name straight to the uninstall action,
								// without reading it from the row data.
								deinstall_app_action(app_name);
							}
						});
	                    editor.setEditor(deinstall, app_row, 3);
	                    
	                    app_row.setData("app_name", app_name);
	                    app_row.addDisposeListener(new DisposeListener() {
		                    public void widgetDisposed(DisposeEvent e) {
		                    	if (app_image != null && !app_image.isDisposed())
		                    		app_image.dispose();
		                    }
	                    });
					}
				}
				// Columns are repacked once, after all groups have been added.
				for (TableColumn column : table_listOfInstalledApps.getColumns()) {
					column.pack();
				}
		    }
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Downloads an icon and scales it to 64x64 pixels, whatever its original aspect ratio. It
	 * returns null when no bytes arrive or when any step fails; the failure is logged. The caller
	 * owns the returned Image and must dispose it.
	 */
	private Image getAppIcon(boolean installed, String app_fname, String app_iname) {
		Image app_icon = null;
		try {
			DeviceHttpGetSetData client = new DeviceHttpGetSetData(device);
			byte[] app_icon_bytes = client.downloadAppIcon(device.getDeviceAddress(), installed, app_fname, app_iname);
			if(app_icon_bytes != null) {
								
				BufferedInputStream inputStreamReader = new BufferedInputStream(new ByteArrayInputStream(app_icon_bytes));
				// ImageData reads whatever image format SWT recognises in the downloaded bytes and
				// throws on anything else, which the catch below absorbs.
				ImageData imageData = new ImageData(inputStreamReader);
				imageData = imageData.scaledTo(64, 64);
				app_icon = new Image(GuiDisplay.getDisplayInstance(), imageData);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		} 
		return app_icon;
	}
	
	/**
	 * Layout and pack are done before opening, so the window first appears at its computed size.
	 * createWindow must have run first.
	 */
	private void openWindow() {
		shell.layout();
		shell.pack();
		shell.open();
	}
	
	/**
	 * Sends a "files.apps.deinstall" action naming the app. On a positive reply it shows the
	 * progress window for that action and then reloads both lists; otherwise it shows the device's
	 * message in an error box.
	 */
	private void deinstall_app_action(String app_name) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p1", "action");
		parameters.put("p2", "files.apps.deinstall");
		parameters.put("p3", app_name);
		if (device != null) {
			G6Actions actions = new G6Actions(device);
			G6XmlResponse response = actions.fireAction(parameters);
			if (response.isPositiveResponse()) {
				G6ActionProgressTester tester = new G6ActionProgressTester(shell, device, "files.apps.deinstall");
				tester.displayActionProgressWindow(true);
				// The reload fetches the lists again from the device, so the tables reflect the
				// device state after the action.
				initAppList();
			} else {
				MsgBox.displayBox(shell, 1, "Error", response.getResponseMessage());
			}
		}
	}
	
	/**
	 * Same flow as the uninstall action, with "files.apps.install" and the file name of the
	 * selected installer.
	 */
	private void install_app_action(String app_name) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p1", "action");
		parameters.put("p2", "files.apps.install");
		parameters.put("p3", app_name);
		if (device != null) {
			G6Actions actions = new G6Actions(device);
			G6XmlResponse response = actions.fireAction(parameters);
			if (response.isPositiveResponse()) {
				G6ActionProgressTester tester = new G6ActionProgressTester(shell, device, "files.apps.install");
				tester.displayActionProgressWindow(true);
				initAppList();
			} else {
				MsgBox.displayBox(shell, 1, "Error", response.getResponseMessage());
			}
		}
	}
	
	/**
	 * Same flow again with "files.apps.delete_file", which targets the selected installer file
	 * rather than an installed app.
	 */
	private void delete_app_action(String app_name) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p1", "action");
		parameters.put("p2", "files.apps.delete_file");
		parameters.put("p3", app_name);
		if (device != null) {
			G6Actions actions = new G6Actions(device);
			G6XmlResponse response = actions.fireAction(parameters);
			if (response.isPositiveResponse()) {
				G6ActionProgressTester tester = new G6ActionProgressTester(shell, device, "files.apps.delete_file");
				tester.displayActionProgressWindow(true);
				initAppList();
			} else {
				MsgBox.displayBox(shell, 1, "Error", response.getResponseMessage());
			}
		}
	}
	
	/**
	 * Uploads a local app file using the same busy-cursor and helper-thread pattern as
	 * initAppList. In client mode the file is first placed on the server and then deleted from it
	 * by name after the upload. The lists are reloaded only when every step succeeds.
	 */
	private void uploadAppFile(DeviceObject device, File f, String originalFileName, Object progressBar) {
		// Keeps its own references to the device and the file, because the nested Runnables need
		// them after this method has returned.
		class WaitWorker implements Runnable {
			File f = null;
			DeviceObject device = null;
			WaitWorker(DeviceObject device, File f, String originalFileName) {
				super();
				this.device = device;
				this.f = f;
			}
			/**
			 * Set by the helper thread once the upload job has returned; it stops the dispatch
			 * loop in the same way as the flag in initAppList.
			 */
			boolean done = false;
			public void run() {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								try {
									// A null or missing file skips the upload entirely; the busy
									// loop still ends normally.
									if (f != null && f.exists()) {
										try {
											G6AppInstallator installer = new G6AppInstallator();
											if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
												installer.putAppFileOnServer(f);
											}
											installer.appFileUploadAction(device, f);
											// If the upload throws, this server-side delete is
											// skipped, because both calls sit in the same try
											// block.
											if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
												installer.deleteFileFromServer(f.getName());
											}
											// Reloading here runs a second busy loop inside this
											// job, on the UI thread.
											initAppList();
										} catch (Exception e) {
											NmpLogManager.getLogManager().debugLog(e);
										}
									}
								} catch (Exception e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
							}
						});
						
						if (shell.isDisposed()) {
							return;
						} else {
							done = true;
							shell.getDisplay().wake();
						}
					}
				});
				thread.start();
				while (!done && !shell.isDisposed()) {
					if (!shell.getDisplay().readAndDispatch())
						shell.getDisplay().sleep();
				}
			}
		}
		// showWhile blocks until WaitWorker.run returns, which happens once the upload finishes or
		// the shell is disposed.
		BusyIndicator.showWhile(shell.getDisplay(), new WaitWorker(device, f, originalFileName));
	}
}
