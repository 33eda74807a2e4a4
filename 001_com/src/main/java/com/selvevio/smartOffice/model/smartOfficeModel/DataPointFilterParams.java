/*
 * Holds the data point master filter as a mutable bean with one boxed getter and setter per field,
 * and nothing here checks or combines the values. Each field except the class list, sort and
 * search starts with a default, so a request that leaves it out still carries a value. A setter
 * given null replaces that default with null.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.client_server.server.restApi.model.sbm.datapoints.DataPointSummaryType;

import java.util.List;

/**
 * The data point master filter as the web client sends it: building structure node ("-1" for
 * none), data point type, classes, single data point id, paging (1-based page of rows), sort
 * ("column,direction,custom") and search text. Flags not sent stay false.
 */
public class DataPointFilterParams {

	/**
	 * Kept as a string, so "-1" is compared as text with equals, not as a number.
	 */
	private String buildingStructureID = "-1";
	private Boolean directChildOnly = Boolean.FALSE;
	/**
	 * With the defaults of page 1 and 10 rows, the first ten matches are asked for; page 3 with 10
	 * rows covers matches 21 to 30.
	 */
	private Integer page = 1;
	private Integer rows = 10;
	private DataPointSummaryType type = DataPointSummaryType.All;
	private Boolean isGroupOnly = Boolean.FALSE;
	/**
	 * Starts as "-1", the same value the building structure id uses for none.
	 */
	private String dpID = "-1";
	private Boolean showUnassigned = Boolean.FALSE;
	/**
	 * No default: it stays null until set, so a reader has to handle null as well as an empty
	 * list.
	 */
	private List<String> dpClassName;
	private Boolean isSaveHistory = Boolean.FALSE;
	/**
	 * Starts null, as does search.
	 */
	private String sort;
	private Boolean isAllRows = Boolean.FALSE;
	private String search;
	/**
	 * Starts at -1 rather than null, so unboxing getRoomType() does not throw until someone sets
	 * null.
	 */
	private Integer roomType = -1;
	private Boolean isOnlyEditable = Boolean.FALSE;

	public String getBuildingStructureID() {
		return buildingStructureID;
	}

	public void setBuildingStructureID(String buildingStructureID) {
		this.buildingStructureID = buildingStructureID;
	}

	public Boolean getDirectChildOnly() {
		return directChildOnly;
	}

	public void setDirectChildOnly(Boolean directChildOnly) {
		this.directChildOnly = directChildOnly;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public DataPointSummaryType getType() {
		return type;
	}

	public void setType(DataPointSummaryType type) {
		this.type = type;
	}

	public Boolean getIsGroupOnly() {
		return isGroupOnly;
	}

	public void setIsGroupOnly(Boolean isGroupOnly) {
		this.isGroupOnly = isGroupOnly;
	}

	public String getDpID() {
		return dpID;
	}

	public void setDpID(String dpID) {
		this.dpID = dpID;
	}

	public Boolean getShowUnassigned() {
		return showUnassigned;
	}

	public void setShowUnassigned(Boolean showUnassigned) {
		this.showUnassigned = showUnassigned;
	}

	public List<String> getDpClassName() {
		return dpClassName;
	}

	public void setDpClassName(List<String> dpClassName) {
		this.dpClassName = dpClassName;
	}

	public Boolean getIsSaveHistory() {
		return isSaveHistory;
	}

	public void setIsSaveHistory(Boolean isSaveHistory) {
		this.isSaveHistory = isSaveHistory;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Boolean getIsAllRows() {
		return isAllRows;
	}

	public void setIsAllRows(Boolean isAllRows) {
		this.isAllRows = isAllRows;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public Integer getRoomType() {
		return roomType;
	}

	public void setRoomType(Integer roomType) {
		this.roomType = roomType;
	}

	public Boolean getIsOnlyEditable() {
		return isOnlyEditable;
	}

	public void setIsOnlyEditable(Boolean isOnlyEditable) {
		this.isOnlyEditable = isOnlyEditable;
	}
}
