package com.selvevio.applicationLogic;

import java.io.InputStream;
import java.util.Properties;

/**
 * Hands out the branding data of this build (company name, contacts, supported device range,
 * logo, default administrator password), read once from resources/branding.properties on the
 * class path. An unknown key gives an empty text.
 */
public class Versionization {

	/**
	 * Loaded on first use and then kept. A missing resource or a read failure leaves it empty for
	 * the JVM's life, with no retry.
	 */
	private static Properties branding = null;

	public static synchronized String getBrandingData(String key) {
		if (branding == null) {
			branding = new Properties();
			try (InputStream in = Versionization.class.getResourceAsStream("/resources/branding.properties")) {
				if (in != null)
					branding.load(in);
			} catch (Exception e) {
				// no branding data: every key gives ""
			}
		}
		return branding.getProperty(key, "");
	}
}
