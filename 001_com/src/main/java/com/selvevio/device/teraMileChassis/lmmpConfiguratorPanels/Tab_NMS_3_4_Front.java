/*
 * Builds a "Module And Power Status" tab that shows a remote module's status in a Swing panel
 * hosted inside an SWT tab folder. Init bridges the SWT composite to an AWT frame, wraps the base
 * class's MyPanel in a scroll pane, then calls GUIInit to place labelled text panes at fixed pixel
 * positions. RefreshContents sends a type-14 request with command byte 0x21, and HandleLMMPMessage
 * decodes the matching reply's 0x43 record into the panes. The Reset Statistics button sends a
 * request of the same shape with command byte 0x23. bSlaveMode is set from each reply and changes
 * how the I2C pane is shown.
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
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("serial")
public class Tab_NMS_3_4_Front extends com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels.TabItemBase implements ActionListener {
	/**
	 * Each pane is assigned in GUIInit and written by HandleLMMPMessage; a pane stays null if
	 * GUIInit throws before reaching it.
	 */
	JTextPane gui_txtRunningSince;
	JTextPane gui_txtRunningSinceStatusReset;
	JTextPane gui_txtTemperature;
	JTextPane gui_txtWebCPU;
	JTextPane gui_txtArcnet;
	JTextPane gui_txtI2C;
	JTextPane gui_txt1Wire;
	JTextPane gui_txtLocal33V;
	JTextPane gui_txtHardwareStatus;
	
	JTextPane gui_txtPower1Status;
	JTextPane gui_txtPower1FailCount;
	JTextPane gui_txtPower1FailTime;

	JTextPane gui_txtPower2Status;
	JTextPane gui_txtPower2FailCount;
	JTextPane gui_txtPower2FailTime;
	JTextPane gui_txtShelf5V;

	JButton gui_btnResetStatistics;
	
	/**
	 * Overwritten by every 0x43 record from bit 7 of the record's byte at offset 16; while true,
	 * the I2C pane shows "Slave Mode" in place of its decoded text.
	 */
	boolean bSlaveMode;
	
	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		super.Init(tabbedPane, mySEElet);
		CTabItem tabItem = new CTabItem(tabbedPane, SWT.NONE);
		tabItem.setText("Module And Power Status");
		tabItem.setData("object", this);
		// adds it onto the tabbed pane
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		// converts Composite => Frame => JApplet
		java.awt.Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);
		// 530x390 covers the frames drawn in GUIInit (right edge 10+510=520, bottom 120+260=380),
		// so scroll bars appear only when the tab is smaller than that.
		MyPanel.setPreferredSize(new Dimension(530, 390));
		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.getViewport().add(MyPanel, null);
		applet.getContentPane().add(jScrollPane,BorderLayout.CENTER);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		// set panel for display
		tabItem.setControl(composite);
		// Set before any reply arrives; nothing reads it until HandleLMMPMessage handles a 0x43
		// record.
		bSlaveMode = true;

		// A failure is only logged, so the tab still appears but may lack some controls.
		try {
			GUIInit();
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	@Override
	public void GUIInit() throws Exception {
		// With no layout manager, every control sits at the absolute x, y, width and height passed
		// to the Create helpers, so moving one means editing those numbers.
		MyPanel.setLayout(null);

		// Overall Module status
		CreateDefaultFrame(10, 10, 510, 100, "Overall Module Status", MyPanel);
		
		// Bus & Subsystems
		CreateDefaultFrame(10, 120, 250, 260, "Bus & Subsystems", MyPanel);

		// Power Supply
		CreateDefaultFrame(270, 120, 250, 260, "Power Supply Status", MyPanel);
		
		// Controls for Overall Module Status
		CreateDefaultValueDescription(20, 40, 110, 20, "Unit running since:", false, MyPanel);
		gui_txtRunningSince = CreateDefaultValueDisplay(140, 40, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(250, 40, 120, 20, "..Since status reset:", false, MyPanel);
		gui_txtRunningSinceStatusReset = CreateDefaultValueDisplay(380, 40, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 70, 100, 20, "Temperature:", false, MyPanel);
		gui_txtTemperature = CreateDefaultValueDisplay(120, 70, 100, 20, null, MyPanel);

		// Controls for Bus & Subsystems
		CreateDefaultValueDescription(20, 150, 120, 20, "SNMP/Web CPU:", false, MyPanel);
		gui_txtWebCPU = CreateDefaultValueDisplay(150, 150, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 175, 120, 20, "Arcnet:", false, MyPanel);
		gui_txtArcnet = CreateDefaultValueDisplay(150, 175, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 200, 120, 20, "I2C Status:", false, MyPanel);
		gui_txtI2C = CreateDefaultValueDisplay(150, 200, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 225, 120, 20, "1 Wire Status:", false, MyPanel);
		gui_txt1Wire = CreateDefaultValueDisplay(150, 225, 100, 20, null, MyPanel);
		
		CreateDefaultValueDescription(20, 250, 120, 20, "Local 3.3V Supply:", false, MyPanel);
		gui_txtLocal33V = CreateDefaultValueDisplay(150, 250, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 275, 120, 20, "Hardware Status:", false, MyPanel);
		gui_txtHardwareStatus = CreateDefaultValueDisplay(150, 275, 100, 20, null, MyPanel);
		
		CreateDefaultValueDescription(20, 300, 120, 20, "Shelf 5V Status:", false, MyPanel);
		gui_txtShelf5V = CreateDefaultValueDisplay(150, 300, 100, 20, null, MyPanel);

		// Controls for Power Supply Status
		CreateDefaultValueDescription(280, 150, 150, 20, "Power Supply 1 (Left)", false, MyPanel);
		CreateDefaultValueDescription(290, 170, 100, 20, "Current Status:", false, MyPanel);
		gui_txtPower1Status = CreateDefaultValueDisplay(390, 170, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 200, 100, 20, "Fail Count:", false, MyPanel);
		gui_txtPower1FailCount = CreateDefaultValueDisplay(390, 200, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 230, 100, 20, "Failed Time:", false, MyPanel);
		gui_txtPower1FailTime = CreateDefaultValueDisplay(390, 230, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(280, 250, 150, 20, "Power Supply 2 (Right)", false, MyPanel);
		CreateDefaultValueDescription(290, 270, 100, 20, "Current Status:", false, MyPanel);
		gui_txtPower2Status = CreateDefaultValueDisplay(390, 270, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 300, 100, 20, "Fail Count:", false, MyPanel);
		gui_txtPower2FailCount = CreateDefaultValueDisplay(390, 300, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 330, 100, 20, "Failed Time:", false, MyPanel);
		gui_txtPower2FailTime = CreateDefaultValueDisplay(390, 330, 100, 20, null, MyPanel);
		
		// Placed inside the Overall Module Status frame, to the right of the temperature row.
		gui_btnResetStatistics = CreateDefaultButton(265, 70, 150, 30, "Reset Statistics", false, "Reset Statistics counters", MyPanel);
		gui_btnResetStatistics.addActionListener(this);
	}
	
	@Override
	public void RefreshContents() {
		// Request module and power status from the remote device
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		// Type 14 is the only type HandleLMMPMessage accepts, so the reply to this request is the
		// one that fills the panes.
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 0x21);
		// The data field covers bytes 0 and 1; only byte 0 is set here.
		msg.setDataFieldLength(2);
		
		SendLMMPMessage(msg);
	}
	
	/**
	 * Left empty because every display update happens in HandleLMMPMessage as replies arrive.
	 */
	@Override
	public void UpdateContent() {
	}
	
	@Override
	public void HandleLMMPMessage(LmmpMsg msg) {
		if (msg.getMessageType() != 14)
			// no interesting topic
			return;
		if (msg.getBit8At(0) != 2)
			// no interesting MO
			return;
		// Byte 1 holds a record count; records start at byte 2, each being a tag byte, a length
		// byte, then that many data bytes.
		int nPos = 2;
		int nLength = msg.getBit8At(1);
		while (nLength > 0) {
			// Tags other than 0x43 change nothing but are still stepped over using their length
			// byte.
			switch (msg.getBit8At(nPos)) {
				// MIB Modul & PowerStatus
				case 0x43:
					// Offsets are counted from the record's tag byte, so nPos + 2 is its first
					// data byte.
					gui_txtRunningSince.setText(msg.getTimeAt(nPos + 2));
					gui_txtRunningSinceStatusReset.setText(msg.getTimeAt(nPos + 6));
										
					bSlaveMode = (0 == (msg.getBit8At(nPos + 16) & 0x80)); // bit 7 cleared means slave mode
					
					int nStatus;
					// Local 3V3 Status
					nStatus = msg.getBit8At(nPos + 10);
					if ((nStatus & 0x03) > 0) {
						gui_txtLocal33V.setBackground(Color.RED);
						if ((nStatus & 0x01) == 0x01) // too low
							gui_txtLocal33V.setText("Too Low");
						else
							gui_txtLocal33V.setText("Too High");
					}
					else {
						gui_txtLocal33V.setBackground(Color.GREEN);
						gui_txtLocal33V.setText("OK");						
					}
					// Dividing by 4 drops the two bits just decoded, so the next pair lands in
					// bits 0-1.
					nStatus /= 4;
					// Shelf 5V Status
					if ((nStatus & 0x03) > 0) {
						gui_txtShelf5V.setBackground(Color.RED);
						if ((nStatus & 0x01) == 0x01) // too low
							gui_txtShelf5V.setText("Too Low");
						else
							gui_txtShelf5V.setText("Too High");
					}
					else {
						gui_txtShelf5V.setBackground(Color.GREEN);
						gui_txtShelf5V.setText("OK");						
					}
					nStatus /= 4;
					// Module hardware Status (bit 6 of the original byte)
					if ((nStatus & 0x04) == 0x04) {
						gui_txtHardwareStatus.setBackground(Color.RED);
						gui_txtHardwareStatus.setText("Error!");
					}
					else {
						gui_txtHardwareStatus.setBackground(Color.GREEN);
						gui_txtHardwareStatus.setText("OK");	
					}					
					
					// Temperature
					nStatus = msg.getBit8At(nPos + 11);
					// Bit 7 only picks the colour; the low seven bits are shown in degrees
					// Celsius, so 0x9E shows red with 30.
					if ((nStatus & 0x80) == 0x80) {
						gui_txtTemperature.setBackground(Color.RED);
					}
					else {
						gui_txtTemperature.setBackground(Color.GREEN);
					}
					gui_txtTemperature.setText("" + (nStatus & 0x7F) + " \u2103");
					
					// Bus Status ArcNet (2 Bit), I2C (2 Bit), 1 Wire (2 Bit)
					nStatus = msg.getBit8At(nPos + 12);
					// This byte holds three two-bit codes: bits 0-1 Arcnet, bits 2-3 I2C, bits 4-5
					// 1-Wire. Example 0x24 gives Arcnet OK, I2C Degraded, 1-Wire Failed.
					DecodeStatusCode(nStatus & 0x03, gui_txtArcnet);
					DecodeStatusCode((nStatus & 0x0c) / 4, gui_txtI2C);
					// Only the text is replaced, so the I2C pane keeps the colour DecodeStatusCode
					// gave it.
					if (bSlaveMode) {
						gui_txtI2C.setText("Slave Mode");
					}
					DecodeStatusCode((nStatus & 0x30) / 16, gui_txt1Wire);
					
					// Status of power supply errors
					nStatus = msg.getBit8At(nPos + 13);
					// Bits 4-5 belong to supply 1 and bits 6-7 to supply 2; bits 0-3 of this byte
					// are not read.
					DecodeStatusCode((nStatus & 0x30) / 16, gui_txtPower1Status);
					DecodeStatusCode((nStatus & 0xc0) / 64, gui_txtPower2Status);
					
					// SNMP/Web CPU status
					DecodeStatusCode((msg.getBit8At(nPos + 14) & 0x03), gui_txtWebCPU);
					
					// Each supply has a 16-bit fail count followed by its fail time: supply 1 at
					// offsets 24 and 26, supply 2 at 30 and 32.
					gui_txtPower1FailCount.setText("" + (msg.getBit16At(nPos + 24)));
					gui_txtPower1FailTime.setText(msg.getTimeAt(nPos + 26));
					
					gui_txtPower2FailCount.setText("" + (msg.getBit16At(nPos + 30)));
					gui_txtPower2FailTime.setText(msg.getTimeAt(nPos + 32));
					break;
			}
			// The step uses the record's own length byte, so it works for any tag; a record whose
			// length byte is 36 at nPos 2 moves nPos to 2+2+36=40.
			nPos = nPos + 2 + msg.getBit8At(nPos + 1);
			nLength--;
		}
	}

	/**
	 * Maps a two-bit code to text and a background colour; every caller masks and shifts its value
	 * to 0-3 first, so the default branch is reached only by other input.
	 */
	private void DecodeStatusCode(int nStatus, JTextPane textPane) {
		Color fillColor;
		String strText;
		
		switch (nStatus) {
			case 0:
				strText = "OK";
				fillColor = Color.GREEN;
				break;
			case 1:
				strText = "Degraded";
				fillColor = Color.YELLOW;
				break;
			case 2:
				strText = "Failed";
				fillColor = Color.RED;
				break;
			case 3:
				strText = "N/A / Missing";
				fillColor = Color.lightGray;
				break;
			default:
				strText = "???";
				fillColor = Color.lightGray;
				break;
		}

		textPane.setText(strText);
		textPane.setBackground(fillColor);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The source check keeps other sources from sending a reset; this class registers itself
		// only on this button.
		if (e.getSource() == gui_btnResetStatistics) {
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			// The panes are not redrawn here; they change only when a later type-14 reply is
			// handled.
			msg.setBit8At(0, 0x23);
			msg.setDataFieldLength(2);
			
			SendLMMPMessage(msg);			
		}
	}
}
