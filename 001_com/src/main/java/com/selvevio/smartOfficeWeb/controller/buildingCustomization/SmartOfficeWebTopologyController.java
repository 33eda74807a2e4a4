package com.selvevio.smartOfficeWeb.controller.buildingCustomization;

import com.selvevio.client_server.server.launcher.websockets.tree.TreeServletController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.smartOffice.controller.SmartDevicesController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;
import com.selvevio.smartOffice.model.smartOfficeModel.NodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.LocalizationNodeRename;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.springframework.http.HttpStatus;

import resources.Localization;

/**
 * Lazily created singleton. The accessor has no synchronization.
 */
public class SmartOfficeWebTopologyController {
	
	
	private static SmartOfficeWebTopologyController smartOfficeWebTopologyController = null;
	
	
	/**
	 * constructor
	 */
	private SmartOfficeWebTopologyController(){}
	
	
	/**
	 * 
	 * @return instance of SmartOfficeWebTopologyController
	 */
	public static SmartOfficeWebTopologyController getSmartOfficeWebTopologyController(){
		if(smartOfficeWebTopologyController==null){
			smartOfficeWebTopologyController = new SmartOfficeWebTopologyController();
		}
		return smartOfficeWebTopologyController;
	}
	
	
	/**
	 * 
	 * function which adds new node into tree.
	 *
	 * @param nodeType (String representation of nodeType from SmartOfficeNodeType enum)
	 * @param nodeName
	 * @param parentNode (if parentNode == null, then parentNode is Root node)
	 */
	public void addTreeNode(String nodeType, String nodeName, SmartOfficeNode parentNode){
		
		if(nodeName!= null){
			if(parentNode==null)parentNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
			
			// A null parent means the root. Names must be unique among the parent's direct
			// children. A null root also ends in BC001.
			if(parentNode!=null && parentNode.findChildByLabel(nodeName)==null){

				SmartOfficeModelController.getSmartOfficeModelController().addNode(parentNode, nodeType, nodeName);
				
				// Clients are notified with the action name followed by the parent id.
				TreeServletController.getInstance().updateWebSocketClients("Add"+ parentNode.getId());
			}
			else throw new CustomException(ExceptionCode.BC001, HttpStatus.BAD_REQUEST);// "Name of node already exists"
		}
		else {
			throw new CustomException(ExceptionCode.BC002, HttpStatus.CONFLICT);//"Name of new node was not inserted"
		}
	}
	
	
	
	/**
	 * 
	 * function which removes node from tree.
	 *
	 * @param node - node which will be removed.
	 */
	public void removeTreeNode(SmartOfficeNode node){
		if(node!= null){
			   if (node.canBeDeleted())
			   {
					SmartOfficeModelController.getSmartOfficeModelController().removeNode(node);
					
					TreeServletController.getInstance().updateWebSocketClients("Remove"+ node.getId());
			   }else{
					throw new CustomException(ExceptionCode.BC003, HttpStatus.BAD_REQUEST);//"Node is in not removable"
			   }
		}else{
			throw new CustomException(ExceptionCode.BC005, HttpStatus.BAD_REQUEST);//"Node is null"
		}
		
	}
	
	
	
	/**
	 * 
	 * function which renames nodes
	 *
	 * @param node
	 * @param renameNode - array with translations for rename in different languages; the properties to be equals to the languagekey.
	 * --> GERMAN.DE / ENGLISH.EN / POLISH.PL / USER_LANGUAGE.userLanguage (then, userLanguage should be in Language list)
	 */
	public void renameTreeNode(SmartOfficeNode node, LocalizationNodeRename renameNode){
		
		if(node!=null){
			
			String enTxt = renameNode.getEnTxt();
			String plTxt = renameNode.getPlTxt();
			String deTxt = renameNode.getDeTxt();
			
			String userTxt;
			if(renameNode.getUserTranslation()!= null)userTxt =renameNode.getUserTranslation();
			 else userTxt = "";
			
			String userLocation = renameNode.getUserLocale();
			
			boolean emptyEN = enTxt.replaceAll(" ", "").equals("");
			boolean emptyPL = plTxt.replaceAll(" ", "").equals("");
			boolean emptyDE = deTxt.replaceAll(" ", "").equals("");
			boolean emptyUser = userTxt.replaceAll(" ", "").equals("");
			
			// Texts that are empty after removing spaces count as missing. Only spaces are
			// stripped, not tabs. EN, PL and DE texts must be non-null. Only a null user
			// translation is turned into "".
			if(!(emptyEN && emptyPL && emptyDE && emptyUser)){
				
				//main label if userTranlation not empty
				if(!emptyUser)
					node.setLabel(userTxt);
				//main label if userTranlation empty + priority is EN
				else if(!emptyEN)
					node.setLabel(enTxt);
				//priority DE
				else if(!emptyDE)
					node.setLabel(deTxt);
				//priority PL
				else if(!emptyPL)
					node.setLabel(plTxt);
				
				NodeProperties props = node.getNodeProperties();

				// Properties are created to match the node type before the localization is
				// attached.
				if (props == null){
					if(node instanceof DeviceNode){
						props = new DeviceNodeProperties();
					}else if(node instanceof RoomNode){
						props = new RoomNodeProperties();
					}else{
						props = new NodeProperties();
					}
					node.setNodeProperties(props);
				}

				Map<String,String> localization = new HashMap<String, String>();
				if(!emptyEN) localization.put("EN", enTxt);
				if(!emptyPL) localization.put("PL", plTxt);
				if(!emptyDE) localization.put("DE", deTxt);
				// Put last, so a user locale of "EN", "PL" or "DE" overrides that language's
				// entry.
				if(!emptyUser) localization.put(userLocation, userTxt);
				props.setLocalization(localization);
				
				SmartOfficeModelController.getSmartOfficeModelController().persistNode(node);
				
				TreeServletController.getInstance().updateWebSocketClients("Rename"+ node.getId());
				
			}else{
				throw new CustomException(ExceptionCode.BC004, HttpStatus.BAD_REQUEST);//"Arrays for localization are empty"
			}

		}else{
			throw new CustomException(ExceptionCode.BC005, HttpStatus.BAD_REQUEST);//"Node is null"
		}
		
	}
	
	
	
	/**
	 * 
	 * generates a building with floors and rooms below the given location
	 * 
	 * @param locationNode
	 * @param buildingName
	 * @param noFloors
	 * @param noRoomsOnFloor
	 * @param roomType
	 */
	public void buildingCreatorAutomatically ( SmartOfficeNode locationNode, String buildingName, int noFloors, int noRoomsOnFloor, String roomType){
		
		// buildingName must be non-null, or this throws NullPointerException. Zero floors yields a
		// building with only the two folders.
		if(locationNode!=null && (locationNode instanceof LocationNode) && !buildingName.replaceAll(" ", "").equals("") && noFloors>=0 && noRoomsOnFloor>=0 && roomType!=null){
			
			BuildingNode building = new BuildingNode();
			building.setLabel(buildingName);
			building.addTopologyModelChangeListener(SmartOfficeTreeController.getSmartOfficeTreeController().getModelChangeListener());
			// Create folder room_automation_devices
			FolderBuildingRoomAutomationNode folder = new FolderBuildingRoomAutomationNode();
			folder.setLabel(Localization.SmartOfficeModelController_13);
			building.addChild(folder);
			// Create folder technics
			FolderBuildingTechnicsNode folder2 = new FolderBuildingTechnicsNode();
			folder2.setLabel(Localization.SmartOfficeModelController_14);
			building.addChild(folder2);
		
			// The room part always has two digits, matching the stored room number. Example: the
			// pattern "<prefix> %d%02d" turns floor 3, room 5 into "<prefix> 305". Floor 3,
			// room 12 becomes "<prefix> 312".
			String roomFormat =  String.format( Localization.SmartOfficeBuildingGenerator_15 + " %%d%%0%dd", Integer.valueOf(2));
		
			for ( int i = 0; i < noFloors; i++ )
			{
				// Floor 0 and its rooms get their own labels. Upper floors are numbered from 1.
				String floorName = i == 0 ? Localization.SmartOfficeBuildingGenerator_17 : String.format( Localization.SmartOfficeBuildingGenerator_18 + " %d", Integer.valueOf( i) );
				//create floor
				FloorNode floorObj = new FloorNode();
				floorObj.setLabel(floorName);
				folder.addChild(floorObj);	
			
				//create room
				for ( int j = 1; j <= noRoomsOnFloor; j++ )
				{
					RoomNode room = new RoomNode();
				
					room.setLabel( i == 0 ?
							String.format( Localization.SmartOfficeBuildingGenerator_20 + " %d", Integer.valueOf( j) ) :
							String.format(roomFormat, Integer.valueOf( i), Integer.valueOf( j)));
					//set room properties
					RoomNodeProperties roomProperties = new RoomNodeProperties();
					// Floor 2, room 7 gives "207". On floor 0 the number is just j, e.g. "3".
					roomProperties.setRoomNumber(i*100+j+"");
					roomProperties.setRoomType(SmartOfficeModelController.getSmartOfficeModelController().getRoomType(roomType));
					room.setRoomNodeProperties(roomProperties);
					
					floorObj.addChild(room);	
				}
			}		
			// The duplicate label check runs only after the full subtree is built. A clash throws
			// BC001 and discards it.
			if(locationNode!=null && locationNode.findChildByLabel(building.getLabel())==null){

				SmartOfficeModelController.getSmartOfficeModelController().addNode(locationNode, building);
				
				TreeServletController.getInstance().updateWebSocketClients("Creator"+ building.getId());
			}
			else throw new CustomException(ExceptionCode.BC001, HttpStatus.BAD_REQUEST);// "Name of node already exists"
			
		}
		else throw new CustomException(HttpStatus.BAD_REQUEST);
		
		
	}
	/**
	 * 
	 * function finds SmartDevices in SmartDevicesController Object(SmartDevicesModel) by type
	 * @param deviceType
	 * @return
	 */
	public String findDevices(final SmartDevice.SmartDeviceType deviceType){
		
		SmartDevicesController controller =  SmartDevicesController.getSmartDevicesController();
		List< SmartDevice > devices = controller.getModel().getSmartDevices();
		
		// BC006 only when there are no devices at all. If none match the type, an empty array is
		// returned.
		if (devices != null && !devices.isEmpty()) {
			
			JsonArrayBuilder jab = Json.createArrayBuilder();
		
			for ( SmartDevice smartDevice : devices ) {
				boolean isDragPossible = false;
				// Unknown, smart director and Modbus devices already placed in the tree cannot be
				// dragged again. Other types are always draggable.
				if (smartDevice == null || ((smartDevice.getType() == SmartDevice.SmartDeviceType.UNKNOWN || smartDevice.getType() == SmartDevice.SmartDeviceType.SMART_DIRECTOR || smartDevice.getType() == SmartDevice.SmartDeviceType.MODBUS_CONTROLLER ) && (SmartOfficeModelController.getSmartOfficeModelController().containsSmartDeviceNode(smartDevice.getIpAddress())))){
					isDragPossible = false;
				}else{
					isDragPossible = true;
				}

				if ( deviceType.equals(smartDevice.getType())){
					final JsonObjectBuilder jsonObjectBuilder = smartDevice.getJsonObjectBuilder();
					jsonObjectBuilder.add("isDragPossible", isDragPossible);
					jab.add(jsonObjectBuilder);

				}
			}
			return jab.build().toString();
			
		} else {
			throw new CustomException(ExceptionCode.BC006, HttpStatus.NOT_FOUND);//"There are no SmartDevices available"
		}
	}
	
	/**
	 * adds a device node to a specific room or folder, or moves an already existing smart director node there
	 * @param deviceIpAddress
	 * @param roomId
	 * @return 
	 */
	public DeviceNode addOrChangeParentDevice(final String deviceIpAddress, final int roomId){
		
		SmartDevicesController controller =  SmartDevicesController.getSmartDevicesController();
		SmartDevice device = controller.getModel().getSmartDevice(deviceIpAddress);
		
		if(device==null)
			throw new CustomException(ExceptionCode.BC009, HttpStatus.BAD_REQUEST);//"IP address not exists"
				
		SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(roomId);
		
		
		
		if(node == null || !((node instanceof RoomNode)||(node instanceof FolderNode)))
		{
			if(node==null)throw new CustomException(ExceptionCode.BC007, HttpStatus.BAD_REQUEST);//"Room ID not exists in tree"
			else throw new CustomException(ExceptionCode.BC008, HttpStatus.BAD_REQUEST);//"Room ID element has wrong type[== RoomNode]"
		}
		else{

			// A folder that already holds a Modbus controller returns that node without adding
			// anything.
			if((node instanceof FolderNode)){
				DeviceNode alreadyExistsDeviceNode = ((FolderNode) node).getAssignedDeviceNode();
				if( alreadyExistsDeviceNode != null && alreadyExistsDeviceNode instanceof ModbusControllerNode ){
					return alreadyExistsDeviceNode; 
				}
			}			
			DeviceNode deviceToAdd = null;
			// A smart director already in the tree is moved instead of added. Only the first node
			// with that IP moves, and the method then returns null.
			if( device.getType() == SmartDevice.SmartDeviceType.SMART_DIRECTOR && SmartOfficeModelController.getSmartOfficeModelController().containsSmartDeviceNode(deviceIpAddress) )
			{
				//move smartDirectorNode
				List< DeviceNode > deviceNodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(deviceIpAddress);					
				if(deviceNodes!=null && !deviceNodes.isEmpty()){
					DeviceNode deviceNode = deviceNodes.get(0);
					
					SmartOfficeModelController.getSmartOfficeModelController().changeParent(node, deviceNode, 0);
					TreeServletController.getInstance().updateWebSocketClients("Device"+ node.getId());
				}

			}
			else if ( device.getType() == SmartDevice.SmartDeviceType.MODBUS_CONTROLLER ){
				deviceToAdd = new ModbusControllerNode();	
			}
			else{

				deviceToAdd = new SmartDirectorNode();
				DeviceNodeProperties props = new DeviceNodeProperties();
				props.setSpan_of_control_node(node);
				deviceToAdd.setNodeProperties(props);
			}	
			
			if (deviceToAdd != null ){
				deviceToAdd.setLabel(device.getName());
				deviceToAdd.setDeviceIpAddress(device.getIpAddress());
				
				SmartOfficeModelController.getSmartOfficeModelController().addNode(node, deviceToAdd);
				
				TreeServletController.getInstance().updateWebSocketClients("Device"+ node.getId());
			}
			return deviceToAdd;
		}
	}
}
