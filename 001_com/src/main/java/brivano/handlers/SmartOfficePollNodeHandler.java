package brivano.handlers;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Tool handler (poll selected node, force poll) that polls the device node selected in the Smart
 * Office tree.
 */
public class SmartOfficePollNodeHandler {

	@Execute
	public void execute() {
		SmartOfficeNode node = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		// No selection or any node other than a device node does nothing; instanceof is false for
		// null.
		if (node instanceof DeviceNode) {
			SmartOfficeModelController.getSmartOfficeModelController().pollSmartDeviceNode((DeviceNode) node);
		}
	}
}
