package com.selvevio.deviceList;
import com.selvevio.deviceDataBeans.DeviceObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the logical tree of devices on the map. Its nodes carry the blink state that drives link
 * highlighting.
 */
public class DevicesLogicTree implements Serializable, Cloneable {

	
	/**
	 * A map node that may stand for a device or a stack unit device. It orders against other nodes
	 * and can be cloned and serialized, except for its blink state.
	 */
	public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable {
		
		private boolean isDevice = false;

		private boolean isStackUnitDevice = false;

		/**
		 * Transient, so the blink state is not serialized. A deserialized node starts with it
		 * false.
		 */
		private transient boolean blink_indicator = false;
		
		/*
		 * Sets the blink state of this node and updates its connected links. When blinking stops,
		 * each link's blink state is derived from the port status of the devices on both ends,
		 * including off-map connections, stack units and inside-chassis connections.
		 */
		protected void setBlink(boolean blink){
			if(blink == true){
				if(blink_indicator == false) blink_indicator = true;
				// Only device nodes propagate a blink start to their links. Other nodes just
				// record the flag.
				if(this.isDevice){
					ArrayList<MapLink> links = this.getConnectedLinks();
					for(int i=0; i<links.size(); i++){
						links.get(i).setBlink(true);
						if(links.get(i).getStart() instanceof OffMapConnection 
								|| links.get(i).getEnd() instanceof OffMapConnection){
							OffMapConnection offMapItem = null;
							if(links.get(i).getStart() instanceof OffMapConnection) offMapItem = (OffMapConnection) links.get(i).getStart();
							else if(links.get(i).getEnd() instanceof OffMapConnection) offMapItem = (OffMapConnection) links.get(i).getEnd();
							// For a link ending in an off-map connection, the links on the remote
							// side of that connection are made to blink as well. Both parent node
							// and remote connection must be set, otherwise only the local link
							// blinks.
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
				if(blink_indicator == true) blink_indicator = false;
				DeviceObject deviceObject = this.getDeviceObject();
				// A stack unit node has its state judged by its parent device's object, not its
				// own.
				if(this.isStackUnitDevice) deviceObject = this.getStackUnitParentDeviceObject();
				// Links are only re-evaluated when the device reports status 3 and its type is
				// neither 0 nor -1. In every other case, including a null device object, all
				// connected links keep whatever blink state they already have.
				if(deviceObject != null && deviceObject.getDeviceStatus() == 3 && deviceObject.getDeviceType() != 0 && deviceObject.getDeviceType() != -1){
					ArrayList<MapLink> links = this.getConnectedLinks();
					for(int i=0; i<links.size(); i++){
						MapLink mapLink = links.get(i);
						Object connPartner = null;
						// The partner is whichever end of the link is not this node.
						if(mapLink.getStart().equals(this)) connPartner = mapLink.getEnd();
						else connPartner = mapLink.getStart();
						if(connPartner != null && (connPartner instanceof TreeNode) && ((TreeNode)connPartner).isDevice){
							// While the partner device is still blinking, the link keeps blinking
							// (see the else branch below). Port status is only consulted once both
							// ends have stopped.
							if(((TreeNode)connPartner).getBlinkIndicator() == false){
								links.get(i).setBlink(false);
								// Each port connection of the link is checked in order. A
								// connection whose devices or port mapping cannot be resolved
								// counts as not blinking.
								for(int x=0; x<links.get(i).getPortConnectionsNumber(); x++){
									HashMap<java.lang.Integer[],java.lang.String> startConnection = links.get(i).getStartPortConnection(x);
									HashMap<java.lang.Integer[],java.lang.String> endConnection = links.get(i).getEndPortConnection(x);
									DeviceObject deviceFrom = null;
									if(links.get(i).getStart() != null && ((TreeNode)links.get(i).getStart()).isDevice){
										TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
										if(fromTreeNode.isStackUnitDevice){
											TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
											// A stack unit end is checked against its parent's
											// device object, and only when that object has status
											// 3.
											deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == 3) ? fromTreeNode.getDeviceObject() : null;
										}
									}
									DeviceObject deviceTo = null;
									if(links.get(i).getEnd() != null && ((TreeNode)links.get(i).getEnd()).isDevice){
										TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
										if(endTreeNode.isStackUnitDevice){
											TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == 3) ? endTreeNode.getDeviceObject() : null;
										}
									}
									// Exactly one port entry is required on each side, and both
									// devices must have status 3. Anything else, including an
									// empty or multi-entry mapping, leaves the link not blinking
									// instead of guessing.
									if(startConnection.size() == 1 && endConnection.size() == 1 && deviceFrom != null && deviceTo != null){
										Integer[] fromLinkPort = startConnection.keySet().iterator().next();
										Integer[] toLinkPort = endConnection.keySet().iterator().next();
										// A port key must hold 2 or 4 values. With 4 values,
										// entries 2 and 3 are passed as the stack node and stack
										// unit ids; with 2 values both are passed as -1. For
										// example, {1, 5, 2, 3} calls checkDeviceLinkStatus(2, 3,
										// 1, 5), and {1, 5} calls checkDeviceLinkStatus(-1, -1, 1,
										// 5).
										if(fromLinkPort != null && (fromLinkPort.length == 2 || fromLinkPort.length == 4) && toLinkPort != null && (toLinkPort.length == 2 || toLinkPort.length == 4)){
											int fromStackNodeId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[2] : -1;
											int fromStackUnitId = (fromLinkPort != null && fromLinkPort.length == 4) ? fromLinkPort[3] : -1;
											// The status is read from the device at this end of
											// the link, using that end's port key.
											boolean fromStatus = deviceFrom.checkDeviceLinkStatus(fromStackNodeId, fromStackUnitId, fromLinkPort[0], fromLinkPort[1]);
											int toStackNodeId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[2] : -1;
											int toStackUnitId = (toLinkPort != null && toLinkPort.length == 4) ? toLinkPort[3] : -1;
											boolean toStatus = deviceTo.checkDeviceLinkStatus(toStackNodeId, toStackUnitId, toLinkPort[0], toLinkPort[1]);
											if(fromStatus == false || toStatus == false){
												//at least one side of the link is down
												links.get(i).setBlink(true);
												// Stops at the first port connection that is down,
												// so a later healthy connection cannot clear the
												// blinking state. The link therefore ends up
												// blinking exactly when at least one of its port
												// connections is down.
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
								// Inside-chassis tracks are only examined when the external port
								// connections left the link not blinking, because an external
								// failure already decides the state.
								if(links.get(i).getBlinkIndicator() == false){
									for(int chassisNo=1; chassisNo<=2; chassisNo++){
										ArrayList<ArrayList<HashMap<java.lang.Integer[],java.lang.String>>> insideChassisTracks = links.get(i).getInsideChassisPortConnections(chassisNo);
										// Chassis 1 and chassis 2 are looked up separately; a null
										// or empty track list for a chassis is skipped.
										if(insideChassisTracks != null && insideChassisTracks.size() > 0){
											for(int x=0; x<insideChassisTracks.size(); x++){
												ArrayList<HashMap<java.lang.Integer[],java.lang.String>> chassisTrack = insideChassisTracks.get(x);
												// A track is only usable with exactly two entries:
												// index 0 is the start port and index 1 is the end
												// port. Other sizes are skipped without changing the
												// blink state.
												if(chassisTrack != null && chassisTrack.size() == 2){
													HashMap<java.lang.Integer[],java.lang.String> startConnection = chassisTrack.get(0);
													HashMap<java.lang.Integer[],java.lang.String> endConnection = chassisTrack.get(1);
													DeviceObject deviceFrom = null;
													if(links.get(i).getStart() != null && ((TreeNode)links.get(i).getStart()).isDevice){
														TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
														if(fromTreeNode.isStackUnitDevice){
															TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
															deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == 3) ? fromTreeNode.getDeviceObject() : null;
														}
													}
													DeviceObject deviceTo = null;
													if(links.get(i).getEnd() != null && ((TreeNode)links.get(i).getEnd()).isDevice){
														TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
														if(endTreeNode.isStackUnitDevice){
															TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == 3) ? endTreeNode.getDeviceObject() : null;
														}
													}
													// Both ports of an inside-chassis track belong to
													// one device. Chassis 1 checks both against the
													// start device and chassis 2 checks both against the
													// end device.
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
								links.get(i).setBlink(true);
							} 
						} else if( (connPartner != null) && (connPartner instanceof OffMapConnection)
								&& ((OffMapConnection)connPartner).getRemoteOffMapConnection() != null
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode() != null
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().isOffMapAlreadyLinked(((OffMapConnection)connPartner).getRemoteOffMapConnection())
								&& ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection)connPartner).getRemoteOffMapConnection()) != null){
							// runNode is the device sitting behind the remote end of the off-map
							// connection. Its blink state plays the role a directly connected
							// partner's state plays in the branch above.
							TreeNode runNode = ((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection)connPartner).getRemoteOffMapConnection());
							if(runNode == null || (runNode != null && !runNode.getBlinkIndicator())){
								links.get(i).setBlink(false);
								if(connPartner != null){
									// The links attached to the remote off-map connection are kept
									// in the same blink state as this local link, so both halves
									// of the cross-map connection show alike.
									ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
									if(run_links != null && run_links.size() > 0){
										for(MapLink link : run_links) link.setBlink(false);
									}
								}
								// Same per-connection check as for a directly connected device,
								// except that an end may be an off-map connection and then
								// resolves to the device linked behind it.
								for(int x=0; x<links.get(i).getPortConnectionsNumber(); x++){
									HashMap<java.lang.Integer[],java.lang.String> startConnection = links.get(i).getStartPortConnection(x);
									HashMap<java.lang.Integer[],java.lang.String> endConnection = links.get(i).getEndPortConnection(x);
									DeviceObject deviceFrom = null;
									if(links.get(i).getStart() != null && links.get(i).getStart() instanceof TreeNode && ((TreeNode)links.get(i).getStart()).isDevice()){
										TreeNode fromTreeNode = (TreeNode)links.get(i).getStart();
										// Unlike the device-to-device branch, a stack unit only
										// uses its parent's device object when the parent tree
										// node exists and has flag 4 set. Otherwise the unit's own
										// device object is used.
										if(fromTreeNode.isStackUnitDevice() && fromTreeNode.getStackUnitParentDeviceTreeNode() != null && fromTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = fromTreeNode.getStackUnitParentDeviceTreeNode();
											deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == 3) ? fromTreeNode.getDeviceObject() : null;
										}
									} else if(links.get(i).getStart() != null && links.get(i).getStart() instanceof OffMapConnection){
										// When the link end is the off-map connection, the device
										// is looked up through its remote side in the same way
										// runNode was found.
										OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getStart();
										TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
										OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
										TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
										if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
											deviceFrom = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceFrom = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == 3) ? deviceTreeNode.getDeviceObject() : null;
										}
									}
									DeviceObject deviceTo = null;
									if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof TreeNode && ((TreeNode)links.get(i).getEnd()).isDevice()){
										TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
										if(endTreeNode.isStackUnitDevice() && endTreeNode.getStackUnitParentDeviceTreeNode() != null && endTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == 3) ? endTreeNode.getDeviceObject() : null;
										}
									} else if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof OffMapConnection){
										OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getEnd();
										TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
										OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
										TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
										if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
											TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
											deviceTo = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
										} else {
											deviceTo = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == 3) ? deviceTreeNode.getDeviceObject() : null;
										}
									}
									// Requires a single port entry per side and both devices
									// resolved with status 3. Otherwise both the local and the
									// remote-side links stop blinking.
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
												// A failing port also makes the remote-side links
												// blink before the loop stops, keeping both halves
												// in step.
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
								// Inside-chassis tracks are only checked when the port connections
								// found no failure.
								if(links.get(i).getBlinkIndicator() == false){
									for(int chassisNo=1; chassisNo<=2; chassisNo++){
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
															deviceFrom = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (fromTreeNode.getDeviceObject() != null && fromTreeNode.getDeviceObject().getDeviceStatus() == 3) ? fromTreeNode.getDeviceObject() : null;
														}
													} else if(links.get(i).getStart() != null && links.get(i).getStart() instanceof OffMapConnection){
														OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getStart();
														TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
														OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
														TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
														if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
															deviceFrom = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceFrom = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == 3) ? deviceTreeNode.getDeviceObject() : null;
														}
													}
													DeviceObject deviceTo = null;
													if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof TreeNode && ((TreeNode)links.get(i).getEnd()).isDevice()){
														TreeNode endTreeNode = (TreeNode)links.get(i).getEnd();
														if(endTreeNode.isStackUnitDevice() && endTreeNode.getStackUnitParentDeviceTreeNode() != null && endTreeNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = endTreeNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (endTreeNode.getDeviceObject() != null && endTreeNode.getDeviceObject().getDeviceStatus() == 3) ? endTreeNode.getDeviceObject() : null;
														}
													} else if(links.get(i).getEnd() != null && links.get(i).getEnd() instanceof OffMapConnection){
														OffMapConnection linkOffMapConnection = (OffMapConnection) links.get(i).getEnd();
														TreeNode remoteTreeNode = linkOffMapConnection.getRemoteOffMapParentTreeNode();
														OffMapConnection deviceOffMapConnection = linkOffMapConnection.getRemoteOffMapConnection();
														TreeNode deviceTreeNode = remoteTreeNode.getOffMapLinkedDevice(deviceOffMapConnection);
														if(deviceTreeNode != null && runNode.isStackUnitDevice() && runNode.getStackUnitParentDeviceTreeNode() != null && runNode.getStackUnitParentDeviceTreeNode().getFlag(4)){
															TreeNode stackUnitTreeNode = runNode.getStackUnitParentDeviceTreeNode();
															deviceTo = (stackUnitTreeNode != null && deviceOffMapConnection != null && stackUnitTreeNode.getDeviceObject() != null && stackUnitTreeNode.getDeviceObject().getDeviceStatus() == 3) ? stackUnitTreeNode.getDeviceObject() : null;
														} else {
															deviceTo = (remoteTreeNode != null && deviceOffMapConnection != null && deviceTreeNode != null && deviceTreeNode.getDeviceObject() != null && deviceTreeNode.getDeviceObject().getDeviceStatus() == 3) ? deviceTreeNode.getDeviceObject() : null;
														}
													}
													// The device for an inside-chassis track is chosen
													// by whether this node's own device is the start
													// device. The chassis number plays no part here.
													// Both ends of the track are checked against that
													// one device, so for chassis 1 and chassis 2 alike
													// the check runs on the same device.
													if(this.getDeviceObject() != null && this.getDeviceObject().equals(deviceFrom)){
														deviceTo = deviceFrom;
													} else {
														deviceFrom = deviceTo;
													}
													// Writes the chassis number, the chosen devices and
													// their addresses to standard output for every track
													// evaluated.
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
															// Writes both port states to standard output before
															// they decide the blink state.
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
								// The remote device is still blinking, so the local link and every
								// remote-side link keep blinking.
								links.get(i).setBlink(true);
								if(connPartner != null){
									ArrayList<MapLink> run_links = ((OffMapConnection)connPartner).getRemoteOffMapConnection().getConnectedLinks(((OffMapConnection)connPartner).getRemoteOffMapParentTreeNode());
									if(run_links != null && run_links.size() > 0){
										for(MapLink link : run_links) link.setBlink(true);
									}
								}
							}
						} else {
							// The partner is neither a device node nor a resolvable off-map
							// connection, so no port status can be checked and the link is shown
							// as not blinking.
							links.get(i).setBlink(false);
						}
					}
				}
			}
		}

	}

	
}
