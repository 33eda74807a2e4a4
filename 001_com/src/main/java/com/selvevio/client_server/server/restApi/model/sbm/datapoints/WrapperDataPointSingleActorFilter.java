package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;

import java.util.Objects;

/**
 * Wraps a SmartDirector actor so that the actors of the same instance and class in different
 * rooms count as one entry of a room status summary.
 */
public class WrapperDataPointSingleActorFilter {
    private final DataPointSmartDirectorActor dataPoint;

    /**
     * A data point that is not a SmartDirector actor throws ClassCastException here. Null passes
     * the cast, but then equals and hashCode throw NullPointerException.
     */
    public WrapperDataPointSingleActorFilter(DataPoint dataPoint) {
        this.dataPoint = (DataPointSmartDirectorActor) dataPoint;
    }

    public DataPointSmartDirectorActor unwrap() {
        return dataPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapperDataPointSingleActorFilter that = (WrapperDataPointSingleActorFilter) o;
        // The room plays no part: actors of the same instance and class are equal, and a set keeps
        // the first one added.
        return Objects.equals(dataPoint.getInstance(), that.dataPoint.getInstance())
                && Objects.equals(dataPoint.getDataPointClassName(), that.dataPoint.getDataPointClassName());
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals.
        return Objects.hash(dataPoint.getInstance(), dataPoint.getDataPointClassName());
    }
}
