package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/**
 * Device Node is an abstract base class for a smart office
 * node able to handle any kind of g5/g6 or ut 
 */
@Entity
@DiscriminatorValue("DEVICE")
@NamedQueries({@NamedQuery(name = "containsSmartDeviceNodeWithIp", query = "select COUNT(n) from DeviceNode n WHERE n.directorIPAddress = :ip"),
               @NamedQuery(name = "getSmartDeviceNodeByIp", query = "select n from DeviceNode n WHERE n.directorIPAddress = :ip"),
               @NamedQuery(name = "getSmartDeviceNodeByCustomId", query = "select n from DeviceNode n WHERE n.custom_id = :custom_id")
                })
public abstract class DeviceNode extends SmartOfficeNode {	
	
	// This IP is the key used to find the DeviceObject in DevicesList and to look up nodes in the
	// named queries.
	protected String directorIPAddress;
	
	// The DataPoint side owns the relation. With orphanRemoval, a point dropped from this list is
	// deleted on the next save.
	@OneToMany(mappedBy = "parentDeviceNode", cascade = {CascadeType.ALL}, orphanRemoval = true, fetch = FetchType.EAGER)
	protected List<DataPoint> dataPoints = new ArrayList<DataPoint>(); // our data points
	
	
	
	/**
	 * Gets related device. Can return null if the device parent node IP address 
	 * not matches any device from the devices list.
	 */
	public DeviceObject getDeviceObject() {
		// The lookup runs on every call, so the result follows the current devices list. It is
		// null when the IP is unset or unknown.
		if (this.directorIPAddress != null)
			return DevicesList.getDevicesListInstance().getDeviceObject(this.directorIPAddress);
		else
			return null;
	}
	
	/**
	 * Gets device IP Address as string
	 */
	public String getDeviceIpAddress() {
		return this.directorIPAddress;
	}
	
	/**
	 * Sets device IP Address as string
	 */	
	public void setDeviceIpAddress(String ipAddress) {
		this.directorIPAddress = ipAddress;
	}
	
	
	/**
	 * Gets properties node that is pair of this node to store static properties
	 * such as name or span of control
	 */
	public DeviceNodeProperties getDeviceNodeProperties() {
		// Returns null if the properties belong to another node type.
		return this.nodeProperties != null && this.nodeProperties instanceof DeviceNodeProperties ? (DeviceNodeProperties)this.nodeProperties : null;
	}
	
	public void setRoomNodeProperties(DeviceNodeProperties deviceNodeProperties) {
		this.nodeProperties = deviceNodeProperties;
	}	
	
	// Not persisted. Every loaded node starts with status true until updated.
	@Transient
	protected transient boolean device_node_status = true; 	// our status send to user
	
	/**
	 * returns the status of this device
	 */
	public boolean status() {
		return this.device_node_status;
	}
	
	/**
	 * implementation of our device is available interface
	 * @return device is available for smart office usage
	 */
	public abstract boolean isDeviceAvailable();
	
	/**
	 * update our device status
	 */
	
	public abstract boolean updateStatus();
	
	
	/**
	 * validate if an object type can be added 
	 */
	@Override
	public boolean elementCanBeAdd(Object obj) {
		// Nothing can ever be added, because canBeChild always refuses. A null obj throws.
		return canBeChild(obj.getClass());
	}		
	
	
	 /**
     * Checks possibility that this smart office node
     * can be a child node of another smart office node
     */
	@Override
	public boolean canBeChild(Class<? extends Object> contentClass) {
		//we can't add any children to device node
		return false;
	}
	
	
	/**
	 * QUERY DATA POINTS
	 */
	
	/**
	 * Return list of the data points related to this device
	 */
	@Override
	public java.util.List<DataPoint> getDataPoints() {
		// Returns the live list. Adding to it directly skips setting the point's parent.
		return this.dataPoints;
	}
	
	
	/**
	 * Add new data point
	 */
	public void addDataPoint(DataPoint dp) {
		// Both sides of the relation are set, because persistence follows the DataPoint's parent
		// field, not this list.
		this.dataPoints.add(dp);
		dp.setParentDeviceNode(this);
		
		this.assignDataPoint(dp);
	}
	
	/**
	 * Remove data point
	 */
	public void removeDataPoint(DataPoint dp) {
		// Points not in the list are ignored. Clearing the parent together with orphanRemoval
		// deletes the point on save.
		if (this.dataPoints.contains(dp)) {
			this.dataPoints.remove(dp);
			dp.setParentDeviceNode(null);
		}
	}	
	
	/**
	 * Method that returns smart office data point instance if exists.
	 * This extends the method provided in super class by model assigned
	 * data points support
	 */
	public DataPoint containsDataPoint(DataPoint dp) {
		// Check in own data points
		for(DataPoint dpoint: dataPoints) {
			// Own data points are searched first, and the first match wins.
			if (dpoint.isEqual(dp))
				return dpoint;
		}
		
		// Check in assigned data points; all of them are checked for broken entries
		DataPoint foundDp = null;
		// The loop does not stop at a match, so that every assigned point is checked and repaired.
		// Only the first match is returned.
		for(DataPoint dpoint: this.assignedDataPoints) {
			// parent node or class name may be missing because of a broken relationship in the DB; repair it
			boolean save = false;
			if (dpoint.parentDeviceNode == null) {
				dpoint.setParentDeviceNode(this);
				save = true;
			}
			if (dpoint.dpClassName == null) {
				dpoint.setDataPointClassName(DataPointClass.DataPointClassName.Other);
				save = true;
			}
			if (save) {
				// Problem existed
				// Save new value
				SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint(dpoint);	
			}
			
			// Matching runs after the repair, so the point returned already has a parent and a
			// class name.
			if (foundDp == null && dpoint.isEqual(dp))
				foundDp = dpoint;
		}
		
		return foundDp;
	}

	
	/******************* PROBLEMS SUPPORT ******************/
	
	/**
	 * This method clears all current device problems.
	 */
	protected void clearCurrentProblems() {
		if (this.problems != null) {
			this.problems.clear();
			// Setting the list to null means "no problems". The add methods recreate it when
			// needed.
			this.problems = null;
		}
	}	
	
	/**
	 * This method adds problem to the list
	 */
	protected void addProblem(SmartOfficeProblem problem) {
		// A problem already present by isEqual is neither added again nor logged again. Event 26
		// is raised only for a new one.
		if (this.problems == null)
			this.problems = new ArrayList<SmartOfficeProblem>();
		
		//Prevent multiple problems
		if (this.problemExist(problem) == false) {

			// add event to event manager
			com.selvevio.eventManager.EventManager.getEventManager().smartOfficeEvent(this.getDeviceObject(), 
					EventsConfig.TYPE_SMARTOFFICE_ALARM, 
					problem.getProblemLogMessage(0));
			
			//add to the problems list
			this.problems.add(problem);
		}
	}
	
	/**
	 * This method adds problem to the list
	 */
	protected void addProblem(int problemResource, int problemType) {
		// The problem is built before the duplicate check because isEqual compares whole problems.
		if (this.problems == null)
			this.problems = new ArrayList<SmartOfficeProblem>();

		//create problem
		SmartOfficeProblem problem = new SmartOfficeProblem(this, problemResource, problemType);

		//Prevent multiple problems
		if (this.problemExist(problem) == false) {

			// add event to event manager
			com.selvevio.eventManager.EventManager.getEventManager().smartOfficeEvent(this.getDeviceObject(), 
					EventsConfig.TYPE_SMARTOFFICE_ALARM, 
					problem.getProblemLogMessage(0));
			
			//add to the problems list
			this.problems.add(problem);
		}
	}	
	
	
	/**
	 * This method removes problem from the problems list
	 */
	protected void removeProblem(SmartOfficeProblem problem) {
		
		// Uses contains (equals), while the other overloads match by isEqual or by fields. Event
		// 24 is raised only when the problem is found.
		if (this.problems == null)
			return;
		
		//check is this problem exists in the problems list
		if (this.problems.contains(problem)) {
			// add event to event manager
			com.selvevio.eventManager.EventManager.getEventManager().smartOfficeEvent(this.getDeviceObject(), 
					EventsConfig.TYPE_SMARTOFFICE_OK, 
					problem.getProblemLogMessage(1));
			
			// remove problem from list
			this.problems.remove(problem);
		}
	}
	
	
	/**
	 * This method removes problem from the problems list
	 */
	protected void removeProblem(int problemResource, int problemType) {
		if (this.problems == null)
			return;
		
		SmartOfficeProblem problem = new SmartOfficeProblem(this, problemResource, problemType);
		// Removes at most the first matching problem.
		for (SmartOfficeProblem problem_i: this.problems) {
			if (problem_i.isEqual(problem)) {
				// add event to event manager
				com.selvevio.eventManager.EventManager.getEventManager().smartOfficeEvent(this.getDeviceObject(), 
						EventsConfig.TYPE_SMARTOFFICE_OK, 
						problem_i.getProblemLogMessage(1));
				
				// remove problem from list
				this.problems.remove(problem_i);
				// Leaving the loop right after the remove is required, because continuing to
				// iterate the ArrayList would throw ConcurrentModificationException.
				break;
			}
		}
	}	
	
	/**
	 * This method removes problem from the problems list
	 */
	protected void removeProblem(DeviceNode deviceNode, 
								 int problemResourceType,
								 int problemType,
								 String problemResourceName,
								 String problemResourceAttribute) {
		if (this.problems == null)
			return;
		
		
		for (SmartOfficeProblem problem_i: this.problems) {			
			// A null on either side never matches. Passing a null node, name or attribute
			// therefore removes nothing.
			if ((problem_i.getProblemDeviceNode() != null &&
				deviceNode != null &&
				problem_i.getProblemDeviceNode().equals(deviceNode)) == false)
				continue;
			if (problem_i.getProblemResourceType() != problemResourceType)
				continue;
			if (problem_i.getProblemType() != problemType)
				continue;
			if ((problem_i.getProblemResourceName() != null &&
				 problemResourceName != null &&
				 problem_i.getProblemResourceName().equals(problemResourceName)) == false)
				continue;
			if ((problem_i.getProblemResourceAttribute() != null &&
				 problemResourceAttribute != null &&
				 problem_i.getProblemResourceAttribute().equals(problemResourceAttribute)) == false)
				continue;
			
			// add event to event manager
			com.selvevio.eventManager.EventManager.getEventManager().smartOfficeEvent(this.getDeviceObject(), 
					EventsConfig.TYPE_SMARTOFFICE_OK, 
					problem_i.getProblemLogMessage(1));
			
			// remove problem from list
			this.problems.remove(problem_i);
			// As above, this stops iterating the modified list, and at most one problem is
			// removed.
			break;
		}
	}		
	
	
	/**
	 * this method checks if problem can be added to list.
	 */
	private boolean problemExist(SmartOfficeProblem problem) {
		if (this.problems != null) {
			for (SmartOfficeProblem problem_i: this.problems) {
				if (problem_i.isEqual(problem))
					return true;
			}
		}
		return false;
	}	
	
	
	
	/*************************************************************/

	/**
	 * Updates all data points from current device configuration
	 */
	protected abstract void updateDataPoints();
	
	/*************** JSON SERIALIZATION MAGIC ******************/

	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode#getAsJsonObject()
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			// Missing optional values are written as "unknown", and booleans as strings. A null
			// label would make the javax.json add throw, so the result would be null.
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("id", this.getId());
			jsonObjectBuilder.add("custom_id", this.getCustom_id() != null ? this.getCustom_id() : "unknown");
			jsonObjectBuilder.add("object", this.getClass().getSimpleName());
			jsonObjectBuilder.add("name", this.getLabel());
			jsonObjectBuilder.add("ip_address", this.getDeviceIpAddress() != null ? this.getDeviceIpAddress() : "unknown");
			jsonObjectBuilder.add("is_available", Boolean.toString(this.isDeviceAvailable()));
			jsonObjectBuilder.add("status", Boolean.toString(this.status()));
			
			//parent node in model data
			jsonObjectBuilder.add("parent_node_id", this.getParent() != null ? Integer.toString(this.getParent().getId()) : "unknown");
			
			//parent node custom id
			jsonObjectBuilder.add("parent_node_custom_id", this.getParent() != null && this.getParent().getCustom_id() != null ? this.getParent().getCustom_id() : "unknown");
			
			//parent name
			jsonObjectBuilder.add("parent_node_name", this.getParent() != null ? this.getParent().getLabel() : "unknown");
			
			//span of control node id
			jsonObjectBuilder.add("span_of_control_node_id", this.getDeviceNodeProperties() != null ? (this.getDeviceNodeProperties().getSpan_of_control_node() != null ? Integer.toString(this.getDeviceNodeProperties().getSpan_of_control_node().getId()) : "unknown") : "unknown");
			
			//span of control node custom id
			jsonObjectBuilder.add("span_of_control_node_custom_id", this.getDeviceNodeProperties() != null ? (this.getDeviceNodeProperties().getSpan_of_control_node() != null ? (this.getDeviceNodeProperties().getSpan_of_control_node().getCustom_id() != null ? this.getDeviceNodeProperties().getSpan_of_control_node().getCustom_id() : "unknown"): "unknown" ): "unknown");
			
			//span of control name
			jsonObjectBuilder.add("span_of_control_node_name", this.getDeviceNodeProperties() != null ? (this.getDeviceNodeProperties().getSpan_of_control_node() != null ? this.getDeviceNodeProperties().getSpan_of_control_node().getLabel() : "unknown") : "unknown");

			return jsonObjectBuilder.build();
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}	
	
 
 
}
