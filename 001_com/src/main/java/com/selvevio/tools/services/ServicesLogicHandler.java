package com.selvevio.tools.services;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.services.logic.PairServiceDevice;
import com.selvevio.tools.services.logic.ServicesLogic;
import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.ServicesMainTab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** The Class ServicesLogicHandler. */
public class ServicesLogicHandler {

	/** The instance of ServicesLogicHandler. */
	private static ServicesLogicHandler handler;
	/** The ID of the services in the Database. */
	private static final String dbId = "SL2016";
	/** The services logic that realizes the possibility to work with the selveVio services. (ETEM STD / ETEM+) */
	private ServicesLogic serviceLogic;

	
	/** The Main Tab of the services area. (for refreshing the GUI, if needed...) */
	private ServicesMainTab serviceMainTab = null;
	/** Services are always active. */
	private boolean servicesActiveFlag = true;
	
	/**
	 * Gets the single instance of ServicesLogicHandler.
	 * 
	 * @return single instance of ServicesLogicHandler
	 */
	public static ServicesLogicHandler getInstance() {
		// The instance is created on the first call and reused afterwards.
		if(handler == null) {
			handler = new ServicesLogicHandler();
		}
		return handler;
	}

	/** To be implemented as a singleton. */
	private ServicesLogicHandler() {	
		serviceLogic = new ServicesLogic();			
	}



	/**
	 * Gets the services active flag.
	 *
	 * @return the services active flag
	 */
	public boolean getServicesActiveFlag() {
		return servicesActiveFlag;
	}

	/**
	 * Gets the service logic.
	 * 
	 * @return the ServicesLogic object that realizes the possibility to work with the selveVio services. (ETEM STD / ETEM+)
	 */
	public ServicesLogic getServiceLogic() {
		return serviceLogic;
	}
	
	/**
	 * Sets the service logic.
	 *
	 * @param servicesLogic the services logic that should be loaded
	 */
	public void setServiceLogic(ServicesLogic servicesLogic) {
		// A null argument is ignored and leaves the current logic and GUI untouched.
		if(servicesLogic != null) {
			serviceLogic = servicesLogic;
			// Device pairing is rebuilt from the new services before the tab is refreshed, so the
			// tab reads the new pairing.
			PairServiceDevice.fillDeviceObjectsServicesListFromServices(this.getArrayServices());
			if(serviceMainTab != null) {
				serviceMainTab.refreshData();
			}
		}	
	}
	
	/**
	 * Refresh the services GUI.
	 */
	public void refreshServicesGUI() {
		if(serviceMainTab != null) {
			serviceMainTab.refreshData();	
		}
	}
	
	/**
	 * Gets the array services.
	 * 
	 * @return the arrayList with the ServiceObjects.
	 */
	public ArrayList<ServiceObject> getArrayServices() {	
		return serviceLogic.getArrayServices();		
	}
	
	/**
	 * Gets the array cables.
	 * 
	 * @return the arrayList with the CableObjects.
	 */
	public ArrayList<CableObject> getArrayCables() {		
		return serviceLogic.getArrayCables();		
	}

	/**
	 * Sets the services main tab.
	 * 
	 * @param servicesMainTab which realizes the area of the services maintab.
	 */
	public void setServicesMainTab(ServicesMainTab servicesMainTab) {
		this.serviceMainTab = servicesMainTab;		
	}
	
	
	
	/**
	 * Saves the services into servicesData.nmpdl in the given directory,
	 * or in the application data directory if no directory is given.
	 * 
	 * @param directoryPath the directory path
	 * @return boolean if successful
	 */
	public boolean saveServices(String directoryPath) {
		// The flag is never cleared here, so the save always runs; when off, the call reports
		// success.
		if(!servicesActiveFlag) {
			return true;
		}		
		
        try {
        	File dir;	
        	// A null directory falls back to the application data directory.
        	if(directoryPath==null){
        		dir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/servicesData.nmpdl");
        	} else {
				dir = new File(directoryPath + "/servicesData.nmpdl");
			}        	
        	FileOutputStream file = new FileOutputStream(dir);
          
            ObjectOutputStream output = new ObjectOutputStream(file);
			// Writes the whole ServicesLogic with Java serialization, so it and everything it
			// holds must stay Serializable, and class changes can stop older files from loading.
			output.writeObject(this.getServiceLogic());
			output.close();
			file.close();
			return true;
		} catch (Exception ex) {
			NmpLogManager.getLogManager().debugLog(ex);
			return false;
		}		
	}

	/**
	 * Loads the services from servicesData.nmpdl in the given directory,
	 * or from the application data directory if no directory is given.
	 * 
	 * @param directoryPath path to the directory
	 * @return boolean if successful
	 */
	public boolean loadServices(String directoryPath) {
		if(!servicesActiveFlag) {
			return true;
		}
		
		try {
		
			
			File dir;	
        	if(directoryPath==null){
        		dir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/servicesData.nmpdl");
        	} else {
				dir = new File(directoryPath + "/servicesData.nmpdl");
			}
        	// A missing file is not a failure: the ETEM device list is converted instead and the
        	// call returns true.
        	if(!dir.exists()) {
        		// Try to convert the ETEM device list to services:
    			ConvertETEMToServices.convert();
    			PairServiceDevice.fillDeviceObjectsServicesListFromServices(this.getArrayServices());
    			return true;
        	}
        	
        	FileInputStream fileIn =  new FileInputStream(dir);
            ObjectInputStream inn = new ObjectInputStream(fileIn);
            Object oj = inn.readObject();
            fileIn.close();
            inn.close();
            // A null or foreign object returns false and leaves the current logic in place.
            if(oj==null) {
            	return false;
            } else {
            	if(oj instanceof ServicesLogic) {
	            	this.serviceLogic =  (ServicesLogic) oj;
	            	
	            	// Try to convert the ETEM device list to services:
	    			ConvertETEMToServices.convert();
	    			PairServiceDevice.fillDeviceObjectsServicesListFromServices(this.getArrayServices());
	                return true;
            	} else {
            		return false;
            	}
            }		
			
		} catch (Exception ex) {
			NmpLogManager.getLogManager().debugLog(ex);
			return false;
		}
	}
	
	
	/**
	 * Saves services into the services_config table of the database.
	 * 
	 * @return boolean if successfull modifing the DB
	 */
	public boolean saveServicesIntoDb() {  
		if(!servicesActiveFlag) {
			return true;
		}                
        
        Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
        if (connection != null) {
            try {
            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos);  
				out.writeObject(this.getServiceLogic());
				out.close();
				byte[] buf = bos.toByteArray();              

	            Statement s = connection.createStatement();
	            // get actual dataset to decide if there is an update of ETEM/services or a new row/dataset to insert...
				ResultSet r = s.executeQuery("SELECT CONFIG FROM services_config WHERE CONFIG_ID = '" + dbId + "'");
				if(r.next()) {					
	            	s.close();
	            	r.close();

	            	PreparedStatement ps = connection.prepareStatement("UPDATE services_config SET CONFIG = ? WHERE CONFIG_ID = ?");
					ps.setObject(1, buf);
					ps.setString(2, dbId);
					
					ps.executeUpdate();
					ps.close();		
				} else {
					s.close();
					r.close();
					
					PreparedStatement ps = connection.prepareStatement("INSERT INTO services_config (CONFIG_ID, CONFIG) VALUES (?, ?)");
					ps.setString(1, dbId);
					ps.setObject(2, buf);
					ps.executeUpdate();
					ps.close();
				}	                  
              
            	// The connection is closed only on this path; a thrown exception leaves it open
            	// and returns false.
            	connection.close();
                return true;
            } catch (Exception ex) {
            	NmpLogManager.getLogManager().debugLog(ex);
            }
        }
     
        // Also reached when no database connection is available.
        return false;		
	}
	

	
	
	 /**
 	 * Load services from the services_config table of the database.
 	 * 
 	 * @return boolean if successfull
 	 */
 	public boolean loadServicesFromDb() {
		 if(!servicesActiveFlag) {
			return true;
		 }
		 
		 Connection con = DbConnector.getDbConnectorInstance().getDbConnection();
	        if (con != null) {
	        	try {
	        		Statement s = con.createStatement();
		            ResultSet r;
					r = s.executeQuery("SELECT CONFIG FROM services_config WHERE CONFIG_ID = '" + dbId + "'");
					// No stored row means there is nothing to load; the current logic is kept.
					if(!r.next()) {
						 r.close();
						 s.close();
						 return false;
					}
					byte[] buf = r.getBytes(1);				
		            
		            ObjectInput ini = new ObjectInputStream(new ByteArrayInputStream(buf));
		            Object one = ini.readObject();
		            ini.close();
					r.close();
		            s.close();	           
		            con.close();
		            
		            
		            // Any other stored type is rejected without replacing the current logic.
		            if(!(one instanceof ServicesLogic)) {	
		        		return false;
		        	} else {
		        		this.serviceLogic =  (ServicesLogic) one;
		        
		        		// Try to convert the ETEM device list to services:
		        		ConvertETEMToServices.convert();
		        		PairServiceDevice.fillDeviceObjectsServicesListFromServices(this.getArrayServices());
		        		return true;
		        	}           
		           
				} catch (Exception ex) {
					NmpLogManager.getLogManager().debugLog(ex);
				}
	        }
	        return false;
	}
	
	
	 /**
 	 * to "export" into csv as a grid(tableitems): service name, description, mode, current state.
 	 * 
 	 * @param path the path
 	 * @param table the table
 	 * @return boolean if successfull
 	 */
 	 public boolean exportServicesToCsv(String path, Table table) {
		 try {			 
			 FileWriter fw = new FileWriter(path);		 
			    
			StringBuilder csvpe = new StringBuilder(1000);
	
			// Header matches the four fields written per row: name, description, mode, state.
			csvpe.append("Service name,Description,Mode,Current state");   
			csvpe.append(System.lineSeparator());		
				
			for(TableItem item : table.getItems()) {
				// Name and description are quoted so commas inside them stay within one field.
				csvpe.append("\"");
				csvpe.append(item.getText(0));
				csvpe.append("\",\"");
				csvpe.append(item.getText(1));
				csvpe.append("\",");
				// The third column holds mode and state in one text, split at the first space
				// only, e.g. "Auto Running" becomes Auto,Running. Text without a space gives just
				// three fields.
				csvpe.append(item.getText(2).replaceFirst(" ", ","));                        
 			      		      
 				csvpe.append(System.lineSeparator());                       
 			}
			fw.write(csvpe.toString());
			fw.flush();
 			fw.close();
		     
		    return true; 
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}     
	}


	/**
	 * Returns the first service whose name equals the given one exactly, case-sensitive, or null
	 * when none matches.
	 */
	public ServiceObject getService(String serviceName) {
		ArrayList<ServiceObject> services = this.getArrayServices();
		for(ServiceObject service : services) {
			if(service.getName().equals(serviceName)) {
				return service;
			}
		}
		return null;
	}
	
}
