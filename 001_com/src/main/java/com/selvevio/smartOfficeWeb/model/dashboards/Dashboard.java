/*
 * Persists a dashboard and its cards as a JPA entity and renders it as a javax.json object that
 * holds each card's own JSON in list order. The cards relation is mapped by the card's
 * parentDashboard field, so each card must point back to this dashboard for the link to be stored.
 * Cascade ALL with orphanRemoval means saving or deleting the dashboard saves or deletes its
 * cards, and a card taken out of the list is deleted.
 */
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
import javax.persistence.OneToMany;

@Entity
public class Dashboard {
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	
	// widget cards
	@OneToMany(fetch=FetchType.EAGER,cascade=CascadeType.ALL, orphanRemoval = true, mappedBy="parentDashboard")
	private List<DashboardCard> cards = new ArrayList<>();
	
	private String title;
	/**
	 * Stored and reachable through its getter and setter, but getAsJsonObject never writes it.
	 */
	private String version;
	
	// predefined dashboards
	private int predefinedId;
	private boolean predefined;

	//empty constructor
	public Dashboard(){
	
	}
	
	@JsonIgnore
	public JsonObject getAsJsonObject(){
		try{
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			
			jsonObjectBuilder.add("id", id);
			jsonObjectBuilder.add("title", title);
			jsonObjectBuilder.add("predefined", predefined);
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			// add cards 
			if(cards != null){
				cards.forEach(e1->{
					jsonArrayBuilder.add(e1.getAsJsonObject());
				});
			}
			jsonObjectBuilder.add("cards", jsonArrayBuilder);
			
			// predefinedId is written only for predefined dashboards, so a user dashboard has no
			// predefinedId key at all, not a 0.
			if(predefined){
				jsonObjectBuilder.add("predefinedId",predefinedId);
			}
			
			return jsonObjectBuilder.build();
		}catch (Exception e){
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
	public List<DashboardCard> getCards() {
		return cards;
	}
	public void setCards(List<DashboardCard> cards) {
		this.cards = cards;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public int getPredefinedId() {
		return predefinedId;
	}

	public void setPredefinedId(int predefinedId) {
		this.predefinedId = predefinedId;
	}


	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	} 
	
	
	
}
