package com.selvevio.device.modular10GSystem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;

import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the AddDrop panel for a module in one slot. It holds the switch mode per client, the
 * protocol per physical and pass-through port, and the owner of each of 16 time slots on two
 * lines, and it writes all of this to the device over SNMP.
 */
public class Modular10GSystemCTabModule_pm1008pc {
	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

    /**
     * For each client 0..7, the chosen protocol and the time slots it still has free on line 1 and
     * line 2. The count lives in each Text's "cnt" data.
     */
    private Combo[]physProtocolCb = new Combo[8];
    private Text[]physTsLeft1 = new Text[8];
    private Text[]physTsLeft2 = new Text[8];
        
    private Combo[]ptProtocolCb = new Combo[8];
    private Text[]ptTsLeft1 = new Text[8];
    private Text[]ptTsLeft2 = new Text[8];
    
    /**
     * One label and one Text per time slot TS1..TS16 on each line. The Text's "pindex" data names
     * the slot's owner.
     */
    private Label[]tsLine1Label = new Label[16];
    private Text[]tsLine1PortText = new Text[16];
    
    private Label[]tsLine2Label = new Label[16];
    private Text[]tsLine2PortText = new Text[16];
    
    /**
     * The one open slot editor; it is null or disposed when none is open.
     */
    private Combo cbFocusLine = null;
    private FocusAdapter faLine1 = null;
    private FocusAdapter faLine2 = null;
    
    private Color [] colorsPhys = new Color[8];
    private Color [] colorsPt = new Color[8];

	private void createAddDrop(final CTabItem tiModule, final ExpandBar expandBar, 
			final DeviceObject device, final int slotNo) {
		
		// colorsPhys[i] marks client i's slots and colorsPt[i] marks pass-through port i + 1, each
		// in a darker shade of the same hue.
		colorsPhys[0] = new Color(expandBar.getDisplay(), 252, 114, 147);
		colorsPhys[1] = new Color(expandBar.getDisplay(), 252, 181, 114);
		colorsPhys[2] = new Color(expandBar.getDisplay(), 224, 252, 114);
		colorsPhys[3] = new Color(expandBar.getDisplay(), 124, 252, 114);
		colorsPhys[4] = new Color(expandBar.getDisplay(), 114, 252, 204);
		colorsPhys[5] = new Color(expandBar.getDisplay(), 114, 200, 252);
		colorsPhys[6] = new Color(expandBar.getDisplay(), 127, 114, 252);
		colorsPhys[7] = new Color(expandBar.getDisplay(), 227, 114, 252);

		colorsPt[0] = new Color(expandBar.getDisplay(), 166, 2, 41);
		colorsPt[1] = new Color(expandBar.getDisplay(), 166, 81, 2);
		colorsPt[2] = new Color(expandBar.getDisplay(), 132, 166, 2);
		colorsPt[3] = new Color(expandBar.getDisplay(), 13, 166, 2);
		colorsPt[4] = new Color(expandBar.getDisplay(), 2, 166, 109);
		colorsPt[5] = new Color(expandBar.getDisplay(), 2, 104, 166);
		colorsPt[6] = new Color(expandBar.getDisplay(), 18, 2, 166);
		colorsPt[7] = new Color(expandBar.getDisplay(), 136, 2, 166);    	
        
        // The 16 colours belong to this panel and are freed when the expand bar is disposed. Slot
        // Text backgrounds only reference them.
        expandBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for(Color c: colorsPhys) {
					c.dispose();
				}
				
				for(Color c: colorsPt) {
					c.dispose();
				}
			}
        });
        
		final String[] tabKeysConfigClientFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.1.1.4."};	
		Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		Group grp = new Group(composite, SWT.NONE);
		grp.setLayoutData(gd);
		grp.setText("Client A switch mode");
		grp.setLayout(new GridLayout(1, false));		

		Composite switchModeComposite = new Composite(grp, SWT.NONE);
		switchModeComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		switchModeComposite.setLayout(new GridLayout(4, false));
		final Combo[] cbSwitchMode = new Combo[8];

		for(int switchIdx = 0; switchIdx < 8; switchIdx++) {
			
			Label label = new Label(switchModeComposite, SWT.NONE);
			label.setLayoutData(new GridData());		
			label.setText("C" + (switchIdx + 1) + " - Client " + (switchIdx + 1));

			cbSwitchMode[switchIdx] = new Combo(switchModeComposite, SWT.BORDER|SWT.READ_ONLY);
			cbSwitchMode[switchIdx].add("Manual force switch to line 1");
			cbSwitchMode[switchIdx].add("Manual force switch to line 2");
			cbSwitchMode[switchIdx].add("Auto");
			cbSwitchMode[switchIdx].pack();			

			// bits 12 and 13 of the client config value hold the switch mode
			if (device.getDeviceHashMapDataSNMP() !=null && 
					device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx)!=null)
			if (DeviceGetSetDataSNMP.get10GBit(
					device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx),12)==0 &&
				DeviceGetSetDataSNMP.get10GBit(
						device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx),13)==0) {				
				// Both bits 0 selects manual line 1, bit 12 alone selects manual line 2, and bit
				// 13 alone selects Auto. Both bits set, a missing map or a missing key leaves the
				// combo with no selection.
				cbSwitchMode[switchIdx].select(0);
			} else if (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
					tabKeysConfigClientFin[0] + switchIdx),12)==1 &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
							tabKeysConfigClientFin[0] + switchIdx),13)==0) {
				cbSwitchMode[switchIdx].select(1);
			} else if (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
					tabKeysConfigClientFin[0] + switchIdx),12)==0 &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
							tabKeysConfigClientFin[0] + switchIdx),13)==1) {
				cbSwitchMode[switchIdx].select(2);
			}
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		grp = new Group(composite, SWT.NONE);
		grp.setLayoutData(gd);
		grp.setText("Time Slots dispatch");
		grp.setLayout(new GridLayout(2, false));

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		final Group grpPhys = new Group(grp, SWT.NONE);
		grpPhys.setLayoutData(gd);
		grpPhys.setText("Physical ports");
		grpPhys.setLayout(new GridLayout(4, false));

		Label label = new Label(grpPhys, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData());		

		label = new Label(grpPhys, SWT.NONE);
		label.setText("Port protocol");
		label.setLayoutData(new GridData());

		label = new Label(grpPhys, SWT.NONE);
		label.setText("TS left 1");
		label.setLayoutData(new GridData());

		label = new Label(grpPhys, SWT.NONE);
		label.setText("TS left 2");
		label.setLayoutData(new GridData());

		for(int physIndex = 0; physIndex < 8; physIndex++) {

			final int physIndexFin = physIndex;

			label = new Label(grpPhys, SWT.NONE);
			label.setText("C" + (physIndex + 1) + " - Client" + (physIndex + 1));
			label.setLayoutData(new GridData());


			physProtocolCb[physIndex] = new Combo(grpPhys, SWT.BORDER|SWT.READ_ONLY);
			physProtocolCb[physIndex].setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
			physProtocolCb[physIndex].add("(Not used)");
			physProtocolCb[physIndex].add("GBE");
			physProtocolCb[physIndex].add("GFC");
			physProtocolCb[physIndex].add("2GFC");
			physProtocolCb[physIndex].add("4GFC");
			physProtocolCb[physIndex].add("OC48");
			physProtocolCb[physIndex].add("OC12");

			physTsLeft1[physIndex] = new Text(grpPhys, SWT.BORDER|SWT.READ_ONLY); 
			physTsLeft1[physIndex].setText("0");   
			physTsLeft1[physIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			physTsLeft1[physIndex].setLayoutData(gd);	  

			physTsLeft2[physIndex] = new Text(grpPhys, SWT.BORDER|SWT.READ_ONLY); 
			physTsLeft2[physIndex].setText("0");   
			physTsLeft2[physIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			physTsLeft2[physIndex].setLayoutData(gd);	            

			physProtocolCb[physIndex].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Only one slot editor exists at a time. Firing its selection listener commits
					// what it shows and disposes it before this handler reads or resets any slot
					// owners.
					if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
						cbFocusLine.notifyListeners(SWT.Selection, null);
					}

					Combo c = (Combo)e.widget;
					// The "sel" data holds the last applied selection. Picking the same protocol
					// again therefore keeps the existing slot assignments and counts.
					if ((Integer)c.getData("sel")!=c.getSelectionIndex()) {						
						// Time slots per protocol, the same on both lines: not used 0, GBE and GFC
						// 2, 2GFC 3, 4GFC 6, OC48 4, OC12 1. The "cnt" data is the count the logic
						// uses; the text only shows it.
						if (c.getSelectionIndex() == 0) {
							physTsLeft1[physIndexFin].setText("0");
							physTsLeft1[physIndexFin].setData("cnt", 0);
							physTsLeft2[physIndexFin].setText("0");
							physTsLeft2[physIndexFin].setData("cnt", 0);
						} else if (c.getSelectionIndex() == 1 || c.getSelectionIndex() == 2) {
							physTsLeft1[physIndexFin].setText("2");
							physTsLeft1[physIndexFin].setData("cnt", 2);
							physTsLeft2[physIndexFin].setText("2");
							physTsLeft2[physIndexFin].setData("cnt", 2);
						} else if (c.getSelectionIndex() == 3) {
							physTsLeft1[physIndexFin].setText("3");
							physTsLeft1[physIndexFin].setData("cnt", 3);
							physTsLeft2[physIndexFin].setText("3");
							physTsLeft2[physIndexFin].setData("cnt", 3);
						} else if (c.getSelectionIndex() == 4) {
							physTsLeft1[physIndexFin].setText("6");
							physTsLeft1[physIndexFin].setData("cnt", 6);
							physTsLeft2[physIndexFin].setText("6");
							physTsLeft2[physIndexFin].setData("cnt", 6);
						} else if (c.getSelectionIndex() == 5) {
							physTsLeft1[physIndexFin].setText("4");
							physTsLeft1[physIndexFin].setData("cnt", 4);
							physTsLeft2[physIndexFin].setText("4");
							physTsLeft2[physIndexFin].setData("cnt", 4);
						} else if (c.getSelectionIndex() == 6) {
							physTsLeft1[physIndexFin].setText("1");
							physTsLeft1[physIndexFin].setData("cnt", 1);
							physTsLeft2[physIndexFin].setText("1");
							physTsLeft2[physIndexFin].setData("cnt", 1);
						}

						c.setData("sel", c.getSelectionIndex());
						
						// The counters were just reset to the full count. Every slot on either
						// line that still names this client is therefore freed, which keeps
						// counters and assignments in step.
						for(int x = 0; x < 16; x++) {
							int index = (Integer)tsLine1PortText[x].getData("pindex");
							if (index == physIndexFin) {
								tsLine1PortText[x].setData("pindex", -1);
								tsLine1PortText[x].setText("");
								tsLine1PortText[x].setBackground(null);
							}
							
							index = (Integer)tsLine2PortText[x].getData("pindex");
							if (index == physIndexFin) {
								tsLine2PortText[x].setData("pindex", -1);
								tsLine2PortText[x].setText("");
								tsLine2PortText[x].setBackground(null);
							}
						}
					}
				}
			});

		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.verticalSpan = 2;
		final Group grpTs = new Group(grp, SWT.NONE);
		grpTs.setLayoutData(gd);
		grpTs.setText("TS Mapping");
		GridLayout tsGl = new GridLayout(2, true);
		tsGl.horizontalSpacing = 20;
		grpTs.setLayout(tsGl);

		label = new Label(grpTs, SWT.BORDER);
		label.setText("Line 1 Framer/Deframer");
		label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		label = new Label(grpTs, SWT.BORDER);
		label.setText("Line 2 Framer/Deframer");
		label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		final Button btClearTSCfg = new Button(grpTs, SWT.PUSH);
		btClearTSCfg.setText("Clear TS configuration");
		btClearTSCfg.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		final Button btMatchPtTimeSlots = new Button(grpTs, SWT.CHECK);
		btMatchPtTimeSlots.setText("Match PT Time Slots");
		btMatchPtTimeSlots.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		btMatchPtTimeSlots.setEnabled(false);
		btMatchPtTimeSlots.setSelection(true);

		new Label(grpTs, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		final Composite cLine1 = new Composite(grpTs, SWT.NONE);
		cLine1.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		cLine1.setLayout(new GridLayout(2, false));

		label = new Label(cLine1, SWT.NONE);
		label.setText("TS");
		label.setLayoutData(new GridData());		

		label = new Label(cLine1, SWT.NONE);
		label.setText("Port (Protocol)");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false));

		new Label(cLine1, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		final Composite cLine2 = new Composite(grpTs, SWT.NONE);
		cLine2.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		cLine2.setLayout(new GridLayout(2, false));

		label = new Label(cLine2, SWT.NONE);
		label.setText("TS");
		label.setLayoutData(new GridData());		

		label = new Label(cLine2, SWT.NONE);
		label.setText("Port (Protocol)");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false));

		new Label(cLine2, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		// Opens an in-place editor for a line 1 slot. The slot's pindex is -1 when empty, 0..7 for
		// a physical client and 8..15 for pass-through ports 1..8. It is captured at focus time
		// and used when the choice is committed.
		faLine1 = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				final Text txt = (Text)e.widget;
				final String currentText = txt.getText();
				// The focused Text is replaced by a Combo in the same grid cell. The selection
				// listener below puts a new Text back at this same index of the array.
				final int index = ArrayUtils.indexOf(tsLine1PortText, txt);
				final int pindex = (Integer)txt.getData("pindex");

				tsLine1PortText[index].dispose();

				GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
				gd.widthHint = 160;

				// The list offers an empty entry, the current owner, and one entry per time slot
				// each client or pass-through port still has free on line 1. A client with 2 slots
				// left therefore appears twice.
				cbFocusLine = new Combo(cLine1, SWT.BORDER|SWT.READ_ONLY);
				cbFocusLine.add("");
				cbFocusLine.add(currentText);

				int cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)physTsLeft1[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("C" + (clientNo+1) + " - Client" + (clientNo+1) + "(" + physProtocolCb[clientNo].getText() + ")");
				}

				cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)ptTsLeft1[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("PT" + (clientNo+1) + "(" + ptProtocolCb[clientNo].getText() + ")");
				}

				// The current text was added second, so it is selected even when it names no
				// client. When the slot is empty, indexOf finds the first entry, which is the
				// empty one.
				cbFocusLine.select(cbFocusLine.indexOf(currentText));

				// A new child is placed at the end of the grid. Moving it below the slot's TS
				// label puts it back in that slot's row.
				cbFocusLine.moveBelow(tsLine1Label[index]);
				cbFocusLine.setLayoutData(gd);

				cbFocusLine.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						// The text must be read before the combo is disposed on the next line.
						// Entries are parsed by their single digit: "C3 - Client3(GBE)" gives 2
						// and "PT5(OC12)" gives 4 + 8 = 12. Only one digit is read, which holds
						// because there are 8 clients and 8 pass-through ports.
						String text = cbFocusLine.getText();

						cbFocusLine.dispose();

						// -1 = empty, 0..7 = physical client, 8..15 = pass-through
						int newPindex = text.equals("") ? -1 : text.startsWith("C") ? 
								Integer.parseInt(text.substring(1, 2)) - 1 : Integer.parseInt(text.substring(2, 3)) - 1 + 8;

						// A change of owner gives one time slot back to the old owner and takes
						// one from the new owner. Picking the same owner changes no count. For a
						// pass-through port the line 1 count is copied to line 2, so both counters
						// stay equal, because its slot is held on both lines.
						if (pindex != newPindex) {
							if (pindex!=-1) {
								if (pindex < 8) {
									int cnt = (Integer)physTsLeft1[pindex].getData("cnt");
									physTsLeft1[pindex].setData("cnt", cnt+1);
									physTsLeft1[pindex].setText(""+(cnt+1));
								} else {
									int cnt = (Integer)ptTsLeft1[pindex - 8].getData("cnt");
									ptTsLeft1[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft1[pindex - 8].setText(""+(cnt+1));

									ptTsLeft2[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft2[pindex - 8].setText(""+(cnt+1));
								}
							}

							if (newPindex != -1) {		    					
								if (newPindex < 8) {
									int cnt = (Integer)physTsLeft1[newPindex].getData("cnt");
									physTsLeft1[newPindex].setData("cnt", cnt-1);
									physTsLeft1[newPindex].setText(""+(cnt-1));
								} else {
									int cnt = (Integer)ptTsLeft1[newPindex - 8].getData("cnt");
									ptTsLeft1[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft1[newPindex - 8].setText(""+(cnt-1));

									ptTsLeft2[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft2[newPindex - 8].setText(""+(cnt-1));
								}
							}
						}

						GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
						gd.widthHint = 160;

						tsLine1PortText[index] = new Text(cLine1, SWT.BORDER|SWT.READ_ONLY);
						tsLine1PortText[index].setData("pindex", newPindex);
						tsLine1PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
								colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						tsLine1PortText[index].setText(text);

						// pass-through time slots are mirrored on the other line
						if (newPindex<8 && (pindex<8 || newPindex!=-1)) {
							if (newPindex<8 && pindex>=8) {
								tsLine2PortText[index].setData("pindex", -1);
								tsLine2PortText[index].setText("");
								tsLine2PortText[index].setBackground(null);
							}
						} else {
							tsLine2PortText[index].setData("pindex", newPindex);
							tsLine2PortText[index].setText(text);
							tsLine2PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
									colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						}

						tsLine1PortText[index].addFocusListener(faLine1);
						tsLine1PortText[index].moveBelow(tsLine1Label[index]);
						tsLine1PortText[index].setLayoutData(gd);

						// This moves focus off the new Text onto the button. Clicking the same
						// slot again then raises focusGained and reopens the editor.
						btClearTSCfg.setSelection(true);
						btClearTSCfg.setFocus();
						btClearTSCfg.setSelection(false);
						cLine1.layout();
					}
				});
				cLine1.layout();
			}
		};

		// The same editor for line 2, reading and updating the line 2 counters. Pass-through
		// changes update both lines' counters and slots, just as on line 1.
		faLine2 = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				final Text txt = (Text)e.widget;
				final String currentText = txt.getText();
				final int index = ArrayUtils.indexOf(tsLine2PortText, txt);
				final int pindex = (Integer)txt.getData("pindex");

				tsLine2PortText[index].dispose();

				GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
				gd.widthHint = 160;

				cbFocusLine = new Combo(cLine2, SWT.BORDER|SWT.READ_ONLY);
				cbFocusLine.add("");
				cbFocusLine.add(currentText);

				int cnt = 0;
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)physTsLeft2[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("C" + (clientNo+1) + " - Client" + (clientNo+1) + "(" + physProtocolCb[clientNo].getText() + ")");
				}

				cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)ptTsLeft2[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("PT" + (clientNo+1) + "(" + ptProtocolCb[clientNo].getText() + ")");
				}

				cbFocusLine.select(cbFocusLine.indexOf(currentText));

				cbFocusLine.moveBelow(tsLine2Label[index]);
				cbFocusLine.setLayoutData(gd);

				cbFocusLine.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						String text = cbFocusLine.getText();

						cbFocusLine.dispose();

						// -1 = empty, 0..7 = physical client, 8..15 = pass-through
						int newPindex = text.equals("") ? -1 : text.startsWith("C") ? 
								Integer.parseInt(text.substring(1, 2)) - 1 : Integer.parseInt(text.substring(2, 3)) - 1 + 8;

						if (pindex != newPindex) {
							if (pindex!=-1) {
								if (pindex<8) {
									int cnt = (Integer)physTsLeft2[pindex].getData("cnt");
									physTsLeft2[pindex].setData("cnt", cnt+1);
									physTsLeft2[pindex].setText(""+(cnt+1));
								} else {
									int cnt = (Integer)ptTsLeft2[pindex - 8].getData("cnt");
									ptTsLeft2[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft2[pindex - 8].setText(""+(cnt+1));

									ptTsLeft1[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft1[pindex - 8].setText(""+(cnt+1));
								}
							}

							if (newPindex != -1) {
								if (newPindex < 8) {
									int cnt = (Integer)physTsLeft2[newPindex].getData("cnt");
									physTsLeft2[newPindex].setData("cnt", cnt-1);
									physTsLeft2[newPindex].setText(""+(cnt-1));
								} else {
									int cnt = (Integer)ptTsLeft2[newPindex - 8].getData("cnt");
									ptTsLeft2[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft2[newPindex - 8].setText(""+(cnt-1));

									ptTsLeft1[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft1[newPindex - 8].setText(""+(cnt-1));
								}
							}
						}

						GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
						gd.widthHint = 160;

						tsLine2PortText[index] = new Text(cLine2, SWT.BORDER|SWT.READ_ONLY);
						tsLine2PortText[index].setData("pindex", newPindex);
						tsLine2PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
								colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						tsLine2PortText[index].setText(text);

						// pass-through time slots are mirrored on the other line
						if (newPindex<8 && (pindex<8 || newPindex!=-1)) {
							if (newPindex<8 && pindex>=8) {
								tsLine1PortText[index].setData("pindex", -1);
								tsLine1PortText[index].setText("");
								tsLine1PortText[index].setBackground(null);
							}
						} else {
							tsLine1PortText[index].setData("pindex", newPindex);
							tsLine1PortText[index].setText(text);
							tsLine1PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
									colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						}

						tsLine2PortText[index].addFocusListener(faLine2);
						tsLine2PortText[index].moveBelow(tsLine2Label[index]);
						tsLine2PortText[index].setLayoutData(gd);

						btClearTSCfg.setSelection(true);
						btClearTSCfg.setFocus();
						btClearTSCfg.setSelection(false);
						cLine2.layout();
					}
				});
				cLine2.layout();
			}
		};

		for(int tsIndex = 0; tsIndex < 16; tsIndex++) {

			tsLine1Label[tsIndex] = new Label(cLine1, SWT.NONE);
			tsLine1Label[tsIndex].setText("TS" + (tsIndex+1));
			tsLine1Label[tsIndex].setLayoutData(new GridData());		

			tsLine1PortText[tsIndex] = new Text(cLine1, SWT.BORDER|SWT.READ_ONLY); 
			gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gd.widthHint = 160;
			tsLine1PortText[tsIndex].setLayoutData(gd);	
			tsLine1PortText[tsIndex].setData("pindex", -1);

			tsLine1PortText[tsIndex].addFocusListener(faLine1);

			tsLine2Label[tsIndex] = new Label(cLine2, SWT.NONE);
			tsLine2Label[tsIndex].setText("TS" + (tsIndex+1));
			tsLine2Label[tsIndex].setLayoutData(new GridData());		

			tsLine2PortText[tsIndex] = new Text(cLine2, SWT.BORDER|SWT.READ_ONLY); 
			gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gd.widthHint = 160;
			tsLine2PortText[tsIndex].setLayoutData(gd);	
			tsLine2PortText[tsIndex].setData("pindex", -1);

			tsLine2PortText[tsIndex].addFocusListener(faLine2);

		}		    

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		final Group grpPt = new Group(grp, SWT.NONE);
		grpPt.setLayoutData(gd);
		grpPt.setText("Pass-through");
		grpPt.setLayout(new GridLayout(4, false));

		label = new Label(grpPt, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData());		

		label = new Label(grpPt, SWT.NONE);
		label.setText("Pass-through Protocol");
		label.setLayoutData(new GridData());

		label = new Label(grpPt, SWT.NONE);
		label.setText("TS left 1");
		label.setLayoutData(new GridData());

		label = new Label(grpPt, SWT.NONE);
		label.setText("TS left 2");
		label.setLayoutData(new GridData());

		for(int ptIndex = 0; ptIndex < 8; ptIndex++) {

			final int ptIndexFin = ptIndex;

			label = new Label(grpPt, SWT.NONE);
			label.setText("PT " + (ptIndex + 1) + " ");
			label.setLayoutData(new GridData());

			ptProtocolCb[ptIndex] = new Combo(grpPt, SWT.BORDER|SWT.READ_ONLY);
			ptProtocolCb[ptIndex].setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
			ptProtocolCb[ptIndex].add("(Not used)");
			ptProtocolCb[ptIndex].add("GBE");
			ptProtocolCb[ptIndex].add("GFC");
			ptProtocolCb[ptIndex].add("2GFC");
			ptProtocolCb[ptIndex].add("4GFC");
			ptProtocolCb[ptIndex].add("OC48");
			ptProtocolCb[ptIndex].add("OC12");

			ptTsLeft1[ptIndex] = new Text(grpPt, SWT.BORDER|SWT.READ_ONLY); 
			ptTsLeft1[ptIndex].setText("0");   
			ptTsLeft1[ptIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			ptTsLeft1[ptIndex].setLayoutData(gd);	  

			ptTsLeft2[ptIndex] = new Text(grpPt, SWT.BORDER|SWT.READ_ONLY); 
			ptTsLeft2[ptIndex].setText("0");   
			ptTsLeft2[ptIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			ptTsLeft2[ptIndex].setLayoutData(gd);	            

			// Same as the physical handler, but here slots are matched on pindex ptIndex + 8.
			ptProtocolCb[ptIndex].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
						cbFocusLine.notifyListeners(SWT.Selection, null);
					}

					Combo c = (Combo)e.widget;
					if ((Integer)c.getData("sel")!=c.getSelectionIndex()) {						

						if (c.getSelectionIndex() == 0){
							ptTsLeft1[ptIndexFin].setText("0");
							ptTsLeft1[ptIndexFin].setData("cnt", 0);

							ptTsLeft2[ptIndexFin].setText("0");
							ptTsLeft2[ptIndexFin].setData("cnt", 0);
						}
						else if (c.getSelectionIndex() == 1 || c.getSelectionIndex() == 2) {
							ptTsLeft1[ptIndexFin].setText("2");
							ptTsLeft1[ptIndexFin].setData("cnt", 2);

							ptTsLeft2[ptIndexFin].setText("2");
							ptTsLeft2[ptIndexFin].setData("cnt", 2);
						} else if (c.getSelectionIndex() == 3) {
							ptTsLeft1[ptIndexFin].setText("3");
							ptTsLeft1[ptIndexFin].setData("cnt", 3);

							ptTsLeft2[ptIndexFin].setText("3");
							ptTsLeft2[ptIndexFin].setData("cnt", 3);
						} else if (c.getSelectionIndex() == 4) {
							ptTsLeft1[ptIndexFin].setText("6");
							ptTsLeft1[ptIndexFin].setData("cnt", 6);

							ptTsLeft2[ptIndexFin].setText("6");
							ptTsLeft2[ptIndexFin].setData("cnt", 6);
						} else if (c.getSelectionIndex() == 5) {
							ptTsLeft1[ptIndexFin].setText("4");
							ptTsLeft1[ptIndexFin].setData("cnt", 4);

							ptTsLeft2[ptIndexFin].setText("4");
							ptTsLeft2[ptIndexFin].setData("cnt", 4);
						} else if (c.getSelectionIndex() == 6) {
							ptTsLeft1[ptIndexFin].setText("1");
							ptTsLeft1[ptIndexFin].setData("cnt", 1);

							ptTsLeft2[ptIndexFin].setText("1");
							ptTsLeft2[ptIndexFin].setData("cnt", 1);
						}

						c.setData("sel", c.getSelectionIndex());

						for(int x = 0; x < 16; x++) {
							if ((Integer)tsLine1PortText[x].getData("pindex") == ptIndexFin + 8) {
								tsLine1PortText[x].setData("pindex", -1);
								tsLine1PortText[x].setText("");
								tsLine1PortText[x].setBackground(null);
							}        				
							if ((Integer)tsLine2PortText[x].getData("pindex") == ptIndexFin + 8) {
								tsLine2PortText[x].setData("pindex", -1);
								tsLine2PortText[x].setText("");
								tsLine2PortText[x].setBackground(null);
							}
						}        				            				
					}
				}
			});

		}

		btClearTSCfg.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
        		if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}
				
				// Every owned slot refunds one slot to its owner on that line's counter only. A
				// pass-through slot sits on both lines, so it refunds once per line and its two
				// counters stay equal.
				for(int slot = 0; slot < 16; slot++) {
					int index = (Integer)tsLine1PortText[slot].getData("pindex");
					if (index != -1) {
						if (index < 8) {
							int cnt = (Integer)physTsLeft1[index].getData("cnt");
							physTsLeft1[index].setData("cnt", cnt+1);
							physTsLeft1[index].setText(""+(cnt+1));
						} else {
							int cnt = (Integer)ptTsLeft1[index - 8].getData("cnt");
							ptTsLeft1[index - 8].setData("cnt", cnt+1);
							ptTsLeft1[index - 8].setText(""+(cnt+1));
						}
					}

					tsLine1PortText[slot].setText("");
					tsLine1PortText[slot].setData("pindex", -1);
					tsLine1PortText[slot].setBackground(null);

					index = (Integer)tsLine2PortText[slot].getData("pindex");
					if (index != -1) {
						if (index < 8) {
							int cnt = (Integer)physTsLeft2[index].getData("cnt");
							physTsLeft2[index].setData("cnt", cnt+1);
							physTsLeft2[index].setText(""+(cnt+1));
						} else {
							int cnt = (Integer)ptTsLeft2[index - 8].getData("cnt");
							ptTsLeft2[index - 8].setData("cnt", cnt+1);
							ptTsLeft2[index - 8].setText(""+(cnt+1));
						}
					}

					tsLine2PortText[slot].setText("");
					tsLine2PortText[slot].setData("pindex", -1);
					tsLine2PortText[slot].setBackground(null);
				}

			}
        });

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		Button btApLocStart = new Button(composite, SWT.FLAT);
		btApLocStart.setText(al.bundle.getString("global.buttonApply"));
		btApLocStart.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Whether a cold reset is needed is read from the cached values when Apply is
				// pressed, before any write.
				boolean coldResetRequired =ModulesDescriptor_10G.
						coldResetProcedure(device.getDeviceHashMapDataSNMP().get(
								".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0") ,
								device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
										Modular10GSystemAdditionlActions.entOid + ".47.7.5.0"));

				final String tiModuleString = tiModule.getText();

				// An open slot editor is committed first, so its choice is in the pindex data read
				// below.
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), 
						device, 7, al.bundle.getString("msg.txt36") + " [AddDrop - " + 
								tiModuleString + "]", false);        			

				final HashMap<String,String> data = new HashMap<String,String>();
				// Only bits 12 and 13 of each client's cached config value are changed. A client
				// with no switch mode selected has its cached value written back as it is.
				for(int switchIdx = 0; switchIdx < 8; switchIdx++) {
					String d = device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx);

					if (cbSwitchMode[switchIdx].getSelectionIndex()==0) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 0);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 0);
					} else if (cbSwitchMode[switchIdx].getSelectionIndex()==1) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 1);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 0);
					} else if (cbSwitchMode[switchIdx].getSelectionIndex()==2) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 0);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 1);
					}            			

					// Keys are sent without the "slotN_" cache prefix, because the slot is chosen
					// by set10GSystemSelectedBoardNo before writing. The leading "u" is stripped
					// again when the cache is updated.
					data.put(tabKeysConfigClientFin[0].substring(tabKeysConfigClientFin[0].indexOf("_") + 1) + switchIdx, "u" + d);

				}		

				String line1ProtocolPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.5.1.1.5.";        			
				String line1TimeslotPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.5.1.1.4.";        			
				String line2ProtocolPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.6.1.1.5.";        			
				String line2TimeslotPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.6.1.1.4.";        			

				String line1ProtocolPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.7.1.1.5.";        			
				String line1TimeslotPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.7.1.1.4.";        			
				String line2ProtocolPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.8.1.1.5.";        			
				String line2TimeslotPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.8.1.1.4.";        			

				final HashMap<String,String> data1 = new HashMap<String,String>();
				for(int portIndex = 0; portIndex < 8; portIndex++) {
					int value = 0;
					int selection = physProtocolCb[portIndex].getSelectionIndex(); 

					// Protocol code per combo entry. An unused or unselected physical port gets
					// 0x800F and an unused pass-through port gets 0x000F. The same code goes to
					// both the line 1 and the line 2 tables.
					if (selection == 1)	
						value = 0x0000;
					else if (selection == 2)
						value = 0x0001;        					
					else if (selection == 3)
						value = 0x0002;
					else if (selection == 4)
						value = 0x000C;
					else if (selection == 5)
						value = 0x0004;
					else if (selection == 6)
						value = 0x000A;
					else value = 0x800F;

					data1.put(line1ProtocolPort.substring(line1ProtocolPort.indexOf("_") + 1) + portIndex, "u" + value);
					data1.put(line2ProtocolPort.substring(line2ProtocolPort.indexOf("_") + 1) + portIndex, "u" + value);

					selection = ptProtocolCb[portIndex].getSelectionIndex(); 

					if (selection == 1)	
						value = 0x0000;
					else if (selection == 2)
						value = 0x0001;        					
					else if (selection == 3)
						value = 0x0002;
					else if (selection == 4)
						value = 0x000C;
					else if (selection == 5)
						value = 0x0004;
					else if (selection == 6)
						value = 0x000A;
					else value = 0x000F;
					
					data1.put(line1ProtocolPortPt.substring(line1ProtocolPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					data1.put(line2ProtocolPortPt.substring(line2ProtocolPortPt.indexOf("_") + 1) + portIndex, "u" + value);

					// one bit per time slot, TS1 is the lowest bit
					String binaryPhysL1 = "";
					String binaryPtL1 = "";
					String binaryPhysL2 = "";
					String binaryPtL2 = "";

					// Each slot's bit is prepended, so TS16 ends up leftmost. Example: client 2
					// (pindex 1) on TS1 and TS3 gives "0000000000000101", which is sent as u5. A
					// pass-through owner is matched through index - 8. An empty slot (-1) matches
					// neither.
					for(int x = 0; x < 16; x++) {
						int index = (Integer)tsLine1PortText[x].getData("pindex");
						if (index == portIndex) {
							binaryPhysL1 = "1" + binaryPhysL1;
						} else binaryPhysL1 = "0" + binaryPhysL1;

						if (index - 8 == portIndex) {
							binaryPtL1 = "1" + binaryPtL1;
						} else binaryPtL1 = "0" + binaryPtL1;

						index = (Integer)tsLine2PortText[x].getData("pindex");
						if (index == portIndex) {
							binaryPhysL2 = "1" + binaryPhysL2;
						} else binaryPhysL2 = "0" + binaryPhysL2;

						if (index - 8 == portIndex) {
							binaryPtL2 = "1" + binaryPtL2;
						} else binaryPtL2 = "0" + binaryPtL2;
					}        					     					

					if (!binaryPhysL1.equals("")) {
						value = Integer.parseInt(binaryPhysL1,2);
						data1.put(line1TimeslotPort.substring(line1TimeslotPort.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line1TimeslotPort.substring(line1TimeslotPort.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPhysL2.equals("")) {
						value = Integer.parseInt(binaryPhysL2,2);
						data1.put(line2TimeslotPort.substring(line2TimeslotPort.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line2TimeslotPort.substring(line2TimeslotPort.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPtL1.equals("")) {
						value = Integer.parseInt(binaryPtL1,2);
						data1.put(line1TimeslotPortPt.substring(line1TimeslotPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line1TimeslotPortPt.substring(line1TimeslotPortPt.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPtL2.equals("")) {
						value = Integer.parseInt(binaryPtL2,2);
						data1.put(line2TimeslotPortPt.substring(line2TimeslotPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line2TimeslotPortPt.substring(line2TimeslotPortPt.indexOf("_") + 1) + portIndex, "u0");
					}

				}

				// The SNMP writes run off the UI thread, and results come back to the UI through
				// syncExec.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
                			
						// All writes go to the board chosen here. If choosing it fails, nothing is
						// written and a failure event is raised.
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						
						if(test) {

							boolean setTest = true;

							// Each key is sent on its own, in HashMap order, which is not fixed.
							// The first failed write stops the loop. The cache is updated only
							// after a write succeeds, so it receives only values that were sent.
							Object[] keySet = (Object[])data.keySet().toArray();
							for(int k = 0; k < keySet.length; k++) {
								HashMap<String, String>temp = new HashMap<String, String>();                		
								temp.put(keySet[k].toString(), data.get(keySet[k]));
								boolean setTestOne = setter.setSELVEVIODeviceData(temp, 2);

								if (!setTestOne) {
									setTest = false;
									break;
								}


								device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + 
										keySet[k].toString(), data.get(keySet[k]).substring(1));

								setTest = setTestOne;
							}

							if (setTest) {

								// The time-slot and protocol tables are written only when every
								// switch mode write succeeded.
								keySet = (Object[])data1.keySet().toArray();
								for(int k = 0; k < keySet.length; k++) {
									HashMap<String, String>temp = new HashMap<String, String>();                		
									temp.put(keySet[k].toString(), data1.get(keySet[k]));
									boolean setTestOne = setter.setSELVEVIODeviceData(temp, 2);

									if (!setTestOne) {
										setTest = false;
										break;
									}

									device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + 
											keySet[k].toString(), data1.get(keySet[k]).substring(1));

									setTest = setTestOne;
								}
							}

							// These closing writes run only after every value above was sent.
							// Their results are not checked and do not change the reported
							// outcome.
							if (setTest) {
		            			HashMap<String, String> dataX = new HashMap<String, String>();		        					
		            			dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
		            				".47.9.257.0", "i2");            				
		            			setter.setSELVEVIODeviceData(dataX, 2);

		            			dataX.clear();
		            			dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
	            					".47.6.1.1.10.0", "i2");                			
	            				setter.setSELVEVIODeviceData(dataX, 2);
	            				
	            				dataX.clear();
	            				
		            			// This write is sent only when coldResetRequired was true at the
		            			// moment Apply was pressed.
		            			if (coldResetRequired) {
		            				dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
		            					".47.6.1.5.2.0", "i2");
		            				setter.setSELVEVIODeviceData(dataX, 2);
		            				dataX.clear();
		            			}

		            			setter.setActive10GSWMemoryBank(Modular10GSystemAdditionlActions.entOid, 47);
							}
							
							final boolean setTestFinal = setTest;
							
							// The event is skipped if the display is gone by the time the writes
							// finish.
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									public void run() {

										if (setTestFinal) {
											EventManager.getEventManager().deviceEvent(device, 
													8, 
													al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [AddDrop - " + 
															tiModuleString + "]", false);        				
										} else {
											EventManager.getEventManager().deviceEvent(device, 
													9, 
													al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [AddDrop - " + 
															tiModuleString + "]", false);
										}
									}
								});
							} 

						} else {
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									public void run() {		                					
										EventManager.getEventManager().deviceEvent(device, 
												9, 
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [AddDrop - " + 
														tiModuleString + "]", false);
									}
								});
							}
						}
					}
				});
				thread.start();
			}
		});
		btApLocStart.setLayoutData(gd);
		// Apply is enabled by edit rights in client mode and by admin login otherwise. This is
		// checked once, when the panel is built.
		btApLocStart.setEnabled(al.nmpClientMode 
				? ClientLoginManager.getInstance().getDeviceDataEditRights() : 
					al.getAdminLoggedStatus());

		ExpandItem configItem = new ExpandItem(expandBar, 0);
		configItem.setText("AddDrop");
		// The item height is fixed to the composite's preferred height at build time.
		configItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		configItem.setControl(composite);

		setTsMappingData(device, slotNo);

	}
    
}
