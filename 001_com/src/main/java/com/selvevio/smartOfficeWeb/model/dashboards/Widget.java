/*
 * Base JPA entity for one widget on a dashboard card, holding its type key and its grid position,
 * and the root of a polymorphic Jackson hierarchy. Incoming JSON is mapped to a subclass by its
 * widgetKey property, and because visible is true the same value is also set on the widgetKey
 * field. getAsJsonObject produces the shared id, widgetKey and gridData part. WidgetChart,
 * WidgetIconValue, WidgetNote and WidgetTodoList each call it first, copy its entries into a fresh
 * builder and append their own fields.
 */
package com.selvevio.smartOfficeWeb.model.dashboards;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetActivityList;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetChart;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetIcon;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetIconValue;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetImage;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetLabel;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetNote;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetTable;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetTodoList;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetWeather;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
include = JsonTypeInfo.As.PROPERTY,
property="widgetKey", visible=true)
@JsonSubTypes({
  @JsonSubTypes.Type(value = WidgetActivityList.class, name = "dd_wdg_timeline_activity"),
  @JsonSubTypes.Type(value = WidgetChart.class, name = "dd_wdg_chart"),
  @JsonSubTypes.Type(value = WidgetIcon.class, name = "dd_wdg_icon"),
  @JsonSubTypes.Type(value = WidgetIconValue.class, name = "dd_wdg_icon_value"),
  @JsonSubTypes.Type(value = WidgetImage.class, name = "dd_wdg_custom_image"),
  @JsonSubTypes.Type(value = WidgetLabel.class, name = "dd_wdg_label"),
  @JsonSubTypes.Type(value = WidgetNote.class, name = "dd_wdg_note"),
  @JsonSubTypes.Type(value = WidgetTable.class, name = "dd_wdg_table"),
  @JsonSubTypes.Type(value = WidgetTodoList.class, name = "dd_wdg_todo_list"),
  @JsonSubTypes.Type(value = WidgetWeather.class, name = "dd_wdg_weather")
})
public class Widget {
	
	// constants defining widget types
	@Transient public static final String WIDGET_TABLE = "dd_wdg_table";
	// These constants repeat type names from @JsonSubTypes, so renaming a key means changing both
	// places to keep them in step.
	@Transient public static final String WIDGET_ACTIVITY_LIST = "dd_wdg_timeline_activity";
	@Transient public static final String WIDGET_ICON_VALUE = "dd_wdg_icon_value";
	@Transient public static final String WIDGET_LABEL = "dd_wdg_label";
	
	
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY) 
	@Column
	private long id;
	
	// Eager many-to-one link to the owning card, stored in the parent_dashboard_card_id column.
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="parent_dashboard_card_id")
	private DashboardCard parentCard;
	
	// Acts as both the persisted type marker and Jackson's type id. With visible=true,
	// deserialisation fills it with the key that chose the subclass.
	private String widgetKey;
	
	//layout data
	@Embedded
	private WidgetLayoutData gridData; 
	
	public Widget(){
		
	}

	// Returns only the common fields. A null widgetKey, or a null gridData, makes a builder or
	// getter call throw. The exception is logged at debug level and the result becomes null.
	@JsonIgnore
	public JsonObject getAsJsonObject(){
		
		try{
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			
			jsonObjectBuilder.add("id", id);
			jsonObjectBuilder.add("widgetKey", widgetKey);
			
			// add grid data
			JsonObjectBuilder grid = Json.createObjectBuilder();
			// Each grid value is copied into a nested gridData object, so x=0, y=2, w=4, h=3
			// yields "gridData":{"x":0,"y":2,"w":4,"h":3,"minH":…,"minW":…}.
			grid.add("x", gridData.getX());
			grid.add("y", gridData.getY());
			grid.add("w", gridData.getW());
			grid.add("h", gridData.getH());
			grid.add("minH", gridData.getMinH());
			grid.add("minW", gridData.getMinW());
			jsonObjectBuilder.add("gridData", grid);
			return jsonObjectBuilder.build();
		} catch(Exception e){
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
	public WidgetLayoutData getGridData() {
		return gridData;
	}
	public void setGridData(WidgetLayoutData gridData) {
		this.gridData = gridData;
	}
	public String getWidgetKey() {
		return widgetKey;
	}
	public void setWidgetKey(String widgetKey) {
		this.widgetKey = widgetKey;
	}


	public DashboardCard getParentCard() {
		return parentCard;
	}


	public void setParentCard(DashboardCard parentCard) {
		this.parentCard = parentCard;
	}
	
	
}
