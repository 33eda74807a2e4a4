/*
 * Saves a G6s switch's running configuration through its JSON API. saveConfig first sends a GET to
 * the save endpoint and looks up the save action's metadata under the reply's "_meta" object. It
 * then passes that metadata to the inherited executeAction, with a fixed CONFIRM body. The result
 * is true only when that second call returns a valid response.
 */
package com.selvevio.device.jsonApiSwitches.g6s;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.log.NmpLogManager;

public class G6sJsonApiActions extends JsonApiActions{

	public G6sJsonApiActions(DeviceObject device) {
		super(device);

	}


	@Override
	public boolean saveConfig(){
		boolean status = false;

		loggerDeviceCommunication.fine(device.getDeviceAddressx());
		JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);

		// The GET only fetches the action metadata. A null or invalid reply leaves status false,
		// and no save is attempted.
		JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_config_save, true);


		if((responseDataGet != null) && (responseDataGet.isValid())){

			try {

				JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());

				// If "_meta" has no entry under the save action name, nothing is executed and the
				// method returns false.
				if((jsonNode != null) && jsonNode.has("_meta") && jsonNode.get("_meta").has(jsonApiCommunicationController.staticJsonApiUrls.action_config_save) ){
					JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_config_save);

					JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_config_save, jsonApiCommunicationController.staticJsonApiUrls.action_config_save, metaJsonNode, "{\"saveToLocal\":\"CONFIRM\"}");
					status = (responseData != null) && responseData.isValid();
					if(status){
						loggerDeviceCommunication.fine(device.getDeviceAddressx()+ ": executed");
					} else {
						loggerDeviceCommunication.severe(device.getDeviceAddressx()+ ": not executed");
					}
				}

			} catch (Exception e) {
				// Exceptions are only logged, so the caller gets a plain boolean and never an
				// exception.
				NmpLogManager.getLogManager().debugLog(e);
			}

		}
		return status;
	}

}
