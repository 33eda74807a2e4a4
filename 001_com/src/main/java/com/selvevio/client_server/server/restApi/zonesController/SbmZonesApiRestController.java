/*
 * Spring REST controller under /sbm/v1.0/zones_ui that backs a zones UI. It reads and edits Zone
 * entities with their ZoneData children and value maps, and the shapes that zones can be linked
 * to. It also writes zone-definition files and deletes topology SVG files on disk, and builds
 * building trees filtered for a given login. Every persistence call goes through the object
 * returned by ZoneJpaController.getSbmJpaController(). Building data comes from
 * SmartOfficeModelController and UserStructureCache. The class has no fields, so handlers share no
 * state beyond those controllers. When a handler catches an exception, it logs it through
 * NmpLogManager or sets a status, and usually returns null instead of a body.
 */
package com.selvevio.client_server.server.restApi.zonesController;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeType;
import com.selvevio.client_server.server.restApi.model.sbm.tree.SbmTreeType;
import com.selvevio.client_server.server.zoneApp.controller.ZoneBuilder;
import com.selvevio.client_server.server.zoneApp.controller.ZoneJpaController;
import com.selvevio.client_server.server.zoneApp.model.Zone;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSmartDirector;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataValueMap;
import com.selvevio.client_server.server.zoneApp.shape.Shape;
import com.selvevio.client_server.server.zoneApp.shape.ShapesWrapper;
import com.selvevio.client_server.server.zoneApp.shape.ZoneShapeWrapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.content.controller.SmartOfficeJsonTreeController;
import com.selvevio.smartOfficeWeb.content.controller.UserStructureCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.EntityTransaction;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/sbm")
public class SbmZonesApiRestController {

	/**
	 * Returns every zone as a JSON array, or only those of one type. A missing zone_type and an
	 * empty zone_type both return all zones; any other value must equal getZoneType() exactly. A
	 * null list from the controller, or any exception while building, gives status 404 with no
	 * body.
	 */
	@GetMapping(value = "/v1.0/zones_ui/getZones", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String getZones(@RequestParam(required = false) String zone_type, HttpServletResponse res) {
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			List<Zone> zones = ZoneJpaController.getSbmJpaController().getAllZoneObjects();
			if (zones == null) {
				res.setStatus(404);
				return null;
			}
			// Each zone's data list is sorted by viewIndex and written back with setData before
			// serialization, so the JSON lists a zone's data in view order. For example, viewIndex
			// values 3, 1, 2 come out as 1, 2, 3.
			for (Zone zone : zones) {
				// sort zoneData list by 'viewIndex' field
				List<ZoneData> sortedList = zone.getData().stream()
						.sorted(Comparator.comparingInt(ZoneData::getViewIndex)).collect(Collectors.toList());
				zone.setData(sortedList);
				if (zone_type == null) {
					jsonArrayBuilder.add(zone.getAsJsonObject());
				} else if (zone_type.equals("") || zone_type.equals(zone.getZoneType())) {
					jsonArrayBuilder.add(zone.getAsJsonObject());
				}
			}
			return jsonArrayBuilder.build().toString();
		} catch (Exception e) {
			res.setStatus(404);
			return null;
		}
	}

	/**
	 * Returns the distinct zone types as a JSON array of strings, in the order each type is first
	 * met while walking the zones.
	 */
	@GetMapping(value = "/v1.0/zones_ui/getZoneLinks", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String getZoneLinks(HttpServletResponse res) {
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			List<Zone> zones = ZoneJpaController.getSbmJpaController().getAllZoneObjects();
			if (zones == null) {
				res.setStatus(404);
				return null;
			}
			// Keeps the types already emitted, so each type is added to the JSON array once even
			// when many zones share it.
			ArrayList<String> zTypes = new ArrayList<>();
			for (Zone zone : zones) {
				if (!zTypes.contains(zone.getZoneType())) {
					zTypes.add(zone.getZoneType());
					jsonArrayBuilder.add(zone.getZoneType());
				}
			}
			return jsonArrayBuilder.build().toString();
		} catch (Exception e) {
			res.setStatus(404);
			return null;
		}
	}

	/**
	 * Writes the raw request body into a file named by file_id under <appDataPath>/custom/zones,
	 * replacing any earlier content. An I/O failure is logged and answered with 500.
	 */
	@PutMapping(value = "/v1.0/zones_ui/update_zone_definition", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public void updateZonesDefinition(@RequestParam(value = "file_id") String file_id,
			@RequestBody String value, HttpServletRequest req, HttpServletResponse res) {
		FileOutputStream fop = null;
		try {
			File file = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/custom/zones/" + file_id);
			// reject file ids that point outside the zones directory
			String zonesDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/custom/zones")
					.getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(zonesDir + File.separator)) {
				res.setStatus(400);
				return;
			}
			// Opening the stream creates the file or truncates an existing one, so the body always
			// replaces the whole file.
			fop = new FileOutputStream(file);
			if (!file.exists()) {
				file.createNewFile();
			}
			// String.getBytes() with no argument encodes with the platform default charset.
			byte[] contentInBytes = value.getBytes();
			fop.write(contentInBytes);
			fop.flush();
			fop.close();
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);;
			res.setStatus(500);
		} finally {
			try {
				if (fop != null) {
					fop.close();
				}
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * Saves one new zone posted as JSON and returns it serialised. Any failure, including a
	 * ZoneData without a zone component, is logged and gives a null body.
	 */
	@PostMapping(value = "/v1.0/zones_ui/addZone", produces = "application/json;charset=UTF-8")
	public String addZone(@RequestBody Zone zone, HttpServletRequest req, HttpServletResponse res) {
		try {
			// JSON binding does not fill the reverse links. Before saving, each ZoneData is
			// pointed at its zone, each value map at its ZoneData, and the component at its
			// ZoneData, so the persisted children refer back to their parents.
			for (ZoneData zd : zone.getData()) {
				zd.setParentZone(zone);
				if (zd.getZoneDataValues() != null) {
					for (ZoneDataValueMap zdvm : zd.getZoneDataValues()) {
						zdvm.setZoneData(zd);
					}
				}
				zd.getZoneComponent().setZoneData(zd);
			}
			ZoneJpaController.getSbmJpaController().saveZoneObject(zone);
			return zone.getAsJsonObject().toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Same wiring and save as addZone, once per zone, and returns the saved zones as an array.
	 * Zones are saved one at a time, so if a later zone fails, the earlier ones stay saved while
	 * the response body is null.
	 */
	@PostMapping(value = "/v1.0/zones_ui/addZonesGroup", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String addZonesGroup(@RequestBody List<Zone> zones, HttpServletRequest req, HttpServletResponse res) {
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			for (Zone zone : zones) {
				for (ZoneData zd : zone.getData()) {
					zd.setParentZone(zone);
					if (zd.getZoneDataValues() != null) {
						for (ZoneDataValueMap zdvm : zd.getZoneDataValues()) {
							zdvm.setZoneData(zd);
						}
					}
					zd.getZoneComponent().setZoneData(zd);
				}
				ZoneJpaController.getSbmJpaController().saveZoneObject(zone);
				jsonArrayBuilder.add(zone.getAsJsonObject());
			}
			return jsonArrayBuilder.build().toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Merges a posted zone into the stored zone zone_id inside the controller's entity
	 * transaction, and returns the stored zone as JSON. It returns null if the id is unknown or
	 * any step throws. Example: the stored data has ids 1, 2 and 3, and the request holds id 1 of
	 * the same class type, id 2 of a new class type, and one entry with no id. Entry 1 is updated
	 * and kept. The old entry 2 is deleted and a replacement is built. Entry 3, absent from the
	 * request, is removed. The id-less entry is created and appended.
	 */
	@PutMapping(value = "/v1.0/zones_ui/updateZone", produces = "application/json;charset=UTF-8")
	public String updateZone(@RequestParam(value = "zone_id") long zone_id, @RequestBody Zone newZone,
			HttpServletRequest req, HttpServletResponse res) {
		try {
			Zone zone = ZoneJpaController.getSbmJpaController().getZoneObject(zone_id);
			EntityTransaction entityTransaction = ZoneJpaController.getSbmJpaController().getEntityTransaction();
			// first step - update basic information about zone
			if (zone != null) {
				zone.setZoneTitle(newZone.getZoneTitle());
				zone.setZoneSubTitle(newZone.getZoneSubTitle());
				zone.setZoneType(newZone.getZoneType());
				// ZoneBuilder shares the transaction used by the delete and update calls below, so
				// all changes to this zone go through the same EntityTransaction.
				ZoneBuilder zb = new ZoneBuilder(entityTransaction);
				List<ZoneData> newListZoneData = new ArrayList<>();
				// Collects the ids of stored entries that were updated in place. Any stored entry
				// whose id is not collected here is deleted further down.
				List<Long> listExistingIds = new ArrayList<>();
				for (ZoneData zd : newZone.getData()) {
					// new zoneData, not yet persisted
					if (zd.getDataID() == null) {
						ZoneData newZoneData = zb.createNewZoneData(zd, zone);
						if (newZoneData != null) {
							newListZoneData.add(newZoneData);
						}
						continue;
					}
					// find old object in zone data set
					ZoneData oldZoneData = zone.getData().stream()
							.filter(zoneData -> zd.getDataID().equals(zoneData.getDataID())).findAny().orElse(null);
					if (oldZoneData != null) {
						// A change of class type cannot be applied in place, because each type is
						// a separate ZoneData subclass. The old row is deleted and a fresh object
						// is built from the request instead.
						if (!oldZoneData.getClassType().equals(zd.getClassType())) {
							ZoneJpaController.getSbmJpaController().deleteZoneDataObject(oldZoneData, entityTransaction);
							ZoneData newZoneData = zb.createNewZoneData(zd, zone);
							if (newZoneData != null) {
								newListZoneData.add(newZoneData);
							}
							continue;
						}
						// The class-type string selects the subclass for the cast and the matching
						// update method. A type outside these five strings is not updated, but its
						// id is still recorded as kept.
						if (oldZoneData.getClassType().equals("sensor")) {
							zb.updateSensorData((ZoneDataSensorStatus) oldZoneData, zd, zone);
						} else if (oldZoneData.getClassType().equals("actor")) {
							zb.updateActorData((ZoneDataActorStatus) oldZoneData, zd, zone);
						} else if (oldZoneData.getClassType().equals("sensor_group_status")) {
							zb.updateSensorGroupData((ZoneDataSensorGroupStatus) oldZoneData, zd, zone);
						} else if (oldZoneData.getClassType().equals("actor_group_status")) {
							zb.updateActorGroupData((ZoneDataActorGroupStatus) oldZoneData, zd, zone);
						} else if (oldZoneData.getClassType().equals("SmartDirector")){
							zb.updateSmartDirectorData((ZoneDataSmartDirector) oldZoneData, zd , zone);
						}
						listExistingIds.add(oldZoneData.getDataID());
					}
				}
				// Candidates are gathered into a separate list first, because removing from
				// zone.getData() while iterating it would throw ConcurrentModificationException.
				ArrayList<ZoneData> zoneDataToDelete = new ArrayList<>();
				for (ZoneData zdToCheck : zone.getData()) {
					if (!listExistingIds.contains(zdToCheck.getDataID())) {
						zoneDataToDelete.add(zdToCheck);
					}
				}
				// here we have to delete persisted ZoneData elements from zoneData database structure
				for (ZoneData zdToDelete : zoneDataToDelete) {
					// Only persisted entries, those with an id, are removed from the collection
					// and deleted from the database.
					if (zdToDelete.getDataID() != null) {
						zone.getData().remove(zdToDelete);
						ZoneJpaController.getSbmJpaController().deleteZoneDataObject(zdToDelete, entityTransaction);
					}
				}
				// here we have to add new ZoneData elements to zoneData database structure
				for (ZoneData zDtoUpdate : newListZoneData) {
					zone.getData().add(zDtoUpdate);
				}
				ZoneJpaController.getSbmJpaController().updateZoneObject(zone, entityTransaction);
				return zone.getAsJsonObject().toString();
			}
			return null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Deletes the zone zone_id if it exists. An unknown id does nothing, and errors are only
	 * logged, so the response status does not show whether anything was removed.
	 */
	@DeleteMapping(value = "/v1.0/zones_ui/removeZone", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public void removeZone(@RequestParam(value = "zone_id") long zone_id, HttpServletRequest req,
			HttpServletResponse res) {
		try {
			Zone zone = ZoneJpaController.getSbmJpaController().getZoneObject(zone_id);
			if (zone != null) {
				ZoneJpaController.getSbmJpaController().deleteZoneObject(zone);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * For every stored zone, sets the shape shape_id when the zone's id is in zonesAssigned, and
	 * clears it when the id is in zonesRemoved. Removal runs after assignment, so a zone listed in
	 * both ends with no shape.
	 */
	@PostMapping(value = "/v1.0/zones_ui/assign_shape_to_zones", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public void assignShapeToZones(@RequestBody ZoneShapeWrapper zonesShapesWrapper,
			@RequestParam(value = "shape_id") int shapeId, HttpServletRequest req, HttpServletResponse res) {
		try {
			List<Zone> zones = ZoneJpaController.getSbmJpaController().getAllZoneObjects();
			if (zonesShapesWrapper == null || zones == null || zones.isEmpty()) {
				return;
			}
			for (Zone zone : zones) {
				if (!zonesShapesWrapper.getZonesAssigned().isEmpty()) {
					for (int zoneId : zonesShapesWrapper.getZonesAssigned()) {
						// Wrapper ids are ints and are compared with the zone's id taken as a
						// long.
						if (zone.getZoneID().longValue() == zoneId) {
							zone.setShape(ZoneJpaController.getSbmJpaController().getShapeById(shapeId));
						}
					}
				}
				if (!zonesShapesWrapper.getZonesRemoved().isEmpty()) {
					for (int removedZoneId : zonesShapesWrapper.getZonesRemoved()) {
						if (zone.getZoneID().longValue() == removedZoneId) {
							zone.setShape(null);
						}
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Returns every stored shape as a JSON array. A null list or an exception gives 404 with no
	 * body.
	 */
	@GetMapping(value = "/v1.0/zones_ui/getShapes", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String getShapes(HttpServletResponse res) {
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			List<Shape> shapes = ZoneJpaController.getSbmJpaController().getAllShapes();
			if (shapes == null) {
				res.setStatus(404);
				return null;
			}
			for (Shape shape : shapes) {
				jsonArrayBuilder.add(shape.getAsJsonObject());
			}
			return jsonArrayBuilder.build().toString();
		} catch (Exception e) {
			res.setStatus(404);
			return null;
		}
	}

	/**
	 * Synchronises the stored shapes with the list posted by the UI for a location. It returns a
	 * JSON object mapping the id each added shape had in the request to the id it carries after
	 * addNewShapes. For example, a shape posted with id 7 that addNewShapes leaves with id 42
	 * gives {"7":"42"}.
	 */
	@PostMapping(value = "/v1.0/zones_ui/add_and_edit_shapes", produces = "application/json;charset=UTF-8")
	@ResponseBody
	private String addNewShapesEditOldShapes(@RequestBody ShapesWrapper allFromUiShapes,
			@RequestParam(value = "location") String location) {
		List<Shape> dbShapes = ZoneJpaController.getSbmJpaController().getAllShapes();
		List<Shape> shapesToAdd = new ArrayList<>();
		List<Shape> shapesToRemove = new ArrayList<>();
		// Shapes the UI listed as removed are cleared first, for the given location, before the
		// remaining list is compared with the stored shapes.
		if (allFromUiShapes.getShapesRemoved() != null && !allFromUiShapes.getShapesRemoved().isEmpty()) {
			allFromUiShapes.getShapesRemoved().forEach(removedShapeId ->
					ZoneJpaController.getSbmJpaController().clearShape(removedShapeId, location));
		}
		if (allFromUiShapes != null) {
			// An empty shape list means the UI holds no shapes, so every shape of the location is
			// removed and nothing is added.
			if (allFromUiShapes.getShapes().isEmpty()) {
				ZoneJpaController.getSbmJpaController().removeAllShapes(location);
			} else {
				// run updates on old shapes
				if (!dbShapes.isEmpty()) {
					// Each stored shape whose id matches a posted shape gets the posted visual,
					// lock, offset, reference and location fields copied over and is saved.
					dbShapes.forEach(oldShape -> allFromUiShapes.getShapes().forEach(newShape -> {
						if (newShape.getId().intValue() == oldShape.getId().intValue()) {
							oldShape.setBgColor(newShape.getBgColor());
							oldShape.setBorderColor(newShape.getBorderColor());
							oldShape.setLocked(newShape.getLocked());
							oldShape.setMapOffsetX(newShape.getMapOffsetX());
							oldShape.setMapOffsetY(newShape.getMapOffsetY());
							oldShape.setShapeRef(newShape.getShapeRef());
							oldShape.setLocation(newShape.getLocation());
							ZoneJpaController.getSbmJpaController().saveShapeObject(oldShape);
						}
					}));
				}
				// we have to check which new shape should be added
				allFromUiShapes.getShapes().forEach(newShape -> {
					if (!checkIfShapeExist(newShape, dbShapes)) {
						shapesToAdd.add(newShape);
					}
				});
				dbShapes.forEach(e -> {
					if (!checkIfShapeExist(e, allFromUiShapes.getShapes())) {
						shapesToRemove.add(e);
					}
				});
			}
		}
		// Records each new shape's id before insertion, so the id from the request can be paired
		// later with the id the same object holds after addNewShapes.
		HashMap<Shape, Integer> temporaryIndexesMap = new HashMap<>();
		shapesToAdd.forEach(e -> {
			temporaryIndexesMap.put(e, e.getId());
		});

		if (!shapesToAdd.isEmpty()) {
			ZoneJpaController.getSbmJpaController().addNewShapes(shapesToAdd);
		}
		if (!shapesToRemove.isEmpty()) {
			ZoneJpaController.getSbmJpaController().removeOldShapes(shapesToRemove, location);
		}
		HashMap<Integer, Integer> newShapesIndexes = new HashMap<>();
		shapesToAdd.forEach(newShape -> {
			if (temporaryIndexesMap.get(newShape) != null) {
				newShapesIndexes.put(temporaryIndexesMap.get(newShape), newShape.getId());
			}
		});
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		// Keys and values are written as strings, because JSON object keys must be strings.
		for (Iterator<Integer> iterator = newShapesIndexes.keySet().iterator(); iterator.hasNext();) {
			Integer temporaryIndex = iterator.next();
			jsonObjectBuilder.add(Integer.toString(temporaryIndex), Integer.toString(newShapesIndexes.get(temporaryIndex)));
		}
		return jsonObjectBuilder.build().toString();
	}

	/**
	 * Returns true if any shape in the list has an id equal to that of toCheck. Objects.equals
	 * makes two null ids count as equal. The one-element array lets the lambda set the flag,
	 * because a lambda cannot assign a local variable.
	 */
	private boolean checkIfShapeExist(Shape toCheck, List<Shape> shapesList) {
		final boolean[] exist = new boolean[1];
		shapesList.forEach(e -> {
			if (Objects.equals(e.getId(), toCheck.getId())) {
				exist[0] = true;
			}
		});
		return exist[0];
	}

	/**
	 * Returns the zones whose shape id equals shape_id. If loading fails, the error is logged and
	 * the matches found so far are returned, possibly an empty array.
	 */
	@GetMapping("/v1.0/zones_ui/get_shape_zones")
	@ResponseBody
	private String getZonesWithAssignedShape(@RequestParam(value = "shape_id") int shapeId) {
		List<Zone> assignedZones = new ArrayList<>();
		try {
			List<Zone> zones = ZoneJpaController.getSbmJpaController().getAllZoneObjects();
			if (zones != null && !zones.isEmpty()) {
				for (Zone zone : zones) {
					if (zone.getShape() != null && zone.getShape().getId().intValue() == shapeId) {
						assignedZones.add(zone);
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (Zone zone : assignedZones) {
			jsonArrayBuilder.add(zone.getAsJsonObject());
		}
		return jsonArrayBuilder.build().toString();
	}

	/**
	 * Returns the zones with no shape assigned. If loading fails, it returns an empty or partial
	 * array instead of an error.
	 */
	@GetMapping("/v1.0/zones_ui/get_unasigned_zones")
	@ResponseBody
	private String getAllUnasignedZones() {
		List<Zone> unassignedZones = new ArrayList<>();
		try {
			List<Zone> zones = ZoneJpaController.getSbmJpaController().getAllZoneObjects();
			if (zones != null && !zones.isEmpty()) {
				for (Zone zone : zones) {
					if (zone.getShape() == null) {
						unassignedZones.add(zone);
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (Zone zone : unassignedZones) {
			jsonArrayBuilder.add(zone.getAsJsonObject());
		}
		return jsonArrayBuilder.build().toString();
	}

	/**
	 * Lists the smart-director actor and sensor data points whose associated_groups contain the
	 * name of the group ZoneData group_id. Only devices found at ip_sd are searched.
	 */
	@GetMapping("/v1.0/zones_ui/get_assigned_devices_to_group")
	@ResponseBody
	private String getAssignedToGroup(@RequestParam(value =  "group_id") long group_id,
			@RequestParam(value = "ip_sd") String ip_sd,
			HttpServletResponse res) {
		List<DataPoint> assignedDps = new ArrayList<>();
		ZoneData zoneGroup = ZoneJpaController.getSbmJpaController().getZoneDataObject(group_id);
		List<DeviceNode> smartDevices = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(ip_sd);
		// The IP must resolve to exactly one non-null SmartDirectorNode. No device, several
		// devices or another node type each give 404 with no body.
		if (smartDevices == null || smartDevices.size() != 1 || smartDevices.get(0) == null
				|| !(smartDevices.get(0) instanceof SmartDirectorNode)) {
			res.setStatus(404);
			return null;
		}
		List<DataPoint> filteredDps = new ArrayList<>();
		smartDevices.get(0).getDataPoints().forEach(dataPoint -> {
			if (dataPoint instanceof DataPointSmartDirectorActor || dataPoint instanceof DataPointSmartDirectorSensor) {
				filteredDps.add(dataPoint);
			}
		});
		// Any group object that is not an actor group is cast as a sensor group to read its name.
		String groupName = zoneGroup instanceof ZoneDataActorGroupStatus ? ((ZoneDataActorGroupStatus) zoneGroup).getName()
				: ((ZoneDataSensorGroupStatus) zoneGroup).getName();
		filteredDps.forEach(dataPoint -> {
			if (dataPoint instanceof DataPointSmartDirectorActor) {
				DataPointSmartDirectorActor actor = (DataPointSmartDirectorActor) dataPoint;
				// Group membership is an exact, case-sensitive string match against the names in
				// associated_groups. A null or empty array never matches.
				if (actor.associated_groups != null && actor.associated_groups.length > 0
						&& Arrays.asList(actor.associated_groups).contains(groupName)) {
					assignedDps.add(dataPoint);
				}
			} else if (dataPoint instanceof DataPointSmartDirectorSensor) {
				DataPointSmartDirectorSensor sensor = (DataPointSmartDirectorSensor) dataPoint;
				if (sensor.associated_groups != null && sensor.associated_groups.length > 0
						&& Arrays.asList(sensor.associated_groups).contains(groupName)) {
					assignedDps.add(sensor);
				}
			}
		});
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		assignedDps.forEach(dataPoint -> {
			JsonObject jsonObject = dataPoint.getAsJsonObject();
			// Data points whose JSON form is null are left out of the array.
			if (jsonObject != null) {
				jsonArrayBuilder.add(jsonObject);
			}
		});
		return jsonArrayBuilder.build().toString();
	}

	/**
	 * Deletes the topology image Office<location>.svg from <dataDir>/custom/upload, and the shapes
	 * of that location. The shapes are removed only when the file existed. An I/O error while
	 * resolving paths gives 400.
	 */
	@GetMapping("/v1.0/zones_ui/remove_topology")
	@ResponseBody
	public void removeZoneTopologyMap(@RequestParam(value="location") String location, HttpServletRequest httpServletRequest, HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
				+ "/custom/upload";
		try {
			File fileToWrite = new File(locationPath + "/Office" + location + ".svg");
			String uploadDir = new File(locationPath).getCanonicalPath();
			// A canonical-path prefix check keeps a location value containing '..' from resolving
			// outside the upload directory. Such a value is answered with 400.
			if (!fileToWrite.getCanonicalPath().startsWith(uploadDir + File.separator)) {
				res.setStatus(400);
				return;
			}
			if (fileToWrite.exists()) {
				fileToWrite.delete();
				ZoneJpaController.getSbmJpaController().removeAllShapes(location);
			}
		} catch (IllegalStateException e) {
			res.setStatus(404);
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(400);
			return;
		}
		// Reached after the delete attempt, whether or not the file existed.
		res.setStatus(202);
	}

	/**
	 * Renames a shape. The body is a map from shape id to new name, and only the first key yielded
	 * by HashMap iteration is used. With several entries, which one that is is not defined.
	 */
	@PostMapping("/v1.0/zones_ui/edit_shape_name")
	@ResponseBody
	public void editShapeName(@RequestBody HashMap<Integer, String> idAndName, HttpServletRequest httpServletRequest, HttpServletResponse res) {
		if (idAndName == null || idAndName.keySet().isEmpty()) {
			return;
		}
		Integer id = idAndName.keySet().iterator().next();
		Shape shape = ZoneJpaController.getSbmJpaController().getShapeById(id);
		if (shape != null) {
			shape.setName(idAndName.get(id));
			ZoneJpaController.getSbmJpaController().updateShapeObject(shape);
		}
	}

	/**
	 * Builds a location → building → floor tree as JSON for one login. Each location node carries
	 * only its name and id. Floors appear in their own JSON form under a "floors" array.
	 */
	@GetMapping("/v1.0/zones_ui/get_building_structure")
	@ResponseBody
	public String getFilteredBuildingStructure(@RequestParam(value = "login") String userLogin) {
		JsonArrayBuilder locationObjectList = Json.createArrayBuilder();
		// Without a model root there are no locations, so an empty array is returned.
		if (SmartOfficeModelController.getSmartOfficeModelController().getRoot() == null) {
			return locationObjectList.build().toString();
		}
		List<SmartOfficeNode> locations = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getChildren();
		// A cache built with no building yields the buildings visible to this login. Buildings are
		// attached to a location by comparing the building's parent id with the location id.
		UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
		LinkedList<BuildingNode> buildings = userStructureCache.getBuildings();
		for (SmartOfficeNode locationNode : locations) {
			JsonObjectBuilder locationObject = Json.createObjectBuilder();
			locationObject.add("name", locationNode.getLabel());
			locationObject.add("id", locationNode.getId());
			JsonArrayBuilder buildingObjectList = Json.createArrayBuilder();
			for (BuildingNode buildingNode : buildings) {
				if (buildingNode.getParent().getId() == locationNode.getId()) {
					JsonObjectBuilder buildingObject = Json.createObjectBuilder();
					buildingObject.add("name", buildingNode.getLabel());
					buildingObject.add("id", buildingNode.getId());
					JsonArrayBuilder floorObjectList = Json.createArrayBuilder();
					// A cache built for one building yields that building's floors, filtered for
					// the same login.
					userStructureCache = new UserStructureCache(-1, buildingNode, userLogin);
					LinkedList<SmartOfficeNode> filteredFloors = userStructureCache.getFilteredFloorsNodes();
					for (SmartOfficeNode floorNode : filteredFloors) {
						floorObjectList.add(floorNode.getAsJsonObject());
					}
					buildingObject.add("floors", floorObjectList);
					buildingObjectList.add(buildingObject);
				}
			}
			locationObject.add("buildings", buildingObjectList);
			locationObjectList.add(locationObject);
		}
		return locationObjectList.build().toString();
	}

	/**
	 * Like get_building_structure, but goes down to rooms, and each level nests its children under
	 * "childs". Each node's own JSON fields are copied into a builder, because a built JsonObject
	 * cannot be changed, so "childs" or "pathDps" can only be added to a copy.
	 */
	@GetMapping("/v1.0/zones_ui/get_building_structure_rooms")
	@ResponseBody
	public String getFilteredBuildingStructureWithRooms(@RequestParam(value = "login") String userLogin) {
		JsonArrayBuilder locationObjectList = Json.createArrayBuilder();
		if (SmartOfficeModelController.getSmartOfficeModelController().getRoot() == null) {
			return locationObjectList.build().toString();
		}
		List<SmartOfficeNode> locations = SmartOfficeModelController.getSmartOfficeModelController().getRoot()
				.getChildren();
		UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
		LinkedList<BuildingNode> buildings = userStructureCache.getBuildings();
		for (SmartOfficeNode locationNode : locations) {

			JsonObject locationSource = locationNode.getAsJsonObject();
			JsonObjectBuilder locationTarget = Json.createObjectBuilder();
			locationSource.forEach(locationTarget::add);
			JsonArrayBuilder buildingObjectList = Json.createArrayBuilder();
			for (BuildingNode buildingNode : buildings) {
				if (buildingNode.getParent().getId() == locationNode.getId()) {
					JsonObject buildingSource = buildingNode.getAsJsonObject();
					JsonObjectBuilder buildingTarget = Json.createObjectBuilder();
					buildingSource.forEach(buildingTarget::add);
					JsonArrayBuilder floorObjectList = Json.createArrayBuilder();
					userStructureCache = new UserStructureCache(-1, buildingNode, userLogin);
					LinkedList<SmartOfficeNode> filteredFloors = userStructureCache.getFilteredFloorsNodes();
					for (SmartOfficeNode floorNode : filteredFloors) {
						// Keeps only floors whose grandparent is this building. The floor's direct
						// parent is an intermediate node.
						if (floorNode.getParent().getParent().getId() == buildingNode.getId()) {
							JsonObject floorSource = floorNode.getAsJsonObject();
							JsonObjectBuilder floorTarget = Json.createObjectBuilder();
							floorSource.forEach(floorTarget::add);
							JsonArrayBuilder roomObjectList = Json.createArrayBuilder();
							// The room list is fetched once per floor. Rooms whose parent is this
							// floor are kept, and rooms with no parent are skipped.
							userStructureCache = new UserStructureCache(-1, buildingNode, userLogin);
							LinkedList<RoomNode> filteredRooms = userStructureCache.getBuildingRooms();
							for (RoomNode roomNode : filteredRooms) {
								if (roomNode.getParent() != null) {
									if (roomNode.getParent().getId() == floorNode.getId()) {
										JsonObject source = roomNode.getAsJsonObject();
										JsonObjectBuilder target = Json.createObjectBuilder();
										source.forEach(target::add);
										// Each room also carries the REST URL of its data points
										// under "pathDps".
										target.add("pathDps", roomNode.getRestApiNodeDataPointsUrl());
										JsonObject roomObject = target.build();
										roomObjectList.add(roomObject);
									}
								}
							}
							floorTarget.add("childs", roomObjectList);
							JsonObject floorObject = floorTarget.build();
							floorObjectList.add(floorObject);
						}
					}
					buildingTarget.add("childs", floorObjectList);
					JsonObject buildingObject = buildingTarget.build();
					buildingObjectList.add(buildingObject);
				}
			}
			locationTarget.add("childs", buildingObjectList);
			JsonObject locationObject = locationTarget.build();
			locationObjectList.add(locationObject);
		}
		return locationObjectList.build().toString();
	}

	/**
	 * Returns the complete tree of all node types, filtered for the login, built by
	 * SmartOfficeJsonTreeController. Any failure is logged and gives a null body.
	 */
	@GetMapping("/v1.0/zones_ui/get_building_structure_full")
	@ResponseBody
	public String getFilteredFullBuildingTree(@RequestParam(value = "login") String userLogin) {
		try {
			// obtain user structure and build filtered JsonTree
			SmartOfficeJsonTreeController sojtc = new SmartOfficeJsonTreeController(userLogin);
			return sojtc.getFilteredJSONTree(NodeType.All, SbmTreeType.BOTH).toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
}
