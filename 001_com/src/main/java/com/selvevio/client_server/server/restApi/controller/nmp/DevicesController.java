/*
 * Serves a REST API under /server/v1.0 for the managed device list held by the DevicesList
 * singleton. It lists and filters device summaries, reads a device's status and configuration data
 * as parsed XML or JSON, applies configuration and actions, and creates or updates Modbus devices.
 * It also manages device templates, reports smart controllers, and backs up, restores, lists and
 * exports device configurations. Most handlers look the device up by IP address in the logic
 * tree's device map, then hand it to an injected service or to a shared singleton such as
 * XmlHandler, JsonHandler, XmlTemplateCache, SmartOfficeModelController or Scheduler. Per-device
 * XML is fetched as a byte array named by a group name plus a "_status" or "_config" suffix and
 * parsed through XmlService.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.restApi.dao.DeviceTemplateDao;
import com.selvevio.client_server.server.restApi.entities.DeviceTemplate;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.common.Page;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceSummary;
import com.selvevio.client_server.server.restApi.model.nmp.device.SmartController;
import com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup.BackupDetails;
import com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup.ConfigurationBackup;
import com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup.DeviceConfigStatus;
import com.selvevio.client_server.server.restApi.services.DeviceConfigurationService;
import com.selvevio.client_server.server.restApi.services.DeviceHelpers;
import com.selvevio.client_server.server.restApi.services.DeviceService;
import com.selvevio.client_server.server.restApi.xmlparser.XmlService;
import com.selvevio.client_server.server.restApi.xmlparser.data.Array;
import com.selvevio.client_server.server.restApi.xmlparser.data.Category;
import com.selvevio.client_server.server.restApi.xmlparser.data.Group;
import com.selvevio.client_server.server.restApi.xmlparser.data.Par;
import com.selvevio.client_server.server.restApi.xmlparser.data.Xml;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DeviceConfigurationLoadSave;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.ModbusHelperMethods;
import com.selvevio.smartOffice.controller.SmartDevicesController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionModel;
import com.selvevio.tools.scheduler.ConfigurationBackupTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring builds this controller with its five services injected through the constructor. Every
 * handler resolves devices afresh from the shared DevicesList on each call, so the controller
 * keeps no per-request state of its own.
 */
@RestController
@RequestMapping("/server/v1.0")
public class DevicesController {
	/**
	 * SERVICES
	 */
	private XmlService xmlService;
	private DeviceTemplateDao deviceTemplateDao;
	private DeviceService deviceService;
	private DeviceHelpers deviceHelpers;
	private DeviceConfigurationService deviceConfigurationService;

	private static final Pattern PATTERN = Pattern
			.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

	/**
	 * CONSTANTS
	 */
	private final String name = "name";
	/**
	 * These strings are the field keys of the smartoffice_status device information map and the
	 * case labels in fillControllersData. Being final fields initialised with literals makes them
	 * constant expressions, which is what lets the switch use them as labels.
	 */
	private final String hardware_id = "hardware_id";
	private final String device_type = "device_type";
	private final String operational_state = "operational_state";
	private final String vendor_name = "vendor_name";
	private final String article_number = "article_number";
	private final String serial_number = "serial_number";
	private final String hardware_revision = "hardware_revision";
	private final String software_version = "software_version";
	private final String additional_info = "additional_info";

	@Autowired
	public DevicesController(XmlService xmlService, DeviceTemplateDao deviceTemplateDao, DeviceService deviceService,
			DeviceHelpers deviceHelpers, DeviceConfigurationService deviceConfigurationService) {
		this.xmlService = xmlService;
		this.deviceTemplateDao = deviceTemplateDao;
		this.deviceService = deviceService;
		this.deviceHelpers = deviceHelpers;
		this.deviceConfigurationService = deviceConfigurationService;
	}

	/**
	 * Guards only the IP range filters in getDevicesSummary. A bound that fails the pattern, such
	 * as "10.0.0", is silently skipped rather than rejected.
	 */
	private boolean validate(String ip) {
		return PATTERN.matcher(ip).matches();
	}

	/**
	 * Collects summaries either for every device or for the devices under one tree node. It then
	 * narrows them in a fixed order: device type, lower IP bound, upper IP bound, search text.
	 * Finally it sorts and cuts out the requested page. Empty strings turn each filter off. An
	 * unknown node or any exception gives a null body rather than an empty page.
	 */
	@RequestMapping(value = "/devices-summary", method = RequestMethod.GET)
	@ResponseBody
	public Page getDevicesSummary(@RequestParam Long page, @RequestParam Long rowsPerPage,
			@RequestParam String treeNodeId, @RequestParam String sortBy, @RequestParam String sort,
			@RequestParam String searchText, @RequestParam String lowerIpRange, @RequestParam String upperIpRange,
			@RequestParam String deviceType) {
		try {
			List<DeviceSummary> devicesSummary = new ArrayList<>();
			// An empty id or "0" selects the whole device map instead of one subtree.
			if (treeNodeId == null || treeNodeId.equals("") || treeNodeId.equals("0")) {
				ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance()
						.getLogicTree().getDevicesList();
				for (Map.Entry<String, DeviceObject> entry : devicesMap.entrySet()) {
					devicesSummary.add(new DeviceSummary(entry.getValue()));
				}
			} else {
				TreeNode tn = DevicesList.getDevicesListInstance().getLogicTree().findTreeNodeById(treeNodeId);
				if (tn == null) {
					return null;
				}
				// Takes the devices found below the node; null entries in the result are skipped
				// in the loop.
				List<DeviceObject> devices = DevicesList.getDevicesListInstance().getLogicTree()
						.getTreeNodesChildsDevices(tn);

				for (DeviceObject device : devices) {
					if (device == null) {
						continue;
					}
					devicesSummary.add(new DeviceSummary(device));
				}
			}
			// filter by device type
			if (deviceType != null && !deviceType.equals("")) {
				// Type matching is exact and case-sensitive, and summaries without a type are
				// dropped whenever a type filter is given.
				devicesSummary = devicesSummary.stream()
						.filter(d -> d.getDeviceType() != null && d.getDeviceType().equals(deviceType))
						.collect(Collectors.toList());
			}
			// filter by ip range
			if (lowerIpRange != null && !lowerIpRange.equals("") && validate(lowerIpRange)) {
				long lowerIpRangeAsLong = deviceHelpers.ipToLong(lowerIpRange);
				devicesSummary = devicesSummary.stream()
						.filter(d -> deviceHelpers.ipToLong(d.getIpAddress()) >= lowerIpRangeAsLong)
						.collect(Collectors.toList());
			}
			if (upperIpRange != null && !upperIpRange.equals("") && validate(upperIpRange)) {
				long upperIpRangeAsLong = deviceHelpers.ipToLong(upperIpRange);
				devicesSummary = devicesSummary.stream()
						.filter(d -> deviceHelpers.ipToLong(d.getIpAddress()) <= upperIpRangeAsLong)
						.collect(Collectors.toList());
			}
			// search by ip, mac address, article number and firmware version
			if (searchText != null && !searchText.equals("")) {
				// A summary matches when any one of the four fields contains the text as a
				// case-sensitive substring. For example, "00:1A" finds a device by MAC address
				// even if its IP does not contain it.
				Predicate<DeviceSummary> searchByMacAddress = e -> e.getMacAddress().contains(searchText);
				Predicate<DeviceSummary> searchByArticleNumber = e -> e.getArticleNo().contains(searchText);
				Predicate<DeviceSummary> searchByFirmwareVersion = e -> e.getFirmwareVersion().contains(searchText);
				Predicate<DeviceSummary> searchByIpAddress = e -> e.getIpAddress().contains(searchText);

				devicesSummary = devicesSummary.stream().filter(searchByMacAddress.or(searchByArticleNumber)
						.or(searchByFirmwareVersion).or(searchByIpAddress)).collect(Collectors.toList());
			}
			// sort
			if (sort != null && !sort.equals("") && sortBy != null && !sortBy.equals("")) {
				// Sorting is delegated and runs only when both the field name and the direction
				// are non-empty.
				devicesSummary = deviceService.sortByFieldName(devicesSummary, sortBy, sort);
			}
			// Paging runs last, so page boundaries are counted over the filtered and sorted list.
			return Page.getPageOf(devicesSummary, rowsPerPage, page);
		} catch (Exception e) {
			// Any failure in the pipeline is logged at debug level and answered with null.
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;

	}

	/**
	 * Builds the list of status tabs from the device's "__config" XML. A group name is kept only
	 * if four tests pass: the group is not marked hidden, it has a name, the device holds a
	 * matching "<name>_status" data frame, and the current access rights are not NO_ACCESS. Names
	 * keep their original case in the result.
	 */
	@RequestMapping(value = "/device-status-tabs", method = RequestMethod.GET)
	@ResponseBody
	public List<String> getDeviceStatusTabs(@RequestParam String deviceIpAddress) throws IOException {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		DeviceObject device = devicesMap.get(deviceIpAddress);
		// The parse reads the "__config" frame cached in the device object; the device itself is
		// not contacted here.
		InputStream in = new ByteArrayInputStream(device.getDeviceXmlByteArray("__config"));
		try {
			Xml configXml = xmlService.getXmlFromData(in);
			List<String> configs = new ArrayList<>();
			List<Category> categories = configXml.getCategory();
			for (Category category : categories) {
				List<Group> groups = category.getGroup();
				for (Group group : groups) {
					// The trait is compared after lowercasing, so "Hidden" and "HIDDEN" both hide
					// the group; a null trait means visible.
					boolean hidden = group.getTrait() == null ? false
							: group.getTrait().toLowerCase().equals("hidden");
					if (hidden) {
						continue;
					}
					if (group.getName() == null) {
						continue;
					}
					// The frame name is the lowercased group name plus "_status", so a group
					// "Port" is listed only if a "port_status" frame exists.
					if (!device.checkDeviceXmlDataFrame(
							new StringBuilder(group.getName().toLowerCase()).append("_status").toString())) {
						continue;
					}
					int groupAccessRights = XmlAccessRights.NO_ACCESS;
					// Rights are checked for the user of the device's secured G6 session, against
					// the lowercased group name. A device without an access-rights object treats
					// every group as read-only, so its groups stay visible.
					if (device.getXmlAccessRights() != null) {
						groupAccessRights = device.getXmlAccessRights().checkStatusGroupAccessRights(
								device.getSecuredSessionUserNameG6(), group.getName().toLowerCase());
					} else {
						groupAccessRights = XmlAccessRights.READ_ONLY;
					}
					if (groupAccessRights == XmlAccessRights.NO_ACCESS) {
						continue;
					}
					configs.add(group.getName());
				}
			}
			return configs;
		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Returns the parsed status frame "<xmlName>_status". The name is used exactly as passed, with
	 * no change of case.
	 */
	@RequestMapping(value = "/device-status", method = RequestMethod.GET)
	@ResponseBody
	public com.selvevio.client_server.server.restApi.xmlparser.data.Xml getDeviceStatus(
			@RequestParam String deviceIpAddress, @RequestParam String xmlName) {

		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		InputStream in = new ByteArrayInputStream(
				devicesMap.get(deviceIpAddress).getDeviceXmlByteArray(new StringBuilder().append(xmlName).append("_status").toString()));
		try {
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlJson = xmlService.getXmlFromData(in);
			return xmlJson;
		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * For G7 devices, status comes as JSON. The tab's JSON node is fetched first, and the service
	 * then gathers its child nodes. Any exception is printed and answered with null.
	 */
	@RequestMapping(value = "/g7-device-status", method = RequestMethod.GET)
	@ResponseBody
	public List<JsonNode> getG7DeviceStatus(@RequestParam String deviceIpAddress, @RequestParam String tabName) {

		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		DeviceObject device = devicesMap.get(deviceIpAddress);
		JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, tabName);
		try {
			return deviceConfigurationService.getAllJsonNodesChildrenOfParent(jsonNode, tabName, device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the template that describes a status group rather than the status values themselves.
	 * The device's status XML is parsed first only to read its header version. The template for
	 * that group name and version is then taken from XmlTemplateCache and parsed.
	 */
	@RequestMapping(value = "/device-status-template", method = RequestMethod.GET)
	@ResponseBody
	public com.selvevio.client_server.server.restApi.xmlparser.data.Xml getDeviceStatusTemplate(
			@RequestParam String deviceIpAddress, @RequestParam String xmlName) {

		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		InputStream in = new ByteArrayInputStream(
				devicesMap.get(deviceIpAddress).getDeviceXmlByteArray(new StringBuilder().append(xmlName).append("_status").toString()));
		try {
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlStatus = xmlService.getXmlFromData(in);
			
			// The template lookup depends on the version found in the device data, which is why
			// the status has to be parsed before the template can be chosen.
			byte[] xmlTemplate = XmlTemplateCache.getXmlTemplateCache().getStatusTemplate(xmlName, xmlStatus.getHeader().getVersion());
			InputStream xml = new ByteArrayInputStream(xmlTemplate);
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlJson = xmlService.getXmlFromData(xml);
			return xmlJson;
		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Lists the device's ports as "slot/port" strings read from the hardware_status frame. The
	 * count comes from the num_of_ports parameter. The slots and ports come from the parallel
	 * value lists of user_slot and user_port inside the DEVICE_NO_OF_PORTS array. For example, a
	 * count of 2 with slots [1,1] and ports [1,2] yields ["1/1","1/2"].
	 */
	@RequestMapping(value = "/device-status-ports", method = RequestMethod.GET)
	@ResponseBody
	// user slot/user port
	public List<String> getDeviceStatusPorts(@RequestParam String deviceIpAddress) {

		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		InputStream in = new ByteArrayInputStream(
				devicesMap.get(deviceIpAddress).getDeviceXmlByteArray("hardware_status"));
		try {
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xml = xmlService.getXmlFromData(in);
			Optional<Par> maxNumOfPorts = xml.getStatus().getGroup().getPar().stream()
					.filter(p -> p.getName().equals("num_of_ports")).findFirst();
			Optional<Array> array = xml.getStatus().getGroup().getArray().stream()
					.filter(a -> a.getName().equals("DEVICE_NO_OF_PORTS")).findFirst();

			// If either the count parameter or the array is absent, the answer is null rather than
			// an empty list.
			if (!array.isPresent() || !maxNumOfPorts.isPresent()) {
				return null;
			}
			Optional<Par> userSlotPar = array.get().getStruct().getPar().stream()
					.filter(p -> p.getName().equals("user_slot")).findFirst();

			Optional<Par> userPortPar = array.get().getStruct().getPar().stream()
					.filter(p -> p.getName().equals("user_port")).findFirst();
			List<String> ports = new ArrayList<>();
			if (userSlotPar.isPresent() && userPortPar.isPresent()) {
				// The loop bound is parsed from the first value of num_of_ports on every pass.
				// Index i reads the i-th value of both lists, so the two lists are paired by
				// position.
				for (int i = 0; i < Integer.valueOf(maxNumOfPorts.get().getVal().get(0).getText()); i++) {
					ports.add(new StringBuilder().append(userSlotPar.get().getVal().get(i).getText()).append("/")
							.append(userPortPar.get().getVal().get(i).getText()).toString());
				}
				return ports;
			}
		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Returns the parsed configuration frame "<xmlName>_config" as stored in the device object.
	 */
	@RequestMapping(value = "/device-config", method = RequestMethod.GET)
	@ResponseBody
	public com.selvevio.client_server.server.restApi.xmlparser.data.Xml getDeviceConfiguration(
			@RequestParam String deviceIpAddress, @RequestParam String xmlName) {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		InputStream in = new ByteArrayInputStream(
				devicesMap.get(deviceIpAddress).getDeviceXmlByteArray(new StringBuilder().append(xmlName).append("_config").toString()));
		try {
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlJson = xmlService.getXmlFromData(in);
			return xmlJson;

		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	/**
	 * Like getDeviceStatusTemplate, but for configuration. The template is looked up by group name
	 * together with the tool version and the group version from the config header, so both header
	 * fields must be present.
	 */
	@RequestMapping(value = "/device-config-template", method = RequestMethod.GET)
	@ResponseBody
	public com.selvevio.client_server.server.restApi.xmlparser.data.Xml getDeviceConfigurationTemplate(
			@RequestParam String deviceIpAddress, @RequestParam String xmlName) {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		InputStream in = new ByteArrayInputStream(
				devicesMap.get(deviceIpAddress).getDeviceXmlByteArray(new StringBuilder().append(xmlName).append("_config").toString()));
		try {
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlConfiguration = xmlService
					.getXmlFromData(in);
			byte[] xmlTemplate = XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(xmlName, xmlConfiguration.getHeader().getVersion_tool(), xmlConfiguration.getHeader().getVersion_group());
			InputStream xml = new ByteArrayInputStream(xmlTemplate);
			com.selvevio.client_server.server.restApi.xmlparser.data.Xml xmlJson = xmlService.getXmlFromData(xml);
			return xmlJson;
		} catch (JAXBException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Chooses how the configuration tabs are built from the device type. G6 XML switches and G7
	 * switches each have their own service method. Any other type is refused with DM011 and HTTP
	 * 406.
	 */
	@RequestMapping(value = "/device-config-tabs", method = RequestMethod.GET)
	@ResponseBody
	public List<String> getDeviceConfigTabs(@RequestParam String deviceIpAddress) throws IOException {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		DeviceObject device = devicesMap.get(deviceIpAddress);
		switch (device.getDeviceType()) {
		case DeviceTypeAndStatus.SWITCH_SELVEVIO_XML:
			return deviceConfigurationService.getG6Tabs(device);// get cfg xml from device and generate the list of
																// tabs
		case DeviceTypeAndStatus.SWITCH_SELVEVIO_G7:
			return deviceConfigurationService.getG7Tabs(device);
		default:
			throw new CustomException(ExceptionCode.DM011, HttpStatus.NOT_ACCEPTABLE);
		}
	}

	/**
	 * Hands the edited XML, its type and the saveOnCard flag to the configuration service.
	 * Exceptions are not caught here and reach Spring's error handling.
	 */
	@PostMapping(value = "/device-config")
	public void updateDevice(@RequestParam String deviceIpAddress, @RequestParam String xmlType,
			@RequestParam boolean saveOnCard, @RequestBody com.selvevio.client_server.server.restApi.xmlparser.data.Xml xml) throws Exception {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		DeviceObject device = devicesMap.get(deviceIpAddress);
		deviceConfigurationService.applyDeviceConfiguration(device, xml, xmlType, saveOnCard);
	}

	/**
	 * Runs a device action identified by a path and a type through the configuration service. Note
	 * that the service takes the type before the path.
	 */
	@PutMapping(value = "/device-config")
	public void runDeviceAction(@RequestParam String deviceIpAddress, @RequestParam String actionPath,
			@RequestParam String actionType) {
		ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		DeviceObject device = devicesMap.get(deviceIpAddress);
		deviceConfigurationService.runDeviceAction(device, actionType, actionPath);

	}

	/**
	 * Returns the Modbus device for an address as a JSON string built by ModbusHelperMethods.
	 * CustomException is rethrown so its code and status reach the client; other errors are logged
	 * and give a null body.
	 */
	@ResponseBody
	@GetMapping(value = "/get-modbus-device", produces = "application/json;charset=UTF-8")
	public String createModbusDeviceWithDps(@RequestParam String modbusDeviceIp, HttpServletRequest req,
			HttpServletResponse res) {
		try {
			ModbusHelperMethods helperMethods = new ModbusHelperMethods();
			return helperMethods.getModbusDevice(modbusDeviceIp);
		} catch (CustomException e) {
			throw e;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Builds a Modbus device together with its data points under the given tree node. It differs
	 * from the PUT mapping below only in the third argument passed to buildModbusDevice: false
	 * here, true there. An empty string signals success.
	 */
	@ResponseBody
	@PostMapping(value = "/create-modbus-device-with-dps", produces = "application/json;charset=UTF-8")
	public String createModbusDeviceWithDps(@RequestBody ModbusDefinitionModel modbusModels,
			@RequestParam String treeNodeId, HttpServletRequest req, HttpServletResponse res) {
		try {
			ModbusHelperMethods helperMethods = new ModbusHelperMethods();
			helperMethods.buildModbusDevice(treeNodeId, modbusModels, false);
			return "";
		} catch (CustomException e) {
			throw e;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	@ResponseBody
	@PutMapping(value = "/create-modbus-device-with-dps", produces = "application/json;charset=UTF-8")
	public String updateModbusDeviceWithDps(@RequestBody ModbusDefinitionModel modbusModels,
			@RequestParam String treeNodeId, HttpServletRequest req, HttpServletResponse res) {
		try {
			ModbusHelperMethods helperMethods = new ModbusHelperMethods();
			helperMethods.buildModbusDevice(treeNodeId, modbusModels, true);
			return "";
		} catch (CustomException e) {
			throw e;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	/**
	 * Creates one Modbus device under a tree node and registers it with SmartDevicesController. If
	 * the helper already finds a device for the model, the request is refused with MD001 and HTTP
	 * 406. Other exceptions end in a null body without logging.
	 */
	@ResponseBody
	@PostMapping(value = "/create-modbus-device", produces = "application/json;charset=UTF-8")
	public String createModbusDevice(@RequestBody ModbusDefinitionModel model, @RequestParam String treeNodeId, HttpServletRequest req,
			HttpServletResponse res) {
		try {
			TreeNode parentNode = null;
			if (treeNodeId != "0") {
				// If the lookup finds no node, parentNode stays null, and the next step places the
				// device at the root instead of failing.
				parentNode = DevicesList.getDevicesListInstance().getLogicTree().findTreeNodeById(treeNodeId);
			}
			if (parentNode == null) {// location root
				parentNode = DevicesList.getDevicesListInstance().getLogicTree()
						.getRootNodeWithFlag(0);
			}

			ModbusHelperMethods helperMethods = new ModbusHelperMethods();

			// With both flags false, this call serves only as an existence check: a non-null
			// result means the device is already known.
			ModBusDeviceObject modBusDeviceObjectOld = helperMethods
					.getAndUpdateIfNeededModbusDevice(model.getModbusDeviceModel(), false, false);
			if (modBusDeviceObjectOld != null) {
				throw new CustomException(ExceptionCode.MD001, HttpStatus.NOT_ACCEPTABLE);
			}
			SmartDevicesController controller = SmartDevicesController.getSmartDevicesController();
			// The object is built under the resolved parent first and then handed to the smart
			// devices list; both steps are needed for the device to appear.
			ModBusDeviceObject modbusDeviceObject = helperMethods.createModbusDeviceObject(model.getModbusDeviceModel(), parentNode);
			controller.updateSmartDevicesList(modbusDeviceObject);
		} catch (CustomException e) {
			throw e;
		} catch (Exception e) {
			return null;
		}
		return "";
	}

	// update
	@ResponseBody
	@PutMapping(value = "/create-modbus-device", produces = "application/json;charset=UTF-8")
	public String updateModbusDevice(@RequestBody ModbusDefinitionModel model, @RequestParam String treeNodeId,
			HttpServletRequest req, HttpServletResponse res) {
		// The PUT variant acts as create-or-update. The parent node is resolved exactly as in the
		// POST variant.
		try {
			TreeNode parentNode = null;
			if (treeNodeId != "0") {
				parentNode = DevicesList.getDevicesListInstance().getLogicTree().findTreeNodeById(treeNodeId);
			}
			if (parentNode == null) {
				// location root
				parentNode = DevicesList.getDevicesListInstance().getLogicTree()
						.getRootNodeWithFlag(0);
			}

			ModbusHelperMethods helperMethods = new ModbusHelperMethods();
			ModBusDeviceObject modBusDeviceObjectOld = null;
			SmartDevicesController controller = SmartDevicesController.getSmartDevicesController();
			// With both flags true, the helper returns the existing device, possibly updated,
			// which is then registered again. If nothing is found, a new object is built under the
			// parent, as the POST variant does.
			modBusDeviceObjectOld = helperMethods
					.getAndUpdateIfNeededModbusDevice(model.getModbusDeviceModel(), true, true);
			if (modBusDeviceObjectOld == null) {
				ModBusDeviceObject modbusDeviceObject = helperMethods
						.createModbusDeviceObject(model.getModbusDeviceModel(), parentNode);
				controller.updateSmartDevicesList(modbusDeviceObject);
			} else {				
				controller.updateSmartDevicesList(modBusDeviceObjectOld);
			}
		} catch (CustomException e) {
			throw e;
		} catch (Exception e) {
			return null;
		}

		return "";
	}

	/**
	 * Device template CRUD is passed straight through to DeviceTemplateDao, with no checks in the
	 * controller.
	 */
	@GetMapping("/device-template")
	public List<DeviceTemplate> getDeviceTemplates() {
		return deviceTemplateDao.getAllDeviceTemplates();
	}

	@PostMapping("/device-template")
	public DeviceTemplate addDeviceTemplate(@RequestBody DeviceTemplate deviceTemplate) {
		return deviceTemplateDao.addDeviceTemplate(deviceTemplate);
	}

	@PutMapping("/device-template")
	public DeviceTemplate updateDeviceTemplate(@RequestBody DeviceTemplate deviceTemplate) {
		return deviceTemplateDao.updateDeviceTemplate(deviceTemplate);
	}

	@DeleteMapping("/device-template")
	public void deleteDeviceTemplate(@RequestParam Long id) {
		deviceTemplateDao.removeDeviceTemplate(id);
	}

	/**
	 * Returns the communication settings of a device node. The answer is null for an empty id, for
	 * an id that finds no node, or for a node that is not a device.
	 */
	@GetMapping("/device")
	public DeviceModel getDeviceCommuncationSettings(@RequestParam String treeNodeId) {
		DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
		if (treeNodeId == null || treeNodeId.equals("")) {
			return null;
		}
		TreeNode tn = deviceLogicTree.findTreeNodeById(treeNodeId);
		if (tn == null || !tn.isDevice()) {
			return null;
		}
		return new DeviceModel(tn.getDeviceObject());
	}

	/**
	 * Adds a device from a JSON model under the given tree node; placement and validation are left
	 * to DeviceService.
	 */
	@PostMapping("/device")
	public void addNewDevice(@RequestBody DeviceModel newDevice, @RequestParam String treeNodeId) {
		deviceService.addNewDevice(newDevice, treeNodeId);
	}

	/**
	 * Imports devices from an uploaded CSV file through DeviceService; parsing and errors are
	 * handled there.
	 */
	@PostMapping("/devices-csv")
	public void addNewDevice(@RequestBody MultipartFile file) {
		deviceService.uploadDeviceFromCsvFile(file);
	}

	@PutMapping("/device")
	public DeviceModel updateDevice(DeviceModel updatedDevice) {
		return deviceService.updateDevice(updatedDevice);
	}

	@DeleteMapping("/device")
	public void deleteDevice(DeviceModel updatedDevice) {
		deviceService.deleteDevice(updatedDevice);
	}

	/**
	 * Delegates to the service; the response carries no body.
	 */
	@GetMapping(value = "/duplicated-devices")
	public void getDuplicatedDevices() {
		deviceService.getDuplicatedDevices();
	}

	public void fillControllersData(HashMap<Integer, String> map, Map<String, SmartController> controllersMap,
			String valueKey, String ipAddress) {
		map.forEach((k, value) -> {
			String key = new StringBuilder().append(ipAddress).append("_").append(k).toString();
			SmartController ctrl = controllersMap.get(key);

			if (ctrl != null) {
				// each key also sets all the fields that follow it in the controller data order
				switch (valueKey) {
				case additional_info:
					ctrl.setAdditionalInfo(value);
					break;
				case article_number:
					ctrl.setArticleNumber(value);
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case device_type:
					ctrl.setDeviceType(value);
					ctrl.setOperationalState(value);
					ctrl.setVendorName(value);
					ctrl.setArticleNumber(value);
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case hardware_id:
					ctrl.setHardwareId(value);
					ctrl.setDeviceType(value);
					ctrl.setOperationalState(value);
					ctrl.setVendorName(value);
					ctrl.setArticleNumber(value);
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case hardware_revision:
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case operational_state:
					ctrl.setOperationalState(value);
					ctrl.setVendorName(value);
					ctrl.setArticleNumber(value);
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case serial_number:
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case software_version:
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				case vendor_name:
					ctrl.setVendorName(value);
					ctrl.setArticleNumber(value);
					ctrl.setSerialNumber(value);
					ctrl.setHardwareRevision(value);
					ctrl.setSoftwareVersion(value);
					ctrl.setAdditionalInfo(value);
					break;
				default:
					break;
				}
				// The map already holds this same object, so the put leaves the entry set
				// unchanged.
				controllersMap.put(key, ctrl);
			}
		});
	}

	/**
	 * Builds one SmartController per non-empty status entry of each smart director device, keyed
	 * "<ip>_<index>". Each controller is filled field by field from the device's
	 * smartoffice_status information. With no smart devices, the answer is an empty map with HTTP
	 * 200.
	 */
	@ResponseBody
	@GetMapping(value = "/smart-controllers", produces = "application/json;charset=UTF-8")
	public ResponseEntity<Map<String, SmartController>> getSmartController() {
		Map<String, SmartController> controllersMap = new HashMap<>();
		ArrayList<DeviceObject> devices = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesDeviceObjects();
		if (devices == null) {
			return new ResponseEntity<>(controllersMap, HttpStatus.OK);
		}
		// the controller data order: each key's fillControllersData also sets the fields after it,
		// which the following keys then overwrite with their own values
		String[] valueKeys = { hardware_id, device_type, operational_state, vendor_name, article_number, serial_number,
				hardware_revision, software_version, additional_info };
		for (DeviceObject device : devices) {
			String ipAddress = device.getDeviceAddress();
			List<DeviceNode> nodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(ipAddress);
			// Devices are skipped unless they have a SmartDirectorNode among their nodes and hold
			// a smartoffice_status frame.
			if (nodes == null || nodes.stream().noneMatch(n -> n instanceof SmartDirectorNode)
					|| !device.checkDeviceXmlDataFrame("smartoffice_status")) {
				continue;
			}
			// The result maps each field key, such as device_type, to a map from entry index to
			// value. All fields share the same indexes.
			HashMap<String, HashMap<Integer, String>> deviceInformation = XmlHandler.getXmlHandlerInstance()
					.getIndexStructureMap_stax(device, "smartoffice_status", XmlHandler.xpath_status_smartoffice_device_information);
			// Without device types no controller can be created for this device, so the device is
			// left out.
			HashMap<Integer, String> deviceTypes = deviceInformation.get(device_type);
			if (deviceTypes == null) {
				continue;
			}
			// one controller per status entry; entries without a device type or with type "0" are
			// empty, as the smart director node counts them
			deviceTypes.forEach((index, type) -> {
				if (!"0".equals(type)) {
					controllersMap.put(ipAddress + "_" + index, new SmartController());
				}
			});
			// A key missing from the status keeps whatever an earlier key's cascade wrote. For
			// example, without vendor_name the vendor name keeps the operational_state value.
			for (String valueKey : valueKeys) {
				if (deviceInformation.containsKey(valueKey)) {
					fillControllersData(deviceInformation.get(valueKey), controllersMap, valueKey, ipAddress);
				}
			}
		}
		return new ResponseEntity<>(controllersMap, HttpStatus.OK);
	}

	/**
	 * Turns the schedule details into a configuration backup task for the given addresses. Start
	 * time, periodic flag, overwrite flag and name all come from the request. The period is the
	 * execution rate in days times 86400000 milliseconds, so a rate of 7 gives 604800000 ms.
	 * Backups are written under the application data path in DeviceConfigurationFiles.
	 */
	private ConfigurationBackupTask initScheduledBackup(BackupDetails backupDetails, ArrayList<String> devicesIds) {
		ConfigurationBackupTask scheduledTask = new ConfigurationBackupTask();
		scheduledTask.setType(ScheduledTask.TASK_CONFIGURATION_BACKUP);
		scheduledTask.setIpList(devicesIds);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(backupDetails.getScheduleDetails().getDate());
		scheduledTask.setStartTime(calendar);
		scheduledTask.setPeriodical(backupDetails.getScheduleDetails().isPeriodicTask());
		scheduledTask.setOverWriteCfg(backupDetails.isOverwriteExisting());
		scheduledTask.setName(backupDetails.getScheduleDetails().getDescription());
		// execution rate is given in days
		scheduledTask.setPeriod(backupDetails.getScheduleDetails().getExecutionRate() * 86400000);
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String fileSeparator = System.getProperty("file.separator");
		// The folder and any missing parents are created here, so the task finds its target in
		// place before its first run.
		File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
		if (!configDir.exists()) {
			configDir.mkdirs();
		}
		String directoryPath = al.getAppDataPath() + fileSeparator + "DeviceConfigurationFiles";
		scheduledTask.setCfgBackupPath(directoryPath);
		return scheduledTask;
	}

	/**
	 * Either schedules a backup or backs up immediately, returning one status per requested
	 * address. An immediate backup writes each device separately, so one failure does not stop the
	 * others.
	 */
	@ResponseBody
	@PutMapping(value = "/devices/config/export", produces = "application/json;charset=UTF-8")
	public ArrayList<DeviceConfigStatus> exportDevicesConfig(@RequestBody BackupDetails backupDetails, @RequestParam ArrayList<String> ipList,
			HttpServletResponse response) {		
		ArrayList<DeviceConfigStatus> statuses = new ArrayList<>();
		// a schedule makes a periodic backup task instead of an immediate backup; the standard
		// variant has no scheduling
		if (backupDetails.getScheduleDetails() != null) {
			// Scheduling is refused with 403 and an empty list on the standard license variant.
			if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return statuses;
			}
			Scheduler.getScheduler().addTask(initScheduledBackup(backupDetails, ipList));
			// Every requested address is reported as scheduled without checking whether the device
			// exists; that check happens only for immediate backups.
			ipList.forEach(ip -> statuses.add(new DeviceConfigStatus(ip, true, "Backup scheduled")));
			return statuses;
		}
		// The backup is recorded against the logged-in user, taken from the Spring Security
		// context.
		UserData userData = UserManager.getUserManager().getUserData(SecurityContextHolder.getContext().getAuthentication().getName());
		DeviceConfigurationLoadSave loadSave = new DeviceConfigurationLoadSave();
		for (String ip : ipList) {
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
			if (device == null) {
				statuses.add(new DeviceConfigStatus(ip, false, "Device not found"));
				continue;
			}
			ArrayList<DeviceObject> deviceList = new ArrayList<>();
			deviceList.add(device);
			// Each device is written on its own so that each gets its own result code. Known codes
			// map to fixed messages, and any other code is reported as "Backup failed".
			int code = loadSave.writeDeviceConfig(backupDetails.getConfigurationId(), DeviceConfigurationLoadSave.MODE_BACKUP_MANUAL,
					deviceList, backupDetails.isOverwriteExisting(), userData);
			if (code == DeviceConfigurationLoadSave.STATUS_BACKUP_OK) {
				statuses.add(new DeviceConfigStatus(ip, true, "Backup saved"));
			} else if (code == DeviceConfigurationLoadSave.STATUS_BACKUP_OVERWTITTEN) {
				statuses.add(new DeviceConfigStatus(ip, true, "Backup overwritten"));
			} else if (code == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_OVERWTITTEN) {
				statuses.add(new DeviceConfigStatus(ip, false, "Backup exists and was not overwritten"));
			} else if (code == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_POSSIBLE) {
				statuses.add(new DeviceConfigStatus(ip, false, "Backup not possible for this device"));
			} else {
				statuses.add(new DeviceConfigStatus(ip, false, "Backup failed"));
			}
		}
		return statuses;
	}

	/**
	 * Restores stored configurations onto devices. Either every configuration group is restored,
	 * or only the groups named in configType. Any unknown name rejects the whole request with 400
	 * before any device is touched.
	 */
	@ResponseBody
	@PutMapping(value = "/devices/config/import", produces = "application/json;charset=UTF-8")
	public ArrayList<DeviceConfigStatus> importDevicesConfig(@RequestParam ArrayList<String> devicesIp,
			@RequestParam(required = false, defaultValue = "-1") int configCollection,
			@RequestParam(required = false, defaultValue = "") String configType, HttpServletResponse response) {
		ArrayList<DeviceConfigStatus> statuses = new ArrayList<>();
		// configType names the configuration groups to restore as the backups name them
		// (port_config, vlan_config, ...; several comma separated); empty restores all of them
		List<String> types = new ArrayList<>();
		// Names are split on commas, trimmed, and blanks dropped, so " vlan_config, ,port_config"
		// becomes [vlan_config, port_config].
		for (String type : configType.split(",")) {
			if (!type.trim().isEmpty()) {
				types.add(type.trim());
			}
		}
		boolean all = types.isEmpty();
		// Each flag removes its own names from the list; whatever is left afterwards is unknown.
		// remove takes out one occurrence only, so "port_config,port_config" leaves one behind and
		// gets a 400.
		boolean portSet = all || types.remove("port_config");
		boolean snmpSet = all || types.remove("snmp_config");
		// The non-short-circuit | makes every name of a combined group get removed. With ||,
		// "system_config,sfp_config" would stop after the first match and leave sfp_config,
		// causing a 400.
		boolean deviceSet = all | types.remove("system_config") | types.remove("sfp_config") | types.remove("ring_config");
		boolean poeSet = all || types.remove("poe_config");
		boolean prioSet = all || types.remove("qos_config");
		boolean vlanSet = all || types.remove("vlan_config");
		boolean pacSet = all || types.remove("pacc_config");
		boolean radiusSet = all || types.remove("radius_config");
		boolean syslogSet = all | types.remove("event_config") | types.remove("logging_config");
		boolean stpSet = all || types.remove("stp_config");
		boolean igmpSet = all || types.remove("igmp_config");
		boolean userInterfacesSet = all | types.remove("access_config") | types.remove("cli_config") | types.remove("web_config")
				| types.remove("files_config");
		boolean cdpSet = all || types.remove("lldp_config");
		boolean rtcSet = all || types.remove("ntp_config");
		boolean lacpSet = all || types.remove("lacp_config");
		boolean msp1000Set = all || types.remove("msp1000_config");
		if (!types.isEmpty()) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return statuses;
		}
		// The restore is recorded against the logged-in user from the security context.
		UserData userData = UserManager.getUserManager().getUserData(SecurityContextHolder.getContext().getAuthentication().getName());
		DeviceConfigurationLoadSave loadSave = new DeviceConfigurationLoadSave();
		for (String ip : devicesIp) {
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
			if (device == null) {
				statuses.add(new DeviceConfigStatus(ip, false, "Device not found"));
				continue;
			}
			// configCollection is the id of the stored backup to restore; -1 takes the device's
			// newest backup
			int configId = configCollection != -1 ? configCollection : loadSave.getLastCfgIdByIp(ip);
			// -1 from the lookup means the device has no stored backup, which is reported for that
			// device while the others continue.
			if (configId == -1) {
				statuses.add(new DeviceConfigStatus(ip, false, "No configuration at the database"));
				continue;
			}
			ArrayList<DeviceObject> deviceList = new ArrayList<>();
			deviceList.add(device);
			// The flags are passed by position and must follow readDeviceConfig's parameter order.
			// That order differs from the declaration order above; for example, snmpSet comes
			// after vlanSet.
			boolean restored = loadSave.readDeviceConfig(deviceList, true, userData, configId, null, false, portSet, deviceSet,
					poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet,
					rtcSet, lacpSet, msp1000Set, false);
			statuses.add(new DeviceConfigStatus(ip, restored, restored ? "Configuration restored" : "Configuration restore failed"));
		}
		return statuses;
	}

	/**
	 * Returns the keys of the logic tree's device map, that is, the address of each listed device.
	 */
	private ArrayList<String> getAllDevicesIps() {
		ArrayList<String> ips = new ArrayList<>();
		ConcurrentHashMap<String, DeviceObject> devs = DevicesList.getDevicesListInstance().getLogicTree()
				.getDevicesList();
		devs.forEach((ipAddress, dev) -> {
			ips.add(ipAddress);
		});

		return ips;
	}

	/**
	 * Lists stored backups for the given addresses within an optional creation range. Optional
	 * filters apply to backup name and device type, and latestOnly keeps one backup per address.
	 */
	@ResponseBody
	@GetMapping(value = "/devices/configs", produces = "application/json;charset=UTF-8")
	public List<ConfigurationBackup> getDevicesConfigs(@RequestParam ArrayList<String> ipList,
			@RequestParam boolean latestOnly, @RequestParam(required = false) String deviceType,
			@RequestParam(required = false) String backupName, @RequestParam(required = false) String description,
			@RequestParam(required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar creationFrom,
			@RequestParam(required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar creationTo,
			HttpServletResponse response) {
		// newest first, so the first backup of an address is its latest
		List<ConfigurationBackup> backups = new DeviceConfigurationLoadSave().getConfigsFromDevices(ipList, creationFrom, creationTo);
		if (backupName != null && !backupName.isEmpty()) {
			// The backup name is matched against the config id as a case-insensitive substring;
			// backups without an id are dropped.
			backups = backups.stream().filter(b -> b.getConfigId() != null
					&& b.getConfigId().toLowerCase().contains(backupName.toLowerCase())).collect(Collectors.toList());
		}
		if (deviceType != null && !deviceType.isEmpty()) {
			// The type filter compares the current device's type as text, so backups of devices no
			// longer in the list are dropped.
			backups = backups.stream().filter(b -> {
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(b.getIpAddress());
				return device != null && String.valueOf(device.getDeviceType()).equals(deviceType);
			}).collect(Collectors.toList());
		}
		if (latestOnly) {
			List<String> seen = new ArrayList<>();
			// The filter keeps state and relies on a sequential stream and on the newest-first
			// order. [A newest, A older, B] becomes [A newest, B].
			backups = backups.stream().filter(b -> !seen.contains(b.getIpAddress()) && seen.add(b.getIpAddress()))
					.collect(Collectors.toList());
		}
		return backups;
	}

	/**
	 * Deletes one stored backup, identified by id, path and address, in the name of the logged-in
	 * user.
	 */
	@ResponseBody
	@DeleteMapping(value = "/devices/config", produces = "application/json;charset=UTF-8")
	public void deleteBackupConfiguration(@RequestParam int idConfig, @RequestParam String ipAddress,
			@RequestParam String backupPath, HttpServletResponse response) {
		UserData userData = UserManager.getUserManager().getUserData(SecurityContextHolder.getContext().getAuthentication().getName());
		new DeviceConfigurationLoadSave().deleteDbConfig(idConfig, backupPath, ipAddress, userData);
	}

	@ResponseBody
	@GetMapping(value = "/devices/config/export_to_file", produces = "application/json;charset=UTF-8")
	public byte[] exportBackupConfig(@RequestParam Integer idConfig, @RequestParam String ip, @RequestParam String cfgBackupPath,
			HttpServletResponse response) {
		// the backup is written to a file in cfgBackupPath and answered with that file's content
		DeviceConfigurationLoadSave.ExportConfigInfo info = new DeviceConfigurationLoadSave().exportConfigToFile(idConfig, null, ip, cfgBackupPath);
		// A failed export is answered with 404 and no body.
		if (!info.isStatus()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		try {
			// The path reported by the export is read whole into memory and returned as the body;
			// a read error gives 500.
			return Files.readAllBytes(new File(info.getDirectory()).toPath());
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
	}

}
