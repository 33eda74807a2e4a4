package com.selvevio.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import brivano.NmpV2GuiController;
import brivano.handlers.ClassicMenuItemHandler;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * File > Change user in the client of a server: once another user has logged in, the Eclipse 4 window shows that
 * user and its main menu offers the classic Tools items by that user's rights.
 */
class ChangeNmpClientUserTest {

	@Test
	void windowFollowsTheUserLoggedInByChangeUser() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// The test runs as the client of a server, the mode that File > Change user applies to.
		al.nmpClientMode = true;
		// what ClientLoginManager.loginUser keeps of the server's answer
		setLogin("sysadmin", 0);
		// Registers the e4 application model's package with EMF; the .e4xmi file cannot be loaded
		// without it.
		ApplicationPackageImpl.init();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		// Without a factory for the "e4xmi" extension, the resource set cannot parse
		// Application.e4xmi.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		MApplication application = (MApplication) resourceSet
				.getResource(URI.createURI(getClass().getResource("/Application.e4xmi").toString()), true).getContents().get(0);
		IEclipseContext context = EclipseContextFactory.create();
		// the model is not rendered: its events go nowhere
		context.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, arguments) -> true));
		context.set(MApplication.class, application);
		// An empty extension registry, put in the context before the model service is built from
		// that context.
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
		// The model service takes this context, so the broker and the application must already be
		// set in it.
		context.set(EModelService.class, new ModelServiceImpl(context));
		MWindow window = application.getChildren().get(0);
		// The controller is given the context first and the window second, so label changes go to
		// this window.
		NmpV2GuiController.getNmpV2GuiController().init(context, null);
		NmpV2GuiController.getNmpV2GuiController().setMWindow(window);

		Shell shell = new Shell(GuiDisplay.getDisplayInstance());
		try {
			// the main window reads the server's device list on its start: that window is closed
			shell.getDisplay().timerExec(1000, () -> Arrays.stream(shell.getShells()).forEach(Shell::dispose));
			// the device tree's part, then the main window
			DevicesGuiTree.initDevicesGuiTreeInstance(shell);
			new GuiApplicationMain(shell);
			ClassicMenuItemHandler handler = new ClassicMenuItemHandler();
			// As sysadmin with rights 0, the user manager is offered before the change.
			assertTrue(handler.canExecute("nmpClient.tool.userManager"));

			// the login prompt: kowal1 logs in with User rights, then the prompt closes
			shell.getDisplay().timerExec(1000, () -> {
				// This runs on the UI thread while changeUser's prompt is open, standing in for
				// the server's login answer.
				setLogin("kowal1", 3);
				ClientCommands.getClientCommands().connectionStatus = true;
				al.setCurrentApplicationStatus(true);
				// Closing the prompt lets changeUser return.
				Arrays.stream(shell.getShells()).forEach(Shell::dispose);
			});
			// This returns only after the timer above has closed the prompt.
			ChangeNmpClientUser.changeUser(shell);

			// The label ends with "[user: name@host -> rights]", and rights 3 show as User.
			assertTrue(window.getLabel().endsWith(" [user: kowal1@127.0.0.1 -> User]"), window.getLabel());
			// With User rights, all three classic Tools items are refused.
			assertFalse(handler.canExecute("nmpClient.tool.userManager"));
			assertFalse(handler.canExecute("Device List ACL"));
			assertFalse(handler.canExecute("NMP Server - "));
		} finally {
			// Disposing the shell also closes any child shell left open.
			shell.dispose();
		}
	}

	/**
	 * Writes ClientLoginManager's private fields by reflection. "user" takes the String, and
	 * "rights" takes the int boxed and unboxed by Field.set. A renamed field fails with
	 * IllegalStateException.
	 */
	private static void setLogin(String user, int rights) {
		try {
			for (String name : new String[] { "user", "rights" }) {
				Field field = ClientLoginManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(ClientLoginManager.getInstance(), name.equals("user") ? user : rights);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
