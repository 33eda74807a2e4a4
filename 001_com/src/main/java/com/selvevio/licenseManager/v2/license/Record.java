/*
 * Holds one record of a license file as read from XML by JAXB: two attributes and four child
 * elements. Fields are mapped through the annotated setters, so JAXB fills them through those
 * setters.
 */
package com.selvevio.licenseManager.v2.license;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds the XML element record to this class; it must keep a public no-argument constructor for
 * JAXB.
 */
@XmlRootElement(name="record")
public class Record implements Serializable {
	
	/**
	 * Fixes the Java serialization version so that stored instances stay readable after the class
	 * is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	
	private String article_no;
	
	private int record_type;
	
	/**
	 * Holds the number that is mapped to the period unit (years, months or days) used when the
	 * record's end date is computed.
	 */
	private int maintenance_period_resolution;
	
	private int maintenance_period;
	
	private int managed_objects;
	
	/**
	 * Stays -1 when the managed_datapoints element is missing from the XML, so "not given" can be
	 * told apart from 0.
	 */
	private int managed_datapoints=-1;

	/**
	 * Annotating the setter rather than the field makes JAXB fill this value through the property
	 * accessors.
	 */
	@XmlAttribute(name="article_no")
	public void setArticle_no(String article_no) {
		this.article_no = article_no;
	}

	public String getArticle_no() {
		return article_no;
	}

	@XmlAttribute(name="record_type")
	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}

	public int getRecord_type() {
		return record_type;
	}

	@XmlElement(name="maintenance_period_resolution")
	public void setMaintenance_period_resolution(int maintenance_period_resolution) {
		this.maintenance_period_resolution = maintenance_period_resolution;
	}

	public int getMaintenance_period_resolution() {
		return maintenance_period_resolution;
	}

	@XmlElement(name="maintenance_period")
	public void setMaintenance_period(int maintenance_period) {
		this.maintenance_period = maintenance_period;
	}

	public int getMaintenance_period() {
		return maintenance_period;
	}

	@XmlElement(name="managed_objects")
	public void setManaged_objects(int managed_objects) {
		this.managed_objects = managed_objects;
	}

	public int getManaged_objects() {
		return managed_objects;
	}

	@XmlElement(name="managed_datapoints")
	public void setManaged_datapoints(int managed_datapoints) {
		this.managed_datapoints = managed_datapoints;
	}

	public int getManaged_datapoints() {
		return managed_datapoints;
	}
	
	

}
