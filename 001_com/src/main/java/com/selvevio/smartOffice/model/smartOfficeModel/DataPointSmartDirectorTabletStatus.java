/*
 * A read-only data point entity stored under discriminator "SD_TABLET_STATUS" that keeps a numeric
 * value and reports it only as "OK" or "POSSIBLE_STOLEN". Its per-parameter getters read the
 * tablet status settings from the parent device's "smartdirector_config" XML store, each by
 * building an XPath under the tablet status base path. Both JSON serializers, javax.json and
 * Jackson, collect those getters into one object. writeValue sends a dotted key to the device over
 * the HTTP client, mirrors the value into the same XML store only when the device accepts it, and
 * raises a user device event either way. Every lookup goes through
 * getParentDeviceNode().getDeviceObject(), so the point must hang under a device node.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.math.BigDecimal;
import java.util.Locale;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SD_TABLET_STATUS")
public class DataPointSmartDirectorTabletStatus extends DataPoint {

	@Override
	public void setValue(String value) {
		// Value should be Number, so check it here.
		try {
			// The Scanner reads only the first token, so "12.5 extra" keeps 12.5. Locale.US makes
			// the dot the decimal separator whatever the JVM locale is.
			java.util.Scanner sc = new java.util.Scanner(value);
		    sc.useLocale(Locale.US);
		    BigDecimal bd = sc.nextBigDecimal();
		    // The parsed number is normalised through a double, so "0" is stored as "0.0" and
		    // "12.50" as "12.5"; getValue accepts both zero forms.
		    super.setValue(Double.toString(bd.doubleValue()));
		    sc.close();
		}
		catch (Exception e) {
			// Null, empty or non-numeric input makes the parse throw, and the "-255" marker is
			// stored instead; getValue then reports POSSIBLE_STOLEN.
			super.setValue("-255");
		}

	}
	
	
	public boolean writeValue(String par, String val, String user) {
		// The device key is the tablet status prefix plus the parameter name, e.g. par "language"
		// gives "app.smartdirector.tablet_status.language".
		String dotString = new StringBuilder().append("app.smartdirector.tablet_status.").append(par).toString();
		// The write goes to the device's address on its HTTPS communication port, and the boolean
		// result decides which branch below runs.
		boolean status = 
				com.selvevio.network.HttpClient.getHttpClientInstace().g6DotStringApi_set(this.getParentDeviceNode().getDeviceObject().getDeviceAddress(),
															   this.getParentDeviceNode().getDeviceObject().getHttpsCommunicationPort(),
															   dotString,
															   val);
		// The local XML copy is changed only after the device has accepted the value, so the
		// getters below never show a value the device refused.
		if (status) {
			//Update Internal XML Store for SmartDirector Configuration of this node
			String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append(par).append("']").toString();
			// The XPath is the tablet status base path plus "/par[@name='<par>']", the same form
			// the getters read, so a later getter call returns val.
			com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().setValue(getParentDeviceNode().getDeviceObject(), 
																									 "smartdirector_config", 
																									 xpath, 
																									 val);
			//Event
			com.selvevio.eventManager.EventManager.getEventManager().userDeviceEvent(user, 
					this.getParentDeviceNode().getDeviceObject(), 
					EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
					new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed")).append(": ")
										.append(dotString).append(", ")
										.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("value")).append(" = ")
										.append(val).toString(), 
										true);
			// A success event of type config accepted is logged under the user's name before
			// returning true.
			return true;
		} else {
			//Event
			com.selvevio.eventManager.EventManager.getEventManager().userDeviceEvent(user, 
					this.getParentDeviceNode().getDeviceObject(), 
					EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
					new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed")).append(": ")
										.append(dotString).append(", ")
										.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("value")).append(" = ")
										.append(val).toString(), 
										true);
			// On failure the XML store is left untouched and a config error event is logged with
			// the same key and value text.
			return false;
		}				
	}	
	
	
	@Override
	public String getValue() {
	    // Only a stored string of exactly "0" or "0.0" reports OK. Every other string, including the "-255"
	    // parse-failure marker, reports POSSIBLE_STOLEN.
	    if (getStringValue("-255").equals("0") || getStringValue("-255").equals("0.0"))
	    		return "OK";
	    else
	    		return "POSSIBLE_STOLEN";
	}
	
	/**
	 * Each getter builds the XPath for one fixed parameter name and returns the raw stored string,
	 * which may be null if the XML holds no such entry.
	 */
	public String getForce_tablet_off() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("force_tablet_off").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}		    

	/**
	 * Unlike the other getters, the raw value is passed with its XPath to getTemplateMaskDefine,
	 * and that result is returned instead of the stored string.
	 */
	public String getLanguage() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("language").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		// resolve if static
		String val_resolved = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
		return val_resolved;
	}		    

	public String getBattery_low() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("battery_low").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}

	public String getBattery_charging() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("battery_charging").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}

	public String getBattery_level() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("battery_level").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}

	public String getPossible_stolen() {
		String val = null;
		// The parameter read here is named "possibly_stolen", not "possible_stolen" as in the
		// method name; this matches the JSON key used below.
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("possibly_stolen").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	public String getPhone_status() {
		String val = null;
		String xpath = new StringBuilder().append(com.selvevio.device.xmlG6Switches.utilities.XmlHandler.xpath_config_smartdirector_tables_status).append("/par[@name='").append("phone_status").append("']").toString();
		val = com.selvevio.device.xmlG6Switches.utilities.XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
		return val;
	}
	
	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#isForceReadOnly()
	 */
	@Override
	public boolean isForceReadOnly() {
		// Together with setReadWrite ignoring its argument and isReadWrite always returning false,
		// this keeps the point read-only whatever callers request.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#setReadWrite(boolean)
	 */
	@Override
	public void setReadWrite(boolean isReadWrite) {
		//always readonly
		this.isReadWrite = false;
	}
	
	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#isReadWrite()
	 */
	@Override
	public boolean isReadWrite() {
		//always readonly
		return false;
	}
	
	@Override
	public String getDataPath() {
		// The communication failure path is appended to the base data path, e.g.
		// "<base>/smartdirector/tablet_status/communication_failure".
		return new StringBuilder().append(super.getDataPath()).append("/smartdirector/tablet_status/communication_failure").toString();
	}	    
	
	@Override
	public String getRestApiUrl() {
		// The URL reuses the parent node's REST path and selects the smartdirector group and
		// tablet_status struct through query parameters.
		return new StringBuilder().append(this.parentNode.getRestApiNodeUrlPath()).append("/dp?group=smartdirector&struct=tablet_status").toString();
	}
	
	@Override
    public boolean isEqual(Object o) {
        if (this == o) 
        		return true;
        // The type check comes before the base comparison, so a data point of another subclass
        // with the same base fields is never equal to this one.
        if (!(o instanceof DataPointSmartDirectorTabletStatus)) 
        		return false;
        return super.isEqual(o);
    }
	
	
	/*************** JSON SERIALIZATION MAGIC ******************/

	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#getAsJsonObject()
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder jsonObjectBuilder = this.getAsJsonObjectBuilder();
			// A null builder, returned when the id is missing or a getter fails, becomes a null
			// JsonObject instead of an exception.
			if (jsonObjectBuilder == null)
				return null;
			// The builder is fetched again here, so every getter and XML lookup runs a second
			// time.
			return this.getAsJsonObjectBuilder().build();
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Any failure is only logged at debug level, and callers get null.
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#getAsJsonObjectBuilder()
	 */
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		// The base fields are added first, then the check on id discards them by returning null.
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		try {
			if (this.id == null)
				return null;
			
			jsonObjectBuilder.add("type", "tablet_status");
			// javax.json rejects null values, so a parameter missing from the XML store throws
			// here and the whole builder becomes null through the catch.
			jsonObjectBuilder.add("force_tablet_off", getForce_tablet_off());
			jsonObjectBuilder.add("language", getLanguage());
			jsonObjectBuilder.add("battery_low", getBattery_low());
			jsonObjectBuilder.add("battery_charging", getBattery_charging());
			jsonObjectBuilder.add("battery_level", getBattery_level());
			jsonObjectBuilder.add("possibly_stolen", getPossible_stolen());
			jsonObjectBuilder.add("phone_status", getPhone_status());
			// isReadWrite is always false in this class, so mode is always "R".
			jsonObjectBuilder.add("mode", this.isReadWrite() ? "RW" : "R");
			return jsonObjectBuilder;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	
/******* JACKSON JSON SERIALIZATION STUFF ****************/
	
	
	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.DataPoint#getAsJsonNodeObject()
	 */
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		try {
			if (this.id == null)
				return null;
			
			// The Jackson form writes the same keys, but ObjectNode.put accepts a null String and
			// stores a JSON null, so a missing parameter does not drop the object.
			jsonObjectBuilder.put("type", "tablet_status");
			jsonObjectBuilder.put("force_tablet_off", getForce_tablet_off());
			jsonObjectBuilder.put("language", getLanguage());
			jsonObjectBuilder.put("battery_low", getBattery_low());
			jsonObjectBuilder.put("battery_charging", getBattery_charging());
			jsonObjectBuilder.put("battery_level", getBattery_level());
			jsonObjectBuilder.put("possibly_stolen", getPossible_stolen());
			jsonObjectBuilder.put("phone_status", getPhone_status());
			jsonObjectBuilder.put("mode", this.isReadWrite() ? "RW" : "R");
			return jsonObjectBuilder;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	
	
	
	
	/**
	 * Gets the abstract Data Point Java class that represents
	 * this derived class
	 */
	@Override
	public Class<?> getDataPointJavaClass() {
		// The shared DataPointClass type is reported, not this subclass.
		return DataPointClass.class;
	}
}
