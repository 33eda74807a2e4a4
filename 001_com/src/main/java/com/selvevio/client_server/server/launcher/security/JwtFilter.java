/*
 * Servlet filter that runs once per request and decides, from the request path and the auth
 * cookies, whether to pass the request on, send it to the login form or send it to the app-select
 * page. Cookies are read and checked through CookieUtil, then turned into a Users record by
 * JwtUtil. A resolved user is put into Spring's security context and registered with the
 * UserManager singleton if not yet known. redirectUserBasedOnAccessRights then gates the sbm, nmp
 * and server areas by access type, product type and admin level. Any exception ends in a redirect
 * to the login URL built for the request.
 */
package com.selvevio.client_server.server.launcher.security;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.Jetty;
import com.selvevio.client_server.server.userManager.UserManager;

import io.jsonwebtoken.MalformedJwtException;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JwtFilter extends OncePerRequestFilter {
    /**
     * Passed as the key argument to every JwtUtil.getUserFromToken call in this filter.
     */
    public static final String signingKey = "signingKey";

    /**
     * Sets the authentication on each call, using the login as principal with null credentials and
     * null authorities; only the UserManager registration is guarded.
     */
    private void logInUserWhenIsntLogged(Users foundUser, HttpServletRequest request){
        UserManager userManager = UserManager.getUserManager();

        //LOGIN ONLY FIRST TIME
        //CHANGING PAGE NEXT TIME WILL NOT AFFECT ON LOGIN CONTROLLER
        SecurityContextHolder.getContext()
                .setAuthentication(
                        new UsernamePasswordAuthenticationToken(foundUser.getLogin(),null,null));

        // Device system registered
        if (!userManager.isUserRegistered(foundUser.getLogin())) {
            // Uses the forwarded header when it is present, and falls back to the socket's remote
            // address otherwise.
            String ipAddress = request.getHeader("X-FORWARDED-FOR");
            if (ipAddress == null) {
                ipAddress = request.getRemoteAddr();
            }
            UserManager.getUserManager().registerUser(foundUser.getLogin(), foundUser.getName(), foundUser.getSurname(), 
            foundUser.getEmail(), foundUser.getRights(), foundUser.getId(), ipAddress, false);
        }
    }

    private void redirectUserBasedOnAccessRights(HttpServletRequest request, HttpServletResponse response, 
            FilterChain filterChain, Users foundUser, String requestPath) throws IOException, ServletException {

        UserManager userManager = UserManager.getUserManager();
        // A user with no access level gets an empty type here, so the later equals calls never
        // throw on null.
        String userAccessType = foundUser.getUserAccessLevel() != null ? 
                userManager.getUserAccessType(foundUser.getUserAccessLevel().getUseByProduct()) : "";

        // allAccess alone opens nmp, but opens everything only together with an SBM release.
        boolean allAccess = userAccessType.equals(userManager.getACCES_TYPE_ALL());
        boolean isProductTypeSbm = ReleaseInfo.getReleaseInfo().isSBM();

        // Admin have all access, only in sbm
        if (allAccess && isProductTypeSbm) {
            filterChain.doFilter(request, response);
            return;
        }

        // Takes the first path segment in lower case: "/NMP/page" splits into ["", "nmp", "page"],
        // giving "nmp". If the path has no element at index 1, the exception reaches the catch in
        // doFilterInternal, which redirects to login.
        String pathToCheck = requestPath.toLowerCase().split("/")[1];

        if (pathToCheck.equals("sbm")) {

            boolean isSbmUser = userAccessType.equals(userManager.getACCES_TYPE_SBM());
            if (isSbmUser && isProductTypeSbm) {
                filterChain.doFilter(request, response);
            } else {
                response.sendRedirect(Jetty.jettyInstance().getUrl() + "/login/app-select");
            }

        } else if (pathToCheck.equals("nmp")) {

            boolean isNmpUser = userAccessType.equals(userManager.getACCES_TYPE_NMP());
            if (isNmpUser || allAccess) {
                filterChain.doFilter(request, response);

            } else {
                response.sendRedirect(Jetty.jettyInstance().getUrl() + "/login/app-select");
            }

        } else if (pathToCheck.equals("server")) {
            // For the server tab the user's access level must be admin
            if (foundUser.getUserAccessLevel() != null) {
                // The server area is decided only by the access level's name being admin; the
                // access type plays no part.
                boolean isAdmin = UserAccessLevelsController.getUserAccessLevelsController().isAdmin(
                        foundUser.getUserAccessLevel().getName());
                if (isAdmin) {
                    filterChain.doFilter(request, response);
                    return;
                }
            }
            response.sendRedirect(Jetty.jettyInstance().getUrl() + "/login/app-select");

        } else {
            // Paths outside the three gated areas only need a resolved user.
            filterChain.doFilter(request, response);
        }

    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException, MalformedJwtException {

        String requestPath = request.getRequestURI();
        // The default target returns the user to the original URL after login through the redirect
        // parameter.
        String redirect = Jetty.jettyInstance().getUrl() + "/login/form" + "?redirect=" + request.getRequestURL();

        // When the request's host differs from Jetty's interface address, the login URL is rebuilt
        // from the request's own scheme, host and port, so the browser stays on the host it used.
        if (!Jetty.jettyInstance().getInterfaceAddress().equals(request.getServerName())) {
            redirect = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() +
                    "/login/form" + "?redirect=" + request.getRequestURL();
        }

        // Runs before any branch, so redirects and passed-on responses both get these headers.
        CookieUtil.setHeaders(response);

        try {
            List<Cookie> cookies = CookieUtil.getAuthCookies(request);
            boolean validCookies = CookieUtil.userCookiesAreValid(cookies);

            // The root has no page of its own: the user goes to the login form, with no redirect
            // parameter, or to app-select once the user is resolved.
            if (requestPath.equals("") || requestPath.equals("/")) {

                redirect = Jetty.jettyInstance().getUrl() + "/login/form";

                if (!validCookies) {
                    response.sendRedirect(redirect);
                    return;
                }

                Users foundUser = JwtUtil.getUserFromToken(cookies, signingKey);

                if (foundUser == null) {
                    response.sendRedirect(redirect);
                    return;
                }

                logInUserWhenIsntLogged(foundUser, request);

                redirect = Jetty.jettyInstance().getUrl() + "/login/app-select";
                response.sendRedirect(redirect);
                return;

            } else if (requestPath.startsWith("/login/form") || (requestPath.equals("/login/"))) {

                // Without a usable session the login form itself is served; a resolved user skips
                // the form.
                if (!validCookies) {
                    filterChain.doFilter(request, response);
                    return;
                }

                // if user has cookies: token, user name and user id 
                Users foundUser = JwtUtil.getUserFromToken(cookies, signingKey);

                if (foundUser == null) {
                    filterChain.doFilter(request, response);
                    return;
                }

                logInUserWhenIsntLogged(foundUser, request);

                redirect = Jetty.jettyInstance().getUrl() + "/login/app-select";
                response.sendRedirect(redirect);
                return;

            } else if (requestPath.startsWith("/login/static") || requestPath.endsWith("/manifest.json")
                    || requestPath.endsWith(".png") || requestPath.equals("/login")) {
                filterChain.doFilter(request, response);
                return;
            }

            // All other paths need valid cookies and a user resolved from the token.
            if (!validCookies) {
                response.sendRedirect(redirect);
                return;
            }

            Users foundUser = JwtUtil.getUserFromToken(cookies, signingKey);

            if (foundUser == null) {
                response.sendRedirect(redirect);
                return;
            }

            logInUserWhenIsntLogged(foundUser, request);

            // User redirection when use app without accepting redirection 
            // to appropriate page in secure way
            redirectUserBasedOnAccessRights(request, response, filterChain, foundUser, requestPath);

        } catch (Exception e) {

            /*
             * Redirect to the login form when an error occurred
             */

            try {
                // Uses whatever redirect holds at the moment of failure; in the root branch it has
                // already been changed to the plain login form URL. A failure here, for example on
                // an already committed response, is dropped.
                response.sendRedirect(redirect);
            } catch (Exception ie) {
                return;
            }
        }

    }
}
