package com.selvevio.tools.ipRangeScanner;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.taskExecutorService.KillableThreadPoolExecutor;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Scanner to find devices by IP-adress in a range.
 */
public class IpRangeScanner {

	/** Instance of <code>IpRangeScanner</code> */
	private static IpRangeScanner ipRangeScanner = null;

	private static Logger loggerDeviceDiscovery = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceDiscovery);

	/** Instance of <code>ApplicationLogic</code> */
	private ApplicationLogic al = null;

	/**
	 * This is read once per instance from the "disoverNonMsSnmpDevices" setting. When false,
	 * devices typed SNMP_NON_SELVEVIO are dropped from the results.
	 */
	private boolean searchForNonMsSnmp = false;
	/** Pool of threads */
	private KillableThreadPoolExecutor threadPool = null;
	/** Queue of tasks */
	private LinkedBlockingQueue<Runnable> queue = null;
	/** Status of scanning */
	private AtomicBoolean isRunning;
	/** time */
	private int timeOut = 2;
	/** retries */
	private int ret = 1;
	/** Counter of detected devices */
	private AtomicInteger allFounded;

	/**
	 * This counts only found devices that were not already in the devices list. allFounded counts
	 * every device found.
	 */
	private AtomicInteger newFounded;

	/** Tasks of the current scan not yet finished, plus one while tasks are still being submitted */
	private AtomicInteger pendingTasks = new AtomicInteger(0);

	/** Scanning results */
	private ConcurrentHashMap<String, DeviceObject> data = null;

	private int maxPollThread = 0;

	/**
	 * Once a remote query fails or the connection is down, this stays false. Every later task in
	 * client mode then skips the check, leaving the device type at -1. A fresh instance after
	 * Close starts with true again.
	 */
	private boolean clientServerConnectionStatus = true;

	/**
	 * Constructor
	 */
	private IpRangeScanner() {

		// The constructor has global side effects. It stores the current non-user poll thread
		// limit and lowers it to 2. Closing the window restores the stored value, and only when
		// it is non-zero.
		al = ApplicationLogic.getApplicationLogicInstance();

		// searching for NON MS devices?
		searchForNonMsSnmp = al.getApplicationConfigData().get("disoverNonMsSnmpDevices").equals("true") ? true : false;

		// save for set previous state
		maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();

		// limit the number of non-user poll threads during the scan
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(2);

		// define size of thread Pool
		int poolSize = (al.nmpClientMode) ? 10 : 50;

		// create queue of tasks
		queue = new LinkedBlockingQueue<Runnable>();

		threadPool = new KillableThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);

		data = new ConcurrentHashMap<String, DeviceObject>();

		isRunning = new AtomicBoolean(false);

		allFounded = new AtomicInteger(0);

		newFounded = new AtomicInteger(0);
	}

	/**
	 * Get instance of scanner
	 * 
	 * @return instance of <code>IpRangeScanner</code>
	 */
	public static IpRangeScanner getIpRangeScanner() {

		if (ipRangeScanner == null) {
			ipRangeScanner = new IpRangeScanner();
		}

		return ipRangeScanner;
	}

	// GUI elements

	/** Window */
	private Shell scannerShell = null;
	/** Button */
	private Button btClose = null;
	/** Text field */
	private Text txtFrom = null;
	/** Text field */
	private Text txtTo = null;
	/** Combo */
	private Combo retCombo = null;
	/** Combo */
	private Combo timeCombo = null;
	/** Progress bar */
	private ProgressBar progress = null;
	/** Label */
	private Label labelCount = null;
	/** Label */
	private Label labelCountNew = null;
	/** Button */
	private Button btScan = null;

	/**
	 * This is main GUI.
	 * 
	 * @param parentShell
	 *            parent shell
	 */
	public void networkScannerWindow(Shell parentShell) {

		// verify that on accept just one Scanwindow!
		if (scannerShell == null || scannerShell.isDisposed()) {

			scannerShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.TOOL);
			scannerShell.setText(al.bundle.getString("main.menu.devS.scan"));
			scannerShell.setLocation(parentShell.getLocation().x + (parentShell.getSize().x / 2) - 100, parentShell.getLocation().y + 50);
			scannerShell.setLayout(new GridLayout(2, false));

			// range IP Group
			Group grp = new Group(scannerShell, SWT.NONE);
			grp.setText(al.bundle.getString("scaner.range"));
			grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
			grp.setLayout(new GridLayout(2, false));

			GridData grpGd = new GridData();
			grpGd.widthHint = 110;

			Label l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("scaner.ipFrom"));
			l.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.widthHint = 110;

			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("scaner.ipTo"));
			l.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.widthHint = 110;

			txtFrom = new Text(grp, SWT.BORDER);
			txtFrom.setText(al.getApplicationConfigData().get("iprsStartIp"));
			txtFrom.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.widthHint = 110;

			txtTo = new Text(grp, SWT.BORDER);
			txtTo.setText(al.getApplicationConfigData().get("iprsEndIp"));
			txtTo.setLayoutData(grpGd);

			// txt Group
			grp = new Group(scannerShell, SWT.NONE);
			grp.setText(al.bundle.getString("scaner.txt1"));
			grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
			grp.setLayout(new GridLayout(2, false));

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;

			Label lTim = new Label(grp, SWT.NONE);
			lTim.setText(al.bundle.getString("scaner.txt2") + " [sec]:");
			lTim.setLayoutData(grpGd);

			grpGd = new GridData();

			timeCombo = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
			timeCombo.add("1");
			timeCombo.add("2");
			timeCombo.add("3");
			timeCombo.add("4");
			timeCombo.add("5");
			timeCombo.setLayoutData(grpGd);
			// Index 4 is the entry "5". start() maps an index to index + 1, so the defaults are 5
			// seconds and 5 retries.
			timeCombo.select(4);

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;

			Label lRet = new Label(grp, SWT.NONE);
			lRet.setText(al.bundle.getString("scaner.txt3") + ":");
			lRet.setLayoutData(grpGd);

			grpGd = new GridData();

			retCombo = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
			retCombo.add("1");
			retCombo.add("2");
			retCombo.add("3");
			retCombo.add("4");
			retCombo.add("5");
			retCombo.setLayoutData(grpGd);
			retCombo.select(4);

			// Progres Group
			grp = new Group(scannerShell, SWT.NONE);
			grp.setText(al.bundle.getString("global.progres"));
			grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
			grp.setLayout(new GridLayout(1, false));

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;

			progress = new ProgressBar(grp, SWT.SMOOTH | SWT.HORIZONTAL);
			progress.setLayoutData(grpGd);
			progress.setMinimum(0);

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;

			labelCount = new Label(grp, SWT.NONE);
			labelCount.setText(al.bundle.getString("scaner.txt4"));
			labelCount.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;

			labelCountNew = new Label(grp, SWT.NONE);
			labelCountNew.setText(al.bundle.getString("scaner.txt5"));
			labelCountNew.setLayoutData(grpGd);

			// Separator
			new Label(scannerShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

			btScan = new Button(scannerShell, SWT.PUSH);
			btClose = new Button(scannerShell, SWT.PUSH);

			// Scan Button
			btScan.setText(al.bundle.getString("scaner.button"));
			btScan.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
			btScan.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {

					// is scanning not running
					if (btScan.getText().equals(al.bundle.getString("scaner.button"))) {

						// check IP
						if ((al.isValidIPv4(txtFrom.getText()) || al.isValidIPv6(txtFrom.getText()))
								&& (al.isValidIPv4(txtTo.getText()) || al.isValidIPv6(txtTo.getText()))) {

							// start scan
							boolean ipv4Mode = false;
							boolean ipv6Mode = false;
							// Both ends must be of the same family. A mixed IPv4/IPv6 pair reaches
							// the error dialog below.
							if (al.isValidIPv4(txtFrom.getText()) && al.isValidIPv4(txtTo.getText())) {
								ipv4Mode = true;
								ipv6Mode = false;
							} else if (al.isValidIPv6(txtFrom.getText()) && al.isValidIPv6(txtTo.getText())) {
								ipv4Mode = false;
								ipv6Mode = true;
							}

							if (!ipv4Mode && !ipv6Mode) {
								MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
								mb.setText(al.bundle.getString("global.error"));
								mb.setMessage(al.bundle.getString("ipRangeScanner.checkIpAddressVersion"));
								mb.open();
							} else if (ipv4Mode) {
								scanIPv4Range(txtFrom.getText(), txtTo.getText());
							} else if (ipv6Mode){
								scanIPv6Range(txtFrom.getText(), txtTo.getText());
							}
						}
						// wrong IP-address!
						else {
							MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
							mb.setText(al.bundle.getString("global.error1"));
							mb.setMessage(al.bundle.getString("global.error2"));
							mb.open();
						}

					}
					// scanning in progress
					// stop scan
					else {
						stop();
					}
				}
			});
			// Close button
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					scannerShell.close();
					// add action to swt
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.Selection, null);

					// set defined state by user
					if (maxPollThread != 0)
						GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
					// Dropping the instance makes the next getIpRangeScanner() build a new one.
					// That new instance re-reads the settings, saves the thread limit again and
					// resets the connection flag.
					ipRangeScanner = null;
				}
			});

			scannerShell.pack();
			scannerShell.open();
			// This loop keeps the call blocked and dispatching events until the window is
			// disposed. The UI updates that workers post with syncExec are handled here.
			while (!scannerShell.isDisposed()) {
				if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
					GuiDisplay.getDisplayInstance().sleep();
				}
			}
			// Resetting the field lets the next call build a new window.
			scannerShell = null;
			// A scan still running when the window closes is stopped, and the saved thread limit
			// is restored however the window was closed.
			if (isRunning.get())
				stop();
			if (maxPollThread != 0)
				GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
			ipRangeScanner = null;
		}
		// no - just show the Window
		else {
			// A window that is already open is raised instead of a second one being opened.
			scannerShell.moveAbove(null);
		}
	}

	/**
	 * Get IPv4 range an start scan. Scan all IP addresses in range between given IP addresses.
	 * 
	 * @param ipStart
	 *            start IP of range
	 * @param ipEnd
	 *            end IP of range
	 */
	private void scanIPv4Range(String ipStart, String ipEnd) {

		loggerDeviceDiscovery.info("scan IPv4 range: " + ipStart + " - " + ipEnd);

		long startIp = al.ipToLong(ipStart);
		long endIp = al.ipToLong(ipEnd);

		boolean ok = true;
		boolean range = true;

		if (endIp - startIp < 0) {
			ok = false;
			loggerDeviceDiscovery.warning("end IP lower then start IP!");
		}

		if (endIp - startIp > 327680) {
			range = false;
			loggerDeviceDiscovery.warning("too long range!");
		}

		// end IP lower then start IP!
		if (!ok) {
			MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("scaner.error1"));
			mb.setMessage(al.bundle.getString("scaner.error2"));
			mb.open();
		}
		// length of range is acceptable
		else if (range) {

			// save IP's
			al.getApplicationConfigData().put("iprsStartIp", txtFrom.getText());
			al.getApplicationConfigData().put("iprsEndIp", txtTo.getText());

			// define out size of range int int cast is ok...
			int rangeLength = (int) (endIp - startIp + 1);

			// start() must run before any task is created, because tasks do nothing unless
			// isRunning is already true.
			start(rangeLength);

			// collect broadcast IPs of all interfaces
			ArrayList<String> bsList = new ArrayList<String>();
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface networkInterface = interfaces.nextElement();
					if (networkInterface.isLoopback())
						continue;
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
						if (interfaceAddress == null)
							continue;
						InetAddress broadcast = interfaceAddress.getBroadcast();
						if (broadcast == null)
							continue;
						// The broadcast address prints as "/a.b.c.d", and the substring drops the
						// leading slash so it matches the longToIp form.
						bsList.add(broadcast.toString().substring(1));
					}
				}
			} catch (SocketException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

			for (long i = startIp; i <= endIp; i++) {
				String ip = al.longToIp(i);

				// Broadcast addresses of local interfaces are not probed.
				if (!bsList.contains(ip))
					createTask(ip);
			}

			// all tasks submitted
			if (pendingTasks.decrementAndGet() == 0 && isRunning.get())
				stop();

		}
		// lentgh of range to long
		else {
			MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("scaner.error1"));
			mb.setMessage(al.bundle.getString("scaner.error3"));
			mb.open();
		}
	}
	
	/**
	 * Get IPv6 range an start scan. Scan all IP addresses in range between given IP addresses.
	 * 
	 * @param ipv6_start
	 *            start IP of range
	 * @param ipv6_end
	 *            end IP of range
	 */
	private void scanIPv6Range(String ipv6_start, String ipv6_end) {
		try {
			loggerDeviceDiscovery.info("scan IPv6 range: " + ipv6_start + " - " + ipv6_end);
			
			InetAddress inetAddress_start = InetAddress.getByName(ipv6_start);
			byte[] addressBytes_start = inetAddress_start.getAddress();
			// BigInteger(byte[]) reads the 16 bytes as a signed two's-complement value.
			BigInteger bigInt_start = new BigInteger(addressBytes_start); 
			
			InetAddress inetAddress_end = InetAddress.getByName(ipv6_end);
			byte[] addressBytes_end = inetAddress_end.getAddress();
			BigInteger bigInt_end = new BigInteger(addressBytes_end); 
			
			boolean ok = true;
			boolean range = true;

			// compareTo returns 1 only when the start is greater than the end.
			if (bigInt_start.compareTo(bigInt_end)==1) {
				ok = false;
				loggerDeviceDiscovery.warning("end IP lower then start IP!");
			}
			
			BigInteger addressCount = bigInt_end.subtract(bigInt_start);
			// As in the IPv4 case, the limit is on the difference, so up to 327681 addresses pass.
			if (addressCount.compareTo(BigInteger.valueOf(327680L))==1) {
				range = false;
				loggerDeviceDiscovery.warning("too long range!");
			}

			// end IP lower then start IP!
			if (!ok) {
				MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
				mb.setText(al.bundle.getString("scaner.error1"));
				mb.setMessage(al.bundle.getString("scaner.error2"));
				mb.open();
			}
			// lentgh of range to long
			else if (!range) {
				MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
				mb.setText(al.bundle.getString("scaner.error1"));
				mb.setMessage(al.bundle.getString("scaner.error3"));
				mb.open();
			} else {
				// save IP's
				al.getApplicationConfigData().put("iprsStartIp", txtFrom.getText());
				al.getApplicationConfigData().put("iprsEndIp", txtTo.getText());

				// define out size of range int int cast is ok...
				int rangeLength = addressCount.intValue()+1;

				start(rangeLength);

				try {
					BigInteger tmp = bigInt_start;
					// checking for too-long address
					do
					{
						// toByteArray() drops leading zero bytes, so shorter arrays are
						// left-padded to 16 bytes. For example, ::1 yields the single byte 1,
						// which lands at index 15.
						byte[] ipv6_array = tmp.toByteArray();
						if(ipv6_array.length<=16)
						{
							byte[] b = new byte[16];
				            System.arraycopy(ipv6_array, 0, b, 16 - ipv6_array.length, ipv6_array.length);
				            
							String ipv6_str = InetAddress.getByAddress(b).getHostAddress();
							createTask(ipv6_str);
							tmp = tmp.add(new BigInteger("1"));
						}
					} while (tmp.compareTo(bigInt_end)<=0);

					// all tasks submitted
					if (pendingTasks.decrementAndGet() == 0 && isRunning.get())
						stop();
				} catch (Exception ex) {
					
				}

			}
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Initialize all needed thinks.
	 * 
	 * @param rangeLength
	 *            range length
	 */
	private void start(int rangeLength) {

		// define size of thread Pool
		int poolSize = (al.nmpClientMode) ? 10 : 50;

		// create queue of tasks
		queue = new LinkedBlockingQueue<Runnable>();

		// A fresh pool is needed per scan because stop() shuts the previous one down.
		threadPool = new KillableThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);

		// This flag stays set until stop() clears it.
		GuiApplicationMain.ipRangeScanInProgress = true;

		queue.clear();

		data.clear();

		allFounded.set(0);

		newFounded.set(0);

		btScan.setText(al.bundle.getString("info.txt205"));

		btClose.setEnabled(false);

		txtFrom.setEnabled(false);

		txtTo.setEnabled(false);

		retCombo.setEnabled(false);

		timeCombo.setEnabled(false);

		// The combo entries "1" to "5" map to index 0 to 4, hence the + 1.
		timeOut = timeCombo.getSelectionIndex() + 1;

		ret = retCombo.getSelectionIndex() + 1;

		// Each task calls updateProgress twice, once when it starts and once after its result, so
		// every address counts for two steps. A range of 256 addresses gives a maximum of 512.
		progress.setMaximum(rangeLength * 2);
		progress.setSelection(0);

		labelCountNew.setText(al.bundle.getString("scaner.found") + " " + 0 + " " + al.bundle.getString("scaner.foundNew") + "");

		labelCount.setText(al.bundle.getString("scaner.found") + " " + 0 + " " + al.bundle.getString("scaner.dev") + "");

		pendingTasks = new AtomicInteger(1);

		isRunning.set(true);
	}

	/**
	 * Create new task for running in Thread
	 * 
	 * @param ipAddress
	 *            ip address
	 */
	private void createTask(final String ipAddress) {

		final AtomicInteger pending = pendingTasks;
		pending.incrementAndGet();

		final Runnable task = new Runnable() {

			public void run() {

				// Tasks taken from the queue after stop() return without probing.
				if (isRunning.get()) {
					// control progress
					updateProgress();

					int deviceType = -1;

					// single scanner and SelveVio classes
					DeviceObject device = new DeviceObject(ipAddress, al);

					// single version
					if (!al.nmpClientMode)
						deviceType = device.checkDeviceType(timeOut, ret);

					// client server
					else if (clientServerConnectionStatus) {

						// check type of remote device
						if (ClientCommands.getClientCommands().connectionStatus) {
							try {
								// In client mode the probe runs remotely and returns the device
								// type.
								deviceType = ClientCommands.getClientCommands().getRemoteDevice() .checkScannedDeviceType(ipAddress, timeOut, ret);
							}
							// Exception by receiving remote data
							catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);

								// stop further remote queries after a connection failure
								if (clientServerConnectionStatus)
									clientServerConnectionStatus = false;
							}
						}
						// no connection
						else
							clientServerConnectionStatus = false;
					}

					// do not search for non MS devices
					if (!searchForNonMsSnmp && deviceType == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {
						deviceType = -1;
					}

					// we are still running?
					if (isRunning.get()) {
						// Checking again drops a result that arrives after stop() has begun
						// copying data.
						if (deviceType != -1 && device != null) {
							allFounded.incrementAndGet();

							// check for duplicates
							if (!DevicesList.getDevicesListInstance().containsDevice(ipAddress)) {

								// put in HashMap
								data.put(ipAddress, device);

								newFounded.incrementAndGet();
							}

						}

						// update progress
						updateProgress();
					}
				}

				// last task of the scan - stop
				if (pending.decrementAndGet() == 0 && isRunning.get()) {
					stop();
				}
			}
		};

		threadPool.execute(task);

	}

	/**
	 * Update progress of searching. Update the needed labels and progress bar.
	 */
	private void updateProgress() {
		// Worker threads must not touch SWT widgets directly. syncExec runs the update on the UI
		// thread and blocks the worker until it is done.
		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
			public void run() {
				try {

					// These checks skip widgets that are already gone, so a late update does not
					// throw.
					if (al != null && labelCountNew != null && !labelCountNew.isDisposed())
						labelCountNew.setText(al.bundle.getString("scaner.found") + " " + newFounded.get() + " " + al.bundle.getString("scaner.foundNew") + "");

					if (al != null && labelCount != null && !labelCount.isDisposed())
						labelCount.setText(al.bundle.getString("scaner.found") + " " + allFounded.get() + " " + al.bundle.getString("scaner.dev"));

					if (progress != null && !progress.isDisposed())
						progress.setSelection(progress.getSelection() + 1);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}

			}
		});

	}

	/**
	 * Stop the scanning. Show the results of scanning and define default settings.
	 */
	private void stop() {

		// Clearing the flag first makes running tasks skip their result handling before the found
		// devices are copied and imported.
		isRunning.set(false);

		if (scannerShell != null && !scannerShell.isDisposed()) {
			// stop() is called both from pool threads and from the UI thread.
			// On the UI thread, syncExec runs the block directly.
			scannerShell.getDisplay().syncExec(new Runnable() {

				public void run() {

					btScan.setText(al.bundle.getString("scaner.button"));

					btClose.setEnabled(true);

					txtFrom.setEnabled(true);

					txtTo.setEnabled(true);

					retCombo.setEnabled(true);

					timeCombo.setEnabled(true);

					try {

						// insert data to DevicesDataList

						// try add the IP's like a group

						// create new HashMap for import
						// fill the HashMap from our threadsafe HashMap data

						boolean doIt = (al.nmpClientMode) ? ClientLoginManager.getInstance() .getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
						if (!doIt) {
							String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
							MsgBox.displayBox(scannerShell, SWT.OK | SWT.ICON_WARNING, al.bundle.getString("info.txt1150"), message);
						} else {

							// The found devices are copied into a plain HashMap because the import
							// call takes a HashMap, not the concurrent map.
							HashMap<String, DeviceObject> hm = new HashMap<String, DeviceObject>();
							// fill with meaningfull content
							hm.putAll(data);

							// add to list and save new devices in devices list
							// sort of the list is done by function in
							// DevicesLogicTree
							DevicesLogicTree.TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(hm, 4);

							// Data come from the Searching GUI and not form XML
							// file!
							DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);

							// verify the current device count with values from license manager
							if (DevicesList.getDevicesListInstance().getDevicesListSize() >= Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()) {

								// The import happens before this check, so the warning reports the
								// count once the list is at or over the licensed maximum.
								final MessageBox mb = new MessageBox(scannerShell, SWT.ICON_ERROR);
								mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));

								mb.setMessage(
										al.bundle.getString("scaner.found") + " " + newFounded + " " + al.bundle.getString("scaner.foundNew") + "" + "\n\n"
												+ ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt731") + " = " + Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices());
								mb.open();
							}

						}
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}

					// empty array for next search
					data.clear();

				}

			});
		}
		
		GuiApplicationMain.ipRangeScanInProgress = false;
		// Clearing the queue means tasks still waiting are never started. The pool cannot be
		// reused after shutdownNow, which is why start() builds a new one for every scan.
		queue.clear();
		threadPool.purge();
		threadPool.shutdownNow();
	}

}
