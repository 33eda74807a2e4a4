/*
 * Exposes device discovery over REST: a GET starts a discovery run, and two POSTs pass lists of
 * discovery records to DevicesDiscoveryService to update device data or add them to scan results.
 * Each endpoint only delegates and returns no body.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.client_server.server.restApi.model.nmp.discovery.DiscoveryDto;
import com.selvevio.client_server.server.restApi.services.DevicesDiscoveryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for discovery process
 */
@RestController
@RequestMapping(value = "/server/v1.0/discovery")
public class DeviceDiscoveryController {

	/**
	 * Built in the constructor rather than injected, so each controller instance owns its own
	 * service.
	 */
	private DevicesDiscoveryService deviceDiscoveryService;

	@Autowired
	public DeviceDiscoveryController() {

		deviceDiscoveryService = new DevicesDiscoveryService();

	}

	/**
	 * Runs the device discovery.
	 */
	@GetMapping
	public void runDevicesDiscovery() {
		deviceDiscoveryService.runDeviceDiscovery();
	}

	/**
	 * Updates the device data of the passed objects.
	 */
	@PostMapping
	public void updateDevicesConfiguration(@RequestBody List<DiscoveryDto> datas) {
		deviceDiscoveryService.updateDeviceData(datas);
	}

	/**
	 * Adds the passed devices to the scan results list.
	 */
	@PostMapping(path = "/devices")
	public void addDevices(@RequestBody List<DiscoveryDto> foundDevices) {
		deviceDiscoveryService.addDevicesToScanResultsList(foundDevices);
	}

}
