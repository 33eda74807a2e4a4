package com.selvevio.tools.deviceDiscovery;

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

/*
 * Starts device discovery (UDP, SNMP and MSP1000 scans on background threads)
 * and holds the state of the IP request dialog.
 */
public class DeviceDiscovery implements IpRequestDisplayerInterface {
	/**
	 * Private constructor, so instances come from getInstance; it reads the ApplicationLogic
	 * singleton at creation.
	 */
	private DeviceDiscovery() {
		al = ApplicationLogic.getApplicationLogicInstance();
	}

	public static DeviceDiscovery deviceDiscovery = null;

	/**
	 * Lazily creates the single instance on first call and returns that same instance afterwards.
	 */
	public static DeviceDiscovery getInstance() {
		if (deviceDiscovery == null) {
			deviceDiscovery = new DeviceDiscovery();
		}
		return deviceDiscovery;
	}

	private ApplicationLogic al = null;
	private HashMap<String, String[]> config_data = null;

	private boolean discovery_in_progress_udp = false;
	private boolean discovery_in_progress_snmp = false;
	private boolean macDiscovery = true;
	private boolean udpDiscovery = true;
	private boolean utepoDiscovery = true;
	private boolean snmpDiscovery = true;
	private boolean msp1000Discovery = true;

	public void discover(final boolean macDiscovery, final boolean udpDiscovery, final boolean utepoDiscovery,
			final boolean snmpDiscovery, final boolean msp1000Discovery) {

		this.macDiscovery = macDiscovery;
		this.udpDiscovery = udpDiscovery;
		this.utepoDiscovery = utepoDiscovery;
		this.snmpDiscovery = snmpDiscovery;
		this.msp1000Discovery = msp1000Discovery;

		// In client mode none of the local UDP, SNMP or MSP1000 scans run here.
		if (al.nmpClientMode) {
			discover_ClientServer();
		} else {
			// The MAC and Utepo requests run on the calling thread; only the UDP scan gets its own
			// thread.
			if (macDiscovery || udpDiscovery) {
				if (macDiscovery) {
					new UdpDatagramOperations().releaseSwitchIpRequest();
				}
				if (udpDiscovery) {
					// Skips starting a second UDP scan while one is running; the flag clears only
					// after autoDiscovery returns.
					if (!discovery_in_progress_udp) {
						new Thread(new Runnable() {
							public void run() {
								discovery_in_progress_udp = true;
								// The scan reports results to the shared singleton through the
								// static field, not through a captured this.
								new UdpDatagramOperations().autoDiscovery(deviceDiscovery);
								discovery_in_progress_udp = false;
							}
						}).start();
					}
				}
				if (utepoDiscovery) {
					new UdpDatagramOperations().releaseUtepoDiscovery();
				}
			}

			// SNMP and MSP1000 scans share one thread and one busy flag, so the MSP1000 scan
			// starts only after the SNMP scan returns.
			if (snmpDiscovery || msp1000Discovery) {
				// While a scan thread is running, a second call starts no new SNMP or MSP1000
				// scan; the flag clears only when both scans have returned.
				if (!discovery_in_progress_snmp) {
					new Thread(new Runnable() {
						public void run() {
							discovery_in_progress_snmp = true;

							// Inside the threads these names are the method's final parameters,
							// which shadow the fields, so each thread uses the values passed to
							// this call.
							if (snmpDiscovery) {
								new DeviceGetSetDataSNMP(null,
										(String) al.getApplicationConfigData().get("defSnmpGet"),
										(String) al.getApplicationConfigData().get("defSnmpSet"),
										(String) al.getApplicationConfigData().get("defSnmpUsmUser"),
										(String) al.getApplicationConfigData().get("defSnmpAuthAlg"),
										(String) al.getApplicationConfigData().get("defSnmpAuthPass"),
										(String) al.getApplicationConfigData().get("defSnmpPrivAlg"),
										(String) al.getApplicationConfigData().get("defSnmpPrivPass"),
										(String) al.getApplicationConfigData().get("defSnmpContext"),
										1, 10, al).scanForSnmpDevices(
														deviceDiscovery, ((String) al
																.getApplicationConfigData()
																.get("disoverNonMsSnmpDevices")).equals("true"));
							}
							if (msp1000Discovery) {
								new Msp1000IpOperations().autoDiscovery(deviceDiscovery);
							}

							discovery_in_progress_snmp = false;
						}
					}).start();
				}
			}
		}
	}

	private Shell ipReqShell = null;
	private Composite displayIpReq = null;
	private ArrayList<Combo> alCbDhcp = null;
	private ArrayList<String> ipAddresses = null;
	private ArrayList<Text> alTxtMask = null;
	private ArrayList<Text> alTxtGate = null;
	private ArrayList<Text> alTxtG6Pass = null;
	private ArrayList<Button> alBtSend = null;
	private HashMap<String, String[]> ipRequestData = new HashMap<String, String[]>();
	private HashMap<String, byte[]> ipRequestInBufor = new HashMap<String, byte[]>();
	private ArrayList<String> ipRequestKeyCounter = new ArrayList<String>();
	private HashMap<String, Boolean> ipRequestAddItem = new HashMap<String, Boolean>();
	private HashMap<String, Integer> ipRequestCompositiesColors = new HashMap<String, Integer>();

	private HashMap<String, String[]> ipRequestDataTmp = new HashMap<String, String[]>();
	private HashMap<String, byte[]> ipRequestInBuforTmp = new HashMap<String, byte[]>();
	private HashMap<String, Boolean> ipRequestAddItemTmp = new HashMap<String, Boolean>();
	private HashMap<String, Integer> ipRequestCompositiesColorsTmp = new HashMap<String, Integer>();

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
	private HashMap<String, ArrayList<String>> duplicates = new HashMap<String, ArrayList<String>>();
	private int partCounter = 0;
	private int displayLimit = 50;
	private boolean fillAllPressed = false;
	private String fillAllPassword = null;
	private Text deviceCounter = null;
	private Label duplicateIPdetected = null;
	private Label labelPage = null;
	private Button btPrevious = null;
	private Button btNext = null;
	private Button btShowAll = null;
}
