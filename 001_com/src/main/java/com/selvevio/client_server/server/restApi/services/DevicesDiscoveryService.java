package com.selvevio.client_server.server.restApi.services;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.websockets.deviceDiscovery.DeviceDiscoveryServletController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.nmp.discovery.DiscoveryDto;
import com.selvevio.device.teraMileChassis.utilities.Msp1000IpOperations;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.UdpDatagramOperations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Get values from subscribers and map it to the DiscoveryDto object.
 */
@Service
public class DevicesDiscoveryService {

    private static Logger loggerDeviceDiscovery = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceDiscovery);

    //stored passwords of discovered devices already on the list, keyed by MAC address; kept on the server side only.
    //Shared: the discovery listener and the REST controller each make their own instance of this service.
    private static final Map<String, String> knownDevicePasswords = new ConcurrentHashMap<>();

    /**
     * Send a discovered data to subscribers.
     * @param tab device data tab.
     * @param tmp tmp tab from discovered device.
     */
        public void sendDataToSubscribers(String[] tab, byte[] tmp) {
                // tab must hold 13 entries in the layout getDatasFromDiscoveryDto writes: 0 DHCP
                // mode, 1 IP, 5 MAC, 8 to 11 tids, 12 extended article number. Entries 0 and 8 to
                // 11 must parse as int, or a NumberFormatException is thrown.
                if (tab != null && tab.length > 0) {
                    String deviceType = checkDeviceType(tab, tmp); //check os g6 or g5.
                    //check device status between UI model
                    boolean isDeviceOnList = false; //indicates does the devices exist in the model
                    //check is device exists in the devices list

                    DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(tab[1]);
                    // Listed devices keep an empty password in the DTO, and their stored G6
                    // password stays server-side, keyed by MAC, for updateDeviceData. Unlisted
                    // devices get a fixed default per type, and "unknown" gets "".
                    String password = "";
                    if (device != null) {
                        isDeviceOnList = true;
                        String storedPassword = device.getSecuredSessionUserPasswordG6();
                        if (storedPassword != null && tab.length > 5 && tab[5] != null) {
                            knownDevicePasswords.put(tab[5], storedPassword);
                        }
                    } else {
                        switch (deviceType) {
                            case "G5":
                                password = "admin";
                                break;
                            case "G6":
                                password = "administrator";
                                break;
                        }
                    }


                    DiscoveryDto discoveredDevice = new DiscoveryDto(
                            Integer.parseInt(tab[0]),
                            tab[1],
                            tab[2],
                            tab[3],
                            tab[4],
                            tab[5],
                            tab[6],
                            tab[7],
                            password,
                            Integer.parseInt(tab[8]),
                            Integer.parseInt(tab[9]),
                            Integer.parseInt(tab[10]),
                            Integer.parseInt(tab[11]),
                            tab[12],
                            tmp,
                            isDeviceOnList);

                    DeviceDiscoveryServletController d = DeviceDiscoveryServletController.getInstance();
                    // JSONObject reads the DTO through its getters. The result goes to all web
                    // socket clients, not to one user.
                    JSONObject obj = new JSONObject(discoveredDevice);
                    d.updateWebSocketClients(obj.toString());
                }
        }

    /**
     * Run Device discovery on server side for UDP and SNmp
     */
    public void runDeviceDiscovery() {
        // Turns on all six discovery kinds, including the SNMP search for non-MS devices.
        deviceDiscovery(true,
                true,
                true,
                true,
                true,
                true);
    }

    /**
     * Check the discovered device type from the first bytes of the raw discovery response.
     * @param data device data tab.
     * @param buforIn tmp tab.
     * @return device type as string.
     */
    private String checkDeviceType(String[] data, byte[] buforIn) {
            // tmp needs at least one byte, and four when the first is not 'Y', or the indexing
            // throws. The four-byte comparison is a fixed signature, and data is not read.
            if (buforIn[0] == (byte) 'Y') return "G6"; // check does device is G6
            else if (buforIn[0] == 0x4 && buforIn[1] == (byte) 0xF2 && buforIn[2] == (byte) 0xD7 && buforIn[3] == 0x5C) return "G5"; //check does device is G5
            else return "unknown"; //when devices were different than G5 and G6
    }

    private void deviceDiscovery(boolean searchForNonMsSnmpDevices,
                                 boolean macDiscovery, boolean udpDiscovery, boolean utepoDiscovery,
                                 boolean snmpDiscovery, boolean msp1000Discovery) {
        loggerDeviceDiscovery.info("[DevicesDiscoveryService.deviceDiscovery] discovery initiated by client");

        // Only starting the threads is inside this try. Failures inside run() stay on those
        // threads and never become DM004. The call returns before discovery finishes.
        try {
            if (macDiscovery || udpDiscovery || utepoDiscovery) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The three UDP kinds run one after another on a single thread.
                        if (macDiscovery) new UdpDatagramOperations().releaseSwitchIpRequest();
                        if (utepoDiscovery) new UdpDatagramOperations().releaseUtepoDiscovery();
                        if (udpDiscovery) new UdpDatagramOperations().autoDiscovery(null);
                    }
                }).start();
            }

            if (snmpDiscovery || msp1000Discovery) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //load the server default new device settings into the application config data
                        ApplicationLogic.getApplicationLogicInstance().importServerDefaultNewDeviceSettings(ServerSettings.getServerSettingsInstance().getConfiguration());
                        // The defaults are read after the import above, so they reflect the
                        // current server settings.
                        if (snmpDiscovery) new DeviceGetSetDataSNMP(null,
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpGet"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpSet"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpUsmUser"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthAlg"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthPass"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivAlg"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivPass"),
                                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpContext"),
                                1,
                                10,
                                ApplicationLogic.getApplicationLogicInstance()
                        ).scanForSnmpDevices(null, searchForNonMsSnmpDevices);
                        // Starts only after the SNMP scan returns, on the same thread.
                        if (msp1000Discovery) new Msp1000IpOperations().autoDiscovery(null);
                    }
                }).start();
            }
        }catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            throw new CustomException(ExceptionCode.DM004, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Set new data for given ip address based on network discovery data.
     * @param datas list with network discovery data model objects.
     */
    public void updateDeviceData(List<DiscoveryDto> datas) {
        try {
            // Any exception aborts the loop with DM003, so the later entries are not sent. Null
            // entries are skipped.
            for (DiscoveryDto data: datas) {
                if (data != null) {

                    UdpDatagramOperations d = new UdpDatagramOperations();
                    String adminPassword = data.getAdminPassword();
                    // An empty password falls back to the one remembered by MAC in
                    // sendDataToSubscribers. That covers listed devices, whose DTO carried "".
                    if ((adminPassword == null || adminPassword.isEmpty()) && data.getMacAddress() != null) {
                        String storedPassword = knownDevicePasswords.get(data.getMacAddress());
                        if (storedPassword != null) adminPassword = storedPassword;
                    }
                    d.sendIpRequest(this.getDatasFromDiscoveryDto(data), data.getTmp(), adminPassword);
                }
            }
        }catch (Exception e) {
            throw new CustomException(ExceptionCode.DM003, HttpStatus.UNPROCESSABLE_ENTITY);
        }
    }


    private String[] getDatasFromDiscoveryDto(DiscoveryDto data) {
        // Same index layout that sendDataToSubscribers reads. The password is passed separately,
        // not in the array, and a null extended article number becomes "".
        String[] tabs = new String[13];
        tabs[0] = String.valueOf(data.getDhcpMode());
        tabs[1] = data.getIpAddress();
        tabs[2] = data.getSubnetMask();
        tabs[3] = data.getGateway();
        tabs[4] = data.getDeviceName();
        tabs[5] = data.getMacAddress();
        tabs[6] = data.getArticleNo();
        tabs[7] = data.getSerialNo();
        tabs[8] = String.valueOf(data.getTid1());
        tabs[9] = String.valueOf(data.getTid2());
        tabs[10] = String.valueOf(data.getTid3());
        tabs[11] = String.valueOf(data.getTid4());
        tabs[12] = data.getExtendedArtNo() != null ? data.getExtendedArtNo() : "";
        return tabs;
    }

    /**
     * Add devices to discovery list.
     * @param devices list of model device data.
     */
    public void addDevicesToScanResultsList(List<DiscoveryDto> devices){
        //create a map object with devices which should be added.
        HashMap<String, DeviceObject> foundDevices = new HashMap<>();
        // Devices whose IP is already listed are skipped, and the same IP twice keeps one entry.
        for(DiscoveryDto device: devices) {
            if (DevicesList.getDevicesListInstance().getDeviceObject(device.getIpAddress()) == null) {
                DeviceObject dev = new DeviceObject(device.getIpAddress());
                foundDevices.put(device.getIpAddress(), dev);
            }
        }
        //send list with new devices to be added
        DevicesList.getDevicesListInstance().addScanResultsToList(foundDevices, 3);
    }
}
