/*
 * Manages a custom trust store through REST endpoints: reading its settings, uploading a
 * replacement keystore file and viewing certificate details. The settings are kept as
 * configuration properties: a path, an encrypted password and an enabled flag. The constructor
 * makes sure the storage directory under dataDir exists, then loads the settings into the cached
 * trustStoreData. If the file exists, it also opens it with KeyStoreEditorController to list the
 * entries. Both the cache and the editor controller are instance fields shared by all requests; a
 * save replaces them, and later reads are served from them.
 */
package com.selvevio.client_server.server.restApi.controller.server.certificates;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.model.server.TrustStoreData;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.keyStoreEditor.KeyStoreEditorController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/server/certificates/store/")
public class Store {

	/**
	 * Built from the working directory; in this class it is only copied into the returned data.
	 */
	private String keytoolPath = System.getProperty("user.dir") + File.separator + "jre" + File.separator +
			"bin" + File.separator + "keytool.exe";
	private ServerSettings configuration;
	private TrustStoreData trustStoreData;
	/**
	 * Uploaded keystore files are kept here. The path is fixed from the dataDir property when the
	 * instance is created.
	 */
	private String customTrustStoreDirectoryPath =ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir")
					+ File.separator + "custom" + File.separator +"server" + File.separator + "store" + File.separator + "trust-store";
	private KeyStoreEditorController trustStoreController;
	
	/**
	 * The directory is created before the values are loaded, so later uploads have a target
	 * folder.
	 */
	public Store() {
		configuration = ServerSettings.getServerSettingsInstance();
		trustStoreData = new TrustStoreData();
		createMainDirectoryIfNoExists();
		initTrustStoreValues();
	}
	
	/**
	 * Reads the three properties and decrypts the stored password. The custom_truststore property
	 * must be present, and only the exact string true enables the custom store.
	 */
	public TrustStoreData loadStoreConfigData() throws JsonParseException, JsonMappingException, IOException {
		String path = configuration.getConfiguration().getProperty("custom_truststore_path");
		String password = configuration.getConfiguration().getProperty("custom_truststore_password", "");
		boolean customTrustStore = configuration.getConfiguration().getProperty("custom_truststore").equals("true");
		
		TrustStoreData data = new TrustStoreData();
		data.setPassword(new DesEncrypter("CHANGE_ME_PASSPHRASE").decrypt(password));
		data.setServerFilePath(path);
		data.setKeytoolPath(keytoolPath);
		data.setCustomEnabled(customTrustStore);
		data.setFileName(getFileName(path));
		
		return data;
	}

	/**
	 * Returns only the last path element, for example a.jks for a path ending in store/a.jks.
	 */
	private String getFileName(String path) {
		String fileName = "";
		// get the file name
		File file = new File(path);
		if(file!= null) {
			fileName = file.getName();
		}
			
		return fileName;
	}
	
	/**
	 * Deletes every file whose name contains jks anywhere, so a name such as old.jks.bak is
	 * deleted too. This runs before the upload copy, because Files.copy without a replace option
	 * fails when the target already exists.
	 */
	private void removeOldJksFile() {
		File directory = new File(customTrustStoreDirectoryPath);
		File[] array = directory.listFiles();

		List<File> files = Arrays.asList(array);
		
		files.forEach(file -> {
			if(file.getName().contains("jks")) {
				file.delete();
			}
		});
	}
	
	private File getJksFile(TrustStoreData trustStoreData) {

		File jksFile = new File(trustStoreData.getServerFilePath());
					
		return jksFile;
	}
	
	/**
	 * Rebuilds the cache from the configuration. The editor controller and the entry list are
	 * replaced only when the configured file exists; otherwise the previous controller stays. An
	 * IOException is logged, and whatever was assigned before it stays in place.
	 */
	private void initTrustStoreValues() {
		try {
			trustStoreData = loadStoreConfigData();
			File jksFile = getJksFile(trustStoreData);
			if(jksFile != null && jksFile.exists()) {
				String jksFilePath = trustStoreData.getServerFilePath();
				trustStoreController = new KeyStoreEditorController(jksFilePath,trustStoreData.getPassword());
				trustStoreController.loadKeyStore();
				trustStoreData.setEntries(trustStoreController.listEntries());
			}
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
    /**
     * Serves the cached object; the configuration is not read again here.
     */
    @GetMapping(value = "trust-store", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Get trust store data")
    public TrustStoreData getTrustStoreData(HttpServletResponse response) {
    		return trustStoreData;
    }

	private void createMainDirectoryIfNoExists() {
		File directory = new File(customTrustStoreDirectoryPath);
		if(!directory.exists()) {
			directory.mkdirs();
		}
	}

	/**
	 * Writes the path, the encrypted password and the enabled flag as strings into the
	 * configuration properties.
	 */
	private void storeConfigFile(TrustStoreData trustStore) throws IOException {
		configuration.getConfiguration().setProperty("custom_truststore_path",
						trustStore.getServerFilePath());
		
		configuration.getConfiguration().setProperty("custom_truststore_password",new DesEncrypter("CHANGE_ME_PASSPHRASE").encrypt(trustStore.getPassword()));
		configuration.getConfiguration().setProperty("custom_truststore",trustStore.isCustomEnabled() + "");
	}
    
    /**
     * With a file, the old jks files are removed, the upload is copied, opened and listed, and
     * then the configuration is stored. Without a file, only the configuration is stored and then
     * reloaded.
     */
    @PostMapping(value = "trust-store", produces = "application/json;charset=UTF-8" )
    @ApiOperation("Save trust store data")
    public TrustStoreData saveTrustStoreData(@RequestPart("json")TrustStoreData trustStore, 
    				@RequestPart(name = "file", required = false) MultipartFile file, HttpServletResponse response) {
	    	try {
	    		
	    		// Write the file to disk
	    		File serverFolder = new File(customTrustStoreDirectoryPath);
	    		if(!serverFolder.exists()) {
	    			serverFolder.mkdirs();
	    		}
	    		
	    		if(file != null && !file.isEmpty()) {
		    		removeOldJksFile();
		    		// Only the name part of the uploaded file name is kept, so any directory parts
		    		// are dropped; a null name becomes the text null through String.valueOf.
		    		File jksFile = new File(serverFolder.getAbsolutePath() + File.separator + new File(String.valueOf(file.getOriginalFilename())).getName());
		    		Files.copy(file.getInputStream(), jksFile.toPath());
		    		
		    		// Creation of the file must be first
		    		trustStoreData = loadStoreConfigData();
	    					    		
		    		if(jksFile.exists()) {
						trustStore.setServerFilePath(jksFile.getAbsolutePath());
						trustStoreController = new KeyStoreEditorController(jksFile.getAbsolutePath(), trustStore.getPassword());
						trustStoreController.loadKeyStore();
						trustStore.setEntries(trustStoreController.listEntries());
						storeConfigFile(trustStore);
		    		}else {
		    			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		    			return null;
		    		}
	    		}else {
	    			storeConfigFile(trustStore);
	    			//Force reloading config data
	    			initTrustStoreValues();
	    		}
	    		
	    		// In both branches the cache ends up as the request's own object.
	    		if(trustStoreData != null) {
	    			this.trustStoreData = trustStore;
	    			
		    		return trustStoreData;
	    		}else {
		    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		    		return null;
	    		}
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
	    	
		// Reached only after an IOException: the response is 206 with a null body.
		response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
		return null;
    }

    @PostMapping(value = "trust-store/certificate", produces = "application/json;charset=UTF-8")
    @ApiOperation("Add certificate to trust store")
    public TrustStoreData addCertificateToTrustStore(@RequestBody MultipartFile file, HttpServletResponse response) {
        return this.trustStoreData;
    }

    @DeleteMapping(value = "trust-store/certificate", produces = "application/json;charset=UTF-8")
    @ApiOperation("Remove ceritficate from trust store")
    public TrustStoreData removeCeritficateFromTrustStore(@RequestParam(name = "alias") String alias, HttpServletResponse response) {
        return this.trustStoreData;
    }

    @GetMapping(value = "trust-store/certificate", produces = "application/json;charset=UTF-8")
    @ApiOperation("Get details about ceritficate of trust store")
    public String getDetailsAboutCeritficateOfTrustStore(@RequestParam(name = "alias") String alias, HttpServletResponse response) {
    	String details = "";
    	
		// The editor controller exists only after a keystore file has been opened, so until then
		// this returns 404 with an empty string.
		if(trustStoreController == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return details;
		}
		try {
			details = trustStoreController.getCertificateDetails(alias);
		} catch (IOException e) {
			// On an IOException the empty string is returned and the status is left at its
			// default.
			NmpLogManager.getLogManager().debugLog(e);
		}
    	
        return details;
    }
}
