/*
 * Serves the REST endpoints under /sbm/dashboards/ for dashboards and their widgets, for widget
 * images kept as files, and for the eco dashboard figures of a building or location. Dashboard and
 * widget records go through the DashboardController and WidgetsController singletons and are sent
 * back as JSON strings. Images live in one directory, the configured dataDir followed by
 * /custom/dashboard_widgets_images. Every image read or write reduces the given name to its bare
 * file name with FilenameUtils.getName before joining it to that directory. Most failures are
 * caught and turned into a status code with an empty or null body.
 */
package com.selvevio.client_server.server.restApi.controller.sbm.dashboards;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.dashboards.DashboardController;
import com.selvevio.smartOfficeWeb.controller.dashboards.EcoDashboardControlller;
import com.selvevio.smartOfficeWeb.controller.dashboards.WidgetsController;
import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;
import com.selvevio.smartOfficeWeb.model.dashboards.EcoDashboard;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping(value = "/sbm/dashboards/")
public class Dashboards {

	/**
	 * An unknown id throws with BC005 and 404, and a node that is neither a BuildingNode nor a
	 * LocationNode throws with DD001 and 406. The thrown CustomException carries that status out
	 * of the calling handler.
	 */
	private SmartOfficeNode checkNodeForEcoDashboard(Long nodeId) {
		SmartOfficeNode foundNode = SmartOfficeModelController.getSmartOfficeModelController()
				.findNodeById(nodeId);
		if (foundNode == null) {
			throw new CustomException(ExceptionCode.BC005, HttpStatus.NOT_FOUND);
		}

		if (!(foundNode instanceof BuildingNode) && !(foundNode instanceof LocationNode)) {
			throw new CustomException(ExceptionCode.DD001, HttpStatus.NOT_ACCEPTABLE);
		}

		return foundNode;
	}

	@GetMapping(value = "/aggregation-dps")
	@ApiOperation("Get aggregate dps of node")
	public String getAggregateDpsOfNode(HttpServletResponse response,
			@RequestParam(name = "node-id", required = true) long nodeId,
			@RequestParam(name = "date-from", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
			@RequestParam(name = "date-to", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo) {
		// Only a building or a location has eco dashboard data; any other node answers 406.
		SmartOfficeNode foundNode = checkNodeForEcoDashboard(nodeId);
		// Without dates the figures cover this year up to now, the span the savings estimate
		// is based on.
		Calendar to = dateTo != null ? dateTo : Calendar.getInstance();
		// Example: called at 10:20:30 on 15 March with no dates, from becomes 1 January 00:00:00
		// of that year and to is the moment of the call. Milliseconds are not reset, so the start
		// keeps the current millisecond.
		Calendar from = dateFrom;
		if (from == null) {
			from = Calendar.getInstance();
			from.set(Calendar.DAY_OF_YEAR, 1);
			from.set(Calendar.HOUR_OF_DAY, 0);
			from.set(Calendar.MINUTE, 0);
			from.set(Calendar.SECOND, 0);
		}
		// Only the data fetch and the serialization are guarded. Any exception there is logged and
		// answered with 500 and an empty body; an unsuitable node has already left through
		// checkNodeForEcoDashboard.
		try {
			EcoDashboard ecoDashboard = EcoDashboardControlller.getEcoDashboardData(foundNode, from.getTime(), to.getTime());
			response.setStatus(200);
			return new ObjectMapper().writeValueAsString(ecoDashboard);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(500);
			return "";
		}
	}

	/**
	 * Writes each uploaded file into the images directory, first creating the directory and any
	 * missing parents. A file whose name is already present is written over. A failure on one file
	 * is logged and the remaining files are still written; the caller is not told.
	 */
	private void saveDashboardWidgetsImages(List<MultipartFile> files) {

		String locationPath = new StringBuilder(String.valueOf(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")))
				.append("/custom/dashboard_widgets_images").toString();

		try {
			File directory = new File(locationPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			files.forEach(file -> {
				// only the bare file name is used so uploads stay inside the images directory
				File fileToWrite = new File(new StringBuilder(locationPath).append("/").append(FilenameUtils.getName(file.getOriginalFilename())).toString());

				try {
					fileToWrite.createNewFile();

					file.transferTo(fileToWrite);
				} catch (IllegalStateException | IOException e1) {
					NmpLogManager.getLogManager().debugLog(e1);
				}

			});
		} catch (IllegalStateException e) {
            NmpLogManager.getLogManager().debugLog(e);
		}

	}

	/**
	 * Updates the widget and returns the merged instance the controller gives back, not the
	 * request body. Any exception gives 500 and an empty body.
	 */
	@PostMapping(value = "update_widget", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String saveDashboard(@RequestBody Widget widget, HttpServletRequest req, HttpServletResponse res) {

		try {
			Widget mergedWidget = WidgetsController.getWidgetsController().updateWidget(widget);
			res.setStatus(200);
			return mergedWidget.getAsJsonObject().toString();
		} catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(500);
			return "";
		}

	}

	@PostMapping(value = "save_dashboard", produces = "application/json;charset=UTF-8", consumes = { "application/json", "multipart/form-data" })
	@ResponseBody
	public String saveDashboard(@RequestPart("json") @Valid Dashboard dashboard,
			@RequestPart(name = "files", required = false, value = "") List<MultipartFile> files, HttpServletRequest req,
			HttpServletResponse res) {

		try {
			DashboardController.getDashboardController().setParents(dashboard);
			Dashboard mergedDashboard = DashboardController.getDashboardController().updateDashboard(dashboard);
			if (files != null) {
				saveDashboardWidgetsImages(files);
			}
			res.setStatus(200);
			return mergedDashboard.getAsJsonObject().toString();
		} catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(500);
			return "";
		}

	}

	/**
	 * Follows the same flow as save_dashboard but creates a record. The response is the posted
	 * object as it stands after newDashboard, not a merged copy. Any exception gives 406 and,
	 * unlike the other handlers, is not logged.
	 */
	@PostMapping(value = "new_dashboard", produces = "application/json;charset=UTF-8", consumes = { "application/json", "multipart/form-data" })
	@ResponseBody
	public String newDashboard(@RequestPart("json") @Valid Dashboard dashboard,
			@RequestPart(name = "files", required = false, value = "") List<MultipartFile> files, HttpServletRequest req,
			HttpServletResponse res) {

		try {
			DashboardController.getDashboardController().setParents(dashboard);
			DashboardController.getDashboardController().newDashboard(dashboard);
			if (files != null) {
				saveDashboardWidgetsImages(files);
			}
			res.setStatus(200);
			return dashboard.getAsJsonObject().toString();
		} catch (Exception e) {
			res.setStatus(406);
			return "";
		}

	}

	/**
	 * A null list is answered like an empty one, with 200 and [].
	 */
	@GetMapping(value = "get_dashboards", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String getDashboards(HttpServletRequest req, HttpServletResponse res) {

		List<Dashboard> dashboards = DashboardController.getDashboardController().getDashboards();
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		if (dashboards != null) {
			res.setStatus(200);
			dashboards.forEach(dashboard -> {
				jsonArrayBuilder.add(dashboard.getAsJsonObject());
			});
		}
		res.setStatus(200);
		return jsonArrayBuilder.build().toString();
	}

	/**
	 * Any exception from deleteDashboard is answered with 404, whatever its cause.
	 */
	@DeleteMapping(value = "delete_dashboard", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public void deleteDashboard(@RequestParam long dashboardId, HttpServletRequest req, HttpServletResponse res) {

		try {
			DashboardController.getDashboardController().deleteDashboard(dashboardId);
			res.setStatus(200);
		} catch (Exception e) {
			res.setStatus(404);
		}
	}

	/**
	 * Returns the raw bytes of one image. For example, a file-name of a/b/pic.png reads pic.png
	 * from the images directory. A missing file gives 404 and any other exception gives 500, both
	 * with a null body. The whole file is read into memory, and try-with-resources closes the
	 * stream.
	 */
	@GetMapping(value = "get-dashboard-widget-image")
	@ResponseBody
	public byte[] getDashboard(@RequestParam("file-name") String fileName, HttpServletRequest req,
			HttpServletResponse response) {

		try {

			String locationPath = new StringBuilder(String.valueOf(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")))
					.append("/custom/dashboard_widgets_images/").append(FilenameUtils.getName(fileName)).toString();
			File file = new File(locationPath);
			if (!file.exists()) {
				response.setStatus(404);
				return null;
			}

			try (InputStream in = new FileInputStream(file)) {
				return IOUtils.toByteArray(in);
			}

		} catch (Exception e) {
	          NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(500);
			return null;
		}

	}

	/**
	 * Returns a map from each requested name to its bytes. The key is the name as requested, while
	 * the read uses only its bare name, so a/pic.png and pic.png both read pic.png under their own
	 * keys. Names with no file, or whose read fails, are left out of the map without error. A
	 * missing directory gives 404 and a null body.
	 */
	@GetMapping(value = "get-dashboard-widgets-images")
	@ResponseBody
	public Map<String, byte[]> getDashboardWidgetsImages(@RequestParam("file-names") ArrayList<String> fileNames, HttpServletRequest req,
			HttpServletResponse response) {

		Map<String,byte[]> images = new HashMap<>();
		
		try {

			String dirPath = new StringBuilder(String.valueOf(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")))
					.append("/custom/dashboard_widgets_images").toString();
			File dir = new File(dirPath);
			if (!dir.exists()) {
				response.setStatus(404);
				return null;
			}

			fileNames.forEach(fileName -> {
									
					String fileDir = new StringBuilder(String.valueOf(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")))
							.append("/custom/dashboard_widgets_images/").append(FilenameUtils.getName(fileName)).toString();
					File image = new File(fileDir);
					
					if(image.exists()) {
						try (InputStream in = new FileInputStream(image)) {
							images.put(fileName, IOUtils.toByteArray(in));
							
						} catch (IOException e1) {
					          NmpLogManager.getLogManager().debugLog(e1);
						}

					}
			});
			
			return images;

		} catch (Exception e) {
	          NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(500);
			return null;
		}

	}
	
	/**
	 * Unlike saveDashboardWidgetsImages, this leaves any file whose name already exists untouched,
	 * so an import only adds images missing on disk. Per-file failures are logged and skipped, and
	 * no status is set here.
	 */
	@PostMapping(value = "save-no-exisiting-widget-images")
	@ResponseBody
	public void saveImagesWhileConfigImport(@RequestPart("files") List<MultipartFile> files, HttpServletRequest req,
			HttpServletResponse response) {
		
		String locationPath = new StringBuilder(String.valueOf(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")))
				.append("/custom/dashboard_widgets_images").toString();

		try {
			File directory = new File(locationPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			files.forEach(file -> {
				File fileToWrite = new File(new StringBuilder(locationPath).append("/").append(FilenameUtils.getName(file.getOriginalFilename())).toString());

				try {
					if(!fileToWrite.exists()) {
						fileToWrite.createNewFile();
						
						file.transferTo(fileToWrite);
					}
					
				} catch (IllegalStateException | IOException e1) {
					NmpLogManager.getLogManager().debugLog(e1);
				}

			});
		} catch (IllegalStateException e) {
	          NmpLogManager.getLogManager().debugLog(e);
		}

	}

}
