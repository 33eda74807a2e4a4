/*
 * Lets the user pick one cable for a service part from a read-only combo filled from a copy of the
 * ServicesLogicHandler cable list, and shows the chosen cable's type, length and description in a
 * label below it. Combo item i is always list entry i, so getServicePart maps the selection index
 * straight back to a CableObject. showDetails runs once after the initial selection and again on
 * each user selection.
 */
package com.selvevio.tools.services.view.service.composites;

import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.CableObject;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A cable of the cable manager's list as part of a service. */
public class CabelComposite extends Composite {

	private final Combo cmbCable;
	private final Label lblDetails;
	private final ArrayList<CableObject> cables;

	public CabelComposite(Composite parent, Mode mode, CableObject cable) {
		super(parent, SWT.NONE);
		ChooserComposite.initPart(this, "Cable");
		// A copy made once, so the combo items and this list keep the same order and indexes even
		// if the manager's list changes later.
		cables = new ArrayList<CableObject>(ServicesLogicHandler.getInstance().getArrayCables());
		new Label(this, SWT.NONE).setText("Name: ");
		cmbCable = new Combo(this, SWT.READ_ONLY);
		for (CableObject c : cables) {
			cmbCable.add(c.getName());
		}
		lblDetails = new Label(this, SWT.NONE);
		lblDetails.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cmbCable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}
		});
		// Runs before the first showDetails so the details label matches any preselection. A
		// selection set from code fires no selection event in SWT, so that explicit call is
		// needed.
		SwtHelper.findAndSelect(cmbCable, cable != null ? cable.getName() : null, mode);
		showDetails();
	}

	private void showDetails() {
		CableObject cable = getServicePart();
		lblDetails.setText(cable == null ? "" : cable.getType() + " " + cable.getLength() + " " + cable.getDescription());
		layout();
	}

	public String verfifyAndGetWarnString() {
		// Null means the part is valid. Index -1, with nothing chosen or an empty cable list,
		// gives the warning.
		return getServicePart() == null ? "Cable: choose a cable (cables are added in the cable manager)" : null;
	}

	public CableObject getServicePart() {
		int index = cmbCable.getSelectionIndex();
		return index >= 0 ? cables.get(index) : null;
	}
}
