/*
 * Embeddable holder for a value that is either plain text or, when the entity flag is set, also
 * names an entity and an entity value type, together with a list of ids. getAsJsonObject always
 * writes the flag and the text, and writes the entity name and type only when the flag is true.
 * The id list is not included in that JSON.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils;

import java.util.List;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.persistence.Embeddable;

@Embeddable
public class ValueSourceData {

    private boolean entityValue;

    private String text;

    private String entityName;

    private String entityValueType;

    private List<Long> dpsIds;

    public ValueSourceData() {}

    public boolean isEntityValue() {
        return entityValue;
    }

    public String getEntityName() { return entityName; }

    public String getEntityValueType() { return entityValueType; }

    public void setEntityValue(boolean isEntityValue) {
        this.entityValue = isEntityValue;
    }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public void setEntityValueType(String entityValueType) { this.entityValueType = entityValueType; }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Long> getDpsIds() { return dpsIds; }

    public void setDpsIds(List<Long> dpsIds) { this.dpsIds = dpsIds; }

    /**
     * Returns the builder unbuilt, so a caller can add more keys or nest it. JsonObjectBuilder.add
     * throws NullPointerException on a null string value, so text must be non-null, and so must
     * the entity name and type when the flag is set.
     */
    public JsonObjectBuilder getAsJsonObject(){
        // The flag is read once, so the same value decides both the "entityValue" key and whether
        // the entity keys follow.
        boolean isEntityValue = isEntityValue();

        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

        jsonObjectBuilder.add("entityValue", isEntityValue);
        jsonObjectBuilder.add("text", getText());

        if (isEntityValue) {
            jsonObjectBuilder.add("entityName", getEntityName());
            jsonObjectBuilder.add("entityValueType", getEntityValueType());
        }

        return jsonObjectBuilder;
    }

}
