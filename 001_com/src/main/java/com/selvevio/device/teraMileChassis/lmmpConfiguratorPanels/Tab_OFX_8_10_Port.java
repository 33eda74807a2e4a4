/*
 * Shows a "Port View" tab for a four-port card by hosting a Swing panel inside an SWT tab, and
 * keeps that panel updated from LMMP messages. Init creates the tab and the SWT-to-AWT bridge,
 * then GUIInit lays out absolutely positioned panels: per-port capability and SFP sub-panels, a
 * loop panel, a link switch panel, a backup overview panel and an application-port status panel.
 * RefreshContents sends a type-14 request and asks sub-panels to send their own requests.
 * HandleLMMPMessage forwards each reply to the port, SFP and switch sub-panels, then parses
 * type-14 status blocks into the overview fields or the per-port arrays. The view combo box
 * decides which panels are visible, and setStatusForPort copies one port's cached values into the
 * status panel.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Acts as its own ActionListener, so one actionPerformed serves both buttons and the view selector
 * by comparing the event source.
 */
public class Tab_OFX_8_10_Port extends TabItemBase implements ActionListener {

    /**
     * Index 0 is the backup overview and indexes 1 to 4 are ports 0 to 3, so the code subtracts
     * one to get a port number.
     */
    JComboBox gui_cboSelectView;

    JButton gui_btnRefreshStatus;
    JButton gui_btnResetCounter;
    JButton gui_btnEditPortNames;

    /* System & Backup Information */
    JPanel gui_panBackupOverview;
    JTextPane gui_txtRunningSinceReset;
    JTextPane gui_txtTimeSinceStatusReset;
    JTextPane gui_txtBoardTemperature;
    JTextPane gui_txtFPGAVersion;
    JTextPane gui_txtState;
    JTextPane gui_txtControl;
    JTextPane gui_txtBackupCount;
    JTextPane gui_txtBackupDuration;

    /* Application Port */
    JPanel gui_panApplicationPorts;

    JPanel gui_panExtraStatus;
    JTextPane gui_txtLoopEngaged;
    JTextPane gui_txtSFPNotInserted;
    JTextPane gui_txtPLLNotLocked;
    JTextPane gui_txtLossOfInputSignal;

    JTextPane gui_txtLastInputSignalChange;
    JTextPane gui_txtInputSignalLossCount; // INPUT SIGNAL LOSS COUNT
    JTextPane gui_txtTotalSignalLossTime; // TOTAL SIGNAL LOSS TIME


    /**
     * Per-port values indexed by the port byte of a 0x81 block; HandleLMMPMessage fills them and
     * setStatusForPort reads them, so switching to a port shows its last received values without
     * sending a new request.
     */
    int[] portFlags = new int[4];
    int[] portErrSecs = new int[4];
    int[] portDCDLossTime = new int[4];
    int[] portDCDLossCount = new int[4];

    Cp_EngageLoop gui_Cp_Loop;
    Cp_PortCapaDisplay[] gui_Cp_Port = new Cp_PortCapaDisplay[4];
    Cp_SFPDisplay[] gui_Cp_SFP = new Cp_SFPDisplay[4];
    Cp_SwitchLink gui_Cp_Switch;

    /**
     * Set to false in Init and set to true once any type-31 message arrives; it only decides which
     * per-port panel actionPerformed shows the next time a port view is selected.
     */
    boolean isSFPCapable;


    @Override
    public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
        super.Init(tabbedPane, mySEElet);

        // Create default tab
        CTabItem ti = new CTabItem(tabbedPane, 0);
        ti.setText("Port View");
        ti.setData("object", this);

        // SWT.EMBEDDED is what lets SWT_AWT.new_Frame host an AWT frame in this composite; the
        // JApplet supplies a Swing content pane inside that frame.
        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        Frame frame = SWT_AWT.new_Frame(composite);
        JApplet applet = new JApplet();
        applet.setFocusCycleRoot(false);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        // MyPanel comes from the base class and is still empty here; GUIInit fills it after it is
        // attached.
        applet.getContentPane().add(MyPanel);

        ti.setControl(composite);
        isSFPCapable = false;
        // A failure in GUIInit is only logged, so the tab stays open with whatever components were
        // built before the exception.
        try {
            GUIInit();
        } catch (Exception e1) {
            NmpLogManager.getLogManager().debugLog(e1);
        }

    }

    @Override
    public void GUIInit() throws Exception {
        // build GUI

        MyPanel.setLayout(null);

        // Setup all ports
        for (int i = 0; i < 4; i++) {
            // The capability and SFP panels of all four ports share position (10, 45) with the
            // overview panels; they overlap, and actionPerformed keeps at most one of them
            // visible.
            gui_Cp_Port[i] = new Cp_PortCapaDisplay();
            gui_Cp_Port[i].Init(lmmpConfigurator, this);
            gui_Cp_Port[i].setCurrentPort(i);
            gui_Cp_Port[i].setPanelPosition((short) 10, (short) 45);
            MyPanel.add(gui_Cp_Port[i].getPanel());
            gui_Cp_Port[i].getPanel().setVisible(false);

            gui_Cp_SFP[i] = new Cp_SFPDisplay(false);
            gui_Cp_SFP[i].Init(lmmpConfigurator, this);
            gui_Cp_SFP[i].setCurrentPort(i);
            gui_Cp_SFP[i].setPanelPosition((short) 10, (short) 45);
            MyPanel.add(gui_Cp_SFP[i].getPanel());
            gui_Cp_SFP[i].getPanel().setVisible(false);

        }
        // Setup loopback and link switch panels
        gui_Cp_Loop = new Cp_EngageLoop();

        gui_Cp_Loop.Init(lmmpConfigurator, this);
        // The loop panel starts on port 0; actionPerformed retargets it whenever a port view is
        // chosen.
        gui_Cp_Loop.setCurrentPort(0);
        gui_Cp_Loop.setPanelPosition((short) 450, (short) 180);
        MyPanel.add(gui_Cp_Loop.getPanel());
        gui_Cp_Loop.getPanel().setVisible(false);

        gui_Cp_Switch = new Cp_SwitchLink();
        gui_Cp_Switch.Init(lmmpConfigurator, this);
        gui_Cp_Switch.setPanelPosition((short) 450, (short) 180);
        MyPanel.add(gui_Cp_Switch.getPanel());
        // The switch panel starts visible, alongside the backup overview, which is the only view
        // panel not hidden at the end of GUIInit.
        gui_Cp_Switch.getPanel().setVisible(true);

        // Build static GUI Components
        Vector<String> v = new Vector<>();
        // The order of these entries defines the index-to-port mapping used in actionPerformed and
        // HandleLMMPMessage.
        v.addElement("Backup Overview");
        v.addElement("Application Port 1");
        v.addElement("Application Port 2");
        v.addElement("Application Port 3");
        v.addElement("Application Port 4");
        gui_cboSelectView = CreateDefaultComboBox(220, 15, 190, 20, v, "Select View", MyPanel);
        gui_cboSelectView.addActionListener(this);

        gui_btnRefreshStatus = CreateDefaultButton(450, 45, 110, 40, "Refresh Status", false, null, MyPanel);
        gui_btnRefreshStatus.addActionListener(this);
        gui_btnResetCounter = CreateDefaultButton(450, 120, 110, 40, "Reset Counter<br>for all ports", true, null, MyPanel);
        gui_btnResetCounter.addActionListener(this);

        /* System & Backup Information */
        gui_panBackupOverview = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
        gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview));

        CreateDefaultValueDescription(10, 30, 130, 20, "Unit running since reset:", false, gui_panBackupOverview);
        gui_txtRunningSinceReset = CreateDefaultValueDisplay(80, 50, 100, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(10, 85, 130, 20, "Time since status reset:", false, gui_panBackupOverview);
        gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(80, 105, 100, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(10, 140, 100, 20, "Board Temperature:", false, gui_panBackupOverview);
        gui_txtBoardTemperature = CreateDefaultValueDisplay(130, 143, 50, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
        gui_txtFPGAVersion = CreateDefaultValueDisplay(90, 178, 90, 20, null, gui_panBackupOverview);

        gui_panBackupOverview.add(CreateDefaultFrame(210, 0, 200, 290, "Backup Status", gui_panBackupOverview));

        CreateDefaultValueDescription(220, 37, 120, 20, "State:", false, gui_panBackupOverview);
        gui_txtState = CreateDefaultValueDisplay(300, 37, 90, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(220, 62, 120, 20, "Control:", false, gui_panBackupOverview);
        gui_txtControl = CreateDefaultValueDisplay(300, 62, 90, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(220, 100, 120, 20, "Backup Count:", false, gui_panBackupOverview);
        gui_txtBackupCount = CreateDefaultValueDisplay(300, 100, 90, 20, null, gui_panBackupOverview);

        CreateDefaultValueDescription(220, 135, 120, 40, "Backup<br>Duration:", true, gui_panBackupOverview);
        gui_txtBackupDuration = CreateDefaultValueDisplay(300, 143, 90, 20, null, gui_panBackupOverview);

        /* Application Port Information */
        gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);

        gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));

        // The four flag indicators are stacked 25 pixels apart in one sub-panel; the texts and
        // colors set below are defaults that setStatusForPort shows or hides per port.
        gui_panExtraStatus = CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
        gui_txtLoopEngaged = CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged", gui_panExtraStatus);
        gui_txtSFPNotInserted = CreateDefaultValueDisplay(0, 25, 140, 20, "SFP Not Inserted", gui_panExtraStatus);
        gui_txtPLLNotLocked = CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
        gui_txtLossOfInputSignal = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);

        gui_txtLoopEngaged.setText("Loop Engaged");
        gui_txtLoopEngaged.setBackground(Color.yellow);
        gui_txtSFPNotInserted.setText("SFP Missing");
        gui_txtSFPNotInserted.setBackground(Color.red);
        // setStatusForPort rewrites this field's text and color, because it also serves as the
        // "Port Not Used" indicator.
        gui_txtPLLNotLocked.setText("PLL Not Locked");
        gui_txtPLLNotLocked.setBackground(Color.orange);
        gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
        gui_txtLossOfInputSignal.setBackground(Color.red);


        CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
        gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);


        CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
        gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);

        CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
        gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);


        gui_panApplicationPorts.setVisible(false);
    }

    @Override
    public void RefreshContents() {
        // Backup overview request: message type 14 with function code 0x21 in byte 0 and a
        // two-byte data field; the reply is parsed in HandleLMMPMessage.
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        msg.setMessageType(14, 0, false);

        // *** Zapl Payload functional code + control code
        msg.setBit8At(0, 0x21); //Backup Overview
        msg.setDataFieldLength(2);
        SendLMMPMessage(msg);

        // Request port capabilities and SFP data
        gui_Cp_Port[0].RefreshContents();
        for (int i = 0; i < 4; i++) {
            gui_Cp_SFP[i].RefreshContents();
        }
    }

    @Override
    public void HandleLMMPMessage(LmmpMsg msg) {
        // Every message reaches all port, SFP and switch sub-panels before this tab filters it, so
        // the early returns below never hide a message from them.
        for (int i = 0; i < 4; i++) {
            gui_Cp_Port[i].HandleLMMPMessage(msg);
        }
        for (int i = 0; i < 4; i++) {
            gui_Cp_SFP[i].HandleLMMPMessage(msg);
        }
        gui_Cp_Switch.HandleLMMPMessage(msg);
        if (msg.getMessageType() == 31) {
            isSFPCapable = true;
        }

        // handle zapl responses
        if (msg.getMessageType() != 14)
            return; // Is not a zapl response

        // Reply layout: byte 0 must be 0x02, byte 1 holds the block count, and the first block
        // starts at offset 2.
        if (msg.getBit8At(0) != 0x02) // Zapl OUI != 0x0002
            return;

        // walk the status blocks
        int ofs = 2;
        int blockCount = msg.getBit8At(1);
        int len = 0;
        int status = 0;
        int port = 0;

        // A count above 5 discards the whole message before any field is updated.
        if (blockCount > 5)
            return; // Global Overview has a max of only 5 blocks

        while (blockCount > 0) {
            // Each block is a type byte, a length byte and then that many data bytes; len is read
            // before the switch so unknown block types are still skipped correctly.
            len = msg.getBit8At(ofs + 1);

            switch (msg.getBit8At(ofs)) {
                case 0x41: { // Global Overview
                    len = msg.getBit8At(ofs + 1);
                    // Offsets from the block start: times at +2 and +6, status byte at +10,
                    // temperature at +11, 16-bit backup count at +12, backup duration time at +14
                    // and FPGA version byte at +18.
                    gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs + 2));
                    gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs + 6));
                    status = msg.getBit8At(ofs + 10);

                    if ((status & 0x10) != 0) {
                        gui_txtControl.setText("Manually");
                        gui_txtControl.setBackground(Color.yellow);
                    } else {
                        gui_txtControl.setText("Automatic");
                        gui_txtControl.setBackground(MyPanel.getBackground());
                    }

                    // The state bits are checked in a fixed priority: 0x20, then 0x80, then 0x40.
                    // For example, a status of 0xC0 shows "No Communication" because 0x80 is
                    // tested before 0x40, and 0x60 shows "Await Switch-back".
                    if ((status & 0x20) != 0) {
                        gui_txtState.setText("Await Switch-back");
                        gui_txtState.setBackground(Color.green);
                    } else if ((status & 0x80) != 0) {
                        gui_txtState.setText("No Communication");
                        gui_txtState.setBackground(Color.red);
                    } else if ((status & 0x40) != 0) {
                        gui_txtState.setText("Backup Engaged");
                        gui_txtState.setBackground(Color.yellow);
                    } else {
                        gui_txtState.setText("OK / No Backup");
                        gui_txtState.setBackground(MyPanel.getBackground());
                    }
                    gui_txtBoardTemperature.setText(msg.getBit8At(ofs + 11) + "\u010f\u017c\u02dd C");
                    // The version byte is shown as lowercase hex without padding, so 0x1A displays
                    // as "1a" and 0x05 as "5".
                    gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs + 18)));
                    gui_txtBackupCount.setText(String.valueOf(msg.getBit16At(ofs + 12)));
                    gui_txtBackupDuration.setText(msg.getTimeAt(ofs + 14));
                    break;
                }
                case 0x81: { // Port Specific Status & Statistics
                    len = msg.getBit8At(ofs + 1);
                    // The port byte is used directly as an index into the four-entry arrays; valid
                    // values are 0 to 3, and any other value throws ArrayIndexOutOfBoundsException
                    // out of this handler.
                    port = msg.getBit8At(ofs + 2);

                    // Offsets from the block start: flags at +3, 32-bit loss time at +4, 32-bit
                    // errored seconds at +8 and 16-bit loss count at +12.
                    int pofs = ofs + 3;
                    portFlags[port] = msg.getBit8At(pofs);
                    portDCDLossTime[port] = msg.getBit32At(pofs + 1);
                    portErrSecs[port] = msg.getBit32At(pofs + 5);
                    portDCDLossCount[port] = msg.getBit16At(pofs + 9);

                    // The overview entry gives -1 here, which matches no port, so the values are
                    // only cached until that port is selected.
                    if (gui_cboSelectView.getSelectedIndex() - 1 == port) {
                        setStatusForPort(port);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Skips the two header bytes plus the data; for example, a block at offset 2 with
            // length 20 puts the next block at offset 24.
            ofs += len + 2;
            blockCount--;
        }
    }

    /**
     * Hides all four indicators and resets the three texts to "---" first, so nothing from the
     * previously shown port remains. Flag 0x80 marks the port unused and shows only "Port Not
     * Used" in the PLL field. Otherwise bit 0x01 shows loop engaged, 0x40 SFP missing, 0x02 loss
     * of input and 0x10 PLL not locked; for example, flags 0x12 show loss of input and PLL not
     * locked, and the counters are filled in.
     */
    private void setStatusForPort(int port) {

        gui_txtLoopEngaged.setVisible(false);
        gui_txtSFPNotInserted.setVisible(false);
        gui_txtLossOfInputSignal.setVisible(false);
        gui_txtPLLNotLocked.setVisible(false);
        gui_txtInputSignalLossCount.setText("---");
        gui_txtLastInputSignalChange.setText("---");
        gui_txtTotalSignalLossTime.setText("---");

        if ((portFlags[port] & 0x80) != 0) {
            gui_txtPLLNotLocked.setVisible(true);
            gui_txtPLLNotLocked.setText("Port Not Used");
            gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
        } else {
            gui_txtPLLNotLocked.setText("PLL Not Locked");
            gui_txtPLLNotLocked.setBackground(Color.orange);
            gui_txtLoopEngaged.setVisible((portFlags[port] & 0x01) != 0);
            gui_txtSFPNotInserted.setVisible((portFlags[port] & 0x40) != 0);
            gui_txtLossOfInputSignal.setVisible((portFlags[port] & 0x02) != 0);
            gui_txtPLLNotLocked.setVisible((portFlags[port] & 0x10) != 0);
            gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
            // The last-change field shows the cached loss time, and the total-loss field shows the
            // cached errored seconds.
            gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
            gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));

        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Each source check is independent, but an event has one source, so at most one branch
        // runs.
        if (e.getSource() == gui_btnRefreshStatus) {
            RefreshContents();
        }
        if (e.getSource() == gui_btnResetCounter) {
            // Counter reset uses the same framing as the refresh request but with function code
            // 0x23; nothing is refreshed afterwards, so the shown counters change only after the
            // next Refresh Status.
            LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
            msg.setMessageType(14, 0, false);

            // *** Zapl Payload functional code + control code
            msg.setBit8At(0, 0x23);
            msg.setDataFieldLength(2);
            SendLMMPMessage(msg);
        }

        if (e.getSource() == gui_cboSelectView) {
            // Every view panel is hidden first and then only the panels for the selected entry are
            // shown again, so panels from the previous selection never stay on screen.
            gui_panBackupOverview.setVisible(false);
            gui_panApplicationPorts.setVisible(true);

            for (int i = 0; i < 4; i++) {
                gui_Cp_SFP[i].getPanel().setVisible(false);
                gui_Cp_Port[i].getPanel().setVisible(false);
            }

            gui_Cp_Loop.getPanel().setVisible(false);
            gui_Cp_Switch.getPanel().setVisible(false);

            switch (gui_cboSelectView.getSelectedIndex()) {
                case 0: { // Global Overview
                    gui_panBackupOverview.setVisible(true);
                    gui_panApplicationPorts.setVisible(false);

                    gui_Cp_Switch.getPanel().setVisible(true);
                    break;
                }
                default: { // Port x

                    // The SFP panel replaces the capability panel once a type-31 message has been
                    // seen.
                    if (isSFPCapable) {
                        gui_Cp_SFP[gui_cboSelectView.getSelectedIndex() - 1].getPanel().setVisible(true);
                    } else {
                        gui_Cp_Port[gui_cboSelectView.getSelectedIndex() - 1].getPanel().setVisible(true);
                    }
                    // The loop panel is pointed at the selected port, then that port's cached
                    // status is shown without sending a new request.
                    gui_Cp_Loop.setCurrentPort(gui_cboSelectView.getSelectedIndex() - 1);
                    gui_Cp_Loop.getPanel().setVisible(true);
                    setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);
                    break;
                }
            }
        }

    }
}
