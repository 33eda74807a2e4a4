/*
 * Holds the built-in version data for two product lines and the product identity read from
 * product.ini in the working directory. A lazily created singleton reads the file once, when
 * getReleaseInfo is first called. The [product] section supplies class and variant names, numeric
 * ids and a bundle. isSBM compares the class id with the license manager's SBM class, and each
 * version getter picks the SBM or the default set from that result. A failed read is debug-logged
 * and leaves the defaults: ids -1, bundle NONE and names null.
 */
package com.selvevio;

import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.SubnodeConfiguration;

public class ReleaseInfo {
	
	public static enum Bundle {
		NONE,
		MVP;
		
		/**
		 * Matches enum names ignoring case, so "mvp" or "MVP" gives MVP; null or any other text
		 * gives NONE, never null.
		 */
		public static Bundle fromString(String value) {
			if(value != null) {
				for(Bundle bundle : Bundle.values()) {
					if(bundle.name().toLowerCase().equals(value.toLowerCase()))
						return bundle;
				}
			}
			
			return NONE;
		}
	}
	
	private static ReleaseInfo releaseInfo = null;
	
	private String cpu_arch = "64bit";
	
	//Product version info
	private String product_version_nmp = "2.10";
	private String product_build_number_nmp = "3";
	private long release_date_nmp = 20220506;	
	
	private String product_version_sbm = "2.12";
	private String product_build_number_sbm = "2";
	private long release_date_sbm = 20220324;	
	
	private String softwareClassName = null;
	private int softwareClass = -1;
	private String softwareVariantName = null;
	private int softwareVariant = -1;
	
	private Bundle bundle = Bundle.NONE;
	
	// Singleton pattern
	private ReleaseInfo() {
		loadProductINI();
	}
	
	/**
	 * Not synchronized, so two threads calling this first at the same time could each build and
	 * load an instance.
	 */
	public static ReleaseInfo getReleaseInfo() {
		if(releaseInfo == null)
			releaseInfo = new ReleaseInfo();
		
		return releaseInfo;
	}
	
	public String getProductVersion() {
		if (isSBM()) {
			// Joins version and build with a "v" prefix, for example "2.12" and "2" give
			// "v2.12.2".
			return "v"+product_version_sbm+"."+product_build_number_sbm;
		}
		return "v"+product_version_nmp+"."+product_build_number_nmp;
	}
	
	public String getVersion() {
		if (isSBM()) {
			return product_version_sbm;
		}
		return product_version_nmp;
	}	
	
	public String getBuildNumber() {
		if (isSBM()) {
			return product_build_number_sbm;
		}
		return product_build_number_nmp;
	}
	
	public String getCpuArchVersion() {
		return cpu_arch;
	}
	
	public long getReleaseDate() {
		if (isSBM()) {
			return release_date_sbm;
		}
		return release_date_nmp;
	}
	
	public boolean isSBM() {
		// When no class id was read, -1 is passed to SOFTWARE_CLASS.valueOf.
		return Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.SBM.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.valueOf(softwareClass));
	}
	
	private void loadProductINI() {
		try {
			byte[] ini_data = Files.readAllBytes(Paths.get("product.ini"));
			
			// new String(byte[]) decodes with the platform default charset.
			StringReader reader = new StringReader(new String(ini_data));
			
			INIConfiguration ini = new INIConfiguration();
			ini.read(reader);
			
			SubnodeConfiguration product = ini.getSection("product");
			
			// A missing key gives the name "unknown"; the getters' own fallback applies only when
			// loading failed before this assignment.
			softwareClassName = product.getString("class")==null ? "unknown" : product.getString("class");
			// A value that fails to decode or parse is debug-logged, leaves the id at -1, and
			// reading continues with the variant.
			try{
				// Ids are stored as hex-encoded Base64 text
				softwareClass = product.getString("class_id")==null ? -1 : Integer.parseInt(new String(Base64.getDecoder().decode(DatatypeConverter.parseHexBinary(product.getString("class_id")))));
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
			softwareVariantName = product.getString("variant")==null ? "unknown" : product.getString("variant");
			try {
				softwareVariant = product.getString("variant_id")==null ? -1 : Integer.parseInt(new String(Base64.getDecoder().decode(DatatypeConverter.parseHexBinary(product.getString("variant_id")))));
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			// A missing or unrecognised bundle value gives Bundle.NONE.
			bundle = product.getString("bundle") == null ? Bundle.NONE : Bundle.fromString(product.getString("bundle"));
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	public int getSoftwareClass() {
		return softwareClass;	
	}
	
	public String getSoftwareClassName() {
		return softwareClassName!=null ? softwareClassName : "UNKNONW";
	}
	
	public int getSoftwareVariant() {
		return softwareVariant;
	}
	
	public String getSoftwareVariantName() {
		return softwareVariantName!=null ? softwareVariantName : "UNKNONW";
	}
	
	public Bundle getBundle() {
		return bundle;
	}
	
	/**
	 * Checks only that the file exists, without reading it, so the singleton is not created here.
	 */
	public static boolean isProductIni() {
		return Files.exists(Paths.get("product.ini"));
	}
}
