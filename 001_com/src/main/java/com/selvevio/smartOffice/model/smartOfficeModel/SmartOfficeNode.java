/*
 * Abstract JPA entity for the nodes of a tree kept in one table, with the concrete node kind
 * stored in the OBJECT_TYPE discriminator column. Each node owns an ordered child list through
 * parent_id, and reads its parent back from that same column. Besides persistent data such as
 * labels, custom id, map placement, group links and properties, each node carries transient
 * aggregated status. updateParentStatus rolls that status up from children to the top of the tree.
 * Listeners are handed down from parent to child in addChild and are told about adds, removes and
 * refreshes. Data point lookups and the JSON builders walk the subtree below a node.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization.NodeVisualizationTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import resources.Localization;

/**
 * One table holds every subclass, so subclass-only fields become nullable columns of
 * SmartOfficeTopology and rows are told apart only by OBJECT_TYPE.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "OBJECT_TYPE")
@Table(name = "SmartOfficeTopology", schema = "APP")
@NamedQueries({
	@NamedQuery(name = "getTree", query = "select n from SmartOfficeNode n left join fetch n.children"),
	@NamedQuery(name = "getDevicesIPList", query = "select n from DeviceNode n"),
	@NamedQuery(name = "getDirectorsIPList", query = "select n from SmartDirectorNode n"),
	@NamedQuery(name = "getTreeBySAGroup", query = "select n from SmartOfficeNode n left join fetch n.children join n.smartAdminGroups sa WHERE sa.id = :groupId"),
	@NamedQuery(name = "containsNodeWithCustomId", query = "select COUNT(n) from SmartOfficeNode n WHERE n.id != :nodeId AND n.custom_id = :newCustomId"),
	@NamedQuery(name = "findNodeById", query = "select n from SmartOfficeNode n WHERE n.id = :nodeId"),
	@NamedQuery(name = "findNodesByIds", query = "select n from SmartOfficeNode n WHERE n.id in :nodesIds")
})
public abstract class SmartOfficeNode {

	// String identifiers for node kinds; @Transient changes nothing on static fields, which JPA
	// never maps anyway.
	@Transient
	public static final String NODE_ID_ROOT = "ROOT";
	@Transient
	public static final String NODE_ID_LOCATION = "LOCATION";
	@Transient
	public static final String NODE_ID_BUILDING = "BUILDING";
	@Transient
	public static final String NODE_ID_FLOOR = "FLOOR";
	@Transient
	public static final String NODE_ID_ROOM = "ROOM";
	@Transient
	public static final String NODE_ID_DEVICE = "DEVICE";
	@Transient
	public static final String NODE_ID_SMARTDIRECTOR = "SMARTDIRECTOR";
	@Transient
	public static final String NODE_ID_MODBUS_CONTROLLER = "MODBUS_CONTROLLER";
	@Transient
	public static final String NODE_ID_FOLDER = "FOLDER";
	@Transient
	public static final String NODE_ID_FOLDER_BUILDING_ROOM_AUTOMATION = "FOLDER_BUILDING_ROOM_AUTOMATION";
	@Transient
	public static final String NODE_ID_FOLDER_BUILDING_TECHNIQUE = "FOLDER_BUILDING_TECHNIQUE";

	// Assigned by the database on insert, so it stays null until the entity is persisted or setId
	// is called.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String label;
	
	// Declaration order is significant: updateParentStatus keeps the child status with the highest
	// ordinal, so LIGHT_ERROR outranks LIGHT_ON, which outranks LIGHT_OFF, which outranks UNKNOWN.
	// Reordering the constants changes what parents show.
	public enum LightStatus {
		UNKNOWN(Localization.SmartOfficeNode_Status_UNKNOWN),
		LIGHT_OFF(Localization.SmartOfficeNode_Status_LIGHT_OFF),
		LIGHT_ON(Localization.SmartOfficeNode_Status_LIGHT_ON),
		LIGHT_ERROR(Localization.SmartOfficeNode_Status_LIGHT_ERROR);

		private String name;

		/**
		 * The stored text comes from Localization and is what toString returns, so it is display
		 * text, not the constant name.
		 */
		LightStatus(String name) {
			this.name=name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	// Ordered from least to most severe; both roll-up methods pick the greatest value with
	// compareTo, so ALARM beats WARNING, which beats OK, which beats UNKNOWN.
	public enum GeneralNodeStatus {
		UNKNOWN(Localization.SmartOfficeNode_Status_UNKNOWN),
		OK(Localization.SmartOfficeNode_Status_OK),
		WARNING(Localization.SmartOfficeNode_Status_WARNING),
		ALARM(Localization.SmartOfficeNode_Status_ALARM);

		private String name;

		GeneralNodeStatus(String name) {
			this.name=name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
	
	// Owning side of the parent link: this list writes parent_id, and @OrderColumn stores each
	// child's list position, so the order built by addChild(child, index) survives reloads.
	// CascadeType.ALL persists and deletes whole subtrees together with the node.
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "parent_id")
	@OrderColumn
	protected List<SmartOfficeNode> children = new LinkedList<SmartOfficeNode>();
	
	// Mapped read-only onto the same parent_id column, so setParent alone changes nothing in the
	// database; a move only persists once the node sits in the new parent's children list.
	@ManyToOne( fetch=FetchType.EAGER)
	@JoinColumn( name="parent_id" , insertable=false, updatable=false)
	private SmartOfficeNode parent;
	
	// The NODE_SA_GROUP join table links nodes to admin groups; the getTreeBySAGroup query joins
	// through this collection.
	@ManyToMany
	@JoinTable(name = 	"NODE_SA_GROUP",
					   	joinColumns = 		{@JoinColumn(name = "NODE_ID", referencedColumnName = "ID")},
					    inverseJoinColumns = {@JoinColumn(name = "GROUP_ID", referencedColumnName = "ID")})
	private List<SmartAdminGroup> smartAdminGroups = new LinkedList<SmartAdminGroup>();
	
	@ManyToMany
	@JoinTable(name = 	"NODE_SU_GROUP",
					   	joinColumns = 		{@JoinColumn(name = "NODE_ID", referencedColumnName = "ID")},
					    inverseJoinColumns = {@JoinColumn(name = "GROUP_ID", referencedColumnName = "ID")})
	private List<SmartUserGroup> smartUserGroups = new LinkedList<SmartUserGroup>();
	
	/**
	 * getId()
	 * @return id of the node
	 */
	public int getId() {
		// Auto-unboxing a null id, as on a node not yet persisted, throws NullPointerException
		// here.
		return this.id;
	}
	
	/**
	 * setId(Integer id)
	 * @param id sets new id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	// The application locale's language is upper-cased, for example "de" becomes "DE", and used as
	// a key into the localization map. If there is no entry for it, the raw label is returned, and
	// "" if that is null too, so the result is never null.
	public String getLabel() {
		
		String countryCode =  ApplicationLogic.getApplicationLogicInstance().locale.getLanguage().toUpperCase();
		
		if (nodeProperties!= null && nodeProperties.getLocalization() != null && nodeProperties.getLocalization().get(countryCode) != null )
		{	
				return nodeProperties.getLocalization().get(countryCode);
		}	
		else if (label != null)
			return label;
		else 
			return "";
	}
	
	// The key lookup is exact, so the caller must pass the upper-case form that setLabel writes,
	// for example "EN" and not "en", or the plain label is returned.
	public String getLabel(String countryCode) {
		if (nodeProperties!= null && nodeProperties.getLocalization() != null && nodeProperties.getLocalization().get(countryCode) != null )
		{	
				return nodeProperties.getLocalization().get(countryCode);
		}	
		else if (label != null)
			return label;
		else 
			return "";
	}
	
	// Stores the raw label and ensures a properties object exists. The whole localization map is
	// then replaced with a single entry for the current language, so translations stored for other
	// languages are dropped. Listeners get a refresh at the end.
	public void setLabel(String label) {
		this.label = label;
		if (nodeProperties == null) {
			// DeviceNode is tested before RoomNode; each node gets the properties subtype matching
			// its own class, and other kinds get plain NodeProperties.
			if (this instanceof DeviceNode)
				this.nodeProperties = new DeviceNodeProperties();
			else if (this instanceof RoomNode)
				this.nodeProperties = new RoomNodeProperties();
			else 
				this.nodeProperties = new NodeProperties();
		}
		Map<String, String> localization = new HashMap<String, String>();
		localization.put(ApplicationLogic.getApplicationLogicInstance().locale.getLanguage().toUpperCase(), label);
		
		nodeProperties.setLocalization(localization);
		
		fireRefresh();
	}

	// Not checked for uniqueness here; the containsNodeWithCustomId query is the means of testing
	// for clashes.
	private String custom_id;

	public String getCustom_id() {
		return custom_id;
	}

	public void setCustom_id(String custom_id) {
		this.custom_id = custom_id;
	}

	// orphanRemoval means that replacing the object through setNodeProperties deletes the old
	// properties row on the next flush.
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "nodePropertiesId")
	protected NodeProperties nodeProperties;

	public NodeProperties getNodeProperties() {
		return nodeProperties;
	}

	public void setNodeProperties(NodeProperties nodeProperties) {
		this.nodeProperties = nodeProperties;
	}

	// Inverse side: DataPoint.parentNode is the persisted link, so assignDataPoint and
	// unassignDataPoint set both sides. Only PERSIST cascades and orphanRemoval is off, so an
	// unassigned data point stays in the database.
	@OneToMany(mappedBy = "parentNode", cascade = {CascadeType.PERSIST}, orphanRemoval = false, fetch = FetchType.EAGER)
	protected List<DataPoint> assignedDataPoints = new ArrayList<>();

	public List<DataPoint> getAssignedDataPoints() {
		return assignedDataPoints;
	}
	
	// contains relies on DataPoint equality, so assigning the same point twice is ignored. Only
	// this node's list is touched; another node that still lists the point keeps it.
	public void assignDataPoint(DataPoint dataPoint)
	{
		if (!assignedDataPoints.contains(dataPoint)) {
			dataPoint.setParentNode(this);
			assignedDataPoints.add(dataPoint);
		}
	}

	public void unassignDataPoint(DataPoint dataPoint)
	{
		// Nothing happens for a point that is not in the list, so its parentNode is not cleared
		// even if it names this node.
		if (assignedDataPoints.contains(dataPoint)) {
			assignedDataPoints.remove(dataPoint);
			dataPoint.setParentNode(null);
		}
	}

	// Clears this node's points and then recurses through every descendant, so a whole subtree is
	// emptied. The list is cleared only after the loop, since removing items while iterating it
	// would break the iteration.
	public void unassignAllDataPoints()
	{
		for (DataPoint dataPoint: assignedDataPoints)
		{
			dataPoint.setParentNode(null);
		}

		assignedDataPoints.clear();
		if (this.hasChildren()) {
			for (SmartOfficeNode child: this.children)
			{
				child.unassignAllDataPoints();
			}
		}
	}

	public List<SmartOfficeNode> getChildren() {
		return children;
	}
	
	// Replaces the list as given: the new children get no parent, no listeners and no status
	// roll-up, and no events are fired.
	public void setChildren(List<SmartOfficeNode> children) {
		this.children = children;
	}

	// setParent comes first because updateParentStatus reads getParent to find this node. The
	// child gets only this node's listeners, not its own descendants. fireAdd runs last, so
	// listeners see the child already in place with updated status.
	public void addChild(SmartOfficeNode childNode) {
		childNode.setParent(this);
		childNode.addTopologyModelChangeListeners(listeners);
		children.add(childNode);
		childNode.updateParentStatus();
		fireAdd(childNode);
	}
	
	public void addChild(SmartOfficeNode childNode, int index) {
		childNode.setParent(this);
		childNode.addTopologyModelChangeListeners(listeners);
		// -1, or any index at or past the end, appends. With 3 children, index 1 inserts at
		// position 1, while 3 or 5 both append at position 3; any other negative index makes
		// List.add throw.
		if (index != -1 && (index < children.size()))
			children.add( index, childNode);
		else
			children.add(childNode);

		childNode.updateParentStatus();
		fireAdd(childNode);
	}

	public void removeChild(SmartOfficeNode childNode) {
		// The child is taken out of the list before updateParentStatus, so the recomputation of
		// this node no longer counts it. The child's parent field is left set, which is what lets
		// that call reach this node. Its map position and region are cleared as well.
		if (childNode != null && children.contains( childNode )) {
			children.remove( childNode );
			childNode.clearMapPosition();
			childNode.updateParentStatus();
			fireRemove(childNode);
		}
	}

	public boolean hasChildren() {
		return getChildren().size() != 0;
	}
	
	// Linear scan of direct children only; each stored id is unboxed and widened to long for the
	// comparison.
	public SmartOfficeNode findChildById(long id) {
		for (SmartOfficeNode childNode : children) {
			if (childNode.getId() == id)
				return childNode;
		}
		return null;
	}
	
	public SmartOfficeNode findChildByLabel(String label) {
		for (SmartOfficeNode childNode : children) {
			// Compares the current-language label from getLabel, so the same child can match under
			// one locale and not under another; only direct children are searched.
			if (childNode.getLabel().equals(label))
				return childNode;
		}
		return null;
	}
	
	// Subclasses decide which elements a node of their kind accepts.
	public abstract boolean elementCanBeAdd(Object element);
	
	// Takes a class rather than an instance, so the check can run before any child object exists.
	public abstract boolean canBeChild(Class<? extends Object> node);
	
	public SmartOfficeNode getParent() {
		return parent;
	}

	public void setParent(SmartOfficeNode parent) {
		this.parent = parent;
	}

	// Walks up from this node, checking this node itself first, so x.isChildOf(x) is true. For
	// room, floor and building in a chain, room.isChildOf(building) is true and
	// building.isChildOf(room) is false.
	public boolean isChildOf( SmartOfficeNode parentNode )
	{
		boolean isChildOf = false;
		SmartOfficeNode tmpNode = this;
		while ( tmpNode != null )
		{
			if ( tmpNode.equals( parentNode ) )
			{
				isChildOf = true;
				break;
			}
			tmpNode = tmpNode.getParent();
		}
		return isChildOf;
	}

	public String getParentNodeLabel() {
		// Goes through getLabel, so the parent's name comes back in the current language; a node
		// without a parent gets "".
		if (parent != null) {
			return parent.getLabel();
		}
		return "";
	}
	
	public boolean isMapMember() {
		// A node counts as placed on the map if both coordinates are set or a region exists, even
		// if only one of these holds.
		if (!hasMapLocation() && region == null)
			return false;
		return true;
	}
	
	/* map stuff
	 */
	@Transient
	public static long NO_BACKGROUND = -1;
	// Marks an unset coordinate; hasMapLocation needs both x and y to differ from it.
	@Transient
	public static int NO_MAP_POSITION = -1;
	// Persisted together with the two positions, while the @Transient view settings around them
	// fall back to their defaults when a node is loaded.
	private long backgroundId = NO_BACKGROUND;
	@Transient
	private int backgroundAlpha = 255;
	private int xPosition = NO_MAP_POSITION;
	private int yPosition = NO_MAP_POSITION;
	@Transient
	private float scale = 1;
	@Transient
	private int xScrollSelection = 0;
	@Transient
	private int yScrollSelection = 0;
	// Flat list of polygon vertices as x,y pairs: [x0, y0, x1, y1, ...].
	private int[] region = null;
	
	public long getBackgroundId() {
		return backgroundId;
	}
	
	public void setBackgroundId(long id) {
		backgroundId = id;
	}
	
	public int getBackgroundAlpha() {
		return backgroundAlpha;
	}
	
	public void setBackgroundAlpha(int alpha) {
		backgroundAlpha = alpha;
	}
	
	public boolean hasMapLocation() {
		if (xPosition != NO_MAP_POSITION && yPosition != NO_MAP_POSITION)
			return true;
		return false;
	}
	
	public int getxPosition() {
		return this.xPosition;
	}
	
	public void setxPosition(int xPosition) {
		this.xPosition = xPosition;
	}
	
	public int getyPosition() {
		return this.yPosition;
	}
	
	public void setyPosition(int yPosition) {
		this.yPosition = yPosition;
	}
	
	public float getScale() {
		return scale;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getxScrollSelection() {
		return xScrollSelection;
	}

	public void setxScrollSelection(int xScrollSelection) {
		this.xScrollSelection = xScrollSelection;
	}

	public int getyScrollSelection() {
		return yScrollSelection;
	}

	public void setyScrollSelection(int yScrollSelection) {
		this.yScrollSelection = yScrollSelection;
	}
	
	public int[] getRegion() {
		return region;
	}

	// The region is stored as given, then its leftmost vertex, with ties broken by smaller y,
	// becomes the map position. For [5,9, 3,7, 3,2], step 0 takes (5,9), step 1 takes (3,7) since
	// 3<5, and step 2 takes (3,2) since 3==3 and 2<7, so the position becomes (3,2). A null
	// region, fewer than 2 values or an odd count leaves the position unchanged.
	public void setRegion(int[] region) {
		this.region = region;
		if (region != null && region.length >= 2 && region.length % 2 == 0) {
			int xMin = -1;
			int yMin = -1;
			for (int i = 0; i < region.length/2; i++) {
				if (i == 0) {
					xMin = region[0];
					yMin = region[1];
				} else {
					if (region[2*i] < xMin) {
						xMin = region[2*i];
						yMin = region[2*i+1];
					} else if (region[2*i] == xMin && region[2*i+1] < yMin) {
						xMin = region[2*i];
						yMin = region[2*i+1];
					}
				}
			}
			// A chosen vertex with -1 in either coordinate matches NO_MAP_POSITION, so the
			// position is left untouched in that case.
			if (xMin != -1 && yMin != -1) {
				setxPosition(xMin);
				setyPosition(yMin);
			}
		}
	}
	
	// Resets view settings and the region, but keeps the x/y position and backgroundId, and fires
	// no refresh, unlike clearMapPosition.
	public void clearMapData() {
		this.scale = 1;
		this.xScrollSelection = 0;
		this.yScrollSelection = 0;
		this.backgroundAlpha = 255;
		this.region = null;
	}
	
	// Unsets both coordinates and the region, so isMapMember becomes false, and then notifies
	// listeners.
	public void clearMapPosition() {
		xPosition = NO_MAP_POSITION;
		yPosition = NO_MAP_POSITION;
		this.region = null;
		fireRefresh();
	}
	
	public List<SmartAdminGroup> getSmartAdminGroups() {
		return smartAdminGroups;
	}

	public void setSmartAdminGroups(List<SmartAdminGroup> smartAdminGroups) {
		this.smartAdminGroups = smartAdminGroups;
	}
	
	public List<SmartUserGroup> getSmartUserGroups() {
		return smartUserGroups;
	}

	public void setSmartUserGroups(List<SmartUserGroup> smartUserGroups) {
		this.smartUserGroups = smartUserGroups;
	}
	
	// Not persisted, and null until the first listener is added, so a freshly loaded node notifies
	// nobody until listeners are attached again.
	@Transient
	protected ArrayList<ISmartOfficeModelChangeListener> listeners = null;
	
	public void addTopologyModelChangeListener( ISmartOfficeModelChangeListener listener ) {
		if ( listeners == null ) {
			listeners = new ArrayList<ISmartOfficeModelChangeListener>();
		}
		if ( listener != null && !listeners.contains( listener ) ) {
			listeners.add( listener );
		}
	}
	
	// Copies the entries, not the list, so a listener added to the parent later does not reach
	// children added earlier. Entries already present are skipped.
	public void addTopologyModelChangeListeners(ArrayList<ISmartOfficeModelChangeListener> listeners) {
		if ( this.listeners == null ) {
			this.listeners = new ArrayList<ISmartOfficeModelChangeListener>();
		}
		if ( listeners != null ) {
			for (ISmartOfficeModelChangeListener listener : listeners) {
				if (!this.listeners.contains( listener )) 
					this.listeners.add(listener);
			}
		}
	}

	public void removeTopologyModelChangeListener( ISmartOfficeModelChangeListener listener ) {
		if ( listener != null && listeners != null && listeners.contains( listener ) ) {
			listeners.remove( listener );
		}
	}
	
	// The list is iterated directly, so a listener must not add or remove listeners on this node
	// from inside its callback.
	protected void fireAdd(SmartOfficeNode added) {
		if ( listeners != null ) {
			for ( ISmartOfficeModelChangeListener listener : listeners ) {
				listener.add( added );
			}
		}
	}
	
	protected void fireRemove(SmartOfficeNode removed) {
		if ( listeners != null ) {
			for ( ISmartOfficeModelChangeListener listener : listeners ) {
				listener.remove( removed );
			}
		}
	}

	// Refresh always reports this node itself, for example after setLabel or clearMapPosition.
	protected void fireRefresh() {
		if ( listeners != null ) {
			for ( ISmartOfficeModelChangeListener listener : listeners ) {
				listener.refresh( this );
			}
		}
	}
	
	// The base class allows moving, deleting and renaming for every node kind; a subclass can
	// override these to refuse.
	public boolean canBeMoved() {
		return true;
	}
	
	public boolean canBeDeleted() {
		return true;
	}
	
	public boolean canBeRenamed() {
		return true;
	}

	// Builds the chain of ancestor labels from the parent upward, stopping at RootNode and leaving
	// out this node's own label. A room under floor "F1" under building "B" under the root gives
	// "/B/F1"; a node directly under the root, or one with no parent, gives "/".
	public String getNodeLocationPath()
	{

		String path = "";
		SmartOfficeNode node = this.getParent();
		while (node != null)
		{
			if (node instanceof RootNode)
				break;

			String localPath = node.getLabel();
			if (path.equals(""))
				path = localPath;
			else
				path = localPath + "/" + path;

			node = node.getParent();
		}

		if (!path.equals(""))
			path = "/" + path;
		else
			path = "/";
		return path;
	}
	
	/**
	 *  Updating status:
	 */
	
	public void updateParentStatus() {
		// The roll-up ends at a node with no parent. The equals test stops a node that names
		// itself as parent from recursing forever.
		SmartOfficeNode parentNode = this.getParent();
		if (parentNode == null || parentNode.equals( this ) )
			return;
		List<SmartOfficeNode> children = parentNode.getChildren();
		if (children == null)
			return;
		// -255 is the "no value" start. Status fields are plain maxima, so -255 remains only if no
		// child has a higher value.
		int tmpDevicesStatus = -255, tmpSensorsStatus = -255, tmpActorsStatus = -255, tmpSensorGroupsStatus = -255, tmpActorGroupsStatus = -255, tmpMaxDimLevel = -255;
		boolean tmpAnyDevices = false, tmpAnySensors = false, tmpAnyActors = false, tmpAnySensorGroups = false, tmpAnyActorGroups = false;
		LightStatus tmpLightStatus = LightStatus.UNKNOWN;
		double tmpMinTemperature = -255, tmpMaxTemperature = -255, tmpMinHumidity = -255, tmpMaxHumidity = -255;
		boolean tmpMotionDetected = false;
		long tmpLastMotionDetectTimestamp = -255;
		GeneralNodeStatus tmpGeneralNodeStatus = GeneralNodeStatus.UNKNOWN;
		int tmpPoeTotalPowerConsumed = -255, tmpPoeTotalPowerConsumedMin = -255, tmpPoeTotalPowerConsumedMax = -255;
		// Each call recomputes the parent from all of its children instead of adjusting one value,
		// so the result does not depend on which child triggered it.
		for (SmartOfficeNode child : children) {
			tmpDevicesStatus = Math.max(child.devicesStatus, tmpDevicesStatus);
			tmpAnyDevices |= child.anyDevices;
			tmpSensorsStatus = Math.max(child.sensorsStatus, tmpSensorsStatus);
			tmpAnySensors |= child.anySensors;
			tmpActorsStatus = Math.max(child.actorsStatus, tmpActorsStatus);
			tmpAnyActors |= child.anyActors;
			tmpSensorGroupsStatus = Math.max(child.sensorGroupsStatus, tmpSensorGroupsStatus);
			tmpAnySensorGroups |= child.anySensorGroups;
			tmpActorGroupsStatus = Math.max(child.actorGroupsStatus, tmpActorGroupsStatus);
			tmpAnyActorGroups |= child.anyActorGroups;
			// Children still at -255 are skipped, so unknown readings do not drag a min or max.
			// For child temperatures 19.5, -255 and 21, min is 19.5 and max is 21; if every child
			// has -255, the parent keeps -255.
			if (child.maxDimLevel != -255)
				tmpMaxDimLevel = ((tmpMaxDimLevel != -255) ? Math.max(tmpMaxDimLevel, child.maxDimLevel) : child.maxDimLevel);
			// The enum ordinal decides the result, so the most severe child value wins.
			if (child.lightStatus.compareTo(tmpLightStatus) > 0)
				tmpLightStatus = child.lightStatus;
			if (child.minTemperature != -255)
				tmpMinTemperature = ((tmpMinTemperature != -255) ? Math.min(tmpMinTemperature, child.minTemperature) : child.minTemperature);
			if (child.maxTemperature != -255)
				tmpMaxTemperature = ((tmpMaxTemperature != -255) ? Math.max(tmpMaxTemperature, child.maxTemperature) : child.maxTemperature);
			if (child.minHumidity != -255)
				tmpMinHumidity = ((tmpMinHumidity != -255) ? Math.min(tmpMinHumidity, child.minHumidity) : child.minHumidity);
			if (child.maxHumidity != -255)
				tmpMaxHumidity = ((tmpMaxHumidity != -255) ? Math.max(tmpMaxHumidity, child.maxHumidity) : child.maxHumidity);
			tmpMotionDetected |= child.motionDetected;
			// Latest timestamp wins; with no child ever reporting motion, the result stays -255.
			tmpLastMotionDetectTimestamp = Math.max(tmpLastMotionDetectTimestamp, child.lastMotionDetectTimestamp);
			if (child.generalNodeStatus.compareTo(tmpGeneralNodeStatus) > 0)
				tmpGeneralNodeStatus = child.generalNodeStatus;
			// Unlike the other readings, the total is summed. For children with 10, -255 and 5,
			// the total is 15, the min is 5 and the max is 10.
			if (child.poeTotalPowerConsumed != -255) {
				tmpPoeTotalPowerConsumed = ((tmpPoeTotalPowerConsumed != -255) ? tmpPoeTotalPowerConsumed + child.poeTotalPowerConsumed : child.poeTotalPowerConsumed);
				tmpPoeTotalPowerConsumedMin = ((tmpPoeTotalPowerConsumedMin != -255) ? Math.min(tmpPoeTotalPowerConsumedMin, child.poeTotalPowerConsumed) : child.poeTotalPowerConsumed);
				tmpPoeTotalPowerConsumedMax = ((tmpPoeTotalPowerConsumedMax != -255) ? Math.max(tmpPoeTotalPowerConsumedMax, child.poeTotalPowerConsumed) : child.poeTotalPowerConsumed);
			}
		}
		parentNode.devicesStatus = tmpDevicesStatus;
		parentNode.anyDevices = tmpAnyDevices;
		parentNode.sensorsStatus = tmpSensorsStatus;
		parentNode.anySensors = tmpAnySensors;
		parentNode.actorsStatus = tmpActorsStatus;
		parentNode.anyActors = tmpAnyActors;
		parentNode.sensorGroupsStatus = tmpSensorGroupsStatus;
		parentNode.anySensorGroups = tmpAnySensorGroups;
		parentNode.actorGroupsStatus = tmpActorGroupsStatus;
		parentNode.anyActorGroups = tmpAnyActorGroups;
		parentNode.maxDimLevel = tmpMaxDimLevel;
		parentNode.lightStatus = tmpLightStatus;
		parentNode.minTemperature = tmpMinTemperature;
		parentNode.maxTemperature = tmpMaxTemperature;
		parentNode.minHumidity = tmpMinHumidity;
		parentNode.maxHumidity = tmpMaxHumidity;
		// Averages are not aggregated over children. They are copied only from a SmartDirectorNode
		// into its RoomNode parent, so any other parent keeps its previous average.
		if (this instanceof SmartDirectorNode && parentNode instanceof RoomNode) {
			parentNode.avgTemperature = this.avgTemperature;
			parentNode.avgHumidity = this.avgHumidity;
		}
		parentNode.motionDetected = tmpMotionDetected;
		parentNode.lastMotionDetectTimestamp = tmpLastMotionDetectTimestamp;
		parentNode.generalNodeStatus = tmpGeneralNodeStatus;
		parentNode.poeTotalPowerConsumed = tmpPoeTotalPowerConsumed;
		parentNode.poeTotalPowerConsumedMin = tmpPoeTotalPowerConsumedMin;
		parentNode.poeTotalPowerConsumedMax = tmpPoeTotalPowerConsumedMax;
		// Recurses upward so every ancestor up to the top is recomputed from its own children in
		// turn.
		parentNode.updateParentStatus();
	}
	
	// Lighter than updateParentStatus: only generalNodeStatus moves. If this node is worse than
	// its parent, the parent is raised at once and the climb continues. If it is better, the
	// parent's children are scanned for the worst value, stopping early at ALARM, and the climb
	// continues only if the parent's status changes. Equal status stops at once. Example: a parent
	// shows WARNING because of child A; A turns OK while its siblings are OK and UNKNOWN, so the
	// parent becomes OK and its own parent is checked.
	public void updateParentGeneralNodeStatus() {
		SmartOfficeNode parentNode = this.getParent();
		if (parentNode != null) {
			if (generalNodeStatus.compareTo(parentNode.generalNodeStatus) > 0) {
				parentNode.generalNodeStatus = generalNodeStatus;
				parentNode.updateParentGeneralNodeStatus();
			} else if (generalNodeStatus.compareTo(parentNode.generalNodeStatus) < 0) {
				List<SmartOfficeNode> children = parentNode.getChildren();
				GeneralNodeStatus worseStatus = GeneralNodeStatus.UNKNOWN;
				for (SmartOfficeNode child : children) {
					if (child.generalNodeStatus.compareTo(worseStatus) > 0) {
						worseStatus = child.generalNodeStatus;
						if (worseStatus == GeneralNodeStatus.ALARM)
							break;
					}
				}
				if (parentNode.generalNodeStatus != worseStatus) {
					parentNode.generalNodeStatus = worseStatus;
					parentNode.updateParentGeneralNodeStatus();
				}
			}
		}
	}
	
	// Every aggregated field below is @Transient, so after loading it holds its start value until
	// a roll-up fills it in.
	@Transient
	protected GeneralNodeStatus generalNodeStatus = GeneralNodeStatus.UNKNOWN;
	public GeneralNodeStatus getGeneralNodeStatus() {
		return generalNodeStatus;
	}
	
	// Numeric severity where larger wins in updateParentStatus; -255 means no child reported a
	// value.
	@Transient
	protected int devicesStatus = -255;
	@Transient
	protected boolean anyDevices = false;
	public int getDevicesStatus() {
		return devicesStatus;
	}
	public boolean anyDevices() {
		return anyDevices;
	}
	@Transient
	protected int actorsStatus = -255;
	@Transient
	protected boolean anyActors = false;
	public int getActorsStatus() {
		return actorsStatus;
	}
	public boolean anyActors() {
		return anyActors;
	}
	@Transient
	protected int sensorsStatus = -255;
	@Transient
	protected boolean anySensors = false;
	public int getSensorsStatus() {
		return sensorsStatus;
	}
	public boolean anySensors() {
		return anySensors;
	}
	@Transient
	protected int actorGroupsStatus = -255;
	@Transient
	protected boolean anyActorGroups = false;
	public int getActorGroupsStatus() {
		return actorGroupsStatus;
	}
	public boolean anyActorGroups() {
		return anyActorGroups;
	}
	@Transient
	protected int sensorGroupsStatus = -255;
	@Transient
	protected boolean anySensorGroups = false;
	public int getSensorGroupsStatus() {
		return sensorGroupsStatus;
	}
	public boolean anySensorGroups() {
		return anySensorGroups;
	}
	@Transient
	protected double minTemperature = -255;
	// In this class it is set only by the roll-up from a SmartDirectorNode into its RoomNode
	// parent; other nodes keep -255.
	@Transient
	protected double avgTemperature = -255;
	@Transient
	protected double maxTemperature = -255;
	public double getMinTemperature() {
		return minTemperature;
	}
	public double getAvgTemperature() {
		return avgTemperature;
	}
	public double getMaxTemperature() {
		return maxTemperature;
	}
	@Transient
	protected double minHumidity = -255;
	@Transient
	protected double avgHumidity = -255;
	@Transient
	protected double maxHumidity = -255;
	public double getMinHumidity() {
		return minHumidity;
	}
	public double getAvgHumidity() {
		return avgHumidity;
	}
	public double getMaxHumidity() {
		return maxHumidity;
	}
	@Transient
	protected boolean motionDetected = false;
	public boolean isMotionDetected() {
		return motionDetected;
	}
	@Transient
	protected long lastMotionDetectTimestamp = -255;
	public long getLastMotionDetectTimestamp() {
		return lastMotionDetectTimestamp;
	}
	@Transient
	protected LightStatus lightStatus = LightStatus.UNKNOWN;
	public LightStatus getLightStatus() {
		return lightStatus;
	}
	@Transient
	protected int maxDimLevel = -255;
	public int getMaxDimLevel() {
		return maxDimLevel;
	}
	// Total is the sum over children, while Min and Max are the smallest and largest single child
	// values; -255 throughout means no child reported a value.
	@Transient
	protected int poeTotalPowerConsumed = -255;
	@Transient
	protected int poeTotalPowerConsumedMin = -255;
	@Transient
	protected int poeTotalPowerConsumedMax = -255;
	public int getPoeTotalPowerConsumed() {
		return poeTotalPowerConsumed;
	}
	public int getPoeTotalPowerConsumedMin() {
		return poeTotalPowerConsumedMin;
	}
	public int getPoeTotalPowerConsumedMax() {
		return poeTotalPowerConsumedMax;
	}
	// Only read by nodes without children; a node with children ignores it and builds its list
	// from its descendants.
	@Transient
	protected ArrayList<SmartOfficeProblem> problems = null;
	public ArrayList<SmartOfficeProblem> getProblems() {
		// Built fresh on each call by merging the children's lists depth-first; an empty result is
		// returned as null, not as an empty list, so callers must check for null.
		if (hasChildren()) {
			List<SmartOfficeNode> children = getChildren();
			ArrayList<SmartOfficeProblem> problems = new ArrayList<SmartOfficeProblem>();
			for (SmartOfficeNode child : children) {
				ArrayList<SmartOfficeProblem> roomProblems = child.getProblems();
				if (roomProblems != null)
					problems.addAll(child.getProblems());
			}
			if (problems.size() != 0)
				return problems;
			return null;
		}
		return problems;
	}

	/**
	 *  rest api data_points stuff
	 */

	public List<DataPoint> getDataPoints() {
		return getDataPoints(false);
	}

	// RootNode asks the controller for its lists instead of walking the tree, and the flag chooses
	// which controller list is used. Other nodes return a new list: with the flag false, the
	// descendants' points come first, depth-first, followed by the node's own; with the flag true,
	// only the node's own points.
	public List<DataPoint> getDataPoints(boolean direct_child_only)
	{
		if (this instanceof RootNode)
		{
			List<DataPoint> dataPoints = direct_child_only ? SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAllAssigned() : SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll();
			return dataPoints;
		}

		List<DataPoint> dataPoints = new ArrayList<DataPoint>();
		if (!direct_child_only && hasChildren()) {
			List<SmartOfficeNode> children = getChildren();
			for (SmartOfficeNode child : children) {
				List<DataPoint> childDataPoints = child.getDataPoints(false);
				if (childDataPoints != null)
					dataPoints.addAll(childDataPoints);
			}
		}
		dataPoints.addAll(assignedDataPoints);

		return dataPoints;
	}

	// Collects the whole subtree on every call and returns the first match in that order.
	public DataPoint getDataPointById(long id) {
		for (DataPoint dataPoint : getDataPoints()) {
			if (dataPoint.getId() == id) {
				return dataPoint;
			}
		}
		return null;
	}

	public DataPoint getDataPointByName(String name) {
		for (DataPoint dataPoint : getDataPoints() ) {
			// Where names repeat inside the subtree, the first point in descendants-first order is
			// returned.
			if (dataPoint.getName().equals(name)) {
				return dataPoint;
			}
		}
		return null;
	}


	public DataPoint getDataPointByNameAndClass(String name, String dpClassName) {
		// The class name is converted once, and each point is then compared to it by identity.
		DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(dpClassName);
		for (DataPoint dataPoint : getDataPoints() ) {
			if (dataPoint.getName().equals(name) && dataPoint.getDataPointClassName()==className) {
				return dataPoint;
			}
		}
		return null;
	}

	// OTHER is refused without searching. Only SmartDirector actor or sensor points match, and
	// only when device and instance are equal and the attribute is the same.
	public DataPoint getDataPointByDeviceInstanceAttribute(String device, String instance, String attribute) {
		DataPoint.Attribute attr = DataPoint.Attribute.valueOf(attribute);
		if (attr == null || attr==DataPoint.Attribute.OTHER)
			return null;

		for (DataPoint dataPoint : getDataPoints() ) {
			if ((	(dataPoint instanceof DataPointSmartDirectorActor) &&
					((DataPointSmartDirectorActor) dataPoint).getDevice() != null &&
					((DataPointSmartDirectorActor) dataPoint).getDevice().equals(device) &&
					((DataPointSmartDirectorActor) dataPoint).getInstance() != null &&
					((DataPointSmartDirectorActor) dataPoint).getInstance().equals(instance) &&
					((DataPointSmartDirectorActor) dataPoint).getAttribute() != null &&
					((DataPointSmartDirectorActor) dataPoint).getAttribute() == attr
				)
				|| (
					(dataPoint instanceof DataPointSmartDirectorSensor) &&
					((DataPointSmartDirectorSensor) dataPoint).getDevice() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getDevice().equals(device) &&
					((DataPointSmartDirectorSensor) dataPoint).getInstance() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getInstance().equals(instance) &&
					((DataPointSmartDirectorSensor) dataPoint).getAttribute() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getAttribute() == attr
				)) {
				return dataPoint;
			}
		}
		return null;
	}

	public DataPoint getDataPointByDeviceInstanceClassName(String device, String instance, String dpClassName) {
		DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(dpClassName);
		// A null or Other class name returns null at once, so no point of class Other can be
		// looked up this way.
		if (className == null || className==DataPointClass.DataPointClassName.Other)
			return null;

		for (DataPoint dataPoint : getDataPoints() ) {
			if ((	(dataPoint instanceof DataPointSmartDirectorActor) &&
					((DataPointSmartDirectorActor) dataPoint).getDevice() != null &&
					((DataPointSmartDirectorActor) dataPoint).getDevice().equals(device) &&
					((DataPointSmartDirectorActor) dataPoint).getInstance() != null &&
					((DataPointSmartDirectorActor) dataPoint).getInstance().equals(instance) &&
					((DataPointSmartDirectorActor) dataPoint).getDataPointClassName() != null &&
					((DataPointSmartDirectorActor) dataPoint).getDataPointClassName() == className
					)
					|| (
					(dataPoint instanceof DataPointSmartDirectorSensor) &&
					((DataPointSmartDirectorSensor) dataPoint).getDevice() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getDevice().equals(device) &&
					((DataPointSmartDirectorSensor) dataPoint).getInstance() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getInstance().equals(instance) &&
					((DataPointSmartDirectorSensor) dataPoint).getDataPointClassName() != null &&
					((DataPointSmartDirectorSensor) dataPoint).getDataPointClassName() == className
			)) {
				return dataPoint;
			}
		}
		return null;
	}

	public DataPoint getDataPointByCustomId(String custom_id) {
		for (DataPoint dataPoint : getDataPoints() ) {
			// Points without a custom id are skipped, so a null argument matches nothing.
			if (dataPoint.getCustomId() != null && dataPoint.getCustomId().equals(custom_id)) {
				return dataPoint;
			}
		}
		return null;
	}

	/**
	 * getAsJsonNodeObject(ObjectMapper mapper)
	 * important info of node as json
	 * @return ObjectNode
	 */
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		// With a null mapper a new one is made; passing a mapper lets the visualization template
		// share it.
		if (mapper == null)
			mapper = new ObjectMapper();
		ObjectNode jsonObjectBuilder = mapper.createObjectNode();
		jsonObjectBuilder.put("id", this.id);
		jsonObjectBuilder.put("custom_id", this.getCustom_id() != null ? this.getCustom_id() : "unknown");
		jsonObjectBuilder.put("object", this.getClass().getSimpleName());
		jsonObjectBuilder.put("label", this.getLabel() != null ? this.getLabel() : "unknown");

		if (this.visualizationTemplate != null)
			jsonObjectBuilder.set("visualizationTemplate", this.visualizationTemplate.getAsJsonObjectNode(mapper));

		return jsonObjectBuilder;
	}

	// Flat summary of the node with no children or data points. Any exception is logged and turned
	// into null; a null id, for example, cannot be unboxed for add(String, int) and ends up here.
	public JsonObject getAsJsonObject()
	{
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("id", this.id); // Integer
			jsonObjectBuilder.add("custom_id", this.getCustom_id() != null ? this.getCustom_id() : "unknown"); // String
			jsonObjectBuilder.add("object", this.getClass().getSimpleName()); // String
			jsonObjectBuilder.add("label", this.getLabel() != null ? this.getLabel() : "unknown"); // String

			return jsonObjectBuilder.build();
		} catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	// Direct children only; children whose summary fails are left out.
	public JsonArray getChildrenAsJsonObject() {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (SmartOfficeNode smartOfficeNode : children) {
			JsonObject jsonObject = smartOfficeNode.getAsJsonObject();
			if (jsonObject != null)
				jsonArrayBuilder.add(jsonObject);
		}
		return jsonArrayBuilder.build();
	}

	public JsonArray getChildrenDevicesAsJsonObject() {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		getChildrenDevicesAsJsonObject(jsonArrayBuilder);
		return jsonArrayBuilder.build();
	}

	// One builder is passed down the recursion and filled in place. Device nodes are added but
	// never entered, so devices nested inside a device are not listed, while all other nodes are
	// descended into.
	private JsonArrayBuilder getChildrenDevicesAsJsonObject(JsonArrayBuilder jsonArrayBuilder) {
		if (jsonArrayBuilder == null)
			jsonArrayBuilder = Json.createArrayBuilder();
		for (SmartOfficeNode smartOfficeNode : children) {
			if (smartOfficeNode instanceof DeviceNode) {
				JsonObject jsonObject = smartOfficeNode.getAsJsonObject();
				if (jsonObject != null)
					jsonArrayBuilder.add(jsonObject);
			} else {
				jsonArrayBuilder = smartOfficeNode.getChildrenDevicesAsJsonObject( jsonArrayBuilder );
			}
		}
		return jsonArrayBuilder;
	}

	public JsonArray getDataPointsByNameAsJsonObject(String name_datapoint) {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		getDataPointsByNameAsJsonObject(jsonArrayBuilder, name_datapoint);
		return jsonArrayBuilder.build();
	}

	// Descends through non-device nodes; for each DeviceNode reached, the first point with that
	// name in the device's own subtree is added, so there is at most one point per device.
	private JsonArrayBuilder getDataPointsByNameAsJsonObject(JsonArrayBuilder jsonArrayBuilder, String name_datapoint) {
		if (jsonArrayBuilder == null)
			jsonArrayBuilder = Json.createArrayBuilder();
		for (SmartOfficeNode smartOfficeNode : children) {
			if (smartOfficeNode instanceof DeviceNode) {
				DataPoint dp = smartOfficeNode.getDataPointByName(name_datapoint);
				if (dp != null) {
					JsonObject json = dp.getAsJsonObject();
					if (json != null)
						jsonArrayBuilder.add(json);
				}
			} else {
				jsonArrayBuilder = smartOfficeNode.getDataPointsByNameAsJsonObject( jsonArrayBuilder, name_datapoint );
			}
		}
		return jsonArrayBuilder;
	}

	public JsonArray getDataPointsByDeviceInstanceAttributeAsJsonObject(String device_datapoint, String instance_datapoint, String attribute_datapoint) {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		getDataPointsByDeviceInstanceAttributeAsJsonObject(jsonArrayBuilder, device_datapoint, instance_datapoint, attribute_datapoint);
		return jsonArrayBuilder.build();
	}

	// Same walk as the name search, with each device matched on device, instance and attribute; an
	// attribute of OTHER yields nothing for any device.
	private JsonArrayBuilder getDataPointsByDeviceInstanceAttributeAsJsonObject(JsonArrayBuilder jsonArrayBuilder, String device_datapoint, String instance_datapoint, String attribute_datapoint) {
		if (jsonArrayBuilder == null)
			jsonArrayBuilder = Json.createArrayBuilder();
		for (SmartOfficeNode smartOfficeNode : children) {
			if (smartOfficeNode instanceof DeviceNode) {
				DataPoint dp = smartOfficeNode.getDataPointByDeviceInstanceAttribute(device_datapoint, instance_datapoint, attribute_datapoint);
				if (dp != null) {
					JsonObject json = dp.getAsJsonObject();
					if (json != null)
						jsonArrayBuilder.add(json);
				}
			} else {
				jsonArrayBuilder = smartOfficeNode.getDataPointsByDeviceInstanceAttributeAsJsonObject( jsonArrayBuilder, device_datapoint, instance_datapoint, attribute_datapoint );
			}
		}
		return jsonArrayBuilder;
	}

	// For RootNode, the controller's lists are used, as chosen in getDataPoints.
	public JsonArray getDataPointsAsJsonObject(boolean direct_child_only) {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		List<DataPoint> dps = getDataPoints( direct_child_only );
		if (dps != null) {
			for (DataPoint dataPoint : dps) {
					JsonObject jsonObject = dataPoint.getAsJsonObject();
					if (jsonObject != null)
						jsonArrayBuilder.add(jsonObject);
			}
		}

		return jsonArrayBuilder.build();
	}

	// Accepted types are "actor_group_status", "sensor_group_status", "actor" and "sensor"; any
	// other string gives an empty array.
	public JsonArray getFilteredDataPointsAsJsonObject(boolean direct_child_only, String type) {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		List<DataPoint> dps = getDataPoints( direct_child_only );
		if (dps != null) {
			for (DataPoint dataPoint : dps) {
				if (type.equals("actor_group_status") && dataPoint instanceof DataPointSmartDirectorActorGroup) {
					JsonObject jsonObject = dataPoint.getAsJsonObject();
					if (jsonObject != null)
						jsonArrayBuilder.add(jsonObject);
				}
				else if (type.equals("sensor_group_status") && dataPoint instanceof DataPointSmartDirectorSensorGroup) {
					JsonObject jsonObject = dataPoint.getAsJsonObject();
					if (jsonObject != null)
						jsonArrayBuilder.add(jsonObject);
				}
				else if (type.equals("actor") && dataPoint instanceof DataPointSmartDirectorActor) {
					JsonObject jsonObject = dataPoint.getAsJsonObject();
					if (jsonObject != null)
						jsonArrayBuilder.add(jsonObject);
				}
				else if (type.equals("sensor") && dataPoint instanceof DataPointSmartDirectorSensor) {
					JsonObject jsonObject = dataPoint.getAsJsonObject();
					if (jsonObject != null)
						jsonArrayBuilder.add(jsonObject);
				}
			}
		}

		return jsonArrayBuilder.build();
	}

	// OK maps to 1, WARNING to 2 and ALARM to 3; UNKNOWN, or a null argument, maps to 0.
	protected int getGeneralJSONStatus(SmartOfficeNode.GeneralNodeStatus generalNodeStatus) {
		if (generalNodeStatus == SmartOfficeNode.GeneralNodeStatus.OK)
			return 1;
		else if (generalNodeStatus == SmartOfficeNode.GeneralNodeStatus.ALARM )
			return 3;
		else if (generalNodeStatus == SmartOfficeNode.GeneralNodeStatus.WARNING )
			return 2;
		else
			return 0;
	}

	// Starts from the given node, not from this one, and returns it if it already matches. A match
	// must exist up the chain, since reaching a null parent makes parent.getParent() throw.
	public SmartOfficeNode getParentByType(SmartOfficeNode parent, Class<?> object) {
		return object.isInstance(parent) ? parent : getParentByType( parent.getParent(), object );
	}

	protected abstract String getRestApiNodeUrlPath();
	public abstract String getRestApiNodeUrl();

	// Builds the same content as getAsJsonNodeObject, always with a new mapper.
	public ObjectNode getAsJsonObjectNode()
	{
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode objectNode = mapper.createObjectNode();
		objectNode.put("id", this.id);
		objectNode.put("custom_id", this.getCustom_id() != null ? this.getCustom_id() : "unknown");
		objectNode.put("object", this.getClass().getSimpleName());
		objectNode.put("label", this.getLabel() != null ? this.getLabel() : "unknown");

		if (this.visualizationTemplate != null)
			objectNode.set("visualizationTemplate", this.visualizationTemplate.getAsJsonObjectNode(mapper));

		return objectNode;
	}

	//visualization
	private NodeVisualizationTemplate visualizationTemplate;
	// When set, its JSON form is embedded under "visualizationTemplate" by both ObjectNode
	// builders.
	public NodeVisualizationTemplate getVisualizationTemplate() {
		return visualizationTemplate;
	}
	public void setVisualizationTemplate(NodeVisualizationTemplate visualizationTemplate) {
		this.visualizationTemplate = visualizationTemplate;
	}
}
