/*
 * Shows the fan state of a module in an SWT tab that hosts a Swing panel through the SWT_AWT
 * bridge. Init builds the tab and then calls GUIInit, which creates the text panes that
 * HandleLMMPMessage later fills. RefreshContents sends a type-14 request. HandleLMMPMessage takes
 * the type-14 reply whose first byte is 2, walks its data blocks and, for a block with id 0x41,
 * fills in the status, fail count, fail time and per-fan values.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab showing the fan status, fail count and fan speeds of the module.
 */
public class Tab_ME_1_Rear extends TabItemBase implements ActionListener {

    JTextPane gui_txtFanStatus;
    JTextPane gui_txtFanFailCount;
    JTextPane gui_txtFanFailTime;


    /**
     * One pane per possible fan; only the first iFanCount panes are shown.
     */
    JTextPane[] gui_txtFan = new JTextPane[4];

    /**
     * Set from each accepted reply to either 2 or 4.
     */
    int iFanCount;


    /**
     * Method Init
     *
     * @param tabbedPane    the tabbed pane
     * @param mySEElet the mySEElet
     */
    public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
        super.Init(tabbedPane, mySEElet);

        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
        ti.setText("Fan Status");
        // Stores this panel on the tab item under the key "object".
        ti.setData("object", this);

        // SWT.EMBEDDED is what lets SWT_AWT.new_Frame host an AWT frame inside the composite;
        // MyPanel then sits in the JApplet's content pane.
        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        java.awt.Frame frame = SWT_AWT.new_Frame(composite);
        JApplet applet = new JApplet();
        applet.setFocusCycleRoot(false);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.getContentPane().add(MyPanel);

        ti.setControl(composite);

        // A failure in GUIInit is only logged at debug level, so the tab is still added, but the
        // text panes may be left null.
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
        // With a null layout, every widget is placed by the absolute x, y, width and height passed
        // to the Create helpers.
        MyPanel.setLayout(null);

        CreateDefaultValueDescription(30, 30, 100, 20, "Fan Status:", false, MyPanel);
        gui_txtFanStatus = CreateDefaultValueDisplay(130, 30, 100, 20, null, MyPanel);

        CreateDefaultValueDescription(30, 60, 100, 20, "Fan Fail Count:", false, MyPanel);
        gui_txtFanFailCount = CreateDefaultValueDisplay(130, 60, 100, 20, null, MyPanel);

        CreateDefaultValueDescription(30, 90, 100, 20, "Fan Failed Time:", false, MyPanel);
        gui_txtFanFailTime = CreateDefaultValueDisplay(130, 90, 100, 20, null, MyPanel);

        CreateDefaultFrame(30, 130, 370, 150, "Fan Status and rpm", MyPanel);
        CreateDefaultFrame(50, 130, 90, 50, null, MyPanel);

        // xofs starts at -70 so that the first increment places fan 0 at x=50; the fans land at
        // x=50, 120, 190 and 260, all at y=200.
        int xofs = -70, yofs = 0;
        for (int i = 0; i < 4; i++) {
            xofs += 70;
            if (i == 5) {
                xofs = 0;
                yofs = 40;
            }
            gui_txtFan[i] = CreateDefaultValueDisplay(50 + xofs, 200 + yofs, 50, 20, null, MyPanel);
        }
    }

    /**
     * Method RefreshContents
     */
    public void RefreshContents() {
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);

        // The request is type 14 with data byte 0 set to 0x21 and a data field length of 2.
        msg.setMessageType(14, 0, false);
        msg.setBit8At(0, 0x21);	// id
        msg.setDataFieldLength(2);
        SendLMMPMessage(msg);
    }

    /**
     * Method UpdateContent
     */
    public void UpdateContent() {
    }

    /**
     * Method HandleLMMPMessage
     *
     * @param msg the msg
     */
    public void HandleLMMPMessage(LmmpMsg msg) {
        // Only type-14 messages whose byte 0 is 2 are handled; byte 1 holds the number of blocks
        // that follow.
        if (msg.getMessageType() != 14) return;
        if (msg.getBit8At(0) != 2) return;

        // n is the offset of the current block: byte n is its id, byte n+1 is its payload length,
        // and the payload starts at n+2.
        int n = 2, len;
        int curByte;
        int blockCount = msg.getBit8At(1);
        while (blockCount > 0) {
            if (msg.getBit8At(n + 0) == 0x41) {
                // Status byte at n+33: exactly 0xe0 means OK; otherwise top bits 10 mean degraded
                // (for example 0xA1 & 0xc0 = 0x80); otherwise a clear 0x20 bit means not
                // installed; anything else means failed.
                curByte = msg.getBit8At(n + 33);
                if (curByte == 0xe0) {
                    gui_txtFanStatus.setText("Fan OK");
                    gui_txtFanStatus.setBackground(Color.green);
                } else
                if ((curByte & 0xc0) == 0x80) {
                    gui_txtFanStatus.setText("Fan Degraded");
                    gui_txtFanStatus.setBackground(Color.yellow);
                } else
                if ((curByte & 0x20) == 0) {
                    gui_txtFanStatus.setText("Not Installed");
                    gui_txtFanStatus.setBackground(Color.yellow);
                } else {
                    gui_txtFanStatus.setText("Fan Failed");
                    gui_txtFanStatus.setBackground(Color.red);
                }

                // If the low three bits of byte n+32 equal 3, two fans are shown; any other value
                // gives four.
                iFanCount = (msg.getBit8At(n + 32) & 7) == 3 ? 2 : 4;

                // The fail count is a 16-bit value at n+14, and the fail time is decoded from
                // n+16.
                gui_txtFanFailCount.setText(msg.getBit16At(n + 14) + "");
                gui_txtFanFailTime.setText(msg.getTimeAt(n + 16));

                // Bits 0 to 3 of the status byte mark fans 0 to 3 red when set; for example 0xE2
                // turns fan 1 red and the rest green.
                int mask = 1;
                int stat = curByte;
                for (int fan = 0; fan < 4; fan++) {
                    gui_txtFan[fan].setVisible(fan < iFanCount);

                    if ((stat & mask) == mask)
                        gui_txtFan[fan].setBackground(Color.RED);
                    else
                        gui_txtFan[fan].setBackground(Color.GREEN);
                    mask *= 2;
                }

                for (int fan = 0; fan < iFanCount; fan++) {
                    // The displayed value is byte n+34+fan multiplied by byte n+39; for example 30
                    // * 60 gives 1800.
                    gui_txtFan[fan].setText((msg.getBit8At(n + 34 + fan) * msg.getBit8At(n + 39)) + "");
                }

            }

            // Every block is skipped by its length, including blocks that are not 0x41, so later
            // blocks are still found.
            len = msg.getBit8At(n + 1);
            n += 2 + len;
            blockCount--;
        }
    }

    /**
     * Method actionPerformed
     *
     * @param e the e
     */
    public void actionPerformed(ActionEvent e) {

    }
}
