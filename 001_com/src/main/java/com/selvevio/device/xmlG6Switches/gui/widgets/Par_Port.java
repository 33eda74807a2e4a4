/*
 * Shows a parameter whose stored value is a port index, as a read-only combo in edit mode or a
 * plain label in status mode, and writes the chosen index back to its single XML value element.
 * Entries cover indices 0 up to num_of_ports minus one. Each is shown through resolve_port_index
 * when XMLGui.xmlGui exists, and as the bare number otherwise. testRange, testModified and
 * setNewValue read the combo's selection index and fall back to fixed results while no live combo
 * exists.
 */
package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jdom2.Element;

public class Par_Port extends Par {

	/**
	 * Number of combo entries; the default of -1 produces an empty list.
	 */
	private int num_of_ports = -1;
	private Combo combo = null;
	
	public Par_Port(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key, int num_of_ports) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
		
		this.num_of_ports = num_of_ports;
	}
	
	@Override
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (false == isStatusParameter) {
			combo = new Combo(parentComposite, SWT.BORDER | SWT.READ_ONLY);
			// Entry position equals port index, so the selection index is itself the value to
			// store.
			for (int i = 0; i < num_of_ports; i++) {
				combo.add((XMLGui.xmlGui != null) ? XMLGui.xmlGui.resolve_port_index(i) : "" + i);
			}
			new CustomToolTip(combo, getTooltipText());
			combo.setEnabled(isEnabled&(this.isEnabled())); 
			combo.setVisible(isVisible);
			// The stored text is taken as the index to select; a non-numeric value is logged at
			// debug level and leaves the combo without a selection.
			if (element_val_list.size() == 1)
				try {
					combo.select(Integer.parseInt(element_val_list.get(0).getText()));
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			combo.setData("par", this);
			return combo;
		} else {
			// Status mode shows only the resolved name; this branch needs a first value element
			// whose text parses as an integer.
			Label combo = new Label(parentComposite, SWT.NONE);
			new CustomToolTip(combo, getTooltipText());
			combo.setText((XMLGui.xmlGui != null) ? XMLGui.xmlGui.resolve_port_index(Integer.parseInt(element_val_list.get(0).getText())) : "" + Integer.parseInt(element_val_list.get(0).getText()));
			combo.setVisible(isVisible);
			return combo;
		}
	}
	
	/**
	 * Null until createControl runs in edit mode.
	 */
	@Override
	public Control getControl() {
		return combo;
	}
	
	@Override
	public boolean testRange() {
		if ((combo == null) || combo.isDisposed()) {
			return true;
		}
		
		// With nothing selected SWT reports -1, so "-1" is what gets range-checked.
		boolean test = testRange("" + combo.getSelectionIndex());
		if (test) {
			combo.setForeground(combo.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		} else {
			combo.setForeground(combo.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		if ((nameLabel == null) || nameLabel.isDisposed()) {
			
		} else {
			nameLabel.setForeground((test) ? XMLGui.xmlGui.par_name_fg_color : nameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		return test;
	}
	
	/**
	 * Once marked modified it stays so; otherwise the selection index and the stored text are
	 * compared as strings, so a stored "03" against index 3 counts as changed.
	 */
	@Override
	protected boolean testModified() {
		if (isModified()) {
			return true;
		}
		if (false == deleted) {
			if ((combo != null) && (!combo.isDisposed())) {
				String old_val = getValue();
				String new_val = "" + combo.getSelectionIndex();
				return !new_val.equals(old_val);
			}
			return false;
		}
		return deleted;
	}
	
	/**
	 * Stores the selection index as decimal text when there is exactly one value element; a
	 * deleted array key is cleared instead, and the modified mark follows testModified.
	 */
	@Override
	public void setNewValue() {
		if (testModified()) {
			if ((element_val_list == null) || (element_val_list.size() != 1) || (element_val_list.get(0) == null)) {
				//nothing to do here
			} else {
				if (array_key && deleted) {
					element_val_list.get(0).setText("");
				} else if ((combo != null) && (!combo.isDisposed())) {
					if (!deleted) {
						element_val_list.get(0).setText(""+combo.getSelectionIndex());
					}
				} 
			}
			setModified(true);
		} else {
			setModified(false);
		}
	}
	
	/**
	 * Returns the text of the single value element, or an empty string when there is not exactly
	 * one.
	 */
	private String getValue() {
		String val = "";
		if ((element_val_list != null) && (element_val_list.size() == 1) && (element_val_list.get(0) != null)) {
			val = element_val_list.get(0).getValue();
		}
		return val;
	}
	
	/**
	 * Uses the same name resolution as the combo entries; empty when there is not exactly one
	 * value element.
	 */
	@Override
	public String getStringValue() {
		String val = "";
		if ((element_val_list != null) && (element_val_list.size() == 1) && (element_val_list.get(0) != null)) {
			val = (XMLGui.xmlGui != null) ? XMLGui.xmlGui.resolve_port_index(Integer.parseInt(element_val_list.get(0).getText())) : "" + Integer.parseInt(element_val_list.get(0).getText());
		}
		return val;
	}

}
