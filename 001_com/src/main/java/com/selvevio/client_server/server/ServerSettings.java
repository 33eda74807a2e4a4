package com.selvevio.client_server.server;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersAccessConfigController;
import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The NMP server's settings: Settings.properties in the server's folder (the application's static
 * path). A missing file is created from the defaults shipped in resources/Settings.properties,
 * with the data, backup and log archive folders pointed at the server's folder. The log limits and
 * the log folder are read from it as well.
 */
public class ServerSettings {

	public static final String SETTINGS_FILE_NAME = "Settings.properties";

	private static ServerSettings serverSettings = null;

	private Properties configuration = new Properties();
	/**
	 * Taken once when the singleton is built; getServerUptime counts from here.
	 */
	private final long serverStartTimeStamp = System.currentTimeMillis();

	public String serverLogDirPath;
	/**
	 * These values are kept when Settings.properties lacks a key or holds no integer for it.
	 */
	public int maxServerDeviceLogSize_MB = 50;
	public int maxServerDeviceLogsCount = 20;
	public int maxServerInfoLogSize_MB = 10;
	public int maxServerInfoLogsCount = 10;

	private ServerSettings() {
		reloadConfiguration();
	}

	public static synchronized ServerSettings getServerSettingsInstance() {
		if (serverSettings == null)
			serverSettings = new ServerSettings();
		return serverSettings;
	}

	private File getSettingsFile() {
		return new File(ApplicationLogic.getApplicationLogicInstance().getStaticAppPath(), SETTINGS_FILE_NAME);
	}

	/** Reads Settings.properties again (creating it from the defaults when missing). */
	public synchronized void reloadConfiguration() {
		Properties props = new Properties();
		String appPath = ApplicationLogic.getApplicationLogicInstance().getStaticAppPath();
		// A missing resource leaves props empty, so the three path entries below are then the only
		// defaults.
		try (InputStream in = ServerSettings.class.getResourceAsStream("/resources/Settings.properties")) {
			if (in != null)
				props.load(in);
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// These override the bundled defaults but not the file, which is loaded after them, so a
		// dataDir entry in the file wins.
		props.setProperty("dataDir", appPath);
		props.setProperty("backupPath", appPath);
		props.setProperty("logsArchivePath", appPath + File.separator + "LogArchive");
		File file = getSettingsFile();
		// Checked before loading, so a file that exists but fails to read is never overwritten
		// with defaults.
		boolean exists = file.exists();
		if (exists) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		// The new set is assigned before saveConfiguration, which writes this field, not props.
		configuration = props;
		// A missing file is written once, holding the bundled defaults plus the three path
		// entries.
		if (!exists)
			saveConfiguration();
		// E.g. dataDir "/opt/nmp" gives "/opt/nmp/logs".
		serverLogDirPath = configuration.getProperty("dataDir") + File.separator + "logs";
		// Each limit falls back to its current value, so a bad entry keeps the previous or
		// built-in limit.
		maxServerDeviceLogSize_MB = intProperty("maxServerDeviceLogSize_MB", maxServerDeviceLogSize_MB);
		maxServerDeviceLogsCount = intProperty("maxServerDeviceLogsCount", maxServerDeviceLogsCount);
		maxServerInfoLogSize_MB = intProperty("maxServerInfoLogSize_MB", maxServerInfoLogSize_MB);
		maxServerInfoLogsCount = intProperty("maxServerInfoLogsCount", maxServerInfoLogsCount);
	}

	/**
	 * A missing key gives def; spaces are trimmed, so " 30 " gives 30, while "30MB" gives def.
	 */
	private int intProperty(String key, int def) {
		try {
			return Integer.parseInt(configuration.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private synchronized boolean saveConfiguration() {
		File file = getSettingsFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			configuration.store(out, "NMP Server settings");
			return true;
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * The live Properties, not a copy; changes made through it are written only by the next save.
	 */
	public Properties getConfiguration() {
		return configuration;
	}

	/**
	 * A copy of the settings for a client: passwords and secrets are DES encrypted, or replaced by
	 * asterisks when shadowPasswords is set.
	 */
	public Properties getEncryptedConfiguration(boolean shadowPasswords) {
		Properties copy = new Properties();
		DesEncrypter encrypter = new DesEncrypter("nmp_server");
		for (String key : configuration.stringPropertyNames()) {
			String value = configuration.getProperty(key);
			String lower = key.toLowerCase();
			// Keys are matched case-insensitively: e.g. dbPass and clientSecret are hidden or
			// encrypted, ftpUser is not.
			if (lower.contains("pass") || lower.contains("secret"))
				value = shadowPasswords ? "********" : encrypter.encrypt(value);
			copy.setProperty(key, value);
		}
		return copy;
	}

	/** Takes over the given settings and saves them; true when saved. */
	public synchronized boolean setProperties(Properties properties) {
		// Merges: given keys replace old values, others stay, and nothing is removed.
		configuration.putAll(properties);
		// The in-memory settings keep the new values even when saving fails and false is returned.
		return saveConfiguration();
	}

	/** Reads dbPass and the other entries of database/db.properties in the data folder into the settings. */
	public synchronized boolean loadDatabaseProperties() {
		File f = new File(configuration.getProperty("dataDir") + "/database/db.properties");
		if (!f.exists())
			return false;
		try (InputStream in = new FileInputStream(f)) {
			Properties db = new Properties();
			db.load(in);
			// Every entry is merged, not only dbPass. Nothing is saved here, but a later
			// saveConfiguration writes these entries into Settings.properties too.
			configuration.putAll(db);
			// True only when the file has dbPass; the other entries are merged either way.
			return db.containsKey("dbPass");
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	public long getServerStartTimeStamp() {
		return serverStartTimeStamp;
	}

	public long getServerUptime() {
		// Milliseconds since this singleton was built, not since the JVM started.
		return System.currentTimeMillis() - serverStartTimeStamp;
	}

	public UsersAccessConfiguration getUsersAccessConfig() {
		return UsersAccessConfigController.getUsersAccessConfigController().getAccessConfiguration();
	}

	/** Stores a new login protection configuration; false when it is missing or has no positive session time. */
	public boolean updateUsersAccessConfig(UsersAccessConfiguration usersAccessConfiguration, String userLogin) throws IOException {
		// E.g. a session time of 0 or -5 is refused before anything is logged or stored.
		if (usersAccessConfiguration == null || usersAccessConfiguration.getSessionTime() <= 0)
			return false;
		NmpLogManager.getLogManager().getDebugLogger().info("users access configuration changed by " + userLogin);
		UsersAccessConfigController.getUsersAccessConfigController().storeUsersAccessConfiguration(usersAccessConfiguration);
		return true;
	}
}
