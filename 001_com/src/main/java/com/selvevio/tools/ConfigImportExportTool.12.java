/*
 * Moves device configurations between files and a DeviceObject. The binary import deserializes a
 * HashMap from a file and copies selected bytes of its "C0" frame into the device's own frame. The
 * binary export serializes the device's whole UDP data map. G7 and G6s import/export delegate to
 * the device's JsonApiActions, XML export to ConfigHandler, and LMMP export to a new
 * LmmpConfigurationManager. Every method reports success as a boolean and turns any exception into
 * false, but only the binary import logs it.
 */
package com.selvevio.tools;

import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.teraMileChassis.LmmpConfigurationManager;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Imports and exports device configurations in several formats: binary MPC files,
 * G7 and G6s JSON API files, XML, binary UDP data maps and LMMP backups.
 */
public class ConfigImportExportTool
{
  /**
   * Load a binary MPC configuration
   * @param binary
   * @param G6sXML
   * @param device
   * @param file
   * @return whether the import succeeded
   */
  public boolean importBinaryMpcConfiguration(boolean binary, boolean G6sXML, DeviceObject device, String file)
  {
    boolean test = true;
    try
    {
      FileInputStream f_in = new FileInputStream(file);
      ObjectInputStream obj_in = new ObjectInputStream(f_in);
      // The filter accepts only java.lang and java.util classes and rejects all others, so a file
      // holding any other class throws here and the method returns false.
      obj_in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
      Object obj = obj_in.readObject();
      f_in.close();
      obj_in.close();
      // A HashMap with no "C0" key, or a device that fails the "C0" check, still returns true
      // without changing the device.
      if(obj instanceof HashMap<?, ?>)
      {
        HashMap<?, ?> deviceConfig = (HashMap<?, ?>) obj;
        if (deviceConfig.containsKey("C0") && device.checkDeviceUdpDataFrame("C0"))
        {
          // If the value is not a byte array, the cast throws and the catch returns false.
          byte[] frame_config = (byte[]) deviceConfig.get("C0");
          byte[] frame_device = device.getDeviceUdpDataFrame("C0");
          // offset and length of each configuration field copied from the file into the device frame
          int[][] config_bytes={
              {28,1},//1C
              {149,1},//95
              {32,1},//20
              {153,1},//99
              {34,1},//22
              {155,1},//9B
              {146,1},//92
              {161,1},//A1
              {35,1},//23
              {156,1},//9C
              {96,1},//60
              {97,1}//61
          };
          // Each entry copies a run of bytes at the same offset in both frames. For example,
          // {28,1} copies frame_config[28] into frame_device[28]. If either frame is shorter than
          // 162 bytes, arraycopy throws for offset 161 and the method returns false.
          for(int i = 0;i < config_bytes.length;i++)
          {
            System.arraycopy(frame_config,config_bytes[i][0],frame_device,
                config_bytes[i][0],config_bytes[i][1]);
          }
          device.setDeviceUdpDataFrame("M",frame_device,true);
        }
      }
      else
      {
        test = false;
      }
    }
    catch (Exception e)
    {
      // This is the only method here that logs the exception before failing.
      NmpLogManager.getLogManager().debugLog(e);
      test = false;
    }
    return test;
  }

  public boolean importG7DeviceConfiguration(DeviceObject device, String file)
  {
    try
    {
      // G7 and G6s imports make the identical call, so the two methods behave the same.
      boolean test = JsonApiActions.getJsonApiActions(device).configImportFromFile(file,true);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean importG6sDeviceConfiguration(DeviceObject device, String file)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configImportFromFile(file,true);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }



  /**
   * @param device
   * @param deviceConfigFile
   * @return the status of the export
   */
  public boolean exportBinaryUdpDeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      FileOutputStream f_out = new FileOutputStream(deviceConfigFile);
      ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
      // The whole data map is written, but the binary import reads back only the "C0" offsets.
      obj_out.writeObject(device.getDeviceUdpDataMap());
      // Closing the object stream first flushes its buffered data into the file stream.
      obj_out.close();
      f_out.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportXMLDeviceConfiguration(DeviceObject device,  String deviceConfigFile)
  {
    try
    {
      boolean test = ConfigHandler.backupXmlConfiguration(device, deviceConfigFile, false);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportG7DeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configExportToFile(deviceConfigFile);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportG6sDeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configExportToFile(deviceConfigFile);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportLmmpDeviceConfiguration(DeviceObject device, String path, String fileName)
  {
    try
    {
      // A new manager is built for each export, so no state is kept between calls.
      LmmpConfigurationManager configManager = new LmmpConfigurationManager(device, path, fileName);
      boolean test = configManager.backupConfiguration(false);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
