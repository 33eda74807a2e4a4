/*
 * JPA entity holding one set of twelve colour strings, stored in table
 * AlarmEventColorConfiguration of schema APP. The named query returns every stored row ordered by
 * id. The field initialisers give a new row its default colours. The setters store what they are
 * given without checking the format, so a malformed or null value is persisted as is. Nothing here
 * ties the colours to severity or relevance numbers; the mapping is only by field name.
 */
package com.selvevio.eventManager.repository.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The colors (CSS hex) the alarms events center and the events charts use for each event severity
 * and relevance. A new object holds the default colors.
 */
@Entity
@Table(schema = "APP", name = "AlarmEventColorConfiguration")
@NamedQuery(name = "getAlarmEventColorConfigurations", query = "select c from AlarmEventColorConfiguration c order by c.id")
public class AlarmEventColorConfiguration implements Serializable {

	/**
	 * Changing this value makes instances serialised with the old value fail to deserialise.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted; with IDENTITY the database assigns the key on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The defaults apply only to objects built with new. Because the mapping annotations sit on
	 * fields, the provider writes loaded column values straight into the fields, so a null column
	 * loads as null, not as the default.
	 */
	private String disabledSeverityColor = "#9e9e9e";
	private String debugSeverityColor = "#2196f3";
	private String informationSeverityColor = "#4caf50";
	private String noticeSeverityColor = "#8bc34a";
	private String warningSeverityColor = "#ffc107";
	private String errorSeverityColor = "#ff9800";
	private String criticalSeverityColor = "#f44336";
	private String alertSeverityColor = "#d32f2f";
	private String emergencySeverityColor = "#880e4f";
	/**
	 * The relevance colours are separate columns from the severity ones, even where their default
	 * strings match. Changing one therefore never changes the other.
	 */
	private String positiveRelevanceColor = "#4caf50";
	private String negativeRelevanceColor = "#f44336";
	private String informationRelevanceColor = "#2196f3";

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getDisabledSeverityColor() { return disabledSeverityColor; }
	/**
	 * Like every setter here, this accepts null or any text.
	 */
	public void setDisabledSeverityColor(String c) { disabledSeverityColor = c; }
	public String getDebugSeverityColor() { return debugSeverityColor; }
	public void setDebugSeverityColor(String c) { debugSeverityColor = c; }
	public String getInformationSeverityColor() { return informationSeverityColor; }
	public void setInformationSeverityColor(String c) { informationSeverityColor = c; }
	public String getNoticeSeverityColor() { return noticeSeverityColor; }
	public void setNoticeSeverityColor(String c) { noticeSeverityColor = c; }
	public String getWarningSeverityColor() { return warningSeverityColor; }
	public void setWarningSeverityColor(String c) { warningSeverityColor = c; }
	public String getErrorSeverityColor() { return errorSeverityColor; }
	public void setErrorSeverityColor(String c) { errorSeverityColor = c; }
	public String getCriticalSeverityColor() { return criticalSeverityColor; }
	public void setCriticalSeverityColor(String c) { criticalSeverityColor = c; }
	public String getAlertSeverityColor() { return alertSeverityColor; }
	public void setAlertSeverityColor(String c) { alertSeverityColor = c; }
	public String getEmergencySeverityColor() { return emergencySeverityColor; }
	public void setEmergencySeverityColor(String c) { emergencySeverityColor = c; }
	public String getPositiveRelevanceColor() { return positiveRelevanceColor; }
	public void setPositiveRelevanceColor(String c) { positiveRelevanceColor = c; }
	public String getNegativeRelevanceColor() { return negativeRelevanceColor; }
	public void setNegativeRelevanceColor(String c) { negativeRelevanceColor = c; }
	public String getInformationRelevanceColor() { return informationRelevanceColor; }
	public void setInformationRelevanceColor(String c) { informationRelevanceColor = c; }
}
