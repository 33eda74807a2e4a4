package com.selvevio.client_server.server.userManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.restApi.controller.SbmApiRestController;
import com.selvevio.smartOffice.controller.SmartOfficeController;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server whose database holds no user makes its first system administrator at the start, from
 * the settings firstUserLogin and firstUserPassword; the login checks its password, and a changed one.
 */
class FirstUserTest {

	@TempDir
	static Path serverFolder;

	@Test
	void startWithoutUsersMakesTheFirstSysadmin() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			// An empty user table is what makes init create the first user; with a user already
			// stored, the counts below would not hold.
			assertTrue(UsersController.getUsers().isEmpty());
			// the server's start part that loads the building model with its users and access levels
			SmartOfficeController.getSmartOfficeController().init();

			Properties settings = ServerSettings.getServerSettingsInstance().getConfiguration();
			String login = settings.getProperty("firstUserLogin");
			assertEquals(1, UsersController.getUsers().size());
			assertEquals(1, UsersController.numOfSysadmins());
			assertEquals(UserAccessLevelsController.getUserAccessLevelsController().PREDEFINED_LEVEL_NAME_SYS_ADMIN,
					UsersController.getUserByLogin(login).getUserAccessLevel().getName());

			LoginManager.CheckLoginStatus status = new LoginManager().checkLogin(login, settings.getProperty("firstUserPassword"));
			assertTrue(status.loginStatus);
			// The first user is reported with rights 0.
			assertEquals(0, status.rights);
			assertFalse(new LoginManager().checkLogin(login, "wrong").loginStatus);

			// a new password, as the web's change_user_password stores it, is the one the login takes
			HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
			new SbmApiRestController().changeUserPassword(UsersController.getUserByLogin(login).getId(), "changed", null, response);
			assertTrue(new LoginManager().checkLogin(login, "changed").loginStatus);
			// The old password is refused, so a change replaces the password rather than adding a
			// second one.
			assertFalse(new LoginManager().checkLogin(login, settings.getProperty("firstUserPassword")).loginStatus);
		} finally {
			db.stopNmpServerDatabase();
			// derby.system.home is a JVM-wide property. Clearing it keeps later tests from opening
			// their database in this test's folder.
			System.clearProperty("derby.system.home");
		}
	}
}
