package com.selvevio.device.xmlG6Switches.gui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.gui.GuiDisplay;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * A port mask parameter of a 24-port G6 switch, as its configuration window shows it: a checkbox
 * for every port, so the mask is read back whole.
 */
class ParPortmaskTest {

	@Test
	void everyPortOfA24PortSwitchHasItsCheckbox() {
		Shell shell = new Shell(GuiDisplay.getDisplayInstance());
		try {
			Element value = new Element("val").setText("0x800001");
			Par_Portmask mask = new Par_Portmask(new Element("par"), 0, Arrays.asList(value), "/xml/config", "port_mask",
					"portmask", 0, null, false, null, null, null, "ports", null, false, 24);
			mask.createControl(shell, false, true, true);

			mask.setNewValue();
			assertEquals("0x800001", value.getText());
		} finally {
			shell.dispose();
		}
	}
}
