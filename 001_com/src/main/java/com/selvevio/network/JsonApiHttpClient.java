/*
 * Sends HTTPS requests to devices' JSON API and wraps each outcome in a JsonApiResponseData that
 * holds the status code and the body bytes. A single lazily created instance builds, in its
 * constructor, the SSL socket factory and hostname verifier that postData, putData, deleteData and
 * getData set on each HttpsURLConnection they open. uploadFile instead builds its own Apache
 * HttpClient on every call to send multipart bodies. Every request method starts its status at
 * -255, so a failure before a status line is read yields -255. Exceptions are caught and logged,
 * and an empty or marker body is returned in their place.
 */
package com.selvevio.network;

import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.BasicHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;

public class JsonApiHttpClient {

	/**
	 * Selects the request type for uploadFile; UNKNOWN is the fallback value that uploadFile
	 * rejects before sending anything.
	 */
	public enum HttpMethod { PUT, POST, UNKNOWN;

		/**
		 * Compares by lowercasing both sides, so "put", "Put" and "PUT" all give PUT; null or
		 * unmatched text such as "delete" gives UNKNOWN instead of throwing as valueOf would.
		 */
		public static HttpMethod fromString(String val) {
			if (val != null)
				for (HttpMethod method : HttpMethod.values()) {
					if (method.name().toLowerCase().equals(val.toLowerCase())) {
						return method;
					}
				}
			return UNKNOWN;
		}
	};

	
	public static final int defaultHttpsPort = 1025;

	/**
	 * All request, response and error lines of this class go to this logger: request bodies and
	 * 200 responses at fine, other statuses and exceptions at severe.
	 */
	private static Logger loggerDeviceCommunication =  NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

	private static JsonApiHttpClient httpClientInstance = null; 
	/**
	 * Creates the instance on the first call and returns that same object on later calls; the
	 * private constructor makes this the only way to obtain one.
	 */
	public static JsonApiHttpClient getHttpClientInstace() {
		if(httpClientInstance == null) {
			httpClientInstance = new JsonApiHttpClient();
		}
		return httpClientInstance;
	}
	
	/**
	 * Connect and read timeouts in milliseconds (6 s and 60 s) and the redirect flag are read only
	 * by getData; post, put and delete use their own timeout handling.
	 */
	private int timeout_connect = 6000;
	private int timeout_read	= 60000;
	private boolean folow_redirects = false;
	/** the devices' self-signed certificates are accepted on this client's own connections only */
	private SSLSocketFactory deviceSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	/**
	 * Starts as the platform default and is replaced in initHttpClient; if building the SSL
	 * context throws, both this field and deviceSocketFactory keep the defaults.
	 */
	private HostnameVerifier deviceHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * Runs initHttpClient once, so every later request reuses the same socket factory and verifier
	 * fields.
	 */
	private JsonApiHttpClient() {
		initHttpClient();
	}

	private void initHttpClient() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			deviceSocketFactory = sc.getSocketFactory();
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String arg0, SSLSession arg1) {
					return true;
				}
			};
			deviceHostnameVerifier = allHostsValid;
		}catch (Exception e) {
			// The error is only logged, so the instance is still created and its requests use
			// whatever factory and verifier the fields hold at that point.
			loggerDeviceCommunication.severe(e.getMessage());
		}
	}
	
	/**
	 * Sends postData as a UTF-8 form-urlencoded POST with an explicit Content-Length and an
	 * optional bearer token. The body is read only on status 200; any other status returns that
	 * code with null data. For example, timeout 5000 gives 5 s for both connect and read, while -1
	 * gives 15 s for each.
	 */
	public JsonApiResponseData postData(String uri, String token, String postData, int timeout) {
		int responseCode = -255;
		String responseMessage = null;
		try {
			// The body is passed through JsonHandler.maskPasswordAtJson before it is logged; the
			// bytes actually sent are unmasked.
			loggerDeviceCommunication.fine( uri + ": " + ((postData != null)? JsonHandler.getJsonHandler().maskPasswordAtJson(postData): "null"));

			// A null postData writes no body and sends Content-Length "0".
			byte [] postDataBytes = (postData != null)?postData.toString().getBytes("UTF-8") : null;
			URL myurl = new URL(uri);
			HttpsURLConnection conn = (HttpsURLConnection) myurl.openConnection();
			conn.setSSLSocketFactory(deviceSocketFactory);
			conn.setHostnameVerifier(deviceHostnameVerifier);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout != -1 ? timeout : 15000);
			conn.setReadTimeout(timeout != -1 ? timeout : 15000);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", (postDataBytes != null)? String.valueOf((postDataBytes.length)): "0");
			if(token != null ) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			conn.setDoOutput(true);

			conn.connect();

			if(postDataBytes != null) {
				conn.getOutputStream().write(postDataBytes);
			}
			// Reading the status finishes the request; responseCode is updated here, so a later
			// exception reports the real status instead of -255.
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();

			byte [] received_resource = null;
			// Only exactly 200 reads the body; a 201 or 204 still returns its code, but with null
			// data.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(conn.getInputStream(), out);
				received_resource = out.toByteArray();

				loggerDeviceCommunication.fine(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}else {
				// received_resource is still null in this branch, so the log always prints "none"
				// for the data.
				loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}

			conn.disconnect();		

			return new JsonApiResponseData(responseCode, received_resource);
		}catch(Exception e) {
			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			// The code here is -255 if the failure came before the status was read (bad URL,
			// connect failure), otherwise the status that was already received.
			return new JsonApiResponseData(responseCode, null);
		}
	}
	
	/**
	 * Same request steps as postData but with PUT, without an explicit connect call and with the
	 * body logged unmasked. A SocketTimeoutException returns the bytes "TIMEOUT" so callers can
	 * tell a timeout from other failures, which return null data.
	 */
	public JsonApiResponseData putData(String uri, String token, String putData, int timeout) {
		int responseCode = -255;
		String responseMessage = null;
		try {
			loggerDeviceCommunication.fine( uri + ": " + ((putData != null)?putData: "null"));

			byte [] putDataBytes = (putData != null)?putData.getBytes("UTF-8") : null;
			URL myurl = new URL(uri);
			HttpsURLConnection conn = (HttpsURLConnection) myurl.openConnection();
			conn.setSSLSocketFactory(deviceSocketFactory);
			conn.setHostnameVerifier(deviceHostnameVerifier);
			conn.setRequestMethod("PUT");
			conn.setConnectTimeout(timeout != -1 ? timeout : 15000);
			conn.setReadTimeout(timeout != -1 ? timeout : 15000);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", (putDataBytes != null)? String.valueOf((putDataBytes.length)): "0");
			if(token != null ) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			conn.setDoOutput(true);

			if(putDataBytes != null) {
				conn.getOutputStream().write(putDataBytes);
			}
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();

			byte [] received_resource = null;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(conn.getInputStream(), out);
				received_resource = out.toByteArray();

				loggerDeviceCommunication.fine(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}else {
				loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}

			conn.disconnect();
			
			return new JsonApiResponseData(responseCode, received_resource);
		} catch (SocketTimeoutException e ) {
			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			// A timeout during connect or before the status line keeps the code at -255, so
			// callers see -255 together with the "TIMEOUT" body.
			return new JsonApiResponseData(responseCode, "TIMEOUT".getBytes());
		} catch (Exception e) {
			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			return new JsonApiResponseData(responseCode, null);
		}
	}
	
	/**
	 * Sends DELETE with an optional UTF-8 body and bearer token. No timeouts are set, so the
	 * connection's default timeouts apply. As in postData, only status 200 returns body bytes.
	 */
	public JsonApiResponseData deleteData(String uri, String token, String deleteData) {
		int responseCode = -255;
		String responseMessage = null;
		try {
			loggerDeviceCommunication.fine( uri + ": " + ((deleteData != null)?deleteData: "null"));

			byte [] deleteDataBytes = (deleteData != null)?deleteData.getBytes("UTF-8") : null;
			URL myurl = new URL(uri);
			HttpsURLConnection conn = (HttpsURLConnection) myurl.openConnection();
			conn.setSSLSocketFactory(deviceSocketFactory);
			conn.setHostnameVerifier(deviceHostnameVerifier);
			conn.setRequestMethod("DELETE");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", (deleteDataBytes != null)? String.valueOf((deleteDataBytes.length)): "0");
			if(token != null ) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			// Output is enabled even when deleteData is null and nothing is written.
			conn.setDoOutput(true);

			if(deleteDataBytes != null) {
				conn.getOutputStream().write(deleteDataBytes);
			}
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();

			byte [] received_resource = null;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(conn.getInputStream(), out);
				received_resource = out.toByteArray();

				loggerDeviceCommunication.fine(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}else {
				loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));
			}
			conn.disconnect();

			return new JsonApiResponseData(responseCode, received_resource);
		}catch(Exception e) {
			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			return new JsonApiResponseData(responseCode, null);
		}
	}
	
	/**
	 * Issues a GET, the connection's default method, using the instance timeouts and redirect
	 * flag, and asks for gzip or deflate encoding. Unlike the other methods it does not check for
	 * 200: HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, which lands in the
	 * catch with the real code and null data.
	 */
	public JsonApiResponseData getData(String uri, String token) {
		int responseCode = -255;
		String responseMessage = null;
		try {
			loggerDeviceCommunication.fine(uri);

			URL myurl = new URL(uri);
			HttpsURLConnection conn = (HttpsURLConnection) myurl.openConnection();
			conn.setSSLSocketFactory(deviceSocketFactory);
			conn.setHostnameVerifier(deviceHostnameVerifier);
			conn.setReadTimeout(timeout_read);
			conn.setConnectTimeout(timeout_connect);
			conn.setInstanceFollowRedirects(folow_redirects);
			conn.setDoInput(true);
			// Advertising both encodings means the response may arrive compressed; the branches
			// below pick the decoder from Content-Encoding.
			conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("Authorization", "Bearer " + token);
			conn.connect();

			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();

			byte [] received_resource = null;
			String encoding = conn.getContentEncoding();
			// The encoding is matched case-insensitively; any other value or a missing header
			// falls through to reading the raw stream.
			if(encoding != null && encoding.equalsIgnoreCase("gzip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(new GZIPInputStream(conn.getInputStream()), out);
				received_resource = out.toByteArray();
			}else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Inflater(true) reads raw deflate data without a zlib header or checksum.
				IOUtils.copy(new InflaterInputStream(conn.getInputStream(), new Inflater(true)), out);
				received_resource = out.toByteArray();
			}else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtils.copy(conn.getInputStream(), out);
				received_resource = out.toByteArray();
			}
			conn.disconnect();

			// Logged after disconnect at fine level for every status that reached this point, with
			// the decoded body.
			loggerDeviceCommunication.fine(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));

			return new JsonApiResponseData(responseCode, received_resource);
		}catch(Exception e) {
			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			return new JsonApiResponseData(responseCode, null);
		}
	}
	
	/**
	 * Sends a multipart body with the file under formDataKey and each params entry as a text part,
	 * via PUT or POST with a bearer token. It builds a new SSL context, connection manager and
	 * client on each call. responseMessage is never assigned here, so its logs always show "none".
	 */
	public JsonApiResponseData uploadFile(String uri, HttpMethod method, String token, File file, String formDataKey, String fileName, HashMap<String, String>params){
		int responseCode = -255;
		String responseMessage = null;

		// UNKNOWN is rejected before any network work and returns -255 with the bytes "Unknown
		// HttpMethod" as the body.
		if(method == HttpMethod.UNKNOWN) {
			loggerDeviceCommunication.severe("Unknown HttpMethod - " + uri + ": fileName = " + fileName + ", formDataKey = " + formDataKey + ", method = " + method.name() + ", params = " + params);
			return new JsonApiResponseData(responseCode, "Unknown HttpMethod".getBytes());
		}else{
			loggerDeviceCommunication.fine(uri + ": fileName = " + fileName + ", formDataKey = " + formDataKey + ", method = " + method.name() + ", params = " + params);
		}

		try {
			TrustStrategy acceptingTrustStrategy = ((cert, authType) -> true);
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();

			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);

			// Maps https to the custom SSL factory and http to plain sockets, so uri may use
			// either scheme.
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("https", sslsf)
					.register("http", new PlainConnectionSocketFactory())
					.build();

			// BasicHttpClientConnectionManager keeps a single connection for this client.
			BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);

			CloseableHttpClient client = HttpClients.custom()
					.setConnectionManager(connectionManager)
					.build();

			// add file
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			// The file is sent as application/octet-stream, with fileName as the part's file name
			// and not the name on disk.
			multipartEntityBuilder.addBinaryBody(formDataKey, file, ContentType.DEFAULT_BINARY, fileName);

			// add other parameters if any
			if(params != null && params.size() > 0) {
				// Each entry becomes one text part; a null or empty map adds only the file part.
				Set<Map.Entry<String, String>> entries = params.entrySet();
				for(Map.Entry<String, String> entry: entries) {
					multipartEntityBuilder = multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue());
				}
			}
			HttpEntity entity = multipartEntityBuilder.build();

			ClassicHttpRequest request =null;
			// check http method
			if(method == HttpMethod.PUT) {
				HttpPut httpRequest = new HttpPut(uri);
				httpRequest.setHeader("Authorization", "Bearer " + token);
				httpRequest.setEntity(entity);
				request = httpRequest;
			}else{
				// Reached only for POST, because UNKNOWN has already returned above and PUT takes
				// the other branch.
				HttpPost httpRequest = new HttpPost(uri);
				httpRequest.setHeader("Authorization", "Bearer " + token);
				httpRequest.setEntity(entity);
				request = httpRequest;
			}

			// Execute request
			CloseableHttpResponse response = client.execute(request);

			// The status comes from the response object, and the body below is returned for any
			// status, not only 200.
			responseCode = response.getCode();

			//Get the response
			byte [] received_resource = null;
			// The entity is decoded with its declared charset, or UTF-8 if it names none, and is
			// then re-encoded with the platform default charset.
			String responseString  = EntityUtils.toString(response.getEntity(), "UTF-8");
			received_resource = responseString.getBytes();

			loggerDeviceCommunication.fine(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", ResponseData = "+ ((received_resource != null)?new String(received_resource):"none"));

			return new JsonApiResponseData(responseCode, received_resource);
		}catch (Exception e) {
			// Only this method also hands the exception itself to NmpLogManager.debugLog before
			// writing the severe summary line.
			NmpLogManager.getLogManager().debugLog(e);

			//Log to log File
			loggerDeviceCommunication.severe(uri + ": ResponseCode = " + responseCode + ", ResponseMessage: "+ ((responseMessage != null)?responseMessage:"none") +", Error: " + e.getMessage());
			return new JsonApiResponseData(responseCode, null);
		}
	}


}
