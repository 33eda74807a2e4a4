package com.selvevio.smartOffice.controller;

import com.selvevio.eventManager.EventManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Switches the lights of all smart directors at or below a node to one light scene, by setting
 * the dim level of their light actor groups: off, automatic (the directors' own control), dimmed,
 * full light, and emergency light (full light as well).
 */
public class SmartDirectorLightSceneSwitchController {

	public static final int SCENE_IDX_OFF = 0;
	public static final int SCENE_IDX_AUTO = 1;
	public static final int SCENE_IDX_DIMM = 2;
	public static final int SCENE_IDX_MAX = 3;
	public static final int SCENE_IDX_EMERGENCY = 4;

	/** Dim level written for each scene; an empty value hands the group back to automatic. */
	private static final String[] SCENE_DIM_LEVELS = { "0", "", "30", "100", "100" };

	/**
	 * Writes the scene in the background and reports how many light groups took it.
	 */
	public void setScene(SmartOfficeNode node, int sceneIdx) {
		// An index out of range is ignored without any dialog.
		if (node == null || sceneIdx < 0 || sceneIdx >= SCENE_DIM_LEVELS.length)
			return;
		String user = EventManager.getCurrentUserName();
		// Display.getCurrent() is null off the SWT UI thread. Called from another thread, the
		// scene is still written but no dialog shows.
		Display display = Display.getCurrent();
		Thread thread = new Thread(() -> {
			int[] result = switchScene(node, SCENE_DIM_LEVELS[sceneIdx], user);
			if (display != null && !display.isDisposed()) {
				// SWT widgets may only be touched on the UI thread, hence asyncExec.
				display.asyncExec(() -> MessageDialog.openInformation(display.getActiveShell(), node.getLabel(),
						String.format("Light scene set for %d of %d light groups.", result[0], result[0] + result[1])));
			}
		}, "light scene switch");
		// Daemon, so a switch still running does not keep the application from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Returns {groups switched, groups failed}.
	 */
	private static int[] switchScene(SmartOfficeNode node, String dimLevel, String user) {
		int[] result = new int[2];
		for (SmartDirectorNode director : getDirectors(node)) {
			for (DataPoint dataPoint : director.getDataPoints()) {
				// Only light dim level actor groups are written; every other data point is left
				// alone.
				if (dataPoint instanceof DataPointSmartDirectorActorGroup && dataPoint.getDataPointClassName() == DataPointClassName.LightDimLevel) {
					if (dataPoint.writeValue(dimLevel, true, user))
						result[0]++;
					else
						result[1]++;
				}
			}
		}
		return result;
	}

	private static List<SmartDirectorNode> getDirectors(SmartOfficeNode node) {
		List<SmartDirectorNode> directors = new ArrayList<>();
		if (node instanceof SmartDirectorNode)
			directors.add((SmartDirectorNode) node);
		List<SmartDirectorNode> below = SmartOfficeModelController.getSmartOfficeModelController().getSmartDirectorNodesOfParentNode(node);
		if (below != null)
			directors.addAll(below);
		return directors;
	}
}
