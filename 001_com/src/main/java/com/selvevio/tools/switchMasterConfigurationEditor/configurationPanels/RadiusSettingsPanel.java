/*
 * Builds an SWT settings tab for editing RADIUS options on a master device and pushing them out.
 * The constructor lays out a scrolled form with a group of global options and a per-server table.
 * Next to each value is a change check button that carries a frame id and key names. Those check
 * buttons are kept in sync with per-row and "select all" check buttons. Values move between the
 * controls and the device's UDP data through the fill and save methods, and the ticked keys are
 * recorded per panel in a shared nested changes map. Applying, saving through the panel interface,
 * or disposing the tab writes both the map and the device data back.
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class RadiusSettingsPanel implements SettingsPanel {

	/**
	 * Number of RADIUS servers shown, one table row each. It stays 4 unless the device's "RGU"
	 * value in frame "C" parses as an integer, and it sizes every per-server array below.
	 */
	int srvCount = 4;
	private DeviceObject masterDevice = null;
	/**
	 * Shared change map: panel name to frame id to key to Boolean. saveChangesMap only ever stores
	 * true, so a key that is present means "send this value".
	 */
	private HashMap<String,HashMap<String,HashMap<String,Boolean>>> masterConfigurationChanges = null;
	private String panelName=null;
	/**
	 * The seven change check buttons for the global options. The array is built after all of them
	 * exist and is read by every selection listener at event time.
	 */
	private Button[] btChangeAdditional=null;
	/**
	 * Change check buttons per server row, eight per row. The indexes are 0 alias, 1 IP, 2 access
	 * enable, 3 access port, 4 secret, 5 timeout, 6 accounting enable and 7 accounting port.
	 */
	private Button[][] selectRowElement=null;

	private ApplicationLogic al=null;
    private Button btEnAccess=null,btEnAccount=null;
    private Text txtRadiusServerTimeout=null;
    private Button btStatPass=null,btMacPass=null;
    private Text txtPassword=null;
    private Text txtMacSeparator=null;
    private Button btMacPassLowerCase=null,btMacPassUpperCase=null;

	/**
	 * content of table: radius
	 */
	private Text[] txtAlias=null;
	private Text[] txtIp=null;
	private Button[] btAccess=null;
	private Button[] btAccount=null;
	private Text[] txtPortAccess=null;
	private Text[] txtPortAccount=null;
	private Text[] txtSecret=null;
	private Text[] txtTimeout=null;	
	

	/**
	 * Constructor
	 */
	public RadiusSettingsPanel(String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions) {
		
		try {
			// Only a NumberFormatException is caught here, so a non-numeric value leaves srvCount
			// at its default of 4.
			srvCount=Integer.parseInt(masterDevice.getUdpData("C","RGU"));
		} catch (NumberFormatException e1) {}
		
		// Stays 0 unless "PVI" in frame "A" parses. It decides below whether the global RADIUS
		// timeout field is editable.
		int pvi=0;
		
		try {
			pvi=Integer.parseInt(masterDevice.getUdpData("A","PVI"));
		} catch (Exception e1) {}
		
		// set important variables
		this.panelName=panelName;
		this.masterDevice=masterDevice;
		this.masterConfigurationChanges=masterConfigurationChanges;
		this.al=ApplicationLogic.getApplicationLogicInstance();		
				
		/** ROOT control for this tab */
		mainControl.setLayout(new GridLayout(1,true));
		
		/** Scrolled Control */
		final ScrolledComposite scrolledComposite=new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
		/** Parent control for this scrolled control */
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);	
		
		// A one-element array, because the select-all button is created near the end of the
		// constructor but is referenced by listeners created before it. A final array lets those
		// anonymous classes capture a slot that is filled later.
		final Button[] selectAllParameters=new Button[1];
		// Row selector buttons, one per server. They are held in a final array so listeners can
		// reach them by row index.
		final Button[] selectRow=new Button[srvCount];
		selectRowElement=new Button[srvCount][8];
		
		/** SHELL Layout */
		GridLayout shellGl=new GridLayout();
		shellGl.numColumns=1;			
		shellGl.makeColumnsEqualWidth=false;
		shellGl.marginHeight=5;
		shellGl.marginWidth=5;
		shellGl.horizontalSpacing=5;
		parentControl.setLayout(shellGl);	
		
		/** SHELL Groupdata */
		GridData shellGd=new GridData();
		shellGd.grabExcessVerticalSpace=false;
		shellGd.grabExcessHorizontalSpace=true;
		shellGd.horizontalAlignment=SWT.FILL;
		
		/** Settings data */
		Group grp=new Group(parentControl, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt178"));
		grp.setLayoutData(shellGd);
		
			/** Layout */
			GridLayout grpGl=new GridLayout();
			// Four columns: description label, value widget spanning two columns, and the change
			// check button. The two MAC password radio buttons fill the two value columns one cell
			// each.
			grpGl.numColumns=4;			
			grpGl.makeColumnsEqualWidth=false;
			grpGl.marginHeight=5;
			grpGl.marginWidth=5;
			grpGl.horizontalSpacing=5;
			grp.setLayout(grpGl);	
		
			/** Groupdata */
			GridData grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
		
			/** Access: Description Label */
			Label l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt242"));
			l.setLayoutData(grpGd);	
			
			/** Access: Checkbutton */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;
			
			btEnAccess=new Button(grp, SWT.CHECK);
			btEnAccess.setLayoutData(grpGd);	
			
			final Button btChangeEnAccess=new Button(grp, SWT.CHECK);			
			btChangeEnAccess.setText(al.bundle.getString("info.txt1140"));
			btChangeEnAccess.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeEnAccess.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeEnAccess.setData("FID","C");
			btChangeEnAccess.setData("KID",new String[]{"RG_ACCESS"});
			// When this change button is ticked, select-all becomes ticked only if every other
			// change button is ticked too. With 4 servers that is the 7 global buttons plus 4×8
			// row buttons. Unticking any button always clears select-all. The same logic is
			// repeated for each global change button below.
			btChangeEnAccess.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						// Null checks guard slots that are not yet filled. The loops still need
						// btChangeAdditional to be assigned, which happens only after every button
						// exists.
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			/** Access Accounting: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt242_1"));
			l.setLayoutData(grpGd);	
			
			/** Access Accounting: Checkbutton */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;
			
			btEnAccount=new Button(grp, SWT.CHECK);
			btEnAccount.setLayoutData(grpGd);	
			
			final Button btChangeEnAccount=new Button(grp, SWT.CHECK);			
			btChangeEnAccount.setText(al.bundle.getString("info.txt1140"));
			btChangeEnAccount.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeEnAccount.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeEnAccount.setData("FID","C");
			btChangeEnAccount.setData("KID",new String[]{"RG_ACCOUNT"});
			// Same select-all sync as the access change button, for the RG_ACCOUNT key.
			btChangeEnAccount.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			/** Radius Timout: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			// The range text in this label matches the bounds enforced by the modify listener
			// below.
			l.setText("Radius "+al.bundle.getString("info.txt468")+" (sec. 1...65535)");
			l.setLayoutData(grpGd);
			
			/** Radius Timout: Text */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;
			grpGd.widthHint=35;
			
			txtRadiusServerTimeout=new Text(grp, SWT.BORDER);
			txtRadiusServerTimeout.setLayoutData(grpGd);
			// Editable only when PVI is at least 1. saveConfiguration checks the same enabled
			// state before writing "ST".
			txtRadiusServerTimeout.setEnabled(pvi>=1);
			// Any value outside 1..65535 is replaced with "1". SWT's setText fires this listener
			// again, but "1" is valid, so the second pass stops. Empty or non-numeric text throws
			// in parseInt, so clearing the field shows an error box and resets it to "1".
			txtRadiusServerTimeout.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {

                    String txt=txtRadiusServerTimeout.getText();
                    
                    try {

						if(Integer.parseInt(txt)<1 || Integer.parseInt(txt)>65535) {
							txtRadiusServerTimeout.setText("1");
						}
                    	
                    } catch (NumberFormatException e2) {
                        MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("info.txt182"));
                        mb.open();                                                	
                        txtRadiusServerTimeout.setText("1");
                    }
				}
			});
            
            /** Radius Timout: Checkbutton */
            final Button btChangeTimeout=new Button(grp, SWT.CHECK);            
            btChangeTimeout.setText(al.bundle.getString("info.txt1140"));
            btChangeTimeout.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            btChangeTimeout.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            btChangeTimeout.setData("FID","A");
            // Unlike the other global options, this key is stored under frame "A", matching where
            // fillConfigurationData reads "ST".
            btChangeTimeout.setData("KID",new String[]{"ST"});
            // Same select-all sync as the access change button, for the "ST" key.
            btChangeTimeout.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    
                    if(((Button)e.widget).getSelection()) {
                        boolean selection=true;
                        for(Button bt:btChangeAdditional) {
                            if(bt!=null)
                                selection&=bt.getSelection();
                        }
                        
                        for(Button[] row:selectRowElement) {
                            for(Button bt:row) {
                                if(bt!=null) {
                                    selection&=bt.getSelection();
                                }
                            }
                        }
                        
                        selectAllParameters[0].setSelection(selection);
                    } else {
                        selectAllParameters[0].setSelection(false);
                    }
                }
            });

			/** Default Password of MAC: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt934"));
			l.setLayoutData(grpGd);	
			
			/** Default Password of MAC: Radiobutton 1 */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.END;
			
			// This radio button shares its parent with btMacPass, so SWT makes the two mutually
			// exclusive. Both are enabled only when "RG_MAC_AS_RAD_PASS_SUPPORTED" is "1".
			btStatPass=new Button(grp, SWT.RADIO);
			btStatPass.setLayoutData(grpGd);
			btStatPass.setText(al.bundle.getString("info.txt944"));
			btStatPass.setEnabled(masterDevice.getUdpData("C","RG_MAC_AS_RAD_PASS_SUPPORTED").equals("1"));

			/** Default Password of MAC: Radiobutton 2 */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.BEGINNING;
			
			btMacPass=new Button(grp, SWT.RADIO);
			btMacPass.setLayoutData(grpGd);
			btMacPass.setEnabled(masterDevice.getUdpData("C","RG_MAC_AS_RAD_PASS_SUPPORTED").equals("1"));
			btMacPass.setText(al.bundle.getString("info.txt945"));
			
			/** Default Password of MAC: Checkbutton */
			final Button btChangeMacPass=new Button(grp, SWT.CHECK);			
			btChangeMacPass.setText(al.bundle.getString("info.txt1140"));
			btChangeMacPass.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeMacPass.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMacPass.setData("FID","C");
			// One change button covers both radio buttons, because they map to the single key
			// "RG_MAC_AS_RAD_PASS".
			btChangeMacPass.setData("KID",new String[]{"RG_MAC_AS_RAD_PASS"});
			// Same select-all sync as the access change button.
			btChangeMacPass.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			/** Remote Radius Password: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt942"));
			l.setLayoutData(grpGd);	
			
			/** Remote Radius Password: Text */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;
			grpGd.widthHint=150;

			txtPassword=new Text(grp, SWT.BORDER);
			txtPassword.setLayoutData(grpGd);
			// The limit caps typed input at 20 characters. The value is written to "RMP"
			// unchanged.
			txtPassword.setTextLimit(20);

			/** Remote Radius Password: Checkbutton */
			final Button btChangePass=new Button(grp, SWT.CHECK);			
			btChangePass.setText(al.bundle.getString("info.txt1140"));
			btChangePass.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangePass.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangePass.setData("FID","C");
			btChangePass.setData("KID",new String[]{"RMP"});
			// Same select-all sync as the access change button, for "RMP".
			btChangePass.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			/** MAC Separator: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt943"));
			l.setLayoutData(grpGd);	
			
			/** MAC Separator: Text */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;
			grpGd.widthHint=30;
			
			txtMacSeparator=new Text(grp, SWT.BORDER | SWT.CENTER);
			txtMacSeparator.setLayoutData(grpGd);
			// At most one character can be entered. clearConfigurationData resets it to "-".
			txtMacSeparator.setTextLimit(1);

			/** MAC Separator: Checkbutton */
			final Button btChangeSeparator=new Button(grp, SWT.CHECK);			
			btChangeSeparator.setText(al.bundle.getString("info.txt1140"));
			btChangeSeparator.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeSeparator.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeSeparator.setData("FID","C");
			btChangeSeparator.setData("KID",new String[]{"RG_MAC_SEPARATOR"});
			// Same select-all sync as the access change button, for "RG_MAC_SEPARATOR".
			btChangeSeparator.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			/** MAC Password UpperCase Lowercase: Description Label */
			grpGd=new GridData();
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=false;
			grpGd.horizontalAlignment=SWT.FILL;
			
			l=new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt1174"));
			l.setLayoutData(grpGd);	
			
			/** MAC Password UpperCase Lowercase: Cmposite */
			grpGd=new GridData();
			grpGd.horizontalSpan=2;
			grpGd.grabExcessVerticalSpace=false;
			grpGd.grabExcessHorizontalSpace=true;
			grpGd.horizontalAlignment=GridData.CENTER;

			// The lower/upper case radio buttons get their own composite. SWT groups radio buttons
			// by parent, so putting them in grp would make them exclusive with btStatPass and
			// btMacPass.
			Composite c=new Composite(grp, SWT.NONE);
			c.setLayout(new RowLayout(SWT.HORIZONTAL));
			c.setLayoutData(grpGd);
			
			btMacPassLowerCase=new Button(c, SWT.RADIO);
			btMacPassLowerCase.setEnabled(masterDevice.getUdpData("C","RG_MAC_AS_RAD_PASS_SUPPORTED").equals("1"));
			btMacPassLowerCase.setText(al.bundle.getString("info.txt1175"));

			btMacPassUpperCase=new Button(c, SWT.RADIO);
			btMacPassUpperCase.setEnabled(masterDevice.getUdpData("C","RG_MAC_AS_RAD_PASS_SUPPORTED").equals("1"));
			btMacPassUpperCase.setText(al.bundle.getString("info.txt1176"));
			
			/** MAC Password UpperCase Lowercase: Checkbutton */
			final Button btChangeMacPassLoweCase=new Button(grp, SWT.CHECK);			
			btChangeMacPassLoweCase.setText(al.bundle.getString("info.txt1140"));
			btChangeMacPassLoweCase.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeMacPassLoweCase.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMacPassLoweCase.setData("FID","C");
			btChangeMacPassLoweCase.setData("KID",new String[]{"RG_MAC_PASS_LOWER_CASE"});
			// Same select-all sync as the access change button, for "RG_MAC_PASS_LOWER_CASE".
			btChangeMacPassLoweCase.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					if(((Button)e.widget).getSelection()) {
						boolean selection=true;
						for(Button bt:btChangeAdditional) {
							if(bt!=null)
								selection&=bt.getSelection();
						}
						
						for(Button[] row:selectRowElement) {
							for(Button bt:row) {
								if(bt!=null) {
									selection&=bt.getSelection();
								}
							}
						}
						
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});			
			
		/** SHELL Groupdata */
		shellGd=new GridData();
		shellGd.grabExcessVerticalSpace=false;
		shellGd.grabExcessHorizontalSpace=true;
		shellGd.horizontalAlignment=SWT.FILL;
		
		/** Radius Settings table */
		grp=new Group(parentControl, SWT.NONE);
		grp.setText("RADIUS Server "+al.bundle.getString("main.menu.appSett.sett"));
		grp.setLayoutData(shellGd);

			/** Layout */
			grpGl=new GridLayout();
			// Nine columns. Each server takes three grid rows: a separator spanning all nine, a
			// row of change buttons, and a row of values. The cells line up so that, for example,
			// change button 0 sits above the alias field and change button 4 sits above the secret
			// field.
			grpGl.numColumns=9;			
			grpGl.makeColumnsEqualWidth=false;
			grpGl.marginHeight=5;
			grpGl.marginWidth=5;
			grpGl.horizontalSpacing=0;
			grpGl.verticalSpacing=10;
			grp.setLayout(grpGl);	
		
			/* DESCRIPTION FIELDS */
			String[] labels=new String[]{"No.",al.bundle.getString("info.txt243"),"IP",al.bundle.getString("info.txt244"),"","UDP port","",al.bundle.getString("info.txt245"),al.bundle.getString("scaner.txt2")+" "+"[sec.]"};

			for(int i=0;i<labels.length;i++) {
					
				/** Description Label */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				
				l=new Label(grp, SWT.NONE);
				l.setText(labels[i]);
				l.setLayoutData(grpGd);	
			}
			
			txtAlias=new Text[srvCount];
			txtIp=new Text[srvCount];
			btAccess=new Button[srvCount];
			btAccount=new Button[srvCount];
			txtPortAccess=new Text[srvCount];
			txtPortAccount=new Text[srvCount];
			txtSecret=new Text[srvCount];
			txtTimeout=new Text[srvCount];

			// serverNo is 1-based because it is appended to the key names. For example, server 2
			// gets "RSA2", "RSI2" and so on, and is stored at array index serverNo-1.
			for(int serverNo=1;serverNo<=srvCount;serverNo++) {
				
				// A final copy of the loop counter, so the anonymous listeners in this iteration
				// keep their own server number.
				final int serverIndex=serverNo;
				
				/** Separator */
				grpGd=new GridData();
				grpGd.horizontalSpan=9;
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
						
				l=new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
				l.setLayoutData(grpGd);
				
				/** select row element... */
				selectRow[serverNo-1]=new Button(grp, SWT.CHECK);			
				selectRow[serverNo-1].setText(al.bundle.getString("info.txt1145"));
				selectRow[serverNo-1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRow[serverNo-1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRow[serverNo-1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				// Ticking or unticking a row selector sets all eight change buttons of that row to
				// the same state, then re-evaluates select-all. setSelection does not fire
				// selection events, so the element listeners added later do not run here.
				selectRow[serverNo-1].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						for(Button bt:selectRowElement[serverIndex-1]) {
							bt.setSelection(((Button)e.widget).getSelection());
						}
						
						if(((Button)e.widget).getSelection()) {
							boolean selection=true;
							for(Button bt:btChangeAdditional) {
								if(bt!=null)
									selection&=bt.getSelection();
							}
							
							for(Button[] row:selectRowElement) {
								for(Button bt:row) {
									if(bt!=null) {
										selection&=bt.getSelection();
									}
								}
							}
							
							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});
				
				/** Checkbutton for Server Alias */
				selectRowElement[serverNo-1][0]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][0].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][0].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][0].setData("FID","C");
				selectRowElement[serverNo-1][0].setData("KID",new String[]{"RSA"+serverNo});		
				
				/** Checkbutton for Server Address */
				selectRowElement[serverNo-1][1]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][1].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][1].setData("FID","C");
				selectRowElement[serverNo-1][1].setData("KID",new String[]{"RSI"+serverNo});							
				
				/** Access: Checkbutton */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				
				// A value control, not a change button. It is read and written by the fill and
				// save methods as "RSE_ACCESS" plus the server number.
				btAccess[serverNo-1]=new Button(grp, SWT.CHECK);
				btAccess[serverNo-1].setText(al.bundle.getString("info.txt246"));
				btAccess[serverNo-1].setLayoutData(grpGd);		
				
				/** Checkbutton for Server Access: Use */
				selectRowElement[serverNo-1][2]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][2].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][2].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][2].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][2].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][2].setData("FID","C");
				selectRowElement[serverNo-1][2].setData("KID",new String[]{"RSE_ACCESS"+serverNo});						
				
				/** Access Port: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.minimumWidth=20;
				
				txtPortAccess[serverNo-1]=new Text(grp, SWT.BORDER);
				txtPortAccess[serverNo-1].setToolTipText("0...65535");
				// Ports outside 0..65535 are reset to "0". Non-numeric or empty text shows an
				// error box and also resets to "0", and the nested modify event for "0" then
				// passes.
				txtPortAccess[serverNo-1].addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
	
	                    String txt=txtPortAccess[serverIndex-1].getText();
	                    
	                    try {
	
							if(Integer.parseInt(txt)<0 || Integer.parseInt(txt)>65535) {
								txtPortAccess[serverIndex-1].setText("0");
							}
	                    	
	                    } catch (NumberFormatException e2) {
	                        MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
	                        mb.setText(al.bundle.getString("global.error"));
	                        mb.setMessage(al.bundle.getString("info.txt182"));
	                        mb.open();                                                	
	                        txtPortAccess[serverIndex-1].setText("0");
	                    }
					}
				});
				
				txtPortAccess[serverNo-1].setLayoutData(grpGd);			
				
				/** Checkbutton for Server Access Port: Use */
				selectRowElement[serverNo-1][3]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][3].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][3].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][3].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][3].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][3].setData("FID","C");
				selectRowElement[serverNo-1][3].setData("KID",new String[]{"RSP_ACCESS"+serverNo});
				
				/** Checkbutton for Server Secret: Use */
				selectRowElement[serverNo-1][4]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][4].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][4].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][4].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][4].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][4].setData("FID","C");
				selectRowElement[serverNo-1][4].setData("KID",new String[]{"RSS"+serverNo});	
				
				/** Checkbutton for Server Timeout: Use */
				selectRowElement[serverNo-1][5]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][5].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][5].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][5].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][5].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][5].setData("FID","C");
				selectRowElement[serverNo-1][5].setData("KID",new String[]{"RST"+serverNo});	
				
				/** No.: Label */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=true;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.verticalAlignment=GridData.CENTER;
				
				l=new Label(grp, SWT.CENTER);
				// Shows the 1-based server number followed by a dot, for example "3.".
				l.setText(""+serverNo+".");
				l.setLayoutData(grpGd);
				
				/** Alias: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=true;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.verticalAlignment=GridData.CENTER;
				grpGd.widthHint=110;
				
				txtAlias[serverNo-1]=new Text(grp, SWT.BORDER);
				// Aliases are capped at 16 characters as typed. The text is saved to "RSA" plus
				// the server number.
				txtAlias[serverNo-1].setTextLimit(16);
				txtAlias[serverNo-1].setLayoutData(grpGd);

				/** IP: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=true;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.verticalAlignment=GridData.CENTER;
				grpGd.widthHint=100;
				
				txtIp[serverNo-1]=new Text(grp, SWT.BORDER);
				txtIp[serverNo-1].setLayoutData(grpGd);

			
				/** Account: Checkbutton */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				
				btAccount[serverNo-1]=new Button(grp, SWT.CHECK);
				btAccount[serverNo-1].setText(al.bundle.getString("info.txt247"));
				btAccount[serverNo-1].setLayoutData(grpGd);			

				/** Checkbutton for Server Accounting: Use */
				selectRowElement[serverNo-1][6]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][6].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][6].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][6].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][6].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][6].setData("FID","C");
				selectRowElement[serverNo-1][6].setData("KID",new String[]{"RSE_ACCOUNT"+serverNo});				

				/** Account Port: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=false;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.minimumWidth=20;
				
				txtPortAccount[serverNo-1]=new Text(grp, SWT.BORDER);
				txtPortAccount[serverNo-1].setToolTipText("0...65535");
				// Same range check and reset to "0" as the access port field, for the accounting
				// port.
				txtPortAccount[serverNo-1].addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
	
	                    String txt=txtPortAccount[serverIndex-1].getText();
	                    
	                    try {
	
							if(Integer.parseInt(txt)<0 || Integer.parseInt(txt)>65535) {
								txtPortAccount[serverIndex-1].setText("0");
							}
	                    	
	                    } catch (NumberFormatException e2) {
	                        MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
	                        mb.setText(al.bundle.getString("global.error"));
	                        mb.setMessage(al.bundle.getString("info.txt182"));
	                        mb.open();                                                	
	                        txtPortAccount[serverIndex-1].setText("0");
	                    }
					}
				});
				
				txtPortAccount[serverNo-1].setLayoutData(grpGd);	

				/** Checkbutton for Server Accounting Port: Use */
				selectRowElement[serverNo-1][7]=new Button(grp, SWT.CHECK);			
				selectRowElement[serverNo-1][7].setText(al.bundle.getString("info.txt1140"));
				selectRowElement[serverNo-1][7].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowElement[serverNo-1][7].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElement[serverNo-1][7].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[serverNo-1][7].setData("FID","C");
				selectRowElement[serverNo-1][7].setData("KID",new String[]{"RSP_ACCOUNT"+serverNo});	
				
				/** Secret: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=true;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=SWT.FILL;
				grpGd.verticalAlignment=GridData.CENTER;
				grpGd.widthHint=130;
				
				txtSecret[serverNo-1]=new Text(grp, SWT.BORDER);
				// Secrets are capped at 20 characters and saved to "RSS" plus the server number.
				txtSecret[serverNo-1].setTextLimit(20);
				txtSecret[serverNo-1].setLayoutData(grpGd);				
				
				/** Timeout: Text */
				grpGd=new GridData();
				grpGd.grabExcessVerticalSpace=true;
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=GridData.CENTER;
				grpGd.verticalAlignment=GridData.CENTER;
				grpGd.widthHint=20;
				
				txtTimeout[serverNo-1]=new Text(grp, SWT.BORDER);
				// The per-server timeout accepts 0..65535 and resets to "0". The global timeout
				// above has a floor of 1.
				txtTimeout[serverNo-1].addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
	
	                    String txt=txtTimeout[serverIndex-1].getText();
	                    
	                    try {
	
							if(Integer.parseInt(txt)<0 || Integer.parseInt(txt)>65535) {
								txtTimeout[serverIndex-1].setText("0");
							}
	                    	
	                    } catch (NumberFormatException e2) {
	                        MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
	                        mb.setText(al.bundle.getString("global.error"));
	                        mb.setMessage(al.bundle.getString("info.txt182"));
	                        mb.open();                                                	
	                        txtTimeout[serverIndex-1].setText("0");
	                    }
					}
				});
				
				txtTimeout[serverNo-1].setLayoutData(grpGd);			
			}
			
			/** keep "select row" and "select all parameters" in sync with the row check buttons */
			for(int rowNo=0;rowNo<srvCount;rowNo++) {
				
				final int rowIndex=rowNo;
				
				for(int j=0;j<8;j++) {
					// When an element is ticked, every row selector is recomputed, along with
					// select-all. A row selector is ticked only when all eight of its elements
					// are. Unticking only clears this row's selector and select-all, because other
					// rows cannot be affected.
					selectRowElement[rowNo][j].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							
							if(((Button)e.widget).getSelection()) {
								boolean selection=true;
								for(Button bt:btChangeAdditional) {
									if(bt!=null)
										selection&=bt.getSelection();
								}
								
								int rowCount=0;
								for(Button[] row:selectRowElement) {
									boolean rowSelection=true;
									for(Button bt:row) {
										if(bt!=null) {
											selection&=bt.getSelection();
											rowSelection&=bt.getSelection();
										}
									}
									// rowCount follows the iteration order of selectRowElement, so
									// it indexes the matching selectRow button.
									selectRow[rowCount].setSelection(rowSelection);
									rowCount++;
								}
								
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRow[rowIndex].setSelection(false);
							}
						}
					});
				}
			}
				
		/** scroll configuration */
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		// Tripling the increment makes each vertical scroll step move three times the default
		// distance.
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement()*3);
		// Moves focus onto the scrolled composite whenever it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite)e.widget).setFocus();
			}
		});

		
		/** Configure action panel: checkbuttons, buttons etc. */
		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1,true));
		
		/** checkbuttons which will be used for processing */
		btChangeAdditional=new Button[]{
				btChangeEnAccess,
				btChangeEnAccount,
				btChangeMacPass,
				btChangePass,
				btChangeSeparator,
				btChangeMacPassLoweCase,
				btChangeTimeout
		};
		
		Label separator = new Label(panelAction,SWT.NULL | SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false));

		selectAllParameters[0] = new Button(panelAction,SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		// Pushes the select-all state onto every global change button, row selector and row
		// element. setSelection does not fire events, so no per-button listener cascades from
		// this.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// check all buttons used for changes in notebook page
				for(Button button:btChangeAdditional) {
					if(button!=null)button.setSelection(((Button)e.widget).getSelection());
				}
				
				for(Button button:selectRow) {
					button.setSelection(((Button)e.widget).getSelection());
				}
				
				for(Button[] row:selectRowElement) {
					for(Button button:row) {
						button.setSelection(((Button)e.widget).getSelection());
					}
				}
			}
		});
		
		/** Create buttons composite which will bie used to clear configuration, revok configuration and apply configuration */
		shellGd=new GridData();
		shellGd.grabExcessVerticalSpace=true;
		shellGd.horizontalAlignment=SWT.FILL;
		
		separator = new Label(panelAction,SWT.NULL | SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData( new GridData( SWT.FILL, GridData.CENTER,true, false ));
		
		c = new Composite(panelAction,SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// The grid has two columns when the apply button is left out and three when it is shown.
		c.setLayout(new GridLayout(disablePanelActions?2:3,true));
		
		final Button clearConfigurationButton = new Button(c,SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData( SWT.FILL, GridData.CENTER,true, false ));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets only the controls, not the device. Unticking select-all and then firing
				// its listener with an empty event clears every change button too.
				clearConfigurationData(masterDevice);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection,null);
			}
		});
		
		final Button orginalConfigurationButton = new Button(c,SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData( SWT.FILL, GridData.CENTER,true, false ));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads the controls from the original device's data. The change button
				// selections are left as they are.
				fillConfigurationData(orginalDevice);
			}
		});

		if(!disablePanelActions) {
			final Button applyChangesButton=new Button(c,SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData( SWT.FILL, GridData.CENTER,true, false ));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					// Every server's IP text must pass isValidIPv4. The loop stops at the first
					// failure; for example, if server 3 of 4 fails, nothing is saved or sent.
					boolean test=true;
					for(int i=0;i<txtIp.length;i++) {
						if(!al.isValidIPv4(txtIp[i].getText())) {
							test=false;
							break;
						}
					}
					
					if(!test) {
						MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("global.error1"));
						mb.open();
					} else {
						// Nothing is sent unless at least one change button is ticked. Otherwise a
						// warning box is shown.
						if(anyChangesSelected(btChangeAdditional,selectRowElement)) {
							// The change map and the device data are updated before the sender is
							// created, because the sender receives both objects.
							saveChangesMap(panelName,btChangeAdditional,selectRowElement,masterConfigurationChanges);
							saveConfiguration(masterDevice);
							new SwitchMasterConfigurationSender(parentControl.getShell(),panelName,masterDevice,masterConfigurationChanges);
						} else {
							MessageBox mb=new MessageBox(parentControl.getShell(),SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt1129"));
							mb.open();
						}
					}
				}
			});
		}		
		
		// Values are loaded first, then the stored change selections are restored. Restoring fires
		// selection listeners, which need btChangeAdditional and all row buttons to exist, as they
		// do by this point.
		fillConfigurationData(masterDevice);
		fillChangesMap(panelName,btChangeAdditional,selectRowElement,masterConfigurationChanges);

		// On disposal the tab image shows whether any change button is ticked. The current
		// selections and values are then saved, so reopening the tab can restore them.
		parentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				
				/** set update indicator on tab item */
				TabItem tabItem=(TabItem) mainControl.getData("TabItem");
				if(tabItem!=null && !tabItem.isDisposed()) {
					if(anyChangesSelected(btChangeAdditional,selectRowElement)) {
						/** set update indicator */
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}				
			
				saveChangesMap(panelName,btChangeAdditional,selectRowElement,masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});
		
	}


	/**
	 * checks whether any change check button is selected
	 */
	private boolean anyChangesSelected(Button[] btChangeAdditional, Button[][] selectRowElement) {
		
		// Returns true as soon as any row or global change button is ticked. Row buttons are
		// checked first, and the global ones only if none of the row buttons are ticked.
		boolean change=false;
		
		/** check if there are no changes */
		for(Button[] row:selectRowElement) {
			for(Button bt:row) {
				if(bt.getSelection()) {
					change=true;
					break;
				}
			}
		}
		
		if(!change) {
			for(Button button:btChangeAdditional) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		return change;
	}

	/**
	 * selects the change check buttons stored in the changes map
	 */
	private void fillChangesMap(String panelName,Button[] btChangeAdditional,Button[][] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		
		// Stays null when this panel has no entry in the map, in which case nothing is selected.
		HashMap<String, HashMap<String, Boolean>> panelChanges=null;
		
		if(masterConfigurationChanges.containsKey(panelName)) {
			panelChanges=masterConfigurationChanges.get(panelName);
		} 
		
		/**
		 * set all checkbuttons with changes;
		 */
		if(panelChanges!=null) {
			// Only ticks buttons, never unticks them. A button is ticked when its frame map has
			// one of its keys set to true.
			for(Button[] row:selectRowElement) {
				for(Button bt:row) {
					String fid=(String) bt.getData("FID");
					String[] kid=(String[]) bt.getData("KID");
					
					if(fid!=null && kid!=null && kid.length>0) {
						if(panelChanges.containsKey(fid)) {
							HashMap<String, Boolean> frameChanges=panelChanges.get(fid);
							for(String key:kid) {
								if(frameChanges.containsKey(key) && frameChanges.get(key)) {
									bt.setSelection(true);
									// setSelection does not fire selection events, so the listener
									// is triggered by hand to update the row selectors and
									// select-all.
									bt.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			
			// notify selection listener on check buttons to check state of "select all parameters" check button
			for(Button bt:btChangeAdditional) {
				String fid=(String) bt.getData("FID");
				String[] kid=(String[]) bt.getData("KID");
				
				if(fid!=null && kid!=null && kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key) && frameChanges.get(key)) {
								bt.setSelection(true);
								bt.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * fill values from device configuration
	 */
	private void fillConfigurationData(DeviceObject device) {
		
		/**
		 * PC controls will be filled from udp data
		 */
	    btEnAccess.setSelection(device.getUdpData("C","RG_ACCESS").equals("1"));
	    btEnAccount.setSelection(device.getUdpData("C","RG_ACCOUNT").equals("1"));
	    // "0" selects the static password button and "1" the MAC button. Any other value leaves
	    // both radio buttons unselected.
	    btStatPass.setSelection(device.getUdpData("C","RG_MAC_AS_RAD_PASS").equals("0"));
	    btMacPass.setSelection(device.getUdpData("C","RG_MAC_AS_RAD_PASS").equals("1"));
        // setText fires the modify listener, so a device value outside 1..65535 is shown as "1",
        // and a non-numeric one brings up the error box first.
        txtRadiusServerTimeout.setText(device.getUdpData("A","ST"));
	    txtPassword.setText(device.getUdpData("C","RMP"));
	    txtMacSeparator.setText(device.getUdpData("C","RG_MAC_SEPARATOR"));
	    // "1" selects lower case and "0" upper case, the inverse of saveConfiguration's mapping.
	    btMacPassLowerCase.setSelection(device.getUdpData("C","RG_MAC_PASS_LOWER_CASE").equals("1"));
	    btMacPassUpperCase.setSelection(device.getUdpData("C","RG_MAC_PASS_LOWER_CASE").equals("0"));
	    
	    /**
	     * RADIUS Tableview will be filled from udp data
	     */
		for(int i=1;i<=srvCount;i++) {

			btAccess[i-1].setSelection(device.getUdpData("C","RSE_ACCESS"+i).equals("1"));
			txtPortAccess[i-1].setText(device.getUdpData("C","RSP_ACCESS"+i));
			txtAlias[i-1].setText(device.getUdpData("C","RSA"+i));
			txtIp[i-1].setText(device.getUdpData("C","RSI"+i));
			btAccount[i-1].setSelection(device.getUdpData("C","RSE_ACCOUNT"+i).equals("1"));
			txtPortAccount[i-1].setText(device.getUdpData("C","RSP_ACCOUNT"+i));
			txtSecret[i-1].setText(device.getUdpData("C","RSS"+i));
			txtTimeout[i-1].setText(device.getUdpData("C","RST"+i));
		}
	}

	/**
	 * clear configuration controls
	 */
	private void clearConfigurationData(DeviceObject device) {
		
		/**
		 * PC controls will be cleared
		 */
	    btEnAccess.setSelection(false);
	    btEnAccount.setSelection(false);
	    // The default is the static password with an upper-case MAC password, which saves as "0"
	    // for both "RG_MAC_AS_RAD_PASS" and "RG_MAC_PASS_LOWER_CASE".
	    btStatPass.setSelection(true);
	    btMacPass.setSelection(false);
        txtRadiusServerTimeout.setText("1");
	    txtPassword.setText("");
	    txtMacSeparator.setText("-");
	    btMacPassLowerCase.setSelection(false);
	    btMacPassUpperCase.setSelection(true);
	    
	    /**
	     * RADIUS Tableview will be cleared
	     */
		for(int i=1;i<=srvCount;i++) {

			btAccess[i-1].setSelection(false);
			// 1812 and 1813 are the standard RADIUS authentication and accounting ports. They are
			// both inside the 0..65535 range the modify listeners accept.
			txtPortAccess[i-1].setText("1812");
			txtAlias[i-1].setText("");
			txtIp[i-1].setText("0.0.0.0");
			btAccount[i-1].setSelection(false);
			txtPortAccount[i-1].setText("1813");
			txtSecret[i-1].setText("");
			txtTimeout[i-1].setText("0");
		}		
	}

	/**
	 * stores the selected change check buttons in the changes map
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional, Button[][] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		
		HashMap<String, HashMap<String, Boolean>> panelChanges=null;
		
		// retrieve panelData with panel name title
		if(masterConfigurationChanges.containsKey(panelName)) {
			// Reuses this panel's existing map, or creates one and registers it, so later lookups
			// by panel name find it.
			panelChanges=masterConfigurationChanges.get(panelName);
		} else {
			panelChanges=new HashMap<String,HashMap<String,Boolean>>();
			masterConfigurationChanges.put(panelName,panelChanges);
		}		

		/**
		 * correct changes map with changes information
		 */
		for(Button[] row:selectRowElement) {
			// Each button's old keys are removed first and then re-added as true only if the
			// button is ticked. Unticked keys therefore disappear instead of being stored as
			// false. For example, ticking the server 3 secret button gives
			// map[panelName]["C"]["RSS3"]=true.
			for(Button bt:row) {
				String fid=(String) bt.getData("FID");
				String[] kid=(String[]) bt.getData("KID");
				
				if(fid!=null && kid!=null && kid.length>0) {
					HashMap<String, Boolean> frameChanges=null;
					if(panelChanges.containsKey(fid)) {
						frameChanges=panelChanges.get(fid);
						
						/** remove former data */
						for(String key:kid) {
							frameChanges.remove(key);
						}						
					} else {
						frameChanges=new HashMap<String,Boolean>();
						panelChanges.put(fid,frameChanges);
					}
					
					/** add checked keys */
					if(bt.getSelection()) {
						for(String key:kid) {
							frameChanges.put(key, true);
						}
					}
				}									
			}
		}
		
		// Same update for the global change buttons. "ST" lands under frame "A" and the others
		// under frame "C".
		for(Button bt:btChangeAdditional) {
			String fid=(String) bt.getData("FID");
			String[] kid=(String[]) bt.getData("KID");
			
			if(fid!=null && kid!=null && kid.length>0) {
				HashMap<String, Boolean> frameChanges=null;
				if(panelChanges.containsKey(fid)) {
					frameChanges=panelChanges.get(fid);
					
					/** remove former data */
					for(String key:kid) {
						frameChanges.remove(key);
					}						
				} else {
					frameChanges=new HashMap<String,Boolean>();
					panelChanges.put(fid,frameChanges);
				}
				
				/** add checked keys */
				if(bt.getSelection()) {
					for(String key:kid) {
						frameChanges.put(key, true);
					}
				}
			}									
		}
	}


	/**
	 * save values from panel controls to deviceData - configuration
	 */
	private void saveConfiguration(DeviceObject device) {
		
		/**
		 * PC controls will be saved to client configuration
		 */

		/** RG_ACCESS */
	    String setData=btEnAccess.getSelection()?"1":"0";
		device.setDeviceUdpData("C","RG_ACCESS",setData);
	    
	    /** RG_ACCOUNT */
	    setData=btEnAccount.getSelection()?"1":"0";
		device.setDeviceUdpData("C","RG_ACCOUNT",setData);
	    
	    /**
	     * All Radius servers will e saved
	     */
		for(int i=0;i<txtAlias.length;i++) {
			device.setDeviceUdpData("C","RSA"+(i+1),txtAlias[i].getText());
			device.setDeviceUdpData("C","RSI"+(i+1),txtIp[i].getText());
			device.setDeviceUdpData("C","RSS"+(i+1),txtSecret[i].getText());
			device.setDeviceUdpData("C","RSP_ACCESS"+(i+1),txtPortAccess[i].getText());
			device.setDeviceUdpData("C","RSP_ACCOUNT"+(i+1),txtPortAccount[i].getText());
			device.setDeviceUdpData("C","RST"+(i+1),txtTimeout[i].getText());

			setData=btAccess[i].getSelection()?"1":"0";
			device.setDeviceUdpData("C","RSE_ACCESS"+(i+1),setData);
		    
			setData=btAccount[i].getSelection()?"1":"0";
			device.setDeviceUdpData("C","RSE_ACCOUNT"+(i+1),setData);

			// "ST" is written only while the timeout field is enabled, that is, when PVI parsed to
			// at least 1. Otherwise the device keeps its current "ST".
			if(txtRadiusServerTimeout.isEnabled()) {
				device.setDeviceUdpData("A","ST",txtRadiusServerTimeout.getText());
			}
		}

		/** RG_MAC_AS_RAD_PASS */
	    device.setDeviceUdpData("C","RG_MAC_AS_RAD_PASS",btStatPass.getSelection()?"0":"1");

	    /** RMP */
	    device.setDeviceUdpData("C","RMP",txtPassword.getText());
	    
	    /** RG_MAC_SEPARATOR */
	    device.setDeviceUdpData("C","RG_MAC_SEPARATOR",txtMacSeparator.getText());

	    /** RG_MAC_PASS_LOWER_CASE */
	    device.setDeviceUdpData("C","RG_MAC_PASS_LOWER_CASE",btMacPassLowerCase.getSelection()?"1":"0");		
	}


	/**
	 * Saves the change selections and control values without touching the tab image. The dispose
	 * listener does both.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(panelName,btChangeAdditional,selectRowElement,masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}
	

	/**
	 * Only swaps the references used by savePanel. The controls are not refilled from the new
	 * device.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice=masterDevice;
		this.masterConfigurationChanges=masterConfigurationChanges;
	}
	
}
