package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jdom2.Element;

/**
 * A list of text values, one val element each: edited as one line per value, shown in a status
 * as the values separated by commas. Each value is checked against the parameter's range.
 */
public class Par_List extends Par {

	private Text text = null;

	public Par_List(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	@Override
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (false == isStatusParameter) {
			text = new Text(parentComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			text.setText(String.join(Text.DELIMITER, getValues()));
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
		boolean test = true;
		for (String value : getValuesFromControl()) {
			test &= testRange(value);
		}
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
				return !getValuesFromControl().equals(getValues());
			}
			return false;
		}
		return deleted;
	}

	/**
	 * The list keeps its val elements: the edited values fill them in order and the ones left
	 * over are emptied.
	 */
	@Override
	public void setNewValue() {
		if (testModified()) {
			if (element_val_list != null) {
				List<String> values = getValuesFromControl();
				for (int i = 0; i < element_val_list.size(); i++) {
					if (deleted) {
						if (array_key) {
							element_val_list.get(i).setText("");
						}
					} else if ((text != null) && (!text.isDisposed())) {
						element_val_list.get(i).setText(i < values.size() ? values.get(i) : "");
					}
				}
			}
			setModified(true);
		} else {
			setModified(false);
		}
	}

	private List<String> getValues() {
		List<String> values = new ArrayList<String>();
		if (element_val_list != null) {
			for (Element element : element_val_list) {
				if (element != null && !element.getValue().isEmpty()) {
					values.add(element.getValue());
				}
			}
		}
		return values;
	}

	private List<String> getValuesFromControl() {
		List<String> values = new ArrayList<String>();
		for (String line : text.getText().split("\\R")) {
			if (!line.trim().isEmpty()) {
				values.add(line.trim());
			}
		}
		return values;
	}

	@Override
	public String getStringValue() {
		return String.join(", ", getValues());
	}
}
