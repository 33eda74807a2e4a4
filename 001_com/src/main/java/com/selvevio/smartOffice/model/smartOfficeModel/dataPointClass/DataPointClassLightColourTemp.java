/*
 * Describes light colour temperature as a JPA entity stored under the discriminator
 * DPC_LIGHT_COLOUR_TEMP. It is an unsigned-integer reading labelled "°K" and bounded from 0 to
 * 27000. createDefaultInstance sets the name, data type, quantity kind and unit.
 * getAsJsonObjectBuilder adds the bounds to the parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_LIGHT_COLOUR_TEMP")
public class DataPointClassLightColourTemp extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * The single unit carries the label "°K". toString returns that label instead of "Kelvin".
   */
  public enum Units {
    Kelvin("°K");
    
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
    // Built in enum order from the labels, giving ["°K"].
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
    // This fixed upper bound is sent to clients as maxValue 27000.0.
    return 27000;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassLightColourTemp createDefaultInstance() {
    DataPointClassLightColourTemp dpClass = new DataPointClassLightColourTemp();
    dpClass.setClassName(DataPointClassName.LightColourTemp);
    dpClass.setDataType(DataType.UNSIGNED_INTEGER);
    dpClass.setQuantityKind(QuantityKind.LIGHTCOLOURTEMP);
    // This stores the display label, so the persisted unit reads "°K", not "Kelvin".
    dpClass.setUnit(Units.Kelvin.toString());
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// Extends the parent's node in place with both bounds. put replaces a key of the same
		// name.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
