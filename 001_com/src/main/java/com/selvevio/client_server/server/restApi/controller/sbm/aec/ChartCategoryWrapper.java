package com.selvevio.client_server.server.restApi.controller.sbm.aec;

import java.util.Map;

/**
 * A category an events chart is split by (severity, source, rooms or devices): its key, the
 * values to draw one line each for, the names of the known values and, where fixed, their colors.
 */
public class ChartCategoryWrapper {
    private final String categoryKey;
    private final Object[] categoryValues;
    private final Map<Object, Object> valuesMap;
    /**
     * Stays null until setColumnsColors is called. Categories without fixed colors leave it unset.
     */
    private Map<Object, String> columnsColors;

    public ChartCategoryWrapper(String categoryKey, Object[] categoryValues, Map<Object, Object> valuesMap) {
        this.categoryKey = categoryKey;
        // The array and the map are kept as given, so later changes by the caller show through the
        // getters.
        this.categoryValues = categoryValues;
        this.valuesMap = valuesMap;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public Object[] getCategoryValues() {
        return categoryValues;
    }

    public Map<Object, Object> getValuesMap() {
        return valuesMap;
    }

    public Map<Object, String> getColumnsColors() {
        return columnsColors;
    }

    public void setColumnsColors(Map<Object, String> columnsColors) {
        this.columnsColors = columnsColors;
    }
}
