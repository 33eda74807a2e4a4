/*
 * Shows a modal SWT dialog that runs a bit-error-rate test against one module slot over LMMP and
 * can log the results to a CSV file. open builds the widgets and calls init, which asks the module
 * for its info; a java.util.Timer then calls refreshContents every few seconds to request BERT
 * status on the port found in that reply. handleLmmpMessage receives each incoming message,
 * decodes module info, SFP data or BERT counters, updates the widgets through syncExec and
 * rebuilds traceLine. A second task on the same Timer appends traceLine to the open FileWriter,
 * and disposing the shell stops both tasks and deregisters the tester from the processor.
 */
package com.selvevio.device.teraMileChassis;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.teraMileChassis.gui.tabs.SfpInfoPanel;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LmmpBertTester {
	
	/**
	 * Used here only for the localized Cancel button text from al.bundle.
	 */
	private ApplicationLogic al = null;
	/**
	 * Open only while a trace runs: scheduleTraceFileTask opens it in append mode when newFile is
	 * true, and stopTraceFile closes it and sets it back to null.
	 */
	private FileWriter writer = null;
	private LmmpProcessor lmmpProcessor = null;
	private DeviceObject device = null;
	/**
	 * Selects the decoding branch for module-info replies. Only 63 and 61 are handled; any other
	 * type leaves the mode, rate and pattern texts empty and bps at -1, so BERT status replies are
	 * never shown.
	 */
	private int moduelType = -1;
	private int nodeId = -1;
	private int rackId = -1;
	private int slotId = -1;
	/**
	 * Scientific format for BER values, e.g. 4.0E-11 gives "4E-11"; df formats percentages with up
	 * to four decimals, e.g. 99.123456 gives "99.1235".
	 */
	private DecimalFormat df_scientific_notation = null;
	private DecimalFormat df = null;
	/**
	 * Set by the dispose listener. It is checked at the top of handleLmmpMessage and again before
	 * each syncExec, because the shell can be disposed between the two points.
	 */
	private boolean stopHandling = false;
	
	
	
	public LmmpBertTester(LmmpProcessor lmmpProcessor, DeviceObject device, int moduleType, int nodeId, int rackId, int slotId) {
		al = ApplicationLogic.getApplicationLogicInstance();
		this.lmmpProcessor = lmmpProcessor;
		this.device = device;
		this.moduelType = moduleType;
		this.nodeId = nodeId;
		this.rackId = rackId;
		this.slotId = slotId;
		df_scientific_notation = new DecimalFormat("0.####E0");
		df = new DecimalFormat("##0.####");
	}
	
	
	
	
	
	private Shell sh = null;
	private Text moduleMode = null;
	private Text bitsPerSecond = null;
	private Text bertPattern = null;
	private Label bertModeError = null;
	private Label wasOutOfSync = null;
	private Label outOfSync = null;
	private Text avgBerForTotalTestTime = null;
	private Text berCalculatedSinceLastErr = null;
	private Text bestBerInTestTime = null;
	private Text availDuringTotalTestTime = null;
	private Text totalErrors = null;
	private Text lastError = null;
	private Text testDuration = null;		
	private Text erroredTime = null;
	private SfpInfoPanel sfpInfoPanel = null;
	/**
	 * Stays -1 until a module-info reply reports a BERT mode: port 0 or 1 for type 63, port 3 for
	 * type 61. While it is -1, refreshContents sends the info request again instead of a status
	 * request.
	 */
	private int bertPortNumber = -1;
	
	/**
	 * Call once per instance. It creates the shell, all widgets and listeners, opens the dialog
	 * and then starts polling through init, and it returns right after opening without running an
	 * event loop of its own.
	 */
	public void open(Shell parentShell) {	
		// The vertical separator and the SFP group span this many rows in columns 2 and 3. It
		// matches the six left-column rows: module config, separator, indicators, values,
		// separator and trace controls. Adding a left-column row needs this raised.
		final int numOfRows = 6;
		
		
		sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The slot shown is bits 1 to 4 of slotId shifted down, e.g. slotId 0x0B gives 0x0A and
		// then 5. The file name and the trace header use the same formula.
		sh.setText("BERT Tester (Device: " + device.getDeviceAddress() + ", Node: " + nodeId + ", Unit: " + rackId + ", Slot: " + ((slotId & 0x1E) >> 1));
		sh.setImage(parentShell.getImage());
		
		// register Dispose Listener
		sh.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Set before anything else, so messages that arrive during teardown are dropped
				// before the widgets go away.
				stopHandling = true;
				stopTraceFile();
				stopTimer();
				lmmpProcessor.setCurrentLmmpBertTester(null); // deregister from the LMMP processor
			}
		});
		
		// set layout
		sh.setLayout(new GridLayout(3, false));
		
		// create composite for module info
		GridLayout gridLayout = new GridLayout(3, false);
		// set margins
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		
		// Column 1 of the shell's three-column grid. Every block down to the trace controls stacks
		// in this column, beside the spanning separator and SFP group.
		Composite moduleConfigurationContainer = new Composite(sh, SWT.NONE);
		moduleConfigurationContainer.setLayout(gridLayout);
		moduleConfigurationContainer.setLayoutData(new GridData());
		
			// Module mode
			Label label = new Label(moduleConfigurationContainer, SWT.NONE);
			label.setText("Module mode");
			label.setLayoutData(new GridData());
			// Bits per second
			label = new Label(moduleConfigurationContainer, SWT.NONE);
			label.setText("Bits per second");
			label.setLayoutData(new GridData());
			// bit pattern
			label = new Label(moduleConfigurationContainer, SWT.NONE);
			label.setText("BERT Pattern");
			label.setLayoutData(new GridData());
			// module mode Text entry
			GridData gridData = new GridData();
			gridData.widthHint = 150;
			moduleMode = new Text(moduleConfigurationContainer, SWT.BORDER | SWT.READ_ONLY);
			moduleMode.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			moduleMode.setLayoutData(gridData);
			// bits per second Text entry
			gridData = new GridData();
			gridData.widthHint = 150;
			bitsPerSecond = new Text(moduleConfigurationContainer, SWT.BORDER | SWT.READ_ONLY);
			bitsPerSecond.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			bitsPerSecond.setLayoutData(gridData);
			// bitpattern Text
			gridData = new GridData();
			gridData.widthHint = 150;
			bertPattern = new Text(moduleConfigurationContainer, SWT.BORDER | SWT.READ_ONLY);
			bertPattern.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			bertPattern.setLayoutData(gridData);
			// BERT mode error
			bertModeError = new Label(moduleConfigurationContainer, SWT.NONE);
			bertModeError.setForeground(bertModeError.getDisplay().getSystemColor(SWT.COLOR_RED));
			bertModeError.setText("Module is not in BERT mode. Measurement data not available.");
			// Spans all three columns of the module container and starts excluded from the layout.
			// handleLmmpMessage toggles exclude and repacks once module info says whether BERT
			// mode is on.
			bertModeError.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 3, 1));
			((GridData) bertModeError.getLayoutData()).exclude = true;
		
			
		// Separator
		Label separator = new Label(sh, SWT.SEPARATOR | SWT.VERTICAL);
		separator.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, true, 1, numOfRows));
		
		// SFP Info Group
		Group sfpInfoGroup = new Group(sh, SWT.NONE);
		// The SFP panel is built while bertPortNumber is still -1. It gets its port and XFP flag
		// from handleLmmpMessage once the module reports a BERT mode.
		sfpInfoGroup.setText("SFP Info");
		sfpInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, numOfRows));
		sfpInfoGroup.setLayout(new FillLayout());
			// SFP panel
			sfpInfoPanel = new SfpInfoPanel(lmmpProcessor.getCurrentLmmpConfigurator(), sfpInfoGroup, GuiLogicAndAdditionalWindows.getInstance().textInfoFont, bertPortNumber, false);
		
		// Separator
		Label hseparator = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		hseparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
			
		// create composite for indicators
		gridLayout = new GridLayout(4, false);
		// set margins
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		
		Composite indicatorsContainer = new Composite(sh, SWT.NONE);
		indicatorsContainer.setLayout(gridLayout);
		indicatorsContainer.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
			// auto refresh label 
			label = new Label(indicatorsContainer, SWT.NONE);
			label.setText("Auto Refresh Interval");
			label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
			// auto refresh dropdown
			final Combo autoRefreshInterval = new Combo(indicatorsContainer, SWT.READ_ONLY);
			autoRefreshInterval.add("1 sec");
			autoRefreshInterval.add("3 sec");
			autoRefreshInterval.add("10 sec");
			// Index 1, "3 sec", matches the startTimer(3) call in init.
			autoRefreshInterval.select(1);
			autoRefreshInterval.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			// listener for the dropdown
			autoRefreshInterval.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// startTimer does nothing while a timer exists, so the old one is stopped
					// first. Only the first startTimer call below takes effect: index 0 starts 1 s
					// and the later startTimer(3) is ignored, index 1 starts 3 s, and index 2
					// reaches only startTimer(10).
					stopTimer();
					if(autoRefreshInterval.getSelectionIndex() == 0) {
						startTimer(1);
					} else if(autoRefreshInterval.getSelectionIndex() == 1) {
						startTimer(3);
					}
					
					if(autoRefreshInterval.getSelectionIndex() == 2) {
						startTimer(10);
					} else {
						startTimer(3);
					}
					// a running trace goes on in its file on the new timer
					if(localTraceFileTimerTask != null) {
						// stopTimer cancelled the whole Timer, including the trace task.
						// Rescheduling with newFile false and the last traceInterval puts the
						// trace back on the new Timer and keeps the same writer, so the null path
						// is never used to build a file.
						scheduleTraceFileTask(null, traceInterval, false);
					}
				}
			});
			// indicator Was Out Of Sync
			wasOutOfSync = new Label(indicatorsContainer, SWT.BORDER);
			wasOutOfSync.setText("   Was Out Of Sync   ");
			wasOutOfSync.setVisible(false);
			wasOutOfSync.setBackground(GuiApplicationMain.cPastelLightOrange);
			wasOutOfSync.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
			// indicator Out Of Sync
			outOfSync = new Label(indicatorsContainer, SWT.BORDER);
			outOfSync.setText("   Out Of Sync   ");
			outOfSync.setVisible(false);
			outOfSync.setBackground(GuiApplicationMain.cPastelLightRed);
			outOfSync.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		// create composite for BER panel fields
		gridLayout = new GridLayout(3, false);
		// set margins
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		
		Composite valuesContainer = new Composite(sh, SWT.NONE);
		valuesContainer.setLayout(gridLayout);
		valuesContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		
			// Error Rate Calculation Group
			Group grpErrRateCalculation = new Group(valuesContainer, SWT.NONE);
			grpErrRateCalculation.setText("Error Rate Calculations");
			grpErrRateCalculation.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 3));
			grpErrRateCalculation.setLayout(new GridLayout(2, false));
				// Averaged BER for total test time
				label = new Label(grpErrRateCalculation, SWT.NONE);
				label.setText("Averaged BER for total test time");
				label.setLayoutData(new GridData());
				// Averaged BER for total test time text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				avgBerForTotalTestTime = new Text(grpErrRateCalculation, SWT.BORDER | SWT.READ_ONLY);
				avgBerForTotalTestTime.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				avgBerForTotalTestTime.setLayoutData(gridData);
				// BER calculated since last error
				label = new Label(grpErrRateCalculation, SWT.NONE);
				label.setText("BER calculated since last error");
				label.setLayoutData(new GridData());
				// BER calculated since last error text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				berCalculatedSinceLastErr = new Text(grpErrRateCalculation, SWT.BORDER | SWT.READ_ONLY);
				berCalculatedSinceLastErr.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				berCalculatedSinceLastErr.setLayoutData(gridData);
				// Theoretical best BER in test time
				label = new Label(grpErrRateCalculation, SWT.NONE);
				label.setText("Theoretical best BER in test time");
				label.setLayoutData(new GridData());
				// Theoretical best BER in test time text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				bestBerInTestTime = new Text(grpErrRateCalculation, SWT.BORDER | SWT.READ_ONLY);
				bestBerInTestTime.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				bestBerInTestTime.setLayoutData(gridData);
				// Availability during total test time
				label = new Label(grpErrRateCalculation, SWT.NONE);
				label.setText("Availability during total test time");
				label.setLayoutData(new GridData());
				// Availability during total test time text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				availDuringTotalTestTime = new Text(grpErrRateCalculation, SWT.BORDER | SWT.READ_ONLY);
				availDuringTotalTestTime.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				availDuringTotalTestTime.setLayoutData(gridData);
			
			// BERT Group
			Group bert = new Group(valuesContainer, SWT.NONE);
			bert.setText("BERT");
			bert.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 3));
			bert.setLayout(new GridLayout(2, false));
				// Total Errors 
				label = new Label(bert, SWT.NONE);
				label.setText("Total errors");
				label.setLayoutData(new GridData());
				// Total Errors text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				totalErrors = new Text(bert, SWT.BORDER | SWT.READ_ONLY);
				totalErrors.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				totalErrors.setLayoutData(gridData);
				// Last error
				label = new Label(bert, SWT.NONE);
				label.setText("Last error");
				label.setLayoutData(new GridData());
				// Last errortext entry
				gridData = new GridData();
				gridData.widthHint = 100;
				lastError = new Text(bert, SWT.BORDER | SWT.READ_ONLY);
				lastError.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				lastError.setLayoutData(gridData);
				// Test duration
				label = new Label(bert, SWT.NONE);
				label.setText("Test duration");
				label.setLayoutData(new GridData());
				// Test duration text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				testDuration = new Text(bert, SWT.BORDER | SWT.READ_ONLY);
				testDuration.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				testDuration.setLayoutData(gridData);
				// Errored time
				label = new Label(bert, SWT.NONE);
				label.setText("Errored time");
				label.setLayoutData(new GridData());
				// Errored time text entry
				gridData = new GridData();
				gridData.widthHint = 100;
				erroredTime = new Text(bert, SWT.BORDER | SWT.READ_ONLY);
				erroredTime.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				erroredTime.setLayoutData(gridData);
	
			// Restart button
			Button restart = new Button(valuesContainer, SWT.PUSH);
			restart.setText("Restart");
			restart.setToolTipText("Restart BERT and clear all counter.");
			restart.setLayoutData(new GridData(SWT.FILL, GridData.END, false, true));
			restart.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					restartBert();
				}
			});
			
			// Insert Error
			Button insertError = new Button(valuesContainer, SWT.PUSH);
			insertError.setText("Insert Error");
			insertError.setToolTipText("Insert error for testing purpose.");
			insertError.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
			insertError.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					insertError();
				}
			});
				
			// Clear Counter
			Button clearCounter = new Button(valuesContainer, SWT.PUSH);
			clearCounter.setText("Clear Counter");
			clearCounter.setToolTipText("Clear all counter but do not interrupt BERT generation.");
			clearCounter.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
			clearCounter.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearCounter();
				}
			});
			
		// Separator
		hseparator = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		hseparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
			
		// create composite for trace control buttons
		gridLayout = new GridLayout(3, false);
		// set margins
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		
		Composite traceFileContainer = new Composite(sh, SWT.NONE);
		traceFileContainer.setLayout(gridLayout);
		traceFileContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

			// Start Trace File Button
			final Button btStartTraceFile = new Button(traceFileContainer, SWT.TOGGLE);
			// The "start" flag tracks the trace state apart from the toggle selection, which is
			// reset by hand when starting fails or is cancelled. "path" keeps the chosen folder
			// for later interval changes.
			btStartTraceFile.setData("start", false);
			btStartTraceFile.setData("path", ".");
			btStartTraceFile.setText("Start Trace File");
			btStartTraceFile.setLayoutData(new GridData()); 
			
			// File write mode label
			label = new Label(traceFileContainer, SWT.NONE);
			label.setLayoutData(new GridData());
			label.setText("File write mode:");
			
			// Seconds for each cbTraceMode entry, by index; entry 2, "1 min", maps to 60.
			final int[] intervals = new int[] {1, 10, 60, 900, 3600};
			final Combo cbTraceMode = new Combo(traceFileContainer, SWT.BORDER | SWT.READ_ONLY);
			cbTraceMode.setLayoutData(new GridData());
			cbTraceMode.setEnabled(false);
			cbTraceMode.add("1 sec");
			cbTraceMode.add("10 sec");
			cbTraceMode.add("1 min");
			cbTraceMode.add("15 min");
			cbTraceMode.add("1 h");
			cbTraceMode.select(2);
			
			btStartTraceFile.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// When "start" is false, a click starts a trace; otherwise it stops the
					// running one.
					if(!(boolean) btStartTraceFile.getData("start")) {
						// open dialog to choose trace file destination
						DirectoryDialog drdlg = new DirectoryDialog(sh);
				        drdlg.setText(sh.getText());
				        drdlg.setMessage("Select folder where the trace file should be saved.");
				        
						// open returns null when the dialog is cancelled, which leaves the toggle
						// unpressed and the interval combo disabled.
						String path = drdlg.open();
						if(path != null) {
							boolean status = scheduleTraceFileTask(path, intervals[cbTraceMode.getSelectionIndex()], true);
							if(status) {
								btStartTraceFile.setText("Stop Trace File");
								btStartTraceFile.setData("start", true);
								btStartTraceFile.setData("path", path);
								cbTraceMode.setEnabled(true);
							} else {
								// stopTraceFile closes a writer that may have been opened before
								// the scheduling failed.
								btStartTraceFile.setSelection(false);
								stopTraceFile();
								cbTraceMode.setEnabled(false);
							}
						} else {
							btStartTraceFile.setSelection(false);
							cbTraceMode.setEnabled(false);
						}
					} else {
						stopTraceFile();
						btStartTraceFile.setText("Start Trace File");
						btStartTraceFile.setData("start", false);
						cbTraceMode.setEnabled(false);
					}
				}
			});
			
			cbTraceMode.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reached only while tracing, because the combo is enabled only then. newFile
					// false replaces the task but keeps writing to the same file at the new
					// interval.
					scheduleTraceFileTask((String) btStartTraceFile.getData("path"), intervals[cbTraceMode.getSelectionIndex()], false);
				}
			});

		// Separator
		hseparator = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		hseparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
	
		// Cancel button
		Button btCancel = new Button(sh, SWT.PUSH);
		btCancel.setText(al.bundle.getString("global.buttonCancel"));
		btCancel.setLayoutData(new GridData(GridData.END, GridData.END, true, true, 3, 1));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});
		
		sh.pack();
		// Opening before init means the module-info reply finds all widgets already created.
		sh.open();
		
		// first run init
		init();
	}
	
	
	
	
	
	/**
	 * requests the module info and starts the auto refresh timer
	 */
	private void init() {
		// Module-info request, type 0x10 with one data byte. handleLmmpMessage decodes the reply
		// and sets bertPortNumber and bps from it. The startTimer(3) below is ignored when
		// refreshContents calls init while the timer already runs.
		LmmpMsg msg = new LmmpMsg(nodeId, slotId);
		msg.setMessageType(0x10, 0, true);
		msg.setBit8At(0, 0xC2);
		msg.setDataFieldLength(1);
		lmmpProcessor.sendLmmpMessage(msg);
		
		// start auto refresh timer
		startTimer(3);
	}
	
	/**
	 * requests the BERT status and refreshes the SFP info
	 */
	private void refreshContents() {
		// set port TX for XFP or SFP accordingly into message.
		if(this.bertPortNumber != -1) {
			// Status request on the BERT port. The reply comes back as type 0x0A and is decoded in
			// handleLmmpMessage.
			LmmpMsg msg = new LmmpMsg(nodeId, slotId);
			msg.setMessageType(0x0A, 0, true);
			msg.setBit8At(0, this.bertPortNumber);
			msg.setBit8At(1, 34); // BERT status request
			msg.setDataFieldLength(6);
			lmmpProcessor.sendLmmpMessage(msg);
			
			// refresh SFP info panel
			if(sfpInfoPanel != null && bertPortNumber != -1) {
				sfpInfoPanel.refreshContents();
			}
		} else {
			// search for the portnumber
			init();
		}
	}
	
	/**
	 * restart BERT generation and clear all counters.
	 */
	private void restartBert() {
		// set port TX for XFP or SFP accordingly into message.
		LmmpMsg msg = new LmmpMsg(nodeId, slotId);
		// restartBert and clearCounter send the same setup command, 33, and differ only in byte 2:
		// 128 here, 0 in clearCounter.
		msg.setMessageType(0x0A, 0, true);
		msg.setBit8At(0, bertPortNumber);
		msg.setBit8At(1, 33); // BERT Setup
		msg.setBit8At(2, 128);
		msg.setDataFieldLength(6);
		lmmpProcessor.sendLmmpMessage(msg);	
	}
	
	/**
	 * inserts single bit error.
	 */
	private void insertError() {
		// set port TX for XFP or SFP accordingly into message.
		LmmpMsg msg = new LmmpMsg(nodeId, slotId);
		msg.setMessageType(0x0A, 0, true);
		msg.setBit8At(0, bertPortNumber);
		msg.setBit8At(1, 50); // Insert Error
		msg.setDataFieldLength(6);
		lmmpProcessor.sendLmmpMessage(msg);		
	}
	
	/**
	 * clears counters without interrupting BERT generation.
	 */
	private void clearCounter() {
		// set port TX for XFP or SFP accordingly into message.
		LmmpMsg msg = new LmmpMsg(nodeId, slotId);
		msg.setMessageType(0x0A, 0, true);
		msg.setBit8At(0, bertPortNumber);
		msg.setBit8At(1, 33); // BERT Setup
		msg.setBit8At(2, 0);
		msg.setDataFieldLength(6);
		lmmpProcessor.sendLmmpMessage(msg);		
	}
	
	
	
	/**
	 * Stays -1 until a module-info reply sets it, and BERT status replies are ignored while it is
	 * -1. Module type 63 always uses 10e9; type 61 uses the listed rate.
	 */
	private long bps = -1;
	/**
	 * Latest display strings for the trace, kept in one-element arrays so the syncExec runnables
	 * can update them. After every accepted message, including module-info and SFP replies,
	 * handleLmmpMessage joins them with ";" into traceLine in the header's column order.
	 */
	private String[] totalErrorsStr = new String[] {""};
	private String[] testDurationStr = new String[] {""};
	private String[] erroredTimeStr = new String[] {""};
	private String[] avgBERStr = new String[] {""};
	private String[] prevBERStr = new String[] {""};
	private String[] theoBERStr = new String[] {""};
	private String[] rxPowerStr = new String[] {""};
	private String[] txPowerStr = new String[] {""};
	/**
	 * Stays null until the first accepted message, and the trace task writes nothing while it is
	 * null.
	 */
	private String traceLine = null;
	
	/**
	 * gets notified by LmmpProccessor if a new message is received.
	 * @param msg message from the module
	 */
	public void handleLmmpMessage(LmmpMsg msg) {		
		// stop if disposed or not from expected slot
		if(stopHandling || !msg.isMessageFrom(nodeId, slotId) || sh == null || sh.isDisposed()) {
			// Messages from any other node or slot, or after disposal, are dropped before any
			// state or traceLine changes.
			return;
		}
		
		// handle module info
		if(msg.getMessageType() == 0x10) {
			// Final one-element arrays, because the anonymous Runnable below can capture only
			// effectively final locals yet must read values set here.
			final boolean[] bertMode = new boolean[] {false};
			final String[] moduleModeString = new String[] {""};
			final String[] bitRateString = new String[] {""};
			final String[] bertPatternString = new String[] {""};
			int curByte;
			
			// check according to module type which attributes should be passed to msg elements
			if(moduelType == 63) {
				// read mode
				curByte = msg.getBit8At(7) & 0x0F;
				// Raw 0 and 1 map to themselves and 2 to 5 shift down by one, so raw 5 gives index
				// 4, "BERT (P 2)". Raw 6 to 15 keep their value, fall outside the five modes and
				// leave the mode text empty.
				int selectionIndex = curByte;
				if(curByte >= 2 && curByte <= 5) {
					selectionIndex = curByte - 1;
				}
				
				String[] modes = new String[] {"All Ports Disabled", "Transponder (P 1-2)", "Repeater (P 1-2)", "BERT (P 1)", "BERT (P 2)"};
				// Index 3 or 4 selects port 0 or 1, and the SFP panel switches to that port in XFP
				// mode.
				if(selectionIndex == 3 || selectionIndex == 4) {
					bertPortNumber = selectionIndex - 3;
					sfpInfoPanel.setPortNumber(bertPortNumber);
					sfpInfoPanel.setXFP(true);
					bertMode[0] = true;
				}
				if (selectionIndex >= 0 && selectionIndex < modes.length) {
					moduleModeString[0] = modes[selectionIndex];
				}
				
				// read bits per second
				String[] bitRates = new String[] {"9,95 Gbit/s", "10,31 Gbit/s", "10,66 Gbit/s", "10,71 Gbit/s", "10,52 Gbit/s", "11,1 Gbit/s", "11,27 Gbit/s", "11,32 Gbit/s"};
				// Raw 1 to 8 pick bitRates[raw-1], e.g. raw 2 gives "10,31 Gbit/s"; raw 0 and 9 to
				// 15 fall back to the first entry. bps is 10e9 either way, so the BER figures use
				// 10 Gbit/s for every listed rate.
				curByte = msg.getBit8At(10) & 0x0F;
				if(curByte - 1 >= 0 && curByte - 1 < bitRates.length) {
					bitRateString[0] = bitRates[curByte - 1];
					bps = (long) 10e9;
				} else {
					bitRateString[0] = bitRates[0];
					bps = (long) 10e9;
				}
				
				// read bit pattern
				String[] bitPattern = new String[] {"2^7", "2^15 (Not supported)", "2^23", "2^31", "CJTPAT", "CRPAT", "Counter", "User Pattern"};		
				// Masking to three bits always yields 0 to 7, so each value indexes one of the
				// eight patterns.
				curByte = msg.getBit8At(11) & 0x07;
				if(curByte >= 0 && curByte < bitPattern.length) {
					bertPatternString[0] = bitPattern[curByte];
				} else {
					bertPatternString[0] = bitPattern[0];
				}
				
			} else if (moduelType == 61) {
				
				// maps the raw module mode to the index in the mode list below
				final int[] modeIndexes = new int[22];
				// Raw mode values index this table. Entries left at 0, such as raw 0 and raw 10,
				// show "All Ports Disabled"; raw 16 maps to 3, "Cross Converter (P 1-4 & 2-3)".
				modeIndexes[1] = 1;
				modeIndexes[2] = 4;
				modeIndexes[3] = 5;
				modeIndexes[4] = 6;
				modeIndexes[5] = 7;
				modeIndexes[6] = 8;
				modeIndexes[7] = 9;
				modeIndexes[8] = 10;
				modeIndexes[9] = 13;
				modeIndexes[11] = 15;
				modeIndexes[12] = 16;
				modeIndexes[13] = 11;
				modeIndexes[14] = 12;
				modeIndexes[15] = 14;
				modeIndexes[16] = 3;
				modeIndexes[17] = 17;
				modeIndexes[18] = 18;
				modeIndexes[19] = 19;
				modeIndexes[20] = 2;
				modeIndexes[21] = 20;
				
				String[] modes = new String[] {"All Ports Disabled", "Double Converter (P 1-3 & 2-4)", "Double Converter II (P 1-2 & 3-4)", 
						"Cross Converter (P 1-4 & 2-3)", "Converter (P 1-3)", "Converter (P 2-4)", "Bidirectional Repeater (P 3-4)",
						"Backup (P 1-3/4)", "Priority Backup (P 1-3/4 & (2-4))", "Triple Backup (P 1-2/3/4)",
						"Ring Express Bypass (P3-4)",										
						"Ring Add/Drop West (P1-3 & 2-4)", "Ring Add/Drop East (P 1-4 & 2-3)", "Ring Backup West (P 1-3/4)",
						"Ring Backup East (P 1-4/3)", "Multicast (P 1rx-/2/3/4tx)", "Drop & Continue (P3-4 & P3rx-1tx P4rx-2tx)",
						"Select 1-2(P1-2)", "Select 1-3(P1-3)", "Select 1-4(P1-4)",
						"BERT (P4 only)"};
				
				// read mode
				int selectionIndex = msg.getBit8At(7) & 0x1F;
				// Five mask bits give 0 to 31. Raw 22 to 31 fail the length check and leave the
				// mode text empty.
				if(selectionIndex >= 0 && selectionIndex < modeIndexes.length && modeIndexes[selectionIndex] < modes.length) {
					moduleModeString[0] = modes[modeIndexes[selectionIndex]];
				}
				
				// if bert mode activated (P4 only), get the corresponding port and init respective SFP info
				if(selectionIndex == 21) {
					// Raw 21 (modes index 20) is the only BERT mode for this type. It uses port 3,
					// with the SFP panel in non-XFP mode.
					bertPortNumber = 3;
					sfpInfoPanel.setPortNumber(bertPortNumber);
					sfpInfoPanel.setXFP(false);
					bertMode[0] = true;
				}
				
				// read bits per second
				String[] bitRates = new String[] {"Retimer Disabled - Transparent", "100Mbit/s", "125Mbit/s", "155Mbit/s", "200Mbit/s", 
						"270Mbit/s", "622Mbit/s", "1062Mbit/s", "1250Mbit/s", "1450Mbit/s", "2125Mbit/s", "2488Mbit/s", "2550Mbit/s", "2670Mbit/s"};
				curByte = msg.getBit8At(9);
				// The upper nibble selects the rate: byte 0x73 gives 7, "1062Mbit/s", and bps
				// 1062000000. Index 0 sets the text but not bps, and 14 or 15 fall outside the
				// list; both leave bps at its previous value, which is -1 if it was never set.
				selectionIndex = (curByte >> 4) & 0x0F;
				if(selectionIndex >= 0 && selectionIndex < bitRates.length) {
					bitRateString[0] = bitRates[selectionIndex];
					if(selectionIndex == 1) {
						bps = 100000000;
					} else if(selectionIndex == 2) {
						bps = 125000000;
					} else if(selectionIndex == 3) {
						bps = 155000000;
					} else if(selectionIndex == 4) {
						bps = 200000000;
					} else if(selectionIndex == 5) {
						bps = 270000000;
					} else if(selectionIndex == 6) {
						bps = 622000000;
					} else if(selectionIndex == 7) {
						bps = 1062000000;
					} else if(selectionIndex == 8) {
						bps = 1250000000;
					} else if(selectionIndex == 9) {
						bps = 1450000000;
					} else if(selectionIndex == 10) {
						bps = 2125000000;
					} else if(selectionIndex == 11) {
						bps = 2488000000L;
					} else if(selectionIndex == 12) {
						bps = 2550000000L;
					} else if(selectionIndex == 13) {
						bps = 2670000000L;
					}
				}
				
				// read bit pattern
				String[] bitPattern = new String[] {"2^7", "2^15", "2^23", "2^31", "CJTPAT", "CRPAT", "Counter", "User Pattern"};		
				curByte = msg.getBit8At(11);
				selectionIndex = curByte & 0x07;
				if(selectionIndex >= 0 && selectionIndex < bitPattern.length) {
					bertPatternString[0] = bitPattern[selectionIndex];
				} else {
					bertPatternString[0] = bitPattern[0];
				}
			}
			
			// update gui
			if(!stopHandling && !sh.isDisposed()) {
				// syncExec runs the widget updates on the SWT UI thread and waits for them to
				// finish. Toggling exclude on the error label and repacking shows or hides the
				// not-in-BERT-mode warning.
				sh.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						moduleMode.setText(moduleModeString[0]);
						bitsPerSecond.setText(bitRateString[0]);
						bertPattern.setText(bertPatternString[0]);
						
						// update gui concerning sfp data and bert data availability
						if(bertMode[0]) {
							((GridData) bertModeError.getLayoutData()).exclude = true;
							sh.layout();
							sh.pack();
						} else {
							((GridData) bertModeError.getLayoutData()).exclude = false;
							sh.layout();
							sh.pack();
						}
					}
				});
			}
		// SFP transceiver info
		} else if(msg.getMessageType() == 0x1F && !stopHandling && sfpInfoPanel != null && !sfpInfoPanel.isDisposed()) {
			// The SFP panel decodes the message itself on the UI thread. The power fields below
			// only feed the trace line.
			if(!stopHandling && !sh.isDisposed()) {
				sh.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						sfpInfoPanel.handleLmmpMessage(msg);
						sh.layout();
						sh.pack();
					}
				});
			}
			
			// Only data for the BERT port fills the trace's power columns. A byte 7 other than
			// 0x03, 0x0B, 0x06 or 0x07 gives "-" for both.
			if(msg.getBit8At(1) == bertPortNumber) {
				// check for compatible transceiver
				boolean noSFP = false;
				int sfpType = msg.getBit8At(7);
				if(sfpType != 0x03 && sfpType != 0x0B &&  sfpType != 0x06 && sfpType != 0x07) {
					noSFP = true;
				}
				
				if(noSFP) {
					txPowerStr[0] = "-";
					rxPowerStr[0] = "-";
				} else {
					// The bytes are read as signed dBm: 0xFB becomes -5, shown as "-5 dBm", and
					// 0x7F is shown as "-".
					if((byte) msg.getBit8At(3) == 0x7F) {
						txPowerStr[0] = "-";
					} else {
						txPowerStr[0] = (byte) msg.getBit8At(3) + " dBm";
					}
					
					if((byte) msg.getBit8At(4) == 0x7F) {
						rxPowerStr[0] = "-";
					} else {
						rxPowerStr[0] = (byte) msg.getBit8At(4) + " dBm";
					}
				}
			}
		// handle bert status if bit per second is already available
		} else if(msg.getMessageType() == 0x0A && bps != -1 && !stopHandling && !sh.isDisposed()) {
			// Accepted only once bps is known, since every BER figure divides by it.
			sh.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// Reply offsets: 4 is test time, 8 is seconds since the last error, 12 is
					// errored seconds, 16 is the error count, and byte 3 holds the sync flags.
					long errorCount = msg.getBit32At(16);
					totalErrorsStr[0] = "" + errorCount;
					
					// A zero test time becomes 1, so the BER and availability divisions below
					// never divide by zero; the shown duration then reads "0m 1s".
					long testTime = msg.getBit32At(4) == 0 ? 1 : msg.getBit32At(4);
					testDurationStr[0] = "" + testTime;
					
					long erroredSeconds = msg.getBit32At(12);
					erroredTimeStr[0] = "" + erroredSeconds;
					
					long timeSinceLastError = msg.getBit32At(8);
					
					// Bit value 2 of byte 3 shows Was Out Of Sync, and a cleared bit value 1 shows
					// Out Of Sync.
					wasOutOfSync.setVisible((msg.getBit8At(3) & 2) == 2);
					outOfSync.setVisible((msg.getBit8At(3) & 1) == 0);
							
					totalErrors.setText("" + errorCount);
					lastError.setText(convertSeconds(timeSinceLastError));
					testDuration.setText(convertSeconds(testTime));
					erroredTime.setText(convertSeconds(erroredSeconds));
					
					double val;
					
					// While bit value 2 is clear, average BER is errors divided by bps times
					// seconds: 5 errors at 1250000000 bps over 100 s gives 5 / 1.25e11 = 4E-11.
					// Availability is then the share of error-free bits. With the flag set, BER
					// reads "Exessive" and availability counts errored seconds instead: 100 s with
					// 4 errored gives 96 %.
					if((msg.getBit8At(3) & 2) != 2) {
						val = (double) errorCount / (bps * testTime);
						avgBerForTotalTestTime.setText(df_scientific_notation.format(val));
						avgBERStr[0] = df_scientific_notation.format(val);
						
						val =((bps * testTime) - errorCount) * 100F / (bps * testTime);
						availDuringTotalTestTime.setText(df.format(val) + " %");
					} else {
						avgBerForTotalTestTime.setText("Exessive");
						avgBERStr[0] = "Exessive";
						
						val =((testTime) - erroredSeconds) * 100D / (testTime);
						availDuringTotalTestTime.setText(df.format(val) + " %");
					}
					
					// Zero seconds since the last error shows "Infinite" rather than dividing by
					// zero. Otherwise the same total error count is divided by the bits sent in
					// that shorter span.
					if(timeSinceLastError == 0) {
						berCalculatedSinceLastErr.setText("Infinite");
						prevBERStr[0]="Infinite";
					} else {
						val = (double) errorCount / (bps * timeSinceLastError);
						berCalculatedSinceLastErr.setText(df_scientific_notation.format(val));
						prevBERStr[0] = df_scientific_notation.format(val);
					}
					
					// The best possible BER is one error over all bits sent: 1 / (1250000000 ×
					// 100) = 8E-12.
					val = 1D / (bps * testTime);
					bestBerInTestTime.setText(df_scientific_notation.format(val));
					theoBERStr[0] =  df_scientific_notation.format(val);
				}
			});
		}
		
		// build CSV trace line
		traceLine = totalErrorsStr[0] + ";" + testDurationStr[0] + ";" + erroredTimeStr[0] + ";" + avgBERStr[0] + ";" + prevBERStr[0] + ";" + theoBERStr[0] + ";" + rxPowerStr[0] + ";" + txPowerStr[0];
	}
	
	
	
	
	// local timer task
	private Timer localTimer = null;
	/**
	 * The refresh task and the trace task both run on localTimer's single background thread, so
	 * cancelling the Timer ends both.
	 */
	private TimerTask localRefreshTimerTask = null;
	private TimerTask localTraceFileTimerTask = null;
	/** interval in sec of the running trace */
	private int traceInterval = 0;
	
	/**
	 * Starts the appropriate timer for auto refresh of the bert status.
	 * @param intervalSec time interval for the timertask in seconds.
	 */
	private void startTimer(int intervalSec) {
		// Does nothing while a timer or refresh task exists, so callers must call stopTimer first
		// to change the interval. The first refresh runs after one second, then every intervalSec
		// seconds at a fixed rate.
		if(localTimer == null && localRefreshTimerTask == null) {
			localRefreshTimerTask = new TimerTask() {
				@Override
				public void run() {
					refreshContents();
				}
			};

			localTimer = new Timer("BERT Tester timer");
			localTimer.scheduleAtFixedRate(localRefreshTimerTask, 1000, intervalSec * 1000);
		}
	}
	
	/**
	 * Creates and schedules the timer task for the CSV trace file.
	 * @param path Destination path for the csv file.
	 * @param interval timer interval in sec in which the trace is written.
	 * @param newFile boolean. if true a new writer will be initialized.
	 * @return true if the task was scheduled.
	 */
	private boolean scheduleTraceFileTask(String path, int interval, boolean newFile) {
		// Needs the refresh Timer to exist; otherwise it returns false and opens nothing.
		if(localTimer != null) {
			try {
				// Cancels any earlier trace task, so only one task writes at a time.
				if(localTraceFileTimerTask != null) {
					localTraceFileTimerTask.cancel();
					localRefreshTimerTask = null;
				}
				
				// Initialize a new FileWriter and insert Header
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
				Date now = new Date();
				
				if(newFile) {
					// The name has the form
					// <folder>/<address>_N<node>_U<unit>_S<slot>_<yyyy-MM-dd_HH_mm_ss>.csv, with
					// the slot decoded as in the title. The writer opens in append mode and then
					// writes the header.
					File file = new File(path + "/" + device.getDeviceAddress() + "_N" + nodeId + "_U" + rackId + "_S" + ((slotId & 0x1E) >> 1) + "_" + sdf.format(now) + ".csv");
					file.createNewFile();
					writer = new FileWriter(file, true);
					insertTraceFileHeader();
				}
				
				localTraceFileTimerTask = new TimerTask() {
					@Override
					public void run() {
						// Writes nothing until a message has built traceLine. Each row starts with
						// time and date, matching the header's first two columns, and is flushed
						// at once.
						if(writer != null && traceLine != null) {
							try {
								if(traceLine != null) {	
									SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
									SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
									Date now = new Date();
									writer.write(sdf_time.format(now) + ";" + sdf_date.format(now) + ";" + traceLine + System.lineSeparator());
									writer.flush();
								}
							} catch(Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
					}
				};
				
				// The first row comes about 100 ms after scheduling, then one every interval
				// seconds. traceInterval is kept so the trace can be rescheduled after an
				// auto-refresh change.
				localTimer.scheduleAtFixedRate(localTraceFileTimerTask, 100, interval * 1000);
				traceInterval = interval;
				return true;
			} catch (Exception ex) {
				// If the file cannot be created or opened, the exception text appears in an error
				// box and the method returns false, so the caller resets the toggle.
				MsgBox.displayBox(sh, SWT.ICON_ERROR, "NMP", ex.getLocalizedMessage());
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Cancels the trace file task and closes the file writer.
	 */
	private void stopTraceFile() {
		// Each step checks for null, so the dispose listener and the failure path can call this
		// when no trace is active.
		if(localTraceFileTimerTask != null) {
			localTraceFileTimerTask.cancel();
			localTraceFileTimerTask = null;
		}
		if(writer != null) {
			try {
				writer.close();
				writer = null;
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	
	/**
	 * Stops the appropriate timer for auto refresh of the bert status.
	 */
	private void stopTimer() {
		// Stopping the timer also cancels the trace task, which runs on the same Timer; the trace
		// file stays open.
		if(localRefreshTimerTask != null) {
			localRefreshTimerTask.cancel();
			localRefreshTimerTask = null;
		}
		if(localTimer != null) {
			localTimer.cancel();
			localTimer = null;
		}
	}
	
	/**
	 * write header in file
	 */
	private void insertTraceFileHeader() {
		SimpleDateFormat sdf;
		Date now;
		// Uses the current Bitrate and Bitpattern texts, so a trace started before the module-info
		// reply records them empty. Write errors here are ignored.
		if(writer != null) {
			try {
				// write file header
				writer.write("Device IP: " + device.getDeviceAddress() + System.lineSeparator());
				writer.write("Device Name: " + device.getDeviceName() + System.lineSeparator());
				writer.write("Node: " + nodeId + System.lineSeparator());
				writer.write("Unit: " + rackId + System.lineSeparator());
				writer.write("Slot: " + ((slotId & 0x1e) >> 1) + System.lineSeparator());
				writer.write("Module: " + Lmmp.resolveModuleName(moduelType, true) + System.lineSeparator());
				writer.write("Bitrate: " + bitsPerSecond.getText() + System.lineSeparator());
				writer.write("Bitpattern: " + bertPattern.getText() + System.lineSeparator());
				writer.write(System.lineSeparator() + System.lineSeparator());
				sdf = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
				now = new Date();
				writer.write("Start of Trace: " + sdf.format(now) + System.lineSeparator());
				writer.write(System.lineSeparator() + System.lineSeparator());
				// The column order must match traceLine as built in handleLmmpMessage, with Time
				// and Date added by the trace task.
				writer.write("Time;Date;TotalErrors;TestDuration;ErroredTime;AvgBER;PrevBER;TheoBER;RXPower;TXPower" + System.lineSeparator());
			} catch(Exception e2) {}
		}
	}
	
	
	/**
	 * converts total seconds in nicely formated time format. e. g. 4h 22m 9s
	 * @param totalSeconds time in seconds to be converted into time string.
	 * @return String acc. to format above. Hours are omitted if zero.
	 */
	private String convertSeconds(long totalSeconds) {
		// 15729 s gives 4 h, 22 m and 9 s, shown as "4h 22m 9s"; 59 gives "0m 59s", because only
		// zero hours are dropped.
		long hours = totalSeconds / 3600;
		long minutes = totalSeconds / 60 % 60;
		long seconds = totalSeconds % 60;
		
		return (hours != 0 ? hours + "h " : "") + minutes + "m " + seconds + "s";
	}
}
