package com.selvevio.device.switch_UTEPO.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.SwitchUtepo;
import com.selvevio.client_server.beans.TftpServerControlInterface;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TFTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.net.tftp.TFTPClient;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ConfigurationFileHandler {

	// Constants to identify which mode to start with
	public static int MODE_BACKUP = 0;
	public static int MODE_RESTORE = 1;
	public static int MODE_MASTER_CONFIG = 2;

	// Internal members
	private ApplicationLogic al;
	private ArrayList<DeviceObject> devices;
	private int operationMode = -1;
	private File tftpDir = null;
	private boolean overwriteExistingConfigurations = false;
	private boolean restoreFromSpecificFile = false;
	private String specificConfigurationFile = null;

	// Members for client-server mode
	private TftpServerControlInterface tftpServerControlInterface;
	private SwitchUtepo remoteConfigurationHandler;

	/**
	 * Class constructor.
	 * 
	 * @param operationMode
	 *            an integer to specify the mode where should work the tool
	 */
	public ConfigurationFileHandler(int operationMode) {
		al = ApplicationLogic.getApplicationLogicInstance();

		this.operationMode = operationMode;

		// In local mode the configuration folder is created if missing. In client mode the remote
		// beans are fetched instead, and openToolWindow checks that they are present.
		if (!al.nmpClientMode) {
			// Use standard configuration folder for the product data storage.
			// Will be used to store/restore configuration files
			tftpDir = new File(al.getAppDataPath() + File.separator + "DeviceConfigurationFiles");
			if (!tftpDir.exists())
				tftpDir.mkdirs();
		} else {
			// Client-Server mode: initialize tftp client and the remote
			// configuration handler
			initRemoteConfigurationFileHandler();
		}
	}

	/**
	 * Class constructor.
	 * 
	 * @param operationMode
	 *            an integer to specify the mode where should work the tool
	 *            {@code MODE_BACKUP}, {@code MODE_RESTORE},
	 *            {@code MODE_MASTER_CONFIG}
	 * @param devices
	 *            an ArrayList <DeviceObject> the devices on which the
	 *            configuration file handler operation will be performed
	 */
	public ConfigurationFileHandler(int operationMode, ArrayList<DeviceObject> devices) {
		// devices may be null. In that case the status table stays empty.
		this(operationMode);

		this.devices = devices;
	}

	// Setters for various tool options
	public void setOverwriteExistingConfigurations(boolean overwriteExistingConfigurations) {
		this.overwriteExistingConfigurations = overwriteExistingConfigurations;
	}

	public void setRestoreFromSpecificFile(boolean restoreFromSpecificFile) {
		this.restoreFromSpecificFile = restoreFromSpecificFile;
	}

	public void setSpecificConfigurationFile(String specificConfigurationFile) {
		this.specificConfigurationFile = specificConfigurationFile;
	}

	/**
	 * Has internal use only. Used in client-server mode.
	 */
	private void initRemoteConfigurationFileHandler() {
		tftpServerControlInterface = ClientCommands.getClientCommands()
				.getTftpServerControlBean();
		remoteConfigurationHandler = ClientCommands.getClientCommands()
				.getSwitchUtepoBean();
	}

	/**
	 * The public interface for starting the tool
	 * 
	 * @param parentShell
	 *            the caller shell, will be used for calling resources
	 */
	public void openToolWindow(Shell parentShell) {
		// Without the remote service nothing in client mode can work, so the window is not opened.
		if (al.nmpClientMode && remoteConfigurationHandler == null) {
			MsgBox.displayBox(toolShell, SWT.ICON_ERROR, operationMode == MODE_BACKUP ? "Backup configuration file"
					: operationMode == MODE_RESTORE ? "Restore configuration file" : "Master configuration file",
					"Could not init remote service.");
			return;
		}

		toolShell = new Shell(parentShell, SWT.SHELL_TRIM);
		toolShell.setText(operationMode == MODE_BACKUP ? "Backup configuration file"
				: operationMode == MODE_RESTORE ? "Restore configuration file" : "Master configuration file");
		toolShell.setImage(parentShell.getImage());
		toolShell.setLayout(new GridLayout(1, false));
		toolShell.addShellListener(new ShellListener() {

			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
			}

			@Override
			public void shellClosed(ShellEvent e) {
				// The remote TFTP control is released only when the close is actually allowed. A
				// vetoed close leaves it running for the current job.
				if (btClose.isEnabled() && al.nmpClientMode && tftpServerControlInterface != null) {
					try {
						tftpServerControlInterface.destroy();
					} catch (Exception err) {
					}
				}
				// Closing is vetoed while a run is in progress, because setInProgress disables
				// Close. This keeps the window open until the worker threads and the TFTP server
				// are finished.
				e.doit = btClose.isEnabled();
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		});

		// Create tool mode configuration panel
		createModeConfigPanel();

		// Add a separator
		new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Create status bar panel
		createStatusPanel();

		// Add a separator
		new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Create action bar panel
		createActionBar();

		// Create all components and start the tool
		toolShell.pack();
		toolShell.open();

		// This method blocks and runs the event loop until the tool window is disposed.
		while (!toolShell.isDisposed()) {
			if (!toolShell.getDisplay().readAndDispatch())
				toolShell.getDisplay().sleep();
		}
	}

	/**
	 * Has internal use only.
	 */
	private void createModeConfigPanel() {
		Composite composite = new Composite(toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		if (!al.nmpClientMode) {
			// Create configuration elements suitable for the working mode
			composite.setLayout(new GridLayout(3, false));

			// Remember values across functions
			Text[] txtTftpFolder = new Text[1];
			// These are one-element arrays so the anonymous listeners, which may only capture
			// effectively final locals, can reach widgets created in other branches. In master
			// config mode the element stays null.
			Button[] btSelectDir = new Button[1];

			// Configuration settings for backup and restore mode
			if (operationMode == MODE_RESTORE || operationMode == MODE_BACKUP) {
				// Add some attributes to the panel
				Label l = new Label(composite, SWT.NONE);
				l.setText("Folder containing configuration files:");
				GridData gd = new GridData();
				gd.widthHint = 200;
				txtTftpFolder[0] = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				txtTftpFolder[0].setLayoutData(gd);
				txtTftpFolder[0].setText(tftpDir.getAbsolutePath());

				// Create a button which will allow the user to select the
				// working directory for the action
				btSelectDir[0] = new Button(composite, SWT.PUSH);
				btSelectDir[0].setText("Select folder...");
				btSelectDir[0].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						DirectoryDialog dirDiag = new DirectoryDialog(toolShell);
						dirDiag.setFilterPath(tftpDir.getAbsolutePath());
						dirDiag.setText(toolShell.getText());
						dirDiag.setMessage("Select a directory where the configuration files will be saved.");

						String dir = dirDiag.open();
						if (dir != null) {
							// Update the tftp folder, if valid one provided
							File tmpTftpDir = new File(dir);
							// Only an existing directory replaces tftpDir. The text field is
							// read-only, so this dialog is the only way to change the folder.
							if (tmpTftpDir.exists()) {
								tftpDir = new File(dir);
								txtTftpFolder[0].setText(dir);
							}
						}
					}
				});

			}

			// Additional configuration setting for only backup mode
			if (operationMode == MODE_BACKUP) {
				Label l = new Label(composite, SWT.NONE);
				l.setText("Overwrite configuration files if exist:");
				Button btOverwrite = new Button(composite, SWT.CHECK);
				btOverwrite.setSelection(overwriteExistingConfigurations);
				btOverwrite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
				btOverwrite.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						overwriteExistingConfigurations = btOverwrite.getSelection();
					}
				});
			}
			// Additional configuration setting for only restore and master
			// config mode
			else if (operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG) {
				// Remember values across functions
				Button[] btUseSpecificFile = new Button[1];

				// Add some attributes to the panel
				if (operationMode == MODE_RESTORE) {
					Label l = new Label(composite, SWT.NONE);
					l.setText("Restore from specific configuration file:");
					btUseSpecificFile[0] = new Button(composite, SWT.CHECK);
					btUseSpecificFile[0].setSelection(restoreFromSpecificFile);
					btUseSpecificFile[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
				}
				Label l = new Label(composite, SWT.NONE);
				l.setText("Configuration file:");
				GridData gd = new GridData();
				gd.widthHint = 200;
				Text txtSpecificConfigurationFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				txtSpecificConfigurationFile.setLayoutData(gd);
				txtSpecificConfigurationFile.setText("");

				// Create a button which will allow the user to select
				// specific configuration file
				Button btSelectFile = new Button(composite, SWT.PUSH);
				btSelectFile.setText("Select configuration...");
				btSelectFile.setEnabled(false);
				btSelectFile.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
						fileDiag.setFilterPath(tftpDir.getAbsolutePath());
						fileDiag.setText(toolShell.getText());

						String file = fileDiag.open();
						if (file != null) {
							// Update file, if valid one is provided
							File tmpCfgFile = new File(file);
							if (tmpCfgFile.exists()) {
								// The TFTP server serves files from tftpDir, and only the bare
								// file name is sent to the devices. So choosing a file also moves
								// the served folder to the file's parent. For example, picking
								// /cfg/a.cfg serves /cfg and sends "a.cfg".
								tftpDir = tmpCfgFile.getParentFile();
								// In master config mode no folder field exists and
								// txtTftpFolder[0] stays null, so only restore mode updates it.
								if (operationMode == MODE_RESTORE)
									txtTftpFolder[0].setText(tftpDir.getAbsolutePath());
								specificConfigurationFile = tmpCfgFile.getName();
								txtSpecificConfigurationFile.setText(tmpCfgFile.getName());
							} else {
								restoreFromSpecificFile = false;
								specificConfigurationFile = null;
							}
						}
					}
				});

				// Attach necessary listeners
				if (operationMode == MODE_RESTORE) {
					btUseSpecificFile[0].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							restoreFromSpecificFile = btUseSpecificFile[0].getSelection();
							// While a specific file is used, the folder follows that file's
							// parent. Choosing a folder separately is therefore disabled.
							btSelectDir[0].setEnabled(!restoreFromSpecificFile);
							btSelectFile.setEnabled(restoreFromSpecificFile);
							if (!restoreFromSpecificFile) {
								specificConfigurationFile = null;
								txtSpecificConfigurationFile.setText("");
							}
						}
					});
				} else if (operationMode == MODE_MASTER_CONFIG) {
					// Master config always needs a specific file. The action button refuses to
					// start until one is chosen.
					restoreFromSpecificFile = true;
					btSelectFile.setEnabled(restoreFromSpecificFile);
				}
			}
		} else {
			// Create configuration elements suitable for the working mode and
			// client-server working mode
			composite.setLayout(new GridLayout(3, false));

			if (operationMode == MODE_BACKUP) {
				Label l = new Label(composite, SWT.NONE);
				l.setText("Overwrite configuration files if exist:");
				Button btOverwrite = new Button(composite, SWT.CHECK);
				btOverwrite.setSelection(overwriteExistingConfigurations);
				btOverwrite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
				btOverwrite.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						overwriteExistingConfigurations = btOverwrite.getSelection();
					}
				});
			} else if (operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG) {
				// Remember values across functions
				Button[] btUseSpecificFile = new Button[1];

				if (operationMode == MODE_RESTORE) {
					Label l = new Label(composite, SWT.NONE);
					l.setText("Restore from specific configuration file:");
					btUseSpecificFile[0] = new Button(composite, SWT.CHECK);
					btUseSpecificFile[0].setSelection(restoreFromSpecificFile);
					btUseSpecificFile[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
				}
				Label l = new Label(composite, SWT.NONE);
				l.setText("Configuration file:");
				GridData gd = new GridData();
				gd.widthHint = 200;
				Text txtSpecificConfigurationFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				txtSpecificConfigurationFile.setLayoutData(gd);
				txtSpecificConfigurationFile.setText("");

				// Create a button which will allow the user to select
				// specific configuration file
				Button btSelectFile = new Button(composite, SWT.PUSH);
				btSelectFile.setText("Select configuration...");
				btSelectFile.setEnabled(false);
				btSelectFile.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Get a list of all available configuration files
						ArrayList<String> configurationFiles = remoteConfigurationHandler
								.getConfigurationFilesList();

						// A null or empty list shows an error instead of an empty chooser.
						if (configurationFiles != null && !configurationFiles.isEmpty()) {
							// Create a shell and a list with all configuration
							// files
							final Shell sh = new Shell(toolShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
							sh.setText(toolShell.getText());
							sh.setImage(toolShell.getImage());
							sh.setLayout(new GridLayout(4, false));

							// Add list with available configuration files
							GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
							gd.heightHint = 150;
							gd.widthHint = 300;

							final List list = new List(sh, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
							list.setLayoutData(gd);
							for (int loopIndex = 0; loopIndex < configurationFiles
									.size(); loopIndex++)
								list.add(configurationFiles.get(loopIndex));

							new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
									new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
							final Button btDownload = new Button(sh, SWT.PUSH);
							btDownload.setText("Download");
							btDownload.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, true, false));
							btDownload.setEnabled(false);
							btDownload.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									int idx = list.getSelectionIndex();
									if (idx != -1) {
										// Get local file name for the configuration file
										FileDialog fileDiag = new FileDialog(toolShell, SWT.SAVE);
										fileDiag.setText(toolShell.getText());
										fileDiag.setFileName(list.getItem(idx));

										String file = fileDiag.open();
										if (file != null) {
											// Start tftp server
											String errMessage = tftpServerControlInterface
													.startTftpServer(0, true);
											if (errMessage == null) {
												// Download file using tftp
												try {
													TFTPClient client = new TFTPClient();
													// The timeout is in milliseconds, so 20000 waits 20
													// s per TFTP exchange with the server.
													client.setDefaultTimeout(20000);
													client.open();

													FileOutputStream fos = new FileOutputStream(file);
													// The remote name is the list entry. The local file
													// name is whatever the user chose in the save
													// dialog.
													client.receiveFile(list.getItem(idx), TFTPClient.BINARY_MODE, fos,
															ClientCommands.getClientCommands().getNmps_ip_address());
													fos.close();
													client.close();
												} catch (Exception err) {
													NmpLogManager.getLogManager().debugLog(err);
													MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
															err.getMessage());
												}
												// The server is stopped after both success and
												// failure, because the catch block does not return.
												tftpServerControlInterface.stopTftpServer();
											} else
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
														("NMP Server could not start TFTP!\n" + errMessage));
										}
									}
								}
							});
							Button btUpload = new Button(sh, SWT.PUSH);
							btUpload.setText("Upload");
							btUpload.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
							btUpload.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// Select configuration file
									FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
									fileDiag.setText(toolShell.getText());

									String file = fileDiag.open();
									if (file != null) {
										// Start tftp server
										String errMessage = tftpServerControlInterface
												.startTftpServer(0, true);
										if (errMessage == null) {
											// Upload file using tftp
											try {
												TFTPClient client = new TFTPClient();
												client.setDefaultTimeout(20000);
												client.open();

												FileInputStream fis = new FileInputStream(file);
												// On the server the file is stored under the local
												// file's name without its path.
												client.sendFile(fileDiag.getFileName(), TFTPClient.BINARY_MODE, fis,
														ClientCommands.getClientCommands().getNmps_ip_address());
												fis.close();
												client.close();
											} catch (Exception err) {
												NmpLogManager.getLogManager().debugLog(err);
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
														err.getMessage());
											}
											tftpServerControlInterface.stopTftpServer();
											// Update list
											ArrayList<String> configurationFiles = remoteConfigurationHandler
													.getConfigurationFilesList();

											if (configurationFiles != null && !configurationFiles.isEmpty()) {
												list.removeAll();
												for (int loopIndex = 0; loopIndex < configurationFiles
														.size(); loopIndex++)
													list.add(configurationFiles.get(loopIndex));
												// removeAll clears the selection. Firing a selection
												// event here makes the list listener disable
												// Download and Select until the user picks again.
												list.notifyListeners(SWT.Selection, null);
											} else {
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
														"Could not get configuration files list from server.\nCheck if any configuration available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
											}
										} else
											MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
													("NMP Server could not start TFTP!\n" + errMessage));
									}
								}
							});

							final Button btSelect = new Button(sh, SWT.PUSH);
							btSelect.setText("Select");
							btSelect.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
							btSelect.setEnabled(false);
							btSelect.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									int idx = list.getSelectionIndex();
									if (idx != -1) {
										specificConfigurationFile = list.getItem(idx);
										txtSpecificConfigurationFile.setText(specificConfigurationFile);
									}
									// Select closes the dialog even when nothing is selected. In
									// that case the chosen file stays unchanged.
									sh.close();
								}
							});

							Button btClose = new Button(sh, SWT.PUSH);
							btClose.setText("Cancel");
							btClose.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
							btClose.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									sh.close();
								}
							});

							list.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									btDownload.setEnabled(list.getSelectionIndex() != -1);
									btSelect.setEnabled(list.getSelectionIndex() != -1);
								}
							});

							sh.pack();
							sh.open();
						} else
							MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
									"Could not get configuration files list from server.\nCheck if any configuration available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
					}
				});

				// Attach necessary listeners
				if (operationMode == MODE_RESTORE) {
					btUseSpecificFile[0].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							restoreFromSpecificFile = btUseSpecificFile[0].getSelection();
							btSelectFile.setEnabled(restoreFromSpecificFile);
							if (!restoreFromSpecificFile) {
								specificConfigurationFile = null;
								txtSpecificConfigurationFile.setText("");
							}
						}
					});
				} else {
					// This branch is master config in client mode, which always uses a specific
					// file.
					restoreFromSpecificFile = true;
					btSelectFile.setEnabled(restoreFromSpecificFile);
				}
			}
		}
	}

	private Shell toolShell = null;
	private HashMap<String, TableItem> tableItemsMap;

	/**
	 * Has internal use only.
	 */
	private void createStatusPanel() {
		// Status panel where all devices will be displayed with the status
		// (ready - success or the error thrown by the snmp query)
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.heightHint = 100;
		Table statusTable = new Table(toolShell,
				SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		statusTable.setLayoutData(gd);
		statusTable.setLinesVisible(true);
		statusTable.setHeaderVisible(true);

		String[] columns = { "Device IP", "Status" };
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(statusTable, SWT.NONE);
			column.setText(columns[i]);
			column.setWidth(i == 0 ? 150 : 300);
		}

		// Set all devices in the table, if any provided
		if (devices != null) {
			// Rows are keyed by device address. With duplicate addresses the later row wins in the
			// map, and the earlier row is never updated.
			tableItemsMap = new HashMap<String, TableItem>();
			for (DeviceObject device : devices) {
				TableItem item = new TableItem(statusTable, SWT.NONE);
				item.setText(0, device.getDeviceAddress());
				tableItemsMap.put(device.getDeviceAddress(), item);
			}
		}
	}

	/**
	 * Method will update the status message for the device
	 * 
	 * @param deviceAddress
	 *            IP Address of the device which status to be updated
	 * @param success
	 *            boolean to specify history color (Green = specified action
	 *            successfull, Red = an error has occurred)
	 * @param message
	 *            - string which will be displayed as the device status from the
	 *            specified action execution
	 */
	private void setStatusMessage(String deviceAddress, boolean success, String message) {
		// Status updates come from pool threads. Widget changes are marshalled to the UI thread
		// with syncExec, which blocks the worker until the row is updated. Addresses without a row
		// are ignored.
		if (tableItemsMap != null && tableItemsMap.containsKey(deviceAddress)
				&& !tableItemsMap.get(deviceAddress).isDisposed()) {
			toolShell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					tableItemsMap.get(deviceAddress).setText(1, message);
					tableItemsMap.get(deviceAddress).setBackground(
							success ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightRed);
				}
			});
		}
	}

	/**
	 * Has internal use only.
	 */
	private void setProcessingMessage(String deviceAddress) {
		if (tableItemsMap != null && tableItemsMap.containsKey(deviceAddress)
				&& !tableItemsMap.get(deviceAddress).isDisposed()) {
			toolShell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					tableItemsMap.get(deviceAddress).setText(1, "Processing...");
					tableItemsMap.get(deviceAddress)
							.setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				}
			});
		}
	}

	private Button btAction;
	private Button btClose;

	/**
	 * Has internal use only.
	 */
	private void createActionBar() {
		// Create composite which will hold the Stop and the exit buttons
		Composite composite = new Composite(toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
		composite.setLayout(new GridLayout(2, false));

		btAction = new Button(composite, SWT.PUSH);
		btAction.setText(operationMode == MODE_BACKUP ? "Backup" : operationMode == MODE_RESTORE ? "Restore" : "Apply");
		btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same button starts a run and, while it is in progress, stops it.
				if (!inProgress) {
					// A run that needs a specific file does not start until a name is set. This
					// covers master config, and restore with the checkbox ticked.
					if (restoreFromSpecificFile && specificConfigurationFile == null)
						MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
								"Configuration file not specified!");
					else
						startProcedure();
				} else
					setStop();
			}
		});

		btClose = new Button(composite, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});
	}

	private boolean stop = false;
	private boolean inProgress = false;

	/**
	 * Method which change the status of all buttons and disables them, so the
	 * user cannot close the window and loose functionality, Stop button
	 */
	private void setInProgress() {
		btAction.setText("Stop");
		btClose.setEnabled(false);
		// stop is cleared here so a Stop from a previous run cannot cancel the new one.
		inProgress = true;
		stop = false;
	}

	private void setFinished() {
		// This is called from worker threads as well as from the UI thread, hence syncExec.
		toolShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				btAction.setText(operationMode == MODE_BACKUP ? "Backup"
						: operationMode == MODE_RESTORE ? "Restore" : "Apply");
				btAction.setEnabled(true);
				btClose.setEnabled(true);
				inProgress = false;
				stop = false;
			}
		});
	}

	/**
	 * Method will set a flag for cancel of the process and shutdown all
	 * running/pending executor threads, which are responsible for querying each
	 * device.
	 */
	private void setStop() {
		// The steps run on the UI thread in this order. The button is disabled first so Stop
		// cannot be pressed twice. The flag is set before the server stops, so tasks still queued
		// see it and skip their device. After shutdown the pool accepts no new tasks, but queued
		// ones still run and only count themselves.
		toolShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				btAction.setEnabled(false);
				setFinished();
				stop = true;
				stopTftpServer();
				threadPoolExecutor.purge();
				threadPoolExecutor.shutdown();
			}
		});
	}

	private int completedCounter = 0;
	private ThreadPoolExecutor threadPoolExecutor = null;

	/**
	 * Has internal use only. Start the processing of all devices. Will
	 * initialize an executor with 5 parallel threads and once they are
	 * completed, status method for terminating the query event will be called.
	 */
	private void startProcedure() {
		// Check if any devices are present
		if (devices == null || devices.size() == 0) {
			setFinished();
			return;
		}

		// The buttons are switched before the server starts, so Close is already disabled during
		// startup.
		setInProgress();

		// Start tftp server
		String errorMsg = startTftpServer();

		// Clear completed counter
		completedCounter = 0;

		// Open new fixed thread pool
		threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		final ThreadPoolExecutor runExecutor = threadPoolExecutor;
		if (errorMsg == null) {
			// Execute all threads
			for (DeviceObject deviceObject : devices) {
				// Verify if stop was envoked
				if (stop)
					return;

				// Create runnable for the device
				Runnable runnable = new Runnable() {

					// Start devices query
					@Override
					public void run() {
						// This re-check lets tasks already queued when Stop was pressed skip the
						// device. They still count themselves below, unless Stop ended their run.
						if (!stop && !runExecutor.isShutdown()) {
							// Update status line for current device to be
							// processed
							setProcessingMessage(deviceObject.getDeviceAddress());

							// Process device
							String errorMsg = processDevice(deviceObject);
							if (errorMsg == null)
								setStatusMessage(deviceObject.getDeviceAddress(), true,
										operationMode == MODE_BACKUP ? "Configuration file saved"
												: operationMode == MODE_RESTORE ? "Configuration file restored"
														: "Configuration file applied");
							else
								setStatusMessage(deviceObject.getDeviceAddress(), false, errorMsg);
						}

						// Count completed threads
						boolean allCompleted;
						synchronized (ConfigurationFileHandler.this) {
							if (runExecutor.isShutdown())
								return;
							completedCounter++;
							allCompleted = completedCounter == devices.size();
						}

						// Execute finish if all threads completed
						if (allCompleted) {
							// Stop tftp server
							stopTftpServer();

							// Complete the ongoing process
							setFinished();

							// Clear counter
							completedCounter = 0;
						}
					}
				};

				// Execute thread for current device
				threadPoolExecutor.execute(runnable);

			}
		} else {
			MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(),
					"Could not start TFTP Server. " + errorMsg);
			setFinished();
		}
	}

	private TFTPServer tftpServer = null;

	/**
	 * Method will start the tftpServer to receive and/or send the configuration
	 * file.
	 * 
	 * @return null if everything went successfully or error message if the
	 *         tftp-server could not be started
	 */
	public String startTftpServer() {
		if (!al.nmpClientMode) {
			String interfaceAddress = "0.0.0.0";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("deviceInterfaceAddress", "0.0.0.0");
			else
				interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData()
						.get("defSnmpTrapInterface");

			// Verify if the device interface is not pointing all interfaces
			if (interfaceAddress.equals("0.0.0.0"))
				return "Wrong interface address 0.0.0.0 for TFTP Server. Change interface at the NMP Settings.";

			try {
				// Create new tftp server instance and start it
				tftpServer = new TFTPServer(tftpDir, tftpDir, InetAddress.getByName(interfaceAddress),
					TFTPServer.ServerMode.GET_AND_PUT, overwriteExistingConfigurations, 3, 2000);
			} catch (Exception err) {
				return (err.getMessage());
			}
			return null;
		}
		// Start tftp server for nmps and return the status
		return tftpServerControlInterface.startTftpServer(0, false);
	}

	/**
	 * Method will stop the tftpServer which is responsible for receiving and
	 * sending the configuration file
	 */
	public void stopTftpServer() {
		if (!al.nmpClientMode) {
			// The server is null if it was never started.
			if (tftpServer != null)
				tftpServer.shutdown();
		} else
			tftpServerControlInterface.stopTftpServer();
	}

	/**
	 * Has internal use only. Method will be carried out by every initialized
	 * thread. Sets the tftp server address and file name on the device via
	 * SNMP and triggers the configuration file transfer.
	 * 
	 * @param device
	 *            DeviceObject on which the actions will be executed
	 * @return null if everything went successfully or error message if the
	 *         operation failed
	 * 
	 */
	public String processDevice(DeviceObject device) {
		if (!al.nmpClientMode) {
			String interfaceAddress = "0.0.0.0";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("deviceInterfaceAddress", "0.0.0.0");
			else
				interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData()
						.get("defSnmpTrapInterface");

			// Check if the interface address is in right format
			if (interfaceAddress.equals("0.0.0.0"))
				return "Wrong interface address configured (0.0.0.0). Reconfigure interface used by application.";

			// Create SNMP client for the device
			DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);

			// Process device
			HashMap<String, String> config = new HashMap<String, String>();
			HashMap<String, String> action = new HashMap<String, String>();
			if (operationMode == MODE_BACKUP) {
				config.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_tftpIPConfig.getOid(device),
						"s" + interfaceAddress);
				config.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_tftpFileNameConfig.getOid(device),
						"s" + device.getDeviceAddressx() + ".cfg");

				action.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_actionConfig.getOid(device), "i"
						+ UtepoHelper.systemManagement_configurationFile_actionConfig_download);
			} else if (operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG) {
				config.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_tftpIPConfig.getOid(device),
						"s" + interfaceAddress);
				config.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_tftpFileNameConfig.getOid(device),
						restoreFromSpecificFile ? "s" + specificConfigurationFile
								: "s" + device.getDeviceAddressx() + ".cfg");

				action.put(UtepoHelper.DEFINED_OID.systemManagement_configurationFile_actionConfig.getOid(device), "i"
						+ UtepoHelper.systemManagement_configurationFile_actionConfig_upload);
			}

			// Call SNMP operation to set info for server ip
			boolean test = snmpClient.setSELVEVIODeviceData(config, device.getSnmpVersionNo());
			// The action is written only after the server address and file name were set
			// successfully. The device is therefore never triggered with a half-written or stale
			// address or file name. Both writes use the device's own SNMP version.
			if (test)
				// Call SNMP operation to trigger the configuration file transfer
				test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());

			if (test)
				return null;
			else {
				String lastMessage = operationMode == MODE_BACKUP ? "Configuration file not saved"
						: operationMode == MODE_RESTORE ? "Configuration not file restored"
								: "Configuration file not applied";
				return lastMessage;
			}
		} else
			return remoteConfigurationHandler.processDeviceConfigurationFile(device.getDeviceAddressx(), operationMode, overwriteExistingConfigurations, restoreFromSpecificFile, specificConfigurationFile);
	}
}
