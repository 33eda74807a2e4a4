package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The single root of the smart office tree (id 1). Its children are the locations. It is the base
 * of the REST API paths, "/sbm/v1.0".
 */
@Entity
@DiscriminatorValue(SmartOfficeNode.NODE_ID_ROOT)
public class RootNode extends SmartOfficeNode {

	@Override
	public boolean elementCanBeAdd(Object object) {
		// Checks the exact runtime class; a null object throws.
		return canBeChild(object.getClass());
	}

	@Override
	public boolean canBeChild(Class<? extends Object> nodeObjectClass) {
		// == rather than isAssignableFrom, so subclasses of LocationNode are refused.
		return nodeObjectClass == LocationNode.class;
	}

	@Override
	public boolean canBeMoved() {
		return false;
	}

	@Override
	public boolean canBeDeleted() {
		return false;
	}

	@Override
	public boolean canBeRenamed() {
		return false;
	}

	@Override
	protected String getRestApiNodeUrlPath() {
		// Every node path builds on this one, for example "/sbm/v1.0/locations" below.
		return "/sbm/v1.0";
	}

	@Override
	public String getRestApiNodeUrl() {
		return getRestApiNodeUrlPath() + "/locations";
	}
}
