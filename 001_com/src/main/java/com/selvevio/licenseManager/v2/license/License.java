/*
 * JAXB binding of the licence root element and its nested customer and meta elements. Each
 * @XmlElement sits on a setter, so JAXB uses the getter/setter pairs as properties. An element
 * missing from the file leaves the field's initial value. That means the nested objects are empty
 * rather than null, usb_key and the software class and variant are -1, and the remaining numbers
 * are 0. A present element replaces the nested object entirely.
 */
package com.selvevio.licenseManager.v2.license;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding for a decrypted licence file (<license>): its id, version and type, the customer,
 * the product it is made for (meta), the maintenance start, the activation keys (unique system
 * key, USB key; -1 or 0 for none) and its records.
 */
@XmlRootElement(name = "license")
public class License implements Serializable {

	/**
	 * Changing this breaks deserialisation of instances serialised earlier.
	 */
	private static final long serialVersionUID = 1L;

	/** JAXB binding for <customer_info>. */
	public static class Customer_info implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * These three stay null when their element is absent.
		 */
		private String customer_name;
		private String contact_person;
		private String order_number;

		@XmlElement(name = "customer_name")
		public void setCustomer_name(String customer_name) {
			this.customer_name = customer_name;
		}

		public String getCustomer_name() {
			return customer_name;
		}

		@XmlElement(name = "contact_person")
		public void setContact_person(String contact_person) {
			this.contact_person = contact_person;
		}

		public String getContact_person() {
			return contact_person;
		}

		@XmlElement(name = "order_number")
		public void setOrder_number(String order_number) {
			this.order_number = order_number;
		}

		public String getOrder_number() {
			return order_number;
		}
	}

	/** JAXB binding for <meta>: the software class, variant and branding ids (-1: any). */
	public static class Meta implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Stay -1 when absent; software_branding below starts at 0 instead.
		 */
		private int software_class = -1;
		private int software_variant = -1;
		private int software_branding;

		@XmlElement(name = "software_class")
		public void setSoftware_class(int software_class) {
			this.software_class = software_class;
		}

		public int getSoftware_class() {
			return software_class;
		}

		@XmlElement(name = "software_variant")
		public void setSoftware_variant(int software_variant) {
			this.software_variant = software_variant;
		}

		public int getSoftware_variant() {
			return software_variant;
		}

		@XmlElement(name = "software_branding")
		public void setSoftware_branding(int software_branding) {
			this.software_branding = software_branding;
		}

		public int getSoftware_branding() {
			return software_branding;
		}
	}

	private long license_file_id;
	/**
	 * Held as a double, so a fractional version such as 2.1 reads as written.
	 */
	private double license_version;
	private int license_type;
	/**
	 * Initialised so getCustomer_info and getMeta are not null when the element is missing, unless
	 * a setter is given null.
	 */
	private Customer_info customer_info = new Customer_info();
	private Meta meta = new Meta();
	/**
	 * Kept as text; this class does not parse the date.
	 */
	private String maintenance_start_date;
	/**
	 * Null when the element is absent.
	 */
	private String unique_system_key;
	/**
	 * -1 when the element is absent.
	 */
	private int usb_key = -1;
	/**
	 * Starts as an empty Records, so a file without records still yields an empty list.
	 */
	private Records records = new Records();

	@XmlElement(name = "license_file_id")
	public void setLicense_file_id(long license_file_id) {
		this.license_file_id = license_file_id;
	}

	public long getLicense_file_id() {
		return license_file_id;
	}

	@XmlElement(name = "license_version")
	public void setLicense_version(double license_version) {
		this.license_version = license_version;
	}

	public double getLicense_version() {
		return license_version;
	}

	@XmlElement(name = "license_type")
	public void setLicense_type(int license_type) {
		this.license_type = license_type;
	}

	public int getLicense_type() {
		return license_type;
	}

	@XmlElement(name = "customer_info")
	public void setCustomer_info(Customer_info customer_info) {
		this.customer_info = customer_info;
	}

	public Customer_info getCustomer_info() {
		return customer_info;
	}

	@XmlElement(name = "meta")
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public Meta getMeta() {
		return meta;
	}

	@XmlElement(name = "maintenance_start_date")
	public void setMaintenance_start_date(String maintenance_start_date) {
		this.maintenance_start_date = maintenance_start_date;
	}

	public String getMaintenance_start_date() {
		return maintenance_start_date;
	}

	@XmlElement(name = "unique_system_key")
	public void setUnique_system_key(String unique_system_key) {
		this.unique_system_key = unique_system_key;
	}

	public String getUnique_system_key() {
		return unique_system_key;
	}

	@XmlElement(name = "usb_key")
	public void setUsb_key(int usb_key) {
		this.usb_key = usb_key;
	}

	public int getUsb_key() {
		return usb_key;
	}

	@XmlElement(name = "records")
	public void setRecords(Records records) {
		this.records = records;
	}

	public Records getRecords() {
		return records;
	}
}
