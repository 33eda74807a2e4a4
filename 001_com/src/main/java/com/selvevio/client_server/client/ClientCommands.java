package com.selvevio.client_server.client;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.beans.DeviceConfigurationOperations;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.client_server.beans.DeviceListExchange;
import com.selvevio.client_server.beans.FtpActions;
import com.selvevio.client_server.beans.MS653410MX;
import com.selvevio.client_server.beans.NmpClientLogin;
import com.selvevio.client_server.beans.NmpServerLicense;
import com.selvevio.client_server.beans.RemoteEventManager;
import com.selvevio.client_server.beans.ServerConfiguration;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.beans.ServerDeviceDiscovery;
import com.selvevio.client_server.beans.ServerScheduler;
import com.selvevio.client_server.beans.SmartOfficeRemoteInterface;
import com.selvevio.client_server.beans.SwitchUtepo;
import com.selvevio.client_server.beans.TftpServerControlInterface;
import com.selvevio.log.NmpLogManager;

import java.util.Properties;

import javax.naming.InitialContext;

/**
 * Process-wide holder of the remote EJB naming context and the bean proxies looked up from it.
 * Every getter returns null until initClientCommander has assigned that field.
 */
public class ClientCommands {

    private static ClientCommands clientCommands = null;

    /** NMP Client Commands protocol version info */
    private int clientCommandsProtocolVersion = 63;

    /** Private constructor of the singleton */
    private ClientCommands() {
        super();
    }

    /**
     * Returns the single instance, creating it if needed.
     */
    public static ClientCommands getClientCommands() {
        // This is a lazy singleton. After closeClientComander clears the static field, the next
        // call builds a fresh instance with all bean references null and connectionStatus false.
        if (ClientCommands.clientCommands == null) {
            ClientCommands.clientCommands = new ClientCommands();
        }
        return ClientCommands.clientCommands;
    }

    /**
     * Returns the client commands protocol version.
     * 
     * @return protocol version
     */
    public int getClientCommnadsProtocolVersion() {
        return this.clientCommandsProtocolVersion;
    }

    /** Remote connection status variable */
    public boolean connectionStatus = false;

    /** Error message */
    public String errorMessage = "";

    /** RemoteServer address */
    private String nmps_ip_address = "127.0.0.1";

    /** NMPS EJB access port (TCP) */
    private String nmps_port = "4000";

    /** Remote Command's Context objetct */
    private InitialContext remoteCommandContext = null;

    /** MOM Specialized Remote Sevice Context objetct */
    private InitialContext remoteContext = null;

    /** Server Device */
    private ServerDevice remoteDevice = null;

    /** Server configuration */
    private ServerConfiguration remoteConfiguration = null;

    /** Login Manager Bean */
    private NmpClientLogin nmpClientLogin = null;

    /** RemoteEventManager bean */
    private RemoteEventManager remoteEventManager = null;

    /** DeviceListExchange bean */
    private DeviceListExchange deviceListExchange = null;

    /** NmpServerLicense operations bean */
    private NmpServerLicense nmpServerLicense = null;

    /** deviceConfigurationOperations bean */
    private DeviceConfigurationOperations deviceConfigurationOperations = null;

    /** ServerScheduler bean */
    private ServerScheduler serverScheduler = null;

    /** FtpActions bean */
    private FtpActions ftpActions = null;

    /** SmartOfficeRemoteInterface bean */
    private SmartOfficeRemoteInterface smartOfficeRemoteInterface = null;

    /**
     * Establishing the context and initializing the remote connection to Commands to the MOM Specialized
     * 
     * @param remoteIpAddress:
     *            IP address of the remote MOM Specialized
     * @param remoteEjbPort:
     *            port to be used for the EJB connection
     * 
     * @return true if the connection was established, false if it failed.
     */
    public boolean initClientCommander(final String remoteIpAddress, final String remoteEjbPort) {
        // These are stored before the connection attempt, so the address and port getters report
        // the new values even when connecting fails.
        nmps_ip_address = remoteIpAddress;
        nmps_port = remoteEjbPort;

        // These are JVM-wide system properties. They apply to every TLS connection the process
        // opens after this call, not only the EJB one. The keystore path is relative to the
        // working directory.
        System.setProperty("javax.net.ssl.keyStore", "./resources/nmpclient.jks");
        System.setProperty("javax.net.ssl.trustStore", "./resources/nmpclient.jks");
        System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
        System.setProperty("javax.net.ssl.trustStorePassword", "<keystore-password>");
        System.setProperty("javax.net.ssl.keyStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        // The OpenEJB client offers only these two suites. If the server accepts neither, the
        // handshake fails and the first lookup below throws.
        System.setProperty("openejb.client.enabledCipherSuites",
                "TLS_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA");

        // The pool allows up to 25 connections. The timeout is in milliseconds, so 20000 means 20
        // s.
        System.setProperty("openejb.client.connectionpool.size", "25");
        System.setProperty("openejb.client.connectionpool.timeout", "20000");

        final Properties properties = new Properties();
        properties.setProperty("java.naming.factory.initial", "org.apache.openejb.client.RemoteInitialContextFactory");
        properties.setProperty("openejb.embedded.initialcontext.close", "DESTROY");
        properties.setProperty("java.naming.provider.url", "ejbds://" + remoteIpAddress + ":" + remoteEjbPort);

        try {
            remoteContext = new InitialContext(properties);

            // The lookups run in this fixed order, and the first failure skips the rest. Beans
            // assigned before the failure keep their proxies, but connectionStatus ends up false.
            nmpClientLogin = (NmpClientLogin) remoteContext.lookup("NmpClientLoginBeanRemote");

            deviceListExchange = (DeviceListExchange) remoteContext.lookup("DeviceListExchangeBeanRemote");

            nmpServerLicense = (NmpServerLicense) remoteContext.lookup("NmpServerLicenseBeanRemote");

            remoteDevice = (ServerDevice) remoteContext.lookup("ServerDeviceBeanRemote");

            remoteConfiguration = (ServerConfiguration) remoteContext.lookup("ServerConfigurationBeanRemote");

            remoteEventManager = (RemoteEventManager) remoteContext.lookup("RemoteEventManagerBeanRemote");

            deviceConfigurationOperations = (DeviceConfigurationOperations) remoteContext.lookup("DeviceConfigurationOperationsBeanRemote");

            serverScheduler = (ServerScheduler) remoteContext.lookup("ServerSchedulerBeanRemote");

            ftpActions = (FtpActions) remoteContext.lookup("FtpActionsBeanRemote");

            // This bean is looked up only in SBM releases. In other releases this call does not
            // assign it.
            if (ReleaseInfo.getReleaseInfo().isSBM()) {
                smartOfficeRemoteInterface = (SmartOfficeRemoteInterface) remoteContext.lookup("SmartOfficeRemoteInterfaceBeanRemote");
            }

            // This is reached only after every required lookup has succeeded.
            connectionStatus = true;

            return true;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            // This keeps only the latest failure. It can be null when the exception carries no
            // message.
            errorMessage = e.getMessage();
        }
        connectionStatus = false;
        return false;
    }

    /** Returns the IP Address of the Server Application. */
    public String getNmps_ip_address() {
        return nmps_ip_address;
    }

    /**
     * Sets the IP Address of the Server Application.
     */
    public void setNmps_ip_address(final String nmps_ip_address) {
        this.nmps_ip_address = nmps_ip_address;
    }

    /** Returns the Port of the Server Application. */
    public String getNmps_port() {
        return nmps_port;
    }

    /**
     * Sets the Port of the Server Application.
     */
    public void setNmps_port(final String nmps_port) {
        this.nmps_port = nmps_port;
    }

    /**
     * This method returns a reference to the ServerDevice bean
     * 
     * @return remote object
     */
    public ServerDevice getRemoteDevice() {
        return remoteDevice;
    }

    /**
     * This method returns a reference to the remote ServerConfiguration
     * 
     * @return remote object
     */
    public ServerConfiguration getRemoteConfiguration() {
        return remoteConfiguration;
    }

    /**
     * This method returns a reference to the Login Manager
     * 
     * @return remote object
     */
    public NmpClientLogin getNmpClientLoginManager() {
        return nmpClientLogin;
    }

    /**
     * This method returns a reference to the DeviceListExchange object
     * 
     * @return remote object
     */
    public DeviceListExchange getDeviceListExchange() {
        return deviceListExchange;
    }

    /**
     * This method returns a reference to the NmpServerLicense object
     * 
     * @return remote object
     */
    public NmpServerLicense getNmpServerLicense() {
        return nmpServerLicense;
    }

    /**
     * This method returns a reference to the DeviceConfigurationOperations object
     * 
     * @return remote object
     */
    public DeviceConfigurationOperations getDeviceConfigurationOperations() {
        return deviceConfigurationOperations;
    }

    /**
     * This method returns a reference to the RemoteEventManager object
     * 
     * @return remote object
     */
    public RemoteEventManager getRemoteEventManager() {
        return remoteEventManager;
    }

    /**
     * This method returns a reference to the ServerScheduler object
     * 
     * @return remote object
     */
    public ServerScheduler getServerScheduler() {
        return serverScheduler;
    }

    /**
     * This method returns a reference to the FtpActions object
     * 
     * @return remote object
     */
    public FtpActions getFtpActions() {
        return ftpActions;
    }

    /**
     * This method returns a reference to the SmartOfficeRemoteInterface object
     * 
     * @return remote object
     */
    public SmartOfficeRemoteInterface getSmartOfficeRemoteInterface() {
        return smartOfficeRemoteInterface;
    }

    /**
     * This method returns a reference to the Device Firmware Update Methods Bean
     * 
     * @return remote object
     */
    public DeviceFirmwareUpdateMethods getDeviceFirmwareUpdateMethodsBean() {
        // Unlike the beans cached by initClientCommander, this does a new lookup on every call. It
        // returns null when no context exists or the lookup throws, so callers must check for
        // null.
        try {
            if (remoteContext == null) {
                return null;
            }
            final DeviceFirmwareUpdateMethods firmwareUpdateMethodsBean = (DeviceFirmwareUpdateMethods) remoteContext.lookup("DeviceFirmwareUpdateMethodsBeanRemote");
            return firmwareUpdateMethodsBean;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * This method returns a reference to the Device Firmware Update Procedure Bean
     * 
     * @return remote object
     */
    public DeviceFirmwareUpdateProcedure getDeviceFirmwareUpdateProcedureBean() {
        // This follows the same rule: a lookup on each call, and null without a context or on
        // failure.
        try {
            if (remoteContext == null) {
                return null;
            }
            final DeviceFirmwareUpdateProcedure firmwareUpdateBean = (DeviceFirmwareUpdateProcedure) remoteContext.lookup("DeviceFirmwareUpdateProcedureBeanRemote");
            return firmwareUpdateBean;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * This method returns a reference to the MS653410MX Bean
     * 
     * @return remote object
     */
    public MS653410MX getMS653410MXBean() {
        // This follows the same rule: a lookup on each call, and null without a context or on
        // failure.
        try {
            if (remoteContext == null) {
                return null;
            }
            final MS653410MX ms653410mx = (MS653410MX) remoteContext.lookup("MS653410MXBeanRemote");
            return ms653410mx;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * This method returns a reference to the SwitchUtepo Bean
     * 
     * @return remote object
     */
    public SwitchUtepo getSwitchUtepoBean() {
        // This follows the same rule: a lookup on each call, and null without a context or on
        // failure.
        try {
            if (remoteContext == null) {
                return null;
            }
            final SwitchUtepo switchUtepo = (SwitchUtepo) remoteContext.lookup("SwitchUtepoBeanRemote");
            return switchUtepo;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * This method returns a reference to the TftpServerControlInterface Bean
     * 
     * @return remote object
     */
    public TftpServerControlInterface getTftpServerControlBean() {
        // This follows the same rule: a lookup on each call, and null without a context or on
        // failure.
        try {
            if (remoteContext == null) {
                return null;
            }
            final TftpServerControlInterface tftpServerControlInterface = (TftpServerControlInterface) remoteContext.lookup("TftpServerControlInterfaceBeanRemote");
            return tftpServerControlInterface;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * This method returns a reference to the ServerDeviceDiscovery Bean
     * 
     * @return remote object
     */
    public ServerDeviceDiscovery getServerMacDiscovery() {
        // This follows the same rule: a lookup on each call, and null without a context or on
        // failure.
        try {
            if (remoteContext == null) {
                return null;
            }
            final ServerDeviceDiscovery macDiscoveryBean = (ServerDeviceDiscovery) remoteContext.lookup("ServerDeviceDiscoveryBeanRemote");
            return macDiscoveryBean;
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * Close the ClientCommander
     */
    public void closeClientComander() {
        // Both closes share one try block, so an exception from the first skips the second. The
        // singleton is cleared in any case.
        try {
            if (remoteContext != null) {
                remoteContext.close();
            }
            if (remoteCommandContext != null) {
                remoteCommandContext.close();
            }
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        // Later getClientCommands calls get a new, unconnected instance. Code still holding this
        // object keeps seeing its old fields.
        ClientCommands.clientCommands = null;
    }

    /**
     * Close the test ClientCommander
     */
    public void closeTestClientComander() {
        // This behaves the same as closeClientComander, including clearing the singleton.
        try {
            if (remoteContext != null) {
                remoteContext.close();
            }
            if (remoteCommandContext != null) {
                remoteCommandContext.close();
            }
        } catch (final Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        ClientCommands.clientCommands = null;
    }
}
