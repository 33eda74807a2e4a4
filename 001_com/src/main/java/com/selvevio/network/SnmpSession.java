/*
 * Lazily builds one shared SNMP setup: an IPv4 UDP session, plus an IPv6 one when the application
 * enables IPv6 for device traffic. Both sessions share one local engine ID, and a user-based
 * security model is registered in the process-wide SecurityModels registry. The accessors build
 * the setup on first use. stopSnmpSession closes everything and clears the instance, so the next
 * accessor call rebuilds it.
 */
package com.selvevio.network;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.asn1.BER;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Holds the snmp session
 */
public class SnmpSession {
   static {
      //No sequence length check
      BER.setCheckSequenceLength(false);
   }
   //the instance
   private static SnmpSession instance=null;
   //SNMP API object
   private static Snmp snmp;
   //The transport mapping for a UDP/IP connection
   private static AbstractTransportMapping<?> transport;

   //SNMP API object
   private static Snmp snmp_ipv6;
   //The transport mapping for a UDP/IP_v6 connection
   private static AbstractTransportMapping<?> transport_ipv6;

   //the local engine id
   private static OctetString localEngineID = new OctetString(MPv3.createLocalEngineID());

   //local engine boot count
   private static int engineBootCount = 0;

   /**
    * SnmpSession constructor
    */
   private SnmpSession(){
      try{
         // The flag is read once per construction; when false, the IPv6 fields stay null.
         boolean ipv6_used = ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceCommunicationUsed();
         String interfaceAddress = "0.0.0.0";
         // In server mode the bind address comes from the server configuration, defaulting to all
         // interfaces; otherwise it comes from application config data, with no default here.
         if( ApplicationLogic.getApplicationLogicInstance().nmpServerMode ){
            interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
         }else{
            interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
         }
         UdpAddress udpAddress = new UdpAddress(interfaceAddress+"/0");
         transport = new DefaultUdpTransportMapping(udpAddress);
         if( ipv6_used ){
            interfaceAddress = "::";
            if( ApplicationLogic.getApplicationLogicInstance().nmpServerMode ){
               interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddressV6", "::");
            }else{
               interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6Interface");
            }
            udpAddress = new UdpAddress(interfaceAddress+"/0");
            transport_ipv6 = new DefaultUdpTransportMapping(udpAddress);
         }
         snmp = new Snmp(transport);
         if( ipv6_used )
            snmp_ipv6 = new Snmp(transport_ipv6);

         //Use same engine ID in all sessions
         ((MPv3)snmp.getMessageProcessingModel(MPv3.ID)).setLocalEngineID(localEngineID.getValue());
         if( ipv6_used )
            ((MPv3)snmp_ipv6.getMessageProcessingModel(MPv3.ID)).setLocalEngineID(localEngineID.getValue());

         //Create User-based Security Model
         USM usm = new USM(SecurityProtocols.getInstance(), localEngineID, engineBootCount);
         // The boot count stays 0 because engineBootCount is never changed in this class.
         SecurityModels.getInstance().addSecurityModel(usm);

         //Listen for incoming packets
         snmp.listen();
         // Listening starts only after the engine ID and security model are in place, so incoming
         // packets are processed with them.
         if( ipv6_used )
            snmp_ipv6.listen();

      }catch(IOException e){
         // The error is only printed, and the instance is still assigned, so the accessors may
         // return null or unlistened sessions until stopSnmpSession resets it.
         System.out.println("Error during 'SnmpSession.SnmpSession()': "+e);
      }
   }

   public static void getInstance(){
      if( instance==null )
         instance = new SnmpSession();
   }

   /**
    * Calling this first is enough to create the sessions; getInstance need not be called
    * beforehand.
    */
   public static Snmp getSnmp_IPV4(){
      if( instance==null ){
         getInstance();
      }

      return snmp;
   }

   public static Snmp getSnmp_IPV6(){
      if( instance==null ){
         getInstance();
      }

      // This returns null when IPv6 is not used for device communication.
      return snmp_ipv6;
   }

   public static OctetString getLocalEngineId(){
      return localEngineID;
   }


   /**
    * Closes the SNMP sessions and their transports.
    */
   public static void stopSnmpSession(){
      // An IOException from any close skips the remaining closes, but every field is still cleared
      // below.
      try{
         if( transport!=null )
            transport.close();
         if( snmp!=null )
            snmp.close();

         if( transport_ipv6!=null )
            transport_ipv6.close();
         if( snmp_ipv6!=null ){
            snmp_ipv6.close();
         }
      }catch(IOException e){
         NmpLogManager.getLogManager().debugLog(e);
      }
      //throw away the resources
      transport = null;
      snmp = null;
      // Clearing the instance makes the next accessor build new sessions; localEngineID is kept,
      // so the engine ID survives the restart.
      instance = null;

      transport_ipv6 = null;
      snmp_ipv6 = null;
   }
}
