/*
 * Ties each Smart Office part to a view reached through a static accessor, so each part writes
 * into one shared view object and keeps no state of its own. The workbench creates the part object
 * and calls its @PostConstruct method with the part's composite. The view takes that composite as
 * its parent and then builds its controls in it. The topology and visualisation parts also read
 * the tree controller's current selection, so they open on whatever node is selected when they are
 * first rendered.
 */
package brivano.view.smartOffice;

import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.views.smartDevices.SmartDevicesTableView;
import com.selvevio.smartOffice.views.smartNode.DataPointsView;
import com.selvevio.smartOffice.views.smartNode.NodeDevicesStatusView;
import com.selvevio.smartOffice.views.smartNode.ProblemsView;
import com.selvevio.smartOffice.views.smartNode.VisualizationView;
import com.selvevio.smartOffice.views.smartNode.building.BuildingSummaryView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeActorsView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeDevicesView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeSensorsView;
import com.selvevio.smartOffice.views.smartOfficeTopology.SmartTopologyView;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeView;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView;

import javax.annotation.PostConstruct;

import org.eclipse.swt.widgets.Composite;

/**
 * The parts of the Smart Office perspective, one class each (named in Application.e4xmi as
 * bundleclass://BrivaNo/brivano.view.smartOffice.SmartOfficeParts$...). Each hands its composite to
 * the Smart Office view it holds and lets the view build itself; SmartOfficePerspectiveController
 * shows and hides the parts for the selected node.
 */
public class SmartOfficeParts {

	public static class TreePart {
		@PostConstruct
		public void createComposite(Composite parent) {
			// The tree view takes the composite and builds its controls in a single call, unlike
			// the other parts, which set the parent and build in two steps.
			SmartOfficeTreeView.getSmartOfficeTreeView().createPartControl(parent);
		}
	}

	public static class SmartDevicesPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			// The parent goes in before initTable, so the table is built inside this part's
			// composite; every part below keeps the same order of the two calls.
			SmartDevicesTableView.getSmartDevicesView().setParentControl(parent);
			SmartDevicesTableView.getSmartDevicesView().initTable();
		}
	}

	public static class ProblemsPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			ProblemsView.getProblemsView().setParentControl(parent);
			ProblemsView.getProblemsView().initPanel();
		}
	}

	public static class StatisticsPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			SmartStatisticsView.getInstance().setParentControl(parent);
			SmartStatisticsView.getInstance().initPanel();
		}
	}

	public static class NodeDevicesStatusPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			NodeDevicesStatusView.getSmartNodeDevicesStatusView().setParentControl(parent);
			NodeDevicesStatusView.getSmartNodeDevicesStatusView().initStatusPanel();
		}
	}

	public static class BuildingSummaryPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			BuildingSummaryView.getBuildingSummaryView().setParentControl(parent);
			BuildingSummaryView.getBuildingSummaryView().initPanel();
		}
	}

	public static class DataPointsPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			DataPointsView.getDataPointsView().setParentControl(parent);
			DataPointsView.getDataPointsView().initDataPointsPanel();
		}
	}

	/** Shows the map of the node selected in the tree. */
	public static class TopologyPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			SmartTopologyView.getSmartTopologyView().setParentControl(parent);
			// The node is read once, when the part is created, so the map opens on the node that
			// is selected in the tree at that moment.
			SmartTopologyView.getSmartTopologyView().initSmartTopologyForNode(SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode(), false);
		}
	}

	/** Shows the visualisation page of the node selected in the tree. */
	public static class VisualizationPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			VisualizationView.getVisualizationView().setParentControl(parent);
			// As in the topology part, the node shown first is the tree controller's selection at
			// the time this part is created.
			VisualizationView.getVisualizationView().showNode(SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode());
		}
	}

	public static class DirectorDevicesPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			DirectorNodeDevicesView.getSmartNodeDevicesView().setParentControl(parent);
			DirectorNodeDevicesView.getSmartNodeDevicesView().initDevicesPanel();
		}
	}

	public static class DirectorSensorsPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			// Here only the parent is handed over, and no build call follows in this method, so
			// this part's content comes from other calls on the same view.
			DirectorNodeSensorsView.getSmartNodeSensorsView().setParentControl(parent);
		}
	}

	public static class DirectorActorsPart {
		@PostConstruct
		public void createComposite(Composite parent) {
			// Like the sensors part, it passes only the composite to the actors view and leaves
			// any build step to other calls on that view.
			DirectorNodeActorsView.getSmartNodeActorsView().setParentControl(parent);
		}
	}
}
