/*
 * Exposes a device's human-centric-lighting settings as one persisted data point, stored under the
 * discriminator SD_HCL. Reads take each setting from the device's "smartdirector_config" XML
 * through XPath. A write goes to the device first through a dot-string set call, and only on
 * success is the local XML updated, followed by an accepted or error event for the user. Both JSON
 * forms read the six settings at call time, while the point's own value is pinned to "-255" and
 * history saving is forced off.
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

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SD_HCL")
public class DataPointSmartDirectorHumanCentricLighting extends DataPoint {

	@Override
	public void setValue(String value) {
		// The incoming value is discarded. The settings this class serves are read from the config
		// XML, not from this field.
		super.setValue("-255");
	}
	
	/**
	 * The par argument names one setting in the human-centric-lighting struct: par "start_hour"
	 * with val "7" sends "app.smartdirector.human_centric_lighting.start_hour" = "7". The method
	 * returns the device call's status.
	 */
	public boolean writeValue(String par, String val, String user) {
		String dotString = "app.smartdirector.human_centric_lighting." + par;
		boolean status = HttpClient.getHttpClientInstace().g6DotStringApi_set(getParentDeviceNode().getDeviceObject().getDeviceAddress(), 
				getParentDeviceNode().getDeviceObject().getHttpsCommunicationPort(),
				dotString, val);

		// The cached XML is written only after the device reports success, so a failed write
		// leaves the local config as it was.
		if (status) {
			String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='"+par+"']";
			XmlHandler.getXmlHandlerInstance().setValue(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
				
			// The message joins the localized "value_changed" and "value" strings with the dot
			// string and the value, for example "...:
			// app.smartdirector.human_centric_lighting.start_hour, ... = 7".
			EventManager.getEventManager().userDeviceEvent(
			user,
			getParentDeviceNode().getDeviceObject(),
			EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
			ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val,
			true);

			return true;
		} else {	
			// On failure only an error event is raised, with the same message shape built from
			// "value_not_changed". The XML is not touched.
			EventManager.getEventManager().userDeviceEvent(
					user,
					getParentDeviceNode().getDeviceObject(),
					EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
					ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val,
					true);
			return false;
		}
	}
	
	/**
	 * This getter and the five below each read one named par from the human-centric-lighting
	 * section of the cached config and return the result unchanged. Nothing is fetched from the
	 * device.
	 */
	public String getStart_hour() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='start_hour']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}

	public String getEnd_hour() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='end_hour']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	public String getWarmest_color_temperature() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='warmest_color_temperature']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	public String getColdest_color_temperature() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='coldest_color_temperature']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	public String getWarmest_autodim_reference() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='warmest_autodim_reference']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	public String getColdest_autodim_reference() {
		String xpath = XmlHandler.xpath_config_smartdirector_human_centric_lighting + "/par[@name='coldest_autodim_reference']";
		String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	@Override
	public boolean isReadWrite() {
		return true;
	}
	
	@Override
	public String getDataPath() {
		// Appends the fixed struct path to the parent's data path.
		return (super.getDataPath() + "/smartdirector/human_centric_lighting");
	}

	@Override
	public String getRestApiUrl() {
		// The REST URL picks the group "smartdirector" and struct "human_centric_lighting" under
		// the parent node's path, with no index because there is only one such struct.
		return (parentNode.getRestApiNodeUrlPath()+"/dp?group=smartdirector&struct=human_centric_lighting");
	}

	@Override
	public boolean isEqual(Object o) {
		// Equality is decided by identity, then by exact type, then by the parent's comparison,
		// since this class adds no fields of its own.
		if (this == o)
			return true;

		if (!(o instanceof DataPointSmartDirectorHumanCentricLighting))
			return false;

		return super.isEqual(o);
	}

	@Override
	public boolean isSaveHistory() {
		// History is always off, whatever the stored flag holds.
		return false;
	}

	@Override
	public void setSaveHistory(boolean saveHistory) {
		// The argument is ignored, so history can never be switched on through this setter.
		this.saveHistory = false;
	}

	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		// Adds the type tag, the six settings read live from the XML, and "mode", which is always
		// "RW" because isReadWrite returns true.
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);

		jsonObjectBuilder.put("type", "human_centric_lighting");
		jsonObjectBuilder.put("start_hour", getStart_hour());
		jsonObjectBuilder.put("end_hour", getEnd_hour());
		jsonObjectBuilder.put("warmest_color_temperature", getWarmest_color_temperature());
		jsonObjectBuilder.put("coldest_color_temperature", getColdest_color_temperature());
		jsonObjectBuilder.put("warmest_autodim_reference", getWarmest_autodim_reference());
		jsonObjectBuilder.put("coldest_autodim_reference", getColdest_autodim_reference());
		jsonObjectBuilder.put("mode", isReadWrite() ? "RW" : "R");
		return jsonObjectBuilder;
	}
	
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		// Mirrors the Jackson form field for field, so both JSON outputs carry the same keys.
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();

		jsonObjectBuilder.add("type", "human_centric_lighting");
		jsonObjectBuilder.add("start_hour", getStart_hour());
		jsonObjectBuilder.add("end_hour", getEnd_hour());
		jsonObjectBuilder.add("warmest_color_temperature", getWarmest_color_temperature());
		jsonObjectBuilder.add("coldest_color_temperature", getColdest_color_temperature());
		jsonObjectBuilder.add("warmest_autodim_reference", getWarmest_autodim_reference());
		jsonObjectBuilder.add("coldest_autodim_reference", getColdest_autodim_reference());
		jsonObjectBuilder.add("mode", isReadWrite() ? "RW" : "R");
		return jsonObjectBuilder;
	}

	@Override
	public JsonObject getAsJsonObject() {
		// The builder is built once for the null check and again for the result, so the XML is
		// read twice per call. If a getter yields null, JsonObjectBuilder.add throws
		// NullPointerException, which is logged at debug level here and turned into a null result.
		try {
			JsonObjectBuilder builder = getAsJsonObjectBuilder();

			if (builder == null)
				return null;

			return getAsJsonObjectBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	@Override
	public Class<?> getDataPointJavaClass() {
		// Reports the generic DataPointClass as this point's Java class.
		return DataPointClass.class;
	}
}
