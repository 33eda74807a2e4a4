/*
 * Describes a tree-saving figure as a JPA entity stored under the discriminator DPC_TREE_SAVING.
 * It is a numeric reading with no unit list, ranging from zero to the largest finite double.
 * createDefaultInstance sets the name, data type and quantity kind but no unit.
 * getAsJsonObjectBuilder adds the bounds to the parent's JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_TREE_SAVING")
public class DataPointClassTreeSaving extends DataPointClass implements InterfaceDataPointNumericClass {
  /**
   * There is no Units enum here, so this returns null rather than an array, and callers need a
   * null check before iterating.
   */
  @Override
  public String[] getUnits() {
    return null;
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
    return Double.MAX_VALUE;
  }
  
  @Override
  public HashMap<Object, String> getValueMap() {
    return new HashMap<Object, String>();
  }

  /**
   * setUnit is never called, so the unit stays at whatever the new instance starts with.
   */
  public static DataPointClassTreeSaving createDefaultInstance() {
    DataPointClassTreeSaving dpClass = new DataPointClassTreeSaving();
    dpClass.setClassName(DataPointClassName.TreeSaving);
    dpClass.setDataType(DataType.NUMERIC);
    dpClass.setQuantityKind(QuantityKind.TREES);
    return dpClass;
  }
  
  @Override
	public ObjectNode getAsJsonObjectBuilder() {
		// Adds minValue 0.0 and maxValue Double.MAX_VALUE to the parent's node, replacing
		// same-named keys.
		ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
    return builder;
	}
}
