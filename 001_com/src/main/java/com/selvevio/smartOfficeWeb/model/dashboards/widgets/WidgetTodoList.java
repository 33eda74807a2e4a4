/*
 * To-do list widget that holds an ordered list of tasks and a page size, and serialises them on
 * top of the base widget fields.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.TodoListTask;

import java.util.LinkedList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;

@Entity
public class WidgetTodoList extends Widget {
	// number of tasks per page to display
	private int tasksPerPage;
	/**
	 * The tasks are kept in a collection table owned by this widget. The field stays null until
	 * setTasks is called, and that setter accepts only a LinkedList.
	 */
	@ElementCollection
	private List<TodoListTask> tasks;
	public WidgetTodoList(){
		
	}

	/**
	 * The tasks key appears only when the list is non-null, and an empty list gives "tasks":[].
	 * Each task becomes {title, checked}, and a null title makes the builder throw. tasksPerPage
	 * is always written, and it is 0 if never set.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		JsonObject jsonObject = super.getAsJsonObject();
		jsonObject.forEach((entryName, entryValue) -> {
			jsonObjectBuilder.add(entryName, entryValue);
		});

		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		// add tasks data
		if (this.tasks != null) {
			this.tasks.forEach(task -> {

				JsonObjectBuilder jsonObjectBuilder2 = Json.createObjectBuilder();
				jsonObjectBuilder2.add("title", task.getTitle());
				jsonObjectBuilder2.add("checked", task.isChecked());
				jsonArrayBuilder.add(jsonObjectBuilder2.build());
			});
			jsonObjectBuilder.add("tasks", jsonArrayBuilder);
		}

		jsonObjectBuilder.add("tasksPerPage", this.tasksPerPage);

		return jsonObjectBuilder.build();
	}

	public int getTasksPerPage() {
		return tasksPerPage;
	}

	public void setTasksPerPage(int tasksPerPage) {
		this.tasksPerPage = tasksPerPage;
	}

	public List<TodoListTask> getTasks() {
		return tasks;
	}

	public void setTasks(LinkedList<TodoListTask> tasks) {
		this.tasks = tasks;
	}

	
}
