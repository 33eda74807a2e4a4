package com.selvevio.deviceList;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceDataStorage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Tree of device and group nodes: the node structure, child handling, copying,
 * moving and deletion of nodes.
 */
public class DevicesLogicTree implements Serializable, Cloneable 
{
	/**
	 * Changing this value makes previously serialized trees unreadable.
	 */
	private static final long serialVersionUID = 123456789L;
	
	private ArrayList<TreeNode> rootNodes;
	private ArrayList<String> rootNodesNames;
	
	/**
	 * This is an inner class, so serializing a node also serializes its enclosing
	 * DevicesLogicTree.
	 */
	public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable 
	{
		private String mapBackgroundFileName = null;
		/**
		 * The keys are arrays, which hash by identity, so a lookup needs the same array instance
		 * that was stored.
		 */
		private HashMap<Object[], MapLink> mapLinks;
		
		private boolean isStackNodeDevice = false;		
		
		private int nodeId = -1;
		
		private boolean isStackUnitDevice = false;
		
		/** Rack unit ID of this node when it is a unit of a stack node device */
		private int rackUnitId = -1;
		
		
		private static final long serialVersionUID = 1L;
		
		private TreeNode parentTreeNode = null;
		private String treeNodeName = null;
		private ArrayList<TreeNode> childNodes = null;
		@SuppressWarnings("unused")
		private ArrayList<String> childNodesNames = null;
		private boolean isDevice = false;
		@SuppressWarnings("unused")
		private boolean isExpaned = false;
		@SuppressWarnings("unused")
		private boolean compareNodeByIp = true;
		
		/* nodeFlags: a list of bit represent some properties
		 * 0 bit: this node is the project root node
		*/
		private int nodeFlags = 0;
		
		public TreeNode(TreeNode parentTreeNode, String treeNodeName, boolean isDevice)
		{
			this.parentTreeNode = parentTreeNode;
			this.treeNodeName = treeNodeName;
			this.isExpaned = false;
			this.setDevice(isDevice);
			mapLinks = new HashMap<Object[], MapLink>();
		}
		
		/**
		 * This is a shallow copy: the clone shares the parent, child list and map links with the
		 * original.
		 */
		public Object clone() throws CloneNotSupportedException 
		{
		
			return super.clone();
			
		}
		
		public int getNodeLevel() 
		{
			// Root nodes are level 0 and their children are level 1.
			int level = -1;
			TreeNode currentParent = this;
			do {
				level++;
				currentParent = currentParent.parentTreeNode;
			} while(currentParent != null);
			return level;
		}
		
		public TreeNode getTreeNodeById(TreeNode tn, String nodeId) 
		{
			
			if (tn.getId().equals(nodeId)) {
				return tn;
			}
			// The search is depth-first and uses getChildNodes. In client mode, hidden nodes and
			// their subtrees are never searched.
			if (tn.getChildNodes() == null || tn.getChildNodes().size() <= 0) {
				return null;
			}
			Iterator<TreeNode> it = tn.getChildNodes().iterator();
			while (it.hasNext()) {
				TreeNode nextNode = (TreeNode) it.next();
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
		
		public TreeNode addChildNode(String childNodeName, boolean isDevice) 
		{
			
			if (childNodeName == null) {
				return null;
			}
			if (this.childNodes == null) {
				this.childNodes = new ArrayList<TreeNode>();
			}
			// A device node takes children only when flag 4 is set or it is a stack node or stack
			// unit.
			if (this.isDevice && !this.getFlag(4) &&
				!this.isStackNodeDevice() &&
				!this.isStackUnitDevice()) 
				{
				return null;
			}
			
			TreeNode childNode = null;
			
			childNode = new TreeNode(this, childNodeName, isDevice);
			childNode.setId(UUID.randomUUID().toString());

			if (isDevice) {
				// Device children go to the front of the list and groups to the end, so devices
				// list before groups.
				childNodes.add(0, childNode);
			} else {
				childNodes.add(childNode);
				// New groups take their ACL from this parent. Device nodes do not.
				childNode.inheritAclFromParent(this);
			}
			return childNode;
		}

		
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
		
		
		public TreeNode addChildNodeInit(String childNodeName, boolean isDevice) 
		{
			
			if (childNodeName == null) {
				return null;
			}
			if (this.childNodes == null) {
				this.childNodes = new ArrayList<TreeNode>();
			}
			// Group names are de-duplicated here: an existing group with the same name is returned
			// instead of a second one. Nodes made by this method get no id.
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
					// Precedence makes this status 2 always, or status 6 or 1 only when
					// previousAlarmStatus is set. The same test guards the decrements in
					// removeChildNode and deleteTreeNode, so the counter stays balanced.
					if (childNode.getDeviceObject().getDeviceStatus() == 2
							|| (childNode.getDeviceObject().getDeviceStatus() == 6 || 
							childNode.getDeviceObject().getDeviceStatus() == 1) 
							&& childNode.getDeviceObject().previousAlarmStatus) 
					{
						childNode.increaseAlarmCounter();
					}
				}
				childNode.refreshNodeTreeItemLook(true);
			} 
			else 
			{
				childNodes.add(childNode);
				childNode.inheritAclFromParent(this);
			}
		}
		
		
		
		public TreeNode addGrpChildNodeChain(String childNodeChain) 
		{			
			
			if (childNodeChain == null) 
			{
				return null;
			}
			
			// The first segment is skipped and taken to name this node. Example: "Root.A.B" finds
			// or creates group A under this node, then B under A, and returns B.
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
	
	
				
		
		public void deleteTreeNode() 
		{
			this.removeConnectedLinks();
			this.clearStackTreeNodeMapInfo();
			TreeNode parentNode = this.getParentTreeNode();
			if (this.isDevice) 
			{
				if (getDeviceObject() != null) 					
					{
						if (this.getDeviceObject().getDeviceStatus() == 2
								|| (this.getDeviceObject().getDeviceStatus() == 6 || this.getDeviceObject().getDeviceStatus() == 1) 
								&& this.getDeviceObject().previousAlarmStatus) 
						{
							
							this.decreaseAlarmCounter();
						}
													
						getDeviceObject().removeTreeNode(this);
						
						// The device data entry is dropped only when no other tree node still
						// holds this device object. Copies share one device object.
						if (this.getDeviceObject().getAllNodeCopies() == null || this.getDeviceObject().getAllNodeCopies().size() == 0) {
							DeviceDataStorage.getDeviceDataContainer().deleteDeviceDataStorageEntry(
									this.getDeviceObject().getDeviceAddress());
							removeDeviceFromList(this.getDeviceObject());
						}
				}
			} else {
			
				DevicesLogicTree.this.deleteAclView(this);
				
				if (this.mapBackgroundFileName != null) 
				{
					// The group's map background image is deleted from the application data
					// directory along with the group.
					File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + this.mapBackgroundFileName);
					if (f.exists()) {
						f.delete();
					}
				}
				
				ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
				// Device descendants are deleted first, so their alarm counters and device storage
				// entries are released before the groups holding them go.
				this.getChildDeviceNodesList(childDeviceNodesList);
				for (int i = 0; i < childDeviceNodesList.size(); i++ )
				{
					childDeviceNodesList.get(i).deleteTreeNode();
				}
				
				ArrayList<TreeNode> childrens = this.getChildNodes();
				if (childrens != null) {
					
					int _size = childrens.size();
					
					// Each child's deleteTreeNode removes it from this node's live child list, so
					// index 0 is always the next remaining child. The loop runs once per child
					// counted before deletion started.
					for (int initi= 0; initi < _size; initi++) {
						TreeNode deletedNode = (TreeNode) childrens.get(0); 
						deletedNode.deleteTreeNode();
					}				
				
				}
			} 
			
			if (parentNode != null) 
			{
				int index = parentNode.childNodes.indexOf(this);
				// Every occurrence is removed, so a node added to the same parent more than once
				// does not stay behind.
				while(index != (-1)) 
				{
					parentNode.childNodes.remove(index);
					index = parentNode.childNodes.indexOf(this);			
				} 
				
				parentNode.refreshNodeTreeItemLook(true);
			} else  {
				int index = DevicesLogicTree.this.rootNodes.indexOf(this);
				if (index != (-1)) 
				{
					DevicesLogicTree.this.rootNodes.remove(index);
				}
			}
		}

		
		public ArrayList<TreeNode> getChildNodes() 
		{
			// In client mode this returns a new filtered list, so changes to it never reach the
			// tree. Otherwise it returns the live child list.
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
		
		public ArrayList<TreeNode> getAllChildNodes() 
		{
			return this.childNodes;
		}

		public ArrayList<TreeNode> getWholeChildrenOfTreeNode(TreeNode tn) 
		{
			ArrayList<TreeNode> children = new ArrayList<TreeNode>();
			// The result is post-order: a node's descendants come before the node itself.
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
			
			if (childNodes == null || childNodes.size() <= 0)
			{
				return null;
			}
			
			for (int i=0; i < childNodes.size(); i++)
			{
				TreeNode nextNode = (TreeNode)childNodes.get(i);
				
				//	check if this node is a stack-able device or not
				if (!nextNode.getFlag(4) || nextNode.getDeviceObject() == null ||
						nextNode.getDeviceObject().checkDeviceUdpDataFrame("Y") || 
						nextNode.getDeviceObject().getDeviceType() == -1 || 
						nextNode.getDeviceObject().getDownloadDeviceType() == -1)
				{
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
		
			// This returns null, not an empty list, when no node qualifies.
			return mapChildNodes.size() > 0 ? mapChildNodes : null;
		}
		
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
		
		
		public int getAllGroupNodesCount() 
		{
			// Devices count 0 here, and a group with no child list counts as 1.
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
		 * This always returns a list, never null.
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
		 * This only changes the back-reference; neither parent's child list is updated.
		 */
		public void setParentTreeNode(TreeNode newParentTreeNode) 
		{
			if (newParentTreeNode != this.parentTreeNode) 
			{
				this.parentTreeNode = newParentTreeNode;
			}
		}

		
		public TreeNode moveNodeToNewParentNode(TreeNode newParentTreeNode) 
		{
			
			if (newParentTreeNode != null) 
			{
				// Moving onto itself or its current parent, or moving the top root node under its
				// own subtree, leaves the tree unchanged and returns this node.
				if ((newParentTreeNode != null) && (newParentTreeNode == this ||
						newParentTreeNode == this.getParentTreeNode() || this == newParentTreeNode.getTopRootNode() ||
						this.isRootNode(newParentTreeNode)))
				{
					return this;
				}
			}
			
			if (newParentTreeNode != null && !newParentTreeNode .isDevice()) 
			{
				// Map position, links and stack map info belong to the old map, so they are
				// cleared before the node is detached.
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
				// removeChildNode does not touch parentTreeNode, so this still reads the old
				// parent.
				TreeNode oldParentNode = this.getParentTreeNode();
				this.setParentTreeNode(newParentTreeNode);
				(newParentTreeNode).addChildNode(this);
				
				ArrayList<TreeNode> childGroups = this.getGroupChildNodes();
				
				for (TreeNode childGrp: childGroups ) {
					childGrp.inheritAclFromParent(newParentTreeNode);
				}
				
				boolean projectRootNode = this.getFlag(0); // 'Project Root Node' flag 
				// Only the value-16 bit survives a move; the project-root bit is handed over below
				// instead.
				this.nodeFlags = this.nodeFlags & 16; // reset other flags
				
				// if project root node is moved, set new destination parent node as a project root node
				if (projectRootNode) 
				{
					// The target tree's top root node loses all its other flags and becomes the
					// project root node.
					newParentTreeNode.getTopRootNode().nodeFlags = 0;
					newParentTreeNode.getTopRootNode().setFlag(0, true);
					newParentTreeNode.getTopRootNode().refreshNodeTreeItemLook(false);
				}
				newParentTreeNode.refreshNodeTreeItemLook(true);
				if (oldParentNode != null) 
				{
					oldParentNode.refreshNodeTreeItemLook(true);
				}
				// This branch returns the new parent, while the null branch returns the moved
				// node. A device target returns null and changes nothing.
				return newParentTreeNode;
			} 
			else if (newParentTreeNode == null) 
			{
				if (this.parentTreeNode != null) 
				{
					this.parentTreeNode.removeChildNode(this);
				}
				this.setParentTreeNode(null);
				DevicesLogicTree.this.addTreeRootNode(this);
				return this;
			}
			
			return null;
		}

		public TreeNode copyNodeToNewParentNode(TreeNode newParentTreeNode) 
		{
			if (newParentTreeNode != null && !newParentTreeNode.isDevice()) 
			{
				// The copy shares the device object with the original instead of duplicating it.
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

		public void createCopyOfTreeNode(TreeNode nodeToCopyFrom, TreeNode nodeToCopyTo) 
		{
			if (nodeToCopyFrom.isDevice() && nodeToCopyFrom.getDeviceObject() != null) 
			{
				nodeToCopyTo.setDeviceObject(nodeToCopyFrom.getDeviceObject(), false);
			}
			nodeToCopyTo.nodeFlags = nodeToCopyFrom.nodeFlags;
			
			nodeToCopyTo.isStackNodeDevice			= nodeToCopyFrom.isStackNodeDevice;
			nodeToCopyTo.nodeId						= nodeToCopyFrom.nodeId;
			nodeToCopyTo.isStackUnitDevice			= nodeToCopyFrom.isStackUnitDevice;
			nodeToCopyTo.rackUnitId					= nodeToCopyFrom.rackUnitId;
			
			if (nodeToCopyFrom.getChildNodesCount() > 0) 
			{
				// In client mode only visible children are copied, because getChildNodes filters
				// them.
				ArrayList<TreeNode> childNodes = nodeToCopyFrom.getChildNodes();
				for (int i = 0; i < childNodes.size(); i++) 
				{
					TreeNode nodeCopy =	new TreeNode(nodeToCopyTo, childNodes.get(i).treeNodeName, childNodes.get(i).isDevice);
					createCopyOfTreeNode(childNodes.get(i), nodeCopy);
					nodeToCopyTo.addChildNode(nodeCopy);
					
					nodeToCopyTo.setMapElementLocation(null);
					nodeToCopyTo.removeConnectedLinks();
					nodeToCopyTo.clearStackTreeNodeMapInfo();						
				}
			} 
		}

		public void removeChildNode(TreeNode childNode) 
		{
								 			
			int index = this.childNodes.indexOf(childNode);
			if (index != (-1)) 
			{
				if (childNode.getDeviceObject() != null) 
				{
					if (childNode.getDeviceObject().getDeviceStatus() == 2
							|| (childNode.getDeviceObject().getDeviceStatus() == 6 || 
							childNode.getDeviceObject().getDeviceStatus() == 1) 
							&& childNode.getDeviceObject().previousAlarmStatus) 
					{
						childNode.decreaseAlarmCounter();
						childNode.refreshNodeTreeItemLook(true);
					}
				}
				// Only the first occurrence is removed, and the alarm counter is decreased before
				// the node leaves the list.
				this.childNodes.remove(index);
			}
		} 
	}
	
}
