package com.selvevio.network;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.WellKnownSelvevioTraps;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.SnmpTrapHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.asn1.BER;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.DefaultCounterListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * This class is used to receive SNMP traps over common SNMP interface. This means the SNMP traps will be received by all known IPv4 and IPv6 interfaces of client or server. 
 * This allows the NMP client/server to get the device SNMP traps by the same interface by that device is connected to it.
 *
 */
public class SnmpTrapReceiver 
{
	/**Number of threads to use for processing SNMP requests */
	private int numDispatcherThreads = 10;

    /**The thread pool used for asnchronously processing SNMP requests */
    private ThreadPool threadPool;

    /**User based security model used for SNMPv3 */
    private USM  usm;
	
	/**Indicator if trap receiver for IPv4 was started successfully*/
	private boolean status_ipv4 = false;

	/**IPv4 address of the interface that trap listener is bound to*/
	private Address targetAddress_ipv4;
	/**IPv4 transport mapping of the SNMP trap receiver*/
	private AbstractTransportMapping<?> transport_ipv4;
	/**IPv4 SNMP trap receiver*/
	private Snmp snmp_ipv4;
	
	/**Indicator if trap receiver for IPv6 was started successfully*/
	private boolean status_ipv6 = false;
	/**IPv6 address of the interface that trap listener is bound to*/
	private Address targetAddress_ipv6;
	/**IPv6 transport mapping of the SNMP trap receiver*/
	private AbstractTransportMapping<?> transport_ipv6;
	/**IPv6 SNMP trap receiver*/
	private Snmp snmp_ipv6;

	
	private static SnmpTrapReceiver trapReceiver = null;
	
	/**
	 * This is a static snmp4j setting, so it affects decoding for every Snmp instance in the
	 * process, not just this receiver.
	 */
	static 
	{
		// disable check for BER sequence length
		BER.setCheckSequenceLength(false);
	}
	
	
	private SnmpTrapReceiver()
	{
		CounterSupport.getInstance().addCounterListener(new DefaultCounterListener());
		
        // Create Thread Pool
        this.threadPool = ThreadPool.create("DispatcherPool", numDispatcherThreads); 
		
        byte[] localEngineID = MPv3.createLocalEngineID();
        OctetString octetLocal = new OctetString(localEngineID);
        
        // One USM, with a new local engine ID and boot count 0, is shared by the MPv3 models of
        // both listeners. It is also registered in the global SecurityModels, so both listeners
        // see the same user table.
        usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), octetLocal, 0);
        
        // Engine discovery lets SNMPv3 senders learn this engine ID before sending authenticated
        // traps.
        usm.setEngineDiscoveryEnabled(true);
        
        SecurityModels.getInstance().addSecurityModel(usm);
	}
	
	/**Used to get an instance of singleton pattern class.
	 * @param create - if true and object not exists it is created 
	 * @return returns object instance
	 */
	public static SnmpTrapReceiver getTrapReceiverInstance(boolean create)
	{
		// With create false this returns null if no instance was created yet or if
		// stopSnmpTrapListener has since cleared it.
		if(create && SnmpTrapReceiver.trapReceiver==null) SnmpTrapReceiver.trapReceiver = new SnmpTrapReceiver(); 
		return SnmpTrapReceiver.trapReceiver;
	}
	
	/**
	 * Starts the trap listener for IPv4 and, if IPv6 is used for device communication, the trap listener for IPv6.
	 * SNMP versions 1, 2c and 3 are accepted.
	 */
	public void startSnmpTrapListener()
	{	
		String interfaceAddress = "0.0.0.0";
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
		{
			 // Server (and client-based device configuration dialog)
			interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");	
		}
		else
		{
			interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface"); // non-server mode, use settings from application config properties file
		}
		
		// start trap listener for IPv4
		status_ipv4 = startSnmpTrapListener_ipv4(interfaceAddress);
		
		// start trap listener for IPv6
		if(ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceCommunicationUsed())
		{
			// IPv6 used for device communication
			interfaceAddress = "::";
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
			{
				 // Server (and client-based device configuration dialog)
				interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddressV6", "::");	
			}
			else
			{
				interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6Interface"); // non-server mode, use settings from application config properties file
			}
			// When IPv6 is not used, status_ipv6 is set true below so that status() reports
			// success on the IPv4 listener alone.
			status_ipv6 = startSnmpTrapListener_ipv6(interfaceAddress);
		}
		else
		{
			// no IPv6 trap listener required
			status_ipv6 = true;
		}
	}
	
	/**
	 * This method will start the trap listener for IPv4.
	 * Version 3,
	 * Version 2c
	 * Version 1
	 * @param interfaceAddress address of interface to listen for traps
	 * @return true if the listener was started
	 */
	private boolean startSnmpTrapListener_ipv4(String interfaceAddress)	
	{
		try
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO,EventsConfig.Severity.NOTICE,"SNMP Trap Receiver [IPv4]: starting..." );
			// Each listener gets its own dispatcher, but all dispatchers share one thread pool of
			// numDispatcherThreads workers. The responder captures this dispatcher so INFORM
			// acknowledgements leave through the transport that received them.
			final MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
			
			mtDispatcher.addMessageProcessingModel(new MPv1());
			mtDispatcher.addMessageProcessingModel(new MPv2c());
			mtDispatcher.addMessageProcessingModel(new MPv3(usm));
			
			CommandResponder trapPrinter = new CommandResponder() 
			{
				public void processPdu(CommandResponderEvent event) 
				{
					processTrap(event, mtDispatcher);
				}
			};
	        
			// add all listening interfaces and start trap listener for IPv4 
			targetAddress_ipv4 = GenericAddress.parse("udp:"+interfaceAddress+"/162"); // all interfaces (0.0.0.0) or loopback (127.0.0.1) ...
			if (targetAddress_ipv4 instanceof TcpAddress) 
			{
				TcpAddress addr = (TcpAddress) targetAddress_ipv4;
				transport_ipv4 = new DefaultTcpTransportMapping(addr);
			} 
			else 
			{
				UdpAddress addr = (UdpAddress) targetAddress_ipv4;
				transport_ipv4 = new DefaultUdpTransportMapping(addr);
			}
			snmp_ipv4 = new Snmp(mtDispatcher, transport_ipv4);
			snmp_ipv4.addCommandResponder(trapPrinter);
			
			// A failure to bind port 162, for example because it is already in use, throws here.
			// The catch then reports the listener as not started.
			snmp_ipv4.listen();
			
			// register USM users of the known devices (addUSMUser serves only a started listener)
			status_ipv4 = true;
			initUSMUserEntries();

			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE,EventsConfig.Severity.INFO,"SNMP Trap Receiver [IPv4]: started" );
			return true;
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE,EventsConfig.Severity.ERROR,"SNMP Trap Receiver [IPv4]: not started. " + e.getMessage());
			return false;
		}

	}
	
	/**
	 * This method will start the trap listener for IPv6.
	 * Version 3,
	 * Version 2c
	 * Version 1
	 * @param interfaceAddress address of interface to listen for traps
	 * @return true if the listener was started
	 */
	private boolean startSnmpTrapListener_ipv6(String interfaceAddress)	
	{
		try
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO,EventsConfig.Severity.NOTICE,"SNMP Trap Receiver [IPv6]: starting..." );
			final MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
			
			mtDispatcher.addMessageProcessingModel(new MPv1());
			mtDispatcher.addMessageProcessingModel(new MPv2c());
			mtDispatcher.addMessageProcessingModel(new MPv3(usm));
			
			CommandResponder trapPrinter = new CommandResponder() 
			{
				public void processPdu(CommandResponderEvent event) 
				{
					processTrap(event, mtDispatcher);
				}
			};
	        
			// add listening interface and start trap listener for IPv6 
			targetAddress_ipv6 = GenericAddress.parse("udp:"+interfaceAddress+"/162");
			if (targetAddress_ipv6 instanceof TcpAddress) 
			{
				TcpAddress addr = (TcpAddress) targetAddress_ipv6;
				transport_ipv6 = new DefaultTcpTransportMapping(addr);
			} 
			else 
			{
				UdpAddress addr = (UdpAddress) targetAddress_ipv6;
				transport_ipv6 = new DefaultUdpTransportMapping(addr);
			}
			snmp_ipv6 = new Snmp(mtDispatcher, transport_ipv6);
			snmp_ipv6.addCommandResponder(trapPrinter);
			
			snmp_ipv6.listen();
			
			// register USM users of the known devices (addUSMUser serves only a started listener)
			status_ipv6 = true;
			initUSMUserEntries();

			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE,EventsConfig.Severity.INFO,"SNMP Trap Receiver [IPv6]: started" );
			return true;
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE,EventsConfig.Severity.ERROR,"SNMP Trap Receiver [IPv6]: not started. " + e.getMessage());
			return false;
		}

	}
	
	private void processTrap(CommandResponderEvent event, MessageDispatcher mtDispatcher)
	{
		PDU command = event.getPDU();

		if(command!=null)
		{
			VariableBinding[] vbsTab = command.toArray();
			String address = event.getPeerAddress().toString();
			if(address.indexOf("/")!=-1) address = address.substring(0,address.indexOf("/")); // truncate address
			
			// if this is a nmp beacon, message should be handled as device is active
			if(command.getVariable(new OID("1.3.6.1.4.1.3181.10.6.1.2.1"))!=null && command.getVariable(new OID("1.3.6.1.4.1.3181.10.6.1.2.1")).toString().equals("ALIVE_TEST") && // nmp beacon received!!!
				command.getVariable(new OID("1.3.6.1.4.1.3181.10.6.1.2.10"))!=null && !command.getVariable(new OID("1.3.6.1.4.1.3181.10.6.1.2.10")).toString().contains("#0"))
			{ // update the state of the device
				// Beacons return here, before the INFORM acknowledgement. So a beacon sets no
				// alarm indicator, stores no trap and raises no event. A beacon needs the
				// "ALIVE_TEST" value and a .2.10 value without "#0".
				SnmpTrapHandler.getInstance().handleBeacon(address);
				return;
			}
			// The value -90 is the INFORM type: 0xA6 is 166, and as a signed byte that is 166 -
			// 256 = -90. After the acknowledgement the INFORM is still processed below like any
			// other trap.
			if(command.getType()==-90) // INFORM PDU received
			{
				// acknowledge the INFORM with a response PDU
				try
				{
					// Clone so the received PDU keeps its INFORM type. Below, command.getVariable
					// and, when nothing resolves, command.toString still read the original.
					PDU responsePDU = (PDU)event.getPDU().clone(); // clone 
					
					responsePDU.setType(PDU.RESPONSE); // 0xA2
					responsePDU.setErrorStatus(0); 
					responsePDU.setErrorIndex(0);
					
					mtDispatcher.returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(), 
					event.getSecurityLevel(), responsePDU, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());	
				}
				catch (MessageException mex)
				{
                    System.out.println("Failed to send response on INFORM PDU event ("+event+"): " +
                    mex.getMessage());
				}
			}
			boolean v1Trap = false;
			int generic=-1;
			int specific=-1;
			String enterprise = "";
			
			// trap presentation values
			String g6TrapDescription = null;
			// Values still -1 after the loop are passed to EventManager as they are; eventGroup -1
			// means no group.
			long trapRelevance = -1;
			long trapSeverity = -1;
			int eventGroup = -1; // means no event group
			
			// Only v1 PDUs carry enterprise, generic and specific. For v2c and v3 the name lookup
			// gets "" with -1 and -1.
			if(command instanceof PDUv1) // v1 OID PDU type
			{
				v1Trap = true;
				generic = ((PDUv1)command).getGenericTrap();
				specific = ((PDUv1)command).getSpecificTrap();
				enterprise = ((PDUv1)command).getEnterprise().toString();
			}

			String trapStringResolved = WellKnownSelvevioTraps.getTrapName(enterprise, generic, specific);
			
			// update alarm indicator status in client GUI
			DeviceObject device = null;
			// A trap from an address not in DevicesList is still stored and raised as an event.
			// Only the alarm indicator and data import are skipped.
			if(DevicesList.getDevicesListInstance().containsDevice(address))
			{
				device = DevicesList.getDevicesListInstance().getDeviceObject(address);
				device.setAlarmIndicator(true);
				device.importDataFromTrap(v1Trap, enterprise, generic, specific, vbsTab); // import manufacturer data from non specific trap - rare
			}
			
			for(int i=0; i<vbsTab.length; i++) 
			{
				// mark traps where NMP Server is peer as resended (short_trap will not be available for these traps)
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.5909"))
				{
					// mark traps as resended from nmp server to prevent duplicate logging
					trapStringResolved += ((trapStringResolved.equals(""))?"":" ") + "(Trap resended by NMP Server)";
					continue;
				}
				
				// ignore "system up time" and "trapOID" passed as part of variable bindings for Micrsplid standard traps ... if sent by ALIVE_TEST
				if((vbsTab[i].getOid().toString().equals("1.3.6.1.2.1.1.3.0") || vbsTab[i].getOid().toString().equals("1.3.6.1.6.3.1.1.4.1.0")) 
					&& command.getVariable(new OID("1.3.6.1.4.1.3181.10.6.1.2.1"))!=null) continue;

				// this makes only sense for keep alive traps
				if (vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.5")) continue; // ignore 'physAddrTrapVarbind' passed as part of variable bindings for Micrsplid standard traps
				
				// g6 agent traps... implement the other way for selvevio also...
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.3"))
				{
					// relevance
					trapRelevance = WellKnownSelvevioTraps.mapTrapRelevanceToNmpRelevance(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
					continue;
				}
				
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.4"))
				{
					// severity
					trapSeverity = WellKnownSelvevioTraps.mapTrapSeverityToNmpSeverity(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
					continue;
				}
				
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.10"))
				{
					// description, put in front of the composed trap string
					g6TrapDescription = WellKnownSelvevioTraps.resolveTrap(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
					continue;
				}
				
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.2"))
				{
					// specific
					try
					{
						// A value that is not an integer leaves eventGroup at -1.
						eventGroup = Integer.parseInt(vbsTab[i].getVariable().toString());
					}
					catch (Exception I)	{}
						
					// the trap specific is used to generate the din / dout messages ... so do not log as description.
					if (device==null || !device.short_trap)
					{
						// When the device uses short_trap there is no continue. The varbind falls
						// through and is skipped by the prefix check below, but eventGroup is
						// still set.
						trapStringResolved += ((trapStringResolved.equals(""))?"":" ") + WellKnownSelvevioTraps.resolveTrap(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
						continue;
					}
				}
				
				// ATMEL - EU8 ...we need another format for trap type and trap severity...
				if(vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.20044.1000.1.2.1.8"))
				{
					// relevance and severity are both taken from this value
					trapRelevance = WellKnownSelvevioTraps.mapTrapRelevanceToNmpRelevance(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
					trapSeverity = WellKnownSelvevioTraps.mapTrapSeverityToNmpSeverity(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
					
					// append the resolved description (otherwise appended below)
					if (device==null || !device.short_trap)
					{
						// When the device uses short_trap this OID does not match the 3181 prefix
						// check. The general append below then adds the same text, so the
						// description appears either way.
						trapStringResolved += ((trapStringResolved.equals(""))?"":" ") + WellKnownSelvevioTraps.resolveTrap(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
						continue;
					}
				}
				
				// ignore selvevio trap specifics passed as part of variable bindings if there exist also short trap for it 
				if(device!=null && vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.6.1.2.") && 
						!vbsTab[i].getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.10") &&
						device.short_trap) continue;

				trapStringResolved += ((trapStringResolved.equals(""))?"":" ") + WellKnownSelvevioTraps.resolveTrap(vbsTab[i].getOid().toString(), vbsTab[i].getVariable().toString());
			}
					
			// For example, description "Link down" and text "Port 3" give "Link down Port 3". The
			// single space is added only when both parts are non-empty.
			if(g6TrapDescription!=null) trapStringResolved = g6TrapDescription + ((trapStringResolved.equals(""))?"":" ") + trapStringResolved; // put g6TrapDescription in front
			// When nothing resolved, the raw PDU text is used so the event never has an empty
			// description.
			if(trapStringResolved.equals("")) trapStringResolved = command.toString(); 
			
			// save trap in DevicesList
			SnmpTrapHandler.getInstance().handleSnmpTrap(address, vbsTab);

			// trigger event handler
			EventManager.getEventManager().trapEvent(address, trapStringResolved, trapRelevance, trapSeverity, eventGroup);
		}
	}
	
	public void addUSMUser(String deviceAddress, String snmpUsmUser, String snmpAuthPass, String snmpAuthAlgorithm, String snmpPrivPass,  String snmpPrivAlgorithm) 
	{
		// Users are only added while at least one listener is running. Each running listener
		// receives the same entry.
		if(status_ipv4==false && status_ipv6==false) return;
		
		try
		{
		if((status_ipv4 && snmp_ipv4!=null) || (status_ipv6 && snmp_ipv6!=null))
		{		
			OctetString userName = new OctetString (snmpUsmUser);
		
			OctetString authPassphrase = null;
			OID authProtocol = null;
		
			// A passphrase made only of spaces counts as none and leaves the protocol null.
			// Algorithm names match case-sensitively, except "DESEDE".
			if(snmpAuthPass!=null && !snmpAuthPass.replaceAll(" ", "").equals(""))
			{
			    authPassphrase = new OctetString(snmpAuthPass);
			    // A passphrase with a null algorithm throws here. The catch logs it and no user is
			    // added for this device.
			    if(snmpAuthAlgorithm.equals("MD5"))
			    	authProtocol = AuthMD5.ID;
			    else if(snmpAuthAlgorithm.equals("SHA"))
			  	    authProtocol = AuthSHA.ID;				    
			}
			            
			OctetString privPassphrase = null;
			OID privProtocol = null;
			if(snmpPrivPass!=null && !snmpPrivPass.replaceAll(" ", "").equals(""))
			{
			    privPassphrase = new OctetString(snmpPrivPass); 
			    // "AES" is treated as AES128. An unrecognised name keeps the passphrase but leaves
			    // the protocol null.
			    if(snmpPrivAlgorithm.equals("DES"))
			 	    privProtocol = PrivDES.ID;
			    else if(snmpPrivAlgorithm.equals("AES128") || snmpPrivAlgorithm.equals("AES"))
			        privProtocol = PrivAES128.ID;	
			    else if(snmpPrivAlgorithm.equals("AES192")) 
			   	    privProtocol = PrivAES192.ID;
			    else if(snmpPrivAlgorithm.equals("AES256")) 
			   	    privProtocol = PrivAES256.ID;
			    else if(snmpPrivAlgorithm.equals("3DES") || snmpPrivAlgorithm.equalsIgnoreCase("DESEDE"))
			   	    privProtocol = Priv3DES.ID;
			}
			            
			if(status_ipv4 && snmp_ipv4!=null) 											
				snmp_ipv4.getUSM().addUser(userName, new UsmUser(
				    userName,
				    authProtocol,
				    authPassphrase,
				    privProtocol,
				    privPassphrase));
			if(status_ipv6 && snmp_ipv6!=null)
				snmp_ipv6.getUSM().addUser(userName, new UsmUser(
				    userName,
				    authProtocol,
				    authPassphrase,
				    privProtocol,
				    privPassphrase));
			}
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		
	}
	
	private boolean initInProgress = false;
	public void initUSMUserEntries()
	{
		if(status_ipv4==false && status_ipv6==false) return;
		
		// A call made while an earlier run is still walking the device list returns without
		// starting another.
		if(initInProgress) return;
		
		// non blocking thread
		new Thread(new Runnable()
		{
			

			@Override
			public void run() 
			{
				initInProgress = true;
				
				ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = new ArrayList<>();
				// Devices are walked from the logic tree. Nodes without a DeviceObject are
				// skipped.
				DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList); // get list of all device nodes
				for(int i=0; i<childDeviceNodesList.size(); i++)
				{
					DeviceObject tmpDev = childDeviceNodesList.get(i).getDeviceObject();
					if(tmpDev!=null) addUSMUser(tmpDev.getDeviceAddress(), tmpDev.getSnmpUsmUser(), tmpDev.getSnmpAuthPass(), 
												tmpDev.getSnmpAuthAlgorithm(), tmpDev.getSnmpPrivPass(), tmpDev.getSnmpPrivAlgorithm());
				}
				initInProgress=false;
			}
		}).start();
	}
	
	/**returns only true if status_ipv4 and status_ipv6 is true.
	 * @return status if SNMP trap access for IPv4 and IPv6 is working
	 */
	public boolean status()
	{
		// The non-short-circuit & gives the same result as && here, since both sides are plain
		// fields.
		return status_ipv4 & status_ipv6;
	}
	
	
	public boolean status_ipv4()
	{
		return status_ipv4;
	}
	
	public boolean status_ipv6()
	{
		return status_ipv6;
	}
	
	/**
	 * Stop listener for IPv4 and IPv6.
	 */
	public void stopSnmpTrapListener()
	{
		// The singleton is cleared first, so a later getTrapReceiverInstance(true) builds a new
		// instance with a fresh thread pool and USM.
		trapReceiver = null;
		try
		{
			// thread should be allways created on stat - but ...
			threadPool.cancel();
			threadPool = null;
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		// stop ipv4 and ipv6 trap listener
		stopSnmpTrapListener_ipv4();
		stopSnmpTrapListener_ipv6();
	}

	/**Stop listener for IPv4.
	 */
	private void stopSnmpTrapListener_ipv4()
	{
		try
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO,EventsConfig.Severity.NOTICE,"SNMP Trap Receiver [IPv4]: stop" );
			// The status is cleared before closing, so addUSMUser stops registering users on this
			// listener.
			status_ipv4 = false;
			if(transport_ipv4!=null) transport_ipv4.close();
			transport_ipv4 = null;
			if(snmp_ipv4!=null) snmp_ipv4.close();
			snmp_ipv4 = null;
		}
		catch(IOException e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**Stop listener for IPv6.
	 */
	private void stopSnmpTrapListener_ipv6()
	{
		try
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO,EventsConfig.Severity.NOTICE,"SNMP Trap Receiver [IPv6]: stop" );
			status_ipv6 = false;
			if(transport_ipv6!=null) transport_ipv6.close();
			transport_ipv6 = null;
			if(snmp_ipv6!=null) snmp_ipv6.close();
			snmp_ipv6 = null;
		}
		catch(IOException e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Reloading the SNMP trap receiver for IPv4 and / or IPv6.
	 * @param ipv4 reloads if true
	 * @param ipv6 reloads if true
	 * @return false if a restarted listener could not be started
	 */
	public boolean reload(boolean ipv4, boolean ipv6)
	{
		boolean status = true;
		
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		// The startTrapListener property is read from ServerSettings in every mode. When it is not
		// "true", a reloaded listener stays stopped with its status false, and this method still
		// returns true for it.
		boolean startTrapRcv = configuration.getConfiguration().getProperty("startTrapListener", "false").equals("true");

		if(ipv4)
		{
			stopSnmpTrapListener_ipv4(); // stop existing listener
			if(startTrapRcv)
			{
				String interfaceAddress = "0.0.0.0";
				if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				{
					 // Server (and client-based device configuration dialog)
					interfaceAddress = configuration.getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");	
				}
				else
				{
					interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface"); // non-server mode, use settings from application config properties file
				}
				status_ipv4 = startSnmpTrapListener_ipv4(interfaceAddress); // start trap listener with new interface settings if trap receiver should be used by client/server
				status = status && status_ipv4;
			}
		}
		
		if(ipv6)
		{
			stopSnmpTrapListener_ipv6(); // stop existing listener
			// When IPv6 is not used, the listener is stopped and status_ipv6 stays false. After
			// that, status() returns false, unlike after startSnmpTrapListener.
			if(startTrapRcv && ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceCommunicationUsed()) // IPv6 SNMP trap receiver is required
			{
				// IPv6 used for device communication
				String interfaceAddress = "::";
				if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				{
					 // Server (and client-based device configuration dialog)
					interfaceAddress = configuration.getConfiguration().getProperty("deviceInterfaceAddressV6", "::");	
				}
				else
				{
					interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6Interface"); // non-server mode, use settings from application config properties file
				}
				status_ipv6 = startSnmpTrapListener_ipv6(interfaceAddress);
				status = status && status_ipv6;
			}
		}
		
		return status;
	}

}
