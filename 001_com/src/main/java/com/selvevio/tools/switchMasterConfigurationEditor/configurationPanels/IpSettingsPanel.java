/*
 * Builds an SWT panel that edits a device's DHCP flag, IP address, subnet mask and gateway, with a
 * "change" check box beside each value that marks it for inclusion. Each change box carries "FID"
 * and "KID" widget data, which saveChangesMap and fillChangesMap use to copy its tick to and from
 * the shared changes map (panel name, then frame id, then key). The constructor builds the
 * widgets, fills them from masterDevice, then restores ticks from the map. That order matters
 * because restoring ticks fires listeners that need btChangeAdditional and the select-all box to
 * exist. On dispose, on savePanel and on apply, ticks go back into the map and valid field values
 * go into masterDevice; apply also validates the addresses and starts
 * SwitchMasterConfigurationSender.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Settings panel for the IP frame; savePanel and reloadPanel are the SettingsPanel hooks the
 * editor calls, while all widget wiring happens in the constructor.
 */
public class IpSettingsPanel implements SettingsPanel {
	
	/**
	 * The local fields
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Panel name maps to frame id ("FID") maps to key ("KID") maps to Boolean. saveChangesMap only
	 * ever stores true, and the map is shared with the caller and changed in place.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	private String panelName = null;
	/**
	 * Holds the DHCP, IP, MASK and GATE change boxes in that order. The change listeners iterate
	 * it, so they must not fire before the constructor assigns it.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Shared application logic instance that supplies the resource bundle texts and isValidIPv4.
	 */
	private ApplicationLogic al = null;
	
	
	/**
	 * Gui Elements
	 */
	private Button btDhcp = null;
	/**
	 * The IP row is visible only in auto-config mode, but this field is still filled, validated on
	 * apply and written by saveConfiguration in both modes.
	 */
	private Text txtStaticIp = null;
	private Text txtSubnet = null;
	private Text txtGate = null;
	
	
	
	/**
	 * Builds the DHCP / IP settings panel inside the given control.
	 */	    
    public IpSettingsPanel(	final String panelName,
			  				final Composite mainControl, 
			  				final DeviceObject orginalDevice, 
			  				DeviceObject masterDevice, 
			  				HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges,
			  				final boolean forDhcpAutoCfg) {
    	this.panelName = panelName;
    	this.masterDevice = masterDevice;
    	this.masterConfigurationChanges = masterConfigurationChanges;
    	al = ApplicationLogic.getApplicationLogicInstance();
    	
		// One column: the scrolled settings area on top takes the spare space, and the action
		// panel added below stays outside the scroll area.
		mainControl.setLayout(new GridLayout(1,true));

		/**
		 * Scrolledcomposite 
		 */
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		/**
		 * Main - Control
		 */
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);


		/**
		 * Layout
		 */
		GridLayout shellGl = null;
		// A one-element array lets the anonymous listeners, which need an effectively final
		// variable, reach the select-all box that is only created later.
		final Button[] selectAllParameters = new Button[1];
		
		shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = true;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		parentControl.setLayout(shellGl);

		/**
		 * IP - DHCP
		 */
		GridLayout dhcpLayout = new GridLayout();
		dhcpLayout.numColumns = 2;
		dhcpLayout.marginHeight = 5;
		dhcpLayout.marginWidth = 5;
		dhcpLayout.horizontalSpacing = 5;
		
		Group grp = new Group(parentControl,SWT.NONE);		
		grp.setText("DHCP "+al.bundle.getString("info.txt103"));
		grp.setLayoutData(shellGd);
		
		GridData dhcpGd = new GridData();
		dhcpGd.grabExcessHorizontalSpace = true;
		dhcpGd.grabExcessVerticalSpace = false;
		dhcpGd.horizontalAlignment = GridData.CENTER;
		dhcpGd.verticalAlignment = SWT.BEGINNING;
		
		btDhcp = new Button(grp,SWT.CHECK);
		btDhcp.setText(al.bundle.getString("global.enable"));
		btDhcp.setLayoutData(dhcpGd);
		grp.setLayout(dhcpLayout);
		
	    // FID "_M_IP_" with KID "DHCP" ties this box to the entry panelChanges["_M_IP_"]["DHCP"].
	    final Button btChangeDhcp = new Button(grp,SWT.CHECK);
		btChangeDhcp.setText(al.bundle.getString("info.txt1140"));
		btChangeDhcp.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeDhcp.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeDhcp.setData("FID", "_M_IP_");
		btChangeDhcp.setData("KID", new String[] { "DHCP" });
		
		btChangeDhcp.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Ticking sets select-all only if every visible change box is ticked, and
				// unticking always clears it. Unlike the address boxes, this loop also counts
				// disabled boxes. Example: outside auto-config mode the IP box is hidden, so only
				// DHCP, MASK and GATE are checked.
				if(((Button)e.widget).getSelection()) {
					boolean selection = true;
					
					for(Button button: btChangeAdditional) {
						
						if(button != null && button.isVisible()) {
							
							selection &= button.getSelection();
						}
					}
					
					selectAllParameters[0].setSelection(selection);
				} else {
					
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		
		// In auto-config mode the DHCP state is driven by the three address change boxes, not by
		// the user.
		if(forDhcpAutoCfg) {
			btDhcp.setEnabled(false);
			btChangeDhcp.setEnabled(false);
		}
		
		
		/**
		 * IP - LAYOUT
		 */
		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		grp = new Group(parentControl,SWT.NONE);		
		grp.setText("IP "+al.bundle.getString("main.menu.appSett.sett"));
		grp.setLayoutData(shellGd);
		
		GridLayout ipLayout = new GridLayout();
		// Three columns per row: label, text field, change box.
		ipLayout.numColumns = 3;
		ipLayout.makeColumnsEqualWidth = false;
		ipLayout.marginHeight = 5;
		ipLayout.marginWidth = 5;
		ipLayout.horizontalSpacing = 5;
		
		GridData ipGd = new GridData();
		Label label = new Label(grp,SWT.NONE);
		label.setText(al.bundle.getString("ipReq.ip") + ":");
		label.setLayoutData(ipGd);
		// The hidden IP label, field and box still take their grid cells because GridData.exclude
		// is not set.
		label.setVisible(forDhcpAutoCfg);
		ipGd = new GridData();
		ipGd.widthHint = 150;
		txtStaticIp = new Text(grp,SWT.BORDER);
		txtStaticIp.setLayoutData(ipGd);
		txtStaticIp.setVisible(forDhcpAutoCfg);
		final Button btChangeIp = new Button(grp,SWT.CHECK);
		btChangeIp.setText(al.bundle.getString("info.txt1140"));
		btChangeIp.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeIp.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIp.setData("FID", "_M_IP_");
		btChangeIp.setData("KID", new String[] { "IP" });
		btChangeIp.setVisible(forDhcpAutoCfg);
		
		ipGd = new GridData();
		label = new Label(grp,SWT.NONE);
		label.setText(al.bundle.getString("ipReq.mask")+":");
		label.setLayoutData(ipGd);
		ipGd = new GridData();
		ipGd.widthHint = 150;
		txtSubnet = new Text(grp,SWT.BORDER);
		txtSubnet.setLayoutData(ipGd);
		final Button btChangeMask = new Button(grp,SWT.CHECK);
		btChangeMask.setText(al.bundle.getString("info.txt1140"));
		btChangeMask.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeMask.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMask.setData("FID", "_M_IP_");
		btChangeMask.setData("KID", new String[] { "MASK" });
		
		ipGd = new GridData();
		label = new Label(grp,SWT.NONE);
		label.setText(al.bundle.getString("ipReq.gate")+":");
		label.setLayoutData(ipGd);
		ipGd = new GridData();
		ipGd.widthHint = 150;
		txtGate = new Text(grp,SWT.BORDER);
		txtGate.setLayoutData(ipGd);

		final Button btChangeGate = new Button(grp,SWT.CHECK);
		btChangeGate.setText(al.bundle.getString("info.txt1140"));
		btChangeGate.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeGate.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeGate.setData("FID", "_M_IP_");
		btChangeGate.setData("KID", new String[] { "GATE" });
		
		
		btChangeIp.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// In auto-config mode, ticking an address box turns DHCP off, marks DHCP as
				// changed and fires btDhcp's listener so the text fields become editable.
				// Unticking restores DHCP from masterDevice, but only once neither of the other
				// two address boxes is ticked. Example: with IP and MASK ticked, unticking IP
				// leaves DHCP off and marked.
				if(forDhcpAutoCfg) {
					if(((Button)e.widget).getSelection()) {
						
						btDhcp.setSelection(false);
						btChangeDhcp.setSelection(true);
						btDhcp.notifyListeners(SWT.Selection,null);
					} else {
						
						if(!btChangeMask.getSelection() && !btChangeGate.getSelection()) {
							
							btChangeDhcp.setSelection(false);
							
							if(masterDevice.getUdpData("M","DHCP").equals("1")) {
								
								btDhcp.setSelection(true);
							} else {
								
								btDhcp.setSelection(false);
							}
							btDhcp.notifyListeners(SWT.Selection,null);
						}
					}
				}
				
				// Recomputes select-all over the visible, enabled boxes. In auto-config mode the
				// disabled DHCP box is left out.
				if(((Button)e.widget).getSelection()) {
					boolean selection = true;
					
					for(Button button: btChangeAdditional) {
						
						if(button != null && button.isVisible() && button.isEnabled()) {
							
							selection &= button.getSelection();
						}
					}
					
					selectAllParameters[0].setSelection(selection);
				} else {
					
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		
		btChangeMask.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Same auto-config DHCP coupling as the IP box, here with IP and GATE as the other
				// boxes.
				if(forDhcpAutoCfg) {
					if(((Button)e.widget).getSelection()) {
						
						btDhcp.setSelection(false);
						btChangeDhcp.setSelection(true);
						btDhcp.notifyListeners(SWT.Selection,null);
					} else {
						
						if(!btChangeIp.getSelection() && !btChangeGate.getSelection()) {
							
							btChangeDhcp.setSelection(false);
							
							if(masterDevice.getUdpData("M","DHCP").equals("1")) {
								
								btDhcp.setSelection(true);
							} else {
								
								btDhcp.setSelection(false);
							}
							
							btDhcp.notifyListeners(SWT.Selection,null);
						}
					}
				}
				if(((Button)e.widget).getSelection()) {
					boolean selection = true;
					
					for(Button button: btChangeAdditional) {
						
						if(button != null && button.isVisible() && button.isEnabled()) {
							
							selection &= button.getSelection();
						}
					}
					
					selectAllParameters[0].setSelection(selection);
				} else {
					
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		
		btChangeGate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Same auto-config DHCP coupling, here with IP and MASK as the other boxes.
				if(forDhcpAutoCfg) {
					if(((Button)e.widget).getSelection()) {
						
						btDhcp.setSelection(false);
						btChangeDhcp.setSelection(true);
						btDhcp.notifyListeners(SWT.Selection,null);
					} else {
						
						if(!btChangeIp.getSelection() && !btChangeMask.getSelection()) {
							
							btChangeDhcp.setSelection(false);
							
							if(masterDevice.getUdpData("M","DHCP").equals("1")) {
								
								btDhcp.setSelection(true);
							} else {
								
								btDhcp.setSelection(false);
							}
							btDhcp.notifyListeners(SWT.Selection,null);
						}
					}
				}
				if(((Button)e.widget).getSelection()) {
					boolean selection = true;
					
					for(Button button: btChangeAdditional) {
						
						if(button != null && button.isVisible() && button.isEnabled()) {
							
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		grp.setLayout(ipLayout);
		
		/**
		 * Listener
		 */
		btDhcp.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The three address fields are editable exactly when DHCP is unticked. This also
				// runs through notifyListeners with a null event, which is fine because the event
				// is not read.
				if (btDhcp.getSelection()) {
					txtStaticIp.setEnabled(false);
					txtGate.setEnabled(false);
					txtSubnet.setEnabled(false);
				} else {
					txtStaticIp.setEnabled(true);
					txtGate.setEnabled(true);
					txtSubnet.setEnabled(true);
				}
			}
		});

		
		// The content must have a computed size before setContent, since the scrolled composite
		// scrolls over the content's own size.
		parentControl.pack();
		/**
		 * Add the main - panel to the scrolled composite
		 */
		scrolledComposite.setContent(parentControl);
		/**
		 * Increase scrolling speed
		 */
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite
				.getVerticalBar().getIncrement() * 3);
		/**
		 * Take the focus when activated
		 */
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});
		
		// Holds the select-all box and the push buttons; it sits below the scroll area, so it
		// stays visible.
		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		Label emptyTop = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		emptyTop.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		
		// Built only now that all four boxes exist; from here on the change listeners can be
		// fired.
		btChangeAdditional = new Button[] { btChangeDhcp, btChangeIp, btChangeMask, btChangeGate };
		
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Pushes the select-all state to every visible, enabled change box. Only boxes
				// that end up ticked get their listener fired, so unticking through select-all
				// does not run the auto-config DHCP restore.
				for(Button button: btChangeAdditional) {
					
					if(button != null && button.isVisible() && button.isEnabled()) {
						
						button.setSelection(((Button)e.widget).getSelection());
						
						if(button.getSelection()) {
							// The box's own listener may clear select-all while later boxes are
							// still unticked, so it is set again.
							button.notifyListeners(SWT.Selection, null);
							((Button)e.widget).setSelection(true);
						}
					}
				}
			}
		});
		
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		
		Label emptySeparator = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		emptySeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		
		Composite buttonRow = new Composite(panelAction, SWT.NONE);
		buttonRow.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Auto-config mode gets two columns because the apply button is not created there.
		buttonRow.setLayout(new GridLayout(forDhcpAutoCfg ? 2:3, true));
		
		Button clearConfigurationButton = new Button(buttonRow, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// After the values are reset, select-all is unticked and fired so that every
				// visible, enabled change box is unticked too.
				clearConfigurationData(masterDevice, forDhcpAutoCfg);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});
		
		Button orginalConfigurationButton = new Button(buttonRow, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Reloads the values from the device passed in as orginalDevice, separate from the
				// edited masterDevice. Change ticks are left as they are.
				fillConfigurationData(orginalDevice, forDhcpAutoCfg);
			}
		});
		
		
		if (!forDhcpAutoCfg) {
			Button applyChangesButton = new Button(buttonRow, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					if (!al.isValidIPv4(txtStaticIp.getText()) || !al.isValidIPv4(txtSubnet.getText()) || !al.isValidIPv4(txtGate.getText())) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error1"));
						mb.setMessage(al.bundle.getString("global.error2"));
						mb.open();
					} else {

						if (anyChangesSelected(btChangeAdditional)) {

							// Ticks go into the map first and values into masterDevice second, so
							// the sender receives both up to date.
							saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
							saveConfiguration(masterDevice);
							new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
						} else {

							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt1129"));
							mb.open();
						}
					}
				}
			});
		}
		
		
		// Values are filled before the ticks are restored, because restoring fires the change
		// listeners, which in auto-config mode may switch DHCP off and re-enable the fields.
		fillConfigurationData(masterDevice, forDhcpAutoCfg);
		fillChangesMap(panelName, btChangeAdditional, masterConfigurationChanges, forDhcpAutoCfg);

		
		if(forDhcpAutoCfg) {
			
			// In auto-config mode btChangeDhcp stays ticked only while an address change box
			// restored by fillChangesMap is ticked.
			btChangeDhcp.setSelection(btChangeIp.getSelection() || btChangeMask.getSelection() || btChangeGate.getSelection());
		}
		
		// Closing the panel sets the tab icon by whether any change box is ticked, then saves
		// ticks and values. The tab item is looked up from the "TabItem" data of mainControl, and
		// a missing or disposed tab only skips the icon.
		parentControl.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {

				TabItem tabItem = (TabItem)mainControl.getData("TabItem");
				
				if(tabItem != null && !tabItem.isDisposed()) {

					if (anyChangesSelected(btChangeAdditional)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else {
						
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}
				saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
				saveConfiguration(masterDevice);			  
			}
		});
	} 
    
	
	/**
	 * Checks whether any of the given change check boxes is selected.
	 * 
	 * @param btChangeAdd
	 * @return true if at least one button is selected
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd) {
		
		// Stops at the first ticked non-null box; an empty array or all-null entries give false.
		boolean change = false;
		
		if(!change) {
			
			for(Button button: btChangeAdd) {
				
				if(button != null) {
					
					if(button.getSelection()) {
						
						change = true;
						break;
					}
				}
			}
		}
		return change;
	}
	
	
	/**
	 * Selects the change check boxes that are marked in the stored changes map.
	 * 
	 * @param panelName
	 * @param btChangeAdd
	 * @param masterConfigurationChanges
	 * @param forDhcpAutoCfg
	 */
	private void fillChangesMap(String panelName,
								Button[] btChangeAdd,
								HashMap<String, HashMap<String, HashMap<String, Boolean>>>masterConfigurationChanges,
								boolean forDhcpAutoCfg) {
		
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		
		// A panel with no entry in the map leaves every box as it is.
		if(masterConfigurationChanges.containsKey(panelName)) {
			
			panelChanges = masterConfigurationChanges.get(panelName);
		} 

		if(panelChanges != null) {
			
			for(Button button: btChangeAdd) {
				
				if(button != null) {
					
					String fid = (String)button.getData("FID");
					String[] kid = (String[])button.getData("KID");
					
					// Boxes without FID, or with a missing or empty KID, are skipped.
					if(fid != null && kid != null && kid.length > 0) {
						
						if(panelChanges.containsKey(fid)) {
							
							HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							
							for(String key: kid) {
								
								// A box is ticked when any of its keys maps to true; false or
								// absent keys never untick it. Example: {"_M_IP_": {"MASK": true}}
								// ticks only btChangeMask.
								if(frameChanges.containsKey(key)) {
									
									if(frameChanges.get(key)) {
										
										button.setSelection(true);
										// Firing the box's listener keeps select-all and the
										// auto-config DHCP coupling consistent with the restored
										// tick.
										button.notifyListeners(SWT.Selection,null);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Fills the widgets with the IP settings of the given device.
	 * 
	 * @param masterDevice
	 * @param forDhcpCfg 
	 */
	private void fillConfigurationData(DeviceObject masterDevice, boolean forDhcpCfg) {
		
		// This method sets DHCP from the device and enables or disables the fields to match.
		btDhcp.setSelection(false);
		// DHCP is ticked only when the device value equals "1"; any other value leaves it
		// unticked.
		if(masterDevice.getUdpData("M","DHCP").equals("1")) {
			
			btDhcp.setSelection(true);
		}
		
		txtStaticIp.setText(masterDevice.getUdpData("M","IP"));
		// btDhcp's listener sets the enabled state of all three fields, including the subnet and
		// gateway fields that are filled after this call.
		btDhcp.notifyListeners(SWT.Selection,null);
		
		if(btDhcp.getSelection()) {
			txtStaticIp.setEnabled(false);
		}
		txtSubnet.setText(masterDevice.getUdpData("M","MASK"));
		
		if(btDhcp.getSelection()) {
			txtSubnet.setEnabled(false);
		}

		txtGate.setText(masterDevice.getUdpData("M","GATE"));
		
		if(btDhcp.getSelection()) {
			txtGate.setEnabled(false);
		}
	}
	
	/**
	 * Resets the widgets to the default IP settings.
	 * 
	 * @param masterDevice
	 * @param forDhcpCfg 
	 */
	private void clearConfigurationData(DeviceObject masterDevice, boolean forDhcpCfg) {
		
		// Auto-config mode resets DHCP to unticked, where the box is disabled; otherwise DHCP is
		// reset to ticked.
		if(forDhcpCfg) {
			
			btDhcp.setSelection(false);
		} else {
			
			btDhcp.setSelection(true);
		}
		
		txtStaticIp.setText("0.0.0.0");
		
		// The fields are disabled only when DHCP ends up ticked. When it is unticked their enabled
		// state is left as is, since btDhcp's listener is not fired here.
		if(btDhcp.getSelection()) {
			txtStaticIp.setEnabled(!btDhcp.getSelection());
		}
		
		txtSubnet.setText("0.0.0.0");
		
		if(btDhcp.getSelection()) {
			txtSubnet.setEnabled(!btDhcp.getSelection());
		}

		txtGate.setText("0.0.0.0");
		
		if(btDhcp.getSelection()) {
			txtGate.setEnabled(!btDhcp.getSelection());
		}
	}
	
	
	/**
	 * Stores the state of the change check boxes in the changes map.
	 *
	 * @param panelName
	 * @param btChangeAdditional
	 * @param masterConfigurationChanges
	 */
	private void saveChangesMap(String panelName,
								Button[] btChangeAdditional,
								HashMap<String,HashMap<String,HashMap<String,Boolean>>> masterConfigurationChanges) {
		
		HashMap<String,HashMap<String,Boolean>> panelChanges = null;
		
		// A missing panel entry is created, so the map gains panelName even when nothing is
		// ticked.
		if(masterConfigurationChanges.containsKey(panelName)) {
			
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			
			panelChanges = new HashMap<String,HashMap<String,Boolean>>();
			masterConfigurationChanges.put(panelName,panelChanges);
		}
		
		for(Button button: btChangeAdditional) {
			
			if(button != null) {
				
				String fid = (String)button.getData("FID");
				String[] kid = (String[])button.getData("KID");
				
				if(fid != null && kid != null && kid.length > 0) {
					
					HashMap<String, Boolean> frameChanges = null;
					
					// All four boxes share FID "_M_IP_" and therefore one frame map. Each box
					// removes only its own keys before re-adding them, so an unticked box leaves
					// no stale true behind.
					if(panelChanges.containsKey(fid)) {
						
						frameChanges = panelChanges.get(fid);

						for(String key: kid) {
							
							frameChanges.remove(key);
						}
					} else {
						
						frameChanges = new HashMap<String, Boolean>();
						panelChanges.put(fid,frameChanges);
					}
					
					// Only ticked boxes are written, as true; unticked ones leave their keys
					// absent rather than false. Example: IP unticked and GATE ticked give "_M_IP_"
					// = {"GATE": true}.
					if(button.getSelection()) {
						
						for(String key: kid) {
							
							frameChanges.put(key,true);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Writes the widget values into the given device.
	 * 
	 * @param masterDevice
	 */
	private void saveConfiguration(DeviceObject masterDevice) {

		// DHCP is stored as "1" or "0", the same form fillConfigurationData reads back.
		String setData = btDhcp.getSelection() ? "1" : "0";
		masterDevice.setDeviceUdpData("M","DHCP",setData);
		
		// Each address is written only if it passes isValidIPv4; otherwise the device keeps its
		// previous value.
		if(al.isValidIPv4(txtStaticIp.getText())) {
			
			masterDevice.setDeviceUdpData("M","IP",txtStaticIp.getText());
		}
					
		if(al.isValidIPv4(txtSubnet.getText())) {
			
			masterDevice.setDeviceUdpData("M","MASK",txtSubnet.getText());
		}

		if(al.isValidIPv4(txtGate.getText())) {
			
			masterDevice.setDeviceUdpData("M","GATE",txtGate.getText());
		}
	}
	

	/**
	 * Same save pair as the dispose listener, without updating the tab icon.
	 */
	@Override
	public void savePanel() {
		
		saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}
	
	
	/**
	 * Only the fields are swapped and the widgets are not refilled. Listeners built in the
	 * constructor keep using the device and map passed to the constructor, while savePanel uses
	 * these new references.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice,HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		
    	this.masterDevice = masterDevice;
    	this.masterConfigurationChanges = masterConfigurationChanges;
	}

	
}
