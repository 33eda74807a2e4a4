package com.selvevio.smartOffice.model.smartStatistics.configuration;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.LinkedHashMap;

/**
 * Statistics settings stored for one node of the smart building tree, as named text parameters
 * (table NodeConfig). The map holds only the parameters read from the database or set since.
 */
public abstract class NodeConfig {

	private final SmartOfficeNode node;
	/**
	 * LinkedHashMap keeps parameters in the order first put; setting a name again keeps its place.
	 */
	private final LinkedHashMap<String, String> parametersMap = new LinkedHashMap<>();

	protected NodeConfig(SmartOfficeNode node) {
		this.node = node;
	}

	public SmartOfficeNode getNode() {
		return node;
	}

	public LinkedHashMap<String, String> getParametersMap() {
		// The live map, not a copy: a change made through it goes into this config.
		return parametersMap;
	}

	protected String getParameter(String name) {
		return parametersMap.get(name);
	}

	/**
	 * A null value removes the parameter.
	 */
	protected void setParameter(String name, String value) {
		if (value == null)
			parametersMap.remove(name);
		else
			parametersMap.put(name, value);
	}
}
