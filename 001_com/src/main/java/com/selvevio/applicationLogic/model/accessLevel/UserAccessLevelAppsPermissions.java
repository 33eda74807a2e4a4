/*
 * JPA entity that pairs one NavigationItem with a ReadWritePermission; UserAccessLevel collects
 * these through its join table. The permission is stored by enum name and the navigation item as a
 * many-to-one reference. getAsJsonObjectNode flattens both into one Jackson node.
 */
package com.selvevio.applicationLogic.model.accessLevel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.smartOfficeWeb.model.navigation.NavigationItem;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One view (navigation item) that an access level opens, with its read or read-write permission.
 */
@Entity
@Table(name = "UserAccessLevelAppsPermissions", schema = "APP")
public class UserAccessLevelAppsPermissions {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;

	/**
	 * Stored as the constant's name, so READ and READ_WRITE must keep their spelling for stored
	 * rows to load.
	 */
	@Enumerated(EnumType.STRING)
	private ReadWritePermission permission;

	@ManyToOne
	private NavigationItem navigationItem;

	/**
	 * JPA needs this no-argument constructor to create objects for loaded rows.
	 */
	public UserAccessLevelAppsPermissions() {
	}

	/**
	 * The id stays 0 until the database assigns one on persist.
	 */
	public UserAccessLevelAppsPermissions(ReadWritePermission permission, NavigationItem navigationItem) {
		this.permission = permission;
		this.navigationItem = navigationItem;
	}

	public int getId() {
		return id;
	}

	public ReadWritePermission getPermission() {
		return permission;
	}

	public void setPermission(ReadWritePermission permission) {
		this.permission = permission;
	}

	public NavigationItem getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(NavigationItem navigationItem) {
		this.navigationItem = navigationItem;
	}

	/** id, permission and the view's id and title. */
	public ObjectNode getAsJsonObjectNode() {
		ObjectNode p = new ObjectMapper().createObjectNode();
		p.put("id", id);
		// A null permission becomes a JSON null. A null navigation item leaves out both
		// navigationItem fields instead of writing nulls for them.
		p.put("permission", permission == null ? null : permission.name());
		if (navigationItem != null) {
			p.put("navigationItemId", navigationItem.getId());
			p.put("navigationItemTitle", navigationItem.getTitle());
		}
		return p;
	}
}
