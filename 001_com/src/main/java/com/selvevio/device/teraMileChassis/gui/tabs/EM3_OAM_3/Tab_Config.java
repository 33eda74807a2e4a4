/*
 * Builds an SWT configuration tab for an amplifier module and moves its settings to and from the
 * device as type-16 LMMP messages. refreshContents sends a read request, and handleLmmpMessage
 * decodes the reply into the widgets and keeps it in receivedMessage. action_applySettings starts
 * from that kept reply, overwrites the fields the GUI edits, and sends the result, so bytes the
 * GUI does not know about are sent back unchanged. Gain, power and thresholds travel as signed
 * 16-bit hundredths, and the two port aliases travel as 12-byte strings.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.gui.tabs.TabBase;
import com.selvevio.lmmpProcessor.LmmpMsg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

// GROUP: Config
public class Tab_Config extends TabBase {
	
	public Tab_Config(CTabFolder tabFolder, LmmpConfigurator lmmpConfigurator) {
		super(tabFolder, "Config", lmmpConfigurator);
		// Widgets are built here, after super returns, so the field initializers below (all null)
		// have already run and cannot wipe the widgets this call creates.
		createModuleView();
	}
	
	private Combo modeCb = null;
	private Text signalGainTxt = null;
	private Text maxPowerTxt = null;
	private Combo pumpModeCb = null;
	private Button sparePartModeBt = null;
	private Text portAHighPowThresTxt = null;
	private Text portALowPowThresTxt = null;
	private Text portBHighPowThresTxt = null;
	private Text portBLowPowThresTxt = null;
	private Text nickNamePortATxt = null;
	private Text nickNamePortBTxt = null;
	
	@Override
	protected void createModuleView() {
		// general layout		
		GridLayout gl = new GridLayout(2, false);
		// Two columns: the main settings, alias and button blocks span both, while the port A and
		// port B groups sit side by side with one column each.
		moduleComposite.setLayout(gl);
		
		// -- group main settings
		Group mainGrp = new Group(moduleComposite, SWT.NONE);
		mainGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		mainGrp.setLayout(new GridLayout(4, false));
		mainGrp.setText("EDFA Main Settings");
		mainGrp.setFont(tabFont);
		
		// Mode
		Label label = new Label(mainGrp, SWT.None);
		label.setText("Mode");
		label.setFont(tabFont);
		modeCb = new Combo(mainGrp, SWT.BORDER | SWT.READ_ONLY);		
		modeCb.add("PreAmp");
		modeCb.add("Booster");
		modeCb.add("Manual Mode");
		modeCb.add("Disabled");
		modeCb.select(0);
		
		// pump mode
		pumpModeCb = new Combo(mainGrp, SWT.BORDER | SWT.READ_ONLY);		
		pumpModeCb.add("Pump Always On");
		pumpModeCb.add("Pump Off When No Input");
		pumpModeCb.select(0);
		// Spans two of the group's four columns, so Mode label, mode combo and this combo fill one
		// row.
		pumpModeCb.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
		
		// signal gain &  max power
		label = new Label(mainGrp, SWT.None);
		label.setText("Signal Gain [dBm]");
		label.setFont(tabFont);
		GridData gridData = new GridData();
		gridData.widthHint = 50;		
		signalGainTxt = new Text(mainGrp, SWT.BORDER);
		signalGainTxt.setLayoutData(gridData);
		signalGainTxt.setBackground(signalGainTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		label = new Label(mainGrp, SWT.None);
		label.setText("Max Power [dBm]");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 50;		
		maxPowerTxt = new Text(mainGrp, SWT.BORDER);
		maxPowerTxt.setLayoutData(gridData);
		maxPowerTxt.setBackground(signalGainTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Enable Sparepart Mode
		label = new Label(mainGrp, SWT.None);
		label.setText("Enable Sparepart Mode");
		label.setFont(tabFont);
		sparePartModeBt = new Button(mainGrp, SWT.CHECK);
		// Spanning three columns makes label plus check box a full four-column row of its own.
		sparePartModeBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));

		// ---- port A
		Group portAGrp = new Group(moduleComposite, SWT.NONE);
		portAGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		portAGrp.setLayout(new GridLayout(2, false));
		portAGrp.setText("Port A (EDFA Input)");
		portAGrp.setFont(tabFont);
		
		label = new Label(portAGrp, SWT.None);
		label.setText("High Power Threshold");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 50;		
		portAHighPowThresTxt = new Text(portAGrp, SWT.BORDER);
		portAHighPowThresTxt.setLayoutData(gridData);
		portAHighPowThresTxt.setBackground(portAHighPowThresTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		label = new Label(portAGrp, SWT.None);
		label.setText("Low Power Threshold");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 50;
		portALowPowThresTxt = new Text(portAGrp, SWT.BORDER);
		portALowPowThresTxt.setLayoutData(gridData);
		portALowPowThresTxt.setBackground(portALowPowThresTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// ---- port B
		Group portBGrp = new Group(moduleComposite, SWT.NONE);
		portBGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		portBGrp.setLayout(new GridLayout(2, false));
		portBGrp.setText("Measurement Port B");
		portBGrp.setFont(tabFont);
		
		label = new Label(portBGrp, SWT.None);
		label.setText("High Power Threshold");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 50;		
		portBHighPowThresTxt = new Text(portBGrp, SWT.BORDER);
		portBHighPowThresTxt.setLayoutData(gridData);
		portBHighPowThresTxt.setBackground(portBHighPowThresTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		label = new Label(portBGrp, SWT.None);
		label.setText("Low Power Threshold");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 50;
		portBLowPowThresTxt = new Text(portBGrp, SWT.BORDER);
		portBLowPowThresTxt.setLayoutData(gridData);
		portBLowPowThresTxt.setBackground(portBLowPowThresTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// -- nicknames
		Group nicknamesGrp = new Group(moduleComposite, SWT.NONE);
		nicknamesGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		nicknamesGrp.setLayout(new GridLayout(4, false));
		nicknamesGrp.setText("Port Alias");
		nicknamesGrp.setFont(tabFont);
		
		label = new Label(nicknamesGrp, SWT.None);
		label.setText("Port A  Alias");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 120;		
		nickNamePortATxt = new Text(nicknamesGrp, SWT.BORDER);
		nickNamePortATxt.setLayoutData(gridData);
		// Matches the 12-byte alias field that action_applySettings writes at offsets 32 and 44.
		nickNamePortATxt.setTextLimit(12);
		nickNamePortATxt.setBackground(nickNamePortATxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		label = new Label(nicknamesGrp, SWT.None);
		label.setText("Port B  Alias");
		label.setFont(tabFont);
		gridData = new GridData();
		gridData.widthHint = 120;		
		nickNamePortBTxt = new Text(nicknamesGrp, SWT.BORDER);
		nickNamePortBTxt.setLayoutData(gridData);
		nickNamePortBTxt.setTextLimit(12);
		nickNamePortBTxt.setBackground(nickNamePortBTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// -- buttons default & apply
		Composite buttonComposite = new Composite(moduleComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, true));
		buttonComposite.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false, 2, 1));
		
		Button btDefaultSettings = new Button(buttonComposite, SWT.PUSH);
		btDefaultSettings.setText("Default settings");
		btDefaultSettings.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btDefaultSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_defaultSettings();
			}
		});
		
		Button btApply = new Button(buttonComposite, SWT.PUSH);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_applySettings();
			}
		});
		
		moduleComposite.pack();
	}
	
	/**
	 * Last type-16 reply, kept so Apply can resend its unedited bytes; it stays null until a reply
	 * arrives, in which case Apply starts from a fresh message.
	 */
	private LmmpMsg receivedMessage = null;
	
	@Override
	public void refreshContents() {		
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		// The reply is expected back as type 16, which is the only type handleLmmpMessage accepts.
		msg.setMessageType(16, 0x00, true);
		msg.setBit8At(0, 0xC2);
		msg.setDataFieldLength(1);
		sendLmmpMessage(msg);		
	}

	@Override
	public void handleLmmpMessage(LmmpMsg msg) {
		// Any other message type reaching this tab is ignored and leaves the widgets and
		// receivedMessage unchanged.
		if (msg.getMessageType() != 16)
			return;
		receivedMessage = msg;
		
		// current settings
		int curByte = msg.getBit8At(0x06);
		// Two bits give 0 to 3, one index per mode entry in the order they were added, e.g. 0x06
		// selects index 2, "Manual Mode".
		int selectionIndex = (curByte & 0x03);
		if ((selectionIndex >= 0) && (selectionIndex < modeCb.getItemCount())) {
			modeCb.select(selectionIndex);
		} else {
			modeCb.select(0);
		}		
		// Bit 2 picks the pump entry, so 0x06 gives "Pump Off When No Input"; bit 7 drives the
		// spare part box.
		if ((curByte & 0x04) == 0x04) {
			pumpModeCb.select(1);
			
		} else {
			pumpModeCb.select(0);
		}
		sparePartModeBt.setSelection((curByte & 0x80) == 0x80);
		
		// signal gain & max power
		signalGainTxt.setText(getThresholdString(msg.getBit16At(0x14)));
		// Each 16-bit field is hundredths of a unit; getThresholdString turns 2000 into "20.0".
		maxPowerTxt.setText(getThresholdString(msg.getBit16At(0x16)));
		
		// port A Thresholds
		portAHighPowThresTxt.setText(getThresholdString(msg.getBit16At(0x08)));
		portALowPowThresTxt.setText(getThresholdString(msg.getBit16At(0x0A)));
		
		// port B Thresholds
		portBHighPowThresTxt.setText(getThresholdString(msg.getBit16At(0x0C)));
		portBLowPowThresTxt.setText(getThresholdString(msg.getBit16At(0x0E)));
		
		// nicknames
		nickNamePortATxt.setText(msg.getStringAt(32, 12));
		nickNamePortBTxt.setText(msg.getStringAt(44, 12));
		
	}
	
	
	private String getThresholdString(int thres) {
		// Raw values above 10000 are taken as negative 16-bit numbers: 65036 becomes 65036 - 65536
		// = -500, shown as "-5.0".
		if (thres > 10000)
			thres -= 65536;
		String text = new String("" + (thres / 100.0f));
		return text;
	}
	
	/**
	 * Inverse of getThresholdString: the text is scaled by 100 and truncated toward zero, so "-5"
	 * gives -500 and "1.237" gives 123. Empty or unparsable text throws a NumberFormatException.
	 */
	private int getThresholdValue(String text) {
		try {
			float f = Float.parseFloat(text);
			f = f * 100.0f;
			int i = (int) f;
			return i;
		} catch (Exception e) {
			// Any parse failure, including null text, is rethrown as NumberFormatException
			// carrying the offending text, which action_applySettings catches and shows.
			throw new NumberFormatException("Invalid number: '" + text + "'");
		}		
	}
	
	/**
	 * Only the widgets change; nothing is sent until Apply is pressed, and the spare part box and
	 * aliases keep their current values.
	 */
	private void action_defaultSettings() {
		modeCb.select(0);
		signalGainTxt.setText("20");
		maxPowerTxt.setText("8");
		pumpModeCb.select(1);
		portAHighPowThresTxt.setText("-5");
		portALowPowThresTxt.setText("-25");
		portBHighPowThresTxt.setText("5");
		portBLowPowThresTxt.setText("-8");
	}
	
	private void action_applySettings() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0x00, false);
		// if receivedMessage was received we copy it's data to the new message. so unknown values and bits
		// are preserved
		if (receivedMessage != null) {
			// The copy happens before the header and fields below are written, so those writes win
			// and only the remaining bytes keep the device's values.
			msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length);
		}
		
		// header
		msg.setBit8At(0, 0xC3);
		msg.setBit8At(1, 0x01);
		msg.setBit8At(2, 0x69);
		msg.setBit8At(3, 0x01);
		msg.setBit8At(5, 50);
		// 56 bytes reach the end of the port B alias field, 44 + 12 = 56.
		msg.setDataFieldLength(56);
		
		// mode flags
		int val = msg.getBit8At(0x06);
		val = val & (0x78);  // keep only the bits not handled by the GUI			
		// Mode index fills bits 0 to 1 and the pump index goes into bit 2. Example: read 0x8D
		// keeps 0x08, mode 2 gives 0x0A, pump 1 gives 0x0E, and an unchecked spare box clears bit
		// 7, leaving 0x0E.
		val = val | (modeCb.getSelectionIndex());
		val = val | (pumpModeCb.getSelectionIndex() << 2);
		if (sparePartModeBt.getSelection()) {
			val = val | 0x80;
		} else {
			// Bit 7 was already cleared by the 0x78 mask; this keeps the cleared state explicit.
			val = val & 0x7F;
		}		
		msg.setBit8At(0x06, val);
		
		// If any field fails to parse, an error box is shown and the method returns before
		// sending, so the device receives nothing and the half-built message is dropped.
		try {
			// thresholds signalGainTxt, maxPowerTxt
			msg.setBit16At(0x14, getThresholdValue(signalGainTxt.getText()));
			msg.setBit16At(0x16, getThresholdValue(maxPowerTxt.getText()));
			
			// portA
			msg.setBit16At(0x08, getThresholdValue(portAHighPowThresTxt.getText()));
			msg.setBit16At(0x0A, getThresholdValue(portALowPowThresTxt.getText()));
			
			// portB
			msg.setBit16At(0x0C, getThresholdValue(portBHighPowThresTxt.getText()));
			msg.setBit16At(0x0E, getThresholdValue(portBLowPowThresTxt.getText()));
		} catch (NumberFormatException e) {
			MessageBox mb = new MessageBox(moduleComposite.getShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setText("Config");
			mb.setMessage("Please enter numeric values for gain, power and thresholds.\n" + e.getMessage());
			mb.open();
			return;
		}
		
		// nicknames
		for(int x=0; x<12; x++)
			msg.setBit8At(32+x, 0);
		msg.setStringAt(32, 12, nickNamePortATxt.getText());
		for(int x=0; x<12; x++)
			msg.setBit8At(44+x, 0);
		msg.setStringAt(44, 12, nickNamePortBTxt.getText());
		
		// Sent without re-reading, so the widgets show the device's values again only after the
		// next refresh.
		sendLmmpMessage(msg);
	}

}
