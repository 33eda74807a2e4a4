package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.tools.helpers.CustomToolTip;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jdom2.Element;

/**
 * A yes/no parameter stored as "1" or "0": a check box in a config document, YES or NO in a
 * status document. Its colors come from the template, keyed by the value they apply to (the
 * formula attribute); a color without a formula applies to any other value.
 */
public class Par_Bool extends Par {

	private Button button = null;
	private HashMap<String, String> colors = null;

	public Par_Bool(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key, HashMap<String, String> colors) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
		this.colors = colors;
	}

	@Override
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (false == isStatusParameter) {
			button = new Button(parentComposite, SWT.CHECK);
			button.setSelection("1".equals(getValue()));
			new CustomToolTip(button, getTooltipText());
			button.setEnabled(isEnabled & (this.isEnabled()));
			button.setVisible(isVisible);
			button.setData("par", this);
			return button;
		} else {
			Label label = new Label(parentComposite, SWT.NONE);
			new CustomToolTip(label, getTooltipText());
			label.setText("1".equals(getValue()) ? "YES" : "NO");
			label.setBackground(getBgColor());
			label.setForeground(getFgColor());
			label.setVisible(isVisible);
			return label;
		}
	}

	@Override
	public Control getControl() {
		return button;
	}

	@Override
	public boolean testRange() {
		return true;
	}

	@Override
	protected boolean testModified() {
		if (isModified()) {
			return true;
		}
		if (false == deleted) {
			if ((button != null) && (!button.isDisposed())) {
				return !(button.getSelection() ? "1" : "0").equals(getValue());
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
				} else if ((button != null) && (!button.isDisposed()) && !deleted) {
					element_val_list.get(0).setText(button.getSelection() ? "1" : "0");
				}
			}
			setModified(true);
		} else {
			setModified(false);
		}
	}

	private String getValue() {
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

	private String getColorName() {
		if (colors == null) {
			return null;
		}
		return colors.containsKey(getValue()) ? colors.get(getValue()) : colors.get(null);
	}

	public Color getBgColor() {
		return Display.getDefault().getSystemColor(getColorAttributeId(getColorName()));
	}

	public Color getFgColor() {
		return Display.getDefault().getSystemColor("black".equals(getColorName()) ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);
	}
}
