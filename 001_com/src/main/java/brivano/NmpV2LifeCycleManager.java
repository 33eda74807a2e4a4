package brivano;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import brivano.view.SplashScreen;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Life cycle of the application model, named by the product's lifeCycleURI in plugin.xml. Before
 * the workbench is rendered it runs the start sequence behind the splash screen: the Enterprise
 * variant of product.ini starts the client of a running NMP server (NmpV2ClientInit), every other
 * variant the standalone NMP (NmpV2Init). A start that ends without a valid status (licence check
 * failed, login cancelled, no server connection) ends the program before the main window opens.
 * Once the model is loaded, NmpV2GuiController gets the model services and, when the workbench is
 * up, the main window; closing that window stops the services through NmpV2Shutdown.
 */
public class NmpV2LifeCycleManager {

	@PostContextCreate
	void postContextCreate(final IEclipseContext workbenchContext, IEventBroker eventBroker) {
		// Fetched before the start sequence runs; its status is read only after the wait below.
		ApplicationLogic applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		String[] args = Platform.getApplicationArgs();

		SplashScreen splash = new SplashScreen();
		splash.open();
		// Client or standalone is decided once per start, from product.ini.
		if (isClientVariant()) {
			new NmpV2ClientInit(args, workbenchContext, splash).init();
		} else {
			new NmpV2Init(args, workbenchContext, splash).init();
		}
		// the init thread closes the splash when its sequence has ended
		splash.waitForEvents();

		// The status is final only once the init thread has ended its sequence. Exiting here keeps
		// the workbench from ever rendering a window.
		if (!applicationLogic.getCurrentApplicationStatus()) {
			NmpLogManager.getLogManager().getDebugLogger().severe("start status not ok, closing");
			System.exit(0);
		}

		// In client mode the property is never set.
		if (!applicationLogic.nmpClientMode) {
			// the menus and tool bars show the professional tools when the licence grants them
			System.setProperty("nmpProfessionalVersion", String.valueOf(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()));
		}
	}

	/** The model is loaded now: the GUI controller gets its services, and the main window once it is up. */
	@ProcessAdditions
	void processAdditions(final IEclipseContext workbenchContext, IEventBroker eventBroker) {
		// The controller gets the context and broker now, while no window exists yet; the window
		// is handed over on startup complete.
		NmpV2GuiController.getNmpV2GuiController().init(workbenchContext, eventBroker);
		eventBroker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				MApplication mApplication = workbenchContext.get(MApplication.class);
				// Without a selected window the first child is taken, so the model must hold at
				// least one window or get(0) throws.
				MWindow mWindow = mApplication.getSelectedElement() != null ? mApplication.getSelectedElement() : mApplication.getChildren().get(0);
				NmpV2GuiController.getNmpV2GuiController().setMWindow(mWindow);
				NmpV2GuiController.getNmpV2GuiController().updateGuiModelOnUserLogin();
				// The workbench asks this handler when the main window is closed, so the services
				// are stopped first; returning true lets the close go on.
				mWindow.getContext().set(IWindowCloseHandler.class, new IWindowCloseHandler() {
					@Override
					public boolean close(MWindow window) {
						new NmpV2Shutdown().stopNmp();
						return true;
					}
				});
			}
		});
	}

	/** The Enterprise variant is the client of an NMP server; the others run standalone. */
	private boolean isClientVariant() {
		// isProductIni is checked first, so valueOf runs only with product.ini. valueOf throws
		// IllegalArgumentException for a variant name that is no enum constant.
		return ReleaseInfo.isProductIni() && Nmpv2LicenseManager.Definitions.SOFTWARE_VARIANT.ENTERPRISE
				.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_VARIANT.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareVariant()));
	}
}
