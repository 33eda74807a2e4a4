/*
 * Represents the hotel room status of a device's smartdirector configuration as a single
 * non-indexed data point, which is stored under the discriminator SD_ROOM_STATUS. Reads of
 * guest_status, check_in_type, keycard_status and entries_since_check_in come from the cached
 * smartdirector_config XML, and getValue returns guest_status from there rather than the stored
 * number. Every setValue also recomputes the transient DND and MUR flags from the room_type
 * setting of hotel_room_setup. writeValue sends a parameter to the device and updates the XML
 * cache only when the device accepts it. The JSON output joins these fields with guest details
 * taken from the parent RoomNode.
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
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("SD_ROOM_STATUS")
public class DataPointSmartDirectorHotelRoomStatus extends DataPoint {
    /**
     * Set the value as a number and refresh the DND/MUR status
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            super.setValue("-255");
        }
        // Parsing follows the same rules as the climate data point: the first numeric token is
        // normalised through Double.toString, so "3" becomes "3.0", and any non-numeric input is
        // stored as "-255".
        try {
            Scanner sc = new Scanner(value);
            sc.useLocale(Locale.US);   // guaranteeing '.' as decimal separator
            BigDecimal bd = sc.nextBigDecimal();
            super.setValue(Double.toString(bd.doubleValue()));
            sc.close();
        } catch (Exception e) {
            super.setValue("-255");
        }
        // This runs after every parse, including the fallback case, so the flags follow the
        // current room_type whenever a value is set.
        setRoom_dnd_mur_status();
    }
    /**
     * Because the structure is not indexed, the XML is updated with setValue instead of
     * setIndexedValue. This data point's own stored value is never changed by a write.
     */
    public boolean writeValue(String par, String val, String user) {
        // For par "guest_status" this gives "app.smartdirector.hotel_room_status.guest_status".
        String dotString = "app.smartdirector.hotel_room_status." + par;
        boolean status;
        status = HttpClient.getHttpClientInstace().g6DotStringApi_set(getParentDeviceNode().getDeviceObject().getDeviceAddress(), getParentDeviceNode().getDeviceObject().getHttpsCommunicationPort(), dotString, val);
        if (status) {
            String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_status + "/par[@name='" + par + "']";
            // The XML cache is updated only after the device confirms the write, so the getters
            // return the new value immediately.
            XmlHandler.getXmlHandlerInstance().setValue(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);

            EventManager.getEventManager().userDeviceEvent(user, getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val, true);
            return true;
        }
        EventManager.getEventManager().userDeviceEvent(user, getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed") + ": " + dotString + ", " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + val, true);
        return false;
    }
    @Override
    public String getValue() {
        // Callers of getValue get the resolved guest status label from XML, not the number that
        // setValue stored.
        return getGuest_status();
    }

    public String getGuest_status() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_status + "/par[@name='guest_status']";
        String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
        // The raw code is mapped to its defined label through the template mask.
        // entries_since_check_in is returned raw, without this step.
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getCheck_in_type() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_status + "/par[@name='check_in_type']";
        String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getKeycard_status() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_status + "/par[@name='keycard_status']";
        String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
        String val_resolved = XmlHandler.getXmlHandlerInstance().getTemplateMaskDefine(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath, val);
        return val_resolved;
    }
    public String getEntries_since_check_in() {
        /** extract data from xml file */
        String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_status + "/par[@name='entries_since_check_in']";
        String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
        return val;
    }
    /**
     * Both flags are transient and not persisted. They are derived again by
     * setRoom_dnd_mur_status.
     */
    @Transient
    private boolean dnd = false;
    @Transient
    private boolean mur = false;
    // room_type: 1 = DND, 2 = MUR
    public void setRoom_dnd_mur_status() {
        if (getParentDeviceNode() != null) {
            String xpath = XmlHandler.xpath_config_smartdirector_hotel_room_setup + "/par[@name='room_type']";
            String val = XmlHandler.getXmlHandlerInstance().getValue_stax(getParentDeviceNode().getDeviceObject(), "smartdirector_config", xpath);
            setDnd(val != null && val.equals("1"));
            setMur(val != null && val.equals("2"));
        }
    }
    public boolean isDnd() {
        return dnd;
    }
    public void setDnd(boolean dnd) {
        // XOR is true only when the flag actually flips; for example, false to true gives true,
        // while true to true gives false.
        boolean value_changed = (this.dnd ^ dnd);
        this.dnd = dnd;
        if (value_changed) {
            boolean nmpServerMode = ApplicationLogic.getApplicationLogicInstance().nmpServerMode;
        }
    }
    public boolean isMur() {
        return mur;
    }
    public void setMur(boolean mur) {
        boolean value_changed = (this.mur ^ mur);
        this.mur = mur;
        if (value_changed) {
            boolean nmpServerMode = ApplicationLogic.getApplicationLogicInstance().nmpServerMode;
        }
    }

    @Override
    public boolean isReadWrite() {
        return true;
    }

    @Override
    public String getDataPath() {
        // The path is fixed because there is only one room status per device, and it always points
        // at guest_status, matching getValue.
        return super.getDataPath() + "/smartdirector/hotel_room_status/guest_status";
    }

    @Override
    public String getRestApiUrl() {
        return parentNode.getRestApiNodeUrlPath() + "/dp?group=smartdirector&struct=hotel_room_status";
    }

    @Override
    public boolean isEqual(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataPointSmartDirectorHotelRoomStatus)) return false;
        // No extra fields are compared, so two instances are equal exactly when their inherited
        // state matches.
        if (!super.isEqual(o)) return false;
        return true;
    }

    @Override
    public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
        ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
        jsonObjectBuilder.put("type", "hotel_room_status");
        jsonObjectBuilder.put("guest_status", getGuest_status());
        jsonObjectBuilder.put("check_in_type", getCheck_in_type());
        jsonObjectBuilder.put("keycard_status", getKeycard_status());
        jsonObjectBuilder.put("entries_since_check_in", getEntries_since_check_in());
        // The flags are written as the strings "true" and "false", not as JSON booleans.
        jsonObjectBuilder.put("dnd_status", (dnd ? "true" : "false"));
        jsonObjectBuilder.put("mur_status", (mur ? "true" : "false"));
        RoomGuest roomGuest = null;  // get guest information if present
        // Guest details are filled in only when the parent is a RoomNode with a checked-in guest.
        // A missing parent, a failed cast or a lookup error leaves roomGuest null, and all four
        // guest fields become empty strings.
        try {
            if (((RoomNode) getParentDeviceNode().getParent()).isGuestCheckedIn()) {
                roomGuest = ((RoomNode) getParentDeviceNode().getParent()).getRoomGuest();
            }
        } catch (Exception ex) {
        }
        jsonObjectBuilder.put("guest_first_name", ((roomGuest != null) ? roomGuest.getGuest_first_name() : ""));
        jsonObjectBuilder.put("guest_name", ((roomGuest != null) ? roomGuest.getGuest_name() : ""));
        jsonObjectBuilder.put("guest_arrival_date", ((roomGuest != null) ? roomGuest.getGuest_arrival_date() : ""));
        jsonObjectBuilder.put("guest_departure_date", ((roomGuest != null) ? roomGuest.getGuest_departure_date() : ""));
        jsonObjectBuilder.put("mode", (isReadWrite() ? "RW" : "R"));
        return jsonObjectBuilder;
    }
    @Override
    public JsonObjectBuilder getAsJsonObjectBuilder() {
        // This mirrors the Jackson variant key for key, including the empty-string guest fields
        // when no checked-in guest is found.
        JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
        jsonObjectBuilder.add("type", "hotel_room_status");
        jsonObjectBuilder.add("guest_status", getGuest_status());
        jsonObjectBuilder.add("check_in_type", getCheck_in_type());
        jsonObjectBuilder.add("keycard_status", getKeycard_status());
        jsonObjectBuilder.add("entries_since_check_in", getEntries_since_check_in());
        jsonObjectBuilder.add("dnd_status", (dnd ? "true" : "false"));
        jsonObjectBuilder.add("mur_status", (mur ? "true" : "false"));
        RoomGuest roomGuest = null;  // get guest information if present
        try {
            if (((RoomNode) getParentDeviceNode().getParent()).isGuestCheckedIn()) {
                roomGuest = ((RoomNode) getParentDeviceNode().getParent()).getRoomGuest();
            }
        } catch (Exception ex) {
        }
        jsonObjectBuilder.add("guest_first_name", ((roomGuest != null) ? roomGuest.getGuest_first_name() : ""));
        jsonObjectBuilder.add("guest_name", ((roomGuest != null) ? roomGuest.getGuest_name() : ""));
        jsonObjectBuilder.add("guest_arrival_date", ((roomGuest != null) ? roomGuest.getGuest_arrival_date() : ""));
        jsonObjectBuilder.add("guest_departure_date", ((roomGuest != null) ? roomGuest.getGuest_departure_date() : ""));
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
        // A null builder or any exception yields null; exceptions are logged at debug level first.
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
