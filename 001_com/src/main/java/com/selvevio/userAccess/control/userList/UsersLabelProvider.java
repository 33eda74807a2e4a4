package com.selvevio.userAccess.control.userList;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Text of one column of the building users table: 0 the user's name, 1 the surname, 2 the access
 * level (the name of the user's rights).
 */
public class UsersLabelProvider extends ColumnLabelProvider {

	private final int column;

	public UsersLabelProvider(int column) {
		this.column = column;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof Users))
			return "";
		Users user = (Users) element;
		String text;
		switch (column) {
		case 0:
			text = user.getName();
			break;
		case 1:
			text = user.getSurname();
			break;
		case 2:
			// A user without rights gets an empty cell instead of a lookup. The rights value is
			// the key into the login manager's userRights.
			text = user.getRights() == null ? null : ClientLoginManager.getInstance().userRights.get(user.getRights());
			break;
		default:
			text = null;
		}
		// Never returns null: missing values and unknown column indexes show as an empty cell.
		return text == null ? "" : text;
	}
}
