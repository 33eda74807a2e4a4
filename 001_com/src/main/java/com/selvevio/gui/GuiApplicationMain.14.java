package com.selvevio.gui;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiApplicationMain {
	
	// Objects instances
	public GuiLogicAndAdditionalWindows glanw = null;
	
	// Shells
	private Shell sShell= null;
	// Colors
	public static Color cPastelLightRed;
	
	/*
	 * cPastelLightRed          - Pastel Light Red
	 */
	
	// Pop-up Shells
    private Shell popupShell = null; 
	
	/* ---------------------------------------------------------------------------------- */
	/* SHOW ANY TEXT INFORMATION IN A SIMPLE POP-UP (SIMILAR TO TOOLTIP WINDOW) */
	/* ---------------------------------------------------------------------------------- **/	
	private void popUpWindow(String text) {
		
        // Only one pop-up exists at a time. The previous one is closed before the field is
        // overwritten, because a replaced shell could no longer be reached by closePopUpWindow.
        if(popupShell != null && !popupShell.isDisposed()) {
        	popupShell.close();
		}
        // The pop-up is a child of sShell with only the ON_TOP style, so it has no title bar. It
        // opens at the current cursor position.
        popupShell = new Shell(sShell, SWT.ON_TOP);
        popupShell.setLocation(sShell.getDisplay().getCursorLocation());
        FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		popupShell.setLayout(fl);
        final Text t = new Text(popupShell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
        t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        t.setText(text);
        // The pop-up closes as soon as the pointer leaves the text. The cursor is moved 10 pixels
        // inside the pop-up after opening, so the pointer starts inside it.
        t.addMouseTrackListener(new MouseTrackAdapter(){
        	@Override
			public void mouseExit(MouseEvent e) {
        		closePopUpWindow();
			}
        	@Override
			public void mouseEnter(MouseEvent e) {}
        });
        t.addFocusListener(new FocusListener(){
        	@Override
			public void focusLost(FocusEvent e) {
        		closePopUpWindow();
			}
        	@Override
			public void focusGained(FocusEvent e) {}
        });
        // Pack before open so the shell is sized to fit the text.
        popupShell.pack();
        popupShell.open();
        // The text needs focus so that focusLost fires, and closes the pop-up, when the user
        // clicks elsewhere.
        t.setFocus();
        // Move the cursor
        popupShell.getDisplay().setCursorLocation(popupShell.getLocation().x + 10 , popupShell.getLocation().y + 10);
    }
	/**
	 * Both listeners can call this, possibly one after the other. The isDisposed check makes any
	 * later call do nothing.
	 */
	private void closePopUpWindow() {
		if(popupShell != null && !popupShell.isDisposed()) {
        	popupShell.close();
		}
    }
	
	/* ---------------------------------------------------------------------------------- */
	/* OPEN THE MANUAL */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Open user manual based on selected language, that should be placed in directory <app path>/manuals
	 */
	public void openManual(String languageKey) {
		// Any exception, for example from Desktop.open when no application is associated with PDF,
		// falls through to the catch block, which shows the same message.
		try {
			// Try to open the manual using default application
			File pdfFile = new File("manuals/User_Manual_NMP_" + languageKey + ".pdf");
			// The path is relative, so it resolves against the working directory. For key "en"
			// this is manuals/User_Manual_NMP_en.pdf.
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(pdfFile);
				else MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "Operation is not supported by operating system or the PDF file has no associated application!" + "\n" + "Try to open file (" + pdfFile.getAbsolutePath() + ") manually");
			} else { 
				MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "File not found!");
			}	
		}
		catch (Exception e) {
			String separator = System.getProperty("file.separator");
			// new File("").getAbsolutePath() is the working directory, so this is the same
			// absolute path the relative pdfFile resolves to.
			String filePath  = new File("").getAbsolutePath() + separator + "manuals" + separator + "User_Manual_NMP_" + languageKey + ".pdf";
			MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "Operation is not supported by operating system or the PDF file has no associated application!" + "\n" + "Try to open file (" + filePath + ") manually");
		}
	}
	
	/* ---------------------------------------------------------------------------------- */
	/* COMPOSITE WITCH INFORMATION ABOUT THE SELECTED GROUP */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Create a composite for general info - add to general info tab for selected group
	 */
	private void createSelectedGroupInfo(CTabItem generalInfoTabItem, DevicesLogicTree.TreeNode treeNode) {				
		// Default controls
		GridData gridData = null;
		// Composite with Group information 
		Composite composite = new Composite(glanw.cTabFolderText, SWT.BORDER);
		composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		composite.setLayout(new GridLayout());
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		// The grid data centres the text in the composite. It is attached after the text is
		// packed.
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		// Create text
		StyledText styledTextInfo = new StyledText(composite, SWT.READ_ONLY);
		styledTextInfo.setBackground(styledTextInfo.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// -1 marks a range as not computed. Both branches below always set all six values, so
		// every style range is applied.
		int bold_range_1_start = -1, bold_range_1_length = -1;
		int colored_range_2_start = -1, colored_range_2_length = -1;
		int colored_range_3_start = -1, colored_range_3_length = -1;	
		// Add some text
		String txt = "";
		ArrayList<DevicesLogicTree.TreeNode> devicesList = new ArrayList<DevicesLogicTree.TreeNode>();
		if (treeNode != null) {
			// The method fills the list passed in. Its size is the device count shown.
			treeNode.getChildDeviceNodesList(devicesList);
			// Make string with group name and number of devices
			txt = "[" + treeNode.getTreeNodeName() + "] " + devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", " + treeNode.alarmCounter + " " + glanw.al.bundle.getString("info.txt995") + ".";	
			// Bold range: group name
			bold_range_1_start = 0;
			// This length, and the two below, are measured on the same pieces that build txt, so
			// each StyleRange lines up with its part of the text. If the txt format changes, these
			// must change with it, or a range can run past the end of the text and setStyleRange
			// throws. For example, group "Lab" with 3 devices and a bundle word "devices" gives
			// "[Lab] " with length 6. Range 2 then starts at 6 and "3 devices, " has length 11, so
			// range 3 starts at 17.
			bold_range_1_length = ("[" + treeNode.getTreeNodeName() + "] ").length();
			// Colored range: number od devices
			colored_range_2_start = bold_range_1_start + bold_range_1_length;
			colored_range_2_length = (devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", ").length();
			// Colored range: number od alarms
			colored_range_3_start = colored_range_2_start + colored_range_2_length;
			colored_range_3_length = (treeNode.alarmCounter + " " + glanw.al.bundle.getString("info.txt995") + ".").length();
			// Tab name
			generalInfoTabItem.setText(treeNode.getTreeNodeName());
		} else {
			// Show all devices
			DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(devicesList);
			// Get total number of alarms
			ArrayList<DevicesLogicTree.TreeNode> rootTreeNodesList = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
			// Only the alarmCounter of each root node is summed. A null root list gives 0 alarms.
			int rootAlarms = 0;
			if(rootTreeNodesList != null) for(DevicesLogicTree.TreeNode tmp: rootTreeNodesList) rootAlarms += tmp.alarmCounter;  
			// Make string with group name and number of devices
			txt = "[" + glanw.al.bundle.getString("info.txt994") + "] " + devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", " + rootAlarms + " " + glanw.al.bundle.getString("info.txt995") + ".";
			// Bold range: group name
			bold_range_1_start = 0;
			bold_range_1_length = ("[" + glanw.al.bundle.getString("info.txt994") + "] ").length();
			// Colored range: number od devices
			colored_range_2_start = bold_range_1_start + bold_range_1_length;
			colored_range_2_length = (devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", ").length();
			// Colored range: number od alarms
			colored_range_3_start = colored_range_2_start + colored_range_2_length;
			colored_range_3_length = (rootAlarms + " " + glanw.al.bundle.getString("info.txt995") + ".").length();
			// Tab name
			generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt994"));
		}
		styledTextInfo.setText(txt);
		// Bold
		if(bold_range_1_start != -1 && bold_range_1_length != -1) {
			final StyleRange styleRange1 = new StyleRange();
		    styleRange1.start = bold_range_1_start;
		    styleRange1.length = bold_range_1_length;
		    styleRange1.fontStyle = SWT.BOLD;
		    styledTextInfo.setStyleRange(styleRange1);
		}
		// Bold and colored
		if(colored_range_2_start != -1 && colored_range_2_length != -1) {
			final StyleRange styleRange2 = new StyleRange();
		    styleRange2.start = colored_range_2_start;
		    styleRange2.length = colored_range_2_length;
		    styleRange2.fontStyle = SWT.BOLD;
		    styleRange2.foreground = styledTextInfo.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		    styledTextInfo.setStyleRange(styleRange2);
		}
		// Bold and colored
		if(colored_range_2_start != -1 && colored_range_2_length != -1) {
			final StyleRange styleRange3 = new StyleRange();
		    styleRange3.start = colored_range_3_start;
		    styleRange3.length = colored_range_3_length;
		    styleRange3.fontStyle = SWT.BOLD;
		    styleRange3.foreground = cPastelLightRed;
		    styledTextInfo.setStyleRange(styleRange3);
		}
		styledTextInfo.pack();
		styledTextInfo.setLayoutData(gridData);
	    // Put the text in the tab
		generalInfoTabItem.setControl(composite);
		// Show this composite
		glanw.cTabFolderText.setSelection(0);
	}
	
	/* ---------------------------------------------------------------------------------- */
	/* CREATE COMPOSITE FOR SELVEVIO SNMP DEVICE */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Create a composite for general info - add to general info tab for snmp device
	 */
	private void createDeviceGeneralInfoSelvevioSnmp(DeviceObject device, CTabItem generalInfoTabItem) {
	
		// Default controls
		Label label = null;
		GridData gridData = null;
		GridLayout gridLayout = null;
		// Scrolled Composite with G.10 information 
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 20;
		// The scrolled composite is not set to expand. The inner composite is packed before
		// setContent, and scroll bars appear once its packed size exceeds the tab.
		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(glanw.cTabFolderText, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite compositGeneralInfo = new Composite(scrolledGeneralInfo, SWT.NONE);
		compositGeneralInfo.setLayout(gridLayout);
		
		/* -------------------------------------------------------------------------------------------------------- */
		/* DISPLAY DEVICE INFO - TYPE SELVEVIO SNMP */
		/* -------------------------------------------------------------------------------------------------------- */
		
		// Preparation
		String[] fieldData = new String[] {};
		String[] fieldHashMapKey = new String[] {};
		// If the device type matches none of the groups below, both arrays stay empty and the loop
		// draws nothing. Only the CWDM section can then add content.
		if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_2 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_3 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"), // Name
				    glanw.al.bundle.getString("info.txt10"), // OID
				    glanw.al.bundle.getString("info.txt11"), // Time
				    glanw.al.bundle.getString("info.txt12"), // Contact
				    glanw.al.bundle.getString("info.txt13"), // Location
				    glanw.al.bundle.getString("info.txt14"), // Description
				    glanw.al.bundle.getString("ipReq.mac") // MAC
				};
			// These keys run parallel to fieldData, so index i in both arrays must name the same
			// field. The display loop is bounded by fieldData.length, so a shorter key array
			// throws ArrayIndexOutOfBoundsException.
			String[] fieldHashMapKeyTmp = new String[] {
	    			".1.3.6.1.2.1.1.1.0",    // Name
	    			".1.3.6.1.2.1.1.2.0",    // OID
	    			".1.3.6.1.2.1.1.3.0",    // Time
	    			".1.3.6.1.2.1.1.4.0",    // Contact
	    			".1.3.6.1.2.1.1.5.0",    // Location
	    			".1.3.6.1.2.1.1.6.0",    // Description
	    			".1.3.6.1.2.1.2.2.1.6.2" // MAC
	    	};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// MUX-TDM
		else if (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"),  // Name
					glanw.al.bundle.getString("info.txt13"),  // Location
					glanw.al.bundle.getString("info.txt14"),  // Description
					glanw.al.bundle.getString("info.txt12"),  // Contact
					glanw.al.bundle.getString("info.txt37"),  // Revision
					glanw.al.bundle.getString("ipReq.ser"),  // Serial No
					glanw.al.bundle.getString("info.txt265"), // Active Uplink
					glanw.al.bundle.getString("info.txt273"), // Eth Mode
					glanw.al.bundle.getString("info.txt273_1"), // If Mode
					glanw.al.bundle.getString("info.txt41") + " 1", // Power 1
					glanw.al.bundle.getString("info.txt41") + " 2", // Power 2
					glanw.al.bundle.getString("info.txt293") // FW update status 
				};
			// The keys mix numeric OID strings and symbolic names. Each one is only a lookup key
			// into getDeviceHashMapDataSNMP(), so it must match the key under which the value was
			// stored there.
			String[] fieldHashMapKeyTmp = new String[] {
	    			"gtdmDeviceName.0",              // Name
	    			".1.3.6.1.2.1.1.5.0",            // Location
	    			".1.3.6.1.2.1.1.6.0",            // Description
	    			".1.3.6.1.2.1.1.4.0",            // Contact
	    			"gtdmDeviceSoftwareRevision.0",  // Revision
	    			"gtdmDeviceSerialNumber.0",      // Serial No   	
	    			"gtdmActiveUplink.0",            // Active Uplink
	    			"gtdmEthernetMode.0",            // Eth Mode
	    			"gtdmInterfacesMode.0",          // If Mode  
	    			"unitPowerSupply1Status.0",      // Power 1
	    			"unitPowerSupply2Status.0",      // Power 2
	    			"tftpLastUpdateResult.0"         // FW update status
	    	};
			fieldData = fieldDataTmp;			
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Selvevio CWDM-8
		else if(device.getDeviceType() == DeviceTypeAndStatus.CWDM_8) {
			// This uses the same label and key tables as the generic SNMP group. The CWDM-specific
			// values are added further down in their own group.
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"), // Name
				    glanw.al.bundle.getString("info.txt10"), // OID
				    glanw.al.bundle.getString("info.txt11"), // Time
				    glanw.al.bundle.getString("info.txt12"), // Contact
				    glanw.al.bundle.getString("info.txt13"), // Location
				    glanw.al.bundle.getString("info.txt14"), // Description
				    glanw.al.bundle.getString("ipReq.mac") // MAC
				};
			String[] fieldHashMapKeyTmp = new String[] {
	    			".1.3.6.1.2.1.1.1.0",    // Name
	    			".1.3.6.1.2.1.1.2.0",    // OID
	    			".1.3.6.1.2.1.1.3.0",    // Time
	    			".1.3.6.1.2.1.1.4.0",    // Contact
	    			".1.3.6.1.2.1.1.5.0",    // Location
	    			".1.3.6.1.2.1.1.6.0",    // Description
	    			".1.3.6.1.2.1.2.2.1.6.2" // MAC
	    	};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Selvevio MS453522M
		else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"),      // Name
					glanw.al.bundle.getString("info.txt13"),        // Location
					glanw.al.bundle.getString("info.txt12"),        // Contact
					glanw.al.bundle.getString("info.txt14"),        // Description 
					glanw.al.bundle.getString("info.txt11"),        // Time
					glanw.al.bundle.getString("info.txt120"),       // Port
					glanw.al.bundle.getString("ipReq.ser"),         // Serial No
				    glanw.al.bundle.getString("ipReq.mac"),         // Device MAC
				    glanw.al.bundle.getString("info.txt17"),        // DHCP
				    glanw.al.bundle.getString("ipReq.ip"),          // IP Address
				    glanw.al.bundle.getString("ipReq.mask"),        // Net Mask
				    glanw.al.bundle.getString("ipReq.gate"),        // Default Gateway
				    "DNS - " + glanw.al.bundle.getString("info.txt103"),  // DNS
				    "DNS - " + glanw.al.bundle.getString("info.txt290")   // DNS Servers 
				};
			String[] fieldHashMapKeyTmp = new String[] {
					".1.3.6.1.2.1.1.1.0",          // Name
					".1.3.6.1.2.1.1.5.0",          // Location	
					".1.3.6.1.2.1.1.4.0",          // Contact
					".1.3.6.1.2.1.1.6.0",          // Description
					".1.3.6.1.2.1.1.3.0",          // Time
					"ms453522mDevicePort.0",       // Port
					"ms453522mSerialNumber.0",     // Serial No
					"ms453522mHostMacAddress.0",   // Device MAC
					"ms453522mDhcpSetting.0",      // DHCP
					"ms453522mIPAddress.0",        // IP Address
					"ms453522mNetMask.0",          // Net Mask	
					"ms453522mDefaultGateway.0",   // Default Gateway 
					"ms453522mDnsSetting.0",       // DNS
					"ms453522mDnsServer.0"         // DNS Servers
					};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Display data
		for (int i = 0; i < fieldData.length; i++) {
			// Show field label
			label = new Label(compositGeneralInfo, SWT.NONE);
			if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
			label.setText(fieldData[i]);
			label.pack();
			gridData = new GridData();
			// The width hint is taken from the packed size so that GridLayout keeps each label at
			// its natural width.
			gridData.widthHint = label.getSize().x;
			gridData.horizontalAlignment = GridData.BEGINNING;
			label.setLayoutData(gridData);
			// Show field data
			label = new Label(compositGeneralInfo, SWT.NONE);
			// Values are blue by default.
			label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
			if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
			// Selvevio MUX-TDM data
			if(device.getDeviceHashMapDataSNMP() != null && (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null) {
				// Only these five coded keys are turned into text by the resolver. Every other MUX
				// value is shown as stored.
				if (fieldHashMapKey[i].equals("unitPowerSupply1Status.0") || fieldHashMapKey[i].equals("unitPowerSupply2Status.0") || fieldHashMapKey[i].equals("gtdmActiveUplink.0") || fieldHashMapKey[i].equals("gtdmEthernetMode.0") || fieldHashMapKey[i].equals("gtdmInterfacesMode.0")) {
					// Coded values are resolved to text
					label.setText(SelvevioMibDataResolver.ipMuxTdmMuxDataResolver((String) device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString(), DeviceTypeAndStatus.GTDM_MUX_2));											  	      
				} else {
					label.setText((String) device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]));
				}
			}
			// Selvevio SNMP data
			else if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null && fieldHashMapKey[i].equals("telnet") == false && fieldHashMapKey[i].equals("www") == false) {
				label.setText(SelvevioMibDataResolver.G10DataResolver((String) device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString()));
			}
			// Selvevio TELNET & WWW port status
			else if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null && (fieldHashMapKey[i].equals("telnet") || fieldHashMapKey[i].equals("www"))) {
				label.setText(SelvevioMibDataResolver.portStatusResolver((String) device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i])));
			}
			// If no data has been found to display - show empty
			else if(!fieldHashMapKey[i].equals("")) {
				label.setText(glanw.al.bundle.getString("info.txt23"));
			}
			label.pack();
			gridData = new GridData();
			gridData.widthHint = label.getSize().x;
			gridData.horizontalAlignment = GridData.BEGINNING;
			label.setLayoutData(gridData);
		}
		
		/* -------------------------------------------------------------------------------------------------------- */
		/* DISPLAY CWDM-8 CONVERTER INFO */
		/* -------------------------------------------------------------------------------------------------------- */
		
		if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceType() == DeviceTypeAndStatus.CWDM_8) {
			
			// Display section label if data is present
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			// Spanning 2 makes the group cover both the label and value columns of the outer grid.
			gridData.horizontalSpan = 2;
			Group grp = new Group(compositGeneralInfo,SWT.NULL);
			grp.setLayoutData(gridData);
			GridLayout glGrp = new GridLayout();
			glGrp.horizontalSpacing = 20;
			glGrp.makeColumnsEqualWidth = false;
			// Four columns place two label/value pairs in each row.
			glGrp.numColumns = 4;
			grp.setLayout(glGrp);
				
			fieldData = new String[] {
					"CWDM - " + glanw.al.bundle.getString("ipReq.art"), // Art. No.
				    "CWDM - " + glanw.al.bundle.getString("ipReq.ser"), // Serial No.
				    "Temperature [C]", // deviceTemperature
				    "Temperature Alarm Treshold [C]", // deviceTempAlarmThreshold
				    "Temperature alarm", // deviceTempAlarm
				    "Temperature shutdown", // deviceTempShutdown
				    "Transceiver Board Power Failure", // deviceTrPowerFailureAlarm
				    "Minor Alarm", // deviceMinorAlarm
				    "Major Alarm", // deviceMajorAlarm
				};
			fieldHashMapKey = new String[] {
		    			"deviceArtNo.1",              // Art. No.
		    			"deviceSerNo.1",              // Serial No.
		    			"deviceTemperature.1",        // deviceTemperature
		    			"deviceTempAlarmThreshold.1", // deviceTempAlarmThreshold
		    			"deviceTempAlarm.1",          // deviceTempAlarm
		    			"deviceTempShutdown.1",       // deviceTempShutdown
		    			"deviceTrPowerFailureAlarm.1",// deviceTrPowerFailureAlarm
		    			"deviceMinorAlarm.1",         // deviceMinorAlarm
		    			"deviceMajorAlarm.1"          // deviceMajorAlarm
		    	};
			
			// Display data
			for (int i = 0; i < fieldData.length; i++) {
				// Show field label
				label = new Label(grp, SWT.NONE);
				if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
				label.setText(fieldData[i]);
				label.pack();
				gridData = new GridData();
				gridData.widthHint = label.getSize().x;
				gridData.horizontalAlignment = GridData.BEGINNING;
				label.setLayoutData(gridData);
				// Show field data
				label = new Label(grp, SWT.NONE);
				label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
				if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null) {
					label.setText(SelvevioMibDataResolver.compactCwdmDataResolver((String) device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString()));
					// If the name of refused channels is returned
					if(label.getText().equals("alarm") || label.getText().indexOf("channel") != -1 ) {
						label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
					}
					// If no alarm is returned
					else if(label.getText().equals("no alarm")) {
						label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
					}
				}
				// If no data has been found to display - show empty
				else if(!fieldHashMapKey[i].equals("")) {
					label.setText(glanw.al.bundle.getString("info.txt23"));
				}
				label.pack();
				gridData = new GridData();
				gridData.widthHint = label.getSize().x;
				gridData.horizontalAlignment = GridData.BEGINNING;
				label.setLayoutData(gridData);
			}
		}
		// Pack must come before setContent so the scrolled composite gets the final content size.
		compositGeneralInfo.pack();
		// Additional preparation in order to add scroll composition to enable "scrolling"
		scrolledGeneralInfo.setContent(compositGeneralInfo);
		// Put the text in the tab
		generalInfoTabItem.setControl(scrolledGeneralInfo);
		// Show this composite
		glanw.cTabFolderText.setSelection(generalInfoTabItem);
	}

}
