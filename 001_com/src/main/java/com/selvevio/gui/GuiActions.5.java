package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.TelnetOperations;

import java.io.File;
import java.io.OutputStream;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds progress windows for device actions and runs the device work on a separate thread,
 * sending every widget update to the UI thread through syncExec.
 */
public class GuiActions {

	/**
	 * Source of the resource bundle used for all window and message texts.
	 */
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * this method will update agent's firmware if both credentials are
	 * correct and if ftp service is running. Access to agent via telnetOps
	 * 
	 * 
	 * @param sShell
	 *            Shell parent
	 * @param devicesTab
	 *            Array of devices to process
	 * @param filePath
	 *            path to file that will be uploaded
	 */
	public void updateSnmpAgentFirmware(Shell sShell, final DeviceObject[] devicesTab,
			final String filePath) {
		// One column with equal widths, so every group in the progress window spans its full
		// width.
		GridLayout glShell = new GridLayout();
		glShell.makeColumnsEqualWidth = true;
		glShell.numColumns = 1;
		glShell.marginHeight = 5;
		glShell.marginWidth = 5;

		// create new shell for progres
		final Shell progresShell = new Shell(sShell, SWT.TITLE | SWT.APPLICATION_MODAL);
		progresShell.setText(al.bundle.getString("popup.dev.txt22"));
		// Centres the 450-pixel-wide window on the parent. For example, a parent at x=100 with
		// width 1000 gives 100 + 500 - 225 = 375.
		progresShell.setBounds(sShell.getLocation().x + sShell.getSize().x / 2
				- 225, sShell.getLocation().y + 50, 450, 550);
		progresShell.setLayout(glShell);

		GridData gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.FILL;
		gridDataShell.grabExcessVerticalSpace = true;
		gridDataShell.horizontalAlignment = GridData.FILL;

		Group grp = new Group(progresShell, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt114"));
		grp.setLayoutData(gridDataShell);

		grp.setLayout(new FillLayout());
		final Table tableInfo = new Table(grp, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION);
		tableInfo.setHeaderVisible(false);
		tableInfo.setLinesVisible(false);

		gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.CENTER;
		gridDataShell.grabExcessVerticalSpace = false;
		gridDataShell.horizontalAlignment = GridData.FILL;

		grp = new Group(progresShell, SWT.NONE);
		grp.setText(al.bundle.getString("global.progres"));
		grp.setLayoutData(gridDataShell);

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.verticalSpacing = 5;
		grp.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.BEGINNING;
		final Label lCurrent = new Label(grp, SWT.NONE);
		lCurrent.setText(al.bundle.getString("main.menu.currentDev") + ": ");
		lCurrent.setLayoutData(gridData);

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		final ProgressBar bar = new ProgressBar(grp, SWT.HORIZONTAL | SWT.SMOOTH);
		bar.setLayoutData(gridData);

		// These are one-element arrays so the anonymous classes can use widgets that exist only
		// for several devices. Element 0 stays null for a single device, and every use checks the
		// device count or null first.
		final ProgressBar[] barTotal = new ProgressBar[1];
		final Button[] btStop = new Button[1];
		// The overall bar and the stop button are added only when more than one device is
		// processed.
		if (devicesTab.length > 1){
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.BEGINNING;
			Label lTotal = new Label(grp, SWT.NONE);
			lTotal.setText(al.bundle.getString("info.txt811"));
			lTotal.setLayoutData(gridData);
			
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = GridData.CENTER;
			gridData.grabExcessVerticalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			barTotal[0] = new ProgressBar(grp, SWT.HORIZONTAL | SWT.SMOOTH);
			barTotal[0].setLayoutData(gridData);
			
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = GridData.CENTER;
			gridData.grabExcessVerticalSpace = false;
			gridData.horizontalAlignment = GridData.FILL;
			btStop[0] = new Button(grp, SWT.PUSH);
			btStop[0].setText(al.bundle.getString("info.txt205"));
			btStop[0].setLayoutData(gridData);
		}
		

		final Table[] tableStatus = new Table[1];
		// The per-device status table is created only for several devices, as the existing null
		// check inside the loop expects.
		if (devicesTab.length > 1){			        
		
			gridDataShell = new GridData();
			gridDataShell.grabExcessHorizontalSpace = true;
			gridDataShell.verticalAlignment = GridData.CENTER;
			gridDataShell.grabExcessVerticalSpace = false;
			gridDataShell.horizontalAlignment = GridData.FILL;
			gridDataShell.heightHint = 100;

			
			grp = new Group(progresShell, SWT.NONE);			
			grp.setLayoutData(gridDataShell);			
			grp.setLayout(new FillLayout());
			tableStatus[0] = new Table(grp, SWT.SINGLE | SWT.BORDER
					| SWT.FULL_SELECTION);
			tableStatus[0].setHeaderVisible(true);
			tableStatus[0].setLinesVisible(false);		
			
			TableColumn col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("   " + al.bundle.getString("ipReq.ip") + "   ");
			col.pack();
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("     " +	al.bundle.getString("info.txt992") + "     ");
			col.pack();						
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("     " + al.bundle.getString("info.txt993") +"     ");
			col.pack();						
			col = new TableColumn(tableStatus[0],SWT.NONE);
			col.setText("   " + al.bundle.getString("global.status") + "   ");
			col.setWidth(200);
			
		}
		gridDataShell = new GridData();
		gridDataShell.grabExcessHorizontalSpace = true;
		gridDataShell.verticalAlignment = GridData.CENTER;
		gridDataShell.grabExcessVerticalSpace = false;
		gridDataShell.horizontalAlignment = GridData.FILL;

		final Button bt = new Button(progresShell, SWT.PUSH);
		bt.setText(al.bundle.getString("global.buttonClose"));
		bt.setEnabled(false);
		bt.setLayoutData(gridDataShell);				

		

		// The window is opened before the thread starts, so the first syncExec updates have
		// visible widgets to write to.
		progresShell.open();		

		// create separate thread for upload task
		final Thread thread = new Thread() {

			public void run() {
				for (int ile = 0; ile < devicesTab.length; ile++) {

					final int finI = ile;
					// The file length is read again for each device, so each device's share
					// reflects the file at the time it is reached.
					final long fileLength = new File(filePath).length();
					// The overall bar counts in units of 512 bytes per device. For example, a
					// 1,048,576-byte file gives barMax 2048, and with 3 devices the overall
					// maximum is 6144. If the file does not exist, File.length returns 0, so
					// barMax is 0 and the overall bar has no range.
					final int barMax = (int)(fileLength / 512);
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

						@Override
						public void run() {
							if (devicesTab.length > 1){
								// Setting the maximum on every iteration is harmless, because
								// barMax and the device count give the same value each time.
								barTotal[0].setMaximum(barMax*devicesTab.length);
								barTotal[0].setMinimum(0);
							}
						}
					});
					// Only device types 2, 3, 14, 28, 30 and 31 go through the telnet and FTP
					// upload. Any other type gets a red row and an event 5, and its share of the
					// overall bar is counted as done.
					if ((devicesTab[ile].getDeviceType() != 2)
							&& (devicesTab[ile].getDeviceType() != 3)
							&& (devicesTab[ile].getDeviceType() != 14)
							&& (devicesTab[ile].getDeviceType() != 28)
							&& (devicesTab[ile].getDeviceType() != 30)
							&& (devicesTab[ile].getDeviceType() != 31)) {

						GuiDisplay.getDisplayInstance().syncExec(
								new Runnable() {

									public void run() {
										TableItem ti = new TableItem(
												tableInfo, SWT.None);
										ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
										ti.setText(devicesTab[finI]
												.getDeviceAddress()
												+ ": "
												+ al.bundle
														.getString("msg.txt22_2")
												+ " !");
										tableInfo.showItem(ti);
										if (devicesTab.length > 1){
											barTotal[0].setSelection(barTotal[0].getSelection()+barMax);
										}
										EventManager
										.getEventManager()
										.deviceEvent(devicesTab[finI], 5, 
																		al.bundle.getString("msg.txt22_2"),true);
										// the status table exists only when several devices are processed
										if (tableStatus[0] != null){
											ti = new TableItem(
													tableStatus[0], SWT.None);
											ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_RED));
											ti.setText(new String[]{devicesTab[finI]
													.getDeviceAddress(),
													" - "," - ",al.bundle.getString("msg.txt22_2")});
											tableStatus[0].showItem(ti);
										}
										
									}
								});
					} else {
						final CopyStreamAdapter cpLis = new CopyStreamAdapter() {
							public void bytesTransferred(
									final long totalBytesTransferred,
									int bytesTransferred, final long streamSize) {								
								
								GuiDisplay.getDisplayInstance().syncExec(
										new Runnable() {

											public void run() {
												// The progress bar range and position are set from
												// the stream values on each callback, as int values.
												bar.setMaximum((int) streamSize);
												bar.setMinimum(0);
												bar.setSelection((int) totalBytesTransferred);
												if (devicesTab.length > 1){
													// The overall bar moves by a fixed 10 on each
													// transfer callback, whatever the number of bytes in
													// that callback. Skipped devices instead add their
													// whole barMax share at once.
													barTotal[0].setSelection(barTotal[0].getSelection()+10);
												}
												// Completion is detected only here, when the
												// transferred count reaches the stream size. This is
												// the only place that shows the success rows and
												// sets status 4.
												if (totalBytesTransferred == streamSize) {
													TableItem ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt13"));
													EventManager
													.getEventManager()
													.deviceEvent(devicesTab[finI], 13, 
																	al.bundle.getString("msg.txt13"),true);
													tableInfo.showItem(ti);
													ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_BLUE));
													ti.setText(al.bundle
															.getString("info.txt115"));
													tableInfo.showItem(ti);													

													devicesTab[finI]
															.setDeviceStatus(
																	4,
																	true);
													// The close button is enabled here only when the
													// last device has finished. The step after the loop
													// enables it again in any case.
													if (finI == devicesTab.length-1){
														bt.setEnabled(true);
														if (btStop[0]!= null){
															btStop[0].setEnabled(false);
														}
													}													
												}
											}
										});
							}

						};
						// Exceptions from telnet, FTP, the sleep and the status check all land in
						// the catch below, which marks the device with status 3. The loop then
						// continues with the next device.
						try {

							boolean connectionTest = false;
							// Status 5 is set before any connection attempt, so the device shows
							// this state for the whole telnet and FTP sequence.
							devicesTab[finI].setDeviceStatus(
									5,
									true);
							// FTP CONNECT
							GuiDisplay.getDisplayInstance().syncExec(
									new Runnable() {

										public void run() {
											lCurrent.setText(al.bundle.getString("main.menu.currentDev")
													+ ": "
													+ devicesTab[finI]
															.getDeviceAddress());
											lCurrent.pack();
											lCurrent.getParent().layout();
											bar.setSelection(0);
											
											
											TableItem ti = new TableItem(
													tableInfo, SWT.None);
											ti.setText(devicesTab[finI]
													.getDeviceAddress()
													+ ": "
													+ al.bundle
															.getString("info.txt116"));
											tableInfo.showItem(ti);

										}
									});

							TelnetOperations telnet = new TelnetOperations();
							telnet.connect(devicesTab[finI]
									.getDeviceAddress());
							// When the telnet connection fails, the event is logged with code 13,
							// while the other failure paths use 14.
							if (telnet.getConnection()) {
								// The prompt is set before login, so the login and the following
								// commands use ">>" as the prompt.
								telnet.setTelnetPrompt(">>");
								boolean loginTest = telnet.loginUserAgent(
										devicesTab[finI].getFtpLogin(),
										devicesTab[finI].getFtpPass(),
										al.bundle.getString("info.txt117"));

								if (loginTest) {
									// The command sent depends on the type. Types 2, 3, 14 and 28
									// (below 30) get "4", types 30 and 31 get "3". "y" is written
									// after it in both cases.
									if (devicesTab[finI].getDeviceType() < 30){
										telnet.sendCommand("4");
									}else{
										telnet.sendCommand("3");
									}
									telnet.write("y");
									final FtpOperations ftp = new FtpOperations();
									int tryCount = 0;
									

									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {													
													// This empty row must stay the last row of the
													// table. Each retry below appends a dot to the last
													// row, so adding other rows during the retries would
													// put the dots on the wrong line.
													new TableItem(tableInfo,
															SWT.None);

												}
											});
									// The do-while makes at least one attempt. With tryCount <= 30
									// it makes at most 31, each followed by a 2-second sleep, so
									// about 62 seconds plus connect time before giving up.
									do{
									connectionTest = ftp
											.connectAndLogin(devicesTab[finI]
													.getDeviceAddress(),
													21,
													devicesTab[finI].getFtpLogin(),
													devicesTab[finI].getFtpPass());
									
									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {													
													// This reads the last row, which is the empty row
													// added before the loop, and appends one dot per
													// attempt.
													TableItem ti = tableInfo.getItem((tableInfo
															.getItemCount() - 1));
													ti.setText((tableInfo.getItem((tableInfo
															.getItemCount() - 1)).getText()
															+ "."));													
												}

											});
									// The sleep also runs after a successful login, so every
									// device waits at least 2 seconds here.
									Thread.sleep(2000);
									tryCount++;
									}while(!connectionTest && tryCount <=30);
									if (connectionTest) {
										// The server's login replies are shown and logged one per
										// row. Line breaks are replaced by spaces so each reply
										// stays on one table line.
										String str[] = ftp.getReplyStrings();
										if (str != null) {
											for (int i = 0; i < str.length; i++) {
												final int j = i;
												if (str[j] != null) {
													GuiDisplay.getDisplayInstance().syncExec(
															new Runnable() {

																public void run() {
																	TableItem ti = new TableItem(
																			tableInfo, SWT.None);
																	ti
																			.setText(devicesTab[finI]
																					.getDeviceAddress()
																					+ ": "
																					+ str[j]
																							.replace(
																									'\n',
																									' ')
																							.replace(
																									'\r',
																									' '));
																	EventManager
																	.getEventManager()
																	.userDeviceEvent(EventManager.getCurrentUserName(),
																			devicesTab[finI],
																			12,
																			str[j]
																							.replace(
																									'\n',
																									' ')
																							.replace(
																									'\r',
																									' '),
																							true);
																	tableInfo.showItem(ti);
																}
															});
												}
											}
										}

										GuiDisplay.getDisplayInstance().syncExec(
												new Runnable() {

													public void run() {
														TableItem ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt14"));
														tableInfo.showItem(ti);

													}
												});
										try {
											// Passive mode is switched off, and the binary type is
											// set, before the store request is opened.
											ftp.setPassiveMode(false);

											ftp.binary();
											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {
																
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("info.txt118"));
																tableInfo
																		.showItem(ti);
														}
													});

											
											// The store request targets "/". Its reply code
											// decides below whether the upload proceeds.
											final OutputStream out = ftp
													.storeFileStream("/");
											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ ftp
																						.getReplyString()
																						.replace(
																								'\n',
																								' ')
																						.replace(
																								'\r',
																								' '));
																tableInfo
																		.showItem(ti);															

														}
													});
											// The upload starts only if the reply to the store
											// request is a 1xx preliminary reply. Any other code
											// marks the device with status 3 and logs event 14
											// without sending data.
											if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {

												GuiDisplay.getDisplayInstance().syncExec(
														new Runnable() {

															public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("msg.txt15"));
																EventManager.getEventManager()
																.deviceEvent(devicesTab[finI], 
																		14, 
																		al.bundle.getString("msg.txt15"),
																		true);
																tableInfo
																		.showItem(ti);

															}
														});
												devicesTab[finI]
														.setDeviceStatus(
																3,
																true);
											} else {
													
												GuiDisplay.getDisplayInstance().syncExec(
														new Runnable() {

															public void run() {
																TableItem ti = new TableItem(
																		tableInfo,
																		SWT.None);
																ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
																ti
																		.setText(devicesTab[finI]
																				.getDeviceAddress()
																				+ ": "
																				+ al.bundle
																						.getString("msg.txt4"));
																tableInfo
																		.showItem(ti);
																EventManager
																.getEventManager()
																.userDeviceEvent(EventManager.getCurrentUserName(),
																		devicesTab[finI],
																		12,
																		al.bundle.getString("msg.txt4"),
																		true);
															}
														});

												// The upload reports progress and completion only
												// through cpLis. The UI updates for success happen
												// in the listener, not after this call.
												ftp
														.uploadFile(filePath,
																out, cpLis);
											}
										} catch (Exception ftpe) {
												

											GuiDisplay.getDisplayInstance().syncExec(
													new Runnable() {

														public void run() {															
															TableItem ti = new TableItem(
																	tableInfo,
																	SWT.None);
															ti
																	.setText(ftpe
																			.getMessage());
															tableInfo
																	.showItem(ti);

															devicesTab[finI]
																	.setDeviceStatus(
																			3,
																			true);
														
															if (finI == devicesTab.length-1){
																bt.setEnabled(true);
																if (btStop[0]!= null){
																	btStop[0].setEnabled(false);
																}
															}
															EventManager
															.getEventManager()
															.deviceEvent(devicesTab[finI], 
																	14, 
																	ftpe.getMessage(),
																	true);
														}
													});
										}
									} else {
										

										GuiDisplay.getDisplayInstance().syncExec(
												new Runnable() {

													public void run() {
														TableItem ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt16"));
														tableInfo.showItem(ti);
														ti = new TableItem(
																tableInfo, SWT.None);
														ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
														ti
																.setText(devicesTab[finI]
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt17"));
														EventManager
														.getEventManager()
														.deviceEvent(devicesTab[finI], 
																14, 
																al.bundle.getString("msg.txt16")
																+", "+ al.bundle.getString("msg.txt17"),
																true);
														
														tableInfo.showItem(ti);
																												
														if (finI == devicesTab.length-1){
															bt.setEnabled(true);
															if (btStop[0]!= null){
																btStop[0].setEnabled(false);
															}
														}
													}
												});
										devicesTab[finI].setDeviceStatus(
												3,
												true);

									}
								} else {
									
									GuiDisplay.getDisplayInstance().syncExec(
											new Runnable() {

												public void run() {
													TableItem ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt16"));
													tableInfo.showItem(ti);
													
													ti = new TableItem(
															tableInfo, SWT.None);
													ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
													ti.setText(devicesTab[finI]
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("msg.txt17"));
													EventManager
													.getEventManager()
													.deviceEvent(devicesTab[finI], 
															14, 
															al.bundle.getString("msg.txt16")
															+", "+ al.bundle.getString("msg.txt17"),
															true);
													tableInfo.showItem(ti);
													if (finI == devicesTab.length-1){
														bt.setEnabled(true);
														if (btStop[0]!= null){
															btStop[0].setEnabled(false);
														}
													}

												}
											});
									devicesTab[finI].setDeviceStatus(
											3,
											true);

								}
							} else {
								GuiDisplay.getDisplayInstance().syncExec(
										new Runnable() {

											public void run() {
												TableItem ti = new TableItem(
														tableInfo, SWT.None);
												ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
												ti.setText(devicesTab[finI]
														.getDeviceAddress()
														+ ": "
														+ al.bundle
																.getString("msg.txt16"));												
												EventManager
												.getEventManager()
												.deviceEvent(devicesTab[finI], 
														13, 
														al.bundle.getString("msg.txt16"),
														true);
												tableInfo.showItem(ti);
												if (finI == devicesTab.length-1){
													bt.setEnabled(true);
													if (btStop[0]!= null){
														btStop[0].setEnabled(false);
													}
												}
											}
										});
								devicesTab[finI].setDeviceStatus(
										3,
										true);

							}

							// The firmware status is queried only when the FTP login succeeded.
							// Otherwise test stays false and the event 12 text is logged.
							boolean test = false;
							if (connectionTest) {							
								test = devicesTab[finI]
										.deviceCheckFirmwareUpdateStatus();
							}
							if (test) {
								EventManager
								.getEventManager()
								.deviceEvent(devicesTab[finI], 
										13, 
										al.bundle.getString("msg.txt18"),
										true);
							} else {								
								EventManager
								.getEventManager()
								.userDeviceEvent(EventManager.getCurrentUserName(),
										devicesTab[finI],
										12,
										al.bundle.getString("msg.txt19"),
										true);
							}
							// Every device that reaches this point is set to status 3, whatever
							// the result of the status check above. Because this runs after the
							// upload, it replaces the 4 set in the transfer listener.
							devicesTab[finI].setDeviceStatus(
									3,
									true);
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
							GuiDisplay.getDisplayInstance().syncExec(
									new Runnable() {
										public void run() {
											if (tableInfo == null || tableInfo.isDisposed()){
												// the progress window may already be closed
												return;
											}
											
											TableItem ti = new TableItem(
													tableInfo, SWT.None);
											ti.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
											ti.setText(devicesTab[finI]
													.getDeviceAddress()
													+ ": " + e.getMessage());
									
											tableInfo.showItem(ti);
											if (finI == devicesTab.length-1){
												bt.setEnabled(true);
												if (btStop[0]!= null){
													btStop[0].setEnabled(false);
												}
											}
											EventManager
											.getEventManager()
											.deviceEvent(devicesTab[finI], 
													14, 
													e.getMessage(),
													true);
										}
									});
							devicesTab[finI].setDeviceStatus(
									3,
									true);
						}
					}						
	
				}//end for
			
				// enable close button after upload loop is finished
				GuiDisplay.getDisplayInstance().syncExec(
						new Runnable() {

							public void run() {
								// The close button is already enabled when the last device
								// finishes. The window can therefore be closed before this runs,
								// so disposed widgets must be skipped.
								if (btStop[0]!= null && !btStop[0].isDisposed()){
									btStop[0].setEnabled(false);
								}
								
								if (bt != null && !bt.isDisposed()){
									bt.setEnabled(true);
								}
							}
						}); 
				
				
			}

		};
		bt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				progresShell.close();
			}
		});
		if (devicesTab.length > 1 && btStop[0]!= null){
			btStop[0].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {

					// Stopping the thread ends the loop immediately, so its final step that
					// re-enables the close button never runs. That is why the close button is
					// enabled here. All devices, including finished ones, are reset to status 0.
					thread.stop();
					bt.setEnabled(true);
					for (int i = 0; i < devicesTab.length; i++){// reset each device and request a fresh poll
						devicesTab[i]
								.setDeviceStatus(
										0,
										true);
						devicePollRequest(devicesTab[i],true,false);
					}
				}
			});
		}
		thread.start();
		// progres window
		while (!progresShell.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}

	}
}
