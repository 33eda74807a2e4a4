/*
 * Edits an NMS module's configuration in an SWT tab whose scrollable Swing panel uses absolute
 * positions. RefreshContents asks the unit for its configuration with a type-16 message whose byte
 * 0 is 0xC2. HandleLMMPMessage copies the accepted type-16 reply (byte 0 is 0xC0) into the widgets
 * and keeps it in receivedMessage. The "Write to Unit" button calls UpdateContent, which copies
 * that kept reply, overwrites the edited bytes from the widgets and sends it with byte 0 set to
 * 0xC3, so nothing can be written until a reply has arrived. At GUI creation, the passive-slot
 * boxes are also preset from device data held by the configurator.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_NMS_3_4_Config extends TabItemBase implements ActionListener {

    /**
     * This is the last accepted configuration reply and serves as the byte template for writes; it
     * stays null until the first reply arrives.
     */
    LmmpMsg receivedMessage = null;
    JCheckBox gui_chkDisableAlarms;
    JCheckBox gui_chkForceNMSSlave;
    JComboBox gui_cboRelay1Act;
    JComboBox gui_cboRelay2Act;
    JComboBox gui_cboRelay3Act;
    JComboBox gui_cboRelay4Act;
    JComboBox gui_cboDialPortSpeed;
    JCheckBox gui_chkRelay1Buzzer;
    JCheckBox gui_chkRelay2Buzzer;
    JCheckBox gui_chkRelay3Buzzer;
    JCheckBox gui_chkRelay4Buzzer;
    JCheckBox gui_chkRelay1Input;
    JCheckBox gui_chkRelay2Input;
    JCheckBox gui_chkRelay3Input;
    JCheckBox gui_chkRelay4Input;
    JCheckBox gui_chkSfp1Enable;
    JCheckBox gui_chkSfp2Enable;
    JTextPane gui_txtPort1Nickname;
    JTextPane gui_txtPort2Nickname;
    /**
     * Slot i (1 to 12) uses index i-1.
     */
    JCheckBox[] passiveSlotsCheckBox;
    /**
     * Holds the 16-bit value at data bytes 11 and 12 from the reply, which UpdateContent writes
     * back unchanged.
     */
    int spare = 0;
    JButton gui_btnSave;

    public Tab_NMS_3_4_Config() {
        // The array is allocated here, so it exists before Init runs GUIInit and fills it.
        passiveSlotsCheckBox = new JCheckBox[12];
    }

    /**
     * Method Init
     *
     * @param tabbedPane    the tabbed pane
     * @param mySEElet the mySEElet
     */
    public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
        super.Init(tabbedPane, mySEElet);
        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
        ti.setText("Config");
        ti.setData("object", this);

        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        java.awt.Frame frame = SWT_AWT.new_Frame(composite);
        JApplet applet = new JApplet();
        applet.setFocusCycleRoot(false);
        // The 700x500 preferred size lets the scroll pane show scroll bars when the tab is smaller
        // than the fixed layout.
        MyPanel.setPreferredSize(new Dimension(700, 500));
        JScrollPane jScrollPane = new JScrollPane(MyPanel);
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.getViewport().add(MyPanel, null);
        applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);

        ti.setControl(composite);

        // A failure is only logged, so the tab still appears, possibly with missing widgets.
        try {
            GUIInit();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Method GUIInit
     *
     * @throws Exception the exception
     */
    public void GUIInit() throws Exception {
        MyPanel.setLayout(null);

        CreateDefaultFrame(10, 10, 510, 170, "General", MyPanel);
        CreateDefaultFrame(10, 180, 510, 150, "SAC Control", MyPanel);

        gui_chkDisableAlarms = CreateDefaultCheckBox(20, 40, 230, 30, "Disable All Alarms (Sparepart Mode)", false, "When set, SEEmiles will not colorize this module red, even if in failure condition", MyPanel);
        gui_chkForceNMSSlave = CreateDefaultCheckBox(250, 40, 200, 30, "Force NMS Slave Mode", false, "Force this NMS to be NMS Slave until reverted in config", MyPanel);

        // The nickname and SFP widgets exist only for module names "NM2" and "NMS-3"; every later
        // use of them is behind the same name check, because they stay null otherwise.
        if (lmmpConfigurator.moduleName.equals("NM2") || lmmpConfigurator.moduleName.equals("NMS-3")) {
            CreateDefaultValueDescription(20, 100, 200, 20, "Port 1 Nickname:", false, MyPanel);
            gui_txtPort1Nickname = CreateDefaultEditableValueDisplay(20, 120, 230, 20, null, MyPanel);

            CreateDefaultValueDescription(250, 100, 200, 20, "Port 2 Nickname:", false, MyPanel);
            gui_txtPort2Nickname = CreateDefaultEditableValueDisplay(250, 120, 250, 20, null, MyPanel);

            gui_chkSfp1Enable = CreateDefaultCheckBox(20, 145, 230, 30, "Enable SFP Port 1", false, "Enable/Disable SFP Port 1", MyPanel);
            gui_chkSfp2Enable = CreateDefaultCheckBox(250, 145, 230, 30, "Enable SFP Port 2", false, "Enable/Disable SFP Port 2", MyPanel);
        }

        // The position of each entry is the code stored on the unit: the selected index (0 to 10)
        // goes into a 4-bit nibble of byte 8 or 9.
        Vector<String> options = new Vector<String>();
        String opt_values = "Relay Trigger Condition";
        options.addElement("Relay Disabled");
        options.addElement("Manual Control");
        options.addElement("On Yellow Alarm");
        options.addElement("On Orange Alarm");
        options.addElement("On Red Alarm");
        options.addElement("On Yellow or Orange");
        options.addElement("On Orange or Red");
        options.addElement("On Yel, Orange or Red");
        options.addElement("On Fan failure");
        options.addElement("On Power failure");
        options.addElement("On SAC button");

        gui_cboRelay1Act = CreateDefaultComboBox(52, 225, 250, 20, options, opt_values, MyPanel);
        gui_cboRelay2Act = CreateDefaultComboBox(52, 245, 250, 20, options, opt_values, MyPanel);
        gui_cboRelay3Act = CreateDefaultComboBox(52, 265, 250, 20, options, opt_values, MyPanel);
        gui_cboRelay4Act = CreateDefaultComboBox(52, 285, 250, 20, options, opt_values, MyPanel);

        // The selected index (0 to 3) goes into the low bits of data byte 6.
        options = new Vector<String>();
        opt_values = "Dial-Up Port Speed";
        options.addElement("9600");
        options.addElement("19200");
        options.addElement("57600");
        options.addElement("115200");

        CreateDefaultValueDescription(20, 80, 120, 20, "Dial-Up Port Speed", false, MyPanel);
        gui_cboDialPortSpeed = CreateDefaultComboBox(140, 80, 100, 20, options, opt_values, MyPanel);

        CreateDefaultValueDescription(52, 200, 100, 20, "Relay Action On", false, MyPanel);
        CreateDefaultValueDescription(350, 200, 90, 20, "Buzzer", false, MyPanel);
        CreateDefaultValueDescription(450, 180, 90, 40, "Input<BR>Enable", true, MyPanel);

        gui_chkRelay1Buzzer = CreateDefaultCheckBox(350, 220, 30, 30, null, false, "Activate Buzzer on Relay?", MyPanel);
        gui_chkRelay1Input = CreateDefaultCheckBox(450, 220, 30, 30, null, false, "Enable Input for this Relay?", MyPanel);

        gui_chkRelay2Buzzer = CreateDefaultCheckBox(350, 240, 30, 30, null, false, "Activate Buzzer on Relay?", MyPanel);
        gui_chkRelay2Input = CreateDefaultCheckBox(450, 240, 30, 30, null, false, "Enable Input for this Relay?", MyPanel);

        gui_chkRelay3Buzzer = CreateDefaultCheckBox(350, 260, 30, 30, null, false, "Activate Buzzer on Relay?", MyPanel);
        gui_chkRelay3Input = CreateDefaultCheckBox(450, 260, 30, 30, null, false, "Enable Input for this Relay?", MyPanel);

        gui_chkRelay4Buzzer = CreateDefaultCheckBox(350, 280, 30, 30, null, false, "Activate Buzzer on Relay?", MyPanel);
        gui_chkRelay4Input = CreateDefaultCheckBox(450, 280, 30, 30, null, false, "Enable Input for this Relay?", MyPanel);

        // This is the only registered action listener source, and it is what triggers a write.
        gui_btnSave = CreateDefaultButton(530, 10, 150, 30, "Write to Unit", false, "Write configuration to the module", MyPanel);
        gui_btnSave.addActionListener(this);

        CreateDefaultFrame(10, 330, 510, 150, "Passive Module Support", MyPanel);
        JLabel label = new JLabel("<html><font color=green>Check box to mark slot locations which are filled with a passive module.<br>This permits detection in the rack view.</font></html>");
        label.setBounds(15, 350, 490, 40);
        MyPanel.add(label);
        label = new JLabel("Main Shelf Slot:");
        label.setBounds(15, 400, 90, 20);
        MyPanel.add(label);
        for (int i = 0; i < 12; i++) {
            label = new JLabel((i + 1) + "");
            label.setBounds(134 + (i * 20), 400, 20, 20);
            MyPanel.add(label);
            passiveSlotsCheckBox[i] = new JCheckBox();
            passiveSlotsCheckBox[i].setBounds(130 + (i * 20), 420, 20, 20);
            MyPanel.add(passiveSlotsCheckBox[i]);
        }
        // Restore state from Device object
        DeviceObject device = lmmpConfigurator.deviceObject;
        // Without a device object, the passive-slot boxes keep their defaults: enabled and
        // unchecked.
        if (device == null)
            return;
        if (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.getTeraMileDeviceData() != null) {
            // The data is nested by node id, then rack id, then slot (1 to 12), then a per-slot
            // key that maps to a stored message.
            HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> deviceData = device.getTeraMileDeviceData();
            if (deviceData.containsKey(lmmpConfigurator.destinationNodeId) && deviceData.get(lmmpConfigurator.destinationNodeId) != null) {
                HashMap<Integer, HashMap<Integer, LmmpMsg>> rackData = deviceData.get(lmmpConfigurator.destinationNodeId).get(lmmpConfigurator.destinationRackId);
                if (rackData != null) {
                    for (int i = 1; i <= 12; i++) {
                        if (rackData.containsKey(i) && rackData.get(i) != null) {
                            HashMap<Integer, LmmpMsg> slotData = rackData.get(i);
                            // A slot is judged only when it has entries for both key 26 and key
                            // -1; the module type is byte 1 of the key-26 message.
                            if (slotData != null && slotData.containsKey(26) && slotData.containsKey(-1)) {
                                int moduleType = slotData.get(26).getBit8At(1);
                                // Slots of another type have their box disabled, and type 0x03
                                // slots are pre-checked; a later reply still overwrites the
                                // checked state in HandleLMMPMessage.
                                if (moduleType != 0x03)
                                    passiveSlotsCheckBox[i - 1].setEnabled(false);
                                else if (moduleType == 0x03) {
                                    passiveSlotsCheckBox[i - 1].setSelected(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Method RefreshContents
     */
    public void RefreshContents() {
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        // This read request has data byte 0 set to 0xC2 and a data field length of 1.
        msg.setMessageType(16, 0, true);
        msg.setBit8At(0, 0xC2);
        msg.setDataFieldLength(1);
        SendLMMPMessage(msg);
    }

    /**
     * Method UpdateContent
     */
    public void UpdateContent() {

        // Writing needs the bytes of a received reply as a base, so nothing is sent before one
        // arrives.
        if (receivedMessage == null) return;
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        msg.setMessageType(16, 0, false);
        // The whole reply is copied first, so any byte or bit not set below keeps the value the
        // unit reported.
        msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length);
        // Fixed header values are placed in data bytes 0 to 3 and byte 5; byte 4 is kept from the
        // reply.
        msg.setBit8At(0, 0xC3);
        msg.setBit8At(1, 1);
        msg.setBit8At(2, 0x65);
        msg.setBit8At(3, 1);
        msg.setBit8At(4 + 1, 0x34);

        int curByte = 0;
        // Byte 6 holds the speed index in its low bits and sets 0x80 to disable alarms; for
        // example, 57600 (index 2) with alarms disabled gives 0x82.
        curByte = gui_cboDialPortSpeed.getSelectedIndex();
        if (gui_chkDisableAlarms.isSelected()) curByte |= 0x80;
        msg.setBit8At(6, curByte);

        // Main option set 1
        curByte = msg.getBit8At(7);
        if (lmmpConfigurator.moduleName.equals("NM2") || lmmpConfigurator.moduleName.equals("NMS-3")) {
            // Update SFP 1 and 2 sections
            for (int i = 0; i < 12; i++) {
                msg.setBit8At(14 + i, 0);
                msg.setBit8At(26 + i, 0);
            }
            msg.setStringAt(14, 12, gui_txtPort1Nickname.getText());
            msg.setStringAt(26, 12, gui_txtPort2Nickname.getText());
            if (gui_chkSfp1Enable.isSelected())
                curByte |= 0x40;
            else curByte &= ~0x40;
            if (gui_chkSfp2Enable.isSelected())
                curByte |= 0x80;
            else curByte &= ~0x80;
        }
        if (gui_chkForceNMSSlave.isSelected()) curByte |= 0x04;
        else curByte &= ~0x04;
        msg.setBit8At(7, curByte);

        // relay outputs (AlarmNumber) [1,2] & [3,4]
        curByte = 0;
        // Relays 1 and 3 use the low nibble and relays 2 and 4 the high nibble; for example, relay
        // 1 at index 4 and relay 2 at index 8 give 0x84.
        curByte = gui_cboRelay1Act.getSelectedIndex();
        curByte |= gui_cboRelay2Act.getSelectedIndex() << 4;
        msg.setBit8At(8, curByte);

        curByte = gui_cboRelay3Act.getSelectedIndex();
        curByte |= gui_cboRelay4Act.getSelectedIndex() << 4;
        msg.setBit8At(9, curByte);

        // Input Enable & buzzer Enable Checkboxes
        curByte = 0;
        // In byte 10, bits 0 to 3 are the buzzer flags of relays 1 to 4, and bits 4 to 7 are their
        // input-enable flags.
        if (gui_chkRelay1Buzzer.isSelected()) curByte |= 0x01;
        if (gui_chkRelay1Input.isSelected()) curByte |= 0x10;
        if (gui_chkRelay2Buzzer.isSelected()) curByte |= 0x02;
        if (gui_chkRelay2Input.isSelected()) curByte |= 0x20;
        if (gui_chkRelay3Buzzer.isSelected()) curByte |= 0x04;
        if (gui_chkRelay3Input.isSelected()) curByte |= 0x40;
        if (gui_chkRelay4Buzzer.isSelected()) curByte |= 0x08;
        if (gui_chkRelay4Input.isSelected()) curByte |= 0x80;

        msg.setBit8At(10, curByte);
        msg.setBit16At(11, spare);
        // passive modules slot set
        BigInteger value = BigInteger.valueOf(msg.getBit32At(38));
        for (int i = 1; i <= 12; i++) {
            boolean selection = passiveSlotsCheckBox[i - 1].isSelected();
            int bitNo = i * 2;
            if (selection)
                value = value.setBit(bitNo);
            else value = value.clearBit(bitNo);
        }
        // intValue returns the low 32 bits, so a word with bit 31 set still round-trips through
        // the signed int.
        msg.setBit32At(38, value.intValue());
        // 42 data bytes cover everything up to the end of the 4-byte word at offset 38.
        msg.setDataFieldLength(12 + 30);
        SendLMMPMessage(msg);
    }

    /**
     * Method HandleLMMPMessage
     *
     * @param msg the msg
     */
    public void HandleLMMPMessage(LmmpMsg msg) {
        // Only type-16 replies with byte 0 equal to 0xC0 are used, and any whose byte 2 is 0x70
        // are ignored.
        if (msg.getMessageType() != 16) return;
        if (msg.getBit8At(0) != 0xC0) return;
        if (msg.getBit8At(2) == 0x70) return;

        // The panel is hidden while the widgets are refilled and made visible again at the end.
        MyPanel.setVisible(false);
        spare = msg.getBit16At(11);

        if (lmmpConfigurator.moduleName.equals("NM2") || lmmpConfigurator.moduleName.equals("NMS-3")) {
            gui_txtPort1Nickname.setText(msg.getStringAt(14, 12));
            gui_txtPort2Nickname.setText(msg.getStringAt(26, 12));
            gui_chkSfp1Enable.setSelected((msg.getBit8At(7) & 0x40) == 0x40);
            gui_chkSfp2Enable.setSelected((msg.getBit8At(7) & 0x80) == 0x80);
        }

        gui_chkDisableAlarms.setSelected((msg.getBit8At(6) & 0x80) == 0x80);
        // The low nibble is used as the combo index, and values 0 to 3 match the four listed
        // speeds.
        gui_cboDialPortSpeed.setSelectedIndex(msg.getBit8At(6) & 0x0f);

        gui_chkForceNMSSlave.setSelected((msg.getBit8At(7) & 0x04) == 4);

        // The nibble layout is the same one UpdateContent writes: relay 1 and 3 in the low nibble,
        // relay 2 and 4 in the high nibble.
        int curByte = msg.getBit8At(8);
        gui_cboRelay1Act.setSelectedIndex(curByte & 0x0f);
        gui_cboRelay2Act.setSelectedIndex((curByte >> 4) & 0x0f);

        curByte = msg.getBit8At(9);
        gui_cboRelay3Act.setSelectedIndex(curByte & 0x0f);
        gui_cboRelay4Act.setSelectedIndex((curByte >> 4) & 0x0f);

        // The bit order matches the write side: buzzers in bits 0 to 3, inputs in bits 4 to 7.
        curByte = msg.getBit8At(10);
        gui_chkRelay1Buzzer.setSelected(((curByte >> 0) & 0x01) == 1);
        gui_chkRelay1Input.setSelected(((curByte >> 4) & 0x01) == 1);
        gui_chkRelay2Buzzer.setSelected(((curByte >> 1) & 0x01) == 1);
        gui_chkRelay2Input.setSelected(((curByte >> 5) & 0x01) == 1);
        gui_chkRelay3Buzzer.setSelected(((curByte >> 2) & 0x01) == 1);
        gui_chkRelay3Input.setSelected(((curByte >> 6) & 0x01) == 1);
        gui_chkRelay4Buzzer.setSelected(((curByte >> 3) & 0x01) == 1);
        gui_chkRelay4Input.setSelected(((curByte >> 7) & 0x01) == 1);

        // read the selection of passive role modules
        int value = msg.getBit32At(38);
        for (int i = 1; i <= 12; i++) {
            int bitNo = i * 2;
            boolean selection = BigInteger.valueOf(value).testBit(bitNo);
            passiveSlotsCheckBox[i - 1].setSelected(selection);
        }

        // The reply is kept only after the widgets are filled; it becomes the template for the
        // next UpdateContent.
        receivedMessage = msg;
        MyPanel.setVisible(true);
    }

    /**
     * Method actionPerformed
     *
     * @param e the e
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == gui_btnSave) {
            UpdateContent();
        }
    }
}
