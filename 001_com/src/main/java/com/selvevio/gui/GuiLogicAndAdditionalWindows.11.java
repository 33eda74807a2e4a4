package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DeviceListGenerator;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class GuiLogicAndAdditionalWindows {

    /**
     * This must be set before the window is shown, because every label and message reads its text
     * from al.bundle.
     */
    public ApplicationLogic al;

    /**
     * Displays stocktaking export options and writes a CSV inventory file.
     */
    public void displayStockTakingListWindow(Shell parentShell) {
        // Application modal blocks input to every other window of the application while this
        // dialog is open.
        final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(al.bundle.getString("stock.title.1"));
        // The dialog's left edge is placed 100 pixels left of the parent's horizontal centre and
        // 50 pixels below its top. For example, a parent at x=200 that is 800 wide gives
        // x=200+400-100=500.
        shell.setLocation((parentShell.getLocation().x + (parentShell.getSize().x / 2)) - 100, parentShell.getLocation().y + 50);
        GridLayout shellGl = new GridLayout();
        shellGl.numColumns = 1;
        shellGl.makeColumnsEqualWidth = true;
        shellGl.marginWidth = 5;
        shellGl.marginHeight = 5;
        shell.setLayout(shellGl);
        GridData shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        GridLayout grpGl = new GridLayout();
        // Two columns give one label followed by its checkbox on each row.
        grpGl.numColumns = 2;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grpGl.horizontalSpacing = 15;
        Group grp = new Group(shell, SWT.NONE);
        grp.setText(al.bundle.getString("stock.txt1"));
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);

        /** Generate the group for the component filters. */
        GridData grpGd = new GridData();
        Label l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt843"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilSwitch = new Button(grp, SWT.CHECK);
        // All device class filters start selected, so the default export covers every component
        // type.
        btFilSwitch.setSelection(true);
        btFilSwitch.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("stock.txt2") + "/10G");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilMod = new Button(grp, SWT.CHECK);
        btFilMod.setSelection(true);
        btFilMod.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt844"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilCwdm = new Button(grp, SWT.CHECK);
        btFilCwdm.setSelection(true);
        btFilCwdm.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt845"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btCompConv = new Button(grp, SWT.CHECK);
        btCompConv.setSelection(true);
        btCompConv.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText("IP MUX/TDM MUX");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btMuxes = new Button(grp, SWT.CHECK);
        btMuxes.setSelection(true);
        btMuxes.setLayoutData(grpGd);

        /** Generate the group for device data filtering. */
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        // Six columns hold three label and checkbox pairs per row. The 17 data fields therefore
        // fill five full rows plus one row with two pairs.
        grpGl.numColumns = 6;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grpGl.horizontalSpacing = 15;
        grp = new Group(shell, SWT.NONE);
        grp.setText(al.bundle.getString("stock.txt4"));
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt232"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddGroup = new Button(grp, SWT.CHECK);
        btAddGroup.setLayoutData(grpGd);

        //Article Number
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.art"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddArtNo = new Button(grp, SWT.CHECK);
        btAddArtNo.setLayoutData(grpGd);
        // Only article number and serial number are preselected. Every other data field is opt in.
        btAddArtNo.setSelection(true);

        //Serial Number
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.ser"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSerialNo = new Button(grp, SWT.CHECK);
        btAddSerialNo.setLayoutData(grpGd);
        btAddSerialNo.setSelection(true);

        //Firmware Version
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt37"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddFv = new Button(grp, SWT.CHECK);
        btAddFv.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt708"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddDevName = new Button(grp, SWT.CHECK);
        btAddDevName.setLayoutData(grpGd);

        //SysContact
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt12"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSysContact = new Button(grp, SWT.CHECK);
        btAddSysContact.setLayoutData(grpGd);

        //SysLocation
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt14"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSysLocation = new Button(grp, SWT.CHECK);
        btAddSysLocation.setLayoutData(grpGd);

        //DHCP mode
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt17"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddDhcpMode = new Button(grp, SWT.CHECK);
        btAddDhcpMode.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.ip"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddIpAddress = new Button(grp, SWT.CHECK);
        btAddIpAddress.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.mask"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSubnet = new Button(grp, SWT.CHECK);
        btAddSubnet.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.gate"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddGate = new Button(grp, SWT.CHECK);
        btAddGate.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.mac"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddMac = new Button(grp, SWT.CHECK);
        btAddMac.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt946"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddInventoryStr = new Button(grp, SWT.CHECK);
        btAddInventoryStr.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt323"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddHwVer = new Button(grp, SWT.CHECK);
        btAddHwVer.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1006"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddLastPoll = new Button(grp, SWT.CHECK);
        btAddLastPoll.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1005"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddLastResponse = new Button(grp, SWT.CHECK);
        btAddLastResponse.setLayoutData(grpGd);


        //uptime
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt11"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddUptime = new Button(grp, SWT.CHECK);
        btAddUptime.setLayoutData(grpGd);

        // Generate the group for device configuration.
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        grpGl.numColumns = 2;
        grpGl.makeColumnsEqualWidth = false;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        // This group has no title, unlike the other groups. Its two rows hold the configuration
        // and port status options.
        grp = new Group(shell, SWT.NONE);

        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("label.addCfg") + " (" + al.bundle.getString("deviceFamily.msG5Switches") + ")");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddConfiguration = new Button(grp, SWT.CHECK);
        btAddConfiguration.setLayoutData(grpGd);

        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("label.addPortStatus") + " (for MS653410MX)");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddPortStatus = new Button(grp, SWT.CHECK);
        btAddPortStatus.setLayoutData(grpGd);

        /** Generate the group for the button for file generation and window closing. */
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        grpGl.numColumns = 2;
        grpGl.makeColumnsEqualWidth = true;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);
        grpGd = new GridData();
        grpGd.grabExcessHorizontalSpace = true;
        grpGd.horizontalAlignment = GridData.FILL;
        // The generate button and the close button share a two column row of equal width.
        final Button btGen = new Button(grp, SWT.PUSH);
        btGen.setText(al.bundle.getString("stock.button"));
        btGen.setLayoutData(grpGd);

        btGen.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                FileDialog fd = new FileDialog(shell, SWT.SAVE);
                fd.setText(al.bundle.getString("global.save"));
                String[] filterExt = {"*.csv"};
                fd.setFilterExtensions(filterExt);
                // The suggested file name starts with the branding value for "company", e.g.
                // "X_devices_list.csv" for a value of "X".
                fd.setFileName(Versionization.getBrandingData("company") + "_devices_list.csv");
                String selected = fd.open();
                // A cancelled dialog returns null and an empty name is also rejected. In both
                // cases the options window stays open so the user can retry.
                if ((selected == null) || (selected.equals(null)) || (selected.equals("")))
                    return;

                // Generate the stocktaking data.
                DeviceListGenerator list = new DeviceListGenerator();
                // Filters are read when the button is pressed, not when the dialog is built, so
                // the user's last changes are used.
                boolean switches = btFilSwitch.getSelection();
                boolean modular = btFilMod.getSelection();
                boolean convertes = btCompConv.getSelection();
                boolean cwdm = btFilCwdm.getSelection();
                boolean muxes = btMuxes.getSelection();
                // The flags are passed by position, so their order is the contract with the
                // generator. Index 0 is group, 1 article number, 2 serial number, 3 firmware, 4
                // device name, 5 contact, 6 location, 7 DHCP mode, 8 IP, 9 subnet, 10 gateway, 11
                // MAC, 12 inventory string, 13 hardware version, 14 last poll, 15 last response
                // and 16 uptime. Inserting or reordering a checkbox means updating this array in
                // the same place.
                boolean[] info = {btAddGroup.getSelection(), btAddArtNo.getSelection(), btAddSerialNo.getSelection(),
                        btAddFv.getSelection(),
                        btAddDevName.getSelection(), btAddSysContact.getSelection(), btAddSysLocation.getSelection(),
                        btAddDhcpMode.getSelection(), btAddIpAddress.getSelection(),
                        btAddSubnet.getSelection(), btAddGate.getSelection(), btAddMac.getSelection(),
                        btAddInventoryStr.getSelection(), btAddHwVer.getSelection(),
                        btAddLastPoll.getSelection(), btAddLastResponse.getSelection(), btAddUptime.getSelection()};
                ArrayList<DevicesLogicTree.TreeNode> childDeviceNodeList = new ArrayList<DevicesLogicTree.TreeNode>();
                // The tree fills the supplied list in place, so the list must exist before this
                // call.
                DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodeList);
                HashMap<String, DeviceObject> devices = new HashMap<String, DeviceObject>();

                for (DevicesLogicTree.TreeNode treeNode : childDeviceNodeList) {
                    // Only tree nodes that are devices are exported. The map is keyed by node
                    // name, so when two devices share a name, the later one in the list replaces
                    // the earlier one and only one row can result.
                    if (treeNode.isDevice())
                        devices.put(treeNode.getTreeNodeName(), treeNode.getDeviceObject());
                }
                boolean test = true;

                // The configuration and port status options travel as separate arguments rather
                // than inside the info array. A false return means the file could not be written.
                test = list.generateCVSInventoryList(selected, devices, switches, modular, convertes, cwdm, muxes, info, btAddConfiguration.getSelection(), btAddPortStatus.getSelection());

                if (test == false) {
                    // Display error message.
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.saveError"));
                    mb.setMessage(al.bundle.getString("stock.error"));
                    mb.open();
                }
                // The dialog closes after every generation attempt, whether it succeeded or
                // failed. On failure the error box is modal to this shell and must be dismissed
                // first.
                shell.close();
            }
        });

        grpGd = new GridData();
        grpGd.grabExcessHorizontalSpace = true;
        grpGd.horizontalAlignment = GridData.FILL;
        final Button btClose = new Button(grp, SWT.PUSH);
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(grpGd);
        btClose.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                shell.close();
            }
        });
        // Pack sizes the shell to its contents after layout, before it is shown.
        shell.layout();
        shell.pack();
        shell.open();

        // Displays the window until the user closes it.
        while (!shell.isDisposed()) {
            if (!GuiDisplay.getDisplayInstance().readAndDispatch())
                GuiDisplay.getDisplayInstance().sleep();
        }
    }

}
