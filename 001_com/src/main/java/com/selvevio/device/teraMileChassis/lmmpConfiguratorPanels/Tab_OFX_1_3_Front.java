/*
 * Builds a "Front View" tab that hosts a Swing panel inside an SWT tab and shows four ports, each
 * with an error LED, an OK LED, a status text and a "looped" marker. RefreshContents sends a
 * type-14 request whose first data byte is 0x21. HandleLMMPMessage answers a type-15 message by
 * requesting again. For a type-14 reply whose first byte is 2, it blanks every display, parses the
 * reply's blocks into portFlags and paints each port from its flag byte. Init must run before any
 * message arrives, because it calls GUIInit, which creates every widget the handler touches.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Tab_OFX_1_3_Front extends TabItemBase implements ActionListener {

	JPanel gui_panPort1;
	JPanel gui_panPort2;
	JPanel gui_panPort3;
	JPanel gui_panPort4;

	LED gui_ledPort1Error;
	LED gui_ledPort1OK;
	JTextPane gui_txtPort1Status;
	JTextPane gui_txtPort1Loop;

	LED gui_ledPort2Error;
	LED gui_ledPort2OK;
	JTextPane gui_txtPort2Status;
	JTextPane gui_txtPort2Loop;

	LED gui_ledPort3Error;
	LED gui_ledPort3OK;
	JTextPane gui_txtPort3Status;
	JTextPane gui_txtPort3Loop;

	LED gui_ledPort4Error;
	LED gui_ledPort4OK;
	JTextPane gui_txtPort4Status;
	JTextPane gui_txtPort4Loop;

	JButton gui_btnWritePanel;
	JTextPane gui_txtWritePanel;
	JTextPane gui_txtLoopEngaged;

	JTextPane gui_txtSparePartMode;

	/**
	 * One flag byte per port, with index 0 to 3 shown as Port 1 to 4. It is kept across replies
	 * and never cleared, so a port missing from a later reply is painted from its last known
	 * flags.
	 */
	int[] portFlags = new int[4];

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator configurator) {
		super.Init(tabbedPane, configurator);

		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);

		ti.setText("Front View");
		ti.setData("object", this);

		Composite parent = new Composite(tabbedPane, SWT.NONE);
		GridLayout gl = new GridLayout(1, true); 
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		parent.setLayout(new GridLayout(1, true));

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host the AWT frame that
		// carries the Swing applet.
		Composite composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Frame frame = SWT_AWT.new_Frame(composite);

		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		frame.add(applet);

		Label l = new Label(parent, SWT.NONE); 
		// The slot shown is bits 1 to 4 of destinationSlotId. For example, 0x0B & 0x1E gives 0x0A,
		// and shifting right by one gives slot 5.
		l.setText(configurator.deviceObject.getDeviceAddress() + " -> Node ID: " + configurator.destinationNodeId + ", Unit ID: " + configurator.destinationRackId + ", Slot ID: " + ((configurator.destinationSlotId & 0x1E) >> 1));
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));		

		// This size covers the 520-wide frame drawn at x 10 and the spare-part text ending at y
		// 210. The scroll pane therefore adds scroll bars only when the tab is smaller than that.
		MyPanel.setPreferredSize(new Dimension(540, 225));

		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);

		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.pack();
		frame.setVisible(true);

		ti.setControl(parent);

		// A failure while building the widgets is only logged, so the tab still appears. Later
		// message handling can then fail on widgets that were never created.
		try {
			GUIInit();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void GUIInit() throws Exception {

		// Every widget is placed at absolute pixel positions on MyPanel. The four port panels sit
		// side by side at x 190, 270, 350 and 430, each 80 pixels wide.
		CreateDefaultFrame(10, 15, 520, 200, "Front View", MyPanel);

		// == port 1

		gui_panPort1 = CreateDefaultPanel(190, 70, 80, 80, null, MyPanel);
		gui_panPort1.add(CreateDefaultFrame(0, 0, 70, 40, "Port 1", MyPanel));

		gui_ledPort1Error = CreateDefaultLED(10, 20, 20, 10, Color.red, 500, false, null, gui_panPort1);
		gui_ledPort1OK = CreateDefaultLED(40, 20, 20, 10, Color.green, 0, false, null, gui_panPort1);

		gui_txtPort1Status = CreateDefaultValueDisplay(0, 40, 70, 20, null, gui_panPort1);
		gui_txtPort1Loop = CreateDefaultValueDisplay(0, 60, 70, 20, null, gui_panPort1);

		// == port 2

		gui_panPort2 = CreateDefaultPanel(270, 70, 80, 80, null, MyPanel);
		gui_panPort2.add(CreateDefaultFrame(0, 0, 70, 40, "Port 2", MyPanel));

		gui_ledPort2Error = CreateDefaultLED(10, 20, 20, 10, Color.red, 500, false, null, gui_panPort2);
		gui_ledPort2OK = CreateDefaultLED(40, 20, 20, 10, Color.green, 0, false, null, gui_panPort2);

		gui_txtPort2Status = CreateDefaultValueDisplay(0, 40, 70, 20, null, gui_panPort2);
		gui_txtPort2Loop = CreateDefaultValueDisplay(0, 60, 70, 20, null, gui_panPort2);

		// == port 3

		gui_panPort3 = CreateDefaultPanel(350, 70, 80, 80, null, MyPanel);
		gui_panPort3.add(CreateDefaultFrame(0, 0, 70, 40, "Port 3", MyPanel));

		gui_ledPort3Error = CreateDefaultLED(10, 20, 20, 10, Color.red, 500, false, null, gui_panPort3);
		gui_ledPort3OK = CreateDefaultLED(40, 20, 20, 10, Color.green, 0, false, null, gui_panPort3);

		gui_txtPort3Status = CreateDefaultValueDisplay(0, 40, 70, 20, null, gui_panPort3);
		gui_txtPort3Loop = CreateDefaultValueDisplay(0, 60, 70, 20, null, gui_panPort3);

		// == port 4

		gui_panPort4 = CreateDefaultPanel(430, 70, 80, 80, null, MyPanel);
		gui_panPort4.add(CreateDefaultFrame(0, 0, 70, 40, "Port 4", MyPanel));

		gui_ledPort4Error = CreateDefaultLED(10, 20, 20, 10, Color.red, 500, false, null, gui_panPort4);
		gui_ledPort4OK = CreateDefaultLED(40, 20, 20, 10, Color.green, 0, false, null, gui_panPort4);

		gui_txtPort4Status = CreateDefaultValueDisplay(0, 40, 70, 20, null, gui_panPort4);
		gui_txtPort4Loop = CreateDefaultValueDisplay(0, 60, 70, 20, null, gui_panPort4);

		// The spare-part notice starts hidden. HandleLMMPMessage only hides it again during its
		// reset.
		gui_txtSparePartMode = CreateDefaultValueDisplay(190, 190, 310, 20, "Module is in Sparepart Mode, no alarms are sent.", MyPanel);
		gui_txtSparePartMode.setText("                                     Sparepart Mode");
		gui_txtSparePartMode.setBackground(Color.gray);
		gui_txtSparePartMode.setVisible(false);


		// The button is wired to actionPerformed, but both it and its text field are hidden right
		// after creation, so the write path runs only if they become visible.
		gui_btnWritePanel = CreateDefaultButton(40, 130, 100, 20, "Write Panel", false, "Set the text of the display", MyPanel);
		gui_txtWritePanel = CreateDefaultValueDisplay(40, 80, 100, 40, "Enter the text you want to display", MyPanel);
		gui_txtWritePanel.setEditable(true);
		gui_btnWritePanel.addActionListener(this);

		gui_btnWritePanel.setVisible(false);
		gui_txtWritePanel.setVisible(false);

		// Each loop marker stays hidden until a reply sets bit 0x01 for a port that is not
		// disabled.
		gui_txtPort1Loop.setText(" Port looped ");
		gui_txtPort1Loop.setBackground(Color.yellow);
		gui_txtPort1Loop.setVisible(false);

		gui_txtPort2Loop.setText(" Port looped ");
		gui_txtPort2Loop.setBackground(Color.yellow);
		gui_txtPort2Loop.setVisible(false);

		gui_txtPort3Loop.setText(" Port looped ");
		gui_txtPort3Loop.setBackground(Color.yellow);
		gui_txtPort3Loop.setVisible(false);

		gui_txtPort4Loop.setText(" Port looped ");
		gui_txtPort4Loop.setBackground(Color.yellow);
		gui_txtPort4Loop.setVisible(false);
	}

	@Override
	public void RefreshContents() {
		// The request carries 0x21 in data byte 0 and declares a data field of two bytes. The
		// matching reply is recognised in HandleLMMPMessage by its type 14 and a first data byte
		// of 2.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}

	@Override
	public void HandleLMMPMessage(LmmpMsg msg) {
		// A type-15 message only triggers a fresh status request. The screen changes when the
		// type-14 reply arrives.
		if (msg.getMessageType() == 15) {
			RefreshContents();
			return;
		}

		if (msg.getMessageType() != 14)
			return;

		// Replies with any other first byte are dropped before the reset, so the current display
		// stays as it is.
		if (msg.getBit8At(0) != 2)
			return;

		// == reset all displays

		gui_ledPort1Error.setBlinkEnabled(false); gui_ledPort2Error.setBlinkEnabled(false); gui_ledPort3Error.setBlinkEnabled(false); gui_ledPort4Error.setBlinkEnabled(false);
		// Every LED, status text and loop marker is cleared first, so an error shown for the
		// previous reply does not linger after the port recovers.
		gui_ledPort1Error.setState(false); gui_ledPort2Error.setState(false); gui_ledPort3Error.setState(false); gui_ledPort4Error.setState(false);

		gui_ledPort1OK.setBlinkEnabled(false); gui_ledPort2OK.setBlinkEnabled(false); gui_ledPort3OK.setBlinkEnabled(false); gui_ledPort4OK.setBlinkEnabled(false);
		gui_ledPort1OK.setState(false); gui_ledPort2OK.setState(false); gui_ledPort3OK.setState(false); gui_ledPort4OK.setState(false);

		gui_txtPort1Status.setText(""); gui_txtPort1Status.setBackground(Color.gray); gui_txtPort1Loop.setVisible(false);
		gui_txtPort2Status.setText(""); gui_txtPort2Status.setBackground(Color.gray); gui_txtPort2Loop.setVisible(false);
		gui_txtPort3Status.setText(""); gui_txtPort3Status.setBackground(Color.gray); gui_txtPort3Loop.setVisible(false);
		gui_txtPort4Status.setText(""); gui_txtPort4Status.setBackground(Color.gray); gui_txtPort4Loop.setVisible(false);
		gui_txtSparePartMode.setVisible(false);

		// == handle datafield

		int ofs = 2;
		// Data layout is byte 1 for the block count, then blocks from offset 2. Each block holds a
		// tag byte, a length byte and that many payload bytes. If there are more than five blocks,
		// the method returns after the reset and leaves all ports blank and grey.
		int blockCount = msg.getBit8At(1);
		int len = 0;

		if (blockCount > 5)
			return;

		while (blockCount > 0) {
			// The length is read before the tag is checked, so blocks with 0x41 or unknown tags
			// are still stepped over correctly.
			len = msg.getBit8At(ofs + 1);
			if (msg.getBit8At(ofs) == 0x41) {
				len = msg.getBit8At(ofs + 1);
			} else if (msg.getBit8At(ofs) == 0x81) {
				len = msg.getBit8At(ofs + 1);
				// In a 0x81 block, the first payload byte selects the port and the next byte is
				// that port's flags.
				int port = msg.getBit8At(ofs + 2);
				int pofs = ofs + 3;
				portFlags[port] = msg.getBit8At(pofs);
			}

			// The next block starts after its tag, its length byte and its payload. For example,
			// two 0x81 blocks of length 2 start at offsets 2 and 6, so the second port's flags are
			// at byte 9.
			ofs += len + 2;
			blockCount--;
		}

		// == Port1

		if ((portFlags[0] & 0x80) != 0) { // disabled
			gui_txtPort1Status.setText(" Disabled "); gui_txtPort1Status.setBackground(Color.gray);
		} else {

			if ((portFlags[0] & 0x40) != 0) { // no SFP
				gui_txtPort1Status.setText(" No SFP "); gui_txtPort1Status.setBackground(Color.blue);
				gui_ledPort1Error.setBlinkEnabled(true);
			} else if ((portFlags[0] & 0x02) != 0) {
				gui_txtPort1Status.setText("  No Signal"); gui_txtPort1Status.setBackground(Color.red);
				gui_ledPort1Error.setState(true);
			} else if ((portFlags[0] & 0x10) != 0) {
				gui_txtPort1Status.setText(" PLL Error "); gui_txtPort1Status.setBackground(Color.red.brighter());
				gui_ledPort1Error.setState(true); gui_ledPort1OK.setState(true);
			} else {
				gui_txtPort1Status.setText(" OK "); gui_txtPort1Status.setBackground(Color.green);
				gui_ledPort1OK.setState(true);
			}

			// The loop marker follows bit 0x01 regardless of which status was chosen. For example,
			// flags 0x03 show "No Signal" together with "Port looped".
			gui_txtPort1Loop.setVisible((portFlags[0] & 0x01) != 0);
		}

		// == Port2

		if ((portFlags[1] & 0x80) != 0) { // disabled
			gui_txtPort2Status.setText(" Disabled "); gui_txtPort2Status.setBackground(Color.gray);
		} else {

			if ((portFlags[1] & 0x40) != 0) { // no SFP
				gui_txtPort2Status.setText(" No SFP "); gui_txtPort2Status.setBackground(Color.blue);
				gui_ledPort2Error.setBlinkEnabled(true);
			} else if ((portFlags[1] & 0x02) != 0) {
				gui_txtPort2Status.setText("  No Signal"); gui_txtPort2Status.setBackground(Color.red);
				gui_ledPort2Error.setState(true);
			} else if ((portFlags[1] & 0x10) != 0) {
				gui_txtPort2Status.setText(" PLL Error "); gui_txtPort2Status.setBackground(Color.red.brighter());
				gui_ledPort2Error.setState(true); gui_ledPort2OK.setState(true);
			} else {
				gui_txtPort2Status.setText(" OK "); gui_txtPort2Status.setBackground(Color.green);
				gui_ledPort2OK.setState(true);
			}

			gui_txtPort2Loop.setVisible((portFlags[1] & 0x01) != 0);
		}

		// == Port3

		if ((portFlags[2] & 0x80) != 0) { // disabled
			gui_txtPort3Status.setText(" Disabled "); gui_txtPort3Status.setBackground(Color.gray);
		} else {

			if ((portFlags[2] & 0x40) != 0) { // no SFP
				gui_txtPort3Status.setText(" No SFP "); gui_txtPort3Status.setBackground(Color.blue);
				gui_ledPort3Error.setBlinkEnabled(true);
			} else if ((portFlags[2] & 0x02) != 0) {
				gui_txtPort3Status.setText("  No Signal"); gui_txtPort3Status.setBackground(Color.red);
				gui_ledPort3Error.setState(true);
			} else if ((portFlags[2] & 0x10) != 0) {
				gui_txtPort3Status.setText(" PLL Error "); gui_txtPort3Status.setBackground(Color.red.brighter());
				gui_ledPort3Error.setState(true); gui_ledPort3OK.setState(true);
			} else {
				gui_txtPort3Status.setText(" OK "); gui_txtPort3Status.setBackground(Color.green);
				gui_ledPort3OK.setState(true);
			}

			gui_txtPort3Loop.setVisible((portFlags[2] & 0x01) != 0);
		}

		// == Port4

		if ((portFlags[3] & 0x80) != 0) { // disabled
			gui_txtPort4Status.setText(" Disabled "); gui_txtPort4Status.setBackground(Color.gray);
		} else {

			if ((portFlags[3] & 0x40) != 0) { // no SFP
				gui_txtPort4Status.setText(" No SFP "); gui_txtPort4Status.setBackground(Color.blue);
				gui_ledPort4Error.setBlinkEnabled(true);
			} else if ((portFlags[3] & 0x02) != 0) {
				gui_txtPort4Status.setText("  No Signal"); gui_txtPort4Status.setBackground(Color.red);
				gui_ledPort4Error.setState(true);
			} else if ((portFlags[3] & 0x10) != 0) {
				gui_txtPort4Status.setText(" PLL Error "); gui_txtPort4Status.setBackground(Color.red.brighter());
				gui_ledPort4Error.setState(true); gui_ledPort4OK.setState(true);
			} else {
				gui_txtPort4Status.setText(" OK "); gui_txtPort4Status.setBackground(Color.green);
				gui_ledPort4OK.setState(true);
			}

			gui_txtPort4Loop.setVisible((portFlags[3] & 0x01) != 0);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only clicks on the write button are handled, and an empty text field sends nothing.
		if (e.getSource() == gui_btnWritePanel) {

			if (gui_txtWritePanel.getText().length() < 1)
				return;

			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			// The message is type 28, with data bytes 0x01 and 0x10 followed by the text from
			// offset 2 in a 28-byte field.
			msg.setMessageType(28, 0, false);
			msg.setBit8At(0, 0x01);
			msg.setBit8At(1, 0x10);
			msg.setStringAt(2, 28, gui_txtWritePanel.getText());
			// The length counts three bytes plus the text, capped at 28. "HELLO" gives 8, and a
			// 40-character text gives 31.
			msg.setDataFieldLength(3 + (gui_txtWritePanel.getText().length() < 28 ? gui_txtWritePanel.getText().length() : 28));
			SendLMMPMessage(msg);

		}

	}

}
