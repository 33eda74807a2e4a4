package com.selvevio.userAccess.view;

import com.selvevio.gui.NmpClientUserManager;

import javax.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import resources.Localization;

/**
 * Part of the user access perspective for the network management accounts; it opens the network
 * user manager window.
 */
public class NetworkAccess {

	public static final String partId = "brivano.part.userAccess.networkAccess";

	@PostConstruct
	public void createComposite(Composite parent) {
		// One column; the button keeps its natural size at the top left.
		parent.setLayout(new GridLayout(1, false));
		Button open = new Button(parent, SWT.PUSH);
		open.setText(Localization.BuildingAccessCmp_7);
		open.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// Every click builds a new user manager window on this part's shell.
		open.addListener(SWT.Selection, e -> new NmpClientUserManager(parent.getShell()));
	}
}
