/*
 * Keeps the building tree in memory, as a root node plus a cached list of device nodes, and
 * handles most JPA reads and writes for nodes, datapoints, floor and room types and datapoint
 * classes. init picks client or server start-up. The client only loads the tree. The server also
 * creates the root when the database is empty, seeds the default floor types, room types and
 * datapoint classes, and creates a config directory. Mutating methods change the in-memory tree
 * first and then persist through the shared common EntityManager in short transactions, keeping
 * smartDevicesList in step when device nodes are added or removed. CSV imports create missing
 * nodes from context paths and attach datapoints to them, while findFilteredDataPoints pages and
 * sorts datapoints either in the database or in memory.
 */
package com.selvevio.smartOffice.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.client_server.server.launcher.MqttClient;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.client_server.server.launcher.PredefinedDataController;
import com.selvevio.client_server.server.launcher.websockets.tree.TreeServletController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointSummaryType;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.smartStatistics.NodeConfigController;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterParams;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorType;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOffice.model.smartOfficeModel.RootNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode.GeneralNodeStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassBlindPosition;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassCardReader;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassCo2Content;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassCo2Saving;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassCounter;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassDewPointDetected;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassDoorState;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassElectricalCurrent;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassElectricalPower;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassFanState;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassGasConsumption;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassHumidity;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassIsPressState;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassLightBrightness;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassLightColourTemp;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassLightDimLevel;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassLightRGB;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassLightStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassMotionDetected;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassOther;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassPowerConsumption;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassRoomStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassTemperature;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassTreeSaving;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassValvePosition;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassValveState;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassWallMoisture;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassWaterConsumption;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassWaterPressure;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassWindSpeed;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassWindowState;
import com.selvevio.smartOfficeWeb.content.controller.SmartOfficeJsonTreeController;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.SmartOfficeWebTopologyController;
import com.selvevio.smartOfficeWeb.controller.buildingStatus.RoomTemplateController;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.ModbusHashMapObjectWrapper;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDatapointModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionCsvModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDeviceModel;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import resources.Localization;

/**
 * Obtain the single instance through getSmartOfficeModelController and run init before relying on
 * the tree or on the type caches. rootNode, floorTypes, roomTypes and dataPointClasses all start
 * as null and are only filled by the init paths or by the getters that reload them.
 */
public class SmartOfficeModelController {

    /**
     * Lazily created instance that every static accessor call returns.
     */
    private static SmartOfficeModelController smartOfficeModelController = null;
    private ApplicationLogic al = null;
    private SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

    /**
     * Root of the in-memory tree, read as the entity with id 1. getRoot, addNode with a null
     * parent, changeParent and the varargs findNodeById all start from it, and it stays null until
     * init has loaded or created it.
     */
    private SmartOfficeNode rootNode = null;
    /**
     * In-memory cache of device nodes, filled from the named query "getDevicesIPList" and reloaded
     * by both sync methods. addNode appends new device nodes, and removeNode and
     * removeNodesRecursively drop them. IP and ancestor lookups scan this list and return null
     * while it is still null.
     */
    private List<DeviceNode> smartDevicesList = null;           // TODO: chyba nie moze byc tu smartOfficeDirectors tylko raczej moduly modbusowe

    /**
     * Set to true for the duration of syncClientModel and syncServerModel, so other code can ask
     * through isModelIsBeeingRefreshed whether the tree is being reloaded.
     */
    private boolean modelIsBeeingRefreshed = false;

    /**
     * Label of the fallback floor type and room type. The init methods create these entries, and
     * the delete methods move properties that used a deleted type over to them.
     */
    public final String UNDEFINED = "UNDEFINED";
    /**
     * Cache of FloorType entities. getFloorType, isFloorTypeExists and deleteFloorType iterate it
     * directly, so initFloorTypes or getFloorTypes must have filled it first.
     */
    private List<FloorType> floorTypes;
    private List<RoomType> roomTypes;
    /**
     * Extra room type labels that initRoomTypes creates only when the release bundle is MVP;
     * assignRoomTemplate maps each of them to its own template.
     */
    public final String MVP1 = "MVP1";
    public final String MVP2 = "MVP2";
    /**
     * Cache of DataPointClass entities; getDataPointClass reloads it through getDataPointClasses
     * when it is still null.
     */
    private List<DataPointClass> dataPointClasses;

    /**
     * The six class names that getAggregationDpClassNames exposes; the list is fixed here and
     * never changed at run time.
     */
    private final DataPointClassName[] aggregationClassesNames = {DataPointClassName.Co2Saving, DataPointClassName.ElectricalPower, DataPointClassName.GasConsumption,
            DataPointClassName.PowerConsumption, DataPointClassName.TreeSaving, DataPointClassName.WaterConsumption};

    /**
     * Only looks up the application logic and the entity manager factory singletons; no database
     * access happens until init runs.
     */
    private SmartOfficeModelController() {
        al = ApplicationLogic.getApplicationLogicInstance();
        jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SmartOfficeModelController getSmartOfficeModelController() {
        if(smartOfficeModelController == null) {
            smartOfficeModelController = new SmartOfficeModelController();
        }
        return smartOfficeModelController;
    }

    /**
     * Returns false when neither mode flag is set. The client flag is tested first, so it wins if
     * both are set. Server start-up always reports true, while a client reports true only when a
     * root node was found.
     */
    public boolean init() {
        boolean initStatus = false;
        if(al.nmpClientMode) {
            initStatus = initClient();
        } else if (al.nmpServerMode) {
            initServer();
            initStatus = true;
        }
        return initStatus;
    }

    /**
     * Starts the SNMP trap task even when no root was loaded; the boolean result only reflects
     * whether rootNode is now non-null.
     */
    private boolean initClient() {
        SmartOfficeController.logInfo("SmartOfficeModelController.initClient -> Init Client Model");
        loadModel();
        SmartOfficeSnmpTrapHandler.getSmartOfficeSnmpTrapHandler().startClientTrapHandlerTask();
        if(rootNode != null) {
            return true;
        }
        return false;
    }

    /**
     * The order matters here. beforeRootSelection runs before the tree is read,
     * managePredefinedData runs once a root is guaranteed to exist, and the type and class seeding
     * comes after both, each in its own transaction on the common EntityManager.
     */
    private void initServer() {
        SmartOfficeController.logInfo("SmartOfficeModelController.initServer -> Init Server Model");
        PredefinedDataController predefinedDataCtrl = new PredefinedDataController();
        predefinedDataCtrl.beforeRootSelection();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // The result list is thrown away. Running the query still makes the tree entities managed
        // in the common EntityManager, so the find below and later navigation of children work on
        // those instances.
        entitymanager.createNamedQuery("getTree").getResultList();
        // Id 1 is taken as the root; on an empty database find returns null and the branch below
        // creates one.
        rootNode = entitymanager.find(SmartOfficeNode.class, 1);
        // On a fresh database only the root is persisted. smartDevicesList stays null on this
        // path, so IP and parent lookups return null until addNode creates the list or a sync
        // reloads it.
        if(rootNode == null) {
            rootNode = new RootNode();
            entitymanager.getTransaction().begin();
            entitymanager.persist(rootNode);
            entitymanager.getTransaction().commit();
            SmartOfficeController.logInfo("SmartOfficeModelController.initServer -> Root Node created");
        } else {
            smartDevicesList = entitymanager.createNamedQuery("getDevicesIPList", DeviceNode.class).getResultList();
        }
        predefinedDataCtrl.managePredefinedData();
        initFloorTypes();
        initRoomTypes();
        initDatapointClasses();
        // mkdir creates only the last directory level, so the application data path itself must
        // already exist for the config folder to appear.
        createConfigDirectory();
        // Runs last, after the tree, types and classes are all in place.
        RoomGuestController.getRoomGuestController().cleanRoomGuestsOnStartup();
    }

    private void createConfigDirectory() {
        File dir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + File.separator + "config");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Client-side counterpart of the server read: it looks up the root by type RootNode and id 1
     * and reloads the device cache, but creates nothing when the root is missing.
     */
    private void loadModel() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        rootNode = (SmartOfficeNode) entitymanager.find(RootNode.class, 1);
        SmartOfficeController.logInfo("SmartOfficeModelController.loadModel -> rootNode = " + rootNode);
        smartDevicesList = entitymanager.createNamedQuery("getDevicesIPList", DeviceNode.class).getResultList();
        SmartOfficeController.logInfo("SmartOfficeModelController.loadModel -> smartDirectorsList = " + smartDevicesList);
    }

    public SmartOfficeNode getRoot() {
        SmartOfficeController.logInfo("SmartOfficeModelController.getRoot -> Root = " + rootNode);
        return rootNode;
    }

    /**
     * Needs a loaded rootNode, because refresh re-reads its state from the database before the
     * device list is queried again. The flag is cleared only when both steps finish normally.
     */
    public void syncClientModel() {
        modelIsBeeingRefreshed = true;
        SmartOfficeController.logInfo("SmartOfficeModelController.syncClientModel");
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.refresh(rootNode);
        smartDevicesList = entitymanager.createNamedQuery("getDevicesIPList", DeviceNode.class).getResultList();
        modelIsBeeingRefreshed = false;
    }

    /**
     * Does nothing but toggle the flag when there is no root yet. Any failure during refresh or
     * the query is logged, and the flag is cleared on every path.
     */
    public void syncServerModel() {
        modelIsBeeingRefreshed = true;
        SmartOfficeController.logInfo("SmartOfficeModelController.syncServerModel");
        if (rootNode != null) {
            try {
                EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
                entitymanager.refresh(rootNode);
                smartDevicesList = entitymanager.createNamedQuery("getDevicesIPList", DeviceNode.class).getResultList();
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        modelIsBeeingRefreshed = false;
    }

    public boolean isModelIsBeeingRefreshed() {
        return modelIsBeeingRefreshed;
    }

    /**
     * Maps the type string to a node class. An unknown string returns null and nothing is stored.
     * The node is returned even when the two-argument addNode declined to attach it because of a
     * duplicate label or a disallowed child type, so callers that need to know must check the
     * parent.
     */
    public SmartOfficeNode addNode(SmartOfficeNode parentNode, String nodeType, String nodeName) {
        SmartOfficeNode newNode = null;
        switch (nodeType) {
            case "ROOM":
                newNode = new RoomNode();
                break;
            case "FLOOR":
                newNode = new FloorNode();
                break;
            case "BUILDING":
                newNode = new BuildingNode();
                break;
            case "LOCATION":
                newNode = new LocationNode();
                break;
            case "FOLDER":
                newNode = new FolderNode();
                break;
        }
        if (newNode != null) {
            newNode.setLabel(nodeName);
            addNode(parentNode, newNode);

            // A new building always gets two fixed folder children with localized labels. The MQTT
            // import relies on them through getRoomAutomationNode and getTechnicsNode, and the
            // Modbus import searches for the technics folder type.
            if(newNode instanceof BuildingNode) {

                FolderBuildingRoomAutomationNode folderRoomAutomation = new FolderBuildingRoomAutomationNode();
                folderRoomAutomation.setLabel(Localization.SmartOfficeModelController_13);
                addNode(newNode,folderRoomAutomation);

                FolderBuildingTechnicsNode folderTechnics = new FolderBuildingTechnicsNode();
                folderTechnics.setLabel(Localization.SmartOfficeModelController_14);
                addNode(newNode,folderTechnics);

            }
        }
        return newNode;
    }

    /**
     * Attaches only when the node is non-null and either the parent is given, has no child with
     * the same label and accepts the child's class, or the parent is null, the root exists and the
     * root has no child with that label. canBeChild is not consulted for the root. When a label is
     * already taken the call does nothing, without raising an error.
     */
    public void addNode(SmartOfficeNode parentNode, SmartOfficeNode newNode) {
        if (newNode != null &&
                ((parentNode != null && parentNode.findChildByLabel(newNode.getLabel()) == null && parentNode.canBeChild(newNode.getClass())) ||
                        (parentNode == null && rootNode != null && rootNode.findChildByLabel(newNode.getLabel()) == null))) {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            // A null parent means the node goes under the root.
            if (parentNode == null) {
                if (rootNode != null) {
                    rootNode.addChild(newNode);
                    entitymanager.persist(newNode);
                }
            } else {
                parentNode.addChild(newNode);
                entitymanager.persist(newNode);
            }
            entitymanager.flush();  // zeby wygenerowac id
            entitymanager.getTransaction().commit();
            // The cache is created here if it is still null, so a device node added on a freshly
            // created database is tracked from the first addition.
            if (smartDevicesList == null) {
                smartDevicesList = new ArrayList<>();
            }
            if (newNode instanceof DeviceNode) {
                smartDevicesList.add((DeviceNode) newNode);
            }
        }
    }

    /**
     * Because && binds tighter than ||, a null newCustomId on a non-null node always clears the
     * id. Any other value is written only when it differs from the stored one and the count query
     * in containsSmartOfficeNodeWithCustomId, which also receives this node's id, finds no match.
     */
    public void setCustomIdForNode(SmartOfficeNode node, String newCustomId) {
        if(node != null && newCustomId == null || (node.getCustom_id() == null || !node.getCustom_id().equals(newCustomId)) && !containsSmartOfficeNodeWithCustomId(newCustomId, node)){
            node.setCustom_id(newCustomId);
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            entitymanager.persist(node);
            entitymanager.getTransaction().commit();
        }
    }

    /**
     * Both modes persist the node; only server mode also flushes before the commit.
     */
    public void persistNode(SmartOfficeNode node) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        if (al.nmpServerMode) {
            entitymanager.persist(node);
            entitymanager.flush();  // zeby wygenerowac id
        } else {
            entitymanager.persist(node);
        }
        entitymanager.getTransaction().commit();
    }

    /**
     * In server mode, while NmpServer is not active, the call returns without storing and without
     * broadcasting. Otherwise the change is broadcast only after the commit has succeeded.
     */
    public void persistDatapoint(DataPoint dp) {
        if (al.nmpServerMode && !NmpServer.getNmpServerInstance().isActiveStatus()) {
            return;
        }
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.persist(dp);
        entitymanager.flush();  // zeby wygenerowac id
        entitymanager.getTransaction().commit();
        dp.broadcastChangeInDataPoint();
    }

    /**
     * Uses a fresh local EntityManager each time and closes it after the commit. merge accepts
     * detached instances, such as datapoints loaded through the common manager. The same
     * inactive-server rule as in persistDatapoint applies.
     */
    public void saveDatapoint(DataPoint dp) {
        if (al.nmpServerMode && !NmpServer.getNmpServerInstance().isActiveStatus()) {
            return;
        }
        EntityManager entitymanager = jpaEntityManagerFactory.getLocalEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.merge(dp);
        entitymanager.flush();
        entitymanager.getTransaction().commit();
        entitymanager.close();
        dp.broadcastChangeInDataPoint();
    }

    public void saveDatapoints(List<DataPoint> dps) {
        // The manager is chosen before the activity check: a local one in server mode, the shared
        // common one otherwise.
        EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getLocalEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
        if (al.nmpServerMode && !NmpServer.getNmpServerInstance().isActiveStatus()) {
            return;
        }
        EntityTransaction tx = entitymanager.getTransaction();
        // A transaction already open on the shared manager is joined rather than started, and the
        // commit below then ends it as well.
        if (!tx.isActive()) {
            tx.begin();
        }

        // Each merge is flushed before its broadcast, so a listener that reads the datapoint sees
        // the database already updated, even though the commit comes only after the loop.
        for (DataPoint dp : dps) {
            entitymanager.merge(dp);
            entitymanager.flush();
            dp.broadcastChangeInDataPoint();
        }
        tx.commit();
        if(al.nmpServerMode) {
            entitymanager.close();
        }
    }

    /**
     * Unlike the save variants, there is no inactive-server check here. Each datapoint is
     * broadcast right after persist, and the single flush and commit follow once the loop ends.
     */
    public void persistDatapoints(List<DataPoint> dps) {
        EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getLocalEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
        EntityTransaction tx = entitymanager.getTransaction();
        if (!tx.isActive()) {
            tx.begin();
        }
        for (DataPoint dp : dps) {
            entitymanager.persist(dp);
            dp.broadcastChangeInDataPoint();
        }
        entitymanager.flush();  // zeby wygenerowac id
        tx.commit();
        if(al.nmpServerMode) {
            entitymanager.close();
        }
    }

    /**
     * Only nodes that report canBeMoved are moved, and the child must currently have a parent.
     * With a null new parent the child is appended to the root and newIndex is ignored. Both the
     * old and the new parent are persisted in one transaction.
     */
    public void changeParent(SmartOfficeNode newParentNode, SmartOfficeNode child, int newIndex) {
        if (!child.canBeMoved()) {
            return;
        }
        SmartOfficeNode oldParentNode = child.getParent();
        oldParentNode.removeChild(child);
        if (newParentNode == null) {
            if (rootNode != null) {
                rootNode.addChild(child);
            }
        } else {
            newParentNode.addChild(child, newIndex);
        }
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.persist(newParentNode == null ? rootNode : newParentNode);
        entitymanager.persist(oldParentNode);
        entitymanager.getTransaction().commit();
    }

    /**
     * A cached device node is only dropped from the cache. Any other node has its subtree cleaned
     * first over a JDBC connection, which is local in server mode and remote in client mode. If no
     * connection is available, that cleanup is skipped but the node itself is still removed below.
     */
    public void removeNode(SmartOfficeNode node) {
        if (!node.canBeDeleted()) {
            return;
        }
        if (smartDevicesList != null && node instanceof DeviceNode && smartDevicesList.contains(node)) {
            smartDevicesList.remove(node);
        } else {
            DbConnector conector = DbConnector.getDbConnectorInstance();
            Connection dbConnection = null;
            if(conector != null) {
                dbConnection = al.nmpServerMode ? conector.getDbConnection() : conector.getRemoteDbConnection();
            }
            if(dbConnection != null) {
                try {
                    removeNodesRecursively(node, dbConnection);
                    dbConnection.close();
                } catch (Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // Datapoints are released and the node is unlinked from its parent in memory before the
        // remove, so the parent's child list no longer holds the deleted entity.
        node.unassignAllDataPoints();
        SmartOfficeNode parent = node.getParent();
        parent.removeChild(node);
        entitymanager.getTransaction().begin();
        entitymanager.remove(node);
        entitymanager.getTransaction().commit();
    }

    /**
     * Checks the stored config of every visited node, including the starting one, before the null
     * test. Device children are only taken out of the cache and are not descended into or
     * config-checked; every other child is visited recursively.
     */
    private void removeNodesRecursively(SmartOfficeNode removedNode, Connection conn) {
        NodeConfigController.checkAndDeleteConfig(conn, removedNode);
        if (removedNode == null || !removedNode.hasChildren()) {
            return;
        }
        for (SmartOfficeNode child : removedNode.getChildren()) {
            if (child instanceof DeviceNode) {
                if (smartDevicesList != null && smartDevicesList.contains(child)) {
                    smartDevicesList.remove(child);
                }
            } else {
                removeNodesRecursively(child, conn);
            }
        }
    }

    /**
     * Adding modbus register to device object, so then while communication datapoints with registers
     * will be passed to modbus controller.
     */
    private void updateModbusRegisters(final HashMap<ModBusDeviceObject, ModbusHashMapObjectWrapper> modelsMapByDeviceAddress){
        // Each CSV row adds one register, given as type and number, to the device object it was
        // grouped under. Rows are applied in the order they were collected.
        modelsMapByDeviceAddress.forEach((modbusDeviceObject, wrapper) -> {
            wrapper.getCsvModels().forEach(model -> {
                final ModbusDatapointModel modbusDpModel = model.getModbusDatapointModel();
                modbusDeviceObject.addModBusRegister(modbusDpModel.getRegisterType(), modbusDpModel.getRegister_no());
            });
        });
    }

    /**
     * Adding datapoints to modbus controllers and device objects.
     */
    private void updateAndCreateModbusDatapoints(final HashMap<ModBusDeviceObject, ModbusHashMapObjectWrapper> modelsMapByDeviceAddress){
        // Hands each controller node the full list of rows gathered for its device, together with
        // the device object, so that datapoints are created or updated in one call per device.
        modelsMapByDeviceAddress.forEach((modBusDeviceObject, wrapper) -> {
            final DeviceNode modbusControllerNode = wrapper.getModbusControllerNode();
            ((ModbusControllerNode) modbusControllerNode).addDataPointModels(wrapper.getCsvModels(), modBusDeviceObject);
        });
    }

    /**
     * Works through the rows in order and groups them per Modbus device object. For each IP
     * address, only the first row may update an existing device and search for or create its
     * controller node; later rows with the same IP reuse the result. Registers and datapoints are
     * applied only after every row has been grouped.
     */
    public void createModbusDeviceBasedOnModel(final List<ModbusDefinitionCsvModel> modbusDefinitionsModelList){
        //map will be used to store all modbus devices.
        //structure of map: <ModbusDevice, {List with dpModel, modbusController}>
        final HashMap<ModBusDeviceObject, ModbusHashMapObjectWrapper> modelsMapByDeviceAddress = new HashMap<>();
        final ModbusHelperMethods helperMethods = new ModbusHelperMethods();
        final SmartDevicesController controller = SmartDevicesController.getSmartDevicesController();
        // IP addresses whose first row has already been handled, with the device object found or
        // created.
        final ArrayList<String> deviceIps = new ArrayList<>();
        //Searching for devices that already exists, updating or creating new ones
        for (ModbusDefinitionCsvModel model : modbusDefinitionsModelList) {
            try {
                //Getting ModbusDevice and ModbusDataPoint
                final ModbusDeviceModel modbusDeviceModel = model.getModbusDeviceModel();
                final ModbusDatapointModel modbusDatapointModel = model.getModbusDatapointModel();
                // False for the first row of an address and true for each later one, which decides
                // whether the device may be updated and whether the controller is searched for
                // again.
                final boolean deviceHasBeenAlreadyProcessed = deviceIps.contains(modbusDeviceModel.getModbusIpAddress());

                //check if such device already exists
                ModBusDeviceObject modbusDeviceObjectOld = helperMethods.getAndUpdateIfNeededModbusDevice(modbusDeviceModel, false, !deviceHasBeenAlreadyProcessed);
                // The update flag passed above is true only on the first row of an address. When
                // no device exists yet, a new one is built from the row's device model.
                ModBusDeviceObject modbusDeviceObject = modbusDeviceObjectOld != null ? modbusDeviceObjectOld : helperMethods.createModbusDeviceObject(modbusDeviceModel, null);

                //adds created device to smartDevicesList
                if (modbusDeviceObjectOld == null) {
                    // Only newly built device objects are added to the smart devices list;
                    // existing ones are already there.
                    controller.updateSmartDevicesList(modbusDeviceObject);
                }
                //if can create device or already exists
                if (modbusDeviceObject != null) {
                    //if device already exists, check if it's modbusDevice
                    if (modbusDeviceObject instanceof ModBusDeviceObject) {
                        //building context in db
                        SmartOfficeNode parentNode = helperMethods.createContextAndAssigntToBuildingStructure(modbusDatapointModel.getContext());
                        // Filled by the cache scan or by creation on the first row of an address,
                        // and by the wrapper lookup on later rows.
                        DeviceNode modbusControllerNode = null;
                        //checks if such modbus controller already exists in modbusDevice
                        if (!deviceHasBeenAlreadyProcessed) {
                            // Scans the cached device nodes with the same IP address. If several
                            // of them are ModbusControllerNodes, the last one found is used.
                            List<DeviceNode> devices = getSmartDeviceNodesByIp(modbusDeviceModel.getModbusIpAddress());
                            if (devices != null && !devices.isEmpty()) {
                                for (DeviceNode device : devices) {
                                    if (device instanceof ModbusControllerNode) {
                                        modbusControllerNode = (ModbusControllerNode) device;
                                    }
                                }
                            }
                            // With no controller yet, it looks for a "Modbus devices" folder under
                            // the technics folder above the context node, creates that folder if
                            // needed, and adds or moves the device node there. Without a technics
                            // folder above the context, the controller stays null and the row is
                            // not grouped.
                            if (modbusControllerNode == null) {
                                //creating modbus controller in topology which will host this device
                                SmartOfficeNode technicRootFolder = parentNode.getParentByType(parentNode, FolderBuildingTechnicsNode.class);
                                if (technicRootFolder != null) {
                                    FolderNode fNode = (FolderNode) technicRootFolder.findChildByLabel("Modbus devices");
                                    if (fNode == null) {
                                        fNode = (FolderNode) SmartOfficeModelController.getSmartOfficeModelController().addNode(technicRootFolder, "FOLDER", "Modbus devices");
                                    }
                                    modbusControllerNode = SmartOfficeWebTopologyController.getSmartOfficeWebTopologyController().addOrChangeParentDevice(modbusDeviceModel.getModbusIpAddress(), fNode.getId());
                                }
                            }
                        } else {
                            // Later rows take the controller from the wrapper built for the first
                            // row. If that row was not grouped, there is no wrapper, and the
                            // resulting exception is caught below so this row is skipped too.
                            modbusControllerNode = modelsMapByDeviceAddress.get(modbusDeviceObject).getModbusControllerNode();
                        }
                        //if some of the objects like datapoint parent node, modbus device or modbus controller node is null
                        //then we just ignore it, and do not add to map
                        if (parentNode != null && modbusDeviceObject != null && modbusControllerNode != null && modbusControllerNode instanceof ModbusControllerNode) {
                            // Records which context node the row's datapoint belongs under, for
                            // the datapoint creation step.
                            modbusDeviceModel.setParentNodeId(parentNode.getId());
                            if (modelsMapByDeviceAddress.containsKey(modbusDeviceObject)) {
                                modelsMapByDeviceAddress.get(modbusDeviceObject).getCsvModels().add(model);
                            } else {
                                List<ModbusDefinitionCsvModel> newList = new ArrayList<>();
                                newList.add(model);
                                ModbusHashMapObjectWrapper wrapper = new ModbusHashMapObjectWrapper(modbusDeviceObject, parentNode, modbusControllerNode, newList);
                                modelsMapByDeviceAddress.put(modbusDeviceObject, wrapper);
                            }
                        }
                    }
                    // An address is marked as handled only after a device object existed for it.
                    // If the device could not be built, the next row with the same address is
                    // treated as a first row again.
                    if (!deviceHasBeenAlreadyProcessed) {
                        deviceIps.add(modbusDeviceModel.getModbusIpAddress());
                    }
                }
            } catch (CustomException e) {
                // A CustomException is printed and any other exception is logged, and in both
                // cases the loop carries on with the next row.
                System.out.println(e);
            } catch (Exception e){
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        //updating modbus registers of modbus devices
        updateModbusRegisters(modelsMapByDeviceAddress);
        //updating datapoints of modbus controllers and devices
        updateAndCreateModbusDatapoints(modelsMapByDeviceAddress);
    }

    /**
     * Reads semicolon-separated records in the Excel dialect, taking the first line as the header.
     * If validation reports any row errors, that array is returned and nothing is created.
     * Otherwise the objects are built and null is returned, which is also the result after an I/O
     * error.
     */
    public ArrayNode importDataPointModbussDefinition(InputStream csvModbus) {
        Reader in = new InputStreamReader(csvModbus);
        try {
            final ObjectMapper mapper = new ObjectMapper();
            final ArrayNode errorsArray = mapper.createArrayNode();
            Iterable<CSVRecord> records = CSVFormat.EXCEL.withDelimiter(';').withFirstRecordAsHeader().parse(in);
            ModbusHelperMethods helperMethods = new ModbusHelperMethods();
            //Build list of ModbusDefinitionCsvModel from parsed csv file
            final List<ModbusDefinitionCsvModel> modbusDefinitionsModelList = helperMethods.buildModbusDefinitionModelList(records, mapper, errorsArray);
            //if in csv file there were errors, return them
            if (!errorsArray.isEmpty()) {
                return errorsArray;
            }
            //creating modbus objects from ModbusDefinitionCsvModel objects
            createModbusDeviceBasedOnModel(modbusDefinitionsModelList);
            in.close();
        } catch (IOException e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * Returns true when the whole file was walked, even if single rows failed, because each row
     * has its own catch. It returns false only when reading or parsing the stream, or the final
     * notification and subscription steps, throw.
     */
    public boolean importDataPointMqttTopicDefinitions(InputStream csvDataPointMqttTopicDefinitions) {
        try {
            /* expected header line:
             *
Name;DataPointClass;ReadWriteMode;MinValue;MaxValue;SaveHistory;LogOnValueChange;MQTT-Topic;MQTT-Retained;Context
             *
             */
            Reader in = new InputStreamReader(csvDataPointMqttTopicDefinitions);
            // The header line supplies the column names; each value below is fetched by the names
            // defined in CsvDataPointMqttTopicDefinitionsHeader.
            Iterable<CSVRecord> records = CSVFormat.EXCEL.withDelimiter(';').withFirstRecordAsHeader().parse(in);
            // two lists of datapoints during import: 1. new dps 2. existing dps
            // only the new dps get a new subscription via mqtt client after the import
            ArrayList<DataPoint> dps_new = new ArrayList<>();
            ArrayList<DataPoint> dps_existing = new ArrayList<>();
            for (CSVRecord record : records) {
                try {
                    // Missing columns fall back to defaults: an empty name, class Other, false for
                    // every flag, -255.0 for both limits, and null for the topic and the context.
                    // A row with topic or name missing is skipped further down.
                    String name = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.Name.getHeader()) ? record.get(CsvDataPointMqttTopicDefinitionsHeader.Name.getHeader()) : "";
                    DataPointClassName dpClassName = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.DataPointClass.getHeader()) ? DataPointClass.DataPointClassName.fromString(record.get(CsvDataPointMqttTopicDefinitionsHeader.DataPointClass.getHeader())) : DataPointClassName.Other;
                    boolean isReadWrite = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.RWMode.getHeader()) ? Boolean.parseBoolean(record.get(CsvDataPointMqttTopicDefinitionsHeader.RWMode.getHeader())) : false;
                    // NumberUtils.isCreatable decides whether a limit is parsed. For example
                    // "12.5" becomes 12.5, while "abc" or an empty cell becomes -255.0.
                    double minValue = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.MinValue.getHeader()) && NumberUtils.isCreatable(record.get(CsvDataPointMqttTopicDefinitionsHeader.MinValue.getHeader())) ? Double.parseDouble(record.get(CsvDataPointMqttTopicDefinitionsHeader.MinValue.getHeader())) : -255.0;
                    double maxValue = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.MaxValue.getHeader()) && NumberUtils.isCreatable(record.get(CsvDataPointMqttTopicDefinitionsHeader.MaxValue.getHeader())) ? Double.parseDouble(record.get(CsvDataPointMqttTopicDefinitionsHeader.MaxValue.getHeader())) : -255.0;
                    boolean isSaveHistory = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.SaveHistory.getHeader()) ? Boolean.parseBoolean(record.get(CsvDataPointMqttTopicDefinitionsHeader.SaveHistory.getHeader())) : false;
                    boolean isLogOnValueChange = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.LogOnValueChange.getHeader()) ? Boolean.parseBoolean(record.get(CsvDataPointMqttTopicDefinitionsHeader.LogOnValueChange.getHeader())) : false;
                    // A blank topic cell counts as no topic, so the row is not imported.
                    String mqtt_topic = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.MqttTopic.getHeader()) && StringUtils.isNotBlank(record.get(CsvDataPointMqttTopicDefinitionsHeader.MqttTopic.getHeader())) ? record.get(CsvDataPointMqttTopicDefinitionsHeader.MqttTopic.getHeader()) : null;
                    boolean mqtt_retained = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.MqttRetained.getHeader()) ? Boolean.parseBoolean(record.get(CsvDataPointMqttTopicDefinitionsHeader.MqttRetained.getHeader())) : false;
                    String context = record.isSet(CsvDataPointMqttTopicDefinitionsHeader.Context.getHeader()) ? record.get(CsvDataPointMqttTopicDefinitionsHeader.Context.getHeader()) : null;

                    if (mqtt_topic != null && !name.equals("")) {
                        // A datapoint that already has this topic is updated in place, with every
                        // field below overwritten by the row. Only a topic not yet known produces
                        // a new object.
                        DataPointMqttTopic dpMqttTopic = findDataPointByMqttTopic(mqtt_topic);
                        // mqttClient.subscribe_topic only for new datapoints
                        boolean isNewDataPoint = dpMqttTopic==null;
                        if (isNewDataPoint) {
                            dpMqttTopic = new DataPointMqttTopic();
                        }
                        dpMqttTopic.setName(name);
                        dpMqttTopic.setDataPointClassName(dpClassName);
                        dpMqttTopic.setReadWrite(isReadWrite);
                        // TODO: add FormatString field reading from CSV
                        dpMqttTopic.setMinValue(minValue);
                        dpMqttTopic.setMaxValue(maxValue);
                        dpMqttTopic.setSaveHistory(isSaveHistory);
                        dpMqttTopic.setLogOnValueChange(isLogOnValueChange);
                        dpMqttTopic.setMqtt_topic(mqtt_topic);
                        dpMqttTopic.setMqtt_retained(mqtt_retained);

                        // The two lists decide which topics are subscribed after the loop; updated
                        // datapoints keep whatever subscription they already have.
                        if (isNewDataPoint) {
                            dps_new.add(dpMqttTopic);
                        } else {
                            dps_existing.add(dpMqttTopic);
                        }

                        // Datei Kontext auf ParentNode abbilden
                        if (context != null) {
                            String[] nodes = null;
                            if(context.startsWith("bt://")) {
                                nodes = context.replaceFirst("bt://","").split("/");
                            } else if(context.startsWith("tt://")) {
                                nodes = context.replaceFirst("tt://","").split("/");
                            }
                            if(nodes != null && nodes.length > 0) {
                                SmartOfficeNode parentNode = getRoot();
                                for (int i = 0; i < nodes.length; i++) {
                                    // special handling for BUILDING to differentiate BAUTEILANLAGE and TECHNIK
                                    if(parentNode instanceof BuildingNode ) {
                                        if(context.startsWith("bt://")) {
                                            parentNode = ((BuildingNode) parentNode).getRoomAutomationNode();
                                        } else {
                                            parentNode = ((BuildingNode) parentNode).getTechnicsNode();
                                        }
                                    }
                                    // Child-Node suchen, ggf. erzeugen
                                    SmartOfficeNode childNode = parentNode.findChildByLabel(nodes[i]);
                                    if (childNode == null) {
                                        String smartOfficeNodeType = "FOLDER";
                                        if(i == 0) {
                                            smartOfficeNodeType = "LOCATION";
                                        } else if (i == 1) {
                                            smartOfficeNodeType = "BUILDING";
                                        } else if (i == 2) {
                                            if(context.startsWith("bt://")) {
                                                smartOfficeNodeType = "FLOOR";
                                            } else {
                                                smartOfficeNodeType = "FOLDER";
                                            }
                                        }else if (i == 3) {
                                            if(context.startsWith("bt://")) {
                                                smartOfficeNodeType = "ROOM";
                                            } else {
                                                smartOfficeNodeType = "FOLDER";
                                            }
                                        } else {
                                            smartOfficeNodeType = "FOLDER";
                                        }
                                        childNode = getSmartOfficeModelController().addNode(parentNode, smartOfficeNodeType, nodes[i]);
                                    }
                                    parentNode = childNode;
                                }
                                // The node reached at the last segment receives the datapoint,
                                // replacing whatever node held it before.
                                parentNode.assignDataPoint(dpMqttTopic);
                                // Anmerkung: persist assignedDatapoints reicht nicht - explizit auch Parent-Node persistieren
                                getSmartOfficeModelController().persistNode(parentNode);
                            }
                        }
                    }
                } catch (Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
            in.close();
            // Websocket clients are told about the import once, after every row has been handled,
            // and only then are the new topics subscribed.
            TreeServletController.getInstance().updateWebSocketClients("MqttImport");
            // subscribe the topics of the new datapoints
            for (DataPoint dataPoint : dps_new) {
                MqttClient.getInstance().subscribe_topic(((DataPointMqttTopic) dataPoint).getMqtt_topic());
            }
            return true;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            return false;
        }
    }

    /**
     * Creates and subscribes a datapoint only when no datapoint with this topic exists yet, and
     * then returns its id. When the topic is already taken, nothing is changed and -255 is
     * returned.
     */
    public long addDataPointMqttTopic(String name, DataPointClassName dataPointClassName, boolean isReadWrite, String customId, double minValue, double maxValue, boolean isSaveHistory, boolean isLogOnValueChange, String mqtt_topic, boolean mqtt_retained) {
        DataPointMqttTopic dpMqttTopic = findDataPointByMqttTopic(mqtt_topic);
        if (dpMqttTopic == null) {
            dpMqttTopic = new DataPointMqttTopic();
            dpMqttTopic.setName(name);
            dpMqttTopic.setDataPointClassName(dataPointClassName);
            dpMqttTopic.setReadWrite(isReadWrite);
            dpMqttTopic.setCustomId(customId);
            dpMqttTopic.setMinValue(minValue);
            dpMqttTopic.setMaxValue(maxValue);
            dpMqttTopic.setSaveHistory(isSaveHistory);
            dpMqttTopic.setLogOnValueChange(isLogOnValueChange);
            dpMqttTopic.setMqtt_topic(mqtt_topic);
            dpMqttTopic.setMqtt_retained(mqtt_retained);
            persistDatapoint(dpMqttTopic);
            MqttClient.getInstance().subscribe_topic(mqtt_topic);
            return dpMqttTopic.getId();
        }
        return -255;
    }

    public int getNumberOfDatapoints() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // Casting to Number accepts any numeric type that the provider returns for the count
        // before it is narrowed to int.
        int dpsCount = ((Number)entitymanager.createNamedQuery("getDataPointsCount").getSingleResult()).intValue();
        return dpsCount;
    }

    /**
     * Copies the query result into a new ArrayList, which the caller may modify freely; the
     * getters below follow the same pattern.
     */
    public ArrayList<DataPoint> getDataPointsAll() {
        ArrayList<DataPoint> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<DataPoint> listObjects = entitymanager.createNamedQuery("getDataPointsAll", DataPoint.class).getResultList();
        list.addAll(listObjects);
        return list;
    }

    public ArrayList<DataPoint> getDataPointsByIds(List<Long> dpsIds) {
        ArrayList<DataPoint> list = new ArrayList<>();
        // A null or empty id list returns an empty list without querying the database.
        if(dpsIds != null && !dpsIds.isEmpty()) {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            List<DataPoint> listObjects = entitymanager.createNamedQuery("getDataPointsByIds", DataPoint.class).setParameter("dpsIds", dpsIds).getResultList();
            list.addAll(listObjects);
            return list;
        } else {
            return list;
        }
    }

    public ArrayList<DataPoint> getDataPointsByClassNames(List<DataPointClassName> dpClassNames) {
        ArrayList<DataPoint> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<DataPoint> listObjects = entitymanager.createNamedQuery("getDataPointsByClassNames", DataPoint.class).setParameter("dpClassNames", dpClassNames).getResultList();
        list.addAll(listObjects);
        return list;
    }

    public ArrayList<DataPoint> getDataPointsAssignedToSmartOfficeNodesSpecificClass(List<Integer> parentNodesIds, DataPointClassName className) {
        ArrayList<DataPoint> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // Restricts the result to datapoints whose parent node is in the given id list, whose
        // class matches, and that have saveHistory set.
        List<DataPoint> listObjects = entitymanager.createQuery("SELECT n FROM DataPoint n where n.parentNode IN :parentNodes and n.dpClassName = :dpClassName and n.saveHistory=1", DataPoint.class).setParameter("parentNodes", parentNodesIds).setParameter("dpClassName", className).getResultList();
        list.addAll(listObjects);
        return list;
    }

    public ArrayList<DataPoint> getDataPointsAllAssigned() {
        ArrayList<DataPoint> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<DataPoint> listObjects = entitymanager.createNamedQuery("getDataPointsAllAssigned", DataPoint.class).getResultList();
        list.addAll(listObjects);
        return list;
    }

    public ArrayList<DataPoint> getDataPointsAllUnassigned() {
        ArrayList<DataPoint> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<DataPoint> listObjects = entitymanager.createNamedQuery("getDataPointsAllUnassigned", DataPoint.class).getResultList();
        list.addAll(listObjects);
        return list;
    }

    public ArrayList<String> getDataPointMqttTopics() {
        ArrayList<String> list = new ArrayList<>();
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<String> mqttTopics = entitymanager.createNamedQuery("getDataPointMqttTopics", String.class).getResultList();
        list.addAll(mqttTopics);
        return list;
    }

    /**
     * Returns false only when the target node is not found. Unknown datapoint ids are skipped. A
     * single long argument resolves to the non-varargs findNodeById, which queries the database
     * rather than walking the tree. Each datapoint is saved and broadcast in its own transaction.
     */
    public boolean setDataPointsParentNode(long[] dp_ids, long parent_node_id) {
        SmartOfficeNode smartOfficeNode = findNodeById(parent_node_id);
        if (smartOfficeNode != null) {
            for (long dp_id : dp_ids) {
                DataPoint dataPoint = findDataPointById(dp_id);
                if (dataPoint != null) {
                    smartOfficeNode.assignDataPoint(dataPoint);
                    saveDatapoint(dataPoint);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each datapoint that is found must currently have a parent node. Unknown ids are skipped, and
     * the method always returns true.
     */
    public boolean unassignDataPoints(long[] dp_ids) {
        for (long dp_id : dp_ids) {
            DataPoint dataPoint = findDataPointById(dp_id);
            if (dataPoint != null) {
                SmartOfficeNode parentNode = dataPoint.getParentNode();
                parentNode.unassignDataPoint(dataPoint);
                // Anmerkung: unassigned Datenpunkt persistieren nötig - bei Server und Client
                saveDatapoint(dataPoint);
            }
        }
        return true;
    }

    /**
     * Null entries are skipped, and the same parent requirement applies as in the id-based
     * variant.
     */
    public boolean unassignDataPoints(ArrayList<DataPoint> dps) {
        for (DataPoint dataPoint : dps) {
            if (dataPoint != null) {
                SmartOfficeNode parentNode = dataPoint.getParentNode();
                parentNode.unassignDataPoint(dataPoint);
                // Anmerkung: unassigned Datenpunkt persistieren nötig - bei Server und Client
                saveDatapoint(dataPoint);
            }
        }
        return true;
    }

    /**
     * Without forceSet, a datapoint that already has a parent is collected as a conflict and left
     * unchanged; with forceSet it is reassigned. A missing target node also yields an empty list,
     * so an empty result alone does not show that the assignment happened.
     */
    public ArrayList<DataPoint> checkAndSetDataPointsParentNode(long[] dp_ids, long parent_node_id, boolean forceSet) {
        ArrayList<DataPoint> conflictList = new ArrayList<>();
        SmartOfficeNode smartOfficeNode = findNodeById(parent_node_id);
        if (smartOfficeNode != null) {
            for (long dp_id : dp_ids) {
                DataPoint dataPoint = findDataPointById(dp_id);
                if (dataPoint != null) {
                    if (!forceSet && dataPoint.getParentNode() != null) {

                        conflictList.add(dataPoint);
                    } else {
                        smartOfficeNode.assignDataPoint(dataPoint);
                        // Anmerkung: assignedDatapoints persistieren nötig - bei Server und Client
                        saveDatapoint(dataPoint);
                    }
                }
            }
            return conflictList;
        } else {
            return conflictList;
        }
    }

    /**
     * Any exception, including the one getSingleResult raises when there is no row, turns into
     * null.
     */
    public DataPoint findDataPointById(long id) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            DataPoint dataPoint = entitymanager.createNamedQuery("getDataPointById", DataPoint.class).setParameter("id", id).getSingleResult();
            return dataPoint;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no datapoint has the topic, and also when more than one does, because
     * getSingleResult throws in both cases and the catch maps that to null.
     */
    public DataPointMqttTopic findDataPointByMqttTopic(String mqttTopic) {
        try {
            EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getCommonEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
            DataPointMqttTopic dataPoint = entitymanager.createNamedQuery("getDataPointByMqttTopic", DataPointMqttTopic.class).setParameter("mqttTopic", mqttTopic).getSingleResult();
            return dataPoint;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The datapoint is detached from its device node in memory before the remove, so that node's
     * list no longer holds the deleted entity.
     */
    public void removeDataPoint(DataPoint dp) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        DeviceNode parentDeviceNode = dp.getParentDeviceNode();
        if(parentDeviceNode != null) {
            parentDeviceNode.removeDataPoint(dp);
        }
        entitymanager.getTransaction().begin();
        entitymanager.remove(dp);
        entitymanager.getTransaction().commit();
    }

    public void removeDataPoint(long dp_id) {
        DataPoint dataPoint = findDataPointById(dp_id);
        if (dataPoint != null) {
            removeDataPoint(dataPoint);
        }
    }
    /**
     * Collects only the ids that resolve to a datapoint, and skips the batch removal when none of
     * them do.
     */
    public void removeDataPoints(long[] dp_ids) {
        ArrayList<DataPoint> dps = new ArrayList<>();
        for (long dp_id : dp_ids) {
            DataPoint dataPoint = findDataPointById(dp_id);
            if (dataPoint != null) {
                dps.add(dataPoint);
            }
        }
        if(dps.size() > 0) {
            removeDataPoints(dps);
        }
    }

    /**
     * Every removal shares one transaction, so one failing remove rolls back the commit for the
     * whole batch.
     */
    public void removeDataPoints(List<DataPoint> dps) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        for (DataPoint dp : dps) {
            // remove the data point from its parent device node
            DeviceNode parentDeviceNode = dp.getParentDeviceNode();
            if (parentDeviceNode != null) {
                parentDeviceNode.removeDataPoint(dp);
            }
            entitymanager.remove(dp);
        }
        entitymanager.flush();
        entitymanager.getTransaction().commit();
    }

    public void refreshNode(SmartOfficeNode node) {
        try {
            EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
            // Locking the shared EntityManager makes concurrent refreshNode calls wait for each
            // other; only code that synchronizes on the same object is excluded.
            synchronized (em) {
                em.refresh(node);
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

	/*
	 * collects the IDs of the node and of its child nodes (not below room level)
	 * that have any datapoints assigned
	 */
    public void findStructureChildrenIds(SmartOfficeNode node, ArrayList<Integer> ids) {
        // Collects ids in pre-order and stops at room level. For example, building B with no
        // datapoints, floor F with datapoints, room R1 with datapoints and room R2 without gives
        // [F, R1]; anything below a room is never visited.
        if(node == null || node instanceof RoomNode){
            if(node != null){
                if(!node.getDataPoints().isEmpty()){
                    ids.add(node.getId());
                }
                return;
            }else{
                return;
            }
        }
        if (!node.getDataPoints().isEmpty()) {
            ids.add(node.getId());
        }
        // Non-room nodes pass the same list on to every child, so the ids come out depth-first.
        node.getChildren().forEach(child -> findStructureChildrenIds(child, ids));
    }

	/*
	 * based on the BuildingStructure Node selection in masterfilter finds the IDs
	 * of the specified node, of its children with datapoints assigned and of its devices
	 */
    public List<Integer> findDevicesIdsByBuildingStructure(DataPointFilterParams filterParam) {
        // A missing id or "-1" means no structure filter and returns null. A non-numeric id raises
        // NumberFormatException from Integer.valueOf, which this method does not catch.
        String id = filterParam.getBuildingStructureID();
        if(id == null || id.equals("-1")) {
            return null;
        }
        Integer sID = Integer.valueOf(id);
        // The Integer argument is unboxed and resolves to the non-varargs findNodeById, which runs
        // a database query.
        SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(sID);
        ArrayList<Integer> idsList = new ArrayList<>();
        // With the direct-child-only option, only the selected node's own id is returned, without
        // its children or devices.
        if(filterParam.getDirectChildOnly() && node != null) {
            idsList.add(node.getId());
            return idsList;
        }
        findStructureChildrenIds(node, idsList);
        if (node != null) {
            // Adds every cached device node that has the selected node anywhere among its
            // ancestors.
            List<DeviceNode> deviceNodes = getDeviceNodesOfParentNode(node);
            if (deviceNodes != null && !deviceNodes.isEmpty()) {
                deviceNodes.stream().forEach(dev -> idsList.add(dev.getId()));
            }
        }
        // An empty result becomes null, which findFilteredDataPoints then treats as "filter
        // matched nothing".
        if (idsList.isEmpty()) {
            return null;
        } else {
            return idsList;
        }
    }

    /**
     * Needs an authenticated security context, whose user name selects the tree controller. A room
     * with devices contributes its devices' ids, and a room without devices contributes its own
     * id. An empty result or any exception yields null.
     */
    public List<Integer> findDevicesIdsByRoomNodes(int roomType) {
        try {
            List<Integer> devicesIds = new ArrayList<>();
            String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
            SmartOfficeJsonTreeController sm = new SmartOfficeJsonTreeController(contextUser);
            List<RoomNode> rNodes = sm.findRoomsByRoomType(roomType);
            rNodes.forEach(r -> {
                if(r.anyDevices()){
                    getDeviceNodesOfParentNode(r).stream().forEach(dev -> devicesIds.add(dev.getId()));
                }else{
                    devicesIds.add(r.getId());
                }
            });
            if(!devicesIds.isEmpty()) {
                return devicesIds;
            }
        }catch(Exception e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * Uses one of three paths. With a sort flagged "custom", or with search text, all matches are
     * loaded and filtered, sorted and paged in memory. Otherwise sorting, paging and counting run
     * in the database. Every path returns the total number of matches together with one page of
     * rows.
     */
    public DataPointFilterModel findFilteredDataPoints(DataPointFilterParams filterParams, List<Integer> smartOfficeNodeIds) {
        try {
            String id = filterParams.getBuildingStructureID();
            // A null id list together with a real structure id or room type means the structure
            // or room filter found nothing, so the method returns null instead of running an
            // unrestricted query. A structure id of "-1", or none at all, means no structure filter.
            Integer roomType = filterParams.getRoomType();
            if((smartOfficeNodeIds == null) && ((id != null && !id.equals("-1")) || (roomType != null && roomType != -1 && roomType != 0))) {
                return null;
            }

            // Pages start at 1. For example, page 3 with 20 rows per page gives a first result of
            // 40.
            int firstResult = (filterParams.getPage() - 1) * filterParams.getRows();
            EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();

            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<DataPoint> cq = cb.createQuery(DataPoint.class);
            Root<DataPoint> root = cq.from(DataPoint.class);
            List<Predicate> predicates = new ArrayList<>();

            // type
            DataPointSummaryType type = filterParams.getType();
            // All adds no type restriction, and a type not listed below adds none either.
            if(type != DataPointSummaryType.All) {
                if(type.equals(DataPointSummaryType.DataPointSmartDirectorActor)){
                    Predicate p1 = cb.equal(root.type(), DataPointSmartDirectorActor.class);
                    predicates.add(p1);
                } else if(type.equals(DataPointSummaryType.DataPointSmartDirectorActorGroup)) {
                    Predicate p1 = cb.equal(root.type(), DataPointSmartDirectorActorGroup.class);
                    predicates.add(p1);
                } else if(type.equals(DataPointSummaryType.DataPointSmartDirectorSensor)) {
                    Predicate p1 = cb.equal(root.type(), DataPointSmartDirectorSensor.class);
                    predicates.add(p1);
                } else if(type.equals(DataPointSummaryType.DataPointSmartDirectorSensorGroup)) {
                    Predicate p1 = cb.equal(root.type(), DataPointSmartDirectorSensorGroup.class);
                    predicates.add(p1);
                }else if(type.equals(DataPointSummaryType.DataPointMqttTopic)) {
                    Predicate p1 = cb.equal(root.type(), DataPointMqttTopic.class);
                    predicates.add(p1);
                }
            }

            // group
            Boolean isGroupOnly = filterParams.getIsGroupOnly();
            // getIsGroupOnly must be non-null, because a null unboxes to an exception and the
            // catch then makes the method return null. True keeps only the two group subtypes.
            if(isGroupOnly) {
                Predicate p1 = cb.equal(root.type(), DataPointSmartDirectorSensorGroup.class);
                Predicate p2 = cb.equal(root.type(), DataPointSmartDirectorActorGroup.class);
                predicates.add(cb.or(p1,p2));
            }

            // datapoint by Id
            String dpID = filterParams.getDpID();
            // A single datapoint id is matched with in(), and "-1" means no id filter.
            if(dpID != null && !dpID.equals("-1")) {
                Path<Integer> pathParentNode = root.get("id");
                Predicate predicateEventSource =  pathParentNode.in(dpID);
                predicates.add(predicateEventSource);
            }

            // unassigned
            Boolean showUnassigned = filterParams.getShowUnassigned();
            // When showUnassigned is true it wins, and only datapoints without a parent are kept,
            // whatever node ids were passed. A null id list without that flag leaves the parent
            // unrestricted.
            if (smartOfficeNodeIds != null && !showUnassigned) {
                Path<Integer> pathParentNode = root.get("parentNode");
                Predicate predicateEventSource =  pathParentNode.in(smartOfficeNodeIds);
                predicates.add(predicateEventSource);
            } else if(showUnassigned) {
                Path<Integer> pathParentNode = root.get("parentNode");
                Predicate predicateEventSource =  pathParentNode.isNull();
                predicates.add(predicateEventSource);
            }

            // dpClassName
            List<String> dpClassName = filterParams.getDpClassName();
            // "All" as the first entry turns the class filter off. Including "Other" also keeps
            // rows with a null class, so ["Temperature", "Other"] matches class in (Temperature,
            // Other) or class is null.
            if(dpClassName != null && !dpClassName.isEmpty() && !dpClassName.get(0).equals("All") && !dpClassName.get(0).equals(null)) {
                // A one-element array lets the lambda below set the flag, since a captured local
                // variable cannot be reassigned.
                boolean[] containsOther = new boolean[1];
                List<DataPointClassName> dpClasses = new ArrayList<>();
                dpClassName.forEach(name ->{
                    if(name.equals(DataPointClassName.Other.name())) {
                        containsOther[0] = true;
                    }
                    dpClasses.add(DataPointClassName.fromString(name));
                });
                Path<DataPointClassName> pathClassName = root.get("dpClassName");
                if(containsOther[0]) {
                    Predicate predicateClassName =  pathClassName.in(dpClasses);
                    Predicate predicateClassNameNull =  pathClassName.isNull();
                    predicates.add(cb.or(predicateClassNameNull,predicateClassName));
                } else {
                    Predicate predicateClassName =  pathClassName.in(dpClasses);
                    predicates.add(predicateClassName);

                }
            }

            // history
            Boolean isSaveHistory = filterParams.getIsSaveHistory();
            // Only true adds a predicate. False does not restrict the result to datapoints without
            // history; it simply applies no filter.
            if(isSaveHistory) {
                Path<Boolean> pathSaveHistory = root.get("saveHistory");
                Predicate predicateAttribute =  pathSaveHistory.in(isSaveHistory);
                predicates.add(predicateAttribute);
            }

            // sort
            String sortBy = filterParams.getSort();
            String sortColumnName = "";
            String sortDirection = "";
            String isCustomColumn = null;

            // all rows
            Boolean isAllRows = filterParams.getIsAllRows();

            // The sort string must have exactly three comma-separated parts, as in
            // "contextPath,DESCENDING,custom". Any other shape leaves the column and direction
            // empty, so no sorting happens.
            if(sortBy != null) {
                String[] sortValues = sortBy.split(",");
                if(sortValues.length == 3) {
                    sortColumnName = sortValues[0];
                    sortDirection = sortValues[1];
                    isCustomColumn = sortValues[2];
                }
            }

            // text to search
            String searchingText = filterParams.getSearch();

            // custom columns
            if(isCustomColumn != null && isCustomColumn.equals("custom")) {
                // Custom columns are not entity attributes, so every match is loaded and sorted in
                // Java with the getters named below.
                cq.select(root);
                cq.where(predicates.toArray(new Predicate[0]));
                TypedQuery<DataPoint> typedQuery = entityManager.createQuery(cq);
                List<DataPoint> dps = typedQuery.getResultList();

                // The search is case-insensitive and matches the context path, the name or the
                // class name.
                if(searchingText != null && !searchingText.equals("")) {
                    dps = dps.stream().filter(dp -> dp.getContextPath().toLowerCase().contains(searchingText.toLowerCase()) ||
                            (dp.getName().toLowerCase().contains(searchingText.toLowerCase())) ||
                            (dp.getDataPointClassName().getName().toString().toLowerCase().contains(searchingText.toLowerCase()))
                    ).collect(Collectors.toList());
                }

                try {
                    // An unknown column keeps the query order. If a comparator throws, the error
                    // is logged and the list keeps whatever order it has reached.
                    switch (sortColumnName){
                        case "contextPath": dps.sort(Comparator.comparing(DataPoint::getContextPath, Comparator.nullsLast(Comparator.naturalOrder()))); break;
                        case "custom_id": dps.sort(Comparator.comparing(DataPoint::getCustomId, Comparator.nullsLast(Comparator.naturalOrder()))); break;
                        case "value_range_min": Collections.sort(dps, (o1, o2) -> Double.compare(o1.getMinValue(), o2.getMinValue())); break;
                        case "value_range_max": Collections.sort(dps, (o1,o2) -> Double.compare(o1.getMaxValue(), o2.getMaxValue())); break;
                        case "history": Collections.sort(dps, (o1,o2) -> Boolean.compare(o1.isSaveHistory(), o2.isSaveHistory())); break;
                        case "logOnValueChange": Collections.sort(dps, (o1, o2) -> Boolean.compare(o1.isLogOnValueChange(), o2.isLogOnValueChange())); break;
                        case "state": dps.sort(Comparator.comparing(DataPoint::getState, Comparator.nullsLast(Comparator.naturalOrder()))); break;
                        case "mode": Collections.sort(dps, (o1, o2) -> Boolean.compare(o1.isReadWrite(), o2.isReadWrite())); break;
                        case "value": dps.sort(Comparator.comparingDouble(DataPoint::getNumericValue)); break;
                        case "unit": dps.sort(Comparator.comparing(DataPoint::getUnit, Comparator.nullsLast(Comparator.naturalOrder()))); break;
                        case  "last_update": Collections.sort(dps, (o1, o2) -> Long.compare(o1.getLastUpdateTimestamp(), o2.getLastUpdateTimestamp())); break;
                    }
                }catch(Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }

                // Descending order is produced by reversing the ascending result; rows with equal
                // keys are reversed as well.
                if (sortDirection.equals("DESCENDING")) {
                    Collections.reverse(dps);
                }

                // the amount counts all matches, the list holds one page of them
                long filteredAmount = dps.size();
                // Paging happens after the count. For example, page 2 with 10 rows skips 10
                // matches and keeps the next 10, while filteredAmount still holds the full total.
                if(!isAllRows) {
                    dps = dps.stream().skip(firstResult).limit(filterParams.getRows()).collect(Collectors.toList());
                }

                return new DataPointFilterModel(filteredAmount, dps);
            }

            // free text search
            if(searchingText != null && !searchingText.isEmpty()) {
                cq.select(root);
                cq.where(predicates.toArray(new Predicate[0]));
                TypedQuery<DataPoint> typedQuery = entityManager.createQuery(cq);
                List<DataPoint> dps = typedQuery.getResultList();

                dps = dps.stream().filter(dp -> dp.getContextPath().toLowerCase().contains(searchingText.toLowerCase()) ||
                        (dp.getName().toLowerCase().contains(searchingText.toLowerCase())) ||
                        (dp.getDataPointClassName().getName().toString().toLowerCase().contains(searchingText.toLowerCase()))
                ).collect(Collectors.toList());

                // Only NAME and DP_CLASS_NAME are sorted on this path; any other column keeps the
                // database order.
                if(sortColumnName.equals("NAME")) {
                    Collections.sort(dps, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                } else if (sortColumnName.equals("DP_CLASS_NAME")){
                    Collections.sort(dps, (o1, o2) -> o1.getDataPointClassName().getName().compareTo(o2.getDataPointClassName().getName()));
                }

                if (sortDirection.equals("DESCENDING")) {
                    Collections.reverse(dps);
                }

                // the amount counts all matches, the list holds one page of them
                long filteredAmount = dps.size();
                if(!isAllRows) {
                    dps = dps.stream().skip(firstResult).limit(filterParams.getRows()).collect(Collectors.toList());
                }

                return new DataPointFilterModel(filteredAmount, dps);
            }

            // without free text search
            List<Order> orderList = new ArrayList<>();
            // The column name is passed straight to root.get, so it must be an attribute of
            // DataPoint; an unknown name throws and the method returns null. A direction other
            // than ASCENDING or DESCENDING adds no ordering.
            if (!sortColumnName.equals("")){
                Path<Object> sortByColumn = root.get(sortColumnName);
                if(sortDirection.equals("ASCENDING")) {
                    orderList.add(cb.asc(sortByColumn));
                } else if (sortDirection.equals("DESCENDING")){
                    orderList.add(cb.desc(sortByColumn));
                }
            }

            cq.select(root);
            cq.where(predicates.toArray(new Predicate[0]));
            cq.orderBy(orderList);
            TypedQuery<DataPoint> typedQuery = entityManager.createQuery(cq);

            // Paging is pushed into the query here, unlike the in-memory paths above.
            if(!isAllRows) {
                typedQuery.setFirstResult(firstResult);
                typedQuery.setMaxResults(filterParams.getRows());
            }

            List<DataPoint> dps = typedQuery.getResultList();

            // The count query reuses the same predicates without paging, so filteredAmount is the
            // total number of matches rather than the size of the returned page.
            CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
            countQuery.where(predicates.toArray(new Predicate[0]));
            countQuery.select(cb.count(root));
            long filteredAmount = entityManager.createQuery(countQuery).getSingleResult();

            return new DataPointFilterModel(filteredAmount, dps);
        }catch(Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * Maps each CSV column used by the MQTT import to its exact header text, which must match the
     * file's header line character for character.
     */
    private enum CsvDataPointMqttTopicDefinitionsHeader {
        Name("Name"),
        DataPointClass("DataPointClass"),
        RWMode("ReadWriteMode"),
        MinValue("MinValue"),
        MaxValue("MaxValue"),
        SaveHistory("SaveHistory"),
        LogOnValueChange("LogOnValueChange"),
        MqttTopic("MQTT-Topic"),
        MqttRetained("MQTT-Retained"),
        Context("Context");

        private final String header;

        CsvDataPointMqttTopicDefinitionsHeader(String header) {
            this.header = header;
        }

        public String getHeader() {
            return this.header;
        }
    }

    /**
     * True when the named count query for this custom id and node id returns anything other than
     * zero. The node must be non-null because its id is read here.
     */
    public boolean containsSmartOfficeNodeWithCustomId(String newCustomId, SmartOfficeNode currentNode){
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        Query query = entitymanager.createNamedQuery("containsNodeWithCustomId");
        query.setParameter("newCustomId", newCustomId);
        query.setParameter("nodeId", currentNode.getId());
        if(((Long)query.getSingleResult()) != 0){
            // node with given customId has been found.
            return true;
        } else {
            // node with given customId hasn't been found and can be assigned to given node.
            return false;
        }
    }

    /**
     * Resolves a path of ids, each looked up among the children of the node found before it. For
     * example, (5, 9) finds child 5 of the root and then child 9 of that node. It returns null
     * when a step is missing, and also when no ids are given, because the root itself is never
     * returned. A single long argument selects the non-varargs overload instead.
     */
    public SmartOfficeNode findNodeById (long ... ids) {
        if (rootNode != null) {
            SmartOfficeNode foundNode = rootNode;
            for (long id : ids) {
                foundNode = foundNode.findChildById(id);
                if (foundNode == null) {
                    break;
                }
            }
            return (foundNode == null || foundNode.equals(rootNode) ? null : foundNode);
        } else {
            return null;
        }
    }

    /**
     * Queries the database rather than walking the tree, and returns null when there is no match,
     * more than one match or any other failure.
     */
    public SmartOfficeNode findNodeById(long id) {
        try {
            EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getCommonEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
            SmartOfficeNode smartOfficeNode = entitymanager.createNamedQuery("findNodeById", SmartOfficeNode.class).setParameter("nodeId", id).getSingleResult();
            return smartOfficeNode;
        } catch (Exception e) {
            return null;
        }
    }

    public RoomNode findRoomNodeByRoomNumber(String roomNumber) {
        try {
            EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getCommonEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
            // Room numbers are expected to be unique, because two matching rooms make
            // getSingleResult throw and the method return null.
            RoomNode roomNode = entitymanager.createNamedQuery("RoomNode.findByRoomNo", RoomNode.class).setParameter("roomNumber", roomNumber).getSingleResult();
            return roomNode;
        } catch (Exception e) {
            return null;
        }
    }

    public List<RoomNode> findReservedRooms() {
        try {
            EntityManager entitymanager = al.nmpServerMode ? jpaEntityManagerFactory.getCommonEntityManager() : jpaEntityManagerFactory.getCommonEntityManager();
            List<RoomNode> roomNodesList = entitymanager.createNamedQuery("RoomNode.findAllReserved", RoomNode.class).getResultList();
            return roomNodesList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Changing the background also clears the node's map data before the node is persisted.
     */
    public void setTopologyBackgroundId(SmartOfficeNode node, long bgId) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        node.setBackgroundId(bgId);
        node.clearMapData();
        entitymanager.getTransaction().begin();
        entitymanager.persist(node);
        entitymanager.getTransaction().commit();
    }

    /**
     * Stores the node's x and y position and persists the node in its own transaction.
     */
    public void setTopologyPosition(SmartOfficeNode node, int xPos, int yPos) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        node.setxPosition(xPos);
        node.setyPosition(yPos);
        entitymanager.getTransaction().begin();
        entitymanager.persist(node);
        entitymanager.getTransaction().commit();
    }

    public void setTopologyRegion(SmartOfficeNode node, int[] region) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        node.setRegion(region);
        entitymanager.getTransaction().begin();
        entitymanager.persist(node);
        entitymanager.getTransaction().commit();
    }

    /**
     * Clears the stored map position and persists the node, which stays in the tree.
     */
    public void removeFromTopology(SmartOfficeNode node) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        node.clearMapPosition();
        entitymanager.getTransaction().begin();
        entitymanager.persist(node);
        entitymanager.getTransaction().commit();
    }


    /**
     * Asks the database rather than the cache, so it also sees device nodes that are missing from
     * smartDevicesList.
     */
    public boolean containsSmartDeviceNode (String deviceIPAddress) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        Query query = entitymanager.createNamedQuery("containsSmartDeviceNodeWithIp");
        query.setParameter("ip", deviceIPAddress);
        if(((Long)query.getSingleResult()) != 0){
            // device with given IP address has been found.
            return true;
        } else {
            // device with given IP address hasn't been found and can be assigned to smartOfficeModel.
            return false;
        }
    }


    /**
     * Compares the address strings exactly. It returns an empty list when no device matches, and
     * null only while the cache has not been created.
     */
    public List<DeviceNode> getSmartDeviceNodesByIp(String deviceIPAddress) {
        if (smartDevicesList != null) {
            ArrayList<DeviceNode> smartDevices = new ArrayList<>();
            for (DeviceNode deviceNode : smartDevicesList) {
                if (deviceNode.getDeviceIpAddress().equals(deviceIPAddress)) {
                    smartDevices.add(deviceNode);
                }
            }
            return smartDevices;
        }
        return null;
    }

    /**
     * Device nodes without a device object are skipped; null again means the cache was never
     * filled.
     */
    public ArrayList<DeviceObject> getSmartDeviceNodesDeviceObjects() {
        if (smartDevicesList != null) {
            ArrayList<DeviceObject> smartDevices = new ArrayList<>();
            for (DeviceNode deviceNode : smartDevicesList) {
                DeviceObject device = deviceNode.getDeviceObject();
                if(device != null) {
                    smartDevices.add(device);
                }
            }
            return smartDevices;
        }
        return null;
    }
    
    

    /**
     * A client polls at once through the GUI actions, while a server queues a request with the
     * data collector. With neither mode set, nothing happens.
     */
    public void pollSmartDeviceNode(DeviceNode deviceNode) {
        if (al.nmpClientMode) {
            ArrayList<DeviceObject> devices = new ArrayList<>();
            devices.add(deviceNode.getDeviceObject());
            // direct polling
            GuiActions.getGuiActionsInstance().startDevicePolling(devices);
        } else if (al.nmpServerMode) {
            DataCollector.getDataCollector().pollRequest(deviceNode.getDeviceObject());
        }
    }

    public List<DeviceNodeProperties> getDeviceNodePropertiesBySpanOfControl(SmartOfficeNode spanOfControlNode) {
        List<DeviceNodeProperties> deviceNodeProperties = null;
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        deviceNodeProperties = entitymanager.createNamedQuery("getDeviceNodePropertiesBySpanOfControlNode", DeviceNodeProperties.class).setParameter("spanOfControlNode", spanOfControlNode).getResultList();
        return deviceNodeProperties;
    }

    public List<ModbusControllerNode> getModbusControllerNodes() {
        List<ModbusControllerNode> modbusControllerNodesList = null;
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        modbusControllerNodesList = entitymanager.createNamedQuery("getModbusControllerNodes", ModbusControllerNode.class).getResultList();
        return modbusControllerNodesList;
    }

    /**
     * Walks every ancestor of each cached SmartDirectorNode, so directors anywhere below the given
     * node are returned, not only its direct children.
     */
    public List<SmartDirectorNode> getSmartDirectorNodesOfParentNode(SmartOfficeNode parentNode) {
        if (smartDevicesList != null) {
            List<SmartDirectorNode> smartDevices = new ArrayList<>();
            for (DeviceNode deviceNode : smartDevicesList) {
                if (deviceNode instanceof SmartDirectorNode && deviceNode != null) {
                    for (SmartOfficeNode parent = deviceNode.getParent(); parent != null; parent = parent.getParent()) {
                        if(parent.equals(parentNode)) {
                            smartDevices.add((SmartDirectorNode) deviceNode);
                        }
                    }
                }
            }
            return smartDevices;
        }
        return null;
    }

    /**
     * Same ancestor walk as above, but for cached device nodes of any subtype.
     */
    public List<DeviceNode> getDeviceNodesOfParentNode(SmartOfficeNode parentNode) {
        if (smartDevicesList != null) {
            List<DeviceNode> smartDevices = new ArrayList<>();
            for (DeviceNode deviceNode : smartDevicesList) {
                if (deviceNode instanceof DeviceNode && deviceNode != null) {
                    for (SmartOfficeNode parent = deviceNode.getParent(); parent != null; parent = parent.getParent()) {
                        if(parent.equals(parentNode)) {
                            smartDevices.add(deviceNode);
                        }
                    }
                }
            }
            return smartDevices;
        }
        return null;
    }

    /**
     * Returns the first device with this custom id, or null when there is none.
     */
    public DeviceNode findDeviceNodeByCustomId(String custom_id) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<DeviceNode> deviceNodes = entitymanager.createNamedQuery("getSmartDeviceNodeByCustomId", DeviceNode.class).setParameter("custom_id", custom_id).getResultList();
        if(deviceNodes == null || deviceNodes.size() <= 0) {
            return  null;
        } else {
            return deviceNodes.get(0);
        }
    }

    /**
     * XOR of the old and new status is true only when the status flipped. For example, true then
     * false gives true, while true then true gives false. A null node gives false.
     */
    public boolean updateSmartDeviceStatus(DeviceNode smartDeviceNode) {
        boolean statusChanged = false;
        if (smartDeviceNode != null) {
            boolean prevStatus = smartDeviceNode.status();
            boolean newStatus = smartDeviceNode.updateStatus();
            statusChanged = (prevStatus ^ newStatus);
        }
        return statusChanged;
    }

    /**
     * The map is keyed by the device's IP address converted through ipToLong, so two cached nodes
     * with the same address leave only the later entry. An empty map means no devices or no cache.
     */
    public HashMap<Long, GeneralNodeStatus> getSmartDevicesStatusList() {
        HashMap<Long, GeneralNodeStatus> smartDevicesStatusMap = new HashMap<>();
        if (smartDevicesList != null) {
            for (DeviceNode deviceNode : smartDevicesList) {
                smartDevicesStatusMap.put(al.ipToLong(deviceNode.getDeviceIpAddress()), deviceNode.getGeneralNodeStatus());
            }
            return smartDevicesStatusMap;
        }
        return smartDevicesStatusMap;
    }

    /**
     * Rights values 6 and 7 see every node. A SmartDirectorNode inherits its parent's answer, and
     * a ModbusControllerNode is visible only to rights 4. At room level, rights 4 needs the user's
     * admin group among the room's admin groups, rights 5 or 8 need at least one shared user
     * group, and any other value is allowed. Every other node is visible when at least one
     * descendant is, so a non-room node with no children returns false.
     */
    public boolean isNodeUserAccessible(SmartOfficeNode node) {
        int userRights = ClientLoginManager.getInstance().getRights();
        if (userRights == 6 || userRights == 7 ) {
            return true;
        }
        if (node instanceof SmartDirectorNode) {
            // check up to parent node
            return isNodeUserAccessible(node.getParent());
        } else if (node instanceof ModbusControllerNode){
            if(userRights == 4) {
                return true;
            } else {
                return false;
            }
        }
        if (node instanceof RoomNode) {
            Users user = ClientLoginManager.getInstance().getUserObject();
            // on room level only SmartAdmin und user role/rights
            if (userRights == 4) {
                SmartAdminGroup smartAdminGroup = user.getSmartAdminGroup();
                List<SmartAdminGroup> nodeSAGroups = node.getSmartAdminGroups();
                if (nodeSAGroups != null && nodeSAGroups.contains(smartAdminGroup)) {
                    return true;
                } else {
                    return false;
                }
            } else if (userRights == 5 || userRights == 8) {
                List<SmartUserGroup> smartUserGroups = user.getUserGroups();
                List<SmartUserGroup> nodeSUGroups = node.getSmartUserGroups();
                if (nodeSUGroups == null || smartUserGroups == null) {
                    return false;
                }
                boolean accessible = false;
                for (SmartUserGroup nodeSUgroup : nodeSUGroups) {
                    if (smartUserGroups.contains(nodeSUgroup)) {
                        accessible = true;
                        break;
                    }
                }
                return accessible;
            }
            // any other rights may access the room
            return true;
        }

        // only some children may be allowed on the node
        List<SmartOfficeNode> children = node.getChildren();
        // Stops at the first accessible child, because one visible descendant is enough to show
        // the parent.
        boolean accessible = false;
        for (SmartOfficeNode child : children) {
            accessible |= isNodeUserAccessible(child);
            if(accessible) {
                break;
            }
        }
        return accessible;
    }


    /**
     * Reloads the cache from the database on every call, replacing the list that the lookups below
     * iterate.
     */
    public List<FloorType> getFloorTypes() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<FloorType> query = entitymanager.createNamedQuery("FloorType.findAll", FloorType.class);
        floorTypes = query.getResultList();
        return floorTypes;
    }

    /**
     * Searches only the cached list, so a type added directly in the database is found only after
     * getFloorTypes has reloaded it.
     */
    public FloorType getFloorType(String label) {
        for(FloorType floorType : floorTypes) {
            if(floorType.getLabel() != null && floorType.getLabel().equals(label)) {
                return floorType;
            }
        }
        return null;
    }

    /**
     * Makes sure the UNDEFINED floor type exists, adding it to the cache and to the database in
     * one transaction. The transaction is committed even when nothing was added.
     */
    private void initFloorTypes() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<FloorType> query = entitymanager.createNamedQuery("FloorType.findAll", FloorType.class);
        floorTypes = query.getResultList();
        entitymanager.getTransaction().begin();
        if(!isFloorTypeExists(UNDEFINED)){
            FloorType fType = new FloorType(UNDEFINED);
            floorTypes.add(fType);
            entitymanager.persist(fType);
            entitymanager.flush();
            entitymanager.merge(fType);
            entitymanager.flush();
        }
        entitymanager.getTransaction().commit();
    }


    public boolean isFloorTypeExists(String label){
        for(FloorType floorType : floorTypes) {
            if(floorType.getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to the cache and persists without checking for an existing label, then returns the
     * new type as a JSON string.
     */
    public String addFloorType(String label) {
        FloorType newFloorType = new FloorType(label);
        floorTypes.add(newFloorType);
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.persist(newFloorType);
        entitymanager.getTransaction().commit();
        return newFloorType.getAsJsonObjectNode(null).toString();
    }

    public void updateFloorType(FloorType floorType) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.merge(floorType);
        entitymanager.getTransaction().commit();
    }

    /**
     * Removes the type from the cache, moves every floor properties row that used it over to
     * UNDEFINED, and removes the type in the same transaction. If UNDEFINED is not cached, the
     * rows keep their old type when it is removed. An unknown label returns false.
     */
    public boolean deleteFloorType(String label) {
        FloorType toDelete = null;
        for(FloorType floorType : floorTypes) {
            if(floorType.getLabel() != null && floorType.getLabel().equals(label)) {
                toDelete = floorType;
                break;
            }
        }
        if(toDelete != null) {
            floorTypes.remove(toDelete);

            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            FloorType undefined = getFloorType(UNDEFINED);
            if(undefined != null) {
                TypedQuery<FloorNodeProperties> query = entitymanager.createNamedQuery("FloorType.findByFloorType", FloorNodeProperties.class).setParameter("floorType", toDelete);
                if(query != null && query.getResultList() != null && query.getResultList().size() > 0) {
                    for(FloorNodeProperties floorProperties : query.getResultList()) {
                        floorProperties.setFloorType(undefined);
                        entitymanager.persist(floorProperties);
                    }
                }
            }
            entitymanager.remove(toDelete);
            entitymanager.getTransaction().commit();
            return true;
        }
        return false;
    }

    public List<RoomType> getRoomTypes() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<RoomType> query = entitymanager.createNamedQuery("RoomType.findAll", RoomType.class);
        roomTypes = query.getResultList();
        return roomTypes;
    }

    public RoomType getRoomType(String label) {
        for(RoomType roomType : roomTypes) {
            if(roomType.getLabel().equals(label)) {
                return roomType;
            }
        }
        return null;
    }

    /**
     * Creates the default room types if they are missing and assigns their room templates.
     */
    private void initRoomTypes() {
        // One transaction covers every default type below, including merges made by
        // assignRoomTemplate, and it is committed at the end even when nothing changed.
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<RoomType> query = entitymanager.createNamedQuery("RoomType.findAll", RoomType.class);
        roomTypes = query.getResultList();
        entitymanager.getTransaction().begin();
        RoomTemplateController controller = RoomTemplateController.getRoomTemplateController();
        //creates undefined type
        if(!isRoomTypeExists(UNDEFINED)){
            RoomType rType = new RoomType(UNDEFINED);
            roomTypes.add(rType);
            entitymanager.persist(rType);
            entitymanager.flush();
            rType.setRoomTemplate(controller.getUndefinedTemplate());
            entitymanager.merge(rType);
            entitymanager.flush();
        } else {
            assignRoomTemplate(UNDEFINED, entitymanager);
        }
        // MVP1 and MVP2 are created or completed only for the MVP bundle; other bundles get
        // UNDEFINED alone.
        if(ReleaseInfo.getReleaseInfo().getBundle() == ReleaseInfo.Bundle.MVP){
            //creates mvp1
            if(!isRoomTypeExists(MVP1)){
                final RoomType rType = new RoomType(MVP1);
                roomTypes.add(rType);
                entitymanager.persist(rType);
                entitymanager.flush();
                rType.setRoomTemplate(controller.getMVP1Template());
                entitymanager.merge(rType);
                entitymanager.flush();
            } else {
                assignRoomTemplate(MVP1, entitymanager);
            }
            //creates mvp2
            if(!isRoomTypeExists(MVP2)){
                final RoomType rType = new RoomType(MVP2);
                roomTypes.add(rType);
                entitymanager.persist(rType);
                entitymanager.flush();
                rType.setRoomTemplate(controller.getMVP2Template());
                entitymanager.merge(rType);
                entitymanager.flush();
            } else {
                assignRoomTemplate(MVP2, entitymanager);
            }
        }
        entitymanager.getTransaction().commit();
    }

    public boolean isRoomTypeExists(String label){
        for(RoomType roomType : roomTypes) {
            if(roomType.getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns template, for corresponding default types(templates).
     * @param label name of the room type
     * @param entitymanager
     */
    public void assignRoomTemplate(final String label, final EntityManager entitymanager) {
        // Fills in a template only when the type has none, and only for the three default labels;
        // any other label is left unchanged. It merges and flushes only after a change, so it must
        // be called inside an open transaction, as initRoomTypes does.
        for(RoomType roomType : roomTypes) {
            final String roomTypeLabel = roomType.getLabel();
            if(roomTypeLabel.equals(label)) {
                boolean anyChange = false;
                final RoomTemplate template = roomType.getRoomTemplate();
                if(template == null) {
                    //assigns proper template to assignet room type
                    if(roomTypeLabel.equals(MVP1)) {
                        roomType.setRoomTemplate(RoomTemplateController.getRoomTemplateController().getMVP1Template());
                        anyChange = true;
                    } else if(roomTypeLabel.equals(MVP2)) {
                        roomType.setRoomTemplate(RoomTemplateController.getRoomTemplateController().getMVP2Template());
                        anyChange = true;
                    } else if(roomTypeLabel.equals(UNDEFINED)) {
                        roomType.setRoomTemplate(RoomTemplateController.getRoomTemplateController().getUndefinedTemplate());
                        anyChange = true;
                    }
                }
                //if any change, updates current room type
                if(anyChange) {
                    entitymanager.merge(roomType);
                    entitymanager.flush();
                }
            }
        }
    }

    /**
     * Like addFloorType, it appends and persists without a duplicate check and returns the new
     * type as JSON.
     */
    public String addRoomType(String label) {
        RoomType newRoomType = new RoomType(label);
        roomTypes.add(newRoomType);
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.persist(newRoomType);
        entitymanager.getTransaction().commit();
        return newRoomType.getAsJsonObjectNode(null).toString();
    }

    public void updateRoomType(RoomType roomType) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.merge(roomType);
        entitymanager.getTransaction().commit();
    }

    /**
     * Mirrors deleteFloorType. Room properties that use the deleted type are switched to UNDEFINED
     * in the same transaction, unless UNDEFINED is missing from the cache.
     */
    public boolean deleteRoomType(String label) {
        RoomType toDelete = null;
        for(RoomType roomType : roomTypes) {
            if(roomType.getLabel().equals(label)) {
                toDelete = roomType;
                break;
            }
        }
        if(toDelete != null) {
            roomTypes.remove(toDelete);
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            RoomType undefined = getRoomType(UNDEFINED);
            if(undefined != null) {
                TypedQuery<RoomNodeProperties> query = entitymanager.createNamedQuery("RoomType.findByRoomType", RoomNodeProperties.class).setParameter("roomType", toDelete);
                if(query != null && query.getResultList() != null && query.getResultList().size() > 0) {
                    for(RoomNodeProperties roomProperties : query.getResultList()) {
                        roomProperties.setRoomType(undefined);
                        entitymanager.persist(roomProperties);
                    }
                }
            }
            entitymanager.remove(toDelete);
            entitymanager.getTransaction().commit();
            return true;
        }
        return false;
    }

    /**
     * For each enum value without a stored class, a default instance is created and persisted. A
     * failure for one value is logged and the loop moves on, and a value without a factory case is
     * skipped. The whole batch is committed once at the end.
     */
    private void initDatapointClasses() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<DataPointClass> query = entitymanager.createNamedQuery("GetAllDataPointClasses", DataPointClass.class);
        dataPointClasses = query.getResultList();
        entitymanager.getTransaction().begin();
        for(DataPointClassName dataPointClassName : DataPointClassName.values()) {
            if(!isDataPointClassExists(dataPointClassName)) {
                try {
                    DataPointClass dpClass = createDefaultInstanceOfDataPointClass(dataPointClassName);
                    if(dpClass != null) {
                        entitymanager.persist(dpClass);
                    }
                } catch(Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
        entitymanager.flush();
        entitymanager.getTransaction().commit();
        // read again, so that getDataPointClass also finds the classes stored just now
        dataPointClasses = query.getResultList();
    }

    private boolean isDataPointClassExists(DataPointClassName dataPointClassName){
        for(DataPointClass dataPointClass : dataPointClasses) {
            // Enum constants are compared by identity, which is the right equality test for enums.
            if(dataPointClass.getClassName() == dataPointClassName) {
                return true;
            }
        }
        return false;
    }

    public List<DataPointClass> getDataPointClasses() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        TypedQuery<DataPointClass> query = entitymanager.createNamedQuery("GetAllDataPointClasses", DataPointClass.class);
        dataPointClasses = query.getResultList();
        return dataPointClasses;
    }

    /**
     * Loads the class cache on first use and returns null when no stored class has the given name.
     */
    public DataPointClass getDataPointClass(DataPointClassName dataPointClassName) {
        if(this.dataPointClasses == null) {
            getDataPointClasses();
        }
        for(DataPointClass dataPointClass : this.dataPointClasses) {
            if(dataPointClass.getClassName() == dataPointClassName) {
                return dataPointClass;
            }
        }
        return null;
    }

    /**
     * Looks up the Other class by the fixed id 1 and returns null if that row does not exist.
     */
    public DataPointClassOther getDataPointClassOther() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        DataPointClassOther dataPointClassOther = entitymanager.find(DataPointClassOther.class, 1);
        return dataPointClassOther;
    }

    /**
     * Maps each enum value to its default factory. A value not listed here hits the default
     * branch, returns null and is therefore never seeded by initDatapointClasses.
     */
    private DataPointClass createDefaultInstanceOfDataPointClass(DataPointClassName dataPointClassName) {
        switch(dataPointClassName) {
            case Other: return DataPointClassOther.createDefaultInstance();
            case Temperature: return DataPointClassTemperature.createDefaultInstance();
            case Humidity: return DataPointClassHumidity.createDefaultInstance();
            case MotionDetected: return DataPointClassMotionDetected.createDefaultInstance();
            case BlindPosition: return DataPointClassBlindPosition.createDefaultInstance();
            case WindowState: return DataPointClassWindowState.createDefaultInstance();
            case DoorState: return DataPointClassDoorState.createDefaultInstance();
            case LightBrightness: return DataPointClassLightBrightness.createDefaultInstance();
            case LightColourTemp: return DataPointClassLightColourTemp.createDefaultInstance();
            case LightRGB: return DataPointClassLightRGB.createDefaultInstance();
            case LightStatus: return DataPointClassLightStatus.createDefaultInstance();
            case LightDimLevel: return DataPointClassLightDimLevel.createDefaultInstance();
            case WallMoisture: return DataPointClassWallMoisture.createDefaultInstance();
            case Co2Content: return DataPointClassCo2Content.createDefaultInstance();
            case DewPointDetected: return DataPointClassDewPointDetected.createDefaultInstance();
            case PowerConsumption: return DataPointClassPowerConsumption.createDefaultInstance();
            case WaterConsumption: return DataPointClassWaterConsumption.createDefaultInstance();
            case GasConsumption: return DataPointClassGasConsumption.createDefaultInstance();
            case ElectricalPower: return DataPointClassElectricalPower.createDefaultInstance();
            case ElectricalCurrent: return DataPointClassElectricalCurrent.createDefaultInstance();
            case FanState: return DataPointClassFanState.createDefaultInstance();
            case ValveState: return DataPointClassValveState.createDefaultInstance();
            case ValvePosition: return DataPointClassValvePosition.createDefaultInstance();
            case WaterPressure: return DataPointClassWaterPressure.createDefaultInstance();
            case IsPressState: return DataPointClassIsPressState.createDefaultInstance();
            case Co2Saving: return DataPointClassCo2Saving.createDefaultInstance();
            case TreeSaving: return DataPointClassTreeSaving.createDefaultInstance();
            case CardReader: return DataPointClassCardReader.createDefaultInstance();
            case RoomStatus: return DataPointClassRoomStatus.createDefaultInstance();
            case WindSpeed: return DataPointClassWindSpeed.createDefaultInstance();
            case Counter: return DataPointClassCounter.createDefaultInstance();
            default: return null;
        }
    }

    /**
     * Persists the class in its own transaction and returns false only for a null argument.
     */
    public boolean saveDataPointClass(DataPointClass dataPointClass) {
        if(dataPointClass != null) {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            entitymanager.persist(dataPointClass);
            entitymanager.getTransaction().commit();
            return true;
        }
        return false;
    }

    /**
     * Compares every pair of distinct datapoints on the device that isEqual reports as the same.
     * The copy with the higher id is marked when it saves no history. For example, with ids 10 and
     * 12 equal and 12 not saving history, the result is [12]; if 12 saves history, neither is
     * marked. A datapoint already marked is not used to mark others.
     */
    public List<DataPoint> findDuplicatedDataPoints(DeviceNode deviceNode) {
        List<DataPoint> dps = deviceNode.getDataPoints();
        List<DataPoint> dpsToDelete = new ArrayList<>();
        for(int i=0; i < dps.size(); i++){
            DataPoint dp = dps.get(i);
            if(!dpsToDelete.contains(dp)){
                for(int j=0; j < dps.size(); j++){
                    DataPoint tmp = dps.get(j);
                    if(!tmp.equals(dp) && tmp.isEqual(dp)){
                        if(!tmp.isSaveHistory() && tmp.getId() > dp.getId()){
                            dpsToDelete.add(tmp);
                        }
                    }
                }

            }
        }
        return dpsToDelete;
    }

    /**
     * Returns the device's datapoints whose state is ORPHAN, in their list order.
     */
    public List<DataPoint> findOrphanDataPoints(DeviceNode deviceNode) {
        List<DataPoint> dps = deviceNode.getDataPoints();
        List<DataPoint> dpsToDelete = new ArrayList<>();
        for(int i=0; i < dps.size(); i++){
            DataPoint dp = dps.get(i);
            if(dp.getState()==DataPoint.State.ORPHAN){
                dpsToDelete.add(dp);
            }
        }
        return dpsToDelete;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the field, so add and remove throw, and set
     * would change the field itself.
     */
    public List<DataPointClassName> getAggregationDpClassNames() {
        return Arrays.asList(aggregationClassesNames);
    }

    public List<SmartOfficeNode> findNodesByIds(List<Long> nodesIds) {
        // Uses the local entity manager rather than the shared common one for this lookup.
        EntityManager entitymanager = jpaEntityManagerFactory.getLocalEntityManager();
        List<SmartOfficeNode> smartOfficeNodes = entitymanager.createNamedQuery("findNodesByIds", SmartOfficeNode.class).setParameter("nodesIds", nodesIds).getResultList();
        return smartOfficeNodes;
    }

    /**
     * For each definition, in order, it keeps the datapoints that match it and removes them from
     * allDps. The caller's list therefore shrinks, and each datapoint can match only the first
     * definition it fits. Group datapoints match by name and class, single actors and sensors by
     * device, instance and class, and MQTT datapoints by topic and name.
     */
    public List<DataPoint> findMatchedDps(List<DataPoint> allDps, List<DataPointDefinition> definitionsDps) {
        final List<DataPoint> dps = new ArrayList<DataPoint>();
        definitionsDps.forEach(definitionDp -> {
            final List<DataPoint> founddps = allDps.stream().filter(dp -> {
                if (dp instanceof DataPointSmartDirectorActorGroup) {
                    if (Objects.equals(dp.getName(), definitionDp.getName()) && Objects.equals(dp.getDataPointClassName().getName(), definitionDp.getDpClassName())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (dp instanceof DataPointSmartDirectorSensorGroup) {
                    if (Objects.equals(dp.getName(), definitionDp.getName()) && Objects.equals(dp.getDataPointClassName().getName(), definitionDp.getDpClassName())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (dp instanceof DataPointSmartDirectorActor) {
                    final DataPointSmartDirectorActor dpA = (DataPointSmartDirectorActor) dp;
                    if (Objects.equals(dpA.getDevice(), definitionDp.getDevice()) && Objects.equals(dpA.getInstance(), definitionDp.getInstance()) && Objects.equals(dpA.getDataPointClassName().getName(), definitionDp.getDpClassName())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (dp instanceof DataPointSmartDirectorSensor) {
                    final DataPointSmartDirectorSensor dpA = (DataPointSmartDirectorSensor) dp;
                    if (Objects.equals(dpA.getDevice(), definitionDp.getDevice()) && Objects.equals(dpA.getInstance(), definitionDp.getInstance()) && Objects.equals(dpA.getDataPointClassName().getName(), definitionDp.getDpClassName())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (dp instanceof DataPointMqttTopic) {
                    if (Objects.equals(((DataPointMqttTopic) dp).getMqtt_topic(), definitionDp.getMqttTopic()) && Objects.equals(dp.getName(), definitionDp.getName())) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // Datapoint types not listed above never match a definition.
                return false;
            }).collect(Collectors.toList());
            dps.addAll(founddps);
            allDps.removeAll(founddps);
        });
        return dps;
    }

    /**
     * Returns an empty list for a null node; otherwise the ids of the datapoints that
     * getDataPoints(false) yields, in that order.
     */
    public List<Long> getDpsIdsOfSelectedNode(SmartOfficeNode foundNode) {
        List<Long> dpsIds = new ArrayList<>();
        if(foundNode != null) {
            List<DataPoint> allNodeDps = foundNode.getDataPoints(false);
            dpsIds = allNodeDps.stream().map(dp -> dp.getId()).collect(Collectors.toList());
        }
        return dpsIds;
    }

    /**
     * Loads every datapoint, fetches them again by id, and keeps those whose class enum name is in
     * the given array. The comparison is exact and case-sensitive, so "Temperature" matches but
     * "temperature" does not.
     */
    public List<Long> getDataPointsByClassNames(String[] dpClassesNamesStrings) {
        List<String> names = Arrays.asList(dpClassesNamesStrings);
        List<Long> idsAll = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll().stream().map(dp -> dp.getId()).collect(Collectors.toList());
        ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsByIds(idsAll);
        List<DataPoint> dpsByClass = dps.stream().filter(dp-> names.contains(dp.getDataPointClassName().name()) ).collect(Collectors.toList());
        List<Long> ids = dpsByClass.stream().map(dp -> dp.getId()).collect(Collectors.toList());
        return ids;
    }

    /**
     * A room contributes its assigned smart director, if it has one. Any other node with children
     * recurses into each child, so the directors of all rooms below are added to the list the
     * caller passed in, which is also returned.
     */
    public List<DeviceNode> getDevicesOfSelectedNode(SmartOfficeNode node, List<DeviceNode> devices) {
        if(node instanceof RoomNode){
                if(((RoomNode) node).getAssignedSmartDirector() != null){
                    devices.add(((RoomNode) node).getAssignedSmartDirector());
                }
        } else if(node.getChildren() != null){
           for(SmartOfficeNode smartOfficeNode: node.getChildren()){
                if(node instanceof RoomNode) {
                    RoomNode room = (RoomNode)node;
                    if (room.getAssignedSmartDirector() != null) {
                        devices.add(room.getAssignedSmartDirector());
                    }
                }else{
                    getDevicesOfSelectedNode(smartOfficeNode, devices);
                }
            }
           return devices;
        } else {
            return devices;
        }
        return devices;
    }

    /**
     * Adds the ids in pre-order. For example, node 1 with children 2, which has child 4, and 3
     * gives [1, 2, 4, 3]; a null node adds nothing.
     */
    public void getChildsIds(SmartOfficeNode node, List<Integer> ids){
        if(node != null){
            ids.add(node.getId());
            if(node.getChildren() != null && !node.getChildren().isEmpty()){
                node.getChildren().forEach(e -> getChildsIds(e, ids));
            } else{
                return;
            }
        }
    }
}
