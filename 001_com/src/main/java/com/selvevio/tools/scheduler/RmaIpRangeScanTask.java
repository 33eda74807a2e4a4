package com.selvevio.tools.scheduler;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans IP ranges for replacement (RMA) devices and lists every device that answers under its
 * range's group of the "RMA List" root of the devices tree.
 */
public class RmaIpRangeScanTask extends ScheduledTask {

	private static final long serialVersionUID = 1L;

	/** answer timeout (s) and retries of each address probe, as the IP range scanner's defaults */
	private static final int SCAN_TIMEOUT = 5;
	private static final int SCAN_RETRIES = 5;
	/**
	 * At most 16 addresses are probed at a time; the rest wait in the pool's queue.
	 */
	private static final int SCAN_THREADS = 16;

	/** each range: {alias, first IP address, last IP address} */
	private ArrayList<String[]> ipScanRanges = new ArrayList<String[]>();

	public RmaIpRangeScanTask() {
		setType(TASK_RMA_IP_RANGE_SCAN);
	}

	@Override
	public TimerTask initTimerTask() {
		setStatus(TASK_STATUS_WAITING);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				startTask();
			}
		};
		return timerTask;
	}

	@Override
	public void startTask() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, al.bundle.getString("info.txt705") + " - " + getName() + " (RMA IP Range Scan)");
		setStatus(TASK_STATUS_RUNNING);
		// Runs on the calling thread and returns only after every address is done.
		int found = scanRanges();
		sendTaskStatusNotification("RMA IP range scan task has been finished.\n\n" + found + " devices were added to the RMA List.");
		setStatus(isPeriodical() ? TASK_STATUS_WAITING : TASK_STATUS_FINISHED);
	}

	/** Probes every address of every range; returns how many devices were added to the RMA list. */
	public int scanRanges() {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final AtomicInteger added = new AtomicInteger();
		// Each run gets a pool of its own, shut down below, so no threads outlive the scan.
		ExecutorService pool = Executors.newFixedThreadPool(SCAN_THREADS);
		for (final String[] range : ipScanRanges) {
			// Rows without alias, first and last address are skipped.
			if (range == null || range.length < 3) {
				continue;
			}
			long first = al.ipToLong(range[1]);
			long last = al.ipToLong(range[2]);
			for (long i = first; i <= last; i++) {
				final String ip = al.longToIp(i);
				pool.execute(new Runnable() {
					public void run() {
						try {
							// An address already in the devices list is reused without probing. An
							// unknown one is probed, and -1 from checkDeviceType leaves it out.
							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
							if (device == null) {
								device = new DeviceObject(ip, al);
								if (device.checkDeviceType(SCAN_TIMEOUT, SCAN_RETRIES) == -1) {
									return;
								}
							}
							// One class-wide lock: additions from all pool threads, and from scans
							// of other tasks, happen one at a time. This way the before-and-after
							// count sees only its own addition.
							synchronized (RmaIpRangeScanTask.class) {
								DevicesGuiTree guiTree = al.nmpServerMode ? null : DevicesGuiTree.getDevicesTreeInstance();
								if (guiTree != null && !guiTree.isTreeDisposed()) {
									// the window's tree adds the device and shows it in the RMA list at once
									int before = rmaListSize();
									guiTree.addToRmaList(range[0], device);
									if (rmaListSize() > before) {
										added.incrementAndGet();
									}
								} else if (DevicesList.getDevicesListInstance().getLogicTree().addToRmaList(range[0], device) != null) {
									added.incrementAndGet();
								}
							}
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				});
			}
		}
		pool.shutdown();
		try {
			// Waits up to a day. If interrupted, running probes are interrupted, the flag is
			// restored and the count so far is returned.
			pool.awaitTermination(1, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			pool.shutdownNow();
			Thread.currentThread().interrupt();
		}
		return added.get();
	}

	/**
	 * Counts the device nodes under the RMA list root; 0 while there is no such node.
	 */
	private static int rmaListSize() {
		ArrayList<DevicesLogicTree.TreeNode> nodes = new ArrayList<DevicesLogicTree.TreeNode>();
		DevicesLogicTree.TreeNode rmaList = DevicesList.getDevicesListInstance().getLogicTree().getRmaListNode();
		if (rmaList != null) {
			rmaList.getChildDeviceNodesList(nodes);
		}
		return nodes.size();
	}

	public ArrayList<String[]> getIpScanRanges() {
		return ipScanRanges;
	}

	public void setIpScanRanges(ArrayList<String[]> ipScanRanges) {
		this.ipScanRanges = ipScanRanges;
	}
}
