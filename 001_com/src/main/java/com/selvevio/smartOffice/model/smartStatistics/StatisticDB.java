package com.selvevio.smartOffice.model.smartStatistics;

/**
 * The statistics database of the smart directors' histories (tables DirectorHistory,
 * HistoryDetails, HistoryDataTemporary, HistoryDataHourly and HistoryDataDaily).
 */
public final class StatisticDB {

	/**
	 * Sync state of a director or one of its histories. Stored as the ordinal in
	 * HistoryDetails.MODE, so the order of the constants must not change.
	 */
	public enum DirectorMode {
		/** Not synced yet: all stored data and the history files are loaded on the next sync. */
		NEW,
		/** Synced: only the newest samples from the status XML are merged. */
		ONLINE,
		/** Unreachable or without history: the next successful sync reloads everything. */
		OFFLINE
	}

	private StatisticDB() {
	}
}
