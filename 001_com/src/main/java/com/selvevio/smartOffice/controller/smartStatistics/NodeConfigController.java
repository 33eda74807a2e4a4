package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.configuration.NodeConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Reads and writes the statistics settings of the tree nodes (global settings on the root,
 * building settings on the buildings) in the table NodeConfig, one row a parameter. The table is
 * created on first use.
 */
public final class NodeConfigController {

	/**
	 * Upper case because getTables matches the name as the database stores it, and the unquoted
	 * NodeConfig in the CREATE statement is stored in upper case; a mixed-case name here would
	 * never be found, and the create would then fail on an existing table.
	 */
	private static final String TABLE = "NODECONFIG";

	private NodeConfigController() {
	}

	/**
	 * Loads the stored parameters of the config's node into it, over the values it already holds.
	 * Returns true when the node has stored parameters, false when it has none or the database
	 * could not be read.
	 */
	public static boolean getConfigParameters(Connection connection, NodeConfig config) {
		if (connection == null || config == null || config.getNode() == null)
			return false;
		try {
			createTableIfMissing(connection);
			boolean found = false;
			try (PreparedStatement ps = connection.prepareStatement("SELECT PARAM_NAME, PARAM_VALUE FROM APP.NodeConfig WHERE NODE_ID = ?")) {
				ps.setInt(1, config.getNode().getId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Stored values overwrite the config's own; parameters without a stored
						// row keep whatever the config held before.
						config.getParametersMap().put(rs.getString(1), rs.getString(2));
						found = true;
					}
				}
			}
			// False when the node has no rows, even though the table was read without error.
			return found;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Replaces the stored parameters of the config's node by the ones it holds, in one transaction.
	 */
	public static boolean setConfigParameters(Connection connection, NodeConfig config) {
		if (connection == null || config == null || config.getNode() == null)
			return false;
		boolean autoCommit = true;
		try {
			createTableIfMissing(connection);
			// Remember the caller's mode so the finally block can restore it whether the save
			// works or fails.
			autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			// Delete first so that parameters removed from the map also leave the table. This runs
			// inside the transaction, so a failed insert rolls it back and the old rows stay.
			deleteConfig(connection, config.getNode().getId());
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO APP.NodeConfig (NODE_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)")) {
				for (Map.Entry<String, String> parameter : config.getParametersMap().entrySet()) {
					ps.setInt(1, config.getNode().getId());
					ps.setString(2, parameter.getKey());
					ps.setString(3, parameter.getValue());
					ps.addBatch();
				}
				// An empty map stores no rows, so after the delete the node has no parameters.
				ps.executeBatch();
			}
			connection.commit();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			try {
				// Undoes the delete as well as any inserted rows.
				connection.rollback();
			} catch (SQLException rollbackError) {
				NmpLogManager.getLogManager().debugLog(rollbackError);
			}
			return false;
		} finally {
			try {
				// Runs after commit or rollback, so the connection goes back to its old mode in
				// both cases.
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * Deletes the stored settings of a node that is removed from the tree.
	 */
	public static void checkAndDeleteConfig(Connection connection, SmartOfficeNode removedNode) {
		if (connection == null || removedNode == null)
			return;
		try {
			createTableIfMissing(connection);
			deleteConfig(connection, removedNode.getId());
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	private static void deleteConfig(Connection connection, int nodeId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM APP.NodeConfig WHERE NODE_ID = ?")) {
			ps.setInt(1, nodeId);
			ps.executeUpdate();
		}
	}

	private static void createTableIfMissing(Connection connection) throws SQLException {
		// Looks the table up first because CREATE TABLE throws on a table that exists.
		try (ResultSet tables = connection.getMetaData().getTables(null, "APP", TABLE, null)) {
			if (tables.next())
				return;
		}
		try (Statement statement = connection.createStatement()) {
			// The key allows one row per node and parameter name. Map keys are unique, so one save
			// never inserts the same pair twice.
			statement.executeUpdate("CREATE TABLE APP.NodeConfig (NODE_ID INT NOT NULL, PARAM_NAME VARCHAR(64) NOT NULL, "
					+ "PARAM_VALUE VARCHAR(255), PRIMARY KEY (NODE_ID, PARAM_NAME))");
		}
	}
}
