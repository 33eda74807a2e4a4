package com.selvevio.smartOffice.model.smartStatistics;

import java.sql.Timestamp;

/**
 * One history a smart director logs (a row of HistoryDetails): its name and dotstring, the unit of
 * its values, its index in the director's status XML and how the director keeps its history
 * files, with the database id, the start of the history, the last update stored and the last
 * update the director reports.
 */
public class HistoryDetail {

	/**
	 * How the director writes the history files: none, a file a day with one value a minute
	 * (HOURLY) or a file a month with one value every 15 minutes (DAILY).
	 */
	public enum HistoryFileMode {
		DISABLED,
		HOURLY,
		DAILY;

		/**
		 * Reads the config value, given as the mode's index or name. Anything else, null included,
		 * is DISABLED.
		 */
		static HistoryFileMode fromConfig(String value) {
			if (value != null) {
				String trimmed = value.trim();
				for (HistoryFileMode mode : values()) {
					// Matches the name in any case, or the ordinal as digits: "1", "hourly" and "
					// HOURLY " all give HOURLY.
					if (mode.name().equalsIgnoreCase(trimmed) || Integer.toString(mode.ordinal()).equals(trimmed))
						return mode;
				}
			}
			return DISABLED;
		}
	}

	private final String historyName;
	private String dotstring;
	private String unitValue;
	/**
	 * -1 unless the five-argument constructor sets the index into the status XML.
	 */
	private int idx = -1;
	private HistoryFileMode fileMode = HistoryFileMode.DISABLED;

	private Integer dbId;
	private Timestamp historyStart;
	private Timestamp lastUpdate;
	private Timestamp xmlLastUpdate;
	/**
	 * Starts as NEW, so a history not read from the database is loaded in full on the next sync.
	 */
	private StatisticDB.DirectorMode historyMode = StatisticDB.DirectorMode.NEW;

	public HistoryDetail(String historyName, String dotstring) {
		this.historyName = historyName;
		this.dotstring = dotstring;
	}

	public HistoryDetail(String historyName, String dotstring, String unitValue, int idx, String historyFileMode) {
		this(historyName, dotstring);
		this.unitValue = unitValue;
		this.idx = idx;
		this.fileMode = HistoryFileMode.fromConfig(historyFileMode);
	}

	/**
	 * Takes over what the database holds of this history; mode is the stored ordinal of the
	 * DirectorMode.
	 */
	public void setDbData(int dbId, Timestamp historyStart, Timestamp lastUpdate, int mode) {
		this.dbId = dbId;
		this.historyStart = historyStart;
		this.lastUpdate = lastUpdate;
		// A stored ordinal out of range keeps the current mode (NEW on a fresh object) instead of
		// throwing.
		if (mode >= 0 && mode < StatisticDB.DirectorMode.values().length)
			this.historyMode = StatisticDB.DirectorMode.values()[mode];
	}

	public String getHistoryName() {
		return historyName;
	}

	public String getDotstring() {
		return dotstring;
	}

	public void setDotstring(String dotstring) {
		this.dotstring = dotstring;
	}

	public String getUnitValue() {
		return unitValue;
	}

	public HistoryDetail setUnitValue(String unitValue) {
		this.unitValue = unitValue;
		return this;
	}

	public int getIdx() {
		return idx;
	}

	public HistoryFileMode getFileMode() {
		return fileMode;
	}

	/**
	 * Null until the history is stored in the database.
	 */
	public Integer getDbId() {
		return dbId;
	}

	/**
	 * Returns this, so setters can be chained.
	 */
	public HistoryDetail setDbId(int dbId) {
		this.dbId = dbId;
		return this;
	}

	public Timestamp getHistoryStart() {
		return historyStart;
	}

	public HistoryDetail setHistoryStart(Timestamp historyStart) {
		this.historyStart = historyStart;
		return this;
	}

	public Timestamp getLastUpdate() {
		return lastUpdate;
	}

	public Timestamp getXmlLastUpdate() {
		return xmlLastUpdate;
	}

	public void setXmlLastUpdate(Timestamp xmlLastUpdate) {
		this.xmlLastUpdate = xmlLastUpdate;
	}

	public StatisticDB.DirectorMode getHistoryMode() {
		return historyMode;
	}

	public void setHistoryMode(StatisticDB.DirectorMode historyMode) {
		this.historyMode = historyMode;
	}
}
