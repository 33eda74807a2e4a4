package com.selvevio.deviceDataBeans;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;
import com.selvevio.smartOffice.model.smartStatistics.StatisticDB;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-device state. The XML, JSON, SNMP and UDP data maps live in the shared DeviceDataStorage
 * entry keyed by deviceAddress, so deviceAddress must be set before any data accessor is used.
 * Transient fields fall back to their Java defaults after deserialization unless readObject sets
 * them.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {
	
	private String deviceAddress;			// device IP address
	private int deviceType;					// type of device
    private int downloadDeviceType;			// device type for downloads
    private HashMap<String, String> deviceHashMapDataSNMP;
    private HashMap<String, byte[]> udpData;
    private int deviceStatus;
    private transient ConcurrentHashMap<String, Long> lockedUdpFrames;
    
    /**
     * Locking a frame that is already locked just restarts its one-minute expiry.
     */
    public void lockFrame(String resource_name)
    {
    	if(lockedUdpFrames == null) lockedUdpFrames = new ConcurrentHashMap<>();
    	
    	lockedUdpFrames.put(resource_name, Long.valueOf(System.currentTimeMillis()));
    }
    
    public void unlockFrame(String resource_name)
    {
    	if(lockedUdpFrames != null && lockedUdpFrames.containsKey(resource_name)) 
    	{
    		
    		lockedUdpFrames.remove(resource_name);
    		    		
    	}
    }
    
    public void unlockAllFrames()
    {
    	if(lockedUdpFrames != null) 
    	{    		
    		lockedUdpFrames.clear();
    	}
    }
    
    /**
     * Locks expire lazily. An expired entry is removed only when it is queried. Example: locked at
     * t=1000 ms and queried at t=61000 ms gives a difference of 60000, so the frame counts as
     * unlocked and its entry is dropped.
     */
    public boolean isFrameLocked(String resource_name)
    {
    	if(lockedUdpFrames != null && lockedUdpFrames.containsKey(resource_name)) 
    	{
    		
    		long lock_time = lockedUdpFrames.get(resource_name).longValue();
    		        		
    		long current_time = System.currentTimeMillis();
    		
    	    long difference = current_time - lock_time;
    		
    		// locks expire after one minute
    		if (difference>=60000) 
    		{
    			lockedUdpFrames.remove(resource_name);
    			return false;
    		}
    		
    		return true;
    		
    	}
    	
    	return false;
	}
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// SNMP/UDP Socket handling	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private transient  DatagramSocket switchSocket = null;
    
    /**
     * One socket per device, reused until it is closed. socket_timeout only takes effect when a
     * new socket is created. If creation throws, the error is ignored and the previous value, null
     * or the closed socket, is returned.
     */
    public DatagramSocket getDatagramSocket(int socket_timeout)
    {
    	if(switchSocket==null||(switchSocket!=null&&switchSocket.isClosed()))
    	{
    		
    		boolean isIPv6 = ApplicationLogic.getApplicationLogicInstance().isValidIPv6(deviceAddress);
    		
    		String ip_str = isIPv6?"0:0:0:0:0:0:0:0":"0.0.0.0";
    		
    		if(isIPv6)
    		{
	    		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
	    		{
	    			// Server mode reads the bind address from server settings, falling back to
	    			// IPv6 loopback here and to the IPv4 wildcard below. Otherwise it comes from
	    			// the application config.
	    			ip_str = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddressV6", "0:0:0:0:0:0:0:1");
	    		}
	    		else
	    		{
	    			ip_str = (String) ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6Interface");
	    		}
    		}
    		else
    		{
    			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
	    		{
	    			ip_str = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
	    		}
	    		else
	    		{
	    			ip_str = (String) ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
	    		}
    		}
    			
    		try {

				// Port 0 lets the OS pick a free local port.
				switchSocket = new DatagramSocket(0,InetAddress.getByName(ip_str));
				switchSocket.setSoTimeout(socket_timeout);
				
			} catch (Exception e) {
			}
    		
    	}
    	
    	return switchSocket;
    	
    }
    
    public void closeDatagramSocket()
    {
    	
    	if(switchSocket!=null)
    	{
    		switchSocket.close();   
    		// Cleared so the next getDatagramSocket call opens a new socket.
    		switchSocket=null;
    	}
    	
    }
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// XML/WEBSERVER - SESSION/AUTHENTICATION DATA
//////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String sessionUserNameG6 = "admin";					// session user
    private String sessionUserPasswordG6 = "administrator";			// password to access XML session for G6 switch
    public transient boolean loggedIn = false;						// currently logged in and a valid session is established
    public transient int loginLevel = 0;							// login level
    public transient long loginStatusCounter = 0;			// time at which the login status is rechecked next
    public transient int httpsPort = 0;
    
    // { Login related
    public void setSecuredSessionUserNameG6(String session_user_name) 
	{ 
		// Changing the user name while logged in, with deviceStatus 3 and deviceType 110, logs the
		// session out first. The new name is stored after the logout call.
		if(loggedIn&&!sessionUserNameG6.equals(session_user_name)&&deviceStatus==3&&deviceType==110)
		{
			(new DeviceHttpGetSetData(this)).logout();
		}
		
    	this.sessionUserNameG6 = session_user_name; 
    
	}
    
    public String getSecuredSessionUserNameG6() 
    {
    	// A null user name falls back to "admin".
    	if(sessionUserNameG6==null)
		{
			setSecuredSessionUserNameG6("admin");	
		}
    	return this.sessionUserNameG6; 
    
	}
    
    public void setSecuredSessionUserPasswordG6(String session_user_password) 
	{ 
    	this.sessionUserPasswordG6 = session_user_password;    
	}
    
    public String getSecuredSessionUserPasswordG6() 
    {
    	// A null password is replaced by the result of getSecuredSessionUserPassword, and that
    	// value is kept.
    	if(sessionUserPasswordG6==null) setSecuredSessionUserPasswordG6(getSecuredSessionUserPassword());
    	
    	return sessionUserPasswordG6; 
	}
    
    /**
     * Next check is 5 minutes plus 0 to 59 whole seconds from now. Example: a draw of 37 gives now
     * + 300000 + 37000 = now + 337000 ms. The latest possible time is now + 359000 ms.
     */
    public void setG6NextLoginUpdate()
	{
		//Every 5 min+Offset check login status
		// time in future in which to recheck login
		this.loginStatusCounter = System.currentTimeMillis() + 300000 + ((new Random().nextInt(60))*1000);
	}
	
    // } Login related
    
	public int getHttpsCommunicationPort()
	{
		// 0 means no port has been set, and 1025 is returned in that case.
		if(httpsPort==0)
		{
			return 1025;
		}
		
		else 
		{
			return httpsPort;
		}
	}
	
	/**
	 * The parameter is the HTTPS port, not a status.
	 */
	public void setHttpsCommunicationPort(int status)
	{		
		this.httpsPort = status;
	}
		
	// { XML data

	private HashMap<String, byte[]> xmlData;
	
	public HashMap<String, byte[]> getDeviceXmlDataMap()
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();	
	}
	
	public void setDeviceXmlDataMap(HashMap<String, byte[]> xml_data_map)
	{					
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlDataMap(xml_data_map);
				
		setCachedValues();
	}
	
	public boolean checkDeviceXmlDataFrame(String data_identifyier)
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).checkDeviceXmlDataFrame(data_identifyier);		
	}
	
		
	public byte[] getDeviceXmlByteArray(String resource_name)
	{							
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray(resource_name);
	}
	
	public byte[] getDeviceXmlByteArray_not_compressed(String resource_name)
	{		
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray_not_compressed(resource_name);
	}
	
	/**
	 * A null array is ignored entirely, so no lock is taken and nothing is stored. The lock is
	 * taken before the frame is stored. Storing logging_config also recomputes short_trap.
	 */
	public void setDeviceXmlByteDataFrame(String resource_name, byte[] file_byte_array, boolean lock_frame)
	{			
				
		if(file_byte_array!=null)
		{
			if(lock_frame) this.lockFrame(resource_name);
			
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlByteDataFrame(resource_name, file_byte_array);
			
			if(resource_name.equals("logging_config"))
			{
				this.setTrapDetailLevel();
			}
		}
	}
	
	private transient XmlAccessRights accessRights = null;
	
	/**
	 * accessRights stays null until an access_config frame exists. Until then, every
	 * getXmlAccessRights call retries.
	 */
	public void setXmlAccessRights()
	{
		
		if(checkDeviceXmlDataFrame("access_config"))
		{
			accessRights = new XmlAccessRights(this);
		}
		
	}
	
	public XmlAccessRights getXmlAccessRights()
	{
		
		if(accessRights==null)
		{
			setXmlAccessRights();
		}
		
		return accessRights;
		
	}
	
	// } XML data
	
	// { JSON data (kept in the XML data storage)

	public HashMap<String, byte[]> getDeviceJsonDataMap()
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();	
	}
		
	public void setDeviceJsonDataMap(HashMap<String, byte[]> xml_data_map)
	{					
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlDataMap(xml_data_map);
				
		setCachedValues();
	}
	
	public boolean checkDeviceJsonDataFrame(String data_identifyier)
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).checkDeviceXmlDataFrame(data_identifyier);		
	}
	
	public byte[] getDeviceJsonByteArray(String resource_name)
	{							
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray(resource_name);
	}
	
	public byte[] getDeviceJsonByteArray_not_compressed(String resource_name)
	{		
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray_not_compressed(resource_name);
	}
	
	/**
	 * Unlike the XML setter, storing logging_config here does not recompute short_trap.
	 */
	public void setDeviceJsonByteDataFrame(String resource_name, byte[] file_byte_array, boolean lock_frame)
	{			
				
		if(file_byte_array!=null)
		{
			if(lock_frame) this.lockFrame(resource_name);
			
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlByteDataFrame(resource_name, file_byte_array);
			
		}
	}
	
	// } JSON data
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Virtualizable DATA
//////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	private String mask = ""; 						// subnet mask
	private String gateway = ""; 					// device default gateway
	private String dhcp_mode = ""; 					// device DHCP mode
	private String mac = ""; 						// device MAC address
	private String article_no = ""; 				// device article number
    private String serial_no = "";					// device serial number
    private String hw_ver = "";						// device hardware version number
    private String inv_str = "";					// device inventory string
    private String firmware_ver = ""; 				// device firmware version
    private String contact = "";					// device contact name (SNMP)
    private String location = ""; 					// device location (SNMP)
    
    private transient String uptime = "";
    private transient String temperature = "";
    private transient String hostname = "";

	private transient ArrayList<ActiveAlarm> activeAlarmsList;
    
    public boolean snmpVisualizationStackedUnits = false;
	//default number of ports per line on SNMP devices
    public int snmpVisualizationDevNumPortsPerLine = 12;
    //default number of ports per unit on SNMP devices
    public int snmpVisualizationDevNumPortsPerUnit = 12;
    public boolean autoMeasurementStarted = false;
   	    
    public int mesaurementIntervalIndex = 1;
    
    public String devicePairedWith = null;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Virtual device functions
//////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	public void setVirtualDeviceType(int device_type)
	{		
		this.deviceType = device_type;			
		this.downloadDeviceType = device_type;
		
		DeviceDataStorage.getDeviceDataContainer().updateDeviceDataStorage(this.deviceAddress, device_type);
	}
		
	/**
	 * The three local maps are non-transient, so they travel with serialization. This method
	 * pushes them into the shared storage. initVirtualDeviceLocalDataMaps copies in the opposite
	 * direction.
	 */
	public void initVirtualDeviceDataStorage()
	{		
		this.setDeviceHashMapDataSNMP(deviceHashMapDataSNMP);
		// setDeviceXmlDataMap also runs setCachedValues after the map is stored.
		this.setDeviceXmlDataMap(xmlData);
		this.setDeviceUdpDataMap(udpData);
		
	}
	
	public void initVirtualDeviceLocalDataMaps()
	{		
		deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceHashMapDataSNMP();
		xmlData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();
		udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceUdpDataMap();
		
	}
	
	public void clearVirtualDeviceLocalDataMaps()
	{		
		deviceHashMapDataSNMP = null;
		xmlData = null;
		udpData = null;
		
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Smart Office	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public transient ArrayList<ServiceObject> parentServices = null;
	public transient ArrayList<ServiceObject> parentServiceInService = null; // is parent to service
	public transient Integer directorHistoryId = null;
	public transient StatisticDB.DirectorMode directorHistoryMode = null; 
	
	public transient boolean short_trap = true;
	
	/**
	 * Runs only in server or standalone mode, not in client mode. It looks for logging targets
	 * whose host address equals this application's trap interface. short_trap becomes true when
	 * that target's detail level is 0. If several targets match, the last one iterated wins. Any
	 * exception, such as a non-numeric level, leaves short_trap unchanged, and its initial value
	 * is true.
	 */
	private void setTrapDetailLevel()
	{		
		
		try 
		{						
			ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
			
			if(al.nmpServerMode||!al.nmpClientMode)
			{
				if(this.checkDeviceXmlDataFrame("logging_config"))
				{
					HashMap<String, HashMap<Integer,String>> logging_target = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "logging_config", XmlHandler.xpath_config_logging_target);

					int key;
					
					if (logging_target!=null&&logging_target.containsKey("host_address"))
					{
						
						String trap_interface = al.nmpServerMode?(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1")):((String) al.getApplicationConfigData().get("defSnmpTrapInterface"));						
										
						HashMap<Integer,String> host_address;
						HashMap<Integer,String> detail_level;
						
						if((host_address = logging_target.get("host_address"))!=null)
						{
							Iterator<Integer> keys_iterator = host_address.keySet().iterator();
							
							while(keys_iterator.hasNext())
							{						
								key = keys_iterator.next().intValue();
							
								if(host_address.get(key)!=null&&host_address.get(key).equals(trap_interface))
								{
									if((detail_level = logging_target.get("detail_level"))!=null&&detail_level.containsKey(key))
									{
										short_trap = Integer.parseInt(detail_level.get(key))==0;
									}											
								}
							}						
						}
					}						
				}
			}
			
		} 
		catch (Exception e) 
		{
		}
	
	}

	/**
	 * Transient fields come back as false, 0 or null. isManaged is set back to true, and httpsPort
	 * to 443 so getHttpsCommunicationPort does not report its 1025 fallback for a deserialized
	 * device.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		isManaged = true;
		httpsPort = 443;
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
// XML/WEBSERVER - OSS
//////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean canBeSmartOfficeDeviceType()
	{
	
		// Only device types 110 and 111 qualify.
		if(deviceType == 110 || deviceType == 111) return true;
		
    	return false;
    
	}

	public boolean isSmartOfficeDeviceType()
	{
    	
    	return isSmartDirector();    	
    	
	}
	
	public transient boolean isSmartDirectorInitialized = false;
	public transient boolean isSmartDirector = false;
	
    /**
     * deviceStatus 2 always counts as a director. For type 110, only a positive result (smart
     * office enable equals "1") is cached. A negative result is re-read from smartoffice_config on
     * every call.
     */
    public boolean isSmartDirector()
    {    	
   	
    	if(deviceStatus==2)
		{
			return true;
		}
		else if(deviceType==110)
		{
    	
	    	if(!isSmartDirectorInitialized)
	    	{
			
	    		if(this.checkDeviceXmlDataFrame("smartoffice_config") && XmlHandler.getXmlHandlerInstance().getValue_stax(this, "smartoffice_config", XmlHandler.xpath_config_smartoffice_enable_smart_office).equals("1"))
	    		{
		    		isSmartDirectorInitialized=true;
		    		isSmartDirector=true;
		    		return true;
	    		}
    		
	    		return false;
	    	}
	    	else
	    	{
	    		return isSmartDirector;
	    	}
			
		}
		else 
		{
			return false;
		}

    }
    
    public ArrayList<ActiveAlarm> getAlarmsList() {
    	return activeAlarmsList;
    	
    }
    
    /**
     * Returns null, not an empty list, when there are no alarms or none is active.
     */
    public ArrayList<ActiveAlarm> getActiveAlarmsList() {
    	ArrayList<ActiveAlarm> ret = null;
    	if (activeAlarmsList != null) {
    		for (ActiveAlarm aa : activeAlarmsList) {
    			if (aa.isActive()) {
    				if (ret == null) {
    					ret = new ArrayList<>();
    				}
    				ret.add(aa);
    			}
    		}
    		return ret;
    	} else {
    		return ret;
    	}
    }
    
    public void setActiveAlarmsList(ArrayList<ActiveAlarm> activeAlarmsList) {
    	this.activeAlarmsList = activeAlarmsList;
    }
    
    public void addActiveAlarm(ActiveAlarm activeAlarm) {
    	if (activeAlarmsList == null) {
    		activeAlarmsList = new ArrayList<>();
    	}
    	activeAlarmsList.add(activeAlarm);
    }
    
    /**
     * Updates the alarm object only. It does not add the alarm to this device's list.
     */
    public void setActiveAlarmActive(ActiveAlarm a){
    	if (a != null) {
    		a.setLastSeenTimestamp();
    		a.increaseCount();
    		a.setActive(true);
    	}
    }
    
    /**
     * Removes only the first equal entry.
     */
    public void removeActiveAlarm(ActiveAlarm activeAlarm) {
    	if(activeAlarmsList != null && activeAlarmsList.contains(activeAlarm)) {
    		activeAlarmsList.remove(activeAlarm);
    	}
    }
    
    public void inactivateAlarm(ActiveAlarm activeAlarm) {
    	if (activeAlarm != null) {
    		activeAlarm.setActive(false);
    	}
    }
   
    private transient String r1e = null;
    private transient String r1m = null;
    private transient String r1s = null;
    private transient String r2e = null;
    private transient String r2m = null;
    private transient String r2s = null;
    
    /**
     * Reads rings 0 and 1 from ring_config and ring_status. Any missing list, index or null value
     * becomes "0".
     */
    private void setG6_ring_data()
    {
    	HashMap<String, HashMap<Integer,String>> ring_config = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "ring_config", XmlHandler.xpath_config_ring_config);
    	
    	HashMap<Integer,String> enable_ring;
    	HashMap<Integer,String> ring_master;
    	
    	if(ring_config.containsKey("enable_ring") && ring_config.get("enable_ring")!=null) {
    		enable_ring = ring_config.get("enable_ring");
    	
	    	r1e = enable_ring.containsKey(Integer.valueOf(0)) && enable_ring.get(Integer.valueOf(0))!=null?enable_ring.get(Integer.valueOf(0)):"0";
	    	r2e = enable_ring.containsKey(Integer.valueOf(1)) && enable_ring.get(Integer.valueOf(1))!=null?enable_ring.get(Integer.valueOf(1)):"0";
 
    	}
    	else
    	{
	    	r1e = "0";
	    	r2e = "0";    		
    	}
    	
    	if(ring_config.containsKey("ring_master") && ring_config.get("ring_master")!=null) {    		
    		ring_master = ring_config.get("ring_master"); 
	    	    	
	    	r1m = ring_master.containsKey(Integer.valueOf(0)) && ring_master.get(Integer.valueOf(0))!=null?ring_master.get(Integer.valueOf(0)):"0";
	    	r2m = ring_master.containsKey(Integer.valueOf(1)) && ring_master.get(Integer.valueOf(1))!=null?ring_master.get(Integer.valueOf(1)):"0";
    	}
    	else
    	{
	    	r1m = "0";
	    	r2m = "0";    		
    	}


    	HashMap<String, HashMap<Integer,String>> ring_status = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "ring_status", XmlHandler.xpath_status_ring_status);
    	
    	HashMap<Integer,String> global_ring_alarm;
    	
    	if(ring_status.containsKey("global_ring_alarm") && ring_status.get("global_ring_alarm")!=null) {
    		global_ring_alarm = ring_status.get("global_ring_alarm");
	    	
	    	r1s = global_ring_alarm.containsKey(Integer.valueOf(0)) && global_ring_alarm.get(Integer.valueOf(0))!=null?global_ring_alarm.get(Integer.valueOf(0)):"0";
	    	r2s = global_ring_alarm.containsKey(Integer.valueOf(1)) && global_ring_alarm.get(Integer.valueOf(1))!=null?global_ring_alarm.get(Integer.valueOf(1)):"0";
    	}
    	else
    	{
	    	r1s = "0";
	    	r2s = "0";    		
    	}
    }

    /**
     * Any idx other than 0 or 1, or a value not yet read, gives "0". The same applies to the two
     * getters below.
     */
    public String getG6_ring_config_enable_ring(int idx) 
    {
    	
    	if(idx==0) return r1e!=null?r1e:"0";
    	if(idx==1) return r2e!=null?r2e:"0";
    			
    	return "0";
    }
    
    public String getG6_ring_config_ring_master(int idx) 
    {
    	
    	if(idx==0) return r1m!=null?r1m:"0";
    	if(idx==1) return r2m!=null?r2m:"0";
    			
    	return "0";
    }
    
    public String getG6_ring_status_global_ring_alarm(int idx) 
    {
    	
    	if(idx==0) return r1s!=null?r1s:"0";
    	if(idx==1) return r2s!=null?r2s:"0";
    			
    	return "0";
    }
            
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Device Management	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private transient boolean isManaged = true;

	public boolean isManaged() {
		return isManaged;
	}

	/**
	 * Unmanaging resets the type to -1 and the status to 0. Setting managed back to true does not
	 * restore them.
	 */
	public void setManaged(boolean isManaged) {
		this.isManaged = isManaged;
		if (!this.isManaged) {
			//reset device type and status
			deviceType = -1;
			downloadDeviceType = -1;
			deviceStatus = 0;
		}
    	
	}
	
}
