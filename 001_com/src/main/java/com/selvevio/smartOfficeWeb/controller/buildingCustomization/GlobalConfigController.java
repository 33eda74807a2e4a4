/*
 * Reads and writes a global cost and carbon configuration, tied to the model root, and a
 * configuration for each building. It does this through NodeConfigController over a database
 * connection and serves the result as JSON for a building configuration page. Most public methods
 * open a connection into the shared dbConnection field, do their work and close it.
 * setPredefinedGlobalConfig opens one only when the field is null. The ncBuildings map is shared
 * state. buildSpecificBuildingData fills it lazily. updateBuildingConfig overwrites the entries
 * for the buildings in its request. getGlobalAndBuildingConfig neither reads nor fills the map.
 */
package com.selvevio.smartOfficeWeb.controller.buildingCustomization;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.smartStatistics.NodeConfigController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.configuration.BuildingConfig;
import com.selvevio.smartOffice.model.smartStatistics.configuration.GlobalConfig;
import com.selvevio.smartOfficeWeb.content.controller.UserStructureCache;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigFields;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationBuildingConfigModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationGlobalConfigModel;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.springframework.http.HttpStatus;

import resources.Localization;

/**
 * Keeps a per-instance cache of building configs across calls. updateBuildingConfig writes back
 * only the buildings in the current request.
 */
public class GlobalConfigController {

	
	/**
	 * Nothing in this class removes entries, so once a building is cached, later calls to
	 * buildGlobalConfiguration on this instance show the cached values instead of reading the
	 * database again.
	 */
	private HashMap<BuildingNode, BuildingConfig> ncBuildings = new HashMap<BuildingNode, BuildingConfig>();
	/**
	 * Each open replaces this reference; closeDbConnection closes the connection but does not
	 * reset the field.
	 */
	private Connection dbConnection;
	

	/**
	 * 
	 * Building global configuration
	 * 
	 * This function builds global configuration and configuration for each building.
	 * 
	 * @param user
	 * @return - structure in json format about neccesary data into building configuration site
	 */

	public String buildGlobalConfiguration(String user) {
		
		try
		{
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			
			SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
			GlobalConfig ncGlobal = new GlobalConfig(root);
			
			// The boolean result is not checked; if the open fails, dbConnection keeps whatever it
			// held before, possibly null.
			openDbConnection();
			
			// The "ncGlobal" object is added only when reading succeeds, so the returned JSON can
			// lack that key entirely.
			if(NodeConfigController.getConfigParameters( dbConnection, ncGlobal))
			{
				JsonObjectBuilder ncGlobalBuilder = Json.createObjectBuilder();
				ncGlobalBuilder.add("carbonConversion", ncGlobal.getCarbonConversion());
				ncGlobalBuilder.add("currency", ncGlobal.getCurrency());
				ncGlobalBuilder.add("energyPriceMWh", ncGlobal.getEnergyPriceMWh());
				ncGlobalBuilder.add("triesConversion", ncGlobal.getTriesConversion());
				
				jsonObjectBuilder.add("ncGlobal",ncGlobalBuilder);		
			}
			
			JsonArrayBuilder ncBuildingBuilder = Json.createArrayBuilder();
			
			// The user's buildings come from this cache object; each one is appended to the
			// "ncBuilding" array in list order.
			UserStructureCache[] userStructureCache = { new UserStructureCache(-1, null, user) };
			
			LinkedList<BuildingNode> buildings= userStructureCache[0].getBuildings();

			for(BuildingNode buildingNode : buildings){
				
				buildSpecificBuildingData(buildingNode, ncBuildingBuilder);
			}
			
			// The connection can be closed here because every database read for the buildings has
			// already happened inside the loop above.
			closeDbConnection();
			
			jsonObjectBuilder.add("ncBuilding",ncBuildingBuilder);

			return jsonObjectBuilder.build().toString();
		}
		catch(Exception e) {
			// Any exception, including one from a single building, discards the whole result:
			// callers receive null instead of partial JSON.
			closeDbConnection();
			return null;
		}
		


    }

	/**
	 * 
	 * building configuration calculation for each building
	 * 
	 * @param buildingNode
	 * @param jsonArrayBuilder
	 */
	private void buildSpecificBuildingData(BuildingNode buildingNode, JsonArrayBuilder jsonArrayBuilder){
		
		BuildingConfig ncBuilding = null;

		// A null entry produces no element in the JSON array and no cache entry.
		if(buildingNode == null || !(buildingNode instanceof BuildingNode))
			return;
		
		// A cache hit skips the database, so values written by another controller instance are not
		// seen here.
		if(ncBuildings.containsKey(buildingNode))
			ncBuilding = ncBuildings.get(buildingNode);
		else{
			// The defaults of annual "1.0", offset "0.0" and no change date are what the JSON
			// shows when no stored values are read.
			ncBuilding = new BuildingConfig(buildingNode);
			ncBuilding.setAnnualConsumption("1.0");
			ncBuilding.setDateConfigChange(null);
			ncBuilding.setOffsetConsumption("0.0");

			/**
			 * read stored values only if a database connection is available
			 */
			if(dbConnection!=null)
				NodeConfigController.getConfigParameters(dbConnection, ncBuilding );
			
			// Cached even when no connection was available, so those defaults stay in place for
			// later calls on this instance.
			ncBuildings.put(buildingNode, ncBuilding);
		}
				    
		if(ncBuilding != null){
			
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		
		    String annualConsumption =  ncBuilding.getAnnualConsumption();
		    String offsetConsumption = ncBuilding.getOffsetConsumption();

		    jsonObjectBuilder.add("buildingId", buildingNode.getId());
		    jsonObjectBuilder.add("annualConsumption", annualConsumption);
		    jsonObjectBuilder.add("offsetConsumption", offsetConsumption);
			
		    // The change date is stored as a string of epoch milliseconds. For example, "0"
		    // becomes a java.sql.Date that prints as 1970-01-01 when the default time zone is UTC.
		    // Only the date part appears after the localized label.
		    if(ncBuilding.getDateConfigChange()!=null){
			    Date date = new Date(Long.valueOf(ncBuilding.getDateConfigChange()).longValue());
			    
			    String lastUpdatedOffsetConspution = Localization.BuildingConfiguration_49 + ": " + date;
			    jsonObjectBuilder.add("lastUpdatedOffsetConspution", lastUpdatedOffsetConspution);
		    }

		    jsonArrayBuilder.add(jsonObjectBuilder);
		}
						
	}

	/**
	 * 
	 * checker if by admin distributed configurationinformation is correct
	 * (currently every configuration is accepted)
	 * 
	 * @param buildingConfigurationModel
	 * @return - always true
	 */
	private boolean checkGlobalConfiguration(BuildingConfigurationGlobalConfigModel buildingConfigurationModel) {
		return true;
	}

	
	/**
	 * 
	 * updater of global configuration settings
	 * 
	 */
	public void updateGlobalConfig (BuildingConfigurationGlobalConfigModel buildingConfigurationGlobalConfigModel) {
		
		try {
			openDbConnection();
			
			SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
			GlobalConfig ncGlobal = new GlobalConfig(root);

		// The four values are copied exactly as received. Any exception, including a failed write,
		// is caught below and never reaches the caller.
		if(checkGlobalConfiguration(buildingConfigurationGlobalConfigModel)){

			ncGlobal.setCurrency(buildingConfigurationGlobalConfigModel.getCurrency());
			ncGlobal.setEnergyPriceMWh(buildingConfigurationGlobalConfigModel.getEnergyPriceMWh());
			ncGlobal.setCarbonConversion(buildingConfigurationGlobalConfigModel.getCarbonConversion());
			ncGlobal.setTriesConversion(buildingConfigurationGlobalConfigModel.getTriesConversion());
			NodeConfigController.setConfigParameters(dbConnection,ncGlobal);
		}
		
	    closeDbConnection();
		}
		catch(Exception e) {
			closeDbConnection();
		}
	}
	
	/**
	 * 
	 * updater of buildings configuration
	 */
	public void updateBuildingConfig(BuildingConfigurationBuildingConfigModel buildingConfigurationBuildingConfigModel){
		

		try
		{
			openDbConnection();
			
			LinkedList<BuildingConfig> requestConfigs = new LinkedList<BuildingConfig>();
			//check each building
			for(BuildingConfigFields bConfig : buildingConfigurationBuildingConfigModel.getBuildingConfigFields()){
				
				int buildingId = bConfig.getBuildingId();
				
				SmartOfficeNode buildingNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(buildingId);
				
				// An unknown id or a non-building node aborts the whole request with BC010.
				// Because writes happen only in the second loop, nothing from this request reaches
				// the database in that case.
				if(buildingNode == null || !(buildingNode instanceof BuildingNode)){
					
					throw new CustomException(ExceptionCode.BC010, HttpStatus.BAD_REQUEST);
				}
				
				// Starting from the defaults and then the stored values lets fields the request
				// does not change keep what the database holds.
				BuildingConfig buildingConfig = new BuildingConfig(buildingNode);
				buildingConfig.setAnnualConsumption("1.0");
				buildingConfig.setDateConfigChange(null);
				buildingConfig.setOffsetConsumption("0.0");
				if(dbConnection!=null)
					NodeConfigController.getConfigParameters(dbConnection, buildingConfig);
				
				// Annual consumption is always taken from the request, whatever the offset flag
				// says.
				buildingConfig.setAnnualConsumption(bConfig.getAnnualConsumption());
				
				// Without the flag, offset and change date keep the values read from the database.
				if(bConfig.isUpdateOffsetConspution() == true){
					
					Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
					 
					// Stored as epoch milliseconds in text form, which buildSpecificBuildingData
					// turns back into a date.
					buildingConfig.setDateConfigChange(Long.toString(timestamp.getTime()));

					buildingConfig.setOffsetConsumption(bConfig.getOffsetConsumption());
				}
				
				ncBuildings.put((BuildingNode) buildingNode, buildingConfig);
				requestConfigs.add(buildingConfig);
			}
			
			//set new values into data base
			for(BuildingConfig buildingConfig : requestConfigs){
				// The first failed write throws; buildings earlier in the list have already been
				// written by then.
				if(!NodeConfigController.setConfigParameters(dbConnection, buildingConfig))
					throw new CustomException(HttpStatus.INTERNAL_SERVER_ERROR);
			}
			

			closeDbConnection();
		}
		catch(Exception e){
			
			closeDbConnection();
			// Unchecked exceptions, such as the CustomException above, pass through unchanged so
			// their HTTP status is kept; checked exceptions are wrapped.
			if(e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * 
	 * open connection with data base
	 * 
	 * @return true if the opened connection is valid
	 */
	private boolean openDbConnection(){
		try {
		//open database
			final DbConnector conector = DbConnector.getDbConnectorInstance();
			if(conector != null){
				dbConnection = conector.getDbConnection();
				// JDBC's isValid takes its timeout in seconds, so this check can wait up to 1000
				// seconds. An invalid connection still stays in the field, and the method returns
				// false.
				if(dbConnection.isValid(1000))
					return true;
			}
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}
	
	
	/**
	 * 
	 * close connection with data base
	 */
	private void closeDbConnection(){
		if(dbConnection != null){
			try {
				dbConnection.close();
			} catch (SQLException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * 
	 * memory for configuration of global and each building
	 * 
	 *
	 */
	public class ConfigWrapper {
		
		
		/**
		 * Holds the pair of configurations produced by one getGlobalAndBuildingConfig call.
		 */
		private GlobalConfig ncGlobal;
		private BuildingConfig ncBuilding;
		
		ConfigWrapper(GlobalConfig ncGlobal, BuildingConfig ncBuilding)
		{
			this.ncGlobal = ncGlobal;
			this.ncBuilding = ncBuilding;
		}
		
		public GlobalConfig getNcGlobal() { return ncGlobal; }
		public BuildingConfig getNcBuilding() { return ncBuilding; }
		
	}

	/**
	 * 
	 * global configuration and single building structure
	 * 
	 * @param bNode
	 * @return
	 */
	public ConfigWrapper getGlobalAndBuildingConfig(BuildingNode bNode)
	{
		// There is no try block here, so exceptions from the reads below propagate to the caller.
		// The building values are always read fresh.
		openDbConnection();
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		GlobalConfig ncGlobal = new GlobalConfig(root);
		NodeConfigController.getConfigParameters(dbConnection, ncGlobal );
		
		BuildingConfig ncBuilding = new BuildingConfig(bNode);
		ncBuilding.setAnnualConsumption("1.0");
		ncBuilding.setOffsetConsumption("0.0");       
		ncBuilding.setDateConfigChange(null);		
		NodeConfigController.getConfigParameters(dbConnection, ncBuilding );
		
		closeDbConnection();
		return new ConfigWrapper(ncGlobal, ncBuilding );
	}

	/**
	 * create global configuration with predefined values
	 */
	public void setPredefinedGlobalConfig() {
		
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		GlobalConfig ncGlobal = new GlobalConfig(root);

		// An existing reference is reused as is; a new connection is opened only when the field is
		// null.
		if(dbConnection == null)
			openDbConnection();
		
		NodeConfigController.getConfigParameters(dbConnection, ncGlobal);
		
		// A null carbon conversion is taken to mean no global configuration was read, and all four
		// defaults are set together. Otherwise the values just read are written back unchanged.
		if(ncGlobal.getCarbonConversion() == null)
		{
			ncGlobal.setCurrency("EURO");
			ncGlobal.setEnergyPriceMWh("200");
			ncGlobal.setCarbonConversion("0.4");
			ncGlobal.setTriesConversion("10");
		}
		
		NodeConfigController.setConfigParameters(dbConnection, ncGlobal);
	}
}
