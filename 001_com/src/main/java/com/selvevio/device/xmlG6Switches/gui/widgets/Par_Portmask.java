/*
 * Edits a bitmask parameter in which bit i marks port i. The parameter shows as a link that lists
 * the selected ports, or as a plain label for status parameters. Clicking the link opens a modal
 * dialog and moves a hidden checkbox grid into it; that grid was built next to the link. Apply
 * rewrites the link text from the checkboxes. When the dialog is disposed, the grid goes back,
 * hidden and excluded from layout. getValueFromControl turns the checkboxes into a long, and
 * testRange, testModified and setNewValue all work from it, so the non-status createControl must
 * build the grid before they are used.
 */
package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jdom2.Element;

public class Par_Portmask extends Par {
	/**
	 * Placeholder until the constructor stores the real port count.
	 */
	private int num_of_ports = -1;
	private Link l = null;
	private Composite c_config = null;
	private Button[] port_mask = null;
	

	public Par_Portmask(Element element_par, int idx,
			List<Element> element_val_list, String xpath, String name, String type,
			int len, String range, boolean list, String trait, String oid,
			String oid_name, String description, String[] default_val, boolean array_key, int num_of_ports) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list,
				trait, oid, oid_name, description, default_val, array_key);
		
		this.num_of_ports = num_of_ports;
		
		// With zero or a negative count, port_mask stays null. Then createControl returns null,
		// testRange returns true, and getValueFromControl yields 0.
		if (num_of_ports>0) {
			port_mask = new Button[num_of_ports];
		}
	}

	@Override
	public Control createControl(Composite parentComposite,
			boolean isStatusParameter, boolean isEnabled, boolean isVisible) {
		if (port_mask==null) {
			return null;
		} else {
			String selected_ports = "";
			boolean no_selection = true;
			for(int i=0; i< num_of_ports; i++) {
				boolean select = false;
				if (getValue()!=null) {
					// Bit i of the stored value, as parsed by valToLong, selects port i; for
					// example 0x5 selects ports 0 and 2.
					select = ((valToLong(getValue()) & (1L << i))!=0);
				}
				if (select) {
					// Shows the port label from resolve_port_index when the global GUI exists,
					// otherwise the raw index, each followed by a space.
					selected_ports += ((XMLGui.xmlGui!=null) ? XMLGui.xmlGui.resolve_port_index(i) : i) + " ";
					no_selection=false;
				}
			}
			if (no_selection) selected_ports = "none"; 
			
			// Status parameters get only a read-only label; no dialog and no checkbox grid are
			// created for them.
			if (isStatusParameter) {
				//|--- Just add a label with ports used (no link to configuration window) ---|
				Label l = new Label(parentComposite, SWT.NONE);
				new CustomToolTip(l, getTooltipText());
				l.setText(selected_ports);
				l.setVisible(isVisible);
				return l;
			} else {
				//|--- Add label with link to configuration window ---|
				l = new Link (parentComposite, SWT.NONE);
				l.setText("<a>"+selected_ports+"</a>");
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				new CustomToolTip(l, getTooltipText());
				// Attaches this parameter to the link under the key "par", as is also done for the
				// checkbox grid.
				l.setData("par", Par_Portmask.this);
				l.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						final Shell sh = new Shell(l.getShell(), SWT.DIALOG_TRIM | SWT.SINGLE | SWT.APPLICATION_MODAL);
						sh.setText(getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES));
						sh.setLayout(new GridLayout(1,true));
						
						// The grid is moved into the dialog rather than rebuilt, so checkbox
						// states persist from one opening to the next. Clearing exclude lets the
						// dialog's GridLayout size it.
						c_config.setParent(sh);
						c_config.setVisible(true);
						((GridData)c_config.getLayoutData()).exclude = false;
						
						sh.addDisposeListener(new DisposeListener() {
							@Override
							public void widgetDisposed(DisposeEvent e) {
								// Runs for Apply, Close and the window's own close button. It
								// returns the grid to its original parent, hidden and excluded, so
								// it takes no space in the parameter layout.
								c_config.setParent(parentComposite);
								c_config.setVisible(false);
								((GridData)c_config.getLayoutData()).exclude = true;
							}
						});

						new Label(sh, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
						Composite cAction = new Composite(sh, SWT.NONE);
						cAction.setLayout(new GridLayout(2,false));
						cAction.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
						
						Button btApply = new Button(cAction, SWT.PUSH);
						btApply.setText("Apply");
						btApply.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								//|--- get selected values ---|
								String selected_ports = "";
								boolean no_selection = true;
								for(int i=0; i< port_mask.length; i++) {
									boolean select = port_mask[i].getSelection();
									if (select) {
										selected_ports += ((XMLGui.xmlGui!=null) ? XMLGui.xmlGui.resolve_port_index(i) : i) + " ";
										no_selection=false;
									}
								}
								if (no_selection) selected_ports = "none"; 
								l.setText("<a>"+selected_ports+"</a>");
								// The link text length changes, so the link and its parent are
								// re-laid out and resized.
								l.pack();
								l.getParent().layout();
								l.getParent().pack();
								sh.close();
							}
						});
						Button btClose = new Button(cAction, SWT.PUSH);
						btClose.setText("Close");
						btClose.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								sh.close();
							}
						});
						
						// The dialog opens at the mouse cursor position.
						sh.setLocation(Display.getCurrent().getCursorLocation());
						sh.pack();
						sh.open();
					}
				});
				// Enabled only when the caller's flag and the parameter's own enabled state are
				// both true.
				l.setEnabled(isEnabled & isEnabled());
				l.setVisible(isVisible);
				
				//|--- create control for configuration in a new window ---|
				createControl_configuration(parentComposite, isEnabled, isVisible);
				
				return l;
			}
		}
	}

	@Override
	public Control getControl() {
		// Returns the checkbox grid, not the link. It is null until the non-status createControl
		// has run.
		return c_config;
	}

	private Control createControl_configuration(Composite parentComposite, boolean isEnabled, boolean isVisible) {
		if (port_mask==null) {
			return null;
		} else {
			c_config = new Composite(parentComposite, SWT.NONE);
			new CustomToolTip(c_config, getTooltipText());
			
			// Thirteen or more ports use a slot layout: seven columns, with a "Slot n" label
			// followed by up to six checkboxes, under a header of "Port" and 1 to 6. Fewer ports
			// use one column per port.
			if (num_of_ports>=13) {
				GridLayout gl = new GridLayout(7, false);
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
				c_config.setLayout(gl);
				
				//|--- create header ---|
				for(int i=0; i <=6; i++) {
					Label l = new Label(c_config, SWT.NONE);
					l.setText((i==0 ? "Port" : i+""));
					GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
					l.setLayoutData(gd);
				}
				
				//|--- create checkboxes ---|
				int portIndex = 0;
				// The first row holds only one port and every further row holds up to six. For
				// example, 13 ports give 1+(12+5)/6=3 rows, with 1+6+6 checkboxes, and 24 ports give
				// 5 rows, the last with 5 checkboxes.
				for (int i = 0; i < (1+((num_of_ports+4)/6)); i++) {
					//loop through slots (rows)
					for(int j=0; j <=6; j++) {
						//loop through ports (columns)
						if (j==0) {
							//create a row header
							Label l = new Label(c_config, SWT.NONE);
							// Row header; slot numbers count from 1.
							l.setText("Slot "+ (i+1));
							continue;
						} else if (i==0) {
							//special handling for very first row
							if (j!=1) {
								//only display the first port (column index = 1) in the very first row
								new Label(c_config, SWT.NONE); //this is just a placeholder
								continue;
							}
						} else if (portIndex >= num_of_ports) {
							// Filler labels keep every row at seven cells so the GridLayout
							// columns stay aligned.
							new Label(c_config, SWT.NONE); //placeholder after the last port
							continue;
						}
						
						boolean select = false;
						if (getValue()!=null) {
							// portIndex runs across rows in creation order, so port_mask[k] always
							// maps to bit k of the mask.
							select = ((valToLong(getValue()) & (1L << portIndex))!=0);
						}
						port_mask[portIndex] = new Button(c_config, SWT.CHECK);
						GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
						port_mask[portIndex].setLayoutData(gd);
						port_mask[portIndex].setSelection(select);
						new CustomToolTip(port_mask[portIndex], getTooltipText());
						port_mask[portIndex].setEnabled(isEnabled & isEnabled());
						port_mask[portIndex].setVisible(isVisible);
						portIndex++;
					}
				}
			}
			else {
				// One column per port: a header row of resolved port labels, then a row of
				// checkboxes in the same order.
				GridLayout gl = new GridLayout(num_of_ports, false);
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
				c_config.setLayout(gl);
				
				//|--- create header ---|
				for(int i=0; i <num_of_ports; i++) {
					Label l = new Label(c_config, SWT.NONE);
					GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
					l.setText(((XMLGui.xmlGui!=null) ? XMLGui.xmlGui.resolve_port_index(i) : i)+"");
					l.setLayoutData(gd);
				}
				
				//|--- create checkboxes ---|
				for(int i=0; i <num_of_ports; i++) {
					boolean select = false;
					if (getValue()!=null) {
						select = ((this.valToLong(getValue()) & (1L << i))!=0);
					}
					port_mask[i] = new Button(c_config, SWT.CHECK);
					GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
					port_mask[i].setLayoutData(gd);
					port_mask[i].setSelection(select);
					new CustomToolTip(port_mask[i], getTooltipText());
					port_mask[i].setEnabled(isEnabled & isEnabled());
					port_mask[i].setVisible(isVisible);
				}
			}
			c_config.setData("par", Par_Portmask.this);
			// A fresh GridData is set so exclude can be switched on here and toggled by the dialog
			// code.
			c_config.setLayoutData(new GridData());
			c_config.setVisible(false);
			((GridData)c_config.getLayoutData()).exclude = true;
			return c_config;
		}
	}
	
	
	@Override
	public boolean testRange() {
		if (port_mask==null) {
			return true;
		} else {
			boolean test = false;
			// Checks the range of the mask built from the checkboxes, passed as a decimal string;
			// ports 0 and 2 checked give "5". The result colours every checkbox, and the name
			// label if present, red or normal.
			test = testRange(getValueFromControl()+"");
			if (test) {
				for (int port=0; port<port_mask.length; port++)
					port_mask[port].setBackground(port_mask[port].getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			} else {
				for (int port=0; port<port_mask.length; port++)
					port_mask[port].setBackground(port_mask[port].getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			if (nameLabel!=null && !nameLabel.isDisposed())
				nameLabel.setForeground((test) ? XMLGui.xmlGui.par_name_fg_color : nameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			return test;
		}
	}

	@Override
	protected boolean testModified() {
		// A parameter already flagged as modified stays modified without comparing values.
		if (isModified()) return true;
		else if (!deleted && port_mask!=null) {
			String old_val = getValue();
			// The comparison is on strings, so stored text in another form counts as changed even
			// with equal bits; for example "0x05" differs from the "0x5" built here.
			String new_val = "0x"+Long.toHexString(getValueFromControl());
			if (new_val.equals(old_val))  return false;
			else   return true;
		} else {
			// Without checkboxes, only a deletion counts as a change.
			return deleted;
		}
		
	}
		@Override
	public void setNewValue() {
		if (testModified()) {
			// The element is written only when exactly one non-null value element is bound.
			if (element_val_list != null && element_val_list.size() == 1 && element_val_list.get(0) != null) {
				if (array_key && deleted) {
					// A deleted array key clears the element's text instead of writing a mask.
					element_val_list.get(0).setText("");
				} else if (port_mask!=null && !deleted) {
					element_val_list.get(0).setText("0x"+Long.toHexString(getValueFromControl()));
				}
			}
			// The modified flag follows testModified even when no element was written.
			setModified(true);
		} else {
			setModified(false);
		}
	}
	
	/**
	 * Text of the single bound value element, or null when there is none or more than one.
	 */
	private String getValue() {
		String val = null;
		if (element_val_list != null && element_val_list.size() == 1 && element_val_list.get(0) != null) {
			val = element_val_list.get(0).getValue();
		}
		return val;
	}
	
	/**
	 * Lists the selected ports from the stored value, not from the checkboxes. With no selection
	 * it returns an empty string, whereas the link shows "none".
	 */
	@Override
	public String getStringValue() {
		//|--- create a list with selected ports ---|
		String selected_ports = "";
		if (element_val_list != null && element_val_list.size() == 1 && element_val_list.get(0) != null) {
			for(int i=0; i < num_of_ports; i++) {
				boolean select = false;
				if (getValue()!=null) {
					select = ((valToLong(getValue()) & (1L << i))!=0);
				}
				if (select) {
					selected_ports += ((XMLGui.xmlGui!=null) ? XMLGui.xmlGui.resolve_port_index(i) : i)+" ";
				}
			}
		}
		return selected_ports;
	}
	
		
	/**
	 * ORs one bit per checked box; for example ports 1 and 3 checked give 0b1010 = 10, which
	 * setNewValue writes as "0xa" because toHexString gives lowercase without padding.
	 */
	private long getValueFromControl() {
		long val = 0;
		if (port_mask!=null) {
			for (int port=0; port<port_mask.length; port++) {
				if (port_mask[port].getSelection())
					val |= 1L<<port;
			}
		}
		return val;
	}
}
