package com.selvevio.tools.services.view.service.composites;

import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.PassiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.logic.objects.UserInformationObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The content of a service part that has no type yet: the user picks the type, and the chooser
 * gives its place in the part to the composite of that type. Given a stored part, it builds that
 * part's composite at once.
 */
public class ChooserComposite extends Composite {

	/**
	 * The order must match the cases in replace and the instanceof chain of the second
	 * constructor: 0 active device, 1 passive, 2 cable, 3 service, anything else user information.
	 */
	private static final String[] TYPES = { "Active device", "Passive device", "Cable", "Service", "User information" };

	public ChooserComposite(final Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		new Label(this, SWT.NONE).setText("Element type:");
		final Combo combo = new Combo(this, SWT.READ_ONLY);
		combo.setItems(TYPES);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The part starts in edit mode because the user is filling it in now.
				replace(parent, Mode.EDIT, combo.getSelectionIndex(), null);
			}
		});
	}

	public ChooserComposite(Composite parent, Mode mode, Object object) {
		super(parent, SWT.NONE);
		// Anything unmatched falls to 4, including null, which gives an empty user information
		// part.
		int type = object instanceof ActiveDeviceObject ? 0 : object instanceof PassiveDeviceObject ? 1
				: object instanceof CableObject ? 2 : object instanceof ServiceObject ? 3 : 4;
		// The chooser is disposed inside replace, so a stored part never shows it.
		replace(parent, mode, type, object);
	}

	/** A part always has a type, so an open chooser means the service is not complete. */
	public String verfifyAndGetWarnString() {
		return "Choose the type of every element of the service";
	}

	private void replace(Composite parent, Mode mode, int type, Object object) {
		switch (type) {
		case 0:
			new ActiveDeviceComposite(parent, mode, (ActiveDeviceObject) object);
			break;
		case 1:
			new PassiveDeviceComposite(parent, mode, (PassiveDeviceObject) object);
			break;
		case 2:
			new CabelComposite(parent, mode, (CableObject) object);
			break;
		case 3:
			new ServiceComposite(parent, mode, (ServiceObject) object);
			break;
		default:
			new UserInformationComposite(parent, mode, (UserInformationObject) object);
		}
		// The new composite is built before the chooser goes, so the parent never has an empty
		// content area.
		dispose();
		// the part's top row ends with the button that brings the chooser back
		Control[] children = parent.getChildren();
		// In view mode the button stays as it is. The check also needs a top row that is a
		// Composite whose last child is a Button.
		if (mode != Mode.VIEW && children.length > 0 && children[0] instanceof Composite) {
			Control[] top = ((Composite) children[0]).getChildren();
			if (top.length > 0 && top[top.length - 1] instanceof Button) {
				top[top.length - 1].setEnabled(true);
			}
		}
		// The part's size changes with its content, so its container is laid out and packed again.
		parent.getParent().layout();
		parent.getParent().pack();
	}

	/** Title and layout shared by the part composites. */
	static void initPart(Composite part, String title) {
		part.setLayout(new GridLayout(2, false));
		part.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		Label label = new Label(part, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
	}

	static Text addField(Composite part, String label, String value, FieldType fieldType, String warnString) {
		Text text = SwtHelper.insertLabelAndText(part, label, fieldType, 120, warnString);
		// A null value shows as an empty field.
		text.setText(value != null ? value : "");
		return text;
	}

	static void finishPart(Composite part, Mode mode) {
		// Edit mode leaves the widgets editable; only view mode changes them.
		if (mode == Mode.VIEW) {
			SwtHelper.swtViewMode(part.getChildren());
		}
	}
}
