/*
 * Starts the server's Derby database in a temporary folder, then builds a Spring context from the
 * web authentication configuration and LoginController. The AuthenticationManager bean must be the
 * same object that LoginController holds in authenticationManager2. A user is stored through
 * UsersController with a DesEncrypter-encrypted password. The manager must accept the plain
 * password, naming the user, and must throw BadCredentialsException for a wrong one. The context
 * closes through try-with-resources; the database is stopped and the Derby home property cleared
 * in finally.
 */
package com.selvevio.client_server.server.launcher.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * The web login's authentication manager, as the REST API context hands it to LoginController,
 * checks users stored in the server's database.
 */
class WebAuthenticationTest {

	@TempDir
	static Path serverFolder;

	@Test
	void loginControllerGetsManagerThatChecksStoredUsers() throws Exception {
		// The database has to be running before the context is built, because the manager checks
		// users stored in it.
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				WebAuthenticationConfiguration.class, LoginController.class)) {
			AuthenticationManager manager = context.getBean(AuthenticationManager.class);
			// assertSame demands the very same object, not just an equal one, so the controller
			// uses the context's manager.
			assertSame(manager, context.getBean(LoginController.class).authenticationManager2);

			Users user = new Users();
			user.setLogin("operator");
			// The password is stored encrypted with a DesEncrypter built from this key, while the
			// login below sends it in plain text; the manager must match the two.
			user.setPassword(new DesEncrypter("nmp_server").encrypt("s3cret"));
			user.setRights(3);
			UsersController.addUser(user, null);

			// An authenticated token must report the stored login as its name.
			Authentication done = manager.authenticate(new UsernamePasswordAuthenticationToken("operator", "s3cret"));
			assertTrue(done.isAuthenticated());
			assertEquals("operator", done.getName());
			assertThrows(BadCredentialsException.class,
					() -> manager.authenticate(new UsernamePasswordAuthenticationToken("operator", "wrong")));
		} finally {
			// The property is cleared after the stop, so later tests start with no Derby home left
			// from here.
			db.stopNmpServerDatabase();
			System.clearProperty("derby.system.home");
		}
	}
}
