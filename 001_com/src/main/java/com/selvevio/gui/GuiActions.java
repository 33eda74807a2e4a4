/*
 * Runs the periodic polling of managed devices and hosts the main device dialogs of the management
 * GUI, all reached through one lazily created instance. startDevicesTimer builds a
 * priority-ordered thread pool and a Timer. Each tick of that Timer scans the device map and wraps
 * every due device in a poll task keyed by its address. In client mode the ticks alternate between
 * these scans and batched tree refreshes taken from refreshNodes. devicePollAction either polls
 * the device locally or copies the data the server has gathered, then writes advancedCounter, the
 * time of the device's next poll. The other methods build modal SWT dialogs for adding devices,
 * editing credentials and names and updating firmware, and background threads reach their widgets
 * through syncExec.
 */
package com.selvevio.gui;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.tools.services.logic.VerifyServiceDevice;
import com.selvevio.tools.vlanManager.VlanManager;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.SWT;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.AclView;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.network.SnmpTrapReceiver;
import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.TelnetOperations;
import java.io.File;
import java.io.OutputStream;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import com.selvevio.device.converter.ConverterUpdateFirmwareProcedure_New;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateProcedure;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareProcedure;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareProcedure;
import com.selvevio.tools.services.logic.deviceSupport.DeviceService;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Tree;

public class GuiActions {

	int counter = 0;
	
	/**
	 * Sorts pool tasks in ascending order of their RunWithPriority priority, so the pool's queue
	 * hands out the smallest value first. Timer tasks carry a millisecond timestamp, which is the
	 * device's due time. A manual request carries -2, so it comes out ahead of all of them. The
	 * comparator casts each queued Runnable to RunWithPriority, and runTask only ever receives
	 * tasks built by createPollTask, which are all of that type.
	 */
	private class ComparePriority<T extends RunWithPriority> implements Comparator<T> {
		@Override
		public int compare(final T o1, final T o2) {
			return (o1.getPriority().compareTo(o2.getPriority()));
		}
	}

	/**
	 * The single shared instance is created on the first call to getGuiActionsInstance and
	 * returned on every later call. The private constructor stops other classes from building a
	 * second poller with its own pool and timer.
	 */
	private static GuiActions guiActionsInstance = null;
	private GuiActions() {
	}
	public static GuiActions getGuiActionsInstance() {
		if(guiActionsInstance == null) {
			guiActionsInstance = new GuiActions();
		}
		return guiActionsInstance;
	}

	/**
	 * Field initializers run once, when the instance is built. maxThreadsNonUser therefore starts
	 * from the nmpClientMode value at that moment, 10 threads for a client and 200 otherwise.
	 * startDevicesTimer replaces it with the configured value before the pool is created.
	 */
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	private int maxThreadsNonUser = (al.nmpClientMode)?10:200;
	/**
	 * isSuspended pauses new work without tearing anything down: the timer tick, createPollTask,
	 * runTask and the start of each poll task all check it. isRunning false means the pool has
	 * been shut down, or is being shut down.
	 */
	public boolean isSuspended = false;
	public int runnningThreadsNonUser = 0;
	/**
	 * Both counters are changed only inside poll tasks and are read only by queueInfo, as a rough
	 * progress figure.
	 */
	private int currentInProgress = 0;
	private long alreadyProcessed = 0;		
	/**
	 * The timer, pool, priority queue and queuedAddresses are all created by startDevicesTimer and
	 * set to null by shutDown. Code that uses them checks for null because shutDown can run while
	 * a tick or a poll task is still active.
	 */
	private TimerTask devicesTimerTask = null;
	private Timer devicesTimer = null;
	private ThreadPoolExecutor threadPool = null;
	private PriorityBlockingQueue<Runnable> queue = null;
	/**
	 * Holds the address of each device that has a poll task, from the moment createPollTask builds
	 * the task until the task finishes. The timer and createPollTask both test it, so one address
	 * never has two tasks at once.
	 */
	private LinkedBlockingQueue<String> queuedAddresses = null;
	/**
	 * In client mode, poll tasks add each device whose data was taken from the server. The timer
	 * thread drains the queue into updateDeviceGuiElements. A concurrent queue is used because
	 * many pool threads write while the timer thread reads.
	 */
	private ConcurrentLinkedQueue<DeviceObject> refreshNodes = new ConcurrentLinkedQueue<DeviceObject>();
	private boolean isRunning = false;
	/**
	 * Worked example in client mode, where the timer ticks every 1000 ms. The counter starts at
	 * 5000. The first tick sees 5000, which is below 10000, so it scans devices, and the counter
	 * becomes 10000. The next tick sees 10000, refreshes the GUI and resets the counter to 0,
	 * which the += 5000 turns back into 5000. Scans and GUI refreshes therefore alternate tick by
	 * tick. In server mode the counter keeps growing but is never tested.
	 */
	private long guiRefreshDelay = 10000L;
	private long guiRefreshCounter = guiRefreshDelay/2;
	/**
	 * Builds the pool and timer only when no timer task exists. A second call while polling is
	 * active has no effect. stopDevicesTimer must run first for the pool size or the timer to be
	 * rebuilt.
	 */
	public void startDevicesTimer() {
		if (devicesTimerTask == null) {
			try {
				// The configured "maxPollThread" value replaces the default. In client mode it is
				// capped at 10. A missing or non-numeric entry throws, and the catch then picks 10
				// threads for a client or 150 otherwise.
				maxThreadsNonUser = Integer.parseInt(al.getApplicationConfigData().get("maxPollThread"));
				if (al.nmpClientMode && maxThreadsNonUser > 10) {
					maxThreadsNonUser = 10;
				} else if (!al.nmpClientMode && maxThreadsNonUser > 200) {
					maxThreadsNonUser = 150;
				}
			} catch (Exception e1) {
				maxThreadsNonUser = (al.nmpClientMode)?10:150;
			}
			// PriorityBlockingQueue is unbounded; 20 is only its initial capacity. Because core
			// and maximum pool sizes are equal, the executor starts a new thread for each task
			// until maxThreadsNonUser threads exist, and only then queues work in priority order.
			// With core threads unable to time out, the 5 second keep-alive has no effect here.
			queue = new PriorityBlockingQueue<Runnable>(20, new ComparePriority());
			queuedAddresses = new LinkedBlockingQueue<String>();
			threadPool = new ThreadPoolExecutor(maxThreadsNonUser, maxThreadsNonUser, 5, TimeUnit.SECONDS, queue);			
			
			// The flags are set before the task is scheduled with a delay of 0, so that the very
			// first tick is not discarded by the early return at the start of run.
			isRunning = true;
			isSuspended = false;
			devicesTimerTask = new TimerTask() {
				@Override
				public void run() {
					// A suspended or stopped poller lets ticks pass without scanning or
					// refreshing. The timer itself keeps firing.
					if(isSuspended || !isRunning){
						return;
					}
					// Takes a snapshot of the keys so that devices added or removed during the
					// scan do not disturb the loop. A key removed meanwhile yields null from get,
					// and the null checks below skip it.
					Object[] keySet = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().keySet().toArray();					
					// Server and stand-alone mode scan on every tick. Client mode scans only on
					// the ticks when the counter is below the delay, as worked through at the
					// counter's declaration.
					if((al.nmpClientMode && guiRefreshCounter < guiRefreshDelay) || (!al.nmpClientMode)) {
						for (int i = 0; i < keySet.length; i++) {
							DeviceObject dev = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().get(keySet[i]);						
							
							// A device is queued when either auto-refresh is on or a manual
							// request has left advancedCounter at -2, and when its due time has
							// passed and its address is not already waiting. Because -2 is always
							// at or below the current time, a pending request qualifies on the
							// very next tick, even with auto-refresh off.
							if(!isSuspended && isRunning && dev != null && (dev.getAutoRefresh() || dev.advancedCounter == -2L) && queuedAddresses != null 
									&& !isSuspended && isRunning && dev.advancedCounter <= System.currentTimeMillis()
									&& !queuedAddresses.contains(dev.getDeviceAddressx())) { // only adding elements to queue which are not already in queue
								
								// createPollTask checks the address again and may still return
								// null, for example when the poller was suspended after the check
								// above.
								Runnable task = createPollTask(dev, false, false);	
								
								if(!isSuspended && isRunning && task != null) {
									runTask(task);
								}
							}
							
							// For non-client mode only, switches of the XML type that are not
							// unavailable get a periodic login, driven by loginStatusCounter. The
							// login call runs directly on the Timer thread, so a slow login delays
							// that tick and the ticks after it.
							if(!al.nmpClientMode && dev != null && dev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && dev.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
								// When the stored login time has passed, the code logs in again
								// and sets the next login time. A counter of 0 only sets the first
								// time, without logging in.
								if(dev.loginStatusCounter != 0l && dev.loginStatusCounter <= System.currentTimeMillis()) {
									DeviceHttpGetSetData dhgd = new DeviceHttpGetSetData(dev);
									dhgd.login();
									dev.setG6NextLoginUpdate();
								} else if(dev.loginStatusCounter == 0l) { // case if device was never refreshed before
									dev.setG6NextLoginUpdate();
								}
							}
						}
					} else {
						// hand at most 200 queued nodes to the GUI per refresh
						Iterator<DeviceObject> iterator = refreshNodes.iterator();					
						// Collects at most 200 devices per refresh. The rest stay in refreshNodes
						// for the next GUI tick.
						ArrayList<DeviceObject> tmp = new ArrayList<DeviceObject>();
						int counter = 0;
						while(iterator.hasNext() && counter < 200) {
							DeviceObject device = iterator.next();
							if(device != null) {
								tmp.add(device);
							}
							// Each visited element is removed from the shared queue even when it
							// is not added to the batch, so nothing is refreshed twice.
							refreshNodes.remove(device);
							counter++;
						}
						// updateDeviceGuiElements blocks this Timer thread in syncExec until the
						// UI thread has updated the whole batch.
						updateDeviceGuiElements(tmp);
						guiRefreshCounter = 0;
					}
					guiRefreshCounter += 5000L;
				}
			};
			// java.util.Timer.schedule with a period uses fixed-delay execution. A tick starts
			// 1000 ms (client) or 100 ms (otherwise) after the previous tick began, and late ticks
			// are pushed back rather than bunched up.
			devicesTimer = new Timer("DevicePoll - Timer");									
			devicesTimer.schedule(devicesTimerTask, 0, (al.nmpClientMode)?1000 : 100);								
		}
	}
	//stop thread for polling of devices if necessary
	public void stopDevicesTimer() {
		// Clearing the flags first makes running ticks and tasks return early. shutDown then drops
		// the queued work and interrupts running tasks before the timer is cancelled. Setting
		// devicesTimerTask to null is what lets a later startDevicesTimer build everything again.
		isRunning = false;
		isSuspended = false;
		try {
			shutDown();
			
			if (devicesTimerTask != null) {
				devicesTimerTask.cancel();
				devicesTimer.cancel();
			}
			
			devicesTimerTask = null;
			devicesTimer = null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}	
	
	public int getMaxThreadsNonUser() {
		return maxThreadsNonUser;
	}

	/**
	 * ThreadPoolExecutor requires the core size to be no larger than the maximum. When growing,
	 * the maximum is raised before the core size; when shrinking, the core size is lowered before
	 * the maximum. Any other order can briefly break that rule and throw IllegalArgumentException.
	 * Without a pool, only the field changes, and startDevicesTimer later replaces it from the
	 * configuration.
	 */
	public void setMaxThreadsNonUser(int maxThreadsNonUser) {
		this.maxThreadsNonUser = maxThreadsNonUser;
		if(threadPool != null) {
			if(threadPool.getMaximumPoolSize() < maxThreadsNonUser) {
				threadPool.setMaximumPoolSize(maxThreadsNonUser);
				threadPool.setCorePoolSize(maxThreadsNonUser);
			} else {
				threadPool.setCorePoolSize(maxThreadsNonUser);
				threadPool.setMaximumPoolSize(maxThreadsNonUser);
			}
		}
	}

	/**
	 * Clears the waiting tasks and the address set before shutdownNow, which interrupts the
	 * running workers. Tasks still running afterwards find queuedAddresses null and skip their
	 * removal step. isSuspended is left as it is.
	 */
	public void shutDown() {
		isRunning = false;
		if(queue != null) {
			queue.clear();
			queue = null;
		}
		if(queuedAddresses != null) {
			queuedAddresses.clear();				
			queuedAddresses = null;
		}
		if(threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
	}
	
	/**
	 * Builds one task for one device and reserves its address. Returns null when the poller is
	 * suspended or stopped, the address is null, or a task for that address already exists.
	 * forcePoll and groupPoll are passed through to devicePollAction as its single-device and
	 * group-request flags.
	 */
	private Runnable createPollTask(final DeviceObject device, final boolean forcePoll, final boolean groupPoll) {		
		Runnable task = null;
		try {
			final String deviceAddress = device.getDeviceAddressx();
			if(isSuspended || !isRunning || queuedAddresses == null || deviceAddress == null || queuedAddresses.contains(deviceAddress)) {
				return null;
			}			
			
			// The address is reserved before the task exists. Until the task finishes, the timer
			// scan and any further requests skip this device.
			queuedAddresses.add(deviceAddress);

			// The priority is the device's advancedCounter at the moment the task is built: the
			// due timestamp for timer polls, or -2 when devicePollRequest set it just before.
			task = new RunWithPriority(device.advancedCounter) {
				@Override
				public void run() {
					if(!isRunning || isSuspended){
						return;
					}

					// A task that starts after the poller was suspended or stopped returns before
					// this point and does not count as in progress.
					currentInProgress++;
										
					if (device != null) {
						devicePollAction(device, forcePoll, groupPoll);
					}

					if(queuedAddresses != null) {
						queuedAddresses.remove(deviceAddress);
					}
										
					currentInProgress--;
					alreadyProcessed++;
				}
			};
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return task;
	}

	/**
	 * Exceptions from execute are logged rather than thrown. These include
	 * RejectedExecutionException from a pool that was shut down, and a null pool after shutDown. A
	 * suspended poller drops the task silently.
	 */
	private void runTask(final Runnable task) {
		try {
			if(isSuspended) {
				return;
			}
			threadPool.execute(task);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Base type for pool tasks. It carries the sort key that ComparePriority reads. The -1 default
	 * is always replaced by the constructor argument.
	 */
	private abstract class RunWithPriority implements Runnable {
		private Long priority = -1L;
		public RunWithPriority(Long priority) {
			this.priority = priority;
		}
		public Long getPriority() {
			return priority.longValue();
		}
	}




    /**
     * make poll action for the given device
     * @param dO DeviceObject. device to poll
     * @param singleDevicePollMouse boolean. poll was requested for a single device
     * @param groupPollRCmenu boolean. poll was requested for a group of devices
     */
    public void devicePollAction(final DeviceObject dO, final boolean singleDevicePollMouse, final boolean groupPollRCmenu){
    	
    	// A null device is ignored. Any other device not present in the devices list, any virtual
    	// device and the broadcast address are skipped by the next check without any status
    	// change.
    	if (dO == null) return;
    	
        // deviceUid is the address used both for the devices-list lookup and for every call to the
        // server in client mode.
        String deviceUid = dO.getDeviceAddress();
    		
        // skip devices that are not in the devices list, virtual devices and the broadcast address
        if(DevicesList.getDevicesListInstance().containsDevice(deviceUid) && !dO.virtualDevice && !dO.getDeviceAddress().equals("255.255.255.255")){
            /** NMP is in server/stand-alone mode*/
        	
        	
        	dO.setAlarmIndicator(false);
        	
            // The alarm indicator is cleared at the start of every poll, so only the failure paths
            // below can leave it set. Server and stand-alone mode query the device directly;
            // client mode copies what the server has gathered.
            if(!al.nmpClientMode){
            
                // An unmanaged device is not contacted at all. It is reset to type -1 and no
                // status, yet it is still rescheduled below.
                if(dO.isManaged()){
                	
                	// checkDeviceType runs before type and status are tested, so the branch below
                	// is chosen on the values that call leaves behind.
                	dO.checkDeviceType();
                    // After the display is disposed, no data is polled and no events or tree
                    // updates are made. Service and VLAN checks below still run for managed
                    // devices.
                    if (!GuiDisplay.getDisplayInstance().isDisposed()){
                        /** NMP is in stand-alone mode*/
                        if(dO.getDeviceType()!=-1 && dO.getDeviceStatus()!=DeviceTypeAndStatus.STATUS_UNAVAILABLE){
                            // devicePoolData fetches the device's data. The status is read again
                            // afterwards, so the event raised reflects this poll.
                            dO.devicePoolData();
                            if(!GuiDisplay.getDisplayInstance().isDisposed()){
                                // A successful poll raises the response-OK event and takes the
                                // device off the tree's alarm list. An unauthorized response
                                // raises an access error instead and leaves the alarm list alone.
                                if(dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
                                	EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_RESPONSE_OK, al.bundle.getString("msg.txt22"), true);
                                    //Remove device alarm from the devices gui tree
                                	DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(dO);
                                	// security-free device without secured session: report security event
                                	if (dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && dO.checkDeviceUdpDataFrame("L") && dO.getUdpData("L", "SF2_12").equals("1")) {
                                		if (!dO.isSecuredSessionRequired()){
                                			EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, al.bundle.getString("umacSession.authFailureMessage"), true);
                                		}
                                	}
                                } else if (dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED){
                                	EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "Authorization error, please check device communication parameters.", true);
                                }
                            }
                        }else{
                        	// A device with type -1 or an unavailable status raises either an info
                        	// event, when deviceAccessible is set, or an alarm event. The alarm
                        	// event has type 16 when the global alarm is confirmed and 5
                        	// otherwise. In both cases the device goes onto the tree's alarm list.
                        	if(dO.deviceAccessible){
                        		EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_SYSTEM_INFO, al.bundle.getString("msg.txt22_3"), true);
                            }else{
                            	EventManager.getEventManager().deviceEvent(dO, dO.isGlobalAlarmConfirmed()?16 : 5, al.bundle.getString("msg.txt22_2"), true);
                            }
                        	dO.setAlarmIndicator(true);
                        	
                        	//Generate device alarm to the devices gui tree
                            DevicesGuiTree.getDevicesTreeInstance().addToAlarmList(dO); 
                        }
                        
                        // The tree is checked for disposal here and again inside the runnable,
                        // because the UI thread may dispose it between the two checks.
                        if(!GuiDisplay.getDisplayInstance().isDisposed() && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                        	
                        	 final Runnable notifyTreeListeners = new Runnable() {
                                 public void run() {
                                	// re-notify selection listeners when the polled device is the selected tree node
                                 	if(!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                 		TreeItem[] selectedTreeNode = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                 		if(selectedTreeNode!=null && selectedTreeNode.length==1 && selectedTreeNode[0] != null && !selectedTreeNode[0].isDisposed()){
                             				// Tree items keep their logic node under the key
                             				// "node", or under "parentDeviceNode". The first key
                             				// present is used, and listeners fire only when that
                             				// node's device is the one just polled, so the details
                             				// of the selected device get redrawn.
                             				if (selectedTreeNode[0].getData("node")!=null || selectedTreeNode[0].getData("parentDeviceNode")!=null){
                             					String nodeType = null;
                             					if (selectedTreeNode[0].getData("node")!=null) nodeType = "node";
                             					else if(selectedTreeNode[0].getData("parentDeviceNode")!=null) nodeType = "parentDeviceNode";
                             					if (nodeType != null && ((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).isDevice() &&
                             							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject()!= null && 
                             							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject().equals(dO)){
                             						// SWT creates an empty Event when none is passed, so
                             						// the tree's selection listeners run as though the
                             						// user had selected the item again.
                             						DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(org.eclipse.swt.SWT.Selection, null);
                                 				}
                                     		}
                                 		}
                                 	}
                                 }
                             };
                             // syncExec blocks this pool thread until the UI thread has run the
                             // update, so the task does not finish, and free its address, before
                             // the tree reflects the poll.
                             GuiDisplay.getDisplayInstance().syncExec(notifyTreeListeners);
                        }
                    }
                    // ModBus devices skip the service check and the VLAN update. The VLAN update
                    // runs only when the "vlanManagerDataOnPoll" setting is exactly "true".
                    if(!(dO instanceof ModBusDeviceObject)){
                		/** if client is in NMP mode */
	                    VerifyServiceDevice.verifyDeviceInParentServices(dO);
	                    if(al.getApplicationConfigData().get("vlanManagerDataOnPoll").equals("true")){
		        			VlanManager.getVlanManagerInstance().setDeviceVlans(dO);
		        		}
                    }
                }else{
                    dO.setDeviceType(-1);
                    dO.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
                }


                // next poll: positive interval in minutes plus a random offset, negative interval in seconds
                int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000  + new Random().nextInt(7)*10000):-1000*dO.getAutoRefreshInterval();

                // Worked example: an interval of 10 means 600000 ms plus 0 to 60000 ms in steps of
                // 10000, so the next poll falls between 10 and 11 minutes from now. An interval of
                // -30 gives 30000 ms. With auto-refresh off the counter becomes -1, which the
                // timer never picks up until auto-refresh is turned on again.
                dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
            }else{
                try {
                    /** client mode: get device data from the server data stash */
                	
                	 if(!GuiDisplay.getDisplayInstance().isDisposed()){
                    // In client mode the server owns the device. The client asks it to poll only
                    // for user-triggered requests; otherwise it just reads whatever the server has
                    // gathered so far.
                    ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
                    // Only managed devices with a user request make the server poll. The status
                    // goes to downloading first. The second argument is true for a single-device
                    // request, or for a group request when the devices list holds at most 100
                    // devices.
                    if(remoteDevice!=null && dO.isManaged() && (singleDevicePollMouse || groupPollRCmenu)){ // request a poll on the server side
                    	dO.setDeviceStatus(DeviceTypeAndStatus.STATUS_DOWNLOADING, singleDevicePollMouse || (groupPollRCmenu && DevicesList.getDevicesListInstance().getDevicesListSize()<=100));
                    	remoteDevice.pollRemoteDevice(deviceUid, singleDevicePollMouse, groupPollRCmenu);
                    }
                    // The server receives the timestamp of the last poll this client copied, which
                    // is set from poll_info further down. A missing server connection yields no
                    // stash.
                    HashMap<String, Object> remoteDeviceDataHashStash = remoteDevice!=null?remoteDevice.getAccumulatedDeviceData(deviceUid, dO.lastPollTimestamp): null;

                    if (remoteDeviceDataHashStash==null || GuiDisplay.getDisplayInstance().isDisposed()) {
                    	// Without data the poll is retried soon: after 5 s following a
                    	// single-device click, otherwise after 30 to 60 s. With auto-refresh off,
                    	// -2 keeps the request pending, so the timer queues it again on its next
                    	// tick.
                    	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:30000+new Random().nextInt(30000)):-2;
                        return;
                    }
                    
                    // Element 0 is the device type, 1 the poll status, 2 the additional alarm
                    // status and 3 the managed flag, as used by the setters below. The default
                    // means managed with an unknown type, which fails the data-ready test and
                    // falls through to the status checks.
                    int status[] = {-1, 0, 0, 1};
                    if(remoteDeviceDataHashStash.containsKey("status")) status = (int[]) remoteDeviceDataHashStash.get("status");
                    dO.setManaged(status[3]!=0?true:false);

                    if(dO.isManaged()){
                        long [] poll_info = null;

                        // poll_info is accepted only as a long array of exactly three values: the
                        // poll timestamp, the response timestamp and a flag compared against -2.
                        // Anything else leaves it null.
                        if(remoteDeviceDataHashStash.containsKey("poll_info") && remoteDeviceDataHashStash.get("poll_info")!= null && remoteDeviceDataHashStash.get("poll_info") instanceof long[] && ((long[])remoteDeviceDataHashStash.get("poll_info")).length==3){
                            poll_info = (long [])remoteDeviceDataHashStash.get("poll_info");
                        }
                        
                        
                        // poll data ready
                        if(status[0]!=-1 && (status[1]==3
                        		|| status[1]==8)
                                && poll_info!=null && poll_info[2]!=-2){
                           
                        	// Data counts as ready only when the type is known, the status is 3 or
                        	// 8, poll_info is valid and its third value is not -2. Managed flag
                        	// and type are written before the maps are parsed, so getters that
                        	// depend on the type see the new one.
                        	dO.setManaged(true);
                            dO.setDeviceType(status[0]);

                            // parse device data in case of poll OK
                            if(dO instanceof ModBusDeviceObject ){
                                // set modbus data
                                if(remoteDeviceDataHashStash.containsKey("modbus_data")) ((ModBusDeviceObject)dO).setModBusRegistersData((HashMap<Long, Integer>)remoteDeviceDataHashStash.get("modbus_data"));
                            }else if (status[0] == 100){
                            	if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("udp_map"));
                            	
                            	
                            	// set UES status flag for the device
                            	if(remoteDeviceDataHashStash.containsKey("flag_ssr")) dO.setSecuredSessionRequired((boolean) remoteDeviceDataHashStash.get("flag_ssr"));
                            	
                            	// security-free device without secured session: report security event
                            	if (dO.checkDeviceUdpDataFrame("L") && dO.getUdpData("L", "SF2_12").equals("1")){
                            		// The access-error event is raised only when the "L" frame
                            		// exists, its "SF2_12" field is "1" and the flag received from
                            		// the server says no secured session is required.
                            		if (!dO.isSecuredSessionRequired()){
                            			EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, al.bundle.getString("umacSession.authFailureMessage"), true);
                            		} 
                            	}
                            	
                            }else if(status[0]==110 || status[0]==111){
                                // set UDP and XML data maps
                                if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("udp_map"));
                                
                                // Types 110 and 111 carry both a UDP map and an XML map; each is
                                // copied only when its key is present, so a missing key keeps the
                                // previous map.
                                if(remoteDeviceDataHashStash.containsKey("xml_map")) dO.setDeviceXmlDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("xml_map"));
                            }else if(status[0]==112 || status[0]==113){
	                            // set json data map
	                            if(remoteDeviceDataHashStash.containsKey("json_map")) dO.setDeviceJsonDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("json_map"));
                            }else if(status[0]==DeviceTypeAndStatus.LMMP_DEVICE){

                                // set teramile frames XML (for LMMP device)
                                if(remoteDeviceDataHashStash.containsKey("llmp_map")) dO.setTeraMileDeviceData((HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>>)remoteDeviceDataHashStash.get("llmp_map"));
                                
                                // set teramile frames XML for specific unit subtypes (for LMMP device)
                                if(remoteDeviceDataHashStash.containsKey("llmp_subtype_map")) dO.setLmmpDeviceUnitSubtypeData((HashMap<String, Integer>)remoteDeviceDataHashStash.get("llmp_subtype_map"));
                                
                                // set UDP data devmap
                                if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("udp_map"));
                                
                                // set XML data devmap
                                if(remoteDeviceDataHashStash.containsKey("xml_map")) dO.setDeviceXmlDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("xml_map"));
                                
                                // update rack unit modules data
                                dO.updateLmmpDeviceRackUnitModules_xml();
                                
                                // discover and fill RMPs and services data
                                LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(dO);
                                // Discovery runs last, after the LMMP, UDP and XML maps are set
                                // and the rack unit modules are rebuilt, so it works on the data
                                // from this poll.
                                if (lmmpProcessor!=null){
                                	lmmpProcessor.discover();
                                }

                            }else if (status[0]==DeviceTypeAndStatus.SNMP_CONV_12_NEW || status[0]==DeviceTypeAndStatus.SNMP_CONV_24_NEW){
                            	// Both new converter types take a UDP map and an SNMP map. All
                            	// types not named here fall back to the SNMP map alone.
                            	if(remoteDeviceDataHashStash.containsKey("udp_map")) dO.setDeviceUdpDataMap((HashMap<String, byte[]>)remoteDeviceDataHashStash.get("udp_map"));
                            	
                            	// set SNMP data map
                                if(remoteDeviceDataHashStash.containsKey("snmp_map")) dO.setDeviceHashMapDataSNMP((HashMap<String, String>)remoteDeviceDataHashStash.get("snmp_map"));
								
                            }else{
                            	
                            	 // set SNMP data map
                                if(remoteDeviceDataHashStash.containsKey("snmp_map")) dO.setDeviceHashMapDataSNMP((HashMap<String, String>)remoteDeviceDataHashStash.get("snmp_map"));
                            }
                            
                            
                            // set port data maps
                            if(remoteDeviceDataHashStash.containsKey("port_desc_map")) dO.setDevicePortDescHashMapDataSNMP((HashMap<String, String>)remoteDeviceDataHashStash.get("port_desc_map"));
                            // Port description, link alarm and usage maps are optional keys. Each
                            // one replaces the device's map only when the server sent it.
                            if(remoteDeviceDataHashStash.containsKey("port_alarms_map")) {
                            	
                            	dO.setDevicePortLinkAlarms((HashMap<Integer, ArrayList<Boolean>>)remoteDeviceDataHashStash.get("port_alarms_map"));
                            	
                            }
                            
                            if (remoteDeviceDataHashStash.containsKey("port_usage_map")){

                            	dO.setPortUsageMap((HashMap<Integer, Long>)remoteDeviceDataHashStash.get("port_usage_map"));
                            	
                            }
                            if (poll_info !=null ){
                            	dO.setDeviceStatus(status[1], poll_info[0], poll_info[1], singleDevicePollMouse);
                            }
                             // parse device additional alarms
                             dO.setDeviceAdditionalUserAlarmStatus(status[2], false);
                            
                            // The response-OK and unauthorized events mirror the local path. The
                            // alarm-list removal is guarded against a missing tree instance.
                            if (!GuiDisplay.getDisplayInstance().isDisposed()){
                                if (dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
                                	EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_RESPONSE_OK, al.bundle.getString("msg.txt22"), true);
                                	if(DevicesGuiTree.getDevicesTreeInstance()!=null)DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(dO);
                                } else if (dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED){
                                	EventManager.getEventManager().deviceEvent(dO, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "Authorization error, please check device communication parameters.", true);
                                }   
                                if(!GuiDisplay.getDisplayInstance().isDisposed() && DevicesGuiTree.getDevicesTreeInstance()!=null && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                	// Besides re-firing selection for the polled device when it is
                                	// the selected item, this refresh also updates the active
                                	// alarms part on every call, whatever is selected.
                                	final Runnable singleDeviceTreeUpdate = new Runnable() {
                                         public void run() {
                                        	 if(!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
                                            	TreeItem[] selectedTreeNode = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                         		if(selectedTreeNode!=null && selectedTreeNode.length==1 && selectedTreeNode[0] != null && !selectedTreeNode[0].isDisposed()){
                                     				if (selectedTreeNode[0].getData("node")!=null || selectedTreeNode[0].getData("parentDeviceNode")!=null){
                                     					String nodeType = null;
                                     					if (selectedTreeNode[0].getData("node")!=null) nodeType = "node";
                                     					else if(selectedTreeNode[0].getData("parentDeviceNode")!=null) nodeType = "parentDeviceNode";
                                     					if (nodeType != null && ((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).isDevice() &&
                                     							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject()!= null && 
                                     							((DevicesLogicTree.TreeNode)selectedTreeNode[0].getData(nodeType)).getDeviceObject().equals(dO)){
                                     						DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(org.eclipse.swt.SWT.Selection, null);
                                         				}
                                     				}
                                         		}
                                         		// update Active Alarms table when changes made in tree
                                         		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updateActiveAlarmsPart();
                                             }
                                         }
                                     };
                                	GuiDisplay.getDisplayInstance().syncExec(singleDeviceTreeUpdate);

                                }
                            }
                            // submit in VLAN Manager input devices
                            if(!(dO instanceof ModBusDeviceObject ) && al.getApplicationConfigData().get("vlanManagerDataOnPoll").equals("true")){
	        					// In client mode the VLAN update runs only for fresh data and only
	        					// when the "vlanManagerDataOnPoll" setting is exactly "true".
	        					VlanManager.getVlanManagerInstance().setDeviceVlans(dO);
	        				}
                            // Client intervals add a fixed 30 s plus up to 30 s on top of the
                            // minutes. Worked example: 5 minutes gives 300000 + 30000 + 0..29999
                            // ms, so the next poll falls 330 to 360 s from now. Adding the device
                            // to refreshNodes leaves its tree update to the next GUI tick of the
                            // timer.
                            int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                            dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                            refreshNodes.add(dO);
                        }else if(status[1]==2){
                        	// For status 2 the status and type are set from the server, the device
                        	// gets the same alarm event and indicator that the local path uses for
                        	// an unreachable device, and it is rescheduled like a successful poll.
                        	if(poll_info!=null) dO.setDeviceStatus(status[1], poll_info[0], poll_info[1], singleDevicePollMouse); 
                        	else dO.setDeviceStatus(status[1], singleDevicePollMouse); 
                            dO.setDeviceType(status[0]);

                            if(!GuiDisplay.getDisplayInstance().isDisposed()){
                                EventManager.getEventManager().deviceEvent(dO, dO.isGlobalAlarmConfirmed()?16 : 5, al.bundle.getString("msg.txt22_2"), true);
                                dO.setAlarmIndicator(true);
                             }
                            int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                            dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                            refreshNodes.add(dO);
                        }else if(status[1]==6 || status[1]==1){
                        	// Statuses 6 and 1 are retried sooner: after 5 s for a single-device
                        	// click, otherwise after 15 to 30 s. No data is copied.
                        	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:15000+new Random().nextInt(15000)):-2;
                        }else if(status[1]==0){
                        	long cnt_pr = dO.advancedCounter;
                        	// Status 0 is retried after 5 s or 30 to 60 s. With auto-refresh off,
                        	// a pending -2 stays -2, so the timer keeps re-queueing the request
                        	// each tick until the server reports something else. Any other value
                        	// becomes -1.
                        	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+(singleDevicePollMouse?5000:30000+new Random().nextInt(30000)):(cnt_pr==-2?-2:-1);
                        }else{  // device is out of the polling list on the server side
                        	
                        	// For any other status, the schedule changes only when the server's
                        	// third poll_info value is -2. Otherwise advancedCounter keeps its
                        	// previous value.
                        	if (poll_info[2] == -2) dO.advancedCounter = -2;
                        }
                        
                        if (poll_info != null){
                        	// New formatters are made for each poll because SimpleDateFormat is
                        	// not thread-safe and this code runs on many pool threads. The text
                        	// has the form day.month.year - hours:minutes:seconds.
                        	SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
                        	SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        	// Storing the poll timestamp matters beyond display: the next call to
                        	// getAccumulatedDeviceData passes it back to the server.
                        	dO.lastPollTimestamp = poll_info[0];
                        	dO.lastPollTime = formatterDate.format(poll_info[0]) + " - " + formatterTime.format(poll_info[0]);
                        	dO.lastResponseTimestamp = poll_info[1];
                        	// keep the previous response time when no response was received
                        	dO.lastResponseTime = poll_info[1] <= 0 ? dO.lastResponseTime : formatterDate.format(poll_info[1]) + " - " + formatterTime.format(poll_info[1]);
                        }
                        remoteDevice = null;
                        // Status-dependent follow-up runs only once the status has settled, that
                        // is, not while it is no status, checking or downloading.
                        if (dO.getDeviceStatus() != DeviceTypeAndStatus.STATUS_NO_STATUS && dO.getDeviceStatus() != DeviceTypeAndStatus.STATUS_CHECKING && dO.getDeviceStatus() != DeviceTypeAndStatus.STATUS_DOWNLOADING){
                        	if (ReleaseInfo.getReleaseInfo().isSBM()){
                        		SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(dO);
                        	}
                        	if (!(dO instanceof ModBusDeviceObject)){
                        		VerifyServiceDevice.verifyDeviceInParentServices(dO);
                        	}
                        }
                    }else{
                        // A device the server reports as unmanaged gets type -1 and no status. It
                        // is rescheduled with the client interval and queued for a tree refresh.
                        dO.setDeviceType(-1);
                        dO.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, false);

                        int interval_ms = dO.getAutoRefreshInterval()>0?(dO.getAutoRefreshInterval()*60*1000 + 30000 + new Random().nextInt(30000)):-1000*dO.getAutoRefreshInterval();
                        
                        dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+interval_ms:-1;
                        refreshNodes.add(dO);
                    }
                    }
                } catch (Exception e) {
                	dO.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, false);
                	// Any exception in client mode clears the status and backs off 60 to 90 s.
                	// With auto-refresh off, -2 leaves the request pending for the next tick.
                	dO.advancedCounter = dO.getAutoRefresh()?System.currentTimeMillis()+60000L+new Random().nextInt(30000):-2;

                	NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
    
    }


	/**
	 * Creates a poll task for the device and runs it, if one was created
	 * @param device - the device to poll
	 * @param forcePoll - whether the poll is forced
	 * @param groupPoll - whether the poll is part of a group poll
	 */
	public void devicePollRequest(final DeviceObject device,  boolean forcePoll, boolean groupPoll ){
		// Setting -2 before the task is built gives it the lowest priority value, so it leaves the
		// queue ahead of every timer task, and it lets the timer retry the device when the address
		// is already waiting and no task is built here.
		device.advancedCounter = -2;
		Runnable task = createPollTask(device, forcePoll, groupPoll);
		if (task != null)
			runTask(task);
	}

	/**
	 * A method to suspend the action when trying to perform some common action in the application, like polling devices
	 * @param suspend -> boolean value to set the suspension
	 */
	public void suspend(boolean suspend){
		// Suspending makes ticks, new tasks and tasks not yet started do nothing. Tasks already
		// inside devicePollAction finish normally.
		isSuspended = suspend;
	}

	/**
	 * A method to clear all tasks queued
	 */
	public void clearTasksQueue(){
		// Removes waiting tasks, and forgets every reserved address, including those of tasks
		// still running, so the timer may queue such a device again before its current poll ends.
		// Exceptions are ignored.
		try {
			if (queue != null)
				queue.clear();
			if (queuedAddresses != null)
				queuedAddresses.clear();
		} catch (Exception ex) {}
	}

	/**
	 * A boolean method that checks if the specified parameter, representing the Ip address of the device is queued for polling or not
	 * @param ip - the address of the device
	 * @return true if the address is queued for polling
	 */
	public boolean isAtThePollQueue(String ip){
		// Returns true from the moment createPollTask reserves the address until that task
		// finishes, which covers both waiting and running polls.
		if (queuedAddresses !=null && queuedAddresses.contains(ip))
			return true;
		return false;
	}

	/**
	 * @return a short summary of the queue sizes and processing counters
	 */
	public String queueInfo(){
		// Example output: "A Queue: 3, TQueue: 1, InProgress: 2, Procesed: 40". The first figure
		// counts reserved addresses, waiting or running; the second counts only tasks waiting in
		// the pool.
		return "A Queue: "+ queuedAddresses.size()+", TQueue: "+queue.size()+", InProgress: "+currentInProgress+", Procesed: "+alreadyProcessed;
	}

	/**
	 * Starts the thread that handles the group polling of devices
	 * @param treeNodes - the nodes list selected by the user
	 */
	public void startGroupPolling(final ArrayList<DevicesLogicTree.TreeNode> treeNodes){
		// Walks the nodes on a new thread, so the UI thread is not held up while groups are
		// expanded and tasks are queued. A null list starts nothing.
		if (treeNodes != null){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					pollDevicesGroup(treeNodes);		
				}
			});
			t.start();
		}		
	}
	

	/**
	 * Stack unit devices are skipped. Group nodes are replaced by their child device nodes and
	 * handled by a recursive call. The single and group flags therefore depend on each list's own
	 * size.
	 */
	private void pollDevicesGroup(ArrayList<DevicesLogicTree.TreeNode> treeNodes) {
		if (treeNodes != null) {
			for (int i = 0; i < treeNodes.size(); i++) {
				if (treeNodes.get(i) != null && !treeNodes.get(i).isStackUnitDevice()) {
					if (treeNodes.get(i).isDevice()) {
						if (treeNodes.get(i).getDeviceObject() != null) {
							// A list of one device marks a single-device poll; a longer list marks
							// a group poll. Worked example: selecting a group with one child
							// device gives a child list of size 1, so that device is polled as a
							// single device.
							devicePollRequest(treeNodes.get(i).getDeviceObject(), treeNodes.size() == 1, treeNodes.size() > 1);
						}
					} else {
						if (treeNodes.get(i).getChildNodesCount() != 0) {
							ArrayList<DevicesLogicTree.TreeNode> devicesList = new ArrayList<DevicesLogicTree.TreeNode>();
							treeNodes.get(i).getChildDeviceNodesList(devicesList);
							pollDevicesGroup(devicesList);
						}
					}
				}
			}
		}
	}

	/**
	 * Executes polling for a list of devices
	 * This will start a thread that triggers the polling for every device of the list
	 * @param devices - the devices to poll
	 */
	public void startDevicePolling(final ArrayList<DeviceObject> devices){		
		// Queues a poll for every device in the list on a new thread. A list of one is a
		// single-device poll, so in client mode its retries are 5 s. Each device of a longer list
		// is marked as part of a group.
		if (devices != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < devices.size(); i++) {						
						devicePollRequest(devices.get(i), devices.size() == 1, devices.size() > 1);						
					}
				}
			});
			t.start();
		}
	}
/**
 * 
 * @param device - indicates the device for which polling should be executed
 */
public void remoteDeviceRefreshAction_NoThreaded(final DeviceObject device) {
	// Runs on the caller's thread and asks the server directly for status and data maps, instead
	// of reading the accumulated stash. When the display is disposed, nothing happens at all.
	if (!GuiDisplay.getDisplayInstance().isDisposed()){
	String deviceAddress = device.getDeviceAddress();
	// The downloading status is shown first, while the server is asked.
	device.setDeviceStatus(DeviceTypeAndStatus.STATUS_DOWNLOADING, true);
	ServerDevice remoteDevice = null;
	try{
		// A failure to reach the client commands is ignored; remoteDevice stays null and the else
		// branch at the end marks the device as having no status.
		remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
	}catch(Exception exc){}
	if (remoteDevice != null) {
		// The status array must have exactly three values: type, status and additional alarm
		// status. Any other answer clears the status.
		int[] remoteStatus = remoteDevice.getRemoteDeviceStatus(deviceAddress);
		if (remoteStatus != null && remoteStatus.length == 3) {
			device.setDeviceType(remoteStatus[0]);
			device.setDeviceAdditionalUserAlarmStatus(remoteStatus[2], false);
			device.setDeviceStatus(remoteStatus[1], true);
		} else {
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
		}
		// Data maps are copied only for an OK or unauthorized status with a known type. Switches
		// of the UDP type take the UDP map, XML switches both UDP and XML, and every other type
		// the SNMP map.
		if ((device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED) && device.getDeviceType() != -1) {
			if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
				HashMap<String, byte[]> orginal = remoteDevice.getRemoteUdpDeviceDataMap(deviceAddress);
				device.setDeviceUdpDataMap(orginal);
			} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) {
				HashMap<String, byte[]> orginalUdp = remoteDevice.getRemoteUdpDeviceDataMap(deviceAddress);
				device.setDeviceUdpDataMap(orginalUdp);
				HashMap<String, byte[]> orginalXml = remoteDevice.getRemoteXmlDeviceDataMap(deviceAddress);
				device.setDeviceXmlDataMap(orginalXml);
			}else {
				HashMap<String, String> orginal = remoteDevice.getRemoteSnmpDeviceDataMap(deviceAddress);
				device.setDeviceHashMapDataSNMP(orginal);
			}
			// Port descriptions and link alarms are copied for every type that passed the check
			// above.
			HashMap<String, String> orginal = remoteDevice.getRemoteDevicePortDescriptionMap(deviceAddress);
			device.setDevicePortDescHashMapDataSNMP(orginal);
			HashMap<Integer, ArrayList<Boolean>> orginal2 = remoteDevice.getRemoteDevicePortLinkAlarms(deviceAddress);
			device.setDevicePortLinkAlarms(orginal2);
		}
		if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS) {
			// no status received; retry in 30 seconds
			device.advancedCounter = System.currentTimeMillis()+ 30000L;
		} else if (device.getDeviceType() == -1 || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
			// Accessible devices raise a status info event. Inaccessible devices raise alarm event
			// type 5. In both cases the alarm indicator is set and the device joins the tree's
			// alarm list.
			if (device.deviceAccessible) {
				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_STATUS_INFO, al.bundle.getString("msg.txt22_3"), true);
			} else {
				EventManager.getEventManager().deviceEvent(device, device.isGlobalAlarmConfirmed() ? 5 : 5, al.bundle.getString("msg.txt22_2"), true);
			}
			device.setAlarmIndicator(true);

			DevicesGuiTree.getDevicesTreeInstance().addToAlarmList(device);
		} else {
			if (!GuiDisplay.getDisplayInstance().isDisposed()){
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_RESPONSE_OK, al.bundle.getString("msg.txt22"), true);

					DevicesGuiTree.getDevicesTreeInstance().removeFromAlarmList(device);
				} else if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "Authorization error, please check device communication parameters.", true);
				}
			}
		}

		// When the refreshed device is the selected "node" item, selection listeners fire again so
		// its details are redrawn. Items stored under "parentDeviceNode" are not checked here.
		if (!GuiDisplay.getDisplayInstance().isDisposed() && !DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
			GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
				@Override
				public void run() {					
						if (!DevicesGuiTree.getDevicesTreeInstance().isTreeDisposed()){
							TreeItem[] items = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
							if (items != null && items.length == 1 && items[0] != null && !items[0].isDisposed() &&
									(DevicesLogicTree.TreeNode) items[0].getData("node") != null &&
									((DevicesLogicTree.TreeNode) items[0].getData("node")).isDevice() &&
									((DevicesLogicTree.TreeNode) items[0].getData("node")).getDeviceObject() != null &&
									(((DevicesLogicTree.TreeNode) items[0].getData("node")).getDeviceObject().equals(device))) {
								DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.Selection, null);
							}
						}				
				}
			});
		}

		// Worked example: an interval of 15 gives 900000 ms plus 0 to 59999 ms. An interval of -20
		// gives 20000 ms. The result is written whatever the auto-refresh setting and whatever
		// status was reached above.
		int interval_ms;
		if (device.getAutoRefreshInterval() > 0)
			interval_ms = device.getAutoRefreshInterval() * 60 * 1000 + new Random().nextInt(60000);
		else
			interval_ms = -1 * 1000 * device.getAutoRefreshInterval();
		device.advancedCounter = System.currentTimeMillis() + interval_ms;
		remoteDevice = null;
	} else {
		// Without a server connection the device is marked as having no status and is retried in
		// 30 s.
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
		device.advancedCounter = System.currentTimeMillis()+ 30000L;
	}
	}
}

	
	/**
	 * For each active connection whose device address is in the devices list, the connection
	 * status is set to -1 and its control is redrawn. The device is then polled with the
	 * single-device flag. Inactive connections and unknown addresses are left alone.
	 */
	public void refreshChannelData(DevicesLogicTree.Channel ch){
		ArrayList<DevicesLogicTree.ChannelConnection> connections = ch.getConnections();
		if (connections != null && connections.size() > 0) {
			for (DevicesLogicTree.ChannelConnection channelConnection : connections) {
				if ((channelConnection.isActiveDevice()) && (channelConnection.getDeviceIp() != null) 
						&& (DevicesList.getDevicesListInstance().getDeviceObject(channelConnection.getDeviceIp()) != null)) {
					channelConnection.connectionStatus = -1;
					GuiApplicationMain.getGuiApplicationMainInstance().updateConnectionControl(channelConnection);

					devicePollRequest(DevicesList.getDevicesListInstance().getDeviceObject(channelConnection.getDeviceIp()), true, false);
				}
			}
		}
	}
	
	/**
	 * Dialog displayed to user, containing fields and buttons required to add 
	 * new device to list
	 * 
	 * @param parentShell parent of the dialog
	 */
	public void displayAddNewDeviceWindow(final Shell parentShell){
		// Stand-alone mode always allows adding. Client mode needs device-list edit rights and an
		// unlocked list. With rights present, the refusal must be due to the lock, which chooses
		// between the two message keys.
		String message="";
		boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance()).getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		if (!doIt) message = (ClientLoginManager.getInstance()).getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
		// In client mode the write access of the target group is checked too. That group is the
		// selected group, or the parent group of a selected device, or the first root node when it
		// is a group. With none of these, only the rights above apply.
		if (doIt && al.nmpClientMode){			
			//------------------------------------------------------------------------------------------------------------------
			DevicesLogicTree.TreeNode parentDeviceNode = null; 
			if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1 &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode")==null &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node") != null &&
					!((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice()){
				parentDeviceNode = (DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node");
			}else if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1 &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode")==null &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node") != null &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice() &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode()!=null &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode().getNodeTreeItem()!=null){
				parentDeviceNode = ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode();
			}else if (DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList()!=null &&
					DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().size()>0 &&
					!DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0).isDevice()){
				parentDeviceNode = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);
			}
			if (parentDeviceNode!=null){
				// Only read-write access to that group allows adding; any other mode shows "[NO
				// ACCESS]" instead of the dialog.
				doIt = parentDeviceNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE;
				if (!doIt) message = "[NO ACCESS]";
			}
		}
		if (doIt){
			///--------------------------------------------------
			final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
			shell.setText(al.bundle.getString("main.menu.add.addNew"));
			// Worked example: a parent at x = 100 that is 1200 pixels wide gives x = 100 + 600 -
			// 300 = 400, and the dialog opens 20 pixels below the parent's top edge.
			shell.setLocation(parentShell.getLocation().x+parentShell.getSize().x/2-300, parentShell.getLocation().y+20);
			shell.setImage(parentShell.getImage());
			//-----------
			GridLayout shellGl = new GridLayout();
			shellGl.numColumns=1;
			shellGl.makeColumnsEqualWidth=true;
			shellGl.marginHeight=5;
			shellGl.marginWidth=5;
			shellGl.horizontalSpacing=5;			
			shell.setLayout(shellGl);		

			GridData shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace=true;
			shellGd.horizontalAlignment = SWT.FILL;
			shellGd.grabExcessVerticalSpace=true;
			shellGd.verticalAlignment = SWT.FILL;
			
			// All input groups sit in a vertical row layout inside a scrolled composite. The
			// container is packed and set as content only after every group exists, so the scroll
			// area matches the full form.
			final ScrolledComposite sc = new ScrolledComposite(shell,SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(shellGd);
			
			RowLayout rl = new RowLayout(SWT.VERTICAL);
			rl.fill=true;
			
			final Composite container = new Composite(sc,SWT.NONE);
			container.setLayout(rl);

			/**
			 * 
			 * GRUPA 1
			 * 
			 * 
			 */
			//Grupa 1 ----------------------------------------------------------
			Group grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("ipReq.ip"));
			grp.setLayoutData(new RowData());
			GridLayout ipGl = new GridLayout(); 
			ipGl.marginHeight=5;
			ipGl.marginWidth=5;
			ipGl.makeColumnsEqualWidth=true;
			ipGl.numColumns=2;
			grp.setLayout(ipGl);
			
			//label
			GridData ipGd = new GridData();
			Label l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("ipReq.ip")+":");
			l.setLayoutData(ipGd);

			//textBox				
			ipGd = new GridData();
			ipGd.widthHint=150;
			final Text txtIp = new Text(grp,SWT.BORDER);
			txtIp.setText("1.1.1.1");						
			txtIp.setLayoutData(ipGd);
			// Selecting the preset address lets the first keystroke replace it.
			txtIp.selectAll();
			
			/**
			 * 
			 * GRUPA 2
			 * 
			 * 
			 */
			//Grupa 2 ----------------------------------------------------------
			grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("main.menu.allDev.auth"));
			grp.setLayoutData(new RowData());
			
			GridLayout autGl = new GridLayout();
			autGl.numColumns=2;
			autGl.makeColumnsEqualWidth=true;
			autGl.marginHeight=5;
			autGl.marginWidth=5;
			grp.setLayout(autGl);
			
			//USM Info Separator
			Label infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("SNMPv3");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			GridData autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("USM "+al.bundle.getString("info.txt788")); //user name
			l.setLayoutData(autGd);

			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtUsmUser = new Text(grp,SWT.BORDER);
			// Every credential field is pre-filled from the application's default settings, so a
			// new device starts with those values.
			txtUsmUser.setText(al.getApplicationConfigData().get("defSnmpUsmUser"));						
			txtUsmUser.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt927")); //auth algo
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Combo cbAuthAlg = new Combo(grp,SWT.BORDER);
			cbAuthAlg.add("NoAuth");
			cbAuthAlg.add("MD5");
			cbAuthAlg.add("SHA");
			// A default algorithm name not in the list falls back to the first entry, NoAuth. The
			// privacy combo below uses the same rule with NoPriv.
			if(cbAuthAlg.indexOf(al.getApplicationConfigData().get("defSnmpAuthAlg"))!=-1) cbAuthAlg.select(cbAuthAlg.indexOf(al.getApplicationConfigData().get("defSnmpAuthAlg")));
			else cbAuthAlg.select(0);
			cbAuthAlg.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt928")); //Haslo uwierzytelniania
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtAuthPass = new Text(grp,SWT.BORDER);
			txtAuthPass.setEchoChar('*');
			txtAuthPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// Double-clicking toggles between hidden and plain text, only for a client
					// with rights below 2 or, in stand-alone mode, a logged-in admin. An echo char
					// of 0 shows the text. The same handler is repeated on every secret field of
					// the dialog.
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtAuthPass.setText(al.getApplicationConfigData().get("defSnmpAuthPass"));						
			txtAuthPass.setLayoutData(autGd);
						
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt929")); //priv algo
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Combo cbPrivAlg = new Combo(grp,SWT.BORDER);
			cbPrivAlg.add("NoPriv");
			cbPrivAlg.add("DES");
			cbPrivAlg.add("AES");
			cbPrivAlg.add("AES192");
			cbPrivAlg.add("AES256");
			cbPrivAlg.add("3DES");
			if(cbPrivAlg.indexOf(al.getApplicationConfigData().get("defSnmpPrivAlg"))!=-1) cbPrivAlg.select(cbPrivAlg.indexOf(al.getApplicationConfigData().get("defSnmpPrivAlg")));
			else cbPrivAlg.select(0);
			cbPrivAlg.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt930")); //Haslo prywatne
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtPrivPass = new Text(grp,SWT.BORDER);
			txtPrivPass.setEchoChar('*');
			txtPrivPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtPrivPass.setText(al.getApplicationConfigData().get("defSnmpPrivPass"));						
			txtPrivPass.setLayoutData(autGd);
			
			// Listeners Enable/Disable Boxes
			cbAuthAlg.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					// Choosing NoAuth empties and disables the authentication password and forces
					// NoPriv with an empty, disabled privacy password. Choosing an algorithm
					// enables the password and the privacy combo; the privacy password stays under
					// the control of the privacy listener.
					if (cbAuthAlg.getSelectionIndex()==0){
						txtAuthPass.setText("");
						txtAuthPass.setEnabled(false);
						
						cbPrivAlg.select(0);
						cbPrivAlg.setEnabled(false);

						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);
					}else{
						txtAuthPass.setEnabled(true);
						cbPrivAlg.setEnabled(true);
					}					
				}
			});
			cbPrivAlg.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					if (cbPrivAlg.getSelectionIndex()==0){
						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);						
					}else{
						txtPrivPass.setEnabled(true);
					}					
				}
			});
			
			// Firing both listeners once makes the enabled state match the preselected defaults.
			// Authentication goes first, so that its NoAuth case can force NoPriv before the
			// privacy listener runs.
			cbAuthAlg.notifyListeners(SWT.Selection, null);
			cbPrivAlg.notifyListeners(SWT.Selection, null);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt931")); //USM context
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtContext = new Text(grp,SWT.BORDER);
			txtContext.setText(al.getApplicationConfigData().get("defSnmpContext"));						
			txtContext.setLayoutData(autGd);
			
			
			//SNMPv1/2 Info Separator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("SNMPv1 / SNMPv2c");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("snmp.get")+":"); // "get"
			l.setLayoutData(autGd);
			//txtbox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtGetCom = new Text(grp,SWT.BORDER);
			txtGetCom.setText(al.getApplicationConfigData().get("defSnmpGet"));						
			txtGetCom.setLayoutData(autGd);
						
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("snmp.set")+":"); //set
			l.setLayoutData(autGd);							
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtSetCom = new Text(grp,SWT.BORDER);
			txtSetCom.setEchoChar('*');
			txtSetCom.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtSetCom.setText(al.getApplicationConfigData().get("defSnmpSet"));						
			txtSetCom.setLayoutData(autGd);
			
			//FTP Info Separator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("FTP (Access Management Module: MS416020-B)");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("FTP "+al.bundle.getString("ftp.login")+":");
			l.setLayoutData(autGd);

			//txtbox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtFtpLog = new Text(grp,SWT.BORDER);
			txtFtpLog.setText(al.getApplicationConfigData().get("defFtpLog"));						
			txtFtpLog.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("FTP "+al.bundle.getString("ftp.pass")+":");
			l.setLayoutData(autGd);
							
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtFtpPass = new Text(grp,SWT.BORDER);
			txtFtpPass.setEchoChar('*');
			txtFtpPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtFtpPass.setText(al.getApplicationConfigData().get("defFtpPass"));						
			txtFtpPass.setLayoutData(autGd);

			//UMAC G5 infoSeparator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			GridData umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
			l.setLayoutData(umacGd);

			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacUser = new Text(grp,SWT.BORDER);
			// The G5 secured-session user is fixed to "local" and disabled, so it is stored
			// exactly as shown.
			txtUmacUser.setText("local");
			txtUmacUser.setEnabled(false);
			txtUmacUser.setLayoutData(umacGd);
			
			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacPass = new Text(grp,SWT.BORDER);
			txtUmacPass.setEchoChar('*');
			txtUmacPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtUmacPass.setText(al.getApplicationConfigData().get("ssPass"));
			txtUmacPass.setLayoutData(umacGd);
			
			//UMAC G6 infoSeparator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));

			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacUserG6 = new Text(grp,SWT.BORDER);
			txtUmacUserG6.setText(al.getApplicationConfigData().get("ssUnameG6"));
			txtUmacUserG6.setLayoutData(umacGd);
			
			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacPassG6 = new Text(grp,SWT.BORDER);
			txtUmacPassG6.setEchoChar('*');
			txtUmacPassG6.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtUmacPassG6.setText(al.getApplicationConfigData().get("ssPassG6"));
			txtUmacPassG6.setLayoutData(umacGd);
			
			 
			//Grupa 3---------------------------------------------------------------
			grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("main.menu.allDev.comm"));
			grp.setLayoutData(new RowData());

			GridLayout netGl = new GridLayout();
			netGl.numColumns=2;
			netGl.makeColumnsEqualWidth=false;
			netGl.marginHeight=5;
			netGl.marginWidth=5;
			grp.setLayout(netGl);

			//timeout
			GridData netGd = new GridData();
			
			Label timeout = new Label(grp, SWT.NONE);
			timeout.setText(al.bundle.getString("config.txt7")+" [sec]:");
			timeout.setLayoutData(netGd);

			netGd = new GridData();
			
			final Combo comboTimeOut = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			comboTimeOut.add("1");
			comboTimeOut.add("2");
			comboTimeOut.add("3");
			comboTimeOut.add("4");
			comboTimeOut.add("5");
			comboTimeOut.add("6");
			// Entry i shows the value i + 1, so the configured value minus one is the index.
			// Worked example: a default of "3" selects index 2. Retries use the same mapping, and
			// the add button turns index + 1 back into the value.
			comboTimeOut.select(Integer.parseInt(al.getApplicationConfigData().get("defSnmpTO"))-1);			
			comboTimeOut.setLayoutData(netGd);
			
			//retries
			netGd = new GridData();
			Label ret = new Label(grp, SWT.NONE);
			ret.setText(al.bundle.getString("config.txt8")+":");
			ret.setLayoutData(netGd);
			
			//txtbox
			netGd = new GridData();
			
			final Combo comboRet = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			comboRet.add("1");
			comboRet.add("2");
			comboRet.add("3");
			comboRet.add("4");
			comboRet.add("5");
			comboRet.add("6");
			comboRet.select(Integer.parseInt(al.getApplicationConfigData().get("defSnmpRet"))-1);						
			comboRet.setLayoutData(netGd);
						
			netGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("config.txt9")+":");		
			l.setLayoutData(netGd);
			//txtbox
			netGd = new GridData();
			
			final Button btEnAuto = new Button(grp, SWT.CHECK);
			btEnAuto.setText(al.bundle.getString("global.enable"));
			btEnAuto.setLayoutData(netGd);
			
			if (al.getApplicationConfigData().get("poolAuto").equals("1"))btEnAuto.setSelection(true);
			
			netGd = new GridData();
			
			Label inter = new Label(grp, SWT.NONE);
			inter.setText(al.bundle.getString("addNew.txt2")+" [min]:");		
			inter.setLayoutData(netGd);
		
			netGd = new GridData();
			
			// Labels and minute values share indexes. Worked example: a configured "poolAutoInt"
			// of 60 selects index 7, "1 h". A value not in the list, or one that fails to parse,
			// keeps index 2, 10 min.
			String [] valuesTxt = {"1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "1 h", "2 h", "3 h", "4 h", "5 h", "6 h", "12 h", "24 h"};
			final int [] valuesMin = {1, 5, 10, 15, 20, 30, 45, 60, 120, 180, 240, 300, 360, 720, 1440};
			
			final Combo comboAuto = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			for (int i=0;i<valuesTxt.length;i++)comboAuto.add(valuesTxt[i]);
			comboAuto.select(2);
			try{
				int currentValue = Integer.parseInt(al.getApplicationConfigData().get("poolAutoInt"));
				boolean test = ArrayUtils.contains(valuesMin, currentValue);
				if (test){
					int index = ArrayUtils.indexOf(valuesMin, currentValue);
					if (index!=-1)comboAuto.select(index);
				}				
			}catch (Exception e){/*pass*/}
						
			// The interval combo is usable only while automatic refresh is ticked, both at start
			// and after each change of the tick box.
			if (!btEnAuto.getSelection())comboAuto.setEnabled(false);
			if (!btEnAuto.getSelection())comboAuto.setEnabled(false);					
			
			btEnAuto.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					if (btEnAuto.getSelection()){						
						comboAuto.setEnabled(true);
					}else{
						comboAuto.setEnabled(false);
					}					
				}
			});
			
			container.pack();
			// The packed container becomes the scrolled content. The button group is added to the
			// shell itself, below the scroll area, so it stays visible.
			sc.setContent(container);
			
			//butt group .....................
			shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace=true;
			shellGd.horizontalAlignment = SWT.FILL;		
			grp = new Group(shell, SWT.NONE);
			grp.setLayoutData(shellGd);
			GridLayout acGl = new GridLayout();
			acGl.numColumns=2;
			acGl.makeColumnsEqualWidth=true;
			acGl.marginHeight=5;
			acGl.marginBottom=5;
			grp.setLayout(acGl);

			GridData acGd = new GridData();
			acGd.grabExcessHorizontalSpace=true;
			acGd.horizontalAlignment = SWT.FILL;
			Button btAdd = new Button(grp,SWT.PUSH);
			btAdd.setText(al.bundle.getString("addNew.button"));
			btAdd.setLayoutData(acGd);				
			btAdd.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {
					// Rights and the list lock are read again on click, because they can change
					// while the dialog is open. A refusal closes the dialog after the warning.
					boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance()).getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (!doIt){
						String message = (ClientLoginManager.getInstance()).getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
						MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
						shell.close();
						return;
					}
					int maxDevices = Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices();
					// Checks run in order: a valid IPv4 or IPv6 address, the licensed device
					// limit, an address already listed, and the 8-character password rule. Only
					// when all pass is a device created; any failing check shows its box instead.
					if (!al.isValidIPv4(txtIp.getText()) && !al.isValidIPv6(txtIp.getText())){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error1"));
						mb.setMessage(al.bundle.getString("global.error2"));
						mb.open();
					}else if ((DevicesList.getDevicesListInstance().getDevicesListSize())>=maxDevices){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt731")+" = "+(maxDevices));
						mb.open();
					}else if (DevicesList.getDevicesListInstance().containsDevice(txtIp.getText())){
						MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("global.error4"));
						mb.setMessage(al.bundle.getString("addNew.error1")+"\n"+al.bundle.getString("addNewDevice.addDeviceCopy"));
						int answer = mb.open();
						// For an address already listed, answering yes makes the tree create a
						// copy of that device rather than a second device.
						if (answer==SWT.YES){
							DevicesGuiTree.getDevicesTreeInstance().createDeviceCopy(txtIp.getText());
						}						
					}else if ((txtAuthPass.isEnabled() && txtAuthPass.getText().length()<8) || txtPrivPass.isEnabled() && txtPrivPass.getText().length()<8 ){
						// Only enabled password fields must have 8 or more characters. Fields
						// disabled by NoAuth or NoPriv were emptied and are not checked.
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt932"));
						mb.open();											
					}else{
						// Retries and timeout go back from index to value by adding one. The
						// interval passed to the constructor is replaced just below by the combo's
						// choice.
						DeviceObject device = new DeviceObject(
								txtIp.getText(), 
								txtGetCom.getText(), txtSetCom.getText(), 
								comboRet.getSelectionIndex()+1, comboTimeOut.getSelectionIndex()+1, 
								txtFtpLog.getText(), txtFtpPass.getText(), "", "", 
								btEnAuto.getSelection(), valuesMin[2]);
						device.setSnmpUsmUser(txtUsmUser.getText());
						device.setSnmpAuthAlgorithm(cbAuthAlg.getText());
						device.setSnmpAuthPass(txtAuthPass.getText());
						device.setSnmpPrivAlgorithm(cbPrivAlg.getText());
						device.setSnmpPrivPass(txtPrivPass.getText());
						device.setSnmpContext(txtContext.getText());
						device.setSecuredSessionUserName(txtUmacUser.getText());
						device.setSecuredSessionUserPassword(txtUmacPass.getText());
						device.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
						device.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
						// The device's USM credentials are registered with the SNMP trap receiver,
						// when one exists, at the moment the device is created.
						if (SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
							SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(device.getDeviceAddress(), device.getSnmpUsmUser(), device.getSnmpAuthPass(), device.getSnmpAuthAlgorithm(), device.getSnmpPrivPass(), device.getSnmpPrivAlgorithm());
						}
						// An interval combo without a valid selection makes the array index fail,
						// and the catch falls back to 10 minutes.
						try{
					    	device.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
						}catch (Exception ex){	
					    	device.setAutoRefreshInterval(valuesMin[2]);						    	
					    }
						DevicesGuiTree.getDevicesTreeInstance().addTreeDevice(device);
					} 
					// The dialog closes after every outcome, including the error boxes above, so a
					// rejected entry must be typed again in a new dialog.
					shell.close();
				}
			});
			
			acGd = new GridData();
			acGd.grabExcessHorizontalSpace=true;
			acGd.horizontalAlignment = SWT.FILL;
			Button btClose = new Button(grp,SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(acGd);			
			btClose.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					shell.close();
				}
			});
			
			//------------------
			shell.setDefaultButton(btAdd);
			//------------------
			Point windowSize = calculateWindowSize(shell);
		    // calculateWindowSize returns null when the preferred size fits the screen; the shell
		    // then takes its packed size, otherwise the clamped size.
		    if (windowSize==null){
		    	shell.pack();
		    }else{
		    	shell.setSize(windowSize);
		    }
		    shell.setMinimumSize(350, 300);		    
			shell.open();
			// Runs a nested event loop until the dialog is disposed, so this method does not
			// return while the dialog is open.
			while (!shell.isDisposed()) {
				if (!shell.getDisplay().readAndDispatch()){
					shell.getDisplay().sleep();
				}
			}	
		}else		
		MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
	}

	/**
	 * this method will update agent's firmware if both credentials are
	 * correct and if ftp service is running. Access to agent via telnetOps
	 * 
	 * 
	 * @param sShell
	 *            Shell parent
	 * @param devicesTab
	 *            Array of devices to process
	 * @param filePath
	 *            path to file that will be uploaded
	 */
	public void updateSnmpAgentFirmware(Shell sShell, final DeviceObject[] devicesTab,
			final String filePath) {
		GridLayout glShell = new GridLayout();
		glShell.makeColumnsEqualWidth = true;
		glShell.numColumns = 1;
		glShell.marginHeight = 5;
		glShell.marginWidth = 5;

		// create new shell for progres
		final Shell progresShell = new Shell(sShell, SWT.TITLE | SWT.APPLICATION_MODAL);
		progresShell.setText(al.bundle.getString("popup.dev.txt22"));
		progresShell.setBounds(sShell.getLocation().x + sShell.getSize().x / 2
				- 225, sShell.getLocation().y + 50, 450, 550);
		progresShell.setLayout(glShell);

		GridData gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.FILL;
		gridDataShell.grabExcessVerticalSpace = true;
		gridDataShell.horizontalAlignment = GridData.FILL;

		Group grp = new Group(progresShell, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt114"));
		grp.setLayoutData(gridDataShell);

		grp.setLayout(new FillLayout());
		final Table tableInfo = new Table(grp, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION);
		tableInfo.setHeaderVisible(false);
		tableInfo.setLinesVisible(false);

		gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.CENTER;
		gridDataShell.grabExcessVerticalSpace = false;
		gridDataShell.horizontalAlignment = GridData.FILL;

		grp = new Group(progresShell, SWT.NONE);
		grp.setText(al.bundle.getString("global.progres"));
		grp.setLayoutData(gridDataShell);

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.verticalSpacing = 5;
		grp.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.BEGINNING;
		final Label lCurrent = new Label(grp, SWT.NONE);
		lCurrent.setText(al.bundle.getString("main.menu.currentDev") + ": ");
		lCurrent.setLayoutData(gridData);

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		final ProgressBar bar = new ProgressBar(grp, SWT.HORIZONTAL | SWT.SMOOTH);
		bar.setLayoutData(gridData);

		// One-element arrays hold widgets that exist only when several devices are processed.
		// Anonymous classes can capture only final locals, so the arrays stay final while their
		// element may be null.
		final ProgressBar[] barTotal = new ProgressBar[1];
		final Button[] btStop = new Button[1];
		if (devicesTab.length > 1){
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.BEGINNING;
			Label lTotal = new Label(grp, SWT.NONE);
			lTotal.setText(al.bundle.getString("info.txt811"));
			lTotal.setLayoutData(gridData);
			
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = GridData.CENTER;
			gridData.grabExcessVerticalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			barTotal[0] = new ProgressBar(grp, SWT.HORIZONTAL | SWT.SMOOTH);
			barTotal[0].setLayoutData(gridData);
			
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = GridData.CENTER;
			gridData.grabExcessVerticalSpace = false;
			gridData.horizontalAlignment = GridData.FILL;
			btStop[0] = new Button(grp, SWT.PUSH);
			btStop[0].setText(al.bundle.getString("info.txt205"));
			btStop[0].setLayoutData(gridData);
		}
		

		final Table[] tableStatus = new Table[1];
		if (devicesTab.length > 1){			        
		
			gridDataShell = new GridData();
			gridDataShell.grabExcessHorizontalSpace = true;
			gridDataShell.verticalAlignment = GridData.CENTER;
			gridDataShell.grabExcessVerticalSpace = false;
			gridDataShell.horizontalAlignment = GridData.FILL;
			gridDataShell.heightHint = 100;

			
			grp = new Group(progresShell, SWT.NONE);			
			grp.setLayoutData(gridDataShell);			
			grp.setLayout(new FillLayout());
			tableStatus[0] = new Table(grp, SWT.SINGLE | SWT.BORDER
					| SWT.FULL_SELECTION);
			tableStatus[0].setHeaderVisible(true);
			tableStatus[0].setLinesVisible(false);		
			
			TableColumn col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("   " + al.bundle.getString("ipReq.ip") + "   ");
			col.pack();
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("     " +	al.bundle.getString("info.txt992") + "     ");
			col.pack();						
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("     " + al.bundle.getString("info.txt993") +"     ");
			col.pack();						
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("   " + al.bundle.getString("global.status") + "   ");
			col.setWidth(200);
			
		}
		gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.CENTER;
		gridDataShell.grabExcessVerticalSpace = false;
		gridDataShell.horizontalAlignment = GridData.FILL;

		final Button bt = new Button(progresShell, SWT.PUSH);
		bt.setText(al.bundle.getString("global.buttonClose"));
		// The close button stays disabled until the last device ends, or the stop button is used.
		bt.setEnabled(false);
		bt.setLayoutData(gridDataShell);				

		

		// The window opens before the upload thread starts, so the thread's first syncExec calls
		// find the table and bars already showing.
		progresShell.open();		

		// create separate thread for upload task
		final Thread thread = new Thread() {

			public void run() {
				// Devices are processed one after another on this background thread. Every widget
				// change goes through syncExec, because SWT widgets may only be touched on the UI
				// thread.
				for (int ile = 0; ile < devicesTab.length; ile++) {

					final int finI = ile;
					final long fileLength = new File(filePath).length();
					// The file is measured in 512-byte steps to size the total bar. Worked
					// example: a 1048576-byte file gives 2048 per device, so with three devices
					// the total bar runs to 6144. A skipped device adds its full 2048 steps; each
					// transfer callback adds 10.
					final int barMax = (int)(fileLength / 512);
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

						@Override
						public void run() {
							if (devicesTab.length > 1){
								barTotal[0].setMaximum(barMax*devicesTab.length);
								barTotal[0].setMinimum(0);
							}
						}
					});
					// Only device types 2, 3, 14, 28, 30 and 31 take this update. Every other type
					// gets a red line, an error event and, for several devices, a red row in the
					// status table.
					if ((devicesTab[ile].getDeviceType() != 2)
							&& (devicesTab[ile].getDeviceType() != 3)
							&& (devicesTab[ile].getDeviceType() != 14)
							&& (devicesTab[ile].getDeviceType() != 28)
							&& (devicesTab[ile].getDeviceType() != 30)
							&& (devicesTab[ile].getDeviceType() != 31)) {

						GuiDisplay.getDisplayInstance().syncExec(
								new Runnable() {

									public void run() {
										TableItem ti = new TableItem(
												tableInfo, SWT.None);
										ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
										ti.setText(devicesTab[finI]
												.getDeviceAddress()
												+ ": "
												+ al.bundle
														.getString("msg.txt22_2")
												+ " !");
										tableInfo.showItem(ti);
										if (devicesTab.length > 1){
											barTotal[0].setSelection(barTotal[0].getSelection()+barMax);
										}
										EventManager
										.getEventManager()
										.deviceEvent(devicesTab[finI], EventsConfig.TYPE_DEVICE_RESPONSE_ERROR, 
																		al.bundle.getString("msg.txt22_2"),true);
										// the status table exists only when several devices are processed
										if (tableStatus[0] != null){
											ti = new TableItem(
													tableStatus[0], SWT.None);
											ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_RED));
											ti.setText(new String[]{devicesTab[finI]
													.getDeviceAddress(),
													" - "," - ",al.bundle.getString("msg.txt22_2")});
											tableStatus[0].showItem(ti);
										}
										
									}
								});
					} else {
						// Called by the FTP upload as bytes are copied. It drives the per-device
						// bar and, once the total equals the stream size, logs success and sets
						// the device's resetting status.
						final CopyStreamAdapter cpLis = new CopyStreamAdapter() {
							public void bytesTransferred(
									final long totalBytesTransferred,
									int bytesTransferred, final long streamSize) {								
								
								GuiDisplay.getDisplayInstance().syncExec(
										new Runnable() {

											public void run() {
												bar.setMaximum((int) streamSize);
												bar.setMinimum(0);
												bar.setSelection((int) totalBytesTransferred);
												if (devicesTab.length > 1){
													barTotal[0].setSelection(barTotal[0].getSelection()+10);
												}
												if (totalBytesTransferred == streamSize) {
													TableItem ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt13"));
													EventManager
													.getEventManager()
													.deviceEvent(devicesTab[finI], EventsConfig.TYPE_DEVICE_FIRMWARE_OK, 
																	al.bundle.getString("msg.txt13"),true);
													tableInfo.showItem(ti);
													ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_BLUE));
													ti.setText(al.bundle
															.getString("info.txt115"));
													tableInfo.showItem(ti);													

													devicesTab[finI]
															.setDeviceStatus(
																	DeviceTypeAndStatus.STATUS_RESSETING,
																	true);
													// Only the last device in the list re-enables the
													// close button here and disables the stop button.
													if (finI == devicesTab.length-1){
														bt.setEnabled(true);
														if (btStop[0]!= null){
															btStop[0].setEnabled(false);
														}
													}													
												}
											}
										});
							}

						};
						try {

							// connectionTest stays false unless the FTP login below succeeds. It
							// decides afterwards whether the firmware update status is checked.
							boolean connectionTest = false;
							devicesTab[finI].setDeviceStatus(
									DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE,
									true);
							// FTP CONNECT
							GuiDisplay.getDisplayInstance().syncExec(
									new Runnable() {

										public void run() {
											lCurrent.setText(al.bundle.getString("main.menu.currentDev")
													+ ": "
													+ devicesTab[finI]
															.getDeviceAddress());
											lCurrent.pack();
											lCurrent.getParent().layout();
											bar.setSelection(0);
											
											
											TableItem ti = new TableItem(
													tableInfo, SWT.None);
											ti.setText(devicesTab[finI]
													.getDeviceAddress()
													+ ": "
													+ al.bundle
															.getString("info.txt116"));
											tableInfo.showItem(ti);

										}
									});

							// The update is started over telnet: connect, wait for the ">>" prompt
							// and log in with the device's FTP credentials.
							TelnetOperations telnet = new TelnetOperations();
							telnet.connect(devicesTab[finI]
									.getDeviceAddress());
							if (telnet.getConnection()) {
								telnet.setTelnetPrompt(">>");
								boolean loginTest = telnet.loginUserAgent(
										devicesTab[finI].getFtpLogin(),
										devicesTab[finI].getFtpPass(),
										al.bundle.getString("info.txt117"));

								if (loginTest) {
									// The menu entry depends on the type. Types 2, 3, 14 and 28
									// send "4"; types 30 and 31 send "3". The "y" that follows
									// answers the device's prompt.
									if (devicesTab[finI].getDeviceType() < 30){
										telnet.sendCommand("4");
									}else{
										telnet.sendCommand("3");
									}
									telnet.write("y");
									final FtpOperations ftp = new FtpOperations();
									int tryCount = 0;
									

									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {													
													// Adds an empty row that the connection loop below
													// extends with one dot per attempt.
													new TableItem(tableInfo,
															SWT.None);

												}
											});
									// Tries the FTP login on port 21 up to 31 times, counting
									// attempts 0 to 30, with 2 s of sleep after each. A device
									// that never answers is therefore retried for a little over a
									// minute before giving up.
									do{
									connectionTest = ftp
											.connectAndLogin(devicesTab[finI]
													.getDeviceAddress(),
													21,
													devicesTab[finI].getFtpLogin(),
													devicesTab[finI].getFtpPass());
									
									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {													
													TableItem ti = tableInfo.getItem((tableInfo
															.getItemCount() - 1));
													ti.setText((tableInfo.getItem((tableInfo
															.getItemCount() - 1)).getText()
															+ "."));													
												}

											});
									Thread.sleep(2000);
									tryCount++;
									}while(!connectionTest && tryCount <=30);
									if (connectionTest) {
										// The server's reply lines from the login are shown and
										// logged as firmware info events, with line breaks turned
										// into spaces.
										String str[] = ftp.getReplyStrings();
										if (str != null) {
											for (int i = 0; i < str.length; i++) {
												final int j = i;
												if (str[j] != null) {
													GuiDisplay.getDisplayInstance().syncExec(
															new Runnable() {

																public void run() {
																	TableItem ti = new TableItem(
																			tableInfo, SWT.None);
																	ti
																			.setText(devicesTab[finI]
																					.getDeviceAddress()
																					+ ": "
																					+ str[j]
																							.replace(
																									'\n',
																									' ')
																							.replace(
																									'\r',
																									' '));
																	EventManager
																	.getEventManager()
																	.userDeviceEvent(EventManager.getCurrentUserName(),
																			devicesTab[finI],
																			EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
																			str[j]
																							.replace(
																									'\n',
																									' ')
																							.replace(
																									'\r',
																									' '),
																							true);
																	tableInfo.showItem(ti);
																}
															});
												}
											}
										}

										GuiDisplay.getDisplayInstance().syncExec(
												new Runnable() {

													public void run() {
														TableItem ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt14"));
														tableInfo.showItem(ti);

													}
												});
										try {
											// Active mode and binary type are set before the
											// transfer, so the image bytes are sent unchanged.
											ftp.setPassiveMode(false);

											ftp.binary();
											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {
																
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("info.txt118"));
																tableInfo
																		.showItem(ti);
														}
													});

											
											// storeFileStream opens the data connection for the
											// path "/". Only a positive preliminary (1xx) reply
											// allows the upload to start; any other reply logs an
											// error and returns the device to OK status.
											final OutputStream out = ftp
													.storeFileStream("/");
											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ ftp
																						.getReplyString()
																						.replace(
																								'\n',
																								' ')
																						.replace(
																								'\r',
																								' '));
																tableInfo
																		.showItem(ti);															

														}
													});
											if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {

												GuiDisplay.getDisplayInstance().syncExec(
														new Runnable() {

															public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("msg.txt15"));
																EventManager.getEventManager()
																.deviceEvent(devicesTab[finI], 
																		EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, 
																		al.bundle.getString("msg.txt15"),
																		true);
																tableInfo
																		.showItem(ti);

															}
														});
												devicesTab[finI]
														.setDeviceStatus(
																DeviceTypeAndStatus.STATUS_OK,
																true);
											} else {
													
												GuiDisplay.getDisplayInstance().syncExec(
														new Runnable() {

															public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("msg.txt4"));
																tableInfo
																		.showItem(ti);
																EventManager
																.getEventManager()
																.userDeviceEvent(EventManager.getCurrentUserName(),
																		devicesTab[finI],
																		EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
																		al.bundle.getString("msg.txt4"),
																		true);
															}
														});

												// uploadFile streams the file into the opened stream
												// and reports progress through cpLis.
												ftp
														.uploadFile(filePath,
																out, cpLis);
											}
										} catch (Exception ftpe) {
												

											// A failure during transfer is shown and logged. The
											// device returns to OK status, and the buttons are
											// released if it was the last device.
											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {															
															TableItem ti = new TableItem(
																	tableInfo,
																	SWT.None);
															ti
																	.setText(ftpe
																			.getMessage());
															tableInfo
																	.showItem(ti);

															devicesTab[finI]
																	.setDeviceStatus(
																			DeviceTypeAndStatus.STATUS_OK,
																			true);
														
															if (finI == devicesTab.length-1){
																bt.setEnabled(true);
																if (btStop[0]!= null){
																	btStop[0].setEnabled(false);
																}
															}
															EventManager
															.getEventManager()
															.deviceEvent(devicesTab[finI], 
																	EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, 
																	ftpe.getMessage(),
																	true);
														}
													});
										}
									} else {
										

										GuiDisplay.getDisplayInstance().syncExec(
												new Runnable() {

													public void run() {
														TableItem ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt16"));
														tableInfo.showItem(ti);
														ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt17"));
														EventManager
														.getEventManager()
														.deviceEvent(devicesTab[finI], 
																EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, 
																al.bundle.getString("msg.txt16")
																+", "+ al.bundle.getString("msg.txt17"),
																true);
														
														tableInfo.showItem(ti);
																												
														if (finI == devicesTab.length-1){
															bt.setEnabled(true);
															if (btStop[0]!= null){
																btStop[0].setEnabled(false);
															}
														}
													}
												});
										// A failed FTP login, like a failed telnet login or
										// connection, returns the device to OK status after the
										// red messages.
										devicesTab[finI].setDeviceStatus(
												DeviceTypeAndStatus.STATUS_OK,
												true);

									}
								} else {
									
									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {
													TableItem ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt16"));
													tableInfo.showItem(ti);
													
													ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt17"));
													EventManager
													.getEventManager()
													.deviceEvent(devicesTab[finI], 
															EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, 
															al.bundle.getString("msg.txt16")
															+", "+ al.bundle.getString("msg.txt17"),
															true);
													tableInfo.showItem(ti);
													if (finI == devicesTab.length-1){
														bt.setEnabled(true);
														if (btStop[0]!= null){
															btStop[0].setEnabled(false);
														}
													}

												}
											});
									devicesTab[finI].setDeviceStatus(
											DeviceTypeAndStatus.STATUS_OK,
											true);

								}
							} else {
								// When no telnet connection could be made, the message is logged
								// with the firmware-OK event type, unlike the other failure paths.
								GuiDisplay.getDisplayInstance().syncExec(
										new Runnable() {

											public void run() {
												TableItem ti = new TableItem(
														tableInfo, SWT.None);
												ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
												ti.setText(devicesTab[finI]
														.getDeviceAddress()
														+ ": "
														+ al.bundle
																.getString("msg.txt16"));												
												EventManager
												.getEventManager()
												.deviceEvent(devicesTab[finI], 
														EventsConfig.TYPE_DEVICE_FIRMWARE_OK, 
														al.bundle.getString("msg.txt16"),
														true);
												tableInfo.showItem(ti);
												if (finI == devicesTab.length-1){
													bt.setEnabled(true);
													if (btStop[0]!= null){
														btStop[0].setEnabled(false);
													}
												}
											}
										});
								devicesTab[finI].setDeviceStatus(
										DeviceTypeAndStatus.STATUS_OK,
										true);

							}

							// The firmware check runs only after a successful FTP login. A true
							// result logs a success event; otherwise an info event carries the
							// other message. Either way the device ends in OK status.
							boolean test = false;
							if (connectionTest) {							
								test = devicesTab[finI]
										.deviceCheckFirmwareUpdateStatus();
							}
							if (test) {
								EventManager
								.getEventManager()
								.deviceEvent(devicesTab[finI], 
										EventsConfig.TYPE_DEVICE_FIRMWARE_OK, 
										al.bundle.getString("msg.txt18"),
										true);
							} else {								
								EventManager
								.getEventManager()
								.userDeviceEvent(EventManager.getCurrentUserName(),
										devicesTab[finI],
										EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
										al.bundle.getString("msg.txt19"),
										true);
							}
							devicesTab[finI].setDeviceStatus(
									DeviceTypeAndStatus.STATUS_OK,
									true);
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
							// Any other error is logged, shown unless the window is already
							// closed, and followed by resetting the device to OK status.
							GuiDisplay.getDisplayInstance().syncExec(
									new Runnable() {
										public void run() {
											if (tableInfo == null || tableInfo.isDisposed()){
												// the progress window may already be closed
												return;
											}
											
											TableItem ti = new TableItem(
													tableInfo, SWT.None);
											ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
											ti.setText(devicesTab[finI]
													.getDeviceAddress()
													+ ": " + e.getMessage());
									
											tableInfo.showItem(ti);
											if (finI == devicesTab.length-1){
												bt.setEnabled(true);
												if (btStop[0]!= null){
													btStop[0].setEnabled(false);
												}
											}
											EventManager
											.getEventManager()
											.deviceEvent(devicesTab[finI], 
													EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, 
													e.getMessage(),
													true);
										}
									});
							devicesTab[finI].setDeviceStatus(
									DeviceTypeAndStatus.STATUS_OK,
									true);
						}
					}						
	
				}//end for
			
				// enable close button after upload loop is finished
				GuiDisplay.getDisplayInstance().syncExec(
						new Runnable() {

							// After the loop, the close button is enabled and the stop button
							// disabled whatever happened to the last device. The disposal checks
							// cover a window closed meanwhile.
							public void run() {
								if (btStop[0]!= null && !btStop[0].isDisposed()){
									btStop[0].setEnabled(false);
								}
								
								if (bt != null && !bt.isDisposed()){
									bt.setEnabled(true);
								}
							}
						}); 
				
				
			}

		};
		bt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				progresShell.close();
			}
		});
		if (devicesTab.length > 1 && btStop[0]!= null){
			btStop[0].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {

					// Stopping ends the upload thread at once. Every device in the list, not only
					// the current one, is reset to no status and polled again with the
					// single-device flag.
					thread.stop();
					bt.setEnabled(true);
					for (int i = 0; i < devicesTab.length; i++){// reset each device and request a fresh poll
						devicesTab[i]
								.setDeviceStatus(
										DeviceTypeAndStatus.STATUS_NO_STATUS,
										true);
						devicePollRequest(devicesTab[i],true,false);
					}
				}
			});
		}
		thread.start();
		// progres window
		while (!progresShell.isDisposed()) {
			// The caller's UI thread keeps dispatching events here until the progress window is
			// closed, so this method returns only then.
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}

	}

	//=================================================================================
	/**
	 * This method updates all the selected device tree nodes.
	 * 
	 * It shows a settings window to let the user enter/choose the settings for the procedure.
	 * 
	 * After this, the procedure is started for the selected device tree nodes.
	 * 
	 * @param selectedTreeNodes This <code>ArrayList</code> of type
	 *            <code>DevicesLogicTree.TreeNode</code> contains all the selected
	 *            elements in the device display list that should be updated.
	 */
	public void updateSelectedTreeNodesFirmware(
			ArrayList<DevicesLogicTree.TreeNode> selectedTreeNodes) {
		// Nothing happens when the selection is empty or a firmware update is already in progress.
		// In client mode the same edit-rights and lock rule as the other dialogs applies.
		if (selectedTreeNodes != null && selectedTreeNodes.size() > 0
				&& !GuiApplicationMain.firmwareUpdateInProgress) {
			boolean test = true;
			if (al.nmpClientMode) {
				/*
				 * NMP-Client mode - may we edit anything right now?
				 */
				test = ClientLoginManager.getInstance().getDeviceListEditRights()
						&& !DevicesList.getDevicesListInstance().isDeviceListLocked();
			}
			/* start operation? */
			if (test) {
				/* determine selected device type */
				/*
				 * Hint: The user shall be able to choose any combination of selected devices
				 * that have the same device type; ip addresses only will be passed to the
				 * methods, depending on the device type
				 */
				ArrayList<String> updateIpAddresses = new ArrayList<String>();
				boolean deviceTypeTest = true;
				boolean g6Device = false;
				boolean g7Device = false;
				// A one-element array holds the type so that the update button's listener can read
				// it later.
				int[] selectedDeviceType = new int[] { -1 };
				for (DevicesLogicTree.TreeNode treeNode : selectedTreeNodes) {
					if (treeNode != null) {
						// Only devices of the five supported types are considered. Nodes that are
						// not devices, or that have another type, are skipped without a warning.
						if (treeNode.isDevice() && treeNode.getDeviceObject() != null && treeNode
								.getDeviceObject().getDeviceType() != -1 && (treeNode
										.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)) {
							/* device type: same/different? */
							if (selectedDeviceType[0] == -1)
								selectedDeviceType[0] = treeNode.getDeviceObject().getDeviceType();
							// The first supported device fixes the type, and any later one of a
							// different type clears the flag. Worked example: UDP, UDP, XML adds
							// two addresses, then stops the loop at the third node, and the
							// warning appears instead of the dialog.
							deviceTypeTest &= selectedDeviceType[0] == treeNode.getDeviceObject()
									.getDeviceType();
							if (deviceTypeTest) {
								updateIpAddresses.add(treeNode.getDeviceObject().getDeviceAddress());
								// The G6 and G7 flags come from the last accepted device, which,
								// with all types equal, matches the first.
								g6Device = treeNode.getDeviceObject()
										.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML;
								g7Device = treeNode.getDeviceObject()
										.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7;
							}
						}
					}
					if (!deviceTypeTest)
						break;
				}

				if (deviceTypeTest) {

					/* get shortcut to al */
					final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

					/*
					 * A new shell will be opened to choose the settings for the procedure.
					 */
					final Shell shell = new Shell(
							GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
							SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					shell.setImage(GuiApplicationMain.getGuiApplicationMainInstance()
							.getApplicationShell().getImage());

					shell.setText(al.bundle.getString("popup.dev.txt22"));

					GridLayout shGl = new GridLayout();
					shGl.numColumns = 1;

					GridData shGd = new GridData();
					shGd.grabExcessHorizontalSpace = true;
					shGd.horizontalAlignment = GridData.FILL;

					Group grp = new Group(shell, SWT.NONE);
					grp.setText(al.bundle.getString("info.txt700"));
					grp.setLayoutData(shGd);

					GridLayout grpGl = new GridLayout();
					grpGl.numColumns = 1;
					grpGl.makeColumnsEqualWidth = false;

					Label l = new Label(grp, SWT.NONE);
					l.setText(al.bundle.getString("firmwareUpdateProcedure.pushMethod"));
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					l.setLayoutData(new GridData());

					new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
							.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

					GridData grpGd = new GridData();
					// One-by-one is preselected. The external-server radio added below for G6 and
					// G7 sits in the same group, so SWT makes all three mutually exclusive.
					// Choosing the external server therefore clears the multi-device choice, and
					// multiThread is read as false.
					final Button btOneByOne = new Button(grp, SWT.RADIO);
					btOneByOne.setText(al.bundle.getString("info.txt701"));
					btOneByOne.setLayoutData(grpGd);
					btOneByOne.setSelection(true);

					grpGd = new GridData();
					final Button btMulti = new Button(grp, SWT.RADIO);
					btMulti.setText(al.bundle.getString("info.txt702"));
					btMulti.setLayoutData(grpGd);

					grp.setLayout(grpGl);

					// These arrays stay with a null element when the selection holds no G6 device,
					// or, for the external-server button, no G7 device either. The update listener
					// checks for that.
					final Button[] btExternalFtpServer = new Button[1];
					final Button[] btHttps = new Button[1];
					final Button[] btFtp = new Button[1];
					// G6 switches add a pull option through an external FTP server and a second
					// group choosing plain FTP or HTTPS, with FTP preselected.
					if (g6Device) {
						l = new Label(grp, SWT.NONE);
						l.setText(al.bundle.getString("firmwareUpdateProcedure.pullMethod"));
						l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						l.setLayoutData(new GridData());

						new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
								.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

						btExternalFtpServer[0] = new Button(grp, SWT.RADIO);
						btExternalFtpServer[0]
								.setText(al.bundle.getString("firmwareUpdateProcedure.useExternalFtpServer"));
						btExternalFtpServer[0].setLayoutData(new GridData());

						shGd = new GridData();
						shGd.grabExcessHorizontalSpace = true;
						shGd.horizontalAlignment = GridData.FILL;

						grp = new Group(shell, SWT.NONE);
						grp.setText("HTTPS/FTP");
						grp.setLayoutData(shGd);

						grpGl = new GridLayout();
						grpGl.numColumns = 2;
						grpGl.makeColumnsEqualWidth = false;

						grpGd = new GridData();
						btFtp[0] = new Button(grp, SWT.RADIO);
						btFtp[0].setText("FTP");
						btFtp[0].setLayoutData(grpGd);
						btFtp[0].setSelection(true);

						grpGd = new GridData();
						btHttps[0] = new Button(grp, SWT.RADIO);
						btHttps[0].setText(
								"HTTPS (" + al.bundle.getString("encryptedTransfer") + ")");
						btHttps[0].setLayoutData(grpGd);

						grp.setLayout(grpGl);

						// external ftp server
						btExternalFtpServer[0].addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// SWT also sends a selection event to a radio that loses its
								// selection. Choosing the external server locks the transfer to
								// FTP, and choosing a push method again re-enables both options
								// with FTP selected.
								if (btExternalFtpServer[0].getSelection()) {
									btFtp[0].setEnabled(false);
									btFtp[0].setSelection(true);
									btHttps[0].setEnabled(false);
									btHttps[0].setSelection(false);
								} else {
									btFtp[0].setEnabled(true);
									btFtp[0].setSelection(true);
									btHttps[0].setEnabled(true);
									btHttps[0].setSelection(false);
								}
							}
						});
					} else if (g7Device) {
						l = new Label(grp, SWT.NONE);
						l.setText(al.bundle.getString("firmwareUpdateProcedure.pullMethod"));
						l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						l.setLayoutData(new GridData());

						new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
								.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

						btExternalFtpServer[0] = new Button(grp, SWT.RADIO);
						btExternalFtpServer[0]
								.setText(al.bundle.getString("firmwareUpdateProcedure.useExternalFtpServer"));
						btExternalFtpServer[0].setLayoutData(new GridData());
					}

					/* button group */
					shGd = new GridData();
					shGd.grabExcessHorizontalSpace = true;
					shGd.horizontalAlignment = GridData.FILL;
					grp = new Group(shell, SWT.NONE);
					grp.setLayoutData(shGd);

					grpGl = new GridLayout();
					grpGl.numColumns = 2;
					grpGl.makeColumnsEqualWidth = true;

					/* FORWARD */
					grpGd = new GridData();
					grpGd.grabExcessHorizontalSpace = true;
					grpGd.horizontalAlignment = GridData.FILL;
					final Button btUpdate = new Button(grp, SWT.PUSH);
					btUpdate.setText(al.bundle.getString("popup.dev.txt22"));
					btUpdate.setLayoutData(grpGd);
					btUpdate.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							/* multi thread mode? */
							boolean multiThread = btMulti.getSelection();
							// HTTPS defaults to true when no HTTPS button exists. The external
							// server defaults to false when no such button exists. The dialog is
							// closed before the chosen procedure starts.
							boolean https = true;
							if (btHttps[0] != null && !btHttps[0].isDisposed()) {
								https = btHttps[0].getSelection();
							}
							boolean externalFtp = false;
							if (btExternalFtpServer[0] != null && !btExternalFtpServer[0].isDisposed()) {
								externalFtp = btExternalFtpServer[0].getSelection();
							}

							/* close window */
							shell.close();

							/* device type 100: switches */
							if (selectedDeviceType[0] == 100) {
								// Each procedure receives the same address list. Switch types 100,
								// 110 and 112 and the two new converter types each have their own
								// procedure; other types start nothing.
								new SwitchUpdateFirmwareProcedure(updateIpAddresses, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null);

							}
							/* G6 devices */
							else if (selectedDeviceType[0] == 110) {
								new G6SwitchUpdateFirmwareProcedure(updateIpAddresses, externalFtp, https,
										multiThread, GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null, null, null, null, null, null, null, true, null);

							}
							/* G7 devices */
							else if (selectedDeviceType[0] == 112) {
								new JsonApiSwitchFirmwareUpdateProcedure(updateIpAddresses, externalFtp, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null, null, false, null, null, null, null, null, null);
							}
							/* Converter Devices */
							else if (selectedDeviceType[0] == DeviceTypeAndStatus.SNMP_CONV_12_NEW
									|| selectedDeviceType[0] == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
								new ConverterUpdateFirmwareProcedure_New(updateIpAddresses, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null);
							}
						}
					});

					/* CLOSE */
					grpGd = new GridData();
					grpGd.grabExcessHorizontalSpace = true;
					grpGd.horizontalAlignment = GridData.FILL;
					final Button btClose = new Button(grp, SWT.PUSH);
					btClose.setText(al.bundle.getString("global.buttonClose"));
					btClose.setLayoutData(grpGd);
					btClose.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							/* close window */
							shell.close();
						}
					});

					grp.setLayout(grpGl);

					shell.setLayout(shGl);
					shell.pack();
					// The dialog is opened without a nested event loop, so the method returns at
					// once and the procedure starts later, from the button's listener.
					shell.open();

				} else {
					String msg = al.bundle.getString("updateFirmware.differentDeviceTypesWarning");
					MsgBox.displayBox(
							GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
							SWT.ICON_WARNING | SWT.OK, al.bundle.getString("popup.dev.txt22"), msg);
				}

			} // client mode - no edit rights or device list locked
			else {
				/* message */
				String message = al.bundle.getString("info.txt1149");
				MsgBox.displayBox(
						GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
						SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
			}
		}
	}


	/**
	 * It handles communication parameters change, both local and in network.
	 * USM user will be added to SNMP receiver.
	 * @param parentShell
	 * @param treeNode
	 */
	public void displayDeviceCommunicationParametersWindow(final Shell parentShell, DevicesLogicTree.TreeNode treeNode){
		// Edits one device when the node holds a device. Otherwise it edits every device under the
		// node, or every device in the list when the node is null. The title shows which case
		// applies.
		final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

		DeviceObject device = (treeNode != null && treeNode.isDevice()) ? treeNode.getDeviceObject() : null;
		if(device != null){
			shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
					device.getDeviceAddress());
		}
		else{
			if(treeNode == null){
				shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
						"all devices");	    	
			}
			else{
				shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
						treeNode.getTreeNodeName());
			}
		}

		shell.setLocation(parentShell.getLocation().x + parentShell.getSize().x/2 - 300, parentShell.getLocation().y + 20);

		//	set the header image
		shell.setImage(parentShell.getImage());

		//	set one column layout
		GridLayout shellGl	= new GridLayout();
		shellGl.numColumns	= 1;
		shellGl.makeColumnsEqualWidth	= true;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		shell.setLayout(shellGl);

		GridLayout snmpGl = new GridLayout();
		snmpGl.numColumns	= 1;
		snmpGl.makeColumnsEqualWidth	= false;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		Label l;

		//	set grid data
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment	= SWT.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = SWT.FILL;

		//	create scrolled composite
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		// The same scrolled, vertically stacked layout as the add dialog is used, so a long form
		// can scroll on small screens.
		sc.setLayoutData(shellGd);

		RowLayout rl	= new RowLayout(SWT.VERTICAL);
		rl.fill		= true;

		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);

		//	set layout		
		shellGd.horizontalAlignment	= SWT.FILL;

		Group group = new Group(container, SWT.NONE);
		group.setText(al.bundle.getString("main.menu.allDev.auth"));
		group.setLayoutData(new RowData());
		snmpGl	= new GridLayout();
		snmpGl.numColumns	= 2;
		snmpGl.makeColumnsEqualWidth	= true;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		snmpGl.horizontalSpacing = 10;
		group.setLayout(snmpGl);

		//	snmpv3 
		Label infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("SNMPv3");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		Label leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		GridData snmpGd	= new GridData();

		//	USM user
		l = new Label(group, SWT.NONE);
		l.setText("USM " + al.bundle.getString("info.txt788"));
		l.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.widthHint	= 150;
		//	usm user
		final Text txtUsmUser = new	Text(group, SWT.BORDER);
		if(device != null){
			txtUsmUser.setText(device.getSnmpUsmUser());
		}
		txtUsmUser.setLayoutData(snmpGd);

		//	Authentication Algorithm
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt927"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Combo cbAuthAlg = new Combo(group, SWT.BORDER	| SWT.READ_ONLY);
		cbAuthAlg.add("NoAuth");
		cbAuthAlg.add("MD5");
		cbAuthAlg.add("SHA");
		// With a device, its algorithm is selected, or NoAuth when unknown. Without one, an empty
		// fourth entry is selected. The privacy combo uses the same rule with an empty seventh
		// entry.
		if(device != null){
			if(cbAuthAlg.indexOf(device.getSnmpAuthAlgorithm()) != -1){
				cbAuthAlg.select(cbAuthAlg.indexOf(device.getSnmpAuthAlgorithm()));
			}
			else{
				cbAuthAlg.select(0);
			}
		}
		else{
			//	no device: empty entry leaves the value unchanged
			cbAuthAlg.add("");
			cbAuthAlg.select(3);
		}
		cbAuthAlg.setLayoutData(snmpGd);

		//	Authentication Password
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt928"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtAuthPass = new Text(group, SWT.BORDER);
		txtAuthPass.setEchoChar('*');
		if(device != null){
			txtAuthPass.setText(device.getSnmpAuthPass());
		}
		else{
			// In bulk mode the password fields start disabled, which also exempts them from the
			// 8-character check unless an algorithm is chosen.
			txtAuthPass.setEnabled(false);
		}
		txtAuthPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					// Double-clicking toggles the hidden text only for a client with rights below
					// 2 or a logged-in admin in stand-alone mode; other users keep it hidden.
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtAuthPass.setLayoutData(snmpGd);

		//	Privacy Algorithm
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt929"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Combo cbPrivAlg = new	Combo(group, SWT.BORDER	| SWT.READ_ONLY);
		cbPrivAlg.add("NoPriv");
		cbPrivAlg.add("DES");
		cbPrivAlg.add("AES");
		cbPrivAlg.add("AES192");
		cbPrivAlg.add("AES256");
		cbPrivAlg.add("3DES");
		if(device != null){
			if(cbPrivAlg.indexOf(device.getSnmpPrivAlgorithm()) != -1){
				cbPrivAlg.select(cbPrivAlg.indexOf(device.getSnmpPrivAlgorithm()));
			}
			else{
				cbPrivAlg.select(0);
			}
		}
		else{
			//	no device: empty entry leaves the value unchanged
			cbPrivAlg.add("");
			cbPrivAlg.select(6);
		}
		cbPrivAlg.setLayoutData(snmpGd);

		//	Privacy Password
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt930"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtPrivPass = new Text(group, SWT.BORDER);
		txtPrivPass.setEchoChar('*');
		if(device != null){
			txtPrivPass.setText(device.getSnmpPrivPass());
		}
		else{
			txtPrivPass.setEnabled(false);
		}
		txtPrivPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtPrivPass.setLayoutData(snmpGd);	

		//	Context name
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt931"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;		
		final Text txtContext = new	Text(group, SWT.BORDER);
		if(device != null){
			txtContext.setText(device.getSnmpContext());
		}
		txtContext.setLayoutData(snmpGd);	

		//	Separator to SNMPv1/v2c
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("SNMPv1 / SNMPv2c");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	snmpv1 / snmpv2c
		//	SNMP get
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("snmp.get"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtGetCom = new	Text(group, SWT.BORDER);
		if(device != null){
			txtGetCom.setText(device.getSnmpGetCommunityString());
		}
		txtGetCom.setLayoutData(snmpGd);

		//	SNMP set
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("snmp.set"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtSetCom = new	Text(group, SWT.BORDER);
		txtSetCom.setEchoChar('*');
		if(device != null){
			txtSetCom.setText(device.getSnmpSetCommunityString());
		}
		txtSetCom.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the community string visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtSetCom.setLayoutData(snmpGd);

		cbAuthAlg.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0, NoAuth, clears and disables every privacy field too. Index 3 is the
				// bulk-mode blank, which only clears and disables the authentication password. Any
				// algorithm enables the password and privacy combo, then re-fires the privacy
				// listener so the privacy password follows its combo.
				if(cbAuthAlg.getSelectionIndex() == 0){
					txtAuthPass.setText("");
					txtAuthPass.setEnabled(false);
					cbPrivAlg.select(0);
					cbPrivAlg.setEnabled(false);
					txtPrivPass.setText("");
					txtPrivPass.setEnabled(false);
				}	
				else{ if(cbAuthAlg.getSelectionIndex() == 3){
					txtAuthPass.setText("");
					txtAuthPass.setEnabled(false);
				}
				else{    			
					txtAuthPass.setEnabled(true);
					cbPrivAlg.setEnabled(true);
					cbPrivAlg.notifyListeners(SWT.Selection, null);
				}
				}					
			}		
		});

		cbPrivAlg.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				if(cbPrivAlg.getSelectionIndex() == 0){
					txtPrivPass.setText("");
					txtPrivPass.setEnabled(false);
				}
				else{
					// Index 6 is the bulk-mode blank. Like NoPriv, it clears and disables the
					// privacy password.
					if(cbPrivAlg.getSelectionIndex() == 6){
						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);
					}
					else{
						txtPrivPass.setEnabled(true);
					}
				}					
			}
		});

		// Firing both listeners applies the enabled states for the preselected values before the
		// dialog opens.
		cbAuthAlg.notifyListeners(SWT.Selection, null);
		cbPrivAlg.notifyListeners(SWT.Selection, null);

		//	Separator to access management module ms416020b
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("FTP (Access Management Module: Ms416020-B)");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	FTP
		GridData ftpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText("FTP " + al.bundle.getString("ftp.login") + ":");
		l.setLayoutData(ftpGd);

		ftpGd = new GridData();
		ftpGd.widthHint = 150;
		Text txtFtpLogin = new Text(group, SWT.BORDER);
		if(device != null){
			txtFtpLogin.setText(device.getFtpLogin());
		}
		txtFtpLogin.setLayoutData(ftpGd);

		ftpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText("FTP " + al.bundle.getString("ftp.pass") + ":");
		l.setLayoutData(ftpGd);

		ftpGd = new GridData();
		ftpGd.widthHint = 150;
		Text txtFtpPass = new Text(group, SWT.BORDER);
		txtFtpPass.setEchoChar('*');
		if(device != null){
			txtFtpPass.setText(device.getFtpPass());
		}
		txtFtpPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtFtpPass.setLayoutData(ftpGd);

		if(device != null){
			// FTP fields stay editable only for the SNMP types 2, 3, 14 and 28, CWDM_8 and an
			// unknown type of -1. Bulk mode always leaves them editable.
			if( (device.getDeviceType() != DeviceTypeAndStatus.SNMP_2) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_3) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_14) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_28) &&
					(device.getDeviceType() != DeviceTypeAndStatus.CWDM_8) &&                                           
					(device.getDeviceType() != -1))
			{
				txtFtpLogin.setEnabled(false);
				txtFtpPass.setEnabled(false);
			}
		}

		//	Separator to G5 switches
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	UMAC G5 Login
		GridData umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("accessLevel.user"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacUser = new Text(group, SWT.BORDER);
		// The G5 user is fixed and disabled. In bulk mode its non-empty value is therefore written
		// to every device.
		txtUmacUser.setText("local");
		txtUmacUser.setEnabled(false);
		txtUmacUser.setLayoutData(umacGd);

		//	UMAC G5 Password
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacPass = new Text(group, SWT.BORDER);
		txtUmacPass.setEchoChar('*');
		if(device != null){
			// A missing stored G5 password is shown as "admin". The G6 fields below fall back to
			// "admin" for the user and "administrator" for the password.
			txtUmacPass.setText(device.getSecuredSessionUserPassword() != null ? device.getSecuredSessionUserPassword() : "admin");
		}
		txtUmacPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtUmacPass.setLayoutData(umacGd);

		//	Separator to G6 switches
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	UMAC G6 Login
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("accessLevel.user"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacUserG6 = new Text(group, SWT.BORDER);
		if(device != null){
			txtUmacUserG6.setText(device.getSecuredSessionUserNameG6() != null ? device.getSecuredSessionUserNameG6() : "admin");
		}
		txtUmacUserG6.setLayoutData(umacGd);

		//	UMAC G6 Password
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacPassG6 = new Text(group, SWT.BORDER);
		if(device != null){
			txtUmacPassG6.setText(device.getSecuredSessionUserPasswordG6() != null ? device.getSecuredSessionUserPasswordG6() : "administrator");
		}
		txtUmacPassG6.setEchoChar('*');
		txtUmacPassG6.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtUmacPassG6.setLayoutData(umacGd);



		group = new Group(container, SWT.NONE);
		group.setLayoutData(new RowData());
		group.setText(al.bundle.getString("main.menu.allDev.comm"));
		snmpGl	= new GridLayout();
		snmpGl.numColumns = 2;
		snmpGl.makeColumnsEqualWidth	= false;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		group.setLayout(snmpGl);

		//	timeout
		snmpGd	= new GridData();
		Label lTime = new Label(group, SWT.NONE);
		lTime.setText(al.bundle.getString("config.txt7")+" [sec]:");
		lTime.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Combo timeCombo = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);

		timeCombo.add("1");
		timeCombo.add("2");
		timeCombo.add("3");
		timeCombo.add("4");
		timeCombo.add("5");
		timeCombo.add("6");
		if(device != null){
			// Setting the text of a read-only combo selects the matching entry, so the device's
			// timeout shows as its current value. Bulk mode adds and selects an empty entry
			// instead, meaning no change.
			timeCombo.setText(device.getSnmpTimeoutSec()+"");
		}
		else{
			timeCombo.add("");
			timeCombo.setText("");
		}
		timeCombo.setLayoutData(snmpGd);

		//	retry
		snmpGd	= new GridData();
		Label l1Time = new Label(group, SWT.NONE);
		l1Time.setText(al.bundle.getString("config.txt8")+":");
		l1Time.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Combo retCombo = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);
		retCombo.add("1");
		retCombo.add("2");
		retCombo.add("3");
		retCombo.add("4");
		retCombo.add("5");
		retCombo.add("6");
		if(device != null){
			retCombo.setText(device.getSnmpRetriesCount()+"");
		}
		else{
			retCombo.add("");
			retCombo.setText("");
		}
		retCombo.setLayoutData(snmpGd);

		//	auto refreshing
		snmpGd	= new GridData();
		Label autoRefLabel = new Label(group, SWT.NONE);
		autoRefLabel.setText(al.bundle.getString("autoRef.msg1")+":");
		autoRefLabel.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Button btEnable = new Button(group, SWT.CHECK);
		btEnable.setText(al.bundle.getString("global.enable"));
		btEnable.setLayoutData(snmpGd);
		if(device != null){
			if(device.getAutoRefresh()){
				btEnable.setSelection(true);
			}
		}
		else{
			btEnable.setSelection(false);
		}

		//	auto refreshing interval
		snmpGd	= new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("addNew.txt2") + ":");
		l.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;

		// For service devices only the first two intervals, 1 and 5 minutes, are offered. The
		// auto-refresh box is disabled, and 5 minutes is preselected unless the stored interval
		// matches one of them.
		boolean isServiceDevice = DeviceService.isServiceDevice(device);		
		String valuesTxt[]	= 
			{"1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", 
				"1 h", "2 h", "3 h", "4 h", "5 h", "6 h", "12 h", "24 h"};
		int valuesMin[] = {1, 5, 10, 15, 20, 30, 45, 60, 120, 180, 240, 300, 360, 720, 1440};

		final Combo comboAuto = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);

		for(int i=0; i<valuesTxt.length; i++){
			if(isServiceDevice && i > 1)
				break;
			comboAuto.add(valuesTxt[i]);
		}
		// With a device, its stored interval is selected when it appears in the minute list;
		// otherwise the default selection stays. Bulk mode adds an empty entry meaning no change.
		if(device != null){
			if(isServiceDevice){
				comboAuto.select(1);
			}
			else{
				comboAuto.select(2);
			}
			try{
				int currentValue = device.getAutoRefreshInterval();
				boolean test = ArrayUtils.contains(valuesMin, currentValue);
				if(test){
					int index = ArrayUtils.indexOf(valuesMin, currentValue);
					if(index!=-1){
						comboAuto.select(index);
					}
				}
			}
			catch(Exception ecx){
				//	keep the default selection
			}
		}
		else{
			comboAuto.add("");
			comboAuto.setText("");
		}		
		comboAuto.setLayoutData(snmpGd);
		// The interval combo is usable only while the auto-refresh box is ticked. The listener
		// below keeps the two in step.
		if(!btEnable.getSelection()){
			comboAuto.setEnabled(false);
		}

		if(isServiceDevice){
			btEnable.setEnabled(false);
		}
		btEnable.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btEnable.getSelection()){
					comboAuto.setEnabled(true);
				}
				else{
					comboAuto.setEnabled(false);		    		
				}
			}
		});

		group.pack();
		container.pack();
		sc.setContent(container);

		//	buttons
		shellGd	= new GridData();
		shellGd.grabExcessHorizontalSpace	= true;
		shellGd.horizontalAlignment	= SWT.FILL;

		group = new Group(shell,	SWT.NONE);
		group.setLayoutData(shellGd);
		snmpGl	= new GridLayout();
		snmpGl.numColumns	= 2;
		snmpGl.makeColumnsEqualWidth	= true;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		group.setLayout(snmpGl);
		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= true;
		snmpGd.horizontalAlignment	= SWT.FILL;

		final Button appBt = new Button(group, SWT.PUSH);
		appBt.setText(al.bundle.getString("global.buttonApply"));	
		appBt.setLayoutData(snmpGd);
		appBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){ 
				// Rights and the lock are checked again on apply. A refusal shows the warning and
				// closes the dialog without saving anything.
				boolean doIt = !(al.nmpClientMode) ? true : 
					ClientLoginManager.getInstance().getDeviceListEditRights() && 
					!DevicesList.getDevicesListInstance().isDeviceListLocked();
					if(!doIt){
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights()) ?
								al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");

								MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), 
										message);
								shell.close();
								return;
					}

					// Any enabled password shorter than 8 characters blocks saving and keeps the
					// dialog open so it can be corrected.
					boolean test = true;
					if(		(txtAuthPass.isEnabled() && txtAuthPass.getText().length() < 8) ||
							(txtPrivPass.isEnabled() && txtPrivPass.getText().length() < 8)){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt932"));
						mb.open();
						test = false;
					}
					if(test){
						if(device == null){
							// Bulk mode gathers every device node under the chosen node, or under
							// the whole tree, and skips nodes without a device object.
							ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = new ArrayList<DevicesLogicTree.TreeNode>();
							if(treeNode == null){
								DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
							}
							else{
								treeNode.getChildDeviceNodesList(childDeviceNodesList);
							}
							for(int i=0; i<childDeviceNodesList.size(); i++){
								DeviceObject tmpDev	= childDeviceNodesList.get(i).getDeviceObject();
								if(tmpDev	== null){
									continue;
								}
								// Each field is applied only when it is not empty. Blank entries
								// and empty text leave the existing value. Timeout and retries go
								// back from index to value by adding one.
								if(!timeCombo.getText().equals("")){
									tmpDev.setSnmpTimeoutSec(timeCombo.getSelectionIndex()+1);
								}
								if(!retCombo.getText().equals("")){
									tmpDev.setSnmpRetriesCount(retCombo.getSelectionIndex()+1);
								}
								if(!txtFtpLogin.getText().equals("")){
									tmpDev.setFtpLogin(txtFtpLogin.getText());
								}
								if(!txtFtpPass.getText().equals("")){
									tmpDev.setFtpPass(txtFtpPass.getText());
								}
								if(!txtGetCom.getText().equals("")){
									tmpDev.setSnmpGetCommunityString(txtGetCom.getText());
								}
								if(!txtSetCom.getText().equals("")){
									tmpDev.setSnmpSetCommunityString(txtSetCom.getText());
								}
								if(!txtUmacUser.getText().equals("")){
									tmpDev.setSecuredSessionUserName(txtUmacUser.getText());
								}
								if(!txtUmacPass.getText().equals("")){
									tmpDev.setSecuredSessionUserPassword(txtUmacPass.getText());
								}
								if(!txtUmacUserG6.getText().equals("")){
									tmpDev.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
								}
								if(!txtUmacPassG6.getText().equals("")){
									tmpDev.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
								}
								if(!txtUsmUser.getText().equals("")){
									tmpDev.setSnmpUsmUser(txtUsmUser.getText());
								}
								if(!cbAuthAlg.getText().equals("")){
									tmpDev.setSnmpAuthAlgorithm(cbAuthAlg.getText());
								}
								if(!txtAuthPass.getText().equals("")){
									tmpDev.setSnmpAuthPass(txtAuthPass.getText());
								}
								if(!cbPrivAlg.getText().equals("")){
									tmpDev.setSnmpPrivAlgorithm(cbPrivAlg.getText());
								}
								if(!txtPrivPass.getText().equals("")){
									tmpDev.setSnmpPrivPass(txtPrivPass.getText());
								}
								if(!txtContext.getText().equals("")){
									tmpDev.setSnmpContext(txtContext.getText());
								}

								// Each updated device's USM credentials are registered again with
								// the trap receiver, when one exists.
								if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
									SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(
											tmpDev.getDeviceAddress(),
											tmpDev.getSnmpUsmUser(),
											tmpDev.getSnmpAuthPass(),
											tmpDev.getSnmpAuthAlgorithm(),
											tmpDev.getSnmpPrivPass(),
											tmpDev.getSnmpPrivAlgorithm());
								}

								boolean isServiceDevice = DeviceService.isServiceDevice(tmpDev);

								// For service devices, the interval is written only when the
								// second entry, 5 minutes, is chosen, and auto-refresh is always
								// switched on. Other devices take the chosen interval, or 10
								// minutes if the index fails, and the state of the tick box.
								if(isServiceDevice){
									if(		(comboAuto.getSelectionIndex() < 2) && 
											(comboAuto.getSelectionIndex() > 0 )){
										tmpDev.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
									}								
									tmpDev.setAutoRefresh(true);
								}
								else{


									if(!comboAuto.getText().equals("")){
										try{
											tmpDev.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
										}
										catch(Exception ecx){
											tmpDev.setAutoRefreshInterval(valuesMin[2]);
										}
									}
									tmpDev.setAutoRefresh(btEnable.getSelection());
								}

								// Each device's tree nodes are refreshed right after its own
								// update, rather than once at the end.
								tmpDev.refreshTreeNodes(false, false);
							}
						}
						else{
							// Single-device mode writes every field as shown, including empty
							// ones, then falls back to 10 minutes when no interval is selected.
							device.setSnmpTimeoutSec(timeCombo.getSelectionIndex()+1);
							device.setSnmpRetriesCount(retCombo.getSelectionIndex()+1);
							device.setFtpLogin(txtFtpLogin.getText());
							device.setFtpPass(txtFtpPass.getText());
							device.setSnmpGetCommunityString(txtGetCom.getText());
							device.setSnmpSetCommunityString(txtSetCom.getText());
							device.setSecuredSessionUserName(txtUmacUser.getText());
							device.setSecuredSessionUserPassword(txtUmacPass.getText());
							device.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
							device.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
							device.setSnmpUsmUser(txtUsmUser.getText());
							device.setSnmpAuthAlgorithm(cbAuthAlg.getText());
							device.setSnmpAuthPass(txtAuthPass.getText());
							device.setSnmpPrivAlgorithm(cbPrivAlg.getText());
							device.setSnmpPrivPass(txtPrivPass.getText());
							device.setSnmpContext(txtContext.getText());

							if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
								SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(
										device.getDeviceAddress(),
										device.getSnmpUsmUser(),
										device.getSnmpAuthPass(),
										device.getSnmpAuthAlgorithm(),
										device.getSnmpPrivPass(),
										device.getSnmpPrivAlgorithm());
							}

							try{
								device.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
							}
							catch(Exception ecx){
								device.setAutoRefreshInterval(valuesMin[2]);
							}
							device.setAutoRefresh(btEnable.getSelection());
							device.refreshTreeNodes(false, false);
						}

						// The dialog closes only after a successful apply; a failed password check
						// keeps it open.
						shell.close();
					}
			}
		});

		//	close button
		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= true;
		snmpGd.horizontalAlignment	= SWT.FILL;

		final Button closeBt = new Button(group, SWT.PUSH);
		closeBt.setText(al.bundle.getString("global.buttonClose"));	
		closeBt.setLayoutData(snmpGd);
		// Focus starts on the close button, while Enter still triggers the apply button, which is
		// set as default below.
		closeBt.setFocus();
		closeBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				shell.close();
			}
		});

		//	set default button
		shell.setDefaultButton(appBt);
		// Oversized dialogs are clamped to the screen; others keep their packed size. A nested
		// event loop then blocks until the dialog closes.
		Point windowSize = calculateWindowSize(shell);
		if(windowSize == null){
			shell.pack();
		}
		else{
			shell.setSize(windowSize);
		}
		shell.setMinimumSize(400, 300);		
		shell.open();

		while(!shell.isDisposed()){
			if(!parentShell.getDisplay().readAndDispatch()){
				parentShell.getDisplay().sleep();
			}
		}
	}

	/** One input dialog for all devices - edit name in device */
	public void displayDeviceNameWindow(final Shell parentShell, final DeviceObject device) {
		// Edits the name of one device and, when the device status is OK, also writes it to the
		// device through the protocol that matches its type.
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("info.txt708") + " - " + device.getDeviceAddress());
		shell.setLocation(parentShell.getLocation().x + parentShell.getSize().x / 2 - 300,parentShell.getLocation().y + 20);
		shell.setImage(parentShell.getImage());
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

		// first group - device name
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
		l.setText(al.bundle.getString("info.txt708") + ":");
		l.setLayoutData(descGd);
		descGd = new GridData();
		descGd.widthHint = 200;
		final Text txtName = new Text(grp, SWT.BORDER);
		txtName.setText(device.getDeviceName());
		txtName.setLayoutData(descGd);
		txtName.selectAll();
		// shorter name limit for device type 100
		txtName.setTextLimit(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP ? 25 : 255);

		txtName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Rebuilds the text as it would look after the edit by splicing the typed text
				// between the start and end offsets. Worked example: typing "-" at offset 0 of
				// "sw1" gives "-sw1", which starts with "-" and is rejected. Other edits are
				// allowed.
				String oldS = txtName.getText();
				String newS = oldS.substring(0, e.start) + e.text + oldS.substring(e.end);
				if(newS.startsWith("=") || newS.startsWith("+") || newS.startsWith("-")){
					e.doit = false; 
				}
			}
		});
		// second group: buttons group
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
		Button appBt = new Button(grp,SWT.PUSH);
		appBt.setText(al.bundle.getString("global.buttonApply"));
		appBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean doIt = al.nmpClientMode ?
						(ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true;
				if(!doIt){
					String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
					MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					shell.close();
					return;
				}
				final String[] newName = new String[1];
				newName[0] = txtName.getText();
				// Only a device with OK status receives the new name. Others change only their
				// local description below.
				if(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
					// change device name on the device
					int response = SWT.YES;
					if(response == SWT.YES){
						if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
							response = SWT.YES;
							if(response == SWT.YES){
								// Switches of the UDP type store the name in the "UDS" field of
								// frame "M" and send that frame. A return code other than -1
								// restores the old name both in the frame and for the local
								// description, then reports the code.
								String oldName = device.getUdpData("M", "UDS");
								device.setDeviceUdpData("M", "UDS", newName[0]);
								DeviceSelvevioUdpGetSetData udpSetter = new DeviceSelvevioUdpGetSetData(device);
								int returnCode = udpSetter.sendDeviceFrameSettings("M" ,device.getDeviceUdpDataSendFrame("M"));
								if(returnCode != -1){
									// restore the previous name and report the failure
									device.setDeviceUdpData("M", "UDS", oldName);
									newName[0] = oldName;
									EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, Switch.resolveSecuredSessionResponseCode(returnCode), false);
									MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR);
									mb.setMessage(Switch.resolveSecuredSessionResponseCode(returnCode));
									mb.open();
								}
							}
						}else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))){
							response = SWT.YES;
							if(response == SWT.YES){
								// XML switches, and LMMP devices that have a "Y" frame, get the
								// name written into their SNMP configuration, which is then sent
								// on a new thread.
								XmlHandler.getXmlHandlerInstance().setValue(device,"snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_name,newName[0]);
								XmlHandler.getXmlHandlerInstance().sendConfig_new_thread(device,"snmp_config");
							}
						}else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
							response = SWT.YES;
							if(response == SWT.YES){
								// G7 and G6s switches receive the name through the JSON API and
								// save their configuration.
								JsonApiActions.getJsonApiActions(device).putAndSaveConfig(
										StaticJsonApiUrls.getStaticJsonApiUrls(device).api_url_sys_name,
										StaticJsonApiUrls.getStaticJsonApiUrls(device).api_key_sys_name_json_body,
										newName[0]);
							}
						}else{
							// Every other type gets an SNMP set on its own thread, so the dialog
							// can close without waiting. The four GIGA10 types also receive a
							// second, vendor-specific name object. The cached SNMP map is updated
							// only when the set succeeds.
							new Thread(){
								public void run(){
									DeviceGetSetDataSNMP snmpSetter = new DeviceGetSetDataSNMP(device);
									HashMap<String,String> data = new HashMap<String,String>();
									data.put(".1.3.6.1.2.1.1.5.0", "s"+newName[0]);
									if(device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)
										data.put(".1.3.6.1.4.1.20044.7.1.5.0", "s"+newName[0]);
									boolean test = snmpSetter.setSELVEVIODeviceData(data, 1);
									if(test && device.getDeviceHashMapDataSNMP() != null) {
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.1.5.0", newName[0]);
										if(device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.4.1.20044.7.1.5.0", newName[0]);
									}
								}
							}.start();
						}
					}
				}
				// The local description is set to the new name whatever the device-side result,
				// except after a failed UDP frame send, which restored the old name.
				device.setDeviceDescription(newName[0]);
				device.refreshTreeNodes(false, false);
				shell.close();
			}
		});
		appBt.setLayoutData(descGd);
		descGd = new GridData();
		descGd.grabExcessHorizontalSpace = true;
		descGd.horizontalAlignment = GridData.FILL;
		Button closeBt = new Button(grp,SWT.PUSH);
		closeBt.setText(al.bundle.getString("global.buttonClose"));
		closeBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeBt.setLayoutData(descGd);
		grp.setLayout(descGl);
		shell.pack();
		shell.setDefaultButton(appBt);
		shell.open();
		while(!shell.isDisposed())
			if(!parentShell.getDisplay().readAndDispatch()) 
				parentShell.getDisplay().sleep();
	}

	/**
	 * Copies only group nodes into an SWT tree, under a Tree or under a TreeItem. Device nodes and
	 * everything below them are skipped. A parent of any other type creates no item, and the
	 * recursive call with a null parent returns at once.
	 */
	public void createGroupsTree(ArrayList<DevicesLogicTree.TreeNode> nodes, Object parentControl) {
		if(nodes==null || parentControl==null) return;
		for(int i=0;i<nodes.size();i++){
			DevicesLogicTree.TreeNode treeNode = nodes.get(i);
			if(!treeNode.isDevice()){
				TreeItem item = null;
				if(parentControl instanceof Tree){
					item = new TreeItem((Tree) parentControl, SWT.NONE);
				}else if(parentControl instanceof TreeItem){
					item = new TreeItem((TreeItem) parentControl, SWT.NONE);
				}
				if(item != null){
					// Groups without access keep their name with " [NO ACCESS]" appended and are
					// drawn grey; all others are black.
					item.setText(treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? treeNode.getTreeNodeName() : treeNode.getTreeNodeName() + " [NO ACCESS]");
					item.setForeground(item.getDisplay().getSystemColor(treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
					// The group's image is copied from its item in the main tree when that item
					// still exists and has one.
					if(treeNode.getNodeTreeItem() != null && !treeNode.getNodeTreeItem().isDisposed() && treeNode.getNodeTreeItem().getImage() != null) item.setImage(treeNode.getNodeTreeItem().getImage());
					item.setData("node", treeNode);
					// Expanding the parent of each new item leaves the whole copied tree open.
					if(item.getParentItem() != null) item.getParentItem().setExpanded(true);
				}
				if(treeNode.getChildNodesCount() > 0){
					createGroupsTree(treeNode.getChildNodes(), item);
				}
			}
		}
	}

	public void reloadGuiTree(){
		// Clears the GUI tree and fills it again from the devices list's logic tree, when a
		// devices list exists.
		DevicesGuiTree.getDevicesTreeInstance().clearWholeGuiTree();
		DevicesList devList = DevicesList.getDevicesListInstance();
		if(devList != null) DevicesGuiTree.getDevicesTreeInstance().setTreeData(devList.getLogicTree());
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent returns null elsewhere. Returns null
	 * when the preferred size fits within the screen minus 50 pixels each way. Worked example: on
	 * a 1920 by 1040 client area, a preferred 600 by 1200 shell gives 600 by 990.
	 */
	public static Point calculateWindowSize(Shell shell) {
		if(shell == null) return null;
		Rectangle screenClientArea = Display.getCurrent().getClientArea();
		Point preferredShellSize = shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);		//preferred size
		int calculatedWidth = Math.min(screenClientArea.width - 50,preferredShellSize.x);
		int calculatedHeight = Math.min(screenClientArea.height - 50,preferredShellSize.y);
		// if too big, return calculated values
		return ((calculatedWidth == preferredShellSize.x && calculatedHeight == preferredShellSize.y) ? null : new Point(calculatedWidth,calculatedHeight));
	}

	/**
	 * Places the shell on the monitor that holds its parent's location, or the active shell's
	 * location when there is no parent, falling back to the primary monitor. Each axis is checked
	 * separately, and the shell is either kept, recentred, or shrunk to the screen minus 20 pixels
	 * on each side.
	 */
	public static Rectangle calculateWindowSizeAndPosition(Shell shell) {
		Monitor currentMonitor = null;
		Point parentLocation = shell.getParent() != null ? shell.getParent().getLocation() : Display.getDefault().getActiveShell().getLocation();
		for(Monitor monitor : shell.getDisplay().getMonitors()){
			if(monitor.getBounds().contains(parentLocation)){
				currentMonitor = monitor;
				break;
			}
		}
		if(currentMonitor == null) currentMonitor = shell.getDisplay().getPrimaryMonitor();
		//does it fit in monitor? if so, current size is okey. if not, decrease size
		if(currentMonitor != null){
			int scrW = currentMonitor.getClientArea().width;
			int scrOffsetX = currentMonitor.getClientArea().x;
			int winX = shell.getLocation().x;
			int winW = shell.getSize().x;
			int calculatedWindowPositionX = winX;
			int calculatedWindowWidth = winW;
			// Worked example on a 1920-pixel monitor at offset 0: a window at x 1500 and 800 wide
			// lacks 380 pixels. Since 1500 is at least 380, it is centred at x 560. At x 100 and
			// 2000 wide it lacks 180, so it goes to x 20 with width 1880.
			if(scrW-(winX-scrOffsetX) >= winW){ /* fits, keep current values */ }
			else {
				int missingWidth = (winW-(scrW-winX));
				if (winX >= missingWidth) {
					calculatedWindowPositionX = scrOffsetX+(scrW-winW)/2;
				}else {
					calculatedWindowPositionX = scrOffsetX+20; 
					calculatedWindowWidth = scrW-40;
				}												
			}
			int scrH = currentMonitor.getClientArea().height;
			int scrOffsetY = currentMonitor.getClientArea().y;
			int winY = shell.getLocation().y;					
			int winH = shell.getSize().y;		
			int calculatedWindowPositionY = winY;
			int calculatedWindowHeight = winH;
			// Height follows the same rule as width, using the monitor's client-area height and
			// top offset.
			if(scrH-(winY-scrOffsetY) >= winH){ /* fits, keep current values */ }
			else {
				int missingHeight = (winH-(scrH-winY));
				if (winY >= missingHeight) {
					calculatedWindowPositionY = scrOffsetY+(scrH-winH)/2;
				}else {
					calculatedWindowPositionY = scrOffsetY+20; 
					calculatedWindowHeight = scrH-40;
				}					
			}
			return new Rectangle(calculatedWindowPositionX, calculatedWindowPositionY, calculatedWindowWidth, calculatedWindowHeight);
		}else return shell.getBounds();
	}	

	/**
	 * Runs the whole batch in one syncExec on the tree's display, blocking the caller until every
	 * device's tree nodes are refreshed. Unavailable devices and devices with the alarm indicator
	 * set are put on the alarm list; nothing here removes devices from it.
	 */
	private void updateDeviceGuiElements(final ArrayList<DeviceObject> devices) {
		final DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
		if(guiTree != null && guiTree.getGuiTree() != null && !guiTree.getGuiTree().isDisposed()){
			guiTree.getGuiTree().getDisplay().syncExec(new Runnable() {
				public void run() {
					for(DeviceObject device : devices){
						if(device != null && !GuiDisplay.getDisplayInstance().isDisposed()){
							device.refreshTreeNodes(true, false);
							// devices with status 2 or an active alarm indicator go to the alarm list
							if(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE || device.getAlarmIndicator()) guiTree.addToAlarmList(device);
						}
					}
				}
			});
		}
	}

}
