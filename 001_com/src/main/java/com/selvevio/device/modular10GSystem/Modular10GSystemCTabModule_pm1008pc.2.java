package com.selvevio.device.modular10GSystem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;

import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds the monitoring section of the tab for one pm1008pc module in a modular 10G system.
 */
public class Modular10GSystemCTabModule_pm1008pc {
	
	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	
	/**
	 * Adds an expandable "monitoring" item with counter and measurement tables for client ports
	 * C1-C8 and line ports X1-X2. Cells are filled once from the device's cached SNMP map; nothing
	 * here refreshes them later. A null map shows every cell as "unknown".
	 */
	private void createMonitoring(final CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo){		
		
		String tabTextCounterLocalFin[];
		String tabKeysCounterLocalFin[];
		
		String tabTextCounterLineFin[];
		String tabKeysCounterLineFin[];
		
		String tabTextMeasureLocalFin[];
		String tabKeysMeasureLocalFin[];
		
		String tabTextMeasureLineFin[];
		String tabKeysMeasureLineFin[];
		
		// Module branch placed in every key below and in the reset OID, so the cache lookups and
		// the reset address the same subtree.
		int moduleOid = 47;
		
		//counter client
		tabTextCounterLocalFin = new String[] {al.bundle.getString("info.txt781"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400"),		
				al.bundle.getString("info.txt782"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400")};	
	
		// Cache keys are "slot<slotNo>_" plus the OID column prefix; the 0-based port index is
		// appended at lookup. For example, slot 3, port C1, first row gives
		// "slot3_.1.3.6.1.4.1.<entOid>.47.4.2.32.1.2.0". Each key array must have at least as many
		// entries as its text array, since both are indexed by the same row number.
		tabKeysCounterLocalFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.4."};
		
		//counter line
		tabTextCounterLineFin = new String[] {al.bundle.getString("info.txt401"),					
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400"),		
				al.bundle.getString("info.txt783"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400")};	
	
		tabKeysCounterLineFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.4."};
		
		tabTextMeasureLocalFin = new String[] {"SFP temperature [C]",
				"SFP power supply [V]",
				"SFP laser bias [mA]",
				"SFP trasmitted power [dBm]",
				"SFP received power [dBm]"};	
	
		tabKeysMeasureLocalFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.16.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.24.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.32.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.40.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.48.1.2."};
		
		tabTextMeasureLineFin = new String[] {"Line Optical Module temperature [C]",
				"Line Optical Module laser bias [mA]",
				"Line Optical Module trasmitted power [dBm]",
				"Line Optical Module received power [dBm]",
				"Line Optical Module Wavelength"};	
	
		tabKeysMeasureLineFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.208.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.210.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.211.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.212.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.227.1.2."};
		
		Composite myComp = new org.eclipse.swt.widgets.Composite(expandBar, SWT.BORDER);
		GridLayout myCompGl = new GridLayout();
		myCompGl.marginBottom = 5;
			myCompGl.marginRight = 5;
			myCompGl.marginTop = 5;
			myCompGl.marginLeft = 5;
			myCompGl.verticalSpacing = 10;
		myComp.setLayout(myCompGl);
		
				GridData gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = SWT.FILL;
								
				// Each control gets its own GridData instance because SWT layout data must not be
				// shared between controls. That is why gridData is recreated after every table.
				Group grp = new Group(myComp, SWT.NONE);
				grp.setText("Counter");
				grp.setLayoutData(gd);
				GridLayout glGroup = new GridLayout();
				glGroup.makeColumnsEqualWidth = true;
				glGroup.numColumns = 1;
				glGroup.horizontalSpacing = 5;
				glGroup.verticalSpacing = 5;
				glGroup.marginHeight = 5;
				glGroup.marginWidth = 5;
				
				grp.setLayout(glGroup);
				
				GridData gridData = new GridData();
				gridData.grabExcessHorizontalSpace = true;
				gridData.horizontalAlignment = SWT.FILL;
												
				//local ports table	
					final Table localCntTab = new Table(grp, SWT.NONE);
					localCntTab.setHeaderVisible(true);
					localCntTab.setLinesVisible(true);
					// Column 0 holds the row label and columns 1-8 hold the client ports, so port
					// index x is drawn in column x+1.
					for (int i=0;i<9;i++){
						TableColumn tc = new TableColumn(localCntTab, SWT.CENTER);
						if (i != 0)
							tc.setText("C"+i+" - Client "+i+"    ");
						else
							tc.setText(" Client ports ");
					}
					
					for (int i=0;i<tabTextCounterLocalFin.length;i++){
						TableItem ti = new TableItem(localCntTab, SWT.NONE);
						ti.setText(0,tabTextCounterLocalFin[i]+"    ");	
						for (int x=0;x<8;x++){
							if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x) != null){
								
								// Rows 1, 2, 4 and 5 are status rows: "1" colours the cell green,
								// "2" red, and any other value shows "unknown" as text. Rows 0 and
								// 3 show the raw cached value.
								if (i == 1 || i == 2 || i == 4 || i == 5){ 									
									if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x).equals("1"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightGreen); 				
									else if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x).equals("2"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightRed); 
									else 										
										ti.setText(x+1, "unknown");		
								}								
								else{
									ti.setText(x+1,device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x));																		
								}
								
							}else{								
								ti.setText(x+1, "unknown");								
							}
						}					
					}
					// Columns are packed only after all rows exist, so their widths fit the cell
					// texts.
					for(int i=0; i<localCntTab.getColumnCount(); i++)
						localCntTab.getColumn(i).pack();	
					localCntTab.setLayoutData(gridData);
					
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					gridData.horizontalAlignment = SWT.FILL;
				
				//line port table	
				    final Table lineCntTab = new Table(grp, SWT.NONE);
				    lineCntTab.setHeaderVisible(true);
				    lineCntTab.setLinesVisible(true);
					// Label column plus the two line ports X1 and X2.
					for (int i=0;i<3;i++){
						TableColumn tc = new TableColumn(lineCntTab, SWT.CENTER);
						if (i != 0)
							tc.setText("X"+i+" -  Line "+i+"    ");
						else
							tc.setText(" Line port ");
					}
					
					for (int i=0;i<tabTextCounterLineFin.length;i++){
						TableItem ti = new TableItem(lineCntTab, SWT.NONE);
						ti.setText(0,tabTextCounterLineFin[i]+"    ");	
						for (int x=0;x<2;x++){
							if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x) != null){
								
								if (i == 1 || i == 2 || i == 4 || i == 5){ 									
									if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x).equals("1"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightGreen); 				
									else if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x).equals("2"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightRed); 
									else 										
										ti.setText(x+1, "unknown");		
								}								
								else{
									ti.setText(x+1,device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x));																		
								}
								
							}else{								
								ti.setText(x+1, "unknown");								
							}
						}					
					}
					for(int i=0; i<lineCntTab.getColumnCount(); i++)
						lineCntTab.getColumn(i).pack();	
					lineCntTab.setLayoutData(gridData);
					
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					gridData.horizontalAlignment = SWT.FILL;

		// Final copies let the anonymous listener and its worker threads capture these values.
		final String[] tabKeysLocalFinal = tabKeysCounterLocalFin;
		final String[] tabKeysLineFinal = tabKeysCounterLineFin;
		final int moduleOidFin = moduleOid;
		//Button 'Reset'
		Button btCounterReset = new Button(grp, SWT.FLAT);
		btCounterReset.setLayoutData(gridData);
		btCounterReset.setText(al.bundle.getString("popup.dev.txt25"));
		// In client mode the button follows the logged-in client's edit rights; otherwise it needs
		// an admin login.
		btCounterReset.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()); 
		//Reset
		btCounterReset.addSelectionListener(
			    new SelectionAdapter() {
				      public void widgetSelected(SelectionEvent e) {
			        String tiModuleString = tiModule.getText();
			        // The user event is logged before the SNMP set, so it is recorded even if the
			        // reset fails.
			        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7, al.bundle.getString("popup.dev.txt25")+" "+tiModuleString+"...",false);
			        final HashMap<String, String> data = new HashMap<String, String>();		
					// Reset is a single write of "i2" to the module's scalar .4.259.0. It carries
					// no slot prefix because the target board is chosen by the preceding selection
					// call.
					data.put(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid + "."+moduleOidFin+".4.259.0", "i2");
					
					// SNMP work runs off the UI thread so the window stays responsive during the
					// set.
					Thread setCountReset = new Thread(new Runnable(){
						public void run(){
							boolean test = false;
							DeviceGetSetDataSNMP sr = new DeviceGetSetDataSNMP(device);
							// The board must be selected first. If selection fails, the reset is
							// not sent and neither the cache nor the tables change.
							test = sr.set10GSystemSelectedBoardNo(slotNo);
							if(test){
								test = sr.setSELVEVIODeviceData(data, 2);
								// Only a successful set updates the cache and tables. The disposed
								// check avoids posting to a display that is closing.
								if (test && !GuiDisplay.getDisplayInstance().isDisposed()){
									// syncExec runs the update on the UI thread, since SWT widgets
									// may only be touched there.
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											for (int i=0;i<8; i++){
												
												for(int x=0; x<tabKeysLocalFinal.length; x++){													
													// This mirrors the rendering rule: status rows (all
													// but 0 and 3) are set to "1", which shows green.
													// Counter rows 0 and 3 are zeroed in the cache.
													if (x != 0 && x != 3){
												device.getDeviceHashMapDataSNMP().put(tabKeysLocalFinal[x]+i, "1");
												localCntTab.getItem(x).setBackground(i+1, GuiApplicationMain.cPastelLightGreen);
													}else{
												device.getDeviceHashMapDataSNMP().put(tabKeysLocalFinal[x]+i, "0");
												localCntTab.getItem(x).setText(i+1, "0");
													}
												}
											}
											// Line table has two port columns, matching its build
											// loop.
											for (int i=0;i<2;i++){
												
												for(int x=0; x<tabKeysLineFinal.length; x++){													
													if (x != 0 && x != 3){
														device.getDeviceHashMapDataSNMP().put(tabKeysLineFinal[x]+i, "1");
														lineCntTab.getItem(x).setBackground(i+1, GuiApplicationMain.cPastelLightGreen);
													}else{
														device.getDeviceHashMapDataSNMP().put(tabKeysLineFinal[x]+i, "0");
														lineCntTab.getItem(x).setText(i+1, "-1");
													}
												}
											}											
										}});
								}
							}
						}
					});
					setCountReset.start();
			    }});
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		
		grp = new Group(myComp, SWT.NONE);
		grp.setText("Measurement");
		grp.setLayoutData(gd);
		glGroup = new GridLayout();
		glGroup.makeColumnsEqualWidth = true;
		glGroup.numColumns = 1;
		glGroup.horizontalSpacing = 5;
		glGroup.verticalSpacing = 5;
		glGroup.marginHeight = 5;
		glGroup.marginWidth = 5;
		
		grp.setLayout(glGroup);
		
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
	
	//local ports table	
		Table localMesTab = new Table(grp, SWT.NONE);
		localMesTab.setHeaderVisible(true);
		localMesTab.setLinesVisible(true);
		for (int i=0;i<9;i++){
			TableColumn tc = new TableColumn(localMesTab, SWT.CENTER);
			if (i != 0)
				tc.setText("C"+i+" - Client "+i+"    ");
			else
				tc.setText(" Client ports ");
		}
		
		for (int i=0;i<tabTextMeasureLocalFin.length;i++){
			TableItem ti = new TableItem(localMesTab, SWT.NONE);
			ti.setText(0,tabTextMeasureLocalFin[i]+"    ");	
			for (int x=0;x<8;x++){
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLocalFin[i]+x) != null){		
					// The raw value and its full key are passed to the resolver, and the cell
					// shows the resolver's result in blue. Missing values stay "unknown" in the
					// default colour.
					ti.setText(x+1, SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLocalFin[i]+x), tabKeysMeasureLocalFin[i]+x));								
					ti.setForeground(x+1, GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));																	
				}else{								
					ti.setText(x+1, "unknown");								
				}
			}					
		}
		for(int i=0; i<localMesTab.getColumnCount(); i++)
			localMesTab.getColumn(i).pack();	
		localMesTab.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
	
	//line port table	
	    Table lineMesTab = new Table(grp, SWT.NONE);
	    lineMesTab.setHeaderVisible(true);
	    lineMesTab.setLinesVisible(true);
		for (int i=0;i<3;i++){
			TableColumn tc = new TableColumn(lineMesTab, SWT.CENTER);
			if (i != 0)
				tc.setText("X"+i+" -  Line "+i+"    ");
			else
				tc.setText(" Line port ");
		}
		
		for (int i=0;i<tabTextMeasureLineFin.length;i++){
			TableItem ti = new TableItem(lineMesTab, SWT.NONE);
			ti.setText(0,tabTextMeasureLineFin[i]+"    ");	
			for (int x=0;x<2;x++){
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLineFin[i]+x) != null){		
					ti.setText(x+1, SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLineFin[i]+x), tabKeysMeasureLineFin[i]+x));								
					ti.setForeground(x+1, GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));																	
				}else{								
					ti.setText(x+1, "unknown");								
				}
			}					
		}
		for(int i=0; i<lineMesTab.getColumnCount(); i++)
			lineMesTab.getColumn(i).pack();	
		lineMesTab.setLayoutData(gridData);

	ExpandItem item = new ExpandItem (expandBar, SWT.NONE);
	item.setText(al.bundle.getString("info.txt88"));
	// The expand item height is taken from the composite's preferred height. Without it the item
	// would not show the full content when expanded.
	item.setHeight(myComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	item.setControl(myComp);
	}
}
