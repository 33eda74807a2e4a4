/*
 * Shows a 16-row user account table for four switch device types and edits or deletes one row at a
 * time over SNMP. Rows are filled from the device's cached SNMP map, and every input starts
 * disabled. Edit calls createNewTableEntry on the row's Active OID, unlocks privilege, username
 * and password, and turns into Apply. Apply replaces the registered widget list with that row's
 * inputs, writes them with defaultApplyAction, confirms the entry, then relocks the row. Delete
 * calls deleteTableEntry on the same OID.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_SystemManagementUserSetting extends Utepo_ConfigurationWindow{
	
	public Utepo_SystemManagementUserSetting(DeviceObject device, String windowTitle) {
		super(device, windowTitle);
		// The shared apply action is hidden; changes go out only through each row's Edit/Apply and
		// Delete buttons.
		super.hideApplyAction(true);
	}

	@Override
	protected void createWindowContent() {
		final HashMap<String, String> data = this.device.getDeviceHashMapDataSNMP();
		this.contentComposite.setLayout(new GridLayout(1, false));
		
		String tableEntryOid = null;
		
		if (this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)) {
			tableEntryOid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(this.device)+".5.3.1.1";
		}
		
		// Any other device type leaves tableEntryOid null, so the window stays empty.
		if(tableEntryOid==null) {
			return;
		}
		
		String[] tableHeaders = new String[] {"User No","Access Privilege", "Username", "Password", "Active", "Edit/Delete"};
		Group grp = createTableGroup("", tableHeaders);
		
		// Rows are numbered 1 to 16, and that number is the last OID segment of every cell in the
		// row.
		int tableLength = 16; 
		
		for(int i=0; i<tableLength; i++) {
			int colIdx = 1;
			int rowIdx = i+1;
			String oid;
			// Cell OIDs follow tableEntryOid.column.row, with colIdx stepping 1 to 5 across the
			// row. For i = 0 the suffixes are .1.1, .2.1, .3.1, .4.1 and .5.1.
			oid = tableEntryOid+"."+(colIdx++)+"."+(rowIdx);
			Label l = new Label(grp, SWT.NONE);
			l.setText(String.valueOf(rowIdx));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			l.setData("oid", oid);
			
			oid = tableEntryOid+"."+(colIdx++)+"."+(rowIdx);
			Combo cb = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			for (int u = 1; u <= 15; u++) {
				cb.add(""+u);
			}
			cb.setText(data.getOrDefault(oid,"-"));
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 50;
			cb.setLayoutData(gd);
			cb.setData("oid", oid);
			cb.setData("type", "i");
			// valuesMap gives the integer for each combo index: index 0 ("1") maps to 1, and index
			// 14 ("15") maps to 15.
			cb.setData("valuesMap", new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
			cb.setToolTipText("Access Privilege of accounting.");
			cb.setEnabled(false);
			
			oid = tableEntryOid+"."+(colIdx++)+"."+(rowIdx);
			Text txtUserName = new Text(grp, SWT.BORDER);
			txtUserName.setText(data.getOrDefault(oid, "-"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 100;
			txtUserName.setLayoutData(gd);
			txtUserName.setData("oid", oid);
			txtUserName.setData("type", "s");
			txtUserName.setToolTipText("The user name of accounting.");
			txtUserName.setEnabled(false);
			
			oid = tableEntryOid+"."+(colIdx++)+"."+(rowIdx);
			Text txtPass = new Text(grp, SWT.BORDER);
			txtPass.setText(data.getOrDefault(oid, "-"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 100;
			txtPass.setLayoutData(gd);
			txtPass.setData("oid", oid);
			txtPass.setData("type", "s");
			txtPass.setToolTipText("The password of the accounting");
			txtPass.setEnabled(false);
			
			oid = tableEntryOid+"."+(colIdx++)+"."+(rowIdx);
			Button bt = new Button(grp, SWT.CHECK);
			// The Active box is checked only for a cached "1". It stays disabled and is changed
			// only by the Apply and Delete handlers.
			boolean selected = data.getOrDefault(oid, "0").equals("1");
			bt.setSelection(selected);
			bt.setLayoutData(new GridData());
			bt.setData("oid", oid);
			bt.setData("type", "i");
			bt.setEnabled(false);
			
			// After five post-increments colIdx is 6 here, so every row gets an action cell
			// holding Edit and Delete.
			if(colIdx==6) {
				GridLayout actionsCmpGl = new GridLayout(2, false);
				actionsCmpGl.marginWidth = 0;
				actionsCmpGl.marginTop = 0;
				actionsCmpGl.marginRight = 0;
				actionsCmpGl.marginLeft = 0;
				actionsCmpGl.marginHeight = 0;
				actionsCmpGl.marginBottom = 0;
				final Composite rowActions = new Composite(grp, SWT.NONE);
				rowActions.setLayout(actionsCmpGl);
				rowActions.setLayoutData(new GridData());
				
				// oid still holds the fifth (Active) column's OID, so Edit and Delete both address
				// the row through it, for example suffix .5.1 for row 1.
				final String editOid = oid;
				final Button btEdit = new Button(rowActions, SWT.PUSH);
				btEdit.setText("Edit");
				btEdit.setData("mode", "edit");
				btEdit.setLayoutData(new GridData());
				btEdit.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The "mode" data toggles between "edit" and "apply", so one button drives
						// both steps; a null or other value does nothing.
						String mode = (String) btEdit.getData("mode");
						if(mode!=null && mode.equals("edit")) {
							//Create/Add new table entry to the snmp agent
							boolean status = createNewTableEntry(editOid, 3);
							if(status) {
								cb.setEnabled(true);
								// Index 0 selects privilege 1, so an edited entry never starts
								// blank.
								cb.select(0);
								txtUserName.setEnabled(true);
								txtPass.setEnabled(true);
								
								//update the button so apply action will be available
								btEdit.setData("mode", "apply");
								btEdit.setText("Apply");
								btEdit.pack();
								rowActions.pack();
								grp.pack();
								sh.pack();
							}else {
								MessageDialog.openError(sh, "Edit user", "Action error!");
							}
						}
						else if(mode!=null && mode.equals("apply")) {
							// Clearing first leaves only this row's privilege, username and
							// password registered when defaultApplyAction(false) runs; the Active
							// box is not sent.
							clearSnmpWidgetsList();
							//collect the data from the widget and add it to snmpWidgetsList to be sent to the snmp agent.
							ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
							snmpWidgetsList.add(cb);
							snmpWidgetsList.add(txtUserName);
							snmpWidgetsList.add(txtPass);
							Utepo_SystemManagementUserSetting.this.addSnmpWidgetsList(snmpWidgetsList);
							//Apply the data to the snmp agent
							boolean status = defaultApplyAction(false);
							if(status) {
								//Update the new entry to the snmp agent
								status = createNewTableEntry(editOid, 1);
							}
							// If the write or the follow-up createNewTableEntry(editOid, 1) fails,
							// the inputs are blanked and Active is cleared; on success Active is
							// checked.
							if(!status) {
								//clear the data; update view
								cb.setText("");
								txtUserName.setText("");
								txtPass.setText("");
								bt.setSelection(false);
							}else {
								bt.setSelection(true);
							}
							// Both outcomes relock the row and return the button to Edit mode,
							// then re-pack the layout for the shorter label.
							cb.setEnabled(false);
							txtUserName.setEnabled(false);
							txtPass.setEnabled(false);
							btEdit.setData("mode", "edit");
							btEdit.setText("Edit");
							btEdit.pack();
							rowActions.pack();
							grp.pack();
							sh.pack();
						}
					}
				});
				final String deleteOid = oid;
				Button btDelete = new Button(rowActions, SWT.PUSH);
				btDelete.setText("Delete");
				btDelete.setLayoutData(new GridData());
				btDelete.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// deleteTableEntry receives the row's Active OID and 6. On success the
						// privilege and username are blanked and Active is cleared; otherwise an
						// error dialog opens.
						boolean status = deleteTableEntry(deleteOid, 6);
						if(status) {
							cb.setText("");
							txtUserName.setText("");
							bt.setSelection(false);
						}else {
							MessageDialog.openError(sh, "Delete user", "User not deleted!");
						}
					}
				});
			}
		}
	}

	@Override
	protected void applyAction() {
		
	}
}
