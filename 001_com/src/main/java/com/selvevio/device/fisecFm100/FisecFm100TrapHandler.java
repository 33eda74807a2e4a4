/*
 * Reacts to one specific device trap. In server mode it reads a single value from the device,
 * converts it to a position through the GIS handler and raises an error event with the
 * coordinates. In client mode it only refreshes the browser tab. The device and trap OID are fixed
 * at construction, and handleTrap runs the whole reaction synchronously.
 */
package com.selvevio.device.fisecFm100;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.gis_system.GisDataHandler;
import com.selvevio.tools.gis_system.gpx.beans.Waypoint;

public class FisecFm100TrapHandler 
{
	private DeviceObject device = null;
	private String trapOid = "";
	
	public FisecFm100TrapHandler(DeviceObject device, String trapOid) 
	{
		this.device = device;
		this.trapOid = trapOid;
		
	}	
	
	public void handleTrap()
	{
		// A null device or an empty OID makes the call do nothing.
		if( (device != null) &&
			(!trapOid.equals("")))
		{
			if(trapOid.equals("1.3.6.1.4.1.27418.1.1.0.27"))
			{
				// Server mode is checked first, so if both flags are set only the server branch
				// runs.
				if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				{
						try 
						{
							DeviceGetSetDataSNMP getter = new DeviceGetSetDataSNMP(device); 
							String value = getter.getSingleSnmpOid(".1.3.6.1.4.1.27418.1.1.3.1.1.2.1");
							double dblValue = Double.parseDouble(value);	
							
							// Values of -1 and below are skipped; others are divided by ten, e.g.
							// 125 becomes 12.5, before being passed with the device address to
							// getFailurePoint.
							if(dblValue > -1)
							{
								dblValue /= 10;
								
								GisDataHandler gisDataHandler = GisDataHandler.get(); //TODO: handle additional GIS systems here!!!
								
								
								Waypoint errorPoint = gisDataHandler.getFailurePoint(dblValue, device.getDeviceAddress());
								String errorMessage = "FiberMonitor - error position: " + 
										gisDataHandler.getFormattedLocationInDegree(errorPoint.getLatitude().doubleValue(), 
												errorPoint.getLongitude().doubleValue()) +
										" (Latitude = " + errorPoint.getLatitude() + ", " +
										"Longitude = " + errorPoint.getLongitude() + ")";
									
								//TODO: better integration in our event manager?
								//monitor geographic failure locations or user pop-up windows...
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_STATUS_ERROR, errorMessage, true);
									
							}
						} 
						catch (Exception e) 
						{
							// A failed read, an unparsable value or a missing point lands here and
							// is only logged; no event is raised.
							NmpLogManager.getLogManager().debugLog(e); //outer exception	
						}
				}
				else if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
				{
					FisecFm100CTabBrowser.refreshBrowser();
				}
			}
		}
	}

}
