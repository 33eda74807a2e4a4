/*
 * JPA entity of one alarm category in the APP schema, with a database-assigned id, a name and a
 * JSON form for clients. The id has no setter and stays null until the row is inserted.
 */
package com.selvevio.eventManager.activeAlarms.model;

import java.io.Serializable;

import javax.json.Json;
import javax.json.JsonObject;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A user-defined category that alarm rules are sorted into (rules name it in their event action
 * as "alarmCategory": {"alarmCategoryID": ..}); the alarms events center filters by it.
 */
@Entity
@Table(schema = "APP", name = "AlarmCategory")
@NamedQueries({
	@NamedQuery(name = "getAlarmCategories", query = "select c from AlarmCategory c order by c.alarmCategoryID"),
	@NamedQuery(name = "getAlarmCategory", query = "select c from AlarmCategory c where c.alarmCategoryID = :id")
})
public class AlarmCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	// IDENTITY generation: the database sets the id when the row is inserted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long alarmCategoryID;

	private String categoryName;

	public AlarmCategory() {
	}

	public Long getAlarmCategoryID() {
		return alarmCategoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public JsonObject getAsJsonObject() {
		// Unset fields still produce both keys: a category not yet stored reads as id -1, and a
		// missing name as an empty string.
		return Json.createObjectBuilder()
				.add("alarmCategoryID", alarmCategoryID != null ? alarmCategoryID : -1L)
				.add("categoryName", categoryName != null ? categoryName : "")
				.build();
	}
}
