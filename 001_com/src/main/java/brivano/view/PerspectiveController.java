package brivano.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the controllers that keep the parts, menus and tool items of one perspective in step
 * with the application state. NmpV2GuiController hands every controller the application model,
 * the model service and the main window once the user has logged in; until then they are null.
 */
public abstract class PerspectiveController {

	protected MApplication mApplication = null;
	protected EModelService eModelService = null;
	protected MWindow mWindow = null;

	/** Every controller created, so that state changes can reach all perspectives. */
	private static final List<PerspectiveController> controllers = new CopyOnWriteArrayList<PerspectiveController>();

	protected PerspectiveController() {
		// Registered in the base constructor, so every subclass instance is reached by
		// updateDeviceListLockGui. The copy-on-write list lets that loop run while another thread
		// registers a controller.
		controllers.add(this);
	}

	/**
	 * Shows the device list lock state in every perspective that has its model; a controller that
	 * has not been handed the model yet is skipped.
	 */
	public static void updateDeviceListLockGui(boolean isLocked) {
		for (PerspectiveController controller : controllers) {
			if (controller.eModelService != null && controller.mWindow != null) {
				controller.updateDeviceListLockGuiItems(isLocked);
			}
		}
	}

	/** Updates the perspective's items that show whether the device list is locked. */
	public abstract void updateDeviceListLockGuiItems(boolean isLocked);

	public void setMApplication(MApplication mApplication) {
		this.mApplication = mApplication;
	}

	public void setEModelService(EModelService eModelService) {
		this.eModelService = eModelService;
	}

	public void setMWindow(MWindow mWindow) {
		this.mWindow = mWindow;
	}

	/** Shows or hides the perspective's parts for the current state. */
	public abstract void updatePerspectiveParts();

	/**
	 * The part service of the main window, or of the application when the window has no context;
	 * null before the model is handed over.
	 */
	protected EPartService getEPartService() {
		// The window's context is preferred; the application context only stands in while the
		// window has none.
		IEclipseContext context = (mWindow != null) ? mWindow.getContext() : null;
		if (context == null && mApplication != null) {
			context = mApplication.getContext();
		}
		return (context != null) ? context.get(EPartService.class) : null;
	}

	/** The main window's shell, or null while the window is not rendered. */
	public Shell getShell() {
		// A disposed shell counts as not rendered, so this never returns a disposed shell.
		if (mWindow != null && mWindow.getWidget() instanceof Shell && !((Shell) mWindow.getWidget()).isDisposed()) {
			return (Shell) mWindow.getWidget();
		}
		return null;
	}

	/** The display of the main window, or null while the window is not rendered. */
	public Display getDisplay() {
		Shell shell = getShell();
		return (shell != null) ? shell.getDisplay() : null;
	}

	/** Brings the part with this id to the front (creating it if needed) and activates it. */
	public void selectPart(String partId) {
		EPartService ePartService = getEPartService();
		// An id not in the model is ignored, so a part missing from the current model is no error.
		if (ePartService != null && ePartService.findPart(partId) != null) {
			ePartService.showPart(partId, EPartService.PartState.ACTIVATE);
		}
	}

	/**
	 * True when the part is visible in its stack. Without a workbench model every view is built
	 * in the one main window, so every part counts as selected.
	 */
	public boolean isPartSelected(String partId) {
		EPartService ePartService = getEPartService();
		if (ePartService == null) {
			return true;
		}
		org.eclipse.e4.ui.model.application.ui.basic.MPart part = ePartService.findPart(partId);
		// A part found but hidden behind another tab counts as not selected.
		return part != null && ePartService.isPartVisible(part);
	}
}
