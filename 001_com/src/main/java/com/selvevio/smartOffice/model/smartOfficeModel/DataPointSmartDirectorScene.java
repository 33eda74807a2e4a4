/*
 * Represents one scene in a device's scene list as a persisted data point under the discriminator
 * SD_SCENE, with the scene chosen by the field idx. A write sends a dot string with idx shifted to
 * a one-based array index. If the device accepts it, the entry at idx in the cached
 * "smartdirector_config" XML is updated and an event is logged. Reads use an indexed XPath lookup,
 * and the parameters that hold action or visibility choices are also passed through a template
 * mask lookup before they go into JSON. As in the other smart director points, the stored value is
 * pinned to "-255".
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
@DiscriminatorValue("SD_SCENE")
public class DataPointSmartDirectorScene extends DataPoint {

	/**
	 * This is the scene position. The XML lookups, the data path and the REST URL use it as is,
	 * while the device dot string uses idx+1. It stays -1 until setIdx is called.
	 */
	int idx = -1;
	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	@Override
	public void setValue(String value)
	{
		// ignore the given value, always store -255
		super.setValue("-255");		
	}
	
	public boolean writeValue(String par, String val, String user) {
		// For example, idx 2 with par "dimlevel" gives "app.smartdirector.scenes[3].dimlevel",
		// while the XML update below uses index 2.
		String dotString = "app.smartdirector.scenes[" + (idx+1) + "]." + par;
		boolean status = HttpClient.getHttpClientInstace().g6DotStringApi_set(getParentDeviceNode().getDeviceObject().getDeviceAddress(), 
				getParentDeviceNode().getDeviceObject().getHttpsCommunicationPort(),
				dotString, val);

		// The indexed XML entry changes only after the device confirms, so the cache does not move
		// ahead of the device.
		if (status) {
			String xpath = XmlHandler.xpath_config_smartdirector_scenes + "/par[@name='"+par+"']";
			XmlHandler.getXmlHandlerInstance().setIndexedValue(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx, val);
				
			EventManager.getEventManager().userDeviceEvent(
			user,
			getParentDeviceNode().getDeviceObject(),
			EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
			ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val,
			true);

			return true;
		} else {	
			// On failure an error event is raised and the cached XML is left untouched.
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
	 * Reads the raw value at idx. When resolve is true, that raw value is handed to
	 * getTemplateMaskDefine with the same XPath and its result is returned instead.
	 */
	private String getParameterValue(String par, boolean resolve) {
		String xpath = XmlHandler.xpath_config_smartdirector_scenes + "/par[@name='"+par+"']";
		String val = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, idx);
		if (resolve) {
			val = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
		}
		return val;
	}
	
	@Override
	public boolean isReadWrite() {
		return true;
	}
	
	@Override
	public String getDataPath() {
		// idx and getName() are joined with no separator: idx 3 and name "Desk" end in
		// ".../scenes/3Desk".
		return (super.getDataPath() + "/smartdirector/scenes/" + idx+getName());
	}

	@Override
	public String getRestApiUrl() {
		// The REST query carries the zero-based idx, not the one-based device index.
		return (parentNode.getRestApiNodeUrlPath()+"/dp?group=smartdirector&struct=scenes&idx="+idx);
	}

	@Override
	public boolean isEqual(Object o) {
		// Two scene points are equal only if they are the same subclass, the parent considers them
		// equal, and they have the same idx.
		if (this == o)
			return true;

		if (!(o instanceof DataPointSmartDirectorScene))
			return false;

		if (super.isEqual(o) && (idx == ((DataPointSmartDirectorScene)o).idx))
			return true;
		return false;
	}
	
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		// Thirteen scene parameters are read live from the XML. Only visible, lights_action,
		// color_action and blinds_action are resolved through the template mask; the others are
		// emitted raw.
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);

		jsonObjectBuilder.put("type", "scene");
		jsonObjectBuilder.put("idx", idx);
		jsonObjectBuilder.put("visible", getParameterValue("visible", true));
		jsonObjectBuilder.put("light_zones", getParameterValue("light_zones", false));
		jsonObjectBuilder.put("lights_action", getParameterValue("lights_action", true));
		jsonObjectBuilder.put("dimlevel", getParameterValue("dimlevel", false));
		jsonObjectBuilder.put("color_action", getParameterValue("color_action", true));
		jsonObjectBuilder.put("color_temperature", getParameterValue("color_temperature", false));
		jsonObjectBuilder.put("blinds_zones", getParameterValue("blinds_zones", false));
		jsonObjectBuilder.put("blinds_action", getParameterValue("blinds_action", true));
		jsonObjectBuilder.put("blinds_position", getParameterValue("blinds_position", false));
		jsonObjectBuilder.put("devices_to_turn_on", getParameterValue("devices_to_turn_on", false));
		jsonObjectBuilder.put("devices_to_turn_off", getParameterValue("devices_to_turn_off", false));
		jsonObjectBuilder.put("chained_scene", getParameterValue("chained_scene", false));
		jsonObjectBuilder.put("script", getParameterValue("script", false));
		jsonObjectBuilder.put("mode", isReadWrite() ? "RW" : "R");
		return jsonObjectBuilder;
	}
	
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		// Keeps the same keys and the same resolve flags as the Jackson form, so both outputs
		// agree.
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();

		jsonObjectBuilder.add("type", "scene");
		jsonObjectBuilder.add("idx", idx);
		jsonObjectBuilder.add("visible", getParameterValue("visible", true));
		jsonObjectBuilder.add("light_zones", getParameterValue("light_zones", false));
		jsonObjectBuilder.add("lights_action", getParameterValue("lights_action", true));
		jsonObjectBuilder.add("dimlevel", getParameterValue("dimlevel", false));
		jsonObjectBuilder.add("color_action", getParameterValue("color_action", true));
		jsonObjectBuilder.add("color_temperature", getParameterValue("color_temperature", false));
		jsonObjectBuilder.add("blinds_zones", getParameterValue("blinds_zones", false));
		jsonObjectBuilder.add("blinds_action", getParameterValue("blinds_action", true));
		jsonObjectBuilder.add("blinds_position", getParameterValue("blinds_position", false));
		jsonObjectBuilder.add("devices_to_turn_on", getParameterValue("devices_to_turn_on", false));
		jsonObjectBuilder.add("devices_to_turn_off", getParameterValue("devices_to_turn_off", false));
		jsonObjectBuilder.add("chained_scene", getParameterValue("chained_scene", false));
		jsonObjectBuilder.add("script", getParameterValue("script", false));
		jsonObjectBuilder.add("mode", isReadWrite() ? "RW" : "R");
		return jsonObjectBuilder;
	}

	@Override
	public JsonObject getAsJsonObject() {
		// Any exception, including a NullPointerException from adding a null parameter value, is
		// logged at debug level and returned as null. The builder is built twice, so each call
		// reads the XML twice.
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
		// Like the human-centric-lighting point, this reports the generic DataPointClass.
		return DataPointClass.class;
	}
}
