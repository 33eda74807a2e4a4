package com.selvevio.userAccess.view;

import com.selvevio.userAccess.view.composite.BuildingAccessCmp;
import com.selvevio.userAccess.view.composite.BuildingUsersTable;

import javax.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Part of the user access perspective for the building (smart office) accounts: the tenants and
 * groups tree beside the table of building users.
 */
public class BuildingAccess {

	/**
	 * Must equal the part's element id in the application model.
	 */
	public static final String partId = "brivano.part.userAccess.buildingAccess";

	@PostConstruct
	public void createComposite(Composite parent) {
		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		// Created first, so the groups tree sits left of the users table.
		new BuildingAccessCmp(sash);
		new BuildingUsersTable(sash);
		// Equal weights split the width in half.
		sash.setWeights(new int[] { 1, 1 });
	}
}
