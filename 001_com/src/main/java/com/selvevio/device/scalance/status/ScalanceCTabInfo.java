package com.selvevio.device.scalance.status;

import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;

/**
 * The status tabs of a Scalance switch: device information, ethernet statistics and redundancy.
 */
public class ScalanceCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder) {
		// The tabs appear in creation order, so reordering these lines reorders the tabs in the
		// folder.
		new ScalanceDeviceInfo(device).createPanel(cTabFolder);
		new ScalanceEthernetStatistics(device).createPanel(cTabFolder);
		new ScalanceRedundancy(device).createPanel(cTabFolder);
	}
}
