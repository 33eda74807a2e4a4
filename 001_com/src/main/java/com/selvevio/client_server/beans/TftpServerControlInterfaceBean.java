/*
 * Lets a remote client start and stop a TFTP server held by this stateful bean, serving either the
 * configuration folder or the firmware folder under the application data path. The server is kept
 * in a field so stopTftpServer, or the @Remove destroy method, can shut it down later.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TFTPServer;

import java.io.File;
import java.net.InetAddress;

import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateful;

@Stateful
@Remote
public class TftpServerControlInterfaceBean implements TftpServerControlInterface{
	
	private TFTPServer tftpServer = null;

	@Override
	public String startTftpServer(int folder, boolean clientIterface){
		String interfaceAddress = clientIterface ? ServerSettings.getServerSettingsInstance().getConfiguration()
				.getProperty("clientServerCommunicationInterface", "0.0.0.0") : 
			ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
		if(interfaceAddress.equals("0.0.0.0")){
			return "Wrong interface address 0.0.0.0 for TFTP Server. Reconfigure NMP Server interface.";
		}
		try{
			String folder_path = "FTP";
			// 0 selects DeviceConfigurationFiles; 1 and any other value leave it at FTP.
			switch (folder) {
			case 0:
				folder_path = "DeviceConfigurationFiles";
				break;
			case 1:
				folder_path = "FTP";
				break;
			default:
				break;
			}
			File tftpDir =  new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + 
					File.separator + folder_path);
			// The folder is created if missing so the server has a directory to read and write.
			if(!tftpDir.exists()){
				tftpDir.mkdirs();
			}
			// The same folder is used for downloads and uploads.
			tftpServer = new TFTPServer(tftpDir, tftpDir, 
					InetAddress.getByName(interfaceAddress), TFTPServer.ServerMode.GET_AND_PUT, true);
			tftpServer.setMaxTimeoutRetries(2000);
			tftpServer.setSocketTimeout(2000);

			// Null means the server started; any other return is an error message for the client.
			return null;
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return e.getMessage();
		}
	}

	@Override
	public void stopTftpServer(){
		if(tftpServer!=null){
			tftpServer.shutdown();
			tftpServer = null;
		}
	}

	@Remove
	@Override
	public void destroy() {
		try{
			// Exceptions during shutdown are ignored so the field is still cleared and bean
			// removal completes.
			if (tftpServer!=null &&	tftpServer.isRunning()){
				tftpServer.shutdown();
			}
		}catch(Exception e){
		}
		tftpServer = null;
	}
	
	

}
