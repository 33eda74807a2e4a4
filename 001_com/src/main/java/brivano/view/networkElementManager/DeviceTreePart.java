package brivano.view.networkElementManager;

import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.DevicesGuiTree;

import javax.annotation.PostConstruct;

import brivano.NmpV2Compatibility;

import org.eclipse.swt.widgets.Composite;

/**
 * Part that holds the device tree of the network element manager perspective, filled from the
 * device list the start sequence loaded. It comes first in the model, since the other parts of
 * the perspective read the tree's selection.
 */
public class DeviceTreePart
{
	@PostConstruct
	public void createComposite(Composite parent)
	{
		// Called for its side effect: the shared GuiApplicationMain exists for this shell before
		// the tree is built.
		NmpV2Compatibility.getCompatibilityLayer().getGuiApplicationMain(parent.getShell());
		DevicesGuiTree guiTreeInstance = DevicesGuiTree.initDevicesGuiTreeInstance(parent);
		DevicesList devList = DevicesList.getDevicesListInstance();
		// Without a device list the tree stays empty, but the root items are still expanded.
		if(devList != null)
		{
			guiTreeInstance.setTreeData(devList.getLogicTree());
		}
		guiTreeInstance.expandRootItems();
	}
}
