/*
 * Shows one bit-mask parameter as a set of named flags and writes the chosen flags back to its
 * single XML value element. Flags are registered with addParFlag before createControl. A flag
 * counts as set when every bit of its mask is present in the stored value. In edit mode
 * createControl builds check boxes, and getValueFromControl ORs their masks back into a number
 * that testRange, testModified and setNewValue use. In status mode it builds read-only coloured
 * text instead.
 */
package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jdom2.Element;

public class Par_Flags extends Par {
	
	/**
	 * Holds the check boxes in edit mode and is returned by getControl; status mode does not
	 * assign it.
	 */
	private Composite container = null;
	/**
	 * Check boxes built by the last edit-mode createControl, each carrying its mask text under the
	 * "mask" data key; while null, testRange returns true and getValueFromControl returns 0.
	 */
	private ArrayList<Button> flags = null;
	
	public Par_Flags(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	/**
	 * Appends to the inherited flag list, creating it on first use; call order becomes display
	 * order, and duplicate names or masks are kept.
	 */
	public void addParFlag(String name, String mask, String desc, String color) {
		if (flag == null) {
			flag = new ArrayList<Par_FLAG>();
		}
		
		Par_FLAG flag_obj = new Par_FLAG(name, mask, desc, color);
		
		flag.add(flag_obj);
	}
	
	/**
	 * Immutable description of one flag: display name, mask text read through valToLong, tooltip
	 * text, and a colour name used for its status highlight.
	 */
	class Par_FLAG {
		
		private String name = null;
		private String mask = null;
		private String desc = null;
		private String color = null;
		
		public Par_FLAG(String name, String mask, String desc, String color) {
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
		// With no flags registered nothing is built and the caller receives null.
		if ((flag == null) || (flag.size() <= 0)) {
			return null;
		}
		
		if (false == isStatusParameter) {
			container = new Composite(parentComposite, SWT.NONE);
			
			new CustomToolTip(container, getTooltipText());
			
			// Five columns with zero margins, so check boxes wrap onto a new row after every fifth
			// one.
			GridLayout layout = new GridLayout(5, false);
			layout.marginWidth = 0;
			layout.marginTop = 0;
			layout.marginRight = 0;
			layout.marginLeft = 0;
			layout.marginHeight = 0;
			layout.marginBottom = 0;
			container.setLayout(layout);
			
			flags = new ArrayList<Button>();
			
			for (int i = 0; i < flag.size(); i++) {
				if (!flag.get(i).getName().equals("")) {
					// A flag is set only when all of its mask bits are in the value: value 6 with
					// mask 4 gives 6&4=4, so it is set; with mask 5 it gives 4, not 5, so it is
					// unset.
					boolean select = (getValue() != null) ? (valToLong(getValue()) & valToLong(flag.get(i).getMask())) == valToLong(flag.get(i).getMask()) : false;
					
					// when not editable, only the flags that are set get a check box
					if (!(isEnabled() & isEnabled) && select) {
						Button button = new Button(container, SWT.CHECK);
						button.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
						button.setSelection(select);
						new CustomToolTip(button, flag.get(i).getDesc());
						button.setText(flag.get(i).getName());
						button.setData("mask", flag.get(i).getMask());
						button.setEnabled(isEnabled&(this.isEnabled()));
						button.setVisible(isVisible);
						flags.add(button);
					} else if (isEnabled() & isEnabled) {
						// Editable: every named flag gets a check box, whether set or not.
						Button button = new Button(container, SWT.CHECK);
						button.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
						button.setSelection(select);
						new CustomToolTip(button, flag.get(i).getDesc());
						button.setText(flag.get(i).getName());
						button.setData("mask", flag.get(i).getMask());
						button.setEnabled(isEnabled&(this.isEnabled()));
						button.setVisible(isVisible);
						flags.add(button);
					}
				}
			}
			
			container.setEnabled(isEnabled&(this.isEnabled()));
			container.setVisible(isVisible);
			// Lets code holding only the control find this parameter again.
			container.setData("par", this);
			
			return container;
		} else {
			
			StyledText text = new StyledText(parentComposite, SWT.NONE);
			text.setEditable(false);
			
			new CustomToolTip(text, getTooltipText());
			
			String value = "";
			ArrayList<StyleRange> styleRangesList = new ArrayList<StyleRange>();
			int cursor_position = 0;
			// A stored value of "0" is shown as a green OK instead of any flag names.
			if(!getValue().equals("0")) {
				for (int i = 1; i < flag.size(); i++) {
					if (!flag.get(i).getName().equals("")) {
						boolean select = (getValue() != null) ? (valToLong(getValue()) & valToLong(flag.get(i).getMask())) == valToLong(flag.get(i).getMask()) : false;
						
						if (select) {
							
							value = value + flag.get(i).getName() + ", ";
							
							StyleRange styleRange = new StyleRange();
							// Each range covers only the name, not the following comma and space,
							// hence the +2 step: "Link" occupies positions 0 to 3 and the next
							// name starts at 6.
							styleRange.start = cursor_position;
							styleRange.length = flag.get(i).getName().length();
							styleRange.background = text.getDisplay().getSystemColor(getColorAttributeId(flag.get(i).getColor()));
							// Text is white on a black highlight and black on any other colour.
							styleRange.foreground = text.getDisplay().getSystemColor(((flag.get(i).getColor() != null) && flag.get(i).getColor().equals("black")) ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);
							styleRangesList.add(styleRange);
							cursor_position = cursor_position + flag.get(i).getName().length() + 2;				
						}
					}
				}
			} else {
				value = "OK";
				StyleRange styleRange = new StyleRange();
				styleRange.start = cursor_position;
				styleRange.length = value.length();
				styleRange.background = text.getDisplay().getSystemColor(SWT.COLOR_GREEN);
				styleRange.foreground = text.getDisplay().getSystemColor(SWT.COLOR_BLACK);
				styleRangesList.add(styleRange);
			}
			// Style ranges are applied after setText because they index into the final text.
			text.setText(value);
			text.setVisible(isVisible);
			for (StyleRange styleRange : styleRangesList) {
				text.setStyleRange(styleRange);
			}
			return text;
		}
	}
	
	@Override
	public Control getControl() {
		return container;
	}
	
	/**
	 * Validates the number the current check boxes make up, not the stored value, and colours
	 * every check box red or normal to match.
	 */
	@Override
	public boolean testRange() {
		if (flags != null) {
			boolean test = testRange(""+getValueFromControl());
			if (test) {
				for (int flag = 0; flag < flags.size(); flag++) {
					flags.get(flag).setBackground(flags.get(flag).getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				}
			} else {
				for (int flag = 0; flag < flags.size(); flag++) {
					flags.get(flag).setBackground(flags.get(flag).getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			}

			if ((nameLabel == null) || nameLabel.isDisposed()) {
				
			} else {
				// The parameter name turns red while the selection is out of range.
				nameLabel.setForeground((test) ? XMLGui.xmlGui.par_name_fg_color : nameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			return test;
		}
		return true;
	}
	
	/**
	 * Once marked modified it stays so; otherwise the comparison is textual, so a stored value
	 * written other than as lowercase 0x hex, such as 0x0A against 0xa, counts as changed.
	 */
	@Override
	protected boolean testModified() {
		if (isModified()) {
			return true;
		}
		if (false == deleted) {
			if (flags != null) {
				String old_val = getValue();
				String new_val = "0x" + Long.toHexString(getValueFromControl()); 
				return !new_val.equals(old_val);
			}
			return false;
		}
		return deleted;
	}
	
	@Override
	public void setNewValue() {
		if (testModified()) {
			// Writes only when the parameter owns exactly one value element; otherwise only the
			// modified mark is updated.
			if ((element_val_list == null) || (element_val_list.size() != 1) || (element_val_list.get(0) == null)) {
				//nothing to do here
			} else {
				// A deleted array key has its value cleared, while other deleted parameters keep
				// their text.
				if (array_key && deleted) {
					element_val_list.get(0).setText("");
				} else if (flags != null) {
					if (!deleted) {
						// Stored as lowercase hex with a 0x prefix: masks 1 and 8 selected give
						// 0x9.
						element_val_list.get(0).setText("0x" + Long.toHexString(getValueFromControl()));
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
	 * Lists the names of flags set in the stored value, each followed by ", ", so a non-empty
	 * result ends with a separator; empty when no named flag is set.
	 */
	@Override
	public String getStringValue() {
		String value = "";
		for (int i = 0; i < flag.size(); i++) {
			if (!flag.get(i).getName().equals("")) {
				boolean select = (getValue() != null) ? (valToLong(getValue()) & valToLong(flag.get(i).getMask())) == valToLong(flag.get(i).getMask()) : false;
				
				if (select) {
					value = value + flag.get(i).getName() + ", ";
				}
			}
		}
		return value;
	}
	
	/**
	 * ORs together the masks of all selected check boxes; 0 when none are selected or none exist.
	 */
	private long getValueFromControl() {
		long val = 0;
		if (flags != null) {
			for (int flag = 0; flag < flags.size(); flag++) {
				if (flags.get(flag).getSelection()) {
					val |= valToLong((String)flags.get(flag).getData("mask"));
				}
			}
			return val;
		}
		return val;
	}

}
