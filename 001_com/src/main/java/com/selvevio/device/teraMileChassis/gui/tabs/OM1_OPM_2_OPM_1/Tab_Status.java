/*
 * Builds an SWT tab that shows one module's status: a module group with uptime, time since status
 * reset and board temperature, and two data-port groups, each with a power meter and
 * boundary-crossing counters. The first values come from the cached "msp1000_status" XML frame,
 * read through XmlHandler at an index derived from the slot id. After that, refreshContents sends
 * two LMMP requests and handleLmmpMessage writes the type 0x0E and 0x10 replies into the same
 * widgets. Buttons reset counters, refresh once, or toggle a 5-second auto-refresh Timer that runs
 * on the UI thread.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.OM1_OPM_2_OPM_1;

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

public class Tab_Status extends TabBase {
	
	public Tab_Status(CTabFolder tabFolder,
			LmmpConfigurator lmmpConfigurator) {
		super(tabFolder, "Module Status", lmmpConfigurator);
		
		// Creates every widget field used later; handleLmmpMessage dereferences them without null
		// checks, so this must run before any reply is handled.
		createModuleView();
	}

	
	private Group moduleStatGrp = null;
	private Label unitUptimeLabel = null;
	private Label statusUptimeLabel = null;
	private Label temperatureLabel = null;
	/**
	 * Per-port arrays are all allocated with length 2 and indexed by port 0 or 1, the same index
	 * later taken from the port byte of 0x81/0x82 status blocks.
	 */
	private Group[] portGrp = null;
	private PowerMeterPanel_OM1[] powerMeterPanels = null;
	private Label[] lastChangeLabel = null;
	private Label[] inputTooHighCountLabel = null;
	private Label[] inputHighTimeLabel = null;
	private Label[] inputTooLowCountLabel = null;
	private Label[] inputLowTimeLabel = null;

	@Override
	protected void createModuleView() {
		GridLayout gl = new GridLayout(1, true);
		moduleComposite.setLayout(gl);
		
		
		// Four columns hold two label/value pairs per row; the temperature value below spans three
		// columns to close its row.
		GridLayout grpGl = new GridLayout(4,false);
		grpGl.horizontalSpacing = 25;
		
		moduleStatGrp = new Group(moduleComposite, SWT.NONE);
		moduleStatGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		moduleStatGrp.setLayout(grpGl);
		moduleStatGrp.setText("Module Status");
		moduleStatGrp.setFont(tabFont);
		
		Label l = new Label(moduleStatGrp, SWT.NONE);
		l.setText("Unit running since reset");
		l.setFont(tabFont);
		
		unitUptimeLabel = new Label(moduleStatGrp, SWT.NONE);
		// The module index is bits 1 to 4 of the slot id made zero-based: slot id 0x05 gives 0x05
		// & 0x1e = 0x04, shifted right to 2, minus 1 = 1. The stored seconds are formatted as
		// HH:MM:SS, and "---" is shown when the frame is absent.
		unitUptimeLabel.setText(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status") ?
				ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(
				XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
						XmlHandler.xpath_status_msp1000_module_status_uptime, 
						((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1))) : "---");
		unitUptimeLabel.setFont(tabFont);
		unitUptimeLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		
		l = new Label(moduleStatGrp, SWT.NONE);
		l.setText("Time since status reset");
		l.setFont(tabFont);
		
		statusUptimeLabel = new Label(moduleStatGrp, SWT.NONE);
		statusUptimeLabel.setText(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status") ?
				ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(
				XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
						XmlHandler.xpath_status_msp1000_module_status_time_since_counter_reset, 
						((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1))) : "---");
		statusUptimeLabel.setFont(tabFont);
		statusUptimeLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		
		l = new Label(moduleStatGrp, SWT.NONE);
		l.setText("Board Temperature");
		l.setFont(tabFont);
		
		temperatureLabel = new Label(moduleStatGrp, SWT.NONE);
		// The temperature string is shown as stored, with no parsing, unlike the two uptime values
		// above.
		temperatureLabel.setText(lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status") ?
				 XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
						XmlHandler.xpath_status_msp1000_module_status_temperature, 
						((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1) : "---");
		temperatureLabel.setFont(tabFont);
		temperatureLabel.setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		temperatureLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1));
		
		
		portGrp = new Group[2];
		powerMeterPanels = new PowerMeterPanel_OM1[2];
		lastChangeLabel = new Label[2];
		inputTooHighCountLabel = new Label[2];
		inputHighTimeLabel = new Label[2];
		inputTooLowCountLabel = new Label[2];
		inputLowTimeLabel = new Label[2];
		for (int i = 0; i < 2; ++i) {
			grpGl = new GridLayout(4,false);
			grpGl.horizontalSpacing = 25;
			
			portGrp[i] = new Group(moduleComposite, SWT.NONE);
			portGrp[i].setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			portGrp[i].setLayout(grpGl);
			portGrp[i].setText("Data Port " + (i+1));
			portGrp[i].setFont(tabFont);
			
			
			l = new Label(portGrp[i], SWT.NONE);
			l.setText("Current Signal Level");
			l.setFont(tabFont);
			
			// The meter spans all four columns so it gets its own row, with a width hint taken
			// from the panel.
			GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 4, 1);
			powerMeterPanels[i] = new PowerMeterPanel_OM1();
			Canvas powerMeterCanvas = powerMeterPanels[i].createPowerMeter(portGrp[i]);
			gd.widthHint = powerMeterPanels[i].getWidth();
			powerMeterCanvas.setLayoutData(gd);
			
			try {
				if (lmmpConfigurator.deviceObject.checkDeviceXmlDataFrame("msp1000_status")) {
					// Port entries are laid out four per module, so the index is moduleIndex * 4 +
					// i; module index 1, port i = 1 reads entry 5.
					String valueCurrent = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
							XmlHandler.xpath_status_msp1000_port_status_current_input_signal, 
							(((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1) * 4 + i);
					String valueLowThresh = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
							XmlHandler.xpath_status_msp1000_port_status_low_threshold, 
							(((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1) * 4 + i);
					String valueHighThresh = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(lmmpConfigurator.deviceObject, "msp1000_status", 
							XmlHandler.xpath_status_msp1000_port_status_high_threshold, 
							(((lmmpConfigurator.destinationSlotId & 0x1e) >> 1) - 1) * 4 + i);
					
					// "dBm" and spaces are stripped before parsing, e.g. "-12.5 dBm" becomes
					// -12.5. All three values are parsed before any setter runs, so a missing or
					// unparsable value is only logged and leaves the meter untouched.
					double current = Double.parseDouble(valueCurrent.replaceAll("dBm", "").replaceAll(" ", ""));
					double low = Double.parseDouble(valueLowThresh.replaceAll("dBm", "").replaceAll(" ", ""));
					double high = Double.parseDouble(valueHighThresh.replaceAll("dBm", "").replaceAll(" ", ""));
					
					powerMeterPanels[i].setCurrentValue(current);
					powerMeterPanels[i].setHighTreshold(high);
					powerMeterPanels[i].setLowTreshold(low);
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		
			l = new Label(portGrp[i], SWT.NONE);
			l.setText("Last Boundary Crossed Time");
			l.setFont(tabFont);
			
			lastChangeLabel[i] = new Label(portGrp[i], SWT.NONE);
			// These placeholders stay until the first 0x0E status reply fills them.
			lastChangeLabel[i].setText("---");
			lastChangeLabel[i].setFont(tabFont);
			lastChangeLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			lastChangeLabel[i].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
			
			l = new Label(portGrp[i], SWT.NONE);
			l.setText("Input Too High Count");
			l.setFont(tabFont);
			
			inputTooHighCountLabel[i] = new Label(portGrp[i], SWT.NONE);
			inputTooHighCountLabel[i].setText("---");
			inputTooHighCountLabel[i].setFont(tabFont);
			inputTooHighCountLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			
			l = new Label(portGrp[i], SWT.NONE);
			l.setText("Total Too High Time");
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
			l.setText("Total Too Low Time");
			l.setFont(tabFont);
			
			inputLowTimeLabel[i] = new Label(portGrp[i], SWT.NONE);
			inputLowTimeLabel[i].setText("---");
			inputLowTimeLabel[i].setFont(tabFont);
			inputLowTimeLabel[i].setForeground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		}
		
		
		Composite actionBar = new Composite(moduleComposite, SWT.NONE);
		actionBar.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, 2, 1));
		actionBar.setLayout(new GridLayout(3, true));
		
		Button btResetCounters = new Button(actionBar, SWT.PUSH);
		btResetCounters.setText("Reset Counter for all ports");
		btResetCounters.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		btResetCounters.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetCounters();
			}
		});
		
		Button btRefreshData = new Button(actionBar, SWT.PUSH);
		btRefreshData.setText("Refresh status");
		btRefreshData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		btRefreshData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshContents();
			}
		});
	
		Button btAutoRefreshData = new Button(actionBar, SWT.CHECK);
		btAutoRefreshData.setText("Auto-refresh status");
		btAutoRefreshData.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btAutoRefreshData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button)e.widget).getSelection())
					startAutoRefreshTimer();
				else
					stopAutoRefreshTimer();
			}
		});
	
	
		// Disposal stops the timer; otherwise its task would keep calling getDisplay on a disposed
		// composite.
		btAutoRefreshData.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				stopAutoRefreshTimer();
			}
		});
		
		
		moduleComposite.pack();
	}

	@Override
	public void refreshContents() {
		// Sends two requests: type 0x0E with first data byte 0x21 and length 2, then type 0x10
		// with byte 0xC2 and length 1. Their replies come back through handleLmmpMessage.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x0E, 0x00, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		
		sendLmmpMessage(msg);
		
		msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x10, 0x00, false);
		msg.setBit8At(0, 0xC2);
		msg.setDataFieldLength(1);
		
		sendLmmpMessage(msg);
		
	}

	@Override
	public void handleLmmpMessage(LmmpMsg msg) {
		if (msg.getMessageType() != 0x0E && msg.getMessageType() != 0x10)
			return;
		
		if (msg.getMessageType() == 0x0E) {
			// Only 0x0E replies whose first byte is 2 are parsed; byte 1 holds the block count,
			// and more than 3 blocks rejects the whole reply.
			if (msg.getBit8At(0) != 2)
				return;
			
			int ofs = 2;
			int blockCount = msg.getBit8At(1);
			int len = 0;
			
			if (blockCount > 3)
				return;
			
			// Each block is a tag byte at ofs, a length byte at ofs+1, then the payload, so ofs
			// steps by len + 2; a first block with length 12 moves ofs from 2 to 16. For any other
			// tag, len is not reread and the previous block's length (0 for the first) is used for
			// the step.
			for (; blockCount > 0; blockCount--) {
				if (msg.getBit8At(ofs) == 0x42) {
					len = msg.getBit8At(ofs + 1);
					// Module block: uptime at ofs+2, time since reset at ofs+6 and a temperature
					// byte at ofs+11, shown with a degrees Celsius sign.
					unitUptimeLabel.setText(msg.getTimeAt(ofs + 2));
					statusUptimeLabel.setText(msg.getTimeAt(ofs + 6));
					temperatureLabel.setText(msg.getBit8At(ofs + 11) + " \u2103");
				} else if (msg.getBit8At(ofs) == 0x81 || msg.getBit8At(ofs) == 0x82) {
					len = msg.getBit8At(ofs + 1);
					// The port byte indexes the two-element arrays directly, so it must be 0 or 1.
					int port = msg.getBit8At(ofs + 2);
					int pofs = ofs + 3;
					// The 16-bit level at pofs+21 is made signed by subtracting 65536 above 10000,
					// so 65411 becomes -125. It is then divided by 10 for tag 0x81 (-12.5) or by
					// 100 for tag 0x82 (-1.25), and goes to the current value, not a threshold.
					int thres = msg.getBit16At(pofs + 21);
					
					if (thres > 10000)
						thres -= 65536;
					
					float multi = 10.0f;
					if (msg.getBit8At(ofs) == 0x82)
						multi = 100.0f;
					
					powerMeterPanels[port].setCurrentValue((double) thres / multi);
					lastChangeLabel[port].setText(msg.getTimeAt(pofs + 1));
					inputLowTimeLabel[port].setText(msg.getTimeAt(pofs + 5));
					inputHighTimeLabel[port].setText(msg.getTimeAt(pofs + 9));
					inputTooLowCountLabel[port].setText("" + msg.getBit16At(pofs + 13));
					inputTooHighCountLabel[port].setText("" + msg.getBit16At(pofs + 15));
				}
				
				ofs += len + 2;
			}
			
			// Labels and groups are packed again so the new, possibly longer, texts are not
			// clipped.
			unitUptimeLabel.pack();
			statusUptimeLabel.pack();
			temperatureLabel.pack();
			moduleStatGrp.pack();
			
			for (int i = 0; i < 2; ++i) {
				lastChangeLabel[i].pack();
				inputTooHighCountLabel[i].pack();
				inputHighTimeLabel[i].pack();
				inputTooLowCountLabel[i].pack();
				inputLowTimeLabel[i].pack();
				
				portGrp[i].pack();
			}
		} else if (msg.getMessageType() == 0x10) {
			// A 0x10 reply carries four 16-bit words at offsets 8, 10, 12 and 14: high then low
			// threshold for port 0, then for port 1.
			powerMeterPanels[0].setHighTreshold(getThresholdValue(msg.getBit16At(8)));
			powerMeterPanels[0].setLowTreshold(getThresholdValue(msg.getBit16At(10)));
			powerMeterPanels[1].setHighTreshold(getThresholdValue(msg.getBit16At(12)));
			powerMeterPanels[1].setLowTreshold(getThresholdValue(msg.getBit16At(14)));
		}
		
		moduleComposite.pack();
	}
	
	/**
	 * Treats values above 10000 as negative 16-bit numbers and scales by 10, so 65486 becomes -50
	 * and then -5.0, while 300 becomes 30.0.
	 */
	private double getThresholdValue(int thres) {
		if (thres > 10000)
			thres -= 65536;
		
		return thres / 10.0;
	}
	
	private void resetCounters() {
		// Sends type 0x0E with first byte 0x23 and length 2. The labels are not updated here; new
		// counts show only after the next refresh reply.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x0E, 0x00, false);
		msg.setBit8At(0, 0x23);
		msg.setDataFieldLength(2);
		
		sendLmmpMessage(msg);
	}


	///
	/// OPTIONAL auto-refresh timer support
	/// 
	// timer for automatically refreshing data
	private Timer localRefreshTimer = null;
	/**
	 * Both fields are null while auto-refresh is off and both are set while it runs; start and
	 * stop keep them in step.
	 */
	private TimerTask localRefreshTimerTask = null;

	private void startAutoRefreshTimer() {
		// The guard keeps repeated checkbox events from starting a second timer.
		if (localRefreshTimer == null && localRefreshTimerTask == null) {

			localRefreshTimerTask = new TimerTask() {
				@Override
				public void run() {
					// call UI update in main thread
					moduleComposite.getDisplay().syncExec(new Runnable() {
						public void run() {
							if (moduleComposite.isVisible()) {
								refreshContents();
							}
						}
					});
				}
			};
			localRefreshTimer = new Timer("OM1 status refresh");
			// The first refresh runs after 1 s, then one runs every 5 s.
			localRefreshTimer.scheduleAtFixedRate(localRefreshTimerTask, 1000, 5000);
		}
	}

	private void stopAutoRefreshTimer() {
		if (localRefreshTimerTask != null) {
			// Both objects are cancelled and nulled because a cancelled java.util.Timer cannot be
			// scheduled again; a later start then builds fresh ones.
			localRefreshTimerTask.cancel();
			localRefreshTimerTask = null;
		}
		if (localRefreshTimer != null) {
			localRefreshTimer.cancel();
			localRefreshTimer = null;
		}
	}
}
