/*
 * Static helpers that read and rewrite user-to-group rows over a JDBC connection the caller
 * supplies and keeps open. Each method builds its SQL by formatting integer ids into the text,
 * runs it, and closes its statement. On failure the two update methods show a message box on the
 * given shell, worded from the application bundle. The three read methods return whatever ids were
 * collected, or 0, and report failures through a message box or the debug log. No state is kept
 * between calls.
 */
package com.selvevio.smartOffice.helpers;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class DBQueries {

	public static void deleteAccessGroup(Connection dbConnection, Shell shell, ApplicationLogic al, int grpId)
	{
		// The group row is deleted before its membership rows, so if the first statement throws,
		// the second never runs and the membership rows remain.
		String queryDeleteGroup = String.format("DELETE FROM accessGroups WHERE ID=%d", grpId);
		String queryDeleteUsers = String.format("DELETE FROM userGroupAccess WHERE GROUP_ID=%d", grpId);

		try
		{
			PreparedStatement psDeleteGroup = dbConnection.prepareStatement(queryDeleteGroup);
			psDeleteGroup.executeUpdate();
			psDeleteGroup.close();

			PreparedStatement psDeleteUsers = dbConnection.prepareStatement(queryDeleteUsers);
			psDeleteUsers.executeUpdate();
			psDeleteUsers.close();
		}
		catch(Exception ex)
		{
			// Needs a usable shell and a non-null al, because the message texts come from
			// al.bundle.
			MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n"+ex.getMessage());
		}
	}

	public static ArrayList<Integer> getAccessGroupMembers(Connection dbConn, Shell shell, ApplicationLogic al, int groupId)
	{
		ArrayList<Integer> groupMembersIds = new ArrayList<Integer>();

		// The id is formatted as a plain decimal integer, so the query text holds only digits
		// after the equals sign.
		String query = "SELECT USER_ID FROM userGroupAccess WHERE GROUP_ID = " + String.format("%d", groupId);

		try
		{
			Statement s = dbConn.createStatement();
			ResultSet rs = s.executeQuery(query);
			if (rs != null)
			{
				while (rs.next())
				{
					groupMembersIds.add(rs.getInt(1));
				}
				rs.close();
			}
			s.close();
		}
		catch(Exception ex)
		{
			// The box is only shown on a live shell; either way the caller gets the ids read
			// before the error, possibly an empty list.
			if(shell != null && !shell.isDisposed())
				MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n"+ex.getMessage());
		}

		return groupMembersIds;
	}

	/**
	 * Replaces the whole membership of grpId: gMembers holds user names, and usersMap maps user
	 * ids to those names, so names are turned back into ids here.
	 */
	public static void updateGroupMembersDB(Connection dbConnection, Shell shell, ApplicationLogic al, int grpId, ArrayList<String> gMembers, HashMap<Integer, String> usersMap)
	{
		StringBuilder sbInsert = new StringBuilder("INSERT INTO userGroupAccess (USER_ID, GROUP_ID) VALUES ");

		Iterator<Map.Entry<Integer, String>> it1 = usersMap.entrySet().iterator();

		while (it1.hasNext())
		{
			Map.Entry<Integer, String> userEntry1 = it1.next();

			// Example: usersMap {5:"a", 7:"b"}, gMembers ["b"] and grpId 3 append "(7,3),", and
			// the trailing comma is removed below.
			if (gMembers.contains(userEntry1.getValue()))
			{
				sbInsert.append(String.format("(%d,%d),", userEntry1.getKey(), grpId));
			}
		}

		// drop the trailing comma
		sbInsert.deleteCharAt(sbInsert.length() - 1);

		try
		{
			// All existing rows for the group are deleted first, so an empty gMembers leaves the
			// group with no members.
			String query = String.format("DELETE FROM userGroupAccess WHERE GROUP_ID=%d", grpId);
			PreparedStatement ps = dbConnection.prepareStatement(query);
			ps.executeUpdate();
			ps.close();

			if (!gMembers.isEmpty())
			{
				PreparedStatement preparedStmt = dbConnection.prepareStatement(sbInsert.toString());
				preparedStmt.executeUpdate();
				preparedStmt.close();
			}
		}
		catch(Exception ex)
		{
			MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n"+ex.getMessage());
		}
	}


	/**
	 * @return an empty list if the user has no groups
	 */
	public static ArrayList<Integer> getUserGroups(Connection dbConnection, int userId)
	{
		// An empty list also results when the connection is null or the query fails; failures are
		// only written to the debug log.
		ArrayList<Integer> groupMembersIds = new ArrayList<Integer>();
		if(dbConnection != null)
		{
			try
			{
				String query = "SELECT GROUP_ID FROM userGroupAccess WHERE USER_ID = " + userId;

				Statement s = dbConnection.createStatement();
				ResultSet rs = s.executeQuery(query);
				if (rs != null)
				{
					while (rs.next())
					{
						groupMembersIds.add(rs.getInt(1));
					}
					rs.close();
				}
				s.close();
			}
			catch(Exception ex)
			{
				NmpLogManager.getLogManager().debugLog(ex);
			}
		}

		return groupMembersIds;
	}

	/**
	 * @return 0 if the user has no group
	 */
	public static int getUserGroupId(Connection dbConnection, int userId)
	{
	  // 0 is returned for a null connection, for no matching row and for a failed query.
	  int groupId = 0;
		if(dbConnection != null)
		{
			try
			{
				// Reads the userGroup table, not userGroupAccess, and only the first returned row
				// is used.
				String query = "SELECT GROUP_ID FROM userGroup WHERE USER_ID = " + userId;

				Statement s = dbConnection.createStatement();
				ResultSet rs = s.executeQuery(query);
				if (rs != null)
				{
					if (rs.next())
					{
					  groupId = rs.getInt(1);
					  rs.close();
					}
				}
				s.close();
			}
			catch(Exception ex)
			{
				NmpLogManager.getLogManager().debugLog(ex);
			}
		}

		return groupId;
	}
}
