/*
 * Shows an SWT modal dialog that follows a device action by polling its log over HTTP, and also
 * offers a blocking poll without any window. displayActionProgressWindow builds a log text field,
 * an indeterminate progress bar and a close button, starts the Timer-based poller, and can run the
 * event loop until the dialog closes. Each timer tick downloads the log, replaces the text through
 * syncExec, hides the bar when an end marker is found, and stops after five null downloads.
 * Closing the dialog nulls txtLog and cancels the timer. waitForEndOfAction repeats the same end
 * check in a plain loop on the calling thread.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class G6ActionProgressTester {

	private ApplicationLogic al = null;
	private Shell parentShell = null;
	private DeviceObject device = null;
	private String logFile = null;

	/* ########################################################################## Constructor ############# */

	public G6ActionProgressTester(Shell parentShell, DeviceObject device, String logFile) {
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.parentShell = parentShell;
		this.device = device;
		this.logFile = logFile;
	}

	/* ########################################################################## Progress-Shell und Widgets ############# */

	private Shell progressShell = null;
	private Text txtLog = null;
	private ProgressBar progressBar = null;
	private Button btClose = null;

	public void displayActionProgressWindow(boolean blockGui) {

		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		progressShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		progressShell.setImage(parentShell.getImage());
		progressShell.setText(device.getDeviceAddress() + ":  Device action progress");
		progressShell.setLayout(new GridLayout(1, true));

		// Log
		GridData gd = new GridData(350, 300);

		txtLog = new Text (progressShell, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		txtLog.setEditable(false);
		txtLog.setLayoutData(gd);
		// Placeholder text that stays until the first successful download replaces the whole
		// content.
		txtLog.setText(al.bundle.getString("commandExecution") + "\n");

		// Progress
		progressBar = new ProgressBar(progressShell, SWT.SMOOTH | SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Label separator = new Label(progressShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		// Close
		btClose = new Button(progressShell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Progress-Windows schließen...
				progressShell.close();
			}
		} );

		/* fertigstellen */
		progressShell.addDisposeListener(new DisposeListener() {
			// Nulling txtLog makes the timer task's checks skip all widget access and take its
			// cancel branch on a later tick.
			public void widgetDisposed(DisposeEvent e) {
				txtLog = null;

				try {
					if (testerTimerTask != null) {
						testerTimerTask.cancel();
						testerTimerTask = null;
					}
				} catch(Exception ex) {}

				try {
					if (testerTimer != null) {
						testerTimer.cancel();
						testerTimer = null;
					}
				} catch(Exception ex) {}
			}
		});

		// pack sizes the shell around the 350 by 300 log area and the other widgets before polling
		// starts.
		progressShell.pack();

		// Polling starts before open. The first download runs 100 ms later, and its widget updates
		// wait on the UI thread through syncExec.
		startActionExecuteStatusTester();

		progressShell.open();
		progressShell.setDefaultButton(btClose);

		// With blockGui, the call returns only after the dialog is disposed. Otherwise it returns
		// right after opening, and the caller's own event loop drives the dialog.
		if (blockGui) {
			while (!progressShell.isDisposed()) {
				if (!GuiDisplay.getDisplayInstance().readAndDispatch()) GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}
	
	/* **
	 * ########################################################################## Action execute status tester 
	 */

	private DeviceHttpGetSetData httpClient = null;
	private Timer testerTimer = null;
	private TimerTask testerTimerTask = null;
	/**
	 * Shared across ticks and never reset; only null downloads decrement it.
	 */
	private int noDataCounter = 5; 	// Anzahl erlaubter Fehlversuche beim Laden des Logs...

	private void startActionExecuteStatusTester() {
		httpClient = new DeviceHttpGetSetData(device);
		testerTimer = new Timer("G6 Action Status Tester");
		testerTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// A null or disposed txtLog means the dialog is gone, so the else branch stops
					// the task.
					if (txtLog != null && !txtLog.isDisposed()) {
						byte[] data = null;
						if (logFile.equals("last_update_log")) {
							data = httpClient.downloadLogTextFile(device.getDeviceAddress(), logFile);
						} else {
							data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), logFile);
						}
						
						if (data != null) {
							final String log = new String(data);

							// Log-Anzeige ergänzen...
							if (txtLog != null && !txtLog.isDisposed()) {
								// SWT widgets may only be touched on the display thread, so the
								// update runs there. syncExec blocks this tick until the update is
								// done.
								txtLog.getDisplay().syncExec(new Runnable() {
									@Override
									public void run() {
										if (txtLog != null && !txtLog.isDisposed()) {
											// The download holds the full log, so the content is
											// replaced each tick and then scrolled to its last
											// line.
											txtLog.setText("");
											txtLog.setText(log);
											txtLog.setTopIndex(txtLog.getLineCount() - 1);
										}
									}
								});
							}

							// Prüfen, ob ein Abbruchbedingung gegeben ist...
							if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1) {
								// Progress-Bar ausblenden und Timer stoppen...
								if (progressBar != null && !progressBar.isDisposed()) {
									progressBar.getDisplay().syncExec(new Runnable() {
										@Override
										public void run() {
											progressBar.setVisible(false);
											((GridData) progressBar.getLayoutData()).exclude = true;
											// With exclude set, GridLayout drops the hidden bar's
											// space when the shell is laid out again.
											progressShell.layout();
										}			
									});
								}

								// Only the task is cancelled here; the Timer itself is cancelled
								// when the dialog is disposed.
								testerTimerTask.cancel();
								testerTimerTask = null;
							}
						} else {
							// Fehlversuch zählen...
							noDataCounter--;
						}

						// Reached on the tick of the fifth null download. A message is appended,
						// the bar is hidden the same way as at the end marker, and polling stops.
						if (noDataCounter == 0) {
							if (txtLog != null) {
								txtLog.getDisplay().syncExec(new Runnable() {
									@Override
									public void run() {
										if (txtLog != null && !txtLog.isDisposed()) {
											txtLog.append("Log file could not be loaded!");
											txtLog.setSelection(txtLog.getLineCount() - 1);
											txtLog.showSelection();

											progressBar.setVisible(false);
											((GridData) progressBar.getLayoutData()).exclude = true;
											progressShell.layout();
										}
									}
								});
							}

							testerTimerTask.cancel();
							testerTimerTask = null;

						}						
					} else {
						testerTimerTask.cancel();
						testerTimerTask = null;
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		};

		// The update log is read once after 100 ms; script logs are read every second.
		if (logFile.equals("last_update_log")) {
			testerTimer.schedule(testerTimerTask, 100);
		} else {
			testerTimer.schedule(testerTimerTask, 100, 1000);
		}
	}



	/**
	 * Warte auf das Ende einer Action....
	 * 
	 * @param httpClient Client zum Laden des Logs
	 * @param separateThread wird nicht ausgewertet
	 * @return true, wenn das Ende der Action im Log gefunden wurde
	 */
	public boolean waitForEndOfAction(DeviceHttpGetSetData httpClient, boolean separateThread) {
		// Local counter, separate from the field the timer task uses. Failed rounds are at least
		// 500 ms apart, so the fifth failure comes after 2.5 s or more.
		int noDataCounter = 5; 	// Anzahl erlaubter Fehlversuche (alle 0,5 Sekunden)...
		boolean endOfActionStatus = false;
		boolean endOfActionTesting = false;

		byte[] data = null;
		// The loop ends only on an end marker or after five failed downloads. Successful downloads
		// without a marker keep it polling.
		while(endOfActionTesting == false) {
			try {
				// The sleep comes before each download, so even the first check waits 500 ms.
				Thread.sleep(500);

				if (logFile.equals("last_update_log")) {
					data = httpClient.downloadLogTextFile(device.getDeviceAddress(), logFile);
				} else {
					data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), logFile);
				}
			} catch (Exception e) {
				// An exception is treated like a null download and counts as a failed attempt.
				data = null;
			}

			if (data != null) {
				String log = new String(data);

				// Prüfen, ob ein Abbruchbedingung gegeben ist...
				if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1) {
					endOfActionTesting = true;
					endOfActionStatus = true;
				}
			} else {
				// Fehlversuch zählen...
				noDataCounter--;
			}

			if (noDataCounter == 0 && endOfActionTesting == false) {
				endOfActionTesting = true;
			}
		}

		// True only when a marker was found; false when the failure count reached zero first.
		return endOfActionStatus;
	}
}
