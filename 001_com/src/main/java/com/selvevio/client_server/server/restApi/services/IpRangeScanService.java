/*
 * Scans an inclusive IPv4 range by probing each address on a fixed-size thread pool, skipping any
 * broadcast address of the host's non-loopback interfaces. Each task classifies its address,
 * counts hits, keeps devices not yet in the device list and pushes one JSON message per address to
 * websocket clients. A shared pending counter, held at one by the scanning thread and raised once
 * per queued task, calls stopIpRangeScan when it falls to zero; a caller may also stop early.
 * Stopping halts the pool, hands the new devices to the device list on a separate thread and
 * builds a fresh pool for the next scan.
 */
package com.selvevio.client_server.server.restApi.services;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.websockets.ipRangeScan.IpRangeScanController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;
import com.selvevio.taskExecutorService.KillableThreadPoolExecutor;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class IpRangeScanService {
	
	private static Logger loggerDeviceDiscovery = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceDiscovery);
	
	private LinkedBlockingQueue<Runnable> queue = null;
	private AtomicBoolean isRunning;
	
	private DeviceHelpers deviceHelpers;
	private ApplicationLogic al = null;
	private boolean searchForNonMsSnmp = false;
	private AtomicInteger allFounded;
	private AtomicInteger newFounded;
	private AtomicInteger pendingTasks = new AtomicInteger(0);
	/**
	 * New devices keyed by IP address; a repeated address overwrites its entry, and the map is
	 * emptied after each hand-off to the device list.
	 */
	private ConcurrentHashMap<String, DeviceObject> data = null; 
	private int poolSize = 20; 
	private KillableThreadPoolExecutor threadPool = null;
	
	@Autowired	
	public IpRangeScanService(DeviceHelpers deviceHelpers) {
		this.deviceHelpers = deviceHelpers;
		al = ApplicationLogic.getApplicationLogicInstance();
		// Only the exact string "true" lets non-SelveVio SNMP devices be reported as found.
		this.searchForNonMsSnmp = al.getApplicationConfigData().get("disoverNonMsSnmpDevices").equals("true");
		allFounded = new AtomicInteger(0);
		newFounded = new AtomicInteger(0);
		
		data = new ConcurrentHashMap<String, DeviceObject>();
		
		isRunning = new AtomicBoolean(false);
		queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are both poolSize, so at most 20 probes run at once and the rest
		// wait in the unbounded queue.
		threadPool = new KillableThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);
	}
	
	public void scanIPv4Range(String ipStart, String ipEnd, int timeout, int retries) throws CustomException {
		loggerDeviceDiscovery.info("scan IPv4 range: " + ipStart + " - " + ipEnd);
		long startIp = deviceHelpers.ipToLong(ipStart);
		long endIp = deviceHelpers.ipToLong(ipEnd);
		// exceptions checking
		boolean ok = true;
		boolean range = true;
		if ((endIp - startIp) < 0) {
			ok = false;
			loggerDeviceDiscovery.warning("end IP lower then start IP!");
			throw new CustomException(ExceptionCode.DM009, HttpStatus.UNPROCESSABLE_ENTITY);			
		}
		if ((endIp - startIp) > 327680) { // 5 * 256 * 256  
			range = false;
			loggerDeviceDiscovery.warning("too long range!");
			throw new CustomException(ExceptionCode.DM008, HttpStatus.UNPROCESSABLE_ENTITY);
		}		
		// scan internal ips
		if (ok && range) {
			// get broadcast IPs
			ArrayList<String> bsList = new ArrayList<String>();
			try {
			    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			    while (interfaces.hasMoreElements()) {
			        NetworkInterface networkInterface = interfaces.nextElement();
			        if (networkInterface.isLoopback())
			            continue;    // skip the loopback interface
			        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
			        	if(interfaceAddress != null) {
			        		InetAddress broadcast = interfaceAddress.getBroadcast();
			            	if (broadcast == null)
			                	continue;        
			            	// When no host name is set, InetAddress.toString gives "/a.b.c.d", so
			            	// dropping the first character leaves text comparable with longToIp
			            	// output.
			            	bsList.add(broadcast.toString().substring(1));
			        	}		            
			        }
			    }
			} catch (SocketException e) {
				NmpLogManager.getLogManager().debugLog(e);
				throw new CustomException(ExceptionCode.DM003, HttpStatus.UNPROCESSABLE_ENTITY);
			}
			// Set before any task is queued, since each task probes only while this flag is true.
			isRunning.set(true);
			// One count is held by this thread until every task is queued.
			pendingTasks = new AtomicInteger(1);
			for(long i = startIp; i <= endIp; i++) {
				String ip = deviceHelpers.longToIp(i);
				// IP is not broadcast address
				// !!! WILL EXLUDE BROADCAST ADDRESS
				if(!bsList.contains(ip)) {
					createTask(ip, timeout, retries);
				}
			}
			// Releases the scanning thread's own count; if no task was queued or all have already
			// finished, this call reaches zero and stops the scan.
			taskDone(pendingTasks);
		}
	}
	
	private void createTask(String ipAddress, int timeout, int retries) {
		// Each task keeps the counter of its own scan, so a later scan that replaces pendingTasks
		// does not mix counts with it.
		AtomicInteger pending = pendingTasks;
		pending.incrementAndGet();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
				if(isRunning.get()) {
					int deviceType = -1;
					DeviceObject device = new DeviceObject(ipAddress, al);
					deviceType = device.checkDeviceType(timeout, retries);
					// Unless enabled by config, non-SelveVio SNMP devices are reported as not
					// found.
					if (!searchForNonMsSnmp) {
						if (deviceType == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {
							deviceType = -1;
						}
					}
					// Checked again because a stop may arrive during the probe; a stopped scan
					// then sends nothing for this address.
					if (isRunning.get()) {
						if (deviceType != -1 && device != null) {
							allFounded.incrementAndGet();
							// Listed and unlisted devices are both reported, but only unlisted
							// ones are stored and counted as new.
							if (! DevicesList.getDevicesListInstance().containsDevice(ipAddress)) {
								// device does not exist in devicelist
								data.put(ipAddress, device);
								newFounded.incrementAndGet();
								sendData(ipAddress, device, false);
							}
							else {
								sendData(ipAddress, device, true);
							}
						} else {
							sendData(ipAddress, null, false);
						}
					}					
				}
				} finally {
					// stop scan, if all IPs are scanned!
					taskDone(pending);
				}
			}
		};
		threadPool.execute(task);	
	}
	
	// The count of a scan reaches zero only once all its tasks are queued and finished.
	private void taskDone(AtomicInteger pending) {
		// Only the decrement that reaches zero while the scan is still running stops it, so a scan
		// already stopped by a caller is not stopped again.
		if ((pending.decrementAndGet() == 0) && (isRunning.get())) {
			try {
				stopIpRangeScan();
			} catch (InterruptedException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * The flag is cleared first so running tasks send nothing more, then queued tasks are dropped
	 * and pool threads interrupted.
	 */
	public void stopIpRangeScan() throws InterruptedException{
		isRunning.set(false);
		queue.clear();
		threadPool.purge();
		threadPool.shutdownNow();
		Runnable clearRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, DeviceObject> scanResults = new HashMap<String, DeviceObject>();
					// Copies the concurrent map into a plain HashMap before handing it to the
					// device list.
					scanResults.putAll(data);
					DevicesList.getDevicesListInstance().addScanResultsToList(scanResults, 4);
				}
				catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
				// Runs even when adding the results failed, so the next scan starts with an empty
				// map.
				data.clear();
			}
		};
		// the found devices go to the device list on a thread of their own: the caller may be a pool thread that shutdownNow interrupted
		new Thread(clearRunnable, "IP range scan results").start();
        // The shut-down executor cannot take new tasks, so a new queue and pool replace it for the
        // next scan.
        queue = new LinkedBlockingQueue<Runnable>();
        threadPool = new KillableThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);
	}
	
	private void sendData(String ipAddress, DeviceObject device, boolean isOnList) {
		IpRangeScanController controller = IpRangeScanController.getInstance();
		JSONObject obj = new JSONObject();
		// A found device gives ipAddress, deviceType, onList and notFound false; otherwise only
		// ipAddress and notFound true are sent.
		if(device != null) {
			obj.put("ipAddress", ipAddress);
			obj.put("deviceType", device.getDeviceType());
			obj.put("onList", isOnList);
			obj.put("notFound", false);
		} else {
			obj.put("ipAddress", ipAddress);
			obj.put("notFound", true);
		}
		controller.updateWebSocketClients(obj.toString());
	}
}
