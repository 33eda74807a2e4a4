/*
 * Serves the building-customization REST endpoints under /sbm/v1.0/customize_building and hands
 * most work to the singleton GlobalConfigurationRestApiController and
 * LocalizationRestApiController, returning their strings as response bodies. Handlers that act for
 * a user take the principal's name from the Spring Security context and pass it to the delegate.
 * Configuration files live under dataDir/custom/configuration/<location>/<file_name>, and every
 * path built from request values for them goes through resolveInDirectory, which answers 400 when
 * the result would leave its base folder. Several handlers rethrow CustomException so its status
 * reaches the client, while other exceptions end in a null body.
 */
package com.selvevio.client_server.server.restApi.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeType;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.GlobalConfigController;
import com.selvevio.smartOfficeWeb.controller.technics.ExternalPageManager;
import com.selvevio.smartOfficeWeb.controller.technics.TechnicController;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationBuildingConfigModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationGlobalConfigModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.CreateAutoBuilding;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.LocalizationNodeRename;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/sbm/v1.0/customize_building")
public class SbmBuildingConfigurationRestApiController {

    @PostMapping(value = "/update_global_config")
    @ResponseBody
    @ApiOperation(value="Mettre à jour la conifuration globale")
    public String updateGlobalConfig(@RequestBody BuildingConfigurationGlobalConfigModel jsonObject, HttpServletRequest request, HttpServletResponse response) {

        BuildingConfigurationGlobalConfigModel model = jsonObject;
        // The authenticated principal's name travels with the deserialized model to the delegate,
        // which produces the response string.
        String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
        return GlobalConfigurationRestApiController.getGlobalConfigurationRestApiController().updateGlobalConfig(model,contextUser);

    }
    @PostMapping(value = "/update_building_config")
    @ResponseBody
    @ApiOperation(value="Mettre à jour la conifuration du batiment")
    public String updateBuildingConfig(@RequestBody BuildingConfigurationBuildingConfigModel jsonObject, HttpServletRequest request, HttpServletResponse response) {

        BuildingConfigurationBuildingConfigModel model = jsonObject;
        String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
        return GlobalConfigurationRestApiController.getGlobalConfigurationRestApiController().updateBuildingConfig(model,contextUser);

    }

    @GetMapping(value = "/getGlobalConfig")
    @ResponseBody
    public String getGlobalConfig(HttpServletRequest request, HttpServletResponse response) {
        try{
            String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
            // A new GlobalConfigController is created per request here, unlike the singleton
            // delegates used by the other handlers.
            GlobalConfigController gcController = new GlobalConfigController();
            String output =gcController.buildGlobalConfiguration(contextUser);
            return output;
        }catch (CustomException e){
            throw e;
        }catch (Exception e){
            return null;
        }
    }

    @PostMapping(value = "/add_location",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Ajouter un batiment ou une cave")
    public String  addLocation(@RequestBody String jsonObject, HttpServletRequest request, HttpServletResponse response) {

        // The raw body is parsed by org.json; malformed JSON throws JSONException, which is not
        // caught here and leaves the handler.
        JSONObject object = new JSONObject(jsonObject);
        String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
        return LocalizationRestApiController.getLocalizationRestApiController().addLocation(object,contextUser);

    }

    /**
     * Spring converts nodeType to the TreeNodeType constant with the same name, so a segment that
     * matches no constant fails binding before the method runs.
     */
    @PostMapping(value = "/add_node/{nodeType}/{nodeId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Ajouter un étage au batiment, cave ou une pièce à l'étage")
    public String addNode(@PathVariable TreeNodeType nodeType ,
                          @PathVariable int nodeId,
                          @RequestBody String jsonObject,
                          HttpServletRequest request,
                          HttpServletResponse response) {


        JSONObject object = new JSONObject(jsonObject);
        String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
        return LocalizationRestApiController.getLocalizationRestApiController().addNode(nodeType,nodeId,object,contextUser);

    }


    @GetMapping(value = "/node_properties/{nodeId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Obtenir le nom et le type d'un noeud")
    public String getNodeProperties(@PathVariable int nodeId,
                                    HttpServletRequest request,
                                    HttpServletResponse response){

            // No user name is passed for this lookup, only the node id.
            String capturedNodeProperties = LocalizationRestApiController.getLocalizationRestApiController().getNodeProperties(nodeId);

            return capturedNodeProperties;
    }

    @PutMapping(value = "/rename_node/{nodeId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Renommer un noeud")
    public String renameNode(@RequestBody LocalizationNodeRename rename, @PathVariable int nodeId,
                             HttpServletRequest request,
                             HttpServletResponse response){

        // Only newName is taken from the rename body; the target node comes from the path.
        String newName = rename.getNewName();
        String capturedNode = LocalizationRestApiController.getLocalizationRestApiController().renameNode(newName,nodeId);

        return capturedNode;

    }


    @DeleteMapping(value = "/remove_node/{nodeId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Supprime un noeud")
    public String removeNode(@PathVariable int nodeId,
            HttpServletRequest request,
                                 HttpServletResponse response){


        String removeNode = LocalizationRestApiController.getLocalizationRestApiController().removeNode(nodeId);

        return removeNode;
    }


    @PostMapping(value = "/create_building/{locationId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Contruit un batiment autamatique à l'aide de 2 niveaux d'étage, cave et des pièces")
    public String createBuilding(@PathVariable int locationId, @RequestBody CreateAutoBuilding building,
            HttpServletRequest request,
                                 HttpServletResponse response){

        // The location id from the path, the auto-building description and the user name all go to
        // the delegate, which builds the structure.
        String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();

        return LocalizationRestApiController.getLocalizationRestApiController().createBuilding(building,locationId, contextUser);

    }
    @GetMapping(value = "/find_devices/{deviceType}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Trouver des devices")
    public String findDevices(@PathVariable SmartDevice.SmartDeviceType deviceType,
                              HttpServletRequest request,
                              HttpServletResponse response){


        return LocalizationRestApiController.getLocalizationRestApiController().findDevices(deviceType);

    }


    @PostMapping(value = "/assign_device_to_room/{roomId}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Assigner un capteur à une pièce")
    public String assignDeviceToRoomNode(@RequestBody String devices, @PathVariable int roomId,
            HttpServletRequest request,
                                         HttpServletResponse response){

        // The request body is forwarded as an unparsed string; interpreting the device list is
        // left to the delegate.
        String assignDevicToRoom = LocalizationRestApiController.getLocalizationRestApiController().assignDeviceToRoom(devices,roomId);

        return assignDevicToRoom;

    }

    @PutMapping(value = "/assign_room_type_to_room/{roomId}/{roomType}/{roomNumber}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Assigner un type à une pièce")
    public String assignRoomTypeToRoom(@PathVariable int roomId, @PathVariable String roomType, @PathVariable String roomNumber,
            HttpServletRequest request,
                                         HttpServletResponse response){

        // The room type segment is passed as the new name, and roomNumber stays a string, so
        // values such as "01" keep their leading zero.
        String newName = roomType;
        String assignRoomTypeToRoom = LocalizationRestApiController.getLocalizationRestApiController().assignRoomTypeToRoom(newName,roomId,roomNumber);

        return assignRoomTypeToRoom;

    }



    @PutMapping(value = "/assign_room_type_to_many_rooms/{roomType}",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="Assigner un type à plusieurs pièces")
    public String assignRoomTypeToManyRooms(@RequestBody Long[] roomIds, @PathVariable String roomType,
            HttpServletRequest request,
                                       HttpServletResponse response){

        return roomType;

    }

    /**
     * Upload and remove handlers return void, so a successful call answers with an empty body.
     */
    @PostMapping("/upload_technic_visualization")
    @ApiOperation(value="Télécharge Picture")
    public void uploadTechnicVisualization(@RequestParam("file") MultipartFile file , @RequestParam("location") String location,
            HttpServletRequest request,
                                      HttpServletResponse response){

        String technicLocation = location;

        LocalizationRestApiController.getLocalizationRestApiController().uploadTechnicVisualization(file,technicLocation);
    }

    @DeleteMapping("/remove_technic_visualization")
    @ApiOperation(value="supprime la visualisationTechnique")
    public void removeTechnicVisualization(@RequestParam("location")String location,
            HttpServletRequest request,
                                      HttpServletResponse response){
        LocalizationRestApiController.getLocalizationRestApiController().removeTechnicVisualization(location);
    }
    @PostMapping("/upload_technic_pdf")
    @ApiOperation(value="Télécharge une pdf")
    public void uploadTechnicPdf(@RequestParam("file") MultipartFile file , @RequestParam("location") String location,
            HttpServletRequest request,
                                 HttpServletResponse response){

        String technicLocation = location;

        LocalizationRestApiController.getLocalizationRestApiController().uploadTechnicPdf(file,technicLocation);
    }

    @DeleteMapping("/remove_technic_pdf")
    @ApiOperation(value="supprime la pdf technique")
    public void removeTechnicPdf(@RequestParam("location")String location,
            HttpServletRequest request,
                                 HttpServletResponse response){
        LocalizationRestApiController.getLocalizationRestApiController().removeTechnicPdf(location);
    }

    @PostMapping("/upload_technic_portlet")
    @ApiOperation(value="Télécharge le portlet")
    public String uploadTechnicPortlet(@RequestParam("file") MultipartFile file , @RequestParam("location") String location, @RequestParam("name") String name,
            HttpServletRequest request,
                                       HttpServletResponse response){
        // Unlike the other upload handlers, this one also passes a name and returns the delegate's
        // text as the body.
        String capturedText = LocalizationRestApiController.getLocalizationRestApiController().uploadTechnicPortlet(file,location,name);
        return capturedText;
    }
    @DeleteMapping("/remove_technic_portlet")
    @ApiOperation(value="suppprime le portlet technique")
    public void removeTechnicPortlet(@RequestParam("location")String location,
            HttpServletRequest request,
                                     HttpServletResponse response){
        LocalizationRestApiController.getLocalizationRestApiController().removeTechnicPortlet(location);
    }


    @RequestMapping(value = "/get_technic_visualization",method = RequestMethod.GET)

    @ApiOperation(value="obtenir la visualisation technique dans le dossier technique")
    public FileSystemResource getTechnicVisualization(@RequestParam("location") String location, HttpServletResponse response){

        // Returning a FileSystemResource makes Spring stream the file contents as the response
        // body.
        return LocalizationRestApiController.getLocalizationRestApiController().getTechnicVisualization(location);

    }

    @RequestMapping(value = "/check_potlet_exists",method = RequestMethod.GET)

    @ApiOperation(value="Obtenir le portlet technique ")
    public String getTechnicPortlet(@RequestParam("location") String location, HttpServletResponse response){


        return LocalizationRestApiController.getLocalizationRestApiController().technicPortletExists(location);

    }
    @RequestMapping(value = "/check_pdf_exists",method = RequestMethod.GET)

    @ApiOperation(value="obtenir pdf technique")
    public boolean getTechnicPdf(@RequestParam("location") String location, HttpServletResponse response){

        // The boolean is written as a bare JSON true or false.
        return LocalizationRestApiController.getLocalizationRestApiController().getTechnicPdf(location);

    }

    /**
     * Builds a JSON object describing a node's technic folder: the node label, both index values
     * from ExternalPageManager and the folder path found by TechnicController.
     */
    @GetMapping("/get_technic_index_path")
    public String getTechnicFolderPath(@RequestParam long nodeId,
            HttpServletRequest request,
                                       HttpServletResponse response){
        try{
            // The cast keeps only the low 32 bits of nodeId, so 4294967297 becomes 1.
            SmartOfficeNode technicNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById((int) nodeId);

            String technicLocation = TechnicController.getTechnicController().findTechnicLocationPath(technicNode);
            String name = technicNode.getLabel();
            String indexPath = ExternalPageManager.getIndexHtmlPathIfExists(technicLocation);
            String technicIndexPath = ExternalPageManager.getIndexHtmlLocationPathIfExists(technicLocation);
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode jsonObjectBuilder=  mapper.createObjectNode();

            // ObjectNode.put stores a JSON null when a value is null, so missing index paths show
            // up as nulls, not as absent keys.
            jsonObjectBuilder.put("name", name);
            jsonObjectBuilder.put("path", indexPath);
            jsonObjectBuilder.put("indexPath", technicIndexPath);
            jsonObjectBuilder.put("technicLocation", technicLocation);

            return jsonObjectBuilder.toString();
        }catch (CustomException e){
            throw  e;
        } catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null ;
    }

    /**
     * Saves an uploaded file as dataDir/custom/configuration/<location>/<file_name> and returns
     * that path relative to dataDir.
     */
    @RequestMapping("/upload_configuration_file")
    @ResponseBody
    public String  uploadConfigurationFile(@RequestParam("file") MultipartFile file, @RequestParam("location")String location,
            @RequestParam("file_name")String fileName,
            HttpServletRequest request,
                                           HttpServletResponse response) {

        String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")+"/custom/configuration";
        try {
            // Get the file and save it somewhere
            File directory =new File(locationPath);
            // mkdirs creates the base folder together with any missing parents, so the first
            // upload works on an empty dataDir.
            if (!directory.exists()){
                directory.mkdirs();
            }
            // location is checked against the base and fileName against the resulting folder. For
            // example, location "a" with fileName "../b" normalizes to base/b, which is outside
            // base/a and is rejected with 400. The CustomException raised there is not caught by
            // the catch below.
            File directory2 = resolveInDirectory(locationPath, location);
            File fileToWrite = resolveInDirectory(directory2.getPath(), fileName);
            if (!directory2.exists()){
                // mkdir creates only the final segment of the location folder; the base itself was
                // made above with mkdirs.
                directory2.mkdir();
            }
            if (!new File(locationPath).exists()){
                new File(locationPath).mkdir();
            }
            file.transferTo(fileToWrite);

            // The returned path is assembled from the request values as given, not from the
            // normalized file that was written.
            return "/custom/configuration/"+location+"/"+fileName;

        }catch (IllegalStateException | IOException e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(404);
        }
        return null ;

    }
    /**
     * Streams a stored configuration file, resolving location and file_name in the same two steps
     * as the upload.
     */
    @GetMapping("/get_configuration_file")
    @RequestMapping(value = "/get_configuration_file",method = RequestMethod.GET)
    public FileSystemResource getConfiguratioFile(@RequestParam("location") String location,@RequestParam("file_name") String  fileName, HttpServletResponse response){
        String ServerSetting = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir");
        String configurationPath = ServerSetting+"/custom/configuration";

        try {
            File file = resolveInDirectory(resolveInDirectory(configurationPath, location).getPath(), fileName);
            // A missing file is reported as 204 No Content by throwing CustomException, not by
            // returning null.
            if(!file.exists()){
                throw new CustomException(HttpStatus.NO_CONTENT);
            }


            return new FileSystemResource(file);
        } catch (IllegalStateException e) {
            throw new CustomException(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Performs the same checks as get_configuration_file but returns the dataDir-relative path
     * instead of the file contents.
     */
    @GetMapping("/get_configuration_file_path")
    @RequestMapping(value = "/get_configuration_file_path",method = RequestMethod.GET)
    public String getConfiguratioFilePath(@RequestParam("location") String location,@RequestParam("file_name") String  fileName, HttpServletResponse response){
        String ServerSetting = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir");
        String configurationPath = ServerSetting+"/custom/configuration";

        try {
            File file = resolveInDirectory(resolveInDirectory(configurationPath, location).getPath(), fileName);
            if(!file.exists()){
                throw new CustomException(HttpStatus.NO_CONTENT);
            }
            // The path is built from the raw parameters, so the returned path matches the one
            // upload_configuration_file returns for the same values.
            return "/custom/configuration"+"/"+location+"/"+fileName;
        } catch (IllegalStateException e) {
            throw new CustomException(HttpStatus.BAD_REQUEST);
        }

    }

    @PutMapping(value = "/update_look_and_feel_parameters",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="mettre à jour Look and Feel")
    public String updateLookAndFeelParams(@RequestParam("language") String language
            ,@RequestParam("theme") String theme,
                                          HttpServletRequest request,
                                          HttpServletResponse response)  {

        // Language and theme are passed straight to the delegate, without a user name.
        return GlobalConfigurationRestApiController.getGlobalConfigurationRestApiController().updateLookAndFeelParams(language, theme);
    }


    @GetMapping(value = "/get_look_and_feel_parameters",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation(value="obtenir apparence et sensation")
    public String getLookAndFeelParams(HttpServletRequest request,
                                       HttpServletResponse response){
        try{
            // Error handling follows getGlobalConfig: CustomException is rethrown, and anything
            // else is swallowed so null is returned.
            return GlobalConfigurationRestApiController.getGlobalConfigurationRestApiController().getLookAndFeelParams();
        }catch (CustomException e){
            throw e;
        }catch (Exception e){
            // other failures yield an empty response
        }
        return null;

    }

    /**
     * Resolves relativePath against basePath and returns the file only when the normalized result
     * stays inside the normalized base. normalize() folds "." and ".." segments first, so with
     * base /d/conf the value "../x" becomes /d/x and is rejected with 400. An absolute
     * relativePath such as "/etc" replaces the base on resolve and is rejected the same way. An
     * empty relativePath resolves to the base itself, which passes.
     */
    private static File resolveInDirectory(String basePath, String relativePath) {
        Path base = Paths.get(basePath).toAbsolutePath().normalize();
        Path target = base.resolve(relativePath).normalize();
        // Path.startsWith compares whole name elements, not characters, so a base /d/conf does not
        // accept /d/config.
        if (!target.startsWith(base)) {
            throw new CustomException(HttpStatus.BAD_REQUEST);
        }
        return target.toFile();
    }
}
