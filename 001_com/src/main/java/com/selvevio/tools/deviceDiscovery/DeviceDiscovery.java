/*
 * Gathers devices reported by several network scans into one paged, filterable dialog, where the
 * user can edit IP settings, send them to devices and add devices to the main device list.
 * discover() either starts UDP, SNMP and Msp1000IpOperations scans on background threads that call
 * back into displayIpRequest, or, in client mode, asks the server to scan and feeds each result to
 * that same method. displayIpRequest keeps per-device state in maps keyed by table[5], which is
 * prefixed with "IPv6_" for IPv6 entries. All of its widget work is queued with asyncExec onto the
 * UI thread: the first call builds the dialog and runs its event loop, and later calls add or
 * refresh rows. Rows are compared against a loaded CSV configuration by markEntry and checked for
 * shared addresses by detectDuplicatedIps. A separate BOOTP dialog, displayBootPRequest, edits and
 * sends a single reply.
 */
package com.selvevio.tools.deviceDiscovery;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.IpRequestDisplayerInterface;
import com.selvevio.device.teraMileChassis.utilities.Msp1000IpOperations;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.network.UdpDatagramOperations;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import com.selvevio.client_server.beans.ServerDeviceDiscovery;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import java.io.File;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Tree;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.log.NmpLogManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;

/*
 * Starts device discovery (UDP, SNMP and MSP1000 scans on background threads)
 * and holds the state of the IP request dialog.
 */
public class DeviceDiscovery implements IpRequestDisplayerInterface {
	/**
	 * Private, so instances come only from getInstance. The ApplicationLogic singleton is captured
	 * here once, and every scan, dialog and handler in this class reads configuration and resource
	 * bundles through it.
	 */
	private DeviceDiscovery() {
		al = ApplicationLogic.getApplicationLogicInstance();
	}

	/**
	 * The cached singleton. discover also passes this field to the UDP, SNMP and
	 * Msp1000IpOperations scanners as their callback, so every scan result comes back into this
	 * same instance and its shared maps.
	 */
	public static DeviceDiscovery deviceDiscovery = null;

	/**
	 * Creates the instance on the first call and returns the same cached object on every later
	 * call.
	 */
	public static DeviceDiscovery getInstance() {
		if (deviceDiscovery == null) {
			deviceDiscovery = new DeviceDiscovery();
		}
		return deviceDiscovery;
	}

	private ApplicationLogic al = null;
	/**
	 * Rows of the loaded CSV configuration, keyed by the MAC column. The inject button and
	 * markEntry read each value as [0] DHCP code, [1] IP, [2] mask, [3] gateway and [4] name. The
	 * field is null until a file parses successfully, and it is emptied when the dialog is
	 * disposed.
	 */
	private HashMap<String, String[]> config_data = null;

	/**
	 * Set and cleared by the scan threads themselves. While one is true, another discover() call
	 * skips starting a second thread of that kind. The SNMP flag covers both the SNMP scan and the
	 * Msp1000IpOperations scan, because one thread runs both.
	 */
	private boolean discovery_in_progress_udp = false;
	private boolean discovery_in_progress_snmp = false;
	/**
	 * The last scan selection. discover stores it so that the dialog's release button can repeat
	 * the same scans and so that discover_ClientServer can forward the five flags to the server.
	 */
	private boolean macDiscovery = true;
	private boolean udpDiscovery = true;
	private boolean utepoDiscovery = true;
	private boolean snmpDiscovery = true;
	private boolean msp1000Discovery = true;

	/**
	 * Returns at once in standalone mode, because results arrive later through displayIpRequest.
	 * In client mode it delegates to discover_ClientServer, which blocks in its own event loop.
	 * The parameters shadow the fields of the same names, so the anonymous threads below use the
	 * values passed to this call.
	 */
	public void discover(final boolean macDiscovery, final boolean udpDiscovery, final boolean utepoDiscovery,
			final boolean snmpDiscovery, final boolean msp1000Discovery) {

		this.macDiscovery = macDiscovery;
		this.udpDiscovery = udpDiscovery;
		this.utepoDiscovery = utepoDiscovery;
		this.snmpDiscovery = snmpDiscovery;
		this.msp1000Discovery = msp1000Discovery;

		// In client mode the server does the scanning, so nothing is sent from this machine here.
		if (al.nmpClientMode) {
			discover_ClientServer();
		} else {
			// The MAC flag releases switch IP requests on the calling thread, and the UDP flag
			// starts autoDiscovery on its own thread. The utepo release is nested inside this
			// condition, so it runs only when the MAC or UDP flag is also set.
			if (macDiscovery || udpDiscovery) {
				if (macDiscovery) {
					new UdpDatagramOperations().releaseSwitchIpRequest();
				}
				if (udpDiscovery) {
					if (!discovery_in_progress_udp) {
						// The thread marks the UDP scan as running for as long as autoDiscovery
						// takes. The singleton is passed in as the receiver of the frames it
						// finds.
						new Thread(new Runnable() {
							public void run() {
								discovery_in_progress_udp = true;
								new UdpDatagramOperations().autoDiscovery(deviceDiscovery);
								discovery_in_progress_udp = false;
							}
						}).start();
					}
				}
				// Runs synchronously on the caller's thread, after the UDP thread has been
				// started.
				if (utepoDiscovery) {
					new UdpDatagramOperations().releaseUtepoDiscovery();
				}
			}

			if (snmpDiscovery || msp1000Discovery) {
				if (!discovery_in_progress_snmp) {
					// A single thread runs the SNMP scan and then the Msp1000IpOperations scan, so
					// the second scan starts only after scanForSnmpDevices returns.
					new Thread(new Runnable() {
						public void run() {
							discovery_in_progress_snmp = true;

							if (snmpDiscovery) {
								// The SNMP scanner is built from the default SNMP credentials in
								// the application configuration, and the numbers 1 and 10 are
								// passed as they stand. The last argument of scanForSnmpDevices is
								// true only when the "disoverNonMsSnmpDevices" value equals "true"
								// exactly.
								new DeviceGetSetDataSNMP(null,
										al.getApplicationConfigData().get("defSnmpGet"),
										al.getApplicationConfigData().get("defSnmpSet"),
										al.getApplicationConfigData().get("defSnmpUsmUser"),
										al.getApplicationConfigData().get("defSnmpAuthAlg"),
										al.getApplicationConfigData().get("defSnmpAuthPass"),
										al.getApplicationConfigData().get("defSnmpPrivAlg"),
										al.getApplicationConfigData().get("defSnmpPrivPass"),
										al.getApplicationConfigData().get("defSnmpContext"),
										1, 10, al).scanForSnmpDevices(
														deviceDiscovery, al
																.getApplicationConfigData()
																.get("disoverNonMsSnmpDevices").equals("true"));
							}
							// The Msp1000IpOperations scan uses the same callback as the UDP scan,
							// so its frames enter displayIpRequest the same way.
							if (msp1000Discovery) {
								new Msp1000IpOperations().autoDiscovery(deviceDiscovery);
							}

							// Cleared only after both scans have finished, so a new SNMP or
							// Msp1000IpOperations request is ignored until then.
							discovery_in_progress_snmp = false;
						}
					}).start();
				}
			}
		}
	}

	/**
	 * The discovery dialog. It is null when no dialog exists and is set back to null after its
	 * event loop ends. displayIpRequest uses this field to choose between building the dialog and
	 * adding rows to it.
	 */
	private Shell ipReqShell = null;
	/**
	 * The scrolled row area. Its first 12 children are the column header labels, and the paging
	 * and search handlers dispose every child from index 12 onward to clear the rows.
	 */
	private Composite displayIpReq = null;
	/**
	 * Per-column lists of the row widgets on the current page, used by Fill all and by the
	 * DHCP-for-all combo. They are created lazily with the first row, cleared on page change and
	 * set to null when the dialog is disposed.
	 */
	private ArrayList<Combo> alCbDhcp = null;
	/**
	 * Every IP from table[1] seen so far, without repeats. The top of displayIpRequest checks it
	 * to tell whether an IP has already been reported.
	 */
	private ArrayList<String> ipAddresses = null;
	private ArrayList<Text> alTxtMask = null;
	private ArrayList<Text> alTxtGate = null;
	private ArrayList<Text> alTxtG6Pass = null;
	private ArrayList<Button> alBtSend = null;
	/**
	 * Current field array of each device, keyed by table[5]. The modify listeners of the row
	 * widgets write edits straight into these arrays, so send, Fill all, the search filter and
	 * markEntry all read the edited values. Index use in this class: [0] DHCP code "0"/"1"/"2",
	 * [1] IP, [2] mask, [3] gateway, [4] name, [5] key, [6] article number, [7] serial number,
	 * [12] identifier or the "!UTEPO!" marker.
	 */
	private HashMap<String, String[]> ipRequestData = new HashMap<String, String[]>();
	/**
	 * The raw received frame of each key. Its leading bytes choose the row layout, the validation
	 * rule and which sender is used.
	 */
	private HashMap<String, byte[]> ipRequestInBufor = new HashMap<String, byte[]>();
	/**
	 * Keys in display order. Page p shows the entries from index p*displayLimit up to, but not
	 * including, (p+1)*displayLimit. New keys are appended here, and the search handler rebuilds
	 * the list.
	 */
	private ArrayList<String> ipRequestKeyCounter = new ArrayList<String>();
	/**
	 * Add-checkbox state of each key. It is kept while a row is off-page, so the add button can
	 * act on all pages and a redrawn row can restore its tick.
	 */
	private HashMap<String, Boolean> ipRequestAddItem = new HashMap<String, Boolean>();
	/**
	 * SWT system colour constant of each row's status square (yellow sent, dark green done, red
	 * mismatch). It lets a row recreated on another page show the same status.
	 */
	private HashMap<String, Integer> ipRequestCompositiesColors = new HashMap<String, Integer>();

	/**
	 * Entries hidden by the current search. The search handler moves them back into the main maps
	 * before filtering again, so their edits and check states are kept while they are hidden.
	 */
	private HashMap<String, String[]> ipRequestDataTmp = new HashMap<String, String[]>();
	private HashMap<String, byte[]> ipRequestInBuforTmp = new HashMap<String, byte[]>();
	private HashMap<String, Boolean> ipRequestAddItemTmp = new HashMap<String, Boolean>();
	private HashMap<String, Integer> ipRequestCompositiesColorsTmp = new HashMap<String, Integer>();

	/**
	 * Widget maps keyed by table[5]. They hold only rows that exist on screen and are cleared on
	 * every page change, so a missing key means the row is off-page, not that the device is
	 * unknown.
	 */
	private HashMap<String, Text> ipRequestArtNoTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestSerNoTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestMacTexts = new HashMap<String, Text>();
	private HashMap<String, Combo> ipRequestDhcpCombos = new HashMap<String, Combo>();
	private HashMap<String, Text> ipRequestIpTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestMaskTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestGateTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestNameTexts = new HashMap<String, Text>();
	private HashMap<String, Text> ipRequestG6PassTexts = new HashMap<String, Text>();
	private HashMap<String, Button> ipRequestSendButtons = new HashMap<String, Button>();
	private HashMap<String, Composite> ipRequestComposities = new HashMap<String, Composite>();
	private HashMap<String, Button> ipRequestAddButtons = new HashMap<String, Button>();
	/**
	 * IP address mapped to the list of keys reporting it, maintained by detectDuplicatedIps. A
	 * list with more than one key means the address is shared.
	 */
	private HashMap<String, ArrayList<String>> duplicates = new HashMap<String, ArrayList<String>>();
	/**
	 * Zero-based index of the page shown, with displayLimit rows per page. Example: with 120
	 * entries there are 3 pages, and partCounter 2 shows display indices 100 to 119.
	 */
	private int partCounter = 0;
	private int displayLimit = 50;
	/**
	 * Set by Fill all when its password field is not empty. Rows created later, and sends whose
	 * row password field is disabled, take this password.
	 */
	private boolean fillAllPressed = false;
	private String fillAllPassword = null;
	/**
	 * Footer widgets created together with the dialog. They stay non-null after the shell is
	 * disposed, which is why every use checks isDisposed first.
	 */
	private Text deviceCounter = null;
	private Label duplicateIPdetected = null;
	private Label labelPage = null;
	private Button btPrevious = null;
	private Button btNext = null;
	private Button btShowAll = null;
	/** Enable discovery procedure for server */
	private ServerDeviceDiscovery serverMacDiscovery = null;
	
	/* (non-Javadoc)
	 * @see com.selvevio.applicationLogic.IpRequestDisplayerInterface#displayIpRequest(java.lang.String[], byte[], boolean)
	 */
	@Override
	public void displayIpRequest(String[] table, byte[] buforIn, boolean internal) {
		// Called by scanner threads with internal false, and again by paging and search with
		// internal true. Only the first part runs on the calling thread; the widget work is queued
		// with asyncExec. For IPv6 entries, table[5] carries the "IPv6_" prefix, which makes the
		// row read-only and disables sending.
		final boolean ipv6 = table[5].startsWith("IPv6_");
		// first step -> remove previous table datagram with specified IP (unless the datagram starts with 0x53).
		if (buforIn != null && buforIn[0] != (byte)0x53){
			// This pass looks up the maps with table[1], the reported IP, as the key. It runs only
			// for frames whose first byte is not 0x53 and whose IP has been reported before.
			if (ipAddresses != null){
				if (ipAddresses.contains(table[1])){
					if (ipRequestData.containsKey(table[1])){
						ipRequestData.remove(table[1]);
						ipRequestInBufor.remove(table[1]);
						ipRequestAddItem.remove(table[1]);
						ipRequestCompositiesColors.remove(table[1]);
						// remove selection objects from temporary data structures
						ipRequestDataTmp.remove(table[1]);
						ipRequestInBuforTmp.remove(table[1]);
						ipRequestAddItemTmp.remove(table[1]);
						ipRequestCompositiesColorsTmp.remove(table[1]);
						
						// Disposing widgets must happen on the UI thread. This runnable is queued
						// before the add or update runnable queued later in the same call, so the
						// removal happens first.
						GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								if (ipRequestArtNoTexts.containsKey(table[1])) if (ipRequestArtNoTexts.get(table[1]) != null) {ipRequestArtNoTexts.get(table[1]).dispose(); ipRequestArtNoTexts.remove(table[1]);}							
								if (ipRequestSerNoTexts.containsKey(table[1])) if (ipRequestSerNoTexts.get(table[1]) != null) {ipRequestSerNoTexts.get(table[1]).dispose(); ipRequestSerNoTexts.remove(table[1]);}								
								if (ipRequestMacTexts.containsKey(table[1])) if (ipRequestMacTexts.get(table[1]) != null) {ipRequestMacTexts.get(table[1]).dispose(); ipRequestMacTexts.remove(table[1]);}								
								if (ipRequestDhcpCombos.containsKey(table[1])) if (ipRequestDhcpCombos.get(table[1]) != null) {ipRequestDhcpCombos.get(table[1]).dispose(); ipRequestDhcpCombos.remove(table[1]);}
								if (ipRequestIpTexts.containsKey(table[1])) if (ipRequestIpTexts.get(table[1]) != null) {ipRequestIpTexts.get(table[1]).dispose(); ipRequestIpTexts.remove(table[1]);}
								if (ipRequestMaskTexts.containsKey(table[1])) if (ipRequestMaskTexts.get(table[1]) != null) {ipRequestMaskTexts.get(table[1]).dispose(); ipRequestMaskTexts.remove(table[1]);}
								if (ipRequestGateTexts.containsKey(table[1])) if (ipRequestGateTexts.get(table[1]) != null) {ipRequestGateTexts.get(table[1]).dispose(); ipRequestGateTexts.remove(table[1]);}
								if (ipRequestNameTexts.containsKey(table[1])) if (ipRequestNameTexts.get(table[1]) != null) {ipRequestNameTexts.get(table[1]).dispose(); ipRequestNameTexts.remove(table[1]);}
								if (ipRequestG6PassTexts.containsKey(table[1])) if (ipRequestG6PassTexts.get(table[1]) != null) {ipRequestG6PassTexts.get(table[1]).dispose(); ipRequestG6PassTexts.remove(table[1]);}
								if (ipRequestSendButtons.containsKey(table[1])) if (ipRequestSendButtons.get(table[1]) != null) {ipRequestSendButtons.get(table[1]).dispose(); ipRequestSendButtons.remove(table[1]);}								
								if (ipRequestComposities.containsKey(table[1])) if (ipRequestComposities.get(table[1]) != null) {ipRequestComposities.get(table[1]).dispose(); ipRequestComposities.remove(table[1]);}
								if (ipRequestAddButtons.containsKey(table[1])) if (ipRequestAddButtons.get(table[1]) != null) {ipRequestAddButtons.get(table[1]).dispose(); ipRequestAddButtons.remove(table[1]);}								
								// Re-lays out the row area so that the space of the disposed
								// widgets closes up.
								displayIpReq.layout();
							}
						});
					}
				}
			}
		}

		// A scanner frame starting with 0x53 for an IP already seen is dropped here. Redisplays
		// from paging and search pass internal true and still go through.
		if (buforIn != null && buforIn[0] == (byte)0x53){
			if (ipAddresses != null){
				if (ipAddresses.contains(table[1])){
					if (!internal)
						return;
				}
			}
		}
		

		// Add entry to list of addresses
		if (ipAddresses == null)
			ipAddresses = new ArrayList<String>();
		// Each IP is recorded once. The list is created on first use and set to null when the
		// dialog is disposed.
		if (!ipAddresses.contains(table[1])){
			ipAddresses.add(table[1]);
		}		

		// Nothing is shown while the main application window is missing or disposed, though the IP
		// has already been recorded above.
		if (GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell() != null &&
			!GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell().isDisposed()){
			GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					// True when this key is seen for the first time. Further down it decides
					// whether a scanner frame may append a row to the page being shown.
					boolean newEntry = false;
					// prepare block -> adds a new item to list if it does not exists
					// enable GUI button if not enabled
					if (!ipRequestData.containsKey(table[5]) && !ipRequestInBufor.containsKey(table[5])){
						// case 1 when item does not exists - add item to internal structure
						ipRequestAddItem.put(table[5],false);
						// New keys go to the end of the display order, so new devices appear on
						// the last page.
						ipRequestKeyCounter.add(table[5]);
						newEntry = true;
					}else if (ipRequestData.containsKey(table[5]) && ipRequestInBufor.containsKey(table[5])){
						// case 2 - if this is item and got dhcp response from network -> enable item
						if (ipRequestInBufor.get(table[5]) != null){
							// Case 2 unlocks a row whose stored frame began with 0x4D once a frame
							// with the header 04 F2 D7 5C arrives for the same key. It clears the
							// add flag and enables the DHCP, IP, mask, gateway, name and send
							// widgets if they are on screen.
							if (ipRequestInBufor.get(table[5])[0] == (byte)0x4D) {
								if ((buforIn[0] == (byte)0x04) && (buforIn[1] == (byte)0xF2) && (buforIn[2] == (byte)0xD7) && (buforIn[3] == (byte)0x5C) ) {
									ipRequestAddItem.put(table[5],false);
									if (ipRequestDhcpCombos.get(table[5]) != null) if (!ipRequestDhcpCombos.get(table[5]).isDisposed()) ipRequestDhcpCombos.get(table[5]).setEnabled(true);
									if (ipRequestIpTexts.get(table[5]) != null) if (!ipRequestIpTexts.get(table[5]).isDisposed()) ipRequestIpTexts.get(table[5]).setEnabled(true);
									if (ipRequestMaskTexts.get(table[5]) != null) if (!ipRequestMaskTexts.get(table[5]).isDisposed()) ipRequestMaskTexts.get(table[5]).setEnabled(true);
									if (ipRequestGateTexts.get(table[5]) != null) if (!ipRequestGateTexts.get(table[5]).isDisposed()) ipRequestGateTexts.get(table[5]).setEnabled(true);
									if (ipRequestNameTexts.get(table[5]) != null) if (!ipRequestNameTexts.get(table[5]).isDisposed()) ipRequestNameTexts.get(table[5]).setEnabled(true);
									if (ipRequestSendButtons.get(table[5]) != null) if (!ipRequestSendButtons.get(table[5]).isDisposed()) ipRequestSendButtons.get(table[5]).setEnabled(true);
								}
							}
						}
					}
					
					// Only the first frame of a key is stored here. For an existing key the older
					// table stays until the update branch further down has compared it with the
					// new one. Replacing it here would make that comparison always find equal
					// frames.
					if (!ipRequestData.containsKey(table[5])){
						ipRequestData.put(table[5], table);
						ipRequestInBufor.put(table[5], buforIn);
					}
					
					// this block enables or disables previous and next buttons
					if (btNext != null)
						if (!btNext.isDisposed()){
							// Next stays enabled while entries exist beyond the current page.
							// Example with 120 entries: on partCounter 1, 120 > 100 enables it; on
							// partCounter 2, 120 > 150 is false and disables it.
							if (ipRequestData.size() > ((partCounter*displayLimit)+displayLimit)){
								btNext.setEnabled(true);
							}else{
								btNext.setEnabled(false);
							}
						}
					if (btPrevious != null)
						if (!btPrevious.isDisposed()){
							// Previous is enabled on every page after the first.
							if ((partCounter*displayLimit) <= 0){
								btPrevious.setEnabled(false);
							}else{
								btPrevious.setEnabled(true);
							}
						}
					// calculate number of pages to display
					int of = (ipRequestData.size()/displayLimit==0?1:ipRequestData.size()%displayLimit==0?ipRequestData.size()/displayLimit:(ipRequestData.size()/displayLimit)+1);					
					// The page label shows partCounter+1, because partCounter is zero-based.
					if (labelPage != null)
						if (!labelPage.isDisposed())
							labelPage.setText("   ["+al.bundle.getString("page")+" " + (partCounter+1) + " of "+ of +"]   ");
					// First branch -> constructs new Mac Discovery window with objects.
					// Second branch -> adds or updates rows for incoming udp frames
					if (ipReqShell == null  || ipReqShell.isDisposed()){
						// initialize the windows instance
						ipReqShell = new Shell (GuiDisplay.getDisplayInstance(),SWT.SHELL_TRIM|SWT.APPLICATION_MODAL);
						// The dialog is application-modal, and it takes the icon of the currently
						// active shell when there is one.
						ipReqShell.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1155"));
						ipReqShell.setImage(GuiDisplay.getDisplayInstance().getActiveShell()!=null?(!GuiDisplay.getDisplayInstance().getActiveShell().isDisposed()?GuiDisplay.getDisplayInstance().getActiveShell().getImage():null):null);
						// Three-column outer grid; each section below spans all 3 columns.
						GridLayout glMain = new GridLayout();
						glMain.numColumns = 3;
						glMain.makeColumnsEqualWidth = false;
						glMain.marginHeight = 5;
						glMain.marginWidth = 5;
						ipReqShell.setLayout(glMain);
						// initialize the windows objects
						GridData gdMain = new GridData();
						gdMain.grabExcessHorizontalSpace = true;
						gdMain.grabExcessVerticalSpace = true;
						gdMain.horizontalAlignment = GridData.FILL;
						gdMain.verticalAlignment = GridData.FILL;
						gdMain.horizontalSpan = 3;
						gdMain.heightHint = 300;
						// The row area fills spare space and starts at a 300-pixel height, so
						// enlarging the dialog enlarges the list.
						ScrolledComposite sc = new ScrolledComposite (ipReqShell,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
						sc.setLayoutData(gdMain);
						sc.setLayout(new FillLayout ());
						// ScrolledComposite does not size its content itself, so
						// displayIpReq.setSize is called after every change to the rows.
						displayIpReq = new Composite(sc,SWT.NONE);
						GridLayout gl = new GridLayout();
						gl.marginHeight = 5;
						gl.marginWidth = 5;
						gl.makeColumnsEqualWidth = false;
						// Twelve columns, one per row widget in creation order: article, serial,
						// MAC, DHCP combo, IP, mask, gateway, name, password, send button, status
						// square and add box.
						gl.numColumns = 12;
						displayIpReq.setLayout(gl);
						
						// add label objects to ipReq shell
						
						GridData gd = new GridData();
						// The header labels are created in column order. The paging and search
						// handlers rely on exactly these 12 labels coming before the first row's
						// widgets.
						Label l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.art"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ser"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.mac"));
						l.setLayoutData(gd);						
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.dhcp"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ip"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.mask"));
						l.setLayoutData(gd);

						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.gate"));
						l.setLayoutData(gd);						
						
						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt708"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("config.txt2"));
						l.setLayoutData(gd);						
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.send"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.status"));
						l.setLayoutData(gd);
						
						gd = new GridData();
						l = new Label(displayIpReq,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt841"));
						l.setLayoutData(gd);

						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						gd.horizontalSpan = 12;
						// The separator spans all 12 columns, so the first data row starts on a
						// fresh grid line.
						l = new Label(displayIpReq,SWT.HORIZONTAL|SWT.SEPARATOR);
						l.setLayoutData(gd);
						
						// Article number
						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						
						final Text txtArtNo = new Text(displayIpReq,SWT.BORDER);
						// When table[6] contains "MSxxx", the field shows table[12] instead of the
						// article number, and the send handler writes edits back to the matching
						// index.
						if (table[6].indexOf("MSxxx") == -1){
							// standard article number - device with certificate
							txtArtNo.setText(table[6]);
						}else{
							// device identifier instead the article number - disposable device
							txtArtNo.setText(table[12]);
						}
						txtArtNo.setLayoutData(gd);
						// Article and serial fields are editable only in production licence mode,
						// and the send handler copies them back only in that mode.
						txtArtNo.setEnabled(Nmpv2LicenseManager.getLicenseManager().isModeProduction());
						// Serial number
						gd = new GridData();
						gd.horizontalAlignment = GridData.FILL;
						final Text txtSerialNo = new Text(displayIpReq,SWT.BORDER);
						txtSerialNo.setText(table[7]);
						txtSerialNo.setLayoutData(gd);
						txtSerialNo.setEnabled(Nmpv2LicenseManager.getLicenseManager().isModeProduction());
						// MAC address
						gd = new GridData();
						gd.horizontalAlignment = GridData.FILL;
						final Text txtMac = new Text(displayIpReq,SWT.BORDER);
						// IPv6 keys are shown without their prefix, while the map key keeps it.
						txtMac.setText(ipv6?table[5].replaceAll("IPv6_", ""):table[5]);
						txtMac.setLayoutData(gd);
						txtMac.setEnabled(false);
						
						// add combo and send button to frame.
						gd = new GridData();
						gd.horizontalAlignment = GridData.FILL;
						// The combo index is what the send handler writes into table[0]. Index 0
						// keeps the IP fields editable, while "DHCP" (1) and "DHCP WITH SCRIPT"
						// (2) lock them.
						final Combo cbDhcp = new Combo(displayIpReq,SWT.BORDER|SWT.READ_ONLY);
						if (!ipv6){
							cbDhcp.add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt425"));
							cbDhcp.add("DHCP");							
							// '\131' is the Java octal char literal for 89, that is 0x59, so the
							// third option is offered only for frames starting with 0x59.
							if (buforIn[0] == '\131'){
								cbDhcp.add("DHCP WITH SCRIPT");
							}
							
							//set item selected on combo box
							try {
								// Maps table[0] "0", "1" and "2" to the same index and anything
								// else to 1. SWT ignores select with an index beyond the items, so
								// "2" on a two-item combo leaves nothing selected. The catch
								// handles a null table[0] by selecting 0.
								if (table[0].equals("0"))
									cbDhcp.select(0);
								else if(table[0].equals("1"))
									cbDhcp.select(1);
								else if(table[0].equals("2"))
									cbDhcp.select(2);
								else
									cbDhcp.select(1);
							} catch (Exception e) {
								cbDhcp.select(0);
							}
						}
						else {
							// IPv6 rows get an empty, disabled combo.
							cbDhcp.setEnabled(false);
						}
						cbDhcp.setLayoutData(gd);
						// Kept so that the DHCP-for-all combo can reach every row combo on the
						// current page.
						if (alCbDhcp == null)
							alCbDhcp = new ArrayList<Combo>();
						alCbDhcp.add(cbDhcp);
						
						gd = new GridData();
						gd.widthHint = 120;						
						final Text ip = new Text(displayIpReq, SWT.BORDER);
						ip.setText(table[1]);
						ip.setLayoutData(gd);						
						// Each edit writes straight into the array stored for this key at the
						// moment of the edit. Send, Fill all, inject and the search filter
						// therefore see typed values without reading the widget.
						ip.addModifyListener(new ModifyListener() {							
							@Override
							public void modifyText(ModifyEvent e) {
								ipRequestData.get(table[5])[1] = ip.getText();								
							}
						});
						// IP, mask and gateway start locked for IPv6 rows and for DHCP codes 1 and
						// 2, matching the combo listener below, which locks them for indices 1 and
						// 2.
						if (ipv6 || table[0].equals("1")||table[0].equals("2"))
							ip.setEnabled(false);
						
						gd = new GridData();
						gd.widthHint = 120;
						final Text mask = new Text(displayIpReq,SWT.BORDER);
						// IPv6 rows show an empty mask and gateway, because the table values are
						// not used for them.
						mask.setText(ipv6?"":table[2]);
						mask.setLayoutData(gd);
						mask.addModifyListener(new ModifyListener() {							
							@Override
							public void modifyText(ModifyEvent e) {
								ipRequestData.get(table[5])[2] = mask.getText();								
							}
						});
						if (ipv6 || table[0].equals("1")||table[0].equals("2")) 
							mask.setEnabled(false);
						if (alTxtMask == null)
							alTxtMask = new ArrayList<Text>();
						alTxtMask.add(mask);
						
						gd = new GridData();
						gd.widthHint = 120;	
						final Text gate = new Text(displayIpReq,SWT.BORDER);
						gate.setText(ipv6?"":table[3]);
						gate.setLayoutData(gd);
						gate.addModifyListener(new ModifyListener() {							
							@Override
							public void modifyText(ModifyEvent e) {
								ipRequestData.get(table[5])[3] = gate.getText();
							}
						});
						if (ipv6 || table[0].equals("1")||table[0].equals("2")) 
							gate.setEnabled(false);
						if (alTxtGate == null)
							alTxtGate = new ArrayList<Text>();
						alTxtGate.add(gate);
						
						gd = new GridData();
						gd.widthHint = 120;	
						final Text desc = new Text(displayIpReq,SWT.BORDER);
						// The name is limited to 25 characters. markEntry likewise reads 25 name
						// bytes from frames with the header 04 F2 D7 5C.
						desc.setTextLimit(25);
						desc.setText(table[4]);
						desc.setLayoutData(gd);
						// For IPv6 rows the name is made read-only with setEditable, while the
						// other fields use setEnabled.
						desc.setEditable(ipv6?false:true);
						desc.addModifyListener(new ModifyListener() {							
							@Override
							public void modifyText(ModifyEvent e) {
								ipRequestData.get(table[5])[4] = desc.getText();								
							}
						});
						
						// add material to send frame
						gd = new GridData();
						gd.widthHint = 100;
						// The password field is enabled only for non-IPv6 frames starting with
						// 0x59. Single sends pass its text only while it is enabled and pass null
						// otherwise.
						final Text pass = new Text(displayIpReq,SWT.BORDER|SWT.PASSWORD);
						pass.setLayoutData(gd);
						pass.setEnabled(ipv6?false:buforIn[0] == (byte)0x59);
						// check if the device login was known before and insert password
						if (buforIn[0] == (byte)0x59 && !ipv6){
							// Pre-fill order: for a listed device whose stored user is "admin",
							// its stored password; for an unlisted device, the configured ssPassG6
							// when ssUnameG6 is "admin". A non-empty Fill all password then
							// overrides both.
							if (DevicesList.getDevicesListInstance().containsDevice(table[1]) && 
									DevicesList.getDevicesListInstance().getDeviceObject(table[1]) != null){
								if (DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserNameG6().equals("admin"))
									pass.setText(DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6()!=null?
											DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6():"");
							}else if (!DevicesList.getDevicesListInstance().containsDevice(table[1])){
								if (al.getApplicationConfigData().get("ssUnameG6").equals("admin")){
									pass.setText(al.getApplicationConfigData().get("ssPassG6")!=null?
											al.getApplicationConfigData().get("ssPassG6"):"");
								}
							}
							// or set the password if 'Fill all' was pressed
							if (fillAllPressed && !fillAllPassword.equals(""))
								pass.setText(fillAllPassword!=null?fillAllPassword:"");
						}
						if (alTxtG6Pass == null)
							alTxtG6Pass = new ArrayList<Text>();
						alTxtG6Pass.add(pass);
						
						gd = new GridData();
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalAlignment = GridData.FILL;
						// Index 1 or 2 locks IP, mask and gateway, and index 0 unlocks them. The
						// DHCP-for-all combo and the inject button fire this listener for each row
						// they change.
						cbDhcp.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								if (cbDhcp.getSelectionIndex() == 1 || cbDhcp.getSelectionIndex() == 2){
									ip.setEnabled(false);
									mask.setEnabled(false);
									gate.setEnabled(false);
								}else{
									ip.setEnabled(true);
									mask.setEnabled(true);
									gate.setEnabled(true);
								}
							}
						});
						// The send button's listener is added after the row's widgets are stored
						// in the maps, because its handler reads the password field back through
						// ipRequestG6PassTexts.
						Button btSend = new Button(displayIpReq,SWT.PUSH);
						btSend.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.send"));
						btSend.setLayoutData(gd);
						btSend.setEnabled(ipv6?false:true);
						if (alBtSend == null)
							alBtSend = new ArrayList<Button>();
						alBtSend.add(btSend);
						
						gd = new GridData();
						gd.widthHint = 10;
						gd.heightHint = 10;
						gd.horizontalAlignment = GridData.CENTER;
						// A 10x10 bordered composite whose background is the row's status square:
						// yellow after a send, dark green once done, red on mismatch.
						final Composite comp = new Composite(displayIpReq,SWT.BORDER);
						comp.setLayoutData(gd);
						
						// store row objects by MAC address
						ipRequestArtNoTexts.put(table[5], txtArtNo);
						// Rows are stored by key so that later frames, paging and bulk actions can
						// find the widgets of a device.
						ipRequestSerNoTexts.put(table[5], txtSerialNo);
						ipRequestMacTexts.put(table[5], txtMac);
						ipRequestComposities.put(table[5], comp);
						ipRequestDhcpCombos.put(table[5], cbDhcp);
						ipRequestIpTexts.put(table[5], ip);
						ipRequestMaskTexts.put(table[5], mask);
						ipRequestGateTexts.put(table[5], gate);
						ipRequestNameTexts.put(table[5], desc);
						ipRequestG6PassTexts.put(table[5], pass);
						ipRequestSendButtons.put(table[5], btSend);
						
						//addSelection
						btSend.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// Frames starting with 0x59 or with the header 04 F2 D7 5C need a
								// valid IPv4 IP, mask and gateway. Frames with the header 00 00 00
								// F7 need only a valid IP. Because && binds tighter than ||, these
								// are two alternative error cases. Example: a 0x59 frame with mask
								// "255.255.0" is rejected, while a 00 00 00 F7 frame with an empty
								// mask is accepted.
								if ((buforIn!=null && 
										(buforIn[0] == (byte)0x59||
												(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))) &&
										(!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.getText()) ||
												!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(mask.getText()) ||
												!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(gate.getText()))||
									(buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7 &&
										!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.getText())))
								{
									MessageBox mb = new MessageBox(ipReqShell, SWT.ICON_ERROR);
									mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error1"));
									mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error2"));
									mb.open();
								}else{
									// Yellow records a request that has been sent. When the device
									// reports again, the update branch turns the square green or
									// red.
									comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
									ipRequestCompositiesColors.put(table[5], SWT.COLOR_YELLOW);
									// Widget values are copied into the stored table first, so the
									// sender and the later colour comparison use what the user
									// sees. The combo index becomes the DHCP code.
									ipRequestData.get(table[5])[0] = cbDhcp.getSelectionIndex()+"";
									ipRequestData.get(table[5])[1] = ip.getText();
									ipRequestData.get(table[5])[2] = mask.getText();
									ipRequestData.get(table[5])[3] = gate.getText();
									ipRequestData.get(table[5])[4] = desc.getText();
									// In production mode the article or identifier and the serial
									// number are also copied back, into index 12 when table[6]
									// holds "MSxxxxxx" and into index 6 otherwise.
									if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()){
										if (ipRequestData.get(table[5])[6].indexOf("MSxxxxxx") != -1){
											// device identifier instead the article number - disposable device
											ipRequestData.get(table[5])[12] = txtArtNo.getText();
										}else{
											// standard article number - device with certificate
											ipRequestData.get(table[5])[6] = txtArtNo.getText();
										}
										ipRequestData.get(table[5])[7] = txtSerialNo.getText();
									}
									// send udp datagram
									if (al.nmpClientMode){
										// send udp packets thought server
										try {
											// test if its eMpire packet
											if (buforIn!=null && 
												(buforIn[0] == (byte)0x59||
														(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
												// Client mode relays the request through the server
												// object, passing the password only while its field
												// is enabled. The square turns dark green as soon as
												// the call returns. Any exception is swallowed,
												// which leaves the square yellow.
												serverMacDiscovery.sendIpRequest(ipRequestData.get(table[5]),ipRequestInBufor.get(table[5]),
														ipRequestG6PassTexts.get(table[5]).isEnabled()?ipRequestG6PassTexts.get(table[5]).getText():null);
												comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
												ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
											// its msp1000 packet - use special class
											} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
												// Msp1000IpOperations receives only the IP and the
												// key. Its square turns dark green right after the
												// call in both modes.
												new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
												comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
												ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
											}
										} catch (Exception e2) {
										}										
									}else{
										// The frame is read again from the map, shadowing the
										// captured parameter, so the newest frame stored for this
										// key chooses the sender. For 0x59 and 04 F2 D7 5C frames
										// the square stays yellow until the device reports back.
										final byte[] buforIn = ipRequestInBufor.get(table[5]);
										if (buforIn!=null && 
												(buforIn[0] == (byte)0x59||
														(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
											// its eMpire packet - use eMpire class with password securtiy
											new UdpDatagramOperations().sendIpRequest(ipRequestData.get(table[5]),ipRequestInBufor.get(table[5]), ipRequestG6PassTexts.get(table[5]).isEnabled()?ipRequestG6PassTexts.get(table[5]).getText():null);
										} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
											// its Msp1000 packet - use Msp1000 class
											new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
											comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
											ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
										}
									}
								}
							}
						});
						gd = new GridData();
						gd.horizontalAlignment = GridData.CENTER;
						// The add box mirrors its state into ipRequestAddItem, so the add button
						// and paging keep ticks for rows that are off-page.
						Button btAdd = new Button(displayIpReq,SWT.CHECK);
						btAdd.setLayoutData(gd);
						btAdd.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								ipRequestAddItem.put(table[5], btAdd.getSelection());								
							}
						});
						// block used to disable add button when item with specified mac is existing in main device list.
						if (DevicesList.getDevicesListInstance().containsDevice(table[1])){
							btAdd.setSelection(true);
							btAdd.setEnabled(false);
						}
						
						ipRequestAddButtons.put(table[5], btAdd);
						
						// Set the size of the scrolled content - required
						Point pt = displayIpReq.computeSize (SWT.DEFAULT, SWT.DEFAULT);
						// Sizes the scrolled content to the rows, because ScrolledComposite does
						// not do so itself.
						displayIpReq.setSize (pt);
						sc.setContent (displayIpReq);
						
						// because there is no information in udp response -> combobox must be update manually.
						if (buforIn[0] == (byte)0x4D || buforIn[0] == (byte)0x53){// dhcp setting
							// Frames starting with 0x4D or 0x53 give a fully read-only row showing
							// combo index 0, and 0x53 frames also blank the MAC, mask, gateway and
							// name. Case 2 near the top of this method unlocks such a 0x4D row
							// again.
							cbDhcp.select(0);
							cbDhcp.setEnabled(false);
							ip.setEnabled(false);
							mask.setEnabled(false);
							gate.setEnabled(false);
							desc.setEnabled(false);
							btSend.setEnabled(false);
							if (buforIn[0] == (byte)0x53){
								txtMac.setText("");
								mask.setText("");
								gate.setText("");
								desc.setText("");
							}
						}else if (buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7){ // dhcp setting
							// Frames with the header 00 00 00 F7 keep the IP and send button
							// usable, which matches the IP-only validation in the send handler,
							// and clear the other fields.
							cbDhcp.select(0);
							cbDhcp.setEnabled(false);
							mask.setEnabled(false);
							mask.setText("");
							gate.setEnabled(false);
							gate.setText("");
							desc.setEnabled(false);
							desc.setText("");
						}else if(table[12].equals("!UTEPO!")){ // uTEpo manufacturer's frames
							// Rows whose table[12] is "!UTEPO!" keep only the IP field enabled and
							// cannot be sent. Send all also skips them.
							cbDhcp.setEnabled(false);
							mask.setEnabled(false);
							mask.setText("");
							gate.setEnabled(false);
							gate.setText("");
							desc.setEnabled(false);
							desc.setText("");
							btSend.setEnabled(false);
						}
						
						// Colours the MAC field by comparing the row with the loaded CSV
						// configuration. It does nothing while no file is loaded.
						markEntry(table[5]);
						
						// duplicated IP's warning, device counter and page navigation
						
						gdMain = new GridData();
						// Footer row holding the duplicate warning, the device counter, the page
						// navigation and the select and add buttons.
						gdMain.grabExcessHorizontalSpace = true;
						gdMain.grabExcessVerticalSpace = false;
						gdMain.horizontalAlignment = GridData.FILL;
						gdMain.verticalAlignment = GridData.BEGINNING;
						gdMain.horizontalSpan = 3;
						GridLayout glCmp = new GridLayout();
						glCmp.numColumns = 3;
						glCmp.makeColumnsEqualWidth = false;
						glCmp.marginWidth = 0;
						glCmp.marginTop = 0;
						glCmp.marginRight = 0;
						glCmp.marginLeft = 0;
						glCmp.marginHeight = 0;
						glCmp.marginBottom = 0;
						// The footer uses a three-column grid with no margins, aligned with the
						// outer layout.
						final Composite cmp = new Composite(ipReqShell,SWT.NONE);
						cmp.setLayoutData(gdMain);
						cmp.setLayout(glCmp);
						
						// The warning starts hidden and excluded from the layout, so it takes no
						// space until detectDuplicatedIps reveals it.
						duplicateIPdetected = new Label(cmp,SWT.NONE);
						duplicateIPdetected.setForeground(duplicateIPdetected.getDisplay().getSystemColor(SWT.COLOR_RED));
						duplicateIPdetected.setLayoutData(new GridData(GridData.CENTER,GridData.CENTER, true, false, 3, 1));
						duplicateIPdetected.setText(al.bundle.getString("macDiscovery.duplicatedIpsWarning"));
						duplicateIPdetected.setVisible(false);
						((GridData)duplicateIPdetected.getLayoutData()).exclude = true;
						
						// A read-only text is used as the counter display. It starts at zero and
						// is rewritten after each processed frame.
						deviceCounter = new Text(cmp, SWT.READ_ONLY|SWT.MULTI);
						deviceCounter.setBackground(deviceCounter.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
						deviceCounter.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER, false, false));
						deviceCounter.setText(al.bundle.getString("deviceDiscovery.discoveredDevicesCount")+": 0, "+al.bundle.getString("scaner.foundNew")+": 0");
					
						// displayed devices navigation button
						
						Composite cmpBt = new Composite(cmp, SWT.NONE);
						cmpBt.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true,false));
						RowLayout rl = new RowLayout(SWT.HORIZONTAL);
						rl.center = true;
						rl.marginWidth = 0;
						rl.marginTop = 0;
						rl.marginRight = 0;
						rl.marginLeft = 0;
						rl.marginHeight = 0;
						rl.marginBottom = 0;
						cmpBt.setLayout(rl);
						
						// Both paging buttons start disabled, and later displayIpRequest calls
						// enable them as entries accumulate.
						btPrevious = new Button(cmpBt,SWT.PUSH);
						btPrevious.setText("<<");
						btPrevious.setEnabled(false);
						
						btNext = new Button(cmpBt,SWT.PUSH);
						btNext.setText(">>");
						btNext.setEnabled(false);
						
						labelPage = new Label(cmpBt,SWT.NONE);
						labelPage.setText("   ["+al.bundle.getString("page")+" 1 of 1]   ");
						
						cmpBt = new Composite(cmp, SWT.NONE);
						cmpBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false,false));
						rl = new RowLayout(SWT.VERTICAL);
						rl.center = true;
						rl.marginWidth = 0;
						rl.marginTop = 0;
						rl.marginRight = 0;
						rl.marginLeft = 0;
						rl.marginHeight = 0;
						rl.marginBottom = 0;
						cmpBt.setLayout(rl);
						
						// select all checkbuttons that always on top
						Button btSelectAll = new Button(cmpBt,SWT.CHECK);
						// Select all sits with the add button in a vertical row at the right end
						// of the footer.
						btSelectAll.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt842"));
						btSelectAll.setLayoutData(new RowData());
						
						// Ticks or unticks the enabled boxes on the current page and every entry
						// of ipRequestAddItem, including off-page ones. Entries hidden by a
						// search, which are held in ipRequestAddItemTmp, are left unchanged.
						btSelectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// set to "true" all unlocked check buttons
								for (Object key : ipRequestAddButtons.keySet().toArray()){									
									// Locked boxes, such as those of devices already listed, stay
									// as they are.
									if (ipRequestAddButtons.get(key) != null){
										if (!ipRequestAddButtons.get(key).isDisposed()){
											if (ipRequestAddButtons.get(key).isEnabled())
												ipRequestAddButtons.get(key).setSelection(btSelectAll.getSelection());
										}
									}
								}
								// set to "true" all unlocked check buttons inside Hashmap
								for (Object key : ipRequestAddItem.keySet().toArray()){
									// Every remaining key is set, whether or not its box is
									// enabled. The add button still skips IPs that are already in
									// the list.
									if (ipRequestAddItem.get(key) != null)
										ipRequestAddItem.put((String) key, btSelectAll.getSelection());
								}
							}
						});
						
						// add discovered device to main Device list
						
						Button btSelectAdd = new Button(cmpBt,SWT.PUSH);
						// The label key is the same as that of the add column's header.
						btSelectAdd.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt841"));
						btSelectAdd.setLayoutData(new RowData());
						// Add selected checks the user's edit rights, builds a DeviceObject for
						// each ticked, unlisted entry, and then inserts them into the device list
						// as a scan-results node and into the GUI tree.
						btSelectAdd.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// check the user erights to edit the device list
								boolean doIt = false;
								
								// In client mode, adding needs edit rights and an unlocked device
								// list; standalone mode always allows it.
								if (al.nmpClientMode){
									if ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked()))
										doIt = true;
								}else
									doIt = true;
								
								// The warning text tells which condition failed: with edit rights
								// present, the list must have been locked.
								if (!doIt){
									String message = "";
									if (ClientLoginManager.getInstance().getDeviceListEditRights())
										message = al.bundle.getString("info.txt1149");
									else
										message = al.bundle.getString("info.txt1148");
									MsgBox.displayBox(btSelectAll.getShell(), SWT.ICON_WARNING|SWT.OK, al.bundle.getString("info.txt1150"), message); return;
								}
								
								// Keyed by IP, so two ticked entries with the same IP yield one
								// device, the one processed last.
								HashMap<String,DeviceObject> foundedDevicesNew = new HashMap<String, DeviceObject>();
								// add devices to main Device List
								// A) step - iterate all discovered devices and find checked value -> main iteration
								ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
								// Iterates a copy of the keys, so every stored entry is processed
								// whether or not it is on the current page.
								for (Object key : ipRequestAddItem.keySet().toArray()){									
									if (ipRequestAddItem.get(key) != null){
										// Only ticked entries with stored data are considered, and
										// an IP already in the device list is skipped.
										if (ipRequestAddItem.get(key).booleanValue() && ipRequestData.get(key) != null){
											if (!DevicesList.getDevicesListInstance().containsDevice(ipRequestData.get(key)[1])){
												// The device is created from the IP and the edited
												// name, and refreshTreeNodes is called before it is
												// grouped for insertion.
												DeviceObject device = new DeviceObject(ipRequestData.get(key)[1],al);
												device.setDeviceDescription(ipRequestData.get(key)[4]);
												device.refreshTreeNodes(false, true);
												// add device to special new hashmap used to update GUI
												if (DevicesList.getDevicesListInstance().getDeviceObject(ipRequestData.get(key)[1]) == null)
													foundedDevicesNew.put(ipRequestData.get(key)[1], device);												
											}
										}
									}		
									// disable add button
									if (ipRequestAddButtons.get(key) != null){
										// Ticked boxes on the current page are locked after the
										// add, so the same rows are not offered again.
										if (!ipRequestAddButtons.get(key).isDisposed()){
											if (ipRequestAddButtons.get(key).isEnabled()){
												if (ipRequestAddButtons.get(key).getSelection()){
													ipRequestAddButtons.get(key).setEnabled(false);												
												}
											}
										}
									}
								}
								// check the licence
								if (DevicesList.getDevicesListInstance().getDevicesListSize() >= Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()){
									MessageBox mb = new MessageBox(btSelectAll.getShell(), SWT.ICON_ERROR);
									mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
									mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt731")+" = "+Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices());
									mb.open();
								}
								// update devices GUI tree with new items
								Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
								// The device list and GUI tree are updated only while the tree
								// widget exists. The value 3 is passed to addScanResultsToList as
								// it stands.
								if (tree != null && !tree.isDisposed()){
									// add found devices to main Device List
									if (foundedDevicesNew != null){
										// add devices to list
										DevicesLogicTree.TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(foundedDevicesNew,3);
										// refresh GUI tree - add a new entry to GUI tree with newly added devices.
										DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
									}
								}
							}
						});
						
						// Separator between the footer and the search bar, spanning all three
						// outer columns.
						Label line = new Label(ipReqShell,SWT.HORIZONTAL|SWT.SEPARATOR);
						line.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
						
						// full text search block - with options ( start with | exists in | case sensitivity), work also with checkboxes (IPv4 | IPv6)
						GridLayout searchBarGl = new GridLayout(10, false);
						// The search bar is a ten-column group holding the filter options and the
						// apply and clear buttons.
						searchBarGl.horizontalSpacing = 10;
						final Group searchBar = new Group(ipReqShell,SWT.NONE);
						searchBar.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1));
						searchBar.setLayout(searchBarGl);
						searchBar.setText(al.bundle.getString("info.txt1065"));
						
						// When ticked, the search hides entries whose IP is already in the main
						// device list, and the counter then reports every remaining entry as new.
						btShowAll = new Button(searchBar, SWT.CHECK);						
						btShowAll.setLayoutData(new GridData());
						btShowAll.setSelection(false);
						btShowAll.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("scaner.foundNew"));
						
						l = new Label(searchBar,SWT.NONE);
						l.setText(al.bundle.getString("fullTextSearch")+":");
						l.setLayoutData(new GridData());
						
						gd = new GridData();
						gd.widthHint = 150;
						final Text searchForTxt = new Text(searchBar, SWT.BORDER);
						searchForTxt.setLayoutData(gd);
						
						final Button btCaseSensitivity = new Button(searchBar, SWT.CHECK);
						btCaseSensitivity.setLayoutData(new GridData());
						btCaseSensitivity.setSelection(false);
						btCaseSensitivity.setText(al.bundle.getString("info.txt717"));
						
						// Starts-with matching is the default. The radio pair chooses between
						// prefix and substring matching.
						final Button btStartsWith = new Button(searchBar, SWT.RADIO);
						btStartsWith.setLayoutData(new GridData());
						btStartsWith.setSelection(false);
						btStartsWith.setText(al.bundle.getString("info.txt710"));
						btStartsWith.setSelection(true);

						final Button btContains = new Button(searchBar, SWT.RADIO);
						btContains.setLayoutData(new GridData());
						btContains.setSelection(false);
						btContains.setText(al.bundle.getString("info.txt711"));
						
						// Both address families start selected, so no entry is hidden by family
						// until the user changes this.
						final Button btIPv4 = new Button(searchBar, SWT.CHECK);
						btIPv4.setLayoutData(new GridData());
						btIPv4.setSelection(true);
						btIPv4.setText("IPv4");
						
						final Button btIPv6 = new Button(searchBar, SWT.CHECK);
						btIPv6.setLayoutData(new GridData());
						btIPv6.setSelection(true);
						btIPv6.setText("IPv6");
						
						Button btSearch = new Button(searchBar, SWT.PUSH);
						btSearch.setText(al.bundle.getString("button.applyFilter"));
						btSearch.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
						
						Button btClearInput = new Button(searchBar, SWT.PUSH);
						btClearInput.setText(al.bundle.getString("info.txt721"));
						btClearInput.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
						
						// Clears the row widgets and their maps, moves partCounter back one page
						// and redisplays that page through displayIpRequest with internal true.
						// Each redisplay queues its own asyncExec, so the rows appear after this
						// handler returns.
						btPrevious.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// dispose objects beyond 12 ID
								Control c[] = displayIpReq.getChildren();
								// Keeps children 0 to 11, the column header labels, and disposes
								// every row widget after them.
								for (int i=12; i<c.length; i++){
									c[i].dispose();
								}
								alCbDhcp.clear();
								alBtSend.clear();
								alTxtGate.clear();
								alTxtMask.clear();
								alTxtG6Pass.clear();
								ipRequestArtNoTexts.clear();
								ipRequestSerNoTexts.clear();
								ipRequestMacTexts.clear();
								ipRequestComposities.clear();
								ipRequestAddButtons.clear();
								ipRequestDhcpCombos.clear();
								ipRequestIpTexts.clear();
								ipRequestMaskTexts.clear();
								ipRequestGateTexts.clear();
								ipRequestNameTexts.clear();
								ipRequestG6PassTexts.clear();
								ipRequestSendButtons.clear();
								// update display
								displayIpReq.layout();
								// Set the size of the scrolled content
								Point pt = displayIpReq.computeSize (SWT.DEFAULT, SWT.DEFAULT);
								displayIpReq.setSize (pt);
								displayIpReq.getParent().update();
								// decrease the part counter
								partCounter--;
								// Example with 120 keys: moving to partCounter 1 redisplays
								// display indices 50 to 99.
								int displayFrom = partCounter*displayLimit;
								int displayTo = Math.min(partCounter*displayLimit + displayLimit, ipRequestKeyCounter.size());
								
								for (int i=displayFrom; i<displayTo; i++){
									if (ipRequestKeyCounter.get(i) != null){
										// internal true lets these known entries pass the row-add
										// condition even though they are not new.
										if (ipRequestData.get(ipRequestKeyCounter.get(i)) != null)
											displayIpRequest(ipRequestData.get(ipRequestKeyCounter.get(i)),ipRequestInBufor.get(ipRequestKeyCounter.get(i)),true);
									}									
								}
							}
						});
											
						// Works like Previous in the other direction. Example with 120 keys:
						// moving from partCounter 1 to 2 shows indices 100 to 119, the last 20
						// entries.
						btNext.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// dispose objects beyond 12 ID
								Control c[] = displayIpReq.getChildren();
								for (int i=12; i<c.length; i++){
									c[i].dispose();
								}
								alCbDhcp.clear();
								alBtSend.clear();
								alTxtGate.clear();
								alTxtMask.clear();
								alTxtG6Pass.clear();
								ipRequestArtNoTexts.clear();
								ipRequestSerNoTexts.clear();
								ipRequestMacTexts.clear();
								ipRequestComposities.clear();
								ipRequestAddButtons.clear();
								ipRequestDhcpCombos.clear();
								ipRequestIpTexts.clear();
								ipRequestMaskTexts.clear();
								ipRequestGateTexts.clear();
								ipRequestNameTexts.clear();
								ipRequestG6PassTexts.clear();
								ipRequestSendButtons.clear();
								// update display
								displayIpReq.layout();
								// Set the size of the scrolled content
								Point pt = displayIpReq.computeSize (SWT.DEFAULT, SWT.DEFAULT);
								displayIpReq.setSize (pt);
								displayIpReq.getParent().update();
								// increase the part counter
								partCounter++;
								// Math.min in the next line keeps the last page from reading past
								// the end of the key list.
								int displayFrom = partCounter*displayLimit;
								int displayTo = Math.min(partCounter*displayLimit + displayLimit, ipRequestKeyCounter.size());
								
								for (int i=displayFrom; i<displayTo; i++){
									if (ipRequestKeyCounter.get(i) != null){
										if (ipRequestData.get(ipRequestKeyCounter.get(i)) != null)
											displayIpRequest(ipRequestData.get(ipRequestKeyCounter.get(i)),ipRequestInBufor.get(ipRequestKeyCounter.get(i)),true);
									}									
								}
							}
						});

						// Apply filter: it restores every hidden entry, moves non-matching ones
						// into the Tmp maps, rebuilds the display order from what remains and
						// redisplays from page 0.
						btSearch.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// dispose objects beyond 12 ID
								Control c[] = displayIpReq.getChildren();
								for (int i=12; i<c.length; i++){
									c[i].dispose();
								}
								alCbDhcp.clear();
								alBtSend.clear();
								alTxtGate.clear();
								alTxtMask.clear();
								alTxtG6Pass.clear();
								
								ipRequestArtNoTexts.clear();
								ipRequestSerNoTexts.clear();
								ipRequestMacTexts.clear();
								ipRequestComposities.clear();
								ipRequestAddButtons.clear();
								ipRequestDhcpCombos.clear();
								ipRequestIpTexts.clear();
								ipRequestMaskTexts.clear();
								ipRequestGateTexts.clear();
								ipRequestNameTexts.clear();
								ipRequestG6PassTexts.clear();
								ipRequestSendButtons.clear();
								// update display
								displayIpReq.layout();
								// Set the size of the scrolled content
								Point pt = displayIpReq.computeSize (SWT.DEFAULT, SWT.DEFAULT);
								displayIpReq.setSize (pt);
								displayIpReq.getParent().update();
								
								// start of the search code
								
								// clear the internal data structures
								
								ipRequestKeyCounter.clear();
								// restore items from temporary data structures
								ipRequestData.putAll(ipRequestDataTmp);
								// Restoring first makes each search start from the full set, so
								// successive filters do not narrow each other.
								ipRequestDataTmp.clear();
								ipRequestInBufor.putAll(ipRequestInBuforTmp);
								ipRequestInBuforTmp.clear();
								ipRequestAddItem.putAll(ipRequestAddItemTmp);
								ipRequestAddItemTmp.clear();
								ipRequestCompositiesColors.putAll(ipRequestCompositiesColorsTmp);
								ipRequestCompositiesColorsTmp.clear();
								
								// This block search user specific data queries from internal data structure and moves not matching items to temporary internal data structures

								boolean test = false;								
								// A copy of the keys is taken because non-matching entries are
								// removed from the map inside the loop.
								Object[] keySet = ipRequestData.keySet().toArray();								
								for (int i=0; i<keySet.length; i++){
									// collect data from GUI
									boolean ipv4 = btIPv4.getSelection();
									boolean ipv6 = btIPv6.getSelection();
									String searchFor = searchForTxt.getText();
									String data[] = ipRequestData.get(keySet[i]);
									boolean caseSens = btCaseSensitivity.getSelection();
									boolean startsWith = btStartsWith.getSelection();									
									// conver if required
									if (!caseSens)
										searchFor = searchFor.toLowerCase();
									// iterate current data (found specific text)
									test = false;
									for (String s : data){
										String searchData = s;
										
										if (!caseSens)
											searchData = searchData.toLowerCase();
										
										// step 1 - get the full text search option
										// step 2 - query check
										// step 3 - make a decision (include or exclude the text)
										
										if ((startsWith && searchData.startsWith(searchFor)) || (!startsWith && searchData.contains(searchFor))){											
											test = true;
											break;
										}
									}
									
									// additional filter - hide devices already added to main device list.
									boolean showTest = true;
									// showTest is false only when the found-new box is ticked and
									// the IP is already listed.
									if (btShowAll.getSelection())
										if (DevicesList.getDevicesListInstance().containsDevice(ipRequestData.get(keySet[i])[1]))
											showTest = false;
										
									// additional filter include or exclude the IPv6 or Mac discoverd devices in output
									boolean showIPv6 = true;
									// IPv6 entries are those whose key starts with "IPv6_".
									// Unticking IPv4 hides every other entry.
									if (!ipv6)
										if (data[5].startsWith("IPv6_"))
											showIPv6 = false;	
									
									boolean showIPv4 = true;
									if (!ipv4)
										if (!data[5].startsWith("IPv6_"))											
											showIPv4 = false;

									// main filter
									if (!test || !showTest || !showIPv6 || !showIPv4){
										// Failing any one test moves the entry's data, frame, add
										// flag and colour into the Tmp maps, which hides it while
										// keeping its state.
										if (ipRequestData.get(keySet[i]) != null){
											ipRequestDataTmp.put((String)keySet[i], ipRequestData.get(keySet[i]));
											ipRequestData.remove(keySet[i]);
										}
										if (ipRequestInBufor.get(keySet[i]) != null){
											ipRequestInBuforTmp.put((String)keySet[i], ipRequestInBufor.get(keySet[i]));
											ipRequestInBufor.remove(keySet[i]);
										}
										if (ipRequestAddItem.get(keySet[i]) != null){
											ipRequestAddItemTmp.put((String)keySet[i], ipRequestAddItem.get(keySet[i]));
											ipRequestAddItem.remove(keySet[i]);
										}
										if (ipRequestCompositiesColors.get(keySet[i]) != null){
											ipRequestCompositiesColorsTmp.put((String)keySet[i], ipRequestCompositiesColors.get(keySet[i]));
											ipRequestCompositiesColors.remove(keySet[i]);
										}
									}									
								}
								
								// This block updates the key list and refreshes the ipReq GUI display.
								
								// push data into GUI - first step -> create the array that stores ID of data in hashmaps
								keySet = ipRequestData.keySet().toArray();
								
								// After a search, the display order follows the HashMap's key
								// order rather than arrival order.
								for (int i=0; i<keySet.length; i++){
									ipRequestKeyCounter.add((String)keySet[i]);
								}								
								// push data into GUI - second step -> refresh the GUI with pages | notice 'displayIpRequest' is called recursively
								for (int i=0; i<keySet.length; i++){
									// These calls only queue work on the UI thread, so they run
									// after partCounter is reset below. The row cap of
									// displayLimit gives widgets to the first page, and the rest
									// fall into the update branch.
									if (ipRequestData.get(keySet[i]) != null)
										displayIpRequest(ipRequestData.get(keySet[i]),ipRequestInBufor.get(keySet[i]),true);
								}								
								// The queued redisplays run after these lines and re-enable Next
								// when more than one page remains.
								partCounter = 0;
								btPrevious.setEnabled(false);
								btNext.setEnabled(false);
							}
						});
						
						// Resets the filter options to their defaults and reapplies the empty
						// filter, which brings back every hidden entry.
						btClearInput.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								btShowAll.setSelection(false);
								searchForTxt.setText("");
								btCaseSensitivity.setSelection(false);
								btStartsWith.setSelection(true);
								btContains.setSelection(false);
								btIPv4.setSelection(true);
								btIPv6.setSelection(true);
								// SWT.CR equals 13, the same value as the SWT.Selection event
								// type, so this notification reaches the search button's selection
								// listener.
								btSearch.notifyListeners(SWT.CR, null);
							}
						});
						
						// global fill block
						
						gdMain = new GridData();
						gdMain.grabExcessHorizontalSpace = true;
						gdMain.grabExcessVerticalSpace = false;
						gdMain.horizontalAlignment = GridData.FILL;
						gdMain.verticalAlignment = GridData.FILL;
						gdMain.horizontalSpan = 3;
						// Bulk settings group: a DHCP mode, a starting IP, mask, gateway and
						// password applied to many rows, plus the configuration file controls and
						// Send all.
						Group grp = new Group(ipReqShell, SWT.NONE);
						grp.setLayoutData(gdMain);
						grp.setText(al.bundle.getString("info.txt369_1"));
						glMain = new GridLayout();
						glMain.numColumns = 6;
						glMain.makeColumnsEqualWidth = false;
						glMain.marginHeight = 5;
						glMain.marginWidth = 5;
						grp.setLayout(glMain);
						
						GridData gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.CENTER;
						gdFill.verticalAlignment = GridData.CENTER;
						l = new Label(grp,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.dhcp"));
						l.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = false;
						gdFill.horizontalAlignment = GridData.CENTER;
						l = new Label(grp,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("scaner.ipFrom"));
						l.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.CENTER;
						gdFill.verticalAlignment = GridData.CENTER;
						l = new Label(grp,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.mask"));
						l.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.CENTER;
						gdFill.verticalAlignment = GridData.CENTER;
						l = new Label(grp,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.gate"));
						l.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.CENTER;
						gdFill.verticalAlignment = GridData.CENTER;
						l = new Label(grp,SWT.NONE);
						l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("config.txt2"));
						l.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = false;
						gdFill.horizontalAlignment = GridData.END;
						gdFill.verticalAlignment = GridData.END;
						gdFill.verticalSpan = 2;
						// The Fill all button spans two grid rows and sits at the bottom right of
						// the first block.
						Button btFillAll = new Button(grp,SWT.PUSH);
						btFillAll.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("bt.4"));
						btFillAll.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = false;
						gdFill.grabExcessVerticalSpace = false;
						gdFill.horizontalAlignment = GridData.CENTER;
						gdFill.verticalAlignment = GridData.CENTER;
						// Offers the same three DHCP modes as the row combos, by index.
						final Combo cbDhcpAll = new Combo(grp,SWT.BORDER|SWT.READ_ONLY);
						cbDhcpAll.setLayoutData(gdFill);
						cbDhcpAll.add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt425"));
						cbDhcpAll.add("DHCP");
						cbDhcpAll.add("DHCP WITH SCRIPT");
						cbDhcpAll.select(0);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = true;
						gdFill.grabExcessVerticalSpace = false;
						gdFill.horizontalAlignment = GridData.FILL;
						final Text txtIpFrom = new Text(grp,SWT.BORDER);
						txtIpFrom.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = true;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.FILL;
						gdFill.verticalAlignment = GridData.CENTER;
						final Text txtMask = new Text(grp,SWT.BORDER);
						txtMask.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = true;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.FILL;
						gdFill.verticalAlignment = GridData.CENTER;
						final Text txtGate = new Text(grp,SWT.BORDER);
						txtGate.setLayoutData(gdFill);
						
						gdFill = new GridData();
						gdFill.grabExcessHorizontalSpace = true;
						gdFill.grabExcessVerticalSpace = true;
						gdFill.horizontalAlignment = GridData.FILL;
						gdFill.verticalAlignment = GridData.CENTER;
						final Text txtPassword = new Text(grp,SWT.BORDER|SWT.PASSWORD);
						txtPassword.setLayoutData(gdFill);
						
						// Empty inputs are skipped and non-empty ones must be valid IPv4. Values
						// are then applied to entries not hidden by a search: gateway, mask,
						// password, and finally increasing IP addresses.
						btFillAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// check ip, mask and gate fields
								if (((!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtIpFrom.getText())) && (!txtIpFrom.getText().equals(""))) ||
									((!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtGate.getText())) && (!txtGate.getText().equals(""))) ||
									((!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtMask.getText())) && (!txtMask.getText().equals(""))))
								{
									// A single error box covers all three fields, and nothing is
									// changed on error.
									MessageBox mb = new MessageBox(ipReqShell, SWT.ICON_ERROR);
									mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error1"));
									mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error2"));
									mb.open();
								}else{
									// values check ok -> try to update GUI
									
									// first step -> produce data matrix
									Object[] keySet = ipRequestData.keySet().toArray();
									// second step -> update GUI (iteratore saved text fields and set value)
									
									// update gate
									if (!txtGate.getText().equals("")){
										// In the widgets, only enabled gateway fields on the
										// current page change, but the stored gateway of every
										// stored entry is overwritten, including DHCP and IPv6
										// entries.
										for (Text t : alTxtGate){
											if (!t.isDisposed() && t.isEnabled())
												t.setText(txtGate.getText());
										}
										// and internal matrix
										for(Object key : keySet){
											// Off-page entries receive the value through their
											// stored tables.
											if (ipRequestData.get(key) != null) ipRequestData.get(key)[3] = txtGate.getText();
										}
									}									
									// update mask
									if (!txtMask.getText().equals("")){
										for (Text t : alTxtMask){
											if (!t.isDisposed() && t.isEnabled())
												t.setText(txtMask.getText());
										}
										// and internal matrix
										for(Object key : keySet){
											if (ipRequestData.get(key) != null) ipRequestData.get(key)[2] = txtMask.getText();
										}
									}
									// update password
									if (!txtPassword.getText().equals("")){
										// Stored so that rows created later, and Send all for rows
										// without an enabled password field, use this password
										// too.
										fillAllPressed = true;
										fillAllPassword = txtPassword.getText();
										for (Text t : alTxtG6Pass){
											if (t.isEnabled())
												t.setText(txtPassword.getText());
										}
										// and internal matrix
										for (Object key : keySet){
											// Sets the same password again through the key map,
											// for the entries that have rows on screen.
											if (ipRequestG6PassTexts != null){
												if (ipRequestG6PassTexts.containsKey(key)){
													if (!ipRequestG6PassTexts.get(key).isDisposed()){
														if (ipRequestG6PassTexts.get(key).isEnabled())
															ipRequestG6PassTexts.get(key).setText(txtPassword.getText());
													}
												}
											}
										}
									}
									// update Ip address
									if (!txtIpFrom.getText().equals("")){
										// The starting address is split on dots into four octets,
										// a.b.c.d.
										String tabIp[] = txtIpFrom.getText().split("\\.");
										int a = Integer.parseInt(tabIp[0]);
										int b = Integer.parseInt(tabIp[1]);
										int c = Integer.parseInt(tabIp[2]);
										int d = Integer.parseInt(tabIp[3]);
										// block sets increasing IP addresses
										for (Object key : keySet){
											// Entries are taken in HashMap key order, not display
											// order.
											byte[] buforIn = ipRequestInBufor.get(key);
											if (ipRequestData.get(key) != null && buforIn != null){
												String ip = a+"."+b+"."+c+"."+d;
												// Only frames starting with 0x59, or with the header
												// 04 F2 D7 5C or 00 00 00 F7, receive an address and
												// advance the counter, so skipped entries consume no
												// address.
												if ((buforIn[0] == (byte)0x59||
														(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C)||
														(buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7))){// check update ip address
													// The stored IP is set even when the row's IP field
													// is disabled; the widget is updated only when it is
													// enabled.
													ipRequestData.get(key)[1] = ip;
													if (ipRequestIpTexts != null){
														if (ipRequestIpTexts.containsKey(key)){
															if (!ipRequestIpTexts.get(key).isDisposed()){
																if (ipRequestIpTexts.get(key).isEnabled())
																	ipRequestIpTexts.get(key).setText(ip);
															}
														}
													}													
													// block generate next IP
													if (d < 254){
														d++;
													}else{
														if (c < 255){
															c++;
														}else{
															if (b < 255){
																b++;
															}else{
																if (a < 240){
																	a++;																	
																}
																b = 0;
															}
															c = 0;
														}
														d = 1;
													}
												}													
											}
										}
									}
								}
							}
						});
						
						// Sets every enabled row combo on the current page to the chosen mode and
						// fires SWT.CR (13, the same value as SWT.Selection), so each row's
						// listener locks or unlocks its address fields.
						cbDhcpAll.addSelectionListener(new SelectionAdapter() {							
							@Override
							public void widgetSelected(SelectionEvent e) {
								// update GUI
								for (Combo cbDhcp : alCbDhcp){
									if (cbDhcp.isEnabled()){
										if (cbDhcpAll.getSelectionIndex() == 0){
											cbDhcp.select(0);
											// Firing the event is needed because select() alone
											// does not notify listeners, so the IP fields would
											// stay in their old state.
											cbDhcp.notifyListeners(SWT.CR, null);
										}else if (cbDhcpAll.getSelectionIndex() == 1){
											cbDhcp.select(1);
											cbDhcp.notifyListeners(SWT.CR, null);
										}else if (cbDhcpAll.getSelectionIndex() == 2){
											// Combos with only two items, those not from 0x59
											// frames, fall back to plain DHCP.
											cbDhcp.select(cbDhcp.getItemCount()==2?1:2);
											cbDhcp.notifyListeners(SWT.CR, null);
										}
									}
								}
								// activate or deactivate objects
								if (cbDhcpAll.getSelectionIndex() == 1 || cbDhcpAll.getSelectionIndex() == 2){
									// The DHCP modes also disable the address fill inputs and the
									// Fill all button, since addresses are not typed for them.
									txtIpFrom.setEnabled(false);									
									txtGate.setEnabled(false);
									txtMask.setEnabled(false);
									btFillAll.setEnabled(false);
								}else{
									txtIpFrom.setEnabled(true);									
									txtGate.setEnabled(true);
									txtMask.setEnabled(true);
									btFillAll.setEnabled(true);
								}
							}
						});


						// CONFIGURATION FILE
						
						new Label(grp, SWT.HORIZONTAL|SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 6, 1));
						
						GridData configurationGd = new GridData(GridData.FILL, GridData.CENTER, true, false, 6, 1);
						GridLayout glConfiguration = new GridLayout(6, false);
						glConfiguration.marginWidth = 0;
						glConfiguration.marginTop = 0;
						glConfiguration.marginRight = 0;
						glConfiguration.marginLeft = 0;
						glConfiguration.marginHeight = 0;
						glConfiguration.marginBottom = 0;
						// Six-column row holding the file label, file path, select, inject, a
						// separator and the template button.
						final Composite configuration = new Composite(grp, SWT.NONE);
						configuration.setLayoutData(configurationGd);
						configuration.setLayout(glConfiguration);
						
						final Label lConfigurationFileLabel = new Label(configuration, SWT.NONE);
						lConfigurationFileLabel.setText("Configuration file:");
						lConfigurationFileLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
						
						final Label lConfigurationFile = new Label(configuration, SWT.NONE);
						lConfigurationFile.setText("not selected...");
						lConfigurationFile.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
						
						Button btSelectConfigurationFile = new Button(configuration, SWT.PUSH);
						btSelectConfigurationFile.setText("Select configuration file");
						btSelectConfigurationFile.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
						
						final Button btInsertConfigurationData = new Button(configuration, SWT.PUSH);
						btInsertConfigurationData.setText("Inject data");
						btInsertConfigurationData.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
						// For each stored entry whose key appears in the CSV, copies the DHCP
						// code, IP, mask, gateway and name into the stored table and into whatever
						// row widgets are on screen. Nothing happens until a file has been loaded.
						btInsertConfigurationData.addSelectionListener(new SelectionAdapter() {							
							@Override
							public void widgetSelected(SelectionEvent e) {
								// block add configuration to table
								if (config_data != null){
									String[] file_data;
									Object[] keySet = ipRequestData.keySet().toArray();
									for (Object mac : keySet){
										if (ipRequestData.get(mac) != null){
											// Entries are matched by their map key, so the CSV MAC
											// column must be written exactly like table[5].
											if (config_data.containsKey(mac)){												
												//set data
												file_data = config_data.get(mac);
												ipRequestData.get(mac)[0] = file_data[0];
												if (ipRequestDhcpCombos.containsKey(mac)){
													if (ipRequestDhcpCombos.get(mac) != null){
														if (!ipRequestDhcpCombos.get(mac).isDisposed()){
															// DHCP values other than "0", "1" and "2" leave the
															// combo unchanged. The catch selects index 1 if
															// reading the value throws.
															try {
																if (file_data[0].equals("0"))
																	ipRequestDhcpCombos.get(mac).select(0);
																else if(file_data[0].equals("1"))
																	ipRequestDhcpCombos.get(mac).select(1);
																else if(file_data[0].equals("2"))
																	ipRequestDhcpCombos.get(mac).select(2);																
															} catch (Exception e1) {
																ipRequestDhcpCombos.get(mac).select(1);
															}
															// Runs the row's combo listener so that IP, mask and
															// gateway lock or unlock to match the injected mode.
															ipRequestDhcpCombos.get(mac).notifyListeners(SWT.CR, null);
														}
													}
												}
												// setText on the row fields also fires their modify
												// listeners, which write the same values back into
												// the stored table.
												ipRequestData.get(mac)[1] = file_data[1];
												if (ipRequestIpTexts.containsKey(mac)){
													if (ipRequestIpTexts.get(mac) != null){
														if (!ipRequestIpTexts.get(mac).isDisposed()){
															ipRequestIpTexts.get(mac).setText(file_data[1]);
														}
													}
												}
												ipRequestData.get(mac)[2] = file_data[2];
												if (ipRequestMaskTexts.containsKey(mac)){
													if (ipRequestMaskTexts.get(mac) != null){
														if (!ipRequestMaskTexts.get(mac).isDisposed()){
															ipRequestMaskTexts.get(mac).setText(file_data[2]);
														}
													}
												}
												ipRequestData.get(mac)[3] = file_data[3];
												if (ipRequestGateTexts.containsKey(mac)){
													if (ipRequestGateTexts.get(mac) != null){
														if (!ipRequestGateTexts.get(mac).isDisposed()){
															ipRequestGateTexts.get(mac).setText(file_data[3]);
														}
													}
												}
												ipRequestData.get(mac)[4] = file_data[4];
												if (ipRequestNameTexts.containsKey(mac)){
													if (ipRequestNameTexts.get(mac) != null){
														if (!ipRequestNameTexts.get(mac).isDisposed()){
															ipRequestNameTexts.get(mac).setText(file_data[4]);
														}
													}
												}
											}
										}
									}
								}								
							}
						});

						gd = new GridData(GridData.END, GridData.CENTER, false, false);
						// Gives the vertical separator the height of a button, so it lines up with
						// the buttons beside it.
						gd.heightHint = btInsertConfigurationData.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
						l = new Label(configuration, SWT.SEPARATOR|SWT.VERTICAL);
						l.setLayoutData(gd);
						
						final Button btGenerateTemplate = new Button(configuration, SWT.PUSH);
						btGenerateTemplate.setText("Generate configuration template");
						btGenerateTemplate.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
						btGenerateTemplate.addSelectionListener(new SelectionAdapter() {							
							@Override
							public void widgetSelected(SelectionEvent e) {
								FileDialog fd = new FileDialog(ipReqShell.getShell(), SWT.SAVE);
								fd.setFileName("template.csv");
								fd.setFilterExtensions(new String [] {"*.csv"});
								String file_path = fd.open();
								
								if (file_path != null){
									// The template uses ";" as separator, MAC as key column and
									// the six headers MAC, DHCP, IP, MASK, GATE and NAME, the same
									// arguments the loader passes.
									CsvFileHandler handler = new CsvFileHandler(";", "MAC", new String[]{"MAC", "DHCP", "IP", "MASK", "GATE", "NAME"});
									handler.generateCsvTemplate(file_path);
								}								
							}
						});
						
						// legend for the configuration file entry colors

						GridData legendGd = new GridData(GridData.FILL, GridData.CENTER, true, false, 6, 1);
						// The legend stays hidden and excluded from the layout until a file loads
						// successfully. Its colours match what markEntry applies to MAC fields:
						// orange for a mismatch and green for a match.
						legendGd.exclude = true;
						
						GridLayout glLegend = new GridLayout(3, true);
						glLegend.marginWidth = 0;
						glLegend.marginTop = 0;
						glLegend.marginRight = 0;
						glLegend.marginLeft = 0;
						glLegend.marginHeight = 0;
						glLegend.marginBottom = 0;
						
						final Composite legend = new Composite(grp, SWT.NONE);
						legend.setLayoutData(legendGd);
						legend.setLayout(glLegend);
						legend.setVisible(false);
						
						final Text txtLegendGray = new Text(legend, SWT.BORDER|SWT.CENTER);
						txtLegendGray.setText("MAC [Config not found]");
						txtLegendGray.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						txtLegendGray.setBackground(txtLegendGray.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
						txtLegendGray.setForeground(txtLegendGray.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						
						final Text txtLegendOrange = new Text(legend, SWT.BORDER|SWT.CENTER);
						txtLegendOrange.setText("MAC [Config not valid]");
						txtLegendOrange.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						txtLegendOrange.setBackground(GuiApplicationMain.cPastelLightOrange);
						txtLegendOrange.setForeground(txtLegendOrange.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						
						final Text txtLegendGreen = new Text(legend, SWT.BORDER|SWT.CENTER);
						txtLegendGreen.setText("MAC [Config valid]");
						txtLegendGreen.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						txtLegendGreen.setBackground(GuiApplicationMain.cPastelLightGreen);
						txtLegendGreen.setForeground(txtLegendGreen.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						
						// add selection listener to 'select file' button
						
						btSelectConfigurationFile.addSelectionListener(new SelectionAdapter() {							
							@Override
							public void widgetSelected(SelectionEvent e) {
								// Parses the chosen file. On success it replaces config_data,
								// re-marks the rows on screen and shows the legend; on failure it
								// shows an error.
								FileDialog fd = new FileDialog(ipReqShell.getShell(), SWT.OPEN);
								String file_path = fd.open();
								
								if (file_path != null){
									File file = new File(file_path);
									if (file.exists()){
										// clear map
										if (config_data != null){
											// The old configuration is dropped before parsing, so
											// after a failed parse no configuration is loaded and
											// markEntry does nothing.
											config_data.clear();
											config_data = null;
										}										
										CsvFileHandler handler = new CsvFileHandler(";", "MAC", new String[]{"MAC", "DHCP", "IP", "MASK", "GATE", "NAME"});
										// Parsed with the same separator, key column and headers
										// that the template generator writes.
										boolean status = handler.parseCsvFile(file);
										if (status){
											config_data = handler.data_map;								
											if (config_data != null){
												lConfigurationFile.setText(al.pathLengthShortener(file_path, 150));
												lConfigurationFile.pack();
												// Only rows with widgets are re-marked now; other
												// rows are marked when they are next drawn.
												markEntries();
											}						
											legend.setVisible(true);
											legendGd.exclude = false;
											grp.layout();
											ipReqShell.layout();
										}else{
											MsgBox.displayBox(ipReqShell, SWT.ICON_ERROR, ipReqShell.getText(), al.bundle.getString("wrongInputMessage"));
										}
									}
								}								
							}
						});
						
						new Label(grp, SWT.HORIZONTAL|SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 6, 1));

						
						// Sends the stored settings of every entry not hidden by a search.
						Button btSendAll = new Button(grp,SWT.PUSH);					
						btSendAll.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.send"));
						btSendAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false,6,1));
						
						btSendAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// A copy of the keys is taken before any sending begins.
								Object[] keySet = ipRequestData.keySet().toArray();
								// init progress bar
								int counter = 0;
								
								// Small tool window showing progress; it is closed when all three
								// passes are done.
								Shell pbShell = new Shell(ipReqShell,SWT.SHELL_TRIM|SWT.TOOL);
								pbShell.setLayout(new FillLayout());
								pbShell.setText(al.bundle.getString("global.progres"));
								ProgressBar pb = new ProgressBar(pbShell,SWT.SMOOTH);
								pb.setMaximum(keySet.length);
								pbShell.pack();
								pbShell.setSize(100, pbShell.getSize().y);
								Rectangle shellBounds = ipReqShell.getBounds();
								pbShell.setLocation(new Point(shellBounds.x+shellBounds.width/2, (shellBounds.y+shellBounds.height)/2));
								pbShell.open();
								
								// Three passes send frame kinds in a fixed order: those starting
								// with 0x59 first, then those with the header 04 F2 D7 5C, then
								// those with 00 00 00 F7, with a one-second pause after each pass.
								// The loop runs on the UI thread, so the dialog handles no events
								// until it finishes.
								for (int i=0; i<3; i++){
									// send packet in three steps. 1)eMpireCfgr, 2) eMpire, 3) Msp1000
									for (final Object key : keySet){
										final String[] table = ipRequestData.get(key);
										byte[] buforIn = ipRequestInBufor.get(key);
										if (table != null){
											// IPv6 entries and entries marked "!UTEPO!" are
											// skipped in every pass.
											if (!table[5].startsWith("IPv6_")){// for ip6 skip operations (not implemented till now)
												if (!table[12].equals("!UTEPO!")){ // for uTEpo manufacturer frames -> skip ip change operation (not implemented till know)
													// In each pass only the frame kind for that pass
													// index is sent, so every entry is sent at most
													// once.
													if (buforIn != null && ((i==0 && buforIn[0] == (byte)0x59) || (i==1 && buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C) || (i==2 && buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7))){
														 if (ipRequestComposities.containsKey(table[5])){
															 if (!ipRequestComposities.get(table[5]).isDisposed())
																 ipRequestComposities.get(table[5]).setBackground(btSendAll.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
														 }
														 // Yellow is stored even when the row is off-page, so
														 // it shows when the row is next drawn.
														 ipRequestCompositiesColors.put(table[5], SWT.COLOR_YELLOW);
														 // analyze password and establish nessesary data
														 String password = null;
														 // The enabled password field wins; otherwise the
														 // same fallback chain as the row pre-fill is used,
														 // ending with the Fill all password.
														 if (ipRequestG6PassTexts.get(table[5]) != null && !ipRequestG6PassTexts.get(table[5]).isDisposed() && ipRequestG6PassTexts.get(table[5]).isEnabled()){
															 password = ipRequestG6PassTexts.get(table[5]).getText();
														 }else{
															// check if the device login was known before and insert password
															if (DevicesList.getDevicesListInstance().containsDevice(table[1]) && 
																	DevicesList.getDevicesListInstance().getDeviceObject(table[1]) != null){
																if (DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserNameG6().equals("admin"))
																	password = DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6();
															}else if (!DevicesList.getDevicesListInstance().containsDevice(table[1])){
																if (al.getApplicationConfigData().get("ssUnameG6").equals("admin")){
																	password = al.getApplicationConfigData().get("ssPassG6");
																}
															}
															// or set the password if 'Fill all' was pressed
															if (fillAllPressed && !fillAllPassword.equals(""))
																password = fillAllPassword;
														 }
														 
														 // Client mode turns the status dark green right
														 // after each relayed call. Exceptions are swallowed,
														 // leaving it yellow.
														 if (al.nmpClientMode){
															// send udp packets thought server
															try {
																// test if its eMpire packet
																if (buforIn!=null &&
																		(buforIn[0] == (byte)0x59||
																		(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
																	serverMacDiscovery.sendIpRequest(table,buforIn,password);
																	if (ipRequestComposities.containsKey(table[5])){
																		if (!ipRequestComposities.get(table[5]).isDisposed())
																			ipRequestComposities.get(table[5]).setBackground(btSendAll.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
																	}
																	ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
																// its msp1000 packet - use special class
																} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
																	new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
																	if (ipRequestComposities.containsKey(table[5])){
																		if (!ipRequestComposities.get(table[5]).isDisposed())
																			ipRequestComposities.get(table[5]).setBackground(btSendAll.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
																	}
																	ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
																}
															} catch (Exception e2) {
															}															
														 }else{
															// its eMpire packet - use eMpire class with password securtiy
															if (buforIn!=null &&
																	(buforIn[0] == (byte)0x59||
																	(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
																// In standalone mode these frames stay yellow until
																// the device reports back and the update branch
																// recolours them.
																new UdpDatagramOperations().sendIpRequest(table,buforIn, password);
															} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
																new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
																if (ipRequestComposities.containsKey(table[5])){
																	if (!ipRequestComposities.get(table[5]).isDisposed())
																		ipRequestComposities.get(table[5]).setBackground(btSendAll.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
																}
																ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
															}
														 }
													}
												}
											}											
										}
										// The progress bar advances once for each key in each
										// pass.
										if (pbShell != null)
											if (!pbShell.isDisposed())
												pb.setSelection(counter++);
									}
									try {
										Thread.sleep(1000);
									} catch (Exception e2) {}
								}
								if (pbShell != null)
									if (!pbShell.isDisposed())
										pbShell.close();
							}
						});
						
						line = new Label(ipReqShell,SWT.HORIZONTAL|SWT.SEPARATOR);
						line.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
						
						gdMain = new GridData();
						gdMain.grabExcessHorizontalSpace = true;
						gdMain.grabExcessVerticalSpace = false;
						gdMain.horizontalAlignment = GridData.FILL;
						gdMain.verticalAlignment = GridData.FILL;
						gdMain.horizontalSpan = 3;
						Composite actionBar = new Composite(ipReqShell, SWT.NONE);
						actionBar.setLayoutData(gdMain);
						GridLayout glAc = new GridLayout();
						glAc.numColumns = 2;
						glAc.makeColumnsEqualWidth = true;
						glAc.marginTop = 0;
						glAc.marginRight = 0;
						glAc.marginLeft = 0;
						glAc.marginBottom = 0;
						glAc.marginWidth = 0;
						glAc.marginHeight = 0;
						actionBar.setLayout(glAc);
						// Re-runs discover with the last selection of scans; the new frames feed
						// into this open dialog.
						Button btReleaseIpReq = new Button(actionBar, SWT.PUSH);
						btReleaseIpReq.setText(al.bundle.getString("info.txt720"));
						btReleaseIpReq.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
						
						btReleaseIpReq.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								discover(macDiscovery, udpDiscovery, utepoDiscovery, snmpDiscovery, msp1000Discovery);
							}
						});
						
						Button btClose = new Button(actionBar,SWT.PUSH);						
						btClose.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
						btClose.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
						
						btClose.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								ipReqShell.close();									
							}
						});
						
						// On dispose it logs the count, clears all maps, lists and counters so
						// that the next dialog starts empty, and in client mode ends the server
						// procedure. fillAllPressed and fillAllPassword are not reset, so a later
						// dialog still pre-fills that password.
						ipReqShell.addDisposeListener(new DisposeListener() {							
							@Override
							public void widgetDisposed(DisposeEvent e) {
								// The count uses ipRequestData, so entries hidden by a search are
								// not included.
								EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO,
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.devS.macDis")+": "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("scaner.found")+" "+ipRequestData.size()+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("scaner.dev"));
								// clear all top level data structures used by multiply methods without mutual exclusion process.
								ipRequestArtNoTexts.clear();
								ipRequestSerNoTexts.clear();
								ipRequestMacTexts.clear();
								ipRequestCompositiesColors.clear();
								ipRequestComposities.clear();
								ipRequestDhcpCombos.clear();
								ipRequestIpTexts.clear();
								ipRequestMaskTexts.clear();
								ipRequestGateTexts.clear();
								ipRequestNameTexts.clear();
								ipRequestG6PassTexts.clear();
								ipRequestSendButtons.clear();
								ipRequestAddButtons.clear();
								// clear internal data structures
								ipRequestData.clear();
								ipRequestInBufor.clear();
								ipRequestKeyCounter.clear();
								ipRequestAddItem.clear();
								ipRequestDataTmp.clear();
								ipRequestInBuforTmp.clear();
								ipRequestAddItemTmp.clear();
								ipRequestCompositiesColorsTmp.clear();
								alCbDhcp.clear();
								alCbDhcp = null;
								alBtSend.clear();
								alBtSend = null;
								alTxtGate.clear();
								alTxtGate = null;
								alTxtMask.clear();
								alTxtMask = null;
								alTxtG6Pass.clear();
								alTxtG6Pass = null;
								// clear hash maps
								if (ipAddresses != null){
									ipAddresses.clear();
									ipAddresses = null;
								}
								// The duplicate map is cleared, so a new dialog does not start
								// with old red marks.
								if (duplicates != null)
									duplicates.clear();
								// config_data is emptied but not set to null, so markEntry finds
								// no rows until a new file is loaded.
								if (config_data != null)
									config_data.clear();
								// reset counters
								partCounter = 0;
								// cancel discovery process for server
								if (al.nmpClientMode) {
									// In client mode the server's discovery procedure is ended;
									// any exception while doing so is ignored.
									try {
										if (serverMacDiscovery != null){
											serverMacDiscovery.finishDiscoveryProcedure();
											serverMacDiscovery = null;
										}
									} catch (Exception e2) {}
								}
							}
						});
						// open window
						ipReqShell.setLocation(10, 10);
						// GuiActions.calculateWindowSize gives the size; when it returns null the
						// shell is packed to fit its content.
						ipReqShell.setMinimumSize(400, 300);
						Point windowSize = GuiActions.calculateWindowSize(ipReqShell);
						if (windowSize == null)
							ipReqShell.pack();
						else
							ipReqShell.setSize(windowSize);
						ipReqShell.open();
						
						// check table for duplicated IPs in frames
						detectDuplicatedIps(table);
						// refresh device number in 'deviceCounter' field
						if (deviceCounter != null) {
							if (!deviceCounter.isDisposed()) {
								// With found-new unticked, it counts entries whose IP is not in
								// the device list; with it ticked, the filter has already removed
								// listed devices, so every shown entry counts. The total adds the
								// hidden entries.
								int newDev = 0;
								if (!btShowAll.getSelection()){
									Object[] keySet = ipRequestData.keySet().toArray();
									for (int i=0; i<keySet.length; i++){
										if (!DevicesList.getDevicesListInstance().containsDevice(ipRequestData.get(keySet[i])[1]))
											newDev++;
									}
								}else{
									newDev = ipRequestData.size();
								}
								deviceCounter.setText(al.bundle.getString("deviceDiscovery.discoveredDevicesCount")+": "+(ipRequestData.size()+ipRequestDataTmp.size())+", "+al.bundle.getString("scaner.foundNew")+": "+newDev);
							}
						}
						
						// Main event loop
						while (!ipReqShell.isDisposed ()) {
							// A nested event loop inside the asyncExec runnable. This call does
							// not return until the dialog closes, and frames queued by later calls
							// are dispatched from inside this loop.
							if (!ipReqShell.getDisplay().readAndDispatch ()) ipReqShell.getDisplay().sleep ();
						}
						
						// Cleared after the loop, so the next frame builds a new dialog.
						ipReqShell = null;
					}else{
						// Constructing part
						
						// add row objects (up to the display limit) and assign mac address value (to MAC column)
						// If MAC address does not exists in Map displays it (increase the window)
						if (ipRequestComposities.size() < displayLimit && !ipRequestComposities.containsKey(table[5]) && ((newEntry&&!internal&&(partCounter+1)==of)||(!newEntry&&internal))){
							// Add first row - disable button - text containing Mac address
							GridData gd = new GridData();
							// A row is added only while fewer than displayLimit rows exist and
							// this key has none, and only for a new scanner entry while the last
							// page is shown or for a redisplay. Example: with 60 entries on page 1
							// (partCounter 0) the new entry gets no row, because of is 2; after
							// Next it is drawn.
							gd.grabExcessHorizontalSpace = true;
							gd.horizontalAlignment = GridData.FILL;
							
							final Text txtArtNo = new Text(displayIpReq,SWT.BORDER);
							if (table[6].indexOf("MSxxx") == -1){
								// standard article number - device with certificate
								txtArtNo.setText(table[6]);
							}else{
								// device identifier instead the article number - disposable device
								txtArtNo.setText(table[12]);
							}
							txtArtNo.setLayoutData(gd);
							txtArtNo.setEnabled(Nmpv2LicenseManager.getLicenseManager().isModeProduction());
							// Serial number
							gd = new GridData();
							gd.horizontalAlignment = GridData.FILL;
							final Text txtSerialNo = new Text(displayIpReq,SWT.BORDER);
							txtSerialNo.setText(table[7]);
							txtSerialNo.setLayoutData(gd);
							txtSerialNo.setEnabled(Nmpv2LicenseManager.getLicenseManager().isModeProduction());
							// MAC address
							gd = new GridData();
							gd.horizontalAlignment = GridData.FILL;
							final Text txtMac = new Text(displayIpReq,SWT.BORDER);
							txtMac.setText(ipv6?table[5].replaceAll("IPv6_", ""):table[5]);
							txtMac.setLayoutData(gd);
							txtMac.setEnabled(false);
							
							// add combo and send button to frame.
							gd = new GridData();
							gd.horizontalAlignment = GridData.FILL;
							final Combo cbDhcp = new Combo(displayIpReq,SWT.BORDER|SWT.READ_ONLY);
							if (!ipv6){
								cbDhcp.add(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt425"));
								cbDhcp.add("DHCP");							
								if (buforIn[0] == '\131'){
									cbDhcp.add("DHCP WITH SCRIPT");
								}
								
								//set item selected on combo box
								try {
									if (table[0].equals("0"))
										cbDhcp.select(0);
									else if(table[0].equals("1"))
										cbDhcp.select(1);
									else if(table[0].equals("2"))
										cbDhcp.select(2);
									else
										cbDhcp.select(1);
								} catch (Exception e) {
									// Here the catch falls back to index 1.
									cbDhcp.select(1);
								}
							}
							else {
								cbDhcp.setEnabled(false);
							}
							cbDhcp.setLayoutData(gd);
							if (alCbDhcp == null)
								alCbDhcp = new ArrayList<Combo>();
							alCbDhcp.add(cbDhcp);
							
							gd = new GridData();
							gd.widthHint = 120;						
							final Text ip = new Text(displayIpReq, SWT.BORDER);
							ip.setText(table[1]);
							ip.setLayoutData(gd);						
							ip.addModifyListener(new ModifyListener() {							
								@Override
								public void modifyText(ModifyEvent e) {
									ipRequestData.get(table[5])[1] = ip.getText();								
								}
							});
							if (ipv6 || table[0].equals("1")||table[0].equals("2"))
								ip.setEnabled(false);
							
							gd = new GridData();
							gd.widthHint = 120;
							final Text mask = new Text(displayIpReq,SWT.BORDER);
							mask.setText(ipv6?"":table[2]);
							mask.setLayoutData(gd);
							mask.addModifyListener(new ModifyListener() {							
								@Override
								public void modifyText(ModifyEvent e) {
									ipRequestData.get(table[5])[2] = mask.getText();								
								}
							});
							if (ipv6 || table[0].equals("1")||table[0].equals("2")) 
								mask.setEnabled(false);
							if (alTxtMask == null)
								alTxtMask = new ArrayList<Text>();
							alTxtMask.add(mask);
							
							gd = new GridData();
							gd.widthHint = 120;	
							final Text gate = new Text(displayIpReq,SWT.BORDER);
							gate.setText(ipv6?"":table[3]);
							gate.setLayoutData(gd);
							gate.addModifyListener(new ModifyListener() {							
								@Override
								public void modifyText(ModifyEvent e) {
									ipRequestData.get(table[5])[3] = gate.getText();
								}
							});
							if (ipv6 || table[0].equals("1")||table[0].equals("2")) 
								gate.setEnabled(false);
							if (alTxtGate == null)
								alTxtGate = new ArrayList<Text>();
							alTxtGate.add(gate);
							
							gd = new GridData();
							gd.widthHint = 120;	
							final Text desc = new Text(displayIpReq,SWT.BORDER);
							desc.setTextLimit(25);
							desc.setText(table[4]);
							desc.setLayoutData(gd);
							desc.setEditable(ipv6?false:true);
							desc.addModifyListener(new ModifyListener() {							
								@Override
								public void modifyText(ModifyEvent e) {
									ipRequestData.get(table[5])[4] = desc.getText();								
								}
							});
							
							// add material to send frame
							gd = new GridData();
							gd.widthHint = 100;
							final Text pass = new Text(displayIpReq,SWT.BORDER|SWT.PASSWORD);
							pass.setLayoutData(gd);
							pass.setEnabled(ipv6?false:buforIn[0] == (byte)0x59);
							// check if the device login was known before and insert password
							if (buforIn[0] == (byte)0x59 && !ipv6){
								if (DevicesList.getDevicesListInstance().containsDevice(table[1]) && 
										DevicesList.getDevicesListInstance().getDeviceObject(table[1]) != null){
									if (DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserNameG6().equals("admin"))
										pass.setText(DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6()!=null?
												DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6():"");
								}else if (!DevicesList.getDevicesListInstance().containsDevice(table[1])){
									if (al.getApplicationConfigData().get("ssUnameG6").equals("admin")){
										pass.setText(al.getApplicationConfigData().get("ssPassG6")!=null?
												al.getApplicationConfigData().get("ssPassG6"):"");
									}
								}
								// or set the password if 'Fill all' was pressed
								if (fillAllPressed && !fillAllPassword.equals(""))
									pass.setText(fillAllPassword!=null?fillAllPassword:"");
							}
							if (alTxtG6Pass == null)
								alTxtG6Pass = new ArrayList<Text>();
							alTxtG6Pass.add(pass);
							
							gd = new GridData();
							gd.grabExcessHorizontalSpace = true;
							gd.horizontalAlignment = GridData.FILL;
							cbDhcp.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									if (cbDhcp.getSelectionIndex() == 1 || cbDhcp.getSelectionIndex() == 2){
										ip.setEnabled(false);
										mask.setEnabled(false);
										gate.setEnabled(false);
									}else{
										ip.setEnabled(true);
										mask.setEnabled(true);
										gate.setEnabled(true);
									}
								}
							});
							Button btSend = new Button(displayIpReq,SWT.PUSH);
							btSend.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.send"));
							btSend.setLayoutData(gd);
							btSend.setEnabled(ipv6?false:true);
							if (alBtSend == null)
								alBtSend = new ArrayList<Button>();
							alBtSend.add(btSend);
							
							gd = new GridData();
							gd.widthHint = 10;
							gd.heightHint = 10;
							gd.horizontalAlignment = GridData.CENTER;
							final Composite comp = new Composite(displayIpReq,SWT.BORDER);
							comp.setLayoutData(gd);
							
							// store row objects by MAC address
							ipRequestArtNoTexts.put(table[5], txtArtNo);
							ipRequestSerNoTexts.put(table[5], txtSerialNo);
							ipRequestMacTexts.put(table[5], txtMac);
							ipRequestComposities.put(table[5], comp);
							ipRequestDhcpCombos.put(table[5], cbDhcp);
							ipRequestIpTexts.put(table[5], ip);
							ipRequestMaskTexts.put(table[5], mask);
							ipRequestGateTexts.put(table[5], gate);
							ipRequestNameTexts.put(table[5], desc);
							ipRequestG6PassTexts.put(table[5], pass);
							// After storing the widgets, a remembered status colour is applied to
							// the new square, so a row sent on another page keeps its colour.
							ipRequestSendButtons.put(table[5], btSend);
							// update color
							if (ipRequestCompositiesColors.containsKey(table[5])) comp.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(ipRequestCompositiesColors.get(table[5])));
							
							//addSelection
							btSend.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// The frame is read at click time, so the newest frame for
									// this key decides both the validation and the sender.
									byte[] buforIn = ipRequestInBufor.get(table[5]);
									if ((buforIn!=null && 
											(buforIn[0] == (byte)0x59||
													(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))) &&
											(!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.getText()) ||
													!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(mask.getText()) || 
													!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(gate.getText()))||
													(buforIn!=null && buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7 && 
													!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.getText())))
									{
										MessageBox mb = new MessageBox(ipReqShell, SWT.ICON_ERROR);
										mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error1"));
										mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error2"));
										mb.open();
									}else{
										comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
										ipRequestCompositiesColors.put(table[5], SWT.COLOR_YELLOW);
										ipRequestData.get(table[5])[0] = cbDhcp.getSelectionIndex()+"";
										ipRequestData.get(table[5])[1] = ip.getText();
										ipRequestData.get(table[5])[2] = mask.getText();
										ipRequestData.get(table[5])[3] = gate.getText();
										ipRequestData.get(table[5])[4] = desc.getText();
										if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()){
											if (ipRequestData.get(table[5])[6].indexOf("MSxxxxxx") != -1){
												// device identifier instead the article number - disposable device
												ipRequestData.get(table[5])[12] = txtArtNo.getText();
											}else{
												// standard article number - device with certificate
												ipRequestData.get(table[5])[6] = txtArtNo.getText();
											}
											ipRequestData.get(table[5])[7] = txtSerialNo.getText();
										}
										// send udp datagram
										if (al.nmpClientMode){
											// send the packet thought server
											try {
												// test if its eMpire packet
												if (buforIn!=null &&
													(buforIn[0] == (byte)0x59||
															(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
													serverMacDiscovery.sendIpRequest(ipRequestData.get(table[5]),ipRequestInBufor.get(table[5]),
															ipRequestG6PassTexts.get(table[5]).isEnabled()?ipRequestG6PassTexts.get(table[5]).getText():null);
													comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
													ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
												// its msp1000 packet - use special class
												} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
													new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
													comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
													ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
												}
											} catch (Exception e2) {
											}										
										}else{
											// send udp packets directly
											if (buforIn!=null &&
												(buforIn[0] == (byte)0x59||
													(buforIn[0] == (byte)0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte)0xD7 && buforIn[3] == (byte)0x5C))){
												// its eMpire packet - use eMpire class with password securtiy
												new UdpDatagramOperations().sendIpRequest(ipRequestData.get(table[5]),ipRequestInBufor.get(table[5]), ipRequestG6PassTexts.get(table[5]).isEnabled()?ipRequestG6PassTexts.get(table[5]).getText():null);
											} else if (buforIn!=null && buforIn[0] == (byte)0x00 && buforIn[1] == (byte)0x00 && buforIn[2] == (byte)0x00 && (buforIn[3]&0xFF) == 0xF7){
												// its Msp1000 packet - use Msp1000 class
												new Msp1000IpOperations().sendIpConfiguration(table[1], table[5]);
												comp.setBackground(comp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
												ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
											}
										}
									}
								}
							});
							
							gd = new GridData();
							gd.horizontalAlignment = GridData.CENTER;
							final Button btAdd = new Button(displayIpReq,SWT.CHECK);
							btAdd.setLayoutData(gd);
							// Restores the tick from ipRequestAddItem, so paging and search do not
							// lose selections.
							btAdd.setSelection(ipRequestAddItem.containsKey(table[5])?ipRequestAddItem.get(table[5]):false);
							btAdd.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									ipRequestAddItem.put(table[5], btAdd.getSelection());
								}
							});
							// block used to disable add button when item with specified mac is existing in main device list.
							if (DevicesList.getDevicesListInstance().containsDevice(table[1])){
								// The map is also set to true, keeping Select all and Add selected
								// consistent with the locked box.
								btAdd.setSelection(true);
								btAdd.setEnabled(false);
								// synchronize with value in ipRequestAddItem hashmap
								ipRequestAddItem.put(table[5], true);
							}
							ipRequestAddButtons.put(table[5], btAdd);
							
							// Set the size of the scrolled content
							displayIpReq.layout();
							// Re-lays out and resizes the scrolled content after each appended
							// row.
							Point pt = displayIpReq.computeSize (SWT.DEFAULT, SWT.DEFAULT);
							displayIpReq.setSize (pt);
							displayIpReq.getParent().update();
							// because there is no information in udp response -> combobox must be update manually.
							if (buforIn[0] == (byte)0x4D || buforIn[0] == (byte)0x53){// dhcp setting
								// Same per-frame locking as when the first row is built: 0x4D and
								// 0x53 frames are read-only, and 0x53 frames are also blanked.
								cbDhcp.select(0);
								cbDhcp.setEnabled(false);
								ip.setEnabled(false);
								mask.setEnabled(false);
								gate.setEnabled(false);
								desc.setEnabled(false);
								btSend.setEnabled(false);
								if (buforIn[0] == (byte)0x53){
									txtMac.setText("");
									mask.setText("");
									gate.setText("");
									desc.setText("");
								}
							}else if (buforIn[0] == 0x00 && buforIn[1] == 0x00 && buforIn[2] == 0x00 && (buforIn[3]&0xFF) == 0xF7){ // dhcp setting
								cbDhcp.select(0);
								cbDhcp.setEnabled(false);
								mask.setEnabled(false);
								mask.setText("");
								gate.setEnabled(false);
								gate.setText("");
								desc.setEnabled(false);
								desc.setText("");
							}else if(table[12].equals("!UTEPO!")){ // uTEpo manufacturer's frames
								cbDhcp.setEnabled(false);
								mask.setEnabled(false);
								mask.setText("");
								gate.setEnabled(false);
								gate.setText("");
								desc.setEnabled(false);
								desc.setText("");
								btSend.setEnabled(false);
							}
							// mark entry
							markEntry(table[5]);
						// update GUI values of object assigned to specific MAC address
						}else{
							// update row objects only for entries whose IP request was sent (yellow status) -> not refreshing all objects
							if (ipRequestCompositiesColors != null){
								// Entered for a key that already has a row or was not drawn. Only
								// a row whose colour is yellow, meaning a request was sent, and a
								// frame coming from a scanner lead to a recolour.
								if (ipRequestCompositiesColors.containsKey(table[5])){
									if (ipRequestCompositiesColors.get(table[5]) == SWT.COLOR_YELLOW && !internal){											
										// If previous and current frames are the same -> change the color to green -> else red
										String[] prev_table = ipRequestData.get(table[5]);
										String[] new_table = table;
										boolean frames_equal = false;
										int color = SWT.COLOR_DARK_GREEN;
										if (prev_table!=null && new_table!=null && prev_table.length == new_table.length){
											// continue search - need to update color
											frames_equal = true;
											for (int i=0; i<prev_table.length; i++){
												// if dhcp configuration delivered -> skip comparing ip, mask and gateway address fields
												if (new_table[0].equals("1") || new_table[0].equals("2") ){
													if (i==1 || i==2 || i==3)
														continue;
												}														
												if (!prev_table[i].equals(new_table[i])){
													frames_equal = false;
													break;
												}
											}
											ipRequestCompositiesColors.put(table[5], frames_equal?SWT.COLOR_DARK_GREEN:SWT.COLOR_RED);
											color = frames_equal?SWT.COLOR_DARK_GREEN:SWT.COLOR_RED;
										}else{// case when prev table is missing or has other length - for example disconnect server event.
											// When the old table is missing or has a different
											// length, the status is simply set to dark green.
											ipRequestCompositiesColors.put(table[5], SWT.COLOR_DARK_GREEN);
											color = SWT.COLOR_DARK_GREEN;
										}										
										if (ipRequestComposities != null)
											if (ipRequestComposities.containsKey(table[5]))
												if (ipRequestComposities.get(table[5]) != null)
													if (!ipRequestComposities.get(table[5]).isDisposed()){
														// The square takes the new colour, the IP field
														// shows the reported IP, and the password pre-fill
														// is applied again for that IP.
														ipRequestComposities.get(table[5]).setBackground(GuiDisplay.getDisplayInstance().getSystemColor(color));
															if (ipRequestIpTexts != null){
																if (ipRequestIpTexts.containsKey(table[5])){
																	if (!ipRequestIpTexts.get(table[5]).isDisposed()){
																		ipRequestIpTexts.get(table[5]).setText(table[1]);
																		// update password field
																		if (DevicesList.getDevicesListInstance().containsDevice(table[1]) && 
																				DevicesList.getDevicesListInstance().getDeviceObject(table[1]) != null){
																			if (DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserNameG6().equals("admin"))
																				ipRequestG6PassTexts.get(table[5]).setText(DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6()!=null?
																						DevicesList.getDevicesListInstance().getDeviceObject(table[1]).getSecuredSessionUserPasswordG6():"");
																		}else if (!DevicesList.getDevicesListInstance().containsDevice(table[1])){
																			if (al.getApplicationConfigData().get("ssUnameG6").equals("admin")){
																				ipRequestG6PassTexts.get(table[5]).setText(al.getApplicationConfigData().get("ssPassG6")!=null?
																						al.getApplicationConfigData().get("ssPassG6"):"");
																			}
																		}
																		// or set the password if 'Fill all' was pressed
																		if (fillAllPressed && !fillAllPassword.equals(""))
																			ipRequestG6PassTexts.get(table[5]).setText(fillAllPassword!=null?fillAllPassword:"");
																	}
																}
															}
															if (ipRequestAddButtons != null){
																if (ipRequestAddButtons.containsKey(table[5])){
																	if (!ipRequestAddButtons.get(table[5]).isDisposed()){
																		// check status of ip object (if in main devic list or not)
																		if (DevicesList.getDevicesListInstance().containsDevice(table[1])){
																			ipRequestAddButtons.get(table[5]).setSelection(true);
																			ipRequestAddButtons.get(table[5]).setEnabled(false);
																		}else{
																			ipRequestAddButtons.get(table[5]).setSelection(false);
																			ipRequestAddButtons.get(table[5]).setEnabled(true);
																		}
																	}
																}
															}
													}
										// mark entry
										markEntry(table[5]);
									}
								}
							}
							// update data
							ipRequestData.put(table[5], table);
							// Together with the line above, the new frame replaces the stored one
							// only after the comparison has read the old table. Off-page entries
							// also arrive here, so their data stays current.
							ipRequestInBufor.put(table[5], buforIn);
						}
						// check table for duplicated IPs in frames
						detectDuplicatedIps(table);
						// refresh device number in 'deviceCounter' field when new element was discovered.
						if (deviceCounter != null) {
							if (!deviceCounter.isDisposed()) {
								int newDev = 0;
								if (!btShowAll.getSelection()){
									Object[] keySet = ipRequestData.keySet().toArray();
									for (int i=0; i<keySet.length; i++){
										if (!DevicesList.getDevicesListInstance().containsDevice(ipRequestData.get(keySet[i])[1]))
											newDev++;
									}
								}else{
									newDev = ipRequestData.size();
								}
								// The total includes entries hidden by a search, while the new
								// count covers only the shown ones.
								deviceCounter.setText(al.bundle.getString("deviceDiscovery.discoveredDevicesCount")+": "+(ipRequestData.size()+ipRequestDataTmp.size())+", "+al.bundle.getString("scaner.foundNew")+": "+newDev);
							}
						}
					}														
				}
			});
		}
	}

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
				String ipKey = itr.next();
				// all mac addresses assigned to the IP Address
				ArrayList<String> macList = duplicates.get(ipKey);
				if (macList != null) {
					// Only the first list holding this key is changed, then the search stops.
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
				// The first key for an IP starts a new single-entry list.
				ArrayList<String> macs = new ArrayList<>();
				macs.add(table[5]);
				duplicates.put(newIpKey, macs);
			} else {
				// This branch acts only when the IP string itself is stored as a list element,
				// removing it and dropping an emptied list; otherwise the key is appended to the
				// existing list.
				if (duplicates.containsKey(table[1]) && duplicates.get(table[1]).contains(table[1])) {
					duplicates.get(table[1]).remove(table[1]);
					if (duplicates.get(table[1]).size() == 0) {
						duplicates.remove(table[1]);
					}
				} else {
					duplicates.get(newIpKey).add(table[5]);
				}
			}

			// Set when either the old or the new IP group has more than one key.
			boolean duplicatedIps = false;

			// check removed IP
			if (duplicates.containsKey(oldIpKey)) {
				// oldIpKey is null when the key was in no list; HashMap.containsKey(null) is then
				// false, so this block is skipped.
				if (duplicates.get(oldIpKey) != null) {
					if (duplicates.get(oldIpKey).size() == 1) {
						String macKey = duplicates.get(oldIpKey).get(0);
						if (ipRequestIpTexts.get(macKey) != null) {
							if (!ipRequestIpTexts.get(macKey).isDisposed()) {
								ipRequestIpTexts.get(macKey).setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
							}
						}
					} else if (duplicates.get(oldIpKey).size() == 0) {
						// An emptied list is removed, so it no longer counts in the final scan.
						duplicates.remove(oldIpKey);
					} else {
						// Every key still sharing the old IP keeps a red IP field.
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

			// Un-excluding the label and packing its parent make it take space again, and the
			// shell is re-laid out to fit.
			if (duplicatedIps) {
				duplicateIPdetected.setVisible(true);
				((GridData) duplicateIPdetected.getLayoutData()).exclude = false;
				duplicateIPdetected.getParent().pack();
				duplicateIPdetected.getParent().layout();
				ipReqShell.layout();
				return;
			} else {
				// Neither touched group is shared, but another IP may still be, so all lists are
				// checked before the warning is hidden.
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

				// Visibility and layout exclusion are set together, so a hidden warning takes no
				// space.
				duplicateIPdetected.setVisible(setLabelVisible);
				((GridData) duplicateIPdetected.getLayoutData()).exclude = !setLabelVisible;
				duplicateIPdetected.getParent().pack();
				duplicateIPdetected.getParent().layout();
				ipReqShell.layout();
				return;
			}
		} catch (Exception e) {
			// Any failure is only logged, leaving the colours as they were.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Performs discovery using Server deviceDiscovery. Has to get instance of Server deviceDiscovery class and perform discovery.
	 * Displays GUI showing what is going on and closes it if discovery is finished.
	 */
	public void discover_ClientServer() {
		// discovery using ServerMACDiscovery
		Shell sShell = GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell();
		// Creates widgets and runs an event loop, so it must be called on the UI thread. The modal
		// progress window is centred on the main window.
		final Shell progresShell = new Shell(sShell, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		progresShell.setText(al.bundle.getString("info.txt1155"));
		// Example: a main window at x=100 and 800 wide gives x = 100 + 400 - 150 = 350, which
		// centres the 300-pixel progress window.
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
		ProgressBar bar = new ProgressBar(grp, SWT.HORIZONTAL | SWT.INDETERMINATE);
		bar.setLayoutData(gridData);

		// A one-element array lets the worker thread set a flag that the shell listener reads.
		// User close attempts are refused until the flag is true.
		final boolean[] closeProgress = new boolean[1];

		// The worker starts the server scan, waits a fixed 30 seconds, fetches the results, closes
		// the progress window and passes each result to displayIpRequest as a scanner frame. With
		// no results it ends the server procedure right away; otherwise the procedure stays open
		// until the dialog is disposed.
		Thread thread = new Thread() {
			@Override
			public void run() {
				HashMap<String[], byte[]> results = null;
				try {

					// The server is told which methods to use from the five flags. Whether
					// non-SelveVio SNMP devices are included comes from the
					// "disoverNonMsSnmpDevices" config value.
					serverMacDiscovery = ClientCommands.getClientCommands().getServerMacDiscovery();
					serverMacDiscovery.deviceDiscovery(al.getApplicationConfigData().get("disoverNonMsSnmpDevices").equals("true"), macDiscovery, udpDiscovery, utepoDiscovery, snmpDiscovery, msp1000Discovery);
					// wait 30s until discovery is executed
					Thread.sleep(30000l);
					// The results map each table array to its raw frame, matching
					// displayIpRequest's parameters.
					results = serverMacDiscovery.getDiscoveryResults();
					// Set before the close request, so the shellClosed listener lets the window
					// close.
					closeProgress[0] = true;

					// syncExec makes the worker wait until the progress window is closed on the UI
					// thread.
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							if (progresShell == null || progresShell.isDisposed()) {
								return;
							}
							progresShell.close();
						}
					});

					if (results != null && results.size() != 0) {
						Object[] keySet = results.keySet().toArray();
						for (Object tab : keySet) {
							// displayIpRequest only queues work, so all results are queued
							// quickly. The first one builds the dialog and runs its nested loop,
							// which dispatches the rest.
							displayIpRequest((String[]) tab, results.get(tab), false);
						}
					} else {
						serverMacDiscovery.finishDiscoveryProcedure();
						serverMacDiscovery = null;
					}
				} catch (Exception e) {
					// On failure the server reference is dropped and the error is logged before
					// the progress window is asked to close.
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
		// Started before the window opens; the window's own loop below keeps the UI responsive
		// meanwhile.
		thread.start();

		// Vetoes every close request until closeProgress is true.
		progresShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				e.doit = closeProgress[0];
			}
		});
		// Blocks this call until the progress window is disposed.
		progresShell.open();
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
		// Nothing is shown while the main application window is missing or disposed.
		if (GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell() == null || GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell().isDisposed()) {
			// application not running
			return;
		}
		GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
			@Override
			public void run() {
				// In message mode only a device event for the IP in tab[0] is raised, and no
				// window opens.
				if (message) {
					EventManager.getEventManager().deviceEvent(
							tab[0],
							EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ip") + " - " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"), true);
					return;
				}

				// The icon is kept in an array so the dispose listener can reach it. SWT images
				// hold system resources, so it is disposed together with the shell.
				final Image[] windowImage = new Image[1];
				try {
					// A missing resource leaves the window without an icon, and read errors are
					// ignored.
					InputStream is = this.getClass().getResourceAsStream("/images/app_img/app.ico");
					if (is != null) {
						windowImage[0] = new Image(GuiDisplay.getDisplayInstance(), is);
						is.close();
					}
				} catch (IOException e1) {
				}

				// A local shell, separate from the discovery dialog's ipReqShell field.
				final Shell ipReqShell = new Shell(GuiDisplay.getDisplayInstance(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
				ipReqShell.setLocation(100, 50);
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
				// The tab layout here is [0] IP, [1] gateway, [2] mask, [3] MAC shown in the title
				// and [4] description, which differs from the discovery tables.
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
						// All three addresses must be valid IPv4. The edited values are then
						// written back into tab at the same indices, sent with sendBootP and the
						// window closes.
						if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtIp.getText()) && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtMask.getText())
								&& ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtGate.getText())) {

							tab[0] = txtIp.getText();
							tab[2] = txtMask.getText();
							tab[1] = txtGate.getText();
							tab[4] = txtDescription.getText();

							// The original received frame is passed along with the edited values.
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

				// Frees the icon once the window is gone.
				ipReqShell.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (windowImage[0] != null) {
							windowImage[0].dispose();
						}
					}
				});
				// Nested event loop inside the asyncExec runnable; it returns only after the
				// window is closed.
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
			// Only keys with a MAC field on screen are marked; other rows are marked when they are
			// next drawn.
			markEntry((String) mac);
		}
	}

	/**
	 * Allows to mark single entry for particular MAC address based on configuration file.
	 * @param mac - original MAC address as received during {@link #displayIpRequest(String[], byte[], boolean)}.
	 */
	private void markEntry(String mac) {
		// Without a loaded configuration, rows keep their default colour.
		if (config_data == null) {
			return;
		}
		// check if config_data contains this MAC address
		if (config_data.containsKey(mac)) {
			// The CSV row is compared with values decoded from the raw frame where the frame
			// format is known, and with the stored, possibly edited table values otherwise.
			String[] file_data = config_data.get(mac);
			String[] current_data = ipRequestData.get(mac);
			byte[] current_buforIn = ipRequestInBufor.get(mac);

			// Nothing is marked unless the CSV row, the stored data, the frame and an undisposed
			// MAC field all exist.
			if (file_data != null && current_data != null && current_buforIn != null) {
				if (ipRequestMacTexts.containsKey(mac)) {
					if (ipRequestMacTexts.get(mac) != null) {
						if (!ipRequestMacTexts.get(mac).isDisposed()) {
							// comparing received values to configuration

							boolean validConfiguration = true;

							// dhcp
							String current_dhcp = current_data[0];
							// 4, -14, -41 and 92 are the signed byte values of the header 04 F2 D7
							// 5C. For these frames the DHCP state is byte 68: zero gives "0",
							// anything else gives "1".
							if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
								if (current_buforIn[68] == 0x00) {
									current_dhcp = "0";
								} else {
									current_dhcp = "1";
								}
							} else {
								// new discovery format
								if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
									// Frames starting with 0x59 whose second byte has its high bit
									// set and a low seven-bit value of at least 2 are decoded with
									// getDataFrom_DISCOVERY_Y_frame. Other frames keep the stored
									// table value.
									DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
									current_dhcp = udp.getDataFrom_DISCOVERY_Y_frame("DHCP", current_buforIn);
								}
							}
							// &= accumulates the checks, so any mismatch makes the final colour
							// orange.
							validConfiguration &= file_data[0].equals(current_dhcp);

							// IP, mask and gateway are compared only when the device reports DHCP
							// code "0"; with DHCP on, only the DHCP code and the name count.
							if (current_dhcp.equals("0")) {
								// dhcp off so check ip mask and gate

								// ip
								String current_ip = current_data[1];
								if (current_buforIn[0] == 4 && current_buforIn[1] == -14 && current_buforIn[2] == -41 && current_buforIn[3] == 92) {
									current_ip = "";
									// Bytes 8 to 11 each go through
									// UdpDatagramOperations.getStringData and are joined with
									// dots; the i < 11 test avoids a trailing dot.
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
									// The mask comes from bytes 12 to 15, built the same way.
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
									// The gateway comes from bytes 16 to 19, built the same way.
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
								// The name is the 25 bytes starting at offset 43, the same length
								// as the name field's limit.
								byte[] copy = new byte[25];
								System.arraycopy(current_buforIn, 43, copy, 0, copy.length);
								// Null characters are removed first. new String(byte[]) decodes
								// with the platform default charset.
								String data = new String(UdpDatagramOperations.deleteNullCharacters(copy));
								current_name = data;
							} else {
								// new discovery format
								if ((current_buforIn[0] == (byte) 0x59) && ((current_buforIn[1] & 0x80) == 0x80) && ((current_buforIn[1] & 0x7F) >= 0x02)) {
									DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
									current_name = udp.getDataFrom_DISCOVERY_Y_frame("NAME", current_buforIn);
								}
							}
							// Last check; the MAC field then turns pastel green when every
							// compared value matched and pastel orange otherwise.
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
