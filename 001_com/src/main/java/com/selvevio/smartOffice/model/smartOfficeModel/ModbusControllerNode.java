/*
 * Represents a Modbus controller in the node tree and keeps its data points in step with the
 * Modbus device object assigned to it. updateStatus checks that a device is assigned and
 * available, raising or clearing problems and pushing the result to the parent. Between those
 * checks it calls updateDataPoints to refresh each point from its matching register definition.
 * Points are created from raw register definitions by addDataPoints, or from imported CSV models
 * by addDataPointModels. The latter also registers definitions on the device, assigns points to
 * parent nodes and removes points missing from the import, with all persistence going through the
 * shared model controller.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusType;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDatapointModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionCsvModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDeviceModel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@DiscriminatorValue("MODBUS_CONTROLLER")
@NamedQueries({
    @NamedQuery(name = "getModbusControllerNodes", query="select n from ModbusControllerNode n")
})
public class ModbusControllerNode extends DeviceNode {
	

	@Override
	public String getLabel() {
		// The assigned device's name takes precedence over the stored label whenever a device
		// object exists.
		DeviceObject deviceObject = getDeviceObject();

		if (deviceObject != null) {
			return deviceObject.getDeviceName();
		}

		return super.getLabel();
	}

	@Override
	public boolean isDeviceAvailable() {
		// Modbus controller is only available, when a device is assigned and status is good
		DeviceObject deviceObject = getDeviceObject();

		// All three must hold: a device object exists, it is of Modbus type, and its status is
		// anything other than unavailable.
		boolean status = deviceObject != null
			&& deviceObject.getDeviceType() == DeviceTypeAndStatus.MODBUS_DEVICE
			&& deviceObject.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE;

		return status;
	}

	@Override
	public boolean updateStatus() {
		// Starts from OK and true; each failing check below overwrites both fields, notifies the
		// parent and returns false early.
		GeneralNodeStatus generalNodeStatus_temp = SmartOfficeNode.GeneralNodeStatus.OK;
		boolean device_node_status_temp = true;

		DeviceObject deviceObject = getDeviceObject();

		// Check if device is assigned
		if (deviceObject == null) {
			addProblem(7, 10);
			device_node_status_temp = false;

			device_node_status = device_node_status_temp;
			generalNodeStatus_temp = SmartOfficeNode.GeneralNodeStatus.ALARM;
			generalNodeStatus = generalNodeStatus_temp;

			// The parent is updated on every exit path, so its status reflects this node's new
			// status.
			updateParentGeneralNodeStatus();

			return device_node_status;
		}

		// With a device present, the no-device problem is cleared. Data points are then refreshed
		// before availability is checked, so they update even when the device counts as
		// unavailable.
		removeProblem(7, 10);

		// Check if device is available
		updateDataPoints();
		boolean status = isDeviceAvailable();

		if (!status) {
			addProblem(7, 11);
			device_node_status_temp = false;

			device_node_status = device_node_status_temp;
			generalNodeStatus_temp = SmartOfficeNode.GeneralNodeStatus.ALARM;
			generalNodeStatus = generalNodeStatus_temp;

			updateParentGeneralNodeStatus();

			return device_node_status;
		}

		removeProblem(7, 11);

		// Both checks passed, so the status stays OK, the parent is notified and true is returned.
		generalNodeStatus = generalNodeStatus_temp;
		updateParentGeneralNodeStatus();

		device_node_status = device_node_status_temp;
		return device_node_status;
	}
	
	@Override
	protected String getRestApiNodeUrlPath() {
		// Delegates to the parent, so the controller adds no segment of its own to REST paths or
		// URLs.
		return getParent().getRestApiNodeUrlPath();
	}
	
	@Override
	public String getRestApiNodeUrl() {
		return getParent().getRestApiNodeUrl();
	}

	public void addDataPoints(ArrayList<ModBusDataPointDefinition> definitions) {
		// A null list is a no-op; existing data points are never changed or removed here.
		if (definitions == null) {
			return;
		}
		
		List<DataPoint> newDataPoints = new ArrayList<DataPoint>();
		
		for (ModBusDataPointDefinition definition : definitions) {
			DataPointModBus tmpDp = null;

			// Types without a matching subclass leave tmpDp null, and the definition is skipped.
			if (definition.getType() == ModBusType.COIL_STATUS)
				tmpDp = new DataPointModBusCs();
			else if (definition.getType() == ModBusType.HOLDING_REGISTER)
				tmpDp = new DataPointModBusHr();
			else if (definition.getType() == ModBusType.INPUT_REGISTER)
				tmpDp = new DataPointModBusIr();
			else if (definition.getType() == ModBusType.INPUT_STATUS)
				tmpDp = new DataPointModBusIs();
			
			if (tmpDp != null) {
				tmpDp.setDataPointClassName(DataPointClassName.Other);
				tmpDp.setRegister_no(definition.getRegister_no());
				tmpDp.setBit_no(definition.getBit_no());
				tmpDp.setName(definition.getName());
				
				// The probe carries register, bit and name before containsDataPoint runs; when a
				// point is returned, this definition is skipped.
				DataPoint dp = containsDataPoint(tmpDp);
				
				if (dp == null) {
					tmpDp.setDefinition(definition);
					tmpDp.setValue(definition.getTranslatedValue());
					tmpDp.setMaxValue(definition.getMaxValue());
					tmpDp.setMinValue(definition.getMinValue());
					tmpDp.setLast_update_timestamp(System.currentTimeMillis());

					// No value yet gives NO_DATA; otherwise the state is ALARM when the definition
					// is in alarm state, and OK when it is not.
					tmpDp.setState(
						definition.isValueSet()
							? (definition.isAlarmState() ? DataPoint.State.ALARM : DataPoint.State.OK)
							: DataPoint.State.NO_DATA);
					
					addDataPoint(tmpDp);
					newDataPoints.add(tmpDp);
				}
			}
		}
		
		// New points are persisted in one batch and the node is refreshed once, and only when at
		// least one point was created.
		if (newDataPoints.size() > 0) {
			SmartOfficeModelController.getSmartOfficeModelController().persistDatapoints(newDataPoints);
			SmartOfficeModelController.getSmartOfficeModelController().refreshNode(this);
		}
	}

	public void addDataPointModels(List<ModbusDefinitionCsvModel> definitions, ModBusDeviceObject modbusDeviceObject) {
		// Returning here skips the removal step, so a null or empty import leaves every existing
		// data point in place.
		if (definitions == null || definitions.isEmpty()) {
			return;
		}

		List<DataPoint> dpList = new ArrayList<>();

		for (ModbusDefinitionCsvModel defModel : definitions) {
			ModbusDeviceModel modbusDeviceModel = defModel.getModbusDeviceModel();
			ModbusDatapointModel modbusDatapointModel = defModel.getModbusDatapointModel();
			DataPointModBus tmpDp = null;

			// init data point
			switch (modbusDatapointModel.getRegisterType()) {
				case COIL_STATUS:
					tmpDp = new DataPointModBusCs();
					break;
				case INPUT_STATUS:
					tmpDp = new DataPointModBusIs();
					break;
				case HOLDING_REGISTER:
					tmpDp = new DataPointModBusHr();
					break;
				case INPUT_REGISTER:
					tmpDp = new DataPointModBusIr();
					break;
				default:
					tmpDp = null;
					break;
			}

			if (tmpDp != null) {
				tmpDp.setDataPointClassName(modbusDatapointModel.getDpClassName());
				tmpDp.setRegister_no(modbusDatapointModel.getRegister_no());
				tmpDp.setBit_no(modbusDatapointModel.getBit_no());
				tmpDp.setBit_range(modbusDatapointModel.getBit_no_range());
				tmpDp.setName(modbusDatapointModel.getRegisterName());

				// The existing point is looked up first. The definition is then registered on the
				// device for every handled row, whether the point is new or already present.
				DataPoint dp = containsDataPoint(tmpDp);

				// init modbus and add to modbus device
				ModBusDataPointDefinition definition = modbusDeviceObject.addModBusDataPointDefinition(
						modbusDatapointModel.getRegisterType(),
						modbusDatapointModel.getRegister_no(),
						modbusDatapointModel.getBit_no(),
						modbusDatapointModel.getRegisterName(),
						modbusDatapointModel.getDescription(),
						modbusDatapointModel.getValueMap(),
						modbusDatapointModel.getMinVal(),
						modbusDatapointModel.getMaxVal(),
						modbusDatapointModel.getUnit(),
						modbusDatapointModel.isTransformationEnabled(),
						null,
						null,
						modbusDatapointModel.getBit_no_range());
				definition.setEditable(modbusDatapointModel.isEditable());
				definition.setSigned(modbusDatapointModel.isSigned());
				definition.setReal(modbusDatapointModel.isReal());

				// A transformation is attached only when the model enables it, using its operator
				// and value.
				if (modbusDatapointModel.isTransformationEnabled()) {
					definition.addTransformationOperation(
							modbusDatapointModel.getTransformationOperator(),
							modbusDatapointModel.getTransformationValue());
				}

				// A new point is persisted and the node refreshed row by row. The point is then
				// assigned to the node named by the device model's parent id, and that node is
				// persisted and refreshed too.
				if (dp == null) {
					tmpDp.setReadWrite(modbusDatapointModel.isEditable());
					tmpDp.setLogOnValueChange(modbusDatapointModel.isLogOnValueChange());
					tmpDp.setSaveHistory(modbusDatapointModel.isSaveHistory());
					tmpDp.setDefinition(definition);
					tmpDp.setValue(definition.getTranslatedValue());
					tmpDp.setMaxValue(definition.getMaxValue());
					tmpDp.setMinValue(definition.getMinValue());
					tmpDp.setLast_update_timestamp(System.currentTimeMillis());
					tmpDp.setState(definition.isValueSet() ?
							(definition.isAlarmState() ? DataPoint.State.ALARM : DataPoint.State.OK) :
							DataPoint.State.NO_DATA);

					addDataPoint(tmpDp);
					SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint(tmpDp);
					SmartOfficeModelController.getSmartOfficeModelController().refreshNode(this);

					SmartOfficeNode parentNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(modbusDeviceModel.getParentNodeId());
					parentNode.assignDataPoint(tmpDp);
					SmartOfficeModelController.getSmartOfficeModelController().persistNode(parentNode);
					SmartOfficeModelController.getSmartOfficeModelController().refreshNode(parentNode);

					dpList.add(tmpDp);
				} else if (dp instanceof DataPointModBus) {
					// An existing Modbus point gets the same settings and is saved rather than
					// persisted. An existing point of another class is not added to dpList and is
					// therefore removed below.
					dp.setReadWrite(modbusDatapointModel.isEditable());
					dp.setLogOnValueChange(modbusDatapointModel.isLogOnValueChange());
					dp.setSaveHistory(modbusDatapointModel.isSaveHistory());
					((DataPointModBus) dp).setDefinition(definition);
					((DataPointModBus) dp).setValue(definition.getTranslatedValue());
					dp.setMaxValue(definition.getMaxValue());
					dp.setMinValue(definition.getMinValue());
					dp.setLast_update_timestamp(System.currentTimeMillis());
					dp.setState(definition.isValueSet() ?
							(definition.isAlarmState() ? DataPoint.State.ALARM : DataPoint.State.OK) :
							DataPoint.State.NO_DATA);

					SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint(dp);
					SmartOfficeModelController.getSmartOfficeModelController().refreshNode(this);

					SmartOfficeNode parentNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(modbusDeviceModel.getParentNodeId());
					parentNode.assignDataPoint(dp);
					SmartOfficeModelController.getSmartOfficeModelController().persistNode(parentNode);
					SmartOfficeModelController.getSmartOfficeModelController().refreshNode(parentNode);

					dpList.add(dp);
				}
			}
		}

		// data points not contained in the given definitions are unassigned and removed
		ArrayList<DataPoint> dpToRemoveList = new ArrayList<>();
		// Every current point not rebuilt above is collected. For example, with points A, B and C
		// and an import that yields A and C, only B is unassigned and removed.
		dpToRemoveList.addAll(getDataPoints());
		dpList.forEach(dp -> dpToRemoveList.remove(dp));
		// Unassignment runs before the points are removed through the controller.
		SmartOfficeModelController.getSmartOfficeModelController().unassignDataPoints(dpToRemoveList);

		removeDataPoints(dpToRemoveList);
	}

	public void removeDataPoints(ArrayList<DataPoint> dataPoints) {
		// A null list is ignored; removal is delegated to the model controller.
		if (dataPoints != null) {
			SmartOfficeModelController.getSmartOfficeModelController().removeDataPoints(dataPoints);
		}
	}

	@Override
	protected void updateDataPoints() {
		DeviceObject deviceObject = getDeviceObject();

		// Only a ModBusDeviceObject is handled; with no device or a device of another type,
		// nothing changes and additionalActions does not run.
		if (deviceObject instanceof ModBusDeviceObject) {
			ArrayList<ModBusDataPointDefinition> deviceDataPoints = ((ModBusDeviceObject) deviceObject).getModBusDataPointDefinitionList();

			if (deviceDataPoints != null) {
				for (DataPoint dp : getDataPoints()) {
					ModBusDataPointDefinition definition = null;

					// Each point is matched to a device definition by register type, register
					// number and bit number; a point of any other class finds none.
					if (dp instanceof DataPointModBusCs) {
						definition = ((ModBusDeviceObject) deviceObject).containsModbusDataPointDefinition(
								ModBusType.COIL_STATUS,
								((DataPointModBusCs) dp).getRegister_no(),
								((DataPointModBusCs) dp).getBit_no());
					} else if (dp instanceof DataPointModBusHr) {
						definition = ((ModBusDeviceObject) deviceObject).containsModbusDataPointDefinition(
								ModBusType.HOLDING_REGISTER,
								((DataPointModBusHr) dp).getRegister_no(),
								((DataPointModBusHr) dp).getBit_no());
					} else if (dp instanceof DataPointModBusIr) {
						definition = ((ModBusDeviceObject) deviceObject).containsModbusDataPointDefinition(
								ModBusType.INPUT_REGISTER,
								((DataPointModBusIr) dp).getRegister_no(),
								((DataPointModBusIr) dp).getBit_no());
					} else if (dp instanceof DataPointModBusIs) {
						definition = ((ModBusDeviceObject) deviceObject).containsModbusDataPointDefinition(
								ModBusType.INPUT_STATUS,
								((DataPointModBusIs) dp).getRegister_no(),
								((DataPointModBusIs) dp).getBit_no());
					}
					
					// Unmatched points become ORPHAN and keep their old values. Matched points
					// take the definition, its name, value and state, and a fresh timestamp.
					if (definition == null) {
						dp.setState(DataPoint.State.ORPHAN);
						continue;
					} else {
						((DataPointModBus) dp).setDefinition(definition);
						((DataPointModBus) dp).setName(definition.getName());
						((DataPointModBus) dp).setLast_update_timestamp(System.currentTimeMillis());
						((DataPointModBus) dp).setValue(definition.getTranslatedValue());
						((DataPointModBus) dp).setState(
							definition.isValueSet()
								? (definition.isAlarmState() ? DataPoint.State.ALARM : DataPoint.State.OK)
								: DataPoint.State.NO_DATA);
					}
				}
			}

			// Runs after the refresh, even when the device has no definition list, but only in
			// server mode.
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				additionalActions();
			}
		}
	}

	private void additionalActions() {
		// weather station
		String modbus_controller_custom_id = this.getCustom_id();
		// Applies only to the controller whose custom id is weather_station_ctrl.
		if (modbus_controller_custom_id != null && modbus_controller_custom_id.equals("weather_station_ctrl")) {
			DataPoint dp_weather_station_outside_temperature = this.getDataPointByCustomId("outside_temperature");

			if (dp_weather_station_outside_temperature != null) {
				// A reading of -255 is skipped and nothing is copied.
				if (dp_weather_station_outside_temperature.getNumericValue() != -255) {
					// Copy outside temperature from weather station to air curtain
					DeviceNode air_curtain_ctrl = SmartOfficeModelController.getSmartOfficeModelController().findDeviceNodeByCustomId("air_curtain_ctrl");
					// Copying needs the air curtain controller, found by custom id, with its
					// device object present and in OK status. Each of its two target points is
					// written separately, and only if that point exists.
					if (air_curtain_ctrl != null && air_curtain_ctrl.getDeviceObject() != null && air_curtain_ctrl.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
						DataPoint dp_air_curtain_1_outside_temperature = air_curtain_ctrl.getDataPointByCustomId("air_curtain_1_outside_temperature_sensor");

						if (dp_air_curtain_1_outside_temperature != null) {
							dp_air_curtain_1_outside_temperature.writeValue(dp_weather_station_outside_temperature.getValue(), false, "System");
						}

						DataPoint dp_air_curtain_2_outside_temperature = air_curtain_ctrl.getDataPointByCustomId("air_curtain_2_outside_temperature_sensor");

						if (dp_air_curtain_2_outside_temperature != null) {
							dp_air_curtain_2_outside_temperature.writeValue(dp_weather_station_outside_temperature.getValue(), false, "System");
						}
					}
				}
			}
		}
	}
}
