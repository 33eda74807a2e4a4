/*
 * Serves REST endpoints that list, create, update and delete density plots held by the
 * DensityPlotsEntityController singleton, and one that returns a plot with current point values.
 * For that, each point's data point id is resolved in the smart-office model tree, history for the
 * date range is built by DensityPlotHistoryController, and each value is merged into its point's
 * JSON. Update and delete also remove an SVG under dataDir/custom/upload named after the plot's
 * location. Every endpoint catches its own failures and answers 404 with a null body.
 */
package com.selvevio.client_server.server.restApi.controller;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.densityPlots.DensityPlotHistoryController;
import com.selvevio.smartOfficeWeb.controller.densityPlots.DensityPlotsEntityController;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.densityPlots.DensityPlot;
import com.selvevio.smartOfficeWeb.model.densityPlots.DensityPlotPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/sbm/v1.0/density_plots")
public class SbmDensityPlotRestController {

	/**
	 * Checks that the given file lies inside the base directory
	 */
	private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links, so the comparison uses
		// real locations rather than the strings as given.
		String basePath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator makes the base itself fail and keeps sibling names from matching:
		// with base /d/upload, /d/upload/a.svg passes while /d/upload2/a.svg and /d/upload both
		// fail.
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Returns the plot's JSON with a "points" array in which each point gains a "value" field.
	 * Omitted dates default to -1, which Date reads as one millisecond before the epoch.
	 */
	@GetMapping(value = "/find_density_plot_data", produces = "application/json;charset=UTF-8")
	public String getDensityPlotData(
			@RequestParam(name = "dateStart", required = false, defaultValue = "-1") long dateStart,
			@RequestParam(name = "dateEnd", required = false, defaultValue = "-1") long dateEnd,
			@RequestParam(name = "id") long id, HttpServletResponse res) {
		try {
			DensityPlotsEntityController densityPlotController = DensityPlotsEntityController.getDensityPlotsController();

			DensityPlot densityPlot = densityPlotController.getDensityPlotModel(id);
			if (densityPlot == null) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}

			List<DensityPlotPoint> points = densityPlot.getPoints();

			SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();

			List<DataPoint> dpsList = new ArrayList<>();
			// Points whose data point id is not in the model tree are dropped here and get no
			// value below; if none resolve, the answer is 404.
			for (DensityPlotPoint densityPlotPoint : points) {
				DataPoint dp = root.getDataPointById(densityPlotPoint.getDpId());
				if (dp != null)
					dpsList.add(dp);
			}

			if(dpsList == null || dpsList.isEmpty()) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}

			Date ds = new Date(dateStart);
			Date de = new Date(dateEnd);

			HashMap<String, Date> rangeMap = new HashMap<>();
			rangeMap.put("start", ds);
			rangeMap.put("end", de);
			
			// The data type of the first resolved data point is used for the whole history build.
			DataPointClass.DataType dataType = SmartOfficeModelController.getSmartOfficeModelController()
					.getDataPointClass(dpsList.get(0).getDataPointClassName()).getDataType();

			DensityPlotHistoryController densityPlotController1 = new DensityPlotHistoryController(dpsList, rangeMap, dataType);
			ConcurrentHashMap<Long, ChartHistoryModel> densityPlotDataMap = densityPlotController1.buildDensityPlotData();

			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			// Iterates the stored points rather than dpsList, so output keeps stored order and
			// each point's coordinates. Points with no history entry are left out: three points,
			// one without history, give a two-element array.
			for (DensityPlotPoint densityPlotPoint : points) {
					ChartHistoryModel model = densityPlotDataMap.get(densityPlotPoint.getDpId());
					if (model != null) {
						JsonObjectBuilder job = densityPlotPoint.getAsJsonObjectBuilder();
						job.add("value", model.getValue());
						jsonArrayBuilder.add(job);
					}
			}

			JsonObjectBuilder densityPlotJob = densityPlot.getAsJsonObjectBuilder();
			densityPlotJob.add("points", jsonArrayBuilder);

			return densityPlotJob.build().toString();

		} catch (Exception e) {
			// Any exception, from lookups or the history build, becomes 404 with a null body and
			// is not logged.
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}
	
	/**
	 * Returns a JSON array of every stored plot without values; a null list gives 404, an empty
	 * one gives "[]".
	 */
	@GetMapping(value = "/get_density_plots", produces = "application/json;charset=UTF-8")
	public String getDensityPlots(HttpServletResponse res) {
		try {
			
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

			DensityPlotsEntityController densityPlotController = DensityPlotsEntityController.getDensityPlotsController();
			List<DensityPlot> densityPlots = densityPlotController.getAllDensityPlotModels();
			if (densityPlots == null) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}

			for (DensityPlot densityPlot : densityPlots) {
				jsonArrayBuilder.add(densityPlot.getAsJsonObjectBuilder());
			}

			return jsonArrayBuilder.build().toString();

		} catch (Exception e) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@PostMapping(value = "/add_density_plot", produces = "application/json;charset=UTF-8")
	public String addDensityPlot(@RequestBody DensityPlot densityPlot, HttpServletRequest req, HttpServletResponse res) {
		try {

			// Deserialised points carry no link to their plot, so each is linked to its parent
			// before the plot is stored.
			for (DensityPlotPoint zd : densityPlot.getPoints()) {
				zd.setParentDensityPlot(densityPlot);
			}

			DensityPlotsEntityController densityPlotCntroller = DensityPlotsEntityController.getDensityPlotsController();


			densityPlotCntroller.addDensityPlotModel(densityPlot);

			return densityPlot.getAsJsonObjectBuilder().build().toString();
		} catch (Exception e) {

			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return null;
	}
	
	

	/**
	 * Copies name, location and point configuration into stored plot id and reconciles its points:
	 * a point without id is new, one whose id matches a stored point updates it, and stored points
	 * not mentioned are deleted. Stored ids 1, 2, 3 and a request with ids 1 and 3 plus one point
	 * without id leave 1 and 3 updated, 2 deleted and one point added; a request id matching no
	 * stored point is ignored.
	 */
	@PutMapping(value = "/update_density_plot", produces = "application/json;charset=UTF-8")
	public String updateDensityPlot(@RequestParam(name = "id") long id,
			@RequestParam(name = "hasNewMap") boolean hasNewMap, @RequestBody DensityPlot newDensityPlot,
			HttpServletRequest req, HttpServletResponse res) {
		try {

			DensityPlotsEntityController densityPlotController = DensityPlotsEntityController.getDensityPlotsController();

			DensityPlot densityPlot = densityPlotController.getDensityPlotModel(id);
			// Read before being overwritten below, because the SVG deleted for hasNewMap is named
			// after the previous location.
			String oldLocation = densityPlot.getLocation();

			List<DensityPlotPoint> newListDensityPlotPoints = new ArrayList<>();
			List<Long> listExistingIds = new ArrayList<>();
			
			if (densityPlot != null) {
				densityPlot.setLocation(newDensityPlot.getLocation());
				densityPlot.setName(newDensityPlot.getName());
				densityPlot.setDensityPlotPointConfiguration(newDensityPlot.getDensityPlotPointConfiguration());

				for (DensityPlotPoint newDensityPlotPoint : newDensityPlot.getPoints()) {
					if (newDensityPlotPoint.getDensityPlotPointId() == null) {
						// A fresh point is built rather than adding the incoming one, so only
						// dpId, px and py are taken and the parent is the stored plot.
						DensityPlotPoint cdc = new DensityPlotPoint();
						cdc.setDpId(newDensityPlotPoint.getDpId());
						cdc.setPx(newDensityPlotPoint.getPx());
						cdc.setPy(newDensityPlotPoint.getPy());
						cdc.setParentDensityPlot(densityPlot);
						newListDensityPlotPoints.add(cdc);
					} else {

						DensityPlotPoint oldDensityPlotData = densityPlot.getPoints().stream().filter(
								cdce -> newDensityPlotPoint.getDensityPlotPointId().equals(cdce.getDensityPlotPointId()))
								.findAny().orElse(null);
						if (oldDensityPlotData != null) {
							oldDensityPlotData.setDpId(newDensityPlotPoint.getDpId());
							oldDensityPlotData.setPx(newDensityPlotPoint.getPx());
							oldDensityPlotData.setPy(newDensityPlotPoint.getPy());
							oldDensityPlotData.setParentDensityPlot(densityPlot);
							listExistingIds.add(oldDensityPlotData.getDensityPlotPointId());
						}
					}
				}

				// Points to delete are gathered first and removed in a second loop, since removing
				// from getPoints() while iterating it would change the list under the loop.
				ArrayList<DensityPlotPoint> densityPlotConfigsToDelete = new ArrayList<>();
				for (DensityPlotPoint cdcToCheck : densityPlot.getPoints()) {

					if (!listExistingIds.contains(cdcToCheck.getDensityPlotPointId())) {
						densityPlotConfigsToDelete.add(cdcToCheck);
					}
				}

				for (DensityPlotPoint cdcToDelete : densityPlotConfigsToDelete) {
					if (cdcToDelete.getDensityPlotPointId() != null) {
						densityPlot.getPoints().remove(cdcToDelete);
						densityPlotController.deleteDensityPlotPointObject(cdcToDelete);
					}
				}

				// New points are appended only after the deletion pass, which therefore never sees
				// them.
				for (DensityPlotPoint cdcToUpdate : newListDensityPlotPoints) {
					densityPlot.getPoints().add(cdcToUpdate);
				}

				densityPlotController.updateDensityPlotModel(densityPlot);
				
				// The SVG at dataDir/custom/upload/<old location>.svg is deleted after the model
				// update; a location resolving outside that folder, such as "../x", leaves every
				// file in place.
				if (hasNewMap) {
					String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/custom/upload";
					String location = oldLocation;
					try {
						File fileToWrite = new File(locationPath + "/" + location + ".svg");
						if (isInsideDirectory(new File(locationPath), fileToWrite) && fileToWrite.exists())
							fileToWrite.delete();
					} catch (IllegalStateException e) {
						// Only IllegalStateException is handled here; an IOException from
						// resolving canonical paths reaches the outer handler and gives 404.
						res.setStatus(HttpServletResponse.SC_NOT_FOUND);
					}
				}
				
			}

			return densityPlot.getAsJsonObjectBuilder().build().toString();
		} catch (Exception e) {

			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return null;
	}
	
	/**
	 * Deletes plot id, then its SVG named after its location, and returns the requested id;
	 * failures are logged and give 404 with a null body.
	 */
	@DeleteMapping(value = "/remove_density_plot", produces = "application/json;charset=UTF-8")
	public Long removeDensityPlot(@RequestParam(name = "id") long id,
			HttpServletRequest req, HttpServletResponse res) {
		try {

			DensityPlotsEntityController densityPlotController = DensityPlotsEntityController.getDensityPlotsController();

			DensityPlot densityPlot = densityPlotController.getDensityPlotModel(id);
			String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/custom/upload";
			String location = densityPlot.getLocation();
			if (densityPlot != null) {

				// The model is removed before the file, so a failure while deleting the file still
				// leaves the plot gone.
				densityPlotController.removeDensityPlotModel(densityPlot);
				
				try {
					// eliminate those files
					File fileToWrite = new File(locationPath + "/" + location + ".svg");
					if (isInsideDirectory(new File(locationPath), fileToWrite) && fileToWrite.exists())
						fileToWrite.delete();
				} catch (IllegalStateException e) {
					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				}
			}

			return id;
		} catch (Exception e) {

			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return null;
	}
	
}
