/*
 * JPA entity, stored in schema APP table RuleEntity, that describes a rule: name, expression and
 * outcome text, priority, namespace, description, free-form JSON text for a structure and two
 * editors, and a nullable active flag. Long text fields are mapped as CLOB LOBs. Named queries
 * list all rules in id order or fetch one by an :id parameter. getAsJsonObject produces a
 * finished, immutable JsonObject only for a persisted rule. For an unsaved rule, or when building
 * fails, it logs where relevant and returns null.
 */
package com.selvevio.smartOfficeWeb.model.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.log.NmpLogManager;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

    /**
     * Unlike the density plot classes, this entity's JSON method returns a built JsonObject rather
     * than a builder, so callers cannot add keys to it.
     */
    @Entity
    @Table(schema = "APP", name = "RuleEntity")
    @NamedQueries({
            // getRulesEntity orders by the generated id, which gives insertion order rather than
            // priority order.
            @NamedQuery(name="getRulesEntity", query="select n from RuleEntity as n order by n.ruleEntityID"),
            @NamedQuery(name="getRuleEntity", query="select n from RuleEntity n WHERE n.ruleEntityID = :id")
    })
    public class RuleEntity {

        // IDENTITY generation leaves the id null until the insert runs; getAsJsonObject uses that
        // null to recognize an unsaved rule.
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long ruleEntityID;

        private String name;

        // The CLOB column definition lets expressions exceed the default string column length.
        @Column(columnDefinition = "clob")
        @Lob
        private String expression;

        @Column(columnDefinition = "clob")
        @Lob
        private String outcome;

        // Priority is a primitive, so it defaults to 0 and is always written to JSON.
        private int priority;
        private String namespace;
        private String description;

        // Stored and emitted as a plain string, not parsed, so a stored value {"a":1} reaches the
        // client as the escaped string "{\"a\":1}".
        @Column(columnDefinition = "clob")
        @Lob
        private String jsonStructure;

        @Column(columnDefinition = "clob")
        @Lob
        private String ruleEditorJSON;

        @Column(columnDefinition = "clob")
        @Lob
        private String eventEditorJSON;

        // Boxed, so it can be null in the database; getAsJsonObject unboxes it, and a null value
        // makes that method return null.
        private Boolean ruleActiveMode;

        // No-argument constructor required by JPA.
        public RuleEntity() {
        }

        public Long getRuleEntityID() {
            return ruleEntityID;
        }

        public void setRuleEntityID(Long ruleEntityID) {
            this.ruleEntityID = ruleEntityID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExpression() {
            return expression;
        }

        public void setExpression(String expression) {
            this.expression = expression;
        }

        public String getOutcome() {
            return outcome;
        }

        public void setOutcome(String outcome) {
            this.outcome = outcome;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getJsonStructure() {
            return jsonStructure;
        }

        public void setJsonStructure(String jsonStructure) {
            this.jsonStructure = jsonStructure;
        }

        public String getRuleEditorJSON() {
            return ruleEditorJSON;
        }

        public void setRuleEditorJSON(String ruleEditorJSON) {
            this.ruleEditorJSON = ruleEditorJSON;
        }

        public String getEventEditorJSON() {
            return eventEditorJSON;
        }

        public void setEventEditorJSON(String eventEditorJSON) {
            this.eventEditorJSON = eventEditorJSON;
        }

        @JsonIgnore
        public JsonObject getAsJsonObject() {
            try {
                // An unsaved rule yields null instead of a JSON object without an id.
                if (this.ruleEntityID == null) {
                    return null;
                } else {
                    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
                    jsonObjectBuilder.add("ruleEntityID", this.ruleEntityID.longValue());
                    // add rejects null strings, so name, expression, outcome, namespace,
                    // description and jsonStructure must all be non-null. If any one is null, the
                    // catch returns null for the whole rule.
                    jsonObjectBuilder.add("name", this.name);
                    jsonObjectBuilder.add("expression", this.expression);
                    jsonObjectBuilder.add("outcome", this.outcome);
                    jsonObjectBuilder.add("priority", this.priority);
                    jsonObjectBuilder.add("namespace", this.namespace);
                    jsonObjectBuilder.add("description", this.description);
                    jsonObjectBuilder.add("jsonStructure", this.jsonStructure);
                    jsonObjectBuilder.add("ruleActiveMode", this.ruleActiveMode.booleanValue());

                    // The editor fields are optional: when null, their keys are left out instead
                    // of failing the build.
                    if (ruleEditorJSON != null) {
                        jsonObjectBuilder.add("ruleEditorJSON", ruleEditorJSON);
                    }

                    if (eventEditorJSON != null) {
                        jsonObjectBuilder.add("eventEditorJSON", eventEditorJSON);
                    }

                    return jsonObjectBuilder.build();
                }
            } catch (Exception e) {
                // Every failure collapses to null after logging, so callers cannot tell a failed
                // build from an unsaved rule.
                NmpLogManager.getLogManager().debugLog(e);
                return null;
            }
        }

        public Boolean getRuleActiveMode() {
            return ruleActiveMode;
        }

        public void setRuleActiveMode(Boolean ruleActiveMode) {
            this.ruleActiveMode = ruleActiveMode;
        }
    }
