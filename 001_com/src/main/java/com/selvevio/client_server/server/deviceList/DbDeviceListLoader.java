package com.selvevio.client_server.server.deviceList;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Saves and loads the DevicesLogicTree object from/into the database.
 */
public class DbDeviceListLoader 
{
	/** the CONFIG_ID for the DevicesLogicTree object in the server_config table */
	static String CONFIG_ID_DL = "DL";
	
	/**
	 * <p>
	 * Saves the DevicesLogicTree object into the database server_config table by converting it to a byte array.
	 * </p>
	 * 
	 * @param logicTree The logic tree to save to the database.
	 */
	public void saveDeviceListIntoDb(DevicesLogicTree logicTree)
	{
		// get db connection
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try
			{
				// serialize DevicesLogicTree object
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos);
				// initDeviceObjects runs before writeObject, so whatever it sets on the tree is
				// part of the stored bytes.
				logicTree.initDeviceObjects();
				out.writeObject(logicTree);
				// Closing the ObjectOutputStream flushes its buffered block data into bos;
				// toByteArray before this could return an incomplete stream.
				out.close();
				byte[] buf = bos.toByteArray();
				
				// check if there is already something stored for this device list
				Statement s = connection.createStatement();
				// The existence of a row with CONFIG_ID "DL" decides between UPDATE and INSERT, so
				// this method keeps at most one row per id.
				ResultSet rs = s.executeQuery("SELECT CONFIG FROM server_config WHERE CONFIG_ID = '" + CONFIG_ID_DL + "'");
				// store in db (replace content if necessary)
				if (rs.next())
				{
					s.close();
					rs.close();
					PreparedStatement ps = connection.prepareStatement("UPDATE server_config SET CONFIG = ? WHERE CONFIG_ID = ?");
					ps.setObject(1, buf);
					ps.setString(2, CONFIG_ID_DL);
					ps.executeUpdate();
					ps.close();
				}
				else
				{
					s.close();
					rs.close();
					PreparedStatement ps = connection.prepareStatement("INSERT INTO server_config (CONFIG_ID, CONFIG) VALUES (?, ?)");
					ps.setString(1, CONFIG_ID_DL);
					ps.setObject(2, buf);
					ps.executeUpdate();
					ps.close();
				}
				connection.close();
			}
			catch(Exception e)
			{
				// Any failure, including serialization, is only debug-logged and the caller gets
				// no signal that nothing was saved.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * <p>
	 * Loads the DevicesLogicTree object from the database server_config table and sets it as the current device list.
	 * </p>
	 * 
	 * @return True if a device list was loaded from the database.
	 */
	public boolean loadDeviceListFromDb()
	{
		// get db connection
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try
			{
				// check if there is already something stored for this device list
				Statement s = connection.createStatement();
				ResultSet rs = s.executeQuery("SELECT CONFIG FROM server_config WHERE CONFIG_ID = '" + CONFIG_ID_DL + "'");
				
				// Stays false unless a row exists and its bytes deserialize to a DevicesLogicTree;
				// a row of any other type leaves the current list untouched.
				boolean loadTest = false;
				
				if (rs.next())
				{
					byte[] buf = rs.getBytes(1);
					ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
					Object logicTree = in.readObject();
					in.close();
					
					// store the retrieved object as the new device list
					if (logicTree instanceof DevicesLogicTree)
					{
						// final check for the devices list to handle compatibility fixes on devices use in scenarios
						DevicesList.getDevicesListInstance().checkDevicesList((DevicesLogicTree)logicTree);
						
						// The tree is installed only after checkDevicesList has run on it; if the
						// check throws, the current list is kept.
						DevicesList.getDevicesListInstance().setLogicTree((DevicesLogicTree)logicTree);
						
						// initialize the device objects
						DevicesList.getDevicesListInstance().getLogicTree().initDeviceObjects();
						
						// Runs last, after the new tree is installed and its device objects are
						// initialized.
						Nmpv2LicenseManager.getLicenseManager().setDeviceListAllowedNumberOfManagedDevices();
						loadTest = true;
					}
				}
				rs.close();
				s.close();
				connection.close();
				
				return loadTest;
			}
			catch(Exception e)
			{
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		// Reached when no connection is available or any step above threw.
		return false;
	}
}
