/*
 * Holds the application-wide state as a lazily created singleton: a string-keyed configuration map
 * seeded with defaults in the constructor, the resolved storage folders, the active locale and
 * resource bundle, login state, and a registry of named timers. Startup code sets the client and
 * server mode flags and then calls initApplicationPath before loadApplicationConfigData, because
 * the folder name and some loading choices depend on those flags. The loader overlays either a
 * serialized map or a legacy XML file onto the defaults. Helpers validate and format IPv4, IPv6,
 * MAC, number, byte-count and duration values. Device methods run SNMP and UDP discovery, compare
 * cached device frames with fresh switch reads, and save, load or build device images whose SNMP
 * credentials come from the same configuration map.
 */
package com.selvevio.applicationLogic;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.UdpDatagramOperations;
import com.selvevio.tools.vlanManager.VlanManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;

import org.apache.commons.validator.routines.InetAddressValidator;

import resources.Localization;

public class ApplicationLogic implements ApplicationConfigKeysAndErrors {

	public static enum NmpMode {
		NETMGNT, SMARTOFFICE
	};

	/**
	 * The single shared instance. It is created on the first call to getApplicationLogicInstance
	 * and is also read directly by loadApplicationConfigData and autoDiscoverySelvevioSwitch.
	 */
	private static ApplicationLogic al = null;
	/**
	 * Client mode makes checkSwitchDataSend delegate to the remote side, caps maxPollThread at 10
	 * when loading the legacy config, and makes the loader read server connection properties.
	 * initApplicationPath also uses it to pick the folder name.
	 */
	public boolean nmpClientMode = false;
	/**
	 * Server mode changes the folder name, stops initApplicationPath from writing app_path into
	 * the config, and makes discovery and the IPv6 checks read the server's own settings instead
	 * of this config map.
	 */
	public boolean nmpServerMode = false;
	public boolean nmpServerServiceMode = false;
	public NmpMode currentNmpMode = NmpMode.NETMGNT;
	/**
	 * Plain flag stored and returned by its setter and getter; nothing else in this class reads
	 * it.
	 */
	private boolean currentApplicationStatus = false;
	/**
	 * Set only by checkLogin. It becomes true when the admin name matches and false for the user
	 * name, and a failed login leaves it unchanged.
	 */
	private boolean adminLogged = false;
	private DesEncrypter encrypter;
	/**
	 * Folder holding config.nmpcfg, config.nmpcfg_tmp and config.xml. It starts as the user's home
	 * and is replaced by initApplicationPath.
	 */
	private String staticAppPath = System.getProperty("user.home");
	/**
	 * Folder for application data. It can differ from staticAppPath once a loaded config supplies
	 * app_path, and checkAppDataPath resets it to staticAppPath if the folder is missing.
	 */
	private String dataPath = System.getProperty("user.home");
	/**
	 * Every setting is a String, including flags ("0"/"1") and numbers. Keys absent from a loaded
	 * file keep the defaults put here by the constructor, because loading uses putAll on top of
	 * them.
	 */
	private HashMap<String, String> config;
	/**
	 * Named timers. Adding a key that already exists cancels the previous timer first, so each key
	 * has at most one live timer. The map is created lazily, so it can be null until the first
	 * add.
	 */
	public HashMap<String, Timer> loopsTimers_10G;
	public Locale locale;
	public ResourceBundle bundle = null;
	/**
	 * Comparator for IPv4 addresses
	 */
	public Comparator<Object> ipComparator = new Comparator<Object>() {

		@Override
		public int compare(Object a, Object b) {
			// Both arguments must be valid IPv4 strings. Any other pair, or a parse failure,
			// yields -1. Valid pairs are compared as 32-bit numbers, not as text.
			if (a instanceof String && ApplicationLogic.this.isValidIPv4((String) a) && b instanceof String
					&& ApplicationLogic.this.isValidIPv4((String) b)) {
				// A i B to IP
				try {
					String[] ipBytesA = ((String) a).split("\\.");
					String[] ipBytesB = ((String) b).split("\\.");
					long aa = 0;
					long bb = 0;
					for (int i = 3; i >= 0; --i) {
						aa += (Integer.parseInt(ipBytesA[i]) % 256) * Math.pow(256, 3 - i);
						bb += (Integer.parseInt(ipBytesB[i]) % 256) * Math.pow(256, 3 - i);
					}
					if (aa > bb) {
						return 1;
					} else if (aa < bb) {
						return -1;
					} else {
						return 0;
					}
				} catch (NumberFormatException e) {
					return -1;
				}
			} else {
				return -1;
			}
		}
	};

	/**
	 * Marker inserted by pathLengthShortener where characters were cut out; its length (3) sets
	 * how much room the cut needs.
	 */
	public static final String SHORTENER_ELLIPSE = "...";

	/**
	 * Forces an English default locale before loading the resource bundle, so the UI starts in
	 * English until a saved "lang" value or reloadApplicationTranslation changes it.
	 */
	private ApplicationLogic() {
		
		Locale.setDefault(Locale.ENGLISH);
		this.locale = Locale.getDefault();
		this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
		// The encrypter is used only by the legacy XML loader, to decrypt stored passwords and
		// community strings.
		this.encrypter = new DesEncrypter("CHANGE_ME_PASSPHRASE");
		// Default for every known key. Later loads only overwrite, so any key read elsewhere
		// without a null check relies on being seeded here.
		this.config = new HashMap<String, String>();
		this.config.put("defSnmpVer", "1");
		this.config.put("defSnmpUsmUser", "user");
		this.config.put("defSnmpAuthAlg", "MD5");
		this.config.put("defSnmpAuthPass", "password");
		this.config.put("defSnmpPrivAlg", "DES");
		this.config.put("defSnmpPrivPass", "password");
		this.config.put("defSnmpContext", "context");
		this.config.put("defSnmpGet", "public");
		this.config.put("defSnmpSet", "private");
		this.config.put("defTrapComm", "public");
		this.config.put("defSnmpRet", "2");
		this.config.put("defSnmpTO", "3");
		this.config.put("defSnmpTrapStart", "1");
		this.config.put("defSnmpTrapInterface", "0.0.0.0");
		this.config.put("defBootpListenerStart", "0");
		this.config.put("ipv6Enabled", "0");
		this.config.put("ipv6Interface", "0:0:0:0:0:0:0:0");
		this.config.put("ipv4DiscoveryInterface", "0.0.0.0");
		this.config.put("ipv6DiscoveryEnabled", "0");
		this.config.put("ipv6DiscoveryInterface", "0:0:0:0:0:0:0:0");
		this.config.put("defFtpLog", "admin");
		this.config.put("defFtpPass", "password");
		this.config.put("ssUname", "local");
		this.config.put("ssPass", "admin");
		this.config.put("ssUnameG6", "admin");
		this.config.put("ssPassG6", "administrator");
		this.config.put("poolAuto", "1");
		this.config.put("poolAutoInt", "10");
		// The admin password default comes from branding data rather than a literal; the legacy
		// loader's failure paths restore the same value.
		this.config.put("admPass", com.selvevio.applicationLogic.Versionization.getBrandingData("admin_pass"));
		this.config.put("usrPass", "user");
		this.config.put("expTreeOnDragOver", "1");
		this.config.put("displayTree", "1");
		this.config.put("autoLockDeviceList", "1");
		this.config.put("treeFontName", "Arial");
		this.config.put("textFontName", "Arial");
		this.config.put("logFontName", "Arial");
		this.config.put("treeFontStyle", "Reg");
		this.config.put("textFontStyle", "Reg");
		this.config.put("logFontStyle", "Reg");
		this.config.put("treeFontSize", "8");
		this.config.put("textFontSize", "8");
		this.config.put("logFontSize", "8");
		this.config.put("logEnabled", "1");
		this.config.put("logSize", "50");
		this.config.put("logFileCount", "20");
		this.config.put("logBigAction", "1");
		this.config.put("logType", "1");
		this.config.put("smtpEnable", "0");
		this.config.put("smtpAddr", "");
		this.config.put("smtpUser", "");
		this.config.put("smtpPass", "");
		this.config.put("smtpAuthReq", "0");
		this.config.put("smtpEncrypt", "0");
		this.config.put("smtpPort", "25");
		this.config.put("smtpMail", "NMP@your_domain.com");
		this.config.put("smtpRec1", "");
		this.config.put("smtpRec2", "");
		this.config.put("smtpRec3", "");
		this.config.put("logFilter", "0");
		this.config.put("lang", "");
		// At this point dataPath is still the user's home; initApplicationPath replaces it unless
		// server mode is set.
		this.config.put("app_path", dataPath);
		this.config.put("startupUpdateCheck", "0");
		this.config.put("autoUpdateCheckPeriod", "0");
		this.config.put("focusLogTable", "0");
		this.config.put("blinkAlarm", "0");
		this.config.put("autoAlarmList", "0");
		this.config.put("autoRemoveAlarmList", "1");
		this.config.put("proxyUse", "0");
		this.config.put("proxyHost", "127.0.0.1");
		this.config.put("proxyPort", "8080");
		this.config.put("proxyAuth", "0");
		this.config.put("proxyUser", "user");
		this.config.put("proxyPass", "password");
		this.config.put("soundAlarm", "0");
		this.config.put("soundAlarmPath", "");
		this.config.put("soundErrorPath", "");
		this.config.put("mainWinLocX", "20");
		this.config.put("mainWinLocY", "20");
		this.config.put("mainWinSizX", "800");
		this.config.put("mainWinSizY", "600");
		this.config.put("mainWinTreePrc", "20");
		this.config.put("mainWinDataPrc", "80");
		this.config.put("mainWinTxtPrc", "50");
		this.config.put("mainWinVisPrc", "50");
		this.config.put("sashLogAPrc", "80");
		this.config.put("sashLogBPrc", "20");
		this.config.put("mainWinTxtLoc", "together");
		this.config.put("logWinLocX", "20");
		this.config.put("logWinLocY", "20");
		this.config.put("logWinSizX", "700");
		this.config.put("logWinSizY", "400");
		this.config.put("tabbedLog", "false");
		this.config.put("mainWinVisLoc", "together");
		this.config.put("visWinLocX", "20");
		this.config.put("visWinLocY", "20");
		this.config.put("mainWinTopologyLoc", "together");
		this.config.put("tmWinLocX", "20");
		this.config.put("tmWinLocY", "20");
		this.config.put("tmWinSizX", "700");
		this.config.put("tmWinSizY", "400");
		this.config.put("swCommandMapUse", "1");
		this.config.put("maxPollThread", "150");
		this.config.put("dlAutosave", "1");
		this.config.put("eventSeverityStyle", "SYSLOG");
		this.config.put("vlanManagerDataOnPoll", "false");
		this.config.put("iprsStartIp", "0.0.0.0");
		this.config.put("iprsEndIp", "0.0.0.0");
		this.config.put("disoverNonMsSnmpDevices", "false");
		this.config.put("showLogFilter", "true");
		// NMPS
		this.config.put("nmps_host", "127.0.0.1");
		this.config.put("nmps_ejb_port", "4000");
		this.config.put("nmps_replication_mode", "0");
		this.config.put("nmps_slave_host", "127.0.0.1");
		this.config.put("nmps_slave_ejb_port", "4000");
		// Dla pliku firmwaru
		this.config.put("lastFirmwarePath", "");
		this.config.put("lastFirmwareName", "");
		// Dla ścieżki configu
		this.config.put("lastDevCfgPath", "");
		// Dane dotyczące ostatniego FW firmware z ftp
		this.config.put("lastFtpFirmwarePath", "");
		this.config.put("lastFtpFirmwareName", "");
		// connection data ftp
		this.config.put("lastFtpAdress", "");
		this.config.put("lastFtpPort", "");
		this.config.put("lastFtpUser", "");
		this.config.put("lastFtpPass", "");
		this.config.put("lastFtpClientsNo", "10");
		this.config.put("deleteFwFile", "true");
		// table columns sequence
		this.config.put("columnsSequence", "0-1-2-3-4-5-6-7-8-9-");
		this.config.put("tmMapPath", "");
	}

	/**
	 * Lazily builds the instance on the first call; every later call returns that same object.
	 */
	public static ApplicationLogic getApplicationLogicInstance() {
		if (al == null) {
			al = new ApplicationLogic();
		}
		return al;
	}

	/**
	 * The mode flags must be set before this call, because they choose the folder name. Returns
	 * true when the folder exists or was created. On failure the static path still points at the
	 * folder that could not be made, while the data path falls back to the user's home.
	 */
	public boolean initApplicationPath() {
		// The folder name depends on the release type and then on server mode, client mode, or
		// neither.
		String folder = ReleaseInfo.getReleaseInfo().isSBM() ? this.nmpServerMode ? "SBM Server"
				: "SBM Client" : this.nmpServerMode ? "BrivaNo Server" : this.nmpClientMode ? "BrivaNo Client" : "BrivaNo";
		File dir = new File(System.getProperty("user.home") + "/" + folder + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Checks exists again instead of trusting mkdirs, so a folder created concurrently still
		// counts as success.
		if (dir.exists()) {
			this.staticAppPath = dir.getAbsolutePath();
			this.dataPath = dir.getAbsolutePath();
			// In server mode app_path is left as it is in the config, so only the path fields
			// change.
			if (!this.nmpServerMode) {
				this.config.put("app_path", this.dataPath);
			}
			return true;
		} else {
			this.staticAppPath = dir.getAbsolutePath();
			this.dataPath = System.getProperty("user.home");
			if (!this.nmpServerMode) {
				this.config.put("app_path", this.dataPath);
			}
			return false;
		}
	}

	public String getStaticAppPath() {
		return this.staticAppPath;
	}

	public void setStaticAppPath(String staticAppPath) {
		this.staticAppPath = staticAppPath;
	}

	public String getAppDataPath() {
		return this.dataPath;
	}

	public void setAppDataPath(String path) {
		this.dataPath = path;
	}

	/**
	 * Returns false and falls back to staticAppPath, also recording it as app_path, when the data
	 * folder no longer exists. This way later writes go somewhere real.
	 */
	public boolean checkAppDataPath() {
		File dir = new File(this.dataPath);
		if (dir.exists()) {
			return true;
		} else {
			this.dataPath = this.staticAppPath;
			this.config.put("app_path", this.dataPath);
			return false;
		}
	}

	public boolean isValidIPv4(String ip) {
		if (ip == null) {
			return false;
		}
		boolean correctFormat = ip.matches("^[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}$");
		if (correctFormat) {
			boolean validIp = true;
			final String[] values = ip.split("\\.");
			for (int k = 0; k < values.length; k++) {
				// The regex already limits each group to three digits, so Short.valueOf cannot
				// overflow here. A group like 999 parses and is then rejected by the range check.
				final short v = Short.valueOf(values[k]);
				if (v < 0 || v > 255) {
					validIp = false;
					break;
				}
			}
			if (validIp) {
				final String address = ip;
				// The "0." prefix test runs only after the range check has passed.
				if (address.startsWith("0.") && !address.equals("0.0.0.0")) {
					validIp = false;
				}
			}
			return validIp;
		}
		return false;
	}

	public String longToIp(long i) {
		return (i >> 24 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i & 0xFF);
	}

	/**
	 * Returns the address as an unsigned 32-bit value held in a long, or -255 when the string is
	 * not a valid IPv4 address. Callers can tell the two apart because valid results are never
	 * negative.
	 */
	public long ipToLong(String addr) {
		if (this.isValidIPv4(addr)) {
			String[] addrArray = addr.split("\\.");
			long num = 0;
			for (int i = 0; i < addrArray.length; i++) {
				int power = 3 - i;
				num += (Integer.parseInt(addrArray[i]) % 256 * Math.pow(256, power));
			}
			return num;
		}
		return -255l;
	}

	/**
	 * Delegates to Apache Commons Validator. Any exception it throws is turned into false.
	 */
	public boolean isValidIPv6(String ip) {
		try {
			return InetAddressValidator.getInstance().isValidInet6Address(ip);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Expects six two-digit hex groups joined by the given separator, with all letters lowercase
	 * or all uppercase. With ":" the string "aa:bb:cc:dd:ee:ff" passes and "aA:bb:cc:dd:ee:ff"
	 * fails.
	 */
	public boolean isValidMac(String mac, String separator) {
		// The separator is placed inside a character class, so each of its characters is accepted
		// at each join position. matches() must cover the whole string, so text before or after is
		// rejected.
		boolean correctFormat = mac.matches("[0-9a-f][0-9a-f][" + separator + "][0-9a-f][0-9a-f][" + separator + "]"
				+ "[0-9a-f][0-9a-f][" + separator + "][0-9a-f][0-9a-f][" + separator + "]" + "[0-9a-f][0-9a-f]["
				+ separator + "]" + "[0-9a-f][0-9a-f]" + "|"
				+ "[0-9A-F][0-9A-F][" + separator + "][0-9A-F][0-9A-F][" + separator + "]" + "[0-9A-F][0-9A-F]["
				+ separator + "][0-9A-F][0-9A-F][" + separator + "]" + "[0-9A-F][0-9A-F][" + separator + "]"
				+ "[0-9A-F][0-9A-F]");
		return correctFormat;
	}

	/**
	 * True only when the string parses as a Java int, so null, blanks, decimals and values outside
	 * the int range all give false.
	 */
	public boolean isValidNumber(String number) {
		try {
			Integer.parseInt(number);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Scales by 1000 (SI) or 1024 (binary) and adds the unit prefix, with "i" for binary. Under an
	 * English locale, 1536 bytes with si=false gives "1.5 KiB" and 1500 with si=true gives "1.5
	 * kB". Any exception falls back to the raw byte count.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		try {
			int unit = si ? 1000 : 1024;
			if (bytes < unit)
				return bytes + " B";
			// exp is the largest power of the unit that does not exceed the byte count. It indexes
			// the prefix string starting at 1, because values below one unit already returned.
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
			return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		} catch (Exception e) {
			return bytes + " B";
		}
	}

	/**
	 * Splits a millisecond count into days, hours, minutes and seconds, always ending with the
	 * remaining milliseconds. Example: 90061001 gives "1 days 1 hours 1 minutes 1 seconds 1 ms".
	 */
	public static String milisecondsToHumanReadableUptime(long uptime) {
		int SECOND = 1000;
		int MINUTE = 60 * SECOND;
		int HOUR = 60 * MINUTE;
		int DAY = 24 * HOUR;
		try {
			long ms = uptime;
			StringBuffer text = new StringBuffer("");
			// Each step appends the whole units and keeps the remainder for the next, smaller
			// unit.
			if (ms > DAY) {
				text.append(ms / DAY).append(" days ");
				ms %= DAY;
			}
			if (ms > HOUR) {
				text.append(ms / HOUR).append(" hours ");
				ms %= HOUR;
			}
			if (ms > MINUTE) {
				text.append(ms / MINUTE).append(" minutes ");
				ms %= MINUTE;
			}
			if (ms > SECOND) {
				text.append(ms / SECOND).append(" seconds ");
				ms %= SECOND;
			}
			text.append(ms + " ms");
			return text.toString();
		} catch (Exception e) {
			return uptime + " ms";
		}
	}

	/**
	 * Method shortens the path to absolute limit defined in number of
	 * characters. It keeps the file name as long as possible at the end.
	 * 
	 * @param path
	 *            string
	 * @param limit
	 *            characters
	 * @return shortened path string
	 */
	public String pathLengthShortener(String path, int limit) {
		// Paths that already fit are returned unchanged. Otherwise the result is always exactly
		// limit characters long.
		if (path.length() <= limit) {
			return path;
		} else {
			char[] shortPathArray = new char[limit];
			char[] pathArray = path.toCharArray();
			char[] ellipseArray = SHORTENER_ELLIPSE.toCharArray();
			int pathindex = (pathArray.length - 1);
			int shortpathindex = limit - 1;
			int i;
			// Copies the file name from the end backwards until a '/' or '\' separator is met or
			// the limit is filled. i ends as the number of name characters kept.
			for (i = 0; i < limit && pathArray[pathindex - i] != '/' && pathArray[pathindex - i] != '\\'; ++i) {
				shortPathArray[shortpathindex - i] = pathArray[pathindex - i];
			}
			// free is the room left in front of the kept name. Example:
			// "C:/data/projects/report.txt" with limit 20 keeps "report.txt" (10 characters),
			// which leaves 10 free.
			int free = limit - i;
			// When fewer than three slots are free, the ellipsis overwrites the first three
			// characters of the kept name. For example, a 30-character name with no separator and
			// limit 20 becomes "..." followed by its last 17 characters.
			if (free < SHORTENER_ELLIPSE.length()) {
				for (int j = 0; j < ellipseArray.length; ++j) {
					shortPathArray[j] = ellipseArray[j];
				}
			} else {
				// skracanie strony
				int j;
				// Fills the free room with the start of the path, stopping three short so the
				// ellipsis fits right before the name. In the example this gives "C:/data" + "..."
				// + "report.txt" = 20 characters.
				for (j = 0; j + ellipseArray.length < free; ++j) {
					shortPathArray[j] = pathArray[j];
				}
				for (int k = 0; j + k < free; ++k) {
					shortPathArray[j + k] = ellipseArray[k];
				}
			}
			return new String(shortPathArray);
		}
	}

	/**
	 * Cancels every registered timer and empties the map. The map object itself is kept, so later
	 * adds reuse it.
	 */
	public void stopAllPlannedTasks() {
		if (this.loopsTimers_10G != null) {
			Object[] keySet = this.loopsTimers_10G.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				this.loopsTimers_10G.get(keySet[i]).cancel();
			}
			this.loopsTimers_10G.clear();
		}
	}

	/**
	 * Replacing a key cancels the timer already stored under it, so the previous task stops
	 * running before the new one takes its place.
	 */
	public void addNew10GLoopTimer(String key, Timer timer) {
		if (this.loopsTimers_10G == null) {
			this.loopsTimers_10G = new HashMap<String, Timer>();
		}
		if (!this.loopsTimers_10G.containsKey(key)) {
			this.loopsTimers_10G.put(key, timer);
		} else {
			this.loopsTimers_10G.get(key).cancel();
			this.loopsTimers_10G.put(key, timer);
		}

	}

	/**
	 * Cancels before removing, so a removed timer cannot keep firing. Unknown keys and a
	 * never-created map are ignored.
	 */
	public void remove10GLoopTimer(String key) {
		if (this.loopsTimers_10G != null && this.loopsTimers_10G.containsKey(key)) {
			this.loopsTimers_10G.get(key).cancel();
			this.loopsTimers_10G.remove(key);
		}
	}

	/**
	 * True while at least one timer is registered. Timers that finished on their own stay counted
	 * until they are removed.
	 */
	public boolean anyUnfinishedLoopTimer() {
		if (this.loopsTimers_10G != null && this.loopsTimers_10G.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the whole configuration map with Java serialization to config.nmpcfg in
	 * staticAppPath, creating the folder when needed. Write errors are silently dropped.
	 */
	public boolean saveApplicationConfigData() {
		boolean test = false;
		File dir = new File(this.staticAppPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				test = false;
			}
		}
		if (dir.exists()) {
			// The same file name is read by loadApplicationConfigData and copied by exportCfgFile.
			File file = new File(dir.getAbsolutePath() + "/config.nmpcfg");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this.config);
				oos.close();
				fos.close();
			} catch (Exception e) {
			}
		}
		return test;
	}

	/**
	 * Result codes: 0 loaded, 1 file not found, 2 the file holds something other than a map or an
	 * unknown class, 3 read error. When no config.nmpcfg exists, the legacy XML loader runs and
	 * supplies the code.
	 */
	public int loadApplicationConfigData() {
		int result = 0;
		// A file left by importCfgFile is applied here, replacing the current config before it is
		// read. This is why an import only takes effect on the next load.
		File cfgFileTmp = new File(this.staticAppPath + "/config.nmpcfg_tmp");
		if (cfgFileTmp.exists()) { // a pending imported config replaces the
									// current one
			FileOperations.copyFile(this.staticAppPath + "/config.nmpcfg_tmp",
					this.staticAppPath + "/config.nmpcfg");
			cfgFileTmp.delete();
		}
		File cfgFile = new File(this.staticAppPath + "/config.nmpcfg");
		if (cfgFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(cfgFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object o = ois.readObject();
				if (o instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> tmpConfig = (HashMap<String, String>) o;
					// Overlaying keeps constructor defaults for keys the saved map lacks, so files
					// written before a key existed still yield a complete config.
					this.config.putAll(tmpConfig);
					// The saved data folder becomes active immediately; checkAppDataPath can later
					// fall back if that folder is gone.
					this.setAppDataPath(this.config.get("app_path"));
					String tempStr = this.config.get("lang");
					// Only these four language codes change the locale and reload localization.
					// Any other value, including the empty default, keeps the current locale.
					if (tempStr.equals("pl") || tempStr.equals("en") || tempStr.equals("fr") || tempStr.equals("de")) {
						Locale.setDefault(new Locale(tempStr, ""));
						this.locale = Locale.getDefault();
						this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
						Localization.reloadLocalization();
					}
					// In client mode a properties file in the working directory overrides the
					// server connection keys. It runs after the merge, so these values win over
					// the saved config.
					if (al.nmpClientMode) {
						String file_name = ReleaseInfo.getReleaseInfo().isSBM() ? "sbm_server.properties"
								: "enterprise_server.properties";
						if (new File(file_name).exists()) {
							FileInputStream fis_srv_props = new FileInputStream(file_name);
							if (fis_srv_props != null) {
								Properties srv_props = new Properties();
								srv_props.load(fis_srv_props);
								fis_srv_props.close();
								if (srv_props.containsKey("server_address"))
									this.config.put("nmps_host", srv_props.getProperty("server_address"));
								if (srv_props.containsKey("server_port"))
									this.config.put("nmps_ejb_port", srv_props.getProperty("server_port"));
								// Replication is stored as "1" only for the exact value "enable";
								// any other value gives "0".
								if (srv_props.containsKey("replication_mode"))
									this.config.put("nmps_replication_mode",
											srv_props.getProperty("replication_mode").equals("enable") ? "1" : "0");
								if (srv_props.containsKey("replication_slave_server_address"))
									this.config.put("nmps_slave_host",
											srv_props.getProperty("replication_slave_server_address"));
								if (srv_props.containsKey("replication_slave_server_port"))
									this.config.put("nmps_slave_ejb_port",
											srv_props.getProperty("replication_slave_server_port"));
							}
						}
					}
					ois.close();
				} else {
					ois.close();
					result = 2;
				}
			} catch (FileNotFoundException e) {
				NmpLogManager.getLogManager().debugLog(e);
				result = 1;
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
				result = 3;
			} catch (ClassNotFoundException e) {
				NmpLogManager.getLogManager().debugLog(e);
				result = 2;
			}
		} else {
			// A missing binary config triggers the legacy XML format instead of returning an
			// error.
			result = this.loadOldApplicationConfigData();
		}
		return result;
	}

	/**
	 * Parses the legacy config.xml by locating opening and closing tags with indexOf and taking
	 * the text between them; no XML parser is involved. Result codes match
	 * loadApplicationConfigData: 0 ok, 1 not found, 2 required tags missing, 3 read error.
	 */
	private int loadOldApplicationConfigData() {
		int result = 0;
		File cfgFile = new File(this.staticAppPath + "/config.xml");
		try {
			InputStream in = null;
			byte[] buf = null;
			// The file is read in chunks into a list and then joined into one array of the exact
			// total size.
			int bufLen = 20 * 1024 * 1000;
			// Load old config file (xml)
			in = new BufferedInputStream(new FileInputStream(cfgFile));
			buf = new byte[bufLen];
			byte[] tmp = null;
			int len = 0;
			List<byte[]> data = new ArrayList<byte[]>(24);
			while ((len = in.read(buf, 0, bufLen)) != -1) {
				tmp = new byte[len];
				System.arraycopy(buf, 0, tmp, 0, len);
				data.add(tmp);
			}
			in.close();
			len = 0;
			for (int i = 0; i < data.size(); i++) {
				len += data.get(i).length;
			}
			buf = new byte[len];
			len = 0;
			for (int i = 0; i < data.size(); i++) {
				tmp = data.get(i);
				System.arraycopy(tmp, 0, buf, len, tmp.length);
				len += tmp.length;
			}
			// Decoded with the platform default charset.
			String cfgFileData = new String(buf);

			// checkCfgFile guarantees that the tags read later without their own guard are
			// present, so their substring calls find both tags. Tags outside that list are each
			// guarded with indexOf before use.
			if (this.checkCfgFile(cfgFileData)) {
				// The added offset is the opening tag's length, so the substring starts right
				// after it; "<defaultSnmpVersion>" is 20 characters. Every extraction below
				// follows this pattern, e.g. "<logSize>" uses 9.
				if (cfgFileData.indexOf("<defaultSnmpVersion>") != -1 && cfgFileData.indexOf("</defaultSnmpVersion>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpVersion>") + 20,
							cfgFileData.indexOf("</defaultSnmpVersion>"));
					this.config.put("defSnmpVer", tempStr);
				} else {
					this.config.put("defSnmpVer", "2c");
				}

				if (cfgFileData.indexOf("<defaultSnmpUsmUser>") != -1 && cfgFileData.indexOf("</defaultSnmpUsmUser>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpUsmUser>") + 20,
							cfgFileData.indexOf("</defaultSnmpUsmUser>"));
					this.config.put("defSnmpUsmUser", tempStr);
				} else {
					this.config.put("defSnmpUsmUser", "user");
				}

				if (cfgFileData.indexOf("<defaultSnmpAuthAlg>") != -1 && cfgFileData.indexOf("</defaultSnmpAuthAlg>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpAuthAlg>") + 20,
							cfgFileData.indexOf("</defaultSnmpAuthAlg>"));
					this.config.put("defSnmpAuthAlg", tempStr);
				} else {
					this.config.put("defSnmpAuthAlg", "MD5");
				}

				if (cfgFileData.indexOf("<defaultSnmpAuthPass>") != -1 && cfgFileData.indexOf("</defaultSnmpAuthPass>") != -1) {
					// Secret values are stored encrypted in the legacy file and decrypted with the
					// instance's encrypter before entering the map, so the map holds plain text.
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpAuthPass>") + 21,
							cfgFileData.indexOf("</defaultSnmpAuthPass>"));
					this.config.put("defSnmpAuthPass", this.encrypter.decrypt(tempStr));
				} else {
					this.config.put("defSnmpAuthPass", "password");
				}

				if (cfgFileData.indexOf("<defaultSnmpPrivAlg>") != -1 && cfgFileData.indexOf("</defaultSnmpPrivAlg>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpPrivAlg>") + 20,
							cfgFileData.indexOf("</defaultSnmpPrivAlg>"));
					this.config.put("defSnmpPrivAlg", tempStr);
				} else {
					this.config.put("defSnmpPrivAlg", "DES");
				}

				if (cfgFileData.indexOf("<defaultSnmpPrivPass>") != -1 && cfgFileData.indexOf("</defaultSnmpPrivPass>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpPrivPass>") + 21,
							cfgFileData.indexOf("</defaultSnmpPrivPass>"));
					this.config.put("defSnmpPrivPass", this.encrypter.decrypt(tempStr));
				} else {
					this.config.put("defSnmpPrivPass", "password");
				}

				if (cfgFileData.indexOf("<defaultSnmpContext>") != -1 && cfgFileData.indexOf("</defaultSnmpContext>") != -1) {
					String tempStr = cfgFileData.substring(cfgFileData.indexOf("<defaultSnmpContext>") + 20,
							cfgFileData.indexOf("</defaultSnmpContext>"));
					this.config.put("defSnmpContext", tempStr);
				} else {
					this.config.put("defSnmpContext", "password");
				}

				// No fallback for the community strings: the required-tag check has already
				// confirmed their tags exist.
				this.config.put(
						"defSnmpGet",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<defaultSnmpGetComm>") + 20,
								cfgFileData.indexOf("</defaultSnmpGetComm>"))));
				this.config.put(
						"defSnmpSet",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<defaultSnmpSetComm>") + 20,
								cfgFileData.indexOf("</defaultSnmpSetComm>"))));
				this.config.put(
						"defTrapComm",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<defaultSnmpTrapComm>") + 21,
								cfgFileData.indexOf("</defaultSnmpTrapComm>"))));
				this.config.put(
						"smtpPass",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<smtpPass>") + 10,
								cfgFileData.indexOf("</smtpPass>"))));
				// Numeric fields parse to int, and non-numeric content falls back to a fixed
				// default, as in the blocks that follow.
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<defaultSnmpRetries>") + 20,
							cfgFileData.indexOf("</defaultSnmpRetries>")));
					this.config.put("defSnmpRet", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("defSnmpRet", "2");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<defaultSnmpTimeOut>") + 20,
							cfgFileData.indexOf("</defaultSnmpTimeOut>")));
					this.config.put("defSnmpTO", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("defSnmpTO", "2");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<logSize>") + 9,
							cfgFileData.indexOf("</logSize>")));
					this.config.put("logSize", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("logSize", "512");
				}
				// Optional tag: both the presence check and the parse have their own fallback, so
				// older files without it still load.
				if (cfgFileData.indexOf("<logFileCount>") != -1 && cfgFileData.indexOf("</logFileCount>") != -1) {
					try {
						int temp = Integer.parseInt(cfgFileData.substring(
								cfgFileData.indexOf("<logFileCount>") + 14,
								cfgFileData.indexOf("</logFileCount>")));
						this.config.put("logFileCount", temp + "");
					} catch (NumberFormatException e) {
						this.config.put("logFileCount", "20");
					}
				} else {
					this.config.put("logFileCount", "20");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<logEnable>") + 11,
							cfgFileData.indexOf("</logEnable>")));
					// Flags only accept 0 or 1, and any other integer uses the default. logFilter
					// below also allows 2 and 3.
					if (temp == 1 || temp == 0) {
						this.config.put("logEnabled", temp + "");
					} else {
						this.config.put("logEnabled", "1");
					}
				} catch (NumberFormatException e) {
					this.config.put("logEnabled", "1");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<smtpEnable>") + 12,
							cfgFileData.indexOf("</smtpEnable>")));
					if (temp == 1 || temp == 0) {
						this.config.put("smtpEnable", temp + "");
					} else {
						this.config.put("smtpEnable", "0");
					}
				} catch (NumberFormatException e) {
					this.config.put("smtpEnable", "0");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<logFilter>") + 11,
							cfgFileData.indexOf("</logFilter>")));
					if (temp == 1 || temp == 0 || temp == 2 || temp == 3) {
						this.config.put("logFilter", temp + "");
					} else {
						this.config.put("logFilter", "0");
					}
				} catch (NumberFormatException e) {
					this.config.put("logFilter", "0");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<logAction>") + 11,
							cfgFileData.indexOf("</logAction>")));
					if (temp == 1 || temp == 0) {
						this.config.put("logBigAction", temp + "");
					} else {
						this.config.put("logBigAction", "1");
					}
				} catch (NumberFormatException e) {
					this.config.put("logBigAction", "1");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<startSnmpTrapListner>") + 22,
							cfgFileData.indexOf("</startSnmpTrapListner>")));
					if (temp == 1 || temp == 0) {
						this.config.put("defSnmpTrapStart", temp + "");
					} else {
						this.config.put("defSnmpTrapStart", "1");
					}
				} catch (NumberFormatException e) {
					this.config.put("defSnmpTrapStart", "1");
				}

				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<fontTreeSize>") + 14,
									cfgFileData.indexOf("</fontTreeSize>")));
					this.config.put("treeFontSize", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("treeFontSize", "8");
				}

				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<fontTextSize>") + 14,
									cfgFileData.indexOf("</fontTextSize>")));
					this.config.put("textFontSize", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("textFontSize", "8");
				}

				try {
					int temp = Integer.parseInt(cfgFileData.substring(cfgFileData.indexOf("<fontLogSize>") + 13,
							cfgFileData.indexOf("</fontLogSize>")));
					this.config.put("logFontSize", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("logFontSize", "8");
				}

				// Plain-text fields are copied verbatim, including empty or whitespace content,
				// with no validation.
				this.config.put(
						"defFtpLog",
						cfgFileData.substring(cfgFileData.indexOf("<defaultFtpLogin>") + 17,
								cfgFileData.indexOf("</defaultFtpLogin>")));
				this.config.put(
						"defFtpPass",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<defaultFtpPass>") + 16,
								cfgFileData.indexOf("</defaultFtpPass>"))));
				this.config.put("smtpUser", cfgFileData.substring(cfgFileData.indexOf("<smtpUser>") + 10,
						cfgFileData.indexOf("</smtpUser>")));
				this.config.put("smtpAddr", cfgFileData.substring(cfgFileData.indexOf("<smtpAddress>") + 13,
						cfgFileData.indexOf("</smtpAddress>")));
				this.config.put("smtpMail", cfgFileData.substring(cfgFileData.indexOf("<smtpMail>") + 10,
						cfgFileData.indexOf("</smtpMail>")));
				this.config.put("smtpRec1", cfgFileData.substring(cfgFileData.indexOf("<smtpRec1>") + 10,
						cfgFileData.indexOf("</smtpRec1>")));
				this.config.put("smtpRec2", cfgFileData.substring(cfgFileData.indexOf("<smtpRec2>") + 10,
						cfgFileData.indexOf("</smtpRec2>")));
				this.config.put("smtpRec3", cfgFileData.substring(cfgFileData.indexOf("<smtpRec3>") + 10,
						cfgFileData.indexOf("</smtpRec3>")));

				String tempStr = cfgFileData.substring(cfgFileData.indexOf("<logType>") + 9,
						cfgFileData.indexOf("</logType>"));
				// logType accepts only "1" or "2"; anything else becomes "1".
				if (tempStr.equals("1") || tempStr.equals("2")) {
					this.config.put("logType", tempStr);
				} else {
					this.config.put("logType", "1");
				}

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<snmpTrapInterface>") + 19,
						cfgFileData.indexOf("</snmpTrapInterface>"));
				if (this.isValidIPv4(tempStr)) {
					this.config.put("defSnmpTrapInterface", tempStr);
				} else {
					this.config.put("defSnmpTrapInterface", "0.0.0.0");
				}

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<poolDataAuto>") + 14,
						cfgFileData.indexOf("</poolDataAuto>"));
				if (tempStr.equals("0") || tempStr.equals("1")) {
					this.config.put("poolAuto", tempStr);
				} else {
					this.config.put("poolAuto", "0");
				}

				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<poolDataAutoInterwal>") + 22,
							cfgFileData.indexOf("</poolDataAutoInterwal>")));
					this.config.put("poolAutoInt", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("poolAutoInt", "10");
				}

				// Both login passwords are replaced from the file, so checkLogin uses the legacy
				// credentials after a successful load.
				this.config.put(
						"admPass",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<adminPass>") + 11,
								cfgFileData.indexOf("</adminPass>"))));
				this.config.put(
						"usrPass",
						this.encrypter.decrypt(cfgFileData.substring(
								cfgFileData.indexOf("<userPass>") + 10,
								cfgFileData.indexOf("</userPass>"))));

				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winSizeX>") + 10,
									cfgFileData.indexOf("</winSizeX>")));
					this.config.put("mainWinSizX", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinSizX", "800");
				}
				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winSizeY>") + 10,
									cfgFileData.indexOf("</winSizeY>")));
					this.config.put("mainWinSizY", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinSizY", "600");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<winLocationX>") + 14,
							cfgFileData.indexOf("</winLocationX>")));
					this.config.put("mainWinLocX", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinLocX", "20");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<winLocationY>") + 14,
							cfgFileData.indexOf("</winLocationY>")));
					this.config.put("mainWinLocY", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinLocY", "20");
				}
				// The topology window keys are optional: when the tags are missing, the
				// constructor defaults stay untouched and no fallback is written.
				if (cfgFileData.indexOf("<winTmLocationX>") != -1 && cfgFileData.indexOf("</winTmLocationX>") != -1) {
					try {
						int temp = Integer.parseInt(cfgFileData.substring(
								cfgFileData.indexOf("<winTmLocationX>") + 16,
								cfgFileData.indexOf("</winTmLocationX>")));
						this.config.put("tmWinLocX", temp + "");
					} catch (NumberFormatException e) {
						this.config.put("tmWinLocX", "20");
					}
				}
				if (cfgFileData.indexOf("<winTmLocationY>") != -1 && cfgFileData.indexOf("</winTmLocationY>") != -1) {
					try {
						int temp = Integer.parseInt(cfgFileData.substring(
								cfgFileData.indexOf("<winTmLocationY>") + 16,
								cfgFileData.indexOf("</winTmLocationY>")));
						this.config.put("tmWinLocY", temp + "");
					} catch (NumberFormatException e) {
						this.config.put("tmWinLocY", "20");
					}
				}
				if (cfgFileData.indexOf("<winTmSizeX>") != -1 && cfgFileData.indexOf("</winTmSizeX>") != -1) {
					try {
						int temp = Integer
								.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winTmSizeX>") + 12,
										cfgFileData.indexOf("</winTmSizeX>")));
						this.config.put("tmWinSizX", temp + "");
					} catch (NumberFormatException e) {
						this.config.put("tmWinSizX", "800");
					}
				}
				if (cfgFileData.indexOf("<winTmSizeY>") != -1 && cfgFileData.indexOf("</winTmSizeY>") != -1) {
					try {
						int temp = Integer
								.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winTmSizeY>") + 12,
										cfgFileData.indexOf("</winTmSizeY>")));
						this.config.put("tmWinSizY", temp + "");
					} catch (NumberFormatException e) {
						this.config.put("tmWinSizY", "600");
					}
				}
				if (cfgFileData.indexOf("<tmLastMapPath>") != -1 && cfgFileData.indexOf("</tmLastMapPath>") != -1) {
					try {
						tempStr = cfgFileData.substring(cfgFileData.indexOf("<tmLastMapPath>") + 15,
								cfgFileData.indexOf("</tmLastMapPath>"));
						this.config.put("tmMapPath", tempStr + "");
					} catch (NumberFormatException e) {
						this.config.put("tmMapPath", "");
					}
				}
				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winTreeSize>") + 13,
									cfgFileData.indexOf("</winTreeSize>")));
					this.config.put("mainWinTreePrc", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinTreePrc", "20");
				}
				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winDataSize>") + 13,
									cfgFileData.indexOf("</winDataSize>")));
					this.config.put("mainWinDataPrc", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinDataPrc", "80");
				}
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<winDataTxtSize>") + 16,
							cfgFileData.indexOf("</winDataTxtSize>")));
					this.config.put("mainWinTxtPrc", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinTxtPrc", "50");
				}
				tempStr = cfgFileData.substring(cfgFileData.indexOf("<winDataTxtLocation>") + 20,
						cfgFileData.indexOf("</winDataTxtLocation>"));
				// An unknown location resets both the location and its size percentage, so the two
				// stay consistent. The visual pane below works the same way.
				if (tempStr.equals("bottom") || tempStr.equals("position") || tempStr.equals("together")
						|| tempStr.equals("top")) {
					this.config.put("mainWinTxtLoc", tempStr);
				} else {
					this.config.put("mainWinTxtLoc", "together");
					this.config.put("mainWinTxtPrc", "50");
				}

				// displayTree falls back to "3" here, while the constructor default is "1".
				tempStr = cfgFileData.substring(cfgFileData.indexOf("<displayTree>") + 13,
						cfgFileData.indexOf("</displayTree>"));
				if (tempStr.equals("3") || tempStr.equals("2") || tempStr.equals("1")) {
					this.config.put("displayTree", tempStr);
				} else {
					this.config.put("displayTree", "3");
				}

				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<winDataVisSize>") + 16,
							cfgFileData.indexOf("</winDataVisSize>")));
					this.config.put("mainWinVisPrc", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("mainWinVisPrc", "50");
				}
				tempStr = cfgFileData.substring(cfgFileData.indexOf("<winDataVisLocation>") + 20,
						cfgFileData.indexOf("</winDataVisLocation>"));
				if (tempStr.equals("bottom") || tempStr.equals("position") || tempStr.equals("together")
						|| tempStr.equals("top")) {
					this.config.put("mainWinVisLoc", tempStr);
				} else {
					this.config.put("mainWinVisLoc", "together");
					this.config.put("mainWinVisPrc", "50");
				}

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontTreeName>") + 14,
						cfgFileData.indexOf("</fontTreeName>"));
				this.config.put("treeFontName", tempStr);

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontTextName>") + 14,
						cfgFileData.indexOf("</fontTextName>"));
				this.config.put("textFontName", tempStr);

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontLogName>") + 13,
						cfgFileData.indexOf("</fontLogName>"));
				this.config.put("logFontName", tempStr);

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontTreeStyle>") + 15,
						cfgFileData.indexOf("</fontTreeStyle>"));
				if (tempStr.equals("Bold") || tempStr.equals("BoldItal") || tempStr.equals("Ital")
						|| tempStr.equals("Reg")) {
					this.config.put("treeFontStyle", tempStr);
				} else {
					this.config.put("treeFontStyle", "Reg");
				}

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontTextStyle>") + 15,
						cfgFileData.indexOf("</fontTextStyle>"));
				if (tempStr.equals("Bold") || tempStr.equals("BoldItal") || tempStr.equals("Ital")
						|| tempStr.equals("Reg")) {
					this.config.put("textFontStyle", tempStr);
				} else {
					this.config.put("textFontStyle", "Reg");
				}

				tempStr = cfgFileData.substring(cfgFileData.indexOf("<fontLogStyle>") + 14,
						cfgFileData.indexOf("</fontLogStyle>"));
				if (tempStr.equals("Bold") || tempStr.equals("BoldItal") || tempStr.equals("Ital")
						|| tempStr.equals("Reg")) {
					this.config.put("logFontStyle", tempStr);
				} else {
					this.config.put("logFontStyle", "Reg");
				}

				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winVisPin>") + 11,
									cfgFileData.indexOf("</winVisPin>")));
					this.config.put("pinVis", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("pinVis", "0");
				}

				try {
					int temp = Integer
							.parseInt(cfgFileData.substring(cfgFileData.indexOf("<winLogPin>") + 11,
									cfgFileData.indexOf("</winLogPin>")));
					this.config.put("pinLog", temp + "");
				} catch (NumberFormatException e) {
					this.config.put("pinLog", "0");
				}

				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<swCommandMapUse>") + 17,
							cfgFileData.indexOf("</swCommandMapUse>")));
					if (temp == 0 || temp == 1) {
						this.config.put("swCommandMapUse", temp + "");
					} else {
						this.config.put("swCommandMapUse", "1");
					}
				} catch (Exception e) {
					this.config.put("swCommandMapUse", "1");
				}

				// The accepted range depends on client mode: clients allow 1 to 10 (fallback 5),
				// otherwise 1 to 200 (fallback 150). Any exception, including a missing tag, gives
				// the mode's fallback.
				try {
					int temp = Integer.parseInt(cfgFileData.substring(
							cfgFileData.indexOf("<maxPollThread>") + 15,
							cfgFileData.indexOf("</maxPollThread>")));
					if (this.nmpClientMode) {
						if (temp >= 1 && temp <= 10) {
							this.config.put("maxPollThread", temp + "");
						} else {
							this.config.put("maxPollThread", "5");
						}
					} else {
						if (temp >= 1 && temp <= 200) {
							this.config.put("maxPollThread", temp + "");
						} else {
							this.config.put("maxPollThread", "150");
						}
					}
				} catch (Exception e) {
					this.config.put("maxPollThread", (this.nmpClientMode ? 5 : 150) + "");
				}

				// Unlike the binary loader, this also stores the chosen code under "lang". It does
				// not call Localization.reloadLocalization, so only the locale and bundle are
				// updated.
				if (cfgFileData.indexOf("<language>") != -1 && cfgFileData.indexOf("</language>") != -1) {
					tempStr = cfgFileData.substring(cfgFileData.indexOf("<language>") + 10,
							cfgFileData.indexOf("</language>"));
					if (tempStr.equals("pl") || tempStr.equals("en") || tempStr.equals("fr") || tempStr.equals("de")) {
						this.config.put("lang", tempStr);
						Locale.setDefault(new Locale(tempStr, ""));
						this.locale = Locale.getDefault();
						this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
					} else {
						this.config.put("lang", "");
						this.locale = Locale.getDefault();
						this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
					}
				} else {
					this.config.put("lang", "");
					this.locale = Locale.getDefault();
					this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
				}

				// A stored app_path becomes the active data path. Otherwise the current data path
				// is recorded as app_path.
				if (cfgFileData.indexOf("<app_path>") != -1 && cfgFileData.indexOf("</app_path>") != -1) {
					tempStr = cfgFileData.substring(cfgFileData.indexOf("<app_path>") + 10,
							cfgFileData.indexOf("</app_path>"));
					this.config.put("app_path", tempStr);
					this.setAppDataPath(tempStr);
				} else {
					this.config.put("app_path", this.getAppDataPath());
				}
			} else {
				result = 2;
			}
		} catch (FileNotFoundException e) {
			// A missing legacy file resets the language and admin password to defaults and
			// rebuilds the bundle from the current default locale, so the application can still
			// start.
			this.config.put("lang", "");
			this.config.put("admPass", com.selvevio.applicationLogic.Versionization.getBrandingData("admin_pass"));
			this.locale = Locale.getDefault();
			this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
			result = 1;
		} catch (IOException e) {
			// Read errors get the same reset as a missing file but report code 3.
			this.config.put("lang", "");
			this.config.put("admPass", com.selvevio.applicationLogic.Versionization.getBrandingData("admin_pass"));
			this.locale = Locale.getDefault();
			this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
			result = 3;
		}
		return result;
	}

	/**
	 * Returns the live map, not a copy: changes made by callers become part of the state that
	 * saveApplicationConfigData writes.
	 */
	public HashMap<String, String> getApplicationConfigData() {
		if (this.config != null) {
			return this.config;
		} else {
			return null;
		}
	}

	/**
	 * Checks only that each listed opening and closing tag occurs somewhere in the text. Order,
	 * nesting and content are not checked, and one missing tag rejects the whole file.
	 */
	private boolean checkCfgFile(String cfgFileData) {
		if (cfgFileData.indexOf("<defaultSnmpGetComm>") != -1 && cfgFileData.indexOf("</defaultSnmpGetComm>") != -1
				&& cfgFileData.indexOf("<defaultSnmpSetComm>") != -1 && cfgFileData.indexOf("</defaultSnmpSetComm>") != -1
				&& cfgFileData.indexOf("<defaultSnmpTrapComm>") != -1
				&& cfgFileData.indexOf("</defaultSnmpTrapComm>") != -1 && cfgFileData.indexOf("<defaultSnmpRetries>") != -1
				&& cfgFileData.indexOf("</defaultSnmpRetries>") != -1 && cfgFileData.indexOf("<defaultSnmpTimeOut>") != -1
				&& cfgFileData.indexOf("</defaultSnmpTimeOut>") != -1
				&& cfgFileData.indexOf("<startSnmpTrapListner>") != -1
				&& cfgFileData.indexOf("</startSnmpTrapListner>") != -1
				&& cfgFileData.indexOf("<defaultFtpLogin>") != -1 && cfgFileData.indexOf("</defaultFtpLogin>") != -1
				&& cfgFileData.indexOf("<defaultFtpPass>") != -1 && cfgFileData.indexOf("</defaultFtpPass>") != -1
				&& cfgFileData.indexOf("<poolDataAuto>") != -1 && cfgFileData.indexOf("</poolDataAuto>") != -1
				&& cfgFileData.indexOf("<poolDataAutoInterwal>") != -1
				&& cfgFileData.indexOf("</poolDataAutoInterwal>") != -1 && cfgFileData.indexOf("<adminPass>") != -1
				&& cfgFileData.indexOf("</adminPass>") != -1 && cfgFileData.indexOf("<userPass>") != -1
				&& cfgFileData.indexOf("</userPass>") != -1 && cfgFileData.indexOf("<winSizeX>") != -1
				&& cfgFileData.indexOf("</winSizeX>") != -1 && cfgFileData.indexOf("<winSizeY>") != -1
				&& cfgFileData.indexOf("</winSizeY>") != -1 && cfgFileData.indexOf("<winLocationX>") != -1
				&& cfgFileData.indexOf("</winLocationX>") != -1 && cfgFileData.indexOf("<winLocationY>") != -1
				&& cfgFileData.indexOf("</winLocationY>") != -1 && cfgFileData.indexOf("<winTreeSize>") != -1
				&& cfgFileData.indexOf("</winTreeSize>") != -1 && cfgFileData.indexOf("<winDataSize>") != -1
				&& cfgFileData.indexOf("</winDataSize>") != -1 && cfgFileData.indexOf("<winDataTxtSize>") != -1
				&& cfgFileData.indexOf("</winDataTxtSize>") != -1
				&& cfgFileData.indexOf("<winDataTxtLocation>") != -1
				&& cfgFileData.indexOf("</winDataTxtLocation>") != -1
				&& cfgFileData.indexOf("<winDataVisSize>") != -1 && cfgFileData.indexOf("</winDataVisSize>") != -1
				&& cfgFileData.indexOf("<winDataVisLocation>") != -1
				&& cfgFileData.indexOf("</winDataVisLocation>") != -1 && cfgFileData.indexOf("<winVisPin>") != -1
				&& cfgFileData.indexOf("</winVisPin>") != -1 && cfgFileData.indexOf("<winLogPin>") != -1
				&& cfgFileData.indexOf("</winLogPin>") != -1 && cfgFileData.indexOf("<snmpTrapInterface>") != -1
				&& cfgFileData.indexOf("</snmpTrapInterface>") != -1 && cfgFileData.indexOf("<expandTree>") != -1
				&& cfgFileData.indexOf("</expandTree>") != -1 && cfgFileData.indexOf("<displayTree>") != -1
				&& cfgFileData.indexOf("</displayTree>") != -1 && cfgFileData.indexOf("<fontTreeName>") != -1
				&& cfgFileData.indexOf("</fontTreeName>") != -1 && cfgFileData.indexOf("<fontTextName>") != -1
				&& cfgFileData.indexOf("</fontTextName>") != -1 && cfgFileData.indexOf("<fontLogName>") != -1
				&& cfgFileData.indexOf("</fontLogName>") != -1 && cfgFileData.indexOf("<fontTreeSize>") != -1
				&& cfgFileData.indexOf("</fontTreeSize>") != -1 && cfgFileData.indexOf("<fontTextSize>") != -1
				&& cfgFileData.indexOf("</fontTextSize>") != -1 && cfgFileData.indexOf("<fontLogSize>") != -1
				&& cfgFileData.indexOf("</fontLogSize>") != -1 && cfgFileData.indexOf("<fontTreeStyle>") != -1
				&& cfgFileData.indexOf("</fontTreeStyle") != -1 && cfgFileData.indexOf("<fontTextStyle>") != -1
				&& cfgFileData.indexOf("</fontTextStyle>") != -1 && cfgFileData.indexOf("<fontLogStyle>") != -1
				&& cfgFileData.indexOf("</fontLogStyle>") != -1 && cfgFileData.indexOf("<logEnable>") != -1
				&& cfgFileData.indexOf("</logEnable>") != -1 && cfgFileData.indexOf("<logSize>") != -1
				&& cfgFileData.indexOf("</logSize>") != -1 && cfgFileData.indexOf("<logAction>") != -1
				&& cfgFileData.indexOf("</logAction>") != -1 && cfgFileData.indexOf("<logType>") != -1
				&& cfgFileData.indexOf("</logType>") != -1 && cfgFileData.indexOf("<smtpEnable>") != -1
				&& cfgFileData.indexOf("</smtpEnable>") != -1 && cfgFileData.indexOf("<smtpAddress>") != -1
				&& cfgFileData.indexOf("</smtpAddress>") != -1 && cfgFileData.indexOf("<smtpUser>") != -1
				&& cfgFileData.indexOf("</smtpUser>") != -1 && cfgFileData.indexOf("<smtpPass>") != -1
				&& cfgFileData.indexOf("</smtpPass>") != -1 && cfgFileData.indexOf("<smtpMail>") != -1
				&& cfgFileData.indexOf("</smtpMail>") != -1 && cfgFileData.indexOf("<smtpRec1>") != -1
				&& cfgFileData.indexOf("</smtpRec1>") != -1 && cfgFileData.indexOf("<smtpRec2>") != -1
				&& cfgFileData.indexOf("</smtpRec2>") != -1 && cfgFileData.indexOf("<smtpRec3>") != -1
				&& cfgFileData.indexOf("</smtpRec3>") != -1 && cfgFileData.indexOf("<logFilter>") != -1
				&& cfgFileData.indexOf("</logFilter>") != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean exportCfgFile(String path, String fileName) {
		// Saving first makes the exported file match the in-memory settings, not the last saved
		// state.
		this.saveApplicationConfigData();
		char fileSeparator = System.getProperty("file.separator").toCharArray()[0];
		return FileOperations.copyFile(this.staticAppPath + "/config.nmpcfg", path + fileSeparator + fileName);
	}

	/**
	 * Copies the chosen file to config.nmpcfg_tmp next to the live config.
	 * loadApplicationConfigData then swaps it in, so the import has no effect until the next load.
	 */
	public boolean importCfgFile(String path, String fileName) {
		char fileSeparator = System.getProperty("file.separator").toCharArray()[0];
		boolean test = false;
		File dir = new File(this.staticAppPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				System.out.println("Unable to crate directory");
				test = false;
			}
		}
		if (dir.exists()) {
			// The result is the copy's success flag, so a missing source file gives false.
			test = FileOperations.copyFile(path + fileSeparator + fileName,
					dir.getAbsolutePath() + "/config.nmpcfg_tmp");
		} else {
			test = false;
		}
		return test;
	}

	/**
	 * Overwrites only the config keys whose property is present, translating server property names
	 * to local config keys. Missing properties leave current values alone.
	 */
	public void importServerDefaultNewDeviceSettings(Properties properties) {
		if (properties.containsKey("defaultDeviceSnmpV3UsmUser")) {
			this.config.put("defSnmpUsmUser",
					properties.getProperty("defaultDeviceSnmpV3UsmUser", "user"));
		}
		if (properties.containsKey("defaultDeviceSnmpV3AuthAlgorithm")) {
			this.config.put("defSnmpAuthAlg",
					properties.getProperty("defaultDeviceSnmpV3AuthAlgorithm", "MD5"));
		}
		if (properties.containsKey("defaultDeviceSnmpV3AuthPassword")) {
			this.config.put("defSnmpAuthPass",
					properties.getProperty("defaultDeviceSnmpV3AuthPassword", "password"));
		}
		if (properties.containsKey("defaultDeviceSnmpV3PrivAlgorithm")) {
			this.config.put("defSnmpPrivAlg",
					properties.getProperty("defaultDeviceSnmpV3PrivAlgorithm", "DES"));
		}
		if (properties.containsKey("defaultDeviceSnmpV3PrivPassword")) {
			this.config.put("defSnmpPrivPass",
					properties.getProperty("defaultDeviceSnmpV3PrivPassword", "password"));
		}
		if (properties.containsKey("defaultDeviceSnmpV3Context")) {
			this.config.put("defSnmpContext",
					properties.getProperty("defaultDeviceSnmpV3Context", "context"));
		}
		if (properties.containsKey("defaultDeviceSnmpGetCommunity")) {
			this.config.put("defSnmpGet",
					properties.getProperty("defaultDeviceSnmpGetCommunity", "public"));
		}
		if (properties.containsKey("defaultDeviceSnmpSetCommunity")) {
			this.config.put("defSnmpSet",
					properties.getProperty("defaultDeviceSnmpSetCommunity", "private"));
		}
		if (properties.containsKey("defaultDeviceFtpLogin")) {
			this.config.put("defFtpLog", properties.getProperty("defaultDeviceFtpLogin", "admin"));
		}
		if (properties.containsKey("defaultDeviceFtpPassword")) {
			this.config.put("defFtpPass", properties.getProperty("defaultDeviceFtpPassword", "vendorpass"));
		}
		if (properties.containsKey("defaultDeviceSecuredSessionUser")) {
			this.config.put("ssUname",
					properties.getProperty("defaultDeviceSecuredSessionUser", "local"));
		}
		if (properties.containsKey("defaultDeviceSecuredSessionPassword")) {
			this.config.put("ssPass",
					properties.getProperty("defaultDeviceSecuredSessionPassword", "admin"));
		}
		if (properties.containsKey("defaultDeviceSecuredSessionUserG6")) {
			this.config.put("ssUnameG6",
					properties.getProperty("defaultDeviceSecuredSessionUserG6", "admin"));
		}
		if (properties.containsKey("defaultDeviceSecuredSessionPasswordG6")) {
			this.config.put("ssPassG6",
					properties.getProperty("defaultDeviceSecuredSessionPasswordG6", "administrator"));
		}
		if (properties.containsKey("defaultDeviceConnectionRetries")) {
			this.config.put("defSnmpRet", properties.getProperty("defaultDeviceConnectionRetries", "2"));
		}
		if (properties.containsKey("defaultDeviceConnectionTimeout")) {
			this.config.put("defSnmpTO", properties.getProperty("defaultDeviceConnectionTimeout", "3"));
		}
		// Only the exact strings "true" and "false" change poolAuto; any other value leaves it
		// unchanged.
		if (properties.containsKey("defaultDeviceAutoPoll")) {
			if (properties.getProperty("defaultDeviceAutoPoll", "true").equals("true")) {
				this.config.put("poolAuto", "1");
			} else if (properties.getProperty("defaultDeviceAutoPoll", "true").equals("false")) {
				this.config.put("poolAuto", "0");
			}
		}
		if (properties.containsKey("defaultDeviceAutoPollInterval")) {
			this.config.put("poolAutoInt",
					properties.getProperty("defaultDeviceAutoPollInterval", "30"));
		}
	}

	/**
	 * Mirror of importServerDefaultNewDeviceSettings: same property names, so the result can be
	 * fed back into that method.
	 */
	public Properties exportDefaultNewDeviceSettingsToProperties() {
		Properties properties = new Properties();
		properties.put("defaultDeviceSnmpV3UsmUser", this.config.get("defSnmpUsmUser"));
		properties.put("defaultDeviceSnmpV3AuthAlgorithm", this.config.get("defSnmpAuthAlg"));
		properties.put("defaultDeviceSnmpV3AuthPassword", this.config.get("defSnmpAuthPass"));
		properties.put("defaultDeviceSnmpV3PrivAlgorithm", this.config.get("defSnmpPrivAlg"));
		properties.put("defaultDeviceSnmpV3PrivPassword", this.config.get("defSnmpPrivPass"));
		properties.put("defaultDeviceSnmpV3Context", this.config.get("defSnmpContext"));
		properties.put("defaultDeviceSnmpGetCommunity", this.config.get("defSnmpGet"));
		properties.put("defaultDeviceSnmpSetCommunity", this.config.get("defSnmpSet"));
		properties.put("defaultDeviceFtpLogin", this.config.get("defFtpLog"));
		properties.put("defaultDeviceFtpPassword", this.config.get("defFtpPass"));
		properties.put("defaultDeviceSecuredSessionUser", this.config.get("ssUname"));
		properties.put("defaultDeviceSecuredSessionPassword", this.config.get("ssPass"));
		properties.put("defaultDeviceSecuredSessionUserG6",
				this.config.get("ssUnameG6"));
		properties.put("defaultDeviceSecuredSessionPasswordG6",
				this.config.get("ssPassG6"));
		properties.put("defaultDeviceConnectionRetries", this.config.get("defSnmpRet"));
		properties.put("defaultDeviceConnectionTimeout", this.config.get("defSnmpTO"));
		// The 1/0 flag becomes "true"/"false", the form the import method expects.
		properties.put("defaultDeviceAutoPoll", this.config.get("poolAuto").equals("1") ? "true"
				: "false");
		properties.put("defaultDeviceAutoPollInterval", this.config.get("poolAutoInt"));
		return properties;
	}

	/**
	 * Only these four language codes switch the locale, bundle and localization; other codes are
	 * ignored without error.
	 */
	public void reloadApplicationTranslation(String countryCode) {
		if (countryCode.equals("pl") || countryCode.equals("en") || countryCode.equals("fr") || countryCode.equals("de")) {
			Locale.setDefault(new Locale(countryCode, ""));
			this.locale = Locale.getDefault();
			this.bundle = ResourceBundle.getBundle("resources.ApplicationResources", this.locale);
			Localization.reloadLocalization();
		}
	}

	/**
	 * Only two account names exist, "admin" and "user", each checked against its password in the
	 * config map. A successful login records whether the admin account was used.
	 */
	public boolean checkLogin(String userName, String userPass) {
		if ((userName.equals("admin") && userPass.equals(this.config.get("admPass")))
				|| (userName.equals("user") && userPass.equals(this.config.get("usrPass")))) {
			if (userName.equals("admin")) {
				this.adminLogged = true;
			} else {
				this.adminLogged = false;
			}
			return true;
		} else {
			return false;
		}
	}

	public void setCurrentApplicationStatus(boolean status) {
		this.currentApplicationStatus = status;
	}

	public boolean getCurrentApplicationStatus() {
		return this.currentApplicationStatus;
	}

	public boolean getAdminLoggedStatus() {
		return this.adminLogged;
	}

	/**
	 * Scans with the default SNMP credentials and splits the hits into "new" (not yet in the
	 * device list) and "old". Both keys are always present, with empty maps when nothing is found.
	 */
	public HashMap<String, HashMap<String, DeviceObject>> autoDiscoverySnmp(boolean searchForNonMsSnmp) {
		if (this.nmpServerMode) {
			// In server mode the server's stored defaults are copied into the config first, so the
			// scan uses the server's credentials.
			this.importServerDefaultNewDeviceSettings(ServerSettings.getServerSettingsInstance().getConfiguration());
		}
		// Uses the default credentials from the config map, read after the optional server import
		// above.
		DeviceGetSetDataSNMP snmpScan = new DeviceGetSetDataSNMP(null, this.config.get("defSnmpGet"),
				this.config.get("defSnmpSet"), this.config.get("defSnmpUsmUser"),
				this.config.get("defSnmpAuthAlg"), this.config.get("defSnmpAuthPass"),
				this.config.get("defSnmpPrivAlg"), this.config.get("defSnmpPrivPass"),
				this.config.get("defSnmpContext"), 1, 20, this);
		HashMap<String, DeviceObject> foundedDevicesAll = snmpScan.scanForSnmpDevices(null, searchForNonMsSnmp);
		HashMap<String, DeviceObject> foundedDevicesNew = new HashMap<String, DeviceObject>();
		HashMap<String, DeviceObject> foundedDevicesOld = new HashMap<String, DeviceObject>();
		// Device addresses are the keys. The raw result map is cleared afterwards, and the entries
		// stay reachable through the two split maps.
		if (foundedDevicesAll != null) {
			Object[] keySet = foundedDevicesAll.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				if (!DevicesList.getDevicesListInstance().containsDevice(keySet[i].toString())) {
					foundedDevicesNew.put(keySet[i].toString(), foundedDevicesAll.get(keySet[i].toString()));
				} else {
					foundedDevicesOld.put(keySet[i].toString(), foundedDevicesAll.get(keySet[i].toString()));
				}
			}
			foundedDevicesAll.clear();
			foundedDevicesAll = null;
		}
		HashMap<String, HashMap<String, DeviceObject>> foundedDevices = new HashMap<String, HashMap<String, DeviceObject>>();
		foundedDevices.put("new", foundedDevicesNew);
		foundedDevices.put("old", foundedDevicesOld);
		return foundedDevices;
	}

	/**
	 * Runs UDP discovery and wraps each answering address in a DeviceObject whose description is
	 * the first string returned for it. With no answers the returned map is empty and has neither
	 * a "new" nor an "old" key, so callers must allow for that.
	 */
	public HashMap<String, HashMap<String, DeviceObject>> autoDiscoverySelvevioSwitch() {
		UdpDatagramOperations net = new UdpDatagramOperations();
		HashMap<String, String[]> results = net.autoDiscovery(null);
		HashMap<String, HashMap<String, DeviceObject>> newOldDevicesMap = new HashMap<String, HashMap<String, DeviceObject>>();
		if (results == null || results.size() <= 0) {
			return newOldDevicesMap;
		}
		HashMap<String, DeviceObject> foundedDevices = new HashMap<String, DeviceObject>();
		Object[] keySet = results.keySet().toArray();
		for (int i = 0; i < keySet.length; i++) {
			// The shared instance al is passed to each new device rather than this; they refer to
			// the same singleton.
			DeviceObject device = new DeviceObject(keySet[i].toString(), al);
			device.setDeviceDescription(results.get(keySet[i])[0]);
			device.refreshTreeNodes(false, true);
			foundedDevices.put(keySet[i].toString(), device);
		}
		HashMap<String, DeviceObject> newDevices = new HashMap<String, DeviceObject>();
		HashMap<String, DeviceObject> oldDevices = new HashMap<String, DeviceObject>();
		keySet = foundedDevices.keySet().toArray();
		// Same new/old split as the SNMP discovery, checked against the global device list.
		for (int i = 0; i < keySet.length; i++) {
			if (!DevicesList.getDevicesListInstance().containsDevice(keySet[i].toString())) {
				newDevices.put(keySet[i].toString(), foundedDevices.get(keySet[i].toString()));
			} else {
				oldDevices.put(keySet[i].toString(), foundedDevices.get(keySet[i].toString()));
			}
		}
		foundedDevices.clear();
		foundedDevices = null;
		newOldDevicesMap.put("new", newDevices);
		newOldDevicesMap.put("old", oldDevices);
		return newOldDevicesMap;
	}

	/**
	 * Reads one settings frame from the switch and compares selected byte ranges with the frame
	 * cached on the device. It returns true when they match, and with replaceFrame it stores the
	 * fresh frame. what picks the frame: 0–3 "M", 4 "V", 5 "P"/"T"/"6", 6 "A", 7 "C", 8 "D", 9
	 * "G", 10 "U", 11 "B", 12 "J", 13 "H", 14 "X". Other values compare nothing and return true.
	 */
	public boolean checkSwitchDataSend(DeviceObject device, int what, boolean replaceFrame) {
		boolean test = true;
		// A client has no direct switch access, so the check is delegated to the server through
		// the remote device interface.
		if (!this.nmpClientMode) {
			try {
				DeviceSelvevioUdpGetSetData check = new DeviceSelvevioUdpGetSetData(device, 4, 4);
				check.startSecuredSession(-1, false);
				byte[] nmpMemory = null;
				byte[] switchData = null;

				// Codes 0 to 3 all compare the same main frame.
				if (what == 0 || what == 1 || what == 2 || what == 3) {
					nmpMemory = device.getDeviceUdpDataFrame("M");
					switchData = check.getHardwareSwitchInfo();

					// Each pair is {start offset, byte count}, so {38, 25} covers bytes 38 through
					// 62. Only bytes inside these ranges affect the result.
					int[][] checkBytes = { { 28, 1 }, { 32, 1 }, { 34, 1 }, { 33, 1 }, { 36, 1 }, { 37, 1 }, { 38, 25 },
							{ 63, 1 }, { 64, 8 }, { 94, 1 }, { 96, 1 }, { 97, 1 }, { 98, 1 }, { 99, 1 }, { 100, 1 },
							{ 101, 1 }, { 102, 1 }, { 103, 8 }, { 164, 8 }, { 135, 8 }, { 143, 1 }, { 146, 1 },
							{ 149, 1 }, { 153, 1 }, { 155, 1 }, { 154, 1 }, { 157, 1 }, { 158, 1 }, { 159, 1 },
							{ 161, 1 }, { 163, 1 }, { 181, 1 }, { 182, 1 }, { 183, 1 }, { 184, 1 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								System.out.println(checkBytes[i][0] + " : " + checkBytes[i][1] + " -> " + nmpMemory[x]
										+ " : " + switchData[x] + " -> " + x);
								test = false;
								break;
							}
						}
					}
					// The cached frame is replaced after the comparison, so the result reflects
					// the state before the refresh.
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("M", switchData, false);
					}
				} else if (what == 5) {
					// Trap and SNMPv3 frames are only fetched and compared when the device already
					// holds a cached copy of them.
					nmpMemory = device.getDeviceUdpDataFrame("P");
					switchData = check.getSnmpSwitchInfo();
					boolean testSnmp = Arrays.equals(nmpMemory, switchData);
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("P", switchData, false);
					}

					testSnmp = true;

					boolean testTrap = true;
					if (device.checkDeviceUdpDataFrame("T")) {
						nmpMemory = device.getDeviceUdpDataFrame("T");
						switchData = check.getTrapSwitchInfo();
						int[][] checkBytes = { { 5, 380 } };
						for (int i = 0; i < checkBytes.length; ++i) {
							for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
								if (nmpMemory[x] != switchData[x]) {
									testTrap = false;
									break;
								}
							}
						}
						if (replaceFrame) {
							device.setDeviceUdpDataFrame("T", switchData, false);
						}
					}

					boolean testSnmpv3 = true;
					if (device.checkDeviceUdpDataFrame("6")) {
						nmpMemory = device.getDeviceUdpDataFrame("6");
						switchData = check.getSnmpv3Info();
						int[][] checkBytes = { { 5, 14 }, { 36, 1 }, { 38, 16 }, { 55, 16 }, { 72, 16 }, { 89, 16 },
								{ 105, 1 }, { 107, 17 }, { 125, 17 }, { 143, 17 }, { 161, 17 }, { 178, 1 },
								{ 180, 34 }, { 215, 34 }, { 250, 34 }, { 285, 34 }, { 320, 34 }, { 355, 34 },
								{ 390, 34 }, { 425, 34 }, { 459, 1 }, { 461, 4 }, { 466, 4 }, { 471, 4 }, { 476, 4 } };
						for (int i = 0; i < checkBytes.length; ++i) {
							for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
								if (nmpMemory[x] != switchData[x]) {
									testTrap = false;
									break;
								}
							}
						}
						if (replaceFrame) {
							device.setDeviceUdpDataFrame("6", switchData, false);
						}
					}

					if (testSnmp && testTrap && testSnmpv3) {
						test = true;
					} else {
						test = false;
					}
				} else if (what == 4) {
					// The VLAN frame is fetched and can be stored, but no bytes are compared, so
					// this case reports true.
					nmpMemory = device.getDeviceUdpDataFrame("V");
					switchData = check.getVlanSwitchInfo();
					test = true;
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("V", switchData, false);
					}
				} else if (what == 6) {
					nmpMemory = device.getDeviceUdpDataFrame("A");
					switchData = check.getAuthenticationSwitchInfo();
					int[][] checkBytes = { { 5, 17 }, { 38, 36 }, { 75, 821 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("A", switchData, false);
					}
				} else if (what == 7) {
					nmpMemory = device.getDeviceUdpDataFrame("C");
					switchData = check.getRadiusSwitchInfo();
					int[][] checkBytes = { { 5, 380 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("C", switchData, false);
					}
				} else if (what == 8) {
					nmpMemory = device.getDeviceUdpDataFrame("D");
					switchData = check.getSyslogSwitchInfo();
					int[][] checkBytes = { { 5, 252 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("D", switchData, false);
					}
				} else if (what == 9) {
					nmpMemory = device.getDeviceUdpDataFrame("G");
					switchData = check.getAdminSwitchInfo();
					int[][] checkBytes = { { 9, 4 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("G", switchData, false);
					}
				} else if (what == 10) {
					nmpMemory = device.getDeviceUdpDataFrame("U");
					switchData = check.getEnhancedPortSwitchInfo();
					int[][] checkBytes = { { 5, 336 }, { 343, 2 }, { 347, 4 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("U", switchData, false);
					}
				} else if (what == 11) {
					nmpMemory = device.getDeviceUdpDataFrame("B");
					switchData = check.getRstpSwitchInfo();
					int[][] checkBytes = { { 5, 4 }, { 10, 1 }, { 12, 1 }, { 14, 2 }, { 35, 4 }, { 68, 4 }, { 101, 4 },
							{ 134, 4 }, { 167, 4 }, { 200, 4 }, { 233, 4 }, { 266, 4 }, { 299, 4 }, { 332, 4 },
							{ 365, 4 }, { 398, 4 }, { 431, 4 }, { 464, 4 }, { 497, 4 }, { 530, 4 }, { 43, 1 },
							{ 76, 1 }, { 109, 1 }, { 142, 1 }, { 175, 1 }, { 208, 1 }, { 241, 1 }, { 274, 1 },
							{ 307, 1 }, { 340, 1 }, { 373, 1 }, { 406, 1 }, { 439, 1 }, { 472, 1 }, { 505, 1 },
							{ 538, 1 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								System.out.println("wrong: " + i + " : " + x);
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("B", switchData, false);
					}
				} else if (what == 12) {
					// The extra range at offset 69 is checked only when the cached "L" frame has
					// field SF2_17 set to "1" and both IGMP frames are at least 121 bytes long.
					// This keeps the comparison within frames that are long enough.
					nmpMemory = device.getDeviceUdpDataFrame("J");
					switchData = check.getIgmpSwitchInfo();
					int[][] checkBytes = null;
					if (device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_17").equals("1")
							&& nmpMemory.length >= 121 && switchData.length >= 121) {
						checkBytes = new int[][] { { 5, 12 }, { 19, 9 }, { 69, 16 } };
					} else {
						checkBytes = new int[][] { { 5, 12 }, { 19, 9 } };
					}
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("J", switchData, false);
					}
				} else if (what == 13) {
					nmpMemory = device.getDeviceUdpDataFrame("H");
					switchData = check.getCdpSettingsInfo();
					int[][] checkBytes = { { 5, 16 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("H", switchData, false);
					}
				} else if (what == 14) {
					nmpMemory = device.getDeviceUdpDataFrame("X");
					switchData = check.getRtcSwitchInfo();
					int[][] checkBytes = { { 5, 1 }, { 11, 13 }, { 26, 5 }, { 32, 5 }, { 38, 5 }, { 44, 5 } };
					for (int i = 0; i < checkBytes.length; ++i) {
						for (int x = checkBytes[i][0]; x < checkBytes[i][0] + checkBytes[i][1]; ++x) {
							if (nmpMemory[x] != switchData[x]) {
								test = false;
								break;
							}
						}
					}
					if (replaceFrame) {
						device.setDeviceUdpDataFrame("X", switchData, false);
					}
				}
				check.closeSecuredSession();
			} catch (NullPointerException e) {
				// A missing cached frame or missing switch data surfaces as a NullPointerException
				// and is reported as a mismatch.
				test = false;
			}
		} else {
			// Any remote failure counts as a mismatch.
			try {
				test = ClientCommands.getClientCommands().getRemoteDevice()
						.checkDeviceUdpDataSend(device.getDeviceAddress(), what, replaceFrame);
			} catch (Exception e) {
				test = false;
			}
		}
		return test;
	}

	/**
	 * Writes the whole DeviceObject with Java serialization to the given path. Errors are dropped
	 * without any report.
	 */
	public void saveDeviceImage(String path, DeviceObject device) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(device);
			oos.close();
			fos.close();
		} catch (Exception e) {
		}
	}

	public DeviceObject loadDeviceImage(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			// A device image is read back from a file written by saveDeviceImage.
			ObjectInputStream ois = new ObjectInputStream(fis);
			// a device image holds only the device's own classes and the Java types of their fields
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.selvevio.**;java.lang.*;java.util.**;org.eclipse.swt.graphics.Point;!*"));
			// An object outside the allowed classes is rejected during reading with an
			// InvalidClassException. That is an IOException, so the method logs it and returns
			// null.
			Object loaded = ois.readObject();
			// A loaded image is always marked virtual, and its stored SNMP credentials are
			// replaced by the current defaults from the config map.
			if (loaded instanceof DeviceObject) {
				((DeviceObject) loaded).virtualDevice = true;
				((DeviceObject) loaded).setSnmpVersion(this.config.get("defSnmpVer"));
				((DeviceObject) loaded).setSnmpUsmUser(this.config.get("defSnmpUsmUser"));
				((DeviceObject) loaded).setSnmpAuthAlgorithm(this.config.get("defSnmpAuthAlg"));
				((DeviceObject) loaded).setSnmpAuthPass(this.config.get("defSnmpAuthPass"));
				((DeviceObject) loaded).setSnmpPrivAlgorithm(this.config.get("defSnmpPrivAlg"));
				((DeviceObject) loaded).setSnmpPrivPass(this.config.get("defSnmpPrivPass"));
				((DeviceObject) loaded).setSnmpContext(this.config.get("defSnmpContext"));
				// Only XML-type switches need their access rights rebuilt after loading.
				if (((DeviceObject) loaded).getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
					((DeviceObject) loaded).setXmlAccessRights();
				}
				// The VLAN manager is told about the device before it is returned, so VLAN views
				// include it.
				VlanManager.getVlanManagerInstance().setDeviceVlans((DeviceObject) loaded);
				fis.close();
				ois.close();
				return (DeviceObject) loaded;
			} else {
				fis.close();
				ois.close();
				return null;
			}
		} catch (FileNotFoundException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		} catch (ClassNotFoundException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Builds a virtual device from an XML snapshot file and gives it a single raw "Y" frame
	 * assembled from fixed byte sections and factory values read from that snapshot. Any failure
	 * is logged and gives null.
	 */
	public DeviceObject createG6DeviceImageFromSnapshot(String deviceAddress, String snapshotPath) {
		try {
			// Uses the constructor without the application instance, unlike discovery.
			DeviceObject device = new DeviceObject(deviceAddress);
			device.virtualDevice = true;
			device.setAutoRefresh(false);
			device.setVirtualDeviceType(110);
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, false);
			device.setSnmpVersion(this.config.get("defSnmpVer"));
			device.setSnmpUsmUser(this.config.get("defSnmpUsmUser"));
			device.setSnmpAuthAlgorithm(this.config.get("defSnmpAuthAlg"));
			device.setSnmpAuthPass(this.config.get("defSnmpAuthPass"));
			device.setSnmpPrivAlgorithm(this.config.get("defSnmpPrivAlg"));
			device.setSnmpPrivPass(this.config.get("defSnmpPrivPass"));
			device.setSnmpContext(this.config.get("defSnmpContext"));
			// Must run before the XmlHandler reads below, which take their values from the
			// snapshot loaded into the device.
			ConfigHandler.loadG6XmlSnapshot(device, snapshotPath);

			// create raw Y frame
			byte[] header = new byte[12];
			// Bytes 10 and 11 of this 12-byte header are overwritten later with the total frame
			// length.
			header[0] = 89;
			header[1] = 3;
			header[2] = -89;
			header[5] = -4;
			header[11] = 123;
			// The section variables refer to the same arrays, not copies.
			byte[] section_header = header;
			byte[] ip = new byte[25];
			ip[2] = 22;
			ip[3] = 4;
			ip[4] = 1;
			ip[6] = 96;
			ip[7] = -89;
			byte[] section_ip = ip;
			byte[] user = new byte[25];
			user[0] = 2;
			user[2] = 22;
			user[3] = 19;
			user[4] = 77;
			user[5] = 73;
			user[6] = 67;
			user[7] = 82;
			user[8] = 79;
			user[9] = 83;
			user[10] = 69;
			user[11] = 78;
			user[12] = 83;
			user[13] = 32;
			user[14] = 71;
			user[15] = 54;
			user[16] = 32;
			user[17] = 83;
			user[18] = 119;
			user[19] = 105;
			user[20] = 116;
			user[21] = 99;
			user[22] = 104;
			byte[] section_user = user;
			byte[] credentials = new byte[19];
			credentials[0] = 3;
			credentials[2] = 16;
			byte[] section_credentials = credentials;
			// Sixteen zero bytes form the last section.
			byte[] md5 = new byte[16];

			// Project, article, serial and firmware values are converted with the platform default
			// charset.
			String project_number = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_project_number);
			byte byteArray[] = project_number.getBytes();
			// The project number must be exactly four bytes, because the device head has four
			// slots for it; any other length uses a fixed four-byte value instead.
			byteArray = byteArray.length == 4 ? byteArray : new byte[] { 53, 51, 51, 53 }; 
			
			String article_number = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number);
			byte byteArray2[] = article_number.getBytes();
			
			String serial_number = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_serial_number);
			byte byteArray3[] = serial_number.getBytes();
			
			String firmware_running_version = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_firmware_running_version);
			byte byteArray4[] = firmware_running_version.getBytes();
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// bytes 1-2 are filled with the section's data length (without its 3-byte head) below
			byte[] deviceHead = { 1, 0, 0, byteArray[0], byteArray[1], byteArray[2], byteArray[3], 52, 51, 57, 56 };
            // After the 11-byte head come length-prefixed article and serial strings, four fixed
            // bytes, and the length-prefixed firmware version.
            outputStream.write(deviceHead);
            
            //Write length byteArray2
            byte lenArt[] = {(byte)byteArray2.length};
            // Each length prefix is one byte, and the cast keeps only the low 8 bits, so a
            // 300-byte string would be recorded as 44.
            outputStream.write(lenArt);
            outputStream.write(byteArray2);
            
            //Write length byteArray3
            byte lenSer[] = {(byte)byteArray3.length};
            outputStream.write(lenSer);
            outputStream.write(byteArray3);
            
            byte ble3[] = {3, 49, 46, 51};
            outputStream.write(ble3);
            
            //Write length byteArray4  
            byte ble2[] = {(byte)byteArray4.length};
            outputStream.write(ble2);
            outputStream.write(byteArray4);
            
			// The device section's own length is patched in only after all its parts are written,
			// since it is unknown until then.
			byte[] section_device = outputStream.toByteArray();

			// The low two bytes of a big-endian int become the length. Example: a 40-byte section
			// stores 37, as bytes 0 and 37 at positions 1 and 2.
			ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
			lengthBuffer.putInt(section_device.length - 3);
			byte[] lengthBytes = lengthBuffer.array();
			section_device[1] = lengthBytes[2];
			section_device[2] = lengthBytes[3];

			outputStream = new ByteArrayOutputStream();

			// Section order in the frame: header, IP, device, user, credentials, then the 16 zero
			// bytes.
			outputStream.write(section_header);
			outputStream.write(section_ip);
			outputStream.write(section_device);
			outputStream.write(section_user);
			outputStream.write(section_credentials);
			outputStream.write(md5);
			byte[] y_frame = outputStream.toByteArray();

			// The total frame length, header included, goes into header bytes 10–11. Example: with
			// a 40-byte device section the frame is 12+25+40+25+19+16 = 137 bytes, stored as 0 and
			// 137.
			lengthBuffer = ByteBuffer.allocate(4);
			lengthBuffer.putInt(y_frame.length);
			lengthBytes = lengthBuffer.array();
			y_frame[10] = lengthBytes[2];
			y_frame[11] = lengthBytes[3];

			// This map holds only the "Y" frame and replaces any frames the device had before.
			HashMap<String, byte[]> udpDataMap = new HashMap<String, byte[]>();
			udpDataMap.put("Y", y_frame);

			device.setDeviceUdpDataMap(udpDataMap);
			device.setXmlAccessRights();
			VlanManager.getVlanManagerInstance().setDeviceVlans(device);
			return device;
		} catch (Exception e) {
			// Any failure while reading the snapshot or building the frame is logged, and the
			// caller receives null.
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * The method copies the file
	 *
	 * @param in
	 *            source file object
	 * @param out
	 *            destination file object
	 * @return boolean operation result
	 */
	public boolean copyFile(File in, File out) {
		// Creates the destination's parent folders first and copies the whole source through
		// channels. Returns false when the folders cannot be created or on an I/O error.
		try {
			boolean dirExist = true;
			File dir = out.getParentFile();
			if (!dir.exists()) {
				dirExist = dir.mkdirs();
			}
			if (!dirExist) {
				return false;
			} else {
				FileInputStream fis = new FileInputStream(in);
				FileOutputStream fos = new FileOutputStream(out);
				FileChannel inChannel = fis.getChannel();
				FileChannel outChannel = fos.getChannel();
				// transferTo copies from position 0 for the full current size of the source.
				inChannel.transferTo(0, inChannel.size(), outChannel);
				if (inChannel != null) {
					inChannel.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
				fis.close();
				fos.close();
				return true;
			}
		} catch (IOException e) {
			return false;
		}
	}

	// Copy directory
	public boolean copyDirectory(File srcPath, File dstPath) {
		// Recurses through the tree. A folder returns true regardless of its children's results,
		// and a file returns false only when it is missing or copying fails.
		if (srcPath.isDirectory()) {
			if (!dstPath.exists()) {
				// mkdir creates a single level; recursion works top-down, so the parent already
				// exists when each subfolder is made.
				dstPath.mkdir();
			}

			String files[] = srcPath.list();
			for (int i = 0; i < files.length; i++) {
				copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));
			}
			return true;
		} else {
			if (!srcPath.exists()) {
				return false;
			} else {
				try {
					InputStream in = new FileInputStream(srcPath);
					OutputStream out = new FileOutputStream(dstPath);

					// Files are copied in 1 KB chunks until read returns no more data.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}
	}
	
	/**
	 * Splits seconds into days plus a zero-padded hours:minutes:seconds clock. Example: 90061
	 * gives "1 days, 01:01:01".
	 */
	public static String formatSecondsIntoHHMMSS(long secondsIn) {
	    long hours = secondsIn / 3600,
	         remainder = secondsIn % 3600,
	         minutes = remainder / 60,
	         seconds = remainder % 60;
	    // Whole days are taken out of the hours, so hours always stays below 24.
	    long days = hours/24;
	    hours = hours%24;

	    return ""+days+" days, " +( hours < 10 ? "0" : "") + hours
	            + ":" +( minutes < 10 ? "0" : "") + minutes
	            + ":" +( seconds< 10 ? "0" : "") + seconds;
	}
	
	/**
	 * Server mode reads the server's settings, where the flag is the string "true"; otherwise the
	 * local config is read, where it is "1".
	 */
	public boolean isIPv6ForDeviceCommunicationUsed() {
		
		boolean ipv6_used = false;
		if(nmpServerMode) {
			ipv6_used = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ipv6Enabled", "false").equals("true"); 
		} else {
			ipv6_used = getApplicationConfigData().get("ipv6Enabled").equals("1");
		}
		return ipv6_used;
	}
	
	/**
	 * Same source selection as the communication check, but for the discovery flag: "true" in
	 * server settings, "1" in the local config.
	 */
	public boolean isIPv6ForDeviceDiscoveryUsed() {
		
		boolean ipv6_used = false;
		if(nmpServerMode) {
			ipv6_used = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ipv6DiscoveryEnabled", "false").equals("true"); 
		} else {
			ipv6_used = getApplicationConfigData().get("ipv6DiscoveryEnabled").equals("1");
		}
		return ipv6_used;
	}
}
