/*
 * Builds and runs a modal SWT dialog that shows a switch's port access control settings, read from
 * the device object's "A" data frame, and writes the edited values back on Apply. The single
 * method lays out a scrolled container with two parts: a group of global settings, and a per-port
 * table of mode, maximum MAC count and four host slots, each with allow, learn and MAC address.
 * The table's row count comes from the article number in the "M" frame. Listeners keep enable
 * states in step: the master checkbox gates every input, the unauthorized mode gates the VLAN
 * field, and each port mode gates its max-MAC combo. Apply validates all MAC texts, stores every
 * value into the device, closes the dialog and sends frames "A" and "M" on a background thread
 * that logs the outcome as events. The call blocks in its own event loop until the dialog is
 * disposed.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Holds no state; each call to its one method builds an independent dialog, so one instance can
 * open the window repeatedly.
 */
public class SwitchPortAccessControlWindow {
	
	/**************************************************************************
	 * Allows to display IEEE 802.1X Port Access Control settings for selected Switch.
	 **************************************************************************/
	public void displayPortAccessControlSettingsWindow(final Shell parentShell, final DeviceObject device) {
		// PVI is parsed leniently: a missing or non-numeric value, or any other exception from the
		// lookup, leaves 0. Zero then disables the timeout, reject, supplicant and
		// reauthentication inputs and keeps the parallel mode entry out of the port mode combos.
		int pvi_tmp = 0;
		try {
			pvi_tmp = Integer.parseInt(device.getUdpData("A", "PVI")); 
		}
		catch (Exception e) {}
		// Copied to a final local so the anonymous listeners below can read it.
		final int pvi = pvi_tmp;
		
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Application modal, so the parent window takes no input while the event loop at the end
		// of this method runs.
		final Shell shell  = new Shell(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX);
		shell.setText(al.bundle.getString("popup.dev.txt11")+" - "+device.getDeviceAddress());		
		// Places the dialog 300 pixels left of the parent's horizontal midpoint and 20 below its
		// top; e.g. a parent at x=100 that is 1000 wide gives x=100+500-300=300.
		shell.setLocation(parentShell.getLocation().x+parentShell.getSize().x/2-300, parentShell.getLocation().y+20);
		shell.setImage(parentShell.getImage());
		
		GridLayout shellGl = new GridLayout();		  
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;		
		shell.setLayout(shellGl);
		
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;
		
		// The scrolled composite grabs all shell space left over by the action group added later,
		// so the settings scroll while Apply and Close stay at the bottom.
		final ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
	    sc.setLayoutData(shellGd);
	    
	    final RowLayout rl = new RowLayout(SWT.VERTICAL);
	    rl.fill = true;
	    final Composite container = new Composite(sc, SWT.NONE);
	    container.setLayout(rl);
	    
	    /**************************************************************************
	     * Prepare elements in Basic Group.
	     **************************************************************************/
	    final Group grpBasic = new Group(container, SWT.NONE);
		grpBasic.setText(al.bundle.getString("info.txt178"));
		grpBasic.setLayoutData(new RowData());
		
		GridLayout basicGl = new GridLayout();		  
		// Four columns: each row is either a label plus a control spanning three cells, or two
		// label/control pairs side by side.
		basicGl.numColumns = 4;
		basicGl.makeColumnsEqualWidth = false;		
		basicGl.horizontalSpacing = 15;
		basicGl.marginHeight = 5;
		basicGl.marginWidth = 5;
		grpBasic.setLayout(basicGl);

		GridData grpGd = new GridData();
		Label l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt187"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.horizontalSpan = 3;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEnablePortAccessControl = new Button(grpBasic, SWT.CHECK);
		btEnablePortAccessControl.setLayoutData(grpGd);
		// Only the exact string "1" counts as enabled; this checkbox's state then decides the
		// initial enable state of every other input in the dialog.
		if(device.getUdpData("A", "EN").equals("1"))
			btEnablePortAccessControl.setSelection(true);
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt188"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.horizontalSpan = 3;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Combo comboModeUnauthorized = new Combo(grpBasic, SWT.BORDER | SWT.READ_ONLY);
		comboModeUnauthorized.add(al.bundle.getString("info.txt659")); // Force Unauthorized
		comboModeUnauthorized.add(al.bundle.getString("info.txt660")+" [1..4095]"); // VLAN
		
		try {
			// A stored value of 2 is shown as index 0, while 0 and 1 select directly. SWT ignores
			// an out-of-range index and the catch swallows a non-numeric value, so either case
			// leaves nothing selected.
			int a = Integer.parseInt(device.getUdpData("A", "MUP"));
			if(a == 2)
				comboModeUnauthorized.select(0);
			else
				comboModeUnauthorized.select(a);
		}
		catch (NumberFormatException e) {}
		
		comboModeUnauthorized.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection())
			comboModeUnauthorized.setEnabled(false);
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt189"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalSpan = 3;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		final Text textDefaultVlan = new Text(grpBasic, SWT.BORDER);
		textDefaultVlan.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection())
			textDefaultVlan.setEnabled(false);
		// The VLAN field is editable only when port access control is on and the VLAN entry at
		// index 1 is selected; both checks can disable it, and neither re-enables it.
		if(comboModeUnauthorized.getSelectionIndex() != 1) 
			textDefaultVlan.setEnabled(false);
		textDefaultVlan.setText(device.getUdpData("A", "VUP"));
		// Validates on every change: a number outside 0..65535 is replaced by "1". Text that is
		// not an integer, including an emptied field, first shows an error box and then resets to
		// "1". The reset fires this listener again, and "1" passes.
		textDefaultVlan.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String txt = textDefaultVlan.getText();
				try {
					if(Integer.parseInt(txt) < 0 || Integer.parseInt(txt) > 65535)
						textDefaultVlan.setText("1");
				}
				catch (NumberFormatException e2) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt182"));
					mb.open();
					textDefaultVlan.setText("1");
				}
			}
		});
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1102"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEnFallbackToMacAuthTimeout = new Button(grpBasic, SWT.CHECK);
		btEnFallbackToMacAuthTimeout.setLayoutData(grpGd);
		// These extended inputs also need a nonzero PVI from the device.
		if(!btEnablePortAccessControl.getSelection() || pvi == 0)
			btEnFallbackToMacAuthTimeout.setEnabled(false);
		// Each fallback or reauthentication checkbox compares against a single flag value rather
		// than "1": 128 here, 64 for rejects and 32 for reauthentication. Apply writes that same
		// value or "0" back.
		btEnFallbackToMacAuthTimeout.setSelection(device.getUdpData("A", "EN_RT").equals("128"));
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1103")+" [1...600]");
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		final Text textRequestTimeOut = new Text(grpBasic, SWT.BORDER);
		textRequestTimeOut.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()  || pvi == 0)
			textRequestTimeOut.setEnabled(false);
		textRequestTimeOut.setText(device.getUdpData("A", "RT"));
		// Same validation pattern as the VLAN field, with range 1..600; e.g. typing 700 or 0
		// replaces the text with "1".
		textRequestTimeOut.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String txt = textRequestTimeOut.getText();
				try {
					if(Integer.parseInt(txt) < 1 || Integer.parseInt(txt) > 600)
						textRequestTimeOut.setText("1");
				}
				catch (NumberFormatException e2) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt182"));
					mb.open();
					textRequestTimeOut.setText("1");
				}
			}
		});
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1104"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEnFallbackToMacAuthRejects = new Button(grpBasic, SWT.CHECK);
		btEnFallbackToMacAuthRejects.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()  || pvi == 0)
			btEnFallbackToMacAuthRejects.setEnabled(false);
		btEnFallbackToMacAuthRejects.setSelection(device.getUdpData("A", "EN_MR").equals("64"));
				
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1105")+" [1...255]");
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		final Text textMaximumRejects = new Text(grpBasic, SWT.BORDER);
		textMaximumRejects.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()  || pvi == 0)
			textMaximumRejects.setEnabled(false);
		textMaximumRejects.setText(device.getUdpData("A", "MR"));
		// Range 1..255; out-of-range or non-integer input resets to "1" as above.
		textMaximumRejects.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String txt = textMaximumRejects.getText();
				try {
					if(Integer.parseInt(txt) < 1 || Integer.parseInt(txt) > 255)
						textMaximumRejects.setText("1");
				}
				catch (NumberFormatException e2) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt182"));
					mb.open();
					textMaximumRejects.setText("1");
				}
			}
		});
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1106")+" [1...255]");
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 3;
		grpGd.widthHint = 35;
		final Text textSupplicatnTimeout = new Text(grpBasic, SWT.BORDER);
		textSupplicatnTimeout.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()  || pvi == 0)
			textSupplicatnTimeout.setEnabled(false);
		textSupplicatnTimeout.setText(device.getUdpData("A", "QP"));
		// Range 1..255, handled like the other numeric fields.
		textSupplicatnTimeout.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String txt = textSupplicatnTimeout.getText();
				try {
					if(Integer.parseInt(txt) < 1 || Integer.parseInt(txt) > 255)
						textSupplicatnTimeout.setText("1");
				}
				catch (NumberFormatException e2) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt182"));
					mb.open();
					textSupplicatnTimeout.setText("1");
				}
			}
		});
		
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1107"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEnReauth = new Button(grpBasic, SWT.CHECK);
		btEnReauth.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()   || pvi == 0)
			btEnReauth.setEnabled(false);
		btEnReauth.setSelection(device.getUdpData("A", "EN_RA").equals("32"));
		
		grpGd = new GridData();
		l = new Label(grpBasic, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1108")+" [1...65535]");
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		final Text textReauthTime = new Text(grpBasic, SWT.BORDER);
		textReauthTime.setLayoutData(grpGd);
		if(!btEnablePortAccessControl.getSelection()  || pvi == 0)
			textReauthTime.setEnabled(false);
		textReauthTime.setText(device.getUdpData("A", "RA"));
		// Range 1..65535, handled like the other numeric fields.
		textReauthTime.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String txt = textReauthTime.getText();
				try {
					if(Integer.parseInt(txt) < 1 || Integer.parseInt(txt) > 65535)
						textReauthTime.setText("1");
				}
				catch (NumberFormatException e2) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt182"));
					mb.open();
					textReauthTime.setText("1");
				}
			}
		});
		
		/**************************************************************************
	     * Prepare elements in Port Access Group
	     **************************************************************************/
		final Group portGroup = new Group(container, SWT.NONE);
		portGroup.setLayoutData(new RowData());
		GridLayout portGl = new GridLayout();
		portGl.marginHeight = 5;
		portGl.marginWidth = 5;
		portGl.makeColumnsEqualWidth = false;
		// Six columns: port label, mode combo, then host number, allow checkbox, learn checkbox
		// and MAC text for each host slot.
		portGl.numColumns = 6;
		portGl.horizontalSpacing = 15;
		portGroup.setLayout(portGl);

		GridData portGd = new GridData();
		// Port and mode headings span two rows, so the source MAC heading and its four
		// sub-headings stack beside them.
		portGd.verticalSpan = 2;
		portGd.verticalAlignment = GridData.CENTER;
		l = new Label(portGroup, SWT.NONE);
		l.setText(al.bundle.getString("info.txt69")); //PORT 
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.verticalSpan = 2;
		portGd.verticalAlignment = GridData.CENTER;
		l = new Label(portGroup, SWT.NONE);
		l.setText(al.bundle.getString("info.txt103")); //MODE
		l.setLayoutData(portGd);
		
		
		portGd = new GridData();
		portGd.horizontalSpan = 4;
		portGd.widthHint = 400;
		portGd.horizontalAlignment = GridData.CENTER;
		l = new Label(portGroup, SWT.CENTER);
		l.setText(al.bundle.getString("info.txt190")); //SOURCE MAC-ADDRESS
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		portGd.horizontalAlignment = GridData.CENTER;
		l = new Label(portGroup, SWT.CENTER);
		l.setText("Host No."); //HOST NO.
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		l = new Label(portGroup, SWT.NONE);
		l.setText(al.bundle.getString("global.enable")); //ALLOW
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		l = new Label(portGroup, SWT.NONE);
		l.setText(al.bundle.getString("info.txt192")); //LEARN
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		l = new Label(portGroup, SWT.NONE);
		l.setText(al.bundle.getString("ipReq.mac")+" (xx-xx-xx-xx-xx-xx)"); //MAC
		l.setLayoutData(portGd);
		
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		portGd.horizontalAlignment = GridData.FILL;
		// Spans all six columns so the separator runs under the whole header.
		portGd.horizontalSpan = 6;
		l = new Label(portGroup,  SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(portGd);
				
		
		// Number of ports depends on the device article number
		final String articleNumber = device.getUdpData("M", "ARTNO");
		// The arrays below are sized from this count, and the enable listener and Apply loops
		// iterate them by length. Table rows, stored keys and sends therefore all follow this one
		// value.
		final int portCount = Switch.getPortCount(articleNumber);
		
		// Lists of all elements in the table
		final Combo[] comboPortModeTab = new Combo[portCount];
		final Combo[] comboPortMaxMacTab = new Combo[portCount];
		// The second dimension, 4, is the number of host slots per port and must match the
		// hard-coded x < 4 loops.
		final Button[][] btPortAllowTab = new Button[portCount][4];
		final Button[][] btPortLearnTab = new Button[portCount][4];
		final Text[][] textPortMacTab = new Text[portCount][4];
		
		for (int i = 0; i < portCount; i++) {
			final int iFin = i;
			
			portGd = new GridData();
			// The port label spans the four host-slot rows of this port.
			portGd.verticalSpan = 4;
			portGd.verticalAlignment = GridData.CENTER;
			l = new Label(portGroup, SWT.NONE);
			l.setText(al.bundle.getString("info.txt151")+" " +((i + 1)) + ":"); //PORT 
			l.setLayoutData(portGd);
			
			portGd = new GridData();
			// The mode combo spans only the first three rows, which leaves the fourth row's second
			// cell free for the max-MAC combo.
			portGd.verticalSpan = 3;
			portGd.verticalAlignment = GridData.CENTER;
				
			comboPortModeTab[i] = new Combo(portGroup,  SWT.READ_ONLY);
			comboPortModeTab[i].add(al.bundle.getString("info.txt662"));
			comboPortModeTab[i].add(al.bundle.getString("info.txt663"));
			comboPortModeTab[i].add(al.bundle.getString("info.txt664"));
			comboPortModeTab[i].add(al.bundle.getString("info.txt665"));
			comboPortModeTab[i].add(al.bundle.getString("info.txt666"));
			
			// Mode entries are appended in order, so indices 0..4 are fixed and index 5 is
			// parallel mode when PVI is at least 2. MAC notification mode takes index 5 or 6,
			// depending on whether parallel mode was added.
			if(pvi >= 2) {
				comboPortModeTab[i].add(al.bundle.getString("portAccessControl.parallelMode"));
			}
			if(device.checkDeviceUdpDataFrame("L")) {
				if(device.getUdpData("L", "SF2_25").equals("1")) {
					comboPortModeTab[i].add(al.bundle.getString("portAccess.macNotificationMode"));
				}
			}
			
			try {
				// AM1, AM2, ... hold each port's mode index; a parse failure or an out-of-range
				// index leaves no selection.
				int a = Integer.parseInt(device.getUdpData("A", "AM"+(i + 1)));
				comboPortModeTab[i].select(a);
			}
			catch (Exception e) {}
			
			comboPortModeTab[i].setLayoutData(portGd);
			if(!btEnablePortAccessControl.getSelection()) 
				comboPortModeTab[i].setEnabled(false);
			
			
			for( int x = 0; x < 4; x++) {
				// On the fourth slot row the mode combo's vertical span has ended, so the max-MAC
				// combo is created before that row's host cells to fill column two.
				if(x == 3) {
					portGd = new GridData();
					portGd.grabExcessHorizontalSpace = true;
					portGd.horizontalAlignment = GridData.FILL;
							
					comboPortMaxMacTab[i] = new Combo(portGroup,  SWT.READ_ONLY);
					comboPortMaxMacTab[i].add(al.bundle.getString("info.txt667")+ " -> 1");
					comboPortMaxMacTab[i].add(al.bundle.getString("info.txt667")+ " -> 2");
					comboPortMaxMacTab[i].add(al.bundle.getString("info.txt667")+ " -> 3");
					comboPortMaxMacTab[i].add(al.bundle.getString("info.txt667")+ " -> 4");
						
					// load data
					try {
						// MC holds 1..4 and maps to index a-1; e.g. MC3="2" selects the "-> 2"
						// entry at index 1. Any other value leaves the combo unselected.
						int a = Integer.parseInt(device.getUdpData("A", "MC"+(i + 1)));
						if( (1 <= a) && (a <= 4)) { comboPortMaxMacTab[i].select(a-1); }
					} catch (NumberFormatException ex) {}
					
					comboPortMaxMacTab[i].setLayoutData(portGd);
					// The max MAC count is editable only for modes 0, 3 and 5. The mode listener
					// below repeats the same rule, so both must change together.
					if( (comboPortModeTab[i].getSelectionIndex() != 0) &&  (comboPortModeTab[i].getSelectionIndex() != 3)
							&& (comboPortModeTab[i].getSelectionIndex() != 5)	)
					{
						comboPortMaxMacTab[i].setEnabled(false);
					} else {
						comboPortMaxMacTab[i].setEnabled(true);
					}
						
					if(!btEnablePortAccessControl.getSelection()) 
					{
						comboPortMaxMacTab[i].setEnabled(false);
					}
				}
				
				portGd = new GridData();
				portGd.grabExcessHorizontalSpace = true;
				portGd.horizontalAlignment = GridData.CENTER;
				l = new Label(portGroup, SWT.CENTER);
				l.setText((x + 1)+ ".");
				l.setLayoutData(portGd);
				
				portGd = new GridData();
				btPortAllowTab[i][x] = new Button(portGroup, SWT.CHECK);
				btPortAllowTab[i][x].setLayoutData(portGd);
				// MLE and MLL keys use a 1-based port and a 0-based slot, e.g. host "1." of port 2
				// reads MLE2_0.
				if(device.getUdpData("A", "MLE"+(i + 1)+"_"+x).equals("1"))
					btPortAllowTab[i][x].setSelection(true);
				if(!btEnablePortAccessControl.getSelection()) 
					btPortAllowTab[i][x].setEnabled(false);
				
				portGd = new GridData();
				btPortLearnTab[i][x] = new Button(portGroup, SWT.CHECK);
				btPortLearnTab[i][x].setLayoutData(portGd);
				if(device.getUdpData("A", "MLL"+(i + 1)+"_"+x).equals("1"))
					btPortLearnTab[i][x].setSelection(true);
				if(!btEnablePortAccessControl.getSelection()) 
					btPortLearnTab[i][x].setEnabled(false);
				
				portGd = new GridData();
				portGd.widthHint = 150;
				textPortMacTab[i][x] = new Text(portGroup, SWT.BORDER);
				textPortMacTab[i][x].setLayoutData(portGd);
				// MAC keys put the 1-based slot first and the 1-based port second, e.g. host 1 of
				// port 2 reads MAC1_2, the reverse order of the MLE/MLL keys.
				textPortMacTab[i][x].setText(device.getUdpData("A", "MAC"+(x + 1)+"_"+(i + 1)));
				if(!btEnablePortAccessControl.getSelection()) 
					textPortMacTab[i][x].setEnabled(false);
			}
										
			// iFin carries this port's index into the listener, since the loop variable is not
			// effectively final.
			comboPortModeTab[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if( (comboPortModeTab[iFin].getSelectionIndex() != 0) && (comboPortModeTab[iFin].getSelectionIndex() != 3) 
							&& (comboPortModeTab[iFin].getSelectionIndex() != 5) ) 
					{
						comboPortMaxMacTab[iFin].setEnabled(false);
					} else {
						comboPortMaxMacTab[iFin].setEnabled(true);
					}
				}
			});
					
			portGd = new GridData();
			portGd.grabExcessHorizontalSpace = true;
			portGd.horizontalAlignment = GridData.FILL;
			portGd.horizontalSpan = 6;
			l = new Label(portGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(portGd);
		}

		/**************************************************************************
	     * Add selection listeners.
	     **************************************************************************/
		btEnablePortAccessControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabling re-fires the selection listeners of the unauthorized-mode combo and of
				// every port mode combo. The VLAN field and max-MAC combos thus return to the
				// state their current selection implies instead of all becoming enabled.
				if(btEnablePortAccessControl.getSelection()) {
					comboModeUnauthorized.setEnabled(true);
					textDefaultVlan.setEnabled(true);
					comboModeUnauthorized.notifyListeners(SWT.Selection, null);
					// Extended inputs come back only when PVI is at least 1.
					if(pvi >= 1) {
						btEnFallbackToMacAuthTimeout.setEnabled(true);
						textRequestTimeOut.setEnabled(true);
						btEnFallbackToMacAuthRejects.setEnabled(true);
						textMaximumRejects.setEnabled(true);
						textSupplicatnTimeout.setEnabled(true);
						textReauthTime.setEnabled(true);
						btEnReauth.setEnabled(true);
					}
					for (int i = 0; i < comboPortModeTab.length; i++) {
						comboPortModeTab[i].setEnabled(true);
						comboPortModeTab[i].notifyListeners(SWT.Selection, null);
						for (int x = 0; x < 4; x++) {
							btPortAllowTab[i][x].setEnabled(true);
							btPortLearnTab[i][x].setEnabled(true);
							textPortMacTab[i][x].setEnabled(true);
						}
					}
					
				}
				else {
					// Disabling turns off every input, including the max-MAC combos, regardless of
					// PVI or the selected modes.
					comboModeUnauthorized.setEnabled(false);
					textDefaultVlan.setEnabled(false);
					btEnFallbackToMacAuthTimeout.setEnabled(false);
					textRequestTimeOut.setEnabled(false);
					btEnFallbackToMacAuthRejects.setEnabled(false);
					textMaximumRejects.setEnabled(false);
					textSupplicatnTimeout.setEnabled(false);
					textReauthTime.setEnabled(false);
					btEnReauth.setEnabled(false);
					for (int i = 0; i < comboPortModeTab.length; i++) {
						comboPortModeTab[i].setEnabled(false);
						comboPortMaxMacTab[i].setEnabled(false);
						for (int x = 0; x < 4; x++) {
							btPortAllowTab[i][x].setEnabled(false);
							btPortLearnTab[i][x].setEnabled(false);
							textPortMacTab[i][x].setEnabled(false);
						}
					}
				}
			}
		});
	    // Keeps the VLAN field tied to index 1; the master checkbox listener also triggers this
	    // listener through notifyListeners.
	    comboModeUnauthorized.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(comboModeUnauthorized.getSelectionIndex() == 1)
					textDefaultVlan.setEnabled(true);
				else
					textDefaultVlan.setEnabled(false);
			}
		});
	    
	    /**************************************************************************
	     * Attach content to the scrolled composite.
	     **************************************************************************/
	    container.pack();
	    sc.setContent(container);
		
	    /**************************************************************************
	     * Prepare action elements.
	     **************************************************************************/
	    shellGd = new GridData();
	    shellGd.horizontalAlignment = GridData.FILL;
		final Group grpAction = new Group(shell, SWT.NONE);
		grpAction.setLayoutData(shellGd);
		
		GridLayout grpAcGl = new GridLayout();
		grpAcGl.numColumns = 2;
		grpAcGl.horizontalSpacing = 15;
		// Equal-width columns give Apply and Close the same width.
		grpAcGl.makeColumnsEqualWidth = true;
		grpAcGl.marginHeight = 5;
		grpAcGl.marginWidth = 5;
		grpAction.setLayout(grpAcGl);
		

		GridData grpAcGd = new GridData();
		grpAcGd.grabExcessHorizontalSpace = true;
		grpAcGd.horizontalAlignment = GridData.FILL;
		final Button btApply = new Button(grpAction, SWT.PUSH);
		btApply.setText(al.bundle.getString("bt.1"));
		btApply.setLayoutData(grpAcGd);
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks every MAC text of every port and slot with separator "-" and stops at the
				// first failure. The device is modified only when all of them pass.
				boolean test = true;
				// test for valid MAC
				for (int i = 1; i <= comboPortModeTab.length; i++) {
					for (int j = 1; j <= btPortAllowTab[i-1].length; j++) {
						test = al.isValidMac(textPortMacTab[i-1][j-1].getText(), "-");
						if(!test) 
							break;
					}
					if(!test) 
						break;
				}
				
				if(test) {
					// send modified data to the selected device
					String setData = btEnablePortAccessControl.getSelection() ? "1" : "0";
					device.setDeviceUdpData("A", "EN", setData);
					setData = comboModeUnauthorized.getSelectionIndex()+"";
					device.setDeviceUdpData("A", "MUP", setData);
					device.setDeviceUdpData("A", "VUP", textDefaultVlan.getText());
					
					setData = btEnFallbackToMacAuthTimeout.getSelection() ? "128" : "0";
					device.setDeviceUdpData("A", "EN_RT", setData);
					device.setDeviceUdpData("A", "RT", textRequestTimeOut.getText());
					
					setData = btEnFallbackToMacAuthRejects.getSelection() ? "64" : "0";
					device.setDeviceUdpData("A", "EN_MR", setData);
					device.setDeviceUdpData("A", "MR", textMaximumRejects.getText());
					
					device.setDeviceUdpData("A", "QP", textSupplicatnTimeout.getText());
					
					setData = btEnReauth.getSelection() ? "32" : "0";
					device.setDeviceUdpData("A", "EN_RA", setData);
					device.setDeviceUdpData("A", "RA", textReauthTime.getText());
					
					for (int i = 1; i <= comboPortModeTab.length; i++) {
						device.setDeviceUdpData("A", "AM"+i, comboPortModeTab[i-1].getSelectionIndex()+"");					
						// Stores the selection index plus one, inverting the load mapping; e.g.
						// index 3 is saved as "4".
						device.setDeviceUdpData("A", "MC"+i, (comboPortMaxMacTab[i-1].getSelectionIndex()+1)+"");					
						
						for (int j = 1; j <= btPortAllowTab[i-1].length; j++) {
							setData = btPortAllowTab[i-1][j-1].getSelection() ? "1" : "0";
							device.setDeviceUdpData("A", "MLE"+i+"_"+(j-1), setData);
							
							setData = btPortLearnTab[i-1][j-1].getSelection() ? "1" : "0";
							device.setDeviceUdpData("A", "MLL"+i+"_"+(j-1), setData);
							
							// Writes back under the same keys that were read, e.g. MLE1_0, MLL1_0
							// and MAC1_1 for the first host of port 1.
							device.setDeviceUdpData("A", "MAC"+j+"_"+i, textPortMacTab[i-1][j-1].getText());
						}
					}
					// Closing first lets the event loop at the end of the method finish while the
					// send runs on its own thread. That thread uses only the device, the
					// application logic and the main application shell, never this dialog.
					shell.close();
					
					/**************************************************************************
		    	     * Send data to the selected device in a new thread.
		    	     **************************************************************************/
					new Thread() {
						@Override
						public void run() {
							//save modified data information to the database
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36")+" [Port Access Control]", false);
							
							// returnCode stays -1 unless a send returns another code, and any
							// other value is treated as an error. status records whether the
							// device was reachable and, after a retry pass, whether the last
							// checkSwitchDataSend call succeeded.
							int returnCode = -1;
							boolean status = true;						
							// check if device is accessible again before sending device data frame
							if(al.nmpClientMode) {
								try {
									status = ClientCommands.getClientCommands().getDeviceConfigurationOperations().isDeviceAccessible(device.getDeviceAddress());
								} catch (Exception e2) {
									status = false;
								}
							}
							else
								status = device.isAccesible(5);
								
							// Makes up to getSnmpRetriesCount passes, each sending frame "A" and
							// then "M" only while returnCode is still -1. A non -1 code ends the
							// loop. Otherwise the thread sleeps 5 s and calls checkSwitchDataSend,
							// passing true for replaceFrame only on the final pass; a true result
							// also ends the loop. E.g. with 3 retries and checks that keep
							// failing, the frames go out three times and status ends false.
							if(status) {
								/** Device is once again accessible **/
								final DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(device);						
								// send modified data to the selected device
								for(int i = 1; i <= device.getSnmpRetriesCount(); i++) {						
									returnCode = (returnCode == -1) ? sender.sendDeviceFrameSettings("A", device.getDeviceUdpDataSendFrame("A")) : returnCode;
									returnCode = (returnCode == -1) ? sender.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M")) : returnCode;
									if(returnCode != -1)
										break;
									else {
										try {
											Thread.sleep(5000);
										} catch (Exception e2) {
										}
										final boolean replaceFrame = (i == device.getSnmpRetriesCount());
										status = al.checkSwitchDataSend(device, 6, replaceFrame);
										if(status)
											break;
									}
								}
							}
							else
								GuiActions.getGuiActionsInstance().devicePollRequest(device, true, false);
							
							// check if data was successfully send to the device
							if(returnCode != -1) {
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, Switch.resolveSecuredSessionResponseCode(returnCode), false);
								GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);
								MsgBox.displayBox(GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(), SWT.ICON_ERROR, al.bundle.getString("global.error"), al.bundle.getString("switchSecuredSession.warningMessage")+ ": "+device.getDeviceName()+ " ("+device.getDeviceAddress()+")");
							}
										
							// save modified data changes to the database
							if(status && returnCode == -1)
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" [Port Access Control]", false);
							else
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+"  "+al.bundle.getString("msg.txt41")+" [Port Access Control]", false);
						}
					}.start();
				}
				else {
					// MAC address is not valid
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
				    // Shown instead of saving when any MAC text fails validation; the dialog stays
				    // open for correction.
				    mb.setMessage(al.bundle.getString("info.txt521"));					    
				    mb.open();
				}
			}
		});
		
		grpAcGd = new GridData();
		grpAcGd.grabExcessHorizontalSpace = true;
		grpAcGd.horizontalAlignment = GridData.FILL;
		final Button btClose = new Button(grpAction, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpAcGd);
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes without writing anything to the device.
				shell.close();
			}
		});
		
	    /**************************************************************************
	     * Prepare window.
	     **************************************************************************/
		final Point windowSize = GuiActions.calculateWindowSize(shell);
		if(windowSize == null)
			shell.pack();
		else
			shell.setSize(windowSize);
		shell.setMinimumSize(400, 300);
		shell.open();
		
		// Runs a nested event loop, so this method returns only after the dialog is disposed by
		// Apply, Close or the title-bar close.
		while( !shell.isDisposed() ) {
		        if( !GuiDisplay.getDisplayInstance().readAndDispatch() ) GuiDisplay.getDisplayInstance().sleep();
		}
	}
}
