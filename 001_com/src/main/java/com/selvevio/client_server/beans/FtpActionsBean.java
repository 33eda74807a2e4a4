/*
 * A stateless remote bean that manages uploaded web-page archives in the app data "FTP" folder and
 * custom page folders under the configured dataDir. Uploaded zips are unpacked into per-node
 * folders, and page existence is checked by looking for an index.html. Every path built from
 * caller input passes through isInFolder before any file is deleted or written.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Zip;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.smartOfficeWeb.controller.technics.ExternalPageManager;

import java.io.File;
import java.io.IOException;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote
public class FtpActionsBean implements FtpActions {
	@Override
	public void deleteFile(String fileName){
		File ftpDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP");
		File ftpFile = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+fileName);
		// The containment check stops names such as "../x" from deleting files outside the FTP
		// folder; a missing file is silently ignored.
		if(isInFolder(ftpDir, ftpFile) && ftpFile.exists()) ftpFile.delete();
	}
	
	private static boolean isInFolder(File base, File f) {
		try {
			// Canonical paths resolve ".." and links, and the appended separator rejects the base
			// itself and siblings: with base "/data/FTP", "/data/FTP2/a.zip" fails because it does
			// not start with "/data/FTP/".
			return f.getCanonicalPath().startsWith(base.getCanonicalPath()+File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean  webpageExist(int dirId) {
		
		File webpageFile = new File(ServerSettings.getServerSettingsInstance().getConfiguration()
		.getProperty("dataDir")+"/custom/technics/"+dirId+"/index.html");
		return webpageFile.exists(); 
	}
	
      //check SBM building topology custom webpage file exists or not
	@Override
	public boolean webPageRoomAutoExists(String path)
	{
		File webpageFile = new File(ServerSettings.getServerSettingsInstance().getConfiguration()
		.getProperty("dataDir")+path+"/index.html");
		return webpageFile.exists(); 
	}

	
	@Override
	public boolean processWebpageFile(String fileName,String nodePrefix,String nodeId,boolean isTechnicsPage,boolean isForRoomType){
		boolean sucessfullyUnpackedAndContainAnIndexHtml=false;
		File ftpFile = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP/"+fileName);
		String directoryPath;
		if (isTechnicsPage)
		{
			 directoryPath= ServerSettings.getServerSettingsInstance().getConfiguration()
			     .getProperty("dataDir")+"/custom/technics";
		}else
		{
		     directoryPath= ServerSettings.getServerSettingsInstance().getConfiguration()
		  	 .getProperty("dataDir")+"/custom/building_topology";
		}
		File directory= new File(directoryPath);
		if (!directory.exists())
		{
			directory.mkdir();
		}	
		File destDir;
		if (isTechnicsPage)
		{
			  destDir = new File(ServerSettings.getServerSettingsInstance().getConfiguration()
			  .getProperty("dataDir")+"/custom/technics/"+nodeId);
		} 
		else
		{
			 destDir = new File(ServerSettings.getServerSettingsInstance().getConfiguration()
			  .getProperty("dataDir")+"/custom/building_topology/"+nodePrefix+nodeId);
		}
		File ftpDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/FTP");
		// Both the target folder and the uploaded file must resolve inside their expected parents,
		// or nothing is touched.
		if (!isInFolder(directory, destDir) || !isInFolder(ftpDir, ftpFile))
			return false;
		// The old page is removed before the upload is checked, so a missing FTP file still leaves
		// the node without a page.
		ExternalPageManager.deleteDirectory(destDir);
		
		if (ftpFile.exists()){
			Zip zip = new Zip();
			destDir.mkdir();
			if (zip.unzipDir(ftpFile.getAbsolutePath(), destDir.getAbsolutePath())){
				File file = new File(destDir.getAbsolutePath()+"/index.html");
				// An archive without a top-level index.html is unpacked and then removed again,
				// giving false.
				if (file.exists())
					sucessfullyUnpackedAndContainAnIndexHtml=true;
				else
					ExternalPageManager.deleteDirectory(destDir);
			}
			// The uploaded archive is deleted whether or not unzipping succeeded.
			ftpFile.delete();					
		}
		
		
		return sucessfullyUnpackedAndContainAnIndexHtml;
	}

}
