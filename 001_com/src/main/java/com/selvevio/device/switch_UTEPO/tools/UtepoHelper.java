/*
 * Builds SNMP object identifiers for a family of switch device types, and turns the raw values
 * read from them into display text and GUI colours. Every vendor OID is a fixed prefix, then a
 * per-type number from getSnmpOID, then a node suffix, so getOid, getIfNumber, getPoeIfNumber,
 * mapOidValue and mapOidValueColor all depend on getSnmpOID recognising the device type. Port
 * counts come from the device's cached SNMP hash map, not from a live query. getValue is the
 * display entry point and picks hex decoding or mapOidValue by the declared object type.
 * findIntValueIndex maps a read value back to a combo position for settable fields.
 */
package com.selvevio.device.switch_UTEPO.tools;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.graphics.Color;

/**
 * Stateless helper: every member is static, and each method works only from its arguments and the
 * device's cached SNMP map.
 */
public class UtepoHelper {

	/**
	 * Values written to enable/disable style nodes; they use the same 0/1 codes that mapOidValue
	 * renders as disable/enable.
	 */
	public static int snmp_value_disable = 0;
	public static int snmp_value_enable = 1;

	/**
	 * Values written to the node from DEFINED_OID.systemManagement_configurationFile_actionConfig
	 * to start the configuration-file transfer in one direction or the other.
	 */
	public static int systemManagement_configurationFile_actionConfig_upload = 1;
	public static int systemManagement_configurationFile_actionConfig_download = 2;

	/**
	 * Value written to the node from DEFINED_OID.systemManagement_firmware_aciton, after the
	 * firmware TFTP address and file name nodes have been set.
	 */
	public static int systemManagement_firmware_aciton_upgrade = 1;

	/**
	 * Value written to the reboot node; the factory-restore node below uses the same code 1 on its
	 * own node.
	 */
	public static int systemManagement_rebootConfig_reboot = 1;

	public static int systemManagement_factoryConfig_restore = 1;

	/**
	 * Settable nodes of the switch. The oid is empty when the device type does not
	 * support the node.
	 */
	public enum DEFINED_OID {

		/**
		 * Configuration-file transfer nodes, which getOid places under suffix .5.4.1.0 to
		 * .5.4.3.0.
		 */
		systemManagement_configurationFile_tftpIPConfig,
		systemManagement_configurationFile_tftpFileNameConfig,
		systemManagement_configurationFile_actionConfig,

		/**
		 * Firmware upgrade nodes, which getOid places under suffix .5.5.1.0 to .5.5.3.0.
		 */
		systemManagement_firmware_tftpIPConfig,
		systemManagement_firmware_tftpFirmwareNameConfig,
		systemManagement_firmware_aciton,

		/**
		 * Scalar action nodes at suffix .5.6.0 and .5.7.0.
		 */
		systemManagement_rebootConfig,
		systemManagement_factoryConfig,

		/**
		 * One-key nodes, which getOid places under suffix .1.1.0 to .1.4.0.
		 */
		oneKeySmart_cctvMode,
		oneKeySmart_deviceLock, // only for MS657308PMX, MS400981M, MS400990M
		oneKeySmart_fastRing,
		oneKeySmart_deviceOnline;

		/**
		 * Returns prefix + getSnmpOID(device) + suffix when the device's type is in the case's
		 * supported set, otherwise "". Callers must test for the empty string before sending a set
		 * request. Example: oneKeySmart_cctvMode on an MS400981M gives getSnmpOID 2, so the result
		 * is ".1.3.6.1.4.1.3181.10.120.2.1.1.0". The two L2 device types are in no case's set, so
		 * every constant returns "" for them.
		 */
		public String getOid(DeviceObject device) {
			String oid = "";

			switch (this) {
			case systemManagement_configurationFile_tftpIPConfig:
				// Every case except oneKeySmart_deviceLock accepts the same four MS types.
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					// The trailing .0 addresses the scalar instance of the node.
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.4.1.0";
				}
				break;
			case systemManagement_configurationFile_tftpFileNameConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.4.2.0";
				}
				break;
			case systemManagement_configurationFile_actionConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.4.3.0";
				}
				break;
			case systemManagement_firmware_tftpIPConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.5.1.0";
				}
				break;
			case systemManagement_firmware_tftpFirmwareNameConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.5.2.0";
				}
				break;
			case systemManagement_firmware_aciton:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.5.3.0";
				}
				break;
			case systemManagement_rebootConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.6.0";
				}
				break;
			case systemManagement_factoryConfig:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".5.7.0";
				}
				break;

			case oneKeySmart_cctvMode:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".1.1.0";
				}
				break;

			case oneKeySmart_deviceLock:
				// MS400980M is left out here, so deviceLock yields "" for that type while the
				// other one-key nodes still resolve.
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".1.2.0";
				}
				break;

			case oneKeySmart_fastRing:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".1.3.0";
				}
				break;

			case oneKeySmart_deviceOnline:
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
						|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
					oid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".1.4.0";
				}
				break;

			// Every constant has its own case, so this branch is reached only by a constant added
			// later without a case; it then keeps the empty oid.
			default:
				break;
			}

			return oid;
		}
	}

	/**
	 * Declared SNMP type of a value; getValue uses it to decide how the raw text is rendered, and
	 * only HEXSTRING and INTEGER change it.
	 */
	public enum SNMP_OBJECT_TYPE {
		HEXSTRING, INTEGER, DISPLAYSTRING, TIMETICKS
	}

	/**
	 * Returns the number that follows the fixed vendor prefix in every OID built here. MS400990M
	 * and MS657308PMX both return 5, so their OIDs are identical. Any other type returns 0, and
	 * the OIDs built from it still have a valid form.
	 */
	public static int getSnmpOID(DeviceObject device) {
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
			return 1;
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
			return 2;
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			return 5;
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
			return 4;
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
			return 5;
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
			return 6;
		} else {
			return 0;
		}
	}

	/**
	 * Reads the port count from the cached SNMP map, not from the device. The standard ifNumber
	 * scalar is read first and defaults to "28" when absent. Example: a cached ifNumber of "10"
	 * plus a cached vendor count of "12" gives 12, and a cache with neither gives 28.
	 */
	public static int getIfNumber(DeviceObject device) {
		int ifNumber = 28;

		String ifNumberStr = device.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.2.1.2.1.0", "28");

		// The vendor port-count node takes precedence over the standard ifNumber only when it is
		// present in the cache.
		if (device.getDeviceHashMapDataSNMP()
				.containsKey(".1.3.6.1.4.1.3181.10.120." + getSnmpOID(device) + ".3.1.1.0")) {

			ifNumberStr = device.getDeviceHashMapDataSNMP()
					.getOrDefault(".1.3.6.1.4.1.3181.10.120." + getSnmpOID(device) + ".3.1.1.0", "12");
		}

		// parseInt throws on null or non-numeric text; any exception resets the count to 28 and is
		// logged at debug level.
		try {
			ifNumber = Integer.parseInt(ifNumberStr);
		} catch (Exception e) {
			ifNumber = 28;
			NmpLogManager.getLogManager().debugLog(e);
		}

		return ifNumber;
	}

	/**
	 * Starts from "0", so a device type outside both groups returns 0 PoE ports.
	 */
	public static int getPoeIfNumber(DeviceObject device) {
		int poeIfNumber = 0;
		String poeIfNumberStr = "0";

		// The MS types keep the PoE port count under .3.5.3.1.0, and the two L2 types keep it
		// under .4.1.3.1.0. These are the same subtrees whose .2.1.5 and .2.1.6 columns
		// mapOidValue decodes.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			poeIfNumberStr = device.getDeviceHashMapDataSNMP()
					.getOrDefault(".1.3.6.1.4.1.3181.10.120." + getSnmpOID(device) + ".3.5.3.1.0", "0");

		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
			poeIfNumberStr = device.getDeviceHashMapDataSNMP()
					.getOrDefault(".1.3.6.1.4.1.3181.10.120." + getSnmpOID(device) + ".4.1.3.1.0", "0");
		}

		// A cached value that does not parse yields 28, not 0, and the exception is logged.
		try {
			poeIfNumber = Integer.parseInt(poeIfNumberStr);
		} catch (Exception e) {
			poeIfNumber = 28;
			NmpLogManager.getLogManager().debugLog(e);
		}

		return poeIfNumber;
	}

	/**
	 * Splits hex with delimiter, which String.split treats as a regular expression. Each piece is
	 * parsed as base 16 and appended as one char. Example: "48:69" with ":" gives "Hi", while
	 * "4869" has no delimiter and becomes the single char 0x4869. Any failure, such as a null
	 * input or a non-hex piece, returns the input unchanged and drops any partial result. An empty
	 * input splits to one empty piece, which fails to parse, so "" is returned.
	 */
	public static String convertHexToString(String hex, String delimiter) {
		String txt = "";

		try {
			String[] split = hex.split(delimiter);
			for (int j = 0; j < split.length; j++) {
				int num = Integer.parseInt(split[j], 16);
				txt += (char) num;
			}
		} catch (Exception e) {
			txt = hex;
		}

		return txt;
	}

	/**
	 * map the value by oid.
	 */
	public static String mapOidValue(DeviceObject device, String oid, String rawValue) {

		// ifType from the standard interfaces table; only code 6 is translated.
		if (oid.startsWith(".1.3.6.1.2.1.2.2.1.3")) {
			/*
			 * The type of interface
			 */
			switch (rawValue) {
			case "6":
				return "ethernetCsmacd";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(".1.3.6.1.2.1.2.2.1.5")) {
			// ifSpeed is reported in bits per second and divided with integer truncation. Example:
			// 100000000 gives "100 Mbps", 1500000 gives "1 Mbps", and 500000 gives "0 Mbps". Text
			// that does not parse as a long is returned raw.
			try {
				/*
				 * An estimate of the interface's current bandwidth in bits per second. For
				 * interfaces which do not vary in bandwidth or for those where no accurate
				 * estimation can be made, this object should contain the nominal bandwidth. If
				 * the bandwidth of the interface is greater than the maximum value reportable
				 * by this object then this object should report its maximum value
				 * (4,294,967,295) and ifHighSpeed must be used to report the interface's speed.
				 * For a sub-layer which has no concept of bandwidth, this object should be
				 * zero.
				 */

				long l = Long.parseLong(rawValue);
				l = l / 1000000;

				return l + " Mbps";
			} catch (Exception e) {
				return rawValue;
			}

		} else if (oid.startsWith(".1.3.6.1.2.1.2.2.1.7") || oid.startsWith(".1.3.6.1.2.1.2.2.1.8")) {

			// ifAdminStatus and ifOperStatus share one code table; codes 4 to 7 only ever occur
			// for the operational status.
			switch (rawValue) {
			case "1":
				return "up";
			case "2":
				return "down";
			case "3":
				return "testing";
			case "4":
				return "unknown";
			case "5":
				return "dormant";
			case "6":
				return "notPresent";
			case "7":
				return "lowerLayerDown";
			default:
				return rawValue;
			}

		}

		else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".2.3.2.1.5").toString())) {
			// Vendor table column with 0/1 codes for dynamic versus static entries, shared by all
			// device types.
			switch (rawValue) {
			case "0":
				return "dynamic";
			case "1":
				return "static";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.4").toString())) {
			// Port speed setting; the codes are the same for every device type.
			switch (rawValue) {
			case "0":
				return "auto";
			case "1":
				return "10M";
			case "2":
				return "100M";
			case "3":
				return "1000M";
			case "4":
				return "10G";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.5").toString())) {
			// The same column means different things per type group: for the MS types it holds
			// duplex codes 4 to 6, and for the L2 types it holds media codes 0 to 2. Other types
			// get the raw value.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "4":
					return "auto";
				case "5":
					return "full";
				case "6":
					return "half";
				default:
					return rawValue;
				}
			} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
				switch (rawValue) {
				case "0":
					return "copper";
				case "1":
					return "fiber or copper";
				case "2":
					return "fiber";
				default:
					return rawValue;
				}
			} else {
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.6").toString())) {
			// Column .6 is an enable flag on the MS types but a speed code on the L2 types. The
			// port table is laid out differently in the two groups.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "0":
					return "disable";
				case "1":
					return "enable";
				default:
					return rawValue;
				}
			} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
				switch (rawValue) {
				case "0":
					return "auto";
				case "1":
					return "10M";
				case "2":
					return "100M";
				case "3":
					return "1000M";
				default:
					return rawValue;
				}
			} else {
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.7").toString())) {
			// Column .7 is again an enable flag on the MS types, but it holds duplex codes 4 to 6
			// on the L2 types. mapOidValueColor colours this column only for the MS types.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "0":
					return "disable";
				case "1":
					return "enable";
				default:
					return rawValue;
				}
			} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
				switch (rawValue) {
				case "4":
					return "auto";
				case "5":
					return "full";
				case "6":
					return "half";
				default:
					return rawValue;
				}
			} else {
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.8").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".3.1.2.1.9").toString())) {

			// Columns .8 and .9 are decoded only for the L2 types; for any other type the raw
			// value is returned.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
				switch (rawValue) {
				case "0":
					return "disable";
				case "1":
					return "enable";
				default:
					return rawValue;
				}
			} else {
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.4.1.1.3").toString())) {
			// Port isolation column, decoded only for the MS types.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "0":
					return "normal";
				case "1":
					return "isolation";
				default:
					return rawValue;
				}
			} else {
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.2.1.0").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".4.3.1.1.0").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".4.3.2.1.0").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".6.2.4.1.2").toString())) {
			// Four enable flags under different subtrees that use the same 0/1 coding for every
			// device type.
			switch (rawValue) {
			case "0":
				return "disable";
			case "1":
				return "enable";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".6.2.4.1.3").toString())) {
			// Port forwarding state; mapOidValueColor paints 0 green and 1 red for the MS types.
			switch (rawValue) {
			case "0":
				return "forward";
			case "1":
				return "block";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.2.2.1.3").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".3.2.2.1.4").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".3.3.1.1.2").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".3.3.1.1.3").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".3.3.1.1.4").toString())) {
			// Rate-limit columns where 0 means unlimited; any other value is a number and is shown
			// as it is.
			switch (rawValue) {
			case "0":
				return "no limit";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.5.3.2.1.5").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".4.1.3.2.1.5").toString())) {
			// PoE priority column under both PoE subtrees (.3.5.3 for the MS types, .4.1.3 for the
			// L2 types), decoded the same way for both.
			switch (rawValue) {
			case "0":
				return "low";
			case "1":
				return "medium";
			case "2":
				return "high";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.5.3.2.1.6").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".4.1.3.2.1.6").toString())) {
			/*
			 * PoE port state
			 */
			switch (rawValue) {
			case "0":
				return "off";
			case "1":
				return "on";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".4.3.1.2.0").toString())) {
			// A scalar taking 0 or 1.
			switch (rawValue) {
			case "0":
				/*
				 * The scheduling mode is relative priority
				 */
				return "relativePriority";
			case "1":
				/*
				 * The scheduling mode is absolute priority
				 */
				return "absolutePriority";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".4.1.1.0").toString())) {
			/*
			 * Mode of the load balancing
			 */
			switch (rawValue) {
			// The codes start at 1, so a reported 0 passes through unchanged.
			case "1":
				return "srcMacAndDstMac";
			case "2":
				return "srcMAC";
			case "3":
				return "dstMAC";
			case "4":
				return "srcIpAndDstIp";
			case "5":
				return "srcIP";
			case "6":
				return "dstIP";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".4.1.2.1.3").toString())) {
			/*
			 * Link aggregation mode
			 */
			switch (rawValue) {
			case "1":
				return "manualAggregation";
			case "2":
				return "staticLacpAggregation";
			case "3":
				return "dynamicLacpAggregation";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".4.1.2.1.6").toString())) {
			/*
			 * Status of the aggregation entry
			 */
			switch (rawValue) {
			case "1":
				return "active";
			case "2":
				return "create";
			case "3":
				return "destroy";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".4.2.1.1.3").toString())
				|| oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
						.append(".5.1.1.1.3").toString())) {
			/*
			 * Port mode
			 */
			switch (rawValue) {
			// Only codes 1 and 3 are named; code 2 and others are shown raw.
			case "1":
				return "access";
			case "3":
				return "trunk";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".2.1.1.0").toString())) {
			/*
			 * Set the time zone
			 */
			switch (rawValue) {

			/*
			 * GMT-x
			 */
			case "-1":
				// Offsets that have several zones are coded as the hour followed by a digit: -31
				// and -32 are both GMT-3, and 81 and 82 are both GMT+8. Offsets with one zone use
				// the bare hour, such as -8 or 5. The codes 1 and 2 are GMT 0 zones, not GMT+1 or
				// GMT+2, so they must not be read as hours.
				return "gMT-01-Azores-Cape-Verde-Is";
			case "-2":
				return "gMT-02-Mid-Atlantic";
			case "-31":
				return "gMT-03-Buenos-Aires-Georgetown";
			case "-32":
				return "gMT-03-Brazil-East-Greenland";
			case "-41":
				return "gMT-04-Bolivia-Venezuela";
			case "-42":
				return "gMT-04-Atlantic-Time-Canada-Brazil-West";
			case "-51":
				return "gMT-05-Indiana-East-Colombia-Panama";
			case "-52":
				return "gMT-05-Eastern-Time-USA-and-Canada";
			case "-61":
				return "gMT-06-Mexico";
			case "-62":
				return "gMT-06-Central-Time-USA-and-Canada";
			case "-71":
				return "gMT-07-Arizona";
			case "-72":
				return "gMT-07-Mountain-Time-USA-and-Canada";
			case "-8":
				return "gMT-08-Pacific-Time-USA-and-Canada-Tijuana";
			case "-9":
				return "gMT-09-Alaska";
			case "-10":
				return "gMT-10-Hawaii";
			case "-11":
				return "gMT-11-Midway-Island-Samoa";
			case "-12":
				return "gMT-12-Eniwetok-kwajalein";

			/*
			 * GMT 0
			 */
			case "1":
				return "gMT-Gambia-Liberia-Morocco";
			case "2":
				return "gMT-Greenwich-Mean-Time-Dublin-Edinburgh-Lisbon-London";
			/*
			 * GMT+1
			 */
			case "11":
				return "gMT01-Amsterdam-Berlin-Rome-Copenhagen-Madrid-Paris-Vilnius";
			case "12":
				return "gMT01-Tunisia";
			/*
			 * GMT+2
			 */
			case "21":
				return "gMT02-South-Africa";
			case "22":
				return "gMT02-Helsinki-Jerusalem-Athens-kiev-bucharest-Ankara";

			/*
			 * GMT+3
			 */
			case "31":
				return "gMT03-Moscow-ST-Petersburg-Volgograd";
			case "32":
				return "gMT03-Baghdad-Amman-Kuwait-City";
			/*
			 * GMT+4
			 */
			case "41":
				return "gMT04-Yerevan";
			case "42":
				return "gMT04-Abu-Dhabi-Muscat";

			/*
			 * GMT+5
			 */
			case "5":
				return "gMT05-Islamabad-Karachi-Tashkent";
			/*
			 * GMT+6
			 */
			case "6":
				return "gMT06-Almaty-Dhaka";
			/*
			 * GMT+7
			 */
			case "7":
				return "gMT07-Bangkok-Hanoi-Jakarta";

			/*
			 * GMT+8
			 */
			case "81":
				return "gMT08-Beijing-Chongqing-Hong-Kong-Urumqi-Australia-Western";
			case "82":
				return "gMT08-Singapore-Taipei";
			/*
			 * GMT+9
			 */
			case "91":
				return "gMT09-Osaka-Sapporo-Tokyo";
			case "92":
				return "gMT09-Seoul";

			/*
			 * GMT+10
			 */
			case "101":
				return "gMT10-Guam-Port-Moresby";
			case "102":
				return "gMT10-Sydney";

			/*
			 * GMT+11
			 */
			case "110":
				// GMT+11 is coded as 110 instead of following the hour-plus-digit pattern used for
				// +10 and +12.
				return "-Magadan-Solomon-Is-New-Caledonia";

			/*
			 * GMT+12
			 */
			case "121":
				return "gMT12-Suvarna";
			case "122":
				return "gMT12-Auckland-Wellington";

			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".2.1.2.0").toString())) {
			// A scalar with 0/1 codes rendered as no/yes.
			switch (rawValue) {
			case "0":
				return "no";
			case "1":
				return "yes";
			default:
				return rawValue;
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".2.1.3.0").toString())) {
			/*
			 * Time source
			 */
			switch (rawValue) {
			// Selects whether the clock is set locally or from NTP.
			case "0":
				return "local";
			case "1":
				return "ntp";
			default:
				return rawValue;
			}

		} else {
			/*
			 * just return the raw value from device response.
			 */
			return rawValue;
		}
	}

	/**
	 * set the color by oid.
	 */
	public static Color mapOidValueColor(DeviceObject device, String oid, String rawValue) {
		// Returns null whenever no colour applies, so callers must keep their default colour in
		// that case. Branches are tried in order, as in mapOidValue.
		Color color = null;

		// ifAdminStatus or ifOperStatus: up, down and testing get colours, and any other code
		// falls through to the final null return.
		if (oid.startsWith(".1.3.6.1.2.1.2.2.1.7") || oid.startsWith(".1.3.6.1.2.1.2.2.1.8")) {

			switch (rawValue) {
			case "1":
				// up;
				return GuiApplicationMain.cPastelLightGreen;
			case "2":
				// down;
				return GuiApplicationMain.cPastelLightRed;
			case "3":
				// testing;
				return GuiApplicationMain.cPastelLightOrange;
			default:
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.7").toString())) {
			// On the MS types, column .7 is the enable flag that mapOidValue decodes; other device
			// types fall through to null.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "0":
					// disable
					return GuiApplicationMain.cPastelLightRed;
				case "1":
					// enable
					return GuiApplicationMain.cPastelLightGreen;
				default:
					return null;
				}
			}

		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".3.1.2.1.9").toString())) {
			// On the L2 types, the enable flag that is coloured is column .9.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
				switch (rawValue) {
				case "0":
					// disable
					return GuiApplicationMain.cPastelLightRed;
				case "1":
					// enable
					return GuiApplicationMain.cPastelLightGreen;
				default:
					return null;
				}
			}
		} else if (oid.startsWith(new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(getSnmpOID(device))
				.append(".6.2.4.1.3").toString())) {
			// Forward is painted green and block red; only the MS types are coloured.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				switch (rawValue) {
				case "0":
					// forward
					return GuiApplicationMain.cPastelLightGreen;
				case "1":
					// block
					return GuiApplicationMain.cPastelLightRed;
				default:
					return null;
				}
			}
		}

		// Still null at this point, because every coloured case returns directly.
		return color;
	}

	/**
	 * convert display value to presentation according to parsing data.
	 */
	public static String getValue(DeviceObject device, SNMP_OBJECT_TYPE type, String oid, String rawValue) {

		// With a null type, the raw value is returned unchanged.
		String text = rawValue;

		if (type != null) {
			switch (type) {
			case HEXSTRING:
				// Hex values are expected as colon-separated bytes. Decoded newlines become spaces
				// so the text stays on one line, for example "41:0a:42" becomes "A B". Input that
				// cannot be decoded is passed through as is.
				text = UtepoHelper.convertHexToString(rawValue, ":");
				text = text.replaceAll("\n", " ");
				break;

			case INTEGER:
				// Only INTEGER values go through the OID-specific code tables.
				text = mapOidValue(device, oid, rawValue);
				break;

			case DISPLAYSTRING:
				text = rawValue;
				break;

			// Timeticks are shown as the raw count, without converting it to a duration.
			case TIMETICKS:
				text = rawValue;
				break;

			default:
				break;
			}
		}

		return text;
	}

	/**
	 * find the index of the value at the settable combo index list.
	 */
	public static int findIntValueIndex(String valueStr, int[] valuesMap) {
		// With no valuesMap, the parsed value itself is the combo index. Otherwise the result is
		// the position of the value in valuesMap. Example: valuesMap {0, 1, 3} with "3" gives 2,
		// and "2" gives -1 because ArrayUtils.indexOf returns -1 when the value is not found. Text
		// that does not parse also leaves -1 and is logged.
		int valueIdx = -1;

		try {
			if (valuesMap == null) {
				valueIdx = Integer.parseInt(valueStr);
			} else {
				valueIdx = ArrayUtils.indexOf(valuesMap, Integer.parseInt(valueStr));
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return valueIdx;
	}
}
