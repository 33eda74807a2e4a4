/*
 * Exposes one Spring AuthenticationManager bean, a ProviderManager with a single provider. That
 * provider encrypts the given password with DesEncrypter and looks up the user by login and
 * encrypted password. It rejects a missing match, rejects a locked user, and otherwise returns an
 * authenticated token for the login.
 */
package com.selvevio.client_server.server.launcher.security;

import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * The web login's Spring Security authentication manager (the one LoginController is given): a
 * login and password are accepted when UsersController finds that user with that password,
 * encrypted as LoginController encrypts it, and the user's access is not locked.
 */
@Configuration
public class WebAuthenticationConfiguration {

	@Bean
	public AuthenticationManager authenticationManager() {
		return new ProviderManager(new AuthenticationProvider() {

			@Override
			public Authentication authenticate(Authentication authentication) {
				Object password = authentication.getCredentials();
				// A null credential skips the lookup and ends in BadCredentialsException. Stored
				// passwords must be encrypted with the same DesEncrypter key to match.
				Users user = password == null ? null
						: UsersController.getUserByLoginAndPassword(authentication.getName(),
								new DesEncrypter("nmp_server").encrypt(password.toString()));
				if (user == null)
					throw new BadCredentialsException("Wrong login or password");
				// The lock is checked only after the password matches, so a wrong password on a
				// locked account is reported as bad credentials.
				if (user.isAccessLocked())
					throw new LockedException("Access of user " + user.getLogin() + " is locked");
				// The principal is the login string, with no credentials and no granted
				// authorities.
				return new UsernamePasswordAuthenticationToken(user.getLogin(), null, Collections.emptyList());
			}

			@Override
			public boolean supports(Class<?> authentication) {
				// ProviderManager skips this provider for any other Authentication type.
				return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
			}
		});
	}
}
