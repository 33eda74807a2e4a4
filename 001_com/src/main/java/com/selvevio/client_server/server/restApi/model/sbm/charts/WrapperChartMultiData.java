package com.selvevio.client_server.server.restApi.model.sbm.charts;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOfficeWeb.model.chart.ChartOptionsParams;

import java.util.List;

/**
 * Request body of a multi-line chart: the chart options and its data points, given by id and/or
 * by data point definitions.
 */
public class WrapperChartMultiData {
    /**
     * Options apply to every line of the chart.
     */
    private ChartOptionsParams chartOptionsParams;
    /**
     * Ids are Long, while dpsDefs carry whole definitions; either list is null when the request
     * leaves it out.
     */
    private List<Long> ids;
    private List<DataPointDefinition> dpsDefs;

    public ChartOptionsParams getChartOptionsParams() {
        return chartOptionsParams;
    }

    public void setChartOptionsParams(ChartOptionsParams chartOptionsParams) {
        this.chartOptionsParams = chartOptionsParams;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<DataPointDefinition> getDpsDefs() {
        return dpsDefs;
    }

    public void setDpsDefs(List<DataPointDefinition> dpsDefs) {
        this.dpsDefs = dpsDefs;
    }
}
