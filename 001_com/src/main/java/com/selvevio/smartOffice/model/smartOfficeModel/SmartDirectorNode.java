/*
 * Models a smart director device as a node in the smart-office tree. It turns the XML status and
 * configuration frames held by its DeviceObject into node status, problems, aggregate readings and
 * data points. updateStatus is the entry point. It runs a chain of gate checks, then passes each
 * indexed section of the smartoffice_status frame to its own update method, derives
 * generalNodeStatus from the codes those methods store, and calls updateDataPoints to create,
 * refresh or orphan data points. The section methods share the node's fields (the any flags, the
 * status codes, and the light, dim, temperature, humidity, motion and PoE values), and each
 * reports whether its part changed, which decides whether the parent is refreshed.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartDirectorDataPointsJsonConfigurationController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.helpers.SmartOfficeXmlHelper;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("SMARTDIRECTOR")
public class SmartDirectorNode extends DeviceNode {
	

	
	/**
	 * Picks the first name available. That is the director name from smartdirector_config when
	 * that frame exists, otherwise the domain name from smartoffice_config, otherwise the device's
	 * own name. The inherited label is used only when there is no device at all.
	 */
	@Override
	public String getLabel() {
		DeviceObject device = getDeviceObject();
		if (device != null) {
			return device.checkDeviceXmlDataFrame("smartdirector_config") ? XmlHandler.getXmlHandlerInstance().getValue_stax (device, "smartdirector_config", XmlHandler.xpath_config_smartdirector_names_director) :
				(device.checkDeviceXmlDataFrame("smartoffice_config") ? XmlHandler.getXmlHandlerInstance().getValue_stax (device, "smartoffice_config", XmlHandler.xpath_config_smartoffice_director_config_domain_name) : device.getDeviceName());
		}
		
		return super.getLabel();
	}
	
	
	public void pollData() {
		// do nothing
	}
	
	/**
	 * A node is available only for a device of type SWITCH_SELVEVIO_XML whose status is one of the
	 * four listed. A missing device, any other type or any other status, STATUS_OK_UNAUTHORIZED
	 * included, gives false.
	 */
	@Override
	public boolean isDeviceAvailable() {
		DeviceObject device = getDeviceObject();
		boolean status =  device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML &&
				(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_CHECKING || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING ||
				  device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_USER_ALARM);
		
		return status;
	}
	
	
	/**
	 * Runs four gate checks in a fixed order: device present, device available, not unauthorized,
	 * smart office enabled. Each gate owns one problem code under resource 1. The first failing
	 * gate raises its problem, sets ALARM, tells the parent and returns false at once, so the
	 * problem codes of later gates keep whatever they held before. Only when every gate passes are
	 * the status sections read and the status recomputed. The result is true only when the final
	 * general status is neither WARNING nor ALARM.
	 */
	@Override
	public boolean updateStatus() {
		// The local copies hold this call's outcome. The early-return branches write both the copy
		// and the field, so the returned value and the stored state agree.
		GeneralNodeStatus generalNodeStatus_temp = GeneralNodeStatus.OK;
		boolean device_node_status_temp = true;
		
		DeviceObject device = getDeviceObject();
		
		if (device == null) {
			// ERROR: no object
			addProblem(1, 10);
			device_node_status_temp = false;
			device_node_status = false;
			generalNodeStatus_temp = GeneralNodeStatus.ALARM;
			generalNodeStatus = GeneralNodeStatus.ALARM;
			// The parent's general status is updated before returning, so it sees the ALARM even
			// though the rest of the update is skipped.
			updateParentGeneralNodeStatus();
			
			return device_node_status;
		} else {
			removeProblem(1, 10);
		}
		
		// The availability gate follows the null gate, so problem 11 is only ever raised for a
		// device that exists.
		boolean status = isDeviceAvailable();
        if (!status) {			
			addProblem(1, 11);
			device_node_status_temp = false;
			device_node_status = false;
			generalNodeStatus_temp = GeneralNodeStatus.ALARM;
			generalNodeStatus = GeneralNodeStatus.ALARM;
			updateParentGeneralNodeStatus();
			
			return device_node_status;
		} else {
			removeProblem(1, 11);
		}

		if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED) {
			
			addProblem(1, 12);
			device_node_status_temp = false;
			device_node_status = false;
			generalNodeStatus_temp = GeneralNodeStatus.ALARM;
			generalNodeStatus = GeneralNodeStatus.ALARM;
			updateParentGeneralNodeStatus();
			
			return device_node_status;
		} else {
			removeProblem(1, 12);
		}
		
		// Smart office must be switched on in the configuration, read as the text "1". Any other
		// value raises problem 13 and stops the update here.
		status =  XmlHandler.getXmlHandlerInstance().getValue_stax (device, "smartoffice_config", XmlHandler.xpath_config_smartoffice_enable_smart_office).equals("1");
		if (!status) {			
			addProblem(1, 13);
			device_node_status_temp = false;
			device_node_status = false;
			generalNodeStatus_temp = GeneralNodeStatus.ALARM;
			generalNodeStatus = GeneralNodeStatus.ALARM;
			updateParentGeneralNodeStatus();
			
			return device_node_status;
		} else {
			removeProblem(1, 13);
		}
		
		
		// Parses the whole smartoffice_status frame once into a map of section name, then column
		// name, then row index to text. Each section goes to its own update method. A section
		// absent from the frame arrives as null, which those methods treat as having no entries.
		HashMap<String, HashMap<String, HashMap<Integer, String>>> status_xml = XmlHandler.getXmlHandlerInstance().getIndexStructuresMap_stax(device, "smartoffice_status");

		// All five section updates run even when an earlier one reports a change, because each
		// refreshes its own fields. Their change flags are combined only afterwards.
		boolean devicesStatusChanged = updateDevicesStatus(status_xml.get("device_information"));
		boolean actorsStatusChanged = updateActorsStatus(status_xml.get("actor_list"));
		boolean sensorsStatusChanged = updateSensorsStatus(status_xml.get("sensor_list"));
        boolean actorGroupsStatusChanged = updateActorGroupsStatus(status_xml.get("actor_group_status"));
        boolean sensorGroupsStatusChanged = updateSensorGroupsStatus(status_xml.get("sensor_group_status"));
        
        // Must come after the five section updates, since it reads the status codes they have just
        // stored.
        boolean generalNodeStatusChanged = updateGeneralNodeStatus();
        boolean poeTotalPowerConsumedChanged = updatePoeTotalPowerConsumed();
        
        // generalNodeStatus is saved before updateDataPoints and put back afterwards. Anything
        // that changes it during the data point pass therefore does not replace the status decided
        // above.
        generalNodeStatus_temp = generalNodeStatus;
        
		updateDataPoints();
		
		generalNodeStatus = generalNodeStatus_temp;
		
		// The parent is refreshed only when a section, the general status or the PoE reading
		// changed. updateParentGeneralNodeStatus below runs on every call regardless.
		if (devicesStatusChanged || actorsStatusChanged || sensorsStatusChanged || 
			actorGroupsStatusChanged || sensorGroupsStatusChanged || generalNodeStatusChanged || poeTotalPowerConsumedChanged) {
			updateParentStatus();
		}
		
		// A WARNING or ALARM result makes the call return false even though every gate passed.
		if (generalNodeStatus == GeneralNodeStatus.WARNING ||
		    generalNodeStatus == GeneralNodeStatus.ALARM) {
		    
		    device_node_status_temp = false;
		}
		updateParentGeneralNodeStatus();
		
		device_node_status = device_node_status_temp;
			
		return device_node_status;
	}	
	
	/**
	 * Folds the device_information rows into anyDevices and devicesStatus. A row counts only if it
	 * has a device_type other than "0" and an operational_state found in the helper's state list.
	 * Among the rows that count, the state with the highest position in that list becomes the
	 * status code. For example, with a list of "0","3","1" and rows reporting "3" and "1", the
	 * positions are 1 and 2, so devicesStatus becomes 1. Returns whether either field changed.
	 */
	private boolean updateDevicesStatus(HashMap<String, HashMap<Integer, String>> device_information) {
        boolean newAnyDevices = false;
        int newDevicesStatus = -255;
		
		// All three columns must be present. Otherwise both results stay at false and -255, and
		// these defaults still overwrite the previous fields below.
		if (device_information != null && device_information.containsKey("name") && device_information.containsKey("device_type") && device_information.containsKey("operational_state")) {
		
			// The helper's state list serves two purposes: membership decides whether a state
			// counts at all, and position decides which state wins.
			ArrayList<String> states =  SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStates();
			HashMap<Integer, String> name = device_information.get("name");
			HashMap<Integer, String> device_type = device_information.get("device_type");
			HashMap<Integer, String> operational_state = device_information.get("operational_state");

			if (states != null && name != null && device_type != null && operational_state != null) {
				newAnyDevices = !name.isEmpty();
				
				if (newAnyDevices) {
					Iterator<Integer> indexes =  name.keySet().iterator();
					int index;
					int tmpDevicesStatusIdx = -1;
					
					while (indexes.hasNext()) {
						index = indexes.next();
						// Rows with no device_type, or with a type of "0", are ignored both for
						// the status and for problem handling.
						if (device_type.containsKey(index) && !device_type.get(index).equals("0")) {
							
							if (operational_state.containsKey(index)) {
								String state = operational_state.get(index);
								// A state missing from the helper's list neither affects the
								// status nor adds or clears a problem for that row.
								if (states.contains(state)) {
									tmpDevicesStatusIdx = Math.max(tmpDevicesStatusIdx, states.indexOf(state));
									// device_type is known to be present inside this branch, so
									// the type string is always looked up. Resource code 2 marks
									// device rows.
									handleResourceOperationalStateProblem(2, 14,
											                              name.get(index), state, 
										                                  device_type.containsKey(index) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceTypeString(device_type.get(index)) : null);
								}
							}
						}
					}

					// If there were rows but none qualified, the status stays -255 while
					// anyDevices is still true.
					if (tmpDevicesStatusIdx >= 0) {
						// The winning list entry is parsed back into an int code, so the helper's
						// lists have to hold integer strings or this line throws.
						newDevicesStatus = Integer.parseInt(states.get(tmpDevicesStatusIdx));
					}
				} else {
					newDevicesStatus = -255;
				}
			}
		}

		// The old and new values are compared before the fields are overwritten, so the caller
		// learns whether the tree needs refreshing.
		boolean changed = anyDevices != newAnyDevices || devicesStatus != newDevicesStatus;
		anyDevices = newAnyDevices;
		devicesStatus = newDevicesStatus;
		
		return changed;
	}
	
	/**
	 * Derives anyActors and actorsStatus from actor_list by the same highest-position rule as
	 * devices, using the helper's actor state list. Rows whose attribute is LED_PANEL also set the
	 * node's maxDimLevel and lightStatus. The device, actor_state, attribute and value columns
	 * must all exist in the section. The returned flag also covers changes to the light and dim
	 * values.
	 */
	private boolean updateActorsStatus(HashMap<String, HashMap<Integer, String>> actor_list) {
        boolean newAnyActors = false;
        int newActorsStatus = -255;
	    
	    boolean actorsValuesChanged = false;

		if (actor_list != null && actor_list.containsKey("device") && actor_list.containsKey("actor_state") && actor_list.containsKey("attribute") && actor_list.containsKey("value")) {
			ArrayList<String> states = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStates();
			HashMap<Integer, String> device = actor_list.get("device");
			HashMap<Integer, String> actor_state = actor_list.get("actor_state");
			HashMap<Integer, String> attribute = actor_list.get("attribute");
			HashMap<Integer, String> value = actor_list.get("value");

			if (states != null && device != null && actor_state != null) {
			    newAnyActors = !device.isEmpty();
				
				if (newAnyActors) {
					Iterator<Integer> indexes =  device.keySet().iterator();
					int index;
					int tmpActorsStatusIdx = -1;
					// The start values mean nothing has been seen yet: -255 for the dim level and
					// UNKNOWN for the light.
					int tmpMaxDimLevel = -255;
					LightStatus tmpLightStatus = LightStatus.UNKNOWN;
					LightStatus led_panel_status;
					
					while (indexes.hasNext()) {
						index = indexes.next();
						// A device name made only of spaces counts as empty, and the row is
						// skipped entirely.
						if (device.get(index) != null && !device.get(index).replaceAll(" ", "").equals("")) {
							
							if (actor_state.containsKey(index)) {
								String state = actor_state.get(index);
								if (states.contains(state)) {
									tmpActorsStatusIdx = Math.max(tmpActorsStatusIdx, states.indexOf(state));
									// Resource code 3 marks actor rows. The attribute is passed
									// only when this row has one.
									handleResourceOperationalStateProblem(3, 14,
											                              device.get(index), state, 
							                                              attribute != null && attribute.containsKey(index) ? attribute.get(index) : null);
								}

								if (attribute != null && attribute.containsKey(index)) {
								    // Only states "1", "2", "4" and "8" contribute a dim level,
								    // and state "6" marks the panel LIGHT_ERROR. Any other state
								    // leaves the light values untouched.
								    if (state.equals("1") || state.equals("2") | state.equals("4") || state.equals("8")) {
								        if (attribute.get(index).equals("LED_PANEL")) {
										    
										    try {
										        // The value has all whitespace removed, is parsed as
										        // a double and is truncated to an int, so " 42.7 "
										        // gives 42. A missing value gives -255, which then
										        // counts as off. A value that fails to parse throws,
										        // and the empty catch drops that row from the light
										        // figures only.
										        int current_value = value != null && value.containsKey(index) ? (int) Double.parseDouble(value.get(index).replaceAll("\\s","")) : -255;

                                                // -255 means no level has been seen yet, so the
                                                // first panel's level is taken as it is and later
                                                // ones by maximum. For example, levels 30 and 70
                                                // give 70.
                                                tmpMaxDimLevel = tmpMaxDimLevel == -255 ? current_value : Math.max(tmpMaxDimLevel, current_value);
                                                
												led_panel_status = (current_value > 0) ? LightStatus.LIGHT_ON : LightStatus.LIGHT_OFF;

												// Enum compareTo orders constants by their
												// declaration position, so of the two statuses, the
												// one declared later in LightStatus is kept.
												tmpLightStatus = led_panel_status.compareTo(tmpLightStatus) > 0 ? led_panel_status : tmpLightStatus;
												
											} catch (Exception e) {}
								        }
								    } else if (state.equals("6")) {
								        if (attribute.get(index).equals("LED_PANEL")) {
										    
										    try {
												led_panel_status = LightStatus.LIGHT_ERROR;
												
												tmpLightStatus = led_panel_status.compareTo(tmpLightStatus) > 0 ? led_panel_status : tmpLightStatus;
												
											} catch (Exception e) {}
								        }
								    }
								}
							}
						}
					}
					
					if (tmpActorsStatusIdx >= 0) {
						newActorsStatus = Integer.parseInt(states.get(tmpActorsStatusIdx));
					}
					
					// The light and dim values are recomputed only when at least one actor row
					// exists. With no actors they keep their last values.
					actorsValuesChanged |= this.lightStatus != tmpLightStatus;
					actorsValuesChanged |= this.maxDimLevel != tmpMaxDimLevel;
					
					this.maxDimLevel = tmpMaxDimLevel;
					this.lightStatus = tmpLightStatus;
					
				} else {
					newActorsStatus = -255;
				}
			}
		}

		boolean changed = anyActors != newAnyActors || actorsStatus != newActorsStatus || actorsValuesChanged;
		anyActors = newAnyActors;
		actorsStatus = newActorsStatus;
		
		return changed;
	}
	
	/**
	 * Derives anySensors and sensorsStatus like the other sections, using the helper's sensor
	 * state list. From rows in states "1" to "4" it also computes the minimum, maximum and mean
	 * temperature and humidity, the motion flag and the latest motion timestamp. Rows with an
	 * empty device name or no sensor_state are left out of everything, the status included. Each
	 * aggregate uses -255 for no reading, and the returned flag covers any change to an aggregate.
	 */
	private boolean updateSensorsStatus(HashMap<String, HashMap<Integer, String>> sensor_list) {
	    boolean newAnySensors = false;
        int newSensorsStatus = -255;
		

		
		boolean sensorsValuesChanged = false;
		
		if (sensor_list != null && sensor_list.containsKey("device") && sensor_list.containsKey("sensor_state") && sensor_list.containsKey("attribute") && sensor_list.containsKey("value")) {
			ArrayList<String> states = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStates();
			HashMap<Integer, String> device = sensor_list.get("device");
			HashMap<Integer, String> sensor_state = sensor_list.get("sensor_state");
			HashMap<Integer, String> attribute = sensor_list.get("attribute");
			HashMap<Integer, String> value = sensor_list.get("value");
			// last_update and creator are optional columns. A missing column gives null, which
			// only turns off motion timestamps or the creator filter.
			HashMap<Integer, String> last_update = sensor_list.get("last_update");
			HashMap<Integer, String> creator = sensor_list.containsKey("creator") ? sensor_list.get("creator") : null;

			if (states != null && device != null && sensor_state != null) {
				newAnySensors = !device.isEmpty();
				
				if (newAnySensors) {
					Iterator<Integer> indexes =  device.keySet().iterator();
					int index;
					boolean isValidSensor = true;
					int tmpSensorsStatusIdx = -1;
					double tmpMinTemperature = -255.0;
					double tmpMaxTemperature = -255.0;
					int sumTemperatureCnt = 0;
					double tmpAvgTemperature = 0;
					double tmpMinHumidity = -255.0;
					double tmpMaxHumidity = -255.0;
					int sumHumidityCnt = 0;
					double tmpAvgHumidity = 0;
					boolean tmpMotionDetected = false;
					long tmpLastMotionDetectTimestamp = -255L;
					
					while (indexes.hasNext()) {
                        index = indexes.next();
                        // Reset for every row, so one skipped row does not cause the next row to
                        // be skipped.
                        isValidSensor = true;
						if (device.get(index) != null && !device.get(index).replaceAll(" ", "").equals("") && sensor_state.containsKey(index)) {
						    // sensors from creators 30 and 105 are skipped
						    if (creator != null && (creator.get(index).equals("30") || creator.get(index).equals("105"))) {
						        isValidSensor = false;
						    }
						    if (isValidSensor) {
    							String state = sensor_state.get(index);
    							if (states.contains(state)) {
    								tmpSensorsStatusIdx = Math.max(tmpSensorsStatusIdx, states.indexOf(state));
    								// Resource code 4 marks sensor rows. The attribute is passed
    								// even when this row has none, and then it is null.
    								handleResourceOperationalStateProblem(4, 14,
    																      device.get(index), state, 
    																     attribute != null ? attribute.get(index) : null);
    							}
    							if (attribute != null && attribute.containsKey(index) && 
    							      (state.equals("1") || state.equals("2") || state.equals("3") || state.equals("4"))) {
    								if (attribute.get(index).equals("TEMPERATURE")) {
		                                try {
		                                    // The regex takes the first number in the text, so
		                                    // "21.5 C" yields 21.5 and "1e2" yields 100.0. Text
		                                    // with no number in it adds no reading.
		                                    String regex = "[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?";
            								// A missing value is matched as the text "-255". It
            								// yields -255.0, which enters the count and the sum
            								// like any other reading.
            								Matcher  matcher = Pattern.compile(regex).matcher(value != null && value.containsKey(index) ? value.get(index) : "-255");
                                            if (matcher.find()) {
            								    String double_str = matcher.group();
        										double double_val = Double.parseDouble(double_str);
        										// Worked example: readings 20.0, 24.0 and 22.0 give
        										// a minimum of 20.0 and a maximum of 24.0, and a sum
        										// of 66.0 over a count of three gives an average of
        										// 22.0.
        										tmpMinTemperature = tmpMinTemperature == -255.0 ? 
        														double_val : Math.min(tmpMinTemperature, double_val);
        										tmpMaxTemperature = tmpMaxTemperature == -255.0 ? 
        														double_val : Math.max(tmpMaxTemperature, double_val);
        										tmpAvgTemperature += double_val;
        										sumTemperatureCnt++;
                                            }
                                        } catch (Exception e) {
                                            NmpLogManager.getLogManager().debugLog(e);
                                        }
    								} else if (attribute.get(index).equals("HUMIDITY")) {
										try {
										    String regex = "[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?";
            								Matcher  matcher = Pattern.compile(regex).matcher(value != null && value.containsKey(index) ? value.get(index) : "-255");
                                            if (matcher.find()) {
            								    String double_str = matcher.group();
    										double double_val = Double.parseDouble(double_str);
    										tmpMinHumidity = tmpMinHumidity == -255.0
    														 ? double_val : Math.min(tmpMinHumidity, double_val);
    										tmpMaxHumidity = tmpMaxHumidity == -255.0
    														 ? double_val : Math.max(tmpMaxHumidity, double_val);
    										tmpAvgHumidity += double_val;
    										sumHumidityCnt++;
                                            }
										} catch (Exception e) {
										    NmpLogManager.getLogManager().debugLog(e);
										}
									} else if (attribute.get(index).equals("MOTION")) {
										// Motion rows count only when they have a last_update. The
										// flag is true if any motion sensor reports "1". The
										// timestamp is the largest last_update among all motion
										// sensors, whether or not they detect motion. A
										// non-numeric last_update throws only after the flag has
										// been OR-ed in, so the flag still counts.
										if (last_update != null && last_update.containsKey(index)) {
											try {
											    boolean motion_detected = value != null && value.containsKey(index) ? value.get(index).equals("1") : false;
											    
												tmpMotionDetected |= motion_detected;
												
												long long_val = Long.parseLong(last_update.get(index));
												tmpLastMotionDetectTimestamp = tmpLastMotionDetectTimestamp == -255L ? 
																long_val : Math.max(tmpLastMotionDetectTimestamp, long_val);
												
											} catch (Exception e) {
											    NmpLogManager.getLogManager().debugLog(e);
											}
										}
									}
    							}
						    }
						}
					}
					
					if (tmpSensorsStatusIdx >= 0) {
						newSensorsStatus = Integer.parseInt(states.get(tmpSensorsStatusIdx));
					}
					// Each average is its sum divided by the number of parsed readings. A count of
					// zero gives -255.0 instead of a division by zero.
					double tmpAvgTemperatureVal = sumTemperatureCnt != 0 ? tmpAvgTemperature / sumTemperatureCnt : -255.0;
					double tmpAvgHumidityVal = sumHumidityCnt != 0 ? tmpAvgHumidity / sumHumidityCnt : -255.0;
					
					// Each aggregate is compared with its stored value before being replaced. As
					// with actors, these fields keep their old values when there are no sensor
					// rows.
					sensorsValuesChanged |= this.minTemperature != tmpMinTemperature;
					sensorsValuesChanged |= this.maxTemperature != tmpMaxTemperature;
					sensorsValuesChanged |= this.avgTemperature != tmpAvgTemperatureVal;
					sensorsValuesChanged |= this.minHumidity != tmpMinHumidity;
					sensorsValuesChanged |= this.maxHumidity != tmpMaxHumidity;
					sensorsValuesChanged |= this.avgHumidity != tmpAvgHumidityVal;
					sensorsValuesChanged |= this.motionDetected ^ tmpMotionDetected;
					sensorsValuesChanged |= this.lastMotionDetectTimestamp != tmpLastMotionDetectTimestamp;
					
					this.minTemperature = tmpMinTemperature;
					this.maxTemperature = tmpMaxTemperature;
					this.avgTemperature = tmpAvgTemperatureVal;
					this.minHumidity = tmpMinHumidity;
					this.maxHumidity = tmpMaxHumidity;
					this.avgHumidity = tmpAvgHumidityVal;
					this.motionDetected = tmpMotionDetected;
					this.lastMotionDetectTimestamp = tmpLastMotionDetectTimestamp;
					
				} else {
					newSensorsStatus = -255;
				}
			}
		}

		boolean changed = anySensors != newAnySensors || sensorsStatus != newSensorsStatus || sensorsValuesChanged;
		anySensors = newAnySensors;
		sensorsStatus = newSensorsStatus;
		
		return changed;
	}
	
	/**
	 * Follows the same scheme as devices, driven by group_name and group_state, with the helper's
	 * group state list and resource code 5. The attribute column is optional and is only passed on
	 * to problem handling. There are no value aggregates here.
	 */
	private boolean updateActorGroupsStatus(HashMap<String, HashMap<Integer, String>> actor_group_status) {
	    boolean newAnyActorGroups = false;
        int newActorGroupsStatus = -255;
        if (actor_group_status != null && actor_group_status.containsKey("group_name") && actor_group_status.containsKey("group_state")) {
			ArrayList<String> states = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStates();
			HashMap<Integer, String> group_name = actor_group_status.get("group_name");
			HashMap<Integer, String> attribute = actor_group_status.get("attribute");
			HashMap<Integer, String> group_state = actor_group_status.get("group_state");

			if (states != null && group_name != null && group_state != null) {
				newAnyActorGroups = !group_name.isEmpty();
				
				if (newAnyActorGroups) {
					Iterator<Integer> indexes =  group_name.keySet().iterator();
					int index;
					int tmpActorGroupsStatusIdx = -1;
					while (indexes.hasNext()) {
						index = indexes.next();
						if (group_name.get(index) != null && !group_name.get(index).replaceAll(" ", "").equals("")) {
							
							if (group_state.containsKey(index)) {
								String state = group_state.get(index);
								if (states.contains(state)) {
									tmpActorGroupsStatusIdx = Math.max(tmpActorGroupsStatusIdx, states.indexOf(state));
									handleResourceOperationalStateProblem(5, 14,
											                              group_name.get(index), state, 
								                                          attribute != null ? attribute.get(index) : null);
								}
							}
						}
					}
					
					if (tmpActorGroupsStatusIdx >= 0) {
						newActorGroupsStatus = Integer.parseInt(states.get(tmpActorGroupsStatusIdx));
					}
				} else {
					newActorGroupsStatus = -255;
				}
			}
		}

		boolean changed = anyActorGroups != newAnyActorGroups || actorGroupsStatus != newActorGroupsStatus;
		anyActorGroups = newAnyActorGroups;
		actorGroupsStatus = newActorGroupsStatus;
		
		return changed;
	}
	
	/**
	 * Mirrors updateActorGroupsStatus for sensor groups. It uses the same group state list but
	 * resource code 6, which keeps its problems apart from actor group problems.
	 */
	private boolean updateSensorGroupsStatus(HashMap<String, HashMap<Integer, String>> sensor_group_status) {
	    boolean newAnySensorGroups = false;
        int newSensorGroupsStatus = -255;
		if (sensor_group_status != null && sensor_group_status.containsKey("group_name") && sensor_group_status.containsKey("group_state")) {
		
			ArrayList<String> states = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStates();
			HashMap<Integer, String> group_name = sensor_group_status.get("group_name");
			HashMap<Integer, String> attribute = sensor_group_status.get("attribute");
			HashMap<Integer, String> group_state = sensor_group_status.get("group_state");
			
			if (states != null && group_name != null && group_state != null) {
				newAnySensorGroups = !group_name.isEmpty();
				
				if (newAnySensorGroups) {
					Iterator<Integer> indexes =  group_name.keySet().iterator();
					int index;
					int tmpSensorGroupsStatusIdx = -1;
					while (indexes.hasNext()) {
						index = indexes.next();
						if (group_name.get(index) != null && !group_name.get(index).replaceAll(" ", "").equals("")) {
							
							if (group_state.containsKey(index)) {
								String state = group_state.get(index);
								if (states.contains(state)) {
									tmpSensorGroupsStatusIdx = Math.max(tmpSensorGroupsStatusIdx, states.indexOf(state));
									handleResourceOperationalStateProblem(6, 14,
											                              group_name.get(index), state, 
											                              attribute != null ? attribute.get(index) : null);
								}
							}
						}
					}
					
					if (tmpSensorGroupsStatusIdx >= 0) {
						newSensorGroupsStatus = Integer.parseInt(states.get(tmpSensorGroupsStatusIdx));
					}
				} else {
					newSensorGroupsStatus = -255;
				}
			}
		}

		boolean changed = anySensorGroups != newAnySensorGroups || sensorGroupsStatus != newSensorGroupsStatus;
		anySensorGroups = newAnySensorGroups;
		sensorGroupsStatus = newSensorGroupsStatus;
		
		return changed;
	}

	/**
	 * Maps the five stored codes to one status by priority. Any ALARM code beats any WARNING code,
	 * and the node is OK only when neither matches. For example, devicesStatus 3 with actorsStatus
	 * 5 gives ALARM, devicesStatus 3 alone gives WARNING, and all codes at -255 give OK. Group
	 * codes can only cause WARNING, and UNKNOWN is never the result. Returns whether the status
	 * changed.
	 */
	private boolean updateGeneralNodeStatus() {
		GeneralNodeStatus newStatus = GeneralNodeStatus.UNKNOWN;
		
		// ALARM
		if ( (devicesStatus == 1 || devicesStatus == 4 || devicesStatus == 9) ||
			 (actorsStatus == 5 || actorsStatus == 6) ||
			 (sensorsStatus == 5 || sensorsStatus == 6) ) {
			newStatus = GeneralNodeStatus.ALARM;
		}
		
		// WARNING
		else if ( (devicesStatus == 3 || devicesStatus == 5 || devicesStatus == 8 || 
					devicesStatus == 0 || devicesStatus == 6) ||
				  (actorsStatus == 0) || 
				  (sensorsStatus == 0 || sensorsStatus == 2 ||
				   sensorsStatus == 3 || sensorsStatus == 4) ||
				  (actorGroupsStatus == 0 || sensorGroupsStatus == 0 ||
				   actorGroupsStatus == 3 || sensorGroupsStatus == 3)  ) {
			newStatus = GeneralNodeStatus.WARNING;
		}
		
		// OK
		else {
			newStatus = GeneralNodeStatus.OK;
		}
		
		boolean changed = generalNodeStatus != newStatus;
		generalNodeStatus = newStatus;
		
		return changed;
	}
	
	/**
	 * Reads the total PoE power from the poe_status frame and stores it as the current, minimum
	 * and maximum value alike. Any exception, such as a value that is not an integer, sets all
	 * three to -255. Only the current value is compared with its previous value, so 12 followed by
	 * 12 is no change, while 12 followed by -255 is a change.
	 */
	private boolean updatePoeTotalPowerConsumed() {
        int tmpPoeTotalPowerConsumed = poeTotalPowerConsumed;
        String poeTotalPowerConsumedString;
        try {
	        poeTotalPowerConsumedString = XmlHandler.getXmlHandlerInstance().getValue_stax (getDeviceObject(), "poe_status",  XmlHandler.xpath_status_poe_total_power_consumed);
	        
        	poeTotalPowerConsumed = Integer.parseInt(poeTotalPowerConsumedString);
        	poeTotalPowerConsumedMin = poeTotalPowerConsumed;
        	poeTotalPowerConsumedMax = poeTotalPowerConsumed;
        } catch (Exception e) {
        	poeTotalPowerConsumed = -255;
        	poeTotalPowerConsumedMin = -255;
        	poeTotalPowerConsumedMax = -255;
        }
        
        boolean changed = tmpPoeTotalPowerConsumed != poeTotalPowerConsumed;
        return changed;
    }
	
	/**
	 * Updates lightStatus from a single LED panel value sent for data point dpName, outside the
	 * full status pass. LIGHT_ERROR is kept until updateActorsStatus recomputes the status. Any
	 * non-zero value, negatives included, turns the light on straight away. Zero turns it off only
	 * when no other actor group data point with attribute LED_PANEL has a numeric value above 0.
	 * The parent is refreshed only when the status actually changes.
	 */
	public void updateLightStatus (String dpName, double led_panel_value) {
	    if (lightStatus == LightStatus.LIGHT_ERROR) return;
	    
	    LightStatus newLightStatus = led_panel_value == 0 ? LightStatus.LIGHT_OFF : LightStatus.LIGHT_ON;
	    
	    if (newLightStatus == LightStatus.LIGHT_ON) {
	        if (lightStatus == LightStatus.LIGHT_ON) {
	            return;
	        } else if (lightStatus == LightStatus.UNKNOWN || lightStatus == LightStatus.LIGHT_OFF) {
	            lightStatus = LightStatus.LIGHT_ON;
                updateParentStatus();
	        }
	    } else if (newLightStatus == LightStatus.LIGHT_OFF) {
	        if (lightStatus == LightStatus.LIGHT_OFF) {
	            return; 
	        } else if (lightStatus == LightStatus.UNKNOWN || lightStatus == LightStatus.LIGHT_ON) {
	            
	            // Verify if ANY other LED_panel Actor Group from this Smart Director is ON 
	            boolean isAnyOtherLightOn = false;
		        
		        List<DataPoint> dps = getDataPoints();
                if (dps != null) {
                    for (DataPoint dp : dps) {
                        // The data point named dpName is left out, so only the other groups decide
                        // whether the light stays on.
                        if (!dp.getName().equals(dpName)) {
                            if (dp instanceof DataPointSmartDirectorActorGroup) {
                                if (dp.getAttribute() == DataPoint.Attribute.LED_PANEL) {
                                    if (dp.getNumericValue() > 0) {
                                        isAnyOtherLightOn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
		        
		        if (!isAnyOtherLightOn) {
		            lightStatus = LightStatus.LIGHT_OFF;
		            updateParentStatus();
		        }
	        }
	    }
	    
	    return;
	}
	
	/**
	 * Turns one row's state into a problem entry. The severity comes from the helper lookup chosen
	 * by resource code: 2 for devices, 3 for actors, 4 for sensors, 5 and 6 for groups. A severity
	 * of 1 or 2 adds a problem that carries the name, state and attribute. Any other severity,
	 * including -1 for an unlisted resource code, removes the problem. The removal takes resource,
	 * type, name and attribute but not the state.
	 */
	private void handleResourceOperationalStateProblem (int problemResource, int problemType, String resourceName, String resourceState, String resourceAttribute) {

	    int state_severity = -1;

	    if (problemResource == 2) {
	        state_severity = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateSeverity(resourceState);
	    } else if (problemResource == 3) {
	        state_severity = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorOperationalStateSeverity(resourceState);
	    } else if (problemResource == 4) {
	        state_severity = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorOperationalStateSeverity(resourceState);
	    } else if (problemResource == 5 || problemResource == 6) {
	        state_severity = SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupOperationalStateSeverity(resourceState);
	    }

	    if (state_severity == 1 || state_severity == 2) {
	        
	        SmartOfficeProblem problem = new SmartOfficeProblem(this, problemResource, problemType, resourceName, resourceState, resourceAttribute);
	        addProblem(problem);
	        
	    } else {
	        removeProblem(this, problemResource, problemType, resourceName, resourceAttribute);
	    }
	}
	
	/**
	 * Both REST accessors pass the question to the parent node, so this node shares its parent's
	 * REST path and URL.
	 */
	@Override
    protected String getRestApiNodeUrlPath() {
        
        return getParent().getRestApiNodeUrlPath();
    }
	
	@Override
    public String getRestApiNodeUrl() {
        
        return getParent().getRestApiNodeUrl();
    }
	
	@Transient
	protected transient boolean updating_datapoints = false;
	
	/**
	 * Reconciles the node's data points with the device frames in one pass. It covers sensors,
	 * sensor groups, actors and actor groups from smartoffice_status, then, when a
	 * smartdirector_config frame exists, climate configurations, scenes and three single status
	 * points. Each entry is matched against the existing points. New points are created only in
	 * server mode; they are gathered in newDataPoints, persisted together and then checked against
	 * event rules. Finally, any existing point that the frames no longer report is marked ORPHAN.
	 * Nothing happens while the model is being refreshed or when there is no smartoffice_status
	 * frame.
	 */
	@Override
	protected void updateDataPoints() {
	    if (SmartOfficeModelController.getSmartOfficeModelController().isModelIsBeeingRefreshed()) return;
	    
	    if (getDeviceObject().checkDeviceXmlDataFrame("smartoffice_status")) {
	    
		    updating_datapoints = true;
			// The sensor, group and actor maps read in this method are kept until the orphan pass,
			// which searches them again.
			HashMap<String, HashMap<Integer, String>> sensor_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartoffice_status",  XmlHandler.xpath_status_smartoffice_sensor_list);
			Iterator<Integer> indexes;
			int idx;
			DataPointSmartDirectorSensor tmpDp;
			DataPoint dp;
			
			ArrayList<DataPoint> newDataPoints = new ArrayList<DataPoint>();
			
			indexes = sensor_list.get("device").keySet().iterator();
			while (indexes.hasNext()) {
			    idx = indexes.next();
			    
			    // Rows with an empty device name, or whose attribute is OTHER, get no data point.
			    // The probe built next carries only identifying fields; its values are filled in
			    // only if it becomes the new point.
			    if (!sensor_list.get("device").get(idx).equals("") && !DataPoint.Attribute.fromString(sensor_list.get("attribute").get(idx)).equals(DataPoint.Attribute.OTHER)) {
    			    tmpDp = new DataPointSmartDirectorSensor();
    			    
    			    tmpDp.setAttribute(sensor_list.get("attribute").get(idx));
    			    tmpDp.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_list.get("attribute").get(idx)));
    			    tmpDp.setDevice(sensor_list.get("device").get(idx));
    			    tmpDp.setInstance(sensor_list.get("instance").get(idx));
    			    
    			    // The point is looked up first under the class its attribute maps to now, then
    			    // under Other. A point stored earlier as Other is therefore still found rather
    			    // than created a second time.
    			    dp = containsDataPoint(tmpDp);
    			    
    			    if (dp == null) {
    			    	
     			        // Try if datapoint existed before with class Other
    			        tmpDp.forceDataPointClassName(DataPointClass.DataPointClassName.Other);
    			        dp = containsDataPoint(tmpDp);
    			    }
    			    
    			    // A new point is created only in server mode, only when neither lookup found
    			    // one, and only when this pass has not already created an equal one, so two
    			    // rows with the same identity give a single point. The class is forced back to
    			    // the mapped one because the fallback lookup left it at Other.
    			    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDp)) {   // Server
        			    tmpDp.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_list.get("attribute").get(idx)));
        			    
    			        tmpDp.setValue(sensor_list.get("value").get(idx));
    			        tmpDp.setLast_update_timestamp(sensor_list.get("last_update").get(idx));
    			        tmpDp.setAssociated_groups(sensor_list.get("associated_groups").get(idx));
    			        tmpDp.setState(sensor_list.get("sensor_state").get(idx));

    			        addDataPoint(tmpDp);
    			        newDataPoints.add(tmpDp);
    			        
    			        dp = tmpDp;
    			    } else {
    			        // An existing point has its values refreshed in any mode. A point stored
    			        // as Other whose attribute now maps to a real class is upgraded and saved
    			        // only in server mode.
    			        if (dp instanceof DataPointSmartDirectorSensor) {
        			        ((DataPointSmartDirectorSensor) dp).setValue(sensor_list.get("value").get(idx));
        			        ((DataPointSmartDirectorSensor) dp).setLast_update_timestamp(sensor_list.get("last_update").get(idx));
        			        ((DataPointSmartDirectorSensor) dp).setAssociated_groups(sensor_list.get("associated_groups").get(idx));
        			        ((DataPointSmartDirectorSensor) dp).setState(sensor_list.get("sensor_state").get(idx));

        			        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && 
        			            ((DataPointSmartDirectorSensor) dp).getDataPointClassName().equals(DataPointClass.DataPointClassName.Other) &&
        			            !SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_list.get("attribute").get(idx)).equals(DataPointClass.DataPointClassName.Other)) {
        			            
        			            ((DataPointSmartDirectorSensor) dp).forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_list.get("attribute").get(idx)));
        			            
        			            SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint (dp);
        			        }
    			        }
    			    }
    			    
    			    // Every matched or created sensor point is configured from the JSON data point
    			    // configuration on each pass, after its values are set.
    			    SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().configureDataPoint(dp);
			    }
			}
			
			// Sensor groups are identified by group name, used as both name and identifier,
			// together with the attribute.
			HashMap<String, HashMap<Integer, String>> sensor_group_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartoffice_status",  XmlHandler.xpath_status_smartoffice_sensor_group_status);
			DataPointSmartDirectorSensorGroup tmpDpGroup;
			indexes = sensor_group_list.get("group_name").keySet().iterator();
			while (indexes.hasNext()) {
			    idx = indexes.next();
			    
			    if (!sensor_group_list.get("group_name").get(idx).equals("") && !DataPoint.Attribute.fromString(sensor_group_list.get("attribute").get(idx)).equals(DataPoint.Attribute.OTHER)) {
    			    tmpDpGroup = new DataPointSmartDirectorSensorGroup();
    			    tmpDpGroup.setAttribute(sensor_group_list.get("attribute").get(idx));
    			    tmpDpGroup.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_group_list.get("attribute").get(idx)));
    			    tmpDpGroup.setName(sensor_group_list.get("group_name").get(idx));
    			    tmpDpGroup.setIdentifier(sensor_group_list.get("group_name").get(idx));
    			    
    			    dp = containsDataPoint(tmpDpGroup);
    			    if (dp == null) {
     			        // Try if datapoint existed before with class Other
    			        tmpDpGroup.forceDataPointClassName(DataPointClass.DataPointClassName.Other);
    			        dp = containsDataPoint(tmpDpGroup);
    			    }
    			    
    			    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpGroup)) {
    			        // Unlike sensors and actors, groups are configured before their values are
    			        // filled in. The main value is read from the column named by
    			        // getMainValueKey rather than from a fixed value column.
    			        SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().configureDataPoint(tmpDpGroup);
    			        tmpDpGroup.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_group_list.get("attribute").get(idx)));
    			        
    			        tmpDpGroup.setValue(sensor_group_list.get(tmpDpGroup.getMainValueKey()).get(idx));
    			        tmpDpGroup.setAverage_value_str(sensor_group_list.get("average_value").get(idx));
    			        tmpDpGroup.setMinimum_value(sensor_group_list.get("minimum_value").get(idx));
    			        tmpDpGroup.setMaximum_value(sensor_group_list.get("maximum_value").get(idx));
    			        tmpDpGroup.setTotal_value(sensor_group_list.get("total_value").get(idx));
    			        tmpDpGroup.setLast_update_timestamp(sensor_group_list.get("last_update").get(idx));
    			        tmpDpGroup.setNum_assigned_sensors(sensor_group_list.get("num_assigned_sensors").get(idx));
    			        tmpDpGroup.setNum_failed_sensors(sensor_group_list.get("num_failed_sensors").get(idx));
    			        tmpDpGroup.setState(sensor_group_list.get("group_state").get(idx));
    
    			        addDataPoint(tmpDpGroup);
    			        newDataPoints.add(tmpDpGroup);
    			        
    			        dp = tmpDpGroup;
    			    } else if (dp instanceof DataPointSmartDirectorSensorGroup) {
    			    	
							SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().configureDataPoint(dp);
							
							((DataPointSmartDirectorSensorGroup) dp).setValue(sensor_group_list.get(((DataPointSmartDirectorSensorGroup) dp).getMainValueKey()).get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setAverage_value_str(sensor_group_list.get("average_value").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setMinimum_value(sensor_group_list.get("minimum_value").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setMaximum_value(sensor_group_list.get("maximum_value").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setTotal_value(sensor_group_list.get("total_value").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setLast_update_timestamp(sensor_group_list.get("last_update").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setNum_assigned_sensors(sensor_group_list.get("num_assigned_sensors").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setNum_failed_sensors(sensor_group_list.get("num_failed_sensors").get(idx));
							((DataPointSmartDirectorSensorGroup) dp).setState(sensor_group_list.get("group_state").get(idx));
							
							// An existing group is saved only in server mode, and only when
							// something identifying changed: either a missing identifier was
							// filled from the group name, or its class moved from Other to a
							// mapped class. In client mode those changes stay in memory only.
							boolean saveDp = false;
							
							if (((DataPointSmartDirectorSensorGroup) dp).getIdentifier() == null) {
								((DataPointSmartDirectorSensorGroup) dp).setIdentifier(sensor_group_list.get("group_name").get(idx));
								saveDp = true;
							}
							
							if (((DataPointSmartDirectorSensorGroup) dp).getDataPointClassName().equals(DataPointClass.DataPointClassName.Other) &&
								!SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_group_list.get("attribute").get(idx)).equals(DataPointClass.DataPointClassName.Other)) {

								((DataPointSmartDirectorSensorGroup) dp).forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(sensor_group_list.get("attribute").get(idx)));
								saveDp = true;
							}
							
							if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && saveDp) {
								SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint (dp);
							}
    			    }
			    }
			}
			
			// Actors follow the sensor scheme exactly, keyed by device, instance and attribute,
			// with actor_state as the state.
			HashMap<String, HashMap<Integer, String>> actor_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartoffice_status",  XmlHandler.xpath_status_smartoffice_actor_list);
			DataPointSmartDirectorActor tmpDpActor;
			indexes = actor_list.get("device").keySet().iterator();
			while (indexes.hasNext()) {
			    idx = indexes.next();
			    
			    if (!actor_list.get("device").get(idx).equals("") && !DataPoint.Attribute.fromString(actor_list.get("attribute").get(idx)).equals(DataPoint.Attribute.OTHER)) {
    			    tmpDpActor = new DataPointSmartDirectorActor();
    			    
    			    tmpDpActor.setAttribute(actor_list.get("attribute").get(idx));
    			    tmpDpActor.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_list.get("attribute").get(idx)));
    			    tmpDpActor.setDevice(actor_list.get("device").get(idx));
    			    tmpDpActor.setInstance(actor_list.get("instance").get(idx));
    			    
    			    dp = containsDataPoint(tmpDpActor);
     			        
    			    if (dp == null) {
     			        // Try if datapoint existed before with class Other
    			        tmpDpActor.forceDataPointClassName(DataPointClass.DataPointClassName.Other);
    			        dp = containsDataPoint(tmpDpActor);
    			    }
    			    
    			    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpActor)) {
    			        tmpDpActor.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_list.get("attribute").get(idx)));
    			        
    			        tmpDpActor.setValue(actor_list.get("value").get(idx));
    			        tmpDpActor.setLast_update_timestamp(actor_list.get("last_update").get(idx));
    			        tmpDpActor.setAssociated_groups(actor_list.get("associated_groups").get(idx));
    			        tmpDpActor.setState(actor_list.get("actor_state").get(idx));
    
    			        addDataPoint(tmpDpActor);
    			        newDataPoints.add(tmpDpActor);
    			        
    			        dp = tmpDpActor;
    			    } else if (dp instanceof DataPointSmartDirectorActor) {
    			        ((DataPointSmartDirectorActor) dp).setValue(actor_list.get("value").get(idx));
    			        ((DataPointSmartDirectorActor) dp).setLast_update_timestamp(actor_list.get("last_update").get(idx));
    			        ((DataPointSmartDirectorActor) dp).setAssociated_groups(actor_list.get("associated_groups").get(idx));
    			        ((DataPointSmartDirectorActor) dp).setState(actor_list.get("actor_state").get(idx));
    
    			        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && 
    			            ((DataPointSmartDirectorActor) dp).getDataPointClassName().equals(DataPointClass.DataPointClassName.Other) &&
        			        !SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_list.get("attribute").get(idx)).equals(DataPointClass.DataPointClassName.Other)) {
        			            
    			            
    			            ((DataPointSmartDirectorActor) dp).forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_list.get("attribute").get(idx)));
    			            
    			            SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint (dp);
    			        }
    			    }
    			    
    			    SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().configureDataPoint(dp);
			    }
			}
			
			HashMap<String, HashMap<Integer, String>> actor_group_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartoffice_status",  XmlHandler.xpath_status_smartoffice_actor_group_status);
			DataPointSmartDirectorActorGroup tmpDpActorGroup;
			indexes = actor_group_list.get("group_name").keySet().iterator();
			// Configuration rows and status rows for actor groups are matched by group name, not
			// by index, so each group's configuration index is looked up separately.
			HashMap<String, HashMap<Integer, String>> actor_group_config_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartoffice_config",  XmlHandler.xpath_config_smartoffice_actor_group_config);
			while (indexes.hasNext()) {
			    idx = indexes.next();
			    
			    if (!actor_group_list.get("group_name").get(idx).equals("") && !DataPoint.Attribute.fromString(actor_group_list.get("attribute").get(idx)).equals(DataPoint.Attribute.OTHER)) {
			        String name = actor_group_list.get("group_name").get(idx);
			        int idx_cfg = idx;
			        
			        // With no name match, idx_cfg keeps the status index. For example, status row
			        // 2 named "Hall" found at configuration row 5 gives idx_cfg 5.
			        for (Integer tmp_idx_cfg : actor_group_config_list.get("group_name").keySet()) {
			            if (actor_group_config_list.get("group_name").get(tmp_idx_cfg).equals(name)) {
			                idx_cfg = tmp_idx_cfg;
			                break;
			            }
			        }
			    
    			    tmpDpActorGroup = new DataPointSmartDirectorActorGroup();
    			    
    			    tmpDpActorGroup.setAttribute(actor_group_list.get("attribute").get(idx));
    			    tmpDpActorGroup.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_group_list.get("attribute").get(idx)));
    			    tmpDpActorGroup.setName(name);
    			    tmpDpActorGroup.setIdentifier(name);

    			    dp = containsDataPoint(tmpDpActorGroup);
     			     
    			    if (dp == null) { 
    			    	// Try if datapoint existed before with class Other
    			    	tmpDpActorGroup.forceDataPointClassName(DataPointClass.DataPointClassName.Other);
    			    	dp = containsDataPoint(tmpDpActorGroup);
    			    }
    			        
    			    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpActorGroup)) {
    			        tmpDpActorGroup.forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_group_list.get("attribute").get(idx)));
    			        
    			        // Both indexes are written to the point, new or existing, on every pass,
    			        // so they follow any renumbering on the device.
    			        tmpDpActorGroup.setIdx(idx);
    			        tmpDpActorGroup.setIdx_cfg(idx_cfg);
    			        tmpDpActorGroup.setActive_priority(actor_group_list.get("active_priority").get(idx));
    			        tmpDpActorGroup.setValue(actor_group_list.get("value").get(idx));
    			        tmpDpActorGroup.setLast_update_timestamp(actor_group_list.get("last_update").get(idx));
    			        tmpDpActorGroup.setNum_assigned_actors(actor_group_list.get("num_assigned_actors").get(idx));
    			        tmpDpActorGroup.setNum_failed_actors(actor_group_list.get("num_failed_actors").get(idx));
    			        tmpDpActorGroup.setState(actor_group_list.get("group_state").get(idx));
    
    			        addDataPoint(tmpDpActorGroup);
    			        newDataPoints.add(tmpDpActorGroup);
    			        
    			        dp = tmpDpActorGroup;
    			    } else if (dp instanceof DataPointSmartDirectorActorGroup) {
    			        ((DataPointSmartDirectorActorGroup) dp).setIdx(idx);
    			        ((DataPointSmartDirectorActorGroup) dp).setIdx_cfg(idx_cfg);
    			        ((DataPointSmartDirectorActorGroup) dp).setActive_priority(actor_group_list.get("active_priority").get(idx));
    			        ((DataPointSmartDirectorActorGroup) dp).setValue(actor_group_list.get("value").get(idx));
    			        ((DataPointSmartDirectorActorGroup) dp).setLast_update_timestamp(actor_group_list.get("last_update").get(idx));
    			        ((DataPointSmartDirectorActorGroup) dp).setNum_assigned_actors(actor_group_list.get("num_assigned_actors").get(idx));
    			        ((DataPointSmartDirectorActorGroup) dp).setNum_failed_actors(actor_group_list.get("num_failed_actors").get(idx));
    			        ((DataPointSmartDirectorActorGroup) dp).setState(actor_group_list.get("group_state").get(idx));
    			        
    			        boolean saveDp = false;
    			        
    			        if (((DataPointSmartDirectorActorGroup) dp).getIdentifier() == null) {
    			        	((DataPointSmartDirectorActorGroup) dp).setIdentifier(name);
    			        	saveDp = true;
						}
    			        
    			        if (((DataPointSmartDirectorActorGroup) dp).getDataPointClassName().equals(DataPointClass.DataPointClassName.Other) &&
        			            !SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_group_list.get("attribute").get(idx)).equals(DataPointClass.DataPointClassName.Other)) {
    			            
    			            ((DataPointSmartDirectorActorGroup) dp).forceDataPointClassName(SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().mapDataPointAttribute(actor_group_list.get("attribute").get(idx)));
    			            
    			            saveDp = true;
    			        }
    			        
    			        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && saveDp) {
			        		SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint (dp);
    			        }
    			    }
    			    
    			    SmartDirectorDataPointsJsonConfigurationController.getDataPointsJsonConfigurationController().configureDataPoint(dp);
			    }
			}
			
			
			HashMap<String, HashMap<Integer, String>> climate_config_list = null;
			HashMap<String, HashMap<Integer, String>> scenes_list = null;
			HashMap<String, String> tablet_status = null;
			HashMap<String, String> hotel_room_status = null;
			HashMap<String, String> human_centric_lighting = null;
			
			// The following points exist only for devices with a smartdirector_config frame.
			// Otherwise these locals stay null, and the orphan pass depends on that.
			if (getDeviceObject().checkDeviceXmlDataFrame("smartdirector_config")) {
    		    
    		    // climate config
        	    DataPointSmartDirectorClimateConfig tmpDpClimate;
                // Climate configurations are keyed by row index alone, always carry class Other,
                // and are never passed to configureDataPoint. A new one is named "climate_config_"
                // plus the index, so row 3 becomes climate_config_3. A missing
                // standard_temperature gives the value "-255".
                climate_config_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartdirector_config",  XmlHandler.xpath_config_smartdirector_climate_config);
                
                if (climate_config_list != null && climate_config_list.containsKey("standard_temperature")) {
        			indexes = climate_config_list.get("standard_temperature").keySet().iterator();
        			while (indexes.hasNext()) {
        			    idx = indexes.next();
        			    
            		    tmpDpClimate = new DataPointSmartDirectorClimateConfig();
            		    
            		    tmpDpClimate.setAttribute(DataPoint.Attribute.CLIMATE_CONFIG);
            		    tmpDpClimate.setDataPointClassName(DataPointClass.DataPointClassName.Other);
            		    tmpDpClimate.setIdx(idx);
            		    
            		    dp = containsDataPoint(tmpDpClimate);
         			     
            		    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpClimate)) {
         			        
            		    	tmpDpClimate.setName("climate_config_" + idx);
            		    	tmpDpClimate.setValue(climate_config_list.get("standard_temperature").containsKey(idx) ? climate_config_list.get("standard_temperature").get(idx) : "-255");
            		    	// The timestamp comes from the local clock at this pass, not from the
            		    	// device, and the state is set to OK each time.
            		    	tmpDpClimate.setLast_update_timestamp(System.currentTimeMillis());
            		    	tmpDpClimate.setState(DataPoint.State.OK);
        			        
            		    	addDataPoint(tmpDpClimate);
            		    	newDataPoints.add(tmpDpClimate);
        			    } else if (dp instanceof DataPointSmartDirectorClimateConfig) {
            		    	((DataPointSmartDirectorClimateConfig) dp).setValue(climate_config_list.get("standard_temperature").containsKey(idx) ? climate_config_list.get("standard_temperature").get(idx) : "-255");
		    		    	((DataPointSmartDirectorClimateConfig) dp).setLast_update_timestamp(System.currentTimeMillis());
		    		    	((DataPointSmartDirectorClimateConfig) dp).setState(DataPoint.State.OK);
        			    }
        			}
                }
                
                // scenes
        	    DataPointSmartDirectorScene tmpDpScene;
                // Scenes work like climate configurations, named "scene_" plus the index, but they
                // carry no value.
                scenes_list = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax (getDeviceObject(), "smartdirector_config",  XmlHandler.xpath_config_smartdirector_scenes);
                
                if (scenes_list != null && scenes_list.containsKey("name")) {
        			indexes = scenes_list.get("name").keySet().iterator();
        			while (indexes.hasNext()) {
        			    idx = indexes.next();
        			    
            		    tmpDpScene = new DataPointSmartDirectorScene();
            		    
            		    tmpDpScene.setAttribute(DataPoint.Attribute.SCENE);
            		    tmpDpScene.setDataPointClassName(DataPointClass.DataPointClassName.Other);
            		    tmpDpScene.setIdx(idx);
            		    
            		    dp = containsDataPoint(tmpDpScene);
         			     
            		    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpScene)) {
         			        
            		    	tmpDpScene.setName("scene_" + idx);
            		    	tmpDpScene.setLast_update_timestamp(System.currentTimeMillis());
            		    	tmpDpScene.setState(DataPoint.State.OK);
        			        
            		    	addDataPoint(tmpDpScene);
            		    	newDataPoints.add(tmpDpScene);
        			    } else if (dp instanceof DataPointSmartDirectorScene) {
            		    	((DataPointSmartDirectorScene) dp).setLast_update_timestamp(System.currentTimeMillis());
		    		    	((DataPointSmartDirectorScene) dp).setState(DataPoint.State.OK);
        			    }
        			}
                }
        		    
        		// tablet status   
        	    DataPointSmartDirectorTabletStatus tmpDpTabletStatus;
                // Tablet status, hotel room status and human centric lighting are single
                // structures, so each is looked up with a single probe that has no index. The
                // tablet state is OK when possibly_stolen is "0", ALARM for any other value, and
                // NO_DATA when the field is absent, with "-255" as the value in that case.
                tablet_status = XmlHandler.getXmlHandlerInstance().getStructMap_stax (getDeviceObject(), "smartdirector_config",  XmlHandler.xpath_config_smartdirector_tables_status);
                
                if (tablet_status != null && tablet_status.size() > 0) {    
            		    tmpDpTabletStatus = new DataPointSmartDirectorTabletStatus();
            		    
            		    tmpDpTabletStatus.setAttribute(DataPoint.Attribute.TABLET_STATUS);
            		    tmpDpTabletStatus.setDataPointClassName(DataPointClass.DataPointClassName.Other);
       			     
            		    dp = containsDataPoint(tmpDpTabletStatus);
       			        
            		    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpTabletStatus)) {
            		    	tmpDpTabletStatus.setValue(tablet_status.get("possibly_stolen") != null ? tablet_status.get("possibly_stolen") : "-255");
            		    	tmpDpTabletStatus.setState(tablet_status.get("possibly_stolen") != null ? (tablet_status.get("possibly_stolen").equals("0") ? DataPoint.State.OK : DataPoint.State.ALARM) : DataPoint.State.NO_DATA);
            		        tmpDpTabletStatus.setLast_update_timestamp(System.currentTimeMillis());
            		        
        		    	    addDataPoint(tmpDpTabletStatus);
        		    	    newDataPoints.add(tmpDpTabletStatus);
        			    } else if (dp instanceof DataPointSmartDirectorTabletStatus) {
        			    	((DataPointSmartDirectorTabletStatus) dp).setValue(tablet_status.get("possibly_stolen") != null ? tablet_status.get("possibly_stolen") : "-255");
        			    	((DataPointSmartDirectorTabletStatus) dp).setState(tablet_status.get("possibly_stolen") != null ? (tablet_status.get("possibly_stolen").equals("0") ? DataPoint.State.OK : DataPoint.State.ALARM) : DataPoint.State.NO_DATA);
        			        ((DataPointSmartDirectorTabletStatus) dp).setLast_update_timestamp(System.currentTimeMillis());
        			    }
                }
                
                // hotel room status   
        	    DataPointSmartDirectorHotelRoomStatus tmpDpHotelRoomStatus;
                hotel_room_status = XmlHandler.getXmlHandlerInstance().getStructMap_stax (getDeviceObject(), "smartdirector_config",  XmlHandler.xpath_config_smartdirector_hotel_room_status);
                
                if (hotel_room_status != null && hotel_room_status.size() > 0) {    
        		    tmpDpHotelRoomStatus = new DataPointSmartDirectorHotelRoomStatus();
        		    
        		    tmpDpHotelRoomStatus.setAttribute(DataPoint.Attribute.ROOM_STATUS);
        		    tmpDpHotelRoomStatus.setDataPointClassName(DataPointClass.DataPointClassName.Other);
   			     
        		    dp = containsDataPoint(tmpDpHotelRoomStatus);
   			        
        		    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpHotelRoomStatus)) {
        		    	// guest_status is copied as the value, but the state is only ever UNKNOWN
        		    	// or NO_DATA, depending on whether guest_status is present.
        		    	tmpDpHotelRoomStatus.setValue(hotel_room_status.get("guest_status") != null ? hotel_room_status.get("guest_status") : "-255");
        		    	tmpDpHotelRoomStatus.setState(hotel_room_status.get("guest_status") != null ? DataPoint.State.UNKNOWN : DataPoint.State.NO_DATA);
        		        tmpDpHotelRoomStatus.setLast_update_timestamp(System.currentTimeMillis());
        		        
    		    	    addDataPoint(tmpDpHotelRoomStatus);
    		    	    newDataPoints.add(tmpDpHotelRoomStatus);
        			    } else if (dp instanceof DataPointSmartDirectorHotelRoomStatus) {
        			    	((DataPointSmartDirectorHotelRoomStatus) dp).setValue(hotel_room_status.get("guest_status") != null ? hotel_room_status.get("guest_status") : "-255");
        			    	((DataPointSmartDirectorHotelRoomStatus) dp).setState(hotel_room_status.get("guest_status") != null ? DataPoint.State.UNKNOWN : DataPoint.State.NO_DATA);
        			        ((DataPointSmartDirectorHotelRoomStatus) dp).setLast_update_timestamp(System.currentTimeMillis());
        			    }
                }
                
             // human centric lighting   
        	    DataPointSmartDirectorHumanCentricLighting tmpDpHumanCentricLighting;
                human_centric_lighting = XmlHandler.getXmlHandlerInstance().getStructMap_stax (getDeviceObject(), "smartdirector_config",  XmlHandler.xpath_config_smartdirector_human_centric_lighting);
                
                if (human_centric_lighting != null && human_centric_lighting.size() > 0) {    
        		    tmpDpHumanCentricLighting = new DataPointSmartDirectorHumanCentricLighting();
        		    
        		    tmpDpHumanCentricLighting.setAttribute(DataPoint.Attribute.HUMAN_CENTRIC_LIGHTING);
        		    tmpDpHumanCentricLighting.setDataPointClassName(DataPointClass.DataPointClassName.Other);
   			     
        		    dp = containsDataPoint(tmpDpHumanCentricLighting);
   			        
        		    // Human centric lighting carries no value; only its timestamp is refreshed.
        		    if (dp == null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !newDataPointAlreadyExist(newDataPoints, tmpDpHumanCentricLighting)) {
        		        tmpDpHumanCentricLighting.setLast_update_timestamp(System.currentTimeMillis());
        		        
    		    	    addDataPoint(tmpDpHumanCentricLighting);
    		    	    newDataPoints.add(tmpDpHumanCentricLighting);
        			    } else if (dp instanceof DataPointSmartDirectorHumanCentricLighting) {
        			        ((DataPointSmartDirectorHumanCentricLighting) dp).setLast_update_timestamp(System.currentTimeMillis());
        			    }
                }
			}
			
			// New points are persisted as one batch and the node is refreshed through the
			// controller. Only after that are event rules checked on each new point.
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && newDataPoints.size() != 0) {
				SmartOfficeModelController.getSmartOfficeModelController().persistDatapoints(newDataPoints);
				SmartOfficeModelController.getSmartOfficeModelController().refreshNode(this);
				for (DataPoint dataPoint : newDataPoints) {
					dataPoint.checkEventRules();
				}
			}
			
			boolean exists;
			int dp_idx;
			// mark data points that are no longer reported by the device as orphans
			for (DataPoint dp1 : getDataPoints()) {
				
				// Points created in this pass were reported by the device by definition, so they
				// skip the search.
				if (newDataPoints.contains(dp1)) continue;
				
			    exists = false;
			    
			    // A sensor or actor still counts as reported when a row has the same device and
			    // instance and the same attribute, compared case-insensitively with the enum name.
			    // For example, a point with attribute LED_PANEL matches a row reading "led_panel".
			    if (dp1 instanceof DataPointSmartDirectorSensor) {
			        String device = ((DataPointSmartDirectorSensor) dp1).getDevice();
			        String instance = ((DataPointSmartDirectorSensor) dp1).getInstance();
			        String attribute = ((DataPointSmartDirectorSensor) dp1).getAttribute().name();
  			            
		            indexes = sensor_list.get("device").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (sensor_list.get("device").get(idx).equals(device) && sensor_list.get("instance").get(idx).equals(instance) &&
		                	sensor_list.get("attribute").get(idx).toLowerCase().equals(attribute.toLowerCase())) {
					            
		                    exists = true;
		                    break;
		                }
		            }
			    } else if (dp1 instanceof DataPointSmartDirectorSensorGroup) {
			        // Groups match on name exactly and on attribute ignoring case.
			        String name = ((DataPointSmartDirectorSensorGroup) dp1).getName();
			        String attribute = ((DataPointSmartDirectorSensorGroup) dp1).getAttribute().name();
  			            
		            indexes = sensor_group_list.get("group_name").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (sensor_group_list.get("group_name").get(idx).equals(name) && sensor_group_list.get("attribute").get(idx).equalsIgnoreCase(attribute)) {
  					            
		                    exists = true;
		                    break;
			            }
					}
			    } else if (dp1 instanceof DataPointSmartDirectorActor) {
			        String device = ((DataPointSmartDirectorActor) dp1).getDevice();
			        String instance = ((DataPointSmartDirectorActor) dp1).getInstance();
			        String attribute = ((DataPointSmartDirectorActor) dp1).getAttribute().name();
  			            
		            indexes = actor_list.get("device").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (actor_list.get("device").get(idx).equals(device) && actor_list.get("instance").get(idx).equals(instance) &&
		                	actor_list.get("attribute").get(idx).toLowerCase().equals(attribute.toLowerCase())) {
					            
		                    exists = true;
		                    break;
		                }
		            }
			    } else if (dp1 instanceof DataPointSmartDirectorActorGroup) {
			        String name = ((DataPointSmartDirectorActorGroup) dp1).getName();
			        String attribute = ((DataPointSmartDirectorActorGroup) dp1).getAttribute().name();
  			            
		            indexes = actor_group_list.get("group_name").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (actor_group_list.get("group_name").get(idx).equals(name) && actor_group_list.get("attribute").get(idx).equalsIgnoreCase(attribute)) {
  					            
		                    exists = true;
		                    break;
			            }
					}
			    } else if (dp1 instanceof DataPointSmartDirectorClimateConfig && climate_config_list != null && climate_config_list.containsKey("standard_temperature")) {
			        // Climate configurations and scenes match by row index only, and only when
			        // their list was read. Without a smartdirector_config frame, or with the list
			        // missing, none of these branches applies and the point is marked orphan.
			        dp_idx = ((DataPointSmartDirectorClimateConfig) dp1).getIdx();
			        
		            indexes = climate_config_list.get("standard_temperature").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (idx == dp_idx) {
  					            
		                    exists = true;
		                    break;
			            }
					}
			    } else if (dp1 instanceof DataPointSmartDirectorScene && scenes_list != null && scenes_list.containsKey("name")) {
			        dp_idx = ((DataPointSmartDirectorScene) dp1).getIdx();
			        
		            indexes = scenes_list.get("name").keySet().iterator();
		            while (indexes.hasNext()) {
		                idx = indexes.next();
		                
		                if (idx == dp_idx) {
  					            
		                    exists = true;
		                    break;
			            }
					}
			    } else if (dp1 instanceof DataPointSmartDirectorTabletStatus && tablet_status != null && tablet_status.size() > 0) {
			        
	                // The three single-structure points skip orphan marking outright while their
	                // structure is present and non-empty. When the structure is absent they become
	                // orphans too.
	                exists = true;
	                continue;
			    } else if (dp1 instanceof DataPointSmartDirectorHotelRoomStatus && hotel_room_status != null && hotel_room_status.size() > 0) {
			        
	                exists = true;
	                continue;
			    } else if (dp1 instanceof DataPointSmartDirectorHumanCentricLighting && human_centric_lighting != null && human_centric_lighting.size() > 0) {
			        
	                exists = true;
	                continue;
			    }
			    
			    
			    // Orphaned sensors, groups and actors get both the generic ORPHAN state and their
			    // own type's ORPHAN code as text. Other types get only the generic state. Points
			    // that are already orphaned are set again on each pass.
			    if (!exists) {
			        
			    	if (dp1 instanceof DataPointSmartDirectorSensor) {
				        dp1.setState(DataPoint.State.ORPHAN);
				        ((DataPointSmartDirectorSensor) dp1).setState(Integer.toString(DataPointSmartDirectorSensor.SensorState.ORPHAN.getValue()));
				    } else if (dp1 instanceof DataPointSmartDirectorSensorGroup) {
				        dp1.setState(DataPoint.State.ORPHAN);
				        ((DataPointSmartDirectorSensorGroup) dp1).setState(Integer.toString(DataPointSmartDirectorSensorGroup.SensorGroupState.ORPHAN.getValue()));
				    } else if (dp1 instanceof DataPointSmartDirectorActor) {
				        dp1.setState(DataPoint.State.ORPHAN);
				        ((DataPointSmartDirectorActor) dp1).setState(Integer.toString(DataPointSmartDirectorActor.ActorState.ORPHAN.getValue()));
				    } else if (dp1 instanceof DataPointSmartDirectorActorGroup) {
				        dp1.setState(DataPoint.State.ORPHAN);
				        ((DataPointSmartDirectorActorGroup) dp1).setState(Integer.toString(DataPointSmartDirectorActorGroup.ActorGroupState.ORPHAN.getValue()));
				        
				     } else dp1.setState(DataPoint.State.ORPHAN);
			    }
			    
			}
			
			// The flag is cleared only after orphan marking, so additionalActions runs with it
			// down.
			updating_datapoints = false;
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				additionalActions();
			}
			
	    }
	}
	
	/**
	 * Returns true when newDataPoints already holds a point that isEqual to the candidate. A null
	 * list or a null candidate gives false, so the caller goes ahead with the create.
	 */
	private boolean newDataPointAlreadyExist (ArrayList<DataPoint> newDataPoints, DataPoint newDataPoint) {
		
		if (newDataPoint != null && newDataPoints != null) {
	
			for (DataPoint dataPoint : newDataPoints) {
				if (newDataPoint.isEqual(dataPoint)) return true;
			}
		
		}
		
		return false;
	}

	/**
	 * Empty method, called at the end of updateDataPoints in server mode only.
	 */
	private void additionalActions() {}
	
	/**
	 * Returns the first actor point whose device, instance and attribute all match, skipping
	 * points where any of them is null. The attribute is compared by identity, which is exact for
	 * an enum. Returns null when none match, including when a null device or instance is asked
	 * for.
	 */
	public DataPointSmartDirectorActor getDataPointActorStatus (String device, String instance, DataPoint.Attribute attribute) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorActor && ((DataPointSmartDirectorActor) dataPoint).getDevice() != null &&
				((DataPointSmartDirectorActor) dataPoint).getDevice().equals(device) && ((DataPointSmartDirectorActor) dataPoint).getInstance() != null &&
				((DataPointSmartDirectorActor) dataPoint).getInstance().equals(instance) && ((DataPointSmartDirectorActor) dataPoint).getAttribute() != null &&
				((DataPointSmartDirectorActor) dataPoint).getAttribute() == attribute) {
				 
				return (DataPointSmartDirectorActor) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Runs the same search over sensor points and returns null when none match.
	 */
	public DataPointSmartDirectorSensor getDataPointSensorStatus (String device, String instance, DataPoint.Attribute attribute) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorSensor && ((DataPointSmartDirectorSensor) dataPoint).getDevice() != null &&
				((DataPointSmartDirectorSensor) dataPoint).getDevice().equals(device) && ((DataPointSmartDirectorSensor) dataPoint).getInstance() != null &&
				((DataPointSmartDirectorSensor) dataPoint).getInstance().equals(instance) && ((DataPointSmartDirectorSensor) dataPoint).getAttribute() != null &&
				((DataPointSmartDirectorSensor) dataPoint).getAttribute() == attribute) {
				 
				return (DataPointSmartDirectorSensor) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first actor group whose name equals the given name exactly, case included, or
	 * null when none match.
	 */
	public DataPointSmartDirectorActorGroup getDataPointActorGroupStatusByName (String name) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorActorGroup && ((DataPointSmartDirectorActorGroup) dataPoint).getName().equals(name)) {
				
				return (DataPointSmartDirectorActorGroup) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Runs the same exact, case-sensitive name search over sensor groups.
	 */
	public DataPointSmartDirectorSensorGroup getDataPointSensorGroupStatusByName (String name) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorSensorGroup && ((DataPointSmartDirectorSensorGroup) dataPoint).getName().equals(name)) {
				
				return (DataPointSmartDirectorSensorGroup) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Compares the index as text, so "3" finds index 3 but "03" or " 3" finds nothing. Returns
	 * null when none match.
	 */
	public DataPointSmartDirectorClimateConfig getDataPointClimateConfigByIdx (String idx) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorClimateConfig && Integer.toString(((DataPointSmartDirectorClimateConfig) dataPoint).getIdx()).equals(idx)) {
				
				return (DataPointSmartDirectorClimateConfig) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same text match on the scene index, so a request has to use the plain decimal form.
	 */
	public DataPointSmartDirectorScene getDataPointSceneByIdx (String idx) {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorScene && Integer.toString(((DataPointSmartDirectorScene) dataPoint).getIdx()).equals(idx)) {
				
				return (DataPointSmartDirectorScene) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first tablet status point in list order, or null.
	 */
	public DataPointSmartDirectorTabletStatus getDataPointTabletStatus () {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorTabletStatus) {
				return (DataPointSmartDirectorTabletStatus) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first hotel room status point in list order, or null.
	 */
	public DataPointSmartDirectorHotelRoomStatus getDataPointHotelRoomStatus () {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorHotelRoomStatus) {
				return (DataPointSmartDirectorHotelRoomStatus) dataPoint;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first human centric lighting point in list order, or null.
	 */
	public DataPointSmartDirectorHumanCentricLighting getDataPointHumanCentricLighting () {
		DataPoint dataPoint;
		for (Iterator<DataPoint> iterator = getDataPoints().iterator(); iterator.hasNext();) {
			dataPoint = iterator.next();
			if (dataPoint instanceof DataPointSmartDirectorHumanCentricLighting) {
				return (DataPointSmartDirectorHumanCentricLighting) dataPoint;
			}
		}
		return null;
	}
}
