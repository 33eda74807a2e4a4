package brivano.view.networkElementManager;

import javax.annotation.PostConstruct;

import brivano.NmpV2Compatibility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Part that holds the visualisation of the device selected in the device tree; GuiApplicationMain
 * draws into it as into the visualisation area of the classic window.
 */
public class DeviceVisualizationPart
{
	@PostConstruct
	public void createComposite(Composite parent)
	{
		com.selvevio.gui.GuiApplicationMain gui = NmpV2Compatibility.getCompatibilityLayer().getGuiApplicationMain(parent.getShell());
		parent.setLayout(new GridLayout(1, false));
		// The part is white whatever the system default background.
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Set before createDeviceVisualisation, so the visualisation is drawn into this part.
		gui.backVisComposite = parent;
		gui.createDeviceVisualisation(null, -1, -1);
	}
}
