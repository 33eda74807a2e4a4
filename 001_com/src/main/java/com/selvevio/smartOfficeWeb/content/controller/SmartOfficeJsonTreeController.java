/*
 * Builds Jackson JSON arrays that describe the smart-office structure and room datapoints as seen
 * by one user login. The constructor takes the model root from the singleton model controller. The
 * tree walk goes location → building → folder → floor → room, with each private level calling the
 * next unless the requested depth stops it. Buildings, floors and rooms come from a new
 * UserStructureCache built for the login at each step, and entries are attached to a parent by
 * comparing parent ids. Datapoint queries look up the building by id, then emit one object per
 * matching room with its datapoints serialized by subtype.
 */
package com.selvevio.smartOfficeWeb.content.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeType;
import com.selvevio.client_server.server.restApi.model.sbm.tree.SbmTreeType;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SmartOfficeJsonTreeController {
	/**
	 * Model root read once in the constructor; the location nodes are taken from its direct
	 * children, and this instance keeps the reference it got then.
	 */
	private SmartOfficeNode root;
	/**
	 * Passed to every UserStructureCache, so the building, floor and room lists depend on this
	 * login.
	 */
	private String userLogin;
	/**
	 * One mapper creates every array and object node returned, so all results belong to the same
	 * node factory.
	 */
	private ObjectMapper mapper;
	
	SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;
	
	public SmartOfficeJsonTreeController(final String userLogin) {
		this.userLogin = userLogin;
		root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		
		mapper = new ObjectMapper();
	}

	/**
	 * The depth names the first level that is left out: BuildingNode returns locations only,
	 * FolderNode stops at buildings, FloorNode stops at folders, RoomNode stops at floors, and any
	 * other value goes down to rooms. Technics folders are always expanded in full, whatever the
	 * depth.
	 */
	public ArrayNode getFilteredJSONTree(NodeType deepthLevel, SbmTreeType treeType) {
		final ArrayNode jArr = getLocations(deepthLevel, treeType);
		return jArr;
	}

	private ArrayNode getLocations(NodeType deepthLevel, SbmTreeType treeType) {
		final ArrayNode jarr = mapper.createArrayNode();
		for (final SmartOfficeNode location : root.getChildren()) {
			if (location instanceof LocationNode) {
				final LocationNode locationNode = (LocationNode) location;
				// Buildings are computed even when the depth is BuildingNode; the result is then
				// simply not attached.
				final ArrayNode buildings = getFilteredBuildings(locationNode.getId(), deepthLevel, treeType);
				final ObjectNode builder = locationNode.getAsJsonNodeObject(mapper);
				builder.put("path", locationNode.getNodeLocationPath());
				if (!deepthLevel.equals(NodeType.BuildingNode)) {
					builder.set("childs", buildings);
				}
				jarr.add(builder);
			}
		}
		return jarr;
	}

	private ArrayNode getFilteredBuildings(int id, NodeType deepthLevel, SbmTreeType treeType) {
		final ArrayNode jarr = mapper.createArrayNode();
		// The cache is built with -1 and no building, and its full building list is narrowed here
		// to the children of location id. A new cache is created for each location.
		final UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
		final LinkedList<BuildingNode> buildings = userStructureCache.getBuildings();
		for (final SmartOfficeNode building : buildings) {
			if (building.getParent().getId() == id && building instanceof BuildingNode) {
				final BuildingNode buildingNode = (BuildingNode) building;
				final ObjectNode builder = buildingNode.getAsJsonNodeObject(mapper);
				builder.put("path", buildingNode.getNodeLocationPath());
				if (!deepthLevel.equals(NodeType.FolderNode)) {
					builder.set("childs", getFolders(buildingNode, deepthLevel, treeType));
				}
				jarr.add(builder);
			}
		}
		return jarr;
	}

	private ArrayNode getFolders(BuildingNode bnode, NodeType deepthLevel, SbmTreeType treeType) {
		final ArrayNode jarr = mapper.createArrayNode();
		// Only room-automation and technics folders are kept, each one only when treeType is BOTH
		// or its own type; other children of the building are skipped.
		final List<SmartOfficeNode> folders = bnode.getChildren();
		for (final SmartOfficeNode folder : folders) {
			if (folder instanceof FolderBuildingRoomAutomationNode) {
				if (treeType.equals(SbmTreeType.BOTH) || treeType.equals(SbmTreeType.ROOM_AUTOMATION)) {
					final FolderBuildingRoomAutomationNode roomAutomationNode = (FolderBuildingRoomAutomationNode) folder;
					// Folder objects get no "path" key, unlike locations, buildings, floors and
					// rooms.
					final ObjectNode builder = roomAutomationNode.getAsJsonNodeObject(mapper);
					if (!deepthLevel.equals(NodeType.FloorNode)) {
						// Floors are matched against the room-automation folder's id, so in the
						// model their parent is that folder and not the building.
						builder.set("childs", getFilteredFloors(bnode, folder.getId(), deepthLevel, treeType));
					}
					jarr.add(builder);
				}
			} else if (folder instanceof FolderBuildingTechnicsNode) {
				if (treeType.equals(SbmTreeType.BOTH) || treeType.equals(SbmTreeType.TECHNIC)) {
					final FolderBuildingTechnicsNode roomTechnicNode = (FolderBuildingTechnicsNode) folder;
					final ObjectNode builder = roomTechnicNode.getAsJsonNodeObject(mapper);
					final ArrayNode technicArray = mapper.createArrayNode();
					// The technics subtree is filled in here without any depth check.
					getTechnicFolders(roomTechnicNode, technicArray);
					builder.set("childs", technicArray);
					jarr.add(builder);
				}
			}
		}
		return jarr;
	}

	private ArrayNode getFilteredFloors(BuildingNode bnode, int id, NodeType deepthLevel, SbmTreeType treeType) {
		final ArrayNode jarr = mapper.createArrayNode();
		final UserStructureCache userStructureCache = new UserStructureCache(-1, bnode, userLogin);
		final LinkedList<SmartOfficeNode> floors = userStructureCache.getFilteredFloorsNodes();
		for (final SmartOfficeNode floor : floors) {
			// The parent id is compared before the instanceof test, so the cache's floor list must
			// not contain entries that have no parent.
			if (floor.getParent().getId() == id && floor instanceof FloorNode) {
				final FloorNode floorNode = (FloorNode) floor;
				final ObjectNode builder = floorNode.getAsJsonNodeObject(mapper);
				builder.put("path", floorNode.getNodeLocationPath());
				if (!deepthLevel.equals(NodeType.RoomNode)) {
					// Rooms are matched by their parent floor id. Room objects never get a
					// "childs" key.
					builder.set("childs", getFilteredRooms(bnode, floor.getId()));
				}
				jarr.add(builder);
			}
		}
		return jarr;
	}

	private ArrayNode getFilteredRooms(BuildingNode bnode, int id) {
		final ArrayNode jarr = mapper.createArrayNode();
		final UserStructureCache userStructureCache = new UserStructureCache(-1, bnode, userLogin);
		final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();
		for (final RoomNode room : rooms) {
			if (room.getParent().getId() == id) {
				final ObjectNode builder = room.getAsJsonNodeObject(mapper);
				builder.put("path", room.getNodeLocationPath());
				jarr.add(builder);
			}
		}
		return jarr;
	}

	/**
	 * Recursive: each child folder becomes an object whose "childs" holds its own subfolders, and
	 * a folder with no children gets no "childs" key. The break ends the whole loop at the first
	 * DeviceNode, so siblings listed after a device are not output either.
	 */
	private void getTechnicFolders(SmartOfficeNode roomTechnicNode, ArrayNode jsonArray) {
		for (final SmartOfficeNode technicFolderNode : roomTechnicNode.getChildren()) {
			
			if (technicFolderNode instanceof DeviceNode) {
				break;
			}
			final ObjectNode builder = technicFolderNode.getAsJsonNodeObject(mapper);
			builder.put("path", technicFolderNode.getNodeLocationPath());
			if (!technicFolderNode.getChildren().isEmpty()) {
				final ArrayNode technicArray = mapper.createArrayNode();
				getTechnicFolders(technicFolderNode, technicArray);
				builder.set("childs", technicArray);
			}
			jsonArray.add(builder);
		}
	}
	
	/**
	 * The depth picks the scope: BuildingNode needs only buildingId, FloorNode also floorId, and
	 * RoomNode also roomId. A buildingId of 0, a missing id or any other depth returns null rather
	 * than an empty array. floorId and roomId are unboxed when passed on.
	 */
	public ArrayNode getNodeDatapoints(NodeType deepthLevel, int buildingId, Integer floorId, Integer roomId) {
		if (deepthLevel.equals(NodeType.BuildingNode) && buildingId != 0) {
			return getBuildingRoomsDatapoints(buildingId);
		} else if (deepthLevel.equals(NodeType.FloorNode) && buildingId != 0 && floorId != null) {
			return getFloorRoomsDatapoints(buildingId, floorId);
		} else if (deepthLevel.equals(NodeType.RoomNode) && buildingId != 0 && floorId != null && roomId != null) {
			return getRoomDatapoints(buildingId, floorId, roomId);
		}
		return null;
	}
	
	/**
	 * Linear scan over the login's buildings; when several ids match, the last one wins, and null
	 * is returned when none does. The one-element arrays let the lambda write to locals that must
	 * be effectively final.
	 */
	private BuildingNode getBuildingById(int buildingId) {
		final 	UserStructureCache[] userStructureCache = new UserStructureCache[1];
		userStructureCache[0]	= new UserStructureCache(-1, null, userLogin);
		final LinkedList<BuildingNode> buildings = userStructureCache[0].getBuildings();
		final BuildingNode[] bNode = new BuildingNode[1];
		buildings.forEach(building -> {
			if (building.getId() == buildingId) {
				bNode[0] = building;
			}
		});
		return bNode[0];
	}
	
	/**
	 * Builds the per-room envelope that all three datapoint queries share, so the ids written are
	 * the ones the caller asked for. roomStatus is computed by the room from itself.
	 */
	private ObjectNode getRoomDatapointsJSON(int buildingId, int floorId, RoomNode roomNode, ArrayNode dataPoints) {
			final ObjectNode roomObject = mapper.createObjectNode();
			roomObject.put("buildingId", buildingId);
			roomObject.put("floorId", floorId);
			roomObject.put("roomId", roomNode.getId());
			roomObject.set("dataPoints", dataPoints);
			roomObject.put("roomStatus", roomNode.getRoomStatus(roomNode));
			return roomObject;
	}
	
	/**
	 * Picks the serializer by runtime type; the first matching instanceof wins, so the group
	 * checks take effect before the single actor and sensor checks, and any other DataPoint uses
	 * the base method.
	 */
	private ObjectNode getDataPointType(DataPoint dataPoint) {
		if (dataPoint instanceof DataPointSmartDirectorActorGroup) {
			final DataPointSmartDirectorActorGroup dp = (DataPointSmartDirectorActorGroup) dataPoint;
			return dp.getAsJsonNodeObject(mapper);
		} else if (dataPoint instanceof DataPointSmartDirectorSensorGroup) {
			final DataPointSmartDirectorSensorGroup dp = (DataPointSmartDirectorSensorGroup) dataPoint;
			return dp.getAsJsonNodeObject(mapper);
		} else if (dataPoint instanceof DataPointSmartDirectorActor) {
			final DataPointSmartDirectorActor dp = (DataPointSmartDirectorActor) dataPoint;
			return dp.getAsJsonNodeObject(mapper);
		} else if (dataPoint instanceof DataPointSmartDirectorSensor) {
			final DataPointSmartDirectorSensor dp = (DataPointSmartDirectorSensor) dataPoint;
			return dp.getAsJsonNodeObject(mapper);
		} else {
			return dataPoint.getAsJsonNodeObject(mapper);
		}
	}
	
	/**
	 * Rooms are grouped floor by floor in the cache's floor order. For example, floors 5 and 6
	 * with rooms on each give all of floor 5's rooms first. Rooms whose parent is not a listed
	 * FloorNode are left out, and a null datapoint list gives an empty "dataPoints" array.
	 */
	private ArrayNode getBuildingRoomsDatapoints(int buildingId) {
		final ArrayNode jArRooms = mapper.createArrayNode();
		BuildingNode building = getBuildingById(buildingId);
		final UserStructureCache userStructureCache = new UserStructureCache(-1, building, userLogin);
		final LinkedList<SmartOfficeNode> floors = userStructureCache.getFilteredFloorsNodes();
		final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();
		
		for (final SmartOfficeNode floor : floors) {
			if (floor instanceof FloorNode) {
				final int floorId = floor.getId();
				for (RoomNode room : rooms) {
					if (room.getParent().getId() == floorId) {
						final ArrayNode dps = mapper.createArrayNode();
						final List<DataPoint> dataPoints = room.getDataPoints();
						if (dataPoints != null) {
							dataPoints.forEach(dp -> {
								dps.add(getDataPointType(dp));
							});
						}
						jArRooms.add(getRoomDatapointsJSON(buildingId, floorId, room, dps));
					}
				}
			}
		}
		return jArRooms;
	}
	
	private ArrayNode getFloorRoomsDatapoints(int buildingId, int floorId) {
		final ArrayNode jArRooms = mapper.createArrayNode();
		BuildingNode building = getBuildingById(buildingId);
		final UserStructureCache userStructureCache = new UserStructureCache(-1, building, userLogin);
		final LinkedList<SmartOfficeNode> floors = userStructureCache.getFilteredFloorsNodes();
		final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();

		// Unlike the building-wide query, entries here are not checked to be FloorNode; only the
		// id has to equal floorId before the rooms are scanned.
		for (final SmartOfficeNode floor: floors) {
			final int id = floor.getId();
			if (id == floorId) {
				for (RoomNode room: rooms) {
					final int fId = room.getParent().getId();
					if (fId == floorId) {
						final ArrayNode dps = mapper.createArrayNode();
						List<DataPoint> dataPoints = room.getDataPoints();
						if (dataPoints != null) {
							dataPoints.forEach(dp -> {
								dps.add(getDataPointType(dp));
							});
						}
						jArRooms.add(getRoomDatapointsJSON(buildingId, floorId, room, dps));
					}
				}
			}
		}
		return jArRooms;
	}
	
	
	/**
	 * A room is output only when both its parent id equals floorId and its own id equals roomId;
	 * the result is an empty array when nothing matches.
	 */
	private ArrayNode getRoomDatapoints(int buildingId, int floorId, int roomId) {
		final ArrayNode jArRooms = mapper.createArrayNode();
		BuildingNode building = getBuildingById(buildingId);
		final UserStructureCache userStructureCache = new UserStructureCache(-1, building, userLogin);
		final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();

		for (RoomNode room: rooms) {
			final int fId = room.getParent().getId();
			final int rId = room.getId();
			if (fId == floorId && roomId == rId) {
				final ArrayNode dps = mapper.createArrayNode();
				final List<DataPoint> dataPoints = room.getDataPoints();
				if (dataPoints != null) {
					dataPoints.forEach(dp -> {
						dps.add(getDataPointType(dp));
					});
				}
				jArRooms.add(getRoomDatapointsJSON(buildingId, floorId, room, dps));
			}
		}
		return jArRooms;
	}
	
	/**
	 * Buildings are collected location by location, so the list follows the order of the root's
	 * location children. The cache is rebuilt for every location, and buildings whose parent is
	 * not a location child of root are left out.
	 */
	private List<BuildingNode> getAllBuildingsList() {
		List<BuildingNode> bnodeList = new ArrayList<BuildingNode>();
		for (final SmartOfficeNode location : root.getChildren()) {
			if (location instanceof LocationNode) {
				final UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
				final LinkedList<BuildingNode> buildings = userStructureCache.getBuildings();
				for (final SmartOfficeNode building : buildings) {
					if (building.getParent().getId() == location.getId() && building instanceof BuildingNode) {
						bnodeList.add((BuildingNode) building);
				    }
				}
			}
		}
		return bnodeList;
	}
	
	/**
	 * Flat list of every room in every building the login can see, serialized without a "path"
	 * key.
	 */
	public ArrayNode getFilteredBuildingsRooms() {
		final ArrayNode jArRooms = mapper.createArrayNode();
		List<BuildingNode> buildings = getAllBuildingsList();
		buildings.forEach(b -> {
			final UserStructureCache userStructureCache = new UserStructureCache(-1, b, userLogin);
			final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();
			rooms.forEach(r -> {
				jArRooms.add(r.getAsJsonNodeObject(mapper));
			});
		});
		return jArRooms;
	}
	
	/**
	 * Rooms with no properties or no room type are skipped; the rest are kept when the room type
	 * id, unboxed with intValue, equals type.
	 */
	public List<RoomNode> findRoomsByRoomType(int type) {
		List<BuildingNode> buildings = getAllBuildingsList();
		final List<RoomNode> rNodes = new ArrayList<>();
		buildings.forEach(b -> {
			final UserStructureCache userStructureCache = new UserStructureCache(-1, b, userLogin);
			final LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();
			rooms.forEach(r -> {
				if (r.getRoomNodeProperties() != null && r.getRoomNodeProperties().getRoomType() != null
						&& r.getRoomNodeProperties().getRoomType().getId().intValue() == type) {
					rNodes.add(r);
				}
			});
		});
		return rNodes;
	}
	
	/**
	 * Uses the cache's getBuildingFloors list, not the filtered floor nodes used by the tree walk.
	 */
	public ArrayNode getFilteredBuildingsFloors() {
		final ArrayNode jArRooms = mapper.createArrayNode();
		List<BuildingNode> buildings = getAllBuildingsList();
		buildings.forEach(b -> {
			final UserStructureCache userStructureCache = new UserStructureCache(-1, b, userLogin);
			final LinkedList<FloorNode> floors = userStructureCache.getBuildingFloors();
			floors.forEach(f -> {
				jArRooms.add(f.getAsJsonNodeObject(mapper));
			});
		});
		return jArRooms;
	}
	

	
	/**
	 * Building objects only, in getAllBuildingsList order, with no "path" or "childs" keys.
	 */
	public ArrayNode getFilteredBuildings() {
		final ArrayNode jArRooms = mapper.createArrayNode();
		List<BuildingNode> buildings = getAllBuildingsList();
		buildings.forEach(b -> {
			jArRooms.add(b.getAsJsonNodeObject(mapper));
		});
		return jArRooms;
	}
	
	/**
	 * Flattens the technics subtree into one array with no nesting. A node's descendants are added
	 * before the node itself because the recursion runs before the add. For example, folder A
	 * holding folder B gives [B, A]. Reaching a DeviceNode ends the sibling loop, as it does in
	 * getTechnicFolders.
	 */
	private void findAllTechnicFolders(SmartOfficeNode roomTechnicNode, ArrayNode technicArray) {
		for (final SmartOfficeNode technicFolderNode : roomTechnicNode.getChildren()) {
			//is a Device --> don't proceed
			if (technicFolderNode instanceof DeviceNode) {
				break;
			}
			final ObjectNode builder = technicFolderNode.getAsJsonNodeObject(mapper);
			builder.put("path", technicFolderNode.getNodeLocationPath());
			if (!technicFolderNode.getChildren().isEmpty()) {
				findAllTechnicFolders(technicFolderNode, technicArray);
			}
			technicArray.add(builder);
		}
		
	}
	
	/**
	 * Appends every building's technics folders into one shared flat array, in building order,
	 * without grouping them by building.
	 */
	public ArrayNode getAllTechnicFolders() {
		ArrayNode jArRooms = mapper.createArrayNode();
		List<BuildingNode> buildings = getAllBuildingsList();
		buildings.forEach(b -> {
			final FolderBuildingTechnicsNode tN = b.getTechnicsNode();
			findAllTechnicFolders(tN, jArRooms);
		});
			
		return jArRooms;
	}
	
	
	
}
