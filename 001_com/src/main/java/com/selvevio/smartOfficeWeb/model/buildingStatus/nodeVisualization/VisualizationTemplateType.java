/*
 * Kinds of visualization template; each carries a camel-case value, so ROOMTEMPLATE.getValue() is
 * "roomTemplate" while name() stays "ROOMTEMPLATE".
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization;

public enum  VisualizationTemplateType {
    ROOMTEMPLATE("roomTemplate"),
    INDIVIDUALFLOOR("individualFloor"),
    INDIVIDUALROOM("individualRoom");


    private final String value;
    VisualizationTemplateType(String value) {
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
