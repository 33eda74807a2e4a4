package com.selvevio.userAccess.control.userManager;

import com.selvevio.applicationLogic.model.Users;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps the users whose login, name or surname contains the search text, ignoring case; an empty
 * search text keeps all.
 */
public class UsersFilter extends ViewerFilter {

	private String searchText = "";

	public void setSearchText(String searchText) {
		// Normalised once here, so select only lowercases the user fields. Null, empty or blank
		// text keeps every element.
		this.searchText = searchText == null ? "" : searchText.trim().toLowerCase();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchText.isEmpty())
			return true;
		// Once a search text is set, elements that are not users are hidden.
		if (!(element instanceof Users))
			return false;
		Users user = (Users) element;
		return contains(user.getLogin()) || contains(user.getName()) || contains(user.getSurname());
	}

	private boolean contains(String text) {
		// A null login, name or surname never matches.
		return text != null && text.toLowerCase().contains(searchText);
	}
}
