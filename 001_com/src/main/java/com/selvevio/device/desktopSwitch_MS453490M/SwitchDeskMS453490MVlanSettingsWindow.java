/*
 * Builds and runs a modal SWT dialog that shows and edits the 802.1Q VLAN setup of one switch over
 * SNMP. It has three parts: a scrollable table of existing static VLANs (name, VID, membership of
 * ports 1 to 8), a form to add a VLAN, and a per-port table of PVID, ingress filtering and
 * acceptable frame types. The tables are filled from the device's cached SNMP map, whose keys are
 * OID strings that end in the VLAN or port number. Each Apply, Delete or Add click reads its
 * widgets on the UI thread, then starts a thread that logs a send event, calls
 * setSELVEVIODeviceData, updates the cached map only on success, and reports the result back on
 * the UI thread through syncExec. The method returns only once the dialog is disposed, because it
 * runs the display's event loop at its end.
 */
package com.selvevio.device.desktopSwitch_MS453490M;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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
 * Keeps no fields; all state lives in locals of displayVlanSettingsWindow and in the anonymous
 * listeners that capture them, so each call builds an independent dialog.
 */
public class SwitchDeskMS453490MVlanSettingsWindow {
	
	
	/**
	 * Displays the VLAN settings window
	 * @param parentShell
	 * @param device
 	 */
	public void displayVlanSettingsWindow(final Shell parentShell, final DeviceObject device){
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Reference to the cached OID-to-value map, taken once when the dialog opens. Row
		// building, the duplicate check in Add and the failure restores read through this
		// reference, while successful writes fetch the map again via
		// device.getDeviceHashMapDataSNMP(). A null map leaves both tables without rows.
		final HashMap<String,String> deviceData = device.getDeviceHashMapDataSNMP();

		GridLayout gl;
		GridData gd;
		Label label;


		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText("VLAN - " + device.getDeviceAddress());
		// Places the dialog near the top centre of the parent. For example, a parent at x=300 with
		// width 800 gives x = 300 + 400 - 100 = 600, and y is the parent's y plus 20.
		sh.setLocation(parentShell.getLocation().x + (parentShell.getSize().x/2) - 100, parentShell.getLocation().y + 20);
		sh.setImage(parentShell.getImage());

		//General layout: 1 column automatically changing number of rows as we want to update all informations
		GridLayout shGl = new GridLayout();
		// shGl is attached to the shell only at the end, just before pack, so this single-column
		// layout stacks the three groups in the order they are created.
		shGl.numColumns = 1;
		shGl.makeColumnsEqualWidth = true;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;

		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;


		// The first group holds the scrollable VLAN table and, below it, the add form; its
		// vertical RowLayout stacks them.
		Group grp = new Group(sh, SWT.NONE);
        grp.setText(al.bundle.getString("info.txt1112"));
		grp.setLayoutData(shGd);

	    RowLayout rl = new RowLayout();
	    rl.type = SWT.VERTICAL;
	    rl.fill = true;
	    rl.justify = true;
		grp.setLayout(rl);

	    
	    RowData rd = new RowData();
	    // Fixed 200-pixel height for the scroll area; a taller table is reached through the
	    // vertical scroll bar.
	    rd.height = 200;
		
	    final ScrolledComposite sc = new ScrolledComposite(grp, SWT.V_SCROLL);
	    sc.setLayoutData(rd);
	    
		// Five-column grid. Each VLAN row must add exactly five cells (name text, VID text, port
		// composite, Apply, Delete), or every later cell shifts into the wrong column. For the
		// same reason, deleting a row disposes all five.
		final Composite tableComposite = new Composite(sc, SWT.NONE);
		gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 5;
		tableComposite.setLayout(gl);
		
		//Column headers
		//----------
		String[] headers = { al.bundle.getString("info.txt243"), "VID", al.bundle.getString("info.txt200"), "", ""};
		// The two empty headers sit above the Apply and Delete columns.
		for (String string : headers) {
			gd = new GridData();
			label = new Label(tableComposite, SWT.NONE);
			label.setText(string);
			label.setLayoutData(gd);
		}

		//Separator
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		// The separator spans all five columns, so the first row starts on a fresh grid line.
		gd.horizontalSpan = 5;
		label = new Label(tableComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(gd);
		
		// Later used to preset the read-only Mode column of the tag rule table; stays null if no
		// listed VLAN has an untagged-ports entry.
		String existingStaticUntaggedPorts = null;
		
		// Tries every valid VID from 1 to 4094, so rows appear in ascending VID order. In the
		// static VLAN table used here, column 1 is the name, 2 the egress ports, 3 the forbidden
		// egress ports, 4 the untagged ports and 5 the row status. A row is built only when both
		// the name and the egress entry exist.
		for(int i = 1; i <= 4094; i++) {
			// Final copy of the VID for the Apply and Delete listeners, which use it to build
			// their OIDs.
			final int j = i;

			if( deviceData!=null && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + i) && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.2." + i)){
				
				//Remember the untagged ports of the first vlan for the mode column of the tag rule table
				if( existingStaticUntaggedPorts == null){
					// Only the first listed VLAN that has an untagged-ports entry sets the value;
					// later VLANs are ignored.
					if( deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.4." + j)){
						existingStaticUntaggedPorts = deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.4." + j);
					}
				}
				
				//Vlan rules available => displays them
				gd = new GridData();
				gd.widthHint = 100;
				final Text txtName = new Text(tableComposite, SWT.BORDER);
				txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + j));
				txtName.setLayoutData(gd);
				
				gd = new GridData();
				gd.widthHint = 50;
				final Text txtVid = new Text(tableComposite, SWT.BORDER);
				// The VID is the table index and cannot be edited here; the listeners of this row
				// key their OIDs on j, not on this text.
				txtVid.setEnabled(false);
				txtVid.setText(j+"");
				txtVid.setLayoutData(gd);
				
				gd = new GridData();
				final Composite c = new Composite(tableComposite, SWT.NONE);
				c.setLayout(new RowLayout(SWT.HORIZONTAL));
				// A fixed set of eight check boxes labelled 1 to 8; box k stands for port k+1 and
				// bit k of the port mask.
				final Button[] portMemberCheckButton = new Button[8];
				
				for (int k = 0; k < portMemberCheckButton.length; k++) {
					RowData editorRd = new RowData();
					portMemberCheckButton[k] = new Button(c, SWT.CHECK);
					portMemberCheckButton[k].setText(k+1+"");
					portMemberCheckButton[k].setLayoutData(editorRd);
				}
				c.pack();
				c.setLayoutData(gd);

				//Set check box according to what's been fetched
				String portMembers = deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.2." + j);
				if (portMembers != null) {
					String[] members = portMembers.split(":");
					// Only a value of exactly four colon-separated octets is decoded, and only its
					// first octet is used, so only ports 1 to 8 can be shown.
					if( members.length == 4){
						try {
							// The hex octet is turned into a binary string that is read from the
							// right, so the lowest bit is port 1. For example, "05:00:00:00" gives
							// 5, which is "101", and ports 1 and 3 are checked. A parse error
							// stops the preselection.
							String data = Integer.toBinaryString(Integer.parseInt(members[0], 16));
							for(int k= 1; k < 1+data.length(); k++){
								if( data.charAt(data.length()-1-(k-1)) == '1'){
									portMemberCheckButton[k-1].setSelection(true);
								}
							}
						} catch (Exception e) {
							//Do nothing, no port will be preselected...
						}
					}
				}
				
				
				gd = new GridData();
				// Apply writes this row's name and port membership to the device.
				final Button btApply = new Button(tableComposite, SWT.PUSH);
				btApply.setText(al.bundle.getString("global.buttonApply"));
				btApply.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						//Read all information from shell
						final String vlanAlias = txtName.getText();
						final String vlanId = txtVid.getText();

						HashMap<String, String> data = new HashMap<String, String>();
						// Each value sent carries a leading letter ("s" here) as part of the
						// string passed to setSELVEVIODeviceData; the cache entries written after
						// success store the plain value without it.
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + j,"s"+vlanAlias);
						
						int portMask = 0;
						try {
							for (int k = 0; k < 8; k++) {
								if (portMemberCheckButton[k].getSelection()) {
									// Sets bit k for each checked port k+1; Math.pow(2, k) gives
									// exact powers of two up to 128.
									portMask |= ((int) (Math.pow(2, k)));
								}
							}
						} catch (Exception e1) {
							NmpLogManager.getLogManager().debugLog(e1);
						}

						// The mask is not zero-padded. Ports 1 and 3 give 5, sent as "5:00:00:00";
						// all eight ports give "ff:00:00:00"; no ports give "0:00:00:00".
						String portMaskHex = Integer.toHexString(portMask);
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + j,"h"+portMaskHex+":00:00:00");
						final String newPortMembers = portMaskHex+":00:00:00";
						
						
						//Launch update values
						new Thread(new Runnable() {
							public void run() {
								// If the display is already disposed, the send event is skipped
								// but the SNMP set still runs.
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID]" + vlanId, false);
										}
									});
								}
								
								
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								// The returned boolean decides every later step: the cache update
								// and which result event is raised.
								boolean test = sender.setSELVEVIODeviceData(data, 1);

								//updating main tables to match values
								final boolean testFin = test;
								// The cache is changed only after the device accepted the set, so
								// a failure leaves the old name and members in it.
								if(test){
									if( device.getDeviceHashMapDataSNMP() != null ){
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + j, vlanAlias );
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + j, newPortMembers );
									}
								}
									
								
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
										@Override
										public void run() {
											if(testFin){
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID]" + vlanId, false);
												// Guards against the user having closed the dialog
												// while the set was in progress.
												if( sh != null && !sh.isDisposed())
													txtName.setText(vlanAlias);
											}
											else{
												// On failure the name field is reset from the map
												// read at open; the check boxes keep what the user
												// ticked.
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID]" + vlanId, false);
												if( sh != null && !sh.isDisposed())
													txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + j));
											}
										}
									});
								}
							}	
						}).start();
					}
				});
				btApply.setLayoutData(gd);
				
				gd = new GridData();
				final Button btDelete = new Button(tableComposite, SWT.PUSH);
				btDelete.setText(al.bundle.getString("main.menu.del"));
				btDelete.setLayoutData(gd);
				btDelete.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						//Read all information from shell
						final String vlanAlias = txtName.getText();
						final String vlanId = txtVid.getText();

						HashMap<String, String> data = new HashMap<String, String>();
						// Sets the row status column to 6 (destroy) for this VID, which removes
						// the whole VLAN entry from the device.
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + j,"i6");
						
						//Launch update values
						new Thread(new Runnable() {
							public void run() {
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("main.menu.del") + " " + "VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + "]" + vlanId, false);
										}
									});
								}
								
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test = sender.setSELVEVIODeviceData(data, 1);
								
								//updating main tables to match values
								if( test ){
									
									// On success the five cells of the row are disposed together,
									// so the rows below move up without breaking the five-column
									// grid.
									if( sh != null && !sh.isDisposed()){
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											@Override
											public void run() {
												txtName.dispose();
												txtVid.dispose();
												c.dispose();
												btApply.dispose();
												btDelete.dispose();
												
												// The content size is computed again so the scroll
												// range shrinks to the remaining rows.
												Point pt = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
												tableComposite.setSize(pt);
												tableComposite.update();
											}
										});
									}
									
									// Drops all five columns of the deleted VLAN from the cache,
									// including the untagged and status entries that the table
									// never shows.
									if( device.getDeviceHashMapDataSNMP() != null ){
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.1." + j);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.2." + j);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.3." + j);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.4." + j);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.5." + j);
									}
								}
								
								//Report the result
								final boolean testFin = test;
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
										@Override
										public void run() {
											if(testFin){
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,"VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + " - " + al.bundle.getString("info.txt304"), false);
											}
											else{
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,"VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + " - " + al.bundle.getString("info.txt304_1"), false);
											}
										}
									});
								}
							}	
						}).start();
					}
				});
			}
		}
		
		
		//Set content of compositeObject into the scrollbar
	    Point pt = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// ScrolledComposite shows its content at the content's own size, so the size is set once
		// here after all rows exist, and again after each add or delete.
		tableComposite.setSize(pt);

		sc.setContent(tableComposite);
		
		
		// Add vlan parameters
		{
			// A separator between the VLAN table and the add form.
			rd = new RowData();
			Label vlanLabel = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			vlanLabel.setLayoutData(rd);

			RowData rd3 = new RowData();
			// The add form uses a four-column grid: name, VID, port check boxes and the Add
			// button.
			Composite cAdd = new Composite(grp, SWT.NONE);
			cAdd.setLayoutData(rd3);

			gl = new GridLayout();
			gl.marginHeight = 5;
			gl.marginWidth = 5;
			gl.makeColumnsEqualWidth = false;
			gl.numColumns = 4;
			cAdd.setLayout(gl);
			
			
			//Column headers
			//----------
			String[] headersAdd = { al.bundle.getString("info.txt243"), "VID", al.bundle.getString("info.txt200"), ""};
			for (String string : headersAdd) {
				gd = new GridData();
				label = new Label(cAdd, SWT.NONE);
				label.setText(string);
				label.setLayoutData(gd);
			}
			
			
			final Text txtName;
			gd = new GridData();
			gd.widthHint = 100;
			// The name and VID fields start empty and keep their text after an add.
			txtName = new Text(cAdd, SWT.BORDER);
			txtName.setLayoutData(gd);

			final Text txtVid;
			gd = new GridData();
			gd.widthHint = 50;
			txtVid = new Text(cAdd, SWT.BORDER);
			txtVid.setLayoutData(gd);

			
			gd = new GridData();
			Composite c = new Composite(cAdd, SWT.NONE);
			c.setLayout(new RowLayout(SWT.HORIZONTAL));
			final Button[] portMemberCheckButton = new Button[8];
			
			for (int k = 0; k < portMemberCheckButton.length; k++) {
				RowData editorRd = new RowData();
				portMemberCheckButton[k] = new Button(c, SWT.CHECK);
				portMemberCheckButton[k].setText(k+1+"");
				portMemberCheckButton[k].setLayoutData(editorRd);
			}
			c.pack();
			c.setLayoutData(gd);


			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			// Add creates a new VLAN on the device and, on success, appends a matching row to the
			// table.
			Button btAddVlan = new Button(cAdd, SWT.PUSH);
			btAddVlan.setText(al.bundle.getString("info.txt631"));
			btAddVlan.setLayoutData(gd);
			btAddVlan.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					//Read all information from shell
					final String vlanAlias = txtName.getText();
					final String vlanId = txtVid.getText();

					int portMask = 0;
					try {
						for (int k = 0; k < 8; k++) {
							if (portMemberCheckButton[k].getSelection()) {
								portMask |= ((int) (Math.pow(2, k)));
							}
						}
					} catch (Exception e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					}

					String portMaskHex = Integer.toHexString(portMask);
					final String newPortMembers = portMaskHex+":00:00:00";

					HashMap<String,String> data = new HashMap<String, String>();
					// The create is split into two requests. data sets only the row status to 4
					// (createAndGo), and data1 sets the name and members, because those can be
					// written only once the row exists.
					data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId,"i4");

					HashMap<String, String> data1 = new HashMap<String, String>();
					data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId,"s"+vlanAlias);
					data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId,"h" + portMaskHex+":00:00:00");
					
					// The VID must parse as an int in 1 to 4094 and must not already have a name
					// entry in the map read at open. For example, "0", "4095" and "abc" are
					// rejected. A null map makes containsKey throw, which is caught here, so Add
					// is then always rejected.
					boolean vlanIdValueTest = true;
					try {
						int vlanIdInt = Integer.parseInt(vlanId);
						if( !(vlanIdInt >= 1 && vlanIdInt <=4094) ){
							vlanIdValueTest = false;
						}
						if( vlanIdValueTest ){
							vlanIdValueTest = !(deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanIdInt));
						}
					} catch (Exception e2) {
						vlanIdValueTest = false;
					}
					
					// A failed check never reaches the device; the else branch shows an error box
					// instead.
					if( vlanIdValueTest ){

						//Launch update values
						new Thread(new Runnable() {
							public void run() {
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("info.txt631") + ": " + "VID" + vlanId + ", "+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
										}
									});
								}
								
								
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								// Step one creates the row; the name and members are sent only if
								// this succeeds.
								boolean test = sender.setSELVEVIODeviceData(data, 1);
								if( test ){
									// Step two. test now reflects this request, and that value
									// decides the final result event.
									test = sender.setSELVEVIODeviceData(data1, 1);
									if( test ){
										// The new row is appended at the end of the table, not at
										// its VID position; it is rebuilt in order only when the
										// dialog is opened again.
										if( sh != null && !sh.isDisposed()){
											//Add the new vlan rule to the rule table
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												@Override
												public void run() {
													GridData gd;
													gd = new GridData();
													gd.widthHint = 100;
													// Builds the same five cells as a loaded row, but
													// its listeners key their OIDs on the VID text
													// instead of a captured int.
													final Text txtName = new Text(tableComposite, SWT.BORDER);
													txtName.setText(vlanAlias);
													txtName.setLayoutData(gd);
													
													gd = new GridData();
													gd.widthHint = 50;
													final Text txtVid = new Text(tableComposite, SWT.BORDER);
													txtVid.setEnabled(false);
													txtVid.setText(vlanId);
													txtVid.setLayoutData(gd);
													
													gd = new GridData();
													final Composite c = new Composite(tableComposite, SWT.NONE);
													c.setLayout(new RowLayout(SWT.HORIZONTAL));
													final Button[] portMemberCheckButton = new Button[8];
													
													for (int k = 0; k < portMemberCheckButton.length; k++) {
														RowData editorRd = new RowData();
														portMemberCheckButton[k] = new Button(c, SWT.CHECK);
														portMemberCheckButton[k].setText(k+1+"");
														portMemberCheckButton[k].setLayoutData(editorRd);
													}
													c.pack();
													c.setLayoutData(gd);

													//Set check box according to what's been set
													String portMembers = newPortMembers;
													if (portMembers != null) {
														String[] members = portMembers.split(":");
														if( members.length == 4){
															try {
																String data = Integer.toBinaryString(Integer.parseInt(members[0], 16));
																for(int k= 1; k < 1+data.length(); k++){
																	if( data.charAt(data.length()-1-(k-1)) == '1'){
																		portMemberCheckButton[k-1].setSelection(true);
																	}
																}
															} catch (Exception e) {
																//Do nothing, no port will be preselected...
															}
														}
													}
													
													
													gd = new GridData();
													final Button btApply = new Button(tableComposite, SWT.PUSH);
													btApply.setText(al.bundle.getString("global.buttonApply"));
													btApply.addSelectionListener(new SelectionAdapter() {
														@Override
														public void widgetSelected(SelectionEvent e) {

															//Read all information from shell
															final String vlanAlias = txtName.getText();
															// For rows added in this dialog, the OIDs come from
															// the disabled VID field, which still holds the VID
															// typed at creation.
															final String vlanId = txtVid.getText();

															HashMap<String, String> data = new HashMap<String, String>();
															data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId,"s"+vlanAlias);
															
															int portMask = 0;
															try {
																for (int k = 0; k < 8; k++) {
																	if (portMemberCheckButton[k].getSelection()) {
																		portMask |= ((int) (Math.pow(2, k)));
																	}
																}
															} catch (Exception e1) {
																NmpLogManager.getLogManager().debugLog(e1);
															}

															String portMaskHex = Integer.toHexString(portMask);
															data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId,"h"+portMaskHex+":00:00:00");
															final String newPortMembers = portMaskHex+":00:00:00";
															
															
															//Launch update values
															new Thread(new Runnable() {
																public void run() {
																	if(!GuiDisplay.getDisplayInstance().isDisposed()){
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

																			@Override
																			public void run() {
																				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID" + vlanId + "]", false);
																			}
																		});
																	}
																	
																	
																	DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
																	boolean test = sender.setSELVEVIODeviceData(data, 1);

																	//updating main tables to match values
																	final boolean testFin = test;
																	if(test){
																		if( device.getDeviceHashMapDataSNMP() != null ){
																			device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, vlanAlias );
																			device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, newPortMembers );
																		}
																	}
																	
																	
																	if(!GuiDisplay.getDisplayInstance().isDisposed()){
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
																			@Override
																			public void run() {
																				if(testFin){
																					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + "[" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID" + vlanId + "]", false);
																					if( sh != null && !sh.isDisposed())
																						txtName.setText(vlanAlias);
																				}
																				else{
																					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + "[" + al.bundle.getString("main.menu.edit") + " - " + "VLAN: VID" + vlanId + "]", false);
																					// The restore reads the map taken at open; for a
																					// VLAN created in this dialog it holds no name entry
																					// under this VID.
																					if( sh != null && !sh.isDisposed())
																						txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId));
																				}
																			}
																		});
																	}
																}	
															}).start();
														}
													});
													btApply.setLayoutData(gd);
													
													gd = new GridData();
													final Button btDelete = new Button(tableComposite, SWT.PUSH);
													btDelete.setText(al.bundle.getString("main.menu.del"));
													btDelete.setLayoutData(gd);
													btDelete.addSelectionListener(new SelectionAdapter() {
														@Override
														public void widgetSelected(SelectionEvent e) {

															//Read all information from shell
															final String vlanAlias = txtName.getText();
															final String vlanId = txtVid.getText();

															HashMap<String, String> data = new HashMap<String, String>();
															// Row status 6 deletes the VLAN, as for rows loaded
															// at open.
															data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId,"i6");
															
															//Launch update values
															new Thread(new Runnable() {
																public void run() {
																	if(!GuiDisplay.getDisplayInstance().isDisposed()){
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

																			@Override
																			public void run() {
																				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("main.menu.del") + " " + "VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
																			}
																		});
																	}
																	
																	DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
																	boolean test = sender.setSELVEVIODeviceData(data, 1);
																	
																	//updating main tables to match values
																	if( test ){
																		
																		if( sh != null && !sh.isDisposed()){
																			GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																				@Override
																				public void run() {
																					txtName.dispose();
																					txtVid.dispose();
																					c.dispose();
																					btApply.dispose();
																					btDelete.dispose();
																					
																					Point pt = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
																					tableComposite.setSize(pt);
																					tableComposite.update();
																				}
																			});
																		}
																		
																		if( device.getDeviceHashMapDataSNMP() != null ){
																			device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId);
																			device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId);
																			device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId);
																			device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId);
																			device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId);
																		}
																	}
																	
																	//Report the result
																	final boolean testFin = test;
																	if(!GuiDisplay.getDisplayInstance().isDisposed()){
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
																			@Override
																			public void run() {
																				if(testFin){
																					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,"VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + " - " + al.bundle.getString("info.txt304"), false);
																				}
																				else{
																					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,"VLAN: VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias + " - " + al.bundle.getString("info.txt304_1"), false);
																				}
																			}
																		});
																	}
																}	
															}).start();
														}
													});
													
													// Resizes the table so the scroll range includes the
													// appended row.
													Point pt = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
													tableComposite.setSize(pt);
													tableComposite.update();
												}
											});
										}

										//updating main tables to match values
										if( device.getDeviceHashMapDataSNMP() != null ){
											// Seeds all five cache columns for the new VLAN: the
											// members as sent, forbidden and untagged ports
											// "00:00:00:00", and status "1".
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, vlanAlias );
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, newPortMembers );
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId, "00:00:00:00" );
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId, "00:00:00:00" );
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "1" );
										}
									}
									else{
										//Setting name and members failed: remove the created vlan again
										data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId,"i6");
										sender.setSELVEVIODeviceData(data, 1);
									}
								}

								// One final event reports the whole add; it is an error when
								// either the create or the name and members request failed.
								final boolean testFin = test;
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
										@Override
										public void run() {
											if(testFin){
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "VLAN - " + al.bundle.getString("info.txt303") + ": " + "VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias , false);
											}
											else{
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "VLAN - " + al.bundle.getString("info.txt303_1") + ": " + "VID" + vlanId + ", " + al.bundle.getString("info.txt243") + ": " + vlanAlias , false);
											}
										}
									});
								}
							}	
						}).start();
					}
					else {
						// The range in the message, 0 < VID < 4095, is the same 1 to 4094 that the
						// check enforces.
						MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt1113") + " (0 < VID < 4095)");
						mb.open();
					}
				}
			});
		}
		
		
		
		
		
		
		//Vlan rule parameters
		{
			shGd = new GridData();
			shGd.grabExcessHorizontalSpace = true;
			shGd.horizontalAlignment = GridData.FILL;
			// The second group lists the per-port tag rules in a six-column grid; each port row
			// adds exactly six cells.
			grp = new Group(sh, SWT.NONE);
			grp.setText("Vlan tag rule");
			grp.setLayoutData(shGd);


		    gl = new GridLayout();
		    gl.marginHeight = 5;
		    gl.marginWidth = 5;
		    gl.horizontalSpacing = 15;
		    gl.makeColumnsEqualWidth = false;
		    gl.numColumns = 6;
			grp.setLayout(gl);

			//Headers for vlan rules table
			//----------
			String[] ruleHeaders = { "Port no", "PVID", "Ingress filtering", "Acceptable Frame Types", "Mode", ""};
			for (String string : ruleHeaders) {
				gd = new GridData();
				label = new Label(grp, SWT.NONE);
				label.setText(string);
				label.setLayoutData(gd);
			}
			
			//Separator
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.horizontalSpan = 6;
			label = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			label.setLayoutData(gd);
			
			
			// -1 means the untagged mask is unknown; the Mode combos then stay without a
			// selection.
			int xValue = -1;
			if (existingStaticUntaggedPorts != null) {
				String[] xTable = existingStaticUntaggedPorts.split(":");
				if (xTable != null && xTable.length >= 1) {
					try {
						// Only the first octet is parsed, matching the eight ports shown; a parse
						// failure keeps -1.
						xValue = Integer.parseInt(xTable[0], 16);
					} catch (Exception e) {
					}
				}
			}
			
			// Ports 1 to 8 of the port VLAN table, whose column 1 is the PVID, 2 the acceptable
			// frame types and 3 ingress filtering. A port row appears only when all three values
			// are cached.
			for(int i = 1; i <= 8; i++) {
				final int j = i;
				
				if( deviceData!=null && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i) 
						&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.3." + j) 
						&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.2." + j)){
					gd = new GridData();
					label = new Label(grp, SWT.NONE);
					label.setText(i+"");
					label.setLayoutData(gd);
					
					gd = new GridData();
					gd.widthHint = 50;
					final Text txtPvid = new Text(grp, SWT.BORDER);
					txtPvid.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i));
					txtPvid.setLayoutData(gd);
					
					gd = new GridData();
					gd.horizontalAlignment = GridData.CENTER;
					final Button btIngressFilt = new Button(grp, SWT.CHECK);
					btIngressFilt.setLayoutData(gd);
					// Ingress filtering is a truth value in which "1" means enabled; any other
					// value leaves the box unchecked.
					btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + i).equals("1"));

					gd = new GridData();
					final Combo cbAcceptableFrameTypes = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
					cbAcceptableFrameTypes.setLayoutData(gd);
					cbAcceptableFrameTypes.add("All");
					cbAcceptableFrameTypes.add("OnlyVlanTagged");
					// "1" (admit all) selects "All"; any other value selects "OnlyVlanTagged".
					cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + i).equals("1")? 0 : 1);
					
					gd = new GridData();
					final Combo cbMode = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
					cbMode.setLayoutData(gd);
					cbMode.add("Access");
					cbMode.add("Trunk");
					// Mode is display-only: it is disabled and is never sent by Apply.
					cbMode.setEnabled(false);

					if( xValue != -1 ){
						// Bit i-1 of the untagged mask sets port i. For example, 0x81 (129) sets
						// bits 0 and 7, so ports 1 and 8 show "Trunk" and ports 2 to 7 show
						// "Access".
						int test = (xValue & ((int) Math.pow(2, i-1)));
						if( test != 0 )
							cbMode.select(1);
						else
							cbMode.select(0);
					}
					
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.CENTER;
					Button btApply = new Button(grp, SWT.PUSH);
					btApply.setText(al.bundle.getString("global.buttonApply"));
					btApply.setLayoutData(gd);
					btApply.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							
							//Read values
							final String pvid = txtPvid.getText();
							final int ingressFilt, allowedFrameTypes;						
							// Encoded as a truth value: 1 when checked, 2 when not.
							ingressFilt = btIngressFilt.getSelection() ? 1 : 2;
							// Index 0 ("All") is sent as 1 and the other entry as 2; the combo is
							// preselected at creation, so the index is always 0 or 1.
							allowedFrameTypes = cbAcceptableFrameTypes.getSelectionIndex()==0 ? 1 : 2;
							
							HashMap<String, String> data = new HashMap<String, String>();
							// The PVID is sent with a "g" letter in front, the ingress and frame
							// type values with "i".
							data.put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + j,"g"+pvid);
							data.put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + j,"i"+ingressFilt);
							data.put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + j,"i"+allowedFrameTypes);
						
							
							// The PVID only has to parse and lie in 1 to 4094; it is not checked
							// against the VLANs that exist.
							boolean vlanIdValueTest = true;
							try {
								int vlanIdInt = Integer.parseInt(pvid);
								if( !(vlanIdInt >= 1 && vlanIdInt <=4094) ){
									vlanIdValueTest = false;
								}
							} catch (Exception e2) {
								vlanIdValueTest = false;
							}
							
							if( vlanIdValueTest ){
								//Launch device data updating with snmp
								new Thread(new Runnable() {
									public void run() {
										if(!GuiDisplay.getDisplayInstance().isDisposed()){
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

												@Override
												public void run() {
													EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + "[Edit Port VLAN tag rule: port" + j + "]", false);
												}
											});
										}
										
										
										//Launch snmp communication
										DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
										boolean test = sender.setSELVEVIODeviceData(data, 1);
										
										//Update value is ok
										if( test ){
											if( device.getDeviceHashMapDataSNMP() != null ){
												// The cache keeps the PVID exactly as typed, without
												// the leading letter.
												device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + j,pvid+"");
												device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + j,ingressFilt+"");
												device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + j,allowedFrameTypes+"");
											}
										}
										else{
											//Restore the previous values
											if( sh != null && !sh.isDisposed()){
												GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
													@Override
													public void run() {
														txtPvid.setText(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + j));
														btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + j).equals("1"));
														cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + j).equals("1")? 0 : 1);
													}
												});
											}
										}
										
										final boolean testFin = test;
										if(!GuiDisplay.getDisplayInstance().isDisposed()){
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {										
												@Override
												public void run() {
													if(testFin){
														EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + "[Edit Port VLAN tag rule: port" + j + "]", false);
													}
													else{
														EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + "[Edit Port VLAN tag rule: port" + j + "]", false);
													}
												}
											});
										}
									}
								}).start();
							}
							else {
								MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
								mb.setText(al.bundle.getString("global.error"));
								mb.setMessage(al.bundle.getString("info.txt1113") + " (0 < VID < 4095)");
								mb.open();
							}
						}
					});
				}
			}
		}




		//finish and close elements
		{
			shGd = new GridData();
			shGd.grabExcessHorizontalSpace = true;
			shGd.horizontalAlignment = GridData.FILL;
			grp = new Group(sh, SWT.NONE);
			grp.setLayoutData(shGd);


		    GridLayout grpGl = new GridLayout();
		    grpGl.numColumns = 1;
		    grpGl.makeColumnsEqualWidth = true;
		    grpGl.marginHeight = 5;
		    grpGl.marginWidth = 5;
			grp.setLayout(grpGl);

			GridData grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;
			Button btClose = new Button(grp, SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(grpGd);
			btClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Closing disposes the shell, which ends the event loop below and lets the
					// method return.
					sh.close();
				}
			});
		}
		
		// The shell layout is set only after all groups exist; pack then sizes the dialog to fit
		// them.
		sh.setLayout(shGl);
		sh.pack();
		sh.open();

		// Runs the SWT event loop until the dialog is disposed, which makes the method block its
		// caller like a modal dialog.
		while (!sh.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}
}
