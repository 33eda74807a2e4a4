/*
 * JPA entity for an access level. It is linked one-to-many to UserAccessLevelAppsPermissions rows
 * through a join table and keeps its product list as an element collection of AppName constant
 * names. Both collections load eagerly, so a level read from the database already carries its
 * permissions and products. The named query selects every level with the predefined flag set.
 * getAsJsonObjectNode builds a Jackson tree of the level and embeds each permission's own JSON
 * node in it.
 */
package com.selvevio.applicationLogic.model.accessLevel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.AppName;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A named access level of users: the views it opens (with their permissions) and the applications
 * (SBM, NMP) it is used by. Predefined levels are created by the server; others by administrators.
 */
@Entity
@Table(name = "UserAccessLevel", schema = "APP")
@NamedQuery(name = "getPredefinedUserAccessLevels", query = "SELECT e FROM UserAccessLevel e WHERE e.predefined = true")
public class UserAccessLevel {

	/**
	 * Primitive int, so a new level has id 0 until the database assigns one.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;

	private String name;

	private boolean predefined;

	/**
	 * No cascade is declared, so each permission row must be persisted separately before a stored
	 * level refers to it.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "UserAccessLevel_AppsPermissions", schema = "APP")
	private List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

	/**
	 * Stored as enum names in a separate collection table, so renaming an AppName constant leaves
	 * stored rows that no longer load.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "UserAccessLevel_UseByProduct", schema = "APP")
	@Enumerated(EnumType.STRING)
	private List<AppName> useByProduct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public List<UserAccessLevelAppsPermissions> getAppsPermissions() {
		return appsPermissions;
	}

	public void setAppsPermissions(List<UserAccessLevelAppsPermissions> appsPermissions) {
		this.appsPermissions = appsPermissions;
	}

	public List<AppName> getUseByProduct() {
		return useByProduct;
	}

	public void setUseByProduct(List<AppName> useByProduct) {
		// The setter copies the list, so later changes to the caller's list do not reach the
		// entity. getUseByProduct, by contrast, returns the entity's own list, and
		// setAppsPermissions keeps its argument by reference.
		this.useByProduct = useByProduct == null ? null : new ArrayList<>(useByProduct);
	}

	/**
	 * id, name, predefined, the applications it is used by and its views: for each the permission
	 * and the view's id and title.
	 */
	public ObjectNode getAsJsonObjectNode() {
		// A fresh ObjectMapper per call serves only as a factory for nodes.
		ObjectNode object = new ObjectMapper().createObjectNode();
		object.put("id", id);
		object.put("name", name);
		object.put("predefined", predefined);
		// The useByProduct and appsPermissions arrays always appear in the output, and they stay
		// empty when the matching list is null.
		ArrayNode products = object.putArray("useByProduct");
		if (useByProduct != null)
			for (AppName app : useByProduct)
				products.add(app.name());
		ArrayNode permissions = object.putArray("appsPermissions");
		if (appsPermissions != null)
			for (UserAccessLevelAppsPermissions permission : appsPermissions)
				permissions.add(permission.getAsJsonObjectNode());
		return object;
	}
}
