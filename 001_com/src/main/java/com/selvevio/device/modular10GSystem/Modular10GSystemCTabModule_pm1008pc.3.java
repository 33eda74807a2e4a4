package com.selvevio.device.modular10GSystem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;

import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds the maintenance section of a 10G module tab: client loopbacks, line loopbacks/reset and
 * module-wide controls. All values are read from, and written to, the device's cached SNMP map
 * under "slotN_" keys.
 */
public class Modular10GSystemCTabModule_pm1008pc {
	
	ApplicationLogic al=ApplicationLogic.getApplicationLogicInstance();
	/**
	 * Adds one ExpandItem to expandBar. slotNo selects both the cache key prefix and the board
	 * targeted before each SNMP set.
	 */
	private void createMaintenance(CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo){
		//save oids and text
		final String[] tabTextControlLocalFin={ "Client facility loopback", "Client terminal loopback"};//first display only these two 10G loops
		// Each key is "slot" + slotNo + "_" + OID prefix. The cell index j (0..7 for clients, 0..1
		// for lines) is appended at lookup and send time, so the prefixes must end with a dot.
		final String[] tabKeysControlLocalFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.2.16.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.2.26.1.2."};//first display only these two 10G loops
		final String[] tabTextControlLineFin={ "OTX-VLH Reset", "Line facility loopback","Line terminal loopback"};
		final String[] tabKeysControlLineFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.216.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.217.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.218.1.2."};
		final String[] tabTextControlOthFin={ "Module cold reset", "Module warm reset", "Green leds test", "Red leds test", "Leds off"};//display additional other controls
		final String[] tabKeysControlOthFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.5.2.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.5.3.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.1.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.2.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.3.0"};
		// create parent composite 
					final Composite composite = new Composite(expandBar, SWT.BORDER);
					//************************
					GridLayout layout = new GridLayout();
					layout.marginBottom = 5;
					layout.marginRight = 5;
					layout.marginTop = 5;
					layout.marginLeft = 5;
					layout.verticalSpacing = 10;
					composite.setLayout(layout);
					
					//******Create Local Loopback Controls***********
					GridData gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					Group grp = new Group(composite, SWT.NONE);
					grp.setText("Client ports");
					grp.setLayoutData(gd);
					//
					GridLayout controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = true;
					controlGl.numColumns = 1;
					controlGl.horizontalSpacing = 5;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//
					GridData controlGd = new GridData();
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					//####################################
					//Generate Local Loopback Table
					//create locLoopbackContainerTable
					final Table localContTab= new Table(grp, SWT.NONE);
					localContTab.setHeaderVisible(true);
					localContTab.setLinesVisible(true);
					//
					//set first empty, see below real columns
					for(int i=0;i<9;i++){
						TableColumn tc = new TableColumn(localContTab, SWT.CENTER);
						if(i!=0)
							tc.setText("C" + i + " - Client " + i+"    ");
						else
							tc.setText("  ");
					}
					//Create buttons dynamically local loops
					final Button[] btLocAccLoopBack= new Button[8];
					final Button[] btLocTerminalLoopBack= new Button[8];
					//
					TableEditor editor = null;
					for(int i=0;i<tabTextControlLocalFin.length;i++){
						TableItem ti= new TableItem(localContTab, SWT.NONE);
						ti.setText(0, tabTextControlLocalFin[i]+"    ");
						//
						for(int j=0;j<8;j++){//8 boxes for number of Clients 1,2,3,4,5,6,7,8
							// If the cached map is missing or has no value for this cell, the cell
							// shows "unknown" and no checkbox is created for it.
							if(device.getDeviceHashMapDataSNMP()!=null && device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j)!=null)
							{	
								if(i==0){
									editor = new TableEditor(localContTab);
									btLocAccLoopBack[j]= new Button(localContTab, SWT.CHECK);
									// The button is packed before getSize() so that minimumWidth
									// gets its preferred width instead of zero.
									btLocAccLoopBack[j].pack();
									btLocAccLoopBack[j].setData("oid",tabKeysControlLocalFin[i]+j);
									editor.minimumWidth = btLocAccLoopBack[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    // Column 0 holds the row label, so client/line index j goes
								    // into column j+1.
								    editor.setEditor(btLocAccLoopBack[j], ti, j+1);
									// A cached value of "2" means the loop is active, so the box
									// starts checked.
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j).equals("2"))
										btLocAccLoopBack[j].setSelection(true);
								}else if(i==1){
									editor = new TableEditor(localContTab);
									btLocTerminalLoopBack[j]= new Button(localContTab, SWT.CHECK);
									btLocTerminalLoopBack[j].pack();
									btLocTerminalLoopBack[j].setData("oid",tabKeysControlLocalFin[i]+j);
									editor.minimumWidth = btLocTerminalLoopBack[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLocTerminalLoopBack[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j).equals("2"))
										btLocTerminalLoopBack[j].setSelection(true);
								}
							}
							else
								ti.setText(j+1, "unknown");
						}
					}
					//Create Local Loop pack Table
					for(int i=0;i< localContTab.getColumnCount();i++){
						localContTab.getColumn(i).pack();
					}
					localContTab.setLayoutData(controlGd);
					//##########################
					//Apply button
					controlGd= new GridData();
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					Button btApLocCnt= new Button(grp, SWT.FLAT);
					btApLocCnt.setText(al.bundle.getString("global.buttonApply"));
					btApLocCnt.setLayoutData(controlGd);//.grabExcessHorizontalSpace, .horizontalAlignment
					btApLocCnt.pack();
					
					btApLocCnt.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){

								// The tab text is read at click time and reused in the start,
								// success and failure event messages.
								final String tiModuleString=tiModule.getText();
								EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
										device, 7, al.bundle.getString("msg.txt36")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);

									//Set special data map
									final HashMap<String, String> data = new HashMap<String, String>();
									for(int i=0;i<8;i++){
										if(btLocAccLoopBack[i].getSelection())
											data.put(tabKeysControlLocalFin[0].substring(tabKeysControlLocalFin[0].indexOf("_")+1)+i, "i2");
										else
											data.put(tabKeysControlLocalFin[0].substring(tabKeysControlLocalFin[0].indexOf("_")+1)+i, "i1");
										//
										if(btLocTerminalLoopBack[i].getSelection())
											data.put(tabKeysControlLocalFin[1].substring(tabKeysControlLocalFin[1].indexOf("_")+1)+i, "i2");
										else
											data.put(tabKeysControlLocalFin[1].substring(tabKeysControlLocalFin[1].indexOf("_")+1)+i, "i1");
									}
									
									//*******Set data on module*****
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
											// The board slot is selected first so that the
											// following sets reach this module. If that fails, no
											// set is sent and only the failure event (9) is
											// posted.
											boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
											if(test){
												boolean setTestOne=false;
												// setTest is reset to true after every accepted set,
												// and the loop stops at the first rejected one. So
												// the final value reports the last attempted set,
												// and keys after the failure are never sent. HashMap
												// order is unspecified, so which keys were already
												// applied before a failure is arbitrary.
												boolean setTest=true;//Check only last set
												Object[] keySet=data.keySet().toArray(); 
												for(int i=0;i<keySet.length;i++){
													//Set each one by one
													HashMap<String, String> temp= new HashMap<String, String>();
													temp.put(keySet[i].toString(),data.get(keySet[i]));
													setTestOne=setter.setSELVEVIODeviceData(temp, 2);
													if(!setTestOne){
														setTest=false;
														break;
													}
													//Adapt lob data
													device.getDeviceHashMapDataSNMP().put("slot"+slotNo+"_"+keySet[i].toString(),data.get(keySet[i]).substring(1));
													setTest=true;
												}
												final boolean setTestFinal=setTest;
												//
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															// Event 8 is posted when every attempted set
															// succeeded, and 9 otherwise.
															if (setTestFinal)
																EventManager.getEventManager().deviceEvent(device, 8, al.bundle.getString("msg.txt37")+" "+ al.bundle.getString("msg.txt40")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
																else
																	EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
														}
													});
												}
												
												
											}else {
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
														}
													});
												}
											}
										}
									});
									thread.start(); 	
									
									//2) Display Timer
									//prepare button array
									Button[] loopButtons = new Button[btLocAccLoopBack.length+btLocTerminalLoopBack.length];
									for(int xx=0;xx<btLocAccLoopBack.length;xx++)
										loopButtons[xx] = btLocAccLoopBack[xx];
									for(int xx=btLocAccLoopBack.length;xx<btLocAccLoopBack.length+btLocTerminalLoopBack.length;xx++)
										loopButtons[xx] = btLocTerminalLoopBack[xx - btLocAccLoopBack.length];
									// The loop timer starts right after thread.start() without
									// waiting for the sets, so it runs alongside them.
									new Modular10GSystemAdditionlActions().display10GLoopTimer(tiModule.getParent().getShell(), device, slotNo, "_LOC", loopButtons);		
																					
								}//end apply selected box
					});
					//set enabled true false
					btApLocCnt.setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
					//*********************************
					//*****Create Line Loopback Controls**************
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					grp = new Group(composite, SWT.NONE);
					grp.setText("Line port");
					grp.setLayoutData(gd);
					//
					controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = true;
					controlGl.numColumns = 2;
					controlGl.horizontalSpacing = 5;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//
					controlGd = new GridData();
					// The span of 2 makes the table and its Apply button fill both columns of the
					// line group.
					controlGd.horizontalSpan = 2;
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					//****************************************
					//Generate Line Group Control Table
					final Table lineContTab= new Table(grp, SWT.NONE);
					lineContTab.setHeaderVisible(true);
					lineContTab.setLinesVisible(true);
					//
					//set first empty, see below real columns
					for(int i=0;i<3;i++){
						TableColumn tc = new TableColumn(lineContTab, SWT.CENTER);
						if(i!=0)
							tc.setText("X" + i + " - Line " + i+"    ");
						else
							tc.setText("  ");
					}
					//Create buttons dynamically line controls
					final Button[] btOtxVlhRestart= new Button[2];//2=line idxs
					final Button[] btLinFacillityLoop= new Button[2];//2=line idxs
					final Button[] btLinTerminalLoop= new Button[2];//2=line idxs
					//
					editor = null;
					for(int i=0;i<tabTextControlLineFin.length;i++){
						TableItem ti= new TableItem(lineContTab, SWT.NONE);
						ti.setText(0, tabTextControlLineFin[i]+"    ");
						//
						for(int j=0;j<2;j++){//2 boxes for number of Lines 1,2
							if(device.getDeviceHashMapDataSNMP()!=null && device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j)!=null)
							{	
								if(i==0){
									editor = new TableEditor(lineContTab);
									btOtxVlhRestart[j]= new Button(lineContTab, SWT.CHECK);
									btOtxVlhRestart[j].pack();
									btOtxVlhRestart[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btOtxVlhRestart[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btOtxVlhRestart[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btOtxVlhRestart[j].setSelection(true);
								}
								else if(i==1){
									editor = new TableEditor(lineContTab);
									btLinFacillityLoop[j]= new Button(lineContTab, SWT.CHECK);
									btLinFacillityLoop[j].pack();
									btLinFacillityLoop[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btLinFacillityLoop[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLinFacillityLoop[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btLinFacillityLoop[j].setSelection(true);
								}
								else if(i==2){
									editor = new TableEditor(lineContTab);
									btLinTerminalLoop[j]= new Button(lineContTab, SWT.CHECK);
									btLinTerminalLoop[j].pack();
									btLinTerminalLoop[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btLinTerminalLoop[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLinTerminalLoop[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btLinTerminalLoop[j].setSelection(true);
								}
							}
							else
								ti.setText(j+1, "unknown");
						}
					}
					//
					for(int i=0;i< lineContTab.getColumnCount();i++){
						lineContTab.getColumn(i).pack();
					}
					lineContTab.setLayoutData(controlGd);
					//*************************
					//Apply button
					controlGd= new GridData();
					controlGd.horizontalSpan = 2;
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					Button btApLinCnt= new Button(grp, SWT.FLAT);
					btApLinCnt.setText(al.bundle.getString("global.buttonApply"));
					btApLinCnt.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){
							final String tiModuleString=tiModule.getText();
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
									device, 7, al.bundle.getString("msg.txt36")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
							//
							final HashMap<String, String> data = new HashMap<String, String>();//prepare parameter hashmap
							for(int i=0;i<2;i++){
								if(btOtxVlhRestart[i].getSelection())
									data.put(tabKeysControlLineFin[0].substring(tabKeysControlLineFin[0].indexOf("_")+1)+i, "i2");
								else
									data.put(tabKeysControlLineFin[0].substring(tabKeysControlLineFin[0].indexOf("_")+1)+i, "i1");
								//
								if(btLinFacillityLoop[i].getSelection())
									data.put(tabKeysControlLineFin[1].substring(tabKeysControlLineFin[1].indexOf("_")+1)+i, "i2");
								else
									data.put(tabKeysControlLineFin[1].substring(tabKeysControlLineFin[1].indexOf("_")+1)+i, "i1");
								//
								if(btLinTerminalLoop[i].getSelection())
									data.put(tabKeysControlLineFin[2].substring(tabKeysControlLineFin[2].indexOf("_")+1)+i, "i2");
								else
									data.put(tabKeysControlLineFin[2].substring(tabKeysControlLineFin[2].indexOf("_")+1)+i, "i1");
							}
							
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									//1) Set data
									DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
									boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
									if(test){
										boolean setTest=true;//Check only last set
										Object[] keySet=data.keySet().toArray(); 
										for(int i=0;i<keySet.length;i++){
											//Set each one by one
											HashMap<String, String> temp= new HashMap<String, String>();
											temp.put(keySet[i].toString(),data.get(keySet[i]));
											boolean setTestOne=setter.setSELVEVIODeviceData(temp, 2);
											if(!setTestOne){
												setTest=false;
												break;
											}
											//Adapt lob data
											device.getDeviceHashMapDataSNMP().put("slot"+slotNo+"_"+keySet[i].toString(),data.get(keySet[i]).substring(1));
											setTest=true;
										}
										final boolean setTestFinal=setTest;
										//
										if (!GuiDisplay.getDisplayInstance().isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												@Override
												public void run() {
													if (setTestFinal)
														EventManager.getEventManager().deviceEvent(device, 8, al.bundle.getString("msg.txt37")+" "+ al.bundle.getString("msg.txt40")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
														else
															EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
												}
											});
										}
										
										
									}else {
										if (!GuiDisplay.getDisplayInstance().isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												@Override
												public void run() {
													EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
												}
											});
										}
									}
								
								}
							});
							thread.start();
							
							//2) Display Timer
							//prepare button array
							Button[] loopButtons = new Button[btLinFacillityLoop.length+btLinTerminalLoop.length];
							for(int xx=0;xx<btLinFacillityLoop.length;xx++)
								loopButtons[xx] = btLinFacillityLoop[xx];
							for(int xx=btLinFacillityLoop.length;xx<btLinFacillityLoop.length+btLinTerminalLoop.length;xx++)
								loopButtons[xx] = btLinTerminalLoop[xx - btLinFacillityLoop.length];
							new Modular10GSystemAdditionlActions().display10GLoopTimer(tiModule.getParent().getShell(), device, slotNo, "_LIN", loopButtons);
							
						}//end apply selected box
					});
					//
					btApLinCnt.setLayoutData(controlGd);					
					btApLinCnt.setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
					//************************
					//another group
					//************Create Other Controls**********************
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					grp = new Group(composite, SWT.NONE);
					grp.setText("Other controls");
					grp.setLayoutData(gd);
					//
					controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = false;
					// Six columns hold label/button pairs, so three controls share one row.
					controlGl.numColumns = 6;
					controlGl.horizontalSpacing = 15;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//**************Create controls**************
					final String[] tabTextOthFinal=tabTextControlOthFin;
					final String[] tabKeyOthFinal=tabKeysControlOthFin;
					//
					final Button[] btOthContTab= new Button[tabTextControlOthFin.length-1];
					for (int i = 0; i < tabTextControlOthFin.length-1; i++) {
						// The loop index is copied into a final local so that the listener and
						// worker thread can capture it.
						final int btIndex=i;
						controlGd = new GridData();
						Label l = new Label(grp, SWT.NONE);
						l.setText(tabTextControlOthFin[i]);
						l.setLayoutData(controlGd);
						//
						controlGd = new GridData();
						btOthContTab[i] = new Button(grp, SWT.PUSH);
						btOthContTab[i].setText(al.bundle.getString("global.buttonApply"));
						btOthContTab[i].setLayoutData(controlGd);
						btOthContTab[i].setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
							
							btOthContTab[i].addSelectionListener(new SelectionAdapter(){

								public void widgetSelected(SelectionEvent e){
									
									final String tiModuleString=tiModule.getText();

									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,
											tabTextOthFinal[btIndex]+" - "+tiModuleString+"...", false);
									
									//Set data map
									final HashMap<String, String> data = new HashMap<String, String>();
									// Each of these controls writes "i2" to a single scalar OID
									// ending in ".0". There are no per-port suffixes.
									data.put(tabKeyOthFinal[btIndex].substring(tabKeyOthFinal[btIndex].indexOf("_")+1), "i2");

									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
											boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
											if(test){
												setter.setSELVEVIODeviceData(data, 2);
												
												// Indices 0 and 1 are the cold and warm reset
												// entries. After them, the active software memory
												// bank is set for the module.
												if(btIndex==0 || btIndex==1){//only for reset commands
													//Active software after reset
													setter.setActive10GSWMemoryBank(Modular10GSystemAdditionlActions.entOid, 47);
												}
											}else {
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+"["+tabTextOthFinal[btIndex]+" - "+tiModuleString+"]", false);
														}
													});
												}
											}

										}
									});
									thread.start();
								}//end apply selected box
							});

					}
					// create the first ExpandItem for the Control section 
					ExpandItem controlItem = new ExpandItem(expandBar, SWT.NONE);
					controlItem.setText(al.bundle.getString("info.txt1159"));
					// The height is computed after all three groups exist so that the expand item
					// fits the full content.
					controlItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
					controlItem.setControl(composite);
	

	}

	
}
