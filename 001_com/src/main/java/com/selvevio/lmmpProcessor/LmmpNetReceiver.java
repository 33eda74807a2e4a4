package com.selvevio.lmmpProcessor;

import com.selvevio.log.NmpLogManager;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This class makes the reception and decoding of slip frame to lmmp
 * This class is also responsible to forward any incoming lmmp message to
 * lmmpProcessor
 * Feed lmmpProcessor with incoming lmmp frames
 * @see com.selvevio.lmmpProcessor.LmmpProcessor#handleLmmpMessage(LmmpMsg)
 */

public class LmmpNetReceiver extends Thread implements Runnable, LmmpCodes{

/*
 *  The lmmpProcessor instance this LmmpNetReceiver thread is attached to
 */
	private LmmpProcessor lmmpProcessor = null;
	private Socket lmmpSocket=null;
	private boolean isRunning=false;

/*
 * Values needed for the reception of slip frames coming from the socket
 */
	
	private InputStream inputStream=null;
	/**
	 * Holds one decoded frame; bytes beyond the 256th are dropped without error (see the cursor
	 * check below).
	 */
	private int[] rxBuffer=new int[256];
	int rxBufferCursor;

	/**
	 * Create a new LmmpNetReceiver object
	 * @param lmmpProcessor
	 */
	public LmmpNetReceiver(LmmpProcessor lmmpProcessor, Socket s){
		this.lmmpProcessor=lmmpProcessor;
		this.lmmpSocket=s;
		try {
			inputStream = s.getInputStream();
			rxBufferCursor=0;
			isRunning=true;
			if (Lmmp.debugMode)
				System.out.println("LmmpNetReceiver created for " + s.getInetAddress().getHostAddress());
		}
		catch ( Exception e){
			if (Lmmp.debugMode)
				System.out.println("LmmpNetReceiver not created for" + s.getInetAddress().getHostAddress());
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public void setSocket(Socket s) {
		this.lmmpSocket=s;
		try{
			inputStream = s.getInputStream();
			// Resetting the cursor discards any partial frame read from the previous socket.
			rxBufferCursor=0;
		}
		catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * this method closes the inputStream & stops the connection
	 * 
	 */
	public void close(){
		// Clear the flag before closing: the close makes a blocked read() throw, and the loop must
		// then find isRunning false.
		isRunning=false;
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch ( Exception e){}
	}
		
	/**
	 * Constantly waits for the reception of slip frames coming from inputStream
	 * and forward them to the handleLmmpMessage function of lmmpProcessor
	 * @see com.selvevio.lmmpProcessor.LmmpProcessor#handleLmmpMessage(LmmpMsg)
	 */
	public void run(){
			boolean wasSlipEsc=false;
			if (Lmmp.debugMode) System.out.println("LmmpNetReceiver Boot...");
			while (isRunning && lmmpProcessor.isRunning()){
				int in=-1;
				try {
					// On a closed or unconnected socket, in stays -1 and the loop ends below.
					if ((! lmmpSocket.isClosed()) && (lmmpSocket.isConnected()))
						in = inputStream.read();
					
				}

				catch (SocketTimeoutException e){
					// A read timeout keeps the partial frame and the escape state.
					continue;
				}
				catch (Exception ioe){
					NmpLogManager.getLogManager().debugLog(ioe);
					break;
				}

				if (in == -1) break;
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
					// An END byte closes the frame. Only frames whose first byte is 7 are
					// forwarded. The buffer is zeroed after a forward, and a dropped frame keeps
					// its non-7 first byte, so an empty frame (END END) is never forwarded.
					if (in==SLIP_END){
						LmmpMsg dataReceived = new LmmpMsg();
						dataReceived.setMsg(rxBuffer, rxBufferCursor);
						rxBufferCursor=0;
						if (rxBuffer[0]==7){
							lmmpProcessor.handleLmmpMessage(dataReceived);
							for (int i=0; i < rxBuffer.length; i++){
								rxBuffer[i]=0;
							}
						}
					continue;
					}
				}
				if (rxBufferCursor < rxBuffer.length){
					rxBuffer[rxBufferCursor]=in;
					rxBufferCursor++;
				}
			}
			// The stream is closed however the loop ends.
			try{
				inputStream.close();
			}
			catch (Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}
	}
}
