/*
 * Serves one accepted client connection. run reads SLIP-framed bytes and unescapes them into a
 * buffer. At each frame end, it splits off a 5-byte header of frame type and destination IPv4
 * address and hands the rest to the server as an LmmpMsg. The address is kept so that the server's
 * broadcastLmmpMessage can return that device's messages through sendLmmpMessage, which applies
 * the same escaping. A read or write failure removes the client from the server and closes the
 * socket and streams.
 */
package com.selvevio.lmmpProcessor.server;

import com.selvevio.lmmpProcessor.LmmpCodes;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LmmpNmpServerThread extends Thread implements LmmpCodes {

	private LmmpNmpServer server = null;
	private Socket socket;
	/**
	 * The remote port of the client socket, which the server uses as the client id.
	 */
	private int id = -1;

	
	/**
	 * The destination address from the last type 8 frame; it stays null until one arrives.
	 */
	private String deviceIpAddress=null;

	private DataInputStream dataIn = null;
	private DataOutputStream dataOut = null;

	public LmmpNmpServerThread(LmmpNmpServer server, Socket socket) {
		super();
		this.server = server;
		this.socket = socket;
		this.id = socket.getPort();
		setName("LmmpNmpServer_client_" + id);
	}

	/**
	 * Nulling the socket makes isRunning false, which ends the read loop in run.
	 */
	public void close() {
		try {
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
			if (this.dataIn != null) {
				this.dataIn.close();
				this.dataIn = null;
			}
			if (this.dataOut != null) {
				this.dataOut.close();
				this.dataOut = null;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public boolean isRunning() {
		if (this.socket != null && !this.socket.isClosed()
				&& this.socket.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Holds 5 header bytes plus 256 message bytes; once the buffer is full, further bytes are
	 * dropped until the frame ends.
	 */
	private int[] rxBuffer=new int[261];
	private int rxBufferCursor;
	
	@Override
	public void run() {

		try {
			dataIn = new DataInputStream(new BufferedInputStream(
					this.socket.getInputStream()));
			dataOut = new DataOutputStream(new BufferedOutputStream(
					this.socket.getOutputStream()));

			int in=-1;
			boolean wasSlipEsc=false;
			while (this.isRunning()) {
				
				try {
					if(this.isRunning() && socket.isConnected())
						in = dataIn.read(); 
				} catch (SocketTimeoutException ioe) {
					NmpLogManager.getLogManager().debugLog(ioe);
					continue;
				} catch (Exception ioe) {
					NmpLogManager.getLogManager().debugLog(ioe);
					server.remove(id);
					this.close();
					break;
				}
				if (in == -1) {
					// the client has closed its connection
					server.remove(id);
					this.close();
					break;
				}
				
				// After SLIP_ESC, the bytes SLIP_ESC_END and SLIP_ESC_ESC become SLIP_END and
				// SLIP_ESC; any other byte is stored as it came.
				if (wasSlipEsc){
					wasSlipEsc=false;
						if (in==SLIP_ESC_END){
						in=SLIP_END;
					}
					if (in==SLIP_ESC_ESC){
						in=SLIP_ESC;
					}
				}
				else {
					if (in==SLIP_ESC){
					wasSlipEsc=true;
					continue;
				}
					if (in==SLIP_END){
						// The first 5 bytes are the frame type and the destination IP address
						int[] rxLmmpMsgBuffer = new int[rxBuffer.length-5];
						System.arraycopy(rxBuffer, 5, rxLmmpMsgBuffer, 0, rxBuffer.length-5);
						
						LmmpMsg dataReceived = new LmmpMsg();
						// The message length is the frame length minus the header, so a 20-byte
						// frame yields a 15-byte message.
						dataReceived.setMsg(rxLmmpMsgBuffer, rxBufferCursor-5);
						dataReceived.setDestinationNodeId(dataReceived.getDestinationNodeId());
						dataReceived.setDestinationModuleId(dataReceived.getDestinationModuleId());
						
						// The cursor is reset for every frame, but the buffer is cleared only
						// after type 8 frames.
						rxBufferCursor=0;
						if (rxBuffer[0]==8){
							String destinationIpAddress = "" + rxBuffer[1]
									+ "." + rxBuffer[2] + "." + rxBuffer[3]
									+ "." + rxBuffer[4];

							this.deviceIpAddress = destinationIpAddress;
							
							if(this.deviceIpAddress.equals("0.0.0.0")){
								server.remove(id);
								close();
								break;
							}
							
							// Only messages whose first byte is 7 are forwarded; others only
							// update the kept address.
							if(rxBuffer[5]==7){
							server.handleExtendedLmmpMessage(this.id, destinationIpAddress,
									dataReceived);
							}
							for (int i=0; i < rxBuffer.length; i++){
								rxBuffer[i]=0;
							}
						}
					continue;
					}
				}
 				
				if (rxBufferCursor < rxBuffer.length && in != -1){
					rxBuffer[rxBufferCursor]=in;
					rxBufferCursor++;
				}
			}
			
			this.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			server.remove(id);
			this.close();
		}
	}

	public void send(String msg) {
		try {
			// writeUTF sends a two-byte length followed by the string in modified UTF-8.
			dataOut.writeUTF(msg);
			dataOut.flush();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			server.remove(id);
			this.close();
		}
	}

	/**
	 * Nothing is sent once the socket is gone. A message byte equal to SLIP_END or SLIP_ESC goes
	 * out as SLIP_ESC followed by SLIP_ESC_END or SLIP_ESC_ESC, and a final SLIP_END closes the
	 * frame.
	 */
	public void sendLmmpMessage(LmmpMsg msg) {
		try {
			if(this.isRunning() && socket.isConnected()){
			
			for (int i=0; i<msg.getMsgLength(); i++){
				int out=msg.getValueOf(i);
				if (out==SLIP_END){
					dataOut.write(SLIP_ESC);
					dataOut.write(SLIP_ESC_END);  
				}
				else if (out==SLIP_ESC){
					dataOut.write(SLIP_ESC);
					dataOut.write(SLIP_ESC_ESC);	
				}
				else {
					dataOut.write(out);
				}
			}
			dataOut.write(SLIP_END);
			dataOut.flush();
			}
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			server.remove(id);
			this.close();
		}
	}

	public int getClientId() {
		return this.id;
	}
	
	public String getClientDeviceAddress(){
		return this.deviceIpAddress;
	}

}
