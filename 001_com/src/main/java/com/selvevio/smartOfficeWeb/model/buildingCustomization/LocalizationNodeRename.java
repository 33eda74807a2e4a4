/*
 * Holds a node rename request as plain strings with getters and setters and no logic of its own,
 * so which fields are read, and what happens when several are set or all are null, is decided by
 * the code that consumes the object.
 */
package com.selvevio.smartOfficeWeb.model.buildingCustomization;

/**
 * A node's new name: the plain new name, or translations (English, Polish, German and one in the user's own locale).
 */
public class LocalizationNodeRename {

	private String newName;
	private String enTxt;
	private String plTxt;
	private String deTxt;
	private String userTranslation;
	/**
	 * Kept as a free string with no format check, so whatever locale tag the client sends is
	 * stored as is alongside userTranslation.
	 */
	private String userLocale;

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getEnTxt() {
		return enTxt;
	}

	public void setEnTxt(String enTxt) {
		this.enTxt = enTxt;
	}

	public String getPlTxt() {
		return plTxt;
	}

	public void setPlTxt(String plTxt) {
		this.plTxt = plTxt;
	}

	public String getDeTxt() {
		return deTxt;
	}

	public void setDeTxt(String deTxt) {
		this.deTxt = deTxt;
	}

	public String getUserTranslation() {
		return userTranslation;
	}

	public void setUserTranslation(String userTranslation) {
		this.userTranslation = userTranslation;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}
}
