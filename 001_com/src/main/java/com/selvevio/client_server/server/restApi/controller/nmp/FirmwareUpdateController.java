/*
 * Manages firmware files kept under the configured dataDir in Store/Firmware, with one subfolder
 * per device type, and starts firmware updates on switches. Upload and removal build their paths
 * from request parameters and check them with isWithin before touching the disk. Listing walks the
 * subfolders and reports each file with the same JSON fields the upload returns. The file
 * endpoints log any failure and answer with status 404 and a null body. The two update endpoints
 * pass the request wrapper's settings to a G6 or G7 updater and answer 202.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.model.nmp.device.FirmwareUpdateWrapper;
import com.selvevio.device.jsonApiSwitches.g7.firmwareUpdate.G7SwitchFirmwareUpdate;
import com.selvevio.device.xmlG6Switches.firmwareUpdate.G6FirmwareInfoHelper;
import com.selvevio.device.xmlG6Switches.firmwareUpdate.G6SwitchFirmwareUpdate;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/sbm/v1.0/firmware-update")
public class FirmwareUpdateController {

	/**
	 * Created once per controller instance and used only to build JSON nodes, which are returned
	 * as strings.
	 */
	private ObjectMapper mapper;

	public FirmwareUpdateController() {
		this.mapper = new ObjectMapper();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check; the
	 * target counts as inside when it is the base itself or lies anywhere below it.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so that a sibling with a longer name does not pass: for base
		// /d/Firmware, the target /d/Firmware2/x starts with "/d/Firmware" but not with
		// "/d/Firmware/".
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/upload-firmware")
	@ResponseBody
	public String uploadFirmwareFile(@RequestParam("file") MultipartFile file,
			@RequestParam("file_name") String fileName, @RequestParam("file_directory") String fileDirectory,
			HttpServletRequest httpServletRequest, HttpServletResponse res) {
		// Relative to the dataDir setting; if that property is missing, the string concatenation
		// yields a path starting with "null".
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration()
				.getProperty("dataDir") + "/Store/Firmware";

		try {
			File directory = new File(locationPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			// The device-type folder comes straight from the request, so a value such as "../x"
			// only gets rejected by the isWithin check below.
			File directory2 = new File(locationPath + "/" + fileDirectory);

			String pathFile = locationPath + "/" + fileDirectory + "/" + fileName;

			File fileToWrite = new File(pathFile);

			// Both levels are checked: the folder must sit under the firmware root and the file
			// must sit under that folder, so a file_name containing ".." is rejected even when
			// file_directory is valid.
			if (!isWithin(directory, directory2) || !isWithin(directory2, fileToWrite)) {
				// Thrown only to reach the catch below, so a rejected location ends as a 404 with
				// no file written.
				throw new IOException("Invalid firmware file location: " + fileDirectory + "/" + fileName);
			}

			if (!directory2.exists()) {
				directory2.mkdir();
			}

			if (!new File(locationPath).exists()) {
				new File(locationPath).mkdir();
			}

			// Writes the upload to its final name; an existing file of the same name is replaced.
			file.transferTo(fileToWrite);

			String firmwareVersion = "-";

			// Only the "G6" folder has its release info read from the file contents; for every
			// other folder the file name is reported as the version.
			if (fileDirectory.equals("G6")) {
				G6FirmwareInfoHelper firmwareFileHelper = new G6FirmwareInfoHelper();
				firmwareVersion = firmwareFileHelper.getNewFirmwareReleaseInfo(fileToWrite);
			} else {
				firmwareVersion = fileName;
			}

			ObjectNode builder = mapper.createObjectNode();
			builder.put("path", "/Store/Firmware/" + fileDirectory + "/" + fileName);
			builder.put("fileName", fileName);
			builder.put("size", file.getSize());
			builder.put("deviceTypeFolder", fileDirectory);
			builder.put("version", firmwareVersion);
			return builder.toString();

		} catch (IllegalStateException | IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Covers rejected locations, failed writes and failed version parsing alike; the
			// method then returns null.
			res.setStatus(404);
		}
		return null;
	}

	@RequestMapping(method = RequestMethod.DELETE, value = "/remove-firmware")
	@ResponseBody
	public String removeFirmwareFile(@RequestParam("file_name") String fileName,
			@RequestParam("file_directory") String directory, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration()
				.getProperty("dataDir") + "/Store/Firmware";

		try {

			// Uses the same root and the same two-level isWithin check as the upload, so the same
			// names are accepted for removal.
			String pathFileDirectory = locationPath + "/" + directory;
			File fileDirectory = new File(pathFileDirectory);

			String pathFile = locationPath + "/" + directory + "/" + fileName;

			File fileToRemove = new File(pathFile);

			File baseDirectory = new File(locationPath);
			if (!isWithin(baseDirectory, fileDirectory) || !isWithin(fileDirectory, fileToRemove)) {
				throw new IOException("Invalid firmware file location: " + directory + "/" + fileName);
			}

			// A missing file is not an error; the response still echoes the file name.
			if (fileToRemove.exists()) {
				fileToRemove.delete();
			}

			// The device-type folder is dropped once its last file is gone; isDirectory is checked
			// first because listFiles returns null for a path that is not a directory.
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

	@RequestMapping(method = RequestMethod.GET, value = "/get-firmware-files")
	@ResponseBody
	public String getFirmwareFiles(@RequestParam(name = "generation", required = false, defaultValue = "") String generation, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration()
				.getProperty("dataDir") + "/Store/Firmware";

		try {
			G6FirmwareInfoHelper firmwareFileHelper = new G6FirmwareInfoHelper();

			File directory = new File(locationPath);
			ArrayNode builder = mapper.createArrayNode();

			if (directory.exists() && directory.isDirectory()) {

				for (File fileDirectory : directory.listFiles()) {
					
					if (!generation.equals("") && !fileDirectory.getName().equals(generation)) {
						continue;
					}

					if (fileDirectory.exists() && fileDirectory.isDirectory()) {
						// Only regular files directly inside each device-type folder are reported;
						// deeper folders are not walked.
						for (File firmwareFile : fileDirectory.listFiles()) {

							if (firmwareFile.isFile()) {
								String firmwareVersion = "-";

								// Version parsing depends on the generation parameter: with an
								// empty generation, files in the G6 folder are reported with their
								// file name as version.
								if (generation.equals("G6")) {
									firmwareVersion = firmwareFileHelper.getNewFirmwareReleaseInfo(firmwareFile);
								} else {
									firmwareVersion = firmwareFile.getName();
								}

								ObjectNode builderFile = mapper.createObjectNode();
								builderFile.put("path",
										"/Store/Firmware/" + fileDirectory.getName() + "/" + firmwareFile.getName());
								builderFile.put("fileName", firmwareFile.getName());
								builderFile.put("size", firmwareFile.length());
								builderFile.put("deviceTypeFolder", fileDirectory.getName());
								builderFile.put("version", firmwareVersion);

								builder.add(builderFile);
							}
						}
					}
				}
			}
			return builder.toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Any failure during the walk, such as a null from listFiles, discards the partial
			// list.
			res.setStatus(404);
		}

		return null;
	}

	@RequestMapping(method = RequestMethod.POST, value = "/firmware-g6-update")
	@ResponseBody
	public String updateFirmwareG6(@RequestBody FirmwareUpdateWrapper wrapper, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		G6SwitchFirmwareUpdate firmwareG6Update = new G6SwitchFirmwareUpdate(wrapper.getFirmwareFilePath(),
				wrapper.getIpList(), wrapper.isHttps(), wrapper.isMultiThread(), wrapper.isExternalFtp(),
				wrapper.isReboot(), wrapper.isDeleteFirmware(), wrapper.getExternalFtpWrapper());
		// The updater is built and started within the request, and the response carries no result
		// of the update.
		firmwareG6Update.initStartUpdateProcedure();

		// 202 and an empty body are returned once initStartUpdateProcedure returns.
		res.setStatus(202);
		return "";
	}

	@RequestMapping(method = RequestMethod.POST, value = "/firmware-g7-g6s-update")
	@ResponseBody
	public String updateFirmwareG6sG7(@RequestBody FirmwareUpdateWrapper wrapper, HttpServletRequest httpServletRequest,
			HttpServletResponse res) {
		// Unlike the G6 path, no reboot or delete-firmware flags are passed on.
		G7SwitchFirmwareUpdate firmwareG6sG7Update = new G7SwitchFirmwareUpdate(wrapper.getFirmwareFilePath(),
				wrapper.getIpList(), wrapper.isHttps(), wrapper.isMultiThread(), wrapper.isExternalFtp(),
				wrapper.getExternalFtpWrapper());
		firmwareG6sG7Update.initStartUpdateProcedure();

		res.setStatus(202);
		return "";
	}
}
