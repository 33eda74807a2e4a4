package com.selvevio.smartOfficeWeb.controller.technics;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.io.File;

/**
 * Finds the uploaded technics pages (dataDir/custom/technics/&lt;node id&gt;) of the technics tree.
 */
public class TechnicController {

	/**
	 * Leading and trailing "/". The node id is appended directly, e.g. node 42 gives
	 * "/custom/technics/42".
	 */
	static final String TECHNICS_LOCATION = "/custom/technics/";

	private static TechnicController technicController = null;

	private TechnicController() {
	}

	public static TechnicController getTechnicController() {
		if (technicController == null) {
			technicController = new TechnicController();
		}
		return technicController;
	}

	/**
	 * The location (relative to dataDir, with a leading "/") of the technics pages that apply to
	 * the node: its own folder when it has one, else the nearest ancestor's that has one, else its
	 * own (not yet existing) folder.
	 */
	public String findTechnicLocationPath(SmartOfficeNode node) {
		// Walks from the node up through its parents until getParent returns null.
		for (SmartOfficeNode n = node; n != null; n = n.getParent()) {
			File dir = ExternalPageManager.getDestFile(n);
			if (dir.isDirectory()) {
				return TECHNICS_LOCATION + n.getId();
			}
		}
		// Reached when no folder exists on the path. node must not be null here.
		return TECHNICS_LOCATION + node.getId();
	}
}
