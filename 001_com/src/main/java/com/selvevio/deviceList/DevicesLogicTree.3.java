package com.selvevio.deviceList;
import com.selvevio.device.switch_MS653410MX.tools.MS653410MXHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DevicesLogicTree implements Serializable, Cloneable{

	/**
	 * tree node of the devices tree
	 */
	public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable
	{
		/** name of the tree node */
		private String treeNodeName = null;

		/**
		 * the childNodes field of the tree node
		 */
		private ArrayList<TreeNode> childNodes = null;

		/**
		 * the off map connections are used for group nodes which are supposed to
		 * show the status of an devices or node outside of the group
		 * */
		private ArrayList<OffMapConnection> offMapConnections;

		/**
		 * The getter and setter pass the list reference through unchanged, and the field is null
		 * until it is set.
		 */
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
			// This must run before the children are cleared and flag 4 is reset. It walks the
			// children and only acts while flag 4 is set, so reversing the order would leave unit
			// locations and links in place.
			clearStackTreeNodeMapInfo();

			if (childNodes != null)
			{
				childNodes.clear();
			}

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
				// Only units under stack nodes are cleared. Children that are not stack nodes are
				// skipped.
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

		/** is the tree node object a device or only a tree node label */
		private boolean isDevice = false;

		/* Stack Node Handling specific variable */
		// if isStackNodeDevice is true, the TreeNode is a node of a
		// stacked device and may contain stack unit sub elements
		private boolean isStackNodeDevice = false;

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

		/** StackUnit Device specific variables */

		// node id of the stack node on witch the stack unit is
		// located
		private int nodeId = -1;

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

			// Flag 4 must be set before the lookup and add below, because both return null while
			// it is unset. The item look is refreshed only when the flag actually changes.
			if (!getFlag(4))
			{
				setFlag(4, true);
				refreshNodeTreeItemLook(false);
			}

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
					// The GUI item is built only when it is missing or disposed, so repeated calls
					// for the same node id do not create duplicate items.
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

			TreeNode nodeNode = null;

			// This returns null unless the node is marked as stacked. The child list is scanned
			// again here so a direct call cannot add a second node with the same id. For example,
			// id 2 gets the name "Node: 2".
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

		/** StackUnit Device specific variables */
		private boolean isStackUnitDevice = false;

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

		/* StackUnit Device specific variables */
		// id of the rack unit of the tree node object
		private int rackUnitId = -1;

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
			// Returns -1 when the parent is missing or is not a stack node. -1 is also the default
			// nodeId, so a caller cannot tell these cases apart.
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
			// This builds a name from the unit up to the device, for example "Switch A, Node: 1,
			// Unit: 3". The device part is added only when the grandparent is a device with flag
			// 4. Otherwise the result is just the node name, or the plain tree node name.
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

			DeviceObject deviceObject = null;

			// This gives null unless the chain is unit, then stack node, then device node with
			// flag 4.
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
			TreeNode deviceTreeNode = null;

			// Unlike the device object lookup above, this does not check the device flag. The
			// grandparent is returned whenever the parent is a stack node.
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

			// Nothing is done if the stack node for nodeId does not exist yet, so
			// setupStackNodeTreeNode must run first.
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
			// Nothing is done unless a new module was reported.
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
			TreeNode rackUnitNode = null;

			// Units can only be added under a stack node. Otherwise this returns null. For
			// example, rack id 3 gets the name "Unit: 3".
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

				if (map_composite != null && !map_composite.isDisposed())
				{
					if (sync)
					{
						// With sync set, the colour change is queued with asyncExec and runs later
						// on the UI thread, while updatedMapInfoLabel below uses syncExec and
						// finishes before this method returns.
						GuiDisplay.getDisplayInstance().asyncExec(new Runnable()
						{

							@Override
							public void run()
							{
								// The composite can be disposed between queueing and running, so
								// every branch checks it again before touching it.
								DeviceObject mapElementDeviceObject = getDeviceObject();

								// A stack unit takes its colour from the stacked device two levels
								// up, not from its own device object.
								if (isStackUnitDevice)
								{

									mapElementDeviceObject = getStackUnitParentDeviceObject();
								}

								if (mapElementDeviceObject != null)
								{
									if (mapElementDeviceObject.getDeviceStatus() == 3)
									{
										// green
										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(5));
											map_composite.setData("bgcolor", "green");
											map_composite.notifyListeners(19, null);
										}
									}
									else if (mapElementDeviceObject.getDeviceStatus() == 2)
									{
										// red
										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(3));
											map_composite.setData("bgcolor", "red");
											map_composite.notifyListeners(19, null);
										}
									}
									else
									// yellow
									{

										if (map_composite != null && !map_composite.isDisposed())
										{
											map_composite.setBackground(GuiDisplay.getDisplayInstance()
													.getSystemColor(7));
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
							if (mapElementDeviceObject.getDeviceStatus() == 3)
							{
								// green
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(5));
									map_composite.setData("bgcolor", "green");
									map_composite.notifyListeners(19, null);
								}
							}
							else if (mapElementDeviceObject
									.getDeviceStatus() == 2)
							{
								// red
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(3));
									map_composite.setData("bgcolor", "red");
									map_composite.notifyListeners(19, null);
								}
							}
							else
							// yellow
							{
								if (map_composite != null && !map_composite.isDisposed())
								{
									map_composite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(7));
									map_composite.setData("bgcolor", "yellow");
								}
							}

						}
					}

					updatedMapInfoLabel(sync);
				}

				if (isDevice)
				{
					// Blink follows the same status as the colour. Status 2 always blinks. Status
					// 3 blinks only for an MS653410MX switch whose ring is enabled but reports a
					// false ring status.
					DeviceObject mapElementDeviceObject = getDeviceObject();

					if (isStackUnitDevice)
					{
						mapElementDeviceObject = getStackUnitParentDeviceObject();
					}

					if (mapElementDeviceObject != null)
					{
						if (mapElementDeviceObject.getDeviceStatus() == 3)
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
						else if (mapElementDeviceObject.getDeviceStatus() == 2)
						{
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

					// A group node blinks if any placed child blinks, or if a placed child has a
					// blinking link. Children without a map location are ignored.
					boolean blink = false;

					// all child elements should be checked as well

					try
					{
						if (getMapChildNodes(false) != null)
						{
							Iterator<TreeNode> nodesIterator = getMapChildNodes(false).iterator();

							while (nodesIterator.hasNext())
							{
								TreeNode tmpNode = nodesIterator.next();
								if (tmpNode.getMapElementLocation() != null)
								{
									if (!tmpNode.getBlinkIndicator())
									{

										Iterator<MapLink> linksIterator = tmpNode.getConnectedLinks().iterator();

										while (linksIterator.hasNext())
										{
											MapLink link = linksIterator.next();

											// The assignment inside the condition is deliberate:
											// each link's indicator overwrites blink, and the loop
											// stops at the first link that blinks, leaving blink
											// true.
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
						// On an exception the search stops, and the value found so far is still
						// applied below.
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
								// The label is kept on the composite under the "label" data key.
								// pack resizes it to fit the new text.
								Label l = (Label) map_composite.getData("label");

								if (l != null && !l.isDisposed())
								{

									// Devices show the address and name on two lines. Other nodes
									// show the tree node name, with a no-access marker added when
									// the access mode denies access.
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
	}

}
