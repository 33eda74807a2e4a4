/*
 * Builds fixed, unsaved lists of RoomPanelIcon objects for three room template presets: MVP1, MVP2
 * and an undefined one. Each public builder gives every icon a data point class name, value type
 * VALUE and a back-reference to the given template. It fills the icon's definitions from a
 * matching helper, which turns a class name or data point name into DataPointDefinition objects
 * with a group type and, for the presets, a fixed name. The instance holds no state, and
 * RoomTemplateController calls these builders when it assembles or refreshes templates.
 */
package com.selvevio.smartOfficeWeb.controller.buildingStatus;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointValueType;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomPanelIcon;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RoomPanelIconController {
  private static RoomPanelIconController roomPanelIconController = null;

  private RoomPanelIconController() {
  }

  /**
   * Creates the single instance on the first call and returns that same instance afterwards.
   */
  public static RoomPanelIconController getRoomTemplateController() {
    if (roomPanelIconController == null) {
      roomPanelIconController = new RoomPanelIconController();
    }
    return roomPanelIconController;
  }

  /**
   * Returns a one- or two-element list for the four known class names and an empty list for any
   * other; a null class name throws NullPointerException. Only the LightDimLevel branch reads the
   * name argument, so callers pass null for the other classes. Example: BlindPosition yields
   * BlindsPosition_1 and BlindsPosition_2, both sensor groups.
   */
  private List<DataPointDefinition> getDPsDefinitionMvp1(String dpClassName, String name) {
    List<DataPointDefinition> definitionsDps = new ArrayList<DataPointDefinition>();
    if (dpClassName.equals(DataPointClassName.LightDimLevel.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setName(name);
      dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.Temperature.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setName("Temperature_All");
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.BlindPosition.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setName("BlindsPosition_1");
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);

      // A fresh object is needed for the second blind. Re-setting the first one would put one
      // instance in the list twice, both carrying the second name.
      dpDef = new DataPointDefinition();
      dpDef.setName("BlindsPosition_2");
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.WindowState.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setName("WindowOpen_Zone_1");
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    }
    return definitionsDps;
  }

  /**
   * A name containing _CW becomes a cold and a warm actor group of class LightColourTemp; any
   * other name gives one LightDimLevel actor group with the name unchanged. Example:
   * Dimlevel_Zone_7_CW splits to Dimlevel_Zone_7, giving Dimlevel_Zone_7_COLD and
   * Dimlevel_Zone_7_WARM. Only the text before the first _CW is kept.
   */
  public List<DataPointDefinition> getDPsDefinitionMvp2(String dpName) {
    List<DataPointDefinition> definitionsDps = new ArrayList<DataPointDefinition>();
    DataPointDefinition def = new DataPointDefinition();
    String dpClassName = DataPointClassName.LightColourTemp.name();
    if (dpName.contains("_CW")) {
      String[] splitted = dpName.split("_CW");

      def.setDpClassName(dpClassName);
      def.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
      def.setName(splitted[0] + "_COLD");
      definitionsDps.add(def);

      // A new instance here keeps the cold definition already in the list from being renamed to
      // the warm one.
      def = new DataPointDefinition();
      def.setDpClassName(dpClassName);
      def.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
      def.setName(splitted[0] + "_WARM");
      definitionsDps.add(def);
    } else {
      def.setDpClassName(DataPointClassName.LightDimLevel.name());
      def.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
      def.setName(dpName);
      definitionsDps.add(def);
    }

    return definitionsDps;
  }

  /**
   * Uses the same class-name dispatch as the MVP1 helper, but sets only the type and class name
   * and no name. Each of the four known class names yields exactly one unnamed definition, and any
   * other name yields an empty list.
   */
  private List<DataPointDefinition> getDPsDefinitionUndefined(String dpClassName) {
    List<DataPointDefinition> definitionsDps = new ArrayList<DataPointDefinition>();
    if (dpClassName.equals(DataPointClassName.LightDimLevel.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.Temperature.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.BlindPosition.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    } else if (dpClassName.equals(DataPointClassName.WindowState.name())) {
      DataPointDefinition dpDef = new DataPointDefinition();
      dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
      dpDef.setDpClassName(dpClassName);
      definitionsDps.add(dpDef);
    }
    return definitionsDps;
  }

  /**
   * Produces seven icons in order: four LightDimLevel icons for Dimlevel_Zone_1 to
   * Dimlevel_Zone_4, then Temperature, BlindPosition and WindowState. The blind icon carries two
   * definitions and every other icon carries one.
   */
  public LinkedList<RoomPanelIcon> getMVP1TypeRoomIconsPanel(RoomTemplate template) {
    LinkedList<RoomPanelIcon> iconsPanel = new LinkedList<RoomPanelIcon>();
    String[] lightNames = new String[] { "Dimlevel_Zone_1", "Dimlevel_Zone_2", "Dimlevel_Zone_3", "Dimlevel_Zone_4" };
    List<String> dpNames = Arrays.asList(lightNames);
    RoomPanelIcon icon = new RoomPanelIcon();
    // Each zone name becomes the name of that icon's single definition, so the four light icons
    // differ only in that name.
    dpNames.forEach(name -> {
      RoomPanelIcon tempIcon = new RoomPanelIcon();
      tempIcon.setClassName(DataPointClassName.LightDimLevel.name());
      tempIcon.setValueType(DataPointValueType.VALUE);
      tempIcon.setDefinitionsDps(getDPsDefinitionMvp1(DataPointClassName.LightDimLevel.name(), name));
      // Each icon points back to the template passed in, the same template the caller attaches the
      // returned list to.
      tempIcon.setParentTemplate(template);
      iconsPanel.add(tempIcon);
    });

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.Temperature.name());
    icon.setValueType(DataPointValueType.VALUE);
    // Passing null works because the Temperature branch sets the fixed name Temperature_All
    // instead of using the argument.
    icon.setDefinitionsDps(getDPsDefinitionMvp1(DataPointClassName.Temperature.name(), null));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.BlindPosition.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionMvp1(DataPointClassName.BlindPosition.name(), null));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.WindowState.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionMvp1(DataPointClassName.WindowState.name(), null));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    return iconsPanel;
  }

  /**
   * Produces nine icons. The first six are LightDimLevel icons for zones 1 to 6, each with one
   * definition. The last three are LightColourTemp icons for zones 7 to 9, each with a cold and a
   * warm definition.
   */
  public LinkedList<RoomPanelIcon> getMVP2TypeRoomIconsPanel(RoomTemplate template) {
    LinkedList<RoomPanelIcon> iconsPanel = new LinkedList<RoomPanelIcon>();
    String[] dpsNamesMVP2_1 = new String[] { "Dimlevel_Zone_1", "Dimlevel_Zone_2", "Dimlevel_Zone_3",
        "Dimlevel_Zone_4", "Dimlevel_Zone_5", "Dimlevel_Zone_6" };
    List<String> dpNames = Arrays.asList(dpsNamesMVP2_1);
    dpNames.forEach(name -> {
      RoomPanelIcon icon = new RoomPanelIcon();
      icon.setClassName(DataPointClassName.LightDimLevel.name());
      icon.setValueType(DataPointValueType.VALUE);
      // These names contain no _CW, so the helper takes its LightDimLevel branch and keeps the
      // name unchanged.
      icon.setDefinitionsDps(getDPsDefinitionMvp2(name));
      icon.setParentTemplate(template);
      iconsPanel.add(icon);
    });

    String[] auxiliaryNamesColdWarm = new String[] { "Dimlevel_Zone_7_CW", "Dimlevel_Zone_8_CW", "Dimlevel_Zone_9_CW" };
    List<String> auxNames = Arrays.asList(auxiliaryNamesColdWarm);
    auxNames.forEach(name -> {
      RoomPanelIcon icon = new RoomPanelIcon();
      icon.setClassName(DataPointClassName.LightColourTemp.name());
      icon.setValueType(DataPointValueType.VALUE);
      // Each _CW name yields the _COLD and _WARM pair, so the icon class LightColourTemp matches
      // the class of its definitions.
      icon.setDefinitionsDps(getDPsDefinitionMvp2(name));
      icon.setParentTemplate(template);
      iconsPanel.add(icon);
    });

    return iconsPanel;
  }

  /**
   * Produces four icons, LightDimLevel, Temperature, BlindPosition and WindowState, each with one
   * unnamed definition from the undefined helper.
   */
  public LinkedList<RoomPanelIcon> getUndefinedTypeRoomIconsPanel(RoomTemplate template) {
    LinkedList<RoomPanelIcon> iconsPanel = new LinkedList<RoomPanelIcon>();

    RoomPanelIcon icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.LightDimLevel.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionUndefined(DataPointClassName.LightDimLevel.name()));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.Temperature.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionUndefined(DataPointClassName.Temperature.name()));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.BlindPosition.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionUndefined(DataPointClassName.BlindPosition.name()));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    icon = new RoomPanelIcon();
    icon.setClassName(DataPointClassName.WindowState.name());
    icon.setValueType(DataPointValueType.VALUE);
    icon.setDefinitionsDps(getDPsDefinitionUndefined(DataPointClassName.WindowState.name()));
    icon.setParentTemplate(template);
    iconsPanel.add(icon);

    return iconsPanel;
  }

}
