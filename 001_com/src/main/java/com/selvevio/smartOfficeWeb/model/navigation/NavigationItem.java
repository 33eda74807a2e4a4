package com.selvevio.smartOfficeWeb.model.navigation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One view of the web applications' navigation that user access levels grant. Predefined items
 * are the applications' own views (titled by the NMP, SBM and server view name enums); users add
 * their own items, either global (seen by all) or private to the user who made them
 * (privateItemUserId, 0 for none).
 */
@Entity
@Table(name = "NavigationItem", schema = "APP")
public class NavigationItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;

	private String title;

	/** The application the view belongs to: NMP, SBM or SERVER. */
	private String appName;

	/** Where a user-made item leads; empty for the predefined views. */
	private String url;

	/**
	 * The no-arg constructor leaves predefined and globalItem false, so a user-made item is
	 * neither unless they are set.
	 */
	private boolean predefined;

	private boolean globalItem;

	private int privateItemUserId;

	public NavigationItem() {
	}

	/**
	 * This constructor is for predefined views. It marks the item predefined and global, and
	 * leaves url null and privateItemUserId 0.
	 */
	public NavigationItem(String title, String appName) {
		this.title = title;
		this.appName = appName;
		this.predefined = true;
		this.globalItem = true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public boolean isGlobalItem() {
		return globalItem;
	}

	public void setGlobalItem(boolean globalItem) {
		this.globalItem = globalItem;
	}

	public int getPrivateItemUserId() {
		return privateItemUserId;
	}

	public void setPrivateItemUserId(int privateItemUserId) {
		this.privateItemUserId = privateItemUserId;
	}

	/**
	 * The JsonIgnore keeps Jackson from writing this node as an "asJsonObjectNode" property when
	 * the item itself is serialized.
	 */
	@JsonIgnore
	public ObjectNode getAsJsonObjectNode() {
		// A new ObjectMapper is made on every call, only to create the node.
		ObjectNode object = new ObjectMapper().createObjectNode();
		object.put("id", id);
		object.put("title", title);
		object.put("appName", appName);
		// url is null for predefined items, so it is sent as an empty string. title and appName
		// are put as they are and become JSON null when null.
		object.put("url", url != null ? url : "");
		object.put("predefined", predefined);
		object.put("globalItem", globalItem);
		object.put("privateItemUserId", privateItemUserId);
		return object;
	}
}
