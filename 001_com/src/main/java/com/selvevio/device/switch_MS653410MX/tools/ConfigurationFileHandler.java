/*
 * Builds an SWT tool window that backs up, restores or applies a configuration file on a list of
 * devices, in one of three modes fixed at construction. Locally, it starts a TFTP server on a
 * chosen folder and drives each device over an SSH session to push or pull its file. In client
 * mode, it hands these steps to server-side beans obtained from ClientCommands, and files can be
 * moved between this machine and the server through a temporary TFTP service there. The dialog's
 * widgets write option fields that startProcedure and processDevice read. Devices run on a pool of
 * five threads that update a status table through syncExec, and the task that brings the
 * completion count to the device count stops the TFTP server and restores the buttons.
 */
package com.selvevio.device.switch_MS653410MX.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.MS653410MX;
import com.selvevio.client_server.beans.TftpServerControlInterface;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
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
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.tftp.TFTP;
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

/**
 * Holds the user's choices as plain fields shared by the SWT listeners, the worker threads and
 * processDevice; the widgets write them on the UI thread and the workers only read them.
 */
public class ConfigurationFileHandler {
  /**
   * Modes are compared by value with ==; any value other than backup or restore is labelled as
   * master configuration in titles and button texts, so a mode of 5 would show "Master
   * configuration file" and "Apply".
   */
  public static int MODE_BACKUP = 0;
  public static int MODE_RESTORE = 1;
  public static int MODE_MASTER_CONFIG = 2;
  
  private ApplicationLogic al;
  private ArrayList<DeviceObject> devices;
  /**
   * Stays -1 only until the constructor stores the caller's mode.
   */
  private int operationMode = -1;
  /**
   * Used only in local mode: the TFTP server serves this folder for both reads and writes, and the
   * folder or file picker can replace it before a run.
   */
  private File tftpDir = null;
  /**
   * Read for backups only: it is handed to the TFTP server and also selects which backup flag the
   * SSH driver receives.
   */
  private boolean overwriteExistingConfigurations = false;
  /**
   * When true, the action button refuses to start until specificConfigurationFile is set; master
   * configuration mode forces it to true when the panel is built.
   */
  private boolean restoreFromSpecificFile = false;
  /**
   * Holds a bare file name with no directory; in local mode the directory it came from is stored
   * in tftpDir instead.
   */
  private String specificConfigurationFile = null;
  /**
   * The reload option below is honoured only together with this one, both in the UI, where its
   * checkbox is enabled by it, and in the flag choice in processDevice.
   */
  private boolean transferToStartupConfiguration = false;
  private boolean reloadDeviceConfiguration = false;
  
  /**
   * Both beans are set only in client mode and stay null locally.
   */
  private TftpServerControlInterface tftpServerControlInterface;
  private MS653410MX remoteConfigurationHandler;
  
  /**
   * Locally, makes sure the default configuration folder exists; in client mode, fetches the
   * remote beans instead. With this constructor the device list stays null.
   */
  public ConfigurationFileHandler(int operationMode) {
    al = ApplicationLogic.getApplicationLogicInstance();
    
    this.operationMode = operationMode;
    
    if (!al.nmpClientMode) {
      // For an application data path of /data, this gives /data/DeviceConfigurationFiles.
      tftpDir = new File(al.getAppDataPath()+File.separator+"DeviceConfigurationFiles");
      // The result of mkdirs is not checked, so a folder that cannot be created shows up only
      // later, when the TFTP server is started on it.
      if (!tftpDir.exists()) tftpDir.mkdirs();
    }
    else {
      initRemoteConfigurationFileHandler();
    }
  }
  
  public ConfigurationFileHandler(int operationMode, ArrayList<DeviceObject> devices) {
    // Stores the caller's list as given; createStatusPanel builds one row per entry and
    // startProcedure submits one task per entry.
    this(operationMode);
    this.devices = devices;
  }
  
  /**************************/
  /** SET ATTRIBUTES CALLS **/
  /**************************/
  public void setOverwriteExistingConfigurations(boolean overwriteExistingConfigurations) {
    this.overwriteExistingConfigurations = overwriteExistingConfigurations;
  }
  
  public void setRestoreFromSpecificFile(boolean restoreFromSpecificFile) {
    this.restoreFromSpecificFile = restoreFromSpecificFile;
  }
  
  public void setSpecificConfigurationFile(String specificConfigurationFile) {
    this.specificConfigurationFile = specificConfigurationFile;
  }
  
  public void setTransferToStartupConfiguration(boolean transferToStartupConfiguration) {
    this.transferToStartupConfiguration = transferToStartupConfiguration;
  }
  
  public void setReloadDeviceConfiguration(boolean reloadDeviceConfiguration) {
    this.reloadDeviceConfiguration = reloadDeviceConfiguration;
  }
  
  /***********************************************/
  /** INIT REMOTE CONFIGURATION FILE HANDLER   **/
  /***********************************************/
  private void initRemoteConfigurationFileHandler() {
    // Both beans are fetched once per handler; openToolWindow refuses to open in client mode when
    // the configuration bean came back null.
    tftpServerControlInterface = ClientCommands.getClientCommands().getTftpServerControlBean();
    remoteConfigurationHandler = ClientCommands.getClientCommands().getMS653410MXBean();
  }
  
  /************************************************/
  /** OPEN TOOL WINDOW                           **/
  /** HANDLE: local and NMP Client/Server mode   **/
  /************************************************/
  private Shell toolShell = null;
  public void openToolWindow(Shell parentShell) {
    // Client mode cannot work without the remote configuration bean, so the window is not built at
    // all in that case.
    if (al.nmpClientMode && remoteConfigurationHandler == null) {
      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, operationMode==MODE_BACKUP?"Backup configuration file":operationMode==MODE_RESTORE?"Restore configuration file":"Master configuration file", "Could not init remote service.");
      return;
    }
    
    toolShell = new Shell(parentShell, SWT.SHELL_TRIM);
    toolShell.setText(operationMode==MODE_BACKUP?"Backup configuration file":operationMode==MODE_RESTORE?"Restore configuration file":"Master configuration file");
    toolShell.setImage(parentShell.getImage());
    
    toolShell.setLayout(new GridLayout(1, false));
    
    toolShell.addShellListener(new ShellListener() {
      public void shellIconified(ShellEvent e) {}
      public void shellDeiconified(ShellEvent e) {}
      public void shellDeactivated(ShellEvent e) {}
      public void shellClosed(ShellEvent e) {
        // Closing is vetoed while btClose is disabled, which is the case during a run. In client
        // mode, an allowed close also destroys the server's TFTP control bean, with any error
        // ignored.
        if (btClose.isEnabled() && al.nmpClientMode && tftpServerControlInterface != null) {
          try { tftpServerControlInterface.destroy(); } catch (Exception e1) {}
        }
        e.doit = btClose.isEnabled();
      }
      public void shellActivated(ShellEvent e) {}
    });
    
    // The window stacks three areas: options, per-device status table and action buttons,
    // separated by horizontal lines.
    createModeConfigPanel();
    
    new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    createStatusPanel();
    
    new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    createActionBar();
    
    toolShell.pack();
    toolShell.open();
    // Runs a local event loop, so the call blocks until the window is disposed; listeners,
    // including the modal file-list shell, are dispatched by this loop.
    while (!toolShell.isDisposed()) {
      if (!toolShell.getDisplay().readAndDispatch()) toolShell.getDisplay().sleep();
    }
  }
  
  /******************************************/
  /** CREATE MODE CONFIG PANEL             **/
  /** Locally the tftp dir can be chosen,  **/
  /** in client mode the configuration     **/
  /** files are listed from the server     **/
  /******************************************/
  private void createModeConfigPanel() {
    Composite composite = new Composite(toolShell, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    // Local mode: files come from a folder on this machine, so folder and file pickers are
    // offered.
    if (!al.nmpClientMode) {
      composite.setLayout(new GridLayout(3, false));
      
      // One-element arrays let the anonymous listeners reach widgets created only in some modes;
      // both stay null in master configuration mode.
      Text[] txtTftpFolder = new Text[1];
      Button[] btSelectDir = new Button[1];
      
      // Backup and restore get a folder row; master configuration only picks a single file.
      if (operationMode == MODE_RESTORE || operationMode == MODE_BACKUP) {
        Label l = new Label(composite, SWT.NONE);
        l.setText("Folder containing configuration files:");
        {
          GridData gd = new GridData();
          gd.widthHint = 200;
          
          txtTftpFolder[0] = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
          txtTftpFolder[0].setLayoutData(gd);
          txtTftpFolder[0].setText(tftpDir.getAbsolutePath());
        }
        btSelectDir[0] = new Button(composite, SWT.PUSH);
        btSelectDir[0].setText("Select folder...");
        btSelectDir[0].addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            DirectoryDialog dirDiag = new DirectoryDialog(toolShell);
            dirDiag.setFilterPath(tftpDir.getAbsolutePath());
            dirDiag.setText(toolShell.getText());
            dirDiag.setMessage("Select a directory where the configuration files will be saved.");
            String dir = dirDiag.open();
            if (dir != null) {
              File tmpTftpDir = new File(dir);
              // A directory that no longer exists is ignored; an accepted one becomes the folder
              // served by the next TFTP server.
              if (tmpTftpDir.exists()) {
                tftpDir = new File(dir);
                txtTftpFolder[0].setText(dir);
              }
            }
          }
        });
      }
      
      // Backup only offers overwrite; restore and master configuration share the file and startup
      // options below.
      if (operationMode == MODE_BACKUP) {
        Label l = new Label(composite, SWT.NONE);
        l.setText("Overwrite configuration files if exist:");
        Button btOverwrite = new Button(composite, SWT.CHECK);
        btOverwrite.setSelection(overwriteExistingConfigurations);
        btOverwrite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        btOverwrite.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            overwriteExistingConfigurations = btOverwrite.getSelection();
          }
        });
      }
      else if (operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG) {
        Button[] btUseSpecificFile = new Button[1];
        // Only restore lets the user switch between the whole folder and one specific file.
        if (operationMode == MODE_RESTORE) {
          Label l = new Label(composite, SWT.NONE);
          l.setText("Restore from specific configuration file:");
          btUseSpecificFile[0] = new Button(composite, SWT.CHECK);
          btUseSpecificFile[0].setSelection(restoreFromSpecificFile);
          btUseSpecificFile[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        }
        Label l = new Label(composite, SWT.NONE);
        l.setText("Configuration file:");

        Text txtSpecificConfigurationFile;
        {
          GridData gd = new GridData();
          gd.widthHint = 200;
          txtSpecificConfigurationFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
          txtSpecificConfigurationFile.setLayoutData(gd);
          txtSpecificConfigurationFile.setText("");
        }
        
        Button btSelectFile = new Button(composite, SWT.PUSH);
        btSelectFile.setText("Select configuration...");
        // Starts disabled and is enabled by the specific-file checkbox in restore mode, or
        // unconditionally in master configuration mode.
        btSelectFile.setEnabled(false);
        btSelectFile.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
            fileDiag.setFilterPath(tftpDir.getAbsolutePath());
            fileDiag.setText(toolShell.getText());
            String file = fileDiag.open();
            
            if (file != null) {
              File tmpCfgFile = new File(file);
              if (tmpCfgFile.exists()) {
                // Picking a file moves the served folder to the file's parent and keeps only its
                // name. For example, /cfg/sw1.cfg sets tftpDir to /cfg and
                // specificConfigurationFile to sw1.cfg.
                tftpDir = tmpCfgFile.getParentFile();
                // Only restore mode has the folder text field; in master configuration mode the
                // array entry is null.
                if (operationMode == MODE_RESTORE) txtTftpFolder[0].setText(tftpDir.getAbsolutePath());
                specificConfigurationFile = tmpCfgFile.getName();
                txtSpecificConfigurationFile.setText(tmpCfgFile.getName());
              }
              else {
                // A chosen path that does not exist clears both the flag and the name, so the
                // action button then starts without a specific file.
                restoreFromSpecificFile = false;
                specificConfigurationFile = null;
              }
            }
          }
        });
        
        if (operationMode == MODE_RESTORE) {
          btUseSpecificFile[0].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
              restoreFromSpecificFile = btUseSpecificFile[0].getSelection();
              // While a specific file is used, the folder follows that file, so the separate
              // folder button is disabled.
              btSelectDir[0].setEnabled(!restoreFromSpecificFile);
              btSelectFile.setEnabled(restoreFromSpecificFile);
              if (!restoreFromSpecificFile) {
                specificConfigurationFile = null;
                txtSpecificConfigurationFile.setText("");
              }
            }
          });
        }
        else if (operationMode == MODE_MASTER_CONFIG) {
          // Master configuration always works from one chosen file, so the flag is forced on and
          // the picker enabled.
          restoreFromSpecificFile = true;
          btSelectFile.setEnabled(restoreFromSpecificFile);
        }
        
        l = new Label(composite, SWT.NONE);
        l.setText("Copy to startup-config:");
        final Button btTransferToStartup = new Button(composite, SWT.CHECK);
        btTransferToStartup.setSelection(transferToStartupConfiguration);
        btTransferToStartup.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        
        l = new Label(composite, SWT.NONE);
        l.setText("Reload switch configuration (This command will reset device):");
        final Button btReloadConfiguration = new Button(composite, SWT.CHECK);
        btReloadConfiguration.setSelection(reloadDeviceConfiguration);
        btReloadConfiguration.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        // The reload checkbox is usable only while the startup-copy checkbox is selected, starting
        // from its initial state.
        btReloadConfiguration.setEnabled(btTransferToStartup.getSelection());
        btReloadConfiguration.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) { reloadDeviceConfiguration = btReloadConfiguration.getSelection(); }
        });

        btTransferToStartup.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            transferToStartupConfiguration = btTransferToStartup.getSelection();
            btReloadConfiguration.setEnabled(transferToStartupConfiguration);
            // setSelection does not fire a selection event, so reloadDeviceConfiguration keeps its
            // value; processDevice reads it only while transferToStartupConfiguration is true.
            if (!transferToStartupConfiguration) btReloadConfiguration.setSelection(false);
          }
        });
      }
      
    }
    else {
      // Client mode: configuration files live on the server, so the picker lists them remotely
      // instead of browsing local folders.
      composite.setLayout(new GridLayout(3, false));
      
      if (operationMode == MODE_BACKUP) {
        Label l = new Label(composite, SWT.NONE);
        l.setText("Overwrite configuration files if exist:");
        Button btOverwrite = new Button(composite, SWT.CHECK);
        btOverwrite.setSelection(overwriteExistingConfigurations);
        btOverwrite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        btOverwrite.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            overwriteExistingConfigurations = btOverwrite.getSelection();
          }
        });
      }
      else if (operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG) {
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

        Text txtSpecificConfigurationFile;
        {
          GridData gd = new GridData();
          gd.widthHint = 200;
          txtSpecificConfigurationFile = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
          txtSpecificConfigurationFile.setLayoutData(gd);
          txtSpecificConfigurationFile.setText("");
        }
        
        Button btSelectFile = new Button(composite, SWT.PUSH);
        btSelectFile.setText("Select configuration...");
        btSelectFile.setEnabled(false);
        btSelectFile.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // The list is fetched from the server each time the button is pressed; a null or empty
            // list shows an error instead of the chooser.
            ArrayList<String> configurationFiles = remoteConfigurationHandler.getConfigurationFilesList();
            
            if (configurationFiles != null && !configurationFiles.isEmpty()) {
              // The modal chooser has no event loop of its own and relies on the loop in
              // openToolWindow; it is disposed when closed by Select or Cancel.
              final Shell sh = new Shell(toolShell, SWT.BORDER | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
              sh.setText(toolShell.getText());
              sh.setImage(toolShell.getImage());
              
              sh.setLayout(new GridLayout(4, false));
              
              GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
              gd.heightHint = 150;
              gd.widthHint = 300;
              final List list = new List(sh, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
              list.setLayoutData(gd);
              for (int loopIndex=0; loopIndex<configurationFiles.size(); loopIndex++) {
                list.add(configurationFiles.get(loopIndex));
              }
              
              new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
              
              final Button btDownload = new Button(sh, SWT.PUSH);
              btDownload.setText("Download");
              btDownload.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, true, false));
              // Download and Select stay disabled until the list selection listener sees a
              // selected row.
              btDownload.setEnabled(false);
              btDownload.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                  int idx = list.getSelectionIndex();
                  if (idx != -1) {
                    FileDialog fileDiag = new FileDialog(toolShell, SWT.SAVE);
                    fileDiag.setText(toolShell.getText());
                    fileDiag.setFileName(list.getItem(idx));
                    
                    String file = fileDiag.open();
                    if (file != null) {
                      // Asks the server to start its TFTP service; a null reply means it started,
                      // and any other reply is shown as the error text.
                      String errMessage = tftpServerControlInterface.startTftpServer(0, true);
                      
                      if (errMessage == null) {
                        try {
                          TFTPClient client = new TFTPClient();
                          // Waits up to 20000 ms per TFTP operation before timing out.
                          client.setDefaultTimeout(20000);
                          client.open();
                          FileOutputStream fos = new FileOutputStream(file);
                          // Fetches the selected server file by name from the server's address in
                          // binary mode and writes it to the path chosen in the save dialog.
                          client.receiveFile(list.getItem(idx), TFTP.BINARY_MODE, fos, ClientCommands.getClientCommands().getNmps_ip_address());
                          fos.close();
                          client.close();
                        } catch (Exception e1) {
                          NmpLogManager.getLogManager().debugLog(e1);
                          MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());
                        }
                        
                        // Reached after success or a caught failure, so the server's TFTP service
                        // is always stopped once it has started.
                        tftpServerControlInterface.stopTftpServer();
                      }
                      else {
                        MsgBox.displayBox(toolShell, SWT.ICON_ERROR, ConfigurationFileHandler.this.toolShell.getText(), "NMP Server could not start TFTP!\n"+errMessage);
                      }
                    }
                  }
                }
              });
              
              Button btUpload = new Button(sh, SWT.PUSH);
              btUpload.setText("Upload");
              btUpload.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
              btUpload.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                  FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
                  fileDiag.setText(toolShell.getText());
                  String file = fileDiag.open();
                  
                  if (file != null) {
                    String errMessage = tftpServerControlInterface.startTftpServer(0, true);
                    
                    if (errMessage == null) {
                      try {
                        TFTPClient client = new TFTPClient();
                        client.setDefaultTimeout(20000);
                        client.open();
                        FileInputStream fis = new FileInputStream(file);
                        // Sends the file under its base name only, so the server stores it with
                        // that name rather than the local path.
                        client.sendFile(fileDiag.getFileName(), TFTP.BINARY_MODE, fis, ClientCommands.getClientCommands().getNmps_ip_address());
                        fis.close();
                        client.close();
                      } catch (Exception e1) {
                        NmpLogManager.getLogManager().debugLog(e1);
                        MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());
                      }
                      
                      tftpServerControlInterface.stopTftpServer();
                      
                      // The list is reloaded after an upload so the new file can be selected; an
                      // empty or failed reload shows an error and leaves the old entries.
                      ArrayList<String> configurationFiles = remoteConfigurationHandler.getConfigurationFilesList();
                      if (configurationFiles != null && !configurationFiles.isEmpty()) {
                        list.removeAll();
                        for (int loopIndex=0; loopIndex<configurationFiles.size(); loopIndex++) {
                          list.add(configurationFiles.get(loopIndex));
                        }
                        // removeAll drops the selection, and firing the list's selection listener
                        // by hand disables Download and Select again.
                        list.notifyListeners(SWT.Selection, null);
                      }
                      else {
                        MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not get configuration files list from server.\nCheck if any configuration available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
                      }
                    }
                    else {
                      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "NMP Server could not start TFTP!\n"+errMessage);
                    }
                  }
                }
              });
              
              final Button btSelect = new Button(sh, SWT.PUSH);
              btSelect.setText("Select");
              btSelect.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
              btSelect.setEnabled(false);
              btSelect.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                  int idx = list.getSelectionIndex();
                  if (idx != -1) {
                    // Only the bare name from the server list is kept; the window closes even when
                    // nothing was selected.
                    specificConfigurationFile = list.getItem(idx);
                    txtSpecificConfigurationFile.setText(specificConfigurationFile);
                  }
                  sh.close();
                }
              });
              
              Button btClose = new Button(sh, SWT.PUSH);
              btClose.setText("Cancel");
              btClose.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
              btClose.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) { sh.close(); }
              });
              
              list.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                  btDownload.setEnabled(list.getSelectionIndex() != -1);
                  btSelect.setEnabled(list.getSelectionIndex() != -1);
                }
              });
              
              sh.pack();
              sh.open();
            }
            else {
              MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not get configuration files list from server.\nCheck if any configuration available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
            }
          }
        });
        
        // In client mode there is no folder button, so the checkbox only toggles the file picker
        // and clears the previous choice.
        if (operationMode == MODE_RESTORE) {
          btUseSpecificFile[0].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
              restoreFromSpecificFile = btUseSpecificFile[0].getSelection();
              btSelectFile.setEnabled(restoreFromSpecificFile);
              if (!restoreFromSpecificFile) {
                specificConfigurationFile = null;
                txtSpecificConfigurationFile.setText("");
              }
            }
          });
        }
        else {
          // Master configuration: the specific file is mandatory.
          restoreFromSpecificFile = true;
          btSelectFile.setEnabled(restoreFromSpecificFile);
        }
        
        l = new Label(composite, SWT.NONE);
        l.setText("Copy to startup-config:");
        final Button btTransferToStartup = new Button(composite, SWT.CHECK);
        btTransferToStartup.setSelection(transferToStartupConfiguration);
        btTransferToStartup.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        
        l = new Label(composite, SWT.NONE);
        l.setText("Reload switch configuration (This command will reset device):");
        final Button btReloadConfiguration = new Button(composite, SWT.CHECK);
        btReloadConfiguration.setSelection(reloadDeviceConfiguration);
        btReloadConfiguration.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        btReloadConfiguration.setEnabled(btTransferToStartup.getSelection());
        btReloadConfiguration.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) { reloadDeviceConfiguration = btReloadConfiguration.getSelection(); }
        });

        // Same coupling as in local mode: unchecking the startup copy disables and unticks reload
        // without firing its listener.
        btTransferToStartup.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            transferToStartupConfiguration = btTransferToStartup.getSelection();
            btReloadConfiguration.setEnabled(transferToStartupConfiguration);
            if (!transferToStartupConfiguration) btReloadConfiguration.setSelection(false);
          }
        });
      }
      
    }
  }

  /*********************************/
  /** CREATE STATUS PANEL         **/
  /** It contains status in time  **/
  /** for handling actual device. **/
  /*********************************/
  private void createStatusPanel() {
    // Shows one row per device; column 0 is the address and column 1 holds the latest status text.
    GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gd.heightHint = 100;
    Table statusTable = new Table(toolShell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    statusTable.setLayoutData(gd);
    statusTable.setLinesVisible(true);
    statusTable.setHeaderVisible(true);
    
    String[] columns = {"Device IP", "Status"};
    for (int i=0; i<columns.length; i++) {
      TableColumn column = new TableColumn(statusTable, SWT.NONE);
      column.setText(columns[i]);
      column.setWidth(i==0?150:300);
    }
    
    // Rows are keyed by device address; with duplicate addresses the later row replaces the
    // earlier one in the map, so only the later row receives status updates.
    if (devices != null) {
      tableItemsMap = new HashMap<String, TableItem>();
      for (DeviceObject device : devices) {
        TableItem item = new TableItem(statusTable, SWT.NONE);
        item.setText(0, device.getDeviceAddress());
        tableItemsMap.put(device.getDeviceAddress(), item);
      }
    }
  }
  
  
  private HashMap<String, TableItem> tableItemsMap;
  /**
   * Called from worker threads; syncExec blocks the worker until the UI thread has written the
   * text and coloured the row green for success or red for failure.
   */
  private void setStatusMessage(final String deviceAddress, final boolean success, final String message) {
    // Silently does nothing when there is no row for the address or the row has already been
    // disposed with the window.
    if (tableItemsMap != null && tableItemsMap.containsKey(deviceAddress) && !tableItemsMap.get(deviceAddress).isDisposed()) {
      toolShell.getDisplay().syncExec(new Runnable() {
        @Override
        public void run() {
          tableItemsMap.get(deviceAddress).setText(1, message);
          tableItemsMap.get(deviceAddress).setBackground(success?GuiApplicationMain.cPastelLightGreen:GuiApplicationMain.cPastelLightRed);
        }
      });
    }
  }
  
  /**
   * Resets a row to white with a processing note when its device task actually starts.
   */
  private void setProcessingMessage(final String deviceAddress) {
    if (tableItemsMap != null && tableItemsMap.containsKey(deviceAddress) && !tableItemsMap.get(deviceAddress).isDisposed()) {
      toolShell.getDisplay().syncExec(new Runnable() {
        @Override
        public void run() {
          tableItemsMap.get(deviceAddress).setText(1, "Processing...");
          tableItemsMap.get(deviceAddress).setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
      });
    }
  }

  /**
   * btAction toggles between starting a run and stopping it; btClose doubles as the flag the close
   * listener checks to veto closing during a run.
   */
  private Button btAction;
  private Button btClose;
  
  private void createActionBar() {
    Composite composite = new Composite(toolShell, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
    composite.setLayout(new GridLayout(2, false));
    
    btAction = new Button(composite, SWT.PUSH);
    btAction.setText(operationMode==MODE_BACKUP?"Backup":operationMode==MODE_RESTORE?"Restore":"Apply");
    btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    btAction.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Starts a run only when idle and a required specific file is set; while a run is active,
        // the same button stops it.
        if (!inProgress) {
          if (restoreFromSpecificFile && specificConfigurationFile == null) {
            MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Configuration file not specified!");
          }
          else {
            startProcedure();
          }
        }
        else setStop();
      }
    });
    
    btClose = new Button(composite, SWT.PUSH);
    btClose.setText("Close");
    btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    btClose.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Goes through the shell listener, which vetoes the close while a run is in progress.
        toolShell.close();
      }
    });
  }
  
  /**
   * The stop flag is polled by the submit loop and by each worker before touching its device;
   * inProgress is used only for the action button's toggle.
   */
  private boolean stop = false;
  private boolean inProgress = false;
  /**
   * Runs directly on the UI thread, since startProcedure is invoked from the action button's
   * listener.
   */
  private void setInProgress() {
    btAction.setText("Stop");
    btClose.setEnabled(false);
    inProgress = true;
    stop = false;
  }
  /**
   * Wrapped in syncExec because the last worker thread calls it; it restores the mode label and
   * re-enables both buttons.
   */
  private void setFinished() {
    toolShell.getDisplay().syncExec(new Runnable() {
      @Override
      public void run() {
        btAction.setText(operationMode==MODE_BACKUP?"Backup":operationMode==MODE_RESTORE?"Restore":"Apply");
        btAction.setEnabled(true);
        btClose.setEnabled(true);
        inProgress = false;
        stop = false;
      }
    });
  }
  /**
   * Disables the action button, stops the TFTP server and resets the UI, then prevents any further
   * device sessions and interrupts the current one.
   */
  private void setStop() {
    toolShell.getDisplay().syncExec(new Runnable() {
      @Override
      public void run() {
        btAction.setEnabled(false);
        stop = true;
        stopTftpServer();
        setFinished();
        // setFinished just cleared stop, so it is set again here; workers still queued read it and
        // skip their device.
        stop = true;
        threadPoolExecutor.purge();
        // shutdown still lets queued tasks run, but each sees the flag or the shutdown state,
        // skips its device and only counts itself.
        threadPoolExecutor.shutdown();
        // break a running device session
        try {
          // Only the most recently created session is stored, so this interrupts that one session;
          // any error while disconnecting is ignored.
          if (driver != null) driver.forceDisconnect();
        } catch (Exception e) {}
      }
    });
  }
  
  private int completedCounter = 0;
  private ThreadPoolExecutor threadPoolExecutor = null;
  private void startProcedure() {
    // With no devices, nothing is started and the buttons are simply put back into their idle
    // state.
    if (devices.size() == 0) {
      setFinished();
      return;
    }
    
    setInProgress();
    
    // One TFTP server is started for the whole run, before any device task, and shared by all of
    // them.
    final String errorMsg = startTftpServer();
    completedCounter = 0;
    // Counts finished tasks across threads; each task increments it exactly once, whether it
    // processed its device or skipped it.
    final AtomicInteger runCompleted = new AtomicInteger(0);
    // Five threads mean at most five devices are handled at the same time; the rest wait in the
    // queue.
    threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    // Each task captures the executor of its own run, so a later run that replaces the field does
    // not change which executor it checks.
    final ThreadPoolExecutor runExecutor = threadPoolExecutor;
    
    
    if (errorMsg == null) {
      for (final DeviceObject deviceObject : devices) {
        // Once stop is set, no more tasks are submitted; the ones already queued skip themselves.
        if (stop) return;
        
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            // Skipped devices keep their previous status text; only processed ones show the
            // processing, success or failure state.
            if (!stop && !runExecutor.isShutdown()) {
              setProcessingMessage(deviceObject.getDeviceAddress());
              String errorMsg = processDevice(deviceObject.getDeviceAddress(),deviceObject.getSecuredSessionUserNameG6(), deviceObject.getSecuredSessionUserPasswordG6());
              
              if (errorMsg == null) {
                setStatusMessage(deviceObject.getDeviceAddress(), true, operationMode==MODE_BACKUP?"Configuration file saved":operationMode==MODE_RESTORE?"Configuration file restored":"Configuration file applied");
              }
              else setStatusMessage(deviceObject.getDeviceAddress(), false, errorMsg);
            }
            
            int completed = runCompleted.incrementAndGet();
            
            // With 3 devices, the third increment returns 3, so that task stops the TFTP server
            // and resets the UI. After a stop the executor is shut down, this is skipped, and
            // setStop has already done the cleanup.
            if (completed == devices.size() && !runExecutor.isShutdown()) {
              stopTftpServer();
              setFinished();
              completedCounter = 0;
            }
          }
          
        };
        
        threadPoolExecutor.execute(runnable);
      }
    }
    else {
      // The server failed to start, so no device was touched; the error is shown and the buttons
      // return to idle.
      MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not start TFTP Server. "+errorMsg);
      setFinished();
    }
  }
  
  private TFTPServer tftpServer = null;
  /**
   * Returns null on success or an error text. Locally, it binds the server to the configured
   * interface address, taken from server settings in server mode and from application config
   * otherwise; in client mode it asks the server to start its TFTP service.
   */
  public String startTftpServer() {
    if (!al.nmpClientMode) {
      String interfaceAddress = "0.0.0.0";
      if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
        interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
      }
      else {
        interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
      }
      
      // The wildcard address is refused, since the server must listen on a concrete interface.
      if (interfaceAddress.equals("0.0.0.0")) return "Wrong interface address 0.0.0.0 for TFTP Server. Change interface at the NMP Settings.";
      
      try {
        // Serves tftpDir for both get and put requests, passing the overwrite choice; a 2000 ms
        // socket timeout is set, and any failure is returned as its message.
        tftpServer = new TFTPServer(tftpDir, tftpDir, InetAddress.getByName(interfaceAddress), TFTPServer.ServerMode.GET_AND_PUT, overwriteExistingConfigurations);
        tftpServer.setSocketTimeout(2000);
        return null;
      }
      catch (Exception e) { return e.getMessage(); }
    }
    else {
      return tftpServerControlInterface.startTftpServer(0, false);
    }
  }
  
  /**
   * Locally, shuts down the last server this handler created, if any; in client mode, asks the
   * server to stop its TFTP service.
   */
  public void stopTftpServer() {
    if (!al.nmpClientMode) {
      if (tftpServer != null) tftpServer.shutdown();
    }
    else {
      tftpServerControlInterface.stopTftpServer();
    }
  }
  
  /**
   * Holds the session most recently opened by any worker so setStop can force it closed; with
   * several workers, each new device replaces it.
   */
  private SshDriver driver = null;
  /**
   * Runs on a worker thread and returns null on success or a status text on failure, which the
   * caller shows in the device's row.
   */
  public String processDevice(String deviceAddress, String user, String password){
    if(!al.nmpClientMode){
      String interfaceAddress = "0.0.0.0";
      if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
        interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
      }
      else {
        interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
      }
      
      // The interface address is resolved the same way as for the TFTP server and is rejected if
      // it is the wildcard.
      if (interfaceAddress.equals("0.0.0.0")) return "Wrong interface address configured (0.0.0.0). Reconfigure interface used by application.";
      
      
      // Opens a new session per device with the stored per-device credentials; the field copy is
      // what setStop can reach.
      SshDriver driver = new SshDriver(interfaceAddress,deviceAddress,user,password);
      this.driver = driver;
      
      boolean test = false;
      // A backup tells the driver whether an existing file on this side may be overwritten.
      if(operationMode == MODE_BACKUP)
        test = driver.executeBackupCommand(overwriteExistingConfigurations?TelnetDriver.FLAG_BACKUP_OVERWRITE_IF_EXIST:TelnetDriver.FLAG_BACKUP_NOT_OVERWRITE_IF_EXIST);
      else if(operationMode == MODE_RESTORE || operationMode == MODE_MASTER_CONFIG)
        test = driver.executeRestoreCommand(transferToStartupConfiguration?(reloadDeviceConfiguration?TelnetDriver.FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD:TelnetDriver.FLAG_RESTORE_TRANSFER_TO_STARTUP):TelnetDriver.FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP, specificConfigurationFile);
      
      // On failure the driver's last message is returned as the status text. The field is cleared
      // in both cases unless another device has replaced it.
      if(test) {
        if (this.driver == driver) this.driver = null;
        return null;
      }else{
        String lastMessage = driver.getLastMessage();
        if (this.driver == driver) this.driver = null;
        return lastMessage;
      }
      
    }else{
      // In client mode, the server bean receives every option and performs the device work; its
      // return value is used directly as the status, with null meaning success.
      return remoteConfigurationHandler.processDeviceConfigurationFile(deviceAddress, operationMode, overwriteExistingConfigurations, restoreFromSpecificFile, specificConfigurationFile, transferToStartupConfiguration, reloadDeviceConfiguration);
    }
  }
}
