/*
 * Maintains one LMMP connection and the message traffic over it. In direct mode the socket goes to
 * the device on port 5555; in NMP client mode it goes to the NMP server on port 4003, and each
 * frame carries an extra address header. Outgoing messages are either written at once by the
 * synchronized transmitLmmpMessage or pushed on a stack that the sender TimerTask drains one
 * message per run. Both paths use the same 0xC0/0xDB byte framing. Incoming messages reach
 * handleLmmpMessage, which filters them, answers bind and discovery traffic, stores module data,
 * handles traps, and then passes each message either to NMP server clients or to whichever GUI
 * helpers are currently set.
 */
package com.selvevio.lmmpProcessor;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.teraMileChassis.LmmpBertTester;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.LmmpSoftwareManager;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.lmmpProcessor.server.LmmpNmpServer;
import com.selvevio.log.NmpLogManager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.TimerTask;

import org.apache.commons.lang.ArrayUtils;

public class LmmpProcessor implements LmmpCodes{
	private boolean isRunning = false;
	/**
	 * A Stack, so the sender task sends the most recently queued message first (LIFO), not in
	 * arrival order.
	 */
	private Stack<LmmpMsg> msgQueue=null;
	/**
	 * These two tasks are created here but not scheduled by this class; the protected getters hand
	 * them out. Both do nothing once isRunning is false.
	 */
	private  TimerTask deleyedLmmpMsgSenderTask=null;
	private  TimerTask lmmpBinderTask=null;
	private	LmmpNetReceiver lmmpNetReceiver = null;
	private Socket lmmpSocket = null;
	private DeviceObject lmmpDeviceObject = null;
	private String nodeIpAddress=""; 
	/**
	 * The value -255 means no node is bound, so handleLmmpMessage accepts any source node until
	 * setUsedNodeId stores a real id.
	 */
	private int used_node_id = -255;
	private int remotePort = 5555;
	private LmmpConfigurator lmmpConfigurator = null;
	private LmmpSoftwareManager lmmpSoftwareManager = null;
	private LmmpBertTester lmmpBertTester = null;
	
	/**
	 * Any failure while connecting or starting the receiver is logged and followed by destroy(),
	 * so a half-built processor is left with isRunning false and its tasks cancelled.
	 */
	public LmmpProcessor(DeviceObject lmmpDeviceObject) {
		try{
			this.lmmpDeviceObject = lmmpDeviceObject;			
			if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				nodeIpAddress=ClientCommands.getClientCommands().getNmps_ip_address();
				remotePort = 4003;
			}else{
				nodeIpAddress=lmmpDeviceObject.getDeviceAddress();
			}
			initDeleyedLmmpMsgSenderTask();
			if(!ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				// The bind task is created only in direct mode; in client mode lmmpBinderTask
				// stays null, and destroy skips it.
				initLmmpBinderTask();
			}
			lmmpSocket=new Socket(nodeIpAddress, remotePort);
			lmmpSocket.setKeepAlive(true);
			lmmpSocket.setSoTimeout(16000);
			lmmpSocket.setReuseAddress(true);
			lmmpNetReceiver=new LmmpNetReceiver(this,lmmpSocket);
			// set before the receiver starts: it reads only while the processor is running, and
			// closes the socket when it stops
			isRunning=true;
			lmmpNetReceiver.start();
			if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				// Registration must follow the receiver start and isRunning=true, because
				// transmitLmmpMessage sends nothing while the processor is not running.
				registerNmpLmmpClient();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			destroy();
		}
	}
	
	public DeviceObject getLmmpDeviceObject(){
		return lmmpDeviceObject;
	}
	/**
	 * Reads the used node id from the stored msp1000_status frame. Any parse or lookup failure is
	 * swallowed, so used_node_id keeps its previous value (initially -255, which disables the node
	 * filter).
	 */
	public void setUsedNodeId(){
		try{
			if(lmmpDeviceObject.checkDeviceXmlDataFrame("msp1000_status")){
				used_node_id = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(lmmpDeviceObject, "msp1000_status", XmlHandler.xpath_status_msp1000_system_status_used_node_id));
			}
		}catch(Exception e){
			
		}
	}
	/**
	 * Closes the old receiver and socket and opens new ones with the same address, port and socket
	 * options as the constructor. In client mode it registers again; if reopening fails, destroy()
	 * stops the processor.
	 */
	private void reconnect(){
		try {
			if(lmmpNetReceiver!=null){
				lmmpNetReceiver.close();
			}
			if(lmmpSocket!=null){
				lmmpSocket.close();
			}
			lmmpSocket=new Socket(nodeIpAddress, remotePort);
			lmmpSocket.setKeepAlive(true);
			lmmpSocket.setSoTimeout(16000);
			lmmpSocket.setReuseAddress(true);
			lmmpNetReceiver=new LmmpNetReceiver(this,lmmpSocket);
			lmmpNetReceiver.start();
			isRunning=true;
			if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				registerNmpLmmpClient();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			destroy();
		}
	}
	/**
	 * Method prepares header and checksum and queues the message.
	 * @param msg
	 */
	public void sendLmmpMessage(LmmpMsg msg){
		msg.setStandardHeader();
		msg.appendChecksum();
		// The message is only queued here. It goes out when the sender task pops it, and newer
		// pushes are popped before it.
		msgQueue.push(msg);
	}
	/**
	 * Method queues forwarded message. If the message type is 5
	 * the message is sent without delay.
	 * @param msg
	 */
	public void forwardLmmpMessage(LmmpMsg msg){
		if(msg.getMessageType()==5){
			transmitLmmpMessage(msg);
		}else{
			msgQueue.push(msg);
		}
	}
	/**
	 * Method queues already almost prepared message and updates 
	 * source node and slot.
	 * @param msg
	 * @param sourceNodeId
	 * @param sourceSlotId
	 */
	public void sendLmmpMessage(LmmpMsg msg,int sourceNodeId,int sourceSlotId){
		msg.setStandardHeader(sourceNodeId, sourceSlotId);
		msg.appendChecksum();
		msgQueue.push(msg);
	}
	
	public boolean isRunning(){
		return isRunning;
	}

	/**
	 * Messages addressed to node 65534, slot 0 count as addressed to this processor; that is the
	 * id it announces in bind responses. After the filters, types 12, 13 and 15 have their own
	 * handling, and all other types update the device data.
	 */
	public void handleLmmpMessage(LmmpMsg lmmpMsg){
		//debug
		if(Lmmp.debugMode && (Lmmp.debugMessages==null || ArrayUtils.contains(Lmmp.debugMessages, lmmpMsg.getMessageType()))){
			if(lmmpMsg.getDestinationNodeId()== 65534 && lmmpMsg.getDestinationSlotId() ==0){
				if(Lmmp.debugMessagesFromNode==-1 && Lmmp.debugMessagesFromSlot ==-1 || (Lmmp.debugMessagesFromNode == lmmpMsg.getSourceNodeId() && Lmmp.debugMessagesFromSlot == lmmpMsg.getSourceSlotId())){
					System.out.println("[RX] "+nodeIpAddress+": "+lmmpMsg.printMessage(Lmmp.fullMsgDump));
				}
			}else{
				if(Lmmp.debugMisaddressedFramesMode){
					System.out.println(	"[MISADDRESSED][RX] "+nodeIpAddress+": "+lmmpMsg.printMessage(Lmmp.fullMsgDump));
				}
			}
		}
		//drop misaddressed messages
		if((Lmmp.dropMisaddressedFrames)&&(lmmpMsg.getDestinationNodeId()!= 65534 || lmmpMsg.getDestinationSlotId() !=0)){
			return;
		}
		//-----------------------------------------------------------------------------------------
		//drop messages not originating from node that we are bind to
		if((used_node_id!=-255 && used_node_id!=lmmpMsg.getSourceNodeId()) || (lmmpMsg.isSourceFrontModule() && lmmpMsg.getSourceSlotId()>12)){
			return;
		}
		// trap check
		if(lmmpMsg.getMessageType()==15){
			handleTrapMessage(lmmpMsg);
		}
		else if(lmmpMsg.getMessageType()==12){
			// A type 12 message carries a node id as a 16-bit value at data offset 4. That node is
			// recorded and sent a time message.
			discoverNode(lmmpMsg.getBit16At(4));
		}
		else if(lmmpMsg.getMessageType()==13){
			// A type 13 bind request is answered with a type 12 bind response to the sender's node
			// and module.
			bindResponse(lmmpMsg.getSourceNodeId(), lmmpMsg.getSourceModuleId());
		}
		else{
			// Type 26 and 14 messages from a node and rack whose subtype is still -1 (unknown)
			// feed the subtype discovery below.
			if((lmmpDeviceObject.getLmmpDeviceUnitSubtype(lmmpMsg.getSourceNodeId(), lmmpMsg.getSourceRackId())==-1)&&((lmmpMsg.getMessageType()==26)||(lmmpMsg.getMessageType()==14))){
				discoverLmmpDeviceSubtype(lmmpMsg);
			}
			if(lmmpMsg.getMessageType()==26){
				int moduleType = lmmpMsg.getBit8At(1);
				// Module types 1, 2 and 3 are not polled; any other type 26 sender gets
				// identification and status requests for data not yet stored.
				if((moduleType!=2)&&(moduleType!=1)&&(moduleType!=3)){
					pollModuleData(lmmpMsg.getSourceNodeId(), lmmpMsg.getSourceRackId(), lmmpMsg.getSourceSlotId(),lmmpMsg.isSourceFrontModule(),false,false);
				}
			}
			if(lmmpMsg.getMessageType()!=0){
				lmmpDeviceObject.addTeraMileModuleData(lmmpMsg);
			}
		}
		//-----------------------------------------------------------------------------------------
		// forwarding to NMP server clients or to the local GUI
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
			// Server mode rebroadcasts everything to its clients except bind messages 12 and 13,
			// which concern only this link.
			if((lmmpMsg.getMessageType()!=12)&&(lmmpMsg.getMessageType()!=13)){
				LmmpNmpServer.getLmmpNmpServer().broadcastLmmpMessage(nodeIpAddress,lmmpMsg);
			}
		}else{
			// Each GUI handler has its own try/catch, so an error in one window does not stop
			// delivery to the others or the node-map update below.
			if(lmmpConfigurator!=null){
				try{
					lmmpConfigurator.handleLmmpMessage(lmmpMsg);
				}catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					System.out.println("GUI error occured");
				}
			}
			if(lmmpBertTester!=null){
				// The BERT tester receives only message types 10, 16 and 31, while the
				// configurator receives every message.
				if((lmmpMsg.getMessageType() ==10)||(lmmpMsg.getMessageType()==16)||(lmmpMsg.getMessageType()==31)){
					try{
						lmmpBertTester.handleLmmpMessage(lmmpMsg);
					}catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
						System.out.println("BertTester GUI error occured");
					}
				}
			}
			if(lmmpSoftwareManager!=null){
				if(lmmpSoftwareManager.isActive()){
					try{
						lmmpSoftwareManager.handleLmmpMessage(lmmpMsg);
					}catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
						System.out.println("FW update GUI error occured");
					}
				}
			}
			
		}
		//-----------------------------------------------------------------------------------------
		if(lmmpMsg.getMessageType() ==14){
			try{
				lmmpDeviceObject.updateLmmpDeviceUnitNodeMapElement();
			}catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}	
	public void setCurrentLmmpConfigurator(LmmpConfigurator lmmpConfigurator){
		this.lmmpConfigurator = lmmpConfigurator;
	}
	public LmmpConfigurator getCurrentLmmpConfigurator(){
		return lmmpConfigurator;
	}
	public void setCurrentLmmpSoftwareManager(LmmpSoftwareManager lmmpSoftwareManager){
		this.lmmpSoftwareManager = lmmpSoftwareManager;
	}
	public LmmpSoftwareManager getCurrentLmmpSoftwareManager(){
		return lmmpSoftwareManager;
	}
	public void setCurrentLmmpBertTester(LmmpBertTester lmmpBertTester){
		this.lmmpBertTester = lmmpBertTester;
	}
	public LmmpBertTester getCurrentLmmpBertTester(){
		return lmmpBertTester;
	}
	/**
	 * In client mode the unregister frame is sent before isRunning is cleared, because
	 * unregisterNmpLmmpClient checks isRunning() and would send nothing afterwards. Close errors
	 * are ignored.
	 */
	protected void destroy(){
		if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			unregisterNmpLmmpClient();
		}
		isRunning=false;
		try {
			if(deleyedLmmpMsgSenderTask!=null){
				deleyedLmmpMsgSenderTask.cancel();
			}
			if(lmmpBinderTask!=null){
				lmmpBinderTask.cancel();
			}
			if(lmmpNetReceiver!=null){
				lmmpNetReceiver.close();
			}
			if(lmmpSocket!=null){
				lmmpSocket.close();
			}
		} catch (Exception e) {
		}
	}
	protected TimerTask getDeleyedLmmpProcessorMsgSenderTask(){
		return deleyedLmmpMsgSenderTask;
	}
	protected TimerTask getLmmpBinderTask(){
		return lmmpBinderTask;
	}
	/**
	 * Synchronized so that the byte-by-byte writes of two frames from different threads (timer
	 * tasks, the receiver path, the rearrange thread) cannot interleave. Nothing is sent unless
	 * the processor is running and the socket is open and connected.
	 */
	public synchronized void transmitLmmpMessage(LmmpMsg msg){
		if((isRunning)&&(lmmpSocket!=null)&&(!lmmpSocket.isClosed())&&(lmmpSocket.isConnected())){
			if(!ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
				// Process framing (0xC0 frame end, 0xDB escape)
				for(int i=0;i<msg.getMsgLength();i++){
					try{
						int out=msg.getValueOf(i);
						if(out==192){
							lmmpSocket.getOutputStream().write(219);
							lmmpSocket.getOutputStream().write(220);
						}else if(out==219){
							lmmpSocket.getOutputStream().write(219);
							lmmpSocket.getOutputStream().write(221);
						}else{
							lmmpSocket.getOutputStream().write(out);
						}
					}catch (Exception e) {
						// A failed byte write is only logged and the loop continues; a reconnect
						// happens only when writing the closing 0xC0 fails.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
				try{
					lmmpSocket.getOutputStream().write(192);
				}catch (Exception e) {
					if(Lmmp.debugMode){
						System.out.println(lmmpDeviceObject.getDeviceAddress()+ ": IP Connection to module lost. Reconnection!");
					}
					NmpLogManager.getLogManager().debugLog(e);
					reconnect();
				}
			}else{
				try{
					// A null result means the device address could not be turned into the header,
					// and the frame is silently skipped.
					int msgA[]=addLmmpNmpClientHeader(msg);
					if(msgA==null){
						return;
					}
					for(int i=0;i<msgA.length;i++){
						int out=msgA[i];
						if(out==192){
							lmmpSocket.getOutputStream().write(219);
							lmmpSocket.getOutputStream().write(220);
						}else if(out==219){
							lmmpSocket.getOutputStream().write(219);
							lmmpSocket.getOutputStream().write(221);
						}else{
							lmmpSocket.getOutputStream().write(out);
						}
					}
					lmmpSocket.getOutputStream().write(192);
				}catch (Exception e) {
					if(Lmmp.debugMode){
						System.out.println(lmmpDeviceObject.getDeviceAddress()+ ": IP Connection to module lost. Reconnection!");
					}
					NmpLogManager.getLogManager().debugLog(e);
					reconnect();
				}
			}
			
		}		
	}	
	//----private--------------------------------------------------------------
	/**
	 * Creates the message queue and the task that sends one queued message per run.
	 */
	private void initDeleyedLmmpMsgSenderTask(){
		// The queue is created here, so sendLmmpMessage and forwardLmmpMessage rely on the
		// constructor having reached this call.
		msgQueue=new Stack<LmmpMsg>();
		deleyedLmmpMsgSenderTask= new TimerTask() {
			@Override
			public void run() {
				// Sends at most one message per timer run, so the send rate is set by how often
				// the task is scheduled.
				if(isRunning){
					if (!msgQueue.empty()){
						LmmpMsg msg= msgQueue.pop();
						transmitLmmpMessage(msg);
					}
				}
			}
		};
	}
	/**
	 * Creates the task that sends a bind request to every known node.
	 */
	private void initLmmpBinderTask(){
		lmmpBinderTask= new TimerTask() {
			@Override
			public void run() {
				if(isRunning){
					// Sends a bind request (type 13, 4 data bytes) to slot 255 of every node id
					// the device object currently knows; a null iterator sends nothing.
					Iterator<Integer> nodeIdsIterator = lmmpDeviceObject.getLmmpDeviceNodeIds();
					if(nodeIdsIterator != null){
						while (nodeIdsIterator.hasNext()) {
							int nodeId = nodeIdsIterator.next();
							LmmpMsg msg= new LmmpMsg(nodeId, 255);
							msg.setMessageType(13, 0, true);
							msg.setDataFieldLength(4);
							msg.setStandardHeader();
							msg.appendChecksum();
							transmitLmmpMessage(msg);
						}
					}
				}
			}
		};
	}
	/**
	 * Node ids found during discovery; it stays null until discover() runs, and until then
	 * discoverNode records nothing.
	 */
	private ArrayList<Integer> nodeIds = null;
	/**
	 * Sends three rounds each of initial broadcast binds, broadcast bind requests and broadcast
	 * time messages, directly rather than through the queue. Passive module data is cleared
	 * between the first and second groups.
	 */
	public void discover(){
		if(nodeIds==null){
			nodeIds=new ArrayList<Integer>();
		}
		nodeIds.clear();
		
		for (int index = 0; index < 3; index++) {
			firstBind();
		}
		lmmpDeviceObject.clearPassiveModulesData();
		for (int index = 0; index < 3; index++) {
			bindRequest(65535,255);
		}
		
		for (int index = 0; index < 3; index++) {
			discoverNode(65535);
		}
	}
	/**
	 * Remembers the node id (except the broadcast id 65535) and sends a time message to it.
	 * @param destinationNode
	 */
	private void discoverNode(int destinationNode){
		// Duplicate ids are not added twice, and the broadcast id 65535 is sent to but never
		// stored.
		if(nodeIds!=null &&!nodeIds.contains(destinationNode)){
			if(destinationNode!=65535){
				nodeIds.add(destinationNode);
			}
		}
		LmmpMsg msg= new LmmpMsg(destinationNode, 255);
		msg.prepareTimeMessage(true,false);
		msg.setStandardHeader();
		msg.appendChecksum();
		transmitLmmpMessage(msg);
	}	
	//getting module and rack information
	private void pollNode(int destinationNode){
		LmmpMsg msg= new LmmpMsg(destinationNode, 255);
		msg.setMessageType(14, 0, true);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		msg.setStandardHeader();
		msg.appendChecksum();
		transmitLmmpMessage(msg);
	}	
	
	/**
	 * Sends the initial broadcast messages used during discovery.
	 */
	private void firstBind() {
		LmmpMsg msg = new LmmpMsg(65535,255); // broadcast
		msg.setMessageType(13, 0, true);
		msg.setDataFieldLength(4);
		// This bind broadcast uses source node 0 and slot 0 in its header instead of the standard
		// source.
		msg.setStandardHeader(0x00,0x00);
		msg.appendChecksum();
		transmitLmmpMessage(msg);
		msg=new LmmpMsg(65535,255);
		// The type 12 message that follows carries the same payload as bindResponse, announcing
		// 65534 at offset 4.
		msg.setMessageType(12, 0, true);
		msg.setBit8At(0, 0);
		msg.setBit8At(1, 0);
		msg.setBit8At(2, 2);
		msg.setBit8At(3, 0);
		msg.setBit16At(4, 65534);
		msg.setDataFieldLength(6);
		msg.setStandardHeader();
		msg.appendChecksum();
		transmitLmmpMessage(msg);	
	}	
	
	/**
	 * Sends a bind request to the given node and slot.
	 * @param destinationNode
	 * @param destinationSlot
	 */
	public void bindRequest(int destinationNode,int destinationSlot) {
		LmmpMsg msg = new LmmpMsg(destinationNode, destinationSlot);
		msg.setMessageType(13, 0, true);
		msg.setDataFieldLength(4);
		msg.setStandardHeader();
		msg.appendChecksum();
		transmitLmmpMessage(msg);
	}	
	/**
	 * Payload bytes 0, 0, 2, 0, then 65534 as a 16-bit value at offset 4; 65534 is the destination
	 * node that handleLmmpMessage accepts as local.
	 */
	private void bindResponse(int destinationNode,int destinationSlot) {
		LmmpMsg msg=	new LmmpMsg(destinationNode,destinationSlot);
		msg.setMessageType(12, 0, true);
		msg.setBit8At(0, 0);
		msg.setBit8At(1, 0);
		msg.setBit8At(2, 2);
		msg.setBit8At(3, 0);
		msg.setBit16At(4, 65534);
		msg.setDataFieldLength(6);
		msg.setStandardHeader();
		msg.appendChecksum();
		transmitLmmpMessage(msg);	
	}
	/**
	 * Keys of the form "node:module" for modules whose subtype is waiting on a status reply; it is
	 * reset to null when it becomes empty.
	 */
	private ArrayList<String> tmpSrcNodeList =null;
	private void discoverLmmpDeviceSubtype(LmmpMsg lmmpMsg){
		int srcNodeId = lmmpMsg.getSourceNodeId();
		int srcModuleId = lmmpMsg.getSourceModuleId();
		int msgType = lmmpMsg.getMessageType();
		if(msgType==26){
			int moduleType=lmmpMsg.getBit8At(1);
			// Only module types 96, 101, 102, 108 and 110 start subtype discovery, by recording
			// the key and requesting a type 14 status.
			if((moduleType==96)||(moduleType==101)||
			   (moduleType==102)||(moduleType==108)||
			   (moduleType==110)){
				if(tmpSrcNodeList==null){
					tmpSrcNodeList = new ArrayList<String>();
				}
				if(!tmpSrcNodeList.contains(srcNodeId+":"+srcModuleId)){
					tmpSrcNodeList.add(srcNodeId+":"+srcModuleId);
				}
				LmmpMsg lmmpStatusRequest = new LmmpMsg(srcNodeId,srcModuleId);
				lmmpStatusRequest.setMessageType(14, 0, true);
				lmmpStatusRequest.setBit8At(0, 0x21);
				lmmpStatusRequest.setDataFieldLength(2);
				lmmpStatusRequest.setStandardHeader();
				lmmpStatusRequest.appendChecksum();
				transmitLmmpMessage(lmmpStatusRequest);
			}
		}else if(msgType ==14){
			// Status replies from modules that were not recorded are ignored here.
			if(tmpSrcNodeList!=null&&tmpSrcNodeList.contains(srcNodeId+":"+srcModuleId)){
				int maxNo = 2;
				// The block count is at data byte 1, and blocks start at offset 2. Each block has
				// a token at n, a length at n+1, then its body, so the next block starts at
				// n+2+length. Example: a block at 2 with length 4 is followed by one at 8.
				int count=lmmpMsg.getBit8At(1);
				int n=maxNo;
				int token,length;
				// walk the token/length blocks of the status message
				while(count>0){
					token = lmmpMsg.getBit8At(n);
					length = lmmpMsg.getBit8At(n+1);
					if(token==67){
						int b=lmmpMsg.getBit8At(n+13);
						// The low two bits of the byte 13 positions into a token 67 block pick the
						// subtype: 2 gives 83, 3 gives 81, anything else gives 82.
						if((b&0x3)==2){
							lmmpDeviceObject.setLmmpDeviceUnitSubtype(lmmpMsg.getSourceNodeId(),lmmpMsg.getSourceRackId(),83);	
						}else if((b&0x3)==3){
							lmmpDeviceObject.setLmmpDeviceUnitSubtype(lmmpMsg.getSourceNodeId(),lmmpMsg.getSourceRackId(),81);
						}else{
							lmmpDeviceObject.setLmmpDeviceUnitSubtype(lmmpMsg.getSourceNodeId(),lmmpMsg.getSourceRackId(),82);
						}								
					
						tmpSrcNodeList.remove(srcNodeId+":"+srcModuleId);
						if(tmpSrcNodeList.size()==0){
							tmpSrcNodeList = null;
						}
					}
					n += maxNo + length;
					count--;
				}
			}
		}		
	}
	private void handleTrapMessage(LmmpMsg msg){
		// Only traps addressed to 65534 are handled. Trap code 0x42 means modules were rearranged;
		// other codes update LED status, and 0x88 or 0x89 also force a fresh status poll.
		if((msg.getMessageType()==15)&&(msg.getDestinationNodeId()==65534)){
			if(msg.getBit8At(0)==0x42){
				handleModulesRearrangedTrapMessage(msg);
			}else{
				lmmpDeviceObject.setTeraMileDeviceModuleLedStatus(msg);
				if((msg.getBit8At(0)==0x88)||(msg.getBit8At(0)==0x89)){
					pollModuleData(msg.getSourceNodeId(),msg.getSourceRackId(), msg.getSourceSlotId(),msg.isSourceFrontModule(),false,true);
				}
			}											
		}
	}
	/**
	 * Before rediscovery, the -1 entry (an unfinished poll) is removed from each module of the
	 * rack and the current slot list is snapshotted. The comparison then runs on a separate thread
	 * so the sleeps do not block message handling.
	 */
	private void handleModulesRearrangedTrapMessage(final LmmpMsg msg){
		if(Lmmp.debugMode){
			System.out.println("Modules rearranged trap received");
			System.out.println(msg.printMessage(true));
		}
		if((lmmpDeviceObject.getTeraMileDeviceData() != null)&&(lmmpDeviceObject.getTeraMileDeviceData().containsKey(msg.getSourceNodeId()))){
			if(lmmpDeviceObject.getTeraMileDeviceData().get(msg.getSourceNodeId())!=null){
				if(((HashMap) lmmpDeviceObject.getTeraMileDeviceData().get(msg.getSourceNodeId())).get(msg.getSourceRackId())!=null){
					Object[] modulesOrginal=null;
					final HashMap<Integer, HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData = lmmpDeviceObject.getTeraMileDeviceData().get(msg.getSourceNodeId());
					final HashMap<Integer, HashMap<Integer,LmmpMsg>> rackData = nodeData != null && nodeData.containsKey(msg.getSourceRackId()) ? nodeData.get(msg.getSourceRackId()):null;
					if(rackData!=null){
						modulesOrginal=rackData.keySet().toArray();
						for(Object moduleNo:modulesOrginal){
							if(rackData.get(moduleNo)!=null){
								// Remove unfinished poll (hash by -1)
								rackData.get(moduleNo).remove(-1);
							}
						}
					}
					final Object[] modulesOrginalFinal=modulesOrginal;
					Thread t=new Thread(new Runnable() {
						
						@Override
						public void run() {
							try{
								// Discover new modules
								if(modulesOrginalFinal!=null){
									discoverNode(msg.getSourceNodeId());
									Thread.sleep(5000);
									discoverNode(msg.getSourceNodeId());
									Thread.sleep(5000);
									Object[] modulesCurrent=rackData.keySet().toArray();
									boolean removed=false,inserted=false;
									for(Object slotNo:modulesCurrent){
										// A slot not in the snapshot is reported as inserted. A
										// snapshot slot whose map still has no -1 entry after the
										// waits is reported as removed and dropped from rackData.
										if(!ArrayUtils.contains(modulesOrginalFinal, slotNo)){
											String message = "[Module Inserted into System] NodeId: "+msg.getSourceNodeId()+ ", Unit: "+msg.getSourceRackId()+", Slot: "+slotNo;
											EventManager.getEventManager().deviceEvent(lmmpDeviceObject, EventsConfig.TYPE_DEVICE_SNMP_TRAP, message, true);
											removed=false;inserted=true;
										}else{
											if(rackData.containsKey(slotNo)&&rackData.get(slotNo)!=null&&!rackData.get(slotNo).containsKey(-1)){
												String message = "[Module Removed from System] NodeId: "+msg.getSourceNodeId()+ ", Unit: "+msg.getSourceRackId()+", Slot: "+slotNo;
												EventManager.getEventManager().deviceEvent(lmmpDeviceObject, EventsConfig.TYPE_DEVICE_SNMP_TRAP, message, true);
												rackData.remove(slotNo);
												removed=true;inserted=false;
											}
										}
									}
									// update modules in rack only when not running as server
									if(!ApplicationLogic.getApplicationLogicInstance().nmpServerMode&&(removed||inserted)){
										if(lmmpDeviceObject.checkDeviceUdpDataFrame("Y")){
											// When the device has a "Y" UDP data frame, it waits
											// 15 more seconds and forces a fresh msp1000 read
											// before the rack modules are rebuilt.
											Thread.sleep(15000);
											// force update of device status.
											DeviceHttpGetSetData client = new DeviceHttpGetSetData(lmmpDeviceObject);
											client.poolSpecifiedData("msp1000");
										}
										lmmpDeviceObject.updateLmmpDeviceRackUnitModules(msg.getSourceNodeId(),msg.getSourceRackId());
										DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(lmmpDeviceObject);
									}
								}
							}catch(Exception e){}
						}
					});
					t.start();
				}
			}
		}
	}
	// Forced and normal start up modules status poller
	public void pollModuleData(int node,int unit,int module,boolean isFront,boolean forceIdent,boolean forceStatus){
		//Poll identification if not yet available
		if((lmmpDeviceObject!=null)&&(!lmmpDeviceObject.isLmmpFrameAvailable(node, unit, module, 3))){
			LmmpMsg request = new LmmpMsg(node,unit, module,isFront);
			request.setMessageType(3, 0, true);
			request.setBit8At(0, 0);
			request.setDataFieldLength(1);
			request.setStandardHeader();
			request.appendChecksum();
			transmitLmmpMessage(request);
		}
		if((lmmpDeviceObject!=null)&&((!lmmpDeviceObject.isLmmpFrameAvailable(node, unit, module, 14))||(forceStatus))){
			LmmpMsg msg= new LmmpMsg(node, unit,module,isFront);
			msg.setMessageType(14, 0, true);
			msg.setBit8At(0, 0x21);
			msg.setDataFieldLength(2);
			msg.setStandardHeader();
			msg.appendChecksum();
			transmitLmmpMessage(msg);
		}
	}
	//------------------------------------------------------------------------------------------------------
	// NMPS functionality
	//------------------------------------------------------------------------------------------------------
	private void registerNmpLmmpClient(){
		// Goes through transmitLmmpMessage, which in client mode prefixes the 0x08 and
		// device-address header, so the server learns which device this client wants.
		LmmpMsg registrationMsg= new LmmpMsg(); // registration without LMMP payload
		this.transmitLmmpMessage(registrationMsg);
	}	
	private void unregisterNmpLmmpClient(){
		if((isRunning())&&(lmmpSocket!=null)&&(!lmmpSocket.isClosed())&&(lmmpSocket.isConnected())){
			try{
			// The unregister frame is 0x08 followed by four zero address bytes, framed like any
			// other message.
			int msgA[]=new int[5];
			msgA[0]=0x08;
			msgA[1]=0x00;msgA[2]=0x00;msgA[3]=0x00;msgA[4]=0x00;
			for(int i=0;i<msgA.length;i++){
				int out=msgA[i];
				if(out==192){
					lmmpSocket.getOutputStream().write(219);
					lmmpSocket.getOutputStream().write(220);
				}else if(out==219){
					lmmpSocket.getOutputStream().write(219);
					lmmpSocket.getOutputStream().write(221);
				}else{
					lmmpSocket.getOutputStream().write(out);
				}
			}
			lmmpSocket.getOutputStream().write(192);
			}catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	/** request payload
	 byte0 = 0x08 -> request
	 byte1-4 -> ip address
	 byte5-> Lmmp payload
	 @return the extended message, or null if the address could not be converted
	 */
	private int[] addLmmpNmpClientHeader(LmmpMsg msg){
		try{
			// The frame is five bytes longer than the LMMP message: a 0x08 request byte, four
			// address bytes, then the message bytes copied unchanged.
			int[] extendedLmmpMsg=new int[msg.getMsgLength()+5];
			extendedLmmpMsg[0]=0x08;
			String destinationAddress = lmmpDeviceObject.getDeviceAddress();
			long ipLong = ApplicationLogic.getApplicationLogicInstance().ipToLong(destinationAddress);
			// A zero result is treated as an unconvertible address, and the frame is not built.
			if(ipLong==0){
				return null;
			}
			// The address is stored most significant byte first. Example: 0x0A000005 gives bytes 1
			// to 4 as 10, 0, 0, 5.
			extendedLmmpMsg[4]=(int)(ipLong      & 0xFF);
	        extendedLmmpMsg[3]=(int)(ipLong >> 8 & 0xFF);
	        extendedLmmpMsg[2]=(int)(ipLong >> 16& 0xFF);
	        extendedLmmpMsg[1]=(int)(ipLong >> 24& 0xFF);
			
			System.arraycopy(msg.getMsg(), 0, extendedLmmpMsg, 5,msg.getMsgLength());
			return extendedLmmpMsg;
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}		
	}
	

	
}
