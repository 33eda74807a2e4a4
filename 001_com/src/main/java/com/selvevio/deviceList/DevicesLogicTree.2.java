package com.selvevio.deviceList;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class DevicesLogicTree implements Serializable, Cloneable {

	/**
	 * Devices are stored under their address, but getDeviceObject looks them up by node name. A
	 * device node is found only while its name equals that key.
	 */
	private ConcurrentHashMap<String, DeviceObject> devicesList = null;
	private boolean compareByIp = true;

	public class MapLinkAnchor implements Serializable {
		private static final long serialVersionUID = 1L;
		private Point position;
		public MapLinkAnchor(Point position) {
			super();
			this.position = position;
		}
		public Point getPosition() {
			return position;
		}
		public void setPosition(Point position) {
			this.position = position;
		}
		/**
		 * Not serialized, so after deserialization it is null until set again.
		 */
		private transient Composite anchorComposite = null;
		public void setAnchorComposite(Composite anchorComposite) {
			this.anchorComposite = anchorComposite;
		}
		public Composite getAnchorComposite() {
			return anchorComposite;
		}
	
	}

	public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable {

		private TreeNode parentTreeNode = null;
		private String treeNodeName = null;
		private ArrayList<TreeNode> childNodes = null;
		private boolean isDevice = false;
		private boolean isExpaned = false;
		private boolean compareNodeByIp = true;
		private int nodeFlags = 0;

		private boolean isStackUnitDevice = false;

		/**
		 * number of alarms present at the level of this node
		 */
		public transient int alarmCounter = 0;

		private boolean hideTopologyLabels = false;

		public void clearNode() {
			this.alarmCounter = 0;
			if (this.childNodes != null) {
				this.childNodes.clear();
				this.childNodes = null;
			}
		}

		public String getTreeNodeName() {
			// A missing name reads as "", so comparisons and path building get a string.
			if (treeNodeName != null && !treeNodeName.equals(null)) {
				return treeNodeName;
			} else {
				return "";
			}
		}

		public void setTreeNodeName(String treeNodeName) {
			this.treeNodeName = treeNodeName;
		}

		public void changeTreeNodeName(String treeNodeName) {
			// This only renames a device node whose current name is a key in devicesList.
			// Otherwise the name stays unchanged. The device is moved to the new key, and any
			// entry already there is replaced.
			if (!this.treeNodeName.equals(treeNodeName) && this.isDevice())
				if (devicesList.containsKey(this.treeNodeName)) {
					DeviceObject device = devicesList.get(this.treeNodeName);
					devicesList.remove(this.treeNodeName);
					devicesList.put(treeNodeName, device);
					this.treeNodeName = treeNodeName;
				}
		}

		public void setExpanded(boolean expanded) {
			this.isExpaned = expanded;

		}

		public boolean isExpanded() {
			return this.isExpaned;
		}

		public void setDevice(boolean isDevice) {
			this.isDevice = isDevice;

		}

		public boolean isDevice() {
			return this.isDevice;
		}

		/**
		 * Only the first registration of an address adds it to devicesList and rebuilds the
		 * service lists. Later calls only attach this node to the device. A null device is
		 * ignored. The alarm counter rises only when asked and the device status is 2.
		 */
		public void setDeviceObject(DeviceObject deviceObject, boolean increaseAlarmCounter) {
			if (deviceObject != null) {
				if (!devicesList.containsKey(deviceObject.getDeviceAddressx())) {
					deviceObject.addTreeNode(this);
					devicesList.put(deviceObject.getDeviceAddressx(), deviceObject);

					PairServiceDevice.fillDeviceObjectsServicesListFromServices(ServicesLogicHandler.getInstance()
							.getArrayServices());

				} else {
					deviceObject.addTreeNode(this);
				}

				if (increaseAlarmCounter) {
					if (deviceObject.getDeviceStatus() == 2) {
						this.increaseAlarmCounter();
						this.refreshNodeTreeItemLook(true);
					}
				}
			}
		}

		public DeviceObject getDeviceObject() {
			return devicesList.get(this.getTreeNodeName());
		}

		public TreeNode getTopRootNode() {
			TreeNode topRoot = this;
			while (topRoot.getParentTreeNode() != null) {
				topRoot = topRoot.parentTreeNode;
			}
			return topRoot;
		}

		/**
		 * Returns true when newParentNode is this node or lies below it. Attaching this node there
		 * would make the tree a loop.
		 */
		public boolean isRootNode(TreeNode newParentNode) {
			boolean test = false;
			TreeNode levelRoot = newParentNode;
			while (levelRoot != null) {
				if (levelRoot == this) {
					test = true;
					break;
				}
				levelRoot = levelRoot.getParentTreeNode();
			}
			return test;
		}

		/**
		 * This appends device nodes found at any depth into the caller's list, skipping ones
		 * already present. Group nodes are descended into, not added.
		 */
		public void getChildDeviceNodesList(ArrayList<TreeNode> childDeviceNodesList) {
			if (this.getChildNodesCount() > 0) {
				for (int i = 0; i < this.getChildNodesCount(); i++) {
					// The test is on this node, not the child. In nmpClientMode a group node that
					// is not a device and not visible contributes none of its children.
					if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false || this.isDevice
							|| this.isVisibleOnTree()) {
						if (getChildNodes().get(i).isDevice) {
							if (!childDeviceNodesList.contains(getChildNodes().get(i))) {
								childDeviceNodesList.add(getChildNodes().get(i));
							}
						} else {
							getChildNodes().get(i).getChildDeviceNodesList(childDeviceNodesList);
						}
					}
				}
			}
		}

		/**
		 * Each node keeps byIp because compareTo reads the flag from the parent of the nodes being
		 * compared.
		 */
		public void sortTreeNodes(boolean byIp) {
			this.compareNodeByIp = byIp;
			if (this.getChildNodesCount() > 0) {
				Collections.sort(this.childNodes);

				for (int i = 0; i < this.getChildNodesCount(); i++) {
					if (this != null && this.getChildNodes() != null)
						this.getChildNodes().get(i).sortTreeNodes(byIp);
				}
			}
		}

		/**
		 * bitNo should be 0 to 30. For example, bitNo 4 gives mask 16.
		 */
		public boolean getFlag(int bitNo) {
			return ((int) Math.pow(2, bitNo) & nodeFlags) != 0;
		}

		public void setFlag(int bitNo, boolean value) {
			nodeFlags = value ? nodeFlags | (int) Math.pow(2, bitNo) : nodeFlags & ~(int) Math.pow(2, bitNo);
		}

		/**
		 * Builds the path from the root down, for example "Root -> Group -> Switch".
		 */
		public String getTreeNodePath() {
			TreeNode parentNode = this.getParentTreeNode();
			String path = this.getTreeNodeName();
			while (parentNode != null) {
				path = parentNode.getTreeNodeName() + " -> " + path;
				parentNode = parentNode.getParentTreeNode();
			}
			return path;
		}

		/**
		 * Group nodes sort before device nodes, and groups are ordered by name. Devices without a
		 * DeviceObject come before those with one. Devices are ordered by the ipToLong values as
		 * numbers, or by device name. The choice comes from the parent's compareNodeByIp, or from
		 * the tree-wide compareByIp at the root. A null argument gives -1.
		 */
		@Override
		public int compareTo(TreeNode o) {
			if (o != null)
				if (o instanceof TreeNode) {
					if (!this.isDevice() && !o.isDevice()) {
						return this.getTreeNodeName().compareTo(o.getTreeNodeName());
					}
					if (this.isDevice() && !o.isDevice()) {
						return 1;
					}
					if (!this.isDevice() && o.isDevice()) {
						return -1;
					}
					if (this.isDevice() && o.isDevice()) {
						if (this.getDeviceObject() != null && o.getDeviceObject() == null)
							return 1;
						else if (this.getDeviceObject() == null && o.getDeviceObject() != null)
							return -1;
						boolean byIp = true;
						if (this.getParentTreeNode() != null) {
							byIp = this.getParentTreeNode().compareNodeByIp;
						} else {
							byIp = compareByIp;
						}
						if (byIp) {
							long aa = ApplicationLogic.getApplicationLogicInstance()
									.ipToLong(this.getDeviceObject().getDeviceAddressx());
							long bb = ApplicationLogic.getApplicationLogicInstance()
									.ipToLong(o.getDeviceObject().getDeviceAddressx());
							if (aa > bb) {
								return 1;
							} else if (aa < bb) {
								return -1;
							} else
								return 0;
						} else {
							return this.getDeviceObject().getDeviceName().compareTo(o.getDeviceObject().getDeviceName());
						}
					}
				} else
					return -1;
			return -1;
		}

		private boolean treeGroupNodeHasMap = false;
		private String mapBackgroundFileName = null;
		private Point mapElementLocation = null;
		private int imageColorStyle = -1;
		private int imageVisible = 8;
		private Double[][] mapSettings = null;
		private int[] lastImageSize = null;
		private boolean openUnallocatedElementsWindowIfAny = true;

		/**
		 * Keys are two-element arrays { start, end }. Arrays hash and compare by identity, so a
		 * freshly built array never finds an entry; every lookup below therefore scans the key set
		 * and compares the elements.
		 */
		private HashMap<Object[], MapLink> mapLinks;
		private ArrayList<OffMapConnection> offMapConnections;

		
		/**
		 * A device node has no map of its own and forwards to its parent, which must exist. The
		 * link map is allocated once. Only that first allocation resets the unallocated-elements
		 * flag.
		 */
		public void setTreeNodeHasMap(boolean nodeHasMap) {
			if (this.isDevice) {
				this.getParentTreeNode().setTreeNodeHasMap(nodeHasMap);
			} else {
				this.treeGroupNodeHasMap = nodeHasMap;
				if (mapLinks == null) {
					// if this group has map, allocate HashMap for linking
					// elements
					mapLinks = new HashMap<Object[], MapLink>();
					this.openUnallocatedElementsWindowIfAny = true;
				}
			}

		}

		public boolean isTreeNodeHasMap() {
			if (this.isDevice) {
				return this.getParentTreeNode().isTreeNodeHasMap();
			} else {
				return this.treeGroupNodeHasMap;
			}

		}

		public void setMapElementLocation(Point mapElementLocation) {
			this.mapElementLocation = mapElementLocation;

		}

		public Point getMapElementLocation() {
			return this.mapElementLocation;
		}

		public void setMapSettings(Double[][] mapSettings) {
			this.mapSettings = mapSettings;

		}

		public Double[][] getMapSettings() {
			return this.mapSettings;
		}

		public void setLastImageSize(int x, int y) {
			if (this.lastImageSize == null) {
				this.lastImageSize = new int[2];
			}
			this.lastImageSize[0] = x;
			this.lastImageSize[1] = y;

		}

		public void setLastImageSize(int[] lastImageSize) {
			this.lastImageSize = lastImageSize;
		}

		public int[] getLastImageSize() {
			return this.lastImageSize;
		}

		public void deleteLastImageSize() {
			this.lastImageSize = null;
		}

		public void setBlackAndWhiteImage(int blackAndWhite) {
			this.imageColorStyle = blackAndWhite;

		}

		public int getBlackAndWhiteImage() {
			return this.imageColorStyle;
		}

		public void setVisibleImage(int visible) {
			this.imageVisible = visible;

		}

		public int getVisibleImage() {
			return this.imageVisible;
		}

		public boolean isHideTolologyLabels() {
			return hideTopologyLabels;
		}

		public void setHideTopologyLabels(boolean hideTopologyLabels) {
			this.hideTopologyLabels = hideTopologyLabels;
		}

		public void setMapBackgroundFieName(String bgMapFileName) {
			this.mapBackgroundFileName = bgMapFileName;
		}

		public String getMapBackgroundFieName() {
			return this.mapBackgroundFileName;
		}

		public boolean isOpenUnallocatedElementsWindow() {
			return openUnallocatedElementsWindowIfAny;
		}

		public void setOpenUnallocatedElementsWindow(boolean openUnallocatedElementsWindowIfAny) {
			this.openUnallocatedElementsWindowIfAny = openUnallocatedElementsWindowIfAny;
		}

		public HashMap<Object[], MapLink> getMapLinks() {
			return mapLinks;
		}

		public void setMapLinks(HashMap<Object[], MapLink> mapLinks) {
			this.mapLinks = mapLinks;
		}

		/**
		 * The link is matched in either direction, so (a, b) also finds a link stored as (b, a).
		 * Returns null if none exists.
		 */
		public MapLink checkLinkPresence(Object start, Object end) {
			MapLink map_link = null;
			if (this.mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (int i = 0; i < keySet.length; i++) {
					if ((((Object[]) keySet[i])[0].equals(start) && ((Object[]) keySet[i])[1].equals(end))
							|| (((Object[]) keySet[i])[0].equals(end) && ((Object[]) keySet[i])[1].equals(start))) {
						map_link = mapLinks.get(keySet[i]);
						break;
					}
				}
			}
			return map_link;
		}

		public boolean isOffMapAlreadyLinked(OffMapConnection mapItem){
			boolean isLinked = false;
			if (this.mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (int i = 0; i < keySet.length; i++) {
					if (((Object[]) keySet[i])[0].equals(mapItem)
							|| ((Object[]) keySet[i])[1].equals(mapItem)) {
						isLinked = true;
						break;
					}
				}
			}
			return isLinked;
		}
		
		
		
		/**
		 * Returns the other end of the first link touching mapItem. Returns null if that end is
		 * not a TreeNode or no link exists.
		 */
		public TreeNode getOffMapLinkedDevice(OffMapConnection mapItem){
			TreeNode linkedDevice = null;
			if (this.mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (int i = 0; i < keySet.length; i++) {
					if (((Object[]) keySet[i])[0].equals(mapItem)){
						if(((Object[]) keySet[i])[1]!=null&& ((Object[]) keySet[i])[1] instanceof DevicesLogicTree.TreeNode ){
							linkedDevice = (DevicesLogicTree.TreeNode) ((Object[]) keySet[i])[1];
						}
						break;
					}else if(((Object[]) keySet[i])[1].equals(mapItem)){
						if(((Object[]) keySet[i])[0]!=null&& ((Object[]) keySet[i])[0] instanceof DevicesLogicTree.TreeNode ){
							linkedDevice = (DevicesLogicTree.TreeNode) ((Object[]) keySet[i])[0];
						}
						break;
					}
				}
			}
			return linkedDevice;
		}
		
		/**
		 * Returns true when mapItem is the start of its link, and also when no link references it.
		 */
		public boolean isRemoteOffMapLinkStart(OffMapConnection mapItem){
			boolean startElement = true;
			if (this.mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (int i = 0; i < keySet.length; i++) {
					if (((Object[]) keySet[i])[0].equals(mapItem)){
						startElement = true;
						break;
					}else if(((Object[]) keySet[i])[1].equals(mapItem)){
						startElement = false;
						break;
					}
				}
			}
			return startElement;
		}
		
		/**
		 * Each call stores a new array key, so adding the same pair twice keeps two links. Use
		 * checkLinkPresence first to avoid that. When one end is an OffMapConnection and the other
		 * a TreeNode, the connection records the TreeNode as its local device.
		 */
		public MapLink addMapLink(Object start, Object end, ArrayList<MapLinkAnchor> anchorList, int color, int size,
				int style) {
			if (mapLinks == null) {
				mapLinks = new HashMap<Object[], DevicesLogicTree.MapLink>();
			}
			
			if (start instanceof OffMapConnection && end instanceof TreeNode) {
				((OffMapConnection) start).setLinkedLocalDeviceTreeNode((TreeNode) end);
			} else if (end instanceof OffMapConnection && start instanceof TreeNode) {
				((OffMapConnection) end).setLinkedLocalDeviceTreeNode((TreeNode) start);
			}
			
			MapLink link = new MapLink(start, end, anchorList, color, size, style);
			mapLinks.put(new Object[] { start, end }, link);
			
			
			if(end != null && end instanceof TreeNode){
				((TreeNode)end).updateMapCompositeColor(true);
			}
			return link;
		}

		/**
		 * Links are matched by equals, and only the first match is changed.
		 */
		public void addMapLinkAnchor(MapLink mapLinkObject, MapLinkAnchor mapLinkAnchorObject, int index) {
			if (mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (Object key : keySet) {
					if (mapLinks.get(key).equals(mapLinkObject)) {
						mapLinks.get(key).addLinkAnchor(index, mapLinkAnchorObject);
						break;
					}
				}
			}
		}

		public void deleteMapLink(MapLink mapLinkObject) {
			if (mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (Object key : keySet) {
					if (mapLinks.get(key).equals(mapLinkObject)) {
						mapLinks.remove(key);
						break;
					}
				}
			}
		}

		public void deleteMapLinkAnchor(MapLink mapLinkObject, MapLinkAnchor mapLinkAnchorObject) {
			if (mapLinks != null) {
				Object[] keySet = mapLinks.keySet().toArray();
				for (Object key : keySet) {
					if (mapLinks.get(key).equals(mapLinkObject)) {
						mapLinks.get(key).deleteLinkAnchor(mapLinkAnchorObject);
						break;
					}
				}
			}
		}

		/**
		 * A device's links live in the mapLinks of its parent group, not in its own.
		 */
		public ArrayList<MapLink> getConnectedLinks() {
			ArrayList<MapLink> links = new ArrayList<>();
			Object[] keySet = null;
			TreeNode parentTreeNode = null;
			// links of a unit inside a hidden stack live on the map of the stack's parent
			if (this.isStackUnitDevice && this.getStackUnitParentDeviceTreeNode() != null
					&& this.getStackUnitParentDeviceTreeNode().getFlag(4)) {
				parentTreeNode = this.getStackUnitParentDeviceTreeNode().getParentTreeNode();
				keySet = parentTreeNode != null && parentTreeNode.mapLinks != null ? parentTreeNode.mapLinks.keySet()
						.toArray() : null;
			} else {
				parentTreeNode = this.getParentTreeNode();
				keySet = parentTreeNode != null && parentTreeNode.mapLinks != null ? parentTreeNode.mapLinks.keySet()
						.toArray() : null;
			}

			if (keySet != null && parentTreeNode != null) {
				for (int i = 0; i < keySet.length; i++) {
					Object[] tmp = ((Object[]) keySet[i]);
					// Only two-element keys are treated as links.
					if (tmp.length == 2) {
						if ((tmp[0].equals(this) || tmp[1].equals(this))) {
							links.add(parentTreeNode.mapLinks.get(keySet[i]));
						}
					}
				}
			}
			return links;
		}
		
		
		public void removeConnectedLinks() {
			
			TreeNode parentMapTreeNode = this.getParentTreeNode();
			
			if (this.isStackUnitDevice && this.getStackUnitParentDeviceTreeNode() != null
					&& this.getStackUnitParentDeviceTreeNode().getFlag(4)
					&& this.getStackUnitParentDeviceTreeNode().getParentTreeNode() != null) {
				parentMapTreeNode = this.getStackUnitParentDeviceTreeNode().getParentTreeNode(); 
			}
			Object[] keySet = parentMapTreeNode != null && parentMapTreeNode.mapLinks != null ? parentMapTreeNode.mapLinks.keySet()
					.toArray() : null;

			if (keySet != null) {
				// keySet is a snapshot array, so removing entries inside the loop is allowed.
				// Every link that has this node at either end is removed.
				for (int i = 0; i < keySet.length; i++) {
					Object[] tmp = ((Object[]) keySet[i]);
					if (tmp.length == 2) {
						if ((tmp[0].equals(this) || tmp[1].equals(this))) {
							parentMapTreeNode.mapLinks.remove(keySet[i]);
						}
					}
				}
			}
			
		}
		
		/**
		 * The connection starts with no linked device and is kept in this group's list.
		 */
		public OffMapConnection addOffMapConnection(){
			OffMapConnection offMap = new OffMapConnection(null);
			if(offMapConnections == null){
				offMapConnections = new ArrayList<OffMapConnection>();
			}
			offMapConnections.add(offMap);
			
			return offMap;
		}
		
		
		public void deleteOffMapConnection(OffMapConnection offMapConnection){
			if(offMapConnections != null && offMapConnections.contains(offMapConnection)){
				if (mapLinks != null) {
					Iterator<Object[]> tmp = mapLinks.keySet().iterator();
					if (tmp != null) {
						while (tmp.hasNext()) {
							Object[] key = tmp.next();
							if (key != null && key.length == 2) {
								if ((key[0] != null && key[0].equals(offMapConnection))
										|| (key[1] != null && key[1].equals(offMapConnection))) {
									// Breaking right after the removal means the iterator is never
									// advanced past a change to the map. Only the first link
									// touching the connection is removed.
									mapLinks.remove(key);
									break;
								}
							}
						}
					}
				}
			
			offMapConnections.remove(offMapConnection);
			offMapConnection = null;
			}
		}
		

	}

}
