/*
 * Shows the user accounts held in one SNMP table of the switch as an SWT grid and lets the user
 * add, delete and edit them. createWindowContent builds the header row and calls insertEntry once
 * for each row index found under the name column. insertEntry appends one widget per column to
 * five parallel lists and wires the row's delete button. Adding and deleting each send one status
 * write from a background thread and touch widgets only inside syncExec. applyAction later reads
 * the editable widgets from the lists and hands field values and status changes to
 * sendSnmpSetRequest.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MS400834M_SecurityAccount extends MS400834M_ConfigurationWindow{

	public MS400834M_SecurityAccount(DeviceObject device, String windowTitle) {
		super(device,windowTitle);
	}
	
	/**
	 * Five parallel lists hold one entry per shown row, in display order. insertEntry fills them,
	 * and the delete handler empties them together before rebuilding.
	 */
	private ArrayList<Text> txtUserNameList=null;
	private ArrayList<Text> txtPasswordList=null;
	private ArrayList<Text> txtConfirmPasswordList=null;
	private ArrayList<Combo> cbPrivilegeLevelList=null;
	private ArrayList<Button> btDeleteList=null;
	/**
	 * Parent of every row widget. It is kept as a field so the delete handler can rebuild the rows
	 * into it.
	 */
	private Group grpAccounts=null;
	

	@Override
	public void createWindowContent(){
		// Device values keyed by full OID, with the row index as the last part. The same map
		// reference is later passed to addEntry for new rows.
		final HashMap<String,String> data=device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1,false));
		
		GridLayout grid=new GridLayout(5,false);
		grid.horizontalSpacing=15;
		
		grpAccounts=new Group(contentComposite,SWT.NONE);
		grpAccounts.setText("Account Configuration");
		grpAccounts.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false ));
		grpAccounts.setLayout(grid);

		Label l=new Label(grpAccounts,SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,1,1 ));
		l.setText("User name");
		
		l=new Label(grpAccounts,SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,1,1 ));
		l.setText("Password");
		
		l=new Label(grpAccounts,SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,1,1 ));
		l.setText("Confirm Password");
		
		l=new Label(grpAccounts,SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,1,1 ));
		l.setText("Privilege Level");

		l=new Label(grpAccounts,SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,1,1 ));
		l.setText("Delete");		

		l=new Label(grpAccounts,SWT.SEPARATOR|SWT.HORIZONTAL);
		// The separator spans all five columns, so the first account row starts on a fresh grid
		// line.
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,grid.numColumns, 1 ));
		
		txtUserNameList=new ArrayList<Text>();
		txtPasswordList=new ArrayList<Text>();
		txtConfirmPasswordList=new ArrayList<Text>();
		cbPrivilegeLevelList=new ArrayList<Combo>();
		btDeleteList=new ArrayList<Button>();

		// Rows are the row indices present in the name column. With 0 rows, only the
		// headers are shown.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.3.1.1.2.")){
			insertEntry(grpAccounts, i,data,false);
		}
		
		// The button's parent is contentComposite, not the group, so it sits below the grid
		// instead of taking a cell.
		Button btAddEntry=new Button(contentComposite,SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false ));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The next index after the highest row index shown: with rows 1, 3 and 4, row 5 is
				// created.
				addEntry(grpAccounts,getNextRowIndex(btDeleteList),data);
			}
		});
		
	}
	
	/**
	 * Adds one widget to each of the five lists, so the lists stay the same length and index k
	 * always belongs to the same row. The delete and apply loops rely on this.
	 */
	private void insertEntry(final Group grp,int i,HashMap<String,String> data,boolean createNew){
		GridData gridData=new GridData();
		gridData.widthHint=120;
		
		Text txtUserName=new Text(grp,SWT.BORDER);
		txtUserName.setLayoutData(gridData);
		txtUserName.setTextLimit(31);
		// Each widget stores its column OID plus this row index under "oid", and applyAction
		// writes to that key. For example, row 3's name goes to ...1.1.2.3.
		txtUserName.setData("oid",".1.3.6.1.4.1.3181.16.5.1.3.1.1.2."+i);
		txtUserName.setText(data.getOrDefault(txtUserName.getData("oid"), ""));
		// A field is editable only for a new row or when the row's status column holds something
		// other than "1". A missing status counts as "1", so loaded rows with status "1" stay
		// read-only, while a row at "5" stays editable.
		txtUserName.setEnabled(createNew ||  !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i,"1").equals("1")); //no editing!
		txtUserNameList.add(txtUserName);
		
		gridData=new GridData();
		gridData.widthHint=80;
		Text txtPassword=new Text(grp,SWT.BORDER|SWT.PASSWORD);
		txtPassword.setLayoutData(gridData);
		txtPassword.setTextLimit(31);
		txtPassword.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.3.1.1.3."+i);
		txtPassword.setText(data.getOrDefault(txtPassword.getData("oid"), ""));
		txtPassword.setEnabled(createNew ||  !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i,"1").equals("1")); //no editing!
		txtPasswordList.add(txtPassword);
		
		gridData=new GridData();
		gridData.widthHint=80;
		Text txtConfirmPassword=new Text(grp,SWT.BORDER|SWT.PASSWORD);
		txtConfirmPassword.setLayoutData(gridData);
		txtConfirmPassword.setTextLimit(31);
		// This field uses the password OID, so it starts with the same stored text and the two
		// fields match until the user edits one.
		txtConfirmPassword.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.3.1.1.3."+i);
		txtConfirmPassword.setText(data.getOrDefault(txtConfirmPassword.getData("oid"), ""));
		txtConfirmPassword.setEnabled(createNew ||  !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i,"1").equals("1")); //no editing!
		txtConfirmPasswordList.add(txtConfirmPassword);
		
		Combo cbPrivilegeLevel=new Combo(grp,SWT.READ_ONLY);
		cbPrivilegeLevel.setLayoutData(gridData);
		cbPrivilegeLevel.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.3.1.1.4."+i);
		cbPrivilegeLevel.setEnabled(createNew ||  !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i,"1").equals("1")); //no editing!
		// Items are "1" to "15", so list position p holds level p+1. applyAction relies on this
		// mapping.
		for (int j=1;j<=15;j++){
			cbPrivilegeLevel.add(""+j);
		}
		// A stored level outside 1..15 gives indexOf -1, which SWT's select ignores, so nothing is
		// selected.
		cbPrivilegeLevel.select(cbPrivilegeLevel.indexOf(data.getOrDefault(cbPrivilegeLevel.getData("oid"), "1")));
		cbPrivilegeLevelList.add(cbPrivilegeLevel);
		
		final Button btDelete=new Button(grp,SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false ));
		btDelete.setData("oid",".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i);
		// "val" records the row's status as this window knows it. For a new row it is "5", the
		// value addEntry wrote. For a loaded row it is the stored status, or "1" when absent.
		// applyAction compares it against "1".
		btDelete.setData("val",createNew?"5":data.getOrDefault(btDelete.getData("oid"),"1")); 
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabled so a second click can't send another request while this one runs.
				btDelete.setEnabled(false);
				final HashMap<String,String> data=new HashMap<String,String>();
				// A one-entry request that writes "i6" to this row's status column.
				data.put(btDelete.getData("oid").toString(), "i6");
				Thread t=new Thread(new Runnable() {
				@Override
					public void run() {
						final DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						final boolean test=snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (test){
							try{
								// The wait and re-poll run only after a successful write. They
								// come before the UI rebuild, which reads the device's data map.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.3.1");//update!
							}catch(Exception ex){
								NmpLogManager.getLogManager().debugLog(ex);
							}
						}
						final boolean testFin=test;
						// When the display is already disposed, no UI work is queued and the
						// result is dropped.
						if (!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {	
								@Override
								public void run() {
									if (testFin){
										MsgBox.displayBox(grp.getShell(),2, "User Account","User account deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+ " [User Account deleted]",false);
										//recreate window content!
										for (int i=0;i<txtUserNameList.size();i++){
											txtUserNameList.get(i).dispose();
											txtPasswordList.get(i).dispose();
											txtConfirmPasswordList.get(i).dispose();
											cbPrivilegeLevelList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}
										grpAccounts.pack();
										grpAccounts.layout();
										
										// The lists are cleared together after disposal so they
										// start empty and stay parallel for the inserts below.
										txtUserNameList.clear();
										txtPasswordList.clear();
										txtConfirmPasswordList.clear();
										cbPrivilegeLevelList.clear();
										btDeleteList.clear();

										contentComposite.layout();
										contentComposite.pack();
										
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.3.1.1.2.")){
											insertEntry(grpAccounts, i,device.getDeviceHashMapDataSNMP(),false);
										}
										
										contentComposite.layout();
										contentComposite.pack();
										
									}else{
										MsgBox.displayBox(grp.getShell(),1, "User Account","User account not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [User Account not deleted]",false);
										// Re-enabled after a failure so the user can try the
										// delete again.
										btDelete.setEnabled(true);
									}
								}
							});
						}
					}
				});
				t.start();
			}
		});
		btDeleteList.add(btDelete);
	}

	private void addEntry(final Group grp, final int i,final HashMap<String,String> data) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceGetSetDataSNMP sender=new DeviceGetSetDataSNMP(device);
				HashMap<String,String> createRow=new HashMap<String,String>();
				// The row is created on the device first by writing "i5" to its status column.
				// Widgets are added only if that write succeeds.
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.3.1.1.5."+i,"i5");
				final boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				contentComposite.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (test){
							// createNew is true, so all fields start editable and the delete
							// button's "val" is "5".
							insertEntry(grp, i,data,true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							MsgBox.displayBox(contentComposite.getShell(),2,contentComposite.getShell().getText(),"Entry created.");
						}else{
							MsgBox.displayBox(contentComposite.getShell(),1,contentComposite.getShell().getText(),"Entry not created.");
						}
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public void applyAction() {
		//apply changes!
		HashMap<String,String> data1=new HashMap<String,String>();
		
		//set edit stuff
		for (int i=0;i<txtUserNameList.size();i++){
			Button btDelete=btDeleteList.get(i);
			if (!btDelete.getSelection()){
				//only if not selected for delete!
				Text txtUserName=txtUserNameList.get(i);
				// Only enabled widgets are sent, so read-only rows add nothing to data1.
				if (txtUserName.isEnabled()){
					data1.put(txtUserName.getData("oid").toString(), "s"+txtUserName.getText());
				}
				Text txtPassword=txtPasswordList.get(i);
				if (txtPassword.isEnabled()){
					// A mismatch in any row ends the method before sendSnmpSetRequest, so nothing
					// from data1 or data2 is sent.
					if (!txtPassword.getText().equals(txtConfirmPasswordList.get(i).getText())){
						MsgBox.displayBox(contentComposite.getShell(),1,contentComposite.getShell().getText(),"Password and confirm password do not match.");
						return;
					}
					data1.put(txtPassword.getData("oid").toString(), "s"+txtPassword.getText());
				}
				Combo cbPrivilegeLevel=cbPrivilegeLevelList.get(i);
				if (cbPrivilegeLevel.isEnabled()){
					// Converts list position to level. Position 0 is sent as "i1" and position 14
					// as "i15".
					data1.put(cbPrivilegeLevel.getData("oid").toString(), "i"+(cbPrivilegeLevel.getSelectionIndex()+1));
				}
			}
		}
		
		//set row status to 1 for every row that is not yet at status 1
		HashMap<String,String> data2=new HashMap<String,String>();
		// Driven by the "val" set at row creation. A row added with "5" gets "i1" here, while a
		// row loaded with "1" is skipped.
		for (Button btDelete:btDeleteList){
			String val=btDelete.getData("val").toString();
			if (!val.equals("1")){
				data2.put(btDelete.getData("oid").toString(), "i1");
			}
		}
		// The table OID is passed with both maps: field values in data1 and status changes in
		// data2.
		sendSnmpSetRequest(new String[]{
			"1.3.6.1.4.1.3181.16.5.1.3.1"
		}, data1, data2);
	}
}
