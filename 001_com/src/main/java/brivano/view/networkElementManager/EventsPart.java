package brivano.view.networkElementManager;

import javax.annotation.PostConstruct;

import brivano.NmpV2Compatibility;

import org.eclipse.swt.widgets.Composite;

/**
 * Part that holds the event log table. In the Eclipse 4 window the log always has a place of its
 * own, as the tabbed log has in the classic window.
 */
public class EventsPart
{
	@PostConstruct
	public void createComposite(Composite parent)
	{
		com.selvevio.gui.GuiApplicationMain gui = NmpV2Compatibility.getCompatibilityLayer().getGuiApplicationMain(parent.getShell());
		// The flag is set before createLogInfo builds the log in this composite.
		gui.tabbedLog = true;
		gui.createLogInfo(parent);
	}
}
