package com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils;

import javax.persistence.Embeddable;

/**
 * One task of a to-do list widget: its title and whether it is ticked off.
 */
@Embeddable
public class TodoListTask {

    private String title;
    /**
     * A new task starts unchecked. The flag is primitive, so it is never null.
     */
    private boolean checked;

    public TodoListTask() {}

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
