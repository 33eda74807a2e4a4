/*
 * Lets the user choose an existing service, from a copy of the ServicesLogicHandler service list,
 * as a part of the edited service. Combo item indexes match the list copy, so getServicePart maps
 * the selection back by index. Validation rejects an empty choice, and also rejects a choice that
 * would create a cycle. Cycles are found by walking the chosen service's nested service parts with
 * contains.
 */
package com.selvevio.tools.services.view.service.composites;

import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Another service as part of a service. */
public class ServiceComposite extends Composite {

	private final Combo cmbService;
	private final ArrayList<ServiceObject> services;

	public ServiceComposite(Composite parent, Mode mode, ServiceObject service) {
		super(parent, SWT.NONE);
		ChooserComposite.initPart(this, "Service");
		// Copied once, so the combo and the list keep the same order for the lifetime of this
		// composite.
		services = new ArrayList<ServiceObject>(ServicesLogicHandler.getInstance().getArrayServices());
		new Label(this, SWT.NONE).setText("Name: ");
		cmbService = new Combo(this, SWT.READ_ONLY);
		for (ServiceObject s : services) {
			cmbService.add(s.getName());
		}
		SwtHelper.findAndSelect(cmbService, service != null ? service.getName() : null, mode);
	}

	/** The chosen service may neither be the edited service nor contain it. */
	public String verfifyAndGetWarnString(ServiceObject editedService) {
		ServiceObject chosen = getServicePart();
		if (chosen == null) {
			return "Service: choose a service";
		}
		// Each check starts with a fresh seen list. A null editedService skips the cycle test
		// entirely.
		if (editedService != null && contains(chosen, editedService, new ArrayList<ServiceObject>())) {
			return "Service: " + chosen.getName() + " can't be part of " + editedService.getName() + ", it contains it";
		}
		return null;
	}

	/**
	 * Depth-first search that compares by reference. It is true when wanted is the service itself,
	 * or is reachable through nested ServiceObject parts; other part types are skipped. Example:
	 * with A holding B and B holding A again, searching A for C visits A, then B, then finds A in
	 * seen and returns false instead of recursing forever.
	 */
	private static boolean contains(ServiceObject service, ServiceObject wanted, ArrayList<ServiceObject> seen) {
		if (service == wanted) {
			return true;
		}
		// Stops revisits, so an existing cycle, or a service shared by several parents, is walked
		// only once.
		if (seen.contains(service)) {
			return false;
		}
		seen.add(service);
		for (Object part : service.getServiceParts()) {
			if (part instanceof ServiceObject && contains((ServiceObject) part, wanted, seen)) {
				return true;
			}
		}
		return false;
	}

	public ServiceObject getServicePart() {
		int index = cmbService.getSelectionIndex();
		return index >= 0 ? services.get(index) : null;
	}
}
