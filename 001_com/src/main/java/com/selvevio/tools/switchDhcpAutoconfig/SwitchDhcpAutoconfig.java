/*
 * Handles switches that ask for automatic configuration over DHCP. Each request becomes a task on
 * a fixed pool of worker threads, and a device IP address is skipped while an earlier task for it
 * is queued or running. A task refreshes the device and loads a serialized master configuration
 * from the DHCP autoconfig folder. It then either uploads the firmware named in that configuration
 * or, when no upload is needed, sends the configuration changes, and reports the outcome as a
 * device event. The instance is a lazily created singleton; shutDown stops the work and discards
 * it, so the next getter call builds a fresh one.
 */
package com.selvevio.tools.switchDhcpAutoconfig;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareProcedure;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SwitchDhcpAutoconfig {
	
	
	private static SwitchDhcpAutoconfig switchDhcpAutoconfigInstance = null;
	/**
	 * Read by createTask and again by each task when it starts, so tasks still waiting at shutdown
	 * do nothing.
	 */
	private boolean 					isRunning = false;
	/**
	 * Ends with a separator, so file names are appended directly to build full paths.
	 */
	private String 						pathToDhcpConfigurationFiles;
	private int 						maxThreads = 20;
	/**
	 * IP addresses with a task queued or running; used to drop duplicate requests for the same
	 * device.
	 */
	private LinkedBlockingQueue<String> queueAddress = null;
	/**
	 * Unbounded work queue for the pool, so execute never rejects while the pool is alive; tasks
	 * beyond maxThreads wait here.
	 */
	private LinkedBlockingQueue<Runnable> queue = null;
	private ThreadPoolExecutor threadPool = null;
	
	
	
	
	
	
	private SwitchDhcpAutoconfig () {
		//files destination directory
		pathToDhcpConfigurationFiles = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/DHCPAutoconfigFiles/";
		//create ThreadPool
		queue = new LinkedBlockingQueue<Runnable>();
		queueAddress = new LinkedBlockingQueue<String>();
		// Core and maximum size are both maxThreads, so the pool keeps a fixed 20 workers and the
		// zero keep-alive has no effect.
		threadPool = new ThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.SECONDS,  queue);
		isRunning = true;
	}
	
	public static SwitchDhcpAutoconfig getSwitchDhcpAutoconfig () {
		// Created on the first call and reused until shutDown clears the static reference.
		if (switchDhcpAutoconfigInstance == null)
			switchDhcpAutoconfigInstance = new SwitchDhcpAutoconfig();
		return switchDhcpAutoconfigInstance;
	}

	
	
	
	
	public void createTask (final String deviceIpAddress, final String deviceMacAddress,final String currentFirmwareVersion, final String requestedConfigurationFileName) {
		// A request is ignored after shutdown, for a null address, or while the same address is
		// still being handled.
		if (isRunning && threadPool != null && queueAddress != null && deviceIpAddress != null && !queueAddress.contains(deviceIpAddress)) {
			System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": create new DHCP Autoconfig task");
			Runnable task = new Runnable() {
				public void run() {
					// A task that was queued before shutDown runs to this check and returns
					// without processing.
					if (isRunning)
						processRequest(deviceIpAddress, deviceMacAddress, currentFirmwareVersion, requestedConfigurationFileName);
				}
			};
			
			//mark address as being processed
			queueAddress.add(deviceIpAddress);
			// The address is recorded before execute, so a repeat request that arrives while this
			// task still waits in the queue is already dropped.
			threadPool.execute(task);
		}
	}
	
	private void processRequest (String deviceIpAddress, String deviceMacAddress,String currentFirmwareVersion, String requestedConfigurationFileName) {
		//get device object
		DeviceObject requestorDeviceObject = getDeviceObject(deviceIpAddress);
		// getDeviceObject builds a new object when the address is not listed, so this is false
		// only if the list returns null for a listed address.
		if (requestorDeviceObject != null) {
			// Starts as the version reported by the caller; an online switch of the UDP type
			// overrides it with the value read from its own data.
			String currentlyRunningFirmwareVersion = currentFirmwareVersion;
			
			//poll device to refresh its data
			DataCollector.getDataCollector().devicePollAction(requestorDeviceObject);
			
			//online device of type 100
			if (requestorDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && requestorDeviceObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
				
				//get info from UDP
				currentlyRunningFirmwareVersion = 		requestorDeviceObject.getUdpData("M", "SREV");
				
				
			}else {
				//other device types are not handled
				System.out.println("unknown device type");
			}
			// The name is confined to the configuration folder; a name that resolves outside it
			// yields null and takes the file-not-found branch.
			File requestedConfigurationFile = resolveInConfigurationFolder(requestedConfigurationFileName);
			if (requestedConfigurationFile != null && requestedConfigurationFile.exists()) {
				//load file
				SwitchMasterConfigurationEditor masterConfiguration = loadAndCheckMasterConfiguration(requestedConfigurationFile, requestorDeviceObject);
					// Both version strings are lowercased and null becomes empty before the
					// comparison, so the parser only has to handle lowercase letters.
					if (masterConfiguration != null && masterConfiguration.getMasterDeviceObject() != null) {
					//check whether a firmware update is required
					boolean firmwareUpdateRequired = isFirmwareUpdatedNecessary(deviceIpAddress, currentlyRunningFirmwareVersion == null ? "" : currentlyRunningFirmwareVersion.toLowerCase(), masterConfiguration.getRequestedFirmwareFileName() == null ? "" : masterConfiguration.getRequestedFirmwareFileName().toLowerCase(), masterConfiguration.isUploadFirmwareIfCurrentVersionIsLower(), masterConfiguration.isUploadFirmwareIfCurrentVersionIsHigher());
					// Exactly one action runs per request: a firmware upload when required,
					// otherwise the configuration changes; an upload does not also send the
					// changes in the same task.
					System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": FirmwareUpdateProcedureRequired = " + firmwareUpdateRequired);
					//reconfigure device
					if (firmwareUpdateRequired) {
						//start firmware update
						System.out.println("DHCP Autoconfig: " + deviceIpAddress + ": Firmware update procedure started...");
						// The firmware file is looked up in the same folder as the configuration
						// file, under the same confinement rule.
						File firmware = resolveInConfigurationFolder(masterConfiguration.getRequestedFirmwareFileName());
						if (firmware != null && firmware.exists()) {
							SwitchUpdateFirmwareProcedure updater = new SwitchUpdateFirmwareProcedure (requestorDeviceObject, firmware);
							boolean updateStatus = updater.updateDhcpAutoconfigRequestor();
							System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": " + (updateStatus ? "" : "ERROR: ") + "Firmware " + (updateStatus ? "upated" : "not updated"));
							EventManager.getEventManager().deviceEvent(deviceIpAddress, updateStatus ? 13 : 14, "DHCPAutoConfig: " + (updateStatus ? "" : "ERROR: ") + "Firmware " + (updateStatus ? "upated" : "not updated"), true);
							}else {
								System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": ERROR = Requested firmware file does not exist!");
								EventManager.getEventManager().deviceEvent(deviceIpAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "DHCPAutoConfig: ERROR = Requested firmware file does not exist!", true);
							}
							
					}else {
						//configuration changes required 
						System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": Device reconfiguration. MasterConfiguration file = " + requestedConfigurationFileName);
						// Changes from the master configuration are applied to the requesting
						// device, and the returned text becomes both log line and event message.
						SwitchMasterConfigurationSender sender = new SwitchMasterConfigurationSender (requestorDeviceObject, masterConfiguration.getMasterDeviceObject(), masterConfiguration.getMasterConfigurationChangesMap());
						String message = sender.applyConfigurationChanges();
						System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": " + message);
						EventManager.getEventManager().deviceEvent(deviceIpAddress, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "DHCPAutoConfig: "+message, true);
						}
					
					
					}else {
						//configuration could not be loaded
						System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": ERROR = Could not load requested configuration file!");
						EventManager.getEventManager().deviceEvent(deviceIpAddress, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "DHCPAutoConfig: ERROR = Could not load requested configuration file!", true);
					}
			}else {
				//file not found
				System.out.println("DHCPAutoConfig: " + deviceIpAddress + ": ERROR = Requested configuration file does not exist!");
				EventManager.getEventManager().deviceEvent(deviceIpAddress, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "DHCPAutoConfig: ERROR = Requested configuration file does not exist!", true);
			}
		
		}else {
			// The address is still released below, so the device can retry.
			System.out.println("DHCPAutoConfig: " + deviceIpAddress +": could not find or create the requestor device object");
		}
		
		
		
		//release address
		if (queueAddress != null)
			queueAddress.remove(deviceIpAddress);
	}
	
	/**
	 * Returns the canonical file for the name only when it lies inside the canonical configuration
	 * folder; null for a null name, a path outside it, or an IOException.
	 */
	private File resolveInConfigurationFolder (String fileName) {
		if (fileName == null)
			return null;
		try {
			File base = new File(pathToDhcpConfigurationFiles).getCanonicalFile();
			// For example, a name such as "../x.bin" canonicalizes to the folder's parent, so the
			// check below fails and null is returned.
			File file = new File(pathToDhcpConfigurationFiles + fileName).getCanonicalFile();
			// Path.startsWith compares whole name elements, not raw characters, so a sibling
			// folder whose name merely begins with the same text does not match.
			if (file.toPath().startsWith(base.toPath()))
				return file;
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	/**
	 * Uses the listed device when present; otherwise a fresh object for the address, which is not
	 * added to the list here.
	 */
	private DeviceObject getDeviceObject (String deviceAddress) {
		DeviceObject device = null;
		
		if (DevicesList.getDevicesListInstance().containsDevice(deviceAddress)) {
			device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		}else {
			device = new DeviceObject(deviceAddress);
		}
		return device;
	}
	
	
	
	
	
	/**
	 * Returns whether the requested firmware file should be uploaded, following the two policy
	 * flags. It returns false when no known project number is in the current version, when the
	 * requested name does not match the pattern, or when parsing fails.
	 */
	private boolean isFirmwareUpdatedNecessary (String deviceAddress, String currentFirmwareVersion, String requestedFirmwareVersion, boolean uploadIfCurrentVersionIsLower, boolean uploadIfCurrentVersionIsHigher) {
		
		System.out.println("DHCPAutoConfig: " + deviceAddress + ": FirmwareVersionComparator: current ver. = " +  currentFirmwareVersion + ", requested ver. = " + requestedFirmwareVersion);
		
		//figure out project number
		String projectNumber = null;
		//regex
		String regex = ".*(5313|5324|5331|7018|7014|9135)(v|V)[0-9]{5}[a-zA-Z](.bin).*";
		//projects number
		String[] projectNumbers = {"5313", "5324", "5331", "7018", "7014", "9135"};
		// Stays false on every path that does not reach a version comparison.
		boolean startUploadProcedure = false;
		try {	
			for (String projectNumberTmp : projectNumbers) {
				// The first project number found in the current version string wins, in array
				// order.
				if (currentFirmwareVersion.indexOf(projectNumberTmp) != -1) {
					projectNumber = projectNumberTmp;
					break;
				}
			}
			// The requested name must contain the same project number, "v", five digits, a letter
			// and ".bin".
			if (projectNumber != null) {
				//check the string against a regular expression
				if ((requestedFirmwareVersion.matches(regex)) && (requestedFirmwareVersion.indexOf(projectNumber) != -1) && (requestedFirmwareVersion.indexOf(".bin") != -1)) {
						//values extracted from currentFirmwareVersion
						int currentMajorRelease = -1;
						int currentSubRelease = -1;
						int currentProjectRelease = -1;
						String currentReleaseLetter = "";
						// For example, current "5313v1.02.07b" leaves "v1.02.07b", which splits
						// into "v1", "02" and "07b".
						String tmp = currentFirmwareVersion.substring(currentFirmwareVersion.indexOf(projectNumber) + projectNumber.length());
						String[] releaseNumbers = tmp.split("\\.");
						// Any other part count leaves the current values at -1, which ends in the
						// comparison error below.
						if (releaseNumbers != null && releaseNumbers.length == 3) {
							releaseNumbers[0] = releaseNumbers[0].startsWith("v") ? releaseNumbers[0].replaceFirst("v", "") : releaseNumbers[0] ;
							// Continuing the example: major 1, sub 2.
							currentMajorRelease = Integer.parseInt(releaseNumbers[0]);
							currentSubRelease = Integer.parseInt(releaseNumbers[1]);
							char chars[] = releaseNumbers[2].toCharArray();
							String tmpStr = "";
							for (char c : chars) {
								if (c>='0'&&c<='9') {
									tmpStr += c;
								}else 
									break;
							}
							// Leading digits of the third part give the project release, 7 in the
							// example. With no leading digits this parses an empty string and
							// throws, which the outer catch reports.
							currentProjectRelease = Integer.parseInt(tmpStr);
							tmpStr = "";
							// Scans from the end, collecting trailing lowercase letters as the
							// release letter, "b" in the example.
							for (int x = 0;x<chars.length; x++) {
								if (chars[chars.length-1-x]>='a' && chars[chars.length-1-x]<='z') {
									tmpStr = chars[chars.length-1-x] + tmpStr;
								}else 
									break;
							}
							currentReleaseLetter = tmpStr;
						}
						//values extracted from requestedFirmwareVersion
						int requestedMajorRelease = -1;
						int requestedSubRelease = -1;
						int requestedProjectRelease = -1;
						String requestedReleaseLetter = "";
						// For example, requested "fw_5313v10208c.bin" leaves "v10208c", the text
						// between the project number and ".bin".
						tmp = requestedFirmwareVersion.substring(requestedFirmwareVersion.indexOf(projectNumber)+projectNumber.length(), requestedFirmwareVersion.indexOf(".bin"));
						char chars[] = tmp.toCharArray();
							
						if (chars != null && chars.length > 0 && (chars[0]>='a' && chars[0]<='z')) {
							// Drops the leading "v", giving "10208c".
							tmp = tmp.replaceFirst(chars[0]+"", "");
							chars = tmp.toCharArray();
						}
						String tmpStr = "";
						for (int x = 0;x<chars.length; x++) {
							if (chars[chars.length-1-x]>='a' && chars[chars.length-1-x]<='z') {
								tmpStr = chars[chars.length-1-x] + tmpStr;
							}else 
								break;
						}
						// Trailing letters give "c"; cutting at that suffix leaves "10208".
						requestedReleaseLetter = tmpStr;
						tmp = tmp.substring(0, tmp.lastIndexOf(tmpStr));
						chars = tmp.toCharArray();
						// The five digits split as 1, 02 and 08: major 1, sub 2, project 8.
						if (chars.length == 5) {
							requestedMajorRelease = Integer.parseInt(chars[0]+"");
							requestedSubRelease = Integer.parseInt(chars[1]+""+chars[2]);
							requestedProjectRelease = Integer.parseInt(chars[3]+""+chars[4]);
						}
						// Any value still at -1 means one of the names was not recognized.
						if (currentMajorRelease != -1 && currentSubRelease != -1 && currentProjectRelease != -1 && requestedMajorRelease != -1 && requestedSubRelease != -1 && requestedProjectRelease != -1) {
								System.out.println("DHCPAutoConfig: " + deviceAddress + ": Firmware versions correctly recognized...");
								// The parts are weighted into one number: 1.02.07 gives 10207 and
								// 1.02.08 gives 10208, so in the example the current version is
								// lower.
								int currentVersion = currentMajorRelease*10000 + currentSubRelease*100 + currentProjectRelease;
								int requestedVersion = requestedMajorRelease*10000 + requestedSubRelease*100+ requestedProjectRelease;

								//compare current vs requested version
								if (currentVersion == requestedVersion) {
									// With equal numbers the release letters decide, compared as
									// strings: "b" is below "c", and an empty letter is below any
									// letter.
									if (currentReleaseLetter.equals(requestedReleaseLetter)) {
										//both versions are equal = no upload procedure required
										System.out.println("DHCPAutoConfig: " + deviceAddress + ": Both versions are equal, updated not required...");
										startUploadProcedure = false;
									}else {
										if (currentReleaseLetter.compareTo(requestedReleaseLetter)<0) {
											System.out.println("DHCPAutoConfig: " + deviceAddress + ": Requested version is higher then current one...");
											startUploadProcedure = uploadIfCurrentVersionIsLower;
										}else if (currentReleaseLetter.compareTo(requestedReleaseLetter)>0) {
											System.out.println("DHCPAutoConfig: " + deviceAddress + ": Current version is higher then requested one...");
											startUploadProcedure = uploadIfCurrentVersionIsHigher;
										}
									}
								}else {
									// Each direction maps to its policy flag, so an unwanted
									// downgrade or upgrade returns false.
									if (currentVersion>requestedVersion) {
										System.out.println("DHCPAutoConfig: " + deviceAddress + ": Current version is higher then requested one...");
										startUploadProcedure = uploadIfCurrentVersionIsHigher;
									}else if (currentVersion<requestedVersion) {
										System.out.println("DHCPAutoConfig: " + deviceAddress + ": Requested version is higher then current one...");
										startUploadProcedure = uploadIfCurrentVersionIsLower;
									}
								}
						}else {
							System.out.println("DHCPAutoConfig: " + deviceAddress + ": ERROR = Could not compare currently running firmware version with requested one.! (wrong firmware file name?)");
							EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "DHCPAutoConfig: ERROR = Could not compare currently running firmware version with requested one.! (wrong firmware file name?)", true);
						}
				}
			}
		} catch (Exception e) {
			// Parse errors such as NumberFormatException or a bad substring index end up here; the
			// method then returns false.
			System.out.println("DHCPAutoConfig: " + deviceAddress + ": ERROR = Could not compare currently running firmware version with requested one.! (wrong firmware file name?)");
			EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "DHCPAutoConfig: ERROR = Could not compare currently running firmware version with requested one.! (wrong firmware file name?)", true);
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return startUploadProcedure;
	}
	
	
	/**
	 * Reads one Java-serialized object from the file and returns it only if it is a
	 * SwitchMasterConfigurationEditor with a master device of the same type as the requesting
	 * device. Any mismatch or exception gives null.
	 */
	private SwitchMasterConfigurationEditor loadAndCheckMasterConfiguration (File configurationFile, DeviceObject requestorDeviceObject) {
		SwitchMasterConfigurationEditor masterConfiguration = null;
		try{
			if (configurationFile.exists()) {
				//read file
				FileInputStream fis = new FileInputStream(configurationFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object deserialized =  ois.readObject();
                
                fis.close();
                ois.close();
                
				// The instanceof test is false for null too, so anything else falls through to
				// "Not a SMCE object".
				if (deserialized != null && deserialized instanceof SwitchMasterConfigurationEditor) {
					SwitchMasterConfigurationEditor tmp = (SwitchMasterConfigurationEditor) deserialized;
					// The type check needs both device objects, so a missing master device also
					// rejects the file.
					if (tmp.getMasterDeviceObject() != null && requestorDeviceObject != null) {
						System.out.println(requestorDeviceObject.getDeviceType() + " : " + tmp.getMasterDeviceObject().getDeviceType());
						//check device type
						if (SwitchMasterConfigurationEditor.isTheSameDeviceType(requestorDeviceObject, tmp.getMasterDeviceObject())) {
							masterConfiguration = tmp;
						}else {
							System.out.println("Different device types!");
						}
					}else {
						//one of the objects is null
						System.out.println("one of the devices is null!");
					}
				}else {
					System.out.println("Not a SMCE object");
				}
			}else {
				System.out.println("Config file does not exist?");
			}
			
		} catch (Exception e) {
			// Read and class errors are only logged; the caller treats the null result as a file
			// that could not be loaded.
			NmpLogManager.getLogManager().debugLog(e);
		}
		return masterConfiguration;
	}
	
	
	/**
	 * Stops accepting and starting tasks, drops pending ones and interrupts running workers. It
	 * also clears the singleton, so a later getter call builds a new pool.
	 */
	public void shutDown () {
		isRunning = false;
		//clear queue and thread pool
		if (queueAddress != null) {
			// A running task still releases its address afterwards, which is why processRequest
			// checks for null.
			queueAddress.clear();
			queueAddress = null;
		}
		if (queue != null) {
			// Clears the work queue before shutdownNow, so queued tasks are discarded rather than
			// run.
			queue.clear();
			queue = null;
		
		}
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		// Lets getSwitchDhcpAutoconfig build a fresh instance with a new pool after shutdown.
		switchDhcpAutoconfigInstance = null;
	}
	
	/**
	 * Shuts down only an existing instance, so it never creates one just to stop it.
	 */
	public static void shutDownDhcpAutoconfig () {
		if (switchDhcpAutoconfigInstance != null) {
			switchDhcpAutoconfigInstance.shutDown();
		}
	}
	
}
