/*
 * Persists one data entry of a zone as a JPA entity and turns it into JSON for clients. Jackson
 * uses the "classType" property to pick one of five subtypes, and getCustomDpName uses the same
 * strings to decide how to look up a matching data point in the live smart office model. The
 * entity owns its value maps and an optional GUI component, both saved and deleted with it, and
 * points to its parent zone. getAsJsonObject builds the JSON from the fields, the looked-up name,
 * each value map and the component, and returns null if any step fails. getDpValueByValueType
 * reads one value from a data point, chosen by a value-type key.
 */
package com.selvevio.client_server.server.zoneApp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSmartDirector;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataValueMap;
import com.selvevio.client_server.server.zoneApp.model.guiComponents.ZoneComponent;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "APP")
@NamedQueries({
		// The first query returns every entry ordered by id; the second needs the ":id" parameter
		// bound and matches one entry.
		@NamedQuery(name = "getZoneDataObjects", query = "select n from ZoneData as n order by n.dataID"),
		@NamedQuery(name = "getZoneDataObject", query = "select n from ZoneData n WHERE n.dataID = :id") })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "classType", visible = true)
@JsonSubTypes( { 
	// These type names are the same literals compared in getCustomDpName. Because the property is
	// visible, the name is also bound to the classType field.
	@JsonSubTypes.Type(value = ZoneDataSensorStatus.class, name = "sensor"),
	@JsonSubTypes.Type(value = ZoneDataActorStatus.class, name = "actor"),
	@JsonSubTypes.Type(value = ZoneDataSensorGroupStatus.class, name = "sensor_group_status"),
	@JsonSubTypes.Type(value = ZoneDataActorGroupStatus.class, name = "actor_group_status"),
	@JsonSubTypes.Type(value = ZoneDataSmartDirector.class, name = "SmartDirector")
})
public class ZoneData {

	// The database assigns the id on insert, so it stays null until the entity is persisted.
	// getAsJsonBuilder returns null while it is null.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long dataID;

	private String dataName;
	private String ctrlID;

	@Enumerated(EnumType.STRING)
	private ZoneMode dataMode;

	// The value maps are loaded with the entry. Removing a map from this list deletes its row on
	// flush. The maps own the link through their zoneData field, so each one must point back here
	// to be stored.
	@OneToMany(fetch = FetchType.EAGER, cascade = {
			CascadeType.ALL }, orphanRemoval = true, mappedBy = "zoneData")
	private List<ZoneDataValueMap> zoneDataValues = new ArrayList<>();

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_zone_id")
	private Zone parentZone;

	// The component is saved and deleted with this entry and is dropped when it is replaced.
	@OneToOne(cascade = { CascadeType.ALL }, orphanRemoval = true, mappedBy = "zoneData")
	@JoinColumn(name = "zoneComponentID")
	private ZoneComponent zoneComponent;

	private String dataType;
	private String dataSubType;
	private String dataValueType;
	// Holds the Jackson type name. getCustomDpName calls equals on it, so a null here throws
	// inside getAsJsonBuilder, which then returns null.
	private String classType;
	private Integer viewIndex;

	private boolean showCustomDpName;
	public Long getDataID() {
		return dataID;
	}

	public void setDataID(Long dataID) {
		this.dataID = dataID;
	}

	public String getDataName() {
		// Returns an empty string instead of null, so "dataName" in the JSON is never null.
		return dataName != null ? dataName : "";
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public List<ZoneDataValueMap> getZoneDataValues() {
		return zoneDataValues;
	}

	public void setZoneDataValues(List<ZoneDataValueMap> zoneDataValues) {
		this.zoneDataValues = zoneDataValues;
	}

	public void addZoneDataValue(ZoneDataValueMap zdvm) {
		// Sets the back-reference before adding, since the map side owns the foreign key.
		zdvm.setZoneData(this);
		zoneDataValues.add(zdvm);
	}

	public String getCtrlID() {
		return ctrlID;
	}

	public void setCtrlID(String ctrlID) {
		this.ctrlID = ctrlID;
	}

	public Zone getParentZone() {
		return parentZone;
	}

	public void setParentZone(Zone parentZone) {
		this.parentZone = parentZone;
	}

	public ZoneComponent getZoneComponent() {
		return zoneComponent;
	}

	public void setZoneComponent(ZoneComponent zoneComponent) {
		this.zoneComponent = zoneComponent;
	}

	public ZoneMode getDataMode() {
		return dataMode;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDataSubType() {
		return dataSubType;
	}

	public String getDataValueType() {
		return dataValueType;
	}

	public void setDataValueType(String dataValueType) {
		this.dataValueType = dataValueType;
	}

	public void setDataMode(ZoneMode dataMode) {
		this.dataMode = dataMode;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDataSubType(String dataSubType) {
		this.dataSubType = dataSubType;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}
	
	// Name of the model data point this entry refers to, or an empty string if none is found
	private String getCustomDpName(ZoneData zoneData) {
		DataPoint foundDp = null;
		String ctrlId = zoneData.getCtrlID();
		// The branch casts this to the subtype named by classType. A classType that does not match
		// the runtime class throws ClassCastException. An unknown classType matches no branch and
		// leaves the name empty.
		if (zoneData.getClassType().equals("sensor")) {						
			String device = ((ZoneDataSensorStatus)zoneData).getDevice();			
			DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(((ZoneDataSensorStatus)zoneData).getDpClassName());
			String instance = ((ZoneDataSensorStatus)zoneData).getInstance();
			// Scans every data point of the model root. A data point matches when its parent
			// device IP equals ctrlID, it is a sensor data point, and its device, instance and
			// class name are equal. If several match, findAny returns one of them.
			foundDp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
					.filter(dp -> (dp.getParentDeviceNode() != null
							&&  dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId) 
							&&  dp instanceof DataPointSmartDirectorSensor
							&& ((DataPointSmartDirectorSensor)dp).getDevice().equals(device)
							&& ((DataPointSmartDirectorSensor)dp).getInstance().equals(instance)
							&& dp.getDataPointClassName().equals(className)))
					.findAny().orElse(null);
		}else if (zoneData.getClassType().equals("actor")) {
		
				String device = ((ZoneDataActorStatus)zoneData).getDevice();			
				DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(((ZoneDataActorStatus)zoneData).getDpClassName());
				String instance = ((ZoneDataActorStatus)zoneData).getInstance();			
			
				foundDp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
					.filter(dp -> (dp.getParentDeviceNode() != null 
							&&dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId) 
							&&dp instanceof DataPointSmartDirectorActor
							&& ((DataPointSmartDirectorActor)dp).getDevice().equals(device) 
							&& ((DataPointSmartDirectorActor)dp).getInstance().equals(instance)
							&& dp.getDataPointClassName().equals(className)))
					.findAny().orElse(null);
		}else if (zoneData.getClassType().equals("sensor_group_status")) {
			// The group branches match by data point name and class name only, without checking
			// the data point type.
			String dpName = ((ZoneDataSensorGroupStatus) zoneData).getName();
			DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(((ZoneDataSensorGroupStatus) zoneData).getDpClassName());

			foundDp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
					.filter(dp -> (dp.getParentDeviceNode() != null  &&
							dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId) &&  dp.getName().equals(dpName)
							&& dp.getDataPointClassName().equals(className)))
					.findAny().orElse(null);
		}else if (zoneData.getClassType().equals("actor_group_status")) {
			String dpName = ((ZoneDataActorGroupStatus) zoneData).getName();
			DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(((ZoneDataActorGroupStatus) zoneData).getDpClassName());
			
			foundDp = SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
					.filter(dp -> (dp.getParentDeviceNode() != null  &&
					dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId) &&  dp.getName().equals(dpName)
					&& dp.getDataPointClassName().equals(className)))
					.findAny().orElse(null);
		}else if (zoneData.getClassType().equals("SmartDirector")) {
			
			// Continues only when exactly one device node has this IP and that node is a
			// SmartDirectorNode. Then the subtype picks the data point, and climate_config selects
			// it by the entry's idx. Any other subtype leaves the name empty.
			List<DeviceNode> listDN = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(zoneData.getCtrlID());
			
			if (listDN != null && !listDN.isEmpty()) {
				if (listDN.size() == 1) {
					DeviceNode dNode = listDN.get(0);
					if (dNode instanceof SmartDirectorNode) {
						if (zoneData.getDataSubType().equals("climate_config")) {
							foundDp = ((SmartDirectorNode)dNode).getDataPointClimateConfigByIdx(((ZoneDataSmartDirector)zoneData).getIdx());
						}else if (zoneData.getDataSubType().equals("hotel_room_status")) {
							foundDp = ((SmartDirectorNode)dNode).getDataPointHotelRoomStatus();
						}else if (zoneData.getDataSubType().equals("human_centric_lighting")) {
							foundDp = ((SmartDirectorNode)dNode).getDataPointHumanCentricLighting();
						}
					}
				}
			}
			
			
		}
		
		// Returns an empty string, not null, when nothing matched.
		String name = (foundDp != null) ? foundDp.getName() : "";
		return name;
		
	}
	
	@JsonIgnore
	protected JsonObjectBuilder getAsJsonBuilder() {

		try {

			if (dataID == null) {
				return null;
			}

			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

			jsonObjectBuilder.add("dataID", dataID);
			jsonObjectBuilder.add("dataName", getDataName());
			// javax.json rejects null string values with NullPointerException. So ctrlID,
			// dataType, dataSubType, classType and dataValueType must all be set, or the catch
			// below returns null.
			jsonObjectBuilder.add("ctrlID", ctrlID);
			// A missing mode is reported as READ.
			jsonObjectBuilder.add("dataMode", dataMode != null ? dataMode.name().toString() : ZoneMode.READ.toString() );
			jsonObjectBuilder.add("dataType", dataType);
			jsonObjectBuilder.add("dataSubType", dataSubType);
			jsonObjectBuilder.add("classType", classType);
			jsonObjectBuilder.add("dataValueType", dataValueType);
			jsonObjectBuilder.add("viewIndex", getViewIndex());
			jsonObjectBuilder.add("showCustomDpName", showCustomDpName);
			// Computed on every call, so the name follows the current model, not a stored value.
			jsonObjectBuilder.add("customDpName", this.getCustomDpName(this));

			

			JsonArrayBuilder zoneDataValueMapBuilder = Json.createArrayBuilder();
			// A null list still yields an empty "zoneDataValues" array.
			if (zoneDataValues != null) {
				for (ZoneDataValueMap zoneDataValueMap : zoneDataValues) {
					zoneDataValueMapBuilder.add(zoneDataValueMap.getAsJsonObject());
				}
			}

			jsonObjectBuilder.add("zoneDataValues", zoneDataValueMapBuilder.build());

			// When there is no component, the "zoneComponent" key is left out rather than set to
			// null.
			if (zoneComponent != null) {
				jsonObjectBuilder.add("zoneComponent", zoneComponent.getAsJsonObject());
			}

			return jsonObjectBuilder;

		} catch (Exception e) {
			// Any failure is only debug-logged, and callers get null instead of an exception.
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}

	}

	@JsonIgnore
	public JsonObject getAsJsonObject() {

		try {
			// Returns null both for an unsaved entry and for a failed build.
			return getAsJsonBuilder() == null ? null : getAsJsonBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	// Picks a reading from dp by key. When the key is unknown or dp is not the type the key needs,
	// it falls back to dp.getValue(). For example, "avg_value" on an actor data point leaves
	// dpValue null and returns getValue(). A null valueType throws.
	protected String getDpValueByValueType(String valueType, DataPoint dp){
		
		String dpValue = null;
		
		if (valueType.equals("value")) {
			// String.valueOf turns a null value into the text "null", so the fallback below is not
			// reached.
			dpValue = String.valueOf(dp.getValue());
		}else if (valueType.equals("value_raw")) {
			if (dp instanceof DataPointSmartDirectorActorGroup) {
				// Returns directly, even if null, skipping the fallback to getValue().
				return ((DataPointSmartDirectorActorGroup)dp).getValue_raw();
			}
		}else if (valueType.equals("avg_value")) {
			if (dp instanceof DataPointSmartDirectorSensorGroup) {
				// The concatenation yields the text "null" for a null average, so the fallback
				// does not apply.
				dpValue = ((DataPointSmartDirectorSensorGroup)dp).getAverage_value_number()+"";
			}
		}else if (valueType.equals("total_value")) {
			if (dp instanceof DataPointSmartDirectorSensorGroup) {
				dpValue = String.valueOf(((DataPointSmartDirectorSensorGroup)dp).getTotal_value());
			}
		}else if (valueType.equals("minimum_value")) {
			if (dp instanceof DataPointSmartDirectorSensorGroup) {
				dpValue = String.valueOf(((DataPointSmartDirectorSensorGroup)dp).getMinimum_value());
			}
		}else if (valueType.equals("maximum_value")) {
			if (dp instanceof DataPointSmartDirectorSensorGroup) {
				dpValue = String.valueOf(((DataPointSmartDirectorSensorGroup)dp).getMaximum_value());
			}
		}
		
		if(dpValue == null) {
			dpValue = dp.getValue();
		}
				
		return dpValue;
	}

	public Integer getViewIndex() {
		// A missing index reads as -1, and the JSON uses this getter.
		return viewIndex == null ? -1 : viewIndex;
	}

	public void setViewIndex(Integer viewIndex) {
		this.viewIndex = viewIndex;
	}


	// Sent to the client next to customDpName.
	public boolean isShowCustomDpName() {
		return showCustomDpName;
	}

	public void setShowCustomDpName(boolean showCustomDpName) {
		this.showCustomDpName = showCustomDpName;
	}

}
