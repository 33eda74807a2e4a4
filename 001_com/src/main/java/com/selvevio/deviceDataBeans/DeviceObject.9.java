package com.selvevio.deviceDataBeans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.lmmpProcessor.LmmpMsg;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds one device's state and the data maps received from it. It is Serializable, so transient
 * fields are null or false again after deserialization.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource{

   
	private String deviceAddress;
    private int deviceType;
    private int downloadDeviceType;
    private String deviceGroup;
    
    private HashMap<String,String> deviceHashMapDataSNMP;
    private HashMap<String, byte[]> udpData;
   
    
    private int deviceStatus;
    /**
     * -1 is the reset value; clearToSaveObject sets it back to -1.
     */
    private int deviceWebServerStatus = -1;
    public long advancedCounter = -1;
    /**
     * -1 means no accumulated DB message since the last reset; initialTimestamp is -1 under the
     * same condition.
     */
    private long messageId = -1;
    private long initialTimestamp = -1;
    public transient boolean previousAlarmStatus = false;
    
    private ArrayList <Object> treeNodes = null;

    
    //The channel connections attached to this device
 	private ArrayList<ChannelConnection> channelConnections;
    
 	private HashMap<String,byte[]> xmlData;
 	
 	
 	
	/**
	 * Outside client mode the device always counts as visible. In client mode it counts as visible
	 * only if at least one TreeNode copy is visible on the tree.
	 */
	public boolean isDeviceTreeNodeVisible()
    {
       boolean visible = false;

       if (!ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
          visible = true;

       else if (getAllNodeCopies() != null)
       {
          Iterator it = getAllNodeCopies().iterator();
          TreeNode n;
          // Stops at the first visible copy. Null entries and entries that are not TreeNodes are
          // skipped.
          while (visible == false && it.hasNext())
          {
             Object o = it.next();
             if (o == null || !(o instanceof TreeNode))
                continue;

             n = (TreeNode) o;
             if (n.isVisibleOnTree())
                visible = true;
          }
       }

       return visible;
    }

    /**
     * Resets type, status and counters but keeps deviceAddress, the data maps and the channel
     * connections.
     */
    public void clearToSaveObject()
    {
       deviceType = -1;
       downloadDeviceType = -1;
       deviceGroup = "";
       deviceStatus = 0;
       previousAlarmStatus = false;

       deviceWebServerStatus = -1;
       advancedCounter = -1;
       // In NMP server or client mode the accumulated message id survives the reset, so the link
       // to earlier DB messages is kept.
       if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
          messageId = -1;
    }
    
    //Copies the SNMP, UDP, XML and LMMP data maps and clears them on this object
    public HashMap<String, HashMap<?, ?>> copyDataBeforeClearing ()
    {
       // Keys in the result are "snmp", "udp", "xml" and "lmmp", and only maps that were non-null
       // are included. Each copy is shallow: byte arrays and nested maps are shared with the
       // cleared originals. On an exception it returns null, and any maps handled before the
       // failure are already cleared.
       try
       {
          HashMap<String, HashMap<?, ?>> dataMaps = new HashMap<String, HashMap<?, ?>> ();

          if (deviceHashMapDataSNMP != null)
          {
             dataMaps.put ("snmp", new HashMap<String, String> (deviceHashMapDataSNMP));
             deviceHashMapDataSNMP.clear ();
             deviceHashMapDataSNMP = null;
          }
          if (udpData != null)
          {
             dataMaps.put ("udp", new HashMap<String, byte[]> (udpData));
             udpData.clear ();
             udpData = null;
          }
          if (xmlData != null)
          {
             dataMaps.put ("xml", new HashMap<String, byte[]> (xmlData));
             xmlData.clear ();
             xmlData = null;
          }

          // This uses the field, not the storage-entry map that the other LMMP methods read.
          if (teraMileDeviceData != null)
          {
             dataMaps.put ("lmmp", new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> (teraMileDeviceData));
             teraMileDeviceData.clear ();
             teraMileDeviceData = null;
          }

          return dataMaps;
       }
       catch (Exception e)
       {
          return null;
       }
    }

    /**
     * A null argument does nothing. A missing key leaves that field unchanged, and any exception
     * is swallowed.
     */
    public void restoreDataAfterClearing (HashMap<String, HashMap<?, ?>> dataMaps)
    {
       try
       {
          if (dataMaps != null)
          {
             if (dataMaps.containsKey ("snmp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, String> tmp = (HashMap<String, String>) dataMaps.get ("snmp");
                this.deviceHashMapDataSNMP = new HashMap<String, String> (tmp);
             }
             if (dataMaps.containsKey ("udp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, byte[]> tmp = (HashMap<String, byte[]>) dataMaps.get ("udp");
                this.udpData = new HashMap<String, byte[]> (tmp);
             }
             if (dataMaps.containsKey ("xml"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, byte[]> tmp = (HashMap<String, byte[]>) dataMaps.get ("xml");
                this.xmlData = new HashMap<String, byte[]> (tmp);
             }
             if (dataMaps.containsKey ("lmmp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> tmp = (HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>>) dataMaps.get ("lmmp");
                this.teraMileDeviceData = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> (tmp);
             }
          }
       }
       catch (Exception e)
       {
       }
    }
 	
    
    //Save the supplied channel connection to this device 
    public void addChannelConnection(ChannelConnection connection)
    {
      // The list is created even when the connection is null. Duplicates are not filtered.
      if(channelConnections == null)
      {
    	  channelConnections = new ArrayList<ChannelConnection>();
      }
      
      if(connection != null)
      {
    	  // The connection takes the device type current at the time of adding and is not updated
    	  // later.
    	  connection.setDeviceType(deviceType);
    	  channelConnections.add(connection);
      }
    }
    
    //Remove the channel connection to this device 
    public void removeChannelConnection(ChannelConnection connection)
    {
    	 if(channelConnections != null)
         {
     	    channelConnections.remove(connection);
     	    if (channelConnections.size() == 0)
     	    {
     	       // An emptied list becomes null, so getChannelConnections returns null rather than
     	       // an empty list.
     	       channelConnections = null;
     	    }
         }
    }
   
    //Return all the channel connections that are attached to this device
    public ArrayList<ChannelConnection> getChannelConnections()
    {
    	return channelConnections;
    }
    
    

    
    /**
     * Transient, so the usage history is lost on serialization and is rebuilt by later fill calls.
     */
    private transient HashMap<Integer, Long> portUsageMap = null;
    
    public HashMap<Integer, Long> getPortUsageMap ()
    {
       return portUsageMap;
    }
    
    public void setPortUsageMap (HashMap<Integer, Long> portUsageMap)
    {
       this.portUsageMap = portUsageMap;
    }
    
    /**
     * Each value is either -1 (the port was never seen with link up) or the millisecond time of
     * the last call that saw link up.
     */
    private void fillDevicePortUsageMap ()
    {
       if (this.checkDeviceUdpDataFrame ("M") && this.getUdpData ("M", "ARTNO") != null)
       {
          if (portUsageMap == null)
             portUsageMap = new HashMap<Integer, Long> ();
          String art_no = this.getUdpData ("M", "ARTNO");
          int portMask;
          
          boolean link;
          portMask = Switch.getNoUplinkPortMask (this.getUdpData ("M", "ARTNO"));

          for (int source_per_rudp_port_number = 1; source_per_rudp_port_number <= Switch.getPortCount (art_no); source_per_rudp_port_number++)
          {
             // A set bit in the mask excludes the port. Ports are 1-based here, so port 3 tests 1
             // << 2 = 4.
             if ( (portMask & ( (1 << (source_per_rudp_port_number - 1)))) == 0)
             {
                link = Switch.getPortLink_Status (this, art_no, source_per_rudp_port_number);
                if (!portUsageMap.containsKey (source_per_rudp_port_number))
                {
                   //ADDING A KEY. VALUE = -1 REPRESENTS THAT THE PORT NEVER GOT LINK-UP 
                   portUsageMap.put (source_per_rudp_port_number, -1L);
                }
                if (link)
                {
                   //UPDATING THE TIME WHENEVER THERE IS A LINK-UP 
                   portUsageMap.put (source_per_rudp_port_number, System.currentTimeMillis ());
                }
             }
          }
       }
       else if (deviceType == 110)
       {
          //Only ports with role 0 or 1 are tracked
          if (this.checkDeviceUdpDataFrame ("Y"))
          {
             try
             {
                if (portUsageMap == null)
                {
                   portUsageMap = new HashMap<Integer, Long> ();
                }
                // A null or non-numeric port count makes parseInt throw. The catch below swallows
                // it, leaving the map created but unchanged.
                String num_of_ports = XmlHandler.getXmlHandlerInstance ().
                                         getValue_stax (this, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports);

                
                //GET ALL THE PORT ROLES 
                HashMap<Integer, String> portRole = XmlHandler.getXmlHandlerInstance ().
                      getIndexValueMap_stax (this, "port_config", XmlHandler.xpath_config_port_config_role);
                
                //GET ALL PORT LINKS 
                HashMap<Integer, String> portLink = XmlHandler.getXmlHandlerInstance ().
                      getIndexValueMap_stax (this, "port_status", XmlHandler.xpath_status_port_status_link_up);
                
                int num_of_ports_int = Integer.parseInt (num_of_ports);
               
                boolean link;
                
                // Ports are 0-based in this branch, unlike the 1-based loop above.
                for (int source_per_rudp_port_number = 0; source_per_rudp_port_number < num_of_ports_int; source_per_rudp_port_number++)
                {
                   if (portRole.containsKey (source_per_rudp_port_number) && (portRole.get (source_per_rudp_port_number).equals ("0") || portRole.get (
                         source_per_rudp_port_number).equals ("1")))
                   {
                      if (portLink.containsKey (source_per_rudp_port_number))
                      {
                         // Only the string "1" counts as link up. A port missing from portLink is
                         // not added to the map.
                         link = (portLink.get (source_per_rudp_port_number).equals ("1")) ? true : false;
                         if (!portUsageMap.containsKey (source_per_rudp_port_number))
                         {
                            //ADDING A KEY. VALUE = -1 REPRESENTS THAT THE PORT NEVER GOT LINK-UP 
                            portUsageMap.put (source_per_rudp_port_number, -1L);
                         }
                         if (link)
                         {
                            //UPDATING THE TIME WHENEVER THERE IS A LINK-UP 
                            portUsageMap.put (source_per_rudp_port_number, System.currentTimeMillis ());
                         }
                         
                      }
                   }
                   
                }
             }
             catch (Exception e)
             {
                
             }
          }

       }
    }
    
    /**************************************************************
	 ************** Accumulated DB Logic Features *****************
     **************************************************************/
    
    /**
     * Setting the message id of the last saved DB message related to given object.
     * The first id after a reset also records the initial timestamp; -1 resets
     * both the id and the timestamp.
     *
     * @param dbMessageId - last message in the DB concerning given object 
     */
    @Override
	public void setAccumulatedMessageId(long dbMessageId)
    {
       if (dbMessageId == -1L)
       {
          messageId = -1L;
          initialTimestamp = -1L;
       }
       else
       {
          if (messageId == -1L)
             initialTimestamp = System.currentTimeMillis();

          messageId = dbMessageId;
       }
    }

    /**
     * Message id, which can be used for receiving full list of accumulated data 
     * related to that object.
     *
     * @return message id or -1 if none exists
     */
    @Override
	public long getAccumulatedMessageId()
    {
       return messageId;
    }

    @Override
	public long getInitialAccumulatedMessageTimestamp()
    {
       return initialTimestamp;
    }
    
    /*******************************************************
	 ****************** LMMP MODULE DATA *******************
     *******************************************************/ 
	private transient HashMap<String, Integer> lmmpDeviceUnitSubtype = null;
	private HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>>	teraMileDeviceData = null;
	
	/**
	 * Data is stored as node -> rack -> slot -> message type. A newer message of the same type
	 * replaces the older one.
	 */
	public void addTeraMileModuleData(LmmpMsg lmmpMsg)
	{
		
		boolean newNodeId = false;
		boolean newRackId = false;
		boolean newModule = false;
		
		int msgType = lmmpMsg.getMessageType();
		int nodeId = lmmpMsg.getSourceNodeId();
		int rackId = lmmpMsg.getSourceRackId();
		int slotId = lmmpMsg.getSourceSlotId();
		boolean frontModule = lmmpMsg.isSourceFrontModule();
		//We store module related data only for front modules. 
		if(frontModule)
		{
			
			// This local variable shadows the field. It is the map held by the DeviceDataStorage
			// entry for deviceAddress.
			HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
					().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData  = null;
			if(!teraMileDeviceData.containsKey(nodeId))
			{
				//Map entry for a new node 
				nodeData = new HashMap<Integer, HashMap<Integer,HashMap<Integer,LmmpMsg>>>();
				teraMileDeviceData.put(nodeId, nodeData);
				newNodeId = true;
		    }
			else
			{
				//Get available node data
				nodeData = teraMileDeviceData.get(nodeId);
			}
			
			HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = null;
			
			if (!nodeData.containsKey(rackId))
			{
			   //Map entry for a new rack 
			   rackData = new HashMap<Integer, HashMap<Integer,LmmpMsg>>();
			   nodeData.put(rackId, rackData);
			   newRackId = true; 
			}
			else
			{
			   //Get available rack data 
				rackData = nodeData.get(rackId);
			}
			
			HashMap<Integer,LmmpMsg> slotData = null;
			if (!rackData.containsKey(slotId))
			{
				//Map entry for a new slot id 
				slotData = new HashMap<Integer, LmmpMsg>();
				rackData.put(slotId, slotData);
				
			}
			else
			{
				slotData = rackData.get(slotId);
			}
			
			slotData.put(lmmpMsg.getMessageType (), lmmpMsg);
			
			
			// Type 26 or 14 marks the slot valid by storing a generated message under key -1.
			// newModule is true only the first time this happens.
			if (msgType == 26 ||
			    msgType == 14)
			{
				LmmpMsg validSlotMsg = new LmmpMsg();
				
				validSlotMsg.setMessageType (2, 0, false); 
				validSlotMsg.setBit8At (0, 1);
				validSlotMsg.setDataFieldLength (1);
				
				if(!slotData.containsKey(-1))
				{
					newModule = true; 
				}
				
				//Index -1 marks the slot as valid
				slotData.put(-1, validSlotMsg);
			}
				
			// Tree updates are skipped in NMP server mode. The stored data is updated either way.
			if(!ApplicationLogic.getApplicationLogicInstance ().nmpServerMode)
			{
				// Stack node and stack unit tree nodes are created only when this message
				// introduced a new node or rack id.
				if(newNodeId || newRackId)
				{
					if (treeNodes != null)
					{
						for (int i = 0; i < treeNodes.size (); i++)
						{
							if (newNodeId)
							{
								//Create stack node tree node
								TreeNode t = (TreeNode) treeNodes.get (i);
								t.setupStackNodeTreeNode (nodeId);
							}
							if (newRackId)
							{
								//Create stack unit tree node
								TreeNode t = (TreeNode) treeNodes.get (i);
								t.setupStackUnitTreeNode (nodeId, rackId);
							}

							((TreeNode) treeNodes.get (i)).refreshRackUnitModules (nodeId, rackId, newModule);
							// When the node or rack is new, type 26 triggers these refreshes both
							// here and in the block below.
							if (msgType == 26)
								DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), lmmpMsg.getSourceNodeId (),
										lmmpMsg.getSourceRackId (), lmmpMsg.getSourceSlotId (), lmmpMsg);
						}
					}
				}
				if (msgType == 26)
				{
					if (treeNodes != null)
					{
						for(int i=0; i<treeNodes.size(); i++)
						{
							((TreeNode)treeNodes.get(i)).refreshRackUnitModules(nodeId, rackId, newModule);
							if (DevicesGuiTree.getDevicesTreeInstance () != null)
								DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), lmmpMsg.getSourceNodeId (),
										lmmpMsg.getSourceRackId (), lmmpMsg.getSourceSlotId (), lmmpMsg);
						}
					}
				}
			}
		}
	}
	
	
	
	public HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> getTeraMileDeviceData()
	{
	   return DeviceDataStorage.getDeviceDataContainer
		().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	}
	
	/**
	 * Stores the map in the storage entry, then rebuilds the tree from the map the entry returns.
	 * Missing stack node and unit nodes are created, and every rack is refreshed with newModule
	 * true.
	 */
	public void setTeraMileDeviceData(HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> tmDeviceData)
	{
		
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
			   ().getDeviceDataStorageEntry (deviceAddress).setDeviceLmmpDataMap (tmDeviceData);
		
		if(teraMileDeviceData != null)
		{	 
			if(treeNodes != null)
			{
				for(int i=0; i<treeNodes.size(); i++)
				{
					TreeNode treeNode = (TreeNode)treeNodes.get(i);
					
					if(treeNode != null)
					{
						Iterator<Integer> nodeIdKeys = teraMileDeviceData.keySet().iterator();
						while (nodeIdKeys.hasNext())
						{
							int nodeId = nodeIdKeys.next ();
							if (treeNode.getStackNodeTreeNode (nodeId) == null)
							{
								treeNode.setupStackNodeTreeNode (nodeId);
							}
							if (teraMileDeviceData.get (nodeId) != null)
							{
								Iterator<Integer> rackIdKeys = teraMileDeviceData.get (nodeId).keySet
										().iterator ();
								while (rackIdKeys.hasNext ())
								{
									int rackId = rackIdKeys.next ();
									// The unit tree node is looked up by rackId alone, but it is
									// created with nodeId and rackId.
									if (treeNode.getStackUnitTreeNode (rackId) == null)
									{
										treeNode.setupStackUnitTreeNode (nodeId, rackId);
									}
									treeNode.refreshRackUnitModules (nodeId, rackId, true);
								}
							}
						}
					}
				}
			}
		}
		
		
		
	}
	
	//Allows to get any type of msg data of the selected module
	public LmmpMsg getTeraMileDeviceData(int nodeId, int rackId, int slotId, int msgType)
	{
	   // Returns null if the node, rack, slot or message type is absent, or if its value is null.
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();

		if(teraMileDeviceData != null && teraMileDeviceData.containsKey(nodeId))
		{
			//Get node data 
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData = teraMileDeviceData.get(nodeId);
			if(nodeData != null && nodeData.containsKey(rackId))
			{
				//Get rack data 
				HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = nodeData.get(rackId);
				if(rackData != null && rackData.containsKey(slotId) && rackData.get(slotId) != null)
				{
					//Get slot data 
					HashMap<Integer,LmmpMsg> slotData = rackData.get(slotId);
					if(slotData != null && slotData.containsKey (msgType) && slotData.get (msgType) != null)
					{
						//The valid-slot message of a slot is stored at index -1
						LmmpMsg lmmpMsg = slotData.get (msgType);
						return lmmpMsg;
					}
				}
   		 }
   	}
	return null;
   }
	
	
	/**
	 * Returns true under exactly the conditions in which getTeraMileDeviceData(nodeId, rackId,
	 * slotId, msgType) returns non-null.
	 */
	public boolean isLmmpFrameAvailable(int nodeId, int rackId, int slotId, int msgType)
	{
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	   
		if(teraMileDeviceData != null && teraMileDeviceData.containsKey(nodeId))
		{
			//Get node data 
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData = teraMileDeviceData.get(nodeId);
			if(nodeData != null && nodeData.containsKey(rackId))
			{
				//Get rack data 
				HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = nodeData.get(rackId);
				if(rackData != null && rackData.containsKey(slotId) && rackData.get(slotId) != null)
				{
					//Get slot data 
					HashMap<Integer,LmmpMsg> slotData = rackData.get(slotId);
					if(slotData != null && slotData.containsKey (msgType) && slotData.get (msgType) != null)
					{
						
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
   		 }
   		else
			{
				return false;
			}
   	}
   	else
		{
			return false; 
		}
   }
	
	//Updates the LED status of a module from an LED change trap and refreshes the module status data
	public void setTeraMileDeviceModuleLedStatus (LmmpMsg trapMsg)
	{
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	   
	   // Only type 15 traps are handled, and only when a type 26 message already exists for the
	   // source slot.
	   if ((teraMileDeviceData != null) && trapMsg != null &&
        		trapMsg.getMessageType()==15)
        {
           LmmpMsg ledMsg = getTeraMileDeviceData (trapMsg.getSourceNodeId(), trapMsg.getSourceRackId(), trapMsg.getSourceSlotId(), 26);
                           
           if(ledMsg != null)
           {
              try
              {
                 // The trap's 16-bit value at index 16 is copied into the stored type 26 message
                 // at index 2. Nothing else happens unless the two differ.
                 if(trapMsg.getBit16At(16) != ledMsg.getBit16At(2))
                 {
                    ledMsg.setBit16At (2, trapMsg.getBit16At(16));
                    for(int i=0; i<treeNodes.size(); i++)
                    {
                       DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), ledMsg.getSourceNodeId (),
                                ledMsg.getSourceRackId (), ledMsg.getSourceSlotId (), ledMsg);
                    }
                    // Outside NMP server mode, the slot change also triggers a fresh download of
                    // "msp1000_status" and "sfp_status". Download errors are ignored, and the tree
                    // indicator has already been updated by then.
                    if (!ApplicationLogic.getApplicationLogicInstance ().nmpServerMode)  
                    {
                       try
                       {
                          DeviceHttpGetSetData httpsClient = new DeviceHttpGetSetData(this);
                          byte[] data = httpsClient.downloadDeviceStatusResource (this.getDeviceAddress(), "msp1000_status");
                          this.setDeviceXmlByteDataFrame ("msp1000_status", data, false);
                          data = httpsClient.downloadDeviceStatusResource (this.getDeviceAddress(), "sfp_status");
                          this.setDeviceXmlByteDataFrame ("sfp_status", data, false);
                          DevicesGuiTree.getDevicesTreeInstance ().notifySelectedDeviceTreeItem (this);
                       }
                       catch (Exception e)
                       {
                          
                       }
                    }
                 }
              }
              catch (Exception e)
              {
                        			
              }
           }
        }
	}
	
	
	
}
