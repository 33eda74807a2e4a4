/*
 * Describes power consumption as a JPA entity stored under the discriminator
 * DPC_POWER_CONSUMPTION. It is a numeric reading with two possible units, watts and kilowatts, and
 * watts is the default. The range is zero to the largest finite double whichever unit is chosen.
 * createDefaultInstance sets the name, data type, quantity kind and unit. getAsJsonObjectBuilder
 * adds the bounds to the parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_POWER_CONSUMPTION")
public class DataPointClassPowerConsumption extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * Units are listed in declaration order. toString returns the label, for example "kW" for kW.
   */
  public enum Units {
    W("W"),
    kW("kW");
    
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
    // Two constants give the two-element array ["W", "kW"]. Adding a constant extends the array
    // automatically.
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
    // Double.MAX_VALUE leaves the top open. The bound does not scale with the chosen unit.
    return Double.MAX_VALUE;
  }

  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassPowerConsumption createDefaultInstance() {
    DataPointClassPowerConsumption dpClass = new DataPointClassPowerConsumption();
    dpClass.setClassName(DataPointClassName.PowerConsumption);
    dpClass.setDataType(DataType.NUMERIC);
    dpClass.setQuantityKind(QuantityKind.POWERCONSUMPTION);
    // The default unit is watts, stored as the label "W".
    dpClass.setUnit(Units.W.toString());
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// The bounds are added after the parent's fields. put replaces any key with the same name.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
