package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.client_server.server.restApi.services.DeviceService;
import com.selvevio.client_server.server.restApi.services.IpRangeScanService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for IP-range scan.
 */
@RestController
@RequestMapping("/server/v1.0/ip-range-scan")
public class IpRangeScanController {

    private IpRangeScanService ipRangeScanService;
    private DeviceService deviceService;

    /**
     * The scan service and device service are injected through the constructor rather than built
     * here.
     */
    @Autowired
    public IpRangeScanController(IpRangeScanService ipRangeScanService, DeviceService deviceService) {
        this.ipRangeScanService = ipRangeScanService;
        this.deviceService = deviceService;
    }

    /**
     * Runs IP-range scan.
     *
     * @param ipStart Start of IP-range.
     * @param ipEnd End of IP-range.
     * @param timeout Timeout for scan.
     * @param retries Retries for scan.
     */
    @GetMapping(path = "/start")
    public void runDevicesIpRangeScan(@RequestParam String ipStart, @RequestParam String ipEnd,
                                      @RequestParam int timeout, @RequestParam int retries) {
        // Start and stop are both plain GETs that return an empty body. No scan result is sent
        // back in the response.
        ipRangeScanService.scanIPv4Range(ipStart, ipEnd, timeout, retries);
    }

    /**
     * Stops running IP-range scan.
     * @throws InterruptedException Exception signaling that the thread has been interrupted.
     */
    @GetMapping(path = "/stop")
    public void stopDevicesIpRangeScan() throws InterruptedException {
        ipRangeScanService.stopIpRangeScan();
    }

    /**
     * Adds list devices by IP address.
     *
     * @param ipAddresses IP addresses of devices.
     */
    @PostMapping("/device")
    public void addNewDeviceByIpAddress(@RequestParam List<String> ipAddresses) {
        deviceService.addNewDevicesByIpAddress(ipAddresses);
    }
}
