/*
 * Describes one detected problem in the tree: the device node where it arose, a resource kind
 * code, a problem kind code and, optionally, the resource name, operational state and attribute,
 * with the creation time stamped at construction. The getters turn these codes into an
 * EventsConfig severity id, localized labels, descriptions and log lines, and the view part and
 * tree node to focus. For TYPE_BAD_STATE problems, state text and severity come from the shared
 * SmartOfficeXmlHelper singleton, chosen per resource kind and keyed by the operational state
 * converted back to a string. No method in the class changes a field after construction, and
 * isEqual compares instances field by field.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.smartOffice.helpers.SmartOfficeXmlHelper;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeActorsView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeDevicesView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeSensorsView;

import resources.Localization;

/**
 * The SmartOfficeProblem class represents a problem throughout the tree, be interpreted by both SmartDirectors and SmartObjects.
 */
public class SmartOfficeProblem {
	/**
	 * Status codes for getProblemLogMessage; only PROBLEM_APPEAR is tested there, so any other
	 * value gets the disappear tag.
	 */
	public final static int PROBLEM_APPEAR=0;
	public final static int PROBLEM_DISAPPEAR=1;
	/**
	 * Resource kind codes stored in problemResourceType; the field default of -1 matches none of
	 * them and falls to each getter's default branch.
	 */
	public final static int RESOURCE_SMART_DIRECTOR=1;
	public final static int RESOURCE_DEVICE=2;
	public final static int RESOURCE_ACTOR=3;
	public final static int RESOURCE_SENSOR=4;
	public final static int RESOURCE_ACTORS_GROUP=5;
	public final static int RESOURCE_SENSORS_GROUP=6;
	public final static int RESOURCE_MODBUS_CONTROLLER=7;
	/**
	 * Problem kind codes; TYPE_BAD_STATE is the only kind whose text and severity depend on the
	 * stored operational state.
	 */
	public final static int TYPE_NOT_AT_THE_LIST=10;
	public final static int TYPE_UNAVAILABLE=11;
	public final static int TYPE_UNAUTHORIZED=12;
	public final static int TYPE_NOT_SMARTDIRECTOR=13;
	public final static int TYPE_BAD_STATE=14;

	/**
	 * May be null: the text getters then fall back to localized placeholders, but
	 * getProblemFocusNode and isEqual call methods on it directly and so need a non-null node.
	 */
	private DeviceNode deviceNode=null;
	/**
	 * Compared null-safely in isEqual, where both null counts as a match.
	 */
	private DataPoint dataPoint=null;
	private int problemResourceType=-1;
	private String problemResourceName=null;
	/**
	 * -1 means no state was given or the given text was not an integer.
	 */
	private int problemResourceOperationalState=-1;
	private String problemResourceAttribute=null;
	private int problemType=-1;
	/**
	 * Wall-clock milliseconds taken when the problem is built; isEqual ignores it.
	 */
	private long problemTimestamp=0;

	/**
	 * @param deviceNode the device node where the problem was generated
	 * @param problemerResourceType the resource type that has the problem
	 * @param problemType the problem type
	 */
	public SmartOfficeProblem(DeviceNode deviceNode, int problemerResourceType, int problemType){
		// This constructor leaves the name and attribute null and the state at -1, so name getters
		// yield an empty string and bad-state lookups use the key "-1".
		this.deviceNode=deviceNode;
		this.problemResourceType=problemerResourceType;
		this.problemType=problemType;
		this.problemTimestamp=System.currentTimeMillis();
	}
	/**
	 * @param deviceNode the device node
	 * @param problemerResourceType the resource type that has the problem
	 * @param problemType the problem type 
	 * @param problemerResourceName the name of the resource that has the problem
	 * @param problemerResourceOperationalState the operational state of the resource that has the problem
	 * @param problemerResourceAttribute the attribute of the resource that has the problem
	 */
	public SmartOfficeProblem(DeviceNode deviceNode, int problemerResourceType, int problemType, String problemerResourceName, String problemerResourceOperationalState, String problemerResourceAttribute){
		this.deviceNode=deviceNode;
		this.problemResourceType=problemerResourceType;
		this.problemType=problemType;
		this.problemResourceName=problemerResourceName;
		try{
			// The state arrives as text and is kept as an int, for example "3" becomes 3, null
			// becomes -1, and "abc" throws NumberFormatException, which is caught and also gives
			// -1.
			problemResourceOperationalState=(problemerResourceOperationalState!=null)? Integer.parseInt(problemerResourceOperationalState) : -1;
		}catch(Exception e){
			problemResourceOperationalState=-1;
		}
		this.problemResourceAttribute=problemerResourceAttribute;
		this.problemTimestamp=System.currentTimeMillis();
	}
	/**
	 * @return the problem severity, according to EventsConfig Severity.
	 */
	public long getProblemSeverity(){
		// Every kind except TYPE_BAD_STATE, including unknown codes through default, maps straight
		// to ALERT.
		switch(problemType){
		case TYPE_NOT_AT_THE_LIST:
			return EventsConfig.Severity.ALERT.getId();
		case TYPE_UNAVAILABLE:
			return EventsConfig.Severity.ALERT.getId();
		case TYPE_UNAUTHORIZED:
			return EventsConfig.Severity.ALERT.getId();
		case TYPE_NOT_SMARTDIRECTOR:
			return EventsConfig.Severity.ALERT.getId();
		case TYPE_BAD_STATE:
			// The helper's severity level is looked up by resource kind; SmartDirector and Modbus
			// controller have no branch here, so they keep -1 and end as ALERT.
			int operational_state_severity=-1;
			if(problemResourceType==RESOURCE_DEVICE){
				operational_state_severity=SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateSeverity(Integer.toString(problemResourceOperationalState));
			}else if(problemResourceType==RESOURCE_SENSOR){
				operational_state_severity=SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorOperationalStateSeverity(Integer.toString(problemResourceOperationalState));
			}else if(problemResourceType==RESOURCE_ACTOR){
				operational_state_severity=SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorOperationalStateSeverity(Integer.toString(problemResourceOperationalState));
			}else if(problemResourceType==RESOURCE_SENSORS_GROUP || problemResourceType==RESOURCE_ACTORS_GROUP){
				operational_state_severity=SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupOperationalStateSeverity(Integer.toString(problemResourceOperationalState));
			}
			// Level 2 gives ALERT and 1 gives WARNING; any other level, including -1, also gives
			// ALERT. For example, a sensor whose state key the helper rates 1 yields WARNING.
			if(operational_state_severity==2){
				return EventsConfig.Severity.ALERT.getId();
			}else if(operational_state_severity==1){
				return EventsConfig.Severity.WARNING.getId();
			}else{
				return EventsConfig.Severity.ALERT.getId();
			}
		default:
			return EventsConfig.Severity.ALERT.getId();
		}
	}
	/**
	 * @return the problem resource type, according to SmartOfficeProblem class fields
	 */
	public int getProblemResourceType(){
		return problemResourceType;
	}
	/**
	 * @return the problem resource type String
	 */
	public String getProblemResourceTypeString(){
		// Every path through the switch, default included, reassigns type, so this initial value
		// is never returned.
		String type=Localization.SmartOfficeProblem_0;
		switch(problemResourceType){
		case RESOURCE_SMART_DIRECTOR:
			type= Localization.SmartOfficeProblem_2;
			break;
		case RESOURCE_DEVICE:
			type= Localization.SmartOfficeProblem_3;
			break;
		case RESOURCE_ACTOR:
			type= Localization.SmartOfficeProblem_4;
			break;
		case RESOURCE_SENSOR:
			type= Localization.SmartOfficeProblem_6;
			break;
		case RESOURCE_ACTORS_GROUP:
			type= Localization.SmartOfficeProblem_5;
			break;
		case RESOURCE_SENSORS_GROUP:
			type= Localization.SmartOfficeProblem_7;
			break;
		case RESOURCE_MODBUS_CONTROLLER:
			type= Localization.SmartOfficeProblem_28;
			break;
		default:
			type= Localization.SmartOfficeProblem_8;
		}
		return type;
	}
	/**
	 * @return the problem resource name
	 */
	public String getProblemResourceName(){
		// SmartDirector and Modbus controller problems are named by the node label, not by the
		// stored name; a null node gives a localized placeholder.
		if(problemResourceType==RESOURCE_SMART_DIRECTOR || problemResourceType==RESOURCE_MODBUS_CONTROLLER){
			return (deviceNode!=null)? deviceNode.getLabel() : Localization.SmartOfficeProblem_10;
		}else if(problemResourceType==RESOURCE_DEVICE){
				return (problemResourceName!=null)? problemResourceName : "";

		}else if(problemResourceType==RESOURCE_ACTOR || problemResourceType==RESOURCE_ACTORS_GROUP || problemResourceType==RESOURCE_SENSOR || problemResourceType==RESOURCE_SENSORS_GROUP){
			// Resource kinds outside the known codes get a fixed localized text instead of an
			// empty string.
			return (problemResourceName!=null)? problemResourceName : "";
		}else{
			return Localization.SmartOfficeProblem_12;
		}
	}
	/**
	 * @return the problem resource operational state (integer)
	 */
	public int getProblemResourceState(){
		return problemResourceOperationalState;
	}
	/**
	 * @return the problem resource operational state (String)
	 */
	public String getProblemResourceStateString(){
		// For SmartDirector and Modbus controller the state text depends on the problem kind
		// rather than on the numeric state.
		if(problemResourceType==RESOURCE_SMART_DIRECTOR || problemResourceType==RESOURCE_MODBUS_CONTROLLER){
			if(problemType==TYPE_NOT_AT_THE_LIST){
				return Localization.SmartOfficeProblem_20;
			}else if(problemType==TYPE_UNAVAILABLE){
				return Localization.SmartOfficeProblem_21;
			}else if(problemType==TYPE_UNAUTHORIZED){
				return Localization.SmartOfficeProblem_22;
			}else if(problemType==TYPE_NOT_SMARTDIRECTOR){
				return Localization.SmartOfficeProblem_23;
			}else{
				return Localization.SmartOfficeProblem_24;
			}
		}else if(problemResourceType==RESOURCE_DEVICE){
			// Only bad-state problems read the numeric state, through the helper's device lookup;
			// other kinds get fixed localized text.
			if(problemType==TYPE_BAD_STATE){
				return SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_25;
			}
		}else if(problemResourceType==RESOURCE_ACTOR){
			if(problemType==TYPE_BAD_STATE){
				return SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_25;
			}
		}else if(problemResourceType==RESOURCE_SENSOR){
			if(problemType==TYPE_BAD_STATE){
				return SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_26;
			}
		}else if(problemResourceType==RESOURCE_ACTORS_GROUP || problemResourceType==RESOURCE_SENSORS_GROUP){
			// Both group kinds share the helper's group state lookup.
			if(problemType==TYPE_BAD_STATE){
				return SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_27;
			}
		}else{
			// Unknown resource kinds give an empty string.
			return "";
		}
	}
	/**
	 * @return the problem resource attribute
	 */
	public String getProblemResourceAttribute(){
		// A null attribute is reported as an empty string, so callers never receive null.
		return (problemResourceAttribute!=null)? problemResourceAttribute : "";
	}
	/**
	 * @return a String describing the problem
	 */
	public String getProblemDescription(){
		// Branches on resource kind, then on problem kind; bad-state texts append ": " and the
		// helper's state text, for example a device with TYPE_BAD_STATE and state 3 gives
		// SmartOfficeProblem_64 + ": " + the device state text for "3".
		if(problemResourceType==RESOURCE_SMART_DIRECTOR){
			if(problemType==TYPE_NOT_AT_THE_LIST){
				return Localization.SmartOfficeProblem_59;
			}else if(problemType==TYPE_UNAVAILABLE){
				return Localization.SmartOfficeProblem_60;
			}else if(problemType==TYPE_UNAUTHORIZED){
				return Localization.SmartOfficeProblem_61;
			}else if(problemType==TYPE_NOT_SMARTDIRECTOR){
				return Localization.SmartOfficeProblem_62;
			}else{
				return Localization.SmartOfficeProblem_63;
			}
		}else if(problemResourceType==RESOURCE_MODBUS_CONTROLLER){
			// Any Modbus controller kind other than these two, TYPE_BAD_STATE included, gets the
			// same final text.
			if(problemType==TYPE_NOT_AT_THE_LIST){
				return Localization.SmartOfficeProblem_40;
			}else if(problemType==TYPE_UNAVAILABLE){
				return Localization.SmartOfficeProblem_41;
			}else{
				return Localization.SmartOfficeProblem_42;
			}
		}else if(problemResourceType==RESOURCE_DEVICE){
			if(problemType==TYPE_BAD_STATE){
				return Localization.SmartOfficeProblem_64 + ": " + SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_66;
			}
		}else if(problemResourceType==RESOURCE_SENSOR){
			if(problemType==TYPE_BAD_STATE){
				return Localization.SmartOfficeProblem_67 + ": " + SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_69;
			}
		}else if(problemResourceType==RESOURCE_ACTOR){
			if(problemType==TYPE_BAD_STATE){
				return Localization.SmartOfficeProblem_70 + ": " + SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_72;
			}
		}else if(problemResourceType==RESOURCE_SENSORS_GROUP){
			if(problemType==TYPE_BAD_STATE){
				return Localization.SmartOfficeProblem_73 + ": " + SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_75;
			}
		}else if(problemResourceType==RESOURCE_ACTORS_GROUP){
			if(problemType==TYPE_BAD_STATE){
				return Localization.SmartOfficeProblem_76 + ": " + SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(Integer.toString(problemResourceOperationalState));
			}else{
				return Localization.SmartOfficeProblem_78;
			}
		}else{
			return Localization.SmartOfficeProblem_79;
		}
	}
	/**
	 * @param status the problem status (problem appear or disappear)
	 * @return the problem log message
	 */
	public String getProblemLogMessage(int status){
		// Builds "[tag] description name"; for example PROBLEM_APPEAR gives "[" +
		// SmartOfficeProblem_51 + "] " + getProblemDescription() + " " + getProblemResourceName(),
		// and any other status uses SmartOfficeProblem_65 as the tag.
		return ((status==PROBLEM_APPEAR)?("["+Localization.SmartOfficeProblem_51+"]"):("["+Localization.SmartOfficeProblem_65+"]"))+" "+getProblemDescription()+" "+getProblemResourceName();
	}
	/**
	 * @return the node path location of the node containing the object the problem
	 */
	public String getProblemLocationPath(){
		// Full location path of the device node itself, whereas getProblemLocation gives only the
		// parent's label.
		return (deviceNode!=null)? deviceNode.getNodeLocationPath() : Localization.SmartOfficeProblem_80;
	}
	/**
	 * @return the label of the Node that has the resource with problem
	 */
	public String getProblemLocation(){
		// Needs both a node and its parent; if either is missing the same placeholder as the path
		// getter is returned.
		return (deviceNode!=null && deviceNode.getParent()!=null)? deviceNode.getParent().getLabel() : Localization.SmartOfficeProblem_80;
	}
	/**
	 * @return the device node where the problem was generated
	 */
	public DeviceNode getProblemDeviceNode(){
		return deviceNode;
	}
	/**
	 * @return the device IDentification (label + IP address)
	 */
	public String getProblemDeviceNodeID(){
		// Formats as label + " (" + IP address + ")"; a null node gives a localized placeholder.
		return (deviceNode!=null)? deviceNode.getLabel()+" ("+deviceNode.getDeviceIpAddress()+")" : Localization.SmartOfficeProblem_83;
	}
	/**
	 * @return the problem type
	 */
	public int getProblemType(){
		return problemType;
	}
	/**
	 * @return the tab ID that generates this problem
	 */
	public String getProblemFocusTabID(){
		// Null means there is no tab to focus: SmartDirector problems, and every pair not listed,
		// such as a Modbus controller problem or a device with TYPE_UNAVAILABLE, fall through to
		// null. Actor groups open the actors view and sensor groups the sensors view.
		String partId = null;
		if(problemResourceType==RESOURCE_SMART_DIRECTOR && (problemType==TYPE_NOT_AT_THE_LIST || problemType==TYPE_UNAVAILABLE || problemType==TYPE_UNAUTHORIZED || problemType==TYPE_NOT_SMARTDIRECTOR)){
			// no tab to focus for SmartDirector problems
			partId=null;
		}else if(problemResourceType==RESOURCE_DEVICE && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeDevicesView.partId;
		}else if(problemResourceType==RESOURCE_ACTOR && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeActorsView.partId;
		}else if(problemResourceType==RESOURCE_SENSOR && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeSensorsView.partId;
		}else if(problemResourceType==RESOURCE_ACTORS_GROUP && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeActorsView.partId;
		}else if(problemResourceType==RESOURCE_SENSOR && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeSensorsView.partId;
		}else if(problemResourceType==RESOURCE_SENSORS_GROUP && problemType==TYPE_BAD_STATE){
			partId = DirectorNodeSensorsView.partId;
		}
		return partId;
	}
	/**
	 * @return the Node that has the resource with problem
	 */
	public SmartOfficeNode getProblemFocusNode() {

		SmartOfficeNode focusNode;
		// Starts from the parent node; only bad-state problems on devices, actors, sensors and
		// their groups switch to the device node itself, and all other combinations keep the
		// parent.
		focusNode = deviceNode.getParent();
		if(problemResourceType==RESOURCE_SMART_DIRECTOR && (problemType==TYPE_NOT_AT_THE_LIST || problemType==TYPE_UNAVAILABLE || problemType==TYPE_UNAUTHORIZED || problemType==TYPE_NOT_SMARTDIRECTOR)){
			// SmartDirector problems keep the parent node

		}else if(problemResourceType==RESOURCE_DEVICE && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}else if(problemResourceType==RESOURCE_ACTOR && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}else if(problemResourceType==RESOURCE_SENSOR && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}else if(problemResourceType==RESOURCE_ACTORS_GROUP && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}else if(problemResourceType==RESOURCE_SENSOR && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}else if(problemResourceType==RESOURCE_SENSORS_GROUP && problemType==TYPE_BAD_STATE){
			focusNode = deviceNode;
		}
		return focusNode;

	}
	/**
	 * @return the problem timeStamp in milliseconds
	 */
	public long getProblemTimestamp(){
		// Milliseconds since the epoch, as given by System.currentTimeMillis at construction.
		return problemTimestamp;
	}
	/**
	 * Checks if two problems are equals.
	 * @param problem the problem to be compared
	 * @return true if both have the same deviceNode, dataPoint, problemType, problemResourceOperationalState, problemResourceType, problemResourceName and problemResourceAttribute
	 */
	public boolean isEqual(SmartOfficeProblem problem){
		// Timestamp is not compared, so two problems built at different times with the same fields
		// are equal. deviceNode uses equals and must be non-null on this side; dataPoint, name and
		// attribute match when both are null or both are non-null and equal, while one null
		// against one non-null is a mismatch.
		if(deviceNode.equals(problem.deviceNode) &&
				((dataPoint==null && problem.dataPoint==null) || (dataPoint!=null && problem.dataPoint!=null && dataPoint.equals(problem.dataPoint))) && 
				problemType==problem.problemType && problemResourceOperationalState==problem.problemResourceOperationalState && problemResourceType==problem.problemResourceType && 
				((problemResourceName==null && problem.problemResourceName==null) || (problemResourceName!=null && problem.problemResourceName!=null && problemResourceName.equals(problem.problemResourceName))) && 
				((problemResourceAttribute==null && problem.problemResourceAttribute==null) || (problemResourceAttribute!=null && problem.problemResourceAttribute!=null && problemResourceAttribute.equals(problem.problemResourceAttribute)))){
			return true;
		}
		return false;
	}
}
