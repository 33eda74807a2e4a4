package com.selvevio.client_server.server.restApi.controller.sbm.aec;

import java.util.Objects;

/**
 * One line of an events chart: the category and value it counts, with the line's name and color.
 * Lines are equal when category and value are, so each value has one entry in a chart's data map.
 */
public class ChartCategoryItemWrapper {
    private final String categoryKey;
    private final Object categoryValue;
    private final String chartLineName;
    private final String chartLineColor;

    public ChartCategoryItemWrapper(String categoryKey, Object categoryValue, String chartLineName,
            String chartLineColor) {
        this.categoryKey = categoryKey;
        this.categoryValue = categoryValue;
        this.chartLineName = chartLineName;
        this.chartLineColor = chartLineColor;
    }

    public String getChartLineName() {
        return chartLineName;
    }

    public String getChartLineColor() {
        return chartLineColor;
    }

    /**
     * Name and color are left out: two lines with the same category and value are equal and share
     * one map entry whatever they are called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof, so a subclass instance is never equal to this class.
        if (o == null || getClass() != o.getClass()) return false;
        ChartCategoryItemWrapper that = (ChartCategoryItemWrapper) o;
        return Objects.equals(categoryKey, that.categoryKey) && Objects.equals(categoryValue, that.categoryValue);
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals, or map lookups by category and value stop matching.
        return Objects.hash(categoryKey, categoryValue);
    }
}
