/*
 * Builds an SWT tab showing an EM3 module's status and keeps it current. The tab holds uptime and
 * board temperature, an alarm panel, two input-stage port groups and a combined output stage, and
 * the port and output groups each carry a power meter. createModuleView runs once from the
 * constructor and builds the widgets. When the device holds an "msp1000_status" XML frame, it
 * fills them from that frame and leaves out the alarm indicators and the port and output text
 * labels. refreshContents sends a status read and a configuration read, and handleLmmpMessage
 * decodes the type-14 and type-16 answers into labels, colors and meter values; a java.util.Timer
 * can repeat the reads every five seconds. The widget fields are shared by building and decoding,
 * and some stay null in the XML-frame mode, so both methods branch on the same frame check.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.gui.tabs.TabBase;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Provides module-wide status information for the EM3 module.
 */
public class Tab_Status extends TabBase
{

    /** Creates the status tab */
    public Tab_Status(CTabFolder tabFolder, LmmpConfigurator lmmpConfigurator)
    {
        // Java runs this class's field initializers, which set every widget field to null, after
        // super returns and before the next line, so the widgets that createModuleView builds here
        // are the ones that stay in the fields.
        super(tabFolder, "Module Status", lmmpConfigurator);

        // Widgets are created only here; every later update just changes texts, colors and meter
        // values on them.
        createModuleView();
    }

    /**
     * Module-wide status group; unlike most fields below, its three value labels are created in
     * both modes, so handleLmmpMessage can always write and pack them.
     */
    private Group   moduleStatGrp            = null;
    private Label   unitUptimeLabel          = null;
    private Label   statusUptimeLabel        = null;
    private Label   temperatureLabel         = null;

    /**
     * The alarm group and its eight indicators are created only when the device has no
     * "msp1000_status" XML frame and stay null otherwise. Each indicator is gray when clear and
     * red when its alarm bit is set.
     */
    private Group   alarmGrp                 = null;
    private Text    pumpLaserDisabledTxt     = null;
    private Text    lossOfOutputPowerTxt     = null;
    private Text    lossOfInputPowerTxt      = null;
    private Text    outputPowerLimitReachedTxt = null;
    private Text    backreflectionTxt        = null;
    private Text    eyeSafetyShutdownTxt     = null;
    private Text    pumpCurrTxt              = null;
    private Text    pumpLaserTooHotTxt       = null;

    /**
     * Per-port arrays of length 2, where index 0 is port A and index 1 is port B, matching the
     * port number carried in status blocks 129 and 130. The label elements stay null in the
     * XML-frame mode, but the meters are created in both modes.
     */
    private Group[] portGrp                  = null;   // 1 group per supported port
    private Label[] currentSignalLeveLabel   = null;   // 1 label per supported port
    private Label[] lastChangeLabel          = null;   // 1 label per supported port
    private Label[] inputTooHighCountLabel   = null;
    private Label[] inputHighTimeLabel       = null;
    private Label[] inputTooLowCountLabel    = null;
    private Label[] inputLowTimeLabel        = null;
    private PowerMeterPanel_EM3[] inputPowerMeter = null;

    /**
     * The output group and outputStagePowerMeter exist in both modes, while the eight value labels
     * exist only without the XML frame.
     */
    private Group   outputGrp                = null;
    private Label   timeSinceLastLossOutputPowerLabel = null;
    private Label   durationOfLossOutputPowerLabel = null;
    private Label   inputSignalPowerALabel   = null;
    private Label   outputSignalPowerBdLabel = null;
    private Label   signalGainLabel          = null;
    private Label   backreflectionPowerBLabel = null;
    private Label   totalOutputPowerLabel    = null;
    private Label   optimalFlatGainAtLabel   = null;
    private PowerMeterPanel_EM3 outputStagePowerMeter = null;

    // *********************************************************************************************

    /** Creates the module-wide tab view */
    @Override
    protected void createModuleView()
    {
        GridData  gd;
        Label     l;
        GridLayout grpGl;

        // One column, so the groups and the action bar stack vertically in the order they are
        // created.
        GridLayout gl = new GridLayout(1, true);
        moduleComposite.setLayout(gl);

        // add a Group holding various module-wide status fields
        grpGl = new GridLayout(4, false);
        // Four columns with two caption/value pairs per row; the wider spacing separates the
        // pairs.
        grpGl.horizontalSpacing = 25;

        moduleStatGrp = new Group(moduleComposite, SWT.NONE);
        moduleStatGrp.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1) );
        moduleStatGrp.setLayout(grpGl);
        moduleStatGrp.setText("Module Status");
        moduleStatGrp.setFont(tabFont);
        {
            l = new Label(moduleStatGrp, SWT.NONE);
            l.setText("Unit running since reset");
            l.setFont(tabFont);
            unitUptimeLabel = new Label(moduleStatGrp, SWT.NONE);
            // The frame index is the module index derived from the slot id: bits 1 to 4 shifted
            // down, minus one. For example, slot id 6 (binary 110) gives (6 & 0x1E) >> 1 = 3, so
            // index 2; bit 0 is ignored, so ids 6 and 7 share an index. The stored uptime is read
            // as whole seconds and shown as HH:MM:SS. Without the frame the label shows "---"
            // until a status block 66 arrives.
            unitUptimeLabel.setText(  lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")
                    ?   (ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(XmlHandler.getXmlHandlerInstance()
                            .getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status",
                                    XmlHandler.xpath_status_msp1000_module_status_uptime,
                                    ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1))))
                    :   ("---") );
            unitUptimeLabel.setFont(tabFont);
            unitUptimeLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(moduleStatGrp, SWT.NONE);
            l.setText("Time since status reset");
            l.setFont(tabFont);
            statusUptimeLabel = new Label(moduleStatGrp, SWT.NONE);
            // Uses the same module index and HH:MM:SS formatting as the uptime above, but reads
            // the time since the counters were last reset.
            statusUptimeLabel.setText(  lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")
                    ?   (ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(XmlHandler.getXmlHandlerInstance()
                            .getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status",
                                    XmlHandler.xpath_status_msp1000_module_status_time_since_counter_reset,
                                    ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1))))
                    :   ("---") );
            statusUptimeLabel.setFont(tabFont);
            statusUptimeLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(moduleStatGrp, SWT.NONE);
            l.setText("Board Temperature");
            l.setFont(tabFont);
            temperatureLabel = new Label(moduleStatGrp, SWT.NONE);
            // The temperature is shown exactly as stored in the frame, with no parsing; a later
            // block 66 replaces it with its own degree value and over-temperature flag.
            temperatureLabel.setText(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")
                    ?   (XmlHandler.getXmlHandlerInstance()
                            .getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status",
                                    XmlHandler.xpath_status_msp1000_module_status_temperature,
                                    ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1))
                    :   ("---") );
            temperatureLabel.setFont(tabFont);
            temperatureLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        }

        // add a Group holding alarm-bits
        if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")){}
        else
        {
            // Built only without the XML frame. Four equal columns place the eight indicators in
            // two rows of four. All start gray, the same cleared state block 195 resets them to
            // before marking set bits red.
            grpGl = new GridLayout(4, true);
            grpGl.horizontalSpacing = 25;

            alarmGrp = new Group(moduleComposite, SWT.NONE);
            alarmGrp.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1) );
            alarmGrp.setLayout(grpGl);
            alarmGrp.setText("Alarm Status");
            alarmGrp.setFont(tabFont);
            {
                pumpLaserDisabledTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                pumpLaserDisabledTxt.setText("Pump Laser Disabled");
                pumpLaserDisabledTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                pumpLaserDisabledTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                lossOfOutputPowerTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                lossOfOutputPowerTxt.setText("Loss Of Output Power");
                lossOfOutputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                lossOfOutputPowerTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                lossOfInputPowerTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                lossOfInputPowerTxt.setText("Loss Of Input Power");
                lossOfInputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                lossOfInputPowerTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                outputPowerLimitReachedTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                outputPowerLimitReachedTxt.setText("Output Power Limit Reached");
                outputPowerLimitReachedTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                outputPowerLimitReachedTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                backreflectionTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                backreflectionTxt.setText("Backreflection / Bad cable");
                backreflectionTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                backreflectionTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                eyeSafetyShutdownTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                eyeSafetyShutdownTxt.setText("Eye Safety Shutdown");
                eyeSafetyShutdownTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                eyeSafetyShutdownTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                pumpCurrTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                pumpCurrTxt.setText("Pump Curr. / VOA unlocked");
                pumpCurrTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                pumpCurrTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

                pumpLaserTooHotTxt = new Text(alarmGrp, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
                pumpLaserTooHotTxt.setText("Pump Laser Too Hot");
                pumpLaserTooHotTxt.setBackground(alarmGrp.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                pumpLaserTooHotTxt.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );
            }
        }

        // add a Group for Input Stage for each supported port
        portGrp                  = new Group [ 2 ];
        // Every per-port array is sized for exactly two ports, and both this loop and the pack
        // loop in handleLmmpMessage assume that count.
        currentSignalLeveLabel   = new Label [ 2 ];
        lastChangeLabel          = new Label [ 2 ];
        inputTooHighCountLabel   = new Label [ 2 ];
        inputHighTimeLabel       = new Label [ 2 ];
        inputTooLowCountLabel    = new Label [ 2 ];
        inputLowTimeLabel        = new Label [ 2 ];
        inputPowerMeter          = new PowerMeterPanel_EM3 [ 2 ];

        // One input-stage group per port, titled A for i = 0 and B for i = 1.
        for(int i = 0; i < 2; i++)
        {
            grpGl = new GridLayout(4, false);
            grpGl.horizontalSpacing = 25;

            portGrp[i] = new Group(moduleComposite, SWT.NONE);
            portGrp[i].setLayoutData ( new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            portGrp[i].setLayout(grpGl);
            portGrp[i].setText("Input Stage - Port " + (i==0?"A":"B"));
            portGrp[i].setFont(tabFont);
            {
                if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")){}
                else{
                // Without the XML frame each port gets six caption/value pairs, all showing "---"
                // until a block 129 or 130 for that port arrives. With the frame these labels are
                // skipped, so only the meter below shows port data.
                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Current Input Level");
                l.setFont(tabFont);
                currentSignalLeveLabel[i] = new Label(portGrp[i], SWT.NONE);

                currentSignalLeveLabel[i].setText("---");
                currentSignalLeveLabel[i].setFont(tabFont);
                currentSignalLeveLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Last Boundary Crossed Time");
                l.setFont(tabFont);
                lastChangeLabel[i] = new Label(portGrp[i], SWT.NONE);
                lastChangeLabel[i].setText("---");
                lastChangeLabel[i].setFont(tabFont);
                lastChangeLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Input Too High Count");
                l.setFont(tabFont);
                inputTooHighCountLabel[i] = new Label(portGrp[i], SWT.NONE);
                inputTooHighCountLabel[i].setText("---");
                inputTooHighCountLabel[i].setFont(tabFont);
                inputTooHighCountLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Total Signal High Time");
                l.setFont(tabFont);
                inputHighTimeLabel[i] = new Label(portGrp[i], SWT.NONE);
                inputHighTimeLabel[i].setText("---");
                inputHighTimeLabel[i].setFont(tabFont);
                inputHighTimeLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Input Too Low Count");
                l.setFont(tabFont);
                inputTooLowCountLabel[i] = new Label(portGrp[i], SWT.NONE);
                inputTooLowCountLabel[i].setText("---");
                inputTooLowCountLabel[i].setFont(tabFont);
                inputTooLowCountLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                l = new Label(portGrp[i], SWT.NONE);
                l.setText("Total Signal Low Time");
                l.setFont(tabFont);
                inputLowTimeLabel[i] = new Label(portGrp[i], SWT.NONE);
                inputLowTimeLabel[i].setText("---");
                inputLowTimeLabel[i].setFont(tabFont);
                inputLowTimeLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                }
            }

            // display input stage meter for each port
            gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 4, 1);

            // The meter is created in both modes. The same GridData, spanning all four columns, is
            // passed to createPowerMeter and also set on the returned canvas.
            inputPowerMeter[i] = new PowerMeterPanel_EM3
                    ( (i == 0)?(PowerMeterPanel_EM3.INPUT_A):(PowerMeterPanel_EM3.INPUT_B) );
            Canvas powerMeterCanvas = inputPowerMeter[i].createPowerMeter(portGrp[i], gd);
            powerMeterCanvas.setLayoutData(gd);

            try
            {
                if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status"))
                {
                    // Port rows in the frame are indexed as module index * 4 + port, e.g. module
                    // index 2 and port B give 2 * 4 + 1 = 9. Each module thus owns four
                    // consecutive port rows, of which this tab reads the first two.
                    String valueCurrent       = XmlHandler.getXmlHandlerInstance().
                            getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_port_status_current_input_signal, ((((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1) * 4 + i));
                    String valueLowThresh     = XmlHandler.getXmlHandlerInstance().
                            getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_port_status_low_threshold, ((((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1) * 4 + i));
                    String valueHighThresh    = XmlHandler.getXmlHandlerInstance().
                            getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_port_status_high_threshold, ((((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1) * 4 + i));

                    // "dBm" and all spaces are removed before parsing, so "-12.5 dBm" becomes
                    // -12.5.
                    double current    = Double.parseDouble(valueCurrent.replaceAll("dBm", "").replaceAll(" ", ""));
                    double low        = Double.parseDouble(valueLowThresh.replaceAll("dBm", "").replaceAll(" ", ""));
                    double high       = Double.parseDouble(valueHighThresh.replaceAll("dBm", "").replaceAll(" ", ""));

                    // All three reads and parses finish before the first setter, so a failure in
                    // any of them leaves this port's meter with no values set.
                    inputPowerMeter[i].setCurrentValue(current);
                    inputPowerMeter[i].setHighTreshold(high);
                    inputPowerMeter[i].setLowTreshold( low);
                }
            }
            catch (Exception e)
            {
                // Logged at debug level only; building continues with the next port and the meter
                // keeps its initial values.
                NmpLogManager.getLogManager().debugLog(e);
            }
        }

        // add a Group for Output Stage (combined)
        grpGl = new GridLayout(4, false);
        // Same four-column layout and spacing as the module and port groups.
        grpGl.horizontalSpacing = 25;

        outputGrp = new Group(moduleComposite, SWT.NONE);
        outputGrp.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1) );
        outputGrp.setLayout(grpGl);
        outputGrp.setText("Output Stage");
        outputGrp.setFont(tabFont);
        {
            if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")){}
            else{
            // Built only without the XML frame. The first two values span three columns, so each
            // of these two captions fills a row of its own, and the remaining six pairs fill three
            // rows of two.
            l = new Label(outputGrp, SWT.NONE);
            l.setText("Time since last loss of output power");
            l.setFont(tabFont);
            timeSinceLastLossOutputPowerLabel = new Label(outputGrp, SWT.NONE);
            timeSinceLastLossOutputPowerLabel.setText("---");
            timeSinceLastLossOutputPowerLabel.setFont(tabFont);
            timeSinceLastLossOutputPowerLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            timeSinceLastLossOutputPowerLabel.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Duration of loss of output power");
            l.setFont(tabFont);
            durationOfLossOutputPowerLabel = new Label(outputGrp, SWT.NONE);
            durationOfLossOutputPowerLabel.setText("---");
            durationOfLossOutputPowerLabel.setFont(tabFont);
            durationOfLossOutputPowerLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            durationOfLossOutputPowerLabel.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Input Signal Power (A)");
            l.setFont(tabFont);
            inputSignalPowerALabel = new Label(outputGrp, SWT.NONE);
            inputSignalPowerALabel.setText("---");
            inputSignalPowerALabel.setFont(tabFont);
            inputSignalPowerALabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Backreflection Power (B)");
            l.setFont(tabFont);
            backreflectionPowerBLabel = new Label(outputGrp, SWT.NONE);
            backreflectionPowerBLabel.setText("---");
            backreflectionPowerBLabel.setFont(tabFont);
            backreflectionPowerBLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Output Signal Power (B)");
            l.setFont(tabFont);
            outputSignalPowerBdLabel = new Label(outputGrp, SWT.NONE);
            outputSignalPowerBdLabel.setText("---");
            outputSignalPowerBdLabel.setFont(tabFont);
            outputSignalPowerBdLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Total Output Power");
            l.setFont(tabFont);
            totalOutputPowerLabel = new Label(outputGrp, SWT.NONE);
            totalOutputPowerLabel.setText("---");
            totalOutputPowerLabel.setFont(tabFont);
            totalOutputPowerLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Signal Gain (A to B)");
            l.setFont(tabFont);
            signalGainLabel = new Label(outputGrp, SWT.NONE);
            signalGainLabel.setText("---");
            signalGainLabel.setFont(tabFont);
            signalGainLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

            l = new Label(outputGrp, SWT.NONE);
            l.setText("Optimal Flat Gain at");
            l.setFont(tabFont);
            optimalFlatGainAtLabel = new Label(outputGrp, SWT.NONE);
            optimalFlatGainAtLabel.setText("---");
            optimalFlatGainAtLabel.setFont(tabFont);
            optimalFlatGainAtLabel.setForeground(
                    moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            }
        }

        // display output stage meter for entire module
        gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 4, 1);

        // Besides output power and thresholds, this meter also receives the signal gain and the
        // port A input level, set below from the frame and later from blocks 195, 129 and 130.
        outputStagePowerMeter = new PowerMeterPanel_EM3(PowerMeterPanel_EM3.OUTPUT_B);
        Canvas powerMeterCanvas = outputStagePowerMeter.createPowerMeter(outputGrp, gd);
        powerMeterCanvas.setLayoutData(gd);

        try
        {
            if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status"))
            {
                // Port A input uses the per-port row (module index * 4 + 0), while output power,
                // thresholds and gain use the module row (module index alone).
                String valueCurrentInA       =   XmlHandler.getXmlHandlerInstance().getValueIndexed_stax
                        (lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_port_status_current_input_signal,
                                ((((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1) * 4 + 0));
                String valueCurrent       =   XmlHandler.getXmlHandlerInstance().getValueIndexed_stax
                        (lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_em_status_signal_output_power,
                                ( (lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1);
                String valueLowThresh     =   XmlHandler.getXmlHandlerInstance().getValueIndexed_stax
                        (lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_em_status_min_output_power,
                                ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1);
                String valueHighThresh    =   XmlHandler.getXmlHandlerInstance().getValueIndexed_stax
                        (lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_em_status_cfg_output_power,
                                ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1);
                String valueGain          =   XmlHandler.getXmlHandlerInstance().getValueIndexed_stax
                        (lmmpConfigurator.deviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_em_status_signal_gain,
                                ((lmmpConfigurator.destinationSlotId & 0x1E) >> 1) - 1);

                // Power values drop "dBm" and spaces before parsing; the gain drops "dB" and
                // spaces, so "7.5 dB" becomes 7.5.
                double currentInA = Double.parseDouble(valueCurrentInA.replaceAll("dBm", "").replaceAll(" ", ""));
                double current    = Double.parseDouble(valueCurrent.replaceAll("dBm", "").replaceAll(" ", ""));
                double low        = Double.parseDouble(valueLowThresh.replaceAll("dBm", "").replaceAll(" ", ""));
                double high       = Double.parseDouble(valueHighThresh.replaceAll("dBm", "").replaceAll(" ", ""));
                double gain       = Double.parseDouble(valueGain.replaceAll("dB", "").replaceAll(" ", ""));

                // The configured output power becomes the meter's high threshold and the minimum
                // output power its low threshold.
                outputStagePowerMeter.setCurrentValue(current);
                outputStagePowerMeter.setHighTreshold(high);
                outputStagePowerMeter.setLowTreshold( low);
                outputStagePowerMeter.setCurrentSignalGainValue(gain);
                outputStagePowerMeter.setCurrentInputAValue(currentInA);
            }
        }
        catch (Exception e)
        {
            // Every read and parse runs before the first setter, so any failure leaves the output
            // meter with its initial values and is only logged.
            NmpLogManager.getLogManager().debugLog(e);
        }

        // define composite for action bar (placed at bottom of tab)
        Composite actionBar = new Composite(moduleComposite, SWT.NONE);
        // Three equal columns, one per control, centered below the groups.
        actionBar.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, 1, 1));
        actionBar.setLayout(new GridLayout(3, true));

        // button to reset counters for all ports
        Button btResetCounters = new Button(actionBar, SWT.PUSH);
        btResetCounters.setText("Reset Counter for all ports");
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        btResetCounters.setLayoutData(gridData);
        btResetCounters.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Counter reset request: message type 14 with first data byte 35 and a data-field
                // length of 2. It has the same type and length as the status read, which uses 33.
                // The button only sends the request; the counters shown change once a later status
                // answer is decoded.
                LmmpMsg msg = new LmmpMsg(
                        lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
                msg.setMessageType(14, 0, false);
                msg.setBit8At(0, 35);
                msg.setDataFieldLength(2);
                sendLmmpMessage(msg);
            }
        });

        // button to refresh the status information
        Button btRefresh = new Button(actionBar, SWT.PUSH);
        btRefresh.setText("Refresh status");
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        btRefresh.setLayoutData(gridData);
        btRefresh.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Only sends the read requests; labels change when the answers reach
                // handleLmmpMessage.
                refreshContents();
            }
        });

        // button to auto-refresh the status information
        Button btAutoRefreshData = new Button(actionBar, SWT.CHECK);
        btAutoRefreshData.setText("Auto-refresh status");
        btAutoRefreshData.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        btAutoRefreshData.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Checking the box starts the five-second timer and clearing it stops the timer; a
                // second start while one runs is ignored.
                if (((Button)e.widget).getSelection())
                {
                    startAutoRefreshTimer();
                }
                else
                {
                    stopAutoRefreshTimer();
                }
            }
        });
        btAutoRefreshData.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Stops the timer when the checkbox is disposed with the tab, so refresh requests
                // do not continue for a closed view; a java.util.Timer created this way runs on a
                // non-daemon thread that would otherwise live on.
                stopAutoRefreshTimer();
            }
        });

        // Sizes the composite to fit all groups once they are built.
        moduleComposite.pack();
    } // createModuleView()

    // =============================================================================================

    /** Refresh GUI content */
    @Override
    public void refreshContents()
    {
        // Sends two requests and returns without reading any answer; the replies are decoded when
        // they reach handleLmmpMessage. This is also what the auto-refresh timer calls.
        LmmpMsg msg;

        // send "status read" message
        msg = new LmmpMsg
                (lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        // Status read: type 14, first data byte 33, data-field length 2. handleLmmpMessage decodes
        // only type-14 answers whose first byte is 2.
        msg.setMessageType(14, 0, false);
        msg.setBit8At    (0, 33);
        msg.setDataFieldLength(2);
        sendLmmpMessage(msg);

        // send "configuration read" message
        msg = new LmmpMsg
                (lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        // Configuration read: type 16, first data byte 194, data-field length 1, and the third
        // setMessageType argument is true, unlike the status read. Type-16 answers supply the
        // meter thresholds.
        msg.setMessageType(16, 0, true);
        msg.setBit8At    (0, 194);
        msg.setDataFieldLength(1);
        sendLmmpMessage(msg);
    }

    // =============================================================================================

    /** Handle incoming LMMP message */
    @Override
    public void handleLmmpMessage(LmmpMsg msg)
    {
        // Any other type returns before the final pack, so unrelated messages leave the view
        // untouched.
        if( (msg.getMessageType() != 14) &&
                (msg.getMessageType() != 16)
                )
        {
            // ignore all LMMP messages other than status and configuration answers
            return;
        }

        if(msg.getMessageType() == 14)
        {
            // Only type-14 messages whose byte 0 is 2 are decoded as status answers; any other
            // first byte leaves the view unchanged and skips the final pack.
            if (msg.getBit8At(0) != 2)
            {
                return;
            }

            // Byte 1 is the block count and blocks start at byte 2. Each known block is an id
            // byte, a length byte and that many payload bytes, so the next block starts at ofs + 2
            // + len. Example: a first block of length 10 at offset 2 places the second block at
            // offset 14.
            int ofs = 2;
            int blockCount = msg.getBit8At(1);
            int len = 0;

            // ignore implausible block counts
            if (blockCount > 4)
            {
                // The whole message is dropped with no label changed and no pack.
                return;
            }

            try
            {
                // A count of zero skips the loop but still packs the labels below. Any exception
                // during decoding ends the loop in the catch, keeping updates already made and
                // skipping the remaining blocks.
                while (blockCount > 0)
                {
                    if (msg.getBit8At(ofs) == 66)
                    {
                        // Block 66 is module status: two times at ofs + 2 and ofs + 6 and the
                        // temperature byte at ofs + 11.
                        len = msg.getBit8At(ofs + 1);

                        // collect values for module status
                        unitUptimeLabel.setText(msg.getTimeAt(ofs + 2));
                        statusUptimeLabel.setText(msg.getTimeAt(ofs + 6));
                        // use MSB as over-temperature flag
                        temperatureLabel.setText(
                                (msg.getBit8At(ofs + 11) & 0x7F) + " \u2103"
                                        + ((msg.getBit8At(ofs + 11) & 0x80) == 0x80 ? " (Too Hot)" : ""));
                        // Example: temperature byte 0xAB gives 0xAB & 0x7F = 43 with the MSB set,
                        // so the label reads 43 with the Celsius sign and "(Too Hot)" in red; byte
                        // 0x2B gives the same 43 in blue.
                        temperatureLabel.setForeground(moduleComposite.getDisplay().getSystemColor(
                                ((msg.getBit8At(ofs + 11) & 0x80) == 0x80 ? SWT.COLOR_RED : SWT.COLOR_BLUE)));
                    }
                    else if (msg.getBit8At(ofs) == 195)
                    {
                        // Block 195 is EM status. With the XML frame the alarm indicators and
                        // output labels are null, so only the output meter is updated, from the
                        // values at ofs + 16 and ofs + 18.
                        len = msg.getBit8At(ofs + 1);

                        if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status"))
                        {
                            int val = msg.getBit16At(ofs + 16);
                            // Raw 16-bit values above 10000 are taken as negative by subtracting
                            // 65536, then divided by 100: raw 65036 gives -500, so -5.0, and raw
                            // 1250 gives 12.5.
                            val = (val > 10000)? val - 65536:val;
                            outputStagePowerMeter.setCurrentValue(val / 100.);

                            val = msg.getBit16At(ofs + 18);
                            val = (val > 10000)? val - 65536:val;
                            outputStagePowerMeter.setCurrentSignalGainValue(val / 100.);
                        }
                        else
                        {
                            // collect values for EM status
                            // first check for alarm definition field
                            eyeSafetyShutdownTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            lossOfInputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            lossOfOutputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            backreflectionTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            outputPowerLimitReachedTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            pumpCurrTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            pumpLaserTooHotTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));
                            pumpLaserDisabledTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                    SWT.COLOR_GRAY));

                            // The gray reset above lets an alarm whose bit has cleared since the
                            // last answer turn gray again. Byte ofs + 3 maps 0x01 to eye safety,
                            // 0x02 to loss of input, 0x04 to loss of output, 0x08 to
                            // backreflection, 0x10 to the output limit, 0x20 to pump current, 0x40
                            // to pump too hot and 0x80 to pump disabled. For example, 0x06 turns
                            // both loss-of-power indicators red.
                            if ((msg.getBit8At(ofs + 3) & 0x01) == 0x01)
                            {
                                eyeSafetyShutdownTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x02) == 0x02)
                            {
                                lossOfInputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x04) == 0x04)
                            {
                                lossOfOutputPowerTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x08) == 0x08)
                            {
                                backreflectionTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x10) == 0x10)
                            {
                                outputPowerLimitReachedTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x20) == 0x20)
                            {
                                pumpCurrTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x40) == 0x40)
                            {
                                pumpLaserTooHotTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }
                            if ((msg.getBit8At(ofs + 3) & 0x80) == 0x80)
                            {
                                pumpLaserDisabledTxt.setBackground(alarmGrp.getDisplay().getSystemColor(
                                        SWT.COLOR_RED));
                            }

                            // Time since the last output-power loss and that loss's duration, read
                            // at ofs + 4 and ofs + 8.
                            timeSinceLastLossOutputPowerLabel.setText(msg.getTimeAt(ofs + 4));
                            durationOfLossOutputPowerLabel.setText(msg.getTimeAt(ofs + 8));

                            // Six signed two-byte values follow at ofs + 14 through ofs + 24, each
                            // decoded with the above-10000-is-negative rule and divided by 100.
                            // Output power and gain also drive the output meter, the rest only
                            // their labels.
                            int val = msg.getBit16At(ofs + 14);
                            val = (val > 10000) ? val - 65536 : val;
                            inputSignalPowerALabel.setText((val / 100f) + " dBm");

                            val = msg.getBit16At(ofs + 16);
                            val = (val > 10000) ? val - 65536 : val;
                            outputSignalPowerBdLabel.setText((val / 100f) + " dBm");
                            outputStagePowerMeter.setCurrentValue(val / 100.);

                            val = msg.getBit16At(ofs + 18);
                            val = (val > 10000) ? val - 65536 : val;
                            signalGainLabel.setText((val / 100f) + " dBm");
                            outputStagePowerMeter.setCurrentSignalGainValue(val / 100.);

                            val = msg.getBit16At(ofs + 20);
                            val = (val > 10000) ? val - 65536 : val;
                            backreflectionPowerBLabel.setText((val / 100f) + " dBm");

                            val = msg.getBit16At(ofs + 22);
                            val = (val > 10000) ? val - 65536 : val;
                            totalOutputPowerLabel.setText((val / 100f) + " dBm");

                            val = msg.getBit16At(ofs + 24);
                            val = (val > 10000) ? val - 65536 : val;
                            optimalFlatGainAtLabel.setText((val / 100f) + " dBm");
                        }
                    }
                    else if ((msg.getBit8At(ofs) == 129) ||
                            (msg.getBit8At(ofs) == 130))
                    {
                        len = msg.getBit8At(ofs + 1);
                        // Blocks 129 and 130 carry one port's status, with the port number at ofs
                        // + 2 and the port fields starting at pofs = ofs + 3. A port other than 0
                        // or 1 is skipped, but its length has already been read, so the next block
                        // is still found.
                        int port = msg.getBit8At(ofs + 2);
                        int pofs = ofs + 3;

                        // for valid port numbers only
                        if ((port == 0) || (port == 1))
                        {
                            // collect values for a port status
                            int thres = msg.getBit16At(pofs + 21);
                            // The current level is the signed value at pofs + 21; for example raw
                            // 65336 becomes -200.
                            thres = (thres > 10000) ? thres - 65536 : thres;

                            // block 130 carries values with higher resolution
                            float multiplier =
                                    (msg.getBit8At(ofs) == 130)
                                    ? (float) 100
                                    : (float) 10;

                            if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")) {
                                // With the XML frame the port labels are null, so only the port
                                // meter is set, plus the output meter's input value for port A.
                                // Example: raw -200 gives -20.0 from block 129 and -2.0 from block
                                // 130.
                                inputPowerMeter[port].setCurrentValue((double) thres / multiplier);
                                if(port==0)
                                    outputStagePowerMeter.setCurrentInputAValue((double) thres / multiplier);
                            }
                            else
                            {
                                // S holds the scaled level, e.g. "-20.0 dBm"; the state suffix
                                // chosen below is appended to it.
                                String S = (thres / multiplier) + " dBm";
                                currentSignalLeveLabel[port].setText(S);
                                currentSignalLeveLabel[port].setForeground(
                                        moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

                                // update power meters with the current level
                                inputPowerMeter[port].setCurrentValue((double) thres / multiplier);
                                if(port==0)
                                    outputStagePowerMeter.setCurrentInputAValue((double) thres / multiplier);

                                // Status byte at pofs: 0x80 means disabled, 0x02 too low and 0x08
                                // too high, tested in that order. So 0x0A, with both low and high
                                // set, shows "Too Low", and a disabled port replaces its level
                                // with "Port Disabled".
                                int curByte = msg.getBit8At(pofs);

                                // port disabled
                                if ((curByte & 0x80) == 128)
                                {
                                    currentSignalLeveLabel[port].setText("Port Disabled");
                                    currentSignalLeveLabel[port].setForeground(
                                            moduleComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                                }
                                // too low
                                else if ((curByte & 0x02) == 2)
                                {
                                    currentSignalLeveLabel[port].setText(S + " (Too Low)");
                                    currentSignalLeveLabel[port].setForeground(
                                            moduleComposite.getDisplay().getSystemColor(SWT.COLOR_RED));
                                }
                                // too high
                                else if ((curByte & 0x08) == 8)
                                {
                                    currentSignalLeveLabel[port].setText(S + " (Too High)");
                                    currentSignalLeveLabel[port].setForeground(
                                            moduleComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
                                }
                                else
                                {
                                    currentSignalLeveLabel[port].setText(S + " (In Range)");
                                    currentSignalLeveLabel[port].setForeground(
                                            moduleComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                }

                                // Last change, low time and high time are read from pofs + 1, pofs
                                // + 5 and pofs + 9. The too-low and too-high counts are 16-bit
                                // values at pofs + 13 and pofs + 15, shown as read without the
                                // sign rule.
                                lastChangeLabel[port].setText(msg.getTimeAt(pofs + 1));
                                inputLowTimeLabel[port].setText(msg.getTimeAt(pofs + 5));
                                inputHighTimeLabel[port].setText(msg.getTimeAt(pofs + 9));
                                inputTooLowCountLabel[port].setText("" + msg.getBit16At(pofs + 13));
                                inputTooHighCountLabel[port].setText("" + msg.getBit16At(pofs + 15));
                            }
                        }
                    }

                    // prepare next run ..
                    ofs += (2 + len);

                    // Advancing ofs by 2 + len before counting down leaves it on the next block's
                    // id byte.
                    blockCount--;
                }   // while (blockCount > 0)
            }
            catch (Exception e)
            {
                // Logged only; blocks decoded before the failure keep their updates, and the
                // packing below still runs.
                NmpLogManager.getLogManager().debugLog(e);
            }


            // Packing resizes each label to its new text, which may be wider than the "---" it was
            // first laid out with.
            unitUptimeLabel.pack();
            statusUptimeLabel.pack();
            temperatureLabel.pack();
            moduleStatGrp.pack();

            if(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")) {
            }
            else
            {
                // Only without the XML frame, because these labels are null in that mode.
                for (int i = 0; i < 2; i++)
                {
                    currentSignalLeveLabel[i].pack();
                    lastChangeLabel[i].pack();
                    inputTooHighCountLabel[i].pack();
                    inputHighTimeLabel[i].pack();
                    inputTooLowCountLabel[i].pack();
                    inputLowTimeLabel[i].pack();

                    portGrp[i].pack();
                }

                timeSinceLastLossOutputPowerLabel.pack();
                durationOfLossOutputPowerLabel.pack();
                inputSignalPowerALabel.pack();
                outputSignalPowerBdLabel.pack();
                signalGainLabel.pack();
                backreflectionPowerBLabel.pack();
                totalOutputPowerLabel.pack();
                optimalFlatGainAtLabel.pack();

                outputGrp.pack();
            }
        }
        else if (msg.getMessageType() == 16)
        {
            // Type-16 configuration answer holds signed thresholds at bytes 8 and 10 (port A high
            // and low), 12 and 14 (port B high and low) and 22 (output high), each decoded by
            // getThresholdValue.
            inputPowerMeter[0].setHighTreshold(getThresholdValue(msg.getBit16At( 8)));
            inputPowerMeter[0].setLowTreshold( getThresholdValue(msg.getBit16At(10)));
            inputPowerMeter[1].setHighTreshold(getThresholdValue(msg.getBit16At(12)));
            inputPowerMeter[1].setLowTreshold( getThresholdValue(msg.getBit16At(14)));

            outputStagePowerMeter.setHighTreshold(getThresholdValue(msg.getBit16At(22)));
            // The output meter's low threshold is fixed at -5 and not taken from the message.
            outputStagePowerMeter.setLowTreshold( -5);
        }

        // Reached only for type 14 with a valid header and for type 16; resizes the tab after the
        // updates.
        moduleComposite.pack();
    } // handleLmmpMessage()

    /**
     * Applies the same signed decoding as the status values: above 10000 is negative, then divide
     * by 100. For example, 64536 gives -1000, so -10.0, and 1800 gives 18.0.
     */
    private double getThresholdValue(int thres)
    {
        return ((thres > 10000) ? (thres - 65536) : thres) / 100.;
    }

    // =============================================================================================

    private Timer localRefreshTimer = null;
    /**
     * While auto-refresh runs both the timer and its task are set, and both are null otherwise;
     * startAutoRefreshTimer checks either one before creating a pair.
     */
    private TimerTask localRefreshTimerTask = null;

    private void startAutoRefreshTimer()
    {
        if( (localRefreshTimer != null) || (localRefreshTimerTask != null) )
        {
            return;  // timer already running
        }

        // The task runs on the Timer's own thread and only builds and sends the two read requests
        // through refreshContents.
        localRefreshTimerTask = new TimerTask()
        {
            public void run()
            {
                refreshContents();
            }
        };
        // A new Timer is made on each start because a cancelled Timer cannot schedule again. The
        // first refresh comes after 1000 ms, then one every 5000 ms at a fixed rate.
        localRefreshTimer = new Timer("EM3 status refresh");
        localRefreshTimer.scheduleAtFixedRate(
                localRefreshTimerTask, 1000, 5000);
    }

    private void stopAutoRefreshTimer()
    {
        if(localRefreshTimerTask != null)
        {
            // The task is cancelled first, then the timer, which ends the schedule. Nulling both
            // lets startAutoRefreshTimer create a fresh pair, and calling this when nothing runs
            // does nothing.
            localRefreshTimerTask.cancel();
            localRefreshTimerTask = null;
        }

        if(localRefreshTimer != null)
        {
            localRefreshTimer.cancel();
            localRefreshTimer = null;
        }
    }

}
