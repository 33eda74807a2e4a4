/*
 * Reads and writes a module's configuration record in type-16 messages, shown in an SWT tab that
 * embeds a Swing panel. RefreshContents requests the record. HandleLMMPMessage decodes any type-16
 * message into the widgets and keeps it in receivedMessage. The Write to Unit button calls
 * UpdateContent, which starts from that kept message, overwrites the header and the fields the
 * widgets own, and sends it back, so nothing can be written until a reply has arrived. Gain, power
 * and thresholds travel as signed hundredths, converted by getThresholdValue and
 * getThresholdString.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_OAM_1_2_Config extends TabItemBase implements ActionListener
{
	/**
	 * Holds the last type-16 message decoded by HandleLMMPMessage and stays null until one
	 * arrives. UpdateContent builds every write from its bytes, so bytes the write does not set
	 * keep their read-back values.
	 */
	LmmpMsg		receivedMessage	= null;

	JComboBox	gui_cboEdfaMode;
	JTextPane	gui_txtSignalGain;
	JTextPane	gui_txtMaxPower;

	JComboBox	gui_cboPumpMode;

	JTextPane	gui_txtPort1HighThres;
	JTextPane	gui_txtPort1LowThres;
	JTextPane	gui_txtPort1Nickname;

	JTextPane	gui_txtPort2HighThres;
	JTextPane	gui_txtPort2LowThres;
	JTextPane	gui_txtPort2Nickname;

	JCheckBox	gui_chkDisableAlarms;
	/**
	 * This combo is hidden. It is filled from bits 5-6 of byte 6 on read, but UpdateContent never
	 * reads it, so those bits are sent back unchanged from the received byte.
	 */
	JComboBox	gui_cboDisableChange;

	JButton		gui_btnSave;

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Config");
		ti.setData("object", this);
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED + SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		// Gives the null-layout panel a size the scroll pane can scroll over.
		MyPanel.setPreferredSize(new Dimension(430, 330));
		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);
		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		ti.setControl(composite);
		try
		{
			GUIInit();
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void GUIInit() throws Exception
	{
		MyPanel.setLayout(null);

		CreateDefaultFrame(10, 10, 200, 140, "Port A (EDFA Input)", MyPanel);
		CreateDefaultValueDescription(20, 40, 40, 20, "Port A:", false, MyPanel);
		gui_txtPort1Nickname = CreateDefaultEditableValueDisplay(70, 40, 130, 20, null, MyPanel);
		CreateDefaultValueDescription(20, 70, 130, 20, "High Power Threshold:", false, MyPanel);
		gui_txtPort1HighThres = CreateDefaultEditableValueDisplay(160, 70, 40, 20, null, MyPanel);
		CreateDefaultValueDescription(20, 100, 130, 20, "Low Power Threshold:", false, MyPanel);
		gui_txtPort1LowThres = CreateDefaultEditableValueDisplay(160, 100, 40, 20, null, MyPanel);

		CreateDefaultFrame(220, 10, 200, 140, "Measurement Port B", MyPanel);
		CreateDefaultValueDescription(230, 40, 40, 20, "Port B:", false, MyPanel);
		gui_txtPort2Nickname = CreateDefaultEditableValueDisplay(280, 40, 130, 20, null, MyPanel);
		CreateDefaultValueDescription(230, 70, 130, 20, "High Power Threshold:", false, MyPanel);
		gui_txtPort2HighThres = CreateDefaultEditableValueDisplay(370, 70, 40, 20, null, MyPanel);
		CreateDefaultValueDescription(230, 100, 130, 20, "Low Power Threshold:", false, MyPanel);
		gui_txtPort2LowThres = CreateDefaultEditableValueDisplay(370, 100, 40, 20, null, MyPanel);

		CreateDefaultFrame(10, 160, 240, 160, "EDFA Main Settings", MyPanel);
		CreateDefaultValueDescription(20, 190, 40, 20, "Mode:", false, MyPanel);
		// The list order is the 2-bit mode code in bits 0-1 of byte 6, from index 0 PreAmp to
		// index 3 Disabled.
		Vector<String> v = new Vector<String>();
		v.addElement("PreAmp");
		v.addElement("Booster");
		v.addElement("Manual mode");
		v.addElement("Disabled");
		gui_cboEdfaMode = CreateDefaultComboBox(70, 190, 100, 20, v, "Select EDFA mode", MyPanel);
		CreateDefaultValueDescription(20, 220, 70, 20, "Signal Gain:", false, MyPanel);
		gui_txtSignalGain = CreateDefaultEditableValueDisplay(100, 220, 40, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 250, 70, 20, "Max Power:", false, MyPanel);
		gui_txtMaxPower = CreateDefaultEditableValueDisplay(100, 250, 40, 20, null, MyPanel);

		CreateDefaultValueDescription(20, 280, 40, 20, "Pump:", false, MyPanel);
		// Index 0 clears bit 2 of byte 6 and index 1 sets it.
		v = new Vector<String>();
		v.addElement("Pump Always On");
		v.addElement("Pump Off When No Input");
		gui_cboPumpMode = CreateDefaultComboBox(70, 280, 160, 20, v, "Pump mode", MyPanel);

		gui_chkDisableAlarms = CreateDefaultCheckBox(260, 160, 200, 60, "Disable All Alarms <br>(Sparepart Mode)", true, "When set, NMP will not colorize this module red, even if in failure condition", MyPanel);

		gui_btnSave = CreateDefaultButton(260, 290, 170, 30, "Write to Unit", false, "Write configuration to the module", MyPanel);
		gui_btnSave.addActionListener(this);

		v = new Vector<String>();
		v.addElement("Standard");
		v.addElement("Detailed");
		v.addElement("Reserved");
		v.addElement("Remote");
		gui_cboDisableChange = CreateDefaultComboBox(470, 40, 100, 20, v, "Select default front panel display mode", MyPanel);
		gui_cboDisableChange.setVisible(false);
	}

	@Override
	public void RefreshContents()
	{
		// Asks for the configuration with command 194 in a one-byte type-16 request; the reply is
		// decoded by HandleLMMPMessage.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		msg.setBit8At(0, 194);
		msg.setDataFieldLength(1);

		SendLMMPMessage(msg);
	}

	@Override
	public void UpdateContent()
	{
		// Without a previously received record there is no base to patch, so nothing is sent.
		if (receivedMessage == null) return;
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length);

		// Header bytes for the write. Bytes 4, 7, 16-19 and 24-31 are not set here and keep their
		// received values.
		msg.setBit8At(0, 195);
		msg.setBit8At(1, 1);
		msg.setBit8At(2, 105);

		msg.setBit8At(3, 1);
		msg.setBit8At(5, 50);

		// Byte 6 is patched bit by bit from its received value, so bits 3 to 6 are never changed
		// here; BigInteger supplies setBit and clearBit.
		int curByte = msg.getBit8At(6);
		BigInteger tmp = BigInteger.valueOf(curByte);

		if (gui_chkDisableAlarms.isSelected())
			tmp = tmp.setBit(7);
		else
			tmp = tmp.clearBit(7);

		// The mode index is written as a 2-bit number in bits 0-1. For example, Manual mode (index
		// 2) clears bit 0 and sets bit 1. With no selection the index is -1, no branch runs and
		// the received bits stay.
		int selection = gui_cboEdfaMode.getSelectedIndex();
		if (selection == 0)
		{
			tmp = tmp.clearBit(0);
			tmp = tmp.clearBit(1);
		}
		else if (selection == 1)
		{
			tmp = tmp.setBit(0);
			tmp = tmp.clearBit(1);
		}
		else if (selection == 2)
		{
			tmp = tmp.clearBit(0);
			tmp = tmp.setBit(1);
		}
		else if (selection == 3)
		{
			tmp = tmp.setBit(0);
			tmp = tmp.setBit(1);
		}

		selection = gui_cboPumpMode.getSelectedIndex();
		if (selection == 0)
		{
			tmp = tmp.clearBit(2);
		}
		else
		{
			tmp = tmp.setBit(2);
		}

		msg.setBit8At(6, tmp.intValue());

		// Values are written as hundredths, so text 2.5 is sent as 250.
		msg.setBit16At(8, getThresholdValue(gui_txtPort1HighThres.getText()));
		msg.setBit16At(10, getThresholdValue(gui_txtPort1LowThres.getText()));
		msg.setBit16At(12, getThresholdValue(gui_txtPort2HighThres.getText()));
		msg.setBit16At(14, getThresholdValue(gui_txtPort2LowThres.getText()));

		msg.setBit16At(20, getThresholdValue(gui_txtSignalGain.getText()));
		msg.setBit16At(22, getThresholdValue(gui_txtMaxPower.getText()));

		// Bytes 32-55 are zeroed before the two 12-byte nicknames are written at 32 and 44, so any
		// byte the new names leave unwritten is zero.
		for (int i = 32; i < 56; i++)
			msg.setBit8At(i, 0);

		msg.setStringAt(32, 12, gui_txtPort1Nickname.getText());
		msg.setStringAt(44, 12, gui_txtPort2Nickname.getText());

		// A length of 56 covers the last nickname byte at offset 55.
		msg.setDataFieldLength(56);
		SendLMMPMessage(msg);
	}

	/**
	 * Parses the text, multiplies by 100 and truncates toward zero: 2.5 gives 250, -5 gives -500
	 * and 1.239 gives 123. Empty, null or non-numeric text gives 0.
	 */
	private int getThresholdValue(String text)
	{
		try
		{
			float f = Float.parseFloat(text);
			f = f * 100;
			int i = (int) f;
			return i;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		if (msg.getMessageType() != 16) return;
		// The panel is hidden while the widgets are filled and shown again at the end.
		MyPanel.setVisible(false);

		// Worked example: byte 6 = 0x64 has bits 0-1 clear (PreAmp), bit 2 set (pump index 1),
		// bits 5-6 set (0x60/32 = 3, Remote) and bit 7 clear (alarms checkbox off).
		int curByte = msg.getBit8At(6);
		// Masking with 3 keeps only bits 0-1, giving 0 to 3, which matches the four EDFA mode
		// entries.
		if (((curByte & (int) (Math.pow(2, 0) + Math.pow(2, 1))) >= 0) && ((curByte & (int) (Math.pow(2, 0) + Math.pow(2, 1))) <= 3))
		{
			gui_cboEdfaMode.setSelectedIndex(curByte & (int) (Math.pow(2, 0) + Math.pow(2, 1)));
		}
		else
		{
			// Invalid EDFA mode => set it to "PreAmp" as default
			gui_cboEdfaMode.setSelectedIndex(0);
		}

		gui_cboPumpMode.setSelectedIndex(((curByte & (int) (Math.pow(2, 2))) == 0) ? 0 : 1);
		gui_txtSignalGain.setText(getThresholdString(msg.getBit16At(20)));
		gui_txtMaxPower.setText(getThresholdString(msg.getBit16At(22)));

		// Bits 5-6 divided by 32 give 0 to 3, matching the four hidden display-mode entries.
		gui_cboDisableChange.setSelectedIndex((curByte & (int) (Math.pow(2, 5) + Math.pow(2, 6))) / 32);
		gui_chkDisableAlarms.setSelected(((curByte & (int) (Math.pow(2, 7))) == (int) (Math.pow(2, 7))));

		gui_txtPort1HighThres.setText(getThresholdString(msg.getBit16At(8)));
		gui_txtPort1LowThres.setText(getThresholdString(msg.getBit16At(10)));
		gui_txtPort2HighThres.setText(getThresholdString(msg.getBit16At(12)));
		gui_txtPort2LowThres.setText(getThresholdString(msg.getBit16At(14)));

		gui_txtPort1Nickname.setText(msg.getStringAt(32, 12));
		gui_txtPort2Nickname.setText(msg.getStringAt(44, 12));
		// Kept as the base for the next write in UpdateContent.
		receivedMessage = msg;

		MyPanel.setVisible(true);
	}

	/**
	 * Reverses getThresholdValue. Values above 10000 are taken as 16-bit negatives, so 65036
	 * becomes 65036-65536 = -500 and shows -5.0, while 250 shows 2.5 and 10000 shows 100.0.
	 */
	private String getThresholdString(int thres)
	{
		if (thres > 10000)
		{
			thres = thres - 65536;
		}

		String text = (thres / 100F) + "";
		return text;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the save button is registered with this listener; it sends the widget values back
		// through UpdateContent.
		if (e.getSource() == gui_btnSave)
		{
			UpdateContent();
		}
	}
}
