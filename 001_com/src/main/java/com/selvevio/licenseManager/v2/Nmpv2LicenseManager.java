/*
 * Tracks which licenses are installed and whether the software is being used within them. Outside
 * client mode, it reads encrypted license files from a licenses folder under the application path.
 * Each file is decrypted (RSA first, AES as fallback) and unmarshalled with JAXB into a License,
 * then handed to a LicensesContainer that derives limits and maintenance dates. In client mode it
 * pulls the container data and the violation state from the server through ClientCommands instead.
 * Callers obtain the single instance with getLicenseManager and must call initLicenseManager once.
 * That call sets up the folder, the time file, the USB key state and the periodic tasks that
 * update the shared status fields.
 */
package com.selvevio.licenseManager.v2;

import com.selvevio.eventManager.EventsConfig;
import Key.KeyObj;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.license.License;
import com.selvevio.licenseManager.v2.license.Record;
import com.selvevio.licenseManager.v2.license.Records;
import com.selvevio.licenseManager.v2.licenseContainer.LicenseEntry;
import com.selvevio.licenseManager.v2.licenseContainer.LicensesContainer;
import com.selvevio.licenseManager.v2.licenseContainer.RecordEntry;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.licenseactivationcodegenerator.LicenseActivationCode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import brivano.view.LicenseViolationInfoPanel;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.time.DateUtils;

import resources.Localization;

public class Nmpv2LicenseManager {
	/**
	 * Lazily created instance handed out by getLicenseManager.
	 */
	private static Nmpv2LicenseManager manager = null;
	
	/**
	 * When true, setUsedUsbKey prints the USB key id it read to standard output.
	 */
	private boolean debugMode = false;
	
	/**
	 * Native key accessor created only in non-client mode by initLicenseManager; getUsbKeyId
	 * dereferences it, so it must exist before any forced USB read.
	 */
	private KeyObj mUniKey = null;
	
	/**
	 * Created in the constructor with a back reference to this manager; every limit and date query
	 * delegates to it.
	 */
	private LicensesContainer licensesContainer = null;
	
	private final String license_directory_name = "licenses";
	/**
	 * Stays null until initLicensesFolder runs. Path builders wrap it in String.valueOf, so before
	 * init they produce paths starting with the text "null".
	 */
	private String licenses_folder_path = null;
	
	/**
	 * Number of days a violation must last before showLicenseViolationInfo passes true as the
	 * second indicator flag.
	 */
	private int notAnnoyingWarningPeriod = 30; //days after the start of license violation
	
	private LicenseManagerGUI licenseManagerGUI = null;
	private LicenseViolationInfoPanel licenseViolationInfoPanel = null;
	
	/**
	 * Moves from UNINITIALIZED to VALID or INVALID on the first checkSystemTime. Only that first
	 * call reads the time file.
	 */
	private Definitions.TIME_STATUS systemTimeStatus = Definitions.TIME_STATUS.UNINITIALIZED;
	/**
	 * Largest wall-clock time in milliseconds seen so far, persisted in the time file. Right after
	 * reading a missing file it briefly holds the NO_TIME_FILE id (-3) as a marker.
	 */
	private long lastTimestamp = 0;
	/**
	 * Zero marks "no violation running" both for the start timestamp and for the period returned
	 * by getLicenseViolationPeriod.
	 */
	private static int NO_LICENSE_VIOLATION = 0;
	private long licenseViolationStartTimestamp = NO_LICENSE_VIOLATION;
	
	/**
	 * Hidden file in the licenses folder holding two encrypted hex timestamps.
	 * updateLicensesContainer skips it so it is never parsed as a license.
	 */
	private String timeFileName = ".licenses";
	
	/**
	 * Sentinel for "no USB key id"; getUsbKeyId also uses it as the initial out-parameter value.
	 */
	public static int USB_KEY_NOT_PRESENT = -1;
	
	private int usedUsbKey = USB_KEY_NOT_PRESENT;
	
	/**
	 * The library file's MD5 must equal its reference hex string before the USB key is queried.
	 * The .so path is used on Linux and the .dll name elsewhere.
	 */
	private String dllFileName = "KeyJava.dll";
	private String referenceDllFileHash = "b84b08cbd45770846d97a2af0737aa24";
	private String soFileName = "./jre/lib/amd64/libKeyJava.so";
	private String referenceSoFileHash = "be381ba36cf761135304c1898bc4b061";
	
	/**
	 * Set once by setSpecialModes from the presence of productionKeyFileName in the licenses
	 * folder.
	 */
	private boolean modeProduction = false;
	/**
	 * Marker file name, also skipped by updateLicensesContainer.
	 */
	private String productionKeyFileName = ".production";
	
	/**
	 * Last computed violation state. Periodic tasks compare against it to act only on transitions.
	 */
	private boolean isLicenseViolated = false;
	
	
	
	
	/**
	 * Groups the enums that translate numeric codes from license files into typed values and
	 * localized display names.
	 */
	public static class Definitions {
		/**
		 * The ids are negative so the NO_TIME_FILE id can sit in lastTimestamp as a marker that no
		 * real post-epoch time can equal.
		 */
		public static enum TIME_STATUS {
			UNINITIALIZED(-4), NO_TIME_FILE(-3), VALID(-2), INVALID(-1);
			
			private final int id;
			
			TIME_STATUS(int id){
				this.id = id;
			}
	
			/**
			 * Although private, the enclosing manager can call it because nested members share
			 * access within the top-level class.
			 */
			private int getValue() {
				return id;
			}
		}
		
		
		/**
		 * The integer valueOf maps an ordinal to a constant. Any index outside the array, negative
		 * included, yields UNKNOWN, so for example 1 gives PROFESSIONAL and -1 or 7 give UNKNOWN.
		 */
		public static enum SOFTWARE_VARIANT {
			ENTERPRISE, PROFESSIONAL, STANDARD, UNKNOWN;
			
			/**
			 * Cached once so each lookup indexes a shared array instead of cloning values() again.
			 */
			private static final SOFTWARE_VARIANT[] values = SOFTWARE_VARIANT.values();
			
			public static final SOFTWARE_VARIANT valueOf(int value) {
			   try {
				   return values[value];
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return UNKNOWN;
			    }
			}
		}
   		
		/**
		 * Same ordinal lookup as SOFTWARE_VARIANT, so 0 gives NMP, 1 gives SBM, and out-of-range
		 * values give UNKNOWN.
		 */
		public static enum SOFTWARE_CLASS {
			NMP, SBM, UNKNOWN;
			
			private static final SOFTWARE_CLASS[] values = SOFTWARE_CLASS.values();
			
			public static final SOFTWARE_CLASS valueOf(int value) {
			   try {
				   return values[value];
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return UNKNOWN;
			    }
			}
		}
   		
		/**
		 * Unlike the other lookups there is no UNKNOWN here. An out-of-range ordinal falls back to
		 * the first constant.
		 */
		public static enum SOFTWARE_BRANDING {
			SELVEVIO, OEM;
			
			private static final SOFTWARE_BRANDING[] values = SOFTWARE_BRANDING.values();
			
			public static final SOFTWARE_BRANDING valueOf(int value) {
			   try {
				   return values[value];
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return SELVEVIO;
			    }
			}
		}
		
		/**
		 * Outcome of adding, changing or removing a container entry; updateLicensesContainer turns
		 * most of these into events.
		 */
		public enum RETURN_CODE{
			UNKNOWN, WRONG_FILE_FORMAT, NOT_EXISTS, ADDED, ADDED_COPY, ALREADY_ADDED, MODIFIED, DELETED
		}
		
		
		/**
		 * Record categories with localized names returned by toString.
		 */
		public static enum RECORD_TYPE {
			PRODUCT(Localization.Nmpv2LicenseManager_71),
			PRODUCT_MAINTENANCE(Localization.Nmpv2LicenseManager_72),
			EXPANSION_PACK(Localization.Nmpv2LicenseManager_73),
			EXPANSION_PACK_MAINTENANCE(Localization.Nmpv2LicenseManager_74),
			UNKNOWN(Localization.Nmpv2LicenseManager_75);
	
			private String name;
			
			RECORD_TYPE(String name){
				this.name = name;
			}
	
			@Override
			public String toString(){
				return name;
			}
			
			/**
			 * Several numeric record codes collapse into one category. For example 0, 4, 6, 14 and
			 * 15 give PRODUCT, 9 gives EXPANSION_PACK, 21 gives EXPANSION_PACK_MAINTENANCE, and 24
			 * or any negative code gives UNKNOWN.
			 */
			public static final RECORD_TYPE valueOf(int value) {
			   try {
				   if((value == 0) ||
					  (value == 4) ||
					  (value == 6) ||
					  (value == 14) ||
					  (value == 15)) {
					   return PRODUCT;
				   }else if((value == 1) ||
							(value == 5) ||
							(value == 7) ||
							(value == 16) ||
							(value == 17)) {
					   return PRODUCT_MAINTENANCE;
				   }else if((value == 2) ||
						    (value == 8) ||
				            (value == 9) ||
				            (value == 10) ||
				            (value == 18) ||
				            (value == 19) ||
				            (value == 20)) {
					   return EXPANSION_PACK;
				   }else if((value == 3) ||
						    (value == 11) ||
				            (value == 12) ||
				            (value == 13) ||
				            (value == 21) ||
				            (value == 22) ||
				            (value == 23)) {
					   return EXPANSION_PACK_MAINTENANCE;
				   }else {
					   return UNKNOWN;
				   }
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return UNKNOWN;
			    }
			}
   		}
		
		/**
		 * Ordinal lookup for the unit of a maintenance period; out-of-range values give UNKNOWN.
		 */
		public static enum MAINTENANCE_PERIOD_RESOLUTION {
			YEARS, MONTHS, DAYS, UNKNOWN;
			
			private static final MAINTENANCE_PERIOD_RESOLUTION[] values = MAINTENANCE_PERIOD_RESOLUTION.values();
			
			public static final MAINTENANCE_PERIOD_RESOLUTION valueOf(int value) {
			   try {
				   return values[value];
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return UNKNOWN;
			    }
			}
		}
		
		
		/**
		 * Ordinal 0 is COMMERCIAL and 1 is EVALUATION; anything else is UNKNOWN.
		 */
		public static enum LICENSE_TYPE {
			COMMERCIAL(Localization.Nmpv2LicenseManager_68),
			EVALUATION(Localization.Nmpv2LicenseManager_69),
			UNKNOWN(Localization.Nmpv2LicenseManager_70);
	
			private String name;
			
			private static final LICENSE_TYPE[] values = LICENSE_TYPE.values();
			
			LICENSE_TYPE(String name){
				this.name = name;
			}
	
			@Override
			public String toString(){
				return name;
			}
			
			public static final LICENSE_TYPE valueOf(int value) {
			   try {
				   return values[value];
			    }catch(ArrayIndexOutOfBoundsException e) {
			    	return UNKNOWN;
			    }
			}
   		}
		
		/**
		 * Localized usage state of a single record.
		 */
		public static enum LICENSE_RECORD_STATUS {
			IN_USE(Localization.Nmpv2LicenseManager_83),
		    NOT_USED(Localization.Nmpv2LicenseManager_84),
		    OUT_OF_MAINTENANCE(Localization.Nmpv2LicenseManager_85);
		
			private String name;
		
			LICENSE_RECORD_STATUS(String name){
				this.name = name;
			}
		
			@Override
			public String toString(){
				return name;
			}
		}
		
		/**
		 * Results of checkLicenseFile. Checks run in a fixed order and the first mismatch found is
		 * the one returned.
		 */
		public enum LICENSE_FILE_STATUS {
			WRONG_FILE, USB_ACTIVATION_KEY_MISMATCH, UNIQUE_SYSTEM_KEY_ACTIVATION_KEY_MISMATCH,
			SOFTWARE_CLASS_MISMATCH, SOFTWARE_VARIANT_MISMATCH, NO_VALID_PRODUCT_RECORD,
			OUT_OF_MAINTENANCE, FILE_OK
		}
		
		/**
		 * Kind of folder change passed to updateLicensesContainer.
		 */
		public enum LICENSE_ENTRY_UPDATE_MODE {
			ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY
		}
		
		
		/**
		 * Localized status of an installed license entry.
		 */
		public enum LICENSE_ENTRY_STATUS {
			UNKNOWN(Localization.Nmpv2LicenseManager_76),
			OK(Localization.Nmpv2LicenseManager_77),
			COPY(Localization.Nmpv2LicenseManager_78),
			TIME_MANIPULATION(Localization.Nmpv2LicenseManager_79),
			ACTIVATION_KEY_MISMATCH(Localization.Nmpv2LicenseManager_80),
			SOFTWARE_CLASS_MISMATCH(Localization.Nmpv2LicenseManager_81),
			SOFTWARE_VARIANT_MISMATCH(Localization.Nmpv2LicenseManager_82),
			MAINTENANCE_RANGE_ERROR(Localization.Nmpv2LicenseManager_17);

			private String name;
			
			LICENSE_ENTRY_STATUS(String name){
				this.name = name;
			}
	
			@Override
			public String toString(){
				return name;
			}
   		}
		
		/**
		 * toString yields a one-letter code rather than the constant name.
		 */
		public enum LICENSE_ACTIVATION_MODE {
			NONE("N"), SYSTEM_KEY("S"), USB_KEY("U");
			
			private String mode;
			
			LICENSE_ACTIVATION_MODE(String mode){
				this.mode = mode;
			}
	
			@Override
			public String toString(){
				return mode;
			}
		}
		
		public enum HARDWARE_KEY_STATUS {
			HARDWARE_KEY_NOT_PRESENT,
			HARDWARE_KEY_ID_ERROR,
			HARDWARE_KEY_ID_OK
		}
	}


	
	/**
	 * Private so instances come only from getLicenseManager. The container receives this manager
	 * as its owner.
	 */
	private Nmpv2LicenseManager(){
		licensesContainer = new LicensesContainer(this);
	}
	
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static Nmpv2LicenseManager getLicenseManager(){
		if (manager == null){
			manager = new Nmpv2LicenseManager();
		}
		return manager;
	}
	
	/**
	 * Non-client order matters. The folder path must exist before checkSystemTime reads the time
	 * file and before the scan. The key object must exist before setUsedUsbKey(true) queries
	 * hardware. Forcing the read means the hardware is queried regardless of what the container
	 * currently reports about USB activation.
	 */
	public void initLicenseManager(){
		if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
			getServerLicenseContainerData();
			scheduleTestNmpClientLicenseViolationTask();
		}else {
			mUniKey = new KeyObj();
			
			initLicensesFolder();
			
			checkSystemTime();
			setUsedUsbKey(true);
			
			scanLicensesFolder();
			initLicensesFolderWatcher();
			
			scheduleTestRecordsMaintenancePeriodTask();
			scheduleTestLicenseViolationTask();
			
			setSpecialModes();
		}
		
		// The maintenance-end dialog is scheduled in client and standalone modes but skipped on
		// the server.
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode){ //not scheduled on the server
			scheduleRecordsMaintenanceEndWarning();
		}
	}
	
	/**
	 * Builds the path as the application path plus "/licenses" and creates the directory if
	 * needed. Failures are only logged, and scanLicensesFolder then finds no folder and does
	 * nothing.
	 */
	private void initLicensesFolder() {
		licenses_folder_path = new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getStaticAppPath())).append("/").append(license_directory_name).toString();
		
		try{
			Path licensesFolderPath = Paths.get(licenses_folder_path);
			if (!Files.exists(licensesFolderPath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS })) {
				Files.createDirectory(licensesFolderPath);
			}
		}catch(Exception e){NmpLogManager.getLogManager().debugLog(e);}
	}
	
	
	/**
	 * Upper bound of devices over all records, as computed by the container.
	 */
	public int getMaxPossibleNumberOfManagedDevices(){
		return licensesContainer.getMaxPossibleManagedDevicesCounter();
	}
	
	/**
	 * Device allowance that counts only records still in maintenance, as computed by the
	 * container.
	 */
	public int getMaxDevicesForMaintenance(){
		return licensesContainer.getMaxDevicesForMaintenance();
	}
	
	/**
	 * Evaluation installs cap the device list at the maintenance allowance; every other install
	 * passes -1 to it. In client mode nothing is set locally.
	 */
	public void setDeviceListAllowedNumberOfManagedDevices(){
		if (!ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			if (isEvaluation()){
				DevicesList.getDevicesListInstance().setManagedDevices(getMaxDevicesForMaintenance());
			} else {
				DevicesList.getDevicesListInstance().setManagedDevices(-1);
			}
		}
	}
	
	/**
	 * In client mode the server's count is used, and -1 is returned if the call throws.
	 */
	public int getCurrentNumberOfManagedDevices(){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			try{
				return ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerNumberOfManagedDevices();
			}catch(Exception e){
				return -1;
			}
		}else{
			return DevicesList.getDevicesListInstance().getNumberOfManagedDevices();
		}
	}
	
	/**
	 * Violated only when the current count is strictly greater: an allowance of 10 with 11 devices
	 * is a violation, with 10 devices it is not. A client-side failure reports -1, which never
	 * exceeds a non-negative allowance.
	 */
	public boolean isNumberOfManagedDevicesViolated(){
		int allowedManagedDevicesCount = licensesContainer.getMaxDevicesForMaintenance();
		int currentManagedDevicesCount = getCurrentNumberOfManagedDevices();
		if (currentManagedDevicesCount > allowedManagedDevicesCount){
			return true;
		}
		return false;
	}
	
	public int getMaxPossibleNumberOfManagedDatapoints(){
		return licensesContainer.getMaxPossibleManagedDatapointsCounter();
	}
	
	public int getMaxDatapointsForMaintenance(){
		return licensesContainer.getMaxDatapointsForMaintenance();
	}
	
	/**
	 * Only SBM builds count datapoints; every other build returns 0. In client mode this uses the
	 * server's managed-device call. Locally it returns -1 while the server component is inactive.
	 */
	public int getCurrentNumberOfManagedDatapoints(){
		if (ReleaseInfo.getReleaseInfo().isSBM()){
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				try{
					return ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerNumberOfManagedDevices();
				}catch(Exception e){
					return -1;
				}
			}else{
				return NmpServer.getNmpServerInstance().isActiveStatus() ? SmartOfficeModelController.getSmartOfficeModelController().getNumberOfDatapoints() : -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * An allowance of -1 disables the datapoint check. Non-SBM builds are never in violation here.
	 */
	public boolean isNumberOfManagedDatapointsViolated(){
		if (ReleaseInfo.getReleaseInfo().isSBM()){
			int allowedManagedDatapointsCount = licensesContainer.getMaxDatapointsForMaintenance();
			if (allowedManagedDatapointsCount != -1){
				int currentManagedDatapointsCount = getCurrentNumberOfManagedDatapoints();
				if (currentManagedDatapointsCount > allowedManagedDatapointsCount){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Formats the product maintenance end in the default time zone as year-month-day.
	 */
	public String getEndOfSoftwareMaintenanceDate(){
		long endOfMaintenanceTimestamp = licensesContainer.getEndOfProductMaintenanceTimestamp();
		Date endOfMaintenance = new Date(endOfMaintenanceTimestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(endOfMaintenance);
	}
	
	
	/**
	 * Strictly before the end timestamp counts as in maintenance. Any exception is logged and
	 * treated as out of maintenance.
	 */
	public boolean isSoftwareInMaintenancePeriod(){
		try{
			long now = Calendar.getInstance().getTimeInMillis();
			long endOfMaintenanceTimestamp = licensesContainer.getEndOfProductMaintenanceTimestamp();
			if (now < endOfMaintenanceTimestamp){
				return true;
			}
			return false;
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
	
	/**
	 * releaseDate is a number whose digits read as yyyyMMdd. It is parsed to local midnight of
	 * that day, and usage is allowed only if that instant is strictly before the maintenance end.
	 * A value that fails to parse returns false, which isLicenseViolated counts as a violation.
	 */
	public boolean isSoftwareReleaseUsagePossible(long releaseDate){
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			long softwareReleaseTimestamp = format.parse(Long.toString(releaseDate)).getTime();
			long endOfMaintenanceTimestamp = licensesContainer.getEndOfProductMaintenanceTimestamp();
			if (softwareReleaseTimestamp < endOfMaintenanceTimestamp){
				return true;
			}
			return false;
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
	
	public boolean isNoLicenseActivationKeyAllowed(){
		return licensesContainer.isNoLicenseActivationKeyAllowed();
	}
	
	public boolean isAnyLicenseWithUsbKeyActivation(){
		return licensesContainer.isAnyLicenseWithUsbKeyActivation();
	}
	
	public boolean isEvaluation(){
		return licensesContainer.isEvaluation();
	}
	
	/**
	 * Reduces the end timestamp to a calendar date through Calendar in the default zone; the month
	 * is +1 because Calendar months start at 0. The result counts whole days from today. Returns 0
	 * once today is on or after that date, so it is never negative.
	 */
	public long getRemainingProductMaintenanceDays(){
		Date date = new Date(licensesContainer.getEndOfProductMaintenanceTimestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

		if(now.compareTo(maintenance_end) < 0) {
			return ChronoUnit.DAYS.between(now, maintenance_end);
		}else {
			return 0;
		}
	}
	
	/**
	 * Mirror of getRemainingProductMaintenanceDays for the time since the end date, measured in
	 * the given unit. ChronoUnit truncates, so 55 days past the end gives 7 weeks. Returns 0 while
	 * the end date has not passed.
	 */
	public long getProductOutOfMaintenanceDays(ChronoUnit unit){
		Date date = new Date(licensesContainer.getEndOfProductMaintenanceTimestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

		if(now.compareTo(maintenance_end) > 0) {
			return unit.between(maintenance_end, now);
		}else {
			return 0;
		}
	}
	
	/**
	 * Measures the candidate start against the product maintenance end now stored in the
	 * container.
	 */
	public boolean isMaintenanceStartDateInRange(long maintenance_start_date_timestamp){
		return isMaintenanceStartDateInRange(licensesContainer.getEndOfProductMaintenanceTimestamp(), maintenance_start_date_timestamp);
	}
	
	/**
	 * Starts before the fixed cutoff timestamp are always accepted. Later starts are rejected only
	 * if they fall at least 8 whole weeks after the end date. For example, a start 55 days after
	 * the end is 7 weeks and accepted, while 56 days is 8 weeks and rejected. A start on or before
	 * the end is accepted.
	 */
	public boolean isMaintenanceStartDateInRange(long maintenance_end_date_timestamp, long maintenance_start_date_timestamp){
		if(maintenance_start_date_timestamp < 1637708400000L) { //24-11-2021
			return true;
		}
		
		
		Date date1 = new Date(maintenance_end_date_timestamp);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		

		Date date2 = new Date(maintenance_start_date_timestamp);
		cal = Calendar.getInstance();
		cal.setTime(date2);
		LocalDate maintenance_start = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		
		
		if(maintenance_start.compareTo(maintenance_end) > 0) {
			if(ChronoUnit.WEEKS.between(maintenance_end, maintenance_start) < 8){
				return true;
			}
			
			return false;
		}
			
		return true;
	}
	
	
	/**
	 * Prefers the class carried by installed licenses and falls back to the build's own class when
	 * the container has none.
	 */
	public Definitions.SOFTWARE_CLASS getSoftwareClass(){
		Definitions.SOFTWARE_CLASS license_software_class = licensesContainer.getSoftwareClass();
		if (license_software_class != null){
			return license_software_class;
		}else{
			return Definitions.SOFTWARE_CLASS.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareClass());
		}
	}
	
	/**
	 * Same fallback as getSoftwareClass, using the build's variant.
	 */
	public Definitions.SOFTWARE_VARIANT getSoftwareVariant(){
		Definitions.SOFTWARE_VARIANT license_software_variant = licensesContainer.getSoftwareVariant();
		if (license_software_variant != null){
			return license_software_variant;
		}else{
			return Definitions.SOFTWARE_VARIANT.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareVariant());
		}
	}
	
	/**
	 * Without a branding from licenses the result is OEM, not the ordinal fallback used by
	 * valueOf.
	 */
	public Definitions.SOFTWARE_BRANDING getSoftwareBranding(){
		Definitions.SOFTWARE_BRANDING license_software_branding = licensesContainer.getSoftwareBranding();
		if (license_software_branding != null){
			return license_software_branding;
		} else {
			return Definitions.SOFTWARE_BRANDING.OEM;
		}
	}
	
	/**
	 * Only clients compare their build class with the server's; the server and standalone modes
	 * always match. Exceptions from the server call are not caught here.
	 */
	public boolean isClientServerSoftwareClassMatch(){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			int softwareClass_client = ReleaseInfo.getReleaseInfo().getSoftwareClass();
			int softwareClass_server = ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerSoftwareClass();
			if (softwareClass_client == softwareClass_server){
				return true;
			}
			return false;
		}
		return true;
	}
	
	public boolean isStandardVariant(){
		return Definitions.SOFTWARE_VARIANT.STANDARD.equals(getSoftwareVariant());
	}
	
	public boolean isProfessionalVariant(){
		// ENTERPRISE is treated as professional too, so both variants unlock professional
		// behaviour.
		return Definitions.SOFTWARE_VARIANT.PROFESSIONAL.equals(getSoftwareVariant()) || Definitions.SOFTWARE_VARIANT.ENTERPRISE.equals(getSoftwareVariant());
	}
	
	/**
	 * Clients trust the server's verdict and assume no violation if it cannot be reached. Locally,
	 * any one of the device, datapoint or release-date checks makes it true.
	 */
	public boolean isLicenseViolated(){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			try{
				return ClientCommands.getClientCommands().getNmpServerLicense().isServerLicenseVilated();
			}catch(Exception e){
				return false;
			}
		}else{
			boolean licenseViolation_numberOfManagedDevices = isNumberOfManagedDevicesViolated();
			boolean licenseViolation_numberOfManagedDatapoints = isNumberOfManagedDatapointsViolated();
			boolean licenseViolation_releaseUsageRights = !isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate());
			if (licenseViolation_numberOfManagedDevices || licenseViolation_numberOfManagedDatapoints || licenseViolation_releaseUsageRights){
				return true;
			}else{
				return false;
			}
		}
	}
	
	
	public List<LicenseEntry> getLicenseEntries(){
		return licensesContainer.getLicenseEntries();
	}
	
	public List<RecordEntry> getLicenseRecords(){
		return licensesContainer.getLicenseRecords();
	}
	
	public String getProductLicenseHolder(){
		return licensesContainer.getProductLicenseHolder();
	}
	
	public boolean isValidProductRecordAvailable(){
		return licensesContainer.isValidProductLicenseAvailable();
	}
	
	
	/**
	 * The server's USB key is read first, unforced, so the local usedUsbKey mirrors it. The server
	 * returns entries at index 0 and records at index 1, and the container then recomputes usage
	 * rights from them. On any failure the container keeps its previous data and the error is only
	 * logged.
	 */
	private void getServerLicenseContainerData(){
		try{
			getUsedUsbKey(false); //read the USB key used by the server first
			
			Object[] licenseContainerData = ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerLicenseContainerData();
			licensesContainer.setLicenseEntriesList((List<LicenseEntry>)licenseContainerData[0]);
			licensesContainer.setLicenseRecordsList((List<RecordEntry>)licenseContainerData[1]);
			licensesContainer.updateUsageRights();
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	
	/**
	 * In client mode registering also pulls fresh server data, refreshes the GUI and updates the
	 * indicator if the violation state changed meanwhile.
	 */
	public void registerLicenseManagerGUI(LicenseManagerGUI licenseManagerGUI){
		this.licenseManagerGUI = licenseManagerGUI;
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			getServerLicenseContainerData();
			updateLicenseManagerGUI();
					
			boolean isLicenseViolatedPrev = isLicenseViolated;
			isLicenseViolated = isLicenseViolated();
			if (isLicenseViolatedPrev != isLicenseViolated){
				showLicenseViolationInfo(isLicenseViolated);
			}
		}
	}
	
	public void unregisterLicenseManagerGUI(){
		this.licenseManagerGUI = null;
	}
	
	/**
	 * GUI refreshes are skipped while no manager window is registered.
	 */
	private void updateLicenseManagerGUI(){
		if (licenseManagerGUI != null){
			licenseManagerGUI.refresh();
		}
	}
	
	public boolean isLicenseManagerGUIRegistered(){
		if (licenseManagerGUI != null){
			return true;
		}
		return false;
	}
	
	public void registerLicenseViolationInfoPanel(LicenseViolationInfoPanel licenseViolationInfoPanel){
		this.licenseViolationInfoPanel = licenseViolationInfoPanel;
	}
	
	public void unregisterLicenseViolationInfoPanel(){
		this.licenseViolationInfoPanel = null;
	}
	
	/**
	 * The second flag turns true once the running violation has lasted at least 30 days. Nothing
	 * happens without a registered panel.
	 */
	public void showLicenseViolationInfo(boolean show){
		if (licenseViolationInfoPanel != null){
			licenseViolationInfoPanel.setWarningIndicator(show, getLicenseViolationPeriod() >= notAnnoyingWarningPeriod);
		}
	}
	
	
	/**
	 * The time file and production marker are ignored and give UNKNOWN. Create and modify parse
	 * the file first, and an unreadable file becomes WRONG_FILE_FORMAT without touching the
	 * container. Delete goes to the container by file name only. Statuses without a branch below,
	 * such as UNKNOWN or NOT_EXISTS, raise no event.
	 */
	public Definitions.RETURN_CODE updateLicensesContainer(Path filePath, Definitions.LICENSE_ENTRY_UPDATE_MODE mode){
		Definitions.RETURN_CODE status = Definitions.RETURN_CODE.UNKNOWN;
		
		if (filePath.getFileName().toString().equals(timeFileName)
		     || filePath.getFileName().toString().equals(productionKeyFileName)){
			return status;
		}
		
		if ((mode == Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_CREATE) || (mode == Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_MODIFY)){
			License license = readLicenseFile(filePath.toFile());
			if (license != null){
				switch (mode) {
					case ENTRY_CREATE:
						status = licensesContainer.createLicense(filePath.getFileName().toString(), license);
						updateLicenseManagerGUI();
						break;
	
					case ENTRY_MODIFY:
						status = licensesContainer.modifyLicense(filePath.getFileName().toString(), license);
						updateLicenseManagerGUI();
						break;
				}
			}else{
				status = Definitions.RETURN_CODE.WRONG_FILE_FORMAT;
			}
		}else if (mode == Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_DELETE){
			status = licensesContainer.deleteLicense(filePath.getFileName().toString());
			updateLicenseManagerGUI();
		}
		
		if (status == Definitions.RETURN_CODE.ADDED){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_OK, Localization.Nmpv2LicenseManager_4 + ": " + filePath.getFileName().toString());
		}else if (status == Definitions.RETURN_CODE.ADDED_COPY){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_6 + ": " + filePath.getFileName().toString());
		}else if (status == Definitions.RETURN_CODE.ALREADY_ADDED){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_8 + ": " + filePath.getFileName().toString());
		}else if (status == Definitions.RETURN_CODE.MODIFIED){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_10 + ": " + filePath.getFileName().toString());
		}else if (status == Definitions.RETURN_CODE.WRONG_FILE_FORMAT){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_12 + ": " + filePath.getFileName().toString());
		}else if (status == Definitions.RETURN_CODE.DELETED){
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_14 + ": " + filePath.getFileName().toString());
		}
		
		return status;
	}
	
	/**
	 * Feeds every regular file already present in the folder through the create path, so startup
	 * and later additions share the same validation and events.
	 */
	private void scanLicensesFolder(){
		File licensesFolder = new File(licenses_folder_path);
		if (licensesFolder != null && licensesFolder.exists()) {
			for (final File file : licensesFolder.listFiles()) {
		        if (file.isFile()) {
		    		updateLicensesContainer(Paths.get(file.getAbsolutePath()), Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_CREATE);
		        }
		    }
		}
	}
	
	
	/**
	 * Decrypts the raw bytes, then trims the decoded text so trailing padding or whitespace does
	 * not break XML parsing, then unmarshals a License. Missing files and any exception give null,
	 * which callers report as a wrong or unreadable file.
	 */
	private License readLicenseFile(File licenseFile){
		License license = null;
		
		if (licenseFile != null && licenseFile.exists()) {
			try{
				byte[] encrypted_xml_license_file = Files.readAllBytes(Paths.get(licenseFile.getPath()));
				
				byte[] decrypted_xml_license_file = decrypt(encrypted_xml_license_file);
				
					if(decrypted_xml_license_file != null) {
					
					decrypted_xml_license_file = new String(decrypted_xml_license_file).trim().getBytes(); //trim the string to remove any padding (especially in AES).
					
					//Unmarshal document
					JAXBContext jaxbContext = JAXBContext.newInstance(License.class);
					// A new JAXB context is built on every read; the License class defines the XML
					// mapping.
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					license = (License)jaxbUnmarshaller.unmarshal(new ByteArrayInputStream(decrypted_xml_license_file));
				}
			}catch (Exception e){NmpLogManager.getLogManager().debugLog(e);}
		}
		
		return license;
	}
	
	
	
	
	/**
	 * RSA is tried first. A null result from it, meaning any failure, triggers the AES attempt,
	 * and null is returned only if both fail.
	 */
	private byte[] decrypt(byte[] encrypted){
		byte[] decrypted = null;
		
		decrypted = decrypt_rsa(encrypted);
		
		if (decrypted == null) {
			decrypted = decrypt_aes(encrypted); //fall back to AES
		}
		
		return decrypted;
	}
	
	
	//RSA public key decryption
	private byte[] decrypt_rsa(byte[] encrypted){
		// The file is Base64 text. Its decoded bytes are split into 256-byte blocks, each
		// decrypted separately with the public key. For example, 512 decoded bytes give
		// ceil(512/256) = 2 blocks. If the length is not a multiple of 256, copyOfRange pads the
		// last block with zeros.
		try{
			byte[] bytes_encrypted = Base64.getDecoder().decode(encrypted);
			
			int chunksize = 256;
			byte[][] chunks_encrypted = new byte[(int) Math.ceil(bytes_encrypted.length / (double)(chunksize))][chunksize];
			int start = 0;
			for (int i = 0; i < chunks_encrypted.length; i++) {
				chunks_encrypted[i] = Arrays.copyOfRange(bytes_encrypted, start, start + chunksize);
				start += chunksize;
			}
			
			// The key is read relative to the working directory on each call and decoded with the
			// MIME decoder, which skips line breaks.
			byte[] keyBytes = Files.readAllBytes(new File("./resources/public_licgen_key.pem").toPath());
			keyBytes = Base64.getMimeDecoder().decode(keyBytes);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			
			// Plaintext blocks are concatenated in file order. An exception on any block discards
			// the buffer and returns null.
			ByteArrayOutputStream byteArrayoOutputStream = new ByteArrayOutputStream();
			for (int i = 0; i < chunks_encrypted.length; i++) {
				byteArrayoOutputStream.write(cipher.doFinal(chunks_encrypted[i])); //if one decryption is unsuccessful, then an exception should be thrown and any partial output should not be written
			}
			
			byte[] decrypted = byteArrayoOutputStream.toByteArray();
			return decrypted;
			
		} catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	//AES decryption
	private byte[] decrypt_aes(byte[] encrypted){
		// AES in CBC mode without padding is used, with key and IV taken from the bytes of fixed
		// strings. Any padding left in the plaintext is what the trim in readLicenseFile removes.
		try{
			String secret = "<AES_KEY_PLACEHOLDER>";
			String iv = "<AES_IV_PLACEHOLDER>";
			SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted));
			return decrypted;
		} catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	/**
	 * A client asks the server to delete, waits one second for the server to register the removal,
	 * then reloads the server's container data. Locally only the file is removed and the container
	 * is left as is. The name still goes through resolveLicenseFilePath.
	 */
	public void deleteLicenseFile(LicenseEntry entry){
		try{
			String fileName = entry.getFile_name();
			
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				ClientCommands.getClientCommands().getNmpServerLicense().deleteLicenseFile(fileName);
				
				try{Thread.sleep(1000L);}catch(Exception e){}; //wait until the file has been removed
				getServerLicenseContainerData();
				updateLicenseManagerGUI();
			}else{
				Files.deleteIfExists(resolveLicenseFilePath(fileName));
			}
		}catch(Exception e){NmpLogManager.getLogManager().debugLog(e);}
	}
	
	/**
	 * Both paths are made absolute and normalized before comparing. A name like "../x" resolves
	 * outside the folder and an empty name resolves to the folder itself; both raise IOException
	 * instead of yielding a path.
	 */
	private Path resolveLicenseFilePath(String fileName) throws IOException{
		Path baseFolder = Paths.get(String.valueOf(licenses_folder_path)).toAbsolutePath().normalize();
		Path target = Paths.get(new StringBuilder(String.valueOf(licenses_folder_path)).append("/").append(fileName).toString()).toAbsolutePath().normalize();
		if (!target.startsWith(baseFolder) || target.equals(baseFolder)){
			throw new IOException("Invalid license file name: " + fileName);
		}
		return target;
	}
	
	
	/**
	 * Returns true also when no such file existed, because deleteIfExists does not fail on
	 * absence. It returns false only on an invalid name or an I/O error.
	 */
	public boolean deleteLicenseFile(String fileName){
		try{
			Files.deleteIfExists(resolveLicenseFilePath(fileName));
			return true;
		}catch(Exception e){NmpLogManager.getLogManager().debugLog(e);}
		return false;
	}
	
	/**
	 * Returns null on success, or a message on rejection or failure. The rules depend on whether a
	 * valid product record is already installed, and every check completes before any copy or
	 * upload happens.
	 */
	public String installLicenseFile(Path licenseFilePath){
		try{
			File file = licenseFilePath.toFile();
			if (file != null){
				License license = readLicenseFile(file);
				
				if (license != null){
					boolean newLicenseCanBeInstalled = true;
					String errorMessage = null;
						
					// With no valid product yet, an evaluation license must have its first PRODUCT
					// record still in maintenance; one without any PRODUCT record passes this
					// test. Any other license type must contain at least one PRODUCT record.
					if (!isValidProductRecordAvailable()){
						//no valid product record installed yet
						
						LicenseEntry licenseEntry = new LicenseEntry(file.getName(), license);
						// The type is read through a LicenseEntry built from the file name and
						// parsed license.
						if(licenseEntry.getType() == Definitions.LICENSE_TYPE.EVALUATION) {
							
							boolean isInMaintenancePeriod = true;
							
							List<Record> records = license.getRecords().getRecords_list();
							
							for(Record record : records) {
								RecordEntry recordEntry = new RecordEntry(licenseEntry, record);
								
								if(recordEntry.getRecordType() == Definitions.RECORD_TYPE.PRODUCT) {
									// Only the first PRODUCT record decides; later ones are not
									// examined.
									isInMaintenancePeriod = recordEntry.isInMaintenancePeriod();
									
									break;
								}
							}
							
							if(!isInMaintenancePeriod) {
								errorMessage = Localization.Nmpv2LicenseManager_19;
								newLicenseCanBeInstalled = false;
							}
						}else {
					        boolean newLicenseContainsValidProductRecord = false;
					        
					        List<Record> records = license.getRecords().getRecords_list();
					        for(Record record : records) {
					        	if(Definitions.RECORD_TYPE.valueOf(record.getRecord_type()) == Definitions.RECORD_TYPE.PRODUCT) {
					        		newLicenseContainsValidProductRecord = true;
					        		break;
					        	}
					        }
					        
					        if (!newLicenseContainsValidProductRecord){
					        	errorMessage = Localization.Nmpv2LicenseManager_20;
					        	newLicenseCanBeInstalled = false;
					        }
						}
					}else{
						//System is valid, then a new maintenance is to be deployed
												
						boolean newLicenseContainsAnyMaintenaceRecord = false;
						
				    	// With a valid product installed, only licenses carrying a maintenance
				    	// record are screened, and others pass unchecked. Such a license is
				    	// rejected when the product has been out of maintenance for 8 or more
				    	// weeks and the new start date is out of range.
				    	List<Record> records = license.getRecords().getRecords_list();
				    	for(Record record : records) {
				    		if(Definitions.RECORD_TYPE.valueOf(record.getRecord_type()) == Definitions.RECORD_TYPE.PRODUCT_MAINTENANCE ||
				    		   Definitions.RECORD_TYPE.valueOf(record.getRecord_type()) == Definitions.RECORD_TYPE.EXPANSION_PACK_MAINTENANCE) {
				    			newLicenseContainsAnyMaintenaceRecord = true;
				    			break;
				    		}
				    	}
				    	if(newLicenseContainsAnyMaintenaceRecord){
							
							long outOfMaintenanceWeeks = getProductOutOfMaintenanceDays(ChronoUnit.WEEKS);
							
							LicenseEntry licenseEntry = new LicenseEntry(file.getName(), license);
							
							// Both conditions must hold to reject: a lapse under 8 weeks is
							// accepted whatever the start date.
							if((outOfMaintenanceWeeks >= 8) && !isMaintenanceStartDateInRange(licenseEntry.getMaintenance_start_date_timestamp())) {
								errorMessage = Localization.Nmpv2LicenseManager_9;
								
								newLicenseCanBeInstalled = false;
							}
						}
					}
			        if (newLicenseCanBeInstalled){
						//installing the new license
						if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
							// The client uploads the raw bytes to the server, whose install
							// returns null on success. The local container is refreshed only after
							// success.
							byte[] bytes = FileUtils.readFileToByteArray(file);
							String result = ClientCommands.getClientCommands().getNmpServerLicense().installNewLicense(file.getName(), bytes);
							if (result == null){
								getServerLicenseContainerData();
								updateLicenseManagerGUI();
							}
							return result;
						}else{
							// The target keeps the source file name. Without a replace option the
							// copy throws if that name already exists, and the exception text is
							// returned as the message.
							Files.copy(licenseFilePath, Paths.get(new StringBuilder(String.valueOf(licenses_folder_path)).append("/").append(licenseFilePath.getFileName().toString()).toString()));
							EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_30 + ": " + licenseFilePath.getFileName().toString());
							
							// The one-second pause gives time for the new file to be registered
							// before the caller continues; the container itself is not updated
							// here.
							try{Thread.sleep(1000);}catch(Exception e){}; //wait until the file has been installed
							return null;
			        	}
			        }else{
			        	return errorMessage;
			        }
				}else{
					// Returned when the file could not be decrypted or unmarshalled.
					return Localization.Nmpv2LicenseManager_16 + ": " + file.getName();
				}
			}else{
				return "NULL file!";
			}
		}catch (Exception e){
			return e.getClass().getSimpleName() + "\n" + e.getMessage();
		}
	}
	
	/**
	 * Server-side counterpart of the client upload. The name is validated first, the copy fails if
	 * the file already exists, and null means success.
	 */
	public String installLicenseFile(String fileName, byte[] licenseFileBytes){
		try{
			Path targetPath = resolveLicenseFilePath(fileName);
			ByteArrayInputStream bais = new ByteArrayInputStream(licenseFileBytes);
			Files.copy(bais, targetPath);
			
			EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_INFO, Localization.Nmpv2LicenseManager_35 + ": " + fileName);
			
			try{Thread.sleep(1000);}catch(Exception e){}; //wait until the file has been installed
			bais.close();
			return null;
		}catch (Exception e){
			return e.getClass().getSimpleName() + "\n" + e.getMessage();
		}
	}
	
	
	
	
	/**
	 * Validation stops at the first failing check. System key and USB key must match unless the
	 * license leaves them unset, and the USB check forces a fresh hardware read. Software class
	 * and variant must match the build unless set to -1. When a product record is required, the
	 * release date is compared with that record's maintenance end.
	 */
	public Definitions.LICENSE_FILE_STATUS checkLicenseFile(File licenseFile, boolean validProductRecordRequired){
		if(licenseFile != null) {
			License license = readLicenseFile(licenseFile);
			
			if(license != null) {
				//validation of system-related data
				
				if(license.getUnique_system_key() != null && !license.getUnique_system_key().equals(getUsedSystemKey())) {
					return Definitions.LICENSE_FILE_STATUS.UNIQUE_SYSTEM_KEY_ACTIVATION_KEY_MISMATCH;
				}
				
				// A USB key of -1 or 0 means the license is not bound to a dongle.
				if(license.getUsb_key() != -1 && license.getUsb_key() != 0 && license.getUsb_key() != getUsedUsbKey(true)) {
					return Definitions.LICENSE_FILE_STATUS.USB_ACTIVATION_KEY_MISMATCH;
				}
				
				//validation of software-related data
				
				if(license.getMeta().getSoftware_class() != -1 && license.getMeta().getSoftware_class() != ReleaseInfo.getReleaseInfo().getSoftwareClass()) {
					return Definitions.LICENSE_FILE_STATUS.SOFTWARE_CLASS_MISMATCH;
				}
				
				if(license.getMeta().getSoftware_variant() != -1 && license.getMeta().getSoftware_variant() != ReleaseInfo.getReleaseInfo().getSoftwareVariant()) {
					return Definitions.LICENSE_FILE_STATUS.SOFTWARE_VARIANT_MISMATCH;
				}
				
				if(validProductRecordRequired) {
					// The entry has no file name because it only serves to wrap records for
					// evaluation.
					LicenseEntry licenseEntry = new LicenseEntry(null, license);
					
					Records records = license.getRecords();
					if (records != null) {
						List<Record> records_list = records.getRecords_list();
						if (records_list != null){
							RecordEntry productRecordEntry = null;
							
							for(Record record :records_list) {
								RecordEntry recordEntry = new RecordEntry(licenseEntry, record);
								
								if(recordEntry.getRecordType().equals(Definitions.RECORD_TYPE.PRODUCT)) {
									productRecordEntry = recordEntry;
									
									break;
								}
							}
							
							if(productRecordEntry != null) {
								try {
									SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
									
									long softwareReleaseTimestamp = format.parse(Long.toString(ReleaseInfo.getReleaseInfo().getReleaseDate())).getTime();
									long endOfMaintenanceTimestamp = productRecordEntry.getMaintenance_end_date_timestamp();
									
									// A release date equal to the maintenance end still counts as
									// FILE_OK; only a later one is OUT_OF_MAINTENANCE.
									return softwareReleaseTimestamp > endOfMaintenanceTimestamp ? Definitions.LICENSE_FILE_STATUS.OUT_OF_MAINTENANCE : Definitions.LICENSE_FILE_STATUS.FILE_OK;
								}catch (Exception e){NmpLogManager.getLogManager().debugLog(e);}
								
								// Reached only when parsing the release date throws.
								return Definitions.LICENSE_FILE_STATUS.OUT_OF_MAINTENANCE;
							}						
						}
					}
					// Covers missing records, a missing list, or a list with no PRODUCT record.
					return Definitions.LICENSE_FILE_STATUS.NO_VALID_PRODUCT_RECORD;
				}
				
				return Definitions.LICENSE_FILE_STATUS.FILE_OK;
			}else {
				return Definitions.LICENSE_FILE_STATUS.WRONG_FILE;
			}
		}
		
		return Definitions.LICENSE_FILE_STATUS.WRONG_FILE;
	}
	
	public boolean isSystemTimeValid(){
		if (systemTimeStatus == Definitions.TIME_STATUS.VALID){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Allows the clock to lag the last recorded time by up to 12 hours. If the last recorded time
	 * is T, a clock at T minus 11 hours gives T plus 1 hour after tolerance and is valid. A clock
	 * at T minus 13 hours is invalid. The recorded time only moves forward, so the file keeps the
	 * latest time ever seen.
	 */
	private void checkSystemTime(){
		Date current = new Date();
		Date current_withToleration = DateUtils.addHours(current, 12);
		
		long currentTimestamp = current.getTime();
		long currentTimestamp_withOffset = current_withToleration.getTime();
		
		if (systemTimeStatus == Definitions.TIME_STATUS.UNINITIALIZED){
			readTimestampsFile();
			
			if (lastTimestamp == Definitions.TIME_STATUS.NO_TIME_FILE.getValue()){
				// On a first start the current time becomes the baseline. It is not yet greater
				// than itself, so the file is first written by a later check once the clock has
				// advanced.
				lastTimestamp = currentTimestamp; //no time file yet: the system date at the first start is recorded
			}
		}

		if (currentTimestamp_withOffset < lastTimestamp){
			systemTimeStatus = Definitions.TIME_STATUS.INVALID;
		}else{
			systemTimeStatus = Definitions.TIME_STATUS.VALID;
			if (currentTimestamp > lastTimestamp){
				setCurrentTimestamp(currentTimestamp);
			}
		}
	}
	
	/**
	 * Memory and file are updated together, so a restart resumes from this value.
	 */
	private void setCurrentTimestamp(long currentTimestamp){
		lastTimestamp = currentTimestamp;
		writeTimestampsFile();
	}
	
	/**
	 * Persisting the start lets getLicenseViolationPeriod keep counting across restarts.
	 */
	private void setLicenseViolationStartTimestamp(){
		Date current = new Date();
		long currentTimestamp = current.getTime();
		licenseViolationStartTimestamp = currentTimestamp;
		writeTimestampsFile();
	}
	
	private void clearLicenseViolationStartTimestamp(){
		licenseViolationStartTimestamp = NO_LICENSE_VIOLATION;
		writeTimestampsFile();
	}
	
	
	/**
	 * Counts whole calendar days from the date the violation began to today, so a violation that
	 * began today reports 0. Clients ask the server and report 0 on failure.
	 */
	public long getLicenseViolationPeriod(){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			try{
				return ClientCommands.getClientCommands().getNmpServerLicense().getLicenseViolationPeriod();
			}catch(Exception e){
				return NO_LICENSE_VIOLATION;
			}
		}else{
			if (licenseViolationStartTimestamp != NO_LICENSE_VIOLATION){
				Date startLicenseViolationDate = new Date(licenseViolationStartTimestamp);
				Calendar startLicenseViolationCal = Calendar.getInstance();
				startLicenseViolationCal.setTime(startLicenseViolationDate);
				
				LocalDate now = LocalDate.now();
				LocalDate startViolation = LocalDate.of(startLicenseViolationCal.get(Calendar.YEAR), startLicenseViolationCal.get(Calendar.MONTH) + 1, startLicenseViolationCal.get(Calendar.DAY_OF_MONTH));

				if(now.compareTo(startViolation) > 0) {
					return ChronoUnit.DAYS.between(startViolation, now);
				}else {
					return NO_LICENSE_VIOLATION;
				}
			}
			return NO_LICENSE_VIOLATION;
		}
	}
	
	/**
	 * The file is created on first use and marked DOS-hidden. If setting that attribute throws,
	 * this call writes nothing and the next call, finding the file, writes it. The file always
	 * holds two lines: last seen time, then violation start, each as hex then encrypted.
	 */
	private void writeTimestampsFile(){
		try{
			Path timeFilePath = Paths.get(new StringBuilder(String.valueOf(licenses_folder_path)).append("/").append(timeFileName).toString());
			
			if (!Files.exists(timeFilePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS })) {
				Files.createFile(timeFilePath);
				Files.setAttribute(timeFilePath, "dos:hidden", Boolean.TRUE, LinkOption.NOFOLLOW_LINKS);
			}
			
			
			if (Files.exists(timeFilePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS })) {
				DesEncrypter des = new DesEncrypter("<DES_PASSPHRASE_PLACEHOLDER>");
				String encryptedLastTimestamp = des.encrypt(Long.toHexString(lastTimestamp));
				String encryptedViolationTimestamp = des.encrypt(Long.toHexString(licenseViolationStartTimestamp));
				List<String> timestamps = new ArrayList<String>();
				timestamps.add(encryptedLastTimestamp);
				timestamps.add(encryptedViolationTimestamp);
				Files.write(timeFilePath, timestamps);
			}
		}catch(Exception e){NmpLogManager.getLogManager().debugLog(e);}
	}
	
	/**
	 * Starts from the NO_TIME_FILE marker and no violation, and only overwrites them when the file
	 * has at least two lines. If decoding the second line fails after the first succeeded, the
	 * first value is kept and the violation start stays 0. Both fields are always assigned, even
	 * on failure.
	 */
	private void readTimestampsFile(){
		long lastTimestamp = Definitions.TIME_STATUS.NO_TIME_FILE.getValue();
		long licenseViolationStartTimestamp = NO_LICENSE_VIOLATION;
		
		try{
			Path timeFilePath = Paths.get(new StringBuilder(String.valueOf(licenses_folder_path)).append("/").append(timeFileName).toString());
			
			if(Files.exists(timeFilePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS })){
				List<String> lines = Files.readAllLines(timeFilePath);
				if (lines.size() >= 2){
					DesEncrypter des = new DesEncrypter("<DES_PASSPHRASE_PLACEHOLDER>");
					
					String decryptedLastTimestamp = des.decrypt(lines.get(0));
					lastTimestamp = Long.parseLong(decryptedLastTimestamp, 16);
					
					String decryptedLicenseViolationStartTimestamp = des.decrypt(lines.get(1));
					licenseViolationStartTimestamp = Long.parseLong(decryptedLicenseViolationStartTimestamp, 16);
				}
			}
		} catch(Exception e) {NmpLogManager.getLogManager().debugLog(e);}
		
		this.lastTimestamp = lastTimestamp;
		this.licenseViolationStartTimestamp = licenseViolationStartTimestamp;
	}
	
	
	/**
	 * Clients report the server's key and null if it cannot be reached. Locally the key comes from
	 * the activation code generator.
	 */
	public String getUsedSystemKey(){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			try{
				String server_used_system_key = ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerUsedSystemKey();
				return server_used_system_key;
			}catch(Exception e){
				return null;
			}
		}else{
			return LicenseActivationCode.getlicenseActivationCodeInstance().getActivationCode();
		}
	}
	
	
	/**
	 * Hardware is read only when forced or when some installed license uses USB activation;
	 * otherwise usedUsbKey keeps its previous value. A library file whose hash does not match
	 * makes the key count as absent.
	 */
	private void setUsedUsbKey(boolean forceUsbHardwareRead){
		if (isAnyLicenseWithUsbKeyActivation() || forceUsbHardwareRead){
			boolean dllFileTest = checkUsbKeyLibraryFile();
			if (dllFileTest){
				usedUsbKey = getUsbKeyId();
				
				if (debugMode) System.out.println("UsbKey: set ID -> " + usedUsbKey);
			}else{
				usedUsbKey = USB_KEY_NOT_PRESENT;
			}
		}
	}
	
	/**
	 * Clients take the server's key and also cache it in usedUsbKey, which is why
	 * getServerLicenseContainerData calls this first. Locally a forced read refreshes the hardware
	 * state before returning.
	 */
	public int getUsedUsbKey(boolean forceUsbHardwareRead){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			try{
				int server_used_hardwar_key = ClientCommands.getClientCommands().getNmpServerLicense().getNmpServerUsedUsbKey(forceUsbHardwareRead);
				usedUsbKey = server_used_hardwar_key;
				return server_used_hardwar_key;
			}catch(Exception e){
				return USB_KEY_NOT_PRESENT;
			}
		}else{
			if (forceUsbHardwareRead){
				setUsedUsbKey(true);
			}
			return usedUsbKey;
		}
	}
	
	/**
	 * Reflects the last stored id only; it does not query hardware.
	 */
	public boolean isUsbKeyPresent(){
		if (usedUsbKey != USB_KEY_NOT_PRESENT){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Waits up to three seconds, polling once per second, for the library file to appear. It then
	 * compares the file's MD5 hex digest with the reference for the current OS. Any I/O error
	 * means no match.
	 */
	private boolean checkUsbKeyLibraryFile(){
		boolean isLinux = SystemUtils.IS_OS_LINUX;
		try{
			String uniKeyFileName = isLinux ? soFileName : dllFileName;
			String uniKeyReferenceFileHash = isLinux ? referenceSoFileHash : referenceDllFileHash;

			final File libFile = new File(uniKeyFileName);
			if (!libFile.exists()){
				for (int i = 0; i < 3; i++){
					try{Thread.sleep(1000);}catch(Exception e){}
					if (libFile.exists()){
						break;
					}
				}
			}
			
			if (libFile.exists()){
				FileInputStream fis = new FileInputStream(libFile);
				String md5 = DigestUtils.md5Hex(fis);
				fis.close();
				return md5.equals(uniKeyReferenceFileHash);
			}else{
				return false;
			}
		}catch (FileNotFoundException e){NmpLogManager.getLogManager().debugLog(e);}
		 catch (IOException e){NmpLogManager.getLogManager().debugLog(e);}
		return false;
	}
	
	/**
	 * Uses one-element arrays as out-parameters for the native call. The id starts at the
	 * sentinel, so an unchanged value means no key was found. Up to three attempts are made before
	 * giving up.
	 */
	private int getUsbKeyId(){
		short[] handle = new short[1];
		int[] usbId = new int[]{USB_KEY_NOT_PRESENT};
		int[] numberOfDonglesAttached = new int[1];
		mUniKey.UniKey_Find(handle, usbId, numberOfDonglesAttached);
		if (usbId[0] == USB_KEY_NOT_PRESENT){
			mUniKey.UniKey_Find(handle, usbId, numberOfDonglesAttached);
		}
		if (usbId[0] == USB_KEY_NOT_PRESENT){
			mUniKey.UniKey_Find(handle, usbId, numberOfDonglesAttached);
		}
		return usbId[0];
	}
	
	/**
	 * Evaluated once during init; later changes to the marker file do not update modeProduction.
	 */
	private void setSpecialModes(){
		Path productionFilePath = Paths.get(new StringBuilder(String.valueOf(licenses_folder_path)).append("/").append(productionKeyFileName).toString());
		modeProduction = Files.exists(productionFilePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS });
	}
	
	public boolean isModeProduction(){
		return modeProduction;
	}
	
	
	/**
	 * The scanner runs as a background task over the licenses folder. If its construction throws
	 * IOException the error is logged and folder changes go unwatched.
	 */
	private void initLicensesFolderWatcher(){
		try{
			NmpThreadExecutorService.getNmpThreadExecutorService().executeSingleBackgroundTask(new LicenseDirectoryScanner(licenses_folder_path));
		}catch (IOException e){NmpLogManager.getLogManager().debugLog(e);}
	}
	
	
	/**
	 * Runs first one minute after init and then every 15 minutes. Each run refreshes entry
	 * statuses, the GUI and the device allowance, then raises at most one expiry event: an error
	 * if something expires within 1 day, otherwise a warning at 5 days, otherwise at 10.
	 */
	private void scheduleTestRecordsMaintenancePeriodTask(){
		LocalDateTime currentTime = LocalDateTime.now();
		long initialDelay = currentTime.until(currentTime.plusMinutes(1), ChronoUnit.MILLIS); //start test +1 min from now
		
		Runnable task = new Runnable() {
			@Override
			public void run() {
				licensesContainer.updateLicenseEntriesStatus();
				
				updateLicenseManagerGUI();
				setDeviceListAllowedNumberOfManagedDevices();
				
				boolean expirationWarning = licensesContainer.anyRecordExpireInNumberOfDays(1, true);
				if (expirationWarning){
					EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_58);
				}else{
					expirationWarning = licensesContainer.anyRecordExpireInNumberOfDays(5, true);
					if (expirationWarning){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_WARNING, Localization.Nmpv2LicenseManager_59);
					}else{
						expirationWarning = licensesContainer.anyRecordExpireInNumberOfDays(10, true);
						if (expirationWarning){
							EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_WARNING, Localization.Nmpv2LicenseManager_60);
						}
					}
				}
			}
		};
		// The period is 15 × 60 × 1000 = 900000 ms.
		NmpThreadExecutorService.getNmpThreadExecutorService().scheduleAtFixedRate(task, initialDelay, 1000 * 60 * 15, TimeUnit.MILLISECONDS); //perform test each 15 min
	}
	
	
	/**
	 * Runs every 60 seconds, first after 30 seconds. It re-checks the clock and the USB key
	 * unforced, and rebuilds entry statuses only when either changed. It recomputes the violation
	 * flags, persists start or clear on a transition, and raises per-cause errors only then. The
	 * indicator is refreshed on every run.
	 */
	private void scheduleTestLicenseViolationTask(){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Definitions.TIME_STATUS lastSystemTimeStatus = systemTimeStatus;
				
				checkSystemTime();
				int lastUsedHardwareKey = usedUsbKey;
				setUsedUsbKey(false);
				
				if (lastSystemTimeStatus != systemTimeStatus || lastUsedHardwareKey != usedUsbKey){
					licensesContainer.updateLicenseEntriesStatus();
					updateLicenseManagerGUI();
				}
				
				boolean licenseViolation_numberOfManagedDevices = isNumberOfManagedDevicesViolated();
				boolean licenseViolation_numberOfManagedDatapoints = isNumberOfManagedDatapointsViolated();
				boolean licenseViolation_releaseUsageRights = !isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate());
				
				boolean isLicenseViolatedPrev = isLicenseViolated;
				isLicenseViolated = licenseViolation_numberOfManagedDevices || licenseViolation_numberOfManagedDatapoints || licenseViolation_releaseUsageRights;
				
				// Only direct switches between VALID and INVALID raise events; init has already
				// left UNINITIALIZED before this task runs.
				if (lastSystemTimeStatus != systemTimeStatus){
					if (lastSystemTimeStatus == Definitions.TIME_STATUS.VALID &&
						systemTimeStatus == Definitions.TIME_STATUS.INVALID) {
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_62);
					}else if (lastSystemTimeStatus == Definitions.TIME_STATUS.INVALID &&
							  systemTimeStatus == Definitions.TIME_STATUS.VALID){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_OK, Localization.Nmpv2LicenseManager_63);
					}
				}
				
				// Events are raised only when the key appears or disappears, not when one present
				// id changes to another.
				if (lastUsedHardwareKey != usedUsbKey){
					if (lastUsedHardwareKey != USB_KEY_NOT_PRESENT &&
						usedUsbKey == USB_KEY_NOT_PRESENT) {
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_64);
					}else if (lastUsedHardwareKey == USB_KEY_NOT_PRESENT &&
							  usedUsbKey != USB_KEY_NOT_PRESENT){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_OK, Localization.Nmpv2LicenseManager_65);
					}
				}
				
				if (isLicenseViolatedPrev != isLicenseViolated){
					if (isLicenseViolated){
						setLicenseViolationStartTimestamp();
					}else{
						clearLicenseViolationStartTimestamp();
					}
					
					// Each active cause gets its own event, but only on a transition, so a
					// violation that persists is reported once.
					if (licenseViolation_numberOfManagedDevices){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_66);
					}
					
					if (licenseViolation_numberOfManagedDatapoints){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_13);
					}
					
					if (licenseViolation_releaseUsageRights){
						EventManager.getEventManager().licenseManagerEvent(EventsConfig.TYPE_SYSTEM_ERROR, Localization.Nmpv2LicenseManager_67);
					}
				}
				
				showLicenseViolationInfo(licenseViolation_numberOfManagedDevices || licenseViolation_numberOfManagedDatapoints || licenseViolation_releaseUsageRights);
			}
		};
		NmpThreadExecutorService.getNmpThreadExecutorService().scheduleAtFixedRate(task, 30, 60, TimeUnit.SECONDS); //perform test each 1 min, starting with 30 s from now
	}
	

	/**
	 * Client variant that runs every 5 minutes after 30 seconds. It reloads server container data
	 * only when the server's verdict changes, and refreshes the indicator each time.
	 */
	private void scheduleTestNmpClientLicenseViolationTask(){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				boolean isLicenseViolatedPrev = isLicenseViolated;
				isLicenseViolated = isLicenseViolated();
				
				if (isLicenseViolatedPrev != isLicenseViolated){
					getServerLicenseContainerData();
				}
				
				showLicenseViolationInfo(isLicenseViolated);
			}
		};
		NmpThreadExecutorService.getNmpThreadExecutorService().scheduleAtFixedRate(task, 30, 300, TimeUnit.SECONDS); //perform test each 5 min, starting with 30 s from now
	}

	
	/**
	 * Runs once, 300 seconds after init. If any record expires within 10 days it opens a fresh
	 * LicenseManagerGUI just to show the maintenance-end message.
	 */
	private void scheduleRecordsMaintenanceEndWarning(){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				boolean expirationWarning = licensesContainer.anyRecordExpireInNumberOfDays(10, false);
				if (expirationWarning){
					LicenseManagerGUI gui = new LicenseManagerGUI();
					gui.displayLicenseRecordsMaintenanceEndMessage();
				}
			}
		};
		NmpThreadExecutorService.getNmpThreadExecutorService().schedule(task, 300, TimeUnit.SECONDS); //scheduled 300 s from now
	}
}
