/*
 * Keeps one shared smart office configuration consistent between client and server modes by
 * tracking a configuration ID and an edit lock. In client mode the ID is copied from the server
 * and compared again later; a mismatch triggers a device list import and model rebuild through
 * syncClientConfig. A client lock is granted only when the server returns the same ID, and it
 * starts a per-second reminder timer that can show a countdown box and release the lock after
 * inactivity. Unlocking in client mode pushes the device list, stamps a new time-based ID and
 * reports it to the server. In server mode the controller records which user holds the lock. It
 * also routes device status updates into the smart office model and, on clients, the tree and data
 * panel.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientDeviceListOperations;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppServletController;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.smartStatistics.DirectorHistoryController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import resources.Localization;

/**
 * One instance per process, created on the first getSmartOfficeController call and shared by all
 * callers.
 */
public class SmartOfficeController {
	  private static SmartOfficeController smartOfficeController = null;
	  /**
	   * Holds the ApplicationLogic instance; its nmpClientMode and nmpServerMode flags choose the
	   * path in almost every method below.
	   */
	  private ApplicationLogic al = null;
	  
	  /**
	   * -1 means not initialized. Client init copies the server's value, server init sets 0, and a
	   * client unlock replaces it with System.currentTimeMillis().
	   */
	  private long smartOfficeConfigId = -1;
	  /**
	   * Used only in server mode: the user holding the lock, or null when the configuration is
	   * free.
	   */
	  private UserData smartOfficeConfigLocker = null;
	  /**
	   * Client mode sets it only after the server returned a matching ID. Server mode sets it
	   * together with smartOfficeConfigLocker.
	   */
	  private boolean smartOfficeConfigLock = false;
	  
	  private SmartOfficeController()
	  {
	    al = ApplicationLogic.getApplicationLogicInstance();
	  }
	  
	  public static SmartOfficeController getSmartOfficeController()
	  {
	    if(smartOfficeController==null)
	    {
	      smartOfficeController = new SmartOfficeController();
	    }
	    return smartOfficeController;
	  }
	  
	  /**
	   * Any value other than -1 counts, so the server's ID of 0 reports initialized.
	   */
	  public boolean isConfigInitialized(){
	    if(smartOfficeConfigId!=-1){
	      return true;
	    }else{
	      return false;
	    }
	  }
	  
	  /**
	   * The client flag is tested first, so it wins if both flags are set. With neither flag set,
	   * nothing is initialized.
	   */
	  public void init(){
		  if(al.nmpClientMode){
			  initClientConfig();
		  }else if(al.nmpServerMode){
			  initServerConfig();
		  }
	  }
	  
	  private void initClientConfig(){
		  if(!isConfigInitialized()){
		      // The server ID is fetched only when model init succeeds. Otherwise the ID stays -1,
		      // and a later init call tries again.
		      boolean initTest = SmartOfficeModelController.getSmartOfficeModelController().init();
		      if(initTest){
			      setConfigId(getServerConfigId());
			      logInfo("SmartOfficeController.initClientConfig -> config ID = "+smartOfficeConfigId);
		      }
		  }
	  }
	  
	  private void initServerConfig(){
		  if(!isConfigInitialized()){
		      // The server ignores the model init result and always starts at ID 0.
		      SmartOfficeModelController.getSmartOfficeModelController().init();
			  setConfigId(0);
		  }
	  }

	  /**
	   * Returns nothing; a mismatch is handled in place by syncClientConfig, which shows a warning
	   * and imports the device list before this call returns.
	   */
	  public void isInSyncWithServer(){
		  if(isConfigInitialized()){
			  long serverConfigId = getServerConfigId();
			  // -1 is what getServerConfigId returns after a failed request, so no sync is
			  // attempted on that value.
			  if(serverConfigId!=-1){
				  if(this.smartOfficeConfigId!=serverConfigId){
					  logInfo("SmartOfficeController.isInSyncWithServer -> Config not in sync. ServerId = "+serverConfigId+", LocalID = "+smartOfficeConfigId);
					  syncClientConfig();
				  }else{
					  logInfo("SmartOfficeController.isInSyncWithServer -> Config in sync.");
				  }
			  }else{
				  logError("SmartOfficeController.isInSyncWithServer -> Could not get server config ID");
			  }
		  }else{
			  logInfo("SmartOfficeController.isInSyncWithServer -> Client Config not inititialized");
		  }
	  }
	  
	  /**
	   * Any exception from the exchange is logged and leaves the result at -1, the same value that
	   * marks an uninitialized ID.
	   */
	  private long getServerConfigId(){
	    long serverConfigId = -1;
	    try{
	      
	      serverConfigId = ClientCommands.getClientCommands().getDeviceListExchange().getSmartOfficeConfigId();
	      
	      logInfo("SmartOfficeController.getServerConfigId -> id = "+serverConfigId);
	      
	    }catch(Exception e){
	      NmpLogManager.getLogManager().debugLog(e);
	      logError("SmartOfficeController.getServerConfigId -> "+e.getMessage());
	    }   
	    return serverConfigId;
	  }	
	  
	  
	  public long getConfigId(){
	    logInfo("SmartOfficeController.getConfigId -> id = "+smartOfficeConfigId);
	    return this.smartOfficeConfigId;
	  }
	  
	  public void setConfigId(long newId){
		    logInfo("SmartOfficeController.setConfigId -> id = "+newId);
		    this.smartOfficeConfigId = newId;  
	  }
	  
	  /**
	   * In client mode this returns true at once because the real request runs later on another
	   * thread; its outcome appears only through the perspective update or a dialog. In server
	   * mode true means the lock was free and is now taken.
	   */
	  public boolean lockConfig(final UserData user){
		  if(al.nmpClientMode){
			  // The worker thread immediately hands the request to the display thread with
			  // syncExec, so the server call and any dialogs run on the UI thread while the caller
			  // returns.
			  Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getDisplay().syncExec(new Runnable() {
							
							@Override
							public void run() {
								// When there is no connection the request is dropped silently: no
								// lock and no dialog.
								if(ClientCommands.getClientCommands().connectionStatus){
									try{
										Object result = ClientCommands.getClientCommands().getDeviceListExchange().lockSmartOfficeConfig(ClientLoginManager.getInstance().getUser());
										
										// The reply is interpreted by type. A Long is the server's
										// config ID, a String is shown as a warning, and any other
										// object or null is reported as an error.
										if(result!=null){
											if(result instanceof Long){
												long currentServerId = (Long)result;
												
												// The lock is taken locally only if the IDs match.
												// For example, local 1000 against server 2000 means
												// the local copy is out of sync, so syncClientConfig
												// re-imports it and the lock flag stays false.
												if(smartOfficeConfigId==currentServerId){
													smartOfficeConfigLock = true;
													
													SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveOnSmartOfficeConfigLock(smartOfficeConfigLock);
													
													//start periodic check for user activity
													startReminderTimer();
													
													logInfo("SmartOfficeController.lockConfig -> config locked");
												}else{
													
													logInfo("SmartOfficeController.lockConfig -> config not locked, sync needed");
													
													syncClientConfig();
												}
											}else if (result instanceof String){
												MessageDialog.openWarning(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), "Smart Building Manager", Localization.SmartOfficeController_15+" "+(String)result);
											}else{
												MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), "Smart Building Manager", Localization.SmartOfficeController_2);
											}
											
										}
										else{
											MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), "Smart Building Manager", Localization.SmartOfficeController_20);
										}
									}catch(Exception e){
										NmpLogManager.getLogManager().debugLog(e);
										MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), "Smart Building Manager", Localization.SmartOfficeController_22+"\n"+e.getMessage());
									}
								}
							}
						});
					}
				});
				t.start();
				return true;
		  }else if(al.nmpServerMode){
			  // First come, first served. Because only null is tested, the user who already holds
			  // the lock is refused a second time too.
			  if(smartOfficeConfigLocker==null){
				  smartOfficeConfigLocker = user;
				  smartOfficeConfigLock = true;
				  logInfo("SmartOfficeController.lockConfig -> config locked by "+smartOfficeConfigLocker.getLogin());
				  
				  // Publishes the locker's login with a locked state. Server-side unlock publishes
				  // an empty login with false.
				  WholeAppServletController.getInstance().updateDeviceListStatus(user.getLogin(), true);
				  return true;
			  }else{
				  logInfo("SmartOfficeController.lockConfig -> config already locked by "+smartOfficeConfigLocker.getLogin());
				  return false;
			  }
		  }else{
			  return false;
		  }
	  }
	  
	  /**
	   * The reminder timer is stopped even when nothing is locked, before any other step.
	   */
	  public void unlockConfig(){  
		  //stop reminder timer
		  stopReminderTimer();
		  
		  if(isConfigLocked()){
		      // The client order matters: push the current device list, then create the new ID,
		      // then send that ID to the server, then clear the flag. The server therefore
		      // receives the ID that matches the pushed list.
		      if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
		    	  //get and set current DeviceList to current SmartOfficeConfig
		    	  new ClientDeviceListOperations(false, true).openDeviceListSyncInterface(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), false, true, false);
		    	  
		    	  //give new ID
				  setConfigId(System.currentTimeMillis());
				  
			      // Without a connection the server is not told. The local ID still changes and
			      // the lock is still cleared, so the next isInSyncWithServer call sees a
			      // mismatch.
			      if(ClientCommands.getClientCommands().connectionStatus){
					  try{
					      ClientCommands.getClientCommands().getDeviceListExchange().unlockSmartOfficeConfig(ClientLoginManager.getInstance().getUser(),this.smartOfficeConfigId);
					  }catch(Exception e){
					  }
			      }
			      this.smartOfficeConfigLock = false;
			      SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveOnSmartOfficeConfigLock(smartOfficeConfigLock);
			      logInfo("SmartOfficeController.unlockConfig -> new id = "+smartOfficeConfigId);
		      }else{
		    	  // The server model is synced before the lock fields are cleared, while the
		    	  // configuration is still marked locked.
		    	  SmartOfficeModelController.getSmartOfficeModelController().syncServerModel();
		    	  
		    	  WholeAppServletController.getInstance().updateDeviceListStatus("", false);
			      this.smartOfficeConfigLocker = null;
			      this.smartOfficeConfigLock = false;
			      logInfo("SmartOfficeController.unlockConfig");
		      }
		  }
	  }
	  
	  public boolean isConfigLocked(){
		  return this.smartOfficeConfigLock;
	  }
	  
	  public UserData getConfigLocker(){
		  return this.smartOfficeConfigLocker;
	  }
	  
	  /**
	   * Refuses only users who have the SO_ADMIN right but no smart admin group, returning false
	   * after an error dialog. Every other user gets true. syncExec puts the dialog on the display
	   * thread whichever thread calls this.
	   */
	  public boolean isUserAllowedToSetLock(){
		  int useRights = ClientLoginManager.getInstance().getRights();
		  if(UsersController.isActivityPermitted(useRights, UsersController.ActivityDefinitions.SO_ADMIN) && ClientLoginManager.getInstance().getUserObject().getSmartAdminGroup()==null){
			  final Shell shell = SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell();
			  shell.getDisplay().syncExec(new Runnable() {
				
				@Override
				public void run() {
					MessageDialog.openError(shell, "Smart Building Manager", Localization.SmartOfficeController_29);
				};
			  });
			  return false;
		  }else{
			  return true;
		  }
	  }
	  	  
	  //////////////Reminder timer for unlocking smart device list
	  
	  private Timer reminderTimer = null;
	  /**
	   * Replaced on every startReminderTimer call and nulled by stopReminderTimer.
	   */
	  private TimerTask reminderTimerTask = null;
	  /**
	   * Null when no timer runs; the tick code checks for null before reading the idle time.
	   */
	  private ActivitiListener activitiListener = null;
	  /**
	   * True while a countdown box is open, so the idle check cannot stack a second box on top of
	   * it.
	   */
	  private boolean boxDisplayed = false;
	  
	  /**
	   * Ticks once a second after a one-second delay, and each tick does its work on the display
	   * thread with syncExec.
	   */
	  public void startReminderTimer(){
		  //add activiti listener
		  activitiListener = new ActivitiListener();
		  // A Display filter receives mouse moves from every window of the application, so any
		  // movement resets the idle clock.
		  Display.getDefault().addFilter(SWT.MouseMove, activitiListener);
		  
		  reminderTimerTask = new TimerTask() {
			  // Counts only the ticks that ran while the shell was open and the lock was held.
			  // Ticks that fail the check do not advance it.
			  int seconds = 0;
				
				@Override
				public void run() {
					try{
						SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell().getDisplay().syncExec(new Runnable() {							
						@Override
						public void run() {
							if(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell()!=null && !SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell().isDisposed() && isConfigLocked()){
								
								// The first qualifying tick, about one second after locking, shows
								// the box with lockAfterClosing false, so closing it never
								// unlocks.
								if(seconds==0){
									//display first message
									displayCountDownMessageBox(false);
								}
								//if inactive for 5 mins and no FW upgrade in progress, display countdown message box
								else if(!boxDisplayed && (seconds==300 || (activitiListener!=null && activitiListener.getInactivitiTimeMilis()>=300000)) && !GuiApplicationMain.firmwareUpdateInProgress){
									// Opens the unlocking countdown once when the counter reaches
									// exactly 300, even if the mouse moved. After that, only
									// 300000 ms without mouse movement can trigger it, and never
									// while a firmware update is flagged or another box is open.
									displayCountDownMessageBox(true);
								}
								
								seconds++;
							}
						}	
								
					});
					}catch(Exception e){
						
					}
				};
		  };
		  reminderTimer = new Timer("UnlockedDeviceListReminderTimer");
		  reminderTimer.scheduleAtFixedRate(reminderTimerTask, 1000, 1000);
	  }
	  
	  /**
	   * Every field is null-checked, so calling this with no running timer only clears fields that
	   * are already null.
	   */
	  public void stopReminderTimer(){
		  if(reminderTimerTask!=null){
			  reminderTimerTask.cancel();
		  }
		  if(reminderTimer!=null){
			  reminderTimer.cancel();
		  }
		  reminderTimer = null;
		  reminderTimerTask = null;
		  
		//remove activiti listener
		if(activitiListener!=null){
			 Display.getDefault().removeFilter(SWT.MouseMove, activitiListener);
			 activitiListener = null;			
		}
	  }
		
		/**
		 * The box counts down from 60 at one step per second and closes itself at 0. With
		 * lockAfterClosing true, only OK marks it confirmed, so a timeout or closing the window
		 * calls unlockConfig. With false it starts confirmed and never unlocks.
		 */
		private void displayCountDownMessageBox(boolean lockAfterClosing){
			final Timer timer = new Timer();
			// A one-element array lets the anonymous listeners change the flag while the local
			// variable stays final.
			final boolean[] confirmedByUser = { !lockAfterClosing };
			// display count down message box
			final Shell messageBoxShell = new Shell(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(),
					65572);
			messageBoxShell
					.setImage(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell().getImage());
			messageBoxShell.setText("Smart Building Manager");
			messageBoxShell.setLayout(new GridLayout(2, false));
			
			//message box icon
			Label l = new Label(messageBoxShell, SWT.NULL);
			l.setImage(messageBoxShell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			
			//message box text
			l = new Label(messageBoxShell, SWT.NULL);
			l.setText(Localization.SmartOfficeController_11);
			
			//progress bar
			final ProgressBar pb = new ProgressBar(messageBoxShell, SWT.SMOOTH | SWT.BORDER);
			pb.setMinimum(0);
			// Sixty steps at one per second give roughly a one-minute countdown.
			pb.setMaximum(60);
			pb.setSelection(60);
			pb.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,false,2,1));
			
			//close button
			Button btClose = new Button(messageBoxShell, SWT.PUSH);
			btClose.setText("OK");
			btClose.setLayoutData(new GridData(GridData.END,GridData.CENTER,false,false,2,1));
			btClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					confirmedByUser[0] = true;
					messageBoxShell.close();
				}
			});
			// Shell.close from the countdown also reaches this listener, so a timeout goes through
			// the same unlock decision as a manual close. boxDisplayed is cleared in both cases.
			messageBoxShell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					if (!confirmedByUser[0]) {
						unlockConfig();
					}
					boxDisplayed = false;
				}
			});
			// Cancelling on dispose stops the countdown from running syncExec against a shell that
			// is gone.
			messageBoxShell.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(timer!=null){
						timer.cancel();
					}
					
				}
			});
			
			//open message box shell
			messageBoxShell.pack();
			messageBoxShell.open();
			
			// A zero delay makes the first tick immediate. The bar goes 60 to 59 at open, reaches
			// 0 after about 60 s, and the following tick closes the shell.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					messageBoxShell.getDisplay().syncExec(new Runnable() {
						
						@Override
						public void run() {
						  // If the user already closed the box, the bar is disposed and the tick
						  // only cancels its own timer.
						  if(pb!=null && !pb.isDisposed()){
						      if(pb.getSelection()!=0)
							pb.setSelection(pb.getSelection()-1);
						      else{
						    	  try{
						    		  if(timer!=null){
						    			  timer.cancel();
						    			  messageBoxShell.close();
						    		  }
						    	  }catch(Exception e){
						    		  
						    	  }
						      }
						  }
						  else{
					    	  try{
					    		  if(timer!=null){
					    			  timer.cancel();
					    		  }
					    	  }catch(Exception e){
					    		  
					    	  }
						  }
								
						
						}
					});
				}
			}, 0, 1000);
			
			// Set after open, so the idle check in startReminderTimer skips ticks while this box
			// is up.
			boxDisplayed = true;
		}
		
		//Activiti listener to track activity inside application
		class ActivitiListener implements Listener{
			/**
			 * Starts at creation time, so idle time is measured from when the reminder starts even
			 * before the mouse moves.
			 */
			private long lastActiviti = -1;
			
			public ActivitiListener() {
				this.lastActiviti = System.currentTimeMillis();
			}
			
			@Override
			public void handleEvent(Event e) {
				this.lastActiviti = System.currentTimeMillis();
				
			}

			/**
			 * Example: last move at 10,000 ms and now 310,000 ms gives 300,000, which meets the
			 * reminder threshold.
			 */
			public long getInactivitiTimeMilis(){
				//output in miliseconds
				return System.currentTimeMillis() - lastActiviti;
			}
			
		}
	  
	  //////////////End Reminder timer for unlocking smart device list

		private void syncClientConfig(){
			// Runs synchronously on the display thread. Warn, import the server device list,
			// rebuild the model, fetch the server ID, then refresh the tree. The ID is read after
			// the import so it describes the list just imported.
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell().getDisplay().syncExec(new Runnable() {
				@Override
				public void run(){
				    	
	    			//the config is not in sync with the server. Import the device list from server to get sync
	  				MessageDialog.openWarning(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), "Smart Building Manager", Localization.SmartOfficeController_0);
	    			new ClientDeviceListOperations(true, true).openDeviceListSyncInterface(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), false, true, false);
	    			
	    			logInfo("SmartOfficeController.syncClientConfig");
	    			
	    			//update smart tree structure according to new Device List structure
	    			SmartOfficeModelController.getSmartOfficeModelController().syncClientModel();
			    	//set new first version of config ID
			    	setConfigId(getServerConfigId());
			    	//update smart tree according to new smart tree model
			    	SmartOfficeTreeView.getSmartOfficeTreeView().syncModel();
				}});
		}

		/**
		 * Devices that are not of the smart office type only refresh the nodes that reference
		 * their address. Smart office devices first update SmartDevicesController, then their
		 * nodes, and touch the GUI only on clients when a node's status actually changed.
		 */
		public void updateSmartDeviceStatus(DeviceObject smartDeviceObject){
			//Get this device in the smart devices list
			if(!smartDeviceObject.isSmartOfficeDeviceType()){
				if(isDeviceAssignedAsSmartDevice(smartDeviceObject)){
					// The device address is the lookup key, and one address can appear in several
					// nodes, so each of them is refreshed.
					List<DeviceNode> smartDeviceNodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(smartDeviceObject.getDeviceAddressx());
					if(smartDeviceNodes!=null && smartDeviceNodes.size()>0){
						for(final DeviceNode smartDeviceNode:smartDeviceNodes){
								SmartOfficeModelController.getSmartOfficeModelController().updateSmartDeviceStatus(smartDeviceNode);	
						}
					}
				}
			}else{
				SmartDevicesController.SmartDeviceStatus smartDeviceStatus = SmartDevicesController.getSmartDevicesController().updateSmartDevicesList(smartDeviceObject);
				
				List<DeviceNode> smartDeviceNodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(smartDeviceObject.getDeviceAddressx());
				if(smartDeviceNodes!=null && smartDeviceNodes.size()>0){
					for(final DeviceNode smartDeviceNode:smartDeviceNodes){
						if(smartDeviceNode!=null){
							// The server updates every node. A client updates only nodes the
							// current user can access.
							if(al.nmpServerMode || (al.nmpClientMode && SmartOfficeModelController.getSmartOfficeModelController().isNodeUserAccessible(smartDeviceNode))){
								boolean statusChanged = false;
								// Node status is recalculated only for ADDED or UPDATED results.
								// Any other result leaves statusChanged false and the GUI
								// untouched.
								if(smartDeviceStatus==SmartDevicesController.SmartDeviceStatus.ADDED || smartDeviceStatus==SmartDevicesController.SmartDeviceStatus.UPDATED){
									try{
										statusChanged = SmartOfficeModelController.getSmartOfficeModelController().updateSmartDeviceStatus(smartDeviceNode);
									}catch(Exception e){
										NmpLogManager.getLogManager().debugLog(e);
									}
								}
								if(al.nmpClientMode && statusChanged){
									updateGuiStatusOnDeviceNodeStatusChange(smartDeviceNode);
								}
							}
						}
					}
				}
				// The server keeps the statistics of a director's histories in its database after each poll;
				// modbus controllers are smart devices too but log no director histories.
				if(al.nmpServerMode && smartDeviceObject.isSmartDirector()) DirectorHistoryController.updateDirector(smartDeviceObject);
			}
		}
		
		public boolean isDeviceAssignedAsSmartDevice(DeviceObject device){
			return SmartOfficeModelController.getSmartOfficeModelController().containsSmartDeviceNode(device.getDeviceAddressx());
		}
		
		/**
		 * Removes smart devices whose IP is no longer in DevicesList. Clients then refresh every
		 * node that referenced that IP.
		 */
		public void syncSmartDevicesList(){
			if(SmartDevicesController.getSmartDevicesController().getModel()!=null){
				List<SmartDevice> smartDevices = SmartDevicesController.getSmartDevicesController().getModel().getSmartDevices();
				for(SmartDevice smartDevice:smartDevices){
					if(DevicesList.getDevicesListInstance().containsDevice(smartDevice.getIpAddress())==false){
						SmartDevicesController.getSmartDevicesController().removeSmartDevice(smartDevice);
						if(al.nmpClientMode){
							List<DeviceNode> smartDeviceNodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(smartDevice.getIpAddress());
							if(smartDeviceNodes!=null && smartDeviceNodes.size()>0){
								for(DeviceNode smartDeviceNode:smartDeviceNodes){
									updateGuiStatusOnDeviceNodeStatusChange(smartDeviceNode);
								}
							}
						}
					}
				}
			}
		}
		
		/**
		 * In client mode the tree branch is always refreshed. The data panel is refreshed only
		 * when the node has no device object or its device status is OK, and the node lies under
		 * the selected tree node or the current topology node.
		 */
		public void updateGuiStatusOnDeviceNodeStatusChange(DeviceNode deviceNode){
			if(al.nmpClientMode){
				//Update smart office tree branch
				SmartOfficeTreeController.getSmartOfficeTreeController().updateTreeBranchOfNode(deviceNode);	
				
				//If this node is displayed on DeviceNodeDataView, then update also device data panel
				if(deviceNode.getDeviceObject()==null || deviceNode.getDeviceObject().getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK){
					
					// The selected tree node is tried first; the topology node is checked only
					// when that fails.
					boolean childOfSelectedNode = deviceNode.isChildOf(SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode());
				   	if(!childOfSelectedNode){
				   		childOfSelectedNode = deviceNode.isChildOf(SmartOfficeTopologyController.getSmartOfficeTopologyController().getCurrentTopologySmartOfficeNode());
				    }
				   	if(childOfSelectedNode){
						SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updateNodeDataPanel(deviceNode);
				   	}
				}
			}
		}
		
		  /**
		   * With debug false, logInfo and logError discard every message. The two differ only in
		   * log level, FINE versus SEVERE.
		   */
		  private static boolean debug = false;
		  public static void logInfo(String msg){
		    if(debug){
		      NmpLogManager.getLogManager().debugLog(SmartOfficeController.class, "[SmartOffice]: "+msg, Level.FINE);
		    }
		  }
		  
		  public static void logError(String msg){
		    if(debug){
		      NmpLogManager.getLogManager().debugLog(SmartOfficeController.class, "[SmartOffice]: "+msg, Level.SEVERE);
		    }
		  }

		
}
