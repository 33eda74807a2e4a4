/*
 * Describes temperature as a JPA entity stored under the discriminator DPC_TEMPERATURE. It is a
 * numeric reading in Celsius or Fahrenheit, and Celsius is the default. Its range spans the whole
 * finite double scale in both directions. createDefaultInstance sets the name, data type, quantity
 * kind and unit. getAsJsonObjectBuilder adds the bounds to the parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_TEMPERATURE")
public class DataPointClassTemperature extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * Two units whose toString returns the degree labels, "°C" and "°F", instead of the constant
   * names.
   */
  public enum Units {
    Celcius("°C"),
    Fahrenheit("°F");
    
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
    // Filled in declaration order, giving ["°C", "°F"].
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
  
  /**
   * Double.MIN_VALUE is the smallest positive double, not a negative one, so negating MAX_VALUE is
   * what gives a bound below zero.
   */
  @Override
  public double getMinValue() {
    // most negative double, so that temperatures below zero are in range
    return -Double.MAX_VALUE;
  }

  @Override
  public double getMaxValue() {
    // The range is symmetric, about ±1.8e308, and the bounds are the same for either unit.
    return Double.MAX_VALUE;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassTemperature createDefaultInstance() {
    DataPointClassTemperature dpClass = new DataPointClassTemperature();
    dpClass.setClassName(DataPointClassName.Temperature);
    dpClass.setDataType(DataType.NUMERIC);
    dpClass.setQuantityKind(QuantityKind.TEMPERATURE);
    // The default unit is Celsius, stored as the label "°C".
    dpClass.setUnit(Units.Celcius.toString());
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// Both bounds are added to the parent's node in place, and put replaces same-named keys.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
