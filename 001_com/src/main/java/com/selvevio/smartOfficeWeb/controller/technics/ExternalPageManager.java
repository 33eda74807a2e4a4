/*
 * Maps smart-office nodes and location strings to folders under the configured dataDir and to page
 * URLs under the Jetty base URL, and deletes such folders. The dataDir property is read from
 * ServerSettings on every call, so a changed configuration takes effect at once. Some lookups only
 * build a URL string, while others test the file system and return null or an empty string when
 * nothing is found.
 */
package com.selvevio.smartOfficeWeb.controller.technics;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.Jetty;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ExternalPageManager {

	/**
	 * Deletes depth-first, children before the directory itself. The result reflects only the
	 * final delete of path, so a missing path returns false and failures on children are not
	 * reported.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}
	
	/**
	 * Matches by substring, so a file named 'old_index.html.bak' also counts, and only the
	 * directory's direct entries are checked.
	 */
	public static boolean isIndexFileInDirectory(File directory) {
		boolean contains = false;
		File[] directoryFiles = directory.listFiles();
		for (File singleFile : directoryFiles) {
			if (singleFile.getName().contains("index.html"))
				contains = true;
		}
		return contains;
	}
	
	/**
	 * Returns null for a null node, otherwise dataDir/custom/technics/<id>; the folder need not
	 * exist.
	 */
	public static File getDestFile(SmartOfficeNode smartOfficeNode) {
		File destDir = null;
		if (smartOfficeNode != null) {
			destDir = new File(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
					+ "/custom/technics/" + smartOfficeNode.getId());
		}
		return destDir;
	}
	
	/**
	 * Builds the URL without checking the file, so '/custom/x' yields the base URL followed by
	 * '/custom/x/index.html'.
	 */
	public static String getIndexHtmlPathIfExists(String location) {
		String pageUrl = Jetty.jettyInstance().getUrl() + location + "/index.html";
		return pageUrl;
	}
	
	/**
	 * Tries index.html first and vis.html second under dataDir plus location. It returns the path
	 * relative to dataDir, for example '/custom/x/vis.html' when only that file exists, or an
	 * empty string when neither exists.
	 */
	public static String getIndexHtmlLocationPathIfExists(String location) {
		// dataDir
		String basePath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir");

		String pageUrl = location + "/index.html";
		if (Files.exists(Paths.get(basePath + pageUrl))) {
			return pageUrl;
		}
		pageUrl = location + "/vis.html";

		if (Files.exists(Paths.get(basePath + pageUrl))) {
			return pageUrl;
		}
		return "";
	}

	public static String getIndexHtmlPathIfExists(SmartOfficeNode smartOfficeNode) {
		String pageUrl = Jetty.jettyInstance().getUrl() + "/custom/technics/" + smartOfficeNode.getId() + "/"
				+ "index.html";
		return pageUrl;
	}

	/**
	 * Returns only the relative path, without the Jetty base URL and without checking the file.
	 */
	public static String getIndexHtmlPathIfExists(long smartOfficeNodeId) {
		String pageUrl = "/custom/technics/" + smartOfficeNodeId + "/"
				+ "index.html";
		return pageUrl;
	}
	
	/**
	 * Building, location and floor pages require their folder to exist, while room pages require
	 * the index.html file itself. Any other node type, or a missing page, yields null.
	 */
	public static String getNodeViewPageURL(SmartOfficeNode selNode) {

		String pageURL = null;
		if (!(selNode instanceof RoomNode)) {
			if (selNode instanceof BuildingNode) {
				File destDir;
				destDir = new File(
						ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
								+ "/custom" + "/building_topology" + "/Building_" + selNode.getId());

				if (destDir.exists()) {
					pageURL = Jetty.jettyInstance().getUrl() + "/custom" + "/building_topology" + "/Building_"
							+ selNode.getId() + "/index.html";
				}

			} else if (selNode instanceof LocationNode) {
				File destDir;
				destDir = new File(
						ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
								+ "/custom" + "/building_topology" + "/Location_" + selNode.getId());

				if (destDir.exists()) {
					pageURL = Jetty.jettyInstance().getUrl() + "/custom" + "/building_topology" + "/Location_"
							+ selNode.getId() + "/index.html";
				}
			} else if (selNode instanceof FloorNode) {
				File destDir;
				destDir = new File(
						ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
								+ "/custom" + "/building_topology" + "/Floor_" + selNode.getId());

				if (destDir.exists()) {
					pageURL = Jetty.jettyInstance().getUrl() + "/custom" + "/building_topology" + "/Floor_"
							+ selNode.getId() + "/index.html";
				}
			}
		} else {
			// room page, falling back to the page of its room type
			if (selNode instanceof RoomNode) {
				RoomNode roomNode = (RoomNode) selNode;
				File destDir = new File(
						ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
								+ "/custom" + "/building_topology" + "/Room_" + roomNode.getId() + "/index.html");

				if (destDir.exists()) {
					pageURL = Jetty.jettyInstance().getUrl() + "/custom" + "/building_topology" + "/Room_"
							+ roomNode.getId() + "/index.html";
				} else if (roomNode.getRoomNodeProperties() != null
						&& roomNode.getRoomNodeProperties().getRoomType() != null) {

					// This fallback is shared by rooms of one type, because the folder is named
					// after the room type's label instead of the room's id.
					destDir = new File(
							ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
									+ "/custom" + "/building_topology" + "/Room_"
									+ roomNode.getRoomNodeProperties().getRoomType().getLabel() + "/index.html");
					if (destDir.exists()) {
						pageURL = Jetty.jettyInstance().getUrl() + "/custom" + "/building_topology" + "/Room_"
								+ roomNode.getRoomNodeProperties().getRoomType().getLabel() + "/index.html";
					}
				}
			}
		}
		return pageURL;
	}

}
