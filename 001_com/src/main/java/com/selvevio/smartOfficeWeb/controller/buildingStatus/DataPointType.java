/*
 * Maps each data point kind to the lowercase string stored on definitions through getValue, for
 * example ACTOR_GROUP to actor_group_status.
 */
package com.selvevio.smartOfficeWeb.controller.buildingStatus;

public enum DataPointType {
  ACTOR_GROUP("actor_group_status"), 
  SENSOR_GROUP("sensor_group_status"),
  SENSOR("sensor"),
  ACTOR("actor");

  private final String value;

  private DataPointType(String value) {
      this.value = value;
  }

  public String getValue() {
      return value;
  }

}
