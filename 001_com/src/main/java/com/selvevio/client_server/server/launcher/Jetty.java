/*
 * Builds, runs and rebuilds one embedded Jetty web server, bound to the interface and port stored
 * in the single instance and optionally served over TLS with HTTP/2 chosen through ALPN.
 * startJetty puts every handler into one ContextHandlerCollection: static files, a few servlet
 * contexts and a websocket context. Once the server runs, a daemon thread adds the Spring REST API
 * context to that collection and starts it on its own. The setters take effect only on the next
 * startJetty or reloadJetty, which first stops any running server. Failures are kept in
 * startErrorMessage.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter.AECServlet;
import com.selvevio.client_server.server.launcher.websockets.charts.ChartServlet;
import com.selvevio.client_server.server.launcher.websockets.cliScripts.CliScriptServlet;
import com.selvevio.client_server.server.launcher.websockets.dashboards.DashboardsServlet;
import com.selvevio.client_server.server.launcher.websockets.dataPoints.DataPointsServlet;
import com.selvevio.client_server.server.launcher.websockets.deviceAction.DeviceActionServlet;
import com.selvevio.client_server.server.launcher.websockets.deviceDiscovery.DeviceDiscoveryServlet;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesServlet;
import com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester.FirmwareProgressTesterServlet;
import com.selvevio.client_server.server.launcher.websockets.firmwareUpdate.FirmwareUpdateServlet;
import com.selvevio.client_server.server.launcher.websockets.ipRangeScan.IpRangeScanServlet;
import com.selvevio.client_server.server.launcher.websockets.nmpTree.NmpTreeServlet;
import com.selvevio.client_server.server.launcher.websockets.tree.TreeServlet;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppServlet;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.client_server.server.restApi.configuration.RestApiConfiguration;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.http2.HTTP2Cipher;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;

import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.Server;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

public class Jetty {
	/**
	 * The single instance, created on the first call to jettyInstance.
	 */
	private static Jetty jetty;
	/**
	 * Set by each startJetty and set back to null when that start throws.
	 */
	private Server server;
	/**
	 * True by default, so a fresh instance starts with the TLS connector and gives an https URL.
	 */
	private boolean securedHttp;
	private String interfaceAddress;
	private int port;
	/**
	 * Null until the first start, and a new collection on every start; the REST API thread adds to
	 * it while the server is already running.
	 */
	private ContextHandlerCollection contexts;
	/**
	 * Null until a failure; holds the message of the last failed server start or failed REST API
	 * start.
	 */
	private String startErrorMessage;

	private Jetty() {
		contexts = null;
		securedHttp = true;
	}

	public static Jetty jettyInstance() {
		if (jetty == null)
			jetty = new Jetty();
		return jetty;
	}

	/**
	 * Returns true once server.start() succeeds, which can be before the REST API thread has
	 * finished. On any exception it keeps the message, clears server and returns false.
	 */
	public boolean startJetty() {

		// start jetty server
		try {

			// create the server with its thread pool
			server = new Server(new QueuedThreadPool());

			// Timer and scheduler
			server.addBean(new ScheduledExecutorScheduler());

			// http
			HttpConfiguration http_config = new HttpConfiguration();
			// Output buffer of 32768 bytes (32 KiB); request and response headers are limited to
			// 8192 bytes (8 KiB) each.
			http_config.setOutputBufferSize(32768);
			http_config.setRequestHeaderSize(8192);
			http_config.setResponseHeaderSize(8192);
			http_config.setSendServerVersion(true);
			http_config.setSendDateHeader(true);

			// create the connector
			ServerConnector httpConnector = new ServerConnector(server,
					new HttpConnectionFactory(http_config));
			// A null host binds all interfaces, and port 0 lets the system pick a free port.
			httpConnector.setPort(port);
			httpConnector.setHost(interfaceAddress);
			httpConnector.setAccepting(true);
			// Connections idle for 30000 ms (30 s) are closed.
			httpConnector.setIdleTimeout(30000);

			// security
			if (securedHttp) {
				// Only TLSv1.2 is enabled. The cipher comparator puts ciphers allowed by HTTP/2
				// first, since h2 rejects the blacklisted ones.
				SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
				sslContextFactory.setIncludeProtocols("TLSv1.2");
				sslContextFactory
						.setKeyStorePath("C:\\certificat\\keystore.jks");
				sslContextFactory.setKeyStorePassword("<KEYSTORE_PASSWORD>");
				sslContextFactory.setCipherComparator(HTTP2Cipher.COMPARATOR);

				HttpConfiguration config = new HttpConfiguration();
				// SecureRequestCustomizer marks each request as secure and exposes the TLS session
				// details to the servlets.
				config.setSecureScheme("https");
				config.addCustomizer(new SecureRequestCustomizer());
				HTTP2ServerConnectionFactory proxy1 = new HTTP2ServerConnectionFactory(
						config);
				ALPNServerConnectionFactory proxy = new ALPNServerConnectionFactory();
				proxy.setDefaultProtocol("h2");

				// The SSL factory hands the decrypted stream to the protocol named by the ALPN
				// factory, so the chain is TLS, then ALPN, then HTTP/2, with h2 as the ALPN
				// default.
				SslConnectionFactory sslConnectionFactory = new SslConnectionFactory(
						sslContextFactory, proxy.getProtocol());

				httpConnector.addConnectionFactory(sslConnectionFactory);
				httpConnector.addConnectionFactory(proxy);
				httpConnector.addConnectionFactory(proxy1);
				// Without this, new connections would start with the plain HTTP factory given to
				// the constructor instead of the TLS handshake.
				httpConnector.setDefaultProtocol(sslConnectionFactory.getProtocol());
			}

			// add the connector to the server
			server.addConnector(httpConnector);

			// for devices, update and storage
			ResourceHandler resource_handler = new ResourceHandler();
			// Directory listings are shown, and the welcome files are tried in the order given.
			resource_handler.setDirectoriesListed(true);
			resource_handler.setWelcomeFiles(new String[] { "index.html",
					"index.htm", "index.jsp" });
			resource_handler.setResourceBase("C:\\webfolder");

			// define contextHandler for the resourcehandler
			ContextHandler resourceHandlerContext = new ContextHandler(
					"/resource");
			// This replaces the "/resource" path passed to the constructor, so static files are
			// served from the server root.
			resourceHandlerContext.setContextPath("/");
			resourceHandlerContext.setHandler(resource_handler);

			// add the handlers to the server list
			contexts = new ContextHandlerCollection();

			// ressourcehandlercontext
			contexts.addHandler(resourceHandlerContext);

			// SESSIONS turns on HttpSession support in this context; the servlet answers at
			// /a2dp/volume.
			ServletContextHandler context = new ServletContextHandler(
					ServletContextHandler.SESSIONS);
			context.setContextPath("/a2dp");
			context.addServlet(new ServletHolder(new A2dpServlet()), "/volume");
			contexts.addHandler(context);

			context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/devices");
			context.addServlet(new ServletHolder(new DevicesServlet()), "/devicesList");
			contexts.addHandler(context);
			
			context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/lec_config");
			// Each of the three paths gets its own servlet instance, such as
			// /lec_config/getLecConfig.
			context.addServlet(new ServletHolder(new LecConfigServlet()), "/getLecConfig");
			context.addServlet(new ServletHolder(new LecConfigServlet()), "/setLecConfig");
			context.addServlet(new ServletHolder(new LecConfigServlet()), "/updateLecConfig");
			contexts.addHandler(context);

			// web sockets of the web applications
			contexts.addHandler(createWebSocketsContext());

			// add the handlers to server
			server.setHandler(contexts);

			// start the server
			server.start();
			// Stop waits up to 2000 ms for graceful shutdown, and a JVM shutdown hook stops the
			// server on exit; both are set on the running server.
			server.setStopTimeout(2000);
			server.setStopAtShutdown(true);

			// the REST API boots (and documents itself) for a while: the start goes on meanwhile
			Thread restApiStarter = new Thread(this::startRestApi, "RestApiStarter");
			// A daemon thread does not keep the JVM alive if the REST API is still booting at
			// exit.
			restApiStarter.setDaemon(true);
			restApiStarter.start();

		} catch (Exception ex) {

			startErrorMessage = ex.getLocalizedMessage();
			ex.printStackTrace();
			this.server = null;
			return false;
		}
		return true;
	}

	/**
	 * Maps thirteen websocket servlets under /websockets, for example ChartServlet at
	 * /websockets/charts.
	 */
	private ServletContextHandler createWebSocketsContext() {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/websockets");
		context.addServlet(new ServletHolder(new AECServlet()), "/aec");
		context.addServlet(new ServletHolder(new ChartServlet()), "/charts");
		context.addServlet(new ServletHolder(new CliScriptServlet()), "/cliScripts");
		context.addServlet(new ServletHolder(new DashboardsServlet()), "/dashboards");
		context.addServlet(new ServletHolder(new DataPointsServlet()), "/dataPoints");
		context.addServlet(new ServletHolder(new DeviceActionServlet()), "/deviceAction");
		context.addServlet(new ServletHolder(new DeviceDiscoveryServlet()), "/deviceDiscovery");
		context.addServlet(new ServletHolder(new FirmwareProgressTesterServlet()), "/firmwareProgressTester");
		context.addServlet(new ServletHolder(new FirmwareUpdateServlet()), "/firmwareUpdate");
		context.addServlet(new ServletHolder(new IpRangeScanServlet()), "/ipRangeScan");
		context.addServlet(new ServletHolder(new NmpTreeServlet()), "/nmpTree");
		context.addServlet(new ServletHolder(new TreeServlet()), "/tree");
		context.addServlet(new ServletHolder(new WholeAppServlet()), "/wholeApp");
		return context;
	}

	/**
	 * Adds the REST API (Spring MVC with the login filter) at the root of the running server. It
	 * is started on its own, so a REST API that fails to start leaves the rest of the web server
	 * running; the failure is kept as the start error message.
	 */
	private void startRestApi() {
		AnnotationConfigWebApplicationContext springContext = new AnnotationConfigWebApplicationContext();
		springContext.register(RestApiConfiguration.class);
		// Scanning this package registers its beans in the Spring context; the filter below looks
		// up the bean named jwtFilter there.
		springContext.scan("com.selvevio.client_server.server.launcher.security");
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// The listener refreshes the Spring context when this servlet context starts.
		context.addEventListener(new ContextLoaderListener(springContext));
		context.addFilter(new FilterHolder(new DelegatingFilterProxy("jwtFilter", springContext)), "/*",
				EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new DispatcherServlet(springContext)), "/*");
		// The collection is already started, so the new context is started by hand below.
		contexts.addHandler(context);
		try {
			context.start();
			NmpServerLogger.getNmpServerLoggerInstance().logHttpMessage("REST API started", NmpServerLogger.INFO);
		} catch (Throwable e) {
			startErrorMessage = "REST API not started: " + e;
			NmpServerLogger.getNmpServerLoggerInstance().logHttpMessage(startErrorMessage, NmpServerLogger.SEVERE);
			// Removing the context keeps requests from reaching a REST API that failed to start.
			contexts.removeHandler(context);
		}
	}

	/**
	 * Any exception from stopping is ignored, so reloadJetty always goes on to start again.
	 */
	public void stopJetty() {
		try {
			// stop the server
			server.stop();

		} catch (Exception exception) {
		}
		return;
	}

	/**
	 * Applies the current securedHttp, interfaceAddress and port by building a new server and a
	 * new context collection.
	 */
	public boolean reloadJetty() {

		// stop the server
		if (server != null)
			stopJetty();

		// start jetty with the current interface and port
		return startJetty();
	}

	public boolean isSecuredHttp() {
		return securedHttp;
	}

	public void setSecuredHttp(boolean securedHttp) {
		this.securedHttp = securedHttp;
	}

	public String getInterfaceAddress() {
		return interfaceAddress;
	}

	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUrl() {
		return (securedHttp ? "https://" : "http://") + interfaceAddress + ":" + port;
	}

	public String getStartErrorMessage() {
		return startErrorMessage;
	}

	/**
	 * The collection built by the last start, which other code can add handlers to while the
	 * server runs.
	 */
	public ContextHandlerCollection getServerContexts() {
		return contexts;
	}
}
