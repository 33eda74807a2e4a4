/*
 * Manages CLI script files under dataDir/Store/CLIScripts, one subfolder per device type, and
 * starts script runs on devices. Upload, remove and list resolve request-supplied folder and file
 * names under that base, and upload and remove reject any that resolve outside it with 400. The
 * apply endpoints map requested IP addresses to devices in the shared DevicesList logic tree and
 * hand them, with a script path, to a G6 or G7 executor. Responses are JSON strings built with a
 * shared Jackson ObjectMapper.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.model.nmp.device.CliScriptWrapper;
import com.selvevio.client_server.server.restApi.services.cliScripts.G6CliScriptExecutor;
import com.selvevio.client_server.server.restApi.services.cliScripts.G6LogCliScript;
import com.selvevio.client_server.server.restApi.services.cliScripts.G7CliScriptExecutor;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller for cli script functions. Path to scripts folder:
 * &lt;dataDir&gt;/Store/CLIScripts/&lt;device type folder&gt;
 */
@RestController
@RequestMapping("/sbm/v1.0/cli-scripts")
public class CliScriptsController {

	/**
	 * One mapper serves all requests and is only used to create fresh nodes.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * Checks that the given file is the base directory itself or lies inside it
	 */
	private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
		String basePath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Unlike the density plot check, the base itself counts as inside, so an empty folder name
		// resolving to the base is accepted. With base /d/CLIScripts, a folder name "../x"
		// resolves to /d/x and is rejected.
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Uploads multipartFile to destination path
	 * 
	 * @param file                 - multipartFile
	 * @param fileName             - file name
	 * @param fileDirectory        - file directory destination
	 * @param httpServletRequest
	 * @param res                  -httpResponse
	 * @return - json builder
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/upload-script")
	@ResponseBody
	public String uploadCliScriptFile(@RequestParam(value = "file") MultipartFile file,
			@RequestParam(value = "file_name") String fileName,
			@RequestParam(value = "file_directory") String fileDirectory, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/Store/CLIScripts";
		try {
			File directory = new File(locationPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			// The folder name is checked before any folder is created, so "../x" leaves nothing on
			// disk and yields 400.
			File deviceTypeDirectory = new File(locationPath + "/" + fileDirectory);
			if (!isInsideDirectory(directory, deviceTypeDirectory)) {
				res.setStatus(400);
				return null;
			}
			if (!deviceTypeDirectory.exists()) {
				// mkdir creates only one level, so a nested folder name needs its parent to exist
				// already.
				deviceTypeDirectory.mkdir();
			}
			String pathFile = locationPath + "/" + fileDirectory + "/" + fileName;
			File fileToWrite = new File(pathFile);
			// The file name is checked against the device-type folder, so "../other/a.sh" is
			// rejected even though it stays under the base.
			if (!isInsideDirectory(deviceTypeDirectory, fileToWrite)) {
				res.setStatus(400);
				return null;
			}
			if (!new File(locationPath).exists()) {
				new File(locationPath).mkdir();
			}
			// transferTo writes the upload to the resolved path, replacing any file of the same
			// name.
			file.transferTo(fileToWrite);
			ObjectNode builder = mapper.createObjectNode();
			// The returned path is relative to dataDir, and the object has the same fields as each
			// get-scripts entry.
			builder.put("path", "/Store/CLIScripts/" + fileDirectory + "/" + fileName);
			builder.put("fileName", fileName);
			builder.put("size", file.getSize());
			builder.put("deviceTypeFolder", fileDirectory);
			return builder.toString();
		} catch (IllegalStateException | IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
		}
		return null;
	}

	/**
	 * Removes file from destination path
	 * 
	 * @param fileName             - file name
	 * @param directory            - file directory with its destination
	 * @param httpServletRequest
	 * @param res                  -httpResponse
	 * @return - json builder
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/remove-script")
	@ResponseBody
	public String removeCliScriptFile(@RequestParam("file_name") String fileName,
			@RequestParam("file_directory") String directory, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/Store/CLIScripts";
		try {
			String pathFileDirectory = locationPath + "/" + directory;
			File fileDirectory = new File(pathFileDirectory);
			String pathFile = locationPath + "/" + directory + "/" + fileName;
			File fileToRemove = new File(pathFile);
			// Both the folder and the file must resolve under their parents; otherwise 400 and
			// nothing is deleted.
			if (!isInsideDirectory(new File(locationPath), fileDirectory)
					|| !isInsideDirectory(fileDirectory, fileToRemove)) {
				res.setStatus(400);
				return null;
			}
			// A missing file is not an error; the response still echoes the file name.
			if (fileToRemove.exists()) {
				fileToRemove.delete();
			}
			// Removing the last script in a device-type folder also removes that folder.
			if (fileDirectory.isDirectory() && fileDirectory.listFiles().length == 0) {
				fileDirectory.delete();
			}
			ObjectNode builder = mapper.createObjectNode();
			builder.put("fileName", fileName);
			return builder.toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
		}
		return null;
	}

	/**
	 * Retrieves files from destination generation folders
	 * 
	 * @param generation           - generation folder name, all folders if empty
	 * @param httpServletRequest
	 * @param res                  -httpResponse
	 * @return - json builder
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/get-scripts")
	@ResponseBody
	public String getCliScriptsFiles(@RequestParam(name = "generation", required = false, defaultValue = "") String generation,
			HttpServletRequest httpServletRequest, HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + "/Store/CLIScripts";
		try {
			File directory = new File(locationPath);
			ArrayNode builder = mapper.createArrayNode();
			// A missing base folder gives an empty array rather than an error.
			if (directory.exists() && directory.isDirectory()) {
				for (File fileDirectory : directory.listFiles()) {
					// An empty generation lists every device-type folder, otherwise only the
					// folder with exactly that name. Loose files in the base and folders nested
					// inside a device-type folder are never listed.
					if (generation.equals("") || fileDirectory.getName().equals(generation)) {
						if (fileDirectory.exists() && fileDirectory.isDirectory()) {
							for (File f : fileDirectory.listFiles()) {
								if (f.isFile()) {
									ObjectNode builderFile = mapper.createObjectNode();
									builderFile.put("path", "/Store/CLIScripts/" + fileDirectory.getName() + "/" + f.getName());
									builderFile.put("fileName", f.getName());
									builderFile.put("size", f.length());
									builderFile.put("deviceTypeFolder", fileDirectory.getName());
									builder.add(builderFile);
								}
							}
						}
					}
				}
			}
			return builder.toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
		}
		return null;
	}

	/**
	 * Applies script to selected g6 devices
	 * 
	 * @param wrapper
	 * @param httpServletRequest
	 * @param res                -httpResponse
	 * @return - empty string
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/apply-script-g6")
	@ResponseBody
	public String applyCliScriptG6(@RequestBody CliScriptWrapper wrapper, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		// Each IP is looked up in the shared device map; an IP with no device gives a null entry,
		// which is passed to the executor as is.
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		List<DeviceObject> devList = wrapper.getIpList().stream().map(ip -> devicesMap.get(ip)).collect(Collectors.toList());
		G6CliScriptExecutor ctrl = new G6CliScriptExecutor(devList, wrapper.getCliFilePath());
		ctrl.startProcedure();
		// 202 and an empty body are set once startProcedure returns; no script outcome is reported
		// here.
		res.setStatus(202);
		return "";
	}

	/**
	 * Applies script to selected g7 devices
	 * 
	 * @param wrapper
	 * @param httpServletRequest
	 * @param res                -httpResponse
	 * @return - empty string
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/apply-script-g7")
	@ResponseBody
	public String applyCliScriptG7(@RequestBody CliScriptWrapper wrapper, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		List<DeviceObject> devList = wrapper.getIpList().stream().map(ip -> devicesMap.get(ip)).collect(Collectors.toList());
		// Same flow as the G6 endpoint, with the G7 executor.
		G7CliScriptExecutor ctrl = new G7CliScriptExecutor(devList, wrapper.getCliFilePath());
		ctrl.startProcedure();
		res.setStatus(202);
		return "";

	}

	/**
	 * Runs the g6 cli script log for the device with the given ip address
	 * 
	 * @param ipAddress
	 * @param httpServletRequest
	 * @param res                -httpResponse
	 * @return - empty string
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/script-log")
	@ResponseBody
	public String applyCliScript(
			@RequestParam(name = "ipAddress", required = false, defaultValue = "") String ipAddress,
			HttpServletRequest httpServletRequest, HttpServletResponse res) {
		try {
			
			ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
			// With the default empty ipAddress, or an unknown one, device is null unless a device
			// is keyed by that exact string.
			DeviceObject device=devicesMap.get(ipAddress);
			G6LogCliScript ctrl = new G6LogCliScript(device);
			
			// run is called directly on the request thread, so the response waits for it to
			// finish.
			ctrl.run();
			res.setStatus(202);		
		}
		catch (Exception e) {
			// Failures are printed to standard error rather than the debug log, and no status is
			// set, so the client still receives an empty body.
			e.printStackTrace();
		}
		return "";
	}

}
