/*
 * Tracks devices found by network discovery and shows them in SWT windows. A server-side discovery
 * runs on a worker thread while a modal progress shell spins. After a fixed wait, its results are
 * handed one by one to displayIpRequest. Per-MAC maps hold the shown IP data, the raw received
 * buffers and the MAC and IP Text widgets. detectDuplicatedIps keeps an IP-to-MACs map in step
 * with these and paints IP texts red or black, while markEntry compares each entry with
 * config_data and tints its MAC text green or orange. A BootP request either raises a device event
 * or opens a dialog whose Apply sends the edited settings back.
 */
package com.selvevio.tools.deviceDiscovery;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.IpRequestDisplayerInterface;
import com.selvevio.client_server.beans.ServerDeviceDiscovery;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.UdpDatagramOperations;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <b><i>Device Discovery.
 * Gives possibility to discover modules using the following methods:<br/>
 * - Client Server - using server deviceDiscovery<br/>
 * - UDP<br/>
 * - SNMP<br/>
 * - UTEPO<br/>
 * - MAC<br/>
 * - MSP1000<br/>
 * and handles BootP requests received from devices.</i></b>
 **/
public class DeviceDiscovery implements IpRequestDisplayerInterface {

	public static DeviceDiscovery deviceDiscovery = null;

	private ApplicationLogic al = null;

	// configuration data used to mark displayed entries
	// HashMap key : MAC address
	// HashMap data : DHCP, IP, MASK, Gate, Name
	private HashMap<String, String[]> config_data = null;

	// discovery methods used by the server discovery
	private boolean macDiscovery = true;
	/**
	 * Along with macDiscovery above, these flags start true and are passed in this order, after
	 * the SNMP inclusion flag, to the server discovery call in discover_ClientServer.
	 */
	private boolean udpDiscovery = true;
	private boolean utepoDiscovery = true;
	private boolean snmpDiscovery = true;
	private boolean msp1000Discovery = true;

	/**
	 * **** IP *****
	 */
	// Shell in that IP request is displayed
	private Shell ipReqShell = null;
	// displayed IP data
	// HashMap key : calculated MAC address
	// HashMap data : DHCP, IP , MASK , Gate, Name
	private HashMap<String, String[]> ipRequestData = new HashMap<>();
	// displayed IP data (buffers as received from devices)
	// HashMap key : calculated MAC address
	// HashMap data : IP data buffers as received from module
	private HashMap<String, byte[]> ipRequestInBufor = new HashMap<>();
	// displayed IP data group Texts
	// HashMap key : calculated MAC address
	// HashMap data : MAC text variable
	private HashMap<String, Text> ipRequestMacTexts = new HashMap<>();
	// displayed IP data IP Texts
	// HashMap key : calculated MAC address
	// HashMap data : IP text variable
	private HashMap<String, Text> ipRequestIpTexts = new HashMap<>();

	// list of Duplicated IP Addresses
	// HashMap key : calculated IP address
	// HashMap data : ArrayList of calculated MAC Address
	private HashMap<String, ArrayList<String>> duplicates = new HashMap<>();
	/**
	 * Warning label that is visible only while some IP in duplicates maps to more than one MAC.
	 * Its GridData exclude flag is toggled together with visibility so that the hidden label takes
	 * no room. It must be set before detectDuplicatedIps runs, because that method uses it
	 * directly.
	 */
	private Label duplicateIPdetected = null;

	private void detectDuplicatedIps(String[] table) {
		try {
			// first finding out if IP address is duplicated

			// remove old IP
			String oldIpKey = null;
			// add new IP
			String newIpKey = table[1];

			// search entries
			Iterator<String> itr = duplicates.keySet().iterator();
			// removing old IP
			while (itr.hasNext()) {
				// The break stops at the first bucket that holds this MAC, so oldIpKey names just
				// that one bucket.
				String ipKey = itr.next();
				// all mac addresses assigned to the IP Address
				ArrayList<String> macList = duplicates.get(ipKey);
				if (macList != null) {
					if (macList.contains(table[5])) {
						oldIpKey = ipKey;
						// remove mac address
						macList.remove(table[5]);
						break;
					}
				}
			}

			// adding new IP
			if (!duplicates.containsKey(newIpKey)) {
				// The first sighting of this IP starts a one-element MAC list.
				ArrayList<String> macs = new ArrayList<>();
				macs.add(table[5]);
				duplicates.put(newIpKey, macs);
			} else {
				if (duplicates.containsKey(table[1]) && duplicates.get(table[1]).contains(table[1])) {
					duplicates.get(table[1]).remove(table[1]);
					if (duplicates.get(table[1]).size() == 0) {
						duplicates.remove(table[1]);
					}
				} else {
					// Otherwise the MAC joins the existing list. If a MAC is re-reported under the
					// IP it was just removed from, the remove followed by this add leaves the list
					// with the same contents.
					duplicates.get(newIpKey).add(table[5]);
				}
			}

			// Set when either the old or the new bucket ends with two or more MACs; it lets the
			// method skip the full rescan below.
			boolean duplicatedIps = false;

			// check removed IP
			if (duplicates.containsKey(oldIpKey)) {
				// oldIpKey stays null when the MAC was in no bucket, and HashMap.containsKey(null)
				// is then false unless a null IP key was stored, so this block is skipped.
				if (duplicates.get(oldIpKey) != null) {
					if (duplicates.get(oldIpKey).size() == 1) {
						// A single remaining MAC has no clash left, so its IP text returns to
						// black. Texts are looked up by MAC and skipped if absent or disposed.
						String macKey = duplicates.get(oldIpKey).get(0);
						if (ipRequestIpTexts.get(macKey) != null) {
							if (!ipRequestIpTexts.get(macKey).isDisposed()) {
								ipRequestIpTexts.get(macKey).setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
							}
						}
					} else if (duplicates.get(oldIpKey).size() == 0) {
						// An emptied bucket is removed so that duplicates holds only IPs still in
						// use.
						duplicates.remove(oldIpKey);
					} else {
						duplicatedIps = true;
						// paint text red, keep old MAC for this same IP address
						Iterator<String> itr_macs = duplicates.get(oldIpKey).iterator();
						while (itr_macs.hasNext()) {
							String macKey = itr_macs.next();
							if (ipRequestIpTexts.get(macKey) != null) {
								if (!ipRequestIpTexts.get(macKey).isDisposed()) {
									ipRequestIpTexts.get(macKey).setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
								}
							}
						}
					}
				}
			}

			// check added IP
			if (duplicates.containsKey(newIpKey)) {
				// Same recolouring for the bucket the MAC just joined. When the old and new IP are
				// the same bucket, it is simply painted twice.
				if (duplicates.get(newIpKey) != null) {
					if (duplicates.get(newIpKey).size() == 1) {
						String macKey = duplicates.get(newIpKey).get(0);
						if (ipRequestIpTexts.get(macKey) != null) {
							if (!ipRequestIpTexts.get(macKey).isDisposed()) {
								ipRequestIpTexts.get(macKey).setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
							}
						}
					} else if (duplicates.get(newIpKey).size() == 0) {
						duplicates.remove(newIpKey);
					} else {
						duplicatedIps = true;
						// paint text red, keep old MAC for this same IP address
						Iterator<String> itr_macs = duplicates.get(newIpKey).iterator();
						while (itr_macs.hasNext()) {
							String macKey = itr_macs.next();
							if (ipRequestIpTexts.get(macKey) != null) {
								if (!ipRequestIpTexts.get(macKey).isDisposed()) {
									ipRequestIpTexts.get(macKey).setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
								}
							}
						}
					}
				}
			}

			// When either bucket clashes, the label is shown at once. The pack and layout calls on
			// the parent and the shell are needed because a change to exclude only takes effect on
			// the next layout.
			if (duplicatedIps) {
				duplicateIPdetected.setVisible(true);
				((GridData) duplicateIPdetected.getLayoutData()).exclude = false;
				duplicateIPdetected.getParent().pack();
				duplicateIPdetected.getParent().layout();
				ipReqShell.layout();
				return;
			} else {
				// A clash may still remain elsewhere, so every bucket is scanned and the label
				// follows the result. Example: with X holding [A,B] and Y holding [C], the label
				// stays visible after C moves to Z.
				boolean setLabelVisible = false;
				itr = duplicates.keySet().iterator();
				while (itr.hasNext()) {
					String ipKey = itr.next();
					// all mac addresses assigned to the IP Address
					ArrayList<String> macList = duplicates.get(ipKey);
					if (macList != null) {
						if (macList.size() > 1) {
							setLabelVisible = true;
							break;
						}
					}
				}

				duplicateIPdetected.setVisible(setLabelVisible);
				((GridData) duplicateIPdetected.getLayoutData()).exclude = !setLabelVisible;
				duplicateIPdetected.getParent().pack();
				duplicateIPdetected.getParent().layout();
				ipReqShell.layout();
				return;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * 
	 * variables used for Discovery using ClientServer
	 * 
	 */
	private ServerDeviceDiscovery serverMacDiscovery = null;

	/**
	 * Performs discovery using Server deviceDiscovery. Has to get instance of Server deviceDiscovery class and perform discovery.
	 * Displays GUI showing what is going on and closes it if discovery is finished.
	 */
	public void discover_ClientServer() {
		// discovery using ServerMACDiscovery
		Shell sShell = GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell();
		// Application-modal so the main window cannot be used during discovery. The 300 by 70 box
		// is placed around the centre of the main shell.
		final Shell progresShell = new Shell(sShell, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		progresShell.setText(al.bundle.getString("info.txt1155"));
		progresShell.setBounds(sShell.getLocation().x + sShell.getSize().x / 2 - 150, sShell.getLocation().y + sShell.getSize().y / 2 - 50, 300, 70);
		progresShell.setImage(sShell.getImage());
		progresShell.setLayout(new FillLayout());

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 1;
		gridLayout.verticalSpacing = 1;
		Group grp = new Group(progresShell, SWT.NONE);
		grp.setText(al.bundle.getString("commandExecution"));
		grp.setLayout(gridLayout);
		// Indeterminate bar, because the wait is fixed and no progress is reported.
		ProgressBar bar = new ProgressBar(grp, SWT.HORIZONTAL | SWT.INDETERMINATE);
		bar.setLayoutData(gridData);

		// A one-element array lets the worker thread and the shell listener share a mutable flag
		// from inside anonymous classes.
		final boolean[] closeProgress = new boolean[1];

		// Runs the server call off the UI thread because it sleeps for 30 s. Meanwhile the UI
		// thread pumps events in the loop at the end of the method.
		Thread thread = new Thread() {
			@Override
			public void run() {
				HashMap<String[], byte[]> results = null;
				try {

					// The server is told which methods to use from the five flags. Whether
					// non-SelveVio SNMP devices are included comes from the
					// "disoverNonMsSnmpDevices" config value.
					serverMacDiscovery = ClientCommands.getClientCommands().getServerMacDiscovery();
					// A missing config key throws here, and the catch below takes over.
					serverMacDiscovery.deviceDiscovery(al.getApplicationConfigData().get("disoverNonMsSnmpDevices").equals("true"), macDiscovery, udpDiscovery, utepoDiscovery, snmpDiscovery, msp1000Discovery);
					// wait 30s until discovery is executed
					Thread.sleep(30000l);
					// Results are read once, after the fixed wait.
					results = serverMacDiscovery.getDiscoveryResults();
					// Must be set before close() so that the shell listener lets the close go
					// through.
					closeProgress[0] = true;

					// syncExec is used because SWT widgets may only be touched on the UI thread.
					// The disposed check covers a shell that is already gone.
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							if (progresShell == null || progresShell.isDisposed()) {
								return;
							}
							progresShell.close();
						}
					});

					// Each result key is the String[] of IP data and its value is the raw buffer.
					// displayIpRequest is called from this worker thread with false as its last
					// argument.
					if (results != null && results.size() != 0) {
						Object[] keySet = results.keySet().toArray();
						for (Object tab : keySet) {
							displayIpRequest((String[]) tab, results.get(tab), false);
						}
					} else {
						// Only in the no-results branch is the server procedure ended and the
						// reference dropped here.
						serverMacDiscovery.finishDiscoveryProcedure();
						serverMacDiscovery = null;
					}
				} catch (Exception e) {
					// On failure, the reference is cleared and the error logged before the
					// progress shell is asked to close.
					serverMacDiscovery = null;
					NmpLogManager.getLogManager().debugLog(e);

					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							if (progresShell == null || progresShell.isDisposed()) {
								return;
							}
							progresShell.close();
						}
					});
				}
			}
		};
		thread.start();

		// Sets doit to closeProgress[0], so every close request, including the title-bar button,
		// is vetoed until the worker sets the flag.
		progresShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				e.doit = closeProgress[0];
			}
		});
		progresShell.open();
		// Local event loop: the method returns only once the progress shell is disposed, so the
		// caller stays inside it for the whole discovery.
		while (!progresShell.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}
	
	/**
	 * Displays a GUI for IP configuration after BOOTP request received during Discovery.<br/>
	 * @param tab - IP data
	 * @param buforIn - received buffer as received from module
	 * @param message - flag if message should be displayed instead of GUI
	 */
	@Override
	public void displayBootPRequest(String[] tab, byte[] buforIn, boolean message) {
		// Returns at once if the main shell is absent or disposed. Otherwise all work is queued
		// with asyncExec, so the method can be called from any thread and returns without waiting.
		if (GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell() == null || GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell().isDisposed()) {
			// application not running
			return;
		}
		GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
			@Override
			public void run() {
				// With message set, no dialog opens; a device event for tab[0] is raised with the
				// fixed code 8 and a localized text.
				if (message) {
					EventManager.getEventManager().deviceEvent(
							tab[0],
							8,
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ip") + " - " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"), true);
					return;
				}

				// An array holder lets the dispose listener free the icon. A missing resource
				// leaves it null, and an IOException is ignored, so the window simply has no icon.
				final Image[] windowImage = new Image[1];
				try {
					InputStream is = this.getClass().getResourceAsStream("/images/app_img/app.ico");
					if (is != null) {
						windowImage[0] = new Image(GuiDisplay.getDisplayInstance(), is);
						is.close();
					}
				} catch (IOException e1) {
				}

				// This local shell hides the field of the same name, so the dialog is not stored
				// in the field.
				final Shell ipReqShell = new Shell(GuiDisplay.getDisplayInstance(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
				ipReqShell.setLocation(100, 50);
				// tab slots used here: 0 IP, 1 gateway, 2 mask, 3 MAC, 4 description.
				ipReqShell.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.title") + " MAC: " + tab[3]);
				if (windowImage[0] != null) {
					ipReqShell.setImage(windowImage[0]);
				}

				GridLayout glMain = new GridLayout();
				glMain.numColumns = 1;
				glMain.makeColumnsEqualWidth = false;
				glMain.marginHeight = 5;
				glMain.marginWidth = 5;
				ipReqShell.setLayout(glMain);

				GridData gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = SWT.FILL;
				Group grp = new Group(ipReqShell, SWT.NONE);
				grp.setLayoutData(gd);
				GridLayout grpGl = new GridLayout();
				grpGl.numColumns = 2;
				grpGl.makeColumnsEqualWidth = false;
				grpGl.marginHeight = 5;
				grpGl.marginWidth = 5;
				grp.setLayout(grpGl);
				GridData grpGd = new GridData();
				Label l = new Label(grp, SWT.NONE);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ip"));
				l.setLayoutData(grpGd);
				grpGd = new GridData();
				grpGd.widthHint = 150;
				final Text txtIp = new Text(grp, SWT.BORDER);
				txtIp.setText(tab[0]);
				txtIp.setLayoutData(grpGd);
				grpGd = new GridData();
				l = new Label(grp, SWT.NONE);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.mask"));
				l.setLayoutData(grpGd);
				grpGd = new GridData();
				grpGd.widthHint = 150;
				final Text txtMask = new Text(grp, SWT.BORDER);
				txtMask.setText(tab[2]);
				txtMask.setLayoutData(grpGd);
				grpGd = new GridData();
				l = new Label(grp, SWT.NONE);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.gate"));
				l.setLayoutData(grpGd);
				grpGd = new GridData();
				grpGd.widthHint = 150;
				final Text txtGate = new Text(grp,SWT.BORDER);
				txtGate.setText(tab[1]);
				txtGate.setLayoutData(grpGd);
				grpGd = new GridData();
				l = new Label(grp, SWT.NONE);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt708"));
				l.setLayoutData(grpGd);
				grpGd = new GridData();
				grpGd.widthHint = 150;
				final Text txtDescription = new Text(grp, SWT.BORDER);
				txtDescription.setText(tab[4]);
				// The description is capped at 25 characters, the same length as the name field
				// markEntry reads from the buffer.
				txtDescription.setTextLimit(25);
				txtDescription.setLayoutData(grpGd);

				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = SWT.FILL;
				grp = new Group(ipReqShell, SWT.NONE);
				grp.setLayoutData(gd);
				grpGl = new GridLayout();
				grpGl.numColumns = 2;
				grpGl.makeColumnsEqualWidth = true;
				grpGl.marginHeight = 5;
				grpGl.marginWidth = 5;
				grp.setLayout(grpGl);
				grpGd = new GridData();
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = SWT.FILL;
				Button btApp = new Button(grp, SWT.PUSH);
				btApp.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply"));
				btApp.setLayoutData(grpGd);
				btApp.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Only when IP, mask and gateway all pass isValidIPv4 are the edits
						// written back into the same tab slots and sent with the original buffer.
						// The description is not validated. On failure an error box appears and
						// the dialog stays open.
						if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtIp.getText()) && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtMask.getText())
								&& ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtGate.getText())) {

							tab[0] = txtIp.getText();
							tab[2] = txtMask.getText();
							tab[1] = txtGate.getText();
							tab[4] = txtDescription.getText();

							// tab is changed in place, so the caller's array also sees the new
							// values.
							new UdpDatagramOperations().sendBootP(tab, buforIn);

							ipReqShell.close();
						} else {
							MessageBox mb = new MessageBox(ipReqShell, SWT.ICON_ERROR);
							mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error1"));
							mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error2"));
							mb.open();
						}
					}
				});
				grpGd = new GridData();
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = SWT.FILL;
				Button btClose = new Button(grp, SWT.PUSH);
				btClose.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
				btClose.setLayoutData(grpGd);
				btClose.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ipReqShell.close();
					}
				});

				ipReqShell.pack();
				ipReqShell.open();

				// The icon Image holds an OS resource, so it is disposed together with the shell.
				ipReqShell.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (windowImage[0] != null) {
							windowImage[0].dispose();
						}
					}
				});
				// Nested event loop inside the asyncExec runnable; it keeps events flowing and
				// ends when the dialog is disposed.
				while (!ipReqShell.isDisposed()) {
					if (!GuiDisplay.getDisplayInstance().readAndDispatch())
						GuiDisplay.getDisplayInstance().sleep();
				}
			}
		});
	}

	/**
	 * Allows to mark all entries based on current configuration received during {@link #displayIpRequest(String[], byte[], boolean)}.
	 */
	private void markEntries() {
		// possibility to mark all entries
		for (Object mac : ipRequestMacTexts.keySet().toArray()) {
			// Keys are copied to an array first, so the loop walks a snapshot of the MAC keys.
			markEntry((String) mac);
		}
	}

	/**
	 * Allows to mark single entry for particular MAC address based on configuration file.
	 * @param mac - original MAC address as received during {@link #displayIpRequest(String[], byte[], boolean)}.
	 */
	private void markEntry(String mac) {
		// Without loaded configuration, nothing is marked and each MAC text keeps its colour.
		if (config_data == null) {
			return;
		}
		// check if config_data contains this MAC address
		if (config_data.containsKey(mac)) {
			String[] file_data = config_data.get(mac);
			String[] current_data = ipRequestData.get(mac);
			byte[] current_buforIn = ipRequestInBufor.get(mac);

			// Marking needs the configured row, the displayed row and the raw buffer for this MAC;
			// if any is missing, the entry is skipped.
			if (file_data != null && current_data != null && current_buforIn != null) {
				if (ipRequestMacTexts.containsKey(mac)) {
					if (ipRequestMacTexts.get(mac) != null) {
						if (!ipRequestMacTexts.get(mac).isDisposed()) {
							// comparing received values to configuration

							boolean validConfiguration = true;

							// dhcp
							String current_dhcp = current_data[0];
							// Two buffer layouts are read. The first starts with a fixed four-byte
							// header and holds DHCP in byte 68, where zero gives "0". The other,
							// tagged new format, has 0x59 as its first byte, the high bit of the
							// second byte set and that byte's low seven bits at least 2; it is
							// parsed by field name. A buffer in neither layout keeps the value
							// from ipRequestData.
							if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
								if (current_buforIn[68] == 0x00) {
									current_dhcp = "0";
								} else {
									current_dhcp = "1";
								}
							} else {
								// new discovery format
								if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
									DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
									current_dhcp = udp.getDataFrom_DISCOVERY_Y_frame("DHCP", current_buforIn);
								}
							}
							// Both maps use the row order 0 DHCP, 1 IP, 2 mask, 3 gateway, 4 name.
							// Values are compared as exact strings, so config values must be in
							// the same text form.
							validConfiguration &= file_data[0].equals(current_dhcp);

							// IP, mask and gateway count only when DHCP reads "0"; with DHCP on,
							// only DHCP and name decide the colour.
							if (current_dhcp.equals("0")) {
								// dhcp off so check ip mask and gate

								// ip
								String current_ip = current_data[1];
								if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
									current_ip = "";
									// In the header layout, the IPv4 address is bytes 8 to 11,
									// each turned to text by getStringData. They are joined with
									// dots, with no dot after the last byte because of the i < 11
									// test.
									for (int i = 8; i < 12; i++) {
										current_ip += UdpDatagramOperations.getStringData(current_buforIn[i]);
										if (i < 11) {
											current_ip += ".";
										}
									}
								} else {
									// new discovery format
									if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
										DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
										current_ip = udp.getDataFrom_DISCOVERY_Y_frame("IPv4", current_buforIn);
									}
								}
								validConfiguration &= file_data[1].equals(current_ip);

								// mask
								String current_mask = current_data[2];
								if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
									current_mask = "";
									// Mask bytes are 12 to 15, joined the same way.
									for (int i = 12; i < 16; i++) {
										current_mask += UdpDatagramOperations.getStringData(current_buforIn[i]);
										if (i < 15) {
											current_mask += ".";
										}
									}
								} else {
									// new discovery format
									if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
										DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
										current_mask = udp.getDataFrom_DISCOVERY_Y_frame("MASK", current_buforIn);
									}
								}
								validConfiguration &= file_data[2].equals(current_mask);

								// gate
								String current_gate = current_data[3];
								if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
									current_gate = "";
									// Gateway bytes are 16 to 19, joined the same way.
									for (int i = 16; i < 20; i++) {
										current_gate += UdpDatagramOperations.getStringData(current_buforIn[i]);
										if (i < 19) {
											current_gate += ".";
										}
									}
								} else {
									// new discovery format
									if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
										DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
										current_gate = udp.getDataFrom_DISCOVERY_Y_frame("GATE", current_buforIn);
									}
								}
								validConfiguration &= file_data[3].equals(current_gate);
							}

							// name
							String current_name = current_data[4];
							if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
								// The name is a fixed 25-byte field at offset 43, covering bytes
								// 43 to 67. Null characters are removed before comparison, and the
								// String is built with the platform default charset.
								byte[] copy = new byte[25];
								System.arraycopy(current_buforIn, 43, copy, 0, copy.length);
								String data = new String(UdpDatagramOperations.deleteNullCharacters(copy));
								current_name = data;
							} else {
								// new discovery format
								if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
									DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
									current_name = udp.getDataFrom_DISCOVERY_Y_frame("NAME", current_buforIn);
								}
							}
							validConfiguration &= file_data[4].equals(current_name);

							// final verification
							ipRequestMacTexts.get(mac).setBackground(validConfiguration ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightOrange);
						}
					}
				}
			}
		}
	}
}
