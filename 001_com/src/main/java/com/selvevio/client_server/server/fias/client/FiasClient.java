package com.selvevio.client_server.server.fias.client;

import com.selvevio.client_server.server.fias.pdus.Pdu;
import com.selvevio.client_server.server.fias.pdus.PduDR;
import com.selvevio.client_server.server.fias.pdus.PduFactory;
import com.selvevio.client_server.server.fias.pdus.PduGC;
import com.selvevio.client_server.server.fias.pdus.PduGI;
import com.selvevio.client_server.server.fias.pdus.PduGO;
import com.selvevio.client_server.server.fias.pdus.PduLA;
import com.selvevio.client_server.server.fias.pdus.PduLD;
import com.selvevio.client_server.server.fias.pdus.PduLE;
import com.selvevio.client_server.server.fias.pdus.PduLR;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.RoomGuestController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

import javax.net.SocketFactory;

/**
 * <p>
 * FIAS protocol client for connecting to the external PMS and processing the
 * FIAS protocol requests to the Smart Office modules.
 * </p>
 *
 * <p>
 * The connection health checker periodically sends an LA message to the POS
 * side and reconnects if it cannot be sent.
 * </p>
 * 
 * <p>Processed commands from the POS side: LS, LE, LA, GI, GO, GC</p>
 *
 */
public class FiasClient
{
	private static Logger loggerFias = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.FiasController);
	
	private FiasClientManager  manager = null;
	
	/**
	 * Defaults only; FiasClientManager.startFiasClient overwrites both from the settings before
	 * init.
	 */
	private String  SERVER_NAME = "127.0.0.1";
	private int  SERVER_PORT = 8166;
	
	/**
	 * Starts true and only stop() sets it back to true; the heartbeat loop runs while it is false.
	 */
	private boolean  stopped   = true;
	private boolean  connected = false;
	
	private Socket  socket = null;
	private DataInputStream   inputStream = null;
	private DataOutputStream  outputStream = null;
	
	private Thread  clientThread    = null;
	private Thread  heartbeatThread = null;
	
	/** timestamp of the last received message from the POS */
	private long   lastMessageTimestamp = -1;
	
	/**
	 * <p>
	 * Creates a new FiasClient object.
	 * </p>
	 * 
	 * @param manager The manager of this FIAS client.
	 */
	public FiasClient(FiasClientManager manager)
	{
		this.manager = manager;
	}
	
	/**
	 * <p>
	 * Sets the FIAS server address.
	 * </p>
	 * 
	 * @param serverName The FIAS server address.
	 */
	protected void setFiasServerName(String serverName)
	{
		this.SERVER_NAME = serverName;
	}
	
	/**
	 * <p>
	 * Sets the port of the FIAS server.
	 * </p>
	 * 
	 * @param serverPort The port of the FIAS server.
	 */
	protected void setFiasServerPort(int serverPort)
	{
		this.SERVER_PORT = serverPort;
	}
	
	/**
	 * <p>
	 * Tests if the FIAS client is connected to the FIAS server.
	 * </p>
	 * 
	 * @return True if the FIAS client is connected to the FIAS server.
	 */
	protected boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * <p>
	 * Initialize the FIAS client on startup.
	 * </p>
	 * 
	 * @return True if the FIAS client was initialized successfully.
	 */
	protected boolean init()
	{
		loggerFias.info("FIAS Client starting (" + SERVER_NAME + ":" + SERVER_PORT + ")");
		
		ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE,  "FIAS Client starting (" + SERVER_NAME + ":" + SERVER_PORT + ")");
		
		try
		{
			// try to create/open socket with the destination server
			SocketFactory socketFactory = SocketFactory.getDefault();
			// The heartbeat calls destroy() before calling init again, so the fields hold at most
			// one socket.
			socket = socketFactory.createSocket(SERVER_NAME, SERVER_PORT);
			
			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());
			
			// mark the client as started and the connection as established successfully
			stopped = false;
			connected = true;
		}
		catch(Exception e)
		{
			loggerFias.severe("FIAS Client init error -> " + e.getMessage());
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR,  "FIAS Client init error -> " + e.getMessage());
			
			// mark the client as not stopped but the connection as failed
			stopped = false;
			// stopped is cleared even on failure so the heartbeat keeps retrying every 30 s.
			connected = false;
		}
		
		// broadcast the current status
		manager.broadcastFiasClientStatus();
		
		return connected;
	}
	
	/**
	 * <p>
	 * FIAS client listening thread initialization.
	 * </p>
	 */
	protected void listen() 
	{
		clientThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loggerFias.info("FIAS Client listening...");
				ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE, EventsConfig.Severity.INFO,  "FIAS Client listening...");
				
				while ((connected) && (!stopped))
				{
					// After break loop the outer condition sees connected false (or stopped true),
					// so the thread ends; a reconnect starts a new listening thread.
					loop: while ((connected) && (!stopped))
					{
						try
						{
							// read the next byte of the stream
							byte  byteReceived = inputStream.readByte();
							
							// process the received byte
							if (byteReceived == 0x02)
							{
								// STX received, wrap the next data as a message
								pduReceiveBegin();
							}
							else if (byteReceived == 0x03)
							{
								// ETX received, stop wrapping data as a message and process it
								pduReceiveEnd();
							}
							else
							{
								// wrap non-control data
								pduReceiveByte(byteReceived);
							}
						}
						catch (Exception e)
						{
							// stop() sets stopped before closing the socket, so the read exception
							// it causes is not reported as a lost link.
							if (! stopped)
							{
								connected = false;
								manager.broadcastFiasClientStatus();
								loggerFias.severe( e.toString() );
								ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR,  "FIAS Client: erro... " + e.toString());
							}
							break loop;
						}
					}
				}
			}
		});
		clientThread.start();
	}
	
	/**
	 * <p>
	 * Stops the FIAS client
	 * </p>
	 */
	protected void stop()
	{
		// Flags are set first so the listener treats the closed socket as a deliberate stop;
		// linkEnd must run before destroy, because sendPdu returns false once outputStream is
		// null.
		connected = false;
		stopped   = true;
		
		linkEnd();
		destroy();
		manager.broadcastFiasClientStatus();
	}
	
	/**
	 * <p>
	 * Returns the timestamp of the last message received from the POS side.
	 * </p>
	 * 
	 * @return The timestamp of the last received message.
	 */
	protected long getLastCommunicationTimestamp()
	{
		return this.lastMessageTimestamp;
	}
	
	/**
	 * <p>
	 * Closes the socket.
	 * </p>
	 */
	private void destroy()
	{
		// Each field is nulled only if its close succeeded.
		if( this.inputStream!=null )
		{
			try
			{
				this.inputStream.close();
				this.inputStream = null;
			}
			catch( IOException e )
			{
			}
		}
		if( this.outputStream!=null )
		{
			try
			{
				this.outputStream.close();
				this.outputStream = null;
			}
			catch( IOException e )
			{
			}
		}
		if( this.socket!=null )
		{
			try
			{
				this.socket.close();
				this.socket = null;
			}
			catch( IOException e )
			{
			}
		}
	}
	
	/**
	 * <p>
	 * Starts the heartbeat of this FIAS client.
	 * </p>
	 */
	protected void startLinkCheck()
	{
		heartbeatThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				while ((!stopped) && (!stopped))
				{
					try
					{
						// The first link check happens 30 s after start, then every 30 s until
						// stopped.
						Thread.sleep( 30000 );
					}
					catch( Exception e )
					{
					}
					
					// A failed LA send is the only reconnect trigger; silence from the other side
					// is not checked here.
					boolean  test = linkActive();
					if( !test )
					{
						loggerFias.severe( "FIAS Client not connected... Trying to reconnect..." );
						ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR,  "FIAS Client not connected... Trying to reconnect...");
						
						destroy(); // destroy the old socket
						
						// This local holds init's result; the connected field is set inside init.
						boolean  connected = init();   // reconnect
						if( connected )
						{
							// if successfully connected, listen for FIAS messages
							listen();
						}
					}
				}
			}
		} );
		heartbeatThread.start();
	}
	
	/**
	 * <p>
	 * Initializes the FIAS command sequence.
	 * </p>
	 */
	private void linkInit()
	{
		// Sent in this order: one LD, four LR records (check-in, check-out, guest change, room
		// equipment), then an LA.
		PduLD ldPdu = new PduLD();
		ldPdu.init();
		sendPdu(ldPdu);
		
		PduLR lrPdu = new PduLR();
		lrPdu.init_guestCheckIn();
		sendPdu( lrPdu );
		
		lrPdu = new PduLR();
		lrPdu.init_guestCheckOut();
		sendPdu( lrPdu );
		
		lrPdu = new PduLR();
		lrPdu.init_guestChange();
		sendPdu( lrPdu );
		
		lrPdu = new PduLR();
		lrPdu.init_roomEquipment();
		sendPdu( lrPdu );
		
		linkActive();
	}
	
	/**
	 * <p>
	 * Sends LA PDU to POS.
	 * </p>
	 * 
	 * @return True if the PDU was sent successfully.
	 */
	protected boolean linkActive()
	{
		PduLA laPdu = new PduLA();
		laPdu.init();
		return sendPdu( laPdu );
	}
	
	/**
	 * <p>
	 * Sends LE PDU to POS.
	 * </p>
	 */
	private void linkEnd()
	{
		PduLE lePdu = new PduLE();
		lePdu.init();
		sendPdu( lePdu );
	}
	
	/**
	 * <p>
	 * Sends DR PDU to POS.
	 * </p>
	 */
	protected void databaseSync()
	{
		PduDR drPdu = new PduDR();
		drPdu.init();
		sendPdu( drPdu );
	}
	
	/**
	 * <p>
	 * Sends a FIAS PDU to POS.
	 * </p>
	 * 
	 * @param pdu The PDU to send.
	 * @return True if the PDU was sent successfully.
	 */
	private boolean sendPdu(Pdu pdu)
	{
		// Checked before locking because synchronized on a null reference throws
		// NullPointerException; checked again inside because destroy() on another thread may null
		// it meanwhile.
		if( this.outputStream==null ) return false;
		
		synchronized( this.outputStream )
		{
			if( this.outputStream==null ) return false;
			
			try
			{
				this.outputStream.writeByte( 0x02 );
				// writeBytes writes only the low byte of each char, so characters above 0xFF are
				// not sent intact.
				this.outputStream.writeBytes( pdu.toString() );
				this.outputStream.writeByte( 0x03 );
				this.outputStream.flush();
				
				return true;
			}
			catch( Exception e )
			{
				// Marks the link down without broadcasting; the heartbeat reconnects after its
				// next failed LA.
				this.connected = false;
				NmpLogManager.getLogManager().debugLog(e);
				
				return false;
			}
		}
	}
	
	/** byte buffer to wrap the FIAS message bytes that are sent from POS */
	private ByteArrayOutputStream byteBuffer = null;
	
	/**
	 * <p>
	 * Starts wrapping a message sent by POS.
	 * </p>
	 */
	private void pduReceiveBegin()
	{
		// A new STX discards any unterminated message collected so far.
		this.byteBuffer = new ByteArrayOutputStream();
	}
	
	/**
	 * <p>
	 * Wraps a byte received from POS.
	 * </p>
	 * 
	 * @param b The received byte.
	 */
	private void pduReceiveByte(byte b)
	{
		// Bytes arriving before the first STX or after an ETX are dropped.
		if( this.byteBuffer!=null )
			this.byteBuffer.write( b );
	}
	
	/**
	 * <p>
	 * Stops wrapping a message received by POS and processes the message.
	 * </p>
	 */
	private void pduReceiveEnd()
	{
		if( this.byteBuffer!=null )
		{
			// get the string representation of the message
			Pdu  pdu = PduFactory.createInstance( byteBuffer.toString() );
			// stop wrapping
			this.byteBuffer = null;
			// process PDU
			processPdu( pdu );
		}
	}
	
	/**
	 * <p>
	 * Processes a FIAS message that is send by POS.
	 * </p>
	 * 
	 * @param pdu The PDU of the received FIAS message.
	 */
	private void processPdu( Pdu pdu )
	{
		// Updated for every parsed message, including record ids not handled below.
		this.lastMessageTimestamp = System.currentTimeMillis();
		
		if( pdu.getRecordId().equals( "LS" ) )
		{
			// received LS -> request for link initialization -> LD, LR
			loggerFias.fine( "received link start" );
			// LS and LE are answered identically: the link init sequence followed by a DR.
			linkInit();
			databaseSync();
		}
		else if( pdu.getRecordId().equals( "LE" ) )
		{
			// received LE -> request for link reestablishing -> LD, LR
			loggerFias.fine( "received link end" );
			linkInit();
			databaseSync();
		}
		else if( pdu.getRecordId().equals( "LA" ) )
		{
			// received LA -> link active
			loggerFias.fine( "received link active" );
		}
		else if( pdu.getRecordId().equals( "GI" ) )
		{
			// received GI -> guest check-in
			loggerFias.fine( "received Guest Check-In => " + ((PduGI)pdu).toLogString() );
			// Handler exceptions are caught per message so they never reach the listen loop, whose
			// catch would mark the link down.
			try{ RoomGuestController.getRoomGuestController().guestCheckIn( (PduGI) pdu ); } catch( Exception e ){ loggerFias.severe("received Guest Check-In => " + e.getMessage() ); }
		}
		else if( pdu.getRecordId().equals( "GO" ) )
		{
			// received GO -> guest check-out
			loggerFias.fine( "received Guest Check-Out => " + ((PduGO)pdu).toLogString() );
			try{ RoomGuestController.getRoomGuestController().guestCheckOut( (PduGO) pdu ); } catch( Exception e ){ loggerFias.severe("received Guest Check-Out => " + e.getMessage() ); }
		}
		else if( pdu.getRecordId().equals( "GC" ) )
		{
			// received GC -> guest change
			loggerFias.fine( "received Guest Change => " + ((PduGC)pdu).toLogString() );
			try{ RoomGuestController.getRoomGuestController().guestChange( (PduGC) pdu ); } catch( Exception e ){ loggerFias.severe("received Guest Change => " + e.getMessage() ); }
		}
	}
}
