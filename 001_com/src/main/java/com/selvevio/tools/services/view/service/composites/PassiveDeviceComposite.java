/*
 * Shows a passive device's name, type, location and note as text fields built by
 * ChooserComposite's helpers. The fields are prefilled from a stored device, or left empty when
 * the device is null. Only the name gets the STRING field type and a warning string; the other
 * three are STRINGNULL without one. getServicePart builds a fresh PassiveDeviceObject from the
 * current texts.
 */
package com.selvevio.tools.services.view.service.composites;

import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.logic.objects.PassiveDeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** An unmanaged device as part of a service. */
public class PassiveDeviceComposite extends Composite {

	private final Text txtName, txtType, txtLocation, txtNote;

	public PassiveDeviceComposite(Composite parent, Mode mode, PassiveDeviceObject device) {
		super(parent, SWT.NONE);
		ChooserComposite.initPart(this, "Passive device");
		txtName = ChooserComposite.addField(this, "Name: ", device != null ? device.getName() : "", FieldType.STRING, "Passive device: the name can't be empty");
		txtType = ChooserComposite.addField(this, "Type: ", device != null ? device.getType() : "", FieldType.STRINGNULL, null);
		txtLocation = ChooserComposite.addField(this, "Location: ", device != null ? device.getLocation() : "", FieldType.STRINGNULL, null);
		txtNote = ChooserComposite.addField(this, "Note: ", device != null ? device.getNote() : "", FieldType.STRINGNULL, null);
		// Must come after every field, so that in VIEW mode SwtHelper.swtViewMode gets all of the
		// part's children.
		ChooserComposite.finishPart(this, mode);
	}

	public String verfifyAndGetWarnString() {
		// Only the name field is checked, since it is the only one created with a warning string.
		return SwtHelper.verifyAndGetWarnString(txtName);
	}

	public PassiveDeviceObject getServicePart() {
		// Only the name is trimmed. The other fields are stored exactly as typed, including
		// leading and trailing spaces.
		return new PassiveDeviceObject(txtName.getText().trim(), txtType.getText(), txtLocation.getText(), txtNote.getText());
	}
}
