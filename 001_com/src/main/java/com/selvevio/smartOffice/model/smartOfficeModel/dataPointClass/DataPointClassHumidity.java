/*
 * Describes relative humidity as a JPA entity stored under the discriminator DPC_HUMIDITY. It is
 * an unsigned-integer reading in percent, bounded from 0 to 100. createDefaultInstance sets the
 * name, data type, quantity kind and unit. getAsJsonObjectBuilder adds those bounds to the
 * parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_HUMIDITY")
public class DataPointClassHumidity extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * Single unit label. toString yields "%" rather than "Percent", which getUnits and
   * createDefaultInstance depend on.
   */
  public enum Units {
    Percent("%");
    
    String unitString;

    private Units(String unitString) {
      this.unitString = unitString;
    }
    
    @Override
    public String toString() {
      return unitString;
    }
  }
  
  @Override
  public String[] getUnits() {
    // With one constant the result is a one-element array, ["%"].
    String[] units=new String[Units.values().length];
    int idx=0;
    for(Units unit: Units.values()) {
      units[idx++]=unit.toString();
    }
    return units;    
  }

  @Override
  public String[] getValues() {
    return null;
  }

  @Override
  public double getMinValue() {
    return 0;
  }

  @Override
  public double getMaxValue() {
    // 100 matches the percent unit, so the range runs from 0 to 100.
    return 100;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassHumidity createDefaultInstance() {
    DataPointClassHumidity dpClass = new DataPointClassHumidity();
    dpClass.setClassName(DataPointClassName.Humidity);
    // The data type is unsigned integer, yet the bounds are doubles. The JSON therefore carries
    // them as 0.0 and 100.0.
    dpClass.setDataType(DataType.UNSIGNED_INTEGER);
    dpClass.setQuantityKind(QuantityKind.HUMIDITY);
    dpClass.setUnit(Units.Percent.toString());
    return dpClass;
  }
  
  @Override
  public ObjectNode getAsJsonObjectBuilder() {
  	// Bounds are put after the parent's fields, so same-named keys from the parent are
  	// overwritten.
  	ObjectNode builder = super.getAsJsonObjectBuilder();
  	builder.put("minValue", getMinValue());
  	builder.put("maxValue", getMaxValue());
    return builder;
  }
}
