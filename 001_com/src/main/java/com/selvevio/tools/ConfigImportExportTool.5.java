/*
 * Builds the import-mode panel of a configuration import tool inside dependentPanel: a source
 * chooser at the top, then a four-column grid of category checkboxes, then an SNMP-only extra
 * option. specificConfigurationFileMode picks between choosing a directory, which defaults to the
 * DeviceConfigurationFiles folder under the app data path, and choosing a single configuration
 * file; either choice is stored in directoryPath. A select-all box checks and locks every
 * category, and the SNMP box shows a G6/NM3 option only when childDeviceNodesList holds a matching
 * device. When allG7OrG6sType is set, or the target is a single SNMP/UDP converter, select-all is
 * preset and the grid is collapsed. al, toolShell, dependentPanel and the mode flags must be set
 * before the method runs.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.io.File;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigImportExportTool {

    // important properties
    private ApplicationLogic al = null;
    /**
     * True builds the single-file chooser and false builds the directory chooser; the converter
     * restriction near the end also applies only when this is true.
     */
    private boolean specificConfigurationFileMode = true;
    /**
     * When true, the panel presets select-all and collapses the whole category grid to zero
     * height.
     */
    private boolean allG7OrG6sType = true;
    /**
     * When true, the disabled IP checkbox is left out, so the first visible cell of the category
     * grid is port settings.
     */
    private boolean singleDevice = false;

    // reusable global components
    // composites
    private Shell toolShell = null;
    /**
     * Parent of every widget built here; it must exist before createImportModeDependentPanel runs,
     * because the method only adds children and sets its layout.
     */
    private Composite dependentPanel = null;
    /**
     * Device tree nodes scanned by the SNMP checkbox listener and by the single-converter check;
     * the listener iterates it without a null check, so it must be set before SNMP can be toggled.
     */
    private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;


    // import - select path
    // components
    private Button selectPathButton = null;
    // values
    private String directoryPath = null;

    // import - categories
    // components
    private Button selectAllCategoriesBt = null;
    /**
     * Each category checkbox below is kept in a field and is created unselected; select-all sets
     * and locks all of them together.
     */
    private Button categoryPortSettingsBt = null;
    private Button categoryDeviceSettingsBt = null;
    private Button categoryPoeBt = null;
    private Button categoryQosBt = null;
    private Button categoryVlanBt = null;
    private Button categorySnmpBt = null;
    /**
     * Extra SNMP option and its separator line, made visible only while SNMP is checked and a G6
     * or NM3 device is present.
     */
    private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
    private Label categorySnmp_overwriteG6SnmpEngineIdLbl = null;
    private Button categoryPortAccessControlBt = null;
    private Button categoryRadiusBt = null;
    private Button categorySyslogBt = null;
    private Button categoryStpBt = null;
    private Button categoryIgmpBt = null;
    private Button categoryUserInterfacesBt = null;
    private Button categoryCdpBt = null;
    private Button categoryRtcBt = null;
    private Button categoryLacpBt = null;
    private Button categoryMsp1000Bt = null;

    // import - specific configuration file mode
    // components
    private Button importAndApplyButton = null;
    /**
     * Stays null in this method; no code shown here creates it.
     */
    private Button importIntoEditorButton = null;

    // methods
    private void createImportModeDependentPanel() {
        // platform dependent file separator
        String fileSeparator = System.getProperty("file.separator");

        // configure dependent panel
        GridLayout gl = new GridLayout(1, false);
        // All margins are zeroed so the dependent panel's content lines up with the parent's edges
        // instead of adding its own inset.
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        dependentPanel.setLayout(gl);

        // different constructions for specific configuration file mode
        if (!specificConfigurationFileMode) {

            // check and create directory, if not exists
            File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
            // mkdirs creates any missing parents too; it runs before the dialog so the default
            // folder exists when the dialog opens on it.
            if (!configDir.exists()) configDir.mkdirs();

            // initialize necessary values/variables
            directoryPath = al.getAppDataPath() + "/DeviceConfigurationFiles";

            // components for selecting directory
            Label l = new Label(dependentPanel, SWT.NONE);
            // Directory branch: the label, choose button and path label stack in the single-column
            // layout, and directoryPath already holds the default folder before the user picks
            // anything.
            l.setText(al.bundle.getString("info.txt855"));
            l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
            selectPathButton = new Button(dependentPanel, SWT.PUSH);
            selectPathButton.setText(al.bundle.getString("info.txt830"));
            selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            final Label pathLabel = new Label(dependentPanel, SWT.NONE);
            // Shows the default location run through pathLengthShortener with a limit of 60,
            // prefixed with the localized "default" text.
            pathLabel.setText(al.bundle.getString("global.default") + ": " + al.pathLengthShortener(al.getAppDataPath() + fileSeparator + fileSeparator + "DeviceConfigurationFiles", 60));
            pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

            // select path - select-listener
            selectPathButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // DirectoryDialog opens modal on toolShell and starts at the default
                    // configuration folder, whatever was chosen before.
                    DirectoryDialog dd = new DirectoryDialog(toolShell);
                    dd.setText(al.bundle.getString("info.txt830"));
                    dd.setMessage(al.bundle.getString("info.txt805"));
                    dd.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    // open returns null when the dialog is cancelled, so a cancel keeps the
                    // previous directoryPath and label text.
                    String dir = dd.open();
                    if (dir != null) {
                        directoryPath = dir;
                        // pack resizes the label to its new text; without it a longer path would
                        // be cut off at the old width.
                        pathLabel.setText(al.pathLengthShortener(directoryPath, 60));
                        pathLabel.pack();
                    }
                }
            });

            // add a horizontal separator
            l = new Label(dependentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        } else {

            // initialize selection components
            selectPathButton = new Button(dependentPanel, SWT.PUSH);
            // File branch: directoryPath is not assigned here, so it keeps its earlier value, null
            // on a fresh tool, until a file is picked.
            selectPathButton.setText(al.bundle.getString("info.txt1114"));
            selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            final Label pathLabel = new Label(dependentPanel, SWT.NONE);
            pathLabel.setText(al.bundle.getString("info.txt369_1") + ":");
            pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

            // select path - select-listener
            selectPathButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // check and create directory, if not exists
                    File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    // The folder is created on each click, not once, so the fallback start path
                    // exists even if it was deleted after the panel was built.
                    if (!configDir.exists())
                        configDir.mkdirs();
                    // Seven filter patterns are passed as separate entries, so the dialog offers
                    // them as separate choices and not as one combined filter.
                    String[] filterExtensions = {"*.xml", "*.yml", "*.g6s", "*.bmscf", "*.bmpccf", "*.mscf", "*.mpccf"};
                    FileDialog dlg = new FileDialog(toolShell, SWT.OPEN);
                    dlg.setText(al.bundle.getString("popup.dev.txt18"));
                    // A remembered folder is used only when it is neither null nor empty;
                    // otherwise, for example on the first run, the dialog starts in the default
                    // configuration folder.
                    if (al.getApplicationConfigData().get("lastDevCfgPath") != null
                            && !((String) al.getApplicationConfigData().get("lastDevCfgPath")).equals("")) {
                        dlg.setFilterPath((String) al.getApplicationConfigData().get("lastDevCfgPath"));
                    } else {
                        dlg.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    }
                    dlg.setFilterExtensions(filterExtensions);
                    // For SWT.OPEN, open returns the full path of the chosen file, or null on
                    // cancel, which leaves all state unchanged.
                    String dir = dlg.open();
                    if (dir != null) {
                        // The file's parent folder is saved as lastDevCfgPath, so the next file
                        // dialog opens there; for a file such as /cfg/a.xml the saved value is
                        // /cfg.
                        al.getApplicationConfigData().put("lastDevCfgPath", new File(dir).getParent());
                        directoryPath = dir;
                        // Only the bare file name from getFileName is shown, while directoryPath
                        // keeps the full path.
                        pathLabel.setText(al.bundle.getString("info.txt369_1") + ": " + dlg.getFileName());
                        pathLabel.pack();
                    }
                }
            });

            // add a separator
            Label l = new Label(dependentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        }

        // select categories
        // create category container
        GridData importCategoryContainerGridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        // The GridData is kept in a local variable so the restrictions below can set its
        // heightHint to 0 and collapse the whole container.
        Composite importCategoryContainerComposite = new Composite(dependentPanel, SWT.NONE);
        importCategoryContainerComposite.setLayoutData(importCategoryContainerGridData);
        // ### SELECT CATEGORIES: CATEGORIES VIA GRIDLAYOUT
        // create gridlayout with 4 columns
        importCategoryContainerComposite.setLayout(new GridLayout(4, false));
        // add components
        selectAllCategoriesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        selectAllCategoriesBt.setText(al.bundle.getString("info.txt553"));
        // Horizontal span 4 makes select-all take a whole row of the four-column grid, and the
        // info label below does the same.
        selectAllCategoriesBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
        Label l = new Label(importCategoryContainerComposite, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1116"));
        l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
        if (!singleDevice) {
            // The IP box is created disabled and is never stored in a field, so it only fills the
            // first grid cell and nothing here reads or changes its state.
            final Button categoryIpSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
            categoryIpSettingsBt.setText("IP");
            categoryIpSettingsBt.setLayoutData(new GridData());
            categoryIpSettingsBt.setEnabled(false);
        }
        categoryPortSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPortSettingsBt.setText(al.bundle.getString("info.txt142"));
        categoryPortSettingsBt.setLayoutData(new GridData());
        categoryDeviceSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryDeviceSettingsBt.setText(al.bundle.getString("popup.dev.txt26") + " (User information, SFP, Ring)");
        categoryDeviceSettingsBt.setLayoutData(new GridData());
        categoryPoeBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPoeBt.setText("PoE");
        categoryPoeBt.setLayoutData(new GridData());
        categoryQosBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryQosBt.setText("QoS");
        categoryQosBt.setLayoutData(new GridData());
        categoryVlanBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryVlanBt.setText("VLAN");
        categoryVlanBt.setLayoutData(new GridData());
        categorySnmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySnmpBt.setText("SNMP");
        categorySnmpBt.setLayoutData(new GridData());
        // SNMP Category: Extra-Options for G6 devices
        categorySnmpBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // check if any G6 or NM3 device is found
                boolean anyG6orNm3 = false;
                // The scan stops at the first node that is device type 110, or that is an LMMP
                // device whose UDP data frame check with "Y" passes; null nodes, non-device nodes
                // and nodes without a device object are skipped.
                for (DevicesLogicTree.TreeNode devNode : childDeviceNodesList) {
                    if (devNode == null
                            || !devNode.isDevice()
                            || devNode.getDeviceObject() == null) continue;
                    if (devNode.getDeviceObject().getDeviceType() == 110
                            || (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
                            && devNode.getDeviceObject().checkDeviceUdpDataFrame("Y"))) {
                        anyG6orNm3 = true;
                        break;
                    }
                }
                // The option is shown only when both conditions hold; for example, with one
                // type-110 node and SNMP checked it appears, and unchecking SNMP hides it again.
                categorySnmp_overwriteG6SnmpEngineIdLbl
                        .setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
                // Each SNMP toggle, including one made through select-all, clears the overwrite
                // choice, so it never stays set while hidden.
                categorySnmp_overwriteG6SnmpEngineIdBt.setSelection(false);
                categorySnmp_overwriteG6SnmpEngineIdBt
                        .setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
            }
        });
        categoryPortAccessControlBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPortAccessControlBt.setText(al.bundle.getString("popup.dev.txt11"));
        categoryPortAccessControlBt.setLayoutData(new GridData());
        categoryRadiusBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryRadiusBt.setText("RADIUS");
        categoryRadiusBt.setLayoutData(new GridData());
        categorySyslogBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySyslogBt.setText("Syslog/Logging/Events");
        categorySyslogBt.setLayoutData(new GridData());
        categoryStpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryStpBt.setText("STP");
        categoryStpBt.setLayoutData(new GridData());
        categoryIgmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryIgmpBt.setText("Multicast Snooping");
        categoryIgmpBt.setLayoutData(new GridData());
        categoryUserInterfacesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryUserInterfacesBt.setText(al.bundle.getString("info.txt255") + " (Access, CLI, Web, Files)");
        categoryUserInterfacesBt.setLayoutData(new GridData());
        categoryCdpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryCdpBt.setText("CDP/LLDP");
        categoryCdpBt.setLayoutData(new GridData());
        categoryRtcBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryRtcBt.setText("RTC");
        categoryRtcBt.setLayoutData(new GridData());
        categoryLacpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryLacpBt.setText("LACP");
        categoryLacpBt.setLayoutData(new GridData());
        categoryMsp1000Bt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryMsp1000Bt.setText("MSP1000");
        categoryMsp1000Bt.setLayoutData(new GridData());

        // select all categories button - select-listener
        selectAllCategoriesBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The select-all box's current state is copied to every category, so checking it
                // selects all of them and unchecking it clears all of them.
                categoryPortSettingsBt.setSelection(((Button) e.widget).getSelection());
                categoryDeviceSettingsBt.setSelection(((Button) e.widget).getSelection());
                categoryPoeBt.setSelection(((Button) e.widget).getSelection());
                categoryQosBt.setSelection(((Button) e.widget).getSelection());
                categoryVlanBt.setSelection(((Button) e.widget).getSelection());
                categorySnmpBt.setSelection(((Button) e.widget).getSelection());
                // setSelection does not send a selection event, so the SNMP listener is fired by
                // hand to update the G6/NM3 option's visibility; it runs before the extra widgets
                // could be missing, because they exist once this method returns.
                categorySnmpBt.notifyListeners(SWT.Selection, null);
                categoryPortAccessControlBt.setSelection(((Button) e.widget).getSelection());
                categoryRadiusBt.setSelection(((Button) e.widget).getSelection());
                categorySyslogBt.setSelection(((Button) e.widget).getSelection());
                categoryStpBt.setSelection(((Button) e.widget).getSelection());
                categoryIgmpBt.setSelection(((Button) e.widget).getSelection());
                categoryUserInterfacesBt.setSelection(((Button) e.widget).getSelection());
                categoryCdpBt.setSelection(((Button) e.widget).getSelection());
                categoryRtcBt.setSelection(((Button) e.widget).getSelection());
                categoryLacpBt.setSelection(((Button) e.widget).getSelection());
                categoryMsp1000Bt.setSelection(((Button) e.widget).getSelection());
                // While select-all is checked, every category is disabled, so none can be
                // unchecked on its own; unchecking select-all re-enables them.
                categoryPortSettingsBt.setEnabled(!((Button) e.widget).getSelection());
                categoryDeviceSettingsBt.setEnabled(!((Button) e.widget).getSelection());
                categoryPoeBt.setEnabled(!((Button) e.widget).getSelection());
                categoryQosBt.setEnabled(!((Button) e.widget).getSelection());
                categoryVlanBt.setEnabled(!((Button) e.widget).getSelection());
                categorySnmpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryPortAccessControlBt.setEnabled(!((Button) e.widget).getSelection());
                categoryRadiusBt.setEnabled(!((Button) e.widget).getSelection());
                categorySyslogBt.setEnabled(!((Button) e.widget).getSelection());
                categoryStpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryIgmpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryUserInterfacesBt.setEnabled(!((Button) e.widget).getSelection());
                categoryCdpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryRtcBt.setEnabled(!((Button) e.widget).getSelection());
                categoryLacpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryMsp1000Bt.setEnabled(!((Button) e.widget).getSelection());
            }
        });

        // additional restriction for SNMP Converters
        if (specificConfigurationFileMode
                && childDeviceNodesList != null
                && childDeviceNodesList.size() == 1
                && childDeviceNodesList.get(0) != null
                && childDeviceNodesList.get(0).isDevice()
                && childDeviceNodesList.get(0).getDeviceObject() != null
                && (childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.SNMP_CONV_12_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.SNMP_CONV_24_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.UDP_CONV_12_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.UDP_CONV_24_NEW)) {
            // mark "selectAllCategoriesBt" as selected
            selectAllCategoriesBt.setSelection(true);
            // hide the category container from GUI
            importCategoryContainerGridData.heightHint = 0;
            // heightHint 0 collapses the category container, and layout() recomputes the panel so
            // the freed space is reclaimed at once; select-all was set with setSelection, which
            // sends no event, so the individual boxes keep their unselected state.
            dependentPanel.layout();
        }

        // additional restriction for all G7 or G6s devices
        if (allG7OrG6sType) {
            // mark "selectAllCategoriesBt" as selected
            selectAllCategoriesBt.setSelection(true);
            // hide the category container from GUI
            importCategoryContainerGridData.heightHint = 0;
            // The same collapse as the converter case, applied whenever allG7OrG6sType is true,
            // whatever device list is present.
            dependentPanel.layout();
        }

        // additional options for SNMP category, shown only while SNMP is selected
        categorySnmp_overwriteG6SnmpEngineIdLbl = new Label(importCategoryContainerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        categorySnmp_overwriteG6SnmpEngineIdLbl.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 0));
        // At this point the SNMP box has never been toggled by the user, so the separator usually
        // starts hidden and appears only through the SNMP listener.
        categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(categorySnmpBt.getSelection());
        categorySnmp_overwriteG6SnmpEngineIdBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySnmp_overwriteG6SnmpEngineIdBt
                .setText("[G6/NM3] "
                        + al.bundle.getString("overwriteSnmpEngineIdWithTargetMacAddress"));
        categorySnmp_overwriteG6SnmpEngineIdBt
                .setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
                        false, 4, 0));
        // Starts hidden, like its separator, until the SNMP listener shows it for a matching
        // device.
        categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(categorySnmpBt.getSelection());
    }
}
