/*
 * Reads, edits and uploads the XML documents a DeviceObject keeps per xml_id, addressing values
 * through the path constants below. getVersionGroup, getVersionTool, the setters and
 * getTemplateMaskDefine parse a whole frame into a JDOM tree and evaluate XPath. The path-based
 * *_stax readers instead stream the bytes once, match the path step by step and stop at the first
 * hit. Setters store the re-serialized tree back in the device, while the sendConfig variants
 * stamp the header's write block, serialize as ISO-8859-1, upload through DeviceHttpGetSetData and
 * report the outcome as events. One lazily created instance holds the shared parser factories.
 */
package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Instance methods depend on the factories and the ApplicationLogic reference set in the private
 * constructor, so callers go through getXmlHandlerInstance. The path strings, version constants
 * and the two converters are static and need no instance. Every public reader re-reads the
 * device's bytes on each call, so nothing parsed is kept between calls except what
 * XmlTemplateCache stores for getTemplateMaskDefine.
 */
public class XmlHandler {

    // G6-Switches xml file handling and general infos

    public static String xpath_status_version = "/xml/header/version";
    public static String xpath_status_version_group = "/xml/header/version_group";
    public static String xpath_status_version_tool = "/xml/header/version_tool";

    public static String xpath_config_factory_article_number = "/xml/config/group[@name='factory']/par[@name='article_number']";
    public static String xpath_config_factory_serial_number = "/xml/config/group[@name='factory']/par[@name='serial_number']";
    public static String xpath_config_factory_device_mac = "/xml/config/group[@name='factory']/par[@name='device_mac']";
    public static String xpath_config_factory_hardware_version = "/xml/config/group[@name='factory']/par[@name='hardware_version']";
    public static String xpath_config_factory_board_id = "/xml/config/group[@name='factory']/par[@name='board_id']";
    public static String xpath_config_factory_project_number = "/xml/config/group[@name='factory']/par[@name='project_number']";
    public static String xpath_config_factory_mechanical_features = "/xml/config/group[@name='factory']/par[@name='mechanical_features']";
    public static String xpath_config_factory_hardware_features = "/xml/config/group[@name='factory']/par[@name='hardware_features']";

    public static String xpath_config_system_alternative_mac_address = "/xml/config/group[@name='system']/par[@name='alternative_mac_address']";
    public static String xpath_config_system_inventory = "/xml/config/group[@name='system']/par[@name='inventory']";
    public static String xpath_config_system_configuration_save_mode = "/xml/config/group[@name='system']/par[@name='configuration_save_mode']";

    /**
     * The path alone does not select the frame; the xml_id argument does, and a path that the
     * chosen frame lacks yields the reader's empty default rather than an error.
     */
    public static String xpath_status_system_uptime = "/xml/status/group[@name='system']/par[@name='uptime']";
    public static String xpath_status_system_used_boot_media = "/xml/status/group[@name='system']/par[@name='used_boot_media']";
    public static String xpath_status_system_temperature = "/xml/status/group[@name='system']/par[@name='temperature']";

    /**
     * A struct level adds one step. With "/val" appended, this path splits into seven parts, from
     * the empty part before the first slash to "val", so the streaming matcher must meet six
     * matching start tags in order before it reads the text.
     */
    public static String xpath_status_system_firmware_running_version = "/xml/status/group[@name='system']/struct[@name='firmware']/par[@name='running_version']";
    public static String xpath_status_system_firmware_build_date = "/xml/status/group[@name='system']/struct[@name='firmware']/par[@name='build_date']";
    public static String xpath_status_system_firmware_build_number = "/xml/status/group[@name='system']/struct[@name='firmware']/par[@name='build_number']";

    public static String xpath_status_hardware_power_supply_1_status = "/xml/status/group[@name='hardware']/par[@name='power_supply_1_status']";
    public static String xpath_status_hardware_power_supply_2_status = "/xml/status/group[@name='hardware']/par[@name='power_supply_2_status']";
    public static String xpath_status_hardware_running_on_poe = "/xml/status/group[@name='hardware']/par[@name='running_on_poe']";
    public static String xpath_status_hardware_sd_card_status = "/xml/status/group[@name='hardware']/par[@name='sd_card_status']";
    public static String xpath_status_hardware_num_of_ports = "/xml/status/group[@name='hardware']/par[@name='num_of_ports']";
    public static String xpath_status_hardware_mask_of_existing_ports = "/xml/status/group[@name='hardware']/par[@name='mask_of_existing_ports']";
    public static String xpath_status_hardware_mask_of_sfp_ports = "/xml/status/group[@name='hardware']/par[@name='mask_of_sfp_ports']";
    public static String xpath_status_hardware_mask_of_poe_ports = "/xml/status/group[@name='hardware']/par[@name='mask_of_poe_ports']";

    /**
     * Array paths put the array's name attribute, such as 'MAX_NUM_MODULES', into the path as a
     * literal that must equal the attribute in the document. One par then carries several val
     * elements told apart by idx. They are read with getValueIndexed_stax, getIndexValueMap_stax
     * or getValueList_stax.
     */
    public static String xpath_status_hardware_module_info_unit_type = "/xml/status/group[@name='hardware']/array[@name='MAX_NUM_MODULES']/struct[@name='module_info']/par[@name='unit_type']";
    public static String xpath_status_hardware_module_info_article_number = "/xml/status/group[@name='hardware']/array[@name='MAX_NUM_MODULES']/struct[@name='module_info']/par[@name='article_number']";
    public static String xpath_status_hardware_module_info_hardware_version = "/xml/status/group[@name='hardware']/array[@name='MAX_NUM_MODULES']/struct[@name='module_info']/par[@name='hardware_version']";

    /**
     * getPortIndex reads user_slot and user_port at the same idx from the hardware_status frame to
     * build its "slot/port" text.
     */
    public static String xpath_status_hardware_port_info_user_slot = "/xml/status/group[@name='hardware']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_info']/par[@name='user_slot']";
    public static String xpath_status_hardware_port_info_user_port = "/xml/status/group[@name='hardware']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_info']/par[@name='user_port']";
    public static String xpath_status_hardware_port_info_properties = "/xml/status/group[@name='hardware']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_info']/par[@name='properties']";

    /**
     * These arrays use the name 'MAX_NO_OF_PORTS' while port_info above uses 'DEVICE_NO_OF_PORTS'.
     * Each path must carry the exact name its document uses. A mismatch matches nothing, and the
     * readers fall back to "" or an empty map.
     */
    public static String xpath_status_hardware_port_leds_ethernet_color = "/xml/status/group[@name='hardware']/array[@name='MAX_NO_OF_PORTS']/struct[@name='port_leds']/par[@name='ethernet_color']";
    public static String xpath_status_hardware_port_leds_poe_color = "/xml/status/group[@name='hardware']/array[@name='MAX_NO_OF_PORTS']/struct[@name='port_leds']/par[@name='poe_color']";

    public static String xpath_status_hardware_device_leds_system_1_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='system_1_color']";
    public static String xpath_status_hardware_device_leds_system_2_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='system_2_color']";
    public static String xpath_status_hardware_device_leds_ring_1_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='ring_1_color']";
    public static String xpath_status_hardware_device_leds_ring_2_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='ring_2_color']";
    public static String xpath_status_hardware_device_leds_power_on_1_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='power_on_1_color']";
    public static String xpath_status_hardware_device_leds_power_on_2_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='power_on_2_color']";
    public static String xpath_status_hardware_device_leds_signal_in_1_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='signal_in_1_color']";
    public static String xpath_status_hardware_device_leds_signal_in_2_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='signal_in_2_color']";
    public static String xpath_status_hardware_device_leds_signal_out_1_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='signal_out_1_color']";
    public static String xpath_status_hardware_device_leds_signal_out_2_color = "/xml/status/group[@name='hardware']/struct[@name='device_leds']/par[@name='signal_out_2_color']";

    public static String xpath_status_hardware_io_signal_status_signal_input_1_alarm_active = "/xml/status/group[@name='hardware']/struct[@name='io_signal_status']/par[@name='input_1_alarm_active']";
    public static String xpath_status_hardware_io_signal_status_signal_input_2_alarm_active = "/xml/status/group[@name='hardware']/struct[@name='io_signal_status']/par[@name='input_2_alarm_active']";
    public static String xpath_status_hardware_io_signal_status_signal_output_1_relay_active = "/xml/status/group[@name='hardware']/struct[@name='io_signal_status']/par[@name='output_1_relay_active']";
    public static String xpath_status_hardware_io_signal_status_signal_output_2_relay_active = "/xml/status/group[@name='hardware']/struct[@name='io_signal_status']/par[@name='output_2_relay_active']";

    public static String xpath_config_ip_hostname = "/xml/config/group[@name='ip']/par[@name='hostname']";
    public static String xpath_config_ip_v4_config_dhcp_mode = "/xml/config/group[@name='ip']/struct[@name='v4_config']/par[@name='dhcp_mode']";
    public static String xpath_config_ip_v4_config_static_device_ip = "/xml/config/group[@name='ip']/struct[@name='v4_config']/par[@name='static_device_ip']";
    public static String xpath_config_ip_v4_config_static_subnet_mask = "/xml/config/group[@name='ip']/struct[@name='v4_config']/par[@name='static_subnet_mask']";
    public static String xpath_config_ip_v4_config_static_gateway = "/xml/config/group[@name='ip']/struct[@name='v4_config']/par[@name='static_gateway']";

    public static String xpath_config_ip_v6_config_enable_ipv6 = "/xml/config/group[@name='ip']/struct[@name='v6_config']/par[@name='enable_ipv6']";
    public static String xpath_config_ip_v6_config_enable_icmp_auto_address = "/xml/config/group[@name='ip']/struct[@name='v6_config']/par[@name='enable_icmp_auto_address']";

    public static String xpath_status_ip_v4_status_dynamic_device_ip = "/xml/status/group[@name='ip']/struct[@name='v4_status']/par[@name='dynamic_device_ip']";
    public static String xpath_status_ip_v4_status_dynamic_subnet_mask = "/xml/status/group[@name='ip']/struct[@name='v4_status']/par[@name='dynamic_subnet_mask']";
    public static String xpath_status_ip_v4_status_dynamic_gateway = "/xml/status/group[@name='ip']/struct[@name='v4_status']/par[@name='dynamic_gateway']";

    /**
     * The entries sit in an array, so this par is read per idx or as a list rather than as one
     * value.
     */
    public static String xpath_status_ip_v6_status_ip = "/xml/status/group[@name='ip']/array[@name='MAX_IP_V6_STATUS_ENTRIES']/struct[@name='v6_status']/par[@name='ip']";

    public static String xpath_config_port_config_alias = "/xml/config/group[@name='port']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='alias']";
    public static String xpath_config_port_config_port_operation = "/xml/config/group[@name='port']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='port_operation']";
    public static String xpath_config_port_config_role = "/xml/config/group[@name='port']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='role']";
    public static String xpath_config_port_config_auto_negotiation = "/xml/config/group[@name='port']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='auto_negotiation']";

    public static String xpath_status_port_status_link_up = "/xml/status/group[@name='port']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='link_up']";
    public static String xpath_status_port_status_media_used = "/xml/status/group[@name='port']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='media_used']";
    public static String xpath_status_port_status_speed_used = "/xml/status/group[@name='port']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='speed_used']";
    public static String xpath_status_port_status_full_duplex_used = "/xml/status/group[@name='port']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='full_duplex_used']";
    public static String xpath_status_port_status_mdi_used = "/xml/status/group[@name='port']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='mdi_used']";

    /**
     * Each of these pars holds its own idx-keyed series under the same struct. Reading several
     * fields means one streaming pass per path, since every *_stax call restarts from the first
     * byte of the frame.
     */
    public static String xpath_status_sfp_information_port = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='port']";
    public static String xpath_status_sfp_information_location = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='location']";
    public static String xpath_status_sfp_information_type = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='type']";
    public static String xpath_status_sfp_information_wavelength = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='wavelength']";
    public static String xpath_status_sfp_information_status = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='status']";
    public static String xpath_status_sfp_information_connector = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='connector']";
    public static String xpath_status_sfp_information_tx_technology = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='tx_technology']";
    public static String xpath_status_sfp_information_rx_technology = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='rx_technology']";
    public static String xpath_status_sfp_information_tx_power = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='tx_power']";
    public static String xpath_status_sfp_information_rx_power = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='rx_power']";
    public static String xpath_status_sfp_information_temperature = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='temperature']";
    public static String xpath_status_sfp_information_max_length_9_um = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='max_length_9_um']";
    public static String xpath_status_sfp_information_max_length_50_um = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='max_length_50_um']";
    public static String xpath_status_sfp_information_max_length_62_um = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='max_length_62_um']";
    public static String xpath_status_sfp_information_max_length_copper = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='max_length_copper']";
    public static String xpath_status_sfp_information_nominal_bitrate = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='nominal_bitrate']";
    public static String xpath_status_sfp_information_manufacturer = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='manufacturer']";
    public static String xpath_status_sfp_information_part_number = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='part_number']";
    public static String xpath_status_sfp_information_serial_number = "/xml/status/group[@name='sfp']/array[@name='MAX_NO_OF_SFP_PORTS']/struct[@name='information']/par[@name='serial_number']";

    /**
     * poe_max_power_available sits directly under the group and is read as one value with
     * getValue_stax. The three paths after it sit under an array and are read per idx.
     */
    public static String xpath_config_poe_poe_max_power_available = "/xml/config/group[@name='poe']/par[@name='poe_max_power_available']";
    public static String xpath_config_poe_config_mode = "/xml/config/group[@name='poe']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='mode']";
    public static String xpath_config_poe_config_enable_poe_plus = "/xml/config/group[@name='poe']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='enable_poe_plus']";
    public static String xpath_config_poe_config_priority_port = "/xml/config/group[@name='poe']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='config']/par[@name='priority_port']";

    public static String xpath_status_poe_total_power_consumed = "/xml/status/group[@name='poe']/par[@name='total_power_consumed']";
    public static String xpath_status_poe_status_condition = "/xml/status/group[@name='poe']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='condition']";
    public static String xpath_status_poe_status_determined_class = "/xml/status/group[@name='poe']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='determined_class']";
    public static String xpath_status_poe_status_output_power = "/xml/status/group[@name='poe']/array[@name='MAX_NO_OF_PORTS']/struct[@name='status']/par[@name='output_power']";

    /**
     * The MAC table is indexed by idx. getIndexValueMap_stax returns only the idx values present,
     * so a sparse table comes back with missing keys rather than shifted entries.
     */
    public static String xpath_status_mac_mac_table_mac = "/xml/status/group[@name='mac']/array[@name='MAX_MAC_MAC_TABLE_ENTRIES']/struct[@name='mac_table']/par[@name='mac']";
    public static String xpath_status_mac_mac_table_port = "/xml/status/group[@name='mac']/array[@name='MAX_MAC_MAC_TABLE_ENTRIES']/struct[@name='mac_table']/par[@name='port']";
    public static String xpath_status_mac_mac_table_state = "/xml/status/group[@name='mac']/array[@name='MAX_MAC_MAC_TABLE_ENTRIES']/struct[@name='mac_table']/par[@name='state']";

    public static String xpath_status_rmon_ingress_in_total_receive_errors = "/xml/status/group[@name='rmon']/array[@name='MAX_NO_OF_PORTS']/struct[@name='ingress']/par[@name='in_total_receive_errors']";
    public static String xpath_status_rmon_egress_out_fcs_errors = "/xml/status/group[@name='rmon']/array[@name='MAX_NO_OF_PORTS']/struct[@name='egress']/par[@name='out_fcs_errors']";

    public static String xpath_config_smartoffice_enable_smart_office = "/xml/config/group[@name='smartoffice']/par[@name='enable_smart_office']";
    public static String xpath_config_smartoffice_director_config_domain_name = "/xml/config/group[@name='smartoffice']/struct[@name='director_config']/par[@name='domain_name']";
    public static String xpath_config_smartoffice_director_config_act_on_ungrouped_sensors = "/xml/config/group[@name='smartoffice']/struct[@name='director_config']/par[@name='act_on_ungrouped_sensors']";
    /**
     * Paths ending at struct rather than par are meant for getStructMap_stax and
     * getIndexStructureMap_stax, which collect every named par inside the first struct that
     * matches.
     */
    public static String xpath_config_smartoffice_device_config = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='device_config']";
    public static String xpath_config_smartoffice_actor_group_config = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='actor_group_config']";
    public static String xpath_config_smartoffice_sensor_group_config = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='sensor_group_config']";
    public static String xpath_config_smartoffice_actor_group_config_group_name = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='actor_group_config']/par[@name='group_name']";
    public static String xpath_config_smartoffice_sensor_group_config_group_name = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='sensor_group_config']/par[@name='group_name']";
    public static String xpath_config_smartoffice_actor_group_config_attribute = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='actor_group_config']/par[@name='attribute']";
    public static String xpath_config_smartoffice_sensor_group_config_attribute = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='sensor_group_config']/par[@name='attribute']";
    public static String xpath_config_smartoffice_actor_group_config_associated_devices = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='actor_group_config']/par[@name='associated_devices']";
    public static String xpath_config_smartoffice_sensor_group_config_associated_devices = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='sensor_group_config']/par[@name='associated_devices']";
    public static String xpath_config_smartoffice_gui_pages_name = "/xml/config/group[@name='smartoffice']/array[@name='DYN_STRUCT']/struct[@name='gui_pages']/par[@name='name']";

    public static String xpath_status_smartoffice_device_information = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_DEVICE_INFORMATION_STATUS_ENTRIES']/struct[@name='device_information']";
    public static String xpath_status_smartoffice_device_information_operational_state = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_DEVICE_INFORMATION_STATUS_ENTRIES']/struct[@name='device_information']/par[@name='operational_state']";
    public static String xpath_status_smartoffice_actor_list = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_ACTOR_LIST_STATUS_ENTRIES']/struct[@name='actor_list']";
    public static String xpath_status_smartoffice_sensor_list = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_SENSOR_LIST_STATUS_ENTRIES']/struct[@name='sensor_list']";
    public static String xpath_status_smartoffice_sensor_list_associated_groups = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_SENSOR_LIST_STATUS_ENTRIES']/struct[@name='sensor_list']/par[@name='associated_groups']";
    public static String xpath_status_smartoffice_actor_group_status = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_ACTOR_GROUP_STATUS_ENTRIES']/struct[@name='actor_group_status']";
    public static String xpath_status_smartoffice_actor_group_status_value = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_ACTOR_GROUP_STATUS_ENTRIES']/struct[@name='actor_group_status']/par[@name='value']";
    public static String xpath_status_smartoffice_actor_group_status_active_priority = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_ACTOR_GROUP_STATUS_ENTRIES']/struct[@name='actor_group_status']/par[@name='active_priority']";
    public static String xpath_status_smartoffice_sensor_group_status = "/xml/status/group[@name='smartoffice']/array[@name='MAX_SMARTOFFICE_SENSOR_GROUP_STATUS_ENTRIES']/struct[@name='sensor_group_status']";

    public static String xpath_config_smartdirector_climate_config = "/xml/config/group[@name='smartdirector']/array[@name='MAX_CLIMATE_CONFIG_ENTRIES']/struct[@name='climate_config']";

    public static String xpath_config_smartdirector_tables_status = "/xml/config/group[@name='smartdirector']/struct[@name='tablet_status']";
    public static String xpath_config_smartdirector_hotel_room_status = "/xml/config/group[@name='smartdirector']/struct[@name='hotel_room_status']";
    public static String xpath_config_smartdirector_hotel_room_setup = "/xml/config/group[@name='smartdirector']/struct[@name='hotel_room_setup']";
    public static String xpath_config_smartdirector_names_director = "/xml/config/group[@name='smartdirector']/struct[@name='names']/par[@name='director']";

    public static String xpath_config_smartdirector_human_centric_lighting = "/xml/config/group[@name='smartdirector']/struct[@name='human_centric_lighting']";

    public static String xpath_config_smartdirector_scenes = "/xml/config/group[@name='smartdirector']/array[@name='MAX_SCENES_ENTRIES']/struct[@name='scenes']";

    public static String xpath_config_smartdirector_room_config = "/xml/config/group[@name='smartdirector']/struct[@name='room_config']";

    public static String xpath_config_smartdirector_light_zone_setup = "/xml/config/group[@name='smartdirector']/array[@name='MAX_LIGHT_ZONE_SETUP_ENTRIES']/struct[@name='light_zone_setup']";
    /**
     * Differs from the path above only in the array name attribute. Which one matches depends on
     * the array name present in the device's document, and the other finds nothing.
     */
    public static String xpath_config_smartdirector_light_zone_setup_cslc = "/xml/config/group[@name='smartdirector']/array[@name='MAX_SMARTDIRECTOR_LIGHT_ZONE_SETUP_ENTRIES']/struct[@name='light_zone_setup']";

    /**
     * The gui_page and gui_element structs share one DYN_STRUCT array, and only the struct
     * segment's name attribute decides which of them a reader lands on.
     */
    public static String xpath_config_web_gui_page = "/xml/config/group[@name='web']/array[@name='DYN_STRUCT']/struct[@name='gui_page']";
    public static String xpath_config_web_gui_page_name = "/xml/config/group[@name='web']/array[@name='DYN_STRUCT']/struct[@name='gui_page']/par[@name='name']";
    public static String xpath_config_web_gui_element = "/xml/config/group[@name='web']/array[@name='DYN_STRUCT']/struct[@name='gui_element']";

    public static String xpath_status_logging_history_records_list = "/xml/status/group[@name='logging']/array[@name='MAX_LOGGING_HISTORY_RECORDS_ENTRIES']/struct[@name='history_records']";

    public static String xpath_config_logging_target = "/xml/config/group[@name='logging']/array[@name='DYN_STRUCT']/struct[@name='target']";
    public static String xpath_config_logging_history_records_list = "/xml/config/group[@name='logging']/array[@name='DYN_STRUCT']/struct[@name='history_config']";
    public static String xpath_config_logging_history_records_name = "/xml/config/group[@name='logging']/array[@name='DYN_STRUCT']/struct[@name='history_config']/par[@name='name']";
    public static String xpath_config_logging_history_records_dotstring = "/xml/config/group[@name='logging']/array[@name='DYN_STRUCT']/struct[@name='history_config']/par[@name='dotstring']";

    public static String xpath_config_vlan_enable_vlan_filtering = "/xml/config/group[@name='vlan']/par[@name='enable_vlan_filtering']";
    public static String xpath_config_vlan_vlan_id_config_force_default_vlan_ids = "/xml/config/group[@name='vlan']/struct[@name='vlan_id_config']/par[@name='force_default_vlan_ids']";
    public static String xpath_config_vlan_vlan_id_config_voice_vlan_id = "/xml/config/group[@name='vlan']/struct[@name='vlan_id_config']/par[@name='voice_vlan_id']";
    public static String xpath_config_vlan_vlan_id_config_rstp_vlan_id = "/xml/config/group[@name='vlan']/struct[@name='vlan_id_config']/par[@name='rstp_vlan_id']";
    public static String xpath_config_vlan_vlan_id_config_unauthorized_vlan_id = "/xml/config/group[@name='vlan']/struct[@name='vlan_id_config']/par[@name='unauthorized_vlan_id']";

    public static String xpath_config_vlan_port_config_vlan_mode = "/xml/config/group[@name='vlan']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_config']/par[@name='vlan_mode']";
    public static String xpath_config_vlan_port_config_default_vlan_id = "/xml/config/group[@name='vlan']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_config']/par[@name='default_vlan_id']";
    public static String xpath_config_vlan_port_config_force_default_vlan_id = "/xml/config/group[@name='vlan']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_config']/par[@name='force_default_vlan_id']";
    public static String xpath_config_vlan_port_config_default_priority = "/xml/config/group[@name='vlan']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_config']/par[@name='default_priority']";

    /**
     * DYN_STRUCT arrays hold as many entries as the document contains, so reading these pars as a
     * list or idx map returns however many val elements are present.
     */
    public static String xpath_config_vlan_filter_config_vlan_id = "/xml/config/group[@name='vlan']/array[@name='DYN_STRUCT']/struct[@name='filter_config']/par[@name='vlan_id']";
    public static String xpath_config_vlan_filter_config_entry_mode = "/xml/config/group[@name='vlan']/array[@name='DYN_STRUCT']/struct[@name='filter_config']/par[@name='entry_mode']";
    public static String xpath_config_vlan_filter_config_alias = "/xml/config/group[@name='vlan']/array[@name='DYN_STRUCT']/struct[@name='filter_config']/par[@name='alias']";
    public static String xpath_config_vlan_filter_config_port_members = "/xml/config/group[@name='vlan']/array[@name='DYN_STRUCT']/struct[@name='filter_config']/par[@name='port_members']";

    /**
     * port_mac_status and port_802_1x_status share the par names user_mac and user_name. Only the
     * struct step tells them apart, so it must stay in the path.
     */
    public static String xpath_status_pacc_port_mac_status_user_mac = "/xml/status/group[@name='pacc']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_mac_status']/par[@name='user_mac']";
    public static String xpath_status_pacc_port_mac_status_user_name = "/xml/status/group[@name='pacc']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_mac_status']/par[@name='user_name']";

    public static String xpath_status_pacc_port_802_1x_status_user_mac = "/xml/status/group[@name='pacc']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_802_1x_status']/par[@name='user_mac']";
    public static String xpath_status_pacc_port_802_1x_status_user_name = "/xml/status/group[@name='pacc']/array[@name='DEVICE_NO_OF_PORTS']/struct[@name='port_802_1x_status']/par[@name='user_name']";

    public static String xpath_status_pacc_user_status_entry_state = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='entry_state']";
    public static String xpath_status_pacc_user_status_authorization_state = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='authorization_state']";
    public static String xpath_status_pacc_user_status_authorization_mode = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='authorization_mode']";
    public static String xpath_status_pacc_user_status_port = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='port']";
    public static String xpath_status_pacc_user_status_user_mac = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='user_mac']";
    public static String xpath_status_pacc_user_status_user_name = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='user_name']";
    public static String xpath_status_pacc_user_status_vlan_alias = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='vlan_alias']";
    public static String xpath_status_pacc_user_status_vlan_id = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='vlan_id']";
    public static String xpath_status_pacc_user_status_login_time_stamp = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='login_time_stamp']";
    public static String xpath_status_pacc_user_status_login_epoch = "/xml/status/group[@name='pacc']/array[@name='MAX_PACC_USER_STATUS_ENTRIES']/struct[@name='user_status']/par[@name='login_epoch']";

    public static String xpath_config_lldp_config_enable_lldp = "/xml/config/group[@name='lldp']/struct[@name='config']/par[@name='enable_lldp']";
    public static String xpath_config_lldp_config_enable_cdp = "/xml/config/group[@name='lldp']/struct[@name='config']/par[@name='enable_cdp']";

    public static String xpath_status_lldp_received_overview = "/xml/status/group[@name='lldp']/array[@name='MAX_NO_OF_PORTS']/struct[@name='received_overview']";
    public static String xpath_status_lldp_received_overview_chassis_id = "/xml/status/group[@name='lldp']/array[@name='MAX_NO_OF_PORTS']/struct[@name='received_overview']/par[@name='chassis_id']";
    public static String xpath_status_lldp_received_overview_mgmt_ip = "/xml/status/group[@name='lldp']/array[@name='MAX_NO_OF_PORTS']/struct[@name='received_overview']/par[@name='mgmt_ip']";
    public static String xpath_status_lldp_received_overview_port_identification = "/xml/status/group[@name='lldp']/array[@name='MAX_NO_OF_PORTS']/struct[@name='received_overview']/par[@name='port_identification']";

    /**
     * The struct name 'config' also appears under the port, poe and lldp groups. Path readers keep
     * them apart through the group step. getIndexStructuresMap_stax keys by struct name only, so
     * within one frame a later struct of that name replaces an earlier one.
     */
    public static String xpath_config_ring_config = "/xml/config/group[@name='ring']/array[@name='MAX_RING_CONFIG_ENTRIES']/struct[@name='config']";
    public static String xpath_config_ring_config_enable_ring = "/xml/config/group[@name='ring']/array[@name='MAX_RING_CONFIG_ENTRIES']/struct[@name='config']/par[@name='enable_ring']";
    public static String xpath_config_ring_config_ring_master = "/xml/config/group[@name='ring']/array[@name='MAX_RING_CONFIG_ENTRIES']/struct[@name='config']/par[@name='ring_master']";
    public static String xpath_config_ring_config_number = "/xml/config/group[@name='ring']/array[@name='MAX_RING_CONFIG_ENTRIES']/struct[@name='config']/par[@name='number']";

    public static String xpath_status_ring_status = "/xml/status/group[@name='ring']/array[@name='MAX_RING_STATUS_ENTRIES']/struct[@name='status']";
    public static String xpath_status_ring_status_global_ring_alarm = "/xml/status/group[@name='ring']/array[@name='MAX_RING_STATUS_ENTRIES']/struct[@name='status']/par[@name='global_ring_alarm']";

    /**
     * A single par directly under the group, read with getValue_stax and written with setValue.
     */
    public static String xpath_config_web_protocol = "/xml/config/group[@name='web']/par[@name='protocol']";

    public static String xpath_config_snmp_device_info_sys_name = "/xml/config/group[@name='snmp']/struct[@name='device_info']/par[@name='sys_name']";
    public static String xpath_config_snmp_device_info_sys_location = "/xml/config/group[@name='snmp']/struct[@name='device_info']/par[@name='sys_location']";
    public static String xpath_config_snmp_device_info_sys_group = "/xml/config/group[@name='snmp']/struct[@name='device_info']/par[@name='sys_group']";
    public static String xpath_config_snmp_device_info_sys_contact = "/xml/config/group[@name='snmp']/struct[@name='device_info']/par[@name='sys_contact']";
    public static String xpath_config_snmp_v3_config_snmp_engine_id = "/xml/config/group[@name='snmp']/struct[@name='v3_config']/par[@name='snmp_engine_id']";

    public static String xpath_config_access_user_name = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='user']/par[@name='name']";
    public static String xpath_config_access_user_associated_groups = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='user']/par[@name='associated_groups']";
    public static String xpath_config_access_user_general_access_rights = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='user']/par[@name='general_access_rights']";

    public static String xpath_config_access_group_name = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='group']/par[@name='name']";
    public static String xpath_config_access_group_associated_views = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='group']/par[@name='associated_views']";

    public static String xpath_config_access_view_name = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='view']/par[@name='name']";
    public static String xpath_config_access_view_associated_pattern = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='view']/par[@name='associated_pattern']";

    public static String xpath_config_access_pattern_name = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='pattern']/par[@name='name']";
    public static String xpath_config_access_pattern_dotstring = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='pattern']/par[@name='dotstring']";
    public static String xpath_config_access_pattern_access_rights = "/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='pattern']/par[@name='access_rights']";

    public static String xpath_status_access_login_status_user_name = "/xml/status/group[@name='access']/array[@name='MAX_ACCESS_LOGIN_STATUS_ENTRIES']/struct[@name='login_status']/par[@name='user_name']";
    public static String xpath_status_access_login_status_auth_name = "/xml/status/group[@name='access']/array[@name='MAX_ACCESS_LOGIN_STATUS_ENTRIES']/struct[@name='login_status']/par[@name='auth_name']";

    public static String xpath_config_files_server_enable_ftp = "/xml/config/group[@name='files']/struct[@name='server']/par[@name='enable_ftp']";
    public static String xpath_config_files_configuration_factory_default_folder = "/xml/config/group[@name='files']/struct[@name='configuration']/par[@name='factory_default_folder']";

    public static String xpath_status_msp1000_module_inventory_expected_module = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='expected_module']";
    public static String xpath_status_msp1000_module_inventory_module = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='module']";
    public static String xpath_status_msp1000_module_inventory_type = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='type']";
    public static String xpath_status_msp1000_module_inventory_board_code = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='board_code']";

    public static String xpath_config_msp1000_slot_config_module = "/xml/config/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='slot_config']/par[@name='module']";
    public static String xpath_config_msp1000_max_slots = "/xml/config/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='slot_config']/par[@name='module']";

    public static String xpath_status_msp1000_system_status_used_node_id = "/xml/status/group[@name='msp1000']/struct[@name='system_status']/par[@name='used_node_id']";
    public static String xpath_status_msp1000_system_status_local_rack = "/xml/status/group[@name='msp1000']/struct[@name='system_status']/par[@name='local_rack']";

    public static String xpath_status_msp1000_port_oper_status = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='oper_status']";
    public static String xpath_status_msp1000_port_low_threshold = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='low_threshold']";
    public static String xpath_status_msp1000_port_current_input_signal = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='current_input_signal']";
    public static String xpath_status_msp1000_port_high_threshold = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='high_threshold']";

    public static String xpath_status_msp1000_inventory_occupied_slots = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='occupied_slots']";
    public static String xpath_status_msp1000_inventory_number_of_optical_ports = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='number_of_optical_ports']";
    public static String xpath_status_msp1000_inventory_type = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_inventory']/par[@name='type']";

    public static String xpath_status_msp1000_module_status = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_status']";
    public static String xpath_status_msp1000_module_status_uptime = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_status']/par[@name='uptime']";
    public static String xpath_status_msp1000_module_status_time_since_counter_reset = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_status']/par[@name='time_since_counter_reset']";
    public static String xpath_status_msp1000_module_status_temperature = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_SLOTS']/struct[@name='module_status']/par[@name='temperature']";

    public static String xpath_status_msp1000_port_status_module = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='module']";
    public static String xpath_status_msp1000_port_status_alias = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='alias']";
    public static String xpath_status_msp1000_port_status_detailed_status = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='detailed_status']";
    public static String xpath_status_msp1000_port_status_low_threshold = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='low_threshold']";
    public static String xpath_status_msp1000_port_status_current_input_signal = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='current_input_signal']";
    public static String xpath_status_msp1000_port_status_high_threshold = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='port_status']/par[@name='high_threshold']";

    public static String xpath_status_msp1000_em_status_errors = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='errors']";
    public static String xpath_status_msp1000_em_status_input_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='input_power']";
    public static String xpath_status_msp1000_em_status_signal_gain = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='signal_gain']";
    public static String xpath_status_msp1000_em_status_optimal_flat_gain = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='optimal_flat_gain']";
    public static String xpath_status_msp1000_em_status_back_reflection = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='back_reflection']";
    public static String xpath_status_msp1000_em_status_signal_output_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='signal_output_power']";
    public static String xpath_status_msp1000_em_status_total_output_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='total_output_power']";
    public static String xpath_status_msp1000_em_status_min_output_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='min_output_power']";
    public static String xpath_status_msp1000_em_status_max_output_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='max_output_power']";
    public static String xpath_status_msp1000_em_status_cfg_output_power = "/xml/status/group[@name='msp1000']/array[@name='MAX_MSP1000_PORTS']/struct[@name='em_status']/par[@name='cfg_output_power']";

    /**
     * Holds the instance handed out by getXmlHandlerInstance and stays null until the first call.
     */
    private static XmlHandler xmlHandler = null;
    /**
     * Supplies the resource bundle whose messages the send methods put into device events. It is
     * fetched once in the constructor, so ApplicationLogic must already be available when the
     * handler is first created.
     */
    private ApplicationLogic al = null;
    /**
     * Shared by every JDOM-based method. Each call compiles its XPath string anew and keeps no
     * compiled expression.
     */
    private XPathFactory xpathfactory = null;
    /**
     * Shared by the *_stax readers. Each of them opens its own event reader over a fresh
     * ByteArrayInputStream, so readers never share a stream position.
     */
    private XMLInputFactory inputFactory = null;

    /**
     * Private, so instances come only from getXmlHandlerInstance. The entity setting below applies
     * to every event reader created later from inputFactory.
     */
    private XmlHandler() {
        al = ApplicationLogic.getApplicationLogicInstance();
        inputFactory = XMLInputFactory.newInstance();
        // device data must not resolve external entities
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xpathfactory = XPathFactory.instance();
    }

    /**
     * Creates the handler on the first call that finds the field null and returns the stored one
     * on later calls.
     */
    public static XmlHandler getXmlHandlerInstance() {
        if (xmlHandler == null) {
            xmlHandler = new XmlHandler();
        }
        return xmlHandler;
    }

    // JDOM builder that neither resolves external entities nor loads external DTDs
    private static SAXBuilder createSaxBuilder() {
        // Every JDOM parse in this class builds through here, so these settings cover the setters,
        // the version readers, the template lookup and the send paths alike.
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    /**
     * Returns the text of /xml/header/version from the device's stored frame, or of
     * /xml/header/version_group when the first is absent. It returns "" when the device is null,
     * the frame check fails, neither element exists or parsing throws. getTemplateMaskDefine uses
     * the result as part of its cache key.
     */
    public String getVersionGroup(DeviceObject device, String xml_id) {
        String value = "";
        try {
            if (device != null) {
                // getDeviceXmlByteArray is called only after checkDeviceXmlDataFrame returns true
                // for this xml_id. Otherwise the empty default is returned.
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    SAXBuilder builder = createSaxBuilder();
                    Document document_xml = builder.build(new ByteArrayInputStream(byte_array));
                    // evaluateFirst returns the first match in document order. JDOM's getValue
                    // concatenates all descendant text of that element, not only its own direct
                    // text.
                    XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath_status_version, Filters.element());
                    Element element = xpathexpr.evaluateFirst(document_xml);
                    if (element != null) {
                        value = element.getValue();
                    } else {
                        xpathexpr = xpathfactory.compile(xpath_status_version_group, Filters.element());
                        element = xpathexpr.evaluateFirst(document_xml);
                        if (element != null) {
                            value = element.getValue();
                        } else {
                            // A missing element is printed to standard output rather than logged,
                            // and the method still returns "".
                            System.out.println("no element " + xpath_status_version + " and " + xpath_status_version_group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Same pattern as getVersionGroup for /xml/header/version_tool, with no fallback path.
     * getTemplateMaskDefine puts this value only into config cache keys, since status entries are
     * keyed without it.
     */
    public String getVersionTool(DeviceObject device, String xml_id) {
        String value = "";
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    SAXBuilder builder = createSaxBuilder();
                    Document document_xml = builder.build(new ByteArrayInputStream(byte_array));
                    XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath_status_version_tool, Filters.element());
                    Element element = xpathexpr.evaluateFirst(document_xml);
                    if (element != null) {
                        value = element.getValue();
                    } else {
                        System.out.println("no element " + xpath_status_version_tool);
                    }
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Replaces the text of the first val element under xpath in the device's frame and stores the
     * whole document back through setDeviceXmlByteDataFrame. The frame is parsed and rewritten on
     * every call, so setting several values costs one full parse and serialization per value. A
     * failed frame check or missing element leaves the frame untouched. A null device throws
     * inside the try and is only logged.
     */
    public String setValue(DeviceObject device, String xml_id, String xpath, String new_value) {
        String value = null;
        // The caller passes the par path and "/val" is added here. That step selects the first val
        // child whether or not it carries an idx, so indexed pars need setIndexedValue.
        xpath += "/val";
        try {
            if (device.checkDeviceXmlDataFrame(xml_id)) {
                byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                SAXBuilder builder = createSaxBuilder();
                Document document_xml = builder.build(new ByteArrayInputStream(byte_array));
                XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath, Filters.element());
                // Only the first match is changed. With a path that matches several elements, the
                // rest keep their old text.
                Element element = xpathexpr.evaluateFirst(document_xml);
                if (element != null) {
                    element.setText(new_value);
                    // Pretty format re-indents the whole document, so the stored bytes differ in
                    // whitespace from what was read even when only one value changed. The XML
                    // declaration is left out, and the bytes are written as UTF-8.
                    Format format = Format.getPrettyFormat();
                    format.setEncoding("UTF-8");
                    format.setOmitDeclaration(true);
                    format.setOmitEncoding(true);
                    XMLOutputter xmlOutputter = new XMLOutputter(format);
                    ByteArrayOutputStream baous = new ByteArrayOutputStream();
                    xmlOutputter.output(document_xml, baous);
                    byte[] xml_bytes_array = baous.toByteArray();
                    baous.close();
                    device.setDeviceXmlByteDataFrame(xml_id, xml_bytes_array, true);
                } else {
                    System.out.println("no element " + xpath);
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Same edit-and-store sequence as setValue, but targets the val whose idx attribute equals
     * idx, so one entry of an indexed par changes while its siblings keep their text.
     */
    public String setIndexedValue(DeviceObject device, String xml_id, String xpath, int idx, String new_value) {
        String value = null;
        // For idx 3 on xpath_config_port_config_alias, the expression ends in
        // par[@name='alias']/val[@idx='3']. An idx the document lacks matches nothing, and the
        // frame is left unchanged.
        xpath += "/val[@idx='" + idx + "']";
        try {
            if (device.checkDeviceXmlDataFrame(xml_id)) {
                byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                SAXBuilder builder = createSaxBuilder();
                Document document_xml = builder.build(new ByteArrayInputStream(byte_array));
                XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath, Filters.element());
                Element element = xpathexpr.evaluateFirst(document_xml);
                if (element != null) {
                    element.setText(new_value);
                    Format format = Format.getPrettyFormat();
                    format.setEncoding("UTF-8");
                    format.setOmitDeclaration(true);
                    format.setOmitEncoding(true);
                    XMLOutputter xmlOutputter = new XMLOutputter(format);
                    ByteArrayOutputStream baous = new ByteArrayOutputStream();
                    xmlOutputter.output(document_xml, baous);
                    byte[] xml_bytes_array = baous.toByteArray();
                    baous.close();
                    device.setDeviceXmlByteDataFrame(xml_id, xml_bytes_array, true);
                } else {
                    System.out.println("no element " + xpath);
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Looks up the template define whose mask text equals the given mask and returns the define's name. Results are
     * cached per template group and version.
     *
     * @param device
     * @param xml_id
     * @param xpath
     * @param mask
     * @return the name of the matching define, or the given mask if none is found
     */
    public String getTemplateMaskDefine(DeviceObject device, String xml_id, String xpath, String mask) {
        try {
            // A null or empty mask is returned before any lookup, so neither template parsing nor
            // caching happens for it.
            if (mask == null || mask.equals("")) {
                return mask;
            }
            // Both versions are read from the device's own frame, each by a full JDOM parse, even
            // when the answer is later found in the cache. They select the template and the cache
            // entries, so devices whose headers carry different versions resolve the same mask
            // against different templates.
            String xml_version_tool = XmlHandler.getXmlHandlerInstance().getVersionTool(device, xml_id);
            String xml_version_group = XmlHandler.getXmlHandlerInstance().getVersionGroup(device, xml_id);
            // The group is the xml_id text before its first underscore, for example "hardware"
            // from "hardware_status". An xml_id without an underscore makes substring throw; the
            // exception is logged and the mask is returned unchanged.
            String group_name = xml_id.substring(0, xml_id.indexOf("_"));
            // The appended step selects a mask element under a define whose text equals the mask,
            // e.g. ".../define/mask[text()='3']" for mask "3". A mask containing a single quote
            // ends the literal early, compiling throws, and the mask comes back unchanged.
            xpath += "/define/mask[text()='" + mask + "']";
            // The extended path is part of the cache key, so the same mask text under different
            // pars is cached separately.
            String cached_val = null;
            // Status ids are cached by group and version group only; config ids are also cached by
            // tool version. The "_status" test comes first, so an id containing both markers takes
            // the status branch. An id with neither marker skips both branches and gets the mask
            // back.
            if (xml_id.contains("_status")) {
                cached_val = XmlTemplateCache.getXmlTemplateCache().getStatusCachedValue(group_name, xml_version_group, xpath);
            } else if (xml_id.contains("_config")) {
                cached_val = XmlTemplateCache.getXmlTemplateCache().getConfigCachedValue(group_name, xml_version_tool, xml_version_group, xpath);
            }
            // Only a miss reaches the template. Lookups that find no define are not stored, so an
            // unknown mask re-parses the template on every call.
            if (cached_val == null) {
                byte[] template_bytes = null;
                if (xml_id.contains("_status")) {
                    // The template bytes come from XmlTemplateCache only when its contains check
                    // returns true. Otherwise template_bytes stays null and the mask is returned
                    // as given.
                    template_bytes = XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(group_name, xml_version_group, false)
                            ? XmlTemplateCache.getXmlTemplateCache().getStatusTemplate(group_name, xml_version_group)
                            : null;
                } else if (xml_id.contains("_config")) {
                    template_bytes = XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(group_name, xml_version_tool, xml_version_group, false)
                            ? XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(group_name, xml_version_tool, xml_version_group)
                            : null;
                }
                if (template_bytes != null) {
                    SAXBuilder builder = createSaxBuilder();
                    Document document_xml = builder.build(new ByteArrayInputStream(template_bytes));
                    // The template bytes, not the device frame, are searched here, with the same
                    // builder settings as every other parse.
                    XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath, Filters.element());
                    Element element = xpathexpr.evaluateFirst(document_xml);
                    if (element != null) {
                        // The define element is the mask's parent, and its name attribute is the
                        // result: for a define named X holding mask text 3, mask "3" returns "X"
                        // and caches it under the extended path. A parent without a name yields
                        // the mask itself and caches nothing.
                        Element parent = element.getParentElement();
                        if (parent != null && parent.getAttribute("name") != null) {
                            String masked_val = parent.getAttributeValue("name");
                            if (xml_id.contains("_status")) {
                                XmlTemplateCache.getXmlTemplateCache().putStatusCachedValue(group_name, xml_version_group, xpath, masked_val);
                            } else if (xml_id.contains("_config")) {
                                XmlTemplateCache.getXmlTemplateCache().putConfigCachedValue(group_name, xml_version_tool, xml_version_group, xpath, masked_val);
                            }
                            mask = masked_val;
                        }
                        return mask;
                    }
                }
            } else {
                return cached_val;
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        // Reached after any exception, or when the template holds no matching define. A non-null
        // mask therefore always yields a non-null string.
        return mask;
    }

    /**
     * Parses the frame and stamps the header on the calling thread, then hands serialization,
     * upload and event reporting to a new thread. It returns before the device answers and gives
     * the caller no result. A failed frame check produces no event at all, while a parse failure
     * is reported at once as a config error event. The stamp goes into the parsed copy only, so
     * the stored frame keeps its old header.
     */
    public void sendConfig_new_thread(DeviceObject device, final String xml_id) {
        if (device.checkDeviceXmlDataFrame(xml_id)) {
            try {
                byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                SAXBuilder builder = createSaxBuilder();
                // Declared final so the anonymous Runnable can use it. The device parameter is
                // captured as well and must stay effectively final in this method.
                final Document document_xml_config = builder.build(new ByteArrayInputStream(byte_array));
                update_xml_config_header(device, document_xml_config);
                // Built before the thread starts, so a failure here lands in the outer catch and
                // is reported on the calling thread.
                final DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The send event carries the current user's name. The accepted and
                            // error events below go through deviceEvent without it.
                            EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [" + xml_id + "]", false);
                            Format format = Format.getPrettyFormat();
                            // Serialized as ISO-8859-1 with the declaration omitted, the same as
                            // the synchronous sendConfig methods. setValue stores frames as UTF-8.
                            format.setEncoding("ISO-8859-1");
                            format.setOmitDeclaration(true);
                            format.setOmitEncoding(true);
                            XMLOutputter xmlOutputter = new XMLOutputter(format);
                            ByteArrayOutputStream baous = new ByteArrayOutputStream();
                            xmlOutputter.output(document_xml_config, baous);
                            byte[] configFileBytes = baous.toByteArray();
                            baous.close();
                            // uploadResource receives the device address, the xml_id and the
                            // bytes. A null response would throw on the next line and be reported
                            // through the catch as a config error carrying the exception message.
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xml_id, configFileBytes, null);
                            if (g6XmlResponse.isPositiveResponse()) {
                                // The tree is notified only when DevicesGuiTree has an instance,
                                // so the send also completes when no tree exists.
                                if (DevicesGuiTree.getDevicesTreeInstance() != null) {
                                    DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
                                }
                                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                        al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + xml_id + "]", false);
                            } else {
                                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " "
                                        + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + g6XmlResponse.getResponseMessage() + ")", false);
                            }
                        } catch (Exception e) {
                            // Errors inside the thread cannot reach the caller. They are logged
                            // and turned into a config error event carrying the exception message.
                            NmpLogManager.getLogManager().debugLog(e);
                            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                    al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + e.getMessage() + ")", false);
                        }
                    }
                }).start();
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                        al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + e.getMessage() + ")", false);
            }
        }
    }

    /**
     * Synchronous variant: it stamps the header, serializes and uploads on the calling thread,
     * then reports acceptance or error as events. It returns the device response, or null when the
     * frame check fails or an exception occurs before uploadResource returns. A non-null response
     * can still be negative, so callers check isPositiveResponse. The stored frame is left
     * unchanged.
     */
    public G6XmlResponse sendConfig(DeviceObject device, String xml_id) {
        G6XmlResponse g6XmlResponse = null;
        if (device.checkDeviceXmlDataFrame(xml_id)) {
            try {
                byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                SAXBuilder builder = createSaxBuilder();
                Document document_xml_config = builder.build(new ByteArrayInputStream(byte_array));
                update_xml_config_header(device, document_xml_config);
                DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
                // The send event is posted before serialization and upload, so it appears even
                // when the upload later fails.
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                        al.bundle.getString("msg.txt10") + " [" + xml_id + "]", false);
                Format format = Format.getPrettyFormat();
                format.setEncoding("ISO-8859-1");
                format.setOmitDeclaration(true);
                format.setOmitEncoding(true);
                XMLOutputter xmlOutputter = new XMLOutputter(format);
                ByteArrayOutputStream baous = new ByteArrayOutputStream();
                xmlOutputter.output(document_xml_config, baous);
                byte[] configFileBytes = baous.toByteArray();
                baous.close();
                // Blocks the calling thread until uploadResource returns.
                g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xml_id, configFileBytes, null);
                if (g6XmlResponse.isPositiveResponse()) {
                    if (DevicesGuiTree.getDevicesTreeInstance() != null) {
                        DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
                    }
                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                            al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + xml_id + "]", false);
                } else {
                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                            al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + g6XmlResponse.getResponseMessage() + ")",
                            false);
                }
            } catch (Exception e) {
                // Covers parse, header, serialization and upload failures alike. The single error
                // event carries the exception message, and g6XmlResponse keeps whatever was
                // assigned before the exception.
                NmpLogManager.getLogManager().debugLog(e);
                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                        al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + e.getMessage() + ")", false);
            }
        }
        return g6XmlResponse;
    }

    /**
     * Uploads a document the caller already holds instead of parsing the stored frame. It still
     * requires checkDeviceXmlDataFrame to return true for xml_id; otherwise it does nothing and
     * returns null.
     */
    public G6XmlResponse sendConfig(DeviceObject device, String xml_id, Document document_xml_config) {
        G6XmlResponse g6XmlResponse = null;
        if (device.checkDeviceXmlDataFrame(xml_id)) {
            try {
                // JDOM edits in place, so this changes the caller's Document before any upload
                // happens, and the change stays even if the upload then fails.
                update_xml_config_header(device, document_xml_config);
                DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                        al.bundle.getString("msg.txt10") + " [" + xml_id + "]", false);
                Format format = Format.getPrettyFormat();
                format.setEncoding("ISO-8859-1");
                format.setOmitDeclaration(true);
                format.setOmitEncoding(true);
                XMLOutputter xmlOutputter = new XMLOutputter(format);
                ByteArrayOutputStream baous = new ByteArrayOutputStream();
                xmlOutputter.output(document_xml_config, baous);
                byte[] configFileBytes = baous.toByteArray();
                baous.close();
                g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xml_id, configFileBytes, null);
                if (g6XmlResponse.isPositiveResponse()) {
                    // Only this overload writes the sent document back. The stored frame is
                    // re-encoded as UTF-8, the same as setValue stores it.
                    device.setDeviceXmlByteDataFrame(xml_id, new String(configFileBytes, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8), false);
                    if (DevicesGuiTree.getDevicesTreeInstance() != null) {
                        DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
                    }
                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                            al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + xml_id + "]", false);
                } else {
                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                            al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + g6XmlResponse.getResponseMessage() + ")",
                            false);
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                        al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + xml_id + "] (" + e.getMessage() + ")", false);
            }
        }
        return g6XmlResponse;
    }

    /**
     * Sets the app, user and date children of the write element under the root's header to a fixed
     * application tag, the device's getSecuredSessionUserNameG6 value and the literal "NOW". A
     * missing header, write or child element throws, and the exception is logged here. The caller
     * then goes on uploading the document with whatever part of the stamp was set before the
     * failure.
     */
    private void update_xml_config_header(DeviceObject device, Document document_xml_config) {
        try {
            Element header = document_xml_config.getRootElement().getChild("header");
            Element write = header.getChild("write");
            // The children are set in the order app, user, date. A missing user element therefore
            // leaves app already changed and date untouched.
            write.getChild("app").setText("NMP");
            write.getChild("user").setText(device.getSecuredSessionUserNameG6());
            write.getChild("date").setText("NOW");
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Return values of compareVersions: 1 when the first version is larger, 0 when equal, and -1
     * when smaller or unparseable.
     */
    public static int VERSION_HIGHER = 1;
    public static int VERSION_EQUAL = 0;
    public static int VERSION_LOWER = -1;

    /**
     * Removes every dot from both strings and compares the remaining digits as ints. "2.1.0" gives
     * 210 and "2.0.9" gives 209, so the result is VERSION_HIGHER. A null, a letter, or a number
     * beyond int range such as "3000000000" throws and is reported as VERSION_LOWER.
     */
    public static int compareVersions(String current_version, String compare_to) {
        try {
            int current_version_number = Integer.parseInt(current_version.replaceAll("\\.", ""));
            int compare_to_number = Integer.parseInt(compare_to.replaceAll("\\.", ""));
            if (current_version_number > compare_to_number) {
                return VERSION_HIGHER;
            } else if (current_version_number < compare_to_number) {
                return VERSION_LOWER;
            } else {
                return VERSION_EQUAL;
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            // A failure counts as lower, so an unreadable version never compares as equal or
            // higher.
            return VERSION_LOWER;
        }
    }

    /**
     * Parses decimal text, or hexadecimal when the text starts with lowercase "0x": "0x1A" gives
     * 26 and "42" gives 42. Uppercase "0X1A", a null, an empty string or a number outside the long
     * range throws, is logged and yields 0. A returned 0 may therefore also mean the parse failed.
     */
    public static long converter_toLongValue(String txt_value) {
        long value = 0;
        try {
            if (txt_value.startsWith("0x")) {
                // replaceFirst removes only the leading "0x", leaving the digits for radix-16
                // parsing. Anything above 0x7FFFFFFFFFFFFFFF does not fit in a long and ends in
                // the catch.
                value = Long.parseLong(txt_value.replaceFirst("0x", ""), 16);
            } else {
                value = Long.parseLong(txt_value);
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Turns a numeric port index into "slot/port" text by reading user_slot and user_port at that
     * idx from the hardware_status frame, each in its own streaming pass. For index "2" with
     * user_slot 1 and user_port 3 stored at idx 2, the result is "1/3". Missing entries come back
     * as "", giving "/" or a half-filled pair.
     */
    public String getPortIndex(DeviceObject device, String port_index) {
        try {
            String slot = getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_slot, Integer.parseInt(port_index));
            String port = getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_port, Integer.parseInt(port_index));
            return slot + "/" + port;
        } catch (Exception e) {
        }
        // Reached only when port_index is null or not a parseable int, in which case the input
        // itself is returned.
        return port_index;
    }

    /**
     * Streams the frame and returns the text of the first val under the given par path. It returns
     * "" when the device is null, the frame check fails, nothing matches or the val is empty. No
     * tree is built, so a lookup costs one forward pass that stops at the first match.
     */
    public String getValue_stax(DeviceObject device, String xml_id, String xpath) {
        String value = "";
        // The appended "val" step carries no attribute test, so the first val reached after the
        // par matches whether or not it has an idx.
        xpath += "/val";
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    // A path starting with "/" splits into an empty first part followed by one
                    // part per step, which is why matching begins at index 1. The uptime path plus
                    // "/val" gives "", xml, status, group, par and val, so max_depth is 6. A path
                    // without the leading slash would lose its first step.
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    // current_depth points at the next path step still to be matched. It only
                    // grows; end tags never lower it.
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            // Each step is split into the tag before "[", the attribute name
                            // between "@" and "=", and the value between the first pair of single
                            // quotes. For "group[@name='system']" that gives group, name and
                            // system. A plain "val" yields a null attribute name and so accepts
                            // any attributes.
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                // A step with an attribute test matches only when the element has
                                // that attribute with exactly the quoted value. A step whose
                                // brackets lack quotes leaves attrValue null and never matches.
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    // Steps are matched against start tags in document order and
                                    // closing tags are not tracked, so the paths rely on the
                                    // wanted elements appearing in that order in the stream.
                                    current_depth++;
                                }
                                // Reaching max_depth means the start tag just seen is the final
                                // step, so the very next event is taken as its text. An empty val
                                // yields an end event and value stays "". Only the first character
                                // event is read if the parser splits the text.
                                if (current_depth == max_depth) {
                                    XMLEvent value_event = eventReader.nextEvent();
                                    if (value_event.isCharacters()) {
                                        value = value_event.asCharacters().getData();
                                    }
                                }
                            }
                        }
                        // Stops after the first full match. This also keeps xpath_array from being
                        // indexed at max_depth on the next start element.
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * Collects every par with a name attribute inside the first struct that matches the path,
     * mapping par name to the text of its val. A par with several vals keeps the last text read, a
     * par without val text maps to null, and a repeated par name keeps the later entry. The map is
     * empty when the device is null, the frame check fails or nothing matches. An exception
     * returns whatever was collected until then.
     */
    public HashMap<String, String> getStructMap_stax(DeviceObject device, String xml_id, String xpath) {
        HashMap<String, String> struct = new HashMap<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    // Once the struct start tag matches, the reader stops using
                                    // the path matcher and consumes the struct's content directly.
                                    XMLEvent par_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        par_tag_event = eventReader.nextEvent();
                                        if (par_tag_event.isStartElement()) {
                                            if (par_tag_event.asStartElement().getName().getLocalPart().equals("par")) {
                                                Attribute name_attribute = par_tag_event.asStartElement().getAttributeByName(new QName("name"));
                                                if (name_attribute != null) {
                                                    String par_value = null;
                                                    // Reads forward to the closing par, so vals of this
                                                    // par never spill into the next one. Any idx
                                                    // attributes are ignored here.
                                                    while (eventReader.hasNext()) {
                                                        XMLEvent val_tag_event = eventReader.nextEvent();
                                                        if (val_tag_event.isStartElement()) {
                                                            if (val_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                                XMLEvent val_text_event = eventReader.nextEvent();
                                                                if (val_text_event.isCharacters()) {
                                                                    par_value = val_text_event.asCharacters().getData();
                                                                }
                                                            }
                                                        }
                                                        if (val_tag_event.isEndElement()) {
                                                            if (val_tag_event.asEndElement().getName().getLocalPart().equals("par")) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    struct.put(name_attribute.getValue(), par_value);
                                                }
                                            }
                                        }
                                        // Stops at the first closing tag named like the final
                                        // step, for example struct. A struct nested inside would
                                        // end the scan at its own closing tag.
                                        if (par_tag_event.isEndElement()) {
                                            if (par_tag_event.asEndElement().getName().getLocalPart().equals(tagName)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // After the struct scan current_depth equals max_depth, so the outer loop
                        // ends too and only one struct is read.
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return struct;
    }

    /**
     * Like getValue_stax, but for the val whose idx equals index; it returns "" when that idx is
     * absent. Each call makes a pass up to the match, so reading many indices this way costs one
     * pass per index, where getIndexValueMap_stax reads them all in one.
     */
    public String getValueIndexed_stax(DeviceObject device, String xml_id, String xpath, int index) {
        String value = "";
        // For index 0 the last step becomes val[@idx='0'], which requires an idx attribute of
        // exactly "0". Text such as "00" in the document would not match.
        xpath += "/val[@idx='" + index + "']";
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    XMLEvent value_event = eventReader.nextEvent();
                                    if (value_event.isCharacters()) {
                                        value = value_event.asCharacters().getData();
                                    }
                                }
                            }
                        }
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return value;
    }

    /**
     * The path must end at the par itself, since nothing is appended. After the par matches, the
     * text of each val up to the closing par is added in document order. The idx values are
     * dropped, so list positions follow document order, not idx.
     */
    public ArrayList<String> getValueList_stax(DeviceObject device, String xml_id, String xpath) {
        ArrayList<String> values = new ArrayList<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    XMLEvent value_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        value_tag_event = eventReader.nextEvent();
                                        if (value_tag_event.isStartElement()) {
                                            if (value_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                // Only the event right after the val start tag is
                                                // checked. An empty val gives an end event and adds
                                                // "", so the list keeps one slot per val.
                                                XMLEvent value_text_event = eventReader.nextEvent();
                                                if (value_text_event.isCharacters()) {
                                                    values.add(value_text_event.asCharacters().getData());
                                                } else {
                                                    values.add("");
                                                }
                                            }
                                        }
                                        // tagName holds the last step's tag, par for these paths,
                                        // so the scan ends at that par's closing tag.
                                        if (value_tag_event.isEndElement()) {
                                            if (value_tag_event.asEndElement().getName().getLocalPart().equals(tagName)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return values;
    }

    /**
     * Maps each val's idx to its text for the par the path ends at. Vals without idx and empty
     * vals are skipped, so missing indices are simply absent keys. A non-numeric idx throws from
     * parseInt, ending the scan with the entries read so far.
     */
    public HashMap<Integer, String> getIndexValueMap_stax(DeviceObject device, String xml_id, String xpath) {
        HashMap<Integer, String> values = new HashMap<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    XMLEvent value_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        value_tag_event = eventReader.nextEvent();
                                        if (value_tag_event.isStartElement()) {
                                            if (value_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                Attribute idx_attribute = value_tag_event.asStartElement().getAttributeByName(new QName("idx"));
                                                if (idx_attribute != null) {
                                                    XMLEvent value_text_event = eventReader.nextEvent();
                                                    if (value_text_event.isCharacters()) {
                                                        // A repeated idx overwrites the earlier text.
                                                        values.put(Integer.parseInt(idx_attribute.getValue()), value_text_event.asCharacters().getData());
                                                    }
                                                }
                                            }
                                        }
                                        if (value_tag_event.isEndElement()) {
                                            if (value_tag_event.asEndElement().getName().getLocalPart().equals(tagName)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return values;
    }

    /**
     * Two-level variant for vals carrying both idx and li: the outer key is idx and the inner key
     * is li, with a val without li stored under li 0. For a val with idx 2, li 1 and text a, plus
     * a val with idx 2 and text b, the result maps 2 to {1: a, 0: b}. Vals without idx or text are
     * skipped.
     */
    public HashMap<Integer, HashMap<Integer, String>> getIndexListValueMap_stax(DeviceObject device, String xml_id, String xpath) {
        HashMap<Integer, HashMap<Integer, String>> values = new HashMap<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    XMLEvent value_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        value_tag_event = eventReader.nextEvent();
                                        if (value_tag_event.isStartElement()) {
                                            if (value_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                Attribute idx_attribute = value_tag_event.asStartElement().getAttributeByName(new QName("idx"));
                                                Attribute li_attribute = value_tag_event.asStartElement().getAttributeByName(new QName("li"));
                                                if (idx_attribute != null) {
                                                    XMLEvent value_text_event = eventReader.nextEvent();
                                                    if (value_text_event.isCharacters()) {
                                                        if (values.containsKey(Integer.parseInt(idx_attribute.getValue()))) {
                                                            HashMap<Integer, String> list = values.get(Integer.parseInt(idx_attribute.getValue()));
                                                            // An existing inner map for this idx is extended. A
                                                            // later val with the same idx and li replaces the
                                                            // earlier text, while a new li adds an entry.
                                                            list.put((li_attribute != null ? Integer.parseInt(li_attribute.getValue()) : 0),
                                                                    value_text_event.asCharacters().getData());
                                                        } else {
                                                            HashMap<Integer, String> list = new HashMap<>();
                                                            list.put((li_attribute != null ? Integer.parseInt(li_attribute.getValue()) : 0),
                                                                    value_text_event.asCharacters().getData());
                                                            values.put(Integer.parseInt(idx_attribute.getValue()), list);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (value_tag_event.isEndElement()) {
                                            if (value_tag_event.asEndElement().getName().getLocalPart().equals(tagName)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return values;
    }

    /**
     * Reads the first struct matching the path into a map from par name to that par's idx-to-text
     * map. It combines the per-par scan of getStructMap_stax with the idx keys of
     * getIndexValueMap_stax. Vals without idx or text are left out, so a non-indexed par maps to
     * an empty map. A repeated par name keeps the later one.
     */
    public HashMap<String, HashMap<Integer, String>> getIndexStructureMap_stax(DeviceObject device, String xml_id, String xpath) {
        HashMap<String, HashMap<Integer, String>> struct = new HashMap<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    String[] xpath_array = xpath.split("/");
                    int max_depth = xpath_array.length;
                    int current_depth = 1;
                    while (eventReader.hasNext()) {
                        XMLEvent event = eventReader.nextEvent();
                        if (event.isStartElement()) {
                            StartElement startElement = event.asStartElement();
                            String tagName = StringUtils.substringBefore(xpath_array[current_depth], "[");
                            String attrName = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "@", "=");
                            QName attrQName = attrName == null ? null : new QName(attrName);
                            String attrValue = StringUtils.substringBetween(StringUtils.substringBetween(xpath_array[current_depth], "[", "]"), "'");
                            if (startElement.getName().getLocalPart().equals(tagName)) {
                                boolean threeOK = attrQName == null ? true
                                        : (startElement.getAttributeByName(attrQName) != null && attrValue != null
                                                && startElement.getAttributeByName(attrQName).getValue().equals(attrValue));
                                if (threeOK) {
                                    current_depth++;
                                }
                                if (current_depth == max_depth) {
                                    XMLEvent par_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        par_tag_event = eventReader.nextEvent();
                                        if (par_tag_event.isStartElement()) {
                                            if (par_tag_event.asStartElement().getName().getLocalPart().equals("par")) {
                                                Attribute name_attribute = par_tag_event.asStartElement().getAttributeByName(new QName("name"));
                                                if (name_attribute != null) {
                                                    HashMap<Integer, String> par_values = new HashMap<>();
                                                    while (eventReader.hasNext()) {
                                                        XMLEvent val_tag_event = eventReader.nextEvent();
                                                        if (val_tag_event.isStartElement()) {
                                                            if (val_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                                Attribute idx_attribute = val_tag_event.asStartElement().getAttributeByName(new QName("idx"));
                                                                if (idx_attribute != null) {
                                                                    XMLEvent val_text_event = eventReader.nextEvent();
                                                                    if (val_text_event.isCharacters()) {
                                                                        par_values.put(Integer.parseInt(idx_attribute.getValue()), val_text_event.asCharacters().getData());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (val_tag_event.isEndElement()) {
                                                            if (val_tag_event.asEndElement().getName().getLocalPart().equals("par")) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The inner map is stored even when empty, so every
                                                    // named par in the struct appears as a key.
                                                    struct.put(name_attribute.getValue(), par_values);
                                                }
                                            }
                                        }
                                        if (par_tag_event.isEndElement()) {
                                            if (par_tag_event.asEndElement().getName().getLocalPart().equals(tagName)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (current_depth >= max_depth) {
                            break;
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return struct;
    }

    /**
     * Walks the entire frame without a path and collects every struct that has a name attribute,
     * keyed by that name, each holding par name to idx-to-text maps. Unlike the path readers it
     * does not stop early. Structs sharing a name collapse into one key, with the later one
     * winning. Pars outside any struct are ignored.
     */
    public HashMap<String, HashMap<String, HashMap<Integer, String>>> getIndexStructuresMap_stax(DeviceObject device, String xml_id) {
        HashMap<String, HashMap<String, HashMap<Integer, String>>> structs = new HashMap<>();
        try {
            if (device != null) {
                if (device.checkDeviceXmlDataFrame(xml_id)) {
                    byte[] byte_array = device.getDeviceXmlByteArray(xml_id);
                    InputStream in = new ByteArrayInputStream(byte_array);
                    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
                    while (eventReader.hasNext()) {
                        XMLEvent struct_tag_event = eventReader.nextEvent();
                        if (struct_tag_event.isStartElement()) {
                            if (struct_tag_event.asStartElement().getName().getLocalPart().equals("struct")) {
                                Attribute struct_name_attribute = struct_tag_event.asStartElement().getAttributeByName(new QName("name"));
                                // A struct without a name is not consumed here, and its pars are
                                // passed over because the outer loop looks only for struct start
                                // tags.
                                if (struct_name_attribute != null) {
                                    HashMap<String, HashMap<Integer, String>> struct = new HashMap<>();
                                    XMLEvent par_tag_event = null;
                                    while (eventReader.hasNext()) {
                                        par_tag_event = eventReader.nextEvent();
                                        if (par_tag_event.isStartElement()) {
                                            if (par_tag_event.asStartElement().getName().getLocalPart().equals("par")) {
                                                Attribute par_name_attribute = par_tag_event.asStartElement().getAttributeByName(new QName("name"));
                                                if (par_name_attribute != null) {
                                                    HashMap<Integer, String> par_values = new HashMap<>();
                                                    while (eventReader.hasNext()) {
                                                        XMLEvent val_tag_event = eventReader.nextEvent();
                                                        if (val_tag_event.isStartElement()) {
                                                            if (val_tag_event.asStartElement().getName().getLocalPart().equals("val")) {
                                                                Attribute idx_attribute = val_tag_event.asStartElement().getAttributeByName(new QName("idx"));
                                                                // The text event is taken before the idx check, so
                                                                // the indexed and the unindexed branch both read the
                                                                // same event.
                                                                XMLEvent val_text_event = eventReader.nextEvent();
                                                                if (idx_attribute != null) {
                                                                    if (val_text_event.isCharacters()) {
                                                                        par_values.put(Integer.parseInt(idx_attribute.getValue()),
                                                                                val_text_event.asCharacters().getData());
                                                                    }
                                                                } else {
                                                                    if (val_text_event.isCharacters()) {
                                                                        // A val without idx is stored under key -1, so
                                                                        // single-value pars fit the same map shape as
                                                                        // indexed ones. An idx of -1 in the document would
                                                                        // land on the same key.
                                                                        par_values.put(-1, val_text_event.asCharacters().getData());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (val_tag_event.isEndElement()) {
                                                            if (val_tag_event.asEndElement().getName().getLocalPart().equals("par")) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    struct.put(par_name_attribute.getValue(), par_values);
                                                }
                                            }
                                        }
                                        // Collection for one struct ends at the first closing
                                        // struct tag that follows it.
                                        if (par_tag_event.isEndElement()) {
                                            if (par_tag_event.asEndElement().getName().getLocalPart().equals("struct")) {
                                                break;
                                            }
                                        }
                                    }
                                    // Storing by name replaces any earlier struct of the same name
                                    // collected during this walk.
                                    structs.put(struct_name_attribute.getValue(), struct);
                                }
                            }
                        }
                    }
                    eventReader.close();
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return structs;
    }

}
