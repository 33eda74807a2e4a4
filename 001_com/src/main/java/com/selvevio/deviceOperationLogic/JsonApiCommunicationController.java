/*
 * Talks to one device's JSON API: in direct mode it logs in over HTTPS for a token and sends GET,
 * POST, PUT, DELETE and file uploads with it, while in client mode it forwards the same requests
 * to a remote server through ClientCommands and never logs in. A poll walks the API link graph
 * depth-first from the root, following each resource's _links.items hrefs and storing every valid
 * response on the DeviceObject. Static helpers derive the list of root items from the stored
 * frames, probe which port answers, and classify the device from a detection resource. Direct-mode
 * requests need the token that the constructor's login sets.
 */
package com.selvevio.deviceOperationLogic;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.jsonApiSwitches.g6s.G6sStaticJsonApiUrls;
import com.selvevio.device.jsonApiSwitches.g7.G7StaticJsonApiUrls;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.JsonApiHttpClient;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.logging.Logger;

public class JsonApiCommunicationController
{
	/**
	 * Poll progress goes to the DevicePoll logger; per-request traffic, login and detection go to
	 * the DeviceCommunication logger.
	 */
	private static Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
	private static Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

	/**
	 * Path that login() posts account and password to; getURI turns it into a full HTTPS address
	 * like any other path.
	 */
	public static String api_url_login = "/api/v1/login";
	/**
	 * Starting point of pollData and the prefix that getApiRootItems puts before root hrefs.
	 */
	public static String api_url_root_item = "/api/v1";

	private DeviceObject device = null;
	/**
	 * Chosen per device; it supplies the system-config and firmware-upgrade URLs and the key that
	 * pollJson and the request methods compare against.
	 */
	public StaticJsonApiUrls staticJsonApiUrls = null;

	private JsonApiHttpClient httpClient = null;
	/**
	 * Stays null until login() reads a token from a valid response; isLoggedIn only checks for
	 * null, so every direct-mode request returns null before that.
	 */
	private String token = null;

	public JsonApiCommunicationController(DeviceObject device)
	{
		this.device = device;

		staticJsonApiUrls = StaticJsonApiUrls.getStaticJsonApiUrls(device);

		// In client mode no HTTP client is made and no login runs, so the token stays null; the
		// client-mode branches of the request methods never check it.
		if (!ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			this.httpClient = JsonApiHttpClient.getHttpClientInstace();
			// Building a controller in direct mode therefore makes a network request; if login
			// fails the token is simply left null and later calls log "no login".
			login();
		}
	}

	/**
	 * Builds the list of top-level API items from the stored frames: from the root resource's
	 * links when the root frame exists, otherwise by grouping the stored URLs by prefix.
	 */
	public static String[] getApiRootItems(DeviceObject device)
	{
		if (device.checkDeviceJsonDataFrame(api_url_root_item))
		{
			ArrayList<String> apiRootItemsList = new ArrayList<String>();

			// received
			JsonNode api_root_element_json = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_url_root_item);

			if (api_root_element_json != null && api_root_element_json.has("_links"))
			{
				JsonNode api_root_element_links_json = api_root_element_json.get("_links");
				if (api_root_element_links_json != null && api_root_element_links_json.has("items"))
				{
					JsonNode api_root_element_links_items_json = api_root_element_links_json.get("items");
					if (api_root_element_links_items_json != null && api_root_element_links_items_json.isArray())
					{
						Consumer<JsonNode> hrefItemsConsumer = (JsonNode hrefNode) ->
						{
							if (hrefNode != null && hrefNode.has("href"))
							{
								String href = hrefNode.get("href").asText();

								// The href is joined under the root with exactly one slash, so
								// both "ports" and "/ports" become "/api/v1/ports".
								apiRootItemsList.add(api_url_root_item + (href.startsWith("/") ? "" : "/") + href);
							}
						};

						api_root_element_links_items_json.forEach(hrefItemsConsumer);
					}
				}
			}

			// If the root has no usable _links.items, the result is an empty array rather than
			// null.
			String[] apiRootItems = new String[apiRootItemsList.size()];
			apiRootItemsList.toArray(apiRootItems);

			return apiRootItems;
		}
		else
		{
			// manual
			ArrayList<String> apiRootItemsList = new ArrayList<String>();
			// Every URL that has a stored frame is a candidate.
			String[] apiItemsArray = new String[device.getDeviceJsonDataMap().size()];
			device.getDeviceJsonDataMap().keySet().toArray(apiItemsArray);

			// A plain string sort puts a prefix before its extensions, e.g. "/api/v1/ports" before
			// "/api/v1/ports/1", so a parent is already in the list when its children are checked.
			Arrays.sort(apiItemsArray);

			for (String apiItem : apiItemsArray)
			{
				if (!apiItem.equals(api_url_root_item))
				{
					// Splitting "/api/v1/ports" on "/" gives "", "api", "v1", "ports", so length 4
					// means a direct child of the root, which is added as it is.
					if (apiItem.split("/").length == 4 && !apiRootItemsList.contains(apiItem))
					{
						apiRootItemsList.add(apiItem);
					}
					else
					{
						// For a deeper URL, each shorter prefix is tested; the URL is skipped if
						// any ancestor is already listed and added on its own only if none is.
						String apiRootItem = apiItem.substring(0, apiItem.lastIndexOf("/"));

						boolean rootAdded = false;

						do
						{
							rootAdded = apiRootItemsList.contains(apiRootItem);
	
							// The climb ends once no slash remains; e.g. "/api/v1/x/1" with no
							// stored "/api/v1/x" tests "/api/v1/x", "/api/v1", "/api" and "",
							// finds none and adds "/api/v1/x/1".
							if (apiRootItem.lastIndexOf("/") == -1)
							{
								break;
							}
							apiRootItem = apiRootItem.substring(0, apiRootItem.lastIndexOf("/"));
	
						} while (!rootAdded);
	
						if (!rootAdded)
						{
							apiRootItemsList.add(apiItem);
						}
					}
				}
			}

			String[] apiRootItems = new String[apiRootItemsList.size()];
			apiRootItemsList.toArray(apiRootItems);

			return apiRootItems;
		}
	}

	/**
	 * Visit counter per URL. A URL already present is only counted, not fetched, which stops
	 * cycles in the link graph. pollData clears it at the start of each poll, so the counts
	 * cover one poll.
	 */
	HashMap<String, Integer> data = new HashMap<String, Integer>();

	/**
	 * Runs only with a token; since the constructor skips login in client mode, a poll there stops
	 * at this check unless a token was set.
	 */
	public void pollData()
	{
		loggerDevicePoll.fine(device.getDeviceAddressx() + ": poll data start");
		long pollStart = System.currentTimeMillis();

		if (!isLoggedIn())
		{
			loggerDevicePoll.severe(device.getDeviceAddressx() + ": no login");
			return;
		}

		/*
		 * loop all api links
		 */
		data.clear();
		// The visit map is cleared just before the walk so each poll fetches every reachable URL
		// once.
		pollJson(api_url_root_item);

		long pollEnd = System.currentTimeMillis();
		// The duration is logged in whole seconds by integer division, so 2500 ms shows as 2.
		loggerDevicePoll.fine(device.getDeviceAddressx() + ": poll data end in " + ((pollEnd - pollStart) / 1000) + " sec.");
	}

	/**
	 * Fetches one resource, stores it on the device and recurses into every linked href,
	 * depth-first; the recursion depth equals the depth of the link chain.
	 */
	public void pollJson(String api_url)
	{
		if (data.containsKey(api_url))
		{
			int cnt = data.get(api_url);
			cnt++;
			data.put(api_url, cnt);
			return;
		}
		else
		{
			data.put(api_url, 1);
		}

		// Meta data is requested only for the G7 device type; getURI then appends
		// "?providemeta=true".
		JsonApiResponseData api_url_resource_data = getData(api_url, device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7);

		if (api_url_resource_data.isValid())
		{
			loggerDevicePoll.fine(device.getDeviceAddressx() + ": api_url = " + api_url + ", json data = " + (api_url_resource_data.getData() != null ? new String(api_url_resource_data.getData()) : "none"));

			/*
			 * store received values
			 */
			JsonNode api_root_element_json = JsonHandler.getJsonHandler().resourceToJson(api_url_resource_data.getData());

			// For the system-config show resource the configured data key is removed both at the
			// top level and under _meta, and the re-serialised JSON is stored instead of the
			// received bytes.
			if (api_url.equals(staticJsonApiUrls.api_url_maintenance_systemconfig_show) && api_root_element_json != null && (api_root_element_json instanceof ObjectNode) && api_root_element_json.has(staticJsonApiUrls.key_maintenance_systemconfig_show_data))
			{
				((ObjectNode) api_root_element_json).remove(staticJsonApiUrls.key_maintenance_systemconfig_show_data);

				if (api_root_element_json.has("_meta"))
				{
					JsonNode meta = api_root_element_json.get("_meta");
					if (meta.has(staticJsonApiUrls.key_maintenance_systemconfig_show_data))
					{
						((ObjectNode) meta).remove(staticJsonApiUrls.key_maintenance_systemconfig_show_data);
					}
				}

				// getBytes() uses the platform default charset for the re-serialised text.
				device.setDeviceJsonByteDataFrame(api_url, api_root_element_json.toString().getBytes(), false);
			}
			else
			{
				// Every other resource is stored exactly as received.
				device.setDeviceJsonByteDataFrame(api_url, api_url_resource_data.getData(), false);
			}

			/*
			 * loop all api items
			 */
			if (api_root_element_json != null && api_root_element_json.has("_links"))
			{
				JsonNode api_root_element_links_json = api_root_element_json.get("_links");
				if (api_root_element_links_json != null && api_root_element_links_json.has("items"))
				{
					JsonNode api_root_element_links_items_json = api_root_element_links_json.get("items");
					if (api_root_element_links_items_json != null && api_root_element_links_items_json.isArray())
					{
						Consumer<JsonNode> hrefItemsConsumer = (JsonNode hrefNode) ->
						{
							if (hrefNode != null && hrefNode.has("href"))
							{
								String href = hrefNode.get("href").asText();

								// Child URLs are built relative to the current resource, not to
								// the root: "/api/v1" plus "ports" gives "/api/v1/ports", whose
								// href "1" then gives "/api/v1/ports/1".
								pollJson(api_url + (href.startsWith("/") ? "" : "/") + href);
							}
						};

						api_root_element_links_items_json.forEach(hrefItemsConsumer);
					}
				}
			}
		}
		else
		{
			// An invalid response is neither stored nor followed, so the whole subtree below it is
			// left out of this poll.
			loggerDevicePoll.fine(device.getDeviceAddressx() + ": no valid response (response code = " + api_url_resource_data.getResponseCode() + ", json data = " + (api_url_resource_data.getData() != null ? new String(api_url_resource_data.getData()) : "none") + ")");
		}
	}

	/**
	 * Sends jsonData serialised to a string, either to the remote server in client mode or to the
	 * device with the token in direct mode; returns null on a client-mode exception or without a
	 * login.
	 */
	public JsonApiResponseData postData(final String api_url, JsonNode jsonData)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (jsonData != null ? jsonData.toString() : "null"));

		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				// Any exception in forwarding is logged and turned into a null result instead of
				// being thrown to the caller.
				responseData = ClientCommands.getClientCommands().getRemoteDevice().postJsonApiData(device.getDeviceAddressx(), api_url, jsonData.toString());
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			// Only the firmware-upgrade-by-FTP URL gets 30000 as the last argument; all other
			// POSTs pass -1.
			JsonApiResponseData responseData = httpClient.postData(getURI(device, api_url, false), this.token, jsonData.toString(), api_url.equals(staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp) ? 30000 : -1);

			return responseData;
		}
	}

	/**
	 * Same flow as the JsonNode overload, but the body string is passed on unchanged.
	 */
	public JsonApiResponseData postData(final String api_url, String postData)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (postData != null ? postData : "null"));

		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				responseData = ClientCommands.getClientCommands().getRemoteDevice().postJsonApiData(device.getDeviceAddressx(), api_url, postData);
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData responseData = httpClient.postData(getURI(device, api_url, false), this.token, postData, api_url.equals(staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp) ? 30000 : -1);

			return responseData;
		}
	}

	/**
	 * In client mode the whole file is read into memory and sent as bytes with the form key, name
	 * and params; in direct mode the File itself goes to the HTTP client.
	 */
	public JsonApiResponseData uploadFile(String api_url, JsonApiHttpClient.HttpMethod method, File file, String formDataKey, String fileName, HashMap<String, String> params)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", method = " + method.name() + ", fileName = " + fileName);

		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				// A read error here lands in the catch below, so a missing file yields null rather
				// than an exception.
				byte[] bytes = Files.readAllBytes(file.toPath());

				responseData = ClientCommands.getClientCommands().getRemoteDevice().uploadJsonApiFile(device.getDeviceAddressx(), api_url, method, bytes, formDataKey, fileName, params);
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData responseData = httpClient.uploadFile(getURI(device, api_url, false), method, this.token, file, formDataKey, fileName, params);

			return responseData;
		}
	}

	/**
	 * Options are added to the URL as a query before logging and forwarding, so both modes see it:
	 * "a=1", "b=2" turn "/x" into "/x?a=1&b=2".
	 */
	public JsonApiResponseData putData(String api_url, JsonNode jsonData, String... options)
	{
		if (options != null && options.length > 0){
			for (int i = 0; i < options.length; i++)
			{
			    api_url += (i == 0 ? "?" : "&") + options[i];
			}
		}
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (jsonData != null ? jsonData.toString() : "null"));
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				responseData = ClientCommands.getClientCommands().getRemoteDevice().putJsonApiData(device.getDeviceAddressx(), api_url, jsonData.toString());
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			// The firmware-upgrade-by-FTP URL gets 90000 here, not the 30000 used by POST; other
			// PUTs pass -1.
			JsonApiResponseData responseData = httpClient.putData(getURI(device, api_url, false), this.token, jsonData.toString(), api_url.equals(staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp) ? 90000 : -1);

			return responseData;
		}
	}

	/**
	 * String-body PUT without query options; the same 90000 rule applies in direct mode.
	 */
	public JsonApiResponseData putData(String api_url, String putData)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (putData != null ? putData : "null"));
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				responseData = ClientCommands.getClientCommands().getRemoteDevice().putJsonApiData(device.getDeviceAddressx(), api_url, putData);
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData responseData = httpClient.putData(getURI(device, api_url, false), this.token, putData, api_url.equals(staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp) ? 90000 : -1);

			return responseData;
		}
	}

	/**
	 * Builds the query from options the same way as putData, and the DELETE also carries the
	 * serialised body.
	 */
	public JsonApiResponseData deleteData(String api_url, JsonNode jsonData, String... options)
	{
		if (options != null && options.length > 0){
			for (int i = 0; i < options.length; i++)
			{
			    api_url += (i == 0 ? "?" : "&") + options[i];
			}
		}
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (jsonData != null ? jsonData.toString() : "null"));
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				responseData = ClientCommands.getClientCommands().getRemoteDevice().deleteJsonApiData(device.getDeviceAddressx(), api_url, jsonData.toString());
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData responseData = httpClient.deleteData(getURI(device, api_url, false), this.token, jsonData.toString());

			return responseData;
		}
	}

	/**
	 * DELETE with a string body passed through unchanged, and no query options.
	 */
	public JsonApiResponseData deleteData(String api_url, String putData)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url + ", data = " + (putData != null ? putData : "null"));
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData responseData;

			try
			{
				responseData = ClientCommands.getClientCommands().getRemoteDevice().deleteJsonApiData(device.getDeviceAddressx(), api_url, putData);
			}
			catch (Exception e)
			{
				responseData = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return responseData;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData responseData = httpClient.deleteData(getURI(device, api_url, false), this.token, putData);

			return responseData;
		}
	}

	/**
	 * In client mode withMeta is handed to the remote server; in direct mode getURI adds it to the
	 * URL; null comes back on a client-mode exception or without a login.
	 */
	public JsonApiResponseData getData(final String api_url, boolean withMeta)
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": api url = " + api_url);

		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			JsonApiResponseData api_url_resource_data;

			try
			{
				api_url_resource_data = ClientCommands.getClientCommands().getRemoteDevice().getJsonApiData(device.getDeviceAddressx(), api_url, withMeta);
			}
			catch (Exception e)
			{
				api_url_resource_data = null;

				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
			}

			return api_url_resource_data;
		}
		else
		{
			if (!isLoggedIn())
			{
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no login");
				return null;
			}

			JsonApiResponseData api_url_resource_data = httpClient.getData(getURI(device, api_url, withMeta), this.token);

			return api_url_resource_data;
		}
	}

	/**
	 * Posts the device's account and password as JSON to the login path and keeps the returned
	 * token; returns whether a token is held afterwards.
	 */
	public boolean login()
	{
		loggerDeviceCommunication.fine(device.getDeviceAddressx());
		ObjectNode jsonData = JsonNodeFactory.instance.objectNode();
		jsonData.put("account", device.getSecuredSessionUserNameG6());
		jsonData.put("password", device.getSecuredSessionUserPasswordG6());

		// The current token is sent along, which is null on the first login.
		JsonApiResponseData responseData = httpClient.postData(getURI(device, api_url_login, false), this.token, jsonData.toString(), -1);

		// The token is replaced only when the response is valid and carries "token"; a failed
		// login keeps whatever token was there before.
		if (responseData.isValid())
		{
			JsonNode tokenJsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());

			if (tokenJsonNode != null && tokenJsonNode.has("token"))
			{
				this.token = tokenJsonNode.get("token").asText();
			}
		}
		loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": login status = " + (this.token != null));
		return this.token != null ? true : false;
	}

	private boolean isLoggedIn()
	{
		return this.token != null ? true : false;
	}

	private String getURI(DeviceObject device, String url, boolean withMeta)
	{
		int queryStart = url.indexOf('?');
		String path = queryStart < 0 ? url : url.substring(0, queryStart);
		String query = queryStart < 0 ? "" : url.substring(queryStart);
		// With withMeta, "?providemeta=true" is always added last, after any query taken from url.
		return "https://" + device.getDeviceAddressx() + ":" + device.getHttpsCommunicationPort() + path + (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s ? "/" : "") + query + (withMeta ? "?providemeta=true" : "");
	}

	/**
	 * Finds the port, logs in, then tries the G7 detection resource with meta and, if that fails,
	 * the G6s one without; returns 112 or 113 for the matching project or article numbers and -1
	 * in every other case.
	 */
	public static int checkDeviceType(DeviceObject device)
	{
		// read-out port
		int httpsCommunicationPort = checkRemotePort(device.getDeviceAddressx());

		// The port has to be stored before the controller is built, because the constructor's
		// login already uses it through getURI.
		device.setHttpsCommunicationPort(httpsCommunicationPort);

		/*
		 * if communication possible
		 */
		JsonApiCommunicationController communicationController = new JsonApiCommunicationController(device);
		JsonApiResponseData resourceData = null;

		// In client mode no login happens, so resourceData stays null and the method ends at -1.
		if (communicationController.isLoggedIn())
		{
			// try G7 series
			loggerDeviceCommunication.fine("try if G7 " + device.getDeviceAddressx());
			resourceData = communicationController.getData(G7StaticJsonApiUrls.api_url_detection, true);
			if (resourceData == null || !resourceData.isValid())
			{
				loggerDeviceCommunication.fine("try if G6s " + device.getDeviceAddressx());
				resourceData = communicationController.getData(G6sStaticJsonApiUrls.api_url_detection, false);
			}
		}

		if (resourceData != null && resourceData.isValid())
		{
			try
			{
				// project number, article number
				JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(resourceData.getData());

				// A G7 answer is recognised by projectNumber, a G6s answer by article; an unknown
				// number in either field still gives -1.
				if (jsonNode.has("projectNumber"))
				{
					String project_number = jsonNode.get("projectNumber").asText();

					loggerDeviceCommunication.fine("isG7 " + device.getDeviceAddressx() + ": project number = " + project_number);
					return (project_number.equals("MS440507PM-48G7") || project_number.equals("MS440507PM")) ? 112 : -1;
				}
				else if (jsonNode.has("article"))
				{
					String project_number = jsonNode.get("article").asText();

					loggerDeviceCommunication.fine("isG6s " + device.getDeviceAddressx() + ": article = " + project_number);
					return project_number.equals("MS440307PM") ? 113 : -1;
				}
				else
				{
					loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": device type could not be detected");
					return -1;
				}
			}
			catch (Exception e)
			{
				// Any exception while parsing or reading the fields is logged here, and the method
				// then falls through to -1.
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": (response code = " + resourceData.getResponseCode() + ", json data = " + (resourceData.getData() != null ? new String(resourceData.getData()) : "none") + e.getMessage());
			}
		}
		else
		{
			if (resourceData != null)
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no valid response (response code = " + resourceData.getResponseCode() + ", json data = " + (resourceData.getData() != null ? new String(resourceData.getData()) : "none"));
			else
				loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no valid response (response data = null");
		}

		return -1;
	}

	/**
	 * Picks the port by a plain TCP connect, with no TLS: 1025 is tried first and wins if it
	 * connects, otherwise 443 is tried; 443 is returned whether or not it connects.
	 */
	private static int checkRemotePort(String deviceIpAddress)
	{
		Socket serverSok;
		boolean port_1025_ok = false;
		boolean port_443_ok = false;
		int detectedPort = 443;

		loggerDeviceCommunication.fine(deviceIpAddress);

		try
		{
			loggerDeviceCommunication.fine(deviceIpAddress + ": testing port https/" + 1025);
			// The socket is closed at once; only the success of the connect counts.
			serverSok = new Socket(deviceIpAddress, 1025);
			serverSok.close();

			detectedPort = 1025;
			port_1025_ok = true;
			loggerDeviceCommunication.fine(deviceIpAddress + ": communication @ port https/" + 1025);
		}
		catch (Exception ex)
		{
			port_1025_ok = false;
		}

		if (!port_1025_ok)
		{
			try
			{
				loggerDeviceCommunication.fine(deviceIpAddress + ": testing port https/" + 443);
				serverSok = new Socket(deviceIpAddress, 443);
				serverSok.close();

				detectedPort = 443;
				port_443_ok = true;
				loggerDeviceCommunication.fine(deviceIpAddress + ": communication @ port https/" + 443);
			}
			catch (Exception ex)
			{
				port_443_ok = false;
			}
		}
		// Neither port answered, so 443 is used, and detection goes on to fail at login.
		if (!port_1025_ok && !port_443_ok)
		{
			detectedPort = 443;
			loggerDeviceCommunication.fine(deviceIpAddress + ": communication set to default https/" + 443);
		}
		return detectedPort;
	}
}
