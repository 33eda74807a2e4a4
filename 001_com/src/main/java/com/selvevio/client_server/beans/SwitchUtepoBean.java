/*
 * Gives remote clients maintenance operations on switches held in the shared device list:
 * configuration file processing, firmware loading, reload and factory reset, plus listings of
 * files in two application data folders. Each device operation first checks that the address is in
 * the list and returns a fixed message if it is not. Otherwise it builds a fresh handler, sets its
 * options and returns the handler's result string unchanged. The bean keeps no state between
 * calls.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.switch_UTEPO.tools.ConfigurationFileHandler;
import com.selvevio.device.switch_UTEPO.tools.FactoryDefaultConfigurationHandler;
import com.selvevio.device.switch_UTEPO.tools.FirmwareFileHandler;
import com.selvevio.device.switch_UTEPO.tools.ReloadHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;

import java.io.File;
import java.util.ArrayList;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote
public class SwitchUtepoBean implements SwitchUtepo {

	@Override
	public String processDeviceConfigurationFile(String deviceAddress, int operationMode, 
			boolean overwriteExistingConfigurations, boolean restoreFromSpecificFile,
			String specificConfigurationFile) {
		// The message returned for an unknown address is an ordinary string, so callers cannot
		// tell it apart from a handler result by type.
		if(DevicesList.getDevicesListInstance().containsDevice(deviceAddress)){
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			// Each call gets its own handler, and all options are set on it before processDevice
			// runs.
			ConfigurationFileHandler cfgHandler = new ConfigurationFileHandler(operationMode);
			cfgHandler.setOverwriteExistingConfigurations(overwriteExistingConfigurations);
			cfgHandler.setRestoreFromSpecificFile(restoreFromSpecificFile);
			cfgHandler.setSpecificConfigurationFile(specificConfigurationFile);
			return cfgHandler.processDevice(device);
		}else{
			return "Device not at the list!";
		}
	}

	@Override
	public ArrayList<String> getConfigurationFilesList() {
		try{
			// Lists the configuration folder that the TFTP server serves when asked for folder 0.
			File[] files = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + 
					File.separator + "DeviceConfigurationFiles").listFiles();
		    // listFiles gives null when the folder is missing or cannot be read, and null is
		    // passed back to the client; an existing empty folder gives an empty list instead.
		    if(files!=null){
			    ArrayList<String> results = new ArrayList<>();
			    for(File file : files) {
			        // Subfolders are left out; only plain file names are returned, without their
			        // paths.
			        if(file.isFile()) {
			        	results.add(file.getName());
			        }
			    }
			    return results;
			    } else{
			    	return null;
			    }
		}catch(Exception e){
			return null;
		}
	}
	
	@Override
	public ArrayList<String> getFirmwareFilesList() {
		try{
			// Lists the folder that the TFTP server serves for folder 1 or any other value.
			File[] files = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + 
					File.separator + "FTP").listFiles();
		    if(files!=null){
			    ArrayList<String> results = new ArrayList<>();
			    for(File file : files) {
			        if(file.isFile()) {
			        	results.add(file.getName());
			        }
			    }
			    return results;
			    } else{
			    	return null;
			    }
		}catch(Exception e){
			return null;
		}
	}

	@Override
	public String processDeviceFirmwareFile(String deviceAddress,
			boolean modeLocalTftpServer, String specificFirmwareFile,
			String remoteTftpServerAddress) {
		if(DevicesList.getDevicesListInstance().containsDevice(deviceAddress)){
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			// The local-server flag, the file name and the remote server address are all passed
			// through; which of them the handler uses is up to the handler.
			FirmwareFileHandler firmwareHandler = new FirmwareFileHandler();
			firmwareHandler.setModeLocalTftpServer(modeLocalTftpServer);
			firmwareHandler.setSpecificFirmwareFile(specificFirmwareFile);
			firmwareHandler.setRemoteTftpServerAddress(remoteTftpServerAddress);
			return firmwareHandler.processDevice(device);
		}else{
			return "Device not at the list!";
		}
	}

	@Override
	public String processReload(String deviceAddress) {
		if(DevicesList.getDevicesListInstance().containsDevice(deviceAddress)){
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			// Reload and factory reset take no options besides the device itself.
			ReloadHandler reloadHandler = new ReloadHandler();
			return reloadHandler.processDevice(device);
		}else{
			return "Device not at the list!";
		}
	}

	@Override
	public String processFactoryDefaults(String deviceAddress) {
		if(DevicesList.getDevicesListInstance().containsDevice(deviceAddress)){
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			FactoryDefaultConfigurationHandler factoryHandler = new FactoryDefaultConfigurationHandler();
			return factoryHandler.processDevice(device);
		}else{
			return "Device not at the list!";
		}
	}

}
