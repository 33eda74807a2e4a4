/*
 * Reads rows from the APP.events table and turns them into text: a semicolon-separated export held
 * in a StringBuilder, a comma-separated export streamed to a PipedOutputStream, or a row count for
 * a filter. A lazily created single instance keeps one cached connection, and its statement and
 * result set fields are reused by every query method; those public methods are synchronized so
 * that one call cannot replace the fields while another is reading them. Each query gets its
 * connection through getDbConnection, appends the caller's filter text straight after the table
 * name, and logs any exception instead of throwing it.
 */
package com.selvevio.eventManager.repository.controller;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOfficeWeb.controller.rules.RulesController;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class DatabaseControl {

	/**
	 * Overwritten by each export query and closed once its rows are read; not shared between
	 * concurrent calls because the methods using it are synchronized.
	 */
	private ResultSet resultSet;
	private PreparedStatement statement;
	/**
	 * Created on the first call to getDatabaseInstance and returned by every later call.
	 */
	private static DatabaseControl dbC;
	private Connection dbConnection = null;

	private DatabaseControl() {
		
	}

	public static DatabaseControl getDatabaseInstance() {
		if (dbC == null) {
			dbC = new DatabaseControl();
		}
		return dbC;
	}

	/**
	 * Asks DbConnector for a connection only when none is cached or the cached one is closed;
	 * otherwise the same connection is reused. Any exception is logged and gives null, and every
	 * caller then skips its query.
	 */
	private Connection getDbConnection() {
		try {
			if (dbConnection == null || dbConnection.isClosed()) {
				dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			}
			return dbConnection;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Returns null when there is no connection or the query fails before any rows are read. If
	 * reading fails partway through, the rows appended so far are returned. Rows come newest first
	 * because of the ORDER BY on EVENT_TIME.
	 */
	public synchronized StringBuilder exportFilteredEvents(String SELECT_WHERE) {
		StringBuilder sb = null;
		try {
			Connection connection = getDbConnection();
			if (connection != null) {
				this.statement = connection
						.prepareStatement("SELECT * FROM APP.events " + SELECT_WHERE + " ORDER BY EVENT_TIME DESC");
				
				// The JDBC timeout is given in seconds.
				statement.setQueryTimeout(10);
				this.resultSet = statement.executeQuery();
				
				if (this.resultSet != null) {
					sb = new StringBuilder();
					sb.append("EVENT_ID;EVENT_TIME;EVENT_ACK_TIME;EVENT_ACK_USER_ID;EVENT_RELEVANCE;EVENT_SEVERITY;EVENT_SRC;EVENT_SRC_ID;EVENT_MESSAGE\n");
					while (this.resultSet.next()) {
						String EVENT_TIME = null;
						String EVENT_ACK_TIME = null;
						String EVENT_ACK_USER_ID=null;

						long EVENT_ID = this.resultSet.getLong("EVENT_ID");
						// EVENT_TIME is written as day.month.year followed by 24-hour time with
						// seconds, and a null becomes an empty field. EVENT_ACK_TIME drops the
						// seconds (%TR), and a null is written as NO ACK.
						if(this.resultSet.getTimestamp("EVENT_TIME")!=null) {EVENT_TIME = String.format("%1$td.%1$tm.%1$tY %1$TT", this.resultSet.getTimestamp("EVENT_TIME"));}else {EVENT_TIME="";}
						if(this.resultSet.getTimestamp("EVENT_ACK_TIME")!=null) {EVENT_ACK_TIME = String.format("%1$td.%1$tm.%1$tY %1$TR", this.resultSet.getTimestamp("EVENT_ACK_TIME"));}else {EVENT_ACK_TIME="NO ACK";};
						if(this.resultSet.getString("EVENT_ACK_USER_ID") !=null) {EVENT_ACK_USER_ID = this.resultSet.getString("EVENT_ACK_USER_ID");}else {EVENT_ACK_USER_ID="";}
						long EVENT_RELEVANCE = this.resultSet.getLong("EVENT_RELEVANCE");
						long EVENT_SEVERITY = this.resultSet.getLong("EVENT_SEVERITY");
						int EVENT_SRC = this.resultSet.getInt("EVENT_SRC");
						String EVENT_SRC_ID = this.resultSet.getString("EVENT_SRC_ID");
						String EVENT_MESSAGE = this.resultSet.getString("EVENT_MESSAGE");
						// The numeric relevance, severity and source codes are turned into
						// EventsConfig enum names. Fields follow the same order as the header
						// line.
						sb.append(EVENT_ID + ";" + EVENT_TIME + ";" + EVENT_ACK_TIME + ";" + EVENT_ACK_USER_ID + ";" + EventsConfig.Relevance.valueOf(EVENT_RELEVANCE).toString() + ";" +EventsConfig.Severity.valueOf(EVENT_SEVERITY).toString() + ";" + EventsConfig.Source.valueOf(EVENT_SRC).toString() + ";" + EVENT_SRC_ID + ";" + EVENT_MESSAGE +"\n");
					}
					this.resultSet.close();

				}
				if (this.statement != null && !this.statement.isClosed()) {
					this.statement.close();
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return sb;
	}
	
	/**
	 * Builds one CSV line for the visible columns, in their order. A missing or null value becomes
	 * a single space. A value containing a quote, comma, CR or LF is wrapped in quotes, with any
	 * inner quotes doubled, so a,"b" becomes "a,""b""".
	 */
	public String fillEventFields(List<String> visibleColumns, HashMap<String, Object> values){
		String event = visibleColumns.stream().map(i -> (values.get(i) != null ? values.get(i).toString() : " ")).map(v -> v.matches("(?s).*[\",\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v).collect(Collectors.joining(","));
		return event;
	}
	
	/**
	 * Binds each eventsTypes entry to the placeholder at its 1-based position. It writes a header
	 * and then one CSV line per row to pos. Unlike exportFilteredEvents, it adds no ORDER BY, and
	 * it returns nothing: failures are only logged.
	 */
	public synchronized void exportFilteredEventsPiped(String SELECT_WHERE, PipedOutputStream pos, ArrayList<String> visibleColumns, Integer[] eventsTypes) {
		try {
			Connection connection = getDbConnection();
			if (connection != null) {
				this.statement = connection.prepareStatement("SELECT * FROM APP.events " + SELECT_WHERE);
				for (int i = 0; eventsTypes != null && i < eventsTypes.length; i++)
					statement.setInt(i + 1, eventsTypes[i]);
				// The rule list is loaded once and then reused to resolve the rule name for every
				// row.
				RulesController ruleCtrl = RulesController.getRulesController();
				List<RuleEntity> rules = ruleCtrl.getAllRules();
				
				statement.setQueryTimeout(10);
				this.resultSet = statement.executeQuery();
				
				if (this.resultSet != null) {
					
					//prepare message header
					String headers = visibleColumns.stream().map(Object::toString).collect(Collectors.joining(","));
					headers += "\n";
					// getBytes encodes with the platform default charset.
					pos.write(headers.getBytes());
					
					while (this.resultSet.next()) {
						String EVENT_TIME = null;
						String EVENT_ACK_TIME = null;
						String EVENT_ACK_USER_ID=null;
						
						if(this.resultSet.getTimestamp("EVENT_TIME")!=null) {
							EVENT_TIME = String.format("%1$td.%1$tm.%1$tY %1$TT", this.resultSet.getTimestamp("EVENT_TIME"));
						}else {
							EVENT_TIME="";
						}
						if(this.resultSet.getTimestamp("EVENT_ACK_TIME")!=null) {
							EVENT_ACK_TIME = String.format("%1$td.%1$tm.%1$tY %1$TR", this.resultSet.getTimestamp("EVENT_ACK_TIME"));
						}else {
							EVENT_ACK_TIME="NO ACK";
						};
						if(this.resultSet.getString("EVENT_ACK_USER_ID") !=null) {
							EVENT_ACK_USER_ID = this.resultSet.getString("EVENT_ACK_USER_ID");
						}else {
							EVENT_ACK_USER_ID="";
						}
						long EVENT_RELEVANCE = this.resultSet.getLong("EVENT_RELEVANCE");
						long EVENT_SEVERITY = this.resultSet.getLong("EVENT_SEVERITY");
						int EVENT_SRC = this.resultSet.getInt("EVENT_SRC");
						String EVENT_SRC_ID = this.resultSet.getString("EVENT_SRC_ID");
						String RULE_ID = this.resultSet.getString("RULE_ID");
						String EVENT_MESSAGE = this.resultSet.getString("EVENT_MESSAGE");
						
						HashMap<String, Object> values = new HashMap<>();
						values.put("EVENT_TIME", EVENT_TIME);
						values.put("EVENT_ACK_TIME", EVENT_ACK_TIME);
						values.put("EVENT_ACK_USER_ID", EVENT_ACK_USER_ID);
						values.put("EVENT_RELEVANCE", EventsConfig.Relevance.valueOf(EVENT_RELEVANCE));
						values.put("EVENT_SEVERITY", EventsConfig.Severity.valueOf(EVENT_SEVERITY));
						values.put("EVENT_SRC", EventsConfig.Source.valueOf(EVENT_SRC));
						// Replaces the raw source id with a labelled form where a matching device
						// node exists.
						values.put("EVENT_SRC_ID", getEventSrc(EVENT_SRC, EVENT_SRC_ID));
						values.put("EVENT_MESSAGE", EVENT_MESSAGE);
						// A null or non-numeric RULE_ID makes parseLong throw, and any failure in
						// the name lookup leaves the column empty instead of ending the export.
						try {
						values.put("RULE_ID", ruleCtrl.getRuleNameByRuleId(Long.parseLong(RULE_ID), rules));
						}catch(Exception e) {values.put("RULE_ID","");}
						// Only keys named in visibleColumns reach the output; the other map
						// entries are ignored.
						String ev = fillEventFields(visibleColumns, values) + "\n" ;
						pos.write(ev.getBytes());
					}
					this.resultSet.close();
				}
				if (this.statement != null && !this.statement.isClosed()) {
					this.statement.close();
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	/**
	 * The language passed to getLabel when getEventSrc builds source names.
	 */
	private String language = "PL";

	private String getEventSrc(int EVENT_SRC, String EVENT_SRC_ID) {
		String eventSrc = null;
		
		//trigger device id
		if(EVENT_SRC == EventsConfig.Source.DEVICE.getId() || EVENT_SRC ==  EventsConfig.Source.SMART_OFFICE.getId() ||  EVENT_SRC ==  EventsConfig.Source.SMART_DIRECTOR.getId()) {
			List<DeviceNode> snd = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(EVENT_SRC_ID);
			if(snd != null && !snd.isEmpty()) {
				//get alias of parent smart director if exist
				 if(snd.get(0) instanceof SmartDirectorNode && snd.get(0).getParent() != null) {
					 String name = (snd.get(0).getParent().getLabel(language));
					 eventSrc = name + " (" + EVENT_SRC_ID + ")";
				 }else {
					 //get alias
					 String name = (snd.get(0).getLabel(language));
					 eventSrc = name + " (" + EVENT_SRC_ID + ")";
				 }
			}
		}
		if(eventSrc == null) {  //no device node found or source is not a device
			eventSrc =  EVENT_SRC_ID;
		}	
		return eventSrc;
	}
	
	/**
	 * Returns 0 when there is no connection or the query fails. Unlike the exports, it reads
	 * through a local ResultSet and sets no query timeout.
	 */
	public synchronized int getDataSize(String SELECT_WHERE) {
		int filterCounter = 0;
		try {
			Connection connection = getDbConnection();
			if (connection != null) {
				if (SELECT_WHERE == "") {
					this.statement = connection.prepareStatement("SELECT COUNT(*) FROM APP.events");

				} else {
					this.statement = connection
							.prepareStatement("SELECT COUNT(*) FROM APP.events " + SELECT_WHERE);
				}
				ResultSet rs = this.statement.executeQuery();
				if (rs != null) {
					// COUNT(*) yields a single row, so the loop stores that one value.
					while (rs.next()) {
						filterCounter = rs.getInt(1);
					}
					rs.close();
				}
				if (this.statement != null && !this.statement.isClosed()) {
					this.statement.close();
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return filterCounter;
	}
	
}
