package com.selvevio.client_server.server.restApi.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.client_server.server.launcher.websockets.deviceAction.DeviceActionController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.xmlparser.XmlService;
import com.selvevio.client_server.server.restApi.xmlparser.data.Category;
import com.selvevio.client_server.server.restApi.xmlparser.data.Group;
import com.selvevio.client_server.server.restApi.xmlparser.data.Xml;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.bind.JAXBException;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Service to handle general actions with device configurations.
 */
@Service
public class DeviceConfigurationService {
    /**
     * Starting number of empty log polls allowed per action. Each polling task takes its own copy,
     * so this field itself is never decremented.
     */
    private int noDataCounter = 5; //allowed number of times that the log file can not be loaded.
    private XmlService xmlService;

    @Autowired
    public DeviceConfigurationService() {
        this.xmlService = new XmlService();
    }

    /**
     * Compose gui model(list and dataframe objects => from xml) to required format xml and upload it to the device.
     * Supported only for G6 devices.
     *
     * @param device
     * @param xml
     */
    public void applyDeviceConfiguration(DeviceObject device, Xml xml, String xmlName, boolean saveOnCard) throws Exception{
        // Throws DM010 (422) when the device gives no response or a negative one. On success the
        // named resource is read back from the device.
        G6XmlResponse g6XmlResponse = null;
        //create new HttpGetSetDataObject
        DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);

        //get byte array xml configuration representation to upload it to device
        byte[] congifFileBytes = this.xmlService.getDataFromJson(xml);

        //upload new configuration to device
        g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xmlName, congifFileBytes, null);

        //if save on card, fire action commit_config and set running as command parameter
        if (saveOnCard) {
            // This commit is fired before the upload response is looked at, so it runs whatever
            // that response turns out to be.
            new G6Actions(device).fireAction_commit_config("running");
        }
        G6XmlResponse finalG6XmlResponse = g6XmlResponse;

        //check response
        if (finalG6XmlResponse != null && finalG6XmlResponse.isPositiveResponse()) {
            //after applying configuration, read the applied data back from the device
            deviceHttpGetSetData.poolSpecifiedData(xmlName);

        } else throw new CustomException(ExceptionCode.DM010, HttpStatus.UNPROCESSABLE_ENTITY);

    }

    /**
     * Run device action
     * @param device device model.
     * @param actionType command type (ARRAY, ARRAY_MANUAL or a plain action).
     * @param actionPath action which will be run.
     */
    public void runDeviceAction(DeviceObject device, String actionType, String actionPath) {
        // With a null device nothing is fired and no log polling starts.
        if (device != null) {
            //create requested parameters from the ';' separated action path
            HashMap<String, String> items = new HashMap<>();
            // Example for actionPath "a;b;c;d": ARRAY gives p2 "a.b", p3 "c", p4 "d". The default
            // gives p2 "a.b.c", p3 "d". ARRAY_MANUAL gives p1 to p5 as "a", "b", "c", "c", "d".
            // ARRAY needs at least two segments and ARRAY_MANUAL at least three, or the indexing
            // throws. A single segment in the default case leaves actionString empty.
            String[] it = actionPath.split("\\;");
            String fire = it[it.length - 1];
            String actionString = "";

            // Java picks a switch case by its label, so the default placed between the cases still
            // applies only to types other than ARRAY and ARRAY_MANUAL. A null actionType throws
            // here.
            switch (actionType) {
                case "ARRAY":
                    actionString = String.join(".", Arrays.copyOf(it, it.length - 2)) ;
                    items.put("p1", "iaction");
                    items.put("p2", actionString);
                    items.put("p3", it[it.length - 2]);
                    items.put("p4", fire);
                    break;
                default:
                    actionString = String.join(".", Arrays.copyOf(it, it.length - 1)) ;
                    items.put("p1", "action");
                    items.put("p2", actionString);
                    items.put("p3", fire);
                    break;
                case "ARRAY_MANUAL":
                    actionString = String.join(".", Arrays.copyOf(it, it.length - 2)) ;
                    items.put("p1", it[0]);
                    items.put("p2", it[1]);
                    items.put("p3", it[2]);
                    items.put("p4", it[it.length - 2]);
                    items.put("p5", fire);
                    items.put("p6","1");
                    items.put("p7","0");
                    break;
            }

            //fire action and get response status
            G6XmlResponse deviceResponse = null;
            // ARRAY_MANUAL goes through the cgiprgeti action call, and every other type goes
            // through the plain action call.
            if (actionType.equals("ARRAY_MANUAL")) deviceResponse = new G6Actions(device).fireAction_cgiprgeti(items);
            else deviceResponse = new G6Actions(device).fireAction(items);
            G6XmlResponse finalDeviceResponse = deviceResponse;
            if (!finalDeviceResponse.isPositiveResponse()) throw new CustomException(ExceptionCode.DM010, HttpStatus.UNPROCESSABLE_ENTITY);

            // Needs an authenticated security context. The user name is passed along with every
            // log message sent for this action.
            String user = SecurityContextHolder.getContext().getAuthentication().getName();
            //when fired positive => run task which polls the action log and sends it to the user.
            receiveDeviceData(actionString, device, user);
        }
    }

    /**
     * A null text sends an empty JSON object "{}".
     */
    private void sendData(String logText, String user){
        DeviceActionController d = DeviceActionController.getInstance();
        JSONObject obj = new JSONObject();
        if (logText != null) obj.put("message", logText);
        d.updateWebSocketClient(obj.toString(), user);

    }


    /**
     * Polls the action log every second, starting 100 ms in, until the log holds an end marker or
     * five polls in total returned no data. The whole log text is sent on each poll.
     * "last_update_log" is read only once, 100 ms in.
     */
    public void receiveDeviceData(String actionPath, DeviceObject device, String user) {
        DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

        // Each call starts its own timer thread, and that thread ends only through one of the
        // timer.cancel() calls below.
        Timer timer = new Timer("G6 Action Status Tester");
        TimerTask task = new TimerTask() {
            // Copied per task, so actions running in parallel count their empty polls separately.
            private int noDataCounter = DeviceConfigurationService.this.noDataCounter;

            @Override
            public void run() {
                try {
                    byte[] data = null;
                    if (actionPath.equals("last_update_log")) data = httpClient.downloadLogTextFile(device.getDeviceAddress(), actionPath);
                    else data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), actionPath);

                    if (data != null) {
                        String log = new String(data);
                        sendData(log, user);
                        // The markers are matched ignoring case. Polling stops only after the text
                        // containing the marker has already been sent.
                        if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1) {
                            cancel();
                            timer.cancel();
                        }
                    }  else noDataCounter--;

                    // Only null downloads count down. A poll that throws is logged and neither
                    // sends nor counts, so repeated exceptions keep the polling going.
                    if (noDataCounter == 0){
                        sendData("Log file could not be loaded!", user);
                        cancel();
                        timer.cancel();
                    }
                } catch (Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
                // This path is one-shot: the timer is cancelled after the first run whatever the
                // outcome.
                if (actionPath.equals("last_update_log")) timer.cancel();

            }
        };
        if (actionPath.equals("last_update_log")) timer.schedule(task, 100);
        else timer.schedule(task, 100, 1000);
    }

    //get available categories tabs from config.xml, check does this category has a groups inside, check new frame capabilities.
    /**
     * Parsing device xml configuration and prepare list of device tabs.
     */

    public List<String> getG6Tabs (DeviceObject device) {
        // Lists groups that are not hidden, have a "<name in lower case>_config" data frame on the
        // device, and are not NO_ACCESS for the G6 session user. Returns null when the config XML
        // cannot be parsed, and an empty list when no group qualifies.
        InputStream in = new ByteArrayInputStream(device.getDeviceXmlByteArray("__config"));

        try {

            Xml configXml = xmlService.getXmlFromData(in);
            //check categories tag inside config file.
            List<String> configs = new ArrayList<>();
            //check category tags
            List<Category> categories = configXml.getCategory();
            for(Category category: categories) {
                List<Group> groups = category.getGroup();
                for (Group group : groups) {
                    //check is group is visible on gui from trait attribute
                    boolean hidden = group.getTrait() == null ? false :
                            group.getTrait().toLowerCase().equals("hidden") ? true : false;
                    // A trait of "hidden" in any letter case hides the group. Names are
                    // lower-cased only for the lookups and are added with their original case.
                    if (!hidden && group.getName() != null &&
                            device.checkDeviceXmlDataFrame(group.getName().toLowerCase() + "_config")) {
                        // Without access-rights data the group counts as READ_ONLY, so it is
                        // listed.
                        int groupAccessRights = device.getXmlAccessRights() != null ?
                                device.getXmlAccessRights().checkConfigGroupAccessRights(device.getSecuredSessionUserNameG6(), group.getName().toLowerCase())
                                : XmlAccessRights.READ_ONLY;
                        if (groupAccessRights != XmlAccessRights.NO_ACCESS) configs.add(group.getName());
                    }
                }
            }
            return configs;

        } catch (JAXBException e1) {
            NmpLogManager.getLogManager().debugLog(e1);
        }
        return null;
    }

    /**
     * Get the root items of the device JSON API (G7 devices).
     */
    public List<String> getG7Tabs (DeviceObject device) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove tabs.
        return Arrays.asList(JsonApiCommunicationController.getApiRootItems(device));
    }

    //go through json device tree and get all leaf nodes (without children)
    public List<JsonNode> getAllJsonNodesChildrenOfParent(JsonNode jsonNode, String paths, DeviceObject device) {
        // Recurses depth-first. A node with "_links.items" is replaced by the leaves under each
        // item, in item order. A node without them is a leaf. Example: paths "/api" with an item
        // href "/ports" fetches "/api/ports". An empty items array yields an empty list.
        JsonNode linksJsonNode = jsonNode.has("_links") ? jsonNode.get("_links") : null;

        if (linksJsonNode != null && linksJsonNode.has("items")) {
            List<JsonNode> allNodes = new ArrayList<>();

            JsonNode jsNodeItems = linksJsonNode.get("items");
            Iterator<JsonNode> elements = jsNodeItems.elements();
            while (elements.hasNext()) {
                JsonNode element = elements.next();

                //find recursive nodes to build a full json path from
                allNodes.addAll(getAllJsonNodesChildrenOfParent(JsonHandler.getJsonHandler().getDeviceJsonNode(device, paths.concat(element.get("href").textValue())),
                        paths.concat(element.get("href").textValue()), device));
            }
            return allNodes;


        } else {
            // The leaf is fetched again from the device by its path, not returned as the node
            // passed in.
            return Arrays.asList(JsonHandler.getJsonHandler().getDeviceJsonNode(device, paths));
        }
    }

}
