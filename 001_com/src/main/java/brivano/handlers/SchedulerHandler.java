package brivano.handlers;

import com.selvevio.tools.scheduler.SchedulerGui;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu and tool handler that opens the scheduler window.
 */
public class SchedulerHandler {

	@Execute
	public void execute(Shell shell) {
		// Only the constructor is called; the window object is not kept.
		new SchedulerGui(shell);
	}
}
