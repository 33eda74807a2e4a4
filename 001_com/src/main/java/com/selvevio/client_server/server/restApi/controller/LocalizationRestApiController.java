package com.selvevio.client_server.server.restApi.controller;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.websockets.tree.TreeServletController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeType;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.SmartOfficeWebTopologyController;
import com.selvevio.smartOfficeWeb.controller.technics.ExternalPageManager;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.CreateAutoBuilding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.json.Json;
import javax.json.JsonArrayBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Edits the building topology (locations, buildings, floors, rooms, devices) and the files of the
 * technic folders for the building customization endpoints. Lazily created singleton.
 * <p>
 * A technic location is a path below the server's data folder, such as "/custom/technics/12". Its
 * portlet (an uploaded zip holding index.html) is unpacked into the location itself; the technic
 * visualization and the technic PDF each keep their one file in the sub-folders "visualization"
 * and "pdf" of the location.
 */
public class LocalizationRestApiController {

    private static final String VISUALIZATION_FOLDER = "visualization";
    private static final String PDF_FOLDER = "pdf";

    private static LocalizationRestApiController localizationRestApiController = null;

    private LocalizationRestApiController() {
    }

    public static LocalizationRestApiController getLocalizationRestApiController() {
        if (localizationRestApiController == null) {
            localizationRestApiController = new LocalizationRestApiController();
        }
        return localizationRestApiController;
    }

    private SmartOfficeWebTopologyController topology() {
        return SmartOfficeWebTopologyController.getSmartOfficeWebTopologyController();
    }

    /**
     * An unknown id is answered with BC005 and 400 before any change is made.
     */
    private SmartOfficeNode findNode(int nodeId) {
        SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(nodeId);
        if (node == null) {
            throw new CustomException(ExceptionCode.BC005, HttpStatus.BAD_REQUEST);
        }
        return node;
    }

    /**
     * Adds a node of the given type named by the "name" field of the body below parent, a null
     * parent meaning the root, and answers the new node as JSON.
     */
    private String addNamedNode(String nodeType, JSONObject object, SmartOfficeNode parent) {
        String name = object.optString("name", null);
        // The new node is found again by its label below the parent. This relies on sibling labels
        // being unique, which renameNode keeps.
        topology().addTreeNode(nodeType, name, parent);
        SmartOfficeNode added = (parent != null ? parent : SmartOfficeModelController.getSmartOfficeModelController().getRoot())
                .findChildByLabel(name);
        return added.getAsJsonObject().toString();
    }

    /**
     * Adds a location below the root of the tree.
     */
    public String addLocation(JSONObject object, String contextUser) {
        return addNamedNode(TreeNodeType.LOCATION.name(), object, null);
    }

    /**
     * Adds a building, floor, room or folder below the node with the given id.
     */
    public String addNode(TreeNodeType nodeType, int nodeId, JSONObject object, String contextUser) {
        return addNamedNode(nodeType.name(), object, findNode(nodeId));
    }

    /**
     * Name and type of a node; for a room also its number and room type.
     */
    public String getNodeProperties(int nodeId) {
        SmartOfficeNode node = findNode(nodeId);
        JSONObject properties = new JSONObject();
        properties.put("id", node.getId());
        properties.put("name", node.getLabel());
        properties.put("type", node.getClass().getSimpleName());
        if (node instanceof RoomNode && ((RoomNode) node).getRoomNodeProperties() != null) {
            RoomNodeProperties roomProperties = ((RoomNode) node).getRoomNodeProperties();
            properties.put("roomNumber", roomProperties.getRoomNumber());
            properties.put("roomType", roomProperties.getRoomType() != null ? roomProperties.getRoomType().getLabel() : JSONObject.NULL);
        }
        return properties.toString();
    }

    public String renameNode(String newName, int nodeId) {
        SmartOfficeNode node = findNode(nodeId);
        // A null or blank name is refused with BC002 and 409 before any sibling is looked at.
        if (newName == null || newName.trim().isEmpty()) {
            throw new CustomException(ExceptionCode.BC002, HttpStatus.CONFLICT);
        }
        SmartOfficeNode parent = node.getParent();
        // A node without a parent has no siblings to clash with. Renaming a node to its own
        // current name is allowed.
        SmartOfficeNode sameName = parent != null ? parent.findChildByLabel(newName) : null;
        if (sameName != null && sameName != node) {
            throw new CustomException(ExceptionCode.BC001, HttpStatus.BAD_REQUEST);
        }
        node.setLabel(newName);
        // Persisted before the tree clients are told, so a client that reloads on the message sees
        // the new label.
        SmartOfficeModelController.getSmartOfficeModelController().persistNode(node);
        TreeServletController.getInstance().updateWebSocketClients("Rename" + node.getId());
        return node.getAsJsonObject().toString();
    }

    /**
     * Removes the node and answers it as it was.
     */
    public String removeNode(int nodeId) {
        SmartOfficeNode node = findNode(nodeId);
        // Serialized before the removal, while the node is still in the tree.
        String removed = node.getAsJsonObject().toString();
        topology().removeTreeNode(node);
        return removed;
    }

    /**
     * Builds a building with its floors and rooms below the location and answers the building.
     */
    public String createBuilding(CreateAutoBuilding building, int locationId, String contextUser) {
        SmartOfficeNode location = findNode(locationId);
        // The building is found afterwards under its name below the location, so the name must be
        // unique there.
        topology().buildingCreatorAutomatically(location, building.getBuildingName(), building.getNoFloors(),
                building.getNoRoomsOnFloor(), building.getRoomType());
        return location.findChildByLabel(building.getBuildingName()).getAsJsonObject().toString();
    }

    public String findDevices(SmartDevice.SmartDeviceType deviceType) {
        return topology().findDevices(deviceType);
    }

    /**
     * Puts the smart devices, given as a JSON array of IP addresses, into the room or folder and
     * answers the device nodes added.
     */
    public String assignDeviceToRoom(String devices, int roomId) {
        JSONArray ipAddresses = new JSONArray(devices);
        JsonArrayBuilder added = Json.createArrayBuilder();
        for (int i = 0; i < ipAddresses.length(); i++) {
            DeviceNode deviceNode = topology().addOrChangeParentDevice(ipAddresses.getString(i), roomId);
            // Addresses for which no node comes back are left out, so the answer can hold fewer
            // entries than were sent.
            if (deviceNode != null) {
                added.add(deviceNode.getAsJsonObject());
            }
        }
        return added.build().toString();
    }

    /**
     * Gives the room the room type of the given name and the room number.
     */
    public String assignRoomTypeToRoom(String roomType, int roomId, String roomNumber) {
        SmartOfficeNode node = findNode(roomId);
        // Only rooms carry room properties. Any other node is refused with BC008.
        if (!(node instanceof RoomNode)) {
            throw new CustomException(ExceptionCode.BC008, HttpStatus.BAD_REQUEST);
        }
        RoomNode room = (RoomNode) node;
        RoomNodeProperties properties = room.getRoomNodeProperties();
        // A room that never had a type gets its properties created here on first assignment.
        if (properties == null) {
            properties = new RoomNodeProperties();
            room.setRoomNodeProperties(properties);
        }
        properties.setRoomType(SmartOfficeModelController.getSmartOfficeModelController().getRoomType(roomType));
        properties.setRoomNumber(roomNumber);
        SmartOfficeModelController.getSmartOfficeModelController().persistNode(room);
        // The same "Rename" message as for a renamed node makes tree clients reload the room.
        TreeServletController.getInstance().updateWebSocketClients("Rename" + room.getId());
        return room.getAsJsonObject().toString();
    }

    // ********** technic folder files

    /**
     * The folder of a technic location below the data folder; a location not leading below it is
     * refused with 400.
     */
    private File technicFolder(String location) {
        // For example, with dataDir /data, "/custom/technics/12" gives /data/custom/technics/12,
        // while "../x" normalizes to /x and is refused.
        Path base = Paths.get(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir"))
                .toAbsolutePath().normalize();
        // The leading "/" is dropped because resolving an absolute path would replace the base
        // entirely.
        Path folder = base.resolve(location.startsWith("/") ? location.substring(1) : location).normalize();
        // The data folder itself is refused as well, so the deletions below never empty it.
        if (!folder.startsWith(base) || folder.equals(base)) {
            throw new CustomException(HttpStatus.BAD_REQUEST);
        }
        return folder.toFile();
    }

    /**
     * Replaces the one file kept in the sub-folder of the location by the upload.
     */
    private void storeSingleFile(MultipartFile file, String location, String subFolder) {
        File folder = new File(technicFolder(location), subFolder);
        // The sub-folder is emptied first, so the upload stays the only file in it.
        ExternalPageManager.deleteDirectory(folder);
        folder.mkdirs();
        try {
            // getName keeps only the last part of the client's file name, so the file lands in
            // this folder. A missing name becomes "null".
            file.transferTo(new File(folder, new File(String.valueOf(file.getOriginalFilename())).getName()).getAbsoluteFile());
        } catch (IOException | IllegalStateException e) {
            throw new CustomException(ExceptionCode.BC011, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    private File singleFile(String location, String subFolder) {
        // A missing folder gives null from listFiles and so no file. With several files, listFiles
        // order decides which one is taken.
        File[] files = new File(technicFolder(location), subFolder).listFiles(File::isFile);
        return files != null && files.length > 0 ? files[0] : null;
    }

    public void uploadTechnicVisualization(MultipartFile file, String location) {
        storeSingleFile(file, location, VISUALIZATION_FOLDER);
    }

    public void removeTechnicVisualization(String location) {
        ExternalPageManager.deleteDirectory(new File(technicFolder(location), VISUALIZATION_FOLDER));
    }

    /**
     * The technic visualization of the location; 204 when there is none.
     */
    public FileSystemResource getTechnicVisualization(String location) {
        File file = singleFile(location, VISUALIZATION_FOLDER);
        if (file == null) {
            // Thrown so that the exception handler answers 204 with an empty body.
            throw new CustomException(HttpStatus.NO_CONTENT);
        }
        return new FileSystemResource(file);
    }

    public void uploadTechnicPdf(MultipartFile file, String location) {
        storeSingleFile(file, location, PDF_FOLDER);
    }

    public void removeTechnicPdf(String location) {
        ExternalPageManager.deleteDirectory(new File(technicFolder(location), PDF_FOLDER));
    }

    public boolean getTechnicPdf(String location) {
        // Only tells whether a PDF is present. The file itself is not served here.
        return singleFile(location, PDF_FOLDER) != null;
    }

    /**
     * Unpacks the uploaded portlet zip into the location, replacing the previous portlet, and
     * answers the path of its start page. A zip without index.html is removed again (BC012).
     */
    public String uploadTechnicPortlet(MultipartFile file, String location, String name) {
        // The previous portlet goes first, so files of the old zip do not mix with the new one.
        removeTechnicPortlet(location);
        File folder = technicFolder(location);
        folder.mkdirs();
        Path base = folder.toPath().toAbsolutePath().normalize();
        try (InputStream in = file.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // An entry whose normalized path leaves the location is refused with 400. This
                // RuntimeException is not caught by the IOException handler below.
                Path target = base.resolve(entry.getName()).normalize();
                if (!target.startsWith(base)) {
                    throw new CustomException(HttpStatus.BAD_REQUEST);
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Zips need not list directory entries, so the parent folder is created for
                    // each file.
                    Files.createDirectories(target.getParent());
                    // ZipInputStream ends at the current entry's boundary, so only this entry's
                    // bytes are copied.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new CustomException(ExceptionCode.BC011, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // Checked only after unpacking, because index.html may sit anywhere in the zip.
        if (!ExternalPageManager.isIndexFileInDirectory(folder)) {
            removeTechnicPortlet(location);
            throw new CustomException(ExceptionCode.BC012, HttpStatus.BAD_REQUEST);
        }
        return ExternalPageManager.getIndexHtmlLocationPathIfExists(location);
    }

    /**
     * Deletes the portlet files of the location; its visualization and PDF stay.
     */
    public void removeTechnicPortlet(String location) {
        File[] files = technicFolder(location).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Matched by name only, so a portlet entry named "visualization" or "pdf" is kept as
            // well.
            if (file.getName().equals(VISUALIZATION_FOLDER) || file.getName().equals(PDF_FOLDER)) {
                continue;
            }
            if (file.isDirectory()) {
                ExternalPageManager.deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Path of the portlet's start page below the data folder, or "" when the location has none.
     */
    public String technicPortletExists(String location) {
        return ExternalPageManager.getIndexHtmlLocationPathIfExists(location);
    }
}
