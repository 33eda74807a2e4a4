/*
 * Note widget that stores a header, body text, author name and save date in the shared widget
 * table, and exports them on top of the base widget JSON.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import java.sql.Date;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

@Entity
public class WidgetNote extends Widget {
    private String header;
    private String bodyText;
    /**
     * Exported as epoch milliseconds through getTime.
     */
    private Date dateOfSave;
    private String userName;
    
    public WidgetNote(){
    	
    }

	public String getHeader() {
		return header;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
    
	/**
	 * header, bodyText and userName are added without checks, and the javax.json builder throws on
	 * a null string, so all three must be set. dateOfSave is optional; a date 1000 ms after the
	 * epoch is written as "dateOfSave":1000.
	 */
	@Override
	public JsonObject getAsJsonObject(){
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		JsonObject jsonObject = super.getAsJsonObject();
		jsonObject.forEach((entryName, entryValue) -> {
            jsonObjectBuilder.add(entryName, entryValue);
        });
		
		jsonObjectBuilder.add("header", this.header);
		jsonObjectBuilder.add("bodyText", this.bodyText);
		jsonObjectBuilder.add("userName", this.userName);
		if(this.dateOfSave !=null){
			jsonObjectBuilder.add("dateOfSave", this.dateOfSave.getTime());
		}
		
		return jsonObjectBuilder.build();
	}

	public Date getDateOfSave() {
		return dateOfSave;
	}

	public void setDateOfSave(Date dateOfSave) {
		this.dateOfSave = dateOfSave;
	}

	
	
	
}
