package com.selvevio.tools.energyManager;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class EnergyManager {
	
    private static EnergyManager em = null;
    private boolean enableEneryManager = false;
    public String[] profileName = {"Shutdown", "Energy save 1", "Energy save 2", "Normal operation"};
    
    private HashMap<Integer, int[]> globalProfile = null; 						///<Key is period number(0 - monday, 1 - tuesday, ...), VALUE array where list is for given hour (0 - 23) of day which profile should be used.
    private HashMap<Integer, HashMap<Long, Integer>> globalProfileExceptions = null; 	///<Key is hour of day + period number(0 - monday, 1 - tuesday, ...) * 24, VALUE maps timestamp of the hour to the exception profile
    /**
     * Backup index maps to frame offset: 0→28, 1→32, 2→34, 3→146, 4..11→103..110, so backup[4 +
     * bit] always restores frame byte 103 + bit.
     */
    private int[] bytesNo = {28, 32, 34, 146, 103, 104, 105, 106, 107, 108, 109, 110};	///<Offsets of hardware frame bytes kept as original configuration (12 bytes)
    private HashMap<String, byte[]> originalConfigurationBackup = null; 		///<List of original configuration for each device
    /**
     * Defaults to 3, the index of "Normal operation" in profileName.
     */
    private int currentProfileNo = 3; 											///<Index of current chosen profile
    private Timer timer = null;
    
    private EnergyManager() {
    	loadProfiles();
    }
    
    public static EnergyManager getEnergyManager() {
    	if(em == null)
    		em = new EnergyManager();
    	return em;
    }
    
    private void loadProfiles() {
		String energyManagerData = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/energyManager.dat";
		if(new File(energyManagerData).exists()) {
			try {
				FileInputStream fis = new FileInputStream(energyManagerData);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object o = ois.readObject();
				// Array order must match saveProfiles: enabled flag, weekly profile, exceptions,
				// backups, current profile index.
				if(o instanceof Object[]) {
					enableEneryManager = (Boolean)((Object[])o)[0];
					globalProfile = (HashMap<Integer, int[]>) ((Object[])o)[1];
					globalProfileExceptions = (HashMap<Integer, HashMap<Long, Integer>>)((Object[])o)[2];
					originalConfigurationBackup = (HashMap<String, byte[]>)((Object[])o)[3];
					currentProfileNo = (Integer) ((Object[])o)[4];
				}
			} catch (FileNotFoundException e) {
				NmpLogManager.getLogManager().debugLog(e);
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			} catch (ClassNotFoundException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		} else {
			globalProfile = new HashMap<>();
			globalProfileExceptions = new HashMap<>();
			originalConfigurationBackup = new HashMap<>();
		}
    }

    public void saveProfiles() {
		String energyManagerData = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/energyManager.dat";
		Object[] saveObject = new Object[]{enableEneryManager, globalProfile, globalProfileExceptions, originalConfigurationBackup, currentProfileNo};
		try {
			FileOutputStream fos = new FileOutputStream(energyManagerData);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(saveObject);
			oos.close();
			fos.close();
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
    }
    
	public HashMap<Integer, int[]> getGlobalProfile() {
		return globalProfile;
	}

	public void setGlobalProfile(HashMap<Integer, int[]> globalProfile) {
		this.globalProfile = globalProfile;
	}

	public HashMap<Integer, HashMap<Long, Integer>> getGlobalProfileExceptions() {
		return globalProfileExceptions;
	}

	public void setGlobalProfileExceptions(
			HashMap<Integer, HashMap<Long, Integer>> globalProfileExceptions) {
		this.globalProfileExceptions = globalProfileExceptions;
	}

	/**
	 * Check, if energy manager is enabled by user
	 */
	public boolean isEnergyManagerEnabled() {
		return enableEneryManager;
	}
	
	/**
	 * Sets new state of energy manager
	 */
	public void setEnergyManagerEnabled(boolean enableEneryManager) {
		this.enableEneryManager = enableEneryManager;
	}
	
	/**
	 * Returns index number of current applied profile by energy manager
	 * @return Index number of profileName table
	 */
	public int getCurrentProfileNo() {
		return currentProfileNo;
	}

	/**
	 * Runs timer which starts performing part of energy management
	 * @param delay Time in milliseconds after which the algorithm is first invoked, then again at every next full hour
	 */
	public void startEnergyManagerTimer(long delay) {
		// With the manager disabled no timer is created and timer keeps any previous value.
		if(enableEneryManager) { //only if timer is really needed
			timer = new Timer("Energy Manager - Timer");
			timer.schedule(createTimerTask(timer), delay);
		}
	}
	
	/**
	 * Save profiles and stop timer if it is running
	 */
	public void stopEnergyManagerTimer() {
		// Saves before cancelling so the current state reaches disk even when no timer is running.
		saveProfiles();
		if(timer != null)
			timer.cancel();
	}
	
	/**
	 * Restart timer of energy manager
	 */
	public void restartEnergyManager() {
		stopEnergyManagerTimer();
		startEnergyManagerTimer(10);
	}
	
	/**
	 * Create timer task which is responsible for switching between given profile of devices
	 */
	private TimerTask createTimerTask(final Timer timer) {
		TimerTask task = new TimerTask() {
			public void run() {
				// Runs before the profile check so a newly seen switch has its frame captured
				// before any profile rewrites it; existing backups are never replaced here, so a
				// reduced frame never becomes the stored original.
				saveOriginalDeviceConfiguration();
				//obtain current date
				Calendar date = Calendar.getInstance();
				int profileToUse = getCurrentProfileToUse(date);
				boolean changeProfile = (profileToUse != currentProfileNo); 
				if(changeProfile) {
					currentProfileNo = profileToUse;
					EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, "Active energy profile: " + profileName[profileToUse]);
					// Persists the new currentProfileNo before applying, so after a restart the
					// same profile is not treated as a change again.
					saveProfiles();
					applyNewProfile(profileToUse);
				}
				//schedule again timer to invoke this procedure
				date = Calendar.getInstance();
				// Next run is the next full hour, e.g. a run at 10:00:00.150 schedules
				// 11:00:00.000; the chain continues only if this run completes without throwing.
				date.set(Calendar.MILLISECOND, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.MINUTE, 0);
				date.add(Calendar.HOUR_OF_DAY, 1);
				// Each run schedules a fresh one-shot task on the same timer, so cancelling that
				// timer ends the chain.
				timer.schedule(createTimerTask(timer), date.getTime());
			}
		};
		return task;
	}

	/**
	 * This method runs over all switches (device type 100) with status other than 0 and 2 and changes their configuration to the given profile.
	 * Then it sends commands via UDP to switch-off required interfaces. 
	 * @param profileNo index of profile in profileName table
	 */
	private void applyNewProfile(int profileNo) {
		ConcurrentHashMap<String, DeviceObject> devList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		for(Object key : devList.keySet().toArray()) {
			String deviceAddress = (String) key;
			DeviceObject deviceObject = devList.get(key); 
			// Only switches of type 100 that already hold a 12-byte backup and whose status is
			// neither 0 nor 2 are changed; a device with no backup yet is skipped, with nothing
			// sent or unlocked.
			if(deviceObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && deviceObject.checkDeviceUdpDataFrame("M") && deviceObject.getDeviceStatus() != DeviceTypeAndStatus.STATUS_NO_STATUS && deviceObject.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
				byte[] hardwareData = deviceObject.getDeviceUdpDataFrame("M");
				// Bits set in the mask keep their original bit in bytes 28/32/34/146; for each
				// clear bit the port byte 103 + bit is zeroed (profiles 0 and 1) or restored from
				// the backup (profiles 2 and 3).
				byte mask = (byte) Switch.getNoUplinkPortMask(deviceObject.getUdpData("M","ARTNO"));
				byte[] originalConfiguration = originalConfigurationBackup.get(deviceAddress);
				//check if we have backup configuration data
				if(originalConfiguration != null && originalConfiguration.length == 12) {
					// Shutdown rewrites only byte 28 and the port bytes; bytes 32, 34 and 146 stay
					// as they are in the current frame.
					if(profileNo == 0) {//Shutdown
						byte originalByte = originalConfiguration[0];	// Original bytes for active port of switch
						byte newByte = (byte)(originalByte & mask);
						hardwareData[28] = newByte;
						//prepare for each port (given by destination mask)
						for(int bit = 0; bit<8; bit++) {
							int valInt = ((mask >> bit) & 1);
							if(valInt == 0) {
								newByte = 0;
								hardwareData[103 + bit] = newByte;
							}
						}
						deviceObject.setDeviceUdpDataFrame("M", hardwareData, true);
					} else if(profileNo == 1) { // Energy save 1
						hardwareData[28] = originalConfiguration[0];
						byte originalByte = originalConfiguration[1];	// Original bytes for active port of switch
						byte newByte = (byte)(originalByte & mask);
						hardwareData[32] = newByte;
						originalByte = originalConfiguration[2];
						newByte = (byte)(originalByte & mask);
						hardwareData[34] = newByte;
						originalByte = originalConfiguration[3];
						newByte = (byte)(originalByte & mask);
						hardwareData[146] = newByte;
						//prepare for each port (given by destination mask)
						for(int bit = 0; bit<8; bit++) {
							int valInt = ((mask >> bit) & 1);
							if(valInt == 0) {
								newByte = 0;
								hardwareData[103 + bit] = newByte;
							}
						}
						deviceObject.setDeviceUdpDataFrame("M", hardwareData, true);
					} else if(profileNo == 2){ /// Energy save 2
						hardwareData[28] = originalConfiguration[0];
						byte originalByte = originalConfiguration[1];	// Original bytes for active port of switch
						byte newByte = (byte)(originalByte & mask);
						hardwareData[32] = newByte;
						originalByte = originalConfiguration[2];
						newByte = (byte)(originalByte & mask);
						hardwareData[34] = newByte;
						originalByte = originalConfiguration[3];
						newByte = (byte)(originalByte & mask);
						hardwareData[146] = newByte;
						//prepare for each port (given by destination mask)
						for(int bit = 0; bit<8; bit++) {
							int valInt = ((mask >> bit) & 1);
							if(valInt == 0) {
								hardwareData[103 + bit] = originalConfiguration[4 + bit];
							}
						}
						deviceObject.setDeviceUdpDataFrame("M", hardwareData, true);
					} else { //Normal operation
						hardwareData[28] = originalConfiguration[0];
						hardwareData[32] = originalConfiguration[1];
						hardwareData[34] = originalConfiguration[2];
						hardwareData[146] = originalConfiguration[3];
						//prepare for each port (given by destination mask)
						for(int bit = 0; bit<8; bit++) {
							int valInt = ((mask >> bit) & 1);
							if(valInt == 0) {
								hardwareData[103 + bit] = originalConfiguration[4 + bit];
							}
						}
						deviceObject.setDeviceUdpDataFrame("M", hardwareData, true);
					}
					//send frame to switch
					DeviceSelvevioUdpGetSetData setter = new DeviceSelvevioUdpGetSetData(deviceObject);
					setter.sendDeviceFrameSettings("M", setter.createFrameToSend_HARDWARE_M(hardwareData));
					// The frame is unlocked only after the settings frame has been sent.
					deviceObject.unlockFrame("M");
				}
			}
		}
	}
	
	/**
	 * Update Energy manager database with original device configuration as define by bytesNo array
	 */
	private void saveOriginalDeviceConfiguration() {
		if(originalConfigurationBackup == null)
			originalConfigurationBackup = new HashMap<>();
		ConcurrentHashMap<String, DeviceObject> devList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		//first prepare, to remove entries from saved profile database, which are not existing anymore
		for(Object key : originalConfigurationBackup.keySet().toArray()) {
			if(!devList.containsKey(key))
				originalConfigurationBackup.remove(key);
		}
		for(Object key : devList.keySet().toArray()) {
			String deviceAddress = (String) key;
			DeviceObject deviceObject = devList.get(key); 
			// Keeps the first capture only; updateOriginalDeviceConfiguration is the path that
			// overwrites an existing backup.
			if(deviceObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && !originalConfigurationBackup.containsKey(deviceAddress) && deviceObject.checkDeviceUdpDataFrame("M")) {
				//create copy of needed bytes
				byte[] hardwareData = deviceObject.getDeviceUdpDataFrame("M");
				byte[] backup = new byte[bytesNo.length];
				for(int byteNo = 0; byteNo<bytesNo.length; byteNo++) 
					backup[byteNo] = hardwareData[bytesNo[byteNo]];
				originalConfigurationBackup.put(deviceAddress, backup);
			}
		}
	}
	
	/**
	 * In given switch updates its original configuration as defined by bytesNo array
	 */
	public void updateOriginalDeviceConfiguration(DeviceObject device) {
		// A missing backup map is created only while the manager is enabled; otherwise the call
		// does nothing.
		if(originalConfigurationBackup == null && enableEneryManager)
			originalConfigurationBackup = new HashMap<>();
		if(originalConfigurationBackup != null) { // ignore it, if there is no backup database
			String deviceAddress = device.getDeviceAddress();
			DeviceObject deviceObject = device; {
				if(deviceObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && deviceObject.checkDeviceUdpDataFrame("M")) {
					//create copy of needed bytes
					byte[] hardwareData = deviceObject.getDeviceUdpDataFrame("M");
					byte[] backup = new byte[bytesNo.length];
					for(int byteNo = 0; byteNo<bytesNo.length; byteNo++) 
						backup[byteNo] = hardwareData[bytesNo[byteNo]];
					originalConfigurationBackup.put(deviceAddress, backup);
				}
			}
		}
	}
	
    /**
     * Returns profile which should be used for given date
     * @param date NOTE: its minute, seconds and ms will be zeroed
     * @return index of profile in profileName table (0/1/2/3)
     */
    public int getCurrentProfileToUse(Calendar date) {
		// Mutates the caller's Calendar.
		date.set(Calendar.MILLISECOND, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MINUTE, 0);
		// Calendar numbers days 1 = Sunday .. 7 = Saturday; they are remapped to 0 = Monday .. 6 =
		// Sunday to match the globalProfile keys.
		int dayOfWeek_Caledndar = date.get(Calendar.DAY_OF_WEEK); 
		int dayOfWeek = -1;
		int hourOfDay = date.get(Calendar.HOUR_OF_DAY);
		int globalProfileNo = 3; //default
		if(dayOfWeek_Caledndar == 2) { //Monday
			dayOfWeek = 0;
			// Requires globalProfile to hold an entry for every day with at least 24 hours,
			// otherwise this throws.
			globalProfileNo = globalProfile.get(0)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 3) { // Tuesday
			dayOfWeek = 1;
			globalProfileNo = globalProfile.get(1)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 4) { 
			dayOfWeek = 2;
			globalProfileNo = globalProfile.get(2)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 5) {
			dayOfWeek = 3;
			globalProfileNo = globalProfile.get(3)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 6) {
			dayOfWeek = 4;
			globalProfileNo = globalProfile.get(4)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 7) {
			dayOfWeek = 5;
			globalProfileNo = globalProfile.get(5)[hourOfDay];
		} else if(dayOfWeek_Caledndar == 1) { //Sunday
			dayOfWeek = 6;
			globalProfileNo = globalProfile.get(6)[hourOfDay];
		}
		//now process exceptions!
		int exceptionProfileNo = -1;
		// Exception key is hour + day * 24, e.g. Wednesday 14:00 gives 14 + 2 * 24 = 62; the inner
		// key is the millisecond timestamp of that full hour, which is why minutes, seconds and ms
		// are zeroed first.
		if(globalProfileExceptions.containsKey((hourOfDay+dayOfWeek*24)) && globalProfileExceptions.get((hourOfDay+dayOfWeek*24)) != null && globalProfileExceptions.get((hourOfDay+dayOfWeek*24)).containsKey(date.getTimeInMillis())) {
			exceptionProfileNo = globalProfileExceptions.get((hourOfDay+dayOfWeek*24)).get(date.getTimeInMillis());
		}
		return ((exceptionProfileNo != -1)?exceptionProfileNo:globalProfileNo);
    }
}
