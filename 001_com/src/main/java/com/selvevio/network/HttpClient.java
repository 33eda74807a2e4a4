package com.selvevio.network;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.Timeout;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Client of the HTTPS web API of a G6 (XML) switch, on httpclient5. Like JsonApiHttpClient (the
 * G7 JSON API client) it accepts the switch's own (self-signed) certificate without checking the
 * host name, and uses a 6 s connect and a 60 s read timeout.
 * <p>
 * Layout of the API assumed here (the device keeps the same folders in its XML snapshot archive,
 * see ConfigHandler.loadG6XmlSnapshot), all below https://&lt;ip&gt;:&lt;port&gt;/ :
 * <ul>
 * <li>GET status/&lt;id&gt;_cmpct.xml, config/&lt;id&gt;.xml: status and configuration data, e.g.
 * "system_status" gives status/system_status_cmpct.xml, "vlan_config" gives config/vlan_config.xml;</li>
 * <li>GET status_t/&lt;id&gt;.xml, config_t/&lt;id&gt;.xml: their templates ("__config" gives
 * config_t/__config.xml; a name already ending in ".xml" is taken as it is);</li>
 * <li>GET log/&lt;name&gt;, history/&lt;name&gt;, scripts/&lt;name&gt;, scriptlog/&lt;action path&gt;:
 * log files, history (CSV) files, CLI scripts and the log an action writes while it runs;</li>
 * <li>POST cgi-bin/login (user, password): opens a session (cookie); the reply carries the login level;
 * POST cgi-bin/loginstatus (user, level): keeps the session alive; POST cgi-bin/logout ends it;</li>
 * <li>POST cgi-bin/cgiaction and cgi-bin/cgiprgeti: actions, the parameters p1..pN as form fields
 * (see G6Actions), with user and level;</li>
 * <li>POST cgi-bin/dotstring (set, val): sets one value addressed by its dot string, e.g.
 * "app.smartdirector.scenes[1].name";</li>
 * <li>POST cgi-bin/applist (user, level): the apps list; GET cgi-bin/appicon?installed=&amp;fname=&amp;iname=:
 * an app's icon;</li>
 * <li>POST cgi-bin/upload, multipart: field "type" (config, script, app or firmware), "user", "level",
 * "dir" (target configuration folder of a config upload, none for the active configuration) and
 * the file part "file"; a configuration goes as &lt;id&gt;_config.xml.</li>
 * </ul>
 * The CGIs answer with an XML document whose root holds &lt;struct name="response"&gt; with
 * &lt;par&gt; children: "code" (negative for an error; for some actions a count), "message",
 * "filename" (name under which an upload was stored), "level" (login) and lists such as "appflist".
 * A request that the device refuses with 401 while credentials of an earlier login on that
 * host are known logs in again and is sent once more.
 */
public class HttpClient {

	private static Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

	private static HttpClient httpClientInstance = null;

	/**
	 * One client for all devices, created on first use.
	 */
	public static synchronized HttpClient getHttpClientInstace() {
		if (httpClientInstance == null) {
			httpClientInstance = new HttpClient();
		}
		return httpClientInstance;
	}

	/**
	 * Milliseconds, as are the other timeouts.
	 */
	private int timeout_connect = 6000;
	private int timeout_read = 60000;
	/** used while the device may be busy (e.g. installing firmware) */
	private int timeout_read_short = 5000;
	/** firmware and app files are large */
	private int timeout_read_upload = 300000;

	private CloseableHttpClient client = null;
	/** session cookies, one store per "ip:port" */
	private final Map<String, BasicCookieStore> sessions = new ConcurrentHashMap<String, BasicCookieStore>();
	/** user and password of the last successful login per "ip:port" */
	private final Map<String, String[]> credentials = new ConcurrentHashMap<String, String[]>();

	private HttpClient() {
		try {
			// Every certificate chain is accepted, and NoopHostnameVerifier skips the host name
			// check, so a device's own certificate and its IP address as host pass.
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
			// At most 4 parallel connections per device and 64 in all; redirects are not followed
			// and the library retries nothing, so the only repeat is the one in execute after a
			// 401.
			client = HttpClients.custom()
					.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
							.setTlsSocketStrategy(new DefaultClientTlsStrategy(sslContext, NoopHostnameVerifier.INSTANCE))
							.setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(Timeout.ofMilliseconds(timeout_connect)).build())
							.setMaxConnPerRoute(4).setMaxConnTotal(64)
							.build())
					.disableRedirectHandling()
					.disableAutomaticRetries()
					.build();
		} catch (Exception e) {
			// client stays null, and every send then throws IOException.
			loggerDeviceCommunication.severe(e.getMessage());
		}
	}

	/** Status code, reason and body of one answer of the device. */
	private static class Reply {
		int code;
		String reason;
		byte[] body;
	}

	// { requests

	private static String key(String ip, int port) {
		return ip + ":" + port;
	}

	/** Percent-encodes a path part; '%' stays, so names the caller encoded already (e.g. "%20") pass as they are. */
	static String pathPart(String name) {
		StringBuilder sb = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~%".indexOf(c) != -1)
				sb.append(c);
			else
				sb.append('%').append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static String url(String ip, int port, String path) {
		return "https://" + ip + ":" + port + "/" + path;
	}

	private Reply execute(String ip, int port, Supplier<ClassicHttpRequest> request, int timeout, boolean repeatable) throws IOException {
		// The supplier builds the request, so the repeat sends a new request object with a fresh
		// entity.
		Reply reply = send(ip, port, request.get(), timeout);
		String[] login = credentials.get(key(ip, port));
		if (reply.code == 401 && repeatable && login != null) {
			loggerDeviceCommunication.fine(ip + ": session expired, logging in again");
			// Repeats once only; when the login fails, the 401 reply is returned.
			if (login(login[0], login[1], ip, port) > 0)
				reply = send(ip, port, request.get(), timeout);
		}
		return reply;
	}

	private Reply send(String ip, int port, ClassicHttpRequest request, int timeout) throws IOException {
		if (client == null)
			throw new IOException("HTTPS client not initialized");
		// One cookie store per "ip:port" keeps the sessions of different devices apart;
		// computeIfAbsent creates it once even with parallel callers.
		BasicCookieStore cookies = sessions.computeIfAbsent(key(ip, port), k -> new BasicCookieStore());
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookies);
		// The response timeout is set per request from the caller.
		context.setRequestConfig(RequestConfig.custom().setResponseTimeout(Timeout.ofMilliseconds(timeout)).build());
		loggerDeviceCommunication.fine(request.getMethod() + " " + request.getRequestUri() + " (" + ip + ":" + port + ")");
		// The body is read inside the handler, before the connection goes back to the pool.
		Reply reply = client.execute(request, context, response -> {
			Reply r = new Reply();
			r.code = response.getCode();
			r.reason = response.getReasonPhrase();
			r.body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : null;
			return r;
		});
		if (reply.code == 200)
			loggerDeviceCommunication.fine(ip + ": " + request.getRequestUri() + ": ResponseCode = " + reply.code + ", " + (reply.body != null ? reply.body.length : 0) + " bytes");
		else
			loggerDeviceCommunication.severe(ip + ": " + request.getRequestUri() + ": ResponseCode = " + reply.code + ", ResponseMessage: " + reply.reason);
		return reply;
	}

	private static HttpPost form(String url, List<NameValuePair> fields) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8));
		return post;
	}

	private static List<NameValuePair> fields(String... namesAndValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// A pair whose value is null is left out, e.g. a config upload without dir sends no "dir"
		// field; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			if (namesAndValues[i + 1] != null)
				list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		return list;
	}

	/** The body of a 200 answer, else null. */
	private byte[] get(String ip, int port, String path, int timeout) throws IOException {
		final String url = url(ip, port, path);
		Reply reply = execute(ip, port, () -> new HttpGet(url), timeout, true);
		// The body of any other status is dropped.
		return reply.code == 200 ? reply.body : null;
	}

	// } requests

	// { replies

	private static SAXBuilder createSAXBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// External entities and external DTDs are not loaded from device replies.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/** The par values of the reply's response struct, or null when the body is no such XML. */
	static HashMap<String, String> responsePars(byte[] body) {
		if (body == null || body.length == 0)
			return null;
		try {
			Document document = createSAXBuilder().build(new ByteArrayInputStream(body));
			// Only the first struct under the root is looked at.
			Element struct = document.getRootElement().getChild("struct");
			if (struct == null || !"response".equals(struct.getAttributeValue("name")))
				return null;
			HashMap<String, String> pars = new HashMap<String, String>();
			// A par without a name is skipped; a repeated name keeps the last value.
			for (Element par : struct.getChildren("par"))
				if (par.getAttributeValue("name") != null)
					pars.put(par.getAttributeValue("name"), par.getTextTrim());
			return pars;
		} catch (Exception e) {
			// The caller then takes the body as plain text.
			return null;
		}
	}

	/**
	 * Accepted when the device answered 200 and gave no negative code. The message is the
	 * device's message, else its plain answer, else the HTTP status; it is never null.
	 */
	static G6XmlResponse toG6XmlResponse(int httpCode, String reason, byte[] body) {
		G6XmlResponse response = new G6XmlResponse();
		HashMap<String, String> pars = responsePars(body);
		String message = null;
		boolean negativeCode = false;
		if (pars != null) {
			message = pars.get("message");
			// A missing code leaves the result to the HTTP status; an unreadable one counts as
			// negative.
			if (pars.get("code") != null) {
				try {
					response.setResponseCode(Integer.parseInt(pars.get("code")));
					negativeCode = response.getResponseCode() < 0;
				} catch (NumberFormatException e) {
					negativeCode = true;
				}
			}
			response.setFilename(pars.get("filename"));
		} else if (body != null) {
			message = new String(body, StandardCharsets.UTF_8).trim();
		}
		// Example: 500 with an empty body gives "500 Internal Server Error"; 403 with message
		// "denied" gives "403 Forbidden: denied".
		if (message == null || message.equals(""))
			message = httpCode + (reason != null ? " " + reason : "");
		else if (httpCode != 200)
			message = httpCode + (reason != null ? " " + reason : "") + ": " + message;
		response.setPositiveResponse(httpCode == 200 && !negativeCode);
		response.setResponseMessage(message);
		return response;
	}

	private G6XmlResponse toG6XmlResponse(Reply reply) {
		return toG6XmlResponse(reply.code, reply.reason, reply.body);
	}

	// } replies

	// { session

	/**
	 * Opens a session; returns the login level the device grants (0 when the login failed). The
	 * credentials are kept so that an expired session can be opened again.
	 */
	public int login(String user, String password, String ip, int port) {
		try {
			final String url = url(ip, port, "cgi-bin/login");
			// The old cookies are dropped so the new session starts without them; send is used,
			// not execute, so a 401 here does not trigger another login.
			sessions.remove(key(ip, port));
			Reply reply = send(ip, port, form(url, fields("user", user, "password", password)), timeout_read);
			HashMap<String, String> pars = responsePars(reply.body);
			int level = 0;
			// A level that is not a number throws and ends in the catch with 0.
			if (reply.code == 200 && pars != null && pars.get("level") != null)
				level = Integer.parseInt(pars.get("level"));
			// A failed login forgets the credentials, so execute no longer logs in again for this
			// host.
			if (level > 0)
				credentials.put(key(ip, port), new String[] { user, password });
			else
				credentials.remove(key(ip, port));
			loggerDeviceCommunication.fine(ip + ": login " + user + ", level = " + level);
			return level;
		} catch (Exception e) {
			loggerDeviceCommunication.severe(ip + ": login: " + e.getMessage());
			return 0;
		}
	}

	/** Keeps the session alive; when the device no longer knows it, logs in again. */
	public void loginUpdateStatus(String user, String password, String ip, int port, int loginLevel) {
		try {
			final String url = url(ip, port, "cgi-bin/loginstatus");
			// send, not execute: a 401 leads to the single login below instead of a repeat of this
			// request.
			Reply reply = send(ip, port, form(url, fields("user", user, "level", String.valueOf(loginLevel))), timeout_read);
			if (reply.code == 401 || !toG6XmlResponse(reply).isPositiveResponse())
				login(user, password, ip, port);
		} catch (Exception e) {
			loggerDeviceCommunication.severe(ip + ": login status: " + e.getMessage());
		}
	}

	/** Closes the session on the device (cgi-bin/logout) and forgets its cookie and credentials. */
	public void logout(String ip, int port) {
		try {
			send(ip, port, form(url(ip, port, "cgi-bin/logout"), fields()), timeout_read);
		} catch (Exception e) {
			loggerDeviceCommunication.severe(ip + ": logout: " + e.getMessage());
		}
		// Session and credentials are forgotten even when the device could not be reached.
		sessions.remove(key(ip, port));
		credentials.remove(key(ip, port));
	}

	// } session

	// { downloads

	/** Status (status/&lt;id&gt;_cmpct.xml) or configuration (config/&lt;id&gt;.xml) data; null unless the device answered 200. */
	public byte[] downloadResource(String ip, int port, String resource, boolean status) throws IOException {
		return get(ip, port, resourcePath(resource, status), timeout_read);
	}

	/** A status (status_t/) or configuration (config_t/) template; null unless the device answered 200. */
	public byte[] downloadTemplate(String ip, int port, String resource, boolean status) throws IOException {
		// "__config" gives config_t/__config.xml; "x.xml" stays as it is.
		String file = resource.endsWith(".xml") ? resource : resource + ".xml";
		return get(ip, port, (status ? "status_t/" : "config_t/") + pathPart(file), timeout_read);
	}

	private static String resourcePath(String resource, boolean status) {
		// "system_status" gives status/system_status_cmpct.xml, "vlan_config" gives
		// config/vlan_config.xml.
		return status ? "status/" + pathPart(resource) + "_cmpct.xml" : "config/" + pathPart(resource) + ".xml";
	}

	/**
	 * Requests a data resource as it is, without logging in again: { Integer status code, byte[]
	 * data (null unless 200) }. A 401 tells that the device wants a login.
	 */
	public Object[] checkAccessRights(String ip, int port, String resource, boolean status) throws IOException {
		// send instead of execute, so the caller sees a 401 rather than a new login.
		Reply reply = send(ip, port, new HttpGet(url(ip, port, resourcePath(resource, status))), timeout_read);
		return new Object[] { Integer.valueOf(reply.code), reply.code == 200 ? reply.body : null };
	}

	public byte[] downloadLogTextFile(String ip, int port, String resource) throws IOException {
		return get(ip, port, "log/" + pathPart(resource), timeout_read);
	}

	public byte[] downloadLogHistoryTextFile(String ip, int port, String resource) throws IOException {
		return get(ip, port, "history/" + pathPart(resource), timeout_read);
	}

	public byte[] downloadCliScriptFile(String ip, int port, String resource) throws IOException {
		return get(ip, port, "scripts/" + pathPart(resource), timeout_read);
	}

	/** The log of an action (named by its path); shortTimeout for a device that may be busy. */
	public byte[] downloadScriptLogsTextFile(String ip, int port, String resource, boolean shortTimeout) throws IOException {
		return get(ip, port, "scriptlog/" + pathPart(resource), shortTimeout ? timeout_read_short : timeout_read);
	}

	/** The apps list: a response struct with "appflist" (installers) and "appilist" (installed apps). */
	public byte[] getListOfApps(String user, String ip, int port, int loginLevel) throws IOException {
		final String url = url(ip, port, "cgi-bin/applist");
		final List<NameValuePair> fields = fields("user", user, "level", String.valueOf(loginLevel));
		// The same field list is sent again after a new login.
		Reply reply = execute(ip, port, () -> form(url, fields), timeout_read, true);
		return reply.code == 200 ? reply.body : null;
	}

	/** Icon of an installed app (by its name) or of an installer file (by file and app name). */
	public byte[] downloadAppIcon(String ip, int port, boolean installed, String app_fname, String app_iname) throws IOException {
		// fname and iname go through pathPart, so '&' and '=' in a name cannot start another
		// parameter.
		StringBuilder query = new StringBuilder("cgi-bin/appicon?installed=").append(installed ? "1" : "0");
		if (app_fname != null)
			query.append("&fname=").append(pathPart(app_fname));
		if (app_iname != null)
			query.append("&iname=").append(pathPart(app_iname));
		return get(ip, port, query.toString(), timeout_read);
	}

	// } downloads

	// { uploads

	private G6XmlResponse upload(String ip, int port, final List<NameValuePair> fields, final String fileName, final byte[] data, int timeout)
			throws IOException {
		final String url = url(ip, port, "cgi-bin/upload");
		Supplier<ClassicHttpRequest> request = () -> {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (NameValuePair field : fields)
				builder.addTextBody(field.getName(), field.getValue(), ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
			// The whole file is held as bytes, so the supplier can build the multipart body again
			// for the repeat after a login.
			builder.addBinaryBody("file", data, ContentType.DEFAULT_BINARY, fileName);
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			return post;
		};
		G6XmlResponse response = toG6XmlResponse(execute(ip, port, request, timeout, true));
		// When the device names no stored file, the name that was sent is reported.
		if (response.isPositiveResponse() && response.getFilename() == null)
			response.setFilename(fileName);
		return response;
	}

	/** The whole file, so that it goes with a Content-Length (and can be sent again after a new login); the stream is closed. */
	private static byte[] readAll(InputStream file) throws IOException {
		try {
			// The whole file is held in memory; the stream is closed even when reading fails.
			return IOUtils.toByteArray(file);
		} finally {
			file.close();
		}
	}

	/** A configuration (&lt;id&gt;_config.xml) into the folder destination_dir, or into the active configuration when it is null. */
	public G6XmlResponse uploadResource(String user, String ip, int port, String resourceName, byte[] resource, int loginLevel, String destination_dir)
			throws IOException {
		// A null destination_dir leaves out the "dir" field, which targets the active
		// configuration.
		return upload(ip, port, fields("type", "config", "user", user, "level", String.valueOf(loginLevel), "dir", destination_dir),
				resourceName + "_config.xml", resource, timeout_read);
	}

	public G6XmlResponse uploadCliScript(String user, String ip, int port, String resourceName, byte[] resource, int loginLevel) throws IOException {
		return upload(ip, port, fields("type", "script", "user", user, "level", String.valueOf(loginLevel)), resourceName, resource, timeout_read);
	}

	/** Uploads an app installer; the stream is closed. */
	public G6XmlResponse uploadAppFile(String ip, int port, String fileName, InputStream file, int loginLevel) throws IOException {
		// App and firmware uploads send no user field and wait up to 300 s.
		return upload(ip, port, fields("type", "app", "level", String.valueOf(loginLevel)), fileName, readAll(file), timeout_read_upload);
	}

	/**
	 * Uploads a firmware file; the stream is closed. When the device accepts it, the message is
	 * the text ("info.txt691") the firmware update compares with, as for the other transfers.
	 */
	public G6XmlResponse uploadFirmwarFile(String ip, int port, String fileName, InputStream file, int loginLevel) throws IOException {
		G6XmlResponse response = upload(ip, port, fields("type", "firmware", "level", String.valueOf(loginLevel)), fileName, readAll(file),
				timeout_read_upload);
		// Without the bundle the device's own message stays.
		if (response.isPositiveResponse() && ApplicationLogic.getApplicationLogicInstance().bundle != null)
			response.setResponseMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt691"));
		return response;
	}

	// } uploads

	// { actions

	/** p1, p2, ... in their number order, other names after them. */
	static List<NameValuePair> actionFields(HashMap<String, String> parameters) {
		List<String> names = new ArrayList<String>(parameters.keySet());
		// Example: p10, user, p2, p1 are sent as p1, p2, p10, user; plain string order would put
		// p10 before p2.
		Collections.sort(names, (a, b) -> {
			boolean pa = a.matches("p\\d+"), pb = b.matches("p\\d+");
			if (pa && pb)
				return Integer.compare(Integer.parseInt(a.substring(1)), Integer.parseInt(b.substring(1)));
			return pa ? -1 : pb ? 1 : a.compareTo(b);
		});
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// A null value is sent as an empty field, unlike fields(), which drops it.
		for (String name : names)
			list.add(new BasicNameValuePair(name, parameters.get(name) != null ? parameters.get(name) : ""));
		return list;
	}

	private G6XmlResponse action(String cgi, String user, String ip, int port, HashMap<String, String> parameters, int loginLevel) throws IOException {
		final String url = url(ip, port, "cgi-bin/" + cgi);
		final List<NameValuePair> fields = actionFields(parameters);
		// user and level follow the action parameters.
		fields.addAll(fields("user", user, "level", String.valueOf(loginLevel)));
		return toG6XmlResponse(execute(ip, port, () -> form(url, fields), timeout_read, true));
	}

	public G6XmlResponse fireAction(String user, String ip, int port, HashMap<String, String> parameters, int loginLevel) throws IOException {
		return action("cgiaction", user, ip, port, parameters, loginLevel);
	}

	public G6XmlResponse fireAction_cgiprgeti(String user, String ip, int port, HashMap<String, String> parameters, int loginLevel) throws IOException {
		return action("cgiprgeti", user, ip, port, parameters, loginLevel);
	}

	/** Sets the value addressed by dotString (in the session of the last login); true when the device accepted it. */
	public boolean g6DotStringApi_set(String ip, int port, String dotString, String value) {
		try {
			final String url = url(ip, port, "cgi-bin/dotstring");
			// A null value is sent as an empty string.
			final List<NameValuePair> fields = fields("set", dotString, "val", value != null ? value : "");
			G6XmlResponse response = toG6XmlResponse(execute(ip, port, () -> form(url, fields), timeout_read, true));
			if (!response.isPositiveResponse())
				loggerDeviceCommunication.severe(ip + ": " + dotString + " = " + value + ": " + response.getResponseMessage());
			return response.isPositiveResponse();
		} catch (Exception e) {
			loggerDeviceCommunication.severe(ip + ": " + dotString + ": " + e.getMessage());
			return false;
		}
	}

	// } actions
}
