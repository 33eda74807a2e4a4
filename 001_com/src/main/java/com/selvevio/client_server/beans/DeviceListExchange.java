/*
 * Declares what a client exchanges with the server about the device list: the device logic tree
 * and services logic, topology background files synchronised through a named archive file,
 * per-user locks on the device list and SmartOffice configuration, and reloads.
 */
package com.selvevio.client_server.beans;

import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.tools.services.logic.ServicesLogic;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Remote interface of the DeviceListExchangeBean EJB: the methods that clients call on it.
 */
public interface DeviceListExchange {

	DevicesLogicTree getDeviceListLogicTree();

	ServicesLogic getServicesLogic();

	long setDeviceListLogicTree(String userFullName, DevicesLogicTree deviceLogicTree, ServicesLogic servicesLogic);

	HashMap<String, ArrayList<String>> getTopologyBackgrounds(ArrayList<String> listOfBackgrounds);

	ArrayList<String> getUnsyncTopologyBackgroundsList(ArrayList<String> listOfBackgrounds);

	void importTopologyBackgrounds(String syncFileArchiveName);

	void deleteSyncArchive(String syncFileArchiveName);

	Object lockDeviceList(String user);

	String getDeviceListLocker();

	void unlockDeviceList(String user);

	Object lockSmartOfficeConfig(String user);

	String getSmartOfficeLocker();

	/**
	 * Unlike unlockDeviceList, this release also passes a new configuration id, of the same long
	 * type that getSmartOfficeConfigId returns.
	 */
	void unlockSmartOfficeConfig(String user,long newConfigId);

	long getSmartOfficeConfigId();

	String getDeviceList();

	void deviceListLoaded(String deviceListName);

	long reloadServerDeviceList(String userFullName);
}
