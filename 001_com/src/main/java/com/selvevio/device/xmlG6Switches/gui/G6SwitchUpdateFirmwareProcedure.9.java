/*
 * Uploads a chosen firmware file to a server, prepares a server-side update procedure for it, and
 * tracks the per-switch update state shown in an SWT dialog. The nested SwitchUpdateInfo class
 * holds one switch's timestamps, firmware texts and status code. Its setters store the value on
 * the calling thread and queue the widget repaint with asyncExec, so worker threads can call them.
 * The outer IP lists are shared state: their sizes feed the summary label.
 * startClientServerUpdateProcedure touches buttons and labels directly, so it must run on the UI
 * thread after the shell, bars, labels and firmware file are set up.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class G6SwitchUpdateFirmwareProcedure
{
	/**
	 * Reference to the enclosing instance, used by the nested and anonymous classes to reach the
	 * shell, the bars and the IP lists.
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj;
	/**
	 * Cleared while the upload and server init run, and set back to true once that work has
	 * finished or the shell is gone.
	 */
	private boolean closeAllowed = true;
	/**
	 * Chooses the table column for the additional message: column 4 when true, column 5 otherwise.
	 */
	private boolean externalFtp = false;
	private File firmware;
	private String releaseVersion;
	/**
	 * All switch addresses. Together with the in-progress, OK and error lists below, its size is
	 * printed in the summary label on each status change.
	 */
	private ArrayList<String> ipList;
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;
	/**
	 *  singleton object
	 */
	private ApplicationLogic al;
	private Shell shell;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btReboot;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lName, lReleaseVer, lStatus;
	private ProgressBar fileUploadBar;
	/**
	 * Upload progress listener, created on the first call of startClientServerUpdateProcedure and
	 * reused on later calls.
	 */
	private CopyStreamAdapter cpLis = null;

	/**
	 * updating status of a switch is saved in this class
	 */
	final class SwitchUpdateInfo
	{
		/**
		 * Stamped once in the constructor as "dd.MM.yyyy HH:mm:ss". The end time is stamped only
		 * by setSwitchUpdateEndTime.
		 */
		private String switchUpdateStartTime;
		private String switchUpdateEndTime;
		private String switchOldFirmware;
		private String switchNewFirmware;
		/**
		 * Status codes: -1 unknown (black), 0 OK (dark green), 1 NOK (red), 2 dark yellow. Any
		 * other value leaves the row colour unchanged but still refreshes the summary label.
		 */
		private int switchUpdateStatus;
		private String switchUpdateAdditionalMessage;
		private String tftpClientMessage;
		/**
		 * Row cells used: 2 old firmware, 3 new firmware, 4 TFTP message (also the additional
		 * message when externalFtp is set), 5 additional message.
		 */
		private TableItem tableItem;
		private ProgressBar progressBar;
		private Link logLink;

		/**
		 * constructor
		 */
		public SwitchUpdateInfo()
		{
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateStartTime = date + " " + time;

			// Both firmware texts start as the same bundle text until the setters replace them.
			switchOldFirmware = al.bundle.getString("info.txt67");
			switchNewFirmware = al.bundle.getString("info.txt67");
			switchUpdateStatus = -1; // = unknown
			switchUpdateAdditionalMessage = "";
			tftpClientMessage = "";
		}

		/**
		 * getter
		 */
		public int getSwitchUpdateStatus()
		{
			return switchUpdateStatus;
		}

		/**
		 * setter, also recolours the table row and refreshes the status label
		 * 
		 * @param switchUpdateStatus
		 */
		public void setSwitchUpdateStatus(final int switchUpdateStatus)
		{
			// The field is updated at once. If there is no live row, nothing is repainted and the
			// summary label is not refreshed either.
			this.switchUpdateStatus = switchUpdateStatus;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (switchUpdateStatus == -1)
						{
							// Checked again inside the runnable because the row can be disposed
							// between queueing and running.
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						}
						else if (switchUpdateStatus == 1)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED)); // NOK
						}
						else if (switchUpdateStatus == 0)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN)); // OK
						}
						else if (switchUpdateStatus == 2)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
						}
						// The list sizes are read when the runnable runs, not when the status was
						// set. For example, 10 total, 3 in progress, 5 OK and 2 with errors gives
						// "<txt868>: 10 <txt873>, 3 <txt874>, 5 <txt875>, 2 <txt876>."
						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + this_obj.ipList.size() + " "
								+ al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " "
								+ al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " "
								+ al.bundle.getString("info.txt875") + ", " + this_obj.ipListFinishedError.size() + " "
								+ al.bundle.getString("info.txt876") + ".");
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchOldFirmware()
		{
			return switchOldFirmware;
		}

		/**
		 * setter
		 * 
		 * @param switchOldFirmwareTmp
		 */
		public void setSwitchOldFirmware(String switchOldFirmwareTmp)
		{
			// A null argument is kept as the text "null", because SWT rejects a null string in
			// TableItem.setText.
			if (switchOldFirmwareTmp == null)
				this.switchOldFirmware = "null";
			else
				this.switchOldFirmware = switchOldFirmwareTmp;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(2, switchOldFirmware);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchNewFirmware()
		{
			return switchNewFirmware;
		}

		/**
		 * setter
		 * 
		 * @param switchNewFirmwareTmp
		 */
		public void setSwitchNewFirmware(String switchNewFirmwareTmp)
		{
			if (switchNewFirmwareTmp == null)
				this.switchNewFirmware = "null";
			else
				this.switchNewFirmware = switchNewFirmwareTmp;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(3, switchNewFirmware);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateAdditionalMessage()
		{
			return switchUpdateAdditionalMessage;
		}

		/**
		 * setter
		 * 
		 * @param switchUpdateAdditionalMessage
		 */
		public void setSwitchUpdateAdditionalMessage(final String switchUpdateAdditionalMessage)
		{
			// Unlike the firmware setters, null is not replaced here, so a null argument reaches
			// the table cell.
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(externalFtp ? 4 : 5, switchUpdateAdditionalMessage);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateStartTime()
		{
			return switchUpdateStartTime;
		}

		/**
		 * sets the end time to now
		 * 
		 * @return the end time
		 */
		public String setSwitchUpdateEndTime()
		{
			// Overwrites any earlier end time with the current time and returns the new stamp.
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateEndTime = date + " " + time;
			return switchUpdateEndTime;
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateEndTime()
		{
			// Returns "not available" until setSwitchUpdateEndTime has been called at least once.
			return switchUpdateEndTime != null ? switchUpdateEndTime : "not available";
		}

		/**
		 * getter
		 */
		public String getTftpClientMessage()
		{
			return tftpClientMessage;
		}

		/**
		 * setter
		 * 
		 * @param tftpClientMessage
		 */
		public void setTftpClientMessage(final String tftpClientMessage)
		{
			this.tftpClientMessage = tftpClientMessage;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(4, tftpClientMessage);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public Link getLogLink()
		{
			return logLink;
		}

		/**
		 * setter
		 * 
		 * @param logLink
		 */
		public void setLogLink(Link logLink)
		{
			this.logLink = logLink;
		}

		/**
		 * enable the log link of this switch
		 */
		public void enableLogLink()
		{
			if (logLink != null && !logLink.isDisposed())
			{
				logLink.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (logLink != null && !logLink.isDisposed())
							logLink.setEnabled(true);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public TableItem getTableItem()
		{
			return tableItem;
		}

		/**
		 * setter
		 * 
		 * @param tableItem
		 */
		public void setTableItem(TableItem tableItem)
		{
			this.tableItem = tableItem;
		}

		/**
		 * getter
		 */
		public ProgressBar getProgressBar()
		{
			return progressBar;
		}

		/**
		 * setter
		 * 
		 * @param progressBar
		 */
		public void setProgressBar(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		/**
		 * update progress bar of this switch,
		 * should be called only if data has been received or sent
		 * 
		 * @param sent
		 */
		public void updateProgressBar(final Long sent)
		{
			// Only the shell is checked before queueing; the bar itself is checked inside the
			// runnable.
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (progressBar == null || progressBar.isDisposed())
							return;
						// The byte count is used as is, so whoever creates the bar must set its
						// maximum in the same unit.
						progressBar.setSelection(sent.intValue());
					}
				});
			}
		}

		/**
		 * fill the progress bar of this switch and advance the total bar
		 */
		public void fillProgressBar()
		{
			// Fills this switch's bar and adds one to the total bar. updateTotalProgressBarOnError
			// also adds one, so a switch is counted once only if exactly one of the two is called
			// for it.
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (progressBar != null && !progressBar.isDisposed())
							progressBar.setSelection(progressBar.getMaximum());
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed())
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
					}
				});
			}
		}

		/**
		 * update total progress bar,
		 * should be called only on error
		 */
		public void updateTotalProgressBarOnError()
		{
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed())
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
					}
				});
			}
		}

		/**
		 * Only stored and returned by the two accessors below.
		 */
		private boolean previousFtpServerStatus = false;

		public boolean isPreviousFtpServerStatus()
		{
			return previousFtpServerStatus;
		}

		public void setPreviousFtpServerStatus(boolean previousFtpServerStatus)
		{
			this.previousFtpServerStatus = previousFtpServerStatus;
		}
	} // end of class

	/**
	 * constructor
	 */
	public G6SwitchUpdateFirmwareProcedure()
	{
		// The nested class constructor reads al.bundle, so SwitchUpdateInfo instances depend on
		// this assignment having run.
		al = ApplicationLogic.getApplicationLogicInstance();
	}

	/**
	 * Both beans are fetched from the server on first need and kept for later calls.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null; // singleton
	// bean
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null; // singleton
	// bean
	private String serverFileName = null; // name of uploaded file

	/**
	 * client/server procedure: upload the firmware file and init the update procedure on the server
	 */
	private void startClientServerUpdateProcedure()
	{
		if (cpLis == null)
		{
			// Called by the upload code for each transferred chunk. It updates the file bar only
			// if that bar exists.
			cpLis = new CopyStreamAdapter()
			{
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, final long streamSize)
				{
					if (fileUploadBar != null)
					{
						// syncExec blocks the uploading thread until the UI thread has applied the
						// values.
						GuiDisplay.getDisplayInstance().syncExec(new Runnable()
						{
							@Override
							public void run()
							{
								// For a 2,000,000-byte file with 500,000 bytes sent, the maximum
								// is 2,000,000 and the selection is 500,000. The int casts only
								// hold for sizes below 2^31 bytes.
								fileUploadBar.setMaximum((int) streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection((int) totalBytesTransferred);
							}
						});
					}
				}
			};
		}

		// Runs on the UI thread under the busy cursor. It locks the controls, starts the worker
		// thread, then pumps events until the worker finishes.
		Runnable longJob = new Runnable()
		{
			// Set by the worker thread when it is done. It ends the event loop below.
			boolean done = false;

			@Override
			public void run()
			{
				// Disabling the controls prevents a second upload, a close or a premature start
				// while the work runs.
				closeAllowed = false;
				btFileSelect.setEnabled(false);
				btClose.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btScheduleUpdate.setEnabled(false);
				btLogFile.setEnabled(false);
				btReboot.setEnabled(false);
				lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));

				fileUploadBar.setSelection(0);

				// upload and server init run in a separate thread
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{

						// The dialog may already be closed by the time the thread starts.
						if (shell.isDisposed())
							return;

						// The current-millisecond prefix gives each upload its own server name,
						// for example "<millis>_fw.bin".
						serverFileName = System.currentTimeMillis() + "_" + this_obj.firmware.getName();
						boolean uploadTest = uploadFirmwareFile(this_obj.firmware, serverFileName);

						if (uploadTest)
						{

							// The worker thread cannot touch widgets, so label changes go through
							// syncExec.
							shell.getDisplay().syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));
								}
							});

							// initiate update procedure on server now
							final boolean[] procedureInitStatus = new boolean[1];
							try
							{

								// init firmware update procedure
								if (deviceFirmwareUpdateProcedureBean == null)
								{
									deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands()
											.getDeviceFirmwareUpdateProcedureBean(); // fetch
									// singleton
									// bean
									// from
									// server
								}
								// The methods bean is fetched only when this init succeeds and the
								// bean has not been fetched before.
								procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName); // init
								// update
								// procedure
								// on
								// server

								// fetch firmware update methods bean
								if (procedureInitStatus[0] && deviceFirmwareUpdateMethodsBean == null)
								{
									deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands()
											.getDeviceFirmwareUpdateMethodsBean();
									if (deviceFirmwareUpdateMethodsBean != null)
										procedureInitStatus[0] = true;
								}
							} catch (Exception e)
							{
								// Any exception from fetching a bean or from init counts as a
								// failed procedure.
								procedureInitStatus[0] = false;
							}

							shell.getDisplay().syncExec(new Runnable()
							{

								@Override
								public void run()
								{
									if (procedureInitStatus[0])
									{
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
										lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));
										lStatus.pack();
										lName.setText(this_obj.firmware.getName());
										lReleaseVer.setText(releaseVersion != null ? releaseVersion : "-");
										btStartUpdate.setEnabled(true);
										// Scheduling is offered only when the license is not the
										// standard variant.
										if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant())
											btScheduleUpdate.setEnabled(true);
										btLogFile.setEnabled(true);
										btReboot.setEnabled(true);
									}
									else
									{
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
										lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
										MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client",
												"Update procedure failed...");
									}
								}
							});

						}
						else
						{
							// Upload failed: shows the error text, resets the file bar and leaves
							// the update buttons disabled.
							shell.getDisplay().syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));
									fileUploadBar.setSelection(0);
								}
							});
							MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Firmware file upload error!");
						}

						// wake is needed because the UI loop may be blocked in sleep and would not
						// otherwise see done change.
						done = true;
						// wake up waiting threads
						shell.getDisplay().wake();
					}
				});
				thread.start();
				// Dispatching events here lets the worker's syncExec calls run and keeps the
				// dialog responsive. The loop also ends if the shell is disposed.
				while (!done && !shell.isDisposed())
				{
					if (!shell.getDisplay().readAndDispatch())
					{
						shell.getDisplay().sleep();
					}
				}

				// Only file select and close come back here; start, schedule, log and reboot are
				// enabled only by a successful init.
				btFileSelect.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;
			}
		};

		// Busy cursor while loading firmware
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}
}
