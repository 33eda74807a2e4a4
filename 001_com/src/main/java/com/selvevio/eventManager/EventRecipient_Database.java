/*
 * Writes events into the events table over one JDBC connection taken from the DbConnector
 * singleton, and keeps in-memory counts of unacknowledged events per severity band together with
 * "no ... since" timestamps. event inserts one row per call. event_accumulated inserts a row once
 * and then rewrites that same row on later calls, locating it by an id kept in the source. The
 * counters are rebuilt from the table at construction and after bulk acknowledge or delete, and
 * are adjusted step by step on insert and on acknowledge. After a database failure the connection
 * is closed and fetched again, and events that arrive during that reconnect, or while the server
 * is locked, are dropped.
 */
package com.selvevio.eventManager;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

public class EventRecipient_Database extends EventRecipient
{
	/**
	 * Shared by every method. reInitDbConnection replaces it and unregister closes it and sets it
	 * to null; most query methods do nothing while it is null.
	 */
	private Connection dbConnection = null;
	/**
	 * Formats the "since" part of accumulated messages as day.month.year, hour:minute:second.
	 */
	private SimpleDateFormat sdf = null;
	
	public EventRecipient_Database(String recipient_id)
	{
		super(recipient_id);
		sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
		
		try
		{
			dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			
			// Counters are loaded only after the connection is obtained; if getDbConnection
			// throws, this call is skipped and the counters keep their field defaults.
			initEventCounters();
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type, EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode, String event_text)
	{
		// Dropped events are not queued. Relevance and severity are stored from the low and high
		// nibbles of event_mode inside event_insert, not from the separate enum arguments.
		if (DbConnector.getDbConnectorInstance().serverLocked || connectionReInitInProgress)
			return;

		event_insert(timestamp, event_source, source_id, event_type, event_mode, event_text);
	}
	
	/**
	 * Keeps one row per accumulated source: the id held by the source, where -1 means none yet,
	 * selects between inserting a row and updating the existing one.
	 */
	public void event_accumulated(AccumulatedDbLogSource accumulatedMessageSource, long timestamp, EventsConfig.Source event_source, String source_id, int event_type, long event_mode, String event_text)
	{
		if (DbConnector.getDbConnectorInstance().serverLocked || connectionReInitInProgress)
			return;
		
		try
		{
			long accumulatedMessageId = accumulatedMessageSource.getAccumulatedMessageId();
			
			// If this insert fails, -2 is stored; the next call then takes the update branch,
			// matches no row and inserts again.
			if (accumulatedMessageId == -1)
			{
				accumulatedMessageId = event_insert(timestamp, event_source, source_id, event_type, event_mode, event_text);
				
				accumulatedMessageSource.setAccumulatedMessageId(accumulatedMessageId);
			}
			else
			{
				sdf.format(new Date());
				// Elapsed time is split into parts, e.g. 90061000 ms gives 1 day, 1 hour, 1
				// minute, 1 second; leftover milliseconds are dropped by getSeconds.
				long duration_ms = System.currentTimeMillis() - accumulatedMessageSource.getInitialAccumulatedMessageTimestamp();
				java.time.Duration duration = java.time.Duration.ofMillis(duration_ms);
				long days = duration.toDays();
				duration = duration.minusDays(days);
				long hours = duration.toHours();
				duration = duration.minusHours(hours);
				long minutes = duration.toMinutes();
				duration = duration.minusMinutes(minutes);
				long seconds = duration.getSeconds();				
				
				// Built from the caller's event_text each time, so the bracketed suffix replaces
				// the previous one rather than piling up.
				String message = event_text+" [since "+sdf.format(new Date(accumulatedMessageSource.getInitialAccumulatedMessageTimestamp()))+", duration: "+days+" day(s), "+hours+" hour(s), "+minutes+" minute(s), "+seconds+" second(s)]";
				
				// Unlike event_insert, an unusable connection here just returns, with no reconnect
				// and no counter change.
				if (dbConnection == null || dbConnection.isClosed() || !dbConnection.isValid(2))
					return;
				
				// The acknowledgement state is read before the update because the update
				// overwrites EVENT_ACK_TIME; it decides below whether the counters must be
				// rebuilt.
				boolean wasAcknowledged = false;
				PreparedStatement pstmt_select = dbConnection.prepareStatement("SELECT EVENT_ACK_TIME FROM events WHERE EVENT_ID = ? AND EVENT_SRC_ID = ?");
				pstmt_select.setLong(1, accumulatedMessageId);
				pstmt_select.setString(2, source_id);
				ResultSet rs_select = pstmt_select.executeQuery();
				if (rs_select.next())
					wasAcknowledged = rs_select.getTimestamp(1) != null;
				rs_select.close();
				pstmt_select.close();
				
				PreparedStatement pstmt_update = dbConnection.prepareStatement("UPDATE events SET EVENT_TIME = ?, EVENT_ACK_TIME = ?, EVENT_ACK_USER_ID = ?, EVENT_MESSAGE = ? WHERE EVENT_ID = ? AND EVENT_SRC_ID = ?");

				java.sql.Timestamp timestampObj = new Timestamp(timestamp);
				// The row takes the time of the latest occurrence.
				pstmt_update.setTimestamp(1, timestampObj != null ? timestampObj : new Timestamp(System.currentTimeMillis()));
				
				// Auto-acknowledged events get the event time as ack time and "System" as user;
				// any other event clears both, so a row acknowledged earlier becomes
				// unacknowledged again.
				if (EventManager.getEventManager().isAutoAckMessage(event_type, EventsConfig.Severity.valueOf(event_mode&0xf0L)))
				{
					timestampObj = new Timestamp(timestamp);
					pstmt_update.setTimestamp(2, timestampObj != null ? timestampObj : new Timestamp(System.currentTimeMillis()));
					pstmt_update.setString(3, "System");
				}
				else
				{
					pstmt_update.setNull(2, java.sql.Types.TIMESTAMP);
					pstmt_update.setNull(3, java.sql.Types.VARCHAR);
				}
					
				pstmt_update.setString(4, message);
				pstmt_update.setLong(5, accumulatedMessageId);
				pstmt_update.setString(6, source_id);
				// Zero rows affected means no row with this id and source id exists any more.
				int affectedRows = pstmt_update.executeUpdate();
				
				pstmt_update.close();
				
				if (affectedRows != 0)
				{
					// an acknowledged entry may have become unacknowledged again
					if (wasAcknowledged && !EventManager.getEventManager().isAutoAckMessage(event_type, EventsConfig.Severity.valueOf(event_mode&0xf0L)))
						initEventCounters();
					// No new row was created, so messageCounter is not incremented; only the
					// "since" timestamp for the severity is refreshed.
					updateEventTimestamp(event_type, event_mode);
				}
				else
				{
					// the accumulated entry no longer exists, so a new one is created
					accumulatedMessageId = event_insert(timestamp, event_source, source_id, event_type, event_mode, event_text);
					accumulatedMessageSource.setAccumulatedMessageId(accumulatedMessageId);
				}
			}
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			
			// Any failure in the select or the update leads to a reconnect; this occurrence is not
			// written.
			reInitDbConnection();
		}
	}

	/**
	 * Returns the generated EVENT_ID, -2 when the connection was unusable or the insert threw, or
	 * -1 when no key came back. updateEventCounters runs after the try block, so it runs whether
	 * or not the row was written.
	 */
	private long event_insert(long timestamp, EventsConfig.Source event_source, String source_id, int event_type, long event_mode, String event_text)
	{
		long msgId = -1;
		
		try
		{
			if (dbConnection == null || dbConnection.isClosed() || !dbConnection.isValid(2))
			{
				// Reconnects and reports -2; the event itself is not retried.
				reInitDbConnection();
				
				msgId = -2;
			}
			else
			{
				// RETURN_GENERATED_KEYS is needed so the new EVENT_ID can be read back after the
				// insert.
				PreparedStatement stmt_insert = dbConnection.prepareStatement("INSERT INTO events (EVENT_TIME, EVENT_ACK_TIME, EVENT_ACK_USER_ID, EVENT_RELEVANCE, EVENT_SEVERITY, EVENT_SRC, EVENT_SRC_ID, EVENT_TYPE, EVENT_MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
		       
				java.sql.Timestamp timestampObj = new Timestamp(timestamp);
				stmt_insert.setTimestamp(1, timestampObj != null ? timestampObj : new Timestamp(System.currentTimeMillis()));
				
				if (EventManager.getEventManager().isAutoAckMessage(event_type, EventsConfig.Severity.valueOf(event_mode&0xf0L)))
				{
					timestampObj = new Timestamp(timestamp);
					stmt_insert.setTimestamp(2, timestampObj != null ? timestampObj : new Timestamp(System.currentTimeMillis()));
					stmt_insert.setString(3, "System");
				}
				else
				{
					stmt_insert.setNull(2, java.sql.Types.TIMESTAMP);
					stmt_insert.setNull(3, java.sql.Types.VARCHAR);
				}
				
				// The low four bits are stored as relevance and the next four as severity, e.g.
				// event_mode 0x43 gives relevance 3 and severity 0x40 (64).
				stmt_insert.setLong(4, event_mode&0xfL);
				stmt_insert.setLong(5, event_mode&0xf0L);
				stmt_insert.setInt(6, event_source.getId());
				stmt_insert.setString(7, source_id);
				stmt_insert.setInt(8, event_type);
				stmt_insert.setString(9, event_text);;
				
				stmt_insert.executeUpdate();
				
				java.sql.ResultSet rs = stmt_insert.getGeneratedKeys();
				
				if (rs != null && rs.next())
					msgId = rs.getLong(1);
				
				if (rs != null)
					rs.close();
				
				stmt_insert.close();
			}
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			
			reInitDbConnection();
			
			msgId = -2;
		}
		
		updateEventCounters(event_type, event_mode);
		
		return msgId;
	}

	@Override
	public void register()
	{
		// Adds this recipient to EventManager under its recipient id so events start arriving.
		EventManager.getEventManager().registerRecipient(recipient_id, this);
	}

	@Override
	public void unregister()
	{
		try
		{
			// After this, the query methods do nothing, but the next event_insert finds the null
			// connection and fetches a new one.
			if (dbConnection != null)
			{
				dbConnection.close();
				dbConnection = null;
			}
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * True only while reInitDbConnection runs; event and event_accumulated drop events while it is
	 * set, and a nested call to reInitDbConnection returns at once.
	 */
	private boolean connectionReInitInProgress = false;
	private void reInitDbConnection()
	{
		if (connectionReInitInProgress)
			return;
			
		connectionReInitInProgress = true;
		
		try
		{
			// The old connection is closed first; a failure to close is logged and ignored so that
			// a new one is still fetched.
			if (dbConnection != null)
			{
				dbConnection.close();
				dbConnection = null;
			}
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		try
		{
			// If this throws, dbConnection stays null and the next event_insert tries again.
			dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		// Cleared even when fetching failed, so later events can trigger another attempt.
		connectionReInitInProgress = false;
	}
	
	
	
	
	/**
	 * Counts every unacknowledged row. Returns 0 when there is no connection or the query fails,
	 * so 0 does not tell "none" apart from "failed".
	 */
	public int checkIfAnyUnacceptedEvent()
	{
		int unacceptedMessagesCount = 0;
		
		if (dbConnection != null)
		{
			try
			{
				Statement s = dbConnection.createStatement();
				
				s.executeQuery("SELECT COUNT(*) FROM APP.EVENTS WHERE EVENT_ACK_TIME IS NULL");
				
				java.sql.ResultSet rs = s.getResultSet();
				
		    	if (rs.next())
		    		unacceptedMessagesCount = rs.getInt(1);
		    	
		    	rs.close();
				
		    	s.close();
			}
			catch (Exception e)
			{
				// Failures go both to the server's database log and to the debug log.
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		return unacceptedMessagesCount;
	}
	
	public int checkIfAnyUnacceptedSmartOfficeEvent()
	{
		String where = "";
		
		// event types that count for the SmartOffice view
		where = "EVENT_TYPE IN (2, 1, 0, 22, 23, 24, 25, 26, 4, 5, 6, 7, 9, 8)";
		int unacceptedMessagesCount = 0;
		
		if (dbConnection != null)
		{
			try
			{
				Statement s = dbConnection.createStatement();
				
				// where is set to a non-empty list just above, so the AND clause is always added.
				s.executeQuery("SELECT COUNT(*) FROM APP.EVENTS WHERE EVENT_ACK_TIME IS NULL" + (where.equals("") ? "" : (" AND "+where)));
				
				java.sql.ResultSet rs = s.getResultSet();
		    	
		    	if (rs.next())
		    		unacceptedMessagesCount = rs.getInt(1);
		    	
		    	rs.close();
		    	s.close();
			}
			catch (Exception e)
			{
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		return unacceptedMessagesCount;
	}

	
	/**
	 * logIds must not be null, because its length is read outside the try block; an empty array
	 * does nothing.
	 */
	public void ackEvents(Long[] logIds, String usrName)
	{
		if (logIds.length > 0 && dbConnection != null)
		{
			try
			{
				String logIdsList = "";
				
				for (int i=0; i<logIds.length; ++i)
				{
					long logId = logIds[i];
					
					// Ids are joined into an IN list, e.g. {5, 7, 9} gives "5, 7, 9".
					logIdsList += logId + (i < logIds.length -1 ? ", " : "");
				}
				
				// The same Timestamp is used in the update and in the select below, so the select
				// finds only the rows that this call stamped with this user.
				java.sql.Timestamp time = new java.sql.Timestamp(new java.util.Date().getTime());				
				// Rows already acknowledged are excluded, so acknowledging them again does not
				// lower any counter.
				PreparedStatement s = dbConnection.prepareStatement("UPDATE EVENTS SET EVENT_ACK_USER_ID=?, EVENT_ACK_TIME=? WHERE EVENT_ID IN ("+logIdsList+") AND EVENT_ACK_TIME IS NULL");
				s.setString(1, usrName);
				s.setTimestamp(2, time);
				int tmp = s.executeUpdate();
				if (tmp != 0)
				{
					// lower the counters by the events acknowledged just now
					PreparedStatement select = dbConnection.prepareStatement("SELECT EVENT_SEVERITY FROM EVENTS WHERE EVENT_ID IN ("+logIdsList+") AND EVENT_ACK_TIME=? AND EVENT_ACK_USER_ID=?");
					select.setTimestamp(1, time);
					select.setString(2, usrName);
					ResultSet rs = select.executeQuery();
						
					while (rs.next())
					{
						int severity = rs.getInt("EVENT_SEVERITY");
						
						// Each band counter is lowered once per acknowledged row and never below
						// zero; messageCounter stays the same because the rows remain.
						if ((severity == EventsConfig.Severity.CRITICAL.getId() || severity == EventsConfig.Severity.ALERT.getId() || severity == EventsConfig.Severity.EMERGENCY.getId()) && criticalAndHigherCounter > 0)
							--criticalAndHigherCounter;
						else if (severity == EventsConfig.Severity.ERROR.getId() && errorCounter > 0)
							--errorCounter;
						else if (severity == EventsConfig.Severity.WARNING.getId() && warningCounter > 0)
							--warningCounter;
					}
					
					rs.close();
					select.close();
				}
				
		    	s.close();
			}
			catch (Exception e)
			{
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * WHERE_CLAUSULE is appended as given after the SET part, so it has to be a complete trailing
	 * clause including the WHERE keyword; an empty string acknowledges every row.
	 */
	public void ackFilteredEvents(String WHERE_CLAUSULE, String usrName)
	{
		if (dbConnection != null)
		{
			try
			{
				String query = "UPDATE EVENTS SET EVENT_ACK_TIME = CURRENT_TIMESTAMP, EVENT_ACK_USER_ID = ? " + WHERE_CLAUSULE;
				PreparedStatement s = dbConnection.prepareStatement(query);
				s.setString(1, usrName);
				int tmp = s.executeUpdate();
				if (tmp != 0)
				{
					// The count is reported as a system event, and the counters are then recounted
					// from the table instead of being adjusted one row at a time.
					EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, "User " + usrName + " acknowledged " + tmp + " event(s)");
					initEventCounters();
				}
			}
			catch (Exception e)
			{
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * QUERY is run as a complete SQL statement; usrName appears only in the report message.
	 */
	public void deleteFilteredEvents(String QUERY, String usrName)
	{
		if (dbConnection != null)
		{
			try
			{
				Statement s = dbConnection.createStatement();
				int tmp = s.executeUpdate(QUERY);
				if (tmp != 0)
				{
					EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, "User " + usrName + " deleted " + tmp + " event from database");
					// Deleted rows can no longer be read, so the counters are recounted from the
					// table.
					initEventCounters();
				}
			}
			catch (Exception e)
			{
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/******************event counters and notify statuses*******************/
	public static int MESSAGE_COUNTER = 1;
	public static int CRITICAL_AND_HIGHER_COUNTER = 2;
	public static int NO_CRITICAL_SINCE = 3;
	public static int ERROR_COUNTER = 4;
	public static int NO_ERROR_SINCE = 5;
	public static int WARNING_COUNTER = 6;
	public static int NO_WARNING_SINCE = 7;
	
	/**
	 * Earliest EVENT_TIME in the table, or 0 when the table is empty; it is the fallback "since"
	 * value for a band with no acknowledged event.
	 */
	long minTimestamp = 0;
	private long messageCounter = 0; 
	private long criticalAndHigherCounter = 0;
	/**
	 * The "since" fields start at construction time until initEventCounters or a new event
	 * overwrites them.
	 */
	private long noCriticalSince = System.currentTimeMillis();
	private long errorCounter = 0;
	private long noErrorSince = System.currentTimeMillis();
	private long warningCounter = 0;
	private long noWarningSince = System.currentTimeMillis();
	
	/**
	 * One aggregate query gives the total row count and the unacknowledged counts per severity
	 * band, then MIN and three MAX queries give each band's latest acknowledged event time. On any
	 * exception the band counters and "since" values become -1, which readers see as the failure
	 * marker, while messageCounter keeps its old value.
	 */
	private void initEventCounters()
	{
		try
		{
			// On an empty table COUNT is 0 and the SUMs are SQL NULL, which getInt reads as 0.
			String query = "SELECT COUNT(*) as total, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY >= 80 AND EVENT_SEVERITY <= 112 THEN 1 ELSE 0 END) as critical, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY = 64 THEN 1 ELSE 0 END) as error, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY = 48 THEN 1 ELSE 0 END) as warning FROM  APP.events";
			
			Statement stmt = dbConnection.createStatement();
			
			ResultSet rs = stmt.executeQuery(query);
			
			if (rs != null)
			{
				if (rs.next())
				{
					messageCounter = rs.getInt("total");
					criticalAndHigherCounter = rs.getInt("critical");
					errorCounter = rs.getInt("error");
					warningCounter = rs.getInt("warning");
				}
				
				rs.close();
			}
			else
			{
				criticalAndHigherCounter = -1;
				errorCounter = -1;
				warningCounter = -1;
			}
			
			query = "SELECT MIN(EVENT_TIME) FROM APP.events";
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					minTimestamp = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : 0;
				
				rs.close();
			}
			
			
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY >= 80 AND EVENT_SEVERITY <= 112";
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noCriticalSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noCriticalSince = -1;
			
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY = 64";
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noErrorSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noErrorSince = -1;
				
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY = 48";
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noWarningSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noWarningSince = -1;
			
			stmt.close();
		}
		catch (Exception e)
		{
			criticalAndHigherCounter = -1;
			errorCounter = -1;
			warningCounter = -1;
			
			noCriticalSince = -1;
			noErrorSince = -1;
			noWarningSince = -1;
			
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Acts only in server mode. Every event raises messageCounter, but only events that are not
	 * auto-acknowledged raise a band counter and set that band's "since" value to the current
	 * time.
	 */
	public void updateEventCounters(int event_type, long event_mode)
	{
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
			return;

		++messageCounter;
		
		boolean autoAckMessage = EventManager.getEventManager().isAutoAckMessage(event_type, EventsConfig.Severity.valueOf(event_mode&0xf0L));
		
		if (!autoAckMessage)
		{
			long event_severity = event_mode&0xf0L;
			// Compares the high nibble of event_mode with the enum ids, e.g. a mode whose masked
			// value equals ERROR's id raises errorCounter and sets noErrorSince.
			if (event_severity == EventsConfig.Severity.EMERGENCY.getId())
			{
				++criticalAndHigherCounter;
				noCriticalSince = System.currentTimeMillis();
			}
			else if (event_severity == EventsConfig.Severity.ALERT.getId())
			{
				++criticalAndHigherCounter;
				noCriticalSince = System.currentTimeMillis();
			}
			else if (event_severity == EventsConfig.Severity.CRITICAL.getId())
			{
				++criticalAndHigherCounter;
				noCriticalSince = System.currentTimeMillis();
			}
			else if (event_severity == EventsConfig.Severity.ERROR.getId())
			{
				++errorCounter;
				noErrorSince = System.currentTimeMillis();
			}
			else if (event_severity == EventsConfig.Severity.WARNING.getId())
			{
				++warningCounter;
				noWarningSince = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Same severity mapping as updateEventCounters but without counting; the accumulated-update
	 * path uses it because no new row was created there.
	 */
	public void updateEventTimestamp(int event_type, long event_mode)
	{
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
			return;

		boolean autoAckMessage = EventManager.getEventManager().isAutoAckMessage(event_type, EventsConfig.Severity.valueOf(event_mode&0xf0L));
		
		if (!autoAckMessage)
		{
			long event_severity = event_mode&0xf0L;
			if (event_severity == EventsConfig.Severity.EMERGENCY.getId())
				noCriticalSince = System.currentTimeMillis();
			else if (event_severity == EventsConfig.Severity.ALERT.getId())
				noCriticalSince = System.currentTimeMillis();
			else if (event_severity == EventsConfig.Severity.CRITICAL.getId())
				noCriticalSince = System.currentTimeMillis();
			else if (event_severity == EventsConfig.Severity.ERROR.getId())
				noErrorSince = System.currentTimeMillis();
			else if (event_severity == EventsConfig.Severity.WARNING.getId())
				noWarningSince = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns a new map built from the cached fields, keyed by the constants above.
	 */
	public HashMap<Integer, Long> getEventCounters()
	{
		HashMap<Integer, Long> counters = new HashMap<Integer, Long>();
		
		counters.put(MESSAGE_COUNTER, messageCounter);
		counters.put(CRITICAL_AND_HIGHER_COUNTER, criticalAndHigherCounter);
		counters.put(NO_CRITICAL_SINCE, noCriticalSince);
		counters.put(ERROR_COUNTER, errorCounter);
		counters.put(NO_ERROR_SINCE, noErrorSince);
		counters.put(WARNING_COUNTER, warningCounter);
		counters.put(NO_WARNING_SINCE, noWarningSince);
		
		return counters;
	}
	
	/**
	 * An empty filter returns the cached values, and a null filter throws. Otherwise every value
	 * is recounted from the table into locals that shadow the fields, so the cached counters are
	 * left untouched.
	 */
	public HashMap<Integer, Long> getEventCounters(String where)
	{
		if (where.equals(""))
			return getEventCounters();
		
		long minTimestamp = 0;
		// Unlike in initEventCounters, the total stays -1 here when the queries fail.
		long messageCounter = -1;
		long criticalCounter = -1;
		long noCriticalSince = -1;
		long errorCounter = -1;
		long noErrorSince = -1;
		long warningCounter = -1;
		long noWarningSince = -1;
		
		try
		{
			// The filter follows WHERE here and in the MIN query but follows AND in the MAX
			// queries, so it must be a bare condition without the keyword.
			String query = "SELECT COUNT(*) as total, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY >= 80 AND EVENT_SEVERITY <= 112 THEN 1 ELSE 0 END) as critical, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY = 64 THEN 1 ELSE 0 END) as error, SUM(CASE WHEN EVENT_ACK_TIME is NULL AND EVENT_SEVERITY = 48 THEN 1 ELSE 0 END) as warning FROM  APP.events" + (!where.equals("") ? (" WHERE "+where) : "");
			
			Statement stmt = dbConnection.createStatement();
			
			ResultSet rs = stmt.executeQuery(query);
			
			if (rs != null)
			{
				if (rs.next())
				{
					messageCounter = rs.getInt("total");
					criticalCounter = rs.getInt("critical");
					errorCounter = rs.getInt("error");
					warningCounter = rs.getInt("warning");
				}
				
				rs.close();
			}
			else
			{
				criticalCounter = -1;
				errorCounter = -1;
				warningCounter = -1;
			}
			
			query = "SELECT MIN(EVENT_TIME) FROM APP.events" + (!where.equals("") ? (" WHERE "+where) : "");
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					minTimestamp = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : 0;
				
				rs.close();
			}
			
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY >= 80 AND EVENT_SEVERITY <= 112" + (!where.equals("") ? (" AND "+where) : "");
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noCriticalSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noCriticalSince = -1;
			
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY = 64" + (!where.equals("") ? (" AND "+where) : "");
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noErrorSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noErrorSince = -1;
				
			query = "SELECT MAX(EVENT_TIME) FROM APP.events WHERE EVENT_ACK_TIME is not NULL AND EVENT_SEVERITY = 48" + (!where.equals("") ? (" AND "+where) : "");
			rs = stmt.executeQuery(query);
			if (rs != null)
			{
				if (rs.next())
					noWarningSince = rs.getTimestamp(1) != null ? rs.getTimestamp(1).getTime() : minTimestamp;
				
				rs.close();
			}
			else
				noWarningSince = -1;
			
			stmt.close();
		}
		catch (Exception e)
		{
			criticalCounter = -1;
			errorCounter = -1;
			warningCounter = -1;
			
			noCriticalSince = -1;
			noErrorSince = -1;
			noWarningSince = -1;
			
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		HashMap<Integer, Long> counters = new HashMap<Integer, Long>();
		
		counters.put(MESSAGE_COUNTER, messageCounter);
		counters.put(CRITICAL_AND_HIGHER_COUNTER, criticalCounter);
		counters.put(NO_CRITICAL_SINCE, noCriticalSince);
		counters.put(ERROR_COUNTER, errorCounter);
		counters.put(NO_ERROR_SINCE, noErrorSince);
		counters.put(WARNING_COUNTER, warningCounter);
		counters.put(NO_WARNING_SINCE, noWarningSince);
		
		return counters;
	}	
}
