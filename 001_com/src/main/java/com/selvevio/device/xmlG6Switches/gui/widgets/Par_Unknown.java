package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jdom2.Element;

/**
 * A parameter edited as plain text: a text field in a config document, a label in a status
 * document. The value is checked against the parameter's range while it is typed.
 */
public class Par_Unknown extends Par {

	protected Text text = null;

	public Par_Unknown(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	@Override
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (false == isStatusParameter) {
			text = new Text(parentComposite, SWT.BORDER | ((len > 64) ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
			if ("STRING".equalsIgnoreCase(type) && len > 0) {
				text.setTextLimit(len);
			}
			text.setText(getValue());
			new CustomToolTip(text, getTooltipText());
			text.setEnabled(isEnabled & (this.isEnabled()));
			text.setVisible(isVisible);
			text.addModifyListener(e -> testRange());
			text.setData("par", this);
			return text;
		} else {
			Label label = new Label(parentComposite, SWT.NONE);
			new CustomToolTip(label, getTooltipText());
			label.setText(getStringValue());
			label.setVisible(isVisible);
			return label;
		}
	}

	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public boolean testRange() {
		if ((text == null) || text.isDisposed()) {
			return true;
		}
		boolean test = testRange(text.getText());
		text.setForeground(text.getDisplay().getSystemColor(test ? SWT.COLOR_BLACK : SWT.COLOR_RED));
		if ((nameLabel != null) && !nameLabel.isDisposed()) {
			nameLabel.setForeground((test) ? XMLGui.xmlGui.par_name_fg_color : nameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		return test;
	}

	@Override
	protected boolean testModified() {
		if (isModified()) {
			return true;
		}
		if (false == deleted) {
			if ((text != null) && (!text.isDisposed())) {
				return !text.getText().equals(getValue());
			}
			return false;
		}
		return deleted;
	}

	@Override
	public void setNewValue() {
		if (testModified()) {
			if ((element_val_list != null) && (element_val_list.size() == 1) && (element_val_list.get(0) != null)) {
				if (array_key && deleted) {
					element_val_list.get(0).setText("");
				} else if ((text != null) && (!text.isDisposed()) && !deleted) {
					element_val_list.get(0).setText(text.getText());
				}
			}
			setModified(true);
		} else {
			setModified(false);
		}
	}

	protected String getValue() {
		String val = "";
		if ((element_val_list != null) && (element_val_list.size() == 1) && (element_val_list.get(0) != null)) {
			val = element_val_list.get(0).getValue();
		}
		return val;
	}

	@Override
	public String getStringValue() {
		return getValue();
	}
}
