/*
 * Wraps a parsed License with its file name and the status the container assigns, and derives
 * display values from it. Maintenance dates come from the license start date and from each
 * record's period: a RecordEntry is built for every record and the latest end wins. The remaining
 * and overdue times compare that end, reduced to a local calendar date, with today. Failed date
 * parsing is shown as -1 or "-".
 */
package com.selvevio.licenseManager.v2.licenseContainer;

import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_ACTIVATION_MODE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_TYPE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.RECORD_TYPE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_BRANDING;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_VARIANT;
import com.selvevio.licenseManager.v2.license.License;
import com.selvevio.licenseManager.v2.license.Record;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import resources.Localization;

public class LicenseEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private String file_name;
	private License license;
	private LICENSE_ENTRY_STATUS entry_status;
	private LICENSE_ACTIVATION_MODE activation_mode;
	
	
	/**
	 * Status starts as UNKNOWN and the activation mode stays null until the protected setters are
	 * called.
	 */
	public LicenseEntry(String file_name, License license) {
		this.file_name = file_name;
		this.license = license;
		this.entry_status = LICENSE_ENTRY_STATUS.UNKNOWN;
	}
	
	protected void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	
	public String getFile_name() {
		return file_name;
	}

	protected void setLicense(License license) {
		this.license = license;
	}

	protected License getLicense() {
		return license;
	}
	
	protected void setEntryStatus(LICENSE_ENTRY_STATUS status) {
		this.entry_status = status;
	}
	
	public LICENSE_ENTRY_STATUS getEntryStatus() {
		return this.entry_status;
	}
	
	protected void setActivationMode(LICENSE_ACTIVATION_MODE mode) {
		this.activation_mode = mode;
	}
	
	public LICENSE_ACTIVATION_MODE getActivationMode() {
		return this.activation_mode;
	}
	
	public double getVersion() {
		return license.getLicense_version();
	}
	
	public LICENSE_TYPE getType() {
		return LICENSE_TYPE.valueOf(license.getLicense_type());
	}
	
	public String getLicenseHolder() {
		// Appends the contact person in brackets only when present, giving for example "Customer
		// (Contact)"; otherwise the customer name alone.
		return license.getCustomer_info().getCustomer_name()+(license.getCustomer_info().getContact_person()!=null ? (" (" + license.getCustomer_info().getContact_person()+ ")") : "");
	}
	
	public String getOrderNumber() {
		return license.getCustomer_info().getOrder_number();
	}
	
	public SOFTWARE_CLASS getSoftwareClass() {
		return SOFTWARE_CLASS.valueOf(license.getMeta().getSoftware_class());
	}
	
	public SOFTWARE_VARIANT getSoftwareVariant() {
		return SOFTWARE_VARIANT.valueOf(license.getMeta().getSoftware_variant());
	}
	
	public SOFTWARE_BRANDING getSoftwareBranding() {
		return SOFTWARE_BRANDING.valueOf(license.getMeta().getSoftware_branding());
	}
	
	/**
	 * Parses a yyyy-MM-dd text as midnight in the default time zone; any failure, a null date
	 * included, gives -1.
	 */
	public long getMaintenance_start_date_timestamp() {
		try {
			DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
			Date result = df.parse(license.getMaintenance_start_date());
			return result.getTime();
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Turns the stored yyyy-MM-dd date into dd-MM-yyyy for display, or "-" when it cannot be
	 * parsed.
	 */
	public String getMaintenance_start_date() {
		long startOfMaintenanceTimestamp = getMaintenance_start_date_timestamp();
		if (startOfMaintenanceTimestamp != -1) {
			DateFormat df= new SimpleDateFormat("dd-MM-yyyy");
			Date date=  new Date(startOfMaintenanceTimestamp);
			return df.format(date);
		}
		else
			return "-";
		
	}
	
	/**
	 * Takes the latest end date over all records, using -1 only as "none yet"; with an empty
	 * record list the result stays -1.
	 */
	public long getMaintenance_end_date_timestamp() {
		long endOfMaintenanceTimestamp = -1;
		for(Record record : license.getRecords().getRecords_list()) {
			RecordEntry recordEntry = new RecordEntry(this, record);
			// Each record end is the start timestamp plus its period, so an unparsable start (-1
			// ms) still yields a value other than -1 here.
			endOfMaintenanceTimestamp = (endOfMaintenanceTimestamp == -1) ? recordEntry.getMaintenance_end_date_timestamp() : Math.max(recordEntry.getMaintenance_end_date_timestamp(), endOfMaintenanceTimestamp);
			recordEntry = null;
		}
		return endOfMaintenanceTimestamp;
	}
	
	public String getMaintenance_end_date() {
		
		// "-" is only reached when there are no records, because any record gives a value other
		// than -1.
		long endOfMaintenanceTimestamp = getMaintenance_end_date_timestamp();
		if (endOfMaintenanceTimestamp != -1) {
			DateFormat df= new SimpleDateFormat("dd-MM-yyyy");
			Date date=  new Date(endOfMaintenanceTimestamp);
			return df.format(date);
		}
		else
			return "-";
	}

	/**
	 * Whole calendar days from today to the end date in the default zone; 0 on the end day itself
	 * and after it. An end ten days ahead gives 10, and the -1 timestamp for no records lies in
	 * the past, so it gives 0.
	 */
	public long getMaintenance_remaining_days () {
		Date date = new Date(getMaintenance_end_date_timestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		// Calendar months start at 0, so one is added to match LocalDate, which counts months from
		// 1.
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		if (now.compareTo(maintenance_end) < 0) //check if maintenance period has already expired
			return ChronoUnit.DAYS.between(now, maintenance_end);
		else
			return 0;
	}
	
	/**
	 * Splits the same span into years, months and days, for example "1 y, 2 m, 3 d", with a zero
	 * text once the end is reached.
	 */
	public String getMaintenance_remaining_time () {
		Date date = new Date(getMaintenance_end_date_timestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		if (now.compareTo(maintenance_end) < 0) {//check if maintenance period has already expired
			Period period = Period.between(now, maintenance_end);			
			return period.getYears()+" y, "+period.getMonths()+" m"+ ", "+ period.getDays()+" d";
		}
		else
			return "0 y, 0 m, 0 d";
	}

	/**
	 * Counts time since the end date with the localized prefix; the end day itself already gives
	 * the prefix with "0 y, 0 m, 0 d", and an empty string is returned while maintenance is still
	 * running.
	 */
	public String getOutOfMaintenance_time () {
		Date date = new Date(getMaintenance_end_date_timestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		if (maintenance_end.compareTo(now) <= 0) { //check if maintenance period has expired (today's date is after the maintenance date)
			Period period = Period.between(maintenance_end, now);		
			
			return Localization.LicenseEntry_0+" "+period.getYears()+" y, "+period.getMonths()+" m"+ ", "+ period.getDays()+" d";
		}
		else
			return "";
	}
	
	/**
	 * True as soon as any record is of a maintenance type; an empty record list gives false.
	 */
	public boolean isMaintenanceUpdate() {
		List<Record> records = license.getRecords().getRecords_list();
		for (Record record : records) {
			if (RECORD_TYPE.valueOf(record.getRecord_type()) == RECORD_TYPE.PRODUCT_MAINTENANCE || 
					RECORD_TYPE.valueOf(record.getRecord_type()) == RECORD_TYPE.EXPANSION_PACK_MAINTENANCE )
				return true;
		}
		return false;
	}
}
