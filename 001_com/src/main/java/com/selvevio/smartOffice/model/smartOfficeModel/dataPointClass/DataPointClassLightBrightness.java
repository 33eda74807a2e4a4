/*
 * Describes light brightness as a JPA entity stored under the discriminator DPC_LIGHT_BRIGHTNESS.
 * It is an unsigned-integer reading in lux. The lower bound is zero and the upper bound is the
 * largest int. createDefaultInstance sets the name, data type, quantity kind and unit.
 * getAsJsonObjectBuilder adds both bounds to the parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_LIGHT_BRIGHTNESS")
public class DataPointClassLightBrightness extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * The single unit prints as "lux" through toString, and that label is what getUnits returns and
   * the default instance stores.
   */
  public enum Units {
    Lux("lux");
    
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
    // Filled in enum order, so the result is ["lux"].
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
    // Integer.MAX_VALUE is widened to the double 2147483647.0. That keeps the bound within the int
    // range that fits the unsigned-integer data type.
    return Integer.MAX_VALUE;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassLightBrightness createDefaultInstance() {
    DataPointClassLightBrightness dpClass = new DataPointClassLightBrightness();
    dpClass.setClassName(DataPointClassName.LightBrightness);
    dpClass.setDataType(DataType.UNSIGNED_INTEGER);
    dpClass.setQuantityKind(QuantityKind.BRIGHTNESS);
    // This stores the label "lux", not the constant name "Lux".
    dpClass.setUnit(Units.Lux.toString());
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// The parent node gains minValue 0.0 and maxValue 2147483647.0. put replaces any
		// same-named key.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
