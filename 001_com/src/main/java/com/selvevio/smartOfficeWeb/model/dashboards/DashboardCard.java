package com.selvevio.smartOfficeWeb.model.dashboards;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * One card (tab) of a dashboard holding widgets. Its widgets are saved, loaded and deleted with it.
 */
@Entity
public class DashboardCard {

	/**
	 * The id is primitive, so it reads 0 until the database assigns it on the first insert.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private String title;

	// Owning side of Dashboard.cards; not part of the JSON, the dashboard holds its cards.
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_dashboard_id")
	private Dashboard parentDashboard;

	/**
	 * A widget dropped from this list is deleted on save. Each widget's parentCard must point to
	 * this card, because that side holds the foreign key.
	 */
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "parentCard")
	private List<Widget> widgets = new ArrayList<>();

	public DashboardCard() {
	}

	/**
	 * The card with its widgets; null (and a log entry) when a field can't be written.
	 */
	@JsonIgnore
	public JsonObject getAsJsonObject() {
		// Any exception while building, including one thrown by a widget, is logged and turns the
		// whole card into null.
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("id", id);
			// A null title is sent as an empty string, because the JSON-P builder rejects null
			// strings.
			jsonObjectBuilder.add("title", title != null ? title : "");
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			if (widgets != null) {
				widgets.forEach(widget -> {
					JsonObject w = widget.getAsJsonObject();
					// A widget that returns null is left out, and the card is still sent.
					if (w != null) {
						jsonArrayBuilder.add(w);
					}
				});
			}
			jsonObjectBuilder.add("widgets", jsonArrayBuilder);
			return jsonObjectBuilder.build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Dashboard getParentDashboard() {
		return parentDashboard;
	}

	public void setParentDashboard(Dashboard parentDashboard) {
		this.parentDashboard = parentDashboard;
	}

	public List<Widget> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<Widget> widgets) {
		this.widgets = widgets;
	}
}
