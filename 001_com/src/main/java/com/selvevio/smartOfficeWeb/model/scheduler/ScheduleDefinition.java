/*
 * Persists a named schedule as a JPA entity that owns its time entries and lists the tasks that
 * run on it. Both lists are mapped by the other entity's parentDefinition field, so a link is
 * stored only when that field is set, not merely by adding to a list.
 */
package com.selvevio.smartOfficeWeb.model.scheduler;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A named schedule: its time entries (sub-definitions) and the tasks that run on it.
 */
@Entity
@Table(schema = "APP")
public class ScheduleDefinition {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long scheduleDefinitionID;

	private String name;

	/**
	 * Every operation cascades and orphanRemoval is on, so saving or deleting a definition does
	 * the same to its entries, and an entry taken out of this list is deleted.
	 */
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "parentDefinition")
	private List<ScheduleSubDefinition> definitions = new ArrayList<>();

	/**
	 * Nothing cascades here, so tasks are saved and removed on their own.
	 */
	@OneToMany(fetch = FetchType.EAGER, mappedBy = "parentDefinition")
	private List<ScheduleTask> scheduleTasks = new ArrayList<>();

	public Long getScheduleDefinitionID() { return scheduleDefinitionID; }

	public void setScheduleDefinitionID(Long scheduleDefinitionID) { this.scheduleDefinitionID = scheduleDefinitionID; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public List<ScheduleSubDefinition> getDefinitions() { return definitions; }

	public void setDefinitions(List<ScheduleSubDefinition> definitions) { this.definitions = definitions; }

	public List<ScheduleTask> getScheduleTasks() { return scheduleTasks; }

	public void setScheduleTasks(List<ScheduleTask> scheduleTasks) { this.scheduleTasks = scheduleTasks; }
}
