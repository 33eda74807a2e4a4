package brivano.view.networkElementManager;

import com.selvevio.networkAdministration.views.activeAlarms.ActiveAlarmsView;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;

/**
 * Part that holds the table of the server's active alarms (client mode only; the perspective
 * controller shows or hides it).
 */
public class ActiveAlarmsPart
{
	@PostConstruct
	public void createComposite(Composite parent, MPart part)
	{
		// The view is one shared instance; each new part re-points it to its own composite and
		// part before the panel is built.
		ActiveAlarmsView view = ActiveAlarmsView.getActiveAlarmsView();
		view.setParentControl(parent);
		view.setPart(part);
		view.initPanel();
	}
}
