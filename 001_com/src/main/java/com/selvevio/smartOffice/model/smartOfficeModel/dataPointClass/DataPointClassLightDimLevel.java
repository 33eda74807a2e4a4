/*
 * Describes a light dim level as a JPA entity stored under the discriminator DPC_LIGHT_DIMLEVEL.
 * It is an unsigned-integer percentage bounded from 0 to 100. createDefaultInstance sets the name,
 * data type, quantity kind and unit. getAsJsonObjectBuilder adds the bounds to the JSON the parent
 * builds.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_LIGHT_DIMLEVEL")
public class DataPointClassLightDimLevel extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * One unit, whose toString label "%" is what getUnits lists and the default instance stores.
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
    // The array length equals the enum count, which is one here, so the result is ["%"].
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
    // The 0 to 100 range matches the percent unit.
    return 100;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  public static DataPointClassLightDimLevel createDefaultInstance() {
    DataPointClassLightDimLevel dpClass = new DataPointClassLightDimLevel();
    dpClass.setClassName(DataPointClassName.LightDimLevel);
    dpClass.setDataType(DataType.UNSIGNED_INTEGER);
    dpClass.setQuantityKind(QuantityKind.DIMLEVEL);
    // Stores "%" through toString rather than the name "Percent".
    dpClass.setUnit(Units.Percent.toString());
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// Adds minValue 0.0 and maxValue 100.0 after the parent's fields. put overwrites any key
		// the parent already set.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
