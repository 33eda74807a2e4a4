package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jdom2.Element;

/**
 * A parameter that takes one of the values its template defines: a drop-down of the defines'
 * names in a config document, the matching name (in the define's color) in a status document.
 */
public class Par_Par extends Par {

	/** Names longer than this get the full standard width. */
	private static final int FULL_SIZE_NAME_LENGTH = 12;

	private Combo combo = null;

	public Par_Par(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	public void addParDefine(String name, String mask, String desc, String color) {
		if (define == null) {
			define = new ArrayList<Par_DEFINE>();
		}
		define.add(new Par_DEFINE(name, mask, desc, color));
	}

	public static class Par_DEFINE {

		private String name = null;
		private String mask = null;
		private String desc = null;
		private String color = null;

		public Par_DEFINE(String name, String mask, String desc, String color) {
			this.name = name;
			this.mask = mask;
			this.desc = desc;
			this.color = color;
		}

		public String getName() {
			return name;
		}

		public String getMask() {
			return mask;
		}

		public String getDesc() {
			return desc;
		}

		public String getColor() {
			return color;
		}
	}

	@Override
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (false == isStatusParameter) {
			combo = new Combo(parentComposite, SWT.BORDER | SWT.READ_ONLY);
			boolean fullSize = false;
			if (define != null) {
				for (Par_DEFINE define_element : define) {
					combo.add(define_element.getName() != null ? define_element.getName() : define_element.getMask());
					fullSize |= (define_element.getName() != null) && define_element.getName().length() > FULL_SIZE_NAME_LENGTH;
				}
			}
			combo.select(getDefineIndex());
			new CustomToolTip(combo, getTooltipText());
			combo.setEnabled(isEnabled & (this.isEnabled()));
			combo.setVisible(isVisible);
			combo.setData("gdFullSize", fullSize);
			combo.setData("par", this);
			return combo;
		} else {
			Label label = new Label(parentComposite, SWT.NONE);
			new CustomToolTip(label, getTooltipText());
			label.setText(getStringValue());
			label.setBackground(getBgColor());
			label.setForeground(getFgColor());
			label.setVisible(isVisible);
			return label;
		}
	}

	@Override
	public Control getControl() {
		return combo;
	}

	@Override
	public boolean testRange() {
		if ((combo == null) || combo.isDisposed() || define == null || combo.getSelectionIndex() < 0) {
			return true;
		}
		boolean test = testRange(define.get(combo.getSelectionIndex()).getMask());
		combo.setForeground(combo.getDisplay().getSystemColor(test ? SWT.COLOR_BLACK : SWT.COLOR_RED));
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
			if ((combo != null) && (!combo.isDisposed())) {
				return combo.getSelectionIndex() != getDefineIndex();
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
				} else if ((combo != null) && (!combo.isDisposed()) && !deleted && combo.getSelectionIndex() >= 0) {
					element_val_list.get(0).setText(define.get(combo.getSelectionIndex()).getMask());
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

	/** Index of the define whose mask equals the stored value (as numbers), or -1. */
	private int getDefineIndex() {
		if (define != null) {
			for (int i = 0; i < define.size(); i++) {
				String mask = define.get(i).getMask();
				if (mask != null && (mask.equals(getValue()) || (valToLong(mask) == valToLong(getValue()) && !getValue().isEmpty()))) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public String getStringValue() {
		int index = getDefineIndex();
		return (index >= 0 && define.get(index).getName() != null) ? define.get(index).getName() : getValue();
	}

	private String getColorName() {
		int index = getDefineIndex();
		return (index >= 0) ? define.get(index).getColor() : null;
	}

	public Color getBgColor() {
		return Display.getDefault().getSystemColor(getColorAttributeId(getColorName()));
	}

	public Color getFgColor() {
		return Display.getDefault().getSystemColor("black".equals(getColorName()) ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);
	}
}
