/*
 * Builds a modal SWT dialog that shows and changes a switch's VLAN settings. It reads current
 * values from the device's cached SNMP string map and writes changes through DeviceGetSetDataSNMP.
 * The top section sets VLAN mode, GVRP and management VID; the composite c below it holds one
 * mode-specific panel (port-based editing, IEEE 802.1Q port and group editing, or nothing), and
 * each create method swaps that panel by disposing vlanEditGrp first. Each write runs on a new
 * thread: it logs a send event, sets values on the device, updates the cache only on success, then
 * uses syncExec for result events and widget updates.
 */
package com.selvevio.device.expertLineSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * One instance tracks one dialog's mode panel through its two fields, so the create methods and
 * the background completion handlers all work on the same c and vlanEditGrp.
 */
public class SwitchExpertWindowVlanSettings {

	/**
	 * Parent of the mode-specific panel; assigned in displayExpertSwitchWindow and passed to every
	 * create method, including the rebuilds triggered from worker threads after a successful send.
	 */
	private Composite c = null;
	//single parts that need to be disposed
	private Group vlanEditGrp = null;

	/**
	 * Opens the dialog for one device and blocks in its own event loop until the shell is
	 * disposed, so the caller continues only after the window closes; device must be non-null
	 * because its address is read immediately.
	 */
	public void displayExpertSwitchWindow(Shell parentShell, DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		final Shell sh = new Shell(parentShell, SWT.TITLE | SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		sh.setText("VLAN - " + device.getDeviceAddress());
		// Places the dialog 100 px left of the parent's horizontal centre and 20 px below its top;
		// e.g. parent at x=200 with width 800 gives x = 200 + 400 - 100 = 500.
		sh.setLocation(parentShell.getLocation().x + (parentShell.getSize().x / 2) - 100, parentShell.getLocation().y+20);
		sh.setImage(parentShell.getImage());

		// The shell layout is prepared here but only attached by setLayout near the end, after
		// every child widget exists.
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		shGl.makeColumnsEqualWidth = true;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;

		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);

		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		GridData grpGd = new GridData();


		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt279"));
		l.setLayoutData(grpGd);


		grpGd = new GridData();
		grpGd.horizontalAlignment = GridData.BEGINNING;
		// Item order is the protocol mapping: index 0 is port-based, index 1 is IEEE 802.1Q, index
		// 2 leads to createDisabledGroup; the value read and sent is always the index plus one.
		final Combo cbVlanMode = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
		cbVlanMode.add(al.bundle.getString("info.txt573"));
		cbVlanMode.add("IEEE 802.1Q");
		cbVlanMode.add(al.bundle.getString("info.txt425"));
		cbVlanMode.setLayoutData(grpGd);
		//set
		if(device.getDeviceHashMapDataSNMP()!=null&&device.getDeviceHashMapDataSNMP().containsKey("vlanOperationMode.0")){
			try{
				int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanOperationMode.0"));
				cbVlanMode.select(x-1);
			}
			catch(Exception e1){
				cbVlanMode.select(2);
			}
		}
		else
			cbVlanMode.select(2);

		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt593"));
		l.setLayoutData(grpGd);


		grpGd = new GridData();
		grpGd.horizontalAlignment = GridData.BEGINNING;
		final Button btGvrp = new Button(grp, SWT.CHECK);
		btGvrp.setLayoutData(grpGd);
		//set
		if(device.getDeviceHashMapDataSNMP()!=null&&device.getDeviceHashMapDataSNMP().containsKey("vlanGVRP.0")){
			if(device.getDeviceHashMapDataSNMP().get("vlanGVRP.0").equals("1"))
				btGvrp.setSelection(true);
		}

		grpGd = new GridData();

		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt594"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 50;
		grpGd.horizontalAlignment = GridData.BEGINNING;

		final Text txtMgntVlanId = new Text(grp, SWT.BORDER);
		txtMgntVlanId.setLayoutData(grpGd);
		//set
		if(device.getDeviceHashMapDataSNMP()!=null&&device.getDeviceHashMapDataSNMP().containsKey("vlanMgtVID.0")){
			txtMgntVlanId.setText(device.getDeviceHashMapDataSNMP().get("vlanMgtVID.0"));
		}
		else{
			txtMgntVlanId.setText("0");
		}

		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace  = true;
		grpGd.horizontalAlignment = GridData.FILL;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace  = true;
		grpGd.horizontalAlignment = GridData.FILL;
		Button btApp = new Button(grp, SWT.PUSH);
		btApp.setText(al.bundle.getString("global.buttonApply"));
		btApp.setLayoutData(grpGd);
		// Widget state is read here on the display thread and packed into maps before the worker
		// starts, because SWT widgets may only be touched on the display thread; the worker sees
		// only the maps.
		btApp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// The defaults "1" and "17" serve SNMP_SWITCH_EXPERT_8TX and any type not listed;
				// only the old 8TX changes the type part as well. This same mapping is repeated in
				// every send handler below and all copies must stay in step.
				String devId[] = {"1"};
				String devType[] = {"17"};
				if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
					devId[0] = "1";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
					devId[0] = "64";
					devType[0] = "303";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
					devId[0] = "3";
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
					devId[0] = "2";

				HashMap<String, String> data1 = new HashMap<String, String>();
				// The OID is the fixed prefix, the type part, ".1.", the id part and the column
				// suffix; e.g. a 6TX with 802.1Q chosen gives ".1.3.6.1.4.1.3181.17.1.3.3.1.1.0"
				// with value "i2".
				data1.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.1.0", "i"+(cbVlanMode.getSelectionIndex()+1));

				HashMap<String, String> data2 = new HashMap<String, String>();
				// GVRP and management VID are only sent in 802.1Q mode; a ticked box sends 1, an
				// unticked one 2.
				if(cbVlanMode.getSelectionIndex()==1){
					data2.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.2.0", "i"+((btGvrp.getSelection()==true)?1:2));
				}
				HashMap<String, String> data3 = new HashMap<String, String>();
				if(cbVlanMode.getSelectionIndex()==1){
					// The VID text is sent exactly as typed, with no range or number check in this
					// handler.
					data3.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.3.0", "i"+txtMgntVlanId.getText());
				}
				// Sets run one after another on the worker: mode first, then GVRP, then VID, each
				// only if the one before succeeded; test ends holding the last result, which
				// decides the final event.
				new Thread(new Runnable() {
					public void run() {
						// ---> eventLog
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,al.bundle.getString("msg.txt36")+" [Vlan mode]", false);
								}
							});
						}
						// <--- eventLog

						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						// The sender object is shared by all three sets so each uses the same
						// device.
						boolean test = sender.setSELVEVIODeviceData(data1,1);

						// The cache stores the value without its leading letter, so "i2" is cached
						// as "2", the same form the combo reads when the dialog opens.
						if(test){
							if(data1.containsKey(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.1.0")){
								device.getDeviceHashMapDataSNMP().put("vlanOperationMode.0", 
										data1.get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.1.0").substring(1));
							}
						}
						if(test&&data2.size()>0){
							test = sender.setSELVEVIODeviceData(data2,1);
							if(test){
								if(data2.containsKey(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.2.0")){
									device.getDeviceHashMapDataSNMP().put("vlanGVRP.0", 
											data2.get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.2.0").substring(1));
								}
							}
						}
						if(test&&data3.size()>0){
							test = sender.setSELVEVIODeviceData(data3,1);
							if(test){
								if(data3.containsKey(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.3.0")){
									device.getDeviceHashMapDataSNMP().put("vlanMgtVID.0", 
											data3.get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.3.0").substring(1));
								}
							}
						}
						// Copied into a final local so the anonymous Runnable below can read it.
						final boolean testFin = test;
						// ---> eventLog
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if(testFin){
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" [Vlan mode]", false);

										//last visual update
										if(sh!=null&&!sh.isDisposed()){
											if(cbVlanMode.getSelectionIndex()==0)
												createPortBasedGroup(c, device);								
											else if(cbVlanMode.getSelectionIndex()==1)
												createIee802Group(c, device);								
											else
												createDisabledGroup(c);								
										}
									}
									else
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" [Vlan mode]", false);
								}
							});
						}
						// <--- eventLog
					}
				}).start();
			}
		});

		// The group layout is attached only after all its children have been created.
		grp.setLayout(grpGl);

		GridData editShGridData = new GridData();
		editShGridData.grabExcessHorizontalSpace = true;
		editShGridData.horizontalAlignment = GridData.FILL;

		// Created after the top group, so in the one-column shell layout it sits between the
		// settings group and the close group.
		c = new Composite(sh, SWT.NONE);
		c.setLayoutData(editShGridData);
		// Initial enable state matches the combo listener below: GVRP and VID are editable only in
		// 802.1Q mode.
		if(cbVlanMode.getSelectionIndex()==1){
			btGvrp.setEnabled(true);
			txtMgntVlanId.setEnabled(true);
		}
		else{
			btGvrp.setEnabled(false);
			txtMgntVlanId.setEnabled(false);
		}
		if(cbVlanMode.getSelectionIndex()==0)
			createPortBasedGroup(c, device);
		else if(cbVlanMode.getSelectionIndex()==1)
			createIee802Group(c, device);
		else
			createDisabledGroup(c);



		// Changing the combo sends nothing. It toggles the two fields and shows an editing panel
		// only when the new selection matches the mode cached for the device; e.g. cached "1" and
		// user picks index 1 shows the disabled panel until Apply succeeds.
		cbVlanMode.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(cbVlanMode.getSelectionIndex()==1){
					btGvrp.setEnabled(true);
					txtMgntVlanId.setEnabled(true);
				}
				else{
					btGvrp.setEnabled(false);
					txtMgntVlanId.setEnabled(false);
				}
				// When the cache has no mode key the panel is left as it was; a non-numeric cached
				// value shows the disabled panel.
				if(device.getDeviceHashMapDataSNMP()!=null&&device.getDeviceHashMapDataSNMP().containsKey("vlanOperationMode.0")){
					try{
						int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanOperationMode.0"));
						if(x-1==0&&cbVlanMode.getSelectionIndex()==0)
							createPortBasedGroup(c, device);
						else if(x-1==1&&cbVlanMode.getSelectionIndex()==1)
							createIee802Group(c, device);
						else
							createDisabledGroup(c);
					}
					catch(Exception e1){
						createDisabledGroup(c);
					}
				}
			}
		});

		//exit group
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;

		// The grp variable is reused for the bottom group that holds only the Close button.
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);

		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grp.setLayout(grpGl);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;

		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				sh.close();
			}
		});

		//END - exit group

		sh.setLayout(shGl);
		// pack sizes the shell to its content before it is shown.
		sh.pack();
		sh.open();

		// Standard SWT modal loop: dispatch pending events and sleep when idle until the shell is
		// disposed by Close or the title bar.
		while (!sh.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}

	/**
	 * Builds the port-based panel: a list of active groups, an edit area with name, VID and two
	 * lists that move ports between available and member, an Add/Edit button and a Delete button.
	 * The handlers share vidIndex and the cache to map list entries back to table rows.
	 */
	private void createPortBasedGroup(Composite c, final DeviceObject device){
		if(vlanEditGrp!=null){
			vlanEditGrp.dispose();
		}
		//main group
		c.setLayout(new FillLayout());
		// FillLayout on c lets the single panel fill the composite.
		vlanEditGrp = new Group(c, SWT.NONE);
		vlanEditGrp.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt573"));

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.widthHint = 100;

		final List listVlan = new List(vlanEditGrp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
		listVlan.setLayoutData(gd);

		//init
		final ArrayList<Integer> vidIndex = new ArrayList<Integer>();

		// vidIndex collects each row index from 1 to 4094 that has a vlanPortBasedIndex key; the
		// select and delete handlers walk it to turn a list entry back into a row number.
		for (int i = 1; i <= 4094; i++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedIndex."+i)){
				vidIndex.add(i);
			}							
		}

		// Only rows with a name, a VID and status "1" are listed, as "name -> vid=N", e.g. "office
		// -> vid=10". The handlers match list text against this same format, so any change here
		// must also be made there.
		for (int vidPos = 0; vidPos < vidIndex.size(); vidPos++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+vidIndex.get(vidPos))&&
					device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus."+vidIndex.get(vidPos))&&
					device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus."+vidIndex.get(vidPos)).equals("1")&&
					device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+vidIndex.get(vidPos)))
				listVlan.add((device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+vidIndex.get(vidPos)))+" -> vid="+(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+vidIndex.get(vidPos))));
		}

		//buttons group
		gd = new GridData();
		gd.verticalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;

		// In the two-column panel this group sits right of the list and spans two rows, leaving
		// the Delete button alone under the list in the second row.
		Group grpAction = new Group(vlanEditGrp, SWT.NONE);
		grpAction.setLayoutData(gd);

		//delete button

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		final Button btDelete = new Button(vlanEditGrp, SWT.PUSH);
		btDelete.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del"));
		btDelete.setLayoutData(gd);

		// Panel layout attached after its children.
		vlanEditGrp.setLayout(gl);


		// Three columns: labels with fields spanning two, then three headers, then available list,
		// add/remove buttons and member list.
		final GridLayout glAction = new GridLayout();
		glAction.numColumns = 3;
		glAction.makeColumnsEqualWidth = false;

		GridData gdAction = new GridData();

		Label l = new Label(grpAction, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt595"));
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalSpan = 2;
		gdAction.widthHint = 70;
		gdAction.horizontalAlignment = GridData.BEGINNING;
		final Text txtName = new Text(grpAction, SWT.BORDER);
		txtName.setLayoutData(gdAction);

		gdAction = new GridData();
		l = new Label(grpAction, SWT.NONE);
		l.setText("Vlan ID");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalSpan = 2;
		gdAction.widthHint = 70;
		gdAction.horizontalAlignment = GridData.BEGINNING;

		final Text txtVlanId = new Text(grpAction, SWT.BORDER);
		txtVlanId.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.horizontalSpan = 3;
		new Label(grpAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt563"));
		l.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText("<- - ->");
		l.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText("VLAN "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt596"));
		l.setLayoutData(gdAction);


		//list ports trunks
		gdAction = new GridData();
		gdAction.verticalSpan = 2;
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = GridData.FILL;

		final List listPort = new List(grpAction, SWT.H_SCROLL | SWT.BORDER); 
		listPort.setLayoutData(gdAction);

		// Counts consecutive swPortMgtPortName keys from 1, stopping at the first gap or at 18,
		// then lists those names in index order; e.g. keys 1 to 8 present and 9 missing gives
		// eight entries. The same count is repeated after each select, delete and apply.
		int grpNo = 0;
		for (int i = 1; i <= 18; i++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
				grpNo++;
			else
				break;
		}
		for (int i = 1; i <= grpNo; i++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
				listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName."+i));
		}

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = GridData.END;

		Button btAddPort = new Button(grpAction, SWT.PUSH);
		btAddPort.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.add")+" ->");
		btAddPort.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.verticalSpan = 2;
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = GridData.FILL;

		// Member ports of the group being edited; it starts empty and is filled when a group is
		// selected.
		final List listVlanPort = new List(grpAction, SWT.BORDER);
		listVlanPort.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = GridData.BEGINNING;
		final Button btRemovePort = new Button(grpAction, SWT.PUSH);
		btRemovePort.setText("<- "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del"));
		btRemovePort.setLayoutData(gdAction);


		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.horizontalSpan = 3;
		new Label(grpAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdAction);


		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = GridData.FILL;
		gdAction.horizontalSpan = 3;
		Button btEditAddApply = new Button(grpAction, SWT.PUSH);
		btEditAddApply.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.add")+"/"+
				ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.edit"));
		btEditAddApply.setLayoutData(gdAction);


		grpAction.setLayout(glAction);



		// Finds the selected row by rebuilding the display text of each listed row and comparing;
		// the first match wins, so two rows with the same name and VID resolve to the lower index.
		listVlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(listVlan.getSelectionCount()==1){

					// One-element array so the value can be set inside the loop and read later; -1
					// means no row matched and nothing is filled in.
					final int index[] = {-1};
					//get index;
					for (int i = 0; i < vidIndex.size(); i++) {
						if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+vidIndex.get(i))&&
								device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus."+vidIndex.get(i))&&
								device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus."+vidIndex.get(i)).equals("1")&&
								device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+vidIndex.get(i))){
							if(listVlan.getItem(listVlan.getSelectionIndex()).equals(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+vidIndex.get(i))+" -> vid="+device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+vidIndex.get(i)))){
								index[0] = vidIndex.get(i);
								break;
							}
						}
					}
					if(index[0]!=-1){
						//get values from selection
						txtName.setText(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+index[0]));
						txtVlanId.setText(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+index[0]));
						// The row index is stored on the VID field under "index"; Add/Edit reads
						// it to tell an edit (set) from a new group (null).
						txtVlanId.setData("index", index[0]);

						//get ports from mgt info
						listPort.removeAll();
						listVlanPort.removeAll();
						int grpNo = 0;
						for (int x = 1; x <= 18; x++) {
							if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+x))
								grpNo++;
							else
								break;
						}
						for (int x = 1; x <= grpNo; x++) {
							if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+x))
								listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName."+x));
						}						

						//see which ports need to be added to VlanPorts
						String portMembers = device.getDeviceHashMapDataSNMP().get("vlanPortBasedMembers."+index[0]);

						if(portMembers!=null){
							String members[] = portMembers.split(":");						
							if(members.length == 3){
								// Any parse failure in the blocks or the trunk bitmaps ends
								// decoding; ports already moved stay in the member list.
								try{
									ArrayList<Integer> trunkPorts = new ArrayList<Integer>();

									for (int x = 0; x < 3; x++) {
										// Example "3:80:1": "3" is binary "11" giving ports 1 and
										// 2; "80" is "10000000" giving port 16; "1" gives port 17.
										// toBinaryString drops leading zeros, so the inner loop
										// only visits up to the highest set bit of each block.
										String data = Integer.toBinaryString(Integer.parseInt(members[x],16));
										int startPort = 1;
										if(x==0)
											startPort = 1;
										else if(x==1)
											startPort = 9;
										else if(x==2)
											startPort = 17;

										for (int y=startPort; y < startPort+data.length(); y++) {
											// The rightmost binary character is the lowest port of
											// the block, so bit offset y-startPort is read
											// counting from the end.
											if(data.charAt((data.length()-1)-(y-startPort))=='1'){
												String port="";
												// Built names must equal the names in
												// swPortMgtPortName to be found; a set bit whose
												// built name is not in the available list is kept as
												// a candidate trunk port.
												if(y<=9)
													port = "Port.0"+y;
												else
													port = "Port."+y;
												if(listPort.indexOf(port)!=-1){
													listPort.remove(port);
													listVlanPort.add(port);
												}
												else{
													//append id to test for trunk ports
													trunkPorts.add(y);
												}
											}
										}
									}

									//test for trunk ports

									for (int x = 1; x <= 4; x++) {
										if(device.getDeviceHashMapDataSNMP().containsKey("swPortTrunkAggregatorMemberPorts."+x)){
											String tmp[] = device.getDeviceHashMapDataSNMP().get("swPortTrunkAggregatorMemberPorts."+x).split(":");
											if(tmp!=null&&tmp.length==3){
												String xxx1 = Integer.toBinaryString(Integer.parseInt(tmp[0],16));
												String xxx2 = Integer.toBinaryString(Integer.parseInt(tmp[1],16));
												String xxx3 = Integer.toBinaryString(Integer.parseInt(tmp[2],16));

												for (int y = 0; y < trunkPorts.size(); y++) {
													// bitIndex is 0-based across all ports; e.g. port 10
													// gives bitIndex 9 and offset 1 inside block 1.
													int bitIndex = trunkPorts.get(y) - 1;
													boolean test = false;
													if(trunkPorts.get(y)<=8){
														if(xxx1.length()>bitIndex){
															if(xxx1.charAt(xxx1.length()-1-bitIndex)=='1')
																test = true;
														}
													}
													else if(trunkPorts.get(y)<=16)
													{
														// each member block holds 8 ports, so the bit is relative to the block
														if(xxx2.length()>bitIndex-8){
															if(xxx2.charAt((xxx2.length()-1)-(bitIndex-8))=='1')
																test = true;
														}
													}
													else{
														if(xxx3.length()>bitIndex-16){
															if(xxx3.charAt((xxx3.length()-1)-(bitIndex-16))=='1')
																test = true;
														}
													}

													if(test&&listPort.indexOf("Trunk."+x)!=-1){
														listPort.remove("Trunk."+x);
														listVlanPort.add("Trunk."+x);
													}
												}
											}

										}
									}
								}
								catch(Exception e1){
									// error parse number										
								}
							}
						}
					}
				}
			}
		});

		// Deletes the selected group's row on the device, and on success removes it from the
		// cache, vidIndex and the list.
		btDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				if(listVlan.getSelectionCount()==1){
					final int index[] = {-1};
					// The list position is captured now because the worker later removes the entry
					// by this position.
					final int selectionIndex[] = {listVlan.getSelectionIndex()};
					final String grpName[] = {""};
					for (int i = 0; i < vidIndex.size(); i++) {
						if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+vidIndex.get(i))&&
								device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus."+vidIndex.get(i))&&
								device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus."+vidIndex.get(i)).equals("1")&&
								device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+vidIndex.get(i))){
							if(listVlan.getItem(listVlan.getSelectionIndex()).equals(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+vidIndex.get(i))+" -> vid="+device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+vidIndex.get(i)))){
								index[0] = vidIndex.get(i);
								grpName[0] = device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+vidIndex.get(i));
								break;
							}
						}
					}

					if(index[0]!=-1){
						String devId[] = {"1"};
						String devType[] = {"17"};
						if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
							devId[0] = "1";
						}
						else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
							devId[0] = "64";
							devType[0] = "303";
						}
						else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
							devId[0] = "3";
						else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
							devId[0] = "2";
						HashMap<String, String> data1 = new HashMap<String, String>();
						// Deleting writes 4 to the row's status column (suffix .3.1.4.1.5 plus
						// row); no other column is sent.
						data1.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.5."+index[0], 
								"i4");
						//delete
						new Thread(new Runnable() {
							public void run() {
								// ---> eventLog
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											EventManager.getEventManager().userDeviceEvent(
													EventManager.getCurrentUserName(),
													device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36")+" [Delete VLAN grpName="+grpName[0]+"]", false);
										}
									});
								}
								// <--- eventLog

								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test = sender.setSELVEVIODeviceData(data1,1);
								// On success the five cache keys for the row are removed, so later
								// scans no longer see it.
								if(test){
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedIndex."+index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedGroupName."+index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedVid."+index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedMembers."+index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedStatus."+index[0]);
									// The cast makes ArrayList.remove take the Integer overload
									// and remove the row value, not the element at that position.
									vidIndex.remove((Integer)index[0]);

									if(listVlan!=null&&!listVlan.isDisposed()){
										// The reset runs on the display thread: remove the entry
										// if the position is still in range, clear the name, VID
										// and stored index, and rebuild the available list with
										// the member list emptied.
										listVlan.getDisplay().syncExec(new Runnable() {
                                            public void run() {
												if(listVlan!=null&&!listVlan.isDisposed()&&listVlan.getItemCount()>selectionIndex[0])
													listVlan.remove(selectionIndex[0]);
												txtName.setText("");
												txtVlanId.setText("");
												txtVlanId.setData("index", null);

												//get ports from mgt info
												listPort.removeAll();
												int grpNo = 0;
												for (int i = 1; i <= 18; i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
														grpNo++;
													else
														break;
												}
												for (int i = 1; i <= grpNo; i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
														listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName."+i));
												}														
												listVlanPort.removeAll();

											}
										});
									}
								}
								final boolean testFin = test;
								// ---> eventLog
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											if(testFin)
												EventManager.getEventManager().deviceEvent(
														device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [Delete VLAN grpName="+grpName[0]+"]", false);
											else
												EventManager.getEventManager().deviceEvent(
														device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [Delete VLAN grpName="+grpName[0]+"]", false);
										}
									});
								}
								// <--- eventLog
							}
						}).start();
					}
				}
				else{
					// With no selection a warning is shown and nothing is sent.
					MessageBox mb = new MessageBox(listVlan.getShell(), SWT.ICON_WARNING);
					mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt597"));
					mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
			        mb.open();
				}
			}
		});

		// Add and remove only move selected names between the two lists; nothing reaches the
		// device until Add/Edit.
		btAddPort.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(listPort.getSelectionCount()>0){
					for(String x : listPort.getSelection()){
						listPort.remove(x);
						listVlanPort.add(x);
					}
				}
			}
		});

		btRemovePort.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(listVlanPort.getSelectionCount()>0){
					for(String x : listVlanPort.getSelection()){
						listVlanPort.remove(x);
						listPort.add(x);
					}
				}
			}
		});

		// Checks run in order: name and VID not blank (spaces ignored), member list not empty,
		// then VID an integer from 1 to 4094. Each failure shows its own box, so blank fields and
		// an empty list show two boxes.
		btEditAddApply.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				boolean test = true;
				if(txtName.getText().replace(" ", "").equals("")||txtVlanId.getText().replace(" ", "").equals("")){
					test = false;
					MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
					mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
					mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt598"));
					mb.open();
				}
				if(listVlanPort.getItemCount()==0){
					test = false;
					MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
					mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
					mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt599"));
					mb.open();
				}

				if(test){
					try{
						// parseInt reads the raw text, so " 10" fails here even though it passed
						// the blank check; "0" gives the range box and "abc" the info.txt600 box.
						int vid = Integer.parseInt(txtVlanId.getText());
						if(vid<1||vid>4094){
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
							mb.setMessage("1 <= VID <= 4094!");
							mb.open();
						}
					}
					catch(Exception e1){
						test = false;
						MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
						mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
						mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt600"));
						mb.open();
					}
				}

				// Stays -1 when validation fails or no free row exists, and the send block below
				// then does nothing.
				final int editedIndex[] = {-1};
				if(test){
					ArrayList<String> names = new ArrayList<String>();
					ArrayList<String> vids = new ArrayList<String>();
					int firstFree = -1;
					// Rows 1 to 4094 holding both a name and a VID are collected whatever their
					// status; the first row lacking either becomes firstFree, the target row for a
					// new group. If every row is taken, firstFree stays -1 and no send happens,
					// with no message.
					for (int i = 1; i <= 4094; i++) {
						if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+i)&&
								device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+i)){
							names.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+i));
							vids.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+i));
						}
						else{
							if(firstFree==-1)
								firstFree = i;
						}
					}
					// Adding rejects a name or VID already present in any row; comparison is on
					// exact strings, so "010" and "10" count as different.
					if(txtVlanId.getData("index")==null){
						editedIndex[0] = firstFree;
						if(names.contains(txtName.getText())||vids.contains(txtVlanId.getText())){
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
							mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt601"));
							mb.open();
						}
					}
					else{
						// For an edit, the row's own old name and VID are removed from the lists
						// first so keeping them does not count as a duplicate; ArrayList.remove
						// drops only the first equal entry.
						editedIndex[0] = ((Integer)txtVlanId.getData("index")).intValue();
						String oldName = "";
						String oldVid = "";
						if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+editedIndex[0])){
							oldName = device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+editedIndex[0]);
							names.remove(oldName);
						}
						if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+editedIndex[0])){
							oldVid = device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+editedIndex[0]);
							vids.remove(oldVid);
						}
						if(names.contains(txtName.getText())||vids.contains(txtVlanId.getText())){
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
							mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt601"));
							mb.open();
						}
					}
				}

				if(test&&editedIndex[0]!=-1){
					String devId[] = {"1"};
					String devType[] = {"17"};
					if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
						devId[0] = "1";
					}
					else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
						devId[0] = "64";
						devType[0] = "303";
					}
					else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
						devId[0] = "3";
					else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
						devId[0] = "2";

					//edit name
					final String grpName = txtName.getText();
					//edit vid
					final String vidId = txtVlanId.getText();
					//edit ports
					HashMap<String, String> data1 = new HashMap<String, String>();
					// The name goes to column .2 with prefix "s" and the VID to column .3 with
					// prefix "i", both indexed by the target row.
					data1.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.2."+editedIndex[0], 
							"s"+txtName.getText());
					data1.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.3."+editedIndex[0], 
							"i"+txtVlanId.getText());
					String portList[] = listVlanPort.getItems();


					int x1 = 0;
					int x2 = 0;
					int x3 = 0;
					try{
						// Member names become bitmaps: "Port.NN" sets one bit in its block,
						// "Trunk.N" ORs in all three member blocks of that trunk. Example Port.03,
						// Port.10, Port.17 gives x1=4, x2=2, x3=1, sent as "h4:2:1". A parse error
						// is logged and the bits set so far are kept.
						for (int i = 0; i < portList.length; i++) {
							int portNo = -1;							
							if(portList[i].indexOf("Port.")!=-1){
								portNo = Integer.parseInt(portList[i].replace("Port.", ""));
								if(portNo<=8)
									x1|=(int)Math.pow(2, (portNo-1));
								else if(portNo<=16)
									x2|=(int)Math.pow(2, (portNo-8)-1);
								else
									x3|=(int)Math.pow(2, (portNo-16)-1);
							}
							else if(portList[i].indexOf("Trunk.")!=-1){
								int trunkNo = Integer.parseInt(portList[i].replace("Trunk.", ""));
								if(device.getDeviceHashMapDataSNMP().containsKey("swPortTrunkAggregatorMemberPorts."+trunkNo)){
									String members[] = device.getDeviceHashMapDataSNMP().get("swPortTrunkAggregatorMemberPorts."+trunkNo).split(":");
									if(members.length==3){
										x1|=Integer.parseInt(members[0], 16);
										x2|=Integer.parseInt(members[1], 16);
										x3|=Integer.parseInt(members[2], 16);
									}
								}
							}
						}
					}
					catch(Exception ex){
						NmpLogManager.getLogManager().debugLog(ex);
					}

					// toHexString gives lowercase digits with no padding, e.g. 0 -> "0" and 255 ->
					// "ff"; the cache stores this same text, which the selection handler decodes
					// again.
					String xx1 = Integer.toHexString(x1);
					String xx2 = Integer.toHexString(x2);
					String xx3 = Integer.toHexString(x3);
					data1.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.4."+editedIndex[0], 
							"h"+xx1+":"+xx2+":"+xx3);

					// Stored in the cache on success, without the leading letter.
					final String portMembers = xx1+":"+xx2+":"+xx3;

					//activation status
					HashMap<String, String> data2 = new HashMap<String, String>();
					// The status column is written twice: data2 holds 2, sent before the row
					// contents, and data3 holds 1, sent after them. They use the same key, so they
					// must stay in separate maps.
					data2.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.5."+editedIndex[0], 
							"i2");

					HashMap<String, String> data3 = new HashMap<String, String>();
					data3.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.4.1.5."+editedIndex[0], 
							"i1");


					// Sends only when at least one bit is set; e.g. a list holding only a trunk
					// with no cached member key yields all zeros and nothing is sent, with no
					// message.
					if(x1!=0||x2!=0||x3!=0){
						//cancel if no port selected


						new Thread(new Runnable() {
							public void run() {
								// ---> eventLog
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											EventManager.getEventManager().userDeviceEvent(
													EventManager.getCurrentUserName(),
													device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36")+" [Ad/Edit VLAN grpName="+grpName+"]", false);
										}
									});
								}
								// <--- eventLog

								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

								// Order is status 2, then name/VID/members, then status 1, each
								// only if the previous step succeeded; a failed step leaves the
								// later flags true and the final result false.
								boolean test1 = sender.setSELVEVIODeviceData(data2,1);
								boolean test2 = true;
								boolean test3 = true;
								if(test1)
									test2 = sender.setSELVEVIODeviceData(data1,1);
								if(test1&&test2)
									test3 = sender.setSELVEVIODeviceData(data3,1);

								if(test1&&test2&&test3){
									// The cache changes only when all three sets succeed, and it
									// sets status "1" so the row passes the list filter.
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedIndex."+editedIndex[0], editedIndex[0]+"");
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedGroupName."+editedIndex[0], grpName);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedVid."+editedIndex[0], vidId);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedMembers."+editedIndex[0], portMembers);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedStatus."+editedIndex[0], "1");
								}
								// The list and vidIndex are rebuilt from the cache even after a
								// failure; since the cache is unchanged then, the list shows the
								// earlier state, and the form is cleared either way.
								if(listVlan!=null&&!listVlan.isDisposed()){
									listVlan.getDisplay().syncExec(new Runnable() {
										public void run() {
											if(listVlan!=null&&!listVlan.isDisposed()){
												//visual update
												listVlan.removeAll();
												vidIndex.clear();
												for (int i = 1; i <= 4094; i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedIndex."+i)){
														vidIndex.add(i);
													}							
												}

												for (int i = 0; i < vidIndex.size(); i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName."+vidIndex.get(i))&&
															device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus."+vidIndex.get(i))&&
															device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus."+vidIndex.get(i)).equals("1")&&
															device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid."+vidIndex.get(i)))
														listVlan.add((device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName."+vidIndex.get(i)))+" -> vid="+(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid."+vidIndex.get(i))));
												}

												txtName.setText("");
												txtVlanId.setText("");
												txtVlanId.setData("index", null);

												//get ports from mgt info
												listPort.removeAll();
												int grpNo = 0;
												for (int i = 1; i <= 18; i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
														grpNo++;
													else
														break;
												}
												for (int i = 1; i <= grpNo; i++) {
													if(device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName."+i))
														listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName."+i));
												}
												listVlanPort.removeAll();
											}

										}
									});
								}
								// The non-short-circuit & gives the same result as && for these
								// booleans.
								final boolean testFin = test1&test2&test3;
								// ---> eventLog
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											if(testFin)
												EventManager.getEventManager().deviceEvent(
														device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [Ad/Edit VLAN grpName="+grpName+"]", false);
											else
												EventManager.getEventManager().deviceEvent(
														device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [Ad/Edit VLAN grpName="+grpName+"]", false);
										}
									});
								}
								// <--- eventLog
							}
						}).start();
					}
				}
			}
		});



		//END - list ports trunks

		//END - main group


		//FINISH
		c.layout();
		// Packing the composite and then the shell resizes the dialog to fit the new panel.
		c.pack();
		c.getShell().pack();
		c.getShell().layout();

	}

	/**
	 * Builds the 802.1Q panel. On the left is a row per port with link type, untagged VID and
	 * tagged VIDs, plus an Apply; on the right a list of 802.1Q groups whose name can be edited or
	 * deleted. Both sends end by rebuilding this panel from the cache.
	 */
	private void createIee802Group(Composite c, final DeviceObject device){
		if(vlanEditGrp!=null){
			vlanEditGrp.dispose();
		}
		//main group
		c.setLayout(new FillLayout());
		// The panel title is fixed text, not taken from the bundle.
		vlanEditGrp = new Group(c, SWT.NONE);
		vlanEditGrp.setText("IEEE 802.1Q");

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;

		Group grp = new Group(vlanEditGrp, SWT.NONE);
		grp.setLayoutData(gd);

		//grp grp content
		final GridLayout glGrp = new GridLayout();
		glGrp.numColumns = 4;
		glGrp.makeColumnsEqualWidth = false;
		GridData gdGrp = new GridData();	

		Label l = new Label(grp, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt151"));
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();		
		l = new Label(grp, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt602"));
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();		
		l = new Label(grp, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt603"));
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();		
		l = new Label(grp, SWT.NONE);
		// The hint shows the tagged VID format, which is sent as typed, as a string.
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt604")+" (i.e 1,2,3-6)");
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = GridData.FILL;
		gdGrp.horizontalSpan = 4;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdGrp);


		// Counts consecutive vlanIEEE8021QIndex keys from 1, stopping at the first gap or at 18;
		// the widget arrays have that size and row r uses slot r-1.
		int numGroups = 0;
		for (int i = 1; i <= 18; i++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QIndex."+i))
				numGroups++;
			else
				break;
		}	

		// Final arrays so the per-row listeners and the Apply handler can reach each row's
		// widgets.
		final Combo cbLinkType[] = new Combo[numGroups];
		final Text txtUntagged[] = new Text[numGroups];
		final Text txtTagged[] = new Text[numGroups];
		for (int portRow = 1; portRow <= numGroups; portRow++) {

			gdGrp = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setLayoutData(gdGrp);
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QPortName."+portRow))
				l.setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QPortName."+portRow));

			gdGrp = new GridData();
			cbLinkType[portRow-1] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			cbLinkType[portRow-1].add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt605"));
			cbLinkType[portRow-1].add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt606"));
			cbLinkType[portRow-1].add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt607"));
			cbLinkType[portRow-1].setLayoutData(gdGrp);
			//set
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QLinkType."+portRow)){
				try{
					int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QLinkType."+portRow));
					cbLinkType[portRow-1].select(x-1);
				}
				catch(Exception e1){
					cbLinkType[portRow-1].select(0);
				}
			}
			else
				cbLinkType[portRow-1].select(0);

			gdGrp = new GridData();
			gdGrp.widthHint = 90;
			txtUntagged[portRow-1] = new Text(grp, SWT.BORDER);
			txtUntagged[portRow-1].setLayoutData(gdGrp);
			//set
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QUntaggedVid."+portRow)){
				// An untagged VID of "0" is shown as an empty field.
				if(!device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QUntaggedVid."+portRow).equals("0"))			
					txtUntagged[portRow-1].setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QUntaggedVid."+portRow));
			}

			gdGrp = new GridData();
			gdGrp.widthHint = 90;
			txtTagged[portRow-1] = new Text(grp, SWT.BORDER);
			txtTagged[portRow-1].setLayoutData(gdGrp);
			//set
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QTaggedVids."+portRow)){
				if(!device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QTaggedVids."+portRow).equals("No available tagged vid."))			
					txtTagged[portRow-1].setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QTaggedVids."+portRow));
			}


			// Index 0 enables only untagged, index 1 only tagged, index 2 both; Apply sends only
			// enabled fields.
			if(cbLinkType[portRow-1].getSelectionIndex()==0){
				txtUntagged[portRow-1].setEnabled(true);
				txtTagged[portRow-1].setEnabled(false);
			}
			else if(cbLinkType[portRow-1].getSelectionIndex()==1){
				txtUntagged[portRow-1].setEnabled(false);
				txtTagged[portRow-1].setEnabled(true);
			}
			else{
				txtUntagged[portRow-1].setEnabled(true);
				txtTagged[portRow-1].setEnabled(true);
			}

			// Final copy of the loop counter so the listener keeps its own row.
			final int row = portRow;
			cbLinkType[portRow-1].addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					if(cbLinkType[row-1].getSelectionIndex()==0){
						txtUntagged[row-1].setEnabled(true);
						txtTagged[row-1].setEnabled(false);
					}
					else if(cbLinkType[row-1].getSelectionIndex()==1){
						txtUntagged[row-1].setEnabled(false);
						txtTagged[row-1].setEnabled(true);
					}
					else{
						txtUntagged[row-1].setEnabled(true);
						txtTagged[row-1].setEnabled(true);
					}
				}
			});
		}

		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = GridData.FILL;
		gdGrp.horizontalSpan = 4;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = GridData.FILL;
		gdGrp.horizontalSpan = 4;
		Button btApplyPorts = new Button(grp, SWT.PUSH);
		btApplyPorts.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply"));
		btApplyPorts.setLayoutData(gdGrp);
		btApplyPorts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				String devId[] = {"1"};
				String devType[] = {"17"};
				if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
					devId[0] = "1";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
					devId[0] = "64";
					devType[0] = "303";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
					devId[0] = "3";
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
					devId[0] = "2";
				// Both maps are keyed by row number as text, "1" to "N", each holding that row's
				// OID-to-value map.
				HashMap<String, HashMap<String, String>> data1 = new HashMap<String, HashMap<String,String>>();
				HashMap<String, HashMap<String, String>> data2 = new HashMap<String, HashMap<String,String>>();
				for (int i = 0; i < cbLinkType.length; i++) {
					HashMap<String, String> tmp = new HashMap<String, String>();
					// E.g. row 2 with link type index 1 gives key suffix ".3.1.5.1.3.2" and value
					// "i2".
					tmp.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.3."+(i+1),"i"+(cbLinkType[i].getSelectionIndex()+1));
					data1.put(""+(i+1), tmp);

					tmp = new HashMap<String, String>();
					if(txtUntagged[i].isEnabled())
						tmp.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.4."+(i+1),"i"+txtUntagged[i].getText());
					if(txtTagged[i].isEnabled())
						tmp.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.5."+(i+1),"s"+txtTagged[i].getText());
					data2.put(""+(i+1), tmp);
				}
				new Thread(new Runnable() {
					public void run() {
						// ---> eventLog
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36")+" [802.1Q Vlan configuration]", false);
								}
							});
						}
						// <--- eventLog

						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						boolean test = true;

						// HashMap key order is not numeric, so rows may be sent in any order; the
						// loop stops at the first failed set, leaving later rows unsent and the
						// result false.
						Object keySet[] = data1.keySet().toArray();										
						for (int i = 0; i < keySet.length; i++) {
							test = sender.setSELVEVIODeviceData(data1.get(keySet[i]),1);
							if(test){

								// Link type is cached before the VLAN IDs are sent, so a row whose
								// ID send fails still has its new link type cached.
								device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QLinkType."+keySet[i], data1.get(keySet[i]).get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.3."+keySet[i]).substring(1));
								test = sender.setSELVEVIODeviceData(data2.get(keySet[i]),1);
								if(test){										
									if(data2.get(keySet[i]).containsKey(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.4."+keySet[i]))
										device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QUntaggedVid."+keySet[i], data2.get(keySet[i]).get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.4."+keySet[i]).substring(1));
									if(data2.get(keySet[i]).containsKey(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.5."+keySet[i]))
										device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QTaggedVids."+keySet[i], data2.get(keySet[i]).get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.5.1.5."+keySet[i]).substring(1));
								}
								else
									break;
							}
							else
								break;								
						}	



						final boolean testFin = test;
						// ---> eventLog
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if(testFin)
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [802.1Q Vlan configuration]", false);
									else
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [802.1Q Vlan configuration]", false);
								}
							});
						}
						// <--- eventLog

						if(btApplyPorts!=null&&!btApplyPorts.isDisposed()){
							device.devicePoolData();

							btApplyPorts.getDisplay().syncExec(new Runnable() {
                                public void run() {
									createIee802Group(c, device);
								}
							});
						}

					}
				}).start();

			}
		});

		grp.setLayout(glGrp);

		//END - ALL PORTS
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;

		grp = new Group(vlanEditGrp, SWT.NONE);
		grp.setLayoutData(gd);

		final GridLayout glGrpS = new GridLayout();
		glGrpS.numColumns = 4;
		glGrpS.makeColumnsEqualWidth = false;

		gdGrp = new GridData();
		gdGrp.horizontalSpan = 2;
		gdGrp.verticalSpan = 3;
		gdGrp.widthHint = 85;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.FILL;


		final List listGrpVlan = new List(grp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
		listGrpVlan.setLayoutData(gdGrp);

		// Lists every index from 1 to 4094 that has both a group VID and a group name, as "name ->
		// vid=N".
		for (int grpRow = 1; grpRow <= 4094; grpRow++) {
			if(device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QGroupVid."+grpRow)&&device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QGroupName."+grpRow)){
				listGrpVlan.add((device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupName."+grpRow))+" -> vid="+(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupVid."+grpRow)));
			}
		}

		gdGrp = new GridData();
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.END;
		l = new Label(grp, SWT.NONE);
		l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt595"));
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.widthHint = 50;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.END;
		final Text txtGrpName = new Text(grp, SWT.BORDER);
		txtGrpName.setLayoutData(gdGrp);

		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("VID");
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.widthHint = 50;
		// Read-only, so only the group name can be changed.
		final Text txtGrpVid = new Text(grp, SWT.BORDER | SWT.READ_ONLY);
		txtGrpVid.setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.horizontalSpan = 2;
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = GridData.FILL;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.BEGINNING;
		final Button btApplyGrp = new Button(grp, SWT.PUSH);
		btApplyGrp.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply"));
		// Apply and Delete stay disabled until a group is selected.
		btApplyGrp.setEnabled(false);
		btApplyGrp.setLayoutData(gdGrp);

		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = GridData.FILL;
		gdGrp.horizontalSpan = 2;
		final Button btGrpDelete = new Button(grp, SWT.PUSH);
		btGrpDelete.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del"));
		btGrpDelete.setLayoutData(gdGrp);
		btGrpDelete.setEnabled(false);


		grp.setLayout(glGrpS);

		listGrpVlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The entry is split at " -> vid=": before it is the name, after it (offset 8) the
				// VID; e.g. "mgmt -> vid=5" gives "mgmt" and "5".
				if(listGrpVlan.getSelection()!=null&&listGrpVlan.getSelection().length==1){
					String selection = listGrpVlan.getSelection()[0];
					String grpName = (selection.indexOf(" -> vid=")!=-1)?selection.substring(0, selection.indexOf(" -> vid=")):"";
					String grpVid = (selection.indexOf(" -> vid=")!=-1)?selection.substring(selection.indexOf(" -> vid=")+8):"";

					txtGrpName.setText(grpName);
					txtGrpVid.setText(grpVid);
					btApplyGrp.setEnabled(true);
					btGrpDelete.setEnabled(true);
				}
			}
		});

		btApplyGrp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String devId[] = {"1"};
				String devType[] = {"17"};
				if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
					devId[0] = "1";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
					devId[0] = "64";
					devType[0] = "303";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
					devId[0] = "3";
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
					devId[0] = "2";
				if(listGrpVlan.getSelection()!=null&&listGrpVlan.getSelection().length==1){
					final String oldString = listGrpVlan.getSelection()[0]; 
					// The list position plus one is used as the table row in the OID and the cache
					// key.
					final int selectionIndex = listGrpVlan.getSelectionIndex()+1;
					final String newName = txtGrpName.getText();
					final String newVid = txtGrpVid.getText();
					HashMap<String, String> data = new HashMap<String, String>();
					// Only the name column (.3.1.6.1.2) is sent, with prefix "s".
					data.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.6.1.2."+selectionIndex, "s"+newName);

					new Thread(new Runnable() {
						public void run() {
							// ---> eventLog
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36")+" [802.1Q Vlan Group Name vid="+newVid+"]", false);
									}
								});
							}
							// <--- eventLog

							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

							boolean test = sender.setSELVEVIODeviceData(data,1);

							if(test){
								device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupName."+selectionIndex, data.get(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.6.1.2."+selectionIndex).substring(1));
							}
							final boolean testFin = test;
							// ---> eventLog
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										if(testFin){
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [802.1Q Vlan Group Name vid="+newVid+"]", false);
											// The entry is found by its old text, not by position;
											// if that text is gone the list is left as it is.
											int index = listGrpVlan.indexOf(oldString);
											if(index!=-1){
												listGrpVlan.setItem(index, newName+" -> vid="+newVid);
											}
										}
										else{
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [802.1Q Vlan Group Name vid="+newVid+"]", false);
										}
									}
								});
							}
							// <--- eventLog
						}
					}).start();
				}


			}
		});

		btGrpDelete.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String devId[] = {"1"};
				String devType[] = {"17"};
				if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX){
					devId[0] = "1";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD){
					devId[0] = "64";
					devType[0] = "303";
				}
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
					devId[0] = "3";
				else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
					devId[0] = "2";
				if(listGrpVlan.getSelection()!=null&&listGrpVlan.getSelection().length==1){
					final String oldString = listGrpVlan.getSelection()[0]; 
					final String grpVid = (oldString.indexOf(" -> vid=")!=-1)?oldString.substring(oldString.indexOf(" -> vid=")+8):"";
					final int selectionIndex = listGrpVlan.getSelectionIndex()+1;
					// The item count is captured so the worker knows how many cache rows to shift
					// down.
					final int count = listGrpVlan.getItemCount();
					HashMap<String, String> data = new HashMap<String, String>();
					// Deleting writes 2 to the group's status column (.3.1.6.1.3).
					data.put(".1.3.6.1.4.1.3181."+devType[0]+".1."+devId[0]+".3.1.6.1.3."+selectionIndex, "i2");

					new Thread(new Runnable() {
						public void run() {
							// ---> eventLog
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36")+" [802.1Q Delete Vlan Group vid="+grpVid+"]", false);
									}
								});
							}
							// <--- eventLog

							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

							boolean test = sender.setSELVEVIODeviceData(data,1);

							if(test){
								device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupVid."+selectionIndex);
								device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupName."+selectionIndex);
								device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupStatus."+selectionIndex);

								// Rows after the deleted one move down by one in the cache; e.g.
								// count 4 and row 2 deleted moves rows 3 and 4 to 2 and 3, and the
								// keys of row 4 are removed.
								for (int i = selectionIndex+1; i <= count; i++) {
									String data1 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupVid."+i);
									String data2 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupName."+i);
									String data3 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupStatus."+i);

									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupVid."+i);
									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupName."+i);
									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupStatus."+i);

									device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupVid."+(i-1),data1);
									device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupName."+(i-1),data2);
									device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupStatus."+(i-1),data3);
								}
							}
							final boolean testFin = test;
							// ---> eventLog
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										if(testFin){
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [802.1Q Delete Vlan Group vid="+grpVid+"]", false);
											// The entry is removed by the captured position, then
											// the form is cleared and its buttons disabled.
											listGrpVlan.remove(selectionIndex-1);
											txtGrpName.setText("");
											txtGrpVid.setText("");
											btApplyGrp.setEnabled(false);
											btGrpDelete.setEnabled(false);
										}
										else{
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [802.1Q Delete Vlan Group vid="+grpVid+"]", false);
										}
									}
								});
							}
							// <--- eventLog

							if(btApplyPorts!=null&&!btApplyPorts.isDisposed()){
								// As with Apply, devicePoolData is called and the panel is rebuilt
								// after the result event, whether or not the delete succeeded.
								device.devicePoolData();

								btApplyPorts.getDisplay().syncExec(new Runnable() {
                                    public void run() {
										createIee802Group(c, device);
									}
								});
							}
						}
					}).start();
				}
			}
		});
		//END - GROUPS

		vlanEditGrp.setLayout(gl);

		//END - main group



		//FINISH
		c.layout();
		c.pack();
		c.getShell().pack();
		c.getShell().layout();

	}

	/**
	 * The disabled mode shows no panel: the current one is disposed and the composite and shell
	 * shrink to the top and close sections.
	 */
	private void createDisabledGroup(Composite c){
		if(vlanEditGrp!=null){
			vlanEditGrp.dispose();
		}
		// Dropping the layout leaves the empty composite to pack to its minimum size.
		c.setLayout(null);
		c.pack();
		c.getShell().pack();
		c.getShell().layout();
	}
}
