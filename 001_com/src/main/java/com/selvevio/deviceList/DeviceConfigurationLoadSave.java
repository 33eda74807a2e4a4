/*
 * Backs up device configurations into the device_config database table and restores them to
 * devices, for several device families told apart by device type and by which data frames or maps
 * each device carries. writeDeviceConfig captures each device's configuration as a Java-serialised
 * map, asks the counting and lookup helpers whether to insert a new row or update an existing one,
 * and records an event per device. readDeviceConfig loads such a map back, checks that its keys
 * suit the device family, copies the selected parts into the device or hands them to that family's
 * import routine, and then restarts polling. The remaining methods list, fetch, delete, search by
 * MAC and export stored rows, each taking its own connection from DbConnector and closing it
 * before returning.
 */
package com.selvevio.deviceList;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.GZipCompressor;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup.ConfigurationBackup;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.device.converter.ConverterAdditionalActions;
import com.selvevio.device.converter.ConverterMibDataResolver;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.teraMileChassis.LmmpConfigurationManager;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.ConfigImportExportTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Has no instance fields; every method works only on its arguments, the static constants and the
 * database, so any instance behaves the same as any other.
 */
public class DeviceConfigurationLoadSave {

	
	/**
	 * The thirteen placeholders are bound by index in writeDeviceConfig, so the column order here
	 * and the setter indexes there must change together; CONFIG receives the bytes of a serialised
	 * map, the other columns are metadata for listing and searching.
	 */
	static final String WRITE_OBJECT_SQL = "INSERT INTO device_config (CONFIG_ID, SAVE_TYPE, DEV_ID, CONFIG, TIME, SUBNETMASK, GATE, DHCP, MAC, DEV_NAME, ARTICLE_NO, SERIAL_NO, FV_VER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Rewrites an existing row chosen by its ID with eleven placeholders, ID last; CONFIG_ID,
	 * SAVE_TYPE and DEV_ID are not touched, so an overwritten row keeps its name, mode and device
	 * address.
	 */
	static final String UPDATE_OBJECT_SQL = "UPDATE device_config SET CONFIG = ?, TIME = ?, SUBNETMASK = ?, GATE = ?, DHCP = ?, MAC = ?, DEV_NAME = ?, ARTICLE_NO = ?, SERIAL_NO = ?, FV_VER = ? WHERE ID = ?";
	/**
	 * Used by readDeviceConfig when a specific row ID is requested; the result carries only the
	 * CONFIG blob.
	 */
	static final String READ_OBJECT_SQL_BY_ID = "SELECT CONFIG FROM device_config WHERE ID = ?";
	/**
	 * Used by readDeviceConfig when no ID is given: the row is found by backup name and the
	 * device's own address, and only the first returned row is read.
	 */
	static final String READ_OBJECT_SQL_BY_CFGNAME_AND_IP = "SELECT CONFIG FROM device_config WHERE CONFIG_ID = ? AND DEV_ID = ?";
	/**
	 * Newest first, so getDeviceConfig, which reads only the first row, gets the latest backup for
	 * an address regardless of name or save type.
	 */
	static final String READ_OBJECT_SQL_BY_IP = "SELECT CONFIG FROM device_config WHERE DEV_ID = ? ORDER BY TIME DESC";
	
	
	
	/**
	 * Every scheduled backup row is stored under this name whatever name the caller passes;
	 * countScheduledBackupsByIp and getOldestScheduledBackupByIp find the rotation set by it, so
	 * rows saved under any other name are outside the rotation.
	 */
	public static String SCHEDULED_BACKUP_CFG_NAME = "ScheduledBackup";
	/**
	 * Stored in the SAVE_TYPE column; only MODE_BACKUP_SCHEDULED triggers the ten-row rotation in
	 * writeDeviceConfig, any other value is handled as a named, manual backup.
	 */
	public static int MODE_BACKUP_SCHEDULED = 0;
	public static int MODE_BACKUP_MANUAL = 1;
	
	
	/**
	 * Result codes of writeDeviceConfig; they describe only the last device in the processed list.
	 */
	public static int STATUS_BACKUP_OK = 0;
	public static int STATUS_BACKUP_OVERWTITTEN = 1;
	public static int STATUS_BACKUP_NOT_OVERWTITTEN = 2;
	public static int STATUS_BACKUP_ERROR = 3;
	public static int STATUS_BACKUP_NOT_POSSIBLE = 4;

	
	/**
	 * Backs up each device in deviceList in order, taking the first branch whose device type and
	 * data checks match; the chosen configuration map is serialised with ObjectOutputStream into
	 * the CONFIG column together with mask, gateway, DHCP, MAC, name, article, serial and firmware
	 * columns read from wherever that family keeps them. The return value is the status set for
	 * the last device, so a failing first device followed by a good second one yields
	 * STATUS_BACKUP_OK, an empty list yields STATUS_BACKUP_OK, and an SQLException or IOException
	 * returns STATUS_BACKUP_ERROR immediately, leaving the remaining devices untouched.
	 */
	public int writeDeviceConfig(String configName, int save_type, ArrayList<DeviceObject> deviceList, boolean overwrite, UserData userData) {
		// This connection stays open across the whole loop, while each call to
		// countScheduledBackupsByIp, getOldestScheduledBackupByIp or checkIfConfigExists takes and
		// closes a separate connection of its own.
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();

		
		try {

			boolean exportTest = true;
			int exportStatus = STATUS_BACKUP_OK;
			
			PreparedStatement pstmt = null;
			
			// Devices are handled one by one, and a database error on one device ends the whole
			// run through the catch blocks below.
			for(int i = 0; i < deviceList.size(); i ++){
				DeviceObject device = deviceList.get(i);
				// Selvevio UDP switches qualify only when their UDP frame map exists and the M
				// frame is present, because the MASK, GATE, DHCP, MAC, UDS, ARTNO, SERNO and SREV
				// columns are all read from that frame.
				if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("M")){
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutput out = new ObjectOutputStream(bos);
					// The whole UDP frame map is stored; readDeviceConfig casts it back to
					// HashMap<String, byte[]> and looks for the M key to recognise this format,
					// and exportConfigToFile and searchMacDeviceConfiguration rely on the same
					// key.
					out.writeObject(device.getDeviceUdpDataMap());
					out.close();
					byte[] buf = bos.toByteArray();
					// One timestamp per device goes into TIME; the newest-first queries and the
					// oldest-scheduled-backup lookup both sort on it.
					Timestamp time = new Timestamp(new Date().getTime());
					int cntScheduledBackups = 0;
					int idCfg = -1;
					// Scheduled rotation: with fewer than 10 scheduled rows for this address idCfg
					// stays -1 and a new row is inserted; with 10 or more the oldest row's ID is
					// taken. Example: 10 rows exist and overwrite is true, so the oldest row is
					// rewritten and the count stays 10; with overwrite false an eleventh row is
					// inserted instead.
					if(save_type == MODE_BACKUP_SCHEDULED){
						cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
						if(cntScheduledBackups < 10){
							idCfg = -1;
						} else {
							idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
						}
					} else {
						// Manual backups look for an existing row with the same name, save type
						// and address; -1 means none was found or the lookup failed, and both lead
						// to an insert.
						idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
					}
					
					// An insert happens whenever overwrite is false, even if idCfg points at an
					// existing row; only overwrite true together with a found row takes the update
					// path.
					if(!(overwrite) || idCfg == -1){
						pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
						// Scheduled rows are always named SCHEDULED_BACKUP_CFG_NAME, which is what
						// keeps them inside the rotation counted above.
						pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
						pstmt.setInt(2, save_type);
						pstmt.setString(3, device.getDeviceAddress());
						pstmt.setObject(4, buf); // config
						pstmt.setTimestamp(5, time);
						pstmt.setString(6, device.getUdpData("M", "MASK"));
						pstmt.setString(7, device.getUdpData("M", "GATE"));
						// The DHCP column gets 1 only when the M frame's DHCP field is exactly
						// "1"; every other value is stored as 0.
						pstmt.setInt(8, device.getUdpData("M", "DHCP").equals("1") ? 1 : 0);
						pstmt.setString(9, device.getUdpData("M", "MAC"));
						pstmt.setString(10, device.getUdpData("M", "UDS"));
						pstmt.setString(11, device.getUdpData("M", "ARTNO"));
						pstmt.setString(12, device.getUdpData("M", "SERNO"));
						pstmt.setString(13, device.getUdpData("M", "SREV"));
						pstmt.executeUpdate();
					
					} else {
						// Update path: the found row receives the new blob, time and metadata; the
						// bound indexes follow UPDATE_OBJECT_SQL with the row ID last at index 11.
						pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
						pstmt.setObject(1, buf); // config
						pstmt.setTimestamp(2, time);
						pstmt.setString(3, device.getUdpData("M", "MASK"));
						pstmt.setString(4, device.getUdpData("M", "GATE"));
						pstmt.setInt(5, device.getUdpData("M", "DHCP").equals("1") ? 1 : 0);
						pstmt.setString(6, device.getUdpData("M", "MAC"));
						pstmt.setString(7, device.getUdpData("M", "UDS"));
						pstmt.setString(8, device.getUdpData("M", "ARTNO"));
						pstmt.setString(9, device.getUdpData("M", "SERNO"));
						pstmt.setString(10, device.getUdpData("M", "SREV"));
						pstmt.setInt(11, idCfg);
						pstmt.executeUpdate();
					}
					// Event text and status follow the same two inputs: a found row with overwrite
					// gives OVERWTITTEN, a found row without overwrite gives NOT_OVERWTITTEN even
					// though a new row was just inserted, and no found row gives OK. Events carry
					// the user's first and last name, or "System" when userData is null.
					if(overwrite && idCfg != -1){
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup (overwritten)", true);
						exportStatus = STATUS_BACKUP_OVERWTITTEN;
					
					} else if(!(overwrite) && idCfg != -1){
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration already backuped (not overwritten)", true);
						exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
					
					} else {
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup", true);
						exportStatus = STATUS_BACKUP_OK;
					}
					exportTest &= true;
					
				} else if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("Y") && device.getDeviceXmlDataMap() != null && device.getDeviceXmlDataMap().size() != 0 && device.checkDeviceXmlDataFrame("factory_config") ||
									device != null && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("Y") && device.getDeviceXmlDataMap() != null && device.getDeviceXmlDataMap().size() != 0 && device.checkDeviceXmlDataFrame("factory_config")) {
					// XML switches and LMMP devices take this branch only with a Y frame and a
					// non-empty XML map holding factory_config; an LMMP device that fails any of
					// these checks falls through to the tera-mile branch below, so the order of
					// the branches matters.
					HashMap<String, byte[]> xmlByteConfig = new HashMap<String, byte[]>();
					HashMap<String, byte[]> xmlCompressedConfig = device.getDeviceXmlDataMap();
					
					// Keys are copied into an array before iterating; each key containing
					// "_config" is decompressed with GZipCompressor into the new map, a key that
					// fails to decompress is dropped silently, and keys without "_config" are not
					// stored at all.
					Object[] keySet = xmlCompressedConfig.keySet().toArray();
					for(int j = 0; j < keySet.length; j++){
						try {
							String cfg_id = (String)keySet[j];
							if(cfg_id.contains("_config"))
								xmlByteConfig.put(cfg_id, GZipCompressor.decompress(xmlCompressedConfig.get(cfg_id)));
						

						} catch (Exception e2) {
						}

					}
					
					
					// The stored map holds uncompressed group bytes keyed by group name, including
					// factory_config, which readDeviceConfig and exportConfigToFile use to
					// recognise this format.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutput out = new ObjectOutputStream(bos);
					out.writeObject(xmlByteConfig);
					out.close();
					byte[] buf = bos.toByteArray();
					Timestamp time = new Timestamp(new Date().getTime());
					int cntScheduledBackups = 0;
					int idCfg = -1;
					if(save_type == MODE_BACKUP_SCHEDULED){
						cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
						if(cntScheduledBackups < 10){
							idCfg = -1;
						} else {
							idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
						}
					} else {
						idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
					}
					
					// These defaults stay in place for every value not read before an exception:
					// empty strings, the device name from DeviceObject and a DHCP mode of -1.
					String mask = "", gate = "", mac = "", name = device.getDeviceName(), artNo = "", serialNo = "", firmwareVersion = "";
					int dhcpMode = -1;
					try {
						// The DHCP mode is read first because it picks the source of mask and
						// gateway: "0" reads the static values from the ip_config group, any other
						// value reads the dynamic values from the ip_status group.
						String dhcp_mode = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_dhcp_mode);
						mask = dhcp_mode.equals("0") ? XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_subnet_mask) : 
																 				 XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_status", XmlHandler.xpath_status_ip_v4_status_dynamic_subnet_mask);
						gate = dhcp_mode.equals("0") ? XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_gateway) : 
			 				 				   XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_status", XmlHandler.xpath_status_ip_v4_status_dynamic_gateway);
						mac = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_device_mac);
						artNo = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number);
						serialNo = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_serial_number);
						// Parsing happens after MAC, article and serial number were read, so a
						// non-numeric mode leaves those filled while dhcpMode stays -1 and
						// firmwareVersion stays empty; getConfigsFromDevices later shows -1 as
						// "disabled".
						dhcpMode = Integer.parseInt(dhcp_mode);
						firmwareVersion = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_firmware_running_version);
					} catch (Exception e){
					}
					
					if(!(overwrite) || idCfg == -1){
						pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
						pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
						pstmt.setInt(2, save_type);
						pstmt.setString(3, device.getDeviceAddress());
						pstmt.setObject(4, buf); // config
						pstmt.setTimestamp(5, time);
						pstmt.setString(6, mask);
						pstmt.setString(7, gate);
						pstmt.setInt(8, dhcpMode);
						pstmt.setString(9, mac);
						pstmt.setString(10, name);
						pstmt.setString(11, artNo);
						pstmt.setString(12, serialNo);
						pstmt.setString(13, firmwareVersion);
						pstmt.executeUpdate();
					
					} else {
						pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
						pstmt.setObject(1, buf); // config
						pstmt.setTimestamp(2, time);
						pstmt.setString(3, mask);
						pstmt.setString(4, gate);
						pstmt.setInt(5, dhcpMode);
						pstmt.setString(6, mac);
						pstmt.setString(7, name);
						pstmt.setString(8, artNo);
						pstmt.setString(9, serialNo);
						pstmt.setString(10, firmwareVersion);
						pstmt.setInt(11, idCfg);
						pstmt.executeUpdate();
					}
					
					if(overwrite && idCfg != -1){
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup (overwritten)", true);
						exportStatus = STATUS_BACKUP_OVERWTITTEN;
					
					} else if(!(overwrite) && idCfg != -1){
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration already backuped (not overwritten)", true);
						exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
					
					} else {
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup", true);
						exportStatus = STATUS_BACKUP_OK;
					}
					exportTest &= true;
					
				} else if(device != null && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.getTeraMileDeviceData() != null) {
					// Tera-mile devices are read through LmmpConfigurationManager:
					// backupConfiguration(false) fills the manager and getConfigurationMap returns
					// the collected messages per key, which are serialised as they are.
					LmmpConfigurationManager cfgManager = new LmmpConfigurationManager(device);
					cfgManager.backupConfiguration(false);
					
					HashMap<String, HashMap<Integer, LmmpMsg>> configuration = cfgManager.getConfigurationMap();
					
					// A null map means nothing could be collected; no row is written and the
					// status becomes STATUS_BACKUP_ERROR with a system error event.
					if(configuration != null){

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutput out = new ObjectOutputStream(bos);
						out.writeObject(configuration);
						out.close();
						byte[] buf = bos.toByteArray();
						Timestamp time = new Timestamp(new Date().getTime());
						int cntScheduledBackups = 0;
						int idCfg = -1;
						if(save_type == MODE_BACKUP_SCHEDULED){
							cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
							if(cntScheduledBackups < 10){
								idCfg = -1;
							} else {
								idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
							}
						} else {
							idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
						}
						

						// Only the device name comes from the device; the article number is the
						// fixed text "MSP 1000", the other text columns stay empty and DHCP is
						// stored as 0.
						String mask = "", gate = "", mac = "", name = device.getDeviceName(), artNo = "MSP 1000", serialNo = "", firmwareVersion = "";
						int dhcpMode = 0;
						
						if(!(overwrite) || idCfg == -1){
							pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
							pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
							pstmt.setInt(2, save_type);
							pstmt.setString(3, device.getDeviceAddress());
							pstmt.setObject(4, buf); // config
							pstmt.setTimestamp(5, time);
							pstmt.setString(6, mask);
							pstmt.setString(7, gate);
							pstmt.setInt(8, dhcpMode);
							pstmt.setString(9, mac);
							pstmt.setString(10, name);
							pstmt.setString(11, artNo);
							pstmt.setString(12, serialNo);
							pstmt.setString(13, firmwareVersion);
							pstmt.executeUpdate();
						
						} else {
							pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
							pstmt.setObject(1, buf); // config
							pstmt.setTimestamp(2, time);
							pstmt.setString(3, mask);
							pstmt.setString(4, gate);
							pstmt.setInt(5, dhcpMode);
							pstmt.setString(6, mac);
							pstmt.setString(7, name);
							pstmt.setString(8, artNo);
							pstmt.setString(9, serialNo);
							pstmt.setString(10, firmwareVersion);
							pstmt.setInt(11, idCfg);
							pstmt.executeUpdate();
						}
						
						if(overwrite && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "MSP 1000 configuration backup (overwritten)", true);
							exportStatus = STATUS_BACKUP_OVERWTITTEN;
						
						} else if(!(overwrite) && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "MSP 1000 configuration already backuped (not overwritten)", true);
							exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
						
						} else {
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "MSP 1000 configuration backup", true);
							exportStatus = STATUS_BACKUP_OK;
						}
						
					} else {
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_SYSTEM_ERROR, "MSP 1000 configuration backup not saved", true);
						exportStatus = STATUS_BACKUP_ERROR;
					}

					exportTest &= true;
					
				} else if(device != null && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && device.getDeviceHashMapDataSNMP() != null) {
					
					// Converters of both new types need their SNMP data map; the configuration
					// comes from ConverterAdditionalActions as a map of strings, and
					// readDeviceConfig later restores it only when its CONFIG_TYPE entry is
					// "MPC_NEW".
					HashMap<String, String> configuration = (new ConverterAdditionalActions()).exportConverterConfigurationDb(device);
					if(configuration != null){
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutput out = new ObjectOutputStream(bos);
						out.writeObject(configuration);
						out.close();
						byte[] buf = bos.toByteArray();
						Timestamp time = new Timestamp(new Date().getTime());
						int cntScheduledBackups = 0;
						int idCfg = -1;
						if(save_type == MODE_BACKUP_SCHEDULED){
							cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
							if(cntScheduledBackups < 10){
								idCfg = -1;
							} else {
								idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
							}
						} else {
							idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
						}
						
						// The MAC column holds the form searchMacDeviceConfiguration is asked for
						// (upper case, '-'), as the switches' M frame MAC does; the SNMP value is
						// "00:11:22:aa:bb:cc".
						String mac = configuration.get("CONFIG_MAC") != null ? configuration.get("CONFIG_MAC").toUpperCase().replaceAll(":", "-") : null;
						if(!(overwrite) || idCfg == -1){
							pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
							pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
							pstmt.setInt(2, save_type);
							pstmt.setString(3, device.getDeviceAddress());
							pstmt.setObject(4, buf); // config
							pstmt.setTimestamp(5, time);
							pstmt.setString(6, device.getDeviceHashMapDataSNMP().get("agentSubnetMask.0"));
							pstmt.setString(7, device.getDeviceHashMapDataSNMP().get("agentGateway.0"));
							// The DHCP column is 1 only when agentIpMode.0 is present and equal to
							// "1"; a missing key or any other value stores 0.
							pstmt.setInt(8, device.getDeviceHashMapDataSNMP().containsKey("agentIpMode.0") ? device.getDeviceHashMapDataSNMP().get("agentIpMode.0").equals("1") ? 1 : 0 : 0);
							pstmt.setString(9, mac);
							pstmt.setString(10, device.getDeviceName());
							pstmt.setString(11, device.getDeviceHashMapDataSNMP().get("deviceArtNo.0"));
							pstmt.setString(12, device.getDeviceHashMapDataSNMP().get("deviceSerNo.0"));
							pstmt.setString(13, ConverterMibDataResolver.multiPortConverterDataResolver(device.getDeviceHashMapDataSNMP().get("agentFirmware.0"), "agentFirmware.0"));
							pstmt.executeUpdate();
						
						} else {
							pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
							pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
							pstmt.setInt(2, save_type);
							pstmt.setString(3, device.getDeviceAddress());
							pstmt.setObject(1, buf); // config
							pstmt.setTimestamp(2, time);
							pstmt.setString(3, device.getDeviceHashMapDataSNMP().get("agentSubnetMask.0"));
							pstmt.setString(4, device.getDeviceHashMapDataSNMP().get("agentGateway.0"));
							pstmt.setInt(5, device.getDeviceHashMapDataSNMP().containsKey("agentIpMode.0") ? device.getDeviceHashMapDataSNMP().get("agentIpMode.0").equals("1") ? 1 : 0 : 0);
							pstmt.setString(6, mac);
							pstmt.setString(7, device.getDeviceName());
							pstmt.setString(8, device.getDeviceHashMapDataSNMP().get("deviceArtNo.0"));
							pstmt.setString(9, device.getDeviceHashMapDataSNMP().get("deviceSerNo.0"));
							pstmt.setString(10, ConverterMibDataResolver.multiPortConverterDataResolver(device.getDeviceHashMapDataSNMP().get("agentFirmware.0"), "agentFirmware.0"));
							pstmt.setInt(11, idCfg);
							pstmt.executeUpdate();
						}
						
						if(overwrite && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Converter configuration backup (overwritten)", true);
							exportStatus = STATUS_BACKUP_OVERWTITTEN;
						
						} else if(!(overwrite) && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Converter configuration already backuped (not overwritten)", true);
							exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
						
						} else {
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Converter configuration backup", true);
							exportStatus = STATUS_BACKUP_OK;
						}

						exportTest &= true;
					} else {
						// A converter whose export returns null is marked STATUS_BACKUP_ERROR
						// without any event being recorded.
						exportTest &= false;
						exportStatus = STATUS_BACKUP_ERROR;
					}

				} else if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){
					// G7 switches export their configuration through JsonApiActions; the returned
					// bytes are stored untouched, and null means the device could not deliver it,
					// which logs an event and sets STATUS_BACKUP_NOT_POSSIBLE.
					JsonApiActions g7Actions = JsonApiActions.getJsonApiActions(device);
					byte[] yaml_config = g7Actions.configExport();

					if(yaml_config != null){
						
						HashMap<String, byte[]> configuration = new HashMap<>();
						// The single key "g7_yaml" is what readDeviceConfig and exportConfigToFile
						// look for to recognise a G7 backup.
						configuration.put("g7_yaml", yaml_config);
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutput out = new ObjectOutputStream(bos);
						out.writeObject(configuration);
						out.close();
						byte[] buf = bos.toByteArray();
						Timestamp time = new Timestamp(new Date().getTime());
						int cntScheduledBackups = 0;
						int idCfg = -1;
						if(save_type == MODE_BACKUP_SCHEDULED){
							cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
							if(cntScheduledBackups < 10){
								idCfg = -1;
							} else {
								idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
							}
						} else {
							idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
						}
						

						// For G7 devices the metadata columns come straight from the DeviceObject
						// getters rather than from frames or XML.
						String mask = device.getDeviceSubnetMask(), gate = device.getDeviceGatewayAddress(), mac = device.getDeviceMac(), name = device.getDeviceName(), artNo = device.getDeviceArticleNo(), serialNo = device.getDeviceSerialNo(), firmwareVersion = device.getDeviceFirmwareVersion();
						int dhcpMode = 0;

						// DHCP is stored as 0 when the device's mode equals mode_no_dhcp from its
						// StaticJsonApiUrls, otherwise as 1.
						dhcpMode = device.getDeviceDhcpMode().equals(StaticJsonApiUrls.getStaticJsonApiUrls(device).mode_no_dhcp) ? 0 : 1;
						
						if(!(overwrite) || idCfg == -1){
							pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
							pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
							pstmt.setInt(2, save_type);
							pstmt.setString(3, device.getDeviceAddress());
							pstmt.setObject(4, buf); // config
							pstmt.setTimestamp(5, time);
							pstmt.setString(6, mask);
							pstmt.setString(7, gate);
							pstmt.setInt(8, dhcpMode);
							pstmt.setString(9, mac);
							pstmt.setString(10, name);
							pstmt.setString(11, artNo);
							pstmt.setString(12, serialNo);
							pstmt.setString(13, firmwareVersion);
							pstmt.executeUpdate();
						
						} else {
							pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
							pstmt.setObject(1, buf); // config
							pstmt.setTimestamp(2, time);
							pstmt.setString(3, mask);
							pstmt.setString(4, gate);
							pstmt.setInt(5, dhcpMode);
							pstmt.setString(6, mac);
							pstmt.setString(7, name);
							pstmt.setString(8, artNo);
							pstmt.setString(9, serialNo);
							pstmt.setString(10, firmwareVersion);
							pstmt.setInt(11, idCfg);
							pstmt.executeUpdate();
						}
						
						if(overwrite && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup (overwritten)", true);
							exportStatus = STATUS_BACKUP_OVERWTITTEN;
						
						} else if(!(overwrite) && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration already backuped (not overwritten)", true);
							exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
						
						} else {
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup", true);
							exportStatus = STATUS_BACKUP_OK;
						}
						exportTest &= true;
						
					} else {
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_SYSTEM_ERROR, "Configuration backup not possible. Could not load configuration from device", true);
						exportTest &= false;
						exportStatus = STATUS_BACKUP_NOT_POSSIBLE;
					}
					
					

				} else if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
					// G6s switches follow the same export path as G7 but store the bytes under the
					// key "g6s", which readDeviceConfig checks on restore; exportConfigToFile has
					// no case for this key, so such rows export with status false.
					JsonApiActions g6sActions = JsonApiActions.getJsonApiActions(device);
					byte[] config = g6sActions.configExport();
					if(config != null){
						
						HashMap<String, byte[]> configuration = new HashMap<>();
						configuration.put("g6s", config);
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutput out = new ObjectOutputStream(bos);
						out.writeObject(configuration);
						out.close();
						byte[] buf = bos.toByteArray();
						Timestamp time = new Timestamp(new Date().getTime());
						int cntScheduledBackups = 0;
						int idCfg = -1;
						if(save_type == MODE_BACKUP_SCHEDULED){
							cntScheduledBackups = countScheduledBackupsByIp(device.getDeviceAddress());
							if(cntScheduledBackups < 10){
								idCfg = -1;
							} else {
								idCfg = getOldestScheduledBackupByIp(device.getDeviceAddress());
							}
						} else {
							idCfg = checkIfConfigExists(configName, save_type, device.getDeviceAddress());
						}
						

						String mask = device.getDeviceSubnetMask(), gate = device.getDeviceGatewayAddress(), mac = device.getDeviceMac(), name = device.getDeviceName(), artNo = device.getDeviceArticleNo(), serialNo = device.getDeviceSerialNo(), firmwareVersion = device.getDeviceFirmwareVersion();
						int dhcpMode = 0;
	
						dhcpMode = device.getDeviceDhcpMode().equals(StaticJsonApiUrls.getStaticJsonApiUrls(device).mode_no_dhcp) ? 0 : 1;
						
						
						if(!(overwrite) || idCfg == -1){
							pstmt = connection.prepareStatement(WRITE_OBJECT_SQL);
							pstmt.setString(1, save_type == MODE_BACKUP_SCHEDULED ? SCHEDULED_BACKUP_CFG_NAME : configName);
							pstmt.setInt(2, save_type);
							pstmt.setString(3, device.getDeviceAddress());
							pstmt.setObject(4, buf); // config
							pstmt.setTimestamp(5, time);
							pstmt.setString(6, mask);
							pstmt.setString(7, gate);
							pstmt.setInt(8, dhcpMode);
							pstmt.setString(9, mac);
							pstmt.setString(10, name);
							pstmt.setString(11, artNo);
							pstmt.setString(12, serialNo);
							pstmt.setString(13, firmwareVersion);
							pstmt.executeUpdate();
						
						} else {
							pstmt = connection.prepareStatement(UPDATE_OBJECT_SQL);
							pstmt.setObject(1, buf); // config
							pstmt.setTimestamp(2, time);
							pstmt.setString(3, mask);
							pstmt.setString(4, gate);
							pstmt.setInt(5, dhcpMode);
							pstmt.setString(6, mac);
							pstmt.setString(7, name);
							pstmt.setString(8, artNo);
							pstmt.setString(9, serialNo);
							pstmt.setString(10, firmwareVersion);
							pstmt.setInt(11, idCfg);
							pstmt.executeUpdate();
						}
						
						if(overwrite && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup (overwritten)", true);
							exportStatus = STATUS_BACKUP_OVERWTITTEN;
							
						} else if(!(overwrite) && idCfg != -1){
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration already backuped (not overwritten)", true);
							exportStatus = STATUS_BACKUP_NOT_OVERWTITTEN;
							
						} else {
							EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_SAVE, "Switch configuration backup", true);
							exportStatus = STATUS_BACKUP_OK;
						}
						exportTest &= true;
						
					} else {
						EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_SYSTEM_ERROR, "Configuration backup not possible. Could not load configuration from device", true);
						exportTest &= false;
						exportStatus = STATUS_BACKUP_NOT_POSSIBLE;
					}
					
				} else {
					// Every device matching no branch, including null entries and devices lacking
					// the required frames or maps, gets a "not possible" event and sets
					// STATUS_BACKUP_NOT_POSSIBLE.
					EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_SYSTEM_ERROR, "Configuration backup not possible", true);
					exportTest &= false;
					exportStatus = STATUS_BACKUP_NOT_POSSIBLE;
				}
			}
			if(pstmt != null)
				pstmt.close();
			connection.close();
			
			// Because exportStatus is overwritten for each device, this reflects only the last
			// device handled.
			return exportStatus;


		} catch (SQLException e) {
			// Any database error ends the run at once; rows already written for earlier devices
			// remain in the table.
			NmpLogManager.getLogManager().debugLog(e);
			return STATUS_BACKUP_ERROR;
			
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return STATUS_BACKUP_ERROR;
		}
	}
	
	
	/**
	 * Restores a stored backup to each device and returns true only when every device was
	 * restored; an unsupported device, a missing row, a backup of the wrong kind or a failed apply
	 * turns the result false, and any exception returns false at once. With specificConfigId -1
	 * the row is looked up by specificConfigName and each device's own address, otherwise the row
	 * with that ID is used for every device. The boolean flags choose which parts are restored;
	 * apply is used only for converters, replaceName only for UDP switches,
	 * snmp_overwriteG6SnmpEngineId, lacpSet and msp1000Set only for XML and LMMP devices.
	 */
	public boolean readDeviceConfig(ArrayList<DeviceObject> deviceList, boolean apply, UserData userData, 
									int specificConfigId, String specificConfigName, boolean replaceName,
									boolean portSet, boolean deviceSet, boolean poeSet, boolean prioSet, boolean vlanSet, 
									boolean snmpSet, boolean pacSet, boolean radiusSet, boolean syslogSet, boolean stpSet, 
									boolean igmpSet, boolean userInterfacesSet, boolean cdpSet, boolean rtcSet, boolean lacpSet,
									boolean msp1000Set, boolean snmp_overwriteG6SnmpEngineId){
		
		Connection conn = DbConnector.getDbConnectorInstance().getDbConnection();
		PreparedStatement pstmt;

		
		
		try {
			boolean importTest = true;
			// One statement is prepared before the loop and its parameters are rebound for each
			// device, so the query shape is the same for every device in the list.
			pstmt = conn.prepareStatement((specificConfigId == -1 ? READ_OBJECT_SQL_BY_CFGNAME_AND_IP : READ_OBJECT_SQL_BY_ID));
			try {
				for(int y = 0; y < deviceList.size(); y++){
					DeviceObject device = deviceList.get(y);
					// UDP switches are restored only when their M frame exists and their status is
					// STATUS_OK, since the restore edits the frames they currently hold.
					if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("M") && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
						String devName = null;
						// Only a restore by row ID records the device's current name, so it can be
						// written back after the user-interface part instead of taking the name
						// stored in the backup.
						if(specificConfigId == -1){
							pstmt.setString(1, specificConfigName);
							pstmt.setString(2, device.getDeviceAddress());
						} else {
							pstmt.setInt(1, specificConfigId);
							devName = device.getUdpData("M", "UDS");
						}
						
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()){
						  byte[] buf = rs.getBytes(1);
						  // The blob is read back as the HashMap<String, byte[]> of UDP frames
						  // that writeDeviceConfig stored for this device family.
						  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						  HashMap<String, byte[]> deviceConfig = (HashMap<String, byte[]>)in.readObject();
						  in.close();
						  
						  DeviceSelvevioUdpGetSetData deviceAction = new DeviceSelvevioUdpGetSetData(device);
						  // The backup must contain an M frame; for a restore by row ID, which may
						  // name any row, the switch type derived from the article number in the
						  // backup's M frame must also equal the type derived from the device's
						  // own article number, otherwise nothing is restored.
						  boolean doRestore = deviceConfig.containsKey("M");
						  if(doRestore && specificConfigId != -1){
						  		String artNo = device.getUdpData("M", "ARTNO");
						  		int devType = Switch.getSwitchType(artNo);
						  		
						  		int cfgType = Switch.getSwitchType(deviceAction.getDataFrom_HARDWARE_M_frame("ARTNO", deviceConfig.get("M")));
						  		if(cfgType != devType) doRestore = false;
						  }
						  // Each selected part below copies listed ranges from the backup frame
						  // into the same positions of the device's current frame and stores the
						  // frame back with setDeviceUdpDataFrame(..., true); a part is skipped
						  // when either side lacks the frame.
						  if(doRestore){
							  int sessionStatus = -1;
							  EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Switch configuration restore", true);
							  Object[] keySet = deviceConfig.keySet().toArray();
							  Arrays.sort(keySet);
								  
								  
								  
								 /*		IMPORT START		*/ 
							  if(portSet){
								 
								  if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
									  byte[] frame_config = deviceConfig.get("M");
									  byte[] frame_device = device.getDeviceUdpDataFrame("M");
									  // Each row is {offset, length} within the M frame, applied
									  // with System.arraycopy at the same offset on both sides:
									  // {28, 1} copies only byte 28, while every byte not listed
									  // keeps the device's current value.
									  int[][] config_bytes = {
											  {28, 1}, // speed
											  {149, 1}, // mdix
											  {32, 1}, // flow control
											  {153, 1}, // igmp snooping state
											  {34, 1}, // storm control
											  {155, 1}, // isolated state
											  {146, 1}, // port state
											  {161, 1}, // untagged port classification
											  
											  {35, 1}, // tx time
											  {156, 1}, // cross counters
											  
											  {96, 1}, // pvidx min
											  {97, 1}, // pvidx max
											  
											};
									  
									  // The copy reads from the backup frame and writes into the
									  // device frame, so both frames must be at least offset plus
									  // length long for every row of the table.
									  for(int i = 0; i < config_bytes.length; i++){
										  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
									  }
									  
									  
									  device.setDeviceUdpDataFrame("M", frame_device, true);
								  }
								  
								  if(deviceConfig.containsKey("U") && device.checkDeviceUdpDataFrame("U")){
									  byte[] frame_device = device.getDeviceUdpDataFrame("U");
									  byte[] frame_config = deviceConfig.get("U");
									  // Port state spans 336 bytes starting at offset 5, so bytes
									  // 5 through 340 of the U frame are taken from the backup.
									  int[][] config_bytes = {
											  {5, 336}, // port state
											  
											  {349, 2}, // pvidm
											  {343, 2}, // pvidx
											  {347, 2}, // default pvid
											  
											};
									  
									  for(int i = 0; i < config_bytes.length; i++){
										  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
									  }
									  
									  // PVIDX is read from the device's U frame; a value that does
									  // not parse as an integer leaves pvidx at 0, so neither
									  // extra VLAN range below is copied.
									  String tmpIndex = device.checkDeviceUdpDataFrame("U") ? device.getUdpData("U", "PVIDX") : "0";
									  int pvidx = 0;
									  
									  try {
									  	pvidx = Integer.parseInt(tmpIndex);
									  } catch (Exception e1){
									  }
									  
									  // With pvidx 2 or more and the device's L field SF2_21 set
									  // to "1", bytes 727 to 758 are copied; with pvidx 3 or more
									  // bytes 759 to 822 are copied regardless of SF2_21. Example:
									  // pvidx 3 with SF2_21 "0" copies only the second range.
									  if(pvidx >= 2 && device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")){
										  config_bytes = new int[][]{
											   {727, 32}, // vlan port group
											};
											
											for(int i = 0; i < config_bytes.length; i++){
										  		System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
											}
									  }
									  if(pvidx >= 3){
										  config_bytes = new int[][]{
											   {759, 64}, // vlan mat group
											};
											for(int i = 0; i < config_bytes.length; i++){
												System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
											}
									  }

									  device.setDeviceUdpDataFrame("U", frame_device, true);
								  }
								  
								  // The L frame thresholds are restored only when the device's own
								  // L field SF2_23 is "1"; otherwise the L frame is left as it is
								  // for the port part.
								  if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_23").equals("1")){
									  byte[] frame_device = device.getDeviceUdpDataFrame("L");
									  byte[] frame_config = deviceConfig.get("L");
									  int[][] config_bytes = {
											  {75, 1}, // flow threshhold
											  {76, 2}, // upper threshhold
											  {78, 2}, // lower threshhold
										};
											
									for(int i = 0; i < config_bytes.length; i++){
										System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
									}	  
									device.setDeviceUdpDataFrame("L", frame_device, true);
								  }
							  }

							  // Device part: a restore by row ID uses the shorter table without
							  // the network range {38, 25}, so the device keeps its own network
							  // settings, while a restore by name and address also takes the
							  // network block from its own backup.
							  if(deviceSet){
								  if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
									  byte[] frame_config = deviceConfig.get("M");
									  byte[] frame_device = device.getDeviceUdpDataFrame("M");
									  int[][] config_bytes = specificConfigId != -1 ? 
										new int[][]{
											{210, 26}, // Tx ring
											{236, 26}, // Rx ring											  
											{262, 26}, // lldp ports
											{99, 1}, // speed monitoring
											{100, 1}, // traffic monitoring
											{101, 1}, // trap state
											{102, 1}, // trap state
											{184, 1}, // led mode
											{185, 4}, // inactivity time
											{181, 1}, // led off time
											{182, 1}, // led dim
											{183, 1}, // led blink
											{94, 1}, // lldp state
										} : 
										new int[][]{
											{38, 25}, // network
											{210, 26}, // Tx ring
											{236, 26}, // Rx ring											  
											{262, 26}, // lldp ports
											{99, 1}, // speed monitoring
											{100, 1}, // traffic monitoring
											{101, 1}, // trap state
											{102, 1}, // trap state
											{184, 1}, // led mode
											{185, 4}, // inactivity time
											{181, 1}, // led off time
											{182, 1}, // led dim
											{183, 1}, // led blink
											{94, 1}, // lldp state
										};
										  
								    for(int i = 0; i < config_bytes.length; i++){
										  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
									  }									  
									 
									  device.setDeviceUdpDataFrame("M", frame_device, true);
								  }
								  
								  if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
									  byte[] frame_config = deviceConfig.get("L");
									  byte[] frame_device = device.getDeviceUdpDataFrame("L");
									  // Likewise the L frame users range {19, 21} is taken only
									  // when restoring by name and address; the trap view byte at
									  // 80 is taken in both cases.
									  int[][] config_bytes =  specificConfigId != -1 ? 
										new int[][]{
											{80, 1}, //trap view
										} : 
										new int[][]{
											{19, 21}, // 3 users	  		
											{80, 1}, //trap view
										};
									  for(int i = 0; i < config_bytes.length; i++){
										  // Each range is copied inside its own try, so a backup
										  // frame too short for a range logs the exception and
										  // skips only that range.
										  try {
										  	System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  } catch (Exception e5){
											  NmpLogManager.getLogManager().debugLog(e5);
										  }
									  }
									  device.setDeviceUdpDataFrame("L", frame_device, true);
								  }
							  }
							  
								  
								  
								  if(poeSet){
									  if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
										  // PoE state, class override, power and power limit are
										  // restored from the M frame; the 8-byte ranges hold
										  // values for several ports.
										  byte[] frame_config = deviceConfig.get("M");
										  byte[] frame_device = device.getDeviceUdpDataFrame("M");
										  int[][] config_bytes = {
												  {163, 1}, // state
												  {103, 8}, // signal class override
												  {172, 8}, // power
												  {164, 8}, // power limit
												  
										  };
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }

										  device.setDeviceUdpDataFrame("M", frame_device, true);
									  }
								  }

								  if(prioSet){
									  if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
										  // Priority settings live in the M frame too; the 8-byte
										  // scheduling and percentage ranges at 64 and 135 are
										  // copied whole.
										  byte[] frame_config = deviceConfig.get("M");
										  byte[] frame_device = device.getDeviceUdpDataFrame("M");
										  int[][] config_bytes = {
												  {98, 1}, // traffic classes
												  {33, 1}, // default priority
												  {143, 1}, // regenerate
												  {154, 1}, //traffic classes
												  {159, 1}, //lowest class
												  {36, 1}, //state
												  {63, 1}, //mode
												  {314, 1}, //ptp
												  {37, 1}, //traffic class settings
												  {64, 8}, //scheduling method
												  {135, 8}, //procentual oder absolute
												  
										  };
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }
										  
										  device.setDeviceUdpDataFrame("M", frame_device, true);
									  }
								  }
								  
								  // VLAN part: selected V frame ranges, the three fixed IP port
								  // values in the L frame, and the W frame, which is replaced
								  // entirely by the backup copy.
								  if(vlanSet){
									  if(deviceConfig.containsKey("V") && device.checkDeviceUdpDataFrame("V")){
										  byte[] frame_config = deviceConfig.get("V");
										  byte[] frame_device = device.getDeviceUdpDataFrame("V");
										  int[][] config_bytes = {
												  {51, 1}, // framesize
												  {52, 1}, // min eth2
												  {49, 2}, // vid
												  {1, 32}, //name 
												  {109, 256}, // vlan names
												  {33, 16}, //untagged
												  {89, 16}, // tagged
												  {53, 1}, // mode
												  {54, 1}, // default vlan
												  {105, 1}, //shared
												  {106, 1}, //pvid per port
												  {57, 32}, //static vlan group
												  {365, 2}, //learning	
												  {367, 2}, //static fixed forwarding											  
										  };
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }
										  
										  device.setDeviceUdpDataFrame("V", frame_device, true);
									  }
									  
									  if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
										  byte[] frame_config = deviceConfig.get("L");
										  byte[] frame_device = device.getDeviceUdpDataFrame("L");
										  int[][] config_bytes = {
												  {41, 2}, // fix ip port 1
												  {43, 2}, // fix ip port 2
												  {45, 2}, // fix ip port 3												  
										  };
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }
										  
										  device.setDeviceUdpDataFrame("L", frame_device, true);
									  }
									  
									  if(deviceConfig.containsKey("W") && device.checkDeviceUdpDataFrame("W")){
											  byte[] frame_config = deviceConfig.get("W");
											  device.setDeviceUdpDataFrame("W", frame_config, true);
									  }
								  }
								
								  // SNMP part: the P and 6 frames are replaced entirely, the T
								  // frame takes its first 385 bytes from the backup, and only
								  // three fields of the G frame are taken over.
								  if(snmpSet){
									  if(deviceConfig.containsKey("P") && device.checkDeviceUdpDataFrame("P")){
											  byte[] frame_config = deviceConfig.get("P");
											  device.setDeviceUdpDataFrame("P", frame_config, true);
									  }
									  
									  if(deviceConfig.containsKey("T") && device.checkDeviceUdpDataFrame("T")){
										  byte[] frame_config = deviceConfig.get("T");
										  byte[] frame_device = device.getDeviceUdpDataFrame("T");
										  System.arraycopy(frame_config, 0, frame_device, 0, 385);
										  device.setDeviceUdpDataFrame("T", frame_device, true);
									  }
									  
									  if(deviceConfig.containsKey("6") && device.checkDeviceUdpDataFrame("6")){
										  byte[] frame_config = deviceConfig.get("6");
										  device.setDeviceUdpDataFrame("6", frame_config, true);
									  }
									  
									  if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
										  byte[] frame_config = deviceConfig.get("G");
										  byte[] frame_device = device.getDeviceUdpDataFrame("G");
										  // The G frame fields UIEM0, UIEM7 and UIEM8 are moved
										  // through the field getter and setter instead of raw
										  // byte ranges, leaving every other G field as the device
										  // has it.
										  DeviceSelvevioUdpGetSetData gsd = new DeviceSelvevioUdpGetSetData(device);
										  gsd.setDataTo_ADMIN_G_frame("UIEM0", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM0", frame_config));
										  gsd.setDataTo_ADMIN_G_frame("UIEM7", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM7", frame_config));
										  gsd.setDataTo_ADMIN_G_frame("UIEM8", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM8", frame_config));
										  device.setDeviceUdpDataFrame("G", frame_device, true);
									  }
								  }
								  
								  if(pacSet){
									  if(deviceConfig.containsKey("A") && device.checkDeviceUdpDataFrame("A")){
										  byte[] frame_config = deviceConfig.get("A");
										  byte[] frame_device = device.getDeviceUdpDataFrame("A");
										  int[][] config_bytes = new int[][]{};
										  // The table depends on the backup's A frame length: at
										  // 896 bytes the image range is 771 bytes from offset 125
										  // and ends exactly at 896; for any other length it is
										  // 768 bytes, ending at 893.
										  if(frame_config.length == 896){
											  config_bytes = new int[][]{
													  {5, 1}, // size
													  {38, 4}, // server ip
													  {42, 2}, // port
													  {44, 20}, // user / password
													  {6, 16}, // device info
													  {74, 1}, // eip state
													  {75, 2}, // vendor id
													  {77, 16}, //name
													  {93, 16}, //path
													  {109, 16}, //user name
													  {125, 771}, //images
											  };
										  } else {
											  config_bytes = new int[][]{
													  {5, 1}, // size
													  {38, 4}, // server ip
													  {42, 2}, // port
													  {44, 20}, // user / password
													  {6, 16}, // device info
													  {74, 1}, // eip state
													  {75, 2}, // vendor id
													  {77, 16}, //name
													  {93, 16}, //path
													  {109, 16}, //user name
													  {125, 768}, //images														  
											  };
										  }
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }
										  
										  device.setDeviceUdpDataFrame("A", frame_device, true);
									  }									  
								  }
								
								  // Radius restore replaces the whole C frame with the backup
								  // copy.
								  if(radiusSet){
									  if(deviceConfig.containsKey("C") && device.checkDeviceUdpDataFrame("C")){
											  byte[] frame_config = deviceConfig.get("C");
											  device.setDeviceUdpDataFrame("C", frame_config, true);
									  }
								  }
								  
								  if(syslogSet){
									  if(deviceConfig.containsKey("D") && device.checkDeviceUdpDataFrame("D")){
											  byte[] frame_config = deviceConfig.get("D");
											  byte[] frame_device = device.getDeviceUdpDataFrame("D");
											  // Syslog restore copies the first 257 bytes of the D
											  // frame, leaving anything after them as the device
											  // has it.
											  System.arraycopy(frame_config, 0, frame_device, 0, 257);
											  device.setDeviceUdpDataFrame("D", frame_device, true);
									  }									  
								  }
								  
								  if(stpSet){
									  if(deviceConfig.containsKey("B") && device.checkDeviceUdpDataFrame("B")){
										  byte[] frame_config = deviceConfig.get("B");
										  byte[] frame_device = device.getDeviceUdpDataFrame("B");
										  
										  // Four fixed ranges of the STP header are copied first,
										  // then the per-port settings.
										  System.arraycopy(frame_config, 5, frame_device, 5, 4);
										  System.arraycopy(frame_config, 10, frame_device, 10, 1);
										  System.arraycopy(frame_config, 12, frame_device, 12, 1);
										  System.arraycopy(frame_config, 14, frame_device, 14, 2);
										  
										  // Sixteen port records of 33 bytes start at offset 33;
										  // in each, 4 bytes from +2 and 3 bytes from +10 are
										  // copied. Example: port 0 uses bytes 35–38 and 43–45,
										  // port 15 uses 530–533 and 538–540.
										  for(int i = 0; i < 16; i++){
												//  Path cost
												System.arraycopy(frame_config, 33 + i*33 + 2, frame_device, 33 + i*33 + 2, 4);
												//  Priority + Edge + Link type
												System.arraycopy(frame_config, 33 + i*33 + 10, frame_device, 33 + i*33 + 10, 3);
										  }
										 
										  
										  // Only the low seven bits of byte 1 come from the
										  // backup; the top bit is always the device's own.
										  // Example: config 0x05 and device 0x82 give 0x85.
										  frame_device[1] = (byte)((frame_config[1] & 0x7F) | (frame_device[1] & 0x80));
										  device.setDeviceUdpDataFrame("B", frame_device, true);
									  }									  
								  }
								  
								  if(igmpSet){
									  if(deviceConfig.containsKey("J") && device.checkDeviceUdpDataFrame("J")){
										  byte[] frame_config = deviceConfig.get("J");
										  byte[] frame_device = device.getDeviceUdpDataFrame("J");
										  
										  System.arraycopy(frame_config, 5, frame_device, 5, 12);
										  System.arraycopy(frame_config, 19, frame_device, 19, 9);
										  
										  // The 16 bytes from offset 69 are copied only when the
										  // device's L field SF2_17 is "1" and both J frames are
										  // at least 121 bytes long; the two ranges above are
										  // always copied.
										  if(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_17").equals("1") && frame_config.length >= 121 && frame_device.length >= 121){
											  System.arraycopy(frame_config, 69, frame_device, 69, 16);
										  }
										  
										  device.setDeviceUdpDataFrame("J", frame_device, true);
									  }									  
								  }
								  
								  // User interface part: four G frame bytes from offset 9, the
								  // redundancy interval in the L frame, and the administrator and
								  // trap port ranges in the M frame.
								  if(userInterfacesSet){
									  if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
												byte[] frame_config = deviceConfig.get("G");
												byte[] frame_device = device.getDeviceUdpDataFrame("G");
												
												System.arraycopy(frame_config, 9, frame_device, 9, 4);
												device.setDeviceUdpDataFrame("G", frame_device, true);
										}
									  
									  if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
											byte[] frame_config = deviceConfig.get("L");
											byte[] frame_device = device.getDeviceUdpDataFrame("L");
											
											// The length check ensures the backup L frame reaches
											// the end of the 4-byte range at 71, i.e. at least 71
											// + 4 = 75 bytes.
											if(frame_config.length >= 75){
												int[][] config_bytes = {
												  {71, 4}, // redundancy interval											  
												};
												for(int i = 0; i < config_bytes.length; i++){
													System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
												}
												device.setDeviceUdpDataFrame("L", frame_device, true);
											}
										}
									  
									  if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
										  byte[] frame_config = deviceConfig.get("M");
										  byte[] frame_device = device.getDeviceUdpDataFrame("M");
										  int[][] config_bytes = {
											{288, 16}, // administrator 01											  
											{304, 2}, // trap ports											  
										  };
										  
										  for(int i = 0; i < config_bytes.length; i++){
											  System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
										  }
										  
										  device.setDeviceUdpDataFrame("M", frame_device, true);
										  
										  // A restore by row ID writes back the name recorded
										  // before the copy, so the device keeps its current name
										  // unless replaceName is true; restores by name and
										  // address never reset it.
										  if(devName != null && !(replaceName)){
											  device.setDeviceUdpData("M", "UDS", devName);
										  }
										
									  }
								  }
								  
								  if(cdpSet){
									  if(deviceConfig.containsKey("H") && device.checkDeviceUdpDataFrame("H")){
										  byte[] frame_config = deviceConfig.get("H");
										  byte[] frame_device = device.getDeviceUdpDataFrame("H");
										  // CDP restore copies 16 bytes of the H frame from offset
										  // 5.
										  System.arraycopy(frame_config, 5, frame_device, 5, 16);
										  
											  device.setDeviceUdpDataFrame("H", frame_device, true);
									  }									  
								  }
								  
								  if(rtcSet){
									  if(deviceConfig.containsKey("X") && device.checkDeviceUdpDataFrame("X")){
										  byte[] frame_config = deviceConfig.get("X");
										  byte[] frame_device = device.getDeviceUdpDataFrame("X");
										  // RTC restore copies one byte at 5, thirteen bytes from
										  // 11, and four five-byte ranges starting at 26, 32, 38
										  // and 44.
										  System.arraycopy(frame_config, 5, frame_device, 5, 1);
										  System.arraycopy(frame_config, 11, frame_device, 11, 13);
										  
										  System.arraycopy(frame_config, 26, frame_device, 26, 5);
										  System.arraycopy(frame_config, 32, frame_device, 32, 5);											  
										  System.arraycopy(frame_config, 38, frame_device, 38, 5);
										  System.arraycopy(frame_config, 44, frame_device, 44, 5);
											  device.setDeviceUdpDataFrame("X", frame_device, true);
									  }									  
								  }
								  
								  
								  /* Now apply configuration */
								  
								  sessionStatus = (new ConfigImportExportTool()).applyConfigurationAction(device, 
										  														portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, 
										  														syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);
								  
								// After the apply, group polling is started for the device's tree
								// node so its displayed data is refreshed; devices without a tree
								// node are not polled here.
								if(device.getTreeNode() != null){
				        			ArrayList<DevicesLogicTree.TreeNode> al = new ArrayList<DevicesLogicTree.TreeNode>();
				        			al.add((DevicesLogicTree.TreeNode)device.getTreeNode());
				        			DataCollector.getDataCollector().startGroupPolling(al);
				        		}
								
								
								
								  // The apply returns -1 on success; any other code makes the
								  // result false and is turned into readable text by
								  // Switch.resolveSecuredSessionResponseCode for the access error
								  // event.
								  if(sessionStatus != -1){
									
									importTest = false;
									EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "Switch configuration restore -> " + Switch.resolveSecuredSessionResponseCode(sessionStatus), true);
								  
								  } else {
									  importTest &= true;
								  }
							  
								  // Frames are unlocked after the apply whatever its outcome, and
								  // only on the restore path; a rejected or missing backup does
								  // not reach this call.
								  device.unlockAllFrames();
						
							  
						  } else {
							  // Reached when the backup has no M frame or, for a restore by row
							  // ID, when the switch types differ.
							  EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> Imported configuration comes from another type of device, import and apply not possible!", true);
							  importTest &= false;
						  }
						} else {
							// No row matched the name and address, or the requested ID.
							EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> No configuration at the database", true);
							importTest &= false;
						}
						rs.close();
						
					} else if (device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
						
						// G7 switches need only STATUS_OK here; the backup must carry the
						// "g7_yaml" key, so a G6s or UDP backup is reported as coming from another
						// device type.
						if(specificConfigId == -1){
							pstmt.setString(1, specificConfigName);
							pstmt.setString(2, device.getDeviceAddress());
						} else {
							pstmt.setInt(1, specificConfigId);
						}
						
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()){
						  byte[] buf = rs.getBytes(1);
						  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						  HashMap<String, byte[]> deviceConfigYmlBytes = (HashMap<String, byte[]>)in.readObject();
						  in.close();
						  boolean doRestore = deviceConfigYmlBytes.containsKey("g7_yaml");
						  
						  if(doRestore){
								 EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Switch configuration restore", true);
								 
								 JsonApiActions g7Actions = JsonApiActions.getJsonApiActions(device);
								 // configImport receives the stored bytes unchanged and its
								 // boolean result feeds directly into the overall result.
								 importTest &= g7Actions.configImport(deviceConfigYmlBytes.get("g7_yaml"), true);
								
								 if(device.getTreeNode() != null){
						        		ArrayList<DevicesLogicTree.TreeNode> al = new ArrayList<DevicesLogicTree.TreeNode>();
						        		al.add((DevicesLogicTree.TreeNode)device.getTreeNode());
						        		DataCollector.getDataCollector().startGroupPolling(al);
						        }
							  
						  } else {
							  EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> Imported configuration comes from another type of device, import and apply not possible!", true);
							  importTest &= false;
						  }
						} else {
							EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> No configuration at the database", true);
							importTest &= false;
						}
						rs.close();
						
					} else if (device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s &&  device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){		
						// G6s restore mirrors the G7 case but requires the "g6s" key written by
						// the G6s branch of writeDeviceConfig.
						if(specificConfigId == -1){
							pstmt.setString(1, specificConfigName);
							pstmt.setString(2, device.getDeviceAddress());
						} else {
							pstmt.setInt(1, specificConfigId);
						}
						
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()){
						  byte[] buf = rs.getBytes(1);
						  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						  HashMap<String, byte[]> deviceConfigBytes = (HashMap<String, byte[]>)in.readObject();
						  in.close();
						  boolean doRestore = deviceConfigBytes.containsKey("g6s");
						  
						  if(doRestore){
								 EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Switch configuration restore", true);
								 
								 JsonApiActions g7Actions = JsonApiActions.getJsonApiActions(device);
								 importTest &= g7Actions.configImport(deviceConfigBytes.get("g6s"), true);
								
								 if(device.getTreeNode() != null){
						        		ArrayList<DevicesLogicTree.TreeNode> al = new ArrayList<DevicesLogicTree.TreeNode>();
						        		al.add((DevicesLogicTree.TreeNode)device.getTreeNode());
						        		DataCollector.getDataCollector().startGroupPolling(al);
						        }
							  
						  } else {
							  EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> Imported configuration comes from another type of device, import and apply not possible!", true);
							  importTest &= false;
						  }
						} else {
							EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> No configuration at the database", true);
							importTest &= false;
						}
						rs.close();
					} else if((device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("Y") && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) ||
								   (device != null && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("Y") && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)){
						
						

						// XML switches and LMMP devices with a Y frame and STATUS_OK take this
						// path; the backup must contain factory_config, which marks the XML format
						// written by writeDeviceConfig.
						if(specificConfigId == -1){
							pstmt.setString(1, specificConfigName);
							pstmt.setString(2, device.getDeviceAddress());
						} else {
							pstmt.setInt(1, specificConfigId);
						}
						
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()){
						  byte[] buf = rs.getBytes(1);
						  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						  HashMap<String, byte[]> deviceConfigXmlBytes = (HashMap<String, byte[]>)in.readObject();
						  in.close();
						  boolean doRestore = deviceConfigXmlBytes.containsKey("factory_config");
						  
						  if(doRestore){
						  	 EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Switch configuration restore", true);
						  	 
						  	 // The selected flags are translated into XML group names; only groups
						  	 // in this list are written to the device. deviceSet and snmpSet both
						  	 // need snmp_config, which the contains checks add only once: with
						  	 // both true the list holds snmp_config, system_config, sfp_config and
						  	 // ring_config once each.
						  	 ArrayList<String> groups = new ArrayList<>();
						  	 
						  	 if(portSet)
						  		 groups.add("port_config");
						  	 
						  	 if(deviceSet){
						  		 if(!groups.contains("snmp_config"))
						  			groups.add("snmp_config");
							  	 groups.add("system_config");
							  	 groups.add("sfp_config");
							  	 groups.add("ring_config");
						  	 }
						  	 
						  	 if(userInterfacesSet){
							  	 groups.add("access_config");
							  	 groups.add("cli_config");
							  	 groups.add("web_config");
							  	 groups.add("files_config");
						  	 }
						  	 
						  	 if(poeSet)
						  		 groups.add("poe_config");
						  	 
						  	 if(prioSet)
						  		 groups.add("qos_config");
						  	 
						  	 if(vlanSet){
						  		 groups.add("vlan_config");
								  	 
						  	 }
						  	 
						  	 if(snmpSet && !groups.contains("snmp_config"))
						  		groups.add("snmp_config");
						  	 
						  	 if(pacSet)
						  		 groups.add("pacc_config");
						  	 
						  	 if(radiusSet)
						  		 groups.add("radius_config");
						  	 
						  	 if(syslogSet){
							  	 groups.add("event_config");
							  	 groups.add("logging_config");
						  	 }
						  	 
						  	 if(stpSet)
						  		 groups.add("stp_config");
						  	 
						  	 if(igmpSet)
						  		 groups.add("igmp_config");
						  	 
						  	 if(cdpSet)
						  		 groups.add("lldp_config");
						  	 
						  	 if(rtcSet)
						  		 groups.add("ntp_config");
						  	 
						  	
						  	 if(lacpSet)
							  	 groups.add("lacp_config");
						  	 
						  	 if(msp1000Set)
						  		 groups.add("msp1000_config");
						  	 
						  	 // Each stored key containing "_config" that is also in the group list
						  	 // is written with setDeviceXmlByteDataFrame; factory_config never
						  	 // appears in the list, so factory data is never written back, and an
						  	 // exception on one key skips only that key.
						  	 Iterator<String> deviceConfigXmlBytesIterator = deviceConfigXmlBytes.keySet().iterator();
						  	 
						  	 while(deviceConfigXmlBytesIterator.hasNext()){
							  	 try {
							  		 String cfg_id = deviceConfigXmlBytesIterator.next();
									 if(cfg_id.contains("_config")){
										 if(groups.contains(cfg_id))
											 device.setDeviceXmlByteDataFrame(cfg_id, deviceConfigXmlBytes.get(cfg_id), true);
									 }
								 } catch (Exception e){
								 }
						  	 }
						  	 
						  	 /* Replace the SNMP engine id with one derived from the device MAC */
						  	 if(snmpSet && snmp_overwriteG6SnmpEngineId){
						  		 // Runs after the groups were copied, so it replaces the engine ID
						  		 // from the backup: the device MAC with ':' and '-' removed, e.g.
						  		 // "00-1A-2B-3C-4D-5E" becomes "001A2B3C4D5E".
						  		 XmlHandler.getXmlHandlerInstance().setValue(device,"snmp_config", XmlHandler.xpath_config_snmp_v3_config_snmp_engine_id, device.getDeviceMac().replaceAll(":","").replaceAll("-",""));   
						  	 }
						  	 
						  	 // applyXmlConfiguration receives the same flags as the group
						  	 // selection and its result joins the overall result; polling restarts
						  	 // even when it returns false.
						  	 importTest &= (new ConfigImportExportTool()).applyXmlConfiguration(device, userData, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set);
						  
						  	if(device.getTreeNode() != null){
					        		ArrayList<DevicesLogicTree.TreeNode> al = new ArrayList<DevicesLogicTree.TreeNode>();
					        		al.add((DevicesLogicTree.TreeNode)device.getTreeNode());
					        		DataCollector.getDataCollector().startGroupPolling(al);
					        }
						  	
						  } else {
							  EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> Imported configuration comes from another type of device, import and apply not possible!", true);
							  importTest &= false;
						  }
						} else {
							EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Switch configuration restore -> No configuration at the database", true);
							importTest &= false;
						}
						rs.close();
						
					} else if(device != null && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && device.getDeviceHashMapDataSNMP() != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
						

						// Converters need their SNMP map and STATUS_OK; the row lookup is bound
						// exactly as for the switch families.
						if(specificConfigId == -1){
							pstmt.setString(1, specificConfigName);
							pstmt.setString(2, device.getDeviceAddress());
						} else {
							pstmt.setInt(1, specificConfigId);
						}
						
						ResultSet rs = pstmt.executeQuery();
						if(rs.next()){
						  byte[] buf = rs.getBytes(1);
						  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						  HashMap<String, String> deviceConfig = (HashMap<String, String>)in.readObject();
						  in.close();
						  // Only maps whose CONFIG_TYPE is "MPC_NEW" are restored;
						  // importConverterConfigurationDb receives the apply flag, and its
						  // outcome is not checked, so a found and matching backup always counts
						  // as success.
						  boolean doRestore = deviceConfig.containsKey("CONFIG_TYPE") && deviceConfig.get("CONFIG_TYPE").equals("MPC_NEW");
						  if(doRestore){
						  	 EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Converter configuration restore", true);
						  	 (new ConverterAdditionalActions()).importConverterConfigurationDb(device, deviceConfig, apply, false, userData);
						  	 
						  	if(device.getTreeNode() != null){
				        		ArrayList<DevicesLogicTree.TreeNode> al = new ArrayList<DevicesLogicTree.TreeNode>();
				        		al.add((DevicesLogicTree.TreeNode)device.getTreeNode());
				        		DataCollector.getDataCollector().startGroupPolling(al);
				        	}
						  	 
						  	importTest &= true;
						  	
						  } else {
							  EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Converter configuration restore -> Imported configuration comes from another type of device, import and apply not possible!", true);
							  importTest &= false;
						  }
						} else {
							EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Converter configuration restore -> No configuration at the database", true);
							importTest &= false;
						}
						rs.close();
					
						
					} else {
					  // Devices of other types, devices not in STATUS_OK and null entries make the
					  // result false without any event.
					  importTest &= false;
					}
					
				}
				// The statement and connection are closed only after the whole list was processed
				// without an exception.
				pstmt.close();
				conn.close();
				return importTest;


			} catch (Exception e1) {
				// Any exception while processing a device is logged here and the method returns
				// false; devices after the failing one are not processed.
				NmpLogManager.getLogManager().debugLog(e1);
			}	
			
			
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}
	
	
	
	/**
	 * Runs a plain, non-prepared query and returns its ResultSet, or null when the connection is
	 * missing, already closed, or the query fails; the caller must close the statement through
	 * rs.getStatement() and the connection itself.
	 */
	private ResultSet queryExecutor(String query, Connection dbConnection){
		ResultSet rs = null;
		
		try {
			if(dbConnection == null || dbConnection.isClosed())
				return null;
			
			Statement dbStatement = dbConnection.createStatement();
			
			rs = dbStatement.executeQuery(query);
		} catch (SQLException e) {
			return null;
		}
		return rs;
	}
	
	/**
	 * Lists backup metadata, never the CONFIG blob, for the given device addresses, newest first,
	 * optionally limited to a time window. A missing connection or failed query yields an empty
	 * list, a failure while reading rows yields the rows read so far, and the connection is closed
	 * in every case.
	 */
	public ArrayList<ConfigurationBackup> getConfigsFromDevices(ArrayList<String> devs, Calendar dateStart, Calendar dateEnd){
		
		ArrayList<ConfigurationBackup> backups = new ArrayList<ConfigurationBackup>();
		
		
		// A one-element array lets the lambda append to the string; one placeholder is added per
		// address and only the last goes without a comma, so ["a", "b", "c"] gives "IN (?, ?, ?)".
		String[] getQueryWhere = {"WHERE device_config.DEV_ID IN ("};
		devs.forEach((ipAddress) -> {
			if(devs.indexOf(ipAddress) == devs.size() -1){
				getQueryWhere[0] += "?";
			} else {
				getQueryWhere[0] += "?, ";
			}
			
		});
		getQueryWhere[0] += ")";
		
		
		// The time filter applies only when both bounds are given; both bounds are exclusive and
		// are written into the query as text in the "yyyy-MM-dd HH:mm:ss" format, in the JVM's
		// default time zone.
		if(dateStart != null && dateEnd != null){
			
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		    String start = sdf.format(dateStart.getTime().getTime());
		    String end = sdf.format(dateEnd.getTime().getTime());
			

			String timeWhere = " and TIME > '" + start + "' AND" + " TIME < '" +  end + "'";

			getQueryWhere[0] += timeWhere;
		}


		String query = "SELECT device_config.ID, device_config.CONFIG_ID, device_config.SAVE_TYPE, device_config.DEV_ID, device_config.TIME, device_config.SUBNETMASK, device_config.GATE, device_config.DHCP, device_config.MAC, device_config.DEV_NAME, device_config.ARTICLE_NO, device_config.SERIAL_NO, device_config.FV_VER FROM device_config " + getQueryWhere[0] + " ORDER BY TIME DESC";
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();

		
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		if(connection != null) {
			try {
				pstmt = connection.prepareStatement(query);
				// Addresses are bound in list order, matching the placeholders built above.
				for(int i = 0; i < devs.size(); i++)
					pstmt.setString(i + 1, devs.get(i));
				rs = pstmt.executeQuery();
			} catch (SQLException e) {
				rs = null;
			}
		}
		if(rs != null) {
			try {
				while(rs.next()){
					int id = rs.getInt("ID");
					String configId = rs.getString("CONFIG_ID");
					String devAddress = rs.getString("DEV_ID");
					Date time = rs.getTimestamp("TIME");
					// Stored DHCP values 1 and 2 show as "enabled"; 0 and the -1 stored when an
					// XML read failed show as "disabled".
					String dhcp = rs.getInt("DHCP") == 1||rs.getInt("DHCP") == 2 ? "enabled" : "disabled";
					String mask = rs.getString("SUBNETMASK");
					String gate = rs.getString("GATE");
					String mac = rs.getString("MAC");
					String name = rs.getString("DEV_NAME");
					String artNo = rs.getString("ARTICLE_NO");
					String serNo = rs.getString("SERIAL_NO");
					String fvVer = rs.getString("FV_VER");
					
					
					// The ConfigurationBackup constructor takes the article number before the name
					// and the address after them, unlike the column order read above, so the
					// arguments must be kept in this order.
					backups.add(new ConfigurationBackup(id, configId, time, dhcp, mask, gate, mac, artNo, name, devAddress, serNo, fvVer));
				}
				rs.close();
			} catch (SQLException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		try {
			if(pstmt != null)
				pstmt.close();
			if(connection != null)
				connection.close();
		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return backups;
	}
	
	/**
	 * Returns the newest stored configuration map for one address, or null when the device is
	 * unsuitable, no row exists, the converter check rejects the map, or any exception occurs.
	 */
	public HashMap<String, ?> getDeviceConfig(DeviceObject device, String configIpId){
		HashMap<String, ?> deviceConfig = null;
		Connection conn = DbConnector.getDbConnectorInstance().getDbConnection();
		
		try {
			PreparedStatement pstmt = conn.prepareStatement(READ_OBJECT_SQL_BY_IP);
			
			// Proceeds only for a non-null device in STATUS_OK that is either a UDP switch with an
			// M frame or a new-type converter with SNMP data; for any other device nothing is
			// queried and null is returned.
			if(!(device == null || device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_OK || ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.getDeviceUdpDataMap() != null && device.checkDeviceUdpDataFrame("M")) == false && ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && device.getDeviceHashMapDataSNMP() != null) == false))){
				// A non-null configIpId replaces the device's own address, so the newest backup
				// stored under another address can be loaded for this device.
				if(configIpId == null)
					pstmt.setString(1, device.getDeviceAddress());
				else
					pstmt.setString(1, configIpId);
				
				ResultSet rs = pstmt.executeQuery();
				if(rs.next()){
				  byte[] buf = rs.getBytes(1);
				  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
				  
				  // The map is returned as deserialised; its value type depends on the family,
				  // byte arrays for UDP switches and strings for converters.
				  deviceConfig = (HashMap<String, ?>)in.readObject();
				  
				  /* Converters configuration check. MPC and new configuration MPC are saved in the same database. Make sure that loading configuration type corresponds to the device type */
				  if((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && deviceConfig != null && deviceConfig.containsKey("CONFIG_TYPE") && !deviceConfig.get("CONFIG_TYPE").equals("MPC_NEW"))
					  deviceConfig = null;
				  
				  in.close();
				} 
				rs.close();
			}
			
			pstmt.close();
			conn.close();
			
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return deviceConfig;
	}
	
	
	
	
	/**
	 * Deletes the row with the given ID; an ID that matches no row deletes nothing and raises no
	 * error. The delete event, which names cfg_name and devIp, is logged only when userData is
	 * given.
	 */
	public void deleteDbConfig(int cfg_id, String cfg_name, String devIp, UserData userData){
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				Statement s = connection.createStatement();
				s.executeUpdate("DELETE FROM device_config WHERE ID=" + cfg_id);
				
				if(userData != null){
					EventManager.getEventManager().userDeviceEvent(userData != null ? userData.getUserName() + " " + userData.getUserSurname() : "System", devIp, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_DELETE, "Delete device configuration backup from database [" + cfg_name + "]", true);
				}
				
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			} 
			
		}
		return;
		
	}
	
	/**
	 * Returns the ID of the first row with this name, save type and address, or -1 for no match,
	 * no connection or any error; writeDeviceConfig treats -1 as a request to insert a new row.
	 */
	public int checkIfConfigExists(String config_name, int save_type, String devIP){
		int id = -1;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT ID FROM device_config WHERE CONFIG_ID=? AND SAVE_TYPE=? AND DEV_ID=?");
				s.setString(1, config_name);
				s.setInt(2, save_type);
				s.setString(3, devIP);
				ResultSet rs = s.executeQuery();
				if(rs.next()){
					id = rs.getInt(1);
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return id;
	}
	
	/**
	 * True only when exactly one row has this ID; a missing connection or an error also yields
	 * false.
	 */
	public boolean checkIfConfigExists(int id){
		boolean exist = false;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				Statement s = connection.createStatement();
				s.executeQuery("SELECT COUNT(ID) FROM device_config WHERE ID=" + id);
				ResultSet rs = s.getResultSet();
				if(rs.next()){
					int count = rs.getInt(1);
					if(count == 1)
						exist = true;
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return exist;
	}
	
	/**
	 * True when any row carries this backup name, for any device and any save type.
	 */
	public boolean checkIfConfigExists(String cfgName){
		boolean exist = false;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT COUNT(ID) FROM device_config WHERE CONFIG_ID=?");
				s.setString(1, cfgName);
				ResultSet rs = s.executeQuery();
				if(rs.next()){
					int count = rs.getInt(1);
					if(count != 0)
						exist = true;
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return exist;
	}
	
	
	/**
	 * True when any backup of any name or type exists for this address.
	 */
	public boolean checkIfConfigExistsByIp(String cfgIp){
		boolean exist = false;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT COUNT(ID) FROM device_config WHERE DEV_ID=?");
				s.setString(1, cfgIp);
				ResultSet rs = s.executeQuery();
				if(rs.next()){
					int count = rs.getInt(1);
					if(count != 0)
						exist = true;
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return exist;
	}
	
	/**
	 * Returns the ID of the oldest scheduled backup for the address, or -1 when there is none;
	 * FETCH FIRST 1 ROWS ONLY is the standard SQL row limit, so the database must accept that
	 * syntax.
	 */
	public int getOldestScheduledBackupByIp(String devIP){
		int id = -1;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT ID FROM device_config WHERE CONFIG_ID=? AND SAVE_TYPE=? AND DEV_ID=? ORDER BY TIME ASC FETCH FIRST 1 ROWS ONLY");
				s.setString(1, SCHEDULED_BACKUP_CFG_NAME);
				s.setInt(2, MODE_BACKUP_SCHEDULED);
				s.setString(3, devIP);
				ResultSet rs = s.executeQuery();
				if(rs.next()){
					id = rs.getInt(1);
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return id;
	}
	
	/**
	 * Counts the scheduled backups of an address; errors and a missing connection return 0, which
	 * makes writeDeviceConfig insert a new row instead of reusing the oldest.
	 */
	public int countScheduledBackupsByIp(String devIP){
		int count = 0;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT COUNT(ID) FROM device_config WHERE CONFIG_ID=? AND SAVE_TYPE=? AND DEV_ID=?");
				s.setString(1, SCHEDULED_BACKUP_CFG_NAME);
				s.setInt(2, MODE_BACKUP_SCHEDULED);
				s.setString(3, devIP);
				ResultSet rs = s.executeQuery();
				if(rs.next()){
					count = rs.getInt(1);
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return count;
	}
	
	/**
	 * Returns the ID of the newest row for the address of any name or save type, or -1; only the
	 * first row of the newest-first result is read.
	 */
	public int getLastCfgIdByIp(String cfgIp){
		int id = -1;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(connection != null){
			try {
				PreparedStatement s = connection.prepareStatement("SELECT ID FROM device_config WHERE DEV_ID=? ORDER BY TIME DESC");
				s.setString(1, cfgIp);

				ResultSet rs = s.executeQuery();
				if(rs.next()){
					id = rs.getInt(1);
				}
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		return id;
	}
	
	/**
	 * Finds the newest backup whose MAC column equals the given text exactly and returns {DHCP,
	 * device address, mask, gateway} from it, or null when none matches or an error occurs; the
	 * caller must pass the MAC in the stored form.
	 */
	public String[] searchMacDeviceConfiguration(String deviceConfigurationMac){
		String ipCfg[] = null;
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		
		if(connection != null){
			try {
				// The blob is selected together with DEV_ID because the returned network values
				// come from the stored configuration, not from the metadata columns.
				PreparedStatement s = connection.prepareStatement("SELECT DEV_ID, CONFIG FROM device_config WHERE MAC = ? ORDER BY TIME DESC");
				s.setString(1, deviceConfigurationMac);
				
				ResultSet rs = s.executeQuery();
				
				/* Newest backups first; stop at the first one whose stored MAC matches */
				while(rs.next()){
					// Rows are read newest first and each blob is deserialised; rows that are not
					// maps or fail the checks below are skipped until one matches.
					String ipAddres = rs.getString("DEV_ID");
					byte[] buf = rs.getBytes("CONFIG");
					ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
					Object deviceConfig = in.readObject();
					in.close();
					
					if(deviceConfig instanceof HashMap == false){
						continue;
					}
					
					HashMap<?, ?> configurationMapTmp = (HashMap<?, ?>)deviceConfig;
					
					// UDP switch backups are recognised by their M frame, and the MAC inside that
					// frame must equal the searched MAC as well.
					if(configurationMapTmp.containsKey("M")){
						HashMap<String, byte[]> configurationMap = (HashMap<String, byte[]>)deviceConfig;
						
						// The helper is built without a device because here it only reads fields
						// out of the supplied M frame.
						DeviceSelvevioUdpGetSetData dataGetter = new DeviceSelvevioUdpGetSetData(null);
						String currentMac = dataGetter.getDataFrom_HARDWARE_M_frame("MAC",  configurationMap.get("M"));
						
						if(!currentMac.equals(deviceConfigurationMac))
							continue;
						
						ipCfg = new String[4];
						
						ipCfg[0] = dataGetter.getDataFrom_HARDWARE_M_frame("DHCP",  configurationMap.get("M"));
						ipCfg[1] = ipAddres;
						ipCfg[2] = dataGetter.getDataFrom_HARDWARE_M_frame("MASK",  configurationMap.get("M"));
						ipCfg[3] = dataGetter.getDataFrom_HARDWARE_M_frame("GATE",  configurationMap.get("M"));
						
					} else if(configurationMapTmp.containsKey("CONFIG_TYPE") && configurationMapTmp.get("CONFIG_TYPE").equals("MPC_NEW") && configurationMapTmp.containsKey("CONFIG_MAC")){
						// A converter backup matches when its upper-cased CONFIG_MAC equals the
						// search text either as stored or with ':' replaced by '-', so
						// "00:1a:2b:3c:4d:5e" matches a search for "00-1A-2B-3C-4D-5E".
						if(!(configurationMapTmp.get("CONFIG_MAC").toString().toUpperCase().equals(deviceConfigurationMac)) && !(configurationMapTmp.get("CONFIG_MAC").toString().toUpperCase().replaceAll(":", "-").equals(deviceConfigurationMac)))
							continue;
						
						ipCfg = new String[4];
						
						ipCfg[0] = configurationMapTmp.containsKey("CONFIG_DHCP") ? configurationMapTmp.get("CONFIG_DHCP").toString() : "2";
						ipCfg[1] = ipAddres;
						ipCfg[2] = configurationMapTmp.containsKey("CONFIG_MASK") ? configurationMapTmp.get("CONFIG_MASK").toString() : "255.255.255.0";
						ipCfg[3] = configurationMapTmp.containsKey("CONFIG_GATE") ? configurationMapTmp.get("CONFIG_GATE").toString() : "0.0.0.0";
					} else {
						continue;
					}
					
					//found. no longer reading rs.
					break;
				} 
				
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
		}
		
		return ipCfg;
	}
	
	/**
	 * Result of exportConfigToFile: the full written path, the bare file name and whether the
	 * export succeeded; being an inner class, it is created through an instance of the outer
	 * class, and status is false until set.
	 */
	public class ExportConfigInfo{

		private String directory;
		private String fileName;
		private boolean status;
		
		public String getDirectory() {
			return directory;
		}
		public void setDirectory(String directory) {
			this.directory = directory;
		}
		public boolean isStatus() {
			return status;
		}
		public void setStatus(boolean status) {
			this.status = status;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
	
	/**
	 * Builds dirPath + "/" + fileName and rejects any name whose normalised path is not exactly
	 * the base directory plus its last element. Example: "/exp" with "../x.xml" normalises to
	 * "/x.xml", which differs from "/exp/x.xml", so an IOException is thrown; "sub/x.xml" is
	 * rejected the same way.
	 */
	private static String exportFilePath(String dirPath, String fileName) throws IOException {
		String fileDir = dirPath + "/" + fileName;
		Path base = Paths.get(dirPath + "/").normalize();
		Path file = Paths.get(fileDir).normalize();
		if(file.getFileName() == null || !base.resolve(file.getFileName()).equals(file))
			throw new IOException("Invalid export file name: " + fileName);
		return fileDir;
	}
	
	/**
	 * Writes one stored backup to a file in dirPath named from the device address and, when given
	 * and not empty, "_" plus cfg_id; the file extension and format follow the first key check
	 * that matches the stored map. Any exception, including a rejected file name, returns the
	 * status reached so far.
	 */
	public ExportConfigInfo exportConfigToFile(int id, String cfg_id, String deviceAddress, String dirPath){
		ExportConfigInfo exportConfigInfo = new ExportConfigInfo();
		boolean result = false;
		try {
			Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
			
			// The ID is an int, so it is written straight into the query text.
			String query = "SELECT CONFIG FROM device_config WHERE ID = " + id;
			ResultSet rs = queryExecutor(query, connection);
			// The statement is taken from the result set so it can be closed once reading is done.
			Statement stmt = rs != null ? rs.getStatement() : null;
			if(rs != null) {

				if(rs.next()){
				  byte[] buf = rs.getBytes(1);
				  ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
				  Object deviceConfig = in.readObject();
				  
				  
				  if((deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("M")){
					  String fileName= deviceAddress + (cfg_id != null && !cfg_id.equals("") ? "_" + cfg_id : "") + ".bmscf";
					  String fileDir = exportFilePath(dirPath, fileName);
					  FileOutputStream fos = new FileOutputStream(fileDir);				
		              ObjectOutputStream oos = new ObjectOutputStream(fos);
		            
		              oos.writeObject(deviceConfig);
		              oos.close();
		              fos.close();
		              result = true;
		              
		              exportConfigInfo.setDirectory(fileDir);
		              exportConfigInfo.setFileName(fileName);

				  } else if((deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("factory_config")){
					  ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
					  // The stored XML group map is placed in a new DeviceObject so ConfigHandler
					  // can write it out as an XML file.
					  DeviceObject tmp = new DeviceObject("0.0.0.0", al);
					  tmp.setDeviceXmlDataMap((HashMap<String, byte[]>)deviceConfig);
					  
					  String fileName= deviceAddress + (cfg_id != null && !cfg_id.equals("") ? "_" + cfg_id : "") + ".xml";
					  String fileDir = exportFilePath(dirPath, fileName);
					  // The result comes from ConfigHandler; the path and name below are set even
					  // when it reports failure.
					  result = ConfigHandler.backupXmlConfiguration(tmp, fileDir, true);
					  tmp = null;
					  
					  exportConfigInfo.setDirectory(fileDir);
		              exportConfigInfo.setFileName(fileName);
					  
				  } else if((deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("g7_yaml")){
					  // G7 backups are written as the raw stored bytes; a null entry writes
					  // nothing and leaves the path unset.
					  byte[] yaml_configuration = ((HashMap<String, byte[]>)deviceConfig).get("g7_yaml");
					  
					  String fileName= deviceAddress + (cfg_id != null && !cfg_id.equals("") ? "_" + cfg_id : "") + ".yaml";
					  String fileDir = exportFilePath(dirPath, fileName);
					  
					  if(yaml_configuration != null){
						  FileOutputStream fos = new FileOutputStream(fileDir);
						  fos.write(yaml_configuration);
						  fos.flush();
						  fos.close();
						  
						  exportConfigInfo.setDirectory(fileDir);
			              exportConfigInfo.setFileName(fileName);
			              
						  result = true;
	              
					  } else {
						  result = false;
					  }

					  
				  } else if((deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("CONFIG_TYPE_MSP1000")){
					  // Maps marked with CONFIG_TYPE_MSP1000 are serialised whole into a .bmapcf
					  // file, like the UDP switch case.
					  String fileName= deviceAddress + (cfg_id != null && !cfg_id.equals("") ? "_" + cfg_id : "") + ".bmapcf";
					  String fileDir = exportFilePath(dirPath, fileName);
					  FileOutputStream fos = new FileOutputStream(fileDir);				
		              ObjectOutputStream oos = new ObjectOutputStream(fos);
		            
		              oos.writeObject(deviceConfig);
		              oos.close();
		              fos.close();
		              
		              exportConfigInfo.setDirectory(fileDir);
		              exportConfigInfo.setFileName(fileName);
		              
		              result = true;
				  } else if((deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("CONFIG_TYPE") && ((String)((HashMap<?,?>)deviceConfig).get("CONFIG_TYPE")).equals("MPC_NEW")){
					  
					  /* New MPC configurations are not exported to a file */
					  result = false;
				  }
				  
				  // Maps matching none of the checks, such as G6s backups stored under "g6s",
				  // leave result false and write no file.
				  in.close();
				} 
				rs.close();
			}
			
			
			if(stmt != null)
				stmt.close();
			if(connection != null)
				connection.close();
			// With no row for the ID, or a failed query, status stays false and directory and file
			// name remain null.
			exportConfigInfo.setStatus(result);
			return exportConfigInfo;
		} catch (Exception e) {

			// Errors are not logged here; the caller learns of a failure only through the false
			// status.
			exportConfigInfo.setStatus(result);
			return exportConfigInfo;
		}
		
	}
	
}
