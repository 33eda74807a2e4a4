/*
 * Shows the end user's name, telephone, email and note as text fields built by ChooserComposite's
 * helpers. The fields are prefilled from a stored user, or empty when the user is null. Only the
 * name is required: it gets the STRING type and a warning string, the rest STRINGNULL without one.
 * getServicePart builds a new UserInformationObject from the current texts.
 */
package com.selvevio.tools.services.view.service.composites;

import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.logic.objects.UserInformationObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** The end user at a point of the service. */
public class UserInformationComposite extends Composite {

	private final Text txtName, txtTelephone, txtEmail, txtNote;

	public UserInformationComposite(Composite parent, Mode mode, UserInformationObject user) {
		super(parent, SWT.NONE);
		ChooserComposite.initPart(this, "User information");
		txtName = ChooserComposite.addField(this, "Name: ", user != null ? user.getName() : "", FieldType.STRING, "User information: the name can't be empty");
		txtTelephone = ChooserComposite.addField(this, "Telephone: ", user != null ? user.getTelephone() : "", FieldType.STRINGNULL, null);
		txtEmail = ChooserComposite.addField(this, "Email: ", user != null ? user.getEmail() : "", FieldType.STRINGNULL, null);
		txtNote = ChooserComposite.addField(this, "Note: ", user != null ? user.getNote() : "", FieldType.STRINGNULL, null);
		// Comes last so that in VIEW mode SwtHelper.swtViewMode receives every field created
		// above.
		ChooserComposite.finishPart(this, mode);
	}

	public String verfifyAndGetWarnString() {
		// Checks only the name field, the one created with a warning string.
		return SwtHelper.verifyAndGetWarnString(txtName);
	}

	public UserInformationObject getServicePart() {
		// Only the name is trimmed; telephone, email and note are kept as typed.
		return new UserInformationObject(txtName.getText().trim(), txtTelephone.getText(), txtEmail.getText(), txtNote.getText());
	}
}
