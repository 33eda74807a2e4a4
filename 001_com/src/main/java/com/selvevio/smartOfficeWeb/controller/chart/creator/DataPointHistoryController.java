/*
 * Reads time-stamped values of data points from the DataPointHistory table and turns them into
 * JSON arrays of chart points. Each point is an object with "date" and "value", and in the
 * multi-series methods also a "key" naming its line. Every public reader takes a connection from
 * DbConnector and queries one data point's rows in ascending time order. It then frames those rows
 * with up to two extra points: a seed at dateStart carrying the newest value at or before it, from
 * getLastValueBeforeDate, and a closing point at the current time repeating the last value. The
 * value -255 serves both as an id meaning "no data point" and as a result meaning "no value
 * found". The two SimpleDateFormat fields, set in the constructor, are shared by all readers, and
 * addCreateTable supplies the DDL for the table they read.
 */
package com.selvevio.smartOfficeWeb.controller.chart.creator;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

/**
 * Holds no connection between calls; each public reader opens its own from DbConnector and closes
 * it at the end of its try block.
 */
public class DataPointHistoryController {

	/**
	 * Renders every output date to minute precision, so two rows within the same minute get the
	 * same label. SimpleDateFormat keeps mutable state, so one controller should not serve several
	 * threads at once.
	 */
	private SimpleDateFormat chartFormat = null;
	/**
	 * Parses the dateStart argument, which must follow this pattern including seconds.
	 */
	private SimpleDateFormat dbFormat = null;
	
	public DataPointHistoryController(){
		chartFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Returns the newest stored value of data point id whose Entry_time is at or before dateStart.
	 * It returns -255 when there is no connection, no such row, or the query fails. Callers also
	 * hand dateStart to dbFormat.parse, so it must fit that pattern.
	 */
	private double getLastValueBeforeDate(Connection dbConnection,long id,String dateStart)
	{
		double value = -255;
		if(dbConnection!=null)
		{
			try{
				// dateStart is bound as a parameter instead of being inlined into the SQL
				String rangeTime = " AND Entry_time <= ?";
				
				// Descending order plus fetch first 1 rows only leaves at most one row, the newest
				// at or before dateStart, so the loop below runs at most once.
				String query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id+rangeTime+" ORDER BY ENTRY_TIME DESC "
						+ "  fetch first 1 rows only";
				PreparedStatement s;
				s = dbConnection.prepareStatement(query);
				s.setString(1, dateStart);
				ResultSet  rs = s.executeQuery();
				if(rs!=null){
					while ( rs.next() ) {	
						
						value = rs.getDouble(2);
					}
					rs.close();
				}
				s.close();
			}
			catch (Exception e) {
				// Errors are only logged; value keeps -255, which callers read as "no value before
				// the window".
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		return value;
	}
	
	/**
	 * Returns one data point's series: an optional seed at dateStart, every row matched by
	 * rangeTime in ascending time, then a closing point at the current time. rangeTime is appended
	 * raw after the DP_ID condition, so it must be empty or begin with a space and a further AND
	 * condition. Null is treated as empty and yields the whole history. Returns null only when no
	 * connection is available.
	 */
	public JsonArray getHistoryValues(long id,String rangeTime, String dateStart) {
		Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection(); 
		if(rangeTime==null)
			rangeTime = "";
		
		if(dbConnection!=null)
		{
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			// One object builder is reused for every point; each add to the array builder builds
			// an object from the builder's current fields.
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			try{
				Statement s;
				s = dbConnection.createStatement();
				// rangeTime must extend the WHERE clause before ORDER BY, which is why it sits
				// between them.
				String query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id+rangeTime+" ORDER BY ENTRY_TIME ASC";
				ResultSet  rs = s.executeQuery(query);
				if(rs!=null){
					double value;
					// The seed lookup runs on the same connection while rs is still open, using
					// its own PreparedStatement.
					value = getLastValueBeforeDate(dbConnection,id,dateStart);
					
					// Worked case: seed 21.5, with rows 22 at 10:00 and 23 at 11:00, gives four
					// points: dateStart/21.5, 10:00/22, 11:00/23, now/23.
					if(value!=-255)
					{
						Date date = null;
						try {
							// dateStart is parsed here only to label the seed point; a
							// ParseException is logged.
							date = dbFormat.parse(dateStart);
						} catch (ParseException e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
						
						jsonObjectBuilder.add("date", chartFormat.format(date));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					
					while ( rs.next() ) {						
						// Entry_time is NOT NULL in the table definition, so getTimestamp always
						// has a value here.
						long timestamp = rs.getTimestamp(1).getTime();
						value = rs.getDouble(2);
						jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					// value holds the last row's value, or the seed when no rows matched. It stays
					// -255 only when neither exists; then no closing point is added and an empty
					// history gives an empty array.
					if(value!=-255){
						jsonObjectBuilder.add("date", chartFormat.format(new Date()));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					rs.close();
				}
				s.close();
				dbConnection.close();
			}
			catch (Exception e) {
				// The catch only logs, and the points gathered before the exception are still
				// built and returned.
				NmpLogManager.getLogManager().debugLog(e);
			}
			JsonArray jsonArray = jsonArrayBuilder.build();
			return jsonArray;
		}
		return null;
	}
	
	public JsonArray getDoubleHistoryValues(long id1, long id2, long id3, String rangeTime, String dateStart) {
		Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(rangeTime==null)
			rangeTime = "";
		
		if(dbConnection!=null)
		{
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			try{
				Statement s;
				s = dbConnection.createStatement();
				String query = "";
				
				if(id1!=-255){
					query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id1+rangeTime+" ORDER BY ENTRY_TIME ASC";
					ResultSet  rs = s.executeQuery(query);
					if(rs!=null){
						double value;

							value = getLastValueBeforeDate(dbConnection,id1,dateStart);
							
							if(value != -255)
							{
								Date date = null;
								try {
									date = dbFormat.parse(dateStart);
								} catch (ParseException e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
								
								jsonObjectBuilder.add("key", "Line 1");
								jsonObjectBuilder.add("date", chartFormat.format(date));
								jsonObjectBuilder.add("value", value);
								jsonArrayBuilder.add(jsonObjectBuilder);
							}
						
						while ( rs.next() ) {						
							long timestamp = rs.getTimestamp(1).getTime();
							value = rs.getDouble(2);
							jsonObjectBuilder.add("key", "Line 1");
							jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						
						if(value!=-255){
							jsonObjectBuilder.add("key", "Line 1");
							jsonObjectBuilder.add("date", chartFormat.format(new Date()));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						rs.close();
					}
				}
					
				List<SetpointObject> tempList = new ArrayList<SetpointObject>();
				List<SetpointObject> standardList = new ArrayList<SetpointObject>();
				List<SetpointObject> requestedList = new ArrayList<SetpointObject>();
				List<SetpointObject> destinationList = new ArrayList<SetpointObject>();
					
				if(id2!=-255){
					double val = getLastValueBeforeDate(dbConnection,id2,dateStart);
					if(val != -255){
						Date date = null;
						try {
							date = dbFormat.parse(dateStart);
						} catch (ParseException e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
						
						// The seed keeps the parsed dateStart as its date and goes into both the
						// combined list and the id2 list.
						SetpointObject spo = new SetpointObject("standard",date,val);
						tempList.add(spo);
						standardList.add(spo);
					}
					
					query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id2+rangeTime+" ORDER BY ENTRY_TIME ASC";
					ResultSet  rs = s.executeQuery(query);
					if(rs!=null){
						// Starts at -255 so the checks below can tell whether any row was read.
						double value = -255;
						while ( rs.next() ) {						
							long timestamp = rs.getTimestamp(1).getTime();
							value = rs.getDouble(2);
							SetpointObject spo = new SetpointObject("standard",new Date(timestamp),value);
							tempList.add(spo);
							standardList.add(spo);
						}
						
						if(value!=-255)
						{
							SetpointObject spo = new SetpointObject("standard",new Date(),value);
							tempList.add(spo);
							standardList.add(spo);
						}
						
						rs.close();
						
						// When the window has no rows but a seed exists, the seed value is carried
						// to the current time so the line still spans the chart.
						if(value==-255 && val!=-255)
						{
							SetpointObject spo = new SetpointObject("standard",new Date(),val);
							tempList.add(spo);
							standardList.add(spo);
						}
					}
				}
				if(id3!=-255)
				{
					// Framed like id2, except that a seed with no rows in the window gets no
					// closing point.
					double val = getLastValueBeforeDate(dbConnection,id3,dateStart);
					if(val != -255){
						Date date = null;
						try {
							date = dbFormat.parse(dateStart);
						} catch (ParseException e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
						
						SetpointObject spo = new SetpointObject("requested",date,val);
						tempList.add(spo);
						requestedList.add(spo);
					}
					
					query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID ="+id3+rangeTime+" ORDER BY ENTRY_TIME ASC";
					ResultSet  rs = s.executeQuery(query);
					if(rs!=null){
						double value = -255;
						while ( rs.next() ) {						
							long timestamp = rs.getTimestamp(1).getTime();
							value = rs.getDouble(2);
							SetpointObject spo = new SetpointObject("requested",new Date(timestamp),value);
							tempList.add(spo);	
							requestedList.add(spo);
						}
						
						if(value!=-255)
						{
							SetpointObject spo = new SetpointObject("requested",new Date(),value);
							tempList.add(spo);
							requestedList.add(spo);
						}
						rs.close();
					}
					// Sorts by SetpointObject's natural ordering, so the merge walks the combined
					// points in that order; standardList and requestedList keep insertion order.
					Collections.sort(tempList);
					
					for(SetpointObject ob : tempList){
						// For each id2 point, the id3 value added is taken from the last entry of
						// requestedList, in list order, dated at or before it; with no such entry
						// the id2 value is used alone. Example: id2 20 at 08:00 and id3 1.5 at
						// 09:00 give 20 at 08:00.
						if(ob.getKey().equals("standard"))
						{
							SetpointObject destObj = null;
							for(SetpointObject reqObj: requestedList){
								if(reqObj.getDate().before(ob.getDate()) || reqObj.getDate().equals(ob.getDate()))
								{
									destObj = new SetpointObject("Line 2", ob.getDate(), ob.getValue()+reqObj.getValue());
								}
							}
							
							if(destObj!=null)
								destinationList.add(destObj);
							else
							{
								destinationList.add(new SetpointObject("Line 2", ob.getDate(), ob.getValue()));
							}
						}
						else if(ob.getKey().equals("requested"))
						{
							// Each id3 point runs the same search over standardList. If no id2
							// point is at or before it, the first id2 value is used when one
							// exists. In the example, the 09:00 point yields 20 + 1.5 = 21.5.
							SetpointObject destObj = null;
							for(SetpointObject standardOb: standardList){
								if(standardOb.getDate().before(ob.getDate()) || standardOb.getDate().equals(ob.getDate()))
								{
									destObj = new SetpointObject("Line 2", ob.getDate(), ob.getValue()+standardOb.getValue());
								}
							}
							
							if(destObj!=null)
								destinationList.add(destObj);
							else
							{
								if(standardList!=null && !standardList.isEmpty())
									destinationList.add(new SetpointObject("Line 2", ob.getDate(), ob.getValue()+standardList.get(0).getValue()));
								else
									destinationList.add(new SetpointObject("Line 2", ob.getDate(), ob.getValue()));
							}
						}
					}
				}
				
					if(id3!=-255)
					{
						for(SetpointObject ob : destinationList){
							jsonObjectBuilder.add("key", ob.getKey());
							jsonObjectBuilder.add("date", chartFormat.format(ob.getDate()));
							jsonObjectBuilder.add("value", ob.getValue());
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
					}
					else
					{
						for(SetpointObject ob : standardList){
							jsonObjectBuilder.add("key", "Line 2");
							jsonObjectBuilder.add("date", chartFormat.format(ob.getDate()));
							jsonObjectBuilder.add("value", ob.getValue());
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
					}
				
				s.close();
				dbConnection.close();
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			JsonArray jsonArray = jsonArrayBuilder.build();
			return jsonArray;
		}
		return null;
	}

	public JsonArray getDoubleHistoryValuesWindowState(long id1, String rangeTime, String dateStart) {
		Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(rangeTime==null)
			rangeTime = "";
		
		if(dbConnection!=null)
		{
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			try{
				Statement s;
				s = dbConnection.createStatement();
				String query = "";
				
					query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id1+rangeTime+" ORDER BY ENTRY_TIME ASC";
					ResultSet  rs = s.executeQuery(query);
					if(rs!=null){
						double value;

							value = getLastValueBeforeDate(dbConnection,id1,dateStart);
							
							if(value != -255)
							{
								Date date = null;
								try {
									date = dbFormat.parse(dateStart);
								} catch (ParseException e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
								
								jsonObjectBuilder.add("key", "Line 3");
								jsonObjectBuilder.add("date", chartFormat.format(date));
								jsonObjectBuilder.add("value", value);
								jsonArrayBuilder.add(jsonObjectBuilder);
							}
						
						while ( rs.next() ) {						
							long timestamp = rs.getTimestamp(1).getTime();
							value = rs.getDouble(2);
							jsonObjectBuilder.add("key", "Line 3");
							jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						
						if(value!=-255){
							jsonObjectBuilder.add("key", "Line 3");
							jsonObjectBuilder.add("date", chartFormat.format(new Date()));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						rs.close();
					}
				
					
				s.close();
				dbConnection.close();
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			JsonArray jsonArray = jsonArrayBuilder.build();
			return jsonArray;
		}
		return null;
	}
	
	public JsonArray getDoubleHistoryValuesValves(long id1, long id2, String rangeTime, String dateStart) {
		Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection(); 
		if(rangeTime==null)
			rangeTime = "";
		
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		try{
			Statement s;
			s = dbConnection.createStatement();
			String query = "";
			
			if(id1!=-255 || id2 !=-255){
				query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id1+rangeTime+" ORDER BY ENTRY_TIME ASC";
				ResultSet  rs = s.executeQuery(query);
				if(rs!=null){
					double value;

						value = getLastValueBeforeDate(dbConnection,id1,dateStart);
						
						if(value != -255)
						{
							Date date = null;
							try {
								date = dbFormat.parse(dateStart);
							} catch (ParseException e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
							
							jsonObjectBuilder.add("key", "Line 4");
							jsonObjectBuilder.add("date", chartFormat.format(date));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
					   
					
					while ( rs.next() ) {						
						long timestamp = rs.getTimestamp(1).getTime();
						value = rs.getDouble(2);
						jsonObjectBuilder.add("key", "Line 4");
						jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					
					if(value!=-255){
						jsonObjectBuilder.add("key", "Line 4");
						jsonObjectBuilder.add("date", chartFormat.format(new Date()));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					rs.close();
				}
				
				query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id2+rangeTime+" ORDER BY ENTRY_TIME ASC";
				// rs is reused for the second query after the first result set was closed above.
				rs = s.executeQuery(query);
				if(rs!=null){
					double value;

						value = getLastValueBeforeDate(dbConnection,id2,dateStart);
						
						if(value != -255)
						{
							Date date = null;
							try {
								date = dbFormat.parse(dateStart);
							} catch (ParseException e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
							
							jsonObjectBuilder.add("key", "Line 5");
							jsonObjectBuilder.add("date", chartFormat.format(date));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
					
					while ( rs.next() ) {						
						long timestamp = rs.getTimestamp(1).getTime();
						value = rs.getDouble(2);
						jsonObjectBuilder.add("key", "Line 5");
						jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					
					if(value!=-255){
						jsonObjectBuilder.add("key", "Line 5");
						jsonObjectBuilder.add("date", chartFormat.format(new Date()));
						jsonObjectBuilder.add("value", value);
						jsonArrayBuilder.add(jsonObjectBuilder);
					}
					rs.close();
				}
				
			}
			
			s.close();
			dbConnection.close();
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		JsonArray jsonArray = jsonArrayBuilder.build();
		return jsonArray;
	}
	
	public JsonArray getDoubleHistoryValuesDewPoint(long id1, String rangeTime, String dateStart) {
		Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
		if(rangeTime==null)
			rangeTime = "";
		
		if(dbConnection!=null)
		{
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			try{
				Statement s;
				s = dbConnection.createStatement();
				String query = "";
				
					query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = "+id1+rangeTime+" ORDER BY ENTRY_TIME ASC";
					ResultSet  rs = s.executeQuery(query);
					if(rs!=null){
						double value;

							value = getLastValueBeforeDate(dbConnection,id1,dateStart);
							
							if(value != -255)
							{
								Date date = null;
								try {
									date = dbFormat.parse(dateStart);
								} catch (ParseException e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
								
								jsonObjectBuilder.add("key", "Line 6");
								jsonObjectBuilder.add("date", chartFormat.format(date));
								jsonObjectBuilder.add("value", value);
								jsonArrayBuilder.add(jsonObjectBuilder);
							}
						
						while ( rs.next() ) {						
							long timestamp = rs.getTimestamp(1).getTime();
							value = rs.getDouble(2);
							jsonObjectBuilder.add("key", "Line 6");
							jsonObjectBuilder.add("date", chartFormat.format(new Date(timestamp)));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						
						if(value!=-255){
							jsonObjectBuilder.add("key", "Line 6");
							jsonObjectBuilder.add("date", chartFormat.format(new Date()));
							jsonObjectBuilder.add("value", value);
							jsonArrayBuilder.add(jsonObjectBuilder);
						}
						rs.close();
					}
				
					
				s.close();
				dbConnection.close();
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			JsonArray jsonArray = jsonArrayBuilder.build();
			return jsonArray;
		}
		return null;
	}
	/**
	 * Appends the DDL for DataPointHistory to the caller's list, and running it is left to the
	 * caller. ID is generated by the database, and DP_ID, Entry_time and Value are NOT NULL, which
	 * the readers rely on when reading getTimestamp and getDouble.
	 */
	public static void addCreateTable(List<String> dpQuery) {
		dpQuery.add("CREATE TABLE DataPointHistory (ID bigint NOT NULL GENERATED ALWAYS AS IDENTITY,"
				+ "DP_ID bigint NOT NULL,"
				+ "Entry_time timestamp NOT NULL,"
				+ "Value double NOT NULL,"
				+ "PRIMARY KEY (ID))");
	}

	
}
