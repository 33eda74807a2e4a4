package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.Objects;

/**
 * Wraps an actor or sensor group so that groups of the same name and class count as one entry of
 * a room status summary.
 */
public class WrapperDataPointGroupFilter {
    /**
     * Must not be null: equals and hashCode read its name and class.
     */
    private final DataPoint dataPoint;

    public WrapperDataPointGroupFilter(DataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    public DataPoint unwrap() {
        return dataPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapperDataPointGroupFilter that = (WrapperDataPointGroupFilter) o;
        // Two different groups with the same name and class are equal, so a HashSet keeps only the
        // first one added, and unwrap returns that one.
        return Objects.equals(dataPoint.getName(), that.dataPoint.getName())
                && Objects.equals(dataPoint.getDataPointClassName(), that.dataPoint.getDataPointClassName());
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals; both must change together.
        return Objects.hash(dataPoint.getName(), dataPoint.getDataPointClassName());
    }
}
