/*
 * Holds one service's descriptive and customer fields, its mode, its last set status and its
 * ordered part list. A new service starts INACTIVE with status UNDEFINED and empty strings. The
 * copy constructor duplicates the fields and the list, but not the part objects in it. Java
 * serialization writes the part list with the service, so every part object must itself be
 * Serializable.
 */
package com.selvevio.tools.services.logic.objects;

import com.selvevio.tools.services.view.ServicesMainTab.ServiceMode;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service: a named chain of parts (active and passive devices, cables, other services and user
 * information) with its customer details. Its status is worked out from the parts' devices.
 */
public class ServiceObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String description = "";
	private ServiceMode mode = ServiceMode.INACTIVE;
	/**
	 * Changes only through setStatus and is kept until a newly computed, known status differs from
	 * it.
	 */
	private ServiceStatus status = ServiceStatus.UNDEFINED;
	private String customer = "";
	private String classOfService = "";
	private String contactName = "";
	private String adressLocation = "";
	private String telephone = "";
	private String fax = "";
	private String email = "";
	private String userField = "";
	/** ActiveDeviceObject, PassiveDeviceObject, CableObject, ServiceObject or UserInformationObject, in chain order */
	private ArrayList<Object> serviceParts = new ArrayList<Object>();

	/**
	 * Leaves every field at the defaults above; callers then fill them through setters, as the
	 * ETEM conversion does.
	 */
	public ServiceObject() {
	}

	/** A copy under a new name; the parts are the same objects (cables and services are shared). */
	public ServiceObject(ServiceObject other) {
		this.name = other.name + " (copy)";
		this.description = other.description;
		this.mode = other.mode;
		// The copy shows the original's last status until it is verified on its own.
		this.status = other.status;
		this.customer = other.customer;
		this.classOfService = other.classOfService;
		this.contactName = other.contactName;
		this.adressLocation = other.adressLocation;
		this.telephone = other.telephone;
		this.fax = other.fax;
		this.email = other.email;
		this.userField = other.userField;
		// A new list, so adding or removing parts on the copy leaves the original's chain alone,
		// while edits to a shared part object show in both.
		this.serviceParts = new ArrayList<Object>(other.serviceParts);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ServiceMode getMode() {
		return mode;
	}

	public void setMode(ServiceMode mode) {
		this.mode = mode;
	}

	public ServiceStatus getStatus() {
		return status;
	}

	public void setStatus(ServiceStatus status) {
		this.status = status;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getClassOfService() {
		return classOfService;
	}

	public void setClassOfService(String classOfService) {
		this.classOfService = classOfService;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAdressLocation() {
		return adressLocation;
	}

	public void setAdressLocation(String adressLocation) {
		this.adressLocation = adressLocation;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserField() {
		return userField;
	}

	public void setUserField(String userField) {
		this.userField = userField;
	}

	/**
	 * Returns the live list; callers such as the ETEM conversion add parts through it directly.
	 */
	public ArrayList<Object> getServiceParts() {
		return serviceParts;
	}

	/**
	 * Stores the given list reference itself, so later changes to that list change this service's
	 * parts.
	 */
	public void setServiceParts(ArrayList<Object> serviceParts) {
		this.serviceParts = serviceParts;
	}
}
