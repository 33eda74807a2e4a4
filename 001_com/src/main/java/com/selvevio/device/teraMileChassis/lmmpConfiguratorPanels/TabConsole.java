/*
 * Provides a console tab that sends typed text to the configured destination node and slot as LMMP
 * type-25 messages and shows what comes back. The constructor embeds the base class's Swing panel
 * into an SWT tab through an AWT frame. GUIInit then places the widgets at fixed coordinates and
 * registers this object as their listener. actionPerformed routes Enter, Send and the check box to
 * sendInput, which can send a free request before the text. HandleLMMPMessage strips terminal
 * control sequences from incoming type-25 text and appends it to the shared output area.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

//---------------------------------------------
//---------------------------------------------
public class TabConsole extends TabItemBase implements ActionListener{
	JTextArea       gui_txtOutput;
	JScrollPane  	gui_scpOutput;
	JTextField		gui_txtInput;
	JButton			gui_btnSend;
	JButton			gui_btnClear;
	JCheckBox       gui_chkFreeConnection;

	// ---------------------------
	public TabConsole(CTabFolder tabbedPane,LmmpConfigurator mySEElet) {
		super(tabbedPane,mySEElet);
		CTabItem	temp;

		temp = new CTabItem(tabbedPane, SWT.NULL);
		temp.setText("Console");
		// Stores this tab on the SWT item under the key "object", so code that holds only the item
		// can reach the tab.
		temp.setData("object", this);
		// The EMBEDDED style is what lets SWT_AWT.new_Frame host AWT content inside this
		// composite.
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);

		JApplet applet=new JApplet();
		applet.setFocusCycleRoot(false);
		// A fixed preferred size, together with the null layout set in GUIInit, makes the scroll
		// pane show scroll bars when the tab is smaller than 570 by 420.
		MyPanel.setPreferredSize(new Dimension(570,420));

		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);

		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		temp.setControl(composite);
		// GUIInit runs only after the frame is shown; any failure is logged at debug level and
		// swallowed, so the tab still appears, possibly without widgets.
		try {
			this.GUIInit();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	// ---------------------------
	@Override
	public void GUIInit() throws Exception{
		this.MyPanel.setLayout(null);

		gui_chkFreeConnection = CreateDefaultCheckBox      (10, 390, 250,20, "Free module console after using", false, null, MyPanel);
		// Starts checked, so by default every send is preceded by a free request.
		gui_chkFreeConnection.setSelected(true);
		
		gui_txtOutput = new JTextArea();
		gui_txtOutput.setEditable(false);
		gui_scpOutput = new JScrollPane(gui_txtOutput);
		gui_scpOutput.setBounds(10,10,550,350);
		MyPanel.add(gui_scpOutput);

		gui_txtInput = new JTextField();
		gui_txtInput.setBounds(10,370,300,20);
		MyPanel.add(gui_txtInput);
		// Pressing Enter in the field fires an action event, which actionPerformed handles the
		// same way as Send.
		gui_txtInput.addActionListener(this);

		gui_btnSend = CreateDefaultButton(320,370,100,20, "Send", false, null, MyPanel);
		gui_btnClear= CreateDefaultButton(420,370,100,20, "Clear", false, null, MyPanel);

		gui_btnSend. addActionListener(this);
		gui_btnClear.addActionListener(this);
		gui_chkFreeConnection.addActionListener(this);
	}

	// ---------------------------
	@Override
	public void RefreshContents(){
	}

	// ---------------------------
	@Override
	public void HandleLMMPMessage(LmmpMsg msg) {
		if (msg.getMessageType() == 25) {
			// Byte 1 holds the text length and the text starts at byte 2, the same layout that
			// sendInput writes.
			String s = msg.getStringAt(2, msg.getBit8At(1));
			// In the regex \e is the ESC character, so these lines remove ANSI screen-clear,
			// cursor-home and attribute sequences before display. The combined clear-and-home
			// pattern must run before the lone cursor-home removal, because once its ESC[f part is
			// gone the rest would no longer match.
			s = s.replaceAll("\\e\\*\\e\\[2J  \\e\\[f", "");
			s = s.replaceAll("\\e\\[f", "");
			s = s.replaceAll("\\e\\[0m", "");
			s = s.replaceAll("\\e\\[7m", "");
			gui_txtOutput.setText(gui_txtOutput.getText() + s);
			// Moves the view down by a very large y so that the newly appended text is in view.
			gui_scpOutput.getViewport().setViewPosition(new Point(0,10000000));
		}
	}

	private void sendInput(){
		// When checked, a type-25 message with byte 0 = 3 and an empty string goes out before the
		// command text.
		if (gui_chkFreeConnection.isSelected()){
			LmmpMsg newMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			newMsg.setBit8At(0, 3);			// Free Console Command
			newMsg.setDataFieldLength(2);
			newMsg.setBit8At(1, 0);			// String Len
			newMsg.setMessageType(25, 0, false);
			lmmpConfigurator.sendLmmpMessage(newMsg);
		}
		
		LmmpMsg newMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		newMsg.setBit8At(0, 1);			// Command
		int len = gui_txtInput.getText().length();
		// Text is capped at 32 characters, and the data field holds the command byte, the length
		// byte and the text. For example, "reset" (5 characters) gives a length of 7, while a
		// 40-character line is cut to 32 and gives 34.
		if (len > 32) len = 32;
		newMsg.setDataFieldLength(len+2);
		newMsg.setBit8At(1, len);		// String Len
		newMsg.setStringAt(2, len, gui_txtInput.getText());
		newMsg.setMessageType(25, 0, false);
		lmmpConfigurator.sendLmmpMessage(newMsg);

		// The local echo appends the full, uncut input with no line break.
		gui_txtOutput.setText(gui_txtOutput.getText() + gui_txtInput.getText());
		gui_txtInput.setText("");
	}
	// ---------------------------
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == gui_btnSend){
			sendInput();
		}
		if (e.getSource() == gui_txtInput){
			sendInput();
		}
		if (e.getSource() == gui_chkFreeConnection){
			// Toggling the check box clears the field first, so the send that follows carries an
			// empty command (text length 0, data field 2).
			gui_txtInput.setText("");
			sendInput();
		}
		if (e.getSource() == gui_btnClear){
			gui_txtOutput.setText("");
		}
	}
}
//---------------------------------------------
//---------------------------------------------
