package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Abstract base class for MS400834M OEM configuration windows.
 * Provides common functionality for SNMP communication, user actions, and window management.
 */
public abstract class MS400834M_ConfigurationWindow {
    
    // ==================== CONSTANTS ====================
    
    /** Thread sleep duration for SNMP operations (ms) */
    private static final long SNMP_REFRESH_DELAY_MS = 1000L;
    
    // ==================== CLASS ATTRIBUTES ====================
    
    /** Window Name */
    private String name = "";
    
    /** Device object that is configured */
    protected DeviceObject device = null;
    
    /** List of all SNMP available Widgets (Buttons, Entries, ..) */
    protected ArrayList<Widget> snmpWidgetsList = null;
    
    /** SNMP OIDs and SNMP Values of the configured widgets to be sent */
    protected HashMap<String, String> sendOidDataMap = null;
    
    /** SNMP OIDs and SNMP Values to be sent after sendOidDataMap */
    protected HashMap<String, String> sendOidDataMapPost = null;
    
    /** SNMP OIDs that should be refreshed after all configurations were sent */
    protected String[] refreshOids = null;
    
    /** Switches Debug output on/off for test issues */
    private final boolean isDebug = false;
    
    /** Main content composite for the configuration window */
    protected Composite contentComposite;
    
    // ==================== CONSTRUCTOR ====================
    
    /**
     * Initializes the configuration window with device and name parameters.
     * 
     * @param device The MS400834M device object to configure
     * @param name The window name for display purposes
     */
    public MS400834M_ConfigurationWindow(DeviceObject device, String name) {
        this.device = device;
        this.name = name;
    }
    
    // ==================== WINDOW ====================
    
    /**
     * Opens a new application modal configuration window.
     * Template method that orchestrates the window creation process.
     * 
     * @param parentShell Parent shell of the new window
     */
    public void openWindow(Shell parentShell) {
        Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
        // The title uses the device address, so device must not be null here.
        shell.setText(device.getDeviceAddress() + ": " + name);
        shell.setImage(parentShell.getImage());
        shell.setLayout(new GridLayout(1, false));
        
        // Scrollable content area
        ScrolledComposite scrolledComposite = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Create content using abstract method implemented by subclasses
        contentComposite = new Composite(scrolledComposite, SWT.NONE);
        // Subclasses build into contentComposite, which must exist before this call.
        createWindowContent();
        
        // The content is packed before setContent so the scrolled area takes its preferred size.
        contentComposite.pack();
        scrolledComposite.setContent(contentComposite);
        
        // Create action buttons (Apply/Close)
        createActionBar(shell);
        
        // The shell is packed after the action bar is added, so the calculated size and position
        // include the buttons.
        shell.pack();
        
        // Calculate window size and position
        Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
        shell.setLocation(rect.x, rect.y);
        shell.open();
    }
    
    // ==================== ABSTRACT METHODS ====================
    
    /**
     * Creates the main content layout of the configuration window.
     * Implemented by concrete window types.
     */
    protected abstract void createWindowContent();
    
    // ==================== ACTION BAR ====================
    
    /**
     * Creates the action bar with Apply and Close buttons.
     * 
     * @param shell The shell to add action buttons to
     */
    private void createActionBar(Shell shell) {
        // Separator line
        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL)
            .setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
        
        Composite actionComposite = new Composite(shell, SWT.NONE);
        actionComposite.setLayout(new GridLayout(2, false));
        
        // Apply button
        Button btApply = new Button(actionComposite, SWT.PUSH);
        btApply.setText("Apply");
        btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
        
        btApply.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The order matters. Widget values are queued first, so applyAction can read or
                // adjust the maps before anything is filtered and sent.
                applyActionWidgetsData();
                applyAction();
                sendOidData();
                // The window closes at once, because the SET runs on its own thread. Results
                // appear only as device events.
                shell.close();
            }
        });
        
        // Close button
        Button btClose = new Button(actionComposite, SWT.PUSH);
        btClose.setText("Close");
        btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        
        btClose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        
        actionComposite.setLayoutData(new GridData(GridData.END, GridData.END, true, false));
    }
    
    // ==================== WIDGET DATA PROCESSING ====================
    
    /**
     * Extracts and processes configuration data from all registered widgets.
     * Converts widget values to SNMP format (type prefix followed by the value).
     */
    protected void applyActionWidgetsData() {
        if (snmpWidgetsList == null || snmpWidgetsList.isEmpty()) {
            return;
        }
        
        for (Widget widget : snmpWidgetsList) {
            // Widgets without an "oid" entry stay in the list but are never sent.
            String oid = (String) widget.getData("oid");
            String value = "";
            
            if (oid == null || oid.isEmpty()) {
                continue;
            }
            
            // Process different widget types
            if (widget instanceof Combo) {
                HashMap<Integer, Integer> convertMap = (HashMap<Integer, Integer>) widget.getData("convert");
                String type = (String) widget.getData("type");
                int selectionIndex = ((Combo) widget).getSelectionIndex();
                
                if (convertMap != null) {
                    // The convert map translates the selection index into the number the device
                    // expects.
                    value = "i" + convertMap.get(selectionIndex);
                } else if (type != null) {
                    // With a type and no convert map, the shown text is sent rather than the
                    // index.
                    value = type + ((Combo) widget).getText();
                } else {
                    value = "i" + selectionIndex;
                }
            } else if (widget instanceof Button) {
                // Only check-style buttons give a value: "i1" when selected, "i0" otherwise, or
                // the mapped numbers when a "convert" map is set.
                if ((widget.getStyle() & SWT.CHECK) == SWT.CHECK) {
                    HashMap<Integer, Integer> convertMap = (HashMap<Integer, Integer>) widget.getData("convert");
                    if (convertMap != null) {
                        value = "i" + convertMap.get(((Button) widget).getSelection() ? 1 : 0);
                    } else {
                        value = "i" + (((Button) widget).getSelection() ? 1 : 0);
                    }
                }
            } else if (widget instanceof Text) {
                String type = (String) widget.getData("type");
                // Text fields default to the "s" prefix when the type is null or empty.
                String stringType = (type == null || type.isEmpty()) ? "s" : type;
                value = stringType + ((Text) widget).getText();
            } else if (widget instanceof Spinner) {
                String type = (String) widget.getData("type");
                // Spinners fall back to "i" only when the type is null. An empty type adds no
                // prefix.
                if (type == null) {
                    value = "i" + ((Spinner) widget).getSelection();
                } else {
                    value = type + ((Spinner) widget).getSelection();
                }
            }
            
            // An empty value means the widget produced nothing, for example a push button, and it
            // is not queued.
            if (!value.isEmpty()) {
                // Subclasses that register widgets must also create sendOidDataMap, since it is
                // written here without a check.
                sendOidDataMap.put(oid, value);
            }
        }
    }
    
    // ==================== SNMP DATA TRANSMISSION ====================
    
    /**
     * Sends configuration data to device via SNMP after removing unchanged values.
     * Only modified configurations are sent.
     */
    protected void sendOidData() {
        // With no main map, nothing is sent at all, including sendOidDataMapPost and the refresh.
        if (sendOidDataMap == null) {
            return;
        }
        
        // Remove values that equal the device's current values
        HashMap<String, String> deviceOidDataMap = device.getDeviceHashMapDataSNMP();
        
        // Entries are removed through the iterator so the map can shrink while it is being walked.
        // Only the main map is filtered; sendOidDataMapPost is always sent as given.
        Iterator<Map.Entry<String, String>> iter = sendOidDataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String oid = entry.getKey();
            String newVal = entry.getValue();
            String oldVal = deviceOidDataMap.get(oid);
            
            // Remove type identifier (first character) for comparison
            if (oldVal != null && oldVal.equals(newVal.substring(1, newVal.length()))) {
                iter.remove();
            }
        }
        
        // Send configuration data via SNMP
        sendSnmpSetRequest(refreshOids, sendOidDataMap, sendOidDataMapPost);
    }
    
    /**
     * Abstract method for window-specific action logic.
     * Implemented by concrete window types for specialized processing.
     */
    protected abstract void applyAction();
    
    // ==================== SNMP OPERATIONS ====================
    
    /**
     * Executes SNMP SET operations in a background thread.
     * Handles event logging and error reporting with UI synchronization.
     * 
     * @param refreshOids OIDs to refresh after successful SET operation
     * @param dataMaps Variable number of SNMP data maps to send
     */
    protected void sendSnmpSetRequest(final String[] refreshOids, final HashMap<?, ?>... dataMaps) {
        // SNMP traffic and the one-second wait run off the UI thread so the display does not
        // freeze.
        Thread setSnmpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Start activity event (only if Display is not disposed)
                if (!GuiDisplay.getDisplayInstance().isDisposed()) {
                    // EventManager is reached through syncExec so the event is raised on the UI
                    // thread. This worker waits until it is done.
                    GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            EventManager.getEventManager().userDeviceEvent(
                                EventManager.getCurrentUserName(), 
                                device, 
                                EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
                                ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt10") + " [" + name + "]",
                                false);
                        }
                    });
                }

                // Execute SNMP SET operations
                DeviceGetSetDataSNMP snmpOp = new DeviceGetSetDataSNMP(device);
                // Starts true and is ANDed per map, so it becomes false if any map fails. Null or
                // empty maps are skipped and leave it unchanged. If every map is skipped, the
                // refresh and the success event still run.
                boolean test = true;

                for (HashMap<?, ?> data : dataMaps) {
                    if (data == null || data.size() <= 0) {
                        continue;
                    }
                    
                    // Each map is a separate SET, in argument order. A failure does not stop the
                    // maps that follow.
                    boolean singleTest = snmpOp.setSELVEVIODeviceDataUnsort((HashMap) data, device.getSnmpVersionNo());
                    
                    if (singleTest) {
                        // Update local cache for successful SET operations
                        // Store value without type prefix
                        Iterator<String> oids = (Iterator<String>) data.keySet().iterator();
                        while (oids.hasNext()) {
                            String oid = oids.next();
                            // Only maps whose SET succeeded update the cache. Each value is stored
                            // without its prefix, in the same form sendOidData compares against.
                            // Values must be Strings.
                            device.getDeviceHashMapDataSNMP().put(oid, ((String) data.get(oid)).substring(1));
                        }
                    }
                    
                    test &= singleTest;
                }

                // Refresh specified OIDs if SET operations succeeded
                if (test && refreshOids != null) {
                    try {
                        // Wait before polling the refresh OIDs
                        Thread.sleep(SNMP_REFRESH_DELAY_MS);
                        
                        for (String refreshOid : refreshOids) {
                            snmpOp.pollSnmpTableData(refreshOid);
                        }
                    } catch (Exception e) {
                        NmpLogManager.getLogManager().debugLog(e);
                    }
                }
                
                // Record completion event
                final boolean testFin = test;
                // Checked again because the display may have been disposed during the SET and the
                // wait.
                if (!GuiDisplay.getDisplayInstance().isDisposed()) {
                    GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (testFin) {
                                EventManager.getEventManager().deviceEvent(
                                    device, 
                                    EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
                                    ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + 
                                    ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [" + name + "]",
                                    false);
                            } else {
                                EventManager.getEventManager().deviceEvent(
                                    device, 
                                    EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
                                    ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + 
                                    ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [" + name + "]",
                                    false);
                            }
                        }
                    });
                }
            }
        });
        
        setSnmpThread.start();
    }

    /**
     * Returns the sorted table indices of the rows present in data under the column prefix
     * (the prefix ends with a dot).
     */
    protected static ArrayList<Integer> getRowIndices(HashMap<String, String> data, String prefix) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (String key : data.keySet()) {
            if (key.startsWith(prefix))
                indices.add(Integer.parseInt(key.substring(prefix.length())));
        }
        Collections.sort(indices);
        return indices;
    }

    /**
     * Returns the highest table index of the shown rows (the oids of their delete buttons) plus one.
     */
    protected static int getNextRowIndex(ArrayList<Button> btDeleteList) {
        int max = 0;
        for (Button bt : btDeleteList) {
            String oid = bt.getData("oid").toString();
            max = Math.max(max, Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1)));
        }
        return max + 1;
    }
}
