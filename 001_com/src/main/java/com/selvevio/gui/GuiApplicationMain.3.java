package com.selvevio.gui;

import com.selvevio.ReleaseInfo;
import com.selvevio.TMv2.TopologyManager;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientDeviceListOperations;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.device.msSwitches.SwitchAllVlanChange;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.tools.ChangeNmpClientUser;
import com.selvevio.tools.DeviceSearchTool;
import com.selvevio.tools.DuplicatedDeviceEntriesDetector;
import com.selvevio.tools.acl.AclEditor;
import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;
import com.selvevio.tools.ftpClient.FtpClientGui;
import com.selvevio.tools.ipRangeScanner.IpRangeScanner;
import com.selvevio.tools.production.ProductionToolsConfigurator;
import com.selvevio.tools.rmaExchanger.RmaConfigurator;
import com.selvevio.tools.rmaExchanger.RmaIpRangeScanner;
import com.selvevio.tools.scheduler.SchedulerGui;
import com.selvevio.tools.switchDhcpAutoconfig.DhcpAutoconfigMasterConfiguration;
import com.selvevio.tools.switchPassChanger.Window;
import com.selvevio.tools.vlanManager.VlanManagerViewer;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Main application window. It holds the shell, the split between the data area and the log, and
 * the windows that can be unpinned from it. The shell fields shellLog, shellVis and shellTopology
 * work as toggles: null means the part is still docked in the main window.
 */
public class GuiApplicationMain {

  /**
   * Everything the menus read goes through glanw.al: the resource bundle, client mode, admin login
   * state and config data. It must be set before createMenuBar runs. Otherwise the first getString
   * call throws a NullPointerException.
   */
  public GuiLogicAndAdditionalWindows glanw=null;                      // GUI logic and additional windows

  private Shell sShell = null;
  
  /**
   * Icons looked up by key. Every lookup is checked for null before setImage, so a missing icon
   * only leaves the item without an image. The map itself must not be null.
   */
  public HashMap<String, Image> appImages=null;
  
  private SashForm dataSashForm;
  /**
   * Last saved sash weights, as data area / log, restored when the log moves back out of its tab.
   * The 80/20 defaults apply if the log is put back before a two-part weight array was ever read.
   */
  private int sashLogPrcA=80;
  private int sashLogPrcB=20;
  /**
   * True while the log composite sits in a tab of dataTabFolder instead of in the sash. The View
   * menu label is chosen from this when the menu is built.
   */
  public boolean tabbedLog=false;
  /**
   * Non-null while the log has its own window. Moving the log into a tab is refused while this is
   * set.
   */
  private Shell shellLog=null;
  private Shell shellVis=null;
  private Shell shellTopology=null;
  
  public CTabFolder dataTabFolder=null;
  public CTabItem logTabItem=null;
  public Table statisticsTable=null;
  private Composite logComposite=null;
  
  /**
   * Holds the last search tool created here. The Search entry decides whether to open one from the
   * static DeviceSearchTool.dst, not from this field.
   */
  public DeviceSearchTool dst=null;
  /**
   * Non-null once the VLAN viewer has been opened from the Tools menu. Later clicks do nothing
   * while it stays set.
   */
  public VlanManagerViewer vmv=null;

  /**
   * May be null. The View menu checks it before touching the unallocated-elements tool item.
   */
  public TopologyManager tm=null;
  
          
          //Builds the application menu bar and wires its items to their actions
          private void createMenuBar(final Menu menuBar) {
              
                                                     /**
                                                     * MENU SETUP | FILE MENU
                                                     *
                                                     */
                  //File menu header
                            
                  MenuItem fileMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                  // Each header adds one top-level menu in the order of these blocks, so moving a
                  // block reorders the bar. Enabled states set here are fixed at build time unless
                  // a menuShown listener below sets them again.
                  fileMenuHeader.setText(glanw.al.bundle.getString("main.menu.file"));
                
                    //File menu
                    Menu fileMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                    fileMenuHeader.setMenu(fileMenu);
                    
                        //Export application
                        MenuItem fileItem=new MenuItem(fileMenu,SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.expApp"));
                        // Enabled in client mode; in local mode only if an admin was logged in
                        // when the menu was built. Nothing re-checks this later.
                        fileItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                            
                            // SWT filter syntax. Only *.nmpcfg files are listed, but the user can
                            // still type any name.
                            String[] filterExtensions = {"*.nmpcfg"};
                            final FileDialog fd=new FileDialog(sShell,SWT.SAVE);
                            
                            fd.setText(glanw.al.bundle.getString("main.menu.file.expApp"));
                            // Proposed name without extension. The worker thread adds ".nmpcfg"
                            // when it is missing.
                            fd.setFileName("nmp_config");
                            fd.setFilterExtensions(filterExtensions);
                            // open() blocks until the dialog closes. After a cancel, getFileName()
                            // returns an empty string, which the checks below catch.
                            fd.open();
                            final String fileName=fd.getFileName();
                            
                            final String path=fd.getFilterPath();
                            
                            // Both the name and the folder must be non-empty; otherwise the click
                            // ends here with no event and no message.
                            if((fileName!=null)&&(!fileName.equals(""))) {
                              if((path!=null)&&(!path.equals(""))) {
                                // The export runs off the UI thread so the window stays
                                // responsive. Its result is reported only through EventManager:
                                // level 1 with file and folder on success, level 2 on failure.
                                new Thread(new Runnable() {
                                  public void run() {
                                    
                                    boolean test=false;
                                    
                                    // The extension is added only when ".nmpcfg" appears nowhere
                                    // in the name. "nmp_config" becomes "nmp_config.nmpcfg",
                                    // "a.nmpcfg" stays as it is, and "a.nmpcfg.bak" is also kept
                                    // unchanged because indexOf finds the text in the middle.
                                    if(fileName.indexOf(".nmpcfg")==-1)
                                      test=glanw.al.exportCfgFile(path,fileName+".nmpcfg");
                                    else
                                      test=glanw.al.exportCfgFile(path,fileName);
                                    
                                    if(test)
                                      EventManager.getEventManager().systemEvent(1,glanw.al.bundle.getString("msg.1")+" ["+fileName+"] "+glanw.al.bundle.getString("msg.2")+" "+path);
                                    else
                                      EventManager.getEventManager().systemEvent(2,glanw.al.bundle.getString("msg.4"));
                                    
                                  }
                                }).start();
                              }
                            }
                          }
                        });
                        
                        //Export devices
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.expDev"));
                        
                        if (appImages.get("export_small") != null) {
                              fileItem.setImage(appImages.get("export_small"));
                        }
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              glanw.exportDeviceList(sShell, null);
                          }
                        });                        
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                                        
                        //Import application
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impApp"));
                        // Same rule as the export entry: always enabled in client mode, otherwise
                        // only when an admin was logged in at build time.
                        fileItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                        
                            String[] filterExtensions = {"*.nmpcfg"};
                            // Unlike export, no default name is set; the user picks an existing
                            // file.
                            final FileDialog fd=new FileDialog(sShell,SWT.OPEN);
                            
                            fd.setText(glanw.al.bundle.getString("main.menu.file.impApp"));
                            fd.setFilterExtensions(filterExtensions);
                            fd.open();
                            final String fileName=fd.getFileName();
                            
                            final String path=fd.getFilterPath();
                            
                            // Unlike export, the worker thread is started whatever the dialog
                            // returned, and the name is checked inside the thread.
                            new Thread(new Runnable() {
                              public void run() {
                                
                                boolean test=false;
                                
                                if(!fileName.equals(null)&&(!fileName.equals(""))) {
                                  
                                  // The chosen name is passed as picked. No extension is added on
                                  // import.
                                  test=glanw.al.importCfgFile(path,fileName);
                                  
                                }
                                
                                if(test) {
                                  
                                  EventManager.getEventManager().systemEvent(1,glanw.al.bundle.getString("msg.1")+" ["+fileName+"] "+glanw.al.bundle.getString("msg.3"));
                                  MsgBox.displayBox(sShell,SWT.ICON_INFORMATION,"EXAMPLECO NMP",glanw.al.bundle.getString("info.txt833"));
                                  
                                }
                                else
                                  EventManager.getEventManager().systemEvent(2,glanw.al.bundle.getString("msg.5"));
                                
                              }
                            }).start();
                          }
                        });
        
                        //Import devices
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impDev"));
                        
                        if (appImages.get("load_small") != null) {
                              fileItem.setImage(appImages.get("load_small"));
                        }
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Plain device import. The manual entry below calls the same method
                              // with the flag set to true.
                              glanw.importDeviceList(sShell, false);
                          }
                        });                        
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                        
                        //Import devices - Manual
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impDevMan"));
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Same call as the plain import above, with the second argument true
                              // instead of false.
                              glanw.importDeviceList(sShell, true);
                          }
                        });

                        //Separator, only in NMP client mode
                        if(glanw.al.nmpClientMode){
                          //Separator
                          fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                          //Settings/change user
                          fileItem = new MenuItem(fileMenu, SWT.PUSH);
                          fileItem.setText(glanw.al.bundle.getString("info.txt1212"));
                          fileItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                ChangeNmpClientUser.changeUser(sShell);
                            }
                          });
                        }
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                        
                        //Exit
                        fileItem=new MenuItem(fileMenu,SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.exit"));
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                            sShell.close();
                          }
                        });


                                                     /**
                                                     * MENU SETUP | EDIT MENU
                                                     *
                                                     */
                  
                  //Edit menu header
                            
                  MenuItem editMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                  editMenuHeader.setText(glanw.al.bundle.getString("main.menu.edit"));
                
                    //Edit menu
                    Menu editMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                    editMenuHeader.setMenu(editMenu);
                    
                        //Edit description
                        final MenuItem editDescItem=new MenuItem(editMenu,SWT.PUSH);
                        // The "[F2]" part is label text only; no accelerator is set on this item.
                        // menuShown replaces the whole text with a device or group wording.
                        editDescItem.setText(glanw.al.bundle.getString("popup.grp.txt2")+"\t [F2]");
                        editDescItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {

                            // Permission rule shared by several Edit and Insert actions. In client
                            // mode the user needs device list edit rights and the list must be
                            // unlocked. In local mode an admin must be logged in. It is evaluated
                            // at click time, so it follows login and lock changes.
                            boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():glanw.al.getAdminLoggedStatus();
                            if(doIt) {
                                
                                TreeItem ti[]=null;
                                
                                // The statistics table and the device tree show the same nodes.
                                // Each table row carries its DevicesLogicTree.TreeNode under
                                // "node", and its tree item is used, so both views feed the same
                                // TreeItem logic below.
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        
                                        ti=new TreeItem[tmpTablItems.length];
                                        
                                        for(int i=0;i<tmpTablItems.length;i++) {
                                            // A null or disposed row leaves a null slot in ti.
                                            // Later code only looks at ti[0] and checks it for
                                            // null.
                                            if(tmpTablItems[i]!=null && !tmpTablItems[i].isDisposed()) {
                                                // Each live row must carry a
                                                // DevicesLogicTree.TreeNode under "node". Any other
                                                // type gives a ClassCastException, and null a
                                                // NullPointerException.
                                                ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                                
                                            }
                                        }
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // Only a single selection is edited. A device opens the name
                                // window, a non-device node gets an inline description edit in the
                                // tree, and two or more items do nothing.
                                if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                        ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    // A device node without a DeviceObject is skipped silently.
                                    if(((DevicesLogicTree.TreeNode)ti[0].getData("node")).getDeviceObject()!=null) {
                                        
                                            DeviceObject devOb=((DevicesLogicTree.TreeNode)ti[0].getData("node")).getDeviceObject();
                                            GuiActions.getGuiActionsInstance().displayDeviceNameWindow(sShell,devOb);
                                    }
                                } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                        !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    
                                    DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(ti[0]);
                                    
                                }
                                
                            } else {
                                // The warning text is chosen only by device list edit rights. A
                                // user who holds them but was refused (locked list, or no admin
                                // login in local mode) gets info.txt1149; everyone else gets
                                // info.txt1148.
                                String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                            }
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Copy
                        final MenuItem copyMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        copyMenuItem.setText(glanw.al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
                        copyMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Copy builds a synthetic Ctrl+C key event and sends it to whichever
                              // view has focus. The key listener of that control does the work, so
                              // the menu and the keyboard share one path. SWT reports letter keys
                              // as lowercase characters, hence 'c'.
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='c';
                              if(statisticsTable.isFocusControl())
                                  statisticsTable.notifyListeners(SWT.KeyDown, ev);
                                  else
                                DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Cut
                        final MenuItem cutMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        cutMenuItem.setText(glanw.al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
                        cutMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='x';
                              // Cut always goes to the tree, even when the table has focus.
                              // menuShown disables Cut and Paste while the table is focused.
                              DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Paste
                        final MenuItem pasteMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        pasteMenuItem.setText(glanw.al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
                        pasteMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='v';
                              // Like Cut, Paste is sent only to the tree. The tree's key listener
                              // decides where the items land.
                              DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Delete
                        final MenuItem deleteMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        deleteMenuItem.setText(glanw.al.bundle.getString("main.menu.del")+"\t [DEL]");
                        deleteMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {

                            // Same permission rule as Edit description, checked again at click
                            // time.
                            boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():glanw.al.getAdminLoggedStatus();
                            if(doIt) {
                                              
                                TreeItem[] ti=null;
                                
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        ti=new TreeItem[tmpTablItems.length];
                                        for(int i=0;i<tmpTablItems.length;i++)
                                            ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // One or more items are enough to delete; a multiple selection is
                                // passed on as a whole.
                                if (ti!=null && ti.length>=1) {
                                    
                                        // The question has three answers. YES deletes the
                                        // selection. YES_TO_ALL does the same with the second
                                        // argument true, matching the
                                        // deleteDevices.deleteAllCopies text added to the
                                        // question. Any other answer leaves the list untouched.
                                        int response=MsgBox.displayYesToAllQuestionBox(sShell,"",glanw.al.bundle.getString("info.txt253")+"\n"+glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));
                                        
                                        if((response==MsgBox.YES)||(response==MsgBox.YES_TO_ALL)) {
                                            DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(ti, response==MsgBox.YES_TO_ALL, true);
                                        }
                                        
                                }
                            } else {
                                String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                            }
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Detect duplicated devices
                        MenuItem detectDuplicatedDevicesMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        detectDuplicatedDevicesMenuItem.setText(glanw.al.bundle.getString("menu.edit.detectDuplicatedDevices"));
                        detectDuplicatedDevicesMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              
                              // A new detector is created on each click; nothing from an earlier
                              // run is kept here.
                              new DuplicatedDeviceEntriesDetector().openTool(sShell);
                              
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Clear device list
                        MenuItem clearListMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        clearListMenuItem.setText(glanw.al.bundle.getString("info.txt940"));
                        clearListMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              DevicesGuiTree.getDevicesTreeInstance().clearGuiTree();
                          }
                        });
                        
                        //Lock/unlock device list
                        final MenuItem[] lockUnlockMenItem=new MenuItem[1];
                        
                        //Sync with remote
                        final MenuItem[] syncRemoteDevList=new MenuItem[1];
                        
                        //Separator, only in NMP client mode
                        if(glanw.al.nmpClientMode){
                            //Separator
                            new MenuItem(editMenu, SWT.SEPARATOR);
                            //Lock/unlock device list
                            lockUnlockMenItem[0]=new MenuItem(editMenu,SWT.PUSH);
                            // These items exist only in client mode. The one-element arrays above
                            // let the final listener code reach them and stay null in local mode,
                            // which is why menuShown checks them for null. The text set here is
                            // only a start value; menuShown sets it from the actual lock state
                            // each time the menu opens.
                            lockUnlockMenItem[0].setText(glanw.al.bundle.getString("nmpClient.unlockDevList"));
                            lockUnlockMenItem[0].addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  DevicesGuiTree.getDevicesTreeInstance().toggleDeviceListLock(false);
                              }
                            });
                            // Rights are read again in menuShown, so this only covers the time
                            // before the menu is first opened.
                            lockUnlockMenItem[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                            
                            //Separator
                            new MenuItem(editMenu, SWT.SEPARATOR);
                            //Sync with remote - READ
                            fileItem=new MenuItem(editMenu,SWT.PUSH);
                            fileItem.setText(glanw.al.bundle.getString("nmpClient.devListSyncCommand_1"));
                            fileItem.addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  // The two sync entries differ in the first constructor flag
                                  // (true here) and the last open argument (false here). The write
                                  // entry below uses the opposite values.
                                  new ClientDeviceListOperations(true, false).openDeviceListSyncInterface(sShell, false, true, false);
                              }
                            });
                            //Sync with remote - WRITE
                            syncRemoteDevList[0]=new MenuItem(editMenu,SWT.PUSH);
                            syncRemoteDevList[0].setText(glanw.al.bundle.getString("nmpClient.devListSyncCommand_2"));
                            syncRemoteDevList[0].addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  // Only the write direction is gated by edit rights, here and in
                                  // menuShown. The read entry above stays enabled.
                                  new ClientDeviceListOperations(false, false).openDeviceListSyncInterface(sShell, false, true, true);
                              }
                            });
                            syncRemoteDevList[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                        }
                        
                        //Adding menu listeners
                        
                        editMenu.addMenuListener(new MenuAdapter() {
                            
                            // Recomputes labels and enabled states every time the Edit menu opens,
                            // from current focus and selection. Click handlers above still check
                            // permissions on their own.
                            @Override
                            public void menuShown(MenuEvent e) {
                                TreeItem ti[]=null;
                                
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        
                                        ti=new TreeItem[tmpTablItems.length];
                                        
                                        for(int i=0;i<tmpTablItems.length;i++) {
                                            // Same table-to-tree mapping as in the handlers, but
                                            // every row is looked up without a null or disposed
                                            // check.
                                            ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                        }
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // Labels change only for a single top-level node, where
                                // "parentDeviceNode" is absent. A device gets the info.txt708
                                // wording, anything else the group wording. Any other selection
                                // keeps the text from the last time the menu was shown.
                                if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null &&
                                        ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    editDescItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt708")+"\t [F2]");
                                    deleteMenuItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del")+"\t [DEL]");
                                } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null &&
                                        !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    editDescItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.grp.txt2")+"\t [F2]");
                                    deleteMenuItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del")+"\t [DEL]");
                                }
                                
                                if(ti!=null && ti.length!=0) {
                                    if(ti.length==1) {
                                        // For one item, every action needs a "node" entry and no
                                        // "parentDeviceNode". Items below a device therefore get
                                        // no edit, copy, cut, paste or delete from this menu.
                                        editDescItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                        copyMenuItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                        // Cut and Paste are also off while the table has focus,
                                        // because their handlers only send keys to the tree.
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null):false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null):false);
                                        deleteMenuItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                    } else if(ti.length>1) {
                                        // With several items, Copy and Delete stay available, Edit
                                        // description is off, and Cut/Paste depend only on focus.
                                        editDescItem.setEnabled(false);
                                        copyMenuItem.setEnabled(true);
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        deleteMenuItem.setEnabled(true);
                                    } else {
                                        editDescItem.setEnabled(false);
                                        deleteMenuItem.setEnabled(false);
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                    }
                                } else {
                                    // With nothing selected, only Paste can be enabled, and only
                                    // when the tree (not the table) has focus.
                                    editDescItem.setEnabled(false);
                                    copyMenuItem.setEnabled(false);
                                    cutMenuItem.setEnabled(false);
                                    pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                    deleteMenuItem.setEnabled(false);
                                }
                                
                                if(glanw.al.nmpClientMode) {
                                    
                                    if(lockUnlockMenItem[0]!=null) {
                                        // The label names the action the toggle will perform: a
                                        // locked list offers "unlock", an unlocked one offers
                                        // "lock".
                                        lockUnlockMenItem[0].setText(DevicesList.getDevicesListInstance().isDeviceListLocked()?
                                                glanw.al.bundle.getString("nmpClient.unlockDevList"):
                                                glanw.al.bundle.getString("nmpClient.lockDevList"));
                                        // Lock toggling and remote write follow the current device
                                        // list edit rights, re-read on every opening.
                                        lockUnlockMenItem[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                                    }
                                    
                                    if(syncRemoteDevList[0]!=null) {
                                        syncRemoteDevList[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                                    }
                                    
                                }
                                
                            }
                        });
                        
                        
                                                     /**
                                                     * MENU SETUP | DATA POLLING MENU
                                                     *
                                                     */
                        
                    //Data polling menu header
                          
                    MenuItem dataPollMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                    dataPollMenuHeader.setText(glanw.al.bundle.getString("main.menu.dataPolling"));
              
                      //Data polling menu
                      Menu dataPollMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                      dataPollMenuHeader.setMenu(dataPollMenu);
                      
                          //Selected only
                          final MenuItem pollSelectedMenuItem=new MenuItem(dataPollMenu,SWT.PUSH);
                          pollSelectedMenuItem.setText(glanw.al.bundle.getString("poll.sel")+"\t [F5]");
                          pollSelectedMenuItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                
                                ArrayList<DevicesLogicTree.TreeNode> treeNodes=null;
                                
                                // From the table, every selected row is polled. From the tree,
                                // getSelectedNodes decides which nodes are included.
                                if (statisticsTable.isFocusControl()) {
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        treeNodes=new ArrayList<DevicesLogicTree.TreeNode>();
                                        for(int i=0;i<tmpTablItems.length;i++)
                                            treeNodes.add((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node"));
                                    }
                                } else {
                                    treeNodes=DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true,true);
                                }
                                
                                // treeNodes stays null when the table has focus with nothing
                                // selected, and polling is then skipped.
                                if(treeNodes!=null)
                                    GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
                            }
                          });
                          
                          //Entire device list
                          MenuItem pollAllMenuItem=new MenuItem(dataPollMenu,SWT.PUSH);
                          pollAllMenuItem.setText(glanw.al.bundle.getString("poll.all"));
                          
                          if (appImages.get("poll_all_small") != null) {
                              pollAllMenuItem.setImage(appImages.get("poll_all_small"));
                          }
                          
                          pollAllMenuItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                
                                // Polls the whole list by passing its root nodes.
                                GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
                                
                            }
                          });
                          
                          dataPollMenu.addMenuListener(new MenuAdapter() {
                              
                              public void menuShown(MenuEvent e) {
                                  
                                  TreeItem ti[]=null;
                                  if (statisticsTable.isFocusControl()) {
                                      TableItem tmpTablItems[]=statisticsTable.getSelection();
                                      if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                          ti=new TreeItem[tmpTablItems.length];
                                          for(int i=0;i<tmpTablItems.length;i++)
                                              ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                      }
                                  } else {
                                      ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                  }
                                  
                                  // This item is enabled only for exactly one live item that has
                                  // either "node" or "parentDeviceNode", even though the handler
                                  // itself accepts several table rows. The icon is swapped with
                                  // the state, and each swap is skipped if its image is missing.
                                  if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ((ti[0].getData("node")!=null) || (ti[0].getData("parentDeviceNode")!=null))) {
                                      pollSelectedMenuItem.setEnabled(true);
                                      if(appImages.get("poll_selected_small")!=null) {
                                        pollSelectedMenuItem.setImage(appImages.get("poll_selected_small"));
                                      }
                                  } else {
                                      pollSelectedMenuItem.setEnabled(false);
                                      if(appImages.get("poll_selected_small_dis")!=null) {
                                        pollSelectedMenuItem.setImage(appImages.get("poll_selected_small_dis"));
                                      }
                                  }
                              }
                          });

                                                     /**
                                                     * MENU SETUP | INSERT MENU
                                                     *
                                                     */
                          
                          //Insert menu header
                                    
                          MenuItem insertMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                          insertMenuHeader.setText(glanw.al.bundle.getString("main.menu.insert"));
                        
                            //Insert menu
                            Menu insertMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                            insertMenuHeader.setMenu(insertMenu);
                            
                                //Add new device
                                final MenuItem addNewDevMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                addNewDevMenuItem.setText(glanw.al.bundle.getString("main.menu.add.addNew"));
                                
                                if (appImages.get("add_device_small") != null) {
                                      addNewDevMenuItem.setImage(appImages.get("add_device_small"));
                                }
                                
                                addNewDevMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                        GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(sShell);
                                  }
                                });
                                
                                //Add group
                                final MenuItem addNewGrpMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                addNewGrpMenuItem.setText(glanw.al.bundle.getString("popup.grp.txt3"));
                                
                                if (appImages.get("add_group_small") != null) {
                                      addNewGrpMenuItem.setImage(appImages.get("add_group_small"));
                                }
                                
                                addNewGrpMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                      // The new group is created with a fixed name and then put
                                      // straight into description editing, so the user can rename
                                      // it at once.
                                      DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(DevicesGuiTree.getDevicesTreeInstance().addTreeGroup("new group"));
                                  }
                                });
                                
                            //Separator
                            new MenuItem(insertMenu, SWT.SEPARATOR);
                            
                                //Discover devices
                                final MenuItem[] devDiscMenuItem=new MenuItem[1];
                                
                                // Built unconditionally, so the null check in menuShown never
                                // fails for this item.
                                devDiscMenuItem[0]=new MenuItem(insertMenu,SWT.PUSH);
                                devDiscMenuItem[0].setText(glanw.al.bundle.getString("info.txt810"));
                                
                                if (appImages.get("discovery_small") != null) {
                                      devDiscMenuItem[0].setImage(appImages.get("discovery_small"));
                                }
                                
                                devDiscMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    // The three discovery entries differ only in the five flags:
                                    // this one sets the first three, SNMP sets the fourth,
                                    // MSP-1000 sets the fifth.
                                    DeviceDiscovery.getInstance().discover(true,true,true, false, false);
                                  }
                                });
                                
                                //Discover devices SNMP
                                final MenuItem snmpDiscMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                snmpDiscMenuItem.setText(glanw.al.bundle.getString("main.menu.devS.snmpDis")+" (SNMP v1/v2c)");
                                
                                if (appImages.get("discovery_small") != null) {
                                      snmpDiscMenuItem.setImage(appImages.get("discovery_small"));
                                }
                                
                                snmpDiscMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                      DeviceDiscovery.getInstance().discover(false,false,false,true, false);
                                  }
                                });
                                
                                //MSP-1000 discovery
                                final MenuItem msp1000DiscoveryMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                msp1000DiscoveryMenuItem.setText(glanw.al.bundle.getString("msp1000Platform.ipDiscovery"));
                                
                                if (appImages.get("discovery_small") != null) {
                                    msp1000DiscoveryMenuItem.setImage(appImages.get("discovery_small"));
                                }
                                
                                msp1000DiscoveryMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    DeviceDiscovery.getInstance().discover(false,false,false,false,true);
                                  }
                                });
                                
                            //Separator
                            new MenuItem(insertMenu, SWT.SEPARATOR);
                            
                                //Scan
                                final MenuItem scanIpMenUItem=new MenuItem(insertMenu,SWT.PUSH);
                                scanIpMenUItem.setText(glanw.al.bundle.getString("main.menu.devS.scan"));
                                
                                scanIpMenUItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    IpRangeScanner.getIpRangeScanner().networkScannerWindow(sShell);
                                  }
                                });
                            
                                //Adding listeners
                                
                                insertMenu.addMenuListener(new MenuAdapter() {
                                    
                                    public void menuShown(MenuEvent e) {
                                        
                                        // Unlike Edit, local mode needs no admin login here; all
                                        // Insert entries are enabled. In client mode they need
                                        // device list edit rights and an unlocked list.
                                        boolean enableItems=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true;

                                        addNewDevMenuItem.setEnabled(enableItems);
                                        addNewGrpMenuItem.setEnabled(enableItems);
                                        msp1000DiscoveryMenuItem.setEnabled(enableItems);
                                        snmpDiscMenuItem.setEnabled(enableItems);
                                        if(devDiscMenuItem[0]!=null)
                                            devDiscMenuItem[0].setEnabled(enableItems);
                                        scanIpMenUItem.setEnabled(enableItems);
                                    }
                                });
                                
                                                     /**
                                                     * MENU SETUP | DEVICE CONFIGURATION MENU
                                                     *
                                                     */

                                //Device configuration menu header
                                          
                                MenuItem configureMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                configureMenuHeader.setText(glanw.al.bundle.getString("main.menu.devConfig"));
                                
                                //Device configuration menu
                                Menu configureMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                configureMenuHeader.setMenu(configureMenu);
                                
                                    //All devices
                                    MenuItem globalDevConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    globalDevConfMenuItem.setText(glanw.al.bundle.getString("main.menu.allDev"));
                                    
                                    //Global devices menu
                                    Menu globalDevConfMenuSubmenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                    globalDevConfMenuItem.setMenu(globalDevConfMenuSubmenu);
                                    
                                        //All devices - Communication settings
                                        final MenuItem commSettMenuItem=new MenuItem(globalDevConfMenuSubmenu,SWT.PUSH);
                                        commSettMenuItem.setText(glanw.al.bundle.getString("main.menu.allDev.comm"));
                                        commSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(sShell, null);
                                          }
                                        });
                                        
                                    //Current device
                                    final MenuItem currentDevConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    currentDevConfMenuItem.setText(glanw.al.bundle.getString("main.menu.currentDev"));
                                        
                                    //Current group
                                    final MenuItem currentGrpConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    currentGrpConfMenuItem.setText(glanw.al.bundle.getString("main.menu.currentGrp"));
                                    
                                    //Adding menu listeners
                                    
                                    configureMenu.addMenuListener(new MenuAdapter() {
                                        
                                        public void menuShown(MenuEvent e) {
                                            TreeItem ti[]=null;
                                            // Communication settings use the Insert rule: always
                                            // in local mode, in client mode only with edit rights
                                            // and an unlocked list.
                                            commSettMenuItem.setEnabled(glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true);
                                            
                                            //Submenus are rebuilt for the current selection
                                            if(currentDevConfMenuItem.getMenu()!=null) currentDevConfMenuItem.getMenu().dispose();
                                            currentDevConfMenuItem.setMenu(null);
                                            if(currentGrpConfMenuItem.getMenu()!=null) currentGrpConfMenuItem.getMenu().dispose();
                                            currentGrpConfMenuItem.setMenu(null);
                                            
                                            // Same table-to-tree mapping as in the Edit menu
                                            // listener.
                                            if (statisticsTable.isFocusControl()) {
                                                
                                                TableItem tmpTablItems[]=statisticsTable.getSelection();
                                                
                                                if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                                    ti=new TreeItem[tmpTablItems.length];
                                                    for(int i=0;i<tmpTablItems.length;i++) {
                                                        ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                                    }
                                                }
                                            } else {
                                                ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                            }
                                            
                                            if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                                    ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                                
                                                // A single device gets a DROP_DOWN submenu built for
                                                // its node under "Current device". The group entry
                                                // is disabled and keeps no submenu.
                                                currentDevConfMenuItem.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false,true,SWT.DROP_DOWN,((DevicesLogicTree.TreeNode)ti[0].getData("node")),null));
                                                currentDevConfMenuItem.setEnabled(true);
                                                currentGrpConfMenuItem.setEnabled(false);
                                                
                                            } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                                    !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                                
                                                // A single non-device node gets the submenu under
                                                // "Current group" instead, and the device entry is
                                                // disabled.
                                                currentGrpConfMenuItem.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false,true,SWT.DROP_DOWN,((DevicesLogicTree.TreeNode)ti[0].getData("node")),null));
                                                currentDevConfMenuItem.setEnabled(false);
                                                currentGrpConfMenuItem.setEnabled(true);
                                                
                                            } else {
                                                
                                                // With no selection or several items, both entries
                                                // are disabled and, after the dispose above, have no
                                                // submenu.
                                                currentDevConfMenuItem.setEnabled(false);
                                                currentGrpConfMenuItem.setEnabled(false);
                                            }
                                        }
                                    });

                                                     /**
                                                     * MENU SETUP | VIEW MENU
                                                     *
                                                     */

                                      //View menu header
                                                
                                      MenuItem viewMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                      viewMenuHeader.setText(glanw.al.bundle.getString("main.menu.view"));
                                    
                                        //View menu
                                        Menu viewMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                        viewMenuHeader.setMenu(viewMenu);
                                        
                                            //Unpin variable info
                                            MenuItem unpinVisMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                            unpinVisMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upVis"));
                                            unpinVisMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                // Toggle: with no window the part is unpinned and
                                                // "position" is stored under mainWinVisLoc;
                                                // otherwise the window is closed and "together" is
                                                // stored. The Topology and Log entries below follow
                                                // the same pattern with their own keys.
                                                if(shellVis==null){
                                                  createUnpinnedVisualInfoWindow();
                                                  glanw.al.getApplicationConfigData().put("mainWinVisLoc","position");
                                                }
                                                else {
                                                  // A shell that is already disposed but still
                                                  // referenced is only cleared here, so this click
                                                  // records "together" without reopening anything.
                                                  if(shellVis!=null&&!shellVis.isDisposed())
                                                    shellVis.close();
                                                  else
                                                    shellVis=null;
                                                  
                                                  glanw.al.getApplicationConfigData().put("mainWinVisLoc","together");
                                                }
                                              }
                                            });
                                            // Standard variant: the item is still created, but
                                            // disabled and marked with the "pro" image when that
                                            // image exists. Several Tools entries below use the
                                            // same pattern.
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              unpinVisMenuItem.setEnabled(false);
                                              if(appImages.get("pro")!=null)
                                                  unpinVisMenuItem.setImage(appImages.get("pro"));
                                            }
                                            
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              
                                                //Unpin topology
                                                MenuItem unpinTopologyMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                                unpinTopologyMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upTopology"));
                                                unpinTopologyMenuItem.addSelectionListener(new SelectionAdapter() {
                                                  public void widgetSelected(SelectionEvent e) {
                                                    
                                                    if(shellTopology==null){
                                                        createUnpinnedTopologyWindow();
                                                        glanw.al.getApplicationConfigData().put("mainWinTopologyLoc","position");
                                                    }
                                                    else {
                                                      if(shellTopology!=null&&!shellTopology.isDisposed())
                                                        shellTopology.close();
                                                      else
                                                        shellTopology=null;
                                                      
                                                      glanw.al.getApplicationConfigData().put("mainWinTopologyLoc","together");
                                                    }
                                                  }
                                                });
                                            }
                                          
                                            //Unpin log
                                            MenuItem unpinLogMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                            unpinLogMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upLog"));
                                            unpinLogMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                if(shellLog==null){
                                                  createUnpinnedLogWindow();
                                                  glanw.al.getApplicationConfigData().put("mainWinTxtLoc","position");
                                                }
                                                else {
                                                  if(shellLog!=null&&!shellLog.isDisposed())
                                                    shellLog.close();
                                                  else
                                                    shellLog=null;
                                                  
                                                  glanw.al.getApplicationConfigData().put("mainWinTxtLoc","together");
                                                }
                                              }
                                            });
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              unpinLogMenuItem.setEnabled(false);
                                              if(appImages.get("pro")!=null)
                                                  unpinLogMenuItem.setImage(appImages.get("pro"));
                                            }
                                            
                                            //Move log to tab
                                            final MenuItem logToTab=new MenuItem(viewMenu,SWT.PUSH);
                                            logToTab.setText(tabbedLog?glanw.al.bundle.getString("info.txt1015"):glanw.al.bundle.getString("info.txt1014"));
                                            logToTab.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                // The log can be moved to a tab only while it is not
                                                // in its own window; otherwise a message box
                                                // explains this.
                                                if(shellLog==null) {
                                                  
                                                    // logTabItem null means the log is in the sash, so
                                                    // this branch moves it into a new tab.
                                                    if(logTabItem==null) {
                                                      logTabItem=new CTabItem(dataTabFolder,SWT.NONE);
                                                      logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
                                                      // Weights are saved only when the sash reports
                                                      // exactly two, so they can later be given back to
                                                      // setWeights unchanged. Otherwise the earlier values
                                                      // are kept, 80/20 at first.
                                                      if(dataSashForm.getWeights().length==2) {
                                                          sashLogPrcA=dataSashForm.getWeights()[0];
                                                          sashLogPrcB=dataSashForm.getWeights()[1];
                                                      }
                                                      // The sash shows only the tab folder while the log
                                                      // is tabbed.
                                                      dataSashForm.setMaximizedControl(dataTabFolder);
                                                      // The log composite must be reparented into the
                                                      // folder before setControl, because CTabItem accepts
                                                      // only a control whose parent is its own folder.
                                                      // Reparenting needs platform support
                                                      // (Control.isReparentable).
                                                      logComposite.setParent(dataTabFolder);
                                                      logTabItem.setControl(logComposite);
                                                      
                                                      dataSashForm.layout();
                                                      
                                                      tabbedLog=true;
                                                      logToTab.setText(glanw.al.bundle.getString("info.txt1015"));
                                                    } else {
                                                      
                                                      // Selects the first tab before the log leaves the
                                                      // folder. The folder hides controls of tabs that are
                                                      // not selected, which is why the composite is made
                                                      // visible again below.
                                                      dataTabFolder.setSelection(0);
                                                      
                                                        // The order matters: back into the sash and visible,
                                                        // then the sash is unmaximized, then the saved
                                                        // weights are applied. setWeights must get exactly
                                                        // one value per sash child, two here, or SWT throws
                                                        // IllegalArgumentException.
                                                        logComposite.setParent(dataSashForm);
                                                        logComposite.setVisible(true);
                                                        dataSashForm.setMaximizedControl(null);
                                                        dataSashForm.setWeights(new int[]{sashLogPrcA,sashLogPrcB});
                                                      
                                                      dataSashForm.layout();
                                                      
                                                      // The tab item is disposed only after its composite
                                                      // has left the folder. Clearing the field and the
                                                      // flag makes the next click take the "move into tab"
                                                      // branch again.
                                                      logTabItem.dispose();
                                                      logTabItem=null;
                                                      tabbedLog=false;
                                                      logToTab.setText(glanw.al.bundle.getString("info.txt1014"));
                                                    }
                                                } else{
                                                  MessageBox mb=new MessageBox(sShell,SWT.ICON_INFORMATION);
                                                  mb.setText("NMP");
                                                  mb.setMessage(glanw.al.bundle.getString("info.txt1013"));
                                                  mb.open();
                                                }
                                              }
                                            });
                                            // Professional variant only: this entry forwards to
                                            // the topology manager's own tool item.
                                            if(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
                                                new MenuItem(viewMenu, SWT.SEPARATOR);
                                                
                                                final MenuItem unallocatedToplogyElements=new MenuItem(viewMenu,SWT.PUSH);
                                                unallocatedToplogyElements.setText(glanw.al.bundle.getString("info.txt1029"));
                                                unallocatedToplogyElements.addSelectionListener(new SelectionAdapter() {
                                                  public void widgetSelected(SelectionEvent e) {
                                                    
                                                    // Same guard as in the View menu listener. The tool
                                                    // item must exist, be enabled and sit in a visible
                                                    // bar. It is then selected and sent a Selection
                                                    // event; SWT builds an empty Event when null is
                                                    // passed.
                                                    if(tm!=null && tm.unallocatedElementsToolItem!=null && !tm.unallocatedElementsToolItem.isDisposed() && tm.unallocatedElementsToolItem.isEnabled() && tm.unallocatedElementsToolItem.getParent().isVisible()) {
                                                        tm.unallocatedElementsToolItem.setSelection(true);
                                                        tm.unallocatedElementsToolItem.notifyListeners(SWT.Selection, null);
                                                    }
                                                    
                                                  }
                                                });
                                                
                                                viewMenu.addMenuListener(new MenuAdapter() {
                                                    
                                                    public void menuShown(MenuEvent e) {
                                                        // Re-evaluated on each opening, because the topology
                                                        // manager and its tool bar can appear or change
                                                        // after the menu was built.
                                                        unallocatedToplogyElements.setEnabled(tm!=null && tm.unallocatedElementsToolItem!=null && !tm.unallocatedElementsToolItem.isDisposed() && tm.unallocatedElementsToolItem.isEnabled() && tm.unallocatedElementsToolItem.getParent().isVisible());
                                                    }
                                                });
                                                
                                            }

                                          
                                                     /**
                                                     * MENU SETUP | TOOLS MENU
                                                     *
                                                     */
                                                    
                                  //Tools menu header
                                            
                                  MenuItem toolsMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                  toolsMenuHeader.setText(glanw.al.bundle.getString("main.menu.tools"));
                                
                                    //Tools menu
                                    Menu toolsMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                    toolsMenuHeader.setMenu(toolsMenu);
                                    
                                        //Report generator
                                        final MenuItem reportMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        reportMenuItem.setText(glanw.al.bundle.getString("main.menu.tools.inventory"));
                                        reportMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                            
                                              // Inventory report window; parented to the main
                                              // shell like the other tools.
                                              glanw.displayStockTakingListWindow(sShell);
                                              
                                          }
                                        });
                                        
                                        if (appImages.get("inventory_small") != null) {
                                            reportMenuItem.setImage(appImages.get("inventory_small"));
                                        }
                                        // Runs after the icon was set, so in the standard variant
                                        // the "pro" image replaces the inventory icon and the item
                                        // is disabled.
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                          reportMenuItem.setEnabled(false);
                                          if(appImages.get("pro")!=null)
                                              reportMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Scheduler viewer
                                        MenuItem scheduleViewerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        scheduleViewerMenuItem.setText(glanw.al.bundle.getString("info.txt734"));
                                        
                                        if (appImages.get("scheduler_small") != null) {
                                            scheduleViewerMenuItem.setImage(appImages.get("scheduler_small"));
                                        }
                                        
                                        scheduleViewerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new SchedulerGui(sShell);
                                          }
                                        });                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                          scheduleViewerMenuItem.setEnabled(false);
                                          if(appImages.get("pro")!=null)
                                              scheduleViewerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Switch password changer
                                        MenuItem switchPassChangerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchPassChangerMenuItem.setText(glanw.al.bundle.getString("info.txt725"));
                                        switchPassChangerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new Window(sShell, null);
                                          }
                                        });
                                        // Order matters: the rights-based state is set first, and
                                        // the standard-variant block below can only switch it off.
                                        switchPassChangerMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            // Standard variant always wins over the login state
                                            // set just above.
                                            switchPassChangerMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                              switchPassChangerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Search tool
                                        MenuItem searchToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        searchToolMenuItem.setText(glanw.al.bundle.getString("info.txt706"));
                                        
                                        if (appImages.get("search_small") != null) {
                                            searchToolMenuItem.setImage(appImages.get("search_small"));
                                        }
                                        
                                        searchToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                            // The window opens only when the static
                                            // DeviceSearchTool.dst is null. The new instance goes
                                            // to this.dst, and whether the static field ever gets
                                            // set depends on DeviceSearchTool. The search window
                                            // gets the device tree from DevicesGuiTree.
                                            if(DeviceSearchTool.dst==null){
                                              dst=new DeviceSearchTool();
                                              dst.displayDeviceSearchToolWindow(menuBar.getShell(),DevicesGuiTree.getDevicesTreeInstance().getGuiTree());
                                            }
                                          }
                                        });
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            searchToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                searchToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //RMA replacement scanner tool
                                        MenuItem rmaScannerToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        rmaScannerToolMenuItem.setText(glanw.al.bundle.getString("info.txt1172"));
                                        rmaScannerToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              // The scanner is opened without a preset argument
                                              // (null) and with false as its window flag.
                                              new RmaIpRangeScanner(null).openRmaIpRangeScannerWindow(sShell, false);
                                          }
                                        });
                                        
                                        //RMA replacement configuration tool
                                        MenuItem rmaConfiguratorToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        rmaConfiguratorToolMenuItem.setText(glanw.al.bundle.getString("info.txt1173"));
                                        rmaConfiguratorToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new RmaConfigurator().displayWindow(sShell);
                                          }
                                        });
                                        
                                        // Both RMA tools are disabled together in the standard
                                        // variant. In other variants they are always enabled.
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            rmaScannerToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                rmaScannerToolMenuItem.setImage(appImages.get("pro"));
                                            
                                            rmaConfiguratorToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                rmaConfiguratorToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Switch VLAN changer
                                        MenuItem switchVlanChangerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchVlanChangerMenuItem.setText(glanw.al.bundle.getString("info.txt735"));
                                        switchVlanChangerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new SwitchAllVlanChange().displayVlanSettingsWindow(sShell);
                                          }
                                        });
                                        // The VLAN changer uses device data edit rights in client
                                        // mode, not device list rights, and admin login in local
                                        // mode.
                                        switchVlanChangerMenuItem.setEnabled(glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceDataEditRights():glanw.al.getAdminLoggedStatus());
                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            switchVlanChangerMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                switchVlanChangerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Switch VLAN tool
                                        MenuItem switchVlanToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchVlanToolMenuItem.setText("VLANs");
                                        switchVlanToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              
                                              // Opened only while vmv is null. Nothing in this
                                              // menu sets it back, so later clicks do nothing
                                              // after the first.
                                              if(vmv==null) {
                                                  vmv=new VlanManagerViewer();
                                                  vmv.open(sShell);
                                              }
                                              
                                          }
                                        });
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            switchVlanToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                switchVlanToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Update control center
                                            final MenuItem[] updateMenuItem=new MenuItem[1];

                                          //User manager
                                          final MenuItem[] userManagerMenuItem=new MenuItem[1];
                                          
                                          //Access control list editor
                                          final MenuItem[] aclMenuItem=new MenuItem[1];
                                          
                                          //NMP server status
                                          final MenuItem[] nmpServerStatusMenuItem=new MenuItem[1];
                                        
                                        //NMP client tools
                                        if(glanw.al.nmpClientMode){
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Device configurations viewer
                                            MenuItem logMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                            logMenuItem.setText(glanw.al.bundle.getString("nmpClient.tool.devConfigurationsViewer"));
                                            logMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientDeviceConfigurationsViewer(false).openToolWindow(sShell, null);
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //User manager
                                            userManagerMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            userManagerMenuItem[0].setText(glanw.al.bundle.getString("nmpClient.tool.userManager"));
                                            // Enabled only when getRights() returns 0. The tools
                                            // menu listener applies the same test again on every
                                            // opening.
                                            userManagerMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                            userManagerMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientUserManager(sShell);
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Access control list editor
                                            aclMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            aclMenuItem[0].setText("Device List ACL");
                                            // Same rights test as the user manager, re-checked on
                                            // every opening.
                                            aclMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                            aclMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  
                                                  // Besides the rights test that enables the item, the
                                                  // click also needs device list edit rights and an
                                                  // unlocked list. The same two warning texts as in
                                                  // the Edit menu are used.
                                                  boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true;
                                                  if(doIt) {
                                                      new AclEditor().openAclEditor(sShell);
                                                  } else {
                                                      String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                                      MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                                                  }
                                                  
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Edit current user account
                                            logMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                            logMenuItem.setText(glanw.al.bundle.getString("nmpClient.tool.editAccount"));
                                            logMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  // Opens the account editor for the logged-in user's
                                                  // database id.
                                                  new NmpClientAccountEditor(sShell, null, ClientLoginManager.getInstance().getUserDbId());
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //DHCP autoconfig tool
                                            MenuItem dhcpAutoconfigHeader=new MenuItem(toolsMenu,SWT.CASCADE);
                                            dhcpAutoconfigHeader.setText(glanw.al.bundle.getString("dhcpAutoconfigTool"));
                                            
                                                //DHCP autoconfig menu
                                                Menu dhcpAutoconfigMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                                dhcpAutoconfigHeader.setMenu(dhcpAutoconfigMenu);
                                                
                                                    //Prepare autoconfig configuration file
                                                    MenuItem dhcpAutoconfigPrepareCfgItem = new MenuItem(dhcpAutoconfigMenu, SWT.PUSH);
                                                    dhcpAutoconfigPrepareCfgItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.createConfigurationFile"));
                                                    dhcpAutoconfigPrepareCfgItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                        new DhcpAutoconfigMasterConfiguration().openConfigurationCreator(sShell);
                                                      }
                                                    });

                                                    //Edit autoconfig configuration file
                                                    MenuItem dhcpAutoconfigEditCfgItem = new MenuItem(dhcpAutoconfigMenu, SWT.PUSH);
                                                    dhcpAutoconfigEditCfgItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.editConfigurationFile"));
                                                    dhcpAutoconfigEditCfgItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                        new DhcpAutoconfigMasterConfiguration().openConfigurationEditor(sShell);
                                                      }
                                                    });

                                                    //Separator
                                                    new MenuItem(dhcpAutoconfigMenu, SWT.SEPARATOR);
                                                    
                                                    //Autoconfig files uploader
                                                    MenuItem dhcpAutoconfigUploaderItem=new MenuItem(dhcpAutoconfigMenu,SWT.PUSH);
                                                    dhcpAutoconfigUploaderItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.files"));
                                                    dhcpAutoconfigUploaderItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                          // The upload window connects to the server address
                                                          // known to ClientCommands, using the FTP settings
                                                          // held in ServerConfigurations, and starts in the
                                                          // remote folder DHCPAutoconfigFiles.
                                                          FtpClientGui ftpClient = new FtpClientGui(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpUser, ServerConfigurations.ftpPass, "DHCPAutoconfigFiles", ServerConfigurations.ftpPort);
                                                          ftpClient.openFtpClientGui(sShell, glanw.al.bundle.getString("dhcpAutoconfigTool.files"));
                                                      }
                                                    });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //NMP server status
                                            nmpServerStatusMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            // No enabled state is set here; the tools menu
                                            // listener sets it when the menu first opens.
                                            nmpServerStatusMenuItem[0].setText("NMP Server - "+glanw.al.bundle.getString("global.status"));
                                            nmpServerStatusMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientServerStatusViewer(sShell);
                                              }
                                            });
                                            
                                        }
                                        
                                        //Adding listeners
                                        toolsMenu.addMenuListener(new MenuAdapter() {
                                            
                                            public void menuShown(MenuEvent e) {
                                                
                                                if(userManagerMenuItem[0]!=null)
                                                    userManagerMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                                
                                                if(aclMenuItem[0]!=null)
                                                    aclMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                                
                                                if(nmpServerStatusMenuItem[0]!=null)
                                                    nmpServerStatusMenuItem[0].setEnabled((ClientLoginManager.getInstance().getRights()==0)||(ClientLoginManager.getInstance().getRights()==1));
                                                
                                                if(updateMenuItem[0]!=null && !glanw.al.nmpClientMode)
                                                    updateMenuItem[0].setEnabled(Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod());
                                                
                                            }
                                        });
                                        
                                                     /**
                                                     * MENU SETUP | BASIC SETTINGS MENU
                                                     *
                                                     */
                                        
                                    //Basic settings menu header
                                              
                                    MenuItem appSettMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                    appSettMenuHeader.setText(glanw.al.bundle.getString("main.menu.appSett"));
                                  
                                      //Basic settings menu
                                      Menu appSettMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                      appSettMenuHeader.setMenu(appSettMenu);
                                      
                                      
                                          //Settings menu items
                                          MenuItem appSettMenuItem=null;
                                          
                                          //Database and export
                                          if(!glanw.al.nmpClientMode){

                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText(glanw.al.bundle.getString("config.txt1"));
                                              
                                              if (appImages.get("settings_small") != null) {
                                                    appSettMenuItem.setImage(appImages.get("settings_small"));
                                              }
                                              
                                              appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    glanw.displayApplicationSettingsWindow(menuBar.getShell(),0);
                                                }
                                              });

                                          }
                                          
                                          //Basic device configuration
                                          appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                          appSettMenuItem.setText(glanw.al.bundle.getString("config.txt6"));
                                          
                                          if (appImages.get("settings_small") != null) {
                                                appSettMenuItem.setImage(appImages.get("settings_small"));
                                          }
                                          
                                          appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                          
                                          appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                                // Page index depends on the mode: 1 in local mode, 0
                                                // in client mode, because the first page is absent
                                                // for clients.
                                                glanw.displayApplicationSettingsWindow(menuBar.getShell(),!glanw.al.nmpClientMode?1:0);
                                            }
                                          });
                                          
                                          
                                          //Application settings
                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText(glanw.al.bundle.getString("main.menu.appSett"));
                                              if (appImages.get("settings_small") != null) 
                                                    appSettMenuItem.setImage(appImages.get("settings_small"));
                                              
                                              appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    // Application settings: page 2 locally, 1 in client
                                                    // mode.
                                                    glanw.displayApplicationSettingsWindow(menuBar.getShell(), !glanw.al.nmpClientMode?2:1);
                                                }
                                              });
                                          
                                          //Client settings
                                          appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                          // The label depends on the mode, but the page is always
                                          // the last one: 3 locally, 2 in client mode.
                                          appSettMenuItem.setText(glanw.al.nmpClientMode?glanw.al.bundle.getString("config.txt21_1"):glanw.al.bundle.getString("config.txt21"));
                                          if (appImages.get("settings_small") != null) 
                                                appSettMenuItem.setImage(appImages.get("settings_small"));
                                          appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                          appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                                glanw.displayApplicationSettingsWindow(menuBar.getShell(),!glanw.al.nmpClientMode?3:2);
                                            }
                                          });
                                          
                                          // Production mode adds a double separator and the
                                          // production tools configurator below the settings.
                                          if(Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
                                              
                                              //Separator
                                              new MenuItem(appSettMenu, SWT.SEPARATOR);
                                              new MenuItem(appSettMenu, SWT.SEPARATOR);
                                              
                                              //Production tools configuration
                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText("Production tools configurator");
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    new ProductionToolsConfigurator().openConfigurator(sShell);
                                                }
                                              });
                                              
                                          }
                                          
                                                     /**
                                                     * MENU SETUP | HELP MENU
                                                     *
                                                     */

                                    //Help menu header
                                    
                                    MenuItem helpMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                    helpMenuHeader.setText(glanw.al.bundle.getString("main.menu.help"));
                                  
                                      //Help menu
                                      Menu helpMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                      helpMenuHeader.setMenu(helpMenu);
                                      
                                          //Help item
                                          MenuItem helpItem;
                                          
                                              //NMP manual
                                              helpItem=new MenuItem(helpMenu,SWT.CASCADE);
                                              helpItem.setText(glanw.al.bundle.getString("main.menu.help.appHelp"));
                                              
                                              if (appImages.get("help_small") != null) {
                                                  helpItem.setImage(appImages.get("help_small"));
                                              }
                                              
                                              //Languages
                                                  Menu manualsMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);

                                                      //English
                                                      MenuItem manualEnItem=new MenuItem(manualsMenu,SWT.PUSH);
                                                      manualEnItem.setText(glanw.al.bundle.getString("nmpMaual")+" [EN]");
                                                      manualEnItem.addSelectionListener(new SelectionAdapter() {
                                                        public void widgetSelected(SelectionEvent e) {
                                                          openManual("EN");
                                                        }
                                                      });
                                                      
                                                  helpItem.setMenu(manualsMenu);
                                                  
                                              helpItem=new MenuItem(helpMenu,SWT.SEPARATOR);
                                              
                                              //Service & Support/Licensing
                                              helpItem=new MenuItem(helpMenu,SWT.PUSH);
                                              // In client mode the label gets a "Server " prefix.
                                              helpItem.setText(glanw.al.nmpClientMode?"Server "+glanw.al.bundle.getString("main.menu.help.licInf"):glanw.al.bundle.getString("main.menu.help.licInf"));
                                              helpItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                  
                                                    // A new license window is opened only when the
                                                    // license manager reports none registered, so
                                                    // repeated clicks do not stack windows.
                                                    if(!Nmpv2LicenseManager.getLicenseManager().isLicenseManagerGUIRegistered())
                                                        new LicenseManagerGUI().openLicenseManagerGUI(sShell);
                                                }
                                              });
                                              
                                          helpItem=new MenuItem(helpMenu,SWT.SEPARATOR);
                                          
                                          //About
                                          helpItem=new MenuItem(helpMenu,SWT.PUSH);
                                          helpItem.setText(glanw.al.bundle.getString("main.menu.help.about"));
                                          
                                          helpItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                              MessageBox mb=new MessageBox(sShell,SWT.ICON_INFORMATION);
                                              
                                              mb.setText(glanw.al.bundle.getString("main.menu.help.about")+" "+Versionization.getBrandingData("company")+" NMP");
                                              
                                              // Text built from branding data and ReleaseInfo, for
                                              // example "<company> NMP", then "version: nmp
                                              // <product version> (<cpu arch>)", an empty line and
                                              // the short contact text.
                                              mb.setMessage(Versionization.getBrandingData("company")+" NMP"
                                                    +"\nversion: nmp "+ReleaseInfo.getReleaseInfo().getProductVersion()+" ("+ReleaseInfo.getReleaseInfo().getCpuArchVersion()+")"
                                                    +"\n\n"
                                                    +Versionization.getBrandingData("short_contact"));
                                              
                                              mb.open();
                                            }
                                          });

  }
  
}
