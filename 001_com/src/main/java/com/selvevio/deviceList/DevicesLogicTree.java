/*
 * Keeps an in-memory tree of group and device nodes for a map view, backed by a concurrent map
 * from key to DeviceObject that each device node reads by its own name, so a node finds its device
 * only while its name equals a map key. TreeNode methods create, copy, move and delete nodes, and
 * at the same time keep each device's list of node copies, its alarm flag and the GUI items in
 * step. Each group node owns the links drawn between its children, keyed by {start, end} arrays,
 * plus off-map connections paired with connections on other groups. Blink and colour state for
 * nodes and links is recomputed from device status and per-port link status. Named ACL views,
 * assigned to users, are applied level by level to set each node's visibility and access mode, and
 * the client-mode accessors then leave out invisible nodes. Channels hold device port connections
 * that register with their DeviceObject while that device is in the map.
 */
package com.selvevio.deviceList;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceDataStorage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import com.selvevio.device.switch_MS653410MX.tools.MS653410MXHelper;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import org.eclipse.swt.widgets.Label;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesServletController;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesSocket;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceSummary;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.lmmpProcessor.Lmmp;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONObject;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import java.util.List;
import org.springframework.security.core.context.SecurityContextHolder;
import com.selvevio.interfaces.AccumulatedDbLogSource;

/**
 * Tree of device and group nodes: the node structure, child handling, copying,
 * moving and deletion of nodes.
 *
 * Holds the logical tree of devices on the map. Its nodes carry the blink state that drives link
 * highlighting.
 *
 * The tree keeps group and device nodes under an ordered list of roots, plus a map of devices.
 * Because TreeNode is an inner class, serializing a node also serializes this enclosing tree.
 *
 * Tree of root nodes over a device map keyed by device address. Group roots are found by flag: 1
 * is "Alarm List", 2 is "Rings", 3 is "RMA List". Most methods return null and change nothing
 * while the device map is null.
 */
public class DevicesLogicTree implements Serializable, Cloneable 
{
	/**
	 * Fixed version id checked when a saved tree is deserialized; changing it makes previously
	 * saved trees unreadable through standard Java serialization.
	 */
	private static final long serialVersionUID = 123456789L;
	
	// main root node list of the logic tree
	private ArrayList<TreeNode> rootNodes;
	private ArrayList<String> rootNodesNames;
	
	/**
	 * tree node of the devices tree
	 *
	 * This is an inner class, so serializing a node also serializes its enclosing
	 * DevicesLogicTree.
	 */
	public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable 
	{
		/**
		 * File name of the group's map background image, resolved under the MapsBg folder of the
		 * application data path; deleteTreeNode deletes that file when the group node is deleted,
		 * while deleteTopologyElements only forgets the name.
		 */
		private String mapBackgroundFileName = null;
		/**
		 * Links drawn on this group's map, keyed by a two-element array {start, end} whose ends
		 * are TreeNodes or OffMapConnections. Arrays hash and compare by identity, so a freshly
		 * built key never finds an entry; every lookup here scans the key set and compares the
		 * elements instead. Allocated in the constructor for every node and re-created on demand
		 * by addMapLink and setTreeNodeHasMap.
		 */
		private HashMap<Object[], MapLink> mapLinks;
		
		/* Stack Node Handling specific variable */
		// if isStackNodeDevice is true, the TreeNode is a node of a
		// stacked device and may contain stack unit sub elements
		private boolean isStackNodeDevice = false;		
		
		/** StackUnit Device specific variables */

		// node id of the stack node on witch the stack unit is
		// located
		private int nodeId = -1;
		
		/** StackUnit Device specific variables */
		private boolean isStackUnitDevice = false;
		
		/** Rack unit ID of this node when it is a unit of a stack node device */
		private int rackUnitId = -1;
		
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Null for root nodes, which live in the outer rootNodes list instead of a parent's
		 * childNodes; getNodeLevel, getTopRootNode and the link lookups walk this reference
		 * upward. addChildNode(TreeNode) does not set it, so callers construct or re-parent the
		 * node first.
		 */
		private TreeNode parentTreeNode = null;
		/** name of the tree node */
		private String treeNodeName = null;
		/**
		 * the childNodes field of the tree node
		 */
		private ArrayList<TreeNode> childNodes = null;
		@SuppressWarnings("unused")
		private ArrayList<String> childNodesNames = null;
		/** is the tree node object a device or only a tree node label */
		private boolean isDevice = false;
		@SuppressWarnings("unused")
		private boolean isExpaned = false;
		/**
		 * Written by sortTreeNodes on this node and read by compareTo of its children, so the
		 * ordering rule for device siblings (ipToLong value or device name) is stored on their
		 * parent; root-level devices use the outer compareByIp instead.
		 */
		@SuppressWarnings("unused")
		private boolean compareNodeByIp = true;
		
		/* nodeFlags: a list of bit represent some properties
		 * 0 bit: this node is the project root node
		*/
		private int nodeFlags = 0;
		
		/**
		 * Creates a detached node: it is not added to any child list or root list, and its id
		 * stays null until setId is called. The map-link table is allocated for every node, device
		 * nodes included.
		 */
		public TreeNode(TreeNode parentTreeNode, String treeNodeName, boolean isDevice)
		{
			this.parentTreeNode = parentTreeNode;
			this.treeNodeName = treeNodeName;
			this.isExpaned = false;
			this.setDevice(isDevice);
			mapLinks = new HashMap<Object[], MapLink>();
		}
		
		/**
		 * Shallow copy from Object.clone: the clone shares childNodes, mapLinks, offMapConnections
		 * and the parent reference with this node, so changing the lists through either node
		 * changes both. copyNodeToNewParentNode is the deep copy used by the tree.
		 */
		public Object clone() throws CloneNotSupportedException 
		{
		
			return super.clone();
			
		}
		
		/**
		 * Counts parent hops up to the root by starting at -1 and adding one per visited node.
		 * Example: a root returns 0, a group under it 1, a device in that group 2.
		 * applyAclListRules uses this value to order views from the top of the tree down.
		 */
		public int getNodeLevel() 
		{
			int level = -1;
			TreeNode currentParent = this;
			do {
				level++;
				currentParent = currentParent.parentTreeNode;
			} while(currentParent != null);
			return level;
		}
		
		/**
		 * Depth-first search starting with tn itself, returning the first node whose id equals
		 * nodeId, or null. Children come from getChildNodes, so in client mode hidden subtrees are
		 * not searched. Every visited node needs a non-null id, since getId().equals is called on
		 * each.
		 */
		public TreeNode getTreeNodeById(TreeNode tn, String nodeId) 
		{
			
			if (tn.getId().equals(nodeId)) {
				return tn;
			}
			if (tn.getChildNodes() == null || tn.getChildNodes().size() <= 0) {
				return null;
			}
			Iterator<TreeNode> it = tn.getChildNodes().iterator();
			while (it.hasNext()) {
				TreeNode nextNode = it.next();
				if (nextNode.getId().equals(nodeId)) {
					return nextNode;
				}
				TreeNode foundNode = getTreeNodeById(nextNode, nodeId);
				if (foundNode != null) {
					return foundNode;
				}
			}
			return null;
		}

		
		
		/**
		 * Compares the names of all direct children, devices and hidden nodes included, against
		 * the given name; deeper descendants are not examined. Returns false when the node has no
		 * children.
		 */
		public boolean isGroupChildNodeExist(String grpChildNodeName) 
		{
						 
			if (childNodes == null || childNodes.size() <= 0) 
			{
				return false;
			}
			for (int i = 0; i < childNodes.size(); i++) 
			{
				if (childNodes.get(i).getTreeNodeName().equals(grpChildNodeName)) 
				{
					return true;
				}
			}
			return false;
			
		}
		
		/**
		 * Creates a child with a fresh random UUID. Returns null for a null name and for a plain
		 * device node; a device node may hold children only when it is a stacked device (flag 4),
		 * a stack node or a stack unit.
		 */
		public TreeNode addChildNode(String childNodeName, boolean isDevice) 
		{
			
			if (childNodeName == null) {
				return null;
			}
			if (this.childNodes == null) {
				this.childNodes = new ArrayList<TreeNode>();
			}
			if (this.isDevice && !this.getFlag(4) &&
				!this.isStackNodeDevice() &&
				!this.isStackUnitDevice()) 
				{
				return null;
			}
			
			TreeNode childNode = null;
			
			childNode = new TreeNode(this, childNodeName, isDevice);
			childNode.setId(UUID.randomUUID().toString());

			// Device children go to index 0, so the most recently added device is listed first
			// until the list is sorted; group children keep insertion order and take over ACL
			// settings from this node.
			if (isDevice) {
				childNodes.add(0, childNode);
			} else {
				childNodes.add(childNode);
				childNode.inheritAclFromParent(this);
			}
			return childNode;
		}

		
		/**
		 * Same rules as the two-argument overload, but uses the caller's id instead of a random
		 * UUID; setId accepts it because the new node has no id yet. A null or empty id is stored
		 * as given and a later setId may replace it.
		 */
		public TreeNode addChildNode(String childNodeName, boolean isDevice,
				String treeNodeId) 
				{
			if (childNodeName == null) 
			{
				return null;
			}
			if (this.childNodes == null) 
			{
				this.childNodes = new ArrayList<TreeNode>();
			}
			if (this.isDevice && !this.getFlag(4) && !this.isStackNodeDevice()
					&& !this.isStackUnitDevice()) 
			{
				return null;
			}
			
			TreeNode childNode = null;
			
			childNode = new TreeNode(this, childNodeName, isDevice);
			childNode.setId(treeNodeId);
			if (isDevice) {
				childNodes.add(0, childNode);
				
			} else {
				childNodes.add(childNode);
				childNode.inheritAclFromParent(this);
			}
			return childNode;
		}
		
		
		/**
		 * Variant used while building group chains: for a group name already present among the
		 * children it returns that child instead of adding a duplicate, which lets
		 * addGrpChildNodeChain be called repeatedly for the same path. Unlike addChildNode it
		 * refuses any device parent, stacked ones included, and assigns no id, so nodes created
		 * here get ids only from setUniqeIds.
		 */
		public TreeNode addChildNodeInit(String childNodeName, boolean isDevice) 
		{
			
			if (childNodeName == null) {
				return null;
			}
			if (this.childNodes == null) {
				this.childNodes = new ArrayList<TreeNode>();
			}
			// The loop repeats the name search of isGroupChildNodeExist to fetch the match; the
			// child found may be a device node with that name, since neither search filters on
			// isDevice.
			if (!isDevice && this.isGroupChildNodeExist(childNodeName)) 
			{
				for (int i=0;i<childNodes.size();i++) {
					if (childNodes.get(i).getTreeNodeName().equals(childNodeName)) {
						return childNodes.get(i);
					}
				}
				return null;
			}
			else 
				if (this.isDevice) 
					return null;
			
			TreeNode childNode = null;
			
			childNode = new TreeNode(this, childNodeName, isDevice);

			if (isDevice) {
				childNodes.add(0, childNode);
			} else {
				childNodes.add(childNode);
				childNode.inheritAclFromParent(this);
			}	
						
			return childNode;
		}
		
		
		/**
		 * Attaches an already built node without setting its parentTreeNode, so callers construct
		 * it with this node as parent or call setParentTreeNode first. Null nodes and plain device
		 * parents are ignored silently. A device child is counted into the alarm flag when its
		 * device is in an alarm state and then repainted; a group child is appended and inherits
		 * ACL settings.
		 */
		public void addChildNode(TreeNode childNode) 
		{
			
			if (childNode == null) {
				return;
			}
			if (this.childNodes == null) {
				this.childNodes = new ArrayList<TreeNode>();
			}
			if (this.isDevice && !this.getFlag(4) && !this.isStackNodeDevice()
					&& !this.isStackUnitDevice()) {
				return;
			}
			if (childNode.isDevice()) 
			{
				childNodes.add(0, childNode);
				if (childNode.getDeviceObject() != null) 
				{
					// && binds tighter than ||, so this reads: status UNAVAILABLE, or (CHECKING or
					// DOWNLOADING) while previousAlarmStatus is set. deleteTreeNode and
					// removeChildNode use the same test, so an alarm counted here is uncounted
					// when the node goes.
					if (childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE
							|| (childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_CHECKING || 
							childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) 
							&& childNode.getDeviceObject().previousAlarmStatus) 
					{
						childNode.increaseAlarmCounter();
					}
				}
				// refreshNodeTreeItemLook(true) repaints the node and then every ancestor, and for
				// device nodes also pushes a summary to connected websocket clients.
				childNode.refreshNodeTreeItemLook(true);
			} 
			else 
			{
				childNodes.add(childNode);
				childNode.inheritAclFromParent(this);
			}
		}
		
		
		
		/**
		 * Walks or creates the dotted group path below this node. Element 0 is skipped because it
		 * names this node itself. Example: on root Site, the chain "Site.Floor1.Rack2" returns
		 * Rack2 under Floor1 under Site, reusing any group already there; a chain without a dot
		 * returns this node.
		 */
		public TreeNode addGrpChildNodeChain(String childNodeChain) 
		{			
			
			if (childNodeChain == null) 
			{
				return null;
			}
			
			String[] chain = childNodeChain.split("\\.");
			if (chain == null) 
			{
				return null;
			}
			TreeNode currentNode = this;
			for (int i = 1; i < chain.length; i++) 
			{
				currentNode = currentNode.addChildNodeInit(chain[i], false);			
			}
					
			return currentNode;
		}
	
	
				
		
		/**
		 * Removes this node and everything under it. Map links and stack-unit map data go first,
		 * while the parent is still set, because those lookups use the parent's link table. A
		 * device node is unregistered from its DeviceObject; a group drops its ACL view and
		 * background image and deletes its descendants before the node detaches itself from its
		 * parent or the root list.
		 */
		public void deleteTreeNode() 
		{
			this.removeConnectedLinks();
			this.clearStackTreeNodeMapInfo();
			TreeNode parentNode = this.getParentTreeNode();
			if (this.isDevice) 
			{
				if (getDeviceObject() != null) 					
					{
						if (this.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE
								|| (this.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_CHECKING || this.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) 
								&& this.getDeviceObject().previousAlarmStatus) 
						{
							
							this.decreaseAlarmCounter();
						}
													
						// The copy is unregistered from the device before the remaining copies are
						// counted, so the count below excludes this node.
						getDeviceObject().removeTreeNode(this);
						
						// When no copies remain the device is removed from storage and from
						// devicesList; removeDeviceFromList also runs the per-type cleanup such as
						// unregistering a processor or logging out.
						if (this.getDeviceObject().getAllNodeCopies() == null || this.getDeviceObject().getAllNodeCopies().size() == 0) {
							DeviceDataStorage.getDeviceDataContainer().deleteDeviceDataStorageEntry(
									this.getDeviceObject().getDeviceAddress());
							removeDeviceFromList(this.getDeviceObject());
						}
				}
			} else {
			
				// Only the first view bound to this group is removed; see deleteAclView(TreeNode).
				DevicesLogicTree.this.deleteAclView(this);
				
				if (this.mapBackgroundFileName != null) 
				{
					File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + this.mapBackgroundFileName);
					if (f.exists()) {
						f.delete();
					}
				}
				
				// Device descendants at any depth are deleted first, so each device is
				// unregistered and, when it was its last copy, removed from devicesList before the
				// group structure is torn down.
				ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
				this.getChildDeviceNodesList(childDeviceNodesList);
				for (int i = 0; i < childDeviceNodesList.size(); i++ )
				{
					childDeviceNodesList.get(i).deleteTreeNode();
				}
				
				ArrayList<TreeNode> childrens = this.getChildNodes();
				if (childrens != null) {
					
					// Outside client mode getChildNodes returns the live list and deleting a child
					// removes it from that list, so index 0 is always the next undeleted child
					// while the count fixed before the loop bounds the passes. Example: [A, B]
					// gives two passes, deleting A and then B.
					int _size = childrens.size();
					
					for (int initi= 0; initi < _size; initi++) {
						TreeNode deletedNode = childrens.get(0); 
						deletedNode.deleteTreeNode();
					}				
				
				}
			} 
			
			// The node is detached by removing every occurrence from the parent's list; indexOf
			// matches by identity because TreeNode does not override equals. The parent is then
			// repainted so its counters reflect the removal.
			if (parentNode != null) 
			{
				int index = parentNode.childNodes.indexOf(this);
				while(index != (-1)) 
				{
					parentNode.childNodes.remove(index);
					index = parentNode.childNodes.indexOf(this);			
				} 
				
				parentNode.refreshNodeTreeItemLook(true);
			} else  {
				// A node without a parent is a root and lives in the outer rootNodes list.
				int index = DevicesLogicTree.this.rootNodes.indexOf(this);
				if (index != (-1)) 
				{
					DevicesLogicTree.this.rootNodes.remove(index);
				}
			}
		}

		
		/**
		 * In client mode returns a new list of only the visible children, so adding to or removing
		 * from the result does not change the tree; otherwise returns the live list. Either way
		 * the result is null when the node has never had children.
		 */
		public ArrayList<TreeNode> getChildNodes() 
		{
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) 
			{
				if (this.childNodes != null) 
				{
					ArrayList<TreeNode> childNodes_ = new ArrayList<TreeNode>();
					for (TreeNode tn : this.childNodes) 
					{
						if (tn.isVisibleOnTree()) 
						{
							childNodes_.add(tn);
						}
					}
					return childNodes_;
				}
				return null;
			} 
			else 
			{
				return this.getAllChildNodes();
			}
			
		}
		
		/**
		 * Returns the live list, hidden nodes included, or null; changes to it change the tree
		 * directly.
		 */
		public ArrayList<TreeNode> getAllChildNodes() 
		{
			return this.childNodes;
		}

		/**
		 * Flattens the visible descendants of tn, listing each node's own visible descendants
		 * before the node itself. Example: group G holding group H, which holds device d, yields
		 * [d, H]. tn needs a child list; recursion happens only for children that have one.
		 */
		public ArrayList<TreeNode> getWholeChildrenOfTreeNode(TreeNode tn) 
		{
			ArrayList<TreeNode> children = new ArrayList<TreeNode>();
			for (TreeNode nd : tn.getChildNodes()) 
			{
				if (nd.isVisibleOnTree()) 
				{
					if (nd.getChildNodes() != null && nd.getChildNodes().size() > 0) 
					{
						children.addAll(this.getWholeChildrenOfTreeNode(nd));
					}
					children.add(nd);
				}
			}
			return children;
		}
		
		
		/** Gets map element (device) child nodes, taking into consideration Stack-able devices and their rack units*/
		public ArrayList<TreeNode> getMapChildNodes(boolean withValidCompositeOnly)
		{
			ArrayList<TreeNode> mapChildNodes	= new ArrayList<TreeNode>();
			ArrayList<TreeNode> childNodes		= this.childNodes;
			
			// Returns null instead of an empty list, both here and at the end, so callers must
			// null-check the result.
			if (childNodes == null || childNodes.size() <= 0)
			{
				return null;
			}
			
			for (int i=0; i < childNodes.size(); i++)
			{
				// A child is placed on the map itself unless it is a stacked device (flag 4) with
				// a DeviceObject whose device and download types are not -1 and for which
				// checkDeviceUdpDataFrame("Y") is false; for such a device the stack units two
				// levels down are returned instead, and neither the stacked device nor its stack
				// nodes appear.
				TreeNode nextNode = childNodes.get(i);
				
				//	check if this node is a stack-able device or not
				if (!nextNode.getFlag(4) || nextNode.getDeviceObject() == null ||
						nextNode.getDeviceObject().checkDeviceUdpDataFrame("Y") || 
						nextNode.getDeviceObject().getDeviceType() == -1 || 
						nextNode.getDeviceObject().getDownloadDeviceType() == -1)
				{
					// With withValidCompositeOnly only elements that currently have an undisposed
					// SWT composite are returned.
					if (withValidCompositeOnly){
						if (nextNode.getMapComposite() != null && !nextNode.getMapComposite().isDisposed()){
							mapChildNodes.add(nextNode);
						}
					}else{
						mapChildNodes.add(nextNode);
					}
				}else{
					TreeNode childNode			= nextNode;
					
					// getting children of the stack-able device: its stack node devices
					ArrayList<TreeNode> stackableDeviceChildrenList	= 
						childNode.getChildNodes();
					
					if (stackableDeviceChildrenList != null)
					{
						for (int x=0; x < stackableDeviceChildrenList.size(); x++)
						{
							TreeNode stackNodeDevice	= stackableDeviceChildrenList.get(x);
														
							if (stackNodeDevice.isStackNodeDevice())
							{
								// getting units of current stack node device
								ArrayList<TreeNode> stackNodeUnitsList	=
									stackNodeDevice.getChildNodes();
								if (stackNodeUnitsList != null)
								{
									for (int y=0; y < stackNodeUnitsList.size();y++){
										TreeNode stackNodeUnit	= stackNodeUnitsList.get(y);
										
										if (stackNodeUnit.isStackUnitDevice()){
											if (withValidCompositeOnly){
												if (stackNodeUnit.getMapComposite() != null && !stackNodeUnit.getMapComposite().isDisposed()){
													mapChildNodes.add(stackNodeUnit);
												}
											}else{
												mapChildNodes.add(stackNodeUnit);
											}
										}
									}
								}
							}
						}					
					}
				}
			}
		
			return mapChildNodes.size() > 0 ? mapChildNodes : null;
		}
		
		/**
		 * Matches the size of getChildNodes in both modes, so it can bound a loop over that list;
		 * getAllChildNodesCount counts hidden children too.
		 */
		public int getChildNodesCount() 
		{
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) 
			{
				if (this.childNodes != null) 
				{
					int childNodesCount = 0;
					for (TreeNode tn : this.childNodes) 
					{
						if (tn.isVisibleOnTree()) 
						{
							childNodesCount++;
						}
					}
					return childNodesCount;
				}
				return 0;
			} 
			else 
			{
				return this.getAllChildNodesCount();
			}
		}
		
		public int getAllChildNodesCount() 
		{
			if (this.childNodes != null) 
			{
				return this.childNodes.size();
			}
			return 0;
		}
		
		
		/**
		 * Returns 0 for device nodes and 1 for a group without a child list. Otherwise starts at 1
		 * for this group, adds one for each visible child, and adds the recursive result of each
		 * visible child that has a child list; getChildNodes decides which of those children are
		 * seen.
		 */
		public int getAllGroupNodesCount() 
		{
			if (this.isDevice) 
			{
				return 0;
			} 
			else 
			{
				if (this.childNodes != null) 
				{
					int currentNodeChildrenCount = 1;
					for (TreeNode tn : this.childNodes) 
					{
						if (tn.getChildNodes() != null) {
							
							if (tn.isVisibleOnTree()) {
								
								currentNodeChildrenCount += tn.getAllGroupNodesCount();
							}
						}
								 
								
						System.out.println(tn.getTreeNodeName());
						if (tn.isVisibleOnTree())
						currentNodeChildrenCount++;
					}
					return currentNodeChildrenCount;
				} 
				else 
				{
					return 1;
				}
			}
		}
		
		
		
		/**
		 * In client mode the result holds every visible child, devices included; outside client
		 * mode getAllGroupChildNodes keeps only non-device children. Never returns null.
		 */
		public ArrayList<TreeNode> getGroupChildNodes() 
		{
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) 
			{
				ArrayList<TreeNode> grps = new ArrayList<TreeNode>();
				if (this.childNodes != null) 
				{
					for (TreeNode treeNode : this.childNodes) 
					{
						if (treeNode.isVisibleOnTree()) 
						{
							grps.add(treeNode);
						}
					}
					return grps;
				}
				return grps;
			} 
			else 
			{
				return this.getAllGroupChildNodes();
			}
			
		}
		
		/**
		 * Builds a new list of non-device children, ignoring visibility; empty rather than null
		 * when there are none.
		 */
		public ArrayList<TreeNode> getAllGroupChildNodes() 
		{
			ArrayList<TreeNode> grps = new ArrayList<TreeNode>();
			if (this.childNodes != null) 
			{
				for (TreeNode treeNode : this.childNodes) 
				{
					if (!treeNode.isDevice()) 
					{
						grps.add(treeNode);
					}
				}
				return grps;
			}
			return grps;
		}

		public TreeNode getParentTreeNode() 
		{
			return parentTreeNode;
		}

		/**
		 * Only swaps the reference; no child list is updated, so it is paired with removeChildNode
		 * and addChildNode as moveNodeToNewParentNode does.
		 */
		public void setParentTreeNode(TreeNode newParentTreeNode) 
		{
			if (newParentTreeNode != this.parentTreeNode) 
			{
				this.parentTreeNode = newParentTreeNode;
			}
		}

		
		/**
		 * Re-parents this node and returns the new parent; returns this node when the move is
		 * refused or the target is null, and null when the target is a device. The move is refused
		 * when the target is this node, its current parent, or a node inside this node's subtree,
		 * which would make the tree cyclic.
		 */
		public TreeNode moveNodeToNewParentNode(TreeNode newParentTreeNode) 
		{
			
			if (newParentTreeNode != null) 
			{
				// isRootNode is true when this node is the target or any ancestor of it. Example:
				// moving group A onto its grandchild C is refused because walking up from C
				// reaches A.
				if ((newParentTreeNode != null) && (newParentTreeNode == this ||
						newParentTreeNode == this.getParentTreeNode() || this == newParentTreeNode.getTopRootNode() ||
						this.isRootNode(newParentTreeNode)))
				{
					return this;
				}
			}
			
			if (newParentTreeNode != null && !newParentTreeNode .isDevice()) 
			{
				// Map position, links and stack-unit map data belong to the old parent's map and
				// are cleared before detaching, because removeConnectedLinks finds the link table
				// through the current parent.
				setMapElementLocation(null);
				removeConnectedLinks();
				clearStackTreeNodeMapInfo();
				if (this.parentTreeNode != null) 
				{
					this.parentTreeNode.removeChildNode(this);
				} 
				else 
				{
					int index = DevicesLogicTree.this.rootNodes.indexOf(this);
					if (index != (-1)) 
					{
					DevicesLogicTree.this.rootNodes.remove(index);
					}
				}
				// removeChildNode only edits the list, so parentTreeNode still points at the old
				// parent here; it is captured for the repaint below before being overwritten.
				TreeNode oldParentNode = this.getParentTreeNode();
				this.setParentTreeNode(newParentTreeNode);
				(newParentTreeNode).addChildNode(this);
				
				// Direct child groups take over ACL settings from the new parent;
				// getGroupChildNodes decides which children count as groups in the current mode.
				ArrayList<TreeNode> childGroups = this.getGroupChildNodes();
				
				for (TreeNode childGrp: childGroups ) {
					childGrp.inheritAclFromParent(newParentTreeNode);
				}
				
				boolean projectRootNode = this.getFlag(0); // 'Project Root Node' flag 
				// 16 is the mask of bit 4, so only the stacked-device flag survives the move.
				// Example: flags 0b10011 (bits 0, 1 and 4) become 0b10000.
				this.nodeFlags = this.nodeFlags & 16; // reset other flags
				
				// if project root node is moved, set new destination parent node as a project root node
				if (projectRootNode) 
				{
					// The project root flag moves to the top root of the destination: that root's
					// flags are set to 0 first, dropping any other bits it had, and then bit 0 is
					// set.
					newParentTreeNode.getTopRootNode().nodeFlags = 0;
					newParentTreeNode.getTopRootNode().setFlag(0, true);
					newParentTreeNode.getTopRootNode().refreshNodeTreeItemLook(false);
				}
				newParentTreeNode.refreshNodeTreeItemLook(true);
				if (oldParentNode != null) 
				{
					oldParentNode.refreshNodeTreeItemLook(true);
				}
				return newParentTreeNode;
			} 
			else if (newParentTreeNode == null) 
			{
				// A null target turns this node into a root; unlike a move into a group, map
				// position and links are kept and flags are unchanged.
				if (this.parentTreeNode != null) 
				{
					this.parentTreeNode.removeChildNode(this);
				}
				this.setParentTreeNode(null);
				// addTreeRootNode ignores a node that is already in the root list.
				DevicesLogicTree.this.addTreeRootNode(this);
				return this;
			}
			
			return null;
		}

		/**
		 * Deep-copies this node and its subtree. For a group target it returns the target, for a
		 * null target it returns the new root copy, and for a device target it returns null
		 * without copying. Copies share the same DeviceObject and become extra node copies of it.
		 */
		public TreeNode copyNodeToNewParentNode(TreeNode newParentTreeNode) 
		{
			if (newParentTreeNode != null && !newParentTreeNode.isDevice()) 
			{
				// The copy is built with its parent already set because addChildNode does not set
				// it; addChildNode then counts the alarm for a device copy and repaints it.
				TreeNode copyOfCurrentNode = new TreeNode(newParentTreeNode, this.treeNodeName, this.isDevice);
				createCopyOfTreeNode(this, copyOfCurrentNode);
				newParentTreeNode.addChildNode(copyOfCurrentNode);
			
				return newParentTreeNode;
				
			} 
			else if (newParentTreeNode == null) 
			{
				TreeNode copyOfCurrentNode = new TreeNode(null, this.treeNodeName, this.isDevice);
				this.createCopyOfTreeNode(this, copyOfCurrentNode);
				DevicesLogicTree.this.addTreeRootNode(copyOfCurrentNode);
				
				return copyOfCurrentNode;
			}
			return null;
		}

		/**
		 * Fills nodeToCopyTo from nodeToCopyFrom: registers the same DeviceObject for a device,
		 * copies flags and stack fields, and recursively copies children. Ids, map position,
		 * links, off-map connections and map settings are not copied, so the copy starts without
		 * an id and off the map.
		 */
		public void createCopyOfTreeNode(TreeNode nodeToCopyFrom, TreeNode nodeToCopyTo) 
		{
			if (nodeToCopyFrom.isDevice() && nodeToCopyFrom.getDeviceObject() != null) 
			{
				// false leaves alarm counting to addChildNode, which runs when the copy is
				// attached.
				nodeToCopyTo.setDeviceObject(nodeToCopyFrom.getDeviceObject(), false);
			}
			nodeToCopyTo.nodeFlags = nodeToCopyFrom.nodeFlags;
			
			nodeToCopyTo.isStackNodeDevice			= nodeToCopyFrom.isStackNodeDevice;
			nodeToCopyTo.nodeId						= nodeToCopyFrom.nodeId;
			nodeToCopyTo.isStackUnitDevice			= nodeToCopyFrom.isStackUnitDevice;
			nodeToCopyTo.rackUnitId					= nodeToCopyFrom.rackUnitId;
			
			// Uses getChildNodes, so in client mode hidden children are not copied.
			if (nodeToCopyFrom.getChildNodesCount() > 0) 
			{
				ArrayList<TreeNode> childNodes = nodeToCopyFrom.getChildNodes();
				for (int i = 0; i < childNodes.size(); i++) 
				{
					TreeNode nodeCopy =	new TreeNode(nodeToCopyTo, childNodes.get(i).treeNodeName, childNodes.get(i).isDevice);
					createCopyOfTreeNode(childNodes.get(i), nodeCopy);
					nodeToCopyTo.addChildNode(nodeCopy);
					
					// These run once per copied child but act on the copy itself, leaving it with
					// no map position, no links in its parent's table and no stack-unit map data.
					nodeToCopyTo.setMapElementLocation(null);
					nodeToCopyTo.removeConnectedLinks();
					nodeToCopyTo.clearStackTreeNodeMapInfo();						
				}
			} 
		}

		/**
		 * Removes one occurrence of childNode and uncounts its alarm with the same status test
		 * addChildNode uses, so the flags stay symmetric. The child's parent reference is left
		 * unchanged, and this node must already have a child list.
		 */
		public void removeChildNode(TreeNode childNode) 
		{
								 			
			int index = this.childNodes.indexOf(childNode);
			if (index != (-1)) 
			{
				if (childNode.getDeviceObject() != null) 
				{
					if (childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE
							|| (childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_CHECKING || 
							childNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) 
							&& childNode.getDeviceObject().previousAlarmStatus) 
					{
						childNode.decreaseAlarmCounter();
						childNode.refreshNodeTreeItemLook(true);
					}
				}
				this.childNodes.remove(index);
			}
		}

		/**
		 * number of alarms present at the level of this node
		 */
		public transient int alarmCounter = 0;

		/**
		 * Display preference for this node's map; deleteTopologyElements does not reset it.
		 */
		private boolean hideTopologyLabels = false;

		/**
		 * Empties and forgets the child list without calling deleteTreeNode, so the removed
		 * children keep their device registrations, links and ACL views; alarmCounter is reset for
		 * this node only.
		 */
		public void clearNode() {
			this.alarmCounter = 0;
			if (this.childNodes != null) {
				this.childNodes.clear();
				this.childNodes = null;
			}
		}

		/**
		 * Never returns null: a null name gives an empty string, so callers can compare names
		 * without null checks.
		 */
		public String getTreeNodeName() {
			if (treeNodeName != null && !treeNodeName.equals(null)) {
				return treeNodeName;
			} else {
				return "";
			}
		}

		public void setTreeNodeName(String treeNodeName) {
			this.treeNodeName = treeNodeName;
		}

		/**
		 * Only device nodes whose current name is a key of devicesList are renamed, and the device
		 * is re-keyed under the new name at the same time so getDeviceObject, which looks up by
		 * node name, keeps finding it. Group nodes and names that are not keys are left unchanged;
		 * setTreeNodeName renames those.
		 */
		public void changeTreeNodeName(String treeNodeName) {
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
		 * Links this node to a device. The first node for a device adds it to devicesList under
		 * getDeviceAddressx and refreshes the service pairing for all devices; later nodes only
		 * join the device's copy list. getDeviceObject looks up by node name, so the node name
		 * must equal that key. With increaseAlarmCounter the node is flagged and repainted only
		 * when the device is UNAVAILABLE.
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
					if (deviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
						this.increaseAlarmCounter();
						this.refreshNodeTreeItemLook(true);
					}
				}
			}
		}

		/**
		 * Looks the device up by node name on every call, so renaming a node without re-keying the
		 * map detaches it; returns null for names that are not keys, such as a group named
		 * differently from any device.
		 */
		public DeviceObject getDeviceObject() {
			return devicesList.get(this.getTreeNodeName());
		}

		/**
		 * Follows parent references to the node without a parent; a root returns itself.
		 */
		public TreeNode getTopRootNode() {
			TreeNode topRoot = this;
			while (topRoot.getParentTreeNode() != null) {
				topRoot = topRoot.parentTreeNode;
			}
			return topRoot;
		}

		/**
		 * True when this node is newParentNode or one of its ancestors, found by walking up from
		 * newParentNode. Example: for the path A, B, C, A.isRootNode(C) is true and
		 * C.isRootNode(A) is false.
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
		 * Collects the device nodes below this node depth-first into the caller's list, recursing
		 * through groups and skipping nodes already in the list, so one list can gather from
		 * several subtrees. In client mode only visible children are seen, and the visibility test
		 * on this node means a hidden group contributes nothing.
		 */
		public void getChildDeviceNodesList(ArrayList<TreeNode> childDeviceNodesList) {
			if (this.getChildNodesCount() > 0) {
				for (int i = 0; i < this.getChildNodesCount(); i++) {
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
		 * compareNodeByIp is set before sorting because compareTo on each child reads its parent's
		 * flag. The live childNodes list is sorted, hidden children included, putting groups first
		 * by name and devices after them; then each child sorts its own children.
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
		 * The bit mask is 2 to the power bitNo. Example: bitNo 4 tests mask 16, so flags 17 (bits
		 * 0 and 4) give true for bits 0 and 4 and false for bit 1.
		 */
		public boolean getFlag(int bitNo) {
			return ((int) Math.pow(2, bitNo) & nodeFlags) != 0;
		}

		/**
		 * Sets or clears the same mask. Example: flags 17 with setFlag(0, false) become 16;
		 * setFlag(1, true) then gives 18.
		 */
		public void setFlag(int bitNo, boolean value) {
			nodeFlags = value ? nodeFlags | (int) Math.pow(2, bitNo) : nodeFlags & ~(int) Math.pow(2, bitNo);
		}

		/**
		 * Joins names from the root down with " -> ". Example: device d in group G under root R
		 * gives "R -> G -> d".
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
		 * Groups sort before devices and among themselves by name. A device node with a
		 * DeviceObject sorts after one without; otherwise two devices are ordered by the ipToLong
		 * values of their addresses or by device name, following the parent's compareNodeByIp or,
		 * for roots, the outer compareByIp. A null argument gives -1.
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

		/**
		 * Set on group nodes only; device nodes forward setTreeNodeHasMap and isTreeNodeHasMap to
		 * their parent.
		 */
		private boolean treeGroupNodeHasMap = false;
		/**
		 * Position on the parent's map; null means the element is not placed, and the group blink
		 * scan in updateMapCompositeColor skips such elements.
		 */
		private Point mapElementLocation = null;
		private int imageColorStyle = -1;
		private int imageVisible = 8;
		private Double[][] mapSettings = null;
		/**
		 * Either null or a two-element {x, y} array filled by setLastImageSize(int, int).
		 */
		private int[] lastImageSize = null;
		/**
		 * Starts true and is set back to true when setTreeNodeHasMap allocates a link table and
		 * when deleteTopologyElements resets the map.
		 */
		private boolean openUnallocatedElementsWindowIfAny = true;
		/**
		 * the off map connections are used for group nodes which are supposed to
		 * show the status of an devices or node outside of the group
		 * */
		private ArrayList<OffMapConnection> offMapConnections;

		
		/**
		 * Device nodes forward to their parent, so a device here needs a parent; groups store the
		 * flag and allocate the link table if it was set to null.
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

		/**
		 * Same forwarding as setTreeNodeHasMap: a device answers for its parent group's map.
		 */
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

		/**
		 * Allocates the two-element array on first use and then overwrites it in place, so an
		 * array handed in earlier through setLastImageSize(int[]) is modified.
		 */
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
		 * Finds the link between two elements regardless of direction, testing each key as {start,
		 * end} and as {end, start}; returns the first match or null. Key ends must be non-null
		 * because equals is called on them.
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

		/**
		 * True when any link on this map has mapItem at either end.
		 */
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
		 * Returns the element at the other end of the first link that touches mapItem when it is a
		 * TreeNode, else null. The search stops at that first link, so a later link with a
		 * TreeNode end is not considered.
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
		 * Tells whether mapItem is the start of the first link touching it; returns true both for
		 * a start and when no link touches it, so isOffMapAlreadyLinked is needed to tell those
		 * cases apart.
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
		 * Creates a link, records the node end on an off-map connection, stores the link under a
		 * new {start, end} key and repaints the end node. No duplicate check is made: adding the
		 * same pair twice leaves two entries, which checkLinkPresence can detect beforehand.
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
			
			
			// Only the end node is recoloured; updateMapCompositeColor(true) also recomputes its
			// blink state and through it the state of its links.
			if(end != null && end instanceof TreeNode){
				((TreeNode)end).updateMapCompositeColor(true);
			}
			return link;
		}

		/**
		 * Finds the key whose link equals mapLinkObject, by identity since MapLink does not
		 * override equals, and inserts the anchor through addLinkAnchor, which appends when the
		 * index is past the end.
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

		/**
		 * Removes the first entry holding this link object; iterating a snapshot of the keys keeps
		 * the removal from disturbing the loop.
		 */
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

		/**
		 * Removes the anchor from the matching link; a link without that anchor is left unchanged.
		 */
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
		 * Collects links touching this node from the table of the map that displays it. For a unit
		 * of a stacked device the table is found two levels above the unit's stack node. Example:
		 * unit U under stack node N under device D in group G reads G's table, while a plain
		 * device in G also reads G's table. Never returns null.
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
					if (tmp.length == 2) {
						if ((tmp[0].equals(this) || tmp[1].equals(this))) {
							links.add(parentTreeNode.mapLinks.get(keySet[i]));
						}
					}
				}
			}
			return links;
		}
		
		
		/**
		 * Deletes every link touching this node from the same table getConnectedLinks reads, so a
		 * moved or deleted node leaves no lines behind on that map. The loop walks a snapshot of
		 * the keys, so removing entries does not disturb the iteration.
		 */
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
		 * Adds a connection with no position; position, name and remote pairing are left for the
		 * setters.
		 */
		public OffMapConnection addOffMapConnection(){
			OffMapConnection offMap = new OffMapConnection(null);
			if(offMapConnections == null){
				offMapConnections = new ArrayList<OffMapConnection>();
			}
			offMapConnections.add(offMap);
			
			return offMap;
		}
		
		
		/**
		 * Only connections owned by this node are handled. The loop stops right after
		 * mapLinks.remove because the key-set iterator would throw ConcurrentModificationException
		 * on its next call to next(); as a result only the first link touching the connection is
		 * removed.
		 */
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

		public ArrayList<OffMapConnection> getOffMapConnections()
		{
			return offMapConnections;
		}

		public void setOffMapConnections(ArrayList<OffMapConnection> offMapConnectionsList)
		{
			this.offMapConnections = offMapConnectionsList;
		}

		/**
		 * removes the map info of the stack units and the child nodes of the stacked device
		 */
		public void clearStackNode()
		{
			// Map data is cleared before the children go, because clearStackTreeNodeMapInfo finds
			// the units through those children and only while flag 4 is still set.
			clearStackTreeNodeMapInfo();

			if (childNodes != null)
			{
				childNodes.clear();
			}

			// Both markers are reset last, turning this into an ordinary device node for which
			// addChildNode again refuses children.
			setFlag(4, false);
			setStackNodeDevice(false);
		}

		/**
		 * removes map element location and links of all stack units of the stacked device
		 */
		private void clearStackTreeNodeMapInfo()
		{
			// flag 4 marks a stacked device
			if (getFlag(4))
			{
				// Walks two levels: stack-node children, then their stack-unit children; other
				// children are ignored, and in client mode getChildNodes hides invisible ones.
				ArrayList<TreeNode> nodeList = getChildNodes();

				if (nodeList != null)
				{
					for (int x = 0; x < nodeList.size(); x++)
					{
						TreeNode nodeTreeNode = nodeList.get(x);

						if (nodeTreeNode.isStackNodeDevice())
						{
							ArrayList<TreeNode> nodeUnitsList = nodeTreeNode.getChildNodes();

							if (nodeUnitsList != null)
							{
								for (int y = 0; y < nodeUnitsList.size(); y++)
								{
									TreeNode unitTreeNode = nodeUnitsList.get(y);

									if (unitTreeNode.isStackUnitDevice())
									{
										unitTreeNode.setMapElementLocation(null);
										unitTreeNode.removeConnectedLinks();
									}
								}
							}
						}
					}
				}
			}
		}

		/** set the node object of the tree node to be a stacked node device */
		public void setStackNodeDevice(boolean isStackNodeDevice)
		{

			this.isStackNodeDevice = isStackNodeDevice;
		}

		/**
		 * Returns true if TreeNode is a stack node
		 *
		 * @return true if TreeNode is a stack node
		 */
		public boolean isStackNodeDevice()
		{
			return isStackNodeDevice;
		}

		/**
		 * set the node id of the TreeNode object
		 *
		 * @param nodeId
		 */
		public void setNodeId(int nodeId)
		{

			this.nodeId = nodeId;
		}

		/**
		 * return the node id of the TreeNode object
		 *
		 * @return NodeId
		 */
		public int getNodeId()
		{
			return nodeId;
		}

		/**
		 * create a node tree node for the given node id if it does not exist
		 *
		 * @param nodeId
		 */
		public void setupStackNodeTreeNode(int nodeId)
		{

			// Flag 4 is set first because getStackNodeTreeNode and addStackNodeTreeNode do nothing
			// without it, and addChildNode refuses children for a plain device node.
			if (!getFlag(4))
			{
				setFlag(4, true);
				refreshNodeTreeItemLook(false);
			}

			// An existing stack node for this id is reused, so repeated calls for the same id
			// create it once.
			TreeNode nodeTreeNode = getStackNodeTreeNode(nodeId);

			if (nodeTreeNode == null)
			{
				nodeTreeNode = addStackNodeTreeNode(nodeId);
			}

			// update the node elements in GUI
			if (nodeTreeNode != null)
			{
				DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
				if (guiTree != null)
				{
					// The GUI item is built only when missing or disposed, so repeated setup calls
					// add no duplicate tree items.
					if (nodeTreeNode.getNodeTreeItem() == null || nodeTreeNode.getNodeTreeItem().isDisposed())
					{
						guiTree.setupStackedNodeItem(this, nodeTreeNode);
					}
				}
			}

		}

		/**
		 * add node tree node to the stackNode object tree node
		 *
		 * @param nodeId
		 * @return the node tree node which was added to the tree node
		 */
		private TreeNode addStackNodeTreeNode(int nodeId)
		{

			// Returns the existing stack node for nodeId or creates one named after it, for
			// example "Node: 3" for id 3; returns null when flag 4 is not set.
			TreeNode nodeNode = null;

			if (getFlag(4))
			{
				// the getStackNodeTreeNode check for the nodeId
				if (childNodes != null)
				{
					Iterator<TreeNode> childNodesIterator = childNodes.iterator();
					while (childNodesIterator.hasNext())
					{
						TreeNode node = childNodesIterator.next();
						if (node.isStackNodeDevice() && node.getNodeId() == nodeId)
						{
							nodeNode = node;
							break;
						}
					}
				}

				if (nodeNode == null)
				{
					// create a new node tree node for the given node id
					nodeNode = addChildNode("Node: " + nodeId, true);
					// The created node is a device node placed at the front of the child list with
					// a random id; it is given no DeviceObject of its own.
					nodeNode.setStackNodeDevice(true);
					nodeNode.setDevice(true);
					nodeNode.setNodeId(nodeId);
				}

			}

			return nodeNode;

		}

		/**
		 * returns the stackNodeNode held by the deviceTreeNode
		 * object tree node for the given node id
		 *
		 * @param nodeId
		 * @return the tree node of the stackNode
		 */
		public TreeNode getStackNodeTreeNode(int nodeId)
		{

			// Returns null when flag 4 is not set or no direct child is a stack node with this id.
			TreeNode nodeNode = null;

			if (getFlag(4))
			{
				// iterate through the childnodes
				if (childNodes != null)
				{
					Iterator<TreeNode> childNodesIterator = childNodes.iterator();
					while (childNodesIterator.hasNext())
					{
						TreeNode node = childNodesIterator.next();
						if (node.isStackNodeDevice() && node.getNodeId() == nodeId)
						{
							nodeNode = node;
							break;
						}
					}
				}
			}

			return nodeNode;

		}

		/** Set the node object of the tree node to be a stacked unit device */
		public void setStackUnitDevice(boolean isDevice)
		{

			this.isStackUnitDevice = isDevice;
		}

		/** is the treenode a stacked unit device or not */
		public boolean isStackUnitDevice()
		{

			return isStackUnitDevice;
		}

		/** set the rack unit id of the tree node object */
		public void setRackUnitId(int rackUnitId)
		{

			this.rackUnitId = rackUnitId;
		}

		/** return the rack unit id of the tree node object */
		public int getRackUnitId()
		{
			return rackUnitId;
		}

		/**
		 * get node id of the parent node of a given stack unit device
		 *
		 * @return nodeId
		 */
		public int getRackUnitParentNdodeId()
		{
			// -1 when the parent is missing or is not a stack node.
			if (getParentTreeNode() != null && getParentTreeNode().isStackNodeDevice())
			{
				return getParentTreeNode().getNodeId();
			}
			return -1;
		}

		/**
		 * return the rack unit string id of the tree node object
		 *
		 * @return stackUnit id as string of the tree node object
		 */
		public String getStackUnitStringId()
		{
			// Builds a label from the chain device, stack node, unit. Example: unit "Unit: 2"
			// under "Node: 1" under stacked device node dev gives "dev, Node: 1, Unit: 2"; a node
			// that is not a stack unit returns its raw name, which may be null.
			String stringNodeId = treeNodeName;

			if (isStackUnitDevice)
			{
				// node tree node
				TreeNode nodeTreeNode = getParentTreeNode();

				if (nodeTreeNode != null && nodeTreeNode.isStackNodeDevice)
				{
					stringNodeId = nodeTreeNode.getTreeNodeName() + ", " + stringNodeId;

					// device tree node
					TreeNode deviceTreeNode = nodeTreeNode.getParentTreeNode();

					if (deviceTreeNode != null)
					{
						// check for stacked device flag
						if (deviceTreeNode.isDevice() && deviceTreeNode
								.getFlag(4))
						{
							stringNodeId = deviceTreeNode.getTreeNodeName() + ", " + stringNodeId;
						}
					}
				}
			}

			return stringNodeId;
		}

		/**
		 * return the device object parent of a given stackUnit object
		 *
		 * @return deviceObject of the parent node
		 */
		public DeviceObject getStackUnitParentDeviceObject()
		{

			// Returns the DeviceObject of the stacked device two levels up, or null unless this is
			// a stack unit whose parent is a stack node and whose grandparent is a device node
			// with flag 4.
			DeviceObject deviceObject = null;

			if (isStackUnitDevice)
			{
				// node tree node
				TreeNode nodeTreeNode = getParentTreeNode();
				if (nodeTreeNode != null && nodeTreeNode.isStackNodeDevice)
				{
					// device tree node
					TreeNode deviceTreeNode = nodeTreeNode.getParentTreeNode();

					if (deviceTreeNode != null)
					{
						// check for stacked device flag
						if (deviceTreeNode.isDevice() && deviceTreeNode
								.getFlag(4))
						{
							deviceObject = deviceTreeNode.getDeviceObject();
						}
					}
				}
			}

			return deviceObject;
		}

		/**
		 * return the parent device tree node of the stackUnit tree node
		 *
		 * @return deviceObject
		 */
		public TreeNode getStackUnitParentDeviceTreeNode()
		{
			// Unlike getStackUnitParentDeviceObject this does not check that the grandparent is a
			// device with flag 4, so callers test getFlag(4) themselves.
			TreeNode deviceTreeNode = null;

			if (isStackUnitDevice)
			{
				// node tree node
				TreeNode nodeTreeNode = getParentTreeNode();
				if (nodeTreeNode != null && nodeTreeNode.isStackNodeDevice())
				{
					// device tree node
					deviceTreeNode = nodeTreeNode.getParentTreeNode();
				}
			}

			return deviceTreeNode;
		}

		/**
		 * sets up the rack unit tree node as childTree node of the node tree node
		 *
		 * @param nodeId
		 * @param rackId
		 */
		public void setupStackUnitTreeNode(int nodeId, int rackId)
		{
			// node tree node
			TreeNode nodeTreeNode = getStackNodeTreeNode(nodeId);

			// Does nothing until setupStackNodeTreeNode has created the stack node for nodeId, so
			// that call must come first.
			if (nodeTreeNode != null)
			{
				TreeNode rackUnitTreeNode = nodeTreeNode.getStackUnitTreeNode(rackId);

				if (rackUnitTreeNode == null)
				{
					rackUnitTreeNode = nodeTreeNode.addStackUnitTreeNode(rackId);
				}

				if (rackUnitTreeNode != null)
				{
					DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
					if (guiTree != null)
					{
						// The tree item is created only when missing or disposed.
						if (rackUnitTreeNode.getNodeTreeItem() == null || rackUnitTreeNode.getNodeTreeItem()
								.isDisposed())
						{
							guiTree.setupStackedRackUnitItem(nodeTreeNode, rackUnitTreeNode);
						}
					}
				}
			}
		}

		/**
		 * refresh the module tree items of a rack unit if a new module was found
		 *
		 * @param nodeId
		 * @param rackId
		 * @param newModule
		 */
		public void refreshRackUnitModules(int nodeId, int rackId, boolean newModule)
		{
			// Acts only when newModule is true and both the stack node and the rack unit already
			// exist; the GUI then rebuilds the module items under that unit.
			if (newModule)
			{
				// node tree node
				TreeNode nodeTreeNode = getStackNodeTreeNode(nodeId);

				if (nodeTreeNode != null)
				{
					TreeNode rackUnitTreeNode = nodeTreeNode.getStackUnitTreeNode(rackId);

					DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();

					if (rackUnitTreeNode != null && guiTree != null)
					{
						guiTree.refreshRackUnitModuleTreeItems(this, nodeTreeNode, rackUnitTreeNode);
					}
				}
			}
		}

		/**
		 * add rack unit node tree to the node representing node object tree node
		 *
		 * @param rackId
		 * @return the node tree node which was added to the tree node
		 */
		private TreeNode addStackUnitTreeNode(int rackId)
		{
			// Called on a stack node; addChildNode accepts children here because stack nodes are
			// exempt from the device-node rule. Returns null when this is not a stack node.
			TreeNode rackUnitNode = null;

			if (isStackNodeDevice)
			{
				// the getStackUnitTreeNode check for the rackId
				if (childNodes != null)
				{
					Iterator<TreeNode> childNodesIterator = childNodes.iterator();
					while (childNodesIterator.hasNext())
					{
						TreeNode node = childNodesIterator.next();
						if (node.isStackUnitDevice() && node.getRackUnitId() == rackId)
						{
							rackUnitNode = node;
							break;
						}
					}
				}

				if (rackUnitNode == null)
				{
					// create a new node tree node for the given rackId
					rackUnitNode = addChildNode("Unit: " + rackId, true);
					// Example: rackId 5 yields a device node named "Unit: 5" with rackUnitId 5,
					// placed at the front of the stack node's children.
					rackUnitNode.setStackUnitDevice(true);
					rackUnitNode.setDevice(true);
					rackUnitNode.setRackUnitId(rackId);
				}
			}

			return rackUnitNode;
		}

		/**
		 * return the stackUnit held by the deviceTreeNode  object tree node for the given rack id
		 *
		 * @return the tree node of the node
		 */
		public TreeNode getStackUnitTreeNode(int rackId)
		{

			// Returns null when this is not a stack node or no child unit has this rack id.
			TreeNode rackUnitNode = null;

			if (isStackNodeDevice)
			{
				// iterate through the childNodes
				if (childNodes != null)
				{
					Iterator<TreeNode> childNodesIterator = childNodes.iterator();
					while (childNodesIterator.hasNext())
					{
						TreeNode node = childNodesIterator.next();
						if (node.isStackUnitDevice() && node.getRackUnitId() == rackId)
						{
							rackUnitNode = node;
							break;
						}
					}
				}
			}

			return rackUnitNode;

		}

		/** Reference to the map composite of the tree node */
		private transient Composite map_composite = null;

		/**
		 * set the Map Composite of the TreeNode
		 *
		 * @param map_composite
		 */
		public void setMapComposite(Composite map_composite)
		{

			this.map_composite = map_composite;
		}

		/**
		 * return Map Composite of the TreeNode
		 *
		 * @return map composite
		 */
		public Composite getMapComposite()
		{

			return map_composite;
		}

		/**
		 * update the composite color and the blink state of the map element of the TreeNode
		 */
		public void updateMapCompositeColor(boolean sync)
		{
			// in case if we have stacked device we have to update separately
			// composite color of all
			// stack units which are inside the stackNodeDevice TreeNode object
			if (isDevice && getDeviceObject() != null && getFlag(4) && !getDeviceObject().checkDeviceUdpDataFrame("Y"))
			{
				// For a stacked device the map shows its units, so each placed unit is recoloured
				// instead; the stacked device's own composite, label and blink state are not
				// updated on this path.
				ArrayList<TreeNode> nodeList = getChildNodes();

				if (nodeList != null)
				{
					for (int x = 0; x < nodeList.size(); x++)
					{
						TreeNode nodeTreeNode = nodeList.get(x);

						if (nodeTreeNode.isStackNodeDevice())
						{
							// update composite colors of unit
							ArrayList<TreeNode> nodeUnitsList = nodeTreeNode.getChildNodes();

							if (nodeUnitsList != null)
							{
								for (int y = 0; y < nodeUnitsList.size(); y++)
								{
									TreeNode unitTreeNode = nodeUnitsList.get(y);

									if (unitTreeNode.isStackUnitDevice() && unitTreeNode.getMapElementLocation() != null)
									{
										unitTreeNode.updateMapCompositeColor(sync);
									}

								}

							}
						}
					}
				}
			}
			else
			{

				// Colour follows device status: green for OK, red for UNAVAILABLE, yellow
				// otherwise. The colour name is also stored under the "bgcolor" key, and listeners
				// get an Iconify event only for green and red.
				if (map_composite != null && !map_composite.isDisposed())
				{
					if (sync)
					{
						// sync true posts the repaint with asyncExec, which queues it on the UI
						// thread and returns at once; sync false repaints inline and therefore
						// must run on the UI thread, as SWT requires for widget access.
						GuiDisplay.getDisplayInstance().asyncExec(new Runnable()
						{

							@Override
							public void run()
							{
								// The device is read when the runnable runs, so the colour
								// reflects the status at paint time rather than at posting time.
								DeviceObject mapElementDeviceObject = getDeviceObject();

								// A stack unit takes its status from the stacked parent device.
								if (isStackUnitDevice)
								{

									mapElementDeviceObject = getStackUnitParentDeviceObject();
								}

								if (mapElementDeviceObject != null)
								{
									if (mapElementDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
									{
										// green
										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(SWT.COLOR_GREEN));
											map_composite.setData("bgcolor", "green");
											map_composite.notifyListeners(SWT.Iconify, null);
										}
									}
									else if (mapElementDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE)
									{
										// red
										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(SWT.COLOR_RED));
											map_composite.setData("bgcolor", "red");
											map_composite.notifyListeners(SWT.Iconify, null);
										}
									}
									else
									// yellow
									{

										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(SWT.COLOR_YELLOW));
											map_composite.setData("bgcolor", "yellow");
										}
									}

								}
							}
						});
					}
					else
					{
						DeviceObject mapElementDeviceObject = getDeviceObject();

						if (isStackUnitDevice)
						{

							mapElementDeviceObject = getStackUnitParentDeviceObject();
						}

						if (mapElementDeviceObject != null)
						{
							if (mapElementDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
							{
								// green
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									map_composite.setData("bgcolor", "green");
									map_composite.notifyListeners(SWT.Iconify, null);
								}
							}
							else if (mapElementDeviceObject
									.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE)
							{
								// red
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
									map_composite.setData("bgcolor", "red");
									map_composite.notifyListeners(SWT.Iconify, null);
								}
							}
							else
							// yellow
							{
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
									map_composite.setData("bgcolor", "yellow");
								}
							}

						}
					}

					// The label update uses syncExec when sync is true, so this call waits for the
					// label but not for the colour queued above.
					updatedMapInfoLabel(sync);
				}

				// The blink state is recomputed even when the node has no composite, so links
				// still follow device status for elements not shown.
				if (isDevice)
				{
					DeviceObject mapElementDeviceObject = getDeviceObject();

					if (isStackUnitDevice)
					{
						mapElementDeviceObject = getStackUnitParentDeviceObject();
					}

					if (mapElementDeviceObject != null)
					{
						// An OK device still blinks when it is of the ring-switch type handled by
						// the ring helper, has its ring enabled and reports the ring status as
						// false.
						if (mapElementDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
						{	
							// check if a device is into the ring and ring is disabled or interrupted
							if ( mapElementDeviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX &&						
									MS653410MXHelper.isRingEnabled(mapElementDeviceObject) && !MS653410MXHelper.getRingStatus(mapElementDeviceObject))
							{
								setBlink(true);
							}
							else
							{
								setBlink(false);
							}

						}
						else if (mapElementDeviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE)
						{
							// UNAVAILABLE always blinks.
							setBlink(true);
						}
						else
						{
							setBlink(false);
						}

					}

				}
				else if (!isDevice)
				{

					// A group blinks when any placed map element inside it blinks or has a
					// blinking link; getMapChildNodes supplies stack units in place of stacked
					// devices.
					boolean blink = false;

					// all child elements should be checked as well

					try
					{
						// getMapChildNodes is evaluated twice, once for the null test and once for
						// the iterator, building a new list each time.
						if (getMapChildNodes(false) != null)
						{
							Iterator<TreeNode> nodesIterator = getMapChildNodes(false).iterator();

							while (nodesIterator.hasNext())
							{
								TreeNode tmpNode = nodesIterator.next();
								// Elements not placed on the map are ignored.
								if (tmpNode.getMapElementLocation() != null)
								{
									if (!tmpNode.getBlinkIndicator())
									{

										Iterator<MapLink> linksIterator = tmpNode.getConnectedLinks().iterator();

										while (linksIterator.hasNext())
										{
											MapLink link = linksIterator.next();

											// This is an assignment, not a comparison: blink takes
											// each link's state in turn and the loop stops at the
											// first blinking link.
											if (blink = link.getBlinkIndicator())
											{
												break;
											}
										}
									}
									else
									{
										blink = true;
									}

									if (blink)
									{
										// a blinking element inside the group was found so exit loop
										break;
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						// A failure while scanning is only logged at debug level; blink keeps
						// whatever was found before the failure and is still applied below.
						NmpLogManager.getLogManager().debugLog(e);
					}

					setBlink(blink);

				}	

			}
		}

		/**
		 * update the Map Composite Label of the TreeNode
		 */
		public void updatedMapInfoLabel(boolean sync)
		{
			// The label is the SWT Label stored on the composite under the "label" key. sync true
			// runs the update with syncExec, which blocks the caller until the UI thread has done
			// it; sync false updates inline and must run on the UI thread.
			if (map_composite != null && !map_composite.isDisposed())
			{
				if (sync)
				{
					GuiDisplay.getDisplayInstance().syncExec(new Runnable()
					{

						@Override
						public void run()
						{
							if (map_composite != null && !map_composite.isDisposed())
							{
								Label l = (Label) map_composite.getData("label");

								if (l != null && !l.isDisposed())
								{

									if (isDevice)
									{
										DeviceObject device = getDeviceObject();

										if (device != null)
										{
											l.setText(device.getDeviceAddress() + "\n" + device.getDeviceName());
										}
									}
									else
									{
										// Group labels show the name, with a second line "[NO
										// ACCESS]" when the applied ACL denies access; device
										// labels show the address and device name on two lines.
										l.setText(getTreeNodeName() + (getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS ? "\n[NO ACCESS]" : ""));
									}
									l.pack();
								}

							}
						}
					});
				}
				else
				{
					if (map_composite != null && !map_composite.isDisposed())
					{
						Label l = (Label) map_composite.getData("label");

						if (l != null && !l.isDisposed())
						{
							if (isDevice)
							{
								DeviceObject device = getDeviceObject();
								if (device != null)
								{
									l.setText(device.getDeviceAddress() + "\n" + device.getDeviceName());
								}

							}
							else
							{
								l.setText(getTreeNodeName() + (getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS ? "\n[NO ACCESS]" : ""));
							}
							l.pack();
						}

					}
				}
			}
		}

		/**
		 * blink indicator */
		private transient boolean blink_indicator = false;
		
		/*
		 * Sets the blink state of this node and updates its connected links. When blinking stops,
		 * each link's blink state is derived from the port status of the devices on both ends,
		 * including off-map connections, stack units and inside-chassis connections.
		 */
		protected void setBlink(boolean blink){
			// Turning blinking on affects links only for device nodes; group nodes just set their
			// own flag.
			if(blink == true){
				if(blink_indicator == false) blink_indicator = true;
				if(this.isDevice){
					ArrayList<MapLink> links = this.getConnectedLinks();
					for(int i=0; i<links.size(); i++){
						links.get(i).setBlink(true);
						// For a link ending in an off-map connection, the links on the remote
						// group's map that touch the paired connection blink too, so the state
						// shows on both maps.
						if(links.get(i).getStart() instanceof OffMapConnection 
								|| links.get(i).getEnd() instanceof OffMapConnection){
							OffMapConnection offMapItem = null;
							if(links.get(i).getStart() instanceof OffMapConnection) offMapItem = (OffMapConnection) links.get(i).getStart();
							else if(links.get(i).getEnd() instanceof OffMapConnection) offMapItem = (OffMapConnection) links.get(i).getEnd();
							if(offMapItem != null 
									&& offMapItem.getRemoteOffMapConnection() != null
									&& offMapItem.getRemoteOffMapParentTreeNode() != null){
								ArrayList<MapLink> run_links = offMapItem.getRemoteOffMapConnection().getConnectedLinks(offMapItem.getRemoteOffMapParentTreeNode());
								if(run_links != null && run_links.size() > 0){
									for(MapLink link : run_links) link.setBlink(true);
								}
							}
						}
					}
				}
			} else {
				// Turning blinking off recomputes each link only when this node's device, or the
				// stacked parent device for a unit, is OK and its type is neither 0 nor -1;
				// otherwise the links keep their current state.
				if(blink_indicator == true) blink_indicator = false;
				DeviceObject deviceObject = this.getDeviceObject();
				if(this.isStackUnitDevice) deviceObject = this.getStackUnitParentDeviceObject();
				if(deviceObject != null && deviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && deviceObject.getDeviceType() != 0 && deviceObject.getDeviceType() != -1){
					ArrayList<MapLink> links = this.getConnectedLinks();
					for(int i=0; i<links.size(); i++){
						MapLink mapLink = links.get(i);
						Object connPartner = null;
						// connPartner is the element at the other end of the link from this node.
						if(mapLink.getStart().equals(this)) connPartner = mapLink.getEnd();
						else connPartner = mapLink.getStart();
						// Both ends are TreeNodes on this path, one being this node, so the casts
						// below hold.
						if(connPartner != null && (connPartner instanceof TreeNode) && ((TreeNode)connPartner).isDevice){
							// A link to a device that is itself blinking stays blinking; only
							// otherwise is it evaluated port pair by port pair.
							if(((TreeNode)connPartner).getBlinkIndicator() == false){
								links.get(i).setBlink(false);
								// getPortConnectionsNumber returns -1 when no ports were recorded,
								// so this loop is skipped and the link stays off.
								for(int x=0; x<links.get(i).getPortConnectionsNumber(); x++){
									HashMap<java.lang.Integer[],java.lang.String> startConnection = links.get(i).getStartPortConnection(x);
									HashMap<java.lang.Integer[],java.lang.String> endConnection = links.get(i).getEndPortConnection(x);
									DeviceObject deviceFrom = null;
									if(links.get(i).getStart() != null && ((TreeNode)links.get(i).getStart()).isDevice){
										TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
										// A stack unit is checked through its stacked parent
										// device; a device that is not OK is treated as missing,
										// which turns the link off below.
										if(fromTreeNode.isStackUnitDevice){
											TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
											deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? fromTreeNode.getDeviceObject() : null;
										}
									}
									DeviceObject deviceTo = null;
									if(links.get(i).getEnd() != null && ((TreeNode)links.get(i).getEnd()).isDevice){
										TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
										if(endTreeNode.isStackUnitDevice){
											TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? endTreeNode.getDeviceObject() : null;
										}
									}
									// Each side must hold exactly one port key. A port key is
									// {module, port} or {module, port, stack node id, stack unit
									// id}. Example: {3, 7} checks module 3 port 7 with node and
									// unit -1; {3, 7, 1, 2} checks it on node 1 unit 2.
									if(startConnection.size() == 1 && endConnection.size() == 1 && deviceFrom != null && deviceTo != null){
										Integer[] fromLinkPort = startConnection.keySet().iterator().next();
										Integer[] toLinkPort = endConnection.keySet().iterator().next();
										if(fromLinkPort != null && (fromLinkPort.length == 2 || fromLinkPort.length == 4) && toLinkPort != null && (toLinkPort.length == 2 || toLinkPort.length == 4)){
											int fromStackNodeId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[2] : -1;
											int fromStackUnitId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[3] : -1;
											boolean fromStatus = deviceFrom.checkDeviceLinkStatus(fromStackNodeId, fromStackUnitId, fromLinkPort[0], fromLinkPort[1]);
											int toStackNodeId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[2] : -1;
											int toStackUnitId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[3] : -1;
											boolean toStatus = deviceTo.checkDeviceLinkStatus(toStackNodeId, toStackUnitId, toLinkPort[0], toLinkPort[1]);
											if(fromStatus == false || toStatus == false){
												//at least one side of the link is down
												links.get(i).setBlink(true);
												// The break keeps the link blinking; later port
												// pairs would otherwise set it back to false.
												break;
											} else {
												links.get(i).setBlink(false);
											}
										} else {
											//port mapping has an unexpected format
											links.get(i).setBlink(false);
										}
									} else {
										//at least one device is not available or the port mapping is ambiguous
										links.get(i).setBlink(false);
									}
								}
								// Inside-chassis tracks are examined only when every external port
								// pair passed.
								if(links.get(i).getBlinkIndicator() == false){
									// The loop condition ends the chassis scan as soon as the link
									// blinks.
									for(int chassisNo=1; chassisNo<=2 && links.get(i).getBlinkIndicator() == false; chassisNo++){
										ArrayList<ArrayList<HashMap<java.lang.Integer[],java.lang.String>>> insideChassisTracks = links.get(i).getInsideChassisPortConnections(chassisNo);
										if(insideChassisTracks != null && insideChassisTracks.size() > 0){
											for(int x=0; x<insideChassisTracks.size(); x++){
												ArrayList<HashMap<java.lang.Integer[],java.lang.String>> chassisTrack = insideChassisTracks.get(x);
												// A track is a two-element list of start and end
												// port maps, the shape built by
												// addNewInsideChassisPortConnection.
												if(chassisTrack != null && chassisTrack.size() == 2){
													HashMap<java.lang.Integer[],java.lang.String> startConnection = chassisTrack.get(0);
													HashMap<java.lang.Integer[],java.lang.String> endConnection = chassisTrack.get(1);
													DeviceObject deviceFrom = null;
													if(links.get(i).getStart() != null && ((TreeNode)links.get(i).getStart()).isDevice){
														TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
														if(fromTreeNode.isStackUnitDevice){
															TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
															deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? fromTreeNode.getDeviceObject() : null;
														}
													}
													DeviceObject deviceTo = null;
													if(links.get(i).getEnd() != null && ((TreeNode)links.get(i).getEnd()).isDevice){
														TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
														if(endTreeNode.isStackUnitDevice){
															TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? endTreeNode.getDeviceObject() : null;
														}
													}
													// Both ports of a chassis 1 track are checked on the
													// start device, and both ports of a chassis 2 track
													// on the end device.
													if(chassisNo == 1){
														deviceTo = deviceFrom;
													} else {
														deviceFrom = deviceTo;
													}
													if(startConnection.size() == 1 && endConnection.size() == 1 && deviceFrom != null && deviceTo != null){
														Integer[] fromLinkPort = startConnection.keySet().iterator().next();
														Integer[] toLinkPort = endConnection.keySet().iterator().next();
														if(fromLinkPort != null && (fromLinkPort.length == 2 || fromLinkPort.length == 4) && toLinkPort != null && (toLinkPort.length == 2 || toLinkPort.length == 4)){
															int fromStackNodeId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[2] : -1;
															int fromStackUnitId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[3] : -1;
															boolean fromStatus = deviceFrom.checkDeviceLinkStatus(fromStackNodeId, fromStackUnitId, fromLinkPort[0], fromLinkPort[1]);
															int toStackNodeId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[2] : -1;
															int toStackUnitId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[3] : -1;
															boolean toStatus = deviceTo.checkDeviceLinkStatus(toStackNodeId, toStackUnitId, toLinkPort[0], toLinkPort[1]);
															if(fromStatus == false || toStatus == false){
																//at least one side of the link is down
																links.get(i).setBlink(true);
																break;
															} else {
																links.get(i).setBlink(false);
															}
														} else {
															//port mapping has an unexpected format
															links.get(i).setBlink(false);
														}
													} else {
														//at least one device is not available or the port mapping is ambiguous
														links.get(i).setBlink(false);
													}
												}
											}
										}
									}
								}
							} else {
								// The partner device blinks, so this link blinks as well.
								links.get(i).setBlink(true);
							} 
						} else if( (connPartner != null) && (connPartner instanceof OffMapConnection)
								&& ((OffMapConnection)connPartner).getRemoteOffMapConnection() != null
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode() != null
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().isOffMapAlreadyLinked(((OffMapConnection)connPartner).getRemoteOffMapConnection())
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection)connPartner).getRemoteOffMapConnection()) != null){
							// runNode is the device linked, on the remote group's map, to the
							// connection paired with this link's off-map end.
							TreeNode runNode = ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection)connPartner).getRemoteOffMapConnection());
							// When the remote device is not blinking the link is evaluated by
							// ports; otherwise it blinks together with the remote links in the
							// else branch.
							if(runNode == null || (runNode != null && !runNode.getBlinkIndicator())){
								links.get(i).setBlink(false);
								if(connPartner != null){
									// The remote map's links touching the paired connection are
									// reset first and then follow this link's result for each port
									// pair.
									ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
									if(run_links != null && run_links.size() > 0){
										for(MapLink link : run_links) link.setBlink(false);
									}
								}
								for(int x=0; x<links.get(i).getPortConnectionsNumber(); x++){
									HashMap<java.lang.Integer[],java.lang.String> startConnection = links.get(i).getStartPortConnection(x);
									HashMap<java.lang.Integer[],java.lang.String> endConnection = links.get(i).getEndPortConnection(x);
									DeviceObject deviceFrom = null;
									if(links.get(i).getStart() != null && links.get(i).getStart() instanceof TreeNode && ((TreeNode)links.get(i).getStart()).isDevice()){
										TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
										if(fromTreeNode.isStackUnitDevice() && fromTreeNode.getStackUnitParentDeviceTreeNode() != null && fromTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
											deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? fromTreeNode.getDeviceObject() : null;
										}
									} else if(links.get(i).getStart() != null && links.get(i).getStart() instanceof OffMapConnection){
										OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getStart();
										TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
										OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
										TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
										if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
											deviceFrom = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? deviceTreeNode.getDeviceObject() : null;
										}
									}
									DeviceObject deviceTo = null;
									if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof TreeNode && ((TreeNode)links.get(i).getEnd()).isDevice()){
										TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
										if(endTreeNode.isStackUnitDevice() && endTreeNode.getStackUnitParentDeviceTreeNode() != null && endTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? endTreeNode.getDeviceObject() : null;
										}
									} else if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof OffMapConnection){
										OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getEnd();
										TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
										OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
										TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
										if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? deviceTreeNode.getDeviceObject() : null;
										}
									}
									if(startConnection.size() == 1 && endConnection.size() == 1 && deviceFrom != null && deviceTo != null){
										Integer[] fromLinkPort = startConnection.keySet().iterator().next();
										Integer[] toLinkPort = endConnection.keySet().iterator().next();
										if(fromLinkPort != null && (fromLinkPort.length == 2 || fromLinkPort.length == 4) && toLinkPort != null && (toLinkPort.length == 2 || toLinkPort.length == 4)){
											int fromStackNodeId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[2] : -1;
											int fromStackUnitId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[3] : -1;
											boolean fromStatus = deviceFrom.checkDeviceLinkStatus(fromStackNodeId, fromStackUnitId, fromLinkPort[0], fromLinkPort[1]);
											int toStackNodeId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[2] : -1;
											int toStackUnitId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[3] : -1;
											boolean toStatus = deviceTo.checkDeviceLinkStatus(toStackNodeId, toStackUnitId, toLinkPort[0], toLinkPort[1]);
											if(fromStatus == false || toStatus == false){
												//at least one side of the link is down
												links.get(i).setBlink(true);
												// The remote links mirror the blinking so both maps
												// show the same failure.
												if(connPartner != null){
													ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
													if(run_links != null && run_links.size() > 0){
														for(MapLink link : run_links) link.setBlink(true);
													}
												}
												break;
											} else {
												links.get(i).setBlink(false);
												if(connPartner != null){
													ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
													if(run_links != null && run_links.size() > 0){
														for(MapLink link : run_links) link.setBlink(false);
													}
												}
											}
										} else {
											//port mapping has an unexpected format
											links.get(i).setBlink(false);
											if(connPartner != null){
												ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
												if(run_links != null && run_links.size() > 0){
													for(MapLink link : run_links) link.setBlink(false);
												}
											}
										}
									} else {
										//at least one device is not available or the port mapping is ambiguous
										links.get(i).setBlink(false);
										if(connPartner != null){
											ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
											if(run_links != null && run_links.size() > 0){
												for(MapLink link : run_links) link.setBlink(false);
											}
										}
									}
								}
								if(links.get(i).getBlinkIndicator() == false){
									for(int chassisNo=1; chassisNo<=2 && links.get(i).getBlinkIndicator() == false; chassisNo++){
										ArrayList<ArrayList<HashMap<java.lang.Integer[],java.lang.String>>> insideChassisTracks = links.get(i).getInsideChassisPortConnections(chassisNo);
										if(insideChassisTracks != null && insideChassisTracks.size() > 0){
											for(int x=0; x<insideChassisTracks.size(); x++){
												ArrayList<HashMap<java.lang.Integer[],java.lang.String>> chassisTrack = insideChassisTracks.get(x);
												if(chassisTrack != null && chassisTrack.size() == 2){
													HashMap<java.lang.Integer[],java.lang.String> startConnection = chassisTrack.get(0);
													HashMap<java.lang.Integer[],java.lang.String> endConnection = chassisTrack.get(1);
													DeviceObject deviceFrom = null;
													if(links.get(i).getStart() != null && links.get(i).getStart() instanceof TreeNode && ((TreeNode)links.get(i).getStart()).isDevice()){
														TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
														if(fromTreeNode.isStackUnitDevice() && fromTreeNode.getStackUnitParentDeviceTreeNode() != null && fromTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
															deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? fromTreeNode.getDeviceObject() : null;
														}
													} else if(links.get(i).getStart() != null && links.get(i).getStart() instanceof OffMapConnection){
														OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getStart();
														TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
														OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
														TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
														if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
															deviceFrom = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? deviceTreeNode.getDeviceObject() : null;
														}
													}
													DeviceObject deviceTo = null;
													if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof TreeNode && ((TreeNode)links.get(i).getEnd()).isDevice()){
														TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
														if(endTreeNode.isStackUnitDevice() && endTreeNode.getStackUnitParentDeviceTreeNode() != null && endTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? endTreeNode.getDeviceObject() : null;
														}
													} else if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof OffMapConnection){
														OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getEnd();
														TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
														OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
														TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
														if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ? deviceTreeNode.getDeviceObject() : null;
														}
													}
													// For tracks on an off-map link both ports are
													// checked on the resolved start device when it
													// equals this node's device, otherwise on the
													// resolved end device; the chassis number does not
													// choose the side here.
													if(this.getDeviceObject() != null && this.getDeviceObject().equals(deviceFrom)){
														deviceTo = deviceFrom;
													} else {
														deviceFrom = deviceTo;
													}
													System.out.println(chassisNo);
													System.out.println(this.getDeviceObject() + " => " + deviceFrom + " : " + deviceTo);
													if(deviceFrom != null && deviceTo != null){
														System.out.println(deviceFrom.getDeviceAddress() + " : " + deviceTo.getDeviceAddress());
													}
													if(startConnection.size() == 1 && endConnection.size() == 1 && deviceFrom != null && deviceTo != null){
														Integer[] fromLinkPort = startConnection.keySet().iterator().next();
														Integer[] toLinkPort = endConnection.keySet().iterator().next();
														if(fromLinkPort != null && (fromLinkPort.length == 2 || fromLinkPort.length == 4) && toLinkPort != null && (toLinkPort.length == 2 || toLinkPort.length == 4)){
															int fromStackNodeId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[2] : -1;
															int fromStackUnitId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[3] : -1;
															boolean fromStatus = deviceFrom.checkDeviceLinkStatus(fromStackNodeId, fromStackUnitId, fromLinkPort[0], fromLinkPort[1]);
															int toStackNodeId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[2] : -1;
															int toStackUnitId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[3] : -1;
															boolean toStatus = deviceTo.checkDeviceLinkStatus(toStackNodeId, toStackUnitId, toLinkPort[0], toLinkPort[1]);
															System.out.println("\t" + fromStatus + " : " + toStatus);
															if(fromStatus == false || toStatus == false){
																//at least one side of the link is down
																links.get(i).setBlink(true);
																break;
															} else {
																links.get(i).setBlink(false);
															}
														} else {
															//port mapping has an unexpected format
															links.get(i).setBlink(false);
														}
													} else {
														//at least one device is not available or the port mapping is ambiguous
														links.get(i).setBlink(false);
													}
												}
											}
										}
									}
								}
							} else {
								// The remote device blinks, so this link and the remote links
								// touching the paired connection blink too.
								links.get(i).setBlink(true);
								if(connPartner != null){
									ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
									if(run_links != null && run_links.size() > 0){
										for(MapLink link : run_links) link.setBlink(true);
									}
								}
							}
						} else {
							// Any other partner, such as an unpaired off-map connection or a group
							// node, turns the link off.
							links.get(i).setBlink(false);
						}
					}
				}
			}
		}

        public boolean getBlinkIndicator () {
            return blink_indicator;
        }

        /**
         * Resets this group's map to the constructor defaults: clears settings and links, deletes
         * its off-map connections together with their remote counterparts, and takes direct
         * children off the map. The background file on disk is not deleted and the child list
         * itself is kept.
         */
        public void deleteTopologyElements () {

            treeGroupNodeHasMap = false;
            mapBackgroundFileName = null;
            imageColorStyle = -1;
            imageVisible = 8;
            mapSettings = null;
            lastImageSize = null;
            openUnallocatedElementsWindowIfAny = true;

            mapElementLocation = null;

            map_composite = null;

            if (mapLinks != null)
                mapLinks.clear();

            // Each connection unpairs and deletes its remote partner, which also removes one link
            // touching that partner from the remote group's table; the local list is cleared after
            // the loop rather than during it.
            if (offMapConnections != null) {
                for (OffMapConnection offMapConnection : offMapConnections)
                    offMapConnection.deleteRemoteOffMapConnection();

                offMapConnections.clear();
            }

            ArrayList<TreeNode> childNodes = getChildNodes();
            if (childNodes != null) {
                for (TreeNode treeNode : childNodes) {
                    // The link table is already empty at this point, so setBlink(false) only
                    // resets each child's own flag.
                    treeNode.setBlink(false);
                    treeNode.setMapElementLocation(null);
                    treeNode.setMapComposite(null);
                }
            }
        }

        /**
         * The device flag is 0 or 1, not a count: any number of calls leaves it at 1, and group
         * nodes are ignored because their value comes from getChildDeviceNodesCount.
         */
        public void increaseAlarmCounter () {

            if (isDevice) {
                if (alarmCounter == 0)
                    alarmCounter = 1;
            }
        }

        /**
         * Clears the device flag in one step regardless of how many increases came before.
         */
        public void decreaseAlarmCounter () {

            if (isDevice)
                alarmCounter = 0;
        }

        //returns array of 2 elements; [0] -> general number of device leafs (devices) in this group and its subgroups; [1] - alarm number: in error state devices in this group and its subgroups
        public int[] getChildDeviceNodesCount (int counter, int alarm) {
            // Totals are threaded through the recursion: each child group receives the totals so
            // far and returns them increased, and each visited group stores the alarm total at the
            // moment it finishes. Example: G holds group A with one alarmed device, then group B
            // with one healthy device; A returns {1,1} and stores 1, B starts from {1,1}, returns
            // {2,1} and stores 1, and G stores 1 and returns {2,1}.
            ArrayList<TreeNode> childNodes = getChildNodes();
            if (childNodes != null && childNodes.size() > 0) {
                for (int i = 0; i < childNodes.size(); i++) {

                    boolean hiddenView = false;
                    // The hidden test looks at this node, not the child, so in client mode a
                    // hidden group counts nothing; getChildNodes has already dropped hidden
                    // children.
                    if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode && !this.isDevice && !isVisibleOnTree()) // in nmpClientMode, groups hidden in the current view are not counted
                        hiddenView = true;

                    if (!hiddenView) {
                        if (childNodes.get(i).isDevice) {
                            ++counter;
                            if (childNodes.get(i).alarmCounter == 1)
                                ++alarm;
                        } else {
                            int[] counters = childNodes.get(i).getChildDeviceNodesCount(counter, alarm);
                            counter = counters[0];
                            alarm = counters[1];
                        }
                    }
                }

                this.alarmCounter = alarm;
            } else
                this.alarmCounter = 0;

            return new int[] {counter, alarm};
        }

        //_________________________________________Establish relation between tree node and tree view items _____________________________________
        private transient TreeItem treeItem = null;
        public void setNodeTreeItem (TreeItem treeItem) {
            this.treeItem = treeItem;
        }

        private transient Object webTreeItem = null;
        public void setNodeWebTreeItem (Object webTreeItem) {
            this.webTreeItem = webTreeItem;
        }

        /**
         * Refreshes the GUI tree item, the map colour (queued on the UI thread) and the statistics
         * table row, then with refreshParents repaints every ancestor in turn. For device nodes it
         * also sends a JSON DeviceSummary to each connected websocket client, so one call can
         * trigger a broadcast.
         */
        public void refreshNodeTreeItemLook (boolean refreshParents) {

            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemLook (treeItem); //Refreshing color for device with its own parent
                updateMapCompositeColor(true);

                if (tableItem != null && !tableItem.isDisposed())
                    GuiApplicationMain.getGuiApplicationMainInstance().updateStatsTableItem (tableItem, this);
            }

            // refreshParentTreeNodesLook calls the parent's refresh with true, so the whole
            // ancestor chain is repainted.
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook(); // Refreshing color for group node where device or subgroup belongs whose look has changed

            if (isDevice && getDeviceObject() != null) {
                DeviceSummary deviceSummary = new DeviceSummary(this);
                DevicesServletController d = DevicesServletController.getInstance();
                for(final DevicesSocket client : d.getClients()) {
                    // A JSONObject built from a bean reads its public getters; the object is
                    // rebuilt for each client.
                    JSONObject obj = new JSONObject(deviceSummary);
                    d.updateClient(client, obj.toString());
                }
            }
        }

        //(when we need to refresh look of multiple TreeItems in a cycle only, we call this method last time to push all updates to physical User Interface)
        public void refreshNodeTreeItemLook_noSync (boolean refreshParents) {
            // The no-sync variant updates widgets inline, so it must run on the UI thread; it also
            // skips the websocket broadcast.
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemLook_noSync(treeItem, this); //Refreshing color for device with its own parent
                updateMapCompositeColor(false);

                if (tableItem != null &&!tableItem.isDisposed())
                    GuiApplicationMain.getGuiApplicationMainInstance().updateStatsTableItem_noSync(tableItem, this);
            }

            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook_noSync(); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesLook () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemLook (true); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesLook_noSync () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemLook_noSync (true); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        /**
         * Refreshes this item's alarm counter, but for the ancestors refreshes their look rather
         * than their counters.
         */
        public void refreshNodeTreeItemCounter (boolean refreshParents) {
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemAlarmCounter (treeItem); //Refreshing Alarm counter for device with its own parent
            }
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook(); // Refreshing color for group node where device or subgroup belongs whose look has changed

        }

        public void refreshParentTreeNodesGroupAlarmCounter () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemCounter (true); // Refreshing Alarm counter for group node where device or subgroup belongs whose look has changed
        }

        public void refreshNodeTreeItemCounter_noSync (boolean refreshParents) {
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemAlarmCounter_noSync(treeItem, this); //Refreshing Alarm counter for device with its own parent
            }
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook_noSync(); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesGroupAlarmCounter_noSync () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemCounter_noSync (true); // Refreshing Alarm counter for group node where device or subgroup belongs whose look has changed
        }

        public TreeItem getNodeTreeItem () {
            return treeItem;
        }

        public Object getNodeWebTreeItemId () {
            return webTreeItem;
        }

        /**
         * Row for this node in the statistics table, refreshed by refreshNodeTreeItemLook while it
         * is not disposed.
         */
        private transient TableItem tableItem = null;
        public void setNodeTableItem (TableItem devicesTableItem) {
            tableItem = devicesTableItem;
        }
        public TableItem getNodeTableItem () {
            return tableItem;
        }
        /**
         * Transient like the other ACL fields: after deserialization every node is visible with
         * read-write access until applyAclListRules runs again.
         */
        private transient boolean visibleOnTree = true;
        private transient boolean hasHiddenGroup = false;
        private transient int accessMode = AclView.ACCESS_MODE_READ_WRITE;

        public boolean isVisibleOnTree() {
            return visibleOnTree;
        }
        /**
         * Making a node visible also makes every hidden ancestor visible, so a visible node never
         * sits under a hidden parent; hiding does not propagate upward.
         */
        private void setVisibleOnTree(boolean visibleOnTree) {
            this.visibleOnTree = visibleOnTree;
            if (visibleOnTree && getParentTreeNode() != null && !getParentTreeNode().isVisibleOnTree())
                getParentTreeNode().setVisibleOnTree (true);
        }
        public boolean hasHiddenGroups() {
            return hasHiddenGroup;
        }

        public int getAccessMode() {
            return accessMode;
        }

        /**
         * Sets this node visible with the given access mode. With inheritance every descendant
         * gets the same; without it only direct device children are set and child groups keep
         * their state.
         */
        private void setAccessMode_ShowAndRead (int readAccessMode, boolean inheritance) {

            //setting node itself
            this.accessMode = readAccessMode;
            this.setVisibleOnTree(true);
            this.hasHiddenGroup = false;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (inheritance)
                        child.setAccessMode_ShowAndRead (readAccessMode, inheritance);
                    else if (!inheritance && child.isDevice)
                        child.setAccessMode_ShowAndRead (readAccessMode, false);
                    //else: group children are left unchanged
                }
            }
        }

        /**
         * Hides this node with no access. With inheritance the whole subtree is hidden; without it
         * only direct device children are. Every ancestor of a hidden group is then marked as
         * having a hidden group.
         */
        private void setAccessMode_HideAndNoAccess (boolean inheritance) {

            //setting node itself
            this.visibleOnTree = false;
            this.accessMode = AclView.ACCESS_MODE_NO_ACCESS;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (inheritance)
                        child.setAccessMode_HideAndNoAccess (inheritance);
                    else if (!inheritance && child.isDevice)
                        child.setAccessMode_HideAndNoAccess (false);
                    //else: group children are left unchanged
                }
            }

            // a group stays visible if any of its child groups is visible (evaluated after the children are processed)
            if (!inheritance && !this.isDevice)
                this.visibleOnTree = hasAnyVisibleChildGroup();

            if (!this.isDevice) {
                TreeNode parentNode = getParentTreeNode();
                while (parentNode != null) {
                    parentNode.hasHiddenGroup = true;

                    parentNode = parentNode.getParentTreeNode();
                }
            }
        }

        /**
         * Resets the whole subtree to visible, read-write and no hidden groups; applyAclListRules
         * starts from this state.
         */
        private void setAccessMode_initAcl() {

            //setting node itself
            this.visibleOnTree = true;
            this.hasHiddenGroup = false;
            this.accessMode = AclView.ACCESS_MODE_READ_WRITE;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes())
                    child.setAccessMode_initAcl();
            }
        }

        /**
         * Any child counts, devices included: a visible child, or a hidden child that has a
         * visible descendant, makes the result true.
         */
        private boolean hasAnyVisibleChildGroup() {
            boolean hasVisibleChild = false;
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (child.isVisibleOnTree())
                        hasVisibleChild = true;
                    else {
                        hasVisibleChild = child.hasAnyVisibleChildGroup(); //recurse
                    }
                    if (hasVisibleChild) //no need to check the remaining children once a visible one is found
                        break;
                }
            }
            return hasVisibleChild;
        }

        public boolean isChildOfHiddenGroup() {
            boolean isChildOfHiddenGroup = false;
            TreeNode parentNode = getParentTreeNode();
            while (parentNode != null) {
                if (parentNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS && parentNode.isVisibleOnTree())
                    isChildOfHiddenGroup = true;
                else
                    isChildOfHiddenGroup = false;

                parentNode = parentNode.getParentTreeNode();
            }
            return isChildOfHiddenGroup;
        }

        private void inheritAclFromParent (TreeNode parentTreeNode) {
        }

        /**
         * Write-once identifier, used by findTreeNodeById and getTreeNodeById; see setId.
         */
        private String id;


        public String getId() {
            return id;
        }

        /**
         * Only a null or empty id is replaced, so later calls, including those from setUniqeIds,
         * leave an existing id unchanged.
         */
        public void setId(String id) {
            if (this.id == null || this.id.equals(""))
                this.id = id;
        } 
	}

	/**
	 * Shared by every node of this tree through the outer instance; getDeviceObject reads it by
	 * node name. ConcurrentHashMap rejects null keys and values, so a lookup with a null key
	 * throws.
	 */
	private ConcurrentHashMap<String, DeviceObject> devicesList = null;
	/**
	 * Ordering rule for root-level device nodes; sortTree sets it, and compareTo uses it when a
	 * node has no parent.
	 */
	private boolean compareByIp = true;

	/**
	 * Bend point of a link on a map; the position is serialized, while the composite is held only
	 * at run time.
	 */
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
		private transient Composite anchorComposite = null;
		// sets the graphical composite of this anchor
		public void setAnchorComposite(Composite anchorComposite) {
			this.anchorComposite = anchorComposite;
		}
		public Composite getAnchorComposite() {
			return anchorComposite;
		}
	
	}

    /**
     * View name to AclView; created on demand by getAclViews and addAclView.
     */
    private HashMap<String,AclView> views = null;
    /**
     * User login to the names of the views assigned to that user; applyAclListRules reads it.
     */
    private HashMap<String,ArrayList<String>> userViews = null;

    private int devListVersion = 1;

    private long deviceListId = 0;

    /**
     * rootNodes stays null until the first root is added; each add method allocates it on demand.
     */
    public DevicesLogicTree() {
        devicesList = new ConcurrentHashMap<>();
    }

    /**
     * Shallow copy: the clone shares rootNodes, devicesList, views and channels with this tree.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Empties views, user views, roots and devices in place without deleting nodes one by one, so
     * background files and device logouts are not handled here. The SHOW_ALL view is put back only
     * when a view table already existed.
     */
    protected void clearDevicesLogicTree () {
        if (views != null) {
            views.clear();
            addAclView ("SHOW_ALL", new AclView("SHOW_ALL", AclView.ACCESS_MODE_READ_WRITE, null, true)); // the 'SHOW_ALL' view is always added back into the emptied acl-views group
        }

        if (userViews != null)
            userViews.clear();

        if (rootNodes != null)
            rootNodes.clear();

        // All LMMP processors are unregistered together when the device map is emptied, instead of
        // one per device as removeDeviceFromList does.
        if (devicesList != null) {
            devicesList.clear();
            Lmmp.lmmpInstance().unregisterAllLmmpProcessors ();
        }
    }

    //adding a TreeNodeChain (TreeNode and its subnodes) into common DevicesLogicTree, Returns a pointer to just added Tree Node (leaf Node, the deepest one)
    public TreeNode addTreeGroupNodeChain (String treeNodeChain) {

        // The first dotted segment selects or creates a root group and addGrpChildNodeChain
        // handles the rest. Example: "Site.Floor1" gives root Site with group Floor1 and returns
        // Floor1; "Site" returns the root itself. A null chain throws.
        if (rootNodes == null)
            rootNodes = new ArrayList<TreeNode>();

        TreeNode rootTreeNode = null;

        String[] nodeChain = treeNodeChain.split("\\.");
        if (nodeChain != null && nodeChain.length > 0) {
            // With several roots of the same name the last one wins, since the loop does not stop
            // at the first match.
            if (isRootNodeExist(nodeChain[0])) {
                for (int i=0; i<rootNodes.size(); i++) {
                    if (rootNodes.get(i).getTreeNodeName().equals(nodeChain[0])) {
                        rootTreeNode = rootNodes.get(i);
                    }
                }
            }
            else {
                // New roots created here get a random id, unlike roots created through
                // addTreeRootNode.
                rootTreeNode = new TreeNode(null, nodeChain[0], false);
                rootTreeNode.setId(UUID.randomUUID().toString());
                rootNodes.add(rootTreeNode);
            }
        }
        else
            return null;


        return rootTreeNode.addGrpChildNodeChain(treeNodeChain);
    }

    //adding a treeNode (device) into common DevicesLogicTree, Returns a pointer to just added Tree Node
    public TreeNode addTreeDeviceNode (DeviceObject device) {

        // The device's group path is created on demand, then a device node named after the address
        // is placed at the front of that group and registered with alarm counting.
        TreeNode deviceParentNode = addTreeGroupNodeChain (device.getDeviceGroup());	// device's group node is added into the tree if it is not there yet
        TreeNode devNode = deviceParentNode.addChildNode (device.getDeviceAddress(), true);
        devNode.setDeviceObject(device, true);

        return devNode;
    }

    /**
     * Creates a root without an id. Device roots go to the front and ignore the flag; group roots
     * get the flag and go to the end. Example: addTreeRootNode("Rings", false, 2, true) appends a
     * group with bit 2 set.
     */
    public TreeNode addTreeRootNode (String treeRootNodeName, boolean isDevice, int flagNo, boolean flagValue) {

        if (rootNodes == null)
            rootNodes = new ArrayList<TreeNode>();

        TreeNode rootTreeNode = new TreeNode(null, treeRootNodeName, isDevice);

        if (isDevice) {
            rootNodes.add(0, rootTreeNode);
        }
        else {
            rootTreeNode.setFlag (flagNo, flagValue);
            rootNodes.add(rootTreeNode);
        }
        return rootTreeNode;
    }

    /**
     * Same placement as the flagged overload, without setting any flag.
     */
    public TreeNode addTreeRootNode(String treeRootNodeName, boolean isDevice) {
        if (rootNodes == null)
            rootNodes = new ArrayList<>();

        TreeNode rootTreeNode = new TreeNode(null, treeRootNodeName, isDevice);

        if (isDevice)
            rootNodes.add(0, rootTreeNode);
        else {
            rootNodes.add(rootTreeNode);
        }
        return rootTreeNode;
    }

    /**
     * Adds an existing node only once. Device roots and the project root (bit 0) go to the front,
     * other groups to the end.
     */
    public TreeNode addTreeRootNode(TreeNode treeRootNode) {
        if (rootNodes == null)
            rootNodes = new ArrayList<>();

        if (!rootNodes.contains(treeRootNode)) {
            if (treeRootNode.isDevice())
                rootNodes.add(0, treeRootNode);
            else {
                if (treeRootNode.getFlag(0))
                    rootNodes.add(0, treeRootNode);
                else
                    rootNodes.add(treeRootNode);
            }
        }

        return treeRootNode;
    }

    /**
     * Searches each root depth-first for the id; rootNodes must already exist. In client mode
     * hidden subtrees are skipped because iterateTreeNodes uses getChildNodes.
     */
    public TreeNode findTreeNodeById(String id) {
        TreeNode foundTreeNode = null;
        for (TreeNode tn : rootNodes) {
            foundTreeNode = iterateTreeNodes(id, tn);
            if (foundTreeNode != null)
                break;
        }

        return foundTreeNode;
    }

    private TreeNode iterateTreeNodes(String id, TreeNode node) {
        TreeNode foundTreeNode = null;
        if (node.getId().equals(id))
            return node;
        if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
            for (TreeNode root : node.getChildNodes()) {
                foundTreeNode = iterateTreeNodes(id, root);
                if (foundTreeNode != null)
                    break;
            }
        }

        return foundTreeNode;
    }

    /**
     * Client mode returns a new list of visible roots; otherwise the live list, which may be null.
     */
    public ArrayList<TreeNode> getTreeRootNodesList () {
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            if (rootNodes != null) {
                ArrayList<TreeNode> visibleChildNodes = new ArrayList<TreeNode>();
                for (TreeNode node : rootNodes) {
                    if (node.isVisibleOnTree())
                        visibleChildNodes.add(node);
                }
                return visibleChildNodes;
            }
            else
                return null;
        }
        else
            return getAllTreeRootNodesList();
    }

    public ArrayList<TreeNode> getAllTreeRootNodesList () {
        return rootNodes;
    }

    public ConcurrentHashMap<String, DeviceObject> getDevicesList () {
        return devicesList;
    }

    public boolean containsDevice(String deviceAddress) {
        return devicesList.containsKey(deviceAddress);
    }

    public boolean isRootNodeExist( String grpChildNodeName) {

        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i=0; i<rootNodes.size(); i++) {
                if (rootNodes.get(i).getTreeNodeName().equals(grpChildNodeName))
                    return true;
            }
            return false;
        }
        else
            return false;

    }

    /**
     * Returns the first root whose given flag bit is set, or null; if two roots share the bit,
     * only the first is ever found.
     */
    public TreeNode getRootNodeWithFlag (int flagBitNo) {

        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i=0; i<rootNodes.size(); i++) {
                boolean hasFlag = rootNodes.get(i).getFlag (flagBitNo);
                if (hasFlag)
                    return rootNodes.get(i);
            }
            return null;
        }
        else
            return null;

    }

    /**
     * Builds the Rings group: for each device with ring data it reads two ring slots, and for each
     * enabled slot copies the device's node into a "Ring no N" group under the Rings root,
     * creating both groups on demand. Returns the Rings root, or null when no device has an
     * enabled slot, even if the root exists.
     */
    public TreeNode groupRingDevices() {
        if (devicesList != null) {
            TreeNode ringsGroupNode = null;
            // A snapshot of the keys is iterated, so devices added or removed meanwhile do not
            // disturb the loop.
            Object[] keySet = devicesList.keySet().toArray();

            for (int i = 0; i < keySet.length; i++) {
                DeviceObject tmp = devicesList.get(keySet[i]);
                // UDP-data path: the device has the M frame and all six ring values for both slots
                // are non-empty.
                if (tmp != null && tmp.checkDeviceUdpDataFrame("M") && !tmp.getUdpData("M", "RIM1").equals("") && !tmp.getUdpData("M", "RIN1").equals("") && !tmp.getUdpData("M", "RIC1").equals("") && !tmp.getUdpData("M", "RIM2").equals("") && !tmp.getUdpData("M", "RIN2").equals("") && !tmp.getUdpData("M", "RIC2").equals("")) {
                    // A value of "1" in either slot's RIM field selects the device; the Rings root
                    // is created or fetched only then.
                    if (tmp.getUdpData("M", "RIM1").equals("1") || tmp.getUdpData("M", "RIM2").equals("1")) {
                        if (ringsGroupNode == null) {
                            if (getRootNodeWithFlag(2) == null) {
                                ringsGroupNode = addTreeRootNode("Rings", false, 2, true);
                            } else {
                                ringsGroupNode = getRootNodeWithFlag(2);
                            }
                        }
                        if (ringsGroupNode != null) {
                            if (tmp.getUdpData("M", "RIM1").equals("1")) {
                                String ringNo = tmp.getUdpData("M", "RIN1");
                                TreeNode ringNoNode = null;

                                // The ring group name is "Ring no " followed by the ring number;
                                // new String builds the same text and equals compares content.
                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }
                                if (ringNoNode != null) {
                                    // A device already listed in this ring group, matched by node
                                    // name against the device address, is not copied again, so
                                    // repeated calls add no duplicates.
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        // The node from getTreeNode is copied, so the ring entry
                                        // becomes another node copy of the same DeviceObject and
                                        // counts its alarm when attached.
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                            if (tmp.getUdpData("M", "RIM2").equals("1")) {
                                String ringNo = tmp.getUdpData("M", "RIN2");
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }

                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (tmp != null && tmp.checkDeviceUdpDataFrame("Y") && tmp.checkDeviceXmlDataFrame("ring_config")) {

                    // XML path for devices with the Y frame and a ring_config document: indexes 0
                    // and 1 give the enable value and ring number of the two rings, read through
                    // the xpaths of XmlHandler.
                    String enable_ring_0 = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_enable_ring, 0);
                    String enable_ring_1 = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_enable_ring, 1);

                    if (enable_ring_0.equals("1") || enable_ring_1.equals("1")) {
                        if (ringsGroupNode == null) {
                            if (getRootNodeWithFlag(2) == null) {
                                ringsGroupNode = addTreeRootNode("Rings", false, 2, true);
                            } else {
                                ringsGroupNode = getRootNodeWithFlag(2);
                            }
                        }
                        if (ringsGroupNode != null) {
                            if (enable_ring_0.equals("1")) {
                                String ringNo = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_number, 0);
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }
                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                            if (enable_ring_1.equals("1")) {
                                String ringNo = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_number, 1);
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }

                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return ringsGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Creates or fetches the Alarm List root (bit 1) and copies into it every UNAVAILABLE device
     * whose alarm is not globally confirmed and none of whose node copies is already a direct
     * child there. Returns the Alarm List root, or null when the device map is null.
     */
    public TreeNode groupNotAvailableDevices() {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = null;
            if (getRootNodeWithFlag(1) == null) {
                alarmListGroupNode = addTreeRootNode("Alarm List", false, 1, true);
            } else {
                alarmListGroupNode = getRootNodeWithFlag(1);
            }

            Object[] keySet = devicesList.keySet().toArray();

            for (int i = 0; i < keySet.length; i++) {
                DeviceObject tmp = devicesList.get(keySet[i]);
                if (tmp != null && tmp.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE && !tmp.isGlobalAlarmConfirmed() && alarmListGroupNode != null) {
                    boolean atTheList = false;
                    if (alarmListGroupNode.getChildNodes() != null) {
                        for (int x = 0; x < tmp.getAllNodeCopies().size(); x++) {
                            if (alarmListGroupNode.getChildNodes().contains(tmp.getAllNodeCopies().get(x))) {
                                atTheList = true;
                                break;
                            }
                        }
                    }

                    if (!atTheList) {
                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                        if (deviceTreeNode != null) {
                            deviceTreeNode.copyNodeToNewParentNode(alarmListGroupNode);
                        }
                    }
                }
            }
            return alarmListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Creates the Alarm List root, collapsed, when missing; never returns null while the device
     * map exists.
     */
    public TreeNode getAlarmListNode() {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = null;
            if (getRootNodeWithFlag(1) == null) {
                alarmListGroupNode = addTreeRootNode("Alarm List", false, 1, true);
                alarmListGroupNode.setExpanded(false);
            } else {
                alarmListGroupNode = getRootNodeWithFlag(1);
            }
            return alarmListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Adds one copy of the device's node to the Alarm List when the device is UNAVAILABLE, not
     * globally confirmed and not already listed through any of its node copies. Returns the new
     * copy, or null when nothing was added.
     */
    public TreeNode addToAlarmList(DeviceObject device) {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = getAlarmListNode();

            if (alarmListGroupNode != null && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE && !device.isGlobalAlarmConfirmed()) {

                boolean atTheList = false;
                if (alarmListGroupNode.getChildNodes() != null && device.getAllNodeCopies() != null) {

                    for (int x = 0; x < device.getAllNodeCopies().size(); x++) {
                        if (alarmListGroupNode.getChildNodes().contains(device.getAllNodeCopies().get(x))) {
                            atTheList = true;
                            break;
                        }
                    }
                }

                if (!atTheList) {
                    TreeNode deviceTreeNode = (TreeNode) device.getTreeNode();
                    if (deviceTreeNode != null) {
                        TreeNode copyOfCurrentNode = new TreeNode(alarmListGroupNode, deviceTreeNode.treeNodeName, deviceTreeNode.isDevice);
                        deviceTreeNode.createCopyOfTreeNode(deviceTreeNode, copyOfCurrentNode);
                        alarmListGroupNode.addChildNode(copyOfCurrentNode);
                        return copyOfCurrentNode;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds the Alarm List by name rather than by flag, and needs rootNodes to exist. A listed
     * copy is removed when the device has other copies; when it is the device's only node it
     * becomes a root instead of being deleted, so the device stays in the tree. Returns the Alarm
     * List root, or null when there is none.
     */
    public TreeNode removeFromAlarmList(DeviceObject device) {
        TreeNode alarmListGroupNode = null;
        for (int x = 0; x < rootNodes.size(); x++) {
            if (rootNodes.get(x).getTreeNodeName().equals("Alarm List")) {
                alarmListGroupNode = rootNodes.get(x);
                break;
            }
        }

        if (alarmListGroupNode != null) {
            if (device != null) {
                for (int i = 0; i < device.getAllNodeCopies().size(); i++) {
                    TreeNode tmpNode = (TreeNode) device.getAllNodeCopies().get(i);
                    if (alarmListGroupNode.childNodes != null && alarmListGroupNode.childNodes.contains(tmpNode)) {
                        // With two or more copies the alarm copy leaves the list and the device's
                        // copy list, and the device's other nodes are untouched.
                        if (device.getAllNodeCopies() != null && device.getAllNodeCopies().size() >= 2) {
                            alarmListGroupNode.removeChildNode(tmpNode);
                            device.removeTreeNode(tmpNode);
                            return alarmListGroupNode;
                        } else if (device.getAllNodeCopies() != null && device.getAllNodeCopies().size() == 1) {
                            // Only copy: moveNodeToNewParentNode(null) turns it into a root,
                            // keeping both the device and its node.
                            tmpNode.moveNodeToNewParentNode(null);
                            return alarmListGroupNode;
                        } else {
                            return alarmListGroupNode;
                        }
                    }
                }
                return alarmListGroupNode;
            } else {
                return alarmListGroupNode;
            }
        } else {
            return null;
        }
    }

    /**
     * Creates or fetches the RMA List root, identified by bit 3.
     */
    public TreeNode getRmaListNode() {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = null;
            if (getRootNodeWithFlag(3) == null) {
                rmaListGroupNode = addTreeRootNode("RMA List", false, 3, true);
            } else {
                rmaListGroupNode = getRootNodeWithFlag(3);
            }
            return rmaListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * A null alias returns the RMA List root; otherwise the child group named after the alias is
     * returned, created when missing.
     */
    public TreeNode getRmaRangeNode(String rangeAlias) {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = getRmaListNode();

            if (rangeAlias != null) {
                // add node, if does not exist
                // search
                TreeNode rangeNode = null;
                if (rmaListGroupNode != null) {
                    // In client mode getGroupChildNodes also returns visible devices, so a device
                    // node named like the alias would match too.
                    ArrayList<TreeNode> rangeNodes = rmaListGroupNode.getGroupChildNodes();
                    for (TreeNode treeNode : rangeNodes) {
                        if (treeNode != null && treeNode.getTreeNodeName().equals(rangeAlias)) {
                            rangeNode = treeNode;
                            break;
                        }
                    }
                    // add
                    if (rangeNode == null) {
                        rangeNode = rmaListGroupNode.addChildNode(rangeAlias, false);
                    }
                    return rangeNode;
                } else {
                    return rangeNode;
                }
            } else {
                return rmaListGroupNode;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the device under the RMA range group for rangeAlias unless any of its node copies is
     * already somewhere under the RMA List, so a device sits in at most one range. A device
     * without a tree node gets a fresh device node in the range. Returns the new node, or null
     * when nothing was added.
     */
    public TreeNode addToRmaList(String rangeAlias, DeviceObject device) {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = getRmaRangeNode(null);

            if (rmaListGroupNode != null && device != null) {

                // The duplicate check spans every range under the RMA root, not only the target
                // range.
                ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
                rmaListGroupNode.getChildDeviceNodesList(childDeviceNodesList);

                boolean atTheList = false;
                if (childDeviceNodesList != null && childDeviceNodesList.size() > 0 && device.getAllNodeCopies() != null) {

                    for (int x = 0; x < device.getAllNodeCopies().size(); x++) {
                        if (childDeviceNodesList.contains(device.getAllNodeCopies().get(x))) {
                            atTheList = true;
                            break;
                        }
                    }
                }

                rmaListGroupNode = getRmaRangeNode(rangeAlias);
                if (rmaListGroupNode != null) {
                    if (!atTheList) {
                        TreeNode deviceTreeNode = (TreeNode) device.getTreeNode();
                        if (deviceTreeNode != null) {
                            TreeNode copyOfCurrentNode = new TreeNode(rmaListGroupNode, deviceTreeNode.treeNodeName, deviceTreeNode.isDevice);
                            deviceTreeNode.createCopyOfTreeNode(deviceTreeNode, copyOfCurrentNode);
                            rmaListGroupNode.addChildNode(copyOfCurrentNode);
                            return copyOfCurrentNode;
                        } else {
                            // With no existing node to copy, a device node named after the address
                            // is created and linked to the device.
                            deviceTreeNode = rmaListGroupNode.addChildNode(device.getDeviceAddress(), true);
                            if (deviceTreeNode != null) {
                                device.addTreeNode(deviceTreeNode);
                                deviceTreeNode.setDeviceObject(device, true);
                                return deviceTreeNode;
                            } else {
                                return null;
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * compareByIp is stored first so root-level devices, which have no parent flag, use it during
     * compareTo.
     */
    public void sortTree(boolean byIp) {
        compareByIp = byIp;
        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i = 0; i < rootNodes.size(); i++) {
                rootNodes.get(i).sortTreeNodes(compareByIp);
            }
        }
    }

    /**
     * Runs the per-type cleanup before removal, then refreshes the device service pairing. Devices
     * whose address is not a key are ignored.
     */
    private void removeDeviceFromList(DeviceObject device) {

        if (devicesList != null && devicesList.containsKey(device.getDeviceAddress())) {
            // LMMP devices unregister their processor; the XML switch type logs out of its HTTP
            // session through DeviceHttpGetSetData.
            if (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {
                Lmmp.lmmpInstance().unregisterLmmpProcessor(device.getDeviceAddress());
            } else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
                new DeviceHttpGetSetData(device).logout();
            }
            devicesList.remove(device.getDeviceAddress());
            PairServiceDevice.fillDeviceObjectsServicesListFromServices(ServicesLogicHandler.getInstance().getArrayServices());
        }
    }

	// this method is used for initializing all loaded devices after the
	// devicesList tree was loaded
	public void initDeviceObjects() {

		// first check in all DeviceObjects on virtual devices (nodes without
		// devices)
		if (devicesList != null) {
			// The key snapshot matters because deleting virtual device nodes removes entries from
			// devicesList during the loop.
			Object[] keySet = devicesList.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {

				DeviceObject tmpDev = devicesList.get(keySet[i]);

				// Virtual devices are removed from the tree entirely; every other device is only
				// trimmed with clearToSaveObject.
				if (tmpDev.virtualDevice) {

					// if found, look for nodes without devices in the all node
					// list of the parent device node
					ArrayList<Object> nodes = tmpDev.getAllNodeCopies();

					// The count is fixed before the loop and index 0 is read on each pass, so the
					// loop expects deleteTreeNode to shrink the copy list through removeTreeNode.
					int nodesSize = nodes.size();
					// remove all virtual nodes from the tree
					for (int x = 0; x < nodesSize; x++) {

						// first get parent node
						TreeNode parentNode = ((TreeNode) nodes.get(0)).getTopRootNode();

						((TreeNode) nodes.get(0)).deleteTreeNode();

						// parentNode is the copy's top root, captured before deletion; a root left
						// without any device nodes is deleted as well.
						if (parentNode != null) {
							// check the parent node if it has other child
							// device nodes
							ArrayList<TreeNode> tmpList = new ArrayList<TreeNode>();
							parentNode.getChildDeviceNodesList(tmpList);
							// if the parent node has no device child nodes
							// which can be initialized, remove it to save space
							if (tmpList.size() == 0) {
								parentNode.deleteTreeNode();
							}
							tmpList.clear();
						}
					}

				} else {
					tmpDev.clearToSaveObject();
				}
			}
		}
	}

	// called before saving, to empty dynamic groups for saving space
	public void removeDynamicGroups() {
		// getAlarmListNode creates the Alarm List when missing, so after this call there is no
		// Alarm List root. Deleting it deletes the alarm copies, and a device whose only node was
		// in the list also leaves devicesList.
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
			// Root devices are added once; group roots use TreeNode.getChildDeviceNodesList, which
			// also skips nodes already in the list.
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
			// Root device nodes are appended even when already in the list; duplicates below group
			// roots are still skipped by the TreeNode version.
			for (int i = 0; i < rootNodes.size(); i++) {
				// if we found a device, save it into the list
				if (rootNodes.get(i).isDevice) {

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
		// Every node is offered a fresh UUID, but setId keeps any existing non-empty id, so only
		// nodes without one, such as those from addChildNodeInit or addTreeRootNode, actually
		// receive an id. Hidden nodes are included.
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

		// Recurses over getAllChildNodes, so hidden nodes get ids too.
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

	public List<String> getTreeNodesChildsIds(TreeNode root) {

		// Pre-order list of the ids of root and its descendants; in client mode hidden subtrees
		// are left out.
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

	public List<DeviceObject> getTreeNodesChildsDevices(TreeNode root) {

		// Holds one entry per node in pre-order, root first, with null for nodes whose name is not
		// a device key, such as groups named differently from any device.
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
		private static final long serialVersionUID = 1L;

		/**
		 * color is the stored colour; displayColor overrides it at run time while it is non-zero.
		 */
		private int color, style, size;
		private ArrayList<MapLinkAnchor> anchorsList;
		private Object start, end;
		private String linkDescription = "", linkLength = "";
		private boolean isSingleMode = true;
		private String iWindowAtt = "", iiWindowAtt = "", iiiWindowAtt = "";
		/**
		 * Transient override of color, 0 meaning none; setBlink sets it to 3 and back to 0.
		 */
		private transient int displayColor = 0;

		/**
		 * The anchor list is stored as passed, not copied, and must be non-null for addLinkAnchor
		 * and deleteLinkAnchor.
		 */
		public MapLink(Object start, Object end, ArrayList<MapLinkAnchor> anchorList, int color, int size, int style) {

			this.start = start;
			this.end = end;

			this.anchorsList = anchorList;

			this.color = color;
			this.style = style;
			this.size = size;
		}

		/**
		 * Returns displayColor while it is non-zero. Example: with color 5, a blinking link
		 * reports 3, and after setBlink(false) it reports 5 again.
		 */
		public int getColor() {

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
			if (this.anchorsList.contains(mapLinkAnchorObject)) {
				this.anchorsList.remove(mapLinkAnchorObject);
			}
		}

		// Adds the anchor at the specified position in the link
		// NOTE: the position values start from zero !
		public void addLinkAnchor(int index, MapLinkAnchor mapLinkAnchorObject) {

			// An index at or past the end appends. Example: with two anchors, index 5 adds the
			// anchor as the third and index 1 inserts it before the former second.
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
		 * Each entry is a two-element list [start map, end map], each map holding one port key
		 * array mapped to a module image name.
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

		/**
		 * Non-empty lists are replaced by new empty ones; a list that was never created stays
		 * null, so getPortConnectionsNumber still reports -1 for it.
		 */
		public void clearPortConnections() {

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

		/**
		 * Appends one start-end port pair; ports are Integer arrays of length 2 or 4 as read by
		 * setBlink and checkPortConnectionStatus. The maps use the arrays as keys, so a port is
		 * found only by iterating the map.
		 */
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

		/**
		 * Returns -1 when no connection was ever added and 0 after clearPortConnections emptied an
		 * existing list.
		 */
		public int getPortConnectionsNumber() {
			int connectionsNumber = -1;

			// check which connection type was set, or none was set
			if (this.portConnections != null) {
				connectionsNumber = portConnections.size();
			}

			return connectionsNumber;
		}

		/* get start port data for corresponding connectionNumber id */
		public HashMap<Integer[], String> getStartPortConnection(int connectionNumber) {

			// Returns null for an out-of-range index or a malformed entry; entries built by
			// addNewPortConnection always have two elements.
			if (this.portConnections != null && this.portConnections.size() > connectionNumber) {

				ArrayList<HashMap<Integer[], String>> connection = this.portConnections.get(connectionNumber);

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

			// Picks the side by comparing the device to start and end, defaulting to start when it
			// matches neither, then ANDs the status of every port on that side and returns at the
			// first failure. Connections whose map does not hold exactly one key, or whose port
			// array is not 2 or 4 long, are skipped. A null device gives false; no connections
			// give true.
			if (deviceToCheck != null) {

				boolean startDevice = true;
				// check if the device is start or end device from the given
				// input
				if (deviceToCheck.equals(start)) {
					startDevice = true;
				} else if (deviceToCheck.equals(end)) {
					startDevice = false;
				}

				boolean linkStatus = true;

				int connectionCount = this.getPortConnectionsNumber();

				// go through all connections, and check if they are valid
				for (int i = 0; i < connectionCount; i++) {

					HashMap<Integer[], String> connection = startDevice ? this.getStartPortConnection(i)
							: this.getEndPortConnection(i);

					if (connection.size() == 1) {
						Integer[] port = connection.keySet().iterator().next();

						// Example: port {2, 4} checks module 2 port 4 with node and unit -1; {2,
						// 4, 1, 3} checks node 1 unit 3.
						if (port != null && (port.length == 2 || port.length == 4)) {
							int moduleNo = port[0];
							int portNo = port[1];
							int nodeId = (port.length == 4) ? port[2] : -1;
							int unitId = (port.length == 4) ? port[3] : -1;

							boolean templinkStatus = deviceToCheck.checkDeviceLinkStatus(nodeId, unitId, moduleNo,
									portNo);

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

		/**
		 * Any chassisNo other than 1 goes to chassis 2. Both lists are created on the first call,
		 * so getInsideChassisPortConnections returns an empty list rather than null afterwards.
		 */
		public void addNewInsideChassisPortConnection(int chassisNo, Integer[] startPort, String startModuleImage,
				Integer[] endPort, String endModuleImage) {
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

		/**
		 * Returns null for chassis numbers other than 1 and 2, and before any track was added.
		 */
		public ArrayList<ArrayList<HashMap<Integer[], String>>> getInsideChassisPortConnections(int chassisNo) {

			if (chassisNo == 1) {
				return insideChassis1PortConnections;
			} else if (chassisNo == 2) {
				return insideChassis2PortConnections;
			}

			return null;
		}

		private transient boolean blink_indicator = false;

		/**
		 * displayColor changes only on a state change, so a colour set through setDisplayColor
		 * survives repeated calls with the same state.
		 */
		public void setBlink(boolean blink) {
			if (blink) {
				if (!blink_indicator) {
					blink_indicator = true;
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

		/**
		 * The owning group is passed in because the connection does not store it. Returns the
		 * links from that group's table with this connection at either end; empty, never null.
		 */
		public ArrayList<MapLink> getConnectedLinks(TreeNode parentTreeNode) {

			ArrayList<MapLink> links = new ArrayList<MapLink>();

			// get all map links created in this tree
			Object[] keySet = ((parentTreeNode != null && parentTreeNode.mapLinks != null)
					? parentTreeNode.mapLinks.keySet().toArray() : null);

			if (keySet != null) {

				for (int i = 0; i < keySet.length; i++) {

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

		/**
		 * Removes those links, walking a snapshot of the keys so removals do not disturb the loop.
		 */
		public void removeConnectedLinks(TreeNode parentTreeNode) {

			// get all map links created in this tree
			Object[] keySet = ((parentTreeNode != null && parentTreeNode.mapLinks != null)
					? parentTreeNode.mapLinks.keySet().toArray() : null);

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

		/**
		 * Paired connection on another group's map, together with that group's node below;
		 * setBlink follows them to reach the device on the far side.
		 */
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
		/**
		 * Set only through its setter; addMapLink fills linkedLocalDeviceTreeNode alone.
		 */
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
			// Unpairs the remote side first, then removes the remote connection and one link
			// touching it from the remote group, and finally clears this side. This connection
			// stays in its own group's list; deleteTopologyElements clears that list itself.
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

			// The position is cleared along with the pairing.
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
	public ArrayList<DevicesLogicTree.Channel> getChannels() {
		return channels;
	}
	public void addChannel(Channel channel) {
		if (channels == null) {
			channels = new ArrayList<DevicesLogicTree.Channel>();
		}
		channels.add(channel);			
	}
	/**
	 * Connections are cleared first so their devices drop their references before the channel
	 * leaves the list.
	 */
	public void deleteChannel(Channel channel) {
		if ((channels != null) && (channels.contains(channel))) {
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
			// The list is created even for a null connection. An active connection whose device IP
			// is a key of devicesList is also registered with that DeviceObject; clearConnections
			// reverses this with the same test.
			if (connections == null) {
				connections = new ArrayList<DevicesLogicTree.ChannelConnection>();
			}
			if (connection != null) {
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
			// Unregisters each connection from its device with the same test addConection used,
			// then empties the list; the connections keep their parent channel reference.
			if (connections != null) {
				Iterator<ChannelConnection> connectionsIter = connections.iterator();
				ChannelConnection channelconnection = null;
				while (connectionsIter.hasNext()) {
					channelconnection = connectionsIter.next();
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
			// True when there are no connections. Only active connections to devices in the map
			// are checked, and only status 1 fails. Example: statuses [0, -1, 2] give true; [0, 1]
			// give false and stop the scan.
			boolean status = true;
			if (connections != null) {
				Iterator<ChannelConnection> connectionsIter = connections.iterator();
				ChannelConnection channelConnection = null;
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
			// Null and already present OIDs are ignored.
			if (monitoredObjects == null) {
				monitoredObjects = new ArrayList<String>();
			}
			if ((oid != null) && (monitoredObjects.indexOf(oid) == -1)) {
				monitoredObjects.add(oid);
			}
		}
		/**
		 * Remove monitored object from list of monitored objects
		 * @param oid Object to be removed from list of monitored objects
		 */
		public void removeMonitoredObject(final String oid) {
			// The list goes back to null when its last OID is removed, so getMonitoredObjects then
			// returns null rather than an empty list.
			if (monitoredObjects != null) {
				monitoredObjects.remove(oid);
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
		@Override
		public void setAccumulatedMessageId(long dbMessageId) {
			// -1 closes the accumulation group and clears both values. The first id after a closed
			// group records the current time and later ids keep that time. Example: ids 42 then 43
			// leave the timestamp taken at 42; -1 resets both to -1.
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
	public HashMap<String, AclView> getAclViews() {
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
	/**
	 * Removes the first view bound to the node only. The loop stops after views.remove because the
	 * key-set iterator would throw ConcurrentModificationException on its next call to next().
	 */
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
					views.remove(viewName);
					break;
				}
			}
		}
	}
	public HashMap<String, ArrayList<String>> getUserViews() {
		if (userViews == null) {
			userViews = new HashMap<String,ArrayList<String>>();
		}
		return userViews;
	}
	public void setUserViews(HashMap<String, ArrayList<String>> userViews) {
		this.userViews = userViews;
	}
	public void deleteAclUser(String userLogin) {
		if ((userViews != null) && (userLogin != null)) {
			userViews.remove(userLogin);
		}
	}
	/**
	 * Resets the whole tree to visible read-write, then, for rights values outside the listed set,
	 * applies the user's views. Views are grouped by their node's level, or level 0 for node-less
	 * views covering all roots, and applied from the top down, so deeper views override shallower
	 * ones. Within a level hiding runs first, then showing for views whose node was not hidden at
	 * that level.
	 */
	public void applyAclListRules(String userLogin, int rights) {
		// reset access modes of the whole tree
		if (getAllTreeRootNodesList() != null) {
			for (TreeNode rootNode : getAllTreeRootNodesList()) {
				rootNode.setAccessMode_initAcl();
			}
		}
		// views are applied only for rights levels other than the listed ones
		if ((rights != -255) && (rights != 0) && (rights != 7) && (rights != 4) && (rights != 5) && (rights != 6) && (rights != 8)) {
			if ((userLogin != null) && (views != null) && (userViews != null) && userViews.containsKey(userLogin) &&
					(userViews.get(userLogin) != null) && (userViews.get(userLogin).size() > 0)) {
				Iterator<String> aclViewIterator = views.keySet().iterator();
				// user views grouped by tree level of their node (0 for views over all root nodes)
				HashMap<Integer,ArrayList<AclView>> currentUserViews = new HashMap<Integer,ArrayList<AclView>>();
				while (aclViewIterator.hasNext()) {
					String viewName = aclViewIterator.next();
					if (userViews.get(userLogin).indexOf(viewName) != -1) {
						AclView aclView = views.get(viewName);
						// A view without a node is ignored unless it applies to subgroups, in
						// which case it covers every root at level 0.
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
				Collections.sort(sortedKeys);
				Iterator<Integer> sortedKeysIterator = sortedKeys.iterator();
				while (sortedKeysIterator.hasNext()) {
					ArrayList<AclView> levelAclViews = currentUserViews.get(sortedKeysIterator.next());
					Iterator<AclView> levelAclViewsIterator = levelAclViews.iterator();
					// Nodes hidden at this level; a show view on the same level for the same node
					// is skipped, so no access wins within a level.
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
					// Example: NO_ACCESS applying to subgroups on root R and READ_ONLY on R's
					// child group C: R's subtree is hidden at level 0, then C is shown read-only
					// at level 1, and setVisibleOnTree makes R visible again while R keeps no
					// access, so C stays reachable.
					while (levelAclViewsIterator.hasNext()) {
						AclView aclView = levelAclViewsIterator.next();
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
		
		// Debug dump to standard output of the device keys and of every node with its visibility
		// and access fields.
		System.out.println("Devices List: " + devicesList.keySet());
		System.out.println("Root Nodes: " + this.rootNodes);
		// jezeli lista root nodes istnieje i posiada niepusty wierzcholek
		if (this.rootNodes != null && this.rootNodes.size() > 0) {
			// przejdz po wszystkich dzieciach i wypisz na ekranie informacje
			for (int i = 0;i < rootNodes.size();i++) {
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
		// One tab per tree level indents the output; roots get none.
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
			// Prints each node that has children with its parent, then recurses; getChildNodes
			// leaves out hidden children in client mode.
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
