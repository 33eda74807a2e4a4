package brivano.handlers;

import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu handler that starts the discovery of devices on the configured networks.
 */
public class DeviceDiscoveryHandler {

	@Execute
	public void execute() {
		// The five flags are fixed here; the menu offers no choice of them.
		DeviceDiscovery.getInstance().discover(true, true, true, false, false);
	}
}
