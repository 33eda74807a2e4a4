package com.selvevio.eventManager.repository.model;

import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The filters of an events/alarms query (EventsController): time range, severities, relevances,
 * sources, event types, acknowledge state, rules, data points and source ids, the chart category
 * the result is grouped by, and the selected smart office node with its rooms and devices.
 * A null or empty filter does not restrict.
 */
public class FiltersWrapper implements Cloneable {

	/**
	 * Several filters are public fields with only a setter, so callers read them directly.
	 */
	public Date from;
	public Date to;
	public Long[] severity;
	public Integer[] relevance;
	public Integer[] source;
	public Integer[] eventsTypes;
	/** 1 acknowledged, 0 not acknowledged */
	public Integer[] acknowledge;
	public List<Long> rulesIds;
	public String chartCategoryKey;
	public String[] dpClassesNames;
	private List<Long> dpsIds;
	private String srcId;
	private List<String> srcIds;
	/**
	 * Both flags are false unless set, so a new wrapper asks for the events themselves.
	 */
	private boolean amountsOnly = false;
	private boolean showUnassigned = false;
	private SmartOfficeNode selectedNode;
	private RoomNode[] rooms;
	private DeviceNode[] devices;

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public Long[] getSeverity() {
		return severity;
	}

	public void setSeverity(Long[] severity) {
		this.severity = severity;
	}

	public void setRelevance(Integer[] relevance) {
		this.relevance = relevance;
	}

	public Integer[] getSource() {
		return source;
	}

	public void setSource(Integer[] source) {
		this.source = source;
	}

	public void setEventsTypes(Integer[] eventsTypes) {
		this.eventsTypes = eventsTypes;
	}

	public void setAcknowledge(Integer[] acknowledge) {
		this.acknowledge = acknowledge;
	}

	public void setRulesIds(List<Long> rulesIds) {
		this.rulesIds = rulesIds;
	}

	public String getChartCategoryKey() {
		return chartCategoryKey;
	}

	public void setChartCategoryKey(String chartCategoryKey) {
		this.chartCategoryKey = chartCategoryKey;
	}

	public void setDpClassesNames(String[] dpClassesNames) {
		this.dpClassesNames = dpClassesNames;
	}

	public List<Long> getDpsIds() {
		return dpsIds;
	}

	public void setDpsIds(List<Long> dpsIds) {
		this.dpsIds = dpsIds;
	}

	public String getSrcId() {
		return srcId;
	}

	/** @param srcId text searched (case-insensitively) in the event source ids, null for none */
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public List<String> getSrcIds() {
		return srcIds;
	}

	public void setSrcIds(List<String> srcIds) {
		this.srcIds = srcIds;
	}

	/** true: only the amounts are wanted, not the events */
	public boolean isAmountsOnly() {
		return amountsOnly;
	}

	public void setAmountsOnly(boolean amountsOnly) {
		this.amountsOnly = amountsOnly;
	}

	public boolean isShowUnassigned() {
		return showUnassigned;
	}

	public void setShowUnassigned(boolean showUnassigned) {
		this.showUnassigned = showUnassigned;
	}

	public SmartOfficeNode getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(SmartOfficeNode selectedNode) {
		this.selectedNode = selectedNode;
	}

	public RoomNode[] getRooms() {
		return rooms;
	}

	public void setRooms(RoomNode[] rooms) {
		this.rooms = rooms;
	}

	public DeviceNode[] getDevices() {
		return devices;
	}

	public void setDevices(DeviceNode[] devices) {
		this.devices = devices;
	}

	/** @return a copy whose lists can be narrowed without changing this one */
	@Override
	public FiltersWrapper clone() throws CloneNotSupportedException {
		// Object.clone does not throw here because the class implements Cloneable. The copy is
		// shallow: the arrays, selectedNode, rooms and devices stay shared with this object, so
		// changing an array element in the copy changes the original too.
		FiltersWrapper copy = (FiltersWrapper) super.clone();
		// Only the three lists get new instances. A null list stays null, so "no restriction"
		// carries over to the copy.
		copy.rulesIds = rulesIds != null ? new ArrayList<Long>(rulesIds) : null;
		copy.dpsIds = dpsIds != null ? new ArrayList<Long>(dpsIds) : null;
		copy.srcIds = srcIds != null ? new ArrayList<String>(srcIds) : null;
		return copy;
	}
}
