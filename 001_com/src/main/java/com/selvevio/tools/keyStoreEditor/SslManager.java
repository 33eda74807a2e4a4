package com.selvevio.tools.keyStoreEditor;

import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;

import nl.altindag.ssl.SSLFactory;
import nl.altindag.ssl.util.SSLFactoryUtils;

/**
 * The server's SSL material. Its own (system) key store is store/nmpserver.jks in the data folder:
 * on the first start it is made with a self-signed RSA key by the running JRE's keytool, and its
 * password, made at the same time, is kept beside it in store/store.properties ("keyStorePass").
 * The key store's certificate is trusted together with the JRE's default trust material and, when
 * the settings enable it (custom_truststore), the custom trust store they name. init() makes this
 * the process' default SSL context, which the secured client-server communication (ejbds) listens
 * with; the FTP server's implicit FTPS takes the same key store from getFtpsServerSslConfig().
 */
public class SslManager {
	private static final String KEY_STORE_TYPE = "JKS";
	private static final String KEY_ALIAS = "nmpserver";
	private static SslManager sslManagerInstance;
	private SSLFactory sslFactory;
	private static String defaultSystemKeyStorePath;
	private static String defaultSystemKeyStorePassword;

	private SslManager(){}



	public static synchronized SslManager getSSLManager() {
		if (sslManagerInstance == null)
			sslManagerInstance = new SslManager();
		return sslManagerInstance;
	}

	/**
	 * Loads the key store (making it on the first start) and the trust material, and sets them as
	 * the default SSL context.
	 * 
	 * @return null when done, otherwise why it failed
	 */
	public synchronized String init() {
		try {
			initDefaultSystemKeyStore();
			sslFactory = buildSslFactory(true);
			SSLContext.setDefault(sslFactory.getSslContext());
			return null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return "SSL key store not loaded: " + e.getMessage();
		}
	}

	/**
	 * Reads the key store and the custom trust store again into the running SSL context (after they
	 * or their settings changed).
	 * 
	 * @return null when done, otherwise why it failed
	 */
	public synchronized String reload() {
		if (sslFactory == null)
			return init();
		try {
			initDefaultSystemKeyStore();
			SSLFactoryUtils.reload(sslFactory, buildSslFactory(false));
			return null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return "SSL key store not reloaded: " + e.getMessage();
		}
	}


	/** The implicit FTPS configuration of the FTP server: the server's key store and key. */
	public static SslConfiguration getFtpsServerSslConfig() {
		if (defaultSystemKeyStorePath == null) {
			String error = getSSLManager().init();
			if (error != null)
				throw new FtpServerConfigurationException(error);
		}
		SslConfigurationFactory factory = new SslConfigurationFactory();
		factory.setKeystoreFile(new File(defaultSystemKeyStorePath));
		factory.setKeystorePassword(defaultSystemKeyStorePassword);
		factory.setKeystoreType(KEY_STORE_TYPE);
		factory.setKeyAlias(KEY_ALIAS);
		factory.setKeyPassword(defaultSystemKeyStorePassword);
		return factory.createSslConfiguration();
	}

	private SSLFactory buildSslFactory(boolean swappable) {
		char[] password = defaultSystemKeyStorePassword.toCharArray();
		SSLFactory.Builder builder = SSLFactory.builder()
				.withIdentityMaterial(Paths.get(defaultSystemKeyStorePath), password, password, KEY_STORE_TYPE)
				.withTrustMaterial(Paths.get(defaultSystemKeyStorePath), password, KEY_STORE_TYPE)
				.withDefaultTrustMaterial();
		Properties settings = ServerSettings.getServerSettingsInstance().getConfiguration();
		String customPath = settings.getProperty("custom_truststore_path", "");
		if ("true".equals(settings.getProperty("custom_truststore")) && !customPath.isEmpty()) {
			// the password is kept as the certificates' store controller saves it
			String customPassword = new DesEncrypter("CHANGE_ME_PASSPHRASE")
					.decrypt(settings.getProperty("custom_truststore_password", ""));
			builder.withTrustMaterial(Paths.get(customPath),
					customPassword != null ? customPassword.toCharArray() : new char[0], KEY_STORE_TYPE);
		}
		if (swappable)
			builder.withSwappableIdentityMaterial().withSwappableTrustMaterial();
		return builder.build();
	}

	/** Sets the key store's path and password; makes both when the data folder has no key store yet. */
	private static void initDefaultSystemKeyStore() throws IOException, InterruptedException {
		Properties settings = ServerSettings.getServerSettingsInstance().getConfiguration();
		File dir = new File(settings.getProperty("dataDir"), "store");
		File keyStore = new File(dir, "nmpserver.jks");
		File passwordFile = new File(dir, "store.properties");
		Properties store = new Properties();
		if (keyStore.exists()) {
			try (InputStream in = new FileInputStream(passwordFile)) {
				store.load(in);
			}
		} else {
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			StringBuilder password = new StringBuilder();
			for (byte b : random)
				password.append(String.format("%02x", b));
			dir.mkdirs();
			createSelfSignedKeyStore(keyStore, password.toString(),
					settings.getProperty("clientServerCommunicationInterface", "localhost"));
			store.setProperty("keyStorePass", password.toString());
			try (OutputStream out = new FileOutputStream(passwordFile)) {
				store.store(out, "NMP Server key store");
			}
		}
		if (store.getProperty("keyStorePass") == null)
			throw new IOException("no keyStorePass in " + passwordFile);
		defaultSystemKeyStorePath = keyStore.getAbsolutePath();
		defaultSystemKeyStorePassword = store.getProperty("keyStorePass");
	}

	/** Runs the JRE's keytool to make a key store with a new self-signed RSA key for host. */
	private static void createSelfSignedKeyStore(File keyStore, String password, String host)
			throws IOException, InterruptedException {
		boolean windows = System.getProperty("os.name", "").startsWith("Windows");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ (windows ? "keytool.exe" : "keytool");
		ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host + ", O=NMP Server", "-storetype",
				KEY_STORE_TYPE, "-keystore", keyStore.getAbsolutePath(), "-storepass:env", "NMP_KEY_STORE_PASS",
				"-keypass:env", "NMP_KEY_STORE_PASS");
		// the password goes through the environment, not the command line
		builder.environment().put("NMP_KEY_STORE_PASS", password);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String output;
		try (InputStream in = process.getInputStream()) {
			output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (process.waitFor() != 0 || !keyStore.exists())
			throw new IOException("keytool could not make " + keyStore + ": " + output.trim());
	}

}
