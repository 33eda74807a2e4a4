/*
 * Represents one indexed climate_config entry of a device's smartdirector configuration as a
 * persisted data point, which is stored under the discriminator SD_CLIMATE_CONFIG. The stored
 * value is the standard temperature, normalised to a decimal string. writeValue pushes a parameter
 * to the device through HttpClient, and only after the device accepts it does it update the local
 * value and the cached smartdirector_config XML. The remaining parameters are read back from that
 * XML at the same index. Every read, write, path and URL depends on idx, so idx must be set before
 * any of them are used.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.HttpClient;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Scanner;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SD_CLIMATE_CONFIG")
public class DataPointSmartDirectorClimateConfig extends DataPoint {

    /**
     * Zero-based slot of this entry in the climate_config list; it stays -1 until setIdx is
     * called. It picks the XML element for indexed reads and writes and appears in the data path,
     * the REST URL and isEqual; the device dot string uses idx + 1.
     */
    int idx = -1;

    public int getIdx() {
        return idx;
    }
    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * Set the standard-temperature-configuration for the "Climate Control" collection
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            super.setValue(null);
        }
        // Scanner reads only the first token as a BigDecimal, so "21.5" is stored as "21.5", "21"
        // becomes "21.0" through Double.toString, and "21.5 C" still yields "21.5".
        try {
            Scanner sc = new Scanner(value);
            sc.useLocale(Locale.US);   // guaranteeing '.' as decimal separator
            BigDecimal bd = sc.nextBigDecimal();
            super.setValue(Double.toString(bd.doubleValue()));
            sc.close();
        } catch (Exception e) {
            // Any input that does not start with a number, such as "abc", is stored as "-255". The
            // JSON output also falls back to this marker when there is no value.
            super.setValue("-255");
        }
    }
    /**
     * The cast truncates toward zero, so 21.7 is sent as "21" and -0.5 is sent as "0". Fractional
     * temperatures never reach the device through this overload.
     */
    public boolean writeValue(double val, String user) {
        return writeValue("standard_temperature", Integer.toString((int)val), user);
    }
    /**
     * The device is the source of truth here. Local state, meaning the value and the XML cache,
     * changes only when g6DotStringApi_set reports success. A user device event is raised on both
     * outcomes, so every attempt is logged with its dot string and value.
     */
    public boolean writeValue(String par, String val, String user) {
        // The device indexes from one, so with idx 0 and par "standard_temperature" the string is
        // "app.smartdirector.climate_config[1].standard_temperature".
        String dotString = "app.smartdirector.climate_config[" + (idx + 1) + "]." + par;
        boolean status;
        status = HttpClient.getHttpClientInstace().g6DotStringApi_set(getParentDeviceNode().getDeviceObject().getDeviceAddress(), getParentDeviceNode().getDeviceObject().getHttpsCommunicationPort(), dotString, val);
        if (status) {
            // Only the standard temperature is mirrored into this data point's own value. Other
            // parameters live only in the XML cache.
            if (par.equals("standard_temperature")) {
                this.setValue(val);
            }
            String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='" + par + "']";
            // Writing the accepted value into the cached XML at slot idx lets the getters below
            // return it without asking the device again.
            XmlHandler.getXmlHandlerInstance().setIndexedValue(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx, val);
            EventManager.getEventManager().userDeviceEvent(user, getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val, true);
            return true;
        }
        // On failure neither the value nor the XML cache is touched. The error event carries the
        // rejected value.
        EventManager.getEventManager().userDeviceEvent(user, getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val, true);
        return false;
    }
    /**
     * Reads the raw parameter from the cached XML at slot idx, then passes it through
     * getTemplateMaskDefine so callers get the defined label rather than the stored code. The
     * manual_* getters below skip that second step and return the raw text.
     */
    public String getTemperature_control_mode() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='temperature_control_mode']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getClimate_control_hardware() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='climate_control_hardware']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getTemperature_source() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='temperature_source']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getManual_cooling_value() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='manual_cooling_value']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        return val;
    }
    public String getManual_heating_value() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='manual_heating_value']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        return val;
    }
    /**
     * Despite the "is" prefix this returns the raw XML text, not a boolean. That text is put
     * directly into the JSON output.
     */
    public String isManual_override() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_climate_config + "/par[@name='manual_override']";
        String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx );
        return val;
    }
    @Override
    public boolean isReadWrite() {
        return true;
    }

    @Override
    public String getDataPath() {
        // idx and the name are joined with no separator, so idx 2 with name "T" gives
        // ".../smartdirector/climate_config/2T".
        return super.getDataPath() + "/smartdirector/climate_config/" + idx + getName();
    }

    @Override
    public String getRestApiUrl() {
        // With idx 0 this yields ".../dp?group=smartdirector&struct=climate_config&idx=0", which
        // uses the same zero-based index as the data point.
        return parentNode.getRestApiNodeUrlPath() + "/dp?group=smartdirector&struct=climate_config&idx=" + idx;
    }

    @Override
    public boolean isEqual(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataPointSmartDirectorClimateConfig)) return false;
        // Two entries that match in every inherited field are still different when their idx
        // differs.
        if (!super.isEqual(o) || idx != ((DataPointSmartDirectorClimateConfig)o).idx) return false;
        return true;
    }

    @Override
    public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
        // Each call reads the XML cache again for every parameter, so the output reflects the
        // latest accepted writes. The key "climate_control_mode" is filled from
        // getClimate_control_hardware.
        ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
        jsonObjectBuilder.put("type", "climate_config");
        jsonObjectBuilder.put("idx", idx);
        jsonObjectBuilder.put("standard_temperature", getStringValue("-255"));
        jsonObjectBuilder.put("value_range_min", minValue);
        jsonObjectBuilder.put("value_range_max", maxValue);
        jsonObjectBuilder.put("temperature_control_mode", getTemperature_control_mode());
        jsonObjectBuilder.put("climate_control_mode", getClimate_control_hardware());
        jsonObjectBuilder.put("manual_cooling_value", getManual_cooling_value());
        jsonObjectBuilder.put("manual_heating_value", getManual_heating_value());
        jsonObjectBuilder.put("manual_override", isManual_override());
        jsonObjectBuilder.put("mode", (isReadWrite() ? "RW" : "R"));
        return jsonObjectBuilder;
    }
    @Override
    public JsonObjectBuilder getAsJsonObjectBuilder() {
        // Produces the same keys and values as the Jackson variant, for callers that use
        // javax.json.
        JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
        jsonObjectBuilder.add("type", "climate_config");
        jsonObjectBuilder.add("idx", idx);
        jsonObjectBuilder.add("standard_temperature", getStringValue("-255"));
        jsonObjectBuilder.add("value_range_min", minValue);
        jsonObjectBuilder.add("value_range_max", maxValue);
        jsonObjectBuilder.add("temperature_control_mode", getTemperature_control_mode());
        jsonObjectBuilder.add("climate_control_mode", getClimate_control_hardware());
        jsonObjectBuilder.add("manual_cooling_value", getManual_cooling_value());
        jsonObjectBuilder.add("manual_heating_value", getManual_heating_value());
        jsonObjectBuilder.add("manual_override", isManual_override());
        jsonObjectBuilder.add("mode", (isReadWrite() ? "RW" : "R"));
        return jsonObjectBuilder;
    }

    /**
     * Get the json representation of the data point as json object
     *
     * @return json representation
     */
    @Override
    public JsonObject getAsJsonObject() {
        // Returns null if the builder is null. Any exception raised while building is logged at
        // debug level and also turned into null, so callers must handle a null result.
        try {
            JsonObjectBuilder builder = getAsJsonObjectBuilder();
            if (builder == null) {
                return null;
            } else {
                return getAsJsonObjectBuilder().build();
            }
        } catch (Exception ex) {
            NmpLogManager.getLogManager().debugLog(ex);
            return null;
        }
    }

    @Override
    public Class<?> getDataPointJavaClass() {
        return DataPointClass.class;
    }

}
