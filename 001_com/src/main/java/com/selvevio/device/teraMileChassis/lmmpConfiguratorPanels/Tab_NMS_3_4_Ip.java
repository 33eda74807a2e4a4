/*
 * Builds and runs an "IP Config" tab for one device's IP and SNMP settings. The tab is an SWT tab
 * item holding a Swing panel. RefreshContents sends a read request, and HandleLMMPMessage fills
 * the fields from the matching reply and keeps that reply in receivedMessage. When the save button
 * is pressed, UpdateContent checks the fields and asks for confirmation. It then copies the stored
 * reply, overwrites the edited bytes and sends it back as a write. A save therefore depends on a
 * reply having arrived first. Byte offsets used for reading and writing must stay in step: IP 6,
 * gateway 10, mask 14, community strings 18 and 32, options 46, trap destinations 48, 52 and 56.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_NMS_3_4_Ip extends TabItemBase implements ActionListener {

	/**
	 * Last accepted reply from the unit. It stays null until HandleLMMPMessage accepts one, and
	 * UpdateContent does nothing while it is null.
	 */
	LmmpMsg receivedMessage = null;
	/**
	 * Window that owns the modal dialogs. It is set in Init, so the dialogs need Init to have run
	 * first.
	 */
	Frame guiFrame = null;
	

	public Tab_NMS_3_4_Ip() {
		super();
	}
	
	/**
	 * Creates the tab item and embeds the Swing panel in it through an SWT composite with an AWT
	 * frame and JApplet, then builds the widgets with GUIInit. The tab item stores this object
	 * under the key "object", so code holding only the tab can reach it. Any exception from
	 * GUIInit is only logged, which can leave a partly built panel without stopping the caller.
	 */
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("IP Config");

		ti.setData("object", this);

		// SWT.EMBEDDED is needed for SWT_AWT.new_Frame to put an AWT frame inside this composite.
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
        JApplet  applet = new JApplet();
        applet.setFocusCycleRoot(false);
        
        // Fixed preferred size, so the scroll pane shows scroll bars when the tab is smaller than
        // 595 by 385.
        MyPanel.setPreferredSize(new Dimension(595, 385));
        JScrollPane jScrollPane = new JScrollPane(MyPanel);
        jScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        jScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.getViewport().add(MyPanel, null);
        
        applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);	
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);

        // Used as parent of the dialog boxes.
        guiFrame = frame;
        
        ti.setControl(composite);

        try {
			GUIInit();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
        
	}

	
	/**
	 * Lays out every widget with SpringLayout, each tied to the panel or to an earlier widget, so
	 * moving or removing one widget can shift all the widgets tied below it. The loops for the IP,
	 * gateway and trap rows fill the four-element field arrays, and later methods index those
	 * arrays directly.
	 */
	public void GUIInit() throws Exception
	{
		SpringLayout layout = new SpringLayout();
		MyPanel.setLayout( layout );
		
		JLabel statusHeading = new JLabel("<html><I><B>IP Settings</B></I></html>");
		layout.putConstraint(SpringLayout.WEST, statusHeading, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, statusHeading, 5, SpringLayout.NORTH, MyPanel);
		MyPanel.add(statusHeading);

		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		layout.putConstraint(SpringLayout.WEST, separator, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.EAST, separator, 5, SpringLayout.EAST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, separator, 5, SpringLayout.SOUTH, statusHeading);
		MyPanel.add(separator);

		// Two anchors are tracked: one widget that the next row is placed below and one widget
		// that the next item in a row is placed to the right of. Which variable plays which role
		// differs between the IP/gateway rows and the trap rows.
		JComponent lastComponent = null;
		JComponent lastHcomponent = separator;
		
		JLabel ipLabel = new JLabel("IP Address: ");
		layout.putConstraint(SpringLayout.WEST, ipLabel, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, ipLabel, 10, SpringLayout.SOUTH, lastHcomponent);
		MyPanel.add(ipLabel);
		lastComponent = ipLabel;
		for (int i=0; i<4; i++)
		{
			// Only the first octet field gets a 15-pixel gap from its label. The later fields sit
			// directly against the preceding dot label.
			int offset = (i==0) ? 15 : 0;
			ipTextField[i] = new JTextField("0", 3);
			layout.putConstraint(SpringLayout.WEST, ipTextField[i], offset, SpringLayout.EAST, lastComponent);
			layout.putConstraint(SpringLayout.NORTH, ipTextField[i], 10, SpringLayout.SOUTH, lastHcomponent);
			MyPanel.add(ipTextField[i]);
			if (i<3)
			{
				JLabel dot = new JLabel(" . ");
				layout.putConstraint(SpringLayout.WEST, dot, 0, SpringLayout.EAST, ipTextField[i]);
				layout.putConstraint(SpringLayout.NORTH, dot, 10, SpringLayout.SOUTH, lastHcomponent);
				MyPanel.add(dot);
				lastComponent = dot;
			}
		}
		// The last dot of the IP row becomes the vertical anchor, so the mask row is placed below
		// the IP row.
		lastHcomponent = lastComponent;
		
		JLabel maskLabel = new JLabel("Mask '0' bits: ");
		layout.putConstraint(SpringLayout.WEST, maskLabel, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, maskLabel, 10, SpringLayout.SOUTH, lastHcomponent);
		MyPanel.add(maskLabel);
		lastComponent = maskLabel;
		
		maskTextField = new JTextField("0", 3);
		// Aligned with the first IP octet field rather than its own label, so the mask value lines
		// up with the IP column.
		layout.putConstraint(SpringLayout.WEST, maskTextField, 0, SpringLayout.WEST, ipTextField[0]);
		layout.putConstraint(SpringLayout.NORTH, maskTextField, 10, SpringLayout.SOUTH, lastHcomponent);
		MyPanel.add(maskTextField);
		
		// The mask label, not the mask field, becomes the vertical anchor for the gateway row.
		lastHcomponent = lastComponent;
		
		JLabel gatewayLabel = new JLabel("Gateway: ");
		layout.putConstraint(SpringLayout.WEST, gatewayLabel, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, gatewayLabel, 10, SpringLayout.SOUTH, lastHcomponent);
		MyPanel.add(gatewayLabel);
		for (int i=0; i<4; i++)
		{
			gatewayTextField[i] = new JTextField("0", 3);
			// Each gateway octet is aligned under the matching IP octet, so the two rows form
			// columns.
			layout.putConstraint(SpringLayout.WEST, gatewayTextField[i], 0, SpringLayout.WEST, ipTextField[i]);
			layout.putConstraint(SpringLayout.NORTH, gatewayTextField[i], 10, SpringLayout.SOUTH, lastHcomponent);
			MyPanel.add(gatewayTextField[i]);
			if (i<3)
			{
				JLabel dot = new JLabel(" . ");
				layout.putConstraint(SpringLayout.WEST, dot, 0, SpringLayout.EAST, gatewayTextField[i]);
				layout.putConstraint(SpringLayout.NORTH, dot, 10, SpringLayout.SOUTH, lastHcomponent);
				MyPanel.add(dot);
				lastComponent = dot;
			}
		}
		lastHcomponent = lastComponent;
		
		JLabel status2Heading = new JLabel("<html><I><B>SNMP Settings</B></I></html>");
		layout.putConstraint(SpringLayout.WEST, status2Heading, 5, SpringLayout.WEST, MyPanel);
		// Tied to the top (NORTH) of the gateway row's last dot with a 30-pixel offset, not to its
		// bottom, so the gap below the gateway row is 30 pixels minus that dot's height.
		layout.putConstraint(SpringLayout.NORTH, status2Heading, 30, SpringLayout.NORTH, lastHcomponent);
		MyPanel.add(status2Heading);

		separator = new JSeparator(SwingConstants.HORIZONTAL);
		layout.putConstraint(SpringLayout.WEST, separator, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.EAST, separator, 5, SpringLayout.EAST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, separator, 5, SpringLayout.SOUTH, status2Heading);
		MyPanel.add(separator);
		lastComponent = separator;
		
		JLabel roCommStringLabel = new JLabel("Read Community String: ");
		layout.putConstraint(SpringLayout.WEST, roCommStringLabel, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, roCommStringLabel, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(roCommStringLabel);
		readCommStrTextField = new JTextField("", 10);
		layout.putConstraint(SpringLayout.WEST, readCommStrTextField, 5, SpringLayout.EAST, roCommStringLabel);
		layout.putConstraint(SpringLayout.NORTH, readCommStrTextField, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(readCommStrTextField);

		JLabel rwCommStringLabel = new JLabel("Write Community String: ");
		layout.putConstraint(SpringLayout.WEST, rwCommStringLabel, 10, SpringLayout.EAST, readCommStrTextField);
		layout.putConstraint(SpringLayout.NORTH, rwCommStringLabel, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(rwCommStringLabel);
		writeCommStrTextField = new JTextField("", 10);
		layout.putConstraint(SpringLayout.WEST, writeCommStrTextField, 5, SpringLayout.EAST, rwCommStringLabel);
		layout.putConstraint(SpringLayout.NORTH, writeCommStrTextField, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(writeCommStrTextField);
		lastComponent = writeCommStrTextField;

		enableSnmpSetCheckBox = new JCheckBox("Enable SNMP Set");
		layout.putConstraint(SpringLayout.WEST, enableSnmpSetCheckBox, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, enableSnmpSetCheckBox, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(enableSnmpSetCheckBox);

		enableShortTrapCheckBox = new JCheckBox("Enable Short Trap Text");
		layout.putConstraint(SpringLayout.WEST, enableShortTrapCheckBox, 5, SpringLayout.EAST, enableSnmpSetCheckBox);
		layout.putConstraint(SpringLayout.NORTH, enableShortTrapCheckBox, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(enableShortTrapCheckBox);
		lastComponent = enableShortTrapCheckBox;

		JLabel trapDest1Label = new JLabel("Trap destination 1: ");
		layout.putConstraint(SpringLayout.WEST, trapDest1Label, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, trapDest1Label, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(trapDest1Label);
		lastHcomponent = trapDest1Label;
		// In the trap rows the roles swap: lastComponent holds the widget the row is placed below,
		// and lastHcomponent chains the fields and dots from left to right. After each loop, the
		// last dot becomes the vertical anchor for the next row.
		for (int i=0; i<4; i++)
		{
			int offset = (i==0) ? 15 : 0;
			trapDest1TextField[i] = new JTextField("0", 3);
			layout.putConstraint(SpringLayout.WEST, trapDest1TextField[i], offset, SpringLayout.EAST, lastHcomponent);
			layout.putConstraint(SpringLayout.NORTH, trapDest1TextField[i], 10, SpringLayout.SOUTH, lastComponent);
			MyPanel.add(trapDest1TextField[i]);
			if (i<3)
			{
				JLabel dot = new JLabel(" . ");
				layout.putConstraint(SpringLayout.WEST, dot, 0, SpringLayout.EAST, trapDest1TextField[i]);
				layout.putConstraint(SpringLayout.NORTH, dot, 10, SpringLayout.SOUTH, lastComponent);
				MyPanel.add(dot);
				lastHcomponent = dot;
			}
		}
		lastComponent = lastHcomponent;
		
		JLabel trapDest2Label = new JLabel("Trap destination 2: ");
		layout.putConstraint(SpringLayout.WEST, trapDest2Label, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, trapDest2Label, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(trapDest2Label);
		lastHcomponent = trapDest2Label;
		for (int i=0; i<4; i++)
		{
			int offset = (i==0) ? 15 : 0;
			trapDest2TextField[i] = new JTextField("0", 3);
			layout.putConstraint(SpringLayout.WEST, trapDest2TextField[i], offset, SpringLayout.EAST, lastHcomponent);
			layout.putConstraint(SpringLayout.NORTH, trapDest2TextField[i], 10, SpringLayout.SOUTH, lastComponent);
			MyPanel.add(trapDest2TextField[i]);
			if (i<3)
			{
				JLabel dot = new JLabel(" . ");
				layout.putConstraint(SpringLayout.WEST, dot, 0, SpringLayout.EAST, trapDest2TextField[i]);
				layout.putConstraint(SpringLayout.NORTH, dot, 10, SpringLayout.SOUTH, lastComponent);
				MyPanel.add(dot);
				lastHcomponent = dot;
			}
		}
		lastComponent = lastHcomponent;
		
		JLabel trapDest3Label = new JLabel("Trap destination 3: ");
		layout.putConstraint(SpringLayout.WEST, trapDest3Label, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, trapDest3Label, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(trapDest3Label);
		lastHcomponent = trapDest3Label;
		for (int i=0; i<4; i++)
		{
			int offset = (i==0) ? 15 : 0;
			trapDest3TextField[i] = new JTextField("0", 3);
			layout.putConstraint(SpringLayout.WEST, trapDest3TextField[i], offset, SpringLayout.EAST, lastHcomponent);
			layout.putConstraint(SpringLayout.NORTH, trapDest3TextField[i], 10, SpringLayout.SOUTH, lastComponent);
			MyPanel.add(trapDest3TextField[i]);
			if (i<3)
			{
				JLabel dot = new JLabel(" . ");
				layout.putConstraint(SpringLayout.WEST, dot, 0, SpringLayout.EAST, trapDest3TextField[i]);
				layout.putConstraint(SpringLayout.NORTH, dot, 10, SpringLayout.SOUTH, lastComponent);
				MyPanel.add(dot);
				lastHcomponent = dot;
			}
		}
		lastComponent = lastHcomponent;
		
		separator = new JSeparator(SwingConstants.HORIZONTAL);
		layout.putConstraint(SpringLayout.WEST, separator, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.EAST, separator, 5, SpringLayout.EAST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, separator, 10, SpringLayout.SOUTH, lastComponent);
		MyPanel.add(separator);
		
		gui_btnSave = new JButton("Write to unit");
		// The button's only listener is this object, and actionPerformed sends its clicks to
		// UpdateContent.
		gui_btnSave.addActionListener(this);
		layout.putConstraint(SpringLayout.WEST, gui_btnSave, 5, SpringLayout.WEST, MyPanel);
		layout.putConstraint(SpringLayout.NORTH, gui_btnSave, 10, SpringLayout.SOUTH, separator);
		MyPanel.add(gui_btnSave); 
	}


	/**
	 * Asks the unit for its current IP settings with a 3-byte request, 0xC2 0x01 0x70. Nothing
	 * changes here; the fields update only when HandleLMMPMessage receives a reply starting with
	 * 0xC0 and having 0x70 in byte 2.
	 */
	public void RefreshContents() {

		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x10, 0x00, true);

		// Device, service and command fields
		msg.setBit8At(0, 0xC2);
		msg.setBit8At(1, 0x01);
		msg.setBit8At(2, 0x70);

		msg.setDataFieldLength(3);
		SendLMMPMessage(msg);
	}


	/**
	 * Checks the edited fields, gathering every problem found into one error dialog, and returns
	 * without sending anything if any check fails. Otherwise it asks for confirmation and then
	 * either sends a write frame or requests a fresh read.
	 */
	public void UpdateContent() 
	{
		if (receivedMessage == null) return;
		String warning_message = "";
		
		// The limit of 13 characters matches the 13 characters given to setStringAt for each
		// string below.
		if (readCommStrTextField.getText().length( ) > 13 || writeCommStrTextField.getText().length( ) > 13)
		{
			warning_message = "- max community string lenght is 13";
		}

		String ipAddress = ipTextField[0].getText() + "." + ipTextField[1].getText() + "." + 
		                   ipTextField[2].getText() + "." + ipTextField[3].getText();
		String gatewayAddress = gatewayTextField[0].getText() + "." + gatewayTextField[1].getText() + "." + 
		                   gatewayTextField[2].getText() + "." + gatewayTextField[3].getText();
		String trapDst1Address = trapDest1TextField[0].getText() + "." + trapDest1TextField[1].getText() + "." + 
		                   trapDest1TextField[2].getText() + "." + trapDest1TextField[3].getText();
		String trapDst2Address = trapDest2TextField[0].getText() + "." + trapDest2TextField[1].getText() + "." + 
		                   trapDest2TextField[2].getText() + "." + trapDest2TextField[3].getText();
		String trapDst3Address = trapDest3TextField[0].getText() + "." + trapDest3TextField[1].getText() + "." + 
		                   trapDest3TextField[2].getText() + "." + trapDest3TextField[3].getText();

		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		if (!al.isValidIPv4(ipAddress) ||
		    !al.isValidIPv4(gatewayAddress) ||		    
		    !al.isValidIPv4(trapDst1Address) ||
		    !al.isValidIPv4(trapDst2Address) ||
		    !al.isValidIPv4(trapDst3Address)     )
		{
			// Adds a newline only if an earlier warning exists, so the dialog shows one problem
			// per line.
			warning_message += (warning_message.equals("")) ? "" : "\n";
			warning_message += "- wrong IPv4 addrress format";
		}
		
		// The mask is written as a single byte, so it must be a number from 0 to 255.
		if (!maskTextField.getText().matches("\\d{1,3}") || Integer.parseInt(maskTextField.getText()) > 255)
		{
			warning_message += (warning_message.equals("")) ? "" : "\n";
			warning_message += "- wrong mask value";
		}
		
		if (!warning_message.equals(""))
		{
			displayErrorDialogBox(warning_message);
			return;
		}
		
		//-------------------------------------------------------------
		// Display the confirmation dialogbox
		//-------------------------------------------------------------
		boolean applyData = displayConfirmationDialogBox();
		if (applyData)
		{
			//============== Finally, set the configuration parameter ===========================
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(0x10, 0x00, false);
			
			// copy the current data frame, set just updated data and send it back
		    msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length);
		    // The destination node and module are set again after setMsg, because the copied frame
		    // may carry other addressing.
		    msg.setDestinationNodeId( lmmpConfigurator.destinationNodeId);
		    msg.setDestinationModuleId( lmmpConfigurator.destinationSlotId);

			// These header bytes (0xC3 0x01 0x70 0x01, with 0x74 in byte 5) mark this as the write
			// matching the 0xC2 read, and the data length is fixed at 120 bytes.
			msg.setBit8At(0, 0xC3);
			msg.setBit8At(1, 0x01);
			msg.setBit8At(2, 0x70);
			msg.setBit8At(3, 0x01);
			msg.setBit8At(5,  0x74);  // IP settings
			msg.setDataFieldLength(120);
			
			// IP Address
			for (int i=0; i<4; i++)
			{
				int octet = Integer.parseInt(ipTextField[i].getText());
				msg.setBit8At(6 + i, octet);
			}
			
			// Gateway
			for (int i=0; i<4; i++)
			{
				int octet = Integer.parseInt(gatewayTextField[i].getText());
				msg.setBit8At(10 + i, octet);
			}

			// Mask
			msg.setBit8At(14, Integer.parseInt(maskTextField.getText()));

			// Write and read community strings
			for (int i=18; i<32; i++) msg.setBit8At(i, 0x00);
			msg.setStringAt(18, 13, readCommStrTextField.getText());
			for (int i=32; i<46; i++) msg.setBit8At(i, 0x00);
			msg.setStringAt(32, 13, writeCommStrTextField.getText());
			
			// Options byte
			int val = 0;
			// Two bit flags packed into byte 46: 0x02 for SNMP set and 0x01 for short trap text.
			// With both boxes checked the byte is 0x03, and with only SNMP set checked it is 0x02.
			// HandleLMMPMessage decodes the same bits.
			if (enableSnmpSetCheckBox.isSelected()) val |= 0x02;
			if (enableShortTrapCheckBox.isSelected()) val |= 0x01;
			msg.setBit8At(46, val);
			
			// Trap destination 1
			for (int i=0; i<4; i++)
			{
				int octet = Integer.parseInt(trapDest1TextField[i].getText());
				msg.setBit8At(48 + i, octet);
			}
			// Trap destination 2
			for (int i=0; i<4; i++)
			{
				int octet = Integer.parseInt(trapDest2TextField[i].getText());
				msg.setBit8At(52 + i, octet);
			}
			// Trap destination 3
			for (int i=0; i<4; i++)
			{
				int octet = Integer.parseInt(trapDest3TextField[i].getText());
				msg.setBit8At(56 + i, octet);
			}

			// No reply is awaited here, and the fields keep the values the user typed.
			SendLMMPMessage(msg);
		}
		else
		{
			// Restore all settings
			RefreshContents();
		}
	}

	
	/**
	 * Accepts only type 0x10 frames with 0xC0 in byte 0 and 0x70 in byte 2, and ignores all others
	 * without any action. It reads from the same offsets that UpdateContent writes to, and each
	 * byte is shown as its decimal value.
	 */
	public void HandleLMMPMessage(LmmpMsg msg) 
	{
		if (msg.getMessageType() != 0x10)
			return;

		if (msg.getBit8At(0) != 0xC0)
			return;

		if (msg.getBit8At(2) != 0x70)
			return;

		for (int i=0; i<4; i++)
		{
			// Get IP parameters
			int curByte = msg.getBit8At(6 + i);
			ipTextField[i].setText("" + curByte);
			
			// Get gateway parameters
			curByte = msg.getBit8At(10 + i);
			gatewayTextField[i].setText("" + curByte);
			
			// Get Trap destination parameters
			curByte = msg.getBit8At(48 + i);
			trapDest1TextField[i].setText("" + curByte);

			curByte = msg.getBit8At(52 + i);
			trapDest2TextField[i].setText("" + curByte);

			curByte = msg.getBit8At(56 + i);
			trapDest3TextField[i].setText("" + curByte);
		}
		
		// Get Mask
		int curByte = msg.getBit8At(14);
		maskTextField.setText("" + curByte);
		
		// Get Read and write community string
		readCommStrTextField.setText(msg.getStringAt(18, 13));
		writeCommStrTextField.setText(msg.getStringAt(32, 13));
		
		// Get SNMP options
		curByte = msg.getBit8At(46);
		enableSnmpSetCheckBox.setSelected( (curByte & 0x02) == 0x02 );
		enableShortTrapCheckBox.setSelected( (curByte & 0x01) == 0x01 );

		// Store this last response message.
		// This is used to send back basic data when updating
		receivedMessage = msg;
	}


	/**
	 * Only the save button is handled. Events from any other source are ignored.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == gui_btnSave) {
			UpdateContent();
		}
	}


	/**
	 * Shows a modal Yes/No warning that blocks until the user answers, and returns true only for
	 * Yes.
	 */
	private boolean displayConfirmationDialogBox() {
				
		String message = "If continued, the new IP configuration will immediately be activaded.\n" + 
                         "The IP stack will be re-initialized which will cause loss of connectivity of Web, SNMP and NMP services.\n" +
                         "Initialization will take a few seconds with the new settings applied.\n\n" +
                         "CAUTION: Missconfiguration (especially of the IP Address) may potentially lock yourself out from further system access.";

		final JOptionPane optionPane = new JOptionPane(message,
							                           JOptionPane.WARNING_MESSAGE,
							                           JOptionPane.YES_NO_OPTION);

		final JDialog dialog = new JDialog(guiFrame,
		                                   "IP Configuration",
		                                   true);
		
        dialog.setContentPane(optionPane);
		// With the close button disabled, the dialog can only be dismissed through a Yes or No
		// choice, which is what sets the pane's value.
		dialog.setDefaultCloseOperation(
		    JDialog.DO_NOTHING_ON_CLOSE);

		// Hides the dialog when the option pane's value changes. Hiding a modal dialog ends the
		// blocking setVisible(true) call below.
		optionPane.addPropertyChangeListener(
		    new PropertyChangeListener() {
		        public void propertyChange(PropertyChangeEvent e) {
		            String prop = e.getPropertyName();
		
		            if (dialog.isVisible() 
		             && (e.getSource() == optionPane)
		             && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
		                dialog.setVisible(false);
		            }
		        }
		    });

		dialog.pack();
		dialog.setVisible(true);

		// The value is read after the dialog is hidden. The cast to Integer relies on the user's
		// choice having set the value as an Integer.
		int response = ((Integer) optionPane.getValue()).intValue();
		if (response == JOptionPane.YES_OPTION)
		{
			return true;
		}
		return false;
	}
	
	

	/**
	 * Shows the given text in a modal error dialog and blocks until it is dismissed. The chosen
	 * value is not used.
	 */
	private void displayErrorDialogBox(String message) {

		final JOptionPane optionPane = new JOptionPane(message,
							                           JOptionPane.ERROR_MESSAGE,
							                           JOptionPane.OK_OPTION);

		final JDialog dialog = new JDialog(guiFrame,
		                                   "IP Configuration",
		                                   true);

        dialog.setContentPane(optionPane);
		dialog.setDefaultCloseOperation(
		    JDialog.DO_NOTHING_ON_CLOSE);

		optionPane.addPropertyChangeListener(
		    new PropertyChangeListener() {
		        public void propertyChange(PropertyChangeEvent e) {
		            String prop = e.getPropertyName();
		
		            if (dialog.isVisible() 
		             && (e.getSource() == optionPane)
		             && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
		                dialog.setVisible(false);
		            }
		        }
		    });

		dialog.pack();
		dialog.setVisible(true);
	}
	
	
	
	/**
	 * Each address array holds four fields, index 0 being the first octet. UpdateContent and
	 * HandleLMMPMessage read and write them in index order.
	 */
	JTextField[] ipTextField         = new JTextField[4];
	JTextField   maskTextField;
	JTextField[] gatewayTextField    = new JTextField[4];
	JTextField   readCommStrTextField;
	JTextField   writeCommStrTextField;
	
	JCheckBox    enableSnmpSetCheckBox;
	JCheckBox    enableShortTrapCheckBox;
	
	JTextField[] trapDest1TextField  = new JTextField[4];
	JTextField[] trapDest2TextField  = new JTextField[4];
	JTextField[] trapDest3TextField  = new JTextField[4];
	
	JButton gui_btnSave;	
}
