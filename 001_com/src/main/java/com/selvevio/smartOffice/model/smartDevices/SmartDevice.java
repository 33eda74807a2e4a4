/*
 * Models a smart device by its IP address alone and looks up the current DeviceObject in the
 * DevicesList singleton on every getter call. Values therefore always reflect the list at call
 * time. A device missing from the list yields "UNKNOWN", or an empty domain, instead of an error.
 * getJsonObjectBuilder and matchSearchPattern are built from these getters, so each of their calls
 * repeats the lookup several times.
 */
package com.selvevio.smartOffice.model.smartDevices;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public class SmartDevice
{
  /**
   * Only a device that is present in the list and marked as a smart office type is classed as
   * SMART_DIRECTOR or MODBUS_CONTROLLER; any other case gives UNKNOWN.
   */
  public enum SmartDeviceType {UNKNOWN, SMART_DIRECTOR, MODBUS_CONTROLLER};

  /****************************************************************************
   * Class attributes
   ****************************************************************************/
  private String smartDeviceIpAddress = null;

  /****************************************************************************
   * Class constructors
   ****************************************************************************/
  public SmartDevice(String smartDeviceIpAddress)
  {
    this.smartDeviceIpAddress = smartDeviceIpAddress;
  }
  
  /****************************************************************************
   * Get methods
   ****************************************************************************/
  public DeviceObject getDeviceObject()
  {
    return DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
  }

  /**
   * Returns the SmartDeviceType of the actual smart device.
   * 
   * @return the SmartDeviceType of the actual smart device
   */
  public SmartDeviceType getType()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
    if((deviceObject != null) && deviceObject.isSmartOfficeDeviceType())
    {
      // The director check runs before the ModBus class check, so a device that passes both is
      // reported as SMART_DIRECTOR.
      if(deviceObject.isSmartDirector())
      {
        return SmartDeviceType.SMART_DIRECTOR;
      }
      else if(deviceObject instanceof ModBusDeviceObject)
      {
        return SmartDeviceType.MODBUS_CONTROLLER;
      }
      else
      {
        return SmartDeviceType.UNKNOWN;
      }
    }
    else
    {
      return SmartDeviceType.UNKNOWN;
    }
  }
  
  public String getIpAddress()
  {
    return this.smartDeviceIpAddress;
  }

  public String getName()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
    if(deviceObject != null)
    {
      return deviceObject.getDeviceName();
    }
    else
    {
      return "UNKNOWN";
    }
  }

  public String getLocation()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
    if(deviceObject != null)
    {
      return deviceObject.getDeviceLocation();
    }
    else
    {
      return "UNKNOWN";
    }
  }

  public String getLastUpdate()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
    if(deviceObject != null)
    {
      // Returns the raw lastPollTime field, which may be null even when the device is known.
      return deviceObject.lastPollTime;
    }
    else
    {
      return "UNKNOWN";
    }
  }

  public String getState()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);

    // Status 2 maps to "UNAVAILABLE" and 8 to "UNAUTHORIZED"; every other value, 3 included, reads
    // as "OK". Only a missing device keeps "UNKNOWN".
    String columnText = "UNKNOWN";

    if(deviceObject != null)
    {
      int status = deviceObject.getDeviceStatus();
      switch(status)
      {
        case 2:
          columnText = "UNAVAILABLE";
          break;

        case 3:
          columnText = "OK";
          break;

        case 8:
          columnText = "UNAUTHORIZED";
          break;

        default:
          columnText = "OK";
      }
    }
    return columnText;
  }
  
  public String getDomain()
  {
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(smartDeviceIpAddress);
    
    String domain_name = "";
    
    // A domain is read only for SWITCH_SELVEVIO_XML devices; for every other device the result
    // stays an empty string, never null.
    if(deviceObject != null && deviceObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
    {
      HashMap<String,HashMap<String,HashMap<Integer,String>>> smart_office_config = 
        XmlHandler.getXmlHandlerInstance().getIndexStructuresMap_stax(deviceObject, "smartoffice_config");
      if(smart_office_config.containsKey("director_config"))
      {
        if(smart_office_config.get("director_config").containsKey("domain_name"))
        {
          // Walks the nested map from section "smartoffice_config" to "director_config" to
          // "domain_name" and takes the entry stored under key -1.
          domain_name = smart_office_config.get("director_config").get("domain_name").get(-1);
        }
      }
    }
      
    return domain_name;
  }
  
  public boolean matchSearchPattern(String searchFor)
  {
    String name = getName();
    String location = getLocation();
    // Matching is a case-sensitive substring test on each field. An empty searchFor therefore
    // matches every device, because the domain is never null.
    if((name != null && name.contains(searchFor)) || getIpAddress().contains(searchFor) || getDomain().contains(searchFor) || (location != null && location.contains(searchFor)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /****************************************************************************
   * Create a JSON-Object builder for this class by using
   * JSON objects.
   * 
   * @return JSON-Object builder for this class, or null on error
   ****************************************************************************/
  @JsonIgnore
  public JsonObjectBuilder getJsonObjectBuilder()
  {
    // javax.json throws NullPointerException when a null string is added, for example a null
    // lastPollTime; that case is logged and null is returned.
    try
    {
      JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
      jsonObjectBuilder.add("name", getName());
      jsonObjectBuilder.add("location", getLocation());
      jsonObjectBuilder.add("domain", getDomain());
      jsonObjectBuilder.add("ipAddress", getIpAddress());
      jsonObjectBuilder.add("state", getState());
      jsonObjectBuilder.add("lastUpdate", getLastUpdate());
      return jsonObjectBuilder;
    }
    catch(Exception ex)
    {
      NmpLogManager.getLogManager().debugLog(ex);
    }
    return null;
  }
}
