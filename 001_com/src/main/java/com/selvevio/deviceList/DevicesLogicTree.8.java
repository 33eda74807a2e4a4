package com.selvevio.deviceList;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.swt.widgets.Composite;

public class DevicesLogicTree implements Serializable, Cloneable	{	

	/*
	 * *	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*
	 * 
	 * DEFINICJE ZMIENNYCH PRYWATNYCH DLA DRZEWA LOGICZNEGO
	 * 
	 * *	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*
	 */
	
	/**
	 * Drzewo logiczne jest reprezetowane w postaci konkretnych obiektow bedacych elementami drzewa (wezlami/korzeniami)
	 */
	private ArrayList<TreeNode> rootNodes;
	
	/**
	 * Devices list
	 */
	private ConcurrentHashMap<String,DeviceObject>	devicesList	= null;
	
	/**
	 * Channels list
	 */
	private ArrayList<DevicesLogicTree.Channel> channels	= null;
	/**
	 * Returns null until the first channel is added.
	 */
	public ArrayList<DevicesLogicTree.Channel> getChannels() {
		return channels;
	}
	public void addChannel(Channel channel) {
		if (channels == null) {
			channels = new ArrayList<DevicesLogicTree.Channel>();
		}
		// No duplicate check is made, so the same channel can be listed twice.
		channels.add(channel);			
	}
	public void deleteChannel(Channel channel) {
		if ((channels != null) && (channels.contains(channel))) {
			// Connections are detached from their devices first, so the devices do not keep
			// references to a channel that is gone. Only the first occurrence is removed.
			channel.clearConnections();
			channels.remove(channel);
		}
	}
	/**
	 * Channel (list of arranged devices connections)
	 */
	public class Channel implements Serializable	{
		private static final long serialVersionUID = 1L;
		/**
		 * Channel name
		 */
		private String channelName	= null;
		/**
		 * Channel description
		 */
		private String channelDescription	= null;
		/**
		 * List of channel connections (devices)
		 */
		private ArrayList<DevicesLogicTree.ChannelConnection>	connections	= null;
		
		/**
		 * Create new {@link DevicesLogicTree.Channel Channel}
		 * @param channelName Channel name
		 * @param channelDescription Channel description
		 */
		public Channel(String channelName, String channelDescription) {
			this.channelName = channelName;
			this.channelDescription = channelDescription;
		}
		/**
		 * Add channel connection (device interface)
		 * @param connection Connection to add
		 */
		public void addConection(DevicesLogicTree.ChannelConnection connection) {
			// The list is created even when the connection is null, so after any call
			// getConnections no longer returns null.
			if (connections == null) {
				connections = new ArrayList<DevicesLogicTree.ChannelConnection>();
			}
			if (connection != null) {
				// The parent is set before the connection is listed. Only an active connection
				// whose IP has a non-null entry in devicesList is also registered with that
				// device.
				connection.setParentChannel(this);
				connections.add(connection);
				// if connection refers to device which is in the list add connection to that device
				if (connection.isActiveDevice() &&
					 connection.getDeviceIp() != null &&
					 DevicesLogicTree.this.devicesList.containsKey(connection.getDeviceIp()) &&
					 DevicesLogicTree.this.devicesList.get(connection.getDeviceIp()) != null) {
						DevicesLogicTree.this.devicesList.get(connection.getDeviceIp()).addChannelConnection(connection);
				}
			}
		}
		/**
		 * Return the list of channels connections
		 * @return List of channel connections
		 */
		public ArrayList<DevicesLogicTree.ChannelConnection> getConnections() {
			return connections;
		}
		/**
		 * Clear the list of channels connections
		 */
		public void clearConnections() {
			if (connections != null) {
				Iterator<ChannelConnection> connectionsIter = connections.iterator();
				ChannelConnection channelconnection = null;
				while (connectionsIter.hasNext()) {
					channelconnection = connectionsIter.next();
					// Each connection is unregistered from its device before the list is cleared,
					// under the same rule addConection used to register it. The list is left
					// empty, not null.
					if (channelconnection.isActiveDevice() &&
						channelconnection.getDeviceIp() != null &&
						DevicesLogicTree.this.devicesList.containsKey(channelconnection.getDeviceIp()) &&
						DevicesLogicTree.this.devicesList.get(channelconnection.getDeviceIp()) != null) {
							DevicesLogicTree.this.devicesList.get(channelconnection.getDeviceIp()).removeChannelConnection(channelconnection);
					}
				}
				connections.clear();
			}
		}
		
		/**
		 * Set channel name
		 * @param channelName Channel name to set
		 */
		public void setChannelName(String channelName) 		  { this.channelName = channelName; }
		/**
		 * Return channel name
		 * @return Channel name
		 */
		public String getChannelName() 						  { return this.channelName;		}
		/**
		 * Set channel description
		 * @param channelDescription Channel description to set
		 */
		public void setChannelDescription(String channelDescription) { this.channelDescription = channelDescription; }
		/**
		 * Return channel description
		 * @return Channel description
		 */
		public String getChannelDescription()				  { return this.channelDescription;	}
		/**
		 * Return channel status - TRUE if status is OK, otherwise FALSE
		 * @return Channel status - TRUE if status is OK, otherwise FALSE
		 */
		public boolean isChannelStatusOk()	{
			boolean status = true;
			if (connections != null) {
				Iterator<ChannelConnection> connectionsIter = connections.iterator();
				ChannelConnection channelConnection = null;
				// The loop stops at the first bad connection. Passive connections and those whose
				// device is not listed are ignored, and statuses -1 and 2 count as OK. A channel
				// with no connections is OK.
				while (connectionsIter.hasNext() && status) {
					channelConnection = connectionsIter.next();
					if (channelConnection.isActiveDevice() &&
						channelConnection.getDeviceIp() != null &&
						DevicesLogicTree.this.devicesList.containsKey(channelConnection.getDeviceIp()) &&
						DevicesLogicTree.this.devicesList.get(channelConnection.getDeviceIp()) != null) {
							// status 1 marks a bad connection
							status = status && (channelConnection.connectionStatus != 1);
					}
				}
			}
			return status;
		}
	}
	/**
	 * Channel connection to device
	 */
	public class ChannelConnection implements Serializable, AccumulatedDbLogSource	{
		private static final long serialVersionUID = 1L;
		/**
		 * Parent channel
		 */
		private DevicesLogicTree.Channel parentChannel	= null;
		/**
		 * Device IP
		 */
		private String deviceIp	= null;
		/**
		 * Module No in device
		 */
		private int moduleNo	= -1;
		/**
		 * Module name
		 */
		private String moduleArt	= null;
		/**
		 * Port No in module
		 */
		private int portNo	= -1;
		/**
		 * Note
		 */
		private String note	= null;
		/**
		 * Informs if the device is an active or passive one
		 */
		private boolean activeDevice	= false;
		/**
		 * Informs if the device used as part of the channel is a third party device
		 */
		private boolean thirdPartyDevice	= false;
		/**
		 * Type of SNMP device
		 */
		private int deviceType	= -1;
		/**
		 * List of SNMP OIDs for monitoring or controlling of chosen device's capabilities
		 */
		private ArrayList<String> monitoredObjects	= null;
		
		/**
		 * Create device connection (interface), and specify if device is active or passive and if is third party device
		 * @param deviceIp IP address of the device
		 * @param nodeId Node no of the device
		 * @param unitId Unit no of the device
		 * @param moduleNo No of module in device
		 * @param moduleArt Device position module name
		 * @param portNo No of port in module
		 * @param note Note
		 * @param activeDevice Informs if device is active or passive
		 * @param thirdPartyDevice Informs if device is third party device
		 */
		public ChannelConnection(String deviceIp, int nodeId, int unitId, int moduleNo, String moduleArt, int portNo, String note, boolean activeDevice, boolean thirdPartyDevice) {
			this.deviceIp = deviceIp;
			// Field initializers run before the constructor body, so these values stand even
			// though the fields are declared further down. deviceType and monitoredObjects keep -1
			// and null.
			this.nodeNo = nodeId;
			this.unitNo = unitId;
			this.moduleNo = moduleNo;
			setModuleArt(moduleArt);
			this.portNo = portNo;
			this.note = note;
			this.activeDevice = activeDevice;
			this.thirdPartyDevice = thirdPartyDevice;
		}
		/**
		 * Set parent channell
		 * @param channel Parent channel
		 */
		public void setParentChannel(DevicesLogicTree.Channel channel) { this.parentChannel = channel; }
		/**
		 * Get parent channel
		 * @return Parent channel
		 */
		public DevicesLogicTree.Channel getParentChannel()			   { return this.parentChannel; 	}
		/**
		 * Set device IP
		 * @param deviceIp Device IP
		 */
		public void setDeviceIp(String deviceIp) { this.deviceIp = deviceIp; }
		/**
		 * Return device IP
		 * @return Device IP
		 */
		public String getDeviceIp()				 { return this.deviceIp;	 }
		/**
		 * Set module No in device
		 * @param moduleNo Module No in device to set
		 */
		public void setModuleNo(int moduleNo) 	 { this.moduleNo = moduleNo; }
		/**
		 * Return module No in device
		 * @return Module No in device
		 */
		public int getModuleNo() 				 { return this.moduleNo;	 }
		/**
		 * Set port No in module
		 * @param portNo Port No in module to set
		 */
		public void setPortNo(int portNo) 	     { this.portNo = portNo;   	 }
		/**
		 * Return port No in module
		 * @return Port No in module
		 */
		public int getPortNo() 				     { return this.portNo;	     }
		/**
		 * Set note
		 * @param note Note to set
		 */
		public void setNote(String note)         { this.note   = note;		 }
		/**
		 * Return note
		 * @return Note
		 */
		public String getNote()                  { return this.note;	     }
		/**
		 * Set device type to active or passive one
		 * @param passiveDevice Activie or passive devie
		 */
		public void setActiveDevice(boolean passiveDevice)   { this.activeDevice = passiveDevice;  }
		/**
		 * Informs if device is active or passive
		 * @return TRUE - active device, FALSE - passive device
		 */
		public boolean isActiveDevice()                      { return this.activeDevice; }
		/**
		 * Sets is the device is a third party device
		 * @param thirdPartyDevice TRUE/FALSE if device is (or not) third party device
		 */
		public void setThirdPartyDevice(boolean thirdPartyDevice) { this.thirdPartyDevice = thirdPartyDevice; }
		/**
		 * Returns TRUE if device is third party device or return FALSE if device is not third party one
		 * @return TRUE if the device is third party device, FALSE if device is not third party one
		 */
		public boolean isThirdPartyDevice() 				 { return this.thirdPartyDevice;  }
		/**
		 * Set module name
		 * @param moduleArt Module name to set
		 */
		public void setModuleArt(String moduleArt) {
			this.moduleArt = moduleArt;
		}
		/**
		 * Return module name
		 * @return Module name
		 */
		public String getModuleArt() 	     { return this.moduleArt; 	 }
		/**
		 * Set device type
		 * @param deviceType Device type
		 */
		public void setDeviceType(int deviceType) 			 { this.deviceType = deviceType;  }
		/**
		 * Return device type
		 * @return Device type
		 */
		public int getDeviceType() 							 { return this.deviceType; 		  }
		/**
		 * Set list of monitored objects
		 * @param oids List of monitored objects
		 */
		public void setMonitoredObjects(ArrayList<String> oids) {
			this.monitoredObjects = oids;
		}
		/**
		 * Return list of monitored objects
		 * @return List of monitored objects
		 */
		public ArrayList<String> getMonitoredObjects() {
			return this.monitoredObjects;
		}
		/**
		 * Add monitored object to list of monitored objects
		 * @param oid Object to be added to list of monitored objects
		 */
		public void addMonitoredObject(final String oid) {
			if (monitoredObjects == null) {
				monitoredObjects = new ArrayList<String>();
			}
			// Null and duplicate OIDs are ignored, so each OID appears at most once.
			if ((oid != null) && (monitoredObjects.indexOf(oid) == -1)) {
				monitoredObjects.add(oid);
			}
		}
		/**
		 * Remove monitored object from list of monitored objects
		 * @param oid Object to be removed from list of monitored objects
		 */
		public void removeMonitoredObject(final String oid) {
			if (monitoredObjects != null) {
				monitoredObjects.remove(oid);
				// An emptied list is dropped to null, so getMonitoredObjects returns null rather
				// than an empty list.
				if (monitoredObjects.size() == 0) {
					monitoredObjects = null;
				}
			}
		}
		
		/**
		 * GUI connection header control
		 */
		private transient Composite connectionTextField	= null;
		/**
		 * Transient variable with current connection status :	 -1 - unknown		(grey icon)
		 * 														  0 - good			(green icon)
		 * 														  1 - bad			(red icon)
		 * 														  2 - unstable		(yellow icon)
		 */
		public transient int connectionStatus = -1;
		/**
		 * Set connection (device) GUI control
		 * @param	control	GUI connection control
		 */
		public void setConnectionGuiControl(Composite control) {
			this.connectionTextField = control;
		}
		/**
		 * Return connection (device) GUI control
		 * @return	GUI connection control
		 */
		public Composite getConnectionGuiControl() {
			return this.connectionTextField;
		}
		
		/**
		 * Information about node number of the connected device
		 */
		private int nodeNo = -1;
		/**
		 * Information about unit number of the connected device
		 */
		private int unitNo = -1;
		/**
		 * Get/set node number of the connected device
		 */
		public int getNodeNo() { return this.nodeNo; }
		public void setNodeNo(int nodeNo) { this.nodeNo = nodeNo; }
		/**
		 * Get/set unit number of the connected device
		 */
		public int getUnitNo() { return this.unitNo; }
		public void setUnitNo(int unitNo) { this.unitNo = unitNo; }
		/**
		 * Message id of last accumulated accumulated log message in database accumulated table
		 */
		private long messageId = -1;
		/**
		 * Timestamp of application (insert operation on table) or update (update/append last acculated log) to the accumulated log table
		 */
		private long initialTimestamp = -1;
		/**
		 * The initial timestamp is taken only when a real id replaces -1, so later ids in the same
		 * group keep the first time. For example, ids 10 then 11 keep the time of the call with
		 * 10, and a call with -1 resets both fields so the next id starts a new group.
		 */
		@Override
		public void setAccumulatedMessageId(long dbMessageId) {
			if (dbMessageId == -1) {
				// clear message id and initial timestamp (mark log group as closed)
				messageId = -1;
				initialTimestamp = -1;
			}
			else {
				// if current message is -1 and new message is not -1 set initial timestamp
				if (messageId == -1) {
					initialTimestamp = System.currentTimeMillis();
				}
				// save new message message id
				messageId = dbMessageId;
			}
		}
		@Override
		public long getAccumulatedMessageId() {
			return messageId;
		}
		@Override
		public long getInitialAccumulatedMessageTimestamp() {
			return initialTimestamp;
		}
	}	
	
	/*
	 * Special variables for access list support
	 */
	private HashMap<String,AclView>	views			= null;
	private HashMap<String,ArrayList<String>>	userViews	= null;
	public HashMap<String, AclView> getAclViews() {
		// The map is created on demand, so this getter never returns null. After setAclViews(null)
		// the next call starts with an empty map.
		if (views == null) {
			views = new HashMap<String,AclView>();
		}
		return views;
	}
	public void setAclViews(HashMap<String, AclView> aclViews) {
		this.views = aclViews;
	}
	public void addAclView(String viewName, AclView aclView) {
		if (views == null) {
			views = new HashMap<String,AclView>();
		}
		views.put(viewName, aclView);
	}
	public void deleteAclView(String viewName) {
		if (views != null) {
			views.remove(viewName);
		}
	}
	public void deleteAclView(TreeNode deletedTreeNode) {
		if (views != null) {
			Iterator<String> aclViewsIterator = views.keySet().iterator();
			String viewName	= null;
			AclView aclView	= null;
			while (aclViewsIterator.hasNext()) {
				viewName = aclViewsIterator.next();
				aclView = views.get(viewName);
				if ((aclView != null) &&
						(aclView.getTreeNode() != null) &&
						(aclView.getTreeNode().equals(deletedTreeNode))) {
					// The view is removed through the map while its key-set iterator is open. The
					// break right after it stops the iteration, which would otherwise fail on the
					// changed map. Only the first matching view is removed.
					views.remove(viewName);
					break;
				}
			}
		}
	}
	public HashMap<String, ArrayList<String>> getUserViews() {
		// Created on demand, so this getter never returns null even after setUserViews(null).
		if (userViews == null) {
			userViews = new HashMap<String,ArrayList<String>>();
		}
		return userViews;
	}
	public void setUserViews(HashMap<String, ArrayList<String>> userViews) {
		this.userViews = userViews;
	}
	public void deleteAclUser(String userLogin) {
		// A null login is ignored.
		if ((userViews != null) && (userLogin != null)) {
			userViews.remove(userLogin);
		}
	}
	public void applyAclListRules(String userLogin, int rights) {
		// reset access modes of the whole tree
		if (getAllTreeRootNodesList() != null) {
			for (TreeNode rootNode : getAllTreeRootNodesList()) {
				rootNode.setAccessMode_initAcl();
			}
		}
		// views are applied only for rights levels other than the listed ones
		if ((rights != -255) && (rights != 0) && (rights != 7) && (rights != 4) && (rights != 5) && (rights != 6) && (rights != 8)) {
			// Nothing more is applied unless the user has at least one assigned view name and
			// views exist.
			if ((userLogin != null) && (views != null) && (userViews != null) && userViews.containsKey(userLogin) &&
					(userViews.get(userLogin) != null) && (userViews.get(userLogin).size() > 0)) {
				// Views are visited in key-set order of the HashMap, so the order within one level
				// follows the map and not the user's list.
				Iterator<String> aclViewIterator = views.keySet().iterator();
				// user views grouped by tree level of their node (0 for views over all root nodes)
				HashMap<Integer,ArrayList<AclView>> currentUserViews = new HashMap<Integer,ArrayList<AclView>>();
				while (aclViewIterator.hasNext()) {
					String viewName = aclViewIterator.next();
					if (userViews.get(userLogin).indexOf(viewName) != -1) {
						AclView aclView = views.get(viewName);
						// A view with no tree node counts only if it applies to subgroups; it then
						// gets level 0 and covers all roots. A view with no node that does not
						// apply to subgroups gets -1 and is dropped.
						int nodeLevel = (aclView.getTreeNode() != null) ? aclView.getTreeNode().getNodeLevel() : ((aclView.isApplyToSubGroups()) ? 0 : -1);
						if (nodeLevel != -1) {
							if (!currentUserViews.containsKey(nodeLevel)) {
								ArrayList<AclView> levelViews = new ArrayList<AclView>();
								levelViews.add(aclView);
								currentUserViews.put(nodeLevel, levelViews);
							}
							else {
								currentUserViews.get(nodeLevel).add(aclView);
							}
						}
					}
				}
				// apply views level by level, starting from the top of the tree
				List<Integer> sortedKeys = new ArrayList<Integer>(currentUserViews.keySet());
				// Levels are applied in ascending order, so a view on a deeper level is applied
				// after a shallower one and can override it.
				Collections.sort(sortedKeys);
				Iterator<Integer> sortedKeysIterator = sortedKeys.iterator();
				while (sortedKeysIterator.hasNext()) {
					ArrayList<AclView> levelAclViews = currentUserViews.get(sortedKeysIterator.next());
					Iterator<AclView> levelAclViewsIterator = levelAclViews.iterator();
					// The hidden list is rebuilt for each level. A node hidden on one level can
					// therefore still be shown by a read view on a later level.
					ArrayList<TreeNode> hiddenNodes = new ArrayList<TreeNode>();
					// first hide nodes without access
					while (levelAclViewsIterator.hasNext()) {
						AclView aclView = levelAclViewsIterator.next();
						if (aclView.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
							if (aclView.getTreeNode() != null) {
								aclView.getTreeNode().setAccessMode_HideAndNoAccess(aclView.isApplyToSubGroups());
								hiddenNodes.add(aclView.getTreeNode());
							}
							else if (aclView.isApplyToSubGroups()) {
								for (TreeNode rootNode : getAllTreeRootNodesList()) {
									rootNode.setAccessMode_HideAndNoAccess(aclView.isApplyToSubGroups());
									hiddenNodes.add(rootNode);
								}
							}
						}
					}
					// then show nodes with read access which were not hidden on this level
					levelAclViewsIterator = levelAclViews.iterator();
					while (levelAclViewsIterator.hasNext()) {
						AclView aclView = levelAclViewsIterator.next();
						// Only non-null nodes go into hiddenNodes, so a read view without a tree
						// node is never skipped here, even if the roots were hidden on this level.
						if (!hiddenNodes.contains(aclView.getTreeNode()) &&
								((aclView.getAccessMode() == AclView.ACCESS_MODE_READ_ONLY) ||
								(aclView.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE))) {
							if (aclView.getTreeNode() != null) {
								aclView.getTreeNode().setAccessMode_ShowAndRead(aclView.getAccessMode(), aclView.isApplyToSubGroups());
							}
							else if (aclView.isApplyToSubGroups()) {
								for (TreeNode rootNode : getAllTreeRootNodesList()) {
									rootNode.setAccessMode_ShowAndRead(aclView.getAccessMode(), aclView.isApplyToSubGroups());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * *	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*
	 *
	 *  DZIALANIE SPECJALNE: przechodzenie po calym drzewie oraz wypisywanie informacji na temat wierzcholkow
	 *
	 * *	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*	*
	 */
	
	/**
	 * Poruszanie sie po drzewie urzadzen podlaczonych
	 */
	public void walkDevicesTree() {
		
		System.out.println("Devices List: " + devicesList.keySet());
		System.out.println("Root Nodes: " + this.rootNodes);
		// jezeli lista root nodes istnieje i posiada niepusty wierzcholek
		if (this.rootNodes != null && this.rootNodes.size() > 0) {
			// przejdz po wszystkich dzieciach i wypisz na ekranie informacje
			for (int i = 0;i < rootNodes.size();i++) {
				// Roots with children are printed by walkSubtree itself, without indentation, so
				// this branch covers only leaf roots.
				if (rootNodes.get(i).getAllChildNodesCount() > 0) {
					walkSubtree(rootNodes.get(i));
				}
				else {
					System.out.println("--" + rootNodes.get(i).getTreeNodeName() + " : " + rootNodes.get(i) + " : [VISIBLE: " + rootNodes.get(i).isVisibleOnTree() + "] : [ACCES_MODE: " + rootNodes.get(i).getAccessMode() + "] : [HIDDEN_SUBGROUPS: " + rootNodes.get(i).hasHiddenGroup + "]");
				}
			}
		}
		else {
			System.out.println("empty tree"); 
		}
		
	}
	
	/**
	 * Poruszanie sie po wierzcholkach drzewa (TreeNode) - jako argument podany jest wskaznik na wybrany wierzcholek drzewa, ktory zostanie wypisany na ekranie
	 * @param currentNode Wierzcholek drzewa ktory nalezy wypisac na ekran
	 */
	public void walkSubtree(final TreeNode currentNode) {
		// utworzenie odpowiedniej liczby znakow tabulacji
		String addTab = "";
		// Roots get no indentation; any other node is indented by one tab per tree level.
		if (currentNode.getParentTreeNode() != null) {
			for (int j = 0;j < currentNode.getNodeLevel();j++) {
				addTab = addTab + '\t';
			}
		}
		// wypisanie informacji na temat aktualnego wierzcholka
		System.out.println(addTab + "|" + "\n" + addTab + "--" + currentNode.getTreeNodeName() + " : " + currentNode + " : " + currentNode.getDeviceObject() + " : " + ((currentNode.getDeviceObject() != null) ? (currentNode.getDeviceObject().advancedCounter) : ("x")) + " : [VISIBLE: " + currentNode.isVisibleOnTree() + "] : [ACCES_MODE: " + currentNode.getAccessMode() + "] : [HIDDEN_SUBGROUPS: " + currentNode.hasHiddenGroup + "]");
		// jezeli wierzcholek ma liste dzieci, wtedy niech przeanalizuje drzewo dzieci
		if ((currentNode != null) && (currentNode.getAllChildNodesCount() > 0)) {
			ArrayList<TreeNode> childNodes = currentNode.getAllChildNodes();
			if (childNodes != null && childNodes.size() > 0) {
				for (int i = 0;i < childNodes.size();i++) {
					walkSubtree(childNodes.get(i));
				}
			}
		}
	}
	
	/**
	 * Poruszanie sie po drzewie urzadzen podlaczonych
	 */
	public void walkDevicesTree_Info() {
		// jezeli lista root nodes istnieje i posiada niepusty wierzcholek
		if (this.rootNodes != null && this.rootNodes.size() > 0) {
			// przejdz po wszystkich dzieciach i wypisz na ekranie informacje
			for (int i = 0;i < rootNodes.size();i++) {
				if (rootNodes.get(i).getChildNodesCount() > 0) {
					System.out.println("ROOT NODE: " + rootNodes.get(i).getTreeNodeName());
					walkSubtree_Info(rootNodes.get(i));
				}
				else {
					System.out.println("ROOT NODE: " + rootNodes.get(i).getTreeNodeName());
				}
			}
		}
		else {
			System.out.println("empty tree"); 
		}
		
	}
	
	/**
	 * Poruszanie sie po wierzcholkach drzewa (TreeNode) - jako argument podany jest wskaznik na wybrany wierzcholek drzewa, ktory zostanie wypisany na ekranie
	 * @param parentNode Wierzcholek drzewa ktory nalezy wypisac na ekran
	 */
	public void walkSubtree_Info(final TreeNode parentNode) {
		// jezeli wierzcholek ma liste dzieci, to wypisz informacje na temat adresu wierzcholka, adresu rodzica oraz liczbie dzieci
		if (parentNode != null && parentNode.getChildNodesCount() > 0) {
			System.out.println("Node " + parentNode.getTreeNodeName() + " has " + parentNode.getChildNodesCount() + " childrens and has parent: " + ((parentNode.getParentTreeNode() != null)?(parentNode.getParentTreeNode().getTreeNodeName()):("null")) + " ::: " + parentNode + "<->" + parentNode.getParentTreeNode());
			ArrayList<TreeNode> childrensList = parentNode.getChildNodes();
			if (childrensList != null) {
				// przejdz po dzieciach i wyswietl informacje
				for (int i = 0;i < childrensList.size();i++) {
					walkSubtree_Info(childrensList.get(i));
				}
			}
		}
		// jezeli wezel nie posiada dzieci, wtedy wyswietl informacje na ten temat
		else {
			System.out.println("Node " + parentNode.getTreeNodeName() + " has no childrens");
		}
	}
	
}
