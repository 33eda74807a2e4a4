package com.selvevio.deviceDataBeans;

import com.selvevio.device.modularSystem.AdditionalAlarms_ModularSystem;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Bean for one device's settings and status. The UDP frame map and the SNMP data map are kept in
 * DeviceDataStorage under deviceAddress rather than in this object, so deviceAddress must be set
 * before those accessors are used, and changing it switches which storage entry they read and
 * write.
 */
public	class  			DeviceObject	implements	DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource	{    
	
	private String snmpVersion;
	private String snmpUsmUser;
	private String snmpAuthAlgorithm;
	private String snmpAuthPass;
	private String snmpPrivAlgorithm;
	private String snmpPrivPass;
	private String snmpContext;
	private String snmpGetCommunityString;
	private String snmpSetCommunityString;
	private int snmpRetriesCount;
	private int snmpTimeoutSec;
	private String ftpLogin;
	private String ftpPass;
	private boolean autoRefresh;
	private int autoRefreshInterval;
	private String deviceAddress;
	private int deviceType;
	private int downloadDeviceType;
	private String deviceGroup;
	private String deviceDescription;
	private HashMap<String, String> devicePortDescHashMapDataSNMP;
	private HashMap<String, byte[]> udpData;
	private int deviceStatus;
	private int deviceWebServerStatus = -1;
	public String lastResponseTime = "no response";
	public String lastPollTime = "no data poll";
	private int deviceAdditionalUserAlarmStatus;
	private HashMap<Integer, ArrayList<Boolean>> devicePortLinkAlarms;
	/**
	 * Transient fields are not serialized. After deserialization they hold Java defaults (false,
	 * 0, null), not these initializers, so code reading them must accept 0 and null as well as -1
	 * and "".
	 */
	public transient boolean previousAlarmStatus = false;
	public transient long lastPollTimestamp = -1L;
	public transient long lastResponseTimestamp = -1L;
	private transient String hostname = "";
	
	
	/** UDP data frame */
	public byte[] getDeviceUdpDataSendFrame(final String dataIdentifier)	{
				
		// Reads the storage entry for deviceAddress. The field of the same name is not consulted
		// here.
		HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();
		
		DeviceSelvevioUdpGetSetData  selvevioUdpGetSetData = new DeviceSelvevioUdpGetSetData(this);
		
		if (udpData != null )	{
			
			// && binds tighter than ||. An identifier starting with "W" needs the single key "W"
			// to be present, and any other identifier needs its own key. An unknown identifier or
			// a missing key returns null.
			if (!dataIdentifier.startsWith("W") && udpData.containsKey(dataIdentifier) || dataIdentifier.startsWith("W") && udpData.containsKey("W"))	{
				
				// Each branch also needs checkDeviceUdpDataFrame to pass. If the check fails, the
				// later branches cannot match either, so the call ends in null. Matches are exact,
				// so "C0" never falls into the "C" branch.
				if (dataIdentifier.equals("P") && this.checkDeviceUdpDataFrame("P"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SNMP_P(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("T") && this.checkDeviceUdpDataFrame("T"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_TRAP_T(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("G") && this.checkDeviceUdpDataFrame("G"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ADMIN_G(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("D") && this.checkDeviceUdpDataFrame("D"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SYSLOG_D(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("L") && this.checkDeviceUdpDataFrame("L"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ENHANCED_SWITCH_L(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.startsWith("W") && this.checkDeviceUdpDataFrame("W"))		{
					
					// Every "W…" identifier shares the one "W" frame for both the check and the
					// unlock. The full identifier is still passed on so the builder can tell which
					// one was asked for.
					this.unlockFrame("W");
					return selvevioUdpGetSetData.createFrameToSend_EXT_VLAN_W(dataIdentifier, udpData.get("W"));
				}
				else
				if (dataIdentifier.equals("H") && this.checkDeviceUdpDataFrame("H"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CDP_H(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C") && this.checkDeviceUdpDataFrame("C"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RADIUS_C(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("A") && this.checkDeviceUdpDataFrame("A"))		{
				
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_AUTHENTICATION_A(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("B") && this.checkDeviceUdpDataFrame("B"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RSTP_B(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("U") && this.checkDeviceUdpDataFrame("U"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ENHANCED_PORT_U(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("V") && this.checkDeviceUdpDataFrame("V"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_VLAN_V(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("M") && this.checkDeviceUdpDataFrame("M"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_HARDWARE_M(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("J") && this.checkDeviceUdpDataFrame("J"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_IGMP_J(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("X") && this.checkDeviceUdpDataFrame("X"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RTC_X(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("6") && this.checkDeviceUdpDataFrame("6"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SNMPv3_6(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("7") && this.checkDeviceUdpDataFrame("7"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_IPv6_7(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C0") && this.checkDeviceUdpDataFrame("C0"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_HARDWARE_C0(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C2") && this.checkDeviceUdpDataFrame("C2"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_SNMP_C2(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C3") && this.checkDeviceUdpDataFrame("C3"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_SYSLOG_C3(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C4") && this.checkDeviceUdpDataFrame("C4"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_ADMIN_C4(udpData.get(dataIdentifier));
				}
				else
					return null;
			}
			else
				return null;			
		}
		else
			return null;
	}
	
	
	public HashMap<String, byte[]>	getDeviceUdpDataMap()							{
		
		return 	DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();
	}
	
	
	public void setDeviceUdpDataMap(HashMap<String, byte[]>		devicUdpDataMap)	{
		
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(devicUdpDataMap);
		
		// Runs after the new map is in storage, so it works on that map rather than the previous
		// one.
		this.setCachedValues();
	}

	
	/** SNMP data map */
	public HashMap<String, String> getDeviceHashMapDataSNMP()							{
	
		return 	DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();	
	}
		
	
	public void setDeviceHashMapDataSNMP(HashMap<String, String>	deviceHashMapData)	{
		
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceHashMapDataSNMP(deviceHashMapData);	
	}

	
	
	/**  Port Description */
	   
	public  void    setDevicePortDescHashMapDataSNMP(HashMap<String, String> devicePortDescHashMapData)		{
		
		// Unlike the SNMP data map, port descriptions live in this object and may be null until
		// set.
		devicePortDescHashMapDataSNMP  =    devicePortDescHashMapData;
	}
	
	public  HashMap<String, String>    getDevicePortDescHashMapDataSNMP ()		{
		
		return   	devicePortDescHashMapDataSNMP;
	}

	/**  Device Address */
			
    public String getDeviceAddress() {
        
    	return deviceAddress;
    }
       
    public String getDeviceAddressx() {
            
    	return deviceAddress;
    }
        
    public void setDeviceAddress(String deviceAddress) {
    	
    	this.deviceAddress = deviceAddress;
    }

    
    /** Device Type */
    
	public int  getDeviceType() {
    
		return  deviceType;
	}
    
    public void setDeviceType(int deviceType) {
    
    	this.deviceType = deviceType;
    	
    	// Storage is updated under the current deviceAddress, so the address has to be set before
    	// the type.
    	DeviceDataStorage .getDeviceDataContainer().updateDeviceDataStorage(deviceAddress, deviceType);
    }
            
    public int getDownloadDeviceType()	{
    	
		return downloadDeviceType;
	}

	protected void setDownloadDeviceType(int downloadDeviceType) {
		
		this.downloadDeviceType = downloadDeviceType;
	}

    	
	/**	 FTP Logins */
		
    public String	getFtpLogin()			{
    	
    	return ftpLogin;
    }
    
    public void setFtpLogin(String ftpLogin) {
    	
    	this.ftpLogin = ftpLogin;
    }
    
    public String	getFtpPass()			{
    	
    	return ftpPass;
    }
    
    public void setFtpPass(String ftpPass) {
    	
    	this.ftpPass = ftpPass;
    }
    
    /** SNMP community strings */
    
    
    
	public String getSnmpGetCommunityString() {
	
		return snmpGetCommunityString;
	}

	
	public void setSnmpGetCommunityString(String snmpGetCommunityString) {
		
		this.snmpGetCommunityString = snmpGetCommunityString;
	}

	
	public String getSnmpSetCommunityString() {
		
		return snmpSetCommunityString;
	}

	
	public void setSnmpSetCommunityString(String snmpSetCommunityString) {
		
		this.snmpSetCommunityString = snmpSetCommunityString;
	}

	
	public int getSnmpRetriesCount() {
		
		return snmpRetriesCount;
	}

	
	public void setSnmpRetriesCount(int snmpRetriesCount) {
		
		this.snmpRetriesCount = snmpRetriesCount;
	}

	
	public int getSnmpTimeoutSec() {
		
		return snmpTimeoutSec;
	}

	
	public void setSnmpTimeoutSec(int snmpTimeoutSec) {
		
		this.snmpTimeoutSec = snmpTimeoutSec;
	}

	    
	/** Device group */
	
		public String	getDeviceGroup()					{
		
			return 	deviceGroup;
		}
		
		
		public void 	setDeviceGroup(String deviceGroup)	{
			
			this.deviceGroup=deviceGroup;	
		}

		
		public String	getDeviceGroupChain(boolean includeItself)	{
			
			// A null or non-TreeNode node yields "".
			if (this.getTreeNode() instanceof DevicesLogicTree.TreeNode )	{
				
				DevicesLogicTree.TreeNode  treeNode = (DevicesLogicTree.TreeNode)this.getTreeNode();
				
				
				// When includeItself is false the chain starts at the parent. A node with no
				// parent then yields "".
				if (!includeItself)
					if (treeNode != null) treeNode = treeNode.getParentTreeNode();
				
				if (treeNode != null )	{
					
					
					String  groupChain = treeNode.getTreeNodeName();
					
					treeNode   =  treeNode.getParentTreeNode();
					
					while (treeNode != null )	{
						
						// Builds the chain from the root down. For root "R" > group "A" > device
						// "D", it returns "R->A->D" with includeItself true and "R->A" with it
						// false.
						groupChain  = treeNode.getTreeNodeName()+"->"+groupChain; 
						
						treeNode   =  treeNode.getParentTreeNode();
					}
						
					return groupChain;
				}
				else
					return "";	
			}
			else
				return "";				
		}
	
	
	/** Device Name */
	
	public String 	getDeviceName()						{
		
		if (this.deviceDescription != null)
				return 	this.deviceDescription;
		else
				return "";
	
	}
	
	
	
	
	/** Device Hostname */
	
	public String 	getDeviceHostname()						{
	
		// Null after deserialization because hostname is transient, so the result is "-".
		if (this.hostname != null)
				return 	this.hostname;
		else
				return "-";
	}
	
	
	
	// PoE powered	
	public String 	getDevicePoePoweredDeviceStatus()						{
		
		String status = "-"; 
		
		// Only device type 110 is checked. It needs both the "Y" UDP frame and the
		// "hardware_status" XML before the value is read.
		if (deviceType == 110)		{
			
			if (this.checkDeviceUdpDataFrame("Y") && this.checkDeviceXmlDataFrame("hardware_status"))	{
				
				try	{
					
					String  val = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "hardware_status", 
								                                   XmlHandler.xpath_status_hardware_running_on_poe);
					
					// "1" gives "yes" and any other value gives "no". A missing value or any
					// exception gives "-".
					if (val != null)
							status = val.equals("1")?"yes":"no";
					else
							status = "-";
							
				}
				catch (Exception e)			{
					
					status = "-";
				}
				
				
			}
			else
				status = "-";
			
		}
		else
			status = "-";
		
		return status;
	}
	
			
    /**  Device Description */
    
    public void      setDeviceDescription(String		deviceDescription)		{
    	
    	this.deviceDescription = deviceDescription;
    }
    
    
    /** Device Status */
    
    public  int     getDeviceStatus()									{
    	
        return deviceStatus;
    }
    
    
    public  void    setDeviceStatus(int deviceStatus, boolean refreshTreeNode)	{
  	   
  	   Calendar     calendar   =  null;
  	   
  	   // New formatters on each call because SimpleDateFormat is not thread-safe and must not be
  	   // shared. The texts come out as "dd.MM.yyyy - HH:mm:ss".
  	   SimpleDateFormat formatterDate    =  new  SimpleDateFormat("dd.MM.yyyy");;
  	   SimpleDateFormat formatterTime    = 	new  SimpleDateFormat("HH:mm:ss");
  	   
  	   String    timInString = "";
  	   String    dateInString = "";
       
  	  calendar            =  Calendar.getInstance();
  	  
  	   timInString  =  formatterTime.format(calendar.getTime());
  	   
  	   dateInString = formatterDate.format(calendar.getTime());
  	   
		
   	// Must run before the status is overwritten. The flag only changes when the old status is 2, 3
   	// or 8: old 2 sets it true, old 3 or 8 sets it false. Any other old status leaves it as it
   	// was.
   	if ((this.deviceStatus == 2) ||( this.deviceStatus == 3) || (this.deviceStatus == 8))
        		previousAlarmStatus = !((this.deviceStatus == 3) ||( this.deviceStatus == 8));
        	
        this.deviceStatus = deviceStatus;
        
        // One reading serves both the response and the poll timestamps, so they are equal when
        // both are set.
        long  timstamp = System.currentTimeMillis();
                    	
        // Statuses 3 and 8 count as a response. Only then are the response time and the additional
        // alarm status updated.
        if ((this.deviceStatus == 3) ||( this.deviceStatus == 8) )	{
        	
        	this.lastResponseTime = dateInString  + " - " + timInString;
        	
            this.lastResponseTimestamp =  timstamp;
            
            if (this.devicePortLinkAlarms != null && this.devicePortLinkAlarms.size()>0)   {
            	
            	// Recomputed only when port link alarms exist. It is passed false so the tree is
            	// refreshed at most once, at the end.
            	this.setDeviceAdditionalUserAlarmStatus(new AdditionalAlarms_ModularSystem().checkTdmAlarmStatus(this), false);
            }
        }
                  
        // The poll time changes on every call, whatever the status.
        this.lastPollTime = dateInString  + " - " + timInString;
        
        this.lastPollTimestamp = timstamp;
        
        if (refreshTreeNode)  	this.refreshTreeNodes(true, true);
    }
    
    
    public  void    setDeviceStatus(final int deviceStatus, final long timestampLastPollMilisec, final long timestampLastResponceMilisec, final boolean refreshTreeNode)	{
	  	   
	  	   SimpleDateFormat formatterDate  = new SimpleDateFormat("dd.MM.yyyy");
	  	   SimpleDateFormat formatterTime  = new SimpleDateFormat("HH:mm:ss");
	  	   		
	  	   // Times come from the caller rather than the clock. The response strings are formatted
	  	   // even when the status does not use them.
	  	   final String  timInString         =  formatterTime.format(timestampLastPollMilisec);
	  	   final String  dateInString        =  formatterDate.format(timestampLastPollMilisec);
	  	   final String  timInStringRes      =  formatterTime.format(timestampLastResponceMilisec);
	  	   final String  dateInStringRes     =  formatterDate.format(timestampLastResponceMilisec);
	  	 
	    	if (this.deviceStatus == 2 ||this.deviceStatus == 3 || this.deviceStatus == 8)
	        		previousAlarmStatus = !(this.deviceStatus == 3 || this.deviceStatus == 8);
	        	
	        this.deviceStatus = deviceStatus;
	             	
	        if (this.deviceStatus == 3 || this.deviceStatus == 8 )	{
	        	
	        	this.lastResponseTime = dateInStringRes  + " - " + timInStringRes;
	            this.lastResponseTimestamp =  timestampLastResponceMilisec;
	            
	            if (this.devicePortLinkAlarms != null && this.devicePortLinkAlarms.size()>0)
	            	this.setDeviceAdditionalUserAlarmStatus(new AdditionalAlarms_ModularSystem().checkTdmAlarmStatus(this), false);
	        }
	                  
	        // This tests the timestamp already stored, before it is replaced below. While the
	        // stored value is still -1 or 0, the text stays "no data poll".
	        if (this.lastPollTimestamp <= 0)
	        		this.lastPollTime = "no data poll";
	        else			{
	        	
	        		this.lastPollTime = dateInString  + " - " + timInString;
	        }
	        
	        this.lastPollTimestamp = timestampLastPollMilisec;
	        
	        
	        if (refreshTreeNode)  	this.refreshTreeNodes(true, true);
	    }
    
    
    	    
    public  int     getDeviceAdditionalUserAlarmStatus()									{
    	
    	return deviceAdditionalUserAlarmStatus;
    }
	    
    
    
    public  void    setDeviceAdditionalUserAlarmStatus(int	deviceUserAlarmStatus, boolean updateTree)		{
    	
    	this.deviceAdditionalUserAlarmStatus = deviceUserAlarmStatus;
    	
		// Callers that refresh the tree themselves pass false to avoid a second refresh.
		if (updateTree)  this.refreshTreeNodes(true, true);
	}
   
    
    
    
  /** Web server ON status */
    
    
    
    public int getDeviceWebServerStatus() {
		return deviceWebServerStatus;
	}

	public void setDeviceWebServerStatus(int deviceWebServerStatus) {
		
		this.deviceWebServerStatus = deviceWebServerStatus;
	}

	/** Autorefresh */
	    
    public boolean getAutoRefresh()  							{
    	
    	return autoRefresh;
    }
    
    
    public void setAutoRefresh(boolean refresh)  				{
    	
    	this.autoRefresh = refresh;
    }
    
    /** Autorefresh interval */
    
    public int getAutoRefreshInterval()  						{
    	
    	return autoRefreshInterval;
    }
    
    
    public void setAutoRefreshInterval(int refreshInterval)  	{
    	
    	this.autoRefreshInterval = refreshInterval;
    }
    
    
    /** SNMP Version */
	    
    public String getSnmpVersion() 							{

    	return this.snmpVersion;
    }

	
    /**
     * "1" maps to 1, "2c" to 2 and "3" to 3. Any other text maps to 2. snmpVersion must not be
     * null, because equals on null throws.
     */
    public int getSnmpVersionNo() 							{

    	if (this.snmpVersion.equals("1"))
    		return 1;
    	else 
    		if (this.snmpVersion.equals("2c"))
    			return 2;
    		else  
    			if (this.snmpVersion.equals("3"))
    				return 3;
    			else
    				return 2;   //  default
    }
    
    public void setSnmpVersion(String snmpVersion) 			{

    	this.snmpVersion = snmpVersion;
    }

	/** SNMPv3 Username */
    
    public String getSnmpUsmUser()							{
    	
    	return this.snmpUsmUser;
    }
    
    
	public void setSnmpUsmUser(String snmpUsmUser) 			{
		
		this.snmpUsmUser = snmpUsmUser;
	}
	
	
	/** SNMPv3 Authentication algorithm */

	
	public String getSnmpAuthAlgorithm() 					{
		
		return this.snmpAuthAlgorithm;
	}
	
	
	public void setSnmpAuthAlgorithm(String snmpAuthAlgorithm) {
	
		this.snmpAuthAlgorithm = snmpAuthAlgorithm;
	}
	
	
	/** SNMPv3 Authentication password */
	
	public String getSnmpAuthPass() 						{
	
		return this.snmpAuthPass;
	}

	
	public void setSnmpAuthPass(String snmpAuthPass) 		{
		
		this.snmpAuthPass = snmpAuthPass;
	}

	
	/** SNMPv3 Privacy algorithm */
	
	public String getSnmpPrivAlgorithm() 					{
	
		return this.snmpPrivAlgorithm;
	}

	
	public void setSnmpPrivAlgorithm(String snmpPrivAlgorithm) {
		
		this.snmpPrivAlgorithm = snmpPrivAlgorithm;
	}

	
	/** SNMPv3 Privacy password */
	public String getSnmpPrivPass() 						{
	
		return this.snmpPrivPass;
	}

	
	public void setSnmpPrivPass(String snmpPrivPass) 		{
		
		this.snmpPrivPass = snmpPrivPass;
	}

	
	/** SNMPv3 Context */
	
	public String getSnmpContext() 						{
		
		return this.snmpContext;
	}

	
	public void setSnmpContext(String snmpContext) 		{
		
		this.snmpContext = snmpContext;
	}

	
    /** TDM Port Link Alarms */
	public HashMap<Integer, ArrayList<Boolean>> getDevicePortLinkAlarms() {
		
		// May be null. setDeviceStatus treats null or empty as no TDM alarms to evaluate.
		return devicePortLinkAlarms;
	}

	
	public void setDevicePortLinkAlarms(HashMap<Integer, ArrayList<Boolean>> devicePortLinkAlarms) {
		this.devicePortLinkAlarms = devicePortLinkAlarms;
	}
	
	

	
	
						}
