/*
 * Builds an SWT editor panel that shows a switch's VLAN settings and writes them back into a
 * DeviceObject's UDP data frames M, V, L and, when present, W. The constructor lays out three
 * groups: basic settings, a VLAN table with one row per entry, and a port table. Next to each
 * editable value it places a gray change check box, whose FID/KID data names the frame and keys
 * that value covers. fillConfigurationData copies device values into the widgets and
 * saveConfiguration copies them back, while saveChangesMap and fillChangesMap store and restore
 * which change boxes are checked in the shared masterConfigurationChanges map under panelName.
 * Listeners keep the row-select and select-all boxes in step with the change boxes, and keep the
 * port table's VID combos in step with the enabled VLAN entries.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements SettingsPanel through savePanel and reloadPanel. Every widget is created in the
 * constructor, so each array field below is sized and filled there and keeps that size for the
 * panel's lifetime.
 */
public class VlanSettingsPanel implements SettingsPanel {

	/**
	 * Read from frame M keys ARTNO and SREV in the constructor, then passed to each Switch lookup
	 * that depends on the model or firmware.
	 */
	private String articleNumber = "";
	private String firmwareVersion = "";
	/**
	 * Port count for this article. Arrays with portCount+1 slots use slot portCount for the extra
	 * bottom row or column, which is keyed by the member bit of port 0.
	 */
	private int portCount = 0;
	/**
	 * Copy of vlanNo, taken once the entry count is final. The entry listeners and the W-frame
	 * save loop use it as the number of VLAN rows.
	 */
	private int vlanNoFin = 0;
	/**
	 * Number of VLAN table rows. It is 16 unless frames L and W are both present; in that case the
	 * L key VLF decides, and a non-numeric VLF keeps 16.
	 */
	private int vlanNo=0;

	private DeviceObject masterDevice = null;
	/**
	 * Shared with the rest of the editor: panel name, then frame ID, then key, mapped to true for
	 * each key whose change box is checked. Unchecked keys are removed, not stored as false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	private String panelName = null;

	/**
	 * Change boxes of the basic group, assigned near the end of the constructor. Its voice, RSTP
	 * and unauthorized-port slots are null when frame L is absent, so every loop over it skips
	 * nulls; listeners that read it must not run before it is assigned.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Port-table change boxes, indexed [port row][column]. Row portCount is the bottom row and
	 * holds only column 1 plus column 2 (old layout) or 3 (new layout); every cell that is never
	 * created stays null, and every loop skips nulls.
	 */
	private Button[][] selectRowPortSettingsElement = null;
	/**
	 * VLAN-table change boxes, one row per entry with 5+portCount+1 columns: 0 enable flag, 1 VID,
	 * 2 alias, 3 priority-override flag, 4 priority, then one per port member bit, and the last
	 * for the port-0 bit.
	 */
	private Button[][] selectRowVlanTabElement = null;
	private ApplicationLogic al=null;

	/**
	 * Bound to frame V key VEE: checked means "1".
	 */
	private Button btVlanEn=null;
	/**
	 * The layout depends on frame V key VEEXF of the master device at construction. For "0" or "1"
	 * only btForceDefVid[0] is created, for "2" only the three radios of btForceDefVidNew, and for
	 * any other value neither, so NR is then neither shown nor saved.
	 */
	private Button[] btForceDefVid=null;
	private Button[] btForceDefVidNew=null;
	
	/**
	 * Single-slot arrays so their slot can be tested for null. Slot 0 is created only when frame L
	 * exists, and saveConfiguration writes the L keys only for non-null slots.
	 */
	private Text[] txtVoiceVlan=null;
	private Text[] txtRstpVlan=null;
	private Text[] txtUnAuthVlan=null;
	/**
	 * Default-VID choice per port, plus slot portCount for the bottom row. Their items are the
	 * VIDs of enabled VLAN entries, kept current by the entry listeners.
	 */
	private Combo[] comboVid=null;
	/**
	 * btTrunk and btRemTag are created only in the old layout (Switch.isVlanTrunkButton true);
	 * comboMode, btForcePortDefVid and btPriorityOverride only in the new one. In each layout the
	 * other arrays keep null slots.
	 */
	private Button[] btTrunk=null;
	private Combo[] comboMode=null;
	private Combo[] comboPrio=null;
	private Button[] btRemTag=null;
	private Button[] btForcePortDefVid=null;
	private Button[] btPriorityOverride=null;
	/**
	 * Per-entry widgets of the VLAN table, indexed by entry number minus one.
	 */
	private Button[] btFilVlan=null;
	private Text[] txtFilVlan=null;
	private Text[] txtFilVlanAlias=null;
	private Button[] btPriOver=null;
	private Combo[] cbPriOver=null;
	

	/**
	 * Port membership boxes, indexed [entry][port]; column portCount holds the membership for the
	 * port-0 member bit.
	 */
	private Button[][] btMemb=null;

	/**
	 * Builds every widget and wires its listeners, then loads values with fillConfigurationData
	 * and restores checked change boxes with fillChangesMap. The frames present in masterDevice at
	 * this point fix the widget set for good. With disablePanelActions true the apply button is
	 * left out.
	 */
	public VlanSettingsPanel(final String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice, final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, final boolean disablePanelActions) {
		articleNumber = masterDevice.getUdpData("M", "ARTNO");
		firmwareVersion = masterDevice.getUdpData("M", "SREV");
		portCount = Switch.getPortCount(articleNumber);
		vlanNo=16;
		// The entry count can only change when both L and W frames exist; otherwise the table
		// always has 16 rows, which the V-frame save loop depends on.
		if(masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.checkDeviceUdpDataFrame("W")){
			try{
				// Example: VLF "32" gives 32 rows. If parsing fails, the exception is swallowed
				// and vlanNo keeps 16.
				vlanNo=Integer.parseInt(masterDevice.getUdpData("L", "VLF"));
			}catch(Exception e){}
		}
		vlanNoFin=vlanNo;
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		
		al=ApplicationLogic.getApplicationLogicInstance();

		// The tables live in parentControl inside a scrolled composite. The action strip is added
		// to mainControl below it later, so the action buttons stay outside the scrolled area.
		mainControl.setLayout(new GridLayout(1, true));
		final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);

		// One-element holder, so anonymous listeners created before the select-all box exists can
		// reach it once it is assigned near the end of the constructor.
		final Button[] selectAllParameters = new Button[1];
		// One row-select box per port, plus slot portCount for the bottom row.
		final Button[] selectRowPortSett = new Button[portCount + 1];
		selectRowPortSettingsElement = new Button[portCount + 1][5];
		
		// Each VLAN row gets its own select box; each element row has 5 fixed value columns plus
		// portCount+1 member columns.
		final Button[] selectRowVlanTabSett = new Button[vlanNo];
		selectRowVlanTabElement = new Button[vlanNo][5+portCount+1];
		
		final GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 2;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		parentControl.setLayout(shellGl);

		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		
		final Group grpBasic = new Group(parentControl, SWT.NONE);
		grpBasic.setText(al.bundle.getString("info.txt178"));
		grpBasic.setLayoutData(shellGd);
		final GridLayout basicGl = new GridLayout();
		basicGl.horizontalSpacing=15;
		basicGl.numColumns=3;
		basicGl.makeColumnsEqualWidth=false;
		grpBasic.setLayout(basicGl);
		GridData basicGd = new GridData();
		basicGd.horizontalSpan=2;
		
		// Spans two of the group's three columns, so the change box that follows lands in the
		// third column.
		btVlanEn=new Button(grpBasic,SWT.CHECK);
		btVlanEn.setText(al.bundle.getString("info.txt193"));
		btVlanEn.setLayoutData(basicGd);
		
		final Button btChangeEn = new Button(grpBasic, SWT.CHECK);
		btChangeEn.setText(al.bundle.getString("info.txt1140"));
		btChangeEn.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		btChangeEn.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// FID names the UDP frame and KID the keys this box stands for; saveChangesMap and
		// fillChangesMap read exactly these two data slots.
		btChangeEn.setData("FID", "V");
		btChangeEn.setData("KID", new String[] { "VEE" });
		// Pattern shared by every change box. Checking it sets select-all only when every non-null
		// change box in all three sets is checked, as a running logical AND. Unchecking it clears
		// select-all at once, without scanning.
		btChangeEn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if(((Button)e.widget).getSelection()){
					boolean selection = true;
					for(Button button : btChangeAdditional){
						if(button!=null){
							selection = selection & button.getSelection();
						}
					}
					for(Button[] row : selectRowPortSettingsElement){
						for(Button button : row){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
					}
					
					for(Button[] row : selectRowVlanTabElement){
						if(row!=null){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		btForceDefVid = new Button[1];
		btForceDefVidNew = new Button[3];
		// VEEXF "0" or "1" shows one check box for NR. VEEXF "2" shows a label plus three radio
		// buttons, which stand for NR "0", "1" and "2" in that order.
		if((masterDevice.getUdpData("V", "VEEXF").equals("0") || masterDevice.getUdpData("V", "VEEXF").equals("1"))){
			basicGd = new GridData();
			basicGd.horizontalSpan = 2;
			btForceDefVid[0] = new Button(grpBasic, SWT.CHECK);
			btForceDefVid[0].setLayoutData(basicGd);
			// The label's bundle key comes from Switch.getForceDefaultVlanString, so it varies
			// with article and firmware.
			btForceDefVid[0].setText(al.bundle.getString(Switch.getForceDefaultVlanString(articleNumber, firmwareVersion)));
		} else if(masterDevice.getUdpData("V", "VEEXF").equals("2")) {
			basicGd = new GridData();
			// The label and the radio composite take two grid cells, like the two-column check box
			// of the other branch, so the NR change box below sits in column three in both cases.
			Label l = new Label(grpBasic,SWT.NONE);
			l.setText(al.bundle.getString("info.txt1060"));
			l.setLayoutData(basicGd);
			basicGd = new GridData();
			Composite c = new Composite(grpBasic,SWT.NONE);
			c.setLayoutData(basicGd);
			c.setLayout(new RowLayout(SWT.HORIZONTAL));	
			btForceDefVidNew[0] = new Button(c,SWT.RADIO); 
			btForceDefVidNew[0].setText(al.bundle.getString("info.txt1059"));
			btForceDefVidNew[1] = new Button(c,SWT.RADIO);
			btForceDefVidNew[1].setText(al.bundle.getString("info.txt1058"));
			btForceDefVidNew[2] = new Button(c,SWT.RADIO);
			btForceDefVidNew[2].setText(al.bundle.getString("info.txt1057"));		
		}
		
		
		// One change box for NR covers both variants, the check box and the radios.
		final Button btChangeDefVid = new Button(grpBasic, SWT.CHECK);
		btChangeDefVid.setText(al.bundle.getString("info.txt1140"));
		btChangeDefVid.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		btChangeDefVid.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeDefVid.setData("FID", "V");
		btChangeDefVid.setData("KID", new String[] { "NR" });
		// Same AND rule as the VLAN-enable change box.
		btChangeDefVid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if(((Button)e.widget).getSelection()){
					boolean selection = true;
					for(Button button : btChangeAdditional){
						if(button!=null){
							selection = selection & button.getSelection();
						}
					}
					for(Button[] row : selectRowPortSettingsElement){
						for(Button button : row){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
					}
					
					for(Button[] row : selectRowVlanTabElement){
						if(row!=null){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		
		txtVoiceVlan= new Text[1];
		txtRstpVlan= new Text[1];
		txtUnAuthVlan= new Text[1];
		
		// Shared validator for the three L-frame VID boxes. A number outside 0..4095, or non-empty
		// text that is not a number, shows an error and resets the box to "0", which fires one
		// more modify event that passes. Empty text is let through so the box can be cleared while
		// typing. Example: 5000 or "abc" becomes 0.
		ModifyListener ml= new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				Text txt = ((Text)e.widget); 
				try{
					int x = Integer.parseInt(txt.getText());
					if(x>4095 ||x<0){
						MessageBox mb = new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt199"));
						mb.open();
						txt.setText("0");
					}
				}catch(NumberFormatException nfe){
					if(!txt.getText().equals("")){
						MessageBox mb = new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt199"));
						mb.open();
						txt.setText("0");
					}
	
				}
			}
		};
	
		// voice, RSTP and unauthorized-port VLAN IDs
		final Button[] btChangeVoiceVlan= new Button[1];
		final Button[] btChangeRstpVlan= new Button[1];
		final Button[] btChangeVlanForUnauthPorts= new Button[1];
		// Built only when frame L exists. Otherwise the text and change-box slots stay null, and
		// fillConfigurationData and saveConfiguration skip the L keys.
		if(masterDevice.checkDeviceUdpDataFrame("L")){
			basicGd = new GridData();
			Label l= new Label(grpBasic,SWT.NONE);
			l.setLayoutData(basicGd);
			l.setText(al.bundle.getString("info.txt947"));
			
			basicGd = new GridData();
			basicGd.widthHint=50;
			txtVoiceVlan[0]=new Text(grpBasic,SWT.BORDER);
			txtVoiceVlan[0].setLayoutData(basicGd);
			txtVoiceVlan[0].setText("0");
			txtVoiceVlan[0].addModifyListener(ml);
			
			btChangeVoiceVlan[0] = new Button(grpBasic, SWT.CHECK);
			btChangeVoiceVlan[0].setText(al.bundle.getString("info.txt1140"));
			btChangeVoiceVlan[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
			btChangeVoiceVlan[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeVoiceVlan[0].setData("FID", "L");
			btChangeVoiceVlan[0].setData("KID", new String[] { "VVID" });
			// Same AND rule as the VLAN-enable change box, for key VVID.
			btChangeVoiceVlan[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					if(((Button)e.widget).getSelection()){
						boolean selection = true;
						for(Button button : btChangeAdditional){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
						for(Button[] row : selectRowPortSettingsElement){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
						
						for(Button[] row : selectRowVlanTabElement){
							if(row!=null){
								for(Button button : row){
									if(button!=null){
										selection = selection & button.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			basicGd = new GridData();
			l= new Label(grpBasic,SWT.NONE);
			l.setLayoutData(basicGd);
			// Fixed English text, unlike the bundle-based labels around it.
			l.setText("RSTP VLAN ID");
			
			basicGd = new GridData();
			basicGd.widthHint=50;
			txtRstpVlan[0]=new Text(grpBasic,SWT.BORDER);
			txtRstpVlan[0].setLayoutData(basicGd);
			txtRstpVlan[0].setText("0");
			txtRstpVlan[0].addModifyListener(ml);
			
			btChangeRstpVlan[0] = new Button(grpBasic, SWT.CHECK);
			btChangeRstpVlan[0].setText(al.bundle.getString("info.txt1140"));
			btChangeRstpVlan[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
			btChangeRstpVlan[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeRstpVlan[0].setData("FID", "L");
			btChangeRstpVlan[0].setData("KID", new String[] { "RSTPVID" });
			// Same AND rule as the VLAN-enable change box, for key RSTPVID.
			btChangeRstpVlan[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					if(((Button)e.widget).getSelection()){
						boolean selection = true;
						for(Button button : btChangeAdditional){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
						for(Button[] row : selectRowPortSettingsElement){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
						
						for(Button[] row : selectRowVlanTabElement){
							if(row!=null){
								for(Button button : row){
									if(button!=null){
										selection = selection & button.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			basicGd = new GridData();
			l= new Label(grpBasic,SWT.NONE);
			l.setLayoutData(basicGd);
			l.setText(al.bundle.getString("info.txt948"));
			
			basicGd = new GridData();
			basicGd.widthHint=50;
			txtUnAuthVlan[0]=new Text(grpBasic,SWT.BORDER);
			txtUnAuthVlan[0].setLayoutData(basicGd);
			txtUnAuthVlan[0].setText("0");
			txtUnAuthVlan[0].addModifyListener(ml);
			
			btChangeVlanForUnauthPorts[0] = new Button(grpBasic, SWT.CHECK);
			btChangeVlanForUnauthPorts[0].setText(al.bundle.getString("info.txt1140"));
			btChangeVlanForUnauthPorts[0].setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
			btChangeVlanForUnauthPorts[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeVlanForUnauthPorts[0].setData("FID", "L");
			btChangeVlanForUnauthPorts[0].setData("KID", new String[] { "UVID" });
			// Same AND rule as the VLAN-enable change box, for key UVID.
			btChangeVlanForUnauthPorts[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					if(((Button)e.widget).getSelection()){
						boolean selection = true;
						for(Button button : btChangeAdditional){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
						for(Button[] row : selectRowPortSettingsElement){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
						
						for(Button[] row : selectRowVlanTabElement){
							if(row!=null){
								for(Button button : row){
									if(button!=null){
										selection = selection & button.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}
		grpBasic.pack();
		
		/*
		 * VLAN Tables
		 */
		shellGd=new GridData();
		shellGd.grabExcessVerticalSpace=true;
		shellGd.verticalAlignment=SWT.FILL;
		// The VLAN table spans both rows of the two-column parent, so it sits to the right of the
		// basic group and the port table placed under that group.
		shellGd.verticalSpan=2;
		
		final Group grpVlanTab = new Group(parentControl, SWT.NONE);
		grpVlanTab.setText("VLAN "+al.bundle.getString("info.txt197"));
		grpVlanTab.setLayoutData(shellGd);
		final GridLayout vlanTableGl=new GridLayout();
		vlanTableGl.makeColumnsEqualWidth=false;
		vlanTableGl.numColumns=1;
		grpVlanTab.setLayout(vlanTableGl);
		GridData vlanTabGd=new GridData();
		vlanTabGd.grabExcessHorizontalSpace=true;
		vlanTabGd.horizontalAlignment=GridData.CENTER;
		vlanTabGd.heightHint=600;
		final Composite c=new Composite(grpVlanTab,SWT.NONE);
		final GridLayout vlanCGl=new GridLayout();
		vlanCGl.makeColumnsEqualWidth=false;
		// Each entry takes two grid rows of 6+portCount+1 cells. The top row holds the row-select
		// box and its 5+portCount+1 change boxes; the row below holds the label, enable box, VID,
		// alias, override flag and priority, then the portCount+1 member boxes, so each change box
		// sits over its value.
		vlanCGl.numColumns=6+portCount+1;
		vlanCGl.horizontalSpacing=0;
		c.setLayout(vlanCGl);
		GridData vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		vlanCGd.horizontalSpan=6;
		Label l;
		
		// First header line: one caption over the six entry columns and one over the portCount+1
		// member columns.
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("info.txt198"));
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		vlanCGd.horizontalSpan=portCount+1;
		
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("info.txt200"));
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.FILL;
		vlanCGd.horizontalSpan=6+portCount+1;
		l=new Label(c,SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(vlanCGd);
		
		// comboVid and comboPrio have one more slot than the port-only arrays, used by the bottom
		// row of the port table.
		comboVid = new Combo[portCount+1];
		btTrunk=new Button[portCount];
		comboMode=new Combo[portCount];
		comboPrio=new Combo[portCount+1];
		btRemTag = new Button[portCount];
		btForcePortDefVid=new Button[portCount];
		btPriorityOverride=new Button[portCount];
		
		btFilVlan=new Button[vlanNo];
		txtFilVlan=new Text[vlanNo];
		txtFilVlanAlias=new Text[vlanNo];
		btPriOver=new Button[vlanNo];
		cbPriOver=new Combo[vlanNo];
		
		btMemb=new Button[vlanNo][portCount+1];
		
		

		// Column headers: a blank over the row-select column, then enable, VID and alias. One
		// caption spans the override-flag and priority columns, followed by the port numbers and a
		// caption for the port-0 member column.
		vlanCGd=new GridData();
		l=new Label(c,SWT.NONE);
		l.setText("");
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("global.enable"));
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		l=new Label(c,SWT.NONE);
		l.setText("VID");
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("info.txt243"));
		l.setLayoutData(vlanCGd);
		
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		vlanCGd.horizontalSpan=2;
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("info.txt1056"));
		l.setLayoutData(vlanCGd);
		
		for(int x=1;x<=portCount;x++){
			vlanCGd=new GridData();
			vlanCGd.grabExcessHorizontalSpace=true;
			vlanCGd.horizontalAlignment=GridData.CENTER;
			l=new Label(c,SWT.NONE);
			l.setText(""+x);
			l.setLayoutData(vlanCGd);
		}
		vlanCGd=new GridData();
		vlanCGd.grabExcessHorizontalSpace=true;
		vlanCGd.horizontalAlignment=GridData.CENTER;
		l=new Label(c,SWT.NONE);
		l.setText(al.bundle.getString("info.txt201"));
		l.setLayoutData(vlanCGd);
		
		// One pass per entry, with the 1-based vlanRow; rowIdx is the 0-based copy the listeners
		// capture.
		for(int vlanRow=1;vlanRow<=vlanNo;vlanRow++){
			final int rowIdx = vlanRow-1;
			
			selectRowVlanTabSett[vlanRow-1] = new Button(c, SWT.CHECK);
			selectRowVlanTabSett[vlanRow-1].setText(al.bundle.getString("info.txt1145"));
			selectRowVlanTabSett[vlanRow-1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			selectRowVlanTabSett[vlanRow-1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectRowVlanTabSett[vlanRow-1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			// Sets every change box of this row to the row box's state, then applies the AND rule
			// to select-all. setSelection called from code fires no selection events in SWT, so
			// the per-box listeners do not run.
			selectRowVlanTabSett[vlanRow-1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					for(Button button : selectRowVlanTabElement[rowIdx]){
						if(button!=null){
							button.setSelection(((Button)e.widget).getSelection());
						}
					}
					
					if(((Button)e.widget).getSelection()){
						boolean selection = true;
						for(Button button : btChangeAdditional){
							if(button!=null){
								selection = selection & button.getSelection();
							}
						}
						for(Button[] row : selectRowPortSettingsElement){
							for(Button button : row){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
						}
						
						for(Button[] row : selectRowVlanTabElement){
							if(row!=null){
								for(Button button : row){
									if(button!=null){
										selection = selection & button.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			// Creates the row's 5+portCount+1 change boxes; their FID/KID are set further down as
			// each value widget is built.
			for(int x=0;x<5+portCount+1;x++){
				selectRowVlanTabElement[vlanRow-1][x] = new Button(c, SWT.CHECK);
				selectRowVlanTabElement[vlanRow-1][x].setText(al.bundle.getString("info.txt1140"));
				selectRowVlanTabElement[vlanRow-1][x].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
				selectRowVlanTabElement[vlanRow-1][x].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowVlanTabElement[vlanRow-1][x].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				// Besides the AND rule, this listener recomputes every entry's row-select box as
				// the AND of that row. rowCounter follows the rows of selectRowVlanTabElement, so
				// it matches selectRowVlanTabSett. Unchecking clears only select-all and this
				// row's box.
				selectRowVlanTabElement[vlanRow-1][x].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						if(((Button)e.widget).getSelection()){
							boolean selection = true;
							for(Button button : btChangeAdditional){
								if(button!=null){
									selection = selection & button.getSelection();
								}
							}
							for(Button[] row : selectRowPortSettingsElement){
								for(Button button : row){
									if(button!=null){
										selection = selection & button.getSelection();
									}
								}
							}
							
							int rowCounter = 0;
							for(Button[] row : selectRowVlanTabElement){
								if(row!=null){
									boolean rowSelection = true;
									for(Button button : row){
										if(button!=null){
											selection = selection & button.getSelection();
											rowSelection = rowSelection & button.getSelection();
										}
									}
									selectRowVlanTabSett[rowCounter].setSelection(rowSelection);
								}
								rowCounter++;
							}
							
							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
							selectRowVlanTabSett[rowIdx].setSelection(false);
						}
					}
				});
			}
			
			vlanCGd=new GridData();
			l=new Label(c,SWT.NONE);
			l.setText("VLAN "+vlanRow);
			l.setLayoutData(vlanCGd);

			vlanCGd=new GridData();
			vlanCGd.horizontalAlignment=GridData.CENTER;
			vlanCGd.grabExcessHorizontalSpace=true;
			btFilVlan[vlanRow-1] = new Button(c,SWT.CHECK);
			btFilVlan[vlanRow-1].setLayoutData(vlanCGd);
			// Without frame W the entry keys are in frame V and numbered from 1 (VF1, VID1, ...);
			// with W they are numbered from 0 (FLAG0_ENTRY0, VID_ENTRY0, ...). Entry 3 maps to VF3
			// or to FLAG0_ENTRY2.
			if(!masterDevice.checkDeviceUdpDataFrame("W")){
				selectRowVlanTabElement[vlanRow - 1][0].setData("FID", "V");
				selectRowVlanTabElement[vlanRow - 1][0].setData("KID", new String[]{"VF" + vlanRow});
			} else {
				selectRowVlanTabElement[vlanRow - 1][0].setData("FID", "W");
				selectRowVlanTabElement[vlanRow - 1][0].setData("KID", new String[]{"FLAG0_ENTRY" + (vlanRow-1)});
			}

			vlanCGd=new GridData();
			vlanCGd.widthHint=30;

			txtFilVlan[vlanRow-1]=new Text(c,SWT.BORDER);
			txtFilVlan[vlanRow-1].setLayoutData(vlanCGd);
			// Validates like the L-frame validator. On a valid number it also writes the new text
			// into the matching item of every VID combo and records it as the row's "VID" data.
			txtFilVlan[vlanRow-1].addModifyListener(
					new ModifyListener(){
						@Override
						public void modifyText(ModifyEvent e) {
							try{
								int x = Integer.parseInt(txtFilVlan[rowIdx].getText());
								// After an out-of-range value the text is reset to "0". That
								// setText fires this listener again, and the outer call then goes
								// on to the combo update with the text already "0".
								if(x>4095 || x<0){
									MessageBox mb = new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("global.error"));
									mb.setMessage(al.bundle.getString("info.txt199"));
									mb.open();
									txtFilVlan[rowIdx].setText("0");
									txtFilVlan[rowIdx].setData("VID", "0");
								}
									for(int i=0;i<comboVid.length;i++){
										// position of this entry among the enabled entries, i.e. its index in the VID combos
										int enabledIndex=-1;
										for(int enIndex=0;enIndex<vlanNoFin;enIndex++){
											if(txtFilVlan[enIndex].isEnabled()){
												enabledIndex++;
											}
											if(txtFilVlan[enIndex].equals(txtFilVlan[rowIdx])){
												break;
											}
										}
										// The item is replaced only if this entry is enabled,
										// already has recorded "VID" data, and its enabled
										// position exists in the combo. Example: entries 0 and 2
										// are enabled and entry 2 is edited; its position is 1, so
										// item 1 of each combo becomes the new text.
										if(comboVid[i]!= null && txtFilVlan[rowIdx].isEnabled() && txtFilVlan[rowIdx].getData("VID")!=null && enabledIndex>-1 &&  enabledIndex<comboVid[i].getItemCount()){
											comboVid[i].setItem(enabledIndex, txtFilVlan[rowIdx].getText());
										}
									}							
									// A non-null "VID" data slot is what lets later edits update
									// the combos.
									txtFilVlan[rowIdx].setData("VID", txtFilVlan[rowIdx].getText());
							}catch(NumberFormatException nfe){
								// Empty text leaves both the text and the recorded VID unchanged.
								if(!txtFilVlan[rowIdx].getText().equals("")){
									MessageBox mb = new MessageBox(parentControl.getShell(),SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("global.error"));
									mb.setMessage(al.bundle.getString("info.txt199"));
									mb.open();
									txtFilVlan[rowIdx].setText("0");
									txtFilVlan[rowIdx].setData("VID", "0");
								}
							}
						}
					});

			if(!masterDevice.checkDeviceUdpDataFrame("W")){
				selectRowVlanTabElement[vlanRow - 1][1].setData("FID", "V");
				selectRowVlanTabElement[vlanRow - 1][1].setData("KID", new String[]{"VID" + vlanRow});
			} else {
				selectRowVlanTabElement[vlanRow - 1][1].setData("FID", "W");
				selectRowVlanTabElement[vlanRow - 1][1].setData("KID", new String[]{"VID_ENTRY" + (vlanRow - 1)});
			}
			// A new check box starts unchecked, so the VID box starts disabled;
			// fillConfigurationData sets the real state later.
			txtFilVlan[vlanRow-1].setEnabled(btFilVlan[vlanRow-1].getSelection());

			vlanCGd=new GridData();
			vlanCGd.widthHint=100;

			txtFilVlanAlias[vlanRow-1]=new Text(c,SWT.BORDER);
			txtFilVlanAlias[vlanRow-1].setLayoutData(vlanCGd);
			// An alias takes at most 16 characters and is editable only when the entry is enabled
			// and VEEXF is "1" or "2".
			txtFilVlanAlias[vlanRow-1].setTextLimit(16);
			txtFilVlanAlias[vlanRow-1].setEnabled(btFilVlan[vlanRow-1].getSelection()&(masterDevice.getUdpData("V", "VEEXF").equals("1")||masterDevice.getUdpData("V", "VEEXF").equals("2")));

			if(!masterDevice.checkDeviceUdpDataFrame("W")){
				selectRowVlanTabElement[vlanRow - 1][2].setData("FID", "V");
				selectRowVlanTabElement[vlanRow - 1][2].setData("KID", new String[]{"AVID" + vlanRow});
			} else {
				selectRowVlanTabElement[vlanRow - 1][2].setData("FID", "W");
				selectRowVlanTabElement[vlanRow - 1][2].setData("KID", new String[]{"ALIAS_ENTRY" + (vlanRow - 1)});
			}
			
			vlanCGd = new GridData();
			btPriOver[vlanRow-1] = new Button(c, SWT.CHECK);
			btPriOver[vlanRow-1].setLayoutData(vlanCGd);
			// The priority-override flag and priority exist only in frame W. Without W they are
			// shown disabled, but their change boxes still carry W keys.
			btPriOver[vlanRow-1].setEnabled(masterDevice.checkDeviceUdpDataFrame("W"));
			selectRowVlanTabElement[vlanRow - 1][3].setData("FID", "W");
			selectRowVlanTabElement[vlanRow - 1][3].setData("KID", new String[] { "FLAG1_ENTRY" + (vlanRow - 1) });
			
			vlanCGd = new GridData();
			cbPriOver[vlanRow-1] = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
			// Items "0" to "7" in order, so the selection index equals the priority.
			// saveConfiguration relies on this when it stores getSelectionIndex().
			for(int prio=0;prio<=7;prio++){
				cbPriOver[vlanRow-1].add(new StringBuilder().append(prio).toString());
			}
			cbPriOver[vlanRow - 1].setLayoutData(vlanCGd);
			cbPriOver[vlanRow-1].setEnabled(masterDevice.checkDeviceUdpDataFrame("W"));
			cbPriOver[vlanRow-1].select(0);
			selectRowVlanTabElement[vlanRow - 1][4].setData("FID", "W");
			selectRowVlanTabElement[vlanRow - 1][4].setData("KID", new String[] { "VPRIO_ENTRY" + (vlanRow - 1) });

			for(int x=1;x<=portCount;x++){
				vlanCGd=new GridData();
				vlanCGd.grabExcessHorizontalSpace=true;
				vlanCGd.horizontalAlignment=GridData.CENTER;
				btMemb[vlanRow-1][x-1] = new Button(c,SWT.CHECK);
				btMemb[vlanRow-1][x-1].setLayoutData(vlanCGd);
				btMemb[vlanRow-1][x-1].setEnabled(btFilVlan[vlanRow-1].getSelection());
				// The member key uses the port's bit number from Switch.getPortVlanMemberBitNo. In
				// frame V, bits 0..7 use PMV<entry>_<bit> and higher bits EPMV<entry>_<bit-8>; in
				// frame W the key is PMV_<bit>ENTRY<entry-1>. Example: entry 3 with bit 9 gives
				// EPMV3_1 or PMV_9ENTRY2.
				if(!masterDevice.checkDeviceUdpDataFrame("W")){
					selectRowVlanTabElement[vlanRow - 1][4 + x].setData("FID", "V");
					selectRowVlanTabElement[vlanRow - 1][4 + x].setData("KID", Switch.getPortVlanMemberBitNo(articleNumber, x) < 8 ? new String[] { "PMV" + vlanRow + "_" + Switch.getPortVlanMemberBitNo(articleNumber, x) } : new String[] { "EPMV" + vlanRow + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, x) - 8) });
				} else {
					selectRowVlanTabElement[vlanRow - 1][4 + x].setData("FID", "W");
					selectRowVlanTabElement[vlanRow - 1][4 + x].setData("KID", new String[] { "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, x) + "ENTRY" + (vlanRow - 1) });
				}
			}
			
			vlanCGd = new GridData();
			vlanCGd.grabExcessHorizontalSpace = true;
			vlanCGd.horizontalAlignment = GridData.CENTER;
			// The last member column uses the bit that getPortVlanMemberBitNo gives for port 0,
			// with the same key rules.
			btMemb[vlanRow - 1][portCount] = new Button(c, SWT.CHECK);
			btMemb[vlanRow - 1][portCount].setLayoutData(vlanCGd);
			btMemb[vlanRow - 1][portCount].setEnabled(btFilVlan[vlanRow-1].getSelection());
			if (!masterDevice.checkDeviceUdpDataFrame("W")) {
				selectRowVlanTabElement[vlanRow - 1][4 + portCount + 1].setData("FID", "V");
				selectRowVlanTabElement[vlanRow - 1][4 + portCount + 1].setData("KID", Switch.getPortVlanMemberBitNo(articleNumber, 0) < 8 ? new String[] { "PMV" + vlanRow + "_" + Switch.getPortVlanMemberBitNo(articleNumber, 0) } : new String[] { "EPMV" + vlanRow + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, 0) - 8) });
			} else {
				selectRowVlanTabElement[vlanRow - 1][4 + portCount + 1].setData("FID", "W");
				selectRowVlanTabElement[vlanRow - 1][4 + portCount + 1].setData("KID", new String[] { "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, 0) + "ENTRY" + (vlanRow - 1) });
			}
			
			// Keeps the VID combos in step with the enabled entries. enabledIndex is counted while
			// this row's VID box still has its old enabled state, so it means an insert position
			// when enabling and the row's own position when disabling.
			btFilVlan[vlanRow-1].addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {		
					int enabledIndex=-1;
					for(int enIndex=0;enIndex<vlanNoFin;enIndex++){
						if(txtFilVlan[enIndex].isEnabled()){
							enabledIndex++;
						}
						if(txtFilVlan[enIndex].equals(txtFilVlan[rowIdx])){
							break;
						}
					}
					// test turns false when any VID combo currently shows this entry's VID; such
					// an entry is not allowed to be disabled.
					boolean test=true;
					for(int jj=0;jj<comboVid.length;jj++){
						if(comboVid[jj]!=null&&comboVid[jj].getText().equals(txtFilVlan[rowIdx].getText())){
							test=false;
							break;
						}
					}
					if(btFilVlan[rowIdx].getSelection()){
						// When enabling, this row's box is still disabled, so the count stops at
						// the last enabled row before it, and +1 is where its VID goes. Example:
						// rows 0 and 2 are enabled and row 1 is checked; the count is 0, so the
						// VID is inserted at 1, between the VIDs of rows 0 and 2.
						enabledIndex++;
						txtFilVlan[rowIdx].setEnabled(true);
						// The alias stays disabled only for VEEXF "0".
						if(masterDevice.getUdpData("V", "VEEXF").equals("0")){
							txtFilVlanAlias[rowIdx].setEnabled(false);
						} else {
							txtFilVlanAlias[rowIdx].setEnabled(true);
						}
						for(int jj=0;jj<portCount+1;jj++){
							btMemb[rowIdx][jj].setEnabled(true);
						}
						if(enabledIndex>-1){
							for(int jj=0;jj<comboVid.length;jj++){
								// An insert position past the end of a combo appends the VID.
								if(enabledIndex< comboVid[jj].getItemCount()){
									comboVid[jj].add(txtFilVlan[rowIdx].getText(), enabledIndex);
								} else {
									comboVid[jj].add(txtFilVlan[rowIdx].getText());
								}
							}
						}
						return;
					}
					// Disabling a row whose VID is shown in some combo is undone: the box is
					// checked again and an information message explains why.
					if(!test) {
						btFilVlan[rowIdx].setSelection(true);
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt703"));
						mb.open();
					}else{
						for(int jj=0;jj<portCount+1;jj++){
							btMemb[rowIdx][jj].setEnabled(false);
						}
						// Here the row's VID box is still enabled, so enabledIndex is the row's
						// own position, and that item is removed from each combo that has it.
						for(int jj=0;jj<comboVid.length;jj++){
							if(enabledIndex< comboVid[jj].getItemCount()){
								comboVid[jj].remove(enabledIndex);
							}
						}
						txtFilVlan[rowIdx].setEnabled(false);
						txtFilVlanAlias[rowIdx].setEnabled(false);
					}		
				}	
			});
		}
		
		grpVlanTab.pack();
		/*
		 * port table
		 */
		
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = SWT.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		
		// Placed in the first column under the basic group, because the VLAN table fills the
		// second column of both rows.
		final Group grpPort = new Group(parentControl, SWT.NONE);
		grpPort.setText(al.bundle.getString("info.txt142"));
		grpPort.setLayoutData(shellGd);
		final GridLayout portGl=new GridLayout();
		portGl.makeColumnsEqualWidth=false;
		portGl.horizontalSpacing=0;
		// The old layout has 6 columns with trunk and remove-tag check boxes; the new layout has 7
		// columns with a mode combo plus forced-default-VID and priority-override check boxes. The
		// per-port change-box count, numColumns-2, depends on this choice.
		final boolean old=Switch.isVlanTrunkButton(articleNumber,firmwareVersion);
		if(old){
			portGl.numColumns=6;
			grpPort.setLayout(portGl);
			
			String l1[] = {al.bundle.getString("info.txt151"),al.bundle.getString("info.txt243"),"trunk","VID",al.bundle.getString("info.txt108"),al.bundle.getString("info.txt102")};
			for(int labelIdx=0;labelIdx<l1.length;labelIdx++){
				GridData gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.CENTER;
				l=new Label(grpPort,SWT.NONE);
				l.setText(l1[labelIdx]);
				l.setLayoutData(gd);	
			}
		}else{
			portGl.numColumns=7;
			grpPort.setLayout(portGl);
	
			String l1[] = {al.bundle.getString("info.txt151"),al.bundle.getString("info.txt243"),al.bundle.getString("info.txt103"),"VID","Force default VID",al.bundle.getString("info.txt108"),"Priority VID Override"};
			for(int labelIdx=0;labelIdx<l1.length;labelIdx++){
				GridData gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.CENTER;
				l=new Label(grpPort,SWT.NONE);
				l.setText(l1[labelIdx]);
				l.setLayoutData(gd);	
			}
		}

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.FILL;
		gd.horizontalSpan=portGl.numColumns;
		l=new Label(grpPort,SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(gd);	
		
		// Each port uses two grid rows: the row-select box (two cells) plus numColumns-2 change
		// boxes, then the port's value widgets.
		for(int portNo=1;portNo<=portCount;portNo++){
			final int portIdx = portNo;
			selectRowPortSett[portIdx - 1] = new Button(grpPort, SWT.CHECK);
			selectRowPortSett[portIdx - 1].setText(al.bundle.getString("info.txt1145"));
			selectRowPortSett[portIdx - 1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
			selectRowPortSett[portIdx - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectRowPortSett[portIdx - 1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			// Same behaviour as a VLAN row-select box, applied to this port's change boxes.
			selectRowPortSett[portIdx - 1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					for(final Button button : selectRowPortSettingsElement[portIdx - 1]){
						if (button != null) {
							button.setSelection(((Button) e.widget).getSelection());
						}
					}
					if(((Button)e.widget).getSelection()){
						boolean selection = true;
						for(final Button button : btChangeAdditional){
							if (button != null) {
								selection = selection & button.getSelection();
							}
						}
						for(final Button[] row : selectRowPortSettingsElement){
							for(final Button button : row){
								if (button != null) {
									selection = selection & button.getSelection();
								}
							}
						}
						for(final Button[] row : selectRowVlanTabElement){
							if(row!=null){
								for(final Button button : row){
									if (button != null) {
										selection = selection & button.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			// Four change boxes in the old layout (columns 0..3) and five in the new one (0..4);
			// the higher columns of each row stay null.
			for(int x=0;x<portGl.numColumns-2;x++){
				selectRowPortSettingsElement[portIdx - 1][x] = new Button(grpPort, SWT.CHECK);
				selectRowPortSettingsElement[portIdx - 1][x].setText(al.bundle.getString("info.txt1140"));
				selectRowPortSettingsElement[portIdx - 1][x].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
				selectRowPortSettingsElement[portIdx - 1][x].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowPortSettingsElement[portIdx - 1][x].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				// Besides the AND rule, this listener recomputes every port row's select box,
				// including the bottom row's box at index portCount. Unchecking clears only
				// select-all and this port's row box.
				selectRowPortSettingsElement[portIdx - 1][x].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						if(((Button)e.widget).getSelection()){
							boolean selection = true;
							for(final Button button : btChangeAdditional){
								if (button != null) {
									selection = selection & button.getSelection();
								}
							}
							int rowCounter = 0;
							for(final Button[] row : selectRowPortSettingsElement){
								boolean rowSelection = true;
								for(final Button button : row){
									if (button != null) {
										selection = selection & button.getSelection();
										rowSelection = rowSelection & button.getSelection();
									}
								}
								selectRowPortSett[rowCounter].setSelection(rowSelection);
								rowCounter++;
							}
							
							for(final Button[] row : selectRowVlanTabElement){
								if(row!=null){
									for(final Button button : row){
										if (button != null) {
											selection = selection & button.getSelection();
										}
									}
								}
							}
							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
							selectRowPortSett[portIdx - 1].setSelection(false);
						}
					}
				});
			}

			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			l=new Label(grpPort,SWT.NONE);
			// Shows the port number and its connector from Switch.getPortConnector, for example "3
			// [..]".
			l.setText(""+portNo+" ["+Switch.getPortConnector(articleNumber, portNo)+"]");
			l.setLayoutData(gd);
			
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			l=new Label(grpPort,SWT.NONE);
			l.setText(Switch.getPortAlias_Settings(masterDevice, portNo));
			l.setLayoutData(gd);
			
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			if(old){
				btTrunk[portIdx - 1]= new Button(grpPort,SWT.CHECK);
				btTrunk[portIdx - 1].setLayoutData(gd);
				
				// Trunk state is read from key TI<bit>, or ETI<bit-8> for bits of 8 and above.
				btTrunk[portIdx - 1].setSelection(Switch.getPortVlanMemberBitNo(articleNumber,portNo)<8?masterDevice.getUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1"):masterDevice.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1"));
				selectRowPortSettingsElement[portIdx - 1][0].setData("FID", "V");
				selectRowPortSettingsElement[portIdx - 1][0].setData("KID", Switch.getPortVlanMemberBitNo(articleNumber, portNo) < 8 ? new String[] { "TI" + Switch.getPortVlanMemberBitNo(articleNumber,portNo) } : new String[] { "ETI" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo) - 8) });
			} else {
				comboMode[portIdx - 1] = new Combo(grpPort, SWT.BORDER | SWT.READ_ONLY);
				comboMode[portIdx - 1].setLayoutData(gd);
				comboMode[portIdx - 1].add("Access");
				comboMode[portIdx - 1].add("Hybrid");
				comboMode[portIdx - 1].add("Trunk");
				
				// TI/TR pairs map to a mode index: TI "0" with TR "1" gives Access (0), "1"/"1"
				// gives Hybrid (1), and "1"/"0" gives Trunk (2). Any other pair keeps 0. Example:
				// bit 10 reads ETI2 and ETR2.
				int selection = 0;
				if(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8){
					if(masterDevice.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("0") && masterDevice.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1")){
						selection=0;
					} else if(masterDevice.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1") && masterDevice.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1")){
						selection=1;
					} else if(masterDevice.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1") && masterDevice.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("0")){
						selection=2;
					}
					selectRowPortSettingsElement[portIdx - 1][0].setData("FID", "V");
					// One change box covers both keys, so TI and TR are always flagged together.
					selectRowPortSettingsElement[portIdx - 1][0].setData("KID", new String[] { "TI" + Switch.getPortVlanMemberBitNo(articleNumber,portNo),"TR" + Switch.getPortVlanMemberBitNo(articleNumber,portNo) });
				}else{
					if(masterDevice.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("0") && masterDevice.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1")){
						selection=0;
					} else if(masterDevice.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1") && masterDevice.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1")){
						selection=1;
					} else if(masterDevice.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1") && masterDevice.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("0")){
						selection=2;
					}
					selectRowPortSettingsElement[portIdx - 1][0].setData("FID", "V");
					selectRowPortSettingsElement[portIdx - 1][0].setData("KID", new String[] { "ETI" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo) - 8),"ETR" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo) - 8) });
				}				
				comboMode[portIdx - 1].select(selection);
			}
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			gd.widthHint=60;
			comboVid[portIdx - 1] = new Combo(grpPort,SWT.BORDER | SWT.READ_ONLY);
			comboVid[portIdx - 1].setLayoutData(gd);

			// Every entry's VID box is still disabled at this point, so nothing is added yet;
			// fillConfigurationData rebuilds the list at the end of the constructor. The indexOf
			// check keeps equal VIDs only once.
			for(int x=0;x<vlanNo;x++){
				if(txtFilVlan[x].isEnabled() && comboVid[portIdx - 1].indexOf(txtFilVlan[x].getText())==-1)
					comboVid[portIdx - 1].add(txtFilVlan[x].getText());
			}
			// The DVID key number is the member bit plus one (bit 0 gives DVID1). On a read-only
			// combo, SWT only shows text that matches an item.
			comboVid[portIdx - 1].setText(masterDevice.getUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1)));
			selectRowPortSettingsElement[portIdx - 1][1].setData("FID", "V");
			selectRowPortSettingsElement[portIdx - 1][1].setData("KID", new String[] { "DVID" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1) });
			if(!old){
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.CENTER;
				btForcePortDefVid[portIdx - 1] = new Button(grpPort,SWT.CHECK);
				// FVID is numbered by port index from 0, not by member bit, and is editable only
				// when VEEXF is "2".
				btForcePortDefVid[portIdx - 1].setSelection(masterDevice.getUdpData("V", "FVID"+(portNo-1)).equals("1"));
				btForcePortDefVid[portIdx - 1].setLayoutData(gd);
				btForcePortDefVid[portIdx - 1].setEnabled(masterDevice.getUdpData("V", "VEEXF").equals("2"));
				selectRowPortSettingsElement[portIdx - 1][2].setData("FID", "V");
				selectRowPortSettingsElement[portIdx - 1][2].setData("KID", new String[] { "FVID" + (portNo-1) });
			}
			
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			comboPrio[portIdx - 1] = new Combo(grpPort,SWT.BORDER | SWT.READ_ONLY);
			comboPrio[portIdx - 1].setLayoutData(gd);
			// Items run from 7 down to 0; the stored VPRIO value is selected by matching text.
			comboPrio[portIdx - 1].add("7");
			comboPrio[portIdx - 1].add("6");
			comboPrio[portIdx - 1].add("5");
			comboPrio[portIdx - 1].add("4");
			comboPrio[portIdx - 1].add("3");
			comboPrio[portIdx - 1].add("2");
			comboPrio[portIdx - 1].add("1");
			comboPrio[portIdx - 1].add("0");
			comboPrio[portIdx - 1].setText(masterDevice.getUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1)));
			// The priority change box is column 2 in the old layout and column 3 in the new one,
			// where column 2 is FVID.
			selectRowPortSettingsElement[portIdx - 1][old ? 2 : 3].setData("FID", "V");
			selectRowPortSettingsElement[portIdx - 1][old ? 2 : 3].setData("KID", new String[] { "VPRIO" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1) });
			
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			if(old){
				btRemTag[portIdx - 1]= new Button(grpPort,SWT.CHECK);
				btRemTag[portIdx - 1].setLayoutData(gd);
				
				btRemTag[portIdx - 1].setSelection(Switch.getPortVlanMemberBitNo(articleNumber,portNo)<8?masterDevice.getUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1"):masterDevice.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1"));
				selectRowPortSettingsElement[portIdx - 1][3].setData("FID", "V");
				selectRowPortSettingsElement[portIdx - 1][3].setData("KID", Switch.getPortVlanMemberBitNo(articleNumber, portNo) < 8 ? new String[] { "TR" + Switch.getPortVlanMemberBitNo(articleNumber,portNo) } : new String[] { "ETR" + (Switch.getPortVlanMemberBitNo(articleNumber,portNo) - 8) });
			}else{
				btPriorityOverride[portIdx - 1] = new Button(grpPort, SWT.CHECK);
				btPriorityOverride[portIdx - 1].setLayoutData(gd);
				// PROV is numbered by port index like FVID, and is editable only when VEEXF is
				// "2".
				btPriorityOverride[portIdx - 1].setSelection(masterDevice.getUdpData("V", "PROV" + (portNo - 1)).equals("1"));
				btPriorityOverride[portIdx - 1].setEnabled(masterDevice.getUdpData("V", "VEEXF").equals("2"));
				selectRowPortSettingsElement[portIdx - 1][4].setData("FID", "V");
				selectRowPortSettingsElement[portIdx - 1][4].setData("KID", new String[] { "PROV" + (portNo - 1) });
			}
					
			// A trunk port in the old layout gets its VID and priority combos disabled and
			// remove-tag cleared. Unchecking trunk enables them again and checks remove-tag.
			if(old){
				if(btTrunk[portIdx - 1].getSelection()){
					comboVid[portIdx - 1].setEnabled(false);
					comboPrio[portIdx - 1].setEnabled(false);
					btRemTag[portIdx - 1].setSelection(false);
				}
				
				btTrunk[portIdx - 1].addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(btTrunk[portIdx - 1].getSelection()){
							comboVid[portIdx - 1].setEnabled(false);
							comboPrio[portIdx - 1].setEnabled(false);
							btRemTag[portIdx - 1].setSelection(false);
						} else {
							comboVid[portIdx - 1].setEnabled(true);
							comboPrio[portIdx - 1].setEnabled(true);
							btRemTag[portIdx - 1].setSelection(true);
						}			
					}
				});
			}
		}
		// Radio "0" clears every port's forced-default-VID box and radio "1" checks them all;
		// radio "2" leaves them as they are.
		if (btForceDefVidNew[0] != null) {
			btForceDefVidNew[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for(int i=0;i<btForcePortDefVid.length;i++){
						btForcePortDefVid[i].setSelection(false);
					}
				}
			});
		}
	
		if (btForceDefVidNew[1] != null) {
			btForceDefVidNew[1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for(int i=0;i<btForcePortDefVid.length;i++){
						btForcePortDefVid[i].setSelection(true);
					}			
				}
			});
		}

		// Bottom row: the select box spans the port, alias and mode/trunk columns. The DVID change
		// box spans the VID column, plus the forced-default column in the new layout, and the
		// VPRIO box spans two columns, so the row fills exactly numColumns cells.
		selectRowPortSett[portCount] = new Button(grpPort, SWT.CHECK);
		selectRowPortSett[portCount].setText(al.bundle.getString("info.txt1145"));
		selectRowPortSett[portCount].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		selectRowPortSett[portCount].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowPortSett[portCount].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		
		selectRowPortSettingsElement[portCount][1] = new Button(grpPort, SWT.CHECK);
		selectRowPortSettingsElement[portCount][1].setText(al.bundle.getString("info.txt1140"));
		selectRowPortSettingsElement[portCount][1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, old ? 1 : 2, 1));
		selectRowPortSettingsElement[portCount][1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowPortSettingsElement[portCount][1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		selectRowPortSettingsElement[portCount][1].setData("FID", "V");
		// The bottom row's keys use the member bit of port 0.
		selectRowPortSettingsElement[portCount][1].setData("KID", new String[] { "DVID" + (Switch.getPortVlanMemberBitNo(articleNumber,0)+1) });
		
		selectRowPortSettingsElement[portCount][old ? 2 : 3] = new Button(grpPort, SWT.CHECK);
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setText(al.bundle.getString("info.txt1140"));
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setData("FID", "V");
		selectRowPortSettingsElement[portCount][old ? 2 : 3].setData("KID", new String[] { "VPRIO" + (Switch.getPortVlanMemberBitNo(articleNumber,0)+1) });
		
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;
		// The value row under it: a caption, two blanks, the VID combo, a blank (new layout only),
		// the priority combo and a closing blank, totalling numColumns cells.
		l=new Label(grpPort,SWT.NONE);
		l.setText(al.bundle.getString("info.txt201"));
		l.setLayoutData(gd);	

		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;
		l=new Label(grpPort,SWT.NONE);
		l.setLayoutData(gd);
		
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;
		l=new Label(grpPort,SWT.NONE);
		l.setLayoutData(gd);
		
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;
		gd.widthHint=60;
		comboVid[portCount] = new Combo(grpPort,SWT.BORDER | SWT.READ_ONLY);
		comboVid[portCount].setLayoutData(gd);

		// Like the per-port lists, this stays empty until fillConfigurationData runs.
		for(int x=0;x<vlanNo;x++){
			if(txtFilVlan[x].isEnabled() && comboVid[portCount].indexOf(txtFilVlan[x].getText())==-1)
				comboVid[portCount].add(txtFilVlan[x].getText());
		}
		comboVid[portCount].setText(masterDevice.getUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber,0)+1)));
		
		if(!old){
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.CENTER;
			l=new Label(grpPort,SWT.NONE);
			l.setLayoutData(gd);
		}
		
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;

		comboPrio[portCount] = new Combo(grpPort,SWT.BORDER | SWT.READ_ONLY);
		comboPrio[portCount].setLayoutData(gd);
		comboPrio[portCount].add("7");
		comboPrio[portCount].add("6");
		comboPrio[portCount].add("5");
		comboPrio[portCount].add("4");
		comboPrio[portCount].add("3");
		comboPrio[portCount].add("2");
		comboPrio[portCount].add("1");
		comboPrio[portCount].add("0");
		comboPrio[portCount].setText(masterDevice.getUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber,0)+1)));
		
		gd=new GridData();
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=GridData.CENTER;
		l=new Label(grpPort,SWT.NONE);
		l.setLayoutData(gd);
		
		
		// Packed before setContent so the scrolled composite adopts the content's computed size.
		// The vertical scroll step is then tripled.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Gives the scrolled composite keyboard focus whenever it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		final Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));
		// Assigned only now, after every basic-group change box exists. Absent L-frame boxes enter
		// as nulls, which every loop over this array skips.
		btChangeAdditional = new Button[] { btChangeEn, btChangeDefVid,btChangeRstpVlan[0],btChangeVoiceVlan[0],btChangeVlanForUnauthPorts[0]}; 
		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		// Sets every change box and row-select box to the select-all state. The boxes are set from
		// code, so their own listeners do not run.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				for (final Button button : btChangeAdditional) {
					if (button != null) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
				for (final Button button : selectRowPortSett) {
					button.setSelection(((Button) e.widget).getSelection());						
				}
				for (final Button[] row : selectRowPortSettingsElement) {
					for (final Button button : row) {
						if (button != null) {
							button.setSelection(((Button) e.widget).getSelection());
						}
					}
				}
				for (final Button button : selectRowVlanTabSett) {
					if (button != null) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
				
				for (final Button[] row : selectRowVlanTabElement) {
					if(row!=null){
						for(final Button button : row){
							if (button != null) {
								button.setSelection(((Button) e.widget).getSelection());
							}
						}
					}
				}
			}
		});

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Composite c1 = new Composite(panelAction, SWT.NONE);
		c1.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two equal columns without the apply button, three with it.
		c1.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));
		
		final Button clearConfigurationButton = new Button(c1, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				clearConfigurationData(masterDevice);
				selectAllParameters[0].setSelection(false);
				// Firing select-all while it is unchecked unchecks every change and row box, so
				// the cleared values are not flagged for sending.
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});

		final Button orginalConfigurationButton = new Button(c1, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Reloads only the widget values from orginalDevice. The change boxes and the map
				// stay as they are, so values to send must still be ticked.
				fillConfigurationData(orginalDevice);
			}
		});

		if (!disablePanelActions) {
			final Button applyChangesButton = new Button(c1, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Only with at least one change box checked: store the checked keys, write the
					// widgets into masterDevice, then hand both to
					// SwitchMasterConfigurationSender. Otherwise a warning is shown and nothing is
					// written.
					if (anyChangesSelected(btChangeAdditional, selectRowPortSettingsElement,selectRowVlanTabElement)) {
						saveChangesMap(panelName, btChangeAdditional, selectRowPortSettingsElement,selectRowVlanTabElement, masterConfigurationChanges);
						saveConfiguration(masterDevice);
						new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
					} else {
						final MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("info.txt1061"));
						mb.setMessage(al.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}
		
		// fillChangesMap runs last because it fires the change boxes' listeners, which need
		// btChangeAdditional and the select-all box assigned above.
		fillConfigurationData(masterDevice);
		fillChangesMap(panelName, btChangeAdditional, selectRowPortSettingsElement,selectRowVlanTabElement, masterConfigurationChanges);
		
		// On disposal, the tab found under mainControl's "TabItem" data, if still alive, gets the
		// update indicator from SwitchMasterConfigurationEditor when any change box is checked,
		// and the disabled indicator otherwise. The checked keys and widget values are then saved
		// into the constructor's map and device.
		parentControl.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				final TabItem tabItem = (TabItem)mainControl.getData("TabItem");
					if(tabItem != null && !tabItem.isDisposed()){
						if(anyChangesSelected(btChangeAdditional, selectRowPortSettingsElement,selectRowVlanTabElement)){
							tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
						} else {
							tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
						}
					}
				saveChangesMap(panelName, btChangeAdditional, selectRowPortSettingsElement,selectRowVlanTabElement, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});
		
	}

	/**
	 * Returns true as soon as any non-null change box is checked, looking at the port table first,
	 * then the VLAN table, then the basic group. A later set is scanned only when the earlier ones
	 * gave false.
	 */
	private boolean anyChangesSelected(final Button[] btChangeAdd, final Button[][] selectRowPortSettElement, final Button[][] selectRowVlanTabElement) {
		boolean change = false;
		for (final Button[] row : selectRowPortSettElement) {
			for (final Button button : row) {
				if (button != null && button.getSelection()) {
					change = true;
					break;
				}
			}	
		}

		if(!change){
			for (final Button[] row : selectRowVlanTabElement) {
				if(row!=null){
					for (final Button button : row) {
						if (button != null && button.getSelection()) {
							change = true;
							break;
						}
					}
				}		
			}
		}
	
		if (!change) {
			for (final Button button : btChangeAdd) {
				if (button != null && button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		return change;
	}

	/**
	 * Restores change boxes from the panelName entry of the map and does nothing when that entry
	 * is absent. A box is checked when any of its KID keys is true under its FID, and its listener
	 * is fired so the row and select-all boxes follow. Example: a new-layout mode box with TI3 and
	 * TR3 is checked if either key is true.
	 */
	private void fillChangesMap(final String panelName, final Button[] btChangeAdd, final Button[][] selectRowPortSettElement, final Button[][] selectRowVlanTabElement, final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		
		if (panelChanges != null) {
			for (final Button[] row : selectRowPortSettElement) {
				for (final Button button : row) {
					if (button != null) {
						final String fid = (String) button.getData("FID");
						final String[] kid = (String[]) button.getData("KID");
						// Boxes whose FID has no frame map, or that have no FID/KID at all, are
						// left untouched.
						if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
							final HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							for (final String key : kid) {
								if (frameChanges.containsKey(key) && frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			
			// Every VLAN row array exists, since the constructor fills all vlanNo rows.
			for (final Button[] row : selectRowVlanTabElement) {
				for (final Button button : row) {
					if (button != null) {
						final String fid = (String) button.getData("FID");
						final String[] kid = (String[]) button.getData("KID");
						if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
							final HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							for (final String key : kid) {
								if (frameChanges.containsKey(key) && frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}

			// Basic-group boxes come last; null slots for absent L-frame boxes are skipped.
			for (final Button button : btChangeAdd) {
				if (button != null) {
					final String fid = (String) button.getData("FID");
					final String[] kid = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
						final HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (final String key : kid) {
							if (frameChanges.containsKey(key) && frameChanges.get(key)) {
								button.setSelection(true);
								button.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads all widget values from the given device. When frame W is present it supplies the VLAN
	 * entries; otherwise frame V keys are used. The VID combos are emptied and refilled from the
	 * enabled entries.
	 */
	private void fillConfigurationData(final DeviceObject device) {
		// VEE "1" checks VLAN enable; any other value unchecks it.
		btVlanEn.setSelection(device.getUdpData("V", "VEE").equals("1"));
		
		// Branches on the VEEXF of the device being loaded, while the widgets exist according to
		// the master device's VEEXF at construction. For VEEXF "2", the radio whose NR value
		// matches is selected, and an NR outside "0".."2" leaves all three unselected.
		if (device.getUdpData("V", "VEEXF").equals("0") || device.getUdpData("V", "VEEXF").equals("1")) {
			btForceDefVid[0].setSelection(device.getUdpData("V", "NR").equals("1"));
		} else if (device.getUdpData("V", "VEEXF").equals("2")) {
			btForceDefVidNew[0].setSelection(device.getUdpData("V", "NR").equals("0"));
			btForceDefVidNew[1].setSelection(device.getUdpData("V", "NR").equals("1"));
			btForceDefVidNew[2].setSelection(device.getUdpData("V", "NR").equals("2"));
		}
		if (device.checkDeviceUdpDataFrame("L")) {
			txtUnAuthVlan[0].setText(device.getUdpData("L", "UVID"));
			txtRstpVlan[0].setText(device.getUdpData("L", "RSTPVID"));
			txtVoiceVlan[0].setText(device.getUdpData("L", "VVID"));
		}
		
		for(int vlan=1; vlan<=vlanNo;vlan++){
			if (!device.checkDeviceUdpDataFrame("W")) {
				btFilVlan[vlan-1].setSelection(device.getUdpData("V", "VF"+vlan).equals("1"));
			} else {
				btFilVlan[vlan-1].setSelection(device.getUdpData("W","FLAG0_ENTRY"+ (vlan-1)).equals("1"));
			}
			
			if (!device.checkDeviceUdpDataFrame("W")) {
				// Setting the text fires the entry's modify listener, which validates it and may
				// rewrite an item of the current VID combos; those combos are rebuilt further
				// down. The "VID" slot is also set directly, which covers an empty value that the
				// listener leaves alone.
				txtFilVlan[vlan-1].setText(device.getUdpData("V", "VID"+vlan));
				txtFilVlan[vlan-1].setData("VID", device.getUdpData("V", "VID"+vlan));
			} else {
				txtFilVlan[vlan-1].setText(device.getUdpData("W","VID_ENTRY"+(vlan-1)));
				txtFilVlan[vlan-1].setData("VID", device.getUdpData("W","VID_ENTRY"+(vlan-1)));
			}
			// Both enabled states follow the enable flag just loaded, which the combo rebuild
			// below depends on.
			txtFilVlan[vlan-1].setEnabled(btFilVlan[vlan-1].getSelection());
			
			txtFilVlanAlias[vlan-1].setEnabled(btFilVlan[vlan-1].getSelection()&(device.getUdpData("V", "VEEXF").equals("1")||device.getUdpData("V", "VEEXF").equals("2")));
			
			if (!device.checkDeviceUdpDataFrame("W")) {
				// The alias is shown only for VEEXF "1" or "2" and cleared otherwise.
				txtFilVlanAlias[vlan-1].setText((device.getUdpData("V", "VEEXF").equals("1")||device.getUdpData("V", "VEEXF").equals("2"))?device.getUdpData("V", "AVID"+vlan):"");
			} else {
				txtFilVlanAlias[vlan-1].setText((device.getUdpData("V", "VEEXF").equals("1")||device.getUdpData("V", "VEEXF").equals("2"))?device.getUdpData("W", "ALIAS_ENTRY"+(vlan-1)):"");
			}
			
			btPriOver[vlan - 1].setEnabled(device.checkDeviceUdpDataFrame("W"));
			btPriOver[vlan - 1].setSelection(device.checkDeviceUdpDataFrame("W") &&  device.getUdpData("W", "FLAG1_ENTRY" + (vlan - 1)).equals("1"));
			cbPriOver[vlan - 1].setEnabled(device.checkDeviceUdpDataFrame("W"));
			if(device.checkDeviceUdpDataFrame("W")){
				try{
					// The stored priority is used directly as the combo index, since the items are
					// 0..7. A non-number selects 0, and an index out of range is ignored by
					// Combo.select, so the previous choice stays.
					int index = Integer.parseInt(device.getUdpData("W", "VPRIO_ENTRY" + (vlan - 1)));
					cbPriOver[vlan - 1].select(index);
				}catch(Exception e){
					cbPriOver[vlan - 1].select(0);
				}
			}
			
			for(int portNo=1;portNo<=portCount;portNo++){	
				btMemb[vlan-1][portNo-1].setEnabled(btFilVlan[vlan-1].getSelection());
				if (!device.checkDeviceUdpDataFrame("W")) {
					btMemb[vlan-1][portNo-1].setSelection(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8?device.getUdpData("V", "PMV" + vlan + "_" + Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1"):device.getUdpData("V", "EPMV" + vlan + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1"));
					// The member change boxes get their FID/KID again here, matching the frames of
					// the loaded device; every other change box keeps what the constructor gave
					// it.
					selectRowVlanTabElement[vlan - 1][4 + portNo].setData("FID", "V");
					selectRowVlanTabElement[vlan - 1][4 + portNo].setData("KID", Switch.getPortVlanMemberBitNo(articleNumber, portNo) < 8 ? new String[] { "PMV" + vlan + "_" + Switch.getPortVlanMemberBitNo(articleNumber, portNo) } : new String[] { "EPMV" + vlan + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, portNo) - 8) });
				} else {
					btMemb[vlan-1][portNo-1].setSelection(device.getUdpData("W", "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, portNo) + "ENTRY" + (vlan -1)).equals("1"));
					selectRowVlanTabElement[vlan - 1][4 + portNo].setData("FID", "W");
					selectRowVlanTabElement[vlan - 1][4 + portNo].setData("KID", new String[] { "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, portNo) + "ENTRY" + (vlan - 1) });
				}
			}
			
			btMemb[vlan - 1][portCount].setEnabled(btFilVlan[vlan-1].getSelection());
			if (!device.checkDeviceUdpDataFrame("W")) {
				btMemb[vlan-1][portCount].setSelection(Switch.getPortVlanMemberBitNo(articleNumber, 0)<8?device.getUdpData("V", "PMV" + vlan + "_" + Switch.getPortVlanMemberBitNo(articleNumber, 0)).equals("1"):device.getUdpData("V", "EPMV" + vlan + "_" + (Switch.getPortVlanMemberBitNo(articleNumber, 0)-8)).equals("1"));
			} else {
				btMemb[vlan-1][portCount].setSelection(device.getUdpData("W", "PMV_" + Switch.getPortVlanMemberBitNo(articleNumber, 0) + "ENTRY" + (vlan -1)).equals("1"));
			}	
		}
		
		final boolean old=Switch.isVlanTrunkButton(articleNumber,firmwareVersion);
		for (int portNo = 1; portNo <= portCount; portNo++) {
			if (old) {
				btTrunk[portNo-1].setSelection(Switch.getPortVlanMemberBitNo(articleNumber,portNo)<8?device.getUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1"):device.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1"));
			} else {
				// Same TI/TR-to-mode mapping as in the constructor: "0"/"1" gives 0, "1"/"1" gives
				// 1, "1"/"0" gives 2, and anything else gives 0.
				int selection=0;
				if(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8){
					if(device.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("0") && device.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1")){
						selection=0;
					} else if(device.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1") && device.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1")){
						selection=1;
					} else if(device.getUdpData("V", "TI"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1") && device.getUdpData("V", "TR"+ Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("0")){
						selection=2;
					}
				}else{
					if(device.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("0") && device.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1")){
						selection=0;
					} else if(device.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1") && device.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1")){
						selection=1;
					} else if(device.getUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1") && device.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("0")){
						selection=2;
					}
				}				
				comboMode[portNo-1].select(selection);
			}
			
			// Refilled from the VIDs of enabled entries in row order; equal VIDs appear once.
			comboVid[portNo-1].removeAll();
			for(int x=0;x<vlanNo;x++){
				if(txtFilVlan[x].isEnabled() && comboVid[portNo-1].indexOf(txtFilVlan[x].getText())==-1)
					comboVid[portNo-1].add(txtFilVlan[x].getText());
			}
			// Applied after the rebuild, so the DVID is shown only if it matches one of the
			// enabled entries' VIDs.
			comboVid[portNo-1].setText(device.getUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1)));
			if(!old){
				btForcePortDefVid[portNo-1].setSelection(device.getUdpData("V", "FVID"+(portNo-1)).equals("1"));
				btForcePortDefVid[portNo-1].setEnabled(device.getUdpData("V", "VEEXF").equals("2"));
			}
			comboPrio[portNo-1].setText(device.getUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)+1)));
			
			if(old){
				btRemTag[portNo-1].setSelection(Switch.getPortVlanMemberBitNo(articleNumber,portNo)<8?device.getUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber,portNo)).equals("1"):device.getUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber,portNo)-8)).equals("1"));
			} else {
				btPriorityOverride[portNo-1].setSelection(device.getUdpData("V", "PROV"+(portNo-1)).equals("1"));
				btPriorityOverride[portNo-1].setEnabled(device.getUdpData("V", "VEEXF").equals("2"));
			}
			
			// Trunk ports get the same lock as in the trunk listener: VID and priority disabled,
			// remove-tag cleared.
			if(old){
				if(btTrunk[portNo-1].getSelection()){
					comboVid[portNo-1].setEnabled(false);
					comboPrio[portNo-1].setEnabled(false);
					btRemTag[portNo-1].setSelection(false);
				}
			}
		}

		// The bottom row's combo is rebuilt the same way and reads the keys of the port-0 member
		// bit.
		comboVid[portCount].removeAll();
		for(int x=0;x<vlanNo;x++){
			if(txtFilVlan[x].isEnabled() && comboVid[portCount].indexOf(txtFilVlan[x].getText())==-1)
				comboVid[portCount].add(txtFilVlan[x].getText());
		}
		comboVid[portCount].setText(device.getUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber,0)+1)));
		comboPrio[portCount].setText(device.getUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber,0)+1)));
	}

	/**
	 * Resets every widget to an empty default without touching the device or the change boxes. The
	 * device is read only for VEEXF and for which frames it has.
	 */
	private void clearConfigurationData(final DeviceObject device) {
		btVlanEn.setSelection(false);
		
		if (device.getUdpData("V", "VEEXF").equals("0") || device.getUdpData("V", "VEEXF").equals("1")) {
			btForceDefVid[0].setSelection(false);
		} else if (device.getUdpData("V", "VEEXF").equals("2")) {
			// The first radio, which stands for NR "0", is the cleared state.
			btForceDefVidNew[0].setSelection(true);
			btForceDefVidNew[1].setSelection(false);
			btForceDefVidNew[2].setSelection(false);
		}
		if (device.checkDeviceUdpDataFrame("L")) {
			txtUnAuthVlan[0].setText("0");
			txtRstpVlan[0].setText("0");
			txtVoiceVlan[0].setText("0");
		}
	
		// The enable box is unchecked first, but the VID box is still enabled when "0" is set, so
		// its modify listener may write "0" into the VID combos; the port loop below empties those
		// combos afterwards.
		for(int vlan=1; vlan<=vlanNo;vlan++){
			if (!device.checkDeviceUdpDataFrame("W")) {
				btFilVlan[vlan-1].setSelection(false);
			} else {
				btFilVlan[vlan-1].setSelection(false);
			}
			
			if (!device.checkDeviceUdpDataFrame("W")) {
				txtFilVlan[vlan-1].setText("0");
				txtFilVlan[vlan-1].setData("VID", "0");
			} else {
				txtFilVlan[vlan-1].setText("0");
				txtFilVlan[vlan-1].setData("VID", "0");
			}
			txtFilVlan[vlan-1].setEnabled(btFilVlan[vlan-1].getSelection());
			
			txtFilVlanAlias[vlan-1].setEnabled(btFilVlan[vlan-1].getSelection()&(device.getUdpData("V", "VEEXF").equals("1")||device.getUdpData("V", "VEEXF").equals("2")));
			
			if (!device.checkDeviceUdpDataFrame("W")) {
				txtFilVlanAlias[vlan-1].setText("");
			} else {
				txtFilVlanAlias[vlan-1].setText("");
			}
			btPriOver[vlan - 1].setEnabled(device.checkDeviceUdpDataFrame("W"));
			btPriOver[vlan - 1].setSelection(false);
			cbPriOver[vlan - 1].setEnabled(device.checkDeviceUdpDataFrame("W"));
			// Index 0 is priority "0".
			cbPriOver[vlan - 1].select(0);
			
			for(int portNo=1;portNo<=portCount;portNo++){	
				btMemb[vlan-1][portNo-1].setEnabled(btFilVlan[vlan-1].getSelection());
				if (!device.checkDeviceUdpDataFrame("W")) {
					btMemb[vlan-1][portNo-1].setSelection(false);
				} else {
					btMemb[vlan-1][portNo-1].setSelection(false);
				}
			}
			
			btMemb[vlan - 1][portCount].setEnabled(btFilVlan[vlan-1].getSelection());
			if (!device.checkDeviceUdpDataFrame("W")) {
				btMemb[vlan-1][portCount].setSelection(false);
			} else {
				btMemb[vlan-1][portCount].setSelection(false);
			}
		}
			
		final boolean old=Switch.isVlanTrunkButton(articleNumber,firmwareVersion);
		for (int portNo = 1; portNo <= portCount; portNo++) {
			if (old) {
				btTrunk[portNo-1].setSelection(false);
			} else {
				int selection=0;
				// The new layout falls back to mode index 0 (Access); the old layout clears trunk
				// instead.
				comboMode[portNo-1].select(selection);
			}
			// No entry is enabled after the reset, so each VID list is left empty.
			comboVid[portNo-1].removeAll();

			if(!old){
				btForcePortDefVid[portNo-1].setSelection(false);
				btForcePortDefVid[portNo-1].setEnabled(device.getUdpData("V", "VEEXF").equals("2"));
			}
			// "0" is one of the priority items, so setText selects it.
			comboPrio[portNo-1].setText("0");
			
			if(old){
				btRemTag[portNo-1].setSelection(false);
			} else {
				btPriorityOverride[portNo-1].setSelection(false);
				btPriorityOverride[portNo-1].setEnabled(device.getUdpData("V", "VEEXF").equals("2"));
			}
			
			if(old){
				if(btTrunk[portNo-1].getSelection()){
					comboVid[portNo-1].setEnabled(false);
					comboPrio[portNo-1].setEnabled(false);
					btRemTag[portNo-1].setSelection(false);
				}
			}
		}

		// The bottom row gets the same reset.
		comboVid[portCount].removeAll();
		comboPrio[portCount].setText("0");
	}

	/**
	 * Writes the state of every change box into the map under panelName, creating the panel and
	 * frame maps when missing. Each box first removes its KID keys from its FID map, then puts
	 * them back as true only if checked. Example: an unchecked DVID3 box leaves no DVID3 entry in
	 * frame V's map.
	 */
	private void saveChangesMap(final String panelName, final Button[] btChangeAdditional, final Button[][] selectRowPortSettingsElement, final Button[][] selectRowVlanTabElement, final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		for (final Button[] row : selectRowPortSettingsElement) {
			for (final Button button : row) {
				if (button != null) {
					final String fid = (String) button.getData("FID");
					final String[] kid = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0) {
						HashMap<String, Boolean> frameChanges = null;
						if (panelChanges.containsKey(fid)) {
							frameChanges = panelChanges.get(fid);
							for (final String key : kid) {
								frameChanges.remove(key);
							}
						} else {
							frameChanges = new HashMap<>();
							panelChanges.put(fid, frameChanges);
						}
						if (button.getSelection()) {
							for (final String key : kid) {
								frameChanges.put(key, true);
							}
						}
					}
				}
			}
		}
		
		for (final Button[] row : selectRowVlanTabElement) {
			for (final Button button : row) {
				if (button != null) {
					final String fid = (String) button.getData("FID");
					final String[] kid = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0) {
						HashMap<String, Boolean> frameChanges = null;
						if (panelChanges.containsKey(fid)) {
							frameChanges = panelChanges.get(fid);
							for (final String key : kid) {
								frameChanges.remove(key);
							}
						} else {
							frameChanges = new HashMap<>();
							panelChanges.put(fid, frameChanges);
						}
						if (button.getSelection()) {
							for (final String key : kid) {
								frameChanges.put(key, true);
							}
						}
					}
				}
			}
		}
		
		// Basic-group boxes are handled the same way; null slots for absent L-frame boxes are
		// skipped.
		for (final Button button : btChangeAdditional) {
			if (button != null) {
				final String fid = (String) button.getData("FID");
				final String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for (final String key : kid) {
							frameChanges.remove(key);
						}
					} else {
						frameChanges = new HashMap<>();
						panelChanges.put(fid, frameChanges);
					}
					if (button.getSelection()) {
						for (final String key : kid) {
							frameChanges.put(key, true);
						}
					}
				}
			}
		}	
	}

	/**
	 * Copies widget values back into the device's frames, the reverse of fillConfigurationData;
	 * each check box becomes "1" or "0".
	 */
	private void saveConfiguration(final DeviceObject device) {
		device.setDeviceUdpData("V", "VEE", btVlanEn.getSelection()?"1":"0");

		// NR comes from the check box for VEEXF "0" or "1". For VEEXF "2" it comes from the first
		// selected radio: first gives "0", second "1", third "2", none "0". The null checks cover
		// a device whose VEEXF differs from the one the widgets were built for.
		if ((device.getUdpData("V", "VEEXF").equals("0") || device.getUdpData("V", "VEEXF").equals("1")) && btForceDefVid[0] != null) {
			device.setDeviceUdpData("V", "NR", btForceDefVid[0].getSelection()?"1":"0");
		} else  if (device.getUdpData("V", "VEEXF").equals("2") && btForceDefVidNew[0]!=null&& btForceDefVidNew[1]!=null && btForceDefVidNew[2]!=null){
			String data="0";
			if(btForceDefVidNew[0].getSelection()){
				data="0";
			} else if(btForceDefVidNew[1].getSelection()){
				data="1";
			} else if(btForceDefVidNew[2].getSelection()){
				data="2";
			}
			device.setDeviceUdpData("V", "NR",data);
		}
			
		// Only the L-frame boxes that were created at construction are written.
		if(txtVoiceVlan[0]!=null){
			device.setDeviceUdpData("L", "VVID", txtVoiceVlan[0].getText());
		}
		
		if(txtRstpVlan[0]!=null){
			device.setDeviceUdpData("L", "RSTPVID", txtRstpVlan[0].getText());
		}

		if(txtUnAuthVlan[0]!=null){
			device.setDeviceUdpData("L", "UVID", txtUnAuthVlan[0].getText());
		}
			
		// Without frame W, exactly 16 entries are written under 1-based V keys; the constructor
		// keeps vlanNo at 16 whenever its device had no W frame. With W, vlanNoFin entries are
		// written under 0-based W keys.
		if (!device.checkDeviceUdpDataFrame("W")) {
			for(int vlan=0;vlan<16;vlan++){
				device.setDeviceUdpData("V", "VF"+(vlan+1), btFilVlan[vlan].getSelection()?"1":"0");
				device.setDeviceUdpData("V", "VID"+(vlan+1), txtFilVlan[vlan].getText());
				// Aliases go to frame V only for VEEXF "1" or "2"; in frame W they are always
				// written.
				if(device.getUdpData("V", "VEEXF").equals("1")||device.getUdpData("V", "VEEXF").equals("2")){
					device.setDeviceUdpData("V", "AVID"+(vlan+1), txtFilVlanAlias[vlan].getText());
				}
				for(int portNo=1;portNo<=portCount;portNo++){
					if(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8){
						device.setDeviceUdpData("V", "PMV"+ (vlan+1) +"_"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), btMemb[vlan][portNo-1].getSelection()?"1":"0");
					} else {
						device.setDeviceUdpData("V", "EPMV"+ (vlan+1) +"_"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), btMemb[vlan][portNo-1].getSelection()?"1":"0");
					}
				}
				if(Switch.getPortVlanMemberBitNo(articleNumber, 0)<8){
					device.setDeviceUdpData("V", "PMV"+ (vlan+1) +"_"+Switch.getPortVlanMemberBitNo(articleNumber, 0), btMemb[vlan][portCount].getSelection()?"1":"0");
				} else {
					device.setDeviceUdpData("V", "EPMV"+ (vlan+1) +"_"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)-8), btMemb[vlan][portCount].getSelection()?"1":"0");
				}
			}
		} else {
			for(int vlan=0;vlan<vlanNoFin;vlan++){
				device.setDeviceUdpData("W","FLAG0_ENTRY"+ (vlan),btFilVlan[vlan].getSelection()?"1":"0");
				
				// status flag 1: priority override
				device.setDeviceUdpData("W", "FLAG1_ENTRY" + (vlan), btPriOver[vlan].getSelection() ? "1" : "0");
				
				device.setDeviceUdpData("W","ALIAS_ENTRY"+ (vlan), txtFilVlanAlias[vlan].getText());
				device.setDeviceUdpData("W","VID_ENTRY"+ (vlan), txtFilVlan[vlan].getText());
				// The index is the priority itself, so choosing "5" stores "5"; with no selection
				// it stores "-1".
				device.setDeviceUdpData("W","VPRIO_ENTRY"+ (vlan), ""+cbPriOver[vlan].getSelectionIndex());
				for(int portNo=1;portNo<=portCount;portNo++){
					// Example: member bit 4 of entry 0 is stored as PMV_4ENTRY0.
					device.setDeviceUdpData("W", "PMV_"+ Switch.getPortVlanMemberBitNo(articleNumber, portNo) +"ENTRY"+((vlan-0)), btMemb[vlan][portNo-1].getSelection()?"1":"0");
					
				}
				device.setDeviceUdpData("W", "PMV_"+ Switch.getPortVlanMemberBitNo(articleNumber, 0) +"ENTRY"+(vlan-0), btMemb[vlan][portCount].getSelection()?"1":"0");
			}
		}
		
		// Trunk and remove-tag flags (old layout) or the mode index (new layout) go back into
		// TI/TR, or into ETI/ETR for bits of 8 and above.
		final boolean old=Switch.isVlanTrunkButton(articleNumber,firmwareVersion);
		for(int portNo=1;portNo<=portCount;portNo++){
			if(old){
				if(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8){
					device.setDeviceUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), btTrunk[portNo-1].getSelection()?"1":"0");
					device.setDeviceUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), btRemTag[portNo-1].getSelection()?"1":"0");
				}else{
					device.setDeviceUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), btTrunk[portNo-1].getSelection()?"1":"0");
					device.setDeviceUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), btRemTag[portNo-1].getSelection()?"1":"0");
				}
			} else{
				// Mode index to TI/TR: Access 0/1, Hybrid 1/1, Trunk 1/0. With no selection (-1)
				// neither key is written.
				int selection=comboMode[portNo-1].getSelectionIndex();
				if(Switch.getPortVlanMemberBitNo(articleNumber, portNo)<8){
					if(selection==0){
						device.setDeviceUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "0");
						device.setDeviceUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "1");
					} else if(selection==1){
						device.setDeviceUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "1");
						device.setDeviceUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "1");
					} else if(selection==2){
						device.setDeviceUdpData("V", "TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "1");
						device.setDeviceUdpData("V", "TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo), "0");
					}
				} else {
					if(selection==0){
						device.setDeviceUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "0");
						device.setDeviceUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "1");
					} else if(selection==1){
						device.setDeviceUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "1");
						device.setDeviceUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "1");
					} else if(selection==2){
						device.setDeviceUdpData("V", "ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "1");
						device.setDeviceUdpData("V", "ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8), "0");
					}
				}				
				
			}
			// DVID and VPRIO are keyed by member bit plus one, FVID and PROV by port index. The
			// null checks skip whichever of those two widgets the current layout lacks.
			device.setDeviceUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)+1), comboVid[portNo-1].getText());
			device.setDeviceUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)+1), comboPrio[portNo-1].getText());
			if(btForcePortDefVid[portNo-1]!=null){
				device.setDeviceUdpData("V", "FVID"+(portNo-1), btForcePortDefVid[portNo-1].getSelection()?"1":"0");
			}
			
			if (btPriorityOverride[portNo - 1] != null) {
				device.setDeviceUdpData("V", "PROV" + (portNo - 1), btPriorityOverride[portNo - 1].getSelection() ? "1" : "0");
			}
		}
		// The bottom row's VID and priority go to the keys of the port-0 member bit.
		device.setDeviceUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)+1), comboVid[portCount].getText());
		device.setDeviceUdpData("V", "VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)+1), comboPrio[portCount].getText());
	}

	/**
	 * Performs the same two steps as disposal: record the checked change boxes, then write the
	 * widgets into the current masterDevice field.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(panelName, btChangeAdditional, selectRowPortSettingsElement, selectRowVlanTabElement, masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}

	/**
	 * Only swaps the device and map that savePanel uses. The apply, clear and disposal handlers
	 * captured the constructor's arguments and keep using those, and no widget or change box is
	 * reloaded.
	 */
	@Override
	public void reloadPanel(final DeviceObject masterDevice,final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
