/*
 * Views one license record in the context of the license entry that holds it, combining the
 * entry's start date with the record's period. The record's end date is the start plus its period
 * in years, months or days. That end bounds the maintenance window, which also caps evaluation
 * licenses: outside it they allow one device and no datapoints. The day counts and texts mirror
 * those in LicenseEntry, but for this record alone.
 */
package com.selvevio.licenseManager.v2.licenseContainer;

import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_RECORD_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_TYPE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.MAINTENANCE_PERIOD_RESOLUTION;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.RECORD_TYPE;
import com.selvevio.licenseManager.v2.license.Record;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class RecordEntry implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private LicenseEntry license_entry;
	private Record record;
	/**
	 * Starts as NOT_USED until the container sets another status.
	 */
	private LICENSE_RECORD_STATUS record_status = LICENSE_RECORD_STATUS.NOT_USED;
	
	public RecordEntry(LicenseEntry license_entry, Record record) {
		this.license_entry = license_entry;
		this.record = record;
	}
	
	protected LicenseEntry getLicenseEntry() {
		return license_entry;
	}
	
	protected void setEntryStatus(LICENSE_RECORD_STATUS status) {
		this.record_status = status;
	}
	
	public LICENSE_RECORD_STATUS getEntryStatus() {
		return this.record_status;
	}
	
	protected long getLicenseFileId() {
		return this.license_entry.getLicense().getLicense_file_id();
	}
	
	protected String getLicenseHolder() {
		return this.license_entry.getLicenseHolder();
	}
	
	protected boolean isEvaluation() {
		
		if(LICENSE_TYPE.valueOf(this.license_entry.getLicense().getLicense_type())==LICENSE_TYPE.EVALUATION)
			return true;
		else
			return false;
			
	}
	
	/**
	 * LicenseEntry does not override equals, so this tests whether it is the same object, not an
	 * equal copy.
	 */
	public boolean isRecordOf(LicenseEntry license_entry) {
		return (this.license_entry.equals(license_entry));
	}
	
	/**
	 * The window is half-open, from start inclusive to end exclusive; if the start cannot be
	 * parsed it is -1, so any current time passes the lower bound.
	 */
	public boolean isInMaintenancePeriod() {
		long now = Calendar.getInstance().getTimeInMillis();
		long license_maintenance_start = this.license_entry.getMaintenance_start_date_timestamp();
		long record_maintenance_end = this.getMaintenance_end_date_timestamp();
		
		if (now >= license_maintenance_start && now < record_maintenance_end) 
			return true;
		else
			return false;
	}
	
	/**
	 * Evaluation licenses outside their window are capped at one device; in every other case the
	 * record's own count is returned.
	 */
	public int getManagedDevices() {
		if (this.isEvaluation() && !this.isInMaintenancePeriod())
			return 1;
		
		return this.record.getManaged_objects();

	}
	
	/**
	 * Returns 0 for an expired or not-yet-started evaluation; otherwise the record value, which is
	 * -1 when the XML omitted it.
	 */
	public int getManagedDatapoints() {
		if (this.isEvaluation() && !this.isInMaintenancePeriod())
			return 0;
		
		return this.record.getManaged_datapoints();
	}
	
	public String getRecordArticleNo() {
		return record.getArticle_no();
	}
	
	public RECORD_TYPE getRecordType() {
		return RECORD_TYPE.valueOf(record.getRecord_type());
	}
	
	/**
	 * Builds a label such as "12 (MONTHS)" from the count and the unit's enum name.
	 */
	public String getMaintenance_period_text() {
		int maintenance_period = this.record.getMaintenance_period();
		MAINTENANCE_PERIOD_RESOLUTION resolution = MAINTENANCE_PERIOD_RESOLUTION.valueOf(this.record.getMaintenance_period_resolution());		
		return maintenance_period+" ("+resolution.name()+")";
	}
	
	public int getMaintenance_period() {
		int maintenance_period = this.record.getMaintenance_period();
		return maintenance_period;
	}
	
	public long getMaintenance_start_date_timestamp() {
		return this.license_entry.getMaintenance_start_date_timestamp();
	}
	
	public String getMaintenance_start_date() {
		return this.license_entry.getMaintenance_start_date();	
	}
	
	public long getMaintenance_end_date_timestamp() {
		int maintenance_period = this.record.getMaintenance_period();
		MAINTENANCE_PERIOD_RESOLUTION resolution = MAINTENANCE_PERIOD_RESOLUTION.valueOf(this.record.getMaintenance_period_resolution());
		
		// Years is also the fallback when the resolution matches none of the three units.
		int calendar_add_unit = Calendar.YEAR; 
		if (resolution == MAINTENANCE_PERIOD_RESOLUTION.YEARS)
			calendar_add_unit = Calendar.YEAR;
		else if (resolution == MAINTENANCE_PERIOD_RESOLUTION.MONTHS)
			calendar_add_unit = Calendar.MONTH;
		else if (resolution == MAINTENANCE_PERIOD_RESOLUTION.DAYS)
			calendar_add_unit = Calendar.DAY_OF_MONTH;
		
		long license_maintenance_start = this.license_entry.getMaintenance_start_date_timestamp();
		Calendar cal_license_maintenance_start = Calendar.getInstance();
		cal_license_maintenance_start.setTimeInMillis(license_maintenance_start);
		// Calendar.add keeps the day of the month where it can and clamps it otherwise: a start on
		// the 31st plus one month lands on the last day of a shorter month.
		cal_license_maintenance_start.add(calendar_add_unit, maintenance_period);
		
		long record_maintenance_end = cal_license_maintenance_start.getTimeInMillis();

		return record_maintenance_end;
	}
	
	/**
	 * The -1 check only catches an end that computes to exactly -1; an unparsable start still
	 * gives a date here.
	 */
	public String getMaintenance_end_date() {
		long endOfMaintenanceTimestamp = this.getMaintenance_end_date_timestamp();
	
		if (endOfMaintenanceTimestamp != -1) {
			DateFormat df= new SimpleDateFormat("dd-MM-yyyy");
			Date date=  new Date(endOfMaintenanceTimestamp);
			return df.format(date);
		}
		else
			return "-";
	}
	
	/**
	 * Same day count as for the whole license, but measured to this record's own end date.
	 */
	public long getMaintenance_remaining_days () {
		Date date = new Date(getMaintenance_end_date_timestamp());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		LocalDate now = LocalDate.now();
		LocalDate maintenance_end = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		if (now.compareTo(maintenance_end) < 0) //check if maintenance period has already expired
			return ChronoUnit.DAYS.between(now, maintenance_end);
		else
			return 0;
	}
	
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
}
