/*
 * Runs a firmware update on a list of switch devices from an SWT dialog. In client mode it hands
 * the TFTP and device work to server-side beans; otherwise it does that work itself. The window
 * built by openToolWindow has a mode panel (local or external TFTP server), a status table with
 * one row per device, and an Update/Stop bar. Choices made there land in specificFirmwareFile,
 * modeLocalTftpServer and remoteTftpServerAddress. Update calls startProcedure, which may start a
 * TFTP server and then queues one processDevice task per device on a five-thread pool. Workers
 * report back to the UI through syncExec, and the last task to finish stops the server and resets
 * the buttons.
 */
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
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FirmwareFileHandler
{
  /**
   * Application singleton. Its nmpClientMode and nmpServerMode flags pick the local or remote path
   * in the constructor, the file picker, startTftpServer, stopTftpServer and processDevice.
   */
  private ApplicationLogic al;

  /**
   * Devices to update. Only the list constructor sets this. When it is null the status table gets
   * no rows and startProcedure only resets the buttons.
   */
  private ArrayList<DeviceObject> devices;
  /**
   * Folder served by the local TFTP server and the start folder of the file dialog. It stays null
   * in client mode and is replaced by the folder of whichever file the user picks.
   */
  private File tftpDir = null;
  /**
   * True while the "Local TFTP server" radio is selected. startProcedure reads it to decide
   * whether to start a server, and processDevice reads it to choose which address to write to the
   * device.
   */
  private boolean modeLocalTftpServer = true;
  /**
   * Bare file name with no directory, sent to each device as the firmware name. The Update button
   * refuses to start while this is null.
   */
  private String specificFirmwareFile = null;
  /**
   * Text from the external-server address field, copied on focus loss. processDevice passes it on
   * as given in external mode.
   */
  private String remoteTftpServerAddress = null;

  /**
   * Available only for client mode
   */
  private TftpServerControlInterface tftpServerControlInterface;
  /**
   * Server-side bean used only in client mode. It stays null otherwise, and openToolWindow will
   * not open in client mode while it is null.
   */
  private SwitchUtepo remoteHandler;


  /**
   * Outside client mode the TFTP folder is the application data path, plus an FTP subfolder only
   * in server mode; for example "<data>" becomes "<data>/FTP" with a slash separator. The folder
   * is created with mkdirs if missing. In client mode only the remote beans are fetched and
   * tftpDir stays null.
   */
  public FirmwareFileHandler()
  {
    this.al = ApplicationLogic.getApplicationLogicInstance();
    if(!al.nmpClientMode)
    {
      tftpDir = new File(al.getAppDataPath() + (al.nmpServerMode?File.separator+"FTP":""));
      if (!tftpDir.exists())
      {
        tftpDir.mkdirs();
      }
    }else{
      initRemoteFirmwareFileHandler();
    }
  }

  public FirmwareFileHandler(ArrayList<DeviceObject> devices)
  {
    // The no-arg constructor runs first, so the folder or the remote beans are ready before the
    // device list is stored.
    this();
    this.devices = devices;
  }

  /**
   * Init variables for remote operation
   */
  private void initRemoteFirmwareFileHandler()
  {
    // Both beans come from the client command singleton. remoteHandler is checked for null in
    // openToolWindow, and tftpServerControlInterface is checked in shellClosed.
    this.tftpServerControlInterface = ClientCommands.getClientCommands().getTftpServerControlBean();
    this.remoteHandler = ClientCommands.getClientCommands().getSwitchUtepoBean();
  }

  /**
   * The dialog shell. Later methods use it as the parent for message boxes and as the source of
   * the Display for syncExec, so they rely on openToolWindow having run first.
   */
  private Shell toolShell = null;
  /**
   * Maps each device address to its status row. put overwrites, so if two devices share an address
   * both rows are created but only the later one receives status updates.
   */
  private HashMap<String, TableItem> tableItemsMap;
  /**
   * btAction switches between "Update" and "Stop". btClose is disabled while an update runs, which
   * also vetoes closing the window.
   */
  private Button btAction;
  private Button btClose;


  /**
   * Builds the dialog and then runs its own event loop, so the call blocks until the shell is
   * disposed.
   */
  public void openToolWindow(Shell parentShell)
  {

    if(al.nmpClientMode && remoteHandler == null){
        MsgBox.displayBox(toolShell, SWT.ICON_ERROR, "Firmware update", "Could not init remote service.");
      return;
    }
    toolShell = new Shell(parentShell, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
    toolShell.setText("Firmware update");
    toolShell.setImage(parentShell.getImage());
    toolShell.setLayout(new GridLayout(1, false));

    // Only shellClosed does any work; the other callbacks are empty.
    toolShell.addShellListener(
      new ShellListener()
      {
        @Override
        public void shellIconified(ShellEvent e)
        {

        }

        @Override
        public void shellDeiconified(ShellEvent e)
        {

        }

        @Override
        public void shellDeactivated(ShellEvent e)
        {

        }

        @Override
        public void shellClosed(ShellEvent e)
        {
          // The window may close only when btClose is enabled, meaning no update is running. In
          // client mode the remote TFTP control is then destroyed, and any failure there is
          // ignored so the close still goes ahead.
          if (btClose.isEnabled() && al.nmpClientMode && tftpServerControlInterface!= null)
          {
            try{
              tftpServerControlInterface.destroy();
            }catch (Exception ex){
              // nothing to do
            }
          }
          // Setting doit to false vetoes the close. The title-bar close button therefore does
          // nothing while an update runs.
          e.doit = btClose.isEnabled();
        }

        @Override
        public void shellActivated(ShellEvent e)
        {

        }
      }
    );

    // Panels are stacked top to bottom: mode choice, separator, status table, separator, buttons.
    // pack then sizes the shell to fit them before it opens.
    createModeConfigPanel();
    new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    createStatusPanel();
    new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    createActionBar();

    toolShell.pack();

    toolShell.open();
    // Standard SWT loop: dispatch pending events, otherwise sleep until more arrive. It keeps this
    // method on the stack until the window is gone.
    while (!toolShell.isDisposed())
    {
      if (!toolShell.getDisplay().readAndDispatch())
      {
        toolShell.getDisplay().sleep();
      }
    }
  }


  private void createModeConfigPanel()
  {
    // The two radio buttons share one parent, so they form a single exclusive group. The local one
    // starts selected, matching the field's initial value true.
    Composite compositeModeSelection = new Composite(toolShell, SWT.NONE);
    compositeModeSelection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    compositeModeSelection.setLayout(new GridLayout(2, false));
    final Button btModeLocalTftp = new Button(compositeModeSelection, SWT.RADIO);
    btModeLocalTftp.setText("Local TFTP server");
    btModeLocalTftp.setSelection(true);
    final Button btModeRemoteTftp = new Button(compositeModeSelection, SWT.RADIO);
    btModeRemoteTftp.setText("External TFTP server");
    final Composite composite = new Composite(toolShell, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    createLocalTftpModePanel(composite);

    // Only the local radio has a listener. In SWT, picking the other radio also sends a selection
    // event to the one being deselected, so the false branch handles the switch to the external
    // panel.
    btModeLocalTftp.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (btModeLocalTftp.getSelection())
        {
          setModeLocalTftpServer(true);
          createLocalTftpModePanel(composite);
        }else{
          setModeLocalTftpServer(false);
          createRemoteTftpModePanel(composite);
        }
      }
    });
  }
  /**
   * Rebuilds the shared composite with a firmware file picker; the picker differs between client
   * mode and non-client mode. It does not reset specificFirmwareFile, so a name set in the other
   * mode stays until it is replaced.
   */
  private void createLocalTftpModePanel(Composite composite)
  {
    // The composite is hidden while its old children are disposed and new ones are built, then
    // shown again at the end.
    composite.setVisible(false);
    
    Control[] controls = composite.getChildren();
    if (controls != null)
    {
      for (Control control : controls)
      {
        control.dispose();
      }
    }

    // Outside client mode the firmware file is picked from the local disk with a file dialog.
    if(!al.nmpClientMode)
    {

      composite.setLayout(new GridLayout(3, false));

  		Label l = new Label(composite, SWT.NONE);
  		l.setText("Firmware file:");
  		GridData gd = new GridData();
  		gd.widthHint = 200;
  		// The field is read-only, so the shown name changes only through the dialog.
  		final Text txtFirmwareFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
  		txtFirmwareFile.setLayoutData(gd);
  		txtFirmwareFile.setText("");

  		Button btSelectFirmwareFile = new Button(composite, SWT.PUSH);
  		btSelectFirmwareFile.setText("Select firmware file...");
  		btSelectFirmwareFile.addSelectionListener(
  			new SelectionAdapter()
  			{
  				@Override
  				public void widgetSelected(SelectionEvent e)
  				{
  					FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
  					fileDiag.setFilterPath(tftpDir.getAbsolutePath());
  					fileDiag.setText(toolShell.getText());
  					String file = fileDiag.open();

  					if (file != null)
  					{
  						File tmpFirmwareFile = new File(file);
  						// Only an existing file is accepted. Its folder becomes tftpDir and its
  						// bare name becomes the firmware name; for example, picking /x/fw/a.bin
  						// gives tftpDir /x/fw and name a.bin, so the server serves from that
  						// folder.
  						if (tmpFirmwareFile.exists())
  						{
  							tftpDir = tmpFirmwareFile.getParentFile();
  							txtFirmwareFile.setText(tmpFirmwareFile.getName());
  							specificFirmwareFile = tmpFirmwareFile.getName();
  						}
  					}
  				}
  			});
    }else{
      // In client mode the firmware files live on the server, so the picker opens a modal
      // sub-dialog listing them.
      composite.setLayout(new GridLayout(3, false));

      Label l = new Label(composite, SWT.NONE);
      l.setText("Firmware file:");
      GridData gd = new GridData();
      gd.widthHint = 200;
      final Text txtFirmwareFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
      txtFirmwareFile.setLayoutData(gd);
      txtFirmwareFile.setText("");

      Button btSelectFile = new Button(composite, SWT.PUSH);
      btSelectFile.setText("Select firmware file...");
      btSelectFile.addSelectionListener(
              new SelectionAdapter()
              {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                  // The list is fetched anew on each click. If it is null or empty, an error box
                  // is shown instead of the sub-dialog.
                  ArrayList<String> firmwareFiles = remoteHandler.getFirmwareFilesList();
                  if(firmwareFiles != null && !firmwareFiles.isEmpty()) {
                    final Shell sh = new Shell(toolShell, SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
                    sh.setText(toolShell.getText());
                    sh.setImage(toolShell.getImage());
                    sh.setLayout(new GridLayout(4, false));

                    // The list spans all four grid columns, leaving one row below for the four
                    // buttons.
                    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
                    gd.heightHint = 150;
                    gd.widthHint = 300;
                    final List list = new List(sh, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
                    list.setLayoutData(gd);
                    for(int loopIndex = 0; loopIndex < firmwareFiles.size(); loopIndex++)
                    {
                      list.add(firmwareFiles.get(loopIndex));
                    }

                    (new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL)).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));

                    final Button btDownload = new Button(sh, SWT.PUSH);
                    btDownload.setText("Download");
                    btDownload.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
                    // Download and Select start disabled; the list's selection listener enables
                    // them once an entry is chosen.
                    btDownload.setEnabled(false);
                    btDownload.addSelectionListener(
                            new SelectionAdapter()
                            {
                              @Override
                              public void widgetSelected(SelectionEvent e)
                              {
                                int idx = list.getSelectionIndex();
                                if(idx != -1) {

                                  FileDialog fileDiag = new FileDialog(toolShell, SWT.SAVE);
                                  fileDiag.setText(toolShell.getText());
                                  // The save dialog suggests the remote file name as the local
                                  // name.
                                  fileDiag.setFileName(list.getItem(idx));
                                  String file = fileDiag.open();
                                  if (file != null) {

                                    // Asks the server to start TFTP for the transfer. A null
                                    // result means it started; anything else is an error text and
                                    // is shown to the user.
                                    String errMessage = tftpServerControlInterface.startTftpServer((byte) 1, true);
                                    if (errMessage == null) {
                                      TFTPClient client = new TFTPClient();
                                      try {
                                        // The Apache Commons Net timeout is in milliseconds:
                                        // 20*1000 gives 20000 ms.
                                        client.setDefaultTimeout(20*1000);
                                        client.open();

                                        FileOutputStream fos = new FileOutputStream(file);
                                        // Fetches the selected remote name in binary mode from the
                                        // server's address into the chosen local file.
                                        client.receiveFile(list.getItem(idx), TFTPClient.BINARY_MODE,
                                                fos, ClientCommands.getClientCommands().getNmps_ip_address());
                                        fos.close();
                                        client.close();
                                      } catch (Exception e1) {
                                        NmpLogManager.getLogManager().debugLog(e1);
                                        MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());
                                      }
                                      // Runs after the try/catch, so the server's TFTP is stopped
                                      // whether or not the transfer succeeded.
                                      tftpServerControlInterface.stopTftpServer();
                                    } else {
                                      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "NMP Server could not start TFTP!\n" + errMessage);
                                    }
                                  }
                                }
                              }
                            }
                    );

                    Button btUpload = new Button(sh, SWT.PUSH);
                    btUpload.setText("Upload");
                    btUpload.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
                    btUpload.addSelectionListener(
                            new SelectionAdapter()
                            {
                              @Override
                              public void widgetSelected(SelectionEvent e)
                              {
                                FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
                                fileDiag.setText(toolShell.getText());
                                String file = fileDiag.open();
                                if (file != null) {
                                  String errMessage = tftpServerControlInterface.startTftpServer((byte) 1, true);
                                  if (errMessage == null) {
                                    TFTPClient client = new TFTPClient();
                                    try {
                                      client.setDefaultTimeout(20*1000);
                                      client.open();

                                      FileInputStream fis = new FileInputStream(file);
                                      // Sends the file under its bare name from the dialog, not
                                      // the full local path.
                                      client.sendFile(fileDiag.getFileName(), TFTPClient.BINARY_MODE,
                                              fis, ClientCommands.getClientCommands().getNmps_ip_address());
                                      fis.close();
                                      client.close();
                                    } catch (Exception e1) {
                                      NmpLogManager.getLogManager().debugLog(e1);
                                      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());
                                    }
                                    tftpServerControlInterface.stopTftpServer();

                                    // Re-reads the server list after the upload so the new file
                                    // shows up in the list.
                                    ArrayList<String> configurationFiles = remoteHandler.getFirmwareFilesList();
                                    if (configurationFiles != null && !configurationFiles.isEmpty())
                                    {
                                      list.removeAll();
                                      for (int loopIndex = 0; loopIndex < configurationFiles.size(); loopIndex++)
                                      {
                                        list.add(configurationFiles.get(loopIndex));
                                      }
                                      // removeAll clears the selection. Firing the list's
                                      // selection listener by hand re-evaluates the button states,
                                      // which disables Download and Select again.
                                      list.notifyListeners(SWT.Selection, null);
                                    }else{
                                      MsgBox.displayBox(toolShell, SWT.ICON_ERROR,
                                              toolShell.getText(),
                                              "Could not get firmware files list from server.\n" +

                                                      "Check if any firmware file available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
                                    }
                                  } else {
                                    MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "NMP Server could not start TFTP!\n" + errMessage);
                                  }
                                }
                              }
                            }
                    );

                    final Button btSelect = new Button(sh, SWT.PUSH);
                    btSelect.setText("Select");
                    btSelect.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
                    btSelect.setEnabled(false);
                    btSelect.addSelectionListener(
                            new SelectionAdapter() {
                              @Override
                              public void widgetSelected(SelectionEvent e)
                              {
                                // Copies the chosen name into the field and into the visible text
                                // box. The sub-dialog closes whether or not anything was selected.
                                int idx = list.getSelectionIndex();
                                if (idx != -1) {
                                  specificFirmwareFile = list.getItem(idx);
                                  txtFirmwareFile.setText(specificFirmwareFile);
                                }

                                sh.close();
                              }
                            }
                    );

                    // This local btClose hides the field of the same name and closes only the
                    // sub-dialog.
                    Button btClose = new Button(sh, SWT.PUSH);
                    btClose.setText("Cancel");
                    btClose.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
                    btClose.addSelectionListener(
                            new SelectionAdapter()
                            {
                              @Override
                              public void widgetSelected(SelectionEvent e)
                              {
                                sh.close();
                              }
                            }
                    );

                    list.addSelectionListener(
                            new SelectionAdapter()
                            {
                              @Override
                              public void widgetSelected(SelectionEvent e)
                              {
                                // Both buttons need a selected entry; an index of -1 means nothing
                                // is selected.
                                btDownload.setEnabled(list.getSelectionIndex() != -1);
                                btSelect.setEnabled(list.getSelectionIndex() != -1);
                              }
                            }
                    );

                    sh.pack();
                    // The sub-dialog has no loop of its own; the loop in openToolWindow dispatches
                    // its events.
                    sh.open();
                  }else{
                    MsgBox.displayBox(toolShell, SWT.ICON_ERROR,
                            toolShell.getText(),
                            "Could not get firmware files list from server.\n" +
                                    "Check if any firmware file available at the $SERVER_DATA_DIR/FTP");
                  }
                }
              }
      );
    }

    // Re-lays out and repacks the whole shell, so the window resizes to fit whichever panel was
    // just built.
    composite.layout();
    composite.pack();
    composite.setVisible(true);
    composite.getShell().pack();
  }

  /**
   * Builds two editable fields for external mode. Their text reaches the handler's fields only
   * when a text box loses focus. The rebuilt boxes start empty, while specificFirmwareFile keeps
   * its earlier value.
   */
  private void createRemoteTftpModePanel(Composite composite)
  {
    composite.setVisible(false);
    Control[] controls = composite.getChildren();
    if (controls != null)
    {
      for (Control control : controls)
      {
        control.dispose();
      }
    }
    // Two columns, so each row holds one label and one text box.
    composite.setLayout(new GridLayout(2, false));

		Label l = new Label(composite, SWT.NONE);
		l.setText("Firmware file:");
		GridData gd = new GridData();
		gd.widthHint = 200;
		final Text txtFirmwareFile = new Text(composite, SWT.BORDER);
		txtFirmwareFile.setLayoutData(gd);
		txtFirmwareFile.setText("");
		txtFirmwareFile.addFocusListener(new FocusAdapter() {
       @Override
      public void focusLost(FocusEvent e) {
          // Copies the typed text on focus loss. Typing and then clicking Update moves focus away
          // first, so the value is stored before the click is handled.
          setSpecificFirmwareFile(txtFirmwareFile.getText());
        }
    });

    l = new Label(composite, SWT.NONE);
    l.setText("TFTP Server IP address:");
    gd = new GridData();
    gd.widthHint = 200;
    final Text txtTftpServerIpAddress = new Text(composite, SWT.BORDER);
    txtTftpServerIpAddress.setLayoutData(gd);
    txtTftpServerIpAddress.setText("");
    txtTftpServerIpAddress.addFocusListener(new FocusAdapter() {
       @Override
      public void focusLost(FocusEvent e) {
          setRemoteTftpServerAddress(txtTftpServerIpAddress.getText());
        }
    });

    composite.layout();
    composite.pack();
    composite.setVisible(true);
    composite.getShell().pack();
  }

  /**
   * Only stores the flag; the radio buttons are not updated to match.
   */
  public void setModeLocalTftpServer(boolean modeLocalTftpServer)
  {
    this.modeLocalTftpServer = modeLocalTftpServer;
  }

  public void setSpecificFirmwareFile(String specificFirmwareFile)
  {
    this.specificFirmwareFile = specificFirmwareFile;
  }

  public void setRemoteTftpServerAddress(String remoteTftpServerAddress)
  {
    this.remoteTftpServerAddress = remoteTftpServerAddress;
  }

  private void createStatusPanel()
  {
		// The table is 100 pixels high and fills the dialog width.
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.heightHint = 100;
		Table statusTable = new Table(toolShell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		statusTable.setLayoutData(gd);
		statusTable.setLinesVisible(true);
		statusTable.setHeaderVisible(true);
		String [] columns = {"Device IP", "Status"};
		for(int i = 0; i < columns.length; i++)
		{
			TableColumn column = new TableColumn(statusTable, SWT.NONE);
			column.setText(columns[i]);
			// Column 0 (Device IP) gets width 150 and column 1 (Status) gets 300.
			column.setWidth((i == 0)?150:300);
		}

    // Rows exist only when a device list was given. Otherwise tableItemsMap stays null and both
    // status setters do nothing.
    if(devices != null)
    {
      tableItemsMap = new HashMap<String, TableItem>();
  		for(final DeviceObject device:devices)
  		{
  			TableItem item = new TableItem(statusTable, SWT.NONE);
  			item.setText(0, device.getDeviceAddress());
  			tableItemsMap.put(device.getDeviceAddress(), item);
  		}
    }

  }

  /**
   * Called from pool threads. The guard skips unknown or disposed rows, then syncExec runs the
   * update on the UI thread and blocks the worker until it is done. The row turns light green on
   * success and light red on failure.
   */
  private void setStatusMessage(final String deviceAddress, final boolean success, final String message)
  {
    if(tableItemsMap != null && tableItemsMap.containsKey(deviceAddress) && !tableItemsMap.get(deviceAddress).isDisposed())
    {
      toolShell.getDisplay().syncExec(
        new Runnable(){
          public void run() {
              tableItemsMap.get(deviceAddress).setText(1, message);
              tableItemsMap.get(deviceAddress).setBackground(success?GuiApplicationMain.cPastelLightGreen:GuiApplicationMain.cPastelLightRed);
          }
        }
      );
    }
  }

  /**
   * Same guard and threading as setStatusMessage. It marks the row as "Processing..." on a white
   * background before the device is contacted.
   */
  private void setProcessingMessage(final String deviceAddress)
  {
    if(tableItemsMap != null && tableItemsMap.containsKey(deviceAddress) && !tableItemsMap.get(deviceAddress).isDisposed())
    {

      toolShell.getDisplay().syncExec(
        new Runnable(){
          public void run() {
              tableItemsMap.get(deviceAddress).setText(1, "Processing...");
              tableItemsMap.get(deviceAddress).setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
          }
        }
      );
    }    
  }

  private void createActionBar()
  {
    Composite composite = new Composite(toolShell, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
    composite.setLayout(new GridLayout(2, false));

    btAction = new Button(composite, SWT.PUSH);
    btAction.setText("Update");
    btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    btAction.addSelectionListener(
      new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          // inProgress decides whether this button starts a run or stops the current one.
          if(!inProgress)
          {
            // A firmware name is required before starting; the external server address is not
            // checked here.
            if(specificFirmwareFile != null){
              startProcedure();
            }else{
              MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "No firmware file selected!");
            }
          }else{
            setStop();
          }
        }
      });

    btClose = new Button(composite, SWT.PUSH);
    btClose.setText("Close");
    btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    btClose.addSelectionListener(
      new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          // Closing goes through shellClosed, so the same in-progress veto applies.
          toolShell.close();
        }
      });
  }

  /**
   * stop is volatile because the UI thread writes it and pool threads read it. inProgress is
   * written only on the UI thread.
   */
  private volatile boolean stop = false;
  private boolean inProgress = false;

  /**
   * Runs on the UI thread from the button handler, so it touches widgets directly. It clears stop
   * so the new run's tasks do not skip their work.
   */
  private void setInProgress()
  {
    btAction.setText("Stop");
    btAction.pack();

    btClose.setEnabled(false);

    inProgress = true;
    stop = false;
  }

  /**
   * Wrapped in syncExec because the last worker thread calls it, as do UI-thread paths. It
   * restores the Update label, re-enables both buttons and clears both flags.
   */
  private void setFinished()
  {

    toolShell.getDisplay().syncExec(
      new Runnable(){
        public void run() {
              btAction.setText("Update");
              btAction.pack();

              btAction.setEnabled(true);
              btClose.setEnabled(true);

              inProgress = false;
              stop = false;
        }
      }
    );

  }

  /**
   * setFinished clears stop, so stop is set to true after it; it then stays true until the next
   * setInProgress. After shutdown the pool still runs queued tasks, but each one sees isShutdown
   * and returns without working or counting. Tasks already running finish and may still write
   * their rows.
   */
  private void setStop()
  {
    toolShell.getDisplay().syncExec(
      new Runnable(){
        public void run() {
          btAction.setEnabled(false);
          stopTftpServer();
          setFinished();
          stop = true;
          threadPoolExecutor.purge();
          threadPoolExecutor.shutdown();
        }
      }
    );
  }

  /**
   * Counts finished tasks in the current run. Workers change it only inside a block synchronized
   * on this handler.
   */
  private int completedCounter = 0;
  private ThreadPoolExecutor threadPoolExecutor = null;

  private void startProcedure()
  {
    // With no devices there is nothing to run, so only the buttons are reset.
    if(devices == null || devices.size() == 0){
      setFinished();
      return;
    }
    setInProgress();
    // Only local mode starts a server here. In external mode the error stays null and the tasks go
    // straight to the devices.
    String errorMsg = modeLocalTftpServer? startTftpServer():null;

    completedCounter = 0;
    // At most five devices are handled at once. The cast holds because the JDK's
    // newFixedThreadPool returns a ThreadPoolExecutor.
    threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    // Each task holds its own run's pool. Tasks left over from an earlier run then check that
    // run's pool, not a newer one stored in the field.
    final ThreadPoolExecutor runExecutor = threadPoolExecutor;

    if(errorMsg == null)
    {
      for (final DeviceObject deviceObject : devices)
      {
        // A Stop pressed while tasks are still being queued ends the loop early.
        if(stop){
          break;
        }
        Runnable runnable = 
          new Runnable()
          {
            @Override
            public void run()
            {
              // A stopped or shut-down run skips the device but still falls through to the
              // counting block.
              if(!stop && !runExecutor.isShutdown())
              {
                setProcessingMessage(deviceObject.getDeviceAddress());

                String errorMsg = processDevice(deviceObject);
                if(errorMsg == null)
                {
                  setStatusMessage(deviceObject.getDeviceAddress(), true, "Firmware updated");
                }else{
                  setStatusMessage(deviceObject.getDeviceAddress(), false, errorMsg);
                }
              }

              // Counting is serialized. With 3 devices, the third increment reaches 3, equal to
              // devices.size(), so the server is stopped (local mode only), the buttons are reset
              // and the counter goes back to 0. Tasks of a shut-down pool return before counting,
              // so a stopped run never triggers this second finish.
              synchronized (FirmwareFileHandler.this)
              {
                if(runExecutor.isShutdown()) return;
                completedCounter++;
                if(completedCounter == devices.size()){
                  if(modeLocalTftpServer)
                  {
                    stopTftpServer();
                  }
                  setFinished();
                  completedCounter = 0;
                }
              }
            }
          };

        threadPoolExecutor.execute(runnable);
      }
    }else
    {
      // If the server cannot start, no tasks are queued; the error is shown and the buttons are
      // reset.
      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText()
                            , "Could not start TFTP Server. " + errorMsg);
      setFinished();
    }
        
  }

  /**
   * The local server instance, replaced on each start and shut down by stopTftpServer.
   */
  private TFTPServer tftpServer = null;

  public String startTftpServer()
  {
    if(!al.nmpClientMode)
    {
      String interfaceAddress = "0.0.0.0";
  
      if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
      {
          interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
      }else{
          interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
      }
  
      if(interfaceAddress.equals("0.0.0.0"))
      {
        return "Wrong interface address 0.0.0.0 for TFTP Server. Change interface at the NMP Settings.";
      }

      try
      {
        // Serves the firmware directory for reads on the configured interface
        tftpServer = new TFTPServer(tftpDir, tftpDir, InetAddress.getByName(interfaceAddress)
            ,TFTPServer.ServerMode.GET_ONLY, false, 6, 3000);

        return null;
      } catch (Exception e)
      {
        NmpLogManager.getLogManager().debugLog(e);
        return e.getMessage();
      }
    }else
    {
      // In client mode the server starts its own TFTP; this call passes false as its second
      // argument, while the sub-dialog transfers pass true.
      return tftpServerControlInterface.startTftpServer((byte)1, false);
    }
  }

  public void stopTftpServer()
  {
    // Errors are logged, not thrown, so callers such as setStop and the last worker go on to reset
    // the UI.
    try
    { 
      if(!al.nmpClientMode)
      {
        if(tftpServer != null)
        {
          tftpServer.shutdown();
        }
      }else{
        tftpServerControlInterface.stopTftpServer();
      }

    } catch (Exception e)
    {
      NmpLogManager.getLogManager().debugLog(e);
    }
  }

  /**
   * Starts the firmware update on a device
   * @param device device object containing data of device to be updated
   * @return error message or null
   */
  public String processDevice(DeviceObject device)
  {
    // Outside client mode the device is configured directly over SNMP.
    if(!al.nmpClientMode)
    {
      String interfaceAddress = "0.0.0.0";
      if(modeLocalTftpServer){
        if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
        {
            interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
        }else{
            interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
        }
        if(interfaceAddress.equals("0.0.0.0"))
        {
          return "Wrong interface address configured (0.0.0.0). Reconfigure interface used by application.";
        }
      }else{
        interfaceAddress = remoteTftpServerAddress;
      }
  
      DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);
  
      HashMap<String, String> config = new HashMap<String, String>();
      // Both OIDs are resolved for each device. Each value carries a leading type letter: "s"
      // before the address and file name, for example "sfw.bin", and "i" before the upgrade action
      // code.
      config.put(UtepoHelper.DEFINED_OID.systemManagement_firmware_tftpIPConfig.getOid(device), "s" + interfaceAddress);
      config.put(UtepoHelper.DEFINED_OID.systemManagement_firmware_tftpFirmwareNameConfig.getOid(device), "s" + specificFirmwareFile);
  
      HashMap<String, String> action = new HashMap<String, String>();
      action.put(UtepoHelper.DEFINED_OID.systemManagement_firmware_aciton.getOid(device), "i" + UtepoHelper.systemManagement_firmware_aciton_upgrade);
  
      // The address and file name are set first. The upgrade action is sent only if that set
      // succeeded, and that call passes an extra argument of 300000.
      boolean test = snmpClient.setSELVEVIODeviceData(config, device.getSnmpVersionNo());
      if(test)
      {
        test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo(), 300000);
      }
  
      if(test){
        return null;
      }else{
        // Both failure points, the config set and the action set, return this one message.
        String lastMessage = "Firmware update not started...";
        return lastMessage;
      }
    }else
    {
      // In client mode the whole device step runs on the server, which receives the device
      // address, the mode flag, the file name and the external address, and returns null or an
      // error text.
      return remoteHandler.processDeviceFirmwareFile(device.getDeviceAddressx(), modeLocalTftpServer, specificFirmwareFile, remoteTftpServerAddress);
    }
  }

}
