/*
 * Remote stateless bean through which clients read and replace the server's device tree and
 * services logic, exchange map background images as zip archives in the application data FTP
 * directory, and take or release the edit locks on the device list and on the SmartOffice config.
 * Replacing the list, from a passed tree or from an uploaded clientDeviceList.nmpdl file, suspends
 * data collection and clears its queue first. It then saves the new list to the database, resumes
 * collection, and refreshes the trap receiver's USM users and the auto-measurement tasks. Archive
 * and list names passed in by callers are checked with isInFolder against the FTP directory before
 * they are read or deleted. The lock methods return the list or config id on success and the
 * locker's name otherwise, so callers tell the cases apart by the returned type.
 */
package com.selvevio.client_server.beans;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.client_server.server.deviceList.DbDeviceListLoader;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.device.fisecFm100.AutoMeasurementHandler;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import com.selvevio.tools.services.logic.ServicesLogic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * The bean has no fields, so all state it touches lives in the singletons it calls and is shared
 * by every client.
 */
@Stateless
@Remote
public class DeviceListExchangeBean implements DeviceListExchange {
	/**
	 * returns server list
	 */
	@Override
	public DevicesLogicTree getDeviceListLogicTree()
	{
		return DevicesList.getDevicesListInstance().getLogicTree();
	}

	@Override
	public ServicesLogic getServicesLogic()
	{
		return ServicesLogicHandler.getInstance().getServiceLogic();
	}
	
	@Override
	public long setDeviceListLogicTree(String userFullName, DevicesLogicTree deviceLogicTree, ServicesLogic servicesLogic) {
		// Stays -1 when the tree is null or when any step throws; otherwise it becomes the id set
		// by setDeviceListId.
		long serverListId=-1;
		try {
			//set changed devices list
			
			if (deviceLogicTree==null || !(deviceLogicTree instanceof DevicesLogicTree))
				return serverListId;
			
			// Lmmp and the data collector are suspended and the queue cleared so no collection
			// runs while the tree is swapped; the catch resumes both so a failure does not leave
			// them suspended.
			Lmmp.lmmpInstance().suspend(true);
			DataCollector.getDataCollector().suspend(true);
			DataCollector.getDataCollector().clearTasksQueue();

			// Dynamic groups are removed before saving, so they are not written to the database.
			deviceLogicTree.removeDynamicGroups();
			new DbDeviceListLoader().saveDeviceListIntoDb(deviceLogicTree);
			ServicesLogicHandler.getInstance().setServiceLogic(servicesLogic);
			ServicesLogicHandler.getInstance().saveServicesIntoDb();
			// Device data must be copied from the current list into the new tree before
			// clearDevicesList runs, or there would be nothing left to copy.
			DevicesList.getDevicesListInstance().copyExistingDeviceDataToNewLogicTree(deviceLogicTree);
			DevicesList.getDevicesListInstance().clearDevicesList(false, false);
			DevicesList.getDevicesListInstance().setLogicTree(deviceLogicTree);
			// the services were paired above with the old list's devices: pair them with the new list's
			PairServiceDevice.fillDeviceObjectsServicesListFromServices(ServicesLogicHandler.getInstance().getArrayServices());
			
			// A fresh id is generated only after the new tree is installed; it is the value
			// returned to the caller.
			DevicesList.getDevicesListInstance().setDeviceListId();
			if (ReleaseInfo.getReleaseInfo().isSBM())
				SmartOfficeController.getSmartOfficeController().syncSmartDevicesList();
			serverListId=DevicesList.getDevicesListInstance().getDeviceListId();
			
			Lmmp.lmmpInstance().suspend(false);
			DataCollector.getDataCollector().suspend(false);
			//check USM users in SNMPTrapReceiver
			if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null)
				SnmpTrapReceiver.getTrapReceiverInstance(false).initUSMUserEntries();
			//update automeasurement handler tasks
			if ((AutoMeasurementHandler.devicesTask)!=null && (AutoMeasurementHandler.devicesTask.size()!=0))
				AutoMeasurementHandler.getInstance().checkDevicesTask(); 
			//register event
			EventManager.getEventManager().userEvent(userFullName, EventsConfig.TYPE_SYSTEM_INFO, "Device list was changed by user");
			
		}
		catch(Exception e) {
			// On any exception the return stays -1, and both suspended services are resumed.
			NmpLogManager.getLogManager().debugLog(e);
			Lmmp.lmmpInstance().suspend(false);
			DataCollector.getDataCollector().suspend(false);
		}
		return serverListId;
	}

	@Override
	public HashMap<String, ArrayList<String>> getTopologyBackgrounds(ArrayList<String> listOfBackgrounds) {
		// The name is built before the try so the catch can delete the same partly written
		// archive.
		String syncFileArchiveName="sync_"+System.currentTimeMillis()+".zip";
		
		
		try {			
			File mapBgDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg");
			if ((mapBgDir.exists()) && (mapBgDir.isDirectory())){
				
				ArrayList<String> unSyncFiles=new ArrayList<String>();
				ArrayList<String> inSyncFiles=new ArrayList<String>();
				String[] bgList=mapBgDir.list();
								
				for (int i=0;i<bgList.length;i++){
					// Matching is exact string equality. Example: server has a.png and b.png,
					// client sends [a.png]; result is unSyncFiles [b.png], inSyncFiles [a.png],
					// syncArchive [sync_<millis>.zip] holding b.png.
					if (!listOfBackgrounds.contains(bgList[i]))
						unSyncFiles.add(bgList[i]);
					else
						inSyncFiles.add(bgList[i]);
				}
				
				ArrayList<String> syncArchive=null;
				// No archive is created when the client already has every file, so the map then
				// has only inSyncFiles.
				if (unSyncFiles.size()>0){
				File syncFileArchive = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+syncFileArchiveName);				
				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(syncFileArchive));
	    		byte[] readBuffer = new byte[2156];
	    		int bytesIn = 0;
	    		for (int i=0;i<unSyncFiles.size();i++){
	    			File f = new File(mapBgDir, unSyncFiles.get(i));
	    			FileInputStream fis = new FileInputStream(f);
					// Entries use bare file names, so the archive is flat and
					// importTopologyBackgrounds can unpack it straight into MapsBg.
					ZipEntry anEntry = new ZipEntry(f.getName());
					zos.putNextEntry(anEntry);	    			
					while((bytesIn = fis.read(readBuffer)) != -1)
						zos.write(readBuffer, 0, bytesIn);	    			
	    			zos.flush();
	    			fis.close();
	    		}	    		
	    		zos.flush();
	    		zos.close();
	    		syncArchive = new ArrayList<String>();
	    		syncArchive.add(syncFileArchiveName);
				}
				
				//return list of files to sync from server
				HashMap<String, ArrayList<String>> syncMap=new HashMap<String, ArrayList<String>>();
				// unSyncFiles and syncArchive appear only when something is missing on the client;
				// inSyncFiles is always present, possibly empty.
				if (unSyncFiles.size()>0)
					syncMap.put("unSyncFiles", unSyncFiles);
				syncMap.put("inSyncFiles", inSyncFiles);
				if (syncArchive!=null)
					syncMap.put("syncArchive", syncArchive);
				return syncMap;
			}
			else
				return null;
		} 
		catch (Exception e) {
			// The partial archive is removed on failure, and the method returns null, as it does
			// when MapsBg is absent.
			File syncFileArchive = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+syncFileArchiveName);
			if (syncFileArchive.exists()) syncFileArchive.delete();
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	/**
	 * Deletes from MapsBg each file whose name is not in listOfBackgrounds and returns the names
	 * kept. Example: directory {a, b, c} and list [a, c] deletes b and returns [a, c]. Returns
	 * null if MapsBg is missing or on error.
	 */
	@Override
	public ArrayList<String> getUnsyncTopologyBackgroundsList(ArrayList<String> listOfBackgrounds) {
		try {			
			File mapBgDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg");
			if ((mapBgDir.exists()) && (mapBgDir.isDirectory())){
				ArrayList<String> bgFiles=new ArrayList<String>();
				String[] bgList=mapBgDir.list();			
				for (int i=0;i<bgList.length;i++){
					if (!listOfBackgrounds.contains(bgList[i])){
						File f = new File(mapBgDir, bgList[i]);
						// The delete result is not checked, so a name left out of the returned
						// list may still exist on disk.
						f.delete();						
					}
					else
						bgFiles.add(bgList[i]);
				}
				return bgFiles;
			}
			else
				return null;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	@Override
	public void importTopologyBackgrounds(String syncFileArchiveName) {
		try {
			File ftpDir=new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP");
			File syncArchive=new File(ftpDir,syncFileArchiveName);
			File mapBgDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg");
			
			// Rejects names whose canonical path leaves the FTP directory, for example "../x.zip".
			if (!isInFolder(ftpDir, syncArchive)) return;
			if (!syncArchive.exists()) return;
			// mkdir can fail; the second exists check then ends the import.
			if (!mapBgDir.exists()) mapBgDir.mkdir();
			if (!mapBgDir.exists()) return;
			

			FileInputStream fi = new FileInputStream(syncArchive);
            CheckedInputStream csumi = new CheckedInputStream(fi, new CRC32());
            ZipInputStream in = new ZipInputStream(new BufferedInputStream(csumi));
            ZipEntry zi = null;
            
 	       // Each entry overwrites any same-named file already in MapsBg.
 	       while ((zi = in.getNextEntry()) != null) {
 	    	   // Get the name of the file and open a corresponding output file 
 	    	   File tmpFile = new File(mapBgDir,zi.getName());
 	    	   //skip entries that would be written outside the backgrounds dir
 	    	   if (!tmpFile.getCanonicalPath().startsWith(mapBgDir.getCanonicalPath()+File.separator))
 	    		   continue;
 	    	   FileOutputStream file_output = new FileOutputStream(tmpFile);
 	    	   //read file contained in zip archive and write it in file
			   int len = 0;
			   int bufLen=20480000;
			   byte[] buf = new byte[bufLen];
			   byte[] tmp = null;
			   // read returns -1 at the end of the current entry, not of the archive, so this loop
			   // copies exactly one entry.
			   while ((len = in.read(buf, 0, bufLen)) != -1){
				// Copying into an array of the exact length writes only the bytes read this pass.
				tmp = new byte[len];
				System.arraycopy(buf, 0, tmp, 0, len);
				file_output.write(tmp);
			   }
			   file_output.close();
			}
            in.close();
	        fi.close();
	        csumi.close();
	        // The archive is deleted only after every entry is unpacked; if an exception occurs it
	        // stays in the FTP directory.
	        syncArchive.delete();
	       
		}
		
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}	
	}
	
	@Override
	public void deleteSyncArchive(String syncFileArchiveName){
		File ftpDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP");
		File syncFileArchive = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+syncFileArchiveName);
		if (!isInFolder(ftpDir, syncFileArchive)) return;
		if (syncFileArchive.exists()) syncFileArchive.delete();
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The appended separator stops a
	 * sibling such as FTP2/x from matching base FTP, and also rejects base itself. An IOException
	 * counts as outside.
	 */
	private static boolean isInFolder(File base, File f) {
		try {
			return f.getCanonicalPath().startsWith(base.getCanonicalPath()+File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	
	//lock client device list
	@Override
	public Object lockDeviceList(String user)
	{
		// Returns the list id (boxed Long) when the lock is taken, the locker's "name  surname"
		// when another user holds it, and "" for an unknown user, no known locker, or any
		// exception.
		try
		{
			UserData userData = UserManager.getUserManager().getUserData(user);

			if(userData==null)
				return "";

			boolean lockTest=DevicesList.getDevicesListInstance().lockDeviceList(userData);

			if(lockTest)
			{
				// The event text uses one space between name and surname, while the returned
				// locker name uses two.
				EventManager.getEventManager().userEvent(userData.getUserName()+" "+userData.getUserSurname(),
						                                 EventsConfig.TYPE_SYSTEM_INFO, "Device list was locked for editing");
				return DevicesList.getDevicesListInstance().getDeviceListId();
			}
			else
			{
				String lockerName = "";
				UserData locker = DevicesList.getDevicesListInstance().getDeviceListLocker();

				if(locker!=null)
					lockerName = locker.getUserName() +"  " + locker.getUserSurname();

				return lockerName;
			}
		}
		catch(Exception e)
		{
			return "";
		}
	}

	@Override
	public String getDeviceListLocker() {
		String locker_name=null;	
		UserData locker=DevicesList.getDevicesListInstance().getDeviceListLocker();
		if (locker!=null)
			locker_name = locker.getUserName()+"  "+locker.getUserSurname();
		return locker_name;		
	}
	
	//unlock client device list
	@Override
	public void unlockDeviceList(String user) {
		try{
			UserData locker=DevicesList.getDevicesListInstance().getDeviceListLocker();
			// Only the user whose login holds the lock can release it; other calls and any
			// exception are ignored silently.
			if ((locker!=null)&&(locker.getLogin().equals(user))){
				EventManager.getEventManager().userEvent(locker.getUserName()+" "+locker.getUserSurname(),
						EventsConfig.TYPE_SYSTEM_INFO, "Device list was unlocked");
				DevicesList.getDevicesListInstance().unlockDeviceList();
			}
		}
		catch(Exception e){
		}
	}
	
    //lock SmartOffice config 
    @Override
	public Object lockSmartOfficeConfig(String user){
		// Same return contract as lockDeviceList, but the lock and id belong to the SmartOffice
		// controller.
		try{
			UserData userData=UserManager.getUserManager().getUserData(user);
			if (userData==null)
				return "";
			boolean lockTest=SmartOfficeController.getSmartOfficeController().lockConfig(userData);
			if (lockTest){
				EventManager.getEventManager().userEvent(userData.getUserName()+" "+userData.getUserSurname(),
						EventsConfig.TYPE_SYSTEM_INFO, "SmartOffice config was locked for editing");
				return SmartOfficeController.getSmartOfficeController().getConfigId();
			}
			else{
				String lockerName="";
				UserData locker=SmartOfficeController.getSmartOfficeController().getConfigLocker();
				if (locker!=null)
					lockerName = locker.getUserName()+"  "+locker.getUserSurname();
				return lockerName;
			}
		}
		catch(Exception e){
			return "";
		}
	}
	
	@Override
	public String getSmartOfficeLocker(){
		String locker_name=null;	
		UserData locker=SmartOfficeController.getSmartOfficeController().getConfigLocker();
		if (locker!=null)
			locker_name = locker.getUserName()+"  "+locker.getUserSurname();
		return locker_name;		
	}
	
	//unlock SmartOffice config
	@Override
	public void unlockSmartOfficeConfig(String user,long newConfigId){
		try{
			UserData locker=SmartOfficeController.getSmartOfficeController().getConfigLocker();
			// Ignored unless the caller holds the lock; exceptions are swallowed.
			if (locker!=null && (locker.getLogin().equals(user))){
				EventManager.getEventManager().userEvent(locker.getUserName()+" "+locker.getUserSurname(),
						   											EventsConfig.TYPE_SYSTEM_INFO, "SmartOffice config was unlocked");
				// The new id is stored before unlocking, so the next successful lock returns it.
				SmartOfficeController.getSmartOfficeController().setConfigId(newConfigId);
				SmartOfficeController.getSmartOfficeController().unlockConfig();
			}
		}
		catch(Exception e){
		}
	}
	//get SmartOffice config Id
	@Override
	public long getSmartOfficeConfigId(){
		return SmartOfficeController.getSmartOfficeController().getConfigId();
	}
	
	//export devices list to the FTP dir and return its file name
	@Override
    public String getDeviceList(){
		try {
			// Collection is suspended and its queue cleared for the export, and resumed on both
			// the success and the exception path.
			DataCollector.getDataCollector().suspend(true);
			DataCollector.getDataCollector().clearTasksQueue();
			// The timestamp makes the file name; only the bare name is returned, for the client to
			// fetch from the FTP directory and then pass to deviceListLoaded.
			long id=System.currentTimeMillis();
			boolean exportTest=DevicesList.getDevicesListInstance().exportDevicesList(
					                        ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/serverDevicesList_"+id+".nmpdl");
			DataCollector.getDataCollector().suspend(false);
			if (!exportTest) 
				return null;
			else
				return "serverDevicesList_"+id+".nmpdl";
		}
		catch(Exception e){
			DataCollector.getDataCollector().suspend(false);
			return null;
		}
	}
	
	//called when devices list loaded
	@Override
	public void deviceListLoaded(String deviceListName) {
		try {
			// A null name is ignored, and only files inside the FTP directory are deleted.
			if (deviceListName!=null){
				File ftpDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP");
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+deviceListName);
				if(isInFolder(ftpDir, f) && f.exists()) f.delete();
			}
		}
		catch(Exception e) {
		}
	}
	
	//reload server devices list from client
	@Override
	public long reloadServerDeviceList(String userFullName) {
		// Records whether collection was suspended, so the catch resumes it only in that case.
		boolean suspended=false;
		try {	
			long serverListId=-1;
			String path=ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/clientDeviceList.nmpdl";
			File f = new File(path);
			if(!f.exists()) return -1;
			// The first import, with the flag true, runs before anything is cleared; only if it
			// reports success is the server list cleared and imported again with false.
			boolean reloadTest=DevicesList.getDevicesListInstance().importDevicesList(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP", 
		   				"clientDeviceList.nmpdl", null, true);
		   	if (reloadTest){ //if client list is updated properly update server list
		   		DataCollector.getDataCollector().suspend(true);
		   		suspended=true;
		   		DataCollector.getDataCollector().clearTasksQueue();
		   		//first stop and remove all old devices
		   		DevicesList.getDevicesListInstance().logoutG6Devices();
		   		// Devices are logged out and the list cleared before the second import.
		   		DevicesList.getDevicesListInstance().clearDevicesList(false, true);
		   		//import client list into server list
		   		reloadTest=DevicesList.getDevicesListInstance().importDevicesList(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP", 
		   				"clientDeviceList.nmpdl", null, false);
		   		// Throwing here sends control to the catch, which resumes collection, deletes the
		   		// upload and returns -1.
		   		if (!reloadTest) {
		   			//the stored list stays: take it back from the database
		   			new DbDeviceListLoader().loadDeviceListFromDb();
		   			throw new IllegalStateException("the client's device list was not imported");
		   		}
		   		// Device objects are initialised and a new id generated before the tree is saved
		   		// to the database.
		   		DevicesList.getDevicesListInstance().getLogicTree().initDeviceObjects();
		   		DevicesList.getDevicesListInstance().setDeviceListId();
		   		serverListId=DevicesList.getDevicesListInstance().getDeviceListId();
		   		//save devices list in db
		   		new DbDeviceListLoader().saveDeviceListIntoDb(DevicesList.getDevicesListInstance().getLogicTree());
		   		DataCollector.getDataCollector().suspend(false);
				//check USM users in SNMPTrapReceiver
				if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null)
					SnmpTrapReceiver.getTrapReceiverInstance(false).initUSMUserEntries();
				//update automeasurement handler tasks
				if ((AutoMeasurementHandler.devicesTask)!=null && (AutoMeasurementHandler.devicesTask.size()!=0))
					AutoMeasurementHandler.getInstance().checkDevicesTask(); 
				//register event
		   		EventManager.getEventManager().userEvent(userFullName, EventsConfig.TYPE_SYSTEM_INFO, "Device list was changed by user");
		   	}
		   //delete originally created devices list
		    f.delete();
			// If the first import fails, nothing is cleared; the upload is still deleted and -1 is
			// returned without an exception.
			return serverListId;
		}
		catch(Exception e){
			if (suspended)
				DataCollector.getDataCollector().suspend(false);
			// The uploaded file is removed on every failure path, so a later call cannot reuse it.
			new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/clientDeviceList.nmpdl").delete();
			return -1;
		}
	}	



}
