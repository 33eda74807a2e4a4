package com.selvevio.smartOffice.model.smartOfficeModel;

/**
 * Told by the smart office nodes when a child is added or removed or a node changed (for example
 * its label or map position), so views showing the model can follow it.
 */
public interface ISmartOfficeModelChangeListener {

	void add(SmartOfficeNode added);

	void remove(SmartOfficeNode removed);

	/**
	 * The tree structure is unchanged; only the node's own data changed.
	 */
	void refresh(SmartOfficeNode changed);
}
