/*
 * Builds fixed layouts of room view panels for a given RoomTemplate, each panel naming the data
 * point definitions it shows. The MVP1 layout yields Light, Climate and Blinds panels whose
 * definitions carry a name, a data point type and a class name. The MVP2 layout yields one Light
 * panel. The undefined layout yields the same three panel names, but their definitions carry only
 * a class name. The private builders all follow one pattern: create a panel, set its name, fill a
 * LinkedList of definitions, then attach the list and the parent template. The public methods call
 * the builders through one shared instance from getRoomTemplateController.
 */
package com.selvevio.smartOfficeWeb.controller.buildingStatus;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomViewPanel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RoomViewPanelController {

    /**
     * Lazily created shared instance that getRoomTemplateController returns; it stays null until
     * the first call.
     */
    private static RoomViewPanelController roomTemplateController = null;

    /**
     * Private, so instances can only come from getRoomTemplateController.
     */
    private RoomViewPanelController(){}

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static RoomViewPanelController getRoomTemplateController(){
        if(roomTemplateController == null){
            roomTemplateController = new RoomViewPanelController();
        }

        return roomTemplateController;
    }

    /**
     * Produces 8 definitions in this order: Dimlevel_Zone_1..4 as actor groups of class
     * LightDimLevel, then Brightness_Zone_1..4 as sensor groups of class LightBrightness.
     */
    private RoomViewPanel getLightPanelMVP1(RoomTemplate template){
        RoomViewPanel panel = new RoomViewPanel();

        panel.setName("Light");

        String[] lightNames = {
                "Dimlevel_Zone_1",
                "Dimlevel_Zone_2",
                "Dimlevel_Zone_3",
                "Dimlevel_Zone_4",
        };

        List<String> dpNames = Arrays.asList(lightNames);
        // A LinkedList keeps insertion order, so the panel lists definitions in the order they are
        // added here. It is never reassigned, which lets the lambdas below add to it.
        List<DataPointDefinition> definitionsDps = new LinkedList<>();

        // dpNames is reassigned later, but that is allowed because it is only the receiver of
        // forEach and is not captured inside the lambda.
        dpNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setName(name);
            dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.LightDimLevel.name());
            definitionsDps.add(dpDef);
        });

        String[] brightnessNames = {
                "Brightness_Zone_1",
                "Brightness_Zone_2",
                "Brightness_Zone_3",
                "Brightness_Zone_4",
        };

        dpNames = Arrays.asList(brightnessNames);
        dpNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setName(name);
            dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.LightBrightness.name());
            definitionsDps.add(dpDef);
        });

        // Each panel keeps a reference back to the template passed in; the other builders do the
        // same.
        panel.setParentTemplate(template);
        panel.setDefinitionsDps(definitionsDps);

        return panel;
    }

    /**
     * Produces 12 definitions in order: Temperature_Zone_1..4 sensors, the cold and warm valve
     * actors for zone 1, the desired temperature actor, the dew point sensor, then
     * Humidity_Zone_1..4 sensors.
     */
    private RoomViewPanel getClimatePanelMVP1(RoomTemplate template){
        RoomViewPanel panel = new RoomViewPanel();

        panel.setName("Climate");

        String[] temperatureNames = {
                "Temperature_Zone_1",
                "Temperature_Zone_2",
                "Temperature_Zone_3",
                "Temperature_Zone_4",
        };

        List<String> dpNames = Arrays.asList(temperatureNames);
        List<DataPointDefinition> definitionsDps = new LinkedList<>();

        dpNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setName(name);
            dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.Temperature.name());
            definitionsDps.add(dpDef);
        });

        // The zone 1 entries are built one by one, reusing the dpDef variable. Each reassignment
        // creates a fresh object, so the entries already in the list are not changed.
        DataPointDefinition dpDef = new DataPointDefinition();
        dpDef.setName("Climate_Valves_Cold_Zone_1");
        dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.ValveState.name());
        definitionsDps.add(dpDef);

        dpDef = new DataPointDefinition();
        dpDef.setName("Climate_Valves_Warm_Zone_1");
        dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.ValveState.name());
        definitionsDps.add(dpDef);

        // Shares the Temperature class with the measured temperatures, but is typed as an actor
        // group while those are sensor groups.
        dpDef = new DataPointDefinition();
        dpDef.setName("DesiredTemperature_Zone_1");
        dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.Temperature.name());
        definitionsDps.add(dpDef);

        // The dew point is recorded under the WallMoisture class.
        dpDef = new DataPointDefinition();
        dpDef.setName("DewPoint_Zone_1");
        dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.WallMoisture.name());
        definitionsDps.add(dpDef);

        String[] humidityNames = {
                "Humidity_Zone_1",
                "Humidity_Zone_2",
                "Humidity_Zone_3",
                "Humidity_Zone_4",
        };

        dpNames = Arrays.asList(humidityNames);
        dpNames.forEach((name) -> {
            // The name dpDeff is needed because a lambda may not declare a local with the same
            // name as the enclosing local dpDef.
            DataPointDefinition dpDeff = new DataPointDefinition();
            dpDeff.setName(name);
            dpDeff.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
            dpDeff.setDpClassName(DataPointClass.DataPointClassName.Humidity.name());
            definitionsDps.add(dpDeff);
        });

        panel.setDefinitionsDps(definitionsDps);
        panel.setParentTemplate(template);


        return panel;
    }

    /**
     * Produces 3 sensor-group definitions: BlindsPosition_1 and BlindsPosition_2 of class
     * BlindPosition, then WindowOpen_Zone_1 of class WindowState.
     */
    private RoomViewPanel getBlindsPanelMVP1(RoomTemplate template){
        RoomViewPanel panel = new RoomViewPanel();

        panel.setName("Blinds");

        List<DataPointDefinition> definitionsDps = new LinkedList<>();
        DataPointDefinition dpDef = new DataPointDefinition();
        dpDef.setName("BlindsPosition_1");
        dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.BlindPosition.name());
        definitionsDps.add(dpDef);

        dpDef = new DataPointDefinition();
        dpDef.setName("BlindsPosition_2");
        dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.BlindPosition.name());
        definitionsDps.add(dpDef);

        dpDef = new DataPointDefinition();
        dpDef.setName("WindowOpen_Zone_1");
        dpDef.setDataPointType(DataPointType.SENSOR_GROUP.getValue());
        dpDef.setDpClassName(DataPointClass.DataPointClassName.WindowState.name());
        definitionsDps.add(dpDef);

        panel.setDefinitionsDps(definitionsDps);
        panel.setParentTemplate(template);

        return panel;
    }

    /**
     * Produces 12 definitions: Dimlevel_Zone_1..6 as LightDimLevel actors, then a _COLD and a
     * _WARM LightColourTemp actor for each of zones 7 to 9.
     */
    private RoomViewPanel getLightPanelMVP2(RoomTemplate template){
        RoomViewPanel panel = new RoomViewPanel();

        panel.setName("Light");

        String[] lightNames = {
                "Dimlevel_Zone_1",
                "Dimlevel_Zone_2",
                "Dimlevel_Zone_3",
                "Dimlevel_Zone_4",
                "Dimlevel_Zone_5",
                "Dimlevel_Zone_6",
        };

        List<String> dpNames = Arrays.asList(lightNames);
        List<DataPointDefinition> definitionsDps = new LinkedList<>();

        dpNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setName(name);
            dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.LightDimLevel.name());
            definitionsDps.add(dpDef);
        });

        String[] coldWarmDps = {
                "Dimlevel_Zone_7",
                "Dimlevel_Zone_8",
                "Dimlevel_Zone_9"
        };

        dpNames = Arrays.asList(coldWarmDps);
        // Each base name yields two entries. For example, "Dimlevel_Zone_7" gives
        // Dimlevel_Zone_7_COLD followed by Dimlevel_Zone_7_WARM, so the 3 names add 6 definitions.
        dpNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.LightColourTemp.name());
            dpDef.setName(name + "_COLD");
            definitionsDps.add(dpDef);

            // A second object is created before the warm entry is set up, so the cold one already
            // added is not overwritten.
            dpDef = new DataPointDefinition();
            dpDef.setDataPointType(DataPointType.ACTOR_GROUP.getValue());
            dpDef.setDpClassName(DataPointClass.DataPointClassName.LightColourTemp.name());
            dpDef.setName(name + "_WARM");
            definitionsDps.add(dpDef);

        });

        panel.setDefinitionsDps(definitionsDps);
        panel.setParentTemplate(template);

        return panel;
    }


    /**
     * Definitions here set only a class name, leaving name and data point type unset. Each panel
     * therefore lists the kinds of data point it groups: 2 for Light, 5 for Climate and 2 for
     * Blinds.
     */
    private LinkedList<RoomViewPanel> getUndefinedPanels(RoomTemplate template){
        LinkedList<RoomViewPanel> panels = new LinkedList<>();
        RoomViewPanel panel = new RoomViewPanel();
        panel.setName("Light");

        String[] lightClassNames = {
                DataPointClass.DataPointClassName.LightDimLevel.name(),
                DataPointClass.DataPointClassName.LightBrightness.name()
        };

        List<String> dpClassNames = Arrays.asList(lightClassNames);
        List<DataPointDefinition> lightDefs = new LinkedList<>();
        dpClassNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setDpClassName(name);
            lightDefs.add(dpDef);
        });

        panel.setDefinitionsDps(lightDefs);
        panel.setParentTemplate(template);

        panels.add(panel);

        // The variable is reused for the next panel. The previous panel is already in the list, so
        // replacing the reference does not affect it.
        panel = new RoomViewPanel();
        panel.setName("Climate");

        String[] climateClassNames = {
                DataPointClass.DataPointClassName.Temperature.name(),
                DataPointClass.DataPointClassName.Humidity.name(),
                DataPointClass.DataPointClassName.ValveState.name(),
                DataPointClass.DataPointClassName.Co2Content.name(),
                DataPointClass.DataPointClassName.WallMoisture.name()
        };

        dpClassNames = Arrays.asList(climateClassNames);
        List<DataPointDefinition> climateDefs = new LinkedList<>();
        dpClassNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setDpClassName(name);
            climateDefs.add(dpDef);
        });
        panel.setDefinitionsDps(climateDefs);
        panel.setParentTemplate(template);

        panels.add(panel);

        panel = new RoomViewPanel();
        panel.setName("Blinds");

        String[] blindsClassNames = {
                DataPointClass.DataPointClassName.BlindPosition.name(),
                DataPointClass.DataPointClassName.WindowState.name()
        };

        dpClassNames = Arrays.asList(blindsClassNames);
        List<DataPointDefinition> blindsDefs = new LinkedList<>();
        dpClassNames.forEach((name) -> {
            DataPointDefinition dpDef = new DataPointDefinition();
            dpDef.setDpClassName(name);
            blindsDefs.add(dpDef);
        });
        panel.setDefinitionsDps(blindsDefs);
        panel.setParentTemplate(template);

        panels.add(panel);

        return panels;
    }

    /**
     * Each call builds new panel and definition objects; nothing is cached between calls. The list
     * order is Light, Climate, Blinds.
     */
    public LinkedList<RoomViewPanel> getMVP1TypeRoomViewPanels(RoomTemplate template){
        LinkedList<RoomViewPanel> panels = new LinkedList<>();

        panels.add(getLightPanelMVP1(template));
        panels.add(getClimatePanelMVP1(template));
        panels.add(getBlindsPanelMVP1(template));

        return panels;
    }

    /**
     * This layout holds only the Light panel, with the colour-temperature pairs.
     */
    public LinkedList<RoomViewPanel> getMVP2TypeRoomViewPanels(RoomTemplate template){
        LinkedList<RoomViewPanel> panels = new LinkedList<>();

        panels.add(getLightPanelMVP2(template));

        return panels;
    }

    /**
     * Passes the template straight to the undefined-layout builder and returns its list unchanged.
     */
    public LinkedList<RoomViewPanel> getUndefinedTypeRoomViewPanels(RoomTemplate template){
        LinkedList<RoomViewPanel> panels = getUndefinedPanels(template);
        return panels;
    }

}
