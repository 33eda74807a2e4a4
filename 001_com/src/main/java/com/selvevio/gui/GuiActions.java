package com.selvevio.gui;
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

public class GuiActions {

	int counter = 0;
	
	private class ComparePriority<T extends RunWithPriority> implements Comparator<T> {
		@Override
		public int compare(final T o1, final T o2) {
			return (o1.getPriority().compareTo(o2.getPriority()));
		}
	}

	private static GuiActions guiActionsInstance = null;
	private GuiActions() {
	}
	public static GuiActions getGuiActionsInstance() {
		if(guiActionsInstance == null) {
			guiActionsInstance = new GuiActions();
		}
		return guiActionsInstance;
	}

	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	private int maxThreadsNonUser = (al.nmpClientMode)?10:200;
	public boolean isSuspended = false;
	public int runnningThreadsNonUser = 0;
	private int currentInProgress = 0;
	private long alreadyProcessed = 0;		
	private TimerTask devicesTimerTask = null;
	private Timer devicesTimer = null;
	private ThreadPoolExecutor threadPool = null;
	private PriorityBlockingQueue<Runnable> queue = null;
	private LinkedBlockingQueue<String> queuedAddresses = null;
	private ConcurrentLinkedQueue<DeviceObject> refreshNodes = new ConcurrentLinkedQueue<DeviceObject>();
	private boolean isRunning = false;
	private long guiRefreshDelay = 10000L;
	private long guiRefreshCounter = guiRefreshDelay/2;
	public void startDevicesTimer() {
		// Repeated calls do nothing until stopDevicesTimer clears the task.
		if (devicesTimerTask == null) {
			try {
				// A missing or unparsable setting falls back to 10 or 150. Above-limit values are
				// clamped, for example 300 becomes 150 outside client mode, while 180 stays 180.
				maxThreadsNonUser = Integer.parseInt((String) al.getApplicationConfigData().get("maxPollThread"));
				if (al.nmpClientMode && maxThreadsNonUser > 10) {
					maxThreadsNonUser = 10;
				} else if (!al.nmpClientMode && maxThreadsNonUser > 200) {
					maxThreadsNonUser = 150;
				}
			} catch (Exception e1) {
				maxThreadsNonUser = (al.nmpClientMode)?10:150;
			}
			// Tasks leave the queue in ascending advancedCounter order, so the device due earliest
			// is polled first. The queue is unbounded, so the pool never grows past its core size;
			// core and maximum are kept equal.
			queue = new PriorityBlockingQueue<Runnable>(20, new ComparePriority());
			queuedAddresses = new LinkedBlockingQueue<String>();
			threadPool = new ThreadPoolExecutor(maxThreadsNonUser, maxThreadsNonUser, 5, TimeUnit.SECONDS, queue);			
			
			isRunning = true;
			isSuspended = false;
			devicesTimerTask = new TimerTask() {
				@Override
				public void run() {
					if(isSuspended || !isRunning){
						return;
					}
					Object[] keySet = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().keySet().toArray();					
					// In client mode a tick polls while guiRefreshCounter is below the delay, and
					// otherwise flushes refreshNodes to the GUI. With a start of 5000, a delay of
					// 10000 and +5000 per tick, the ticks go 5000 (poll), 10000 (flush, reset to
					// 0, then back to 5000), so polling and GUI flushing alternate.
					if((al.nmpClientMode && guiRefreshCounter < guiRefreshDelay) || (!al.nmpClientMode)) {
						for (int i = 0; i < keySet.length; i++) {
							DeviceObject dev = (DeviceObject) DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().get(keySet[i]);						
							
							// advancedCounter is compared against the current time to decide
							// whether a device is due. A value of -2L admits a device even when
							// auto refresh is off.
							if(!isSuspended && isRunning && dev != null && (dev.getAutoRefresh() || dev.advancedCounter == -2L) && queuedAddresses != null 
									&& !isSuspended && isRunning && dev.advancedCounter <= System.currentTimeMillis()
									&& !queuedAddresses.contains(dev.getDeviceAddressx())) { // only adding elements to queue which are not already in queue
								
								Runnable task = createPollTask(dev, false, false);	
								
								if(!isSuspended && isRunning && task != null) {
									runTask(task);
								}
							}
							
							if(!al.nmpClientMode && dev != null && dev.getDeviceType() == 110 && dev.getDeviceStatus() != 2) {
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
						ArrayList<DeviceObject> tmp = new ArrayList<DeviceObject>();
						int counter = 0;
						while(iterator.hasNext() && counter < 200) {
							DeviceObject device = iterator.next();
							if(device != null) {
								tmp.add(device);
							}
							refreshNodes.remove(device);
							counter++;
						}
						updateDeviceGuiElements(tmp);
						guiRefreshCounter = 0;
					}
					guiRefreshCounter += 5000L;
				}
			};
			devicesTimer = new Timer("DevicePoll - Timer");									
			devicesTimer.schedule(devicesTimerTask, 0, (al.nmpClientMode)?1000 : 100);								
		}
	}
	//stop thread for polling of devices if necessary
	public void stopDevicesTimer() {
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

	public void setMaxThreadsNonUser(int maxThreadsNonUser) {
		this.maxThreadsNonUser = maxThreadsNonUser;
		if(threadPool != null) {
			// The pool rejects a core size above the maximum, so raising sets the maximum first
			// and lowering sets the core first.
			if(threadPool.getMaximumPoolSize() < maxThreadsNonUser) {
				threadPool.setMaximumPoolSize(maxThreadsNonUser);
				threadPool.setCorePoolSize(maxThreadsNonUser);
			} else {
				threadPool.setCorePoolSize(maxThreadsNonUser);
				threadPool.setMaximumPoolSize(maxThreadsNonUser);
			}
		}
	}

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
	
	private Runnable createPollTask(final DeviceObject device, final boolean forcePoll, final boolean groupPoll) {		
		Runnable task = null;
		try {
			final String deviceAddress = device.getDeviceAddressx();
			if(isSuspended || !isRunning || queuedAddresses == null || deviceAddress == null || queuedAddresses.contains(deviceAddress)) {
				return null;
			}			
			
			// The address is claimed before the task is queued, and the task releases it after
			// polling. A device is therefore queued at most once at a time.
			queuedAddresses.add(deviceAddress);

			task = new RunWithPriority(device.advancedCounter) {
				@Override
				public void run() {
					if(!isRunning || isSuspended){
						return;
					}

					currentInProgress++;
										
					if (device != null) {
						devicePollAction(device, forcePoll, groupPoll);
					}

					// shutDown may set this to null while a task is still running.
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

	private abstract class RunWithPriority implements Runnable {
		private Long priority = -1L;
		public RunWithPriority(Long priority) {
			this.priority = priority;
		}
		public Long getPriority() {
			return priority.longValue();
		}
	}
}
