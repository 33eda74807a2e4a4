package com.selvevio.deviceList;

import com.selvevio.deviceDataBeans.DeviceObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.springframework.security.core.context.SecurityContextHolder;

public class DevicesLogicTree implements Serializable, Cloneable {

	// main root node list of the logic tree
	private ArrayList<TreeNode> rootNodes;
	// devices list map used as reference for TreeNodes
	private ConcurrentHashMap<String, DeviceObject> devicesList = null;

	// variables for saving the version number of the current device list
	private int devListVersion = 1;
	private long deviceListId = 0;

	// views configuration
	private HashMap<String, AclView> views = null;
	private HashMap<String, ArrayList<String>> userViews = null;

	// this method is used for initializing all loaded devices after the
	// devicesList tree was loaded
	public void initDeviceObjects() {

		// first check in all DeviceObjects on virtual devices (nodes without
		// devices)
		if (devicesList != null) {
			// The keys are copied to an array first, so the loop walks a fixed snapshot of the
			// device map.
			Object[] keySet = devicesList.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {

				DeviceObject tmpDev = devicesList.get(keySet[i]);

				if (tmpDev.virtualDevice) {

					// if found, look for nodes without devices in the all node
					// list of the parent device node
					ArrayList<Object> nodes = tmpDev.getAllNodeCopies();

					// The count is fixed before the loop and every pass reads index 0, so the loop
					// runs once per copy present at the start. It therefore relies on each
					// deleteTreeNode call removing that copy from this list; otherwise the same
					// node is handled again on every pass.
					int nodesSize = nodes.size();
					// remove all virtual nodes from the tree
					for (int x = 0; x < nodesSize; x++) {

						// first get parent node
						TreeNode parentNode = ((TreeNode) nodes.get(0)).getTopRootNode();

						((TreeNode) nodes.get(0)).deleteTreeNode();

						if (parentNode != null) {
							// check the parent node if it has other child
							// device nodes
							ArrayList<TreeNode> tmpList = new ArrayList<TreeNode>();
							// Fills tmpList with the device nodes found below the parent.
							parentNode.getChildDeviceNodesList(tmpList);
							// if the parent node has no device child nodes
							// which can be initialized, remove it to save space
							if (tmpList.size() == 0) {
								// A parent left without any device descendants is removed as well.
								parentNode.deleteTreeNode();
							}
							tmpList.clear();
						}
					}

				} else {
					// Only non-virtual devices are prepared for saving. Virtual ones instead have
					// their nodes removed.
					tmpDev.clearToSaveObject();
				}
			}
		}
	}

	// called before saving, to empty dynamic groups for saving space
	public void removeDynamicGroups() {
		// Only the alarm list node is removed; when there is none, nothing changes.
		TreeNode alarmListNode = getAlarmListNode();

		if (alarmListNode != null) {
			alarmListNode.deleteTreeNode();
		}
	}

	// method which add all device nodes to the given list parameter, which are
	// connected in the device tree
	public void getChildDeviceNodesList(ArrayList<TreeNode> childDeviceNodesList) {

		// go through all root node childs
		if (rootNodes != null) {
			// Root device nodes already in the list are not added again. Note that contains()
			// scans the whole list for each root.
			for (int i = 0; i < rootNodes.size(); i++) {
				// if we found a device, save it into the list
				if (rootNodes.get(i).isDevice && !childDeviceNodesList.contains(rootNodes.get(i))) {

					childDeviceNodesList.add(rootNodes.get(i));

				} else {
					// otherwise get its child device nodes
					rootNodes.get(i).getChildDeviceNodesList(childDeviceNodesList);
				}
			}
		}
	}

	// method which add all device nodes to the given list parameter, which are
	// present in the device tree
	// (differs from the getChildDeviceNodesList() method in that root device
	// nodes are added even if already contained in the list)
	public void getChildDeviceNodesList_Full(ArrayList<TreeNode> childDeviceNodesList) {

		// go through all root node childs
		if (rootNodes != null) {
			for (int i = 0; i < rootNodes.size(); i++) {
				// if we found a device, save it into the list
				if (rootNodes.get(i).isDevice) {

					// Root device nodes are added even if already present, so the list can hold
					// duplicates. Descendants are still collected through the duplicate-checking
					// call.
					childDeviceNodesList.add(rootNodes.get(i));

				} else {
					// otherwise get its child device nodes
					rootNodes.get(i).getChildDeviceNodesList(childDeviceNodesList);
				}

			}
		}
	}

	public int getVersionNumber() {
		return devListVersion;
	}

	public void setVersionNumber(int devListVersion) {
		this.devListVersion = devListVersion;
	}

	public long getId() {
		return deviceListId;
	}

	public void setId(long id) {
		this.deviceListId = id;
	}

	// this method assigns new random ids to all tree nodes so that they can be
	// used as hashmap keys etc.
	public void setUniqeIds() {
		// Every call replaces all ids, so ids stored before the call no longer match any node.
		if (rootNodes != null && rootNodes.size() > 0) {
			for (int i = 0; i < rootNodes.size(); i++) {
				rootNodes.get(i).setId(UUID.randomUUID().toString());
				// only do this if there are subchilds !
				if (rootNodes.get(i).getAllChildNodesCount() > 0) {
					setUniqeIdsSubtree(rootNodes.get(i));
				}
			}
		}
	}

	public void setUniqeIdsSubtree(TreeNode parentNode) {

		// Walks getAllChildNodes(), while getTreeNodesChildsIds walks getChildNodes(). Recursion
		// depth equals the tree depth.
		if (parentNode != null && parentNode.getAllChildNodesCount() > 0) {
			ArrayList<TreeNode> childNodes = parentNode.getAllChildNodes();
			if (childNodes != null && childNodes.size() > 0) {
				for (int i = 0; i < childNodes.size(); i++) {
					childNodes.get(i).setId(UUID.randomUUID().toString());
					setUniqeIdsSubtree(childNodes.get(i));
				}
			}
		}
	}

	/**
	 * Returns ids in pre-order, root first. root must not be null.
	 */
	public List<String> getTreeNodesChildsIds(TreeNode root) {

		List<String> idsList = new ArrayList<String>();

		idsList.add(root.getId());

		if (root.getChildNodes() != null && root.getChildNodes().size() > 0) {

			for (TreeNode tn : root.getChildNodes()) {
				idsList.addAll(getTreeNodesChildsIds(tn));
			}
		} else {
			return idsList;
		}
		return idsList;
	}

	/**
	 * The local list shadows the devicesList field. The root's device is added first, in
	 * pre-order, whatever getDeviceObject() returns.
	 */
	public List<DeviceObject> getTreeNodesChildsDevices(TreeNode root) {

		List<DeviceObject> devicesList = new ArrayList<DeviceObject>();

		devicesList.add(root.getDeviceObject());

		if (root.getChildNodes() != null && root.getChildNodes().size() > 0) {

			for (TreeNode tn : root.getChildNodes()) {
				devicesList.addAll(getTreeNodesChildsDevices(tn));
			}
		} else {
			return devicesList;
		}
		return devicesList;
	}


	// collects the views configured for the context user
		// (no tree node structure is returned)
		public ArrayList<TreeNode> getTreeNodesForContextUser() {

			// get the current user
			String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			// get the views for current user
			HashMap<String, ArrayList<String>> allViews = DevicesList.getDevicesListInstance()
					.getLogicTree().getUserViews();
			ArrayList<String> userViews = allViews.get(contextUser);

			// get all views created
			HashMap<String, AclView> views = DevicesList.getDevicesListInstance()
					.getLogicTree().getAclViews();
			
			//chain the views to the user
			List<AclView> aclViews = new ArrayList<AclView>();
			
			for(String s : userViews) {
				aclViews.add(views.get(s));
			}

			
			
			
			return null;
		}


	// ***************Additional classes for the tree structure, links
	// used in this tree**************

	// ***************MapLink data structure class
	// *********************************************
	public class MapLink implements Serializable {
		/**
		 * As an inner class, each MapLink holds its enclosing DevicesLogicTree, and that tree is
		 * serialized along with it.
		 */
		private static final long serialVersionUID = 1L;

		private int color, style, size;
		private ArrayList<MapLinkAnchor> anchorsList;
		private Object start, end;
		private String linkDescription = "", linkLength = "";
		private boolean isSingleMode = true;
		private String iWindowAtt = "", iiWindowAtt = "", iiiWindowAtt = "";
		private transient int displayColor = 0;

		public MapLink(Object start, Object end, ArrayList<MapLinkAnchor> anchorList, int color, int size, int style) {

			this.start = start;
			this.end = end;

			this.anchorsList = anchorList;

			this.color = color;
			this.style = style;
			this.size = size;
		}

		public int getColor() {

			// A display color of 0 means no override, so 0 itself can never be shown as an
			// override color.
			if (this.displayColor == 0) {
				return color;
			} else {
				return displayColor;
			}

		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public ArrayList<MapLinkAnchor> getAnchorsList() {
			return anchorsList;
		}

		public void setAnchorsList(ArrayList<MapLinkAnchor> anchorsList) {
			this.anchorsList = anchorsList;
		}

		public void deleteLinkAnchor(MapLinkAnchor mapLinkAnchorObject) {
			// Requires a non-null anchor list; only the first equal anchor is removed.
			if (this.anchorsList.contains(mapLinkAnchorObject)) {
				this.anchorsList.remove(mapLinkAnchorObject);
			}
		}

		// Adds the anchor at the specified position in the link
		// NOTE: the position values start from zero !
		public void addLinkAnchor(int index, MapLinkAnchor mapLinkAnchorObject) {

			// Any index at or beyond the end appends: with 3 anchors, index 5 stores the anchor at
			// position 3. A negative index throws from ArrayList.add.
			if (this.anchorsList.size() <= index) {
				this.anchorsList.add(mapLinkAnchorObject);
			} else {
				this.anchorsList.add(index, mapLinkAnchorObject);
			}
		}

		public Object getStart() {
			return start;
		}

		public void setStart(Object start) {
			this.start = start;
		}

		public Object getEnd() {
			return end;
		}

		public void setEnd(Object end) {
			this.end = end;
		}

		public String getLinkDescription() {
			return linkDescription;
		}

		public void setLinkDescription(String linkDescription) {
			this.linkDescription = linkDescription;
		}

		public String getLinkLength() {
			return linkLength;
		}

		public void setLinkLength(String linkLength) {
			this.linkLength = linkLength;
		}

		public boolean isSingleMode() {
			return isSingleMode;
		}

		public void setSingleMode(boolean isSingleMode) {
			this.isSingleMode = isSingleMode;
		}

		public String getIWindowAtt() {
			return iWindowAtt;
		}

		public void setIWindowAtt(String windowAtt) {
			this.iWindowAtt = windowAtt;
		}

		public String getIIWindowAtt() {
			return iiWindowAtt;
		}

		public void setIIWindowAtt(String iiWindowAtt) {
			this.iiWindowAtt = iiWindowAtt;
		}

		public String getIIIWindowAtt() {
			return iiiWindowAtt;
		}

		public void setIIIWindowAtt(String iiiWindowAtt) {
			this.iiiWindowAtt = iiiWindowAtt;
		}

		/**
		 * Each entry is a two-element list of [start map, end map], and each map holds one entry
		 * from a port array to a module image name. Integer[] keys hash by identity, so a new
		 * array with equal values never finds an entry; readers go through keySet() instead.
		 */
		private ArrayList<ArrayList<HashMap<Integer[], String>>> portConnections = null;

		private int startDeviceType = -1;
		private int endDeviceType = -1;

		public int getStartType() {
			return startDeviceType;
		}

		public void setStartType(int startType) {
			this.startDeviceType = startType;
		}

		public int getEndType() {
			return endDeviceType;
		}

		public void setEndType(int endType) {
			this.endDeviceType = endType;
		}

		public void clearPortConnections() {

			// Only non-empty lists are replaced; an empty list stays as it is, and a null one
			// stays null.
			if (this.portConnections != null && this.portConnections.size() > 0) {
				portConnections.clear();
				portConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}
			// clear also the chassis specific connections
			if (this.insideChassis1PortConnections != null && this.insideChassis1PortConnections.size() > 0) {
				insideChassis1PortConnections.clear();
				insideChassis1PortConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}
			if (this.insideChassis2PortConnections != null && this.insideChassis2PortConnections.size() > 0) {
				insideChassis2PortConnections.clear();
				insideChassis2PortConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}
		}

		public void addNewPortConnection(Integer[] startPort, String startModuleImage, Integer[] endPort,
				String endModuleImage) {

			if (this.portConnections == null) {
				this.portConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}

			// create a new portConnection hashmap
			HashMap<Integer[], String> startConnection = new HashMap<Integer[], String>();
			startConnection.put(startPort, startModuleImage);

			// create end connection
			HashMap<Integer[], String> endConnection = new HashMap<Integer[], String>();
			endConnection.put(endPort, endModuleImage);

			// create portConnectionType array
			ArrayList<HashMap<Integer[], String>> connection = new ArrayList<HashMap<Integer[], String>>();

			connection.add(startConnection);
			connection.add(endConnection);

			// now add the whole portConnection
			this.portConnections.add(connection);
		}

		public int getPortConnectionsNumber() {
			// -1 means no connection was ever added. After clearPortConnections the list is empty
			// but not null, so the result is 0.
			int connectionsNumber = -1;

			// check which connection type was set, or none was set
			if (this.portConnections != null) {
				connectionsNumber = portConnections.size();
			}

			return connectionsNumber;
		}

		/* get start port data for corresponding connectionNumber id */
		public HashMap<Integer[], String> getStartPortConnection(int connectionNumber) {

			if (this.portConnections != null && this.portConnections.size() > connectionNumber) {

				ArrayList<HashMap<Integer[], String>> connection = this.portConnections.get(connectionNumber);

				// Accepts both two- and four-element connections, although this class only ever
				// builds two-element ones. connectionNumber must not be negative; values at or
				// beyond the count return null.
				if (connection != null && (connection.size() == 2 || connection.size() == 4)) {
					return connection.get(0);
				} else {
					return null;
				}

			} else {
				return null;
			}
		}

		/* get end port data for corresponding connectionNumber id */
		public HashMap<Integer[], String> getEndPortConnection(int connectionNumber) {

			if (this.portConnections != null && this.portConnections.size() > connectionNumber) {

				ArrayList<HashMap<Integer[], String>> connection = this.portConnections.get(connectionNumber);

				if (connection != null && (connection.size() == 2 || connection.size() == 4)) {
					return connection.get(1);
				} else {
					return null;
				}

			} else {
				return null;
			}
		}

		/*
		 * check link connection status, if the set port connections in this
		 * link are valid, else return false
		 */
		public boolean checkPortConnectionStatus(DeviceObject deviceToCheck) {

			if (deviceToCheck != null) {

				// A device that equals neither start nor end is checked against the start ports.
				boolean startDevice = true;
				// check if the device is start or end device from the given
				// input
				if (deviceToCheck.equals(start)) {
					startDevice = true;
				} else if (deviceToCheck.equals(end)) {
					startDevice = false;
				}

				boolean linkStatus = true;

				// -1 (no connections ever recorded) and 0 both skip the loop, so the link counts
				// as valid.
				int connectionCount = this.getPortConnectionsNumber();

				// go through all connections, and check if they are valid
				for (int i = 0; i < connectionCount; i++) {

					HashMap<Integer[], String> connection = startDevice ? this.getStartPortConnection(i)
							: this.getEndPortConnection(i);

					if (connection.size() == 1) {
						Integer[] port = connection.keySet().iterator().next();

						// A port array is [module, port] or [module, port, node, unit], so {2, 5,
						// 1, 3} means module 2, port 5, node 1, unit 3. Arrays of any other
						// length, and null ports, are skipped and leave the result valid.
						if (port != null && (port.length == 2 || port.length == 4)) {
							int moduleNo = port[0];
							int portNo = port[1];
							// Two-element ports pass -1 for both node and unit.
							int nodeId = (port.length == 4) ? port[2] : -1;
							int unitId = (port.length == 4) ? port[3] : -1;

							boolean templinkStatus = deviceToCheck.checkDeviceLinkStatus(nodeId, unitId, moduleNo,
									portNo);

							// Returns on the first invalid port, so the remaining connections are
							// not checked.
							linkStatus = linkStatus & templinkStatus;

							if (linkStatus == false) {
								return linkStatus;
							}
						}
					}
				}

				return linkStatus;
			} else {
				return false;
			}
		}

		// ///////INSIDE CHASSIS CONNECTION
		// methods***********************************************
		private ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassis1PortConnections = null;
		private ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassis2PortConnections = null;

		public void addNewInsideChassisPortConnection(int chassisNo, Integer[] startPort, String startModuleImage,
				Integer[] endPort, String endModuleImage) {
			// Both chassis lists are created together, so after the first add neither is null.
			if (this.insideChassis1PortConnections == null) {
				this.insideChassis1PortConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}
			if (this.insideChassis2PortConnections == null) {
				this.insideChassis2PortConnections = new ArrayList<ArrayList<HashMap<Integer[], String>>>();
			}

			// create a new portConnection hashmap
			HashMap<Integer[], String> startConnection = new HashMap<Integer[], String>();
			startConnection.put(startPort, startModuleImage);

			// create end connection
			HashMap<Integer[], String> endConnection = new HashMap<Integer[], String>();
			endConnection.put(endPort, endModuleImage);

			// create portConnectionType array
			ArrayList<HashMap<Integer[], String>> connection = new ArrayList<HashMap<Integer[], String>>();

			connection.add(startConnection);
			connection.add(endConnection);

			// now add the whole portConnection to the corresponding chassis
			if (chassisNo == 1) {
				this.insideChassis1PortConnections.add(connection);
			} else {
				this.insideChassis2PortConnections.add(connection);
			}
		}

		public ArrayList<ArrayList<HashMap<Integer[], String>>> getInsideChassisPortConnections(int chassisNo) {

			if (chassisNo == 1) {
				return insideChassis1PortConnections;
			} else if (chassisNo == 2) {
				return insideChassis2PortConnections;
			}

			return null;
		}

		private transient boolean blink_indicator = false;

		public void setBlink(boolean blink) {
			if (blink) {
				// State changes only on a transition. A repeated setBlink(true) keeps any display
				// color set since then, while turning blinking off resets it to 0 even if
				// setDisplayColor changed it.
				if (!blink_indicator) {
					blink_indicator = true;
					// While blinking, getColor returns 3 instead of the stored color.
					displayColor = 3;
				}

			} else {
				if (blink_indicator) {
					blink_indicator = false;
					displayColor = 0;
				}
			}

		}

		public boolean getBlinkIndicator() {
			return blink_indicator;
		}

		public int getDisplayColor() {
			return displayColor;
		}

		// this attribute is transient and not serialized, default: 0
		public void setDisplayColor(int displayColor) {
			this.displayColor = displayColor;
		}

	}

	// ***************Class to describe an anchor point on the lines of the
	// hierarchic tree*************************
	public class MapLinkAnchor implements Serializable {
		private static final long serialVersionUID = 1L;

		private Point position;

		public MapLinkAnchor(Point position) {
			this.position = position;
		}

		public Point getPosition() {
			return position;
		}

		public void setPosition(Point position) {
			this.position = position;
		}

		/**
		 * Transient, so it is null after deserialization and must be set again.
		 */
		private transient Composite anchorComposite = null;

		// sets the graphical composite of this anchor
		public void setAnchorComposite(Composite anchorComposite) {
			this.anchorComposite = anchorComposite;
		}

		public Composite getAnchorComposite() {
			return anchorComposite;
		}

	}

	// ***************Class to describe an offPage connection of the hierarchic
	// tree*************************
	public class OffMapConnection implements Serializable {
		private static final long serialVersionUID = 1L;

		private Point position;

		public OffMapConnection(Point position) {
			this.position = position;
		}

		public Point getPosition() {
			return position;
		}

		public void setPosition(Point position) {
			this.position = position;
		}

		public ArrayList<MapLink> getConnectedLinks(TreeNode parentTreeNode) {

			ArrayList<MapLink> links = new ArrayList<MapLink>();

			// get all map links created in this tree
			Object[] keySet = ((parentTreeNode != null && parentTreeNode.mapLinks != null)
					? parentTreeNode.mapLinks.keySet().toArray() : null);

			// With no parent node or no map the result is an empty list, never null.
			if (keySet != null) {

				for (int i = 0; i < keySet.length; i++) {

					// Keys of mapLinks are expected to be Object[] pairs of [start, end]. Keys of
					// any other length are ignored.
					Object[] tmp = (Object[]) keySet[i];

					if (tmp.length == 2) {
						// check also if this Link (which is key in the mapLinks
						// hashmap)
						// uses this OffMapConnection as start or end
						if (tmp[0].equals(this) || tmp[1].equals(this)) {
							links.add(parentTreeNode.mapLinks.get(keySet[i]));
						}
					}
				}

				return links;
			}

			return links;
		}

		public void removeConnectedLinks(TreeNode parentTreeNode) {

			// get all map links created in this tree
			Object[] keySet = ((parentTreeNode != null && parentTreeNode.mapLinks != null)
					? parentTreeNode.mapLinks.keySet().toArray() : null);

			// Iterates over a key snapshot, so removing entries inside the loop does not disturb
			// the iteration.
			if (keySet != null) {

				for (int i = 0; i < keySet.length; i++) {

					Object[] tmp = (Object[]) keySet[i];

					if (tmp.length == 2) {
						// check also if this Link (which is key in the mapLinks
						// hashmap)
						// uses this OffMapConnection as start or end
						if (tmp[0].equals(this) || tmp[1].equals(this)) {
							parentTreeNode.mapLinks.remove(keySet[i]);
						}
					}
				}
			}
		}

		private String name = "OffMapConnection";
		private String description = "";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		private OffMapConnection remoteOffMapConnection = null;
		private TreeNode remoteOffMapTreeNode = null;

		public OffMapConnection getRemoteOffMapConnection() {
			return remoteOffMapConnection;
		}

		public void setRemoteOffMapConnection(OffMapConnection remoteOffMapConnection) {
			this.remoteOffMapConnection = remoteOffMapConnection;
		}

		public TreeNode getRemoteOffMapParentTreeNode() {
			return remoteOffMapTreeNode;
		}

		public void setRemoteOffMapParentTreeNode(TreeNode remoteOffMapTreeNode) {
			this.remoteOffMapTreeNode = remoteOffMapTreeNode;
		}

		// the linked devices via OffMapConnection
		private TreeNode linkedLocalDeviceTreeNode = null;
		private TreeNode linkedRemoteDeviceTreeNode = null;

		public TreeNode getLinkedLocalDeviceTreeNode() {
			return linkedLocalDeviceTreeNode;
		}

		public void setLinkedLocalDeviceTreeNode(TreeNode linkedLocalDeviceTreeNode) {
			this.linkedLocalDeviceTreeNode = linkedLocalDeviceTreeNode;
		}

		public TreeNode getLinkedRemoteDeviceTreeNode() {
			return linkedRemoteDeviceTreeNode;
		}

		public void setLinkedRemoteDeviceTreeNode(TreeNode linkedRemoteDeviceTreeNode) {
			this.linkedRemoteDeviceTreeNode = linkedRemoteDeviceTreeNode;
		}

		// ///////////OffMapConnection specific
		// methods///////////////////////

		// method to delete the whole connection, this method will remove the
		// remote OffMapConnection !
		public void deleteRemoteOffMapConnection() {
			// Order matters: the remote side drops its back references first, then its tree node
			// removes it. This side's fields are nulled last because the call at 803 still needs
			// remoteOffMapConnection.
			if (remoteOffMapConnection != null) {
				remoteOffMapConnection.clearRemoteOffMapConnection();
			}

			if (remoteOffMapTreeNode != null) {
				remoteOffMapTreeNode.deleteOffMapConnection(remoteOffMapConnection);
			}

			this.remoteOffMapConnection = null;
			this.remoteOffMapTreeNode = null;
		}

		// removes the connection status from the remote treeNode connection
		// NOTE this method should only be called from the
		// deleteRemoteOffMapConnection()method
		private void clearRemoteOffMapConnection() {

			// Clears only the remote side's own fields, including its position; the caller clears
			// its own fields itself.
			this.remoteOffMapConnection = null;
			this.remoteOffMapTreeNode = null;
			this.position = null;
		}

		private transient Composite offMapConnectionComposite = null;

		// sets the graphical composite of this OffMapConnection
		public void setOffMapConnectionComposite(Composite offMapConnectionComposite) {
			this.offMapConnectionComposite = offMapConnectionComposite;
		}

		public Composite getOffMapConnectionComposite() {
			return offMapConnectionComposite;
		}

	}

	// channels of this tree
	private ArrayList<Channel> channels = null;

}
