/*
 * Exposes the building model, events, alarms, event rules and room templates over REST under /sbm.
 * Handlers return JSON as strings and report misses through the servlet response status. Read
 * endpoints find a node by passing the location, building, floor and room ids to the
 * SmartOfficeModelController singleton; technics folders are found by splitting the wildcard part
 * of the request path into folder ids and descending child by child. Write endpoints look up a
 * data point, test isReadWrite, then pick the writeValue overload for its subclass and pass the
 * authenticated login name, mapping the outcome to 200, 304, 403, 404 or 406. The class holds no
 * state of its own: handlers fetch the singletons anew on each call, and the file endpoints work
 * below the configured dataDir.
 */
package com.selvevio.client_server.server.restApi.controller;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import ch.maxant.rules.CompileException;
import ch.maxant.rules.DuplicateNameException;
import ch.maxant.rules.ParseException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.UserSelections;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter.AECServletController;
import com.selvevio.client_server.server.restApi.model.common.TableColumnsSelectionWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointClassParameter;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointParameter;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointSummaryType;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointValue;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.NewDataPointMqttTopic;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.SmartDirectorDataPointValue;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.WrapperDataPointAll;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.WrapperDataPointGroupFilter;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.WrapperDataPointMqttFilter;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.WrapperDataPointSingleActorFilter;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.WrapperDataPointSingleSensorFilter;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeType;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomTypeTemplateWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomTypeWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.SbmTreeType;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.activeAlarms.controller.ActiveAlarmsController;
import com.selvevio.eventManager.activeAlarms.controller.AlarmCategoryController;
import com.selvevio.eventManager.activeAlarms.model.ActiveAlarm;
import com.selvevio.eventManager.activeAlarms.model.AlarmCategory;
import com.selvevio.eventManager.activeAlarms.model.AlarmsAmounts;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.controller.AlarmEventColorController;
import com.selvevio.eventManager.repository.model.AlarmEventColorConfiguration;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterParams;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointModBusCs;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointModBusHr;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorClimateConfig;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorHotelRoomStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorHumanCentricLighting;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorScene;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointValueType;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.content.controller.SmartOfficeJsonTreeController;
import com.selvevio.smartOfficeWeb.content.controller.UserStructureCache;
import com.selvevio.smartOfficeWeb.controller.buildingStatus.RoomTemplateController;
import com.selvevio.smartOfficeWeb.controller.chart.creator.ChartCreator;
import com.selvevio.smartOfficeWeb.controller.rules.EventRules;
import com.selvevio.smartOfficeWeb.controller.rules.RulesController;
import com.selvevio.smartOfficeWeb.controller.technics.ExternalPageManager;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.core.io.FileSystemResource;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.HandlerMapping;

import io.swagger.annotations.ApiOperation;

// ************************************************************************************************
// ********** Uri-Structure 
// *************************************************************************************************
// - Urls beginning with a slash (/) are resolved relative to the server's base URL.
// - An ampersand (&) must be encoded using %26 within an URL.
// - Spaces within an URL must be encoded using the plus (+) character
// *************************************************************************************************
// - /sbm/
// - /sbm/[version]
// - /sbm/[version]/locations
// - /sbm/[version]/location?id=[id_location]
// - /sbm/[version]/location/[id_location]/buildings
// - /sbm/[version]/location/[id_location]/building?id=[id_building]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floors
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor?id=[id_floor]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/rooms
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room?id=[id_room]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dp?id=[id_datapoint]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dp?name=[name_datapoint]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dp?device=[device_name]&instance=[instance_name]&attribute=[attribute_name]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dp?group=[group]&struct=[struct]&idx=[idx]
// - /sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dps
// - /sbm/[version]/sd/[ip_sd]/dps
// *********** for request of grouped datapoints use parameter data_type
// - GET:	/sbm/[version]/location/[id_location]/dps?data_type=[data_type]&direct_child_only=true
// - GET:	/sbm/[version]/location/[id_location]/building/[id_building]/dps?data_type=[data_type]&direct_child_only=true
// - GET:	/sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/dps?data_type=[data_type]&direct_child_only=true
// - GET:	/sbm/[version]/location/[id_location]/building/[id_building]/room_automation/floor/[id_floor]/room/[id_room]/dps?data_type=[data_type]&direct_child_only=true
// - GET:	/sbm/[version]/sd/[ip_sd]/dps?data_type=[data_type]
// *********** for only root: value "direct_child_only=true" to retrive only direct child datapoints, "direct_child_only=false/notset" to retrive child/sub child/sub folder datapoints ... 
// *************************************************************************************************
// GET REQUEST / RESPONSE EXAMPLES
// *************************************************************************************************
// [host]/sbm/
// [host]/sbm/v1.0
// [host]/sbm/v1.0/locations
// [host]/sbm/v1.0/location?id=483936994
// [host]/sbm/v1.0/location/483936994/buildings
// [host]/sbm/v1.0/location/483936994/building?id=573083165
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floors
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor?id=1389501026
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/rooms
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room?id=1759971990
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?id=1829940023
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?name=HEIZUNG NOT DOWN
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?device=[ip_sd]&instance=sensor.sw_temp_bme680&attribute=temp00
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dps
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartoffice&struct=actor_group_status&idx=32348
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartdirector&struct=human_centric_lighting
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartdirector&struct=climate_config&idx=1
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartdirector&struct=tablet_status
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartdirector&struct=hotel_room_status
// [host]/sbm/v1.0/sd/[ip_sd]/dps
// PUT REQUEST / CONTENT EXAMPLES
// [host]/sbm/v1.0/location/483936994/building/573083165/room_automation/floor/1389501026/room/1759971990/dp?group=smartdirector&struct=climate_config&idx=1
//	{
//        "par": "ctrl_temp_max",
//        "val": "25"
//    }
// *************************************************************************************************

@RestController
@RequestMapping("/sbm")
public class SbmApiRestController {

	// *************************************************************************************************
	// ********** SBM RESTAPI INFO 
    @GetMapping("/")
    public String info() {
        // Fixed plain-text reply with no model access, so a client can check that the /sbm mapping
        // answers even when the building model has no root.
        return "SBM RestAPI";
    }
    
	// *************************************************************************************************
	// ********** SBM RESTAPI VERSION 1.0 
    @GetMapping("/v1.0")
    public String info_v1_0() {
        // Answers with the version label only; every functional endpoint below shares the /v1.0
        // prefix, so this path works as a reachability check for that API level.
        return "SBM RestAPI v1.0";
    }
    
	// *************************************************************************************************
	// ********** LIST ALL EXISTING LOCATIONS (ROOT LEVEL)
    @GetMapping(value="/v1.0/locations", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String locations(HttpServletResponse res) {
    	// The model controller is a singleton fetched on every call rather than kept in a field,
    	// so each request reads whatever tree the controller holds at that moment.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	SmartOfficeNode root = smc.getRoot();
    	// A null root leaves nothing to list; the handler sets 404 and returns null, which Spring
    	// sends as an empty body.
    	if (root==null) {
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}	    	
		// Return children (=locations) of root node as json
		return root.getChildrenAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE LOCATION NODE - QUERY PARAM: [LOCATION.ID]
    @GetMapping(value="/v1.0/location", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String location( @RequestParam(value="id") final int id_location, HttpServletResponse res) {
    	// The single-id lookup does not check the node's class, so any node id known to the model
    	// is answered here, not only location ids.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode location = smc.findNodeById(id_location);
    	if (location==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Two cases end in the same 404: no node with that id, or a node whose getAsJsonObject
    	// yields null. The status alone does not tell them apart.
    	JsonObject json = location.getAsJsonObject();
    	if (json!=null) {
    		return json.toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }

	// *************************************************************************************************
	// ********** GET ALL LOCATION DATAPOINTS
    // - QUERY PARAM: [DIRECT_CHILD_ONLY] = true || false(or notset)
    @GetMapping(value="/v1.0/location/{id_location}/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getLocationDataPoints( @PathVariable(value="id_location") final int id_location,
    							  @RequestParam(required = false) final boolean direct_child_only,
    							  @RequestParam(required = false) final String data_type,
    							  HttpServletResponse res) {
    	// Spring binds an absent optional primitive boolean as false, so omitting
    	// direct_child_only selects the deep listing; data_type stays null when absent and selects
    	// the unfiltered branch.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// Location Object requested?
    	SmartOfficeNode location = smc.findNodeById(id_location);
    	if (location==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// The unfiltered branch calls the LocationNode method, which needs the cast, while the
    	// filtered branch calls the method declared on SmartOfficeNode, so it needs none.
    	if (data_type == null) {
	    	// return all datapoints as json array
    		return ((LocationNode) location).getDataPointsAsJsonObject(direct_child_only).toString();
    	}
    	// return filtered datapoints as json array
    	return location.getFilteredDataPointsAsJsonObject(direct_child_only, data_type).toString();
    }

	// *************************************************************************************************
	// ********** LIST ALL BUILDINGS ASSIGNED TO LOCATION - QUERY PARAM: [LOCATION.ID]
    @GetMapping(value="/v1.0/location/{id_location}/buildings", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String buildings( @PathVariable(value="id_location") final int id_location, HttpServletResponse res) {
    	// The location's children are returned as they are, with no type filter, so whatever nodes
    	// hang directly under it appear in this list.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// Location Object requested?
    	SmartOfficeNode location = smc.findNodeById(id_location);
    	if (location==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	return location.getChildrenAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE BUILDING NODE - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String building( @PathVariable(value="id_location") final int id_location,
    						@RequestParam(value="id") final int id_building,
    						HttpServletResponse res) {
    	// The two-id overload receives the location id along with the building id; the result is
    	// then handled like the single-location lookup, with 404 for a missing node or a null JSON
    	// form.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location,id_building);
    	if (building==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	JsonObject json = building.getAsJsonObject();
    	if (json!=null) {
    		return json.toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *********************************************************************************************************
	// ********** GET ALL CONROLLERS ASSIGNED TO BUILDING - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/ctrls", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getBuildingControlers( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested building node
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	// instanceof already returns false for null, so this one test sends both an unknown id and
    	// a node that is not a BuildingNode to 404 before the cast below runs.
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return all controllers as json array
    	return ((BuildingNode) building).getChildrenDevicesAsJsonObject().toString();
    }

	// *************************************************************************************************
	// ********** GET ALL BUILDING DATAPOINTS
    // - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID] - QUERY PARAM: [DIRECT_CHILD_ONLY] = true || false(or notset)
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getBuildingDataPoints( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@RequestParam(required = false) final boolean direct_child_only,
    										@RequestParam(required = false) final String data_type,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested building node
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// The two query parameters combine: without data_type every data point is listed, deep or
    	// direct as direct_child_only says; with data_type the filter method gets the same flag,
    	// so data_type plus direct_child_only=true lists only matching direct children.
    	if (data_type == null) {
	    	// return all datapoints as json array
    		return ((BuildingNode) building).getDataPointsAsJsonObject(direct_child_only).toString();
    	}
    	// return filtered datapoints as json array
    	return building.getFilteredDataPointsAsJsonObject(direct_child_only, data_type).toString();
    }
    
	// *************************************************************************************************
	// ********** LIST ALL FLOORS ASSIGNED TO BUILDING - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floors", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String floors(	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested building node
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Only the building's floor children are listed, unlike the buildings endpoint, which
    	// returns all children of a location; the guard above is what makes this cast possible.
    	return ((BuildingNode) building).getFloorChildrenAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE FLOOR NODE - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String floor( 	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						@RequestParam(value="id") final int id_floor,
    						HttpServletResponse res) {
    	// Three-id lookup for the floor; as with the other single-node endpoints the node's class
    	// is not checked, and a null JSON form also gives 404.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode floor = smc.findNodeById(id_location,id_building,id_floor);
    	if (floor==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	JsonObject json = floor.getAsJsonObject();
    	if (json!=null) {
    		return json.toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *********************************************************************************************************
	// ********** GET ALL CONROLLERS ASSIGNED TO FLOOR - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/ctrls", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getFloorControlers( 	@PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@PathVariable(value="id_floor") final int id_floor,
    									HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested floor node
    	SmartOfficeNode floor = smc.findNodeById(id_location, id_building, id_floor);
    	// Any node that is not a FloorNode fails this test and is answered with 404, so the cast
    	// to FloorNode below only runs on floors.
    	if (floor==null || !(floor instanceof FloorNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return all controllers as json array
    	return ((FloorNode) floor).getChildrenDevicesAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET ALL FLOOR DATAPOINTS
    // - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID] - QUERY PARAM: [DIRECT_CHILD_ONLY] = true || false(or notset)
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getFloorDataPoints( 	@PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@PathVariable(value="id_floor") final int id_floor,
    									@RequestParam(required = false) final boolean direct_child_only,
    									@RequestParam(required = false) final String data_type,
    									HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// Floor Object requested?
    	SmartOfficeNode floor = smc.findNodeById(id_location,id_building,id_floor);
    	// Same guard as the floor controller listing; the data point branches below mirror the
    	// building endpoint, differing only in the node class they cast to.
    	if (floor==null || !(floor instanceof FloorNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Absent data_type lists every floor data point with the depth chosen by
    	// direct_child_only; a given data_type goes through the generic filter method with the
    	// same depth flag.
    	if (data_type == null) {
	    	// return all datapoints as json array
    		return ((FloorNode) floor).getDataPointsAsJsonObject(direct_child_only).toString();
    	}
    	// return filtered datapoints as json array
    	return floor.getFilteredDataPointsAsJsonObject(direct_child_only, data_type).toString();
    }
    
	// *************************************************************************************************
	// ********** LIST ALL ROOMS ASSIGNED TO FLOOR - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/rooms", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String rooms(	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						@PathVariable(value="id_floor") final int id_floor,
    						HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested floor node
    	SmartOfficeNode floor = smc.findNodeById(id_location, id_building, id_floor);
    	// Unlike the floor controller and data point endpoints, there is no type check here: any
    	// node found for the three ids has its children listed.
    	if (floor==null ) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	return floor.getChildrenAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE ROOM NODE - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]&[ROOM.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String room( 	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						@PathVariable(value="id_floor") final int id_floor,
    						@RequestParam(value="id") final int id_room,
    						HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// Room Node Object requested?
    	SmartOfficeNode room = smc.findNodeById(id_location,id_building,id_floor,id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// A room found but without a JSON form is treated like a missing room, so both return 404
    	// with an empty body.
    	JsonObject json = room.getAsJsonObject();
    	if (json!=null) {
    		return json.toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *********************************************************************************************************
	// ********** GET ALL CONROLLERS ASSIGNED TO ROOM - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]&[ROOM.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/ctrls", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomControlers( 	@PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@PathVariable(value="id_floor") final int id_floor,
    									@PathVariable(value="id_room") final int id_room,
    									HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	// The RoomNode guard protects the cast; a node of any other class found for these four ids
    	// is answered with 404.
    	if (room==null || !(room instanceof RoomNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return all controllers as json array
    	return ((RoomNode) room).getChildrenDevicesAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE ROOM DATAPOINT  - "id" //  PATH PARAM: => ROOM.ID => ...../room/[id_room]/dp?id=[id_datapoint]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dp", params = { "id" }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomDataPointById( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@PathVariable(value="id_floor") final int id_floor,
    										@PathVariable(value="id_room") final int id_room,
    										@RequestParam("id") final int id_datapoint,
    										HttpServletResponse res) {
    	// The params attribute splits the four GET mappings on /dp by which query keys are
    	// present: id here, name, device with instance and attribute, or group with struct.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return datapoint as json object
    	DataPoint dp = room.getDataPointById(id_datapoint);
    	if (dp!=null) {
    		JsonObject json = dp.getAsJsonObject();
    		if (json!=null) {
    			return json.toString();
    		}
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE ROOM DATAPOINT  - "name" //  PATH PARAM: => ROOM.ID => ...../room/[id_room]/dp?name=[name_datapoint]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dp", params = { "name" }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomDataPointByName( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@PathVariable(value="id_floor") final int id_floor,
    										@PathVariable(value="id_room") final int id_room,
    										@RequestParam("name") final String name_datapoint,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return datapoint as json object
    	DataPoint dp = room.getDataPointByName(name_datapoint);
    	if (dp!=null) {
    		JsonObject json = dp.getAsJsonObject();
    		if (json!=null) {
    			return json.toString();
    		}
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE ROOM DATAPOINT  - "device","instance","attribute
    // 		//  PATH PARAM: => ROOM.ID => ...../room/[id_room]/dp?device=[device_name]&instance=[instance_name]&attribute=[attribute_name]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dp", params = { "device","instance","attribute" }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomDataPointByDeviceInstanceAttribute( @PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@PathVariable(value="id_floor") final int id_floor,
    										@PathVariable(value="id_room") final int id_room,
    										@RequestParam("device") final String device_datapoint,
    										@RequestParam("instance") final String instance_datapoint,
    										@RequestParam("attribute") final String attribute_datapoint,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	// Only this variant requires a RoomNode, since the triple lookup is called on that class.
    	// There is no 404 for an unmatched device, instance and attribute triple: whatever JSON
    	// the room method builds is returned with 200.
    	if (room==null || !(room instanceof RoomNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return room datapoint by device, instance and attribute as json object 
    	return ((RoomNode) room).getDataPointsByDeviceInstanceAttributeAsJsonObject(device_datapoint, instance_datapoint, attribute_datapoint).toString();
    }
    
	// *************************************************************************************************
	// ********** GET SINGLE ROOM DATAPOINT  - "group","struct","[idx]" - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]&[ROOM.ID] => .../room/[id_room]/dp?group=smartoffice&struct=actor_group_status&idx=3233
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dp", params = { "group","struct" }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomDataPointByXmlPath( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@PathVariable(value="id_floor") final int id_floor,
    										@PathVariable(value="id_room") final int id_room,
    										@RequestParam("group") final String group,
    										@RequestParam("struct") final String struct,
    										@RequestParam(value = "idx", required = false, defaultValue = "-1") final String idx,
    										HttpServletResponse res) {
    	// idx is optional and arrives as the string "-1" when absent; it is handed to the getters
    	// unparsed, so each SmartDirectorNode getter decides what it matches.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Every data point served here comes from the room's assigned SmartDirectorNode; when none
    	// is assigned, dp stays null and the request ends in 404.
    	SmartDirectorNode smartDirector = ((RoomNode) room).getAssignedSmartDirector();
    	DataPoint dp = null;
    	// return room smartdirector datapoint by group (smartoffice|"smartdirector"), struct and idx as json object
    	if (smartDirector != null) {
    		// Nested switch: group picks the family, struct the data point. Trace:
    		// group=smartdirector&struct=climate_config&idx=1 calls
    		// getDataPointClimateConfigByIdx("1");
    		// group=smartoffice&struct=actor_group_status&idx=32348 calls
    		// getDataPointActorGroupStatusByName("32348"), so for group status the idx value is
    		// used as a name.
    		switch (group) {
    			case "smartoffice" :
    				switch (struct) {
	    				case "actor_group_status" :
	    					dp = smartDirector.getDataPointActorGroupStatusByName(idx);
	    					break;
	    				case "sensor_group_status" :
	    					dp = smartDirector.getDataPointSensorGroupStatusByName(idx);
	    					break;
	    				default :
	    					break;
    				}
    				break;
	    		case "smartdirector" :
	    			switch (struct) {
	    				case "climate_config" :
	    					// climate_config is the only smartdirector struct that takes idx; the
	    					// three getters below take no argument, so idx is ignored for them.
	    					dp = smartDirector.getDataPointClimateConfigByIdx(idx);
	    					break;
	    				case "human_centric_lighting" :
	    					dp = smartDirector.getDataPointHumanCentricLighting();
	    					break;
	    				case "hotel_room_status" :
	    					dp = smartDirector.getDataPointHotelRoomStatus();
	    					break;
	    				case "tablet_status" :
    						dp = smartDirector.getDataPointTabletStatus();
	    					break;
	    				default :
	    					break;
    				}
    				break;
    			// Unknown group or struct values end here and leave dp null, which the check below
    			// reports as 404 rather than as a bad request.
    			default :
    				break;
    		}
    	}
    	if (dp!=null) {
    		JsonObject json = dp.getAsJsonObject();
    		if (json!=null) {
    			return json.toString();
    		}
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** SET SINGLE ROOM DATAPOINT  - "group","struct","[idx]" - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]&[ROOM.ID] => .../room/[id_room]/dp?group=smartoffice&struct=actor_group_status&idx=3233
    @PutMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dp", params = { "group","struct","idx" }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void setRoomDataPointByXmlPath( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@PathVariable(value="id_floor")    final int id_floor,
    										@PathVariable(value="id_room")     final int id_room,
    										@RequestParam("group")        final String group,
    										@RequestParam("struct")       final String struct,
    										@RequestParam("idx")          final String idx,
    										@RequestBody  final SmartDirectorDataPointValue value,
    										HttpServletRequest request, HttpServletResponse res) {
    	// return requested user name which requests data point value change
		String username = SecurityContextHolder.getContext().getAuthentication().getName();
		// return requested room node
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// Unlike the GET variant, idx is required here because params lists it, so a PUT without
    	// idx matches no mapping. The login name read above is forwarded to every writeValue call.
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return;
    	}
    	// return smartdirector of room
    	SmartDirectorNode smartDirector = ((RoomNode) room).getAssignedSmartDirector();
    	// return room smartdirector datapoint by group (smartoffice|"smartdirector"), struct and idx and set new value
    	if (smartDirector != null) {
    		// Status rules for every struct: writable and written 200, writeValue returned false
    		// 304, data point present but read-only 403, no such data point 404, unknown struct or
    		// group 406; a room without smartDirector gives 404.
    		switch (group) {
	    		// Every inner case ends in return, so this outer case never falls through into
	    		// "smartoffice" even though it has no break.
	    		case "smartdirector" : {
	    			switch (struct) {
	    				// climate_config and scenes are looked up by idx, human_centric_lighting
	    				// and hotel_room_status by kind only. The body's par names the parameter
	    				// and val the value, e.g. par ctrl_temp_max with val 25.
	    				case "climate_config" : 
	    					DataPointSmartDirectorClimateConfig dataPointSmartDirectorClimateConfig = smartDirector.getDataPointClimateConfigByIdx(idx);
	    					if (dataPointSmartDirectorClimateConfig != null && dataPointSmartDirectorClimateConfig.isReadWrite()) {
	    						// try to write new datapoint value
	    						boolean status = dataPointSmartDirectorClimateConfig.writeValue(value.getPar(), value.getVal(), username);
	    						if (status) {
	    							res.setStatus(HttpServletResponse.SC_OK);
			    					return;
	    						} else {
	    							res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			    					return;
	    						}
	    					} else if (dataPointSmartDirectorClimateConfig != null && !dataPointSmartDirectorClimateConfig.isReadWrite()) {
    							res.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    					return;
	    					}
	    					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    					return;
	    				// Scenes follow the same four outcomes as climate_config: isReadWrite is
	    				// tested first, so writeValue is never called on a read-only scene.
	    				case "scenes" :
	    					DataPointSmartDirectorScene dataPointSmartDirectorScene = smartDirector.getDataPointSceneByIdx(idx);
	    					if (dataPointSmartDirectorScene != null && dataPointSmartDirectorScene.isReadWrite()) {
	    						// try to write new datapoint value
	    						boolean status = dataPointSmartDirectorScene.writeValue(value.getPar(), value.getVal(), username);
	    						if (status) {
	    							res.setStatus(HttpServletResponse.SC_OK);
			    					return;
	    						} else {
	    							res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			    					return;
	    						}
	    					} else if (dataPointSmartDirectorScene != null && !dataPointSmartDirectorScene.isReadWrite()) {
    							res.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    					return;
	    					}
	    					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    					return;
	    				case "human_centric_lighting" :
	    					DataPointSmartDirectorHumanCentricLighting dataPointSmartDirectorHumanCentricLighting = smartDirector.getDataPointHumanCentricLighting();
	    					if (dataPointSmartDirectorHumanCentricLighting != null && dataPointSmartDirectorHumanCentricLighting.isReadWrite()) {
	    						// try to write new datapoint value
	    						boolean status = dataPointSmartDirectorHumanCentricLighting.writeValue(value.getPar(), value.getVal(), username);
	    						if (status) {
	    							res.setStatus(HttpServletResponse.SC_OK);
			    					return;
	    						} else {
	    							res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			    					return;
	    						}
	    					} else if (dataPointSmartDirectorHumanCentricLighting != null && !dataPointSmartDirectorHumanCentricLighting.isReadWrite()) {
    							res.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    					return;
	    					}
	    					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    					return;
	    				case "hotel_room_status" :
	    					DataPointSmartDirectorHotelRoomStatus dataPointSmartDirectorHotelRoomStatus = smartDirector.getDataPointHotelRoomStatus();
	    					if (dataPointSmartDirectorHotelRoomStatus != null && dataPointSmartDirectorHotelRoomStatus.isReadWrite()) {
	    						// try to write new datapoint value
	    						boolean status = dataPointSmartDirectorHotelRoomStatus.writeValue(value.getPar(), value.getVal(), username);
	    						if (status) {
	    							res.setStatus(HttpServletResponse.SC_OK);
			    					return;
	    						} else {
	    							res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			    					return;
	    						}
	    					} else if (dataPointSmartDirectorHotelRoomStatus != null && !dataPointSmartDirectorHotelRoomStatus.isReadWrite()) {
    							res.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    					return;
	    					} 
	    					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    					return;
	    				// Any other struct inside the smartdirector group, including
	    				// tablet_status, which GET can read, is answered with 406.
	    				default :
		    				res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
	    					return;
	    			}
	    		}
	    		// In the smartoffice group only actor_group_status can be written;
	    		// sensor_group_status, readable through GET, falls to the 406 default.
	    		case "smartoffice" : {
	    			switch (struct) {
		    			case "actor_group_status" :
	    					DataPointSmartDirectorActorGroup dataPointSmartDirectorActorGroup = smartDirector.getDataPointActorGroupStatusByName(idx);
	    					if (dataPointSmartDirectorActorGroup != null && dataPointSmartDirectorActorGroup.isReadWrite()) {
	    						// try to write new datapoint value
	    						boolean status = dataPointSmartDirectorActorGroup.writeValue(value.getVal(), true, username);
	    						if (status) {
	    							res.setStatus(HttpServletResponse.SC_OK);
			    					return;
	    						} else {
	    							res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			    					return;
	    						}
	    					} else if (dataPointSmartDirectorActorGroup != null && !dataPointSmartDirectorActorGroup.isReadWrite()) {
    							res.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    					return;
	    					}
	    					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    					return;
		    			default :
		    				res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
	    					return;
	    			}	
	    		}
	    		default : // DEFAULT WHEN NONE OF SPECIFIED NAMES ARE ENTERED
	    			res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
					return;
    		}
    	} else {
			// Reached only when the room has no assigned smartDirector.
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	return;
    	}
    }
    
	// *************************************************************************************************
	// ********** GET ALL ROOM DATAPOINTS  - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]&[FLOOR.ID]&[ROOM.ID] => .../room/[id_room]/dps
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/room_automation/floor/{id_floor}/room/{id_room}/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomDataPoints(@PathVariable(value="id_location") final int id_location,
    								@PathVariable(value="id_building") final int id_building,
    								@PathVariable(value="id_floor") final int id_floor,
    								@PathVariable(value="id_room") final int id_room,
    								@RequestParam(required = false) final boolean direct_child_only,
    								@RequestParam(required = false) final String data_type,
    								HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested room node
    	SmartOfficeNode room = smc.findNodeById(id_location, id_building, id_floor, id_room);
    	if (room==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Same two-branch rule as the other node levels: no data_type lists all room data points,
    	// a data_type goes through the generic filter with the same depth flag.
    	if (data_type == null) {
	    	// return all datapoints as json array
    		return ((RoomNode) room).getDataPointsAsJsonObject(direct_child_only).toString();
    	}
    	// return filtered datapoints as json array
    	return room.getFilteredDataPointsAsJsonObject(direct_child_only, data_type).toString();
    }
    
	// *************************************************************************************************
	// ********** GET ALL SMARTDIRECTOR DATAPOINTS  - QUERY PARAM: => /sd/[ip_sd]/dps
    @GetMapping(value="/v1.0/sd/{ip_sd}/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getSmartDirectorDataPoints(@PathVariable(value="ip_sd") final String ip_sd,
    										@RequestParam(required = false) final String data_type,
											HttpServletResponse res) {
    	// The SmartDirectorNode is found by IP across the whole model, not through a location
    	// path. Exactly one match is accepted: no match, two devices with the same IP, a null
    	// entry or another DeviceNode kind all give 404.
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return all smartDevices nodes from root with IP address
    	List<DeviceNode> smartDevices = smc.getSmartDeviceNodesByIp(ip_sd);
    	// assign found smartdevice to smartDirector object
    	if (smartDevices == null || smartDevices.size() != 1 || smartDevices.get(0)==null || !(smartDevices.get(0) instanceof SmartDirectorNode)) {
    		// if no matching smartdirector found or multiple smartdirectors with same IP found or smartdevice is not a smartdirector
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// Depth is fixed to direct children here: only the director's own data points are listed,
    	// never those of nested nodes.
    	if (data_type == null) {
	    	// return all datapoints as json array
    		return smartDevices.get(0).getDataPointsAsJsonObject(true).toString();
    	}
    	// return filtered datapoints as json array
    	return smartDevices.get(0).getFilteredDataPointsAsJsonObject(true, data_type).toString();
    }
    
	// *************************************************************************************************
	// ********** LIST ALL ROOT FOLDERS FOR A BUILDING TECHNICS GROUPS - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID]
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technics", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String technics(	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested building node
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// A building without a technics node has no technics tree, so 404 is returned instead of
    	// an empty array.
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// return root folders for technics groups
    	return technicsNode.getChildrenAsJsonObject().toString();
    }
    
	// *************************************************************************************************
	// ********** GET ALL SUB FOLDERS FOR A GIVEN TECHNICS FOLDER ID - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID] => /technic/**
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String technic(	@PathVariable(value="id_location") final int id_location,
    						@PathVariable(value="id_building") final int id_building,
    						HttpServletRequest req,
    						HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// return requested building node
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}    	
    	SmartOfficeNode folder = technicsNode;
    	// Spring stores the path matched within this handler under
    	// PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE; everything after the first "technic/" is the
    	// chain of folder ids. Example: .../building/2/technic/10/20 gives the tail "10/20".
    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	String tailPath = path.substring(path.indexOf("technic/") + "technic/".length());
    	// Each token descends one level with findChildById, starting at the technics root; for
    	// "10/20" the result is child 20 of child 10.
    	StringTokenizer st = new StringTokenizer(tailPath, "/");
    	while (st.hasMoreElements()) {
    		String folderId = st.nextToken();
    		// parseInt throws before folder is reassigned, so a non-numeric token stops the walk
    		// at the last folder reached, while an unknown numeric id sets folder to null and
    		// leads to 404.
    		try {
    			folder = folder.findChildById(Integer.parseInt(folderId));
    			if (folder==null) {
    	    		break;
    			}
    		} catch (Exception ex) {
	    		break;
    		}
    	}
    	// The children of the folder where the walk ended are returned; with an empty tail that is
    	// the technics root itself.
    	if (folder!=null) {
	    	// return children for technic folder
	    	return folder.getChildrenAsJsonObject().toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET TECHNICDATAPOINT WITHIN A TECHNICS GROUP - DATAPOINT.ID - *** PATH PARAM: [LOCATION.ID]&[BUILDING.ID] - /technic/**/dp
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**/dp", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTechnicDataPoint( 	@PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@RequestParam("id") final int id_datapoint,
    									HttpServletRequest req,
    									HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location,id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}    	
    	SmartOfficeNode folder = technicsNode;
    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	// The tail ends at the first "/dp": for .../technic/10/20/dp?id=5 the folder chain is
    	// "10/20", and data point 5 is then sought in folder 20.
    	String tailPath = path.substring(path.indexOf("technic/") + "technic/".length(), path.indexOf("/dp"));
    	StringTokenizer st = new StringTokenizer(tailPath, "/");
    	while (st.hasMoreElements()) {
    		String folderId = st.nextToken();
    		try {
    			folder = folder.findChildById(Integer.parseInt(folderId));
    			if (folder==null) {
    	    		break;
    			}
    		} catch (Exception ex) {
	    		break;
    		}
    	}
    	// The data point is sought only in the folder the walk ended at, through
    	// FolderNode.getDataPointById; a null result or null JSON form gives 404.
    	if (folder!=null) {
    		DataPoint dp = ((FolderNode) folder).getDataPointById(id_datapoint);
        	if (dp!=null) {
        		JsonObject json = dp.getAsJsonObject();
        		if (json!=null) {
        			return json.toString();
        		}
        		// return HTTP 404 NOT FOUND
        		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        		return null;
        	}
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET ALL TECHNICS DATAPOINTS FOR A GIVEN SUB FOLDER IN TECHNICS TREE 
    // - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID] => /technic/[folder.id]/dps - QUERY PARAM: [DIRECT_CHILD_ONLY] = true || false(or notset)
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTechnicDataPoints( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										@RequestParam(required = false) final boolean direct_child_only,
    										HttpServletRequest req,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location, id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}   
    	SmartOfficeNode folder = technicsNode;
    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	// Here the tail ends at "/dps", so .../technic/10/dps resolves folder 10 and lists its
    	// data points, deep or direct according to direct_child_only.
    	String tailPath = path.substring(path.indexOf("technic/") + "technic/".length(), path.indexOf("/dps"));
    	StringTokenizer st = new StringTokenizer(tailPath, "/");
    	while (st.hasMoreElements()) {
    		String folderId = st.nextToken();
    		try {
    			folder = folder.findChildById(Integer.parseInt(folderId));
    			if (folder==null) {
    	    		break;
    			}
    		} catch (Exception ex) {
	    		break;
    		}
    	}
    	// instanceof covers both failures at once: a null folder after an unknown id, and a node
    	// reached by the walk that is not a FolderNode.
    	if (folder instanceof FolderNode) {
    		// return all datapoints for folder as json array
	    	return ((FolderNode) folder).getDataPointsAsJsonObject(direct_child_only).toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** SET TECHNICDATAPOINT WITHIN A TECHNICS GROUP - DATAPOINT.ID - *** PATH PARAM: [LOCATION.ID]&[BUILDING.ID] - /technic/**/dp
    @PutMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**/dp")
    public void setTechnicDataPoint( @PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@RequestParam("id") final int id_datapoint,
    									@RequestBody final DataPointValue value,
    									HttpServletRequest req,
    									HttpServletResponse res) {
    	// The authenticated login name is read first and forwarded to writeValue below.
    	String username = SecurityContextHolder.getContext().getAuthentication().getName();
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location,id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	// The whole folder walk sits inside this branch; a building without technics node skips it
    	// and reaches the final 404.
    	if (technicsNode!=null) { 
	    	SmartOfficeNode folder = technicsNode;
	    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
	    	// Same tail rule as the GET data point endpoint: the folder chain runs from after
	    	// "technic/" to the first "/dp".
	    	String tailPath = path.substring(path.indexOf("technic/") + "technic/".length(), path.indexOf("/dp"));
	    	StringTokenizer st = new StringTokenizer(tailPath, "/");
	    	while (st.hasMoreElements()) {
	    		String folderId = st.nextToken();
	    		try {
	    			folder = folder.findChildById(Integer.parseInt(folderId));
	    			if (folder==null) {
	    	    		break;
	    			}
	    		} catch (Exception ex) {
		    		break;
	    		}
	    	}
	    	if (folder!=null) {
	    		DataPoint dp = ((FolderNode) folder).getDataPointById(id_datapoint);
	        	// A missing data point and a read-only one both fall to the 404 below; this
	        	// endpoint has no 403 for read-only data points.
	        	if (dp!=null && dp.isReadWrite()) {
	        		try {
						// Outcome mapping: true gives 200, false gives 304, and any exception
						// thrown by writeValue gives 406.
						boolean status = dp.writeValue(value.getValue(), true, username);
		        		if (status) {
							// set HTTP RESPONSE STATUS => 200
		        			res.setStatus(HttpServletResponse.SC_OK);
							return;
	        			} else {
							// set HTTP RESPONSE STATUS => 304
		        			res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
							return;
	        			}
	        		} catch (Exception e) {
	        			// set HTTP RESPONSE STATUS => 406
		    			res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
						return;	        			
	        		}
	        	}
	    		// return HTTP 404 NOT FOUND
	    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    		return;
	    	}
	    	// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	return;
    	}
    	// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return;
    }
    
	// *************************************************************************************************
	// ********** GET ALL CONROLLERS ASSIGNED TO TECHNIC FOLDER
    // - QUERY PARAM: [LOCATION.ID]&[BUILDING.ID] => /technic/**/ctrls
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**/ctrls", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTechnicControlers( 	@PathVariable(value="id_location") final int id_location,
    										@PathVariable(value="id_building") final int id_building,
    										HttpServletRequest req,
    										HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location,id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}   
    	SmartOfficeNode folder = technicsNode;
    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	String tailPath = "";
    	// idx1 is the first index after "technic/" and idx2 the start of "/ctrls". For
    	// .../technic/10/ctrls the tail is "10"; for .../technic/ctrls the slash of "/ctrls" is
    	// the last character of "technic/", so idx2 = idx1 - 1, the tail stays empty and the walk
    	// stays at the technics root.
    	int idx1 = path.indexOf("technic/") + "technic/".length();
    	int idx2 = path.indexOf("/ctrls");
    	if (idx2>idx1) {
    		tailPath = path.substring(path.indexOf("technic/") + "technic/".length(), path.indexOf("/ctrls"));
    	}
    	StringTokenizer st = new StringTokenizer(tailPath, "/");
    	while (st.hasMoreElements()) {
    		String folderId = st.nextToken();
    		try {
    			folder = folder.findChildById(Integer.parseInt(folderId));
    			if (folder==null) {
    	    		break;
    			}
    		} catch (Exception ex) {
	    		break;
    		}
    	}
    	// With an empty tail the folder is the technics root itself, and controllers are listed
    	// only if that node is a FolderNode; otherwise 404.
    	if (folder instanceof FolderNode) {
    		// return all controllers as json array
	    	return ((FolderNode) folder).getChildrenDevicesAsJsonObject().toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET TECHNICCONTROLLER WITHOUT SENSORING DATAPOINTS AND CONTROLLER READ-MODE => ONLY GENERAL INSTACE/ATTRIBUTE INFORMATION
    // => PATH PARAM: [LOCATION.ID]&[BUILDING.ID][CONTROLLER.ID] - /technic/**/ctrl
    @GetMapping(value="/v1.0/location/{id_location}/building/{id_building}/technic/**/ctrl", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTechnicControler( 	@PathVariable(value="id_location") final int id_location,
    									@PathVariable(value="id_building") final int id_building,
    									@RequestParam("id") final int id_controller,
    									HttpServletRequest req,
    									HttpServletResponse res) {
    	SmartOfficeModelController smc = SmartOfficeModelController.getSmartOfficeModelController();
    	// SmartOffice Node Object requested?
    	SmartOfficeNode building = smc.findNodeById(id_location,id_building);
    	if (building==null || !(building instanceof BuildingNode)) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	FolderBuildingTechnicsNode technicsNode = ((BuildingNode) building).getTechnicsNode();
    	if (technicsNode==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}   
    	SmartOfficeNode folder = technicsNode;
    	String path = (String) req.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	// For .../technic/10/ctrl?id=7 the tail is "10", and controller 7 is then sought among the
    	// direct children of folder 10.
    	String tailPath = path.substring(path.indexOf("technic/") + "technic/".length(), path.indexOf("/ctrl"));
    	StringTokenizer st = new StringTokenizer(tailPath, "/");
    	while (st.hasMoreElements()) {
    		String folderId = st.nextToken();
    		try {
    			folder = folder.findChildById(Integer.parseInt(folderId));
    			if (folder==null) {
    	    		break;
    			}
    		} catch (Exception ex) {
	    		break;
    		}
    	}
    	if (folder instanceof FolderNode) {
    		SmartOfficeNode deviceNode = ((FolderNode) folder).findChildById(id_controller);
    		// The child must be a DeviceNode; a sub-folder carrying the requested id is refused
    		// with 404 like a missing one.
    		if (deviceNode!=null && deviceNode instanceof DeviceNode) {
    	    	JsonObject json = deviceNode.getAsJsonObject();
    	    	if (json!=null) {
    	    		return json.toString();
    	    	}
    	    	// return HTTP 404 NOT FOUND
    	    	res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    	    	return null;    			
    		}
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET ALL DATAPOINT CLASSES NAMES WHICH CAN BE ASSIGNED TO SPECIAL DATAPOINTS
    @GetMapping(value="/v1.0/dp/get_dp_classes_names", produces = "application/json;charset=UTF-8")
    @ResponseBody
	public String getDataPointClassesNames(HttpServletResponse res) {
		// Names come from the DataPointClassName enum helper rather than from stored classes; any
		// exception while building the array gives 404.
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			for (String dpClass : DataPointClass.DataPointClassName.getNames()) {
				jsonArrayBuilder.add(dpClass);
			}
			return jsonArrayBuilder.build().toString();
			
		} catch (Exception e) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;	
		}
	}
    
	// *************************************************************************************************
	// ********** GET ALL DATAPOINT CLASSES
	// => PATH PARAM: /v1.0/dp/get_dp_classes =>
    @GetMapping(value="/v1.0/dp/get_dp_classes", produces = "application/json;charset=UTF-8")
	public String getDataPointClasses(HttpServletResponse res) {
		// There is no @ResponseBody here, yet the String is still written as the body, because
		// @RestController applies it to every handler method.
		try {
			ObjectMapper mapper = new ObjectMapper();
			ArrayNode jsonArrayBuilder = mapper.createArrayNode();
            List<DataPointClass> dpClasses = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClasses();
           
            // Each stored class adds its getAsJsonObjectBuilder form to a Jackson array; failures
            // are logged and answered with 404.
            dpClasses.forEach(dpClass -> {
            	jsonArrayBuilder.add(dpClass.getAsJsonObjectBuilder());
            });
            return jsonArrayBuilder.toString();
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;	
		}
	}
	
	/** 
    * Configure data point class
    */
    @ApiOperation("Set data point class")
   	@PutMapping(value = "/v1.0/dp/set_dp_class/{dpClassName}", produces = "application/json;charset=UTF-8")
       public String setDataPointClass(@PathVariable DataPointClass.DataPointClassName dpClassName,
       								@RequestBody EnumMap<DataPointClassParameter, String> parameters, 
       								HttpServletRequest request, 
       								HttpServletResponse response) {
       	// Spring converts the {dpClassName} path segment to the DataPointClassName enum before
       	// this runs, so an unknown name fails binding; a known name with no stored class gives
       	// 404.
       	DataPointClass dpClass = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClass(dpClassName);
       	if (dpClass == null) {
       		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
       		return null;
       	}
       	// Entries are applied in EnumMap order, the ordinal order of DataPointClassParameter; UNIT
       	// is the only key acted on, and any other key passes through the switch unused.
       	for (Map.Entry<DataPointClassParameter, String> parameter : parameters.entrySet()) {
       		switch (parameter.getKey()) {
       		case UNIT:
       			// a unit the class does not list is stored as no unit
       			dpClass.setUnit(parameter.getValue());
       			break;
       		}
       	}
       	// The class is saved once after all entries are applied and then echoed back with 200.
       	SmartOfficeModelController.getSmartOfficeModelController().saveDataPointClass(dpClass);
       	response.setStatus(HttpServletResponse.SC_OK);
       	return dpClass.getAsJsonObjectBuilder().toString();
       }
    
	// *************************************************************************************************
	// ********** GET ALL DATAPOINTS assigned or unassigned
	// => PATH PARAM: /v1.0/dps => 
    @GetMapping(value="/v1.0/dps", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDataPoints(	@RequestParam(required = false) final boolean unassigned_only,
    								HttpServletRequest req,
    								HttpServletResponse res) {
    	ArrayList<DataPoint> dpsList = null;
    	// unassigned_only binds as false when absent, so the default is the full data point list.
    	if (unassigned_only) {
    		// get all unassigned datapoints from smartofficemodel as ArrayList of datapoints
    		dpsList = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAllUnassigned();
    	} else  {
    		// get all datapoints from smartofficemodelas ArrayList of datapoints
    		dpsList = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll();
    	}
    	// An empty result is reported as 404 rather than as an empty array.
    	if (dpsList == null || dpsList.size() == 0) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// add all dpsList elements to json array object builder
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		dpsList.forEach(dp -> jsonArrayBuilder.add(dp.getAsJsonObjectBuilder()));
		return jsonArrayBuilder.build().toString();
    }
    
	// *************************************************************************************************
	// ********** GET DATAPOINT OBJECT => /v1.0/dp?id=[_datapoint.id]
    @GetMapping(value="/v1.0/dp", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDataPoint(	@RequestParam(value="id") final long id_datapoint,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	// Lookup starts at the root node and takes a long id, unlike the room-level variants,
    	// which take an int.
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id_datapoint);
    	if (dp!=null && dp instanceof DataPoint) {
    		JsonObject json = dp.getAsJsonObject();
    		if (json!=null) {
    			return json.toString();
    		}
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
	// *************************************************************************************************
	// ********** GET DATAPOINT HISTORY OBJECT => /v1.0/dphistory?id=[_datapoint.id]
    @GetMapping(value="/v1.0/dphistory", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDataPointHistory(	@RequestParam(value="id") final long id_datapoint,
    							@RequestParam(value="timestart") final int daysBefore,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	// timestart counts days back from now: timestart=7 moves the calendar seven days before
    	// the current time, and ChartCreator builds the series from that start.
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id_datapoint);
    	if (dp!=null && dp instanceof DataPoint) {
    		Calendar cal = Calendar.getInstance();
    		cal.add(Calendar.DATE, -daysBefore);
    		
    		ArrayNode chartArray =  new ChartCreator().createRestChartData(dp, cal);
    		
    		// A null chart array returns an empty body with the default 200 status, not 404.
    		if (chartArray==null) {
        		return null;
        	}
    		
    		// create json object and add chart array
    		ObjectMapper mapper = new ObjectMapper();
    		ObjectNode jsonObjectBuilder = mapper.createObjectNode();
    		// The series is wrapped as {"history": [...]}.
    		jsonObjectBuilder.set("history", chartArray);
    		return jsonObjectBuilder.toString();
    	}
		// return HTTP 404 NOT FOUND
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
    }
    
    // *************************************************************************************************
	// ********** GET DATAPOINT HISTORY for multiple DP => /v1.0/dphistoryGroup?timestart=[days], body: [ids]
    @PostMapping(value="/v1.0/dphistoryGroup", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDataPointHistoryGroup(	@RequestParam(value="timestart") final int daysBefore,
    							@RequestBody final List<Long> ids,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	
    	// Unknown ids are dropped silently; only when none resolves does the request answer 404.
    	ArrayList<DataPoint> dpList = new ArrayList<>(); 
    	for (Long id : ids) {
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id);
    		if (dp!=null && dp instanceof DataPoint) {
    			dpList.add(dp);
    		}
    	}
    	if (dpList == null || dpList.isEmpty()) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	// One start time is shared by every series, so all charts cover the same span: timestart=1
    	// gives each data point one day of history.
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.DATE, -daysBefore);
    	ChartCreator chartCreator = new ChartCreator();
    	ObjectMapper mapper = new ObjectMapper();
    	ArrayNode jsonArrayBuilder = mapper.createArrayNode();
    	
    	for (DataPoint dataPoint : dpList) {
    		ArrayNode chartArray =  chartCreator.createRestChartData(dataPoint, cal);
    		ObjectNode jsonObjectBuilder = mapper.createObjectNode();
    		// Each series object carries the name, chartType fixed to CUSTOM, a lineType chosen by
    		// ChartCreator from the data point class name, dpClassName and the data array.
    		jsonObjectBuilder.put("name", dataPoint.getName());
    		jsonObjectBuilder.put("chartType", "CUSTOM");
    		jsonObjectBuilder.put("lineType", chartCreator.getChartLineType(dataPoint.getDataPointClassName().getName()));
    		jsonObjectBuilder.put("dpClassName", dataPoint.getDataPointClassName().getName());
    		jsonObjectBuilder.set("data", chartArray);
    		jsonArrayBuilder.add(jsonObjectBuilder);
    	}
		if (jsonArrayBuilder==null) {
    		return null;
    	}
		
    	// The array of series is wrapped as {"history": [...]}, the same envelope as the single
    	// data point endpoint.
    	ObjectNode jsonObjectBuilder = mapper.createObjectNode();
		jsonObjectBuilder.set("history", jsonArrayBuilder);
		return jsonObjectBuilder.toString();
    }
    
	// *************************************************************************************************
	// ********** SET DATAPOINT ARRAY VALUE => /v1.0/dp_array?id=4423455&id=1234999&id=235455
    @PutMapping(value="/v1.0/dp_array", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String setDataPointArray( @RequestParam(value="id") final long[] ids_datapoint,
    							@RequestBody final DataPointValue value,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	// Every id is tried on its own and the response is always 200; the body lists the data
    	// points that could not be written.
    	String username = SecurityContextHolder.getContext().getAuthentication().getName();
    	List<DataPoint> dpsWithError = new ArrayList<>();
    	for (long id_datapoint : ids_datapoint) { 
    		// return requested datapoint
        	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id_datapoint);
        	// Ids that resolve to nothing are skipped without an entry in the error list, so they
        	// do not appear in the response at all.
        	if (dp==null ) {
        		continue;
	    	}
        	// Read-only data points are reported as failed without any write attempt.
        	if (!dp.isReadWrite()) {
        		dpsWithError.add(dp);
        		continue;
	    	}
        	// Modbus register and coil data points take the raw string; a false result or an
        	// exception marks the data point as failed.
        	if (dp instanceof DataPointModBusHr || dp instanceof DataPointModBusCs) {
        		try {
					boolean status = dp.writeValue(value.getValue(),true, username);
	        		if (!status) {
	        			dpsWithError.add(dp);
	        		}
        		} catch (Exception e) {
        			dpsWithError.add(dp);
        		}
	    	} else if (dp instanceof DataPointSmartDirectorActorGroup) {
	    		try {
		    		// Numeric values go through parseDouble first; a text value such as "ON"
		    		// throws and is written raw by the catch. Any exception in the try, including
		    		// one from the first write, leads to that second raw write.
		    		double value_double = Double.parseDouble(value.getValue());
		    		// -255 clears the actor group value
		    		boolean writeStatus = (value_double == -255.0) ?
		    				((DataPointSmartDirectorActorGroup) dp).writeValue("", true, username) :
		    				dp.writeValue(value.getValue(), true, username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		} catch (Exception e) {
		    		boolean writeStatus = ((DataPointSmartDirectorActorGroup) dp).writeValue(value.getValue(), true, username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		}
	    	} else if (dp instanceof DataPointSmartDirectorClimateConfig) {
	    		try {
		    		// Smart director structs get the number truncated to an int string: val 21.7
		    		// becomes "21", -0.5 becomes "0". par from the body names the parameter, and a
		    		// non-numeric value is passed through unchanged by the catch.
		    		double value_double = Double.parseDouble(value.getValue());
		    		boolean writeStatus = ((DataPointSmartDirectorClimateConfig) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		} catch (Exception e) {
		    		boolean writeStatus = ((DataPointSmartDirectorClimateConfig) dp).writeValue(value.getPar(), value.getValue(), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		}
	    	} else if (dp instanceof DataPointSmartDirectorScene) {
	    		try {
		    		double value_double = Double.parseDouble(value.getValue());
		    		boolean writeStatus = ((DataPointSmartDirectorScene) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		} catch (Exception e) {
		    		boolean writeStatus = ((DataPointSmartDirectorScene) dp).writeValue(value.getPar(), value.getValue(), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		}
	    	} else if (dp instanceof DataPointSmartDirectorHotelRoomStatus) {
	    		try {
		    		double value_double = Double.parseDouble(value.getValue());
		    		boolean writeStatus = ((DataPointSmartDirectorHotelRoomStatus) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		} catch (Exception e) {
		    		boolean writeStatus = ((DataPointSmartDirectorHotelRoomStatus) dp).writeValue(value.getPar(), value.getValue(), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		}
	    	} else if (dp instanceof DataPointSmartDirectorHumanCentricLighting) {
	    		try {
		    		double value_double = Double.parseDouble(value.getValue());
		    		boolean writeStatus = ((DataPointSmartDirectorHumanCentricLighting) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		} catch (Exception e) {
		    		boolean writeStatus = ((DataPointSmartDirectorHumanCentricLighting) dp).writeValue(value.getPar(), value.getValue(), username);
		    		if (!writeStatus) {
		    			dpsWithError.add(dp);
		    		}
	    		}	    	
	    	} else if (dp instanceof DataPointMqttTopic) {
		    		// MQTT topic data points take the raw value like the Modbus types; false or an
		    		// exception marks them as failed.
		    		try {
		    			boolean writeStatus = dp.writeValue(value.getValue(), true, username);
			    		if (!writeStatus) {
			    			dpsWithError.add(dp);
			    		}
		    		} catch (Exception e) {
		    			dpsWithError.add(dp);
		    		}
	    	} else {
        		// Any other DataPoint subclass has no write path here and is listed as failed.
        		dpsWithError.add(dp);
	    	}
    	}
    	res.setStatus(HttpServletResponse.SC_OK);
    	// add all datapoints which could not be written to json array
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode jsonArrayBuilder = mapper.createArrayNode();
		dpsWithError.forEach(dp -> jsonArrayBuilder.add(dp.getAsJsonNodeObject(mapper)));
		return jsonArrayBuilder.toString();
    }
    
	// *************************************************************************************************
	// ********** SET DATAPOINT VALUE => /v1.0/dp?id=[_datapoint.id] - PUT REQUEST
    @PutMapping(value="/v1.0/dp", produces = "application/json;charset=UTF-8")
    public void setDataPoint( @RequestParam(value="id") final long id_datapoint,
    							@RequestBody final DataPointValue value,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	// Same type dispatch as the array endpoint, but the single outcome becomes the status: 404
    	// for an unknown id, 403 for read-only, then 200, 304 or 406.
    	String username = SecurityContextHolder.getContext().getAuthentication().getName();
    	// return requested datapoint
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id_datapoint);
    	if (dp==null) {
    		// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return;
    	}
    	if (!dp.isReadWrite()) {
    		// return HTTP 403 FORBIDDEN
    		res.setStatus(HttpServletResponse.SC_FORBIDDEN);
    		return;
    	}
    	// response starts at 200, each branch overwrites it, and setStatus is called once at the
    	// end.
    	int response = HttpServletResponse.SC_OK;
    	if (dp instanceof DataPointModBusHr || dp instanceof DataPointModBusCs) {
    		try {
				boolean status = dp.writeValue(value.getValue(),true, username);
        		if (status) {
        			response = HttpServletResponse.SC_OK;
        		} else {
        			response = HttpServletResponse.SC_NOT_MODIFIED;
        		}
    		} catch (Exception e) {
    			response = HttpServletResponse.SC_NOT_ACCEPTABLE;
    		}
    	} else if (dp instanceof DataPointSmartDirectorActorGroup) {
    		try {
	    		// Actor group value can be String like "ON","OFF","50%","75%",... => non numeric values are written as String
	    		double value_double = Double.parseDouble(value.getValue());
	    		// -255 is written as an empty string through the actor group's own writeValue; any
	    		// other number goes through DataPoint.writeValue with the original text, so "50"
	    		// is written as "50".
	    		boolean writeStatus = (value_double == -255.0) ?
	    				((DataPointSmartDirectorActorGroup) dp).writeValue("", true, username) :
	    				dp.writeValue(value.getValue(), true, username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
				boolean writeStatus = ((DataPointSmartDirectorActorGroup) dp).writeValue(value.getValue(), true, username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		}
    	} else if (dp instanceof DataPointSmartDirectorClimateConfig) {
    		try {
	    		double value_double = Double.parseDouble(value.getValue());
				// Truncation trace: val "22.9" parses to 22.9, the int cast gives 22, and "22" is
				// written under par.
				boolean writeStatus = ((DataPointSmartDirectorClimateConfig) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
				boolean writeStatus = ((DataPointSmartDirectorClimateConfig) dp).writeValue(value.getPar(), value.getValue(), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		}
    	} else if (dp instanceof DataPointSmartDirectorScene) {
    		try {
	    		double value_double = Double.parseDouble(value.getValue());
				boolean writeStatus = ((DataPointSmartDirectorScene) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
				boolean writeStatus = ((DataPointSmartDirectorScene) dp).writeValue(value.getPar(), value.getValue(), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		}
    	} else if (dp instanceof DataPointSmartDirectorHotelRoomStatus) {
    		try {
	    		double value_double = Double.parseDouble(value.getValue());
				boolean writeStatus = ((DataPointSmartDirectorHotelRoomStatus) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
				boolean writeStatus = ((DataPointSmartDirectorHotelRoomStatus) dp).writeValue(value.getPar(), value.getValue(), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		}
    	} else if (dp instanceof DataPointSmartDirectorHumanCentricLighting) {
    		try {
	    		double value_double = Double.parseDouble(value.getValue());
				boolean writeStatus = ((DataPointSmartDirectorHumanCentricLighting) dp).writeValue(value.getPar(), Integer.toString((int) value_double), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
				boolean writeStatus = ((DataPointSmartDirectorHumanCentricLighting) dp).writeValue(value.getPar(), value.getValue(), username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		}
    	} else if (dp instanceof DataPointMqttTopic) {
    		try {
    			boolean writeStatus = dp.writeValue(value.getValue(), true, username);
				response = (writeStatus) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_MODIFIED;
    		} catch (Exception e) {
    			// For MQTT topics an exception means 406, whereas the smart director branches
    			// report only 200 or 304, because their catch writes the raw value instead.
    			response = HttpServletResponse.SC_NOT_ACCEPTABLE;
    		}
    	} else {
			// return HTTP 406 NOT ACCEPTABLE
    		response = HttpServletResponse.SC_NOT_ACCEPTABLE;
    	}
    	res.setStatus(response);
    	return;
    }
    
	// *************************************************************************************************
	// ********** REMOVE DATA POINTS => /v1.0/dp/remove?ids=[int dp_id/{ids}]
    @DeleteMapping("/v1.0/dp/remove")
    public void removeDataPoints( @RequestParam(value="ids") final long[] ids_datapoint,
    							HttpServletRequest req,
    							HttpServletResponse res) {
		// The status is always 200, whatever the controller did with the ids.
		SmartOfficeModelController.getSmartOfficeModelController().removeDataPoints(ids_datapoint);
		res.setStatus(HttpServletResponse.SC_OK);
    }

	// *************************************************************************************************
	// ********** ADD DATAPOINT MQTT OBJECT 
    @PostMapping("/v1.0/dp/add_dp_mqtt")
    public long addDataPointMqttTopic( @RequestBody final NewDataPointMqttTopic newDataPoint,
    							HttpServletRequest req,
    							HttpServletResponse res) throws IOException {
    	// Body fields are passed positionally to the controller; the returned id becomes the
    	// response body.
    	try {
			long dpId = SmartOfficeModelController.getSmartOfficeModelController().addDataPointMqttTopic(newDataPoint.getName(), 
							newDataPoint.getDataPointClassName(), 
							newDataPoint.isReadWrite(),
							newDataPoint.getCustomId(),
							newDataPoint.getMinValue(),
							newDataPoint.getMaxValue(),
							newDataPoint.isSaveHistory(),
							newDataPoint.isLogOnValueChange(),
							newDataPoint.getMqtt_topic(), 
							newDataPoint.isMqtt_retained());
			// -255 marks a datapoint which could not be created
			if (dpId!=-255L) {
				// 201 goes out with the new id, 409 with -255 when the controller returns that
				// value.
				res.setStatus(HttpServletResponse.SC_CREATED);
			} else {
				res.setStatus(HttpServletResponse.SC_CONFLICT);
			}
			return dpId;
		} catch (Exception e) {
			// sendError sends the 417 with the exception message; -255 is returned as the method's
			// value in this case.
			res.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			res.sendError(HttpServletResponse.SC_EXPECTATION_FAILED, e.getMessage());
			return -255L;
		} 
    }

	// *************************************************************************************************
	// ********** IMPORT DATA POINT (TOPIC) 
    @PostMapping(value ="/v1.0/dp/import_dps_mqtt", consumes = {"multipart/form-data"}, 
    		produces = "application/json;charset=UTF-8")
    @ResponseBody
    public boolean importDataPointMqttTopic( @RequestPart(value = "file", required = true) final MultipartFile file,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	try {
			// The file stream goes straight to the controller; the status is 200 whenever no
			// exception occurs, and the body is the controller's boolean, so a false body can come
			// with 200.
			boolean status = SmartOfficeModelController.getSmartOfficeModelController().importDataPointMqttTopicDefinitions(file.getInputStream());
			res.setStatus(HttpServletResponse.SC_OK);
			return status;
		} catch (Exception e) {	
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return false;
		}
    }

	// *************************************************************************************************
	// ********** IMPORT DATA POINT MODBUSHR && CS 
    @PostMapping(value ="/v1.0/dp/import_modbus", consumes = {"multipart/form-data"}, 
    		produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String importDataPointModbus( @RequestPart(value = "file", required = true) final MultipartFile file,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	try {
			// A non-null array is sent as the body with 406; null means success with 200 and an
			// empty body. Exceptions are logged and answered with 500.
			ArrayNode errorsArray = SmartOfficeModelController.getSmartOfficeModelController().importDataPointModbussDefinition(file.getInputStream());
			if (errorsArray!=null) {
				res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return errorsArray.toString();
			}
			res.setStatus(HttpServletResponse.SC_OK);
			return "";
		} catch (Exception e) {	
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return "";
		}
    }

	// *************************************************************************************************
	// ********** UNASSIGN_DATA_POINTS
	// => QUERY PARAM: /v1.0/dp/unassign_dp?dp_ids=[ids]
    @PutMapping(value="/v1.0/dp/unassign_dp", produces = "application/json;charset=UTF-8")
    public boolean unassignDataPoints(	@RequestParam(value="dp_ids") final long[] ids_datapoint,
    								HttpServletRequest req,
    								HttpServletResponse res) {
    	// The controller's boolean decides the status, true 200 and false 500, and is also the
    	// response body.
    	boolean status = SmartOfficeModelController.getSmartOfficeModelController().unassignDataPoints(ids_datapoint);
    	if (status) {
    		res.setStatus(HttpServletResponse.SC_OK);
    	} else {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    	return status;
    }
    
	// *************************************************************************************************
	// ********** ASSIGN_DATA_POINTS_TO_PARENT_NODE
	// => QUERY PARAM: /v1.0/dp/assign_to_node?dp_ids=[ids]&parent_node_id=[id]
    @PutMapping(value="/v1.0/dp/assign_to_node", produces = "application/json;charset=UTF-8")
    public boolean assignDataPointsToParentNode(	@RequestParam(value="dp_ids") final long[] ids_datapoint,
									    			@RequestParam(value="parent_node_id") final long id_parent_node,
    												HttpServletRequest req,
    												HttpServletResponse res) {
    	// Same status rule as unassigning: true gives 200, false 500, and the boolean is the body.
    	boolean status = SmartOfficeModelController.getSmartOfficeModelController().setDataPointsParentNode(ids_datapoint, id_parent_node);
    	if (status) {
    		res.setStatus(HttpServletResponse.SC_OK);
    	} else {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    	return status;
    }
    
	// *************************************************************************************************
	// ********** CHECK AND ASSIGN_DATA_POINTS_TO_PARENT_NODE
	// => QUERY PARAM: /v1.0/dp/check_and_assign_to_node?dp_ids=[ids]&parent_node_id=[id]&force_set=[true|false]
    @PutMapping(value="/v1.0/dp/check_and_assign_to_node", produces = "application/json;charset=UTF-8")
    public String assignDataPointsToParentNode(	@RequestParam(value="dp_ids") final long[] ids_datapoint,
									    			@RequestParam(value="parent_node_id") final long id_parent_node,
									    			@RequestParam(value="force_set") final boolean forceSet,
    												HttpServletRequest req,
    												HttpServletResponse res) {
    	// Same Java name as the plain assignment but a different path and a force_set flag. Data
    	// points the controller returns as conflicting are sent back with 409; an empty list gives
    	// 200 and an empty body.
    	ArrayList<DataPoint> conflictList = SmartOfficeModelController.getSmartOfficeModelController().
    			checkAndSetDataPointsParentNode(ids_datapoint, id_parent_node, forceSet);
    	if (!conflictList.isEmpty()) {
    		res.setStatus(HttpServletResponse.SC_CONFLICT);
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		for (DataPoint dataPoint : conflictList) {
				jsonArrayBuilder.add(dataPoint.getAsJsonObject());			
			}
    		return jsonArrayBuilder.build().toString();
    	}
   		res.setStatus(HttpServletResponse.SC_OK);
    	return "";
    }
    
	// *************************************************************************************************
	// ********** CONFIGURE DATA POINT 
	// => PATH PARAM: /v1.0/configure_dp/{id}
    @ApiOperation("Configure datapoint")
    @PutMapping(value = "/v1.0/configure_dp/{id}", produces = "application/json;charset=UTF-8")
    public String configureDatapoint(@PathVariable final int id, 
    								@RequestBody final EnumMap<DataPointParameter, String> parameters, 
    								HttpServletRequest request, 
    								HttpServletResponse response) {
    	// The int path id is resolved through findDataPointById; an unknown id gives 404 before
    	// any body entry is read.
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(id);
    	if (dp == null) {
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    	try {
    		// EnumMap iterates in DataPointParameter ordinal order, not body order. Numeric
    		// entries use parseDouble, so MIN_VAL "abc" throws and gives 406; boolean entries use
    		// parseBoolean, which never throws: "TRUE" is true, "yes" or "1" is false.
    		for (Map.Entry<DataPointParameter, String> parameter : parameters.entrySet()) {
    			String value = parameter.getValue();
    			switch (parameter.getKey()) {
    			case MIN_VAL: dp.setMinValue(Double.parseDouble(value)); break;
    			case MAX_VAL: dp.setMaxValue(Double.parseDouble(value)); break;
    			case NAME: dp.setName(value); break;
    			case CUSTOM_ID: dp.setCustomId(value); break;
    			case HISTORY: dp.setSaveHistory(Boolean.parseBoolean(value)); break;
    			case LOG_ON_VALUE_CHANGE: dp.setLogOnValueChange(Boolean.parseBoolean(value)); break;
    			case CLASS_NAME: dp.setDataPointClassName(DataPointClass.DataPointClassName.fromString(value)); break;
    			case READ_WRITE: dp.setReadWrite(Boolean.parseBoolean(value)); break;
    			// the data path and the retained flag belong to MQTT topic data points only
    			case DATA_PATH:
    				if (!(dp instanceof DataPointMqttTopic))
    					throw new IllegalArgumentException(parameter.getKey().name());
    				((DataPointMqttTopic) dp).setMqtt_topic(value);
    				break;
    			case MQTT_RETAINED:
    				if (!(dp instanceof DataPointMqttTopic))
    					throw new IllegalArgumentException(parameter.getKey().name());
    				((DataPointMqttTopic) dp).setMqtt_retained(Boolean.parseBoolean(value));
    				break;
    			}
    		}
    	} catch (Exception e) {
    		// An exception stops the loop, so entries applied before it stay set on the object
    		// while persistDatapoint is skipped and 406 is returned.
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
    		return null;
    	}
    	// Persisting happens only after every entry was applied; the updated data point is then
    	// returned as Jackson JSON with 200.
    	SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint(dp);
    	response.setStatus(HttpServletResponse.SC_OK);
    	return dp.getAsJsonNodeObject(new ObjectMapper()).toString();
    }

    
	// *************************************************************************************************
	// ********** GET_ACTIVE_SO_GROUP_DATAPOINT_MEMBERS
	// => EXAMPLE: /v1.0/members_of_so_group?so_group_dp_id=[id]
    @GetMapping(value="/v1.0/members_of_so_group", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getAssignedActorDataPointsOfActorGroup( @RequestParam(value="so_group_dp_id") final int so_group_dp_id,
    							HttpServletRequest req,
    							HttpServletResponse res) {
    	DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(so_group_dp_id);
	    // Either group kind is accepted; any other data point class, like an unknown id, is
	    // answered with 404.
	    if (dp==null || !(dp instanceof DataPointSmartDirectorSensorGroup || dp instanceof DataPointSmartDirectorActorGroup)) {
	    	// return HTTP 404 NOT FOUND
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	return null;
	    }

	    List<DataPoint> membersOfSoGroup = null;
	    // Members come from the group type found: sensor members for a sensor group, actor members
	    // for an actor group; a null or empty list gives 404.
	    if (dp instanceof DataPointSmartDirectorSensorGroup) membersOfSoGroup = ((DataPointSmartDirectorSensorGroup) dp).getAssignedSensorDataPoints();
	    else if (dp instanceof DataPointSmartDirectorActorGroup) membersOfSoGroup = ((DataPointSmartDirectorActorGroup) dp).getAssignedActorDataPoints();
	    
	    if (membersOfSoGroup == null || membersOfSoGroup.size() <= 0 )  {
	    	res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    	return null;
	    }
	    
	    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
	    // Members whose JSON form is null are left out, so the array can be shorter than the
	    // member list.
	    for (DataPoint dataPoint : membersOfSoGroup) {
	    	JsonObject jsonObject = dataPoint.getAsJsonObject();
	    	if (jsonObject!=null) jsonArrayBuilder.add(jsonObject);
		}
	    return jsonArrayBuilder.build().toString();		
    }
	
	// *************************************************************************************************
	// ********** GET CENTRAL SMART LIGHTING CONTROLLER INFO
	// => EXAMPLE: /v1.0/cslc/info
    @GetMapping(value="/v1.0/cslc/info", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getCentralSmartLightingControllerInfo(HttpServletResponse res) {
	    
	    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		// Devices come from the logic tree's concurrent map, whose key is reported below as
		// ip_address.
		ConcurrentHashMap<String,DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		
		Iterator<String> it = devicesMap.keySet().iterator();
		// iter counts every device visited, matched or not, so the fallback label uses the
		// position in map iteration: if the third device visited matches and has no configured
		// name, its device_name is "LZ 3". ConcurrentHashMap gives no fixed iteration order.
		int iter = 0;
		while(it.hasNext()) {
			iter ++;
			String key = it.next();
			DeviceObject device = devicesMap.get(key);
			// A device is listed only when it is assigned as a smart device, has the XML switch
			// device type and carries a smartdirector_config frame.
			if (SmartOfficeController.getSmartOfficeController().isDeviceAssignedAsSmartDevice(device) && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceXmlDataFrame("smartdirector_config")) {
				
				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				
				// name is the device's own name, while device_name is the director name read from
				// the smartdirector_config XML frame.
				String ipaddress = key;
				String name = device.getDeviceName();
				String deviceName = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "smartdirector_config", XmlHandler.xpath_config_smartdirector_names_director);
				
				jsonObjectBuilder.add("ip_address",ipaddress);
				jsonObjectBuilder.add("name",name);
				// A null and an empty configured name both fall back to "LZ " plus the counter.
				jsonObjectBuilder.add("device_name", deviceName != null ? (deviceName.isEmpty() ? "LZ " + iter : deviceName) : "LZ " + iter);				
				HashMap<String, String> room_config_list = XmlHandler.getXmlHandlerInstance().getStructMap_stax(device, "smartdirector_config", XmlHandler.xpath_config_smartdirector_room_config);
				
				if (room_config_list != null && room_config_list.size() > 0) {
					
					// Keys missing from room_config are reported as the text "No data", so all
					// three zone counts appear whenever room_config has entries.
					String number_of_light_zones = room_config_list.get("number_of_light_zones") != null ?  room_config_list.get("number_of_light_zones") : "No data";
					String number_of_blinds_zones = room_config_list.get("number_of_blinds_zones") !=null ? room_config_list.get("number_of_blinds_zones") : "No data";
					String number_of_climate_zones = room_config_list.get("number_of_climate_zones") !=null ? room_config_list.get("number_of_climate_zones") : "No data";
					
					jsonObjectBuilder.add("number_of_light_zones", number_of_light_zones);
					jsonObjectBuilder.add("number_of_blinds_zones", number_of_blinds_zones);
					jsonObjectBuilder.add("number_of_climate_zones", number_of_climate_zones);
					
					// Panel types are listed only when number_of_light_zones parses to a positive
					// int: "2" yields panel_type_zone_1 and panel_type_zone_2, while "No data"
					// throws NumberFormatException, which the empty catch absorbs, leaving
					// light_panel_type_zones out.
					try {
						
						JsonObjectBuilder panelJsonObjectBuilder = Json.createObjectBuilder();
						int nolz = Integer.parseInt(number_of_light_zones);
						if (nolz>0) {
							for (int i = 1; i < nolz + 1; i++) {
								String panel_type_zone = room_config_list.get("panel_type_zone_" + i) !=null ? room_config_list.get("panel_type_zone_" + i) : "No data";
								panelJsonObjectBuilder.add("panel_type_zone_" + i, panel_type_zone);
							}			
							jsonObjectBuilder.add("light_panel_type_zones",panelJsonObjectBuilder.build());	
						}
						
					} catch (Exception e) {
					}	
				}
				
				// The light zone setup is read from the primary path first and from the _cslc
				// variant only when the first map is empty.
				HashMap<String, HashMap<Integer, String>> light_zone_setup_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(device, "smartdirector_config", XmlHandler.xpath_config_smartdirector_light_zone_setup);
				if (light_zone_setup_list.isEmpty()) light_zone_setup_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(device, "smartdirector_config", XmlHandler.xpath_config_smartdirector_light_zone_setup_cslc);
				
				// Setup names are taken from the inner map under "name", in that map's key order;
				// with no "name" entry light_zone_setup_names is an empty array.
				Iterator<Integer> lightNamesIter = light_zone_setup_list.get("name") != null ? light_zone_setup_list.get("name").keySet().iterator() : null;
				
				JsonArrayBuilder zoneSetupNamesJsonObjectBuilder = Json.createArrayBuilder();
				
				if(lightNamesIter != null) {
					while(lightNamesIter.hasNext()) {
						String lightZoneSetupName = light_zone_setup_list.get("name").get(lightNamesIter.next());
						zoneSetupNamesJsonObjectBuilder.add(lightZoneSetupName);
					}				
				}
				
				jsonObjectBuilder.add("light_zone_setup_names", zoneSetupNamesJsonObjectBuilder.build());
				
				jsonArrayBuilder.add(jsonObjectBuilder.build());
								
			}
		}		
	      
	    if (jsonArrayBuilder != null) return jsonArrayBuilder.build().toString();
	    // return HTTP 404 NOT FOUND
	    res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    return null;
    }
    
    
    // *************************************************************************************************
  	// ********** UPLOAD FILE
  	// => EXAMPLE: /v1.0/upload_file
    @RequestMapping("/v1.0/upload_file")
    public void uploadFile(@RequestParam("file") MultipartFile file, @RequestParam("location") String location, HttpServletRequest httpServletRequest, HttpServletResponse res) { 
		// Uploads land in <dataDir>/custom/upload with the location parameter as file name plus
		// ".svg": location=floor1 writes floor1.svg in that folder.
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/custom/upload";
		// reject locations leaving the upload directory
		if (location.contains("..")) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		try {			
			// mkdir creates only the last path segment, unlike mkdirs, so parent folders are not
			// created here.
			File directory = new File(locationPath);
			//create the directory 
			if(!directory.exists()) directory.mkdir();
			File fileToWrite = new File(locationPath + "/" + location + ".svg");
			
			if(!new File(locationPath).exists()) new File(locationPath).mkdir();
			// transferTo writes the upload to the target; an IllegalStateException or IOException
			// gives 404, success gives 202.
			file.transferTo(fileToWrite);
		} catch (IllegalStateException | IOException e) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);	
			return;
		}		
		res.setStatus(HttpServletResponse.SC_ACCEPTED);	
    }
    
    // *************************************************************************************************
  	// ********** GET FILE
  	// => EXAMPLE: /v1.0/uploaded_files
    @RequestMapping(method=RequestMethod.GET, value = "/v1.0/uploaded_files")
    @ResponseBody
    public FileSystemResource getFile(@RequestParam("location") String location, @RequestParam("file_name") String fileName, HttpServletResponse response) {    	
    	
    	// reject paths leaving the upload directory
    	if (location.contains("..") || fileName.contains("..")) {
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    		return null;
    	}
    	String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/custom/upload";
    	// location is appended right after the upload folder with no separator: location=/plans
    	// with file_name=a.svg gives <dataDir>/custom/upload/plans/a.svg.
    	String filePath = locationPath + location + "/" + fileName;
    	File file = new File(filePath);
    	if (!file.exists()) {
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);	
    		return null;
    	}
    	// The file is wrapped in a Spring FileSystemResource and sent as the response body.
    	return new FileSystemResource(file);
    }
    
    
 	// ****************************************************************************************
	// **************** GET LOCATIONS FOR PERSONALIZED BUILDING_STRUCTURE *********************
	// ****************************************************************************************   
    @GetMapping(value="/v1.0/building_structure/get_locations")
    @ResponseBody
    public String getFilteredLocations(@RequestParam(value="login") String userLogin) {
    	JsonArrayBuilder locationObjectList = Json.createArrayBuilder();
    	
    	// Every child of the root is listed; a null root gives an empty array with 200, not 404.
    	SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
    	if (root != null) {
    		// add all locations to list
    		List<SmartOfficeNode> locations =  root.getChildren();
    		for (SmartOfficeNode locationNode : locations) locationObjectList.add(locationNode.getAsJsonObject());
    	}
    	return locationObjectList.build().toString();
    }

 	// ****************************************************************************************
	// **************** GET FILTERED BUILDINGS FOR PERSONALIZED BUILDING_STRUCTURE WHICH ******
	// **************** INCLUDING ONLY ASSIGNED USER BUILDINGS ********************************
	// ****************************************************************************************   
    @GetMapping(value="/v1.0/building_structure/get_buildings")
    @ResponseBody
    public String getFilteredBuildings(	@RequestParam(value="login") String userLogin,
    									@RequestParam(value="id") int locationID) {
    	JsonArrayBuilder buildingObjectList = Json.createArrayBuilder();
    	
    	SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
    	// The user's structure cache is built from the login, and its buildings are kept only when
    	// the building's parent id equals the requested location id.
    	UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
    	LinkedList<BuildingNode> buildings = userStructureCache.getBuildings();
    	if (root != null) {
    		// add only assigned buildings of the location to list
			for (SmartOfficeNode buildingNode : buildings) {
				if (buildingNode.getParent().getId()==locationID) buildingObjectList.add(((BuildingNode)buildingNode).getAsJsonObject());
			}
    	}
    	return buildingObjectList.build().toString();
    }
    
    
 	// ****************************************************************************************
	// **************** GET FILTERED FLOORS FOR PERSONALIZED BUILDING_STRUCTURE WHICH *********
	// **************** INCLUDING ONLY ASSIGNED USER FLOORS ***********************************
	// ****************************************************************************************   
	@GetMapping(value="/v1.0/building_structure/get_floors")
    @ResponseBody
    public String getFilteredFloors(@RequestParam(value="login") String userLogin, @RequestParam(value="id") int buildingID) {
    	JsonArrayBuilder floorObjectList = Json.createArrayBuilder();
    	
    	SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
    	// Floors are matched on the grandparent's id, one level above the parent, so the check
    	// expects one node between a building and its floors.
    	UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
    	LinkedList<SmartOfficeNode> floors = userStructureCache.getFilteredFloorsNodes();
    	if (root != null) {
    		// add only assigned floors of the building to list
			for (SmartOfficeNode floorNode : floors) {
				if (floorNode.getParent().getParent().getId()==buildingID) floorObjectList.add(floorNode.getAsJsonObject());
			}
    	}
    	return floorObjectList.build().toString();
    }
    
    
    // ****************************************************************************************
   	// **************** GET FILTERED ROOMS FOR PERSONALIZED BUILDING_STRUCTURE WHICH **********
   	// **************** INCLUDING ONLY ASSIGNED USER ROOMS ************************************
   	// ****************************************************************************************   
   	@GetMapping(value="/v1.0/building_structure/get_rooms")
    @ResponseBody
    public String getFilteredRooms(@RequestParam(value="login") String userLogin, @RequestParam(value="id") int floorID) {
       	JsonArrayBuilder roomObjectList = Json.createArrayBuilder();
       	
       	SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
       	UserStructureCache userStructureCache = new UserStructureCache(-1, null, userLogin);
       	// Rooms are matched on their direct parent's id against floorID; a null root gives an
       	// empty array.
       	LinkedList<RoomNode> rooms = userStructureCache.getBuildingRooms();
       	if (root != null) {
       		// add only assigned rooms of the floor to list
   			for (SmartOfficeNode roomNode : rooms) {
   				if (roomNode.getParent().getId()==floorID) roomObjectList.add(roomNode.getAsJsonObject());
   			}
       	}
       	return roomObjectList.build().toString();
    }
	
	// *************************************************************************************************
	// ********** GET ALL EVENT RULES IN A JSON ARRAY
	// => EXAMPLE: /v1.0/events/get_rules
    @GetMapping(value="/v1.0/events/get_rules", produces = "application/json;charset=UTF-8")
    @ResponseBody
	public String getRules(HttpServletResponse res) {
		try {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			
			// A null rule list and any exception are both reported as 404.
			List<RuleEntity> rules = RulesController.getRulesController().getAllRules();
			if (rules==null) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			for (RuleEntity rule : rules) {
				jsonArrayBuilder.add(rule.getAsJsonObject());
			}
			return jsonArrayBuilder.build().toString();
			
		} catch (Exception e) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;	
		}
	}
    
	// *************************************************************************************************
	// ********** ADD NEW EVENT RULE TO LIST 
    @PostMapping(value="/v1.0/events/add_rule", produces = "application/json;charset=UTF-8")
    public String addRule( @RequestBody final RuleEntity rule, HttpServletRequest req, HttpServletResponse res) throws IOException {
    	try {
    		// EventRules builds and stores the rule from the body's fields and returns the stored
    		// entity, whose JSON is the response.
    		RuleEntity ruleEntity = EventRules.getEventRules().addNewRule(rule.getName(), 	rule.getExpression(), 
																		rule.getOutcome(), rule.getPriority(), 
																		rule.getNamespace(), rule.getDescription(), 
																		rule.getJsonStructure(), rule.getRuleEditorJSON(), 
																		rule.getEventEditorJSON(), rule.getRuleActiveMode());
			res.setStatus(HttpServletResponse.SC_OK);
			return ruleEntity.getAsJsonObject().toString();
		} catch (DuplicateNameException e) {
			res.sendError(HttpServletResponse.SC_CONFLICT, e.getMessage());
		} catch (CompileException | ParseException e) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
    	return null;
    }
    
	// *************************************************************************************************
	// ********** EDIT EVENT RULE
    @PutMapping(value="/v1.0/events/edit_rule", produces = "application/json;charset=UTF-8")
    public String editRule( @RequestBody final RuleEntity rule, HttpServletRequest req, HttpServletResponse res) throws IOException {
    	try {
    		// The rule is updated by getRuleEntityID with the same fields add_rule takes.
    		RuleEntity ruleEntity = EventRules.getEventRules().updateRule(rule.getRuleEntityID(), rule.getName(), rule.getExpression(), rule.getOutcome(), rule.getPriority(), 
    				rule.getNamespace(), rule.getDescription(), rule.getJsonStructure(), rule.getRuleEditorJSON(), rule.getEventEditorJSON(), rule.getRuleActiveMode());
			res.setStatus(HttpServletResponse.SC_OK);
			return ruleEntity.getAsJsonObject().toString();
		} catch (DuplicateNameException e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.sendError(HttpServletResponse.SC_CONFLICT, e.getMessage());
		} catch (CompileException | ParseException e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;	
		}
    	return null;
    }
    
	// *************************************************************************************************
	// ********** DELETE EVENT RULE
    @DeleteMapping(value="/v1.0/events/remove_rule", produces = "application/json;charset=UTF-8")
    public String removeRule( @RequestParam("rule_entity_ID") final long rule_entity_ID, HttpServletRequest req, HttpServletResponse res) {
    	try {
			// Any failure in removeRule is logged and answered with 404; success gives 200 with no
			// body.
			EventRules.getEventRules().removeRule(rule_entity_ID);
			res.setStatus(HttpServletResponse.SC_OK);
			return null;	
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;	
		}
    }
    
	// *************************************************************************************************
	// ************************************ GET FILTERED EVENTS ON REQUEST ******************************************************
	private String handleReturn(HttpServletResponse response, String infoText, int responseCode) {
		// Sets the status and returns the text as the response body, so a caller can report an
		// error message in one return statement.
		response.setStatus(responseCode);
		return infoText;
	}

	// ********** FETCH FILTERED EVENTS AND RETURN THEM AS JSON (shared by get / acknowledge / delete requests)
	public String fetchFilteredEventsAsJson(HttpServletResponse response, Calendar from, Calendar to, int page, int rows,
											String search, String sortBy, Long[] severity, Integer[] relevance, Integer[] source,
											Integer[] acknowledge, int fetchEventsTarget, List<String> searchByColumns, long dpId,
											Integer[] eventsTypes, long scheduleTaskId) {
		try {
			// Date bounds are mandatory: an absent DATE_FROM or DATE_TO binds as null through the
			// empty default and is answered with 406 and a text message.
			if (from == null || to == null) {
				return handleReturn(response, "Time value for FROM and TO cannot be empty!", HttpServletResponse.SC_NOT_ACCEPTABLE);
			}
			// sort parameter format: "[column],[direction]"
			String sortColumnName = "";
			String sortDirection = "";
			// SORT must have exactly two comma parts: "date,desc" gives column "date" and
			// direction "desc"; "date" alone or "a,b,c" leaves both empty.
			if (sortBy != null) {
				String[] sortValues = sortBy.split(",");
				if (sortValues.length == 2) {
					sortColumnName = sortValues[0];
					sortDirection = sortValues[1];
				}
			}
			// Page numbers start at 1: page 3 with 20 rows skips the first 40 events.
			int firsResult = (page - 1) * rows;
			// acknowledge and delete always start with the first event
			if (fetchEventsTarget == EventsController.getEventsController().FETCH_EVENTS_FOR_ACK
					|| fetchEventsTarget == EventsController.getEventsController().FETCH_EVENTS_FOR_DELETE) {
				firsResult = 0;
			}
			// The query is scoped to the authenticated user's id; a login with no Users record
			// gets 404 and a message.
			Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
			if (user == null) {
				return handleReturn(response, "User have to be logged in", HttpServletResponse.SC_NOT_FOUND);
			}
			// All filter arrays and the target constant are passed through unchanged; the last two
			// arguments are null.
			EventsAmounts eventsHelpObj = EventsController.getEventsController().getFilteredEvents(from.getTime(), to.getTime(),
					sortColumnName, sortDirection, severity, relevance, source, acknowledge, search, firsResult, rows,
					fetchEventsTarget, searchByColumns, dpId, user.getId(), eventsTypes, scheduleTaskId, null, null);
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			for (Events ev : eventsHelpObj.getFilteredEvents()) {
				jsonArrayBuilder.add(ev.getAsJsonObject());
			}
			// Response shape: totalAmount, filteredAmount and the events array.
			jsonObjectBuilder.add("totalAmount", eventsHelpObj.getTotalAmount());
			jsonObjectBuilder.add("filteredAmount", eventsHelpObj.getFilteredAmount());
			jsonObjectBuilder.add("events", jsonArrayBuilder);
			return jsonObjectBuilder.build().toString();
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

    // ********** GET_FILTERED_EVENTS_LIST
	// => EXAMPLE: /v1.0/events/get_filtered_events
    @GetMapping(value = "/v1.0/events/get_filtered_events", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getFilteredEvents(HttpServletResponse response, 
    								@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
    								@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
    								@RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
    								@RequestParam(name = "ROWS", required = false, defaultValue = "20")int rows,
    								@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
    								@RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
    								@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
    								@RequestParam(name = "REL", required = false, defaultValue = "") Integer[] relevance,
    								@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
    								@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
    								@RequestParam(name = "SEARCH_BY_COLUMNS", required = false, defaultValue = "")List<String> searchByColumns, 
		    						@RequestParam(name = "DP_ID", required = false, defaultValue = "0")long dpId, 
								    @RequestParam(name = "TYPES", required = false, defaultValue = "")Integer[] eventsTypes,
								    @RequestParam(name = "SCHEDULE_TASK_ID", required = false, defaultValue = "0")long scheduleTaskId
								    ) {   	

    	// Plain listing with the FETCH_EVENTS target, so the offset comes from PAGE and ROWS.
    	return fetchFilteredEventsAsJson(response, from, to, page, rows, search, sortBy, severity, relevance, source, acknowledge, EventsController.getEventsController().FETCH_EVENTS, searchByColumns, dpId, eventsTypes, scheduleTaskId);
    }
	
	// *************************************************************************************************
	// ********** ACKNOWLEDGE FILTERED EVENTS 
	// => EXAMPLE: /v1.0/events/acknowledge_filtered_events
    @GetMapping(value = "/v1.0/events/acknowledge_filtered_events", produces = "application/json;charset=UTF-8")
    public String acknowledgeFilteredEvents(HttpServletResponse response, 
								    		@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
								    		@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
								    		@RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
								    		@RequestParam(name = "ROWS", required = false, defaultValue = "20")int rows,
								    		@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
								    		@RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
								    		@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
								    		@RequestParam(name = "REL", required = false, defaultValue = "") Integer[] relevance,
								    		@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
								    		@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
								    		@RequestParam(name = "SEARCH_BY_COLUMNS", required = false, defaultValue = "")List<String> searchByColumns, 
								    		@RequestParam(name = "DP_ID", required = false, defaultValue = "0")long dpId, 
								    		@RequestParam(name = "TYPES", required = false, defaultValue = "")Integer[] eventsTypes,
								    	    @RequestParam(name = "SCHEDULE_TASK_ID", required = false, defaultValue = "0")long scheduleTaskId
								    	    ) {   	

		// Same parameters as the plain listing; only the FETCH_EVENTS_FOR_ACK target differs,
		// which also forces the offset to 0.
		return fetchFilteredEventsAsJson(response, from, to, page, rows, search, sortBy, severity, relevance, source, acknowledge, EventsController.getEventsController().FETCH_EVENTS_FOR_ACK, searchByColumns, dpId, eventsTypes, scheduleTaskId);
    }
    
	// *************************************************************************************************
	// ********** DELETE FILTERED EVENTS 
	// => EXAMPLE: /v1.0/events/delete_filtered_events
    @GetMapping(value = "/v1.0/events/delete_filtered_events", produces = "application/json;charset=UTF-8")
    public String deleteFilteredEvents(HttpServletResponse response,
    								   @RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
    								   @RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
    								   @RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
    								   @RequestParam(name = "ROWS", required = false, defaultValue = "20")int rows,
    								   @RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
									   @RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
    								   @RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
    								   @RequestParam(name = "REL", required = false, defaultValue = "") Integer[] relevance,
    								   @RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
    								   @RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
    								   @RequestParam(name = "SEARCH_BY_COLUMNS", required = false, defaultValue = "")List<String> searchByColumns, 
    								   @RequestParam(name = "DP_ID", required = false, defaultValue = "0")long dpId, 
								       @RequestParam(name = "TYPES", required = false, defaultValue = "")Integer[] eventsTypes,
								       @RequestParam(name = "SCHEDULE_TASK_ID", required = false, defaultValue = "0")long scheduleTaskId
									   ) {   	

    	// Same parameters again with the FETCH_EVENTS_FOR_DELETE target, which also starts at
    	// offset 0.
    	return fetchFilteredEventsAsJson(response, from, to, page, rows, search, sortBy, severity, relevance, source, acknowledge, EventsController.getEventsController().FETCH_EVENTS_FOR_DELETE, searchByColumns, dpId, eventsTypes, scheduleTaskId);

    }

	// *************************************************************************************************
	// ********** ACKNOWLEDGE SELECTED EVENTS 
	// => EXAMPLE: /v1.0/events/acknowledge_selected_events
    @PutMapping(value = "/v1.0/events/acknowledge_selected_events", produces = "application/json;charset=UTF-8")
    public String acknowledgeSelectedEvents(@RequestBody List<Long> idsToAck, HttpServletRequest req, HttpServletResponse res) {
    	List<Events> eventsToACK = null;
    	try {
    		// An empty id list gives 404 before the events controller is called.
    		if (idsToAck.isEmpty()) {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		eventsToACK = EventsController.getEventsController().getEventsByIds(idsToAck);
    		// Each event is serialized after its acknowledgeEvent call, and the array follows the
    		// order returned by getEventsByIds.
    		eventsToACK.forEach(event -> {
    			EventsController.getEventsController().acknowledgeEvent(event);
    			jsonArrayBuilder.add(event.getAsJsonObject());
    		});
    		return jsonArrayBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** DELETE SELECTED EVENTS 
	// => EXAMPLE: /v1.0/events/delete_selected_events
    @PutMapping(value = "/v1.0/events/delete_selected_events", produces = "application/json;charset=UTF-8")
    public boolean deleteFilteredEvents(@RequestBody List<Long> eventIds,
    									@RequestParam(name = "USER_ID", required = false, defaultValue = "5") int userId,
    									HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// An empty list gives 400; otherwise USER_ID, 5 when absent, goes to
    		// deleteSelectedEvents and true is returned with 200.
    		if (eventIds.isEmpty()) {
    			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    			return false;
    		}
    		EventsController.getEventsController().deleteSelectedEvents(eventIds, userId);
    		return true;
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return false;
    	}
    }

	// *************************************************************************************************
	// ********** GET ACTIVE ALARMS 
	// => EXAMPLE: /v1.0/events/get_active_alarms
    @GetMapping(value = "/v1.0/events/get_active_alarms", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getActiveAlarms(HttpServletResponse res) {
    	// All active alarms, unfiltered; alarms whose JSON form is null are left out of the array.
    	JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    	List<ActiveAlarm> activeAlarms = ActiveAlarmsController.getInstance().getAlarms();
    	activeAlarms.forEach(alarm -> {
    		JsonObject alarmObj = alarm.getAsJsonObject();
    		if (alarmObj != null) {
    			jsonArrayBuilder.add(alarm.getAsJsonObject());
    		}
    	});
    	return jsonArrayBuilder.build().toString();
    }

	// ********** FETCH FILTERED ACTIVE ALARMS AND RETURN THEM AS JSON (shared by get / acknowledge requests)
    public String fetchFilteredAlarmsAndReturnJson(HttpServletResponse response, Calendar from, Calendar to, int page, int rows,
    												String search, String sortBy, Long[] severity, Integer[] source, String[] dpClassesNames,
    												ArrayList<Long> categories, boolean isNeedToAcknowledge) {
    	// sort parameter format: "[column],[direction]"
    	String sortColumnName = "";
    	String sortDirection = "";
    	// SORT parsing matches the events helper: exactly two comma parts set column and
    	// direction, anything else leaves both empty.
    	if (sortBy != null) {
    		String[] sortValues = sortBy.split(",");
    		if (sortValues.length == 2) {
    			sortColumnName = sortValues[0];
    			sortDirection = sortValues[1];
    		}
    	}
    	// Unlike the events helper, missing dates are allowed here and passed on as null.
    	Date dateFrom = from != null ? from.getTime() : null;
    	Date dateTo = to != null ? to.getTime() : null;
    	// Same paging rule without any reset: page 2 with 10 rows starts at offset 10.
    	int firsResult = (page - 1) * rows;
    	// translate selected category ids into category names
    	ArrayList<String> names = new ArrayList<>();
    	// Category ids from the request are turned into names for the alarm query: every stored
    	// category whose id is in the list adds its name.
    	AlarmCategoryController.getAlarmCategoryController().getAllAlarmCategories().forEach(alarmCategory -> {
    		if (categories.contains(alarmCategory.getAlarmCategoryID())) {
    			names.add(alarmCategory.getCategoryName());
    		}
    	});
    	// id -1 stands for the category "Other"
    	long otherId = -1L;
    	if (categories.contains(otherId)) {
    		names.add("Other");
    	}
    	// toArray into a presized array keeps list order, stored categories first and "Other"
    	// last.
    	String[] namesAsArray = new String[names.size()];
    	namesAsArray = names.toArray(namesAsArray);
    	AlarmsAmounts alarmsHelpObj = ActiveAlarmsController.getInstance().getFilteredActiveAlarms(dateFrom, dateTo, sortColumnName,
    			sortDirection, severity, source, dpClassesNames, namesAsArray, search, firsResult, rows, isNeedToAcknowledge);
    	JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    	JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    	alarmsHelpObj.getActiveAlarms().forEach(alarm -> {
    		if (alarm != null) {
    			JsonObject alarmObj = alarm.getAsJsonObject();
    			if (alarmObj != null) {
    				jsonArrayBuilder.add(alarm.getAsJsonObject());
    			}
    		}
    	});
    	// The response always carries the full category list, each entry as name and value (its
    	// id), with "Other" appended with value -1, independent of the filter.
    	JsonArrayBuilder categoriesArrayBuilder = Json.createArrayBuilder();
    	List<AlarmCategory> alarmCategories = AlarmCategoryController.getAlarmCategoryController().getAllAlarmCategories();
    	alarmCategories.forEach(alarmCategory -> {
    		JsonObjectBuilder categoryObjectBuilder = Json.createObjectBuilder();
    		categoryObjectBuilder.add("name", alarmCategory.getCategoryName());
    		categoryObjectBuilder.add("value", alarmCategory.getAlarmCategoryID().longValue());
    		categoriesArrayBuilder.add(categoryObjectBuilder);
    	});
    	JsonObjectBuilder otherObjectBuilder = Json.createObjectBuilder();
    	otherObjectBuilder.add("name", "Other");
    	otherObjectBuilder.add("value", -1);
    	categoriesArrayBuilder.add(otherObjectBuilder);
    	// Response shape: totalAmount, filteredAmount, the alarms array and alarmCategories.
    	jsonObjectBuilder.add("totalAmount", alarmsHelpObj.getTotalAmount());
    	jsonObjectBuilder.add("filteredAmount", alarmsHelpObj.getFilteredAmount());
    	jsonObjectBuilder.add("alarms", jsonArrayBuilder);
    	jsonObjectBuilder.add("alarmCategories", categoriesArrayBuilder);
    	return jsonObjectBuilder.build().toString();
    }

	// *************************************************************************************************
	// ********** GET FILTERED ACTIVE ALARMS 
	// => EXAMPLE: /v1.0/events/get_filtered_active_alarms
    @GetMapping(value = "/v1.0/events/get_filtered_active_alarms", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getFilteredActiveAlarms(HttpServletResponse response,
    								@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
    								@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
    								@RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
    								@RequestParam(name = "ROWS", required = false, defaultValue = "10") int rows,
    								@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
    								@RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
    								@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
    								@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
    								@RequestParam(name = "DP_CLASSES", required = false, defaultValue = "") String[] dpClassesNames,
    								@RequestParam(name = "CATEGORY", required = false, defaultValue = "") ArrayList<Long> categories) {
    	// Same helper with isNeedToAcknowledge false; the acknowledge endpoint below differs only
    	// in passing true.
    	boolean needToAcknowledge = false;
    	return fetchFilteredAlarmsAndReturnJson(response, from, to, page, rows, search, sortBy, severity, source, dpClassesNames, categories, needToAcknowledge);
    }

	// *************************************************************************************************
	// ********** ACKNOWLEDGE FILTERED ALARMS 
	// => EXAMPLE: /v1.0/events/acknowledge_filtered_alarms
    @GetMapping(value = "/v1.0/events/acknowledge_filtered_alarms", produces = "application/json;charset=UTF-8")
    public String acknowledgeFilteredAlarms(HttpServletResponse response,
    								@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
    								@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
    								@RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
    								@RequestParam(name = "ROWS", required = false, defaultValue = "10") int rows,
    								@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
    								@RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
    								@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
    								@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
    								@RequestParam(name = "DP_CLASSES", required = false, defaultValue = "") String[] dpClassesNames,
    								@RequestParam(name = "CATEGORY", required = false, defaultValue = "") ArrayList<Long> categories) {
    	// Same parameters and defaults as the filtered listing; only the flag passed to the alarm
    	// controller changes.
    	boolean needToAcknowledge = true;
    	return fetchFilteredAlarmsAndReturnJson(response, from, to, page, rows, search, sortBy, severity, source, dpClassesNames, categories, needToAcknowledge);
    }

	// *************************************************************************************************
	// ********** SET TABLE COLUMNS SELECTION 
	// => EXAMPLE: /v1.0/events/set_table_columns_selection?page_type=[type]
    @PostMapping(value = "/v1.0/events/set_table_columns_selection", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void setAlarmsTableColumnsSelection(@RequestBody TableColumnsSelectionWrapper wrapper,
    											@RequestParam("page_type") int pageType,
    											HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// The selection is stored for the given page type; failures are only logged, so the
    		// response stays 200.
    		UsersController.setColumnsOrderAndVisibilityAEC(wrapper.getTableColumnsSelection(), pageType);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    	}
    }

	// *************************************************************************************************
	// ********** GET TABLE COLUMNS SELECTION 
	// => EXAMPLE: /v1.0/events/get_table_columns_selection?page_type=[type]
    @GetMapping(value = "/v1.0/events/get_table_columns_selection", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTableColumnsSelection(@RequestParam("page_type") int pageType, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Reads the current user's saved column layout; a login with no Users record falls
    		// through to 404.
    		Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
    		if (user != null) {
    			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    			UserSelections selections = user.getUserSelections();
    			if (selections != null) {
    				LinkedHashMap<Integer, Boolean> selection;
    				// CLIENT_ALARMS selects the alarm table layout; any other page type gets the
    				// events table layout.
    				if (pageType == AECServletController.CLIENT_ALARMS) {
    					selection = selections.getAlarmsTableColumnsSelectionAEC();
    				} else {
    					selection = selections.getEventsTableColumnsSelectionAEC();
    				}
    				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    				if (selection != null) {
    					// Each map entry becomes one {columnId, columnVisibility} element, in the
    					// LinkedHashMap's insertion order.
    					selection.forEach((columnId, columnVisibility) -> {
    						jsonObjectBuilder.add("columnId", columnId.intValue());
    						jsonObjectBuilder.add("columnVisibility", columnVisibility.booleanValue());
    						jsonArrayBuilder.add(jsonObjectBuilder.build());
    					});
    				}
    			}
    			// A user without selections or without a saved layout gets an empty array with
    			// 200.
    			return jsonArrayBuilder.build().toString();
    		}
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    	// return HTTP 404 NOT FOUND
    	res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    	return null;
    }

	// *************************************************************************************************
	// ********** GET ALARM CATEGORIES 
	// => EXAMPLE: /v1.0/events/get_alarm_categories
    @GetMapping(value = "/v1.0/events/get_alarm_categories", produces = "application/json;charset=UTF-8")
    public String getAlarmCategories(HttpServletResponse res) {
    	try {
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		List<AlarmCategory> categories = AlarmCategoryController.getAlarmCategoryController().getAllAlarmCategories();
    		// A null category list is answered as an empty array with 200.
    		if (categories == null) {
    			res.setStatus(HttpServletResponse.SC_OK);
    			return jsonArrayBuilder.build().toString();
    		}
    		for (AlarmCategory category : categories) {
    			jsonArrayBuilder.add(category.getAsJsonObject());
    		}
    		return jsonArrayBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** ADD ALARM CATEGORY 
    @PostMapping(value = "/v1.0/events/add_alarm_category", produces = "application/json;charset=UTF-8")
    public String addAlarmCategory(@RequestBody AlarmCategory alarmCategory, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// The category returned by the controller, not the request body, is what the response
    		// shows.
    		AlarmCategory category = AlarmCategoryController.getAlarmCategoryController().addAlarmCategory(alarmCategory);
    		return category.getAsJsonObject().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** ADD ALARM CATEGORY IF NO CATEGORY WITH SAME NAME EXISTS, OTHERWISE RETURN EXISTING ONE 
    @PostMapping(value = "/v1.0/events/compare_add_category", produces = "application/json;charset=UTF-8")
    public String compareAddCategory(@RequestBody AlarmCategory alarmCategory, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		List<AlarmCategory> categories = AlarmCategoryController.getAlarmCategoryController().getAllAlarmCategories();
    		// Name matching uses String.equals, so it is exact and case-sensitive: "Fire" and
    		// "fire" count as different categories.
    		boolean contains = categories.stream()
    				.filter(category -> category.getCategoryName().equals(alarmCategory.getCategoryName())).findFirst()
    				.isPresent();
    		if (!contains) {
    			AlarmCategory category = AlarmCategoryController.getAlarmCategoryController().addAlarmCategory(alarmCategory);
    			return category.getAsJsonObject().toString();
    		}
    		// When the name exists, the first category with that name is returned instead of
    		// adding another.
    		AlarmCategory existingCategory = categories.stream()
    				.filter(category -> category.getCategoryName().equals(alarmCategory.getCategoryName())).findFirst()
    				.orElse(null);
    		if (existingCategory == null) {
    			return null;
    		}
    		return existingCategory.getAsJsonObject().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** REMOVE ALARM CATEGORY 
    @DeleteMapping(value = "/v1.0/events/remove_alarm_category", produces = "application/json;charset=UTF-8")
    public Long removeAlarmCategory(@RequestParam("alarmCategoryID") Long alarmCategoryID, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// The category is fetched by id and then removed; the id is echoed as the body on
    		// success, and any exception gives 404.
    		AlarmCategory category = AlarmCategoryController.getAlarmCategoryController().getAlarmCategory(alarmCategoryID);
    		AlarmCategoryController.getAlarmCategoryController().removeAlarmCategory(category);
    		return alarmCategoryID;
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** UPDATE ALARM CATEGORY 
    @PutMapping(value = "/v1.0/events/update_alarm_category", produces = "application/json;charset=UTF-8")
    public String updateAlarmCategory(@RequestBody AlarmCategory alarmCategory,
    								@RequestParam("alarmCategoryID") Long alarmCategoryID,
    								HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Only the name is copied from the body onto the stored category; the id comes from
    		// the query parameter, so any id in the body plays no part.
    		AlarmCategory category = AlarmCategoryController.getAlarmCategoryController().getAlarmCategory(alarmCategoryID);
    		category.setCategoryName(alarmCategory.getCategoryName());
    		AlarmCategory updatedCategory = AlarmCategoryController.getAlarmCategoryController().updateAlarmCategory(category);
    		return updatedCategory.getAsJsonObject().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** UPDATE AEC COLOR SCHEMA 
    @PutMapping(value = "/v1.0/update_aec_color_schema", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Update aeccolor schema")
    public String updateAECColorSchema(@RequestBody AlarmEventColorConfiguration configuration,
    									HttpServletRequest request, HttpServletResponse response) {
    	try {
    		// The updated configuration is serialized with Jackson; any failure answers 406.
    		AlarmEventColorConfiguration updated = AlarmEventColorController.getLookAndFeelConfigurationController()
    				.updateAlarmEventColorConfiguration(configuration);
    		return new ObjectMapper().writeValueAsString(updated);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** RESTORE DEFAULT AEC COLOR SCHEMA 
    @DeleteMapping(value = "/v1.0/restore_default_aec_color_schema", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Restore to default aeccolor schema")
    public String restoreToDefaultAECColorSchema(HttpServletRequest request, HttpServletResponse response) {
    	try {
    		// a new configuration holds the default colors; it replaces the stored one
    		return new ObjectMapper().writeValueAsString(AlarmEventColorController.getLookAndFeelConfigurationController()
    				.updateAlarmEventColorConfiguration(new AlarmEventColorConfiguration()));
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET AEC COLOR SCHEMA 
    @GetMapping(value = "/v1.0/get_aec_color_schema", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Get aeccolor schema")
    public String getAECColorSchema(HttpServletRequest request, HttpServletResponse response) {
    	try {
    		AlarmEventColorConfiguration configuration = AlarmEventColorController.getLookAndFeelConfigurationController()
    				.getAlarmEventColorConfiguration();
    		// until a schema is stored the default colors apply, as in the events charts
    		if (configuration == null)
    			configuration = new AlarmEventColorConfiguration();
    		// The stored or default configuration is serialized with Jackson; exceptions give 404.
    		return new ObjectMapper().writeValueAsString(configuration);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET UPDATED DATAPOINTS BY IDS 
    @PostMapping(value = "/v1.0/datapoint/get_updated_data_points", produces = "application/json;charset=UTF-8")
    public String getUpdatedDatapoints(@RequestBody Long[] ids, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		// A null body gives 404.
    		if (ids == null) {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		for (Long id : ids) {
    			// Every id must resolve: a null data point throws when getAsJsonObject is called,
    			// and the catch turns the whole request into 404.
    			DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(id);
    			jsonArrayBuilder.add(dp.getAsJsonObject());
    		}
    		return jsonArrayBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** FIND FILTERED DATAPOINTS 
    @PostMapping(value = "/v1.0/dp/find_filtered_data_points", produces = "application/json;charset=UTF-8")
    public String getFilteredDataPoints(@RequestBody DataPointFilterParams filterParams, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    		List<Integer> devices = null;
    		// filter devices by room type if given, otherwise by building structure
    		if (filterParams.getRoomType() != -1 && filterParams.getRoomType() != 0) {
    			devices = SmartOfficeModelController.getSmartOfficeModelController().findDevicesIdsByRoomNodes(filterParams.getRoomType());
    		} else {
    			devices = SmartOfficeModelController.getSmartOfficeModelController().findDevicesIdsByBuildingStructure(filterParams);
    		}
    		// The device ids chosen above are passed with the filter parameters; a null model or
    		// null data point list gives 404.
    		DataPointFilterModel dpfm = SmartOfficeModelController.getSmartOfficeModelController().findFilteredDataPoints(filterParams, devices);
    		if (dpfm == null || dpfm.getFilteredDps() == null) {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		for (DataPoint dp : dpfm.getFilteredDps()) {
    			jsonArrayBuilder.add(dp.getAsJsonObject());
    		}
    		// filteredAmount is the count the controller reports, not the length of the array
    		// built here.
    		jsonObjectBuilder.add("filteredAmount", dpfm.getFilteredAmount());
    		jsonObjectBuilder.add("datapoints", jsonArrayBuilder);
    		return jsonObjectBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET NAME AND LOCATION PATH OF NODES 
    @PostMapping(value = "/v1.0/events/get_location_point_info", produces = "application/json;charset=UTF-8")
    public String getLocationPointInfo(@RequestBody Long[] ids, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		// For each id the node's label and location path are returned; the long id is narrowed
    		// to int, and an unknown id makes node null and ends the whole request in 404 through
    		// the catch.
    		for (Long id : ids) {
    			JsonObjectBuilder nodeObjectBuilder = Json.createObjectBuilder();
    			SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(id.intValue());
    			nodeObjectBuilder.add("name", node.getLabel());
    			nodeObjectBuilder.add("contextPath", node.getNodeLocationPath());
    			jsonArrayBuilder.add(nodeObjectBuilder);
    		}
    		return jsonArrayBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET FILTERED ROOM STATUS DATAPOINTS (DUPLICATES REMOVED BY SUMMARY TYPE) 
    @PostMapping(value = "/v1.0/datapoint/get_filtered_room_status_data_points", produces = "application/json;charset=UTF-8")
    public String getFilteredRoomStatusDataPoints(@RequestBody DataPointFilterParams filterParams, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    		List<Integer> devices = null;
    		// filter devices by room type if given, otherwise by building structure
    		if (filterParams.getRoomType() != -1 && filterParams.getRoomType() != 0) {
    			devices = SmartOfficeModelController.getSmartOfficeModelController().findDevicesIdsByRoomNodes(filterParams.getRoomType());
    		} else {
    			devices = SmartOfficeModelController.getSmartOfficeModelController().findDevicesIdsByBuildingStructure(filterParams);
    		}
    		DataPointFilterModel dpfm = SmartOfficeModelController.getSmartOfficeModelController().findFilteredDataPoints(filterParams, devices);
    		if (dpfm == null || dpfm.getFilteredDps() == null) {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		// Duplicates are removed by summary type: each wrapper class decides which data points
    		// count as equal, and distinct keeps the first of each in list order.
    		DataPointSummaryType type = filterParams.getType();
    		List<DataPoint> dps = dpfm.getFilteredDps();
    		int sizeUnique = 0;
    		int sizeNotEditable = 0;
    		// Actor, sensor and the two group types each use their own wrapper and list every
    		// unique data point, with no only-editable filtering.
    		if (type.equals(DataPointSummaryType.DataPointSmartDirectorActor)) {
    			List<DataPointSmartDirectorActor> unique = dps.stream().map(WrapperDataPointSingleActorFilter::new).distinct()
    					.map(WrapperDataPointSingleActorFilter::unwrap).collect(Collectors.toList());
    			if (unique != null) {
    				sizeUnique = unique.size();
    				for (DataPoint dp : unique) {
    					jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    				}
    			}
    		} else if (type.equals(DataPointSummaryType.DataPointSmartDirectorActorGroup)) {
    			List<DataPoint> unique = dps.stream().map(WrapperDataPointGroupFilter::new).distinct()
    					.map(WrapperDataPointGroupFilter::unwrap).collect(Collectors.toList());
    			if (unique != null) {
    				sizeUnique = unique.size();
    				for (DataPoint dp : unique) {
    					jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    				}
    			}
    		} else if (type.equals(DataPointSummaryType.DataPointSmartDirectorSensor)) {
    			List<DataPointSmartDirectorSensor> unique = dps.stream().map(WrapperDataPointSingleSensorFilter::new).distinct()
    					.map(WrapperDataPointSingleSensorFilter::unwrap).collect(Collectors.toList());
    			if (unique != null) {
    				sizeUnique = unique.size();
    				for (DataPoint dp : unique) {
    					jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    				}
    			}
    		} else if (type.equals(DataPointSummaryType.DataPointSmartDirectorSensorGroup)) {
    			List<DataPoint> unique = dps.stream().map(WrapperDataPointGroupFilter::new).distinct()
    					.map(WrapperDataPointGroupFilter::unwrap).collect(Collectors.toList());
    			if (unique != null) {
    				sizeUnique = unique.size();
    				for (DataPoint dp : unique) {
    					jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    				}
    			}
    		} else if (!type.equals(DataPointSummaryType.DataPointMqttTopic)) {
    			// Every type except the four smart director kinds and MQTT topics uses
    			// WrapperDataPointAll, and only-editable filtering applies: 10 unique with 3
    			// read-only and isOnlyEditable set gives 7 entries and filteredAmount 7.
    			List<DataPoint> unique = dps.stream().map(WrapperDataPointAll::new).distinct()
    					.map(WrapperDataPointAll::unwrap).collect(Collectors.toList());
    			sizeUnique = unique.size();
    			for (DataPoint dp : unique) {
    				if (filterParams.getIsOnlyEditable() && !dp.isReadWrite()) {
    					sizeNotEditable++;
    					continue;
    				}
    				jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    			}
    			sizeUnique -= sizeNotEditable;
    		} else {
    			// MQTT topics get their own wrapper and the same only-editable rule, with
    			// filteredAmount reduced by the skipped read-only entries.
    			List<DataPoint> unique = dps.stream().map(WrapperDataPointMqttFilter::new).distinct()
    					.map(WrapperDataPointMqttFilter::unwrap).collect(Collectors.toList());
    			if (unique != null) {
    				for (DataPoint dp : unique) {
    					if (filterParams.getIsOnlyEditable() && !dp.isReadWrite()) {
    						sizeNotEditable++;
    						continue;
    					}
    					jsonArrayBuilder.add(dp.getAsJsonObjectBuilder());
    				}
    				sizeUnique = unique.size() - sizeNotEditable;
    			}
    		}
    		// filteredAmount here counts what the array holds after deduplication, unlike the
    		// plain filter endpoint, which reports the controller's count.
    		jsonObjectBuilder.add("filteredAmount", sizeUnique);
    		jsonObjectBuilder.add("datapoints", jsonArrayBuilder);
    		return jsonObjectBuilder.build().toString();
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET INDEX PAGE OF TECHNIC NODE 
    @GetMapping(value = "/v1.0/sbm/get_technic_index", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTechnicIndex(@RequestParam long nodeId, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// The node id is narrowed to int for the tree lookup but passed as long to
    		// ExternalPageManager.
    		SmartOfficeNode technicNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById((int) nodeId);
    		if (technicNode == null) {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		// If indexPath is null, JsonObjectBuilder.add throws NullPointerException under the
    		// JSON-P API, and the catch answers 404.
    		String indexPath = ExternalPageManager.getIndexHtmlPathIfExists(nodeId);
    		String name = technicNode.getLabel();
    		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    		jsonObjectBuilder.add("name", name);
    		jsonObjectBuilder.add("path", indexPath);
    		return jsonObjectBuilder.build().toString();
    	} catch (Exception e) {
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET FILTERED LOGIC TREE FOR CURRENT USER 
    @GetMapping(value = "/v1.0/logic-tree/{level}/{treeType}", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getTreeLogic(@PathVariable NodeType level, @PathVariable SbmTreeType treeType) {
    	try {
    		// The tree is built per request for the authenticated login; level and treeType are
    		// enum path segments bound by Spring. Exceptions return null with status 200.
    		String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
    		SmartOfficeJsonTreeController treeController = new SmartOfficeJsonTreeController(contextUser);
    		return treeController.getFilteredJSONTree(level, treeType).toString();
    	} catch (Exception e) {
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** CHANGE USER PASSWORD 
    @PostMapping(value = "/v1.0/sbm/change_user_password/{userId}/{password}", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String changeUserPassword(@PathVariable int userId, @PathVariable String password, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// The user comes from the id in the path, and the new password, also from the path, is
    		// encrypted with DesEncrypter before it is compared with the stored value.
    		Users currentUser = UsersController.getUserById(userId);
    		DesEncrypter des = new DesEncrypter("nmp_server");
    		String pass = des.encrypt(password);
    		// only a new password resets the change request
    		if (!pass.equals(currentUser.getPassword())) {
    			currentUser.setLast_password_change_time(Timestamp.valueOf(LocalDateTime.now()));
    			currentUser.setPass_change_request(false);
    		}
    		// Even an unchanged password is written and saved; only the change time and the
    		// request flag stay as they were.
    		currentUser.setPassword(pass);
    		UsersController.updateUser(currentUser);
    		res.setStatus(HttpServletResponse.SC_OK);
    		return "";
    	} catch (Exception e) {
    		// Any failure answers 404 with the exception message as the body.
    		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		return e.getMessage();
    	}
    }

	// *************************************************************************************************
	// ********** GET ROOMS DATAPOINTS SUMMARY FOR BUILDING / FLOOR / ROOM LEVEL 
    @GetMapping("/v1.0/summary/rooms_datapoints/{level}")
    @ResponseBody
    public String getRoomsDatapoints(@PathVariable NodeType level, @RequestParam int buildingId,
    								@RequestParam(required = false) Integer floorId, @RequestParam(required = false) Integer roomId,
    								HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Only BuildingNode, FloorNode and RoomNode levels are served; any other NodeType gets
    		// 406 and a message.
    		List<NodeType> accetableNodeTypes = new ArrayList<>();
    		accetableNodeTypes.add(NodeType.BuildingNode);
    		accetableNodeTypes.add(NodeType.FloorNode);
    		accetableNodeTypes.add(NodeType.RoomNode);
    		if (!accetableNodeTypes.contains(level)) {
    			return handleReturn(res, "Wrong node level passed!", HttpServletResponse.SC_NOT_ACCEPTABLE);
    		}
    		String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
    		SmartOfficeJsonTreeController treeController = new SmartOfficeJsonTreeController(contextUser);
    		if (SmartOfficeModelController.getSmartOfficeModelController().getRoot() != null) {
    			// floorId and roomId are optional and may be null; the tree controller receives
    			// them as given together with the level and building id.
    			ArrayNode nodeDps = treeController.getNodeDatapoints(level, buildingId, floorId, roomId);
    			if (nodeDps != null) {
    				String json = nodeDps.toString();
    				if (json != null) {
    					res.setStatus(HttpServletResponse.SC_OK);
    					return json;
    				}
    			}
    		}
    	} catch (Exception e) {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    	// A null root or a null result reaches this point and is answered with 406, while an
    	// exception gives 500.
    	res.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
    	return null;
    }

	// *************************************************************************************************
	// ********** ADD ROOM TYPE 
    @PostMapping(value = "/v1.0/summary/add_room_type", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String addRoomType(@RequestBody RoomTypeWrapper roomType, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// 200 is set before the call, so a thrown exception overwrites it with 500; the body
    		// is what addRoomType returns for the label.
    		res.setStatus(HttpServletResponse.SC_OK);
    		return SmartOfficeModelController.getSmartOfficeModelController().addRoomType(roomType.getLabel());
    	} catch (Exception e) {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** CONNECT ROOM TEMPLATE WITH ROOM TYPE 
    @PutMapping(value = "/v1.0/summary/connect_template_with_room_type", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void updateRoomType(@RequestBody RoomTypeTemplateWrapper wrapper, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
    		RoomTemplateController templatesController = RoomTemplateController.getRoomTemplateController();
    		List<RoomTemplate> templates = templatesController.getRoomTemplates();
    		List<RoomType> types = controller.getRoomTypes();
    		// Optional.get throws NoSuchElementException when no room type or template has the
    		// given id; the catch turns that into 500.
    		RoomType roomType = types.stream()
    				.filter(type -> type.getId().intValue() == wrapper.getRoomTypeId()).findFirst().get();
    		RoomTemplate roomTemplate = templates.stream()
    				.filter(template -> template.getId().intValue() == wrapper.getRoomTemplateId()).findFirst().get();
    		if (roomType != null && roomTemplate != null) {
    			// The template is set on the room type, which is then saved through the model
    			// controller.
    			roomType.setRoomTemplate(roomTemplate);
    			controller.updateRoomType(roomType);
    			res.setStatus(HttpServletResponse.SC_OK);
    		} else {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		}
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// *************************************************************************************************
	// ********** CONNECT ROOM TYPES WITH ROOM TEMPLATE 
	// - no room type ids given: room types connected with the template are reset to template "UNDEFINED"
    @PutMapping(value = "/v1.0/summary/connect_room_types_with_template", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void connectRoomTypesWithTemplate(@RequestBody RoomTypeTemplateWrapper wrapper, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
    		RoomTemplateController templatesController = RoomTemplateController.getRoomTemplateController();
    		List<RoomTemplate> templates = templatesController.getRoomTemplates();
    		List<RoomType> types = controller.getRoomTypes();
    		List<RoomType> roomTypes = null;
    		// With room type ids given, each matching type is linked to the template and saved;
    		// ids matching no type are ignored.
    		if (wrapper.getRoomTypesIds() != null && !wrapper.getRoomTypesIds().isEmpty()) {
    			roomTypes = types.stream().filter(type -> wrapper.getRoomTypesIds().contains(type.getId()))
    					.collect(Collectors.toList());
    			RoomTemplate roomTemplate = templates.stream()
    					.filter(template -> template.getId().intValue() == wrapper.getRoomTemplateId()).findFirst().get();
    			if (roomTemplate != null && roomTypes != null) {
    				roomTypes.forEach(roomType -> {
    					roomType.setRoomTemplate(roomTemplate);
    					controller.updateRoomType(roomType);
    				});
    				res.setStatus(HttpServletResponse.SC_OK);
    			}
    		} else {
    			// Without ids, only types linked to this template are reset to UNDEFINED; the
    			// status stays at the default 200 when none is linked.
    			roomTypes = controller.getRoomTypes();
    			if (roomTypes != null) {
    				roomTypes.forEach(roomType -> {
    					if (roomType.getRoomTemplate() != null
    							&& roomType.getRoomTemplate().getId().intValue() == wrapper.getRoomTemplateId()) {
    						// UNDEFINED is looked up by exact name for each linked type; if it
    						// does not exist the type keeps its template and 404 is set.
    						RoomTemplate undefined = templatesController.getRoomTemplates().stream()
    								.filter(template -> template.getName().equals("UNDEFINED")).findFirst().orElse(null);
    						if (undefined != null) {
    							roomType.setRoomTemplate(undefined);
    							controller.updateRoomType(roomType);
    							res.setStatus(HttpServletResponse.SC_OK);
    						} else {
    							res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    						}
    					}
    				});
    			}
    		}
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// *************************************************************************************************
	// ********** DELETE ROOM TYPE 
    @DeleteMapping(value = "/v1.0/summary/delete_room_type", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void removeRoomType(@RequestParam("label") String label, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Deletion is by label; the controller's boolean maps to 200 or 404.
    		boolean status = SmartOfficeModelController.getSmartOfficeModelController().deleteRoomType(label);
    		if (status) {
    			res.setStatus(HttpServletResponse.SC_OK);
    		} else {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		}
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// *************************************************************************************************
	// ********** UNASSIGN ROOM TEMPLATE FROM ROOM TYPE (RESET TO TEMPLATE "UNDEFINED") 
    @PutMapping(value = "/v1.0/summary/unassign_room_template_from_room_type", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void unassignRoomTemplateFromRoomType(@RequestParam("id") int roomTypeId, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
    		List<RoomType> types = controller.getRoomTypes();
    		// orElse(null) is used here, unlike the connect endpoints, so an unknown id gives 404
    		// rather than an exception.
    		RoomType roomType = types.stream().filter(type -> type.getId().intValue() == roomTypeId)
    				.findFirst().orElse(null);
    		if (roomType != null) {
    			RoomTemplate undefined = RoomTemplateController.getRoomTemplateController().getRoomTemplates().stream()
    					.filter(template -> template.getName().equals("UNDEFINED")).findFirst().orElse(null);
    			if (undefined != null) {
    				roomType.setRoomTemplate(undefined);
    				controller.updateRoomType(roomType);
    				res.setStatus(HttpServletResponse.SC_OK);
    			} else {
    				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			}
    			res.setStatus(HttpServletResponse.SC_OK);
    		} else {
    			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		}
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// ********** SAVE ROOM TEMPLATE VISUALIZATION (SVG) TO DATA DIRECTORY
    private void saveRoomTemplateVisualization(Integer roomTemplateId, MultipartFile file) {
    	// Target is <dataDir>/custom/room_templates/<id>/visualization.svg, e.g. id 12 writes
    	// room_templates/12/visualization.svg; mkdirs creates any missing parents, and a new
    	// upload replaces the file at that path.
    	String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/custom/room_templates/" + roomTemplateId;
    	try {
    		File directory = new File(locationPath);
    		if (!directory.exists()) {
    			directory.mkdirs();
    		}
    		File fileToWrite = new File(locationPath + "/visualization.svg");
    		file.transferTo(fileToWrite);
    	} catch (IllegalStateException | IOException e) {
    		NmpLogManager.getLogManager().debugLog(e);
    	}
    }

	// *************************************************************************************************
	// ********** ADD ROOM TEMPLATE 
    @PostMapping(value = "/v1.0/summary/add_room_template", consumes = {"application/json", "multipart/form-data"}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String addRoomTemplate(@RequestPart("json") @Valid RoomTemplate roomTemplate,
    							@RequestPart(value = "file", required = false) MultipartFile file,
    							HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Icons and panels get their parent template set before saving, so each child refers
    		// to the template object being stored.
    		if (roomTemplate.getIcons() != null) {
    			roomTemplate.getIcons().forEach(icon -> icon.setParentTemplate(roomTemplate));
    		}
    		if (roomTemplate.getPanels() != null) {
    			roomTemplate.getPanels().forEach(panel -> panel.setParentTemplate(roomTemplate));
    		}
    		// The file is stored under the id of the template returned by addRoomTemplate.
    		RoomTemplate updatedTemplate = RoomTemplateController.getRoomTemplateController().addRoomTemplate(roomTemplate);
    		if (file != null) {
    			saveRoomTemplateVisualization(updatedTemplate.getId(), file);
    		}
    		res.setStatus(HttpServletResponse.SC_OK);
    		return updatedTemplate.getAsJsonObjectNode(null).toString();
    	} catch (Exception e) {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** UPDATE ROOM TEMPLATE 
    @PostMapping(value = "/v1.0/summary/update_room_template", consumes = {"application/json", "multipart/form-data"})
    @ResponseBody
    public void updateRoomTemplate(@RequestPart("json") @Valid RoomTemplate roomTemplate,
    							@RequestPart(value = "file", required = false) MultipartFile file,
    							HttpServletRequest req, HttpServletResponse res) {
    	try {
    		if (roomTemplate.getIcons() != null) {
    			roomTemplate.getIcons().forEach(templateIcon -> templateIcon.setParentTemplate(roomTemplate));
    		}
    		if (roomTemplate.getPanels() != null) {
    			roomTemplate.getPanels().forEach(panel -> panel.setParentTemplate(roomTemplate));
    		}
    		// The update uses the id inside the JSON part, both for the stored template and for
    		// the visualization folder.
    		RoomTemplateController.getRoomTemplateController().updateRoomTemplate(roomTemplate);
    		if (file != null) {
    			saveRoomTemplateVisualization(roomTemplate.getId(), file);
    		}
    		res.setStatus(HttpServletResponse.SC_OK);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// *************************************************************************************************
	// ********** DELETE ROOM TEMPLATE (AND DISCONNECT IT FROM ALL ROOM TYPES) 
    @DeleteMapping(value = "/v1.0/summary/delete_room_template", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void removeRoomTemplate(@RequestParam("id") int id, HttpServletRequest req, HttpServletResponse res) {
    	try {
    		List<RoomType> roomTypes = SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes();
    		// Room types linked to this template get their template set to null, not UNDEFINED,
    		// and are saved before the template is deleted, so none still points at it afterwards.
    		List<RoomType> typesToUpdate = roomTypes.stream()
    				.filter(type -> type.getRoomTemplate() != null && type.getRoomTemplate().getId().intValue() == id)
    				.collect(Collectors.toList());
    		if (typesToUpdate != null && !typesToUpdate.isEmpty()) {
    			typesToUpdate.forEach(type -> {
    				if (type != null) {
    					type.setRoomTemplate(null);
    					SmartOfficeModelController.getSmartOfficeModelController().updateRoomType(type);
    				}
    			});
    		}
    		RoomTemplateController.getRoomTemplateController().deleteRoomTemplate(id);
    		res.setStatus(HttpServletResponse.SC_OK);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	// *************************************************************************************************
	// ********** GET ALL ROOM TEMPLATES 
    @GetMapping(value = "/v1.0/summary/get_room_templates", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getRoomTemplates(HttpServletRequest req, HttpServletResponse res) {
    	try {
    		// Templates are serialized through getAsJsonObjectNode with one shared ObjectMapper;
    		// failures give 500.
    		ObjectMapper mapper = new ObjectMapper();
    		ArrayNode templatesArray = mapper.createArrayNode();
    		List<RoomTemplate> templates = RoomTemplateController.getRoomTemplateController().getRoomTemplates();
    		templates.forEach(template -> templatesArray.add(template.getAsJsonObjectNode(mapper)));
    		res.setStatus(HttpServletResponse.SC_OK);
    		return templatesArray.toString();
    	} catch (Exception e) {
    		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		NmpLogManager.getLogManager().debugLog(e);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET ROOM TEMPLATE VISUALIZATION (SVG) 
    @RequestMapping(value = "/v1.0/summary/get_room_template_visualization", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public FileSystemResource getRoomTemplateVisualization(@RequestParam("room_template_id") long roomTemplateId, HttpServletResponse response) {
    	try {
    		// Same path as saveRoomTemplateVisualization builds:
    		// <dataDir>/custom/room_templates/<id>/visualization.svg; a template without an
    		// uploaded file gives 404.
    		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
    				+ "/custom/room_templates/" + roomTemplateId + "/visualization.svg";
    		File file = new File(locationPath);
    		if (!file.exists()) {
    			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    			return null;
    		}
    		return new FileSystemResource(file);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    }

	// ********** CALCULATE AVERAGE / TOTAL / MIN / MAX OF NUMERIC DATAPOINT VALUES
    private double calculateValueFromDps(DataPointValueType valueType, List<DataPoint> filtered) {
    	// An empty list returns 0.0, so the NaN fallbacks are not reached. Trace for values 20, 22
    	// and 24: AVG_VALUE 22.0, TOTAL_VALUE 66.0, MIN_VALUE 20.0, MAX_VALUE 24.0; any other
    	// value type returns 0.0.
    	double value = 0.0;
    	if (filtered.isEmpty()) {
    		return value;
    	}
    	switch (valueType) {
    		case AVG_VALUE:
    			value = filtered.stream().mapToDouble(dp -> dp.getNumericValue()).average().orElse(Double.NaN);
    			break;
    		case TOTAL_VALUE:
    			value = filtered.stream().mapToDouble(dp -> dp.getNumericValue()).sum();
    			break;
    		case MIN_VALUE:
    			value = filtered.stream().mapToDouble(dp -> dp.getNumericValue()).min().orElse(Double.NaN);
    			break;
    		case MAX_VALUE:
    			value = filtered.stream().mapToDouble(dp -> dp.getNumericValue()).max().orElse(Double.NaN);
    			break;
    		default:
    			break;
    	}
    	return value;
    }

	// *************************************************************************************************
	// ********** GET CALCULATED VALUE FROM DATAPOINTS BY IDS 
    @RequestMapping(value = "/v1.0/dps/get_value_from_dps", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Double getValuesFromDps(@RequestParam("dpsIds") List<Long> dpsIds,
    							@RequestParam("valueType") DataPointValueType valueType, HttpServletResponse response) {
    	try {
    		// Example: three ids with values 21, -255 and 23 keep 21 and 23, so AVG_VALUE gives
    		// 22.0 and TOTAL_VALUE 44.0; if every value is -255 the result is 0.0.
    		ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsByIds(dpsIds);
    		// skip datapoints without value (-255)
    		List<DataPoint> filtered = dps.stream().filter(dp -> dp.getNumericValue() != -255.0)
    				.collect(Collectors.toList());
    		return calculateValueFromDps(valueType, filtered);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET CALCULATED VALUE FROM DATAPOINTS MATCHING DEFINITIONS 
    @RequestMapping(value = "/v1.0/dps/get_value_from_dps_defs", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Double getValueFromDpsDefs(@RequestBody List<DataPointDefinition> dpsDefs,
    								@RequestParam("valueType") DataPointValueType valueType, HttpServletResponse response) {
    	try {
    		// Definitions are matched against the full data point list by findMatchedDps, then the
    		// same -255 filter and calculation apply.
    		ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll();
    		List<DataPoint> matchedDps = SmartOfficeModelController.getSmartOfficeModelController().findMatchedDps(dps, dpsDefs);
    		// skip datapoints without value (-255)
    		List<DataPoint> filtered = matchedDps.stream().filter(dp -> dp.getNumericValue() != -255.0)
    				.collect(Collectors.toList());
    		return calculateValueFromDps(valueType, filtered);
    	} catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return null;
    	}
    }

	// *************************************************************************************************
	// ********** GET DATAPOINTS BY IDS 
    @RequestMapping(value = "/v1.0/dps/get-dps-by-ids", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDpsByIds(@RequestParam("dps-ids") List<Long> dpsIds, HttpServletResponse response) {
    	// No try block here: exceptions from the lookup go to Spring's error handling. Each data
    	// point is serialized with getAsJsonNodeObject through one ObjectMapper.
    	ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsByIds(dpsIds);
    	ObjectMapper mapper = new ObjectMapper();
    	ArrayNode jsonArrayBuilder = mapper.createArrayNode();
    	dps.forEach(dp -> jsonArrayBuilder.add(dp.getAsJsonNodeObject(mapper)));
    	return jsonArrayBuilder.toString();
    }

	// *************************************************************************************************
	// ********** GET DATAPOINTS MATCHING DEFINITIONS 
    @PostMapping(value = "/v1.0/dps/get-dps-by-defs", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getDpsByDefs(@RequestBody List<DataPointDefinition> dpsDefs, HttpServletResponse response) {
    	// Same matching as get_value_from_dps_defs, but the matched data points are returned
    	// instead of being reduced to one number.
    	ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll();
    	List<DataPoint> matchedDps = SmartOfficeModelController.getSmartOfficeModelController().findMatchedDps(dps, dpsDefs);
    	ObjectMapper mapper = new ObjectMapper();
    	ArrayNode jsonArrayBuilder = mapper.createArrayNode();
    	matchedDps.forEach(dp -> jsonArrayBuilder.add(dp.getAsJsonNodeObject(mapper)));
    	return jsonArrayBuilder.toString();
    }
    
}
