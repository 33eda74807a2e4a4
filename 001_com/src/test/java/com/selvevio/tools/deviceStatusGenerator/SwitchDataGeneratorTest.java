/*
 * Builds two switch objects in memory and puts them under a new root group of the singleton device
 * tree. The UDP one has an M frame holding both a contact and a location; the XML one has hardware
 * and PoE config frames. The test opens the SwitchDataGenerator window for that group, ticks two
 * column check boxes and exports to a CSV in a temporary folder. It then finds each device's row
 * by IP and reads the cell under each ticked header. The shell and the group are removed in
 * finally, so the shared tree does not keep the group for other tests.
 */
package com.selvevio.tools.deviceStatusGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiDisplay;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Switch data export with the system location and PoE PLUS columns ticked: a UDP switch's location
 * column holds its location (not its contact), a G6 switch's PoE PLUS column its PoE plus setting
 * (not its PoE mode).
 */
class SwitchDataGeneratorTest {

	@TempDir
	Path folder;

	@Test
	void reportHoldsLocationOfUdpSwitchAndPoePlusOfXmlSwitch() throws Exception {
		DeviceObject g5 = new DeviceObject("127.0.0.51");
		g5.setDeviceType(DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP);
		// A 320-byte frame whose first byte is 'M'. Contact and location are both written into it,
		// with different values, so the test can show which one the location column takes.
		byte[] m = new byte[320];
		m[0] = 'M';
		DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
		udp.setDataTo_HARDWARE_M_frame("CONTACT", m, "ops desk");
		udp.setDataTo_HARDWARE_M_frame("LOCATION", m, "hall 3");
		// Map.of is immutable, so it is copied into a HashMap to give the device a mutable map.
		g5.setDeviceUdpDataMap(new HashMap<>(Map.of("M", m)));
		DeviceObject g6 = new DeviceObject("127.0.0.52");
		g6.setDeviceType(DeviceTypeAndStatus.SWITCH_SELVEVIO_XML);
		// One port is declared here, so the PoE config needs values only at idx 0.
		g6.setDeviceXmlByteDataFrame("hardware_status", ("<xml><status><group name='hardware'><par name='num_of_ports'><val>1</val></par></group></status></xml>")
				.getBytes(StandardCharsets.UTF_8), false);
		// port 1: PoE mode AUTOMATIC (1), PoE plus LLDP_CONTROLLED (2)
		g6.setDeviceXmlByteDataFrame("poe_config", ("<xml><config><group name='poe'><array name='DEVICE_NO_OF_PORTS'><struct name='config'><par name='mode'>"
				+ "<val idx='0'>1</val></par><par name='enable_poe_plus'><val idx='0'>2</val></par></struct></array></group></config></xml>")
				.getBytes(StandardCharsets.UTF_8), false);
		TreeNode group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Report", false);
		group.addChildNode("127.0.0.51", true).setDeviceObject(g5, false);
		group.addChildNode("127.0.0.52", true).setDeviceObject(g6, false);
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		Shell shell = new Shell(GuiDisplay.getDisplayInstance());
		try {
			// as GuiApplicationMain opens it for the selected group; the columns are ticked in it
			SwitchDataGenerator generator = new SwitchDataGenerator();
			generator.openWindow(shell, group);
			// The window from openWindow is the first child shell of shell. The bundle's
			// info.txt14 text is both the check box label and the CSV header that is looked up
			// later.
			tick(shell.getShells()[0], al.bundle.getString("info.txt14"));
			tick(shell.getShells()[0], "PoE PLUS");
			generator.setFilePath(folder.toString());
			generator.setFileName("report");
			// the window's settings written out as the scheduler's "start now" does
			generator.startTask();

			List<String> lines = Files.readAllLines(folder.resolve("report.csv"));
			// The header is split on ';' like the rows, so indexOf gives the column position for
			// both.
			List<String> header = Arrays.asList(lines.get(0).split(";"));
			// The trailing ';' requires the IP to be a whole field.
			String[] g5Row = lines.stream().filter(l -> l.contains("127.0.0.51;")).findFirst().get().split(";");
			String[] g6Row = lines.stream().filter(l -> l.contains("127.0.0.52;")).findFirst().get().split(";");
			assertEquals("hall 3", g5Row[header.indexOf(al.bundle.getString("info.txt14"))]);
			assertEquals("LLDP_CONTROLLED", g6Row[header.indexOf("PoE PLUS")]);
		} finally {
			shell.dispose();
			group.deleteTreeNode();
		}
	}

	/**
	 * Walks the widget tree depth-first and ticks every check button whose text matches.
	 * setSelection does not fire listeners in SWT, so the Selection event is sent by hand to make
	 * the window react as if the box had been clicked.
	 */
	private static void tick(Control control, String text) {
		if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0 && text.equals(((Button) control).getText())) {
			((Button) control).setSelection(true);
			control.notifyListeners(SWT.Selection, null);
		} else if (control instanceof Composite) {
			Arrays.stream(((Composite) control).getChildren()).forEach(child -> tick(child, text));
		}
	}
}
