package com.selvevio.TMv2;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.graphics.Point;

/**
 * Lays out the child nodes of a tree node on concentric circles and derives map links and off-map
 * connections from each device's neighbour table. Map elements and images are touched only for the
 * node held in selectedTreeNode.
 */
public class TopologyManager {
	private TreeNode selectedTreeNode = null;
	private MapImageCanvas mapImageCanvas = null;
	private int map_element_size = 25;

	/**
	 * Rebuilds or updates the map of selectedTreeNode. With buildForSubgroups it recurses into
	 * child groups and builds the maps of remote devices' parents. Those remote builds pass false,
	 * so they do not fan out again.
	 */
	public void buildTopology(TreeNode selectedTreeNode, boolean buildForSubgroups) {
		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);

		// A null child list leaves the node untouched, even its has-map flag. An empty list still
		// runs and sizes the map with one circle.
		if (childNodes == null) {
			return;
		}

		// Read before the flag is set below, or every group would look like an update on its first
		// build.
		boolean updateOnly = selectedTreeNode.isTreeNodeHasMap();

		if (!selectedTreeNode.isDevice()) {
			selectedTreeNode.setTreeNodeHasMap(true);
		}

		// An update keeps the larger side of the last image so existing positions stay inside it.
		// A first build uses 1000.
		int topology_area_width = updateOnly && selectedTreeNode.getLastImageSize() != null ? Math.max(selectedTreeNode.getLastImageSize()[0], selectedTreeNode.getLastImageSize()[1]) : 1000;
		int first_circle_radius, first_circle_elements = 10, number_of_circles = 0;

		// get number of circles
		int tmp = first_circle_elements, positioned = 0;
		// Ring sizes double from 10 (10, 20, 40, ...) until they hold more than all children. With
		// 25 children that gives 2 circles. Exactly 10 children also gives 2, because the test is
		// <=.
		do {
			number_of_circles++;
			positioned += tmp;
			tmp *= 2;
		} while (positioned <= childNodes.size());

		// With 1000 and 2 circles the radius is 500 / 3 = 166. The outer ring then sits one radius
		// inside the edge.
		first_circle_radius = (topology_area_width / 2) / (number_of_circles + 1);

		// Shifts the circle centre into the middle of the image: 3 * 166 = 498.
		int offset = (number_of_circles + 1) * first_circle_radius;

		int circle_elements = first_circle_elements, circle_no = 1, element_counter = 0;

		for (int i = 0; i < childNodes.size(); i++) {
			// Integer division. Rings of 10, 20 or 15 close exactly, but 7 elements step by 51
			// degrees.
			int angleIncrement = 360 / circle_elements, circleRadius = first_circle_radius * circle_no;

			int x = (int) (circleRadius * Math.cos(angleIncrement * i * (Math.PI / 180))) + offset;
			int y = (int) (circleRadius * Math.sin(angleIncrement * i * (Math.PI / 180))) + offset;

			// On an update only nodes without a stored location are placed, so positions the user
			// moved are kept.
			if (!updateOnly || childNodes.get(i).getMapElementLocation() == null)
				childNodes.get(i).setMapElementLocation(new Point(x, y));

			// if the currently selected node is the selectedTreeNode - add the map elements
			if (this.selectedTreeNode.equals(selectedTreeNode) && updateOnly && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
				// Elements are created only when missing or disposed, so repeated updates don't
				// stack duplicates.
				if (childNodes.get(i).getMapComposite() == null || childNodes.get(i).getMapComposite().isDisposed())
					addMapElement(childNodes.get(i), childNodes.get(i).getMapElementLocation());
			}

			// next circle condition checking
			element_counter++;
			// When a ring is full, the next one is twice as large, capped to the children still
			// left. With 25 children, after index 9 the cap is 25 - 9 - 1 = 15. After the last
			// child it may drop to 0, but the loop ends before it is used as a divisor.
			if (element_counter % circle_elements == 0) {
				circle_no++;
				circle_elements *= 2;
				if (circle_elements > childNodes.size() - i) {
					circle_elements = (childNodes.size() - i) - 1;
				}
				element_counter = 0;
			}
		}

		for (int i = 0; i < childNodes.size(); i++) {
			if (childNodes.get(i).isDevice()) {
				TreeNode localDeviceNode = childNodes.get(i);
				DeviceObject localDevice = null;
				// Stack units take their connections from the parent device object.
				if (childNodes.get(i).isStackUnitDevice()) {
					localDevice = childNodes.get(i).getStackUnitParentDeviceObject();

				} else {
					localDevice = childNodes.get(i).getDeviceObject();
				}

				// Maps a neighbour address to {local port, remote port}, with -1 for an unknown
				// port.
				HashMap<String, int[]> localConnections = getChildren(localDevice);

				if (localConnections != null && localConnections.size() > 0) {
					Iterator<String> ip_list = localConnections.keySet().iterator();
					while (ip_list.hasNext()) {
						String remoteDeviceIp = (String) ip_list.next();

						if (remoteDeviceIp != null && !remoteDeviceIp.equals("") && DevicesList.getDevicesListInstance().containsDevice(remoteDeviceIp)) {
							DeviceObject remoteDevice = DevicesList.getDevicesListInstance().getDeviceObject(remoteDeviceIp);
							TreeNode remoteDeviceNode = (TreeNode) remoteDevice.getTreeNodeOfParentNode(selectedTreeNode);

							// A link is added only when both ends are on this map and
							// checkLinkPresence finds none for the pair.
							if (remoteDeviceNode != null && childNodes.contains(remoteDeviceNode) && selectedTreeNode.checkLinkPresence(localDeviceNode, remoteDeviceNode) == null) {
								MapLink localLink = selectedTreeNode.addMapLink(localDeviceNode, remoteDeviceNode, null, 0x09,
										2, 1);

								int[] port_to_port = localConnections.get(remoteDeviceIp);
								
								// An unknown remote port is filled from the remote device's own
								// table entry for this device's address. The value is written into
								// port_to_port itself.
								if(port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
									// check remote port for connection to local device's IP
									HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
									if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
										int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
										if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
											port_to_port[1] = remote_port_to_port[0];
										}
									}
								}
								
								// Port pairs are recorded only when both ports are known.
								if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
									localLink.addNewPortConnection(new Integer[] { 0, port_to_port[0] }, "auto", new Integer[] { 0, port_to_port[1] },
											"auto");
									localLink.setStartType(localDevice.getDeviceType());
									localLink.setEndType(remoteDevice.getDeviceType());
								}
							} else if (remoteDeviceNode != null && !childNodes.contains(remoteDeviceNode)) {
								// Handling off-the-map links
								OffMapConnection localOffMap = null;
								if (selectedTreeNode.getOffMapConnections() != null) {
									for (OffMapConnection offMap : selectedTreeNode.getOffMapConnections()) {
										// Reuses an element for this local device whose remote end
										// is unset or is this same remote device.
										if (offMap != null && offMap.getLinkedLocalDeviceTreeNode() != null && offMap.getLinkedLocalDeviceTreeNode().equals(localDeviceNode)
												&& (offMap.getLinkedRemoteDeviceTreeNode() == null || offMap.getLinkedRemoteDeviceTreeNode().equals(remoteDeviceNode))) {
											localOffMap = offMap;
											break;
										}
									}
								}

								if (localOffMap == null) {
									int map_size = first_circle_radius * 2 * (number_of_circles + 1);
									int off_map_count = selectedTreeNode.getOffMapConnections() != null ? selectedTreeNode.getOffMapConnections().size() : 0;
									// Off-map elements fill rows from the top left, 40 px apart
									// and 50 px between rows. With a 996 map, max is 24, so the
									// 25th element (count 24) goes to x 15, y 65.
									int max = map_size / (map_element_size + 15);
									int off_map_position_x = 15 + (off_map_count % max) * (map_element_size + 15);
									int off_map_position_y = 15 + (off_map_count / max) * (map_element_size + 25);

									localOffMap = selectedTreeNode.addOffMapConnection();
									localOffMap.setPosition(new Point(off_map_position_x, off_map_position_y));
									localOffMap.setDescription("Link to " + remoteDeviceIp + " from " + remoteDeviceNode.getParentTreeNode().getTreeNodeName());
									localOffMap.setName("Link to " + remoteDeviceIp);
									localOffMap.setRemoteOffMapParentTreeNode(remoteDeviceNode.getParentTreeNode());
									localOffMap.setLinkedRemoteDeviceTreeNode(remoteDeviceNode);
									localOffMap.setLinkedLocalDeviceTreeNode(localDeviceNode);

									if (this.selectedTreeNode.equals(selectedTreeNode) && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
										addOffMapConnectionElement(localOffMap, localOffMap.getPosition());
									}
								} else {
									localOffMap.setRemoteOffMapParentTreeNode(remoteDeviceNode.getParentTreeNode());
									localOffMap.setLinkedRemoteDeviceTreeNode(remoteDeviceNode);
								}

								// Remote map build and link
								if (remoteDeviceNode.getParentTreeNode() == null) {
									// no remote map: only link the local device to its off-map element
									if (selectedTreeNode.checkLinkPresence(localDeviceNode, localOffMap) == null) {
										selectedTreeNode.addMapLink(localDeviceNode, localOffMap, null, 0x0F, 1, 2);
									}
									// Moves on to the next neighbour address.
									continue;
								}

								// build the remote map if it hasn't been built yet or the map element location is not present
								if (buildForSubgroups && (!remoteDeviceNode.getParentTreeNode().isTreeNodeHasMap() || remoteDeviceNode.getMapElementLocation() == null)) {
									buildTopology(remoteDeviceNode.getParentTreeNode(), false);
								}

								OffMapConnection remoteOffMap = null;
								ArrayList<OffMapConnection> remoteOffMaps = remoteDeviceNode.getParentTreeNode().getOffMapConnections();
								if (remoteOffMaps != null) {
									for (OffMapConnection remoteOffMapConnection : remoteOffMaps) {
										if (remoteOffMapConnection != null && remoteOffMapConnection.getLinkedLocalDeviceTreeNode() != null && remoteOffMapConnection.getLinkedLocalDeviceTreeNode().equals(remoteDeviceNode)
												&& (remoteOffMapConnection.getLinkedRemoteDeviceTreeNode() == null || (remoteOffMapConnection.getLinkedRemoteDeviceTreeNode() != null && remoteOffMapConnection.getLinkedRemoteDeviceTreeNode().equals(localDeviceNode)))) {
											remoteOffMap = remoteOffMapConnection;
											break;
										}
									}
								}

								if (remoteOffMap == null) {
									// The remote grid uses the remote image width, or 1000 before
									// any image size is stored.
									int remote_map_size = remoteDeviceNode.getParentTreeNode().getLastImageSize() != null ? remoteDeviceNode.getParentTreeNode().getLastImageSize()[0] : 1000;
									int remote_off_map_count = remoteDeviceNode.getParentTreeNode().getOffMapConnections() != null ? remoteDeviceNode.getParentTreeNode().getOffMapConnections().size() : 0;
									int remote_max = remote_map_size / (map_element_size + 15);
									int remote_off_map_position_x = 15 + (remote_off_map_count % remote_max) * (map_element_size + 15);
									int remote_off_map_position_y = 15 + (remote_off_map_count / remote_max) * (map_element_size + 25);

									remoteOffMap = remoteDeviceNode.getParentTreeNode().addOffMapConnection();
									remoteOffMap.setPosition(new Point(remote_off_map_position_x, remote_off_map_position_y));
									remoteOffMap.setDescription("Link to " + localDevice.getDeviceAddress() + " from " + selectedTreeNode.getTreeNodeName());
									remoteOffMap.setName("Link to " + localDevice.getDeviceAddress());
									remoteOffMap.setRemoteOffMapParentTreeNode(localDeviceNode.getParentTreeNode());
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
									remoteOffMap.setLinkedRemoteDeviceTreeNode(localDeviceNode);

									MapLink localLink = localDeviceNode.getParentTreeNode().checkLinkPresence(localDeviceNode, localOffMap);
									MapLink remoteLink = null;

									Object localStart = null;
									Object localEnd = null;
									Object remoteStart = null;
									Object remoteEnd = null;

									int startType = -1, endType = -1;
									boolean startPortFirst = true;

									// No local link yet: both links run from device to off-map
									// element on the local side and from off-map element to device
									// on the remote side.
									if (localLink == null) {
										localStart = localDeviceNode;
										localEnd = localOffMap;
										remoteStart = remoteOffMap;
										remoteEnd = remoteDeviceNode;

										startType = localDevice.getDeviceType();
										endType = remoteDevice.getDeviceType();
										startPortFirst = true;

										localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
										remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
												2);
									} else {
										if (localLink != null) {
											remoteStart = localLink.getStart() instanceof TreeNode ? remoteOffMap : remoteDeviceNode;
											remoteEnd = localLink.getStart() instanceof TreeNode ? remoteDeviceNode : remoteOffMap;

											startType = localLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
											endType = localLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
											startPortFirst = localLink.getStart() instanceof TreeNode;

											remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
													2);
										}
									}
									
									// Port pairs are rebuilt from the current tables, not added to
									// old ones.
									remoteLink.clearPortConnections();

									int[] port_to_port = localConnections.get(remoteDeviceIp);
									
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
										// check remote port for connection to local device's IP
										HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
										if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
											int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
											if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
												port_to_port[1] = remote_port_to_port[0];
											}
										}
									}
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
										localLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto", new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] },
												"auto");
										localLink.setStartType(startType);
										localLink.setEndType(endType);

										remoteLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto",
												new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] }, "auto");
										remoteLink.setStartType(startType);
										remoteLink.setEndType(endType);
									}

									// updating in the opposite direction
									localOffMap.setRemoteOffMapConnection(remoteOffMap);
								} else {
									remoteOffMap.setRemoteOffMapParentTreeNode(localDeviceNode.getParentTreeNode());
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
									remoteOffMap.setLinkedRemoteDeviceTreeNode(localDeviceNode);

									MapLink localLink = localDeviceNode.getParentTreeNode().checkLinkPresence(localDeviceNode, localOffMap);
									MapLink remoteLink = remoteDeviceNode.getParentTreeNode().checkLinkPresence(remoteDeviceNode, remoteOffMap);

									Object localStart = null;
									Object localEnd = null;
									Object remoteStart = null;
									Object remoteEnd = null;

									int startType = -1, endType = -1;
									boolean startPortFirst = true;

									// Either side may already have a link. A missing one is
									// created to mirror the direction of the existing one, so both
									// sides show the ports in the same order.
									if (localLink == null && remoteLink == null) {
										localStart = localDeviceNode;
										localEnd = localOffMap;
										remoteStart = remoteOffMap;
										remoteEnd = remoteDeviceNode;

										startType = localDevice.getDeviceType();
										endType = remoteDevice.getDeviceType();
										startPortFirst = true;

										localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
										remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
												2);
									} else {
										if (localLink != null && remoteLink == null) {
											remoteStart = localLink.getStart() instanceof TreeNode ? remoteOffMap : remoteDeviceNode;
											remoteEnd = localLink.getStart() instanceof TreeNode ? remoteDeviceNode : remoteOffMap;

											startType = localLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
											endType = localLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
											startPortFirst = localLink.getStart() instanceof TreeNode;

											remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
													2);
										} else {
											if (localLink == null && remoteLink != null) {
												localStart = remoteLink.getStart() instanceof TreeNode ? localOffMap : localDeviceNode;
												localEnd = remoteLink.getStart() instanceof TreeNode ? localDeviceNode : localOffMap;

												startType = remoteLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
												endType = remoteLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
												startPortFirst = !(remoteLink.getStart() instanceof TreeNode);

												localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
											} else {
												// Both links exist: their direction is kept and the
												// port order follows the local link.
												if (localLink != null && remoteLink != null) {
													startType = localDevice.getDeviceType();
													endType = remoteDevice.getDeviceType();
													startPortFirst = (localLink.getStart() instanceof TreeNode);
												}
											}
										}
									}
									
									// Both links are emptied, so stale port pairs from an earlier
									// build are dropped.
									localLink.clearPortConnections();
									remoteLink.clearPortConnections();

									int[] port_to_port = localConnections.get(remoteDeviceIp);
									
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
										// check remote port for connection to local device's IP
										HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
										if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
											int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
											if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
												port_to_port[1] = remote_port_to_port[0];
											}
										}
									}
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
										localLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto", new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] },
												"auto");
										localLink.setStartType(startType);
										localLink.setEndType(endType);

										remoteLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto",
												new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] }, "auto");
										remoteLink.setStartType(startType);
										remoteLink.setEndType(endType);
									}

									// updating in both directions
									localOffMap.setRemoteOffMapConnection(remoteOffMap);
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
								}
							}
						}
					}
				}
			}
		}

		if (this.selectedTreeNode.equals(selectedTreeNode) && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
			// Same size as map_size above: 166 * 2 * 3 = 996 for two circles. Nodes not shown only
			// store it, and later updates read it back as their topology width.
			setFittedMapImage(first_circle_radius * 2 * (number_of_circles + 1), first_circle_radius * 2 * (number_of_circles + 1));
		} else {
			selectedTreeNode.setLastImageSize(first_circle_radius * 2 * (number_of_circles + 1), first_circle_radius * 2 * (number_of_circles + 1));
		}

		if (buildForSubgroups) {
			// build for children subgroups
			for (int i = 0; i < childNodes.size(); i++) {
				// Devices have no map of their own; only groups and maps are built recursively.
				if (!childNodes.get(i).isDevice()) {
					// the currently accessed node is a subgroup or a map - not a device
					buildTopology(childNodes.get(i), buildForSubgroups);
				}
			}
		}
	}

}
